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

public class ChatStringHelper {

    private static final int zeroA2 = Integer.reverse(0x0);
    private static final int maskB = Integer.reverse(-1);
    private static final long keySeedD = Long.reverse(-9093816859375673387L);
    private static final int maskE = Integer.reverse(1073741824);

    private static final int endIndexF = (0x600000 >>> 117 | 0x600000 << ~117 + 1) & ~0;
    private static final int maskG = (0x10000000 >>> 0x3c | 0x10000000 << -0x3c) & ~0;
    private static final int maskH = Integer.reverse(-1);
    private static final long keySeedI = Long.reverse(-9093816859375673387L);
    private static final int maskJ = Integer.reverse(-1);
    private static final int maskK = (0x0 >>> 68 | 0x0 << -68) & ~0;
    private static final int loopStartL = 0x0 >>> 51 | 0x0 << -51;
    private static final long keySeedC = -6054475918147963951L;
    private static final int maskM = (0x80000000 >>> 30 | 0x80000000 << -30) & ~0;
    private static final long keySeedN = Long.reverse(-9093816859375673387L);

    private static final long keySeedQ = Long.reverse(-9093816859375673387L);

    private static final long keySeedS = Long.reverse(-8373240918996394027L);
    private static final long keySeedT = Long.reverse(720575940379279360L);
    private static final int offsetU = (20 >>> 34 | 20 << ~34 + 1) & ~0;

    private static final long keySeedV = Long.reverse(-8373240918996394027L);
    private static final long keySeedW = Long.reverse(720575940379279360L);

    private static final int maskY = (0xffffffff >>> 15 | 0xffffffff << -15) & ~0;
    private static final long keySeedZ = Long.reverse(-9093816859375673387L);

    private static final int arrayLength = (0xE000 >>> 205 | 0xE000 << -205) & ~0;
    private static final int cacheSize = 0xE000 >>> 13 | 0xE000 << -13;

    private static final String[] decryptedCache = new String[arrayLength];
    private static final String[] encryptedStrings = new String[cacheSize];

    static {
        initEncryptedStrings();
    }

    public static OperatingSystemMXBean getOperatingSystemBean() {
        return ManagementFactory.getOperatingSystemMXBean();
    }

    /**
     * Initializes the encryptedStrings array with encrypted strings.
     */
    private static void initEncryptedStrings() {
        try {
            long decryptionKey = keySeedC ^ 0x12e84b215c0fc589L;
            Cipher decryptionCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (decryptionKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (decryptionKey << (8 * i) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            Key secretKey = keyFactory.generateSecret(keySpec);

            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            decryptionCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            int caseRange = 1;
            for (int caseValue = 0; caseValue < caseRange; caseValue++) {
                switch (caseValue) {
                    case 2:
                        encryptedStrings[0] = StringDecoder07.unscramble("", (byte) 75, 67);
                        break;
                    case 0:
                        encryptedStrings[0] = StringDecoder02.unmask("", (byte) 75, 0x45);
                        encryptedStrings[1] = StringDecoder15.decode("", (byte) 75, 0x41);
                        encryptedStrings[2] = StringDecoder22.unscramble("", (byte) 75, 0x43);
                        encryptedStrings[3] = ObfuscatedStringsHelper.reveal("", (byte) 75, 0x46);
                        encryptedStrings[4] = StringDecoder14.decipher("", (byte) 75, 0x44);
                        encryptedStrings[5] = StringDecoder13Helper.decrypt("", (byte) 75, 0x42);
                        encryptedStrings[6] = StringDecoder26.unscramble("", (byte) 75, 0x43);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder26.decrypt("", (byte) 75, 0x42);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder22.reveal("", (byte) 75, 0x46);
                        encryptedStrings[1] = ObfuscatedStringsHelper.reveal("", (byte) 75, 0x46);
                        encryptedStrings[2] = MethodTypeCodec.decrypt("", (byte) 75, 0x42);
                        encryptedStrings[3] = StringDecoder11.reveal("", (byte) 75, 0x46);
                        encryptedStrings[4] = StringDecoder10Helper3.unscramble("", (byte) 75, 0x43);
                        encryptedStrings[5] = StringDecoder11.decode("", (byte) 75, 0x41);
                        encryptedStrings[6] = StringDecoder03.decipher("", (byte) 75, 0x44);
                        break;
                }
            }

        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Invokes a static method, whose name is decoded at run time, on the {@link System} class
     * with the provided {@code value}. The method must accept exactly one parameter of type {@code int}.
     *
     * @param value  the integer value to pass to the method
     */
    public static void invokeStaticWithInt(int value) {
        try {
            Class<?> systemClass = System.class;
            String methodName = stringSite2(maskR, keySeedS ^ keySeedT).concat(stringSite1(offsetU, keySeedV ^ keySeedW)).concat(stringSite0(bitFlagX & maskY, keySeedZ));
            Class<?>[] parameterTypes = new Class[arrayLengthAa];
            parameterTypes[zeroValueAb] = int.class;
            Method method = FieldAccessor.findMethod(systemClass, methodName, parameterTypes);
            Object[] arguments = new Object[oneCountAc];
            arguments[zeroIndex] = value;
            method.invoke(null, arguments);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extracts an integer from the value returned by {@code getPropertyValue()}.
     *
     * <p>The value is first cut down either to a fixed range (when it starts with a decoded prefix)
     * or to the part before a decoded separator; then its leading digits are parsed.
     *
     * @return the integer extracted from the string value
     * @throws RuntimeException if the value has no leading digits
     */
    public static int parseLeadingInt() {
        String property = getPropertyValue();
        if (property.startsWith(stringSite3(zeroA2 & maskB, keySeedD))) {
            property = property.substring(maskE, endIndexF);
        } else {
            int separatorIndex = property.indexOf(stringSite4(maskG & maskH, keySeedI));
            if (separatorIndex != maskJ) {
                property = property.substring(maskK, separatorIndex);
            }
        }

        StringBuilder numericPart = new StringBuilder();
        for (int i = loopStartL; i < property.length(); i++) {
            char currentChar = property.charAt(i);
            if (StringCipher.containsSpecialChar(currentChar)) {
                numericPart.append(currentChar);
            } else {
                break;
            }
        }

        if (numericPart.length() == 0)
            throw new RuntimeException(stringSite5(maskM, keySeedN) + getPropertyValue());

        return Integer.parseInt(numericPart.toString());
    }

    /**
     * Decrypts an obfuscated string using the provided key and index.
     *
     * <p><b>Steps:</b></p>
     * <ol>
     *   <li>XORs the value with fixed constants to build the key.</li>
     *   <li>Uses the key as a DES key to decrypt the Base64 string at {@code index}.</li>
     *   <li>Caches the result, so each string is decrypted only once.</li>
     * </ol>
     *
     * <p>Call sites find this method by its name.
     *
     * @param index  index of the string to decrypt.
     * @param value  obfuscated key value to be processed for decryption.
     * @return  decrypted string ready for use.
     */
    private static String a(int index, long value) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long keySeendecryptionnKey = value ^ 80L;
        long realKey = keySeendecryptionnKey ^ 0x12e84b215c0fc589L;

        if (decryptedCache[index] == null) {
            Cipher decryptionCipher;
            SecretKeyFactory keyFactory;
            try {
                decryptionCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MethodTypeCodec.decipher("", (byte) 34, 0x44));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (realKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (realKey << (8 * i) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            Key secretKey = keyFactory.generateSecret(keySpec);

            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            decryptionCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            byte[] decodedBytes = Base64.getDecoder().decode(encryptedStrings[index]);
            String decryptedString = new String(decryptionCipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
            decryptedCache[index] = decryptedString;
        }

        return decryptedCache[index];
    }

    /**
     * Retrieves the system property whose key is decoded at run time.
     *
     * @return the value of the system property, or {@code null} if the property is not set
     */
    public static String getPropertyValue() {
        int index = maskO & maskP;
        long keySeed = keySeedQ;
        return System.getProperty(stringSite6(index, keySeed));
    }

    private static final int zeroIndex = (0x0 >>> 173 | 0x0 << ~173 + 1) & ~0;
    private static final int maskO = Integer.reverse(-0x40000000);
    private static final int maskP = (-1 >>> 177 | -1 << ~177 + 1) & ~0;
    private static final int maskR = Integer.reverse(0x20000000);
    private static final int arrayLengthAa = Integer.reverse(-0x80000000);
    private static final int zeroValueAb = Integer.reverse(0x0);
    private static final int oneCountAc = (0x1 >>> 32 | 0x1 << -32) & ~0;
    private static final int bitFlagX = Integer.reverse(0x60000000);

    // Bootstrap for the string call sites: links them to the decrypting method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String callsiteName, MethodType methodType) {
        try {
            MethodType calculatorMethodType = MethodType.fromMethodDescriptorString(StringDecoder14.unscramble("", (byte) 89, 0x43), ChatStringHelper.class.getClassLoader());
            MethodHandle targetHandle = lookup.findStatic(ChatStringHelper.class, new String(new byte[]{0x61}, StandardCharsets.UTF_8), calculatorMethodType);
            return new MutableCallSite(targetHandle.asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder03.reveal("", (byte) 89, 0x46) + callsiteName + AliasStringDecoder.decode("", (byte) 89, 0x41) + methodType.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    private static String stringSite0(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatStringHelper.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameterTypes = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static String stringSite1(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite2(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite3(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite4(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite5(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite6(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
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

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) value).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException source) {
            if (source.getCause() instanceof LinkageError) return (LinkageError) source.getCause();
            LinkageError error = new IncompatibleClassChangeError(source.getMessage());
            if (source instanceof IllegalAccessException) error = new IllegalAccessError(source.getMessage());
            if (source instanceof NoSuchMethodException) error = new NoSuchMethodError(source.getMessage());
            if (source instanceof NoSuchFieldException) error = new NoSuchFieldError(source.getMessage());
            error.initCause(source.getCause() == null ? source : source.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
