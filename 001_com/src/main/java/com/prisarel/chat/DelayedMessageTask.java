package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class DelayedMessageTask extends TimerTask {

    static int[] constants;

    static String[] encodedParts;

    private final CoreDelegate plugin;

    static String[] messages;

    static {
        initConstants();
        readEncodedParts();
        decodeMessages();
    }

    @Override
    public void run() {
        if (plugin.enabled && plugin.thread.isAlive()) {
            plugin.sender.sendMessage(messages[constants[0]] + plugin.separator + messages[constants[1]]);
        }

        cancel();
        "".length();
    }

    static void decodeMessages() {
        messages = new String[constants[2]];
        messages[constants[0]] = decryptWithCaller(encodedParts[constants[0]], encodedParts[constants[1]],
                9100167817166265886L);
        messages[constants[1]] = decryptWithOffset(encodedParts[constants[2]], encodedParts[constants[3]],
                5191674017752099200L);

        encodedParts = null;
    }

    DelayedMessageTask(CoreDelegate plugin) {
        this.plugin = plugin;
    }

    // The encrypted message parts are stored in the source file name of this class.
    static void readEncodedParts() {
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        encodedParts = fileName.substring(fileName.indexOf(StringPool.combine("", (byte) 49, 67)) + constants[1],
                fileName.lastIndexOf(LegacyStringSource.generate("", (byte) 49, 71)))
                .split(StringStore.derive("", (byte) 49, 68));
    }

    static void initConstants() {
        constants = new int[29];
        constants[0] = (0xa6 ^ 0xb6) & ~(0x5f ^ 0x4f);
        constants[1] = LegacyStringTable.format("", (byte) 122, 70).length();
        constants[2] = StringCache.combine("", (byte) 122, 67).length();
        constants[3] = LegacyStringSource.format("", (byte) 122, 70).length();
        constants[4] = 164 + 117 - 227 + 112 ^ 133 + 47 - 76 + 59;
        constants[5] = -LegacyStringSource.combine("", (byte) 122, 67).length();
        constants[6] = 0x82 ^ 0xc6;
        constants[7] = 0x6d ^ 0x4e ^ (0x48 ^ 0x5e);
        constants[8] = 84 + 100 - -24 + 43 ^ 99 + 17 - -24 + 42;
        constants[9] = 0 ^ 0x10 ^ (0xda ^ 0x99);
        constants[10] = 110 + 102 - 13 + 12 ^ 13 + 15 - -53 + 69;
        constants[11] = 0x8f ^ 0xa5 ^ (0xd ^ 0x2f);
        constants[12] = 44 + 72 - 69 + 167 ^ 93 + 29 - 45 + 114;
        constants[13] = 0xee ^ 0x99;
        constants[14] = 0x8c ^ 0x88;
        constants[15] = 0xfb ^ 0x9d;
        constants[16] = 0x58 ^ 0x5e;
        constants[17] = 0xf ^ 0x64 ^ (0xab ^ 0xb3);
        constants[18] = 132 + 38 - 135 + 101 ^ 5 + 105 - -19 + 14;
        constants[19] = 81 + 61 - -47 + 25 ^ 146 + 34 - 165 + 175;
        constants[20] = 0x34 ^ 0x7c ^ (0x7e ^ 0x5a);
        constants[21] = 0x11 ^ 0x49 ^ (0x5f ^ 0x45);
        constants[22] = 0x4a ^ 0x25;
        constants[23] = 44 + 74 - 51 + 102 ^ 154 + 26 - 75 + 50;
        constants[24] = 171 + 236 - 223 + 68 ^ 145 + 160 - 190 + 82;
        constants[25] = 0xee ^ 0xb0 ^ (0x58 ^ 0x31);
        constants[26] = 0x4d ^ 0x71;
        constants[27] = 131 + 28 - 139 + 149 ^ 50 + 123 - 21 + 11;
        constants[28] = 0x62 ^ 0x6b;
    }

    // Decrypts a string whose XOR key also depends on the calling class name.
    public static String decryptWithCaller(String str, String salt, long secret) {
        try {
            StackTraceElement callerFrame = Thread.currentThread().getStackTrace()[constants[2]];
            callerFrame.getLineNumber();
            String className = callerFrame.getClassName();

            long originalSecret = secret;
            long secretCopy = secret;

            int lengthMod = str.length() % constants[4];

            String classKey;
            if (className != null) {
                classKey = className;
                "".length();
                if (((0x9b ^ 0x8a) & ~(0xd2 ^ 0xc3)) != 0) {
                    return null;
                }
            } else {
                classKey = "";
            }
            secret = secretCopy ^ lengthMod + classKey.hashCode();

            char[] scrambled = new char[str.length()];
            int index = constants[5];
            char[] chars = str.toCharArray();
            int length = chars.length;
            int position = constants[0];
            while (position < length) {
                char c = chars[position];
                index++;
                scrambled[index] = (char) (int) (c ^ index ^ secret);
                position++;
                "".length();
                if (StringBank.derive("", (byte) 0, 68).length() <= ((0xdb ^ 0x8a) & ~(0xf4 ^ 0xa5))) {
                    return null;
                }
            }

            Charset utf8 = StandardCharsets.UTF_8;

            byte[] digestName = new byte[constants[3]];
            digestName[constants[1]] = (byte) constants[6];
            digestName[constants[2]] = (byte) constants[7];
            new String(digestName, utf8);
            String encoded = new String(scrambled);
            digestName[constants[0]] = (byte) constants[8];
            String digestAlgorithm = new String(digestName, utf8);

            byte[] cipherName = new byte[constants[3]];
            cipherName[constants[2]] = (byte) constants[9];
            cipherName[constants[0]] = (byte) constants[6];
            cipherName[constants[1]] = (byte) constants[10];
            String cipherAlgorithm = new String(cipherName, utf8);

            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm)
                    .digest(String.valueOf(new StringBuilder().append(originalSecret).append(salt)).getBytes(utf8)),
                    constants[11]), cipherAlgorithm);

            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(utf8))), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts a string whose trailing digits give the offset of the encrypted payload.
    public static String decryptWithOffset(String str, String salt, long secret) {
        try {
            byte[] cipherName = new byte[constants[11]];
            Charset utf8 = StandardCharsets.UTF_8;
            cipherName[constants[4]] = (byte) constants[12];
            cipherName[constants[3]] = (byte) constants[13];
            byte[] digestName = new byte[constants[3]];
            cipherName[constants[14]] = (byte) constants[15];
            digestName[constants[1]] = (byte) constants[6];
            digestName[constants[2]] = (byte) constants[7];
            cipherName[constants[16]] = (byte) constants[17];
            cipherName[constants[18]] = (byte) constants[19];
            new String(digestName, utf8);
            digestName[constants[0]] = (byte) constants[8];
            String digestAlgorithm = new String(digestName, utf8);
            cipherName[constants[1]] = (byte) constants[20];
            cipherName[constants[0]] = (byte) constants[21];
            cipherName[constants[2]] = (byte) constants[22];
            String cipherAlgorithm = new String(cipherName, utf8);

            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm)
                    .digest(String.valueOf(new StringBuilder().append(secret).append(salt)).getBytes(utf8)),
                    cipherAlgorithm);

            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], keySpec);

            String remaining = str;
            int strLength = str.length();
            char[] digits = new char[constants[2]];
            digits[constants[0]] = (char) constants[23];
            digits[constants[1]] = (char) constants[24];
            String digitText = new String(digits);
            int charOffset = constants[25];
            int flag;
            if (remaining.charAt(strLength + strLength * constants[5])
                    == (char) (constants[26] / (Integer.parseInt(digitText) + constants[1]) * constants[27]
                            + constants[28]) + charOffset) {
                flag = constants[1];
                "".length();
                if (((0x98 ^ 0xb0) & ~(0xef ^ 0xc7)) != 0) {
                    return null;
                }
            } else {
                flag = constants[0];
            }
            int hasMarker = flag;
            int longSuffix = constants[2];
            int shortSuffix = longSuffix - constants[1];

            String source = remaining;
            int length = remaining.length();
            int suffixLength;
            if (hasMarker != 0) {
                suffixLength = longSuffix;
                "".length();
                if (StringVault.format("", (byte) 52, 70).length() > (6 ^ 2)) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            String offsetText = source.substring(length - suffixLength);
            int offset = Integer.parseInt(offsetText);
            double filler = 25.6737373474;
            remaining = remaining.substring(offset);
            str.length();

            String trimmed = remaining;
            int start = constants[1];
            int trimmedLength = remaining.length();
            int endLength;
            if (hasMarker != 0) {
                endLength = longSuffix;
                "".length();
                if ((0x5a ^ 0x5e) < (0x21 ^ 0x25)) {
                    return null;
                }
            } else {
                endLength = shortSuffix;
            }
            byte[] payload = trimmed.substring(start, trimmedLength - endLength).getBytes(utf8);

            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
