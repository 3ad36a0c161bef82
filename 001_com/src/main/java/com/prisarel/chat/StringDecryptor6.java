/*
 * Turns encoded strings back into plain text, for code that keeps its string literals encoded. The
 * static block first fills the shared integer table in StringDecryptor5, then its token list, then
 * its string table, and lastly picks a label from that table. Every later step indexes these
 * shared arrays, so that order has to hold. decryptAes builds its algorithm names and indices from
 * the integer table, derives a key from a number and a base string, and then cuts a Base64 payload
 * out of a framed input string before decrypting it.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members and adds no instance state. Its state lives in StringDecryptor5's
 * static arrays, which every method here reads or replaces.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "AccessStaticViaInstance", "SpellCheckingInspection", "IOStreamConstructor", "CatchMayIgnoreException"})
public final class StringDecryptor6 extends AesStringCipher {

    private static String cachedString;
    private static String[] bufferLabels;
    private static int[] offsetTable;
    private static String[] labelTable;

    // Delegates to StringDecryptor5.decode2, using one entry of the shared string table as the
    // second argument. It only works once the static block has filled that table.
    public static String decrypt(final String string) {
        return StringDecryptor5.decode2(StringDecryptor5.strings[StringDecryptor5.constants[3]], string);
    }

    // Returns null when any step throws, such as a bad digit suffix, bad Base64, a wrong key or an
    // unknown algorithm name. The exception's stack trace is printed first, so callers must handle
    // null and not expect an exception.
    public static String decryptAes(String input, String baseString, long longValue) {
        try {
            // The algorithm names are built one byte at a time from integer-table entries. The
            // order of these assignments does not matter; only the finished arrays are read.
            final byte[] decode = new byte[StringDecryptor5.constants[8]];
            final Charset charset = StandardCharsets.UTF_8;
            decode[StringDecryptor5.constants[5]] = (byte) StringDecryptor5.constants[16];
            decode[StringDecryptor5.constants[3]] = (byte) StringDecryptor5.constants[17];
            final byte[] bytes = new byte[StringDecryptor5.constants[3]];
            decode[StringDecryptor5.constants[4]] = (byte) StringDecryptor5.constants[18];
            bytes[StringDecryptor5.constants[1]] = (byte) StringDecryptor5.constants[11];
            bytes[StringDecryptor5.constants[2]] = (byte) StringDecryptor5.constants[12];
            decode[StringDecryptor5.constants[6]] = (byte) StringDecryptor5.constants[19];
            decode[StringDecryptor5.constants[7]] = (byte) StringDecryptor5.constants[20];
            new String(bytes, charset);
            bytes[StringDecryptor5.constants[0]] = (byte) StringDecryptor5.constants[13];
            final String digestAlgorithm = new String(bytes, charset);
            decode[StringDecryptor5.constants[1]] = (byte) StringDecryptor5.constants[21];
            decode[StringDecryptor5.constants[0]] = (byte) StringDecryptor5.constants[22];
            decode[StringDecryptor5.constants[2]] = (byte) StringDecryptor5.constants[23];
            final String cipherAlgorithm = new String(decode, charset);
            // The key is the digest of the decimal text of longValue followed by baseString, in
            // UTF-8. Changing either argument gives a different key, and decryption then fails and
            // returns null.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf(new StringBuilder().append(longValue).append(baseString)).getBytes(charset)), cipherAlgorithm);
            final Cipher instance = Cipher.getInstance(cipherAlgorithm);
            // The cipher mode is taken from the integer table, not from a Cipher constant.
            instance.init(StringDecryptor5.constants[2], secretKeySpec);
            String remaining = input;
            final int inputLength = input.length();
            final char[] digitChars = new char[StringDecryptor5.constants[2]];
            digitChars[StringDecryptor5.constants[0]] = (char) StringDecryptor5.constants[24];
            digitChars[StringDecryptor5.constants[1]] = (char) StringDecryptor5.constants[25];
            final String digits = new String(digitChars);
            final int markerOffset = StringDecryptor5.constants[26];
            // the first character tells whether the trailing offset has one or two digits
            int markerFlag;
            // The index is inputLength plus inputLength times a table entry. Its result depends on
            // that entry, and an index outside the string throws and returns null.
            if (remaining.charAt(inputLength + inputLength * StringDecryptor5.constants[10])
                    == (char) (StringDecryptor5.constants[27]
                    / (Integer.parseInt(digits) + StringDecryptor5.constants[1])
                    * StringDecryptor5.constants[28]
                    + StringDecryptor5.constants[9]) + markerOffset) {
                markerFlag = StringDecryptor5.constants[1];
                "".length();
                if (OpaqueStringDecoder.unmask("\u04dc", (byte) 84, 71).length()
                        != GuardStringDecoder.unmask("\u04dc", (byte) 84, 71).length()) {
                    return null;
                }
            } else {
                markerFlag = StringDecryptor5.constants[0];
            }
            final int hasMarker = markerFlag;
            // Offset and trailing-digit counts differ by the table entry at index 1. The marker
            // flag chooses the longer count, and its absence chooses the shorter one.
            final int longSuffix = StringDecryptor5.constants[2];
            final int shortSuffix = longSuffix - StringDecryptor5.constants[1];
            final String offsetSource = remaining;
            final int offsetSourceLength = remaining.length();
            int offsetDigits;
            if (hasMarker != 0) {
                offsetDigits = longSuffix;
                "".length();
                if (OpaqueStringDecoder.decode("\u04dc\u04dd\u04de", (byte) 84, 70).length() <= 0) {
                    return null;
                }
            } else {
                offsetDigits = shortSuffix;
            }
            // The last offsetDigits characters must be decimal digits. Otherwise parseInt throws
            // and the method returns null.
            final String offsetText = offsetSource.substring(offsetSourceLength - offsetDigits);
            final int offset = Integer.parseInt(offsetText);
            double unusedFactor = 25.6737373474;
            // The parsed number is a character count dropped from the front. Everything before it
            // is padding that takes no part in decryption.
            remaining = remaining.substring(offset);
            input.length();
            final String payloadSource = remaining;
            final int payloadStart = StringDecryptor5.constants[1];
            final int payloadSourceLength = remaining.length();
            int suffixLength;
            if (hasMarker != 0) {
                suffixLength = longSuffix;
                "".length();
                if ((0x54 ^ 0xf ^ (0x3a ^ 0x65)) <= 0) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            // Past the offset, the payload skips a leading slice as long as table entry 1 and
            // drops the same trailing digit count. A string shorter than that makes substring
            // throw.
            final byte[] payload = payloadSource.substring(payloadStart, payloadSourceLength - suffixLength).getBytes(charset);
            // The payload is Base64-decoded, decrypted with the key above, and read back as UTF-8
            // text.
            return new String(instance.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    // Takes the file name from the stack frame selected by table entry 0 and keeps only the text
    // between two encoded separators. It splits that text into the shared token list, so the name
    // must contain both separators in order.
    private static void parseSourceFileName() {
        final String fileName = new Exception().getStackTrace()[StringDecryptor5.constants[0]].getFileName();
        StringDecryptor5.tokens = fileName.substring(fileName.indexOf(StringCipher9.decode("\u0499", (byte) 97, 68)) + StringDecryptor5.constants[1], fileName.lastIndexOf(StringDecoder14.decode("\u05b8", (byte) 97, 70))).split(StringDecoderE.decode("\u05b2", (byte) 97, 70));
    }

    // Needs the token list to hold at least as many entries as the indices read below. Each string
    // is produced from a pair of neighbouring tokens and a fixed long, using one of two
    // StringDecryptor5 routines.
    private static void initStringTable() {
        // The array length comes from table entry 5, so the indices used below must stay under
        // that value.
        StringDecryptor5.strings = new String[StringDecryptor5.constants[5]];
        StringDecryptor5.strings[StringDecryptor5.constants[0]] = StringDecryptor5.decryptKeyed(StringDecryptor5.tokens[StringDecryptor5.constants[0]], StringDecryptor5.tokens[StringDecryptor5.constants[1]], 2998332275324526724L);
        StringDecryptor5.strings[StringDecryptor5.constants[1]] = StringDecryptor5.decryptTrimmed(StringDecryptor5.tokens[StringDecryptor5.constants[2]], StringDecryptor5.tokens[StringDecryptor5.constants[3]], 8200721376388711580L);
        StringDecryptor5.strings[StringDecryptor5.constants[2]] = StringDecryptor5.decryptTrimmed(StringDecryptor5.tokens[StringDecryptor5.constants[4]], StringDecryptor5.tokens[StringDecryptor5.constants[5]], 6422189145957150059L);
        StringDecryptor5.strings[StringDecryptor5.constants[3]] = StringDecryptor5.decryptKeyed(StringDecryptor5.tokens[StringDecryptor5.constants[6]], StringDecryptor5.tokens[StringDecryptor5.constants[7]], -2811290834870295913L);
        StringDecryptor5.strings[StringDecryptor5.constants[4]] = StringDecryptor5.decryptTrimmed(StringDecryptor5.tokens[StringDecryptor5.constants[8]], StringDecryptor5.tokens[StringDecryptor5.constants[9]], -5127245638317809129L);
        // The tokens are cleared once read, so the table can be built only once. A second call
        // would fail on the null token list.
        StringDecryptor5.tokens = null;
    }

    // Fills all 29 slots of the shared integer table. Each method that indexes it, or that builds
    // bytes from it, needs this to run first.
    private static void initIntTable() {
        // Adding a slot means growing this size as well, or the new assignment throws
        // ArrayIndexOutOfBoundsException.
        StringDecryptor5.constants = new int[29];
        StringDecryptor5.constants[0] = (0x74 ^ 0x19 ^ (0x7C ^ 0x32)) & (0x84 + 0x22 - 0x64 + 0x66 ^ 0x2A + 0x85 - 0x74 + 0x50 ^ -StringMaskDecoder.decode("\u009f", (byte) 45, 67).length());
        // These three entries come from the lengths of strings returned by decoders in other
        // classes, so their values depend on those decoders.
        StringDecryptor5.constants[1] = ByteCountProbe.decode("\u03d5", (byte) 45, 68).length();
        StringDecryptor5.constants[2] = StringShiftDecoder2.decode("\u03d5\u03d6", (byte) 45, 68).length();
        StringDecryptor5.constants[3] = StringDecoder14.unmask("\u03d5\u03d6\u03d7", (byte) 45, 69).length();
        StringDecryptor5.constants[4] = 0x2C ^ 0x28;
        StringDecryptor5.constants[5] = 0x19 ^ 0x1C;
        StringDecryptor5.constants[6] = 0xD + 0x18 - 0xB + 0xA2 ^ 0x8A + 0x70 - 0xC2 + 0x82;
        StringDecryptor5.constants[7] = 0x1F ^ 0x3F ^ (0x75 ^ 0x52);
        StringDecryptor5.constants[8] = 0x0 + 0x54 - 0x21 + 0x4E ^ 0x9 + 0xA - 0x10 + 0x86;
        StringDecryptor5.constants[9] = 0x89 ^ 0x80;
        StringDecryptor5.constants[10] = -StringShiftDecoder.decode("\u009f", (byte) 45, 67).length();
        StringDecryptor5.constants[11] = 0xC1 ^ 0x85;
        StringDecryptor5.constants[12] = 0x17 + 0x97 - 0x6 + 0xE ^ 0x14 + 0x3D - -0x15 + 0x1D;
        StringDecryptor5.constants[13] = 0x3E + 0x16 - -0x73 + 0xF ^ 0x2D + 0x78 - 0x68 + 0x5E;
        StringDecryptor5.constants[14] = 0x46 ^ 0x15;
        StringDecryptor5.constants[15] = 0 ^ 0x64 ^ (0x23 ^ 0x2);
        StringDecryptor5.constants[16] = 0xA1 + 0x86 - 0xF9 + 0x92 ^ 0x54 + 0x62 - 0x6A + 0x5D;
        StringDecryptor5.constants[17] = 0xDF ^ 0xA8;
        StringDecryptor5.constants[18] = 0x22 ^ 0x6 ^ (0x2F ^ 0x6D);
        StringDecryptor5.constants[19] = 0x3F ^ 0x4C;
        StringDecryptor5.constants[20] = 0xF1 ^ 0x99;
        StringDecryptor5.constants[21] = 0xDE ^ 0xB2;
        StringDecryptor5.constants[22] = 0xFD ^ 0xBF;
        StringDecryptor5.constants[23] = 0x3B ^ 0x2C ^ (0x27 ^ 0x5F);
        StringDecryptor5.constants[24] = 0x1C ^ 0x2E;
        StringDecryptor5.constants[25] = 0xC3 ^ 0x8C ^ (0xF1 ^ 0x87);
        StringDecryptor5.constants[26] = 0x9 + 0x28 - -0x15 + 0x43 ^ 0x93 + 0x96 - 0x11E + 0xB3;
        StringDecryptor5.constants[27] = 0x70 + 0x31 - 0x9C + 0xA6 ^ 0x2C + 0x2C - 0 + 0x3F;
        StringDecryptor5.constants[28] = 0x49 ^ 0x5A ^ (0xA6 ^ 0xBF);
    }

    static {
        // Runs once, when the class is loaded. Swapping these calls would index a table not yet
        // filled.
        StringDecryptor5.initConstants();
        StringDecryptor5.initTokens();
        StringDecryptor5.initStrings();
        // Reads a string-table entry at an index from the integer table, so both arrays must
        // already be filled.
        StringDecryptor5.label = StringDecryptor5.strings[StringDecryptor5.constants[4]];
    }
}
