/*
 * Keeps named byte-array values in an in-memory map and persists them to one binary file: load()
 * replaces the map with the file's contents, or migrates a legacy file beside it when the binary
 * file is absent, and save() rewrites the file from the map. The byte, boolean, string and
 * consumer helpers all go through putBytes/getBytes, so every type shares one map and reading a
 * key as another type just reinterprets its stored bytes. Changes stay in memory until save()
 * runs. Message and file-name texts come from the stringSite methods, each of which lazily links a
 * call site to the cipher-based method a and caches it per slot.
 */
package com.prisarel.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.OpenOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * All instance methods synchronize on the store, so load, save and the accessors never interleave
 * on one instance; arrays returned by getBytes are still the ones held in the map.
 */
public class SettingsStore {

    /**
     * Key and seed that stringSite2 turns into the message for a null string value.
     */
    private static int nullStringKey = 0 >>> 137 | 0 << -137;
    private static long keyLong = Long.reverse(5022259285142041114L);

    /**
     * Each constant here is computed once by its static block and used where its name appears
     * below, e.g. valueSize sizes the array putByte builds and valueIndex is the slot it writes.
     */
    private static int defaultBool; static { defaultBool = Integer.reverse(0); }
    private static int trueByte; static { trueByte = Integer.reverse(Integer.MIN_VALUE); }
    private static int trueBits; static { trueBits = Integer.reverse(Integer.MIN_VALUE); }
    private static int falseBits; static { falseBits = 0 >>> 57 | 0 << -57; }
    private static int trueValue; static { trueValue = Integer.reverse(Integer.MIN_VALUE); }
    private static int falseValue; static { falseValue = 0 >>> 3 | 0 << -3; }
    private static int firstByteIndex; static { firstByteIndex = 0 >>> 80 | 0 << -80; }
    private static int valueSize; static { valueSize = Integer.reverse(Integer.MIN_VALUE); }
    private static int valueIndex; static { valueIndex = Integer.reverse(0); }

    /**
     * The key/seed pairs from here on go, pair by pair, to the stringSite call where they appear;
     * some seeds are XORed with a mask field before the call.
     */
    private static int nullBytesKey; static { nullBytesKey = Integer.reverse(Integer.MIN_VALUE); }
    private static long nullBytesSeed; static { nullBytesSeed = Long.reverse(5022259285142041114L); }
    private static int openOptionsIndex; static { openOptionsIndex = Integer.reverse(0); }
    private static int versionPrefixKey; static { versionPrefixKey = 131072 >>> 80 | 131072 << ~80 + 1; }
    private static long versionPrefixSeed; static { versionPrefixSeed = Long.reverse(5022259285142041114L); }
    private static int versionMiddleKey; static { versionMiddleKey = Integer.reverse(-1073741824); }
    private static long versionMiddleSeed; static { versionMiddleSeed = Long.reverse(5022259285142041114L); }
    private static int versionSuffixKey; static { versionSuffixKey = Integer.reverse(536870912); }
    private static long versionSuffixSeed; static { versionSuffixSeed = Long.reverse(5022259285142041114L); }
    private static int expectedVersion; static { expectedVersion = 0 >>> 74 | 0 << ~74 + 1; }
    private static int startIndex; static { startIndex = 0 >>> 102 | 0 << -102; }
    private static int fileNameMask; static { fileNameMask = (640 >>> 39 | 640 << -39) & ~0; }
    private static int maskAll; static { maskAll = Integer.reverse(-1); }
    private static long legacyNameSeed; static { legacyNameSeed = Long.reverse(5022259285142041114L); }
    private static int fileExtIndex; static { fileExtIndex = (6144 >>> 74 | 6144 << ~74 + 1) & ~0; }
    private static long legacyKeysSeed; static { legacyKeysSeed = Long.reverse(5022259285142041114L); }
    private static int oldSeparator; static { oldSeparator = Integer.reverse(1543503872); }
    private static int newSeparator; static { newSeparator = (188416 >>> 44 | 188416 << ~44 + 1) & ~0; }
    private static int loadErrorPrefixKey; static { loadErrorPrefixKey = 939524096 >>> 123 | 939524096 << -123; }
    private static long loadErrorPrefixSeed; static { loadErrorPrefixSeed = Long.reverse(-7948107641684987366L); }
    private static long loadErrorPrefixMask; static { loadErrorPrefixMask = Long.reverse(-3170534137668829184L); }
    private static int loadErrorSuffixKey; static { loadErrorSuffixKey = Integer.reverse(268435456); }
    private static long keyHigh; static { keyHigh = Long.reverse(-7948107641684987366L); }
    private static long loadErrorSuffixMask; static { loadErrorSuffixMask = Long.reverse(-3170534137668829184L); }
    private static int emptyOptionsLength; static { emptyOptionsLength = (0 >>> 204 | 0 << ~204 + 1) & ~0; }
    private static int formatVersion; static { formatVersion = Integer.reverse(0); }
    private static int saveErrorPrefixKey; static { saveErrorPrefixKey = (1152 >>> 231 | 1152 << ~231 + 1) & ~0; }
    private static long saveErrorPrefixSeed; static { saveErrorPrefixSeed = Long.reverse(5022259285142041114L); }
    private static int saveErrorSuffixKey; static { saveErrorSuffixKey = Integer.reverse(1342177280); }
    private static long saveErrorSuffixSeed; static { saveErrorSuffixSeed = Long.reverse(-7948107641684987366L); }
    private static long saveErrorSuffixMask; static { saveErrorSuffixMask = Long.reverse(-3170534137668829184L); }
    private static int keyCount; static { keyCount = Integer.reverse(-805306368); }
    private static int encodedCount; static { encodedCount = Integer.reverse(-805306368); }
    private static int zeroLength; static { zeroLength = (0 >>> 83 | 0 << ~83 + 1) & ~0; }
    /**
     * Static initializers run in textual order, so this reads zeroLength only after the block on
     * the line above has assigned it.
     */
    private static final int zeroBase = zeroLength;

    private final String storeName;
    /**
     * Holds every value by key; keys read from the file replace earlier ones, and only save()
     * writes the map to disk.
     */
    private final Map<String, byte[]> entries = new HashMap<>();
    /**
     * The binary file that load() reads and save() writes; storeName is used only to build the
     * legacy file name.
     */
    private final File file;

    /**
     * Loads at once, so construction can throw the same exceptions as load(), and a missing file
     * leaves an empty store without creating anything on disk.
     */
    public SettingsStore(String storeName, File file) {
        this.storeName = storeName;
        this.file = file;
        load();
    }

    public synchronized void load() {
        try {
            // Clearing first means a reload drops keys no longer in the file; an exception part
            // way through leaves the map partly filled.
            entries.clear();
            if (file.exists()) {
                // Try-with-resources closes the data stream and then the buffered stream, even
                // when reading fails.
                try (BufferedInputStream bufIn = FileUtils.openInput(file, new OpenOption[openOptionsIndex]);
                     DataInputStream dataIn = new DataInputStream(bufIn)) {
                    int version = dataIn.readInt();
                    // A version above zero is rejected; UnsupportedOperationException is not an
                    // IOException, so it escapes the catch below without being logged or wrapped.
                    if (version > 0) {
                        throw new UnsupportedOperationException(stringSite4(versionPrefixKey, versionPrefixSeed) + file + stringSite5(versionMiddleKey, versionMiddleSeed) + version
                                + stringSite6(versionSuffixKey, versionSuffixSeed) + expectedVersion);
                    }
                    // The entry count is read from the file as is; a count not above startIndex
                    // makes the loop read no entries.
                    int amount = dataIn.readInt();
                    for (int i = startIndex; i < amount; i++) {
                        String key = dataIn.readUTF();
                        // Each value is a four-byte length followed by that many bytes; a
                        // truncated file makes readFully throw EOFException, which the IOException
                        // handler below logs and wraps.
                        byte[] value = new byte[dataIn.readInt()];
                        dataIn.readFully(value);
                        // A key that appears twice keeps the later value.
                        entries.put(key, value);
                    }
                }
            } else {
                // Migrates entries from the legacy file, then removes it.
                File oldFile = new File(file.getParentFile(), storeName.toLowerCase(Locale.ENGLISH) + stringSite7(fileNameMask & maskAll, legacyNameSeed));
                if (!oldFile.exists()) {
                    // With no legacy file either, the store stays empty and nothing is written
                    // until the next save().
                    return;
                }
                LineReader2 reader2 = new LineReader2(oldFile);
                // Walks the keys the legacy reader returns for the text produced by stringSite8.
                for (String key : reader2.getKeys(stringSite8(fileExtIndex, legacyKeysSeed))) {
                    if (key == null || key.isEmpty()) {
                        continue;
                    }
                    String value = reader2.getString(key);
                    if (value == null) {
                        continue;
                    }
                    // Empty values skip decodeString and are stored as empty byte arrays; if
                    // decodeString yields null, the entry is dropped by the check below.
                    if (!value.isEmpty()) {
                        value = StringDecryptor.decodeString(value);
                    }
                    if (value != null) {
                        // Every oldSeparator character in the key becomes newSeparator before the
                        // entry is stored.
                        key = key.replace((char) oldSeparator, (char) newSeparator);
                        entries.put(key, value.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Saving before deleting means a failed save throws before the legacy file is
                // touched, so the next load can migrate it again.
                save();
                if (!oldFile.delete()) {
                    // When immediate deletion fails, the file is scheduled for removal when the
                    // JVM exits.
                    oldFile.deleteOnExit();
                }
            }
        } catch (IOException e) {
            // Logs with the file in the message, then wraps in an unchecked exception so
            // constructor callers see the failure.
            DebugLog.log(stringSite9(loadErrorPrefixKey, loadErrorPrefixSeed ^ loadErrorPrefixMask) + file + stringSite10(loadErrorSuffixKey, keyHigh ^ loadErrorSuffixMask), e);
            throw new RuntimeException(e);
        }
    }

    public synchronized void save() {
        try {
            // Ensures the file exists before it is opened for writing.
            FileUtils.createFileIfMissing(file);
            try (BufferedOutputStream bufOut = FileUtils.openOutput(file, new OpenOption[emptyOptionsLength]);
                 DataOutputStream dataOut = new DataOutputStream(bufOut)) {
                // Layout: version int, entry count int, then per entry a writeUTF key (two-byte
                // length plus modified UTF-8), a four-byte value length and the raw bytes.
                // Example: key "a" with two value bytes takes 2+1+4+2 = 9 bytes after the two
                // header ints.
                dataOut.writeInt(formatVersion);
                dataOut.writeInt(entries.size());
                // HashMap iteration order is unspecified, so entry order in the file can differ
                // between saves; load() does not depend on order.
                for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                    // writeUTF throws UTFDataFormatException, an IOException wrapped below, when
                    // an encoded key exceeds 65535 bytes; a null key throws NullPointerException,
                    // which is not wrapped.
                    dataOut.writeUTF(entry.getKey());
                    byte[] value = entry.getValue();
                    dataOut.writeInt(value.length);
                    dataOut.write(value);
                }
                dataOut.flush();
            }
        } catch (IOException e) {
            // Unlike load(), a save failure is only wrapped, not logged; the message names the
            // file.
            throw new RuntimeException(stringSite0(saveErrorPrefixKey, saveErrorPrefixSeed) + file + stringSite1(saveErrorSuffixKey, saveErrorSuffixSeed ^ saveErrorSuffixMask), e);
        }
    }

    public synchronized void putByte(String key, byte value) {
        // Builds a valueSize-long array with the byte at valueIndex, so byte values share the
        // plain byte-array storage.
        byte[] payload = new byte[valueSize];
        payload[valueIndex] = value;
        putBytes(key, payload);
    }
    
    public synchronized void putBoolean(String key, boolean value) {
        // Booleans are stored as a single byte, trueValue or falseValue.
        putByte(key, (byte) (value ? trueValue : falseValue));
    }
    
    public synchronized boolean getBoolean(String key) {
        // Falls back to defaultBool when the key is missing or its value is empty.
        return getBooleanOrDefault(key, defaultBool != 0);
    }

    public synchronized boolean getBooleanOrDefault(String key, boolean defaultValue) {
        Byte value = getByte(key);
        // A missing or empty value gives defaultValue; a stored byte equal to trueByte gives the
        // low bit of trueBits, and any other byte gives the low bit of falseBits.
        return value != null ? value == trueByte ? (trueBits & 1) != 0 : (falseBits & 1) != 0 : defaultValue;
    }

    @Nullable
    public synchronized Byte getByte(String key) {
        // Returns null both for a missing key and for a key whose stored array is empty.
        return getByteOrDefault(key, (Byte) null);
    }

    public synchronized Byte getByteOrDefault(String key, @Nullable Byte byteDefault) {
        byte[] payload = getBytes(key);
        // Only the byte at firstByteIndex is read; longer arrays, such as strings, yield just that
        // byte.
        return payload != null && payload.length > 0 ? Byte.valueOf(payload[firstByteIndex]) : byteDefault;
    }

    public synchronized void putString(String key, String value) {
        if (value == null) {
            // Null values are refused so the map never holds a null array, which save() could not
            // write.
            throw new IllegalArgumentException(stringSite2(nullStringKey, keyLong));
        }
        // Stored as UTF-8 bytes, so getBytes on the same key returns the encoded form.
        putBytes(key, value.getBytes(StandardCharsets.UTF_8));
    }

    @Nullable
    public synchronized String getString(String key) {
        return getStringOrDefault(key, (String) null);
    }

    @Nullable
    public synchronized String getStringOrDefault(String key, String defaultValue) {
        byte[] payload = getBytes(key);
        if (payload != null) {
            // Any stored bytes are decoded as UTF-8, including values from putByte or
            // putWithConsumer; invalid sequences become the replacement character.
            return new String(payload, StandardCharsets.UTF_8);
        }
        return defaultValue;
    }

    public synchronized SettingsStore putWithConsumer(String key, Consumer<DataOutputWriter> consumer) {
        // Stores whatever byte array ByteEncoder.collectBytes returns from running the consumer; a
        // null result is refused by putBytes.
        return putBytes(key, ByteEncoder.collectBytes(consumer));
    }

    /**
     * Returns the store so puts and removes can be chained.
     */
    public synchronized SettingsStore putBytes(String key, byte[] value) {
        if (value == null) {
            throw new IllegalArgumentException(stringSite3(nullBytesKey, nullBytesSeed));
        }
        // The caller's array is stored as is, so changing it afterwards changes the stored value.
        entries.put(key, value);
        return this;
    }

    @Nullable
    public synchronized byte[] getBytes(String key) {
        // Returns the map's own array, or null when the key is absent.
        return entries.get(key);
    }

    public synchronized SettingsStore remove(String key) {
        // Removing only affects memory; the key disappears from disk on the next save().
        entries.remove(key);
        return this;
    }

    public synchronized boolean hasKey(String key) {
        return entries.containsKey(key);
    }

    /**
     * decodedStrings caches results of method a per index; encodedStrings holds the Base64 inputs
     * that initEncodedStrings fills.
     */
    private static String[] decodedStrings = new String[keyCount];
    private static String[] encodedStrings = new String[encodedCount];
    private static long keySeed;

    static { initEncodedStrings(); }

    /**
     * Returns the cached text for index if present; otherwise derives a DES key from the long key,
     * decrypts the Base64-decoded entry in encodedStrings and caches the result.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Both XORs are applied before the key is split into bytes, so callers pass the key in its
        // masked form.
        key ^= 0x2bL;
        key ^= 0x9202a51eed4f1c8eL;
        // A null slot means not yet decrypted; two threads racing here both decrypt and store the
        // same text.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringCipherN.unscramble("", (byte) 42, 70));
            }
            // Splits the long big-endian into eight key bytes, e.g. 0x0102030405060708L gives
            // bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyBytes.length; i++) {
                // Shifting left by i*8 and then unsigned right by 56 isolates byte i, e.g. i=1 on
                // 0x0102030405060708L yields 0x02.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Decrypts with an all-zero eight-byte IV.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(
                    Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Fills encodedStrings slots 0 to 10 from decoder calls during class initialization, before
     * any stringSite call can reach method a.
     */
    private static void initEncodedStrings() {
        try {
            keySeed = 6363079603369889161L;
            // Derives a key from keySeed the same way method a does, building and initializing a
            // cipher from it.
            long key = keySeed ^ 0x9202a51eed4f1c8eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory =
                    SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyBytes.length; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = StringDecoderC.decode("", (byte) 109, 66);
                        encodedStrings[1] = StringDecoderSix.decode("", (byte) 109, 69);
                        encodedStrings[2] = StringDecoderSeven.decrypt("", (byte) 109, 66);
                        encodedStrings[3] = StringCipherL.reveal("", (byte) 109, 67);
                        encodedStrings[4] = StringCipherN.reveal("", (byte) 109, 67);
                        encodedStrings[5] = StringCipherF.decode("", (byte) 109, 65);
                        encodedStrings[6] = ErrorMessageDecoderTwo.decode("", (byte) 109, 70);
                        encodedStrings[7] = StringDecoderSeven.reveal("", (byte) 109, 67);
                        encodedStrings[8] = StringCipherM.unmask("", (byte) 109, 68);
                        encodedStrings[9] = StringDecoderP.decode("", (byte) 109, 67);
                        encodedStrings[10] = ChunkStringDecoder.decode("", (byte) 109, 69);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderG.decode("", (byte) 109, 65);
                        encodedStrings[1] = MethodDescriptorDecoder.decode("", (byte) 109, 65);
                        encodedStrings[2] = StringCipherM.unscramble("", (byte) 109, 70);
                        encodedStrings[3] = StringDecryptorZ.reveal("", (byte) 109, 67);
                        encodedStrings[4] = StringDecoderM.decrypt("", (byte) 109, 66);
                        encodedStrings[5] = StringCipherL.unscramble("", (byte) 109, 70);
                        encodedStrings[6] = StringDecoderHelper6.decode("", (byte) 109, 69);
                        encodedStrings[7] = BootstrapErrorText.decrypt("", (byte) 109, 66);
                        encodedStrings[8] = StringCipherC.decode("", (byte) 109, 66);
                        encodedStrings[9] = BootstrapErrorText.unmask("", (byte) 109, 68);
                        encodedStrings[10] = StringCipherE.unmask("", (byte) 109, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StringCipherM.reveal("", (byte) 109, 67);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecryptorZ.unmask("", (byte) 109, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, including checked exceptions, so class
            // initialization fails with the original exception.
            throw rethrow(thrown);
        }
    }

    /**
     * Links slot 0 on first use through bootstrapHandle and site, then calls the site's target
     * with key and seed to produce a string.
     */
    private static String stringSite0(int key, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, keep lets only the first record win and both use
                // it.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so every later call in this slot throws the
                // same error.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String, which site()
            // checks when linking.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            // Rethrows the target's exception as is, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    // Links a call site to the string decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class by a name built from a byte array and a
        // descriptor text, adapts it to the requested type with asType, and wraps it in a
        // MutableCallSite.
        try {
            return new MutableCallSite(lookup.findStatic(SettingsStore.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringCipherL.unscramble("", (byte) 106, 70),
                            SettingsStore.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException naming the requested
            // name and type.
            throw new RuntimeException(
                    StringDecoderM.decode("", (byte) 106, 65) + name
                            + StringCipherE.decode("", (byte) 106, 65)
                            + type.toString(),
                    e);
        }
    }

    /**
     * Resolves the bootstrap method handle once and caches it in slot 1; reflective failures are
     * turned into LinkageErrors by failure and cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SettingsStore.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get() throws the cached error instead of returning a handle when resolution failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Matches the bootstrap signature (Lookup, String, MethodType) returning Object.
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        // Every stringSite target must have exactly this (int, long)String type.
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * The unchecked cast lets a checked Throwable escape without a throws clause; the declared
     * return type allows callers to write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Same as stringSite0 but cached in slot 2; stringSite2 to stringSite10 use slots 3 to 11 in
     * turn.
     */
    private static String stringSite1(int key, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 3 holds this site.
     */
    private static String stringSite2(int key, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite3(int key, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 5; this and the next two sites build the unsupported-version message in load().
     */
    private static String stringSite4(int key, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite5(int key, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite6(int key, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8 supplies the legacy file-name suffix used in load().
     */
    private static String stringSite7(int key, long seed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite8(int key, long seed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite9(int key, long seed) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite10(int key, long seed) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site, or the linkage error, per slot.
    private static final class Linkage {
        /**
         * Slot 0 is stringSite0, slot 1 the bootstrap handle and slots 2 to 11 stringSite1 to
         * stringSite10; a null cell means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only installs a record in an empty cell, so the first result, success
            // or error, is kept and returned to every caller.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown on every access rather than retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Invokes the bootstrap with lookup, name and type; the result must be a CallSite
                // whose target type equals arguments[2], the requested type.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged; any other throwable becomes BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two bootstrap parameters with Lookup first, then passes the
                // bootstrap result through identity for the class in arguments[2], which checks it
                // casts to that class.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise the reflective exception maps to
            // the matching error, defaulting to IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Keeps the underlying cause when there is one, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Throws thrown unchanged, checked or not, so stringSite callers surface the target's
            // own exception.
            throw (T) thrown;
        }
    }
}
