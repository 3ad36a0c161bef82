/*
 * Decrypts encoded strings using a key tied to the calling class. The text is XOR-unmasked with a
 * seed mixed with the caller's class name, Base64-decoded, then run through a Cipher keyed by a
 * truncated digest of the original seed and the algorithm string. The cipher and digest names are
 * built from bytes in indices, so that table must be filled before use.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public enum StringCipher3 {
    ;

    private static String[] keys;
    private static LegacyChatChannel[] cache;
    private static String[] fileParts;
    private static int[] indices;

    private static void loadFileSegments() {
        // Keeps the part of the file name of the stack frame at indices[0] that lies between one
        // decoded marker and the last occurrence of another, then splits it.
        String fullPath = new Exception().getStackTrace()[indices[0]].getFileName();
        int startIdx = fullPath.indexOf(StringShiftDecoder.decodeShiftMinus949Alt("\u0499", (byte) 115, 69));
        String trimmed = fullPath.substring(startIdx + indices[1],
                fullPath.lastIndexOf(StringDecoderB.decodeShift949("\u04b1", (byte) 115, 68)));
        fileParts = trimmed.split(PackedStringDecoder.decodeMid("\u04ab", (byte) 115, 69));
    }

    public static String decrypt(String encoded, String algorithm, long seed) {
        try {
            Thread t = Thread.currentThread();
            StackTraceElement[] traces = t.getStackTrace();
            StackTraceElement caller = traces[indices[2]];
            int lineNum = caller.getLineNumber();
            String cls = caller.getClassName();
            long keyNum = seed;
            // keyNum keeps the original seed for the digest; the mask seed also takes in the
            // caller's class-name hash, with a null name counted as empty.
            seed = seed ^ (long) (encoded.length() % indices[4] + (cls != null ? cls : "").hashCode());

            char[] transformed = new char[encoded.length()];
            int counter = indices[5];
            for (char c : encoded.toCharArray()) {
                // counter is pre-incremented, so its starting value sets the first slot written
                // and shifts every XOR mask.
                transformed[++counter] = (char) (c ^ counter ^ (int) seed);
            }

            byte[] strBytes = new byte[indices[3]];
            Charset cs = StandardCharsets.UTF_8;
            strBytes[indices[1]] = (byte) indices[6];
            strBytes[indices[2]] = (byte) indices[7];
            String part1 = new String(strBytes, cs);
            String data = new String(transformed);
            strBytes[indices[0]] = (byte) indices[8];
            String part2 = new String(strBytes, cs);

            byte[] cipherBytes = new byte[indices[3]];
            cipherBytes[indices[2]] = (byte) indices[9];
            cipherBytes[indices[0]] = (byte) indices[6];
            cipherBytes[indices[1]] = (byte) indices[10];
            String part3 = new String(cipherBytes, cs);

            MessageDigest digest = MessageDigest.getInstance(part2);
            byte[] hashBytes = digest.digest(String.valueOf(keyNum + algorithm).getBytes(cs));
            // Arrays.copyOf cuts the hash to the key length, padding with zeros if that length
            // exceeds the hash.
            byte[] truncated = Arrays.copyOf(hashBytes, indices[11]);

            SecretKeySpec key = new SecretKeySpec(truncated, part3);
            Cipher cipher = Cipher.getInstance(part3);
            cipher.init(indices[2], key);

            byte[] decoded = Base64.getDecoder().decode(data.getBytes(cs));
            return new String(cipher.doFinal(decoded), cs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
