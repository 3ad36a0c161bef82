package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringTable2 extends AesStringCipher {

    static String[] encodedParts;
    static final String decodedTag;
    static String[] decryptedStrings;
    static int[] constants;

    static {
        initConstants();
        loadEncodedParts();
        initDecryptedStrings();
        decodedTag = decryptedStrings[constants[1]];
    }

    public static String decryptWithKey(String s, String caller, long key) {
        try {
            byte[] cipherBytes = new byte[constants[11]];
            Charset charset = StandardCharsets.UTF_8;
            cipherBytes[constants[4]] = (byte) constants[12];
            cipherBytes[constants[3]] = (byte) constants[13];
            byte[] digestBytes = new byte[constants[3]];
            cipherBytes[constants[14]] = (byte) constants[15];
            digestBytes[constants[1]] = (byte) constants[6];
            digestBytes[constants[2]] = (byte) constants[7];
            cipherBytes[constants[16]] = (byte) constants[17];
            cipherBytes[constants[18]] = (byte) constants[19];
            new String(digestBytes, charset);
            digestBytes[constants[0]] = (byte) constants[8];
            String digestAlgorithm = new String(digestBytes, charset);
            cipherBytes[constants[1]] = (byte) constants[20];
            cipherBytes[constants[0]] = (byte) constants[21];
            cipherBytes[constants[2]] = (byte) constants[22];
            String cipherAlgorithm = new String(cipherBytes, charset);

            // the key is the digest of the numeric key followed by the salt
            byte[] bKey = String.valueOf(key + caller).getBytes(charset);
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            bKey = messageDigest.digest(bKey);
            SecretKeySpec secretKey = new SecretKeySpec(bKey, cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], secretKey);

            String input = s;
            int inputLength = s.length();
            char[] digitChars = new char[constants[2]];
            digitChars[constants[0]] = (char) constants[23];
            digitChars[constants[1]] = (char) constants[24];
            String digits = new String(digitChars);
            int offset = constants[25];

            // the first character tells whether the payload is wrapped by a marker
            int hasMarker;
            if (input.charAt(inputLength + inputLength * constants[5])
                    == (char) (constants[26] / (Integer.parseInt(digits) + constants[1]) * constants[27] + constants[28]) + offset) {
                hasMarker = constants[1];
                "".length();
                if (GuardText.unshift("", (byte) 85, 69).length()
                        != DecoyText.decode("", (byte) 85, 65).length()) {
                    return null;
                }
            } else {
                hasMarker = constants[0];
            }
            int wideSuffix = constants[2];
            int narrowSuffix = wideSuffix - constants[1];

            // the trailing digits hold the start of the payload
            String lengthSource = input;
            int length = input.length();
            int suffixLength;
            if (hasMarker != 0) {
                suffixLength = wideSuffix;
                "".length();
                if (-FillerStrings.unwrap("", (byte) 85, 70).length()
                        >= NoiseStrings.decode("", (byte) 85, 65).length()) {
                    return null;
                }
            } else {
                suffixLength = narrowSuffix;
            }
            String startText = lengthSource.substring(length - suffixLength);
            int start = Integer.parseInt(startText);
            double filler = 25.6737373474;
            input = input.substring(start);
            s.length();

            String trimmed = input;
            int first = constants[1];
            int trimmedLength = input.length();
            int tailLength;
            if (hasMarker != 0) {
                tailLength = wideSuffix;
                "".length();
                if (-ShadowText.unscramble("", (byte) 85, 68).length()
                        != -DecoyText.unmask("", (byte) 85, 67).length()) {
                    return null;
                }
            } else {
                tailLength = narrowSuffix;
            }
            byte[] payload = trimmed.substring(first, trimmedLength - tailLength).getBytes(charset);

            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void initDecryptedStrings() {
        decryptedStrings = new String[constants[2]];
        decryptedStrings[constants[0]] = decryptWithKey(encodedParts[constants[0]], encodedParts[constants[1]], 7107547401641981384L);
        decryptedStrings[constants[1]] = decryptWithCaller(encodedParts[constants[2]], encodedParts[constants[3]], 1447524471169919534L);
        encodedParts = null;
    }

    public static String decryptWithCaller(String s, String salt, long key) {
        try {
            StackTraceElement callerElement = Thread.currentThread().getStackTrace()[constants[2]];
            callerElement.getLineNumber();
            String callerClass = callerElement.getClassName();

            long num = key;
            int lengthMod = s.length() % constants[4];
            String callerName;
            if (callerClass != null) {
                callerName = callerClass;
                "".length();
                if (PaddingStrings.unwrap("", (byte) 111, 70).length()
                        < (34 & (34 ^ -SpacerText.unmask("", (byte) 111, 67).length()))) {
                    return null;
                }
            } else {
                callerName = "";
            }
            // the characters are masked with their index and a key bound to the calling class
            key ^= lengthMod + callerName.hashCode();
            char[] decoded = new char[s.length()];
            int index = constants[5];
            for (char c : s.toCharArray()) {
                decoded[++index] = (char) (c ^ index ^ key);
                "".length();
                if (null != null) {
                    return null;
                }
            }

            Charset charset = StandardCharsets.UTF_8;

            byte[] bytes = new byte[constants[3]];
            bytes[constants[1]] = (byte) constants[6];
            bytes[constants[2]] = (byte) constants[7];
            new String(bytes, charset);

            String encoded = new String(decoded);
            bytes[constants[0]] = (byte) constants[8];
            String digestAlgorithm = new String(bytes, charset);

            bytes = new byte[constants[3]];
            bytes[constants[2]] = (byte) constants[9];
            bytes[constants[0]] = (byte) constants[6];
            bytes[constants[1]] = (byte) constants[10];
            String cipherAlgorithm = new String(bytes, charset);

            byte[] bKey = String.valueOf(num + salt).getBytes(charset);
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            bKey = messageDigest.digest(bKey);
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(bKey, constants[11]), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String key) {
        return digestFormatted(decryptedStrings[constants[0]], key);
    }

    static void initConstants() {
        constants = new int[29];
        constants[0] = 19 & (19 ^ -LengthProbeA.unscramble("", (byte) 104, 68).length());
        constants[1] = MaskTable.unshift("", (byte) 104, 69).length();
        constants[2] = LengthProbeA.unmask("", (byte) 104, 67).length();
        constants[3] = DummyStrings.unwrap("", (byte) 104, 70).length();
        constants[4] = 5;
        constants[5] = -CheckStrings.unmask("", (byte) 104, 67).length();
        constants[6] = 68;
        constants[7] = 53;
        constants[8] = 77;
        constants[9] = 83;
        constants[10] = 69;
        constants[11] = 8;
        constants[12] = 105;
        constants[13] = PaddingStrings.unscramble("", (byte) 104, 68).length() ^ 117;
        constants[14] = 4;
        constants[15] = 102;
        constants[16] = 6;
        constants[17] = 115;
        constants[18] = 7;
        constants[19] = 104;
        constants[20] = 108;
        constants[21] = 66;
        constants[22] = 111;
        constants[23] = 50;
        constants[24] = 57;
        constants[25] = 55;
        constants[26] = 60;
        constants[27] = 10;
        constants[28] = 9;
    }

    static void loadEncodedParts() {
        StackTraceElement[] stackTraceElementArray = new Exception().getStackTrace();
        String str = stackTraceElementArray[constants[0]].getFileName();
        int n = str.indexOf(StringCodecS.unpack("", (byte) 23, 71)) + constants[1];
        int n2 = str.lastIndexOf(LengthProbeA.unwrap("", (byte) 23, 70));
        encodedParts = str.substring(n, n2).split(RadixHelperG.unpack("", (byte) 23, 71));
    }
}
