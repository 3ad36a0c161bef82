package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecoder9 {
    private static int[] scratchInts;
    private static String[] scratchStrings;
    private static String[] scratchStringsB;

    static {
        StringTable.initIntConstants();
        StringTable.initFileParts();
        StringTable.initStrings();
    }

    public static byte[] base64Decode(byte[] bytes) {
        if (bytes != null) {
            try {
                return Base64.getDecoder().decode(bytes);
            } catch (Exception ignored) {
                ChatMessenger.logException(StringTable.strings[StringTable.intConstants[1]], ignored);
                return null;
            }
        }
        return null;
    }

    public static String encodeStringToBase64(String value) {
        if (value != null) {
            String encoded;
            try {
                encoded = StringTable.encodeBase64(value.getBytes());
            } catch (Exception e) {
                ChatMessenger.logException(StringTable.strings[StringTable.intConstants[2]], e);
                return null;
            }

            return encoded;
        } else {
            return null;
        }
    }

    public static String base64Encode(byte[] bytes) {
        if (bytes != null) {
            try {
                return new String(Base64.getEncoder().encode(bytes));
            } catch (Exception ignored) {
                ChatMessenger.logException(StringTable.strings[StringTable.intConstants[3]], ignored);
                return null;
            }
        }
        return null;
    }

    private static void initStringTable() {
        StringTable.strings = new String[StringTable.intConstants[4]];
        StringTable.strings[StringTable.intConstants[0]] =
                StringTable.decryptWithKey(StringTable.fileParts[StringTable.intConstants[0]],
                        StringTable.fileParts[StringTable.intConstants[1]], 3799333454553185899L);
        StringTable.strings[StringTable.intConstants[1]] =
                StringTable.decryptWithClassKey(StringTable.fileParts[StringTable.intConstants[2]],
                        StringTable.fileParts[StringTable.intConstants[3]], 4575756003444764216L);
        StringTable.strings[StringTable.intConstants[2]] =
                StringTable.decryptWithClassKey(StringTable.fileParts[StringTable.intConstants[4]],
                        StringTable.fileParts[StringTable.intConstants[5]], 1117294134626819579L);
        StringTable.strings[StringTable.intConstants[3]] =
                StringTable.decryptWithClassKey(StringTable.fileParts[StringTable.intConstants[6]],
                        StringTable.fileParts[StringTable.intConstants[7]], -9076657532742868602L);
        StringTable.fileParts = null;
    }

    public static String decryptWithClassKey(String encoded, String secret, long salt) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[StringTable.intConstants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long saltVal = salt;
            long originalSalt = salt;
            int lengthModulo = encoded.length() % StringTable.intConstants[5];
            String saltToken;
            if (className != null) {
                saltToken = className;
                "".length();
                if (AltStringDecoder.decodeHighAlt("", (byte) 38, 71).length() < ((148 + 148 - 204
                        + 69 ^ 6 + 72 - 71 + 177) & (0xAF ^ 0x98 ^ (0xBF ^ 0x91)
                        ^ -StringCipher9.decodeOffset1212Alt("", (byte) 38, 70).length())))
                    return null;
            } else {
                saltToken = "";
            }
            // the XOR mask depends on the caller's class name
            salt = originalSalt ^ (lengthModulo + saltToken.hashCode());
            char[] decodedChars = new char[encoded.length()];
            int index = StringTable.intConstants[8];
            char[] charsArray = encoded.toCharArray();
            int charCount = charsArray.length;

            for (int i = StringTable.intConstants[0]; i < charCount; ++i) {
                char c = charsArray[i];
                decodedChars[++index] = (char) (c ^ index ^ salt);
                "".length();
                if (CharStringDecoder.decodeCharAlt("", (byte) 38, 69).length() != StringDecoder12.decodeByOffset1212Alt("", (byte) 38, 70).length())
                    return null;
            }

            // the key is derived from the original salt, not the mixed one
            String saltedKey = saltVal + secret;
            Charset charset = StandardCharsets.UTF_8;
            byte[] keyAlgoBytes = new byte[StringTable.intConstants[3]];
            keyAlgoBytes[StringTable.intConstants[1]] = (byte) StringTable.intConstants[9];
            keyAlgoBytes[StringTable.intConstants[2]] = (byte) StringTable.intConstants[10];
            new String(keyAlgoBytes, charset);
            String payload = new String(decodedChars);
            keyAlgoBytes[StringTable.intConstants[0]] = (byte) StringTable.intConstants[11];
            String hashAlgo = new String(keyAlgoBytes, charset);
            byte[] cipherAlgoBytes = new byte[StringTable.intConstants[3]];
            cipherAlgoBytes[StringTable.intConstants[2]] = (byte) StringTable.intConstants[12];
            cipherAlgoBytes[StringTable.intConstants[0]] = (byte) StringTable.intConstants[9];
            cipherAlgoBytes[StringTable.intConstants[1]] = (byte) StringTable.intConstants[13];
            String cipherAlgorithm = new String(cipherAlgoBytes, charset);
            MessageDigest digestProvider = MessageDigest.getInstance(hashAlgo);
            byte[] digestBytes = digestProvider.digest(saltedKey.getBytes(charset));
            byte[] keyMaterial = Arrays.copyOf(digestBytes, StringTable.intConstants[14]);
            SecretKeySpec keySpec = new SecretKeySpec(keyMaterial, cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(StringTable.intConstants[2], keySpec);
            byte[] encodedBytes = payload.getBytes(charset);
            byte[] decodedBytes = Base64.getDecoder().decode(encodedBytes);
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, charset);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    public static String decodeBase64String(String encoded) {
        if (encoded != null) {
            try {
                return new String(StringTable.decodeBase64(encoded.getBytes()));
            } catch (Exception ignored) {
                ChatMessenger.logException(StringTable.strings[StringTable.intConstants[0]], ignored);
                return null;
            }
        }
        return null;
    }

    public static String decryptPayload(String text, String secret, long key) {
        try {
            byte[] cipherAlgoBytes = new byte[StringTable.intConstants[14]];
            Charset charset = StandardCharsets.UTF_8;
            cipherAlgoBytes[StringTable.intConstants[5]] = (byte) StringTable.intConstants[15];
            cipherAlgoBytes[StringTable.intConstants[3]] = (byte) StringTable.intConstants[16];
            byte[] digestAlgoBytes = new byte[StringTable.intConstants[3]];
            cipherAlgoBytes[StringTable.intConstants[4]] = (byte) StringTable.intConstants[17];
            digestAlgoBytes[StringTable.intConstants[1]] = (byte) StringTable.intConstants[9];
            digestAlgoBytes[StringTable.intConstants[2]] = (byte) StringTable.intConstants[10];
            cipherAlgoBytes[StringTable.intConstants[6]] = (byte) StringTable.intConstants[18];
            cipherAlgoBytes[StringTable.intConstants[7]] = (byte) StringTable.intConstants[19];
            new String(digestAlgoBytes, charset);
            digestAlgoBytes[StringTable.intConstants[0]] = (byte) StringTable.intConstants[11];
            String alg = new String(digestAlgoBytes, charset);
            cipherAlgoBytes[StringTable.intConstants[1]] = (byte) StringTable.intConstants[20];
            cipherAlgoBytes[StringTable.intConstants[0]] = (byte) StringTable.intConstants[21];
            cipherAlgoBytes[StringTable.intConstants[2]] = (byte) StringTable.intConstants[22];
            String cipher = new String(cipherAlgoBytes, charset);
            String materialInput = key + secret;
            MessageDigest digest = MessageDigest.getInstance(alg);
            byte[] keyBytes = digest.digest(materialInput.getBytes(charset));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, cipher);
            Cipher cip = Cipher.getInstance(cipher);
            cip.init(StringTable.intConstants[2], keySpec);
            int payloadLength = text.length();
            char[] numericChars = new char[StringTable.intConstants[2]];
            numericChars[StringTable.intConstants[0]] = (char) StringTable.intConstants[23];
            numericChars[StringTable.intConstants[1]] = (char) StringTable.intConstants[24];
            String numericString = new String(numericChars);
            int checkIndex = StringTable.intConstants[25];
            boolean flag;
            if (text.charAt(payloadLength + payloadLength * StringTable.intConstants[8])
                    == (char) (StringTable.intConstants[26] / (Integer.parseInt(numericString) + StringTable.intConstants[1]) * StringTable.intConstants[27] + StringTable.intConstants[28]) + checkIndex) {
                flag = StringTable.intConstants[1] != 0;
                "".length();
                if (-StringDecoder13.decodeShift127("", (byte) 1, 65).length() >= 0)
                    return null;
            } else {
                flag = StringTable.intConstants[0] != 0;
            }

            boolean conditionFlag = flag;
            // the trailing digits hold the offset where the payload starts
            int suffixLength = conditionFlag ? StringTable.intConstants[2] : StringTable.intConstants[2] - StringTable.intConstants[1];
            String truncated = text.substring(text.length() - suffixLength);
            int offset = Integer.parseInt(truncated);
            double dummyValue = 25.6737373474D;
            String payload = text.substring(offset);
            int endIndex = payload.length() - (conditionFlag ? StringTable.intConstants[2] : StringTable.intConstants[2] - StringTable.intConstants[1]);
            byte[] payloadBytes = payload.substring(StringTable.intConstants[1], endIndex).getBytes(charset);
            byte[] decoded = Base64.getDecoder().decode(payloadBytes);
            byte[] plain = cip.doFinal(decoded);
            return new String(plain, charset);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    private static void initSourceSegments() {
        String source = new Exception().getStackTrace()[StringTable.intConstants[0]].getFileName();
        String indexedSlice = source.substring(source.indexOf(PaddingHelperF.decodeShiftIndexed1212("", (byte) 11, 71))
                + StringTable.intConstants[1], source.lastIndexOf(DelimiterProbe.decodeDelimiter("", (byte) 11, 71)));
        StringTable.fileParts = indexedSlice.split(ByteStringDecoder.decodeSeparator("", (byte) 11, 65));
    }

    private static void initIntTable() {
        StringTable.intConstants = new int[29];
        StringTable.intConstants[0] = (0x13 ^ 0x43) & ~(0xDA ^ 0x8A);
        StringTable.intConstants[1] = CharStringDecoder.decodeChar("", (byte) 24, 71).length();
        StringTable.intConstants[2] = StringDecoder13.decodeShift1212("", (byte) 24, 70).length();
        StringTable.intConstants[3] = ChatStringDecoder.decodeShift949("", (byte) 24, 68).length();
        StringTable.intConstants[4] = 0x3E ^ 0x3A;
        StringTable.intConstants[5] = 0xC6 ^ 0xC3;
        StringTable.intConstants[6] = (0xCF ^ 0x9B) ^ (0xC9 ^ 0x9B);
        StringTable.intConstants[7] = 0x9F ^ 0x98;
        StringTable.intConstants[8] = -StringDecoder6.decodeShiftCjk949("", (byte) 24, 69).length();
        StringTable.intConstants[9] = 0x3B ^ 0x7F;
        StringTable.intConstants[10] = 0xA3 ^ 0x96;
        StringTable.intConstants[11] = (0x4D ^ 0x2E) ^ (0x92 ^ 0xBC);
        StringTable.intConstants[12] = 0x33 ^ 0x60;
        StringTable.intConstants[13] = (0x0 ^ 0x6C) ^ (0xEB ^ 0xC2);
        StringTable.intConstants[14] = (0x33 ^ 0x4F) ^ (0xE7 ^ 0x93);
        StringTable.intConstants[15] = (0x3E + 0x27 - (-97) + 0x39) ^ (0x0 + 0x38 - (-10) + 0x54);
        StringTable.intConstants[16] = (0x1E ^ 0x4F) ^ (0x43 ^ 0x65);
        StringTable.intConstants[17] = 0x46 ^ 0x20;
        StringTable.intConstants[18] = (0xB2 ^ 0x95) ^ (0x42 ^ 0x16);
        StringTable.intConstants[19] = 0x38 ^ 0x50;
        StringTable.intConstants[20] = (0x2D ^ 0x42) ^ StringDecoder18.unshiftChars127("", (byte) 24, 67).length();
        StringTable.intConstants[21] = (0xB3 + 0x3E - 0x40 + 0x44) ^ (0x93 + 0xA2 - 0x102 + 0x84);
        StringTable.intConstants[22] = 0x74 ^ 0x1B;
        StringTable.intConstants[23] = 0x70 ^ 0x42;
        StringTable.intConstants[24] = (0x77 ^ 0x25) ^ (0xDE ^ 0xB5);
        StringTable.intConstants[25] = 0x98 ^ 0xAF;
        StringTable.intConstants[26] = (0x24 + 0x17 - 0x13 + 0x60) ^ (0x39 + 0x2F - 0 + 0x4C);
        StringTable.intConstants[27] = 0xA5 ^ 0xAF;
        StringTable.intConstants[28] = (0x6B ^ 0x3F) ^ (0x07 ^ 0x5A);
    }
}
