/*
 * Implements DataStorage on top of Bukkit YAML configurations: each storage handle is a
 * FileConfiguration that is loaded from and saved to a file, and every accessor casts the handle
 * through read before touching a path. load2 first reads the file as a UTF-8 stream. If that path
 * raises NoSuchMethodError, it switches the instance to legacy mode, where every later load calls
 * YamlConfiguration.load(File) directly. The one logged message comes from a string that is
 * decrypted on first use and cached, reached through a lazily linked MutableCallSite whose
 * bootstrap handle and call site are stored in CallSiteLinker's two-slot array. The static
 * initializers must run in order, because the tables are sized before initStrings fills slot 0.
 */
package com.prisarel.chat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStreamReader;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the owning registry, whose plugin supplies the data folder, and a per-instance legacy
 * flag, so a fallback in one adapter leaves other adapters unchanged.
 */
class YamlConfigAdapter2 implements DataStorage {

    final ChatListenerRegistry context;
    /**
     * Starts false and is set only in load2's NoSuchMethodError handler; it is never cleared, so
     * once it is true every later load on this instance skips the stream path.
     */
    private boolean legacyLoading;

    YamlConfigAdapter2(ChatListenerRegistry context) {
        this.context = context;
    }

    private static final int openOptionCount;

    static {
        // Rotating zero by any distance gives zero, so the OpenOption array handed to
        // FileUtils.openInput is empty.
        openOptionCount = ((0 >>> 69) | (0 << (-69))) & ~0;
    }

    private static final int readerCloseIndex, streamCloseIndex, readerCatchIndex, streamCatchIndex;
    static {
        // All four evaluate to 0, the only valid index into the one-element lists that load2
        // builds around its reader and stream, so each of those checks reduces to a plain null
        // check.
        readerCloseIndex = Integer.reverse(0);
        streamCloseIndex = ((0 >>> 165) | (0 << (-165)));
        readerCatchIndex = ((0 >>> 189) | (0 << (-189)));
        streamCatchIndex = ((0 >>> 9) | (0 << (-9)));
    }

    private static final int legacyFlag;

    static {
        // The expression is a right rotation: 162 mod 32 is 2, and 4 rotated right by 2 is 1, so
        // legacyFlag is non-zero and the fallback sets legacyLoading to true.
        legacyFlag = ((4 >>> 162) | (4 << (-162)));
    }

    private static final int siteIndex;

    static {
        // Evaluates to 0, which selects the single cached message slot.
        siteIndex = ((0 >>> 53) | (0 << (-53))) & ~0;
    }

    private static final long siteSeedA, siteSeedB;
    static {
        // Only the XOR of the two values is used, as the seed that load2 passes with siteIndex to
        // callSite.
        siteSeedA = Long.reverse(-6991446850530697981L);
        siteSeedB = Long.reverse(8358680908399640576L);
    }

    private static final int encryptedCacheSize;

    static {
        // A right rotation by 246 mod 32 = 22 turns 4194304 (2^22) into 1, so the encrypted table
        // has one slot.
        encryptedCacheSize = ((4194304 >>> 246) | (4194304 << (~246 + 1))) & ~0;
    }

    private static final int decryptedCacheSize;

    static {
        // Likewise, 134217728 (2^27) rotated right by 187 mod 32 = 27 gives 1. Both tables must be
        // at least siteIndex + 1 long.
        decryptedCacheSize = ((134217728 >>> 187) | (134217728 << (-187))) & ~0;
    }

    private static final String[] decryptedStrings, encryptedStrings;

    static {
        // Runs before initStrings in textual order; swapping these static blocks would make
        // initStrings write into a null array.
        decryptedStrings = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedCacheSize];
    }

    private static long desKeySeed;

    private static final long KEY_SALT = 0x2eL;
    private static final long KEY_MASK = 0xb4a60926c330156cL;

    // Looked up by the name "a" from the call site bootstrap c(...)
    private static final String a(final int index, final long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Folds the caller's seed with the two constants into the 64-bit key, so a different seed
        // produces a different key.
        long key = seed ^ KEY_SALT ^ KEY_MASK;
        // Decryption happens once per index, and later calls return the cached plaintext, so the
        // cipher setup is paid only on first use.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[] {68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // A missing cipher or key factory algorithm becomes an unchecked exception
                // carrying a decoded message.
                throw new RuntimeException(StringDecoderTwo.decodeMessage("\u056e\u057b\u057a\u053d\u057d\u0579\u0574\u057d\u0588\u0577\u0544\u0579\u057f\u0579\u058d\u0549\u08de\u08e5\u08d9\u08cf\u08b3\u08e8\u08e3\u08b6\u08c3\u08c4\u08c5\u08d8\u08c7\u08e6\u08e7", (byte) 114, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // Splits the key big-endian: shifting left by 8*i and then unsigned right by 56
            // isolates byte i, so key 0x0102030405060708 gives bytes 01 through 08.
            for (int i = 1; i < 8; ++i) keyBytes[i] = (byte) (key << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64; the decrypted bytes are read as UTF-8 and cached under
            // the same index.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static final void initStrings() {
        try {
            desKeySeed = -4559868107662385287L;
            long key = desKeySeed ^ KEY_MASK;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {68, 69, 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) keyBytes[i] = (byte) (key << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With length 1 the loop body runs once, with i = 0, so only the first case fills
            // encryptedStrings[0].
            int length = 1;
            for (int i = 0; i < length; ++i) {
                switch (i) {
                case 0:
                    encryptedStrings[0] = StringDecoderTwo.decode("\u0153\u0172\u017a\u0141\u013c\u0165\u018c\u0186\u0186\u018c\u017b\u015b\u014e\u018c\u0170\u0161\u0154\u0155\u0179\u0167\u0197\u0183\u0173\u0197\u019c\u016d\u0172\u018c\u0176\u0195\u0175\u0157\u0161\u015d\u017b\u0183\u019c\u0183\u0166\u01a7\u017a\u01a1\u019d\u0168\u016a\u018b\u018e\u01b4\u01a3\u018e\u0187\u01a4\u0188\u0183\u0195\u01b9\u0174\u0198\u01ba\u0173\u01ae\u01ae\u01ba\u0192\u019c\u01bf\u01b3\u01bb\u018a\u01c8\u01ab\u01ba\u01ac\u01ae\u01c3\u018f\u0190\u018c\u01ce\u01c8\u0193\u0197\u01b5\u01d8\u01ae\u01d7\u01d5\u01d2\u01dd\u01df\u01d6\u0199\u01e2\u01b5\u01e0\u019b\u01ce\u01d1\u01d8\u01d6\u01a0\u01cb\u01b6\u01ec\u01a9\u01e5\u01a8\u01ce\u01b1\u01b1\u01e4\u01c6\u01f3\u01b0\u01e0\u01d7\u01cc\u01d4\u01b4\u01e6\u01ce\u01dd\u01cc\u01e0\u01d5\u01c0\u01c2\u01c2\u01c2\u01e1\u01bf\u0200\u01c2\u01df\u01d4\u01db\u01e2\u0203\u01f0\u01d5", (byte) 71, 66);
                    break;
                case 1:
                    encryptedStrings[0] = StringDecoderHelper6.decode("\u0153\u0172\u017a\u0141\u013c\u0165\u018c\u0186\u0186\u018c\u017b\u015b\u014e\u018c\u0170\u0161\u0154\u0155\u0179\u0167\u0197\u0183\u0173\u0197\u019c\u016d\u0172\u018c\u0176\u0195\u0175\u0157\u0161\u015d\u017b\u0183\u019c\u0183\u0166\u01a7\u017a\u01a1\u019d\u0168\u016a\u018b\u018e\u01b4\u01a3\u018e\u0187\u01a4\u0188\u0183\u0195\u01b9\u0174\u0198\u01ba\u0173\u01ae\u01ae\u01ba\u0192\u019c\u01bf\u01b3\u01bb\u018a\u01c8\u01ab\u01ba\u01ac\u01ae\u01c3\u018f\u0190\u018c\u01ce\u01c8\u0193\u0197\u01b5\u01d8\u01ae\u01d7\u01d5\u01d2\u01dd\u01df\u01d6\u0199\u01e2\u01b5\u01e0\u019b\u01ce\u01d1\u01d8\u01d6\u01a0\u01cb\u01b6\u01ec\u01a9\u01e5\u01a8\u01ce\u01b1\u01b1\u01e4\u01c6\u01f3\u01b0\u01e0\u01d7\u01cc\u01d4\u01b4\u01e6\u01ce\u01dd\u01cc\u01e0\u01d5\u01c0\u01c2\u01c2\u01da\u01f0\u01e8\u01d5\u01e3\u01f7\u020a\u01f7\u01f6\u01e0\u01ed\u01cb\u01e5\u01dd\u01ce\u0215\u0200\u0202\u01f0\u01d6\u0207\u01f3\u01e0\u01e1", (byte) 71, 66);
                    break;
                case 2:
                    encryptedStrings[0] = StringDecoderN.decode("\u04db\u04fd\u04f9\u04e2\u04c3\u04c7\u04c4\u04c4\u0501\u04d6\u04c3\u0503\u0505\u050e\u04e1\u04df\u04e6\u04f0\u04ff\u04e9\u04e2\u04e0\u04dd\u04de", (byte) 71, 67);
                    break;
                case 4:
                    encryptedStrings[0] = ErrorMessageDecoderTwo.decode("\u04be\u04dd\u04de\u04d8\u04fe\u04e5\u04fd\u04c5\u050c\u04c6\u0506\u04df\u0508\u04fa\u04e1\u04c4\u04e3\u04fc\u0507\u050e\u04ff\u0516\u04dd\u04de", (byte) 71, 68);
                    break;
                default:
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, including checked cipher exceptions, so class
            // initialization fails with the original cause.
            throw rethrow(thrown);
        }
    }
    static {
        // Must follow the allocation of the tables above.
        initStrings();
    }

    // Bootstrap that links a call site to a(int, long)
    private static Object c(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(YamlConfigAdapter2.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(TypeStringDecoder.decode("\u0524\u0546\u0548\u0528\u054c\u056b\u0563\u0579\u0565\u0534\u0572\u0568\u0576\u0570\u0539\u055e\u0580\u057f\u0577\u057d\u0577\u054c", (byte) 64, 70), YamlConfigAdapter2.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderTwo.decodeText("\u04d8\u04e5\u04e4\u04a7\u04e7\u04e3\u04de\u04e7\u04f2\u04e1\u04ae\u04e3\u04e9\u04e3\u04f7\u04b3\u0848\u084f\u0843\u0839\u081d\u0852\u084d\u0820\u082d\u082e\u082f\u0842\u0831\u0850\u0851\u04ce", (byte) 64, 67) + methodName + TextDecoderHelper6.decode("\u04af", (byte) 64, 67) + methodType.toString(), e);
        }
    }

    /**
     * Caches the handle to c in slot 1. A reflective failure is converted to a LinkageError and
     * cached instead, so every later call rethrows that same error rather than retrying.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker cell = CallSiteLinker.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(YamlConfigAdapter2.class, "c", bootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                cell = CallSiteLinker.keep(1, null, CallSiteLinker.failure(exception));
            } catch(LinkageError error) {
                cell = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static String callSite(int index, long seed) {
        CallSiteLinker cell = CallSiteLinker.cells.get(0);
        if (cell == null) {
            try {
                // Builds the call site once, in slot 0, passing the lookup, a name that c ignores
                // and the (int, long) -> String type; CallSiteLinker.site checks that the
                // resulting target has exactly that type.
                cell = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match exactly, hence the String cast and the
            // int and long arguments.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // Lets any exception from the target, checked or not, propagate without wrapping.
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * The cast to T is erased, so a checked Throwable escapes without a throws clause. The
     * RuntimeException return type only lets callers write throw rethrow(x) to satisfy flow
     * analysis; the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Stores either a resolved value or the LinkageError raised while resolving it, with one
     * instance per slot of cells.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(final int index, final Object value, final LinkageError error) {
            // compareAndSet keeps the first stored cell. A thread that loses the race discards its
            // own cell and returns the winner, so all callers see the same value or error.
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached error is rethrown on every access.
            if (error != null) throw error;
            return value;
        }

        static Object site(final MethodHandle site, final Object ... args) {
            try {
                final Object callSite = site.invokeWithArguments(args);
                // Rejects a bootstrap result that is not a CallSite, or whose target type differs
                // from the type requested in args[2]. Errors pass through, and other failures are
                // wrapped in BootstrapMethodError.
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return callSite;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(final MethodHandle site, final Object ... args) {
            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup. Its
                // result then goes through an identity handle for the class in args[2], which
                // casts it to that type.
                if (site.type().parameterCount() < 2 || site.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(site.invokeWithArguments(args));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(final ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned as is. Otherwise the exception type picks the
            // closest LinkageError, defaulting to IncompatibleClassChangeError, with the original
            // cause, or the exception itself, attached.
            if (reflectiveOperationException.getCause() instanceof LinkageError) return (LinkageError) reflectiveOperationException.getCause();
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) error = new IllegalAccessError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof NoSuchMethodException) error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof NoSuchFieldException) error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Zero, so getKeys2 asks only for direct child keys.
     */
    private static int includeDeepKeys = Integer.reverse(0);

    @Override
    public Object load2(final File file) {
        try {
            YamlConfiguration defaultStorage = new YamlConfiguration();
            // After a fallback, the file is loaded directly, without the UTF-8 stream path.
            if (legacyLoading) {
                defaultStorage.load(file);
                return defaultStorage;
            }
            try {
                // The option array is empty, so FileUtils.openInput applies its default open
                // behaviour.
                BufferedInputStream is = FileUtils.openInput(file, new OpenOption[openOptionCount]);
                YamlConfiguration loaded;
                try {
                    InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
                    try {
                        // Reads through a UTF-8 reader rather than the platform default charset.
                        defaultStorage.load(reader);
                        loaded = defaultStorage;
                    } catch (Throwable readerError) {
                        // Closes the reader on failure before rethrowing; the outer handler then
                        // also closes the stream.
                        if (Collections.singletonList(reader).get(readerCatchIndex) != null) reader.close();
                        throw readerError;
                    }
                    if (Collections.singletonList(reader).get(readerCloseIndex) != null) reader.close();
                } catch (Throwable streamError) {
                    if (Collections.singletonList(is).get(streamCatchIndex) != null) is.close();
                    throw streamError;
                }
                if (Collections.singletonList(is).get(streamCloseIndex) != null) is.close();
                return loaded;
            } catch(NoSuchMethodError ignore) {
                // Fall back to loading straight from the file on older APIs
                legacyLoading = (legacyFlag != 0);
                // A NoSuchMethodError anywhere in the stream path switches this instance to legacy
                // loading, logs the cached message and retries. The retry takes the legacy branch,
                // so the recursion goes only one level deep.
                DebugLog.log(callSite(siteIndex, siteSeedA ^ siteSeedB));
                return load2(file);
            }
        } catch (Throwable thrown) {
            // Checked exceptions from loading, such as I/O or parse errors, leave unwrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public void save2(final Object storage, final File file) {
        try {
            // The storage must be a FileConfiguration; any other object fails the cast in read.
            read(storage).save(file);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public File getDataFolder() {
        // The data folder is the one owned by the registry's plugin.
        return context.plugin.getDataFolder();
    }

    @Override
    public List<?> updateList(Object storage, String path, List<?> defaultValue) {
        // An unset path returns defaultValue directly; a set path still passes it to getList,
        // which returns it when the value is not a list.
        return hasKey(storage, path) ? read(storage).getList(path, defaultValue) : defaultValue;
    }

    @Override
    public List<String> resolveList(Object storage, String path, List<String> defaultValue) {
        // Once the path is set, getStringList is used and defaultValue is ignored.
        return hasKey(storage, path) ? read(storage).getStringList(path) : defaultValue;
    }

    @Override
    public Set<String> getKeys2(Object storage, String path) {
        ConfigurationSection section = read(storage).getConfigurationSection(path);
        // A missing section yields a fresh empty HashSet rather than null.
        return (section != null ? section.getKeys(includeDeepKeys != 0) : new HashSet<String>());
    }

    @Override
    public Object getValue(Object object, String path) {
        return read(object).get(path);
    }

    @Override
    public void putValue(Object object, String path, Object value) {
        read(object).set(path, value);
    }

    @Override
    public FileConfiguration read(Object object) {
        // An unchecked cast, so a handle that is not a FileConfiguration throws
        // ClassCastException.
        return (FileConfiguration) object;
    }

    @Override
    public boolean hasKey(Object object, String key) {
        return read(object).isSet(key);
    }

    @Override
    public void clearValue(Object object, String key) {
        // Setting a path to null removes the key from a Bukkit configuration.
        read(object).set(key, null);
    }
}
