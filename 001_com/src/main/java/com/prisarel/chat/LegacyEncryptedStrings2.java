package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LegacyEncryptedStrings2 {

    private static String[] decodedStrings;
    private static String[] segments;
    private static int[] constants;

    static {
        LegacyEncryptedStrings2.initConstants();
        LegacyEncryptedStrings2.initSegments();
        LegacyEncryptedStrings2.initDecodedStrings();
    }

    public static String decrypt(String cipher, String suffix, long offset) {
        try {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[LegacyEncryptedStrings2.constants[0]];
            stackTraceElement.getLineNumber();
            String className = stackTraceElement.getClassName();
            long origin = offset;
            long full = offset;
            int l = cipher.length();
            int mod = l % LegacyEncryptedStrings2.constants[5];
            String from;
            if (className != null) {
                from = className;
                "".length();
                if (StringDecoder20.decodeShift1212Alt("", (byte)62, 71).length() == LegacyStringDecoder.decodeShift949Alt("", (byte)62, 68).length()) {
                    return null;
                }
            } else {
                from = "";
            }
            full = full ^ (mod + from.hashCode());
            char[] decodeVector = new char[cipher.length()];
            int index = LegacyEncryptedStrings2.constants[23];
            char[] cipherChars = cipher.toCharArray();
            char[] cipherArray = cipherChars;
            int argsArr = cipherChars.length;
            int check = LegacyEncryptedStrings2.constants[1];
            while (check < argsArr) {
                char cipherChar = cipherArray[check];
                index++;
                decodeVector[index] = (char) (cipherChar ^ index ^ full);
                check++;
                "".length();
                if (null == null) continue;
                return null;
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] arrby = new byte[LegacyEncryptedStrings2.constants[3]];
            arrby[LegacyEncryptedStrings2.constants[2]] = (byte) LegacyEncryptedStrings2.constants[10];
            arrby[LegacyEncryptedStrings2.constants[0]] = (byte) LegacyEncryptedStrings2.constants[11];
            new String(arrby, charset);
            String encrypted = new String(decodeVector);
            byte[] arrby2 = arrby;
            arrby2[LegacyEncryptedStrings2.constants[1]] = (byte) LegacyEncryptedStrings2.constants[16];
            String keyData = new String(arrby, charset);
            byte[] arrby3 = new byte[LegacyEncryptedStrings2.constants[3]];
            arrby3[LegacyEncryptedStrings2.constants[0]] = (byte) LegacyEncryptedStrings2.constants[27];
            arrby3[LegacyEncryptedStrings2.constants[1]] = (byte) LegacyEncryptedStrings2.constants[10];
            arrby3[LegacyEncryptedStrings2.constants[2]] = (byte) LegacyEncryptedStrings2.constants[28];
            String transformation = new String(arrby3, charset);
            StringBuilder keyBuilder = new StringBuilder().append(origin).append(suffix);
            byte[] encoded = keyBuilder.toString().getBytes(charset);
            byte[] digest = MessageDigest.getInstance(keyData).digest(encoded);
            byte[] keyBytes = Arrays.copyOf(digest, LegacyEncryptedStrings2.constants[4]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, transformation);
            Cipher keyCipher = Cipher.getInstance(transformation);
            keyCipher.init(LegacyEncryptedStrings2.constants[0], secretKey);
            byte[] arrby4 = keyCipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(charset)));
            String messagePlain = new String(arrby4, charset);
            return messagePlain;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        LegacyEncryptedStrings2.decodedStrings = new String[LegacyEncryptedStrings2.constants[0]];
        LegacyEncryptedStrings2.decodedStrings[LegacyEncryptedStrings2.constants[1]] = LegacyEncryptedStrings2.decryptStringWithKey(LegacyEncryptedStrings2.segments[LegacyEncryptedStrings2.constants[1]], LegacyEncryptedStrings2.segments[LegacyEncryptedStrings2.constants[2]], 7282328374690159953L);
        LegacyEncryptedStrings2.decodedStrings[LegacyEncryptedStrings2.constants[2]] = LegacyEncryptedStrings2.decryptString(LegacyEncryptedStrings2.segments[LegacyEncryptedStrings2.constants[0]], LegacyEncryptedStrings2.segments[LegacyEncryptedStrings2.constants[3]], 1276179945187250661L);
        LegacyEncryptedStrings2.segments = null;
    }

    private static void loadSourceParts() {
        String combinedName = new Exception().getStackTrace()[LegacyEncryptedStrings2.constants[1]].getFileName();
        LegacyEncryptedStrings2.segments = combinedName.substring(combinedName.indexOf(StringDecoder11.decodeShift1212("", (byte)0, 70)) + LegacyEncryptedStrings2.constants[2], combinedName.lastIndexOf(StringDecoder14.decodeShift949Alt("", (byte)0, 68))).split(OldStringDecoder.decodeShift1212Alt("", (byte)0, 71));
    }

    public static byte[] decodeBase64(byte[] data) {
        if (data != null) {
            try {
                return Base64.getDecoder().decode(data);
            }
            catch (Exception ex) {
                LegacyChatMessenger.logException(LegacyEncryptedStrings2.decodedStrings[LegacyEncryptedStrings2.constants[2]], ex);
                return null;
            }
        }
        return null;
    }
}
