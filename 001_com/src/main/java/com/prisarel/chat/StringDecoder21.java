package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecoder21 {

    private static String[] cachedStrings;
    private static int[] offsets;
    private static String[] keyParts;

    public static byte[] decodeBase64(byte[] input) {
        if (input != null) {
            try {
                return Base64.getDecoder().decode(input);
            } catch (Exception exception) {
                ChatMessenger.logException(CipherUtil.decodedStrings[CipherUtil.constants[2]], exception);
            }
        }
        return null;
    }

    static {
        CipherUtil.initConstants();
        CipherUtil.initSegments();
        CipherUtil.initDecodedStrings();
    }

    private static void initStringTable() {
        CipherUtil.decodedStrings = new String[CipherUtil.constants[0]];
        CipherUtil.decodedStrings[CipherUtil.constants[1]] = CipherUtil.decryptStringWithKey(
            CipherUtil.segments[CipherUtil.constants[1]],
            CipherUtil.segments[CipherUtil.constants[2]],
            7282328374690159953L);
        CipherUtil.decodedStrings[CipherUtil.constants[2]] = CipherUtil.decryptString(
            CipherUtil.segments[CipherUtil.constants[0]],
            CipherUtil.segments[CipherUtil.constants[3]],
            1276179945187250661L);
        CipherUtil.segments = null;
    }

    // Unmasks the input with a key mixed from the caller's class name, then decrypts it with a digest-derived key
    public static String decryptString(String meta, String encrypted, long key) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StackTraceElement caller = stack[CipherUtil.constants[0]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long decryptKey = key ^ (meta.length() % CipherUtil.constants[5]) + (className != null
                    ? className
                    : "").hashCode();
            char[] decoded = new char[meta.length()];
            int counter = CipherUtil.constants[23];
            char[] metaChars = meta.toCharArray();
            int length = metaChars.length;
            for(int index = CipherUtil.constants[1]; index < length; index++) {
                char ch = metaChars[index];
                decoded[++counter] = (char) (ch ^ counter ^ decryptKey);
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestName = new byte[CipherUtil.constants[3]];
            digestName[CipherUtil.constants[2]] = (byte) CipherUtil.constants[10];
            digestName[CipherUtil.constants[0]] = (byte) CipherUtil.constants[11];
            new String(digestName, charset);
            String decodedText = new String(decoded);
            digestName[CipherUtil.constants[1]] = (byte) CipherUtil.constants[16];
            String algorithm = new String(digestName, charset);
            byte[] transformName = new byte[CipherUtil.constants[3]];
            transformName[CipherUtil.constants[0]] = (byte) CipherUtil.constants[27];
            transformName[CipherUtil.constants[1]] = (byte) CipherUtil.constants[10];
            transformName[CipherUtil.constants[2]] = (byte) CipherUtil.constants[28];
            String transform = new String(transformName, charset);
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(algorithm)
                            .digest(
                                    String.valueOf(new StringBuilder().append(key).append(encrypted))
                                            .getBytes(charset)),
                            CipherUtil.constants[4]),
                    transform);
            Cipher cipher = Cipher.getInstance(transform);
            cipher.init(CipherUtil.constants[0], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(charset))), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Splits the segments carried in this class's source file name
    private static void loadStringTable() {
        String fileName = new Exception().getStackTrace()[CipherUtil.constants[1]].getFileName();
        CipherUtil.segments = fileName.substring(
            fileName.indexOf(StringDecoder3.decodeShift127("", (byte) 101, 67)) + CipherUtil.constants[2],
            fileName.lastIndexOf(StringDecoder12.decodeByOffset949("", (byte) 101, 69)))
            .split(LegacyStringDecoder.decodeAsciiAlt("", (byte) 101, 65));
    }
}
