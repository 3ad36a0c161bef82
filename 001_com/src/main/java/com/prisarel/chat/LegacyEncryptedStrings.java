package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.prisarel.chat.LookupTables.constants;

public class LegacyEncryptedStrings {
    static Object fifthString;
    static String[] fileNameParts;
    static Object firstString;
    static Object fourthString;
    static Object secondString;
    static Object sixthString;
    static String[] strings;
    static Object thirdString;

    private static String keyPrefix;
    private static int[] unusedOffsets = null;
    private static String keySuffix;
    private static String labelKey;
    private static String labelMarker;
    private static String[] unusedNames = null;
    private static String[] unusedLabels = null;

    static {
        LegacyEncryptedStrings.initConstantTable();
        LegacyEncryptedStrings.initFileInfo();
        LegacyEncryptedStrings.initStringTable();
        LegacyEncryptedStrings.firstString = LegacyEncryptedStrings.strings[constants[29]];
        LegacyEncryptedStrings.secondString = LegacyEncryptedStrings.strings[constants[30]];
        LegacyEncryptedStrings.thirdString = LegacyEncryptedStrings.strings[constants[31]];
        LegacyEncryptedStrings.fourthString = LegacyEncryptedStrings.strings[constants[32]];
        LegacyEncryptedStrings.fifthString = LegacyEncryptedStrings.strings[constants[33]];
        LegacyEncryptedStrings.sixthString = LegacyEncryptedStrings.strings[constants[34]];
    }

    public static String decryptString(String encryptedText, String inputKey, long seed) {
        try {
            // the cipher and digest names are assembled byte by byte from the constant table
            byte[] algoBytes = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            algoBytes[constants[5]] = (byte) constants[41];
            algoBytes[constants[3]] = (byte) constants[42];
            byte[] digestNameBytes = new byte[constants[3]];
            algoBytes[constants[4]] = (byte) constants[43];
            digestNameBytes[constants[1]] = (byte) constants[44];
            digestNameBytes[constants[2]] = (byte) constants[45];
            algoBytes[constants[6]] = (byte) constants[46];
            algoBytes[constants[7]] = (byte) constants[47];
            new String(digestNameBytes, charset);
            digestNameBytes[constants[0]] = (byte) constants[48];
            String digest = new String(digestNameBytes, charset);
            algoBytes[constants[1]] = (byte) constants[49];
            algoBytes[constants[0]] = (byte) constants[50];
            algoBytes[constants[2]] = (byte) constants[51];
            String algo = new String(algoBytes, charset);
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance(digest)
                    .digest(String.valueOf(new StringBuilder().append(seed).append(inputKey)).getBytes(charset)), algo);
            Cipher cipher = Cipher.getInstance(algo);
            cipher.init(constants[2], secretKey);

            String full = encryptedText;
            int tSize = encryptedText.length();
            char[] tChars = new char[constants[2]];
            tChars[constants[0]] = (char) constants[52];
            tChars[constants[1]] = (char) constants[53];
            String numberText = new String(tChars);
            int charOffset = constants[54];
            int markerFlag;
            if (full.charAt(tSize + tSize * constants[55])
                    == (char) (constants[12] / (Integer.parseInt(numberText) + constants[1]) * constants[10] + constants[9])
                    + charOffset) {
                markerFlag = constants[1];
                "".length();
                if (-MarkerGuardDecoder.decode("", (byte) 88, 69).length() >= 0) {
                    return null;
                }
            } else {
                markerFlag = constants[0];
            }
            int hasMarker = markerFlag;
            int suffixLength = constants[2];
            int shortSuffixLength = suffixLength - constants[1];
            String source = full;
            int sourceLength = full.length();
            int cut;
            if (hasMarker != 0) {
                cut = suffixLength;
                "".length();
                if (SuffixGuardDecoder.decode("", (byte) 88, 67).length() < 0) {
                    return null;
                }
            } else {
                cut = shortSuffixLength;
            }
            // the trailing digits give the offset of the payload
            String indexText = source.substring(sourceLength - cut);
            int idx = Integer.parseInt(indexText);
            double unusedFactor = 25.6737373474;
            full = full.substring(idx);
            encryptedText.length();
            String trimmed = full;
            int start = constants[1];
            int trimmedLength = full.length();
            int tail;
            if (hasMarker != 0) {
                tail = suffixLength;
                "".length();
                if ((0x8b ^ 0xa2 ^ (0x29 ^ 5)) <= 0) {
                    return null;
                }
            } else {
                tail = shortSuffixLength;
            }
            byte[] payload = trimmed.substring(start, trimmedLength - tail).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initFileInfo() {
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        LegacyEncryptedStrings.fileNameParts = fileName.substring(fileName.indexOf(MidDecoder.decodeMid("",
                (byte) 25, 69)) + constants[1],
                fileName.lastIndexOf(UnshiftDecoder.unshiftBy127("", (byte) 25, 65)))
                .split(HighAltDecoder.decodeHighAlt("", (byte) 25, 71));
    }

    public static LegacyPublicMessageEvent applyTags(LegacyPublicMessageEvent event, String rawMessage) {
        String[] parts = LegacyEncryptedStrings.parseTagValues(rawMessage);
        if (parts != null) {
            event.setTag(LegacyEncryptedStrings.strings[constants[0]], parts[constants[0]]);
            "".length();
            event.setTag(LegacyEncryptedStrings.strings[constants[1]], parts[constants[1]]);
            "".length();
            event.setTag(LegacyEncryptedStrings.strings[constants[2]], parts[constants[2]]);
            "".length();
        }
        return event;
    }

    private static void initConstantTable() {
        LegacyEncryptedStrings.constants = new int[58];
        constants[0] = (0x98 ^ 0xb9) & ~(0x44 ^ 0x65);
        constants[1] = LowAltDecoder.decodeLowAlt("", (byte) 8, 67).length();
        constants[2] = LengthDecoder.decodeLength("", (byte) 8, 70).length();
        constants[3] = SmallDecoder.decodeSmall("", (byte) 8, 67).length();
        constants[4] = 0xfd ^ 0x89 ^ (0xb ^ 0x7b);
        constants[5] = 0x4d ^ 0x7d ^ (0x6d ^ 0x58);
        constants[6] = 0x40 ^ 0x3a ^ (0x42 ^ 0x3e);
        constants[7] = 0x39 ^ 0x3e;
        constants[8] = 2 ^ 0x15 ^ (0xab ^ 0xb4);
        constants[9] = 0x29 ^ 0x20;
        constants[10] = 0x47 ^ 0x4d;
        constants[11] = 0x4c ^ 0xb ^ (0x6b ^ 0x27);
        constants[12] = 0x39 ^ 5;
        constants[13] = HalfDecoder.decodeHalf("", (byte) 8, 68).length() ^ (0xba ^ 0xb7);
        constants[14] = 0x25 ^ 0x28;
        constants[15] = 0x58 ^ 0x56;
        constants[16] = 0x2c ^ 0x23;
        constants[17] = 0x42 ^ 0x52;
        constants[18] = 0x5a ^ 0x3a ^ (0xdc ^ 0xad);
        constants[19] = 143 + 111 - 242 + 158 ^ 144 + 10 - 64 + 94;
        constants[20] = 155 + 122 - 205 + 117 ^ 89 + 26 - 92 + 151;
        constants[21] = 0xf6 ^ 0x8b ^ (0x7b ^ 0x12);
        constants[22] = 0xca ^ 0xb0 ^ (0x73 ^ 0x1c);
        constants[23] = 0x96 ^ 0x80;
        constants[24] = 0xdb ^ 0x83 ^ (0x74 ^ 0x3b);
        constants[25] = 0x2d ^ 0x6f ^ (0x20 ^ 0x7a);
        constants[26] = 57 + 17 - -14 + 85 ^ 97 + 143 - 117 + 57;
        constants[27] = 0x90 ^ 0x8a;
        constants[28] = 0x7b ^ 0x60;
        constants[29] = 0x28 ^ 0x34;
        constants[30] = 0x22 ^ 0x2d ^ (0x20 ^ 0x32);
        constants[31] = 0x24 ^ 0x3a;
        constants[32] = 6 + 107 - 14 + 119 ^ 139 + 130 - 152 + 80;
        constants[33] = 0x84 ^ 0xa4;
        constants[34] = 109 + 61 - 135 + 154 ^ 6 + 80 - 23 + 93;
        constants[35] = 0x40 ^ 0x1c ^ (0xcd ^ 0xb3);
        constants[36] = 0x4e ^ 0x6d;
        constants[37] = 0x9a ^ 0xbe;
        constants[38] = 3 ^ 0x26;
        constants[39] = 0x8e ^ 0xa8;
        constants[40] = 0x2c ^ 0xb;
        constants[41] = 0xef ^ 0x86;
        constants[42] = 0x7d ^ 0xa;
        constants[43] = 0x7a ^ 0x1c;
        constants[44] = 0x2c ^ 0x4e ^ (0x51 ^ 0x77);
        constants[45] = 0x87 ^ 0xb2;
        constants[46] = 110 + 104 - 111 + 121 ^ 133 + 124 - 133 + 23;
        constants[47] = 0x5f ^ 0x37;
        constants[48] = 0x19 ^ 0x54;
        constants[49] = 37 + 95 - -91 + 8 ^ 78 + 61 - 132 + 132;
        constants[50] = 0x3e ^ 0x7c;
        constants[51] = 221 + 142 - 218 + 110 ^ 31 + 13 - 3 + 103;
        constants[52] = 135 + 81 - 65 + 91 ^ 47 + 91 - 127 + 181;
        constants[53] = 0x69 ^ 0x73 ^ (9 ^ 0x2a);
        constants[54] = 0x6e ^ 0x59;
        constants[55] = -CountDecoder.decodeCount("", (byte) 8, 68).length();
        constants[56] = 0xe3 ^ 0xb0;
        constants[57] = 0x75 ^ 0x30;
    }

    public static String decryptWithStackKey(String encryptedBase64, String inputKey, long seed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long originalSeed = seed;
            long seedCopy = seed;
            int lengthFactor = encryptedBase64.length() % constants[5];
            String classPart;
            if (className != null) {
                classPart = className;
                "".length();
                if (ClassNameGuardDecoder.decode("", (byte) 105, 67)
                        .length()
                        < ClassNameBoundDecoder.decode("", (byte) 105, 69).length()) {
                    return null;
                }
            } else {
                classPart = "";
            }
            // the XOR seed depends on the input length and the calling class
            seed = seedCopy ^ lengthFactor + classPart.hashCode();
            char[] decoded = new char[encryptedBase64.length()];
            int j = constants[55];
            char[] chars = encryptedBase64.toCharArray();
            int length = chars.length;
            int index = constants[0];
            while (index < length) {
                char c = chars[index];
                j++;
                decoded[j] = (char) (int) (c ^ j ^ seed);
                index++;
                "".length();
                if (((2 ^ 0x37) & ~(0x5c ^ 0x69))
                        >= LoopGuardDecoder.decode("", (byte) 105,
                        70).length()) {
                    return null;
                }
            }

            Charset cs = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[constants[3]];
            digestNameBytes[constants[1]] = (byte) constants[44];
            digestNameBytes[constants[2]] = (byte) constants[45];
            new String(digestNameBytes, cs);
            String decodedText = new String(decoded);
            digestNameBytes[constants[0]] = (byte) constants[48];
            String digestName = new String(digestNameBytes, cs);
            byte[] algoBytes = new byte[constants[3]];
            algoBytes[constants[2]] = (byte) constants[56];
            algoBytes[constants[0]] = (byte) constants[44];
            algoBytes[constants[1]] = (byte) constants[57];
            String algorithm = new String(algoBytes, cs);

            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(originalSeed).append(inputKey)).getBytes(cs)),
                    constants[8]), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(cs))), cs);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
