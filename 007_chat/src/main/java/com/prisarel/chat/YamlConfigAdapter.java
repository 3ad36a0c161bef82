/*
 * Loads, saves and queries Bukkit YAML configurations behind the ConfigAdapter interface, where
 * each config travels as a plain Object and is cast back to FileConfiguration. Loading first reads
 * the file through a UTF-8 reader. If the server throws NoSuchMethodError there, the adapter
 * switches to loading the File directly for the rest of its life and logs a message. That message
 * comes from a lazily linked call site: stringSite links once through bootstrapHandle, bootstrap
 * wraps the decrypting method in a MutableCallSite, and a decrypts and caches one table entry.
 * Checked exceptions are rethrown unchecked throughout.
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

class YamlConfigAdapter implements ConfigAdapter {

    /**
     * Index of the logged message in both string tables; it evaluates to 0.
     */
    private static int messageIndex;
    private static String[] encryptedStrings;
    private static int streamErrorIndex;
    private static int stringCount;
    /**
     * Per instance, false until the first NoSuchMethodError during loading, and never reset
     * afterwards.
     */
    private boolean useFallback;
    final PluginHolder plugin;
    private static long keyBits;
    private static long cipherKey;
    private static int readerErrorIndex;
    /**
     * Cache filled lazily by a, indexed by the same id as encryptedStrings.
     */
    private static String[] decryptedStrings;
    private static int fallbackFlag;
    private static int deepKeysFlag;
    private static long keySalt;
    private static int readerIndex;
    /**
     * Evaluates to 0, so openInput receives an empty OpenOption array.
     */
    private static int noOptions = 0 >>> 197 | 0 << -197;
    private static int cacheSize;
    private static int streamIndex;

    static {
        // These index fields all evaluate to 0, which is the only index Collections.singletonList
        // accepts; any other value would throw IndexOutOfBoundsException in loadYaml.
        readerIndex = Integer.reverse(0);
        streamIndex = Integer.reverse(0);
        readerErrorIndex = (0 >>> 109 | 0 << ~109 + 1) & ~0;
        streamErrorIndex = 0 >>> 84 | 0 << -84;
        // Integer.reverse moves the sign bit of MIN_VALUE to bit 0, giving 1, so fallbackFlag and
        // cacheSize are both 1.
        fallbackFlag = Integer.reverse(Integer.MIN_VALUE);
        messageIndex = 0 >>> 172 | 0 << ~172 + 1;
        keyBits = Long.reverse(8408324088872238560L);
        keySalt = Long.reverse(6917529027641081856L);
        deepKeysFlag = (0 >>> 159 | 0 << -159) & ~0;
        cacheSize = Integer.reverse(Integer.MIN_VALUE);
        // 2097152 is 2^21; shifting right by 21 gives 1, while the left shift by -21 (taken as 11)
        // pushes the bit past bit 31 and gives 0, so stringCount is 1.
        stringCount = (2097152 >>> 21 | 2097152 << ~21 + 1) & ~0;
        // Both arrays must be sized before initEncryptedStrings writes slot 0.
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[stringCount];
        initEncryptedStrings();
    }

    YamlConfigAdapter(final PluginHolder plugin) {
        this.plugin = plugin;
    }

    @Override
    public File getDataFolder() {
        return plugin.core.getDataFolder2();
    }

    @Override
    public Object loadYaml(File file) {
        try {
            // A fresh YamlConfiguration per call keeps earlier loads from leaking into this one.
            final YamlConfiguration yaml = new YamlConfiguration();
            if (useFallback) {
                yaml.load(file);
                return yaml;
            }

            try {
                // The stream is opened first and wrapped by the reader, so the closes below run in
                // reverse order: reader, then stream.
                BufferedInputStream is = FileOpener.openInput(file, new OpenOption[noOptions]);
                YamlConfiguration loaded;
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
                    try {
                        yaml.load(inputStreamReader);
                        loaded = yaml;
                    } catch (Throwable e) {
                        // singletonList(x).get(0) returns x itself, so this is only a null check;
                        // the reader is closed before rethrowing, and the outer catch then closes
                        // the stream as well.
                        if (Collections.singletonList(inputStreamReader).get(readerErrorIndex) != null) {
                            inputStreamReader.close();
                        }
                        throw e;
                    }
                    // On success the reader and then the stream are closed before the loaded
                    // config is returned.
                    if (Collections.singletonList(inputStreamReader).get(readerIndex) != null) {
                        inputStreamReader.close();
                    }
                } catch (Throwable e) {
                    if (Collections.singletonList(is).get(streamErrorIndex) != null) {
                        is.close();
                    }
                    throw e;
                }
                if (Collections.singletonList(is).get(streamIndex) != null) {
                    is.close();
                }
                return loaded;
            } catch (NoSuchMethodError e) {
                // Older servers lack the reader-based loader; switch to loading from the file directly
                useFallback = fallbackFlag != 0;
                // Message id messageIndex, with the key formed by XORing the two static longs.
                Logger2.log(stringSite(messageIndex, keyBits ^ keySalt));
                return loadYaml(file);
            }
        } catch (Throwable undeclared) {
            // rethrow always throws, letting IOException or InvalidConfigurationException escape
            // undeclared; the throw keyword only satisfies the compiler.
            throw rethrow(undeclared);
        }
    }

    @Override
    public void saveYaml(Object objYaml, File file) {
        // The cast runs outside the try, so a wrong object type fails with ClassCastException
        // before any file access.
        FileConfiguration yaml = toFileConfig(objYaml);
        try {
            yaml.save(file);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public boolean hasKey(Object objYaml, String key) {
        // Bukkit's isSet ignores default values, so a key present only in defaults counts as
        // absent here.
        return toFileConfig(objYaml).isSet(key);
    }

    @Override
    public Object getValue(Object objYaml, String key) {
        return toFileConfig(objYaml).get(key);
    }

    @Override
    public void setHeader(Object objYaml, String header) {
        toFileConfig(objYaml).options().header(header);
    }

    @Override
    public void setValue(Object objYaml, String key, Object value) {
        toFileConfig(objYaml).set(key, value);
    }

    @Override
    public List<String> getStringList2(Object objYaml, String key, List<String> defaultValue) {
        // When the key is absent, defaultValue is returned as given, including null.
        return hasKey(objYaml, key) ? toFileConfig(objYaml).getStringList(key) : defaultValue;
    }

    @Override
    public List<?> getListOr(Object objYaml, String key, List<?> defaultValue) {
        // getList also receives the default, so a set key whose value is not a list yields
        // defaultValue too.
        return hasKey(objYaml, key) ? toFileConfig(objYaml).getList(key, defaultValue) : defaultValue;
    }

    @Override
    public Set<String> getStringSet(Object objYaml, String key) {
        ConfigurationSection section = toFileConfig(objYaml).getConfigurationSection(key);
        if (section != null) {
            // deepKeysFlag is 0, so getKeys(false) returns only direct children: a section holding
            // admin.prefix and admin.suffix returns just admin.
            return section.getKeys(deepKeysFlag != 0);
        } else {
            // A new mutable set on each call, so callers can modify the result without affecting
            // the config.
            return new HashSet<>();
        }
    }

    @Override
    public FileConfiguration toFileConfig(Object objYaml) {
        // Any object that is not a FileConfiguration throws ClassCastException here, and every
        // accessor above goes through this cast.
        return (FileConfiguration) objYaml;
    }

    private static void initEncryptedStrings() {
        try {
            cipherKey = 558280970381954350L;
            long keyPart = cipherKey ^ 0x9ea6e1b532423fe9L;
            Cipher initErrCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory initErrFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            final byte[] initErrKeyBytes = new byte[8];
            initErrKeyBytes[0] = (byte) (keyPart >>> 56);

            // Byte i takes bits 63-8i down to 56-8i, big-endian: a keyPart of 0x0102030405060708
            // yields bytes 01 through 08.
            for (int i = 1; i < 8; i++) {
                initErrKeyBytes[i] = (byte) ((keyPart << (i * 8)) >>> 56);
            }
            initErrCipher.init(Cipher.DECRYPT_MODE,
                    initErrFactory.generateSecret(new DESKeySpec(initErrKeyBytes)),
                    new IvParameterSpec(new byte[8]));
            // With count at 1, only case 0 runs, filling slot 0, which is the single entry
            // stringCount allows.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringTableDecoder.decode("", (byte) 42, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = AltStringDecoder.decode("", (byte) 42, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = SpareStringDecoder.decode("", (byte) 42, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = BackupStringDecoder.decode("", (byte) 42, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Looked up by the name "a" from the call site bootstrap; decrypts and caches one string entry
    private static String a(int id, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is seed XOR 6 XOR a fixed constant; the cipher work runs only on the first
        // request for an id, and later calls return the cached string.
        long keyPart = seed ^ 6L ^ 0x9ea6e1b532423fe9L;
        if (decryptedStrings[id] == null) {
            Cipher initErrCipher;
            SecretKeyFactory initErrFactory;
            try {
                initErrCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                initErrFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ConfigKeyDecoder.decode("", (byte) 53, 65));
            }
            final byte[] initErrKeyBytes = new byte[8];
            initErrKeyBytes[0] = (byte) (keyPart >>> 56);

            // Same big-endian split as in initEncryptedStrings: byte i holds the i-th byte counted
            // from the top of keyPart.
            for (int i = 1; i < 8; i++) {
                initErrKeyBytes[i] = (byte) ((keyPart << (i * 8)) >>> 56);
            }

            initErrCipher.init(2, initErrFactory.generateSecret(new DESKeySpec(initErrKeyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted (mode 2 is DECRYPT_MODE) and read as UTF-8,
            // then stored so later calls skip the cipher setup.
            decryptedStrings[id] = new String(initErrCipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found handle is adapted with asType to the type requested at the call site and
            // wrapped in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(YamlConfigAdapter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ProgressNotifier.decode("", (byte) 25, 70), YamlConfigAdapter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The failure message carries the requested name and type, with the original exception
            // as cause.
            throw new RuntimeException(LinkErrorDecoder.decode("", (byte) 25, 70) + name + LinkTypeDecoder.decode("", (byte) 25, 67) + type.toString(), e);
        }
    }

    /**
     * T is erased, so the cast does nothing at runtime and the checked exception is thrown
     * unchanged; the RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links the string call site once through the bootstrap, then invokes it
    private static String stringSite(int index, long key) {
        // Cell 0 holds either the linked call site or the LinkageError from the first attempt;
        // once stored, that error is rethrown on every later call.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type; site() has already checked that
            // the target matches stringSiteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle, or its failure, in the same way cell 0 caches the
        // site.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(YamlConfigAdapter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError so get() can
                // rethrow them unchecked.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static final class CallSiteLinkage {

        /**
         * Two cells: index 0 for the string call site and index 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet keeps whichever result is stored first; a thread that loses the race
            // reads back the winner, so all callers share one outcome.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access rather than retried.
            if (error != null) throw error;
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The arguments are lookup, name and type, in the order the bootstrap expects.
                final Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                // arguments[2] is the requested MethodType, and the site's target must match it
                // exactly.
                if (!((CallSite) site).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                final MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
                return identity.invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            // Example: a NoSuchMethodException without a LinkageError cause becomes a
            // NoSuchMethodError with the same message, and its cause is set to the original
            // exception.
            final Throwable cause = e.getCause();
            if (cause instanceof LinkageError)
                return (LinkageError) cause;
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() != null ? e.getCause() : e);
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, kept local to this class.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
