/*
 * A cancellable event that carries one chat message, its format string, a set of recipient players
 * and a map of tags. When the class loads, its static block builds an integer index table, reads a
 * pool of encoded strings from the source file name of a stack frame, and decrypts them into the
 * shared messages array with two decoding routines, then drops the pool. Each load step reads what
 * the one before it produced, so the order is fixed. The decrypted messages supply the validation
 * texts, the default message, the format replacement pairs and the exception text used by the
 * instance methods.
 */
package br.com.valnono.legendchat.api.events;

import br.com.valnono.legendchat.channels.types.Channel;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;
import com.prisarel.chat.OldStringDecoder;
import com.prisarel.chat.LegacyStringDecoder3;
import com.prisarel.chat.LegacyChatStringDecoder;
import com.prisarel.chat.ByteCountProbe;
import com.prisarel.chat.StringDecoder5;
import com.prisarel.chat.StringDecoder7;
import com.prisarel.chat.StringDecoder11;
import com.prisarel.chat.StringShiftDecoder;
import com.prisarel.chat.StringDecoder82;
import com.prisarel.chat.TextDecoder;
import com.prisarel.chat.ByteStringDecoder;
import com.prisarel.chat.PackedStringDecoder;
import com.prisarel.chat.StringCipher9;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.Validate;
import org.bukkit.entity.Player;

public class BungeecordChatMessageEvent extends CancellableEvent {

    static {
        // The order is required: loadEncodedStrings and initMessages both index into constants,
        // and initMessages reads encodedStrings. The static fields declared below have no
        // initializers, so they do not overwrite what this block assigns even though they appear
        // after it.
        initConstants();
        loadEncodedStrings();
        initMessages();
    }

    /**
     * Holds ten decrypted texts filled by initMessages. Any entry is null if its decryption threw,
     * and the methods that read it pass that null on.
     */
    public static String[] messages;
    public static int[] constants;
    public String message;
    public String format;
    /**
     * setTagValue and getTagValue lowercase the key they are given, but the constructor copies
     * keys as given. Tags passed in with uppercase letters can therefore never be found or
     * updated.
     */
    public final Map<String, String> tags;

    public final Set<Player> recipients;

    /**
     * Only valid between loadEncodedStrings and the end of initMessages, which sets it back to
     * null.
     */
    public static String[] encodedStrings;

    public BungeecordChatMessageEvent(
            String message, String format, Set<Player> recipients, Map<String, String> tags) {
        // The flag passed to the parent is read from the table, so constructing an event before
        // initConstants has run would throw a NullPointerException.
        super(constants[0] != 0);
        this.message = message;
        this.format = format;
        // The copies keep later changes to the caller's set and map out of this event. The getters
        // then hand out these copies directly.
        this.recipients = new HashSet<>(recipients);
        this.tags = new HashMap<>(tags);
    }

    // The encrypted string pool is carried in this class's source file name.
    public static void loadEncodedStrings() {
        // The frame index and both substring markers come from the table and decoders. If a marker
        // is missing from the file name, substring throws during class initialization and the
        // class fails to load.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        String fileName = stackTrace[constants[1]].getFileName();
        encodedStrings = fileName.substring(
                fileName.indexOf(StringCipher9.decodeOffset949("", (byte) 78, 69)) + constants[0],
                fileName.lastIndexOf(StringDecoder82.decodeAlt("", (byte) 78, 68))
        ).split(LegacyStringDecoder3.decodeShift949Alt("", (byte) 78, 69));
    }

    /**
     * Takes the calling class name from the current thread's stack and folds its hash, plus the
     * cipher text length modulo a table value, into the timestamp with XOR. It then XORs every
     * character with its running index and that key. The restored text is Base64-decoded and
     * decrypted with a key digested from the timestamp and seed. Because the caller's class name
     * is part of the key, calling this from another class yields a different key. Any exception is
     * printed and null is returned.
     */
    public static String decryptWithClassKey(String cipherText, String seed, long timestamp) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long timestampAdjusted = timestamp;
            long baseKey = timestamp;
            int modResult = (cipherText.length() % constants[5]);
            String hashSource;
            if (className != null) {
                hashSource = className;
                "".length();
                if (StringDecoder11.decode("", (byte) 109, 65).length()
                        != TextDecoder.decode("", (byte) 109, 68).length()) {
                    return null;
                }
            } else {
                hashSource = "";
            }
            int seedValue = hashSource.hashCode();
            baseKey = baseKey ^ (modResult + seedValue);
            char[] numericChars = new char[cipherText.length()];
            // The index is pre-incremented before each write, so the table value must bring the
            // first write to slot zero. Otherwise the first store throws and null is returned.
            int index = constants[34];
            for (int i = constants[1]; i < cipherText.toCharArray().length; i++) {
                char c = cipherText.toCharArray()[i];
                // The char cast keeps only the low 16 bits of the XOR with the long key.
                numericChars[++index] =  (char)
                        ((int) (c ^ index ^ baseKey))
                ;
                "".length();
                if (StringShiftDecoder.decode("", (byte) 109, 65).length() >= (0xb0 ^ 0xb4)) {
                    return null;
                }
            }

            Charset UTF8 = StandardCharsets.UTF_8;
            // Algorithm names are assembled byte by byte from the table. Slots that are never
            // assigned stay zero.
            byte[] algoBytes = new byte[constants[3]];
            algoBytes[constants[0]] = (byte) constants[23];
            algoBytes[constants[2]] = (byte) constants[24];
            new String(algoBytes, UTF8);
            String processedText = new String(numericChars);
            algoBytes[constants[1]] = (byte) constants[27];
            String messageDigestAlgo = new String(algoBytes, UTF8);
            byte[] transformationBytes = new byte[constants[3]];
            transformationBytes[constants[2]] = (byte) constants[36];
            transformationBytes[constants[1]] = (byte) constants[23];
            transformationBytes[constants[0]] = (byte) constants[37];
            String symmetricTransformation = new String(transformationBytes, UTF8);
            MessageDigest messageDigest = MessageDigest.getInstance(messageDigestAlgo);
            String keySeed = String.valueOf(new StringBuilder().append(timestampAdjusted).append(seed));
            byte[] keyMaterial = messageDigest.digest(keySeed.getBytes(UTF8));
            // Arrays.copyOf truncates the digest, or pads it with zeros, to the key length the
            // table gives.
            byte[] adjustedKeyMaterial = Arrays.copyOf(keyMaterial, constants[8]);
            SecretKeySpec keySpec = new SecretKeySpec(adjustedKeyMaterial, symmetricTransformation);
            Cipher cipherEngine = Cipher.getInstance(symmetricTransformation);
            // The operation mode comes from the table and has to be one of Cipher's mode
            // constants, or init throws.
            cipherEngine.init(constants[2], keySpec);
            byte[] ivBytes = processedText.getBytes(UTF8);
            // The characters rebuilt by the XOR loop must form valid Base64. Otherwise decode
            // throws and the method returns null.
            byte[] decodeBytes = Base64.getDecoder().decode(ivBytes);
            byte[] decryptedBytes = cipherEngine.doFinal(decodeBytes);
            return new String(decryptedBytes, UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike decryptWithClassKey, this uses the whole digest of offset plus seed as the key and
     * ignores the caller. The input carries a numeric trailer: that number of leading characters
     * is skipped, then the trailer itself is cut off, and the rest is Base64-decoded and
     * decrypted.
     */
    public static String decryptWithOffset(String input, String seed, long offset) {
        try {
            byte[] algoName = new byte[constants[8]];
            algoName[constants[5]] = (byte) constants[20];
            algoName[constants[3]] = (byte) constants[21];
            algoName[constants[4]] = (byte) constants[22];
            algoName[constants[6]] = (byte) constants[25];
            algoName[constants[7]] = (byte) constants[26];
            algoName[constants[0]] = (byte) constants[28];
            algoName[constants[1]] = (byte) constants[29];
            algoName[constants[2]] = (byte) constants[30];
            byte[] algoBuffer = new byte[constants[3]];
            algoBuffer[constants[0]] = (byte) constants[23];
            algoBuffer[constants[2]] = (byte) constants[24];

            Charset UTF8 = StandardCharsets.UTF_8;
            new String(algoBuffer, UTF8);
            algoBuffer[constants[1]] = (byte) constants[27];
            String algorithm = new String(algoName, UTF8);
            String digestAlgorithm = new String(algoBuffer, UTF8);

            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            String combinedSeedInput = String.valueOf(offset)  + seed;
            byte[] seedBytes = combinedSeedInput.getBytes(UTF8);
            byte[] hashedSeed = messageDigest.digest(seedBytes);
            SecretKeySpec secretKey = new SecretKeySpec(hashedSeed, algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(constants[2], secretKey);
            String localInput = input;
            int inputLength = input.length();
            char[] signatureChars = new char[constants[2]];
            signatureChars[constants[1]] = (char) constants[31];
            signatureChars[constants[0]] = (char) constants[32];
            String signaturePattern = new String(signatureChars);
            int charShift = constants[33];

            // The last character tells whether the segment offset suffix has one or two digits.
            int longSuffix;
            // The compared character is computed from the table and from parsing the two-character
            // pattern. If that pattern is not numeric, parseInt throws and null is returned.
            if (localInput.charAt(inputLength + inputLength * constants[34])
                    == (char) (constants[35] / (Integer.parseInt(signaturePattern) + constants[0])
                    * constants[10] + constants[9]) + charShift) {
                longSuffix = constants[0];
                "".length();
                if (StringDecoder82.decodeShort("", (byte) 121, 67).length() >= (0xa9 ^ 0xad)) {
                    return null;
                }
            } else {
                longSuffix = constants[1];
            }
            int hasLongSuffix = longSuffix;
            int longSuffixLength = constants[2];
            int shortSuffixLength = longSuffixLength - constants[0];
            String suffixSource = localInput;
            int sourceLength = localInput.length();
            int sanitizedSize;
            if (hasLongSuffix != 0) {
                sanitizedSize = longSuffixLength;
                "".length();
                if (((0x1a ^ 0x3c ^ (0 ^ 0x66)) & (125 + 189 - 153 + 55 ^ 16 + 61 - -12 + 63
                        ^ -PackedStringDecoder.decode("", (byte) 121, 71).length())) != 0) {
                    return null;
                }
            } else {
                sanitizedSize = shortSuffixLength;
            }
            // If the input is shorter than the suffix length, substring throws and the method
            // returns null.
            String sanitizedString = suffixSource.substring(sourceLength - sanitizedSize);
            int segmentOffset = Integer.parseInt(sanitizedString);
            double unusedScale = 25.6737373474;
            localInput = localInput.substring(segmentOffset);
            input.length();
            String firstPart = localInput;
            int start = constants[0];
            int remainingLength = localInput.length();
            int trimLength;
            if (hasLongSuffix != 0) {
                trimLength = longSuffixLength;
                "".length();
                if (StringDecoder82.decodeWide("", (byte) 121, 71).length() <= 0) {
                    return null;
                }
            } else {
                trimLength = shortSuffixLength;
            }
            // The end index must not fall below the start index taken from the table, or substring
            // throws.
            firstPart = firstPart.substring(start, remainingLength - trimLength);
            byte[] inputBytes = firstPart.getBytes(UTF8);
            byte[] decodeBytes = Base64.getDecoder().decode(inputBytes);
            byte[] decryptedBytes = cipher.doFinal(decodeBytes);
            return new String(decryptedBytes, UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only changes tags that already exist under the lowercased name. An unknown tag returns early
     * without being inserted, so through this method the tag set stays as it was at construction.
     * Both arguments are checked for null first, with messages from the table.
     */
    public boolean setTagValue(String tag, String value) {
        Validate.notNull(tag, messages[constants[7]]);
        Validate.notNull(value, messages[constants[8]]);

        String key = tag.toLowerCase();
        if (!tags.containsKey(key)) {
            return constants[1] != 0;
        }
        tags.put(key, value);
        "".length();
        return constants[0] != 0;
    }

    // Index table used throughout the class, computed at class load.
    public static void initConstants() {
        // Holds 38 slots, computed from decoder output lengths and fixed arithmetic. It must run
        // first, because every other static method and the constructor index into this array.
        constants = new int[38];
        constants[0] = StringDecoder7.decodeLowAlt("", (byte) 60, 67).length();
        constants[1] = (0x79 ^ 0x54) & ~(0x13 ^ 0x3e);
        constants[2] = ByteCountProbe.decodeCount("", (byte) 60, 67).length();
        constants[3] = LegacyChatStringDecoder.decodeShift949Alt("", (byte) 60, 69).length();
        constants[4] = 34 + 1 - -83 + 67 ^ 52 + 156 - 171 + 152;
        constants[5] = StringCipher9.decodeOffset1212("", (byte) 60, 71).length() ^ (0x8c ^ 0x88);
        constants[6] = 72 + 138 - 170 + 121 ^ 111 + 40 - 46 + 62;
        constants[7] = 0xbd ^ 0xba;
        constants[8] = 4 ^ 0xc;
        constants[9] = 77 + 25 - 44 + 71 ^ 131 + 84 - 98 + 19;
        constants[10] = 126 + 181 - 123 + 2 ^ 40 + 157 - 135 + 114;
        constants[11] = 108 + 3 - 4 + 34 ^ 73 + 79 - 94 + 76;
        constants[12] = 0x40 ^ 0x6c ^ (0x97 ^ 0xb7);
        constants[13] = 0x12 ^ 0x1f;
        constants[14] = 0x72 ^ 0x7c;
        constants[15] = 0xb8 ^ 0xb7;
        constants[16] = 5 ^ 0x76 ^ (0x61 ^ 2);
        constants[17] = 8 ^ 0x19;
        constants[18] = 103 + 112 - 82 + 81 ^ 14 + 79 - 67 + 170;
        constants[19] = 58 + 150 - 99 + 65 ^ 126 + 119 - 117 + 61;
        constants[20] = 0x4e ^ 0x27;
        constants[21] = 0x49 ^ 0x3e;
        constants[22] = 0x1a ^ 0x7c;
        constants[23] = 0x2e ^ 0x6a;
        constants[24] = 0x66 ^ 0x53;
        constants[25] = 159 + 52 - 46 + 84 ^ 44 + 86 - 9 + 17;
        constants[26] = 0x6f ^ 0x62 ^ (0x3b ^ 0x5e);
        constants[27] = 0x3f ^ 0x72;
        constants[28] = 144 + 126 - 98 + 59 ^ 49 + 52 - 10 + 48;
        constants[29] = 0x80 ^ 0xc2;
        constants[30] = 0x2c ^ 0x43;
        constants[31] = 0x4d ^ 0x24 ^ (0x4b ^ 0x10);
        constants[32] = 0x19 ^ 0x20;
        constants[33] = 0xa2 ^ 0x95;
        constants[34] = -StringDecoder5.decodeShift949("", (byte) 60, 68).length();
        constants[35] = 0xad ^ 0x91;
        constants[36] = 0xe8 ^ 0xbb;
        constants[37] = 0x7a ^ 0x3f;
    }

    public static void initMessages() {
        // Each entry is decoded from a pair of adjacent pool strings, a cipher text and a seed,
        // with a fixed long. Some entries use decryptWithClassKey and others decryptWithOffset,
        // and swapping routines for an entry would decode it wrongly.
        messages = new String[constants[10]];
        // The caller frame seen by decryptWithClassKey here is initMessages in this class, so this
        // class's name is part of the key.
        messages[constants[1]] = decryptWithClassKey(
                encodedStrings[constants[1]],
                encodedStrings[constants[0]],
                5528941189162294328L
        );
        messages[constants[0]] = decryptWithClassKey(
                encodedStrings[constants[2]],
                encodedStrings[constants[3]],
                5391782976709520923L
        );
        messages[constants[2]] = decryptWithClassKey(
                encodedStrings[constants[4]],
                encodedStrings[constants[5]],
                7035961663975862224L
        );
        messages[constants[3]] = decryptWithClassKey(
                encodedStrings[constants[6]],
                encodedStrings[constants[7]],
                4940170170293924610L
        );
        messages[constants[4]] = decryptWithOffset(
                encodedStrings[constants[8]],
                encodedStrings[constants[9]],
                7114056630228474851L
        );
        messages[constants[5]] = decryptWithOffset(
                encodedStrings[constants[10]],
                encodedStrings[constants[11]],
                5852746652237395638L
        );
        messages[constants[6]] = decryptWithOffset(
                encodedStrings[constants[12]],
                encodedStrings[constants[13]],
                -4856167421820850294L

        );
        messages[constants[7]] = decryptWithClassKey(
                encodedStrings[constants[14]],
                encodedStrings[constants[15]],
                595805321617365278L
        );
        messages[constants[8]] = decryptWithOffset(
                encodedStrings[constants[16]],
                encodedStrings[constants[17]],
                8715389077521384203L
        );
        messages[constants[9]] = decryptWithOffset(
                encodedStrings[constants[18]],
                encodedStrings[constants[19]],
                -6089912538266575359L
        );
        // Releases the pool. A second call to initMessages would then throw a NullPointerException
        // unless loadEncodedStrings ran again first.
        encodedStrings = null;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A null argument is replaced by the first decrypted message. That replacement is itself null
     * if its decryption failed.
     */
    public void setMessage(String message) {
        String newMessage;
        if (message == null) {
            newMessage = messages[constants[1]];
            "".length();
            if (-ByteStringDecoder.decode("", (byte) 18, 68).length()
                    >= OldStringDecoder.decode("", (byte) 18, 68).length()) {
                return;
            }
        } else {
            newMessage = message;
        }
        this.message = newMessage;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        // The replacements run in sequence, so the second replace also sees any text produced by
        // the first. A null format throws through Validate with a table message.
        Validate.notNull(format, messages[constants[0]]);
        format = format
                .replace(messages[constants[2]], messages[constants[3]])
                .replace(messages[constants[4]], messages[constants[5]]);
        this.format = format;
    }

    public Set<Player> getRecipients() {
        // Returns the event's own set, so callers can add or remove recipients directly.
        return recipients;
    }

    public String getTagValue(String tag) {
        Validate.notNull(tag, messages[constants[9]]);
        // getOrDefault with a null default behaves like get. The lookup is done on the lowercased
        // tag.
        return tags.getOrDefault(tag.toLowerCase(), null);
    }

    public List<String> getTags() {
        // A snapshot of the keys: changes to the list do not reach the map.
        return new ArrayList<String>(tags.keySet());
    }

    /**
     * Returns the live map. Writes through it skip both the existing-key rule and the lowercasing
     * applied by setTagValue.
     */
    public Map<String, String> getTags0() {
        return tags;
    }

    @Deprecated
    public Channel getChannel() {
        // Always throws, with its text taken from the decrypted messages.
        throw new UnsupportedOperationException(messages[constants[6]]);
    }

    @Deprecated
    public String getBaseFormat() {
        // Returns the same field as getFormat, with no conversion.
        return format;
    }

    @Deprecated
    public String baseFormatToFormat(String baseFormat) {
        // Returns its argument unchanged.
        return baseFormat;
    }
}
