/*
 * Provides Base64 helpers that return null instead of throwing, and two routines that turn encoded
 * text back into strings. Each of those routines hashes a long value joined with a secret to get a
 * key, builds its digest and cipher names byte by byte from LegacyStringTable.intConstants,
 * Base64-decodes a payload and runs the cipher over it. The static initializer fills
 * LegacyStringTable's int constants, file parts and strings before any method runs. The error
 * paths read their log messages from LegacyStringTable.strings by index, so those tables must
 * already be filled. The private helpers fill the same three tables, and initStringTable clears
 * fileParts once the strings are built.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecoder9 {
    private static int[] scratchInts;
    private static String[] scratchStrings;
    private static String[] scratchStringsB;

    static {
        // The order mirrors the private initializers below: strings are built from file parts that
        // are picked out through the int constants, so both must exist first.
        LegacyStringTable.initIntConstants();
        LegacyStringTable.initFileParts();
        LegacyStringTable.initStrings();
    }

    /**
     * Null input gives null. Malformed Base64 is caught, logged with the message at
     * strings[intConstants[1]], and also gives null, so callers must check for null rather than
     * catch.
     */
    public static byte[] base64Decode(byte[] bytes) {
        if (bytes != null) {
            try {
                return Base64.getDecoder().decode(bytes);
            } catch (Exception ignored) {
                LegacyChatMessenger.logException(LegacyStringTable.strings[LegacyStringTable.intConstants[1]], ignored);
                return null;
            }
        }
        return null;
    }

    /**
     * value.getBytes() uses the platform default charset, so the same string can encode
     * differently on machines with different defaults. Any exception is logged and turned into
     * null.
     */
    public static String encodeStringToBase64(String value) {
        if (value != null) {
            String encoded;
            try {
                encoded = LegacyStringTable.encodeBase64(value.getBytes());
            } catch (Exception e) {
                LegacyChatMessenger.logException(LegacyStringTable.strings[LegacyStringTable.intConstants[2]], e);
                return null;
            }

            return encoded;
        } else {
            return null;
        }
    }

    /**
     * Base64 output is plain ASCII, so building the String with the default charset does not
     * change it. Null in gives null out.
     */
    public static String base64Encode(byte[] bytes) {
        if (bytes != null) {
            try {
                return new String(Base64.getEncoder().encode(bytes));
            } catch (Exception ignored) {
                LegacyChatMessenger.logException(LegacyStringTable.strings[LegacyStringTable.intConstants[3]], ignored);
                return null;
            }
        }
        return null;
    }

    /**
     * Allocates strings with intConstants[4] slots and fills four of them. Each slot is decrypted
     * from two consecutive fileParts entries and a fixed long salt. The first uses decryptWithKey
     * and the rest use decryptWithClassKey, so those three results depend on the calling class.
     */
    private static void initStringTable() {
        LegacyStringTable.strings = new String[LegacyStringTable.intConstants[4]];
        LegacyStringTable.strings[LegacyStringTable.intConstants[0]] =
                LegacyStringTable.decryptWithKey(LegacyStringTable.fileParts[LegacyStringTable.intConstants[0]],
                        LegacyStringTable.fileParts[LegacyStringTable.intConstants[1]], 3799333454553185899L);
        LegacyStringTable.strings[LegacyStringTable.intConstants[1]] =
                LegacyStringTable.decryptWithClassKey(LegacyStringTable.fileParts[LegacyStringTable.intConstants[2]],
                        LegacyStringTable.fileParts[LegacyStringTable.intConstants[3]], 4575756003444764216L);
        LegacyStringTable.strings[LegacyStringTable.intConstants[2]] =
                LegacyStringTable.decryptWithClassKey(LegacyStringTable.fileParts[LegacyStringTable.intConstants[4]],
                        LegacyStringTable.fileParts[LegacyStringTable.intConstants[5]], 1117294134626819579L);
        LegacyStringTable.strings[LegacyStringTable.intConstants[3]] =
                LegacyStringTable.decryptWithClassKey(LegacyStringTable.fileParts[LegacyStringTable.intConstants[6]],
                        LegacyStringTable.fileParts[LegacyStringTable.intConstants[7]], -9076657532742868602L);
        // The parts are needed only for this one pass; any later read of fileParts sees null and
        // would throw.
        LegacyStringTable.fileParts = null;
    }

    /**
     * Reads the class name of a stack frame, mixes its hash and the text length into the salt, and
     * XORs each character with that mixed salt and its position. It then hashes the unmixed salt
     * joined with secret to key a cipher, and decrypts the Base64 result. The same arguments
     * passed from a different class give a different mask, so the output depends on where the call
     * is made from.
     */
    public static String decryptWithClassKey(String encoded, String secret, long salt) {
        try {
            // The frame index is fixed, so adding or removing a wrapper method between the real
            // caller and this call changes which class name is read, and with it the mask.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[LegacyStringTable.intConstants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long saltVal = salt;
            long originalSalt = salt;
            // The length remainder goes into the mask, so two payloads of different length use
            // different masks even with the same salt.
            int lengthModulo = encoded.length() % LegacyStringTable.intConstants[5];
            String saltToken;
            if (className != null) {
                saltToken = className;
                "".length();
                if (AltStringDecoder.decodeHighAlt("", (byte) 38, 71).length() < ((148 + 148 - 204
                        + 69 ^ 6 + 72 - 71 + 177) & (0xAF ^ 0x98 ^ (0xBF ^ 0x91)
                        ^ -StringCipher9.decodeOffset1212Alt("", (byte) 38, 70).length())))
                    return null;
            } else {
                saltToken = "";
            }
            // the XOR mask depends on the caller's class name
            salt = originalSalt ^ (lengthModulo + saltToken.hashCode());
            char[] decodedChars = new char[encoded.length()];
            // index is pre-incremented before each write, so one value serves as both the array
            // slot and the XOR term.
            int index = LegacyStringTable.intConstants[8];
            char[] charsArray = encoded.toCharArray();
            int charCount = charsArray.length;

            for (int i = LegacyStringTable.intConstants[0]; i < charCount; ++i) {
                char c = charsArray[i];
                // Casting to char keeps only the low 16 bits of the long salt. For example, with c
                // = 0x41, index 2 and low salt bits 0x0003, the result is 0x41 ^ 2 ^ 3 = 0x40.
                decodedChars[++index] = (char) (c ^ index ^ salt);
                "".length();
                if (CharStringDecoder.decodeCharAlt("", (byte) 38, 69).length() != StringDecoder12.decodeByOffset1212Alt("", (byte) 38, 70).length())
                    return null;
            }

            // the key is derived from the original salt, not the mixed one
            String saltedKey = saltVal + secret;
            Charset charset = StandardCharsets.UTF_8;
            // The digest and cipher names come from table entries. If an entry changes,
            // getInstance throws for an unknown name, and the catch returns null.
            byte[] keyAlgoBytes = new byte[LegacyStringTable.intConstants[3]];
            keyAlgoBytes[LegacyStringTable.intConstants[1]] = (byte) LegacyStringTable.intConstants[9];
            keyAlgoBytes[LegacyStringTable.intConstants[2]] = (byte) LegacyStringTable.intConstants[10];
            new String(keyAlgoBytes, charset);
            String payload = new String(decodedChars);
            keyAlgoBytes[LegacyStringTable.intConstants[0]] = (byte) LegacyStringTable.intConstants[11];
            String hashAlgo = new String(keyAlgoBytes, charset);
            byte[] cipherAlgoBytes = new byte[LegacyStringTable.intConstants[3]];
            cipherAlgoBytes[LegacyStringTable.intConstants[2]] = (byte) LegacyStringTable.intConstants[12];
            cipherAlgoBytes[LegacyStringTable.intConstants[0]] = (byte) LegacyStringTable.intConstants[9];
            cipherAlgoBytes[LegacyStringTable.intConstants[1]] = (byte) LegacyStringTable.intConstants[13];
            String cipherAlgorithm = new String(cipherAlgoBytes, charset);
            MessageDigest digestProvider = MessageDigest.getInstance(hashAlgo);
            byte[] digestBytes = digestProvider.digest(saltedKey.getBytes(charset));
            // Only the first intConstants[14] bytes of the digest become the key. The cipher's
            // init rejects a key whose length it does not accept.
            byte[] keyMaterial = Arrays.copyOf(digestBytes, LegacyStringTable.intConstants[14]);
            SecretKeySpec keySpec = new SecretKeySpec(keyMaterial, cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            // The init mode comes from the table rather than a named Cipher constant.
            cipher.init(LegacyStringTable.intConstants[2], keySpec);
            byte[] encodedBytes = payload.getBytes(charset);
            // The XOR step must produce valid Base64. Any other character makes decode throw
            // IllegalArgumentException, which is caught.
            byte[] decodedBytes = Base64.getDecoder().decode(encodedBytes);
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, charset);
        } catch (Exception ignored) {
            // Every failure prints a stack trace and returns null, so callers never see the
            // exception.
            ignored.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to LegacyStringTable.decodeBase64 and builds the result with the default charset.
     * On failure it logs the message at strings[intConstants[0]] and returns null.
     */
    public static String decodeBase64String(String encoded) {
        if (encoded != null) {
            try {
                return new String(LegacyStringTable.decodeBase64(encoded.getBytes()));
            } catch (Exception ignored) {
                LegacyChatMessenger.logException(LegacyStringTable.strings[LegacyStringTable.intConstants[0]], ignored);
                return null;
            }
        }
        return null;
    }

    /**
     * Unlike decryptWithClassKey, this does not read the stack and uses the whole digest as the
     * key. The text carries trailing digits that give the offset where the payload begins, and the
     * payload is cut out and Base64-decoded before decryption.
     */
    public static String decryptPayload(String text, String secret, long key) {
        try {
            byte[] cipherAlgoBytes = new byte[LegacyStringTable.intConstants[14]];
            Charset charset = StandardCharsets.UTF_8;
            cipherAlgoBytes[LegacyStringTable.intConstants[5]] = (byte) LegacyStringTable.intConstants[15];
            cipherAlgoBytes[LegacyStringTable.intConstants[3]] = (byte) LegacyStringTable.intConstants[16];
            byte[] digestAlgoBytes = new byte[LegacyStringTable.intConstants[3]];
            cipherAlgoBytes[LegacyStringTable.intConstants[4]] = (byte) LegacyStringTable.intConstants[17];
            digestAlgoBytes[LegacyStringTable.intConstants[1]] = (byte) LegacyStringTable.intConstants[9];
            digestAlgoBytes[LegacyStringTable.intConstants[2]] = (byte) LegacyStringTable.intConstants[10];
            cipherAlgoBytes[LegacyStringTable.intConstants[6]] = (byte) LegacyStringTable.intConstants[18];
            cipherAlgoBytes[LegacyStringTable.intConstants[7]] = (byte) LegacyStringTable.intConstants[19];
            new String(digestAlgoBytes, charset);
            digestAlgoBytes[LegacyStringTable.intConstants[0]] = (byte) LegacyStringTable.intConstants[11];
            String alg = new String(digestAlgoBytes, charset);
            cipherAlgoBytes[LegacyStringTable.intConstants[1]] = (byte) LegacyStringTable.intConstants[20];
            cipherAlgoBytes[LegacyStringTable.intConstants[0]] = (byte) LegacyStringTable.intConstants[21];
            cipherAlgoBytes[LegacyStringTable.intConstants[2]] = (byte) LegacyStringTable.intConstants[22];
            String cipher = new String(cipherAlgoBytes, charset);
            String materialInput = key + secret;
            MessageDigest digest = MessageDigest.getInstance(alg);
            byte[] keyBytes = digest.digest(materialInput.getBytes(charset));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, cipher);
            Cipher cip = Cipher.getInstance(cipher);
            cip.init(LegacyStringTable.intConstants[2], keySpec);
            int payloadLength = text.length();
            char[] numericChars = new char[LegacyStringTable.intConstants[2]];
            numericChars[LegacyStringTable.intConstants[0]] = (char) LegacyStringTable.intConstants[23];
            numericChars[LegacyStringTable.intConstants[1]] = (char) LegacyStringTable.intConstants[24];
            String numericString = new String(numericChars);
            int checkIndex = LegacyStringTable.intConstants[25];
            boolean flag;
            // Compares one character of text with a value computed from the table. The result
            // decides whether the trailing offset has intConstants[2] digits or one fewer.
            if (text.charAt(payloadLength + payloadLength * LegacyStringTable.intConstants[8])
                    == (char) (LegacyStringTable.intConstants[26] / (Integer.parseInt(numericString) + LegacyStringTable.intConstants[1]) * LegacyStringTable.intConstants[27] + LegacyStringTable.intConstants[28]) + checkIndex) {
                flag = LegacyStringTable.intConstants[1] != 0;
                "".length();
                if (-StringDecoder13.decodeShift127("", (byte) 1, 65).length() >= 0)
                    return null;
            } else {
                flag = LegacyStringTable.intConstants[0] != 0;
            }

            boolean conditionFlag = flag;
            // the trailing digits hold the offset where the payload starts
            int suffixLength = conditionFlag ? LegacyStringTable.intConstants[2] : LegacyStringTable.intConstants[2] - LegacyStringTable.intConstants[1];
            String truncated = text.substring(text.length() - suffixLength);
            // A non-digit suffix makes parseInt throw NumberFormatException, and an offset past
            // the end makes substring throw. Both are caught and give null.
            int offset = Integer.parseInt(truncated);
            double dummyValue = 25.6737373474D;
            String payload = text.substring(offset);
            int endIndex = payload.length() - (conditionFlag ? LegacyStringTable.intConstants[2] : LegacyStringTable.intConstants[2] - LegacyStringTable.intConstants[1]);
            // Drops intConstants[1] leading characters and the suffix-sized tail, leaving the
            // Base64 body.
            byte[] payloadBytes = payload.substring(LegacyStringTable.intConstants[1], endIndex).getBytes(charset);
            byte[] decoded = Base64.getDecoder().decode(payloadBytes);
            // A wrong key or bad padding makes doFinal throw, and the method returns null.
            byte[] plain = cip.doFinal(decoded);
            return new String(plain, charset);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the file name recorded in the current stack frame and keeps the slice after the first
     * occurrence of one marker and before the last occurrence of another. It splits that slice on
     * a separator into fileParts. There is no catch, so a missing file name, or a marker whose
     * indexOf returns -1, throws out of this method.
     */
    private static void initSourceSegments() {
        String source = new Exception().getStackTrace()[LegacyStringTable.intConstants[0]].getFileName();
        String indexedSlice = source.substring(source.indexOf(PaddingHelperF.decodeShiftIndexed1212("", (byte) 11, 71))
                + LegacyStringTable.intConstants[1], source.lastIndexOf(DelimiterProbe.decodeDelimiter("", (byte) 11, 71)));
        LegacyStringTable.fileParts = indexedSlice.split(ByteStringDecoder.decodeSeparator("", (byte) 11, 65));
    }

    /**
     * Every other method indexes this array, reading entries up to 28, so it must keep at least 29
     * slots. Entries come from literal arithmetic or from the length of a string that a helper
     * returns.
     */
    private static void initIntTable() {
        LegacyStringTable.intConstants = new int[29];
        LegacyStringTable.intConstants[0] = (0x13 ^ 0x43) & ~(0xDA ^ 0x8A);
        LegacyStringTable.intConstants[1] = CharStringDecoder.decodeChar("", (byte) 24, 71).length();
        LegacyStringTable.intConstants[2] = StringDecoder13.decodeShift1212("", (byte) 24, 70).length();
        LegacyStringTable.intConstants[3] = LegacyChatStringDecoder.decodeShift949("", (byte) 24, 68).length();
        LegacyStringTable.intConstants[4] = 0x3E ^ 0x3A;
        LegacyStringTable.intConstants[5] = 0xC6 ^ 0xC3;
        LegacyStringTable.intConstants[6] = (0xCF ^ 0x9B) ^ (0xC9 ^ 0x9B);
        LegacyStringTable.intConstants[7] = 0x9F ^ 0x98;
        LegacyStringTable.intConstants[8] = -LegacyStringDecoder6.decodeShiftCjk949("", (byte) 24, 69).length();
        LegacyStringTable.intConstants[9] = 0x3B ^ 0x7F;
        LegacyStringTable.intConstants[10] = 0xA3 ^ 0x96;
        LegacyStringTable.intConstants[11] = (0x4D ^ 0x2E) ^ (0x92 ^ 0xBC);
        LegacyStringTable.intConstants[12] = 0x33 ^ 0x60;
        LegacyStringTable.intConstants[13] = (0x0 ^ 0x6C) ^ (0xEB ^ 0xC2);
        LegacyStringTable.intConstants[14] = (0x33 ^ 0x4F) ^ (0xE7 ^ 0x93);
        LegacyStringTable.intConstants[15] = (0x3E + 0x27 - (-97) + 0x39) ^ (0x0 + 0x38 - (-10) + 0x54);
        LegacyStringTable.intConstants[16] = (0x1E ^ 0x4F) ^ (0x43 ^ 0x65);
        LegacyStringTable.intConstants[17] = 0x46 ^ 0x20;
        LegacyStringTable.intConstants[18] = (0xB2 ^ 0x95) ^ (0x42 ^ 0x16);
        LegacyStringTable.intConstants[19] = 0x38 ^ 0x50;
        LegacyStringTable.intConstants[20] = (0x2D ^ 0x42) ^ StringDecoder18.unshiftChars127("", (byte) 24, 67).length();
        LegacyStringTable.intConstants[21] = (0xB3 + 0x3E - 0x40 + 0x44) ^ (0x93 + 0xA2 - 0x102 + 0x84);
        LegacyStringTable.intConstants[22] = 0x74 ^ 0x1B;
        LegacyStringTable.intConstants[23] = 0x70 ^ 0x42;
        LegacyStringTable.intConstants[24] = (0x77 ^ 0x25) ^ (0xDE ^ 0xB5);
        LegacyStringTable.intConstants[25] = 0x98 ^ 0xAF;
        LegacyStringTable.intConstants[26] = (0x24 + 0x17 - 0x13 + 0x60) ^ (0x39 + 0x2F - 0 + 0x4C);
        LegacyStringTable.intConstants[27] = 0xA5 ^ 0xAF;
        LegacyStringTable.intConstants[28] = (0x6B ^ 0x3F) ^ (0x07 ^ 0x5A);
    }

    /**
     * Returns text unchanged; key and hash are not read.
     */
    public static String decodeChars(String text, byte key, int hash) {
        return text;
    }

    /**
     * Returns text unchanged; key and hash are not read.
     */
    public static String decodeZero(String text, byte key, int hash) {
        return text;
    }

    /**
     * Returns text unchanged; key and hash are not read.
     */
    public static String decode(String text, byte key, int hash) {
        return text;
    }
}
