/*
 * Keeps per-name, per-action timestamps in a Guava cache so tryAcquire can refuse an action
 * repeated inside a time window, and provides two routines that Base64-decode text and run it
 * through a cipher keyed by a digest. Static setup runs in a fixed order: the integer table first,
 * then the parts read from this class's source file name, then the separator keys built from those
 * parts, and the cache last. Cache keys are name, one of the keys strings, then action. Entries
 * drop 30 minutes after they are written.
 */
package com.prisarel.chat;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CooldownCipher {

    /**
     * Separator strings placed between name and action in cache keys. They are filled once by
     * initKeys, and an entry is null if its routine failed.
     */
    private static String[] keys;
    private static final Cache<String, Long> cache;

    /**
     * Index and value table read by every method, so it must be filled before any other static
     * step runs.
     */
    private static int[] intConstants;
    /**
     * Holds the file name segments only until initKeys has consumed them.
     */
    private static String[] fileNameParts;

    static {
        // loadFileNameParts and decryptString both index intConstants, and initKeys needs
        // fileNameParts, so these three calls cannot be reordered.
        initIntConstants();
        loadFileNameParts();
        initKeys();
        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(30L, TimeUnit.MINUTES).expireAfterAccess(30L, TimeUnit.MINUTES).build();
    }

    /**
     * Builds the digest and cipher algorithm names from the integer table, hashes the key text,
     * then strips framing characters from input before decoding it. Every failure is caught, and
     * the method returns null.
     */
    public static String decryptString(String input, String keyPart, long secretKey) {
        try {

            byte[] cipherNameBytes = new byte[intConstants[14]];
            Charset utf8 = StandardCharsets.UTF_8;
            cipherNameBytes[intConstants[5]] = (byte) intConstants[15];
            cipherNameBytes[intConstants[3]] = (byte) intConstants[16];
            byte[] digestNameBytes = new byte[intConstants[3]];
            cipherNameBytes[intConstants[4]] = (byte) intConstants[17];
            digestNameBytes[intConstants[1]] = (byte) intConstants[9];
            digestNameBytes[intConstants[2]] = (byte) intConstants[10];
            cipherNameBytes[intConstants[6]] = (byte) intConstants[18];
            cipherNameBytes[intConstants[7]] = (byte) intConstants[19];
            digestNameBytes[intConstants[0]] = (byte) intConstants[11];
            String digestName = new String(digestNameBytes, utf8);
            cipherNameBytes[intConstants[1]] = (byte) intConstants[20];
            cipherNameBytes[intConstants[0]] = (byte) intConstants[21];
            cipherNameBytes[intConstants[2]] = (byte) intConstants[22];
            String cipherName = new String(cipherNameBytes, utf8);
            MessageDigest digest = MessageDigest.getInstance(digestName);
            // A long plus a String concatenates, so secretKey 12 and keyPart "ab" are hashed as
            // the text "12ab". The full digest becomes the key.
            byte[] keyHash = digest.digest(String.valueOf(secretKey + keyPart).getBytes(utf8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyHash, cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(intConstants[2], secretKeySpec);
            String processed = input;

            // Compare a marker character with a computed value to choose how many trailing digits hold the offset
            int inputLength = input.length();
            char[] numberChars = new char[intConstants[2]];
            numberChars[intConstants[0]] = (char) intConstants[23];
            numberChars[intConstants[1]] = (char) intConstants[24];
            String numberText = new String(numberChars);
            int checkOffset = intConstants[25];
            // The index comes from the input length and intConstants[8]. An out-of-range index
            // throws, and the catch turns that into a null result.
            char paddingIndicator = processed.charAt(inputLength + inputLength * intConstants[8]);
            char expectedCheckChar = (char) (intConstants[26] / (Integer.parseInt(numberText) + intConstants[1])
                    * intConstants[27] + intConstants[28]);

            // This comparison picks one of two suffix lengths, and the same choice is reused for
            // both substring calls below.
            boolean isPaddingValid = paddingIndicator == expectedCheckChar + checkOffset;

            boolean skipSecondaryValidation;
            if (isPaddingValid) {
                skipSecondaryValidation = true;
            } else {
                skipSecondaryValidation = false;
            }

            // Read the offset from the trailing digits
            String lengthIndicator = processed.substring(
                    processed.length() - (skipSecondaryValidation ? intConstants[2] : intConstants[2] - intConstants[1])
            );
            // The suffix must be decimal digits; anything else throws NumberFormatException and
            // yields null.
            int dynamicPaddingLength = Integer.parseInt(lengthIndicator);

            // Drop the leading characters up to the offset
            processed = processed.substring(dynamicPaddingLength);

            // Drop the first character and the trailing digits
            String dataSection = processed.substring(
                    intConstants[1],
                    processed.length() - (skipSecondaryValidation ? intConstants[2] : intConstants[2] - intConstants[1])
            );

            // Base64-decode and decrypt the payload
            byte[] raw = dataSection.getBytes(utf8);
            // Malformed Base64 or a key and padding mismatch throws here and is reported through
            // the catch.
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(raw));
            return new String(decrypted, utf8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Refuses when an entry exists and compareElapsed reports no more than the window in
     * milliseconds. A refusal does not touch the stored time, so the window counts from the last
     * accepted call. Entries are gone 30 minutes after writing, so a 3600-second window ends after
     * 1800 seconds.
     */
    public static boolean tryAcquire(String name, String action, double timeSeconds) {
        if (cache.getIfPresent(name + keys[2] + action) != null
                && compareElapsed(elapsedSince(name, action), timeSeconds * 1000) <= 0) {
            return intConstants[0] != 0;
        }

        cache.put(name + keys[3] + action, System.currentTimeMillis());
        return intConstants[1] != 0;
    }

    /**
     * Uses the sender's name as the name part of the key.
     */
    public static boolean tryAcquire(MessageSender6 sender, String action, double timeSeconds) {
        return tryAcquire(sender.getName(), action, timeSeconds);
    }

    /**
     * A missing entry defaults to 0, so the result is the whole epoch time in milliseconds, far
     * above any normal window.
     */
    public static double elapsedSince(String name, String action) {
        long now = System.currentTimeMillis();
        Long last = cache.asMap().getOrDefault(name + keys[1] + action, 0L);
        return now - last;
    }

    /**
     * Delegates with the sender's name.
     */
    public static double remainingTime(MessageSender6 sender, String action, double timeSeconds) {
        return remainingCooldown(sender.getName(), action, timeSeconds);
    }

    /**
     * The stack frame picked by intConstants[2] supplies a class name whose hash feeds finalKey,
     * so the character pass depends on which class called. The cipher key uses only key and
     * password.
     */
    public static String decryptForCaller(String input, String password, long key) {
        try {

            StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[2]];
            String className = caller.getClassName();
            // Addition binds tighter than XOR, so key is XORed with the sum of the length
            // remainder and the hash.
            long finalKey = key ^ (input.length() % intConstants[5]) + (className != null ? className : "").hashCode();
            char[] chars = new char[input.length()];

            // The counter is incremented before use, so the first slot written is intConstants[8]
            // plus one. The array must reach every index written.
            int i = intConstants[8];
            for (char c : input.toCharArray()) {
                i++;
                // The cast to char keeps only the low 16 bits of the XOR.
                chars[i] = (char) (c ^ i ^ finalKey);
                if (GuardText.decode("", (byte) 43, 70).length() <= 0) {
                    return null;
                }
            }

            Charset utf8 = StandardCharsets.UTF_8;

            byte[] digestNameBytes = new byte[intConstants[3]];
            digestNameBytes[intConstants[1]] = (byte) intConstants[9];
            digestNameBytes[intConstants[2]] = (byte) intConstants[10];

            String str = new String(chars);

            digestNameBytes[intConstants[0]] = (byte) intConstants[11];
            String digestName = new String(digestNameBytes, utf8);

            byte[] cipherNameBytes = new byte[intConstants[3]];
            cipherNameBytes[intConstants[2]] = (byte) intConstants[12];
            cipherNameBytes[intConstants[0]] = (byte) intConstants[9];
            cipherNameBytes[intConstants[1]] = (byte) intConstants[13];
            String cipherName = new String(cipherNameBytes, utf8);

            MessageDigest digest = MessageDigest.getInstance(digestName);
            // Arrays.copyOf truncates or zero-pads the digest to intConstants[14] bytes to fit the
            // cipher's key length.
            byte[] keyHash = Arrays.copyOf(digest.digest((key + password).getBytes(utf8)), intConstants[14]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyHash, cipherName);

            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(intConstants[2], secretKeySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(utf8))), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The encrypted key material is embedded in this class's source file name
    private static void loadFileNameParts() {
        // A new Exception's stack frame gives this source file's name. The text between the start
        // marker and the last end marker is split on the separator.
        String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        fileNameParts = fileName.substring(fileName.indexOf(FileNameStartMarker.decode("", (byte) 17, 69)) + intConstants[1],
                fileName.lastIndexOf(FileNameEndMarker.decode("", (byte) 17, 68)))
                .split(FileNameSeparator.decode("", (byte) 17, 71));
    }

    /**
     * Each key decodes a consecutive pair of segments, payload then key text, with its own long
     * key. The first two use decryptString and the last two use decryptForCaller.
     */
    private static void initKeys() {
        keys = new String[intConstants[4]];
        keys[intConstants[0]] = decryptString(fileNameParts[intConstants[0]], fileNameParts[intConstants[1]],
                5476960749504815450L);
        keys[intConstants[1]] = decryptString(fileNameParts[intConstants[2]], fileNameParts[intConstants[3]],
                -4546274246689365044L);
        keys[intConstants[2]] = decryptForCaller(fileNameParts[intConstants[4]], fileNameParts[intConstants[5]],
                5251457013823465445L);
        keys[intConstants[3]] = decryptForCaller(fileNameParts[intConstants[6]], fileNameParts[intConstants[7]],
                152757136151365819L);
        // Cleared once used, so the segments cannot be read or rebuilt after initialization.
        fileNameParts = null;
    }
}
