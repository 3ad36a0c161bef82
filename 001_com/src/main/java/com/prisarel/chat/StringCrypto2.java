/*
 * Turns encoded strings back into text. decryptString drops a fixed-length prefix and
 * Base64-decodes the rest. decryptWithKey first reverses a per-character XOR keyed on a numeric
 * key, the calling class name and the position. It then Base64-decodes the result and runs it
 * through a cipher whose key is a truncated digest of the numeric key and a secret. The static
 * block fills the shared tables in order, and initTables builds decoded error strings from the
 * segments once.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringCrypto2 {
    static int[] constants;
    static String[] decodedStrings;
    static String[] segments;


    private static String[] nameTable;
    private static int[] keyTable;
    private static String[] valueTable;

    static {
        // The constants table comes first because array slots elsewhere in this class are
        // addressed through it.
        StringCrypto2.initConstants();
        StringCrypto2.initSegments();
        StringCrypto2.initDecodedStrings();
    }

    public static String decryptString(String input) {
        if (input != null) {
            // The substring sits outside the try, so an input shorter than constants[0] characters
            // throws StringIndexOutOfBoundsException to the caller.
            String substring = input.substring(StringCrypto2.constants[0x00]);
            // getBytes here and new String below use the platform default charset, while
            // decryptWithKey fixes UTF-8.
            byte[] bytes = substring.getBytes();
            try {
                byte[] decoded = StringCrypto2.base64Decode(bytes);
                return new String(decoded);
            } catch (Exception e) {
                // Error text is read from decodedStrings, so that slot must already be filled when
                // a decode fails.
                String errorMessage = StringCrypto2.decodedStrings[StringCrypto2.constants[0x01]];
                ErrorReporter.logException(errorMessage, e);
                return null;
            }
        }
        return null;
    }

    public static byte[] base64Decode(byte[] input) {
        if (input != null) {
            try {
                Base64.Decoder decoder = Base64.getDecoder();
                // Invalid Base64 makes decode throw IllegalArgumentException, which is logged and
                // turned into null, so callers must handle a null result.
                return decoder.decode(input);
            } catch (Exception e) {
                ErrorReporter.logException(StringCrypto2.decodedStrings[StringCrypto2.constants[0x02]], e);
                return null;
            }
        }
        return null;
    }

    // Undoes the caller-bound character scrambling, then decrypts the Base64 payload
    // with a key derived from a digest of the numeric key and the secret.
    public static String decryptWithKey(String input, String secret, long longKey) {
        try {
            // The class of the frame at depth constants[0] feeds the key, so calling this from a
            // different class changes the unscrambled text and the decryption fails.
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            StackTraceElement element = trace[StringCrypto2.constants[0x00]];
            int lineNumber = element.getLineNumber();
            String callerClass = element.getClassName();

            String className;
            if (callerClass != null) {
                className = callerClass;
                if (GuardStringDecoder.decode("", (byte) 59, 68).length()
                        == GuardStringDecoder2.decode("", (byte) 59, 69).length()) {
                    return null;
                }
            } else {
                className = "";
            }
            // Precedence groups this as longKey ^ (hashCode + length % constants[5]), with the int
            // sum widened to long before the XOR; for example, a length of 10 with a modulus of 4
            // adds 2 to the hash.
            long adjustedKey = longKey ^ className.hashCode() + (input.length() % StringCrypto2.constants[0x05]);
            char[] transformed = new char[input.length()];
            // index is pre-incremented, so the first character lands at constants[0x17] + 1 and
            // each later one in the next slot; that first slot must be zero or the last write
            // falls outside the array.
            int index = StringCrypto2.constants[0x17];
            for (char c : input.toCharArray()) {
                ++index;
                // The cast to char keeps only the low 16 bits of c ^ adjustedKey ^ index.
                transformed[index] = (char) (c ^ adjustedKey ^ index);
            }

            Charset utf8 = StandardCharsets.UTF_8;
            // The digest name is spelled into a byte array of length constants[3]; hashName is
            // taken only after a further slot is set.
            byte[] bytesXt = new byte[StringCrypto2.constants[0x03]];
            bytesXt[StringCrypto2.constants[0x02]] = (byte) StringCrypto2.constants[0x0a];
            bytesXt[StringCrypto2.constants[0x00]] = (byte) StringCrypto2.constants[0x0b];
            String xtStr = new String(bytesXt, utf8);

            String encodedText = new String(transformed);
            bytesXt[StringCrypto2.constants[0x01]] = (byte) StringCrypto2.constants[0x10];
            String hashName = new String(bytesXt, utf8);

            // The cipher name is built the same way from three constant bytes.
            byte[] aes128 = new byte[StringCrypto2.constants[0x03]];
            aes128[StringCrypto2.constants[0x00]] = (byte) StringCrypto2.constants[0x1b];
            aes128[StringCrypto2.constants[0x01]] = (byte) StringCrypto2.constants[0x0a];
            aes128[StringCrypto2.constants[0x02]] = (byte) StringCrypto2.constants[0x1c];
            String aesAlgorithm = new String(aes128, utf8);

            MessageDigest digest = MessageDigest.getInstance(hashName);
            // The key is the digest of the decimal longKey followed by secret, cut or zero-padded
            // to constants[4] bytes, so that length must be one the cipher accepts.
            byte[] hashed = digest.digest((longKey + secret).getBytes(utf8));
            hashed = Arrays.copyOf(hashed, StringCrypto2.constants[0x04]);

            SecretKeySpec key = new SecretKeySpec(hashed, aesAlgorithm);
            Cipher cipher = Cipher.getInstance(aesAlgorithm);
            cipher.init(StringCrypto2.constants[0x00], key);
            // The unscrambled characters are Base64 text that decodes to the ciphertext.
            byte[] encryptedBytes = Base64.getDecoder().decode(encodedText.getBytes(utf8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, utf8);
        } catch (Exception e) {
            // Any failure, including a wrong caller, key or secret, prints the stack trace and
            // returns null.
            e.printStackTrace();
            return null;
        }
    }

    private static void initTables() {
        // The array length is constants[0], so both indices written below must be smaller than it.
        StringCrypto2.decodedStrings = new String[StringCrypto2.constants[0x00]];
        StringCrypto2.decodedStrings[StringCrypto2.constants[0x01]] = StringCrypto2.decryptStringWithKey(
                StringCrypto2.segments[StringCrypto2.constants[0x01]], StringCrypto2.segments[StringCrypto2.constants[0x02]],
                7282328374690159953L);
        StringCrypto2.decodedStrings[StringCrypto2.constants[0x02]] = StringCrypto2.decryptString(
                StringCrypto2.segments[StringCrypto2.constants[0x00]], StringCrypto2.segments[StringCrypto2.constants[0x03]],
                1276179945187250661L);
        // Clearing segments lets this table be built only once; a second run would index a null
        // array.
        StringCrypto2.segments = null;
    }
}
