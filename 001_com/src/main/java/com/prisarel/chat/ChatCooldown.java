/*
 * Tracks per-sender cooldowns in a Guava cache that maps a combined name-and-key string to the
 * last use time in milliseconds. The static initializer must run in order: the integer table comes
 * first because every later step indexes it, then the file name is split into parts, and those
 * parts are decrypted into the strings placed between name and key in cache keys. The sender-based
 * public methods pass the sender's name to the string-based ones. tryAcquire records a use, while
 * getRemainingTime and elapsedSince only read the stored time.
 */
package com.prisarel.chat;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ChatCooldown {

    // Last use time in milliseconds, keyed by sender name and cooldown key
    private static final Cache<String, Long> cooldowns;

    static {
        initConstants();
        initFileParts();
        initKeys();
        // Both expiries are 30 minutes, so an entry lasts at most 30 minutes after its last write;
        // a cooldown longer than that ends early, because the lookup then finds nothing.
        cooldowns = CacheBuilder.newBuilder()
                .expireAfterWrite(30L, TimeUnit.MINUTES).expireAfterAccess(30L, TimeUnit.MINUTES).build();
    }

    /**
     * Result is in seconds, computed by getRemainingTime from the stored use time.
     */
    public static double getRemainingCooldown(MessageSender6 sender, String permId, double seconds) {
        return getRemainingTime(sender.getName(), permId, seconds);
    }

    /**
     * Records a new use only when the cooldown has passed or none is stored.
     */
    public static boolean checkCooldown(MessageSender6 sender, String permId, double seconds) {
        return tryAcquire(sender.getName(), permId, seconds);
    }

    /**
     * Returns elapsed milliseconds since the last use, not a timestamp, and 0.0 when nothing is
     * stored.
     */
    public static double getLastUsed(MessageSender6 sender, String permId) {
        return elapsedSince(sender.getName(), permId);
    }

    /**
     * Filled once by initConstants and used by the other methods as array sizes, indices, byte
     * values and return flags.
     */
    private static int[] constants;

    /**
     * initKeys fills the first four slots; each cooldown method builds its cache key with its own
     * slot.
     */
    private static String[] encryptedStrings;
    /**
     * Only needed while initKeys runs, which sets it to null afterwards.
     */
    private static String[] fileParts;

    /**
     * Several entries come from the lengths of results of the decoder classes, so those classes
     * must initialize before this one can.
     */
    private static void initConstants() {
        constants = new int[29];
        constants[0] = (0x56 ^ 0x7e) & ~(0x21 ^ 9);
        constants[1] = ByteStringDecoder.decodeSymbol("\u03d5", (byte) 53, 69).length();
        constants[2] = CharStringDecoder.decodeSequence("\u04dc\u04dd", (byte) 53, 71).length();
        constants[3] = ByteCountProbe.decodeSequence("\u04dc\u04dd\u04de", (byte) 53, 71).length();
        constants[4] = 104 + 94 - 71 + 70 ^ 101 + 25 - -60 + 7;
        constants[5] = 0x5a ^ 0x5f;
        constants[6] = 0x73 ^ 0x75;
        constants[7] = 0x50 ^ 9 ^ (0x13 ^ 0x4d);
        constants[8] = -ByteCountProbe.decodeSymbol("\u03d5", (byte) 53, 69).length();
        constants[9] = 0x3b ^ 0x7f;
        constants[10] = 0x2e ^ 0x1b;
        constants[11] = 0x71 ^ 0x40 ^ (0x6e ^ 0x12);
        constants[12] = 0xda ^ 0x89;
        constants[13] = 0x78 ^ 0x3d;
        constants[14] = 177 + 101 - 187 + 110
                ^ 55 + 142 - 98 + 94;
        constants[15] = LegacyStringDecoder.decodeSequence("\u04dc\u04dd\u04de", (byte) 53, 70).length()
                ^ (0xf3 ^ 0x99);
        constants[16] = 83 + 39 - 48 + 149 ^ 31 + 96 - 3 + 44;
        constants[17] = 0x39 ^ 0x5f;
        constants[18] = 143 + 0 - -3 + 65 ^ 3 + 120 - 13 + 50;
        constants[19] = 0xa0 ^ 0xc5 ^ (0xb3 ^ 0xbe);
        constants[20] = 0x1b ^ 0x3c ^ (0xc7 ^ 0x8c);
        constants[21] = 0x50 ^ 0x12;
        constants[22] = 0xf ^ 0x60;
        constants[23] = 2 ^ 0x61 ^ (5 ^ 0x54);
        constants[24] = 61 + 89 - 53 + 31 ^ 51 + 1 - -40 + 93;
        constants[25] = 0x70 ^ 0x47;
        constants[26] = 0xe9 ^ 0xa9 ^ (0xc9 ^ 0xb5);
        constants[27] = 0x34 ^ 0x3e;
        constants[28] = 8 ^ 1;
    }

    /**
     * Builds the digest and cipher algorithm names byte by byte from the table, derives the key,
     * then strips a numeric offset suffix and leading characters before Base64 decoding and
     * decrypting the remainder.
     */
    public static String decryptString(String dataString, String password, long nonce) {
        try {
            byte[] cipherName = new byte[constants[14]];
            Charset charset = StandardCharsets.UTF_8;
            cipherName[constants[5]] = (byte) constants[15];
            cipherName[constants[3]] = (byte) constants[16];
            byte[] digestName = new byte[constants[3]];
            cipherName[constants[4]] = (byte) constants[17];
            digestName[constants[1]] = (byte) constants[9];
            digestName[constants[2]] = (byte) constants[10];
            cipherName[constants[6]] = (byte) constants[18];
            cipherName[constants[7]] = (byte) constants[19];
            new String(digestName, charset);
            digestName[constants[0]] = (byte) constants[11];
            String digestAlgorithm = new String(digestName, charset);
            cipherName[constants[1]] = (byte) constants[20];
            cipherName[constants[0]] = (byte) constants[21];
            cipherName[constants[2]] = (byte) constants[22];
            String cipherAlgorithm = new String(cipherName, charset);
            // The key is the digest of the nonce's decimal text followed by the password; a nonce
            // of 5 with password "ab" hashes "5ab", and a negative nonce keeps its minus sign.
            byte[] keyBytes = MessageDigest.getInstance(digestAlgorithm).digest((nonce + password).getBytes(charset));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], keySpec);
            String remaining = dataString;
            int dataLength = dataString.length();
            char[] digitChars = new char[constants[2]];
            digitChars[constants[0]] = (char) constants[23];
            digitChars[constants[1]] = (char) constants[24];
            String digits = new String(digitChars);
            int charOffset = constants[25];
            int suffixFlag;
            // The first character tells whether the trailing offset has one or two digits
            if (remaining.charAt(dataLength + dataLength * constants[8])
                    == (char) (constants[26]
                    / (Integer.parseInt(digits) + constants[1])
                    * constants[27]
                    + constants[28]) + charOffset) {
                suffixFlag = constants[1];
                "".length();
                if (null != null) {
                    return null;
                }
            } else {
                suffixFlag = constants[0];
            }
            // The flag picks between the two suffix lengths, which differ by constants[1]
            // characters.
            boolean longSuffix = suffixFlag != 0;
            int longSuffixLength = constants[2];
            int shortSuffixLength = longSuffixLength - constants[1];
            String source = remaining;
            int sourceLength = remaining.length();
            int suffixLength;
            if (longSuffix) {
                suffixLength = longSuffixLength;
                "".length();
                if ((0x6f ^ 0x4d ^ (0x72 ^ 0x55)) == 0) {
                    return null;
                }
            } else {
                suffixLength = shortSuffixLength;
            }
            // The suffix holds the offset as decimal digits; a non-numeric suffix throws and the
            // method returns null.
            String offsetDigits = source.substring(sourceLength - suffixLength);
            int offset = Integer.parseInt(offsetDigits);
            double unusedValue = 25.6737373474;
            // Drops the first offset characters; with an offset of 3, "abcXYZ..." becomes
            // "XYZ...".
            remaining = remaining.substring(offset);
            dataString.length();
            String trimmed = remaining;
            int start = constants[1];
            int trimmedLength = remaining.length();
            int endLength;
            if (longSuffix) {
                endLength = longSuffixLength;
                "".length();
                if ((104 + 151 - 165 + 79 ^ 97 + 133 - 65 + 7) == 0) {
                    return null;
                }
            } else {
                endLength = shortSuffixLength;
            }
            // Removes constants[1] leading characters and the same-length suffix, leaving only the
            // Base64 text.
            byte[] encodedBytes = trimmed.substring(start, trimmedLength - endLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedBytes)), charset);
        } catch (Exception e) {
            // Any failure yields null, which initKeys stores as is; Java string concatenation then
            // puts the text "null" into cache keys.
            e.printStackTrace();
            return null;
        }
    }

    // The encrypted string data is stored in this class's source file name
    private static void initFileParts() {
        // Reads the source file name of a frame of this initializer's own stack; the name must
        // contain both markers or substring throws and class initialization fails.
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        // Takes the text after the first start marker and before the last end marker, then splits
        // it; split treats the separator as a regular expression.
        fileParts = fileName.substring(fileName.indexOf(StartMarkerDecoder.decodeSymbol("\u0499", (byte) 116, 69))
                        + constants[1],
                        fileName.lastIndexOf(EndMarkerDecoder.decodeSymbol("\u04b1", (byte) 116, 69)))
                .split(SeparatorDecoder.decodeSymbol("\u04ab", (byte) 116, 68));
    }

    /**
     * Parts are used in pairs of data and password: the first two pairs go through the cipher, the
     * last two through XOR.
     */
    private static void initKeys() {
        encryptedStrings = new String[constants[4]];
        encryptedStrings[constants[0]] = decryptString(fileParts[constants[0]],
                fileParts[constants[1]],
                5476960749504815450L);
        encryptedStrings[constants[1]] = decryptString(fileParts[constants[2]],
                fileParts[constants[3]],
                -4546274246689365044L);
        encryptedStrings[constants[2]] = xorDecryptString(fileParts[constants[4]],
                fileParts[constants[5]],
                5251457013823465445L);
        encryptedStrings[constants[3]] = xorDecryptString(fileParts[constants[6]],
                fileParts[constants[7]],
                152757136151365819L);
        fileParts = null;
    }

    public static boolean tryAcquire(String name, String key, double seconds) {
        // A stored entry with elapsed time at or under the limit counts as still cooling down;
        // with 2.5 seconds the limit is 2500 ms, so exactly 2500 ms elapsed still blocks.
        if (cooldowns.getIfPresent(name + encryptedStrings[constants[2]] + key) != null
                && compareDoubles(elapsedSince(name, key), seconds * 1000.0) <= 0) {
            // Returns without touching the stored time, so repeated blocked calls don't extend the
            // cooldown.
            return constants[0] != 0;
        }
        // Overwriting the entry restarts both the cooldown and the cache's 30-minute expiry.
        cooldowns.put(name + encryptedStrings[constants[3]] + key, System.currentTimeMillis());
        return constants[1] != 0;
    }

    /**
     * For seconds of 10 and 4000 ms elapsed, (10000 - 4000) / 1000 gives 6.0.
     */
    public static double getRemainingTime(String name, String key, double seconds) {
        double remaining;
        if (cooldowns.getIfPresent(name + encryptedStrings[constants[0]] + key) != null) {
            remaining = (seconds * 1000.0 - elapsedSince(name, key)) / 1000.0;
            "".length();
            if (LegacyStringDecoder.decodeBlock("\u009f\u00a0\u00a1", (byte) 93, 67).length()
                    <= 0) {
                return 0.0;
            }
        } else {
            // With no stored entry there is nothing to wait for.
            remaining = 0.0;
        }
        return remaining;
    }

    // Milliseconds since the last recorded use, or 0 when none is recorded
    public static double elapsedSince(String name, String key) {
        // The long difference is widened to double on return.
        Long lastUse = cooldowns.getIfPresent(name + encryptedStrings[constants[1]] + key);
        return lastUse == null ? 0.0 : System.currentTimeMillis() - lastUse;
    }

    /**
     * Double.compare orders NaN above every value and -0.0 below 0.0, unlike the plain operators.
     */
    private static int compareDoubles(double first, double second) {
        return Double.compare(first, second);
    }

    // Base64-decodes the data and XORs it with a key made from the nonce and password
    private static String xorDecryptString(String dataString, String password, long nonce) {
        try {
            Charset charset = StandardCharsets.UTF_8;
            // The data is Base64 text; invalid Base64 throws and the method returns null.
            byte[] data = Base64.getDecoder().decode(dataString.getBytes(charset));
            // The key repeats over the data: with key "7ab" of length 3, data byte 3 uses key byte
            // 0 again.
            byte[] key = (nonce + password).getBytes(charset);
            for (int i = 0; i < data.length; i++) {
                data[i] ^= key[i % key.length];
            }
            // The XORed bytes are read as UTF-8 to form the result.
            return new String(data, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
