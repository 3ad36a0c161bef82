package com.prisarel.chat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class LegacyStringDecryptor {

    private static int[] intConstants;
    private static String[] stringConstants;

    private static void initIntConstants() {
        intConstants = new int[29];
        intConstants[0] = AltLowShiftDecoder.decodeLowAlt("", (byte)24, 65).length();
        intConstants[1] = (0 ^ 0x55) & ~(0x27 ^ 0x72);
        intConstants[2] = LegacyChatStringDecoder.decodeShift949("", (byte)24, 68).length();
        intConstants[3] = LegacyStringDecoder.decodeHighAlt("", (byte)24, 71).length();
        intConstants[4] = 0x64 ^ 0x50 ^ 0x1e ^ 0x2f;
        intConstants[5] = -LegacyChatStringDecoder.decodeShift949Alt("", (byte)24, 69).length();
        intConstants[6] = 0xd0 ^ 0x94;
        intConstants[7] = 0x3d ^ 0x7d ^ 0x03 ^ 0x76;
        intConstants[8] = 0xa ^ 0x47;
        intConstants[9] = 0x1d ^ 0x4e;
        intConstants[10] = StringDecoder14.unshiftChars949("", (byte)24, 69).length() ^ (8 ^ 0x4e);
        intConstants[11] = 0x64 ^ 0x6c;
        intConstants[12] = 0xab ^ 0xc2;
        intConstants[13] = 0x29 ^ 0x5e;
        intConstants[14] = 0xa9 ^ 0x9e ^ 0x46 ^ 0x75;
        intConstants[15] = 0x11 ^ 0x7a ^ 0xad ^ 0xa0;
        intConstants[16] = 0x75 ^ 0x35 ^ 0x2f ^ 0x69;
        intConstants[17] = 0xc4 ^ 0xb2 ^ 0x8f ^ 0x8a;
        intConstants[18] = (0 + 5 - (-71) + 75) ^ (13 + 93 - 72 + 110);
        intConstants[19] = 0x20 ^ 0x48;
        intConstants[20] = 0x5d ^ 0x31;
        intConstants[21] = 0xe ^ 0x4c;
        intConstants[22] = 223 + 186 - 407 + 237 ^ 13 + 70 - 32 + 77;
        intConstants[23] = 0x51 ^ 0x78 ^ 0x1e ^ 0x05;
        intConstants[24] = 0xd ^ 0x34;
        intConstants[25] = 0x50 ^ 0x2a ^ 0x59 ^ 0x14;
        intConstants[26] = (251 + 147 - 276 + 131) ^ (32 + 144 - 86 + 103);
        intConstants[27] = (29 + 23 - (-83) + 30) ^ (69 + 133 - 171 + 144);
        intConstants[28] = 0x95 ^ 0x81 ^ 0x33 ^ 0x2e;

    }

    private static void initStringConstants() {
        stringConstants = new String[intConstants[2]];
        stringConstants[intConstants[1]] = decryptWithStackKey(fileNameParts[intConstants[1]], fileNameParts[intConstants[0]], -5012317970394689046L);
        stringConstants[intConstants[0]] = decryptWithArgs(fileNameParts[intConstants[2]], fileNameParts[intConstants[3]], 3343161312917183646L);

        fileNameParts = null;
    }

    private static String[] fileNameParts;

    // the encrypted inputs are taken from segments of the source file name
    private static void initSourceFileParts() {
        StackTraceElement[] elements = new Exception().getStackTrace();
        String rawFileName = elements[intConstants[1]].getFileName();
        String builtString = rawFileName.substring(
                rawFileName.indexOf(ByteCountProbe.decodeStartMarker("", (byte)116, 70)) + intConstants[0],
                rawFileName.lastIndexOf(CharStringDecoder.decodeEndMarker("", (byte)116, 67))
        );
        fileNameParts = builtString.split(TextDecoder.shiftBackSmall("", (byte)116, 65));
    }

    public static boolean isClassAvailable(String className, String... fallbackNames) {
        int found;
        if (loadFirstClass(className, fallbackNames) != null) {
            found = intConstants[0];
            if (((170 + 26 - 23 + 9 ^ 104 + 30 - 78 + 84) & (0x4c ^ 1 ^ (0x72 ^ 5)
                    ^ -LowercaseStringDecoder4.decode("", (byte)6, 70).length()))
                    >= LowercaseStringDecoder3.decode("", (byte)6, 70).length()) {
                return ((0x7f ^ 0x3d ^ (0xe6 ^ 0x87)) & (11 + 140 - 54 + 72 ^ 22 + 87 - 87 + 116
                        ^ -StringShiftDecoder2.decode("", (byte)6, 70).length()) & 1) != 0;
            }
        } else {
            found = intConstants[1];
        }
        return (found & 1) != 0;
    }

    @Nullable
    public static Class<?> loadFirstClass(@NonNull String className, @NonNull String... fallbackNames) {
        if (className == null) {
            throw new NullPointerException(stringConstants[intConstants[1]]);
        } else if (fallbackNames == null) {
            throw new NullPointerException(stringConstants[intConstants[0]]);
        } else {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException notFound) {
                String[] candidates = fallbackNames;
                int count = fallbackNames.length;

                for (int index = intConstants[1]; index < count; ++index) {
                    String candidate = candidates[index];

                    try {
                        return Class.forName(candidate);
                    } catch (ClassNotFoundException candidateNotFound) {
                        ;
                    }
                }

                return null;
            }
        }
    }

    public static String decryptWithStackKey(String encryptedText, String key, long secretSeed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[2]];
            caller.getLineNumber();
            String callerClass = caller.getClassName();
            long originalSeed = secretSeed;
            String lineSpecificKey = callerClass != null ? callerClass : "";
            long newKey = secretSeed ^ (long)(encryptedText.length() % intConstants[4] + lineSpecificKey.hashCode());
            char[] cipherChars = new char[encryptedText.length()];
            int keyIndex = intConstants[5];
            char[] textChars = encryptedText.toCharArray();

            for (char originalChar : textChars) {
                keyIndex++;
                cipherChars[keyIndex] = (char) (originalChar ^ keyIndex ^ newKey);
                if (ProbeStringDecoder.decode("", (byte)3, 69).length()
                        <= StringShiftDecoder2.decodeAlt("", (byte)3, 67).length()) {
                    return null;
                }
            }

            String encryptedData = new String(cipherChars);
            byte[] bytes1 = new byte[intConstants[3]];
            bytes1[intConstants[0]] = (byte) intConstants[6];
            bytes1[intConstants[2]] = (byte) intConstants[7];
            String algorithmPart1 = new String(bytes1, StandardCharsets.UTF_8);
            bytes1[intConstants[1]] = (byte) intConstants[8];
            String algorithm = new String(bytes1, StandardCharsets.UTF_8);
            byte[] bytes2 = new byte[intConstants[3]];
            bytes2[intConstants[2]] = (byte) intConstants[9];
            bytes2[intConstants[1]] = (byte) intConstants[6];
            bytes2[intConstants[0]] = (byte) intConstants[10];
            String transformation = new String(bytes2, StandardCharsets.UTF_8);
            byte[] hash = MessageDigest.getInstance(algorithm).digest((originalSeed + key).getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = Arrays.copyOf(hash, intConstants[11]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // the trailing digits of the input give the offset where the Base64 payload starts
    public static String decryptWithArgs(String encryptedText, String key, long secretSeed) {
        try {
            byte[] algorithmBytes = new byte[intConstants[11]];
            algorithmBytes[intConstants[4]] = (byte) intConstants[12];
            algorithmBytes[intConstants[3]] = (byte) intConstants[13];
            byte[] digestNameBytes = new byte[intConstants[3]];
            algorithmBytes[intConstants[14]] = (byte) intConstants[15];
            digestNameBytes[intConstants[0]] = (byte) intConstants[6];
            digestNameBytes[intConstants[2]] = (byte) intConstants[7];
            algorithmBytes[intConstants[16]] = (byte) intConstants[17];
            algorithmBytes[intConstants[18]] = (byte) intConstants[19];
            String algorithmPrefix = new String(digestNameBytes, StandardCharsets.UTF_8);
            digestNameBytes[intConstants[1]] = (byte) intConstants[8];
            String algorithm = new String(digestNameBytes, StandardCharsets.UTF_8);
            algorithmBytes[intConstants[0]] = (byte) intConstants[20];
            algorithmBytes[intConstants[1]] = (byte) intConstants[21];
            algorithmBytes[intConstants[2]] = (byte) intConstants[22];
            String transformation = new String(algorithmBytes, StandardCharsets.UTF_8);
            byte[] hash = MessageDigest.getInstance(algorithm).digest((secretSeed + key).getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(hash, transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(intConstants[2], secretKey);
            String encryptedTextCopy = encryptedText;
            int textLength = encryptedText.length();
            char[] optionChars = new char[intConstants[2]];
            optionChars[intConstants[1]] = (char) intConstants[23];
            optionChars[intConstants[0]] = (char) intConstants[24];
            String optionKey = new String(optionChars);
            boolean useDivisor = encryptedText.charAt(textLength + textLength * intConstants[5])
                    == (char) (intConstants[26] / (Integer.parseInt(optionKey) + intConstants[0]) * intConstants[27] + intConstants[28]) + intConstants[25];
            int divisorLength = useDivisor ? intConstants[2] : intConstants[2] - intConstants[0];
            String cipherTextCopy = encryptedText;
            int cipherTextLength = encryptedText.length();
            int decoyEnd = Integer.parseInt(encryptedText.substring(cipherTextLength - divisorLength));
            double unusedFactor = 25.6737373474;
            encryptedText = encryptedText.substring(decoyEnd);
            encryptedText.length();
            String cipherTextFragment = encryptedText;
            int consumedOffset = intConstants[0];
            int cipherTextFragmentLength = encryptedText.length();
            int trimAmount;
            if (useDivisor) {
                trimAmount = intConstants[2];
                if (LegacyChatStringDecoder.decodeShift949Extra("", (byte)124, 71).length()
                        == ((27 + 124 - 55 + 54 ^ 115 + 139 - 187 + 103) & (0xda ^ 0x9c ^ (0xda ^ 0xa0)
                        ^ -GuardStringDecoder.decode("", (byte)124, 69).length()))) {
                    return null;
                }
            } else {
                trimAmount = divisorLength;
            }
            byte[] payload = cipherTextFragment.substring(consumedOffset, cipherTextFragmentLength - trimAmount).getBytes(StandardCharsets.UTF_8);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(payload));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
