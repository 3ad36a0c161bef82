package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LinkedStringCipher {

    private static long separatorKey;
    private static long errorKey;
    private static int firstDigitIndex;
    private static long baseKey;
    private static int prefixCutStart;
    private static int argumentCount;
    private static int separatorIdMask;
    private static long methodPart1KeyMask;
    private static long methodPart1Key;
    private static long prefixKey;
    private static int cipherTextCount;
    private static long errorKeyMask;
    private static int parameterCount;
    private static long methodPart2Key;
    private static int separatorIdBits;
    private static int argumentIndex;
    private static int separatorCutStart;
    private static int methodPart0Id;
    private static long methodPart0KeyMask;
    private static String[] cipherTexts;
    private static int parameterIndex;
    private static int decodedCacheSize;
    private static long methodPart0Key;
    private static int propertyIdBits;
    private static int propertyIdMask;
    private static int methodPart1Id;
    private static int prefixId = (0 >>> 233 | 0 << ~233 + 1) & ~0;
    private static int errorId;
    private static long prefixKeyMask;
    private static int notFound;
    private static int methodPart2Id;
    private static long propertyKey;
    private static String[] cancelPublicMessage;
    private static int prefixCutEnd;

    static {
        prefixKey = Long.reverse(3286758417993575617L);
        prefixKeyMask = Long.reverse(5620492334958379008L);
        prefixCutStart = Integer.reverse(1073741824);
        prefixCutEnd = Integer.reverse(-1073741824);
        separatorIdBits = 134217728 >>> 219 | 134217728 << -219;
        separatorIdMask = Integer.reverse(-1);
        separatorKey = Long.reverse(7177868496041684161L);
        notFound = -1 >>> 95 | -1 << ~95 + 1;
        separatorCutStart = (0 >>> 47 | 0 << -47) & ~0;
        firstDigitIndex = Integer.reverse(0);
        errorId = 131072 >>> 144 | 131072 << ~144 + 1;
        errorKey = Long.reverse(3286758417993575617L);
        errorKeyMask = Long.reverse(5620492334958379008L);
        propertyIdBits = 100663296 >>> 249 | 100663296 << -249;
        propertyIdMask = Integer.reverse(-1);
        propertyKey = Long.reverse(7177868496041684161L);
        methodPart0Id = 134217728 >>> 153 | 134217728 << ~153 + 1;
        methodPart0Key = Long.reverse(3286758417993575617L);
        methodPart0KeyMask = Long.reverse(5620492334958379008L);
        methodPart1Id = 320 >>> 166 | 320 << -166;
        methodPart1Key = Long.reverse(3286758417993575617L);
        methodPart1KeyMask = Long.reverse(5620492334958379008L);
        methodPart2Id = Integer.reverse(1610612736);
        methodPart2Key = Long.reverse(7177868496041684161L);
        parameterCount = Integer.reverse(Integer.MIN_VALUE);
        parameterIndex = (0 >>> 115 | 0 << ~115 + 1) & ~0;
        argumentCount = Integer.reverse(Integer.MIN_VALUE);
        argumentIndex = Integer.reverse(0);
        decodedCacheSize = Integer.reverse(-536870912);
        cipherTextCount = (1792 >>> 8 | 1792 << ~8 + 1) & ~0;
        cancelPublicMessage = new String[decodedCacheSize];
        cipherTexts = new String[cipherTextCount];
        initCipherTexts();
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String dynName, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(LinkedStringCipher.class, decodeMethodName(),
                    MethodType.fromMethodDescriptorString(callsiteDescriptor(), LinkedStringCipher.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(startupError() + dynName + bootstrapErrorDetail() + type.toString(), e);
        }
    }

    private static void initCipherTexts() {
        try {
            baseKey = -8992543865418860108L;
            final long baseKey1 = baseKey ^ 0x9c18b6f4c72cc120L;

            Cipher cipher = Cipher.getInstance(cipherName());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(secretKeyFactoryName());
            byte[] keys = new byte[8];
            keys[0] = (byte) (baseKey1 >>> 56);
            for (int i = 1; i < keys.length; i++) {
                keys[i] = (byte) (baseKey1 << 8 * i >>> 56);
            }
            Key secretKey = keyFactory.generateSecret(new DESKeySpec(keys));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // Only the first table is loaded
            int tables = 1;
            for (int table = 0; table < tables; table++) {
                switch (table) {
                    case 0:
                        cipherTexts[0] = PlayerStrings.A("", (byte) 108, 65);
                        cipherTexts[1] = StringDecoderEHelper.A("", (byte) 108, 65);
                        cipherTexts[2] = ErrorStrings.B("", (byte) 108, 66);
                        cipherTexts[3] = NoticeStrings.A("", (byte) 108, 65);
                        cipherTexts[4] = HelpStrings.C("", (byte) 108, 67);
                        cipherTexts[5] = ItemStrings.C("", (byte) 108, 67);
                        cipherTexts[6] = ExceptionMessages.F("", (byte) 108, 70);
                        break;
                    case 1:
                        cipherTexts[0] = NoticeStrings.D("", (byte) 108, 68);
                        cipherTexts[1] = ActionStrings.A("", (byte) 108, 65);
                        cipherTexts[2] = ConfigStrings.D("", (byte) 108, 68);
                        cipherTexts[3] = MessageDecoderHelper.A("", (byte) 108, 65);
                        cipherTexts[4] = StringDecoderM.E("", (byte) 108, 69);
                        cipherTexts[5] = FriendStrings.B("", (byte) 108, 66);
                        cipherTexts[6] = FriendStrings.D("", (byte) 108, 68);
                        break;
                    case 2:
                        cipherTexts[0] = PlayerStrings.B("", (byte) 108, 66);
                        break;
                    case 4:
                        cipherTexts[0] = StringDecoderHelper.E("", (byte) 108, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // The bootstrap method finds this method by its name "a"
    private static String a(int i, long decodeKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        decodeKey ^= 0x72L ^ 0x9c18b6f4c72cc120L;
        if (cancelPublicMessage[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(cipherName());
                keyFactory = SecretKeyFactory.getInstance(secretKeyFactoryName());
            } catch (Exception e) {
                throw new RuntimeException(algorithmNotFound());
            }
            byte[] decryptKey = new byte[8];
            decryptKey[0] = (byte) (decodeKey >>> 56);
            for (int j = 1; j < decryptKey.length; j++) {
                decryptKey[j] = (byte) (decodeKey << 8 * j >>> 56);
            }
            Key secretKey = keyFactory.generateSecret(new DESKeySpec(decryptKey));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            cancelPublicMessage[i] = new String(cipher.doFinal(Base64.getDecoder().decode(cipherTexts[i])), StandardCharsets.UTF_8);
        }
        return cancelPublicMessage[i];
    }

    public static int readNumber() {
        String layer = readProperty();
        if (layer.startsWith(linkedDecode0(prefixId, prefixKey ^ prefixKeyMask))) {
            layer = layer.substring(prefixCutStart, prefixCutEnd);
        } else {
            int msgEndIndex = layer.indexOf(linkedDecode1(separatorIdBits & separatorIdMask, separatorKey));
            if (msgEndIndex != notFound) layer = layer.substring(separatorCutStart, msgEndIndex);
        }
        StringBuilder serverName = new StringBuilder();
        int j;
        for (j = firstDigitIndex; j < layer.length(); j++) {
            char c = layer.charAt(j);
            if (!EncryptedStrings2.isDelimiter(c)) {
                break;
            } else {
                serverName.append(c);
            }
        }
        if (serverName.length() == 0) throw new RuntimeException(linkedDecode2(errorId, errorKey ^ errorKeyMask) + readProperty());
        return Integer.parseInt(serverName.toString());
    }

    public static String readProperty() {
        return System.getProperty(linkedDecode3(propertyIdBits & propertyIdMask, propertyKey));
    }

    public static void invokeSystem(int code) {
        try {
            Class<?> system = System.class;
            String methodName = linkedDecode6(methodPart0Id, methodPart0Key ^ methodPart0KeyMask)
                    .concat(linkedDecode5(methodPart1Id, methodPart1Key ^ methodPart1KeyMask))
                    .concat(linkedDecode4(methodPart2Id, methodPart2Key));
            Class<?>[] parameterTypes = new Class[parameterCount];
            parameterTypes[parameterIndex] = int.class;
            Method method = FieldResolver.findDeclaredMethod(system, methodName, parameterTypes);
            Object[] arguments = new Object[argumentCount];
            arguments[argumentIndex] = code;
            method.invoke(null, arguments);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private static String bootstrapErrorDetail() {
        return EncodedTextDecoder.A("", (byte) 54, 65);
    }

    public static OperatingSystemMXBean operatingSystem() {
        return ManagementFactory.getOperatingSystemMXBean();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String cipherName() {
        return new String(new byte[]{}, StandardCharsets.UTF_8);
    }

    private static String secretKeyFactoryName() {
        return new String(new byte[]{}, StandardCharsets.UTF_8);
    }

    private static String decodeMethodName() {
        return new String(new byte[]{97}, StandardCharsets.UTF_8);
    }

    private static String callsiteDescriptor() {
        return ActionStrings.D("", (byte) 54, 68);
    }

    private static String startupError() {
        return ErrorMessageDecoder.F("", (byte) 54, 70);
    }

    private static String algorithmNotFound() {
        return ErrorMessageDecoder.C("", (byte) 104, 67);
    }

    private static String linkedDecode0(int dyn, long flag) {
        // Linked through the bootstrap method on first use
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(0,
                    CallSiteCell.site(linkHandle(), MethodHandles.lookup(), "", decodeType()),
                    null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(dyn, flag);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodHandle linkHandle() {
        // Bootstrap method (Object; MethodHandles$Lookup, String, MethodType)
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1,
                    MethodHandles.lookup().findStatic(LinkedStringCipher.class, "", bootstrapType()),
                    null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {
                MethodHandles.Lookup.class, String.class, MethodType.class
        });
    }

    private static MethodType decodeType() {
        return MethodType.methodType(String.class, new Class<?>[] {
                int.class, long.class
        });
    }

    private static String linkedDecode1(int dyn, long flag) {
        // Linked through the bootstrap method on first use
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2,
                    CallSiteCell.site(linkHandle(), MethodHandles.lookup(), "", decodeType()),
                    null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(dyn, flag);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String linkedDecode2(int dyn, long flag) {
        // Linked through the bootstrap method on first use
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3,
                    CallSiteCell.site(linkHandle(), MethodHandles.lookup(), "", decodeType()),
                    null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(dyn, flag);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String linkedDecode3(int dyn, long flag) {
        // Linked through the bootstrap method on first use
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4,
                    CallSiteCell.site(linkHandle(), MethodHandles.lookup(), "", decodeType()),
                    null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(dyn, flag);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String linkedDecode4(int dyn, long flag) {
        // Linked through the bootstrap method on first use
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5,
                    CallSiteCell.site(linkHandle(), MethodHandles.lookup(), "", decodeType()),
                    null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(dyn, flag);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String linkedDecode5(int dyn, long flag) {
        // Linked through the bootstrap method on first use
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6,
                    CallSiteCell.site(linkHandle(), MethodHandles.lookup(), "", decodeType()),
                    null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(dyn, flag);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String linkedDecode6(int dyn, long flag) {
        // Linked through the bootstrap method on first use
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7,
                    CallSiteCell.site(linkHandle(), MethodHandles.lookup(), "", decodeType()),
                    null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(dyn, flag);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static final class CallSiteCell {

        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(8);

        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle provider, Object... call) {
            try {
                Object made = provider.invokeWithArguments(call);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(call[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle provider, Object... load) {
            try {
                if (provider.type().parameterCount() < 2 || provider.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) load[2]).invoke(provider.invokeWithArguments(load));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
