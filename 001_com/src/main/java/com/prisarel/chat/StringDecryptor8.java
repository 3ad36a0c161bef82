package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor8 extends AesStringCipher {

    static String[] strings;

    static String[] fileParts;

    static int[] constants;

    static final String decodedMarker;

    static {
        initConstants();
        splitFileName();
        initStrings();
        decodedMarker = strings[constants[4]];
    }

    static void initConstants() {
        constants = new int[29];
        constants[0] = (0x4A ^ 0x55 ^ (0x31 ^ 0x1D)) & ((47 + 93 - -13 + 7) ^ (15 + 113 - -18 + 1) ^ -com.prisarel.chat.LegacyChatStringDecoder.decodeShift949Alt("", (byte) 0x50, 0x45).length());
        constants[1] = com.prisarel.chat.LegacyStringDecoder3.decodeShift127Alt("", (byte) 0x50, 0x41).length();
        constants[2] = com.prisarel.chat.StringDecoderE.decodeA("", (byte) 0x50, 0x41).length();
        constants[3] = com.prisarel.chat.StringCipher9.decodeOffset949("", (byte) 0x50, 0x45).length();
        constants[4] = (0x49 ^ 0x4D);
        constants[5] = (0xC1 ^ 0x98 ^ (0xC6 ^ 0x9A));
        constants[6] = (0xCE ^ 0x94 ^ (0x13 ^ 0x4F));
        constants[7] = ((118 + 58 - 82 + 44) ^ (138 + 8 - 98 + 93));
        constants[8] = (0x4B ^ 0x43);
        constants[9] = (0x1B ^ 0x12);
        constants[10] = -com.prisarel.chat.StringDecoder7.decodeLow("", (byte) 0x50, 0x41).length();
        constants[11] = (0x27 ^ 0x63);
        constants[12] = ((2 + 202 - 132 + 175) ^ (40 + 97 - -27 + 30));
        constants[13] = (0xE2 ^ 0xAF);
        constants[14] = ((8 ^ 0x4C) & ~(0x35 ^ 0x71) ^ (0xD4 ^ 0x87));
        constants[15] = (0x3B ^ 0x7E);
        constants[16] = (0xFC ^ 0x95);
        constants[17] = (0x11 ^ 0x66);
        constants[18] = (0x38 ^ 0x5E);
        constants[19] = (0x7A ^ 0x09);
        constants[20] = ((100 + 227 - 153 + 67) ^ (97 + 121 - 203 + 138));
        constants[21] = (0xFE ^ 0x92);
        constants[22] = (0x1B ^ 0x41 ^ (0x0B ^ 0x13));
        constants[23] = (0xFE ^ 0x91);
        constants[24] = (0x0B ^ 0x58 ^ (0x0F ^ 0x6E));
        constants[25] = (0x59 ^ 0x6E ^ (0x2F ^ 0x21));
        constants[26] = (0x42 ^ 0xE ^ (0x31 ^ 0x4A));
        constants[27] = (0x88 ^ 0xB4);
        constants[28] = (0x72 ^ 0x78);
    }

    static void initStrings() {
        strings = new String[constants[5]];
        strings[constants[0]] = decryptWithSeed(fileParts[constants[0]], fileParts[constants[1]], 3635835828900203743L);
        strings[constants[1]] = decryptWithClassKey(fileParts[constants[2]], fileParts[constants[3]], 1068623591514199227L);
        strings[constants[2]] = decryptWithClassKey(fileParts[constants[4]], fileParts[constants[5]], -256557322041802411L);
        strings[constants[3]] = decryptWithClassKey(fileParts[constants[6]], fileParts[constants[7]], -4886167991311951804L);
        strings[constants[4]] = decryptWithSeed(fileParts[constants[8]], fileParts[constants[9]], 3619051421731556732L);
        fileParts = null;
    }

    static void splitFileName() {
        // the encrypted parts are carried in the source file name of this class
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        fileParts = fileName.substring(
                        fileName.indexOf(com.prisarel.chat.StringDecoderA.decodeF("", (byte) 0x2F, 0x46)) +
                                constants[1],
                        fileName.lastIndexOf(
                                com.prisarel.chat.StringShiftDecoder.decodeShiftMinus1212Alt("", (byte) 0x2F, 0x46)))
                .split(CharStringDecoder.decodeA("", (byte) 0x2F, 0x41));
    }

    public static String decode3(String str) {
        return digestFormatted(strings[constants[3]], str);
    }

    public static String decryptWithSeed(String content, String modifier, long seed) {
        try {
            byte[] algorithmBytes = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            algorithmBytes[constants[5]] = (byte) constants[16];
            algorithmBytes[constants[3]] = (byte) constants[17];
            byte[] digestBytes = new byte[constants[3]];
            algorithmBytes[constants[4]] = (byte) constants[18];
            digestBytes[constants[1]] = (byte) constants[11];
            digestBytes[constants[2]] = (byte) constants[12];
            algorithmBytes[constants[6]] = (byte) constants[19];
            algorithmBytes[constants[7]] = (byte) constants[20];
            new String(digestBytes, charset);
            digestBytes[constants[0]] = (byte) constants[13];
            String digestingAlgorithm = new String(digestBytes, charset);
            algorithmBytes[constants[1]] = (byte) constants[21];
            algorithmBytes[constants[0]] = (byte) constants[22];
            algorithmBytes[constants[2]] = (byte) constants[23];
            String algorithm = new String(algorithmBytes, charset);
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance(digestingAlgorithm)
                    .digest(String.valueOf(seed + modifier).getBytes(charset)), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(constants[2], spec);
            int contentLength = content.length();
            char[] digitChars = new char[constants[2]];
            digitChars[constants[0]] = (char) constants[24];
            digitChars[constants[1]] = (char) constants[25];
            String digits = new String(digitChars);
            int markerOffset = constants[26];
            // a marker character selects the length of the trailing skip-count field
            boolean reversePlace = content.charAt(contentLength + contentLength * constants[10])
                    == (char) (constants[27] / (Integer.parseInt(digits) + constants[1]) * constants[28] + constants[9]) + markerOffset;
            int longTrim = constants[2];
            int shortTrim = longTrim - constants[1];
            String skipText = content.substring(content.length() - (reversePlace ? longTrim : shortTrim));
            int skip = Integer.parseInt(skipText);
            double decoy = 25.6737373474;
            String body = content.substring(skip);
            content.length();
            int trim;
            if (reversePlace) {
                trim = longTrim;
                if (((0xb0 ^ 0x81 ^ (0x3d ^ 0x38)) & (17 + 92 - 18 + 46 ^ 23 + 74 - 74 + 166
                        ^ -com.prisarel.chat.AltLowShiftDecoder.decodeGuard("", (byte) 0x2F, 0x44).length()))
                        >= com.prisarel.chat.GuardStringDecoder.decode("", (byte) 0x2F, 0x41).length()) {
                    return null;
                }
            } else {
                trim = shortTrim;
            }
            byte[] cipherBytes = body.substring(constants[1], body.length() - trim).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherBytes)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptWithClassKey(String content, String modifier, long seed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            caller.getLineNumber();
            String classKey = caller.getClassName();
            // the key uses the seed as passed in; the mixed seed only masks the characters
            long keySeed = seed;
            seed = seed ^ (content.length() % constants[5] +
                    String.valueOf(classKey != null ? classKey : "").hashCode());
            char[] chars = new char[content.length()];
            int i = constants[10];
            for (char c : content.toCharArray()) {
                chars[i += 1] = (char) (c ^ i ^ seed);
                if (-com.prisarel.chat.AltLowShiftDecoder.decodeG("", (byte) 0x43, 0x47).length() >=
                        ((52 + 2 - 24 + 115 ^ 61 + 4 - 28 + 130) & (109 + 150 - 138 + 39 ^ 10 + 29 - 11 + 122
                                ^ -com.prisarel.chat.StringDecoderA.decodeC("", (byte) 0x43, 0x43).length()))) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestBytes = new byte[constants[3]];
            digestBytes[constants[1]] = (byte) constants[11];
            digestBytes[constants[2]] = (byte) constants[12];
            new String(digestBytes, charset);
            String charsContent = new String(chars);
            digestBytes[constants[0]] = (byte) constants[13];
            String digestingAlgorithm = new String(digestBytes, charset);
            byte[] algorithmBytes = new byte[constants[3]];
            algorithmBytes[constants[2]] = (byte) constants[14];
            algorithmBytes[constants[0]] = (byte) constants[11];
            algorithmBytes[constants[1]] = (byte) constants[15];
            String algorithm = new String(algorithmBytes, charset);
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestingAlgorithm)
                    .digest(String.valueOf(keySeed + modifier).getBytes(charset)), constants[8]), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(constants[2], spec);
            byte[] bytes = Base64.getDecoder().decode(charsContent.getBytes(charset));
            return new String(cipher.doFinal(bytes), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String buildMessageFor(String senderName) {
        return buildMessage(senderName, decode3(senderName));
    }

    public static String buildMessage(String senderName, String str) {
        return str + strings[constants[0]] +
                digestFormatted(strings[constants[1]], digestFormatted(strings[constants[2]], senderName) + str);
    }

}
