package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor10 {
    static int[] constants;
    static String[] decodedStrings;
    static String[] encodedParts;
    private static int[] unusedIntCache;
    private static String[] unusedStringCache;
    private static String[] unusedKeyCache;

    // the encrypted parts are carried in the source file name of the caller
    private static void initFileKey() {
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        encodedParts = fileName
                .substring(fileName.indexOf(StringCodecE.decodeShift127("", (byte) 49, 65)) + constants[1], fileName.lastIndexOf(LengthProbeF.decodeShift127("", (byte) 49, 67)))
                .split(LengthProbeD2.decodeShift949Alt("", (byte) 49, 68));
    }

    public static String decryptScrambled(String text, String key, long randomSeed) {
        String plain = null;
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            String callerClass = caller.getClassName();
            int randomSeedHalf = text.length() % constants[5];
            String callerName;
            if (callerClass != null) {
                callerName = callerClass;
                if (DecoyStringCodec.decode("", (byte) 59, 71).length() < 0) {
                    return null;
                }
            } else {
                callerName = "";
            }
            // the unscrambling key mixes the seed with the calling class
            long constant = randomSeed ^ randomSeedHalf + callerName.hashCode();
            char[] chrArray = new char[text.length()];
            int index = constants[31];
            for (char chr : text.toCharArray()) {
                chrArray[++index] = (char) (chr ^ index ^ constant);
                if (StringDecoder20.decodeOffset1212Alt("", (byte) 59, 70).length()
                        >= GuardStringCodec.decode("", (byte) 59, 65).length()) {
                    return null;
                }
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] algBytes = new byte[constants[3]];
            algBytes[constants[1]] = (byte) constants[20];
            algBytes[constants[2]] = (byte) constants[21];
            new String(algBytes, charset);
            text = new String(chrArray);
            algBytes[constants[0]] = (byte) constants[24];
            String alg = new String(algBytes, charset);

            byte[] transBytes = new byte[constants[3]];
            transBytes[constants[2]] = (byte) constants[33];
            transBytes[constants[0]] = (byte) constants[20];
            transBytes[constants[1]] = (byte) constants[34];
            String trans = new String(transBytes, charset);

            final SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(alg).digest(String.valueOf(randomSeed + key).getBytes(charset)), constants[8]),
                    trans);
            final Cipher cipher = Cipher.getInstance(trans);
            cipher.init(constants[2], secretKeySpec);
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain;
    }


    private static void initConstants() {
        constants = new int[35];
        constants[0] = (0x49 ^ 0xa ^ (0x68 ^ 0x7d))
                & (0xe9 ^ 0x9f ^ (0x90 ^ 0xb0) ^ -DelimiterProbeB.decodeHighAlt("", (byte) 2, 71).length());
        constants[1] = LengthProbeK.decodeShift127("", (byte) 2, 67).length();
        constants[2] = PaddingHelperK.decodeHighAlt("", (byte) 2, 71).length();
        constants[3] = StringDecoder20.decodeOffset1212Alt("", (byte) 2, 70).length();
        constants[4] = 0x5f ^ 0x5b;
        constants[5] = 0xba ^ 0x82 ^ (7 ^ 0x3a);
        constants[6] = 0xb0 ^ 0xb6;
        constants[7] = 0x6f ^ 0x68;
        constants[8] = 90 + 58 - 52 + 71 ^ 147 + 80 - 165 + 113;
        constants[9] = 0x30 ^ 0x39;
        constants[10] = 121 + 92 - 129 + 76 ^ 2 + 95 - -73 + 0;
        constants[11] = 24 + 134 - 59 + 44 ^ 10 + 108 - 15 + 29;
        constants[12] = 0x38 ^ 0x34;
        constants[13] = 0x66 ^ 0x2a ^ (0x70 ^ 0x31);
        constants[14] = 0xff ^ 0x97 ^ (0x17 ^ 0x71);
        constants[15] = 0x2c ^ 0x75 ^ (0xc8 ^ 0x9e);
        constants[16] = 72 + 20 - -19 + 20 ^ 70 + 77 - 79 + 79;
        constants[17] = 0x96 ^ 0xb6 ^ (0x20 ^ 0x69);
        constants[18] = 195 + 82 - 180 + 137 ^ 140 + 85 - 223 + 155;
        constants[19] = 0xf4 ^ 0x92;
        constants[20] = 0x83 ^ 0xc7;
        constants[21] = 0x68 ^ 0xf ^ (0x56 ^ 4);
        constants[22] = 0x3e ^ 0x4d;
        constants[23] = 0x9f ^ 0xa1 ^ (0x16 ^ 0x40);
        constants[24] = 9 ^ 0x63 ^ (0x8b ^ 0xac);
        constants[25] = 0xfb ^ 0xc2 ^ (0x6e ^ 0x3b);
        constants[26] = 0x1d ^ 0x5f;
        constants[27] = 0x79 ^ 0xe ^ (0x5e ^ 0x46);
        constants[28] = 0x49 ^ 0x7b;
        constants[29] = 0xd3 ^ 0x99 ^ (5 ^ 0x76);
        constants[30] = 8 + 10 - -52 + 58 ^ 90 + 48 - 53 + 98;
        constants[31] = -LengthProbeK.decodeShift127("", (byte) 2, 67).length();
        constants[32] = 0xdd ^ 0xbb ^ (0x7d ^ 0x27);
        constants[33] = 6 ^ 0x55;
        constants[34] = 6 ^ 0x43;
    }


    private static void initStrings() {
        decodedStrings = new String[constants[10]];

        decodedStrings[constants[0]] = StringDecryptor10.decrypt(encodedParts[constants[0]], encodedParts[constants[1]], 8086489327237782336L);
        decodedStrings[constants[1]] = StringDecryptor10.decrypt(encodedParts[constants[2]], encodedParts[constants[3]], 4531354466830468859L);
        decodedStrings[constants[2]] = StringDecryptor10.decrypt(encodedParts[constants[4]], encodedParts[constants[5]], 5392604659126693294L);
        decodedStrings[constants[3]] = StringDecryptor10.decrypt(encodedParts[constants[6]], encodedParts[constants[7]], -2184857931119100363L);
        decodedStrings[constants[4]] = StringDecryptor10.decryptScrambled(encodedParts[constants[8]], encodedParts[constants[9]], -5448449840441692358L);
        decodedStrings[constants[5]] = StringDecryptor10.decrypt(encodedParts[constants[10]], encodedParts[constants[11]], 3189582737004362381L);
        decodedStrings[constants[6]] = StringDecryptor10.decrypt(encodedParts[constants[12]], encodedParts[constants[13]], -6159864349620469345L);
        decodedStrings[constants[7]] = StringDecryptor10.decrypt(encodedParts[constants[14]], encodedParts[constants[15]], 5088254827569990005L);
        decodedStrings[constants[8]] = StringDecryptor10.decryptScrambled(encodedParts[constants[16]], KeyStringCodec.decodeShiftLow("", (byte) 80, 67), -2275552732753587343L);
        decodedStrings[constants[9]] = StringDecryptor10.decrypt(LengthProbeA.decodeShift949("", (byte) 80, 68), ByteStringDecoder.decodeShift949("", (byte) 80, 68), 6237588586772668403L);

        encodedParts = null;
    }

    public static String decrypt(String text, String key, long randomSeed) {
        String plain = null;
        try {
            byte[] arrby = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            arrby[constants[5]] = (byte)constants[17];
            arrby[constants[3]] = (byte)constants[18];
            byte[] arrby2 = new byte[constants[3]];
            arrby[constants[4]] = (byte)constants[19];
            arrby2[constants[1]] = (byte)constants[20];
            arrby2[constants[2]] = (byte)constants[21];
            arrby[constants[6]] = (byte)constants[22];
            arrby[constants[7]] = (byte)constants[23];
            new String(arrby2, charset);
            arrby2[constants[0]] = (byte)constants[24];
            String string = new String(arrby2, charset);
            arrby[constants[1]] = (byte)constants[25];
            arrby[constants[0]] = (byte)constants[26];
            arrby[constants[2]] = (byte)constants[27];
            String string2 = new String(arrby, charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(string).digest(String.valueOf(randomSeed + key).getBytes(charset)), string2);
            Cipher cipher = Cipher.getInstance(string2);
            cipher.init(constants[2], secretKeySpec);
            String string3 = text;
            String textMiddle = string3;
            int lengthMiddle = textMiddle.length();
            char[] arrc = new char[constants[2]];
            arrc[constants[0]] = (char)constants[28];
            arrc[constants[1]] = (char)constants[29];
            String string4 = new String(arrc);
            // the first character marks which suffix length the payload uses
            int lengthHash = (char)(constants[32] / (Integer.parseInt(string4) + constants[1]) * constants[10] + constants[9]) + constants[30];
            boolean flag = textMiddle.charAt(lengthMiddle + lengthMiddle * constants[31]) == lengthHash;
            int versionByte;
            if (flag) {
                versionByte = constants[1];
                if (((0x34 ^ 0x3a) & ~(0xbd ^ 0xb3)) >= CheckStringCodec.decode("", (byte) 68, 65).length()) {
                    return null;
                }
            } else {
                versionByte = constants[0];
            }
            int badLength = constants[2] - constants[1];
            int text_length = text.length();
            int offsetMiddle = versionByte != 0 ? constants[2] : badLength;
            // the trailing digits give where the payload starts
            int offset = Integer.parseInt(text.substring(text_length - offsetMiddle));
            string3 = text.substring(offset);
            int m_end = string3.length();
            if (versionByte != 0) {
                offsetMiddle = constants[2];
                if (((20 + 124 - 106 + 150 ^ 89 + 70 - 74 + 76) & (0xb ^ 0x33 ^ (0x85 ^ 0xa0)
                        ^ -LengthProbeF.decodeAlt("", (byte) 68, 69).length())) > 0) {
                    return null;
                }
            } else {
                offsetMiddle = badLength;
            }

            byte[] arrby3 = string3.substring(constants[1], m_end - offsetMiddle).getBytes(charset);
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(arrby3)), charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain;
    }

}
