package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class YamlConfigLoader implements KeyValueReader {

    protected final ThreadLocal<Yaml> yaml = ThreadLocal.withInitial(() -> {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        ConfigRepresenter representer = new ConfigRepresenter(this, options);
        return new Yaml(new SafeConstructor(new LoaderOptions()), representer, options);
    });
    protected ConfigSection root;

    @Generated
    YamlConfigLoader() {}

    public YamlConfigLoader(InputStream input, boolean croppedLines) {
        load(input, croppedLines);
    }

    // read only
    public boolean hasValue(@Nonnull String key) {
        return isReady() && root.get(key) != null ? (presentFlag & 1) != 0 : (absentFlag & 1) != 0;
    }

    public Object getRawValue(@Nonnull String key) {
        return isReady() ? root.get(key) : null;
    }

    @Nonnull
    public List<?> getList(String key) {
        return getListOrDefault(key, ListCopies.emptyWildcardList);
    }

    @Nonnull
    public List<String> getStringList(String key) {
        return getStringListOrDefault(key, ListCopies.emptyStringList);
    }

    @Nullable
    public List<?> getListOrDefault(String key, @Nullable List<?> def) {
        if (!isReady()) {
            return def;
        }
        List<?> obj = root.getOrDefault(key, def);
        return obj == null ? def : obj;
    }

    @Nullable
    public List<String> getStringListOrDefault(String key, @Nullable List<String> def) {
        if (!isReady()) {
            return def;
        }
        List<?> obj = root.getOrDefault(key, null);
        if (obj == null) {
            return def;
        }
        return obj.stream().map(it -> it != null ? it.toString() : nullText(nullCode, nullKeyA ^ nullKeyB))
                .collect(Collectors.toList());
    }

    public Set<String> keysOf(String key) {
        if (!isReady()) {
            return WrappedSet.EMPTY_STRINGS;
        }
        Collection<String> keys = key.isEmpty() ? root.keys() : root.section(key).keys();
        keys.removeIf(String::isEmpty);
        return new LinkedHashSet<>(keys);
    }

    public Set<String> keys() {
        return keysOf(rootPath(keysCode, keysKeyA ^ keysKeyB));
    }

    public boolean isDefault(String key) {
        return isReady() && root.isDefaultValue(key) ? (defaultFlag & 1) != 0 : (notDefaultFlag & 1) != 0;
    }

    public boolean isReady() {
        return root != null ? (readyFlag & 1) != 0 : (unreadyFlag & 1) != 0;
    }

    public void put(String key, Object value) {
        if (isReady()) {
            root.put(key, value);
        }
    }

    public boolean load(InputStream input, boolean croppedLines) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append(lineSeparator(separatorCode, separatorKey));
                }
                builder.append(line);
            }

            String content = builder.toString();
            if (croppedLines) {
                String toReplace = trimPattern(regexCode, regexKeyA ^ regexKeyB);
                String replacement = trimReplacement(replacementCode, replacementKey);
                content = content.replaceAll(toReplace, replacement);
            }

            Map<String, Object> map = yaml.get().load(content);
            if (map == null) {
                map = new LinkedHashMap<>();
            }
            root = new ConfigSection(map, null);
            return loadedFlag != 0;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    @Generated
    public String toString() {
        return toStringPrefix(prefixCode, prefixKey) + yaml + toStringMiddle(middleCode, middleKeyA ^ middleKeyB)
                + root + toStringSuffix(suffixCode, suffixKey);
    }

    @Override
    public boolean contains(@Nonnull Object key) {
        return hasValue((String) key);
    }

    @Override
    public Object lookupValue(@Nonnull Object key) {
        return getRawValue((String) key);
    }

    @Override
    @Nullable
    public List listOrDefault(Object key, @Nullable List def) {
        return getListOrDefault((String) key, def);
    }

    @Override
    @Nullable
    public List stringListOrDefault(Object key, @Nullable List def) {
        return getStringListOrDefault((String) key, def);
    }

    @Override
    @Nonnull
    public List stringList(Object key) {
        return getStringList((String) key);
    }

    @Override
    @Nonnull
    public List list(Object key) {
        return getList((String) key);
    }

    // Results are read through their lowest bit.
    private static int readyFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int unreadyFlag;
    private static int presentFlag;
    private static int absentFlag;
    private static int defaultFlag;
    private static int notDefaultFlag;
    private static int loadedFlag;

    // Index and key pairs handed to the text call sites.
    private static int separatorCode;
    private static long separatorKey;
    private static int regexCode;
    private static long regexKeyA;
    private static long regexKeyB;
    private static int replacementCode;
    private static long replacementKey;
    private static int keysCode;
    private static long keysKeyA;
    private static long keysKeyB;
    private static int prefixCode;
    private static long prefixKey;
    private static int middleCode;
    private static long middleKeyA;
    private static long middleKeyB;
    private static int suffixCode;
    private static long suffixKey;
    private static int nullCode;
    private static long nullKeyA;
    private static long nullKeyB;

    private static int decodedCount;
    private static int encodedCount;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private static long cipherSeed;

    static {
        unreadyFlag = Integer.reverse(0);
        separatorCode = (0 >>> 153 | 0 << ~153 + 1) & ~0;
        separatorKey = Long.reverse(-2793501106621281555L);
        regexCode = (524288 >>> 147 | 524288 << ~147 + 1) & ~0;
        regexKeyA = Long.reverse(7582792434840341229L);
        regexKeyB = Long.reverse(-5764607523034234880L);
        replacementCode = 1 >>> 95 | 1 << -95;
        replacementKey = Long.reverse(-2793501106621281555L);
        loadedFlag = 131072 >>> 49 | 131072 << ~49 + 1;
        presentFlag = Integer.reverse(Integer.MIN_VALUE);
        absentFlag = Integer.reverse(0);
        keysCode = Integer.reverse(-1073741824);
        keysKeyA = Long.reverse(7582792434840341229L);
        keysKeyB = Long.reverse(-5764607523034234880L);
        defaultFlag = (33554432 >>> 121 | 33554432 << -121) & ~0;
        notDefaultFlag = Integer.reverse(0);
        prefixCode = Integer.reverse(536870912);
        prefixKey = Long.reverse(-2793501106621281555L);
        middleCode = Integer.reverse(-1610612736);
        middleKeyA = Long.reverse(7582792434840341229L);
        middleKeyB = Long.reverse(-5764607523034234880L);
        suffixCode = -1073741824 >>> 221 | -1073741824 << ~221 + 1;
        suffixKey = Long.reverse(-2793501106621281555L);
        nullCode = 14336 >>> 43 | 14336 << -43;
        nullKeyA = Long.reverse(7582792434840341229L);
        nullKeyB = Long.reverse(-5764607523034234880L);
        decodedCount = 536870912 >>> 90 | 536870912 << ~90 + 1;
        encodedCount = 1073741824 >>> 27 | 1073741824 << ~27 + 1;

        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initStrings();
    }

    // Decrypts the Base64 entry at the given index once and caches the text.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long cipherKey = key ^ 0xdL ^ 0x6a98d06349933d22L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(EncodedTextBank.resolve("", (byte) 66, 68));
            }
            byte[] k = new byte[8];
            k[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; i++) {
                k[i] = (byte) (cipherKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static void initStrings() {
        try {
            cipherSeed = -5237206761294865258L;
            long cipherKey = cipherSeed ^ 0x6a98d06349933d22L;
            Cipher cipher;
            {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            SecretKeyFactory skf;
            {
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            byte[] k = new byte[8];
            k[0] = (byte) (cipherKey >>> 56);
            for (int iteration = 1; iteration < 8; iteration++) {
                k[iteration] = (byte) (cipherKey << iteration * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
            int iterations = 1;
            for (int iteration2 = 0; iteration2 < iterations; iteration2++) {
                switch (iteration2) {
                    case 0:
                        encodedStrings[0] = EncodedTextRegistry.resolve("", (byte) 107, 68); encodedStrings[1] = EncodedTextArchive.fetch("", (byte) 107, 65);
                        encodedStrings[2] = EncodedTextCatalog.retrieve("", (byte) 107, 70); encodedStrings[3] = EncodedTextLedger.fetch("", (byte) 107, 65);
                        encodedStrings[4] = EncodedTextIndex.lookup("", (byte) 107, 67); encodedStrings[5] = EncodedTextBundle.fetch("", (byte) 107, 65);
                        encodedStrings[6] = EncodedTextVault.fetch("", (byte) 107, 65); encodedStrings[7] = EncodedTextStore.obtain("", (byte) 107, 69);
                        break;
                    case 4:
                        encodedStrings[0] = EncodedTextStore.read("", (byte) 107, 66);
                        break;
                    case 2:
                        encodedStrings[0] = EncodedTextRecord.lookup("", (byte) 107, 67);
                        break;
                    case 1:
                        encodedStrings[0] = EncodedTextDepot.retrieve("", (byte) 107, 70); encodedStrings[1] = EncodedTextCache.obtain("", (byte) 107, 69);
                        encodedStrings[2] = EncodedTextCache.fetch("", (byte) 107, 65); encodedStrings[3] = EncodedTextVault.obtain("", (byte) 107, 69);
                        encodedStrings[4] = EncodedTextReserve.fetch("", (byte) 107, 65); encodedStrings[5] = EncodedTextReserve.retrieve("", (byte) 107, 70);
                        encodedStrings[6] = EncodedTextIndex.obtain("", (byte) 107, 69); encodedStrings[7] = EncodedTextShelf.lookup("", (byte) 107, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e4) {
            throw rethrow(e4);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String phase, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(YamlConfigLoader.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(EncodedTextSupply.obtain("", (byte) 122, 69),
                            YamlConfigLoader.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(EncodedTextTable.obtain("", (byte) 122, 69) + phase
                    + EncodedTextList.lookup("", (byte) 122, 67) + type.toString(), ex);
        }
    }

    private static String lineSeparator(int index, long key) {
        Linkage cached = Linkage.cells.get(0);
        if (cached == null) {
            try {
                cached = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                cached = Linkage.keep(1, MethodHandles.lookup()
                        .findStatic(YamlConfigLoader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cached = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cached = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    private static String trimPattern(int index, long key) {
        Linkage cached = Linkage.cells.get(2);
        if (cached == null) {
            try {
                cached = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String trimReplacement(int index, long key) {
        Linkage cached = Linkage.cells.get(3);
        if (cached == null) {
            try {
                cached = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String nullText(int index, long key) {
        Linkage cached = Linkage.cells.get(4);
        if (cached == null) {
            try {
                cached = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringPrefix(int index, long key) {
        Linkage cached = Linkage.cells.get(5);
        if (cached == null) {
            try {
                cached = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringMiddle(int index, long key) {
        Linkage cached = Linkage.cells.get(6);
        if (cached == null) {
            try {
                cached = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringSuffix(int index, long key) {
        Linkage cached = Linkage.cells.get(7);
        if (cached == null) {
            try {
                cached = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String rootPath(int index, long key) {
        Linkage cached = Linkage.cells.get(8);
        if (cached == null) {
            try {
                cached = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static final class Linkage {

        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            LinkageError produced;
            if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();
            produced = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) produced = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) produced = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) produced = new NoSuchFieldError(error.getMessage());
            produced.initCause(error.getCause() == null ? error : error.getCause());
            return produced;
        }

        static <T extends Throwable> RuntimeException pass(Throwable fault) throws T {
            throw (T) fault;
        }
    }

}
