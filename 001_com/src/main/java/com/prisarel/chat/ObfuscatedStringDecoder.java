/*
 * Loads text tables when the class is initialized and offers helpers that read them at call time.
 * The tables are static fields of LegacyClanTagFormatter. The static block's steps depend on
 * order: initIntTable fills the int table that every later step indexes, initClassNameParts cuts a
 * stack frame's source file name into cipher parts, and initStringTable decrypts those parts into
 * the string table and then drops them. The delimiter, marker, base text and regex pattern are
 * then taken from these tables. unmarkCase and decryptAes index the same tables, so both rely on
 * initialization having succeeded.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class ObfuscatedStringDecoder {
    private static char DELIM_CHAR;
    private static String[] strings;
    /**
     * Holds the same char that unmarkCase writes in place of each matched marker.
     */
    private static char MARK_CHAR;
    private static String[] cipherParts;
    private static int[] intConstants;
    private static String BASE_TEXT;
    /**
     * Compiled once in the static block from a decrypted table entry.
     */
    private static Pattern PATTERN;

    public static String decodeText(String text) {
        // Delegates with the first int constant as the marker char, the same value stored in
        // DELIM_CHAR.
        return LegacyClanTagFormatter.lowerAfterMarker((char) LegacyClanTagFormatter.intConstants[0], text);
    }

    private static void initStringTable() {
        // The table is sized by intConstants[8] and filled only at the indices named by other
        // constants, so any slot that is not written stays null.
        LegacyClanTagFormatter.strings = new String[LegacyClanTagFormatter.intConstants[8]];
        // Each entry decrypts one cipher part, using another part and a fixed long as key
        // material; the entries alternate between decryptWithKey and decryptPayload.
        LegacyClanTagFormatter.strings[LegacyClanTagFormatter.intConstants[1]] = LegacyClanTagFormatter
                .decryptWithKey(LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[1]],
                        LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[2]], 6003226384487979600L);
        LegacyClanTagFormatter.strings[LegacyClanTagFormatter.intConstants[2]] = LegacyClanTagFormatter
                .decryptWithKey(LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[5]],
                        LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[6]], 8212040944688595694L);
        LegacyClanTagFormatter.strings[LegacyClanTagFormatter.intConstants[5]] = LegacyClanTagFormatter
                .decryptPayload(LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[7]],
                        LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[8]], -5160961146874934208L);
        LegacyClanTagFormatter.strings[LegacyClanTagFormatter.intConstants[6]] = LegacyClanTagFormatter
                .decryptPayload(LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[9]],
                        LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[10]], -2782307167921049360L);
        LegacyClanTagFormatter.strings[LegacyClanTagFormatter.intConstants[7]] = LegacyClanTagFormatter
                .decryptWithKey(LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[11]],
                        LegacyClanTagFormatter.cipherParts[LegacyClanTagFormatter.intConstants[12]], -7133257321751266205L);
        // The parts are released once decrypted, so a second call would throw NullPointerException
        // when it indexes cipherParts.
        LegacyClanTagFormatter.cipherParts = null;
    }

    private static void initIntTable() {
        // Each value comes either from a constant expression or from the length of a decoder
        // result on an empty input; the LengthProbeEx5 decoders return an empty string there, so
        // intConstants[3] is -0, that is 0.
        LegacyClanTagFormatter.intConstants = new int[31];
        LegacyClanTagFormatter.intConstants[0] = 0xe1 ^ 0xc7;
        LegacyClanTagFormatter.intConstants[1] = (0xc ^ 0x2e
                ^ ShiftDecoderTable.decodeOffset949("", (byte) 4, 69).length()) & (8 ^ 0xe
                ^ (0x3f ^ 0x19)
                ^ -OffsetStringCodec.decodeOffset127Alt("", (byte) 4, 67).length());
        LegacyClanTagFormatter.intConstants[2] = CharShiftCodec.decodeOffset949Alt("", (byte) 4, 68).length();
        LegacyClanTagFormatter.intConstants[3] = -LengthProbeEx5.decodeOffset1212Alt("", (byte) 4, 71).length();
        LegacyClanTagFormatter.intConstants[4] = 101 + 104 - 46 + 8;
        LegacyClanTagFormatter.intConstants[5] = TextOffsetCodec.decodeOffset127("", (byte) 4, 65).length();
        LegacyClanTagFormatter.intConstants[6] = ShiftedStringProbe.decodeOffset949Alt("", (byte) 4, 68).length();
        LegacyClanTagFormatter.intConstants[7] = 0xc1 ^ 0x98 ^ (0xd5 ^ 0x88);
        // Additive operators bind tighter than ^, so each side is summed before the xor.
        LegacyClanTagFormatter.intConstants[8] = 118 + 171 - 190 + 77 ^ 42 + 6 - -88 + 45;
        LegacyClanTagFormatter.intConstants[9] = 44 + 99 - 130 + 138 ^ 50 + 108 - 106 + 93;
        LegacyClanTagFormatter.intConstants[10] = 0x28 ^ 0x2f;
        LegacyClanTagFormatter.intConstants[11] = 0x44 ^ 0x4c;
        LegacyClanTagFormatter.intConstants[12] = 3 + 121 - 16 + 55 ^ 147 + 66 - 58 + 15;
        LegacyClanTagFormatter.intConstants[13] = 0x76 ^ 0x32;
        LegacyClanTagFormatter.intConstants[14] = 0x70 ^ 0x45;
        LegacyClanTagFormatter.intConstants[15] = 197 + 4 - 66 + 63 ^ 49 + 24 - 28 + 94;
        LegacyClanTagFormatter.intConstants[16] = 0xe4 ^ 0xb7;
        LegacyClanTagFormatter.intConstants[17] = 0x12 ^ 0xc ^ (0xef ^ 0xb4);
        LegacyClanTagFormatter.intConstants[18] = 0x5a ^ 0x36 ^ (0x37 ^ 0x32);
        LegacyClanTagFormatter.intConstants[19] = 0xcf ^ 0xb8;
        LegacyClanTagFormatter.intConstants[20] = 155 + 98 - 103 + 49 ^ 62 + 59 - -2 + 38;
        LegacyClanTagFormatter.intConstants[21] = 0x23 ^ 0x50;
        LegacyClanTagFormatter.intConstants[22] = 0x12 ^ 0x7e ^ (0x22 ^ 0x26);
        LegacyClanTagFormatter.intConstants[23] = 7 ^ 0x6b;
        LegacyClanTagFormatter.intConstants[24] = 16 + 53 - -72 + 76 ^ 13 + 34 - -88 + 20;
        LegacyClanTagFormatter.intConstants[25] = 0x39 ^ 9 ^ (1 ^ 0x5e);
        LegacyClanTagFormatter.intConstants[26] = 0x27 ^ 0x15;
        LegacyClanTagFormatter.intConstants[27] = 0x59 ^ 0x60;
        LegacyClanTagFormatter.intConstants[28] = 0x2e ^ 0x6d ^ (0x2f ^ 0x5b);
        LegacyClanTagFormatter.intConstants[29] = 0x7a ^ 0x47
                ^ OffsetStringCodec.decodeOffset949Alt("", (byte) 4, 68).length();
        LegacyClanTagFormatter.intConstants[30] = 135 + 84 - 191 + 111 ^ 43 + 85 - 5 + 6;
    }

    private static void initClassNameParts() {
        // Reads the source file name of the stack frame at index intConstants[1]; getFileName can
        // return null when a frame has no file information, and the next step would then throw.
        String fileName = new Exception().getStackTrace()[LegacyClanTagFormatter.intConstants[1]].getFileName();
        // The parts are the text between a start marker (skipping intConstants[2] chars past it)
        // and the last end marker, split on a separator; if the end marker is absent, lastIndexOf
        // gives -1 and substring throws.
        LegacyClanTagFormatter.cipherParts = fileName
                .substring(
                        fileName.indexOf(StartMarkerCodec.decodeOffset949Alt("", (byte) 101, 68))
                                + LegacyClanTagFormatter.intConstants[2],
                        fileName.lastIndexOf(EndMarkerCodec.decodeOffset127Alt("", (byte) 101, 67)))
                .split(ShiftDecoderTable.decodeOffset1212("", (byte) 101, 70));
    }

    static {
        // An exception in any of these steps surfaces as ExceptionInInitializerError and leaves
        // the class unusable.
        ObfuscatedStringDecoder.initIntTable();
        ObfuscatedStringDecoder.initClassNameParts();
        LegacyClanTagFormatter.initStringTable();
        ObfuscatedStringDecoder.DELIM_CHAR = (char) LegacyClanTagFormatter.intConstants[0];
        ObfuscatedStringDecoder.MARK_CHAR = (char) LegacyClanTagFormatter.intConstants[4];
        ObfuscatedStringDecoder.BASE_TEXT = LegacyClanTagFormatter.strings[LegacyClanTagFormatter.intConstants[6]];
        // A decrypted pattern with bad syntax throws PatternSyntaxException here, during class
        // initialization.
        ObfuscatedStringDecoder.PATTERN = Pattern.compile(LegacyClanTagFormatter.strings[LegacyClanTagFormatter.intConstants[7]]);
    }

    /**
     * Replaces each marker char that is followed by a known code char and lowercases that code char.
     */
    public static String unmarkCase(char marker, @NonNull String source) {

            // The explicit check gives the NullPointerException a message taken from the string
            // table.
            if (source == null) {
                throw new NullPointerException(LegacyClanTagFormatter.strings[LegacyClanTagFormatter.intConstants[1]]);
            } else if (source.isEmpty()) {
                // Empty input is returned as the same instance, not copied.
                return source;
            } else {
                // Work is done on a char copy, so the source string itself is never changed.
                char[] arr = source.toCharArray();
                int i = LegacyClanTagFormatter.intConstants[1];

                // Stopping intConstants[2] chars before the end keeps the look-ahead arr[i +
                // intConstants[2]] inside the array.
                while (i < arr.length - LegacyClanTagFormatter.intConstants[2]) {
                    // A match needs the marker at i and a following char that appears in the
                    // string-table entry at intConstants[2], at a position greater than
                    // intConstants[3].
                    if (arr[i] == marker && LegacyClanTagFormatter.strings[LegacyClanTagFormatter.intConstants[2]]
                            .indexOf(arr[i + LegacyClanTagFormatter.intConstants[2]])
                            > LegacyClanTagFormatter.intConstants[3]) {
                        // The marker is overwritten with the MARK_CHAR value, then i moves onto
                        // the code char, which is lowercased in place.
                        arr[i] = (char) LegacyClanTagFormatter.intConstants[4];
                        ++i;
                        arr[i] = Character.toLowerCase(arr[i]);
                    }

                    // After a match, this second step skips the code char, so it is never tested
                    // as a marker itself.
                    ++i;
                    "".length();
                    if (((0x6d ^ 0x51 ^ (0x32 ^ 9)) & (64 + 21 - -26 + 43 ^ 100 + 79 - 64 + 42
                            ^ -CharShiftCodec.decodeOffset127Alt("", (byte) 124, 67).length()))
                            == OffsetLengthProbe.decodeOffset1212Alt("", (byte) 124, 71).length()) {
                        return null;
                    }
                }

                return new String(arr);
            }

    }

    /**
     * Un-xors the text with a key derived from the seed and the calling class, then Base64-decodes and
     * decrypts it with a key hashed from the seed and the given key. Returns null on any failure.
     */
    public static String decryptAes(String text, String key, long nanoseconds) {
        try {
            // The frame at intConstants[5] is treated as the caller, and its class name feeds the
            // xor key, so the same text decodes differently when called from another class.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[LegacyClanTagFormatter.intConstants[5]];
            caller.getLineNumber();
            String callerClass = caller.getClassName();
            // The text length modulo intConstants[8] also feeds the key; for example, a 10-char
            // text with a modulus of 4 contributes 2.
            int lengthRemainder = text.length() % LegacyClanTagFormatter.intConstants[8];
            String classNameOrEmpty;
            if (callerClass != null) {
                classNameOrEmpty = callerClass;
                "".length();
                if (CharOffsetProbe.decodeOffset1212("", (byte) 55, 70).length()
                        >= (33 + 99 - 83 + 94 ^ 11 + 68 - -53 + 7)) {
                    return null;
                }
            } else {
                classNameOrEmpty = "";
            }
            // Addition binds tighter than ^, so the key is nanoseconds ^ (lengthRemainder +
            // class-name hash).
            long xorKey = nanoseconds ^ lengthRemainder + classNameOrEmpty.hashCode();
            char[] decoded = new char[text.length()];
            int index = LegacyClanTagFormatter.intConstants[3];
            char[] chars = text.toCharArray();

            int length = chars.length;

            int position = LegacyClanTagFormatter.intConstants[1];
            while (position < length) {
                char ch = chars[position];
                ++index;
                // The xor is computed in long and narrowed to char, so only the low 16 bits of
                // index ^ xorKey affect each char.
                decoded[index] = (char) (int) (ch ^ index ^ xorKey);
                ++position;
                "".length();
                if (((0xfa ^ 0xab ^ (0x31 ^ 0x42)) & (15 + 108 - 70 + 75 ^ 76 + 121 - 97 + 62
                        ^ -LengthProbeEx5.decodeOffset127("", (byte) 55, 65).length())) < 0) {
                    return null;
                }
            }

            Charset charset = StandardCharsets.UTF_8;
            // The digest and cipher algorithm names are assembled from byte values in the int
            // table and read as UTF-8, so changing those constants changes which algorithms are
            // requested.
            byte[] digestBytes = new byte[LegacyClanTagFormatter.intConstants[6]];
            digestBytes[LegacyClanTagFormatter.intConstants[2]] = (byte) LegacyClanTagFormatter.intConstants[13];
            digestBytes[LegacyClanTagFormatter.intConstants[5]] = (byte) LegacyClanTagFormatter.intConstants[14];
            new String(digestBytes, charset);
            String encoded = new String(decoded);
            digestBytes[LegacyClanTagFormatter.intConstants[1]] = (byte) LegacyClanTagFormatter.intConstants[15];
            String digestName = new String(digestBytes, charset);
            byte[] cipherBytes = new byte[LegacyClanTagFormatter.intConstants[6]];
            cipherBytes[LegacyClanTagFormatter.intConstants[5]] = (byte) LegacyClanTagFormatter.intConstants[16];
            cipherBytes[LegacyClanTagFormatter.intConstants[1]] = (byte) LegacyClanTagFormatter.intConstants[13];
            cipherBytes[LegacyClanTagFormatter.intConstants[2]] = (byte) LegacyClanTagFormatter.intConstants[17];
            String cipherName = new String(cipherBytes, charset);
            // The key bytes are the digest of the decimal nanoseconds followed by key, cut to
            // intConstants[11] bytes; Arrays.copyOf pads with zeros if that length exceeds the
            // digest.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                    .digest((String.valueOf(new StringBuilder().append(nanoseconds).append(key)))
                            .getBytes(charset)),
                    LegacyClanTagFormatter.intConstants[11]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            // The cipher mode is also an int-table constant.
            cipher.init(LegacyClanTagFormatter.intConstants[5], keySpec);
            // The un-xored text must be valid Base64; the decoded bytes are decrypted in a single
            // doFinal call and read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
