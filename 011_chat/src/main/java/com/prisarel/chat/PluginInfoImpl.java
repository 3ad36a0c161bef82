package com.prisarel.chat;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class PluginInfoImpl implements HookedPluginInfo {
    private static int nameMismatchResult;
    private static int sameInstanceResult;
    private static int identifierMismatchResult;
    private static long decodeKeyLong4;
    private static int websiteMultiplier;
    private final boolean enabled;
    private static int identifierMultiplier;
    private static int enabledHashTrue;
    private final String identifier;
    private static int decodeKeyIndex2;
    private static int decodeKeyIndex1;
    private static int defaultLoaded = 8192 >>> 205 | 8192 << ~205 + 1;
    private static int cipherCount;
    private static int nullWebsiteHash;
    private static long decodeKeyLong5;
    private static int enabledHashFalse;
    private static int nullVersionHash;
    private static int canEqualFailResult;
    private static int enabledMismatchResult;
    private static int versionMultiplier;
    private static int nullDependenciesHash;
    private static int nullNameHash;
    private static int cacheSize;
    private final String version;
    private static int hashSeed;
    private static long decodeKeyLong3;
    private final boolean loaded;
    private static int dependenciesMismatchResult;
    private final List<EncryptedLabel> labels;
    private static int loadedMismatchResult;
    private static String[] cipherTexts;
    private static int versionMismatchResult;
    private static int dependenciesMultiplier;
    private static int nameMultiplier;
    private static long decodeKeyLong2;
    private static long decodeKeyLong1;
    private static int loadedHashTrue;
    private static long cipherKey;
    private static int enabledMultiplier;
    private static int hashPrime;
    private static int loadedMultiplier;
    private static String[] decodedCache;
    private static long decodeKeyLong0;
    private static int websiteMismatchResult;
    private static int decodeKeyIndex3;
    private static int equalResult;
    private static int decodeKeyIndex0;
    private static int defaultEnabled = (1048576 >>> 52 | 1048576 << ~52 + 1) & ~0;
    @Nullable
    private final String website;
    private static int notInstanceResult;
    private static int loadedHashFalse;
    private final String name;
    private static int nullIdentifierHash;

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return sameInstanceResult != 0;
        }
        if (!(o instanceof PluginInfoImpl)) {
            return notInstanceResult != 0;
        }
        PluginInfoImpl other = (PluginInfoImpl) o;
        if (!other.canEqual(this)) {
            return canEqualFailResult != 0;
        }
        if (this.isLoaded() != other.isLoaded()) {
            return loadedMismatchResult != 0;
        }
        if (this.isEnabled() != other.isEnabled()) {
            return enabledMismatchResult != 0;
        }
        final String identifier = this.getIdentifier();
        final String otherIdentifier = other.getIdentifier();
        if (identifier == null ? otherIdentifier != null : !identifier.equals(otherIdentifier)) {
            return identifierMismatchResult != 0;
        }
        final String name = this.getName();
        final String otherName = other.getName();
        if (name == null ? otherName != null : !name.equals(otherName)) {
            return nameMismatchResult != 0;
        }
        final String version = this.getVersion();
        final String otherVersion = other.getVersion();
        if (version == null ? otherVersion != null : !version.equals(otherVersion)) {
            return versionMismatchResult != 0;
        }
        final String website = this.getWebsite();
        final String otherWebsite = other.getWebsite();
        if (website == null ? otherWebsite != null : !website.equals(otherWebsite)) {
            return websiteMismatchResult != 0;
        }
        final List dependencies = this.getDependencies();
        final List otherDependencies = other.getDependencies();
        if (dependencies == null ? otherDependencies != null : !dependencies.equals(otherDependencies)) {
            return dependenciesMismatchResult != 0;
        }
        return equalResult != 0;
    }

    @Override
    @Generated
    public int hashCode() {
        int prime = hashPrime;
        int result = hashSeed;
        result = result * loadedMultiplier + (this.isLoaded() ? loadedHashTrue : loadedHashFalse);
        result = result * enabledMultiplier + (this.isEnabled() ? enabledHashTrue : enabledHashFalse);
        final Object identifier = this.getIdentifier();
        result = result * identifierMultiplier + (identifier == null ? nullIdentifierHash : identifier.hashCode());
        final Object name = this.getName();
        result = result * nameMultiplier + (name == null ? nullNameHash : name.hashCode());
        final Object version = this.getVersion();
        result = result * versionMultiplier + (version == null ? nullVersionHash : version.hashCode());
        final Object website = this.getWebsite();
        result = result * websiteMultiplier + (website == null ? nullWebsiteHash : website.hashCode());
        final Object dependencies = this.getDependencies();
        result = result * dependenciesMultiplier + (dependencies == null ? nullDependenciesHash : dependencies.hashCode());
        return result;
    }

    @Override
    @Generated
    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    @Generated
    public String getVersion() {
        return this.version;
    }

    @Override
    @Generated
    public String getIdentifier() {
        return this.identifier;
    }

    public PluginInfoImpl(String identifier, String name, String version, @Nullable String website, EncryptedLabel... dependencies) {
        this(identifier, name, version, website, defaultLoaded != 0, defaultEnabled != 0, dependencies);
    }

    @Generated
    protected boolean canEqual(Object other) {
        return other instanceof PluginInfoImpl;
    }

    // Bootstrap that links a call site to the static string decoder "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PluginInfoImpl.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ConfigStrings.decode("", (byte) 120, 69), PluginInfoImpl.class.getClassLoader())).asType(type));
        } catch (final Exception e) {
            throw new RuntimeException(FriendStrings.decode("", (byte) 120, 67) + name + PermissionStrings.decode("", (byte) 120, 68) + type.toString(), e);
        }
    }

    @Override
    @Generated
    public String getName() {
        return this.name;
    }

    // Decrypts the cipher text at the given index once and caches the result
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        seed = (seed ^ 0x33L ^ 0xe9a3ffe902492ed0L);
        if (PluginInfoImpl.decodedCache[index] != null) {
            return PluginInfoImpl.decodedCache[index];
        }
        Cipher cipher = null;
        SecretKeyFactory keyFactory = null;
        try {
            cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(ErrorStrings.decode("", (byte) 64, 68));
        }
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (seed >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (seed << i * 8 >>> 56);
        }
        cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        PluginInfoImpl.decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(PluginInfoImpl.cipherTexts[index])), StandardCharsets.UTF_8);
        return PluginInfoImpl.decodedCache[index];
    }

    @Override
    @Generated
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    @Nullable
    @Generated
    public String getWebsite() {
        return this.website;
    }

    private static void initCipherTexts() {
        try {
            PluginInfoImpl.cipherKey = -438016672971514811L;
            long seed = (PluginInfoImpl.cipherKey ^ 0xe9a3ffe902492ed0L);
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0: {
                        PluginInfoImpl.cipherTexts[0] = ChatStringsHelper.decode("", (byte) 46, 65);
                        PluginInfoImpl.cipherTexts[1] = ServerStrings.decode("", (byte) 46, 68);
                        PluginInfoImpl.cipherTexts[2] = ExceptionMessages2.decode("", (byte) 46, 67);
                        PluginInfoImpl.cipherTexts[3] = HelpStrings.decode("", (byte) 46, 69);
                        break;
                    }
                    case 1: {
                        PluginInfoImpl.cipherTexts[0] = CommandStrings.decode("", (byte) 46, 70);
                        PluginInfoImpl.cipherTexts[1] = NoticeStrings.decode("", (byte) 46, 67);
                        PluginInfoImpl.cipherTexts[2] = DescriptorDecoder.decode("", (byte) 46, 67);
                        PluginInfoImpl.cipherTexts[3] = MessageFormatterHelper.decode("", (byte) 46, 70);
                        break;
                    }
                    case 2: {
                        PluginInfoImpl.cipherTexts[0] = ExceptionMessages.decode("", (byte) 46, 67);
                        break;
                    }
                    case 4: {
                        PluginInfoImpl.cipherTexts[0] = ServerStrings2.decode("", (byte) 46, 69);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    @Generated
    public List<EncryptedLabel> getDependencies() {
        return this.labels;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }

    private static String decodeSite0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PluginInfoImpl.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] arguments = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, arguments);
    }

    private static MethodType decodeType() {
        Class<?>[] arguments = new Class[] { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, arguments);
    }

    private static String decodeSite1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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

    private static String decodeSite2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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

    private static String decodeSite3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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

    static {
        PluginInfoImpl.decodeKeyIndex0 = (0 >>> 218 | 0 << -218) & ~0;
        PluginInfoImpl.decodeKeyLong0 = Long.reverse(7942568087509522335L);
        PluginInfoImpl.decodeKeyIndex1 = 1024 >>> 234 | 1024 << -234;
        PluginInfoImpl.decodeKeyLong1 = Long.reverse(-6757181096227776609L);
        PluginInfoImpl.decodeKeyLong2 = Long.reverse(-3746994889972252672L);
        PluginInfoImpl.decodeKeyIndex2 = (16384 >>> 205 | 16384 << ~205 + 1) & ~0;
        PluginInfoImpl.decodeKeyLong3 = Long.reverse(-6757181096227776609L);
        PluginInfoImpl.decodeKeyLong4 = Long.reverse(-3746994889972252672L);
        PluginInfoImpl.decodeKeyIndex3 = (384 >>> 199 | 384 << -199) & ~0;
        PluginInfoImpl.decodeKeyLong5 = Long.reverse(7942568087509522335L);
        PluginInfoImpl.sameInstanceResult = Integer.reverse(Integer.MIN_VALUE);
        PluginInfoImpl.notInstanceResult = Integer.reverse(0);
        PluginInfoImpl.canEqualFailResult = 0 >>> 210 | 0 << ~210 + 1;
        PluginInfoImpl.loadedMismatchResult = Integer.reverse(0);
        PluginInfoImpl.enabledMismatchResult = Integer.reverse(0);
        PluginInfoImpl.identifierMismatchResult = (0 >>> 97 | 0 << ~97 + 1) & ~0;
        PluginInfoImpl.nameMismatchResult = 0 >>> 109 | 0 << ~109 + 1;
        PluginInfoImpl.versionMismatchResult = Integer.reverse(0);
        PluginInfoImpl.websiteMismatchResult = Integer.reverse(0);
        PluginInfoImpl.dependenciesMismatchResult = Integer.reverse(0);
        PluginInfoImpl.equalResult = Integer.reverse(Integer.MIN_VALUE);
        PluginInfoImpl.hashPrime = 123731968 >>> 21 | 123731968 << ~21 + 1;
        PluginInfoImpl.hashSeed = (1073741824 >>> 158 | 1073741824 << ~158 + 1) & ~0;
        PluginInfoImpl.loadedMultiplier = 15104 >>> 168 | 15104 << ~168 + 1;
        PluginInfoImpl.loadedHashTrue = Integer.reverse(-234881024);
        PluginInfoImpl.loadedHashFalse = Integer.reverse(-2046820352);
        PluginInfoImpl.enabledMultiplier = Integer.reverse(-603979776);
        PluginInfoImpl.enabledHashTrue = Integer.reverse(-234881024);
        PluginInfoImpl.enabledHashFalse = Integer.reverse(-2046820352);
        PluginInfoImpl.identifierMultiplier = 61865984 >>> 116 | 61865984 << -116;
        PluginInfoImpl.nullIdentifierHash = (1610612741 >>> 125 | 1610612741 << ~125 + 1) & ~0;
        PluginInfoImpl.nameMultiplier = (236 >>> 66 | 236 << ~66 + 1) & ~0;
        PluginInfoImpl.nullNameHash = Integer.reverse(-738197504);
        PluginInfoImpl.versionMultiplier = Integer.reverse(-603979776);
        PluginInfoImpl.nullVersionHash = Integer.reverse(-738197504);
        PluginInfoImpl.websiteMultiplier = Integer.reverse(-603979776);
        PluginInfoImpl.nullWebsiteHash = Integer.reverse(-738197504);
        PluginInfoImpl.dependenciesMultiplier = Integer.reverse(-603979776);
        PluginInfoImpl.nullDependenciesHash = 344 >>> 3 | 344 << ~3 + 1;
        PluginInfoImpl.cacheSize = 256 >>> 70 | 256 << -70;
        PluginInfoImpl.cipherCount = (Integer.MIN_VALUE >>> 61 | Integer.MIN_VALUE << -61) & ~0;
        PluginInfoImpl.decodedCache = new String[PluginInfoImpl.cacheSize];
        PluginInfoImpl.cipherTexts = new String[PluginInfoImpl.cipherCount];
        initCipherTexts();
    }

    public PluginInfoImpl(String identifier, String name, String version, @Nullable String website, boolean loaded, boolean enabled, EncryptedLabel... dependencies) {
        this.identifier = identifier.replace(decodeSite0(PluginInfoImpl.decodeKeyIndex0, PluginInfoImpl.decodeKeyLong0), decodeSite1(PluginInfoImpl.decodeKeyIndex1, PluginInfoImpl.decodeKeyLong1 ^ PluginInfoImpl.decodeKeyLong2));
        this.name = name.replace(decodeSite2(PluginInfoImpl.decodeKeyIndex2, PluginInfoImpl.decodeKeyLong3 ^ PluginInfoImpl.decodeKeyLong4), decodeSite3(PluginInfoImpl.decodeKeyIndex3, PluginInfoImpl.decodeKeyLong5));
        this.version = version;
        this.website = website;
        this.loaded = loaded;
        this.enabled = enabled;
        this.labels = Arrays.asList(dependencies);
    }

    // Lazily linked call sites and handles, one cell per linkage slot
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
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
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object call = bootstrap.invokeWithArguments(arguments);
                if (!(call instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) call).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return call;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }
}
