package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OldStringDecoder {

    private static String[] pieces;
    private static int[] indexes;
    private static String[] blocks;
    static {
        StringDecoder4.initIntConstants();
        StringDecoder4.loadNameParts();
        StringDecoder4.initDecryptedStrings();
    }

    private static void initConstants() {
        OldStringDecoder.indexes = new int[31];
        OldStringDecoder.indexes[0] = (0x73 ^ 0x25 ^ (0x70 ^ 6)) & (8 + 26 - -36 + 95
                ^ 111 + 18 - 13 + 17 ^ -StringDecoder15.decodeHigh("", (byte) 122, 70).length());
        OldStringDecoder.indexes[1] = StringDecoderB.decodeHead("", (byte) 122, 69).length();
        OldStringDecoder.indexes[2] = AltStringDecoder.decodeMid("", (byte) 122, 69).length();
        OldStringDecoder.indexes[3] = -StringDecoderE.decodeChunk("", (byte) 122, 67).length();
        OldStringDecoder.indexes[4] = 0x8c ^ 0xaa;
        OldStringDecoder.indexes[5] = 115 + 14 - 28 + 39 + (94 + 117 - 76 + 4) - (117 + 8 - -32 + 84)
                + (127 + 120 - 225 + 107);
        OldStringDecoder.indexes[6] = StringDecoder7.decodeWideAlt("", (byte) 122, 70).length();
        OldStringDecoder.indexes[7] = 0xbf ^ 0x88 ^ (0x80 ^ 0xb3);
        OldStringDecoder.indexes[8] = 0x44 ^ 0x41;
        OldStringDecoder.indexes[9] = 66 + 167 - 36 + 28 ^ 21 + 149 - 128 + 123;
        OldStringDecoder.indexes[10] = 77 + 176 - 218 + 151 ^ 107 + 60 - 157 + 133;
        OldStringDecoder.indexes[11] = 0x49 ^ 4;
        OldStringDecoder.indexes[12] = 0xdf ^ 0x85 ^ (0xf ^ 6);
        OldStringDecoder.indexes[13] = 0xd7 ^ 0x92;
        OldStringDecoder.indexes[14] = 0x9c ^ 0x94;
        OldStringDecoder.indexes[15] = 0x2e ^ 0x47;
        OldStringDecoder.indexes[16] = StringShiftDecoder.decodeShiftMinus1212("", (byte) 122, 71).length() ^ (0xfd ^ 0x89);
        OldStringDecoder.indexes[17] = 0xe0 ^ 0x86;
        OldStringDecoder.indexes[18] = 0x29 ^ 0x2f;
        OldStringDecoder.indexes[19] = 0x6d ^ 0x1e;
        OldStringDecoder.indexes[20] = 0xbe ^ 0xb9;
        OldStringDecoder.indexes[21] = 0xd1 ^ 0xb9;
        OldStringDecoder.indexes[22] = 0xd6 ^ 0xa4 ^ (0x19 ^ 7);
        OldStringDecoder.indexes[23] = 0x76 ^ 0x34;
        OldStringDecoder.indexes[24] = 0xae ^ 0xc1;
        OldStringDecoder.indexes[25] = 0x92 ^ 0xa0;
        OldStringDecoder.indexes[26] = 0x48 ^ 0 ^ (2 ^ 0x73);
        OldStringDecoder.indexes[27] = 0x39 ^ 0xe;
        OldStringDecoder.indexes[28] = 0x72 ^ 0x45 ^ (0x32 ^ 0x39);
        OldStringDecoder.indexes[29] = 0x60 ^ 0x6a;
        OldStringDecoder.indexes[30] = 0xce ^ 0xc7;
    }

    private static void initStrings() {
        StringDecoder4.decryptedStrings = new String[OldStringDecoder.indexes[6]];
        StringDecoder4.decryptedStrings[OldStringDecoder.indexes[0]] = StringDecoder4.decryptWithCallerKey(
                StringDecoder4.nameParts[OldStringDecoder.indexes[0]], StringDecoder4.nameParts[OldStringDecoder.indexes[1]],
                5202801500221426721L
        );
        StringDecoder4.decryptedStrings[OldStringDecoder.indexes[1]] = StringDecoder4.decryptWithCallerKey(
                StringDecoder4.nameParts[OldStringDecoder.indexes[2]], StringDecoder4.nameParts[OldStringDecoder.indexes[6]],
                2971572165379415087L
        );
        StringDecoder4.decryptedStrings[OldStringDecoder.indexes[2]] = OldStringDecoder.decryptAes(
                StringDecoder4.nameParts[OldStringDecoder.indexes[7]], StringDecoder4.nameParts[OldStringDecoder.indexes[8]],
                2882191990818338918L
        );
        StringDecoder4.nameParts = null;
    }

    public static String normalizeColorCodes(String text) {
        String trimmed = text.trim();
        if (!trimmed.contains(StringDecoder4.decryptedStrings[OldStringDecoder.indexes[0]])
                && !trimmed.contains(StringDecoder4.decryptedStrings[OldStringDecoder.indexes[1]])) {
            return trimmed;
        }
        StringBuilder builder = new StringBuilder();
        char[] chars = trimmed.toCharArray();
        int index = OldStringDecoder.indexes[0];
        // Forward pass: drop leading spaces, keep leading color codes, then copy the rest as is.
        forward: while (index < chars.length) {
            char c = chars[index];
            switch (c) {
                case ' ':
                    break;
                case '&':
                case '\u00a7':
                    {
                        builder.append(c);
                        "".length();
                        if (index != chars.length - OldStringDecoder.indexes[1]) {
                            builder.append(chars[index + OldStringDecoder.indexes[1]]);
                            "".length();
                        }
                        index++;
                        break;
                    }
                default:
                    {
                        int copyIndex = index;
                        while (copyIndex < chars.length) {
                            builder.append(chars[copyIndex]);
                            "".length();
                            copyIndex++;
                            "".length();
                            if (null != null) {
                                return null;
                            }
                        }
                        "".length();
                        if (null != null) {
                            return null;
                        }
                        break forward;
                    }
            }
            "".length();
            if (-StringDecoder7.decodeBasic("", (byte) 0, 65).length() >= 0) {
                return null;
            }
            index++;
            "".length();
            if (((0x61 ^ 0x20) & ~(0x18 ^ 0x59)) != 0) {
                return null;
            }
        }
        // Backward pass: drop trailing spaces and trailing color codes, built in reverse.
        char[] forwardChars = String.valueOf(builder).toCharArray();
        builder.delete(OldStringDecoder.indexes[0], builder.length());
        "".length();
        int position = forwardChars.length - OldStringDecoder.indexes[1];
        while (position >= 0) {
            char c = forwardChars[position];
            switch (c) {
                case '&':
                case '\u00a7':
                    {
                        builder.append(c);
                        "".length();
                        if (position != 0) {
                            builder.append(forwardChars[position - OldStringDecoder.indexes[1]]);
                            "".length();
                        }
                        position--;
                    }
                    // falls through
                case ' ':
                    {
                        "".length();
                        if (-SwitchGuardDecoder.decode("", (byte) 0, 68).length() > 0) {
                            return null;
                        }
                        break;
                    }
                default:
                    {
                        if (position != 0
                                && StringDecoder4.decryptedStrings[OldStringDecoder.indexes[2]]
                                .indexOf(c) != OldStringDecoder.indexes[3]) {
                            char previous = forwardChars[position - OldStringDecoder.indexes[1]];
                            if (previous == OldStringDecoder.indexes[4]
                                    || previous == OldStringDecoder.indexes[5]) {
                                builder.append(c).append(previous);
                                "".length();
                                position--;
                                "".length();
                                if (-ByteCountProbe.decodeProbe("", (byte) 0, 68)
                                        .length() >= (0x9c ^ 0xba ^ (0x9a ^ 0xb8))) {
                                    return null;
                                }
                                break;
                            }
                        }
                        int copyIndex = position;
                        while (copyIndex >= 0) {
                            builder.append(forwardChars[copyIndex]);
                            "".length();
                            copyIndex--;
                            "".length();
                            if (null != null) {
                                return null;
                            }
                        }
                        "".length();
                        if (null != null) {
                            return null;
                        }
                        return String.valueOf(builder.reverse());
                    }
            }
            position--;
            "".length();
            if (StringDecoder15.decodeBasic("", (byte) 0, 65).length() <= ((33 + 187 - 84 + 58
                    ^ 35 + 123 - 75 + 51) & (0x36 ^ 0x70
                    ^ StringDecoder17.decodeWide("", (byte) 0, 71).length()
                    ^ -StringDecoderB.decodeWide("", (byte) 0, 71).length()))) {
                return null;
            }
        }
        return String.valueOf(builder.reverse());
    }

    public static String decryptAes(String encryptedMessage, String numericPassword, long salt) {
        try {
            byte[] newArrayOfByte1 = new byte[OldStringDecoder.indexes[14]];
            Charset standardCharsets = StandardCharsets.UTF_8;
            newArrayOfByte1[OldStringDecoder.indexes[8]] = (byte) OldStringDecoder.indexes[15];
            newArrayOfByte1[OldStringDecoder.indexes[6]] = (byte) OldStringDecoder.indexes[16];
            byte[] newArrayOfByte2 = new byte[OldStringDecoder.indexes[6]];
            newArrayOfByte1[OldStringDecoder.indexes[7]] = (byte) OldStringDecoder.indexes[17];
            newArrayOfByte2[OldStringDecoder.indexes[1]] = (byte) OldStringDecoder.indexes[9];
            newArrayOfByte2[OldStringDecoder.indexes[2]] = (byte) OldStringDecoder.indexes[10];
            newArrayOfByte1[OldStringDecoder.indexes[18]] = (byte) OldStringDecoder.indexes[19];
            newArrayOfByte1[OldStringDecoder.indexes[20]] = (byte) OldStringDecoder.indexes[21];
            new String(newArrayOfByte2, standardCharsets);
            newArrayOfByte2[OldStringDecoder.indexes[0]] = (byte) OldStringDecoder.indexes[11];
            String str1 = new String(newArrayOfByte2, standardCharsets);
            newArrayOfByte1[OldStringDecoder.indexes[1]] = (byte) OldStringDecoder.indexes[22];
            newArrayOfByte1[OldStringDecoder.indexes[0]] = (byte) OldStringDecoder.indexes[23];
            newArrayOfByte1[OldStringDecoder.indexes[2]] = (byte) OldStringDecoder.indexes[24];
            String str3 = new String(newArrayOfByte1, standardCharsets);
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(str1)
                    .digest(String.valueOf(new StringBuilder().append(salt).append(numericPassword)).getBytes(standardCharsets)), str3);
            Cipher cipher = Cipher.getInstance(str3);
            cipher.init(OldStringDecoder.indexes[2], secretKeySpec);
            String message = encryptedMessage;
            int messageLength = encryptedMessage.length();
            char[] digitChars = new char[OldStringDecoder.indexes[2]];
            digitChars[OldStringDecoder.indexes[0]] = (char) OldStringDecoder.indexes[25];
            digitChars[OldStringDecoder.indexes[1]] = (char) OldStringDecoder.indexes[26];
            String digitText = new String(digitChars);
            int offset = OldStringDecoder.indexes[27];
            int marker;
            // The first character decides how long the numeric suffix is.
            if (message.charAt(messageLength + messageLength * OldStringDecoder.indexes[3])
                    == (char) (OldStringDecoder.indexes[28]
                    / (Integer.parseInt(digitText) + OldStringDecoder.indexes[1])
                    * OldStringDecoder.indexes[29] + OldStringDecoder.indexes[30])
                    + offset) {
                marker = OldStringDecoder.indexes[1];
                "".length();
                if (-FirstCompareDecoder.decode("", (byte) 24, 71).length()
                        != -SecondCompareDecoder.decode("", (byte) 24, 68).length()) {
                    return null;
                }
            } else {
                marker = OldStringDecoder.indexes[0];
            }
            int hasMarker = marker;
            int longSuffixLength = OldStringDecoder.indexes[2];
            int shortSuffixLength = longSuffixLength - OldStringDecoder.indexes[1];
            String source = message;
            int length = message.length();
            int suffixLength;
            if (hasMarker != 0) {
                suffixLength = longSuffixLength;
                "".length();
                if (-StringDecoderB.decodeTail("", (byte) 24, 70)
                        .length() >= 0) {
                    return null;
                }
            } else {
                suffixLength = shortSuffixLength;
            }
            String prefixLengthText = source.substring(length - suffixLength);
            int n = Integer.parseInt(prefixLengthText);
            double filler = 25.6737373474;
            message = message.substring(n);
            encryptedMessage.length();
            String body = message;
            int start = OldStringDecoder.indexes[1];
            int bodyLength = message.length();
            int bodySuffixLength;
            if (hasMarker != 0) {
                bodySuffixLength = longSuffixLength;
                "".length();
                if ((0x85 ^ 0x81) <= 0) {
                    return null;
                }
            } else {
                bodySuffixLength = shortSuffixLength;
            }
            byte[] arrayOfByte = body.substring(start, bodyLength - bodySuffixLength).getBytes(standardCharsets);
            return new String(cipher.doFinal(Base64.getDecoder().decode(arrayOfByte)), standardCharsets);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void readSourceParts() {
        String fileName = new Exception().getStackTrace()[OldStringDecoder.indexes[0]].getFileName();
        StringDecoder4.nameParts = fileName.substring(fileName.indexOf(LegacyStringDecoder6.decodeShiftCjk1212("",
                (byte) 90, 71)) + OldStringDecoder.indexes[1],
                fileName.lastIndexOf(StringDecoder17.decodeShift949Alt("", (byte) 90, 68)))
                .split(ByteCountProbe.decodeDelimiter("", (byte) 90, 71));
    }

    public static String decryptWithCallerKey(String encrypted, String password, long salt) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[OldStringDecoder.indexes[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long keySalt = salt;
            long baseSalt = salt;
            int lengthRemainder = encrypted.length() % OldStringDecoder.indexes[8];
            String callerName;
            if (className != null) {
                callerName = className;
                "".length();
                if (LeftLengthDecoder.decode("", (byte) 83, 68).length()
                        <= RightLengthDecoder.decode("", (byte) 83, 68)
                        .length()) {
                    return null;
                }
            } else {
                callerName = "";
            }
            // The XOR key depends on the calling class name.
            salt = baseSalt ^ lengthRemainder + callerName.hashCode();
            char[] decoded = new char[encrypted.length()];
            int position = OldStringDecoder.indexes[3];
            char[] chars = encrypted.toCharArray();
            int length = chars.length;
            int index = OldStringDecoder.indexes[0];
            while (index < length) {
                char current = chars[index];
                position++;
                decoded[position] = (char) (int) (current ^ position ^ salt);
                index++;
                "".length();
                if (StringDecoder15.decodeWide("", (byte) 83, 71).length() < 0) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[OldStringDecoder.indexes[6]];
            digestNameBytes[OldStringDecoder.indexes[1]] = (byte) OldStringDecoder.indexes[9];
            digestNameBytes[OldStringDecoder.indexes[2]] = (byte) OldStringDecoder.indexes[10];
            new String(digestNameBytes, charset);
            String decodedText = new String(decoded);
            digestNameBytes[OldStringDecoder.indexes[0]] = (byte) OldStringDecoder.indexes[11];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[OldStringDecoder.indexes[6]];
            cipherNameBytes[OldStringDecoder.indexes[2]] = (byte) OldStringDecoder.indexes[12];
            cipherNameBytes[OldStringDecoder.indexes[0]] = (byte) OldStringDecoder.indexes[9];
            cipherNameBytes[OldStringDecoder.indexes[1]] = (byte) OldStringDecoder.indexes[13];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(keySalt).append(password)).getBytes(charset)),
                    OldStringDecoder.indexes[14]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(OldStringDecoder.indexes[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(charset))), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String G(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBase(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBlock(String text, byte key, int hash) {
        return text;
    }

    public static String decodeByOffset1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars1212Second(String text, byte key, int hash) {
        return text;
    }

    public static String decodeE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLatin(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212A(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212B(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127A(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127B(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949A(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949B(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSeventh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSigma(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotG(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWideAlt(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String extend(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String fragment(String text, byte key, int hash) {
        return text;
    }

    public static String segment(String text, byte key, int hash) {
        return text;
    }

    public static String stretch(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unshift(String text, byte key, int hash) {
        return text;
    }
}
