/*
 * Keeps a table of decoded strings and uses two of them as the names of the YAML entry to read
 * from a plugin jar. A static block fills a shared integer table first, because every later step
 * reads its indexes, sizes, character codes and cipher settings from it. The string table is then
 * filled by the two decrypt routines, each of which hashes a key with a salt and Base64-decodes a
 * payload. loadYamlFromJar then reads one jar entry, whose name is picked by the Software value,
 * through a single shared YAML loader.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class StringDecryptor14 {
    /**
     * Shared lookup table of small integers that every method indexes into; it must be filled
     * before any other static step runs.
     */
    static int[] constants;
    /**
     * Encoded inputs for the string table, read in pairs of text and salt, and set to null once
     * the table is built.
     */
    static int[] encodedParts;


    private static String[] keyList;
    private static int[] intTable;
    /**
     * Decoded strings, used both as null-check messages and as jar entry names in loadYamlFromJar.
     */
    private static String[] stringTable;
    /**
     * One loader shared by every call; SafeConstructor limits the result to standard YAML types
     * such as maps, lists and scalars.
     */
    private static Yaml yaml;

    static {
        // This runs first because the steps after it, and the decrypt methods they call, read
        // their indexes and sizes from the constants table.
        StringDecryptor14.initConstants();
        StringDecryptor14.initEncodedParts();
        StringDecryptor14.initStrings();
        // The loader is created last, so loadYamlFromJar only works after the string table is
        // filled.
        StringDecryptor14.yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
    }

    /**
     * Undoes a per-character XOR layer keyed on the calling class, then decrypts the Base64 result
     * with a cipher keyed from the key and salt. Any exception is printed and the method returns
     * null, so a bad input shows up as a null table entry, not a thrown error.
     */
    public static String decryptWithCallerClass(String encoded, String salt, long key) {
        try {
            // The stack frame is chosen at a fixed depth, so calling this through an extra helper
            // method changes which class name is read.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[StringDecryptor14.constants[2]];
            String callerClass = caller.getClassName();
            long originalKey = key;
            // The encoded length, reduced modulo a table value, is mixed into the XOR key together
            // with the class name's hash.
            int lengthMod = encoded.length() % StringDecryptor14.constants[5];
            String classPart;
            if (callerClass != null) {
                classPart = callerClass;
                if ((LegacyStringDecoder6.decodeShiftE("", (byte) 37, 69).length()
                        & ~StringShiftDecoder.decodeShiftMinus127Alt("", (byte) 37, 67).length())
                        < -CharStringDecoder.decodeCharsF("", (byte) 37, 70).length()) {
                    return null;
                }
            } else {
                classPart = "";
            }
            // the key is bound to the calling class name
            long computedKey = originalKey ^ (lengthMod + classPart.hashCode());
            char[] chars = new char[encoded.length()];
            int counter = StringDecryptor14.constants[32];
            // Each character is XORed with both a running counter and the computed key, so the
            // same input char decodes differently at each position.
            for (char c : encoded.toCharArray()) {
                counter++;
                chars[counter] = (char) (c ^ counter ^ computedKey);
                if (StringDecoderB.decodeShiftE("", (byte) 37, 69).length() > 4) {
                    return null;
                }
            }
            // The hash algorithm name is assembled from character codes kept in the constants
            // table, not written as a literal.
            byte[] hashName = new byte[StringDecryptor14.constants[3]];
            hashName[StringDecryptor14.constants[1]] = (byte) StringDecryptor14.constants[21];
            hashName[StringDecryptor14.constants[2]] = (byte) StringDecryptor14.constants[22];
            String decoded = new String(chars);
            hashName[StringDecryptor14.constants[0]] = (byte) StringDecryptor14.constants[25];
            String hashAlgorithm = new String(hashName, StandardCharsets.UTF_8);
            byte[] cipherName = new byte[StringDecryptor14.constants[3]];
            cipherName[StringDecryptor14.constants[2]] = (byte) StringDecryptor14.constants[34];
            cipherName[StringDecryptor14.constants[0]] = (byte) StringDecryptor14.constants[21];
            cipherName[StringDecryptor14.constants[1]] = (byte) StringDecryptor14.constants[35];
            String cipherType = new String(cipherName, StandardCharsets.UTF_8);
            int keyLength = StringDecryptor14.constants[8];
            // The digest input is the decimal text of the key followed by the salt; for example
            // key 42 and salt "ab" give "42ab". It uses originalKey, so the caller's class affects
            // only the XOR layer and not the cipher key.
            byte[] keyHash = MessageDigest.getInstance(hashAlgorithm).digest(String.valueOf(originalKey + salt).getBytes(StandardCharsets.UTF_8));
            // Only the first keyLength bytes of the digest become the key, unlike decryptWithKey,
            // which uses the whole digest.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyHash, keyLength), cipherType);
            Cipher cipher = Cipher.getInstance(cipherType);
            cipher.init(StringDecryptor14.constants[2], secretKey);
            // The XOR-decoded text must be valid Base64; if it is not, the decoder throws and the
            // catch returns null.
            byte[] raw = Base64.getDecoder().decode(decoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes a payload that has a leading character, an offset and a digit suffix wrapped around
     * it, strips these parts, then Base64-decodes and decrypts it with a key that is the full
     * digest of the key text followed by the salt. Any failure, such as a non-numeric suffix, bad
     * Base64 or a padding error, is printed and yields null.
     */
    public static String decryptWithKey(String encoded, String salt, long key) {
        try {
            // Both algorithm names are spelled out byte by byte from constants, with the writes
            // interleaved; only the final index and value of each byte matter.
            byte[] cipherName = new byte[StringDecryptor14.constants[8]];
            cipherName[StringDecryptor14.constants[5]] = (byte) StringDecryptor14.constants[18];
            cipherName[StringDecryptor14.constants[3]] = (byte) StringDecryptor14.constants[19];
            byte[] hashName = new byte[StringDecryptor14.constants[3]];
            cipherName[StringDecryptor14.constants[4]] = (byte) StringDecryptor14.constants[20];
            hashName[StringDecryptor14.constants[1]] = (byte) StringDecryptor14.constants[21];
            hashName[StringDecryptor14.constants[2]] = (byte) StringDecryptor14.constants[22];
            cipherName[StringDecryptor14.constants[6]] = (byte) StringDecryptor14.constants[23];
            cipherName[StringDecryptor14.constants[7]] = (byte) StringDecryptor14.constants[24];
            hashName[StringDecryptor14.constants[0]] = (byte) StringDecryptor14.constants[25];
            String hashAlgorithm = new String(hashName, StandardCharsets.UTF_8);
            cipherName[StringDecryptor14.constants[1]] = (byte) StringDecryptor14.constants[26];
            cipherName[StringDecryptor14.constants[0]] = (byte) StringDecryptor14.constants[27];
            cipherName[StringDecryptor14.constants[2]] = (byte) StringDecryptor14.constants[28];
            String cipherType = new String(cipherName, StandardCharsets.UTF_8);
            byte[] keyHash = MessageDigest.getInstance(hashAlgorithm).digest(String.valueOf(key + salt).getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyHash, cipherType);
            Cipher cipher = Cipher.getInstance(cipherType);
            cipher.init(StringDecryptor14.constants[2], secretKey);
            String tempEncoded = encoded;
            int originalLength = encoded.length();
            // These two characters form a number that feeds the expected marker character in the
            // test below.
            char[] digits = new char[StringDecryptor14.constants[2]];
            digits[StringDecryptor14.constants[0]] = (char) StringDecryptor14.constants[29];
            digits[StringDecryptor14.constants[1]] = (char) StringDecryptor14.constants[30];
            int markerOffset = StringDecryptor14.constants[31];
            // the last character tells how many trailing digits hold the payload offset
            int marker;
            if (tempEncoded.charAt(originalLength + originalLength * StringDecryptor14.constants[32])
                    == (char) (StringDecryptor14.constants[33]
                    / (Integer.parseInt(new String(digits)) + StringDecryptor14.constants[1])
                    * StringDecryptor14.constants[10]
                    + StringDecryptor14.constants[9]) + markerOffset) {
                marker = StringDecryptor14.constants[1];
                if (IndexedShiftDecoder.decodeShiftIndexed1212("", (byte) 10, 71).length() == 0) {
                    return null;
                }
            } else {
                marker = StringDecryptor14.constants[0];
            }
            int padding = StringDecryptor14.constants[2];
            int shortPadding = padding - StringDecryptor14.constants[1];
            int suffixLength;
            // The marker chooses whether the trailing offset is padding digits long or one digit
            // shorter.
            if (marker != 0) {
                suffixLength = padding;
                if (StringDecoder20.decodeOffset1212Alt("", (byte) 10, 70).length() <= 0) {
                    return null;
                }
            } else {
                suffixLength = shortPadding;
            }
            // The suffix must be all digits; for example a suffix "07" parses to 7, and the string
            // is then cut from index 7 onward.
            String trimmed = tempEncoded.substring(tempEncoded.length() - suffixLength);
            int realLength = Integer.parseInt(trimmed);
            tempEncoded = tempEncoded.substring(realLength);
            int dataStart = StringDecryptor14.constants[1];
            // The leading character and the trailing digit suffix are both dropped, so only the
            // Base64 body between them is left.
            int dataEnd = tempEncoded.length() - (marker != 0 ? padding : shortPadding);
            String base64Payload = tempEncoded.substring(dataStart, dataEnd);
            byte[] decodedBytes = Base64.getDecoder().decode(base64Payload.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the 36-entry table that the rest of the class reads. Several entries are lengths of
     * strings returned by other decoders, so their values depend on those decoders and are not
     * fixed in this method.
     */
    private static void initIntTable() {
        StringDecryptor14.constants = new int[36];
        StringDecryptor14.constants[0] = (0x50 ^ 0x4B ^ (0x93 ^ 0x9E)) & (0x7E ^ 0xB ^ (0xC9 ^ 0xAA) ^ -CharStringDecoder.decodeCharsD("", (byte) 39, 68).length());
        StringDecryptor14.constants[1] = StringCipher9.decodeOffset1212("", (byte) 39, 71).length();
        StringDecryptor14.constants[2] = StringDecoder11.decodeShiftIndexed127("", (byte) 39, 67).length();
        StringDecryptor14.constants[3] = StringDecoder15.decodeMidAlt("", (byte) 39, 68).length();
        StringDecryptor14.constants[4] = 134 + 135 - 223 + 150 ^ 81 + 115 - 119 + 115;
        StringDecryptor14.constants[5] = 0xBA ^ 0xBF;
        StringDecryptor14.constants[6] = 101 + 81 - 47 + 12 ^ 87 + 66 - 78 + 74;
        StringDecryptor14.constants[7] = 0x57 ^ 0x50;
        StringDecryptor14.constants[8] = 0x19 ^ 0x11;
        StringDecryptor14.constants[9] = 0x21 ^ 0x28;
        StringDecryptor14.constants[10] = 0x35 ^ 0x47 ^ (0x2D ^ 0x55);
        StringDecryptor14.constants[11] = 0xD ^ 6;
        StringDecryptor14.constants[12] = 145 + 72 - 64 + 36 ^ 129 + 156 - 279 + 171;
        StringDecryptor14.constants[13] = 0x89 ^ 0x84;
        StringDecryptor14.constants[14] = AltLowShiftDecoder.decodeShiftLow("", (byte) 39, 67).length() ^ (0xAA ^ 0xA6);
        StringDecryptor14.constants[15] = 0x2A ^ 0x25;
        StringDecryptor14.constants[16] = 0x78 ^ 0x68;
        StringDecryptor14.constants[17] = 0x1E ^ 0xF;
        // Entries 18 through 28 and 34 through 35 are used only as character codes for the hash
        // and cipher names built in the decrypt methods.
        StringDecryptor14.constants[18] = 0xE2 ^ 0x8B;
        StringDecryptor14.constants[19] = 0xB4 ^ 0xC3;
        StringDecryptor14.constants[20] = 0x7F ^ 0xF ^ (0x5C ^ 0x4A);
        StringDecryptor14.constants[21] = 0x64 ^ 0x4F ^ (0x26 ^ 0x49);
        StringDecryptor14.constants[22] = 84 + 86 - 72 + 68 ^ 94 + 82 - 46 + 17;
        StringDecryptor14.constants[23] = 0xD9 ^ 0xBB ^ (0x64 ^ 0x75);
        StringDecryptor14.constants[24] = 166 + 208 - 359 + 230 ^ 12 + 139 - 51 + 57;
        StringDecryptor14.constants[25] = 0x7A ^ 0x37;
        StringDecryptor14.constants[26] = 0x41 ^ 0x2D;
        StringDecryptor14.constants[27] = 70 + 219 - 269 + 205 ^ 137 + 144 - 198 + 80;
        StringDecryptor14.constants[28] = 0x35 ^ 0x1C ^ (0x5E ^ 0x18);
        StringDecryptor14.constants[29] = 0x36 ^ 0x16 ^ (0x78 ^ 0x6A);
        StringDecryptor14.constants[30] = 0x86 ^ 0xBF;
        StringDecryptor14.constants[31] = 0xA7 ^ 0x90;
        // This entry is the negated length of a decoded string and is used as a starting counter
        // and as a multiplier on the encoded length.
        StringDecryptor14.constants[32] = -StringDecoder18.unshiftCharsAlt1212("", (byte) 39, 71).length();
        StringDecryptor14.constants[33] = 0x5D ^ 0x61;
        StringDecryptor14.constants[34] = 0x75 ^ 0x26;
        StringDecryptor14.constants[35] = 0xA9 ^ 0xA7 ^ (1 ^ 0x4A);
    }

    /**
     * Returns the parsed YAML document of one entry in the given jar, or null if the entry is
     * absent. IOExceptions from opening the jar pass through undeclared because of SneakyThrows.
     */
    @Nullable
    @SneakyThrows
    public static Map<String, Object> loadYamlFromJar(@NonNull Software software, @NonNull File jarFile) {
        // Explicit checks throw NullPointerException with messages from the string table, so that
        // table must be filled before this is called.
        if (software == null) {
            throw new NullPointerException(StringDecryptor14.stringTable[StringDecryptor14.constants[0]]);
        }
        if (jarFile == null) {
            throw new NullPointerException(StringDecryptor14.stringTable[StringDecryptor14.constants[1]]);
        }
        // try-with-resources closes the entry stream and then the jar, even when parsing throws.
        try (JarFile file = new JarFile(jarFile)) {
            // BUKKIT selects one entry name; every other Software value falls back to the second.
            String target = software == Software.BUKKIT ? StringDecryptor14.stringTable[StringDecryptor14.constants[2]]
                    : StringDecryptor14.stringTable[StringDecryptor14.constants[3]];
            JarEntry entry = file.getJarEntry(target);
            if (entry == null) return null;
            try (InputStream in = file.getInputStream(entry)) {
                // An empty document loads as null, so callers must handle null both here and for a
                // missing entry.
                return StringDecryptor14.yaml.load(in);
            }
        }
    }

    /**
     * Decodes the twelve table strings, slots 0 through 11, alternating between the two decrypt
     * routines. Each uses its own fixed key, and a failed decode leaves null in its slot.
     */
    private static void initStringTable() {
        // The array size comes from the constants table and must cover every slot written below.
        StringDecryptor14.stringTable = new String[StringDecryptor14.constants[12]];
        // The first nine slots take their text and salt from consecutive encodedParts pairs, so
        // slot n reads parts 2n and 2n+1.
        StringDecryptor14.stringTable[StringDecryptor14.constants[0]] = StringDecryptor14.decryptWithKey(StringDecryptor14.encodedParts[StringDecryptor14.constants[0]], StringDecryptor14.encodedParts[StringDecryptor14.constants[1]],
                4805635749590698104L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[1]] = StringDecryptor14.decryptWithCaller(StringDecryptor14.encodedParts[StringDecryptor14.constants[2]], StringDecryptor14.encodedParts[StringDecryptor14.constants[3]],
                4520652494104547421L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[2]] = StringDecryptor14.decryptWithCaller(StringDecryptor14.encodedParts[StringDecryptor14.constants[4]], StringDecryptor14.encodedParts[StringDecryptor14.constants[5]],
                8198883686757338870L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[3]] = StringDecryptor14.decryptWithCaller(StringDecryptor14.encodedParts[StringDecryptor14.constants[6]], StringDecryptor14.encodedParts[StringDecryptor14.constants[7]],
                -3807307004161678189L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[4]] = StringDecryptor14.decryptWithKey(StringDecryptor14.encodedParts[StringDecryptor14.constants[8]], StringDecryptor14.encodedParts[StringDecryptor14.constants[9]],
                -3611563821031486421L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[5]] = StringDecryptor14.decryptWithCaller(StringDecryptor14.encodedParts[StringDecryptor14.constants[10]], StringDecryptor14.encodedParts[StringDecryptor14.constants[11]],
                -7322804881426016656L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[6]] = StringDecryptor14.decryptWithCaller(StringDecryptor14.encodedParts[StringDecryptor14.constants[12]], StringDecryptor14.encodedParts[StringDecryptor14.constants[13]],
                -9171371323957246011L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[7]] = StringDecryptor14.decryptWithKey(StringDecryptor14.encodedParts[StringDecryptor14.constants[14]], StringDecryptor14.encodedParts[StringDecryptor14.constants[15]],
                -3665531050798521057L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[8]] = StringDecryptor14.decryptWithKey(StringDecryptor14.encodedParts[StringDecryptor14.constants[16]], StringDecryptor14.encodedParts[StringDecryptor14.constants[17]],
                -7678775159757481061L);
        // The last three slots take their text and salt from other decoders instead of from
        // encodedParts.
        StringDecryptor14.stringTable[StringDecryptor14.constants[9]] = StringDecryptor14.decryptWithCaller(
                StringDecoderB.decodeShiftA("", (byte) 78, 65),
                StringShiftDecoder.decodeShiftMinus127Alt("", (byte) 78, 67),
                4371957286535419843L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[10]] = StringDecryptor14.decryptWithCaller(
                LegacyStringDecoder.decodeMid("", (byte) 78, 69),
                StringDecoderB.decodeShiftC("", (byte) 78, 67),
                5305605184883080961L);
        StringDecryptor14.stringTable[StringDecryptor14.constants[11]] = StringDecryptor14.decryptWithKey(
                StringCipher9.decodeOffset1212("", (byte) 78, 71),
                CharStringDecoder.decodeCharsF("", (byte) 78, 70),
                -3811611701392624940L);
        // Clearing encodedParts means this method can run only once; any later read of it would
        // fail.
        StringDecryptor14.encodedParts = null;
    }
}
