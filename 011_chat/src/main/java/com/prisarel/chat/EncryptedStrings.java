/*
 * Exposes seven public constant strings whose text is held only as Base64 cipher texts and
 * recovered when the class loads. The static initializer sizes two arrays, fills the cipher texts,
 * and then, for each constant, works out an index and a key and calls a linkString method. That
 * method builds a MutableCallSite once per cell, with the static decrypting method a as its
 * target, and invokes it. Method a derives an eight-byte DES key from the long, decrypts the text
 * at that index and caches the plain text there. CallSiteCache keeps each link outcome in an
 * atomic array, and the arrays must be filled before any linkString call.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedStrings {
    /**
     * Each constant's key is its key field XORed with its mask field, except D and E, whose keys
     * are used unmasked; E instead ANDs its index with stringEIndexMask.
     */
    private static long stringCKey;
    private static long stringBKey;
    private static int cipherTextCount;
    private static int stringEIndexMask;
    private static long stringAKey;
    private static int stringEIndex;
    private static long stringDKey;
    private static long stringAKeyMask;
    public static final String stringB;
    private static int stringAIndex;
    public static final String stringG;
    private static long stringGKeyMask;
    private static long stringFKeyMask;
    private static int stringDIndex;
    private static long stringGKey;
    private static long stringCKeyMask;
    private static int stringBIndex;
    public static final String stringD;
    private static long stringEKey;
    public static final String stringC;
    /**
     * Decrypted strings by slot; a null entry means the slot has not been decrypted yet, so a does
     * the work only on the first successful call for that slot.
     */
    private static String[] plainTexts;
    /**
     * Length of plainTexts; any index passed to a must be below both this and cipherTextCount,
     * since a reads both arrays at the same index.
     */
    private static int cacheSize = (234881024 >>> 57 | 234881024 << -57) & ~0;
    private static int stringGIndex;
    public static final String stringA;
    /**
     * Stored by initCipherTexts; its key derivation differs from a's, which XORs in an extra 0x5E.
     */
    private static long keySeed;
    /**
     * Base64 cipher texts filled by initCipherTexts; a decodes the entry whose index matches the
     * plainTexts slot it fills.
     */
    private static String[] cipherTexts;
    private static int stringCIndex;
    public static final String stringF;
    private static long stringFKey;
    public static final String stringE;
    private static long stringBKeyMask;
    private static int stringFIndex;

    static {
        // Sizes, indexes and keys come from bit reversals and rotations of literals, so each index
        // must still land inside both arrays after the transform.
        cipherTextCount = Integer.reverse(-536870912);
        stringAIndex = Integer.reverse(0);
        stringAKey = Long.reverse(6615856863806663988L);
        stringAKeyMask = Long.reverse(8791026472627208192L);
        // x >>> n | x << -n rotates right by n, and int shifts use only the low five bits, so 217
        // rotates by 25; & ~0 keeps every bit and changes nothing.
        stringBIndex = (33554432 >>> 217 | 33554432 << -217) & ~0;
        stringBKey = Long.reverse(6615856863806663988L);
        stringBKeyMask = Long.reverse(8791026472627208192L);
        stringCIndex = Integer.reverse(1073741824);
        stringCKey = Long.reverse(6615856863806663988L);
        stringCKeyMask = Long.reverse(8791026472627208192L);
        stringDIndex = Integer.reverse(-1073741824);
        stringDKey = Long.reverse(2436516409606843700L);
        stringEIndex = (128 >>> 37 | 128 << -37) & ~0;
        // ~24 + 1 equals -24, so this is the same right rotation written another way.
        stringEIndexMask = (-1 >>> 24 | -1 << ~24 + 1) & ~0;
        stringEKey = Long.reverse(2436516409606843700L);
        stringFIndex = 20 >>> 194 | 20 << ~194 + 1;
        stringFKey = Long.reverse(6615856863806663988L);
        stringFKeyMask = Long.reverse(8791026472627208192L);
        stringGIndex = (25165824 >>> 86 | 25165824 << -86) & ~0;
        stringGKey = Long.reverse(6615856863806663988L);
        stringGKeyMask = Long.reverse(8791026472627208192L);
        // Both arrays must exist before initCipherTexts writes one of them and the linkString
        // calls below read them.
        plainTexts = new String[cacheSize];
        cipherTexts = new String[cipherTextCount];
        initCipherTexts();
        // Each constant goes through its own call-site cell, and the long passed is the value that
        // a turns into the DES key.
        stringA = linkStringA(stringAIndex, stringAKey ^ stringAKeyMask);
        stringB = linkStringB(stringBIndex, stringBKey ^ stringBKeyMask);
        stringC = linkStringC(stringCIndex, stringCKey ^ stringCKeyMask);
        stringD = linkStringD(stringDIndex, stringDKey);
        stringE = linkStringE(stringEIndex & stringEIndexMask, stringEKey);
        stringF = linkStringF(stringFIndex, stringFKey ^ stringFKeyMask);
        stringG = linkStringG(stringGIndex, stringGKey ^ stringGKeyMask);
    }

    // Decrypts the cipher text in the given slot once and caches the result; found by name from bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long, XORed again with two fixed constants, supplies all 64 bits of the DES
        // key.
        long desKey = key ^ 0x5EL ^ 0x3ABB4165DBA78747L;
        // Only the first call for a slot decrypts; later calls return the cached text whatever key
        // they pass.
        if (plainTexts[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;

            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failure to obtain the cipher or the key factory leaves a as an unchecked
                // exception.
                throw new RuntimeException(StringDecoderE.decode("", (byte)0x5A, 69));
            }

            // Splits the long big-endian: byte 0 holds bits 63 to 56 and byte i the ith byte below
            // them, so 0x0102030405060708 gives the bytes 1 through 8.
            byte[] bytes = new byte[8];
            bytes[0] = (byte)(desKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                bytes[i] = (byte)(desKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec reads the first eight bytes of the
            // array as the key.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // Base64 decoding comes before decryption and the output is read as UTF-8; a wrong key
            // or damaged text throws BadPaddingException or IllegalBlockSizeException, leaving the
            // slot null.
            plainTexts[index] = new String(cipher.doFinal(Base64.getDecoder().decode(cipherTexts[index])), StandardCharsets.UTF_8);
        }

        return plainTexts[index];
    }

    /**
     * Bootstrap with the invokedynamic signature: looks up a static method by a name built from a
     * one-byte array and a decoded descriptor, adapts it to the requested type with asType, and
     * wraps it in a MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(EncryptedStrings.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderM.unmask("", (byte)113, 65), EncryptedStrings.class.getClassLoader())).asType(methodType));
        } catch (Exception exception) {
            // A lookup or adaptation failure is rethrown unchecked, with the requested name and
            // type in the message and the original exception as cause.
            throw new RuntimeException(MessageStrings.decode("", (byte)113, 69) + name + DescriptorDecoder.decode("", (byte)113, 69) + methodType.toString(), exception);
        }
    }

    /**
     * Runs inside the static initializer, so it must finish before any constant is linked, because
     * every linkString call ends in a reading cipherTexts.
     */
    private static void initCipherTexts() {
        try {
            keySeed = 3221586901072612314L;
            long desKey = keySeed ^ 0x3ABB4165DBA78747L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            bytes[0] = (byte)(desKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                bytes[i] = (byte)(desKey << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            int blockCount = 1;
            // The switch selects which group of slots a pass assigns; a later assignment to the
            // same slot replaces an earlier one.
            for (int block = 0; block < blockCount; block++) {
                switch (block) {
                    case 0:
                        cipherTexts[0] = CipherTextSource.unshift("", (byte)21, 67);
                        cipherTexts[1] = CipherTextStore.unwrap("", (byte)21, 68);
                        cipherTexts[2] = CipherTextTable.unwrap("", (byte)21, 68);
                        cipherTexts[3] = CipherTextBank.unscramble("", (byte)21, 66);
                        cipherTexts[4] = CipherTextVault.decode("", (byte)21, 69);
                        cipherTexts[5] = CipherTextPool.decode("", (byte)21, 69);
                        cipherTexts[6] = CipherTextRepository.unwrap("", (byte)21, 68);
                        break;
                    case 1:
                        cipherTexts[0] = CipherTextArchive.unwrap("", (byte)21, 68);
                        cipherTexts[1] = StringDecoderE.decode("", (byte)21, 69);
                        cipherTexts[2] = DescriptorDecoder.unshift("", (byte)21, 67);
                        cipherTexts[3] = CipherTextLedger.restore("", (byte)21, 70);
                        cipherTexts[4] = CipherTextArchive.unmask("", (byte)21, 65);
                        cipherTexts[5] = CipherTextRegistry.unscramble("", (byte)21, 66);
                        cipherTexts[6] = CipherTextSource.decode("", (byte)21, 69);
                        break;
                    case 2:
                        cipherTexts[0] = CipherTextCatalog.restore("", (byte)21, 70);
                        break;
                    case 4:
                        cipherTexts[0] = CipherTextDirectory.unshift("", (byte)21, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, checked or not, escapes the static initializer through rethrow, so
            // loading the class fails.
            throw rethrow(throwable);
        }
    }

    /**
     * The generic cast lets a checked Throwable be thrown without a throws clause; the
     * RuntimeException return type exists only so callers can write throw rethrow(t), and the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * On first use it calls the bootstrap with a fresh lookup, an empty name and the (int,
     * long)String type, then stores either the site or the LinkageError in cell 0; every later
     * call reuses that outcome, rethrowing a stored error each time.
     */
    private static String linkStringA(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly the (int, long)String type, which site has already checked
            // against the target.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    // Handle to the bootstrap method, resolved once and cached in slot 1
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                // A failed reflective lookup is turned into a LinkageError so it can be cached and
                // rethrown like any other link failure.
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Signature the bootstrap method must have: Lookup, String and MethodType in, Object out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType stringCallType() {
        Class<?>[] args = {int.class, long.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Same pattern as linkStringA but in cell 2; cell 1 holds the bootstrap handle, so the seven
     * constants use cells 0 and 2 to 7, one each.
     */
    private static String linkStringB(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern on cell 3.
     */
    private static String linkStringC(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern on cell 4.
     */
    private static String linkStringD(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern on cell 5.
     */
    private static String linkStringE(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern on cell 6.
     */
    private static String linkStringF(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking pattern on cell 7, the last of the eight cells.
     */
    private static String linkStringG(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Immutable record of one link attempt, holding either the linked value or the LinkageError
     * the attempt raised.
     */
    private static final class CallSiteCache {
        /**
         * Eight cells, indexes 0 to 7; a null cell means no link attempt has been stored there
         * yet.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(8);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first stored outcome, and a thread that loses the race drops
            // its own and returns the winner's, so every caller sees one result per cell.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A cached failure is thrown again on every access rather than retrying the link.
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, and accepts only a CallSite whose
         * target type equals args[2], the requested type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);

                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with Lookup first, then passes
         * its result through an identity handle for the class in args[2], which casts or unboxes
         * it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype, defaulting to
         * IncompatibleClassChangeError; a cause that is already a LinkageError is returned
         * unchanged.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError)roe.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) {
                error = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(roe.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(roe.getCause() == null ? roe : roe.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as rethrow, for use inside the nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}
