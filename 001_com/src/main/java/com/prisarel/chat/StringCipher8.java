/*
 * Decodes protected strings at run time in two stages. The first stage applies a per-character XOR
 * keyed by a seed mixed with a stack frame's class name. The second decrypts the resulting Base64
 * text with a block cipher whose key comes from a message digest of the seed and a second string.
 * The enum declares no constants and acts as a holder for static tables. intTable must be filled
 * before decryptString or initStringTable runs, because every index, size and byte they use comes
 * from it.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public enum StringCipher8 {
    ;

    /**
     * Holds cipher texts and their keys in consecutive pairs for initStringTable, which clears the
     * array once it has used it.
     */
    private static String[] encodedValues;
    private static int[] intTable;
    private static String[] stringTable;
    private int id;
    private static StringCipher8[] constants;

    private static void initIntTable() {
        // Twenty-nine entries; decryptString and initStringTable read indices, array sizes, byte
        // values and the cipher mode from here.
        StringCipher8.intTable = new int[29];
        StringCipher8.intTable[0] = ((0xB3 ^ 0x91) & ~(0x1C ^ 0x3E));
        StringCipher8.intTable[1] = LengthProbeH.decodeMidAlt("", (byte)98, 68).length();
        StringCipher8.intTable[2] = LengthProbeB.unshiftChars127("", (byte)98, 67).length();
        StringCipher8.intTable[3] = LengthProbeJ.decode("", (byte)98, 69).length();
        StringCipher8.intTable[4] = (8 ^ 0xC);
        StringCipher8.intTable[5] = ((0x43 ^ 0x48) ^ (0x84 ^ 0x8A));
        StringCipher8.intTable[6] = ((0xBB ^ 0x87) ^ (0x73 ^ 0x47));
        StringCipher8.intTable[7] = ((0x48 ^ 0x11) ^ (0x4E ^ 0x7E));
        StringCipher8.intTable[8] = (0x36 ^ 0x41);
        StringCipher8.intTable[9] = (0x38 ^ 0x5E);
        StringCipher8.intTable[10] = (99 + 58 - 10 + 68 ^ 112 + 31 - 81 + 85);
        StringCipher8.intTable[11] = (86 + 66 - 50 + 141 ^ 48 + 16 - -126 + 8);
        StringCipher8.intTable[12] = (0x4C ^ 0x4A);
        StringCipher8.intTable[13] = (0xD6 ^ 0xA5);
        StringCipher8.intTable[14] = ((0x5E ^ 0x2C) ^ (0x2C ^ 0x59));
        StringCipher8.intTable[15] = (0x7A ^ 0x12);
        StringCipher8.intTable[16] = ((0xA1 ^ 0x94) ^ (0x76 ^ 0xE));
        StringCipher8.intTable[17] = (0xDA ^ 0xB6);
        StringCipher8.intTable[18] = ((0xB8 ^ 0x89) ^ (0xC7 ^ 0xB4));
        StringCipher8.intTable[19] = (0xC0 ^ 0xAF);
        StringCipher8.intTable[20] = (0x29 ^ 0x1B);
        StringCipher8.intTable[21] = (104 + 2 - -10 + 39 ^ 141 + 147 - 129 + 3);
        StringCipher8.intTable[22] = ((0xD3 ^ 0x86) ^ (0x1B ^ 0x79));
        StringCipher8.intTable[23] = -LengthProbeK.decode("", (byte)98, 67).length();
        StringCipher8.intTable[24] = (0x94 ^ 0xA8);
        StringCipher8.intTable[25] = (0xB3 ^ 0xB9);
        StringCipher8.intTable[26] = (146 + 73 - 66 + 11 ^ 64 + 40 - 92 + 161);
        StringCipher8.intTable[27] = (58 + 21 - 52 + 124 ^ 161 + 26 - 46 + 55);
        StringCipher8.intTable[28] = (0x7F ^ 0x3A);
    }

    // Unscrambles the characters with a seed mixed from the caller's class name,
    // then decrypts the Base64 result with a key derived from the seed and the second argument.
    public static String decryptString(final String value, final String transformation, final long seed) {
        try {
            // The class name of this frame feeds the seed, so the same input decodes differently
            // depending on which class sits at that depth of the stack.
            final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[StringCipher8.intTable[2]];
            stackTraceElement.getLineNumber();
            final String className = stackTraceElement.getClassName();
            final long originalSeed = seed;
            long mixedSeed;
            final long seedCopy = mixedSeed = seed;
            final int lengthRemainder = value.length() % StringCipher8.intTable[5];
            String callerName;
            if (className != null) {
                callerName = className;
                "".length();
                if (LengthProbeD.decode("", (byte)64, 69).length() == 0) {
                    return null;
                }
            }
            else {
                callerName = "";
            }
            // Because + binds tighter than ^, the seed is XORed with the sum of the remainder and
            // the hash; for example, a remainder of 3 and a hash of 100 give seed ^ 103.
            mixedSeed = (seedCopy ^ lengthRemainder + callerName.hashCode());
            final char[] unscrambled = new char[value.length()];
            // The counter is incremented before each use, so the first character is paired with
            // the starting value plus one and is written to that slot.
            int i = StringCipher8.intTable[23];
            final char[] charArray = value.toCharArray();
            final int length = charArray.length;
            int index = StringCipher8.intTable[0];
            while (index < length) {
                final char c = charArray[index];
                ++i;
                // The XOR is computed as a long and the cast keeps only the low 16 bits. For
                // example, 'A' (0x41) with counter 0 and a seed whose low bits are 0 stays 'A'.
                unscrambled[i] = (char)(c ^ i ^ mixedSeed);
                ++index;
                "".length();
                if (null != null) {
                    return null;
                }
            }
            final Charset charset = StandardCharsets.UTF_8;
            // Algorithm names are built from table bytes and read as UTF-8, so they never appear
            // as literals.
            final byte[] bytes = new byte[StringCipher8.intTable[3]];
            bytes[StringCipher8.intTable[1]] = (byte)StringCipher8.intTable[10];
            bytes[StringCipher8.intTable[2]] = (byte)StringCipher8.intTable[11];
            new String(bytes, charset);
            final String encoded = new String(unscrambled);
            // The digest name reuses this array after one more slot is set, so the order of these
            // writes decides the resulting name.
            bytes[StringCipher8.intTable[0]] = (byte)StringCipher8.intTable[16];
            final String digestAlgorithm = new String(bytes, charset);
            final byte[] cipherBytes = new byte[StringCipher8.intTable[3]];
            cipherBytes[StringCipher8.intTable[2]] = (byte)StringCipher8.intTable[27];
            cipherBytes[StringCipher8.intTable[0]] = (byte)StringCipher8.intTable[10];
            cipherBytes[StringCipher8.intTable[1]] = (byte)StringCipher8.intTable[28];
            final String cipherAlgorithm = new String(cipherBytes, charset);
            // The key is the digest of the original seed's decimal text followed by the second
            // argument, for example "5ab" for seed 5 and "ab". Arrays.copyOf then truncates or
            // zero-pads it to a table length. The mixed seed is not used here, so the key does not
            // depend on the calling class.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf(new StringBuilder().append(originalSeed).append(transformation)).getBytes(charset)), StringCipher8.intTable[6]), cipherAlgorithm);
            final Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            // The operation mode is taken from the table as an int, which is the form Cipher.init
            // expects.
            cipher.init(StringCipher8.intTable[2], secretKeySpec);
            // Base64-decodes the unscrambled text, runs the cipher once over the whole input and
            // reads the plaintext as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(charset))), charset);
        }
        catch (Exception ex) {
            // Any failure is printed and null is returned, so callers get null instead of an
            // exception. This covers an out-of-range frame, invalid Base64, an unknown algorithm
            // or bad padding.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStringTable() {
        StringCipher8.stringTable = new String[StringCipher8.intTable[3]];
        // Each slot takes a text and key from consecutive pairs of encodedValues with its own
        // fixed seed; only the first slot goes through decryptString.
        StringCipher8.stringTable[StringCipher8.intTable[0]] = decryptString(StringCipher8.encodedValues[StringCipher8.intTable[0]], StringCipher8.encodedValues[StringCipher8.intTable[1]], -8740415215131581281L);
        StringCipher8.stringTable[StringCipher8.intTable[1]] = decryptStringAlt(StringCipher8.encodedValues[StringCipher8.intTable[2]], StringCipher8.encodedValues[StringCipher8.intTable[3]], 3273169521907869002L);
        StringCipher8.stringTable[StringCipher8.intTable[2]] = decryptStringAlt(StringCipher8.encodedValues[StringCipher8.intTable[4]], StringCipher8.encodedValues[StringCipher8.intTable[5]], -8274042848773242342L);
        // Released once all slots are filled, so the encoded pairs are not retained.
        StringCipher8.encodedValues = null;
    }

    // body held in no piece: hands its text back unchanged (no decoder)
    private static String decryptStringAlt(String encoded, String key, long seed) {
        return encoded;
    }
}
