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

import lombok.Generated;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public class TextCipher {

    private final String text;
    private final String suffix;

    private static long replacementKey;
    private static String[] decryptedStrings;
    private static long endKeyMask;
    private static int endIndex;
    private static int replacementIndex;
    private static long prefixKey;
    private static String[] encryptedStrings;
    private static long endKey;
    private static int prefixIndex;
    private static int decryptedCount;
    private static long middleKey;
    private static long replacementKeyMask;
    private static long searchKey;
    private static int middleIndex;
    private static int encryptedCount;
    private static int searchIndexMask;
    private static int searchIndexBits = Integer.reverse(0);
    private static long keySeed;
    private static long middleKeyMask;

    static {
        searchIndexMask = Integer.reverse(-1);
        searchKey = Long.reverse(-5852170681199955953L);
        replacementIndex = (128 >>> 231 | 128 << -231) & ~0;
        replacementKey = Long.reverse(5388813988716802063L);
        replacementKeyMask = Long.reverse(-2017612633061982208L);
        prefixIndex = Integer.reverse(1073741824);
        prefixKey = Long.reverse(-5852170681199955953L);
        middleIndex = 96 >>> 37 | 96 << ~37 + 1;
        middleKey = Long.reverse(5388813988716802063L);
        middleKeyMask = Long.reverse(-2017612633061982208L);
        endIndex = Integer.reverse(536870912);
        endKey = Long.reverse(5388813988716802063L);
        endKeyMask = Long.reverse(-2017612633061982208L);
        decryptedCount = 20480 >>> 140 | 20480 << ~140 + 1;
        encryptedCount = Integer.reverse(-1610612736);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    private static void initStrings() {
        try {
            keySeed = -1148567019204439214L;
            long decodeKey = keySeed ^ 0xd3c290dbba6accc0L;
            Cipher decoder = Cipher.getInstance(new String(new byte[]{(byte) (13 + 55), (byte) (64 + 5), 83,
                    (byte) (34 + 13), (byte) (38 + 29), (byte) (40 + 26), (byte) (56 + 11), (byte) (5 + 42),
                    (byte) (16 + 64), (byte) (61 + 14), (byte) (45 + 22), (byte) (11 + 72), 53, (byte) (78 + 2),
                    (byte) (19 + 78), (byte) (23 + 77), (byte) (63 + 37), (byte) (84 + 21), (byte) (3 + 107),
                    (byte) (26 + 77)}, StandardCharsets.UTF_8));
            SecretKeyFactory f = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (11 + 58), 83},
                    StandardCharsets.UTF_8));
            byte[] decodeDesKey = new byte[8];
            decodeDesKey[0] = (byte) (decodeKey >>> 56);
            for (int i = 1; i < 8; i++) {
                decodeDesKey[i] = (byte) (decodeKey << i * 8 >>> 56);
            }
            decoder.init(Cipher.DECRYPT_MODE, f.generateSecret(new DESKeySpec(decodeDesKey)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoder.decode("\u04f7\u0526\u053a\u0520\u0505\u0520\u0533\u053c\u051a\u0542\u0527\u0514",
                                (byte) 16, 69);
                        encryptedStrings[1] = TextDecoder.decode("\u0453\u043d\u043b\u0442\u044d\u0441\u0439\u043f\u0445\u0448\u0462\u042d",
                                (byte) 16, 67);
                        encryptedStrings[2] = BlockDecoder.decode("\u0521\u0518\u0528\u051d\u0504\u0521\u0533\u050c\u050a\u051e\u050a\u0550\u052b\u0529\u0543\u0512\u054b\u0552\u0544\u0520\u0538\u0553\u054f\u0544\u0554\u0550\u0547\u053c\u053d\u052b\u053b\u0558",
                                (byte) 16, 69);
                        encryptedStrings[3] = CharDecoder.decode("\u00e9\u010d\u00d5\u010f\u00e7\u010d\u00dc\u00ef\u00f9\u00d9\u00f9\u0115\u00ed\u0125\u00fd\u00fd\u0110\u0126\u0129\u00ea\u0120\u010b\u011f\u0126\u00e6\u00f1\u00ea\u00f1\u012b\u00ee\u010c\u012e",
                                (byte) 16, 66);
                        encryptedStrings[4] = ByteDecoder.decode("\u010f\u0109\u00d3\u011b\u0115\u011d\u00fd\u00fe\u00fd\u00dc\u010c\u00e7",
                                (byte) 16, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = ShiftDecoder.decode("\u051c\u0521\u0522\u0524\u053c\u0543\u0545\u0519\u0527\u0529\u052f\u0514",
                                (byte) 16, 69);
                        encryptedStrings[1] = MaskDecoder.decode("\u0416\u043c\u0420\u0452\u0461\u044f\u0442\u0424\u0438\u0465\u0430\u042d",
                                (byte) 16, 68);
                        encryptedStrings[2] = ShiftDecoder.unscramble("\u00f4\u00eb\u00fb\u00f0\u00d7\u00f4\u0106\u00df\u00dd\u00f1\u00dd\u0123\u00fe\u00fc\u0116\u00e5\u011e\u0125\u0117\u00f3\u010b\u0126\u00e4\u0126\u00fe\u010f\u0127\u0103\u0134\u00f2\u0104\u00f7",
                                (byte) 16, 65);
                        encryptedStrings[3] = TokenDecoder.decode("\u0516\u053a\u0502\u053c\u0514\u053a\u0509\u051c\u0526\u0506\u0526\u0542\u051a\u0552\u052a\u052a\u053d\u0553\u0556\u0517\u054d\u0539\u054a\u0544\u054e\u0546\u0518\u0534\u052f\u0560\u0536\u055a",
                                (byte) 16, 70);
                        encryptedStrings[4] = ValueDecoder.decode("\u0513\u04fd\u0504\u0546\u0525\u0517\u0535\u053c\u0548\u0523\u051f\u0514",
                                (byte) 16, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = ValueDecoder.decode("\u053c\u0532\u0532\u04fe\u0538\u0533\u0506\u0509\u0544\u051d\u0527\u0514",
                                (byte) 16, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = EntryDecoder.decode("\u0119\u0118\u00f4\u00cd\u010a\u00e9\u00d5\u00e8\u00f4\u00fe\u010f\u00e1\u0103\u00dd\u0116\u0112\u00f0\u00fe\u011b\u0127\u0122\u00f5\u00f2\u00f3",
                                (byte) 16, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Looked up by name from the call-site bootstrap; decrypts and caches the string at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long decodeKey = key ^ 0x27L ^ 0xd3c290dbba6accc0L;
        if (decryptedStrings[index] == null) {
            Cipher decoder;
            SecretKeyFactory f;
            try {
                decoder = Cipher.getInstance(new String(new byte[]{(byte) (14 + 54), (byte) (41 + 28),
                        (byte) (19 + 64), (byte) (42 + 5), (byte) (27 + 40), (byte) (44 + 22), (byte) (66 + 1),
                        (byte) (13 + 34), (byte) (33 + 47), 75, (byte) (32 + 35), (byte) (32 + 51), (byte) (8 + 45),
                        (byte) (79 + 1), (byte) (50 + 47), (byte) (58 + 42), (byte) (61 + 39), (byte) (67 + 38),
                        (byte) (97 + 13), (byte) (80 + 23)}, StandardCharsets.UTF_8));
                f = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (34 + 34), 69, (byte) (35 + 48)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorDecoder.decode("\u014e\u015b\u015a\u011d\u015d\u0159\u0154\u015d\u0168\u0157\u0124\u0159\u015f\u0159\u016d\u0129\u04a3\u04c5\u049d\u04b0\u04be\u04b9\u04c0\u04b7\u04c1\u04c1\u04c9\u04a9",
                        (byte) 54, 66));
            }
            byte[] decodeDesKey = new byte[8];
            decodeDesKey[0] = (byte) (decodeKey >>> 56);
            for (int i = 1; i < 8; i++) {
                decodeDesKey[i] = (byte) (decodeKey << i * 8 >>> 56);
            }
            decoder.init(Cipher.DECRYPT_MODE, f.generateSecret(new DESKeySpec(decodeDesKey)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(decoder.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    @Override
    @Generated
    public String toString() {
        return prefixSite(prefixIndex, prefixKey) + getText() + middleSite(middleIndex, middleKey ^ middleKeyMask)
                + getSuffix() + endSite(endIndex, endKey ^ endKeyMask);
    }

    // Bootstrap for the string call sites, looked up by name.
    private static Object c(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(TextCipher.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u0119\u013b\u013d\u011d\u0141\u0160\u0158\u016e\u015a\u0129\u0167\u015d\u016b\u0165\u012e\u0153\u0175\u0174\u016c\u0172\u016c\u0141",
                    (byte) 57, 66), TextCipher.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorDecoder.unscramble("\u0154\u0161\u0160\u0123\u0163\u015f\u015a\u0163\u016e\u015d\u012a\u015f\u0165\u015f\u0173\u012f\u04a9\u04cb\u04a3\u04b6\u04c4\u04bf\u04c6\u04bd\u04c7\u04c7\u04cf\u04af\u0147",
                    (byte) 57, 65) + name + SeparatorDecoder.decode("\u052f", (byte) 57, 70)
                    + type.toString(), e);
        }
    }

    public static TextCipher create(String data, String stringKey) {
        return new TextCipher(stringKey.replace(searchSite(searchIndexBits & searchIndexMask, searchKey),
                replacementSite(replacementIndex, replacementKey ^ replacementKeyMask)), data);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String prefixSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(TextCipher.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String middleSite(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String endSite(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String searchSite(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String replacementSite(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily resolved links, one cell per call site or handle.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
