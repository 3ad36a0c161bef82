/*
 * Filters a list of candidates down to those that start with a chosen argument, ignoring case, and
 * recovers its own message text by decrypting it at class load. All of its state lives in
 * PlayerNameCompleter's static arrays. The static block fills intConstants, then reads the encoded
 * strings out of the source file name, then decrypts pairs of them into strings. This order is
 * required because each step reads the arrays the step before built. The decrypted strings become
 * the messages of the null checks in filterByPrefix.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class StringCrypto3 {
    private static String[] unusedKeys;
    private static String[] unusedStrings;
    private static int[] intKeys;

    static {
        PlayerNameCompleter.initIntConstants();
        StringCrypto3.initEncodedStrings();
        StringCrypto3.initStrings();
    }

    /**
     * Returns the same list object, not a copy, when there are no arguments or the chosen argument
     * is empty; otherwise it returns a new list in the original order. A null list or null array
     * throws NullPointerException with a decrypted message.
     */
    public static List<String> filterByPrefix(@NonNull List<String> items, @NonNull String[] partialArgs) {
        if (items == null) {
            throw new NullPointerException(PlayerNameCompleter.strings[PlayerNameCompleter.intConstants[0]]);
        }
        if (partialArgs == null) {
            throw new NullPointerException(PlayerNameCompleter.strings[PlayerNameCompleter.intConstants[1]]);
        }
        if (partialArgs.length == 0) {
            return items;
        }
        // Takes the argument at length minus intConstants[1] and lower-cases it once, so each test
        // only has to lower-case the item.
        String last = partialArgs[partialArgs.length - PlayerNameCompleter.intConstants[1]].toLowerCase();
        if (last.isEmpty()) {
            return items;
        }
        // Each test goes to PlayerNameCompleter.startsWithIgnoreCase with the prefix first and the
        // item second.
        return items
                .stream()
                .filter(
                        item ->
                                PlayerNameCompleter.startsWithIgnoreCase(last, item))
                .collect(Collectors.toList());
    }

    /**
     * Lower-cases only the item, so last must already be lower case; for last "st", "Stone"
     * matches and "ast" does not.
     */
    private static boolean startsWithIgnoreCase(String last, String item) {
        return item.toLowerCase().startsWith(last);
    }

    /**
     * Decrypts two strings, each from a pair of encoded entries (payload, then secret) with its
     * own seed. It then sets encodedStrings to null, so this can run only once.
     */
    private static void initStrings() {
        PlayerNameCompleter.strings = new String[PlayerNameCompleter.intConstants[2]];
        PlayerNameCompleter.strings[PlayerNameCompleter.intConstants[0]] = PlayerNameCompleter.decrypt(
                PlayerNameCompleter.encodedStrings[PlayerNameCompleter.intConstants[0]],
                PlayerNameCompleter.encodedStrings[PlayerNameCompleter.intConstants[1]],
                -4790446412812203874L);
        PlayerNameCompleter.strings[PlayerNameCompleter.intConstants[1]] = PlayerNameCompleter.decrypt(
                PlayerNameCompleter.encodedStrings[PlayerNameCompleter.intConstants[2]],
                PlayerNameCompleter.encodedStrings[PlayerNameCompleter.intConstants[3]],
                -3710828390570234255L);
        PlayerNameCompleter.encodedStrings = null;
    }

    // The trailing digits of the input give the offset at which the Base64 payload starts.
    public static String decrypt(String input, String secret, long seed) {
        // The key is the digest, under the algorithm named by AESBytes, of the seed's decimal text
        // followed by the secret in UTF-8. That digest is used as the key for the cipher named by
        // doFinalBytes. The payload is cut out of the input and Base64-decoded before doFinal. Any
        // failure, such as a bad offset, bad Base64 or bad padding, prints the stack trace and
        // returns null.
        try {
            Charset charset = StandardCharsets.UTF_8;
            byte[] doFinalBytes = new byte[PlayerNameCompleter.intConstants[4]];
            doFinalBytes[PlayerNameCompleter.intConstants[5]] = (byte)
                    PlayerNameCompleter.intConstants[6];
            doFinalBytes[PlayerNameCompleter.intConstants[3]] = (byte)
                    PlayerNameCompleter.intConstants[7];
            byte[] AESBytes = new byte[PlayerNameCompleter.intConstants[3]];
            doFinalBytes[PlayerNameCompleter.intConstants[8]] = (byte)
                    PlayerNameCompleter.intConstants[9];
            AESBytes[PlayerNameCompleter.intConstants[1]] = (byte)
                    PlayerNameCompleter.intConstants[10];
            AESBytes[PlayerNameCompleter.intConstants[2]] = (byte)
                    PlayerNameCompleter.intConstants[11];
            doFinalBytes[PlayerNameCompleter.intConstants[12]] = (byte)
                    PlayerNameCompleter.intConstants[13];
            doFinalBytes[PlayerNameCompleter.intConstants[14]] = (byte)
                    PlayerNameCompleter.intConstants[15];
            new String(AESBytes, charset);
            AESBytes[PlayerNameCompleter.intConstants[0]] = (byte)
                    PlayerNameCompleter.intConstants[16];
            String encryptAlgorithm = new String(AESBytes, charset);
            doFinalBytes[PlayerNameCompleter.intConstants[1]] = (byte)
                    PlayerNameCompleter.intConstants[17];
            doFinalBytes[PlayerNameCompleter.intConstants[0]] = (byte)
                    PlayerNameCompleter.intConstants[18];
            doFinalBytes[PlayerNameCompleter.intConstants[2]] = (byte)
                    PlayerNameCompleter.intConstants[19];
            String AES = new String(doFinalBytes, charset);
            SecretKeySpec secretKeySpec =
                    new SecretKeySpec(
                            MessageDigest.getInstance(encryptAlgorithm)
                                    .digest(
                                            String.valueOf(
                                                            new StringBuilder()
                                                                    .append(seed)
                                                                    .append(secret))
                                                    .getBytes(charset)),
                            AES);
            Cipher cipher = Cipher.getInstance(AES);
            // Initialises the cipher with the hashed key in the mode given by intConstants[2].
            cipher.init(PlayerNameCompleter.intConstants[2], secretKeySpec);
            String in = input;
            int n = input.length();
            char[] digitChars = new char[PlayerNameCompleter.intConstants[2]];
            digitChars[PlayerNameCompleter.intConstants[0]] = (char) PlayerNameCompleter.intConstants[20];
            digitChars[PlayerNameCompleter.intConstants[1]] = (char) PlayerNameCompleter.intConstants[21];
            String digits = new String(digitChars);
            int charOffset = PlayerNameCompleter.intConstants[22];
            int flagValue;
            // Compares one character of the input, at an index computed from its length, with a
            // value built from constants and the parsed digits string. A match sets flag, which
            // selects the longer suffix.
            if (in.charAt(n + n * PlayerNameCompleter.intConstants[23])
                    == (char) (PlayerNameCompleter.intConstants[24]
                    / (Integer.parseInt(digits) + PlayerNameCompleter.intConstants[1])
                    * PlayerNameCompleter.intConstants[25]
                    + PlayerNameCompleter.intConstants[26]) + charOffset) {
                flagValue = PlayerNameCompleter.intConstants[1];
                "".length();
                if ((0x46 ^ 0x2b ^ (0x23 ^ 0x4a))
                        <= ShiftDecoder.decode("\u009f\u00a0", (byte) 116, 67).length()) {
                    return null;
                }
            } else {
                flagValue = PlayerNameCompleter.intConstants[0];
            }
            int flag = flagValue;
            int longSuffix = PlayerNameCompleter.intConstants[2];
            // The short suffix is intConstants[1] characters shorter than the long one. The flag
            // picks how many trailing digits hold the start offset.
            int shortSuffix =
                    longSuffix
                            - PlayerNameCompleter.intConstants[1];
            String encryptedString = in;
            int fullLength = in.length();
            int suffixLength;
            if (flag != 0) {
                suffixLength = longSuffix;
                "".length();
                if ((0x71 ^ 0x11 ^ (0x38 ^ 0x5c)) == 0) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            String offsetDigits = encryptedString.substring(fullLength - suffixLength);
            // For example, with a two-character suffix, an input ending in "05" gives start 5. A
            // suffix that is not a number throws, and the method returns null.
            int start = Integer.parseInt(offsetDigits);
            double unusedFactor = 25.6737373474;
            in = in.substring(start);
            input.length();
            String trimmed = in;
            // Skips intConstants[1] leading characters and drops as many trailing characters as
            // the suffix had, which leaves the Base64 text.
            int begin = PlayerNameCompleter.intConstants[1];
            int trimmedLength = in.length();
            int tailLength;
            if (flag != 0) {
                tailLength = longSuffix;
                "".length();
                if (OffsetDecoder.decode("\u04dc", (byte) 116, 71).length() == 0) {
                    return null;
                }
            } else {
                tailLength = shortSuffix;
            }
            byte[] stringBytes = trimmed.substring(begin, trimmedLength - tailLength).getBytes(charset);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(stringBytes)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Reads the encoded strings from the source file name recorded in the stack trace.
    private static void initEncodedStrings() {
        // Reads the file name from the frame at index intConstants[0] of a new stack trace, so the
        // class must carry its source file name. It keeps the text from intConstants[1] characters
        // after the first marker up to the last marker, then splits it on a separator; both
        // markers and the separator are decoded at run time.
        String fileName = new Exception().getStackTrace()[PlayerNameCompleter.intConstants[0]]
                .getFileName();
        PlayerNameCompleter.encodedStrings = fileName.substring(fileName.indexOf(CharDecoder.decode("\u05a0",
                (byte) 14, 71)) + PlayerNameCompleter.intConstants[1],
                fileName.lastIndexOf(GlyphDecoder.decode("\u017b", (byte) 14, 65)))
                .split(TokenDecoder.decode("\u0175", (byte) 14, 67));
    }

}
