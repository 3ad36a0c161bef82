/*
 * Supplies a pooled HikariCP connector with the JDBC URL, driver class name, data source class
 * name and data source properties for the MySQL base kind, and strips two properties after the
 * base timeout step. Every fixed name comes from a lookup method that takes an int index and a
 * long key. On first use, each lookup method links a call site through a shared bootstrap handle
 * and caches it in one cell of a 13-slot array. It then invokes the site's target directly. Method
 * a decrypts a string-table slot and caches the plaintext. The static initializer must set every
 * index, key and mask field and fill the encrypted table before any lookup runs.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;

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
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Connector that uses HikariCP connection pooling.
 */
public class PooledDatabaseConnector extends AbstractDatabaseSource {

    /**
     * Private, so instances come only from the factory methods below. Every instance uses
     * BaseConfigKind.MySQL; only the mode and the optional customizer vary.
     */
    private PooledDatabaseConnector(PluginFacade<?> cacheRoot, ChatConnectionConfig options, Consumer<HikariConfig> configCustomizer, ConfigMode2 mode) {
        super(BaseConfigKind.MySQL, cacheRoot, options, configCustomizer, mode);
    }

    /**
     * Creates a pooled database connector.
     */
    public static PooledDatabaseConnector create(PluginFacade<?> cacheRoot, ChatConnectionConfig options) {
        // Delegates with a null customizer, giving the same FIRST-mode connector as the
        // three-argument overload.
        return create(cacheRoot, options, null);
    }

    /**
     * Creates a pooled database connector with a config customizer.
     */
    public static PooledDatabaseConnector create(PluginFacade<?> cacheRoot, ChatConnectionConfig options, Consumer<HikariConfig> configCustomizer) {
        return new PooledDatabaseConnector(cacheRoot, options, configCustomizer, ConfigMode2.FIRST);
    }

    /**
     * Creates a pooled database connector in the alternative mode, without a config customizer.
     */
    public static PooledDatabaseConnector createAlternative(PluginFacade<?> cacheRoot, ChatConnectionConfig options) {
        // Differs from create only in passing ConfigMode2.SECOND; this path cannot take a
        // customizer.
        return new PooledDatabaseConnector(cacheRoot, options, null, ConfigMode2.SECOND);
    }

    @Override
    protected String buildJdbcUrl(ChatConnectionConfig options) {
        // Joins six parts in fixed order: prefix, address, host separator, port, port separator
        // and database. Two of the lookup keys are XORed with a mask before the call, so a key
        // field and its mask must be changed together. String concatenation turns a null address
        // or database into the text null rather than failing.
        return urlPrefix(urlPrefixIndex, urlPrefixKey ^ urlPrefixMask) +
                options.getAddress() +
                urlHostSeparator(urlHostSeparatorIndex, urlHostSeparatorKey ^ urlHostSeparatorMask) +
                options.getPort() +
                urlPortSeparator(urlPortSeparatorIndex, urlPortSeparatorKey) +
                options.getDatabase();
    }

    @Override
    protected String getDriverClassName() {
        // Resolved on every call through call-site cell 4. Its index and key fields are set at
        // their declarations rather than in the static block.
        return driverClassName(driverClassNameIndex, driverClassNameKey);
    }

    @Override
    protected void configure(HikariConfig config, ChatConnectionConfig options) {
        // Each name is fetched through its own lookup method with its own index and key, while
        // each value comes straight from options.
        config.setDataSourceClassName(dataSourceClassName(dataSourceClassNameIndex, dataSourceClassNameKey));
        config.addDataSourceProperty(hostProperty(hostPropertyIndex, hostPropertyKey ^ hostPropertyMask), options.getAddress());
        // The port is stored as its decimal string, so 3306 becomes "3306".
        config.addDataSourceProperty(portProperty(portPropertyIndex, portPropertyKey), Integer.toString(options.getPort()));
        // databasePropertyIndexMask is -1 after static initialization, so the AND leaves the index
        // unchanged.
        config.addDataSourceProperty(databaseProperty(databasePropertyIndex & databasePropertyIndexMask, databasePropertyKey), options.getDatabase());
        config.addDataSourceProperty(userProperty(userPropertyIndex, userPropertyKey), options.getUser());
        config.addDataSourceProperty(passwordProperty(passwordPropertyIndex, passwordPropertyKey ^ passwordPropertyMask), options.getSecret());
    }

    @Override
    protected void applyTimeout(Properties properties, boolean asInteger) {
        // The base settings go in first so that the two removals below act on the full set.
        // Removing an absent key returns null and changes nothing.
        super.applyTimeout(properties, asInteger);
        properties.remove(firstRemovedProperty(firstRemovedPropertyIndex, firstRemovedPropertyKey ^ firstRemovedPropertyMask));
        properties.remove(secondRemovedProperty(secondRemovedPropertyIndex, secondRemovedPropertyKey ^ secondRemovedPropertyMask));
    }

    /**
     * Throws any Throwable, checked or not, without declaring it, because the cast to T is erased
     * at runtime. Callers write throw rethrow(x) so the compiler sees a throw statement.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds one cached linking outcome per slot: either a value or the LinkageError raised while
     * computing it. Slot 1 holds the bootstrap handle. Slots 0 and 2 to 12 hold one call site per
     * lookup method, which is why there are 13 cells.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, and the cell is read back afterwards.
         * Threads racing on first use therefore all return the winning outcome, and a stored
         * failure is never replaced by a later success.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached failure is rethrown on every call, as the same error object, instead of linking
         * again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with args laid out as lookup, name, type. It accepts the result only
         * if it is a CallSite whose target type equals args[2]. Other Throwables, including the
         * ClassCastException and WrongMethodTypeException thrown here, become
         * BootstrapMethodError, which the lookup methods cache as a LinkageError. An Error from
         * the bootstrap passes through unchanged and is cached only if it is itself a
         * LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup, then invokes
         * it. The result passes through an identity handle for the class in args[2], which throws
         * if the value cannot be converted to that class. Exceptions are wrapped by the same rule
         * as in site.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError. IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is.
         */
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
            // The new error's cause is the underlying cause when one exists, otherwise the
            // reflective exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        @SuppressWarnings({"unchecked", "CastToConcreteClass"})
        static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
            throw (T) value;
        }
    }

    /**
     * Index (int) and key (long) fields are paired per lookup method, and several keys have a mask
     * XORed in at the call. All are assigned in the static block except the two driver fields.
     */
    private static long urlPrefixKey;
    private static long urlHostSeparatorMask;
    private static long userPropertyKey;
    private static long firstRemovedPropertyMask;
    private static long urlPortSeparatorKey;
    private static int dataSourceClassNameIndex;
    private static int urlPortSeparatorIndex;
    private static long urlPrefixMask;
    private static long portPropertyKey;
    private static long passwordPropertyMask;
    private static long urlHostSeparatorKey;
    private static long seed;
    private static int urlPrefixIndex;
    /**
     * encryptedStrings holds Base64 text filled by initStringTable. decryptedStrings caches, at
     * the same index, the plaintext produced from it on first use.
     */
    private static String[] encryptedStrings;
    private static long databasePropertyKey;
    private static int userPropertyIndex;
    /**
     * Integer.reverse(0) is 0, so the driver name uses slot 0 of the string tables.
     */
    private static int driverClassNameIndex = Integer.reverse(0);
    private static int databasePropertyIndexMask;
    private static long firstRemovedPropertyKey;
    private static long secondRemovedPropertyKey;
    private static String[] decryptedStrings;
    private static int secondRemovedPropertyIndex;
    private static long passwordPropertyKey;
    private static int decryptedStringCount;
    private static int databasePropertyIndex;
    private static long dataSourceClassNameKey;
    private static int hostPropertyIndex;
    private static long driverClassNameKey = Long.reverse(1123830547343841651L);
    private static long secondRemovedPropertyMask;
    private static int urlHostSeparatorIndex;
    private static int firstRemovedPropertyIndex;
    private static int portPropertyIndex;
    private static long hostPropertyKey;
    private static long hostPropertyMask;
    private static int passwordPropertyIndex;
    private static int encryptedStringCount;

    static {
        // x >>> n | x << -n rotates x right by n mod 32, because Java uses only the low five bits
        // of an int shift distance. Here 72 mod 32 is 8, and 256 rotated right by 8 is 1.
        urlPrefixIndex = 256 >>> 72 | 256 << -72;
        urlPrefixKey = Long.reverse(979715359267985779L);
        urlPrefixMask = Long.reverse(144115188075855872L);
        // & ~0 ANDs with all ones, leaving the rotated value unchanged.
        urlHostSeparatorIndex = (33554432 >>> 24 | 33554432 << -24) & ~0;
        urlHostSeparatorKey = Long.reverse(979715359267985779L);
        urlHostSeparatorMask = Long.reverse(144115188075855872L);
        urlPortSeparatorIndex = (201326592 >>> 218 | 201326592 << -218) & ~0;
        urlPortSeparatorKey = Long.reverse(1123830547343841651L);
        dataSourceClassNameIndex = 2 >>> 127 | 2 << -127;
        dataSourceClassNameKey = Long.reverse(1123830547343841651L);
        hostPropertyIndex = Integer.reverse(-1610612736);
        hostPropertyKey = Long.reverse(979715359267985779L);
        hostPropertyMask = Long.reverse(144115188075855872L);
        // ~173 + 1 is -173, the same negated shift distance written another way.
        portPropertyIndex = (49152 >>> 173 | 49152 << ~173 + 1) & ~0;
        portPropertyKey = Long.reverse(1123830547343841651L);
        databasePropertyIndex = Integer.reverse(-536870912);
        // Integer.reverse(-1) is -1, so the database index mask changes nothing.
        databasePropertyIndexMask = Integer.reverse(-1);
        databasePropertyKey = Long.reverse(1123830547343841651L);
        userPropertyIndex = Integer.reverse(268435456);
        userPropertyKey = Long.reverse(1123830547343841651L);
        passwordPropertyIndex = Integer.reverse(-1879048192);
        passwordPropertyKey = Long.reverse(979715359267985779L);
        passwordPropertyMask = Long.reverse(144115188075855872L);
        firstRemovedPropertyIndex = (335544320 >>> 25 | 335544320 << ~25 + 1) & ~0;
        firstRemovedPropertyKey = Long.reverse(979715359267985779L);
        firstRemovedPropertyMask = Long.reverse(144115188075855872L);
        secondRemovedPropertyIndex = Integer.reverse(-805306368);
        secondRemovedPropertyKey = Long.reverse(979715359267985779L);
        secondRemovedPropertyMask = Long.reverse(144115188075855872L);
        // 805306368 has only bits 28 and 29 set, and reversing moves them to bits 3 and 2, giving
        // 12. Both tables therefore get twelve slots, indices 0 to 11.
        decryptedStringCount = Integer.reverse(805306368);
        encryptedStringCount = Integer.reverse(805306368);
        decryptedStrings = new String[decryptedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        // Must come after the two array allocations above, since it writes into encryptedStrings.
        initStringTable();
    }

    /**
     * Links call-site cell 0 lazily and caches either the site or the LinkageError; later calls
     * invoke the cached target directly. invokeExact needs the exact (int, long)String shape,
     * which is why the result is cast to String and the arguments keep their int and long types.
     * The lookup methods below repeat this pattern, each with its own cell.
     */
    private static String urlPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(0, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Looks up the bootstrap handle once with the type from bootstrapType and caches it in cell 1.
     * Linkage.failure turns a reflective failure into a LinkageError, so it is cached and rethrown
     * like a direct LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PooledDatabaseConnector.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                linked = Linkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the argument order Linkage.site passes: lookup, name, then the requested type.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The shape every lookup target must have. Linkage.site rejects a call site whose target type
     * differs.
     */
    private static MethodType lfType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Cell 2, with the same linking and invocation as urlPrefix; buildJdbcUrl masks its key first.
     */
    private static String urlHostSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(2, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 3, used for the part between port and database. Unlike the host separator, its key is
     * passed without a mask.
     */
    private static String urlPortSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 4, called only by getDriverClassName.
     */
    private static String driverClassName(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 5, used by configure for the data source class name.
     */
    private static String dataSourceClassName(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(5, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 6; configure XORs its key with hostPropertyMask before calling.
     */
    private static String hostProperty(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(6, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 7, for the port property name; its key is passed without a mask.
     */
    private static String portProperty(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(7, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 8; its index arrives already ANDed with databasePropertyIndexMask.
     */
    private static String databaseProperty(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(8, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 9, for the user property name.
     */
    private static String userProperty(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(9, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 10; its key is masked with passwordPropertyMask before the call.
     */
    private static String passwordProperty(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(10, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 11, used by applyTimeout for the first property it removes.
     */
    private static String firstRemovedProperty(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(11, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 12, the last slot of the 13-cell array, used for the second removed property.
     */
    private static String secondRemovedProperty(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", PooledDatabaseConnector.lfType()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(12, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Builds a decrypting cipher from a DES key spec derived from seed, then fills
     * encryptedStrings. Any failure is rethrown unchecked, so it escapes the static initializer
     * and class initialization fails.
     */
    private static void initStringTable() {
        try {
            seed = -3559650968945223248L;
            long key = seed ^ 0xe216724d6cb2202eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits key into eight bytes, most significant first. For i = 1, shifting left by 8
            // drops the top byte and >>> 56 leaves the second byte.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stateCount = 1;
            // stateCount is 1, so the loop runs once with stateIndex 0, and only case 0 executes,
            // filling slots 0 to 11.
            for (int stateIndex = 0; stateIndex < stateCount; stateIndex++) {
                switch (stateIndex) {
                    case 0:
                        encryptedStrings[0] = TextSource.unpack("", (byte) 40, 68);
                        encryptedStrings[1] = TextPool.unfold("", (byte) 40, 70);
                        encryptedStrings[2] = TextBundle.unpack("", (byte) 40, 68);
                        encryptedStrings[3] = TextArchive.unscramble("", (byte) 40, 65);
                        encryptedStrings[4] = TextArchive.unfold("", (byte) 40, 70);
                        encryptedStrings[5] = TextCatalog.unmask("", (byte) 40, 66);
                        encryptedStrings[6] = TextRegistry.unwrap("", (byte) 40, 69);
                        encryptedStrings[7] = TextLibrary.unpack("", (byte) 40, 68);
                        encryptedStrings[8] = TextRepository.unpack("", (byte) 40, 68);
                        encryptedStrings[9] = TextStore.unfold("", (byte) 40, 70);
                        encryptedStrings[10] = ExceptionMessages.unmask("", (byte) 40, 66);
                        encryptedStrings[11] = TextVault.unshift("", (byte) 40, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = TextCollection.unwrap("", (byte) 40, 69);
                        encryptedStrings[1] = LinkageMessages.unmask("", (byte) 40, 66);
                        encryptedStrings[2] = TextRegistry.unshift("", (byte) 40, 67);
                        encryptedStrings[3] = TextIndex.unshift("", (byte) 40, 67);
                        encryptedStrings[4] = TextCollection.unfold("", (byte) 40, 70);
                        encryptedStrings[5] = TextStore.unwrap("", (byte) 40, 69);
                        encryptedStrings[6] = TextTable.unwrap("", (byte) 40, 69);
                        encryptedStrings[7] = LinkageMessages.unscramble("", (byte) 40, 65);
                        encryptedStrings[8] = TextVault.unwrap("", (byte) 40, 69);
                        encryptedStrings[9] = TextPool.unshift("", (byte) 40, 67);
                        encryptedStrings[10] = TextResources.unscramble("", (byte) 40, 65);
                        encryptedStrings[11] = TextCodec.unscramble("", (byte) 40, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = TextTable.unpack("", (byte) 40, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = TextRepository.unmask("", (byte) 40, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the plaintext for slot index, decrypting on the first request and serving
     * decryptedStrings afterwards. The key is key XORed with two constants. The ciphertext is
     * Base64-decoded, decrypted and read as UTF-8. An index outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long desKey = key ^ 0x40L ^ 0xe216724d6cb2202eL;
        // No lock guards this check. The slot is written only after doFinal succeeds, so a failure
        // leaves it null and the next call tries again.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(ExceptionMessages.unshift("", (byte) 47, 67));
            }

            byte[] keyBytes = new byte[8];
            // Same byte split as in initStringTable: byte i is the i-th byte of desKey counting
            // from the most significant.
            keyBytes[0] = (byte)((int)(desKey >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(desKey << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    // Bootstrap method for the string call sites
    private static Object d(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Wraps a static method of this class, adapted by asType to the requested type, in a
        // MutableCallSite, so a type check against that type can succeed. A failed lookup or an
        // asType mismatch becomes a RuntimeException whose message includes name and type; run
        // through Linkage.site, it then becomes a BootstrapMethodError.
        try {
            return new MutableCallSite(lookup.findStatic(PooledDatabaseConnector.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderHelper.unpack("", (byte) 104, 68), PooledDatabaseConnector.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(LinkageMessages.unfold("", (byte) 104, 70) + name + TypeMessages.unwrap("", (byte) 104, 69) + type.toString(), ex);
        }
    }
}
