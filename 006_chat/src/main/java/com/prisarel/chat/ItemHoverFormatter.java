/*
 * Builds chat hover components for item stacks. createForItem serializes the item and, when the
 * byte count exceeds a static limit, logs a warning and returns null; otherwise it returns a
 * ChatMessage whose hover source is the item's own hover event. The warning text is made from four
 * strings stored Base64-encoded and enciphered. initStrings fills the encrypted table during
 * static initialization, and each of firstString to fourthString lazily links a MutableCallSite
 * through the bootstrap method c to the decryptor a, which decrypts an entry on first use and
 * caches it in decrypted. CallSiteLinkage keeps one shared cell per linked handle, so linking runs
 * once and a linkage failure is remembered and rethrown on later calls.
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

public class ItemHoverFormatter implements ComponentFactory {

    /**
     * The form (x >>> n | x << -n) is an int rotation, because Java masks int shift distances to
     * their low five bits; the trailing & ~0 leaves the value unchanged.
     */
    private static int flowKey = (1895825410 >>> 244 | 1895825410 << ~244 + 1) & ~0;
    private static int displayedLimit;
    private static int thirdMask;
    private static String[] encrypted;
    private static int encryptedSize;
    private static int secondIndex;
    private static long secondKeyLeft;
    private static int cacheSize;
    /**
     * Compared with the serialized item length in createForItem; the test is strictly
     * greater-than, so an item of exactly this many bytes is still accepted.
     */
    private static int maxItemBytes = Integer.reverse(149159936);
    private static long firstKey;
    private static long thirdKey;
    private static int fourthMask;
    /**
     * Index of the first warning fragment in the encrypted and decrypted tables.
     */
    private static int firstIndex = (0 >>> 219 | 0 << -219) & ~0;
    /**
     * Cache of plain strings, indexed like encrypted; a null entry means that index has not been
     * decrypted yet.
     */
    private static String[] decrypted;
    private static long seed;
    private static int fourthIndex;
    private static int thirdIndex;
    private static long fourthKey;
    private static long secondKeyRight;

    static {
        firstKey = Long.reverse(7513049747482292904L);
        secondIndex = 8 >>> 163 | 8 << ~163 + 1;
        // Left and right halves are XORed together at the secondString call, so neither field
        // alone is the key passed to a.
        secondKeyLeft = Long.reverse(-9060196881241132376L);
        secondKeyRight = Long.reverse(-1585267068834414592L);
        displayedLimit = (80000 >>> 99 | 80000 << ~99 + 1) & ~0;
        thirdIndex = 1024 >>> 41 | 1024 << ~41 + 1;
        // Rotating -1 leaves every bit set, so thirdIndex & thirdMask at the call site equals
        // thirdIndex.
        thirdMask = -1 >>> 203 | -1 << ~203 + 1;
        thirdKey = Long.reverse(7513049747482292904L);
        fourthIndex = (25165824 >>> 215 | 25165824 << ~215 + 1) & ~0;
        fourthMask = -1 >>> 52 | -1 << -52;
        fourthKey = Long.reverse(7513049747482292904L);
        // cacheSize and encryptedSize come from the same expression, so both tables have equal
        // length; any index passed to a must be below it.
        cacheSize = Integer.reverse(536870912);
        encryptedSize = Integer.reverse(536870912);
        decrypted = new String[cacheSize];
        encrypted = new String[encryptedSize];
        // Must run after both arrays are allocated, because initStrings writes straight into
        // encrypted.
        initStrings();
    }

    // Bootstrap that links each string call site to the static decrypt method "a"
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The method descriptor is decoded at runtime and resolved with this class's loader;
            // asType adapts the found handle to the type requested by the caller.
            return new MutableCallSite(lookup.findStatic(ItemHoverFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u0135\u0157\u0159\u0139\u015d\u017c\u0174\u018a\u0176\u0145\u0183\u0179\u0187\u0181\u014a\u016f\u0191\u0190\u0188\u018e\u0188\u015d",
                    (byte) 71, 65), ItemHoverFormatter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or conversion failure is wrapped unchecked, with the requested name and
            // type appended to the message.
            throw new RuntimeException(BootstrapErrorDecoder.decode("\u04ed\u04fa\u04f9\u04bc\u04fc\u04f8\u04f3\u04fc\u0507\u04f6\u04c3\u04f8\u04fe\u04f8\u050c\u04c8\u0863\u0864\u085a\u083d\u0854\u0847\u083b\u0857\u0863\u0862\u085c\u0859\u0858\u085a\u04e2",
                    (byte) 71, 67) + name
                    + ErrorTextDecoder.decode("\u0147", (byte) 71, 65)
                    + type.toString(), e);
        }
    }

    @Override
    @Nullable
    public ComponentEditor createForItem(String type, ItemStack item) {
        // The full serialized form of the stack is what the size limit measures.
        byte[] data = item.serializeAsBytes();
        int flowKey = ItemHoverFormatter.flowKey;
        // Oversized items get no hover component at all, so callers must handle the null return.
        if (data.length > maxItemBytes) {
            // The message is built from four decrypted fragments interleaved with the actual
            // length, displayedLimit and the item's material type.
            DebugLog.warn(firstString(firstIndex, firstKey) + data.length + secondString(secondIndex, secondKeyLeft ^ secondKeyRight) + displayedLimit
                    + thirdString(thirdIndex & thirdMask, thirdKey) + item.getType() + fourthString(fourthIndex & fourthMask, fourthKey));
            return null;
        }
        // The item's own hover event becomes the hover source; the cast only narrows the declared
        // type.
        return new ChatMessage(type)
                .setHoverSource((HoverEventSource<?>) item.asHoverEvent());
    }

    // Decrypts and caches the string at the given index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants; initStrings applies the same constant to
        // its seed, so both paths build keys the same way.
        long derivedKey = key ^ 0x57L ^ 0xe49ac7f31f5b150eL;
        // Decryption runs only when the slot is empty; later calls for the same index return the
        // cached string without touching the cipher.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (63 + 5), (byte) (38 + 31), (byte) (25 + 58),
                        (byte) (46 + 1), 67, (byte) (52 + 14), (byte) (8 + 59), (byte) (31 + 16), (byte) (74 + 6),
                        (byte) (19 + 56), (byte) (52 + 15), (byte) (14 + 69), (byte) (41 + 12), (byte) (12 + 68),
                        (byte) (61 + 36), 100, (byte) (57 + 43), (byte) (2 + 103), (byte) (10 + 100), (byte) (53 + 50)},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (41 + 42)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory is turned into an unchecked
                // exception, so callers see no checked provider exceptions.
                throw new RuntimeException(ErrorTextDecoder.decodeSecondary("\u056b\u0578\u0577\u053a\u057a\u0576\u0571\u057a\u0585\u0574\u0541\u0576\u057c\u0576\u058a\u0546\u08e1\u08e2\u08d8\u08bb\u08d2\u08c5\u08b9\u08d5\u08e1\u08e0\u08da\u08d7\u08d6\u08d8",
                        (byte) 113, 68));
            }
            // The long becomes eight key bytes, most significant first: byte i is (derivedKey <<
            // 8i) >>> 56. For example, 0x0102030405060708 gives bytes 01, 02, through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (derivedKey << position * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key bytes go through DESKeySpec and the factory,
            // with a fixed eight-byte IV built fresh on each call.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, deciphered and read as UTF-8; a wrong key or
            // corrupt entry surfaces as BadPaddingException or IllegalBlockSizeException from
            // doFinal.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    private static void initStrings() {
        try {
            seed = 1534778873830294081L;
            // The key is derived from the seed exactly as a derives its key, and is then expanded
            // into bytes the same way.
            long key = seed ^ 0xe49ac7f31f5b150eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (26 + 42), (byte) (45 + 24),
                    (byte) (70 + 13), (byte) (5 + 42), (byte) (11 + 56), (byte) (29 + 37), (byte) (27 + 40),
                    (byte) (32 + 15), (byte) (61 + 19), (byte) (68 + 7), (byte) (26 + 41), 83, (byte) (52 + 1),
                    (byte) (2 + 78), (byte) (34 + 63), (byte) (67 + 33), (byte) (51 + 49), 105, (byte) (99 + 11),
                    (byte) (61 + 42)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (12 + 57), 83},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With rounds set to one, only round 0 executes, filling entries 0 to 3 of encrypted.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encrypted[0] = FirstEntryDecoder.decode("\u055b\u0577\u0545\u058c\u056a\u056f\u054d\u058c\u058c\u0580\u0582\u058f\u0576\u0599\u054c\u0584\u0589\u058d\u059a\u057a\u058b\u0597\u0592\u055a\u055a\u058e\u059c\u057e\u057a\u0584\u0579\u05a0\u0568\u05a0\u0566\u057f\u05a5\u05aa\u057c\u0594\u058c\u0570\u0568\u05b3\u0588\u0574\u05a4\u0592\u05a4\u057b\u059c\u058b\u05b1\u05b4\u05a3\u05ab\u05c1\u057d\u0582\u059a\u059c\u05c0\u05a3\u05a9\u05be\u05a1\u05a7\u05a2\u05a5\u05c1\u05a8\u05ab\u059f\u0587\u058d\u059b",
                                (byte) 87, 70);
                        encrypted[1] = SecondEntryDecoder.decode("\u01a0\u0181\u0164\u0191\u017c\u0178\u01a5\u016d\u01a4\u018a\u016d\u01b0\u0164\u0169\u01a9\u01b5\u01aa\u0177\u0196\u018e\u01b6\u01ab\u0173\u016f\u01b6\u01ab\u01b0\u01b8\u01b2\u01a3\u0192\u017f",
                                (byte) 87, 65);
                        encrypted[2] = ThirdEntryDecoder.decode("\u04f0\u04f0\u051e\u0534\u052b\u04f7\u0535\u0532\u0509\u0524\u0535\u052a\u04f1\u0508\u0517\u053c\u0518\u0517\u0539\u0542\u04ff\u0536\u050d\u050e",
                                (byte) 87, 67);
                        encrypted[3] = FourthEntryDecoder.decode("\u057a\u058a\u0584\u056e\u056a\u0547\u057a\u057e\u054a\u0589\u0588\u055b",
                                (byte) 87, 69);
                        break;
                    case 1:
                        encrypted[0] = SpareFirstDecoder.decode("\u0175\u0191\u015f\u01a6\u0184\u0189\u0167\u01a6\u01a6\u019a\u019c\u01a9\u0190\u01b3\u0166\u019e\u01a3\u01a7\u01b4\u0194\u01a5\u01b1\u01ac\u0174\u0174\u01a8\u01b6\u0198\u0194\u019e\u0193\u01ba\u0182\u01ba\u0180\u0199\u01bf\u01c4\u0196\u01ae\u01a6\u018a\u0182\u01cd\u01a2\u018e\u01be\u01ac\u01be\u0195\u01b6\u01a5\u01cb\u01ce\u01bd\u01c5\u01db\u0197\u019c\u01b4\u01b6\u01da\u01bd\u01c3\u01bf\u01dc\u01e8\u01e2\u01b4\u01a6\u01d7\u01dc\u01d9\u01f0\u01d0\u01b5",
                                (byte) 87, 66);
                        encrypted[1] = SpareEntryDecoder.decode("\u01a0\u0181\u0164\u0191\u017c\u0178\u01a5\u016d\u01a4\u018a\u016d\u01b0\u0164\u0169\u01a9\u01b5\u01aa\u0177\u0196\u018e\u01b6\u01a9\u018b\u018c\u0179\u0189\u0188\u01ab\u01b5\u018c\u0184\u0194",
                                (byte) 87, 65);
                        encrypted[2] = SpareThirdDecoder.decode("\u0163\u0163\u0191\u01a7\u019e\u016a\u01a8\u01a5\u017c\u0197\u01a6\u018b\u01b2\u0191\u01b1\u0188\u0194\u0189\u01b2\u01a6\u01b8\u01b9\u0180\u0181",
                                (byte) 87, 65);
                        encrypted[3] = SpareFourthDecoder.decode("\u0503\u052d\u04eb\u0508\u04e9\u0506\u0531\u0519\u0512\u050e\u04f4\u0502",
                                (byte) 87, 67);
                        break;
                    case 2:
                        encrypted[0] = SpareEntryDecoder.decodeSecondary("\u0514\u0527\u04f4\u052d\u04f1\u052a\u0526\u0531\u0527\u050e\u0517\u051b\u04f8\u04fc\u051e\u0531\u04fd\u0531\u0545\u0534\u0536\u0536\u050d\u050e",
                                (byte) 87, 67);
                        break;
                    case 4:
                        encrypted[0] = FallbackEntryDecoder.decode("\u04fb\u0528\u04f0\u0536\u0513\u0520\u04f9\u0524\u0504\u050d\u0527\u0502",
                                (byte) 87, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable is rethrown unwrapped; a checked exception escaping the static
            // initializer then surfaces as ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is erased at runtime, so the cast never fails and the compiler treats a checked throwable
     * as unchecked; the RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String firstString(int index, long key) {
        // Cell 0 holds the linked call site for this fragment, so linking happens only on the
        // first call.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The call site is created by running bootstrap c with a one-character name and
                // the (int, long) to String type from decryptType.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored in the cell, so every later call rethrows the same
                // error instead of retrying.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String signature, which the parameter types
            // and the String cast supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Anything thrown by a, including its checked cipher exceptions, propagates unwrapped
            // through pass.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c, shared by all four fragment methods.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ItemHoverFormatter.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A failed reflective lookup is mapped to the matching LinkageError before being
                // cached.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the signature of c: lookup, name and requested type, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches the signature of a and is the type each linked call site must report.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String secondString(int index, long key) {
        // Same lazy linking as firstString, using cell 2 and a different site name.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String thirdString(int index, long key) {
        // Same lazy linking as firstString, using cell 3.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String fourthString(int index, long key) {
        // Same lazy linking as firstString, using cell 4.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking; exactly one of the two
     * is set by each caller in the shown code.
     */
    private static final class CallSiteLinkage {

        /**
         * Five cells: 0, 2, 3 and 4 for the fragment call sites, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet lets only the first writer fill a cell; the cell's current content is
         * returned, so a thread that loses a race uses the winner's result.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new CallSiteLinkage(value, error)); return cells.get(cell); }
        /**
         * A stored error is thrown on every access, so a failed link stays failed.
         */
        Object get() { if (error != null) throw error; return value; }

        /**
         * Runs the bootstrap with lookup, name and type; index 2 of the arguments is therefore the
         * requested MethodType, which the returned site's target must match exactly.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) { throw error; }
              catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup; the result
         * goes through an identity handle for the Class in arguments[2], which casts or converts
         * it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) { throw error; }
              catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        /**
         * A LinkageError cause is returned as-is; otherwise the exception kind picks the error
         * type, IncompatibleClassChangeError being the default.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The cause chain keeps the original cause when there is one, else the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow, used so callers can throw checked exceptions
         * from the invoked handle.
         */
        @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
    }
}
