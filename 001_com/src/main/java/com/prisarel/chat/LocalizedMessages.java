/*
 * Supplies a language string for LanguageProvider without keeping it as a literal in the code.
 * Static setup runs in a fixed order: initIndices builds the index table, initParts cuts encrypted
 * pieces out of this class's source file name, and initStrings decrypts two of them. It then drops
 * the pieces. getLanguage returns the first decrypted string and label holds the second. Either
 * one is null if its decryption failed.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class LocalizedMessages implements LanguageProvider {

    static String[] parts;
    static String[] strings;
    static final String label;
    static int[] indices;

    static {
        initIndices();
        initParts();
        initStrings();
        // Reading this is valid only after initStrings, which is why it comes last in the static
        // block.
        label = strings[indices[1]];
    }

    @Override
    public String getLanguage() {
        return strings[indices[0]];
    }

    static void initIndices() {
        indices = new int[12];
        indices[0] = (0x42 ^ 0x5f) & ~(0x40 ^ 0x5d);
        indices[1] = TextPadder.decodeBase("", (byte) 6, 67).length();
        indices[2] = BlankText.decodeMid("", (byte) 6, 69).length();
        indices[3] = StringShifter.decodeWide("", (byte) 6, 68).length();
        indices[4] = 0x54 ^ 0x51;
        indices[5] = -PaddingHelperF.decodeShift1212("", (byte) 6, 70).length();
        indices[6] = 0x7f ^ 0x3b;
        indices[7] = 0x7c ^ 0x11 ^ (0xf7 ^ 0xaf);
        indices[8] = 0x41 ^ 0x1f ^ (0x12 ^ 1);
        indices[9] = 0x5a ^ 9;
        indices[10] = 0x66 ^ 0x23;
        indices[11] = 0xa4 ^ 0xac;
    }

    static void initParts() {
        // the encrypted strings and their passwords are carried in the source file name
        String fileName = new Exception().getStackTrace()[indices[0]].getFileName();
        // Takes the text after the first marker, shifted by indices[1], up to the last marker,
        // then splits it so that the ciphertexts and passwords come out in alternating order.
        parts = fileName.substring(
                fileName.indexOf(StringShifter.decodeLow("", (byte) 81, 65)) + indices[1],
                fileName.lastIndexOf(TextMask.decodeMid("", (byte) 81, 69))
        ).split(CharMixer.decodeLow("", (byte) 81, 65));
    }

    public static String decryptString(String str, String pass, long key) {
        try {
            // the key depends on the class that requests the string
            StackTraceElement element = Thread.currentThread().getStackTrace()[indices[2]];
            element.getLineNumber();
            String className = element.getClassName();

            long actualKey = key;
            int padL = str.length() % indices[4];
            String name;
            if (className != null) {
                name = className;
                if (TextScrambler.decodeMid("", (byte) 6, 69).length() <= 0) {
                    return null;
                }
            } else {
                name = "";
            }
            // Addition binds tighter than ^=, so the length remainder plus the name hash is XORed
            // into the key as one value.
            key ^= padL + name.hashCode();

            char[] chars = new char[str.length()];
            int idx = indices[5];

            for (char c : str.toCharArray()) {
                // idx is pre-incremented, so its start value sits one below the first slot
                // written. Each character is XORed with its position and the mixed key.
                chars[++idx] = (char) (c ^ idx ^ key);
                if (StringFolder.decodeHigh("", (byte) 6, 70).length() <= 0) {
                    return null;
                }
            }

            Charset utf8 = StandardCharsets.UTF_8;

            byte[] alg1Bytes = new byte[indices[3]];
            alg1Bytes[indices[1]] = (byte) indices[6];
            alg1Bytes[indices[2]] = (byte) indices[7];
            String alg1 = new String(alg1Bytes, utf8);

            String enc = new String(chars);

            // The digest input uses the key as it was passed in, not the value mixed with the
            // class name.
            String salted = actualKey + pass;
            alg1Bytes[indices[0]] = (byte) indices[8];
            String alg2 = new String(alg1Bytes, utf8);

            byte[] algoBytes = new byte[indices[3]];
            algoBytes[indices[2]] = (byte) indices[9];
            algoBytes[indices[0]] = (byte) indices[6];
            algoBytes[indices[1]] = (byte) indices[10];
            String algo = new String(algoBytes, utf8);

            byte[] dec = salted.getBytes(utf8);
            MessageDigest digest = MessageDigest.getInstance(alg2);
            dec = digest.digest(dec);

            // The secret key is the digest truncated to indices[11] bytes.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(dec, indices[11]), algo);
            Cipher cipher = Cipher.getInstance(algo);
            cipher.init(indices[2], spec);

            // After the XOR step the text must be valid Base64, or decode throws and the method
            // returns null.
            byte[] inputBytes = enc.getBytes(utf8);
            byte[] decodedBytes = Base64.getDecoder().decode(inputBytes);

            return new String(cipher.doFinal(decodedBytes), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void initStrings() {
        strings = new String[indices[2]];
        // Pieces 0 and 1 give the first string and pieces 2 and 3 give the second, each with its
        // own fixed key.
        strings[indices[0]] = decryptString(parts[indices[0]], parts[indices[1]], 922595082035567647L);
        strings[indices[1]] = decryptString(parts[indices[2]], parts[indices[3]], -1238437701125375500L);
        parts = null;
    }

}
