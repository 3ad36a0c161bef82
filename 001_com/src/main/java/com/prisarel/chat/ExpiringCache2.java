/*
 * Keeps cache entries in a concurrent map that it shares with its creator, and wraps plain values
 * as entries that never expire. Reads and membership checks ask the manager whether an entry has
 * expired and drop expired entries lazily. The static block must run in the order it has: the
 * integer table comes first because every other step indexes it, then the key material, then the
 * four decrypted messages that the key checks use, after which the key material is discarded.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

class ExpiringCache2 extends AbstractCacheMap<LegacyCacheEntry<?>> {

    static {
        initIntConstants();
        initEncodedKeys();
        initStringTable();
    }

    /**
     * Index table used throughout the class, so it must be filled before any other static step
     * reads it.
     */
    static int[] intConstants;

    static void initIntConstants() {
        intConstants = new int[29];
        intConstants[0] = (0xBC ^ 0x80) & ~(0x94 ^ 0xA8); // 0
        intConstants[1] = PackedStringDecoder.decodeAsciiAlt("\u009f", (byte) 93, 65).length();
        intConstants[2] = TextDecoder.shiftBackSmall("\u009f\u00a0", (byte) 93, 65).length();
        intConstants[3] = StringDecoder18.unshiftChars127("\u009f\u00a0\u00a1", (byte) 93, 67).length();
        intConstants[4] = (0xF8 ^ 0xC2) ^ (0x36 ^ 0x08); // 4
        intConstants[5] = 0x15 ^ 0x10; // 5
        intConstants[6] = (99 + 76 - 30 + 48) ^ (123 + 26 - 49 + 99); // 6
        intConstants[7] = 0x01 ^ 0x06; // 7
        intConstants[8] = (0x9A ^ 0x9E) ^ (0x03 ^ 0x0F); // 8
        intConstants[9] = 0x61 ^ 0x08; // 105
        intConstants[10] = (0x73 ^ 0x1E) ^ (0x03 ^ 0x19); // 119
        intConstants[11] = (38 + 181 - 120 + 131) ^ (42 + 86 - 45 + 45); // 102
        intConstants[12] = 0xDE ^ 0x9A; // 68
        intConstants[13] = 0x0E ^ 0x3B; // 53
        intConstants[14] = StringDecoder15.decodeMidAlt("\u03d5\u03d6", (byte) 93, 68).length() ^ (0x6A ^ 0x1B);
        intConstants[15] = (0xAA ^ 0xB6) ^ (0xD2 ^ 0xA6); // 104
        intConstants[16] = (0xC2 ^ 0xA7) ^ (0xB6 ^ 0x9E); // 77
        intConstants[17] = (0xFD ^ 0x81) ^ (0x2D ^ 0x3D); // 108
        intConstants[18] = 0x20 ^ 0x62; // 66
        intConstants[19] = 0xF0 ^ 0x9F; // 111
        intConstants[20] = (52 + 103 - 19 + 9) ^ (143 + 12 - 14 + 22); // 50
        intConstants[21] = (0x07 ^ 0x49) ^ (0x5D ^ 0x2A); // 57
        intConstants[22] = 0x06 ^ 0x76 ^ (0xC5 ^ 0x82); // 55
        intConstants[23] = -StringDecoder82.decodeMid("\u03d5", (byte) 93, 69).length();
        intConstants[24] = (112 + 14 - -87 + 37) ^ (178 + 50 - 89 + 59); // 60
        intConstants[25] = (0xF4 ^ 0x8C) ^ (0xF3 ^ 0x81); // 10
        intConstants[26] = (109 + 63 - 9 + 5) ^ (78 + 50 - 120 + 153); // 9
        intConstants[27] = 0x07 ^ 0x54; // 83
        intConstants[28] = (0xFD ^ 0x84) ^ (0x1C ^ 0x20); // 69
    }

    /**
     * Holds the four decrypted messages; set and get pass one of them with each key check, and
     * remove passes another in its exception.
     */
    static String[] strings;
    static void initStringTable() {
        strings = new String[intConstants[4]]; // 4
        strings[intConstants[0]] = decryptWithCaller(encodedKeys[intConstants[0]], encodedKeys[intConstants[1]], 1345863198511440947L);
        strings[intConstants[1]] = decryptWithCaller(encodedKeys[intConstants[2]], encodedKeys[intConstants[3]], -6484614329836738292L);
        strings[intConstants[2]] = decryptWithKey(encodedKeys[intConstants[4]], encodedKeys[intConstants[5]], -2509865895063469570L);
        strings[intConstants[3]] = decryptWithKey(encodedKeys[intConstants[6]], encodedKeys[intConstants[7]], -2874822708112917308L);
        // Once the messages are built, the key material is no longer needed, so a later call to
        // either decrypt method has no table to read from.
        encodedKeys = null;
    }

    /**
     * The result depends on the name of the calling class, taken from the stack frame at index
     * intConstants[2], so the same arguments called from a different class give different
     * characters. Any exception is printed and the method returns null.
     */
    public static String decryptWithCaller(String text, String expiringCache2, long marker2) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long copyMarker2 = marker2;
            // The original marker is kept in copyMarker2 for the key digest, and only the altered
            // marker is used to unmask the characters.
            marker2 ^= text.length() % intConstants[5] + (className != null ? className : "").hashCode();
            char[] shifted = new char[text.length()];
            int p = intConstants[23];
            // Each character is XORed with its running position and the altered marker; p is
            // pre-incremented, so the first character uses intConstants[23] + 1.
            for (char c : text.toCharArray()) shifted[++p] = (char) (c ^ p ^ marker2);

            Charset utf8 = StandardCharsets.UTF_8;
            byte[] bytes;
            bytes = new byte[intConstants[3]];
            bytes[intConstants[1]] = (byte) intConstants[12]; // 68
            bytes[intConstants[2]] = (byte) intConstants[13]; // 53
            new String(bytes, utf8);
            String b64encoded = new String(shifted);
            bytes[intConstants[0]] = (byte) intConstants[16]; // 77
            String messageDigest = new String(bytes, utf8);
            bytes = new byte[intConstants[3]];
            bytes[intConstants[2]] = (byte) intConstants[27]; // 83
            bytes[intConstants[0]] = (byte) intConstants[12]; // 68
            bytes[intConstants[1]] = (byte) intConstants[28]; // 69
            String transformation = new String(bytes, utf8);

            // The key is a digest of the decimal text of the original marker joined to the second
            // argument. For example, marker 5 and key "ab" are digested as the string "5ab".
            byte[] digestKey = MessageDigest.getInstance(messageDigest).digest(
                    String.valueOf(copyMarker2 + expiringCache2).getBytes(utf8));

            // The digest is cut to intConstants[8] bytes before it becomes the cipher key.
            digestKey = Arrays.copyOf(digestKey, intConstants[8]); // 8

            SecretKeySpec secretKeySpec = new SecretKeySpec(digestKey, transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(intConstants[2], secretKeySpec);

            // The unmasked characters are treated as Base64 and decoded before decryption.
            byte[] d = Base64.getDecoder().decode(b64encoded.getBytes(utf8));
            return new String(cipher.doFinal(d), utf8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike decryptWithCaller, the result does not depend on the caller, and the full digest is
     * used as the key without cutting it. The text carries a start index as trailing digits, and
     * the Base64 payload lies between that index and those digits. Any exception is printed and
     * null is returned.
     */
    public static String decryptWithKey(String text, String expiringCache2, long marker2) {
        try {
            byte[] cipherBytes;
            cipherBytes = new byte[intConstants[8]]; // 8
            Charset utf8 = StandardCharsets.UTF_8;
            cipherBytes[intConstants[5]] = (byte) intConstants[9]; // 105
            cipherBytes[intConstants[3]] = (byte) intConstants[10]; // 119
            cipherBytes[intConstants[4]] = (byte) intConstants[11]; // 102
            byte[] digestBytes = new byte[intConstants[3]];
            digestBytes[intConstants[1]] = (byte) intConstants[12]; // 68
            digestBytes[intConstants[2]] = (byte) intConstants[13]; // 53
            cipherBytes[intConstants[6]] = (byte) intConstants[14];
            cipherBytes[intConstants[7]] = (byte) intConstants[15]; // 104
            String messageDigest = new String(digestBytes, utf8);
            digestBytes[intConstants[0]] = (byte) intConstants[16]; // 77
            messageDigest = new String(digestBytes, utf8);
            cipherBytes[intConstants[1]] = (byte) intConstants[17]; // 108
            cipherBytes[intConstants[0]] = (byte) intConstants[18]; // 66
            cipherBytes[intConstants[2]] = (byte) intConstants[19]; // 111
            String transformation = new String(cipherBytes, utf8);

            // The key digest is taken over the decimal marker followed by the key string, as in
            // decryptWithCaller.
            byte[] digestKey = MessageDigest.getInstance(messageDigest).digest(
                    String.valueOf(marker2 + expiringCache2).getBytes(utf8));

            SecretKeySpec secretKeySpec = new SecretKeySpec(digestKey, transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(intConstants[2], secretKeySpec);
            String remaining = text;
            int length = text.length();
            char[] digits = new char[intConstants[2]];
            digits[intConstants[0]] = (char) intConstants[20]; // 50
            digits[intConstants[1]] = (char) intConstants[21]; // 57
            String number = new String(digits);
            int offset = intConstants[22]; // 55
            // the first character decides how many trailing digits hold the payload start
            int marked;
            if (remaining.charAt(length + length * intConstants[23]) == (char) (intConstants[24] /*60*/ / (Integer.parseInt(number) + intConstants[1]) * intConstants[25] /*10*/ + intConstants[26] /*9*/) + offset) {
                marked = intConstants[1];
            } else {
                marked = intConstants[0]; // 0
            }
            // When marked is set, the suffix is intConstants[2] characters long; otherwise it is
            // one character shorter.
            String suffix = remaining.substring(remaining.length() - (marked != 0 ? intConstants[2] : intConstants[2] - intConstants[1]));
            int start = Integer.parseInt(suffix);
            double filler = 25.6737373474;
            // The text is cut at the parsed start, so the payload is read relative to that
            // position.
            remaining = remaining.substring(start);
            text.length();
            // The first character after the start and the trailing digit suffix are both removed
            // before decoding.
            byte[] encoded = remaining.substring(intConstants[1], remaining.length() - (marked != 0 ? intConstants[2] : intConstants[2] - intConstants[1])).getBytes(utf8);

            byte[] d = Base64.getDecoder().decode(encoded);
            return new String(cipher.doFinal(d), utf8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The constructor stores the caller's map, so changes made here are seen by anything else that
     * holds that map.
     */
    final ConcurrentHashMap cache;
    /**
     * Decides expiry for get and contains; this class only removes the entries that it reports as
     * expired.
     */
    final ExpiringCache manager;

    ExpiringCache2(ExpiringCache manager, ConcurrentHashMap map) {
        this.manager = manager;
        cache = map;
    }

    @Override
    public void set(@Nonnull String key, @Nullable Object value) {
        Preconditions.check(strings[intConstants[2]], key);
        if (value instanceof LegacyCacheEntry) {
            LegacyCacheEntry entry = (LegacyCacheEntry) value;
            cache.put(key, entry);
        } else {
            cache.put(key, new LegacyCacheEntry<>(value, CacheKind.NEVER, 0L, TimeUnit.SECONDS));
        }
    }

    @Override
    public Object get(@Nonnull String key) {
        Preconditions.check(strings[intConstants[0]], key);
        LegacyCacheEntry entry = (LegacyCacheEntry) cache.get(key);
        // The two-argument remove deletes the key only while it still maps to this entry, so a
        // value set concurrently in the meantime is not lost.
        if (entry != null && manager.isExpired(key, entry)) {
            cache.remove(key, entry);
            entry = null;
        }
        // An expired or missing entry gives null, which a caller cannot tell apart from a stored
        // null value.
        return entry == null ? null : entry.value;
    }

    @Override
    public void remove(@Nonnull @NonNull String key) {
        // The null check runs before the map is touched, so a null key fails with the decrypted
        // message.
        if (key == null) {
            throw new NullPointerException(strings[intConstants[3]]);
        }
        cache.remove(key);
    }

    @Override
    public boolean contains(@Nonnull String key) {
        Preconditions.check(strings[intConstants[1]], key);
        LegacyCacheEntry entry = (LegacyCacheEntry) cache.get(key);
        // The conditional two-argument remove does the same job as in get.
        if (entry != null && manager.isExpired(key, entry)) {
            cache.remove(key, entry);
            entry = null;
        }
        // A surviving entry maps to intConstants[1] & 1 and a missing one to intConstants[0], and
        // the result is whether that value is nonzero.
        return (entry == null ? intConstants[0] /*0*/ : intConstants[1] & 1) != 0;
    }

    @Nonnull
    @Override
    public Map<String, LegacyCacheEntry<?>> asMap() {
        // The live backing map is returned, so puts made through it skip the wrapping that set
        // does and removals take effect here directly.
        return cache;
    }

    @Override
    public void clear() {
        cache.clear();
    }

    /**
     * Filled from the source file name, read by initStringTable, and set to null once
     * initStringTable has run.
     */
    static String[] encodedKeys;
    static void initEncodedKeys() {
        // The file name comes from this method's own stack frame, so the key material is tied to
        // the recorded source file name, and renaming the file changes what decrypts.
        String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        // The part between the first start marker and the last end marker is split on a third
        // separator to give the key material.
        encodedKeys = fileName.substring(
                fileName.indexOf(TextDecoder.shiftBack("\u0163", (byte) 80, 67)) + intConstants[1],
                fileName.lastIndexOf(StringDecoder5.decodeShift1212Alt("\u05b8", (byte) 80, 70))
        ).split(StringDecoder18.unshiftCharsAlt949("\u04ab", (byte) 80, 69));
    }
}
