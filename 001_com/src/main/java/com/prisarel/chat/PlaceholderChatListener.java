/*
 * Fills chat message fragments with values resolved through the placeholder API for Bukkit
 * players. For each tag found in a message format, the handlers trim the tag, look up the matching
 * fragment and, if that fragment has no entries, set its text to the placeholder as resolved for
 * the chosen player. Static setup builds an integer table, splits encoded parts out of a stack
 * frame's file name, and decrypts them into a string table that supplies getName and defaultName.
 */
package com.prisarel.chat;

import be.maximvdw.placeholderapi.PlaceholderAPI;

import com.prisarel.chat.api.events.internal.LegacyMultiFragmentableMessageEvent;
import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class PlaceholderChatListener implements LegacyPlaceholderReplacer2 {

    /**
     * Encoded inputs split out of a file name; set to null once initStringTable has used them.
     */
    static String[] fileNameParts;
    /**
     * Decrypted strings; entry intTable[2] is returned by getName and entry intTable[1] becomes
     * defaultName.
     */
    static String[] stringTable;
    /**
     * Numeric values used as indices, lengths and byte values by every other static method here.
     */
    static int[] intTable;

    static {
        // Order matters: the other initializers index into intTable, and initStringTable reads
        // fileNameParts and then clears it, so defaultName can only be read after all three.
        initIntTable();
        initFileNameParts();
        initStringTable();
        defaultName = stringTable[intTable[1]];
    }

    @Override
    public String replacePlaceholders(Player player, String text) {
        return PlaceholderAPI.replacePlaceholders(player, text);
    }

    static void initIntTable() {
        intTable = new int[12];
        intTable[0] = TextDecoder.shiftBackLargeAlt("", (byte) 97, 71).length();
        intTable[1] = CharStringDecoder.decodeChars("", (byte) 97, 69).length();
        intTable[2] = (0x4C ^ 0x10 ^ (0x93 ^ 0x80)) & (0x38 ^ 0x48 ^ (0xA8 ^ 0x97) ^ -LegacyStringDecoder3.decodeShift127Alt("", (byte) 97, 65).length());
        intTable[3] = LegacyStringDecoder.decodeAsciiAlt("", (byte) 97, 65).length();
        intTable[4] = 138 + 132 - 187 + 96 ^ 41 + 61 - -12 + 68;
        intTable[5] = -StringDecoder12.decodeByOffset1212("", (byte) 97, 71).length();
        intTable[6] = 74 + 77 - 29 + 12 ^ 65 + 156 - 171 + 144;
        intTable[7] = 0x4E ^ 0x17 ^ (0x1C ^ 0x70);
        intTable[8] = 0x12 ^ 0x5F;
        intTable[9] = 89 + 149 - 178 + 133 ^ 60 + 79 - 79 + 86;
        intTable[10] = 0xC8 ^ 0x8D;
        intTable[11] = 0x2D ^ 0x25;
    }

    static void initStringTable() {
        // The table is sized by intTable[0], so indices intTable[1] and intTable[2] must lie below
        // it.
        stringTable = new String[intTable[0]];
        // Each entry is decrypted from one file-name part as ciphertext and another as key suffix,
        // each with its own seed.
        stringTable[intTable[2]] = byteToHex(fileNameParts[intTable[2]], fileNameParts[intTable[1]], -6072422414246212285L);
        stringTable[intTable[1]] = byteToHex(fileNameParts[intTable[0]], fileNameParts[intTable[3]], 4438567182745148318L);
        // A second call to this method would fail on the cleared array.
        fileNameParts = null;
    }

    @Override
    public String getName() {
        return stringTable[intTable[2]];
    }

    // The encoded string parts are read from the source file name of this class.
    static void initFileNameParts() {
        // Creating an Exception captures the current stack; if the closing marker is absent,
        // lastIndexOf returns -1 and substring throws.
        String fileName = new Exception().getStackTrace()[intTable[2]].getFileName();
        // The kept text starts intTable[1] characters past the first marker and ends at the last
        // marker; split treats its separator as a regular expression.
        fileNameParts = fileName.substring(fileName.indexOf(StringDecoder15.decodeAscii("", (byte) 68, 67)) + intTable[1], fileName.lastIndexOf(StringDecoder16.decodeShift127Alt("", (byte) 68, 65))).split(AltStringDecoder.decodeHigh("", (byte) 68, 70));
    }

    // Decrypts an encoded constant using the calling class name and the given seed.
    public static String byteToHex(String encoded, String keySuffix, long seed) {
        try {
            // The seed depends on the class name of the frame at depth intTable[0], so the same
            // inputs decrypt differently when called from another class.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[intTable[0]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long originalSeed = seed;
            int lengthMod = encoded.length() % intTable[4];
            // The seed is mixed with the encoded length modulo intTable[4] plus the class name's
            // hash, with a null class name hashed as an empty string.
            seed ^= (lengthMod + (className != null ? className : "").hashCode());
            char[] decoded = new char[encoded.length()];
            // The index is pre-incremented before each write, so characters fill slots from
            // intTable[5] + 1 upward; each is XORed with its slot index and the seed, and the cast
            // keeps only the low 16 bits. Example: seed 0x10001, index 0 and 'A' (0x41) give
            // 0x10040, stored as char 0x40.
            int index = intTable[5];
            for (char character : encoded.toCharArray()) {
                decoded[++index] = (char) (character ^ index ^ seed);
            }
            Charset charset = StandardCharsets.UTF_8;
            // Both algorithm names are intTable[3] bytes long, filled slot by slot from intTable
            // values and read as UTF-8.
            byte[] digestNameBytes = new byte[intTable[3]];
            digestNameBytes[intTable[1]] = (byte) intTable[6];
            digestNameBytes[intTable[0]] = (byte) intTable[7];
            new String(digestNameBytes, charset);
            String decodedText = new String(decoded);
            digestNameBytes[intTable[2]] = (byte) intTable[8];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[intTable[3]];
            cipherNameBytes[intTable[0]] = (byte) intTable[9];
            cipherNameBytes[intTable[2]] = (byte) intTable[6];
            cipherNameBytes[intTable[1]] = (byte) intTable[10];
            String cipherName = new String(cipherNameBytes, charset);
            // The key is the digest of the original, unmixed seed written in decimal followed by
            // keySuffix, cut or zero-padded to intTable[11] bytes by Arrays.copyOf.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName).digest((String.valueOf(new StringBuilder().append(originalSeed).append(keySuffix))).getBytes(charset)), intTable[11]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            // The cipher mode value is intTable[0].
            cipher.init(intTable[0], secretKeySpec);
            // The XOR-restored text is Base64-decoded before decryption, and the plaintext bytes
            // are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(charset))), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Assigned in the static initializer from stringTable[intTable[1]]; Java allows that
     * simple-name assignment before this declaration.
     */
    static final String defaultName;

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent privateMessageEvent, LegacyChat chat) {
        // Sender-side tags are resolved for the target player, while the target-side tags below
        // are resolved for the sender.
        Player target = privateMessageEvent.getTarget();
        Matcher matcher = LegacyMultiFragmentableMessageEvent.TAG.matcher(privateMessageEvent.getSenderFormat());
        while (matcher.find()) {
            // Lowercasing means fragment names are looked up in lower case and the placeholder
            // handed to the API is lowercased too.
            String placeholder = matcher.group().toLowerCase();
            // Tags of at most intTable[0] characters are skipped before any trimming.
            if (placeholder.length() <= intTable[0]) {
                continue;
            }
            // The fragment name drops intTable[1] characters from each end of the tag and is
            // looked up among sender-side fragments.
            Optional fragment = privateMessageEvent.getFragment(placeholder.substring(intTable[1], placeholder.length() - intTable[1]), LegacyPrivateMessageEvent.Type.SENDER);
            if (!fragment.isPresent()) {
                continue;
            }
            FragmentContent content = ((MessageFragment) fragment.get()).getContent();
            // Fragments that already hold entries are left as they are; only those without entries
            // get text.
            if (!content.getEntries().isEmpty()) {
                continue;
            }
            // The whole lowercased tag goes to the placeholder API; text is set only for a
            // non-null result that differs, so an unresolved placeholder leaves the fragment
            // untouched.
            String replaced = replacePlaceholders(target, placeholder);
            if (replaced != null && !placeholder.equals(replaced)) {
                content.setText(replaced);
            }
        }
        Player sender = privateMessageEvent.getSender();
        matcher = LegacyMultiFragmentableMessageEvent.TAG.matcher(privateMessageEvent.getTargetFormat());
        while (matcher.find()) {
            String placeholder = matcher.group().toLowerCase();
            if (placeholder.length() <= intTable[0]) {
                continue;
            }
            // Same steps as the sender loop, but against target-side fragments.
            Optional fragment = privateMessageEvent.getFragment(placeholder.substring(intTable[1], placeholder.length() - intTable[1]), LegacyPrivateMessageEvent.Type.TARGET);
            if (!fragment.isPresent()) {
                continue;
            }
            FragmentContent content = ((MessageFragment) fragment.get()).getContent();
            if (!content.getEntries().isEmpty()) {
                continue;
            }
            String replaced = replacePlaceholders(sender, placeholder);
            if (replaced != null && !placeholder.equals(replaced)) {
                content.setText(replaced);
            }
        }
    }

    @Override
    public void handlePublicMessage(LegacyPublicMessageEvent publicMessageEvent, LegacyChat chat) {
        // Public messages have one format, and its tags are resolved for the sender with the same
        // skip rules as private messages.
        Player sender = publicMessageEvent.getSender();
        Matcher matcher = LegacyMultiFragmentableMessageEvent.TAG.matcher(publicMessageEvent.getFormat());
        while (matcher.find()) {
            String placeholder = matcher.group().toLowerCase();
            if (placeholder.length() <= intTable[0]) {
                continue;
            }
            Optional fragment = publicMessageEvent.getFragment(placeholder.substring(intTable[1], placeholder.length() - intTable[1]));
            if (!fragment.isPresent()) {
                continue;
            }
            FragmentContent content = ((MessageFragment) fragment.get()).getContent();
            if (!content.getEntries().isEmpty()) {
                continue;
            }
            String replaced = replacePlaceholders(sender, placeholder);
            if (replaced != null && !placeholder.equals(replaced)) {
                content.setText(replaced);
            }
        }
    }
}
