/*
 * Stores plugin settings as Bukkit YAML configurations: each data argument is cast to
 * FileConfiguration, and the get, set, list, key and save calls are forwarded to it. Loading first
 * reads the file through a UTF-8 reader. If the running Bukkit lacks that entry point, it sets an
 * instance flag and loads from the File for that call and all later ones. A static initializer
 * sets small integer constants and fills one encoded string slot. Message text is then produced
 * lazily by DES decryption, reached through a method-handle call site that is linked once and
 * cached in a two-slot atomic array.
 */
package com.prisarel.chat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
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
 * Instances share the static string tables and linkage caches. Only fallbackMode is per instance,
 * so each adapter finds out on its own that reader loading is unavailable.
 */
class YamlConfigAdapter2 implements PluginDataStore {

    private static int readerCloseIndex;
    private static int cacheSize;
    private static int streamCloseIndex;
    private static int streamIndex;
    private static int fallbackFlag;
    /**
     * Both shifts of 0 give 0, so load2 passes an empty OpenOption array.
     */
    private static int openOptionCount = 0 >>> 116 | 0 << ~116 + 1;
    private static long keySeed;
    private static int siteIndex;
    private static String[] encodedStrings;
    private static long keyHigh;
    private static int deepKeys;
    private static long keyLow;
    private static int stringCount;
    final PluginIntegrityChecker plugin;
    private static String[] decodedStrings;
    private static int readerIndex;
    private boolean fallbackMode;

    static {
        // All four resource index fields evaluate to 0, the only valid index of the one-element
        // lists used in load2's close checks.
        readerCloseIndex = 0 >>> 68 | 0 << ~68 + 1;
        streamCloseIndex = Integer.reverse(0);
        readerIndex = 0 >>> 92 | 0 << ~92 + 1;
        streamIndex = 0 >>> 81 | 0 << -81;
        // Reversing the bit pattern of Integer.MIN_VALUE gives 1, so fallbackFlag != 0 is true and
        // a failed reader load turns fallback on.
        fallbackFlag = Integer.reverse(Integer.MIN_VALUE);
        siteIndex = Integer.reverse(0);
        keyHigh = Long.reverse(-7148091957295524033L);
        keyLow = Long.reverse(2017612633061982208L);
        // A value of 0 makes getKeys2 ask only for direct child keys.
        deepKeys = Integer.reverse(0);
        // 16777216 is 2^24. Shifting it right by 24 gives 1, and shifting it left by -24
        // (effectively 8) overflows to 0, so cacheSize is 1.
        cacheSize = (16777216 >>> 24 | 16777216 << -24) & ~0;
        // Shift counts wrap modulo 32: 2 >>> 1 is 1 and 2 << 31 is 0, so stringCount is 1.
        stringCount = 2 >>> 65 | 2 << -65;
        decodedStrings = new String[cacheSize];
        encodedStrings = new String[stringCount];
        // Must run after both arrays exist, since it writes into encodedStrings.
        initEncodedStrings();
    }

    @Override
    public Object get2(Object data, String key) {
        // Casts with convert, so an argument that is not a FileConfiguration fails with
        // ClassCastException.
        return this.convert(data).get(key);
    }

    @Override
    public void set2(Object data, String key, Object value) {
        this.convert(data).set(key, value);
    }

    YamlConfigAdapter2(PluginIntegrityChecker plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> getStringList2(Object data, String key, List<String> defaultValues) {
        // Checks isSet through contains first, so a missing key yields the caller's defaults.
        return this.contains(data, key) ? this.convert(data).getStringList(key) : defaultValues;
    }

    @Override
    public Object load2(File file) {
        try {
            YamlConfiguration config = new YamlConfiguration();
            // After an earlier call hit NoSuchMethodError, loading goes straight through the File
            // overload.
            if (fallbackMode) {
                config.load(file);
                return config;
            }
            try {
                // The stream is closed by hand on both the success and the failure path, the
                // reader first and then the stream.
                BufferedInputStream in = FileUtils.openInput(file, new OpenOption[openOptionCount]);
                YamlConfiguration loaded;
                try {
                    InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                    try {
                        config.load(reader);
                        loaded = config;
                    } catch (Throwable e) {
                        // null check on the resource before closing it
                        if (Collections.singletonList(reader).get(readerIndex) != null) {
                            reader.close();
                        }
                        throw e;
                    }
                    // On the success path the reader is closed before the stream, the same order
                    // try-with-resources would use.
                    if (Collections.singletonList(reader).get(readerCloseIndex) != null) {
                        reader.close();
                    }
                } catch (Throwable e) {
                    if (Collections.singletonList(in).get(streamIndex) != null) {
                        in.close();
                    }
                    throw e;
                }
                if (Collections.singletonList(in).get(streamCloseIndex) != null) {
                    in.close();
                }
                // loaded is assigned only after config.load succeeds, so any parse or IO failure
                // leaves through the rethrows above.
                return loaded;
            } catch (NoSuchMethodError e) {
                // reader based loading is unavailable, load straight from the file from now on
                fallbackMode = fallbackFlag != 0;
                // The logged message is decrypted on demand through callSite, with the XOR of the
                // two key fields as the key argument.
                ChatLog.log(callSite(siteIndex, keyHigh ^ keyLow));
                // The retry cannot loop, because fallbackMode is now true and the File branch is
                // taken.
                return this.load2(file);
            }
        } catch (Throwable undeclared) {
            // Checked exceptions such as IOException or InvalidConfigurationException reach the
            // caller unwrapped, even though load2 declares none.
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public void save2(Object config, File file) {
        try {
            // An IOException from save is rethrown unchanged rather than wrapped.
            this.convert(config).save(file);
        } catch (IOException undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public void remove(Object data, String key) {
        this.convert(data).options().header(key);
    }

    @Override
    public FileConfiguration convert(Object data) {
        // This unchecked cast is shared by every accessor, and nothing else validates the data
        // object.
        return (FileConfiguration) data;
    }

    @Override
    public List<?> setList(Object data, String key, List<?> defaultValues) {
        // Returns the stored list when the key is set, otherwise the supplied defaults.
        return this.contains(data, key) ? this.convert(data).getList(key, defaultValues) : defaultValues;
    }

    @Override
    public Set<String> getKeys2(Object data, String path) {
        // A missing path or a value that is not a section gives null, which is answered with a
        // fresh empty mutable set.
        ConfigurationSection section = this.convert(data).getConfigurationSection(path);
        if (section != null) {
            return section.getKeys(deepKeys != 0);
        }
        return new HashSet<>();
    }

    @Override
    public File getDataFolder() {
        return this.plugin.plugin.getSession();
    }

    /**
     * Takes the standard Lookup, name and type arguments but does not use the name for lookup. It
     * finds the decrypting static method, adapts it to the requested type and wraps it in a
     * MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // links to the string decryption method, resolved by its name
            return new MutableCallSite(lookup.findStatic(YamlConfigAdapter2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(AltEncodedFirstEntry.decode("", (byte) 108, 66),
                    YamlConfigAdapter2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Lookup or type mismatch failures are wrapped, with the requested name and type
            // appended to the message.
            throw new RuntimeException(FormatStringDecoderE.decode("", (byte) 108, 65) + name
                    + FormatStringDecoderA.decode("", (byte) 108, 70) + type.toString(), e);
        }
    }

    // decrypts and caches the string at the given index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is mixed with fixed constants before use, but the cache check does not depend on
        // it, so a later call with a different key still returns the first decrypted value.
        long keyMix = key ^ 0x38L ^ 0x6642544229ae96e8L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherStringDecoder.decode("", (byte) 15, 65));
            }

            // Splits the 64-bit key into 8 bytes, most significant first, by shifting each wanted
            // byte to the top and then down 56 bits; for 0x0102030405060708 the bytes are 01
            // through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (keyMix >>> 56);

            for (int i = 1; i < keyBytes.length; ++i) {
                keyBytes[i] = (byte) (int) (keyMix << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE and the IV is all zero. The Base64 text in the slot is
            // decoded, decrypted and cached as a UTF-8 string.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    private static void initEncodedStrings() {
        try {
            // Uses the same key derivation as a, but starts from the fixed seed.
            keySeed = -222002439001787591L;
            long key = keySeed ^ 0x6642544229ae96e8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count at 1 the loop runs once, taking case 0 and filling the only slot of
            // encodedStrings.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = EncodedStringTable.decode("", (byte) 85, 68);
                        break;
                    case 1:
                        encodedStrings[0] = EncodedStringStore.decode("", (byte) 85, 70);
                        break;
                    case 2:
                        encodedStrings[0] = EncodedStringPool.decode("", (byte) 85, 68);
                        break;
                    case 4:
                        encodedStrings[0] = EncodedStringBank.decode("", (byte) 85, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public boolean contains(Object data, String key) {
        // isSet ignores defaults, so keys supplied only by a defaults section count as absent.
        return this.convert(data).isSet(key);
    }

    /**
     * Erasure turns the cast to T into a no-op, so the checked throwable propagates unchanged. The
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable undeclared) throws T {
        throw (T) undeclared;
    }

    private static String callSite(int index, long key) {
        // Slot 0 caches the linked call site, and the first result stored, success or failure, is
        // reused by every later call.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // Links with an empty name, which bootstrap does not use, and a (int, long) ->
                // String type that matches the invokeExact below.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        callSiteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored as well, so each later call rethrows the same error
                // instead of retrying.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact static types int and long and a String cast, matching
            // callSiteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches a handle to this class's bootstrap method, looked up with the
        // bootstrapType signature.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(YamlConfigAdapter2.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to the matching LinkageError before being
                // cached.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType callSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteLinkage {
        /**
         * Index 0 holds the call site and index 1 the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
        final Object target;
        final LinkageError error;

        CallSiteLinkage(Object target, LinkageError error) {
            this.target = target;
            this.error = error;
        }

        static CallSiteLinkage keep(int i, Object value, LinkageError error) {
            // When threads race, compareAndSet keeps whichever result was stored first, and the
            // stored cell is returned rather than the new one.
            cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
            return cells.get(i);
        }

        Object get() {
            if (error != null) {
                // A cached failure is rethrown on every access.
                throw error;
            }
            return target;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object created = bootstrap.invokeWithArguments(args);
                // The bootstrap result must be a CallSite whose target type equals args[2], the
                // MethodType passed in; anything else fails.
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) created).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return created;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Non-Error throwables from the bootstrap are wrapped in BootstrapMethodError,
                // while Errors pass through unchanged.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap that takes at least two parameters with a Lookup first. It
                // then passes the bootstrap's result through identity on the class in args[2],
                // which casts it to that type.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A cause that is already a LinkageError is returned directly.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            // The default is IncompatibleClassChangeError; the checks below replace it for access,
            // missing method and missing field failures.
            LinkageError failure = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                failure = new IllegalAccessError(error.getMessage());
            }

            if (error instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(error.getMessage());
            }

            if (error instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(error.getMessage());
            }

            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            failure.initCause(error.getCause() == null ? error : error.getCause());
            return failure;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Uses the same erasure trick as sneakyThrow to rethrow invocation failures unchanged.
            throw (T) thrown;
        }
    }
}
