/*
 * Decrypts two messages when the class loads and uses them as the exception texts of a list
 * filter. The static block must fill the index table first, then cut the source file name into
 * ciphertext and seed pieces, then hand pairs of pieces with fixed long salts to decrypt. decrypt
 * hashes the salt and seed into a key and deciphers a Base64 payload cut out of the ciphertext.
 * filterMatching then narrows a candidate list by the last argument.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class StringDecryptor15 {

    /**
     * Decrypted messages read by filterMatching; an entry is null when decrypt failed for its
     * pair.
     */
    private static String[] strings;
    /**
     * Holds data only between initFileNameParts and the end of initMessages, which clears it.
     */
    private static String[] fileParts;
    /**
     * Every other member reads its indices and byte values from this table, so initConstants has
     * to run before anything else.
     */
    private static int[] intConstants;

    static {
        // Order matters: file-name parsing indexes intConstants, and initMessages reads the
        // fileParts that parsing produces.
        initConstants();
        initFileNameParts();
        initMessages();
    }

    // The trailing digits tell how many leading characters to skip before the Base64 payload.
    public static String decrypt(String cipherText, String seed, long random) {
        try {
            // The bytes of the two algorithm names are written out of order, so a name is complete
            // only where it is turned into a String.
            byte[] bytes2 = new byte[intConstants[4]];
            Charset charset = StandardCharsets.UTF_8;
            bytes2[intConstants[5]] = (byte) intConstants[6];
            bytes2[intConstants[3]] = (byte) intConstants[7];
            byte[] bytes3 = new byte[intConstants[3]];
            bytes2[intConstants[8]] = (byte) intConstants[9];
            bytes3[intConstants[1]] = (byte) intConstants[10];
            bytes3[intConstants[2]] = (byte) intConstants[11];
            bytes2[intConstants[12]] = (byte) intConstants[13];
            bytes2[intConstants[14]] = (byte) intConstants[15];
            new String(bytes3, charset);
            bytes3[intConstants[0]] = (byte) intConstants[16];
            String dg = new String(bytes3, charset);
            bytes2[intConstants[1]] = (byte) intConstants[17];
            bytes2[intConstants[0]] = (byte) intConstants[18];
            bytes2[intConstants[2]] = (byte) intConstants[19];
            String transformation = new String(bytes2, charset);
            // Because random is a long added to a String, the hashed text is the decimal of random
            // followed by seed; random -5 with seed "ab" hashes "-5ab".
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(dg)
                    .digest(String.valueOf(random + seed).getBytes(charset)), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(intConstants[2], key);
            String encrypted = cipherText;
            int encLen = cipherText.length();
            char[] chArr = new char[intConstants[2]];
            chArr[intConstants[0]] = (char) intConstants[20];
            chArr[intConstants[1]] = (char) intConstants[21];
            String il = new String(chArr);
            int il2 = intConstants[22];
            int flag;
            // The test picks whether the trailing count field is checkLen characters wide or one
            // fewer.
            if (encrypted.charAt(encLen + encLen * intConstants[23])
                    == (char) (intConstants[24] / (Integer.parseInt(il) + intConstants[1]) * intConstants[25]
                    + intConstants[26]) + il2) {
                flag = intConstants[1];
                "".length();
                if (4 <= LengthProbeF.decode("\u04dc\u04dd", (byte) 56, 71).length()) {
                    return null;
                }
            } else {
                flag = intConstants[0];
            }
            int delimiterFlag = flag;
            int checkLen = intConstants[2];
            int trimByDelimiter = checkLen - intConstants[1];
            String str = encrypted;
            int endIdx = encrypted.length();
            int trailing;
            if (delimiterFlag != 0) {
                trailing = checkLen;
                "".length();
                if (4 == 0) {
                    return null;
                }
            } else {
                trailing = trimByDelimiter;
            }
            // The trailing field is parsed as the skip count; with width 2 and a text ending in
            // "07", num is 7 and the first seven characters are dropped.
            String countText = str.substring(endIdx - trailing);
            int num = Integer.parseInt(countText);
            double padding = 25.6737373474;
            encrypted = encrypted.substring(num);
            cipherText.length();
            String slice = encrypted;
            int sliceStart = intConstants[1];
            int sliceLen = encrypted.length();
            int endLen;
            if (delimiterFlag != 0) {
                endLen = checkLen;
                "".length();
                if (LengthProbeA2.unscramble("\u03d5", (byte) 56, 69).length() == 0) {
                    return null;
                }
            } else {
                endLen = trimByDelimiter;
            }
            // The payload also drops intConstants[1] leading characters and endLen trailing ones,
            // the same width as the count field, so the count digits never reach the Base64
            // decoder.
            byte[] payload = slice.substring(sliceStart, sliceLen - endLen).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Index and character constants used by decrypt.
    private static void initConstants() {
        intConstants = new int[27];
        intConstants[0] = 0;
        intConstants[1] = LengthProbeD2.unscramble("\u03d5", (byte) 47, 69).length();
        intConstants[2] = StringCodecE.decode("\u04dc\u04dd", (byte) 47, 71).length();
        intConstants[3] = LengthProbeB.decode("\u04dc\u04dd\u04de", (byte) 47, 71).length();
        intConstants[4] = 8;
        intConstants[5] = 5;
        intConstants[6] = 0x69;
        intConstants[7] = 0x77;
        intConstants[8] = 4;
        intConstants[9] = 0x66;
        intConstants[10] = 0x44;
        intConstants[11] = 0x35;
        intConstants[12] = 6;
        intConstants[13] = 0x73;
        intConstants[14] = 7;
        intConstants[15] = 0x68;
        intConstants[16] = 0x4D;
        intConstants[17] = 0x6C;
        intConstants[18] = 0x42;
        intConstants[19] = 0x6F;
        intConstants[20] = 0x32;
        intConstants[21] = 0x39;
        intConstants[22] = 0x37;
        intConstants[23] = -MarkerCodec.decode("\u04dc", (byte) 47, 71).length();
        intConstants[24] = 0x3C;
        intConstants[25] = 10;
        intConstants[26] = 9;
    }

    // The encrypted messages and their seeds are carried in the source file name.
    private static void initFileNameParts() {
        // Stack frame zero is this method, so getFileName gives the source file name recorded for
        // this class; if that name is null, the substring call throws and class initialisation
        // fails.
        String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        // Keeps the text after the first delimiter and before the last one, then splits it;
        // initMessages reads these pieces as ciphertext and seed pairs.
        fileParts = fileName.substring(fileName.indexOf(LengthProbeA2.decode("\u05a0", (byte) 13, 71)) + intConstants[1],
                fileName.lastIndexOf(DelimiterProbeB.unscramble("\u04b1", (byte) 13, 69)))
                .split(DelimiterProbeC.decipher("\u0175", (byte) 13, 67));
    }

    private static void initMessages() {
        strings = new String[intConstants[2]];

        strings[intConstants[0]] = decrypt(fileParts[intConstants[0]], fileParts[intConstants[1]], -4790446412812203874L);

        strings[intConstants[1]] = decrypt(fileParts[intConstants[2]], fileParts[intConstants[3]], -3710828390570234255L);

        fileParts = null;
    }

    /**
     * The null checks throw NullPointerException carrying the two decrypted messages as their
     * text.
     */
    public static List<String> filterMatching(@NonNull List<String> list, @NonNull String[] args) {
        if (list == null) {
            throw new NullPointerException(strings[intConstants[0]]);
        }
        if (args == null) {
            throw new NullPointerException(strings[intConstants[1]]);
        }
        // With no arguments, or an empty last argument, the same list instance is returned rather
        // than a copy.
        if (args.length == 0) {
            return list;
        }
        String lastArg = args[args.length - intConstants[1]].toLowerCase();
        if (lastArg.isEmpty()) {
            return list;
        }
        // Builds a new list of the elements that pass PlayerNameCompleter.startsWithIgnoreCase
        // against the lowercased last argument, in their original order.
        return list.stream().filter(mine -> {
            return PlayerNameCompleter.startsWithIgnoreCase(lastArg, mine);
        }).collect(Collectors.toList());
    }
}
