package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor9 extends AesStringCipher {
    private static String[] strings;
    private static String[] fileParts;

    private static int[] constants;

    private static void splitFileName() {
        StackTraceElement element = new Exception().getStackTrace()[constants[0]];
        String encryptedFileName = element.getFileName();
        String encryptedName = encryptedFileName.substring(
                encryptedFileName.indexOf(NameMarkerCodec.decode("", (byte) 79, 67)) + constants[1],
                encryptedFileName.lastIndexOf(LengthProbeC.decodeOffset949Alt("", (byte) 79, 69)));
        String regex = StringCodecE.decodeShift949("", (byte) 79, 68);
        String[] fileParts = encryptedName.split(regex);
        StringDecryptor9.fileParts = fileParts;
    }

    private static void initConstants() {
        int[] constants = new int[29];

        constants[0] = (47 + 93 - -13 + 7 ^ 15 + 113 - -18 + 1 ^
                -PaddingHelperF.decodeShiftIndexed949("", (byte) 121, 69).length())
                & (0x4a ^ 0x55 ^ (0x31 ^ 0x1d));
        constants[1] = PaddingHelperC.decodeChars127("", (byte) 121, 67).length();
        constants[2] = ByteLengthHelper.decodeShift1212Alt("", (byte) 121, 70).length();
        constants[3] = PaddingHelperK.decodeAscii("", (byte) 121, 67).length();
        constants[4] = 0x49 ^ 0x4d;
        constants[5] = 0xc1 ^ 0x98 ^ (0xc6 ^ 0x9a);
        constants[6] = 0xce ^ 0x94 ^ (0x13 ^ 0x4f);
        constants[7] = 118 + 58 - 82 + 44 ^ 138 + 8 - 98 + 93;
        constants[8] = 0x4b ^ 0x43;
        constants[9] = 0x1b ^ 0x12;
        constants[10] = -StringCodecG.decodeOffset127B("", (byte) 121, 67).length();
        constants[11] = 0x27 ^ 0x63;
        constants[12] = 2 + 202 - 132 + 175 ^ 40 + 97 - -27 + 30;
        constants[13] = 0xe2 ^ 0xaf;
        constants[14] = (8 ^ 0x4c) & ~(0x35 ^ 0x71) ^ (0xd4 ^ 0x87);
        constants[15] = 0x3b ^ 0x7e;
        constants[16] = 0xfc ^ 0x95;
        constants[17] = 0x11 ^ 0x66;
        constants[18] = 0x38 ^ 0x5e;
        constants[19] = 0x7a ^ 9;
        constants[20] = 100 + 227 - 153 + 67 ^ 97 + 121 - 203 + 138;
        constants[21] = 0xfe ^ 0x92;
        constants[22] = 0x1b ^ 0x41 ^ (0xb ^ 0x13);
        constants[23] = 0xfe ^ 0x91;
        constants[24] = 0xb ^ 0x58 ^ (0xf ^ 0x6e);
        constants[25] = 0x59 ^ 0x6e ^ (0x2f ^ 0x21);
        constants[26] = 0x42 ^ 0xe ^ (0x31 ^ 0x4a);
        constants[27] = 0x88 ^ 0xb4;
        constants[28] = 0x72 ^ 0x78;
        StringDecryptor9.constants = constants;
    }

    private static void initStrings() {
        String[] strings = new String[constants[5]];
        // init the first string
        strings[constants[0]] = StringDecryptor9.decryptWithSeed(fileParts[constants[0]], fileParts[constants[1]], 3635835828900203743L);
        // init the second string
        strings[constants[1]] = StringDecryptor9.decryptWithClassKey(fileParts[constants[2]], fileParts[constants[3]], 1068623591514199227L);
        // init the third string
        strings[constants[2]] = StringDecryptor9.decryptWithClassKey(fileParts[constants[4]], fileParts[constants[5]], -256557322041802411L);
        // init the fourth string
        strings[constants[3]] = StringDecryptor9.decryptWithClassKey(fileParts[constants[6]], fileParts[constants[7]], -4886167991311951804L);
        // init the fifth string
        strings[constants[4]] = StringDecryptor9.decryptWithSeed(fileParts[constants[8]], fileParts[constants[9]], 3619051421731556732L);
        StringDecryptor9.strings = strings;
        fileParts = null;
    }

    public static String buildMessageFor(String message) {
        return buildMessage(message, decode3(message));
    }

    static {
        initConstants();
        splitFileName();
        initStrings();
        decodedMarker = strings[constants[4]];
    }

    public static String decryptWithClassKey(String input, String key, long seed) {
        try {
            StackTraceElement element = Thread.currentThread().getStackTrace()[constants[2]];
            element.getLineNumber();
            String fileName = element.getClassName();
            long seedPrime = seed;
            long seedSecondary = seed;
            int inputLength = input.length();
            int thirdConstant = constants[5];
            int classSeedPart = inputLength % thirdConstant;
            String baseClassName = "";
            String currentMethodName = fileName != null ? fileName : baseClassName;
            // seed xor
            seed = seedSecondary ^ classSeedPart + currentMethodName.hashCode();
            char[] decodedBuffer = new char[input.length()];
            int bufferIndex = constants[10];
            char[] toShiftArray = input.toCharArray();
            int shiftArrayCopyLenght = toShiftArray.length;
            for (int i8 = constants[0]; i8 < shiftArrayCopyLenght; ++i8) {
                char toChar = toShiftArray[i8];
                ++bufferIndex;
                decodedBuffer[bufferIndex] = (char) (toChar ^ bufferIndex ^ seed);
                // gives up when the probe string lengths satisfy this check
                if (-PaddingHelperF.decodeOffset("", (byte) 104, 67).length() >= ((52 + 2 - 24 + 115
                        ^ 61 + 4 - 28 + 130) & (109 + 150 - 138 + 39 ^ 10 + 29 - 11 + 122
                        ^ -LengthProbeC.decodeShifted("", (byte) 104, 71).length()))) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] hashAlgorithmBytes = new byte[constants[3]];
            hashAlgorithmBytes[constants[1]] = (byte) constants[11];
            hashAlgorithmBytes[constants[2]] = (byte) constants[12];

            String operationKey = new String(decodedBuffer);

            hashAlgorithmBytes[constants[0]] = (byte) constants[13];
            String hashAlgorithm = new String(hashAlgorithmBytes, charset);

            byte[] mdOneBytes = new byte[constants[3]];
            mdOneBytes[constants[2]] = (byte) constants[14];
            mdOneBytes[constants[0]] = (byte) constants[11];
            mdOneBytes[constants[1]] = (byte) constants[15];
            String mdOne = new String(mdOneBytes, charset);

            MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);

            byte[] baseKeyBytes = String.valueOf(seedPrime + key).getBytes(charset);

            byte[] digestBytes = digest.digest(baseKeyBytes);

            byte[] keyBytes = Arrays.copyOf(digestBytes, constants[8]);

            SecretKeySpec spec = new SecretKeySpec(keyBytes, mdOne);

            Cipher cipher = Cipher.getInstance(mdOne);

            cipher.init(constants[2], spec);

            byte[] cipherTextBytes = operationKey.getBytes(charset);

            byte[] decoded = Base64.getDecoder().decode(cipherTextBytes);

            byte[] plainTextBytes = cipher.doFinal(decoded);

            return new String(plainTextBytes, charset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
