/*
 * Keeps a map from string keys to byte arrays in memory and stores it in one binary file. The
 * constructor calls load() to fill the map from that file, the typed get and put methods read and
 * change only the map, and save() writes the whole map back. When the file is absent, load()
 * instead imports a legacy file in the same directory and saves the result in the new format.
 * Every public method synchronizes on the store, so loads, saves and edits do not interleave.
 * Exception and log texts come from a table of encrypted strings, which is decrypted slot by slot
 * on first use through lazily linked call sites.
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

public class PropertyStore {

    /**
     * Used only by load() to build the legacy file name.
     */
    private final String name;
    private final File file;
    /**
     * Arrays are stored and handed out by reference. Changing an array passed to put or returned
     * by getBytes therefore changes the stored value without any call to this class.
     */
    private final Map<String, byte[]> entries;

    /**
     * The map must exist before load() runs, because load() clears it. Since load() runs here, an
     * unreadable, truncated or too-new file makes the constructor throw.
     */
    public PropertyStore(String name, File file) {
        this.entries = new HashMap<>();
        this.name = name;
        this.file = file;
        load();
    }

    /**
     * Changes memory only. The file keeps the key until the next save().
     */
    public synchronized PropertyStore remove(String key) {
        entries.remove(key);
        return this;
    }

    public synchronized boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    /**
     * Reads true only when the first byte is exactly 1, so a stored byte 2 reads as false. A
     * missing key or a zero-length array makes getByte return null, and the default is used.
     */
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Byte result = getByte(key);
        return result != null ? result == 1 : defaultValue;
    }

    public synchronized boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Only the first byte counts. For example, after put(key, "ab") this returns 97, the UTF-8
     * byte of 'a'. A missing key or an empty array yields defaultValue.
     */
    public synchronized Byte getByte(String key, @Nullable Byte defaultValue) {
        byte[] arr = getBytes(key);
        return arr != null && arr.length > 0 ? Byte.valueOf(arr[0]) : defaultValue;
    }

    @Nullable
    public synchronized Byte getByte(String key) {
        return getByte(key, null);
    }

    @Nullable
    public synchronized byte[] getBytes(String key) {
        // Returns the stored array itself, or null when the key is absent.
        return entries.get(key);
    }

    @Nullable
    public synchronized String getString(String key, String defaultValue) {
        // Decodes with UTF-8 to match put(String, String). Bytes that are not valid UTF-8 come
        // back as replacement characters rather than failing.
        byte[] arr = getBytes(key);
        return arr != null ? new String(arr, StandardCharsets.UTF_8) : defaultValue;
    }

    @Nullable
    public synchronized String getString(String key) {
        return getString(key, null);
    }

    public synchronized PropertyStore put(String key, byte[] value) {
        // Null is rejected here so save() never meets a null value, because save() reads
        // value.length.
        if (value == null) {
            throw new IllegalArgumentException(nullValueMessage(1, Long.reverse(-3105897044238862997L)));
        }
        entries.put(key, value);
        return this;
    }

    public synchronized void put(String key, boolean value) {
        // Stores true as the single byte 1 and false as 0, the encoding getBoolean reads back.
        put(key, (byte) (value ? 1 : 0));
    }

    public synchronized void put(String key, byte value) {
        // Wraps the byte in a one-element array, which getByte reads back from index 0.
        byte[] arr = new byte[1];
        arr[0] = value;
        put(key, arr);
    }

    public synchronized void put(String key, String value) {
        // Checked before getBytes so the caller gets this store's message instead of a
        // NullPointerException.
        if (value == null) {
            throw new IllegalArgumentException(nullStringMessage(0, Long.reverse(6838050932995192171L) ^ Long.reverse(-8502796096475496448L)));
        }
        put(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized PropertyStore put(String key, Consumer<ByteWriter> writer) {
        // The consumer writes through a ByteWriter, and a helper turns that into the stored bytes.
        // A null result is refused by the null check in put(String, byte[]).
        return put(key, ObfuscatedStrings.toBytes(writer));
    }

    public synchronized void load() {
        try {
            // Clearing first makes a reload replace the map rather than merge into it, so keys
            // missing from the file disappear.
            entries.clear();
            if (file.exists()) {
                try (BufferedInputStream fsInput = FileUtils.newBufferedInputStream(file, new OpenOption[0]);
                     DataInputStream dataInput = new DataInputStream(fsInput)
                ) {
                    // The file layout is an int version, an int entry count, then for each entry a
                    // writeUTF key, an int length and that many bytes. This matches save().
                    int version = dataInput.readInt();
                    // formatVersion is 0, so version 0 (or a negative one) loads and any higher
                    // version is refused. UnsupportedOperationException is not an IOException, so
                    // it skips the logging catch below and reaches the caller directly.
                    if (version > formatVersion) {
                        throw new UnsupportedOperationException(versionMismatchPrefix(2, Long.reverse(6838050932995192171L) ^ Long.reverse(-8502796096475496448L)) + file + versionMismatchMiddle(3, Long.reverse(-3105897044238862997L)) + version + versionMismatchCount(4, Long.reverse(-3105897044238862997L)) + formatVersion);
                    }

                    int size = dataInput.readInt();
                    for (int i = 0; i < size; i++) {
                        // readUTF reads the two-byte length and modified UTF-8 text that writeUTF
                        // produced in save().
                        String key = dataInput.readUTF();
                        int arrayLength = dataInput.readInt();
                        // A file shorter than the declared lengths makes readFully throw
                        // EOFException. The catch below logs that and rethrows it.
                        byte[] value = new byte[arrayLength];
                        dataInput.readFully(value);
                        // If a key appears twice in the file, the later entry wins.
                        entries.put(key, value);
                    }
                }
            } else {
                // Lowercasing with a fixed English locale keeps the name the same on every
                // machine. Under a Turkish default, "I" would become a dotless i. A null parent
                // directory makes the File resolve from the name alone.
                File legacyFile = new File(this.file.getParentFile(), name.toLowerCase(Locale.ENGLISH) + legacyFileSuffix(5, Long.reverse(6838050932995192171L) ^ Long.reverse(-8502796096475496448L)));
                if (legacyFile.exists()) {
                    ConfigValues configValues = new ConfigValues(legacyFile);
                    // Keys come from the legacy values under one fixed name. Null and empty keys
                    // are skipped.
                    for (String key : configValues.keys(legacyKeyName(6, Long.reverse(6838050932995192171L) ^ Long.reverse(-8502796096475496448L)))) {
                        if (key != null && !key.isEmpty()) {
                            String strValue = configValues.file(key);
                            if (strValue == null) {
                                continue;
                            }

                            // Only non-empty values go through the Base64 decoder. An empty value
                            // is kept and stored as a zero-length array. A value the decoder turns
                            // into null is dropped.
                            if (!strValue.isEmpty()) {
                                strValue = DesStringCodec.decodeBase64(strValue);
                            }

                            if (strValue != null) {
                                // Colons become dots, so "a:b" is stored as "a.b". Two legacy keys
                                // that differ only there collapse into one key, and the later one
                                // wins.
                                key = key.replace(':', '.');
                                entries.put(key, strValue.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                    }
                    // The new file is written before the legacy file is removed, so if save()
                    // throws, the legacy data is still on disk for the next load.
                    save();
                    // If immediate deletion fails, the legacy file is removed when the JVM exits
                    // instead. Until then, the new file's presence keeps load() from importing it
                    // again.
                    if (!legacyFile.delete()) {
                        legacyFile.deleteOnExit();
                    }
                }
            }
        } catch (IOException e) {
            // Load errors are logged and rethrown, so the store does not go on empty or partly
            // filled and have the next save overwrite the unread data.
            DebugLog.error(loadFailedPrefix(7, Long.reverse(-3105897044238862997L)) + file + loadFailedSuffix(8, Long.reverse(6838050932995192171L) ^ Long.reverse(-8502796096475496448L)), e);
            // load() declares no checked exceptions, so the logged IOException leaves as an
            // unchecked one.
            throw new RuntimeException(e);
        }
    }

    public synchronized void save() {
        try {
            FileUtils.createFile(file);

            try (BufferedOutputStream fsOutput = FileUtils.newBufferedOutputStream(file, new OpenOption[0]);
                 DataOutputStream dataOutput = new DataOutputStream(fsOutput)
            ) {
                // Fields are written in the same order load() reads them. Reordering either method
                // breaks files written by the other.
                dataOutput.writeInt(formatVersion);

                // HashMap iteration order is unspecified, so entry order can differ between saves.
                // load() does not depend on that order.
                dataOutput.writeInt(entries.size());
                for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                    // A key whose modified UTF-8 form exceeds 65535 bytes makes writeUTF throw
                    // UTFDataFormatException, an IOException, which ends in the RuntimeException
                    // below.
                    dataOutput.writeUTF(entry.getKey());

                    byte[] value = entry.getValue();
                    dataOutput.writeInt(value.length);
                    dataOutput.write(value);
                }

                dataOutput.flush();
            }
        } catch (IOException e) {
            // As in load(), save failures propagate as unchecked exceptions, so callers learn
            // that data was not persisted.
            throw new RuntimeException(saveFailedPrefix(9, Long.reverse(-3105897044238862997L)) + file + saveFailedSuffix(10, Long.reverse(-3105897044238862997L)), e);
        }
    }

    static {
        // Both arrays must exist before initDecoders() writes encodedTable. Their declarations
        // further down have no initializers, so nothing resets them afterwards. Each array holds
        // slots 0 to 10.
        decodedStrings = new String[11];
        encodedTable = new String[11];
        initDecoders();
    }

    /**
     * Written by save() and the highest version load() accepts.
     */
    private static final int formatVersion = 0;
    /**
     * Set once in initDecoders(), where it is combined with a constant to form that method's
     * cipher key.
     */
    private static long keySeed;
    /**
     * Cache of decrypted texts, one per slot. It is filled lazily by a() and stays null until a
     * slot is first requested.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertext per slot, set once during class initialization and read by a().
     */
    private static String[] encodedTable;

    /**
     * Builds a cipher and key in the same way as a(), then fills encodedTable by running static
     * helper decoders over char strings. Any failure is rethrown unchanged, so class
     * initialization fails and no accessor can run.
     */
    private static void initDecoders() {
        try {
            keySeed = -2977111865625827462L;
            // The key bytes are taken most significant first. For example, 0x0102030405060708
            // gives bytes 01, 02, …, 08.
            long key = keySeed ^ 0x87372c27a6f013d8L;
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(new String(new byte[]{(byte) (10 + 58), (byte) (41 + 28), 83,
                    (byte) (3 + 44), (byte) (63 + 4), (byte) (26 + 40), (byte) (63 + 4), (byte) (33 + 14),
                    (byte) (18 + 62), (byte) (21 + 54), (byte) (41 + 26), 83, (byte) (4 + 49), (byte) (70 + 10),
                    (byte) (48 + 49), (byte) (74 + 26), (byte) (95 + 5), (byte) (79 + 26), (byte) (15 + 95),
                    (byte) (28 + 75)}, StandardCharsets.UTF_8));
            javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (74 + 9)},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keyFactory.generateSecret(new javax.crypto.spec.DESKeySpec(keyBytes)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
            // With scenario set to 1, the loop body runs only with i equal to 0.
            int scenario = 1;
            for (int i = 0; i < scenario; i++)
                switch(i) {
                    case 0:
                        // The slots map to accessors as follows: 0 nullStringMessage, 1
                        // nullValueMessage, 2 to 4 the three version-mismatch parts, 5
                        // legacyFileSuffix, 6 legacyKeyName, 7 and 8 the load-failure parts, and 9
                        // and 10 the save-failure parts. A slot must hold the text its accessor
                        // expects.
                        encodedTable[0] = StringDecoderB.decipher("\u01ab\u01c4\u01c4\u01c1\u01ca\u0198\u01d2\u0196\u01a5\u01db\u01da\u01cd\u019a\u019e\u01cd\u01cf\u01e3\u01b3\u01d9\u01a4\u01dc\u01c9\u01c9\u01db\u01a8\u01e0\u01ca\u01be\u01b0\u01c9\u01c0\u01e9",
                                (byte) 110, 66);
                        encodedTable[1] = ChatStringsC.reveal("\u057a\u0593\u0593\u0590\u0599\u0567\u05a1\u0565\u0574\u05aa\u05a9\u059c\u0569\u056d\u059c\u059e\u05b2\u0582\u05a8\u0573\u05ab\u0598\u0598\u05aa\u0577\u05af\u0599\u058d\u057f\u0598\u058f\u05b8",
                                (byte) 110, 69);
                        encodedTable[2] = StringDecoder4Helper.decode("\u01cd\u018e\u01d3\u01ca\u01a9\u01b0\u01bb\u01bc\u01c4\u01b0\u01bf\u01bd\u01dc\u01de\u01b5\u01e4\u0196\u01a0\u01e0\u01e0\u01a3\u01c1\u01ae\u01af",
                                (byte) 110, 65);
                        encodedTable[3] = ByteStringDecoderA.reveal("\u0563\u0561\u0590\u0590\u05a2\u057c\u0567\u057f\u0584\u057f\u0566\u059a\u058c\u05a7\u0571\u059b\u056c\u05b3\u05b4\u058c\u0597\u05b1\u0590\u0595\u0597\u0575\u05b8\u0597\u05c0\u05b4\u0590\u058c\u05c2\u0591\u05b6\u05c4\u05b8\u057a\u05c9\u05cb\u05b8\u05a8\u05c9\u05c2\u05ca\u059b\u058b\u05aa\u05cb\u05cd\u058c\u05ad\u05c5\u058f\u05af\u05b7\u05d3\u05d5\u059d\u05a9\u05d5\u05ac\u05ce\u059a",
                                (byte) 110, 69);
                        encodedTable[4] = StringDecoderE2.unmask("\u054c\u0564\u0572\u0573\u057c\u057b\u0539\u056a\u0569\u055b\u055a\u0547",
                                (byte) 110, 68);
                        encodedTable[5] = StringTableJ.decode("\u018a\u01cc\u01c1\u0193\u01cb\u0192\u01b7\u01d6\u01dd\u01da\u01b2\u01a3",
                                (byte) 110, 65);
                        encodedTable[6] = ChatStringsC.decode("\u018e\u01a1\u01a6\u01b3\u01c4\u01c8\u01da\u01d6\u01b8\u01a8\u01ba\u01a3",
                                (byte) 110, 65);
                        encodedTable[7] = StringDecoderA.unscramble("\u0571\u0532\u0577\u056e\u054d\u0554\u055f\u0560\u0568\u0554\u056b\u0554\u0564\u057e\u053f\u0567\u0556\u0586\u0557\u0547\u0566\u0555\u0552\u0553",
                                (byte) 110, 67);
                        encodedTable[8] = StringDecoder4Helper.decipher("\u01b5\u01be\u01d5\u01af\u01cc\u01b5\u01a9\u01db\u01ce\u019b\u0195\u01a3",
                                (byte) 110, 66);
                        encodedTable[9] = LookupMessages.reveal("\u059c\u055d\u05a2\u0599\u0578\u057f\u058a\u058b\u0593\u057f\u058d\u059d\u05ad\u058d\u057d\u0584\u0582\u059c\u0583\u0576\u0581\u0580\u057d\u057e",
                                (byte) 110, 69);
                        encodedTable[10] = StringDecoderE2.reveal("\u0584\u058d\u05a4\u057e\u059b\u0584\u0578\u05aa\u059d\u056a\u0564\u0572",
                                (byte) 110, 69);
                        break;
                    case 1:
                        encodedTable[0] = StringDecoderThirteen.unscramble("\u054f\u0568\u0568\u0565\u056e\u053c\u0576\u053a\u0549\u057f\u057e\u0571\u053e\u0542\u0571\u0573\u0587\u0557\u057d\u0548\u0580\u0568\u055f\u0580\u056d\u057c\u0566\u0584\u0562\u058f\u0583\u0569",
                                (byte) 110, 67);
                        encodedTable[1] = StringDecoder22.unmask("\u054f\u0568\u0568\u0565\u056e\u053c\u0576\u053a\u0549\u057f\u057e\u0571\u053e\u0542\u0571\u0573\u0587\u0557\u057d\u0548\u0580\u056b\u057b\u055f\u058c\u0591\u058c\u0585\u0594\u0575\u058d\u0592\u0555\u0584\u0586\u058e\u0584\u0556\u0570\u057b\u0580\u058f\u0594\u0567",
                                (byte) 110, 68);
                        encodedTable[2] = StringDecoderE3.unscramble("\u0571\u0532\u0577\u056e\u054d\u0554\u055f\u0560\u0568\u0554\u056b\u0556\u055e\u0578\u0541\u057f\u055c\u053f\u0588\u0578\u0587\u055e\u058b\u0580\u055d\u0549\u0566\u0545\u056e\u0561\u054c\u0578",
                                (byte) 110, 67);
                        encodedTable[3] = ChatCommands.unscramble("\u0538\u0536\u0565\u0565\u0577\u0551\u053c\u0554\u0559\u0554\u053b\u056f\u0561\u057c\u0546\u0570\u0541\u0588\u0589\u0561\u056c\u0586\u0565\u056a\u056c\u054a\u058d\u056c\u0595\u0589\u0565\u0561\u0597\u0566\u058b\u0599\u058d\u054f\u059e\u05a0\u058d\u057d\u059e\u0597\u059f\u0570\u0560\u057f\u05a0\u05a2\u0561\u0582\u059a\u0563\u0588\u05a1\u05a3\u059a\u059c\u0585\u0594\u0589\u0588\u05b1\u05b0\u0595\u05b9\u05a9\u056e\u05a7\u058f\u057d\u0580\u0591\u0596\u0587",
                                (byte) 110, 67);
                        encodedTable[4] = StringDecoderE3.unmask("\u0564\u052f\u0568\u057b\u057c\u056a\u056d\u055c\u053b\u053e\u054e\u0547",
                                (byte) 110, 68);
                        encodedTable[5] = StringDecoderH.decode("\u0192\u01ad\u01b7\u01b0\u01b5\u01d6\u01c5\u01c5\u01cf\u01a6\u01a6\u01a3",
                                (byte) 110, 65);
                        encodedTable[6] = StringDecoderA.decipher("\u019f\u0195\u0196\u018e\u01d5\u01c2\u01c4\u01b4\u01b2\u01b9\u0199\u01a3",
                                (byte) 110, 66);
                        encodedTable[7] = StringDecoder14.decode("\u01cd\u018e\u01d3\u01ca\u01a9\u01b0\u01bb\u01bc\u01c4\u01b0\u01be\u01d0\u0196\u01d8\u019d\u01e4\u01e4\u01e4\u01a3\u01e4\u01b2\u019f\u01b6\u01df\u01e2\u01e3\u01a5\u01ad\u01ab\u01f1\u01ad\u01c3",
                                (byte) 110, 65);
                        encodedTable[8] = DecoderSeven.restore("\u055c\u058d\u0577\u056e\u059e\u057a\u05a3\u0583\u0599\u0594\u0579\u0572",
                                (byte) 110, 70);
                        encodedTable[9] = StringTableJ.decode("\u01cd\u018e\u01d3\u01ca\u01a9\u01b0\u01bb\u01bc\u01c4\u01b0\u01bf\u01c9\u01b7\u0199\u01ce\u01b6\u01cd\u01c5\u01c0\u01e7\u01a3\u01bb\u01d8\u01c3\u01a8\u01d8\u01ad\u01a7\u01e4\u01cf\u01db\u01de",
                                (byte) 110, 65);
                        encodedTable[10] = ErrorMessages.reveal("\u05a0\u059f\u059f\u05a7\u056f\u0564\u0567\u059b\u05a4\u0569\u0563\u058a\u0577\u05a9\u057f\u05b3\u05ab\u05b5\u059e\u05a1\u0586\u05a6\u057d\u057e",
                                (byte) 110, 69);
                        break;
                    case 2:
                        encodedTable[0] = StringDecoder22.restore("\u0574\u0570\u057f\u0585\u0585\u057b\u0595\u055c\u0597\u0585\u05ab\u0572",
                                (byte) 110, 70);
                        break;
                    case 4:
                        encodedTable[0] = StringDecoderE3.unscramble("\u0554\u0536\u0565\u0566\u0535\u0533\u054c\u0539\u0536\u0570\u053d\u0547",
                                (byte) 110, 67);
                        break;
                    default:
                        break;
                }
        } catch (Throwable thrown) {
            // rethrow lets a checked exception leave this static initializer path without being
            // declared or wrapped.
            throw rethrow(thrown);
        }
    }

    // Decrypts the string table entry at the given index once and caches it.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's seed is folded into the key. Each slot therefore decrypts correctly only
        // with the seed its accessor passes, and the same seed always gives the same key.
        long key = seed ^ 0x51L ^ 0x87372c27a6f013d8L;
        // There is no lock here. Two first calls for one slot may both decrypt, but they compute
        // the same text and either write leaves the slot filled.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // If the cipher or key factory cannot be obtained, the result is a
                // RuntimeException with a fixed message rather than the original exception.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (26 + 42), (byte) (65 + 4), (byte) (32 + 51),
                        (byte) (23 + 24), 67, (byte) (35 + 31), (byte) (12 + 55), (byte) (44 + 3), (byte) (18 + 62),
                        (byte) (60 + 15), 67, (byte) (29 + 54), (byte) (21 + 32), (byte) (53 + 27), (byte) (32 + 65),
                        (byte) (41 + 59), (byte) (65 + 35), (byte) (4 + 101), (byte) (94 + 16), (byte) (20 + 83)},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (79 + 4)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderH.reveal("\u0568\u0575\u0574\u0537\u0577\u0573\u056e\u0577\u0582\u0571\u053e\u0573\u0579\u0573\u0587\u0543\u08cd\u08de\u08c0\u08b8\u08e1\u08ae\u08bb\u08e2\u08d3\u08d0\u08e5\u08e9\u08e0",
                        (byte) 73, 69));
            }
            // This splits the 64-bit key into eight bytes, most significant first, which
            // DESKeySpec uses as its key material.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // An all-zero IV of eight bytes is used for every slot.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The text is Base64-decoded, decrypted, then read as UTF-8. A wrong key or corrupted
            // text throws BadPaddingException or IllegalBlockSizeException to the caller.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    // Bootstrap that binds the string call sites to the decryptor above.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Wraps a handle to a static method of this class in a MutableCallSite, adapted by
            // asType to the requested type. The name argument appears only in the failure message,
            // which also carries the requested type.
            return new MutableCallSite(
                lookup.findStatic(PropertyStore.class, new String(new byte[]{(byte) 0x61}, StandardCharsets.UTF_8),
            MethodType.fromMethodDescriptorString(ErrorMessageDecoder.restore("\u052a\u054c\u054e\u052e\u0552\u0571\u0569\u057f\u056b\u053a\u0578\u056e\u057c\u0576\u053f\u0564\u0586\u0585\u057d\u0583\u057d\u0552", (byte) 70, 70), PropertyStore.class.getClassLoader())
    ).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(MethodTypeCodec.reveal("\u0565\u0572\u0571\u0534\u0574\u0570\u056b\u0574\u057f\u056e\u053b\u0570\u0576\u0570\u0584\u0540\u08ca\u08db\u08bd\u08b5\u08de\u08ab\u08b8\u08df\u08d0\u08cd\u08e2\u08e6\u08dd\u0559", (byte) 70, 69) + name + MuteStringDecoder.decode("\u0145", (byte) 70, 65) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to T throws any Throwable without declaring it. The RuntimeException
     * return type only lets callers write "throw rethrow(...)", because the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String nullValueMessage(int index, long seed) {
        // Cell numbers are separate from slot numbers. This accessor uses cell 0 but asks for slot
        // 1.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The first call links the call site. A LinkageError is stored instead, so later
                // calls rethrow the same error without trying to link again.
                linked = Linkage.keep(0, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e80", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which the String cast and the
            // argument types supply. Linkage.site has already checked that the target has that
            // type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches a handle to c in cell 1. Reflective lookup failures are stored as the matching
     * LinkageError.
     */
    private static MethodHandle BOOTSTRAP() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(PropertyStore.class, "c", BOOTSTRAP_TYPE()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType BOOTSTRAP_TYPE() {
        // Matches c's signature of Lookup, String and MethodType returning Object, which
        // findStatic requires.
        return MethodType.methodType(Object.class, new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class});
    }

    private static MethodType INT_LONG() {
        // The (int, long)String type that every call site must have, matching how each accessor
        // invokes its target.
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Uses cell 2 and slot 2, and is called by load() before the file name.
     */
    private static String versionMismatchPrefix(int index, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e80", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 3. It is placed between the file name and the found version in load()'s message.
     */
    private static String versionMismatchMiddle(int index, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e83", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 4. It is placed before the supported version in load()'s message.
     */
    private static String versionMismatchCount(int index, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e86", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 5. It is appended to the lowercased store name to form the legacy file name.
     */
    private static String legacyFileSuffix(int index, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e89", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 6. It gives the name under which load() lists the legacy keys.
     */
    private static String legacyKeyName(int index, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e8c", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 7. It starts the logged load-failure message.
     */
    private static String loadFailedPrefix(int index, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e8f", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 8. It ends the logged load-failure message after the file.
     */
    private static String loadFailedSuffix(int index, long seed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e92", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 9 but slot 0. It is the message for a null string in put(String, String).
     */
    private static String nullStringMessage(int index, long seed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e80", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 10 and slot 9. It starts the save-failure message.
     */
    private static String saveFailedPrefix(int index, long seed) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e80", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 11 and slot 10. It ends the save-failure message after the file.
     */
    private static String saveFailedSuffix(int index, long seed) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(BOOTSTRAP(), MethodHandles.lookup(), "\u3e83", INT_LONG()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Holds one link result per cell. Each result is either a linked value or the LinkageError
     * that linking raised.
     */
    private static final class Linkage {
        /**
         * There are twelve cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 11 hold
         * the accessors' call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError failure;

        Linkage(Object value, LinkageError failure) {
            this.value = value;
            this.failure = failure;
        }

        /**
         * compareAndSet keeps whichever result was stored first. A thread that loses a race gets
         * the winner's result from the get that follows, so all callers share one link outcome.
         */
        static Linkage keep(int cell, Object value, LinkageError failure) {
            cells.compareAndSet(cell, null, new Linkage(value, failure));
            return cells.get(cell);
        }

        /**
         * A stored failure is thrown on every call, so a failed link is never retried.
         */
        Object get() {
            if (failure != null)
                throw failure;
            return value;
        }

        /**
         * arguments[0] is the bootstrap handle's Lookup, arguments[1] the name and arguments[2]
         * the MethodType. Errors pass through unchanged, and any other throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                // The target must have exactly the requested type, or invokeExact in the accessors
                // would fail later.
                if (!((CallSite) site).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters. The identity
         * handle for the class in arguments[2] checks the result against that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the exception type picks the error,
         * with IncompatibleClassChangeError as the fallback when no more specific type applies.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                e = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                e = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                e = new NoSuchFieldError(ex.getMessage());
            // The cause is the exception's own cause when there is one, else the exception itself,
            // so the original trace stays reachable.
            e.initCause(ex.getCause() == null ? ex : ex.getCause());
            return e;
        }

        /**
         * Works like rethrow above: it throws t unchecked and never returns, which lets accessors
         * write "throw Linkage.pass(t)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
