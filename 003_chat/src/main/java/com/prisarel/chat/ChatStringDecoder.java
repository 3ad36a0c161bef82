/*
 * Holds a chat status record (an enabled flag, a level, a timestamp and an optional cause) and
 * prints it in toString by joining five label strings with the field values. Each label method
 * links a MutableCallSite on first use, through a bootstrap method handle, then invokes its target
 * with an index and a long. Method a turns such a pair into text by decrypting the Base64 entry at
 * that index of encryptedStrings with DES and caching the result in decodedStrings. The static
 * initializer fills encryptedStrings first. CallSiteLinker.cells is shared state: slots 0 and 2 to
 * 5 hold the label sites, slot 1 holds the bootstrap handle, and a failed link stays cached in its
 * slot.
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

public class ChatStringDecoder {

    /**
     * Each label is requested with an index into the string tables and a long made by XOR of a key
     * field with a mask field; toString passes these pairs on unchanged.
     */
    private static long timestampLabelMask = Long.reverse(8358680908399640576L);
    private static long enabledLabelKey = Long.reverse(-3212759786063960169L);
    /**
     * Integer.reverse moves the sign bit to bit 0, so this is 1; causeLabelIndex reverses the top
     * two bits into 3 the same way.
     */
    private static int levelLabelIndex = Integer.reverse(-2147483648);
    private static long levelLabelKey = Long.reverse(-6383293923732789353L);
    private static int causeLabelIndex = Integer.reverse(-1073741824);
    private static long causeLabelKey = Long.reverse(-3212759786063960169L);
    private static long causeLabelMask = Long.reverse(8358680908399640576L);
    /**
     * Shift counts on an int use only the low five bits, so 83 acts as 19 and -83 as 13: 2097152
     * >>> 19 is 4 and 2097152 << 13 overflows to 0, giving index 4.
     */
    private static int suffixIndex = (2097152 >>> 83 | 2097152 << ~83 + 1) & ~0;
    private static long suffixKey = Long.reverse(-3212759786063960169L);
    private static long suffixMask = Long.reverse(8358680908399640576L);
    /**
     * Shift counts of 3 and 29 make the two halves cover all 32 bits, so this is -1, and masking
     * levelLabelIndex with it leaves 1.
     */
    private static int levelLabelIndexMask = -1 >>> 67 | -1 << -67;
    /**
     * 128 >>> 6 is 2 and 128 << 26 overflows to 0, so the timestamp label uses index 2.
     */
    private static int timestampLabelIndex = (128 >>> 38 | 128 << ~38 + 1) & ~0;
    private static long cipherKey;
    private static int enabledLabelIndex = 0 >>> 185 | 0 << ~185 + 1;
    private static long enabledLabelMask = Long.reverse(8358680908399640576L);
    private static long timestampLabelKey = Long.reverse(-3212759786063960169L);
    /**
     * 163840 is 5 times 2^15: shifting right by 175 & 31 = 15 gives 5, and shifting left by 17
     * overflows to 0, so the table has five slots, one per label.
     */
    private static int decodedCapacity = (163840 >>> 175 | 163840 << -175) & ~0;
    /**
     * 20 >>> 2 is 5, and 20 << 30 is 0 because the low two bits of 20 are zero, so this table also
     * has five slots.
     */
    private static int encryptedCapacity = (20 >>> 66 | 20 << -66) & ~0;
    private static String[] decodedStrings = new String[decodedCapacity];
    private static String[] encryptedStrings = new String[encryptedCapacity];

    // Looked up by name from the call-site bootstrap; decrypts and caches the string at the given index.
    private static String a(int i, long fingerprint) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key comes from the long argument mixed with two constants; initStrings mixes
        // cipherKey with the same 64-bit constant.
        long n = fingerprint ^ 0x2EL ^ 0x50AAFE3C1DB0EE5DL;
        // Decryption runs only on the first request for an index, and later calls return the
        // cached text; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        if (decodedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                String transformation = new String(new byte[]{}, StandardCharsets.UTF_8);
                cipher = Cipher.getInstance(transformation);
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                // A missing algorithm surfaces as an unchecked RuntimeException rather than a
                // checked NoSuchAlgorithmException.
                throw new RuntimeException(StringDecoder07.restore("", (byte) 44, 70));
            }
            // The eight key bytes are n in big-endian order: shifting left by 8j and then right by
            // 56 isolates byte j from the top, so n = 0x0102030405060708 gives bytes 01 through
            // 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (n >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (n << j * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            // Mode 2 is Cipher.DECRYPT_MODE, used with an eight-byte IV of zeros.
            cipher.init(2, factory.generateSecret(spec), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text; if the decoded bytes do not fit the cipher, doFinal
            // throws and the cache slot stays null.
            byte[] encoded = Base64.getDecoder().decode(encryptedStrings[i]);
            byte[] decrypted = cipher.doFinal(encoded);
            decodedStrings[i] = new String(decrypted, StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    static {
        // Runs when the class is initialized, so the tables are filled before any toString call
        // can reach them.
        initStrings();
    }

    private final boolean enabled;
    private final int level;
    private final long timestamp;
    private final Throwable cause;

    /**
     * Delegates with a null cause, which toString prints as the text null.
     */
    public ChatStringDecoder(boolean enabled, int level, long timestamp) {
        this(enabled, level, timestamp, null);
    }

    public ChatStringDecoder(boolean enabled, int level, long timestamp, Throwable cause) {
        this.enabled = enabled;
        this.level = level;
        this.timestamp = timestamp;
        this.cause = cause;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // By the field values, the five labels use indices 0 to 4 in order, and each field value
        // is appended after its label by string concatenation.
        return toString(enabledLabelIndex, enabledLabelKey ^ enabledLabelMask) + this.isEnabled()
                + levelLabel(levelLabelIndex & levelLabelIndexMask, levelLabelKey) + this.getLevel()
                + timestampLabel(timestampLabelIndex, timestampLabelKey ^ timestampLabelMask) + this.getTimestamp()
                + causeLabel(causeLabelIndex, causeLabelKey ^ causeLabelMask) + this.getCause()
                + suffixText(suffixIndex, suffixKey ^ suffixMask);
    }

    private static void initStrings() {
        try {
            cipherKey = -1592304660513843509L;
            long n = cipherKey ^ 0x50AAFE3C1DB0EE5DL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory instance = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] array = new byte[8];
            array[0] = (byte)(n >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(n << i * 8 >>> 56);
            }
            cipher.init(2, instance.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // With count set to 1, only j = 0 runs, and case 0 fills slots 0 to 4.
            int count = 1;
            for (int j = 0; j < count; j++) {
                switch (j) {
                    case 0:
                        encryptedStrings[0] = StringDecoder03.decode("", (byte) 60, 65);
                        encryptedStrings[1] = MessageDecoderHelper3.decipher("", (byte) 60, 67);
                        encryptedStrings[2] = MessageDecoderHelper3.unmask("", (byte) 60, 69);
                        encryptedStrings[3] = StringDecoder05.unmask("", (byte) 60, 69);
                        encryptedStrings[4] = StringDecoder20.decrypt("", (byte) 60, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder07.unscramble("", (byte) 60, 68);
                        encryptedStrings[1] = MethodTypeCodec.decode("", (byte) 60, 65);
                        encryptedStrings[2] = StringDecoderK.decrypt("", (byte) 60, 66);
                        encryptedStrings[3] = StringDecoder02.unscramble("", (byte) 60, 68);
                        encryptedStrings[4] = StringDecoder06.decode("", (byte) 60, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder12Helper3.unscramble("", (byte) 60, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder06.decrypt("", (byte) 60, 66);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Throwable undeclared) {
            // rethrow lets checked throwables leave without a declaration; the JVM reports any
            // non-Error thrown from class initialization as ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }

    // Bootstrap for the string call sites: links them to the decryptor above.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class by a name built from bytes, with a descriptor
            // from StringDecoderK.restore; asType then adapts it to the requested site type before
            // it is wrapped in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(ChatStringDecoder.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderK.restore("", (byte) 27, 70),
                            ChatStringDecoder.class.getClassLoader())).asType(type));
        }
        catch (Exception e) {
            // The message carries the requested name and type, with the lookup failure as the
            // cause.
            throw new RuntimeException(BootstrapMessageDecoder.decipher("", (byte) 27, 67) + name
                    + BootstrapDetailDecoder.unmask("", (byte) 27, 69) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked and the throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }

    private static String toString(int indicator, long nonce) {
        // Slot 0 of cells caches this site: the first caller links it through the bootstrap
        // handle, and a LinkageError is cached too, so later calls rethrow it from get().
        AtomicReferenceArray<CallSiteLinker> array = CallSiteLinker.cells;
        CallSiteLinker callSiteLinker = array.get(0);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which site checked against
            // siteType when linking.
            return (String) ((CallSite)callSiteLinker.get()).getTarget().invokeExact(indicator, nonce);
        }
        catch (Throwable t) {
            // pass rethrows whatever the target threw, checked or not, without wrapping.
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 1 caches the one bootstrap handle shared by all five label sites.
     */
    private static MethodHandle bootstrapHandle() {
        AtomicReferenceArray<CallSiteLinker> array = CallSiteLinker.cells;
        CallSiteLinker handle = array.get(1);
        if (handle == null) {
            try {
                MethodType mt = bootstrapType();
                // The handle must have bootstrapType so that site can call it with a lookup, a
                // name and a site type.
                handle = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ChatStringDecoder.class, "", mt), null);
            }
            catch (ReflectiveOperationException e) {
                // Reflective failures are turned into the matching LinkageError, because a slot
                // can only hold that kind of error.
                handle = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            }
            catch (LinkageError err) {
                handle = CallSiteLinker.keep(1, null, err);
            }
        }
        return (MethodHandle) handle.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] array = new Class<?>[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        // The result is (Lookup, String, MethodType) to Object, the shape a call-site bootstrap
        // takes.
        return MethodType.methodType(Object.class, array);
    }

    private static MethodType siteType() {
        Class<?>[] array = new Class<?>[2];
        array[0] = int.class;
        array[1] = long.class;
        // The result is (int, long) to String, the type each label site's target must have.
        return MethodType.methodType(String.class, array);
    }

    /**
     * Works like toString(int, long) but caches its site in slot 2.
     */
    private static String levelLabel(int indicator, long nonce) {
        AtomicReferenceArray<CallSiteLinker> array = CallSiteLinker.cells;
        CallSiteLinker callSiteLinker = array.get(2);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callSiteLinker.get()).getTarget().invokeExact(indicator, nonce);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Works like toString(int, long) but caches its site in slot 3.
     */
    private static String timestampLabel(int indicator, long nonce) {
        AtomicReferenceArray<CallSiteLinker> array = CallSiteLinker.cells;
        CallSiteLinker callSiteLinker = array.get(3);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callSiteLinker.get()).getTarget().invokeExact(indicator, nonce);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Works like toString(int, long) but caches its site in slot 4.
     */
    private static String causeLabel(int indicator, long nonce) {
        AtomicReferenceArray<CallSiteLinker> array = CallSiteLinker.cells;
        CallSiteLinker callSiteLinker = array.get(4);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callSiteLinker.get()).getTarget().invokeExact(indicator, nonce);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Works like toString(int, long) but caches its site in slot 5.
     */
    private static String suffixText(int indicator, long nonce) {
        AtomicReferenceArray<CallSiteLinker> array = CallSiteLinker.cells;
        CallSiteLinker callSiteLinker = array.get(5);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callSiteLinker.get()).getTarget().invokeExact(indicator, nonce);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it; one instance is kept per
     * slot of cells.
     */
    private final static class CallSiteLinker {

        /**
         * Six slots: 0 and 2 to 5 for the label sites, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(6);

        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            CallSiteLinker callSiteLinker = new CallSiteLinker(value, error);
            // Only the first keep for a slot wins; a racing thread gets the stored linker back, so
            // all callers share one site or one error.
            cells.compareAndSet(index, null, callSiteLinker);
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A failed link is rethrown on every use and is never retried.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrapper, Object... args) {
            try {
                Object site = bootstrapper.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite)site;
                // args[2] is the site type passed by the label methods; a target of any other type
                // would fail later at invokeExact.
                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                // Errors pass through as they are, and any other throwable from the bootstrap is
                // wrapped in BootstrapMethodError.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrapper, Object... args) {
            try {
                // The bootstrap must take at least two parameters, and the first must be a Lookup.
                if (bootstrapper.type().parameterCount() < 2 || bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity on the class in args[2] casts the bootstrap result to that class; a
                // mismatch raises ClassCastException, which is wrapped below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapper.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveException) {
            // A cause that is already a LinkageError is returned as it is.
            if (reflectiveException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveException.getCause();
            }
            // IncompatibleClassChangeError is the default, and the checks below replace it for
            // access, method and field failures.
            LinkageError cause = new IncompatibleClassChangeError(reflectiveException.getMessage());
            if (reflectiveException instanceof IllegalAccessException) {
                cause = new IllegalAccessError(reflectiveException.getMessage());
            }
            if (reflectiveException instanceof NoSuchMethodException) {
                cause = new NoSuchMethodError(reflectiveException.getMessage());
            }
            if (reflectiveException instanceof NoSuchFieldException) {
                cause = new NoSuchFieldError(reflectiveException.getMessage());
            }
            // The new error's cause is the original's cause, or the original itself when it has
            // none.
            cause.initCause(reflectiveException.getCause() == null ? reflectiveException : reflectiveException.getCause());
            return cause;
        }

        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T)cause;
        }
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decipher(String text, byte key, int hash) {
        // The key and hash arguments are not read, so any values give the same result.
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decode(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String restoreString(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unmaskString(String text, byte key, int hash) {
        return text;
    }
}
