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

public class StringCipher7 {

    private static String[] sourceTokens;
    private static String[] strings;

    static {
        ConstantTable.initConstants();
        ConstantTable.initSourceTokens();
        ConstantTable.initStrings();
    }

    private static void initConstants() {
        ConstantTable.constants = new int[29];
        ConstantTable.constants[0] = BaseConstantCodec.decodeValue("", (byte) 71, 70).length();
        ConstantTable.constants[1] = (0 ^ 0x55) & ~(0x27 ^ 0x72);
        ConstantTable.constants[2] = SizeConstantCodec.decodeValue("", (byte) 71, 71).length();
        ConstantTable.constants[3] = SizeConstantCodec.decodeSize("", (byte) 71, 68).length();
        ConstantTable.constants[4] = 0x64 ^ 0x50 ^ (0x1e ^ 0x2f);
        ConstantTable.constants[5] = -OffsetConstantCodec.decodeValue("", (byte) 71, 68).length();
        ConstantTable.constants[6] = 0xd0 ^ 0x94;
        ConstantTable.constants[7] = 3 ^ 0x3d ^ (0x7d ^ 0x76);
        ConstantTable.constants[8] = 0xa ^ 0x47;
        ConstantTable.constants[9] = 0x1d ^ 0x4e;
        ConstantTable.constants[10] = MaskConstantCodec.decodeValue("", (byte) 71, 70).length() ^ (8 ^ 0x4e);
        ConstantTable.constants[11] = 0x64 ^ 0x6c;
        ConstantTable.constants[12] = 0xab ^ 0xc2;
        ConstantTable.constants[13] = 0x29 ^ 0x5e;
        ConstantTable.constants[14] = 0xa9 ^ 0x9e ^ (0x46 ^ 0x75);
        ConstantTable.constants[15] = 0x11 ^ 0x7a ^ (0xad ^ 0xa0);
        ConstantTable.constants[16] = 0x75 ^ 0x35 ^ (0x2f ^ 0x69);
        ConstantTable.constants[17] = 0xc4 ^ 0xb2 ^ (0x8f ^ 0x8a);
        ConstantTable.constants[18] = 0 + 5 - -71 + 75 ^ 13 + 93 - 72 + 110;
        ConstantTable.constants[19] = 0x20 ^ 0x48;
        ConstantTable.constants[20] = 0x5d ^ 0x31;
        ConstantTable.constants[21] = 0xe ^ 0x4c;
        ConstantTable.constants[22] = 223 + 186 - 407 + 237 ^ 13 + 70 - 32 + 77;
        ConstantTable.constants[23] = 0x51 ^ 0x78 ^ (0x1e ^ 5);
        ConstantTable.constants[24] = 0xd ^ 0x34;
        ConstantTable.constants[25] = 0x50 ^ 0x2a ^ (0x59 ^ 0x14);
        ConstantTable.constants[26] = 251 + 147 - 276 + 131 ^ 32 + 144 - 86 + 103;
        ConstantTable.constants[27] = 29 + 23 - -83 + 30 ^ 69 + 133 - 171 + 144;
        ConstantTable.constants[28] = 0x95 ^ 0x81 ^ (0x33 ^ 0x2e);
    }

    private static void initStrings() {
        ConstantTable.errorMessages = new String[ConstantTable.constants[2]];
        ConstantTable.errorMessages[ConstantTable.constants[1]] = ConstantTable.decryptResource(ConstantTable.fileNameParts[ConstantTable.constants[1]], ConstantTable.fileNameParts[ConstantTable.constants[0]], -5012317970394689046L);
        ConstantTable.errorMessages[ConstantTable.constants[0]] = ConstantTable.decryptConfig(ConstantTable.fileNameParts[ConstantTable.constants[2]], ConstantTable.fileNameParts[ConstantTable.constants[3]], 3343161312917183646L);
        ConstantTable.fileNameParts = null;
    }

    private static void initSourceTokens() {
        String sourceName = new java.lang.Exception().getStackTrace()[ConstantTable.constants[1]].getFileName();
        ConstantTable.fileNameParts = sourceName.substring(sourceName.indexOf(DelimiterProbeB.decodeHighAlt("", (byte) 1, 71)) + ConstantTable.constants[0], sourceName.lastIndexOf(MarkerCodec.decodeShift127Alt("", (byte) 1, 65))).split(DelimiterProbe.decodeSeparator("", (byte) 1, 71));
    }

    public static boolean hasDeclaredMethodNoArgs(Class<?> targetClass, String methodName) {
        try {
            targetClass.getDeclaredMethod(methodName, new Class[ConstantTable.constants[1]]);
            return ConstantTable.constants[0] != 0;
        } catch (NoSuchMethodException ignored) {
            return ConstantTable.constants[1] != 0;
        }
    }

    public static boolean hasDeclaredMethod(Class<?> targetClass, String methodName, Class<?>... parameterTypes) {
        try {
            targetClass.getDeclaredMethod(methodName, parameterTypes);
            return ConstantTable.constants[0] != 0;
        } catch (NoSuchMethodException ignored) {
            return ConstantTable.constants[1] != 0;
        }
    }

    public static boolean isClassPresent(String primaryName, String... candidateNames) {
        int present;
        if (ConstantTable.findClass(primaryName, candidateNames) != null) {
            present = ConstantTable.constants[0];
            if (((170 + 26 - 23 + 9 ^ 104 + 30 - 78 + 84) & (0x4c ^ 1 ^ (0x72 ^ 5)
                    ^ -PresenceGuardCodec.decodeMask("", (byte) 3, 67).length()))
                    >= PresenceBoundCodec.decodeBound("", (byte) 3, 71).length()) {
                return ((0x7f ^ 0x3d ^ (0xe6 ^ 0x87)) & (11 + 140 - 54 + 72 ^ 22 + 87 - 87 + 116
                        ^ -DelimiterProbe.decodeMask("", (byte) 3, 67).length()) & 1) != 0;
            }
        } else {
            present = ConstantTable.constants[1];
        }
        return (present & 1) != 0;
    }

    @Nullable
    public static Class<?> findClass(@NonNull String primaryName, @NonNull String... candidateNames) {
        if (primaryName == null)
            throw new NullPointerException(ConstantTable.errorMessages[ConstantTable.constants[1]]);
        if (candidateNames == null)
            throw new NullPointerException(ConstantTable.errorMessages[ConstantTable.constants[0]]);
        try {
            return Class.forName(primaryName);
        } catch (ClassNotFoundException ignored) {
            for (String candidateName : candidateNames) {
                try {
                    return Class.forName(candidateName);
                } catch (ClassNotFoundException ex) {
                    // пробуем следующий кандидат
                }
            }
        }
        return null;
    }

    public static String decryptWithCallerKey(String encoded, String saltSuffix, long salt) {
        try {
            StackTraceElement[] trace = java.lang.Thread.currentThread().getStackTrace();
            StackTraceElement frame = trace[ConstantTable.constants[2]];
            frame.getLineNumber();
            String callerClass = frame.getClassName();
            // the character mask depends on the calling class
            long combinedSalt = salt ^ ((encoded.length() % ConstantTable.constants[4]) + (callerClass != null ? callerClass.hashCode() : "".hashCode()));
            char[] decodedChars = new char[encoded.length()];
            int idx = ConstantTable.constants[5];
            for (char c : encoded.toCharArray()) {
                idx++;
                decodedChars[idx] = (char) (c ^ idx ^ (int) combinedSalt);
                if (LoopGuardCodec.decodeCheck("", (byte) 104, 68).length()
                        <= LoopBoundCodec.decodeBound("", (byte) 104, 67).length()) {
                    return null;
                }
            }
            Charset utf8 = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[ConstantTable.constants[3]];
            digestNameBytes[ConstantTable.constants[0]] = (byte) ConstantTable.constants[6];
            digestNameBytes[ConstantTable.constants[2]] = (byte) ConstantTable.constants[7];
            String cipherText = new String(decodedChars);
            digestNameBytes[ConstantTable.constants[1]] = (byte) ConstantTable.constants[8];
            String alg = new String(digestNameBytes, utf8);
            byte[] keyAlgBytes = new byte[ConstantTable.constants[3]];
            keyAlgBytes[ConstantTable.constants[2]] = (byte) ConstantTable.constants[9];
            keyAlgBytes[ConstantTable.constants[1]] = (byte) ConstantTable.constants[6];
            keyAlgBytes[ConstantTable.constants[0]] = (byte) ConstantTable.constants[10];
            String keyAlg = new String(keyAlgBytes, utf8);
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(alg).digest(String.valueOf(salt + saltSuffix).getBytes(utf8)), ConstantTable.constants[11]), keyAlg);
            Cipher cipher = Cipher.getInstance(keyAlg);
            cipher.init(ConstantTable.constants[2], keySpec);
            byte[] cipherBytes = cipherText.getBytes(utf8);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(cipherBytes));
            return new String(decrypted, utf8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decryptAes(String encoded, String saltSuffix, long salt) {
        try {
            byte[] transformationBytes = new byte[ConstantTable.constants[11]];
            Charset utf8 = StandardCharsets.UTF_8;
            transformationBytes[ConstantTable.constants[4]] = (byte) ConstantTable.constants[12];
            transformationBytes[ConstantTable.constants[3]] = (byte) ConstantTable.constants[13];
            byte[] digestNameBytes = new byte[ConstantTable.constants[3]];
            transformationBytes[ConstantTable.constants[14]] = (byte) ConstantTable.constants[15];
            digestNameBytes[ConstantTable.constants[0]] = (byte) ConstantTable.constants[6];
            digestNameBytes[ConstantTable.constants[2]] = (byte) ConstantTable.constants[7];
            transformationBytes[ConstantTable.constants[16]] = (byte) ConstantTable.constants[17];
            transformationBytes[ConstantTable.constants[18]] = (byte) ConstantTable.constants[19];
            digestNameBytes[ConstantTable.constants[1]] = (byte) ConstantTable.constants[8];
            String alg = new String(digestNameBytes, utf8);
            transformationBytes[ConstantTable.constants[0]] = (byte) ConstantTable.constants[20];
            transformationBytes[ConstantTable.constants[1]] = (byte) ConstantTable.constants[21];
            transformationBytes[ConstantTable.constants[2]] = (byte) ConstantTable.constants[22];
            String transformation = new String(transformationBytes, utf8);
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(alg).digest(String.valueOf(salt + saltSuffix).getBytes(utf8)), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(ConstantTable.constants[2], keySpec);
            String remaining = encoded;
            int encodedLength = encoded.length();
            char[] digitChars = new char[ConstantTable.constants[2]];
            digitChars[ConstantTable.constants[1]] = (char) ConstantTable.constants[23];
            digitChars[ConstantTable.constants[0]] = (char) ConstantTable.constants[24];
            String digitText = new String(digitChars);
            int charOffset = ConstantTable.constants[25];
            // the marker character decides how wide the trailing offset field is
            int wideSuffix;
            if (remaining.charAt(encodedLength + encodedLength * ConstantTable.constants[5])
                    == (char) (ConstantTable.constants[26] / (Integer.parseInt(digitText) + ConstantTable.constants[0])
                    * ConstantTable.constants[27] + ConstantTable.constants[28]) + charOffset) {
                wideSuffix = ConstantTable.constants[0];
            } else {
                wideSuffix = ConstantTable.constants[1];
            }
            int wideWidth = ConstantTable.constants[2];
            int narrowWidth = wideWidth - ConstantTable.constants[0];
            int suffixWidth = wideSuffix != 0 ? wideWidth : narrowWidth;
            // the trailing digits give the start of the payload
            String startText = remaining.substring(remaining.length() - suffixWidth);
            int start = Integer.parseInt(startText);
            remaining = remaining.substring(start);
            int payloadStart = ConstantTable.constants[0];
            int remainingLength = remaining.length();
            int trimWidth;
            if (wideSuffix != 0) {
                trimWidth = wideWidth;
                if (SuffixGuardCodec.decodeCheck("", (byte) 89, 69).length() == ((27 + 124
                        - 55 + 54 ^ 115 + 139 - 187 + 103) & (0xda ^ 0x9c ^ (0xda ^ 0xa0)
                        ^ -SuffixGuardCodec.decodeMask("", (byte) 89, 65).length()))) {
                    return null;
                }
            } else {
                trimWidth = narrowWidth;
            }
            byte[] cipherBytes = remaining.substring(payloadStart, remainingLength - trimWidth).getBytes(utf8);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(cipherBytes));
            return new String(decrypted, utf8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
