/*
 * Tracks named cooldowns in a Guava cache whose key joins a first name, a string taken from keys
 * and a second name, and whose value is the millisecond time the cooldown last started.
 * checkCooldown both tests and restarts a cooldown, while elapsedSince and remainingCooldown only
 * read it. The MessageSender6 overloads pass the sender's name as the first part. The separator
 * strings in keys are recovered at class load by two decryption routines from text that
 * initEncoded takes from a stack frame's file name.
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

public final class CooldownManager {

    /**
     * Alternating payload and salt strings, in the order initKeys reads them in pairs; set by
     * initEncoded and cleared to null by initKeys once used.
     */
    static String[] encoded;
    /**
     * Shared index and byte values computed by initIntConstants; every other method reads them, so
     * they must be filled before anything else in the class runs.
     */
    static int[] constants;
    /**
     * Start times in epoch milliseconds; an entry drops out 30 minutes after its last write or
     * read, after which the pair counts as having no cooldown.
     */
    static final Cache<String, Long> cache;
    /**
     * Separator strings placed between the two names of a cache key; a slot whose decryption
     * failed holds null, which string concatenation writes as "null".
     */
    static String[] keys;

    /**
     * Uses the sender's name as the first key part.
     */
    public static boolean checkCooldown(MessageSender6 sender, String key, double dur) {
        return checkCooldown(sender.getName(), key, dur);
    }

    /**
     * Three-way comparison of doubles: 1 when a is larger, 0 when equal, -1 otherwise, which
     * includes any comparison with NaN because both tests are false then.
     */
    static int compare(double a, double b) {
        return a > b ? 1 : a == b ? 0 : -1;
    }

    /**
     * Milliseconds since the stored start time; with no entry the default of 0 makes the result
     * the current epoch time, far larger than any normal duration.
     */
    public static double elapsedSince(String key, String key2) {
        return System.currentTimeMillis() - cache.asMap().getOrDefault(key + keys[constants[1]] + key2, 0L);
    }

    /**
     * Rebuilds a Base64 string by XOR-ing each payload character with a running position and a key
     * derived from seed. It then decodes that string and runs it through a Cipher keyed by the
     * first constants[14] bytes of a digest of seed followed by salt, with the digest and cipher
     * names put together byte by byte from constants. The frame at constants[2] supplies a class
     * name to the key, so the same arguments give a different result when called from another
     * class. Any exception is printed and yields null.
     */
    public static String decryptWithCaller(String payload, String salt, long seed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            caller.getLineNumber();
            String callerClass = caller.getClassName();
            long digestSeed = seed;
            long key = seed;
            // The payload length modulo constants[5] also goes into the character key, so payloads
            // of different lengths use different keys.
            int lengthMod = payload.length() % constants[5];
            String className;
            if (callerClass != null) {
                className = callerClass;
                "".length();
                if (((0x43 ^ 0x7a) & ~(0xe ^ 0x37)) != 0) {
                    return null;
                }
            } else {
                className = "";
            }
            // the caller's class name salts the character key
            key ^= lengthMod + className.hashCode();
            char[] fin = new char[payload.length()];
            int p = constants[8];
            char[] chars = payload.toCharArray();
            int charCount = chars.length;

            // Each character is combined with p after p is incremented, so the first character
            // uses constants[8] plus one.
            for (int index = constants[0]; index < charCount; ++index) {
                char c = chars[index];
                fin[++p] = (char) (c ^ p ^ key);
                "".length();
                if (CharShiftDecoder.decodeNarrow("", (byte) 62, 68).length() <= 0) {
                    return null;
                }
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] algorithmBytes = new byte[constants[3]];
            algorithmBytes[constants[1]] = (byte) constants[9];
            algorithmBytes[constants[2]] = (byte) constants[10];
            new String(algorithmBytes, charset);
            String base64 = new String(fin);
            algorithmBytes[constants[0]] = (byte) constants[11];
            String algorithm = new String(algorithmBytes, charset);
            byte[] transformationBytes = new byte[constants[3]];
            transformationBytes[constants[2]] = (byte) constants[12];
            transformationBytes[constants[0]] = (byte) constants[9];
            transformationBytes[constants[1]] = (byte) constants[13];
            String transformation = new String(transformationBytes, charset);
            // The digest is truncated to constants[14] bytes before it becomes the key.
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(algorithm).digest((digestSeed + salt).getBytes(charset)), constants[14]), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(charset))), charset);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the file name of the frame at constants[0] and cuts out the text from constants[1]
     * characters past the first occurrence of one marker up to the last occurrence of another. It
     * then splits that text on a third marker into encoded.
     */
    static void initEncoded() {
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        encoded = fileName.substring(fileName.indexOf(CharShiftDecoder.decodeWideAlt("", (byte) 96, 70)) + constants[1],
                fileName.lastIndexOf(OffsetStringDecoder.decodeLow("", (byte) 96, 65)))
                .split(StringDecoder7.decodeNarrowAlt("", (byte) 96, 69));
    }

    /**
     * Returns constants[0] != 0 while the cooldown for the pair is still running, that is while an
     * entry exists and at most dur seconds have passed. Otherwise it records the current time as a
     * new start and returns constants[1] != 0. Example: dur 2.5 is compared as 2500 ms, so an
     * elapsed 1200 ms gives compare -1 and the first branch, while 3000 ms gives 1 and restarts
     * the cooldown.
     */
    public static boolean checkCooldown(String key, String key2, double dur) {
        // getIfPresent counts as a read, so checking also pushes back the 30-minute access expiry
        // of the entry.
        if (cache.getIfPresent(key + keys[constants[2]] + key2) != null && compare(elapsedSince(key, key2), dur * 1000.0D) <= 0) {
            return constants[0] != 0;
        } else {
            // Putting the entry resets both the start time and the write expiry.
            cache.put(key + keys[constants[3]] + key2, System.currentTimeMillis());
            return constants[1] != 0;
        }
    }

    public static double remainingCooldownFor(MessageSender6 sender, String key, double dur) {
        return remainingCooldown(sender.getName(), key, dur);
    }

    /**
     * Fills four slots of keys from four payload and salt pairs in encoded, the first two through
     * decryptPayload and the last two through decryptWithCaller, each with its own seed.
     * initEncoded must have run first, and because encoded is cleared at the end, the keys cannot
     * be rebuilt without running it again.
     */
    static void initKeys() {
        keys = new String[constants[4]];
        keys[constants[0]] = decryptPayload(encoded[constants[0]], encoded[constants[1]], 5476960749504815450L);
        keys[constants[1]] = decryptPayload(encoded[constants[2]], encoded[constants[3]], -4546274246689365044L);
        keys[constants[2]] = decryptWithCaller(encoded[constants[4]], encoded[constants[5]], 5251457013823465445L);
        keys[constants[3]] = decryptWithCaller(encoded[constants[6]], encoded[constants[7]], 152757136151365819L);
        encoded = null;
    }

    /**
     * Seconds left on the cooldown, or 0 when no entry exists. The value goes negative once dur
     * has passed but the entry has not yet expired: with dur 5, an elapsed 1500 ms gives 3.5 and
     * an elapsed 7000 ms gives -2.0.
     */
    public static double remainingCooldown(String key, String key2, double dur) {
        double remaining;
        if (cache.getIfPresent(key + keys[constants[0]] + key2) != null) {
            remaining = (dur * 1000.0D - elapsedSince(key, key2)) / 1000.0D;
            "".length();
            if (ShiftedTextDecoder.decodeWide("", (byte) 58, 71).length() <= 0) {
                return 0.0D;
            }
        } else {
            remaining = 0.0D;
        }
        return remaining;
    }

    /**
     * Fills the 29 shared slots, some from fixed integer arithmetic and some from lengths of
     * strings returned by the decoder classes; each slot is set on its own, and all must be set
     * before initEncoded runs.
     */
    static void initIntConstants() {
        constants = new int[29];
        constants[0] = (0x56 ^ 0x7e) & ~(0x21 ^ 9);
        constants[1] = PackedStringDecoder.decodeNarrow("", (byte) 41, 68).length();
        constants[2] = TextUnshifter.decodeNarrowAlt("", (byte) 41, 69).length();
        constants[3] = CharOffsetDecoder.decodeLow("", (byte) 41, 65).length();
        constants[4] = 104 + 94 - 71 + 70 ^ 101 + 25 - -60 + 7;
        constants[5] = 0x5a ^ 0x5f;
        constants[6] = 0x73 ^ 0x75;
        constants[7] = 0x50 ^ 9 ^ (0x13 ^ 0x4d);
        constants[8] = -OldStringDecoder.decodeWideAlt("", (byte) 41, 70).length();
        constants[9] = 0x3b ^ 0x7f;
        constants[10] = 0x2e ^ 0x1b;
        constants[11] = 0x71 ^ 0x40 ^ (0x6e ^ 0x12);
        constants[12] = 0xda ^ 0x89;
        constants[13] = 0x78 ^ 0x3d;
        constants[14] = 177 + 101 - 187 + 110 ^ 55 + 142 - 98 + 94;
        constants[15] = StringDecoder7.decodeNarrow("", (byte) 41, 68).length() ^ (0xf3 ^ 0x99);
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
     * Strips a payload down to its Base64 body and decrypts it with a Cipher keyed by the digest
     * of seed followed by salt, with the digest and cipher names assembled byte by byte from
     * constants. The payload carries its own layout: a numeric tail gives the index where the body
     * begins, and the body is trimmed at both ends before Base64 decoding. A tail that is not a
     * number, an index out of range or a cipher failure is printed and returns null.
     */
    public static String decryptPayload(String payload, String salt, long seed) {
        try {
            byte[] transformationBytes = new byte[constants[14]];
            Charset charset = StandardCharsets.UTF_8;
            transformationBytes[constants[5]] = (byte) constants[15];
            transformationBytes[constants[3]] = (byte) constants[16];
            byte[] algorithmBytes = new byte[constants[3]];
            transformationBytes[constants[4]] = (byte) constants[17];
            algorithmBytes[constants[1]] = (byte) constants[9];
            algorithmBytes[constants[2]] = (byte) constants[10];
            transformationBytes[constants[6]] = (byte) constants[18];
            transformationBytes[constants[7]] = (byte) constants[19];
            new String(algorithmBytes, charset);
            algorithmBytes[constants[0]] = (byte) constants[11];
            String algorithm = new String(algorithmBytes, charset);
            transformationBytes[constants[1]] = (byte) constants[20];
            transformationBytes[constants[0]] = (byte) constants[21];
            transformationBytes[constants[2]] = (byte) constants[22];
            String transformation = new String(transformationBytes, charset);
            // Unlike decryptWithCaller, the whole digest is used as the key, so the key length
            // follows the digest length.
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance(algorithm).digest((seed + salt).getBytes(charset)), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(constants[2], secretKey);
            String base64 = payload;
            int payloadLength = payload.length();
            char[] markerChars = new char[constants[2]];
            markerChars[constants[0]] = (char) constants[23];
            markerChars[constants[1]] = (char) constants[24];
            String markerText = new String(markerChars);
            int markerOffset = constants[25];
            int marked;
            // the first character tells whether the trailing start index has the long or the short form
            if (base64.charAt(payloadLength + payloadLength * constants[8])
                    == (char) (constants[26] / (Integer.parseInt(markerText) + constants[1]) * constants[27] + constants[28]) + markerOffset) {
                marked = constants[1];
                "".length();
                if (null != null) {
                    return null;
                }
            } else {
                marked = constants[0];
            }
            int hasMarker = marked;
            // The two tail lengths differ by constants[1]; the same choice sets both how many
            // digits the start index has and how many characters are cut from the end of the body.
            int longSuffix = constants[2];
            int shortSuffix = longSuffix - constants[1];
            String startSource = base64;
            int startSourceLength = base64.length();
            int startDigits;
            if (hasMarker != 0) {
                startDigits = longSuffix;
                "".length();
                if ((0x6f ^ 0x4d ^ (0x72 ^ 0x55)) == 0) {
                    return null;
                }
            } else {
                startDigits = shortSuffix;
            }
            // Example: if the tail reads 12, the body is taken from character 12 of the payload
            // onward.
            String startText = startSource.substring(startSourceLength - startDigits);
            int base64Start = Integer.parseInt(startText);
            double filler = 25.6737373474;
            base64 = base64.substring(base64Start);
            payload.length();
            String body = base64;
            int bodyStart = constants[1];
            int bodyLength = base64.length();
            int suffixLength;
            if (hasMarker != 0) {
                suffixLength = longSuffix;
                "".length();
                if ((104 + 151 - 165 + 79 ^ 97 + 133 - 65 + 7) == 0) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            // Skips the first bodyStart characters and the last suffixLength ones, so the digits
            // of the start index are removed before decoding.
            byte[] base64Cleaned = body.substring(bodyStart, bodyLength - suffixLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64Cleaned)), charset);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public static double elapsedSince(MessageSender6 sender, String key) {
        return elapsedSince(sender.getName(), key);
    }

    static {
        // Order matters: the constants feed every later step, initKeys needs encoded, and the
        // cache is built last, after all keys are in place.
        initIntConstants();
        initEncoded();
        initKeys();
        cache = CacheBuilder.newBuilder().expireAfterWrite(30L, TimeUnit.MINUTES).expireAfterAccess(30L, TimeUnit.MINUTES).build();
    }
}
