/*
 * Cancels inventory clicks and drags whose inventory holder is a PlayerInventoryHolder, and when
 * that check throws, it cancels anyway and logs the failure with a message prefix decrypted at
 * runtime. The class initializer sizes two string tables and fills the encoded one. a(int, long)
 * later Base64-decodes and decrypts an entry on first use and caches the plain text. The handlers
 * reach a() only through clickSite and dragSite, which link a MutableCallSite once via the
 * bootstrap c and keep it, or the linkage error, in the shared Linkage.cells array.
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

import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Implements PluginRegistrar; all handler state is static, so every instance shares the same
 * flags, keys and caches.
 */
public class InventoryClickGuard implements PluginRegistrar {
    /**
     * Value given to setCancelled for a click on a holder-owned inventory; true blocks the click.
     */
    private static boolean cancelClickOnHolder = true;
    private static String[] encArr4;
    private static String[] decodeArrCache4;
    private static int clickLogArgCount = 0;
    /**
     * Cancel value used when the click check itself throws, so by default a failure still blocks
     * the click.
     */
    private static boolean cancelOnError = true;
    /**
     * Key passed with clickMessageIndex to a(), which XORs it further before building the DES key.
     */
    private static long clickMessageKey = Long.reverse(-3047866700607993068L);
    private static long dragMessageKey = Long.reverse(6319620524322638612L);
    /**
     * The drag key is dragMessageKey XOR this mask, combined at the call in onInventoryDrag.
     */
    private static long dragMessageMask = Long.reverse(-9079256848778919936L);
    private static boolean cancelOnDrag = true;
    private static int dragLogArgCount = 0;
    private static boolean cancelOnDragError = true;
    /**
     * Both string arrays hold two entries, matching index 0 (click message) and index 1 (drag
     * message) used by the handlers.
     */
    private static int decodeCacheSize = 2;
    private static int encodedCount = 2;
    private static int dragMessageIndex = 1;
    /**
     * Set in loadEncodedStrings, then XORed with a fixed constant to form key material.
     */
    private static long keySeed;
    private static int clickMessageIndex = 0;

    static {
        // Both arrays must exist before loadEncodedStrings writes encArr4 and before a() reads
        // either; the cache starts all null, so each entry is decrypted on its first request.
        decodeArrCache4 = new String[decodeCacheSize];
        encArr4 = new String[encodedCount];
        loadEncodedStrings();
    }

    private static void loadEncodedStrings() {
        try {
            keySeed = 2941732134256365034L;
            long key = keySeed ^ 0x95ce12512fa1288bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (42 + 26), (byte) (52 + 17),
                    (byte) (64 + 19), (byte) (5 + 42), (byte) (5 + 62), (byte) (24 + 42), (byte) (32 + 35),
                    (byte) (45 + 2), 80, (byte) (13 + 62), (byte) (52 + 15), (byte) (74 + 9), (byte) (26 + 27),
                    (byte) (15 + 65), (byte) (69 + 28), (byte) (36 + 64), (byte) (51 + 49), 105, (byte) (65 + 45),
                    (byte) (32 + 71)}, StandardCharsets.UTF_8));
            SecretKeyFactory secKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (17 + 52),
                    (byte) (45 + 38)}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            // Splits the 64-bit key into eight bytes, most significant first: for key
            // 0x0102030405060708, j=1 shifts left 8 then right 56 to give 0x02, ending with bytes
            // 01 through 08.
            bytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; ++j) {
                bytes[j] = (byte) (key << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secKeyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // With count 1 the loop visits index 0, whose case fills both slots: slot 0 feeds the
            // click message and slot 1 the drag message.
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encArr4[0] = TextDecoderHelper.decode("\u0461\u0462\u046a\u046a\u0450\u043d\u0477\u0473\u046d\u044a\u043a\u043b\u047c\u0451\u0457\u047a\u046a\u047b\u0483\u044f\u045f\u0461\u0487\u045b\u0479\u047d\u045e\u048a\u0474\u047b\u044a\u046f\u045e\u0470\u0483\u0449\u0473\u048b\u0471\u045f\u0483\u0474\u0495\u0468\u045a\u047d\u0467\u0480\u0470\u0493\u045b\u04a2\u0470\u0493\u046a\u046b",
                                (byte) 22, 67);
                        encArr4[1] = StringUnmasker.unmask("\u053c\u053d\u0545\u0545\u052b\u0518\u0552\u054e\u0548\u0525\u0515\u0516\u0557\u052c\u0532\u0555\u0545\u0556\u055e\u052a\u053a\u053c\u0562\u0536\u0554\u0558\u0539\u0565\u054f\u0556\u0525\u054a\u0535\u0568\u0563\u0528\u052e\u0545\u055b\u0548\u053f\u0531\u0535\u0536\u0568\u052a\u0538\u0548\u0579\u0554\u0577\u053d\u0553\u057e\u0545\u0546",
                                (byte) 22, 70);
                        break;
                    case 1:
                        encArr4[0] = KeyTextDecoder.decode("\u053c\u053d\u0545\u0545\u052b\u0518\u0552\u054e\u0548\u0525\u0515\u0516\u0557\u052c\u0532\u0555\u0545\u0556\u055e\u052a\u053a\u053c\u0562\u0536\u0554\u0558\u0539\u0565\u054f\u0556\u0525\u054a\u0539\u054b\u055e\u0524\u054e\u0566\u054c\u053a\u055e\u054f\u0570\u054f\u0567\u0577\u0539\u056f\u0531\u0573\u0572\u0549\u055b\u057e\u0545\u0546",
                                (byte) 22, 70);
                        encArr4[1] = CipherTextDecoder.decode("\u0115\u0116\u011e\u011e\u0104\u00f1\u012b\u0127\u0121\u00fe\u00ee\u00ef\u0130\u0105\u010b\u012e\u011e\u012f\u0137\u0103\u0113\u0115\u013b\u010f\u012d\u0131\u0112\u013e\u0128\u012f\u00fe\u0123\u010e\u0141\u013c\u0101\u0107\u011e\u0134\u0121\u0118\u010a\u0100\u0141\u0121\u0128\u014d\u0125\u011d\u0141\u012f\u013f\u0115\u0157\u011e\u011f",
                                (byte) 22, 66);
                        break;
                    case 2:
                        encArr4[0] = EncodedStringsHelper.decode("\u0471\u0468\u0469\u044c\u0465\u0442\u0477\u043f\u0461\u0448\u0447\u046c\u042e\u0469\u047a\u044a\u046e\u0437\u0454\u045a\u0482\u0473\u044a\u044b",
                                (byte) 22, 67);
                        break;
                    case 4:
                        encArr4[0] = KeyTextDecoder.unshift("\u00fc\u011d\u0119\u011b\u0117\u0121\u00dc\u0126\u00fb\u010b\u00fc\u00ed\u012e\u011a\u010e\u0123\u0129\u00e7\u0106\u010e\u0102\u0127\u00fe\u00ff",
                                (byte) 22, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable x) {
            // Any failure, checked or not, is rethrown here without wrapping, so loading the class
            // fails instead of leaving empty slots.
            throw rethrow(x);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        try {
            // Only inventories held by a PlayerInventoryHolder are affected; other clicks pass
            // untouched.
            if (e.getInventory().getHolder() instanceof PlayerInventoryHolder) {
                e.setCancelled(cancelClickOnHolder);
            }
        } catch (Throwable t) {
            // Cancelling before logging keeps the event blocked even if building the log message
            // throws in turn.
            e.setCancelled(cancelOnError);
            // The message prefix comes from slot 0 through the linked call site, followed by the
            // event's simple class name.
            DebugLog.log(clickSite(clickMessageIndex, clickMessageKey) + e.getClass().getSimpleName(), t);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        try {
            if (e.getInventory().getHolder() instanceof PlayerInventoryHolder) {
                e.setCancelled(cancelOnDrag);
            }
        } catch (Throwable t) {
            e.setCancelled(cancelOnDragError);
            // The drag message uses slot 1 and the key formed by XORing the key with its mask.
            DebugLog.log(dragSite(dragMessageIndex, dragMessageKey ^ dragMessageMask) + e.getClass().getSimpleName(), t);
        }
    }

    // Decrypts and caches the string at the given index; resolved by name from c().
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's key with two constants, so the click and drag callers share one
        // derivation and differ only in the value they pass.
        long keys = l ^ 0x41L ^ 0x95ce12512fa1288bL;
        // Decryption runs once per index, and later calls return the stored string. Concurrent
        // first calls may both decrypt, but each writes the same result for the same inputs.
        if (decodeArrCache4[i] == null) {
            Cipher cipher;
            SecretKeyFactory secKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (40 + 28), (byte) (50 + 19),
                        (byte) (54 + 29), (byte) (25 + 22), (byte) (19 + 48), 66, (byte) (48 + 19), (byte) (27 + 20),
                        (byte) (10 + 70), (byte) (27 + 48), (byte) (10 + 57), (byte) (61 + 22), (byte) (6 + 47),
                        (byte) (25 + 55), (byte) (60 + 37), (byte) (59 + 41), (byte) (44 + 56), (byte) (39 + 66),
                        (byte) (44 + 66), 103}, StandardCharsets.UTF_8));
                secKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (13 + 70)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or the key factory becomes an unchecked exception
                // with a decoded message.
                throw new RuntimeException(FailureStrings.decode("\u04fc\u0509\u0508\u04cb\u050b\u0507\u0502\u050b\u0516\u0505\u04d2\u0507\u050d\u0507\u051b\u04d7\u0863\u0860\u0865\u0860\u0853\u086d\u0878\u086f\u0867\u0870\u0847\u087c\u0871\u0849",
                        (byte) 76, 68));
            }
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (keys >>> 56);
            for (int j = 1; j < 8; ++j) {
                bytes[j] = (byte) (keys << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secKeyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it with the derived key and reads the bytes
            // as UTF-8.
            decodeArrCache4[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encArr4[i])), StandardCharsets.UTF_8);
        }
        return decodeArrCache4[i];
    }

    /**
     * Casts to an unchecked type parameter, so a checked Throwable leaves without wrapping or a
     * throws clause. The return type lets callers write throw rethrow(x) to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    // Bootstrap for the call sites below; links them to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the requested type, so the call site's target
            // matches the (int, long) to String type that Linkage.site checks.
            return new MutableCallSite(
                    lookup.findStatic(InventoryClickGuard.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType
                            .fromMethodDescriptorString(ErrorStrings.decode("\u016d\u018f\u0191\u0171\u0195\u01b4\u01ac\u01c2\u01ae\u017d\u01bb\u01b1\u01bf\u01b9\u0182\u01a7\u01c9\u01c8\u01c0\u01c6\u01c0\u0195", (byte) 99, 66),
                                    InventoryClickGuard.class.getClassLoader()))
                            .asType(type));
        } catch (Exception e) {
            // A lookup failure is reported with the requested name and type appended.
            throw new RuntimeException(ErrorStrings.decode("\u01a8\u01b5\u01b4\u0177\u01b7\u01b3\u01ae\u01b7\u01c2\u01b1\u017e\u01b3\u01b9\u01b3\u01c7\u0183\u050f\u050c\u0511\u050c\u04ff\u0519\u0524\u051b\u0513\u051c\u04f3\u0528\u051d\u04f5\u019d", (byte) 99,
                    66) + name + PermissionStrings.decode("\u017f", (byte) 99, 66) + type.toString(), e);
        }
    }

    private static String clickSite(int i, long l) {
        // Slot 0 of Linkage.cells holds the click call site, or the error from linking it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links on first use by invoking the bootstrap with a lookup, a name and the (int,
                // long) to String type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError err) {
                // The error is cached too, so later calls rethrow it instead of retrying the link.
                linked = Linkage.keep(0, null, err);
            }
        }
        try {
            // invokeExact needs the argument and cast types to match the target exactly: int and
            // long in, String out.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            // Rethrows whatever the target throws unchanged, including a()'s checked crypto
            // exceptions.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to c, which both call sites share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(InventoryClickGuard.class, "c", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException ex) {
                // Reflective failures are converted to a matching LinkageError, so they can be
                // cached and rethrown like link errors.
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError err) {
                linked = Linkage.keep(1, null, err);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String dragSite(int i, long l) {
        // Slot 2 does for the drag message what slot 0 does in clickSite.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(2, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static final class Linkage {
        /**
         * Three slots: 0 holds the click call site, 1 the bootstrap handle and 2 the drag call
         * site. A null slot means linking has not been attempted yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(3);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet keeps the first stored entry when threads race, and reading the slot
            // back gives every caller that same winner.
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            // A cached error is thrown on each access, so a failed link fails every call.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                // The args are the lookup, name and type, matching c's parameters.
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested type, and a site whose target type differs from it is
                // rejected.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // The default is IncompatibleClassChangeError; the checks below narrow it for access,
            // missing-method and missing-field failures.
            LinkageError incompatible =
                    new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                incompatible = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                incompatible = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                incompatible = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the underlying cause when one exists, otherwise the reflective
            // exception itself.
            incompatible.initCause(ex.getCause() == null ? ex : ex.getCause());
            return incompatible;
        }

        /**
         * The same unchecked rethrow as rethrow, used by the call-site helpers.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
