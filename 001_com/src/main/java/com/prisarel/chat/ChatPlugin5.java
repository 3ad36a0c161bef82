package com.prisarel.chat;

import com.prisarel.chat.channel.editor.ChannelInventory;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ChatPlugin5 extends LegacyChatPlugin {
    private IntegrationManagement integration;
    private ChannelManager2 channelManager;
    private static String[] textParts;
    private ChannelInventory inventory;
    private static String[] texts;
    private ChatEventConstants eventConstants;
    private LegacyChatEventListener translator;
    private static int[] numbers;

    static {
        LegacyChat.initConstants4();
        LegacyChat.initEncodedParts();
        LegacyChat.initStrings3();
    }

    @Override
    protected void loadPlugin() {
        PluginHost.load(this);
    }

    @Override
    protected void disablePlugin() {
        PluginHost.unload(this);
    }

    @Override
    public ChannelInventory getChannelInventory() {
        return ((LegacyChat) this).channelInventory;
    }

    @Override
    public LegacyChatEventListener getTranslatorManager() {
        return ((LegacyChat) this).translatorManager;
    }

    @Override
    public IntegrationManagement getIntegrationManagement() {
        return ((LegacyChat) this).integrationManagement;
    }

    private void registerDefaultListeners() {
        ((LegacyChat) this).registerListeners(new ChatListener8(), new ChatEventSupport[LegacyChat.constants[0]]);
    }

    // Cuts the Base64 payload out of the text (its suffix gives the start offset) and decrypts it
    // with a key digested from the seed and the key text.
    public static String decryptString(String text, String key, long seed) {
        try {
            byte[] algorithmBytes = new byte[LegacyChat.constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            algorithmBytes[LegacyChat.constants[5]] = (byte) LegacyChat.constants[24];
            algorithmBytes[LegacyChat.constants[3]] = (byte) LegacyChat.constants[25];
            byte[] digestBytes = new byte[LegacyChat.constants[3]];
            algorithmBytes[LegacyChat.constants[4]] = (byte) LegacyChat.constants[26];
            digestBytes[LegacyChat.constants[1]] = (byte) LegacyChat.constants[27];
            digestBytes[LegacyChat.constants[2]] = (byte) LegacyChat.constants[28];
            algorithmBytes[LegacyChat.constants[6]] = (byte) LegacyChat.constants[29];
            algorithmBytes[LegacyChat.constants[7]] = (byte) LegacyChat.constants[30];
            new String(digestBytes, charset);
            digestBytes[LegacyChat.constants[0]] = (byte) LegacyChat.constants[31];
            String digestName = new String(digestBytes, charset);
            algorithmBytes[LegacyChat.constants[1]] = (byte) LegacyChat.constants[32];
            algorithmBytes[LegacyChat.constants[0]] = (byte) LegacyChat.constants[33];
            algorithmBytes[LegacyChat.constants[2]] = (byte) LegacyChat.constants[34];
            String algorithm = new String(algorithmBytes, charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest((seed + key).getBytes(charset)), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(LegacyChat.constants[2], secretKeySpec);
            String remaining = text;
            int originalLength = text.length();
            char[] digits = new char[LegacyChat.constants[2]];
            digits[LegacyChat.constants[0]] = (char) LegacyChat.constants[35];
            digits[LegacyChat.constants[1]] = (char) LegacyChat.constants[36];
            String number = new String(digits);
            int offset = LegacyChat.constants[37];
            int marker;
            if (remaining.charAt(originalLength + originalLength * LegacyChat.constants[38]) == (char) (LegacyChat.constants[39]
                    / (Integer.parseInt(number) + LegacyChat.constants[1]) * LegacyChat.constants[10] + LegacyChat.constants[9]) + offset) {
                marker = LegacyChat.constants[1];
                "".length();
                if ((0x50 ^ 0x45 ^ (0x87 ^ 0x97)) == 0) {
                    return null;
                }
            } else {
                marker = LegacyChat.constants[0];
            }
            int hasLongSuffix = marker;
            int longSuffix = LegacyChat.constants[2];
            int shortSuffix = longSuffix - LegacyChat.constants[1];
            String source = remaining;
            int length = remaining.length();
            int suffixLength;
            if (hasLongSuffix != 0) {
                suffixLength = longSuffix;
                "".length();
                if (LengthPrefixProbe.eta("", (byte) 73, 71).length()
                        == XorMaskDecoder.epsilon("", (byte) 73, 69).length()) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            String suffix = source.substring(length - suffixLength);
            int start = Integer.parseInt(suffix);
            double filler = 25.6737373474;
            remaining = remaining.substring(start);
            text.length();
            String trimmed = remaining;
            int begin = LegacyChat.constants[1];
            int trimmedLength = remaining.length();
            int endSuffix;
            if (hasLongSuffix != 0) {
                endSuffix = longSuffix;
                "".length();
                if ((0x70 ^ 0x74) < 0) {
                    return null;
                }
            } else {
                endSuffix = shortSuffix;
            }
            byte[] payload = trimmed.substring(begin, trimmedLength - endSuffix).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Unmasks the text with a stream key built from the seed and the caller's class name,
    // then decrypts the Base64 result.
    public static String decryptWithClassName(String encryptedData, String key, long seed) {
        try {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[LegacyChat.constants[2]];
            stackTraceElement.getLineNumber();
            String callerClassName = stackTraceElement.getClassName();
            long extents = seed;
            int lengthRemainder = encryptedData.length() % LegacyChat.constants[5];
            String className;
            if (callerClassName != null) {
                className = callerClassName;
                "".length();
                if (null != null) {
                    return null;
                }
            } else {
                className = "";
            }
            long streamKey = seed ^ lengthRemainder + className.hashCode();
            char[] deobfuscatedChars = new char[encryptedData.length()];
            int index = LegacyChat.constants[38];
            char[] encryptedChars = encryptedData.toCharArray();
            int charCount = encryptedChars.length;
            int position = LegacyChat.constants[0];
            while (position < charCount) {
                char c = encryptedChars[position];
                index++;
                deobfuscatedChars[index] = (char) (int) (c ^ index ^ streamKey);
                position++;
                "".length();
                if (((133 + 18 - 71 + 68 ^ 74 + 77 - 117 + 165) & (177 + 84 - 73 + 54 ^ 129 + 36 - 16 + 12
                        ^ -AltLowShiftDecoder.alpha("", (byte) 9, 65).length()))
                        >= (0x30 ^ 1 ^ (0x6e ^ 0x5b))) {
                    return null;
                }
            }
            Charset standardCharsets = StandardCharsets.UTF_8;
            byte[] digestBytes = new byte[LegacyChat.constants[3]];
            digestBytes[LegacyChat.constants[1]] = (byte) LegacyChat.constants[27];
            digestBytes[LegacyChat.constants[2]] = (byte) LegacyChat.constants[28];
            new String(digestBytes, standardCharsets);
            String encryptedContent = new String(deobfuscatedChars);
            digestBytes[LegacyChat.constants[0]] = (byte) LegacyChat.constants[31];
            String digestName = new String(digestBytes, standardCharsets);
            byte[] algorithmBytes = new byte[LegacyChat.constants[3]];
            algorithmBytes[LegacyChat.constants[2]] = (byte) LegacyChat.constants[40];
            algorithmBytes[LegacyChat.constants[0]] = (byte) LegacyChat.constants[27];
            algorithmBytes[LegacyChat.constants[1]] = (byte) LegacyChat.constants[41];
            String algorithm = new String(algorithmBytes, standardCharsets);
            byte[] digest = MessageDigest.getInstance(digestName).digest((extents + key).getBytes(standardCharsets));
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(digest, LegacyChat.constants[8]), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(LegacyChat.constants[2], secretKeySpec);
            byte[] encryptedBytes = encryptedContent.getBytes(standardCharsets);
            byte[] decodedBytes = Base64.getDecoder().decode(encryptedBytes);
            byte[] finalBytes = cipher.doFinal(decodedBytes);
            return new String(finalBytes, standardCharsets);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initLookupTable() {
        LegacyChat.constants = new int[42];
        LegacyChat.constants[0] = (0x6d ^ 0x1b ^ (0xdc ^ 0x9e)) & (54 + 129 - 153 + 114 ^ 157 + 131 - 150 + 26
                ^ -HexStringDecoder.eta("", (byte) 16, 71).length());
        LegacyChat.constants[1] = ByteCountProbe.epsilon("", (byte) 16, 69).length();
        LegacyChat.constants[2] = HexStringDecoder.epsilon("", (byte) 16, 69).length();
        LegacyChat.constants[3] = LengthPrefixProbe.epsilon("", (byte) 16, 69).length();
        LegacyChat.constants[4] = 0x72 ^ 0x76;
        LegacyChat.constants[5] = 0x29 ^ 0x2c;
        LegacyChat.constants[6] = 0x5f ^ 0x59;
        LegacyChat.constants[7] = 0x6f ^ 0x68;
        LegacyChat.constants[8] = 0xee ^ 0xc5 ^ (0x35 ^ 0x16);
        LegacyChat.constants[9] = 87 + 51 - 93 + 157 ^ 62 + 123 - -8 + 2;
        LegacyChat.constants[10] = 0x42 ^ 0x48;
        LegacyChat.constants[11] = 0x24 ^ 0x5d ^ (0xc2 ^ 0xb0);
        LegacyChat.constants[12] = 0x2e ^ 0x22;
        LegacyChat.constants[13] = 0x31 ^ 0x3c;
        LegacyChat.constants[14] = 0x65 ^ 0x6b;
        LegacyChat.constants[15] = 0x52 ^ 0x5d;
        LegacyChat.constants[16] = 0xfe ^ 0xa4 ^ (0xeb ^ 0xa1);
        LegacyChat.constants[17] = 0x84 ^ 0x95;
        LegacyChat.constants[18] = 0xe ^ 0x1c;
        LegacyChat.constants[19] = 1 ^ 0x12;
        LegacyChat.constants[20] = 0x25 ^ 0x31;
        LegacyChat.constants[21] = 0x64 ^ 0x71;
        LegacyChat.constants[22] = 94 + 103 - 161 + 95 ^ 100 + 31 - 30 + 48;
        LegacyChat.constants[23] = 0x7e ^ 0x59 ^ (0x3d ^ 0xd);
        LegacyChat.constants[24] = 8 ^ 0xd ^ (0xc3 ^ 0xaf);
        LegacyChat.constants[25] = 0x17 ^ 3 ^ (0xd6 ^ 0xb5);
        LegacyChat.constants[26] = 0x58 ^ 0x3e;
        LegacyChat.constants[27] = 0x68 ^ 0x75 ^ (0x71 ^ 0x28);
        LegacyChat.constants[28] = 0x95 ^ 0xa0;
        LegacyChat.constants[29] = 106 + 200 - 164 + 100 ^ 92 + 91 - 56 + 2;
        LegacyChat.constants[30] = 0x77 ^ 0x1f;
        LegacyChat.constants[31] = 0xfe ^ 0xb2 ^ AltStringDecoder.epsilon("", (byte) 16, 69).length();
        LegacyChat.constants[32] = 0x4d ^ 0x21;
        LegacyChat.constants[33] = 0xa0 ^ 0x81 ^ (0x54 ^ 0x37);
        LegacyChat.constants[34] = 75 + 154 - 40 + 29 ^ 138 + 64 - 198 + 177;
        LegacyChat.constants[35] = 0x77 ^ 0x45;
        LegacyChat.constants[36] = 0x75 ^ 0x4c;
        LegacyChat.constants[37] = 102 + 45 - 131 + 129 ^ 72 + 57 - -25 + 12;
        LegacyChat.constants[38] = -CharShiftProbe.alpha("", (byte) 16, 65).length();
        LegacyChat.constants[39] = 7 ^ 0x3b;
        LegacyChat.constants[40] = 140 + 36 - 123 + 172 ^ 5 + 177 - 176 + 172;
        LegacyChat.constants[41] = 17 + 95 - -46 + 52 ^ 116 + 30 - 121 + 126;
    }

    private static void readFileNameParts() {
        String fileName = new Exception().getStackTrace()[LegacyChat.constants[0]].getFileName();
        LegacyChat.encodedParts = fileName.substring(fileName.indexOf(NullSkipDecoder.epsilon("", (byte) 7, 69)) + LegacyChat.constants[1],
                fileName.lastIndexOf(CharCountProbe.eta("", (byte) 7, 71)))
                .split(NumericSequenceProbe.zeta("", (byte) 7, 70));
    }

    private static void initDecodedStrings() {
        LegacyChat.strings = new String[LegacyChat.constants[23]];
        LegacyChat.strings[LegacyChat.constants[0]] = LegacyChat.decryptWithFixedKey(LegacyChat.encodedParts[LegacyChat.constants[0]], LegacyChat.encodedParts[LegacyChat.constants[1]], 2271652578106048755L);
        LegacyChat.strings[LegacyChat.constants[1]] = LegacyChat.decryptWithCallerKey(LegacyChat.encodedParts[LegacyChat.constants[2]], LegacyChat.encodedParts[LegacyChat.constants[3]], 6559169767816612521L);
        LegacyChat.strings[LegacyChat.constants[2]] = LegacyChat.decryptWithFixedKey(LegacyChat.encodedParts[LegacyChat.constants[4]], LegacyChat.encodedParts[LegacyChat.constants[5]], -3829255174647643876L);
        LegacyChat.strings[LegacyChat.constants[3]] = LegacyChat.decryptWithFixedKey(LegacyChat.encodedParts[LegacyChat.constants[6]], LegacyChat.encodedParts[LegacyChat.constants[7]], 1627330919530736389L);
        LegacyChat.strings[LegacyChat.constants[4]] = LegacyChat.decryptWithFixedKey(LegacyChat.encodedParts[LegacyChat.constants[8]], LegacyChat.encodedParts[LegacyChat.constants[9]], -6325654145269584761L);
        LegacyChat.strings[LegacyChat.constants[5]] = LegacyChat.decryptWithCallerKey(LegacyChat.encodedParts[LegacyChat.constants[10]], LegacyChat.encodedParts[LegacyChat.constants[11]], 7884570561598956841L);
        LegacyChat.strings[LegacyChat.constants[6]] = LegacyChat.decryptWithCallerKey(LegacyChat.encodedParts[LegacyChat.constants[12]], LegacyChat.encodedParts[LegacyChat.constants[13]], -6086460397223975221L);
        LegacyChat.strings[LegacyChat.constants[7]] = LegacyChat.decryptWithCallerKey(LegacyChat.encodedParts[LegacyChat.constants[14]], LegacyChat.encodedParts[LegacyChat.constants[15]], -2888120351494988909L);
        LegacyChat.strings[LegacyChat.constants[8]] = LegacyChat.decryptWithFixedKey(LegacyChat.encodedParts[LegacyChat.constants[16]], LegacyChat.encodedParts[LegacyChat.constants[17]], 2067315876925992312L);
        LegacyChat.strings[LegacyChat.constants[9]] = LegacyChat.decryptWithFixedKey(LegacyChat.encodedParts[LegacyChat.constants[18]], LegacyChat.encodedParts[LegacyChat.constants[19]], 7607746970471727769L);
        LegacyChat.strings[LegacyChat.constants[10]] = LegacyChat.decryptWithFixedKey(LengthPrefixProbe.epsilon("", (byte) 105, 69), CompressedLengthProbe.alpha("", (byte) 105, 65), 8404084283402602400L);
        LegacyChat.strings[LegacyChat.constants[11]] = LegacyChat.decryptWithCallerKey(NumbersProbe.eta("", (byte) 105, 71), CharCountProbe.alpha("", (byte) 105, 65), 6771496379763766575L);
        LegacyChat.strings[LegacyChat.constants[12]] = LegacyChat.decryptWithCallerKey(CrcKeyProbe.epsilon("", (byte) 105, 69), NestedSegmentProbe.delta("", (byte) 105, 68), 2101743299270446718L);
        LegacyChat.strings[LegacyChat.constants[13]] = LegacyChat.decryptWithCallerKey(AltLowShiftDecoder.gamma("", (byte) 105, 67), NestedSegmentProbe.epsilon("", (byte) 105, 69), -7184648903578430139L);
        LegacyChat.strings[LegacyChat.constants[14]] = LegacyChat.decryptWithFixedKey(NumericSequenceProbe.gamma("", (byte) 105, 67), NullSkipDecoder.delta("", (byte) 105, 68), -4014265108844842028L);
        LegacyChat.strings[LegacyChat.constants[15]] = LegacyChat.decryptWithFixedKey(LowShiftDecoder.epsilon("", (byte) 105, 69), XorMaskDecoder.zeta("", (byte) 105, 70), 6568147717512860784L);
        LegacyChat.strings[LegacyChat.constants[16]] = LegacyChat.decryptWithFixedKey(PackedStringDecoder.alpha("", (byte) 105, 65), XorMaskDecoder.gamma("", (byte) 105, 67), -6207844945817983626L);
        LegacyChat.strings[LegacyChat.constants[17]] = LegacyChat.decryptWithFixedKey(CharStreamProbe.alpha("", (byte) 105, 65), CharStreamProbe.delta("", (byte) 105, 68), -3055869712818457926L);
        LegacyChat.strings[LegacyChat.constants[18]] = LegacyChat.decryptWithFixedKey(LowShiftDecoder.delta("", (byte) 105, 68), NumbersProbe.epsilon("", (byte) 105, 69), -3927736973275846025L);
        LegacyChat.strings[LegacyChat.constants[19]] = LegacyChat.decryptWithFixedKey(CompressedLengthProbe.epsilon("", (byte) 105, 69), NamedStringDecoder.eta("", (byte) 105, 71), 4574499246410348966L);
        LegacyChat.strings[LegacyChat.constants[20]] = LegacyChat.decryptWithFixedKey(CompressedLengthProbe.gamma("", (byte) 105, 67), HexStringDecoder.alpha("", (byte) 105, 65), 3579492343353471853L);
        LegacyChat.strings[LegacyChat.constants[21]] = LegacyChat.decryptWithFixedKey(NumbersProbe.epsilon("", (byte) 105, 69), NamedStringDecoder.eta("", (byte) 105, 71), 3652464131168826852L);
        LegacyChat.strings[LegacyChat.constants[22]] = LegacyChat.decryptWithFixedKey(BitReversalProbe.epsilon("", (byte) 105, 69), LowShiftDecoder.delta("", (byte) 105, 68), -3096456555327164112L);
        LegacyChat.encodedParts = null;
    }
}
