/*
 * Builds a SqlDatabase for the chat plugin by choosing, in the constructor, either a Hikari
 * connection pool or a factory around a directly created JDBC Driver, and then forwards
 * disconnect, getPool, getConnection and close to that one delegate. Subclasses supply the driver
 * class name, the JDBC URL and extra Hikari settings, which the constructor calls in a fixed
 * order. Property keys, default values and error texts come from the stringSite methods: each
 * lazily links a cached call site whose target, method a, Base64-decodes and decrypts one entry of
 * encryptedStrings and caches the text in decryptedStrings. The static initializer must complete
 * first: it assigns the numeric statics, allocates both string arrays, fills encryptedStrings and
 * then loads a class by one decrypted name.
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
 * Every SqlDatabase call goes to the delegate fixed by the constructor. The constructor calls
 * getDriverClassName, buildJdbcUrl and configure before the subclass's own field initializers have
 * run, so implementations of those hooks must not depend on subclass instance fields.
 */
public abstract class AbstractDatabaseSource
        implements SqlDatabase {
    /**
     * The static int and long fields below are assigned once in the static initializer and are
     * read as the (index, seed) arguments of the stringSite methods. A seed is often the XOR of
     * two fields, so changing any one field changes which slot is read or which key method a
     * derives.
     */
    private static int markerChar;
    private static long encodedCount;
    private static long replaceFlagD;
    private static int createPlain;
    private static int bootIndex;
    private static int keyIntA;
    private static long argCount;
    private static long flagIntA;
    /**
     * For an int, x >>> n | x << -n rotates x right by n mod 32 bits, and & ~0 leaves the value
     * unchanged. This initializer runs before the static block because it appears earlier in the
     * class, and its value sizes the dependency array in the constructor.
     */
    private static int create = (134217728 >>> 251 | 134217728 << -251) & ~0;
    private static long cacheSize;
    private static int argIndex;
    private static int driverKey;
    private static long maxPoolMask;
    private static int seedLongH;
    private static int flagIntE;
    private static int seedLongD;
    private static int decodedCount;
    private static int separatorKeyLow;
    private static int decodedStrings2;
    private static long reportKeyLow;
    private static long propIndexD;
    private static long hostIndex;
    private static int maskLongD;
    private static long propIndexE;
    private static long maskIntD;
    private static int maskIntE;
    private static int driverMaskHigh;
    private static long baseTime;
    private static int maskLongC;
    private static int maskLongA;
    private static int dbNameKey;
    private static long cipherKey;
    private static int headerKeyHigh;
    private static long portOffset;
    private static long decryptMask;
    private static long maskIntB;
    private static int flagIntJ;
    private static long seedLongP;
    private static int headerKeyLow;
    private static long bootKeyA;
    private static long propRemoveIndexA;
    private static long seedLongA;
    private static int flagIntD;
    private static long seedLongI;
    private static int errorKeyLow;
    private static long maskIntC;
    /**
     * Assigned exactly once, in the FIRST or SECOND branch of the constructor. The default branch
     * throws, so the compiler accepts the final field.
     */
    private final SqlDatabase delegate;
    private static long indexStep;
    private static long flagIntC;
    private static long encodedCount2;
    private static long maskLongG;
    private static int hostKey;
    private static long dsClassIndex;
    private static long driverIndex;
    /**
     * Holds Base64 text filled by initDecryption. Slot i is decrypted by method a into the
     * matching slot of decryptedStrings.
     */
    private static String[] encryptedStrings;
    /**
     * A null slot means the text has not been decrypted yet. A filled slot is returned as it is on
     * later calls.
     */
    private static String[] decryptedStrings;
    private static int nameKeyLow;
    private static int driverKeyLow;
    private static int propKeyE;
    private static long dbIndex;
    private static long seedLongC;
    private static int flagIntI;
    private static int maskIntF;
    private static long bootKeyB;
    private static int maskLongB;
    private static long footerKeyHigh;

    @Override
    public void disconnect() throws SQLException {
        // Forwards the call, so what disconnecting does depends on whether the constructor built a
        // pool adapter or a connection factory.
        this.delegate.disconnect();
    }

    /**
     * Called once from the static initializer, after both arrays have been allocated and before
     * any stringSite call, because method a reads the slots written here. Any failure inside is
     * rethrown unchanged.
     */
    private static void initDecryption() {
        try {
            cipherKey = -8730421206842206855L;
            // The same derivation as in method a: a long is XORed with a fixed constant and then
            // split into eight key bytes, most significant byte first.
            long key = cipherKey ^ 0x3563bb81b0176799L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (((int) (key >>> 56)));
            int byteIndex = 1;
            while (byteIndex < 8) {
                // Shifting left by byteIndex * 8 drops the bytes already taken, and >>> 56 keeps
                // the next one. For example, the key 0x0102030405060708 yields the bytes 1 through
                // 8 in order.
                keyBytes[byteIndex] = (byte) (((int) (key << byteIndex * 8 >>> 56)));
                byteIndex = byteIndex + 1;
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The eight bytes pass through DESKeySpec and the key
            // factory, and an 8-byte IV array is supplied.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            int round = 0;
            // Each pass of the loop runs the switch case that matches the round counter. Each case
            // writes helper results into encryptedStrings, starting at slot 0.
            while (round < rounds) {
                switch (round) {
                    case 0: {
                        encryptedStrings[0] = ByteStringDecoder.unmask("", ((byte) 70), 68);
                        encryptedStrings[1] = StringDecoderG.unscramble("", ((byte) 70), 69);
                        encryptedStrings[2] = StringDecoderP.reveal("", ((byte) 70), 70);
                        encryptedStrings[3] = StringCipherC.unpack("", ((byte) 70), 67);
                        encryptedStrings[4] = StringCipherF.reveal("", ((byte) 70), 70);
                        encryptedStrings[5] = StringDecoderSeven.decode("", ((byte) 70), 65);
                        encryptedStrings[6] = StringDecryptorZ.unmask("", ((byte) 70), 68);
                        encryptedStrings[7] = HexStringDecoder.decrypt("", ((byte) 70), 66);
                        encryptedStrings[8] = ByteStringDecoder.unmask("", ((byte) 70), 68);
                        encryptedStrings[9] = StringDecoderSeven.decode("", ((byte) 70), 65);
                        encryptedStrings[10] = StringDecoderSeven.decode("", ((byte) 70), 65);
                        encryptedStrings[11] = StringCipherN.unpack("", ((byte) 70), 67);
                        encryptedStrings[12] = DescriptorDecoder.unmask("", ((byte) 70), 68);
                        encryptedStrings[13] = StringDecoderG.decode("", ((byte) 70), 65);
                        encryptedStrings[14] = HexStringDecoder.unscramble("", ((byte) 70), 69);
                        encryptedStrings[15] = StringDecoderM.decode("", ((byte) 70), 65);
                        encryptedStrings[16] = StringCipherI.decode("", ((byte) 70), 65);
                        encryptedStrings[17] = StringCipherF.decrypt("", ((byte) 70), 66);
                        encryptedStrings[18] = ByteStringDecoder.unscramble("", ((byte) 70), 69);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = HexStringDecoder.unmask("", ((byte) 70), 68);
                        encryptedStrings[1] = StringDecoderP.unmask("", ((byte) 70), 68);
                        encryptedStrings[2] = DescriptorDecoder.unpack("", ((byte) 70), 67);
                        encryptedStrings[3] = StringDecoderP.unpack("", ((byte) 70), 67);
                        encryptedStrings[4] = ByteStringDecoder.decode("", ((byte) 70), 65);
                        encryptedStrings[5] = DesStringDecoder.unmask("", ((byte) 70), 68);
                        encryptedStrings[6] = SuffixDecoder.unpack("", ((byte) 70), 67);
                        encryptedStrings[7] = StringDecoderF.decode("", ((byte) 70), 65);
                        encryptedStrings[8] = ChunkStringDecoder.unmask("", ((byte) 70), 68);
                        encryptedStrings[9] = StringCipherL.reveal("", ((byte) 70), 70);
                        encryptedStrings[10] = StringDecryptorZ.decode("", ((byte) 70), 65);
                        encryptedStrings[11] = ErrorMessageDecoderOne.reveal("", ((byte) 70), 70);
                        encryptedStrings[12] = StringCipherB.unscramble("", ((byte) 70), 69);
                        encryptedStrings[13] = StringDecoderFive.reveal("", ((byte) 70), 70);
                        encryptedStrings[14] = StringCipherL.unpack("", ((byte) 70), 67);
                        encryptedStrings[15] = StringCipherC.unpack("", ((byte) 70), 67);
                        encryptedStrings[16] = PackedStringDecoder.unscramble("", ((byte) 70), 69);
                        encryptedStrings[17] = ChunkStringDecoder.unscramble("", ((byte) 70), 69);
                        encryptedStrings[18] = ByteStringDecoder.decode("", ((byte) 70), 65);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringCipherN.decode("", ((byte) 70), 65);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = PackedStringDecoder.reveal("", ((byte) 70), 70);
                        break;
                    }
                }
                round = round + 1;
            }
        } catch (Throwable thrown) {
            // Checked exceptions escape through rethrow without being declared. Because this runs
            // during static initialization, a failure here makes loading of the class fail.
            throw AbstractDatabaseSource.rethrow(thrown);
        }
    }

    @Override
    public BaseConfigKind getPool() {
        // Forwards to the delegate, which the constructor built from databaseKind in both modes.
        return this.delegate.getPool();
    }

    /**
     * Walks every driver registered with DriverManager and deregisters those whose runtime class
     * name exactly equals getDriverClassName(). A driver of any other class name, including a
     * wrapper or a subclass, stays registered. An SQLException from deregistering is ignored, and
     * the loop goes on with the next driver.
     */
    protected void deregisterDrivers() {
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = drivers.nextElement();
            if (driver.getClass().getName().equals(this.getDriverClassName())) {
                try {
                    DriverManager.deregisterDriver(driver);
                } catch (SQLException ignored) {
                }
            }
        }
    }

    /**
     * Steps run in this order: load the database dependency, add default properties, build the
     * delegate for the given mode, then deregister matching drivers. consumer may be null. If it
     * is given, it sees the finished HikariConfig in FIRST mode only. A failed dependency load
     * aborts construction with a RuntimeException that includes databaseKind.getName().
     */
    protected AbstractDatabaseSource(BaseConfigKind databaseKind, PluginFacade<?> pluginHost, ChatConnectionConfig connectionConfig, @Nullable Consumer<HikariConfig> consumer, ConfigMode2 mode) {
        DriverLoaderFactory dependencyLoader = pluginHost.getCache();
        // The array length and the slot that receives the dependency both come from statics set in
        // the static initializer. Any other slots stay null.
        PluginDescriptor[] dependencies = new PluginDescriptor[AbstractDatabaseSource.create];
        dependencies[AbstractDatabaseSource.createPlain] = databaseKind.getDependency();
        // If load returns false, the constructor throws before any property or driver work is
        // done.
        if (!dependencyLoader.load(dependencies)) {
            throw new RuntimeException(AbstractDatabaseSource.stringSite2(AbstractDatabaseSource.decodedStrings2, AbstractDatabaseSource.driverIndex) + databaseKind.getName() + AbstractDatabaseSource.stringSite3(AbstractDatabaseSource.errorKeyLow & AbstractDatabaseSource.driverKey, AbstractDatabaseSource.baseTime));
        }
        // Every default added to these properties uses putIfAbsent, so any key already present in
        // the configured settings keeps its value.
        Properties properties = connectionConfig.getSettings();
        properties.putIfAbsent(AbstractDatabaseSource.stringSite4(AbstractDatabaseSource.driverMaskHigh, AbstractDatabaseSource.seedLongP ^ AbstractDatabaseSource.indexStep), AbstractDatabaseSource.stringSite5(AbstractDatabaseSource.markerChar, AbstractDatabaseSource.decryptMask));
        properties.putIfAbsent(AbstractDatabaseSource.stringSite6(AbstractDatabaseSource.maskIntF, AbstractDatabaseSource.maskIntC ^ AbstractDatabaseSource.maxPoolMask), AbstractDatabaseSource.stringSite7(AbstractDatabaseSource.dbNameKey, AbstractDatabaseSource.maskIntB ^ AbstractDatabaseSource.maskIntD));
        // Only FIRST and SECOND build a delegate. Any other constant reaches the default branch.
        switch (mode) {
            case FIRST: {
                HikariConfig config = new HikariConfig();
                config.setPoolName(pluginHost.getName2().toLowerCase(Locale.ENGLISH) + AbstractDatabaseSource.stringSite8(AbstractDatabaseSource.driverKeyLow, AbstractDatabaseSource.reportKeyLow ^ AbstractDatabaseSource.replaceFlagD));
                // The subclass hook runs before the four fixed pool settings below, so any pool
                // size, minimum idle, lifetime or timeout it sets is overwritten. Only the
                // consumer, which runs later, can change those values.
                this.configure(config, connectionConfig);
                config.setMaximumPoolSize(AbstractDatabaseSource.maskLongA);
                config.setMinimumIdle(AbstractDatabaseSource.separatorKeyLow);
                // The statics are counts of minutes and seconds, and HikariConfig takes
                // milliseconds. For example, 30 minutes becomes 1,800,000 ms and 5 seconds becomes
                // 5,000 ms.
                config.setMaxLifetime(TimeUnit.MINUTES.toMillis(AbstractDatabaseSource.dsClassIndex));
                config.setConnectionTimeout(TimeUnit.SECONDS.toMillis(AbstractDatabaseSource.dbIndex));
                // A default the flag allows must be added before the properties are handed to
                // Hikari on the next line.
                this.applyTimeout(properties, AbstractDatabaseSource.flagIntI != 0);
                config.setDataSourceProperties(properties);
                // The consumer is applied last, so it can override anything set above before the
                // pool is created.
                if (consumer != null) {
                    consumer.accept(config);
                }

                ConnectionPool pool = new ConnectionPool(config);
                this.delegate = new DataSourceAdapter(databaseKind, pool);
                break;
            }
            case SECOND: {
                // The driver is loaded through the loader that loaded this class, not through
                // DriverManager. This requires the dependency loaded above to be visible to that
                // loader.
                ClassLoader classLoader = this.getClass().getClassLoader();
                Driver driver;
                try {
                    // Class.newInstance needs an accessible no-argument constructor. If there is
                    // none, or the class is abstract, the call fails with one of the two
                    // exceptions handled below.
                    driver = (Driver) classLoader.loadClass(this.getDriverClassName()).newInstance();
                } catch (ClassNotFoundException e) {
                    // The message adds the canonical class name of the loader that failed, to show
                    // which loader searched for the driver.
                    throw new RuntimeException(AbstractDatabaseSource.stringSite9(AbstractDatabaseSource.nameKeyLow & AbstractDatabaseSource.maskLongC, AbstractDatabaseSource.propIndexD) + this.getDriverClassName() + AbstractDatabaseSource.stringSite10(AbstractDatabaseSource.headerKeyHigh & AbstractDatabaseSource.flagIntE, AbstractDatabaseSource.footerKeyHigh) + classLoader.getClass().getCanonicalName());
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(AbstractDatabaseSource.stringSite11(AbstractDatabaseSource.headerKeyLow, AbstractDatabaseSource.argCount) + this.getDriverClassName() + AbstractDatabaseSource.stringSite12(AbstractDatabaseSource.argIndex & AbstractDatabaseSource.decodedCount, AbstractDatabaseSource.encodedCount), e);
                }

                // User and secret are added only when the settings lack those keys, so explicit
                // settings take precedence over connectionConfig.
                properties.putIfAbsent(AbstractDatabaseSource.stringSite13(AbstractDatabaseSource.hostKey, AbstractDatabaseSource.flagIntA ^ AbstractDatabaseSource.seedLongI), connectionConfig.getUser());
                properties.putIfAbsent(AbstractDatabaseSource.stringSite14(AbstractDatabaseSource.seedLongH, AbstractDatabaseSource.hostIndex), connectionConfig.getSecret());
                this.applyTimeout(properties, AbstractDatabaseSource.seedLongD != 0);
                // This check runs Class.forName again, separately from the loader call above,
                // before the URL is built.
                this.verifyDriver(connectionConfig);
                String url = this.buildJdbcUrl(connectionConfig);
                // The factory keeps its own reference to the driver instance, together with the
                // URL and the assembled properties.
                this.delegate = new ConnectionFactory(databaseKind, driver, url, properties);
                break;
            }
            default: {
                // The message ends with the mode value so the rejected constant is visible.
                throw new UnsupportedOperationException(AbstractDatabaseSource.stringSite15(AbstractDatabaseSource.flagIntD, AbstractDatabaseSource.portOffset ^ AbstractDatabaseSource.flagIntC) + mode);
            }
        }

        // Runs for both modes, once the delegate is set. In SECOND mode the delegate still holds
        // its Driver reference, so removing the DriverManager registration does not take the
        // driver from it.
        this.deregisterDrivers();
    }

    @Override
    public void close(Connection connection) throws SQLException {
        // Forwards the connection to the delegate that handed it out.
        this.delegate.close(connection);
    }

    /**
     * When enabled is false, nothing changes. When it is true, one property is added, keyed by a
     * decrypted text, and only if that key is absent. Its value is a count of seconds converted to
     * milliseconds and written as a decimal string; for example, 10 seconds gives "10000". The
     * constructor passes each flag as a static compared against zero.
     */
    protected void applyTimeout(Properties properties, boolean enabled) {
        if (enabled) {
            properties.putIfAbsent(AbstractDatabaseSource.stringSite16(AbstractDatabaseSource.maskLongD, AbstractDatabaseSource.propIndexE ^ AbstractDatabaseSource.seedLongC), String.valueOf(TimeUnit.SECONDS.toMillis(AbstractDatabaseSource.maskLongG)));
        }
    }

    /**
     * Class.forName loads and initializes the driver class through the loader of this class. A
     * ClassNotFoundException is wrapped in a RuntimeException that keeps it as the cause.
     */
    protected void verifyDriver(ChatConnectionConfig connectionConfig) {
        try {
            Class.forName(this.getDriverClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(AbstractDatabaseSource.stringSite17(AbstractDatabaseSource.maskIntE, AbstractDatabaseSource.propRemoveIndexA) + this.getPool().getName() + AbstractDatabaseSource.stringSite18(AbstractDatabaseSource.flagIntJ, AbstractDatabaseSource.seedLongA), e);
        }
    }

    /**
     * Called only in SECOND mode, from the constructor, after the credentials and the timeout
     * default have been added to the properties.
     */
    protected abstract String buildJdbcUrl(ChatConnectionConfig connectionConfig);

    /**
     * Compared with Class.getName() in deregisterDrivers, so it must return the binary class name,
     * using $ for nested classes, and the same value on every call.
     */
    protected abstract String getDriverClassName();

    // Looked up by name from the call site bootstrap; decrypts a string constant once and caches it.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key depends on the seed as well as on two constants, so the same index read with a
        // different seed decrypts under a different key.
        long key = seed ^ 0x62L ^ 0x3563bb81b0176799L;
        if (AbstractDatabaseSource.decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If obtaining the cipher or the key factory fails, it becomes a RuntimeException
                // whose message comes from a helper, without the cause attached.
                throw new RuntimeException(StringCipherM.unscramble("", ((byte) 42), 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (((int) (key >>> 56)));
            int byteIndex = 1;
            while (byteIndex < 8) {
                // Splits the long most significant byte first, as initDecryption does: the left
                // shift discards the bytes already copied, and >>> 56 keeps the next one.
                keyBytes[byteIndex] = (byte) (((int) (key << byteIndex * 8 >>> 56)));
                byteIndex = byteIndex + 1;
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded to bytes, decrypted, and read as UTF-8. A key that does
            // not match the stored bytes usually shows up as BadPaddingException, which this
            // method declares.
            AbstractDatabaseSource.decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(AbstractDatabaseSource.encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        // Returns the cached slot, so only the first call for an index does cipher work.
        return AbstractDatabaseSource.decryptedStrings[index];
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Forwards the request; in FIRST mode it is served by the pool adapter, and in SECOND mode
        // by the driver-backed factory.
        return this.delegate.getConnection();
    }

    /**
     * Used only in FIRST mode. It runs after the pool name is set and before the fixed pool size,
     * idle, lifetime and timeout values, which override any of those it sets.
     */
    protected abstract void configure(HikariConfig config, ChatConnectionConfig connectionConfig);

    /**
     * Has the standard bootstrap shape of (Lookup, String, MethodType). It resolves a static
     * method of this class by a name built from a one-byte array and a descriptor returned by a
     * helper, adapts it with asType to the requested type, and wraps it in a MutableCallSite. Any
     * failure becomes a RuntimeException whose message includes the requested name and type, with
     * the exception kept as the cause.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(AbstractDatabaseSource.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(HexStringDecoder.reveal("", ((byte) 120), 70), AbstractDatabaseSource.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderP.reveal("", ((byte) 120), 70) + name + SuffixDecoder.unpack("", ((byte) 120), 67) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to T is erased, so any throwable, checked or not, leaves unchanged
     * without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow(x) so the compiler sees the flow end; the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0. If the cell is empty, it links a call site through bootstrapHandle and site and
     * stores it with keep. A LinkageError is stored too, so every later call rethrows the same
     * error instead of relinking. invokeExact needs the exact (int, long)String type that
     * stringSiteType describes and that site checks. Only the static initializer calls this
     * method, to get the class name it loads.
     */
    private static String stringSite0(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // The String cast is part of the invokeExact signature; without it the call type would
            // not match and would throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // Checked exceptions from method a, such as BadPaddingException, pass through
            // unchanged.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the one bootstrap handle shared by every stringSite method. A
     * ReflectiveOperationException is converted by failure into a LinkageError, so it is cached
     * and rethrown like other linkage errors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(AbstractDatabaseSource.class, "", AbstractDatabaseSource.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameters and Object return of bootstrap, as findStatic requires an exact
     * match.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches the (int, long) parameters and String result of method a. site compares the linked
     * target against this type.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern, cell 2. Supplies the message of the exception thrown when the static
     * initializer cannot find its class.
     */
    private static String stringSite1(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 3. Supplies the text placed before databaseKind.getName() in the
     * dependency-load error.
     */
    private static String stringSite2(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 4. Supplies the text placed after the database name in the
     * dependency-load error.
     */
    private static String stringSite3(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 5. Supplies the key of the first default property set in the constructor.
     */
    private static String stringSite4(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 6. Supplies the value paired with the key from stringSite4.
     */
    private static String stringSite5(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 7. Supplies the key of the second default property.
     */
    private static String stringSite6(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 8. Supplies the value paired with the key from stringSite6.
     */
    private static String stringSite7(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 9. Supplies the suffix appended to the lowercased plugin name to form the
     * pool name.
     */
    private static String stringSite8(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 10. Supplies the text placed before the driver class name when loading
     * the driver class fails.
     */
    private static String stringSite9(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 11. Supplies the text placed between the driver class name and the
     * loader's class name.
     */
    private static String stringSite10(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 12. Supplies the text placed before the driver class name when creating
     * the driver instance fails.
     */
    private static String stringSite11(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 13. Supplies the text placed after the driver class name in that
     * instantiation error.
     */
    private static String stringSite12(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 14. Supplies the property key under which the user name is stored.
     */
    private static String stringSite13(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 15. Supplies the property key under which the secret is stored.
     */
    private static String stringSite14(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 16. Supplies the text placed before the mode in the unsupported-mode
     * error.
     */
    private static String stringSite15(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 17. Supplies the property key that applyTimeout adds.
     */
    private static String stringSite16(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 18. Supplies the text placed before the pool name in the verifyDriver
     * error.
     */
    private static String stringSite17(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 19. Supplies the text placed after the pool name in the verifyDriver
     * error.
     */
    private static String stringSite18(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(AbstractDatabaseSource.bootstrapHandle(), MethodHandles.lookup(), "", AbstractDatabaseSource.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Caches the lazily linked call sites (or their linkage errors) used by the stringSite methods.
    private static final class CallSiteLinkage {
        /**
         * There are twenty cells: cell 0 and cells 2 to 19 hold stringSite0 to stringSite18, and
         * cell 1 holds the bootstrap handle. AtomicReferenceArray makes a stored entry visible to
         * every thread.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        /**
         * Only one field is meaningful in any entry: either a linked value with a null error, or a
         * null value with the error to rethrow.
         */
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only stores into an empty cell, so the first writer wins. Returning the
         * cell's current content means a thread that lost a race uses the winner's entry, not its
         * own.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a link that failed once is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are expected as (lookup, name, type), and arguments[2] must be the
         * MethodType that the target is compared with. Errors pass through as they are; any other
         * throwable, including the ClassCastException and WrongMethodTypeException thrown here, is
         * wrapped in BootstrapMethodError.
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
         * Rejects a bootstrap that takes fewer than two parameters or whose first parameter is not
         * Lookup. arguments[2] is read as a Class; passing the bootstrap result through that
         * class's identity handle converts it to that type. A result of the wrong type therefore
         * raises ClassCastException, which is wrapped in BootstrapMethodError.
         */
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

        /**
         * If the reflective exception's cause is already a LinkageError, that cause is returned.
         * Otherwise the default is IncompatibleClassChangeError, replaced by IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError according to the exception's type.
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
            // The new error's cause is the exception's own cause when it has one, and the
            // exception itself otherwise. This works because the freshly built error has no cause
            // yet; initCause on an error that already has one throws IllegalStateException.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased cast as rethrow: lets a stored LinkageError or a checked exception from the
         * call target leave stringSite methods undeclared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        // Every assignment in this block must finish before initDecryption and stringSite0 run,
        // since both read these fields. Long.reverse and Integer.reverse reverse the bit order;
        // for example, Long.reverse(1L) is Long.MIN_VALUE.
        AbstractDatabaseSource.createPlain = 0 >>> 9 | 0 << -9;
        AbstractDatabaseSource.decodedStrings2 = (0 >>> 19 | 0 << ~19 + 1) & ~0;
        AbstractDatabaseSource.driverIndex = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.errorKeyLow = Integer.reverse(Integer.MIN_VALUE);
        AbstractDatabaseSource.driverKey = (-1 >>> 59 | -1 << ~59 + 1) & ~0;
        AbstractDatabaseSource.baseTime = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.driverMaskHigh = (4194304 >>> 117 | 4194304 << ~117 + 1) & ~0;
        AbstractDatabaseSource.seedLongP = Long.reverse(-7014280206172361887L);
        AbstractDatabaseSource.indexStep = Long.reverse(5044031582654955520L);
        AbstractDatabaseSource.markerChar = 100663296 >>> 121 | 100663296 << ~121 + 1;
        AbstractDatabaseSource.decryptMask = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.maskIntF = (8388608 >>> 149 | 8388608 << -149) & ~0;
        AbstractDatabaseSource.maskIntC = Long.reverse(-7014280206172361887L);
        AbstractDatabaseSource.maxPoolMask = Long.reverse(5044031582654955520L);
        AbstractDatabaseSource.dbNameKey = 80 >>> 196 | 80 << ~196 + 1;
        AbstractDatabaseSource.maskIntB = Long.reverse(-7014280206172361887L);
        AbstractDatabaseSource.maskIntD = Long.reverse(5044031582654955520L);
        AbstractDatabaseSource.driverKeyLow = Integer.reverse(1610612736);
        AbstractDatabaseSource.reportKeyLow = Long.reverse(-7014280206172361887L);
        AbstractDatabaseSource.replaceFlagD = Long.reverse(5044031582654955520L);
        AbstractDatabaseSource.maskLongA = (83886080 >>> 87 | 83886080 << ~87 + 1) & ~0;
        AbstractDatabaseSource.separatorKeyLow = Integer.reverse(1342177280);
        AbstractDatabaseSource.dsClassIndex = Long.reverse(8646911284551352320L);
        AbstractDatabaseSource.dbIndex = Long.reverse(-6917529027641081856L);
        AbstractDatabaseSource.flagIntI = Integer.reverse(Integer.MIN_VALUE);
        AbstractDatabaseSource.nameKeyLow = (58720256 >>> 183 | 58720256 << ~183 + 1) & ~0;
        AbstractDatabaseSource.maskLongC = Integer.reverse(-1);
        AbstractDatabaseSource.propIndexD = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.headerKeyHigh = Integer.reverse(268435456);
        AbstractDatabaseSource.flagIntE = (-1 >>> 11 | -1 << ~11 + 1) & ~0;
        AbstractDatabaseSource.footerKeyHigh = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.headerKeyLow = 1073741826 >>> 254 | 1073741826 << -254;
        AbstractDatabaseSource.argCount = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.argIndex = Integer.reverse(1342177280);
        AbstractDatabaseSource.decodedCount = (-1 >>> 15 | -1 << -15) & ~0;
        AbstractDatabaseSource.encodedCount = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.hostKey = Integer.reverse(-805306368);
        AbstractDatabaseSource.flagIntA = Long.reverse(-7014280206172361887L);
        AbstractDatabaseSource.seedLongI = Long.reverse(5044031582654955520L);
        AbstractDatabaseSource.seedLongH = (6291456 >>> 83 | 6291456 << ~83 + 1) & ~0;
        AbstractDatabaseSource.hostIndex = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.seedLongD = Integer.reverse(0);
        AbstractDatabaseSource.flagIntD = (52 >>> 130 | 52 << -130) & ~0;
        AbstractDatabaseSource.portOffset = Long.reverse(-7014280206172361887L);
        AbstractDatabaseSource.flagIntC = Long.reverse(5044031582654955520L);
        AbstractDatabaseSource.maskIntE = Integer.reverse(1879048192);
        AbstractDatabaseSource.propRemoveIndexA = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.flagIntJ = 61440 >>> 204 | 61440 << ~204 + 1;
        AbstractDatabaseSource.seedLongA = Long.reverse(-2834939751972541599L);
        AbstractDatabaseSource.maskLongD = (134217728 >>> 151 | 134217728 << ~151 + 1) & ~0;
        AbstractDatabaseSource.propIndexE = Long.reverse(-7014280206172361887L);
        AbstractDatabaseSource.seedLongC = Long.reverse(5044031582654955520L);
        AbstractDatabaseSource.maskLongG = Long.reverse(8646911284551352320L);
        AbstractDatabaseSource.keyIntA = 38912 >>> 235 | 38912 << -235;
        AbstractDatabaseSource.propKeyE = Integer.reverse(-939524096);
        AbstractDatabaseSource.maskLongB = (1073741828 >>> 158 | 1073741828 << -158) & ~0;
        AbstractDatabaseSource.cacheSize = Long.reverse(-7014280206172361887L);
        AbstractDatabaseSource.encodedCount2 = Long.reverse(5044031582654955520L);
        AbstractDatabaseSource.bootIndex = (9 >>> 191 | 9 << -191) & ~0;
        AbstractDatabaseSource.bootKeyA = Long.reverse(-7014280206172361887L);
        AbstractDatabaseSource.bootKeyB = Long.reverse(5044031582654955520L);
        // Both arrays must exist before initDecryption writes into encryptedStrings and before
        // method a indexes decryptedStrings. Their lengths come from the two fields assigned just
        // above.
        AbstractDatabaseSource.decryptedStrings = new String[AbstractDatabaseSource.keyIntA];
        AbstractDatabaseSource.encryptedStrings = new String[AbstractDatabaseSource.propKeyE];
        // Fills the encrypted table before the first stringSite call below, which would otherwise
        // decode a null slot.
        AbstractDatabaseSource.initDecryption();
        try {
            // Class.forName with a decrypted name loads and initializes that class at this point.
            // If it is missing, a RuntimeException with the cause attached is thrown, and
            // initialization of this class fails.
            Class.forName(AbstractDatabaseSource.stringSite0(AbstractDatabaseSource.maskLongB, AbstractDatabaseSource.cacheSize ^ AbstractDatabaseSource.encodedCount2));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(AbstractDatabaseSource.stringSite1(AbstractDatabaseSource.bootIndex, AbstractDatabaseSource.bootKeyA ^ AbstractDatabaseSource.bootKeyB), e);
        }
    }
}
