package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class LegacyClanTagFormatter {

    static final char delimiterChar;
    static final char markerChar;
    static final String baseText;

    static final Pattern pattern;

    static String[] cipherParts;
    static String[] strings;

    static int[] intConstants;
    static void initIntConstants() {
        intConstants = new int[31];
        intConstants[0] = 0xe1 ^ 0xc7;
        intConstants[1] = (0xc ^ 0x2e ^ LengthProbeH.decodeEntry("", (byte) 103, 69).length())
                & (8 ^ 0xe ^ (0x3f ^ 0x19)
                ^ -StringCodecG.decodeOffset127B("", (byte) 103, 67).length());
        intConstants[2] = PaddingHelperC.decodeGroup("", (byte) 103, 71).length();
        intConstants[3] = -PaddingHelperA.decodeShift949("", (byte) 103, 68).length();
        intConstants[4] = 101 + 104 - 46 + 8;
        intConstants[5] = IndexDecoder.decodeMid("", (byte) 103, 69).length();
        intConstants[6] = IndexDecoder.decodeMid("", (byte) 103, 69).length();
        intConstants[7] = 0xc1 ^ 0x98 ^ (0xd5 ^ 0x88);
        intConstants[8] = 118 + 171 - 190 + 77 ^ 42 + 6 - -88 + 45;
        intConstants[9] = 44 + 99 - 130 + 138 ^ 50 + 108 - 106 + 93;
        intConstants[10] = 0x28 ^ 0x2f;
        intConstants[11] = 0x44 ^ 0x4c;
        intConstants[12] = 3 + 121 - 16 + 55 ^ 147 + 66 - 58 + 15;
        intConstants[13] = 0x76 ^ 0x32;
        intConstants[14] = 0x70 ^ 0x45;
        intConstants[15] = 197 + 4 - 66 + 63 ^ 49 + 24 - 28 + 94;
        intConstants[16] = 0xe4 ^ 0xb7;
        intConstants[17] = 0x12 ^ 0xc ^ (0xef ^ 0xb4);
        intConstants[18] = 0x5a ^ 0x36 ^ (0x37 ^ 0x32);
        intConstants[19] = 0xcf ^ 0xb8;
        intConstants[20] = 155 + 98 - 103 + 49 ^ 62 + 59 - -2 + 38;
        intConstants[21] = 0x23 ^ 0x50;
        intConstants[22] = 0x12 ^ 0x7e ^ (0x22 ^ 0x26);
        intConstants[23] = 7 ^ 0x6b;
        intConstants[24] = 16 + 53 - -72 + 76 ^ 13 + 34 - -88 + 20;
        intConstants[25] = 0x39 ^ 9 ^ (1 ^ 0x5e);
        intConstants[26] = 0x27 ^ 0x15;
        intConstants[27] = 0x59 ^ 0x60;
        intConstants[28] = 0x2e ^ 0x6d ^ (0x2f ^ 0x5b);
        intConstants[29] = 0x7a ^ 0x47 ^ LengthProbeE2.decodeField("", (byte) 103, 70).length();
        intConstants[30] = 135 + 84 - 191 + 111 ^ 43 + 85 - 5 + 6;
    }

    // The encrypted string table is carried in the source file name.
    static void loadCipherParts() {
        final String fileName = new Exception().getStackTrace()[intConstants[1]].getFileName();
        final String prefix = fileName.substring(fileName.indexOf(DelimiterProbe.decodeChars("", (byte) 54, 67))
                        + intConstants[2],
                fileName.lastIndexOf(LengthProbeE2.decodeGroup("", (byte) 54, 71)));
        final String delim = LengthProbeD2.decodeText("", (byte) 54, 65);
        cipherParts = prefix.split(delim);
    }

    static void initStringTable() {
        strings = new String[intConstants[8]];
        strings[intConstants[1]] = decryptPayload(cipherParts[intConstants[1]],
                cipherParts[intConstants[2]], 6003226384487979600L);
        strings[intConstants[2]] = decryptPayload(cipherParts[intConstants[5]],
                cipherParts[intConstants[6]], 8212040944688595694L);
        strings[intConstants[5]] = decryptWithKey(cipherParts[intConstants[7]],
                cipherParts[intConstants[8]], -5160961146874934208L);
        strings[intConstants[6]] = decryptWithKey(cipherParts[intConstants[9]],
                cipherParts[intConstants[10]], -2782307167921049360L);
        strings[intConstants[7]] = decryptPayload(cipherParts[intConstants[11]],
                cipherParts[intConstants[12]], -7133257321751266205L);
        cipherParts = null;
    }

    static {
        initIntConstants();
        loadCipherParts();
        initStringTable();

        delimiterChar = (char) intConstants[0];
        markerChar = (char) intConstants[4];
        baseText = strings[intConstants[6]];
        pattern = Pattern.compile(strings[intConstants[7]]);
    }

    public static String decryptPayload(String input, String key, long mergeFactor) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[5]];
            caller.getLineNumber();
            String callerClass = caller.getClassName();

            long tempK = mergeFactor;
            int lenFac = input.length() % intConstants[8];
            String classId;
            if (callerClass != null) {
                classId = callerClass;
                if (SeedDecoder.decodeData("", (byte) 109, 68).length()
                        >= (33 + 99 - 83 + 94 ^ 11 + 68 - -53 + 7)) {
                    return null;
                }
            } else {
                classId = "";
            }
            int classHash = classId.hashCode();
            // The calling class name is mixed into the character key
            long actualK = tempK ^ (lenFac + classHash);

            char[] deobfuscated = new char[input.length()];
            int counter = intConstants[3];
            char[] source = input.toCharArray();
            int index = intConstants[1];
            while (index < source.length) {
                char c = source[index];
                deobfuscated[++counter] = (char) (c ^ counter ^ actualK);
                index++;
                if (((0xfa ^ 0xab ^ (0x31 ^ 0x42)) & (15 + 108 - 70 + 75 ^ 76 + 121 - 97 + 62
                        ^ -MaskDecoder.decodeField("", (byte) 109, 70).length())) < 0) {
                    return null;
                }
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[intConstants[6]];
            digestNameBytes[intConstants[2]] = (byte) intConstants[13];
            digestNameBytes[intConstants[5]] = (byte) intConstants[14];
            new String(digestNameBytes, charset);
            String decData = new String(deobfuscated);
            digestNameBytes[intConstants[1]] = (byte) intConstants[15];
            String digestAlgo = new String(digestNameBytes, charset);

            byte[] cipherNameBytes = new byte[intConstants[6]];
            cipherNameBytes[intConstants[5]] = (byte) intConstants[16];
            cipherNameBytes[intConstants[1]] = (byte) intConstants[13];
            cipherNameBytes[intConstants[2]] = (byte) intConstants[17];
            String algo = new String(cipherNameBytes, charset);
            byte[] kBytes = MessageDigest.getInstance(digestAlgo).digest(String.valueOf(mergeFactor + key).getBytes(charset));
            kBytes = Arrays.copyOf(kBytes, intConstants[11]);

            SecretKeySpec skey = new SecretKeySpec(kBytes, algo);
            Cipher ciph = Cipher.getInstance(algo);
            ciph.init(intConstants[5], skey);

            byte[] physData = Base64.getDecoder().decode(decData.getBytes(charset));
            byte[] finalBytes = ciph.doFinal(physData);

            return new String(finalBytes, charset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String decryptWithKey(String contentParam, String saltParam, long injector) {
        try {
            byte[] cipherNameBytes = new byte[intConstants[11]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[intConstants[8]] = (byte) intConstants[18];
            cipherNameBytes[intConstants[6]] = (byte) intConstants[19];
            byte[] digestNameBytes = new byte[intConstants[6]];
            cipherNameBytes[intConstants[7]] = (byte) intConstants[20];
            digestNameBytes[intConstants[2]] = (byte) intConstants[13];
            digestNameBytes[intConstants[5]] = (byte) intConstants[14];
            cipherNameBytes[intConstants[9]] = (byte) intConstants[21];
            cipherNameBytes[intConstants[10]] = (byte) intConstants[22];
            new String(digestNameBytes, charset);
            digestNameBytes[intConstants[1]] = (byte) intConstants[15];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[intConstants[2]] = (byte) intConstants[23];
            cipherNameBytes[intConstants[1]] = (byte) intConstants[24];
            cipherNameBytes[intConstants[5]] = (byte) intConstants[25];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec secret = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(injector + saltParam).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(intConstants[5], secret);

            String payload = contentParam;
            int payloadLength = contentParam.length();
            char[] digits = new char[intConstants[5]];
            digits[intConstants[1]] = (char) intConstants[26];
            digits[intConstants[2]] = (char) intConstants[27];
            String digitText = new String(digits);
            int charOffset = intConstants[28];
            // The leading character tells how long the numeric suffix is
            int longSuffixFlag;
            if (payload.charAt(payloadLength + payloadLength * intConstants[3])
                    == (char) (intConstants[29] / (Integer.parseInt(digitText) + intConstants[2]) * intConstants[30]
                    + intConstants[12]) + charOffset) {
                longSuffixFlag = intConstants[2];
                if (FlagDecoder.decodeEntry("", (byte) 121, 69).length() < ((56 + 130 - 155
                        + 100 ^ 72 + 123 - 139 + 85) & (0x1d ^ 0x51 ^ (0xf5 ^ 0xb7)
                        ^ -GuardDecoder.decodeEntry("", (byte) 121, 69).length()))) {
                    return null;
                }
            } else {
                longSuffixFlag = intConstants[1];
            }

            int longSuffix = intConstants[5];
            int shortSuffix = longSuffix - intConstants[2];
            String source = payload;
            int sourceLength = payload.length();
            int excess;
            if (longSuffixFlag != 0) {
                excess = longSuffix;
                if (CheckDecoder.decodeText("", (byte) 121, 65).length()
                        != LengthProbeH.decodeGroup("", (byte) 121, 71).length()) {
                    return null;
                }
            } else {
                excess = shortSuffix;
            }
            String suffixRaw = source.substring(sourceLength - excess);

            int compiledCap = Integer.parseInt(suffixRaw);

            String cleanedSrc = payload.substring(compiledCap);
            contentParam.length();

            int sp2 = intConstants[2];
            String mid2 = cleanedSrc;
            int sLen2 = cleanedSrc.length();

            int c2;
            if (longSuffixFlag != 0) {
                c2 = longSuffix;
                if (((0xba ^ 0xa6) & ~(0xb4 ^ 0xa8))
                        == GuardDecoder.decodeField("", (byte) 121, 70).length()) {
                    return null;
                }
            } else {
                c2 = shortSuffix;
            }

            byte[] byPass = mid2.substring(sp2, sLen2 - c2).getBytes(charset);

            byte[] decByte = Base64.getDecoder().decode(byPass);

            byte[] rBytes = cipher.doFinal(decByte);

            return new String(rBytes, charset);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }



    public static String stripMatches(String string) {
        if (string == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(string);
        return matcher.replaceAll(strings[intConstants[5]]);
    }

    // Swaps the token for the marker character when a listed character follows, and lowercases that character
    public static String lowerAfterMarker(char token, @NonNull String string) {
        if (string == null) {
            throw new NullPointerException(strings[intConstants[1]]);
        }

        if (!string.isEmpty()) {
            char[] foErrArray = string.toCharArray();
            int mainIndex = intConstants[1];
            while (mainIndex < foErrArray.length - intConstants[2]) {
                if (foErrArray[mainIndex] == token && strings[intConstants[2]].indexOf(foErrArray[mainIndex + intConstants[2]]) > intConstants[3]) {
                    foErrArray[mainIndex] = (char) intConstants[4];
                    foErrArray[++mainIndex] = Character.toLowerCase(foErrArray[mainIndex]);
                }
                mainIndex++;
                if (((0x6d ^ 0x51 ^ (0x32 ^ 9)) & (64 + 21 - -26 + 43 ^ 100 + 79 - 64 + 42
                        ^ -LoopDecoder.decodeGroup("", (byte) 74, 71).length()))
                        == BoundDecoder.decodeData("", (byte) 74, 68).length()) {
                    return null;
                }
            }
            return new String(foErrArray);
        }

        return string;
    }

    public static String lowerAfterDelimiter(String string) {
        return lowerAfterMarker(delimiterChar, string);
    }
}
