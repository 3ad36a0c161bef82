/*
 * Encrypts and decrypts byte arrays with a public or private key, adding four random bytes before
 * encryption and removing them after decryption, with Base64 wrappers for text transport.
 * Algorithm names and exception messages are never literals: each comes from a linkStringN helper
 * that lazily builds a call site through bootstrap, whose target is a(), which decrypts one entry
 * of encodedStrings and caches it in decodedStrings. The static initializer must finish first,
 * because it sets the index and key fields these helpers receive and fills encodedStrings. Linkage
 * memoizes each call site, or its linkage failure, in a shared seven-slot atomic array.
 */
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RsaCipherUtil {

    /**
     * Single generator shared by every encryptPadded call for the random prefix; it is created
     * only after initEncodedStrings succeeds.
     */
    private static final SecureRandom random;
    /**
     * Base64 ciphertexts that a() decodes, one per index 0 to 5, filled by initEncodedStrings.
     */
    private static String[] encodedStrings;
    /**
     * Per-index cache for a(); a slot stays null until that index is first decoded.
     */
    private static String[] decodedStrings;
    private static int paddedExtraLength;
    private static int paddingLength;
    private static int paddingSourceOffset;
    private static int paddingTargetOffset;
    private static int dataSourceOffset;
    private static int dataTargetOffset;
    private static int lookupIndexP;
    private static int encryptMode;
    private static int decryptErrorIndex;
    private static int unpadOffset;
    private static int decryptAlgorithmIndex;
    private static int decryptMode;
    private static int decodedStringCount;
    private static int encodedStringCount;

    // Constants are stored in scrambled form and unpacked when the class loads.
    static {
        lookupKeyA = Long.reverse(-979820826559732952L);
        lookupKeyB = Long.reverse(-8502796096475496448L);
        // Each (x >>> k | x << -k) form is Integer.rotateRight(x, k) because shift distances are
        // taken mod 32; here 16384 is 2^14 and 206 mod 32 is 14, giving 1, the slot for the
        // private-key algorithm.
        lookupIndexE = (16384 >>> 206 | 16384 << -206) & ~0;
        lookupKeyF = Long.reverse(8675896774522610472L);
        lookupMaskG = Integer.reverse(1073741824);
        lookupMaskH = Integer.reverse(-1);
        lookupKeyI = Long.reverse(8675896774522610472L);
        // Integer.reverse moves bit 29 to bit 2, so 2^29 becomes 4: the output buffer is four
        // bytes longer than the input.
        paddedExtraLength = Integer.reverse(536870912);
        // 8192 is 2^13 and 203 mod 32 is 11, so the random prefix is 4 bytes, matching the extra
        // length above.
        paddingLength = (8192 >>> 203 | 8192 << -203) & ~0;
        paddingSourceOffset = Integer.reverse(0);
        paddingTargetOffset = Integer.reverse(0);
        dataSourceOffset = (0 >>> 1 | 0 << ~1 + 1) & ~0;
        // 1024 rotated right by 72 mod 32 = 8 gives 4, so the payload starts right after the
        // prefix, which begins at offset 0.
        dataTargetOffset = (1024 >>> 72 | 1024 << -72) & ~0;
        // Reversing bits 30 and 31 gives bits 1 and 0, so encryptRaw reads slot 3.
        lookupIndexP = Integer.reverse(-1073741824);
        lookupKeyQ = Long.reverse(-979820826559732952L);
        lookupKeyR = Long.reverse(-8502796096475496448L);
        // 2 << -1 shifts by 31 and drops the only set bit, leaving 2 >>> 1 = 1, the value of
        // Cipher.ENCRYPT_MODE.
        encryptMode = 2 >>> 1 | 2 << -1;
        decryptErrorIndex = Integer.reverse(536870912);
        lookupKeyU = Long.reverse(-979820826559732952L);
        lookupKeyV = Long.reverse(-8502796096475496448L);
        // 8 rotated right by 129 mod 32 = 1 gives 4, so decryption drops exactly the prefix that
        // encryption added.
        unpadOffset = (8 >>> 129 | 8 << ~129 + 1) & ~0;
        // 163840 is 5 * 2^15 and 239 mod 32 is 15, so decryptRaw reads slot 5.
        decryptAlgorithmIndex = (163840 >>> 239 | 163840 << -239) & ~0;
        lookupKeyY = Long.reverse(-979820826559732952L);
        lookupKeyZ = Long.reverse(-8502796096475496448L);
        // 2^18 rotated right by 81 mod 32 = 17 gives 2, the value of Cipher.DECRYPT_MODE.
        decryptMode = 262144 >>> 81 | 262144 << -81;
        // Both counts come out as 6 (0x60000000 rotated right by 28, or bit-reversed), covering
        // indices 0 to 5.
        decodedStringCount = 1610612736 >>> 92 | 1610612736 << -92;
        encodedStringCount = Integer.reverse(1610612736);
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        // Must come after the arrays are allocated, since it writes into encodedStrings.
        initEncodedStrings();
        random = new SecureRandom();
    }

    /**
     * Expects X.509 SubjectPublicKeyInfo bytes; the algorithm name is decoded slot 0, because
     * zeroOffset is 0.
     */
    public static PublicKey parsePublicKey(byte[] publicKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(linkString0(zeroOffset, lookupKeyA ^ lookupKeyB));
        return keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
    }

    /**
     * Expects PKCS#8 bytes; the algorithm name is decoded slot 1.
     */
    public static PrivateKey parsePrivateKey(byte[] privateKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(linkString4(lookupIndexE, lookupKeyF));
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
    }

    /**
     * Turns any checked GeneralSecurityException into an unchecked one; lookupMaskG & lookupMaskH
     * is 2 & -1 = 2, so the message is decoded slot 2.
     */
    public static byte[] encryptSafe(byte[] raw, Key key) {
        try {
            return encryptPadded(raw, key);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(linkString2(lookupMaskG & lookupMaskH, lookupKeyI), e);
        }
    }

    /**
     * Same wrapping as encryptSafe, with the message from slot 4.
     */
    public static byte[] decryptSafe(byte[] raw, Key key) {
        try {
            return decryptUnpadded(raw, key);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(linkString1(decryptErrorIndex, lookupKeyU ^ lookupKeyV), e);
        }
    }

    /**
     * Example: a 10-byte input gives a 14-byte buffer, with bytes 0 to 3 random and bytes 4 to 13
     * the input, so equal plaintexts encrypt differently on each call.
     */
    public static byte[] encryptPadded(byte[] raw, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result = new byte[raw.length + paddedExtraLength];
        byte[] padding = new byte[paddingLength];
        SecureRandom random = RsaCipherUtil.random;
        random.nextBytes(padding);
        System.arraycopy(padding, paddingSourceOffset, result, paddingTargetOffset, padding.length);
        System.arraycopy(raw, dataSourceOffset, result, dataTargetOffset, raw.length);
        return encryptRaw(result, key);
    }

    /**
     * Strips the four-byte prefix. If the decrypted block is shorter than 4 bytes, copyOfRange
     * throws IllegalArgumentException because from exceeds to.
     */
    public static byte[] decryptUnpadded(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw = decryptRaw(data, key);
        return Arrays.copyOfRange(raw, unpadOffset, raw.length);
    }

    /**
     * Uses the basic Base64 alphabet without line breaks; failures surface unchecked from
     * encryptSafe.
     */
    public static String encryptToBase64(byte[] bytes, Key key) {
        return Base64.getEncoder().encodeToString(encryptSafe(bytes, key));
    }

    /**
     * Base64.getDecoder throws IllegalArgumentException on malformed input before any decryption
     * runs.
     */
    public static byte[] decryptBase64(String str, Key key) {
        return decryptSafe(Base64.getDecoder().decode(str), key);
    }

    /**
     * Runs once from the static initializer. The loop bound n is 1, so only case 0 executes and
     * fills slots 0 to 5. Any throwable is rethrown unchecked, so a failure here aborts class
     * initialization.
     */
    private static void initEncodedStrings() {
        try {
            keySeed = 1496609676989523535L;
            long key = keySeed ^ 0xe15f9a521dce1c89L;
            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the long into eight big-endian bytes: byte i is (key << 8*i) >>> 56, for
            // example i = 1 shifts the second-highest byte to the top and keeps it.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyBytes.length; ++i)
                keyBytes[i] = (byte) (key << i * 8 >>> 56);

            des.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int i = 0, n = 1; i < n; ++i) {
                switch (i) {
                    case 0: {
                        encodedStrings[0] = ExceptionMessages.decrypt("", (byte) 14, 68);
                        encodedStrings[1] = StringDecoderC.decipher("", (byte) 14, 69);
                        encodedStrings[2] = StringDecoder3Helper.decode("", (byte) 14, 67);
                        encodedStrings[3] = MessageStrings.decode("", (byte) 14, 67);
                        encodedStrings[4] = SoundStrings.decode("", (byte) 14, 67);
                        encodedStrings[5] = HelpStrings.unscramble("", (byte) 14, 70);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoderEHelper.decode("", (byte) 14, 67);
                        encodedStrings[1] = StringDecoderHelper.decode("", (byte) 14, 67);
                        encodedStrings[2] = ErrorMessageDecoder.decode("", (byte) 14, 67);
                        encodedStrings[3] = DescriptorDecoder.unscramble("", (byte) 14, 70);
                        encodedStrings[4] = FriendStrings.decrypt("", (byte) 14, 68);
                        encodedStrings[5] = FriendStrings.decrypt("", (byte) 14, 68);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = CommandStrings.unscramble("", (byte) 14, 70);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringDecoderHelper.unscramble("", (byte) 14, 70);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            // rethrow lets a checked throwable leave this method without declaring it.
            throw rethrow(t);
        }
    }

    // Looked up by the name "a" from the bootstrap method.
    private static String a(int index, long keySeed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key comes from the caller's keySeed argument XOR two fixed constants; the
        // linkStringN callers supply that argument from the lookupKey fields.
        long key = keySeed ^ 0x51L ^ 0xe15f9a521dce1c89L;
        // Decoding is done at most once per index in a single thread; later calls return the
        // cached string without touching a cipher.
        if (decodedStrings[index] == null) {
            Cipher des;
            SecretKeyFactory factory;
            try {
                des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderM.decipher("", (byte) 34, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyBytes.length; ++i)
                keyBytes[i] = (byte) (key << i * 8 >>> 56);

            des.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it in CBC form with an all-zero IV, and
            // reads the plaintext as UTF-8.
            decodedStrings[index] = new String(des.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Algorithm from slot 5 and mode 2, Cipher.DECRYPT_MODE; a fresh Cipher is built on every
     * call, so no cipher state is shared between threads.
     */
    public static byte[] decryptRaw(byte[] data, Key privateKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher rsa = Cipher.getInstance(linkString3(decryptAlgorithmIndex, lookupKeyY ^ lookupKeyZ));
        rsa.init(decryptMode, privateKey);
        return rsa.doFinal(data);
    }

    /**
     * Algorithm from slot 3 and mode 1, Cipher.ENCRYPT_MODE, again with a new Cipher per call.
     */
    public static byte[] encryptRaw(byte[] data, Key publicKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher rsa = Cipher.getInstance(linkString5(lookupIndexP, lookupKeyQ ^ lookupKeyR));
        rsa.init(encryptMode, publicKey);
        return rsa.doFinal(data);
    }

    /**
     * The cast to T is erased at runtime, so t is thrown unchanged; the RuntimeException return
     * type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Every term ANDs with or shifts 0, so this is 0.
     */
    private static int zeroOffset = 0x0 >>> 0x25 | 0x0 << 0xffffffdb & 0x0;
    private static long lookupKeyA;
    private static long lookupKeyB;

    /**
     * Uses Linkage slot 0. The first call builds the call site; later calls reuse it. A
     * LinkageError is stored too, so every later call rethrows the same error. invokeExact needs
     * the exact (int, long) to String type, which siteType provides.
     */
    private static String linkString0(final int n, final long n2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(0)) == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    /**
     * Caches the bootstrap handle in slot 1. Reflective failures are converted by Linkage.failure
     * into the matching LinkageError, so callers see only Errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(1)) == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(RsaCipherUtil.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveError) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveError));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static int lookupIndexE;

    private static long lookupKeyF;

    private static int lookupMaskG;

    private static int lookupMaskH;

    private static long lookupKeyI;

    /**
     * Same pattern as linkString0, using slot 2.
     */
    private static String linkString1(final int n, final long n2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(2)) == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    /**
     * Same pattern, using slot 3.
     */
    private static String linkString2(final int n, final long n2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(3)) == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static long lookupKeyQ;

    private static long lookupKeyR;

    /**
     * Same pattern, using slot 6.
     */
    private static String linkString5(final int n, final long n2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(6)) == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    /**
     * Finds the static method a, adapts it with asType to the requested call-site type, and wraps
     * it in a MutableCallSite. Any failure becomes a RuntimeException whose message includes the
     * requested name and type.
     */
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(RsaCipherUtil.class, new String(new byte[]{'a'}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(PlayerStrings.unscramble("", (byte) 46, 70), RsaCipherUtil.class.getClassLoader())).asType(methodType));
        } catch (Exception ex) {
            throw new RuntimeException(SoundStrings.decipher("", (byte) 46, 69) + s + ActionStrings.decipher("", (byte) 46, 69) + methodType.toString(), ex);
        }
    }

    private static long keySeed;

    private static long lookupKeyU;

    private static long lookupKeyV;

    private static long lookupKeyY;

    private static long lookupKeyZ;

    /**
     * Same pattern, using slot 4.
     */
    private static String linkString3(final int n, final long n2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(4)) == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    /**
     * Same pattern, using slot 5.
     */
    private static String linkString4(final int n, final long n2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(5)) == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    /**
     * Standard bootstrap shape: Lookup, name and MethodType in, Object out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * The (int, long) to String type shared by every string call site and checked by Linkage.site.
     */
    private static MethodType siteType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    /**
     * One immutable record per slot, holding either a linked value or the LinkageError hit while
     * linking it.
     */
    private static final class Linkage
    {
        private static final AtomicReferenceArray<Linkage> cells;
        private final Object value;
        private final LinkageError error;
        
        Linkage(final Object o, final LinkageError error) {
            super();
            this.value = o;
            this.error = error;
        }
        
        /**
         * compareAndSet only installs when the slot is still null, so when threads race the first
         * record wins and every caller gets that record back.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return (Linkage)Linkage.cells.get(n);
        }
        
        /**
         * Rethrows a stored failure on every access instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals array[2]. Errors pass through unchanged; other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a target taking at least two parameters with a Lookup first, calls it with the
         * same arguments, and passes the result through an identity handle for the class in
         * array[2], which checks the result against that class.
         */
        static Object constant(final MethodHandle target, final Object... array) {
            try {
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(target.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Reuses a LinkageError cause when one exists; otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, defaulting
         * to IncompatibleClassChangeError, and keeps the underlying cause.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = (LinkageError)new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = (LinkageError)new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = (LinkageError)new NoSuchFieldError(ex.getMessage());
            }
            initCause.initCause((Throwable)((ex.getCause() == null) ? ex : ex.getCause()));
            return initCause;
        }
        
        /**
         * Same unchecked rethrow as the outer rethrow, used after invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        static {
            // Seven slots: 0 and 2 to 6 for the string call sites and 1 for the bootstrap handle.
            cells = new AtomicReferenceArray(7);
        }
    }
}
