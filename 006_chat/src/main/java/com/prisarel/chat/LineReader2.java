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

import lombok.Generated;

public class LineReader2 implements ValueProvider, ConfigAccessor {

    private final File file;

    @Generated
    public File getFile() {
        return this.file;
    }

    private Object data;

    private static DataStorage storage;

    private static int fileLoadFlag;
    private static int nameLoadFlag = 16777216 >>> 248 | 16777216 << -248;
    private static int nameAndDirLoadFlag = 1073741824 >>> 190 | 1073741824 << -190;
    private static int createErrorPrefixIndex;
    private static long createErrorPrefixKey;
    private static int createErrorSuffixIndex;
    private static long createErrorSuffixKey;
    private static long createErrorSuffixMask;
    private static int saveCreatedResult;
    private static int saveWrittenResult;
    private static int saveErrorPrefixIndex;
    private static long saveErrorPrefixKey;
    private static long saveErrorPrefixMask;
    private static int saveErrorSuffixIndex;
    private static long saveErrorSuffixKey;
    private static int saveFailedResult;
    private static int ensureReloadFlag;
    private static int ensureAndLoadReloadFlag;
    private static int ensureCopiedResult;
    private static int ensureExistingResult;
    private static int loadDoneResult;
    private static int loadErrorPrefixIndex;
    private static long loadErrorPrefixKey;
    private static long loadErrorPrefixMask;
    private static int loadErrorSuffixIndex;
    private static long loadErrorSuffixKey;
    private static int loadFailedResult;
    private static int deleteMissingResult;
    private static int deleteErrorPrefixIndex;
    private static long deleteErrorPrefixKey;
    private static int deleteErrorSuffixIndex;
    private static long deleteErrorSuffixKey;
    private static long deleteErrorSuffixMask;
    private static int deleteFailedResult;
    private static int deleteDoneResult;
    private static int loadedState;
    private static int unloadedState;
    private static int keyPresentResult;
    private static int keyAbsentResult;
    private static int toStringPrefixIndex;
    private static long toStringPrefixKey;
    private static int toStringStorageIndex;
    private static int toStringStorageMask;
    private static long toStringStorageKey;
    private static int toStringClosingChar;
    private static int decryptedCount;
    private static int encryptedCount;
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;
    private static long keySeed;

    private synchronized boolean ensure(String s, boolean z) {
        boolean exists = this.file.exists();
        if (!exists) {
            delete();
            try {
                FileUtils.copyResource(s, this.file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        if (z) {
            load();
        }
        return !exists ? (ensureCopiedResult & 1) != 0 : (ensureExistingResult & 1) != 0;
    }

    public synchronized boolean ensure(String s) {
        return ensure(s, ensureReloadFlag != 0);
    }

    public synchronized boolean ensureAndLoad(String s) {
        return ensure(s, ensureAndLoadReloadFlag != 0);
    }

    static {
        fileLoadFlag = (2097152 >>> 181 | 2097152 << ~181 + 1) & ~0;
        createErrorPrefixIndex = Integer.reverse(0);
        createErrorPrefixKey = Long.reverse(5483978919112891033L);
        createErrorSuffixIndex = Integer.reverse(Integer.MIN_VALUE);
        createErrorSuffixKey = Long.reverse(7645706740250729113L);
        createErrorSuffixMask = Long.reverse(2738188573441261568L);
        saveCreatedResult = Integer.reverse(Integer.MIN_VALUE);
        saveWrittenResult = Integer.reverse(Integer.MIN_VALUE);
        saveErrorPrefixIndex = 256 >>> 7 | 256 << ~7 + 1;
        saveErrorPrefixKey = Long.reverse(7645706740250729113L);
        saveErrorPrefixMask = Long.reverse(2738188573441261568L);
        saveErrorSuffixIndex = 12288 >>> 236 | 12288 << -236;
        saveErrorSuffixKey = Long.reverse(5483978919112891033L);
        saveFailedResult = Integer.reverse(0);
        ensureReloadFlag = (0 >>> 138 | 0 << -138) & ~0;
        ensureAndLoadReloadFlag = Integer.reverse(Integer.MIN_VALUE);
        ensureCopiedResult = Integer.reverse(Integer.MIN_VALUE);
        ensureExistingResult = Integer.reverse(0);
        loadDoneResult = Integer.reverse(Integer.MIN_VALUE);
        loadErrorPrefixIndex = (4 >>> 160 | 4 << ~160 + 1) & ~0;
        loadErrorPrefixKey = Long.reverse(7645706740250729113L);
        loadErrorPrefixMask = Long.reverse(2738188573441261568L);
        loadErrorSuffixIndex = (160 >>> 101 | 160 << ~101 + 1) & ~0;
        loadErrorSuffixKey = Long.reverse(5483978919112891033L);
        loadFailedResult = (0 >>> 218 | 0 << ~218 + 1) & ~0;
        deleteMissingResult = (0 >>> 141 | 0 << ~141 + 1) & ~0;
        deleteErrorPrefixIndex = Integer.reverse(1610612736);
        deleteErrorPrefixKey = Long.reverse(5483978919112891033L);
        deleteErrorSuffixIndex = Integer.reverse(-536870912);
        deleteErrorSuffixKey = Long.reverse(7645706740250729113L);
        deleteErrorSuffixMask = Long.reverse(2738188573441261568L);
        deleteFailedResult = 0 >>> 52 | 0 << -52;
        deleteDoneResult = Integer.reverse(Integer.MIN_VALUE);
        loadedState = Integer.reverse(Integer.MIN_VALUE);
        unloadedState = (0 >>> 233 | 0 << -233) & ~0;
        keyPresentResult = (131072 >>> 81 | 131072 << ~81 + 1) & ~0;
        keyAbsentResult = Integer.reverse(0);
        toStringPrefixIndex = Integer.reverse(268435456);
        toStringPrefixKey = Long.reverse(5483978919112891033L);
        toStringStorageIndex = Integer.reverse(-1879048192);
        toStringStorageMask = Integer.reverse(-1);
        toStringStorageKey = Long.reverse(5483978919112891033L);
        toStringClosingChar = (16000 >>> 199 | 16000 << -199) & ~0;
        decryptedCount = Integer.reverse(1342177280);
        encryptedCount = Integer.reverse(1342177280);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        loadEncryptedStrings();
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void loadEncryptedStrings() {
        try {
            keySeed = -7396548166234875818L;
            long key = keySeed ^ 0xc63709e55432e0e2L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int chunkCount = 1;
            for (int chunk = 0; chunk < chunkCount; chunk++) {
                switch (chunk) {
                    case 0:
                        encryptedStrings[0] = StringDecoderC.unscramble("", (byte) 62, 67);
                        encryptedStrings[1] = CipherTable.decode("", (byte) 62, 65);
                        encryptedStrings[2] = KeyedStrings.unscramble("", (byte) 62, 67);
                        encryptedStrings[3] = KeyedStrings.unpack("", (byte) 62, 66);
                        encryptedStrings[4] = ScrambledText.decode("", (byte) 62, 65);
                        encryptedStrings[5] = MaskedStrings.unscramble("", (byte) 62, 67);
                        encryptedStrings[6] = EncodedTextHelper6.expand("", (byte) 62, 69);
                        encryptedStrings[7] = HiddenStrings.unpack("", (byte) 62, 66);
                        encryptedStrings[8] = StringDecoderG.unpack("", (byte) 62, 66);
                        encryptedStrings[9] = SealedText.restore("", (byte) 62, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = ObscuredStrings.restore("", (byte) 62, 68);
                        encryptedStrings[1] = CodedText.unpack("", (byte) 62, 66);
                        encryptedStrings[2] = StringVault.expand("", (byte) 62, 69);
                        encryptedStrings[3] = CodedText.unpack("", (byte) 62, 66);
                        encryptedStrings[4] = ShuffledText.unscramble("", (byte) 62, 67);
                        encryptedStrings[5] = HiddenStrings.restore("", (byte) 62, 68);
                        encryptedStrings[6] = WrappedStrings.restore("", (byte) 62, 68);
                        encryptedStrings[7] = VeiledText.expand("", (byte) 62, 69);
                        encryptedStrings[8] = GuardedStrings.unscramble("", (byte) 62, 67);
                        encryptedStrings[9] = ObscuredStrings.expand("", (byte) 62, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderG.restore("", (byte) 62, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = WrappedStrings.decode("", (byte) 62, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index; the bootstrap looks this method up by name.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = l ^ 0x64L ^ 0xc63709e55432e0e2L;
        if (decryptedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(GuardedStrings.decode("", (byte) 61, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[i];
    }

    @Override
    public String toString() {
        return toStringPrefix(toStringPrefixIndex, toStringPrefixKey) + this.file
                + toStringStorageText(toStringStorageIndex & toStringStorageMask, toStringStorageKey) + storage
                + (char) toStringClosingChar;
    }

    public LineReader2(String s) {
        this(s, nameLoadFlag != 0);
    }

    public LineReader2(String s, boolean z) {
        this(new File(storage.getDataFolder(), s), z);
    }

    public LineReader2(File file) {
        this(file, fileLoadFlag != 0);
    }

    public LineReader2(String name, File directory) {
        this(name, directory, nameAndDirLoadFlag != 0);
    }

    public LineReader2(String name, File directory, boolean loadNow) {
        this(new File(directory, name), loadNow);
    }

    public LineReader2(File file, boolean loadNow) {
        this.file = file;
        if (loadNow) {
            load();
        }
    }

    public Set<String> getKeys(String path) {
        return isLoaded() ? storage.getKeys2(data, path) : new HashSet<>();
    }

    public synchronized boolean delete() {
        if (!this.file.exists()) {
            return deleteMissingResult != 0;
        }
        if (!this.file.delete()) {
            DebugLog.info(deleteErrorPrefix(deleteErrorPrefixIndex, deleteErrorPrefixKey) + this.file
                    + deleteErrorSuffix(deleteErrorSuffixIndex, deleteErrorSuffixKey ^ deleteErrorSuffixMask));
            return deleteFailedResult != 0;
        }
        data = null;
        return deleteDoneResult != 0;
    }

    public synchronized boolean exists() {
        return this.file.exists();
    }

    @Override
    public boolean hasValue(@Nonnull Object key) {
        return hasKey((String) key);
    }

    public boolean containsKey(String path) {
        return (isLoaded() && storage.hasKey(data, path) ? (keyPresentResult & 1) != 0 : (keyAbsentResult & 1) != 0);
    }

    public boolean isLoaded() {
        return this.data != null ? (loadedState & 1) != 0 : (unloadedState & 1) != 0;
    }

    @Override
    public <T> T provide() {
        return isLoaded() ? (T) this.data : null;
    }

    @Override
    public Object readRaw(@Nonnull Object key) {
        return get((String) key);
    }

    public Object get(@Nonnull String s) {
        return isLoaded() ? storage.getValue(this.data, s) : null;
    }

    @Override
    @Nullable
    public List getListOrDefault(Object name, @Nullable List def) {
        return getList((String) name, def);
    }

    @Nullable
    public List<?> getList(String path, @Nullable List<?> fallback) {
        if (isLoaded()) {
            List list = storage.updateList(this.data, path, fallback);
            return list != null ? list : fallback;
        }
        return fallback;
    }

    @Nonnull
    public List getListOrEmpty(Object key) {
        return getListOrEmpty((String) key);
    }

    @Nonnull
    public List<?> getListOrEmpty(String str) {
        return getList(str, ImmutableList.EMPTY_LIST);
    }

    @Override
    @Nonnull
    public List getStringList(Object path) {
        return getList((String) path);
    }

    @Override
    @Nullable
    public List getStringListOrDefault(Object name, @Nullable List list) {
        return resolveList((String) name, list);
    }

    public boolean hasKey(@Nonnull String s) {
        return containsKey(s);
    }

    public void set(String key, Object val) {
        if (!isLoaded()) {
            save();
        }
        if (isLoaded()) {
            storage.putValue(this.data, key, val);
        }
    }

    public void remove(String str) {
        if (!isLoaded()) {
            save();
        }
        if (isLoaded()) {
            storage.clearValue(this.data, str);
        }
    }

    public static void setStorage(DataStorage dataStorage) {
        storage = dataStorage;
    }

    public synchronized boolean load() {
        if (this.file.exists()) {
            try {
                this.data = storage.load2(this.file);
                return loadDoneResult != 0;
            } catch (Exception e) {
                DebugLog.error(loadErrorPrefix(loadErrorPrefixIndex, loadErrorPrefixKey ^ loadErrorPrefixMask)
                        + this.file + loadErrorSuffix(loadErrorSuffixIndex, loadErrorSuffixKey), e);
            }
        }
        return loadFailedResult != 0;
    }

    public synchronized boolean save() {
        try {
            if (this.data == null) {
                if (!FileUtils.createFileIfMissing(this.file)) {
                    throw new IOException(createErrorPrefix(createErrorPrefixIndex, createErrorPrefixKey) + this.file
                            + createErrorSuffix(createErrorSuffixIndex, createErrorSuffixKey ^ createErrorSuffixMask));
                }
                load();
                return saveCreatedResult != 0;
            }
            storage.save2(this.data, this.file);
            return saveWrittenResult != 0;
        } catch (IOException iOException) {
            DebugLog.error(saveErrorPrefix(saveErrorPrefixIndex, saveErrorPrefixKey ^ saveErrorPrefixMask) + this.file
                    + saveErrorSuffix(saveErrorSuffixIndex, saveErrorSuffixKey), iOException);
            return saveFailedResult != 0;
        }
    }

    @Nonnull
    public List<String> getList(String path) {
        return resolveList(path, ImmutableList.EMPTY_STRING_LIST);
    }

    @Nullable
    public List<String> resolveList(String path, @Nullable List<String> listFallback) {
        if (isLoaded()) {
            List l = storage.resolveList(this.data, path, listFallback);
            return l != null ? l : listFallback;
        }
        return listFallback;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Bootstrap for the string call sites: links each one to the decrypt method a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(LineReader2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderG.expand("", (byte) 120, 69),
                            LineReader2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(PackedStringDecoder.extract("", (byte) 120, 70) + name
                    + StringDecoderC.restore("", (byte) 120, 68) + type.toString(), e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1,
                        MethodHandles.lookup().findStatic(LineReader2.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String toStringPrefix(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String toStringStorageText(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String deleteErrorPrefix(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String deleteErrorSuffix(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String loadErrorPrefix(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String loadErrorSuffix(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String createErrorPrefix(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String createErrorSuffix(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String saveErrorPrefix(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String saveErrorSuffix(int n, long n2) {
        CallSiteCell linked = CallSiteCell.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
