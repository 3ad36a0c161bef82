/*
 * Encrypts and decrypts byte arrays with a caller-supplied or lazily loaded public key. Plaintext
 * gets a random prefix inside a larger buffer before one cipher pass, and decryption strips a
 * fixed number of leading bytes. Base64 wrappers turn checked security exceptions into
 * RuntimeException. Algorithm names, the key resource name and error messages come from an encoded
 * string table. They are read through per-index cached call sites that the static initializer and
 * CallSiteCache set up.
 */
package com.prisarel.chat;

import java.io.IOException;
import java.io.InputStream;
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
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RsaDesCipher {

    /**
     * These statics are set once in the static initializer and never reassigned. They serve as
     * index/key pairs for decodeStringN (the two longs are XORed at each call site), as buffer
     * lengths and offsets, or as cipher modes.
     */
    static private long resourceKeyB2;
    static private int keyResourceIndex;
    static private int publicAlgId;
    static private long publicAlgSeed;
    static private long keyLongC;
    static private long keySeedD;
    static private int zeroCopyE;
    static private int stopIndexF;
    static private int errorCodeG;
    static private long messageSeedH;
    static private long seedI;
    static private long keyLongL;
    static private long privateSeedN;
    static private long seedO;
    static private int maskP;
    static private int maskQ;
    static private long errorSeedR;
    static private int paddingLength;
    static private int randomLength;
    static private int randomSrcOffset;
    static private int randomDstOffset;
    static private int srcOffsetW;
    static private int payloadOffset;
    static private int encryptCodeY;
    static private long encryptSeedZ;
    static private long seedAa;
    static private int encryptMode;
    static private long seedAe;
    static private int decryptErrorCode;
    static private long decryptErrorSeed;
    static private int decryptStripOffset;
    static private int cipherTransformAg;
    static private long cipherSeedAh;
    static private int decryptMode;
    static private long privateAlgSeed;
    static private int privateAlgId;
    private static final SecureRandom random = new SecureRandom();

    /**
     * Stays null until the first successful loadPublicKey. A failed load throws before assigning,
     * so the next call tries again.
     */
    private static PublicKey publicKey;

    static {
        // Each int expression of the form x >>> n | x << -n is a right rotation by n mod 32,
        // because Java uses only the low five bits of an int shift distance. The trailing &
        // 0xffffffff on an int leaves it unchanged.
        resourceKeyB2 = Long.reverse(8880717856939772527L);
        keyResourceIndex = (0 >>> 193 | 0 << (-193)) & 0xffffffff;
        publicAlgId = 32768 >>> 78 | 32768 << (-78);
        publicAlgSeed = Long.reverse(8880717856939772527L);
        keySeedD = Long.reverse(1873497444986126336L);
        zeroCopyE = Integer.reverse(0);
        stopIndexF = (0 >>> 54 | 0 << (-54)) & 0xffffffff;
        errorCodeG = (1 >>> 96 | 1 << (-96)) & 0xffffffff;
        messageSeedH = Long.reverse(8880717856939772527L);
        seedI = Long.reverse(1873497444986126336L);
        keyLongL = Long.reverse(1873497444986126336L);
        privateAlgId = Integer.reverse(-1073741824);
        privateSeedN = Long.reverse(8880717856939772527L);
        seedO = Long.reverse(1873497444986126336L);
        maskP = (256 >>> 38 | 256 << (-38)) & 0xffffffff;
        maskQ = Integer.reverse(-1);
        errorSeedR = Long.reverse(7007220411953646191L);
        paddingLength = (65536 >>> 174 | 65536 << (-174)) & 0xffffffff;
        randomLength = Integer.reverse(536870912);

        randomSrcOffset = (0 >>> 140 | 0 << (-140)) & 0xffffffff;
        randomDstOffset = (0 >>> 0 | 0 << (-0)) & 0xffffffff;
        srcOffsetW = Integer.reverse(0);
        payloadOffset = 1073741824 >>> 220 | 1073741824 << (-220);
        encryptCodeY = Integer.reverse(-1610612736);
        encryptSeedZ = Long.reverse(8880717856939772527L);
        seedAa = Long.reverse(1873497444986126336L);
        encryptMode = (8388608 >>> 119 | 8388608 << (-119)) & 0xffffffff;
        decryptErrorCode = Integer.reverse(1610612736);
        decryptErrorSeed = Long.reverse(8880717856939772527L);
        seedAe = Long.reverse(1873497444986126336L);
        decryptStripOffset = (4096 >>> 106 | 4096 << (-106)) & 0xffffffff;
        cipherTransformAg = 117440512 >>> 184 | 117440512 << (-184);
        cipherSeedAh = Long.reverse(8880717856939772527L);
        privateAlgSeed = Long.reverse(1873497444986126336L);
        decryptMode = (2 >>> 32 | 2 << (-32)) & 0xffffffff;

        // The sizes must be assigned before the arrays are allocated, and the arrays before
        // initStrings fills them. initStrings writes slots 0 to 7 of encodedStrings, so
        // stringCount must be at least 8 or the class fails to initialize.
        stringCacheSize = Integer.reverse(268435456);
        stringCount = 1 >>> 61 | 1 << (-61);
        decryptedStrings = new String[RsaDesCipher.stringCacheSize];
        encodedStrings = new String[RsaDesCipher.stringCount];
        initStrings();
    }

    // Decrypts and caches an entry of the string table; the bootstrap method looks it up by name.
    private static String a(int id, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher;
        SecretKeyFactory factory;
        // Mixes the caller's key with fixed constants, so each id/key pair always yields the same
        // DES key.
        key = (key ^ 0x58L) ^ 0x208d8e28136bbe57L;

        // Each entry is decrypted once and then served from decryptedStrings. The id must be valid
        // for both arrays.
        if (decryptedStrings[id] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Lookup failures become unchecked here, so the checked exceptions in the
                // signature come only from key generation, init and doFinal.
                throw new RuntimeException(StringFragments.decode("", (byte) 110, 65));
            }

            // Splits the 64-bit key into eight bytes, most significant first. Byte i is the top
            // eight bits after shifting left by 8*i, so 0x0102030405060708 becomes 01 02 03 04 05
            // 06 07 08.
            byte[] key2 = new byte[8];
            key2[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                key2[i] = (byte) (key << i * 8 >>> 56);
            }

            // The IV is eight zero bytes, so a given key and entry always decrypt to the same
            // text, which is then read as UTF-8.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key2)), new IvParameterSpec(new byte[8]));
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[id])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[id];
    }

    /**
     * Decodes the Base64 text and then decrypts it with the public key, loading that key on first
     * use.
     */
    public static byte[] decryptWithPublicKeyBase64(String payload) {
        return decryptBase64(payload, loadPublicKey());
    }

    /**
     * Builds a buffer of payload.length + paddingLength bytes: randomLength fresh random bytes at
     * randomDstOffset, then the payload at payloadOffset. The whole buffer is encrypted in one
     * pass. A null payload throws NullPointerException, and an empty one encrypts only the padding
     * region. decryptUnpadded returns everything after decryptStripOffset, so a round trip yields
     * exactly the payload only when the payload ends at the buffer's end and starts at
     * decryptStripOffset.
     */
    public static byte[] encryptPadded(byte[] payload, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] padded = new byte[payload.length + paddingLength];

        byte[] random = new byte[randomLength];
        // New random bytes on every call make equal payloads produce different plaintext buffers.
        // An offset/length combination that exceeds either array throws IndexOutOfBoundsException.
        RsaDesCipher.random.nextBytes(random);
        System.arraycopy(random, randomSrcOffset, padded, randomDstOffset, random.length);
        System.arraycopy(payload, srcOffsetW, padded, payloadOffset, payload.length);

        // The padded buffer goes through a single doFinal, so it must fit whatever size one call
        // of the chosen cipher allows. Otherwise the cipher's exception reaches encrypt, which
        // wraps it.
        return encryptBlocks(padded, key);
    }

    /**
     * Expects X.509-encoded key bytes. The KeyFactory algorithm name comes from string-table cell
     * 0, and a new factory is created on every call.
     */
    public static PublicKey parsePublicKey(byte[] data) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance(decodeString0(publicAlgId, (publicAlgSeed ^ keyLongL))).generatePublic(new X509EncodedKeySpec(data));
    }

    /**
     * Encrypts with the cached public key, loading it first if needed; errors arrive as
     * RuntimeException.
     */
    public static byte[] encryptWithPublicKey(byte[] payload) {
        return encrypt(payload, loadPublicKey());
    }

    /**
     * Same as encryptWithPublicKey, with the ciphertext returned as Base64 text.
     */
    public static String encryptWithPublicKeyBase64(byte[] payload) {
        return encryptToBase64(payload, loadPublicKey());
    }

    /**
     * Creates a new Cipher on every call, so no state carries over between calls. Its
     * transformation is decoded separately from the one encryptBlocks uses, and the two must match
     * for a round trip.
     */
    public static byte[] decryptBlocks(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(decodeString1(cipherTransformAg, (cipherSeedAh ^ privateAlgSeed)));
        cipher.init(decryptMode, key);
        return cipher.doFinal(data);
    }

    public static byte[] encryptBlocks(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Transformation from cell 3 and mode encryptMode. Like decryptBlocks, it creates a fresh
        // Cipher each time and processes all data in one doFinal.
        Cipher cipher = Cipher.getInstance(decodeString2(encryptCodeY, (encryptSeedZ ^ seedAa)));
        cipher.init(encryptMode, key);
        return cipher.doFinal(data);
    }

    /**
     * Returns a MutableCallSite targeting a static method of this class. The method is found by
     * the name in the byte array and a separately decoded descriptor, then adapted to the
     * requested type with asType. The name and type here only build the failure message, and any
     * lookup or adaptation error is wrapped as RuntimeException.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(RsaDesCipher.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringShards.decode("", (byte) 7, 65),
                            RsaDesCipher.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            throw new RuntimeException(StringPieces.reveal("", (byte) 7, 68) + name
                    + StringParts.reveal("", (byte) 7, 68) + type.toString(), exception);
        }
    }

    /**
     * Wraps every checked security failure in a RuntimeException and keeps it as the cause. The
     * message comes from the string table, with maskP & maskQ as the index.
     */
    public static byte[] encrypt(byte[] payload, Key key) {
        try {
            return encryptPadded(payload, key);
        } catch (GeneralSecurityException exception) {
            throw new RuntimeException(decodeString3(maskP & maskQ, errorSeedR), exception);
        }
    }

    /**
     * Reads the key resource fully, parses it and caches the result in publicKey. The stream is
     * closed on both the success and the failure path. I/O and key-spec failures are wrapped, and
     * other unchecked failures pass through after the close.
     */
    public static PublicKey loadPublicKey() {
        if (publicKey == null) {
            try {
                InputStream is = Streams.openResource(decodeString4(keyResourceIndex, (resourceKeyB2 ^ keySeedD)));
                try {
                    publicKey = parsePublicKey(Streams.readAllBytes(is));
                } catch (Throwable throwable) {
                    // closes the stream only if one was opened
                    if (Collections.singletonList(is).get(stopIndexF) != null) {
                        is.close();
                    }
                    // Rethrown as the same object, so the outer catch still sees the original
                    // exception type.
                    throw throwable;
                }
                // Collections.singletonList(...).get only accepts index 0, so zeroCopyE (and
                // stopIndexF above) must be zero for this to act as a plain null check. Any other
                // value throws IndexOutOfBoundsException, which the outer catch does not handle.
                if (Collections.singletonList(is).get(zeroCopyE) != null) {
                    is.close();
                }
            } catch (GeneralSecurityException | IOException exception) {
                // The message comes from cell 6 of the string table, and the original failure is
                // kept as the cause.
                throw new RuntimeException(decodeString5(errorCodeG, (messageSeedH ^ seedI)), exception);
            }
        }
        return publicKey;
    }

    /**
     * Expects PKCS#8-encoded key bytes. The algorithm name comes from cell 7, decoded separately
     * from the public-key name.
     */
    public static PrivateKey parsePrivateKey(byte[] data) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance(decodeString6(privateAlgId, (privateSeedN ^ seedO))).generatePrivate(new PKCS8EncodedKeySpec(data));
    }

    /**
     * Declared below the static block but assigned inside it. Java allows assigning a static field
     * by simple name before its declaration.
     */
    static private int stringCacheSize;
    static private int stringCount;
    static private String[] decryptedStrings;
    static private String[] encodedStrings;

    /**
     * Prepares a DES decryptor from keyLongC and the same mixing constant that a() uses, then
     * fills encodedStrings through helper classes. Any failure escapes unchecked through
     * sneakyThrow, so class initialization fails with ExceptionInInitializerError for non-Error
     * throwables.
     */
    private static void initStrings() {
        long key;
        Cipher cipher;
        SecretKeyFactory factory;

        try {
            keyLongC = -697852619524834082L;
            key = keyLongC ^ 0x208d8e28136bbe57L;

            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] key2 = new byte[8];
            key2[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                key2[i] = (byte) (key << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key2)), new IvParameterSpec(new byte[8]));

            int totalStrings = 1;
            // Each case assigns table slots, so a later matching id would overwrite slots an
            // earlier one set.
            for (int id = 0; id < totalStrings; id++) {
                switch (id) {
                    case 0:
                        encodedStrings[0] = StringChunks.unmask("", (byte) 124, 66);
                        encodedStrings[1] = StringSlices.restore("", (byte) 124, 69);
                        encodedStrings[2] = StringBlocks.reveal("", (byte) 124, 68);
                        encodedStrings[3] = TextFragments.expand("", (byte) 124, 70);
                        encodedStrings[4] = StringShards.unmask("", (byte) 124, 66);
                        encodedStrings[5] = StringBlocks.unscramble("", (byte) 124, 67);
                        encodedStrings[6] = TextShards.decode("", (byte) 124, 65);
                        encodedStrings[7] = TextPieces.unscramble("", (byte) 124, 67);
                        break;
                    case 1:
                        encodedStrings[0] = TextParts.decode("", (byte) 124, 65);
                        encodedStrings[1] = StringPieces.restore("", (byte) 124, 69);
                        encodedStrings[2] = StringFragments.decode("", (byte) 124, 65);
                        encodedStrings[3] = TextChunks.reveal("", (byte) 124, 68);
                        encodedStrings[4] = TextSlices.expand("", (byte) 124, 70);
                        encodedStrings[5] = TextFragments.expand("", (byte) 124, 70);
                        encodedStrings[6] = TextBlocks.unscramble("", (byte) 124, 67);
                        encodedStrings[7] = TextSlices.expand("", (byte) 124, 70);
                        break;
                    case 2:
                        encodedStrings[0] = TextChunks.decode("", (byte) 124, 65);
                        break;
                    case 4:
                        encodedStrings[0] = StringParts.expand("", (byte) 124, 70);
                        break;
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns. The throw keyword only tells the compiler that the block
            // ends here.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Uses the standard Base64 alphabet with no line breaks. Encryption errors surface as
     * RuntimeException from encrypt.
     */
    public static String encryptToBase64(byte[] src, Key key) {
        return Base64.getEncoder().encodeToString(encrypt(src, key));
    }

    /**
     * Invalid Base64 throws IllegalArgumentException before decrypt runs, so decrypt's wrapper
     * never sees it.
     */
    public static byte[] decryptBase64(String stringEncoded, Key key) {
        return decrypt(Base64.getDecoder().decode(stringEncoded), key);
    }

    /**
     * Removes the first decryptStripOffset bytes, where encryptPadded placed its padding. If the
     * decrypted buffer is shorter than that offset, copyOfRange throws IllegalArgumentException.
     */
    public static byte[] decryptUnpadded(byte[] encrypted, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] padded = decryptBlocks(encrypted, key);
        return Arrays.copyOfRange(padded, decryptStripOffset, padded.length);
    }

    /**
     * Mirrors encrypt: checked failures from decryption, such as bad padding, become a
     * RuntimeException with a string-table message and the original cause.
     */
    public static byte[] decrypt(byte[] payload, Key key) {
        try {
            return decryptUnpadded(payload, key);
        } catch (GeneralSecurityException exception) {
            throw new RuntimeException(decodeString7(decryptErrorCode, (decryptErrorSeed ^ seedAe)), exception);
        }
    }

    /**
     * Decrypts raw ciphertext with the cached public key, loading it first if needed.
     */
    public static byte[] decryptWithPublicKey(byte[] payload) {
        return decrypt(payload, loadPublicKey());
    }

    /**
     * Erasure makes the cast unchecked, so a checked exception leaves without being declared. The
     * RuntimeException return type lets callers write throw sneakyThrow(t) to end the statement.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One-shot memo cells shared by every decodeStringN. Cell 1 holds the bootstrap method handle,
     * and cells 0 and 2 to 8 hold the call sites of decodeString0 to decodeString7. A cell stores
     * either a value or a LinkageError, so a failed link is rethrown on later calls instead of
     * being retried.
     */
    private static final class CallSiteCache {
        final Object v;
        final LinkageError l;

        CallSiteCache(Object v, LinkageError l) {
            this.v = v;
            this.l = l;
        }

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);

        /**
         * compareAndSet installs only into an empty cell. Concurrent first callers all end up with
         * the winner's entry, which may differ from the v they passed.
         */
        static CallSiteCache store(int idx, Object v, LinkageError l) {
            cells.compareAndSet(idx, null, new CallSiteCache(v, l));
            return cells.get(idx);
        }

        Object get() {
            if (l != null) throw l;
            return v;
        }

        /**
         * Calls the bootstrap handle with lookup, name and expected type, then requires a CallSite
         * whose target type equals args[2]. Errors pass through unchanged. Anything else,
         * including those two checks, becomes BootstrapMethodError, so callers only need to catch
         * LinkageError.
         */
        static Object linkSite(MethodHandle boot, Object... args) {
            try {
                Object result = boot.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                Object expected = args[2];
                if (!((CallSite) result).getTarget().type().equals(expected)) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that has at least two
         * parameters. The result goes through an identity handle of the class in args[2], which
         * casts it to that type.
         */
        static Object linkConstant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 ||
                        boot.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                Class<?> t = (Class<?>) args[2];
                return MethodHandles.identity(t).invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Reuses a LinkageError cause as is; otherwise picks an error by exception type, with
         * later checks overriding the IncompatibleClassChangeError default. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
         * exception.
         */
        static LinkageError toLinkageError(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError ret = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) ret = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) ret = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) ret = new NoSuchFieldError(cause.getMessage());
            ret.initCause(cause.getCause() == null ? cause : cause.getCause());
            return ret;
        }

        /**
         * Same unchecked rethrow as sneakyThrow. It lets exceptions from invokeExact escape the
         * decodeStringN methods unwrapped.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Links cell 0 on first use. A LinkageError from bootstrapHandle or linkSite is cached here
     * too. invokeExact needs the exact call shape (String)(int, long), which the String cast and
     * the int and long arguments give and which stringSiteType declares.
     */
    private static String decodeString0(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(0);
        if ((cell == null)) {
            try {
                cell = CallSiteCache.store(0,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError le) {
                cell = CallSiteCache.store(0, null, le);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    /**
     * Cell 1: looks up the static bootstrap method of bootstrapType once. Reflective failures are
     * converted to LinkageError and cached, and each later call throws the same error.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallSiteCache cell = CallSiteCache.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCache.store(1,
                        java.lang.invoke.MethodHandles.lookup().findStatic(
                                RsaDesCipher.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException roe) {
                cell = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(roe));
            } catch (LinkageError le) {
                cell = CallSiteCache.store(1, null, le);
            }
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * (Lookup, String, MethodType)Object, the shape bootstrap and linkSite's argument list both
     * follow.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    /**
     * Must match the invokeExact call shape in every decodeStringN, or linkSite's type check
     * rejects the call site.
     */
    private static java.lang.invoke.MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decodeString0 on cell 2; supplies the transformation for decryptBlocks.
     */
    private static String decodeString1(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(2);
        if ((cell == null)) {
            try {
                cell = CallSiteCache.store(2,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError le) {
                cell = CallSiteCache.store(2, null, le);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    /**
     * Same pattern on cell 3; supplies the transformation for encryptBlocks.
     */
    private static String decodeString2(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(3);
        if ((cell == null)) {
            try {
                cell = CallSiteCache.store(3,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError le) {
                cell = CallSiteCache.store(3, null, le);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    /**
     * Same pattern on cell 4; supplies encrypt's error message.
     */
    private static String decodeString3(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(4);
        if ((cell == null)) {
            try {
                cell = CallSiteCache.store(4,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError le) {
                cell = CallSiteCache.store(4, null, le);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    /**
     * Same pattern on cell 5; supplies the resource name that loadPublicKey opens.
     */
    private static String decodeString4(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(5);
        if ((cell == null)) {
            try {
                cell = CallSiteCache.store(5,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError le) {
                cell = CallSiteCache.store(5, null, le);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    /**
     * Same pattern on cell 6; supplies loadPublicKey's error message.
     */
    private static String decodeString5(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(6);
        if ((cell == null)) {
            try {
                cell = CallSiteCache.store(6,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError le) {
                cell = CallSiteCache.store(6, null, le);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    /**
     * Same pattern on cell 7; supplies parsePrivateKey's algorithm name.
     */
    private static String decodeString6(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(7);
        if ((cell == null)) {
            try {
                cell = CallSiteCache.store(7,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError le) {
                cell = CallSiteCache.store(7, null, le);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    /**
     * Same pattern on cell 8, the last cell of the nine; supplies decrypt's error message.
     */
    private static String decodeString7(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(8);
        if ((cell == null)) {
            try {
                cell = CallSiteCache.store(8,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError le) {
                cell = CallSiteCache.store(8, null, le);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }
}
