/*
 * Sends on-screen titles to a player by building a packet object through reflection and passing it
 * to a Player method; both are resolved once in the constructor. An empty title and subtitle
 * instead reset the player's title. The strings that sendTitle and the constructor need are kept
 * as Base64 ciphertext in a static table that is filled at class load. Each string accessor links
 * a call site through a bootstrap method and caches it, or the error that stopped it, in a shared
 * atomic slot array. It then invokes that call site's target with an index and a key, and the
 * target returns the string for that index.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Instances hold only the two resolved reflection handles. The string table, the plaintext cache
 * and the linkage slots are static and shared by every instance.
 */
public class ReflectiveTitleSender implements ChatBridge {

    /**
     * A public Player method that takes the packet class as its only parameter; sendTitle invokes
     * it once per packet.
     */
    private final Method playerMethod;
    /**
     * The packet constructor takes (String, String, int, int, int); sendTitle passes fadeIn, stay
     * and fadeOut in that order.
     */
    private final Constructor<?> packetConstructor;

    /**
     * Plaintext cache indexed like encryptedStrings; a null entry means that index has not been
     * decrypted yet.
     */
    private static String[] decryptedStrings = new String[6];
    /**
     * Holds indexes 0 to 5, written by the static initializer; any id outside 0..5 fails with
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] encryptedStrings = new String[6];
    private static long keySeed;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public ReflectiveTitleSender() throws NoSuchMethodException {
        // getConstructor throws the declared NoSuchMethodException if the resolved class has no
        // public constructor with exactly this signature.
        Class<?> packetTitleClass = ReflectionUtils.findClass(decryptClassName(0, Long.reverse(5710726580484470292L) ^ Long.reverse(-576460752303423488L)), new String[0]);
        packetConstructor = packetTitleClass.getConstructor(String.class, String.class, int.class, int.class, int.class);

        Class<Player> playerClass = Player.class;
        // getMethod finds only public methods, inherited ones included, and the parameter type
        // must be exactly the resolved packet class.
        playerMethod = playerClass.getMethod(decryptMethodName(1, Long.reverse(5710726580484470292L) ^ Long.reverse(-576460752303423488L)), packetTitleClass);
    }

    static {
        // When this runs to completion, encryptedStrings is filled before any accessor needs it. A
        // failure that is not an Error reaches the first user of the class as an
        // ExceptionInInitializerError.
        initEncryptedTable();
    }

    @Override
    public void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // When both are empty, no packet is built. A null title or subtitle throws
        // NullPointerException here, before any reflection.
        if (title.isEmpty() && subtitle.isEmpty()) {
            clearChat(player);
            return;
        }
        // Only the empty side is replaced, so a subtitle sent alone still travels in a full packet
        // with the default title from id 2.
        if (title.isEmpty()) {
            title = decryptDefaultTitle(2, Long.reverse(5710726580484470292L) ^ Long.reverse(-576460752303423488L));
        }
        if (subtitle.isEmpty()) {
            subtitle = decryptDefaultSubtitle(3, Long.reverse(5710726580484470292L) ^ Long.reverse(-576460752303423488L));
        }
        try {
            // InvocationTargetException is a ReflectiveOperationException, so exceptions thrown
            // inside the constructor or the player method also reach the catch below.
            Object packet = packetConstructor.newInstance(title, subtitle, fadeIn, stay, fadeOut);
            playerMethod.invoke(player, packet);
        } catch (ReflectiveOperationException e) {
            // The message is built as prefix (id 4), then the player name, then suffix (id 5);
            // these parts are decrypted only when sending fails.
            throw new RuntimeException(decryptErrorPrefix(4, Long.reverse(5710726580484470292L) ^ Long.reverse(-576460752303423488L)) + player.getName()
                    + decryptErrorSuffix(5, Long.reverse(-5242027713280575980L)), e);
        }
    }

    @Override
    public void clearChat(Player player) {
        // Uses the Bukkit API directly, so clearing needs none of the reflective handles.
        player.resetTitle();
    }

    // Fills the table of encrypted strings; only the first task runs.
    @SuppressWarnings("ConstantConditions")
    private static void initEncryptedTable() {
        try {
            keySeed = 2913289023701713650L;
            // Its eight bytes, most significant first, become the DES key bytes below.
            final long sd = keySeed ^ 0x13ef504af32fd3f9L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (50 + 18), (byte) (49 + 20),
                    (byte) (14 + 69), (byte) (5 + 42), (byte) (45 + 22), 66, (byte) (43 + 24), (byte) (33 + 14),
                    (byte) (31 + 49), (byte) (32 + 43), (byte) (39 + 28), (byte) (8 + 75), (byte) (47 + 6), 80,
                    (byte) (48 + 49), (byte) (8 + 92), (byte) (72 + 28), (byte) (90 + 15), (byte) (51 + 59),
                    (byte) (80 + 23)}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (2 + 66), 69, 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            for (int i = 0; i < keyBytes.length; i++) {
                // For i = 0 there is no left shift, and >>> 56 keeps the top byte. For i = 7 the
                // left shift of 56 moves the lowest byte to the top, where it is kept. The cast
                // keeps the low 8 bits.
                keyBytes[i] = (byte) (((sd) << (i * 8)) >>> 56);
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            int taskCount = 1;
            for (int i = 0; i < taskCount; i++) {
                switch (i) {
                    case 0:
                        // Each entry must be Base64 text, because a() Base64-decodes it before
                        // decrypting.
                        encryptedStrings[0] = StringDecoder12Helper3.decrypt("\u016f\u019a\u018f\u0194\u015b\u0158\u0176\u0169\u018b\u0173\u0179\u0180\u019f\u0170\u0182\u0195\u015e\u0199\u01a8\u0199\u018b\u0178\u0198\u018f\u0168\u01a4\u018a\u019f\u0185\u017e\u01ae\u01a9\u0190\u0189\u01b3\u01a8\u01ac\u0196\u017b\u0176\u019b\u01a2\u01ac\u0187", (byte) 80, 66);
                        encryptedStrings[1] = StringDecoder26.deobfuscate("\u0559\u0579\u0565\u0546\u0556\u0588\u0559\u0579\u054a\u054e\u058c\u0589\u0584\u058e\u0551\u0552\u0551\u0553\u0585\u0565\u0572\u0598\u055f\u0560", (byte) 80, 69);
                        encryptedStrings[2] = StringDecoder26.decrypt("\u016b\u0156\u0151\u0169\u0155\u0158\u016f\u0151\u015c\u0158\u017e\u0167", (byte) 80, 66);
                        encryptedStrings[3] = StringDecoder12Helper3.reveal("\u04f1\u04dc\u04d7\u04ef\u04db\u04de\u04f5\u04d7\u04e2\u04de\u0504\u04ed", (byte) 80, 68);
                        encryptedStrings[4] = StringDecoder22.unscramble("\u04e8\u04db\u04db\u0519\u050a\u0522\u04f2\u04f6\u0526\u0515\u04fa\u04e5\u04e9\u04e5\u0515\u0516\u04e8\u051b\u051f\u0524\u051c\u0513\u04ee\u051d\u04f0\u0516\u0502\u04f6\u0503\u04f6\u04f3\u051a", (byte) 80, 67);
                        encryptedStrings[5] = StringDecoder17Helper3.deobfuscate("\u0578\u0579\u0555\u0551\u0544\u056a\u053d\u0554\u0587\u0577\u054a\u0554", (byte) 80, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder06.decrypt("\u016f\u019a\u018f\u0194\u015b\u0158\u0176\u0169\u018b\u0173\u0179\u0180\u019f\u0170\u0182\u0195\u015e\u0199\u01a8\u0199\u018b\u0178\u0198\u018f\u0168\u01a4\u018a\u019f\u0185\u017e\u01ae\u01a9\u01ac\u01b1\u0194\u01b1\u0187\u01b3\u01ae\u01a7\u01b1\u0191\u01c1\u0193\u01a0\u01c2\u01c3\u019c\u0197\u01aa\u01a1\u01c3\u01a1\u01a5\u0192\u0193", (byte) 80, 66);
                        encryptedStrings[1] = StringDecoder12Helper3.deobfuscate("\u0559\u0579\u0565\u0546\u0556\u0588\u0559\u0579\u054a\u054e\u058a\u0568\u0551\u0582\u058b\u054d\u0550\u0583\u0564\u0572\u0573\u0598\u055f\u0560", (byte) 80, 69);
                        encryptedStrings[2] = StringDecoder16Helper.decode("\u0177\u018e\u018a\u0151\u0170\u0185\u0168\u018a\u0194\u016e\u0198\u0167", (byte) 80, 65);
                        encryptedStrings[3] = ConfigStringDecoder.decode("\u0162\u0198\u018c\u016e\u0179\u0175\u0159\u0196\u0158\u0159\u017a\u0167", (byte) 80, 65);
                        encryptedStrings[4] = CommandStringDecoder.decrypt("\u0162\u0155\u0155\u0193\u0184\u019c\u016c\u0170\u01a0\u018f\u0174\u015f\u0163\u015f\u018f\u0190\u0162\u0195\u0199\u019e\u0196\u0189\u0198\u01a2\u017d\u0169\u0169\u01ad\u01b4\u018e\u01b5\u0191\u0181\u01af\u01b6\u01bc\u01ae\u018b\u01b1\u017b\u01b6\u0192\u0196\u0187", (byte) 80, 66);
                        encryptedStrings[5] = StringDecoder13Helper.decode("\u0174\u0191\u018e\u018f\u015b\u017a\u017f\u019a\u017e\u016a\u0190\u0167", (byte) 80, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder15.unmask("\u0556\u0576\u053d\u0566\u057e\u0554\u0547\u0545\u056e\u0566\u0580\u058c\u056a\u057f\u0566\u0567\u056a\u0595\u0554\u056e\u0593\u0574\u0585\u059b\u0594\u059a\u0598\u0594\u0557\u057c\u057a\u0580", (byte) 80, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder12Helper3.decrypt("\u0170\u0178\u0172\u0191\u015c\u0193\u015c\u0189\u0197\u016a\u0158\u018f\u016d\u0198\u0166\u0183\u0196\u0196\u015c\u0178\u0194\u01ae\u01a3\u017b\u018b\u0170\u018e\u01a6\u01a5\u01b5\u01ae\u01a0", (byte) 80, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Catches Errors as well and rethrows every throwable unchanged, since a static
            // initializer cannot declare checked exceptions.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions get past the
        // compiler. The method never returns, which lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    // Decrypts and caches the string at the given index; looked up by name from c.
    private static String a(int id, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is mixed before the cache check. Once an id is cached, any later key is ignored
        // and the stored string is returned.
        final long sd = key ^ 0x1fL ^ 0x13ef504af32fd3f9L;
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (65 + 3), (byte) (3 + 66), (byte) (73 + 10),
                        (byte) (27 + 20), (byte) (19 + 48), (byte) (34 + 32), (byte) (57 + 10), (byte) (39 + 8), 80,
                        (byte) (63 + 12), (byte) (17 + 50), (byte) (63 + 20), (byte) (11 + 42), (byte) (76 + 4),
                        (byte) (52 + 45), 100, (byte) (26 + 74), (byte) (17 + 88), (byte) (14 + 96), (byte) (4 + 99)},
                        StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (79 + 4)}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Only failures to obtain the cipher or the factory are wrapped here. Key, padding
                // and block errors from the steps below propagate as the declared checked
                // exceptions.
                throw new RuntimeException(StringDecoder07.deobfuscate("\u0565\u0572\u0571\u0534\u0574\u0570\u056b\u0574\u057f\u056e\u053b\u0570\u0576\u0570\u0584\u0540\u08ca\u08d6\u08bd\u08dd\u08a9\u08d3\u08d2\u08d9\u08cf\u08d8\u08e4\u08c6", (byte) 70, 69));
            }
            byte[] keyBytes = new byte[8];
            for (int i = 0; i < keyBytes.length; i++) {
                keyBytes[i] = (byte) (((sd) << (i * 8)) >>> 56);
            }

            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // A new Cipher is built on each miss, so no cipher state is shared between ids or
            // threads.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Malformed Base64 throws IllegalArgumentException before decryption. The plaintext is
            // read as UTF-8 and kept for later calls.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    // Bootstrap that links every call site to the string decryptor.
    private static Object c(MethodHandles.Lookup caller, String name, MethodType type) {
        // name appears only in the error message. asType adapts the found handle to the requested
        // type, so the call site's target type equals type, which CallSiteLinker.site checks.
        try {
            return new MutableCallSite(caller.findStatic(ReflectiveTitleSender.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder09.decode("\u00af\u00d1\u00d3\u00b3\u00d7\u00f6\u00ee\u0104\u00f0\u00bf\u00fd\u00f3\u0101\u00fb\u00c4\u00e9\u010b\u010a\u0102\u0108\u0102\u00d7", (byte) 4, 65), ReflectiveTitleSender.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(MessageDecoderHelper3.decode("\u00ea\u00f7\u00f6\u00b9\u00f9\u00f5\u00f0\u00f9\u0104\u00f3\u00c0\u00f5\u00fb\u00f5\u0109\u00c5\u044f\u045b\u0442\u0462\u042e\u0458\u0457\u045e\u0454\u045d\u0469\u044b\u00dd", (byte) 4, 65) + name + StringDecoder03.unmask("\u04fa", (byte) 4, 70) + type.toString(), e);
        }
    }

    private static MethodType decryptType() {
        // Returns (int id, long key) String. The check in site and the invokeExact calls in each
        // accessor rely on this exact type.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle shared by all six string accessors, so it is looked up
        // at most once; if threads race, keep stores only the first result.
        CallSiteLinker linker = CallSiteLinker.cells.get(1);
        if (linker == null) {
            try {
                linker = CallSiteLinker
                        .keep(1, MethodHandles.lookup().findStatic(ReflectiveTitleSender.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Lookup failures become a LinkageError that is cached, so later calls rethrow it
                // from get instead of retrying.
                linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) linker.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * One immutable cell holding either a linked value or the LinkageError that stopped linking.
     */
    private static final class CallSiteLinker {
        final Object value;
        final LinkageError error;
        /**
         * Seven slots: slot 1 for the bootstrap handle, and slots 0, 2, 3, 4, 5 and 6 for the six
         * string accessors' call sites.
         */
        final static AtomicReferenceArray<CallSiteLinker> cells;

        static {
            cells = new AtomicReferenceArray<>(7);
        }

        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            // First writer wins: compareAndSet stores only into an empty slot, and the re-read
            // returns whichever cell got there, so racing threads share one cell.
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            Object v;
            try {
                v = bootstrap.invokeWithArguments(args);
                // This ClassCastException, and the WrongMethodTypeException below, are not Errors,
                // so the catch below wraps them in BootstrapMethodError.
                if (!(v instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // args[2] is the requested MethodType, for example (int, long) String from
                // decryptType.
                if (!((CallSite) v).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return v;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects a bootstrap with fewer than two parameters, or one whose first parameter
                // is not Lookup, before invoking it.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                // identity for the class in args[2] converts the bootstrap result to that type; a
                // result that does not fit throws, and that throwable is wrapped below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // A cause that is already a LinkageError is returned as is.
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();

            // Defaults to IncompatibleClassChangeError, and the checks below narrow it. For
            // example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() == null ? cause : cause.getCause());

            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        Object get() {
            // A stored error is thrown on every call, so a failed link keeps failing the same way.
            if (error != null)
                throw error;
            return value;
        }
    }

    private static String decryptClassName(int p0, long p1) {
        // Slot 0 pairs with id 0. The other accessors use slot id + 1: the method name, id 1, uses
        // slot 2, and the error suffix, id 5, uses slot 6.
        CallSiteLinker linker = CallSiteLinker.cells.get(0);
        if (linker == null) {
            try {
                // The name argument only labels c's error message. BootstrapMethodError is a
                // LinkageError, so bootstrap failures, and an error cached in slot 1, are stored
                // in this slot.
                linker = CallSiteLinker
                        .keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String signature, which the int and long
            // parameters and the String cast supply.
            return (String) ((CallSite)linker.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw CallSiteLinker.pass((Throwable) e);
        }
    }

    private static String decryptMethodName(int p0, long p1) {
        // Follows the linking pattern of decryptClassName, using slot 2 for id 1.
        CallSiteLinker linker = CallSiteLinker.cells.get(2);
        if (linker == null) {
            try {
                linker = CallSiteLinker
                        .keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite)linker.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw CallSiteLinker.pass((Throwable) e);
        }
    }

    private static String decryptDefaultTitle(int p0, long p1) {
        // Follows the same pattern with slot 3; sendTitle calls it with id 2 only when the title
        // is empty.
        CallSiteLinker linker = CallSiteLinker.cells.get(3);
        if (linker == null) {
            try {
                linker = CallSiteLinker
                        .keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite)linker.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw CallSiteLinker.pass((Throwable) e);
        }
    }

    private static String decryptDefaultSubtitle(int p0, long p1) {
        // Follows the same pattern with slot 4; sendTitle calls it with id 3 only when the
        // subtitle is empty.
        CallSiteLinker linker = CallSiteLinker.cells.get(4);
        if (linker == null) {
            try {
                linker = CallSiteLinker
                        .keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite)linker.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw CallSiteLinker.pass((Throwable) e);
        }
    }

    private static String decryptErrorPrefix(int p0, long p1) {
        // Follows the same pattern with slot 5 for id 4, the start of the failure message.
        CallSiteLinker linker = CallSiteLinker.cells.get(5);
        if (linker == null) {
            try {
                linker = CallSiteLinker
                        .keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite)linker.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw CallSiteLinker.pass((Throwable) e);
        }
    }

    private static String decryptErrorSuffix(int p0, long p1) {
        // Follows the same pattern with slot 6 for id 5, the end of the failure message.
        CallSiteLinker linker = CallSiteLinker.cells.get(6);
        if (linker == null) {
            try {
                linker = CallSiteLinker
                        .keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite)linker.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            // Any throwable from the target, including the checked crypto exceptions, passes up
            // unchanged.
            throw CallSiteLinker.pass((Throwable) e);
        }
    }
}
