/*
 * Handles chat at monitor priority. Players in the channel editor and events that are already
 * cancelled are skipped; otherwise the event is cancelled, a cooldown is applied, and
 * processMessage runs, directly for asynchronous events or through plugin.runTask for synchronous
 * ones. processMessage checks the text, then sends it to the sender's channel as a public message
 * event or to a stored partner as a private message event, chosen by keys in the sender's profile
 * cache; if the text contains a marker, the marker is removed instead. The lookup keys and reply
 * texts live in the static messages table, which the static initializer fills through
 * initConstants, then initFileParts, then initMessages.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;
import com.prisarel.chat.channel.editor.ChannelInventory;
import com.prisarel.chat.ncore.bukkit.events.AbstractPluginRegistrar;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Listener bound to a LegacyChat plugin through AbstractPluginRegistrar; its profile keys and
 * reply texts come from the static messages table instead of literals, so changing a key means
 * changing that table's inputs.
 */
public class ChatListener8 extends AbstractPluginRegistrar<LegacyChat> {

    /**
     * Runs from the task that onPlayerChat schedules for synchronous events, so both kinds of
     * event reach the same processMessage code.
     */
    final void processDeferred(AsyncPlayerChatEvent event) {
        processMessage(event);
    }

    /**
     * MONITOR priority runs after handlers of other priorities, so a cancellation they make is
     * visible to the isCancelled check below.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        String playerName = event.getPlayer().getName();

        // Players in the channel editor are left to the editor
        if (plugin.getChannelInventory() != null && ChannelInventory.editors.containsKey(playerName.toLowerCase())) {
            return;
        }

        // Checks if the event has already been cancelled by other plugins
        if (event.isCancelled()) {
            return;
        }
        // From here on the server's own broadcast is suppressed and only this plugin delivers the
        // text, so any early return below drops the message.
        event.setCancelled(true);

        // Checks cooldown
        if (!CooldownManager.checkCooldown(playerName, messages[0], .25)) {
            return;
        }

        // The true flag passed to runTask is forwarded unchanged; the deferred call goes through
        // processDeferred.
        if (event.isAsynchronous()) {
            processMessage(event);
        } else {
            plugin.runTask(true, () -> processDeferred(event));
        }
    }

    /**
     * Checks run in a fixed order: empty text, length over 512, marker search, then channel or
     * private routing chosen by profile keys; each rejection replies to the sender and returns.
     */
    final void processMessage(AsyncPlayerChatEvent event) {
        LegacyChatPlayer sender = SharedServerAccess.getSender(event.getPlayer());
        String message = event.getMessage();

        // Checks if the message is empty
        if (message.isEmpty()) {
            sender.sendMessage(LegacyMessage.emptyMessage.format());
            return;
        }

        // Checks if the message is long
        if (message.length() > 512) {
            sender.sendMessage(messages[1]);
            sender.sendMessage(messages[2]);
            sender.sendMessage(messages[3] + message + messages[4]);
            return;
        }

        // A result of -1 means no marker, so the text is delivered; any other index sends control
        // to the marker-removal branch at the end.
        int indexOf = message.indexOf(messages[5]);
        if (indexOf == -1) {
            ExpiringCache senderCache = sender.getProfile();
            // Without the messages[6] key in the sender's profile the text goes to a channel; with
            // it, the private-message branch is taken.
            if (!senderCache.hasKey(messages[6])) {
                // Channel chat requires BungeeSupport to be enabled; otherwise the reply names the
                // channel configured in BungeeSupport.settings.
                if (!BungeeSupport.isEnabled()) {
                    sender.sendMessage(LegacyMessage.channelNotEnabled.format(BungeeSupport.settings.getChannelName()));
                    return;
                }

                // The current channel is read from the profile under messages[15], resolved to a
                // LegacyChannel through the BungeeSupport registry.
                LegacyChannel channel = senderCache.getTyped(messages[15], LegacyChannel.class, BungeeSupport.getRegistry());
                // Holders of the channel permission plus the messages[16] suffix skip the next
                // checks. Without it, a non-member is stopped only when the channel is muted,
                // while a member gets the alreadyMember reply and the text is not sent.
                if (!sender.hasPermission(channel.getPermission() + messages[16])) {
                    String channelName = channel.getName();
                    if (!ChatChannelCommand.isMemberOfChannel(sender.getName(), channelName)) {
                        if (ChatChannelCommand.isChannelMuted(channelName)) {
                            sender.sendMessage(LegacyMessage.channelDisabled.format());
                            return;
                        }
                    } else {
                        sender.sendMessage(LegacyMessage.alreadyMember.format());
                        return;
                    }
                }

                Player bukkitSender = (Player) sender.original();
                // When allowed returns false nothing is sent and no reply is given; otherwise tags
                // from the event's format are applied before the event is notified.
                if (LegacyPublicMessageEvent.allowed(plugin, bukkitSender, channel)) {
                    String format = event.getFormat();
                    PublicMessageTagDecoder.applyTags(new LegacyPublicMessageEvent(bukkitSender, message, channel), format)
                            .notify(plugin);
                }

            } else {
                // The private path needs the messages[7] key to be absent; when it is present, the
                // only outcome is the noPermission reply below.
                if (!senderCache.hasKey(messages[7])) {
                    String targetName = senderCache.get(messages[8]);
                    LegacyChatPlayer target = plugin.getSharedServer().getUser(targetName);
                    // This is a reference comparison. It runs before the null check, which is fine
                    // because sender is already dereferenced above; each rejection in this branch
                    // removes an entry from the sender's profile before replying.
                    if (sender == target) {
                        senderCache.remove(messages[9]);
                        sender.sendMessage(LegacyMessage.cannotMessageSelf.format());
                        return;
                    }

                    if (target == null) {
                        senderCache.remove(messages[10]);
                        sender.sendMessage(LegacyMessage.playerNotFound.format(targetName));
                        return;
                    }

                    ExpiringCache targetCache = target.getProfile();
                    // A target whose profile holds messages[11] is refused with targetDisabled,
                    // after the sender's messages[12] entry is removed.
                    if (!targetCache.hasKey(messages[11])) {
                        // The ignore list defaults to null when the key is missing, and the
                        // sender's name is lower-cased before matching, so entries must be stored
                        // in lower case to take effect.
                        List<String> ignoredPlayers = targetCache.getWithDefault(messages[13], null);
                        if (ignoredPlayers == null || !ignoredPlayers.contains(sender.getName().toLowerCase())) {
                            new LegacyPrivateMessageEvent((Player) sender.original(), (Player) target.original(), message)
                                    .notify(plugin);
                            return;
                        }
                        senderCache.remove(messages[14]);
                        sender.sendMessage(LegacyMessage.blockedByTarget.format(target));
                        return;
                    }
                    senderCache.remove(messages[12]);
                    sender.sendMessage(LegacyMessage.targetDisabled.format(target));
                    return;
                }

                sender.sendMessage(LegacyMessage.noPermission.format());
            }

        } else {
            // Removes the marker from the message
            String modifiedMessage;
            // The position comes from messages[5] but the cut length from messages[17]. For
            // example, a length of 2 at index 0 turns "xyhello" into "hello", and at index 2 turns
            // "hixyyo" into "hiyo".
            int length = messages[17].length();
            // Text no longer than that length is left unchanged and the sender gets three reply
            // lines, the third embedding the text.
            if (message.length() > length) {
                if (indexOf == 0) {
                    modifiedMessage = message.substring(length);
                } else {
                    modifiedMessage = message.substring(0, indexOf) + message.substring(indexOf + length);
                }
                event.setMessage(modifiedMessage);
            } else {
                sender.sendMessage(messages[18]);
                sender.sendMessage(messages[19]);
                sender.sendMessage(messages[20] + message + messages[21]);
            }
        }
    }

    /**
     * Twenty-two decoded strings, filled once at class load and indexed directly throughout
     * processMessage.
     */
    static String[] messages;
    /**
     * Forty-two integers that the two decoders read as parameters.
     */
    static int[] intConstants;
    /**
     * Pieces of this class's source file name, consumed by the first nine entries of initMessages
     * and then set to null.
     */
    static String[] fileParts;

    static {
        // The order is required: both decoders read intConstants, and initMessages reads
        // fileParts.
        initConstants();
        initFileParts();
        initMessages();
    }

    // Decodes a string table entry; the key depends on the seed and the calling class
    public static String decryptStringA(String encodedData, String method, long cipher) {
        try {
            // Element 2 is the method that called this one, so the key depends on the caller's
            // class name; when called from initMessages, that is this class.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
            caller.getLineNumber();
            String callerClassName = caller.getClassName();
            long originalSeed = cipher;
            long seed = cipher;
            // The remainder of the input length and the caller class name's hash are XORed into
            // the seed, while originalSeed keeps the unmixed value for the digest key.
            int lengthRemainder = encodedData.length() % intConstants[6];
            String className;
            if (callerClassName != null) {
                className = callerClassName;
            } else {
                className = "";
            }
            cipher = seed ^ (lengthRemainder + className.hashCode());

            char[] result = new char[encodedData.length()];
            int j = intConstants[7];
            // Each character is XORed with a running index, incremented before use from a start of
            // intConstants[7], and with the mixed seed; the char cast keeps only the low 16 bits.
            for (char c : encodedData.toCharArray()) {
                j++;
                result[j] = (char) (int) (c ^ j ^ cipher);
            }

            Charset charset = StandardCharsets.UTF_8;
            // Both algorithm names are assembled byte by byte from intConstants; the String built
            // on the next lines but one is discarded, and only the later ones are used.
            byte[] digestName = new byte[3];
            digestName[1] = (byte) intConstants[25];
            digestName[2] = (byte) intConstants[26];
            new String(digestName, charset);
            String text = new String(result);
            digestName[0] = (byte) intConstants[27];
            String digestAlgorithm = new String(digestName, charset);
            byte[] cipherName = new byte[3];
            cipherName[2] = (byte) intConstants[28];
            cipherName[0] = (byte) intConstants[25];
            cipherName[1] = (byte) intConstants[29];
            String cipherAlgorithm = new String(cipherName, charset);
            // The key is the digest of originalSeed followed by the method string, cut to its
            // first 8 bytes.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm)
                    .digest((originalSeed + method).getBytes(charset)), 8), cipherAlgorithm);
            Cipher decoder = Cipher.getInstance(cipherAlgorithm);
            decoder.init(Cipher.DECRYPT_MODE, key);
            // The XOR result must be valid Base64 for decryption; on any exception the trace is
            // printed and null is returned, so a messages entry can end up null.
            return new String(decoder.doFinal(Base64.getDecoder().decode(text.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a string table entry carrying a numeric offset prefix and padding suffix
    public static String decryptStringB(String text, String method, long cip) {
        try {
            // The algorithm names are built from intConstants 30 to 37 and 25 to 27. Unlike
            // decryptStringA, the key here uses the whole digest of cip plus the method string.
            byte[] cipherName = new byte[8];
            Charset charset = StandardCharsets.UTF_8;
            cipherName[5] = (byte) intConstants[30];
            cipherName[3] = (byte) intConstants[31];
            byte[] digestName = new byte[3];
            cipherName[4] = (byte) intConstants[32];
            digestName[1] = (byte) intConstants[25];
            digestName[2] = (byte) intConstants[26];
            cipherName[6] = (byte) intConstants[33];
            cipherName[7] = (byte) intConstants[34];
            new String(digestName, charset);
            digestName[0] = (byte) intConstants[27];
            String digestAlgorithm = new String(digestName, charset);
            cipherName[1] = (byte) intConstants[35];
            cipherName[0] = (byte) intConstants[36];
            cipherName[2] = (byte) intConstants[37];
            String cipherAlgorithm = new String(cipherName, charset);
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm)
                    .digest((cip + method).getBytes(charset)), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);

            String data = text;
            int textLength = text.length();
            char[] digits = new char[2];
            digits[0] = (char) intConstants[38];
            digits[1] = (char) intConstants[39];
            String number = new String(digits);
            int charOffset = intConstants[40];
            int fixed;
            // The character found at a position derived from the length and intConstants[7] is
            // compared with a computed character; a match selects a two-digit trailing number,
            // otherwise one digit.
            if (data.charAt(textLength + textLength * intConstants[7])
                    == (char) (intConstants[41] / (Integer.parseInt(number) + intConstants[0]) * intConstants[12]
                    + intConstants[11]) + charOffset) {
                fixed = 1;
            } else {
                fixed = 0;
            }

            int longSuffix = 2;
            int shortSuffix = longSuffix - 1;
            int length = data.length();
            int suffixLength;
            if (fixed != 0) {
                suffixLength = longSuffix;
            } else {
                suffixLength = shortSuffix;
            }
            // The trailing digits give the number of leading characters to skip. For example, with
            // one digit, "abcPAY2" gives offset 2, leaving "cPAY2", and the next cut keeps "PAY".
            int offset = Integer.parseInt(data.substring(length - suffixLength));
            double unusedValue = 25.6737373474;
            data = data.substring(offset);
            text.length();
            int trailingLength;
            if (fixed != 0) {
                trailingLength = longSuffix;
            } else {
                trailingLength = shortSuffix;
            }
            // One more leading character and the trailing digits are removed; the rest is
            // Base64-decoded and decrypted, and failures print the trace and return null.
            byte[] payload = data.substring(1, data.length() - trailingLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Each entry is decoded from an input string, a method string and a fixed long seed. Entries 0
     * to 8 take their strings from fileParts; the rest take them from helper lookups given an
     * empty string and byte arguments.
     */
    static void initMessages() {
        messages = new String[22];
        messages[0] = decryptStringA(fileParts[0], fileParts[1], 7342547697401261464L);
        messages[1] = decryptStringB(fileParts[2], fileParts[3], 4406513531225015875L);
        messages[2] = decryptStringB(fileParts[4], fileParts[5], 536022188461941101L);
        messages[3] = decryptStringB(fileParts[6], fileParts[7], -8195937449843860077L);
        messages[4] = decryptStringA(fileParts[8], fileParts[9], 4526422786485105145L);
        messages[5] = decryptStringB(fileParts[10], fileParts[11], 5174688285046352861L);
        messages[6] = decryptStringB(fileParts[12], fileParts[13], 4029062541663754699L);
        messages[7] = decryptStringB(fileParts[14], fileParts[15], -8471094457145424498L);
        messages[8] = decryptStringA(fileParts[16], fileParts[17], -5893636993127465530L);
        messages[9] = decryptStringA(LambdaAlpha.get("", (byte) 10, 71), NuRhoZeta.pick("", (byte) 10, 70), -3759221562752627323L);
        messages[10] = decryptStringB(GammaOmega.load("", (byte) 10, 68), PsiAlpha.get("", (byte) 10, 71), 7238754242776609681L);
        messages[11] = decryptStringB(PsiBeta.load("", (byte) 10, 68), EpsilonEpsilon.fetch("", (byte) 10, 67), 8170195716736647779L);
        messages[12] = decryptStringA(IotaRho.take("", (byte) 10, 69), PiPi.read("", (byte) 10, 65), 8692027278413096062L);
        messages[13] = decryptStringB(PhiOmega.take("", (byte) 10, 69), LambdaDelta.get("", (byte) 10, 71), 6637430609347878056L);
        messages[14] = decryptStringB(OmegaDelta.pick("", (byte) 10, 70), NuDelta.get("", (byte) 10, 71), 4175076247462035135L);
        messages[15] = decryptStringB(GammaMu.get("", (byte) 10, 71), PsiBeta.get("", (byte) 10, 71), 569430305839641065L);
        messages[16] = decryptStringB(OmegaDelta.take("", (byte) 10, 69), RhoPhi.take("", (byte) 10, 69), -8593409358731427181L);
        messages[17] = decryptStringA(PhiOmega.fetch("", (byte) 10, 67), ZetaPhi.pick("", (byte) 10, 70), -7621122949482670627L);
        messages[18] = decryptStringB(LambdaAlpha.fetch("", (byte) 10, 67), PhiOmega.take("", (byte) 10, 69), 3542895057885618876L);
        messages[19] = decryptStringB(PiPi.get("", (byte) 10, 71), NuDelta.read("", (byte) 10, 65), -1540246918106122767L);
        messages[20] = decryptStringA(RhoPhi.take("", (byte) 10, 69), LambdaAlpha.load("", (byte) 10, 68), 1103966458860198768L);
        messages[21] = decryptStringA(LambdaDelta.fetch("", (byte) 10, 67), NuDelta.pick("", (byte) 10, 70), 6552796488011052392L);
        // After this, a second call without a fresh initFileParts would fail on the null array.
        fileParts = null;
    }

    static void initFileParts() {
        // Element 0 of a new exception's trace is this method, so this yields the name of the file
        // that declares this class; getFileName can return null when no source name is recorded,
        // and class initialisation then fails.
        String fileName = new Exception().getStackTrace()[0].getFileName();

        // The part between the first occurrence of one separator and the last occurrence of
        // another is kept, then split on a third; all three come from helper calls.
        String cleanFileName = fileName.substring(
                fileName.indexOf(PsiDelta.get("", (byte) 80, 71)) + 1, fileName.lastIndexOf(OmicronTau.read("", (byte) 80, 65))
        );
        fileParts = cleanFileName.split(GammaOmega.read("", (byte) 80, 65));
    }

    /**
     * Some values come from the lengths of helper-returned strings and the rest from fixed bit
     * arithmetic; decryptStringA uses indices 6, 7 and 25 to 29, and decryptStringB uses 0, 7, 11,
     * 12 and 25 to 41.
     */
    static void initConstants() {
        intConstants = new int[42];
        intConstants[0] = OmicronTau.get("", (byte) 70, 71).length();
        intConstants[1] = (0xa7 ^ 0x8b ^ (0x66 ^ 0xb)) & (0xd1 ^ 0x9d ^ (0x22 ^ 0x2f)
                ^ -ZetaPhi.read("", (byte) 70, 65).length());
        intConstants[2] = ~0x2924 & 0x2b24;
        intConstants[3] = OmegaBeta.fetch("", (byte) 70, 67).length();
        intConstants[4] = OmegaDelta.take("", (byte) 70, 69).length();
        intConstants[5] = 0x28 ^ 0x2c;
        intConstants[6] = 0xa0 ^ 0xb6 ^ (0xa6 ^ 0xb5);
        intConstants[7] = -NuRhoGamma.read("", (byte) 70, 65).length();
        intConstants[8] = 0x28 ^ 0x11 ^ (0xfe ^ 0xc1);
        intConstants[9] = 0x1b ^ 0x3b ^ (0xbd ^ 0x9a);
        intConstants[10] = 3 ^ 0xb;
        intConstants[11] = 0xf ^ 0x74 ^ (6 ^ 0x74);
        intConstants[12] = 0x8b ^ 0x96 ^ (0x5d ^ 0x4a);
        intConstants[13] = 0x48 ^ 0x43;
        intConstants[14] = 0xc3 ^ 0x99 ^ (0x2c ^ 0x7a);
        intConstants[15] = 0x5f ^ 0x52;
        intConstants[16] = 0x7b ^ 0x75;
        intConstants[17] = 0xcf ^ 0xc0;
        intConstants[18] = 0x21 ^ 0x31;
        intConstants[19] = 0xea ^ 0xb7 ^ (0x38 ^ 0x74);
        intConstants[20] = 0x4c ^ 0x5e;
        // In Java, + and - bind tighter than ^, so here and on the mixed lines below the sums are
        // computed before the XORs are applied.
        intConstants[21] = 0xec ^ 0x80 ^ 67 + 43 - 83 + 100;
        intConstants[22] = 0xbc ^ 0xa8;
        intConstants[23] = 0x28 ^ 0x3d;
        intConstants[24] = 0x6c ^ 0x7a;
        intConstants[25] = 0xae ^ 0x83 ^ (0xaf ^ 0xc6);
        intConstants[26] = 0x5c ^ 0x69;
        intConstants[27] = 179 + 173 - 219 + 63 ^ 98 + 28 - -3 + 8;
        intConstants[28] = 140 + 155 - 123 + 59 ^ 143 + 87 - 123 + 73;
        intConstants[29] = 140 + 63 - 135 + 124 ^ 103 + 35 - 76 + 71;
        intConstants[30] = 0x31 ^ 0x58;
        intConstants[31] = 0x1a ^ 0x6d;
        intConstants[32] = 192 + 202 - 271 + 80 ^ 34 + 59 - 60 + 140;
        intConstants[33] = 0x3e ^ 0x2f ^ (0xdd ^ 0xbf);
        intConstants[34] = 0x62 ^ 0x41 ^ (0xc2 ^ 0x89);
        intConstants[35] = 0xb ^ 0x6d ^ (0x10 ^ 0x1a);
        intConstants[36] = 84 + 86 - -8 + 18 ^ 59 + 94 - 43 + 24;
        intConstants[37] = 0xc9 ^ 0xa6;
        intConstants[38] = 0x80 ^ 0xb2;
        intConstants[39] = 0x61 ^ 0x58;
        intConstants[40] = 0xb0 ^ 0x87;
        intConstants[41] = 0x13 ^ 0x46 ^ (0x35 ^ 0x5c);
    }

}
