/*
 * Encrypts and decrypts byte arrays with a public or private key. On encryption it prepends 4
 * random bytes and runs one Cipher.doFinal call; on decryption it drops the first 4 bytes.
 * loadPublicKey reads the public key once from a resource and caches it for the *WithPublicKey
 * methods. Algorithm names, the resource path and error messages are not literals: each comes from
 * an eight-slot string table. initEncryptedStrings fills that table during class initialization,
 * and a(int, long) decrypts each entry on first use. Every lookup goes through a method-handle
 * call site, and each call site is created once and cached in a CallSiteCache slot.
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
import java.security.spec.EncodedKeySpec;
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
     * Integer.reverse(0) is 0, so the resource path comes from table entry 0.
     */
    private static int zeroOffsetB = Integer.reverse(0);
    private static long padDesKeySeed = Long.reverse(1225026211776881606L);
    private static int zeroIndex = Integer.reverse(0);
    /**
     * Shift counts on int use only their low 5 bits, and shifting 0 either way gives 0.
     */
    private static int zeroOffset = 0 >>> 106 | 0 << -106;
    /**
     * Integer.reverse(Integer.MIN_VALUE) moves bit 31 to bit 0, giving 1. It is passed as the
     * table selector for the load-error message, not as a cipher mode.
     */
    private static int rsaDecryptMode = Integer.reverse(Integer.MIN_VALUE);
    /**
     * Only the XOR of this seed and mixedSeedB is used, as the salt at the load-error site.
     */
    private static long mixedSeedA = Long.reverse(936795835625169862L);
    private static long mixedSeedB = Long.reverse(2017612633061982208L);
    /**
     * Integer.reverse(1 << 30) is 2. ANDed with publicKeyMask, it selects table entry 2.
     */
    private static int publicKeyAlgorithmMask = Integer.reverse(1073741824);
    /**
     * Rotating -1 by any amount gives -1, so this mask keeps every bit and the selector stays 2.
     */
    private static int publicKeyMask = (-1 >>> 152 | -1 << -152) & ~0;
    private static long publicKeySeed = Long.reverse(1225026211776881606L);
    /**
     * Integer.reverse(0xC0000000) sets bits 0 and 1, giving 3. With the all-ones mask on the next
     * line, the private-key algorithm name is entry 3.
     */
    private static int privateKeyIndex = Integer.reverse(-1073741824);
    private static int privateKeyAlgorithmMask = (-1 >>> 111 | -1 << -111) & ~0;
    private static long privateKeySeed = Long.reverse(1225026211776881606L);
    /**
     * Integer.reverse(1 << 29) is 4, so the encryption error message is entry 4.
     */
    private static int encryptErrorIndex = Integer.reverse(536870912);
    private static long encryptErrorSeed = Long.reverse(1225026211776881606L);
    /**
     * This is a rotation: 133 & 31 = 5, so 128 >>> 5 = 4, and 128 << 27 overflows to 0. The padded
     * buffer is 4 bytes longer than the data.
     */
    private static int randomPadLength = (128 >>> 133 | 128 << ~133 + 1) & ~0;
    /**
     * Also evaluates to 4, so the random bytes fill the extra space exactly.
     */
    private static int randomBytesLength = Integer.reverse(536870912);
    private static int randomZeroOffset = Integer.reverse(0);
    private static int randomSourceOffset = 0 >>> 28 | 0 << ~28 + 1;
    private static int plainSourceOffset = (0 >>> 41 | 0 << ~41 + 1) & ~0;
    /**
     * 121 & 31 = 25 and -121 & 31 = 7, so 2^27 >>> 25 = 4 and the left shift overflows to 0. The
     * data is copied to offset 4, directly after the random bytes.
     */
    private static int plainTargetOffset = 134217728 >>> 121 | 134217728 << ~121 + 1;
    /**
     * 41943040 is 2^25 + 2^23. Shifting right by 23 (247 & 31) gives 5, and the left part
     * overflows. The encryption transformation name is entry 5.
     */
    private static int cipherTransformIndex = (41943040 >>> 247 | 41943040 << ~247 + 1) & ~0;
    private static long keySeedHigh = Long.reverse(936795835625169862L);
    private static long cipherSeedHigh = Long.reverse(2017612633061982208L);
    /**
     * Evaluates to 1, the value of Cipher.ENCRYPT_MODE.
     */
    private static int encryptMode = Integer.reverse(Integer.MIN_VALUE);
    /**
     * Integer.reverse(0x60000000) sets bits 1 and 2, giving 6. The decryption error message is
     * entry 6.
     */
    private static int decryptErrorIndex = Integer.reverse(1610612736);
    private static int decryptErrorMask = (-1 >>> 217 | -1 << ~217 + 1) & ~0;
    private static long decryptErrorSeed = Long.reverse(1225026211776881606L);
    /**
     * Evaluates to 4 and must equal randomPadLength, so that decryption strips exactly what
     * encryption prepended.
     */
    private static int prefixLength = Integer.reverse(536870912);
    /**
     * 229376 is 7 << 15. Rotating right by 15 gives 7, and ANDing with the all-ones cipherModeMask
     * keeps it. The decryption transformation name is entry 7.
     */
    private static int cipherMaskB = (229376 >>> 239 | 229376 << ~239 + 1) & ~0;
    private static int cipherModeMask = Integer.reverse(-1);
    private static long rsaAlgorithmSeed = Long.reverse(1225026211776881606L);
    /**
     * 225 & 31 = 1, so 4 >>> 1 = 2 and 4 << 31 overflows to 0. The result is 2, the value of
     * Cipher.DECRYPT_MODE.
     */
    private static int decryptMode = (4 >>> 225 | 4 << ~225 + 1) & ~0;
    /**
     * Both counts work out to 8: 2^30 >>> 27 here and 2^29 >>> 26 on the next line. The left
     * shifts overflow to 0. Selectors 0 through 7 therefore each name a valid slot.
     */
    private static int decryptedStringCount = (1073741824 >>> 187 | 1073741824 << ~187 + 1) & ~0;
    private static int encryptedStringCount = 536870912 >>> 90 | 536870912 << -90;
    /**
     * Per-index cache of plaintext entries. A slot stays null until a(int, long) first decrypts
     * it.
     */
    private static String[] decryptedStrings = new String[decryptedStringCount];
    private static String[] encryptedStrings = new String[encryptedStringCount];
    private static long desKeySeed;

    static {
        // Static fields are initialized in text order, so both string arrays exist before this
        // call fills them. secureRandom below is still null at this point.
        initEncryptedStrings();
    }

    private static final SecureRandom secureRandom = new SecureRandom();
    private static PublicKey publicKey;

    // Fills the encrypted string table that a(int, long) decrypts on demand.
    private static void initEncryptedStrings() {
        try {
            // The DES key is the 8 bytes of this XOR, most significant byte first.
            desKeySeed = 7189717007763505328L;
            long key = desKeySeed ^ 0x25b0ec7588831ed8L;
            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (key >>> 56);
            for (int k = 1; k < 8; k++) {
                // Shifting left by k*8 discards the k higher bytes, and >>> 56 keeps the next one.
                // For k = 1 this yields the second-highest byte of key.
                desKey[k] = (byte) (key << k * 8 >>> 56);
            }
            // An 8-byte zero IV; a(int, long) builds the same IV when it decrypts entries later.
            des.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int i = 0; i < passes; i++) {
                switch (i) {
                    case 0: {
                        // Each slot receives Base64 text that a(int, long) later decodes and
                        // decrypts. The slot index is the selector passed by the matching lookup
                        // method.
                        encryptedStrings[0] = StringDecoder12.unmask("", (byte) 63, 69);
                        encryptedStrings[1] = StringDecoderG.unmask("", (byte) 63, 69);
                        encryptedStrings[2] = CommandStringDecryptor.decode("", (byte) 63, 65);
                        encryptedStrings[3] = MethodTypeDecoder.decode("", (byte) 63, 65);
                        encryptedStrings[4] = StringDecoder19.reveal("", (byte) 63, 70);
                        encryptedStrings[5] = StringDecoder23.reveal("", (byte) 63, 70);
                        encryptedStrings[6] = StringDecoder.unscramble("", (byte) 63, 68);
                        encryptedStrings[7] = DescriptorDecoder.unmask("", (byte) 63, 69);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = CipherInitErrors.decrypt("", (byte) 63, 66);
                        encryptedStrings[1] = ErrorTextDecoder.decipher("", (byte) 63, 67);
                        encryptedStrings[2] = StringDecoder23.decode("", (byte) 63, 65);
                        encryptedStrings[3] = ClickStringDecryptor.decode("", (byte) 63, 65);
                        encryptedStrings[4] = ClickStringDecryptor.decode("", (byte) 63, 65);
                        encryptedStrings[5] = ConfigCipher.unmask("", (byte) 63, 69);
                        encryptedStrings[6] = ConfigCipher.decrypt("", (byte) 63, 66);
                        encryptedStrings[7] = StringDecoder06.reveal("", (byte) 63, 70);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = ErrorTextDecoder.unmask("", (byte) 63, 69);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoderG.decode("", (byte) 63, 65);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, even a checked one. Because this runs
            // inside the static initializer, any failure here aborts initialization of the class.
            throw rethrow(thrown);
        }
    }

    public static PublicKey loadPublicKey() {
        // The key is cached only after a successful parse. If loading fails, publicKey stays null
        // and the next call tries again.
        if (publicKey == null) {
            try {
                InputStream rsaPublicKeyStream = ResourceStreams.openResource(resourcePath(zeroOffsetB, padDesKeySeed));
                try {
                    byte[] rsaPublicKey = ResourceStreams.readAllBytes(rsaPublicKeyStream);
                    publicKey = parsePublicKey(rsaPublicKey);
                } catch (Throwable throwable) {
                    // singletonList(x).get(0) returns x itself, so this is a null check before
                    // closing. The stream is closed on the failure path before the original
                    // exception is rethrown.
                    if (Collections.singletonList(rsaPublicKeyStream).get(zeroOffset) != null) {
                        rsaPublicKeyStream.close();
                    }
                    throw throwable;
                }
                // Success path: the stream is closed after reading. An IOException from close is
                // caught by the handler below.
                if (Collections.singletonList(rsaPublicKeyStream).get(zeroIndex) != null) {
                    rsaPublicKeyStream.close();
                }
            } catch (GeneralSecurityException | IOException e) {
                // Checked key and IO failures become unchecked. The message is table entry 1,
                // using the XOR of the two seeds as the salt.
                throw new RuntimeException(loadErrorSite(rsaDecryptMode, mixedSeedA ^ mixedSeedB), e);
            }
        }
        return publicKey;
    }

    /**
     * Expects PKCS#8-encoded bytes. Bytes that do not match the algorithm from entry 3 raise
     * InvalidKeySpecException.
     */
    public static PrivateKey parsePrivateKey(byte[] privateKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(privateKeyAlgorithmName(privateKeyIndex & privateKeyAlgorithmMask, privateKeySeed));
        EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        return keyFactory.generatePrivate(privateKeySpec);
    }

    /**
     * Expects X.509 SubjectPublicKeyInfo bytes, and the algorithm comes from entry 2.
     * loadPublicKey passes the resource contents here.
     */
    public static PublicKey parsePublicKey(byte[] publicKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(publicKeyAlgorithmName(publicKeyAlgorithmMask & publicKeyMask, publicKeySeed));
        EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        return keyFactory.generatePublic(publicKeySpec);
    }

    public static byte[] encryptWithPublicKey(byte[] data) {
        return encryptPaddedSafely(data, loadPublicKey());
    }

    /**
     * Catches only GeneralSecurityException and wraps it with message entry 4. Unchecked
     * exceptions, such as a NullPointerException for null data, pass through unchanged.
     */
    public static byte[] encryptPaddedSafely(byte[] data, Key key) {
        try {
            return encryptPadded(data, key);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(encryptErrorSite(encryptErrorIndex, encryptErrorSeed), e);
        }
    }

    // Prepends random bytes to the data before encrypting it.
    public static byte[] encryptPadded(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // For 10 bytes of data the buffer is 14 bytes: bytes 0 to 3 are random and bytes 4 to 13
        // are the data.
        byte[] paddedData = new byte[data.length + randomPadLength];
        byte[] randomData = new byte[randomBytesLength];
        secureRandom.nextBytes(randomData);
        System.arraycopy(randomData, randomZeroOffset, paddedData, randomSourceOffset, randomData.length);
        System.arraycopy(data, plainSourceOffset, paddedData, plainTargetOffset, data.length);
        return encryptRaw(paddedData, key);
    }

    public static byte[] encryptRaw(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new Cipher is created on every call, so concurrent callers share no cipher state. The
        // salt is the XOR of the two seed fields.
        Cipher rsa = Cipher.getInstance(cipherTransformName(cipherTransformIndex, keySeedHigh ^ cipherSeedHigh));
        rsa.init(encryptMode, key);
        // The whole padded array goes through a single doFinal. Its length, data plus 4, must be
        // within what the key and transformation accept, or a declared security exception
        // propagates.
        return rsa.doFinal(data);
    }

    public static String encryptToBase64WithPublicKey(byte[] data) {
        return encryptToBase64(data, loadPublicKey());
    }

    /**
     * Uses the standard Base64 alphabet with padding and no line breaks. decryptBase64WithKey
     * reverses this.
     */
    public static String encryptToBase64(byte[] data, Key key) {
        byte[] encrypted = encryptPaddedSafely(data, key);
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static byte[] decryptWithPublicKey(byte[] encrypted) {
        // Uses the cached public key for decryption. That works only for data produced with the
        // matching private key.
        return decryptSafely(encrypted, loadPublicKey());
    }

    public static byte[] decryptSafely(byte[] encrypted, Key key) {
        try {
            return decryptAndStripPrefix(encrypted, key);
        } catch (GeneralSecurityException e) {
            // Selector 6 & -1 = 6, so the wrapped exception's message is table entry 6.
            throw new RuntimeException(decryptErrorSite(decryptErrorIndex & decryptErrorMask, decryptErrorSeed), e);
        }
    }

    public static byte[] decryptBase64WithPublicKey(String base64) {
        return decryptBase64WithKey(base64, loadPublicKey());
    }

    public static byte[] decryptBase64WithKey(String base64, Key key) {
        // A malformed Base64 string throws IllegalArgumentException from the decoder. That
        // exception is unchecked, so decryptSafely does not wrap it.
        return decryptSafely(Base64.getDecoder().decode(base64), key);
    }

    public static byte[] decryptAndStripPrefix(byte[] encrypted, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decrypted = decryptRaw(encrypted, key);
        // Drops the 4 random prefix bytes. A 4-byte plaintext yields an empty array, and a shorter
        // one makes copyOfRange throw an unchecked exception.
        return Arrays.copyOfRange(decrypted, prefixLength, decrypted.length);
    }

    public static byte[] decryptRaw(byte[] encrypted, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Transformation from entry 7, initialized in mode 2 (decrypt). Like encryptRaw, it builds
        // a fresh Cipher on every call.
        Cipher rsa = Cipher.getInstance(decryptTransformName(cipherModeMask & cipherMaskB, rsaAlgorithmSeed));
        rsa.init(decryptMode, key);
        return rsa.doFinal(encrypted);
    }

    // Decrypts and caches one entry of the string table; looked up by name from bootstrap.
    private static String a(int index, long salt) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        String value;
        // The DES key is the salt XORed with 0x38 and then with the same constant
        // initEncryptedStrings uses. The key bytes are extracted the same way.
        long mixed = salt ^ 0x38L;
        long key = mixed ^ 0x25b0ec7588831ed8L;
        // A cached entry is returned before any cipher work, so each index is decrypted at most
        // once unless two threads race on the same slot.
        if ((value = decryptedStrings[index]) != null) {
            return value;
        }
        Cipher des;
        SecretKeyFactory secretKeyFactory;
        try {
            des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // The original exception is discarded; only a message from another decoder is kept.
            throw new RuntimeException(KeyDecoder.unmask("", (byte) 91, 69));
        }
        byte[] desKey = new byte[8];
        desKey[0] = (byte) (key >>> 56);
        for (int k = 1; k < 8; k++) {
            desKey[k] = (byte) (key << k * 8 >>> 56);
        }
        des.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
        // Base64-decodes the table slot, decrypts it with the zero IV, and reads the result as
        // UTF-8. The plaintext is then stored in the cache.
        decryptedStrings[index] = (value = new String(des.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8));
        return value;
    }

    private static String decryptErrorSite(int selector, long salt) {
        // Slot 0 holds this site. On first use the bootstrap method is called with the lookup, a
        // name and the (int, long) String type. A LinkageError is cached too, so later calls
        // rethrow it instead of relinking.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call-site type to match exactly: (int, long) returning String.
            // The cast to String is part of that match. Failures are rethrown unchanged through
            // pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, salt);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String privateKeyAlgorithmName(int selector, long salt) {
        // Same linking pattern as decryptErrorSite, using slot 2; slot 1 is reserved for the
        // bootstrap handle.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, salt);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String cipherTransformName(int selector, long salt) {
        // Same pattern, slot 3.
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, salt);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String publicKeyAlgorithmName(int selector, long salt) {
        // Same pattern, slot 4.
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, salt);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptTransformName(int selector, long salt) {
        // Same pattern, slot 5.
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, salt);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String encryptErrorSite(int selector, long salt) {
        // Same pattern, slot 6.
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, salt);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String resourcePath(int selector, long salt) {
        // Same pattern, slot 7. The path it returns is opened by loadPublicKey.
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, salt);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String loadErrorSite(int selector, long salt) {
        // Same pattern, slot 8, the last of the nine cells.
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, salt);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Links each string site to the table decryptor a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The descriptor string is parsed against this class's loader. asType then adapts the
            // handle to the type the site asked for.
            MethodHandle targetHandle = lookup.findStatic(RsaDesCipher.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DefaultKeys.reveal("", (byte) 69, 70), RsaDesCipher.class.getClassLoader()));
            MethodHandle callSite = targetHandle.asType(type);
            // Mutable, so the target could be replaced later. CallSiteCache.site checks that its
            // type equals stringSiteType().
            return new MutableCallSite(callSite);
        } catch (Exception e) {
            // The failure message includes the requested name and type, to show which link failed.
            throw new RuntimeException(StringDecoder26.unmask("", (byte) 69, 69) + name + DescriptorDecoder.reveal("", (byte) 69, 70) + type.toString(), e);
        }
    }

    /**
     * An unchecked cast to a type variable lets a checked throwable escape without a throws
     * clause. The return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle of the bootstrap method. It is shared by all lookup methods, so
        // the method lookup happens only once.
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
        1,
        MethodHandles.lookup().findStatic(
            RsaDesCipher.class,
            "",
            bootstrapType()
        ),
        null
    );
            }
            catch (ReflectiveOperationException error) {
                // A ReflectiveOperationException is turned into a LinkageError so it fits the
                // cache and is rethrown on every later call.
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            }
            catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    /**
     * The signature (Lookup, String, MethodType) returning Object, which the bootstrap method
     * declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] bootstrapParameters = {
        MethodHandles.Lookup.class,
        String.class,
        MethodType.class
    };
        return MethodType.methodType(
        Object.class,
        bootstrapParameters
    );
    }

    /**
     * The type (int, long) returning String, shared by every lookup method and by a(int, long).
     */
    private static MethodType stringSiteType() {
        Class<?>[] siteParameters = {
        int.class,
        long.class
    };
        return MethodType.methodType(
        String.class,
        siteParameters
    );
    }

    // Caches the linkage result (or linkage error) of each call site slot.
    private static final class CallSiteCache {
        /**
         * Nine slots: 0 and 2 to 8 hold call sites, and 1 holds the bootstrap handle. Each slot is
         * written at most once.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int id, Object value, LinkageError error) {
            // The first thread to store wins. Later callers get the stored cell even if their own
            // value or error differed.
            cells.compareAndSet(
        id,
        null,
        new CallSiteCache(value, error)
    );
            return cells.get(id);
        }

        Object get() {
            // A cached linkage failure is thrown again on every access rather than retried.
            if(this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrapHandle, Object... args) {
            try {
                Object result = bootstrapHandle.invokeWithArguments(args);
                if(!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType, so a target with a different type is
                // rejected before it is cached.
                if(!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch(Error error) {
                throw error;
            }
            catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrapHandle, Object... args) {
            try {
                // Requires at least two parameters with a Lookup first. The result is then
                // converted through an identity handle to the class in args[2], unboxing when that
                // class is primitive.
                if(bootstrapHandle.type().parameterCount() < 2 || bootstrapHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = bootstrapHandle.invokeWithArguments(args);
                Object desired = args[2];
                return MethodHandles.identity(
            (Class<?>)desired
        )
                    .invoke(result);
            }
            catch(Error error) {
                throw error;
            }
            catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned directly. Otherwise the error type mirrors the
            // exception: NoSuchMethodException becomes NoSuchMethodError with the same message,
            // and the cause is attached.
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
                result = new IllegalAccessError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(thrown.getMessage());
            }
            result.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return result;
        }

        /**
         * The same type-variable trick as rethrow, used by the lookup methods to pass invokeExact
         * failures through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

}
