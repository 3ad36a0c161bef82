/*
 * Wraps one file on disk together with the data object that a shared, static DataStorage backend
 * parses from it, and offers reads, writes, key checks and file lifecycle operations on top.
 * Constructors resolve the File and may call reload, which asks the backend to parse it into
 * internalBackendInstance. Every accessor checks isLoaded first and falls back to a default, false
 * or null when nothing is loaded. setBackend must run before any file-name-only constructor or any
 * load, because all I/O goes through sharedBackend. The texts used in log lines, exceptions and
 * toString come from an encrypted table that is decrypted lazily through per-message call sites
 * cached in Linkage.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatFileStore implements Unwrappable, DataReader {

    // Key handed to every message call site
    private static final long STRING_KEY = Long.reverse(-8358601200363375359L) ^ Long.reverse(-4611686018427387904L);

    /**
     * Decrypted texts by index 0 to 9; an entry stays null until a first decrypts it and is reused
     * after that.
     */
    private static String[] stringCache;
    /**
     * Base64 ciphertexts written by initStrings during static initialisation; a reads the entry at
     * its index.
     */
    private static String[] encryptedStrings;
    private static long stringSeed;

    /**
     * One backend for all instances and read at call time, so calling setBackend again switches
     * every existing store at once.
     */
    private static DataStorage sharedBackend;

    static {
        // Both arrays must exist before initStrings runs, because it writes into encryptedStrings;
        // size 10 covers the message indexes 0 to 9 that the callers pass.
        stringCache = new String[10];
        encryptedStrings = new String[10];
        initStrings();
    }

    private final File file;
    /**
     * Null means not loaded; reload sets it and a successful deleteFile clears it.
     */
    private Object internalBackendInstance;

    public ChatFileStore(String fileName) {
        this(fileName, true);
    }

    public ChatFileStore(String fileName, boolean load) {
        // Resolves the name against the backend's data folder, so a null sharedBackend here ends
        // in a NullPointerException.
        this(new File(sharedBackend.getDataFolder(), fileName), load);
    }

    public ChatFileStore(String fileName, File folder) {
        this(fileName, folder, true);
    }

    public ChatFileStore(String fileName, File folder, boolean load) {
        this(new File(folder, fileName), load);
    }

    public ChatFileStore(File file) {
        this(file, true);
    }

    /**
     * Every constructor ends here; reload only parses when the file exists, so a missing file
     * leaves the store unloaded instead of failing construction.
     */
    public ChatFileStore(File file, boolean loadData) {
        this.file = file;
        if (loadData) reload();
    }

    public File getFile() {
        return file;
    }

    public static void setBackend(DataStorage backend) {
        sharedBackend = backend;
    }

    public boolean isLoaded() {
        return internalBackendInstance != null;
    }

    @Override
    public <T> T unwrap() {
        // Unchecked cast: a wrong T only fails with ClassCastException where the caller assigns
        // the result.
        return isLoaded() ? (T) internalBackendInstance : null;
    }

    /**
     * Has two roles: when nothing is loaded it creates the file and reloads it, and when data is
     * loaded it writes that data back through save2, so this is also the way to persist changes
     * made by store and remove.
     */
    public synchronized boolean loadFile() {
        try {
            if (internalBackendInstance == null) {
                // A false result becomes an IOException built from messages 0 and 1 around the
                // path; the catch below logs it with messages 2 and 3 and reports false.
                if (!FileUtils.createFile(file)) {
                    throw new IOException(createErrorPrefix(0, STRING_KEY) + file + createErrorSuffix(1, STRING_KEY));
                }
                reload();
                return true;
            } else {
                sharedBackend.save2(internalBackendInstance, file);
                return true;
            }
        } catch (IOException e) {
            Logger2.error(loadFileErrorPrefix(2, STRING_KEY) + file + loadFileErrorSuffix(3, STRING_KEY), e);
            return false;
        }
    }

    @Override
    @Nonnull
    public List<?> getValuesFor(String path) {
        // Uses DefaultLists.EMPTY_LIST as the fallback, so an unloaded store or a missing key
        // yields that shared list.
        return readValuesOr(path, DefaultLists.EMPTY_LIST);
    }

    @Override
    @Nonnull
    public List<String> readValuesFor(String path) {
        return getListOrDefault(path, DefaultLists.EMPTY_STRINGS);
    }

    @Override
    @Nullable
    public List<?> readValuesOr(String key, @Nullable List<?> ifNotContains) {
        if (isLoaded()) {
            // The backend receives the fallback itself, and a null answer is replaced by
            // ifNotContains as well, so the default is returned both when unloaded and when the
            // backend has no value.
            List<?> value = sharedBackend.setList(internalBackendInstance, key, ifNotContains);
            return value == null ? ifNotContains : value;
        } else {
            return ifNotContains;
        }
    }

    @Override
    @Nullable
    public List<String> getListOrDefault(String key, @Nullable List<String> ifNotContains) {
        if (isLoaded()) {
            // Unchecked cast: the element types are not checked here, so a non-String element only
            // fails when the caller reads it as a String.
            List<String> list = (List<String>) sharedBackend.getOrDefaultList(internalBackendInstance, key, ifNotContains);
            return list == null ? ifNotContains : list;
        }
        return ifNotContains;
    }

    @Override
    public Object getRawValueFor(@Nonnull String key) {
        // Null when unloaded; otherwise whatever get2 returns for the key.
        return isLoaded() ? sharedBackend.get2(internalBackendInstance, key) : null;
    }

    public void store(String key, Object object) {
        // An unloaded store first tries to create and load its file; the second isLoaded check
        // skips the write when that failed, and loadFile has already logged the reason.
        if (!isLoaded()) {
            loadFile();
        }
        if (isLoaded()) {
            // Changes only the in-memory data; nothing reaches disk until loadFile is called while
            // loaded.
            sharedBackend.set2(internalBackendInstance, key, object);
        }
    }

    public void remove(String key) {
        // Same create-then-check sequence as store, so a removal on a store that cannot load does
        // nothing.
        if (!isLoaded()) {
            loadFile();
        }
        if (isLoaded()) {
            sharedBackend.remove(internalBackendInstance, key);
        }
    }

    @Override
    public boolean hasKey(@Nonnull String key) {
        return hasEntry(key);
    }

    public boolean hasEntry(String key) {
        // An unloaded store answers false, so a missing file and a missing key look the same to
        // callers.
        if (isLoaded()) {
            return sharedBackend.contains(internalBackendInstance, key);
        } else {
            return false;
        }
    }

    public Set<String> keys(String key) {
        // When unloaded a fresh, mutable empty set is returned on each call.
        return isLoaded() ? sharedBackend.getKeys2(internalBackendInstance, key) : new HashSet<>();
    }

    public synchronized boolean createIfAbsent(String resource) {
        // Copies the resource when the file is missing and then reloads; true only when a copy was
        // made.
        return ensureFile(resource, true);
    }

    public synchronized boolean createIfAbsentQuietly(String resource) {
        // Copies like createIfAbsent but never reloads, so the in-memory data stays as it was.
        return ensureFile(resource, false);
    }

    private synchronized boolean ensureFile(String path, boolean loadData) {
        // Sampled once and used for the return value. Example: file missing and loadData true
        // gives copy, reload, return true; file present gives reload only and returns false.
        boolean exists = file.exists();
        if (!exists) {
            deleteFile();
            try {
                FileUtils.copyResourceToFile(path, file);
            } catch (IOException e) {
                // Unlike loadFile, a copy failure propagates to the caller as an unchecked
                // exception.
                throw new RuntimeException(e);
            }
        }
        if (loadData) {
            reload();
        }
        return !exists;
    }

    public synchronized boolean reload() {
        if (file.exists()) {
            try {
                // Replaces the loaded data only on success; when load2 throws, the catch logs
                // messages 4 and 5, the previous data is kept and false is returned.
                internalBackendInstance = sharedBackend.load2(file);
                return true;
            } catch (Exception e) {
                Logger2.error(reloadErrorPrefix(4, STRING_KEY) + file + reloadErrorSuffix(5, STRING_KEY), e);
            }
        }
        // A missing file also returns false, silently and without touching the loaded data.
        return false;
    }

    public synchronized boolean exists() {
        return file.exists();
    }

    public synchronized boolean deleteFile() {
        if (!file.exists()) return false;
        // When deletion fails, messages 6 and 7 are logged and the data stays loaded; it is
        // cleared only after a successful delete.
        if (!file.delete()) {
            Logger2.warn(deleteErrorPrefix(6, STRING_KEY) + file + deleteErrorSuffix(7, STRING_KEY));
            return false;
        }
        internalBackendInstance = null;
        return true;
    }

    @Override
    public String toString() {
        // Messages 8 and 9 frame the file and the backend, and a closing brace ends the text.
        return toStringPrefix(8, STRING_KEY) + file + toStringSeparator(9, STRING_KEY) + sharedBackend + '}';
    }

    // Bootstrap for the message call sites; links them to the decrypting method "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found method to the type the caller requested; MutableCallSite
            // wraps it, and any lookup failure becomes a RuntimeException naming the requested
            // name and type.
            return new MutableCallSite(lookup.findStatic(ChatFileStore.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LinkageStringDecoder.decode("",
                    (byte) 87, 65), ChatFileStore.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapStringDecoder.reveal("",
                    (byte) 87, 69) + name + CallSiteStringDecoder.decode("", (byte) 87, 65) + type.toString(),
                    e);
        }
    }

    // Fills the encrypted message table
    private static void initStrings() {
        try {
            stringSeed = -9173844954373291983L;
            // The eight key bytes are taken from the top byte down: index i shifts left by i*8 and
            // then unsigned right by 56. Example: 0x0102030405060708 yields bytes 01, 02, up to
            // 08.
            long key = stringSeed ^ 0x49419a08faf606bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        // Slots follow the callers' pairs: 0 and 1 for a file creation failure, 2
                        // and 3 for loadFile errors, 4 and 5 for reload errors, 6 and 7 for delete
                        // warnings, and 8 and 9 for toString.
                        encryptedStrings[0] = AliasStringDecoder.decode("",
                                (byte) 68, 65);
                        encryptedStrings[1] = PathStringDecoder.decrypt("",
                                (byte) 68, 66);
                        encryptedStrings[2] = SaveStringDecoder.decode("",
                                (byte) 68, 65);
                        encryptedStrings[3] = FileStringDecoder.restore("",
                                (byte) 68, 70);
                        encryptedStrings[4] = LoadStringDecoder.unscramble("",
                                (byte) 68, 68);
                        encryptedStrings[5] = ConfigStringDecoder.decode("",
                                (byte) 68, 65);
                        encryptedStrings[6] = DeleteStringDecoder.decode("",
                                (byte) 68, 65);
                        encryptedStrings[7] = WarningStringDecoder.unscramble("",
                                (byte) 68, 68);
                        encryptedStrings[8] = DescriptionStringDecoder.restore("",
                                (byte) 68, 70);
                        encryptedStrings[9] = SeparatorStringDecoder.unscramble("",
                                (byte) 68, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = AliasStringDecoder.restore("",
                                (byte) 68, 70);
                        encryptedStrings[1] = FallbackStringDecoder.decode("",
                                (byte) 68, 65);
                        encryptedStrings[2] = MessageStringDecoder.unmask("",
                                (byte) 68, 67);
                        encryptedStrings[3] = MessageStringDecoder.decrypt("",
                                (byte) 68, 66);
                        encryptedStrings[4] = ConfigStringDecoder.unscramble("",
                                (byte) 68, 68);
                        encryptedStrings[5] = PrefixStringDecoder.unmask("",
                                (byte) 68, 67);
                        encryptedStrings[6] = FileStringDecoder.decrypt("",
                                (byte) 68, 66);
                        encryptedStrings[7] = SuffixStringDecoder.restore("",
                                (byte) 68, 70);
                        encryptedStrings[8] = LabelStringDecoder.decrypt("",
                                (byte) 68, 66);
                        encryptedStrings[9] = LabelStringDecoder.decode("",
                                (byte) 68, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = ConfigStringDecoder.unmask("",
                                (byte) 68, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = NoticeStringDecoder.unmask("",
                                (byte) 68, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Throws the original Throwable unchanged; because this runs in the static
            // initialiser, a non-Error exception makes class initialisation fail with
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches one entry of the message table; the bootstrap finds it by name
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is derived on each call, but the cipher work happens only on the first call for
        // a given index; all callers pass STRING_KEY as the seed.
        long key = seed ^ 3L ^ 0x49419a08faf606bL;
        if (stringCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(LinkageStringDecoder.restore("",
                        (byte) 84, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (key << position * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the slot, decrypts with doFinal and reads the bytes as UTF-8; a wrong
            // key surfaces as the declared BadPaddingException.
            stringCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return stringCache[index];
    }

    /**
     * T is inferred as an unchecked type at the call site, which lets a checked Throwable escape
     * without a throws clause; the RuntimeException return type lets callers write throw
     * rethrow(x) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0: the first call links a call site through bootstrapHandle and Linkage.site with
     * the (int, long) to String type and caches it, and a LinkageError is cached too, so later
     * calls rethrow it instead of retrying.
     */
    private static String createErrorPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape, which is why the result is
            // cast to String and the arguments stay primitive.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle that every message method shares.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatFileStore.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError so that they are
                // cached and rethrown like any other link error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the bootstrap signature: Lookup, name and MethodType returning Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decoderType() {
        // Matches a's signature, and Linkage.site compares the call site's target type with this
        // value.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as createErrorPrefix but in cell 2; cells 0 and 2 to 10 each belong to one
     * message method and cell 1 to the bootstrap handle, so a new message method needs its own
     * cell and a larger cells array.
     */
    private static String createErrorSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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
     * Cell 3; it runs inside loadFile's catch block, so an exception raised here leaves loadFile
     * instead of it returning false.
     */
    private static String loadFileErrorPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

    private static String loadFileErrorSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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
     * Cell 5; like loadFileErrorPrefix it runs while handling a failure, so reload would throw
     * rather than return false.
     */
    private static String reloadErrorPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

    private static String reloadErrorSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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
     * Cell 7, used only by toString, so a link failure makes toString itself throw.
     */
    private static String toStringPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

    private static String toStringSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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
     * Cell 9; used by deleteFile when the delete fails, before the data is kept loaded.
     */
    private static String deleteErrorPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

    private static String deleteErrorSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

    // Caches each linked call site, or the error its linking raised
    private static final class Linkage {
        /**
         * Eleven slots cover cells 0 to 10; atomic access lets threads link concurrently without
         * locks.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Installs only into an empty slot and then returns whatever the slot holds, so
            // threads racing to link all end up with the first stored result, success or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is rethrown on every call, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Arguments are the lookup, the name and the requested MethodType, which is why
                // arguments[2] serves as the expected type below.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged, while any other Throwable, including the checks
                // above, is wrapped in BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError, and any other to IncompatibleClassChangeError.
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
            // The cause is the original cause when one exists, else the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked rethrow as rethrow, so the failures of invokeExact reach the caller
            // unwrapped.
            throw (T) thrown;
        }
    }
}
