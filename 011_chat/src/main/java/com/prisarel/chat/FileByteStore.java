/*
 * Keeps a map from string keys to byte arrays in memory and persists it to one file in a versioned
 * binary layout. The constructor loads at once. The string, byte and boolean helpers all funnel
 * through put and getBytes, and save writes the whole map back. When the file is absent, load
 * migrates entries from a legacy file in the same directory, saves, then deletes the legacy file.
 * Error message texts come from private static helpers that link a cached call site to the static
 * method a, which decrypts a table entry on first use and caches it.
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
 * Instance state is the map plus its backing file; put, remove and edit change only memory until
 * save is called, and every public method locks on the instance.
 */
public class FileByteStore {
    /**
     * Used only by load, to derive the legacy file name.
     */
    private final String name;
    private final File file;
    /**
     * put stores the caller's array without copying and getBytes returns that same array, so
     * mutating it changes the stored value; HashMap order decides the order save writes entries.
     */
    private final Map<String, byte[]> entries = new HashMap<>();

    public FileByteStore(String name, File file) {
        this.name = name;
        this.file = file;
        // Any IOException during this load reaches the caller of the constructor as a
        // RuntimeException.
        this.load();
    }

    public synchronized FileByteStore put(String key, byte[] value) {
        // Null values are refused because save writes bytes.length for every entry.
        if (value == null) throw new IllegalArgumentException(nullBytesMessage(1, SITE_KEY));
        entries.put(key, value);
        return this;
    }

    public synchronized FileByteStore putString(String key, String value) {
        if (value == null) throw new IllegalArgumentException(nullStringMessage(0, SITE_KEY));
        // Encoded as UTF-8, matching the decoding in getStringOr, so strings round-trip.
        return put(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized FileByteStore putByte(String key, byte value) {
        // One-byte array; getByte reads only index 0 of whatever is stored.
        byte[] entry = new byte[1];
        entry[0] = value;
        return put(key, entry);
    }

    public synchronized FileByteStore putBoolean(String key, boolean value) {
        // getBoolean treats only a stored 1 as true, so the two values written here read back
        // exactly.
        byte entry = value ? (byte) 1 : (byte) 0;
        return putByte(key, entry);
    }

    public synchronized FileByteStore edit(String key, Consumer<ByteWriter> consumer) {
        // Whatever ResourceOpener.toBytes builds from the consumer replaces the key's value
        // through put.
        return put(key, ResourceOpener.toBytes(consumer));
    }

    public synchronized FileByteStore remove(String key) {
        // Removing an absent key changes nothing; the file reflects removals only after save.
        entries.remove(key);
        return this;
    }

    public synchronized boolean contains(String key) {
        return entries.containsKey(key);
    }

    @Nullable
    public synchronized byte[] getBytes(String key) {
        // Null for a missing key.
        return entries.get(key);
    }

    @Nullable
    public synchronized String getString(String key) {
        return getStringOr(key, null);
    }

    public synchronized boolean getBooleanOrFalse(String key) {
        // A missing key, an empty value or any first byte other than 1 all yield false.
        return getBoolean(key, false);
    }

    @Nullable
    public synchronized Byte getByteObject(String key) {
        return getByte(key, null);
    }

    public synchronized Byte getByte(String key, @Nullable Byte defaultValue) {
        byte[] bytes = getBytes(key);
        // An empty array counts as missing and gives the default; otherwise only the first byte
        // matters, e.g. a value stored by putString("ab") returns 97.
        return bytes == null || bytes.length <= 0 ? defaultValue : Byte.valueOf(bytes[0]);
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Byte byteObject = getByteObject(key);
        // Compares the numeric value, so a key holding putString("1") reads false, since its first
        // byte is 49.
        return byteObject != null ? byteObject == 1 : defaultValue;
    }

    @Nullable
    public synchronized String getStringOr(String key, String defaultValue) {
        final byte[] bytes = getBytes(key);
        // An empty stored array decodes to "" rather than the default; only a missing key returns
        // defaultValue.
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : defaultValue;
    }

    /**
     * Replaces the map contents wholesale, so unsaved changes are discarded.
     */
    public synchronized void load() {
        try {
            // With no file and no legacy file the store ends empty; if reading fails midway the
            // map keeps the entries read so far.
            entries.clear();
            if (file.exists()) {
                try (BufferedInputStream stream = IoUtils.openInput(file, new OpenOption[0]); DataInputStream inputStream = new DataInputStream(stream)) {
                    // The layout mirrors save: an int version, an int entry count, then per entry
                    // a writeUTF key, an int length and the raw bytes.
                    int version = inputStream.readInt();
                    // only format version 0 is understood
                    if (version > 0) throw new UnsupportedOperationException(
                            versionMessageStart(2, SITE_SEED ^ SITE_MASK) + file
                                    + versionMessageMiddle(3, SITE_SEED ^ SITE_MASK) + version
                                    + versionMessageEnd(4, SITE_SEED ^ SITE_MASK) + 0);
                    // A count of zero leaves the store empty.
                    int size = inputStream.readInt();
                    for (int index = 0; index < size; index++) {
                        String key = inputStream.readUTF();
                        int bytesLength = inputStream.readInt();
                        // The stored length sizes the array directly; readFully throws
                        // EOFException, an IOException, if the file ends early, which lands in the
                        // catch below.
                        byte[] bytes = new byte[bytesLength];
                        inputStream.readFully(bytes);
                        entries.put(key, bytes);
                    }
                }
            } else {
                // migrate entries from the legacy file, then save in the new format and drop the old file
                File legacyFile = new File(file.getParentFile(), name.toLowerCase(Locale.ENGLISH) + legacyFileSuffix(5, SITE_SEED ^ SITE_MASK));
                if (legacyFile.exists()) {
                    // Keys are listed from one section of the legacy file, whose name
                    // legacySection supplies.
                    ChannelFile legacyByteStore = new ChannelFile(legacyFile);
                    for (String key : legacyByteStore.getKeys(legacySection(6, SITE_SEED ^ SITE_MASK))) {
                        // Null or empty legacy keys are skipped.
                        if (key != null && !key.isEmpty()) {
                            String legacyValue = legacyByteStore.getString(key);
                            if (legacyValue != null) {
                                if (!legacyValue.isEmpty()) {
                                    // Only non-empty values go through StringCodec.decodeUtf8; an
                                    // empty value is stored as an empty array.
                                    legacyValue = StringCodec.decodeUtf8(legacyValue);
                                }
                                // Colons become dots, so "a:b" is stored as "a.b"; two legacy keys
                                // that differ only there collapse to one, the later one winning.
                                entries.put(key.replace(':', '.'), legacyValue.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                    }
                    // Saving before deleting means a failed save throws and leaves the legacy file
                    // for the next load to migrate again.
                    save();
                    // If deletion fails, removal is deferred to JVM exit; the new file now exists,
                    // so later loads take the first branch regardless.
                    if (!legacyFile.delete()) legacyFile.deleteOnExit();
                }
            }
        } catch (IOException exception) {
            // Logged and then rethrown wrapped, so callers see a RuntimeException whose cause is
            // the IOException.
            ErrorLogger.log(loadFailureStart(7, SITE_SEED ^ SITE_MASK) + file + loadFailureEnd(8, SITE_KEY), exception, new Object[0]);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Rewrites the whole file from the map on every call.
     */
    public synchronized void save() {
        try {
            // IoUtils prepares the file before the stream opens; a failure there is wrapped like a
            // write failure.
            IoUtils.ensureFileExists(file);
            try (BufferedOutputStream stream = IoUtils.openBufferedOutput(file, new OpenOption[0]); DataOutputStream outputStream = new DataOutputStream(stream)) {
                // Version 0, the only version load accepts.
                outputStream.writeInt(0);
                outputStream.writeInt(entries.size());
                for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                    // writeUTF caps a key at 65535 encoded bytes; a longer key throws
                    // UTFDataFormatException, an IOException, and becomes the RuntimeException
                    // below.
                    outputStream.writeUTF(entry.getKey());
                    byte[] bytes = entry.getValue();
                    // The length prefix lets load allocate the exact array size.
                    outputStream.writeInt(bytes.length);
                    outputStream.write(bytes);
                }
                // Pushes buffered bytes to the file stream before the resources close.
                outputStream.flush();
            }
        } catch (IOException exception) {
            // Unlike load, save wraps the failure without logging it.
            throw new RuntimeException(saveFailureStart(9, SITE_SEED ^ SITE_MASK) + file + saveFailureEnd(10, SITE_SEED ^ SITE_MASK), exception);
        }
    }

    // Looked up by name ("a") from the bootstrap method.
    private static String a(int index, long value) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The cipher key is the caller's long XORed with two constants, so each call site's long
        // argument determines its key.
        long key = value ^ 0xdL ^ 0x65503391F1D6A065L;
        // Decrypts each index once and serves later calls from the cache; nothing locks here, so
        // two first calls may both decrypt and store the same string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failing to obtain either crypto engine becomes a RuntimeException.
                throw new RuntimeException(PermissionStrings.decodeBravo("", (byte) 86, 66));
            }
            // Splits the long into big-endian bytes: byte 0 holds the top 8 bits, and shifting
            // left by position*8 then right by 56 isolates each next byte, so 0x0102030405060708
            // gives 1,2,...,8.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (key << position * 8 >>> 56);
            }
            // The IV is eight zero bytes.
            byte[] iv = new byte[8];
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(iv));
            // Each table entry is Base64 text; it is decoded, decrypted and read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Runs once, from the static initializer, to fill encryptedStrings before any message helper
     * needs it.
     */
    private static void initEncryptedStrings() {
        try {
            long key;
            decryptKey = -1901248806681683128L;
            key = decryptKey ^ 0x65503391F1D6A065L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (key << position * 8 >>> 56);
            }
            byte[] iv = new byte[8];
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(iv));
            // With end fixed at 1 the loop body runs once with it equal to 0.
            int end = 1;
            for (int it = 0; it < end; ++it) {
                switch (it) {
                    case 0: {
                        // Slots 0 to 10 line up with the index argument each message helper passes
                        // to a.
                        encryptedStrings[0] = MessageFormatterHelper.decodeFoxtrot("", (byte) 101, 70);
                        encryptedStrings[1] = StringTable15.decodeDelta("", (byte) 101, 68);
                        encryptedStrings[2] = DescriptorDecoder2.decodeCharlie("", (byte) 101, 67);
                        encryptedStrings[3] = ErrorStrings.decodeAlpha("", (byte) 101, 65);
                        encryptedStrings[4] = StringDecoderM.decodeDelta("", (byte) 101, 68);
                        encryptedStrings[5] = DescriptorDecoder2.decodeAlpha("", (byte) 101, 65);
                        encryptedStrings[6] = StringDecoderHelper.decodeAlpha("", (byte) 101, 65);
                        encryptedStrings[7] = MessageFormatterHelper.decodeAlpha("", (byte) 101, 65);
                        encryptedStrings[8] = Base64Util.decodeDelta("", (byte) 101, 68);
                        encryptedStrings[9] = ErrorStrings.decodeFoxtrot("", (byte) 101, 70);
                        encryptedStrings[10] = ErrorStrings.decodeEcho("", (byte) 101, 69);
                    } break;
                    case 2: {
                        encryptedStrings[0] = PermissionStrings.decodeCharlie("", (byte) 101, 67);
                    } break;
                    case 4: {
                        encryptedStrings[0] = MessageStrings.decodeCharlie("", (byte) 101, 67);
                    } break;
                    case 1: {
                        encryptedStrings[0] = ErrorMessageDecoder.decodeEcho("", (byte) 101, 69);
                        encryptedStrings[1] = CommandStrings.decodeCharlie("", (byte) 101, 67);
                        encryptedStrings[2] = ChannelStrings.decodeBravo("", (byte) 101, 66);
                        encryptedStrings[3] = SoundStrings.decodeFoxtrot("", (byte) 101, 70);
                        encryptedStrings[4] = Base64Util.decodeCharlie("", (byte) 101, 67);
                        encryptedStrings[5] = ChatChannelStrings.decodeBravo("", (byte) 101, 66);
                        encryptedStrings[6] = MessageDecoderHelper.decodeAlpha("", (byte) 101, 65);
                        encryptedStrings[7] = ExceptionMessages2.decodeFoxtrot("", (byte) 101, 70);
                        encryptedStrings[8] = StringDecoderM.decodeCharlie("", (byte) 101, 67);
                        encryptedStrings[9] = SoundStrings.decodeCharlie("", (byte) 101, 67);
                        encryptedStrings[10] = DescriptorDecoder2.decodeFoxtrot("", (byte) 101, 70);
                    } break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure escapes unwrapped through rethrow; since this runs during class
            // initialization, the class then fails to initialize.
            throw rethrow(thrown);
        }
    }

    // Bootstrap for the string call sites: links them to the static method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType type) {
        try {
            // The resolved static method is adapted with asType to the requested site type; an
            // incompatible type throws here and is reported by the catch below.
            return new MutableCallSite(lookup.findStatic(FileByteStore.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decodeCharlie("", (byte) 12, 67),
                            FileByteStore.class.getClassLoader()))
                    .asType(type));
        } catch (Exception exception) {
            // Lookup or adaptation failures are rethrown with the site name and type in the
            // message.
            throw new RuntimeException(LinkErrorStrings.decodeEcho("", (byte) 12, 69) + siteName
                    + MessageFormatterHelper.decodeFoxtrot("", (byte) 12, 70) + type.toString(), exception);
        }
    }

    /**
     * The unchecked cast lets a checked Throwable escape without a throws clause; the return type
     * lets callers write throw rethrow(x) so the compiler treats the path as ended.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches this site; the first call links it and stores the outcome, including a
     * LinkageError, so later calls rethrow that same error instead of relinking.
     */
    private static String versionMessageStart(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site runs the bootstrap with a lookup, a name and siteType, then checks
                // that the result matches.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact demands the exact types (int, long)String, so the cast and argument
            // types must stay as written or the call throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Whatever the target throws propagates unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by all eleven message helpers.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(FileByteStore.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are mapped to a LinkageError so the cell only ever holds
                // that type of error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's (Lookup, String, MethodType)Object signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Linkage.site checks the linked target against exactly this type.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as versionMessageStart, cached in cell 2.
     */
    private static String versionMessageMiddle(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 3.
     */
    private static String versionMessageEnd(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 4; its result forms the legacy file name in load.
     */
    private static String legacyFileSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 5.
     */
    private static String legacySection(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 6.
     */
    private static String loadFailureStart(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 7.
     */
    private static String loadFailureEnd(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 8; used by putString.
     */
    private static String nullStringMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 9.
     */
    private static String saveFailureStart(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 10.
     */
    private static String saveFailureEnd(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 11; used by put.
     */
    private static String nullBytesMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches the linked call sites (or the linkage error) per cell.
    private static final class Linkage {
        /**
         * Twelve cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 11 hold one call
         * site per message helper.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first stored result; a thread that loses the race returns the
         * winner's, so all threads see one outcome per cell.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A non-CallSite result or a target type differing from arguments[2] is rejected;
                // both become BootstrapMethodError in the catch below, while Errors pass through
                // untouched.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with Lookup first, then passes its
         * result through an identity handle for the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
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

        /**
         * A LinkageError cause is returned as is; otherwise the subtype follows the exception
         * kind, e.g. NoSuchMethodException gives NoSuchMethodError, and other kinds fall back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            // The cause becomes the original's cause when present, else the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked-throw device as rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Computed by Long.reverse during class initialization; the message helpers receive either
     * SITE_SEED ^ SITE_MASK or SITE_KEY as their long.
     */
    private static final long SITE_SEED = Long.reverse(1358495102306531751L);
    private static final long SITE_MASK = Long.reverse(-5764607523034234880L);
    private static final long SITE_KEY = Long.reverse(-6711955429941397081L);

    /**
     * Assigned by initEncryptedStrings.
     */
    private static long decryptKey;
    /**
     * Eleven slots, indexed by the index argument passed to a.
     */
    private static String[] decryptedStrings = new String[11];
    private static String[] encryptedStrings = new String[11];

    static {
        // Static initializers run in textual order, so the arrays above already exist when this
        // runs; moving the block above them would leave initEncryptedStrings writing into null
        // arrays.
        initEncryptedStrings();
    }
}
