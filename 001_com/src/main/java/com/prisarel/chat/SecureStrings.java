package com.prisarel.chat;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public final class SecureStrings {
    private static String[] stringPool;
    private static int[] intPool;
    private static String[] wordPool;
    private static final Method addUrlMethod;

    static {
        initIntPool();
        initWordPool();
        initStringPool();

        Class<URLClassLoader> clazz = URLClassLoader.class;
        try {
            // method of URLClassLoader taking a single URL, looked up by its encrypted name
            String str = stringPool[intPool[1]];
            Class<?>[] clsArr = new Class<?>[intPool[1]];
            clsArr[intPool[0]] = URL.class;
            addUrlMethod = clazz.getDeclaredMethod(str, clsArr);
            addUrlMethod.setAccessible(intPool[1] != 0);
        } catch (NoSuchMethodException cause) {
            throw new ExceptionInInitializerError(cause);
        }
    }

    private static void initIntPool() {
        intPool = new int[29];
        intPool[0] = (0xCD ^ 0x91) & ~(0x8 ^ 0x54);
        intPool[1] = LengthProbeD.decodeFirst("", (byte) 0x2C, 0x44).length();
        intPool[2] = LengthProbeE2.decodeMidAlt("", (byte) 0x2C, 0x44).length();
        intPool[3] = CharLengthHelper.unshiftCharsAlt949("", (byte) 0x2C, 0x44).length();
        intPool[4] = 0x4F ^ 0x47;
        intPool[5] = 0x14 ^ 0x66 ^ (0xF1 ^ 0x86);
        intPool[6] = 0x22 ^ 0x4B;
        intPool[7] = 0x2F ^ 0x58;
        intPool[8] = (88 + 32 + 29 + 25) ^ (102 + 18 + 32 + 18);
        intPool[9] = 0xB4 ^ 0x84 ^ (0xF3 ^ 0xA5);
        intPool[10] = 0xB7 ^ 0x9C ^ (0x58 ^ 0x37);
        intPool[11] = 0x13 ^ 0x26;
        intPool[12] = 0xA4 ^ 0xA2;
        intPool[13] = 0x4F ^ 0x5D ^ (0x4C ^ 0x2D);
        intPool[14] = 0xA1 ^ 0xA6;
        intPool[15] = 0x18 ^ 0x48 ^ (0x90 ^ 0xA8);
        intPool[16] = 0x5F ^ 0x12;
        intPool[17] = 0x43 ^ 0x31 ^ (0x10 ^ 0xE);
        intPool[18] = (69 + 33 - 50 + 78) ^ (79 + 122 - 192 + 183);
        intPool[19] = (122 + 168 - 234 + 175) ^ (101 + 33 - 36 + 38);
        intPool[20] = 0xB ^ 0x39;
        intPool[21] = 0x28 ^ 0x46 ^ (0xDA ^ 0x8D);
        intPool[22] = 0xF7 ^ 0xC0;
        intPool[23] = -LengthProbeD.decodeSecond("", (byte) 0x2C, 0x45).length();
        intPool[24] = 0x7D ^ 0x35 ^ (0x51 ^ 0x25);
        intPool[25] = 0x18 ^ 0x12;
        intPool[26] = 0x39 ^ 0x1C ^ (0x6 ^ 0x2A);
        intPool[27] = (145 + 26 - 132 + 186) ^ (169 + 110 - 151 + 50);
        intPool[28] = 0x1 ^ 0x44;
    }

    private static void initStringPool() {
        stringPool = new String[intPool[2]];
        stringPool[intPool[0]] = decryptWithDigest(wordPool[intPool[0]], wordPool[intPool[1]], -8362244981144689939L);
        stringPool[intPool[1]] = decryptWithCallerKey(wordPool[intPool[2]], wordPool[intPool[3]], 9215112182004145367L);
        wordPool = null;
    }

    private static void initWordPool() {
        wordPool = new String[intPool[3] + intPool[1]];
        byte[] b0 = new byte[intPool[4]];
        b0[intPool[5]] = (byte) (intPool[6]);
        b0[intPool[3]] = (byte) (intPool[7]);
        wordPool[intPool[0]] = new String(b0, StandardCharsets.UTF_8);
        byte[] b1 = new byte[intPool[3]];
        b0[intPool[8]] = (byte) (intPool[9]);
        b1[intPool[1]] = (byte) (intPool[10]);
        b1[intPool[2]] = (byte) (intPool[11]);
        b0[intPool[12]] = (byte) (intPool[13]);
        b0[intPool[14]] = (byte) (intPool[15]);
        wordPool[intPool[1]] = new String(b1, StandardCharsets.UTF_8);
        b1[intPool[0]] = (byte) (intPool[16]);
        wordPool[intPool[2]] = new String(b1, StandardCharsets.UTF_8);
        b0[intPool[1]] = (byte) (intPool[17]);
        b0[intPool[0]] = (byte) (intPool[18]);
        b0[intPool[2]] = (byte) (intPool[19]);
        wordPool[intPool[3]] = new String(b0, StandardCharsets.UTF_8);
    }

    public static void addToClassPath(@NonNull File file, URLClassLoader classLoader) throws IllegalAccessException, InvocationTargetException, MalformedURLException {
        if (file == null) throw new NullPointerException(stringPool[intPool[0]]);

        if (!file.exists() || file.isDirectory()) {
            return;
        }

        addUrlMethod.invoke(classLoader, file.toURI().toURL());
    }

    public static String decryptWithDigest(String encrypted, String key, long seed) {
        try {
            byte[] b0 = new byte[intPool[4]];
            b0[intPool[5]] = (byte) (intPool[6]);
            b0[intPool[3]] = (byte) (intPool[7]);

            byte[] b1 = new byte[intPool[3]];
            b0[intPool[8]] = (byte) (intPool[9]);
            b1[intPool[1]] = (byte) (intPool[10]);
            b1[intPool[2]] = (byte) (intPool[11]);

            b0[intPool[12]] = (byte) (intPool[13]);
            b0[intPool[14]] = (byte) (intPool[15]);

            new String(b1, StandardCharsets.UTF_8);

            b1[intPool[0]] = (byte) (intPool[16]);
            String digestName = new String(b1, StandardCharsets.UTF_8);

            b0[intPool[1]] = (byte) (intPool[17]);

            b0[intPool[0]] = (byte) (intPool[18]);
            b0[intPool[2]] = (byte) (intPool[19]);

            String cipherName = new String(b0, StandardCharsets.UTF_8);

            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest((seed + key).getBytes(StandardCharsets.UTF_8)), cipherName);

            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(intPool[2], secretKey);

            // the first character decides whether the trailing offset has two digits or one
            int encryptedLength = encrypted.length();
            char[] digits = new char[intPool[2]];
            digits[intPool[0]] = (char) (intPool[20]);
            digits[intPool[1]] = (char) (intPool[21]);
            int markerOffset = intPool[22];
            int verifierOffsetCorrection;
            if (encrypted.charAt(encryptedLength + encryptedLength * intPool[23])
                    == (char) (intPool[24] / (Integer.parseInt(new String(digits)) + intPool[1]) * intPool[25] + intPool[26]) + markerOffset) {
                verifierOffsetCorrection = intPool[1];
            } else {
                verifierOffsetCorrection = intPool[0];
            }

            int twoDigitOffset = verifierOffsetCorrection;

            int i0 = intPool[2];

            int n0;

            int i1 = i0 - intPool[1];

            int length = encrypted.length();

            if (twoDigitOffset != 0) {
                n0 = i0;
            } else {
                n0 = i1;
            }

            int index = Integer.parseInt(encrypted.substring(length - n0));
            encrypted = encrypted.substring(index);
            int n1 = intPool[1];
            int n2 = encrypted.length();

            int n3;

            if (twoDigitOffset != 0) {
                n3 = i0;
            } else {
                n3 = i1;
            }

            byte[] input = encrypted.substring(n1, n2 - n3).getBytes(StandardCharsets.UTF_8);
            byte[] decoded = Base64.getDecoder().decode(input);

            byte[] output = cipher.doFinal(decoded);

            return new String(output, StandardCharsets.UTF_8);
        } catch (Exception cause) {
            cause.printStackTrace();
        }
        return null;
    }

    public static String decryptWithCallerKey(String encrypted, String key, long seed) {
        try {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            StackTraceElement callerElement = elements[intPool[2]];
            callerElement.getLineNumber();
            String callerClass = callerElement.getClassName();
            long seedCopy = seed;
            seed ^= encrypted.length() % intPool[5] + (callerClass != null ? callerClass : "").hashCode();
            // undo the per-character XOR keyed on the calling class
            char[] output = new char[encrypted.length()];
            int idx = intPool[23];
            for (char c : encrypted.toCharArray()) {
                output[++idx] = (char) (c ^ idx ^ seed);
            }

            byte[] b0 = new byte[intPool[3]];
            b0[intPool[1]] = (byte) (intPool[10]);
            b0[intPool[2]] = (byte) (intPool[11]);

            new String(b0, StandardCharsets.UTF_8);
            String mergedEncrypted = new String(output);
            b0[intPool[0]] = (byte) (intPool[16]);

            String digest = new String(b0, StandardCharsets.UTF_8);

            byte[] b1 = new byte[intPool[3]];
            b1[intPool[2]] = (byte) (intPool[27]);
            b1[intPool[0]] = (byte) (intPool[10]);
            b1[intPool[1]] = (byte) (intPool[28]);

            String cipherName = new String(b1, StandardCharsets.UTF_8);

            SecretKeySpec secretKeySpec = computeSecretKey(key, seedCopy, digest, cipherName);

            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(intPool[2], secretKeySpec);

            byte[] input = mergedEncrypted.getBytes(StandardCharsets.UTF_8);
            byte[] decoded = Base64.getDecoder().decode(input);
            byte[] decrypted = cipher.doFinal(decoded);

            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception cause) {
            cause.printStackTrace();
        }
        return null;
    }

    private static SecretKeySpec computeSecretKey(String key, long seed, String digestName, String cipherName) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance(digestName);
        byte[] hashed = messageDigest.digest((seed + key).getBytes(StandardCharsets.UTF_8));
        byte[] copy = Arrays.copyOf(hashed, intPool[4]);

        return new SecretKeySpec(copy, cipherName);
    }

    private SecureStrings() {

    }
}
