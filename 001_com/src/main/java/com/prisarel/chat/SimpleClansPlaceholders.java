/*
 * Supplies clan-related placeholder values for a chat player through the SimpleClans API, and
 * holds two static routines that turn encrypted text back into strings. replaceTag finds the
 * player's clan member record and clan, matches the requested placeholder against entries of
 * stringTable, and picks a value branch by the matched index. decodeTagStrings fills stringTable
 * from pairs in fileParts through decryptEmbedded and decryptByCaller, then clears fileParts.
 * Because replaceTag reads stringTable, decodeTagStrings must run before it, and only once. Both
 * decryption methods key a Cipher from a digest of keyBase joined with salt, Base64-decode their
 * input, and return null after printing the stack trace on any exception.
 */
package com.prisarel.chat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.SimpleClans;

import org.bukkit.entity.Player;

public class SimpleClansPlaceholders implements TagReplacer7 {
    /**
     * Encrypted inputs consumed in pairs (value, then salt) at consecutive intTable positions by
     * decodeTagStrings; set to null once decoding finishes.
     */
    static String[] fileParts;
    /**
     * Every array size, array index, comparison constant and cipher mode in this class is read
     * from here, so reordering its entries changes behaviour everywhere at once.
     */
    static int[] intTable;
    /**
     * Decoded strings: entries at intTable[1], [2] and [3] are compared with placeholder names,
     * and the entry at intTable[4] is the method name looked up by reflection.
     */
    static String[] stringTable;
    static Object tagConstantTable;


    private static String cachedKey;
    private static String[] placeholders;
    private static String[] cachedValues;
    private static String[] cachedPlaceholders;

    /**
     * Returns null when the player has no clan member record or belongs to no clan, and also for
     * any placeholder not handled by the switch.
     */
    @Override
    public String replaceTag(Player player, String placeholder) {
        ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
        if (clanPlayer == null) {
            return null;
        }
        Clan clan = clanPlayer.getClan();
        if (clan == null) {
            return null;
        }
        // The start value intTable[0] is kept for an unmatched placeholder; each match stores the
        // same intTable entry that indexed the matched name, so the switch case reached depends on
        // intTable's contents.
        int tagIndex = SimpleClansPlaceholders.intTable[0];
        if (placeholder.equals(SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[3]])) {
            tagIndex = SimpleClansPlaceholders.intTable[3];
        } else if (placeholder.equals(SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[2]])) {
            tagIndex = SimpleClansPlaceholders.intTable[2];
        } else if (placeholder.equals(SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[1]])) {
            tagIndex = SimpleClansPlaceholders.intTable[1];
        }
        switch (tagIndex) {
            case 0:
                // Looks up a method named stringTable[intTable[4]] whose parameter array has
                // intTable[2] slots, with slot intTable[1] typed boolean, and passes whether the
                // clan's leaders contain this player. If Clan has no such public method or the
                // call fails, the catch falls back to the formatted tag label.
                try {
                    Class<Clan> clanClass = Clan.class;
                    String methodName = SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[4]];
                    Class<?>[] parameterTypes = new Class[SimpleClansPlaceholders.intTable[2]];
                    parameterTypes[SimpleClansPlaceholders.intTable[1]] = boolean.class;
                    Method method = clanClass.getMethod(methodName, parameterTypes);
                    Object[] parameters = new Object[SimpleClansPlaceholders.intTable[2]];
                    parameters[SimpleClansPlaceholders.intTable[1]] = clan.getLeaders().contains(clanPlayer);
                    return (String) method.invoke(clan, parameters);
                } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    try {
                        // If getTagLabel is missing as well, the break leaves the switch and the
                        // method returns null instead of falling into case 1.
                        return TextFormatter.format(clan.getTagLabel());
                    } catch (NoSuchMethodError ignored) {
                        break;
                    }
                }
            case 1:
                return clan.getName();
            case 2:
                // Both extra arguments come from intTable; the boolean is true whenever
                // intTable[2] is nonzero.
                return LegacyDurationFormatter.formatNumberOptional(clan.getTotalKDR(), SimpleClansPlaceholders.intTable[3], SimpleClansPlaceholders.intTable[2] != 0);
            default:
                break;
        }
        return null;
    }

    /**
     * Builds stringTable with intTable[10] slots; each entry uses the fileParts pair at two
     * consecutive intTable positions plus a fixed long key. Since fileParts is nulled at the end,
     * a second call throws NullPointerException.
     */
    private static void decodeTagStrings() {
        SimpleClansPlaceholders.stringTable = new String[SimpleClansPlaceholders.intTable[10]];
        SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[1]] = SimpleClansPlaceholders.decryptEmbedded(SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[1]], SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[2]], 1302035635161142328L);
        SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[2]] = SimpleClansPlaceholders.decryptEmbedded(SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[3]], SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[4]], -6518059045514424907L);
        SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[3]] = SimpleClansPlaceholders.decryptByCaller(SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[5]], SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[6]], 303361356157395288L);
        SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[4]] = SimpleClansPlaceholders.decryptByCaller(SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[7]], SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[8]], 5335857606678746387L);
        SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[5]] = SimpleClansPlaceholders.decryptByCaller(SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[9]], SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[10]], -5112640725979472266L);
        SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[6]] = SimpleClansPlaceholders.decryptByCaller(SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[11]], SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[12]], 8596899393461236367L);
        SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[7]] = SimpleClansPlaceholders.decryptByCaller(SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[13]], SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[14]], 1160301904490428645L);
        SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[8]] = SimpleClansPlaceholders.decryptEmbedded(SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[15]], SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[16]], 5371266072194747693L);
        SimpleClansPlaceholders.stringTable[SimpleClansPlaceholders.intTable[9]] = SimpleClansPlaceholders.decryptEmbedded(SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[17]], SimpleClansPlaceholders.fileParts[SimpleClansPlaceholders.intTable[18]], -6792456587185713443L);
        SimpleClansPlaceholders.fileParts = null;
    }

    /**
     * Two stages: an XOR pass whose key depends on the calling class, then Base64 decoding and
     * block decryption under a key derived from keyBase and salt.
     */
    public static String decryptWithCaller(String encryptedValue, String salt, long keyBase) {
        try {
            // The stack frame at index intTable[3] supplies the class name, so wrapping this call
            // in another method shifts which frame is read and changes the key.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[SimpleClansPlaceholders.intTable[3]];
            caller.getLineNumber();
            String cClass = caller.getClassName();

            // the XOR key depends on the calling class
            long key = keyBase ^ (encryptedValue.length() % SimpleClansPlaceholders.intTable[6]) + (cClass != null ? cClass : "").hashCode();
            char[] decrypted = new char[encryptedValue.length()];
            int index = SimpleClansPlaceholders.intTable[0];
            for (char c : encryptedValue.toCharArray()) {
                // The index is pre-incremented, so the first character is written at intTable[0] +
                // 1, and that same incremented value is mixed into the XOR.
                decrypted[++index] = (char) (c ^ index ^ key);
            }
            Charset UTF8 = StandardCharsets.UTF_8;
            // The digest algorithm name is assembled from the bytes at intTable[19], [20] and [21]
            // in an array of intTable[4] slots.
            byte[] mdName = new byte[SimpleClansPlaceholders.intTable[4]];
            mdName[SimpleClansPlaceholders.intTable[2]] = (byte) SimpleClansPlaceholders.intTable[19];
            mdName[SimpleClansPlaceholders.intTable[3]] = (byte) SimpleClansPlaceholders.intTable[20];
            new String(mdName, UTF8);
            String d = new String(decrypted);
            mdName[SimpleClansPlaceholders.intTable[1]] = (byte) SimpleClansPlaceholders.intTable[21];
            String D = new String(mdName, UTF8);
            byte[] transformationB = new byte[SimpleClansPlaceholders.intTable[4]];
            transformationB[SimpleClansPlaceholders.intTable[3]] = (byte) SimpleClansPlaceholders.intTable[22];
            transformationB[SimpleClansPlaceholders.intTable[1]] = (byte) SimpleClansPlaceholders.intTable[19];
            transformationB[SimpleClansPlaceholders.intTable[2]] = (byte) SimpleClansPlaceholders.intTable[23];
            String transformation = new String(transformationB, UTF8);
            MessageDigest m = MessageDigest.getInstance(D);
            // keyBase + salt is string concatenation: keyBase -12 with salt "xy" hashes "-12xy".
            // Arrays.copyOf cuts the digest to intTable[9] bytes, or pads it with zeros if it is
            // shorter.
            byte[] shiftMD5 = Arrays.copyOf(m.digest(String.valueOf(keyBase + salt).getBytes(UTF8)), SimpleClansPlaceholders.intTable[9]);
            SecretKeySpec key2 = new SecretKeySpec(shiftMD5, transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            int cipherMode = SimpleClansPlaceholders.intTable[3];
            cipher.init(cipherMode, key2);
            return new String(cipher.doFinal(Base64.getDecoder().decode(d.getBytes(UTF8))), UTF8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike decryptWithCaller, there is no XOR pass and the full digest output is the key; the
     * input carries a trailing decimal number that gives the offset at which the payload starts.
     */
    public static String decryptAes(String input, String salt, long key) {
        try {
            // The transformation name is spelled from the bytes at intTable[24] to [31], placed in
            // an array of intTable[9] slots.
            byte[] transformationB = new byte[SimpleClansPlaceholders.intTable[9]];
            Charset UTF_8 = StandardCharsets.UTF_8;
            transformationB[SimpleClansPlaceholders.intTable[6]] = (byte) SimpleClansPlaceholders.intTable[24];
            transformationB[SimpleClansPlaceholders.intTable[4]] = (byte) SimpleClansPlaceholders.intTable[25];
            byte[] mdChars = new byte[SimpleClansPlaceholders.intTable[4]];
            transformationB[SimpleClansPlaceholders.intTable[5]] = (byte) SimpleClansPlaceholders.intTable[26];
            mdChars[SimpleClansPlaceholders.intTable[2]] = (byte) SimpleClansPlaceholders.intTable[19];
            mdChars[SimpleClansPlaceholders.intTable[3]] = (byte) SimpleClansPlaceholders.intTable[20];
            transformationB[SimpleClansPlaceholders.intTable[7]] = (byte) SimpleClansPlaceholders.intTable[27];
            transformationB[SimpleClansPlaceholders.intTable[8]] = (byte) SimpleClansPlaceholders.intTable[28];
            new String(mdChars, UTF_8);
            mdChars[SimpleClansPlaceholders.intTable[1]] = (byte) SimpleClansPlaceholders.intTable[21];
            String md = new String(mdChars, UTF_8);
            transformationB[SimpleClansPlaceholders.intTable[2]] = (byte) SimpleClansPlaceholders.intTable[29];
            transformationB[SimpleClansPlaceholders.intTable[1]] = (byte) SimpleClansPlaceholders.intTable[30];
            transformationB[SimpleClansPlaceholders.intTable[3]] = (byte) SimpleClansPlaceholders.intTable[31];

            String transformation = new String(transformationB, UTF_8);
            MessageDigest md5 = MessageDigest.getInstance(md);
            byte[] keyBytes = md5.digest(String.valueOf(key + salt).getBytes(UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            int mode = SimpleClansPlaceholders.intTable[3];
            cipher.init(mode, keySpec);
            String data = input;
            int inputLength = input.length();
            char[] numberChars = new char[SimpleClansPlaceholders.intTable[3]];
            numberChars[SimpleClansPlaceholders.intTable[1]] = (char) SimpleClansPlaceholders.intTable[32];
            numberChars[SimpleClansPlaceholders.intTable[2]] = (char) SimpleClansPlaceholders.intTable[33];
            String numberStr = new String(numberChars);
            int charOffset = SimpleClansPlaceholders.intTable[34];
            // One character, at an index derived from the input length and intTable[0], is
            // compared with a character computed from intTable entries and the parsed numberStr;
            // the result chooses how many trailing characters hold the offset.
            boolean longSuffix = data.charAt(inputLength + inputLength * SimpleClansPlaceholders.intTable[0])
                    == (char) (SimpleClansPlaceholders.intTable[35] / (Integer.parseInt(numberStr) + SimpleClansPlaceholders.intTable[2]) * SimpleClansPlaceholders.intTable[11] + SimpleClansPlaceholders.intTable[10]) + charOffset;
            int suffixLength = SimpleClansPlaceholders.intTable[3];
            int shortSuffixLength = suffixLength - SimpleClansPlaceholders.intTable[2];
            // cut is intTable[3] when the marker matches, otherwise intTable[3] minus intTable[2].
            int cut = longSuffix ? suffixLength : shortSuffixLength;
            // the trailing digits give the offset at which the payload starts
            int start = Integer.parseInt(data.substring(data.length() - cut));
            // With cut 2, an input ending in "12" gives start 12, so everything before index 12 is
            // discarded.
            data = data.substring(start);
            // The first intTable[2] characters and the trailing cut characters, which are the
            // offset digits themselves, are removed, leaving only the Base64 text.
            byte[] payload = data.substring(SimpleClansPlaceholders.intTable[2], data.length() - cut).getBytes(UTF_8);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the static tagConstantTable field as is; no copy is made here, so every caller
     * shares the same object.
     */
    @Override
    public String[] getTags() {
        return SimpleClansPlaceholders.tagConstantTable;
    }
}
