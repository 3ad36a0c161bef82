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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipherStrings2 {
    private static long cipherKey;

    public static int readLeadingInt() {
        String value = getSystemProperty();
        if (value.startsWith(decryptPrefix(siteOffsetA, siteKeyB ^ siteKeyD))) {
            value = value.substring(substringStart, substringEnd);
        } else {
            int j = value.indexOf(decryptIndexMarker(siteOffsetG, siteSeedH ^ siteSeedI));
            if (j != notFound) {
                value = value.substring(beginIndex, j);
            }
        }
        StringBuilder sb = new StringBuilder();

        for (int i = zeroValueL; i < value.length(); ++i) {
            char c = value.charAt(i);
            if (!SettingsParser.isDelimiter(c)) break;
            sb.append(c);
        }

        if (sb.length() == 0) {
            throw new RuntimeException(decryptErrorMessage(maskM & maskN, errorKeyO) + getSystemProperty());
        } else {
            return Integer.parseInt(sb.toString());
        }
    }

    public static OperatingSystemMXBean osBean() {
        return ManagementFactory.getOperatingSystemMXBean();
    }

    private static int paramCount;
    private static int paramIndex;
    private static int argCount;
    private static int argIndex;

    private static String[] decryptedCache;
    private static String[] encryptedStrings;
    private static int cacheSize;
    private static int encryptedCount;

    static {
        siteKeyD = Long.reverse(-4899916394579099648L);
        substringStart = (33554432 >>> 24 | 33554432 << -24) & ~0;
        substringEnd = 12288 >>> 172 | 12288 << ~172 + 1;
        siteOffsetG = (131072 >>> 241 | 131072 << ~241 + 1) & ~0;
        siteSeedH = Long.reverse(1543483250754287496L);
        siteSeedI = Long.reverse(-4899916394579099648L);
        notFound = -1 >>> 73 | -1 << -73;
        beginIndex = Integer.reverse(0);
        zeroValueL = 0 >>> 189 | 0 << -189;
        maskM = Integer.reverse(1073741824);
        maskN = Integer.reverse(-1);
        errorKeyO = Long.reverse(-6238736905341929592L);
        propertyIndexP = (49152 >>> 14 | 49152 << -14) & ~0;
        siteKeyQ = Long.reverse(1543483250754287496L);
        propertyKeyR = Long.reverse(-4899916394579099648L);
        methodPrefixS = Integer.reverse(536870912);
        siteSeedT = Long.reverse(-6238736905341929592L);
        siteIndexU = (-1610612736 >>> 125 | -1610612736 << -125) & ~0;
        siteSeedV = Long.reverse(1543483250754287496L);
        siteSeedW = Long.reverse(-4899916394579099648L);
        methodSuffixX = (-1073741824 >>> 189 | -1073741824 << -189) & ~0;
        maskY = Integer.reverse(-1);
        methodSuffixZ = Long.reverse(-6238736905341929592L);
        paramCount = 0x0010 >>> 0x0004 | 0x0010 << -0x0004;
        paramIndex = 0x0000 >>> 0x0035 | 0x0000 << ~0x0035 + 0x0001;
        argCount = 0x0020 >>> 0x0045 | 0x0020 << ~0x0045 + 0x0001;
        argIndex = Integer.reverse(0);
        cacheSize = Integer.reverse(-536870912);
        encryptedCount = Integer.reverse(-536870912);
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
    }

    // Links a call site to the static method named "a" of this class
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String method, MethodType params) {
        try {
            Class<?> owner = CipherStrings2.class;
            String S = new String(new byte[] { 97 }, StandardCharsets.UTF_8);
            MethodType X = MethodType.fromMethodDescriptorString(StringDecoderC2.A("", (byte) 110, 65), owner.getClassLoader());
            MethodHandle methodHandle = caller.findStatic(owner, S, X);
            return new MutableCallSite(methodHandle.asType(params));

        } catch (Exception ex) {
            throw new RuntimeException(AsciiStrings.B("", (byte) 110, 66) + method + LogStrings.C("", (byte) 110, 67) + params.toString(), ex);

        }
    }

    private static void initEncryptedStrings() {
        try {
            cipherKey = 1292145779006363304L;

            // Şifreleri çözmek için Cipher
            long key = cipherKey ^ 0x5d4186d0c2bae5aeL;
            Cipher cipher =
                    Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory =
                    SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            // Anahtarı oluşturma
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            // Şifreli verileri sınıf alanlarına yükleme
            int i = 1;
            for (int j = 0; j < i; j++) {
                switch (j) {
                    case 0:
                        encryptedStrings[0] = DefaultKeys.B("", (byte) 54, 66);
                        encryptedStrings[1] = ChatStringDecoder16.A("", (byte) 54, 65);
                        encryptedStrings[2] = ChatStringDecoder2.F("", (byte) 54, 70);
                        encryptedStrings[3] = ChatStringDecoder7.B("", (byte) 54, 66);
                        encryptedStrings[4] = MethodTypeDecoder.B("", (byte) 54, 66);
                        encryptedStrings[5] = StringDecoderA.A("", (byte) 54, 65);
                        encryptedStrings[6] = ConfigStrings.F("", (byte) 54, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = ChatStrings.A("", (byte) 54, 65);
                        encryptedStrings[1] = ChatStringDecoder7.B("", (byte) 54, 66);
                        encryptedStrings[2] = AsciiStrings.F("", (byte) 54, 70);
                        encryptedStrings[3] = ChatStringDecoder21.A("", (byte) 54, 65);
                        encryptedStrings[4] = StringDecoder14.B("", (byte) 54, 66);
                        encryptedStrings[5] = AsciiStrings.A("", (byte) 54, 65);
                        encryptedStrings[6] = StringDecoderF.E("", (byte) 54, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderD2.F("", (byte) 54, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = AliasStrings.F("", (byte) 54, 70);

                        break;
                    default:
                        break;
                }
            }

        } catch (Throwable e) {
            throw rethrow(e);

        }
    }

    private static int siteOffsetA = Integer.reverse(0);
    private static long siteKeyB = Long.reverse(1543483250754287496L);
    private static long siteKeyD;
    private static int siteOffsetG;
    private static long siteSeedH;
    private static long siteSeedI;
    private static int notFound;
    private static int propertyIndexP;
    private static long propertyKeyR;
    private static int methodPrefixS;
    private static int siteIndexU;
    private static long siteSeedV;
    private static long siteSeedW;
    private static int methodSuffixX;
    private static long methodSuffixZ;
    private static int beginIndex;
    private static int substringStart;
    private static int substringEnd;
    private static int zeroValueL;
    private static int maskM;
    private static int maskN;
    private static long errorKeyO;
    private static long siteKeyQ;
    private static long siteSeedT;
    private static int maskY;

    private static String a(int i, long j) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = j ^ 0x3dL ^ 0x5d4186d0c2bae5aeL;
        if (decryptedCache[i] == null) {
            // Şifreleri çözmek için Cipher
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChannelTextsJ.E("", (byte) 72, 69));
            }

            // Anahtarı oluşturma
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                keyBytes[i1] = (byte) (key << (i1 * 8) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            decryptedCache[i] =
                    new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
        return decryptedCache[i];
    }

    public static String getSystemProperty() {
        return System.getProperty(decryptPropertyName(propertyIndexP, siteKeyQ ^ propertyKeyR));
    }

    // Looks up a method of System taking one int and invokes it with the given value
    public static void invokeWithInt(int arg) {
        try {
            Class<?> clazz = System.class;
            String method =
                    decryptMethodPrefix(methodPrefixS, siteSeedT)
                            .concat(decryptMiddle(siteIndexU, siteSeedV ^ siteSeedW))
                            .concat(decryptMethodSuffix(methodSuffixX & maskY, methodSuffixZ));
            Class<?>[] params = new Class<?>[paramCount];
            params[paramIndex] = int.class;
            Method meth = MethodLookup.findMethod(clazz, method, params);
            Object[] args = new Object[argCount];
            args[argIndex] = arg;
            meth.invoke(null, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String decryptPrefix(int i, long j) {
        CallSiteCache anchor = CallSiteCache.cells.get(0);
        if (anchor == null) {
            try {
                anchor = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                anchor = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) anchor.get()).getTarget().invokeExact(i, j);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache anchor = CallSiteCache.cells.get(1);
        if (anchor == null) {
            try {
                Class<?> clazz = CipherStrings2.class;
                String method = "";
                MethodType type = bootstrapType();
                anchor = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(clazz, method, type), null);
            } catch (ReflectiveOperationException error) {
                anchor = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                anchor = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) anchor.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameter = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameter);
    }

    private static MethodType decryptType() {
        Class<?>[] parameter = {int.class, long.class};
        return MethodType.methodType(String.class, parameter);
    }

    private static String decryptIndexMarker(int i, long j) {
        CallSiteCache anchor = CallSiteCache.cells.get(2);
        if (anchor == null) {
            try {
                anchor = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                anchor = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) anchor.get()).getTarget().invokeExact(i, j);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptErrorMessage(int i, long j) {
        CallSiteCache anchor = CallSiteCache.cells.get(3);
        if (anchor == null) {
            try {
                anchor = CallSiteCache.keep(3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                anchor = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) anchor.get()).getTarget().invokeExact(i, j);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptPropertyName(int i, long j) {
        CallSiteCache anchor = CallSiteCache.cells.get(4);
        if (anchor == null) {
            try {
                anchor = CallSiteCache.keep(4,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                anchor = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) anchor.get()).getTarget().invokeExact(i, j);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptMethodSuffix(int i, long j) {
        CallSiteCache anchor = CallSiteCache.cells.get(5);
        if (anchor == null) {
            try {
                anchor = CallSiteCache.keep(5,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                anchor = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) anchor.get()).getTarget().invokeExact(i, j);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptMiddle(int i, long j) {
        CallSiteCache anchor = CallSiteCache.cells.get(6);
        if (anchor == null) {
            try {
                anchor = CallSiteCache.keep(6,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                anchor = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) anchor.get()).getTarget().invokeExact(i, j);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptMethodPrefix(int i, long j) {
        CallSiteCache anchor = CallSiteCache.cells.get(7);
        if (anchor == null) {
            try {
                anchor = CallSiteCache.keep(7,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                anchor = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) anchor.get()).getTarget().invokeExact(i, j);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(8);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteCache(value, error));
            return cells.get(i);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
