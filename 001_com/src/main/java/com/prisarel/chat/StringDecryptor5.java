/*
 * Recovers five strings at class load, exposes one as label, and builds formatted digests from
 * them. The static initializer must run initConstants, initTokens and initStrings in that order:
 * tokens come from this class's source file name, and each string is decrypted from a token pair
 * with decryptKeyed or decryptTrimmed. Both decrypt methods derive a key by hashing a seed plus a
 * token, Base64-decode the payload and run a cipher. The algorithm names are assembled from the
 * constants byte tables. wrapText and digestFormattedDefault combine the recovered strings with
 * the inherited digestFormatted.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor5 extends AesStringCipher {
    /**
     * Index and byte table shared by every method; filled first, because the other initializers
     * and both decrypt methods index into it.
     */
    static int[] constants;
    /**
     * Pieces of the source file name. It is only valid during initStrings, which sets it to null
     * afterwards.
     */
    static String[] tokens;
    /**
     * Holds constants[5] entries, which is five.
     */
    static String[] strings;
    static final String label;

    static {
        StringDecryptor5.initConstants();
        StringDecryptor5.initTokens();
        StringDecryptor5.initStrings();
        // Reads strings[4], since constants[4] is 4, so it needs initStrings to have finished.
        label = strings[constants[4]];
    }

    static void initConstants() {
        constants = new int[29];
        // Some entries are lengths of decoded strings, not literals, so their values are only
        // known at run time.
        constants[0] = 35 & (35 ^ -AltStringDecoder.decodeMid("\u03d5", (byte)119, 69).length());
        constants[1] = StringDecoder17.decodeShift127Alt("\u009f", (byte)119, 65).length();
        constants[2] = StringDecoder12.decodeByOffset949Alt("\u03d5\u03d6", (byte)119, 69).length();
        constants[3] = StringDecoder5.decodeShift1212("\u04dc\u04dd\u04de", (byte)119, 71).length();
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = -StringDecoder14.unshiftCharsAlt1212("\u04dc", (byte)119, 70).length();
        constants[11] = 68;
        constants[12] = 53;
        constants[13] = 77;
        constants[14] = 83;
        constants[15] = 69;
        constants[16] = 105;
        constants[17] = 119;
        constants[18] = 102;
        constants[19] = 115;
        constants[20] = 104;
        constants[21] = 108;
        constants[22] = 66;
        constants[23] = 111;
        constants[24] = 50;
        constants[25] = 57;
        constants[26] = 55;
        constants[27] = 60;
        constants[28] = 10;
    }

    static void initTokens() {
        // Takes the file name of one stack frame. A missing file name would make the substring
        // calls below throw, failing class initialization.
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        // Keeps the text after one marker (skipping constants[1] characters) and before the last
        // occurrence of another.
        String secret = fileName.substring(fileName.indexOf(StringDecoder17.decodeShift949("\u0499", (byte)32, 69)) + constants[1], fileName.lastIndexOf(PackedStringDecoder.decodeHigh("\u05b8", (byte)32, 70)));
        tokens = secret.split(StringDecoder11.decodeShift949("\u04ab", (byte)32, 68));
    }

    static void initStrings() {
        strings = new String[constants[5]];
        // Each call uses a fixed token pair: entries 0 to 9, since constants[4] to constants[9]
        // are 4 to 9, plus a fixed seed. Any null result leaves that slot null.
        strings[constants[0]] = StringDecryptor5.decryptKeyed(tokens[constants[0]], tokens[constants[1]], 2998332275324526724L);
        strings[constants[1]] = StringDecryptor5.decryptTrimmed(tokens[constants[2]], tokens[constants[3]], 8200721376388711580L);
        strings[constants[2]] = StringDecryptor5.decryptTrimmed(tokens[constants[4]], tokens[constants[5]], 6422189145957150059L);
        strings[constants[3]] = StringDecryptor5.decryptKeyed(tokens[constants[6]], tokens[constants[7]], -2811290834870295913L);
        strings[constants[4]] = StringDecryptor5.decryptTrimmed(tokens[constants[8]], tokens[constants[9]], -5127245638317809129L);
        tokens = null;
    }

    public static String decryptKeyed(String encodedData, String encodedKey, long seed) {
        try {
            // Reads the caller's stack frame, so the same arguments decrypted from a different
            // class get a different seed.
            StackTraceElement ste = Thread.currentThread().getStackTrace()[constants[2]];
            ste.getLineNumber();
            String cname = ste.getClassName();
            long originalSeed = seed;
            // the scrambling seed also depends on the calling class
            seed = originalSeed ^ (long)(encodedData.length() % constants[5] + (cname == null ? "" : cname).hashCode());
            char[] transformed = new char[encodedData.length()];
            int index2 = constants[10];
            for (char c : encodedData.toCharArray()) {
                // The pre-increment means the first character is written at index constants[10] +
                // 1. Each character is XORed with its index and the seed's low bits.
                transformed[++index2] = (char)(c ^ index2 ^ (int)seed);
            }
            Charset utf8 = StandardCharsets.UTF_8;
            byte[] primaryBytes = new byte[constants[3]];
            primaryBytes[constants[1]] = (byte)constants[11];
            primaryBytes[constants[2]] = (byte)constants[12];
            new String(primaryBytes, utf8);
            String cipherText = new String(transformed);
            primaryBytes[constants[0]] = (byte)constants[13];
            String primaryKey = new String(primaryBytes, utf8);
            byte[] secondaryBytes = new byte[constants[3]];
            secondaryBytes[constants[2]] = (byte)constants[14];
            secondaryBytes[constants[0]] = (byte)constants[11];
            secondaryBytes[constants[1]] = (byte)constants[15];
            String secondaryKey = new String(secondaryBytes, utf8);
            // The key is the digest of the original seed followed by encodedKey, cut to the first
            // 8 bytes.
            SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(primaryKey).digest(String.valueOf(new StringBuilder().append(originalSeed).append(encodedKey)).getBytes(utf8)), constants[8]), secondaryKey);
            Cipher cipher = Cipher.getInstance(secondaryKey);
            cipher.init(constants[2], skeySpec);
            // The unscrambled characters must form valid Base64. Otherwise decode throws and the
            // catch returns null.
            byte[] clean = Base64.getDecoder().decode(cipherText.getBytes(utf8));
            return new String(cipher.doFinal(clean), utf8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Result is identifier + strings[0] + digestFormatted(strings[1], digestFormatted(strings[2],
     * source) + identifier). The inner digest is computed first, and identifier is added again
     * before the outer digest.
     */
    public static String wrapText(String source, String identifier) {
        return String.valueOf(new StringBuilder().append(identifier).append(strings[constants[0]]).append(digestFormatted(strings[constants[1]], String.valueOf(new StringBuilder().append(digestFormatted(strings[constants[2]], source)).append(identifier)))));
    }

    /**
     * Unlike decryptKeyed, this uses the whole digest as the key and does not depend on the
     * caller. The payload sits inside padding whose start offset is written as trailing digits.
     */
    public static String decryptTrimmed(String encodedData, String encodedIv, long keySeed) {
        try {
            byte[] cipherNameBytes = new byte[constants[8]];
            Charset utf8 = StandardCharsets.UTF_8;
            cipherNameBytes[constants[5]] = (byte)constants[16];
            cipherNameBytes[constants[3]] = (byte)constants[17];
            byte[] digestNameBytes = new byte[constants[3]];
            cipherNameBytes[constants[4]] = (byte)constants[18];
            digestNameBytes[constants[1]] = (byte)constants[11];
            digestNameBytes[constants[2]] = (byte)constants[12];
            cipherNameBytes[constants[6]] = (byte)constants[19];
            cipherNameBytes[constants[7]] = (byte)constants[20];
            new String(digestNameBytes, utf8);
            digestNameBytes[constants[0]] = (byte)constants[13];
            String digestName = new String(digestNameBytes, utf8);
            cipherNameBytes[constants[1]] = (byte)constants[21];
            cipherNameBytes[constants[0]] = (byte)constants[22];
            cipherNameBytes[constants[2]] = (byte)constants[23];
            String cipherName = new String(cipherNameBytes, utf8);
            // Key material is keySeed's decimal text followed by encodedIv, hashed by the digest
            // named above.
            SecretKeySpec skeySpec = new SecretKeySpec(MessageDigest.getInstance(digestName).digest(String.valueOf(new StringBuilder().append(keySeed).append(encodedIv)).getBytes(utf8)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[2], skeySpec);
            String data = encodedData;
            int length = encodedData.length();
            char[] markerChars = new char[constants[2]];
            markerChars[constants[0]] = (char)constants[24];
            markerChars[constants[1]] = (char)constants[25];
            String markerDigits = new String(markerChars);
            int markerOffset = constants[26];
            // the first character tells whether the trailing offset has one or two digits
            int hasLongSuffix;
            // Compares one character of the input, at length + length * constants[10], against a
            // value computed from constants. A match selects the longer suffix.
            if (data.charAt(length + length * constants[10]) == (char)(constants[27] / (Integer.parseInt(markerDigits) + constants[1]) * constants[28] + constants[9]) + markerOffset) {
                hasLongSuffix = constants[1];
                // Returns null when two decoded lengths differ, before any suffix parsing.
                if (StringShiftDecoder.decodeShiftMinus127("\u009f", (byte)12, 65).length() != CharStringDecoder.decodeChars949("\u03d5", (byte)12, 68).length()) {
                    return null;
                }
            } else {
                hasLongSuffix = constants[0];
            }
            int longSuffix = constants[2];
            // The short suffix is constants[1] shorter than the long one.
            int shortSuffix = longSuffix - constants[1];
            int suffixLength;
            if (hasLongSuffix != 0) {
                suffixLength = longSuffix;
                if (CharStringDecoder.decodeChars1212("\u04dc\u04dd\u04de", (byte)12, 70).length() <= 0) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            // the trailing digits give the start of the payload
            int start = Integer.parseInt(data.substring(length - suffixLength));
            data = data.substring(start);
            // Drops constants[1] leading characters and the suffixLength trailing digits, leaving
            // only the Base64 body.
            byte[] encodedBytes = data.substring(constants[1], data.length() - suffixLength).getBytes(utf8);
            byte[] clean = Base64.getDecoder().decode(encodedBytes);
            return new String(cipher.doFinal(clean), utf8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses strings[3] as the first argument of the inherited digestFormatted. It returns whatever
     * that produces for s.
     */
    public static String digestFormattedDefault(String s) {
        return digestFormatted(strings[constants[3]], s);
    }
}
