/*
 * Loads a table of integers and a table of decrypted strings into static fields of nChatBungee,
 * then uses those strings as channel names, JSON keys and log text. The static initializer fills
 * the integer table, splits key material out of the runtime-reported source file name, and
 * decrypts every string slot, in that order. Each later method indexes both tables, so none of it
 * works until class initialization has finished. onPluginMessage takes a JSON packet from a
 * backend server, stamps it with that server's name and forwards it to all servers or to a listed
 * subset. enablePlugin logs startup lines, registers a channel and starts a repeating broadcast of
 * which server each online player is on.
 */
package com.prisarel.chat;

import com.prisarel.chat.bungee.nChatBungee;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Proxy listener and plugin in one object; the constructor, event handler and scheduled task all
 * read the shared string table filled during class initialization.
 */
public class PlayerListRelay extends NChatPlugin implements Listener {
    private static int[] numberTable;
    private static String[] stringTable;

    /**
     * Must run after initConstants, because both the stack frame index and the substring offset
     * come from the constants table.
     */
    private static void splitKeyParts() {
        // Takes the frame at index constants[0] of a fresh exception's trace and reads the source
        // file name the runtime reports for it; if that name is null, the indexOf call below
        // throws and class initialization fails.
        String fileName = new Exception().getStackTrace()[nChatBungee.constants[0]].getFileName();
        // Cuts the text between the first occurrence of one decoded marker (skipping constants[1]
        // characters past it) and the last occurrence of another, then splits it into the key
        // parts that decryptStrings consumes in pairs.
        nChatBungee.keyParts = fileName.substring(
                fileName.indexOf(MarkerDecoder.decodeAscii("", (byte) 73, 65)) + nChatBungee.constants[1],
                fileName.lastIndexOf(CharStringDecoder.decodeAscii("", (byte) 73, 65)))
                .split(SplitDecoder.decodeOffset("", (byte) 73, 69));
    }

    /**
     * Allocates constants[26] slots (0xb ^ 0x11 = 26) and fills each one; a slot stays null when
     * its decrypt call catches an exception.
     */
    private static void decryptStrings() {
        nChatBungee.strings = new String[nChatBungee.constants[26]];
        // The first eleven slots each take two consecutive key parts as ciphertext and key text,
        // so keyParts needs at least 22 entries or this throws ArrayIndexOutOfBoundsException.
        nChatBungee.strings[nChatBungee.constants[0]] = nChatBungee.decryptCaller(
                nChatBungee.keyParts[nChatBungee.constants[0]], nChatBungee.keyParts[nChatBungee.constants[1]],
                -3625145181187622641L);
        // decryptPayload and decryptCaller are not interchangeable: decryptCaller seeds its
        // character pass with the calling class name, so an entry must go through the same routine
        // that produced it.
        nChatBungee.strings[nChatBungee.constants[1]] = nChatBungee.decryptPayload(
                nChatBungee.keyParts[nChatBungee.constants[2]], nChatBungee.keyParts[nChatBungee.constants[3]],
                7824941896190295004L);
        nChatBungee.strings[nChatBungee.constants[2]] = nChatBungee.decryptPayload(
                nChatBungee.keyParts[nChatBungee.constants[4]], nChatBungee.keyParts[nChatBungee.constants[5]],
                3805664554655131270L);
        nChatBungee.strings[nChatBungee.constants[3]] = nChatBungee.decryptCaller(
                nChatBungee.keyParts[nChatBungee.constants[6]], nChatBungee.keyParts[nChatBungee.constants[7]],
                -7381835716775645324L);
        nChatBungee.strings[nChatBungee.constants[4]] = nChatBungee.decryptPayload(
                nChatBungee.keyParts[nChatBungee.constants[8]], nChatBungee.keyParts[nChatBungee.constants[9]],
                -8359104988165048329L);
        nChatBungee.strings[nChatBungee.constants[5]] = nChatBungee.decryptCaller(
                nChatBungee.keyParts[nChatBungee.constants[10]], nChatBungee.keyParts[nChatBungee.constants[11]],
                -6806641646816123735L);
        nChatBungee.strings[nChatBungee.constants[6]] = nChatBungee.decryptPayload(
                nChatBungee.keyParts[nChatBungee.constants[12]], nChatBungee.keyParts[nChatBungee.constants[13]],
                7555719329419079479L);
        nChatBungee.strings[nChatBungee.constants[7]] = nChatBungee.decryptPayload(
                nChatBungee.keyParts[nChatBungee.constants[14]], nChatBungee.keyParts[nChatBungee.constants[15]],
                6384084708280602942L);
        nChatBungee.strings[nChatBungee.constants[8]] = nChatBungee.decryptCaller(
                nChatBungee.keyParts[nChatBungee.constants[16]], nChatBungee.keyParts[nChatBungee.constants[17]],
                2800765708390049432L);
        nChatBungee.strings[nChatBungee.constants[9]] = nChatBungee.decryptPayload(
                nChatBungee.keyParts[nChatBungee.constants[18]], nChatBungee.keyParts[nChatBungee.constants[19]],
                1729690754685156193L);
        nChatBungee.strings[nChatBungee.constants[10]] = nChatBungee.decryptCaller(
                nChatBungee.keyParts[nChatBungee.constants[20]], nChatBungee.keyParts[nChatBungee.constants[21]],
                4979269648839017357L);
        // From this slot on, the ciphertext and key text come from decoder calls instead of
        // keyParts.
        nChatBungee.strings
                [nChatBungee.constants[11]] = nChatBungee.decryptPayload(LengthProbeDecoder.decodeOffset("", (byte) 80, 69),
                KeyTextDecoder.decodeShiftBack("", (byte) 80, 68), 5772627519755493996L);
        nChatBungee.strings[nChatBungee.constants[12]] = nChatBungee.decryptPayload(
                CipherTextDecoder.decodeOffset("",
                        (byte) 80, 69), CharStringDecoder.decodeShift("", (byte) 80, 70), -3982185949883543501L);
        nChatBungee.strings[nChatBungee.constants[13]] = nChatBungee.decryptPayload(
                StringShiftDecoder.decodeShiftBack("", (byte) 80, 68), ShiftTextDecoder.decodeShift("",
                (byte) 80, 70), 5322006874902036643L);
        nChatBungee.strings[nChatBungee.constants[14]] = nChatBungee.decryptPayload(
                AsciiTextDecoder.decodeAscii("", (byte) 80, 65), OffsetTextDecoder.decodeShiftBack("",
                (byte) 80, 68), 4567065851523642290L);
        nChatBungee.strings[nChatBungee.constants[15]] = nChatBungee.decryptPayload(
                KeyTextDecoder.decodeOffset("", (byte) 80, 69), TextDecoder.decodeShiftBack("",
                (byte) 80, 68), -5464340648901073401L);
        nChatBungee.strings
                [nChatBungee.constants[16]] = nChatBungee.decryptCaller(FullTextDecoder.decodeAscii("", (byte) 80, 65),
                LegacyChatStringDecoder.decodeWide("", (byte) 80, 71),
                6270960920764971644L);
        nChatBungee.strings
                [nChatBungee.constants[17]] = nChatBungee.decryptPayload(CharStringDecoder.decodeShiftBack("", (byte) 80, 68),
                FullTextDecoder.decodeWide("", (byte) 80, 71), 4488601210366520209L);
        nChatBungee.strings
                [nChatBungee.constants[18]] = nChatBungee.decryptCaller(OffsetTextDecoder.decodeAscii("", (byte) 80, 65),
                UnshiftDecoder.decodeWide("", (byte) 80, 71), -2923772976291948643L);
        nChatBungee.strings
                [nChatBungee.constants[19]] = nChatBungee.decryptPayload(NarrowTextDecoder.decodeShiftBack("", (byte) 80, 68),
                ShiftTextDecoder.decodeShift("", (byte) 80, 70), 3952927126697870207L);
        nChatBungee.strings
                [nChatBungee.constants[20]] = nChatBungee.decryptCaller(CharShiftDecoder.decodeShift("", (byte) 80, 70),
                ShiftTextDecoder.decodeCjk("", (byte) 80, 67), -8030849703548338542L);
        nChatBungee.strings
                [nChatBungee.constants[21]] = nChatBungee.decryptPayload(AsciiTextDecoder.decodeWide("", (byte) 80, 71),
                BoundTextDecoder.decodeAscii("", (byte) 80, 65), 3228942028364482157L);
        nChatBungee.strings
                [nChatBungee.constants[22]] = nChatBungee.decryptPayload(OffsetShiftDecoder.decodeOffset("", (byte) 80, 69),
                PackedStringDecoder.decodeCjk("", (byte) 80, 67), -4643701823715706529L);
        nChatBungee.strings
                [nChatBungee.constants[23]] = nChatBungee.decryptCaller(HalfTextDecoder.decodeShiftBack("", (byte) 80, 68),
                CharShiftDecoder.decodeOffset("", (byte) 80, 69), 6608269524412817006L);
        nChatBungee.strings
                [nChatBungee.constants[24]] = nChatBungee.decryptPayload(AltStringDecoder.decodeOffset("", (byte) 80, 69),
                NarrowTextDecoder.decodeWide("", (byte) 80, 71), 8688774842058391783L);
        nChatBungee.strings
                [nChatBungee.constants[25]] = nChatBungee.decryptPayload(TextDecoder.decodeShift("", (byte) 80, 70),
                AltStringDecoder.decodeShiftBack("", (byte) 80, 68), 447665127276374129L);
        // Key parts are dropped once every slot is filled; calling decryptStrings again would then
        // throw a NullPointerException.
        nChatBungee.keyParts = null;
    }

    /**
     * Every other static routine indexes this table, so it must be the first step of class
     * initialization.
     */
    private static void initConstants() {
        nChatBungee.constants = new int[45];
        // Several entries are derived from decoded string lengths, so their values depend on those
        // decoders and cannot be read off this method alone.
        nChatBungee.constants[0] = (0x64 ^ 4 ^ (0xdb ^ 0xac)) & (0x42 ^ 0x79 ^ (0x84 ^ 0xa8)
                ^ -FullTextDecoder.decodeWide("", (byte) 44, 71).length());
        nChatBungee.constants[1] = OffsetTextDecoder.decodeAscii("", (byte) 44, 65).length();
        nChatBungee.constants[2] = CharShiftDecoder.decodeAscii("", (byte) 44, 65).length();
        nChatBungee.constants[3] = PrefixTextDecoder.decodeAscii("", (byte) 44, 65).length();
        // The additions bind tighter than ^, so this is 131 ^ 135 = 4; entries 5 to 10 below
        // likewise evaluate to their own index, for example 0x4d ^ 0x48 = 5.
        nChatBungee.constants[4] = 51 + 40 - 51 + 91 ^ 0 + 72 - 32 + 95;
        nChatBungee.constants[5] = 0x4d ^ 0x48;
        nChatBungee.constants[6] = 0x5c ^ 0x5a;
        nChatBungee.constants[7] = 0xc3 ^ 0xc4;
        nChatBungee.constants[8] = 0x4c ^ 0x44;
        nChatBungee.constants[9] = 0xab ^ 0xa2;
        nChatBungee.constants[10] = 0x68 ^ 0x5e ^ (0x1d ^ 0x21);
        nChatBungee.constants[11] = 24 + 127 - 1 + 6 ^ 73 + 114 - 152 + 116;
        nChatBungee.constants[12] = 102 + 136 - 97 + 2 ^ 127 + 124 - 157 + 37;
        nChatBungee.constants[13] = 0x63 ^ 0x6e;
        nChatBungee.constants[14] = 0x60 ^ 0x6e;
        nChatBungee.constants[15] = 1 ^ 0x36 ^ (0x1b ^ 0x23);
        nChatBungee.constants[16] = 0x21 ^ 0x31;
        nChatBungee.constants[17] = 0xfc ^ 0x92 ^ 66 + 116 - 136 + 81;
        nChatBungee.constants[18] = 0x37 ^ 0x25;
        nChatBungee.constants[19] = 0x88 ^ 0x9b;
        nChatBungee.constants[20] = 0x45 ^ 0x51;
        nChatBungee.constants[21] = 0x65 ^ 0x6b ^ (0x2b ^ 0x30);
        nChatBungee.constants[22] = 0x23 ^ 0x35;
        nChatBungee.constants[23] = UnshiftDecoder.decodeWide("", (byte) 44, 71).length() ^ (0x9a ^ 0x8e);
        nChatBungee.constants[24] = 103 + 129 - 222 + 143 ^ 78 + 128 - 200 + 123;
        nChatBungee.constants[25] = 0x1f ^ 6;
        nChatBungee.constants[26] = 0xb ^ 0x11;
        // Used as the starting index in decryptCaller and as a multiplier in decryptPayload's
        // check, so both rely on this negated length.
        nChatBungee.constants[27] = -HalfTextDecoder.decodeWide("", (byte) 44, 71).length();
        nChatBungee.constants[28] = 0x12 ^ 9 ^ (0x17 ^ 0x48);
        nChatBungee.constants[29] = 0x44 ^ 0xf ^ (0xf5 ^ 0x8b);
        nChatBungee.constants[30] = 0xf9 ^ 0xb4;
        nChatBungee.constants[31] = 0x60 ^ 0x31
                ^ CharShiftDecoder.decodeOffset("", (byte) 44, 69).length();
        nChatBungee.constants[32] = 19 + 58 - -46 + 79 ^ 111 + 70 - 88 + 50;
        nChatBungee.constants[33] = 0x4d ^ 0x3c ^ (0xa5 ^ 0xbd);
        nChatBungee.constants[34] = 0xda ^ 0x8e ^ (0x4b ^ 0x68);
        nChatBungee.constants[35] = 0xcb ^ 0xad;
        nChatBungee.constants[36] = 0x62 ^ 0x11;
        nChatBungee.constants[37] = 130 + 62 - 10 + 51 ^ 102 + 51 - 83 + 59;
        nChatBungee.constants[38] = 0xc9 ^ 0x84 ^ (0xb9 ^ 0x98);
        nChatBungee.constants[39] = 86 + 21 - 78 + 106 ^ 96 + 169 - 91 + 23;
        nChatBungee.constants[40] = 133 + 89 - 94 + 106 ^ 36 + 57 - -37 + 3;
        nChatBungee.constants[41] = 0x60 ^ 0x64 ^ (0x18 ^ 0x2e);
        nChatBungee.constants[42] = 0xb3 ^ 0xc6 ^ (0x40 ^ 0xc);
        nChatBungee.constants[43] = 0x5c ^ 0x6b;
        nChatBungee.constants[44] = 0xbf ^ 0x83;
    }

    /**
     * Reverses a per-character XOR keyed by the seed and the caller's class, then Base64-decodes
     * and decrypts the result with a key hashed from s_key and s_key2; on any failure it prints
     * the trace and returns null.
     */
    public static String decryptCaller(String text, String s_key2, long s_key) {
        try {
            // The class name at this trace depth feeds the seed, so calling from a different class
            // or through an extra frame yields a different result.
            final StackTraceElement caller = Thread.currentThread().getStackTrace()[nChatBungee.constants[2]];
            final String className = caller.getClassName();
            // Operator precedence makes this s_key ^ ((length % constants[5]) + hash); with
            // constants[5] = 5 and a 12-character text it is s_key ^ (2 + hash).
            final long seed = s_key ^ text.length() % nChatBungee.constants[5]
                    + (className != null ? className : "").hashCode();
            final char[] decrypted = new char[text.length()];
            // The loop increments before writing, so index must start one below zero for the first
            // character to land in slot 0.
            int index = nChatBungee.constants[27];
            for (char c : text.toCharArray()) {
                // Each character is XORed with its position and with the low 16 bits of the seed,
                // because the cast to char keeps only those bits.
                decrypted[++index] = (char) (c ^ index ^ seed);
            }

            final Charset charset = StandardCharsets.UTF_8;
            final byte[] digestName = new byte[nChatBungee.constants[3]];
            digestName[nChatBungee.constants[1]] = (byte) nChatBungee.constants[28];
            digestName[nChatBungee.constants[2]] = (byte) nChatBungee.constants[29];
            final String decoded = new String(decrypted);
            digestName[nChatBungee.constants[0]] = (byte) nChatBungee.constants[30];
            final String algorithm = new String(digestName, charset);
            final byte[] cipherName = new byte[nChatBungee.constants[3]];
            cipherName[nChatBungee.constants[2]] = (byte) nChatBungee.constants[31];
            cipherName[nChatBungee.constants[0]] = (byte) nChatBungee.constants[28];
            cipherName[nChatBungee.constants[1]] = (byte) nChatBungee.constants[32];
            final String cryptographyAlgorithm = new String(cipherName, charset);
            // The key is the digest of the decimal form of s_key followed by s_key2, cut down to
            // constants[8] bytes.
            final byte[] data = Arrays.copyOf(MessageDigest.getInstance(algorithm)
                    .digest((s_key + s_key2).getBytes(charset)), nChatBungee.constants[8]);
            final SecretKeySpec s_key3 = new SecretKeySpec(data, cryptographyAlgorithm);
            final Cipher cipher = Cipher.getInstance(cryptographyAlgorithm);
            // The mode argument is constants[2]; in javax.crypto a mode value of 2 means
            // DECRYPT_MODE.
            cipher.init(nChatBungee.constants[2], s_key3);
            // The XOR pass must yield valid Base64, otherwise decoding throws and the catch below
            // returns null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(decoded.getBytes(charset))), charset);
        } catch (Exception exception) {
            // Callers get null rather than an exception, so a failed slot only shows up later as a
            // null string.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike decryptCaller, this ignores the caller and uses the full digest as the key, but it
     * expects the text to be wrapped in a length prefix and a digit suffix.
     */
    public static String decryptPayload(String text, String s_key2, long s_key) {
        try {
            // The cipher and digest names are assembled byte by byte from the constants table, so
            // changing those entries changes the algorithm looked up.
            final byte[] cipherName = new byte[nChatBungee.constants[8]];
            final Charset charset = StandardCharsets.UTF_8;
            cipherName[nChatBungee.constants[5]] = (byte) nChatBungee.constants[33];
            cipherName[nChatBungee.constants[3]] = (byte) nChatBungee.constants[34];
            final byte[] digestName = new byte[nChatBungee.constants[3]];
            cipherName[nChatBungee.constants[4]] = (byte) nChatBungee.constants[35];
            digestName[nChatBungee.constants[1]] = (byte) nChatBungee.constants[28];
            digestName[nChatBungee.constants[2]] = (byte) nChatBungee.constants[29];
            cipherName[nChatBungee.constants[6]] = (byte) nChatBungee.constants[36];
            cipherName[nChatBungee.constants[7]] = (byte) nChatBungee.constants[37];
            digestName[nChatBungee.constants[0]] = (byte) nChatBungee.constants[30];
            final String algorithm = new String(digestName, charset);
            cipherName[nChatBungee.constants[1]] = (byte) nChatBungee.constants[38];
            cipherName[nChatBungee.constants[0]] = (byte) nChatBungee.constants[39];
            cipherName[nChatBungee.constants[2]] = (byte) nChatBungee.constants[40];
            final String cryptographyAlgorithm = new String(cipherName, charset);
            // The key is the whole digest of the decimal s_key followed by s_key2, with no
            // truncation.
            final byte[] data = MessageDigest.getInstance(algorithm).digest((s_key + s_key2).getBytes(charset));
            final SecretKeySpec s_key3 = new SecretKeySpec(data, cryptographyAlgorithm);
            final Cipher cipher = Cipher.getInstance(cryptographyAlgorithm);
            cipher.init(nChatBungee.constants[2], s_key3);

            char[] keyChars = new char[nChatBungee.constants[2]];
            keyChars[nChatBungee.constants[0]] = (char) nChatBungee.constants[41];
            keyChars[nChatBungee.constants[1]] = (char) nChatBungee.constants[42];
            String key = new String(keyChars);
            // When constants[27] is -1 the index works out to zero, so this compares the first
            // character with a computed value; a match selects the longer digit suffix.
            int valid = text.charAt(text.length() + text.length() * nChatBungee.constants[27])
                    == (char) (nChatBungee.constants[44] / (Integer.parseInt(key) + nChatBungee.constants[1])
                    * nChatBungee.constants[10] + nChatBungee.constants[9]) + nChatBungee.constants[43]
                    ? nChatBungee.constants[1] : nChatBungee.constants[0];
            // The suffix is either constants[2] characters or one fewer, depending on the check
            // above.
            int longSuffix = nChatBungee.constants[2];
            int shortSuffix = longSuffix - nChatBungee.constants[1];

            // The trailing digits give a count; a NumberFormatException here is caught below and
            // turns into null.
            String keyLength = text.substring(text.length() - (valid != 0 ? longSuffix : shortSuffix));
            int length = Integer.parseInt(keyLength);

            // With a two-digit suffix, a text ending in "07" loses its first 7 characters here,
            // then one more character and the two suffix digits on the next line, leaving the
            // Base64 body.
            text = text.substring(length);
            // Both cuts depend on the same suffix choice, so the prefix count and suffix width
            // must agree or substring throws.
            text = text.substring(nChatBungee.constants[1], text.length() - (valid != 0 ? longSuffix : shortSuffix));

            byte[] b = text.getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(b)),
                    charset);
        } catch (Exception exception) {
            // As in decryptCaller, the error is printed and the caller receives null instead of an
            // exception.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The static initializer has already run by the time any constructor executes, so string slot
     * constants[0] is available to pass to the superclass.
     */
    public PlayerListRelay() {
        super(nChatBungee.strings[nChatBungee.constants[0]]);
    }

    static {
        // The order is fixed: constants first, then key parts read through those constants, then
        // decryption, which consumes and clears the key parts.
        nChatBungee.initConstants();
        nChatBungee.splitKeyParts();
        nChatBungee.decryptStrings();
    }

    @Override
    @EventHandler
    public void onPluginMessage(PluginMessageEvent event) {
        // Messages come from servers only, and only on the expected tag; anything else returns
        // before the payload is read.
        if (event.isCancelled()) return;
        if (!event.getTag().equals(nChatBungee.strings[nChatBungee.constants[14]])) return;
        if (!(event.getSender() instanceof Server)) return;

        // The finally block below runs on each exit from this try, including the early returns.
        BinaryReader reader = new BinaryReader(event.getData());
        try {
            if (!reader.hasRemaining()) return;
            // The first UTF string is a subchannel marker; a mismatch or a body with nothing after
            // it stops processing.
            if (!reader.readUTF().equals(nChatBungee.strings[nChatBungee.constants[15]])) return;
            if (!reader.hasRemaining()) return;

            String json = reader.readUTF();
            JSONObject packet = new JSONObject(json);
            // Stays null when the packet names no targets, which later means every registered
            // server gets the message.
            Set<String> targetServers = null;

            // Presence is tested under slot 16 but the array is read from slot 17, and
            // getJSONArray throws JSONException when that key is missing or not an array.
            if (packet.has(nChatBungee.strings[nChatBungee.constants[16]])) {
                JSONArray serverArray = packet.getJSONArray(nChatBungee.strings[nChatBungee.constants[17]]);
                targetServers = new HashSet<>();
                for (int i = nChatBungee.constants[0]; i < serverArray.length(); i++) {
                    targetServers.add(serverArray.getString(i));
                    // guard that depends on a decoded string's length
                    if ((0xb2 ^ 0xb6) <= LegacyChatStringDecoder.decodeShiftBack("", (byte) 107, 68).length()) {
                        return;
                    }
                }
            }

            // The originating server's name is written into the packet before forwarding,
            // replacing any value already stored under that key.
            String sender = ((Server) event.getSender()).getInfo().getName();
            packet.put(nChatBungee.strings[nChatBungee.constants[18]], sender);
            String[] values = new String[nChatBungee.constants[1]];
            values[nChatBungee.constants[0]] = packet.toString();
            // The whole packet, serialized back to text, travels as a single string after the
            // subchannel marker given as the first argument.
            byte[] data = BinaryReader.buildStrings(nChatBungee.strings[nChatBungee.constants[19]], values);
            // Without a target set this loop sends to every server the proxy knows, the sender
            // included; with one, servers not named in it are skipped.
            for (ServerInfo server : getProxy().getServers().values()) {
                if (targetServers != null && !targetServers.contains(server.getName())) {
                    if (GuardTextDecoder.decodeAscii("", (byte) 107, 65).length() == 0) {
                        return;
                    }
                    continue;
                }
                // The third argument is constants[0] != 0, so the constants table decides the
                // queueing flag passed to sendData.
                server.sendData(nChatBungee.strings[nChatBungee.constants[20]], data, nChatBungee.constants[0] != 0);
                if (((235 + 57 - 169 + 126 ^ 133 + 47 - 50 + 43) & (0xc8 ^ 0xbe ^ (0x37 ^ 0x15)
                        ^ -MarkerDecoder.decodeOffset("", (byte) 107, 69).length())) > (0x73 ^ 0x2b ^ (0 ^ 0x5c))) {
                    return;
                }
            }
        } finally {
            // Closing here releases the reader on normal exit, early return, and when a
            // JSONException from malformed packet text propagates out of the handler.
            if (Collections.singletonList(reader).get(nChatBungee.constants[0]) != null)
                reader.close();
        }
    }

    @Override
    protected void enablePlugin() {
        // The chat config read here only chooses which suffix the version log line gets.
        LegacyChatConfig connection = getNplugin().getSettings().getChatConfig();
        String prefix = nChatBungee.strings[nChatBungee.constants[1]];
        LegacyChatMessenger.debug(prefix + nChatBungee.strings[nChatBungee.constants[2]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.strings[nChatBungee.constants[3]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.strings[nChatBungee.constants[4]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.strings[nChatBungee.constants[5]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.strings[nChatBungee.constants[6]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.strings[nChatBungee.constants[7]]);
        String suffix;
        // A non-default config puts its string form into the suffix between two fixed pieces of
        // text.
        if (connection != LegacyChatConfig.DEFAULT) {
            suffix = nChatBungee.strings[nChatBungee.constants[9]] + connection
                    + nChatBungee.strings[nChatBungee.constants[10]];
            // guard that depends on a decoded string's length
            if (-LegacyChatStringDecoder.decodeAscii("", (byte) 74, 65).length() >= 0) {
                return;
            }
        } else {
            suffix = nChatBungee.strings[nChatBungee.constants[11]];
        }
        // The version line is logged after the six prefixed lines, then a line without the prefix.
        LegacyChatMessenger.debug(prefix + nChatBungee.strings[nChatBungee.constants[8]] + getVersion() + suffix);
        LegacyChatMessenger.debug(nChatBungee.strings[nChatBungee.constants[12]]);
        // This object is registered as the handler for the channel named by slot 13, which is how
        // onPluginMessage receives traffic.
        new LegacyChannelManager(this).registerChannel(nChatBungee.strings[nChatBungee.constants[13]], this);
        // Schedules the player-location broadcast with two five-second values; the first argument
        // is constants[1] != 0.
        runTaskTimer(nChatBungee.constants[1] != 0, () -> {
            JSONObject payload = (new JSONObject());
            JSONArray serverArray = new JSONArray();
            int index = nChatBungee.constants[0];
            for (ProxiedPlayer player : getProxy().getPlayers()) {
                // Players still connecting or switching have no current server and are left out of
                // the list instead of causing a NullPointerException.
                if (player.getServer() == null) {
                    continue;
                }
                JSONObject server = new JSONObject();
                server.put(nChatBungee.strings[nChatBungee.constants[21]], player.getName());
                server.put(nChatBungee.strings[nChatBungee.constants[22]], player.getServer().getInfo().getName());
                // The index only advances for added players, so the array has no gaps; with no
                // eligible players an empty array is still sent.
                serverArray.put(index++, server);
            }
            payload.put(nChatBungee.strings[nChatBungee.constants[23]], serverArray);
            String[] values = new String[nChatBungee.constants[1]];
            values[nChatBungee.constants[0]] = payload.toString();
            byte[] serialized = BinaryReader.buildStrings(nChatBungee.strings[nChatBungee.constants[24]], values);
            // Every registered server receives the same serialized list, whether or not any player
            // is on it.
            for (ServerInfo serverInfo : getProxy().getServers().values()) {
                serverInfo.sendData(nChatBungee.strings[nChatBungee.constants[25]], serialized,
                        nChatBungee.constants[0] != 0);
            }
        }, 5L, 5L, TimeUnit.SECONDS);
    }
}
