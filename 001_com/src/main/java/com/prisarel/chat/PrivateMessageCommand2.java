/*
 * Handles a private-message command for chat players. After checks on sender type, permission,
 * arguments and profile flags, it relays the joined arguments to a target read from the sender's
 * profile. The strings the command needs are held in a static messages array, which is filled once
 * at class load by decrypting pieces of the class's own source-file name. The static initializer
 * must run initIndices, then initFileParts, then initMessages, because each step reads the array
 * the step before it built. Before delivery, the text passes through a Bukkit AsyncPlayerChatEvent
 * so listeners can change or stop it, and then a LegacyPrivateMessageEvent is handed to the owner.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Runs as a command of the owning LegacyChat plugin; the inherited owner supplies the shared
 * server, the Bukkit server and event notification.
 */
public class PrivateMessageCommand2 extends LegacyChatCommand2<LegacyChat> {

    /**
     * Encrypted texts and key strings taken from the file name; they are needed only while the
     * class loads, and initMessages sets this to null once messages is filled.
     */
    static String[] fileParts;

    /**
     * Strings looked up by the constructor and perform; an entry is null if its decryption threw,
     * since both decoders catch exceptions and return null.
     */
    static String[] messages;

    /**
     * Integer constants used as array indexes, lengths and byte or char values by every other
     * method, so they must be built first.
     */
    static int[] indices;

    // Builds the constant table, splits the source file name into encrypted parts, then decrypts the messages.
    static {
        initIndices();
        initFileParts();
        initMessages();
    }

    static void initFileParts() {
        // A fresh exception's stack trace gives the frame of the running class initializer, and
        // that frame's file name carries the encrypted data.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        String jarPath = stackTrace[indices[0]].getFileName();
        // Keeps only the text after the first occurrence of one marker, skipping indices[1]
        // characters past it, and before the last occurrence of another; if a marker is absent,
        // substring can throw and class loading fails.
        String cleanPath = jarPath.substring(jarPath.indexOf(ByteCountProbe.decodeShift949("", (byte) 108, 68)) + indices[1],
                jarPath.lastIndexOf(LegacyChatStringDecoder.decodeBoundary("", (byte) 108, 69)));
        // split treats the separator as a regular expression; the parts are consumed two at a time
        // by initMessages as text and key.
        fileParts = cleanPath.split(SeparatorDecoder.decode("", (byte) 108, 69));
    }

    /**
     * Takes the command name, one tab completion and the usage text from messages, so it relies on
     * the static initializer having filled that array.
     */
    public PrivateMessageCommand2() {
        super(messages[indices[0]]);
        setAsyncMode()
                .setTimeout(1.D)
                .addCompletion(messages[indices[1]])
                .setUsage(messages[indices[2]]);
        "".length();
    }

    /**
     * Decrypts in two stages. First, each character is XORed with its position and with a key
     * mixed from the caller's class name and the text length. Then the result is Base64-decoded
     * and decrypted with a key derived from a digest of the numeric key followed by serverUID. Any
     * exception is printed and null is returned.
     */
    public static String decodeMessage(String encodedMsg, String serverUID, long key) {
        try {
            // Reads the caller's frame, so the output depends on which class calls this method.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[indices[2]];
            stackTraceElement.getLineNumber();
            String className = stackTraceElement.getClassName();
            long baseKey = key;
            long originalKey = key;
            int encodedLength = encodedMsg.length() % indices[5];
            String callerName;
            if (className != null) {
                callerName = className;
                "".length();
                if (((85 + 52 - 120 + 113 ^ 78 + 105 - 105 + 77) & (0x5a ^ 0x69 ^ (0xe8 ^ 0xc2)
                        ^ -PredicateDecoder.decode("", (byte) 37, 71).length()))
                        != 0) {
                    return null;
                }
            } else {
                callerName = "";
            }
            // Because + binds tighter than ^, this is originalKey XOR (encodedLength + callerName
            // hash); for example, a length of 2 and a hash of 10 give originalKey ^ 12.
            key = originalKey ^ encodedLength + callerName.hashCode();
            char[] decryptedMsg = new char[encodedMsg.length()];
            // The counter starts at the negated length held in indices[28] and is incremented
            // before each write, so the first write goes to slot 1 minus that length.
            int index = indices[28];
            char[] chars = encodedMsg.toCharArray();
            int charCount = chars.length;
            int position = indices[0];
            while (position < charCount) {
                char c = chars[position];
                index++;
                // The cast to char keeps only the low 16 bits of the long XOR result.
                decryptedMsg[index] = (char) (c ^ index ^ key);
                position++;
                "".length();
                if (-LoopPredicateDecoder.decode("", (byte) 37, 71).length() >= 0) {
                    return null;
                }
            }

            Charset utf8 = StandardCharsets.UTF_8;
            // Both algorithm names are built byte by byte from indices values and decoded as
            // UTF-8.
            byte[] digestName = new byte[indices[3]];
            digestName[indices[1]] = (byte) indices[29];
            digestName[indices[2]] = (byte) indices[30];
            new String(digestName, utf8);
            String msg = new String(decryptedMsg);
            digestName[indices[0]] = (byte) indices[31];
            String digestAlgorithm = new String(digestName, utf8);
            byte[] cipherName = new byte[indices[3]];
            cipherName[indices[2]] = (byte) indices[32];
            cipherName[indices[0]] = (byte) indices[29];
            cipherName[indices[1]] = (byte) indices[33];
            String algorithm = new String(cipherName, utf8);

            // Key bytes are the digest of baseKey's decimal text followed by serverUID, truncated
            // or zero-padded by Arrays.copyOf to indices[8] bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm)
                    .digest(String.valueOf(new StringBuilder().append(baseKey).append(serverUID)).getBytes(utf8)), indices[8]),
                    algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            // Cipher.init takes its mode as an int, and indices[2] is passed as that mode.
            cipher.init(indices[2], keySpec);
            // The XOR stage must yield valid Base64, or decode throws and the catch returns null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(msg.getBytes(utf8))), utf8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Fills messages in a fixed order. The first fourteen entries take fileParts pairs in
     * sequence, each using whichever decoder it needs, and the last two take their text and key
     * from other decoder classes.
     */
    static void initMessages() {
        // Sized by indices[16]; each slot read later by the constructor or by perform must be
        // written here.
        messages = new String[indices[16]];
        messages[indices[0]] = decodeMessage(fileParts[indices[0]], fileParts[indices[1]], -5844774248160602268L);
        messages[indices[1]] = decodeMessage(fileParts[indices[2]], fileParts[indices[3]], 2510838392756421535L);
        messages[indices[2]] = decryptMessage2(fileParts[indices[4]], fileParts[indices[5]], -335165815765202343L);
        messages[indices[3]] = decryptMessage2(fileParts[indices[6]], fileParts[indices[7]], -7863219067219847250L);
        messages[indices[4]] = decodeMessage(fileParts[indices[8]], fileParts[indices[9]], 602836517516974822L);
        messages[indices[5]] = decodeMessage(fileParts[indices[10]], fileParts[indices[11]], 1688357318860327788L);
        messages[indices[6]] = decryptMessage2(fileParts[indices[12]], fileParts[indices[13]], 2000456284558178782L);
        messages[indices[7]] = decodeMessage(fileParts[indices[14]], fileParts[indices[15]], 5141149107062085417L);
        messages[indices[8]] = decryptMessage2(fileParts[indices[16]], fileParts[indices[17]], 5340526888326199520L);
        messages[indices[9]] = decodeMessage(fileParts[indices[18]], fileParts[indices[19]], 6304369154771152548L);
        messages[indices[10]] = decodeMessage(fileParts[indices[20]], fileParts[indices[21]], 6812024679010481847L);
        messages[indices[11]] = decryptMessage2(fileParts[indices[22]], fileParts[indices[23]], 1843895002170176078L);
        messages[indices[12]] = decodeMessage(fileParts[indices[24]], fileParts[indices[25]], 5442455929766222440L);
        messages[indices[13]] = decodeMessage(fileParts[indices[26]], fileParts[indices[27]], -7542374378971836998L);
        messages[indices[14]] = decryptMessage2(ByteCountProbe.decodeShift127("", (byte) 65, 67),
                LegacyChatStringDecoder.decodeShift949("", (byte) 65, 68), -1413896122726810111L);
        messages[indices[15]] = decryptMessage2(AltLowShiftDecoder.decodeChars127First("", (byte) 65, 65),
                AltLowShiftDecoder.decodeChars1212Second("", (byte) 65, 71), -6675052536998741934L);
        fileParts = null;
    }

    /**
     * Builds all 46 constants from XOR and arithmetic expressions; slots 0 to 3 and 28 instead
     * come from lengths of strings returned by other classes' decoders.
     */
    static void initIndices() {
        indices = new int[46];
        indices[0] = (75 + 65 - 100 + 209 ^ 92 + 10 - -10 + 77) & (0xd7 ^ 0xbb ^ (0xab ^ 0x83)
                ^ -ZeroMaskDecoder.decode("", (byte) 106, 70).length());
        indices[1] = UnitLengthDecoder.decode("", (byte) 106, 69).length();
        indices[2] = PairLengthDecoder.decode("", (byte) 106, 68).length();
        indices[3] = TripleLengthDecoder.decode("", (byte) 106, 69).length();
        indices[4] = 0x39 ^ 0x3d;
        indices[5] = 0x19 ^ 0x1c;
        indices[6] = 0xc3 ^ 0xc5;
        indices[7] = 0x5b ^ 0x5c;
        indices[8] = 0xc8 ^ 0xc0;
        indices[9] = 0x13 ^ 0x1a;
        indices[10] = 7 + 86 - 66 + 110 ^ 95 + 128 - 196 + 104;
        indices[11] = 0xa7 ^ 0x9d ^ (0x96 ^ 0xa7);
        indices[12] = 0xe5 ^ 0xb2 ^ (0x24 ^ 0x7f);
        indices[13] = 0x44 ^ 0x71 ^ (0x84 ^ 0xbc);
        indices[14] = 0xb3 ^ 0xbd;
        indices[15] = 0x29 ^ 0x3d ^ (8 ^ 0x13);
        indices[16] = 0x86 ^ 0x96;
        indices[17] = 0xb8 ^ 0x8e ^ (0x1d ^ 0x3a);
        indices[18] = 0x9b ^ 0x89;
        indices[19] = 0xe4 ^ 0xb3 ^ (0xe7 ^ 0xa3);
        indices[20] = 0x40 ^ 0x14 ^ (0x30 ^ 0x70);
        indices[21] = 18 + 97 - 25 + 81 ^ 174 + 101 - 108 + 23;
        indices[22] = 0x13 ^ 5;
        indices[23] = 0xd1 ^ 0xc6;
        indices[24] = 0 + 44 - -13 + 92 ^ 71 + 108 - 44 + 6;
        indices[25] = 33 + 15 - 37 + 127 ^ 21 + 140 - 111 + 97;
        indices[26] = 0xb5 ^ 0xaf;
        indices[27] = 0xab ^ 0xb0;
        indices[28] = -OffsetLengthDecoder.decode("", (byte) 106, 69).length();
        indices[29] = 80 + 49 - 0 + 113 ^ 105 + 127 - 92 + 42;
        indices[30] = 0x31 ^ 4;
        indices[31] = 0x5e ^ 0x6d ^ (0x66 ^ 0x18);
        indices[32] = 0xe9 ^ 0xba;
        indices[33] = 91 + 65 - 86 + 58 ^ 16 + 155 - 117 + 143;
        indices[34] = 123 + 97 - 63 + 54 ^ 108 + 41 - 85 + 122;
        indices[35] = 0x54 ^ 0x35 ^ (0x9f ^ 0x89);
        indices[36] = 0x34 ^ 0x52;
        indices[37] = 0x61 ^ 0x12;
        indices[38] = 0x70 ^ 0x18;
        indices[39] = 0xd8 ^ 0xb4;
        indices[40] = 4 ^ 0x46;
        indices[41] = 0x97 ^ 0x8d ^ (0x5a ^ 0x2f);
        indices[42] = 0x37 ^ 5;
        indices[43] = 25 + 34 - -19 + 87 ^ 88 + 59 - 108 + 117;
        indices[44] = 0x31 ^ 6;
        indices[45] = 0x9b ^ 0xa7;
    }

    /**
     * Each failed check sends one formatted message and returns, so every later step can assume
     * the earlier checks passed.
     */
    @Override
    public void perform(MessageSender6 sender, String alias, String[] args) {
        if (!(sender instanceof LegacyChatPlayer)) {
            // Format-argument arrays are sized from indices, so their lengths must match what each
            // LegacyMessage expects.
            sender.sendMessage(LegacyMessage.playerOnly.format(new Object[indices[0]]));
            return;
        }

        if (!sender.accepts(messages[indices[3]])) {
            Object[] formatArgs = new Object[indices[1]];
            formatArgs[indices[0]] = messages[indices[4]];
            sender.sendMessage(LegacyMessage.noPermission.format(formatArgs));
            return;
        }

        LegacyChatPlayer adaptedSender = (LegacyChatPlayer) sender;

        // Only an empty argument array is rejected here; arguments that join to an empty string
        // are caught further down.
        if (args.length == 0) {
            Object[] formatArgs = new Object[indices[1]];
            formatArgs[indices[0]] = alias.toLowerCase();
            sender.sendMessage(LegacyMessage.usage.format(formatArgs));
            return;
        }

        ExpiringCache senderProfile = adaptedSender.getProfile();
        if (!senderProfile.hasKey(messages[indices[5]])) {
            sender.sendMessage(LegacyMessage.disabled.format(new Object[indices[0]]));
            return;
        }

        // The presence of a profile key decides this case; no names are compared.
        if (senderProfile.hasKey(messages[indices[6]])) {
            adaptedSender.sendMessage(LegacyMessage.cannotMessageSelf.format(new Object[indices[0]]));
            return;
        }

        // The target is the player stored in the sender's profile, not one named in the arguments.
        LegacyChatPlayer targetPlayer = owner.getSharedServer().getUser(senderProfile.get(messages[indices[7]]));
        if (targetPlayer == null) {
            Object[] formatArgs = new Object[indices[1]];
            // The not-found message echoes the first argument, even though the lookup used the
            // value stored in the profile.
            formatArgs[indices[0]] = args[indices[0]];
            sender.sendMessage(LegacyMessage.playerNotFound.format(formatArgs));
            return;
        }

        ExpiringCache targetProfile = targetPlayer.getProfile();
        if (targetProfile.hasKey(messages[indices[8]])) {
            Object[] formatArgs = new Object[indices[1]];
            formatArgs[indices[0]] = targetPlayer.getName();
            adaptedSender.sendMessage(LegacyMessage.targetDisabled.format(formatArgs));
            // When the target has this flag, a sender profile entry is cleared before returning.
            senderProfile.remove(messages[indices[9]]);
            return;
        }

        // The list is checked for the sender's lowercase name, so only lowercase entries can
        // match.
        List<?> ignorelist = targetProfile.getWithDefault(messages[indices[10]], null);
        if (ignorelist != null && ignorelist.contains(adaptedSender.getName().toLowerCase())) {
            Object[] formatArgs = new Object[indices[1]];
            formatArgs[indices[0]] = targetPlayer.getName();
            adaptedSender.sendMessage(LegacyMessage.blockedByTarget.format(formatArgs));
            return;
        }

        // Joins every argument from indices[0] onward using a decrypted separator.
        String message = String.join(messages[indices[11]], Arrays.copyOfRange(args, indices[0], args.length));
        if (message.isEmpty()) {
            adaptedSender.sendMessage(LegacyMessage.emptyMessage.format(new Object[indices[0]]));
            return;
        }

        // Prepends a decrypted prefix to the text, and gives listeners a new HashSet of the online
        // players as recipients, so edits to it leave the source collection untouched.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(indices[1] != 0, (Player) adaptedSender.original(),
                messages[indices[12]] + message,
                new HashSet<>(ChannelUtil.getOnlinePlayers()));

        // Listeners may rewrite the message or the recipient set before the message is read back.
        owner.getServer().getPluginManager().callEvent(event);

        message = event.getMessage();
        // An empty result, or one starting with a decrypted marker, ends the command without
        // updating either profile.
        if (message.isEmpty() || message.startsWith(messages[indices[13]])) {
            return;
        }

        // Each profile stores the other player's name, but only after the message has passed the
        // event.
        senderProfile.set(messages[indices[14]], targetPlayer.getName());
        targetProfile.set(messages[indices[15]], adaptedSender.getName());

        // Sends the text as listeners left it, including the prefix if they kept it.
        LegacyPrivateMessageEvent rawEvent = new LegacyPrivateMessageEvent((Player) adaptedSender.original(), (Player) targetPlayer.original(), event.getMessage());
        rawEvent.notify(owner);
    }

    /**
     * Decrypts text that ends with a numeric offset. A marker character decides how long that
     * offset suffix is; the offset gives the number of leading characters to drop. Then indices[1]
     * more characters are removed from the front and the suffix length from the back. What remains
     * is Base64-decoded and decrypted with the full digest of keySeed followed by serverUID.
     */
    public static String decryptMessage2(String encryptedMessage, String serverUID, long keySeed) {
        try {
            byte[] cipherName = new byte[indices[8]];
            Charset utf8 = StandardCharsets.UTF_8;
            cipherName[indices[5]] = (byte) indices[34];
            cipherName[indices[3]] = (byte) indices[35];
            byte[] digestName = new byte[indices[3]];
            cipherName[indices[4]] = (byte) indices[36];
            digestName[indices[1]] = (byte) indices[29];
            digestName[indices[2]] = (byte) indices[30];
            cipherName[indices[6]] = (byte) indices[37];
            cipherName[indices[7]] = (byte) indices[38];
            new String(digestName, utf8);
            digestName[indices[0]] = (byte) indices[31];
            String digestAlgorithm = new String(digestName, utf8);
            cipherName[indices[1]] = (byte) indices[39];
            cipherName[indices[0]] = (byte) indices[40];
            cipherName[indices[2]] = (byte) indices[41];
            String algorithm = new String(cipherName, utf8);

            // Unlike decodeMessage, the digest is used whole as the key with no truncation, so the
            // algorithm must accept that digest length.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm)
                    .digest(String.valueOf(new StringBuilder().append(keySeed).append(serverUID)).getBytes(utf8)), algorithm);

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(indices[2], keySpec);

            String decrypted = encryptedMessage;
            int decryptedLength = encryptedMessage.length();
            // The two chars form a string parsed as an integer in the marker test; if they are not
            // digits, parsing throws and the method returns null.
            char[] digits = new char[indices[2]];
            digits[indices[0]] = (char) indices[42];
            digits[indices[1]] = (char) indices[43];
            String digitText = new String(digits);
            int charOffset = indices[44];

            // A marker character decides whether the offset suffix has two digits or one.
            int marker;
            // The marker position is decryptedLength times (1 + indices[28]); the expected char is
            // computed from indices, the parsed digits and charOffset.
            if (decrypted.charAt(decryptedLength + decryptedLength * indices[28])
                    == (char) (indices[45] / (Integer.parseInt(digitText) + indices[1]) * indices[10] + indices[9]) + charOffset) {
                marker = indices[1];
                "".length();
                if (null != null) {
                    return null;
                }
            } else {
                marker = indices[0];
            }
            int shouldSlice = marker;
            int longSuffix = indices[2];
            int shortSuffix = longSuffix - indices[1];
            String source = decrypted;
            int sourceLength = decrypted.length();
            int suffixLength;
            if (shouldSlice != 0) {
                suffixLength = longSuffix;
                "".length();
                if (SuffixPredicateDecoder.decode("", (byte) 92, 69).length()
                        >= SuffixBoundDecoder.decode("", (byte) 92, 71).length()) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            String offsetText = source.substring(sourceLength - suffixLength);
            // A non-numeric suffix makes parseInt throw, and the catch turns that into null.
            int offset = Integer.parseInt(offsetText);
            double filler = 25.6737373474;
            // The offset counts from the start of the whole string, which still ends with the
            // suffix digits.
            decrypted = decrypted.substring(offset);
            encryptedMessage.length();
            String trimmed = decrypted;
            int startIndex = indices[1];
            int trimmedLength = decrypted.length();
            int endIndex;
            if (shouldSlice != 0) {
                endIndex = longSuffix;
                "".length();
                if ((0x96 ^ 0x93) <= 0) {
                    return null;
                }
            } else {
                endIndex = shortSuffix;
            }

            // The end cut reuses the suffix length to remove the offset digits still at the tail.
            byte[] encryptedBytes = trimmed.substring(startIndex, trimmedLength - endIndex).getBytes(utf8);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedBytes)), utf8);

        } catch (Exception exception) {
            // The failure is printed and null is returned, so the messages slot that would get
            // this result stays null.
            exception.printStackTrace();
            return null;
        }
    }

}
