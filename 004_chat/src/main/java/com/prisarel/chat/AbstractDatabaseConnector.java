/*
 * Builds a Database2 for a plugin in one of two ways, chosen by ConfigMode: a HikariCP pool
 * (ordinal 0) or a single JDBC Driver instance with a URL and properties (ordinal 1). After that,
 * getConnection, getPlugin, release and close all forward to whichever delegate was built.
 * Subclasses supply the driver class name, the JDBC URL and the pool setup, and the constructor
 * calls these abstract hooks, so they must not read subclass fields, which are only set after
 * super() returns. Property keys and message texts come from linkedTextN calls, each of which
 * invokes a call site cached in CallSiteCache.cells and built from the handle bootstrapHandle
 * returns. The static initializer must finish first: it sets the numeric fields, allocates both
 * string arrays, fills encryptedStrings, and fails class initialization if a required class cannot
 * be loaded.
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
 * Implements Database2 only by forwarding to one delegate fixed in the constructor; subclasses
 * choose the driver and the URL but never touch the delegate.
 */
public abstract class AbstractDatabaseConnector implements Database2 {

    /**
     * Assigned once, in whichever constructor switch branch runs; the default branch throws
     * instead, and every Database2 method below forwards to this field.
     */
    private final Database2 delegate;

    /**
     * Called for loading in mode 1, in ensureDriverLoaded and again in deregisterDrivers for
     * matching by name, so it should return the same fully qualified name on every call or the
     * deregistration will miss the loaded class.
     */
    protected abstract String driverClassName();
    /**
     * Only the driver branch (ordinal 1) calls this, after ensureDriverLoaded, and passes the
     * result straight to DriverConnectionFactory.
     */
    protected abstract String resolveJdbcUrl(ConnectionSettings settings);

    /**
     * Adds one entry only when value is true and the key is not yet present, so a value the caller
     * already put in properties is kept. The stored text is validationTimeoutSeconds converted to
     * milliseconds: a field value of 5 would give "5000". Both constructor branches call it, each
     * with its own flag.
     */
    protected void putOptionalProperty(Properties properties, boolean value) {
        if (value) {
            properties.putIfAbsent(linkedText2(sentinelState & bitMaskBb, seedBc), String.valueOf(TimeUnit.SECONDS.toMillis(validationTimeoutSeconds)));
        }
    }

    /**
     * Hook used by mode 0 only; it runs before the constructor sets pool size, minimum idle, max
     * lifetime and connection timeout, so those four settings overwrite anything set here, while
     * dataSourceConsumer runs later still and can override all of it.
     */
    protected abstract void configurePool(HikariConfig config, ConnectionSettings settings);

    /**
     * Class.forName loads and initializes the driver class by name; a missing class becomes a
     * RuntimeException whose message puts the plugin name between two texts and keeps the original
     * exception as cause.
     */
    protected void ensureDriverLoaded(ConnectionSettings settings) {
        try {
            Class.forName(driverClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(linkedText3(cacheSize, keyAw) + getPlugin().getName() + linkedText4(maxStateValue & minStateMarker, minStateValue), e);
        }
    }

    /**
     * Walks every driver DriverManager.getDrivers returns and deregisters those whose class name
     * equals driverClassName(); with no match the registry is left as it was.
     */
    protected void deregisterDrivers() {
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = drivers.nextElement();
            if (driver.getClass().getName().equals(driverClassName())) {
                try {
                    DriverManager.deregisterDriver(driver);
                } catch (SQLException ignored) {
                }
            }
        }
    }

    /**
     * Steps run in a fixed order: check the plugin against the repository, add default properties,
     * build the delegate for the mode, then deregister the driver class. Any failure before the
     * switch finishes throws, so no half-built object escapes.
     */
    protected AbstractDatabaseConnector(ChannelMode plugin, PluginBridge<?> pluginBridge, ConnectionSettings settings, @Nullable Consumer<HikariConfig> dataSourceConsumer, ConfigMode configMode) {
        BootstrapFactory repository = pluginBridge.getRepository();
        // Builds an array sized by reverseMinValue with the plugin's ChatPlugin at firstIndex, the
        // form repository.containsAll takes.
        ChatPlugin[] plugins = new ChatPlugin[reverseMinValue];
        plugins[firstIndex] = plugin.getChatPlugin();
        // Fails before any pool or driver is created when the repository does not contain the
        // plugin's ChatPlugin; the message wraps plugin.getName().
        if (!repository.containsAll(plugins)) {
            throw new RuntimeException(linkedText5(zeroShiftValue, keyD) + plugin.getName() + linkedText6(flagE, maskF ^ keyMaskG));
        }

        // putIfAbsent below fills only keys the caller left unset, so values already in the
        // settings win over these defaults; this same Properties object is later handed to the
        // pool or the driver delegate.
        Properties properties = settings.getProperties();
        properties.putIfAbsent(linkedText7(shiftH, keyMaskI ^ keyMaskJ), linkedText8(shiftK & bitMaskL, keyM));
        properties.putIfAbsent(linkedText9(keyN, keyO ^ keyP), linkedText10(shiftQ & maskR, keyS));

        // Branches on the enum's ordinal, so the meaning of each case depends on the constant
        // order in ConfigMode; any other ordinal throws UnsupportedOperationException naming the
        // mode.
        switch (configMode.ordinal()) {
            case 0: {
                HikariConfig config = new HikariConfig();
                // Lower-casing with Locale.ENGLISH keeps the pool name independent of the JVM
                // default locale (the Turkish dotted and dotless i would otherwise change it); a
                // fixed suffix is appended.
                config.setPoolName(pluginBridge.getName().toLowerCase(Locale.ENGLISH) + linkedText11(shiftT, keyU ^ keyV));
                configurePool(config, settings);
                // These values come from static fields set in the static initializer. Max lifetime
                // is held in minutes and connection timeout in seconds, converted here to the
                // milliseconds HikariConfig takes: 30 minutes becomes 1,800,000 ms and 10 seconds
                // becomes 10,000 ms.
                config.setMaximumPoolSize(maximumPoolSize);
                config.setMinimumIdle(minimumIdle);
                config.setMaxLifetime(TimeUnit.MINUTES.toMillis(maxLifetimeMinutes));
                config.setConnectionTimeout(TimeUnit.SECONDS.toMillis(connectionTimeoutSeconds));
                // Runs before setDataSourceProperties so any entry it adds is part of what the
                // pool receives; cleanupEnabledFlag decides whether it adds one.
                putOptionalProperty(properties, cleanupEnabledFlag != 0);
                config.setDataSourceProperties(properties);

                // Last chance for the caller to adjust the config; it runs after every setting
                // above, so its changes take effect, and null means no adjustment.
                if (dataSourceConsumer != null) {
                    dataSourceConsumer.accept(config);
                }

                // The finished config goes into a DatabaseConnector, which DatabaseHandle pairs
                // with the plugin to form the delegate.
                DatabaseConnector connector = new DatabaseConnector(config);
                this.delegate = new DatabaseHandle(plugin, connector);
                break;
            }
            case 1: {
                // getClass() returns the runtime subclass, so the driver is loaded through the
                // concrete subclass's loader, and the instance is created directly rather than
                // obtained from DriverManager.
                ClassLoader classLoader = getClass().getClassLoader();
                Driver driver;
                try {
                    driver = (Driver) classLoader.loadClass(driverClassName()).newInstance();
                } catch (ClassNotFoundException e) {
                    // The message names the driver class and the loader's class; unlike the next
                    // catch it does not attach the original exception.
                    throw new RuntimeException(linkedText12(cleanupPeriod & initialState, sizeAd) + driverClassName() + linkedText13(keyMaskAe, bitMaskAf ^ bitMaskAg) + classLoader.getClass().getCanonicalName());
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(linkedText14(keyMaskAh, bitMaskAi ^ defaultMarker) + driverClassName() + linkedText15(keyMaskAk & idleMarker, ownerExpiryBase), e);
                }
                // Username and password are added only if absent. Properties is a Hashtable, which
                // throws NullPointerException for a null value, so the settings must supply both
                // here.
                properties.putIfAbsent(linkedText16(keyMaskAn & reverseMaskAo, bitMaskAp), settings.getUsername());
                properties.putIfAbsent(linkedText17(keyMaskAq, keyMaskAr), settings.getPassword());
                // useExtraProperty decides whether putOptionalProperty adds its entry for this
                // mode.
                putOptionalProperty(properties, useExtraProperty != 0);
                // Runs after the driver instance already exists; its failure path builds a message
                // from getPlugin().
                ensureDriverLoaded(settings);
                String url = resolveJdbcUrl(settings);
                // The delegate gets this driver instance, the URL and the completed properties.
                this.delegate = new DriverConnectionFactory(plugin, driver, url, properties);
                break;
            }
            default:
                throw new UnsupportedOperationException(linkedText18(finishedFlag, keyMaskAu) + configMode);
        }

        // Runs after either branch has set the delegate and removes DriverManager's registrations
        // of this driver class; mode 1 already holds its own Driver instance.
        deregisterDrivers();
    }

    @Override
    public Connection getConnection() throws SQLException {
        return delegate.getConnection();
    }

    @Override
    public ChannelMode getPlugin() {
        return delegate.getPlugin();
    }

    @Override
    public void release(Connection connection) throws SQLException {
        // Hands the connection back through the delegate; what release does depends on the
        // delegate type built above.
        delegate.release(connection);
    }

    @Override
    public void close() throws SQLException {
        // Closing the delegate is the only cleanup, since this class holds no other resources.
        delegate.close();
    }

    /**
     * The static numeric fields below are set only in the static initializer. Some are read as
     * pool settings; the rest are passed to linkedTextN, often as pairs such as maskF ^ keyMaskG
     * or shiftK & bitMaskL combined at the call, so a field matters only together with its
     * partner.
     */
    private static long ownerExpiryBase;
    private static long keyS;
    private static long bitMaskAg;
    private static int zeroShiftValue;
    private static long seedBc;
    private static long sizeAd;
    private static int keyN;
    private static long validationTimeoutSeconds;
    private static int idleMarker;
    private static long keyU;
    private static long maskF;
    private static long keyMaskG;
    private static long keyO;
    private static int bitMaskBb;
    private static long defaultMarker;
    private static long keyM;
    private static int finishedFlag;
    private static long keyMaskAu;
    private static int sentinelState;
    private static long keyAw;
    private static int maxStateValue;
    private static int minStateMarker;
    private static long keyP;
    private static int bitMaskL;
    private static int cacheSize;
    private static long bitMaskAf;
    private static long keyD;
    private static int maximumPoolSize;
    private static int minimumIdle;
    private static long connectionTimeoutSeconds;
    private static int cleanupPeriod;
    private static int shiftK;
    /**
     * Set by its own initializer, which runs before the static block because static initializers
     * run in textual order.
     */
    private static int reverseMinValue = Integer.reverse(Integer.MIN_VALUE);
    private static int shiftT;
    private static int reverseMaskAo;
    private static int keyMaskAq;
    private static long keyMaskAr;
    private static long bitMaskAp;
    private static int shiftH;
    private static long keyMaskI;
    private static long seedBi;
    private static int keyMaskAe;
    private static long keyMaskJ;
    private static int shiftQ;
    private static long seedBh;
    private static int keyMaskAn;
    private static long seedBl;
    private static long keyV;
    /**
     * Base64 source text per id, filled by initEncryptedStrings; a() decodes entry id.
     */
    private static String[] encryptedStrings;
    private static long minStateValue;
    private static int bitMaskBj;
    /**
     * Cache for a(): entry id stays null until that id is first requested, then holds the decoded
     * text.
     */
    private static String[] decryptedStrings;
    private static int cleanupEnabledFlag;
    private static int useExtraProperty;
    private static int keyMaskBk;
    private static long maxLifetimeMinutes;
    private static long cipherKeySeed;
    private static int flagE;
    private static int maskR;
    private static int keyMaskBg;
    private static int keyMaskAk;
    /**
     * Sizes the decryptedStrings array, and encryptedStringCount sizes encryptedStrings; a()
     * indexes both with the same id, so an id must be below both counts.
     */
    private static int decryptedStringCount;
    private static int encryptedStringCount;
    private static long bitMaskAi;

    static {
        // Each value comes from Integer.reverse or Long.reverse (bit order flipped), or from x >>>
        // n | x << -n, which rotates right by n. Java masks int shift distances to 5 bits, so only
        // n mod 32 counts: rotating by 36 equals rotating by 4. ~n + 1 equals -n, and a trailing &
        // ~0 leaves the value unchanged.
        firstIndex = Integer.reverse(0);
        zeroShiftValue = 0 >>> 117 | 0 << -117;
        keyD = Long.reverse(1463069364598256536L);
        AbstractDatabaseConnector.flagE = Integer.reverse(Integer.MIN_VALUE);
        maskF = Long.reverse(-5310344474966969448L);
        keyMaskG = Long.reverse(-6773413839565225984L);
        shiftH = 1 >>> 63 | 1 << -63;
        keyMaskI = Long.reverse(-5310344474966969448L);
        keyMaskJ = Long.reverse(-6773413839565225984L);
        shiftK = 3072 >>> 10 | 3072 << -10;
        bitMaskL = (-1 >>> 102 | -1 << ~102 + 1) & ~0;
        keyM = Long.reverse(1463069364598256536L);
        keyN = Integer.reverse(536870912);
        keyO = Long.reverse(-5310344474966969448L);
        keyP = Long.reverse(-6773413839565225984L);
        shiftQ = Integer.reverse(-1610612736);
        maskR = Integer.reverse(-1);
        keyS = Long.reverse(1463069364598256536L);
        shiftT = Integer.reverse(1610612736);
        keyU = Long.reverse(-5310344474966969448L);
        keyV = Long.reverse(-6773413839565225984L);
        maximumPoolSize = (1342177280 >>> 251 | 1342177280 << -251) & ~0;
        minimumIdle = Integer.reverse(1342177280);
        maxLifetimeMinutes = Long.reverse(8646911284551352320L);
        connectionTimeoutSeconds = Long.reverse(-6917529027641081856L);
        cleanupEnabledFlag = Integer.reverse(Integer.MIN_VALUE);
        cleanupPeriod = 14336 >>> 11 | 14336 << ~11 + 1;
        initialState = -1 >>> 129 | -1 << ~129 + 1;
        sizeAd = Long.reverse(1463069364598256536L);
        keyMaskAe = Integer.reverse(268435456);
        bitMaskAf = Long.reverse(-5310344474966969448L);
        bitMaskAg = Long.reverse(-6773413839565225984L);
        keyMaskAh = (1179648 >>> 241 | 1179648 << ~241 + 1) & ~0;
        bitMaskAi = Long.reverse(-5310344474966969448L);
        defaultMarker = Long.reverse(-6773413839565225984L);
        keyMaskAk = 41943040 >>> 118 | 41943040 << -118;
        idleMarker = Integer.reverse(-1);
        ownerExpiryBase = Long.reverse(1463069364598256536L);
        keyMaskAn = Integer.reverse(-805306368);
        reverseMaskAo = Integer.reverse(-1);
        bitMaskAp = Long.reverse(1463069364598256536L);
        keyMaskAq = (201326592 >>> 24 | 201326592 << -24) & ~0;
        keyMaskAr = Long.reverse(1463069364598256536L);
        useExtraProperty = (0 >>> 154 | 0 << ~154 + 1) & ~0;
        finishedFlag = (54525952 >>> 214 | 54525952 << ~214 + 1) & ~0;
        keyMaskAu = Long.reverse(1463069364598256536L);
        cacheSize = 7168 >>> 201 | 7168 << ~201 + 1;
        keyAw = Long.reverse(1463069364598256536L);
        maxStateValue = -1073741821 >>> 126 | -1073741821 << -126;
        minStateMarker = (-1 >>> 95 | -1 << -95) & ~0;
        minStateValue = Long.reverse(1463069364598256536L);
        sentinelState = 8 >>> 191 | 8 << -191;
        bitMaskBb = -1 >>> 72 | -1 << ~72 + 1;
        seedBc = Long.reverse(1463069364598256536L);
        validationTimeoutSeconds = Long.reverse(8646911284551352320L);
        decryptedStringCount = 155648 >>> 173 | 155648 << -173;
        encryptedStringCount = (4864 >>> 136 | 4864 << ~136 + 1) & ~0;
        keyMaskBg = Integer.reverse(-2013265920);
        seedBh = Long.reverse(-5310344474966969448L);
        seedBi = Long.reverse(-6773413839565225984L);
        bitMaskBj = (294912 >>> 110 | 294912 << -110) & ~0;
        keyMaskBk = Integer.reverse(-1);
        seedBl = Long.reverse(1463069364598256536L);
        // The arrays must exist before initEncryptedStrings fills one and before any linkedTextN
        // reaches them through a(), so this comes after the count fields and before the forName
        // check.
        decryptedStrings = new String[decryptedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        initEncryptedStrings();

        // Loads a class named by linkedText0. If that throws, the RuntimeException leaves the
        // static initializer, the JVM reports ExceptionInInitializerError, and later uses of this
        // class fail with NoClassDefFoundError.
        try {
            Class.forName(linkedText0(keyMaskBg, seedBh ^ seedBi));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(linkedText1(bitMaskBj & keyMaskBk, seedBl), e);
        }
    }

    // Links every text call site to the static method "a" below.
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String methodName, MethodType methodType) {
        try {
            // Finds the static method a with a type read from a descriptor string. asType then
            // adapts it to the requested methodType, so the site's target type equals what the
            // caller asked for, which is what CallSiteCache.site checks. Any failure, including an
            // asType mismatch, becomes a RuntimeException carrying the name and the type.
            return new MutableCallSite(caller.findStatic(AbstractDatabaseConnector.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.reveal("", (byte) 41, 69), AbstractDatabaseConnector.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderC.restore("", (byte) 41, 70) + methodName + MessageFragmentDecoder.decode("", (byte) 41, 65) + methodType.toString(), e);
        }
    }

    // Decrypts the string at the given index once and caches it; looked up by name from bootstrapCallSite.
    private static String a(int id, long type) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key comes from the long argument XOR two fixed constants, so different type values
        // give different keys for the same id.
        long cipherKey = type ^ 0x45L ^ 0xf41b6ac91656df95L;
        // Decodes only on the first request for an id. There is no lock, so two threads may both
        // decode the same id; since the computation is the same both times, they store the same
        // text.
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MessageStringDecrypter.decode("", (byte) 13, 65));
            }

            // Splits the 64-bit key big-endian into 8 bytes: byte j is (key << 8j) >>> 56, cut to
            // a byte. For example 0x0102030405060708L gives 1,2,3,4,5,6,7,8. DESKeySpec takes
            // these 8 bytes, and DES ignores each byte's low parity bit.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cipherKey >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (cipherKey << j * 8 >>> 56);
            }

            // An IV of 8 zero bytes matches DES's 8-byte block; every id uses the same IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 text becomes bytes, the cipher turns them into plaintext bytes, UTF-8 makes
            // the string, and the result is stored so later calls skip all of this.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    private static void initEncryptedStrings() {
        try {
            cipherKeySeed = 1859218618638381677L;
            // Derives the key the same way a() does, from cipherKeySeed XOR the same constant,
            // using the same 8-byte split.
            long seed = cipherKeySeed ^ 0xf41b6ac91656df95L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // With iterations set to 1 the body runs for i = 0, whose branch fills indices 0
            // through 18 from the decoder calls.
            int iterations = 1;
            for (int i = 0; i < iterations; i++) {
                switch (i) {
                    case 2:
                        encryptedStrings[0] = StringDecoderA.decode("", (byte) 5, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder12.restore("", (byte) 5, 70);
                        break;
                    case 0:
                        encryptedStrings[0] = StringDecoder4.unmask("", (byte) 5, 68);
                        encryptedStrings[1] = StringDecoder12.reveal("", (byte) 5, 69);
                        encryptedStrings[2] = DescriptorCodec.unmask("", (byte) 5, 68);
                        encryptedStrings[3] = StringDecoderA.reveal("", (byte) 5, 69);
                        encryptedStrings[4] = StringDecoderE.reveal("", (byte) 5, 69);
                        encryptedStrings[5] = StringDecoderO.reveal("", (byte) 5, 69);
                        encryptedStrings[6] = ByteStringDecoder.decrypt("", (byte) 5, 66);
                        encryptedStrings[7] = StringDecoderA.unmask("", (byte) 5, 68);
                        encryptedStrings[8] = ErrorCodec.decode("", (byte) 5, 65);
                        encryptedStrings[9] = StringDecoderF.restore("", (byte) 5, 70);
                        encryptedStrings[10] = StringDecoder2.reveal("", (byte) 5, 69);
                        encryptedStrings[11] = PhraseCodec.reveal("", (byte) 5, 69);
                        encryptedStrings[12] = StringDecoder15.unscramble("", (byte) 5, 67);
                        encryptedStrings[13] = StringDecoderA.decrypt("", (byte) 5, 66);
                        encryptedStrings[14] = StringDecoder2.decrypt("", (byte) 5, 66);
                        encryptedStrings[15] = StringDecoderC.unmask("", (byte) 5, 68);
                        encryptedStrings[16] = StringDecoderD.unmask("", (byte) 5, 68);
                        encryptedStrings[17] = MessageStringDecrypter.unmask("", (byte) 5, 68);
                        encryptedStrings[18] = StringDecoder2.reveal("", (byte) 5, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = DescriptorCodec.unmask("", (byte) 5, 68);
                        encryptedStrings[1] = StringDecoderA.reveal("", (byte) 5, 69);
                        encryptedStrings[2] = StringDecoder5.unmask("", (byte) 5, 68);
                        encryptedStrings[3] = StringDecoderC.reveal("", (byte) 5, 69);
                        encryptedStrings[4] = StringDecoderE.unmask("", (byte) 5, 68);
                        encryptedStrings[5] = StringDecoder18.unscramble("", (byte) 5, 67);
                        encryptedStrings[6] = PhraseCodec.decode("", (byte) 5, 65);
                        encryptedStrings[7] = StringDecoder10.reveal("", (byte) 5, 69);
                        encryptedStrings[8] = StringDecoderM.restore("", (byte) 5, 70);
                        encryptedStrings[9] = StringDecoder2.decode("", (byte) 5, 65);
                        encryptedStrings[10] = ByteStringDecoder.restore("", (byte) 5, 70);
                        encryptedStrings[11] = StringDecoderE.decrypt("", (byte) 5, 66);
                        encryptedStrings[12] = PhraseCodec.unmask("", (byte) 5, 68);
                        encryptedStrings[13] = StringDecoder16.reveal("", (byte) 5, 69);
                        encryptedStrings[14] = StringDecoder15.decode("", (byte) 5, 65);
                        encryptedStrings[15] = StringDecoder13.decrypt("", (byte) 5, 66);
                        encryptedStrings[16] = StringDecoderO.unscramble("", (byte) 5, 67);
                        encryptedStrings[17] = StringDecoderC.decode("", (byte) 5, 65);
                        encryptedStrings[18] = StringDecoder15.unmask("", (byte) 5, 68);
                        break;
                }
            }
        } catch (Throwable t) {
            // Any Throwable, checked or not, leaves unchanged through rethrow, so a failure here
            // fails class initialization.
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is erased at run time, so a checked exception leaves without being declared or
     * wrapped. The RuntimeException return type lets callers write throw rethrow(t), which tells
     * the compiler the path ends; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

/**
 * Owns cell 0 of CallSiteCache.cells. On the first call it builds the call site from
 * bootstrapHandle() with type (int,long)String and caches it, or caches the LinkageError so every
 * later call rethrows that same error without retrying. invokeExact needs the call's own type to
 * be exactly (int,long)String, which the int and long parameters and the (String) cast provide.
 * Under a race, keep returns the first stored box.
 */
private static String linkedText0(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(0);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(0, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(0, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

/**
 * Owns cell 1 and looks up a static method of this class with the signature from bootstrapType. A
 * ReflectiveOperationException is turned into the matching LinkageError by failure and cached, so
 * a failed lookup stays failed for the life of the class.
 */
private static java.lang.invoke.MethodHandle bootstrapHandle() {
    AbstractDatabaseConnector.CallSiteCache cached = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(1);
    if (cached == null) {
        try {
            cached = AbstractDatabaseConnector.CallSiteCache.keep(1, MethodHandles.lookup().findStatic(AbstractDatabaseConnector.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            cached = AbstractDatabaseConnector.CallSiteCache.keep(1, null, AbstractDatabaseConnector.CallSiteCache.failure(e));
        } catch (LinkageError e) {
            cached = AbstractDatabaseConnector.CallSiteCache.keep(1, null, e);
        }
    }
    return (java.lang.invoke.MethodHandle) cached.get();
}

private static java.lang.invoke.MethodType bootstrapType() {
    // (Lookup, String, MethodType) returning Object is the signature bootstrapCallSite has.
    Class<?>[] t = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, t);
}

private static java.lang.invoke.MethodType stringSiteType() {
    // (int, long) returning String is the signature of every linkedTextN and of a().
    Class<?>[] t = {int.class, long.class};
    return MethodType.methodType(String.class, t);
}

/**
 * Same as linkedText0 but on cell 2; linkedText1 to linkedText18 use cells 2 to 19, one each,
 * since a shared cell would return another method's call site.
 */
private static String linkedText1(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(2);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(2, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(2, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

/**
 * Cell 3; the text it returns is the key putOptionalProperty adds.
 */
private static String linkedText2(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(3);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(3, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(3, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

/**
 * Cell 4 gives the text before the plugin name in ensureDriverLoaded's message, and linkedText4 on
 * cell 5 gives the text after it.
 */
private static String linkedText3(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(4);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(4, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(4, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText4(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(5);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(5, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(5, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText5(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(6);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(6, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(6, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText6(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(7);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(7, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(7, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

/**
 * Cells 8 to 11 give the keys and values of the two default properties the constructor adds.
 */
private static String linkedText7(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(8);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(8, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(8, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText8(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(9);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(9, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(9, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText9(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(10);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(10, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(10, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText10(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(11);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(11, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(11, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

/**
 * Cell 12 gives the pool-name suffix; cells 13 to 19 serve the driver-branch messages, the
 * credential keys and the unsupported-mode message.
 */
private static String linkedText11(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(12);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(12, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(12, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText12(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(13);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(13, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(13, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText13(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(14);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(14, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(14, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText14(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(15);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(15, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(15, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText15(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(16);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(16, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(16, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText16(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(17);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(17, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(17, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText17(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(18);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(18, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(18, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

private static String linkedText18(int p0, long p1) {
    AbstractDatabaseConnector.CallSiteCache box = (AbstractDatabaseConnector.CallSiteCache) AbstractDatabaseConnector.CallSiteCache.cells.get(19);
    if (box == null) {
        try {
            box = AbstractDatabaseConnector.CallSiteCache.keep(19, AbstractDatabaseConnector.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            box = AbstractDatabaseConnector.CallSiteCache.keep(19, null, e);
        }
    }
    try {
        CallSite call = (CallSite) box.get();
        return (String) call.getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
        throw AbstractDatabaseConnector.CallSiteCache.pass(t);
    }
}

    /**
     * One immutable box per cell, holding either a value or a LinkageError. cells has 20 slots,
     * matching indices 0 to 19 used above; an index of 20 or more would throw
     * IndexOutOfBoundsException.
     */
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only while the cell is still null, so under a race the first
         * stored box wins and every caller gets that box back from cells.get, not necessarily the
         * one it created.
         */
        static CallSiteCache keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new CallSiteCache(value, error));
            return cells.get(id);
        }

        /**
         * A stored error takes priority; callers reach value only when no error was cached.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Rejects a handle with fewer than two parameters or without Lookup first. Otherwise it
         * invokes the handle and passes the result through identity of arguments[2], a Class, so
         * invoke casts it to that class; arguments must therefore have at least three elements.
         * Errors pass through, anything else becomes BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The bootstrap must return a CallSite whose target type equals arguments[2]. A mismatch
         * raises WrongMethodTypeException and a non-CallSite raises ClassCastException, both
         * wrapped below in BootstrapMethodError. That is a LinkageError, so the linkedTextN catch
         * blocks cache it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (site instanceof CallSite) {
                    if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return site;
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the type picks the error, with
         * IncompatibleClassChangeError as fallback; these exception types do not overlap, so at
         * most one of the three checks replaces it. A NoSuchMethodException without a cause
         * becomes a NoSuchMethodError with the same message and that exception as cause.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError created = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                created = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                created = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                created = new NoSuchFieldError(error.getMessage());
            }
            created.initCause(error.getCause() == null ? error : error.getCause());
            return created;
        }

        /**
         * Same erased-cast throw as rethrow, so linkedTextN can pass checked throwables from
         * invokeExact upward unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

    /**
     * These three fields are assigned in the static block above; they have no initializer, so
     * declaring them after that block does not reset the values it assigned.
     */
    private static int initialState;
    private static int firstIndex;
    private static int keyMaskAh;
}
