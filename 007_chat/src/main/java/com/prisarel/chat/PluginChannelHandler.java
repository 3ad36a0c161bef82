/*
 * Registers and unregisters plugin message channels on the proxy by tag string, and can attach a
 * listener handle when registering. The error messages for bad argument types come from a
 * three-entry table of Base64 ciphertext that the static initializer fills. That table is reached
 * through call sites that are linked the first time they are used. The call sites and the
 * bootstrap handle are cached in a four-slot atomic array of LinkageCell. Entries in the table are
 * decrypted lazily and kept in decryptedCache, so each index is decrypted at most once.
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

public class PluginChannelHandler extends AbstractChatHandler<ChannelKind> {

    public PluginChannelHandler(ChannelKind kind) {
        super(kind);
    }

    @Override
    public void sendTo(Object message, Object handle) {
        // A null handle is accepted and means register only; anything else must be a
        // PluginListenerRegistrar, or the thrown message names its actual class after the text
        // fetched for index 0.
        if (handle != null && !(handle instanceof PluginListenerRegistrar)) {
            throw new IllegalArgumentException(handleTypeMessage(argIndexStart, argKeyA) + handle.getClass().getCanonicalName());
        }
        // The message is the channel tag and must be a String; the type check on the handle runs
        // first.
        if (!(message instanceof String)) {
            throw new IllegalArgumentException(registerTypeMessage(argIndexA, argKeyB));
        }
        String tag = (String) message;
        // The channel is registered before any handle is attached; a non-null handle is then
        // passed to registerHandles with an empty array of extra handles.
        chatHandler.getPluginProvider().getProxy().registerChannel(tag);
        if (handle != null) chatHandler.registerHandles((MessageHandler2) handle, new MessageHandler2[emptyArrayLength]);
    }

    @Override
    public void receive(Object message) {
        // Passing a null handle makes receive register the channel with no listener.
        sendTo(message, null);
    }

    @Override
    public void send(Object message) {
        if (!(message instanceof String)) {
            // The key for index 2 is the XOR of two constants, whereas indexes 0 and 1 each take a
            // single constant.
            throw new IllegalArgumentException(unregisterTypeMessage(argIndexB, argKeyC ^ argKeyD));
        }
        // Only a String tag reaches the proxy; any other type is rejected above with the message
        // for index 2.
        chatHandler.getPluginProvider().getProxy().unregisterChannel((String) message);
    }

    private static final int argIndexStart = 0; private static final int emptyArrayLength = 0;
    /**
     * Java masks int shift counts to five bits, so 205 becomes 13 and -205 becomes 19; 8192>>>13
     * is 1 and 8192<<19 overflows to 0, so argIndexA is 1, while argIndexB is
     * Integer.reverse(1<<30), which is 2.
     */
    private static final long argKeyA = Long.reverse(-5319716684454777956L); private static final int argIndexA = 8192 >>> 205 | 8192 << (~205) + 1;
    private static final long argKeyB = Long.reverse(-5319716684454777956L); private static final int argIndexB = Integer.reverse(1 << 30);
    private static final long argKeyC = Long.reverse(-7769674881744327780L); private static final long argKeyD = Long.reverse(2449958197289549824L);

    private static final long masterKey = 4167336751750788137L;
    /**
     * Both shift counts reduce to 0 modulo 32, so encryptedSize is 3|3, which is 3.
     */
    private static final int encryptedSize = 3 >>> 64 | 3 << (-64);
    /**
     * 196608 is 3<<16; both shifts reduce to 16, giving 3 and 0, and the mask and subtraction
     * leave 3, so the cache has one slot per table entry.
     */
    private static String[] decryptedCache = new String[((196608 >>> 112 | 196608 << (~112) + 1) & ~0) - 0];
    private static String[] encryptedStrings8 = new String[encryptedSize];

    static {
        try {
            // The masterKey constant is XORed with the same constant that a() applies after its
            // own XOR.
            long key = masterKey ^ 0xf020ec9d61e29e23L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (8 + 60), (byte) (13 + 56), (byte) (16 + 67), (byte) (44 + 3), (byte) (49 + 18), (byte) (39 + 27), (byte) (46 + 21), (byte) (28 + 19), (byte) (31 + 49), (byte) (15 + 60), (byte) (59 + 8), (byte) (52 + 31), (byte) (41 + 12), (byte) (45 + 35), (byte) (61 + 36), (byte) (36 + 64), (byte) (83 + 17), (byte) (99 + 6), (byte) (88 + 22), (byte) (83 + 20)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (4 + 64), (byte) (5 + 64), (byte) (19 + 64)}, StandardCharsets.UTF_8));

            // The 64-bit key is split big-endian into DES key bytes; for example
            // 0x0102030405060708 yields bytes 01 through 08, since each left shift brings byte i
            // to the top before >>> 56.
            byte[] key64 = new byte[8];
            key64[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                key64[i] = (byte) (key << i * 8 >>> 56);
            }

            // An all-zero eight-byte IV is used here and in a(), so the same key always gives the
            // same plaintext for the same ciphertext.
            cipher.init(Cipher.DECRYPT_MODE,
                    secretKeyFactory.generateSecret(new DESKeySpec(key64)),
                    new IvParameterSpec(new byte[8]));

            // The loop runs once with i equal to 0, so the case 0 branch fills all three slots of
            // encryptedStrings8 that a() reads.
            for (int i = 0; i < 0 + 1; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings8[0] = ShiftedText.decode("\u05a2\u055e\u0580\u058c\u0587\u0587\u059f\u0593\u0586\u05ac\u05a8\u05a6\u05b5\u0575\u0584\u05a9\u0596\u0576\u0593\u0592\u05a0\u05a9\u05c2\u0574\u05c1\u057b\u05a4\u057c\u0590\u0595\u0583\u05bf", (byte) 118, 69);
                        encryptedStrings8[1] = MaskedText.decode("\u057f\u056a\u058e\u05ac\u0581\u05a2\u05a2\u058d\u057f\u056a\u056d\u0597\u0593\u0570\u05ac\u0576\u05b0\u05b5\u05b8\u0570\u059e\u0593\u057a\u05b5\u0579\u05ba\u0596\u05c2\u0585\u0586\u0594\u0592\u05c3\u05cb\u05bb\u05c1\u05c8\u05a4\u05c3\u05b2\u05be\u05c1\u05a5\u059a", (byte) 118, 69);
                        encryptedStrings8[2] = ScrambledText.decode("\u057f\u056a\u058e\u05ac\u0581\u05a2\u05a2\u058d\u057f\u056a\u056d\u0597\u0593\u0570\u05ac\u0576\u05b0\u05b5\u05b8\u0570\u059e\u0593\u057a\u05b5\u0579\u05ba\u0596\u05c2\u0585\u0586\u0594\u0592\u05c3\u05cb\u05bb\u05c1\u05c8\u05a4\u05c3\u05b2\u05be\u05c1\u05a5\u059a", (byte) 118, 70);
                        break;
                    case 1:
                        encryptedStrings8[0] = EncodedText.decode("\u01db\u0197\u01b9\u01c5\u01c0\u01c0\u01d8\u01cc\u01bf\u01e5\u01e1\u01df\u01ee\u01ae\u01bd\u01e2\u01cf\u01af\u01cc\u01cb\u01d9\u01d5\u01f8\u01c4\u01b2\u01e8\u01bd\u01ca\u01bc\u01f5\u0200\u01eb", (byte) 118, 66);
                        encryptedStrings8[1] = KeyedText.decode("\u01b8\u01a3\u01c7\u01e5\u01ba\u01db\u01db\u01c6\u01b8\u01a3\u01a6\u01d0\u01cc\u01a9\u01e5\u01af\u01e9\u01ee\u01f1\u01a9\u01d7\u01cc\u01b3\u01ee\u01b2\u01f3\u01cf\u01fb\u01be\u01bf\u01cd\u01cb\u01dd\u01e2\u01f2\u01c3\u01f8\u01c6\u01f4\u0201\u01e8\u0207\u01e6\u01d3", (byte) 118, 66);
                        encryptedStrings8[2] = HiddenText.decode("\u01b8\u01a3\u01c7\u01e5\u01ba\u01db\u01db\u01c6\u01b8\u01a3\u01a6\u01d0\u01cc\u01a9\u01e5\u01af\u01e9\u01ee\u01f1\u01a9\u01d7\u01cc\u01b3\u01ee\u01b2\u01f3\u01cf\u01fb\u01be\u01bf\u01cd\u01cb\u01dd\u01db\u01d2\u01d4\u01d6\u01da\u01e5\u01bd\u01c5\u01ca\u01de\u01d3", (byte) 118, 65);
                        break;
                    case 2:
                        encryptedStrings8[0] = VeiledText.decode("\u05a1\u0594\u0565\u059d\u0597\u0567\u0563\u057b\u05ae\u0586\u0572\u05b6\u0597\u05ab\u0593\u05a4\u0584\u0574\u0598\u05b4\u059b\u05ac\u0573\u057e\u057d\u0580\u05a5\u0590\u05a0\u0598\u05c3\u05cb", (byte) 118, 69);
                        break;
                    case 4:
                        encryptedStrings8[0] = HiddenText.decode("\u01c0\u01b3\u01a0\u01a1\u01df\u019b\u01d8\u01e9\u01da\u01e5\u01ee\u01e5\u01cc\u01ec\u01ae\u01e8\u01b0\u01c4\u01e7\u01ca\u01f5\u01e5\u01d4\u01e7\u01d4\u01f2\u01d3\u01bd\u01fa\u01ff\u01f3\u01f5", (byte) 118, 65);
                        break;
                }
            }
        } catch (Throwable t) {
            // A failure here aborts class initialization; the JVM wraps a non-Error throwable in
            // ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The unchecked cast lets a checked throwable escape without a throws clause, and the
     * RuntimeException return type lets callers write throw rethrowUnchecked(t).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    // Looked up by name from c(...); decrypts and caches the string table entry at the given index.
    private static String a(final int index, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x44 and then with the same constant as masterKey before
        // it becomes the DES key.
        final long h_s_key = ((key ^ 0x44)) ^ 0xf020ec9d61e29e23L;

        // index must be 0 to 2, the length of both arrays; the cache check runs outside any lock,
        // so concurrent first calls may each decrypt, and each stores the same result.
        if (decryptedCache[index] == null) {
            final Cipher cipher;
            final SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (42 + 26), (byte) (11 + 58), (byte) (69 + 14), (byte) (34 + 13), (byte) (40 + 27), (byte) (29 + 37), (byte) (12 + 55), (byte) (12 + 35), (byte) (79 + 1), (byte) (38 + 37), (byte) (49 + 18), (byte) (5 + 78), (byte) (47 + 6), (byte) (16 + 64), (byte) (50 + 47), (byte) (74 + 26), (byte) (80 + 20), (byte) (35 + 70), (byte) (65 + 45), (byte) (66 + 37)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (4 + 64), (byte) (60 + 9), (byte) (6 + 77)}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(SealedText.decode("\u04d8\u04e5\u04e4\u04a7\u04e7\u04e3\u04de\u04e7\u04f2\u04e1\u04ae\u04e3\u04e9\u04e3\u04f7\u04b3\u0843\u083a\u0842\u0823\u0846\u081d\u0847\u0854\u0849\u0841\u0856\u084f\u0859\u083b", (byte) 64, 68));
            }

            // The key bytes are split big-endian in the same way as in the static initializer.
            final byte[] longKey = new byte[8];
            longKey[0] = (byte) (h_s_key >>> 56);

            for (int i = 1; i < 8; i++) {
                longKey[i] = (byte) (h_s_key << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE,
                    secretKeyFactory.generateSecret(new DESKeySpec(longKey)),
                    new IvParameterSpec(new byte[8]));

            // The table entry is Base64-decoded, decrypted and read as UTF-8; a wrong key surfaces
            // as BadPaddingException or garbled text.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings8[index])), StandardCharsets.UTF_8);
        }

        return decryptedCache[index];
    }

    // Bootstrap method, looked up by name from bootstrapHandle().
    private static Object c(final MethodHandles.Lookup lookup, final String invokedName, final MethodType invokedType) {
        try {
            // The method is found in this class by a name and a descriptor string, and asType
            // adapts it to the requested type before it is wrapped in a MutableCallSite.
            return new MutableCallSite(lookup
                    .findStatic(PluginChannelHandler.class, new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(CodedText.decode("\u0143\u0165\u0167\u0147\u016b\u018a\u0182\u0198\u0184\u0153\u0191\u0187\u0195\u018f\u0158\u017d\u019f\u019e\u0196\u019c\u0196\u016b", (byte) 78, 65), PluginChannelHandler.class.getClassLoader()))
                    .asType(invokedType));
        } catch (Exception e) {
            // Lookup failures are wrapped in a RuntimeException whose message includes the
            // requested name and type.
            throw new RuntimeException(WrappedText.decode("\u017e\u018b\u018a\u014d\u018d\u0189\u0184\u018d\u0198\u0187\u0154\u0189\u018f\u0189\u019d\u0159\u04e9\u04e0\u04e8\u04c9\u04ec\u04c3\u04ed\u04fa\u04ef\u04e7\u04fc\u04f5\u04ff\u04e1\u0173", (byte) 78, 66) + invokedName + PackedText.decode("\u0544", (byte) 78, 70) + invokedType.toString(), e);
        }
    }

    private static String handleTypeMessage(final int index, final long key) {
        // Slot 0 holds the call site for this method alone; the other message methods use slots 2
        // and 3.
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                // The call site is linked on first use with the shared bootstrap handle, and a
                // LinkageError is stored instead of the site, so every later call rethrows it
                // without retrying.
                linked = LinkageCell.keep(0,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int,long)String; the int and long arguments and
            // the String cast provide it, and any other shape throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle that all three message methods pass to
        // LinkageCell.site.
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1,
                        MethodHandles.lookup().findStatic(PluginChannelHandler.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException cause) {
                // Reflective lookup failures become the matching LinkageError so they can be
                // cached and rethrown like a linkage failure.
                linked = LinkageCell.keep(1, null, LinkageCell.failure(cause));
            } catch (LinkageError cause) {
                linked = LinkageCell.keep(1, null, cause);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The parameters are Lookup, String and MethodType and the return type is Object, matching
        // c so that findStatic resolves it.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        // Each call site must end up with the type (int,long)String, and site() checks the linked
        // target against it.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String registerTypeMessage(final int index, final long key) {
        // Slot 2 is linked in the same way as slot 0, but in its own cell.
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String unregisterTypeMessage(final int index, final long key) {
        // This uses the same call-site name as slot 0 but keeps its own cell, so it links and
        // caches a separate call site.
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static final class LinkageCell {
        /**
         * The four slots are 0, 2 and 3 for the message call sites and 1 for the bootstrap handle;
         * a null slot means not yet linked.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(4);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first cell stored, so racing callers all get the same value
            // or error back.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown on every get, so a failed link is never retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args holds the lookup, the name and the MethodType in that order, so args[2] is
                // the type the target must have.
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                // Errors such as the ClassCastException wrapper cases pass through unchanged,
                // while any other throwable becomes a BootstrapMethodError.
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; the result
                // passes through identity on the class in args[2], which casts it to that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object constant = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(constant);
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // An existing LinkageError cause is returned as is; otherwise the type of the
            // reflective exception picks IllegalAccessError, NoSuchMethodError or
            // NoSuchFieldError, with IncompatibleClassChangeError as the default.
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
            // The new error keeps the underlying cause when there is one, and otherwise the
            // reflective exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Like rethrowUnchecked, this throws t unchanged, including checked exceptions, and
            // only returns a type so that it can be used after throw.
            throw (T) t;
        }
    }

}
