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

public class ChatStatusSender extends ChatWrapper {
    private static String[] encrypted;
    private static int fifthLineIndex;
    private static long sixthLineKey;
    private static int thirdLineIndex;
    private static long firstLineKey;
    private static long secondLineKey;
    private static int encryptedCount;
    private static long fifthLineKey;
    private static long prefixKey;
    private static long footerKey;
    private static long fourthLineMask;
    private static long defaultModeLabelKey;
    private static long seed;
    private static int prefixIndex = 0 >>> 79 | 0 << ~79 + 1;
    private static long fifthLineMask;
    private static int secondLineIndex;
    private static String[] decrypted;
    private static long firstLineMask;
    private static long modeLabelKey;
    private static long thirdLineKey;
    private static int sixthLineIndex;
    private static long footerMask;
    private static int decryptedCount;
    private static long versionLabelKey;
    private static int defaultModeLabelIndex;
    private static int versionLabelIndex;
    private static int thirdLineIndexMask;
    private static long fourthLineKey;
    private static long modeLabelMask;
    private static int firstLineIndex;
    private static int footerIndex;
    private static int secondLineIndexMask;
    private static int modeLabelIndex;
    private static long prefixMask;
    private static int fourthLineIndex;

    static {
        prefixKey = Long.reverse(-53567804052068477L);
        prefixMask = Long.reverse(144115188075855872L);
        firstLineIndex = (512 >>> 201 | 512 << -201) & ~0;
        firstLineKey = Long.reverse(-53567804052068477L);
        firstLineMask = Long.reverse(144115188075855872L);
        secondLineIndex = Integer.reverse(1073741824);
        secondLineIndexMask = -1 >>> 26 | -1 << ~26 + 1;
        secondLineKey = Long.reverse(-197682992127924349L);
        thirdLineIndex = (3145728 >>> 244 | 3145728 << -244) & ~0;
        thirdLineIndexMask = (-1 >>> 51 | -1 << ~51 + 1) & ~0;
        thirdLineKey = Long.reverse(-197682992127924349L);
        fourthLineIndex = (256 >>> 198 | 256 << ~198 + 1) & ~0;
        fourthLineKey = Long.reverse(-53567804052068477L);
        fourthLineMask = Long.reverse(144115188075855872L);
        fifthLineIndex = (-2147483646 >>> 223 | -2147483646 << -223) & ~0;
        fifthLineKey = Long.reverse(-53567804052068477L);
        fifthLineMask = Long.reverse(144115188075855872L);
        sixthLineIndex = (393216 >>> 16 | 393216 << ~16 + 1) & ~0;
        sixthLineKey = Long.reverse(-197682992127924349L);
        versionLabelIndex = Integer.reverse(-536870912);
        versionLabelKey = Long.reverse(-197682992127924349L);
        modeLabelIndex = Integer.reverse(268435456);
        modeLabelKey = Long.reverse(-53567804052068477L);
        modeLabelMask = Long.reverse(144115188075855872L);
        defaultModeLabelIndex = Integer.reverse(-1879048192);
        defaultModeLabelKey = Long.reverse(-197682992127924349L);
        footerIndex = Integer.reverse(1342177280);
        footerKey = Long.reverse(-53567804052068477L);
        footerMask = Long.reverse(144115188075855872L);
        decryptedCount = Integer.reverse(-805306368);
        encryptedCount = (1441792 >>> 113 | 1441792 << ~113 + 1) & ~0;
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        loadEncrypted();
    }

    // Decrypts the string at the given index once and caches the result.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = l ^ 0x40L ^ 0x7fe709fdcb358bb8L;
        if (decrypted[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherMessages.decodeFourth("",
                        (byte) 81, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (int) (derivedKey << byteIndex * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decrypted[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[i])), StandardCharsets.UTF_8);
        }
        return decrypted[i];
    }

    // Links call sites to the string decryptor "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatStatusSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decodeFourth("",
                    (byte) 54, 68), ChatStatusSender.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorStrings.decodeFifth("",
                    (byte) 54, 69) + name
                    + TypeErrorStrings.decodeSecond("", (byte) 54, 66)
                    + type.toString(), e);
        }
    }

    @Override
    public void onStart() {
        ConfigMode mode = getChatRefresher().getName2().getMode();
        String header = prefixText(prefixIndex, prefixKey ^ prefixMask);
        DebugLog.log(header + firstLine(firstLineIndex, firstLineKey ^ firstLineMask));
        DebugLog.log(header + secondLine(secondLineIndex & secondLineIndexMask, secondLineKey));
        DebugLog.log(header
                + thirdLine(ChatStatusSender.thirdLineIndex & thirdLineIndexMask, thirdLineKey));
        DebugLog.log(header + fourthLine(fourthLineIndex, fourthLineKey ^ fourthLineMask));
        DebugLog.log(header + fifthLine(fifthLineIndex, fifthLineKey ^ fifthLineMask));
        DebugLog.log(header + sixthLine(sixthLineIndex, sixthLineKey));
        DebugLog.log(header + versionLabel(versionLabelIndex, versionLabelKey) + getVersion() + (mode
                != ConfigMode.DEFAULT ? modeLabel(modeLabelIndex, modeLabelKey ^ modeLabelMask) + mode
                : defaultModeLabel(defaultModeLabelIndex, defaultModeLabelKey)));
        DebugLog.log(footer(footerIndex, footerKey ^ footerMask));
    }

    // Fills the table of encrypted strings.
    private static void loadEncrypted() {
        try {
            seed = -4475407952839343361L;
            long l = seed ^ 0x7fe709fdcb358bb8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (l << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int caseCount = 1;
            for (int caseIndex = 0; caseIndex < caseCount; caseIndex++) {
                switch (caseIndex) {
                    case 0:
                        encrypted[0] = AshStrings.decodeSixth("",
                                (byte) 14, 70);
                        encrypted[1] = BirchStrings.decodeSecond("",
                                (byte) 14, 66);
                        encrypted[2] = CedarStrings.decodeSixth("",
                                (byte) 14, 70);
                        encrypted[3] = BirchStrings.decodeFourth("",
                                (byte) 14, 68);
                        encrypted[4] = TypeErrorStrings.decodeFirst("",
                                (byte) 14, 65);
                        encrypted[5] = ElmStrings.decodeFirst("",
                                (byte) 14, 65);
                        encrypted[6] = FirStrings.decodeFifth("",
                                (byte) 14, 69);
                        encrypted[7] = HazelStrings.decodeSecond("",
                                (byte) 14, 66);
                        encrypted[8] = HazelStrings.decodeFourth("",
                                (byte) 14, 68);
                        encrypted[9] = LarchStrings.decodeThird("",
                                (byte) 14, 67);
                        encrypted[10] = TypeErrorStrings.decodeFifth("",
                                (byte) 14, 69);
                        break;
                    case 1:
                        encrypted[0] = DescriptorStrings.decodeFirst("",
                                (byte) 14, 65);
                        encrypted[1] = MapleStrings.decodeThird("",
                                (byte) 14, 67);
                        encrypted[2] = OakStrings.decodeSecond("",
                                (byte) 14, 66);
                        encrypted[3] = PineStrings.decodeFirst("",
                                (byte) 14, 65);
                        encrypted[4] = RowanStrings.decodeSixth("",
                                (byte) 14, 70);
                        encrypted[5] = BirchStrings.decodeFourth("",
                                (byte) 14, 68);
                        encrypted[6] = SpruceStrings.decodeSixth("",
                                (byte) 14, 70);
                        encrypted[7] = WillowStrings.decodeFifth("",
                                (byte) 14, 69);
                        encrypted[8] = FirStrings.decodeFirst("",
                                (byte) 14, 65);
                        encrypted[9] = YewStrings.decodeFirst("",
                                (byte) 14, 65);
                        encrypted[10] = TypeErrorStrings.decodeSixth("",
                                (byte) 14, 70);
                        break;
                    case 2:
                        encrypted[0] = LinkErrorStrings.decodeSixth("",
                                (byte) 14, 70);
                        break;
                    case 4:
                        encrypted[0] = AshStrings.decodeFifth("",
                                (byte) 14, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String prefixText(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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
                        .findStatic(ChatStatusSender.class, "", bootstrapType()),
                        null);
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

    private static MethodType textType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String firstLine(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

    private static String secondLine(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

    private static String thirdLine(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

    private static String fourthLine(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

    private static String fifthLine(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String sixthLine(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String versionLabel(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String modeLabel(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String defaultModeLabel(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String footer(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell each.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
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
