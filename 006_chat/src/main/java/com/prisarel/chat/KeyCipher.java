/*
 * Encrypts and decrypts byte arrays and Base64 text with a public key loaded once from a resource,
 * and parses X.509 and PKCS#8 key encodings. Every algorithm name, transformation, resource path
 * and error message comes from a string table: encodedStrings is filled during class
 * initialization, and a(int, long) decrypts an entry on first use and caches it in
 * decryptedStrings. The private accessors reach that decoder through a MutableCallSite that they
 * link themselves, keep the result or the linkage error in the shared CallSiteLinkage cells, and
 * invoke it exactly. Encryption puts random bytes and the payload into one padded buffer, and
 * decryption strips the leading header again.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class KeyCipher {

    private static long privateKeyAlgKey;
    /**
     * Each x >>> n | x << ~n + 1 expression in this class is a right rotation of x by n mod 32
     * bits (~n + 1 equals -n), the same as Integer.rotateRight(x, n), and & ~0 leaves the result
     * unchanged; here x is 0, so the index is 0, the first string table slot.
     */
    private static int resourcePathIndex = (0 >>> 202 | 0 << ~202 + 1) & ~0;
    private static int decryptErrorIndex;
    private static int decryptTransformIndex;
    private static long decryptErrorMask;
    private static int headerLength;
    private static String[] encodedStrings;
    private static int randomLength;
    private static long publicKeyAlgKey;
    private static int stringCacheSize;
    private static int publicKeyAlgIndex;
    private static int paddingLength;
    private static long encryptTransformKey;
    private static int payloadOffset;
    private static int encryptErrorIndex;
    /**
     * Key and mask fields come in pairs and are XORed at the call site, so the long actually
     * passed to a string lookup is key ^ mask; these two get their values at declaration, before
     * the static block runs.
     */
    private static long resourcePathKey = Long.reverse(8450961725502884873L);
    private static int randomDestOffset;
    /**
     * Shared by all encryptions; it is created as the last step of the static block, after the
     * string table is ready.
     */
    private static final SecureRandom random;
    private static int randomSourceOffset;
    private static long stringSeed;
    /**
     * Filled lazily by loadPublicKey and then reused; null means the key has not been loaded yet.
     */
    private static PublicKey publicKey;
    private static int payloadSourceOffset;
    private static long decryptTransformMask;
    private static long publicKeyAlgMask;
    private static int encryptTransformIndexMask;
    private static int encryptTransformIndex;
    private static int loadErrorIndex;
    private static long loadErrorKey;
    private static int decryptMode;
    private static long privateKeyAlgMask;
    private static long decryptErrorKey;
    private static int stringTableSize;
    private static long decryptTransformKey;
    /**
     * Parallel to encodedStrings by index, where a null slot means that entry has not been
     * decrypted yet. It is sized by stringCacheSize while encodedStrings uses stringTableSize, so
     * an index passed to a must be below both.
     */
    private static String[] decryptedStrings;
    private static int encryptMode;
    private static long encryptErrorKey;
    private static long loadErrorMask;
    private static long resourcePathMask = Long.reverse(-2594073385365405696L);
    private static int privateKeyAlgIndex;
    private static long encryptErrorMask;

    public static PublicKey loadPublicKey() {
        // Loads only on a call that sees a null key; later calls return the cached instance
        // without touching the resource.
        if (publicKey == null) {
            try {
                // The resource path comes from the string table entry chosen by resourcePathIndex;
                // the stream is closed by the try-with-resources below, which skips close if the
                // stream is null.
                InputStream stream = ByteEncoder.openResourceOrNull(resourcePath(resourcePathIndex, resourcePathKey ^ resourcePathMask));
                try (InputStream input = stream) {
                    // The whole resource is read into memory and parsed; the key is stored only
                    // after parsing succeeds, so a failed load leaves the cache null and the next
                    // call retries.
                    publicKey = parsePublicKey(ByteEncoder.readAllBytes(input));
                }
            } catch (GeneralSecurityException | IOException e) {
                // Checked I/O and key errors become an unchecked RuntimeException whose message
                // comes from the string table, with the original exception kept as the cause.
                throw new RuntimeException(loadError(loadErrorIndex, loadErrorKey ^ loadErrorMask), e);
            }
        }
        return publicKey;
    }

    public static PublicKey parsePublicKey(byte[] keyBytes) throws
            NoSuchAlgorithmException, InvalidKeySpecException {
        // The KeyFactory algorithm name is looked up in the string table; an unknown name surfaces
        // as NoSuchAlgorithmException, and bytes that are not a valid X.509 SubjectPublicKeyInfo
        // encoding as InvalidKeySpecException.
        KeyFactory factory = KeyFactory.getInstance(keyAlgorithm(publicKeyAlgIndex, publicKeyAlgKey ^ publicKeyAlgMask));
        return factory.generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    public static PrivateKey parsePrivateKey(byte[] keyBytes) throws
            NoSuchAlgorithmException, InvalidKeySpecException {
        // Works like parsePublicKey but with its own string table entry for the algorithm and a
        // PKCS#8 encoding; errors reach the caller as checked exceptions.
        KeyFactory factory = KeyFactory.getInstance(privateKeyAlgorithm(privateKeyAlgIndex, privateKeyAlgKey ^ privateKeyAlgMask));
        return factory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
    }

    public static byte[] encryptWithPublicKey(byte[] bytes) {
        // This and the other public-key wrappers all go through loadPublicKey, so the first call
        // of any of them may trigger the resource load and fail with its RuntimeException.
        return encryptBytes(bytes, loadPublicKey());
    }

    public static byte[] decryptWithPublicKey(String base64) {
        return decryptBase64(base64, loadPublicKey());
    }

    public static byte[] decryptBytesWithPublicKey(byte[] bytes) {
        return decryptBytes(bytes, loadPublicKey());
    }

    public static String encryptToBase64(byte[] bytes) {
        return encryptBase64(bytes, loadPublicKey());
    }

    public static byte[] decryptBase64(String base64, Key key) {
        // Base64.getDecoder rejects malformed input with IllegalArgumentException before any
        // decryption is attempted.
        return decryptBytes(Base64.getDecoder().decode(base64), key);
    }

    public static String encryptBase64(byte[] bytes, Key key) {
        // The ciphertext is encoded with the basic Base64 alphabet and padding, which
        // decryptBase64 accepts.
        return Base64.getEncoder().encodeToString(encryptBytes(bytes, key));
    }

    public static byte[] decryptBytes(byte[] data, Key key) {
        try {
            // Only GeneralSecurityException is wrapped; other runtime exceptions, such as the one
            // from copyOfRange when the plaintext is shorter than the header, propagate unchanged.
            return decryptPayload(data, key);
        } catch (GeneralSecurityException e) {
            // The message comes from the decryptError string table entry, and the security
            // exception is kept as the cause.
            throw new RuntimeException(decryptError(decryptErrorIndex, decryptErrorKey ^ decryptErrorMask), e);
        }
    }

    public static byte[] encryptBytes(byte[] bytes, Key key) {
        try {
            // Mirrors decryptBytes: security exceptions from padding or encryption are wrapped
            // with a message from the encryptError entry.
            return encryptWithRandomPad(bytes, key);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(encryptError(encryptErrorIndex, encryptErrorKey ^ encryptErrorMask), e);
        }
    }

    public static byte[] encryptWithRandomPad(byte[] bytes, Key key) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The buffer is sized for the payload plus paddingLength extra bytes; with a 10-byte
        // payload it holds 10 + paddingLength bytes, and any byte not written by the two copies
        // below stays zero.
        byte[] padded = new byte[bytes.length + paddingLength];
        byte[] rand = new byte[randomLength];
        // Fresh random bytes on every call make the plaintext block differ even when the same
        // payload is encrypted twice.
        KeyCipher.random.nextBytes(rand);
        // Places randomLength random bytes at randomDestOffset; System.arraycopy throws
        // IndexOutOfBoundsException if a copy reads or writes past either array, so the offset,
        // length and padding fields must fit together.
        System.arraycopy(rand, randomSourceOffset, padded, randomDestOffset, rand.length);
        // The payload goes at payloadOffset; with a 10-byte payload, payloadOffset + 10 must not
        // exceed 10 + paddingLength, so payloadOffset can be at most paddingLength.
        System.arraycopy(bytes, payloadSourceOffset, padded, payloadOffset, bytes.length);
        // The padded buffer, not the original bytes, is encrypted, so decryptPayload must remove
        // the same prefix.
        return rawCipher(padded, key);
    }

    public static byte[] decryptPayload(byte[] encrypted, Key key) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decrypted = decryptRaw(encrypted, key);
        // Drops the first headerLength bytes of the plaintext, which gives back the input of
        // encryptWithRandomPad only while headerLength equals payloadOffset and the payload ends
        // the buffer; for example, a 12-byte plaintext with header length h yields 12 - h bytes.
        return Arrays.copyOfRange(decrypted, headerLength, decrypted.length);
    }

    public static byte[] rawCipher(byte[] bytes, Key key) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new Cipher is created on every call, so no cipher state is shared between calls or
        // threads. The transform index is ANDed with encryptTransformIndexMask, and
        // encryptTransformKey is passed without an XOR mask, unlike the other lookups.
        Cipher cipher = Cipher.getInstance(cipherTransform(encryptTransformIndex & encryptTransformIndexMask, encryptTransformKey));
        // encryptMode is set in the static block and passed straight to Cipher.init.
        cipher.init(encryptMode, key);
        return cipher.doFinal(bytes);
    }

    public static byte[] decryptRaw(byte[] bytes, Key key) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Decryption uses its own string table entry for the transformation and its own mode
        // field; both must agree with rawCipher for a round trip to work.
        Cipher cipher = Cipher.getInstance(decryptTransform(decryptTransformIndex, decryptTransformKey ^ decryptTransformMask));
        cipher.init(decryptMode, key);
        // doFinal processes the whole array in one call; a wrong key, padding or length surfaces
        // as BadPaddingException or IllegalBlockSizeException.
        return cipher.doFinal(bytes);
    }

    // Decrypts and caches a string table entry; the bootstrap links to this method by its name.
    private static String a(int index, long mask) throws
            InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is XORed with two fixed constants to give the 64-bit seed from which
        // this entry's key is built.
        long seed = mask ^ 0x3bL ^ 0xf533e010c6e5bacL;

        // Each entry is decrypted once; later calls return the cached string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance((new String(new byte[]{}, StandardCharsets.UTF_8)));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to create the cipher or key factory is replaced by a
                // RuntimeException with a helper-built message, and the original exception is not
                // attached.
                throw new RuntimeException(ModeStrings.cipherSetupError("", (byte) 76, 68));
            }

            // The eight key bytes are the seed in big-endian order: byte i is the seed shifted
            // left 8*i bits and then right 56, so a seed of 0x0102030405060708 gives key bytes 01
            // through 08.
            byte[] key = new byte[8];
            key[0] = (byte) (int) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (int) (seed << i * 8 >>> 56);
            }
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(key));
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));

            // The table entry is Base64-decoded, decrypted and read as UTF-8; if any step throws,
            // the cache slot stays null and the next call tries again.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    static {
        // Each index field picks one string table slot and is paired with key and mask fields that
        // are XORed when the lookup is made; the values are written with bit rotations and
        // Integer.reverse.
        loadErrorIndex = 33554432 >>> 185 | 33554432 << ~185 + 1;
        loadErrorKey = Long.reverse(8450961725502884873L);
        loadErrorMask = Long.reverse(-2594073385365405696L);
        publicKeyAlgIndex = 4096 >>> 139 | 4096 << ~139 + 1;
        publicKeyAlgKey = Long.reverse(8450961725502884873L);
        publicKeyAlgMask = Long.reverse(-2594073385365405696L);
        privateKeyAlgIndex = (6144 >>> 11 | 6144 << ~11 + 1) & ~0;
        privateKeyAlgKey = Long.reverse(8450961725502884873L);
        privateKeyAlgMask = Long.reverse(-2594073385365405696L);
        encryptErrorIndex = Integer.reverse(536870912);
        encryptErrorKey = Long.reverse(8450961725502884873L);
        encryptErrorMask = Long.reverse(-2594073385365405696L);
        // These padding, random-length and offset fields shape the buffer built by
        // encryptWithRandomPad and must satisfy its bounds.
        paddingLength = Integer.reverse(536870912);
        randomLength = Integer.reverse(536870912);
        randomSourceOffset = (0 >>> 53 | 0 << -53) & ~0;
        randomDestOffset = (0 >>> 95 | 0 << -95) & ~0;
        payloadSourceOffset = Integer.reverse(0);
        payloadOffset = Integer.reverse(536870912);
        encryptTransformIndex = Integer.reverse(-1610612736);
        encryptTransformIndexMask = Integer.reverse(-1);
        encryptTransformKey = Long.reverse(-6248787458234414071L);
        encryptMode = 524288 >>> 147 | 524288 << ~147 + 1;
        decryptErrorIndex = (-2147483647 >>> 254 | -2147483647 << ~254 + 1) & ~0;
        decryptErrorKey = Long.reverse(8450961725502884873L);
        decryptErrorMask = Long.reverse(-2594073385365405696L);
        // headerLength must equal the offset at which encryptWithRandomPad places the payload for
        // decryption to return the original bytes.
        headerLength = Integer.reverse(536870912);
        decryptTransformIndex = Integer.reverse(-536870912);
        decryptTransformKey = Long.reverse(8450961725502884873L);
        decryptTransformMask = Long.reverse(-2594073385365405696L);
        decryptMode = (64 >>> 5 | 64 << -5) & ~0;
        stringCacheSize = (65536 >>> 141 | 65536 << -141) & ~0;
        stringTableSize = Integer.reverse(268435456);
        // Both string arrays must exist before initStrings writes into them; a failure in
        // initStrings escapes the static block, and a non-Error one surfaces as
        // ExceptionInInitializerError, leaving the class unusable.
        decryptedStrings = new String[stringCacheSize];
        encodedStrings = new String[stringTableSize];
        initStrings();
        // random is final, so the static block must assign it exactly once.
        random = new SecureRandom();
    }

    private static void initStrings() {
        try {
            stringSeed = -8056481441714019666L;
            // The key is derived from stringSeed in the same big-endian way that a derives its key
            // from the caller's long.
            long k = stringSeed ^ 0xf533e010c6e5bacL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte) (int) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (int) (k << i * 8 >>> 56);
            }
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(key));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Each slot receives whatever encoded string its helper returns; a later
                        // call to a with the same index decodes that slot, so the index fields set
                        // in the static block must match these positions.
                        encodedStrings[0] = ResourcePathStrings.encodedResourcePath("",
                                (byte) 119, 68);
                        encodedStrings[1] = LoadErrorStrings.encodedLoadError("",
                                (byte) 119, 69);
                        encodedStrings[2] = PublicKeyStrings.encodedPublicKeyAlgorithm("",
                                (byte) 119, 70);
                        encodedStrings[3] = PrivateKeyStrings.encodedPrivateKeyAlgorithm("",
                                (byte) 119, 67);
                        encodedStrings[4] = EncryptErrorStrings.encodedEncryptError("",
                                (byte) 119, 66);
                        encodedStrings[5] = TransformStrings.encodedEncryptTransform("",
                                (byte) 119, 69);
                        encodedStrings[6] = DecryptErrorStrings.encodedDecryptError("",
                                (byte) 119, 67);
                        encodedStrings[7] = TransformStrings.encodedDecryptTransform("",
                                (byte) 119, 67);
                        break;
                    case 1:
                        encodedStrings[0] = FallbackPathStrings.encodedResourcePath("",
                                (byte) 119, 69);
                        encodedStrings[1] = FallbackStrings.encodedLoadError("",
                                (byte) 119, 68);
                        encodedStrings[2] = FallbackStrings.encodedPublicKeyAlgorithm("",
                                (byte) 119, 70);
                        encodedStrings[3] = DescriptorStrings.encodedPrivateKeyAlgorithm("",
                                (byte) 119, 65);
                        encodedStrings[4] = FallbackErrorStrings.encodedEncryptError("",
                                (byte) 119, 65);
                        encodedStrings[5] = FallbackTransformStrings.encodedEncryptTransform("",
                                (byte) 119, 70);
                        encodedStrings[6] = FallbackDecryptStrings.encodedDecryptError("",
                                (byte) 119, 69);
                        encodedStrings[7] = ModeStrings.encodedDecryptTransform("",
                                (byte) 119, 69);
                        break;
                    case 2:
                        encodedStrings[0] = DescriptorStrings.encodedResourcePath("",
                                (byte) 119, 66);
                        break;
                    case 4:
                        encodedStrings[0] = LegacyPathStrings.encodedResourcePath("",
                                (byte) 119, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // rethrow lets any Throwable, checked or not, escape without wrapping.
            throw rethrow(e);
        }
    }

    // Call-site bootstrap that links each string site to a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up this class's static string decoder by name and descriptor, adapts it with
            // asType to the type requested for the site, and wraps it in a MutableCallSite; a
            // failed lookup becomes a RuntimeException whose message includes the site name and
            // type.
            return new MutableCallSite(lookup.findStatic(KeyCipher.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.bootstrapDescriptor("",
                            (byte) 101, 68), KeyCipher.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorStrings.linkErrorPrefix("",
                    (byte) 101, 70) + name + LoadErrorStrings.linkErrorSeparator("", (byte) 101, 66)
                    + type.toString(), e);
        }
    }

    private static String resourcePath(int index, long mask) {
        // Cell 0 holds this accessor's linked site; cell 1 belongs to bootstrapHandle and cells 2
        // to 8 to the other accessors, so each accessor links at most one site in the shared
        // nine-cell array.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking calls the bootstrap with this class's lookup, a name and the (int, long)
                // String type; keep stores the result only if the cell is still empty, so
                // concurrent callers all use whichever entry was stored first.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored too, so every later call rethrows the same error
                // instead of linking again.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call to match (int, long) returning String exactly, which
            // the cast and the primitive arguments provide; any exception from the decoder,
            // checked ones included, is rethrown unchanged by pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String loadError(int index, long mask) {
        // Same linking pattern as resourcePath, using cell 2.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptError(int index, long mask) {
        // Same linking pattern as resourcePath, using cell 3.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String keyAlgorithm(int index, long mask) {
        // Same linking pattern as resourcePath, using cell 4.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String encryptError(int index, long mask) {
        // Same linking pattern as resourcePath, using cell 5.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String cipherTransform(int index, long mask) {
        // Same linking pattern as resourcePath, using cell 6.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptTransform(int index, long mask) {
        // Same linking pattern as resourcePath, using cell 7.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String privateKeyAlgorithm(int index, long mask) {
        // Same linking pattern as resourcePath, using cell 8.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is erased, so the throwable is thrown as it is and the compiler asks no
        // throws clause for checked exceptions; the RuntimeException return type only lets callers
        // write throw rethrow(e), since the method never returns.
        throw (T) throwable;
    }

    private static MethodType bootstrapType() {
        // Matches the bootstrap signature: Lookup, name and MethodType in, Object out.
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodHandle bootstrapHandle() {
        // Caches the bootstrap method handle in cell 1; a reflective failure is turned by failure
        // into the matching LinkageError and stored, so each later call rethrows it from get.
        CallSiteLinkage cachedBootstrap = CallSiteLinkage.cells.get(1);
        if (cachedBootstrap == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(KeyCipher.class, "", bootstrapType());
                cachedBootstrap = CallSiteLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException e) {
                cachedBootstrap = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError error) {
                cachedBootstrap = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cachedBootstrap.get();
    }

    private static MethodType stringSiteType() {
        // Every accessor links its site with this type, and site checks the bootstrap's result
        // against it.
        return MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
    }

    private static final class CallSiteLinkage {
        /**
         * One slot per linked value; a slot stays null until keep stores a value or an error, and
         * is never cleared afterwards.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet succeeds only on a null slot, so the first stored entry wins and a
            // losing caller gets that entry back instead of its own.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is rethrown on every call, so a failed link never yields a null
            // value.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object... arguments) {
            try {
                // Runs the bootstrap with the given arguments, where arguments[2] is the requested
                // MethodType.
                Object target = methodHandle.invokeWithArguments(arguments);
                // The result must be a CallSite whose target has exactly the requested type;
                // otherwise ClassCastException or WrongMethodTypeException is raised and then
                // wrapped below.
                if (!(target instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (((CallSite) target).getTarget().type().equals(arguments[2])) {
                    return target;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                // Errors pass through unchanged, and any other throwable is wrapped in
                // BootstrapMethodError, itself a LinkageError, so callers need only catch
                // LinkageError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle methodHandle, Object... arguments) {
            try {
                // Accepts only a bootstrap with at least two parameters whose first is a Lookup;
                // anything else is a BootstrapMethodError.
                if (methodHandle.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                } else if (methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // The bootstrap's result passes through an identity handle for the class in
                    // arguments[2], which casts it to that type and fails if it does not fit.
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned as it is; otherwise the reflective exception maps
            // to IllegalAccessError, NoSuchMethodError or NoSuchFieldError by its type, defaulting
            // to IncompatibleClassChangeError.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original exception's cause when there is one, else the
            // exception itself.
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same erased-cast rethrow as the outer rethrow, used by the accessors so the
            // decoder's checked exceptions reach the caller unwrapped.
            throw (T) thrown;
        }
    }
}
