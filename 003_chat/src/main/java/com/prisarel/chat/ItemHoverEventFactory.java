/*
 * Builds a chat component whose hover shows a Bukkit item, and refuses items whose serialized
 * bytes exceed a size limit by logging the reason and returning null. The text of that log message
 * comes from encrypted strings. The static initializer fills an array of Base64 ciphertexts, and
 * method a DES-decrypts one entry on demand and caches it. Each dynamicStringN helper lazily links
 * a call site through a bootstrap handle found in this class, keeps it in its own CallSiteCell
 * slot, and then invokes that site's (int, long) String target. A linking failure is cached in the
 * slot as well, so every later call rethrows the same error.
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.event.HoverEventSource;

import org.bukkit.inventory.ItemStack;

public class ItemHoverEventFactory implements ChatBackend {

    /**
     * Set in initEncodedStrings and XORed with a fixed constant there to form the DES key for that
     * setup.
     */
    private static long cipherSeed;

    private static int fieldSeed = (Integer.reverse(149159936));

    private static long primaryKeyHigh;
    private static long primaryKeyLow;
    private static int codeA;
    private static long secondaryKeyHigh;
    private static long secondaryKeyLow;
    /**
     * Serialized item size in bytes above which formatItem refuses the item; the static block sets
     * it to 10000.
     */
    private static int maxSerializedBytes;
    private static int lengthLimit;
    private static int valueMaskA;
    private static int valueMaskB;
    private static long maskB;
    private static int codeB;
    private static int codeC;
    private static long tertiaryKeyHigh;
    private static long tertiaryKeyLow;
    /**
     * Ciphertexts indexed like decodedStrings; a null slot in decodedStrings means that index has
     * not been decrypted yet.
     */
    private static String[] encodedStrings;
    private static String[] decodedStrings;
    private static int decodedStringCount;
    private static int encodedStringCount;

    static {
        // Shift counts on an int are taken mod 32, so this is a right rotation by 6: 640000 >>> 6
        // = 10000, and the low six bits of 640000 are zero, so the left-shifted part is 0 and the
        // limit is 10000.
        maxSerializedBytes = ((640000 >>> 166) | (640000 << -166));
        codeB = (Integer.reverse(0));
        primaryKeyHigh = (Long.reverse(4778720314828055481L));
        primaryKeyLow = (Long.reverse(-3891110078048108544L));
        codeA = (Integer.reverse(-2147483648));
        secondaryKeyHigh = (Long.reverse(4778720314828055481L));
        secondaryKeyLow = (Long.reverse(-3891110078048108544L));
        // 160000 rotated right by 4 likewise gives 10000; the log message reports this value.
        lengthLimit = ((160000 >>> 4) | (160000 << -4));
        // 64 >>> 133 acts as 64 >>> 5 = 2, and 64 << 123 acts as 64 << 27, which overflows to 0.
        // Since -1 rotated stays -1, the mask pair passed at the log site evaluates to 2.
        valueMaskA = ((64 >>> 133) | (64 << 123));
        valueMaskB = ((-1 >>> 69) | (-1 << -69));
        maskB = (Long.reverse(-8623992176226540615L));
        codeC = (Integer.reverse(-1073741824));
        tertiaryKeyHigh = (Long.reverse(4778720314828055481L));
        tertiaryKeyLow = (Long.reverse(-3891110078048108544L));
        // 2^25 rotated right by 23 (119 mod 32) is 4, and 2^31 rotated right by 29 on the next
        // line is also 4, so both string arrays get four slots.
        decodedStringCount = ((33554432 >>> 119) | (33554432 << -119));
        encodedStringCount = ((-2147483648 >>> 189) | (-2147483648 << -189));
        // Both arrays must be allocated before initEncodedStrings runs, because that method writes
        // into encodedStrings.
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        initEncodedStrings();
    }

    /**
     * Resolves a static method of this class from a name and a descriptor built from encoded data,
     * adapts it to the requested type with asType, and wraps it in a MutableCallSite. Any lookup
     * or adaptation failure becomes a RuntimeException whose message includes the requested name
     * and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ItemHoverEventFactory.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder20.decodeD("", (byte) 3, 68), ItemHoverEventFactory.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder07.decodeF("", (byte) 3, 70) + name + StringDecoder05.decodeC("", (byte) 3, 67) + type.toString(), e);
        }
    }

    /**
     * Decrypts and caches the string at the given index. Looked up by the name "a" from
     * {@link #bootstrapCallSite}, so the name must stay.
     *
     * @param index the index of the string to decrypt
     * @param c the modifier used to derive the key
     * @return the decrypted string
     */
    private static String a(int index, long c) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is derived from the caller's modifier on every call, including when the string
        // is already cached.
        long key = c ^ 0x53L ^ 0x53f15eff53920bf6L;

        // Two threads can miss at the same time and both decrypt; they store the same plaintext,
        // so the race only costs extra work.
        if (decodedStrings[index] == null) {
            final byte[] key8 = new byte[8];
            Cipher des;
            SecretKeyFactory skf;
            try {
                // Fresh Cipher and SecretKeyFactory instances are made on each miss; failing to
                // obtain either becomes a RuntimeException.
                des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder02.decodeA("", (byte) 58, 65));
            }

            // Generate 8-byte key
            key8[0] = (byte) (key >>> 56);
            // Copies the key big-endian: shifting left by i*8 and then unsigned right by 56
            // isolates byte i. For example, key 0x0102030405060708 gives key8 = {1, 2, 3, 4, 5, 6,
            // 7, 8}.
            for (int i = 1; i < 8; i++) {
                key8[i] = (byte) ((key << (i * 8)) >>> 56);
            }

            // The IV is all zero bytes, so it has to match whatever IV produced the stored
            // ciphertext.
            des.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(key8)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it, and reads the result as UTF-8. The
            // index must lie in 0–3, the length of both arrays.
            decodedStrings[index] = new String(des.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Nullable
    @Override
    public EditableComponent formatItem(String text, ItemStack stack) {
        // The size check works on the item's full serialized form, not on the chat text.
        byte[] bytes = stack.serializeAsBytes();
        int seed = fieldSeed;
        // The check is strictly greater-than, so 10000 bytes passes while 10001 is rejected.
        if (bytes.length > maxSerializedBytes) {
            // The log line interleaves four decrypted fragments with the actual byte count, the
            // 10000 limit and the item's material type.
            DebugLog.log(dynamicString0((codeB), (primaryKeyHigh ^ primaryKeyLow)) + bytes.length + dynamicString1((codeA), (secondaryKeyHigh ^ secondaryKeyLow)) + (lengthLimit) + dynamicString2((valueMaskA & valueMaskB), (maskB)) + stack.getType() + dynamicString3((codeC), (tertiaryKeyHigh ^ tertiaryKeyLow)));
            return null;
        }
        // The hover is taken from the item itself, so the hover shows the same stack that passed
        // the size check.
        return new ChatComponent(text)
                .setHoverSource((HoverEventSource) stack.asHoverEvent());
    }

    /**
     * Fills encodedStrings through the StringDecoder helpers. Any throwable from cipher setup or
     * decoding is rethrown unchanged, which makes the class's static initialization fail.
     */
    private static void initEncodedStrings() {
        try {
            cipherSeed = -7077650367190234558L;
            // This is the same key derivation as in a, but seeded from cipherSeed instead of a
            // caller-supplied value.
            long key = cipherSeed ^ 0x53f15eff53920bf6L;

            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            // Generate 8-byte key
            final byte[] key8 = new byte[8];
            // This splits the key into bytes most-significant first, exactly as the loop in a
            // does.
            key8[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                key8[i] = (byte) ((key << (i * 8)) >>> 56);
            }

            des.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(key8)), new IvParameterSpec(new byte[8]));

            int passCount = 1;
            for (int i = 0; i < passCount; i++) {
                switch (i) {
                    case 0:
                        // Slots 0 to 3 are filled here, which matches the four-slot array.
                        encodedStrings[0] = ((MuteStringDecoder.decodeD("",(byte) 120, 68)));
                        encodedStrings[1] = ((StringDecoder24.decodeA("",(byte) 120, 65)));
                        encodedStrings[2] = ((StringDecoder14.decodeA("",(byte) 120, 65)));
                        encodedStrings[3] = ((StringDecoder14.decodeC("",(byte) 120, 67)));
                        break;
                    case 1:
                        encodedStrings[0] = ((MethodTypeCodec.decodeE("",(byte) 120, 69)));
                        encodedStrings[1] = ((StringDecoder15.decodeA("",(byte) 120, 65)));
                        encodedStrings[2] = ((ObfuscatedStringsHelper.decodeD("",(byte) 120, 68)));
                        encodedStrings[3] = ((MuteStringDecoder.decodeC("",(byte) 120, 67)));
                        break;
                    case 2:
                        encodedStrings[0] = ((StringDecoder09.decodeC("",(byte) 120, 67)));
                        break;
                    case 4:
                        encodedStrings[0] = ((MuteStringDecoder.decodeC("",(byte) 120, 67)));
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets checked throwables escape without a throws clause. The
     * RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler sees
     * the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links slot 0 on first use and stores either the site or the LinkageError. compareAndSet
     * inside store makes racing threads agree on one cell.
     */
    private static String dynamicString0(int a, long b) {
        CallSiteCell site = CallSiteCell.cells.get(0);
        if (site == null) {
            try {
                site = CallSiteCell.store(
                        0,
                        CallSiteCell.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()),
                        null);
            } catch (LinkageError error) {
                site = CallSiteCell.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to equal the target's (int, long) String
            // type exactly. Removing the String cast or widening a or b would throw
            // WrongMethodTypeException.
            return (String) ((CallSite) site.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Caches the bootstrap handle in slot 1. A failed lookup is converted to a LinkageError
     * through failure and cached, so every later caller rethrows it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell site = CallSiteCell.cells.get(1);
        if (site == null) {
            try {
                site = CallSiteCell.store(
                        1,
                        MethodHandles.lookup().findStatic(
                                ItemHoverEventFactory.class,
                                "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException cause) {
                site = CallSiteCell.store(1, null, CallSiteCell.failure(cause));
            } catch (LinkageError error) {
                site = CallSiteCell.store(1, null, error);
            }
        }
        return (MethodHandle) site.get();
    }

    /**
     * The parameter list (Lookup, String, MethodType) returning Object matches the signature of
     * bootstrapCallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] dynamicCallData = {MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType siteType = MethodType.methodType(Object.class, dynamicCallData);
        return siteType;
    }

    /**
     * Every dynamicString site must have this type; createSite rejects a target of any other type.
     */
    private static MethodType stringSiteType() {
        Class<?>[] dynamicCallData = {int.class, long.class};
        MethodType siteType = MethodType.methodType(String.class, dynamicCallData);
        return siteType;
    }

    /**
     * Holds one lazily linked value or the LinkageError from linking it, so a slot is linked at
     * most once.
     */
    private static final class CallSiteCell {
        /**
         * Slot layout: 0, 2, 3 and 4 belong to dynamicString0 to dynamicString3, and slot 1 holds
         * the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store into an empty slot wins. Returning the slot's current content makes
         * a losing thread use the winner's cell, so its own value or error is discarded.
         */
        static CallSiteCell store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }

        /**
         * A cached linking error is rethrown on every access rather than retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), requires the result to be a CallSite, and
         * requires its target type to equal dynamicCallData[2], the requested MethodType.
         */
        static Object createSite(MethodHandle bootstrap, Object... dynamicCallData) {
            try {
                Object site = bootstrap.invokeWithArguments(dynamicCallData);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(dynamicCallData[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... dynamicCallData) {
            try {
                // 29 ^ 29 is 0, so this requires the bootstrap's first parameter to be Lookup and
                // the bootstrap to take at least two parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType((29 ^ 29)) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the bootstrap's result through identity of the class in
                // dynamicCallData[2] casts it to that type, and a mismatch throws.
                return MethodHandles.identity((Class<?>) dynamicCallData[2]).invoke(bootstrap.invokeWithArguments(dynamicCallData));
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps a reflective failure to a matching LinkageError. If the exception already wraps a
         * LinkageError, that error is returned; otherwise the error is built from the exception's
         * message, with IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the wrapped cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same unchecked-rethrow technique as sneakyThrow, used so invokeExact's Throwable leaves
         * the helpers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Identical to dynamicString0 except that it uses slot 2.
     */
    private static String dynamicString1(int a, long b) {
        CallSiteCell site = CallSiteCell.cells.get(2);
        if (site == null) {
            try {
                site = CallSiteCell.store(
                        2,
                        CallSiteCell.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()),
                        null);
            } catch (LinkageError error) {
                site = CallSiteCell.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Identical to dynamicString0 except that it uses slot 3.
     */
    private static String dynamicString2(int a, long b) {
        CallSiteCell site = CallSiteCell.cells.get(3);
        if (site == null) {
            try {
                site = CallSiteCell.store(
                        3,
                        CallSiteCell.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()),
                        null);
            } catch (LinkageError error) {
                site = CallSiteCell.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Identical to dynamicString0 except that it uses slot 4.
     */
    private static String dynamicString3(int a, long b) {
        CallSiteCell site = CallSiteCell.cells.get(4);
        if (site == null) {
            try {
                site = CallSiteCell.store(
                        4,
                        CallSiteCell.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()),
                        null);
            } catch (LinkageError error) {
                site = CallSiteCell.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }
}
