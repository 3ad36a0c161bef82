/*
 * Validates an outgoing packet and hands it to an explicit target or, failing that, to the first
 * connected player, reporting success as a boolean. The messages for rejected input come from a
 * table of Base64 DES ciphertexts. The static initializer fills that table before any call. Each
 * message is decrypted on first use by a, which is reached through a MutableCallSite built by the
 * bootstrap c. CallSiteCache holds, per cell, the linked site or the LinkageError from linking it,
 * and all threads share that entry.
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

public abstract class AbstractChatHandler<V extends PluginWrapper<?>>
        implements PacketCodec {
    /**
     * Integer.reverse(-1) is -1, so zeroValue & maskA in handle leaves zeroValue unchanged.
     */
    private static int maskA = Integer.reverse(-1);

    /**
     * Java uses only the low five bits of an int shift count, so 86 acts as 22 and -86 as 10;
     * 12582912 is 3 << 22, >>> 22 gives 3, << 10 overflows to 0, and the OR yields 3.
     */
    private static int encryptedCount = (12582912 >>> 86 | 12582912 << ~86 + 1) & ~0;

    /**
     * Must be allocated before the static block calls initStrings; the field order above ensures
     * encryptedCount is already 3 here.
     */
    private static String[] encryptedStrings = new String[encryptedCount];

    /**
     * Integer.reverse(Integer.MIN_VALUE) is 1, so handle returns true after delivering to an
     * explicit target.
     */
    private static int enabledFlag = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Reversing 0xC0000000 gives 3, which sizes decryptedStrings, so a only accepts indexes 0 to
     * 2.
     */
    private static int cacheSize = Integer.reverse(-1073741824);

    /**
     * Evaluates to 0, the table index for the null-protocol message.
     */
    private static int state = (0 >>> 67 | 0 << ~67 + 1) & ~0;

    /**
     * Reversing 1 << 30 gives 2, the table index for the null-packet message.
     */
    private static int flag = Integer.reverse(1073741824);

    /**
     * keyMix and keyLow are built from the same constants as seed and seedC, so decryptLinked and
     * decryptLinkedC pass a the same long key.
     */
    private static long seedC = Long.reverse(-5620492334958379008L);

    /**
     * A shift count of 191 acts as 31, so MIN_VALUE >>> 31 is 1 and the left shift by 1 is 0,
     * giving 1, the empty-protocol message index.
     */
    private static int zeroValue = (Integer.MIN_VALUE >>> 191 | Integer.MIN_VALUE << ~191 + 1) &
            ~0;

    /**
     * Also 1, so delivery to the first connected player returns true.
     */
    private static int altFlag = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Supplies the player list that handle falls back to when no target is given.
     */
    protected final V plugin;

    /**
     * 0, so handle returns false when no connected player is found.
     */
    private static int disabledFlag = Integer.reverse(0);

    private static long seedB = Long.reverse(-6448195040773710169L);

    private static long keyLow = Long.reverse(-5620492334958379008L);

    private static long seed = Long.reverse(1478140303398362791L);

    /**
     * An entry stays null until a decrypts that index, and later calls return the stored string.
     */
    private static String[] decryptedStrings = new String[cacheSize];

    private static long keyMix = Long.reverse(1478140303398362791L);

    /**
     * Assigned only inside initStrings.
     */
    private static long keyHigh;

    // Bootstrap for the linked string lookups; binds to the static method "a" by name.
    private static Object c(MethodHandles.Lookup lookup, String name,
                            MethodType type) {
        try {
            // asType adapts the found handle to the requested type, so the type check in
            // CallSiteCache.site passes. Any lookup failure becomes a RuntimeException whose
            // message includes the requested name and type.
            return new MutableCallSite(lookup.findStatic(AbstractChatHandler.class, new String(new byte[] { 97 },
                            StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder15.E(
                            "\u04e7\u0509\u050b\u04eb\u050f\u052e\u0526\u053c\u0528\u04f7\u0535\u052b\u0539\u0533\u04fc\u0521\u0543\u0542\u053a\u0540\u053a\u050f",
                            (byte) 3, 69),
                    AbstractChatHandler.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(
                    ErrorMessageDecoder.A("\u00e8\u00f5\u00f4\u00b7\u00f7\u00f3\u00ee\u00f7\u0102\u00f1\u00be\u00f3\u00f9\u00f3\u0107\u00c3\u044d\u0452\u0440\u0450\u0458\u0459\u0459\u045d\u0459\u00d8",
                            (byte) 3, 65) + name
                            + MessageDecoderHelper3.A("\u00bf", (byte) 3, 65) + type.toString(),
                    e);
        }
    }

    /**
     * The instance is stored as given, without a null check.
     */
    public AbstractChatHandler(V instance) {
        this.plugin = instance;
    }

    /**
     * Checks run in this order: null protocol, empty String protocol, null packet. Each throws
     * IllegalArgumentException with table entry 0, 1 or 2 as its message. A protocol that is not a
     * String skips the emptiness check.
     */
    @Override
    public boolean handle(ChatTarget customPlayer, ChannelType2 type, Object protocol,
                          byte[] packet) {
        if (protocol == null) {
            throw new IllegalArgumentException(decryptLinked(state, seed ^ seedC));
        } else if (protocol instanceof String && ((String) protocol).isEmpty()) {
            throw new IllegalArgumentException(decryptLinkedB(zeroValue & maskA, seedB));
        } else if (packet == null) {
            throw new IllegalArgumentException(decryptLinkedC(flag, keyMix ^ keyLow));
        }
        // An explicit target receives the packet whether or not it is connected.
        if (customPlayer != null) {
            customPlayer.handle(this.plugin, type, protocol, packet);
            return enabledFlag != 0;
        }
        // Only the first connected player receives the packet, because the loop returns after one
        // delivery.
        for (ChatTarget onlinePlayer : this.plugin.getAliases().getPlayers()) {
            if (onlinePlayer.isConnected()) {
                onlinePlayer.handle(this.plugin, type, protocol, packet);
                return altFlag != 0;
            }
        }
        return disabledFlag != 0;
    }

    // Fills the encrypted string table read by a(int, long).
    private static void initStrings() {
        try {
            keyHigh = -1910938004682784472L;
            // Both initStrings and a XOR their key with 0x4bf65ce169a34c84L before splitting it
            // into DES key bytes.
            long l = keyHigh ^ 0x4bf65ce169a34c84L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] { 'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P',
                    'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g' }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 'D', 'E', 'S' },
                    StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            // Shifting left by 8*i and then right by 56 extracts byte i in big-endian order, so
            // keyBytes[0] holds the most significant byte.
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Since count is 1, the loop runs once with i = 0, and case 0 writes entries 0 to 2.
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoder05.D("\u04d3\u04d4\u04c2\u04de\u04de\u04fc\u04e6\u04f9\u04f2\u04e3\u04e2\u04cf\u04f3\u04ce\u04f3\u0504\u04d2\u0502\u0517\u050e\u0518\u04fe\u0509\u04dd\u051b\u04f3\u04f3\u04ee\u04de\u051e\u0519\u051c",
                                (byte) 73, 68);
                        encryptedStrings[1] = StringDecoder25.A("\u0154\u0155\u0143\u015f\u015f\u017d\u0167\u017a\u0173\u0164\u0163\u0150\u0174\u014f\u0174\u0185\u0153\u0183\u0198\u018f\u0199\u017c\u016a\u0189\u018a\u0180\u018c\u0174\u015c\u0163\u0174\u0167\u0174\u0164\u0178\u019c\u01a3\u01a2\u016e\u01a8\u016a\u0185\u01a2\u0179",
                                (byte) 73, 65);
                        encryptedStrings[2] = StringDecoder09.D("\u04d5\u04d2\u04fb\u04fb\u04f5\u04f9\u0504\u050f\u04ce\u050a\u04dd\u04df\u04fe\u050b\u04f7\u04d7\u04f6\u050f\u04ea\u04f9\u04f2\u04f0\u04d1\u051c\u04fa\u04df\u0501\u04fd\u04fc\u04e0\u051a\u04fb\u0500\u0524\u0517\u0515\u0515\u04f7\u04fe\u051f\u04fb\u04ee\u052d\u04f8",
                                (byte) 73, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder11.C("\u04d3\u04d4\u04c2\u04de\u04de\u04fc\u04e6\u04f9\u04f2\u04e3\u04e2\u04cf\u04f3\u04ce\u04f3\u0504\u04d2\u0502\u0517\u050e\u0518\u04fb\u04d9\u051b\u050d\u04ff\u04fe\u050f\u04e4\u04f7\u051a\u0516\u051d\u04fa\u0504\u04e5\u0518\u04f8\u0507\u0527\u0527\u0504\u052d\u04f8",
                                (byte) 73, 67);
                        encryptedStrings[1] = StringDecoder27.B("\u0154\u0155\u0143\u015f\u015f\u017d\u0167\u017a\u0173\u0164\u0163\u0150\u0174\u014f\u0174\u0185\u0153\u0183\u0198\u018f\u0199\u017c\u016a\u0189\u018a\u0180\u018c\u0174\u015c\u0163\u0174\u0167\u01a1\u018b\u01a2\u019d\u016b\u018a\u01ab\u0170\u01a8\u0182\u0194\u0179",
                                (byte) 73, 66);
                        encryptedStrings[2] = ChatStringDecoderHelper.C("\u04d5\u04d2\u04fb\u04fb\u04f5\u04f9\u0504\u050f\u04ce\u050a\u04dd\u04df\u04fe\u050b\u04f7\u04d7\u04f6\u050f\u04ea\u04f9\u04f2\u04f0\u04d1\u051c\u04fa\u04df\u0501\u04fd\u04fc\u04e0\u051a\u04fb\u0516\u0516\u04f5\u04fc\u04e3\u04ec\u04ef\u052b\u050b\u0525\u04ee\u04f8",
                                (byte) 73, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = ChatStringDecoderHelper.C("\u04f9\u04fd\u04ea\u04d8\u04bf\u050b\u050d\u04e5\u04e2\u0502\u04ca\u04d8",
                                (byte) 73, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder24.A("\u017f\u017c\u0188\u0162\u0185\u018a\u0171\u015e\u0185\u0189\u017f\u0194\u0170\u0188\u0187\u0184\u018c\u0168\u016d\u016f\u018b\u018d\u0164\u0165",
                                (byte) 73, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions pass through unchanged, and any throwable escaping here fails
            // class initialization.
            throw rethrow(undeclared);
        }
    }

    // Decrypts and caches entry "index"; invoked through the call sites linked by c.
    private static String a(final int index, final long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        // The same 0x4bf65ce169a34c84L mixing used in initStrings, with 0x4d also folded in.
        final long mixedKey = key ^ 0x4dL ^ 0x4bf65ce169a34c84L;
        // Decryption happens only on the first request for an index.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(
                        new String(
                                new byte[] { 'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P',
                                        'a', 'd', 'd', 'i', 'n', 'g' },
                                StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory
                        .getInstance(new String(new byte[] { 'D', 'E', 'S' }, StandardCharsets.UTF_8));
            } catch (final Exception ex) {
                // Raised when the DES cipher or key factory is not available.
                throw new RuntimeException(AliasStringDecoder.E(
                        "\u0569\u0576\u0575\u0538\u0578\u0574\u056f\u0578\u0583\u0572\u053f\u0574\u057a\u0574\u0588\u0544\u08ce\u08d3\u08c1\u08d1\u08d9\u08da\u08da\u08de\u08da",
                        (byte) 74, 69));
            }
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the key bytes are built exactly as in
            // initStrings.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The stored ciphertext is Base64-decoded, decrypted, then read as UTF-8. An index
            // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            decryptedStrings[index] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so the original
     * throwable, even a checked one, propagates as is. The return type lets callers write throw
     * rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Uses cell 0. The first call builds the call site through bootstrapHandle with this name and
     * decryptType, and a LinkageError is stored so each later call rethrows it instead of
     * relinking. invokeExact requires exactly (int, long) returning String.
     */
    private static String decryptLinked(int i, long l) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()),
                        null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 1 caches the handle to c. Reflective failures are converted to LinkageError subclasses
     * by CallSiteCache.failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(AbstractChatHandler.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(exception));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, which must match the signature of c or
     * findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] cls = new Class<?>[3];
        cls[0] = MethodHandles.Lookup.class;
        cls[1] = String.class;
        cls[2] = MethodType.class;
        return MethodType.methodType(Object.class, cls);
    }

    /**
     * (int, long) returning String, the shape that both a and the invokeExact calls require.
     */
    private static MethodType decryptType() {
        Class<?>[] cls = new Class<?>[2];
        cls[0] = int.class;
        cls[1] = long.class;
        return MethodType.methodType(String.class, cls);
    }

    /**
     * Works the same as decryptLinked but with cell 2, so it holds its own call site.
     */
    private static String decryptLinkedB(int i, long l) {
        CallSiteCache value = CallSiteCache.cells.get(2);
        if (value == null) {
            try {
                value = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()),
                        null);
            } catch (LinkageError error) {
                value = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Works the same as decryptLinked but with cell 3.
     */
    private static String decryptLinkedC(int i, long l) {
        CallSiteCache value = CallSiteCache.cells.get(3);
        if (value == null) {
            try {
                value = CallSiteCache.keep(3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()),
                        null);
            } catch (LinkageError error) {
                value = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    static {
        // Reassigns the values the field initializers already set, then runs initStrings once
        // every array is allocated.
        state = (0 >>> 67 | 0 << ~67 + 1) & ~0;
        seed = Long.reverse(1478140303398362791L);
        seedC = Long.reverse(-5620492334958379008L);
        zeroValue = (Integer.MIN_VALUE >>> 191 | Integer.MIN_VALUE << ~191 + 1) & ~0;
        seedB = Long.reverse(-6448195040773710169L);
        flag = Integer.reverse(1073741824);
        keyMix = Long.reverse(1478140303398362791L);
        keyLow = Long.reverse(-5620492334958379008L);
        initStrings();
    }

    // One lazily linked value (or its linkage error) per call site cell.
    private static final class CallSiteCache {
        /**
         * Cells 0, 2 and 3 hold call sites and cell 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored entry, and a thread that loses the race
         * returns the winner's entry, so concurrent first callers share one call site.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is rethrown on every call, so failed linking is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Rejects a bootstrap result that is not a CallSite or whose target type differs from
         * arguments[2], the MethodType passed in. Errors propagate unchanged and anything else is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if ((bootstrap.type().parameterCount() < 2)
                        || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the more specific
         * checks win, so NoSuchMethodException becomes NoSuchMethodError, and the new error's
         * cause is the original cause or, if there is none, the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if ((exception instanceof IllegalAccessException)) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if ((exception instanceof NoSuchMethodException)) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if ((exception instanceof NoSuchFieldException)) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as rethrow, so exceptions from a reach callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable)
                throws T {
            throw (T) throwable;
        }
    }
}
