/*
 * Keeps named byte arrays in an in-memory map and persists them to one binary file. The file holds
 * an int version, an int entry count, and then each entry as a UTF name, an int length and the raw
 * bytes; load() and save() read and write that layout in the same order. When the file is absent,
 * load() imports entries from a legacy file read through Accessor, saves them, and deletes the
 * legacy file. Typed helpers for bytes, booleans and strings sit on put/getBytes. Exception
 * messages come from the decryptSite methods, which link a call site on first use to the static
 * method a(), whose encrypted text the static initializer fills in.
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
import java.util.Iterator;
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
 * Every public instance method is synchronized on the store, so concurrent callers see a
 * consistent map. Nothing is written to disk until save() runs, except during the legacy import
 * inside load().
 */
public class ChatFileStore {

    /**
     * Path of the binary store; load() reads it and save() creates and overwrites it.
     */
    private final File file;
    private static int defaultFlag;
    private static int formatVersion;
    private static long loadErrorSeed1;
    private static int noOpenOptions;
    private static int closeIndexOut3;
    private static int versionErrorIndex;
    private static int falseBit;
    private static int decryptedCacheSize;
    private static int trueByte;
    /**
     * Only used to build the legacy file name, lowercased, in load().
     */
    private final String storeName;
    /**
     * Per-index cache of plaintext produced by a(); a null slot means that index has not been
     * decrypted yet.
     */
    private static String[] decryptedStrings;
    private static long saveErrorSeed1;
    private static int noInputOptions;
    private static int closeIndexIn2;
    private static long nullStringSeed2;
    private static final int unusedFlag;
    private static int separatorChar;
    private static int zeroValue2;
    private static int byteLength;
    private static int loadErrorIndex;
    private static int legacySuffixIndex;
    private static int versionErrorMiddleIndex;
    private static long versionErrorMiddleSeed;
    private static int closeIndexOut4;
    private static long nullStringSeed1;
    private static long decryptKey;
    private static long loadErrorSuffixSeed1;
    private static int closeIndexIn;
    private static long loadErrorSeed2;
    private static int versionErrorSuffixIndex;
    private static long nullBytesSeed2;
    private static int closeIndexOut;
    private static long legacySuffixSeed;
    private static int valueIndex;
    private static int saveErrorSuffixIndex;
    /**
     * Backing map from key to stored bytes; the arrays are held by reference, as put and getBytes
     * pass them in and out.
     */
    private final Map<String, byte[]> entries = new HashMap<>();
    private static long saveErrorSeed2;
    private static int encodedCount;
    private static long versionErrorSuffixSeed;
    private static int saveErrorIndex;
    private static int zeroIndex;
    private static int replacementChar;
    private static int closeIndexOut2;
    private static long versionErrorSeed;
    private static int trueBit;
    private static long nullBytesSeed1;
    /**
     * Base64 text per index, filled by initEncryptedStrings() and decoded on demand by a() at the
     * same index.
     */
    private static String[] encryptedStrings;
    private static int falseByte;
    private static int versionHeader;
    private static long legacySectionSeed;
    private static int nullStringIndex = Integer.reverse(0);
    private static int loadErrorSuffixIndex;
    private static int trueValue;
    private static long loadErrorSuffixSeed2;
    private static int closeIndexIn3;
    private static int loopStart;
    private static long saveErrorSuffixSeed;
    private static int closeIndexIn4;
    private static int legacySectionIndex;
    private static int nullBytesIndex;

    static {
        // Every static constant the instance methods use as an array index, seed, flag, byte value
        // or character is set here from a bit-reversal or shift expression, so they are all fixed
        // before any instance exists.
        nullStringSeed1 = Long.reverse(3279281125601836670L);
        nullStringSeed2 = Long.reverse(-4323455642275676160L);
        defaultFlag = Integer.reverse(0);
        trueByte = Integer.reverse(Integer.MIN_VALUE);
        trueBit = Integer.reverse(Integer.MIN_VALUE);
        falseBit = (0 >>> 251 | 0 << -251) & ~0;
        trueValue = (128 >>> 231 | 128 << ~231 + 1) & ~0;
        falseByte = (0 >>> 190 | 0 << -190) & ~0;
        valueIndex = Integer.reverse(0);
        byteLength = (1 >>> 128 | 1 << ~128 + 1) & ~0;
        zeroIndex = Integer.reverse(0);
        nullBytesIndex = Integer.reverse(Integer.MIN_VALUE);
        nullBytesSeed1 = Long.reverse(3279281125601836670L);
        nullBytesSeed2 = Long.reverse(-4323455642275676160L);
        noInputOptions = 0 >>> 138 | 0 << -138;
        versionErrorIndex = 1 >>> 63 | 1 << -63;
        versionErrorSeed = Long.reverse(-1620635268977262978L);
        versionErrorMiddleIndex = (48 >>> 132 | 48 << -132) & ~0;
        versionErrorMiddleSeed = Long.reverse(-1620635268977262978L);
        versionErrorSuffixIndex = Integer.reverse(536870912);
        versionErrorSuffixSeed = Long.reverse(-1620635268977262978L);
        formatVersion = Integer.reverse(0);
        loopStart = Integer.reverse(0);
        closeIndexIn = Integer.reverse(0);
        closeIndexIn2 = Integer.reverse(0);
        closeIndexIn4 = 0 >>> 103 | 0 << ~103 + 1;
        closeIndexIn3 = Integer.reverse(0);
        legacySuffixIndex = Integer.reverse(-1610612736);
        legacySuffixSeed = Long.reverse(-1620635268977262978L);
        legacySectionIndex = 98304 >>> 78 | 98304 << ~78 + 1;
        legacySectionSeed = Long.reverse(-1620635268977262978L);
        separatorChar = 1073741831 >>> 29 | 1073741831 << -29;
        replacementChar = Integer.reverse(1946157056);
        loadErrorIndex = -2147483645 >>> 63 | -2147483645 << ~63 + 1;
        loadErrorSeed1 = Long.reverse(3279281125601836670L);
        loadErrorSeed2 = Long.reverse(-4323455642275676160L);
        loadErrorSuffixIndex = Integer.reverse(268435456);
        loadErrorSuffixSeed1 = Long.reverse(3279281125601836670L);
        loadErrorSuffixSeed2 = Long.reverse(-4323455642275676160L);
        noOpenOptions = Integer.reverse(0);
        versionHeader = Integer.reverse(0);
        closeIndexOut = 0 >>> 249 | 0 << ~249 + 1;
        closeIndexOut2 = 0 >>> 125 | 0 << ~125 + 1;
        closeIndexOut3 = Integer.reverse(0);
        closeIndexOut4 = Integer.reverse(0);
        saveErrorIndex = Integer.reverse(-1879048192);
        saveErrorSeed1 = Long.reverse(3279281125601836670L);
        saveErrorSeed2 = Long.reverse(-4323455642275676160L);
        saveErrorSuffixIndex = 640 >>> 198 | 640 << ~198 + 1;
        saveErrorSuffixSeed = Long.reverse(-1620635268977262978L);
        decryptedCacheSize = (352 >>> 133 | 352 << -133) & ~0;
        encodedCount = 369098752 >>> 89 | 369098752 << -89;
        zeroValue2 = (0 >>> 164 | 0 << ~164 + 1) & ~0;
        // Both arrays are allocated before initEncryptedStrings() runs, because that method writes
        // into encryptedStrings by index; moving the call above these lines would fail on a null
        // array.
        decryptedStrings = new String[decryptedCacheSize];
        encryptedStrings = new String[encodedCount];
        initEncryptedStrings();
        // The final field is assigned last, after the string tables are filled.
        unusedFlag = zeroValue2;
    }

    // call-site bootstrap; looked up by the name "c"
    private static final Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(
                    ChatFileStore.class,
                    new String(new byte[]{0x61}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decode(
                            "\u00d1\u00f3\u00f5\u00d5\u00f9\u0118\u0110\u0126\u0112\u00e1\u011f\u0115\u0123\u011d\u00e6\u010b\u012d\u012c\u0124\u012a\u0124\u00f9",
                            (byte) 21, 65), ChatFileStore.class.getClassLoader()))
                    .asType(type));
        } catch (final Exception exception) {
            throw new RuntimeException(StringDecoderE3.unscramble(
                    "\u0457\u0464\u0463\u0426\u0466\u0462\u045d\u0466\u0471\u0460\u042d\u0462\u0468\u0462\u0476\u0432\u07bc\u07cd\u07af\u07a7\u07d0\u079d\u07aa\u07d1\u07c2\u07bf\u07d4\u07d8\u07cf\u044b",
                    (byte) 21, 68) + name
                    + BirchStrings.restore("\u050b", (byte) 21, 70) + type.toString(), exception);
        }
    }

    /**
     * The (int, long) -> String type each decryptSite method asks for; CallSiteLinker.site()
     * rejects a call site whose target type is not exactly this, and invokeExact relies on the
     * match.
     */
    private static final MethodType decryptType() {
        Class<?>[] parameterTypes = new Class<?>[]{
                int.class, long.class};
        MethodType methodType = MethodType.methodType(String.class, parameterTypes);
        return methodType;
    }

    /**
     * Returns a handle to the bootstrap method c, cached in cell 1 of CallSiteLinker.cells. A
     * lookup failure is stored as a LinkageError in the same cell, so every later call rethrows
     * that one error instead of retrying the lookup.
     */
    private static final MethodHandle bootstrapHandle() {
        CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(1);
        if (linker == null)
            try {
                linker = CallSiteLinker.keep(1, MethodHandles
                        .lookup()
                        .findStatic(ChatFileStore.class, "c", bootstrapType()), (LinkageError)null);
            } catch (ReflectiveOperationException exception) {
                linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(exception));
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(1, null, error);
            }
        return (MethodHandle)linker.get();
    }

    /**
     * Holds either a linked value or the LinkageError from trying to link it, one instance per
     * slot of cells, so a result or a failure is computed once and then reused.
     */
    private static final class CallSiteLinker {
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Throws the stored error when linking failed, otherwise returns the stored value; callers
         * never see both.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * compareAndSet only fills an empty slot, so when two threads race, the loser's object is
         * dropped and both return what the winner stored, keeping every caller on the same call
         * site.
         */
        static final CallSiteLinker keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return (CallSiteLinker)cells.get(index);
        }

        /**
         * Runs a bootstrap with (lookup, name, type) and checks that it returned a CallSite whose
         * target type equals args[2]. Errors propagate unchanged and any other Throwable is
         * wrapped in BootstrapMethodError, matching how the JVM reports failed call-site linking.
         */
        static final Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)callSite).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters, then passes its result through an identity handle typed by args[2], so a
         * result of another type fails there. Errors pass through unchanged and other throwables
         * become BootstrapMethodError.
         */
        static final Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into the LinkageError the JVM would raise. A
         * LinkageError cause is returned as is; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
         * IncompatibleClassChangeError, with the underlying cause attached.
         */
        static final LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError)exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            error.initCause((exception.getCause() == null) ? exception : exception.getCause());
            return error;
        }

        /**
         * Twelve slots: slot 1 caches the bootstrap handle and slots 0 and 2 to 11 cache the call
         * sites of decryptSite0 to decryptSite10, one each.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(12);

        /**
         * The unchecked cast to the inferred type T lets a checked Throwable leave a method that
         * does not declare it; the RuntimeException return type lets callers write "throw pass(t)"
         * so the compiler sees the branch end.
         */
        static final <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }

    /**
     * Must match c's parameter list (Lookup, String, MethodType) and its Object return, or
     * findStatic in bootstrapHandle() fails with NoSuchMethodException.
     */
    private static final MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[]{
                MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType methodType = MethodType.methodType(Object.class, parameterTypes);
        return methodType;
    }

    /**
     * The constructor calls load() at once, so creating a store can read, migrate, write or delete
     * files, and throws RuntimeException when that I/O fails.
     */
    public ChatFileStore(String storeName, File file) {
        this.storeName = storeName;
        this.file = file;
        load();
    }

    /**
     * Stores under name the bytes EditorAdapter.toBytes builds from the consumer's writes,
     * replacing any earlier entry; a null result is rejected by put. Returns this so calls can be
     * chained.
     */
    public synchronized ChatFileStore edit(String name, Consumer<DataWriter> consumer) {
        return put(name, EditorAdapter.toBytes(consumer));
    }

    /**
     * Stores the boolean as a single byte through setByte: trueValue for true and falseByte for
     * false.
     */
    public synchronized void setBoolean(String key, boolean value) {
        setByte(key, (byte) (value ? trueValue : falseByte));
    }

    /**
     * Builds a byteLength array with the value at zeroIndex and stores it through put, replacing
     * any earlier entry under the key.
     */
    public synchronized void setByte(String key, byte value) {
        byte[] bytes = new byte[byteLength];
        bytes[zeroIndex] = value;
        put(key, bytes);
    }

    @Nullable
    public synchronized Byte getByte(String key) {
        // A missing key yields null here, since the default passed on is null.
        return getByte(key, (Byte) null);
    }

    /**
     * Returns the byte at valueIndex when an entry exists and is non-empty; a missing key and a
     * zero-length entry both give def. For example, after putString("k", "") the entry has length
     * 0, so getByte("k", b) returns b.
     */
    public synchronized Byte getByte(String key, @Nullable Byte def) {
        byte[] bytes = getBytes(key);
        return bytes != null && bytes.length > 0 ? Byte.valueOf(bytes[valueIndex]) : def;
    }

    /**
     * A null value is rejected with a message from decryptSite10; an empty string is stored as a
     * zero-length array.
     */
    public synchronized void putString(String key, String value) {
        if (value == null) throw new IllegalArgumentException(decryptSite10(nullStringIndex, nullStringSeed1 ^ nullStringSeed2));
        put(key, value.getBytes(StandardCharsets.UTF_8));
    }

    @Nullable
    public synchronized String getString(String key) {
        // A missing key yields null here, since the default passed on is null.
        return getString(key, null);
    }

    /**
     * Decodes the whole stored array as UTF-8, whatever method wrote it, so an entry from setByte
     * or edit is also read back as text.
     */
    @Nullable
    public synchronized String getString(String key, String def) {
        byte[] bytes = getBytes(key);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : def;
    }

    /**
     * A missing key falls back to defaultFlag != 0.
     */
    public synchronized boolean getFlag(String key) {
        return getBoolean(key, defaultFlag != 0);
    }

    /**
     * A missing key gives def. A stored byte equal to trueByte yields the low bit of trueBit; any
     * other byte yields the low bit of falseBit. The Byte is unboxed and compared as a signed int,
     * so a stored 0x80 takes part as -128.
     */
    public synchronized boolean getBoolean(String key, boolean def) {
        Byte value = getByte(key);
        return (value != null) ? ((value == trueByte) ? (trueBit & 1) != 0 : (falseBit & 1) != 0) : def;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes the entry in memory
     * and what save() writes next.
     */
    @Nullable
    public synchronized byte[] getBytes(String key) {
        return entries.get(key);
    }

    public synchronized boolean contains(String key) {
        return entries.containsKey(key);
    }

    /**
     * Clearing first means a reload drops any changes not yet saved, and a missing file with no
     * legacy file leaves the store empty.
     */
    public synchronized void load() {
        try {
            // load file
            entries.clear();
            if (file.exists()) {
                try (
                        BufferedInputStream inputStream = FileUtils.openInput(file, new OpenOption[noInputOptions]);
                        DataInputStream dataInputStream = new DataInputStream(inputStream)
                ) {
                    // A file shorter than the header makes readInt throw EOFException, which the
                    // outer catch logs and rethrows wrapped.
                    int version = dataInputStream.readInt();
                    // A version above zero is refused. UnsupportedOperationException is unchecked,
                    // so it escapes the IOException handler without being logged; the map has
                    // already been cleared at that point.
                    if (version > 0) {
                        throw new UnsupportedOperationException(decryptSite3(versionErrorIndex, versionErrorSeed) + file + decryptSite4(versionErrorMiddleIndex, versionErrorMiddleSeed) + version + decryptSite5(versionErrorSuffixIndex, versionErrorSuffixSeed) + formatVersion);
                    }
                    // A negative count leaves the loop body unrun, so the store ends up empty
                    // without an error.
                    int size = dataInputStream.readInt();
                    for (int i = loopStart; i < size; i++) {
                        // decode
                        String name = dataInputStream.readUTF();
                        int length = dataInputStream.readInt();
                        // A negative length makes the array allocation throw
                        // NegativeArraySizeException, which the IOException handler does not
                        // catch; a length beyond the remaining data makes readFully throw
                        // EOFException.
                        byte[] data = new byte[length];
                        dataInputStream.readFully(data);
                        // If a name appears twice, the later entry replaces the earlier one.
                        entries.put(name, data);
                    }
                }
            } else {
                // migrate the legacy file, if present
                File old = new File(file.getParentFile(), storeName.toLowerCase(Locale.ENGLISH) + decryptSite6(legacySuffixIndex, legacySuffixSeed));
                if (old.exists()) {
                    Accessor conf = new Accessor(old);
                    // Walks the keys Accessor lists under a fixed section; null or empty keys are
                    // skipped.
                    for (String path : conf.listKeys(decryptSite7(legacySectionIndex, legacySectionSeed))) {
                        if (path != null && !path.isEmpty()) {
                            String value = conf.readValue(path);
                            if (value == null) continue;
                            // Only non-empty values go through StringCrypt.decodeText; an empty
                            // value is kept and stored as a zero-length array.
                            if (!value.isEmpty()) {
                                value = StringCrypt.decodeText(value);
                            }
                            // A value that decodes to null is dropped rather than stored.
                            if (value != null) {
                                // Each occurrence of separatorChar in the legacy key is replaced
                                // by replacementChar to form the new key.
                                entries.put(path.replace((char) separatorChar, (char) replacementChar), value.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                    }
                    // Saving comes before deleting, so the legacy file is removed only after
                    // save() returns; if save() throws, its RuntimeException escapes this method
                    // and the legacy file stays for the next attempt. If deletion fails now,
                    // deleteOnExit retries when the JVM exits.
                    save();
                    if (!old.delete()) old.deleteOnExit();
                }
            }
        } catch (IOException exception) {
            // The failure is logged with the file path and then rethrown unchecked, so
            // constructors and callers do not have to handle IOException.
            Logger2.log(decryptSite8(loadErrorIndex, loadErrorSeed1 ^ loadErrorSeed2) + file + decryptSite9(loadErrorSuffixIndex, loadErrorSuffixSeed1 ^ loadErrorSuffixSeed2), exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Rewrites the whole file from the map in the layout load() reads: header int, entry count,
     * then name, length and bytes per entry.
     */
    public synchronized void save() {
        try {
            // FileUtils.createNewFile runs before the output stream opens.
            FileUtils.createNewFile(file);
            try (BufferedOutputStream outputStream = FileUtils.openOutput(file, new OpenOption[noOpenOptions]);
                 DataOutputStream dataOutputStream = new DataOutputStream(outputStream)) {
                // load() refuses any version above zero, so this header must stay at zero or below
                // for the file to load again.
                dataOutputStream.writeInt(versionHeader);
                dataOutputStream.writeInt(entries.size());
                // Entries are written in HashMap iteration order, which can differ from insertion
                // order; load() does not depend on order.
                Iterator<Map.Entry<String, byte[]>> it = entries.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, byte[]> value = it.next();
                    // writeUTF throws UTFDataFormatException, an IOException, for a key whose
                    // modified UTF-8 form exceeds 65535 bytes; that surfaces here as a
                    // RuntimeException after part of the file has been written.
                    dataOutputStream.writeUTF(value.getKey());
                    byte[] data = value.getValue();
                    dataOutputStream.writeInt(data.length);
                    dataOutputStream.write(data);
                }
                // Flushing inside the try pushes the buffered bytes out before the streams close,
                // so a write error is raised while still inside this try.
                dataOutputStream.flush();
            }
        } catch (IOException exception) {
            // A write failure is rethrown unchecked, as load() also does after logging its
            // IOException.
            throw new RuntimeException(decryptSite0(saveErrorIndex, saveErrorSeed1 ^ saveErrorSeed2) + file + decryptSite1(saveErrorSuffixIndex, saveErrorSuffixSeed), exception);
        }
    }

    /**
     * Null bytes are rejected with a message from decryptSite2; the array is stored by reference
     * and the store is returned for chaining.
     */
    public synchronized ChatFileStore put(String key, byte[] bytes) {
        if (bytes == null) throw new IllegalArgumentException(decryptSite2(nullBytesIndex, nullBytesSeed1 ^ nullBytesSeed2));
        entries.put(key, bytes);
        return this;
    }

    /**
     * Removing a missing key does nothing; the removal reaches the file only at the next save().
     */
    public synchronized ChatFileStore remove(String key) {
        entries.remove(key);
        return this;
    }

    // string decryptor; looked up by the name "a" from the call-site bootstrap
    private static final String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key = key ^ 0x23L;
        key = key ^ 0x11959e15310ad775L;
        // Only the first request for an index pays for cipher setup and decryption.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(
                        new String(new byte[]{0x44, 0x45, 0x53, 0x2f, 0x43, 0x42, 0x43, 0x2f, 0x50, 0x4b, 0x43, 0x53, 0x35, 0x50, 0x61, 0x64, 0x64, 0x69, 0x6e, 0x67}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{0x44, 0x45, 0x53}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // A missing algorithm or provider is reported as a RuntimeException with a fixed
                // message.
                throw new RuntimeException(StringDecoderG.decode(
                        "\u0120\u012d\u012c\u00ef\u012f\u012b\u0126\u012f\u013a\u0129\u00f6\u012b\u0131\u012b\u013f\u00fb\u0485\u0496\u0478\u0470\u0499\u0466\u0473\u049a\u048b\u0488\u049d\u04a1\u0498",
                        (byte) 31, 65));
            }
            // Splits the 64-bit key into eight bytes, most significant first: byte i is (key <<
            // 8*i) >>> 56. For example, a key of 0x0102030405060708 gives bytes 01, 02 through 08
            // in that order.
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
                bytes[i] = (byte) (key << i * 8 >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE; the key comes from a DESKeySpec over the eight bytes,
            // with a fresh eight-byte IvParameterSpec.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // The text at the same index of encryptedStrings is Base64-decoded, decrypted, and
            // read as UTF-8 before caching.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Links a call site once, caches it in cell 0, then invokes its target with the same index and
     * seed. A linking failure is stored in the cell and rethrown on every later call. invokeExact
     * requires the exact (int, long) -> String type, which site() checks. Used for the start of
     * the save() failure message.
     */
    private static final String decryptSite0(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(0);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(0, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged, checked ones included, instead of
            // wrapping it.
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 2; supplies the end of the save() failure message.
     */
    private static final String decryptSite1(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(2);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(2, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 3; supplies the message for null bytes in put.
     */
    private static final String decryptSite2(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(3);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(3, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 4; supplies the start of the version error in load().
     */
    private static final String decryptSite3(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(4);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(4, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 5; supplies the text placed between the file and the version in the
     * version error.
     */
    private static final String decryptSite4(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(5);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(5, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 6; supplies the text after the version number, before
     * formatVersion.
     */
    private static final String decryptSite5(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(6);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(6, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 7; supplies the suffix appended to the lowercased store name for
     * the legacy file.
     */
    private static final String decryptSite6(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(7);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(7, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 8; supplies the section whose keys load() imports from the legacy
     * file.
     */
    private static final String decryptSite7(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(8);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(8, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 9; supplies the start of the message logged when load() fails.
     */
    private static final String decryptSite8(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(9);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(9, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 10; supplies the end of that logged load() message.
     */
    private static final String decryptSite9(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(10);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(10, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same scheme through cell 11, the last slot of cells; supplies the message for a null value
     * in putString.
     */
    private static final String decryptSite10(int index, long seed) {
        try {
            CallSiteLinker linker = (CallSiteLinker)CallSiteLinker.cells.get(11);
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), (LinkageError)null);
                } catch (LinkageError error) {
                    linker = CallSiteLinker.keep(11, null, error);
                }
            }
            return

                    (String)((CallSite)linker.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same sneaky-throw trick as CallSiteLinker.pass, used by initEncryptedStrings() to rethrow
     * any failure unchanged.
     */
    private static final <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Runs once from the static initializer and fills encryptedStrings with the Base64 text a()
     * decrypts by index. The key is derived the same way a() derives its own.
     */
    private static void initEncryptedStrings() {
        try {
            decryptKey = 9115220005596316084L;
            long key = decryptKey ^ 0x11959e15310ad775L;
            Cipher cipher = Cipher.getInstance(
                    new String(new byte[]{0x44, 0x45, 0x53, 0x2f, 0x43, 0x42, 0x43, 0x2f, 0x50, 0x4b, 0x43, 0x53, 0x35, 0x50, 0x61, 0x64, 0x64, 0x69, 0x6e, 0x67}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{0x44, 0x45, 0x53}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
                bytes[i] = (byte) (key << i * 8 >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            int limit = 1;
            for (int index = 0; index < limit; index++) {
                // Case 0 fills slots 0 through 10, one for each call-site index the decryptSite
                // methods pass, from the text the decoder helpers return.
                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringDecoderC3.decipher(
                                "\u0106\u0119\u00fb\u012e\u0128\u00fe\u00e9\u00fd\u012a\u011d\u010f\u010f\u00f3\u0136\u0137\u012a\u00f2\u0134\u00f7\u0113\u012c\u0119\u00f8\u0123\u013c\u011b\u0131\u0132\u0149\u0104\u012b\u0102",
                                (byte) 26, 66);
                        encryptedStrings[1] = StringDecoderF.decode(
                                "\u0106\u0119\u00fb\u012e\u0128\u00fe\u00e9\u00fd\u012a\u011d\u010f\u010f\u00f3\u0136\u0137\u012a\u00f2\u0134\u00f7\u0113\u012c\u0119\u00f8\u0123\u013c\u011b\u0131\u0132\u0149\u0104\u012b\u0102",
                                (byte) 26, 65);
                        encryptedStrings[2] = StringDecoderB2.reveal(
                                "\u0521\u0550\u0552\u050e\u0531\u0526\u0512\u0529\u054e\u052d\u0555\u0559\u0513\u0529\u0528\u052e\u0547\u053a\u0560\u051a\u051e\u053c\u0529\u052a",
                                (byte) 26, 69);
                        encryptedStrings[3] = StringDecoderC4.decode(
                                "\u0103\u00e3\u0118\u010e\u010c\u012d\u0102\u0134\u011c\u0121\u010f\u0128\u0126\u0127\u0110\u010a\u0131\u0117\u010a\u012a\u0134\u0112\u0116\u0118\u011a\u0110\u00ff\u0143\u0135\u0120\u011e\u0143\u0107\u013f\u0126\u0138\u0120\u013c\u012b\u013f\u011f\u0125\u0108\u0141\u010e\u0118\u0122\u012c\u0146\u010f\u0117\u015f\u011c\u013b\u011f\u0140\u0139\u012d\u0133\u0145\u0166\u0149\u0121\u016c",
                                (byte) 26, 65);
                        encryptedStrings[4] = DescriptorStrings.reveal(
                                "\u052f\u050b\u0519\u0510\u0551\u053c\u0513\u051e\u0558\u0545\u052d\u051e",
                                (byte) 26, 69);
                        encryptedStrings[5] = StringDecoder02.unscramble(
                                "\u0449\u046d\u0451\u044f\u0470\u045b\u045f\u047c\u045c\u043d\u0474\u044b",
                                (byte) 26, 68);
                        encryptedStrings[6] = StringDecoderB.unscramble(
                                "\u0453\u043a\u044a\u047b\u043e\u0481\u043f\u0454\u0462\u045e\u0466\u044b",
                                (byte) 26, 68);
                        encryptedStrings[7] = StringDecoderC.decipher(
                                "\u00fe\u012d\u012f\u00eb\u010e\u0103\u00ef\u0106\u012b\u010a\u0130\u0137\u0109\u0124\u00f6\u0115\u00fa\u0131\u00f5\u00ff\u010b\u012f\u0106\u0107",
                                (byte) 26, 66);
                        encryptedStrings[8] = StringDecoderD3.unmask(
                                "\u0452\u0438\u046b\u0437\u0457\u046b\u0438\u046b\u0441\u0474\u044e\u044b",
                                (byte) 26, 67);
                        encryptedStrings[9] = StringDecoderD3.unmask(
                                "\u044e\u047d\u047f\u043b\u045e\u0453\u043f\u0456\u047b\u045a\u0483\u0464\u0464\u0471\u046b\u0441\u048b\u0463\u048f\u0488\u0449\u047f\u0456\u0457",
                                (byte) 26, 67);
                        encryptedStrings[10] = StringDecoderD3.decode(
                                "\u0102\u00e8\u011b\u00e7\u0107\u011b\u00e8\u011b\u00f1\u0124\u00fe\u00fb",
                                (byte) 26, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderF2.decode(
                                "\u0106\u0119\u00fb\u012e\u0128\u00fe\u00e9\u00fd\u012a\u011d\u010f\u010f\u00f3\u0136\u0137\u012a\u00f2\u0134\u00f7\u0113\u012c\u011b\u00fd\u0120\u013d\u0124\u0147\u0125\u013b\u0137\u011e\u0134\u0116\u011e\u0129\u0137\u013e\u0109\u0133\u012b\u0106\u011d\u0150\u011b",
                                (byte) 26, 65);
                        encryptedStrings[1] = StringDecoderE3.unscramble(
                                "\u0456\u0469\u044b\u047e\u0478\u044e\u0439\u044d\u047a\u046d\u045f\u045f\u0443\u0486\u0487\u047a\u0442\u0484\u0447\u0463\u047c\u046c\u0448\u0490\u046d\u0486\u046a\u0486\u0458\u0454\u0476\u0495",
                                (byte) 26, 68);
                        encryptedStrings[2] = StringDecoderF.restore(
                                "\u0521\u0550\u0552\u050e\u0531\u0526\u0512\u0529\u054e\u052d\u0554\u0548\u0546\u0530\u0528\u0518\u0533\u0558\u0535\u053f\u051e\u054e\u053e\u0525\u0553\u0567\u0565\u0523\u0525\u0526\u0546\u0526",
                                (byte) 26, 70);
                        encryptedStrings[3] = StringDecoderD3.unscramble(
                                "\u0453\u0433\u0468\u045e\u045c\u047d\u0452\u0484\u046c\u0471\u045f\u0478\u0476\u0477\u0460\u045a\u0481\u0467\u045a\u047a\u0484\u0462\u0466\u0468\u046a\u0460\u044f\u0493\u0485\u0470\u046e\u0493\u0457\u048f\u0476\u0488\u0470\u048c\u047b\u048f\u046f\u0475\u0458\u0491\u045e\u0468\u0472\u047c\u0496\u045f\u0467\u04af\u046c\u048f\u0492\u04ab\u0483\u047e\u0494\u04b8\u04b7\u0494\u04a8\u048b\u0491\u04ac\u04ac\u04b0\u04ac\u0478\u0492\u049f\u049b\u04a4\u04a6\u048b",
                                (byte) 26, 68);
                        encryptedStrings[4] = StringDecoderD2.decode(
                                "\u00f5\u0102\u012e\u00ef\u012d\u0130\u0131\u00ea\u00fd\u0136\u0130\u00fb",
                                (byte) 26, 65);
                        encryptedStrings[5] = StringDecoderH.unscramble(
                                "\u045c\u0476\u0452\u044f\u0449\u043b\u0483\u045c\u0454\u043e\u044e\u044b",
                                (byte) 26, 68);
                        encryptedStrings[6] = StringDecoderA2.unmask(
                                "\u047c\u045d\u045a\u0472\u0476\u0473\u0483\u0477\u0483\u047c\u0456\u044b",
                                (byte) 26, 67);
                        encryptedStrings[7] = StringDecoderB2.restore(
                                "\u0521\u0550\u0552\u050e\u0531\u0526\u0512\u0529\u054e\u052d\u0556\u0531\u052c\u052a\u0533\u053b\u0556\u0551\u0540\u054a\u051b\u053b\u0564\u0546\u055e\u055c\u053b\u0561\u0563\u0544\u0547\u0563",
                                (byte) 26, 70);
                        encryptedStrings[8] = StringDecoderC4.decipher(
                                "\u00ff\u00e3\u0101\u0107\u010d\u012c\u00fc\u010f\u0120\u0136\u010a\u0121\u00f6\u011a\u0135\u00f4\u0130\u011b\u010d\u0134\u0129\u0119\u0106\u0107",
                                (byte) 26, 66);
                        encryptedStrings[9] = StringDecoderC4.restore(
                                "\u0521\u0550\u0552\u050e\u0531\u0526\u0512\u0529\u054e\u052d\u0555\u0522\u052d\u0533\u0533\u055f\u0516\u053d\u053e\u0557\u051d\u052f\u0561\u0560\u0536\u0554\u0540\u0535\u0561\u055b\u0542\u0558",
                                (byte) 26, 70);
                        encryptedStrings[10] = AlderStrings.reveal(
                                "\u0548\u053a\u0529\u0521\u054e\u0543\u0534\u0510\u0557\u0539\u0539\u051e",
                                (byte) 26, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderC.unscramble(
                                "\u042e\u043d\u0449\u043b\u0451\u0452\u0470\u0480\u0458\u0483\u047a\u0466\u0487\u047a\u0464\u047a\u0485\u0481\u045d\u0487\u0483\u0459\u0456\u0457",
                                (byte) 26, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = ChannelStrings.restore(
                                "\u0537\u0509\u0507\u050d\u0543\u0512\u052d\u0541\u0545\u0544\u0541\u0526\u0539\u055b\u0525\u053e\u0534\u0534\u0518\u0520\u0539\u053c\u0529\u052a",
                                (byte) 26, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Anything thrown here escapes the static initializer, so the JVM raises
            // ExceptionInInitializerError for non-Error failures and the class cannot be used
            // afterwards.
            throw rethrow(throwable);
        }
    }
}
