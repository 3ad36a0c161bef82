/*
 * Resolves clan-related chat tags for a player through SimpleClans. replaceTag finds the player's
 * clan and matches the token against entries of the static strings table to pick an option. It
 * then returns the clan tag, the clan name or the formatted total KDR, and returns null when the
 * player has no clan or the token matches nothing. The static numbers and strings tables supply
 * the indices, tokens and method name the other methods read, so initNumbers must fill numbers
 * before loadEncoded and initStrings run, and loadEncoded must fill ConstantPool.encoded before
 * initStrings reads it and then clears it. decrypt recovers a string in two stages: an XOR pass
 * keyed on its caller, then a block cipher keyed on a digest of the seed and chunks.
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
 * Callers reach this class through the TagReplacer7 methods replaceTag and getName; the data it
 * reads sits in static tables shared by every instance.
 */
public class ClanTagReplacer implements TagReplacer7 {

    /**
     * Decoded string table filled by initStrings; replaceTag compares tokens with its entries and
     * takes a reflective method name from it, and getName returns one of its entries.
     */
    private static String[] strings;
    private static String[] parts;
    /**
     * Index table filled by initNumbers; nearly every array index, array length and option value
     * in this class is read from it, so it must be set before any other method runs.
     */
    private static int[] numbers;
    private static String[] names;

    @Override
    public String replaceTag(Player player, String token) {
        // A player with no ClanPlayer record, or one whose record has no clan, falls through to
        // the final return null.
        ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
        if (clanPlayer != null) {
            Clan clan = clanPlayer.getClan();
            if (clan != null) {
                String tag = token;
                // Resolve the requested tag to an option index first, then build its value.
                int option = ClanTagReplacer.numbers[0];
                // The switch on hashCode only narrows the choice; the equals check inside each
                // case guards against another token with the same hash, and a token that fails
                // both keeps the default option from numbers[0].
                switch (tag.hashCode()) {
                    case -1332700098:
                        if (tag.equals(ClanTagReplacer.strings[ClanTagReplacer.numbers[3]])) {
                            option = ClanTagReplacer.numbers[3];
                        }
                        break;
                    case -170551596:
                        if (tag.equals(ClanTagReplacer.strings[ClanTagReplacer.numbers[2]])) {
                            option = ClanTagReplacer.numbers[2];
                            "".length();
                            if (FillerText.create("", (byte) 20, 70).length()
                                    >= (0xb1 ^ 0xb5)) {
                                return null;
                            }
                        }
                        break;
                    case 687240753:
                        if (tag.equals(ClanTagReplacer.strings[ClanTagReplacer.numbers[1]])) {
                            option = ClanTagReplacer.numbers[1];
                            "".length();
                            if (null != null) {
                                return null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The option holds a value copied from the numbers table, while these case labels
                // are literals, so the mapping from tokens to branches depends on what initNumbers
                // stored.
                switch (option) {
                    case 0:
                        try {
                            // Looks up the tag method reflectively, passing whether the player leads the clan.
                            Class clanClass = Clan.class;
                            String methodName = ClanTagReplacer.strings[ClanTagReplacer.numbers[4]];
                            // The parameter array's length comes from the numbers table, and the
                            // slot at numbers[1] is typed boolean so that getMethod finds the
                            // overload taking that flag.
                            Class[] parameterTypes = new Class[ClanTagReplacer.numbers[2]];
                            parameterTypes[ClanTagReplacer.numbers[1]] = boolean.class;
                            Method method = clanClass.getMethod(methodName, parameterTypes);
                            Object[] arguments = new Object[ClanTagReplacer.numbers[2]];
                            // The flag passed is whether the player is in the clan's leader list,
                            // so the returned tag can differ for leaders and members.
                            arguments[ClanTagReplacer.numbers[1]] = clan.getLeaders()
                                    .contains(clanPlayer);
                            return (String) method.invoke(clan, arguments);
                        } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            try {
                                // This fallback runs when the reflective lookup or call fails,
                                // including when the invoked method itself throws
                                // (InvocationTargetException), and formats the clan's tag label
                                // instead.
                                return TextUtil.format(clan.getTagLabel());
                            } catch (NoSuchMethodError noMethod) {
                                "".length();
                                if (-PaddingText.make("", (byte) 20,
                                        71).length() > SpacerText.create("",
                                        (byte) 20, 70).length()) {
                                    return null;
                                }
                                // If getTagLabel is also absent, the break leaves the switch and
                                // the method ends with null.
                                break;
                            }
                        }
                    case 1:
                        return clan.getName();
                    case 2:
                        // The total KDR is passed to NumberFormatter together with a count and a
                        // flag, both read from the numbers table.
                        return NumberFormatter.format(clan.getTotalKDR(),
                                ClanTagReplacer.numbers[3],
                                ClanTagReplacer.numbers[2] != 0);
                    default:
                        break;
                }
            }
        }
        // Null signals that no replacement applies: no clan, an unmatched token or a failed tag
        // lookup.
        return null;
    }

    /**
     * Decodes a Base64 DES string whose key is derived from the seed, the caller's class name and the password.
     */
    public static String decrypt(String data, String chunks, long pass) {
        try {
            // The caller is taken from the current thread's stack at the depth held in numbers[3],
            // so the result depends on which class makes the call; moving a call site to another
            // class changes the XOR mask and breaks decoding.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[ClanTagReplacer.numbers[3]];
            caller.getLineNumber();
            String callerClass = caller.getClassName();
            long originalSeed = pass;
            long seedValue = pass;
            // The input length modulo numbers[6] becomes part of the XOR mask below.
            int lengthMod = data.length() % ClanTagReplacer.numbers[6];
            String className;
            if (callerClass != null) {
                className = callerClass;
                "".length();
                if (-(0x72 ^ 0x76) >= 0) {
                    return null;
                }
            } else {
                className = "";
            }
            // Addition binds tighter than XOR, so this computes pass ^ (lengthMod +
            // className.hashCode()); a null caller class name falls back to the hash of an empty
            // string.
            pass = seedValue ^ lengthMod + className.hashCode();
            char[] decoded = new char[data.length()];
            int position = ClanTagReplacer.numbers[0];
            char[] characters = data.toCharArray();
            int length = characters.length;
            int index = ClanTagReplacer.numbers[1];
            // Each character is XORed with its running position and the low 16 bits of the mixed
            // seed; position is incremented before use, so numbers[0] and numbers[1] must line up
            // for the write to stay inside decoded.
            while (index < length) {
                char character = characters[index];
                position++;
                decoded[position] = (char) (int) (character ^ position ^ pass);
                index++;
                "".length();
                if (PaddingText.make("", (byte) 21, 71)
                        .length() < 0) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestBytes = new byte[ClanTagReplacer.numbers[4]];
            digestBytes[ClanTagReplacer.numbers[2]] = (byte) ClanTagReplacer.numbers[19];
            digestBytes[ClanTagReplacer.numbers[3]] = (byte) ClanTagReplacer.numbers[20];
            new String(digestBytes, charset);
            String encoded = new String(decoded);
            digestBytes[ClanTagReplacer.numbers[1]] = (byte) ClanTagReplacer.numbers[21];
            // The digest and cipher algorithm names are assembled from bytes held in the numbers
            // table rather than written as literals.
            String digestAlgorithm = new String(digestBytes, charset);
            byte[] cipherBytes = new byte[ClanTagReplacer.numbers[4]];
            cipherBytes[ClanTagReplacer.numbers[3]] = (byte) ClanTagReplacer.numbers[22];
            cipherBytes[ClanTagReplacer.numbers[1]] = (byte) ClanTagReplacer.numbers[19];
            cipherBytes[ClanTagReplacer.numbers[2]] = (byte) ClanTagReplacer.numbers[23];
            String cipherAlgorithm = new String(cipherBytes, charset);
            // The key comes from the original pass, before it was mixed with the caller,
            // concatenated with chunks, hashed, and truncated or zero-padded by Arrays.copyOf to
            // numbers[9] bytes; the mixed seed is used only by the XOR stage.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm)
                    .digest(String.valueOf(new StringBuilder().append(originalSeed).append(chunks)).getBytes(charset)),
                    ClanTagReplacer.numbers[9]), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            // The cipher mode constant is read from the numbers table and must match a Cipher mode
            // such as decryption for doFinal to give the plain text.
            cipher.init(ClanTagReplacer.numbers[3], secretKey);
            // The XOR output is treated as Base64 text, decoded to cipher bytes, and the result is
            // read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(charset))), charset);
        } catch (Exception e) {
            // Any failure, from an unknown algorithm to bad padding or bad Base64, is printed and
            // turned into a null result.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getName() {
        // The name reported to callers is a fixed entry of the decoded strings table.
        return ClanTagReplacer.strings[ClanTagReplacer.numbers[5]];
    }

    private static void initNumbers() {
        // Thirty-six slots are filled from constant expressions and from the lengths of helper
        // strings; initStrings, replaceTag and decrypt index into this array, so it must be filled
        // first.
        ClanTagReplacer.numbers = new int[36];
        ClanTagReplacer.numbers[0] = -BlankText.create("",
                (byte) 19, 68).length();
        ClanTagReplacer.numbers[1] = (0x38 ^ 0x2f) & ~(0xb7 ^ 0xa0);
        ClanTagReplacer.numbers[2] = EmptyText.make("",
                (byte) 19, 65).length();
        ClanTagReplacer.numbers[3] = PaddingText.build("",
                (byte) 19, 67).length();
        ClanTagReplacer.numbers[4] = GapText.create("",
                (byte) 19, 68).length();
        ClanTagReplacer.numbers[5] = 0xd ^ 9;
        ClanTagReplacer.numbers[6] = 0x7c ^ 0x79;
        ClanTagReplacer.numbers[7] = 0xb0 ^ 0xb6;
        ClanTagReplacer.numbers[8] = 0x38 ^ 0x3f;
        ClanTagReplacer.numbers[9] = 0x65 ^ 0x6d;
        ClanTagReplacer.numbers[10] = 0x5d ^ 0x38 ^ (0x62 ^ 0xe);
        ClanTagReplacer.numbers[11] = 78 + 4 - -23 + 52 ^ 55 + 23 - 33 + 106;
        ClanTagReplacer.numbers[12] = 0x82 ^ 0x89;
        ClanTagReplacer.numbers[13] = 0xb8 ^ 0xb4;
        ClanTagReplacer.numbers[14] = 0x54 ^ 0x2c ^ (0x3b ^ 0x4e);
        ClanTagReplacer.numbers[15] = 0x7a ^ 0x74;
        ClanTagReplacer.numbers[16] = 127 + 96 - 161 + 142 ^ 15 + 72 - -35 + 73;
        ClanTagReplacer.numbers[17] = 0x2a ^ 0x18 ^ (0xa7 ^ 0x85);
        ClanTagReplacer.numbers[18] = 0xf ^ 0x14 ^ (7 ^ 0xd);
        ClanTagReplacer.numbers[19] = 0xf8 ^ 0xbc;
        ClanTagReplacer.numbers[20] = 0x4e ^ 0x7b;
        ClanTagReplacer.numbers[21] = 135 + 197 - 130 + 10 ^ 71 + 39 - -2 + 41;
        ClanTagReplacer.numbers[22] = 0x1f ^ 5 ^ (0x55 ^ 0x1c);
        ClanTagReplacer.numbers[23] = 183 + 125 - 206 + 132
                ^ 137 + 132 - 172 + 78;
        ClanTagReplacer.numbers[24] = 0x6e ^ 7;
        ClanTagReplacer.numbers[25] = 0x16 ^ 0x68 ^ (0xb8 ^ 0xb1);
        ClanTagReplacer.numbers[26] = 0x32 ^ 0x54;
        ClanTagReplacer.numbers[27] = 0x22 ^ 0x51;
        ClanTagReplacer.numbers[28] = 0x58 ^ 0x30;
        ClanTagReplacer.numbers[29] = 109 + 65 - -32 + 12 ^ 160 + 5 - 16 + 33;
        ClanTagReplacer.numbers[30] = 0xda ^ 0x98;
        ClanTagReplacer.numbers[31] = 0xe ^ 0x61;
        ClanTagReplacer.numbers[32] = EmptyText.create("",
                (byte) 19, 70).length() ^ (0xbd ^ 0x8c);
        ClanTagReplacer.numbers[33] = 59 + 148 - 198 + 141
                ^ 76 + 122 - 168 + 145;
        ClanTagReplacer.numbers[34] = 0x95 ^ 0xc5 ^ (5 ^ 0x62);
        ClanTagReplacer.numbers[35] = 0xbd ^ 0x81;
    }

    private static void initStrings() {
        // The table size, each target slot and each source index come from numbers, so initNumbers
        // must already have run.
        ClanTagReplacer.strings = new String[ClanTagReplacer.numbers[10]];
        // Each entry is built from two adjacent encoded entries and a fixed long seed, through
        // either ConstantPool.decode or ConstantPool.decrypt, and the seed must match the one the
        // entry was encoded with.
        ClanTagReplacer.strings[ClanTagReplacer.numbers[1]] = ConstantPool.decode(ConstantPool.encoded[ClanTagReplacer.numbers[1]],
                ConstantPool.encoded[ClanTagReplacer.numbers[2]],
                1302035635161142328L);
        ClanTagReplacer.strings[ClanTagReplacer.numbers[2]] = ConstantPool.decode(ConstantPool.encoded[ClanTagReplacer.numbers[3]],
                ConstantPool.encoded[ClanTagReplacer.numbers[4]],
                -6518059045514424907L);
        ClanTagReplacer.strings[ClanTagReplacer.numbers[3]] = ConstantPool.decrypt(ConstantPool.encoded[ClanTagReplacer.numbers[5]],
                ConstantPool.encoded[ClanTagReplacer.numbers[6]],
                303361356157395288L);
        ClanTagReplacer.strings[ClanTagReplacer.numbers[4]] = ConstantPool.decrypt(ConstantPool.encoded[ClanTagReplacer.numbers[7]],
                ConstantPool.encoded[ClanTagReplacer.numbers[8]],
                5335857606678746387L);
        ClanTagReplacer.strings[ClanTagReplacer.numbers[5]] = ConstantPool.decrypt(ConstantPool.encoded[ClanTagReplacer.numbers[9]],
                ConstantPool.encoded[ClanTagReplacer.numbers[10]],
                -5112640725979472266L);
        ClanTagReplacer.strings[ClanTagReplacer.numbers[6]] = ConstantPool.decrypt(ConstantPool.encoded[ClanTagReplacer.numbers[11]],
                ConstantPool.encoded[ClanTagReplacer.numbers[12]],
                8596899393461236367L);
        ClanTagReplacer.strings[ClanTagReplacer.numbers[7]] = ConstantPool.decrypt(ConstantPool.encoded[ClanTagReplacer.numbers[13]],
                ConstantPool.encoded[ClanTagReplacer.numbers[14]],
                1160301904490428645L);
        ClanTagReplacer.strings[ClanTagReplacer.numbers[8]] = ConstantPool.decode(ConstantPool.encoded[ClanTagReplacer.numbers[15]],
                ConstantPool.encoded[ClanTagReplacer.numbers[16]],
                5371266072194747693L);
        ClanTagReplacer.strings[ClanTagReplacer.numbers[9]] = ConstantPool.decode(ConstantPool.encoded[ClanTagReplacer.numbers[17]],
                ConstantPool.encoded[ClanTagReplacer.numbers[18]],
                -6792456587185713443L);
        // Clearing the encoded table makes this a one-time step: calling it again would throw a
        // NullPointerException on the first array access.
        ConstantPool.encoded = null;
    }

    private static void loadEncoded() {
        // The encoded string table is carried in this class's source file name.
        String fileName = new Exception().getStackTrace()[ClanTagReplacer.numbers[1]]
                .getFileName();
        // The table is the text between the marker and the last suffix in the file name, split on
        // the separator; a missing marker or suffix or a null file name makes this throw before
        // ConstantPool.encoded is set.
        ConstantPool.encoded = fileName.substring(fileName.indexOf(MarkerText.create("",
                (byte) 29, 68)) + ClanTagReplacer.numbers[2],
                fileName.lastIndexOf(SuffixText.create("", (byte) 29, 70)))
                .split(SeparatorText.create("", (byte) 29, 69));
    }

    /**
     * Uses the same lookup as the start of replaceTag, returning the player's clan, or null when
     * SimpleClans has no ClanPlayer for the player.
     */
    private Clan getClan(Player player) {
        ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
        Clan clan;
        if (clanPlayer != null) {
            clan = clanPlayer.getClan();
            "".length();
            if (((0x17 ^ 0x29) & ~(0x3c ^ 2)) != 0) {
                return null;
            }
        } else {
            clan = null;
        }
        return clan;
    }
}
