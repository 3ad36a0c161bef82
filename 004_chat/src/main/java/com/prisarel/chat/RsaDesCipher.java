package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Provides key parsing and encryption/decryption helpers.
 */
public class RsaDesCipher {

    /* Index/key pairs passed to the linked string lookups, offsets and cipher modes. */
    private static long decryptTransformKey;
    private static int saltTargetOffset;
    private static int privateKeyAlgorithmIndex;
    private static int publicKeyAlgorithmIndex = 0 >>> 92 | 0 << -92;
    private static long encryptTransformKey;
    private static long encryptErrorKey;
    private static long publicKeyAlgorithmKey;
    private static int payloadOffset;

    /** Decoded string cache */
    private static String[] CACHE;

    private static int saltLength;
    private static int encryptErrorIndex;
    private static int decryptTransformIndex;
    private static int encryptMode;
    private static int saltSourceOffset;
    private static int publicKeyAlgorithmMask = -1 >>> 182 | -1 << ~182 + 1;
    private static int decryptMode;
    private static int paddingLength;

    /** Encoded string table */
    private static String[] ENCODED;

    private static int encodedStringCount;
    private static int decodedStringCount;
    private static int dataTargetOffset;
    private static int encryptTransformIndex;
    private static long privateKeyAlgorithmKey;

    private static final SecureRandom random;

    private static long decryptErrorKey;
    private static int decryptErrorIndex;
    private static int dataSourceOffset;
    private static long encryptTransformMask;
    private static long stringKeySeed;

    static {
        publicKeyAlgorithmKey = Long.reverse(6522784907193367105L);
        privateKeyAlgorithmIndex = Integer.reverse(Integer.MIN_VALUE);
        privateKeyAlgorithmKey = Long.reverse(6522784907193367105L);
        encryptErrorIndex = Integer.reverse(1073741824);
        encryptErrorKey = Long.reverse(6522784907193367105L);
        paddingLength = 33554432 >>> 119 | 33554432 << ~119 + 1;
        saltLength = (8388608 >>> 85 | 8388608 << ~85 + 1) & ~0;
        saltSourceOffset = (0 >>> 55 | 0 << -55) & ~0;
        saltTargetOffset = (0 >>> 222 | 0 << ~222 + 1) & ~0;
        dataSourceOffset = Integer.reverse(0);
        dataTargetOffset = 262144 >>> 80 | 262144 << ~80 + 1;
        encryptTransformIndex = Integer.reverse(-1073741824);
        encryptTransformKey = Long.reverse(5802208966814087745L);
        encryptTransformMask = Long.reverse(720575940379279360L);
        encryptMode = 65536 >>> 80 | 65536 << ~80 + 1;
        decryptErrorIndex = Integer.reverse(536870912);
        decryptErrorKey = Long.reverse(6522784907193367105L);
        payloadOffset = 268435456 >>> 122 | 268435456 << ~122 + 1;
        decryptTransformIndex = Integer.reverse(-1610612736);
        decryptTransformKey = Long.reverse(6522784907193367105L);
        decryptMode = (2048 >>> 74 | 2048 << ~74 + 1) & ~0;
        decodedStringCount = (100663296 >>> 216 | 100663296 << -216) & ~0;
        encodedStringCount = Integer.reverse(1610612736);
        CACHE = new String[decodedStringCount];
        ENCODED = new String[encodedStringCount];
        initStrings();
        random = new SecureRandom();
    }

    /**
     * Decrypts an encrypted message and strips the random prefix added on encryption.
     *
     * @param encryptedMessage the raw encrypted data
     * @param key the key for decryption
     * @return the decrypted bytes without the random prefix
     * @throws java.security.InvalidKeyException when the key is invalid
     * @throws NoSuchAlgorithmException when the algorithm is unavailable
     * @throws BadPaddingException when the data is corrupted
     * @throws IllegalBlockSizeException when the blocks are invalid
     * @throws NoSuchPaddingException when padding is not supported
     */
    public static byte[] decryptPayload(byte[] encryptedMessage, Key key)
        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {
        
        byte[] decryptedRaw = decryptRaw(encryptedMessage, key);
        return Arrays.copyOfRange(decryptedRaw, payloadOffset, decryptedRaw.length);
    }

    /**
     * Decodes a base64-encoded encrypted payload and decrypts it.
     *
     * @param base64 the base64-encoded encrypted string
     * @param key the key for decryption
     * @return the decrypted data as byte array
     */
    public static byte[] decryptBase64(String base64, Key key) {
        return decrypt(Base64.getDecoder().decode(base64), key);
    }

    /**
     * Performs the decryption of raw bytes.
     *
     * @param encryptedMessage the raw encrypted data
     * @param key the key for decryption
     * @return the decrypted bytes
     * @throws java.security.InvalidKeyException when the key is invalid
     * @throws NoSuchAlgorithmException when the algorithm is unavailable
     * @throws BadPaddingException when the data is corrupted
     * @throws IllegalBlockSizeException when the blocks are invalid
     * @throws NoSuchPaddingException when padding is not supported
     */
    public static byte[] decryptRaw(byte[] encryptedMessage, Key key)
        throws InvalidKeyException, NoSuchAlgorithmException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance(linkedString0(decryptTransformIndex, decryptTransformKey));
        cipher.init(decryptMode, key);
        return cipher.doFinal(encryptedMessage);
    }

    /**
     * Parses a PKCS#8 encoded private key.
     *
     * @param encodedPrivateKey the encoded private key bytes
     * @return the parsed private key object
     * @throws NoSuchAlgorithmException when the algorithm is not available
     * @throws InvalidKeySpecException when the key data is invalid
     */
    public static PrivateKey parsePrivateKey(byte[] encodedPrivateKey)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        
        return KeyFactory
            .getInstance(linkedString1(privateKeyAlgorithmIndex, privateKeyAlgorithmKey))
            .generatePrivate(new PKCS8EncodedKeySpec(encodedPrivateKey));
    }

    /**
     * Encrypts the given data with the provided key. Security failures are
     * rethrown as a RuntimeException.
     *
     * @param data the plaintext bytes
     * @param key the key for encryption
     * @return the encrypted bytes
     */
    public static byte[] encrypt(byte[] data, Key key) {
        try {

            return encryptPadded(data, key);

        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(linkedString2(encryptErrorIndex, encryptErrorKey), ex);
        }
    }

    /**
     * Encrypts data and returns a base64 string.
     *
     * @param data the plaintext bytes
     * @param key the key for encryption
     * @return the base64-encoded ciphertext
     */
    public static String encryptBase64(byte[] data, Key key) {
        return Base64.getEncoder().encodeToString(encrypt(data, key));
    }

    /**
     * Prefixes the data with random bytes and encrypts it.
     *
     * @param data the plaintext bytes
     * @param key the key for encryption
     * @return the encrypted bytes
     * @throws java.security.InvalidKeyException when the key is invalid
     * @throws NoSuchAlgorithmException when the algorithm is unavailable
     * @throws BadPaddingException when padding fails
     * @throws IllegalBlockSizeException when block size is incompatible
     * @throws NoSuchPaddingException when padding is not supported
     */
    public static byte[] encryptPadded(byte[] data, Key key)
        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {
        
        byte[] paddedData = new byte[data.length + paddingLength];
        byte[] randomBytes = new byte[saltLength];

        random.nextBytes(randomBytes);

        System.arraycopy(randomBytes, saltSourceOffset, paddedData, saltTargetOffset, randomBytes.length);
        System.arraycopy(data, dataSourceOffset, paddedData, dataTargetOffset, data.length);

        return encryptRaw(paddedData, key);
    }

    /**
     * Performs the encryption of already prefixed data.
     *
     * @param data the already padded data
     * @param key the key for encryption
     * @return the encrypted bytes
     * @throws java.security.InvalidKeyException when the key is invalid
     * @throws NoSuchAlgorithmException when the algorithm is unavailable
     * @throws BadPaddingException when padding fails
     * @throws IllegalBlockSizeException when block size is incompatible
     * @throws NoSuchPaddingException when padding is not supported
     */
    public static byte[] encryptRaw(byte[] data, Key key)
        throws InvalidKeyException, NoSuchAlgorithmException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        
        Cipher cipher = Cipher.getInstance(linkedString3(encryptTransformIndex, encryptTransformKey ^ encryptTransformMask));
        cipher.init(encryptMode, key);
        return cipher.doFinal(data);
    }

    /**
     * Returns the decoded string value for the given index, decrypting
     * it from base64 and DES if required. Looked up by its name "a" from the bootstrap method.
     *
     * @param index the index into the encoded string array
     * @param seed the value the DES key is derived from
     * @return the decoded string
     * @throws java.security.InvalidAlgorithmParameterException when DES parameters are invalid
     * @throws java.security.InvalidKeyException when the DES key is invalid
     * @throws java.security.spec.InvalidKeySpecException when the key spec is invalid
     * @throws javax.crypto.BadPaddingException when padding fails
     * @throws javax.crypto.IllegalBlockSizeException when block size is incompatible
     */
    private static String a(int index, long seed)
        throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
        BadPaddingException, IllegalBlockSizeException {

        long k = seed ^ 0x50L ^ 0x1228d03ab6c4e0a5L;
        
        if (CACHE[index] == null) {

            Cipher cipher;
            SecretKeyFactory secretKeyFactory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringTableJ.E("", (byte) 124, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (k << i * 8 >>> 56);
            }

            SecretKey key = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));

            byte[] clearText = cipher.doFinal(Base64.getDecoder().decode(ENCODED[index]));
            CACHE[index] = new String(clearText, StandardCharsets.UTF_8);
        }

        return CACHE[index];
    }

    /**
     * Parses an X.509 encoded public key.
     *
     * @param encodedPublicKey the encoded public key bytes
     * @return the parsed public key object
     * @throws NoSuchAlgorithmException when the algorithm is not available
     * @throws InvalidKeySpecException when the key data is invalid
     */
    public static PublicKey parsePublicKey(byte[] encodedPublicKey)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        
        return KeyFactory
            .getInstance(linkedString4(publicKeyAlgorithmIndex & publicKeyAlgorithmMask, publicKeyAlgorithmKey))
            .generatePublic(new X509EncodedKeySpec(encodedPublicKey));
    }

    /**
     * Decrypts the given encrypted data using the provided key.
     * Security failures are rethrown as a RuntimeException.
     *
     * @param encryptedMessage the raw encrypted bytes
     * @param key the key for decryption
     * @return the decrypted bytes
     */
    public static byte[] decrypt(byte[] encryptedMessage, Key key) {
        try {

            return decryptPayload(encryptedMessage, key);

        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(linkedString5(decryptErrorIndex, decryptErrorKey), ex);
        }
    }

    /**
     * Bootstrap: Finds and binds a static method reference based on the call site used.
     *
     * @param lookup MethodHandles.Lookup used to look up the call site
     * @param name the name of the method corresponding to this call site
     * @param type the type of the method
     * @return a CallSite linked to the target method
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            Class<?> clazz = RsaDesCipher.class;
            return new MutableCallSite(lookup.findStatic(
                clazz, 
                new String(new byte[]{97}, StandardCharsets.UTF_8), 
                MethodType.fromMethodDescriptorString(
                    StringDecoderNine.D("", (byte) 'E', 68), 
                    clazz.getClassLoader()
                )
            ).asType(type));

        } catch (Exception e) {
            throw new RuntimeException(StringDecoderG.D("", (byte) 'E', 68)
                + name
                + StringDecoderEight.A("", (byte) 'E', 65)
                + type.toString(), 
                e);
        }
    }

    /**
     * Fills the encoded string table.
     */
    private static void initStrings() {
        try {
            stringKeySeed = -9053271154002124534L;
            long k = stringKeySeed ^ 0x1228d03ab6c4e0a5L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (k << i * 8 >>> 56);
            }

            SecretKey sk = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(new byte[8]));

            int sLength = 1;

            for (int i = 0; i < sLength; i++) {
                switch(i) {
                    case 0 -> {
                        ENCODED[0] = StringDecoderG.C("", (byte) 'H', 67);
                        ENCODED[1] = TextDecoder19.F("", (byte) 'H', 70);
                        ENCODED[2] = StringDecoderE.B("", (byte) 'H', 66);
                        ENCODED[3] = TextDecoder27.E("", (byte) 'H', 69);
                        ENCODED[4] = StringDecoderL.B("", (byte) 'H', 66);
                        ENCODED[5] = StringDecoder.D("", (byte) 'H', 68); 
                    }
                    case 1 -> {
                        ENCODED[0] = StringDecoderD.B("", (byte) 'H', 66);
                        ENCODED[1] = TextDecoder27.D("", (byte) 'H', 68);
                        ENCODED[2] = StringDecoderB.A("", (byte) 'H', 65);
                        ENCODED[3] = StringDecoderH2.E("", (byte) 'H', 69);
                        ENCODED[4] = StringDecoder.A("", (byte) 'H', 65);
                        ENCODED[5] = StringDecoderD.C("", (byte) 'H', 67); 
                    }
                    case 2 -> ENCODED[0] = StringDecoder9.C("", (byte) 'H', 67);
                    case 4 -> ENCODED[0] = StringDecoderC.C("", (byte) 'H', 67);
                    default -> { }
                }
            }

        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String linkedString0(int index, long flags) {
        var c = CallSiteCache.cells.get(0);
        if (c == null) {
            try {
                c = CallSiteCache.keep(0, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError e) {
                c = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, flags);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodHandle linkedHandle() {
        var c = CallSiteCache.cells.get(1);
        if (c == null) {
            try {
                c = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(RsaDesCipher.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                c = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                c = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) c.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType lookupType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> type = (Class<?>) args[2];
                return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    private static String linkedString1(int index, long flags) {
        var c = CallSiteCache.cells.get(2);
        if (c == null) {
            try {
                c = CallSiteCache.keep(2, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError e) {
                c = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, flags);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String linkedString2(int index, long flags) {
        var c = CallSiteCache.cells.get(3);
        if (c == null) {
            try {
                c = CallSiteCache.keep(3, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError e) {
                c = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, flags);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String linkedString3(int index, long flags) {
        var c = CallSiteCache.cells.get(4);
        if (c == null) {
            try {
                c = CallSiteCache.keep(4, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError e) {
                c = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, flags);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String linkedString4(int index, long flags) {
        var c = CallSiteCache.cells.get(5);
        if (c == null) {
            try {
                c = CallSiteCache.keep(5, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError e) {
                c = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, flags);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String linkedString5(int index, long flags) {
        var c = CallSiteCache.cells.get(6);
        if (c == null) {
            try {
                c = CallSiteCache.keep(6, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError e) {
                c = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, flags);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
}
