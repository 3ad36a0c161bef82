package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor13 {
    private static int[] intBuffer;
    private static String[] stringBuffer;

    static {
        StringTable.initIntConstants();
        StringTable.initFileParts();
        StringTable.initStrings();
    }

    public static String encrypt(String data) {
        try {
            return data != null ? StringTable.encodeBase64(data.getBytes()) : null;
        } catch (Exception e) {
            ChatMessenger.logException(StringTable.strings[StringTable.intConstants[2]], e);
            return null;
        }
    }

    public static String decrypt(String data) {
        try {
            return data != null ? new String(StringTable.decodeBase64(data.getBytes())) : null;
        } catch (Exception e) {
            ChatMessenger.logException(StringTable.strings[StringTable.intConstants[0]], e);
            return null;
        }
    }

    private static void initSourceName() {
        String fileName = (new Exception()).getStackTrace()[StringTable.intConstants[0]].getFileName();
        StringTable.fileParts = fileName.substring(fileName.indexOf(LegacyStringDecoder.decodeHighAlt("", (byte)107, 71)) + StringTable.intConstants[1], fileName.lastIndexOf(StringDecoder82.decodeAscii("", (byte)107, 67))).split(StringDecoderA.decodeAscii("", (byte)107, 67));
    }

    private static void initStrings() {
        StringTable.strings = new String[StringTable.intConstants[4]];
        StringTable.strings[StringTable.intConstants[0]] = StringTable.decryptWithKey(StringTable.fileParts[StringTable.intConstants[0]], StringTable.fileParts[StringTable.intConstants[1]], 3799333454553185899L);
        StringTable.strings[StringTable.intConstants[1]] = StringTable.decryptWithClassKey(StringTable.fileParts[StringTable.intConstants[2]], StringTable.fileParts[StringTable.intConstants[3]], 4575756003444764216L);
        StringTable.strings[StringTable.intConstants[2]] = StringTable.decryptWithClassKey(StringTable.fileParts[StringTable.intConstants[4]], StringTable.fileParts[StringTable.intConstants[5]], 1117294134626819579L);
        StringTable.strings[StringTable.intConstants[3]] = StringTable.decryptWithClassKey(StringTable.fileParts[StringTable.intConstants[6]], StringTable.fileParts[StringTable.intConstants[7]], -9076657532742868602L);
        StringTable.fileParts = null;
    }

    public static String decryptWithKey(String input, String secret, long key2) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[StringTable.intConstants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long k1 = key2;
            long k2 = key2;
            int k3 = input.length() % StringTable.intConstants[5];
            if (className == null) {
                className = "";
            }

            key2 = k2 ^ (long)(className.hashCode() + k3);
            char[] chars = new char[input.length()];
            int index = StringTable.intConstants[8];
            char[] inputChars = input.toCharArray();
            int length = inputChars.length;

            // Each character is mixed with its position and the caller-derived key
            for(int position = StringTable.intConstants[0]; position < length; ++position) {
                char ch = inputChars[position];
                ++index;
                chars[index] = (char)(ch ^ (int)key2 ^ index);
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[StringTable.intConstants[3]];
            digestNameBytes[StringTable.intConstants[1]] = (byte)StringTable.intConstants[9];
            digestNameBytes[StringTable.intConstants[2]] = (byte)StringTable.intConstants[10];
            new String(digestNameBytes, charset);
            String encoded = new String(chars);
            digestNameBytes[StringTable.intConstants[0]] = (byte)StringTable.intConstants[11];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[StringTable.intConstants[3]];
            cipherNameBytes[StringTable.intConstants[2]] = (byte)StringTable.intConstants[12];
            cipherNameBytes[StringTable.intConstants[0]] = (byte)StringTable.intConstants[9];
            cipherNameBytes[StringTable.intConstants[1]] = (byte)StringTable.intConstants[13];
            String cipherName = new String(cipherNameBytes, charset);
            MessageDigest digest = MessageDigest.getInstance(digestName);
            byte[] keyBytes = digest.digest(String.valueOf(k1 + secret).getBytes(charset));
            keyBytes = Arrays.copyOf(keyBytes, StringTable.intConstants[14]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(StringTable.intConstants[2], keySpec);
            byte[] encodedBytes = encoded.getBytes(charset);
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] decrypted = cipher.doFinal(decoder.decode(encodedBytes));
            return new String(decrypted, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        StringTable.intConstants = new int[]{(19 ^ 67) & ~(218 ^ 138), StringDecoder15.decodeHighAlt("", (byte)56, 71).length(), ByteStringDecoder.decodeAscii("", (byte)56, 67).length(), StringDecoder17.decodeShift127("", (byte)56, 67).length(), 62 ^ 58, 198 ^ 195, 207 ^ 155 ^ 201 ^ 155, 159 ^ 152, -StringDecoderE.decodeHigh("", (byte)56, 70).length(), 59 ^ 127, 163 ^ 150, 77 ^ 46 ^ 146 ^ 188, 51 ^ 96, (0 ^ 108) ^ 235 ^ 194, (51 ^ 79) ^ (231 ^ 147), 62 + 39 - -97 + 57 ^ 0 + 56 - -10 + 84, 30 ^ 79 ^ 67 ^ 101, 70 ^ 32, 178 ^ 149 ^ 66 ^ 22, 56 ^ 80, (45 ^ 66) ^ StringDecoderE.decodeAscii("", (byte)56, 67).length(), 179 + 62 - 64 + 68 ^ 147 + 162 - 258 + 132, 116 ^ 27, 112 ^ 66, (119 ^ 37) ^ (222 ^ 181), 152 ^ 175, 36 + 23 - 19 + 96 ^ 57 + 47 - 0 + 76, 165 ^ 175, 107 ^ 63 ^ (7 ^ 90)};
    }
}
