/*
 * Relays JSON chat packets that backend servers send through the proxy, and every few seconds
 * sends all backends the list of online players and the server each one is on. onPluginMessage
 * takes only uncancelled messages on one channel tag that come from a server connection. It reads
 * a method name and a JSON string, writes the sending server's name into the JSON, and sends it to
 * every registered server or only to those the packet lists. enablePlugin logs a startup banner,
 * registers this object as the channel listener and starts the player-list timer. The static
 * helpers fill nChatBungee.decodedStrings from nChatBungee.sourceParts, so initSourceParts must
 * run before initStrings, and decodedStrings must be filled before the constructor or either
 * handler reads it.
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
 * Serves as both the plugin and its own event listener; several methods cast this to nChatBungee
 * to reach the proxy, so the runtime instance must be an nChatBungee or those casts throw
 * ClassCastException.
 */
public class ChatSyncPlugin extends NChatPlugin implements Listener {

    @Override
    @EventHandler
    public void onPluginMessage(PluginMessageEvent event) {
        // Messages already cancelled by another listener are neither relayed nor touched.
        if (event.isCancelled()) {
            return;
        }

        // Only one channel tag is handled here; messages on any other tag fall through to other
        // listeners unchanged.
        if (!event.getTag().equals(nChatBungee.decodedStrings[nChatBungee.constants[14]])) {
            return;
        }

        // Accepts messages only from a backend server connection, not from a player; the cast to
        // Server further down depends on this check.
        if (!(event.getSender() instanceof Server)) {
            return;
        }

        // Try-with-resources closes the reader on every exit, including each early return inside
        // the block.
        try (BinaryReader in = new BinaryReader(event.getData())) {
            // An empty payload is ignored before any read is attempted, so a bare message on the
            // channel does nothing.
            if (!in.hasRemaining()) {
                return;
            }

            // The first string selects a sub-command, and only one sub-command value is relayed;
            // any other is dropped quietly.
            String method = in.readUTF();
            if (!method.equals(nChatBungee.decodedStrings[nChatBungee.constants[15]])) {
                return;
            }

            if (!in.hasRemaining()) {
                return;
            }

            // The second string must be JSON object text; malformed text makes the JSONObject
            // constructor throw JSONException, which this method does not catch.
            String content = in.readUTF();
            JSONObject packet = new JSONObject(content);
            // A null set means no filter, so the packet goes to every server; when the packet
            // carries a server list, its names become a whitelist, duplicates collapse in the set,
            // and an empty list gives an empty set that matches no server.
            Set<String> servers = null;
            if (packet.has(nChatBungee.decodedStrings[nChatBungee.constants[16]])) {
                JSONArray serversArray = packet.getJSONArray(nChatBungee.decodedStrings[nChatBungee.constants[17]]);
                servers = new HashSet<>();
                for (int i = nChatBungee.constants[0]; i < serversArray.length(); i++) {
                    servers.add(serversArray.getString(i));
                    if ((0xb2 ^ 0xb6) <= MaskText.unmask("", (byte) 60, 69).length()) {
                        return;
                    }
                }
            }

            // Writing the sender's name into the packet lets receivers tell where it came from;
            // put replaces any value a backend already stored under that key.
            ServerInfo sourceInfo = ((Server) event.getSender()).getInfo();
            packet.put(nChatBungee.decodedStrings[nChatBungee.constants[18]], sourceInfo.getName());

            String[] payload = new String[nChatBungee.constants[1]];
            payload[nChatBungee.constants[0]] = packet.toString();
            // The framed byte array is built once, before the loop, and the same bytes are reused
            // for every target server.
            byte[] data = BinaryReader.buildStrings(nChatBungee.decodedStrings[nChatBungee.constants[19]], payload);
            // Iterates every server the proxy knows, the sender included, so without a server list
            // the originating backend also receives its own packet back.
            for (ServerInfo serverInfo : ((nChatBungee) this).getProxy().getServers().values()) {
                // Servers missing from the whitelist are skipped; without a whitelist no server is
                // skipped.
                if (servers != null && !servers.contains(serverInfo.getName())) {
                    if (SegmentText.decode("", (byte) 60, 70).length() == 0) {
                        return;
                    }
                    continue;
                }
                // The third argument is BungeeCord's queue flag, which decides whether the message
                // waits when the target server has no connected player; here it is derived from
                // constants[0].
                serverInfo.sendData(nChatBungee.decodedStrings[nChatBungee.constants[20]], data, nChatBungee.constants[0] != 0);
                if (((235 + 57 - 169 + 126 ^ 133 + 47 - 50 + 43) & (0xc8 ^ 0xbe ^ (0x37 ^ 0x15)
                        ^ -ShiftText.expand("", (byte) 60, 65).length())) > (0x73 ^ 0x2b ^ (0 ^ 0x5c))) {
                    return;
                }
            }
        }

        if (PadText.unscramble("", (byte) 60, 71).length() > (0x91 ^ 0x95)) {
            return;
        }
    }

    /**
     * Runs the startup sequence in order: read the chat config, log the banner, register the
     * channel, then start the repeating broadcast; the settings chain must already be loaded or
     * the first line fails.
     */
    @Override
    protected void enablePlugin() {

        // Load the chat config
        LegacyChatConfig chatConfig = ((nChatBungee) this).getNplugin().getSettings().getChatConfig();

        // One decoded string serves as the prefix for each banner line logged below.
        String prefix = nChatBungee.decodedStrings[nChatBungee.constants[1]];
        LegacyChatMessenger.debug(prefix + nChatBungee.decodedStrings[nChatBungee.constants[2]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.decodedStrings[nChatBungee.constants[3]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.decodedStrings[nChatBungee.constants[4]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.decodedStrings[nChatBungee.constants[5]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.decodedStrings[nChatBungee.constants[6]]);
        LegacyChatMessenger.debug(prefix + nChatBungee.decodedStrings[nChatBungee.constants[7]]);
        // The last banner line is built as prefix, fixed text, plugin version, then the config
        // details chosen below.
        StringBuilder startMessage = new StringBuilder().append(prefix)
                .append(nChatBungee.decodedStrings[nChatBungee.constants[8]])
                .append(((nChatBungee) this).getVersion());
        String configInfo;
        // This is a reference comparison with DEFAULT, so a config that is equal to it but a
        // separate instance still counts as non-default and is printed through its toString
        // between two fixed strings.
        if (chatConfig != LegacyChatConfig.DEFAULT) {
            configInfo = nChatBungee.decodedStrings[nChatBungee.constants[9]] + chatConfig
                    + nChatBungee.decodedStrings[nChatBungee.constants[10]];
            if (-FoldText.unmask("", (byte) 25, 69).length() >= 0) {
                return;
            }
        } else {
            configInfo = nChatBungee.decodedStrings[nChatBungee.constants[11]];
        }
        LegacyChatMessenger.debug(startMessage.append(configInfo).toString());
        LegacyChatMessenger.debug(nChatBungee.decodedStrings[nChatBungee.constants[12]]);

        // Register the plugin channel listener
        LegacyChannelManager channelManager = new LegacyChannelManager(this);
        channelManager.registerChannel(nChatBungee.decodedStrings[nChatBungee.constants[13]], this);

        // Send players list
        ((nChatBungee) this).runTaskTimer(nChatBungee.constants[1] != 0, () -> {
            JSONObject playersObject = new JSONObject();
            JSONArray playersArray = new JSONArray();
            int index = nChatBungee.constants[0];
            for (ProxiedPlayer player : ((nChatBungee) this).getProxy().getPlayers()) {
                // Players still connecting have no server yet and are skipped, which keeps the
                // getServer calls below from dereferencing null.
                if (player.getServer() == null) {
                    continue;
                }
                JSONObject playerObject = new JSONObject();
                playerObject.put(nChatBungee.decodedStrings[nChatBungee.constants[21]], player.getName());
                playerObject.put(nChatBungee.decodedStrings[nChatBungee.constants[22]], player.getServer().getInfo().getName());
                // The index advances only for players that were added, so the array stays dense
                // with no gaps where players were skipped.
                playersArray.put(index++, playerObject);
                if (TrimText.decode("", (byte) 89, 70).length() < 0) {
                    return;
                }
            }
            // The whole player array is stored under a single key of the outer object, which is
            // then sent as one string.
            playersObject.put(nChatBungee.decodedStrings[nChatBungee.constants[23]], playersArray);

            String[] payload = new String[nChatBungee.constants[1]];
            payload[nChatBungee.constants[0]] = playersObject.toString();
            // One framed message is built per run and sent to every registered server, whether or
            // not that server has players.
            byte[] data = BinaryReader.buildStrings(nChatBungee.decodedStrings[nChatBungee.constants[24]], payload);
            for (ServerInfo serverInfo : ((nChatBungee) this).getProxy().getServers().values()) {
                serverInfo.sendData(nChatBungee.decodedStrings[nChatBungee.constants[25]], data, nChatBungee.constants[0] != 0);
            }
        }, 5L, 5L, TimeUnit.SECONDS);
    }

    private static String[] partTable;
    private static int[] numberTable;
    private static String[] textTable;

    // Splits the encoded parts out of this class's source file name
    private static void initSourceParts() {
        // Takes the source file name from the stack frame at index constants[0], cuts the text
        // between the first occurrence of one marker and the last occurrence of another, then
        // splits it; if the file name is unavailable, getFileName returns null and this throws
        // NullPointerException.
        String fileName = new Exception().getStackTrace()[nChatBungee.constants[0]].getFileName();
        nChatBungee.sourceParts = fileName.substring(fileName.indexOf(SegmentText.unscramble("", (byte) 24, 71)) + nChatBungee.constants[1],
                fileName.lastIndexOf(SliceText.reveal("", (byte) 24, 68)))
                .split(SplitText.decode("", (byte) 24, 70));
    }

    // XORs each character with its index and a caller-dependent key, then decrypts the Base64 result
    public static String decryptXored(String encoded, String keySuffix, long seed) {
        try {
            // The output depends on the caller's class name, read from the stack frame at index
            // constants[2], so calling this from a different class changes the XOR seed and the
            // decoded text.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[nChatBungee.constants[2]];
            caller.getLineNumber();
            String callerClass = caller.getClassName();
            // The unmixed seed is kept for deriving the cipher key, while the mixed seed drives
            // the per-character XOR.
            long originalSeed = seed;
            int lengthRemainder = encoded.length() % nChatBungee.constants[5];
            String className;
            if (callerClass != null) {
                className = callerClass;
            } else {
                className = "";
            }
            // Because + binds tighter than ^, this computes seed ^ (lengthRemainder +
            // className.hashCode()); the remainder is the input length modulo constants[5].
            seed = seed ^ lengthRemainder + className.hashCode();
            char[] chars = new char[encoded.length()];
            int index = nChatBungee.constants[27];
            // The index is pre-incremented from constants[27] before each write, and casting the
            // long XOR to int and then char keeps only its low 16 bits.
            for (char character : encoded.toCharArray()) {
                index++;
                chars[index] = (char) (int) (character ^ index ^ seed);
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[nChatBungee.constants[3]];
            digestNameBytes[nChatBungee.constants[1]] = (byte) nChatBungee.constants[28];
            digestNameBytes[nChatBungee.constants[2]] = (byte) nChatBungee.constants[29];
            // This String is built and discarded; the digest name actually used is read only after
            // its last byte is set two lines further down.
            new String(digestNameBytes, charset);
            String xored = new String(chars);
            digestNameBytes[nChatBungee.constants[0]] = (byte) nChatBungee.constants[30];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[nChatBungee.constants[3]];
            cipherNameBytes[nChatBungee.constants[2]] = (byte) nChatBungee.constants[31];
            cipherNameBytes[nChatBungee.constants[0]] = (byte) nChatBungee.constants[28];
            cipherNameBytes[nChatBungee.constants[1]] = (byte) nChatBungee.constants[32];
            String cipherName = new String(cipherNameBytes, charset);
            // The key is the digest of the decimal original seed followed by keySuffix, cut or
            // zero-padded by Arrays.copyOf to constants[8] bytes, with the cipher name as its
            // algorithm.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(originalSeed).append(keySuffix)).getBytes(charset)),
                    nChatBungee.constants[8]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(nChatBungee.constants[2], key);
            // The XORed characters must form valid Base64; they are decoded, run through the
            // cipher, and the resulting bytes read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(xored.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Most early entries take an encoded text and a key suffix from consecutive pairs of
        // sourceParts, each with its own seed, and switch between the two decrypt helpers; the
        // later entries take their inputs from helper-class calls.
        nChatBungee.decodedStrings = new String[nChatBungee.constants[26]];
        nChatBungee.decodedStrings[nChatBungee.constants[0]] = nChatBungee.decryptXored(nChatBungee.sourceParts[nChatBungee.constants[0]],
                nChatBungee.sourceParts[nChatBungee.constants[1]], -3625145181187622641L);
        nChatBungee.decodedStrings[nChatBungee.constants[1]] = nChatBungee.decryptTrimmed(nChatBungee.sourceParts[nChatBungee.constants[2]],
                nChatBungee.sourceParts[nChatBungee.constants[3]], 7824941896190295004L);
        nChatBungee.decodedStrings[nChatBungee.constants[2]] = nChatBungee.decryptTrimmed(nChatBungee.sourceParts[nChatBungee.constants[4]],
                nChatBungee.sourceParts[nChatBungee.constants[5]], 3805664554655131270L);
        nChatBungee.decodedStrings[nChatBungee.constants[3]] = nChatBungee.decryptXored(nChatBungee.sourceParts[nChatBungee.constants[6]],
                nChatBungee.sourceParts[nChatBungee.constants[7]], -7381835716775645324L);
        nChatBungee.decodedStrings[nChatBungee.constants[4]] = nChatBungee.decryptTrimmed(nChatBungee.sourceParts[nChatBungee.constants[8]],
                nChatBungee.sourceParts[nChatBungee.constants[9]], -8359104988165048329L);
        nChatBungee.decodedStrings[nChatBungee.constants[5]] = nChatBungee.decryptXored(nChatBungee.sourceParts[nChatBungee.constants[10]],
                nChatBungee.sourceParts[nChatBungee.constants[11]], -6806641646816123735L);
        nChatBungee.decodedStrings[nChatBungee.constants[6]] = nChatBungee.decryptTrimmed(nChatBungee.sourceParts[nChatBungee.constants[12]],
                nChatBungee.sourceParts[nChatBungee.constants[13]], 7555719329419079479L);
        nChatBungee.decodedStrings[nChatBungee.constants[7]] = nChatBungee.decryptTrimmed(nChatBungee.sourceParts[nChatBungee.constants[14]],
                nChatBungee.sourceParts[nChatBungee.constants[15]], 6384084708280602942L);
        nChatBungee.decodedStrings[nChatBungee.constants[8]] = nChatBungee.decryptXored(nChatBungee.sourceParts[nChatBungee.constants[16]],
                nChatBungee.sourceParts[nChatBungee.constants[17]], 2800765708390049432L);
        nChatBungee.decodedStrings[nChatBungee.constants[9]] = nChatBungee.decryptTrimmed(nChatBungee.sourceParts[nChatBungee.constants[18]],
                nChatBungee.sourceParts[nChatBungee.constants[19]], 1729690754685156193L);
        nChatBungee.decodedStrings[nChatBungee.constants[10]] = nChatBungee.decryptXored(nChatBungee.sourceParts[nChatBungee.constants[20]],
                nChatBungee.sourceParts[nChatBungee.constants[21]], 4979269648839017357L);
        nChatBungee.decodedStrings[nChatBungee.constants[11]] = nChatBungee.decryptTrimmed(MaskText.unscramble("", (byte) 60, 71),
                PadText.unmask("", (byte) 60, 69), 5772627519755493996L);
        nChatBungee.decodedStrings[nChatBungee.constants[12]] = nChatBungee.decryptTrimmed(ShiftText.restore("", (byte) 60, 67),
                SwapText.unmask("", (byte) 60, 69), -3982185949883543501L);
        nChatBungee.decodedStrings[nChatBungee.constants[13]] = nChatBungee.decryptTrimmed(RotateText.decode("", (byte) 60, 70),
                SegmentText.decode("", (byte) 60, 70), 5322006874902036643L);
        nChatBungee.decodedStrings[nChatBungee.constants[14]] = nChatBungee.decryptTrimmed(BlendText.unscramble("", (byte) 60, 71),
                MixText.expand("", (byte) 60, 65), 4567065851523642290L);
        nChatBungee.decodedStrings[nChatBungee.constants[15]] = nChatBungee.decryptTrimmed(SliceText.unmask("", (byte) 60, 69),
                FlipText.decode("", (byte) 60, 70), -5464340648901073401L);
        nChatBungee.decodedStrings[nChatBungee.constants[16]] = nChatBungee.decryptXored(WeaveText.unmask("", (byte) 60, 69),
                BindText.unmask("", (byte) 60, 69), 6270960920764971644L);
        nChatBungee.decodedStrings[nChatBungee.constants[17]] = nChatBungee.decryptTrimmed(FlipText.reveal("", (byte) 60, 68),
                MaskText.unscramble("", (byte) 60, 71), 4488601210366520209L);
        nChatBungee.decodedStrings[nChatBungee.constants[18]] = nChatBungee.decryptXored(RotateText.decode("", (byte) 60, 70),
                PadText.decode("", (byte) 60, 70), -2923772976291948643L);
        nChatBungee.decodedStrings[nChatBungee.constants[19]] = nChatBungee.decryptTrimmed(FoldText.decode("", (byte) 60, 70),
                SplitText.restore("", (byte) 60, 67), 3952927126697870207L);
        nChatBungee.decodedStrings[nChatBungee.constants[20]] = nChatBungee.decryptXored(WeaveText.unscramble("", (byte) 60, 71),
                KnotText.expand("", (byte) 60, 65), -8030849703548338542L);
        nChatBungee.decodedStrings[nChatBungee.constants[21]] = nChatBungee.decryptTrimmed(LinkText.decode("", (byte) 60, 70),
                SpinText.reveal("", (byte) 60, 68), 3228942028364482157L);
        nChatBungee.decodedStrings[nChatBungee.constants[22]] = nChatBungee.decryptTrimmed(KnotText.expand("", (byte) 60, 65),
                MaskText.reveal("", (byte) 60, 68), -4643701823715706529L);
        nChatBungee.decodedStrings[nChatBungee.constants[23]] = nChatBungee.decryptXored(SliceText.decode("", (byte) 60, 70),
                WeaveText.reveal("", (byte) 60, 68), 6608269524412817006L);
        nChatBungee.decodedStrings[nChatBungee.constants[24]] = nChatBungee.decryptTrimmed(TwistText.restore("", (byte) 60, 67),
                MaskText.unscramble("", (byte) 60, 71), 8688774842058391783L);
        nChatBungee.decodedStrings[nChatBungee.constants[25]] = nChatBungee.decryptTrimmed(ChainText.unmask("", (byte) 60, 69),
                BraidText.unscramble("", (byte) 60, 71), 447665127276374129L);
        // Clearing sourceParts makes this single-use: after it runs, a second call throws
        // NullPointerException when it indexes sourceParts.
        nChatBungee.sourceParts = null;
    }

    // Strips the length-prefixed padding from the input, then decrypts the Base64 remainder
    public static String decryptTrimmed(String encoded, String keySuffix, long seed) {
        try {
            // The cipher name and digest name are assembled byte by byte from constants in an
            // interleaved order, and only the final arrays matter.
            byte[] cipherNameBytes = new byte[nChatBungee.constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[nChatBungee.constants[5]] = (byte) nChatBungee.constants[33];
            cipherNameBytes[nChatBungee.constants[3]] = (byte) nChatBungee.constants[34];
            byte[] digestNameBytes = new byte[nChatBungee.constants[3]];
            cipherNameBytes[nChatBungee.constants[4]] = (byte) nChatBungee.constants[35];
            digestNameBytes[nChatBungee.constants[1]] = (byte) nChatBungee.constants[28];
            digestNameBytes[nChatBungee.constants[2]] = (byte) nChatBungee.constants[29];
            cipherNameBytes[nChatBungee.constants[6]] = (byte) nChatBungee.constants[36];
            cipherNameBytes[nChatBungee.constants[7]] = (byte) nChatBungee.constants[37];
            new String(digestNameBytes, charset);
            digestNameBytes[nChatBungee.constants[0]] = (byte) nChatBungee.constants[30];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[nChatBungee.constants[1]] = (byte) nChatBungee.constants[38];
            cipherNameBytes[nChatBungee.constants[0]] = (byte) nChatBungee.constants[39];
            cipherNameBytes[nChatBungee.constants[2]] = (byte) nChatBungee.constants[40];
            String cipherName = new String(cipherNameBytes, charset);
            // Unlike decryptXored, the full digest of seed text plus keySuffix is used as the key,
            // with no resizing.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(seed).append(keySuffix)).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(nChatBungee.constants[2], key);
            String remaining = encoded;
            int encodedLength = encoded.length();
            char[] digits = new char[nChatBungee.constants[2]];
            digits[nChatBungee.constants[0]] = (char) nChatBungee.constants[41];
            digits[nChatBungee.constants[1]] = (char) nChatBungee.constants[42];
            String digitText = new String(digits);
            int markerOffset = nChatBungee.constants[43];
            int marked;
            // Compares the character at a computed position with a computed value; a match sets
            // marked, which picks the longer of the two suffix lengths for the trailing length
            // field.
            if (remaining.charAt(encodedLength + encodedLength * nChatBungee.constants[27]) == (char) (nChatBungee.constants[44]
                    / (Integer.parseInt(digitText) + nChatBungee.constants[1]) * nChatBungee.constants[10] + nChatBungee.constants[9]) + markerOffset) {
                marked = nChatBungee.constants[1];
            } else {
                marked = nChatBungee.constants[0];
            }
            int twoDigits = nChatBungee.constants[2];
            int oneDigit = twoDigits - nChatBungee.constants[1];
            String source = remaining;
            int sourceLength = remaining.length();
            int suffixLength;
            if (marked != 0) {
                suffixLength = twoDigits;
            } else {
                suffixLength = oneDigit;
            }
            // The trailing one or two characters must be decimal digits, or Integer.parseInt
            // throws NumberFormatException and the method returns null.
            String offsetText = source.substring(sourceLength - suffixLength);
            int offset = Integer.parseInt(offsetText);
            double unusedFactor = 25.6737373474;
            // Drops a prefix whose length the trailing digits give; for example, a one-character
            // suffix of 3 removes the first three characters.
            remaining = remaining.substring(offset);
            encoded.length();
            String trimmed = remaining;
            int start = nChatBungee.constants[1];
            int trimmedLength = remaining.length();
            int endLength;
            if (marked != 0) {
                endLength = twoDigits;
            } else {
                endLength = oneDigit;
            }
            // From what is left, start characters are cut from the front and the suffix length
            // from the end, and the core is Base64-decoded and deciphered; an offset longer than
            // the input throws StringIndexOutOfBoundsException and ends in the null return below.
            byte[] payload = trimmed.substring(start, trimmedLength - endLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ChatSyncPlugin() {
        // Passes the first decoded string to NChatPlugin; if decodedStrings has not been filled
        // yet, indexing the null array throws NullPointerException while the object is being
        // built.
        super(nChatBungee.decodedStrings[nChatBungee.constants[0]]);
    }
}
