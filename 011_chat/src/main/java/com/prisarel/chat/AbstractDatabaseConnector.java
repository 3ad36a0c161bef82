/*
 * Builds a database connection back end and forwards the Database methods to it. The constructor
 * checks the settings' plugin info with the loader factory and fills default data-source
 * properties. It then uses the ConnectionMode ordinal to pick one of two back ends: a HikariCP
 * pool wrapped in HikariConnectionProvider, or a JDBC Driver loaded by class name and wrapped in
 * DriverConnectionFactory. Last, it removes matching drivers from DriverManager. Subclasses supply
 * the driver class name, JDBC URL and pool tuning through three abstract hooks that the
 * constructor calls. Message and property texts come from a static table filled at class load and
 * turned into strings lazily through method handles cached in Linkage cells.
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
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractDatabaseConnector implements Database {

    /**
     * Combined with a fixed value by XOR in initStringTable to give the 64-bit number whose eight
     * bytes become the DES key.
     */
    private static final long cipherSeed = -8969601075527356888L;

    /**
     * Integer.reverse and Long.reverse mirror the bit order of the literal, so the stored value is
     * not the literal itself; for example Integer.reverse(2) is 0x40000000.
     */
    private static int optionsArraySize = Integer.reverse(Integer.MIN_VALUE);
    /**
     * For an int, x >>> n | x << -n rotates x right by n & 31, because Java uses only the low five
     * bits of a shift count; for example 8 with n = 2 gives 2. The form ~n + 1 equals -n, and & ~0
     * keeps every bit.
     */
    private static int optionsIndex = 0 >>> 109 | 0 << -109;
    /**
     * Offset and key for the first part of the plugin-check failure message built in the
     * constructor.
     */
    private static int messageOffset = 0 >>> 199 | 0 << ~199 + 1;
    private static long messageKey = Long.reverse(2339439832990327233L);
    /**
     * Fields come as index, key and optional mask; where a mask exists the call site passes key ^
     * mask as the seed, otherwise it passes the key unchanged.
     */
    private static int stageIndex = 4 >>> 98 | 4 << -98;
    private static long stageKey = Long.reverse(1474748704535192001L);
    private static long stageMask = Long.reverse(3746994889972252672L);
    private static int firstPropertyNameIndex = Integer.reverse(1073741824);
    private static long firstPropertyNameKey = Long.reverse(1474748704535192001L);
    private static long firstPropertyNameMask = Long.reverse(3746994889972252672L);
    private static int firstPropertyValueIndex = Integer.reverse(-1073741824);
    private static long firstPropertyValueKey = Long.reverse(2339439832990327233L);
    private static int secondPropertyNameIndex = Integer.reverse(536870912);
    private static long secondPropertyNameKey = Long.reverse(1474748704535192001L);
    private static long secondPropertyNameMask = Long.reverse(3746994889972252672L);
    private static int secondPropertyValueIndex = (327680 >>> 240 | 327680 << ~240 + 1) & ~0;
    private static long secondPropertyValueKey = Long.reverse(2339439832990327233L);
    private static int poolNameSuffixIndex = -2147483647 >>> 254 | -2147483647 << -254;
    private static long poolNameSuffixKey = Long.reverse(1474748704535192001L);
    private static long poolNameSuffixMask = Long.reverse(3746994889972252672L);
    /**
     * Pool sizing applied after configurePool, so these values win over anything the subclass hook
     * sets for the same options.
     */
    private static int maximumPoolSize = Integer.reverse(1342177280);
    private static int minimumIdle = 40 >>> 194 | 40 << ~194 + 1;
    /**
     * Lifetime is held in minutes and the connection timeout in seconds; TimeUnit turns both into
     * the milliseconds HikariConfig expects.
     */
    private static long maxLifetimeMinutes = Long.reverse(8646911284551352320L);
    private static long connectionTimeoutSeconds = Long.reverse(-6917529027641081856L);
    /**
     * A nonzero value adds the timeout property on the pool path; enableOptionFlag does the same
     * on the driver path.
     */
    private static int enableNameFlag = 65536 >>> 80 | 65536 << -80;
    private static int driverNotFoundPrefixIndex = Integer.reverse(-536870912);
    private static long driverNotFoundPrefixKey = Long.reverse(2339439832990327233L);
    private static int driverNotFoundSuffixIndex = 131072 >>> 206 | 131072 << ~206 + 1;
    private static long driverNotFoundSuffixKey = Long.reverse(1474748704535192001L);
    private static long driverNotFoundSuffixMask = Long.reverse(3746994889972252672L);
    private static int driverCreateErrorPrefixIndex = -2147483644 >>> 159 | -2147483644 << ~159 + 1;
    private static long driverCreateErrorPrefixKey = Long.reverse(2339439832990327233L);
    private static int driverCreateErrorSuffixIndex = (1310720 >>> 17 | 1310720 << -17) & ~0;
    private static long driverCreateErrorSuffixKey = Long.reverse(1474748704535192001L);
    private static long driverCreateErrorSuffixMask = Long.reverse(3746994889972252672L);
    private static int usernamePropertyIndex = Integer.reverse(-805306368);
    private static long usernamePropertyKey = Long.reverse(1474748704535192001L);
    private static long usernamePropertyMask = Long.reverse(3746994889972252672L);
    private static int passwordPropertyIndex = Integer.reverse(805306368);
    private static long passwordPropertyKey = Long.reverse(2339439832990327233L);
    private static int enableOptionFlag = (0 >>> 132 | 0 << ~132 + 1) & ~0;
    private static int unsupportedModeIndex = 425984 >>> 111 | 425984 << -111;
    private static long unsupportedModeKey = Long.reverse(2339439832990327233L);
    private static int driverMissingPrefixIndex = (469762048 >>> 217 | 469762048 << -217) & ~0;
    private static long driverMissingPrefixKey = Long.reverse(2339439832990327233L);
    private static int driverMissingSuffixIndex = 960 >>> 198 | 960 << -198;
    private static long driverMissingSuffixKey = Long.reverse(2339439832990327233L);
    private static int timeoutPropertyIndex = Integer.reverse(134217728);
    private static long timeoutPropertyKey = Long.reverse(1474748704535192001L);
    private static long timeoutPropertyMask = Long.reverse(3746994889972252672L);
    /**
     * Held in seconds and written by putTimeoutIfEnabled as a decimal count of milliseconds.
     */
    private static long idleTimeoutSeconds = Long.reverse(8646911284551352320L);
    /**
     * Sizes of the two string tables; every index passed to a must be below these.
     */
    private static int encryptedStringCount = Integer.reverse(-939524096);
    private static int encryptedCount = Integer.reverse(-939524096);
    /**
     * Index and mask are combined with & before the lookup, and the key is passed as the seed.
     */
    private static int requiredClassIndex = (278528 >>> 206 | 278528 << ~206 + 1) & ~0;
    private static int requiredClassMask = Integer.reverse(-1);
    private static long requiredClassKey = Long.reverse(2339439832990327233L);
    private static int requiredClassErrorIndex = (144 >>> 227 | 144 << ~227 + 1) & ~0;
    private static int requiredClassErrorMask = Integer.reverse(-1);
    private static long requiredClassErrorKey = Long.reverse(2339439832990327233L);

    /**
     * Cache of finished strings, filled lazily per index by a; null means not yet computed.
     */
    private static final String[] decryptedStrings = new String[encryptedStringCount];
    /**
     * Source entries filled by initStringTable and Base64-decoded by a; an index here matches the
     * same index in decryptedStrings.
     */
    private static final String[] encryptedStrings = new String[encryptedCount];

    static {
        // Must run before the class check below, whose class name and error text are read from the
        // table; static initializers run in textual order, so both arrays already exist here.
        initStringTable();
        // Fails early when a required class is not on the classpath
        try {
            // Loading the named class at class-initialization time makes a missing dependency fail
            // on first use of this class rather than later during connection setup.
            Class.forName(linkedString0(requiredClassIndex & requiredClassMask, requiredClassKey));
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is kept as the cause, and the RuntimeException leaving a
            // static initializer reaches callers as ExceptionInInitializerError.
            throw new RuntimeException(linkedString1(requiredClassErrorIndex & requiredClassErrorMask, requiredClassErrorKey), e);
        }
    }

    /**
     * Assigned once in each non-default branch of the constructor switch; the default branch
     * throws, so every constructed instance has a delegate.
     */
    private final Database delegate;

    /**
     * The abstract hooks are called from here, so in a subclass they run before that subclass's
     * own field initializers.
     */
    protected AbstractDatabaseConnector(ConnectionSettings DatabaseSettings, PluginFacade<?> CacheRoot,
                                        ConnectionOptions PropertyFactory,
                                        @Nullable Consumer<HikariConfig> consumer, BootstrapHandles ConnectionMode) {
        // The plugin array is sized by optionsArraySize, and the settings' plugin info goes into
        // slot optionsIndex before checkPlugins sees it.
        ClassLoaderFactory loaderFactory = CacheRoot.getTasks();
        HookedPluginInfo[] plugins = new HookedPluginInfo[optionsArraySize];
        plugins[optionsIndex] = DatabaseSettings.toPluginInfo();
        if (!loaderFactory.checkPlugins(plugins)) {
            // The failure message wraps DatabaseSettings.describe() between two table strings; no
            // connection work happens before this check passes.
            throw new RuntimeException(linkedString2(messageOffset, messageKey) + DatabaseSettings.describe() + linkedString3(stageIndex, stageKey ^ stageMask));
        }

        // Options supply the base properties; putIfAbsent below only fills names the options left
        // unset.
        Properties properties = PropertyFactory.createProperties();
        properties.putIfAbsent(linkedString4(firstPropertyNameIndex, firstPropertyNameKey ^ firstPropertyNameMask), linkedString5(firstPropertyValueIndex, firstPropertyValueKey));
        properties.putIfAbsent(linkedString6(secondPropertyNameIndex, secondPropertyNameKey ^ secondPropertyNameMask), linkedString7(secondPropertyValueIndex, secondPropertyValueKey));

        // Branches on ordinal(), so reordering the BootstrapHandles constants changes which back
        // end a given mode builds.
        switch (ConnectionMode.ordinal()) {

            case 0: {
                HikariConfig config = new HikariConfig();
                // Pool name is the lowercased version plus a table suffix; Locale.ENGLISH keeps
                // lowercasing independent of the default locale.
                config.setPoolName(CacheRoot.getVersion().toLowerCase(Locale.ENGLISH) + linkedString8(poolNameSuffixIndex, poolNameSuffixKey ^ poolNameSuffixMask));

                // The subclass tunes the config first; the four fixed setters that follow then
                // override any sizes or timeouts it set.
                configurePool(config, PropertyFactory);
                config.setMaximumPoolSize(maximumPoolSize);
                config.setMinimumIdle(minimumIdle);
                config.setMaxLifetime(TimeUnit.MINUTES.toMillis(maxLifetimeMinutes));
                config.setConnectionTimeout(TimeUnit.SECONDS.toMillis(connectionTimeoutSeconds));

                // Added before the properties are copied into the config, so the timeout entry
                // reaches the pool only when enableNameFlag is nonzero.
                putTimeoutIfEnabled(properties, enableNameFlag != 0);

                config.setDataSourceProperties(properties);
                // The caller's consumer runs last and so can change any pool setting, including
                // the fixed sizes; a null consumer skips this step.
                if (consumer != null) {
                    consumer.accept(config);
                }

                ConnectionPool pool = new ConnectionPool(config);
                delegate = new HikariConnectionProvider(DatabaseSettings, pool);
                break;
            }

            case 1: {
                // Uses the loader of the runtime class, which is the subclass's loader, so a
                // driver packaged beside the subclass can be found.
                ClassLoader classLoader = getClass().getClassLoader();

                Driver driver;
                try {
                    // Creates the driver reflectively through its public no-argument constructor
                    // and casts it to java.sql.Driver.
                    driver = (Driver) classLoader.loadClass(getDriverClassName()).newInstance();
                } catch (ClassNotFoundException e) {
                    // The message names the driver class and the loader's class to show where the
                    // lookup failed.
                    throw new RuntimeException(linkedString9(driverNotFoundPrefixIndex, driverNotFoundPrefixKey) + getDriverClassName() + linkedString10(driverNotFoundSuffixIndex, driverNotFoundSuffixKey ^ driverNotFoundSuffixMask) + classLoader.getClass().getCanonicalName());
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(linkedString11(driverCreateErrorPrefixIndex, driverCreateErrorPrefixKey) + getDriverClassName() + linkedString12(driverCreateErrorSuffixIndex, driverCreateErrorSuffixKey ^ driverCreateErrorSuffixMask), e);
                }

                // Properties is a Hashtable, so putIfAbsent throws NullPointerException if
                // getUsername or getPassword returns null; both must return a value.
                properties.putIfAbsent(linkedString13(usernamePropertyIndex, usernamePropertyKey ^ usernamePropertyMask), PropertyFactory.getUsername());
                properties.putIfAbsent(linkedString14(passwordPropertyIndex, passwordPropertyKey), PropertyFactory.getPassword());

                // Same timeout entry as on the pool path, but gated by enableOptionFlag.
                putTimeoutIfEnabled(properties, enableOptionFlag != 0);

                // Checks the driver class again, this time through Class.forName, before the
                // subclass builds the JDBC URL.
                verifyDriverPresent(PropertyFactory);
                String s = buildJdbcUrl(PropertyFactory);

                // The delegate keeps the Driver instance, the URL and the filled properties, and
                // opens connections from them.
                delegate = new DriverConnectionFactory(DatabaseSettings, driver, s, properties);
                break;
            }

            default:
                // Any ordinal other than 0 or 1 ends here, with the mode's toString appended to
                // the message.
                throw new UnsupportedOperationException(linkedString15(unsupportedModeIndex, unsupportedModeKey) + ConnectionMode);
        }

        // Runs after either back end is built and removes DriverManager entries whose class name
        // equals getDriverClassName; the delegate keeps its own pool or Driver instance.
        deregisterDrivers();
    }

    @Override
    public ConnectionSettings getDataSource() {
        // Forwards to the delegate's settings, which are the DatabaseSettings passed to the
        // constructor.
        return delegate.getDataSource();
    }

    /**
     * Class.forName here resolves through this class's defining loader, not the subclass loader
     * used on the driver path; subclasses may override the check.
     */
    protected void verifyDriverPresent(ConnectionOptions PropertyFactory) {
        try {
            Class.forName(getDriverClassName());
        } catch (ClassNotFoundException e) {
            // The cause is kept, and the message includes the data source's describe() text.
            throw new RuntimeException(linkedString16(driverMissingPrefixIndex, driverMissingPrefixKey) + getDataSource().describe() + linkedString17(driverMissingSuffixIndex, driverMissingSuffixKey), e);
        }
    }

    /**
     * Called once during construction on the driver path only; the returned URL is handed to
     * DriverConnectionFactory.
     */
    protected abstract String buildJdbcUrl(ConnectionOptions PropertyFactory);

    /**
     * Called several times, for loading, checking and deregistering, so it should return the same
     * name on every call.
     */
    protected abstract String getDriverClassName();

    /**
     * Called on the pool path before the fixed sizes and the caller's consumer, which can both
     * override what it sets.
     */
    protected abstract void configurePool(HikariConfig config, ConnectionOptions PropertyFactory);

    @Override
    public Connection getConnection() throws SQLException {
        // Each call goes to the delegate, which is either the pool provider or the driver factory.
        return delegate.getConnection();
    }

    @Override
    public void close() throws SQLException {
        // Closes the delegate; for the pool path this shuts the pool down.
        delegate.close();
    }

    @Override
    public void releaseConnection(Connection connection) throws SQLException {
        // Hands the connection back to the delegate, which decides whether to return it to a pool
        // or close it.
        delegate.releaseConnection(connection);
    }

    /**
     * Matches by class name rather than instance, so drivers with that name are removed even if a
     * different loader defined them.
     */
    protected void deregisterDrivers() {
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = drivers.nextElement();
            if (driver.getClass().getName().equals(getDriverClassName())) {
                try {
                    // A failed deregistration is ignored so the loop still visits the remaining
                    // drivers.
                    DriverManager.deregisterDriver(driver);
                } catch (SQLException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Fills encryptedStrings and sets up a cipher in mode 2, which is Cipher.DECRYPT_MODE, with a
     * key from cipherSeed; any failure is rethrown unchanged and so aborts class initialization.
     */
    private static void initStringTable() {
        try {
            long l = cipherSeed ^ 0x748a2ce082782623L;
            Cipher instance = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory instance1 = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bs = new byte[8];
            // Splits the 64-bit value into big-endian bytes; for 0x0102030405060708 the array
            // becomes 1, 2, 3, 4, 5, 6, 7, 8.
            bs[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                bs[i] = (byte) (l << i * 8 >>> 56);
            }
            // A DES key takes eight bytes and the IV is eight zero bytes, which matches DES's
            // 8-byte block.
            instance.init(2, instance1.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
            int i = 1;
            for (int i1 = 0; i1 < i; i1++) {
                switch (i1) {
                    case 0:
                        // Each entry comes from a helper's static method; the slot number is the
                        // index later passed to a for that string.
                        encryptedStrings[0] = PlayerStrings.B("", (byte) 122, 0x42);
                        encryptedStrings[1] = MessageFormatterHelper.A("", (byte) 122, 0x41);
                        encryptedStrings[2] = ActionStrings.F("", (byte) 122, 0x46);
                        encryptedStrings[3] = ActionStrings.A("", (byte) 122, 0x41);
                        encryptedStrings[4] = MessageStrings.D("", (byte) 122, 0x44);
                        encryptedStrings[5] = PlayerStrings.B("", (byte) 122, 0x42);
                        encryptedStrings[6] = StringDecoder16Helper.F("", (byte) 122, 0x46);
                        encryptedStrings[7] = MessageDecoderHelper.A("", (byte) 122, 0x41);
                        encryptedStrings[8] = ServerStrings.C("", (byte) 122, 0x43);
                        encryptedStrings[9] = ItemStrings.E("", (byte) 122, 0x45);
                        encryptedStrings[10] = StringDecoderHelper.A("", (byte) 122, 0x41);
                        encryptedStrings[11] = MessageDecoderHelper.B("", (byte) 122, 0x42);
                        encryptedStrings[12] = ActionStrings.A("", (byte) 122, 0x41);
                        encryptedStrings[13] = DescriptorDecoder2.A("", (byte) 122, 0x41);
                        encryptedStrings[14] = StringDecoder16Helper.B("", (byte) 122, 0x42);
                        encryptedStrings[15] = ChannelStrings.A("", (byte) 122, 0x41);
                        encryptedStrings[16] = PermissionStrings.C("", (byte) 122, 0x43);
                        encryptedStrings[17] = CommandStrings.A("", (byte) 122, 0x41);
                        encryptedStrings[18] = ErrorMessageDecoder.D("", (byte) 122, 0x44);
                        continue;
                    case 1:
                        encryptedStrings[0] = ErrorStrings.C("", (byte) 122, 0x43);
                        encryptedStrings[1] = ErrorMessageDecoder.C("", (byte) 122, 0x43);
                        encryptedStrings[2] = SoundStrings.D("", (byte) 122, 0x44);
                        encryptedStrings[3] = MessageDecoderHelper.D("", (byte) 122, 0x44);
                        encryptedStrings[4] = ChannelStrings.D("", (byte) 122, 0x44);
                        encryptedStrings[5] = ServerStrings.C("", (byte) 122, 0x43);
                        encryptedStrings[6] = DescriptorDecoder2.B("", (byte) 122, 0x42);
                        encryptedStrings[7] = SoundStrings.F("", (byte) 122, 0x46);
                        encryptedStrings[8] = ChannelStrings.A("", (byte) 122, 0x41);
                        encryptedStrings[9] = Base64Util.A("", (byte) 122, 0x41);
                        encryptedStrings[10] = ConfigStrings.B("", (byte) 122, 0x42);
                        encryptedStrings[11] = ErrorMessageDecoder.F("", (byte) 122, 0x46);
                        encryptedStrings[12] = FriendStrings.E("", (byte) 122, 0x45);
                        encryptedStrings[13] = MessageStrings.A("", (byte) 122, 0x41);
                        encryptedStrings[14] = DescriptorDecoder2.D("", (byte) 122, 0x44);
                        encryptedStrings[15] = PermissionStrings.A("", (byte) 122, 0x41);
                        encryptedStrings[16] = ItemStrings.A("", (byte) 122, 0x41);
                        encryptedStrings[17] = ExceptionMessages2.C("", (byte) 122, 0x43);
                        encryptedStrings[18] = DescriptorDecoder2.E("", (byte) 122, 0x45);
                        continue;
                    case 2:
                        encryptedStrings[0] = ChatChannelStrings.F("", (byte) 122, 0x46);
                        continue;
                    case 4:
                        encryptedStrings[0] = ExceptionMessages2.F("", (byte) 122, 0x46);
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets a checked exception escape a method that declares none, without
            // wrapping it.
            throw rethrow(thrown);
        }
    }

    // Looked up by the name "a" from bootstrapCallSite; decrypts and caches one string table entry.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        SecretKeyFactory instance1;
        Cipher instance;
        byte[] bs;
        // The caller's seed is XORed with two fixed values before its bytes form the key, so the
        // seed a call site passes is not itself the key.
        l = l ^ 0x2cL ^ 0x748a2ce082782623L;
        // Only the first call for an index does cipher work; later calls return the cached string.
        if (decryptedStrings[i] == null) {
            try {
                instance = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                instance1 = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes a RuntimeException with a
                // table message and no cause.
                throw new RuntimeException(ItemStrings.C("", (byte) 7, 0x43));
            }
            bs = new byte[8];
            bs[0] = (byte) (l >>> 56);
            // Same big-endian byte split as in initStringTable, applied to the folded seed.
            for (int i1 = 1; i1 < 8; i1++) {
                bs[i1] = (byte) (l << i1 * 8 >>> 56);
            }
            instance.init(2, instance1.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, run through the cipher with doFinal, and read as UTF-8
            // before it is cached.
            decryptedStrings[i] = new String(instance.doFinal(Base64.getDecoder().decode(encryptedStrings[i])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[i];
    }

    /**
     * Resolves the static string method by name and by a descriptor read from a helper, adapts it
     * with asType to the requested type, and wraps it in a MutableCallSite.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String s, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(AbstractDatabaseConnector.class,
                    new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ActionStrings.B("", (byte) 33, 0x42),
                            AbstractDatabaseConnector.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // On failure the message carries the requested name and type, and the original
            // exception is kept as the cause.
            throw new RuntimeException(DescriptorDecoder.E("", (byte) 33, 0x45) + s + PermissionStrings.F("", (byte) 33, 0x46) + type.toString(), e);
        }
    }

    /**
     * The value is written in milliseconds as text and only if absent; for example, a setting of
     * 30 seconds would be stored as "30000".
     */
    protected void putTimeoutIfEnabled(Properties properties, boolean z) {
        if (z) {
            properties.putIfAbsent(linkedString18(timeoutPropertyIndex, timeoutPropertyKey ^ timeoutPropertyMask), String.valueOf(TimeUnit.SECONDS.toMillis(idleTimeoutSeconds)));
        }
    }

    /**
     * The type variable is erased, so the cast does not check anything and the throwable leaves as
     * is; the return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use through bootstrapHandle and site, then invokes its target;
     * supplies the required class name checked in the static block.
     */
    private static String linkedString0(int index, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The lookup and stringType() become the bootstrap's arguments, and site checks
                // that the target type equals stringType().
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored in the cell, so every later call rethrows the same
                // error instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int, long) returning String; the cast and the
            // primitive arguments match stringType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // Failures pass through as they are, whether checked or not.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by every linkedString method; lookup failures
     * become a cached LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(AbstractDatabaseConnector.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError subtype before
                // they are stored.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored error if linking failed, otherwise returns the handle.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrapCallSite's signature: Lookup, String and MethodType, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) String shape of every linked call, and the type that site requires of the
     * call site's target.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; supplies the error text used when the required class is missing. Each linkedStringN
     * for N of 1 or more uses cell N plus 1, so the cells do not collide.
     */
    private static String linkedString1(int index, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies the first part of the plugin-check failure message.
     */
    private static String linkedString2(int index, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; supplies the part after describe() in the plugin-check message.
     */
    private static String linkedString3(int index, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; supplies the name of the first default property.
     */
    private static String linkedString4(int index, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; supplies the value of the first default property.
     */
    private static String linkedString5(int index, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; supplies the name of the second default property.
     */
    private static String linkedString6(int index, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; supplies the value of the second default property.
     */
    private static String linkedString7(int index, long seed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; supplies the suffix appended to the lowercased version for the pool name.
     */
    private static String linkedString8(int index, long seed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; supplies the text before the class name when the driver class is not found.
     */
    private static String linkedString9(int index, long seed) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; supplies the text between the class name and the loader's class name in that
     * message.
     */
    private static String linkedString10(int index, long seed) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; supplies the text before the class name when the driver cannot be created.
     */
    private static String linkedString11(int index, long seed) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; supplies the text after the class name in that message.
     */
    private static String linkedString12(int index, long seed) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; supplies the property name under which the username is stored.
     */
    private static String linkedString13(int index, long seed) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; supplies the property name under which the password is stored.
     */
    private static String linkedString14(int index, long seed) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; supplies the text before the unsupported mode's name.
     */
    private static String linkedString15(int index, long seed) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; supplies the text before describe() when verifyDriverPresent fails.
     */
    private static String linkedString16(int index, long seed) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; supplies the text after describe() in that message.
     */
    private static String linkedString17(int index, long seed) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, the last of the 20 cells; supplies the timeout property name. A new linked method
     * needs a new cell and a larger array.
     */
    private static String linkedString18(int index, long seed) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one cell's outcome, either a linked value or the LinkageError that stopped linking;
     * the static cells array is shared by every linked method.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell and the method then returns what the cell
         * holds, so concurrent first calls all use the first stored outcome.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link never yields a value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType; a result that is not a CallSite or has another
         * target type is rejected.
         */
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

        /**
         * Accepts only a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters, and passes its result through an identity handle for the class in
         * arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise the default is
         * IncompatibleClassChangeError, replaced by the subtype matching the reflective exception.
         */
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
            // The cause is the original's cause when there is one, else the reflective exception
            // itself.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, for use by the linked methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
