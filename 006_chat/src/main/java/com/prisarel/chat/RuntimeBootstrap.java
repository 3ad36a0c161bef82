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
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RuntimeBootstrap {

    private static String[] create;
    private static int dbIndex;

    private static int flagIntE;
    private static int decodedStrings = 0 >>> 172 | 0 << ~172 + 1;
    private static int headerKeyHigh;
    private static int maskIntF;
    private static int nameKeyLow;
    private static int markerChar;
    private static int driverKey;
    private static long maskIntC;
    private static long replaceFlagD;
    private static int dbNameKey;
    private static long flagIntI;
    private static int footerKeyHigh;
    private static int decryptMask;
    private static int errorKeyLow;
    private static long driverMaskHigh;
    private static long separatorKeyLow;
    private static long seedLongP;
    private static int indexStep;
    private static int reportKeyLow;
    private static long maskIntD;
    private static int encodedStrings;
    private static int maskLongA;
    private static int dsClassIndex;
    private static int driverKeyLow;
    private static long maskIntB;
    private static long driverIndex;
    private static long decodedStrings2;
    private static int maskLongC;
    private static int propIndexD;
    private static long maxPoolMask;
    private static int baseTime;
    private static String[] createPlain;

    // Constants are derived through bit rotations and reversals.
    static {
        encodedStrings = Integer.reverse(-1);
        driverIndex = Long.reverse(-2752021036206596035L);
        errorKeyLow = 8 >>> 66 | 8 << -66;
        driverKey = (-1073741824 >>> 62 | -1073741824 << -62) & ~0;
        baseTime = (524288 >>> 19 | 524288 << -19) & ~0;
        driverMaskHigh = Long.reverse(7047811752951603261L);
        seedLongP = Long.reverse(-5188146770730811392L);
        indexStep = -1 >>> 83 | -1 << -83;
        markerChar = 0 >>> 190 | 0 << ~190 + 1;
        decryptMask = (0 >>> 255 | 0 << -255) & ~0;
        maskIntF = Integer.reverse(1073741824);
        maskIntC = Long.reverse(7047811752951603261L);
        maxPoolMask = Long.reverse(-5188146770730811392L);
        dbNameKey = Integer.reverse(-1073741824);
        maskIntB = Long.reverse(7047811752951603261L);
        maskIntD = Long.reverse(-5188146770730811392L);
        driverKeyLow = (8 >>> 161 | 8 << -161) & ~0;
        reportKeyLow = (-1 >>> 139 | -1 << ~139 + 1) & ~0;
        replaceFlagD = Long.reverse(-2752021036206596035L);
        maskLongA = (671088640 >>> 187 | 671088640 << -187) & ~0;
        separatorKeyLow = Long.reverse(-2752021036206596035L);
        dsClassIndex = Integer.reverse(1610612736);
        dbIndex = Integer.reverse(-1);
        flagIntI = Long.reverse(-2752021036206596035L);
        nameKeyLow = 65536 >>> 112 | 65536 << ~112 + 1;
        maskLongC = 0 >>> 249 | 0 << ~249 + 1;
        propIndexD = Integer.reverse(-2147483648);
        headerKeyHigh = Integer.reverse(0);
        flagIntE = 448 >>> 6 | 448 << -6;
        footerKeyHigh = Integer.reverse(-536870912);
        create = new String[flagIntE];
        createPlain = new String[footerKeyHigh];
        createPlain();
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long l = key ^ 0x1DL ^ 0xBD4DEB9DA909B61AL;
        String str = create[index];
        if (str == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(ErrorMessageDecoderTwo.decode("", (byte)56, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(int)(l >>> 56);
            for (byte i = 1; i < 8; i++)
                keyBytes[i] = (byte)(int)(l << i * 8 >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            create[index] = new String(cipher.doFinal(Base64.getDecoder().decode(createPlain[index])), StandardCharsets.UTF_8);
            str = create[index];
        }
        return str;
    }

    public static void createPlain(int value) {
        try {
            Class<System> clazz = System.class;
            String str = stringSite2(RuntimeBootstrap.driverKeyLow & reportKeyLow, replaceFlagD).concat(stringSite1(maskLongA, separatorKeyLow)).concat(stringSite0(dsClassIndex & dbIndex, flagIntI));
            Class[] parameterTypes = new Class[nameKeyLow];
            parameterTypes[maskLongC] = int.class;
            Method method = ReflectionHelper.findMethodOrNull(clazz, str, parameterTypes);
            Object[] arguments = new Object[propIndexD];
            arguments[headerKeyHigh] = value;
            method.invoke(null, arguments);
            return;
        } catch (IllegalAccessException illegalAccessException) {
            throw new RuntimeException(illegalAccessException);
        } catch (InvocationTargetException invocationTargetException) {
            throw new RuntimeException(invocationTargetException);
        }
    }

    public static OperatingSystemMXBean create() {
        return ManagementFactory.getOperatingSystemMXBean();
    }

    // Fills the table of encrypted strings.
    private static void createPlain() {
        try {
            decodedStrings2 = -4897944612425206906L;
            long l = decodedStrings2 ^ 0xBD4DEB9DA909B61AL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(int)(l >>> 56);
            for (byte i = 1; i < 8; i++)
                keyBytes[i] = (byte)(int)(l << i * 8 >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            byte count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        createPlain[0] = PrimaryStringDecoder.decode("", (byte)85, 70);
                        createPlain[1] = StringCipherB.decode("", (byte)85, 69);
                        createPlain[2] = StringCipherC.decode("", (byte)85, 69);
                        createPlain[3] = ErrorMessageDecoderTwo.decodeAlternate("", (byte)85, 68);
                        createPlain[4] = SuffixDecoder.decode("", (byte)85, 66);
                        createPlain[5] = StringCipherE.decode("", (byte)85, 70);
                        createPlain[6] = StringCipherF.decode("", (byte)85, 69);
                        break;
                    case 1:
                        createPlain[0] = ChunkStringDecoder.decode("", (byte)85, 69);
                        createPlain[1] = StringCipherI.decode("", (byte)85, 70);
                        createPlain[2] = ByteStringDecoder.decode("", (byte)85, 70);
                        createPlain[3] = BootstrapErrorText.decode("", (byte)85, 69);
                        createPlain[4] = ChunkStringDecoder.decodeAlternate("", (byte)85, 65);
                        createPlain[5] = StringCipherL.decode("", (byte)85, 69);
                        createPlain[6] = ByteStringDecoder.decodeAlternate("", (byte)85, 68);
                        break;
                    case 2:
                        createPlain[0] = StringCipherM.decode("", (byte)85, 67);
                        break;
                    case 4:
                        createPlain[0] = BootstrapErrorText.decodeAlternate("", (byte)85, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(RuntimeBootstrap.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherB.decodeAlternate("", (byte)5, 65), RuntimeBootstrap.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            throw new RuntimeException(StringCipherF.decodeAlternate("", (byte)5, 68) + name + StringCipherN.decode("", (byte)5, 68) + type.toString(), exception);
        }
    }

    public static int parseVersion() {
        String str = readProperty();
        if (str.startsWith(stringSite3(decodedStrings & encodedStrings, driverIndex))) {
            str = str.substring(errorKeyLow, driverKey);
        } else {
            int i = str.indexOf(stringSite4(baseTime, driverMaskHigh ^ seedLongP));
            if (i != indexStep)
                str = str.substring(markerChar, i);
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = RuntimeBootstrap.decryptMask; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!EncryptedStrings2.isDelimiter(c))
                break;
            stringBuilder.append(c);
        }
        if (stringBuilder.length() == 0)
            throw new RuntimeException(stringSite5(maskIntF, maskIntC ^ maxPoolMask) + readProperty());
        return Integer.parseInt(stringBuilder.toString());
    }

    public static String readProperty() {
        return System.getProperty(stringSite6(dbNameKey, maskIntB ^ maskIntD));
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    private static String stringSite0(int key, long name) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(key, name);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(RuntimeBootstrap.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameterTypes = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static MethodType stringSiteType() {
        Class[] parameterTypes = new Class[] { int.class, long.class };
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static String stringSite1(int key, long name) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(key, name);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite2(int key, long name) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(key, name);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite3(int key, long name) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(key, name);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite4(int key, long name) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(key, name);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite5(int key, long name) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(key, name);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite6(int key, long name) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(key, name);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);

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
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object object = bootstrap.invokeWithArguments(arguments);
                if (!(object instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)object).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError)thrown.getCause();
            LinkageError linkageError = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                linkageError = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                linkageError = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                linkageError = new NoSuchFieldError(thrown.getMessage());
            linkageError.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
