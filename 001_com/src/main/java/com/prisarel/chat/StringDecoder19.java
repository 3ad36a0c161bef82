package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

/**
 * Decrypts embedded strings and offers reflection helpers for looking up
 * classes and declared methods.
 */
public class StringDecoder19 {

    static {
        ClassLoaderHelper.initConstants();
        ClassLoaderHelper.initFileParts();
        ClassLoaderHelper.initErrorMessages();
    }

    private static void initErrorMessages() {
        ClassLoaderHelper.errorMessages = new String[ClassLoaderHelper.constants[2]];
        ClassLoaderHelper.errorMessages[ClassLoaderHelper.constants[1]] = ClassLoaderHelper.decryptResource(
                ClassLoaderHelper.fileNameParts[ClassLoaderHelper.constants[1]],
                ClassLoaderHelper.fileNameParts[ClassLoaderHelper.constants[0]], -5012317970394689046L);
        ClassLoaderHelper.errorMessages[ClassLoaderHelper.constants[0]] = ClassLoaderHelper.decryptConfig(
                ClassLoaderHelper.fileNameParts[ClassLoaderHelper.constants[2]],
                ClassLoaderHelper.fileNameParts[ClassLoaderHelper.constants[3]], 3343161312917183646L);
        ClassLoaderHelper.fileNameParts = null;
    }

    private static void initFileParts() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        String s = stackTrace[ClassLoaderHelper.constants[1]].getFileName();

        String u = StringDecoder5.decodeShift127("", (byte) 41, 67);

        int uIndex = s.indexOf(u);

        String subS = s.substring(uIndex + ClassLoaderHelper.constants[0], s.lastIndexOf(ChatStringDecoder.decode("", (byte) 41, 67)));

        ClassLoaderHelper.fileNameParts = subS.split(PathStringDecoder.decode("", (byte) 41, 67));
    }

    private static int[] constants;

    private static String[] errorMessages;

    private static String[] fileNameParts;

    public static String decryptResource(String resourcePath, String layer2Key, long baseSeed) {
        try {
            StackTraceElement[] cutPoint = Thread.currentThread().getStackTrace();
            StackTraceElement callerElement = cutPoint[ClassLoaderHelper.constants[2]];
            int lineNumber = callerElement.getLineNumber();
            String currentClass = callerElement.getClassName();
            String pathRef = currentClass != null ? currentClass : "";

            long effectiveSeed = baseSeed ^ (resourcePath.length() % ClassLoaderHelper.constants[4] + pathRef.hashCode());

            char[] transformed = new char[resourcePath.length()];
            int charCounter = ClassLoaderHelper.constants[5];

            for (char c : resourcePath.toCharArray()) {
                transformed[++charCounter] = (char) (c ^ charCounter ^ effectiveSeed);
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] tmp1 = new byte[ClassLoaderHelper.constants[3]];
            tmp1[ClassLoaderHelper.constants[0]] = (byte) ClassLoaderHelper.constants[6];
            tmp1[ClassLoaderHelper.constants[2]] = (byte) ClassLoaderHelper.constants[7];
            String encoded = new String(transformed);
            tmp1[ClassLoaderHelper.constants[1]] = (byte) ClassLoaderHelper.constants[8];
            String algo = new String(tmp1, charset);

            byte[] tmp2 = new byte[ClassLoaderHelper.constants[3]];
            tmp2[ClassLoaderHelper.constants[2]] = (byte) ClassLoaderHelper.constants[9];
            tmp2[ClassLoaderHelper.constants[1]] = (byte) ClassLoaderHelper.constants[6];
            tmp2[ClassLoaderHelper.constants[0]] = (byte) ClassLoaderHelper.constants[10];
            String cipherName = new String(tmp2, charset);

            MessageDigest digest = MessageDigest.getInstance(algo);
            byte[] hashedKey = Arrays.copyOf(
                    digest.digest(String.valueOf(new StringBuilder().append(baseSeed).append(layer2Key)).getBytes(charset)),
                    ClassLoaderHelper.constants[11]);

            SecretKeySpec keySpec = new SecretKeySpec(hashedKey, cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(ClassLoaderHelper.constants[2], keySpec);

            byte[] cipherText = cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(charset)));
            return new String(cipherText, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean hasDeclaredMethod(Class<?> clazz, String methodName) {
        boolean hasMethod;
        try {
            clazz.getDeclaredMethod(methodName, new Class[ClassLoaderHelper.constants[1]]);
            hasMethod = ClassLoaderHelper.constants[0] != 0;
        } catch (NoSuchMethodException e) {
            hasMethod = ClassLoaderHelper.constants[1] != 0;
        }

        return hasMethod;
    }

    public static boolean hasDeclaredMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        boolean hasMethod;
        try {
            clazz.getDeclaredMethod(methodName, parameterTypes);
            hasMethod = ClassLoaderHelper.constants[0] != 0;
        } catch (NoSuchMethodException e) {
            hasMethod = ClassLoaderHelper.constants[1] != 0;
        }

        return hasMethod;
    }

    public static boolean isClassPresent(String className, String... extraClassNames) {
        int found;
        if (ClassLoaderHelper.findClass(className, extraClassNames) != null) {
            found = ClassLoaderHelper.constants[0];
        } else {
            found = ClassLoaderHelper.constants[1];
        }

        return (found & 1) != 0;
    }

    /**
     * Loads the first class that can be found, trying the given name before the fallbacks.
     */
    @Nullable
    public static Class<?> findClass(@NonNull String className, @NonNull String... fallbackClassNames) {
        if (className == null) {
            throw new NullPointerException(ClassLoaderHelper.errorMessages[ClassLoaderHelper.constants[1]]);
        }
        if (fallbackClassNames == null) {
            throw new NullPointerException(ClassLoaderHelper.errorMessages[ClassLoaderHelper.constants[0]]);
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            for (String fallbackClassName : fallbackClassNames) {
                try {
                    return Class.forName(fallbackClassName);
                } catch (ClassNotFoundException ignored) {
                    // try the next fallback
                }
            }
            return null;
        }
    }

}
