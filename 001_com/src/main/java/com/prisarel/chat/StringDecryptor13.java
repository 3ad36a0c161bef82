/*
 * Converts strings to and from an encoded form and, when the class loads, rebuilds a table of
 * messages from encrypted parts. The static block sets up LegacyStringTable's integer constants
 * and file parts, then initStrings decrypts four entries into LegacyStringTable.strings and
 * discards the parts. encrypt and decrypt use those entries as log messages when they fail.
 * decryptWithKey derives its key partly from the calling class name, so its result depends on
 * where it is called from.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor13 {
    private static int[] intBuffer;
    private static String[] stringBuffer;

    static {
        // Order matters: initStrings reads intConstants and fileParts, so both must be populated
        // before it runs.
        LegacyStringTable.initIntConstants();
        LegacyStringTable.initFileParts();
        StringDecryptor13.initStrings();
    }

    /**
     * Null input gives null. The bytes use the platform default charset, and any failure is logged
     * with a table message and returns null instead of throwing.
     */
    public static String encrypt(String data) {
        try {
            return data != null ? LegacyStringTable.encodeBase64(data.getBytes()) : null;
        } catch (Exception e) {
            LegacyChatMessenger.logException(LegacyStringTable.strings[LegacyStringTable.intConstants[2]], e);
            return null;
        }
    }

    /**
     * Mirror of encrypt: null gives null, the decoded bytes become a string in the default
     * charset, and failures are logged and return null.
     */
    public static String decrypt(String data) {
        try {
            return data != null ? new String(LegacyStringTable.decodeBase64(data.getBytes())) : null;
        } catch (Exception e) {
            LegacyChatMessenger.logException(LegacyStringTable.strings[LegacyStringTable.intConstants[0]], e);
            return null;
        }
    }

    /**
     * Derives fileParts from the source file name of the stack frame chosen by intConstants[0]. It
     * keeps the text between a start marker (shifted by intConstants[1]) and the last end marker,
     * then splits that text into parts.
     */
    private static void initSourceName() {
        String fileName = (new Exception()).getStackTrace()[LegacyStringTable.intConstants[0]].getFileName();
        LegacyStringTable.fileParts = fileName.substring(fileName.indexOf(LegacyStringDecoder.decodeHighAlt("", (byte)107, 71)) + LegacyStringTable.intConstants[1], fileName.lastIndexOf(StringDecoder82.decodeAscii("", (byte)107, 67))).split(StringDecoderA.decodeAscii("", (byte)107, 67));
    }

    /**
     * Fills the message table that encrypt and decrypt read. Each entry pairs two consecutive
     * fileParts with a fixed key: the first entry goes through decryptWithKey and the others
     * through decryptWithClassKey.
     */
    private static void initStrings() {
        LegacyStringTable.strings = new String[LegacyStringTable.intConstants[4]];
        LegacyStringTable.strings[LegacyStringTable.intConstants[0]] = LegacyStringTable.decryptWithKey(LegacyStringTable.fileParts[LegacyStringTable.intConstants[0]], LegacyStringTable.fileParts[LegacyStringTable.intConstants[1]], 3799333454553185899L);
        LegacyStringTable.strings[LegacyStringTable.intConstants[1]] = LegacyStringTable.decryptWithClassKey(LegacyStringTable.fileParts[LegacyStringTable.intConstants[2]], LegacyStringTable.fileParts[LegacyStringTable.intConstants[3]], 4575756003444764216L);
        LegacyStringTable.strings[LegacyStringTable.intConstants[2]] = LegacyStringTable.decryptWithClassKey(LegacyStringTable.fileParts[LegacyStringTable.intConstants[4]], LegacyStringTable.fileParts[LegacyStringTable.intConstants[5]], 1117294134626819579L);
        LegacyStringTable.strings[LegacyStringTable.intConstants[3]] = LegacyStringTable.decryptWithClassKey(LegacyStringTable.fileParts[LegacyStringTable.intConstants[6]], LegacyStringTable.fileParts[LegacyStringTable.intConstants[7]], -9076657532742868602L);
        // Dropping the parts afterwards means this can run only once per load, because a second
        // call would read the null array.
        LegacyStringTable.fileParts = null;
    }

    /**
     * Reverses a character scramble that mixes each character with its position and a key, then
     * base64-decodes the text and deciphers it with a key digested from key2 and secret. It prints
     * the stack trace and returns null on any error.
     */
    public static String decryptWithKey(String input, String secret, long key2) {
        try {
            // The key depends on the class name of the frame at intConstants[2], so the same input
            // decrypts correctly only when called from the class it was prepared for.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[LegacyStringTable.intConstants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long k1 = key2;
            long k2 = key2;
            int k3 = input.length() % LegacyStringTable.intConstants[5];
            if (className == null) {
                className = "";
            }

            // Mixes the caller's class-name hash plus the length remainder into the working key,
            // while k1 keeps the original key for the digest step.
            key2 = k2 ^ (long)(className.hashCode() + k3);
            char[] chars = new char[input.length()];
            int index = LegacyStringTable.intConstants[8];
            char[] inputChars = input.toCharArray();
            int length = inputChars.length;

            // Each character is mixed with its position and the caller-derived key
            for(int position = LegacyStringTable.intConstants[0]; position < length; ++position) {
                char ch = inputChars[position];
                ++index;
                // (int)key2 keeps the low 32 bits and the char cast keeps the low 16. For example,
                // with those key bits zero and index 1, 'A' (65) becomes 64.
                chars[index] = (char)(ch ^ (int)key2 ^ index);
            }

            Charset charset = StandardCharsets.UTF_8;
            // Algorithm names are assembled byte by byte from the constant table instead of being
            // written out.
            byte[] digestNameBytes = new byte[LegacyStringTable.intConstants[3]];
            digestNameBytes[LegacyStringTable.intConstants[1]] = (byte)LegacyStringTable.intConstants[9];
            digestNameBytes[LegacyStringTable.intConstants[2]] = (byte)LegacyStringTable.intConstants[10];
            new String(digestNameBytes, charset);
            String encoded = new String(chars);
            digestNameBytes[LegacyStringTable.intConstants[0]] = (byte)LegacyStringTable.intConstants[11];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[LegacyStringTable.intConstants[3]];
            cipherNameBytes[LegacyStringTable.intConstants[2]] = (byte)LegacyStringTable.intConstants[12];
            cipherNameBytes[LegacyStringTable.intConstants[0]] = (byte)LegacyStringTable.intConstants[9];
            cipherNameBytes[LegacyStringTable.intConstants[1]] = (byte)LegacyStringTable.intConstants[13];
            String cipherName = new String(cipherNameBytes, charset);
            MessageDigest digest = MessageDigest.getInstance(digestName);
            // k1 + secret joins the key's decimal form with secret, so key 5 and secret ab digest
            // the text 5ab.
            byte[] keyBytes = digest.digest(String.valueOf(k1 + secret).getBytes(charset));
            // Arrays.copyOf cuts the digest to intConstants[14] bytes, or pads it with zeros if
            // the digest is shorter.
            keyBytes = Arrays.copyOf(keyBytes, LegacyStringTable.intConstants[14]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(LegacyStringTable.intConstants[2], keySpec);
            byte[] encodedBytes = encoded.getBytes(charset);
            Base64.Decoder decoder = Base64.getDecoder();
            // The text is base64-decoded before deciphering, and the resulting plaintext is read
            // as UTF-8.
            byte[] decrypted = cipher.doFinal(decoder.decode(encodedBytes));
            return new String(decrypted, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the integer table that every other method indexes into. Entries are positional, so
     * inserting or reordering a value shifts every lookup that follows it.
     */
    private static void initConstants() {
        LegacyStringTable.intConstants = new int[]{(19 ^ 67) & ~(218 ^ 138), StringDecoder15.decodeHighAlt("", (byte)56, 71).length(), ByteStringDecoder.decodeAscii("", (byte)56, 67).length(), StringDecoder17.decodeShift127("", (byte)56, 67).length(), 62 ^ 58, 198 ^ 195, 207 ^ 155 ^ 201 ^ 155, 159 ^ 152, -StringDecoderE.decodeHigh("", (byte)56, 70).length(), 59 ^ 127, 163 ^ 150, 77 ^ 46 ^ 146 ^ 188, 51 ^ 96, (0 ^ 108) ^ 235 ^ 194, (51 ^ 79) ^ (231 ^ 147), 62 + 39 - -97 + 57 ^ 0 + 56 - -10 + 84, 30 ^ 79 ^ 67 ^ 101, 70 ^ 32, 178 ^ 149 ^ 66 ^ 22, 56 ^ 80, (45 ^ 66) ^ StringDecoderE.decodeAscii("", (byte)56, 67).length(), 179 + 62 - 64 + 68 ^ 147 + 162 - 258 + 132, 116 ^ 27, 112 ^ 66, (119 ^ 37) ^ (222 ^ 181), 152 ^ 175, 36 + 23 - 19 + 96 ^ 57 + 47 - 0 + 76, 165 ^ 175, 107 ^ 63 ^ (7 ^ 90)};
    }
}
