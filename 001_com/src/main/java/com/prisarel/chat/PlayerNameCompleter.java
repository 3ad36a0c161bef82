/*
 * Filters tab-completion candidates by a typed prefix, comparing case-insensitively. The
 * null-check error texts live in messages, built by the static initializer in a fixed order:
 * initNumbers fills the index and constant table, loadEncryptedParts splits ciphertext and
 * password pieces out of the class's own source file name, and initMessages decrypts them pairwise
 * and drops the pieces.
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

public class PlayerNameCompleter {
    static String[] messages;
    /**
     * Index and constant table shared by every method; slots are read by fixed position, so
     * reordering or resizing it changes every lookup.
     */
    static int[] numbers;
    /**
     * Alternating data and password pieces, held only between loadEncryptedParts and initMessages.
     */
    static String[] encryptedParts;

    public static List<String> filterByPrefix(@NonNull List<String> list, @NonNull String[] arguments) {
        if (list == null) {
            throw new NullPointerException(messages[numbers[0]]);
        }
        if (arguments == null) {
            throw new NullPointerException(messages[numbers[1]]);
        }
        // With no arguments the input list itself is returned, not a copy, so changes to the
        // result reach the source.
        if (arguments.length == 0) {
            return list;
        }
        // Lowercasing the prefix once here is what lets startsWithIgnoreCase lowercase only the
        // name.
        String prefix = arguments[arguments.length - numbers[1]].toLowerCase();
        // An empty prefix matches everything, so the original list comes back; otherwise a new
        // list keeps the input order.
        if (prefix.isEmpty()) {
            return list;
        }
        return list.stream().filter(player -> PlayerNameCompleter.startsWithIgnoreCase(prefix, player)).collect(Collectors.toList());
    }

    // Decrypts an embedded string; the key is derived from the seed and the password
    public static String decrypt(String data, String password, long seed) {
        try {
            byte[] cipherBytes = new byte[numbers[4]];
            Charset UTF_8 = StandardCharsets.UTF_8;
            cipherBytes[numbers[5]] = (byte)numbers[6];
            cipherBytes[numbers[3]] = (byte)numbers[7];
            byte[] digestBytes = new byte[numbers[3]];
            cipherBytes[numbers[8]] = (byte)numbers[9];
            digestBytes[numbers[1]] = (byte)numbers[10];
            digestBytes[numbers[2]] = (byte)numbers[11];
            cipherBytes[numbers[12]] = (byte)numbers[13];
            cipherBytes[numbers[14]] = (byte)numbers[15];
            new String(digestBytes, UTF_8);
            digestBytes[numbers[0]] = (byte)numbers[16];
            String digestAlgorithm = new String(digestBytes, UTF_8);
            cipherBytes[numbers[1]] = (byte)numbers[17];
            cipherBytes[numbers[0]] = (byte)numbers[18];
            cipherBytes[numbers[2]] = (byte)numbers[19];
            String cipherAlgorithm = new String(cipherBytes, UTF_8);
            // The key is the digest of the seed's decimal text followed by the password in UTF-8,
            // so a different seed or password yields a different key and a failed decryption.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm)
                    .digest(String.valueOf(new StringBuilder().append(seed).append(password)).getBytes(UTF_8)), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(numbers[2], keySpec);
            String encoded = data;
            int dataLength = data.length();
            char[] digitChars = new char[numbers[2]];
            digitChars[numbers[0]] = (char)numbers[20];
            digitChars[numbers[1]] = (char)numbers[21];
            String digits = new String(digitChars);
            int markerOffset = numbers[22];
            int markerFlag;
            // One character of the data, compared with a computed value, decides whether the
            // longer or shorter trailing suffix is in use.
            if (encoded.charAt(dataLength + dataLength * numbers[23])
                    == (char)(numbers[24] / (Integer.parseInt(digits) + numbers[1]) * numbers[25] + numbers[26]) + markerOffset) {
                markerFlag = numbers[1];
                "".length();
                if ((0x46 ^ 0x2B ^ (0x23 ^ 0x4A)) <= GuardStringDecoder.decode("\u03d5\u03d6", (byte)79, 69).length()) {
                    return null;
                }
            } else {
                markerFlag = numbers[0];
            }
            int hasMarker = markerFlag;
            int longSuffix = numbers[2];
            int shortSuffix = longSuffix - numbers[1];
            String source = encoded;
            int encodedLength = encoded.length();
            int suffixLength;
            if (hasMarker != 0) {
                suffixLength = longSuffix;
                "".length();
                if ((0x71 ^ 0x11 ^ (0x38 ^ 0x5C)) == 0) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            // The suffix holds the payload's decimal start offset; a non-numeric suffix makes
            // parseInt throw, which ends in a null result.
            String startText = source.substring(encodedLength - suffixLength);
            int start = Integer.parseInt(startText);
            double filler = 25.6737373474;
            encoded = encoded.substring(start);
            data.length();
            String trimmed = encoded;
            int first = numbers[1];
            int trimmedLength = encoded.length();
            int endTrim;
            if (hasMarker != 0) {
                endTrim = longSuffix;
                "".length();
                if (LengthProbeE.decodeSingle("\u009f", (byte)79, 65).length() == 0) {
                    return null;
                }
            } else {
                endTrim = shortSuffix;
            }
            // The payload lies between the first kept character and the suffix and is
            // Base64-decoded before the cipher's final step.
            byte[] payload = trimmed.substring(first, trimmedLength - endTrim).getBytes(UTF_8);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Expects an already lowercased prefix; a mixed-case prefix would never match.
     */
    static boolean startsWithIgnoreCase(String prefix, String name) {
        return name.toLowerCase().startsWith(prefix);
    }

    /**
     * Each message uses two consecutive pieces, data then password, with its own fixed seed.
     */
    static void initMessages() {
        messages = new String[numbers[2]];
        messages[numbers[0]] = decrypt(encryptedParts[numbers[0]], encryptedParts[numbers[1]], -4790446412812203874L);
        messages[numbers[1]] = decrypt(encryptedParts[numbers[2]], encryptedParts[numbers[3]], -3710828390570234255L);
        // After this, loadEncryptedParts must run again before this method could be repeated.
        encryptedParts = null;
    }

    // The encrypted parts are embedded in this class's source file name
    static void loadEncryptedParts() {
        // Uses the file name recorded in the topmost stack frame, so the pieces depend on the name
        // the class was compiled from.
        String fileName = new Exception().getStackTrace()[numbers[0]].getFileName();
        encryptedParts = fileName.substring(fileName.indexOf(StringCodecL.shiftBackLarge("\u05a0", (byte)25, 70)) + numbers[1],
                fileName.lastIndexOf(StringShiftDecoder.decodeShiftMinus1212("\u05b8", (byte)25, 71)))
                .split(DelimiterProbeB.decodeHighAlt("\u05b2", (byte)25, 71));
    }

    static void initNumbers() {
        // Twenty-seven slots cover the highest index read, 26 in decrypt; values are set only
        // here, at class load.
        numbers = new int[27];
        numbers[0] = (0x6D ^ 0x4D) & ~(0xB5 ^ 0x95);
        numbers[1] = LengthProbeA.decodeShift1212("\u04dc", (byte)117, 71).length();
        numbers[2] = ByteTextHelper.decodeText("\u03d5\u03d6", (byte)117, 68).length();
        numbers[3] = ByteLengthHelper.decodeShift1212("\u04dc\u04dd\u04de", (byte)117, 71).length();
        numbers[4] = 0x40 ^ 0x7E ^ (0x25 ^ 0x13);
        numbers[5] = 0x86 ^ 0x83;
        numbers[6] = 0x5C ^ 0x35 ^ (0x39 ^ 0x7F) & ~(0xC3 ^ 0x85);
        numbers[7] = 0xFA ^ 0x99 ^ (0x11 ^ 5);
        numbers[8] = 107 + 15 - 14 + 54 ^ 165 + 87 - 158 + 72;
        numbers[9] = 59 + 5 - -63 + 0 ^ (0x6A ^ 0x73);
        numbers[10] = 97 + 36 - 51 + 124 ^ 99 + 21 - 46 + 64;
        numbers[11] = 0x82 ^ 0xB7;
        numbers[12] = 101 + 64 - 85 + 68 ^ 89 + 3 - -14 + 40;
        numbers[13] = 214 + 95 - 210 + 123 ^ 60 + 16 - -72 + 25;
        numbers[14] = 0x63 ^ 0x64;
        numbers[15] = 0xD ^ 0x6D ^ (0x4E ^ 0x46);
        numbers[16] = 0x3C ^ 0x1 ^ (0x1 ^ 0x71);
        numbers[17] = 0xFD ^ 0x91;
        numbers[18] = 0x45 ^ 0x7;
        numbers[19] = 5 + 9 - -156 + 22 ^ 56 + 40 - 76 + 155;
        numbers[20] = 0x3A ^ 0x8;
        numbers[21] = 0x3C ^ 0x5;
        numbers[22] = 0x2A ^ 0x20 ^ (0x60 ^ 0x5D);
        numbers[23] = -LengthProbeC.decodeOffset949("\u03d5", (byte)117, 68).length();
        numbers[24] = 0xC ^ 0x7D ^ (0x34 ^ 0x79);
        numbers[25] = 114 + 132 - 120 + 27 ^ 58 + 30 - -36 + 23;
        numbers[26] = 0x8B ^ 0x82;
    }

    static {
        // Order matters: both later calls read numbers, and initMessages needs the pieces loaded
        // just before.
        PlayerNameCompleter.initNumbers();
        PlayerNameCompleter.loadEncryptedParts();
        PlayerNameCompleter.initMessages();
    }
}
