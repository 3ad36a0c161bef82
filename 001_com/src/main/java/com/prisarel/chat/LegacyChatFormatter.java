package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class LegacyChatFormatter implements LegacyPlaceholderReplacer2 {

    static final String sharedKey;
    static String[] strings;
    static String[] fileParts;
    static int[] constants;

    static {
        initConstants();
        readFileParts();
        initStrings();
        sharedKey = strings[constants[1]];
    }

    static void initStrings() {

        strings = new String[constants[2]];
        strings[constants[0]] = decryptString(fileParts[constants[0]], fileParts[constants[1]], -1162317347572777167L);
        strings[constants[1]] = decryptWithCaller(fileParts[constants[2]], fileParts[constants[3]], -1308390573008465593L);

        fileParts = null;
    }

    static void initConstants() {

        constants = new int[29];
        constants[0] = ((0x4D ^ 0x35 ^ (0x7 ^ 0x72)) & (0xE6 ^ 0x88 ^ (0x49 ^ 0x2A) ^ -AltLowShiftDecoder.decodeLowShift1212("", (byte) 47, 70).length()));
        constants[1] = StringShiftDecoder2.decodeOffset1212("", (byte) 47, 70).length();
        constants[2] = LegacyStringDecoder6.decodeShiftCjk949("", (byte) 47, 69).length();
        constants[3] = OldStringDecoder.decodeOffset127A("", (byte) 47, 65).length();
        constants[4] = 47 + 51 - 77 + 168 ^ 64 + 8 - -1 + 108;
        constants[5] = 0xB2 ^ 0xB7;
        constants[6] = 173 + 170 - 130 + 40 ^ 75 + 19 - 59 + 113;
        constants[7] = 0xAC ^ 0x9F ^ (0xD8 ^ 0x9C);
        constants[8] = 0x21 ^ 0x25;
        constants[9] = 0x46 ^ 0x20;
        constants[10] = 7 ^ 0x43;
        constants[11] = 4 + 135 - 18 + 40 ^ 103 + 15 - 43 + 73;
        constants[12] = 0xF9 ^ 0xAC ^ (0xF ^ 0x5C);
        constants[13] = 0x3F ^ 0x11 ^ (0x1A ^ 0x47);
        constants[14] = 0x3E ^ 0x39;
        constants[15] = 0x12 ^ 0x7A;
        constants[16] = 0x20 ^ 0x6E ^ ByteShiftDecoder.decodeShift949("", (byte) 47, 69).length();
        constants[17] = 0x1A ^ 0x20 ^ (0xDE ^ 0x88);
        constants[18] = 0x1B ^ 0x59;
        constants[19] = 0x66 ^ 9;
        constants[20] = 157 + 110 - 181 + 96 ^ 69 + 42 - -2 + 19;
        constants[21] = 0x3C ^ 0x28 ^ (0xA8 ^ 0x85);
        constants[22] = 0x8E ^ 0xB9;
        constants[23] = -StringDecoder18.unshiftCharsAlt127("", (byte) 47, 65).length();
        constants[24] = 6 ^ 0x3A;
        constants[25] = 47 + 24 - -81 + 28 ^ 85 + 54 - 131 + 182;
        constants[26] = 0xA6 ^ 0xAF;
        constants[27] = 0x48 ^ 0x52 ^ (0x1B ^ 0x52);
        constants[28] = 0x56 ^ 0x13;
    }

    @Override
    public String getName() {
        return strings[constants[0]];
    }

    @Override
    public String replacePlaceholders(Player player, String string) {
        return PlaceholderAPI.setPlaceholders(player, string);
    }

    @Override
    public void handlePublicMessage(LegacyPublicMessageEvent event, LegacyChat chat) {
        event.setFormat(replacePlaceholders(event.getSender(), event.getFormat()));
    }

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat chat) {
        event.setFormat(replacePlaceholders(event.getTarget(), event.getSenderFormat()), LegacyPrivateMessageEvent.Type.SENDER);
        event.setFormat(replacePlaceholders(event.getSender(), event.getTargetFormat()), LegacyPrivateMessageEvent.Type.TARGET);
    }

    public static String decryptString(String data, String secret, long origSeed) {
        try {

            // Algorithm names are assembled byte by byte from the constant table
            byte[] encryptionInfo = new byte[constants[4]];
            encryptionInfo[constants[5]] = (byte) constants[6];
            encryptionInfo[constants[3]] = (byte) constants[7];
            byte[] hashInfo = new byte[constants[3]];
            encryptionInfo[constants[8]] = (byte) constants[9];
            hashInfo[constants[1]] = (byte) constants[10];
            hashInfo[constants[2]] = (byte) constants[11];
            encryptionInfo[constants[12]] = (byte) constants[13];
            encryptionInfo[constants[14]] = (byte) constants[15];
            hashInfo[constants[0]] = (byte) constants[16];
            String hashAlgorithm = new String(hashInfo, StandardCharsets.UTF_8);
            encryptionInfo[constants[1]] = (byte) constants[17];
            encryptionInfo[constants[0]] = (byte) constants[18];
            encryptionInfo[constants[2]] = (byte) constants[19];
            String encryptionAlgorithm = new String(encryptionInfo, StandardCharsets.UTF_8);

            byte[] keyBytes = MessageDigest.getInstance(hashAlgorithm)
                    .digest(String.valueOf(origSeed + secret).getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(keyBytes, encryptionAlgorithm);

            Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
            cipher.init(constants[2], key);

            int origLength = data.length();
            char[] seedChars = new char[constants[2]];
            seedChars[constants[0]] = (char) constants[20];
            seedChars[constants[1]] = (char) constants[21];
            String seedText = new String(seedChars);
            // The first character selects the width of the trailing offset
            boolean longOffset = data.charAt(origLength + origLength * constants[23])
                    == (char) (constants[24] / (Integer.parseInt(seedText) + constants[1]) * constants[25] + constants[26]) + constants[22];

            int idx;
            if (longOffset) {
                idx = constants[2];
            } else {
                idx = constants[2] - constants[1];
            }

            String index = data.substring(data.length() - idx);
            int offset = Integer.parseInt(index);
            data = data.substring(offset);
            data = data.substring(constants[1], data.length() - idx);

            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void readFileParts() {
        StackTraceElement[] traces = new Exception().getStackTrace();
        String fileName = traces[constants[0]].getFileName();
        String secretKey = fileName.substring(fileName.indexOf(OldStringDecoder.decodeOffset949A("", (byte) 23, 68)) + constants[1],
                fileName.lastIndexOf(StringDecoder5.decodeShift1212Alt("", (byte) 23, 70)));
        fileParts = secretKey.split(TextDecoder.shiftBackSmall("", (byte) 23, 65));
    }

    public static String decryptWithCaller(String data, String secret, long seed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            String callerClass = caller.getClassName();

            long secretSeed = seed;

            int lengthModulo = data.length() % constants[5];
            String secretKey = callerClass != null ? callerClass : "";
            // The character key depends on the calling class
            seed ^= lengthModulo + secretKey.hashCode();

            char[] cData = new char[data.length()];
            int c = constants[23];
            for (char d : data.toCharArray()) {
                c++;
                cData[c] = (char) (int) (d ^ c ^ seed);
            }

            byte[] preAlgorithm = new byte[constants[3]];
            preAlgorithm[constants[1]] = (byte) constants[10];
            preAlgorithm[constants[2]] = (byte) constants[11];
            preAlgorithm[constants[0]] = (byte) constants[16];
            String hashAlgorithm = new String(preAlgorithm, StandardCharsets.UTF_8);

            byte[] postAlgorithm = new byte[constants[3]];
            postAlgorithm[constants[2]] = (byte) constants[27];
            postAlgorithm[constants[0]] = (byte) constants[10];
            postAlgorithm[constants[1]] = (byte) constants[28];
            String encryptionAlgorithm = new String(postAlgorithm, StandardCharsets.UTF_8);

            MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
            byte[] secretKeyBytes = digest.digest(String.valueOf(secretSeed + secret).getBytes(StandardCharsets.UTF_8));
            secretKeyBytes = Arrays.copyOf(secretKeyBytes, constants[4]);

            SecretKeySpec key = new SecretKeySpec(secretKeyBytes, encryptionAlgorithm);

            Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
            cipher.init(constants[2], key);

            byte[] base64 = new String(cData).getBytes(StandardCharsets.UTF_8);

            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
