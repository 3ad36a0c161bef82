/*
 * Fills placeholders in public and private chat formats by asking a per-tag provider for
 * replacement text, timing each call and logging slow or failing providers. Its log texts and its
 * name live in messages, which the static initializer builds once: first constants3, then keyParts
 * cut from the class's recorded source file name, then every entry decrypted by one of two cipher
 * routines keyed by a digest of a numeric key joined with a second string. keyParts is cleared at
 * the end of initMessages, so the three init calls must run in this order.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class Constants3 implements LegacyMessageListener {

    /**
     * Holds the index and byte values that every other member reads, so it must be filled before
     * any other static code runs.
     */
    static int[] constants3;
    /**
     * Strings split from the source file name, read only by initMessages and then set to null.
     */
    static String[] keyParts;
    static final String fixedPrefix;
    /**
     * Sized by constants3[23] (23), with one slot per log fragment plus the name and prefix.
     */
    static String[] messages;

    static {
        // initKeyParts indexes constants3 and initMessages indexes keyParts, so reordering these
        // calls fails with a NullPointerException.
        initConstants();
        initKeyParts();
        initMessages();
        // Slot 22 is the last one initMessages fills, so this must follow it.
        fixedPrefix = messages[constants3[22]];
    }

    @Override
    public String getName() {
        // Returns the text decrypted into slot 21, or null if that decryption failed.
        return messages[constants3[21]];
    }

    // The encrypted string parts are stored in the source file name attribute of this class
    static void initKeyParts() {
        // A fresh exception's own stack trace is used only to reach a frame and read its file
        // name; the text between two decoded markers, starting constants3[1] past the first
        // marker, is split on a third decoded separator.
        String file = new Exception().getStackTrace()[constants3[2]].getFileName();
        keyParts = file.substring(file.indexOf(StringDecoder7.decodeNarrow("", (byte) 97, 68)) + constants3[1],
                file.lastIndexOf(StringDecoder5.decodeShift127("", (byte) 97, 67)))
                .split(StringDecoderB.decodeA("", (byte) 97, 65));
    }

    // The character key also depends on the name of the calling class
    public static String decryptWithCallerKey(String encoded, String caller, long customKey) {
        try {
            // The class name of the frame at index constants3[0] enters the key below, so the
            // result depends on where the call comes from.
            StackTraceElement source = Thread.currentThread().getStackTrace()[constants3[0]];
            source.getLineNumber();
            String className = source.getClassName();
            // A null class name counts as the empty string; for an encoded length of 12, 12 % 5 =
            // 2 is added to the hash before the XOR with customKey.
            long key = customKey ^ (long)(encoded.length() % constants3[5] + (className != null ? className : "").hashCode());
            char[] buffer = new char[encoded.length()];
            // With pre-increment, the first char goes to index constants3[24] + 1, and each char
            // is XORed with its index and with the low 16 bits of key, since the cast to char
            // drops the rest.
            int index = constants3[24];
            for (char c : encoded.toCharArray()) {
                buffer[++index] = (char)(c ^ index ^ key);
            }

            Charset utf8 = StandardCharsets.UTF_8;
            // Two short names are built byte by byte from constants3 slots and then used as the
            // digest and cipher algorithm names.
            byte[] temp = new byte[constants3[3]];
            temp[constants3[1]] = (byte)constants3[25];
            temp[constants3[0]] = (byte)constants3[26];
            String base64 = new String(buffer);
            temp[constants3[2]] = (byte)constants3[27];
            String md5 = new String(temp, utf8);
            temp = new byte[constants3[3]];
            temp[constants3[0]] = (byte)constants3[28];
            temp[constants3[2]] = (byte)constants3[25];
            temp[constants3[1]] = (byte)constants3[29];
            String des = new String(temp, utf8);

            // The digest input is the decimal form of customKey followed by caller, and only the
            // first constants3[8] (8) bytes of the digest become the key.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(md5).digest(String.valueOf(customKey + caller).getBytes(utf8)), constants3[8]), des);
            Cipher cipher = Cipher.getInstance(des);
            // The cipher mode is taken from constants3[0].
            cipher.init(constants3[0], secretKey);
            // The XOR-unscrambled buffer is Base64 text; its decoded bytes are decrypted and read
            // back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(utf8))), utf8);
        } catch (Exception exception) {
            // Any failure yields null, so that messages slot holds null and later concatenation
            // prints "null".
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 1, 0 or -1; a NaN on either side makes both tests false and gives -1, so a NaN
     * duration never triggers a warning.
     */
    static int compareDoubles(double left, double right) {
        return left > right ? 1 : (left == right ? 0 : -1);
    }

    /**
     * Same logic as compareDoubles; only the public-message handler calls it.
     */
    static int compareDoublesAlt(double left, double right) {
        return left > right ? 1 : (left == right ? 0 : -1);
    }

    static void initMessages() {
        messages = new String[constants3[23]];
        // Slots 0 to 9 take both the encoded text and the second key string from keyParts, while
        // slots 10 to 22 take one or both from decoder calls; each slot goes through one of the
        // two routines with its own numeric key.
        messages[constants3[2]] = decryptWithCallerKey(keyParts[constants3[2]], keyParts[constants3[1]], -4964453959441872245L);
        messages[constants3[1]] = decryptWithCallerKey(keyParts[constants3[0]], keyParts[constants3[3]], -2709810129941320894L);
        messages[constants3[0]] = decryptWithCallerKey(keyParts[constants3[4]], keyParts[constants3[5]], -3294250086538664103L);
        messages[constants3[3]] = decryptWithKeys(keyParts[constants3[6]], keyParts[constants3[7]], 3101583192141159667L);
        messages[constants3[4]] = decryptWithCallerKey(keyParts[constants3[8]], keyParts[constants3[9]], -8889628570370463595L);
        messages[constants3[5]] = decryptWithKeys(keyParts[constants3[10]], keyParts[constants3[11]], -2281935153970249169L);
        messages[constants3[6]] = decryptWithKeys(keyParts[constants3[12]], keyParts[constants3[13]], 1411407387813085695L);
        messages[constants3[7]] = decryptWithCallerKey(keyParts[constants3[14]], keyParts[constants3[15]], -7418099247778325819L);
        messages[constants3[8]] = decryptWithCallerKey(keyParts[constants3[16]], keyParts[constants3[17]], 8361981969851381695L);
        messages[constants3[9]] = decryptWithKeys(keyParts[constants3[18]], keyParts[constants3[19]], -5145774922698576223L);
        messages[constants3[10]] = decryptWithCallerKey(keyParts[constants3[20]], StringDecoder7.decodeLowAlt("", (byte) 76, 67), -976314516741992782L);
        messages[constants3[11]] = decryptWithKeys(StringDecoderB.decodeE("", (byte) 76, 69), LegacyStringDecoder3.decodeShift127("", (byte) 76, 67), -8031323936794475014L);
        messages[constants3[12]] = decryptWithKeys(StringDecoder11.decodeShift949("", (byte) 76, 68), ByteCountProbe.decodeG("", (byte) 76, 71), 733071434086411409L);
        messages[constants3[13]] = decryptWithCallerKey(StringDecoder17.decodeShift1212Alt("", (byte) 76, 71), AltLowShiftDecoder.decodeF("", (byte) 76, 70), 7819625199238834384L);
        messages[constants3[14]] = decryptWithCallerKey(PackedStringDecoder.decodeHigh("", (byte) 76, 70), StringDecoder16.decodeShift1212Alt("", (byte) 76, 70), -6117018109186862387L);
        messages[constants3[15]] = decryptWithKeys(ByteCountProbe.decodeD("", (byte) 76, 68), TextDecoder.decodeShiftLargeFix("", (byte) 76, 70), 3317357535254177970L);
        messages[constants3[16]] = decryptWithCallerKey(LegacyStringDecoder6.decodeShift127("", (byte) 76, 67), ByteStringDecoder.decodeC("", (byte) 76, 67), 1552314105692683692L);
        messages[constants3[17]] = decryptWithKeys(StringDecoder7.decodeNarrowAlt("", (byte) 76, 69), StringDecoder17.decodeShift1212("", (byte) 76, 70), -751033787046550052L);
        messages[constants3[18]] = decryptWithCallerKey(OldStringDecoder.decodeE("", (byte) 76, 69), StringDecoder18.decodeD("", (byte) 76, 68), 4196618507732834493L);
        messages[constants3[19]] = decryptWithCallerKey(StringDecoder13.decodeShiftHigh("", (byte) 76, 71), ByteStringDecoder.decodeC("", (byte) 76, 67), 4637449328342881737L);
        messages[constants3[20]] = decryptWithCallerKey(StringDecoder12.decodeByOffset949Alt("", (byte) 76, 69), StringCipher9.decodeOffset127Alt("", (byte) 76, 65), -8377083554616291479L);
        messages[constants3[21]] = decryptWithCallerKey(StringDecoder5.decodeShift1212Alt("", (byte) 76, 70), LegacyStringDecoder.decodeHigh("", (byte) 76, 70), 2986958762773696413L);
        messages[constants3[22]] = decryptWithKeys(StringDecoderE.decodeD("", (byte) 76, 68), ByteStringDecoder.decodeE("", (byte) 76, 69), 3330544988596230188L);
        // Dropped after use, so a second call to initMessages would fail on the null array.
        keyParts = null;
    }

    /**
     * Unlike decryptWithCallerKey, this ignores the call stack and uses the full digest of key
     * joined with caller as the key, and the text carries a padding prefix and a numeric suffix
     * around the Base64 payload.
     */
    public static String decryptWithKeys(String encoded, String caller, long key) {
        try {
            // Sized by constants3[8] (8) and filled out of order from constants3[30..37] to form
            // the cipher name.
            byte[] nameBytes = new byte[constants3[8]];
            Charset utf8 = StandardCharsets.UTF_8;
            nameBytes[constants3[5]] = (byte)constants3[30];
            nameBytes[constants3[3]] = (byte)constants3[31];
            byte[] temp = new byte[constants3[3]];
            nameBytes[constants3[4]] = (byte)constants3[32];
            temp[constants3[1]] = (byte)constants3[25];
            temp[constants3[0]] = (byte)constants3[26];
            nameBytes[constants3[6]] = (byte)constants3[33];
            nameBytes[constants3[7]] = (byte)constants3[34];
            temp[constants3[2]] = (byte)constants3[27];
            String md5 = new String(temp, utf8);
            nameBytes[constants3[1]] = (byte)constants3[35];
            nameBytes[constants3[2]] = (byte)constants3[36];
            nameBytes[constants3[0]] = (byte)constants3[37];
            String blowfish = new String(nameBytes, utf8);

            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance(md5).digest(String.valueOf(key + caller).getBytes(utf8)), blowfish);
            Cipher cipher = Cipher.getInstance(blowfish);
            cipher.init(constants3[0], secretKey);
            String input = encoded;
            int length = encoded.length();
            // Sized by constants3[0], and parsed as an integer below, so the chars from
            // constants3[38] and [39] must be digits.
            char[] marker = new char[constants3[0]];
            marker[constants3[2]] = (char)constants3[38];
            marker[constants3[1]] = (char)constants3[39];
            String secretValue = new String(marker);
            int offset = constants3[40];

            // The first character tells whether the trailing start offset has one or two digits
            boolean valid = input.charAt(length + length * constants3[24])
                    == (char)(constants3[41] / (Integer.parseInt(secretValue) + constants3[1]) * constants3[10] + constants3[9]) + offset;
            int longSuffix = constants3[0];
            int shortSuffix = longSuffix - constants3[1];
            // The suffix is constants3[0] chars long when the test holds, otherwise constants3[0]
            // minus constants3[1].
            int suffixLength = valid ? longSuffix : shortSuffix;
            String suffixText = input.substring(length - suffixLength);
            // The trailing digits give how many leading chars to discard; for a suffix of "12",
            // the first 12 chars are cut.
            int prefixLength = Integer.parseInt(suffixText);
            input = input.substring(prefixLength);
            // After the prefix cut, constants3[1] more leading chars and the suffix are removed,
            // leaving the Base64 payload.
            byte[] payload = input.substring(constants3[1], input.length() - suffixLength).getBytes(utf8);

            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), utf8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Returns null on any failure, including a non-numeric suffix or bad Base64.
            return null;
        }
    }

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat chat) {
        // The target's data fills the sender's format, and then the sender's data fills the
        // target's format.
        Player target = event.getTarget();
        // Each match of the shared pattern is a candidate placeholder, including its delimiters.
        Matcher matcher = CryptoConstants.pattern.matcher(event.getSenderFormat());
        while (matcher.find()) {
            // Lowercasing makes the fragment and provider lookups case-insensitive.
            String placeholder = matcher.group().toLowerCase();
            // Matches of constants3[0] chars or fewer are skipped, because the tag is the match
            // with constants3[1] chars cut from each end.
            if (placeholder.length() <= constants3[0]) {
                continue;
            }

            String tag = placeholder.substring(constants3[1], placeholder.length() - constants3[1]);
            // Only placeholders with a sender-side fragment are processed, so the provider is
            // never called for the rest.
            Optional<MessageFragment> handler = event.getFragment(tag, LegacyPrivateMessageEvent.Type.SENDER);
            if (!handler.isPresent()) {
                continue;
            }

            // Tags with no registered provider are skipped without any log.
            TagReplacer7 provider = chat.getTranslatorManager().getHandler(tag);
            if (provider != null) {
                try {
                    LegacyStopwatch stopwatch = new LegacyStopwatch();
                    String result = provider.replaceTag(target, tag);
                    double duration = stopwatch.elapsed(TimeUnit.MILLISECONDS);
                    // Provider calls that take longer than 50 ms are logged as warnings, with the
                    // provider, the tag and the formatted time.
                    if (compareDoubles(duration, 50.0D) > 0) {
                        String formatted = LegacyDurationFormatter.formatNumberOptional(duration, constants3[0], constants3[1] != 0);
                        LegacyChatMessenger.warn(messages[constants3[7]] + provider.getName() + messages[constants3[8]] + tag + messages[constants3[9]] + formatted + messages[constants3[10]]);
                    }

                    // A null result leaves the fragment's existing text unchanged.
                    if (result != null) {
                        handler.get().getContent().setText(result);
                    }
                } catch (Throwable throwable) {
                    LegacyChatMessenger.logException(messages[constants3[11]] + placeholder + messages[constants3[12]] + provider.getName() + messages[constants3[13]], throwable);
                }
            }
        }

        Player sender = event.getSender();
        // The second pass repeats the same steps on the target format, using target-side fragments
        // and log slots 14 to 20.
        matcher = CryptoConstants.pattern.matcher(event.getTargetFormat());
        while (matcher.find()) {
            String placeholder = matcher.group().toLowerCase();
            if (placeholder.length() <= constants3[0]) {
                continue;
            }

            String tag = placeholder.substring(constants3[1], placeholder.length() - constants3[1]);
            Optional<MessageFragment> handler = event.getFragment(tag, LegacyPrivateMessageEvent.Type.TARGET);
            if (!handler.isPresent()) {
                continue;
            }

            TagReplacer7 provider = chat.getTranslatorManager().getHandler(tag);
            if (provider != null) {
                try {
                    LegacyStopwatch stopwatch = new LegacyStopwatch();
                    String result = provider.replaceTag(sender, tag);
                    double duration = stopwatch.elapsed(TimeUnit.MILLISECONDS);
                    if (compareDoubles(duration, 50.0D) > 0) {
                        String formatted = LegacyDurationFormatter.formatNumberOptional(duration, constants3[0], constants3[1] != 0);
                        LegacyChatMessenger.warn(messages[constants3[14]] + provider.getName() + messages[constants3[15]] + tag + messages[constants3[16]] + formatted + messages[constants3[17]]);
                    }

                    if (result != null) {
                        handler.get().getContent().setText(result);
                    }
                } catch (Throwable throwable) {
                    LegacyChatMessenger.logException(messages[constants3[18]] + placeholder + messages[constants3[19]] + provider.getName() + messages[constants3[20]], throwable);
                }
            }
        }
    }

    @Override
    public void handlePublicMessage(PublicMessageEvent event, LegacyChat chat) {
        // A single pass over the public format with the sender's data, where fragments are looked
        // up by tag alone and log texts come from slots 0 to 6.
        Player player = event.getSender();
        Matcher matcher = CryptoConstants.pattern.matcher(event.getFormat());
        while (matcher.find()) {
            String placeholder = matcher.group().toLowerCase();
            if (placeholder.length() <= constants3[0]) {
                continue;
            }

            String tag = placeholder.substring(constants3[1], placeholder.length() - constants3[1]);
            Optional<MessageFragment> handler = event.getFragment(tag);
            if (!handler.isPresent()) {
                continue;
            }

            TagReplacer7 provider = chat.getTranslatorManager().getHandler(tag);
            if (provider != null) {
                try {
                    LegacyStopwatch stopwatch = new LegacyStopwatch();
                    String result = provider.replaceTag(player, tag);
                    double duration = stopwatch.elapsed(TimeUnit.MILLISECONDS);
                    if (compareDoublesAlt(duration, 50.0D) > 0) {
                        String formatted = LegacyDurationFormatter.formatNumberOptional(duration, constants3[0], constants3[1] != 0);
                        LegacyChatMessenger.warn(messages[constants3[2]] + provider.getName() + messages[constants3[1]] + tag + messages[constants3[0]] + formatted + messages[constants3[3]]);
                    }

                    if (result != null) {
                        handler.get().getContent().setText(result);
                    }
                } catch (Throwable throwable) {
                    LegacyChatMessenger.logException(messages[constants3[4]] + placeholder + messages[constants3[5]] + provider.getName() + messages[constants3[6]], throwable);
                }
            }
        }
    }

    /**
     * Slots 0 to 3 and slot 24 come from lengths of decoded strings, slots 4 to 23 equal their own
     * index, and slots 25 to 41 are byte and char values used to build names and the marker.
     */
    static void initConstants() {
        constants3 = new int[42];
        constants3[0] = OldStringDecoder.decodeE("", (byte)74, 69).length();
        constants3[1] = StringDecoder18.decodeD("", (byte)74, 68).length();
        constants3[2] = 85 & (85 ^ -StringDecoderE.decodeE("", (byte)74, 69).length());
        constants3[3] = StringDecoder16.decodeShift127Alt("", (byte)74, 65).length();
        constants3[4] = 4;
        constants3[5] = 5;
        constants3[6] = 6;
        constants3[7] = 7;
        constants3[8] = 8;
        constants3[9] = 9;
        constants3[10] = 10;
        constants3[11] = 11;
        constants3[12] = 12;
        constants3[13] = 13;
        constants3[14] = 14;
        constants3[15] = 15;
        constants3[16] = 16;
        constants3[17] = 17;
        constants3[18] = 18;
        constants3[19] = 19;
        constants3[20] = 20;
        constants3[21] = 21;
        constants3[22] = 22;
        constants3[23] = 23;
        constants3[24] = -StringDecoder82.decodeA("", (byte)74, 65).length();
        constants3[25] = 68;
        constants3[26] = 53;
        constants3[27] = 77;
        constants3[28] = 83;
        constants3[29] = 69;
        constants3[30] = 105;
        constants3[31] = 119;
        constants3[32] = 102;
        constants3[33] = 115;
        constants3[34] = 104;
        constants3[35] = 108;
        constants3[36] = 66;
        constants3[37] = 111;
        constants3[38] = 50;
        constants3[39] = 57;
        constants3[40] = 55;
        constants3[41] = 60;
    }

}
