/*
 * Supplies values for three chat placeholder tags from a player's SimpleClans data, and holds two
 * static routines that turn encoded strings back into text. A static initializer fills shared
 * integer and string tables first, and every index, literal and tag name used afterwards is read
 * from them, so nothing here works until that block has run. replaceTag finds the player's clan
 * and maps the requested tag to an index through a hash-and-equals match. It then returns the
 * clan's reflected tag, its name or its formatted total KDR. The decoding routines hash a seed
 * joined with a salt to make a cipher key, strip a character mask or a numeric framing,
 * Base64-decode the rest and run it through the cipher, returning null on any failure.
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

/**
 * Plugs into the tag-replacer contract through getName, getTags and replaceTag; all state is
 * static, so every instance shares the same tables and tag array.
 */
public class ClanTagPlaceholder implements TagReplacer7 {
    static Object activeEntry;
    /**
     * Integer table read wherever the class needs a number: array sizes, array indices, switch
     * indices, the stack depth, the cipher mode and the key length.
     */
    static int[] intTable;
    /**
     * Array of tag names handed out by getTags, built once in the static block from string-table
     * entries.
     */
    static Object placeholders;
    /**
     * String table holding the tag names, the replacer name and the reflected method name; it is
     * only ever indexed through intTable.
     */
    static String[] stringTable;


    private static String[] placeholderValues;
    private static String[] placeholderNames;
    private static String placeholderPrefix;

    static {
        // The integer table is loaded first because every later string lookup, including those in
        // the lines below, indexes through it.
        ClanTagPlaceholder.loadIntTable();
        ClanTagPlaceholder.loadStringTable();
        ClanTagPlaceholder.finishInit();
        ClanTagPlaceholder.activeEntry = ClanTagPlaceholder.stringTable[ClanTagPlaceholder.intTable[6]];
        // getTags returns this same array object rather than a copy, so any change to it is seen
        // by every caller.
        String[] tags = new String[ClanTagPlaceholder.intTable[4]];
        tags[ClanTagPlaceholder.intTable[1]] = ClanTagPlaceholder.stringTable[ClanTagPlaceholder.intTable[7]];
        tags[ClanTagPlaceholder.intTable[2]] = ClanTagPlaceholder.stringTable[ClanTagPlaceholder.intTable[8]];
        tags[ClanTagPlaceholder.intTable[3]] = ClanTagPlaceholder.stringTable[ClanTagPlaceholder.intTable[9]];
        ClanTagPlaceholder.placeholders = tags;
    }

    /**
     * Returns a fixed name read from the string table.
     */
    @Override
    public String getName() {
        return ClanTagPlaceholder.stringTable[ClanTagPlaceholder.intTable[5]];
    }

    @Override
    public String[] getTags() {
        return ClanTagPlaceholder.placeholders;
    }

    /**
     * Returns null when the player has no ClanPlayer record, has no clan, or asks for a tag that
     * none of the three stored names matches.
     */
    @Override
    public String replaceTag(Player player, String placeholder) {
        ClanPlayer cp = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
        if (cp != null) {
            Clan clan = cp.getClan();
            if (clan != null) {
                String key = placeholder;
                // index starts at a default table value and changes only when the placeholder both
                // has one of the three hash codes and equals the stored tag name, the same
                // two-step test a Java string switch uses; a string that merely shares a hash
                // keeps the default.
                int index = ClanTagPlaceholder.intTable[0];
                switch (key.hashCode()) {
                    case -1332700098:
                        if (key.equals(ClanTagPlaceholder.stringTable[ClanTagPlaceholder.intTable[3]])) {
                            index = ClanTagPlaceholder.intTable[3];
                        }
                        break;
                    case -170551596:
                        if (key.equals(ClanTagPlaceholder.stringTable[ClanTagPlaceholder.intTable[2]])) {
                            index = ClanTagPlaceholder.intTable[2];
                            "".length();
                            if (TextCodec.decode("", (byte) 65, 69).length() >= (0xb1 ^ 0xb5)) {
                                return null;
                            }
                        }
                        break;
                    case 687240753:
                        if (key.equals(ClanTagPlaceholder.stringTable[ClanTagPlaceholder.intTable[1]])) {
                            index = ClanTagPlaceholder.intTable[1];
                            "".length();
                            if (null != null) {
                                return null;
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Case 0 calls the reflected tag method, case 1 returns the clan name and case 2
                // the formatted total KDR.
                switch (index) {
                    case 0:
                        try {
                            // the tag method takes a flag telling whether the player leads the clan
                            Class<?>[] parameterTypes = new Class<?>[ClanTagPlaceholder.intTable[2]];
                            parameterTypes[ClanTagPlaceholder.intTable[1]] = boolean.class;
                            // The method name comes from the string table and is looked up with a
                            // single boolean parameter, so it resolves only on Clan classes that
                            // declare that signature; otherwise the catch below takes over.
                            Method method = Clan.class.getMethod(ClanTagPlaceholder.stringTable[ClanTagPlaceholder.intTable[4]], parameterTypes);
                            Object[] arguments = new Object[ClanTagPlaceholder.intTable[2]];
                            // The flag is true only when the player's ClanPlayer is in the clan's
                            // leader list.
                            arguments[ClanTagPlaceholder.intTable[1]] = clan.getLeaders().contains(cp);
                            return (String) method.invoke(clan, arguments);
                        } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            // When reflection fails or the reflected call throws, the plain tag
                            // label is used instead, passed through TagUtils.lowerAfterDelimiter.
                            try {
                                return TagUtils.lowerAfterDelimiter(clan.getTagLabel());
                            } catch (NoSuchMethodError e1) {
                                "".length();
                                if (-CharCodec.decode("", (byte) 65, 65).length()
                                        > MaskCodec.decode("", (byte) 65, 67).length()) {
                                    return null;
                                }
                                // This break leaves the switch, so when getTagLabel is also absent
                                // the result is null; case 0 never falls into case 1.
                                break;
                            }
                        }
                    case 1:
                        return clan.getName();
                    case 2:
                        // The int and boolean arguments to formatNumberOptional both come from the
                        // integer table.
                        return LegacyDurationFormatter.formatNumberOptional(clan.getTotalKDR(),
                                ClanTagPlaceholder.intTable[3],
                                ClanTagPlaceholder.intTable[2] != 0);
                    default:
                        break;
                }
            }
        }

        return null;
    }

    /**
     * Decodes data whose characters are XOR-masked over a Base64 cipher text. The mask depends on
     * the class name in the stack frame at a fixed depth, so the same input decodes differently
     * when called from another class.
     */
    public static String decrypt(String data, String salt, long madeYearDays) {
        try {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[ClanTagPlaceholder.intTable[3]];
            ste.getLineNumber();
            String classNameRaw = ste.getClassName();
            long originalSeed = madeYearDays;
            long seed = madeYearDays;
            // The data length modulo a table value feeds the mask, so the mask also changes with
            // input length.
            int lengthMod = data.length() % ClanTagPlaceholder.intTable[6];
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
            int offset = ClanTagPlaceholder.intTable[0];
            char[] chars = data.toCharArray();
            int length = chars.length;
            int position = ClanTagPlaceholder.intTable[1];
            // Each character is XORed with a running offset, incremented before use, and with the
            // mask; the cast to char keeps only the low 16 bits, and the same offset picks the
            // buffer slot.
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

            // The digest and cipher algorithm names are assembled byte by byte from integer-table
            // entries and read as UTF-8.
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[ClanTagPlaceholder.intTable[4]];
            digestNameBytes[ClanTagPlaceholder.intTable[2]] = (byte) ClanTagPlaceholder.intTable[19];
            digestNameBytes[ClanTagPlaceholder.intTable[3]] = (byte) ClanTagPlaceholder.intTable[20];
            new String(digestNameBytes, charset);
            String unmasked = new String(buffer);
            digestNameBytes[ClanTagPlaceholder.intTable[1]] = (byte) ClanTagPlaceholder.intTable[21];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[ClanTagPlaceholder.intTable[4]];
            cipherNameBytes[ClanTagPlaceholder.intTable[3]] = (byte) ClanTagPlaceholder.intTable[22];
            cipherNameBytes[ClanTagPlaceholder.intTable[1]] = (byte) ClanTagPlaceholder.intTable[19];
            cipherNameBytes[ClanTagPlaceholder.intTable[2]] = (byte) ClanTagPlaceholder.intTable[23];
            String cipherName = new String(cipherNameBytes, charset);
            // The key is the digest of originalSeed's decimal text followed by salt, cut by
            // Arrays.copyOf to a length held in the table.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(originalSeed).append(salt)).getBytes(charset)),
                    ClanTagPlaceholder.intTable[9]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(ClanTagPlaceholder.intTable[3], secretKeySpec);
            // Any exception here, such as malformed Base64 or a key the cipher rejects, prints its
            // stack trace and yields null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(unmasked.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes data framed by a numeric suffix, with no character mask and no dependence on the
     * calling class.
     */
    public static String decryptTrimmed(String data, String salt, long madeYearDays) {
        try {
            byte[] cipherNameBytes = new byte[ClanTagPlaceholder.intTable[9]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[ClanTagPlaceholder.intTable[6]] = (byte) ClanTagPlaceholder.intTable[24];
            cipherNameBytes[ClanTagPlaceholder.intTable[4]] = (byte) ClanTagPlaceholder.intTable[25];
            byte[] digestNameBytes = new byte[ClanTagPlaceholder.intTable[4]];
            cipherNameBytes[ClanTagPlaceholder.intTable[5]] = (byte) ClanTagPlaceholder.intTable[26];
            digestNameBytes[ClanTagPlaceholder.intTable[2]] = (byte) ClanTagPlaceholder.intTable[19];
            digestNameBytes[ClanTagPlaceholder.intTable[3]] = (byte) ClanTagPlaceholder.intTable[20];
            cipherNameBytes[ClanTagPlaceholder.intTable[7]] = (byte) ClanTagPlaceholder.intTable[27];
            cipherNameBytes[ClanTagPlaceholder.intTable[8]] = (byte) ClanTagPlaceholder.intTable[28];
            new String(digestNameBytes, charset);
            digestNameBytes[ClanTagPlaceholder.intTable[1]] = (byte) ClanTagPlaceholder.intTable[21];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[ClanTagPlaceholder.intTable[2]] = (byte) ClanTagPlaceholder.intTable[29];
            cipherNameBytes[ClanTagPlaceholder.intTable[1]] = (byte) ClanTagPlaceholder.intTable[30];
            cipherNameBytes[ClanTagPlaceholder.intTable[3]] = (byte) ClanTagPlaceholder.intTable[31];
            String cipherName = new String(cipherNameBytes, charset);
            // Unlike decrypt, the whole digest of madeYearDays joined with salt is the key, with
            // no truncation.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(madeYearDays).append(salt)).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(ClanTagPlaceholder.intTable[3], secretKeySpec);
            String e = data;
            int dataLength = data.length();
            char[] digits = new char[ClanTagPlaceholder.intTable[3]];
            digits[ClanTagPlaceholder.intTable[1]] = (char) ClanTagPlaceholder.intTable[32];
            digits[ClanTagPlaceholder.intTable[2]] = (char) ClanTagPlaceholder.intTable[33];
            // Two characters from the table form a number that is parsed and used in the marker
            // test below, so they must be decimal digits or parseInt throws and the method returns
            // null.
            String randomKeyString = new String(digits);
            int ordinalOffset = ClanTagPlaceholder.intTable[34];
            int marker;
            // the first character tells how long the numeric offset suffix is
            if (e.charAt(dataLength + dataLength * ClanTagPlaceholder.intTable[0])
                    == (char) (ClanTagPlaceholder.intTable[35]
                    / (Integer.parseInt(randomKeyString) + ClanTagPlaceholder.intTable[2])
                    * ClanTagPlaceholder.intTable[11]
                    + ClanTagPlaceholder.intTable[10]) + ordinalOffset) {
                marker = ClanTagPlaceholder.intTable[2];
                "".length();
                if (((0x6f ^ 0x34) & ~(0x67 ^ 0x3c)) > 0) {
                    return null;
                }
            } else {
                marker = ClanTagPlaceholder.intTable[1];
            }

            // The marker picks between two suffix lengths, the shorter one being suffixLength
            // minus a table value.
            int hasFunTag = marker;
            int suffixLength = ClanTagPlaceholder.intTable[3];
            int shortSuffixLength = suffixLength - ClanTagPlaceholder.intTable[2];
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

            // The last userEnd characters must be a decimal number giving where the payload
            // starts; for instance, with a two-character suffix, "abcPAYLOAD03" gives markerPos 3
            // and leaves "PAYLOAD03". A non-numeric suffix makes parseInt throw and the method
            // return null.
            String funTail = source.substring(externalOrdinal - userEnd);
            int markerPos = Integer.parseInt(funTail);
            double temp = 25.6737373474;
            e = e.substring(markerPos);
            data.length();
            String tail = e;
            int internalOrdinal = ClanTagPlaceholder.intTable[2];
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

            // The payload runs from a fixed start index up to the same suffix length before the
            // end, so the numeric suffix is cut off before Base64 decoding and the cipher step.
            byte[] sourceBytes = tail.substring(internalOrdinal, tailLength - headEnd).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(sourceBytes)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
