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

public class SimpleClansPlaceholders implements PlaceholderProvider {

    private static String cachedKey;
    private static String[] placeholders;
    private static String[] cachedValues;
    private static String[] cachedPlaceholders;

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
        int tagIndex = TagConstants.intTable[0];
        if (placeholder.equals(TagConstants.stringTable[TagConstants.intTable[3]])) {
            tagIndex = TagConstants.intTable[3];
        } else if (placeholder.equals(TagConstants.stringTable[TagConstants.intTable[2]])) {
            tagIndex = TagConstants.intTable[2];
        } else if (placeholder.equals(TagConstants.stringTable[TagConstants.intTable[1]])) {
            tagIndex = TagConstants.intTable[1];
        }
        switch (tagIndex) {
            case 0:
                try {
                    Class<Clan> clanClass = Clan.class;
                    String methodName = TagConstants.stringTable[TagConstants.intTable[4]];
                    Class<?>[] parameterTypes = new Class[TagConstants.intTable[2]];
                    parameterTypes[TagConstants.intTable[1]] = boolean.class;
                    Method method = clanClass.getMethod(methodName, parameterTypes);
                    Object[] parameters = new Object[TagConstants.intTable[2]];
                    parameters[TagConstants.intTable[1]] = clan.getLeaders().contains(clanPlayer);
                    return (String) method.invoke(clan, parameters);
                } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    try {
                        return TextFormatter.format(clan.getTagLabel());
                    } catch (NoSuchMethodError ignored) {
                        break;
                    }
                }
            case 1:
                return clan.getName();
            case 2:
                return ChatFormatter2.formatNumberOptional(clan.getTotalKDR(), TagConstants.intTable[3], TagConstants.intTable[2] != 0);
            default:
                break;
        }
        return null;
    }

    private static void decodeTagStrings() {
        TagConstants.stringTable = new String[TagConstants.intTable[10]];
        TagConstants.stringTable[TagConstants.intTable[1]] = TagConstants.decryptEmbedded(TagConstants.fileParts[TagConstants.intTable[1]], TagConstants.fileParts[TagConstants.intTable[2]], 1302035635161142328L);
        TagConstants.stringTable[TagConstants.intTable[2]] = TagConstants.decryptEmbedded(TagConstants.fileParts[TagConstants.intTable[3]], TagConstants.fileParts[TagConstants.intTable[4]], -6518059045514424907L);
        TagConstants.stringTable[TagConstants.intTable[3]] = TagConstants.decryptByCaller(TagConstants.fileParts[TagConstants.intTable[5]], TagConstants.fileParts[TagConstants.intTable[6]], 303361356157395288L);
        TagConstants.stringTable[TagConstants.intTable[4]] = TagConstants.decryptByCaller(TagConstants.fileParts[TagConstants.intTable[7]], TagConstants.fileParts[TagConstants.intTable[8]], 5335857606678746387L);
        TagConstants.stringTable[TagConstants.intTable[5]] = TagConstants.decryptByCaller(TagConstants.fileParts[TagConstants.intTable[9]], TagConstants.fileParts[TagConstants.intTable[10]], -5112640725979472266L);
        TagConstants.stringTable[TagConstants.intTable[6]] = TagConstants.decryptByCaller(TagConstants.fileParts[TagConstants.intTable[11]], TagConstants.fileParts[TagConstants.intTable[12]], 8596899393461236367L);
        TagConstants.stringTable[TagConstants.intTable[7]] = TagConstants.decryptByCaller(TagConstants.fileParts[TagConstants.intTable[13]], TagConstants.fileParts[TagConstants.intTable[14]], 1160301904490428645L);
        TagConstants.stringTable[TagConstants.intTable[8]] = TagConstants.decryptEmbedded(TagConstants.fileParts[TagConstants.intTable[15]], TagConstants.fileParts[TagConstants.intTable[16]], 5371266072194747693L);
        TagConstants.stringTable[TagConstants.intTable[9]] = TagConstants.decryptEmbedded(TagConstants.fileParts[TagConstants.intTable[17]], TagConstants.fileParts[TagConstants.intTable[18]], -6792456587185713443L);
        TagConstants.fileParts = null;
    }

    public static String decryptWithCaller(String encryptedValue, String salt, long keyBase) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[TagConstants.intTable[3]];
            caller.getLineNumber();
            String cClass = caller.getClassName();

            // the XOR key depends on the calling class
            long key = keyBase ^ (encryptedValue.length() % TagConstants.intTable[6]) + (cClass != null ? cClass : "").hashCode();
            char[] decrypted = new char[encryptedValue.length()];
            int index = TagConstants.intTable[0];
            for (char c : encryptedValue.toCharArray()) {
                decrypted[++index] = (char) (c ^ index ^ key);
            }
            Charset UTF8 = StandardCharsets.UTF_8;
            byte[] mdName = new byte[TagConstants.intTable[4]];
            mdName[TagConstants.intTable[2]] = (byte) TagConstants.intTable[19];
            mdName[TagConstants.intTable[3]] = (byte) TagConstants.intTable[20];
            new String(mdName, UTF8);
            String d = new String(decrypted);
            mdName[TagConstants.intTable[1]] = (byte) TagConstants.intTable[21];
            String D = new String(mdName, UTF8);
            byte[] transformationB = new byte[TagConstants.intTable[4]];
            transformationB[TagConstants.intTable[3]] = (byte) TagConstants.intTable[22];
            transformationB[TagConstants.intTable[1]] = (byte) TagConstants.intTable[19];
            transformationB[TagConstants.intTable[2]] = (byte) TagConstants.intTable[23];
            String transformation = new String(transformationB, UTF8);
            MessageDigest m = MessageDigest.getInstance(D);
            byte[] shiftMD5 = Arrays.copyOf(m.digest(String.valueOf(keyBase + salt).getBytes(UTF8)), TagConstants.intTable[9]);
            SecretKeySpec key2 = new SecretKeySpec(shiftMD5, transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            int cipherMode = TagConstants.intTable[3];
            cipher.init(cipherMode, key2);
            return new String(cipher.doFinal(Base64.getDecoder().decode(d.getBytes(UTF8))), UTF8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String decryptAes(String input, String salt, long key) {
        try {
            byte[] transformationB = new byte[TagConstants.intTable[9]];
            Charset UTF_8 = StandardCharsets.UTF_8;
            transformationB[TagConstants.intTable[6]] = (byte) TagConstants.intTable[24];
            transformationB[TagConstants.intTable[4]] = (byte) TagConstants.intTable[25];
            byte[] mdChars = new byte[TagConstants.intTable[4]];
            transformationB[TagConstants.intTable[5]] = (byte) TagConstants.intTable[26];
            mdChars[TagConstants.intTable[2]] = (byte) TagConstants.intTable[19];
            mdChars[TagConstants.intTable[3]] = (byte) TagConstants.intTable[20];
            transformationB[TagConstants.intTable[7]] = (byte) TagConstants.intTable[27];
            transformationB[TagConstants.intTable[8]] = (byte) TagConstants.intTable[28];
            new String(mdChars, UTF_8);
            mdChars[TagConstants.intTable[1]] = (byte) TagConstants.intTable[21];
            String md = new String(mdChars, UTF_8);
            transformationB[TagConstants.intTable[2]] = (byte) TagConstants.intTable[29];
            transformationB[TagConstants.intTable[1]] = (byte) TagConstants.intTable[30];
            transformationB[TagConstants.intTable[3]] = (byte) TagConstants.intTable[31];

            String transformation = new String(transformationB, UTF_8);
            MessageDigest md5 = MessageDigest.getInstance(md);
            byte[] keyBytes = md5.digest(String.valueOf(key + salt).getBytes(UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            int mode = TagConstants.intTable[3];
            cipher.init(mode, keySpec);
            String data = input;
            int inputLength = input.length();
            char[] numberChars = new char[TagConstants.intTable[3]];
            numberChars[TagConstants.intTable[1]] = (char) TagConstants.intTable[32];
            numberChars[TagConstants.intTable[2]] = (char) TagConstants.intTable[33];
            String numberStr = new String(numberChars);
            int charOffset = TagConstants.intTable[34];
            boolean longSuffix = data.charAt(inputLength + inputLength * TagConstants.intTable[0])
                    == (char) (TagConstants.intTable[35] / (Integer.parseInt(numberStr) + TagConstants.intTable[2]) * TagConstants.intTable[11] + TagConstants.intTable[10]) + charOffset;
            int suffixLength = TagConstants.intTable[3];
            int shortSuffixLength = suffixLength - TagConstants.intTable[2];
            int cut = longSuffix ? suffixLength : shortSuffixLength;
            // the trailing digits give the offset at which the payload starts
            int start = Integer.parseInt(data.substring(data.length() - cut));
            data = data.substring(start);
            byte[] payload = data.substring(TagConstants.intTable[2], data.length() - cut).getBytes(UTF_8);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public String[] getPlaceholders() {
        return TagConstants.tagConstantTable;
    }
}
