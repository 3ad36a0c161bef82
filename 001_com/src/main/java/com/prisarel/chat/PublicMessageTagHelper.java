/*
 * Turns chat text into three tag values and attaches them to a public message event. When the
 * class loads, a static initializer fills an integer table and cuts the source file name, taken
 * from a stack trace, into pieces. It then feeds those pieces and other decoder outputs through
 * one of two decryption routines to build the string table used for tag names, search markers and
 * replacement text. applyTags calls parseTagValues, which looks for marker strings, walks back to
 * an opening character, splits what follows into up to three fields and normalises each one before
 * the event's tags are set.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PublicMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * All state is static and filled once during class initialisation, so every public method depends
 * on the static block having completed without throwing.
 */
public class PublicMessageTagHelper {

    /**
     * Decrypted strings, always read through an index from constants; written only by
     * initDecodedStrings, and a slot holds null when its decryption failed.
     */
    private static String[] decodedStrings;
    /**
     * Integer table that supplies array indices, array sizes, character codes, cipher bytes and
     * the cipher mode; every other member reads through it, so it has to be filled before anything
     * else runs.
     */
    private static int[] constants;
    /**
     * Each of the six tag keys is copied in the static block from the decodedStrings slots indexed
     * by constants[29] through constants[34].
     */
    private static final String tagKeyOne;
    private static final String tagKeyTwo;
    private static final String tagKeyThree;
    private static final String tagKeyFour;
    private static final String tagKeyFive;
    private static final String tagKeySix;
    /**
     * Pieces of the source file name that serve as ciphertext and key strings; they are needed
     * only during static initialisation and are set to null at the end of initDecodedStrings.
     */
    private static String[] fileNameParts;

    static {
        // The order of these calls is required: initFileNameParts reads constants, and
        // initDecodedStrings reads both constants and fileNameParts, so any other order would
        // dereference a null array.
        initConstants();
        initFileNameParts();
        initDecodedStrings();

        // These reads come after initDecodedStrings, so each key gets whatever that slot holds,
        // including null if its decryption failed.
        tagKeyOne = decodedStrings[constants[29]];
        tagKeyTwo = decodedStrings[constants[30]];
        tagKeyThree = decodedStrings[constants[31]];
        tagKeyFour = decodedStrings[constants[32]];
        tagKeyFive = decodedStrings[constants[33]];
        tagKeySix = decodedStrings[constants[34]];
    }

    /**
     * Fills all 58 entries from constant XOR and arithmetic expressions, except entries 1, 2, 3,
     * 13 and 55, which depend on the lengths of strings that decoder calls return for empty input.
     */
    private static void initConstants() {
        constants = new int[58];
        constants[0] = (0x98 ^ 0xB9) & ~(0x44 ^ 0x65);
        // The value stored here is the length of the decoder's output, so it changes whenever that
        // decoder's result for this input changes.
        constants[1] = ByteStringDecoder.decodeShift1212Alt("", (byte) 87, 70).length();
        constants[2] = AltStringDecoder.decodeHighAlt("", (byte) 87, 71).length();
        constants[3] = ShiftedTextDecoder.decodeShift949Alt("", (byte) 87, 69).length();
        constants[4] = 0xfd ^ 0x89 ^ (0xb ^ 0x7b);
        constants[5] = 0x4d ^ 0x7d ^ (0x6d ^ 0x58);
        constants[6] = 0x40 ^ 0x3a ^ (0x42 ^ 0x3e);
        constants[7] = 0x39 ^ 0x3e;
        constants[8] = 2 ^ 0x15 ^ (0xab ^ 0xb4);
        constants[9] = 0x29 ^ 0x20;
        constants[10] = 0x47 ^ 0x4d;
        constants[11] = 0x4c ^ 0xb ^ (0x6b ^ 0x27);
        constants[12] = 0x39 ^ 5;
        constants[13] = OldStringDecoder.decodeOffset1212Alt("", (byte) 87, 70).length() ^ (0xba ^ 0xb7);
        constants[14] = 0x25 ^ 0x28;
        constants[15] = 0x58 ^ 0x56;
        constants[16] = 0x2c ^ 0x23;
        constants[17] = 0x42 ^ 0x52;
        constants[18] = 0x5a ^ 0x3a ^ (0xdc ^ 0xad);
        constants[19] = 143 + 111 - 242 + 158 ^ 144 + 10 - 64 + 94;
        constants[20] = 155 + 122 - 205 + 117 ^ 89 + 26 - 92 + 151;
        constants[21] = 0xf6 ^ 0x8b ^ (0x7b ^ 0x12);
        constants[22] = 0xca ^ 0xb0 ^ (0x73 ^ 0x1c);
        constants[23] = 0x96 ^ 0x80;
        constants[24] = 0xdb ^ 0x83 ^ (0x74 ^ 0x3b);
        constants[25] = 0x2d ^ 0x6f ^ (0x20 ^ 0x7a);
        constants[26] = 57 + 17 - -14 + 85 ^ 97 + 143 - 117 + 57;
        constants[27] = 0x90 ^ 0x8a;
        constants[28] = 0x7b ^ 0x60;
        constants[29] = 0x28 ^ 0x34;
        constants[30] = 0x22 ^ 0x2d ^ (0x20 ^ 0x32);
        constants[31] = 0x24 ^ 0x3a;
        constants[32] = 6 + 107 - 14 + 119 ^ 139 + 130 - 152 + 80;
        constants[33] = 0x84 ^ 0xa4;
        constants[34] = 109 + 61 - 135 + 154 ^ 6 + 80 - 23 + 93;
        constants[35] = 0x40 ^ 0x1c ^ (0xcd ^ 0xb3);
        constants[36] = 0x4e ^ 0x6d;
        constants[37] = 0x9a ^ 0xbe;
        constants[38] = 3 ^ 0x26;
        constants[39] = 0x8e ^ 0xa8;
        constants[40] = 0x2c ^ 0xb;
        constants[41] = 0xef ^ 0x86;
        constants[42] = 0x7d ^ 0xa;
        constants[43] = 0x7a ^ 0x1c;
        constants[44] = 0x2c ^ 0x4e ^ (0x51 ^ 0x77);
        constants[45] = 0x87 ^ 0xb2;
        constants[46] = 110 + 104 - 111 + 121 ^ 133 + 124 - 133 + 23;
        constants[47] = 0x5f ^ 0x37;
        constants[48] = 0x19 ^ 0x54;
        constants[49] = 37 + 95 - -91 + 8 ^ 78 + 61 - 132 + 132;
        constants[50] = 0x3e ^ 0x7c;
        constants[51] = 221 + 142 - 218 + 110 ^ 31 + 13 - 3 + 103;
        constants[52] = 135 + 81 - 65 + 91 ^ 47 + 91 - 127 + 181;
        constants[53] = 0x69 ^ 0x73 ^ (0x9 ^ 0x2a);
        constants[54] = 0x6e ^ 0x59;
        // The sign is flipped on a decoded length; decryptWithCallerKey uses this entry as the
        // starting loop index, and decryptWithDigestKey uses it as a multiplier when choosing a
        // character position.
        constants[55] = -MaskedStringDecoder.decodeShift949("", (byte) 87, 68).length();
        constants[56] = 0xe3 ^ 0xb0;
        constants[57] = 0x75 ^ 0x30;
    }

    /**
     * Gets a file name from a stack frame of a fresh Exception and keeps the text between the
     * first occurrence of one decoded string (moved forward by constants[1]) and the last
     * occurrence of another. It then splits that text on a third string. Any exception here, such
     * as a negative substring bound when a marker is missing, happens inside the static
     * initializer and fails class loading with ExceptionInInitializerError.
     */
    private static void initFileNameParts() {
        // StackTraceElement.getFileName returns null when the class carries no source file
        // attribute, and the indexOf call below would then throw.
        String className = new Exception().getStackTrace()[constants[0]].getFileName();
        int startIdx = className.indexOf(PackedStringDecoder.decodeHigh("", (byte) 63, 70)) + constants[1];
        int endIdx = className.lastIndexOf(ShiftStringDecoder.decodeShiftLow("", (byte) 63, 67));
        // String.split treats its argument as a regular expression, so the separator's characters
        // are read with regex meaning.
        fileNameParts = className.substring(startIdx, endIdx).split(OffsetStringDecoder.decodeByOffset1212("", (byte) 63, 71));
    }

    /**
     * Allocates constants[35] slots and fills them one call at a time, each call with its own long
     * key. The first group of calls takes ciphertext and key text from fileNameParts, and the
     * later calls take them from decoder outputs. Because both routines catch every exception and
     * return null, a failed decryption leaves null in its slot and does not stop initialisation.
     */
    private static void initDecodedStrings() {
        decodedStrings = new String[constants[35]];
        decodedStrings[constants[0]] = decryptWithDigestKey(fileNameParts[constants[0]], fileNameParts[constants[1]], -1120854435774967642L);
        decodedStrings[constants[1]] = decryptWithDigestKey(fileNameParts[constants[2]], fileNameParts[constants[3]], 3709434559998365838L);
        decodedStrings[constants[2]] = decryptWithDigestKey(fileNameParts[constants[4]], fileNameParts[constants[5]], -8414872489188948655L);
        decodedStrings[constants[3]] = decryptWithDigestKey(fileNameParts[constants[6]], fileNameParts[constants[7]], 5123094978702437005L);
        // The caller-key routine mixes in the class name of a stack frame, and during this call
        // that frame belongs to this class's initialisation code, so this result depends on where
        // it is called from.
        decodedStrings[constants[4]] = decryptWithCallerKey(fileNameParts[constants[8]], fileNameParts[constants[9]], 1801257651224226094L);
        decodedStrings[constants[5]] = decryptWithDigestKey(fileNameParts[constants[10]], fileNameParts[constants[11]], -7474366997507427879L);
        decodedStrings[constants[6]] = decryptWithDigestKey(fileNameParts[constants[13]], fileNameParts[constants[14]], 4519164865742932474L);
        decodedStrings[constants[7]] = decryptWithCallerKey(fileNameParts[constants[15]], fileNameParts[constants[16]], 1471285128367235619L);
        decodedStrings[constants[8]] = decryptWithDigestKey(fileNameParts[constants[17]], fileNameParts[constants[18]], 764848208024186231L);
        decodedStrings[constants[9]] = decryptWithCallerKey(fileNameParts[constants[19]], fileNameParts[constants[20]], -7306221541841072837L);
        decodedStrings[constants[10]] = decryptWithCallerKey(fileNameParts[constants[21]], fileNameParts[constants[22]], 226607701946395548L);
        decodedStrings[constants[11]] = decryptWithDigestKey(fileNameParts[constants[23]], fileNameParts[constants[24]], 6890375510281294483L);
        decodedStrings[constants[13]] = decryptWithCallerKey(fileNameParts[constants[25]], fileNameParts[constants[26]], 719813925224251611L);
        decodedStrings[constants[14]] = decryptWithCallerKey(fileNameParts[constants[27]], fileNameParts[constants[28]], 5376962186634298118L);
        decodedStrings[constants[15]] = decryptWithCallerKey(fileNameParts[constants[29]], fileNameParts[constants[30]], 4731580726530733543L);
        decodedStrings[constants[16]] = decryptWithDigestKey(fileNameParts[constants[31]], fileNameParts[constants[32]], -4842870903429348447L);
        decodedStrings[constants[17]] = decryptWithCallerKey(fileNameParts[constants[33]], fileNameParts[constants[34]], 4899467658366337088L);
        decodedStrings[constants[18]] = decryptWithDigestKey(fileNameParts[constants[35]], fileNameParts[constants[36]], -1525321899261788671L);
        decodedStrings[constants[19]] = decryptWithCallerKey(fileNameParts[constants[37]], fileNameParts[constants[38]], 4800669312168594597L);
        decodedStrings[constants[20]] = decryptWithCallerKey(fileNameParts[constants[39]], fileNameParts[constants[40]], 4163325354622631393L);
        // From this call on, both inputs come from decoder methods instead of fileNameParts.
        decodedStrings[constants[21]] = decryptWithDigestKey(RotatedStringDecoder.decodeShift1212Alt("", (byte) 82, 70), ShiftStringDecoder.decodeShiftHigh("", (byte) 82, 71), -1785684304797191071L);
        decodedStrings[constants[22]] = decryptWithDigestKey(SimpleStringDecoder.decodeShift127("", (byte) 82, 67), ByteStringDecoder.decodeShift1212("", (byte) 82, 71), -8041119939902872558L);
        decodedStrings[constants[23]] = decryptWithCallerKey(PackedStringDecoder.decodeAscii("", (byte) 82, 67), RotatedStringDecoder.decodeShift127("", (byte) 82, 67), -6093593421692108228L);
        decodedStrings[constants[24]] = decryptWithCallerKey(LegacyChatStringDecoder.decodeShift949("", (byte) 82, 68), RotatedStringDecoder.decodeShift127Alt("", (byte) 82, 65), 6221288904380262478L);
        decodedStrings[constants[25]] = decryptWithDigestKey(ShiftStringDecoder.decodeShift949("", (byte) 82, 68), OffsetStringDecoder.decodeByOffset949("", (byte) 82, 68), 1330210102888755270L);
        decodedStrings[constants[26]] = decryptWithCallerKey(LegacyStringCipher.decodeOffset1212("", (byte) 82, 71), ShiftStringDecoder.decodeShiftMid("", (byte) 82, 69), -6413665809517881012L);
        decodedStrings[constants[27]] = decryptWithCallerKey(TextDecoder.shiftBack("", (byte) 82, 67), EncodedTextReader.decodeShift949Alt("", (byte) 82, 68), -8452099365469967361L);
        decodedStrings[constants[28]] = decryptWithCallerKey(StringShiftDecoder.decodeOffset949("", (byte) 82, 69), CharArrayDecoder.decodeShift127("", (byte) 82, 67), 7925418431605022562L);
        decodedStrings[constants[29]] = decryptWithDigestKey(CharStringDecoder.decodeShift1212Alt("", (byte) 82, 70), AltStringDecoder.decodeHigh("", (byte) 82, 70), -1933201223227144778L);
        decodedStrings[constants[30]] = decryptWithDigestKey(ShiftedTextDecoder.unshiftChars949("", (byte) 82, 68), KeyedStringDecoder.decodeShift1212("", (byte) 82, 71), 618413607225697092L);
        decodedStrings[constants[31]] = decryptWithDigestKey(LegacyChatStringDecoder.decodeShift1212("", (byte) 82, 71), WideStringDecoder.decodeWideAlt("", (byte) 82, 70), 8196823761133381283L);
        decodedStrings[constants[32]] = decryptWithDigestKey(MessageStringDecoder.decodeShift1212("", (byte) 82, 71), StringShiftDecoder.decodeOffset1212Alt("", (byte) 82, 71), -2272374776451721198L);
        decodedStrings[constants[33]] = decryptWithCallerKey(PaddedStringDecoder.decodeShift949Alt("", (byte) 82, 69), LegacyChatStringDecoder.decodeShift949("", (byte) 82, 68), -8802893680937165247L);
        decodedStrings[constants[34]] = decryptWithDigestKey(TextDecoder.shiftBackLargeAlt("", (byte) 82, 71), ByteStringDecoder.decodeShift1212Alt("", (byte) 82, 70), 2312223199658767597L);
        // Released after the last read, so fileNameParts cannot be used once initialisation ends.
        fileNameParts = null;
    }

    /**
     * Applies tags to a PublicMessageEvent object based on the provided text.
     * <p>The method first parses the tag values from the text using the {@link #parseTagValues(String)} method.
     * If tag values are found, the method sets the corresponding tags on the provided PublicMessageEvent object.
     *
     * @param event The PublicMessageEvent object to which tags will be applied.
     * @param text The text from which tag values will be parsed.
     * @return The PublicMessageEvent object with applied tags.
     */
    public static PublicMessageEvent applyTags(PublicMessageEvent event, String text) {
        // A null result means the two required markers were present but neither alternative marker
        // was; in that case no tags are set.
        String[] tagValues = parseTagValues(text);
        if (tagValues != null) {
            // The three tag names come from decodedStrings slots indexed by constants[0..2], and
            // the values come from the same positions of the parsed array, which parseTagValues
            // fills on every non-null path.
            event.setTag(decodedStrings[constants[0]], tagValues[constants[0]]);
            event.setTag(decodedStrings[constants[1]], tagValues[constants[1]]);
            event.setTag(decodedStrings[constants[2]], tagValues[constants[2]]);
        }
        // Returns the same reference that was passed in, whether or not tags were set.
        return event;
    }

    /**
     * Parses tag values from the provided text.
     * <p>The method searches the text for specific markers and extracts the tag values. It handles different types of markers and returns the extracted values.
     *
     * @param text The text from which tag values will be parsed.
     * @return An array of extracted tag values, or {@code null} if no valid tag values are found.
     */
    @Nullable
    private static String[] parseTagValues(String text) {
        // These defaults are used whenever the markers are missing, so every path except the early
        // null return still produces three normalised values; a null text throws
        // NullPointerException at the first contains call.
        String primary = decodedStrings[constants[3]];
        String firstTag = decodedStrings[constants[4]];
        String secondTag = decodedStrings[constants[5]];

        // Both strings must appear before any parsing is tried; otherwise only the defaults are
        // normalised below.
        if (text.contains(decodedStrings[constants[6]]) && text.contains(decodedStrings[constants[7]])) {
            String marker;

            // If both alternatives appear, the first one decides the marker.
            if (text.contains(decodedStrings[constants[8]])) {
                marker = decodedStrings[constants[9]];
            } else if (text.contains(decodedStrings[constants[10]])) {
                marker = decodedStrings[constants[11]];
            } else {
                return null;
            }

            // walk backwards from the first marker until the opening character is found
            int startIndex = text.indexOf(marker);
            // If no opening character is found before index 0, startIndex reaches -1, the loop
            // ends, and the default values are kept.
            while (startIndex >= 0) {
                char markerChar = text.charAt(startIndex);
                // The character is compared with the number in constants[12] as a char code.
                if (markerChar == constants[12]) {
                    // The primary value is everything before the opening character, and the
                    // remainder skips constants[1] characters from that position.
                    primary = text.substring(constants[0], startIndex);
                    String remainder = text.substring(startIndex + constants[1]);
                    // The remainder is cut at its first match of decodedStrings[constants[13]] and
                    // then split on the marker; both steps use regex split, which drops trailing
                    // empty strings.
                    String[] parts = remainder.split(decodedStrings[constants[13]])[constants[0]].split(marker);
                    // Splitting a segment that consists only of marker matches gives an empty
                    // array, so this check prevents an out-of-range read.
                    if (parts.length > 0) {
                        String firstPart = parts[constants[0]];
                        // The first field gets two replacements in turn: marker occurrences first,
                        // then a second fixed substitution.
                        firstTag = firstPart.replace(marker, decodedStrings[constants[14]]).replace(decodedStrings[constants[15]], decodedStrings[constants[16]]);
                        if (parts.length > constants[1]) {
                            // The second field is taken only when at least two parts exist;
                            // otherwise secondTag keeps its default.
                            secondTag = parts[constants[1]];
                        }
                    }
                    // Stops at the first opening character found while walking back, so earlier
                    // opening characters in the text are never considered.
                    break;
                }
                startIndex--;
            }
        }

        // Each value is either swapped for a fixed substitute when it equals one specific string,
        // or has one substring replaced; for example, a primary equal to
        // decodedStrings[constants[17]] becomes decodedStrings[constants[18]] unchanged.
        String[] results = new String[constants[3]];
        results[constants[0]] = primary.equals(decodedStrings[constants[17]])
                ? decodedStrings[constants[18]]
                : primary.replace(decodedStrings[constants[19]], decodedStrings[constants[20]]);
        results[constants[1]] = firstTag.equals(decodedStrings[constants[21]])
                ? decodedStrings[constants[22]]
                : firstTag.replace(decodedStrings[constants[23]], decodedStrings[constants[24]]);
        results[constants[2]] = secondTag.equals(decodedStrings[constants[25]])
                ? decodedStrings[constants[26]]
                : secondTag.replace(decodedStrings[constants[27]], decodedStrings[constants[28]]);

        return results;
    }

    /**
     * Decrypts the provided ciphertext with a key derived from a digest.
     * <p>The key is the digest of {@code keyPart1} followed by {@code keyPart2}; the digest and cipher
     * names are assembled from the constant table. The trailing digits of the ciphertext tell how many
     * leading characters to skip before the Base64 payload.
     *
     * @param ciphertext The encrypted string that needs to be decrypted.
     * @param keyPart2 The second part of the encryption key.
     * @param keyPart1 The first part of the encryption key.
     * @return The decrypted text, or {@code null} if decryption fails.
     */
    public static String decryptWithDigestKey(String ciphertext, String keyPart2, long keyPart1) {
        try {
            // The cipher and digest names are assembled byte by byte from the table; the order of
            // assignments does not matter for the cipher, but digestAlgorithm must be built only
            // after all of its bytes are set.
            byte[] algorithmBytes = new byte[constants[8]];
            Charset utf8 = StandardCharsets.UTF_8;
            algorithmBytes[constants[5]] = (byte) constants[41];
            algorithmBytes[constants[3]] = (byte) constants[42];
            byte[] digestBytes = new byte[constants[3]];
            algorithmBytes[constants[4]] = (byte) constants[43];
            digestBytes[constants[1]] = (byte) constants[44];
            digestBytes[constants[2]] = (byte) constants[45];
            algorithmBytes[constants[6]] = (byte) constants[46];
            algorithmBytes[constants[7]] = (byte) constants[47];
            new String(digestBytes, utf8);
            digestBytes[constants[0]] = (byte) constants[48];
            String digestAlgorithm = new String(digestBytes, utf8);
            algorithmBytes[constants[1]] = (byte) constants[49];
            algorithmBytes[constants[0]] = (byte) constants[50];
            algorithmBytes[constants[2]] = (byte) constants[51];
            String algorithm = new String(algorithmBytes, utf8);

            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            // keyPart1 + keyPart2 is long-plus-String, so it concatenates text rather than adding
            // numbers: keyPart1 = 12 and keyPart2 = "ab" give "12ab", which is then hashed.
            byte[] keyBytes = digest.digest(String.valueOf(keyPart1 + keyPart2).getBytes(utf8));

            // The whole digest output becomes the key, so the cipher must accept that length; if
            // it does not, init throws and the method returns null.
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            // The operation mode is the integer taken from constants[2].
            cipher.init(constants[2], secretKey);

            String base64Payload = ciphertext;
            int expectedSepCount = ciphertext.length();
            char[] segments = new char[constants[2]];
            segments[constants[0]] = (char) constants[52];
            segments[constants[1]] = (char) constants[53];
            String separator = new String(segments);

            // Compares the character at position length + length * constants[55] with a character
            // computed from the table. parseInt throws NumberFormatException unless the separator
            // is all digits, and that exception leads to a null result.
            boolean checkSeparators = base64Payload.charAt(expectedSepCount + expectedSepCount * constants[55])
                    == (char) (constants[12] / (Integer.parseInt(separator) + constants[1]) * constants[10] + constants[9]) + constants[54];
            boolean delimiterAtEnd = (checkSeparators ? constants[1] : constants[0]) != 0;

            // The comparison decides whether the trailing count is constants[2] digits long or one
            // digit shorter.
            int hashLength = delimiterAtEnd ? constants[2] : constants[2] - constants[1];
            // The trailing digits give how many leading characters to drop: with a two-digit count
            // and a payload ending in "07", the first 7 characters are removed.
            String hashString = base64Payload.substring(base64Payload.length() - hashLength);
            int hashValue = Integer.parseInt(hashString);
            double ratio = 25.6737373474;
            base64Payload = base64Payload.substring(hashValue);
            ciphertext.length();

            // The same trailing count digits are removed again, and constants[1] characters are
            // removed from the front, which leaves the Base64 body.
            int dataLen = base64Payload.length() - (delimiterAtEnd ? constants[2] : constants[2] - constants[1]);
            base64Payload = base64Payload.substring(constants[1], dataLen);
            byte[] base64Bytes = base64Payload.getBytes(utf8);
            // The Base64 decoder throws IllegalArgumentException on invalid input, which is caught
            // below.
            byte[] decoded = Base64.getDecoder().decode(base64Bytes);
            return new String(cipher.doFinal(decoded), utf8);

        } catch (Exception e) {
            // Every failure is printed and turned into null, so callers such as initDecodedStrings
            // store null and do not fail.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts the provided payload, first unmasking its characters with a value derived from the caller's class name.
     * <p>The key is the digest of {@code postKey} followed by {@code preKey}, cut to the cipher's key length.
     *
     * @param payload The encrypted string to be decrypted.
     * @param preKey The string part of the key.
     * @param postKey The numeric part of the key, also used to unmask the payload characters.
     * @return The decrypted string, or {@code null} if decryption fails.
     */
    public static String decryptWithCallerKey(String payload, String preKey, long postKey) {
        try {
            // Reads the stack frame at index constants[2] of the current thread, so the same
            // payload unmasks differently depending on which class's code is at that frame.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            // Example: with postKey 100, a length remainder of 3 and a class-name hash of 40,
            // derivedKey is 100 ^ 43 = 79. A null class name is treated as an empty string.
            long derivedKey = postKey ^ ((payload.length() % constants[5]) + (className != null ? className : "").hashCode());

            char[] encryptedChars = new char[payload.length()];
            int index = constants[55];
            // Each character is XORed with its position and with derivedKey, and the char cast
            // keeps only the low 16 bits. The first write is at constants[55] + 1, which must be a
            // valid array index; otherwise the loop throws and the method returns null.
            for (char c : payload.toCharArray()) {
                index++;
                encryptedChars[index] = (char) ((int) c ^ index ^ derivedKey);
            }

            Charset utf8 = StandardCharsets.UTF_8;
            byte[] digestBytes = new byte[constants[3]];
            digestBytes[constants[1]] = (byte) constants[44];
            digestBytes[constants[2]] = (byte) constants[45];
            new String(digestBytes, utf8);

            String encryptedData = new String(encryptedChars);

            digestBytes[constants[0]] = (byte) constants[48];
            String digestAlgorithm = new String(digestBytes, utf8);

            byte[] algorithmBytes = new byte[constants[3]];
            algorithmBytes[constants[2]] = (byte) constants[56];
            algorithmBytes[constants[0]] = (byte) constants[44];
            algorithmBytes[constants[1]] = (byte) constants[57];
            String cipherAlgorithm = new String(algorithmBytes, utf8);

            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            // The key is the digest of postKey written in decimal followed by preKey;
            // Arrays.copyOf cuts it to constants[8] bytes, or pads it with zeros if the digest is
            // shorter.
            byte[] keyBytes = digest.digest((postKey + preKey).getBytes(utf8));
            keyBytes = Arrays.copyOf(keyBytes, constants[8]);

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], secretKey);

            // The unmasked characters must form valid Base64; if they do not, or if the final
            // decryption fails, the catch below returns null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(utf8))), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
