/*
 * Wraps one file on disk as a keyed data section. It keeps the parsed contents in value and passes
 * reads and writes to a static LegacyDataStorage backend, which must be set through setBackend
 * before an instance is built from a bare file name or used. Reads return the given default or an
 * empty collection while nothing is loaded, and set calls save first so that a missing file is
 * created and loaded. A static initializer fills a table of integer constants and then decrypts
 * the class's texts, which the log messages and toString read by index.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public final class FileStorage extends AbstractStorage implements DataSection {

    /**
     * Pieces split out of a stack frame's source file name in initNames; initStrings reads them
     * and then sets the field back to null.
     */
    static String[] encodedNames;
    /**
     * Decrypted texts by index: save logs with entry 0, load with entries 1 and 2, toString uses
     * 10 and 11.
     */
    static String[] strings;
    final File file;
    /**
     * Shared by every instance and null until setBackend runs.
     */
    static LegacyDataStorage backend;
    /**
     * Parsed file contents; null means not loaded, which is the one test isLoaded makes.
     */
    Object value;

    /**
     * Loads immediately; if the file does not exist, value stays null.
     */
    public FileStorage(File file) {
        this(file, true);
    }

    /**
     * With initialize false nothing is read, so readers return defaults until load, initialize,
     * initializeWith or set runs.
     */
    public FileStorage(File file, boolean initialize) {
        this.file = file;
        if (initialize) {
            load();
        }
    }

    public FileStorage(String fileName) {
        this(fileName, true);
    }

    public FileStorage(String fileName, boolean initialize) {
        // Resolves the name against the backend's data folder, so setBackend must already have run
        // or this throws NullPointerException.
        this(new File(backend.getDataFolder(), fileName), initialize);
    }

    public FileStorage(String fileName, File folder) {
        this(fileName, folder, true);
    }
    
    public FileStorage(String fileName, File folder, boolean initialize) {
        this(new File(folder, fileName), initialize);
    }

    public File getFile() {
        return file;
    }

    @Override
    public <T> T original() {
        // Unchecked cast to whatever type the caller expects; null while not loaded.
        return isLoaded() ? (T) value : null;
    }

    @Override
    public <T> T get(@NonNull String key) {
        // Unlike the other readers, this skips the isLoaded check and passes value to the backend
        // even when it is null.
        return (T) backend.get2(value, key);
    }

    @Override
    protected boolean hasKey(String key) {
        return contains(key);
    }

    @Override
    @Nonnull
    public List<?> getList(@Nonnull String key) {
        // A fresh empty list is built on each call, so two callers never share the default.
        return getListOr(key, new ArrayList<>());
    }

    @Nullable
    @Override
    public List<?> getListOr(@Nonnull @NonNull String key, @Nullable List<?> def) {
        // def comes back untouched when nothing is loaded; otherwise the backend's writeList
        // builds the result from value, key and def.
        return isLoaded() ? backend.writeList(value, key, def) : def;
    }

    @Nonnull
    @Override
    public List<String> getStringList(@Nonnull String key) {
        // A new empty list on each call, as in getList.
        return getStringListOr(key, new ArrayList<>());
    }

    @Nullable
    @Override
    public List<String> getStringListOr(@Nonnull @NonNull String key, @Nullable List<String> def) {
        // Same pattern as getListOr, through the backend's string-list lookup.
        return isLoaded() ? backend.getStringListOr(value, key, def) : def;
    }

    public Set<String> getKeys(@NonNull String key) {
        // Not loaded gives a new empty set rather than null.
        return isLoaded() ? backend.getKeys2(value, key) : new HashSet<>();
    }

    public void set(@NonNull String key, Object val) {
        // When nothing is loaded, save creates the file if it is absent and reads it back, so
        // value is normally non-null before set2 writes into it.
        if (!isLoaded()) {
            save();
        }
        backend.set2(value, key, val);
    }

    public void remove(@NonNull String key) {
        if (!isLoaded()) {
            save();
        }
        backend.contains(value, key);
    }

    public boolean contains(@NonNull String key) {
        // Short-circuits to false while not loaded, without calling the backend.
        return isLoaded() && backend.hasKey(value, key);
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean initialize() {
        // The file's own name is used as the resource name.
        return initializeWith(file.getName());
    }

    public boolean initializeWith(String s) {
        // Returns true on first startup. A missing file is filled from resource s and loaded. An
        // existing file is only loaded, so a changed resource never replaces it.
        boolean firstStartup = !exists();
        if (firstStartup) {
            overwrite(s);
        } else {
            load();
        }
        return firstStartup;
    }

    public void overwrite(String s) {
        // delete clears value only if a file was removed. mkdirs makes sure the parent folder
        // exists before extractResource writes the file.
        delete();
        file.getParentFile().mkdirs();
        LegacyFileUtils.extractResource(s, file);
        load();
    }

    public boolean isLoaded() {
        // Also false after a failed load or a successful delete.
        return value != null;
    }

    public void load() {
        // A missing file is skipped silently. An IOException is logged and leaves value as it was.
        if (file.exists()) {
            try {
                value = backend.loadFile(file);
            } catch (IOException e) {
                LegacyChatMessenger.logException(strings[1] + file.getName() + strings[2], e);
            }
        }
    }

    // returns true only when the file had to be created
    public boolean save() {
        try {
            // With nothing loaded, the file is created if absent (createNewFile does nothing if it
            // already exists), read back, and true is returned. Otherwise the loaded value is
            // written out and false is returned.
            if (value == null) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                load();
                return true;
            }
            backend.importFile(value, file);
        } catch (IOException e) {
            // I/O failures are logged and reported as false, the same as a normal write.
            LegacyChatMessenger.logException(strings[0] + file.getName(), e);
            return false;
        }
        return false;
    }

    public boolean delete() {
        // value is cleared only when the file was actually removed. A missing file or a failed
        // delete keeps the loaded data and returns false.
        if (file.exists() && file.delete()) {
            this.value = null;
            return true;
        }
        return false;
    }

    public static void setBackend(LegacyDataStorage backend) {
        // Static, so every existing and future instance switches to this backend.
        FileStorage.backend = backend;
    }

    @Override
    public String toString() {
        // Combines decrypted entries 10 and 11 with the file, the backend and a character taken
        // from constants[12].
        return strings[10] + file + strings[11] + backend + (char) constants[12];
    }

    // builds the constant table and decrypts the class's strings
    static {
        // Order matters: initNames and initStrings index through constants, and initStrings reads
        // the encodedNames that initNames fills.
        initConstants();
        initNames();
        initStrings();
    }

    /**
     * Declared after the static block but assigned inside it. Because it has no initializer, its
     * textual position does not reset it to null afterwards.
     */
    static int[] constants;

    /**
     * Fills 36 entries from fixed XOR and arithmetic expressions and from the lengths of short
     * decoded strings. The rest of the class takes its indices, sizes and byte values from this
     * table.
     */
    static void initConstants() {
        constants = new int[36];
        constants[0] = StringDecoder20.decodeAlt("\u009f", (byte) 46, 67).length();
        constants[1] = (0x6b ^ 0x6f) & ~(0x22 ^ 0x26);
        constants[2] = CharStringDecoder.decode("\u009f\u00a0", (byte) 46, 67).length();
        constants[3] = PackedStringDecoder.decodePacked("\u009f\u00a0\u00a1", (byte) 46, 65).length();
        constants[4] = 0xbb ^ 0xbf;
        constants[5] = 0xe7 ^ 0xb8 ^ (0x21 ^ 0x7b);
        constants[6] = 0x9c ^ 0x9a;
        constants[7] = 0x49 ^ 0x59 ^ (0x22 ^ 0x35);
        constants[8] = 0xcc ^ 0x8f ^ (0xeb ^ 0xa0);
        constants[9] = 0x97 ^ 0x8a ^ (6 ^ 0x12);
        constants[10] = 0x3a ^ 0x6d ^ (0x59 ^ 4);
        constants[11] = 48 + 71 - 22 + 81 ^ 13 + 110 - -59 + 3;
        constants[12] = 0xc9 ^ 0xb4;
        constants[13] = 0xb3 ^ 0xb8 ^ (9 ^ 0xe);
        constants[14] = 0x8c ^ 0x81;
        constants[15] = 0xcc ^ 0xc2;
        constants[16] = 0x8b ^ 0x84;
        constants[17] = 0xb4 ^ 0xa4;
        constants[18] = 0xc0 ^ 0xa9;
        constants[19] = 0x6a ^ 0x1d;
        constants[20] = 0x23 ^ 0x45;
        constants[21] = 0x5a ^ 0x1e;
        constants[22] = 3 + 34 - 2 + 93 ^ 169 + 167 - 197 + 42;
        constants[23] = 0xb ^ 0x78;
        constants[24] = 0x8d ^ 0xb3 ^ (0x68 ^ 0x3e);
        constants[25] = 0xcf ^ 0x82;
        constants[26] = 85 + 104 - 38 + 62 ^ 146 + 156 - 293 + 176;
        constants[27] = 0x61 ^ 0x7b ^ (0x4e ^ 0x16);
        constants[28] = 0x53 ^ 8 ^ (0x55 ^ 0x61);
        constants[29] = 65 + 194 - 128 + 111 ^ 169 + 183 - 233 + 73;
        constants[30] = 0x69 ^ 0x65 ^ (0x17 ^ 0x22);
        constants[31] = 0x7f ^ 0x22 ^ (0xe0 ^ 0x8a);
        constants[32] = -LegacyStringDecoder.decodeWide("\u04dc", (byte) 46, 70).length();
        constants[33] = 0x99 ^ 0xa5;
        constants[34] = 0xec ^ 0xbf;
        constants[35] = 189 + 161 - 311 + 174 ^ 142 + 82 - 116 + 36;
    }

    // the encrypted string parts are taken from the source file name
    static void initNames() {
        // Takes the source file name of the stack frame chosen by constants[1]. If that frame has
        // no file name recorded, getFileName returns null and class initialization fails.
        final String lastFile = new Exception().getStackTrace()[constants[1]].getFileName();
        // Keeps the text between a decoded start marker (moved past by constants[0]) and the last
        // decoded end marker, then splits it on a decoded separator.
        encodedNames = lastFile.substring(lastFile.indexOf(IndexStringDecoder.decode("\u05a0", (byte) 32, 70)) + constants[0],
            lastFile.lastIndexOf(BoundStringDecoder.decode("\u04b1", (byte) 32, 68)))
            .split(SplitStringDecoder.decode("\u04ab", (byte) 32, 69));
    }

    static void initStrings() {
        // Allocates constants[13] slots. Early entries take both arguments from encodedNames,
        // later ones decode one or both inline, and each call passes its own long to mix into the
        // key.
        strings = new String[constants[13]];
        strings[constants[1]] = decryptWithOffset(encodedNames[constants[1]], encodedNames[constants[0]], 2496913967957725115L);
        strings[constants[0]] = decryptWithOffset(encodedNames[constants[2]], encodedNames[constants[3]], 240690299332029464L);
        strings[constants[2]] = decryptWithCaller(encodedNames[constants[4]], encodedNames[constants[5]], -8003966897972633862L);
        strings[constants[3]] = decryptWithCaller(encodedNames[constants[6]], encodedNames[constants[7]], -3176330456980271360L);
        strings[constants[4]] = decryptWithCaller(encodedNames[constants[8]], encodedNames[constants[9]], 3756472629132226620L);
        strings[constants[5]] = decryptWithOffset(encodedNames[constants[10]], encodedNames[constants[11]], 4864545772617988140L);
        strings[constants[6]] = decryptWithCaller(encodedNames[constants[13]], encodedNames[constants[14]], -105567937675053405L);
        strings[constants[7]] = decryptWithCaller(encodedNames[constants[15]], encodedNames[constants[16]], 6857122139061623155L);
        strings[constants[8]] = decryptWithCaller(encodedNames[constants[17]], AltLowShiftDecoder.decodeWithKey("\u0417\u0400\u042a\u042a\u0402", (byte) 96, 0x45), 6179786642283801252L);
        strings[constants[9]] = decryptWithCaller(StringDecoder82.decodeWithKey("\ua5be\ua5bc\ua5bc\ua5a0\ua58f\ua58d\ua592\ua595\ua5c4\ua5c1\ua5a7\ua5c9\ua58d\ua5ad\ua5bf\ua5a3\ua591\ua5a8\ua5b7\ua599\ua5f2\ua5b0\ua5cf\ua5f0\ua5b0\ua5e2\ua5a0\ua5b3\ua5a5\ua5a8\ua5fc\ua5fc\ua5c1\ua609\ua5b2\ua5cb\ua5c7\ua5d0\ua5da\ua5ab\ua5d0\ua5b8\ua5e2\ua610\ua611\ua610\ua5dc\ua5c1\ua5e1\ua612\ua623\ua5c0\ua5c1\ua5ee\ua628\ua628", (byte) 96, 65), StringDecoder15.decodeHigh("\u0522\u0520\u050b\u052b\u0535", (byte) 96, 70), -4362015631148720295L);
        strings[constants[10]] = decryptWithCaller(LegacyStringDecoder.decodeAscii("\u5fb6\u5f88\u5fde\u5f8b\u5fb4\u5f91\u5fc5\u5fb5\u5faf\u5faa\u5f8f\u5f95\u5f9c\u5fc0\u5fdd\u5f9f\u5fb9\u5fd5\u5fd7\u5fa6\u5fb6\u5fbd\u5fdb\u5fdd", (byte) 96, 0x43), StringDecoder20.decodeOffset1212("\u0536\u0523\u0504\u0514\u0512", (byte) 96, 0x47), -6977351944276335287L);
        strings[constants[11]] = decryptWithCaller(PackedStringDecoder.decodeMidAlt("\u7056\u7059\u7043\u704f\u704b\u7096\u705a\u707c\u705f\u704a\u7062\u706a\u7091\u7054\u7050\u7069\u706a\u707b\u7094\u707d\u7052\u7058\u7092\u7092", (byte) 96, 0x44), StringDecoder14.unshiftChars127("\u00e9\u00d4\u00c5\u00e3\u00c7", (byte) 96, 0x43), 3585057601696700104L);
        encodedNames = null;// let gc do his stuff
    }

    // Decrypts text whose trailing digits give the start of the Base64 payload
    public static String decryptWithOffset(String text, String path, long key) {
        try {
            // The digest and cipher names are assembled from byte arrays filled from the constant
            // table. The first String built from bytes2 is discarded, and bytes2 is rebuilt after
            // one more byte is set.
            byte[] bytes = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            bytes[constants[5]] = (byte) constants[18];
            bytes[constants[3]] = (byte) constants[19];
            byte[] bytes2 = new byte[constants[3]];
            bytes[constants[4]] = (byte) constants[20];
            bytes2[constants[0]] = (byte) constants[21];
            bytes2[constants[2]] = (byte) constants[22];
            bytes[constants[6]] = (byte) constants[23];
            bytes[constants[7]] = (byte) constants[24];
            new String(bytes2, charset);
            bytes2[constants[1]] = (byte) constants[25];
            String format = new String(bytes2, charset);
            bytes[constants[0]] = (byte) constants[26];
            bytes[constants[1]] = (byte) constants[27];
            bytes[constants[2]] = (byte) constants[28];
            String encryption = new String(bytes, charset);
            // The key bytes are the digest of the decimal key followed by path, so the same text
            // gives a different result for a different key or path.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance(format)
                .digest(String.valueOf(key + path).getBytes(charset)), encryption);
            Cipher cipher = Cipher.getInstance(encryption);
            // The cipher mode value is also taken from the table.
            cipher.init(constants[2], secretKey);
            int length = text.length();
            char[] digits = new char[constants[2]];
            digits[constants[1]] = (char) constants[29];
            digits[constants[0]] = (char) constants[30];
            int markerOffset = constants[31];
            // Compares one character of text with a value computed from the table to decide
            // whether the trailing offset digits use the longer or the shorter suffix length.
            boolean hasOffset = text.charAt(length + length * constants[32])
                == (char) (constants[33] / (Integer.parseInt(new String(digits)) + constants[0]) * constants[10] + constants[9]) + markerOffset;
            int longSuffix = constants[2];
            int shortSuffix = longSuffix - constants[0];
            int loHiIdx = hasOffset ? longSuffix : shortSuffix;
            // The last loHiIdx characters are parsed as the payload's start index. trimmed then
            // drops constants[0] leading and loHiIdx trailing characters before Base64 decoding.
            int loStrIdx = Integer.parseInt(text.substring(text.length() - loHiIdx));
            String trimmed = text.substring(loStrIdx);
            return new String(cipher.doFinal(Base64.getDecoder().decode(trimmed.substring(constants[0], trimmed.length() - loHiIdx).getBytes(charset))), charset);
        } catch (Exception e) {
            // Any failure prints the trace and returns null, and that null is stored in strings.
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts text with a character key mixed with the calling class's name
    public static String decryptWithCaller(String text, String path, long key) {
        try {
            long originalKey = key;
            // Mixes the text length modulo constants[5] and the hash of the class name in the
            // stack frame chosen by constants[2] into the key, so the result depends on the
            // calling class. originalKey keeps the unmixed value for the digest.
            key ^= (text.length() % constants[5]) + Thread.currentThread().getStackTrace()[constants[2]].getClassName().hashCode();
            char[] decrypted = new char[text.length()];
            // index starts at constants[32] and is incremented before each use. Each char is XORed
            // with its index and the key, and the cast keeps the low 16 bits.
            int index = constants[32];
            for (char c : text.toCharArray()) {
                index++;
                decrypted[index] = (char) (c ^ index ^ key);
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] bytes2 = new byte[constants[3]];
            bytes2[constants[0]] = (byte) constants[21];
            bytes2[constants[2]] = (byte) constants[22];
            new String(bytes2, charset);
            // The XOR result is treated as Base64 text.
            String base64 = new String(decrypted);
            bytes2[constants[1]] = (byte) constants[25];
            String format = new String(bytes2, charset);
            byte[] bytes = new byte[constants[3]];
            bytes[constants[2]] = (byte) constants[34];
            bytes[constants[1]] = (byte) constants[21];
            bytes[constants[0]] = (byte) constants[35];
            String encryption = new String(bytes, charset);
            // Arrays.copyOf cuts the digest of originalKey plus path to constants[8] bytes,
            // padding with zeros if it is shorter, to match the cipher's key size.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(format).digest(String.valueOf(originalKey + path).getBytes(charset)), constants[8]), encryption);
            Cipher cipher = Cipher.getInstance(encryption);
            cipher.init(constants[2], secretKey);
            // Base64-decodes, decrypts and reads the plaintext as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            // As in decryptWithOffset, failure prints the trace and yields null.
            return null;
        }
    }
}
