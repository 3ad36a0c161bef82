/*
 * Runs a per-player chat-channel editing session and decrypts the two prompt lines it shows. The
 * constructor sends those prompts, registers the session in ChannelInventory.editors under the
 * lowercased player name and closes the player's inventory. closeEditor schedules the inventory to
 * reopen, drops the registration and, unless cancelled, saves the channel and reloads all
 * channels. A static initializer fills an int table, reads encoded text from the class's source
 * file name and decrypts it into messages before any instance exists. Every later step indexes
 * through constants, so the table must be filled first.
 */
package com.prisarel.chat.channel.editor;

import com.prisarel.chat.LegacyMessage;

import com.prisarel.chat.channel.LegacyChannel;
import com.prisarel.chat.LiteralDecoder;
import com.prisarel.chat.TokenDecoder;
import com.prisarel.chat.SymbolDecoder;
import com.prisarel.chat.CharDecoder;
import com.prisarel.chat.TextDecoder;
import com.prisarel.chat.ByteStringDecoder;
import com.prisarel.chat.MarkerDecoder;
import com.prisarel.chat.FieldDecoder;
import com.prisarel.chat.ConstantDecoder;
import com.prisarel.chat.PairDecoder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * One editing session per player; the shared editors map is keyed by the lowercased name, the same
 * key closeEditor removes, so capitalisation never makes two keys for one player.
 */
public class ChannelEditor {

    @Getter
    public final Player player;
    @Getter
    public final EditorState state;
    public final ChannelInventory inventory;

    public ChannelEditor(
            ChannelInventory inventory,
            Player player,
            EditorState state) {
        this.inventory = inventory;

        // messages must already hold decrypted text here; the first prompt joins the decrypted
        // label with editorPrompt, formatted with a fresh Object array sized by constants[0].
        player.sendMessage(messages[constants[0]] + LegacyMessage.editorPrompt.format(new Object[constants[0]]));
        player.sendMessage(messages[constants[1]]);
        this.player = player;
        this.state = state;
        ChannelInventory.editors.put(player.getName().toLowerCase(), this);

        player.closeInventory();
    }

    /**
     * Delegates to the inventory with this session's player and may return null.
     */
    public @Nullable LegacyChannel getChannel() {
        return inventory.getChannel(player);
    }

    public final void openInventory() {
        inventory.openInventory(player);
    }

    /**
     * channel is only touched when cancel is false, so a cancelled close may pass null; the reopen
     * task and the unregistering happen either way.
     */
    public void closeEditor(LegacyChannel channel, boolean cancel) {
        // The reopen is handed to the plugin scheduler, with the flag taken from constants[0] !=
        // 0, instead of opening the inventory directly inside this call.
        inventory.plugin.runTask(constants[0] != 0, this::openInventory);
        ChannelInventory.editors.remove(player.getName().toLowerCase());
        if (!cancel) {
            channel.save();
            // Reload runs after save so channel management picks up the stored state.
            inventory.plugin.getChannelManagement().reloadChannels();
            player.sendMessage(LegacyMessage.editorSaved.format(new Object[constants[0]]));
        }
    }

    /**
     * Integer table used as array indexes, array sizes and byte or char values by the methods
     * below.
     */
    public static int[] constants;
    /**
     * Parts read from the source file name; cleared once decodeMessages has used them.
     */
    public static String[] encodedStrings;
    /**
     * Decrypted prompt texts; a slot stays null when its decryption fails.
     */
    public static String[] messages;

    static {
        // Order matters: loadEncodedStrings and decodeMessages read constants, and decodeMessages
        // reads encodedStrings.
        initConstants();
        loadEncodedStrings();
        decodeMessages();
    }

    public static void initConstants() {
        // Entries come from constant XOR expressions, some mixed with lengths of decoder results.
        constants = new int[29];
        constants[0] = (0x52 ^ 0x69 ^ (0x1d ^ 0x15)) & (0x12 ^ 0x6b ^ (0xe6 ^ 0xac) ^ -ByteStringDecoder.decode("", (byte) 74, 67).length());
        constants[1] = LiteralDecoder.decode("", (byte) 74, 69).length();
        constants[2] = PairDecoder.decode("", (byte) 74, 69).length();
        constants[3] = PairDecoder.decodeAlternate("", (byte) 74, 67).length();
        constants[4] = 0x74 ^ 0x7c;
        constants[5] = 0x1c ^ 0x19;
        constants[6] = 0xdd ^ 0xb4;
        constants[7] = 0xeb ^ 0x9c;
        constants[8] = 0xa6 ^ 0xa2;
        constants[9] = 0xd7 ^ 0xb1;
        constants[10] = 0xe2 ^ 0xa6;
        constants[11] = (0xe ^ 0x39) ^ SymbolDecoder.decode("", (byte) 74, 65).length();
        constants[12] = 0x95 ^ 0x93;
        constants[13] = 0xf9 ^ 0x8a;
        constants[14] = 0x81 ^ 0x86;
        constants[15] = 0xd9 ^ 0xb1;
        constants[16] = (27 + 135 - 114 + 161) ^ (150 + 138 - 270 + 138);
        constants[17] = (0x23 ^ 0x39) ^ (0x75 ^ 0x03);
        constants[18] = 0xe7 ^ 0xa5;
        constants[19] = 0x2d ^ 0x41 ^ CharDecoder.decode("", (byte) 74, 69).length();
        constants[20] = (219 + 23 - 112 + 116) ^ (141 + 170 - 264 + 149);
        constants[21] = (0x7f ^ 0x4e) ^ (0x2c ^ 0x24);
        constants[22] = 0x5e ^ 0x69;
        constants[23] = -FieldDecoder.decode("", (byte) 74, 70).length();
        constants[24] = (0x4c ^ 0x4a) ^ (0x00 ^ 0x3a);
        constants[25] = 0x85 ^ 0x8f;
        constants[26] = 0x35 ^ 0x21 ^ (0xb6 ^ 0xab);
        constants[27] = 0x2e ^ 0x7d;
        constants[28] = (53 + 118 - -15 + 52) ^ (11 + 61 - 3 + 102);
    }

    public static void loadEncodedStrings() {
        // The encoded strings are read from this class's source file name.
        String source = new Exception().getStackTrace()[constants[0]].getFileName();
        // Keeps the text between the first start marker (skipping constants[1] characters past its
        // index) and the last end marker, then splits it on a separator; if a marker is absent the
        // bounds are invalid and class initialisation fails.
        encodedStrings = source
                .substring(source.indexOf(TokenDecoder.decode("", (byte) 76, 69)) + constants[1],
                        source.lastIndexOf(MarkerDecoder.decode("", (byte) 76, 71)))
                .split(FieldDecoder.decode("", (byte) 76, 70));
    }

    public static void decodeMessages() {
        // Sized by constants[2]; only two slots are filled.
        messages = new String[constants[2]];
        messages[constants[0]] = decryptLabel(
                encodedStrings[constants[0]],
                encodedStrings[constants[1]],
                5362078916224240880L
        );
        messages[constants[1]] = decryptMessage(
                encodedStrings[constants[2]],
                encodedStrings[constants[3]],
                -7789682168905496168L
        );
        // After this, a second call to decodeMessages would fail on the null array.
        encodedStrings = null;
    }

    /**
     * Builds the cipher and digest names from byte tables, derives the key by digesting the
     * timestamp's decimal text followed by password, strips framing from encrypted, then
     * Base64-decodes and decrypts; any exception is printed and yields null.
     */
    public static String decryptLabel(String encrypted, String password, long timestamp) {
        try {
            byte[] cipherNameBytes = new byte[constants[4]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[constants[5]] = (byte) constants[6];
            cipherNameBytes[constants[3]] = (byte) constants[7];
            byte[] digestNameBytes = new byte[constants[3]];
            cipherNameBytes[constants[8]] = (byte) constants[9];
            digestNameBytes[constants[1]] = (byte) constants[10];
            digestNameBytes[constants[2]] = (byte) constants[11];
            cipherNameBytes[constants[12]] = (byte) constants[13];
            cipherNameBytes[constants[14]] = (byte) constants[15];
            new String(digestNameBytes, charset);
            digestNameBytes[constants[0]] = (byte) constants[16];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[constants[1]] = (byte) constants[17];
            cipherNameBytes[constants[0]] = (byte) constants[18];
            cipherNameBytes[constants[2]] = (byte) constants[19];
            String cipherName = new String(cipherNameBytes, charset);
            MessageDigest messageDigest = MessageDigest.getInstance(digestName);
            // For example, timestamp 42 and password "ab" give the key source text "42ab".
            byte[] keySource = (String.valueOf(timestamp) + password).getBytes(charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(messageDigest.digest(keySource), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            // The int passed as the mode comes from the table rather than a named Cipher constant.
            cipher.init(constants[2], secretKeySpec);
            String remaining = encrypted;
            int markerIndex = encrypted.length();
            char[] digits = new char[constants[2]];
            digits[constants[0]] = (char) constants[20];
            digits[constants[1]] = (char) constants[21];
            String number = new String(digits);
            markerIndex += markerIndex * constants[23];
            int offset = constants[22];
            // One character of the input, compared with a value computed from the table, decides
            // whether the trailing length field uses the long or the short width.
            int longSuffix = remaining.charAt(markerIndex) == (char) (constants[24] / (Integer.parseInt(number) + constants[1]) * constants[25] + constants[26]) + offset
                    ? constants[1]
                    : constants[0];
            int longLength = constants[2];
            int shortLength = longLength - constants[1];
            int suffixLength;
            if (longSuffix != 0) {
                suffixLength = longLength;
                if (((0xe5 ^ 0xba) & ~(0x2f ^ 0x70)) > ByteStringDecoder.decode("", (byte) 24, 67).length()) {
                    return null;
                }
            } else {
                suffixLength = shortLength;
            }
            // The trailing digits give how many leading characters to drop; a trailer of "07" with
            // width 2 parses to 7 and removes the first seven characters.
            String lengthText = remaining.substring(remaining.length() - suffixLength);
            int prefixLength = Integer.parseInt(lengthText);
            double filler = 25.6737373474;
            remaining = remaining.substring(prefixLength);
            int endTrim;
            if (longSuffix != 0) {
                endTrim = longLength;
                if (((0xaf ^ 0x99) & ~(0xa4 ^ 0x92)) == ConstantDecoder.decode("", (byte) 24, 68).length()) {
                    return null;
                }
            } else {
                endTrim = shortLength;
            }
            // Skips constants[1] more leading characters and endTrim trailing ones, leaving the
            // Base64 body.
            byte[] payload = remaining.substring(constants[1], remaining.length() - endTrim).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Unmasks encrypted with a value tied to the calling class, then Base64-decodes and decrypts
     * it with a digest-derived key; any exception is printed and yields null.
     */
    public static String decryptMessage(String encrypted, String password, long timestamp) {
        try {
            // The frame at depth constants[2] is the caller whose class name feeds the mask, so
            // moving this call to another class changes the result.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[constants[2]];
            long originalTimestamp = timestamp;
            stackTraceElement.getLineNumber();
            String className = stackTraceElement.getClassName();
            String classKey;
            if (className != null) {
                classKey = className;
                if (-TextDecoder.decode("", (byte) 69, 70).length() > 0) {
                    return null;
                }
            } else {
                classKey = "";
            }
            // The character mask depends on the calling class name.
            timestamp = originalTimestamp ^ classKey.hashCode() + (encrypted.length() % constants[5]);
            char[] decoded = new char[encrypted.length()];
            // The pre-increment in the loop advances index before each store, so the same value
            // serves as array position and per-character mask.
            int index = constants[23];
            for (char character : encrypted.toCharArray()) {
                // Casting to char keeps only the low 16 bits of the combined mask.
                decoded[++index] = (char) (character ^ index ^ timestamp);
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[constants[3]];
            digestNameBytes[constants[1]] = (byte) constants[10];
            digestNameBytes[constants[2]] = (byte) constants[11];
            new String(digestNameBytes, charset);
            String decodedText = new String(decoded);
            digestNameBytes[constants[0]] = (byte) constants[16];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[constants[3]];
            cipherNameBytes[constants[2]] = (byte) constants[27];
            cipherNameBytes[constants[0]] = (byte) constants[10];
            cipherNameBytes[constants[1]] = (byte) constants[28];
            String cipherName = new String(cipherNameBytes, charset);
            MessageDigest messageDigest = MessageDigest.getInstance(digestName);
            // The key uses the unmixed timestamp, so the class name affects only the character
            // mask, not the key.
            byte[] keySource = (String.valueOf(originalTimestamp) + password).getBytes(charset);
            // Truncates or zero-pads the digest to exactly constants[4] key bytes.
            byte[] keyBytes = Arrays.copyOf(messageDigest.digest(keySource), constants[4]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[2], secretKeySpec);
            byte[] plainBytes = cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(charset)));
            return new String(plainBytes, charset);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
