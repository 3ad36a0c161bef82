/*
 * Builds a JDBC connection source for a driver chosen by a subclass, and exposes it through the
 * SqlDatabase methods, each of which forwards to one provider picked in the constructor.
 * Construction first checks the database entry with a verifier from the pool-name source, then
 * fills default connection properties. It then either builds a Hikari pool or creates the driver
 * directly, and finally removes matching drivers from DriverManager. Message and property-name
 * strings are not literals: each is fetched by an index and a key through a lazily linked call
 * site whose target decrypts a Base64 table entry and caches the result. Static setup must run in
 * a fixed order: numeric settings, then table sizes, then table contents, then a startup class
 * check.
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

/**
 * Each instance owns a single provider, and connect, getConnection, releaseConnection and
 * getErrorHandler all delegate to it, so what an instance does after construction depends only on
 * which mode branch built that provider.
 */
public abstract class AbstractConnectionPool implements SqlDatabase {
    /**
     * Hikari maximum pool size. The static block sets it to 10: int shifts use only the low five
     * bits, so the expression rotates 335544320 right by 249 & 31 = 25, and the left-shifted part
     * overflows to 0.
     */
    private static int maximumPoolSize;

    private static long unsupportedModeKey;

    private static int driverNotFoundSuffixIndex;

    /**
     * Length of encryptedStrings. The static block computes 19 by rotating 2490368 right by 17,
     * which gives one slot for each string index from 0 to 18.
     */
    private static int encryptedCount;

    private static long firstPropertyValueKeyMask;

    private static int secondPropertyValueMask;

    /**
     * A non-zero value enables the extra timeout property in POOLED mode. 2^27 rotated right by 27
     * gives 1.
     */
    private static int pooledPrepStmtFlag;

    /**
     * Pool connection timeout in seconds. Long.reverse of 0xA000000000000000 leaves bits 0 and 2
     * set, giving 5, which the constructor converts to 5000 ms.
     */
    private static long connectionTimeoutSeconds;

    private static int timeoutPropertyIndex;

    private static int firstPropertyNameIndex;

    private static long startupErrorKey;

    /**
     * Key passed alongside unverifiedPrefixIndex. Like the other key fields, it is the second
     * argument of a string lookup, used either directly or after XOR with the matching key-mask
     * field.
     */
    private static long unverifiedPrefixKey;

    private static long secondPropertyNameKey;

    private static long startupClassKey;

    private static long firstPropertyValueKey;

    /**
     * Length of the decrypted cache. Integer.reverse(0xC8000000) moves bits 31, 30 and 27 to bits
     * 0, 1 and 4, giving 19, which matches encryptedCount so each index has both a source slot and
     * a cache slot.
     */
    private static int decryptedCount;

    private static int firstPropertyValueIndex;

    /**
     * The int mask fields all evaluate to -1; here -1 >>> 31 | -1 << 1 is 1 | 0xFFFFFFFE. ANDing
     * an index with one of them leaves the index unchanged.
     */
    private static int poolNameSuffixMask;

    private static long passwordPropertyKey;

    /**
     * Per-index cache filled by the decrypting target. A null slot means the entry has not been
     * decrypted yet.
     */
    private static String[] decryptedStrings;

    private static int userPropertyMask;

    private static int unsupportedModeIndex;

    private static int startupErrorIndex;

    private static long firstPropertyNameKey;

    /**
     * Slot of the verifier array that receives the database entry. Integer.reverse(0) is 0, which
     * is the only slot while cacheSize is 1.
     */
    private static int entryIndex;

    private static long passwordPropertyKeyMask;

    private static int unverifiedPrefixIndex;

    /**
     * Seconds written as milliseconds by putPrepStmtOptions. It uses the same reversed constant as
     * maxLifetimeMinutes, so it is 30 and the stored text is "30000".
     */
    private static long cachePrepStmtTimeoutSeconds;

    private static long startupErrorKeyMask;

    private static long loadErrorPrefixKey;

    private static long driverInstanceSuffixKey;

    /**
     * Length of the array handed to the verifier. Because int shifts use five bits, this is 262144
     * >>> 18 | 262144 << 14, which is 1 | 0 = 1.
     */
    private static int cacheSize = (262144 >>> 114 | 262144 << -114) & ~0;

    private static long driverNotFoundPrefixKey;

    private static int driverInstanceSuffixIndex;

    private static long poolNameSuffixKey;

    private static int driverInstancePrefixIndex;

    private static int secondPropertyValueIndex;

    private static int startupClassIndex;

    private static long timeoutPropertyKey;

    private static long userPropertyKey;

    private static int unverifiedSuffixIndex;

    private static long loadErrorSuffixKey;

    private static int userPropertyIndex;

    private static int driverNotFoundPrefixIndex;

    private static long secondPropertyValueKey;

    /**
     * Maximum connection lifetime in minutes. Long.reverse of 0x7800000000000000 sets bits 1 to 4,
     * giving 30, which becomes 1800000 ms once converted.
     */
    private static long maxLifetimeMinutes;

    private static long unverifiedSuffixKeyMask;

    private static long driverInstancePrefixKey;

    private static long unsupportedModeKeyMask;

    private static int secondPropertyNameIndex;

    private static long unverifiedSuffixKey;

    /**
     * Base64 ciphertexts, one per string index. initCipherTables writes them once before any
     * string lookup reads them.
     */
    private static String[] encryptedStrings;

    /**
     * Written by initCipherTables. The per-string lookup derives its key from each call's key
     * argument and does not read this field.
     */
    private static long cipherKey;

    private static int minimumIdle;

    private static long driverNotFoundSuffixKey;

    private static int poolNameSuffixIndex;

    private static int loadErrorPrefixIndex;

    /**
     * Delegate chosen by the constructor's mode switch. It is final, so each branch must assign it
     * exactly once, and the default branch throws instead.
     */
    private final SqlDatabase provider;

    private static long loadErrorSuffixKeyMask;

    private static int passwordPropertyIndex;

    private static int loadErrorSuffixIndex;

    private static int timeoutPropertyMask;

    private static int driverInstancePrefixMask;

    /**
     * Set to Integer.reverse(0) = 0, so DIRECT mode passes false and putPrepStmtOptions adds
     * nothing.
     */
    private static int driverPrepStmtFlag;

    private static int loadErrorPrefixMask;

    static {
        // Order matters here. Counts must be set before the arrays that use them, the arrays
        // before initCipherTables writes into them, and the tables before the first string lookup
        // at the end.
        AbstractConnectionPool.entryIndex = Integer.reverse(0);

        // The index fields work out to the values 0 to 18, and each is used by exactly one lookup.
        // For example, 0 >>> 16 | 0 << -16 is 0, and Integer.reverse(Integer.MIN_VALUE) below is
        // 1.
        AbstractConnectionPool.unverifiedPrefixIndex = 0 >>> 16 | 0 << ~16 + 1;

        AbstractConnectionPool.unverifiedPrefixKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.unverifiedSuffixIndex = Integer.reverse(Integer.MIN_VALUE);

        AbstractConnectionPool.unverifiedSuffixKey = Long.reverse(8565911208619545461L);

        // Key-mask fields are combined with their key by XOR at the call site, never on their own.
        AbstractConnectionPool.unverifiedSuffixKeyMask = Long.reverse(1873497444986126336L);

        AbstractConnectionPool.firstPropertyNameIndex = (2 >>> 96 | 2 << -96) & ~0;

        AbstractConnectionPool.firstPropertyNameKey = Long.reverse(7845335268240266101L);

        // Rotation by 175 & 31 = 15. Since 98304 has only bits 15 and 16 set, the result is 3.
        AbstractConnectionPool.firstPropertyValueIndex = 98304 >>> 175 | 98304 << -175;

        AbstractConnectionPool.firstPropertyValueKey = Long.reverse(8565911208619545461L);

        AbstractConnectionPool.firstPropertyValueKeyMask = Long.reverse(1873497444986126336L);

        AbstractConnectionPool.secondPropertyNameIndex = Integer.reverse(536870912);

        AbstractConnectionPool.secondPropertyNameKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.secondPropertyValueIndex = (83886080 >>> 248 | 83886080 << ~248 + 1) & ~0;

        AbstractConnectionPool.secondPropertyValueMask = (-1 >>> 128 | -1 << ~128 + 1) & ~0;

        AbstractConnectionPool.secondPropertyValueKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.poolNameSuffixIndex = Integer.reverse(1610612736);

        AbstractConnectionPool.poolNameSuffixMask = (-1 >>> 31 | -1 << ~31 + 1) & ~0;

        AbstractConnectionPool.poolNameSuffixKey = Long.reverse(7845335268240266101L);

        // Yields 10, as worked out on the field. The minimum idle count below also works out to 10
        // (163840 rotated right by 14).
        AbstractConnectionPool.maximumPoolSize = (335544320 >>> 249 | 335544320 << -249) & ~0;

        AbstractConnectionPool.minimumIdle = 163840 >>> 142 | 163840 << ~142 + 1;

        AbstractConnectionPool.maxLifetimeMinutes = Long.reverse(8646911284551352320L);

        // Yields 5 seconds. The lifetime above yields 30 minutes.
        AbstractConnectionPool.connectionTimeoutSeconds = Long.reverse(-6917529027641081856L);

        AbstractConnectionPool.pooledPrepStmtFlag = 134217728 >>> 27 | 134217728 << ~27 + 1;

        AbstractConnectionPool.driverNotFoundPrefixIndex = Integer.reverse(-536870912);

        AbstractConnectionPool.driverNotFoundPrefixKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.driverNotFoundSuffixIndex = Integer.reverse(268435456);

        AbstractConnectionPool.driverNotFoundSuffixKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.driverInstancePrefixIndex = Integer.reverse(-1879048192);

        AbstractConnectionPool.driverInstancePrefixMask = Integer.reverse(-1);

        AbstractConnectionPool.driverInstancePrefixKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.driverInstanceSuffixIndex = Integer.reverse(1342177280);

        AbstractConnectionPool.driverInstanceSuffixKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.userPropertyIndex = Integer.reverse(-805306368);

        AbstractConnectionPool.userPropertyMask = (-1 >>> 72 | -1 << ~72 + 1) & ~0;

        AbstractConnectionPool.userPropertyKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.passwordPropertyIndex = Integer.reverse(805306368);

        AbstractConnectionPool.passwordPropertyKey = Long.reverse(8565911208619545461L);

        AbstractConnectionPool.passwordPropertyKeyMask = Long.reverse(1873497444986126336L);

        // Zero, so the DIRECT branch skips the optional timeout property.
        AbstractConnectionPool.driverPrepStmtFlag = Integer.reverse(0);

        // 0x40000003 rotated right by 190 & 31 = 30 gives 1 | 12 = 13.
        AbstractConnectionPool.unsupportedModeIndex = 1073741827 >>> 190 | 1073741827 << ~190 + 1;

        AbstractConnectionPool.unsupportedModeKey = Long.reverse(8565911208619545461L);

        AbstractConnectionPool.unsupportedModeKeyMask = Long.reverse(1873497444986126336L);

        AbstractConnectionPool.loadErrorPrefixIndex = (112 >>> 35 | 112 << ~35 + 1) & ~0;

        AbstractConnectionPool.loadErrorPrefixMask = Integer.reverse(-1);

        AbstractConnectionPool.loadErrorPrefixKey = Long.reverse(7845335268240266101L);

        // 0x80000007 rotated right by 31 gives 1 | 14 = 15.
        AbstractConnectionPool.loadErrorSuffixIndex = -2147483641 >>> 191 | -2147483641 << ~191 + 1;

        AbstractConnectionPool.loadErrorSuffixKey = Long.reverse(8565911208619545461L);

        AbstractConnectionPool.loadErrorSuffixKeyMask = Long.reverse(1873497444986126336L);

        // 4096 rotated right by 168 & 31 = 8 gives 16. The mask on the next line is -1.
        AbstractConnectionPool.timeoutPropertyIndex = (4096 >>> 168 | 4096 << ~168 + 1) & ~0;

        AbstractConnectionPool.timeoutPropertyMask = -1 >>> 156 | -1 << -156;

        AbstractConnectionPool.timeoutPropertyKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.cachePrepStmtTimeoutSeconds = Long.reverse(8646911284551352320L);

        AbstractConnectionPool.decryptedCount = Integer.reverse(-939524096);

        // Both counts are 19, so every index from 0 to 18 has a cache slot and a ciphertext slot.
        AbstractConnectionPool.encryptedCount = (2490368 >>> 241 | 2490368 << ~241 + 1) & ~0;

        AbstractConnectionPool.startupClassIndex = Integer.reverse(-2013265920);

        AbstractConnectionPool.startupClassKey = Long.reverse(7845335268240266101L);

        AbstractConnectionPool.startupErrorIndex = Integer.reverse(1207959552);

        AbstractConnectionPool.startupErrorKey = Long.reverse(8565911208619545461L);

        AbstractConnectionPool.startupErrorKeyMask = Long.reverse(1873497444986126336L);

        // Allocated only after decryptedCount is set. Static ints read as zero until their
        // assignment runs, so moving this line up would create empty arrays and every lookup would
        // fail with an index error.
        AbstractConnectionPool.decryptedStrings = new String[AbstractConnectionPool.decryptedCount];

        AbstractConnectionPool.encryptedStrings = new String[AbstractConnectionPool.encryptedCount];

        // Must run before the lookup below, which reads encryptedStrings[17].
        AbstractConnectionPool.initCipherTables();
        try {
            // Loads a class whose name is string 17. If the class is absent, the RuntimeException
            // leaves the static initializer, so the JVM reports ExceptionInInitializerError, and
            // later uses of this class fail with NoClassDefFoundError.
            Class.forName(linkedString0(AbstractConnectionPool.startupClassIndex, AbstractConnectionPool.startupClassKey));
        } catch (final ClassNotFoundException e) {
            throw new RuntimeException(linkedString1(AbstractConnectionPool.startupErrorIndex, AbstractConnectionPool.startupErrorKey ^ AbstractConnectionPool.startupErrorKeyMask), e);
        }
    }

    /**
     * Removes from DriverManager each listed driver whose runtime class name equals
     * getDriverClassName(). DriverManager lists only drivers visible to the caller's class loader.
     */
    protected void deregisterJdbcDrivers() {
        final Enumeration<Driver> e = DriverManager.getDrivers();
        while (e.hasMoreElements()) {
            final Driver driver = (Driver)e.nextElement();
            // Matches by class name, not by class identity, so same-named driver classes from
            // other visible loaders are removed too.
            if (driver.getClass().getName().equals(this.getDriverClassName()))
                try {
                    // A SQLException here is swallowed, so one failing deregistration does not
                    // stop the loop over the rest.
                    DriverManager.deregisterDriver(driver);
                } catch (final SQLException sQLException) {}
        }
    }

    /**
     * Called only in DIRECT mode and only from the constructor, so implementations cannot rely on
     * subclass fields assigned after super().
     */
    protected abstract String getJdbcUrl(ConnectionSettings settings);

    /**
     * Delegates to the provider, so it only has a value once the constructor has assigned
     * provider.
     */
    @Override
    public DatabaseConfig getErrorHandler() {
        return this.provider.getErrorHandler();
    }

    /**
     * Initializes the driver class through Class.forName. A missing class is rethrown as a
     * RuntimeException whose message joins two table strings around the name from
     * getErrorHandler().
     */
    protected void loadDriverClass(final ConnectionSettings connectionDetails) {
        try {
            Class.forName(this.getDriverClassName());
        } catch (final ClassNotFoundException e) {
            throw new RuntimeException(linkedString2(AbstractConnectionPool.loadErrorPrefixIndex & AbstractConnectionPool.loadErrorPrefixMask, AbstractConnectionPool.loadErrorPrefixKey) + this.getErrorHandler().getName() + linkedString3(AbstractConnectionPool.loadErrorSuffixIndex, AbstractConnectionPool.loadErrorSuffixKey ^ AbstractConnectionPool.loadErrorSuffixKeyMask), e);
        }
    }

    /**
     * Calls overridable methods (getDriverClassName, configurePool, getJdbcUrl) before the
     * subclass constructor body has run, so those overrides see default values in their own
     * instance fields.
     */
    protected AbstractConnectionPool(final DatabaseConfig databaseConfig, final CacheValue<?> poolNameSource, final ConnectionSettings connectionDetails, @Nullable final Consumer<HikariConfig> hikariConfigConsumer, final ChatChannelType connectionModeVariant) {
        // The verifier gets an array of cacheSize (1) entries, with the database entry in slot
        // entryIndex (0). A false result stops construction before any property or driver work.
        ClassGot uniqueClassByIdentity = poolNameSource.getVerifier();
        ServerEntry[] entries = new ServerEntry[AbstractConnectionPool.cacheSize];
        entries[AbstractConnectionPool.entryIndex] = databaseConfig.getEntry();
        if (!uniqueClassByIdentity.verify(entries)) {
            throw new RuntimeException(linkedString4(AbstractConnectionPool.unverifiedPrefixIndex, AbstractConnectionPool.unverifiedPrefixKey) + databaseConfig.getName() + linkedString5(AbstractConnectionPool.unverifiedSuffixIndex, AbstractConnectionPool.unverifiedSuffixKey ^ AbstractConnectionPool.unverifiedSuffixKeyMask));
        }
        // The defaults below use putIfAbsent, so any value the caller has already placed under
        // these names wins.
        Properties properties = connectionDetails.getProperties();
        // The property name is string 2 and its value is string 3. The value key is combined with
        // its mask by XOR before the lookup.
        properties.putIfAbsent(linkedString6(AbstractConnectionPool.firstPropertyNameIndex, AbstractConnectionPool.firstPropertyNameKey), linkedString7(AbstractConnectionPool.firstPropertyValueIndex, AbstractConnectionPool.firstPropertyValueKey ^ AbstractConnectionPool.firstPropertyValueKeyMask));
        properties.putIfAbsent(linkedString8(AbstractConnectionPool.secondPropertyNameIndex, AbstractConnectionPool.secondPropertyNameKey), linkedString9(AbstractConnectionPool.secondPropertyValueIndex & AbstractConnectionPool.secondPropertyValueMask, AbstractConnectionPool.secondPropertyValueKey));

        // A mode other than POOLED or DIRECT reaches default and throws, which also keeps the
        // final provider field definitely assigned on every normal path.
        switch (connectionModeVariant) {
            case POOLED: {
                final HikariConfig config = new HikariConfig();
                // Lower-casing with Locale.ENGLISH gives the same pool name under any default
                // locale. The appended suffix is string 6.
                config.setPoolName(poolNameSource.getName().toLowerCase(Locale.ENGLISH) + linkedString10(AbstractConnectionPool.poolNameSuffixIndex & AbstractConnectionPool.poolNameSuffixMask, AbstractConnectionPool.poolNameSuffixKey));
                // The subclass hook runs before the four fixed settings, so any size, idle count,
                // lifetime or timeout it sets is overwritten by the lines that follow.
                configurePool(config, connectionDetails);
                // With the static values, the pool gets at most 10 connections and keeps 10 idle,
                // a lifetime of 30 min = 1800000 ms, and a timeout of 5 s = 5000 ms.
                config.setMaximumPoolSize(AbstractConnectionPool.maximumPoolSize);
                config.setMinimumIdle(AbstractConnectionPool.minimumIdle);
                config.setMaxLifetime(TimeUnit.MINUTES.toMillis(AbstractConnectionPool.maxLifetimeMinutes));
                config.setConnectionTimeout(TimeUnit.SECONDS.toMillis(AbstractConnectionPool.connectionTimeoutSeconds));
                // pooledPrepStmtFlag is 1, so the timeout property is added here with the value
                // "30000" unless the caller has already set it.
                putPrepStmtOptions(properties, AbstractConnectionPool.pooledPrepStmtFlag != 0);
                config.setDataSourceProperties(properties);
                // The optional consumer runs last, after the data source properties are attached,
                // so it can override every earlier setting, including the fixed ones. A null
                // consumer is skipped.
                if (hikariConfigConsumer != null)
                    hikariConfigConsumer.accept(config);
                // The pool and its provider are built only once the config is complete.
                PooledDatabase pooledDatabase = new PooledDatabase(config);
                this.provider = new ConnectionSource(databaseConfig, pooledDatabase);
                break;
            }
            case DIRECT: {
                // getClass() is the runtime subclass, so the driver is loaded through the loader
                // that defined the subclass.
                ClassLoader classLoader = getClass().getClassLoader();
                Class<?> driverClass = null;
                try {
                    driverClass = classLoader.loadClass(getDriverClassName());
                } catch (ClassNotFoundException e1) {
                    // The message names the loader's class, so a missing driver can be traced to
                    // the loader that searched for it.
                    throw new RuntimeException(linkedString11(AbstractConnectionPool.driverNotFoundPrefixIndex, AbstractConnectionPool.driverNotFoundPrefixKey) + getDriverClassName() + linkedString12(AbstractConnectionPool.driverNotFoundSuffixIndex, AbstractConnectionPool.driverNotFoundSuffixKey) + classLoader.getClass().getCanonicalName());
                }
                Driver driver = null;
                try {
                    // Class.newInstance needs an accessible no-argument constructor. Anything that
                    // constructor throws passes out unwrapped by the catch below.
                    driver = (Driver)driverClass.newInstance();
                } catch (InstantiationException|IllegalAccessException e1) {
                    throw new RuntimeException(linkedString13(AbstractConnectionPool.driverInstancePrefixIndex & AbstractConnectionPool.driverInstancePrefixMask, AbstractConnectionPool.driverInstancePrefixKey) + getDriverClassName() + linkedString14(AbstractConnectionPool.driverInstanceSuffixIndex, AbstractConnectionPool.driverInstanceSuffixKey), e1);
                }
                // Properties extends Hashtable, which rejects null values, so a null user or
                // password from the settings makes these calls throw NullPointerException. The
                // user name is string 11 and the password name is string 12.
                properties.putIfAbsent(linkedString15(AbstractConnectionPool.userPropertyIndex & AbstractConnectionPool.userPropertyMask, AbstractConnectionPool.userPropertyKey), connectionDetails.getUser());
                properties.putIfAbsent(linkedString16(AbstractConnectionPool.passwordPropertyIndex, AbstractConnectionPool.passwordPropertyKey ^ AbstractConnectionPool.passwordPropertyKeyMask), connectionDetails.getPassword());
                // driverPrepStmtFlag is 0, so DIRECT mode adds no timeout property.
                putPrepStmtOptions(properties, AbstractConnectionPool.driverPrepStmtFlag != 0);
                // Initializes the driver class by name after the direct instance exists. The
                // subclass then builds the URL from the same settings.
                loadDriverClass(connectionDetails);
                String url = getJdbcUrl(connectionDetails);
                // The provider receives the Driver instance created above, the URL and the filled
                // properties.
                this.provider = new DriverConnectionProvider(databaseConfig, driver, url, properties);
                break;
            }
            default:
                // The message is string 13 followed by the mode's toString text.
                throw new UnsupportedOperationException(linkedString17(AbstractConnectionPool.unsupportedModeIndex, AbstractConnectionPool.unsupportedModeKey ^ AbstractConnectionPool.unsupportedModeKeyMask) + connectionModeVariant);
        }
        // Runs in both modes after the provider exists, so it also clears any DriverManager
        // registration the driver class made for itself when it was initialized.
        deregisterJdbcDrivers();
    }

    /**
     * Hands the connection back to the provider. How it is released depends on which provider the
     * mode selected.
     */
    @Override
    public void releaseConnection(final Connection connection) throws SQLException {
        this.provider.releaseConnection(connection);
    }

    /**
     * Adds one property, and only when val is true. The name is string 16 and the value is
     * cachePrepStmtTimeoutSeconds in milliseconds, 30 * 1000 = "30000". An existing caller value
     * is kept.
     */
    protected void putPrepStmtOptions(final Properties properties, final boolean val) {
        if (val)
            properties.putIfAbsent(linkedString18(AbstractConnectionPool.timeoutPropertyIndex & AbstractConnectionPool.timeoutPropertyMask, AbstractConnectionPool.timeoutPropertyKey), String.valueOf(TimeUnit.SECONDS.toMillis(AbstractConnectionPool.cachePrepStmtTimeoutSeconds)));
    }

    /**
     * Invoked only in POOLED mode, after the pool name is set and before the fixed limits and the
     * caller's consumer.
     */
    protected abstract void configurePool(HikariConfig config, ConnectionSettings settings);

    /**
     * Delegates to the provider, so each connection comes from the pool or from the direct driver
     * depending on the mode.
     */
    @Override
    public Connection getConnection() throws SQLException {
        return this.provider.getConnection();
    }

    /**
     * Used both to load the driver and to choose which DriverManager entries to remove, so it must
     * match the driver's runtime class name exactly.
     */
    protected abstract String getDriverClassName();

    // Fills the encrypted string table; only the first table is read.
    private static void initCipherTables() {
        try {
            // The static cipherKey field is written here. String lookups derive their own key from
            // their arguments instead.
            AbstractConnectionPool.cipherKey = -5852301322474485906L;
            long cipherKey = AbstractConnectionPool.cipherKey ^ 0x885cd91aacc3688cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] { (byte) (64 + 4), (byte) (26 + 43),
                    (byte) (76 + 7), (byte) (41 + 6), (byte) (2 + 65), 66, 67, (byte) (27 + 20), (byte) (56 + 24),
                    (byte) (10 + 65), (byte) (59 + 8), (byte) (49 + 34), (byte) (15 + 38), (byte) (55 + 25),
                    (byte) (70 + 27), (byte) (10 + 90), (byte) (89 + 11), (byte) (69 + 36), (byte) (36 + 74),
                    (byte) (8 + 95) }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, (byte) (48 + 21),
                    (byte) (71 + 12) }, StandardCharsets.UTF_8));
            // Splits the 64-bit key into 8 bytes, most significant first: byte s holds bits 63 -
            // 8s down to 56 - 8s.
            byte[] cipherKeyBytes = new byte[8];
            cipherKeyBytes[0] = (byte)(cipherKey >>> 56);
            for (int s = 1; s < 8; s++)
                cipherKeyBytes[s] = (byte)(cipherKey << s * 8 >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is 8 zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(cipherKeyBytes)), new IvParameterSpec(new byte[8]));
            // With cLen set to 1, only case 0 runs, filling slots 0 to 18, which is the full
            // length of encryptedStrings.
            int cLen = 1;
            for (int i = 0; i < cLen; i++) {
                switch (i) {
                    case 0:
                        // Each slot is produced by a static helper given the encoded text, the
                        // byte 95 and a small int. Slot i is the ciphertext later decrypted for
                        // string index i.
                        AbstractConnectionPool.encryptedStrings[0] = StringDecodeException.reveal("\u0570\u0555\u0567\u0576\u056f\u0568\u0598\u0569\u0594\u0587\u058c\u0556\u0578\u0598\u058d\u0584\u0592\u055f\u0591\u0597\u0585\u0571\u056e\u056f", (byte)95, 69);
                        AbstractConnectionPool.encryptedStrings[1] = TextDecoder.reveal("\u057d\u0583\u055e\u0550\u0584\u0564\u0590\u056f\u0554\u0589\u0571\u0579\u0557\u0592\u0578\u057a\u0585\u0597\u056e\u058f\u0585\u0584\u05a1\u05aa\u0568\u0563\u057d\u058c\u05a5\u0580\u056e\u0570", (byte)95, 69);
                        AbstractConnectionPool.encryptedStrings[2] = CharDecoder.restore("\u0587\u055d\u0586\u055f\u0569\u058f\u0574\u0572\u057b\u057c\u057e\u0556\u055c\u05a2\u058c\u056d\u0580\u0596\u059f\u05a5\u0578\u05a7\u056e\u056f", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[3] = StringUnscrambler.decrypt("\u0196\u0169\u0191\u01ba\u01a9\u01b6\u01a5\u01b4\u018f\u017c\u019c\u0185", (byte)95, 66);
                        AbstractConnectionPool.encryptedStrings[4] = TextUnscrambler.restore("\u0589\u056d\u0592\u058e\u0582\u056d\u0563\u0578\u0559\u056e\u056c\u057f\u0559\u057a\u0572\u0581\u057c\u0590\u05a1\u0578\u0580\u05a0\u0581\u05a2\u05a6\u056b\u05a0\u058f\u0569\u0587\u05ad\u05a2", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[5] = ShiftDecoder.restore("\u056e\u055e\u0597\u0588\u0599\u0592\u0563\u058e\u0597\u0593\u0559\u0563", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[6] = StringRestorer.decrypt("\u01ad\u0193\u0197\u018c\u01a4\u01bc\u01a9\u0186\u018a\u0199\u017e\u0194\u018c\u017c\u017a\u019f\u01bf\u019a\u019a\u01bd\u01bd\u01a3\u0190\u0191", (byte)95, 66);
                        AbstractConnectionPool.encryptedStrings[7] = LiteralDecoder.restore("\u0560\u058c\u058f\u0577\u0586\u054f\u058b\u056d\u0557\u0588\u057e\u05a0\u0594\u059f\u055a\u0579\u0592\u05a6\u0572\u0573\u0585\u05a7\u056e\u056f", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[8] = StringDecoder.unscramble("\u053c\u0505\u0519\u0547\u050d\u0541\u0520\u052e\u0544\u0526\u050c\u0529\u0542\u0552\u052e\u0519\u0532\u0549\u0529\u053a\u0518\u0528\u052b\u0531\u0557\u055b\u0545\u053d\u0539\u0531\u0520\u0529\u0562\u0542\u0526\u0543\u0542\u052d\u0531\u0573\u0529\u0544\u0554\u0546\u0575\u052f\u0555\u0552\u055a\u056f\u0574\u0570\u0559\u056e\u0545\u0546", (byte)95, 67);
                        AbstractConnectionPool.encryptedStrings[9] = MessageDecryptor.decode("\u0182\u01ae\u01b1\u0199\u01a8\u0171\u01ad\u018f\u0179\u01aa\u01a0\u01c2\u01b6\u01c1\u017c\u019b\u01b4\u01c8\u0194\u0195\u01a7\u01c9\u0190\u0191", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[10] = ShiftDecoder.decode("\u01b6\u0169\u01b4\u0171\u0196\u01ad\u0193\u01a9\u018d\u01ac\u018e\u01b2\u01bf\u0199\u0184\u01b5\u01a2\u01ba\u017a\u01ca\u0192\u0195\u01ab\u01c5\u0198\u01a6\u01b0\u01a1\u019b\u019e\u01cc\u0187\u01b3\u01c9\u01b0\u0196\u0195\u0195\u01b3\u01d0\u01d0\u019d\u01b8\u01a5", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[11] = DescriptorDecoder.unmask("\u0503\u0549\u054e\u052c\u052e\u050b\u0549\u0546\u050d\u053f\u0543\u051a", (byte)95, 68);
                        AbstractConnectionPool.encryptedStrings[12] = ConstantDecoder.decrypt("\u0183\u016f\u01a0\u01b6\u01a4\u017b\u01bc\u01b2\u017b\u01c0\u01a9\u018c\u0178\u01a1\u019b\u01c4\u0186\u019f\u01a6\u017f\u0193\u01a3\u0190\u0191", (byte)95, 66);
                        AbstractConnectionPool.encryptedStrings[13] = CommandStringDecryptor.decode("\u01a5\u01b8\u01a2\u01aa\u0195\u0188\u01bb\u01b9\u01b2\u0195\u0191\u017f\u017d\u01b6\u0196\u0181\u019a\u0191\u01b3\u0195\u017c\u0194\u01c3\u01bf\u01af\u01c1\u01cc\u01c5\u01a7\u01d0\u01ca\u018e", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[14] = ConstantDecoder.decode("\u0192\u0177\u0189\u0198\u0191\u018a\u01ba\u018b\u01b6\u01a9\u01ae\u0178\u019a\u01ba\u01af\u01a6\u01b4\u0181\u01b3\u01b9\u01a7\u0193\u0190\u0191", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[15] = CharDecoder.decode("\u01b6\u0171\u01b3\u018b\u01a9\u0197\u017a\u0176\u01bb\u01ac\u0189\u0192\u01ad\u01c2\u01ac\u01ba\u017e\u01c0\u01bd\u01c7\u01b3\u01a3\u0190\u0191", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[16] = StringDecodeException.restore("\u0580\u0547\u0562\u056f\u0561\u0567\u0559\u0565\u059b\u056b\u058c\u0574\u058b\u05a0\u057b\u056b\u055c\u0595\u0572\u056f\u059b\u0597\u056e\u056f", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[17] = LabelStringDecryptor.restore("\u0582\u054f\u0566\u0572\u0565\u0585\u0595\u0599\u055a\u059c\u059e\u056f\u059b\u055f\u057d\u058f\u05a0\u059a\u05a0\u05a5\u0579\u05aa\u0587\u05a5\u058a\u057a\u05a2\u05a9\u05a0\u0584\u056c\u057f", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[18] = MessageDecryptor.restore("\u0552\u0593\u0582\u0560\u0580\u0589\u058b\u0594\u0596\u059d\u055c\u0559\u0571\u056f\u0579\u057c\u0585\u057b\u0577\u0574\u0563\u0577\u0593\u0563\u0566\u057f\u05a3\u059b\u0585\u0591\u05ab\u058c\u05a1\u0589\u0597\u0576\u05a1\u0575\u0573\u0583\u0595\u0596\u057c\u0598\u059d\u0595\u05b9\u0591\u05af\u05c6\u059d\u0581\u0593\u05a1\u058e\u058f", (byte)95, 70);
                        break;
                    case 1:
                        AbstractConnectionPool.encryptedStrings[0] = StringUnscrambler.unscramble("\u0527\u050c\u051e\u052d\u0526\u051f\u054f\u0520\u054b\u053e\u0543\u0551\u0520\u0510\u0524\u050c\u0515\u055b\u0530\u0537\u0517\u0528\u0517\u0552\u0557\u0545\u053f\u052e\u0559\u0544\u0531\u0522", (byte)95, 67);
                        AbstractConnectionPool.encryptedStrings[1] = TokenDecoder.restore("\u057d\u0583\u055e\u0550\u0584\u0564\u0590\u056f\u0554\u0589\u0571\u0579\u0557\u0592\u0578\u057a\u0585\u0597\u056e\u058f\u0585\u0586\u05a4\u0596\u0575\u0584\u05ab\u05a3\u0566\u05a4\u0569\u05a4", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[2] = DescriptorDecoder.decrypt("\u01a9\u017f\u01a8\u0181\u018b\u01b1\u0196\u0194\u019d\u019e\u01a0\u01a0\u019e\u0192\u01c2\u0181\u0181\u0179\u0196\u01b8\u01a4\u01a3\u0190\u0191", (byte)95, 66);
                        AbstractConnectionPool.encryptedStrings[3] = ValueDecoder.decode("\u0194\u01b5\u0173\u0188\u0187\u01ac\u01ae\u01b0\u01a9\u017d\u017b\u0185", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[4] = SymbolDecoder.unmask("\u0540\u0524\u0549\u0545\u0539\u0524\u051a\u052f\u0510\u0525\u0523\u0536\u0510\u0531\u0529\u0538\u0533\u0547\u0558\u052f\u0537\u055c\u052c\u0518\u0532\u0531\u052f\u0531\u0519\u051a\u0548\u0534", (byte)95, 68);
                        AbstractConnectionPool.encryptedStrings[5] = ConstantDecoder.unscramble("\u0505\u053c\u0548\u0509\u0548\u054f\u0545\u050c\u050c\u054d\u0547\u051a", (byte)95, 67);
                        AbstractConnectionPool.encryptedStrings[6] = GlyphDecoder.decode("\u01ad\u0193\u0197\u018c\u01a4\u01bc\u01a9\u0186\u018a\u0199\u017d\u0181\u017c\u0181\u01a4\u01a2\u01bd\u018f\u0183\u019b\u01bc\u0193\u0190\u0191", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[7] = GlyphDecoder.decode("\u0182\u01ae\u01b1\u0199\u01a8\u0171\u01ad\u018f\u0179\u01aa\u01a1\u01a2\u019f\u01ad\u018e\u0182\u0196\u01b0\u019d\u0186\u01b5\u01c6\u01c4\u01b5\u01cd\u01bb\u01aa\u01c9\u018c\u01b4\u01c4\u019d", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[8] = MessageDecryptor.decode("\u01a7\u0170\u0184\u01b2\u0178\u01ac\u018b\u0199\u01af\u0191\u0177\u0194\u01ad\u01bd\u0199\u0184\u019d\u01b4\u0194\u01a5\u0183\u0193\u0196\u019c\u01c2\u01c6\u01b0\u01a8\u01a4\u019c\u018b\u0194\u01cd\u01ad\u0191\u01ae\u01ad\u0198\u019c\u01de\u0194\u01af\u01be\u01cb\u01d6\u01d2\u01e4\u01b6\u01d5\u01b0\u01be\u01d9\u01a2\u01d9\u01b0\u01b1", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[9] = EntryDecoder.restore("\u0560\u058c\u058f\u0577\u0586\u054f\u058b\u056d\u0557\u0588\u057e\u056a\u0560\u058b\u056a\u0580\u058e\u059f\u0580\u0583\u0576\u0571\u056e\u056f", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[10] = PhraseDecoder.decrypt("\u01b6\u0169\u01b4\u0171\u0196\u01ad\u0193\u01a9\u018d\u01ac\u018e\u01b2\u01bf\u0199\u0184\u01b5\u01a2\u01ba\u017a\u01ca\u0192\u0195\u01ab\u01c5\u0198\u01a6\u01b0\u01a1\u019b\u019e\u01cc\u0187\u01d3\u01ab\u018f\u01ca\u01b8\u01c8\u01c8\u01d3\u0196\u01ca\u01d9\u01b5\u01d9\u01d5\u01c1\u01e4\u01a2\u01bb\u01a6\u01db\u01e4\u01e9\u01b0\u01b1", (byte)95, 66);
                        AbstractConnectionPool.encryptedStrings[11] = DescriptorDecoder.unmask("\u0515\u0519\u0536\u0542\u051a\u0508\u0531\u0510\u050e\u0553\u0543\u051a", (byte)95, 68);
                        AbstractConnectionPool.encryptedStrings[12] = WordDecoder.decode("\u0183\u016f\u01a0\u01b6\u01a4\u017b\u01bc\u01b2\u017b\u01c0\u01a0\u017b\u0190\u01bc\u0183\u01b9\u01b2\u019f\u0196\u01ba\u01b6\u01b9\u0190\u0191", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[13] = ValueDecoder.decrypt("\u01a5\u01b8\u01a2\u01aa\u0195\u0188\u01bb\u01b9\u01b2\u0195\u0191\u017f\u017d\u01b6\u0196\u0181\u019a\u0191\u01b3\u0195\u017c\u019f\u01bc\u01ac\u01c8\u018e\u01a9\u01cc\u01b2\u01ce\u01be\u01c6", (byte)95, 66);
                        AbstractConnectionPool.encryptedStrings[14] = ConstantDecoder.restore("\u0570\u0555\u0567\u0576\u056f\u0568\u0598\u0569\u0594\u0587\u058d\u0595\u058c\u0582\u056d\u058c\u057f\u0593\u0580\u056f\u0596\u0560\u0562\u0588\u0562\u0578\u057f\u0580\u0590\u05a0\u0582\u05ad", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[15] = SegmentDecoder.restore("\u0594\u054f\u0591\u0569\u0587\u0575\u0558\u0554\u0599\u058a\u0569\u055f\u0589\u056f\u05a1\u0595\u0598\u0562\u058f\u05a7\u0571\u0597\u056e\u056f", (byte)95, 70);
                        AbstractConnectionPool.encryptedStrings[16] = CommandStringDecryptor.decrypt("\u01a2\u0169\u0184\u0191\u0183\u0189\u017b\u0187\u01bd\u018d\u01b0\u01c1\u019c\u0191\u0183\u01a2\u01c6\u01a7\u0197\u019e\u0197\u01c3\u01ab\u01a3\u01a0\u01b8\u018d\u01c2\u01be\u01a5\u01d5\u01b6", (byte)95, 66);
                        AbstractConnectionPool.encryptedStrings[17] = CharDecoder.decode("\u01a4\u0171\u0188\u0194\u0187\u01a7\u01b7\u01bb\u017c\u01be\u01c0\u0191\u01bd\u0181\u019f\u01b1\u01c2\u01bc\u01c2\u01c7\u019b\u0186\u01a5\u0187\u01af\u01b7\u018c\u01d0\u01ca\u018f\u01c4\u01b3", (byte)95, 65);
                        AbstractConnectionPool.encryptedStrings[18] = GlyphDecoder.unscramble("\u0509\u054a\u0539\u0517\u0537\u0540\u0542\u054b\u054d\u0554\u0513\u0510\u0528\u0526\u0530\u0533\u053c\u0532\u052e\u052b\u051a\u052e\u054a\u051a\u051d\u0536\u055a\u0552\u053c\u0548\u0562\u0543\u0558\u0540\u054e\u052d\u0558\u052c\u052a\u053a\u054c\u054d\u0533\u0576\u0532\u0532\u0571\u0565\u054f\u0549\u054d\u055a\u0536\u057e\u0545\u0546", (byte)95, 67);
                        break;
                    case 2:
                        AbstractConnectionPool.encryptedStrings[0] = SymbolDecoder.unmask("\u053a\u0525\u054d\u050c\u054c\u054b\u0527\u054a\u052e\u0551\u052d\u051a", (byte)95, 68);
                        break;
                    case 4:
                        AbstractConnectionPool.encryptedStrings[0] = StringDecodeException.unmask("\u0528\u051e\u052c\u052f\u0517\u0529\u052d\u054e\u0545\u0550\u052a\u0556\u0543\u0537\u0517\u053b\u0539\u053d\u0549\u054b\u0535\u0528\u0525\u0526", (byte)95, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable exc) {
            // Any failure, checked or not, is rethrown unchanged. Because this runs during static
            // initialization, the JVM reports anything that is not already an Error as
            // ExceptionInInitializerError.
            throw rethrow(exc);
        }
    }

    // Bootstrap for the string call sites; links them to a(int, long).
    private static Object d(MethodHandles.Lookup caller, String name, MethodType type) {
        // The name argument appears only in the error message, so every call site links to the
        // same static target whatever its name. The target is adapted with asType to the requested
        // type and wrapped in a MutableCallSite.
        try {
            MethodHandle mh = caller.findStatic(AbstractConnectionPool.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ConstantDecoder.restore("\u04fe\u0520\u0522\u0502\u0526\u0545\u053d\u0553\u053f\u050e\u054c\u0542\u0550\u054a\u0513\u0538\u055a\u0559\u0551\u0557\u0551\u0526", (byte)26, 70), AbstractConnectionPool.class.getClassLoader()));
            return new MutableCallSite(mh.asType(type));
        } catch (Exception e) {
            // Failures in the lookup or the type adaptation become a RuntimeException carrying the
            // site name and type.
            throw new RuntimeException(TextDecoder.unmask("\u0466\u0473\u0472\u0435\u0475\u0471\u046c\u0475\u0480\u046f\u043c\u0471\u0477\u0471\u0485\u0441\u07d8\u07c9\u07d5\u07a9\u07cb\u07ca\u07b4\u07ae\u07d0\u07e3\u07d9\u0458", (byte)26, 68) + name + StringUnscrambler.decode("\u00ed", (byte)26, 65) + type.toString(), e);
        }
    }

    /**
     * Forwards to the provider, which decides what connecting means for the selected mode.
     */
    @Override
    public void connect() throws SQLException {
        this.provider.connect();
    }

    // Decrypts and caches the string table entry at the given index.
    private static String a(int cacheOffset, long cipherIv) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is the argument combined by XOR with two fixed constants, so an index decrypts
        // correctly only with the key its caller supplies.
        long cipherKey = cipherIv ^ 0x58L ^ 0x885cd91aacc3688cL;
        // A cached entry returns at once without building a cipher. Only successful results are
        // cached, so an entry that fails repeats the full work on each call.
        if (decryptedStrings[cacheOffset] != null)
            return decryptedStrings[cacheOffset];
        Cipher cipher;
        SecretKeyFactory keyFactory;
        try {
            // A new cipher and key factory are built on every cache miss, so no cipher object is
            // shared between threads.
            cipher = Cipher.getInstance(new String(new byte[] { (byte) (18 + 50), (byte) (35 + 34),
                    (byte) (10 + 73), (byte) (26 + 21), (byte) (29 + 38), (byte) (62 + 4), (byte) (25 + 42), 47,
                    (byte) (25 + 55), (byte) (65 + 10), (byte) (27 + 40), (byte) (51 + 32), 53, (byte) (67 + 13),
                    (byte) (79 + 18), (byte) (65 + 35), (byte) (25 + 75), (byte) (48 + 57), (byte) (41 + 69),
                    (byte) (101 + 2) }, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, (byte) (32 + 37), 83 }, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // If the cipher or key factory cannot be obtained, the failure becomes an unchecked
            // exception that does not keep the original cause.
            throw new RuntimeException(CommandStringDecryptor.decrypt("\u011e\u012b\u012a\u00ed\u012d\u0129\u0124\u012d\u0138\u0127\u00f4\u0129\u012f\u0129\u013d\u00f9\u0490\u0481\u048d\u0461\u0483\u0482\u046c\u0466\u0488\u049b\u0491", (byte)30, 66));
        }
        // Uses the same big-endian split as initCipherTables: the first byte holds bits 63 to 56.
        byte[] cipherKeyBytes = new byte[8];
        cipherKeyBytes[0] = (byte)(cipherKey >>> 56);
        for (int i = 1; i < 8; i++)
            cipherKeyBytes[i] = (byte)(cipherKey << i * 8 >>> 56);
        cipher.init(2, keyFactory.generateSecret(new DESKeySpec(cipherKeyBytes)), new IvParameterSpec(new byte[8]));
        // The Base64 text is decoded, decrypted and read as UTF-8. Two threads missing at once may
        // both decrypt, and the later write replaces the earlier one with the same text.
        decryptedStrings[cacheOffset] = new String(cipher.doFinal(Base64.getDecoder().decode(AbstractConnectionPool.encryptedStrings[cacheOffset])), StandardCharsets.UTF_8);
        return decryptedStrings[cacheOffset];
    }

    /**
     * Throws t unchanged. The cast to T is erased, so checked exceptions pass without a throws
     * clause, and callers write throw rethrow(t) only to satisfy the compiler, since the call
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Call-site cell 0, used once by the static block with index 17. The first call links the site
     * through the shared bootstrap handle, and later calls invoke the cached target directly.
     */
    private static String linkedString0(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                // store keeps whichever value reached the cell first, so threads racing here all
                // end up invoking one call site.
                cached = CallSiteCache.store(0, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringCallType()), null);
            } catch (LinkageError error) {
                // A linking error is cached as well, so later calls rethrow that same error
                // without trying to link again.
                cached = CallSiteCache.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which resolveSite has already
            // checked against the target.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            // Exceptions from decryption, including checked cipher exceptions, leave unchanged
            // through rethrowAs.
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }

    /**
     * Cell 1 holds the handle to the bootstrap method d, shared by all string sites. Reflective
     * failures are converted to LinkageError and cached, so later lookups fail the same way.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(1, MethodHandles.lookup().findStatic(AbstractConnectionPool.class, "d", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.store(1, null, CallSiteCache.toError(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.store(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * (Lookup, String, MethodType)Object, the signature d must keep so that findStatic can find
     * it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, params);
    }


    /**
     * (int, long)String, the type every string call site must have. Changing it breaks every
     * invokeExact call.
     */
    private static MethodType stringCallType() {
        Class<?>[] params = { int.class, long.class };
        return MethodType.methodType(String.class, params);
    }


    /**
     * Cell 2, used for the startup error message with index 18.
     */
    private static String linkedString1(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(2, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 3, used for the prefix of the driver-load error with index 14.
     */
    private static String linkedString2(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(3, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 4, used for the suffix of the driver-load error with index 15.
     */
    private static String linkedString3(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(4, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 5, used for the prefix of the verification error with index 0.
     */
    private static String linkedString4(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(5, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 6, used for the suffix of the verification error with index 1.
     */
    private static String linkedString5(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(6, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 7, the first default property name, index 2.
     */
    private static String linkedString6(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(7, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 8, the first default property value, index 3.
     */
    private static String linkedString7(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(8, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 9, the second default property name, index 4.
     */
    private static String linkedString8(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(9, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 10, the second default property value, index 5.
     */
    private static String linkedString9(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(10, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 11, the pool name suffix, index 6.
     */
    private static String linkedString10(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(11);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(11, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 12, the prefix of the driver-not-found message, index 7.
     */
    private static String linkedString11(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(12);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(12, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 13, the text placed before the loader's class name, index 8.
     */
    private static String linkedString12(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(13);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(13, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 14, the prefix of the instantiation error, index 9.
     */
    private static String linkedString13(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(14);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(14, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 15, the suffix of the instantiation error, index 10.
     */
    private static String linkedString14(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(15);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(15, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 16, the user property name, index 11.
     */
    private static String linkedString15(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(16);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(16, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 17, the password property name, index 12.
     */
    private static String linkedString16(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(17);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(17, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 18, the unsupported-mode message, index 13.
     */
    private static String linkedString17(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(18);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(18, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }


    /**
     * Cell 19, the timeout property name, index 16, used only from putPrepStmtOptions.
     */
    private static String linkedString18(int index, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(19);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(19, CallSiteCache.resolveSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>rethrowAs(throwable);
        }
    }

    // Holds a linked call site or the error raised while linking it.
    private static final class CallSiteCache {
        /**
         * 20 cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 19 each hold one call
         * site, so adding a lookup method needs a larger array.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(20);

        /**
         * Either the linked object or, when linking failed, the error. Callers store one of the
         * two and pass null for the other.
         */
        final Object value;

        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means only the first store into a cell takes effect. The method
         * returns the cell's current holder, which may have been stored by another thread.
         */
        static CallSiteCache store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the cached error on every call, so a failed link stays failed for as long as
         * this class is loaded.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target
         * type equals the requested type. Errors pass through, and any other throwable is wrapped
         * in BootstrapMethodError, a LinkageError that the callers cache.
         */
        static Object resolveSite(MethodHandle bootstrap, MethodHandles.Lookup lookup, String name, MethodType type) {
            try {
                Object site = bootstrap.invokeWithArguments(new Object[] { lookup, name, type });
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)site).getTarget().type().equals(type))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first being a Lookup. It invokes
         * the bootstrap and casts the result to type through an identity handle, and failures
         * follow the same rule as resolveSite.
         */
        static Object resolveConstant(MethodHandle bootstrap, MethodHandles.Lookup lookup, String name, Class<?> type) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap
                        .type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(new Object[] { lookup, name, type }));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts, anything
         * else becomes IncompatibleClassChangeError, and the cause is set to the original cause or
         * to the exception itself.
         */
        static LinkageError toError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError)e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow method. The type argument chosen at the call
         * only decides what the compiler sees.
         */
        static <T extends Throwable> RuntimeException rethrowAs(Throwable t) throws T {
            throw (T)t;
        }
    }
}
