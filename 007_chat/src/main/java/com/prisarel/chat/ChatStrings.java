/*
 * Decrypts two strings while the class loads and publishes them as the constant clickPrefix and a
 * compiled Pattern. The static block first fills a two-entry ciphertext table. It then gets each
 * constant through a lazily linked call site: a bootstrap handle is looked up once and invoked to
 * build a MutableCallSite, and the site's target is called with an index and a long seed. Link
 * results, failures included, are cached in a three-slot atomic array, so only the first stored
 * result for a slot is ever used. The remaining public methods return their text argument
 * unchanged.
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
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatStrings {
    /**
     * Integer.reverse mirrors the 32 bits, so bit 30 moves to bit 1 and the value is 2: the
     * ciphertext table holds two entries.
     */
    private static int encryptedCount = Integer.reverse(1073741824);
    /**
     * Both shifts of zero give zero, so prefixIndex is 0.
     */
    private static int prefixIndex = 0 >>> 103 | 0 << -103;
    /**
     * Int shift distances use only the low five bits, so both shifts are by 16; -1 >>> 16 is
     * 0xFFFF and -1 << 16 is 0xFFFF0000, and their OR is a mask of -1 that leaves any index
     * unchanged.
     */
    private static int prefixMask = -1 >>> 240 | -1 << -240;
    private static long prefixKey = Long.reverse(-7317479960918459709L);
    public static final String clickPrefix;

    /**
     * Reversing Integer.MIN_VALUE moves bit 31 to bit 0, giving index 1.
     */
    private static int patternIndex = Integer.reverse(Integer.MIN_VALUE);
    private static long patternKey = Long.reverse(-8470401465525306685L);
    /**
     * Long.reverse moves bit 60 to bit 3, so this mask is 8.
     */
    private static long patternKeyMask = Long.reverse(1152921504606846976L);
    public static final Pattern pattern;

    /**
     * Written only by loadEncrypted, which derives its DES key bytes from it.
     */
    private static long cipherKey;

    /**
     * As with the mask above, the shift distances reduce to 24 and 8; 2^25 >>> 24 is 2, and 2^25
     * << 8 overflows past bit 31 to 0, so the decrypted cache also has two slots.
     */
    private static int cacheSize = (33554432 >>> 248|33554432 << -248) & ~0;

    /**
     * Static initializers run in textual order, so cacheSize and encryptedCount must stay declared
     * above these arrays; moved below, they would still be 0 here and both arrays would be empty.
     */
    private static String[] decrypted = new String[cacheSize];
    private static String[] encrypted = new String[encryptedCount];
    static {
        // The ciphertext table must be filled before either call site runs, since decryption reads
        // encrypted[] by index.
        loadEncrypted();
        // prefixIndex & prefixMask is 0 & -1, so index 0 is passed with prefixKey as its seed.
        clickPrefix = clickPrefixSite(prefixIndex & prefixMask, prefixKey);
        // The index passed is 1; the regex is compiled once here, so a malformed result makes
        // class initialization fail.
        pattern = Pattern.compile(patternSite(patternIndex, patternKey ^ patternKeyMask));
    }

    // Looked up by name from bootstrap
    private static String a(int byteLen, long seed)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // XOR with 8 flips bit 3 of the seed before the fixed constant is applied; the result is
        // the 64-bit DES key material.
        seed ^= 8;
        long cKey = seed ^ 0x5d4c28e67d2e6a79L;
        // Once a slot is filled, later calls return it without decrypting again; byteLen must be 0
        // or 1, the length of both arrays, or an ArrayIndexOutOfBoundsException is thrown.
        if (decrypted[byteLen] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to obtain the cipher or key factory is reported as an unchecked
                // RuntimeException, so callers see no checked exception from this step.
                throw new RuntimeException(StringDecoder07.message("", (byte) 34, 68));
            }
            byte[] cKeyBytes = new byte[8];
            cKeyBytes[0] = (byte) (cKey >>> 56);
            // Bytes are taken most significant first: shifting left by 8*i and then right by 56
            // isolates the i-th byte, so a key of 0x0102030405060708 yields bytes 01, 02, through
            // 08.
            for (int i = 1; i < 8; i++) cKeyBytes[i] = (byte) (cKey << i * 8 >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE, and the eight-byte IV is all zeros.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(cKeyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64, so it is decoded to raw bytes before decryption, and the
            // plaintext bytes are read as UTF-8.
            decrypted[byteLen] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[byteLen])), StandardCharsets.UTF_8);
        }
        return decrypted[byteLen];
    }

    /**
     * Builds the call site: it finds a static method of this class by name and descriptor, adapts
     * its handle to the requested methodType with asType, and wraps it in a MutableCallSite. Any
     * lookup or adaptation failure becomes a RuntimeException whose message includes the requested
     * name and type, with the original as its cause.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String str, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatStrings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ClickStringDecryptor.descriptor("", (byte) 124, 70), ChatStrings.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderG.message("", (byte) 124, 66) + str + StringDecodeException.message("", (byte) 124, 69) + methodType.toString(), e);
        }
    }

    /**
     * Fills the ciphertext table and sets cipherKey, and prepares a DES cipher from cipherKey in
     * the same way a() does. Every Throwable, checked or not, escapes through rethrow, so a
     * failure here aborts class initialization.
     */
    private static void loadEncrypted() {
        try {
            cipherKey = -4368959603197030831L;
            long byteGen = cipherKey ^ 0x5d4c28e67d2e6a79L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] b = new byte[8];
            b[0] = (byte) (byteGen >>> 56);
            for (int i = 1; i < 8; i++) b[i] = (byte) (byteGen << i * 8 >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(b)), new IvParameterSpec(new byte[8]));
            a:
            for (int i = 0, g = 1; i < g; ++i) {
                switch (i) {
                    case 0: {
                        encrypted[0] = BootstrapErrorStrings.ciphertext("", (byte) 102, 67);
                        encrypted[1] = StringDecoder06.ciphertext("", (byte) 102, 65);
                        continue a;
                    }
                    case 1: {
                        encrypted[0] = ClickStringDecryptor.ciphertext("", (byte) 102, 69);
                        encrypted[1] = HoverStringDecryptor.ciphertext("", (byte) 102, 68);
                        continue a;
                    }
                    case 2: {
                        encrypted[0] = StringDecoder14.ciphertext("", (byte) 102, 70);
                        continue a;
                    }
                    case 4: {
                        encrypted[0] = StringDecoder14.alternateCiphertext("", (byte) 102, 66);
                        continue a;
                    }
                    default:
                        continue a;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable is thrown as is;
        // the RuntimeException return type only lets callers write throw rethrow(x).
        throw (T) thrown;
    }

    /**
     * Links the first call site lazily in slot 0 of CallSiteLinkage.cells, then calls its target
     * with exactly (int, long), the type that invokeExact requires to match stringSiteType. A link
     * failure is stored, so every later call rethrows the same LinkageError instead of retrying.
     */
    private static String clickPrefixSite(int one, long two) {
        CallSiteLinkage linked;
        linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(handle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(one, two);
        } catch (Throwable thrown) {
            // pass rethrows the target's throwable unwrapped, checked ones included.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Looks up the bootstrap handle once and caches it in slot 1. A reflective failure is
     * converted to the matching LinkageError by failure before it is stored, so both call sites
     * share one handle or one error.
     */
    private static MethodHandle handle() {
        CallSiteLinkage linked;
        linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Builds the bootstrap signature (Lookup, String, MethodType) returning Object, which matches
     * bootstrap's parameters.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters, parameterTypes;
        parameterTypes = parameters = new Class[3];
        parameterTypes[0] = MethodHandles.Lookup.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Builds the (int, long) to String type used by both call sites; CallSiteLinkage.site checks
     * each built site's target against it.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters, parameterTypes;
        parameterTypes = parameters = new Class[2];
        parameterTypes[0] = Integer.TYPE;
        parameterTypes[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Follows the same linking steps as clickPrefixSite but caches in slot 2, so the two sites are
     * linked independently while sharing the single handle from handle().
     */
    private static String patternSite(int i, long l) {
        CallSiteLinkage linked;
        linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(handle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it; slots 0 and 2 hold the call
     * sites and slot 1 holds the bootstrap handle.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored in a slot; a thread that loses a
            // race discards its own result and returns the winner's, so all callers see the same
            // site or error.
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                // A stored error is rethrown on every call, and linking is never retried.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                Object value = handle.invokeWithArguments(args);
                // The bootstrap result must be a CallSite whose target type equals the requested
                // type in args[2].
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                CallSite cs = (CallSite) value;
                if (!cs.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error err) {
                throw err;
            } catch (Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
        }

        /**
         * Treats the handle's result as a constant of the class in args[2]. The handle must take a
         * Lookup first and have at least two parameters, and its result is passed through
         * MethodHandles.identity for that class, which converts it or fails.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type()
                        .parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(handle.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is; otherwise the reflective exception maps to
            // the matching Error, for example NoSuchMethodException to NoSuchMethodError, with
            // IncompatibleClassChangeError for any other type.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                err = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is ex's own cause when present, else ex itself.
            Throwable cause = ex.getCause() == null ? ex : ex.getCause();
            err.initCause(cause);
            return err;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thr) throws T {
            throw (T) thr;
        }
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String A(String text, byte key, int hash) {
        // key and hash are ignored, so the result depends on text alone, and a null text is
        // returned as null.
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String C(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String D(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String E(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decode(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeD(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeErrorText(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String lookup(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String restore(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unscramble(String text, byte key, int hash) {
        // Like the helpers above, returns its argument as is; the byte and int parameters only
        // keep the (String, byte, int) shape shared with them.
        return text;
    }
}
