/*
 * A chat message component whose with* mutators refuse changes, while its edit* and copy methods
 * forward to superclass builders. The exception messages are not kept as literal strings: each
 * stringSiteN call lazily links a MutableCallSite by invoking the bootstrap c, which binds it to
 * a(int, long). a() derives a DES key from the long, decrypts the Base64 entry at that index of
 * encryptedStrings3 and caches the text in stringCache. The static initializer fills
 * encryptedStrings3 before any site runs, and CallSiteLinkage keeps each site's linked handle or
 * linkage failure in one shared cell, so linking is tried once per site.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

final class EncryptedComponent extends ChatMessageComponent {

    /**
     * The int and long fields below are the index and key pairs handed to the string sites: each
     * rejecting method passes one int as the array index and one long, or an XOR of two, as the
     * key a() turns into cipher key bytes.
     */
    private static int keyA = 0 >>> 129 | 0 << -129;
    private static long keyB = Long.reverse(4451430824749729616L);
    private static int keyC = Integer.reverse(Integer.MIN_VALUE);
    private static long keyD = Long.reverse(4451430824749729616L);
    private static int keyE = (33554432 >>> 88 | 33554432 << -88) & ~0;
    private static long keyF = Long.reverse(-4916056400180902064L);
    private static long keyG = Long.reverse(-8791026472627208192L);
    private static long keyH;
    /**
     * stringCache holds decrypted text and encryptedStrings3 its Base64 input, and a() reads both
     * with the same index, so each array must be longer than any index a site passes.
     */
    private static int cacheSize = Integer.reverse(-1073741824);
    private static String[] stringCache = new String[cacheSize];
    private static int stringCount = (24576 >>> 173 | 24576 << -173) & ~0;
    private static String[] encryptedStrings3 = new String[stringCount];

    static {
        // Runs before any static method of this class, so encryptedStrings3 is populated by the
        // time a string site first reaches a().
        initEncryptedStrings();
    }

    // Looked up by the name "a" from the call site bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming key is XORed with two constants to form the 64-bit value whose eight bytes
        // become the cipher key.
        long key2 = key ^ 0x61 ^ 0x89df32f9b2c10f55L;
        String str;
        Cipher cipher;
        SecretKeyFactory keyFactory;
        // Decrypts only on the first request for an index; later requests return the cached text.
        // Decryption errors are declared checked exceptions and reach the caller through
        // invokeExact and CallSiteLinkage.pass.
        if (stringCache[index] == null) {
            try {
                // The cipher and key factory are created anew on every cache miss; failure to
                // obtain either is wrapped in a RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (65 + 3), (byte) (37 + 32), (byte) (65 + 18),
                        (byte) (13 + 34), (byte) (40 + 27), (byte) (49 + 17), (byte) (27 + 40), (byte) (5 + 42),
                        (byte) (68 + 12), (byte) (71 + 4), (byte) (53 + 14), 83, (byte) (27 + 26), (byte) (32 + 48),
                        (byte) (47 + 50), (byte) (40 + 60), (byte) (17 + 83), (byte) (80 + 25), 110, (byte) (40 + 63)},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (24 + 44), 69, (byte) (40 + 43)},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(MessageDecryptor.decode("\u0176\u0183\u0182\u0145\u0185\u0181\u017C\u0185\u0190\u017F\u014C\u0181\u0187\u0181\u0195\u0151\u04C6\u04E4\u04CE\u04DB\u04CF\u04E9\u04F2\u04F3\u04BF\u04EF\u04F5\u04E0", (byte) 'J', 66));
            }
            byte[] keyBytes = new byte[8];
            // Big-endian split: byte i comes from shifting the top i bytes out and keeping the
            // next one, so a key2 of 0x0102030405060708 gives the bytes 01, 02, up to 08.
            keyBytes[0] = (byte) ((int) (key2 >>> 56));
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((int) (key2 << i * 8 >>> 56));
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted and read back as UTF-8 before being
            // cached.
            str = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings3[index])), StandardCharsets.UTF_8);
            stringCache[index] = str;
        } else {
            str = stringCache[index];
        }
        return str;
    }

    EncryptedComponent(String text) {
        super(text);
    }

    // Call site bootstrap, looked up by the name "c"
    private static Object c(MethodHandles.Lookup callingLookup, String name, MethodType type) {
        try {
            // Binds a MutableCallSite to the static a() and adapts it with asType to the type the
            // caller asked for, so its target type matches stringType(); the name argument is used
            // only in the error message.
            return new MutableCallSite(callingLookup.findStatic(EncryptedComponent.class, new String(new byte[]{
                    'a'
            }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FormatStringDecryptor.decodeDescriptor("\u0505\u0527\u0529\u0509\u052D\u054C\u0544\u055A\u0546\u0515\u0553\u0549\u0557\u0551\u051A\u053F\u0561\u0560\u0558\u055E\u0558\u052D", (byte) '!', 70), EncryptedComponent.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            // Any lookup, descriptor or adaptation failure becomes a RuntimeException that names
            // the requested site name and type.
            throw new RuntimeException(FormatStringDecryptor.decode("\u0124\u0131\u0130\u00F3\u0133\u012F\u012A\u0133\u013E\u012D\u00FA\u012F\u0135\u012F\u0143\u00FF\u0474\u0492\u047C\u0489\u047D\u0497\u04A0\u04A1\u046D\u049D\u04A3\u048E\u0117", (byte) '!', 66) + name + StringDecoder06.decode("\u00FB", (byte) '!', 66) + type.toString(), ex);
        }
    }

    @Override
    public <T> ChatMessageComponent withHoverAction(HoverEvent.Action<T> hoverAction, T hoverData) {
        // Hover actions are always rejected, with the message resolved through stringSite0.
        throw new UnsupportedOperationException(stringSite0(keyC, keyD));
    }

    @Override
    public ChatMessageComponent withText(String text) {
        // Only empty text is accepted, and then the component is returned unchanged.
        if (!text.isEmpty()) {
            throw new UnsupportedOperationException(stringSite1(keyE, keyF ^ keyG));
        }
        return this;
    }

    @Override
    public ChatMessageComponent withClickAction(ClickEvent.Action clickAction, String clickData) {
        // Click actions are always rejected, with the message resolved through stringSite2.
        throw new UnsupportedOperationException(stringSite2(keyA, keyB));
    }

    @Override
    public ChatComponent editSuggest(String suggest) {
        // Forwards straight to the superclass's suggestCommand, as the other edit methods below do
        // with their matching superclass builders.
        return super.suggestCommand(suggest);
    }

    @Override
    public Component cloneComponent() {
        // cloneComponent and clone both return super.copy(), so the two give the same kind of
        // copy.
        return super.copy();
    }

    @Override
    public ChatComponent editText(String text) {
        // Delegates to withText, so any non-empty text throws here as well.
        return withText(text);
    }

    @Override
    public ChatComponent editUrl(String url) {
        return super.openUrl(url);
    }

    @Override
    public ChatComponent editChildren(List children) {
        return super.addChildren(children);
    }

    @Override
    public ChatComponent editHover(String hover) {
        return super.hoverText(hover);
    }

    @Override
    public ChatComponent editCommand(String command) {
        return super.runCommand(command);
    }

    @Override
    public Object component() {
        return super.getComponent();
    }

    @Override
    public Object clone() {
        return super.copy();
    }

    private static void initEncryptedStrings() {
        try {
            keyH = 784038480275923933L;
            // The seed is XORed with the same constant a() uses, then split into eight big-endian
            // key bytes below.
            long key = keyH ^ 0x89df32f9b2c10f55L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (52 + 17), (byte) (66 + 17),
                    (byte) (15 + 32), (byte) (18 + 49), (byte) (58 + 8), (byte) (39 + 28), (byte) (2 + 45),
                    (byte) (55 + 25), (byte) (7 + 68), (byte) (62 + 5), 83, (byte) (29 + 24), (byte) (54 + 26),
                    (byte) (80 + 17), (byte) (88 + 12), (byte) (61 + 39), (byte) (47 + 58), (byte) (90 + 20),
                    (byte) (15 + 88)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (54 + 15),
                    (byte) (51 + 32)}, StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyBytes.length; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        // Entries 0 to 2 receive Base64 text produced by the decoder classes; a()
                        // later decrypts them by index.
                        encryptedStrings3[0] = HoverStringDecryptor.decode("\u0563\u0554\u053C\u0554\u0567\u0557\u053F\u054F\u052D\u0560\u055A\u0560\u0525\u0547\u0543\u054A\u0534\u0550\u0571\u0551\u056F\u0533\u0578\u0535\u0538\u055F\u056E\u0551\u053C\u0571\u057A\u0586", (byte) '2', 69);
                        encryptedStrings3[1] = ClickStringDecryptor.decode("\u0158\u0149\u0131\u0149\u015C\u014C\u0134\u0144\u0122\u0155\u014F\u0155\u011A\u013C\u0138\u013F\u0129\u0145\u0166\u0146\u0164\u0128\u016D\u012A\u012D\u0154\u0163\u0146\u0131\u0166\u016F\u017B", (byte) '2', 65);
                        encryptedStrings3[2] = StringDecoder26.decode("\u0158\u0149\u0131\u0149\u015C\u014C\u0134\u0144\u0122\u0155\u014F\u0155\u011A\u013C\u0138\u013F\u0129\u0145\u0166\u0146\u0164\u0128\u016D\u012A\u012D\u0154\u0163\u0146\u0131\u0166\u016F\u017B", (byte) '2', 66);
                        break;
                    case 1:
                        encryptedStrings3[0] = StringDecoder14.decode("\u04C0\u04B1\u0499\u04B1\u04C4\u04B4\u049C\u04AC\u048A\u04BD\u04B7\u04BD\u0482\u04A4\u04A0\u04A7\u0491\u04AD\u04CE\u04AE\u04CC\u04D7\u04D7\u0493\u04B3\u04AF\u04DE\u04AF\u04D7\u04AF\u04DA\u04A2", (byte) '2', 67);
                        encryptedStrings3[1] = CommandStringDecryptor.decode("\u0563\u0554\u053C\u0554\u0567\u0557\u053F\u054F\u052D\u0560\u055A\u0560\u0525\u0547\u0543\u054A\u0534\u0550\u0571\u0551\u056F\u057B\u056A\u0534\u0567\u0571\u053E\u0538\u0543\u0543\u0575\u0574\u053E\u0545\u058A\u0556\u057E\u055C\u0584\u055B\u056F\u0548\u057B\u0556", (byte) '2', 69);
                        encryptedStrings3[2] = StringDecoder.decode("\u04C0\u04B1\u0499\u04B1\u04C4\u04B4\u049C\u04AC\u048A\u04BD\u04B7\u04BD\u0482\u04A4\u04A0\u04A7\u0491\u04AD\u04CE\u04AE\u04CC\u048F\u04DB\u04D4\u04D5\u04DC\u04B2\u04DE\u04CA\u04B0\u04D3\u04E4\u04E4\u04CE\u04DF\u04DB\u049E\u04B8\u04D8\u04A8\u04C4\u049F\u04CE\u04B3", (byte) '2', 68);
                        break;
                    case 2:
                        encryptedStrings3[0] = StringDecoderA.decode("\u048D\u04BA\u04B1\u04BF\u047A\u04BD\u04AA\u04A7\u048C\u04C8\u049E\u0493", (byte) '2', 68);
                        break;
                    case 4:
                        encryptedStrings3[0] = LabelStringDecryptor.decode("\u04C5\u04B2\u04C5\u047D\u049B\u0485\u0484\u04C2\u04C1\u049A\u04C6\u04C8\u04CE\u04C1\u04C2\u04BD\u04C9\u0487\u04D4\u04A6\u04C5\u04A1\u049E\u049F", (byte) '2', 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is thrown unchanged, so it surfaces as a failure to
            // initialize this class.
            throw rethrow(thrown);
        }
    }

    /**
     * T is erased, so the cast does nothing at run time and the original throwable is thrown as
     * is, letting checked exceptions escape without a throws clause; the RuntimeException return
     * type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String stringSite0(int index, long key) {
        // On first use the bootstrap runs with this class's lookup, a name and stringType(), and
        // the resulting site is stored in cell 0; a LinkageError is stored in its place, so every
        // later call rethrows it without trying to link again.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String signature at this call, which site()
            // has already checked against stringType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Throwables from a() or a cached linkage error pass through without wrapping.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c; a missing or inaccessible method is turned into the
        // matching LinkageError by failure() and cached just like a successful lookup.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedComponent.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match c's (Lookup, String, MethodType)Object signature, or findStatic fails.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringType() {
        // The (int, long)String type every string site expects; site() rejects a call site whose
        // target has any other type.
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static String stringSite1(int index, long key) {
        // Same linking pattern as stringSite0, kept in cell 2.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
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

    private static String stringSite2(int index, long key) {
        // Same linking pattern as stringSite0, kept in cell 3.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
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

    private static final class CallSiteLinkage {
        /**
         * Four slots shared by all sites: 0, 2 and 3 for the string sites and 1 for the bootstrap
         * handle; a slot, once set, is never replaced.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        /**
         * get() throws error when it is set and otherwise returns value.
         */
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(4);
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps whichever linkage was stored first, so if two threads link at
            // once both return the stored object and the other result is dropped.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and expected type, in the order c declares its
                // parameters.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected MethodType; a site whose target differs fails here
                // rather than later at invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            LinkageError error;
            // A LinkageError cause is returned as is. Otherwise the exception type picks the
            // error, and each later check overrides the IncompatibleClassChangeError default, so a
            // NoSuchMethodException becomes a NoSuchMethodError.
            if (thrown.getCause() instanceof LinkageError) {
                error = (LinkageError) thrown.getCause();
                return error;
            } else {
                error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The new error's cause is the original's cause when one exists, else the original
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Throws its argument unchanged, as rethrow does, so the Throwable from invokeExact needs
         * no wrapping or throws clause.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
