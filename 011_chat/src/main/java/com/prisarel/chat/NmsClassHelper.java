package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class NmsClassHelper {

    @Nullable
    public static final Method getHandleMethod;
    @Nullable
    public static final Field innerField;
    @Nullable
    public static Field valueField;
    @Nullable
    public static final Class<?> playerHandleClass;
    @Nullable
    public static final Class<?> craftClass;
    @Nullable
    public static final Method sendMethod;
    public static final Method soundByNameMethod;
    @Nullable
    public static final Class<?> serverClass;
    @Nullable
    public static final Class<?> entityClass;
    @Nullable
    public static final Class<?> typeClass;
    private static String[] decryptedStrings;
    private static String[] encodedStrings;

    static {
        decryptedStrings = new String[23];
        encodedStrings = new String[23];
        initEncodedStrings();

        String[] craftMethodNames = new String[2];
        craftMethodNames[0] = decryptSite0(7, 7205056934247911118L);
        craftMethodNames[1] = decryptSite1(8, 7205056934247911118L);
        craftClass = findFirstClass(craftMethodNames);

        String[] serverMethodNames = new String[1];
        serverMethodNames[0] = decryptSite2(9, 7205056934247911118L);
        serverClass = findFirstClass(serverMethodNames);

        String[] playerHandleMethodNames = new String[1];
        playerHandleMethodNames[0] = decryptSite3(10, 7205056934247911118L);
        playerHandleClass = findFirstClass(playerHandleMethodNames);
        getHandleMethod = playerHandleClass != null
                ? ReflectionHelper.findMethodOrNull(playerHandleClass, decryptSite4(11, 7205056934247911118L), new Class[0])
                : null;

        entityClass = NmsClassHelper.resolveClass(
                () -> getHandleMethod != null ? getHandleMethod.getReturnType() : null,
                decryptSite5(12, 7205056934247911118L), decryptSite6(13, 7205056934247911118L), decryptSite7(14, 7205056934247911118L));
        typeClass = NmsClassHelper.resolveClass(
                () -> entityClass != null ? Arrays.stream(entityClass.getDeclaredFields()).map(Field::getType).filter(fieldType -> fieldType.getSimpleName().contains(decryptSite8(6, 7205056934247911118L))).findFirst().orElse(null) : null,
                decryptSite9(15, 7205056934247911118L), decryptSite10(16, 7205056934247911118L), decryptSite11(17, 7205056934247911118L));
        innerField = entityClass != null && typeClass != null ? ReflectionHelper.findFieldByTypeIndex(entityClass, typeClass, 0) : null;
        Class<?> valueFieldTypeClass;
        if (!ServerVersion.getCurrent().isAtLeast(ServerVersion.THRESHOLD) || typeClass == null) {
            valueField = null;
            valueFieldTypeClass = typeClass;
        } else {
            String[] fieldValueFieldClass = new String[2];
            fieldValueFieldClass[0] = decryptSite12(18, 7205056934247911118L);
            fieldValueFieldClass[1] = decryptSite13(19, 7205056934247911118L);
            Class<?> fieldClass = NmsClassHelper.findFirstClass(fieldValueFieldClass);

            valueField = ReflectionHelper.findFieldByTypeIndex(typeClass, fieldClass, 0);
            valueFieldTypeClass = fieldClass;
        }

        String[] sendMethodParameterClass = new String[2];
        sendMethodParameterClass[0] = decryptSite14(20, 7205056934247911118L);
        sendMethodParameterClass[1] = decryptSite15(21, 7205056934247911118L);
        Class<?> parameterClass = NmsClassHelper.findFirstClass(sendMethodParameterClass);
        sendMethod = parameterClass != null && valueFieldTypeClass != null
                ? ReflectionHelper.findMethodByNameAndReturn(valueFieldTypeClass, null, void.class, new Class[]{parameterClass}) : null;
        soundByNameMethod = ReflectionHelper.findMethodOrNull(Sound.class, decryptSite16(22, 7205056934247911118L), new Class[]{String.class});
    }

    // looked up by name from bootstrapCallSite
    private static String a(int id, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        seed ^= 0x19L;
        seed ^= 0x2ac5b76050c3a688L;
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory des;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                des = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChatStringsHelper.unwrap("", (byte) 74, 70));
            }
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (seed >>> 56);
            for (int shift = 1; shift < 8; shift++) {
                keyData[shift] = (byte) (seed << shift * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyData);
            SecretKey secretKey = des.generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    public static Class<?> resolveClass(Callable<Class<?>> fallback, String... candidates) {
        Class result = NmsClassHelper.findFirstClass(candidates);
        if (result != null) {
            return result;
        }
        try {
            return fallback.call();
        }
        catch (Exception e) {
            throw new RuntimeException(decryptSite17(0, 7205056934247911118L) + (candidates.length > 0 ? decryptSite18(1, 7205056934247911118L) + candidates[0] : 0) + decryptSite19(2, 7205056934247911118L), e);
        }
    }

    public static void noOp() {
    }

    public static void invokeOnPlayer(Player target, Object payload) throws IllegalAccessException {
        if (payload == null) {
            throw new IllegalArgumentException(decryptSite20(3, 7205056934247911118L));
        }
        if (innerField == null) {
            throw new IllegalArgumentException(decryptSite21(4, 7205056934247911118L));
        }
        if (valueField == null && ServerVersion.getCurrent().isAtLeast(ServerVersion.THRESHOLD)) {
            throw new IllegalArgumentException(decryptSite22(5, 7205056934247911118L));
        }
        Object entity = NmsClassHelper.getPlayerHandle(target);
        if (entity == null) {
            return;
        }
        Object inner = innerField.get(entity);
        if (ServerVersion.getCurrent().isAtLeast(ServerVersion.THRESHOLD)) {
            Object deep = valueField.get(inner);
            ReflectionHelper.invokeMethod(sendMethod, deep, new Object[]{payload});
        } else {
            ReflectionHelper.invokeMethod(sendMethod, inner, new Object[]{payload});
        }
    }

    @Nullable
    public static Class<?> findFirstClass(String ... names) {
        for (int index = 0; index < names.length; ++index) {
            names[index] = PlaceholderResolver.resolve(names[index]);
        }
        for (String name : names) {
            try {
                Class<?> clazz = ClassLoader.loadFirstClass(PlaceholderResolver.resolve(name), new String[0]);
                if (clazz == null) continue;
                return clazz;
            }
            catch (Throwable t) {
                ErrorLogger.log(t);
                continue;
            }
        }
        return null;
    }

    @Nullable
    public static Object getPlayerHandle(Player target) {
        return getHandleMethod != null ? ReflectionHelper.invokeMethod(getHandleMethod, target, new Object[0]) : null;
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(NmsClassHelper.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.restore("", (byte) 76, 68), NmsClassHelper.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(HelpStrings.unmask("", (byte) 76, 66) + name + ChannelStrings.reveal("", (byte) 76, 69) + type.toString(), ex);
        }
    }

    private static void initEncodedStrings() {
        try {
            long super_secret_seed = 7205056934247911127L;
            long seed = super_secret_seed;
            seed ^= 0x2ac5b76050c3a688L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory des = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (seed >>> 56);
            for (int shift = 1; shift < 8; shift++) {
                keyData[shift] = (byte) (seed << shift * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyData);
            SecretKey secretKey = des.generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            for (int step = 0, size = 1; step < size; ++step) {
                switch (step) {
                    case 0: {
                        encodedStrings[0] = MessageStrings.unwrap("", (byte) 56, 70);
                        encodedStrings[1] = StringDecoder16Helper.decode("", (byte) 56, 65);
                        encodedStrings[2] = ChatStringsHelper.unscramble("", (byte) 56, 67);
                        encodedStrings[3] = ExceptionMessages2.decode("", (byte) 56, 65);
                        encodedStrings[4] = SoundStrings.reveal("", (byte) 56, 69);
                        encodedStrings[5] = MessageDecoderHelper.reveal("", (byte) 56, 69);
                        encodedStrings[6] = DescriptorDecoder2.unscramble("", (byte) 56, 67);
                        encodedStrings[7] = StringDecoder16Helper.unwrap("", (byte) 56, 70);
                        encodedStrings[8] = ChatChannelStrings.reveal("", (byte) 56, 69);
                        encodedStrings[9] = StringDecoderHelper.unwrap("", (byte) 56, 70);
                        encodedStrings[10] = MessageStrings.decode("", (byte) 56, 65);
                        encodedStrings[11] = ExceptionMessages.restore("", (byte) 56, 68);
                        encodedStrings[12] = MessageDecoderHelper.unscramble("", (byte) 56, 67);
                        encodedStrings[13] = HelpStrings.unwrap("", (byte) 56, 70);
                        encodedStrings[14] = StringDecoderEHelper.reveal("", (byte) 56, 69);
                        encodedStrings[15] = ActionStrings.decode("", (byte) 56, 65);
                        encodedStrings[16] = HelpStrings.unscramble("", (byte) 56, 67);
                        encodedStrings[17] = ServerStrings.unwrap("", (byte) 56, 70);
                        encodedStrings[18] = PermissionStrings.unmask("", (byte) 56, 66);
                        encodedStrings[19] = MessageStrings.unwrap("", (byte) 56, 70);
                        encodedStrings[20] = SoundStrings.decode("", (byte) 56, 65);
                        encodedStrings[21] = FriendStrings.restore("", (byte) 56, 68);
                        encodedStrings[22] = ErrorMessageDecoder.decode("", (byte) 56, 65);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoderEHelper.reveal("", (byte) 56, 69);
                        encodedStrings[1] = Base64Util.restore("", (byte) 56, 68);
                        encodedStrings[2] = ExceptionMessages.restore("", (byte) 56, 68);
                        encodedStrings[3] = StringDecoderHelper.unwrap("", (byte) 56, 70);
                        encodedStrings[4] = StringDecoder16Helper.reveal("", (byte) 56, 69);
                        encodedStrings[5] = ErrorStrings.unwrap("", (byte) 56, 70);
                        encodedStrings[6] = MethodDescriptorDecoder.unwrap("", (byte) 56, 70);
                        encodedStrings[7] = StringDecoderEHelper.unwrap("", (byte) 56, 70);
                        encodedStrings[8] = ErrorStrings.unwrap("", (byte) 56, 70);
                        encodedStrings[9] = ConfigStrings.decode("", (byte) 56, 65);
                        encodedStrings[10] = MessageFormatterHelper.unwrap("", (byte) 56, 70);
                        encodedStrings[11] = ExceptionMessages.restore("", (byte) 56, 68);
                        encodedStrings[12] = ErrorStrings.unwrap("", (byte) 56, 70);
                        encodedStrings[13] = ActionStrings.restore("", (byte) 56, 68);
                        encodedStrings[14] = StringDecoderM.reveal("", (byte) 56, 69);
                        encodedStrings[15] = ConfigStrings.decode("", (byte) 56, 65);
                        encodedStrings[16] = SoundStrings.unmask("", (byte) 56, 66);
                        encodedStrings[17] = StringDecoder16Helper.unscramble("", (byte) 56, 67);
                        encodedStrings[18] = Base64Util.unmask("", (byte) 56, 66);
                        encodedStrings[19] = DescriptorDecoder.unmask("", (byte) 56, 66);
                        encodedStrings[20] = ChatStringsHelper.unwrap("", (byte) 56, 70);
                        encodedStrings[21] = PermissionStrings.unwrap("", (byte) 56, 70);
                        encodedStrings[22] = ExceptionMessages.restore("", (byte) 56, 68);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = NoticeStrings.unscramble("", (byte) 56, 67);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = ChannelStrings.unwrap("", (byte) 56, 70);
                        break;
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptSite0(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(NmsClassHelper.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(reflective));
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle)cell.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] p = new Class<?>[3];
        p[0] = MethodHandles.Lookup.class;
        p[1] = String.class;
        p[2] = MethodType.class;
        return MethodType.methodType(Object.class, p);
    }

    private static MethodType stringSiteType() {
        Class<?>[] p = new Class<?>[2];
        p[0] = Integer.TYPE;
        p[1] = Long.TYPE;
        return MethodType.methodType(String.class, p);
    }

    private static String decryptSite1(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite2(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite3(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite4(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite5(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite6(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite7(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite8(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite9(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite10(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite11(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(12);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite12(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(13);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(13, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite13(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(14);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite14(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(15);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite15(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(16);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(16, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite16(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(17);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite17(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(18);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(18, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite18(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(19);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(19, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite19(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(20);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(20, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite20(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(21);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(21, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite21(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(22);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(22, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite22(int index, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(23);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(23, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static final class CallSiteCell {

        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(24);

        final Object value;

        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... parameters) {
            try {
                Object candidate = bootstrap.invokeWithArguments((Object[])parameters);
                if (!(candidate instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite result = (CallSite)candidate;
                if (!result.getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                BootstrapMethodError wrapped = new BootstrapMethodError(throwable);
                throw wrapped;
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... parameters) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle shape = MethodHandles.identity((Class)parameters[2]);
                Object materialized = bootstrap.invokeWithArguments((Object[])parameters);
                return shape.invoke(materialized);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                BootstrapMethodError wrapped = new BootstrapMethodError(throwable);
                throw wrapped;
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            LinkageError result;
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            result = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                result = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(cause.getMessage());
            }
            result.initCause(cause.getCause() == null ? cause : cause.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
