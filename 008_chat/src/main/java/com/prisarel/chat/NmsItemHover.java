package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

public class NmsItemHover extends ItemTooltipFormatter {

    protected static Method asNmsCopyMethod;
    private static Method tooltipMethod;

    private static Class<?> tooltipClass;

    protected static boolean loggedUnavailable = false;

    // Call-site arguments for the encrypted strings.
    private static int index13 = (0 >>> 144 | 0 << -144) & ~0;
    private static long key13a;
    private static long key13b;
    private static int index14;
    private static long key14a;
    private static long key14b;
    private static int index15a;
    private static int index15b;
    private static long key15;
    private static int index16;
    private static long key16a;
    private static long key16b;
    private static int loggedValue;
    private static int maxTextLength;
    private static int index17a;
    private static int index17b;
    private static long key17;
    private static int index18;
    private static long key18;
    private static int displayedMaxLength;
    private static int index19;
    private static long key19;
    private static int index20a;
    private static int index20b;
    private static long key20;
    private static int index21;
    private static long key21a;
    private static long key21b;
    private static int decodedCount;
    private static int encodedCount;
    private static int callNameCount0;
    private static int callNameIndex0;
    private static int index0;
    private static long key0;
    private static int index1;
    private static long key1a;
    private static long key1b;
    private static int callNameCount1;
    private static int callNameIndex1a;
    private static int index2;
    private static long key2a;
    private static long key2b;
    private static int callNameIndex1b;
    private static int index3;
    private static long key3a;
    private static long key3b;
    private static int callNameIndex1c;
    private static int index4;
    private static long key4a;
    private static long key4b;
    private static int index5;
    private static long key5;
    private static int index6;
    private static long key6a;
    private static long key6b;
    private static int index7;
    private static long key7a;
    private static long key7b;
    private static int index8;
    private static long key8a;
    private static long key8b;
    private static int callNameCount2;
    private static int callNameIndex2a;
    private static int index9a;
    private static int index9b;
    private static long key9;
    private static int callNameIndex2b;
    private static int index10;
    private static long key10a;
    private static long key10b;
    private static int index11;
    private static long key11a;
    private static long key11b;
    private static int paramLength;
    private static int paramTypeIndex;
    private static int index12;
    private static long key12a;
    private static long key12b;
    private static long stringKeySeed;

    private static String[] decodedStrings;
    private static String[] encodedStrings;

    static {
        key13a = Long.reverse(-3161313164117236000L);
        key13b = Long.reverse(7349874591868649472L);
        index14 = Integer.reverse(Integer.MIN_VALUE);
        key14a = Long.reverse(-3161313164117236000L);
        key14b = Long.reverse(7349874591868649472L);
        index15a = 4096 >>> 203 | 4096 << -203;
        index15b = (-1 >>> 177 | -1 << ~177 + 1) & ~0;
        key15 = Long.reverse(-5611271361406785824L);
        index16 = Integer.reverse(-1073741824);
        key16a = Long.reverse(-3161313164117236000L);
        key16b = Long.reverse(7349874591868649472L);
        loggedValue = 4 >>> 66 | 4 << -66;
        maxTextLength = 2500 >>> 254 | 2500 << ~254 + 1;
        index17a = (134217728 >>> 217 | 134217728 << ~217 + 1) & ~0;
        index17b = Integer.reverse(-1);
        key17 = Long.reverse(-5611271361406785824L);
        index18 = (160 >>> 37 | 160 << ~37 + 1) & ~0;
        key18 = Long.reverse(-5611271361406785824L);
        displayedMaxLength = 947912705 >>> 51 | 947912705 << ~51 + 1;
        index19 = Integer.reverse(1610612736);
        key19 = Long.reverse(-5611271361406785824L);
        index20a = (229376 >>> 175 | 229376 << ~175 + 1) & ~0;
        index20b = (-1 >>> 15 | -1 << -15) & ~0;
        key20 = Long.reverse(-5611271361406785824L);
        index21 = Integer.reverse(268435456);
        key21a = Long.reverse(-3161313164117236000L);
        key21b = Long.reverse(7349874591868649472L);
        decodedCount = Integer.reverse(1744830464);
        encodedCount = Integer.reverse(1744830464);
        callNameCount0 = 134217728 >>> 27 | 134217728 << -27;
        callNameIndex0 = Integer.reverse(0);
        index0 = (73728 >>> 237 | 73728 << ~237 + 1) & ~0;
        key0 = Long.reverse(-5611271361406785824L);
        index1 = (81920 >>> 173 | 81920 << -173) & ~0;
        key1a = Long.reverse(-3161313164117236000L);
        key1b = Long.reverse(7349874591868649472L);
        callNameCount1 = Integer.reverse(-1073741824);
        callNameIndex1a = (0 >>> 208 | 0 << -208) & ~0;
        index2 = Integer.reverse(-805306368);
        key2a = Long.reverse(-3161313164117236000L);
        key2b = Long.reverse(7349874591868649472L);
        callNameIndex1b = (16384 >>> 238 | 16384 << ~238 + 1) & ~0;
        index3 = 6291456 >>> 211 | 6291456 << ~211 + 1;
        key3a = Long.reverse(-3161313164117236000L);
        key3b = Long.reverse(7349874591868649472L);
        callNameIndex1c = (256 >>> 7 | 256 << -7) & ~0;
        index4 = 1744830464 >>> 155 | 1744830464 << ~155 + 1;
        key4a = Long.reverse(-3161313164117236000L);
        key4b = Long.reverse(7349874591868649472L);
        index5 = 29360128 >>> 149 | 29360128 << ~149 + 1;
        key5 = Long.reverse(-5611271361406785824L);
        index6 = 120 >>> 67 | 120 << -67;
        key6a = Long.reverse(-3161313164117236000L);
        key6b = Long.reverse(7349874591868649472L);
        index7 = Integer.reverse(134217728);
        key7a = Long.reverse(-3161313164117236000L);
        key7b = Long.reverse(7349874591868649472L);
        index8 = 34816 >>> 107 | 34816 << -107;
        key8a = Long.reverse(-3161313164117236000L);
        key8b = Long.reverse(7349874591868649472L);
        callNameCount2 = 32 >>> 228 | 32 << ~228 + 1;
        callNameIndex2a = (0 >>> 158 | 0 << -158) & ~0;
        index9a = Integer.reverse(1207959552);
        index9b = Integer.reverse(-1);
        key9 = Long.reverse(-5611271361406785824L);
        callNameIndex2b = (8388608 >>> 183 | 8388608 << ~183 + 1) & ~0;
        index10 = Integer.reverse(-939524096);
        key10a = Long.reverse(-3161313164117236000L);
        key10b = Long.reverse(7349874591868649472L);
        index11 = (160 >>> 99 | 160 << ~99 + 1) & ~0;
        key11a = Long.reverse(-3161313164117236000L);
        key11b = Long.reverse(7349874591868649472L);
        paramLength = Integer.reverse(Integer.MIN_VALUE);
        paramTypeIndex = Integer.reverse(0);
        index12 = (336 >>> 164 | 336 << ~164 + 1) & ~0;
        key12a = Long.reverse(-3161313164117236000L);
        key12b = Long.reverse(7349874591868649472L);
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
        try {
            String[] strings = new String[callNameCount0];
            strings[callNameIndex0] = linkedString0(index0, key0);
            Class<?> craftItemClass = NmsSoundSender.loadFirstClass(strings);
            if (craftItemClass == null) {
                throw new RuntimeException(linkedString1(index1, key1a ^ key1b));
            }

            String[] nativeNames = new String[callNameCount1];
            nativeNames[callNameIndex1a] = linkedString2(index2, key2a ^ key2b);
            nativeNames[callNameIndex1b] = linkedString3(index3, key3a ^ key3b);
            nativeNames[callNameIndex1c] = linkedString4(index4, key4a ^ key4b);
            Class<?> nativeTooltip = NmsSoundSender.loadFirstClass(nativeNames);
            if (nativeTooltip == null) {
                throw new RuntimeException(linkedString5(index5, key5));
            }

            String nmsMethod = linkedString6(index6, key6a ^ key6b);
            if ((asNmsCopyMethod = ReflectionHelper.findMethodOrNull(craftItemClass, nmsMethod,
                    new Class<?>[] {ItemStack.class})) == null) {
                throw new RuntimeException(linkedString7(index7, key7a ^ key7b) + craftItemClass.getCanonicalName() + linkedString8(index8, key8a ^ key8b));
            }

            String[] tooltipNames = new String[callNameCount2];
            tooltipNames[callNameIndex2a] = linkedString9(index9a & index9b, key9);
            tooltipNames[callNameIndex2b] = linkedString10(index10, key10a ^ key10b);
            if ((tooltipClass = NmsSoundSender.loadFirstClass(tooltipNames)) == null) {
                throw new RuntimeException(linkedString11(index11, key11a ^ key11b));
            }

            Method tooltipMethod0 = null;
            for (Method method : nativeTooltip.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) && method.getReturnType() == tooltipClass) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    if (parameterTypes.length == paramLength && parameterTypes[paramTypeIndex] == tooltipClass) {
                        tooltipMethod0 = method;
                        break;
                    }
                }
            }
            tooltipMethod = tooltipMethod0;
        } catch (Exception e) {
            DebugLog.error(linkedString12(index12, key12a ^ key12b) + Bukkit.getServer().getVersion(), e);
        }
    }

    @Nullable
    @Override
    public HoverEvent createHoverEvent(ItemStack itemStack) {
        if (tooltipMethod == null) {
            if (!loggedUnavailable) {
                DebugLog.info(linkedString13(index13, key13a ^ key13b));
                DebugLog.info(linkedString14(index14, key14a ^ key14b));
                DebugLog.info(linkedString15(index15a & index15b, key15) + Bukkit.getServer().getVersion());
                DebugLog.info(linkedString16(index16, key16a ^ key16b));
                loggedUnavailable = loggedValue != 0;
            }
            return null;
        }
        try {
            Object tooltipInstance = tooltipClass.newInstance();
            Object nativeItem = asNmsCopyMethod.invoke(null, itemStack);
            Object tooltip = tooltipMethod.invoke(nativeItem, tooltipInstance);
            if (tooltip == null) {
                return null;
            }
            String content = tooltip.toString();
            if (content.length() > maxTextLength) {
                DebugLog.warn(linkedString17(index17a & index17b, key17) + content.length() + linkedString18(index18, key18) + displayedMaxLength + linkedString19(index19, key19) + itemStack.getType() + linkedString20(index20a & index20b, key20));
                return null;
            }
            return new HoverEvent(HoverEvent.Action.SHOW_ITEM, new BaseComponent[]{new TextComponent(tooltip.toString())});
        } catch (Throwable t) {
            DebugLog.error(linkedString21(index21, key21a ^ key21b), t);
            return null;
        }
    }

    // Bootstrap for the string call sites; binds them to a(int, long).
    private static Object bootstrap(MethodHandles.Lookup caller, String invokedName,
            MethodType invokedType) {
        try {
            return new MutableCallSite(caller.findStatic(NmsItemHover.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderD.decodeThird("", (byte) 96, 67),
                            NmsItemHover.class.getClassLoader())).asType(invokedType));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder02.decodeThird("", (byte) 96, 67) + invokedName
                    + CypressStrings.decodeSixth("", (byte) 96, 70) + invokedType.toString(), e);
        }
    }

    private static String a(int index, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long mixedKey = key ^ 0x66L ^ 0xc9b0ab58e15dbe63L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(BirchStrings.decodeSecond("", (byte) 105, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (mixedKey << i * 8 >>> 56);
            }
            SecretKey secretKey = factory
                    .generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, ivSpec);
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static void initEncodedStrings() {
        try {
            stringKeySeed = 532938425821758507L;
            long mixedKey = stringKeySeed ^ 0xc9b0ab58e15dbe63L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int k = 1; k < 8; ++k) {
                keyBytes[k] = (byte) (mixedKey << k * 8 >>> 56);
            }
            SecretKey secretKey = factory
                    .generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, ivSpec);
            // Only the first case runs.
            for (int i = 0; i < 1; ++i) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringDecoderB3.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[1] = StringDecoderC3.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[2] = ChannelStrings.decodeFirst("",
                                (byte) 1, 65);
                        encodedStrings[3] = DescriptorStrings.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[4] = StringDecoderC4.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[5] = StringDecoderD4.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[6] = StringDecoderC.decodeThird("",
                                (byte) 1, 67);
                        encodedStrings[7] = DescriptorStrings.decodeFifth("",
                                (byte) 1, 69);
                        encodedStrings[8] = CipherStringDecoder.decodeFirst("",
                                (byte) 1, 65);
                        encodedStrings[9] = CipherStringDecoder.decodeFirst("",
                                (byte) 1, 65);
                        encodedStrings[10] = StringDecoder02.decodeFourth("",
                                (byte) 1, 68);
                        encodedStrings[11] = StringDecoderD.decodeSecond("",
                                (byte) 1, 66);
                        encodedStrings[12] = CipherStringDecoder.decodeFirst("",
                                (byte) 1, 65);
                        encodedStrings[13] = StringDecoder14.decodeFirst("",
                                (byte) 1, 65);
                        encodedStrings[14] = StringDecoderF2.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[15] = StringDecoderD2.decodeSecond("",
                                (byte) 1, 66);
                        encodedStrings[16] = StringDecoderE3.decodeFifth("",
                                (byte) 1, 69);
                        encodedStrings[17] = BirchStrings.decodeSecond("",
                                (byte) 1, 66);
                        encodedStrings[18] = StringDecoderF2.decodeThird("",
                                (byte) 1, 67);
                        encodedStrings[19] = StringDecoderF2.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[20] = StringDecoderF.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[21] = StringDecoder14.decodeFourth("",
                                (byte) 1, 68);
                        break;
                    case 1:
                        encodedStrings[0] = CipherStringDecoder.decodeThird("",
                                (byte) 1, 67);
                        encodedStrings[1] = StringDecoderG3.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[2] = StringDecoder14.decodeFirst("",
                                (byte) 1, 65);
                        encodedStrings[3] = StringDecoderE3.decodeThird("",
                                (byte) 1, 67);
                        encodedStrings[4] = StringDecoder02.decodeFourth("",
                                (byte) 1, 68);
                        encodedStrings[5] = StringDecoderH.decodeFirst("",
                                (byte) 1, 65);
                        encodedStrings[6] = StringDecoderB.decodeSecond("",
                                (byte) 1, 66);
                        encodedStrings[7] = StringDecoderC2.decodeSecond("",
                                (byte) 1, 66);
                        encodedStrings[8] = StringDecoderF2.decodeSecond("",
                                (byte) 1, 66);
                        encodedStrings[9] = StringDecoder02.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[10] = StringDecoderC3.decodeFourth("",
                                (byte) 1, 68);
                        encodedStrings[11] = StringDecoderC.decodeFirst("",
                                (byte) 1, 65);
                        encodedStrings[12] = StringDecoderG.decodeThird("",
                                (byte) 1, 67);
                        encodedStrings[13] = StringDecoderB2.decodeFifth("",
                                (byte) 1, 69);
                        encodedStrings[14] = StringDecoderD.decodeThird("",
                                (byte) 1, 67);
                        encodedStrings[15] = StringDecoderG3.decodeSecond("",
                                (byte) 1, 66);
                        encodedStrings[16] = CipherStringDecoder.decodeFirst("",
                                (byte) 1, 65);
                        encodedStrings[17] = StringDecoderD3.decodeSixth("",
                                (byte) 1, 70);
                        encodedStrings[18] = StringDecoderB.decodeSecond("",
                                (byte) 1, 66);
                        encodedStrings[19] = CipherStringDecoder.decodeThird("",
                                (byte) 1, 67);
                        encodedStrings[20] = StringDecoderA.decodeThird("",
                                (byte) 1, 67);
                        encodedStrings[21] = StringDecoderG3.decodeFifth("",
                                (byte) 1, 69);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderH.decodeFourth("",
                                (byte) 1, 68);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderG3.decodeSecond("",
                                (byte) 1, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class CallSiteLinkage {

        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage>(23);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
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
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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

    private static String linkedString0(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(NmsItemHover.class,
                    "", MethodType.methodType(Object.class,
                    new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class})), null);
            } catch (ReflectiveOperationException thrown) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(thrown));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static String linkedString1(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString2(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString3(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString4(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString5(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString6(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString7(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString8(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString9(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString10(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString11(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString12(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString13(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString14(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString15(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString16(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString17(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString18(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString19(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString20(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString21(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                MethodType type = MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(),  MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
}
