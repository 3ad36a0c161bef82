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

public class LegacyClanPlaceholders implements TagReplacer7 {

    // Decrypted strings
    static String[] strings;

    // Integer constant table
    static int[] ints;

    static final String[] placeholders;

    static final String reserved;

    // Encoded data read from the source file name, cleared once decrypted
    static String[] encoded;

    public static String decryptByCaller(String encryptedBase64, String keyPart, long startingSeed) {
        try {
            // The seed is mixed with the name of the calling class
            StackTraceElement trace = Thread.currentThread().getStackTrace()[ints[3]];
            String className = trace.getClassName();
            long seed = startingSeed;
            int lengthPart = encryptedBase64.length() % ints[6];
            seed ^= lengthPart + (className != null ? className : "").hashCode();
            StringBuilder builder = new StringBuilder(encryptedBase64.length());
            int index = ints[0];
            for (char c : encryptedBase64.toCharArray()) {
                builder.append((char) (c ^ ++index ^ seed));
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] digestName = new byte[ints[4]];
            digestName[ints[2]] = (byte) ints[19];
            digestName[ints[3]] = (byte) ints[20];
            String obfuscated = builder.toString();
            digestName[ints[1]] = (byte) ints[21];
            String digestAlgorithm = new String(digestName, charset);

            byte[] cipherName = new byte[ints[4]];
            cipherName[ints[3]] = (byte) ints[22];
            cipherName[ints[1]] = (byte) ints[19];
            cipherName[ints[2]] = (byte) ints[23];
            String cipherAlgorithm = new String(cipherName, charset);

            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            String keyHashString = String.valueOf(new StringBuilder().append(Long.valueOf(startingSeed)).append(keyPart));
            byte[] keyHashBytes = messageDigest.digest(keyHashString.getBytes(charset));
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(keyHashBytes, ints[9]), cipherAlgorithm);
            Cipher cipherSingle = Cipher.getInstance(cipherAlgorithm);
            cipherSingle.init(ints[3], key);
            byte[] plainBytes = cipherSingle.doFinal(Base64.getDecoder().decode(obfuscated.getBytes(charset)));
            return new String(plainBytes, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getName() {
        return strings[ints[5]];
    }

    @Override
    public String[] getTags() {
        return placeholders;
    }

    @Override
    public String replaceTag(Player target, String placeholder) {
        ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(target);
        if (clanPlayer != null) {
            Clan clan = clanPlayer.getClan();
            if (clan != null) {
                if (placeholder.equals(strings[ints[1]])) {
                    try {
                        Class<?>[] parameterTypes = new Class[ints[2]];
                        parameterTypes[ints[1]] = boolean.class;
                        Method m = Clan.class.getMethod(strings[ints[4]], parameterTypes);
                        Object[] arguments = new Object[ints[2]];
                        arguments[ints[1]] = clan.getLeaders().contains(clanPlayer);
                        return (String) m.invoke(clan, arguments);
                    } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        try {
                            return ColorCodes.translate('&', clan.getTagLabel());
                        } catch (NoSuchMethodError ignored) {
                        }
                    }
                } else if (placeholder.equals(strings[ints[2]])) {
                    return clan.getName();
                } else if (placeholder.equals(strings[ints[3]])) {
                    return LegacyDurationFormatter.formatNumberOptional(clan.getTotalKDR(), ints[3], ints[2] != 0);
                }
            }
        }
        return null;
    }

    public static String decryptEmbedded(String encryptedBase64, String keyPart, long startingSeed) {
        try {
            Charset charset = StandardCharsets.UTF_8;
            byte[] cipherName = new byte[ints[9]];
            cipherName[ints[6]] = (byte) ints[24];
            cipherName[ints[4]] = (byte) ints[25];
            cipherName[ints[5]] = (byte) ints[26];
            cipherName[ints[7]] = (byte) ints[27];
            cipherName[ints[8]] = (byte) ints[28];
            cipherName[ints[2]] = (byte) ints[29];
            cipherName[ints[1]] = (byte) ints[30];
            cipherName[ints[3]] = (byte) ints[31];

            byte[] digestName = new byte[ints[4]];
            digestName[ints[2]] = (byte) ints[19];
            digestName[ints[3]] = (byte) ints[20];
            digestName[ints[1]] = (byte) ints[21];
            String digestAlgorithm = new String(digestName, charset);
            String cipherAlgorithm = new String(cipherName, charset);

            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            String keyHashString = String.valueOf(new StringBuilder().append(startingSeed).append(keyPart));
            byte[] keyHashBytes = messageDigest.digest(keyHashString.getBytes(charset));
            SecretKeySpec key = new SecretKeySpec(keyHashBytes, cipherAlgorithm);
            Cipher cipherSingle = Cipher.getInstance(cipherAlgorithm);
            cipherSingle.init(ints[3], key);

            int position = encryptedBase64.length();
            char[] numberChars = new char[ints[3]];
            numberChars[ints[1]] = (char) ints[32];
            numberChars[ints[2]] = (char) ints[33];
            String numberText = new String(numberChars);
            int offset = ints[34];
            // A marker in the first character selects the width of the trailing length field
            boolean hasMarker = encryptedBase64.charAt(position + position * ints[0])
                    == (char) (ints[35] / (Integer.parseInt(numberText) + ints[2]) * ints[11] + ints[10]) + offset;
            int wideSuffix = ints[3];
            int narrowSuffix = wideSuffix - ints[2];
            int suffixLength = hasMarker ? wideSuffix : narrowSuffix;

            String prefixSizeText = encryptedBase64.substring(position - suffixLength);
            int prefixSize = Integer.parseInt(prefixSizeText);
            String prefixRemoved = encryptedBase64.substring(prefixSize);
            int dataEnd = hasMarker ? wideSuffix : narrowSuffix;

            byte[] ciphertextBytes = prefixRemoved.substring(ints[2], prefixRemoved.length() - dataEnd).getBytes(charset);
            byte[] plainBytes = cipherSingle.doFinal(Base64.getDecoder().decode(ciphertextBytes));
            return new String(plainBytes, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void initStrings() {
        strings = new String[ints[10]];
        strings[ints[1]] = decryptEmbedded(encoded[ints[1]], encoded[ints[2]], 1302035635161142328L);
        strings[ints[2]] = decryptEmbedded(encoded[ints[3]], encoded[ints[4]], -6518059045514424907L);
        strings[ints[3]] = decryptByCaller(encoded[ints[5]], encoded[ints[6]], 303361356157395288L);
        strings[ints[4]] = decryptByCaller(encoded[ints[7]], encoded[ints[8]], 5335857606678746387L);
        strings[ints[5]] = decryptByCaller(encoded[ints[9]], encoded[ints[10]], -5112640725979472266L);
        strings[ints[6]] = decryptByCaller(encoded[ints[11]], encoded[ints[12]], 8596899393461236367L);
        strings[ints[7]] = decryptByCaller(encoded[ints[13]], encoded[ints[14]], 1160301904490428645L);
        strings[ints[8]] = decryptEmbedded(encoded[ints[15]], encoded[ints[16]], 5371266072194747693L);
        strings[ints[9]] = decryptEmbedded(encoded[ints[17]], encoded[ints[18]], -6792456587185713443L);
        encoded = null;
    }

    static void initIntTable() {
        ints = new int[36];
        ints[0] = -TextTranslator.translate("", (byte) 97, 71).length();
        ints[1] = 0;
        ints[2] = TextTransformer.transform("", (byte) 97, 70).length();
        ints[3] = TextDecoder.decode("", (byte) 97, 65).length();
        ints[4] = TextUnscrambler.unscramble("", (byte) 97, 67).length();
        ints[5] = 4;
        ints[6] = 5;
        ints[7] = 6;
        ints[8] = 7;
        ints[9] = 8;
        ints[10] = 9;
        ints[11] = 10;
        ints[12] = 11;
        ints[13] = 12;
        ints[14] = 13;
        ints[15] = 14;
        ints[16] = 15;
        ints[17] = 16;
        ints[18] = 17;
        ints[19] = 68;
        ints[20] = 53;
        ints[21] = 77;
        ints[22] = 83;
        ints[23] = 69;
        ints[24] = 105;
        ints[25] = 119;
        ints[26] = 102;
        ints[27] = 115;
        ints[28] = 104;
        ints[29] = 108;
        ints[30] = 66;
        ints[31] = 111;
        ints[32] = LiteralCodec.translate("", (byte) 97, 71).length() ^ 49;
        ints[33] = 57;
        ints[34] = 55;
        ints[35] = 60;
    }

    static {
        initIntTable();
        readEncodedStrings();
        initStrings();

        reserved = strings[ints[6]];
        String[] values = new String[ints[4]];
        values[ints[1]] = strings[ints[7]];
        values[ints[2]] = strings[ints[8]];
        values[ints[3]] = strings[ints[9]];
        placeholders = values;
    }

    private Clan findClan(Player target) {
        ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(target);
        Clan clan = clanPlayer != null ? clanPlayer.getClan() : null;
        return clan;
    }

    // The encoded strings are embedded in this class's source file name
    static void readEncodedStrings() {
        String fileName = new Exception().getStackTrace()[ints[1]].getFileName();
        encoded = fileName.substring(fileName.indexOf(TextUnmasker.unmask("", (byte) 77, 68)) + ints[2],
                fileName.lastIndexOf(TextMasker.unmask("", (byte) 77, 68)))
                .split(LiteralCodec.transform("", (byte) 77, 70));
    }

}
