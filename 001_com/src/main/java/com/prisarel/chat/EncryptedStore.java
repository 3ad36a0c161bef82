/*
 * Keeps a named set of string key/value pairs in memory and persists them through a FileStorage as
 * one encoded string. The static initializer runs initConstants, then initFileParts, then
 * initDecryptedStrings, and this order is required: each later step indexes through constants, and
 * the last one reads fileParts. The resulting decryptedStrings supply the storage-key prefixes and
 * separators that load, save and toString use. The constructor calls load, put and remove change
 * only the in-memory map, and nothing reaches disk until save.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public final class EncryptedStore {

    /**
     * Filled once by initDecryptedStrings and read by load, save and toString for storage-key
     * prefixes and separators.
     */
    static String[] decryptedStrings;
    /**
     * Used as array indices, array sizes and character or byte codes by every other static method,
     * so it must be filled first.
     */
    static int[] constants;
    /**
     * Holds pieces of text only between initFileParts and the end of initDecryptedStrings, which
     * sets it back to null.
     */
    static String[] fileParts;

    static {
        initConstants();
        initFileParts();
        initDecryptedStrings();
    }
    final FileStorage storage;

    @NonNull
    final String name;
    /**
     * The only copy the getters read; it is refilled by load and written out by save.
     */
    final Map<String, String> entries = new HashMap<>();

    public EncryptedStore(String name, FileStorage storage) {
        this.name = name;
        this.storage = storage;
        load();
    }

    public EncryptedStore load() {
        // Clearing first means a name with nothing stored yields an empty store rather than
        // keeping earlier entries.
        entries.clear();
        if (storage.contains(decryptedStrings[constants[0]] + name)) {
            String[] encodedEntries = storage.<String>get(decryptedStrings[constants[1]] + name)
                    .split(decryptedStrings[constants[2]]);
            for (String encodedEntry : encodedEntries) {
                // Empty pieces between separators are skipped instead of being decoded.
                if (encodedEntry == null || encodedEntry.isEmpty()) continue;
                String decoded = LegacyStringTable.decodeString(encodedEntry);
                // A piece that decodeString cannot turn into text (a null result) is dropped, and
                // loading continues with the rest.
                if (decoded != null) {
                    String key = decoded.split(decryptedStrings[constants[3]])[constants[0]];
                    // The -1 limit keeps trailing empty fields, so an entry stored with an empty
                    // value still produces an element here. A repeated key keeps the value loaded
                    // last.
                    String value = decoded.split(decryptedStrings[constants[4]], -1)[constants[1]];
                    entries.put(key, value);
                }
            }
        }
        return this;
    }

    public String get(String key) {
        return entries.get(key);
    }

    public String get(String key, String defaultValue) {
        // A key that is present but mapped to null returns null, not defaultValue, because
        // HashMap.getOrDefault falls back only when the key is absent.
        return entries.getOrDefault(key, defaultValue);
    }

    /**
     * Changes only memory; call save to persist.
     */
    public EncryptedStore put(String key, String value) {
        entries.put(key, value);
        return this;
    }

    public EncryptedStore remove(String key) {
        entries.remove(key);
        return this;
    }

    public EncryptedStore save() {
        // storage.set is followed by storage.save so the new text is written out and not just held
        // by the FileStorage.
        storage.set(decryptedStrings[constants[5]] + name, toString());
        storage.save();
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the saved text may list entries in a
        // different order from one save to the next.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            // String concatenation turns a null value into the text "null", which load then reads
            // back as that four-letter string.
            String encoded = LegacyStringTable.encodeString(
                    entry.getKey() + decryptedStrings[constants[6]] + entry.getValue()
            );
            sb.append(encoded).append(decryptedStrings[constants[7]]);
        }
        // An empty map produces an empty string.
        return String.valueOf(sb);
    }

    public boolean contains(String key) {
        return entries.containsKey(key);
    }

    /**
     * Some entries come from the lengths of decoder results for an empty input rather than from
     * literals; every later static method depends on these exact values.
     */
    static void initConstants() {
        constants = new int[34];
        constants[0] = (0x30 ^ 0xa) & ~(0x60 ^ 0x5a);
        constants[1] = StringDecoder82.decodeTail("", (byte)108, 71).length();
        constants[2] = OldStringDecoder.decodeOffset949A("", (byte)108, 68).length();
        constants[3] = AltStringDecoder.decodeHighAlt("", (byte)108, 71).length();
        constants[4] = 0x50 ^ 0x54;
        constants[5] = 0xe0 ^ 0xa0 ^ (0xee ^ 0xab);
        constants[6] = 0x57 ^ 0x19 ^ (0x3c ^ 0x74);
        constants[7] = 0x24 ^ 8 ^ (0x98 ^ 0xb3);
        constants[8] = 0x73 ^ 0x7b;
        constants[9] = 0xef ^ 0x94 ^ (0x58 ^ 0x2a);
        constants[10] = 0 ^ 0xa;
        constants[11] = (44 + 152 - 67 + 30) ^ (8 + 70 - 56 + 126);
        constants[12] = 0xcd ^ 0xc1;
        constants[13] = (115 + 119 - 131 + 73) ^ (13 + 167 - 4 + 13);
        constants[14] = 0x2a ^ 0x24;
        constants[15] = 1 ^ 0xe;
        constants[16] = -LegacyStringDecoder.decodeMidAlt("", (byte)108, 68).length();
        constants[17] = 0xab ^ 0xb5 ^ (0x62 ^ 0x38);
        constants[18] = 0xde ^ 0xab ^ (0x15 ^ 0x55);
        constants[19] = 0xf5 ^ 0xb8;
        constants[20] = 0x7a ^ 0x25 ^ (0x46 ^ 0x4a);
        constants[21] = 0x48 ^ 0x27 ^ (0x8b ^ 0xa1);
        constants[22] = 0x39 ^ 0x50;
        constants[23] = 0x24 ^ 0x53;
        constants[24] = 0x4a ^ 0x2c;
        constants[25] = (165 + 92 - 128 + 99) ^ (77 + 17 - -45 + 12);
        constants[26] = 0x1f ^ 0x77;
        constants[27] = 0x5f ^ 0x33;
        constants[28] = 4 ^ 0x46;
        constants[29] = 5 ^ 0x6a;
        constants[30] = 0x40 ^ 0x75 ^ (0xb5 ^ 0xb2);
        constants[31] = 0x35 ^ 0xc;
        constants[32] = 0x13 ^ 0xc ^ (0x2f ^ 7);
        constants[33] = 0x42 ^ 0x19 ^ (6 ^ 0x61);
    }


    /**
     * Hashes the decimal text of seedOverride followed by serviceHash to form the key, using
     * algorithm and digest names assembled from bytes taken from constants. Before decoding, a
     * numeric suffix of the input is read as a count of leading characters to discard. Any
     * exception, such as a bad digit suffix, bad Base64 or a padding failure, prints a stack trace
     * and returns null.
     */
    public static String decrypt(String encryptedB64, String serviceHash, long seedOverride) {
        try {
            byte[] algorithmName = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            algorithmName[constants[5]] = (byte)constants[22];
            algorithmName[constants[3]] = (byte)constants[23];
            byte[] digestName = new byte[constants[3]];
            algorithmName[constants[4]] = (byte)constants[24];
            digestName[constants[1]] = (byte)constants[17];
            digestName[constants[2]] = (byte)constants[18];
            algorithmName[constants[6]] = (byte)constants[25];
            algorithmName[constants[7]] = (byte)constants[26];
            digestName[constants[0]] = (byte)constants[19];
            String digestAlgorithm = new String(digestName, charset);
            algorithmName[constants[1]] = (byte)constants[27];
            algorithmName[constants[0]] = (byte)constants[28];
            algorithmName[constants[2]] = (byte)constants[29];
            String algorithm = new String(algorithmName, charset);
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance(digestAlgorithm).digest(
                            (seedOverride + serviceHash).getBytes(charset)
                    ),
                    algorithm
            );
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(constants[2], secretKey);
            String raw = encryptedB64;
            int rawLength = encryptedB64.length();
            char[] digits = new char[constants[2]];
            digits[constants[0]] = (char)constants[30];
            digits[constants[1]] = (char)constants[31];
            String divisorText = new String(digits);
            int markerOffset = constants[32];
            // a marker as the first character selects the longer length suffix
            int flatOpCount;
            if (raw.charAt(rawLength + rawLength * constants[16])
                    == (char)(constants[33] / (Integer.parseInt(divisorText) + constants[1]) * constants[10] + constants[9]) + markerOffset) {
                flatOpCount = constants[1];
            } else {
                flatOpCount = constants[0];
            }

            // The suffix length is longCut when the marker matched, otherwise one position shorter
            // by constants[1].
            int longCut = constants[2];
            int cut = longCut - constants[1];
            String metadata = raw.substring(raw.length() - (flatOpCount != 0 ? longCut : cut));
            int secondCut = Integer.parseInt(metadata);
            // The parsed suffix value gives how many leading characters to drop before the payload
            // is cut out.
            raw = raw.substring(secondCut);
            // The payload runs from index constants[1] up to the start of the suffix, so both the
            // leading marker area and the digits are excluded from Base64 decoding.
            byte[] stripped = raw.substring(constants[1], raw.length() - (flatOpCount != 0 ? longCut : cut)).getBytes(charset);
            byte[] decoded = Base64.getDecoder().decode(stripped);
            byte[] plain = cipher.doFinal(decoded);
            return new String(plain, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unmasks each character with a value that depends on the seed, the input length and the
     * calling class, then Base64-decodes and deciphers the result. The key is built from the
     * unmodified seed and serviceHash. Failures print a stack trace and return null.
     */
    public static String decryptWithCaller(String encryptedB64, String serviceHash, long seedOverride) {
        try {
            // the calling class name is mixed into the character mask
            StackTraceElement callerFrame = Thread.currentThread().getStackTrace()[constants[2]];
            callerFrame.getLineNumber();
            String callerClass = callerFrame.getClassName();
            // The unmodified seed is kept for the key hash; only the mask uses the altered one.
            long originalSeed = seedOverride;
            int lengthRemainder = encryptedB64.length() % constants[5];
            // Because + binds tighter than ^, this computes seedOverride XOR (lengthRemainder +
            // hashCode), not (seedOverride XOR lengthRemainder) + hashCode.
            seedOverride = seedOverride ^ lengthRemainder + (callerClass != null ? callerClass : "").hashCode();

            char[] transformed = new char[encryptedB64.length()];
            // The index is incremented before each write, so the starting value is one less than
            // the first slot used.
            int index = constants[16];

            for (char character : encryptedB64.toCharArray()) {
                index++;
                // The cast keeps only the low 16 bits of the long XOR, so only those bits of the
                // mixed seed affect each character.
                transformed[index] = (char)(character ^ index ^ seedOverride);
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] digestName = new byte[constants[3]];
            digestName[constants[1]] = (byte)constants[17];
            digestName[constants[2]] = (byte)constants[18];
            String inputText = new String(transformed);
            digestName[constants[0]] = (byte)constants[19];
            String digestAlgorithm = new String(digestName, charset);
            byte[] algorithmName = new byte[constants[3]];
            algorithmName[constants[2]] = (byte)constants[20];
            algorithmName[constants[0]] = (byte)constants[17];
            algorithmName[constants[1]] = (byte)constants[21];
            String algorithm = new String(algorithmName, charset);
            byte[] keyHash = MessageDigest.getInstance(digestAlgorithm)
                    .digest((originalSeed + serviceHash).getBytes(charset));
            // Arrays.copyOf truncates the digest to constants[8] bytes to fit the key length the
            // cipher expects.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyHash, constants[8]), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(constants[2], secretKey);
            byte[] bytes = inputText.getBytes(charset);
            bytes = Base64.getDecoder().decode(bytes);
            byte[] decrypted = cipher.doFinal(bytes);
            return new String(decrypted, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the text between two decoded markers in the source file name and splits it on a third.
     * If the class carries no source file attribute, getFileName returns null and the static
     * initializer fails with an exception.
     */
    static void initFileParts() {
        // the encrypted string table is carried in the source file name
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        fileParts = fileName.substring(fileName.indexOf(StringDecoder20.decodeOffset949Alt("", (byte)55, 69)) + constants[1],
                fileName.lastIndexOf(StringDecoder20.decodeOffset1212("", (byte)55, 71)))
                .split(ByteStringDecoder.decodeRange("", (byte)55, 70));
    }

    /**
     * Each slot is filled from a consecutive pair of fileParts, cipher text followed by
     * serviceHash, with its own fixed seed. Some slots use decrypt and others decryptWithCaller. A
     * failed decryption leaves its slot null.
     */
    static void initDecryptedStrings() {
        decryptedStrings = new String[constants[8]];
        decryptedStrings[constants[0]] = decrypt(
                fileParts[constants[0]], fileParts[constants[1]], -6867338882856805954L
        );
        decryptedStrings[constants[1]] = decryptWithCaller(
                fileParts[constants[2]], fileParts[constants[3]], -6524790104927888490L
        );
        decryptedStrings[constants[2]] = decryptWithCaller(
                fileParts[constants[4]], fileParts[constants[5]], 7951402546955885835L
        );
        decryptedStrings[constants[3]] = decrypt(
                fileParts[constants[6]], fileParts[constants[7]], -5720804992611266588L
        );
        decryptedStrings[constants[4]] = decryptWithCaller(
                fileParts[constants[8]], fileParts[constants[9]], -679303885248702955L
        );
        decryptedStrings[constants[5]] = decrypt(
                fileParts[constants[10]], fileParts[constants[11]], -3330240228509504153L
        );
        decryptedStrings[constants[6]] = decrypt(
                fileParts[constants[12]], fileParts[constants[13]], 1045401140531614973L
        );
        decryptedStrings[constants[7]] = decryptWithCaller(
                fileParts[constants[14]], fileParts[constants[15]], 2316201174698665371L
        );
        // Releases the pieces once every slot is filled; nothing reads fileParts afterwards.
        fileParts = null;
    }
}
