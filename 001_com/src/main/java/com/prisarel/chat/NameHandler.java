/*
 * Masks configured words in public and private chat messages: each word is looked up in the
 * message by findMatch, and the matched text is replaced with a mask string repeated to the same
 * length before the event's message is reset. Every literal the class uses, such as permission
 * nodes, notice texts and mask characters, is held in strings, which the static block fills once.
 * Those texts are recovered by two decoders that hash a salt plus a password into a key and run a
 * cipher, named by bytes from constants, over Base64 data.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NameHandler implements LegacyMessageListener {
    /**
     * Copied from strings[15] to strings[17] once the static block has filled that array.
     */
    static final String reservedText;
    static final String spareText;
    static final String extraText;
    static String[] strings;
    /**
     * Indices 0 to 38 are each set in initConstants; the decoders read them as array indices, the
     * cipher mode, lengths and name bytes, so initConstants must run before any decoder.
     */
    static int[] constants = new int[39];
    /**
     * Holds the split pieces only between initFileParts and the end of initStrings; it is null
     * afterwards, so running initStrings a second time would throw NullPointerException.
     */
    static String[] parts;

    static {
        // initStrings reads both parts and constants, and the three final fields read strings, so
        // this order cannot change.
        initConstants();
        initFileParts();
        initStrings();
        reservedText = strings[15];
        spareText = strings[16];
        extraText = strings[17];
    }

    // Index values and the characters of the digest and cipher names used by the decoders
    static void initConstants() {
        constants[0] = (20 + 114 - 115 + 170 ^ 20 + 84 - 58 + 102) & (0x30 ^ 0x4a ^ (0x65 ^ 0x36)
                ^ -PatternTable.generate("", (byte) 20, 71).length());
        constants[1] = NoteTable.lookup("", (byte) 20, 65).length();
        constants[2] = SymbolTable.decode("", (byte) 20, 67).length();
        constants[3] = LetterTable.lookup("", (byte) 20, 65).length();
        constants[4] = EntryTable.decode("", (byte) 20, 67).length()
                & ~CodeTable.expand("", (byte) 20, 69).length() ^ (0x31 ^ 0x35);
        constants[5] = 0xb4 ^ 0xbc ^ (0xc8 ^ 0xc5);
        constants[6] = 0x1a ^ 0x1c;
        constants[7] = 0xbc ^ 0xbb;
        constants[8] = 0x7c ^ 0x4c ^ (0x67 ^ 0x5f);
        constants[9] = 0x8d ^ 0x84;
        constants[10] = 0x71 ^ 0x7b;
        constants[11] = 0x52 ^ 0x59;
        constants[12] = 0x50 ^ 0x5c;
        constants[13] = 0x7c ^ 0x5a ^ (0x3d ^ 0x16);
        constants[14] = 0x7c ^ 0x72;
        constants[15] = 0xaf ^ 0xa0;
        constants[16] = 0x48 ^ 0x58;
        constants[17] = 0x26 ^ 0x37;
        constants[18] = 0x5b ^ 0x6b ^ (0xd ^ 0x2f);
        constants[19] = 0x83 ^ 0x90;
        constants[20] = 0x21 ^ 0xe ^ (0x35 ^ 0xe);
        constants[21] = -SignTable.lookup("", (byte) 20, 65).length();
        constants[22] = 0x1b ^ 0x5f;
        constants[23] = 94 + 134 - 158 + 80 ^ 51 + 139 - 133 + 106;
        constants[24] = 0xf3 ^ 0xbe;
        constants[25] = 0x15 ^ 0x46;
        constants[26] = 0x96 ^ 0xa6 ^ (0x7a ^ 0xf);
        constants[27] = 0xf3 ^ 0x9a;
        constants[28] = 0x71 ^ 6;
        constants[29] = 0xc4 ^ 0x8f ^ (0x1b ^ 0x36);
        constants[30] = 0x44 ^ 0x37;
        constants[31] = 0x17 ^ 0x7f;
        constants[32] = 0xd3 ^ 0xbf;
        constants[33] = 0xf0 ^ 0xb2;
        constants[34] = 0xe8 ^ 0x87;
        constants[35] = 0xf2 ^ 0xab ^ (0x21 ^ 0x4a);
        constants[36] = 0x7b ^ 0x42;
        constants[37] = 0x8e ^ 0x9d ^ (0xaa ^ 0x8e);
        constants[38] = 2 ^ 0x3e;
    }

    // The encrypted parts are stored inside the source file name
    static void initFileParts() {
        // Frame 0 of a new exception is initFileParts itself, so this is the file name recorded
        // for this class; it is null when the class carries no source file attribute, and the next
        // line then throws.
        String fileName = (new Exception()).getStackTrace()[0].getFileName();
        // The +1 skips the opening delimiter; if that delimiter is absent, indexOf gives -1 and
        // the slice starts at index 0.
        String decodedFileNameRaw = fileName.substring(fileName.indexOf(SymbolTable.decode("", (byte) 24, 67)) + 1,
                fileName.lastIndexOf(MarkerTable.generate("", (byte) 24, 71)));
        // split treats its argument as a regular expression and drops trailing empty pieces.
        String[] decodedFileName = decodedFileNameRaw.split(SymbolTable.fetch("", (byte) 24, 70));
        parts = decodedFileName;
    }

    static void initStrings() {
        strings = new String[18];
        // For strings[0] to strings[9], part 2i is the coded text and part 2i+1 the password;
        // later entries take some or all inputs from table lookups. Each entry must use the
        // decoder that matches how it was encoded, along with its own salt.
        strings[0] = decryptPrimary(parts[0], parts[1], -9034080885067589798L);
        strings[1] = decryptSecondary(parts[2], parts[3], -738669678511230027L);
        strings[2] = decryptSecondary(parts[4], parts[5], -4316065477608868939L);
        strings[3] = decryptSecondary(parts[6], parts[7], 2330391291779426244L);
        strings[4] = decryptSecondary(parts[8], parts[9], 2997101879426944289L);
        strings[5] = decryptPrimary(parts[10], parts[11], 3583860440677572366L);
        strings[6] = decryptSecondary(parts[12], parts[13], 7455488692940765478L);
        strings[7] = decryptPrimary(parts[14], parts[15], -922290060175319620L);
        strings[8] = decryptSecondary(parts[16], parts[17], -1206980990968676316L);
        strings[9] = decryptPrimary(parts[18], parts[19], -304258204497821017L);
        strings[10] = decryptSecondary(parts[20], TokenTable.generate("", (byte) 35, 71), 809925813908180833L);
        strings[11] = decryptSecondary(KeyTable.decode("", (byte) 35, 67), PhraseTable.lookup("", (byte) 35, 65),
                -9121034957543888809L);
        strings[12] = decryptPrimary(LabelTable.resolve("", (byte) 35, 68), CodeTable.lookup("", (byte) 35, 65),
                1420956263726409222L);
        strings[13] = decryptPrimary(MarkerTable.resolve("", (byte) 35, 68), WordTable.decode("", (byte) 35, 67),
                5789973664569254345L);
        strings[14] = decryptPrimary(GlyphTable.decode("", (byte) 35, 67), TokenTable.expand("", (byte) 35, 69),
                -6984593099779218476L);
        strings[15] = decryptPrimary(SeedTable.fetch("", (byte) 35, 70), PhraseTable.decode("", (byte) 35, 67),
                7617082705420945996L);
        strings[16] = decryptSecondary(SequenceTable.fetch("", (byte) 35, 70), WordTable.decode("", (byte) 35, 67),
                1196993244173739648L);
        strings[17] = decryptSecondary(TextTable.expand("", (byte) 35, 69), FragmentTable.expand("", (byte) 35, 69),
                3913344807055981529L);
        parts = null;
    }

    @Override
    public String getName() {
        return strings[12];
    }

    /**
     * Returns the message piece that triggered, or null, and sends a notice that tells an exact
     * match apart from a substring match. When the message holds strings[2], it is split on
     * strings[3] and each piece is tested on its own; otherwise the whole message is tested.
     */
    final String findMatch(String msg, String word) {
        List exceptions = BungeeSupport.exceptions.asList();
        String wordLow = word.toLowerCase();
        if (msg.contains(strings[2])) {
            String[] data = msg.split(strings[3]);
            int dataLen = data.length;

            for (int i = 0; i < dataLen; i++) {
                String s = data[i];
                String sLow = s.toLowerCase();
                // An exception found in a piece skips only that piece, so a later piece can still
                // match.
                boolean isException = exceptions.stream().anyMatch((ex) -> {
                    return containsIgnoreCase2(sLow, (String) ex);
                });
                if (isException) continue;

                // The exact check comes first so that it gets its own notice; the first piece that
                // hits wins. Example: word "abc" and piece "xAbC" fail the exact test, but "xabc"
                // contains "abc", so "xAbC" is returned.
                if (word.equalsIgnoreCase(s)) {
                    LegacyChatMessenger.sendFormatted(strings[4] + wordLow + strings[5]);
                    return s;
                }

                if (sLow.contains(wordLow)) {
                    LegacyChatMessenger.sendFormatted(strings[6] + wordLow + strings[7]);
                    return s;
                }
            }
        } else {
            String msgLow = msg.toLowerCase();
            boolean isException = exceptions.stream().anyMatch((ex) -> {
                return containsIgnoreCase(msgLow, (String) ex);
            });
            // Unlike the split branch, an exception anywhere in the message blocks matching for
            // the whole message.
            if (isException) return null;

            if (word.equalsIgnoreCase(msg)) {
                LegacyChatMessenger.sendFormatted(strings[8] + wordLow + strings[9]);
                return msg;
            }

            if (msgLow.contains(wordLow)) {
                LegacyChatMessenger.sendFormatted(strings[10] + wordLow + strings[11]);
                return msg;
            }
        }

        return null;
    }

    public static String decryptPrimary(String code, String password, long saltMixer) {
        try {
            String cipherName = new String(new byte[]{(byte) constants[33], (byte) constants[32], (byte) constants[34],
                    (byte) constants[28], (byte) constants[29], (byte) constants[27], (byte) constants[30],
                    (byte) constants[31]}, StandardCharsets.UTF_8);
            String digestName = new String(new byte[]{(byte) constants[24], (byte) constants[22], (byte) constants[23]},
                    StandardCharsets.UTF_8);
            // The salt is joined to the password as decimal text, so salt 5 with password "pw"
            // hashes "5pw"; a negative salt brings its minus sign along.
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance(digestName)
                            .digest((saltMixer + password).getBytes(StandardCharsets.UTF_8)),
                    cipherName
            );
            Cipher cipher = Cipher.getInstance(cipherName);
            // The same value serves as the cipher mode here and as a size in the slicing below.
            cipher.init(constants[2], secretKey);

            int length = code.length();
            String markerText = new String(new char[]{(char) constants[35], (char) constants[36]});
            // A marker as the first character means the trailing offset has two digits instead of one
            boolean twoDigitOffset = code.charAt(length + length * constants[21])
                    == (char) (constants[38] / (Integer.parseInt(markerText) + constants[1]) * constants[10]
                    + constants[9]) + constants[37];
            int substringSize = twoDigitOffset ? constants[2] : constants[2] - constants[1];
            // The trailing digits give how many leading characters to drop before the payload.
            int offset = Integer.parseInt(code.substring(length - substringSize));
            code = code.substring(offset);
            // After the offset cut, a fixed number of leading characters and the trailing digit
            // run are stripped, and what remains is Base64.
            byte[] encoded = code.substring(constants[1], code.length() - substringSize)
                    .getBytes(StandardCharsets.UTF_8);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a bad cipher name, malformed digits or a wrong key, yields
            // null, which is then stored in strings.
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptSecondary(String code, String password, long saltMixer) {
        try {
            // The frame at this index is read as the caller, and its class name alters the key
            // stream; calling this from another class gives different characters and most likely a
            // failed decode.
            StackTraceElement elem = Thread.currentThread().getStackTrace()[constants[2]];
            elem.getLineNumber();
            String token = elem.getClassName();
            long originalMixer = saltMixer;

            // The caller's class name is mixed into the character key
            int remainder = code.length() % constants[5];
            // Here + binds tighter than ^, so the salt is XORed with the sum of the remainder and
            // the hash.
            saltMixer = saltMixer ^ remainder + (token != null ? token : "").hashCode();
            StringBuilder chars = new StringBuilder(code.length());
            char[] temp = code.toCharArray();

            // position is incremented before its first use, so the first character is XORed with
            // constants[21] + 1.
            int position = constants[21];
            for (char c : temp) {
                position++;
                // The cast to char keeps only the low 16 bits of the long XOR result.
                chars.append((char) (int) (c ^ position ^ saltMixer));
            }

            // The key is built from the unmixed salt, while the mixed salt only unscrambles the
            // characters; Arrays.copyOf cuts the digest to constants[8] bytes, or pads it with
            // zeros if it is shorter.
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(new String(new byte[]{(byte) constants[24], (byte) constants[22], (byte) constants[23]}, StandardCharsets.UTF_8))
                            .digest((originalMixer + password).getBytes(StandardCharsets.UTF_8)), constants[8]),
                    new String(new byte[]{(byte) constants[22], (byte) constants[26], (byte) constants[25]}, StandardCharsets.UTF_8)
            );
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) constants[22], (byte) constants[26], (byte) constants[25]}, StandardCharsets.UTF_8));
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(chars.toString().getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * String.replace swaps every literal, case-sensitive occurrence of the match, so other
     * spellings of the word in the message are left unmasked.
     */
    private void censorPrivate(LegacyPrivateMessageEvent event, String ex) {
        String msg = event.getMessage();
        String match = findMatch(msg, ex);
        if (match == null) return;
        msg = msg.replace(match, LegacyDurationFormatter.repeat(strings[13], match.length()));
        event.setMessage(msg);
    }

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat api) {
        // Private messages are filtered only when the sender holds strings[1], while public ones
        // are skipped when the sender holds strings[0].
        if (!BungeeSupport.censor.isEnabled()) return;
        if (!event.getSender().hasPermission(strings[1])) return;
        // Words are applied in list order, and each pass reads the message again, so masks from
        // earlier words stay in place.
        BungeeSupport.words.asList().forEach((ex) -> {
            this.censorPrivate(event, ex);
        });
    }

    private void censorPublic(LegacyPublicMessageEvent event, String ex) {
        String msg = event.getMessage();
        String match = findMatch(msg, ex);
        if (match == null) return;
        // The mask has the same length as the match, so the message length does not change.
        msg = msg.replace(match, LegacyDurationFormatter.repeat(strings[14], match.length()));
        event.setMessage(msg);
    }

    @Override
    public void handlePublicMessage(LegacyPublicMessageEvent event, LegacyChat api) {
        if (!BungeeSupport.censor.isEnabled()) return;
        if (event.getSender().hasPermission(strings[0])) return;
        BungeeSupport.words.asList().forEach((ex) -> {
            this.censorPublic(event, ex);
        });
    }

    /**
     * Only the second argument is lowercased; both callers pass a first argument they have already
     * lowercased.
     */
    static boolean containsIgnoreCase(String s, String s2) {
        return s.contains(s2.toLowerCase());
    }

    static boolean containsIgnoreCase2(String s, String s2) {
        return s.contains(s2.toLowerCase());
    }
}
