/*
 * Fills chat placeholders in public and private messages. Each placeholder found in a message
 * format is looked up both as a fragment of the event and as a handler from the translator
 * manager. The handler's text replaces the fragment's content. Each handler call is timed, with a
 * warning for slow ones, and any throwable is logged so the remaining placeholders still run.
 * Class loading must build the numeric table first, then the keys, then the decrypted message
 * table that the log lines and `getName` read.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

/**
 * All lookup tables are static and filled once during class initialization, so every instance
 * shares them and relies on that initialization having completed without error.
 */
public class FragmentMessageHandler implements LegacyMessageListener {
    // Encrypted entries, cleared once the message table has been built.
    private static String[] rawKeys;
    /**
     * Assigned once in the static initializer from the message table; no shown method reads it.
     */
    private static String defaultName;
    // Decrypted message fragments used for logging and the handler name.
    private static String[] messages;
    // Numeric table used for indices, lengths and cipher parameters.
    private static int[] constants;

    @Override
    public void handlePublicMessage(PublicMessageEvent event, LegacyChat LegacyChat) {
        // The sender of a public message is the player every placeholder in the format is resolved
        // against.
        Player sender = event.getSender();
        // Each `find` yields one placeholder occurrence, so a tag that appears twice in the format
        // is looked up and replaced twice.
        Matcher matcher = TagPatterns.PLACEHOLDER.matcher(event.getFormat());
        while (matcher.find()) {
            // Lowercasing means both the fragment lookup and the handler lookup see only lowercase
            // tags, whatever case the format used.
            String function = matcher.group().toLowerCase();
            // Matches no longer than the table length are skipped, because stripping the
            // delimiters from each end would leave nothing or throw.
            if (function.length() <= constants[0]) continue;
            // The same number of characters is cut from both ends to get the bare tag name used as
            // the lookup key.
            String tag = function.substring(constants[1], function.length() - constants[1]);
            // `Optional` is used raw here, so the value is cast to `MessageFragment` when it is
            // written.
            Optional fragment = event.getFragment(tag);
            if (!fragment.isPresent()) continue;
            TagReplacer7 translation = LegacyChat.getTranslatorManager().getHandler(tag);
            if (translation == null) continue;
            try {
                // The timer starts right before `replaceTag`, so only the handler's own work
                // counts toward the threshold.
                ElapsedTimer sw = new ElapsedTimer();
                String replacement = translation.replaceTag(sender, tag);
                double elapsed = sw.elapsed(TimeUnit.MILLISECONDS);
                // Warn when resolving the placeholder took longer than 50 ms.
                if (Double.compare(elapsed, 50.0) > 0) {
                    // The elapsed milliseconds are formatted using two table entries as the
                    // precision and flag arguments.
                    String formatted = LegacyDurationFormatter.formatNumberOptional(elapsed, constants[0], constants[1] != 0);
                    // The warning interleaves message-table fragments with the handler name, the
                    // tag and the formatted time, so all four fragment slots must have decrypted
                    // successfully.
                    LegacyChatMessenger.warn(messages[constants[2]] + translation.getName() + messages[constants[1]] + tag + messages[constants[0]] + formatted + messages[constants[3]]);
                }
                // A null replacement leaves the fragment's text untouched, but a slow call has
                // already been reported above.
                if (replacement == null) continue;
                ((MessageFragment) fragment.get()).getContent().setText(replacement);
            } catch (Throwable e) {
                // `Throwable` also covers `Error`s thrown by a handler, so one failing handler
                // never stops the loop over the other placeholders.
                LegacyChatMessenger.logException(messages[constants[4]] + function + messages[constants[5]] + translation.getName() + messages[constants[6]], e);
            }
        }
    }

    // Decrypts an entry using a key digested from the checksum and the given key.
    public static String decryptMessage(String message, String key, long checksum) {
        // Any exception in this method prints its stack trace and yields null, which leaves that
        // slot of the message table null.
        try {
            // The digest and cipher algorithm names are built byte by byte from the numeric table
            // in interleaved order; each array must be fully written before it is turned into a
            // `String`.
            byte[] cipherNameBytes = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[constants[5]] = (byte) constants[30];
            cipherNameBytes[constants[3]] = (byte) constants[31];
            byte[] digestNameBytes = new byte[constants[3]];
            cipherNameBytes[constants[4]] = (byte) constants[32];
            digestNameBytes[constants[1]] = (byte) constants[25];
            digestNameBytes[constants[0]] = (byte) constants[26];
            cipherNameBytes[constants[6]] = (byte) constants[33];
            cipherNameBytes[constants[7]] = (byte) constants[34];
            digestNameBytes[constants[2]] = (byte) constants[27];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[constants[1]] = (byte) constants[35];
            cipherNameBytes[constants[2]] = (byte) constants[36];
            cipherNameBytes[constants[0]] = (byte) constants[37];
            String cipherName = new String(cipherNameBytes, charset);
            // The key is the digest of string concatenation, not arithmetic: checksum -5 with key
            // "ab" digests the text "-5ab". The same key with a different checksum therefore gives
            // a different cipher key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestName).digest((checksum + key).getBytes(charset)), cipherName);
            // Only the algorithm name is passed, so the provider's default mode and padding for
            // that name apply.
            Cipher cipher = Cipher.getInstance(cipherName);
            // The mode constant comes from the numeric table, not from a named `Cipher` field.
            cipher.init(constants[0], keySpec);
            String text = message;
            int messageLength = message.length();
            char[] digits = new char[constants[0]];
            digits[constants[2]] = (char) constants[38];
            digits[constants[1]] = (char) constants[39];
            String divisorText = new String(digits);
            // The comparison character below is computed from table entries, the parsed digit
            // string and this offset.
            int offset = constants[40];
            // The marker character decides how many trailing digits hold the start offset.
            int marker;
            // The index scales the message length by a table entry; if it falls outside the
            // string, `charAt` throws and the method returns null.
            if (text.charAt(messageLength + messageLength * constants[24])
                    == (char) (constants[41] / (Integer.parseInt(divisorText) + constants[1]) * constants[10] + constants[9]) + offset) {
                marker = constants[1];
            } else {
                marker = constants[2];
            }
            // The two suffix widths differ by one table entry; the marker picks which width is
            // used for both the offset digits and the trailing cut.
            int wide = constants[0];
            int narrow = wide - constants[1];
            int suffixLength;
            if (marker != 0) {
                suffixLength = wide;
            } else {
                suffixLength = narrow;
            }
            // The trailing digits are read as a decimal start offset: a suffix of "12" gives start
            // 12, and the first 12 characters are then dropped. Non-digits raise
            // `NumberFormatException`, which becomes a null result.
            int start = Integer.parseInt(text.substring(text.length() - suffixLength));
            // After this cut the digit suffix is still at the end and is removed in the next step.
            text = text.substring(start);
            int end;
            if (marker != 0) {
                end = wide;
            } else {
                end = narrow;
            }
            // Leading characters and the trailing suffix are trimmed, leaving only the Base64
            // body.
            byte[] encoded = text.substring(constants[1], text.length() - end).getBytes(charset);
            // The basic decoder rejects characters outside the standard alphabet with
            // `IllegalArgumentException`, which is caught below.
            byte[] decoded = Base64.getDecoder().decode(encoded);
            // A wrong digest-derived key usually surfaces here as a padding exception, which also
            // ends in null.
            byte[] plaintext = cipher.doFinal(decoded);
            return new String(plaintext, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getName() {
        // Returns a decrypted table entry, so the name is null if that entry failed to decrypt.
        return messages[constants[21]];
    }

    /**
     * Must run before any other static code, because every index into `messages` and `rawKeys`,
     * and every cipher parameter, is read through this 42-slot table.
     */
    private static void initIntTable() {
        constants = new int[42];
        // Some entries come from the lengths of helper-call results and the rest from constant
        // arithmetic, so this table's values depend on those helpers.
        FragmentMessageHandler.constants[0] = TextScrambler.unmix("", (byte) 18, 69).length();
        FragmentMessageHandler.constants[1] = CharShifter.unfold("", (byte) 18, 70).length();
        FragmentMessageHandler.constants[2] = (0x20 ^ 0x5e ^ (0x1f ^ 0x34)) & (0x18 ^ 0x77 ^ (0xb6 ^ 0x8c) ^ -ByteRotator.unmask("", (byte) 18, 65).length());
        FragmentMessageHandler.constants[3] = ByteMixer.unfold("", (byte) 18, 70).length();
        FragmentMessageHandler.constants[4] = 0xd4 ^ 0x94 ^ (0xe7 ^ 0xa3);
        FragmentMessageHandler.constants[5] = 0x88 ^ 0x8d;
        // In Java, `+` and `-` bind tighter than `^`, so this is one sum XORed with another sum.
        // The same holds for the other mixed lines.
        FragmentMessageHandler.constants[6] = 120 + 48 - 6 + 32 ^ 131 + 154 - 168 + 79;
        FragmentMessageHandler.constants[7] = 0x5e ^ 0x59;
        FragmentMessageHandler.constants[8] = 0xcd ^ 0xc5;
        FragmentMessageHandler.constants[9] = 0xec ^ 0x89 ^ (0xdb ^ 0xb7);
        FragmentMessageHandler.constants[10] = 0x30 ^ 0x22 ^ (0x39 ^ 0x21);
        FragmentMessageHandler.constants[11] = 0xc8 ^ 0xa4 ^ (0x50 ^ 0x37);
        FragmentMessageHandler.constants[12] = 80 + 105 - 23 + 8 ^ 22 + 147 - 117 + 114;
        FragmentMessageHandler.constants[13] = 0x98 ^ 0x95;
        FragmentMessageHandler.constants[14] = 0x98 ^ 0x96;
        FragmentMessageHandler.constants[15] = 133 + 51 - 69 + 69 ^ 115 + 96 - 180 + 152;
        FragmentMessageHandler.constants[16] = 108 + 0 - 62 + 138 ^ 34 + 144 - 41 + 31;
        FragmentMessageHandler.constants[17] = 0x56 ^ 0x47;
        FragmentMessageHandler.constants[18] = 0xc ^ 0x4e ^ (0xc ^ 0x5c);
        FragmentMessageHandler.constants[19] = 0x5d ^ 0x4e;
        FragmentMessageHandler.constants[20] = 0x68 ^ 0x7c;
        FragmentMessageHandler.constants[21] = 0x63 ^ 0x6e ^ (0x92 ^ 0x8a);
        FragmentMessageHandler.constants[22] = 0x37 ^ 0x21;
        FragmentMessageHandler.constants[23] = 81 + 132 - 208 + 146 ^ 65 + 46 - 73 + 90;
        // The helper result's length is negated, so this entry is zero or negative and is used as
        // the index multiplier in `decryptMessage`.
        FragmentMessageHandler.constants[24] = -StringMasker.unmask("", (byte) 18, 65).length();
        FragmentMessageHandler.constants[25] = 0x45 ^ 1;
        FragmentMessageHandler.constants[26] = 0x3f ^ 0xa;
        FragmentMessageHandler.constants[27] = 0xd6 ^ 0x9b;
        FragmentMessageHandler.constants[28] = 0x56 ^ 0x5a ^ (0xee ^ 0xb1);
        FragmentMessageHandler.constants[29] = 0x51 ^ 0x14;
        FragmentMessageHandler.constants[30] = 0xb6 ^ 0xac ^ (0x2a ^ 0x59);
        FragmentMessageHandler.constants[31] = 0x39 ^ 0x3f ^ (0x19 ^ 0x68);
        FragmentMessageHandler.constants[32] = 0xef ^ 0xba ^ (1 ^ 0x32);
        FragmentMessageHandler.constants[33] = 0xc3 ^ 0xb5 ^ (3 ^ 6);
        FragmentMessageHandler.constants[34] = 0xfd ^ 0x9b ^ (0x51 ^ 0x5f);
        FragmentMessageHandler.constants[35] = 0xc0 ^ 0xac;
        FragmentMessageHandler.constants[36] = 0x55 ^ 0x3e ^ (0x27 ^ 0xe);
        FragmentMessageHandler.constants[37] = 0xef ^ 0x80;
        FragmentMessageHandler.constants[38] = 0xdc ^ 0xa8 ^ (0xc3 ^ 0x85);
        FragmentMessageHandler.constants[39] = 0xbb ^ 0x9a ^ (0x26 ^ 0x3e);
        FragmentMessageHandler.constants[40] = 0xa4 ^ 0x93;
        FragmentMessageHandler.constants[41] = 0x3c ^ 0x59 ^ (0x1b ^ 0x42);
    }

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat LegacyChat) {
        // The formats resolve against the opposite player: sender-format placeholders use the
        // target, and target-format placeholders use the sender.
        Player target = event.getTarget();
        Matcher senderMatcher = TagPatterns.PLACEHOLDER.matcher(event.getSenderFormat());
        while (senderMatcher.find()) {
            String function = senderMatcher.group().toLowerCase();
            if (function.length() <= constants[0]) continue;
            String tag = function.substring(constants[1], function.length() - constants[1]);
            // `Type.SENDER` limits the lookup to fragments of the sender-side format, so a tag
            // shared by both formats is replaced separately on each side.
            Optional fragment = event.getFragment(tag, LegacyPrivateMessageEvent.Type.SENDER);
            if (!fragment.isPresent()) continue;
            TagReplacer7 translation = LegacyChat.getTranslatorManager().getHandler(tag);
            if (translation == null) continue;
            try {
                ElapsedTimer sw = new ElapsedTimer();
                String replacement = translation.replaceTag(target, tag);
                double elapsed = sw.elapsed(TimeUnit.MILLISECONDS);
                if (Double.compare(elapsed, 50.0) > 0) {
                    String formatted = LegacyDurationFormatter.formatNumberOptional(elapsed, constants[0], constants[1] != 0);
                    // This loop uses its own group of message-table entries, separate from the
                    // public handler's group and the target loop's group.
                    LegacyChatMessenger.warn(messages[constants[7]] + translation.getName() + messages[constants[8]] + tag + messages[constants[9]] + formatted + messages[constants[10]]);
                }
                if (replacement == null) continue;
                ((MessageFragment) fragment.get()).getContent().setText(replacement);
            } catch (Throwable e) {
                LegacyChatMessenger.logException(messages[constants[11]] + function + messages[constants[12]] + translation.getName() + messages[constants[13]], e);
            }
        }
        // The second pass runs after the first pass has finished, so any exception caught in the
        // first pass does not prevent it.
        Player sender = event.getSender();
        Matcher targetMatcher = TagPatterns.PLACEHOLDER.matcher(event.getTargetFormat());
        while (targetMatcher.find()) {
            String function = targetMatcher.group().toLowerCase();
            if (function.length() <= constants[0]) continue;
            String tag = function.substring(constants[1], function.length() - constants[1]);
            // `Type.TARGET` selects the fragment belonging to the target-side format.
            Optional fragment = event.getFragment(tag, LegacyPrivateMessageEvent.Type.TARGET);
            if (!fragment.isPresent()) continue;
            TagReplacer7 translation = LegacyChat.getTranslatorManager().getHandler(tag);
            if (translation == null) continue;
            try {
                ElapsedTimer sw = new ElapsedTimer();
                // The sender is passed here, which mirrors the first loop's use of the target.
                String replacement = translation.replaceTag(sender, tag);
                double elapsed = sw.elapsed(TimeUnit.MILLISECONDS);
                if (Double.compare(elapsed, 50.0) > 0) {
                    String formatted = LegacyDurationFormatter.formatNumberOptional(elapsed, constants[0], constants[1] != 0);
                    LegacyChatMessenger.warn(messages[constants[14]] + translation.getName() + messages[constants[15]] + tag + messages[constants[16]] + formatted + messages[constants[17]]);
                }
                if (replacement == null) continue;
                ((MessageFragment) fragment.get()).getContent().setText(replacement);
            } catch (Throwable e) {
                LegacyChatMessenger.logException(messages[constants[18]] + function + messages[constants[19]] + translation.getName() + messages[constants[20]], e);
            }
        }
    }

    /**
     * Needs both `constants` and `rawKeys` populated. The array length is a table entry, and every
     * later write must index inside it or class initialization fails.
     */
    private static void initStringTable() {
        messages = new String[FragmentMessageHandler.constants[23]];
        // Each slot is decrypted from an entry plus a key, with its own checksum; the slots are
        // split between `decryptEntry` and `decryptMessage`.
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[2]] = FragmentMessageHandler.decryptEntry(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[2]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[1]], -4964453959441872245L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[1]] = FragmentMessageHandler.decryptEntry(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[0]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[3]], -2709810129941320894L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[0]] = FragmentMessageHandler.decryptEntry(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[4]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[5]], -3294250086538664103L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[3]] = FragmentMessageHandler.decryptMessage(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[6]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[7]], 3101583192141159667L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[4]] = FragmentMessageHandler.decryptEntry(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[8]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[9]], -8889628570370463595L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[5]] = FragmentMessageHandler.decryptMessage(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[10]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[11]], -2281935153970249169L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[6]] = FragmentMessageHandler.decryptMessage(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[12]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[13]], 1411407387813085695L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[7]] = FragmentMessageHandler.decryptEntry(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[14]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[15]], -7418099247778325819L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[8]] = FragmentMessageHandler.decryptEntry(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[16]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[17]], 8361981969851381695L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[9]] = FragmentMessageHandler.decryptMessage(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[18]], FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[19]], -5145774922698576223L);
        // From here on, the key, and later both arguments, come from helper calls instead of
        // `rawKeys`.
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[10]] = FragmentMessageHandler.decryptEntry(FragmentMessageHandler.rawKeys[FragmentMessageHandler.constants[20]], SeedShuffler.unscramble("", (byte) 119, 71), -976314516741992782L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[11]] = FragmentMessageHandler.decryptMessage(KeyWeaver.unmix("", (byte) 119, 69), TextScrambler.unfold("", (byte) 119, 70), -8031323936794475014L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[12]] = FragmentMessageHandler.decryptMessage(TokenFolder.unshift("", (byte) 119, 67), CodeSplicer.unwrap("", (byte) 119, 68), 733071434086411409L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[13]] = FragmentMessageHandler.decryptEntry(GlyphSwapper.unwrap("", (byte) 119, 68), PhraseTwister.unfold("", (byte) 119, 70), 7819625199238834384L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[14]] = FragmentMessageHandler.decryptEntry(WordFlipper.unshift("", (byte) 119, 67), PhraseTwister.unmix("", (byte) 119, 69), -6117018109186862387L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[15]] = FragmentMessageHandler.decryptMessage(StringMasker.unfold("", (byte) 119, 70), TokenFolder.unwrap("", (byte) 119, 68), 3317357535254177970L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[16]] = FragmentMessageHandler.decryptEntry(LetterCycler.unmix("", (byte) 119, 69), SymbolMapper.unmask("", (byte) 119, 65), 1552314105692683692L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[17]] = FragmentMessageHandler.decryptMessage(BitShuffler.unwrap("", (byte) 119, 68), BitShuffler.unshift("", (byte) 119, 67), -751033787046550052L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[18]] = FragmentMessageHandler.decryptEntry(CharPermuter.unmix("", (byte) 119, 69), BitShuffler.unmask("", (byte) 119, 65), 4196618507732834493L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[19]] = FragmentMessageHandler.decryptEntry(TextInverter.unshift("", (byte) 119, 67), CharPermuter.unwrap("", (byte) 119, 68), 4637449328342881737L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[20]] = FragmentMessageHandler.decryptEntry(SymbolMapper.unshift("", (byte) 119, 67), StringMasker.unshift("", (byte) 119, 67), -8377083554616291479L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[21]] = FragmentMessageHandler.decryptEntry(ByteInterleaver.unscramble("", (byte) 119, 71), ByteRotator.unfold("", (byte) 119, 70), 2986958762773696413L);
        FragmentMessageHandler.messages[FragmentMessageHandler.constants[22]] = FragmentMessageHandler.decryptMessage(CharWeaver.unscramble("", (byte) 119, 71), LetterCycler.unwrap("", (byte) 119, 68), 3330544988596230188L);
        // The raw entries are released here, so calling this method a second time would throw
        // `NullPointerException`.
        FragmentMessageHandler.rawKeys = null;
    }


    static {
        // The order is required: the keys and strings index through `constants`, and the string
        // table reads `rawKeys` before clearing it.
        FragmentMessageHandler.initIntTable();
        FragmentMessageHandler.initKeys();
        FragmentMessageHandler.initStringTable();
        // Reads the slot that `initStringTable` fills last, so it is null if that decryption
        // returned null.
        FragmentMessageHandler.defaultName = FragmentMessageHandler.messages[FragmentMessageHandler.constants[22]];
    }
}
