/*
 * Builds a small table of decoded strings when the class loads, and provides Base64 and keyed
 * string-decryption helpers. The static block fills an index table, splits raw pieces out of this
 * class's source file name, and turns those pieces into table entries before discarding them.
 * decryptString unmasks its input using the calling class and then runs a cipher over the Base64
 * result. decodeBase64 logs failures with a message taken from the table. Several decode helpers
 * return their text unchanged.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecoder21 {
    /**
     * Index table read by nearly every lookup in this class, so it must be filled before the other
     * two initializers run.
     */
    static int[] constants;
    static String[] decodedStrings;
    /**
     * Raw pieces split from the source file name; they are cleared once initStringTable has
     * consumed them.
     */
    static String[] segments;


    private static String[] cachedStrings;
    private static int[] offsets;
    private static String[] keyParts;

    /**
     * Decodes standard Base64 bytes. Null input gives null, and a decoding failure also gives null
     * after the failure is logged.
     */
    public static byte[] decodeBase64(byte[] input) {
        if (input != null) {
            try {
                return Base64.getDecoder().decode(input);
            } catch (Exception exception) {
                LegacyChatMessenger.logException(StringDecoder21.decodedStrings[StringDecoder21.constants[2]], exception);
            }
        }
        return null;
    }

    static {
        // The order matters: the loader and the table builder both index through constants, and
        // the table builder consumes the segments the loader produced.
        StringDecoder21.initConstants();
        StringDecoder21.loadStringTable();
        StringDecoder21.initStringTable();
    }

    private static void initStringTable() {
        StringDecoder21.decodedStrings = new String[StringDecoder21.constants[0]];
        StringDecoder21.decodedStrings[StringDecoder21.constants[1]] = StringDecoder21.decryptStringWithKey(
            StringDecoder21.segments[StringDecoder21.constants[1]],
            StringDecoder21.segments[StringDecoder21.constants[2]],
            7282328374690159953L);
        StringDecoder21.decodedStrings[StringDecoder21.constants[2]] = StringDecoder21.decryptString(
            StringDecoder21.segments[StringDecoder21.constants[0]],
            StringDecoder21.segments[StringDecoder21.constants[3]],
            1276179945187250661L);
        // Releases the raw pieces once both table entries are built.
        StringDecoder21.segments = null;
    }

    // Unmasks the input with a key mixed from the caller's class name, then decrypts it with a digest-derived key
    public static String decryptString(String meta, String encrypted, long key) {
        try {
            // The caller is found at a fixed stack depth, so the result depends on where this
            // method is called from.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StackTraceElement caller = stack[StringDecoder21.constants[0]];
            caller.getLineNumber();
            String className = caller.getClassName();
            // Because + binds tighter than ^, the modulo and the class-name hash are added first,
            // and only their sum is XORed with key.
            long decryptKey = key ^ (meta.length() % StringDecoder21.constants[5]) + (className != null
                    ? className
                    : "").hashCode();
            char[] decoded = new char[meta.length()];
            int counter = StringDecoder21.constants[23];
            char[] metaChars = meta.toCharArray();
            int length = metaChars.length;
            for(int index = StringDecoder21.constants[1]; index < length; index++) {
                char ch = metaChars[index];
                // The write slot is the pre-incremented counter, not index. Each character is
                // masked with its slot number as well as the mixed key, and the char cast keeps
                // only the low 16 bits.
                decoded[++counter] = (char) (ch ^ counter ^ decryptKey);
            }
            Charset charset = StandardCharsets.UTF_8;
            // The digest and cipher names are assembled byte by byte from the index table. One
            // byte of this array is overwritten before the array becomes the algorithm name.
            byte[] digestName = new byte[StringDecoder21.constants[3]];
            digestName[StringDecoder21.constants[2]] = (byte) StringDecoder21.constants[10];
            digestName[StringDecoder21.constants[0]] = (byte) StringDecoder21.constants[11];
            new String(digestName, charset);
            String decodedText = new String(decoded);
            digestName[StringDecoder21.constants[1]] = (byte) StringDecoder21.constants[16];
            String algorithm = new String(digestName, charset);
            byte[] transformName = new byte[StringDecoder21.constants[3]];
            transformName[StringDecoder21.constants[0]] = (byte) StringDecoder21.constants[27];
            transformName[StringDecoder21.constants[1]] = (byte) StringDecoder21.constants[10];
            transformName[StringDecoder21.constants[2]] = (byte) StringDecoder21.constants[28];
            String transform = new String(transformName, charset);
            // The key bytes are the digest of the key's decimal text followed by the encrypted
            // text. Arrays.copyOf truncates or zero-pads them to constants[4] bytes.
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(algorithm)
                            .digest(
                                    String.valueOf(new StringBuilder().append(key).append(encrypted))
                                            .getBytes(charset)),
                            StringDecoder21.constants[4]),
                    transform);
            Cipher cipher = Cipher.getInstance(transform);
            cipher.init(StringDecoder21.constants[0], keySpec);
            // The unmasked text is read as Base64, decoded, decrypted, and returned as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(charset))), charset);
        } catch (Exception exception) {
            // Any failure, such as an unknown algorithm, a bad key length or invalid Base64,
            // prints the trace and returns null, so callers must handle null.
            exception.printStackTrace();
            return null;
        }
    }

    // Splits the segments carried in this class's source file name
    private static void loadStringTable() {
        // The stack frame at index constants[1] supplies the file name. The pieces are the text
        // between a start marker, skipped by constants[2] characters, and the last end marker,
        // split on a separator.
        String fileName = new Exception().getStackTrace()[StringDecoder21.constants[1]].getFileName();
        StringDecoder21.segments = fileName.substring(
            fileName.indexOf(LegacyStringDecoder3.decodeShift127("", (byte) 101, 67)) + StringDecoder21.constants[2],
            fileName.lastIndexOf(StringDecoder12.decodeByOffset949("", (byte) 101, 69)))
            .split(LegacyStringDecoder.decodeAsciiAlt("", (byte) 101, 65));
    }

    /**
     * Returns the text argument as is; the byte and int arguments take no part.
     */
    public static String decodeLow(String text, byte key, int hash) {
        return text;
    }

    /**
     * Behaves exactly like decodeLow.
     */
    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    /**
     * Behaves exactly like decodeLow.
     */
    public static String decodeThird(String text, byte key, int hash) {
        return text;
    }

    // body held in no piece: hands its text back unchanged (no decoder)
    private static String decryptStringWithKey(String encoded, String key, long seed) {
        return encoded;
    }

    // the piece holding this table's values is not held: declared empty (zeros), as its neighbours are
    private static void initConstants() {
        // Allocates 29 slots, all zero at allocation; the highest index read in this class, 28,
        // fits inside it.
        StringDecoder21.constants = new int[29];
    }
}
