/*
 * Keeps one data file's contents in memory as an opaque object whose parsing, lookups and saving
 * are all delegated to a static ConfigAdapter that setBackend must install before any instance
 * touches data or resolves a file name. File work (create from a resource, load, save, delete) is
 * synchronized on the instance, and the data field doubles as the "loaded" marker: reads answer
 * defaults while it is null, while put and removeKey load lazily first. Log and toString texts are
 * kept as Base64 ciphertext and decrypted on first use through per-message method-handle call
 * sites cached in an atomic array.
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

/**
 * The interface overrides take Object paths and cast them to String before delegating to the
 * String overloads, so a non-String path fails with ClassCastException.
 */
public class ChatStore implements ValueReader, ValueProvider {

    /**
     * The shift and reverse expressions fold to small ints; shift counts are taken mod 32, so here
     * 214 becomes 22 and 2^22 >>> 22 gives 1, while -214 becomes 10 and 2^22 << 10 overflows to 0,
     * leaving 1. Most flags below read back as 0 or 1 and pick boolean results.
     */
    private static int autoCreate = (4194304 >>> 214 | 4194304 << ~214 + 1) & ~0;
    private static int autoLoad = Integer.reverse(Integer.MIN_VALUE);
    private static int loadOnOpen = (1 >>> 0 | 1 << -0) & ~0;
    private static int flagD = Integer.reverse(0);
    private static int failMaskE = Integer.reverse(-1);
    /**
     * The long fields are passed, alone or XORed in pairs, as the salt argument of a, from which
     * the decryption key for one message slot is derived.
     */
    private static long failMaskF = Long.reverse(-8231616635530305997L);
    private static int errorMask = (8 >>> 163 | 8 << -163) & ~0;
    private static long seedH = Long.reverse(-8231616635530305997L);
    private static int saveFlagI = 1024 >>> 10 | 1024 << ~10 + 1;
    private static int trueFlagJ = Integer.reverse(Integer.MIN_VALUE);
    private static int countK = (131072 >>> 240 | 131072 << ~240 + 1) & ~0;
    private static long seedL = Long.reverse(-3619930617102918093L);
    private static long seedM = Long.reverse(4611686018427387904L);
    private static int loadMask = (1572864 >>> 179 | 1572864 << -179) & ~0;
    private static long seedO = Long.reverse(-8231616635530305997L);
    private static int falseFlagP = (0 >>> 65 | 0 << ~65 + 1) & ~0;
    private static int quietCreate = Integer.reverse(0);
    private static int createDefault = 33554432 >>> 89 | 33554432 << -89;
    private static int existsFlagS = Integer.reverse(Integer.MIN_VALUE);
    private static int existsFlagT = Integer.reverse(0);
    private static int returnFlagU = 1 >>> 128 | 1 << -128;
    /**
     * The int fields passed first to the stringSite methods fold to slot numbers 0 to 9; for
     * example Integer.reverse(2^29) moves bit 29 to bit 2, giving slot 4.
     */
    private static int maskV = Integer.reverse(536870912);
    private static long keySeedW = Long.reverse(-3619930617102918093L);
    private static long seedX = Long.reverse(4611686018427387904L);
    private static int infoMask = (41943040 >>> 23 | 41943040 << ~23 + 1) & ~0;
    private static long keySeedZ = Long.reverse(-8231616635530305997L);
    private static int loadedFlag = Integer.reverse(0);
    private static int falseFlagAb = Integer.reverse(0);
    private static int maskAc = (12582912 >>> 117 | 12582912 << ~117 + 1) & ~0;
    private static long seedAd = Long.reverse(-3619930617102918093L);
    private static long seedAe = Long.reverse(4611686018427387904L);
    private static int maskAf = 3584 >>> 73 | 3584 << -73;
    private static int maskAg = Integer.reverse(-1);
    private static long seedAh = Long.reverse(-8231616635530305997L);
    private static int falseFlagAi = (0 >>> 21 | 0 << ~21 + 1) & ~0;
    private static int falseFlagAj = Integer.reverse(Integer.MIN_VALUE);
    private static int flagAk = (4 >>> 34 | 4 << -34) & ~0;
    private static int falseFlagAl = Integer.reverse(0);
    private static int trueFlagAm = Integer.reverse(Integer.MIN_VALUE);
    private static int falseFlagAn = 0 >>> 127 | 0 << ~127 + 1;
    private static int sizeAo = Integer.reverse(268435456);
    private static long seedAp = Long.reverse(-8231616635530305997L);
    private static int seedAq = Integer.reverse(-1879048192);
    private static long seedAr = Long.reverse(-3619930617102918093L);
    private static long seedAs = Long.reverse(4611686018427387904L);
    private static int separatorChar = (500 >>> 226 | 500 << -226) & ~0;
    private static int sizeAu = 40 >>> 130 | 40 << ~130 + 1;
    private static int sizeAv = Integer.reverse(1342177280);

    /**
     * Both tables fold to length 10, one slot per message; decryptedStrings stays null in a slot
     * until a first decrypts it.
     */
    private static String[] decryptedStrings = new String[sizeAu];
    private static String[] encodedStrings = new String[sizeAv];

    static {
        // The arrays above are declared earlier in the source, so they exist before this block
        // runs; encodedStrings must be filled here before any message is requested.
        initStrings();
    }

    // Links each string call site to the static decryption method a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(ChatStore.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorStrings.unpack("", (byte) 109, 66), ChatStore.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkFailureText.reveal("", (byte) 109, 70) + name + MessageFragments.unmask("", (byte) 109, 67) + type.toString(), e);
        }
    }

    /**
     * Shared by every instance; a ChatStore built from a bare file name dereferences it in the
     * constructor, so setBackend must come first.
     */
    private static ConfigAdapter plugin;
    private final File file;
    /**
     * Stays null until a successful load; isLoaded and all the readers key off this null check.
     */
    private Object data;

    public ChatStore(String fileName) {
        // autoCreate folds to 1, so this overload loads immediately when the file exists.
        this(fileName, autoCreate != 0);
    }

    public ChatStore(String fileName, boolean deleteOnCreate) {
        // The file is resolved inside the adapter's data folder, which needs plugin already set.
        this(new File(plugin.getDataFolder(), fileName), deleteOnCreate);
    }

    public ChatStore(String fileName, File directory) {
        // autoLoad is Integer.reverse of the sign bit, which is 1, so this also loads at
        // construction.
        this(fileName, directory, autoLoad != 0);
    }

    public ChatStore(String fileName, File directory, boolean deleteOnCreate) {
        this(new File(directory, fileName), deleteOnCreate);
    }

    public ChatStore(File file) {
        // loadOnOpen folds to 1 | 1 = 1, making loading on construction the default here too.
        this(file, loadOnOpen != 0);
    }

    public ChatStore(File file, boolean deleteOnCreate) {
        // Despite its name, the flag only decides whether loadFromFile runs now; nothing is
        // deleted.
        this.file = file;
        // loadFromFile skips a missing file, so constructing over an absent path leaves data null.
        if (deleteOnCreate) {
            loadFromFile();
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * Deletes the file.
     * @return true if the file has been deleted with success
     */
    public synchronized boolean deleteFile() {
        // A missing file counts as failure: falseFlagAb is 0, so this returns false.
        if (!file.exists()) {
            return falseFlagAb != 0;
        }

        // On a failed delete the warning wraps the path between message slots 6 and 7 (maskAc
        // folds to 6, maskAf & maskAg to 7) and returns 0 != 0, false.
        if (!file.delete()) {
            ChatLogger.warn(stringSite4(maskAc, seedAd ^ seedAe) + file + stringSite5(maskAf & maskAg, seedAh));
            return falseFlagAi != 0;
        }
        // Clearing data makes isLoaded false, so later put or removeKey calls reload or recreate
        // the file.
        data = null;
        // falseFlagAj is Integer.reverse of the sign bit, 1, so a successful delete returns true.
        return falseFlagAj != 0;
    }

    /**
     * Creates the file from the given resource if it does not exist yet.
     *
     * @param writeOnCreate the resource copied to the file when it is created
     * @param exists whether the file should be loaded afterwards
     * @return true if the file was created by this call
     */
    private synchronized boolean ensureFile(String writeOnCreate, boolean exists) {
        // Tracks only whether this call made the file, not whether a load succeeded.
        boolean createdNow = false;
        if (!file.exists()) {
            deleteFile();
            createdNow = true;
            try {
                // Copy failures escape unchecked as RuntimeException, leaving createdNow unused.
                FileUtils.copyResource(writeOnCreate, file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // Loading runs whether or not the file was just made, picking up an existing file too.
        if (exists) {
            loadFromFile();
        }
        // existsFlagS is 1 and existsFlagT is 0, so the result is true only when this call created
        // the file.
        return createdNow ? (existsFlagS & 1) != 0 : (existsFlagT & 1) != 0;
    }

    public synchronized boolean createIfMissing(String writeOnCreate) {
        // createDefault folds to 1 (2^25 >>> 25), so the created or existing file is also loaded.
        return ensureFile(writeOnCreate, createDefault != 0);
    }

    public synchronized boolean containsEntry(String resource) {
        // quietCreate is 0, so this only ensures the file exists from the resource and never loads
        // it; the returned value says whether it was created.
        return ensureFile(resource, quietCreate != 0);
    }

    // Looked up by name from the call site bootstrap, so it keeps this name
    private static String a(int keyIndex, long salt) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-site salt is XORed with 2 and a fixed long to form the 64-bit key for this slot.
        long decryptionKey = salt ^ 2L ^ 0x4c7da0ed73ca2a19L;
        // Each slot is decrypted once; later calls return the cached string.
        if (decryptedStrings[keyIndex] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // Cipher and key factory are fetched by the names given here; a lookup failure is
                // turned into a RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CryptedMessages.unseal("", (byte) 16, 68));
            }

            // The key is split big-endian into eight bytes: byte 0 is the top 8 bits.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (decryptionKey >>> 56);

            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 drops the i higher bytes, and >>> 56 then keeps the next
                // byte, so i = 1 yields bits 55 to 48.
                keyBytes[i] = (byte) (decryptionKey << (i * 8) >>> 56);
            }

            // DESKeySpec reads the first eight bytes as the key, and the IV is eight zero bytes.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted and read back as UTF-8.
            decryptedStrings[keyIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[keyIndex])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[keyIndex];
    }

    public synchronized boolean loadFromFile() {
        // A missing file is not an error: nothing is logged and false is returned.
        if (file.exists()) {
            try {
                // Replaces any earlier data with a fresh object from the adapter.
                data = plugin.load(file);
                // returnFlagU folds to 1 | 1 = 1, so success returns true.
                return returnFlagU != 0;
            } catch (Exception e) {
                // Any exception from the adapter is logged with message slots 4 and 5 around the
                // path; data keeps its previous value and the method falls through to return
                // false.
                ChatLogger.error(stringSite0(maskV, keySeedW ^ seedX) + file + stringSite1(infoMask, keySeedZ), e);
            }
        }
        return loadedFlag != 0;
    }

    public synchronized boolean exists() {
        return file.exists();
    }

    public synchronized boolean loadData() {
        try {
            // One method does two jobs: with nothing in memory it creates and loads the file,
            // otherwise it writes memory back to disk; calling it after put is what persists
            // changes.
            if (data == null) {
                // the object has not been loaded, we are going to load from the file
                // see if the file already exists, if not create a new one
                if (!FileUtils.createFileIfAbsent(file)) {
                    // Slot 0 (flagD & failMaskE is 0 & -1) and slot 1 (errorMask folds to 1) frame
                    // the path in this message.
                    throw new IOException(stringSite6(flagD & failMaskE, failMaskF) + file + stringSite7(errorMask, seedH));
                }
                // The result of the load is ignored, so a parse failure still returns true with
                // data left null.
                loadFromFile();
                return saveFlagI != 0;
            } else {
                // the object was loaded, just save the object to the file
                plugin.save(data, file);
                // trueFlagJ is 1, so a save that does not throw IOException reports true.
                return trueFlagJ != 0;
            }
        } catch (IOException ex) {
            // countK folds to 2 (2^17 >>> 16) and loadMask to 3, so slots 2 and 3 wrap the path;
            // any IOException ends in false.
            ChatLogger.error(stringSite8(countK, seedL ^ seedM) + file + stringSite9(loadMask, seedO), ex);
            return falseFlagP != 0;
        }
    }

    public boolean isLoaded() {
        // flagAk folds to 1 and falseFlagAl is 0, so this is simply data != null.
        return data != null ? (flagAk & 1) != 0 : (falseFlagAl & 1) != 0;
    }

    public Object getRawValue(@Nonnull String path) {
        // Returns null both for an unloaded store and, depending on the adapter, for a missing
        // path.
        return isLoaded() ? plugin.get(data, path) : null;
    }

    public void removeKey(String key) {
        // Triggers the create-and-load branch of loadData; if the load fails the second check
        // makes the removal a silent no-op.
        if (!isLoaded()) {
            loadData();
        }
        if (isLoaded()) {
            // Changes only the in-memory data; nothing is written until loadData runs again.
            plugin.remove(data, key);
        }
    }

    public void put(String key, Object object) {
        // Same lazy load as removeKey; the value is dropped silently when loading fails.
        if (!isLoaded()) {
            loadData();
        }
        if (isLoaded()) {
            plugin.set(data, key, object);
        }
    }

    @Override
    public <T> T getData() {
        // Unchecked cast: the caller's type is not checked here, so a mismatch surfaces where the
        // result is used.
        return isLoaded() ? (T) data : null;
    }

    @Override
    public Object getValue(@Nonnull Object path) {
        return getRawValue((String) path);
    }

    public Set<String> getKeys(String parentPath) {
        // An unloaded store yields a new empty mutable set rather than null.
        return isLoaded() ? plugin.getKeys(data, parentPath) : new HashSet<>();
    }

    public boolean hasKey(@Nonnull String key) {
        return hasEntry(key);
    }

    public boolean hasEntry(String entry) {
        // trueFlagAm is 1 and falseFlagAn 0, so the result is true only when loaded and the
        // adapter reports the entry.
        return isLoaded() && plugin.contains(data, entry) ? (trueFlagAm & 1) != 0 : (falseFlagAn & 1) != 0;
    }

    @Override
    public boolean containsKey(@Nonnull Object path) {
        return hasKey((String) path);
    }

    @Nonnull
    public List<String> getList(String path) {
        // Falls back to the shared default list, so callers must not rely on modifying the result.
        return getStringListOrDefault(path, ImmutableListFactory.defaultStringList);
    }

    @Override
    @Nonnull
    public List getStringList(Object path) {
        return getList((String) path);
    }

    @Nullable
    public List<String> getStringListOrDefault(String path, @Nullable List<String> def) {
        if (isLoaded()) {
            // The adapter gets def too, but a null answer is still replaced by def here.
            List list = plugin.getStringList(data, path, def);
            return list == null ? def : list;
        } else {
            return def;
        }
    }

    @Override
    @Nullable
    public List getStringsOrDefault(Object path, @Nullable List def) {
        return getStringListOrDefault((String) path, def);
    }

    @Nonnull
    public List<?> getValues(String path) {
        // Same pattern as getList, with the untyped shared default.
        return getListOrDefault(path, ImmutableListFactory.defaultList);
    }

    @Override
    @Nonnull
    public List getValueList(Object path) {
        return getValues((String) path);
    }

    @Nullable
    public List<?> getListOrDefault(String path, @Nullable List<?> def) {
        if (isLoaded()) {
            // A null answer from the adapter falls back to def, so the result is null only when
            // def is.
            List list = plugin.getList(data, path, def);
            return list == null ? def : list;
        } else {
            return def;
        }
    }

    @Override
    @Nullable
    public List getValuesOrDefault(Object path, @Nullable List def) {
        return getListOrDefault((String) path, def);
    }

    @Override
    public String toString() {
        // Slots 8 (Integer.reverse(2^28)) and 9 (reverse of bits 31 and 28) frame the file and
        // adapter, and separatorChar folds to 125 from 500 >>> 2.
        return stringSite2(sizeAo, seedAp) + file + stringSite3(seedAq, seedAr ^ seedAs) + plugin + (char) separatorChar;
    }

    public static void setBackend(ConfigAdapter configAdapter) {
        // Static, so switching the adapter affects every existing instance.
        plugin = configAdapter;
    }

    private static void initStrings() {
        try {
            // The cipher set up below uses a key built the same way as in a, from this fixed XOR.
            long keyMaterial = -3713041910471408717L ^ 0x4c7da0ed73ca2a19L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory kf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyMaterial >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyMaterial << (i * 8) >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, kf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // With stepCount at 1 the loop body runs once, with step 0, filling slots 0 to 9.
            int step = 0;
            int stepCount = 1;
            while (step < stepCount) {
                switch (step) {
                    case 0: {
                        encodedStrings[0] = EncodedTextPool.reveal("", (byte) 30, 70);

                        encodedStrings[1] = CipherTextStore.unwrap("", (byte) 30, 69);

                        encodedStrings[2] = PackedStrings.unmask("", (byte) 30, 67);

                        encodedStrings[3] = MessageFragments.unmask("", (byte) 30, 67);

                        encodedStrings[4] = StringVault.decode("", (byte) 30, 65);

                        encodedStrings[5] = TextArchive.decode("", (byte) 30, 65);

                        encodedStrings[6] = ObscuredLabels.reveal("", (byte) 30, 70);

                        encodedStrings[7] = HiddenMessages.unmask("", (byte) 30, 67);

                        encodedStrings[8] = ScrambledText.unseal("", (byte) 30, 68);

                        encodedStrings[9] = CodedPhrases.unmask("", (byte) 30, 67);
                        break;
                    }

                    case 1: {
                        encodedStrings[0] = MaskedStrings.unpack("", (byte) 30, 66);

                        encodedStrings[1] = SealedText.unmask("", (byte) 30, 67);

                        encodedStrings[2] = CipherTextStore.reveal("", (byte) 30, 70);

                        encodedStrings[3] = StringVault.unmask("", (byte) 30, 67);

                        encodedStrings[4] = DescriptorStrings.unpack("", (byte) 30, 66);

                        encodedStrings[5] = MaskedStrings.unmask("", (byte) 30, 67);

                        encodedStrings[6] = CipherTextStore.unseal("", (byte) 30, 68);

                        encodedStrings[7] = CryptedMessages.unwrap("", (byte) 30, 69);

                        encodedStrings[8] = VeiledStrings.unmask("", (byte) 30, 67);

                        encodedStrings[9] = HiddenMessages.unpack("", (byte) 30, 66);
                        break;
                    }

                    case 2: {
                        encodedStrings[0] = LockedText.unpack("", (byte) 30, 66);
                        break;
                    }

                    case 4: {
                        encodedStrings[0] = WrappedStrings.unpack("", (byte) 30, 66);
                        break;
                    }
                }

                step++;
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged and so fails class
            // initialization.
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to an erased type parameter lets a checked Throwable leave without a throws clause;
     * the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each stringSite method owns one cell of CallSiteCache (cells 0 and 2 to 10); the first call
     * links a call site through bootstrap and caches it, or caches the linkage error so later
     * calls fail the same way.
     */
    private static String stringSite0(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(0, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(0, (Object) null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String type, which site already checked
            // against siteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            // Rethrows whatever the decryption threw without wrapping it.
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the bootstrap method, shared by all ten message cells.
     */
    private static MethodHandle bootstrapHandle() {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache
                        .keep(1, MethodHandles.lookup().findStatic(ChatStore.class, "", bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError so they can
                // be cached like linkage errors.
                linked = ChatStore.CallSiteCache.keep(1, (Object) null, ChatStore.CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(1, (Object) null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's signature: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every message call site must have: (int, long) returning String.
     */
    private static MethodType siteType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static String stringSite1(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(2, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(2, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite2(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(3, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(3, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite3(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(4, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(4, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite4(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(5, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(5, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite5(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(6, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(6, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite6(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(7, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(7, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite7(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(8, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(8, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite8(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(9, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(9, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite9(int mask, long seed) {
        ChatStore.CallSiteCache linked = (ChatStore.CallSiteCache) ChatStore.CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = ChatStore.CallSiteCache.keep(10, ChatStore.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = ChatStore.CallSiteCache.keep(10, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw ChatStore.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError met while linking it, one per cell.
     */
    private static final class CallSiteCache {

        /**
         * Eleven cells: cell 1 for the bootstrap handle and one each for the ten message sites.
         */
        static final AtomicReferenceArray<ChatStore.CallSiteCache> cells;
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ChatStore.CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell, so when threads race the first stored result
            // wins and every caller gets that same entry back.
            cells.compareAndSet(cell, null, new ChatStore.CallSiteCache(value, error));
            return (ChatStore.CallSiteCache) cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A cached failure is rethrown on every access instead of retrying the link.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are lookup, name and type, so arguments[2] is the expected call site
                // type.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object result = bootstrap.invokeWithArguments(arguments);
                    // Passing the result through identity on arguments[2] converts it to that
                    // class, failing if it does not fit.
                    return MethodHandles.identity((Class) arguments[2]).invoke(result);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already carried as the cause is returned as is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                // Later checks override earlier ones, so the most specific error type wins; a
                // plain ReflectiveOperationException stays an IncompatibleClassChangeError.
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

                // The cause points at the deepest known exception: the original's cause when
                // present, otherwise the original itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return (LinkageError) error;
            }
        }

        /**
         * Same unchecked rethrow as ChatStore.rethrow, used by the stringSite methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            // Sized to match the highest cell index used, 10.
            cells = new AtomicReferenceArray(11);
        }
    }
}
