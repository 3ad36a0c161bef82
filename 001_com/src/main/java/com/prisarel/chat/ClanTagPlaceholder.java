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

public class ClanTagPlaceholder implements Translation {

    private static String[] placeholderValues;
    private static String[] placeholderNames;
    private static String placeholderPrefix;

    static {
        ConstantTable2.loadIntTable();
        ConstantTable2.loadStringTable();
        ConstantTable2.finishInit();
        ConstantTable2.activeEntry = ConstantTable2.stringTable[ConstantTable2.intTable[6]];
        String[] tags = new String[ConstantTable2.intTable[4]];
        tags[ConstantTable2.intTable[1]] = ConstantTable2.stringTable[ConstantTable2.intTable[7]];
        tags[ConstantTable2.intTable[2]] = ConstantTable2.stringTable[ConstantTable2.intTable[8]];
        tags[ConstantTable2.intTable[3]] = ConstantTable2.stringTable[ConstantTable2.intTable[9]];
        ConstantTable2.placeholders = tags;
    }

    @Override
    public String getName() {
        return ConstantTable2.stringTable[ConstantTable2.intTable[5]];
    }

    @Override
    public String[] getPlaceholders() {
        return ConstantTable2.placeholders;
    }

    @Override
    public String replaceTag(Player player, String placeholder) {
        ClanPlayer cp = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
        if (cp != null) {
            Clan clan = cp.getClan();
            if (clan != null) {
                String key = placeholder;
                int index = ConstantTable2.intTable[0];
                switch (key.hashCode()) {
                    case -1332700098:
                        if (key.equals(ConstantTable2.stringTable[ConstantTable2.intTable[3]])) {
                            index = ConstantTable2.intTable[3];
                        }
                        break;
                    case -170551596:
                        if (key.equals(ConstantTable2.stringTable[ConstantTable2.intTable[2]])) {
                            index = ConstantTable2.intTable[2];
                            "".length();
                            if (TextCodec.decode("", (byte) 65, 69).length() >= (0xb1 ^ 0xb5)) {
                                return null;
                            }
                        }
                        break;
                    case 687240753:
                        if (key.equals(ConstantTable2.stringTable[ConstantTable2.intTable[1]])) {
                            index = ConstantTable2.intTable[1];
                            "".length();
                            if (null != null) {
                                return null;
                            }
                        }
                        break;
                    default:
                        break;
                }

                switch (index) {
                    case 0:
                        try {
                            // the tag method takes a flag telling whether the player leads the clan
                            Class<?>[] parameterTypes = new Class<?>[ConstantTable2.intTable[2]];
                            parameterTypes[ConstantTable2.intTable[1]] = boolean.class;
                            Method method = Clan.class.getMethod(ConstantTable2.stringTable[ConstantTable2.intTable[4]], parameterTypes);
                            Object[] arguments = new Object[ConstantTable2.intTable[2]];
                            arguments[ConstantTable2.intTable[1]] = clan.getLeaders().contains(cp);
                            return (String) method.invoke(clan, arguments);
                        } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            try {
                                return TagUtils.lowerAfterDelimiter(clan.getTagLabel());
                            } catch (NoSuchMethodError e1) {
                                "".length();
                                if (-CharCodec.decode("", (byte) 65, 65).length()
                                        > MaskCodec.decode("", (byte) 65, 67).length()) {
                                    return null;
                                }
                                break;
                            }
                        }
                    case 1:
                        return clan.getName();
                    case 2:
                        return NumberFormatter.formatNumberOptional(clan.getTotalKDR(),
                                ConstantTable2.intTable[3],
                                ConstantTable2.intTable[2] != 0);
                    default:
                        break;
                }
            }
        }

        return null;
    }

    public static String decrypt(String data, String salt, long madeYearDays) {
        try {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[ConstantTable2.intTable[3]];
            ste.getLineNumber();
            String classNameRaw = ste.getClassName();
            long originalSeed = madeYearDays;
            long seed = madeYearDays;
            int lengthMod = data.length() % ConstantTable2.intTable[6];
            String className;
            if (classNameRaw != null) {
                className = classNameRaw;
                "".length();
                if (-(0x72 ^ 0x76) >= 0) {
                    return null;
                }
            } else {
                className = "";
            }
            // the character mask depends on the calling class
            madeYearDays = seed ^ lengthMod + className.hashCode();
            char[] buffer = new char[data.length()];
            int offset = ConstantTable2.intTable[0];
            char[] chars = data.toCharArray();
            int length = chars.length;
            int position = ConstantTable2.intTable[1];
            while (position < length) {
                int c = chars[position];
                offset++;
                buffer[offset] = (char) (int) (c ^ offset ^ madeYearDays);
                position++;
                "".length();
                if (ByteCodec.decode("", (byte) 83, 71).length() < 0) {
                    return null;
                }
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[ConstantTable2.intTable[4]];
            digestNameBytes[ConstantTable2.intTable[2]] = (byte) ConstantTable2.intTable[19];
            digestNameBytes[ConstantTable2.intTable[3]] = (byte) ConstantTable2.intTable[20];
            new String(digestNameBytes, charset);
            String unmasked = new String(buffer);
            digestNameBytes[ConstantTable2.intTable[1]] = (byte) ConstantTable2.intTable[21];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[ConstantTable2.intTable[4]];
            cipherNameBytes[ConstantTable2.intTable[3]] = (byte) ConstantTable2.intTable[22];
            cipherNameBytes[ConstantTable2.intTable[1]] = (byte) ConstantTable2.intTable[19];
            cipherNameBytes[ConstantTable2.intTable[2]] = (byte) ConstantTable2.intTable[23];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(originalSeed).append(salt)).getBytes(charset)),
                    ConstantTable2.intTable[9]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(ConstantTable2.intTable[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(unmasked.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptTrimmed(String data, String salt, long madeYearDays) {
        try {
            byte[] cipherNameBytes = new byte[ConstantTable2.intTable[9]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[ConstantTable2.intTable[6]] = (byte) ConstantTable2.intTable[24];
            cipherNameBytes[ConstantTable2.intTable[4]] = (byte) ConstantTable2.intTable[25];
            byte[] digestNameBytes = new byte[ConstantTable2.intTable[4]];
            cipherNameBytes[ConstantTable2.intTable[5]] = (byte) ConstantTable2.intTable[26];
            digestNameBytes[ConstantTable2.intTable[2]] = (byte) ConstantTable2.intTable[19];
            digestNameBytes[ConstantTable2.intTable[3]] = (byte) ConstantTable2.intTable[20];
            cipherNameBytes[ConstantTable2.intTable[7]] = (byte) ConstantTable2.intTable[27];
            cipherNameBytes[ConstantTable2.intTable[8]] = (byte) ConstantTable2.intTable[28];
            new String(digestNameBytes, charset);
            digestNameBytes[ConstantTable2.intTable[1]] = (byte) ConstantTable2.intTable[21];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[ConstantTable2.intTable[2]] = (byte) ConstantTable2.intTable[29];
            cipherNameBytes[ConstantTable2.intTable[1]] = (byte) ConstantTable2.intTable[30];
            cipherNameBytes[ConstantTable2.intTable[3]] = (byte) ConstantTable2.intTable[31];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(madeYearDays).append(salt)).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(ConstantTable2.intTable[3], secretKeySpec);
            String e = data;
            int dataLength = data.length();
            char[] digits = new char[ConstantTable2.intTable[3]];
            digits[ConstantTable2.intTable[1]] = (char) ConstantTable2.intTable[32];
            digits[ConstantTable2.intTable[2]] = (char) ConstantTable2.intTable[33];
            String randomKeyString = new String(digits);
            int ordinalOffset = ConstantTable2.intTable[34];
            int marker;
            // the first character tells how long the numeric offset suffix is
            if (e.charAt(dataLength + dataLength * ConstantTable2.intTable[0])
                    == (char) (ConstantTable2.intTable[35]
                    / (Integer.parseInt(randomKeyString) + ConstantTable2.intTable[2])
                    * ConstantTable2.intTable[11]
                    + ConstantTable2.intTable[10]) + ordinalOffset) {
                marker = ConstantTable2.intTable[2];
                "".length();
                if (((0x6f ^ 0x34) & ~(0x67 ^ 0x3c)) > 0) {
                    return null;
                }
            } else {
                marker = ConstantTable2.intTable[1];
            }

            int hasFunTag = marker;
            int suffixLength = ConstantTable2.intTable[3];
            int shortSuffixLength = suffixLength - ConstantTable2.intTable[2];
            String source = e;
            int externalOrdinal = e.length();
            int userEnd;
            if (hasFunTag != 0) {
                userEnd = suffixLength;
                "".length();
                if (((0xb ^ 0x7f ^ (0x2b ^ 0x6f)) & (0xe8 ^ 0x8b ^ (0x95 ^ 0xc6)
                        ^ -KeyCodec.decode("", (byte) 53, 68).length()))
                        != 0) {
                    return null;
                }
            } else {
                userEnd = shortSuffixLength;
            }

            String funTail = source.substring(externalOrdinal - userEnd);
            int markerPos = Integer.parseInt(funTail);
            double temp = 25.6737373474;
            e = e.substring(markerPos);
            data.length();
            String tail = e;
            int internalOrdinal = ConstantTable2.intTable[2];
            int tailLength = e.length();
            int headEnd;
            if (hasFunTag != 0) {
                headEnd = suffixLength;
                "".length();
                if (((0x1c ^ 0x2b) & ~(0xbc ^ 0x8b)) != 0) {
                    return null;
                }
            } else {
                headEnd = shortSuffixLength;
            }

            byte[] sourceBytes = tail.substring(internalOrdinal, tailLength - headEnd).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(sourceBytes)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
