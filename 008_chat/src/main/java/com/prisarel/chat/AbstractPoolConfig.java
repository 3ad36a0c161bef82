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

public abstract class AbstractPoolConfig implements SqlHelper {

    private static long longKey2a = Long.reverse(-3055823880636339088L);
    private static long longKey2b = Long.reverse(-4179340454199820288L);
    private static int intKey2 = 0 >>> 71 | 0 << ~71 + 1;
    private static long longKey3 = Long.reverse(1411746949715192944L);
    private static int intKey3 = Integer.reverse(Integer.MIN_VALUE);
    private static long longKey4 = Long.reverse(1411746949715192944L);
    private static int intKey4 = (262144 >>> 17 | 262144 << -17) & ~0;
    private static long longKey5a = Long.reverse(-3055823880636339088L);
    private static long longKey5b = Long.reverse(-4179340454199820288L);
    private static int intKey5 = Integer.reverse(-1073741824);
    private static long longKey6 = Long.reverse(1411746949715192944L);
    private static int intKey6 = 131072 >>> 239 | 131072 << -239;
    private static long longKey7 = Long.reverse(1411746949715192944L);
    private static int intKey7 = 1310720 >>> 82 | 1310720 << -82;
    private static long longKey8a = Long.reverse(-3055823880636339088L);
    private static long longKey8b = Long.reverse(-4179340454199820288L);
    private static int intKey8 = 3 >>> 127 | 3 << -127;
    private static long longKey9a = Long.reverse(-3055823880636339088L);
    private static long longKey9b = Long.reverse(-4179340454199820288L);
    private static int intKey9 = 14680064 >>> 53 | 14680064 << -53;
    private static long longKey10a = Long.reverse(-3055823880636339088L);
    private static long longKey10b = Long.reverse(-4179340454199820288L);
    private static int intKey10 = (262144 >>> 175 | 262144 << ~175 + 1) & ~0;
    private static long longKey11 = Long.reverse(1411746949715192944L);
    private static int intKey11 = 294912 >>> 175 | 294912 << -175;
    private static long longKey12a = Long.reverse(-3055823880636339088L);
    private static long longKey12b = Long.reverse(-4179340454199820288L);
    private static int intKey12 = (83886080 >>> 247 | 83886080 << ~247 + 1) & ~0;
    private static int intKey13a = Integer.reverse(-805306368);
    private static int intKey13b = Integer.reverse(-1);
    private static long longKey13 = Long.reverse(1411746949715192944L);
    private static long longKey14a = Long.reverse(-3055823880636339088L);
    private static long longKey14b = Long.reverse(-4179340454199820288L);
    private static int intKey14 = (1572864 >>> 241 | 1572864 << ~241 + 1) & ~0;
    private static long longKey15a = Long.reverse(-3055823880636339088L);
    private static long longKey15b = Long.reverse(-4179340454199820288L);
    private static int intKey15 = 13312 >>> 234 | 13312 << -234;
    private static long longKey16 = Long.reverse(1411746949715192944L);
    private static int intKey16a = 1792 >>> 103 | 1792 << ~103 + 1;
    private static int intKey16b = Integer.reverse(-1);
    private static long longKey17a = Long.reverse(-3055823880636339088L);
    private static long longKey17b = Long.reverse(-4179340454199820288L);
    private static int intKey17 = 120 >>> 67 | 120 << ~67 + 1;
    private static long longKey18a = Long.reverse(-3055823880636339088L);
    private static long longKey18b = Long.reverse(-4179340454199820288L);
    private static int intKey18 = 134217728 >>> 183 | 134217728 << -183;
    private static int intKey0 = Integer.reverse(-2013265920);
    private static long longKey0a = Long.reverse(-3055823880636339088L);
    private static long longKey0b = Long.reverse(-4179340454199820288L);
    private static int intKey1 = Integer.reverse(1207959552);
    private static long longKey1a = Long.reverse(-3055823880636339088L);
    private static long longKey1b = Long.reverse(-4179340454199820288L);

    private static long cipherSeed;
    private static String[] decodedStrings;
    private static String[] encodedStrings;

    static {
        decodedStrings = new String[19];
        encodedStrings = new String[19];
        initCipherTable();
        try {
            Class.forName(decodeString0(intKey0, longKey0a ^ longKey0b));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(decodeString1(intKey1, longKey1a ^ longKey1b), e);
        }
    }

    private final SqlHelper pool;

    protected AbstractPoolConfig(DriverType driverType, PluginBridge2<?> context, ConnectionSettings settings, @Nullable Consumer<HikariConfig> extras, ChannelKind channelKind) {
        PluginDescription description = context.getPluginDescription();
        PluginInfo requirement = driverType.getDependency();
        if (!description.hasDependencies(new PluginInfo[]{requirement})) {
            throw new RuntimeException(decodeString2(intKey2, longKey2a ^ longKey2b) + driverType.getDisplayName() + decodeString3(intKey3, longKey3));
        }

        Properties jdbcProperties = settings.getProperties();
        jdbcProperties.putIfAbsent(decodeString4(intKey4, longKey4), decodeString5(intKey5, longKey5a ^ longKey5b));
        jdbcProperties.putIfAbsent(decodeString6(intKey6, longKey6), decodeString7(intKey7, longKey7));

        switch (channelKind) {
            case HIKARI: {
                HikariConfig config = new HikariConfig();
                config.setPoolName(context.getIdentifier().toLowerCase(Locale.ENGLISH) + decodeString8(intKey8, longKey8a ^ longKey8b));
                configurePool(config, settings);
                config.setMaximumPoolSize(10);
                config.setMinimumIdle(10);
                config.setMaxLifetime(TimeUnit.MINUTES.toMillis(30));
                config.setConnectionTimeout(TimeUnit.SECONDS.toMillis(5));
                applyLifetimeProperty(jdbcProperties, true);
                config.setDataSourceProperties(jdbcProperties);

                if (extras != null) {
                    extras.accept(config);
                }

                ConnectionPool pool = new ConnectionPool(config);
                this.pool = new DatabaseSession(driverType, pool);
                break;
            }
            case DRIVER: {
                ClassLoader appLoader = getClass().getClassLoader();
                Driver driver;
                try {
                    driver = (Driver) appLoader.loadClass(getDriverClassName()).newInstance();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(decodeString9(intKey9, longKey9a ^ longKey9b) + getDriverClassName() + decodeString10(intKey10, longKey10a ^ longKey10b) + appLoader.getClass().getCanonicalName());
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(decodeString11(intKey11, longKey11) + getDriverClassName() + decodeString12(intKey12, longKey12a ^ longKey12b), e);
                }

                jdbcProperties.putIfAbsent(decodeString13(intKey13a & intKey13b, longKey13), settings.getUser());
                jdbcProperties.putIfAbsent(decodeString14(intKey14, longKey14a ^ longKey14b), settings.getPassword());
                applyLifetimeProperty(jdbcProperties, false);
                loadDriverClass(settings);
                String jdbcUrl = buildJdbcUrl(settings);
                pool = new DriverPool(driverType, driver, jdbcUrl, jdbcProperties);
                break;
            }
            default:
                throw new UnsupportedOperationException(decodeString15(intKey15, longKey15a ^ longKey15b) + channelKind);
        }

        deregisterDrivers();
    }

    @Override
    public void releaseConnection(Connection connection) throws SQLException {
        pool.releaseConnection(connection);
    }

    protected void deregisterDrivers() {
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = drivers.nextElement();
            if (driver.getClass().getName().equals(getDriverClassName())) {
                try {
                    DriverManager.deregisterDriver(driver);
                } catch (SQLException ignored) {}
            }
        }
    }

    // Decrypts the string stored at the given index once and caches the result.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x63L ^ 0x2a70d014d789c8dL;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderC.decode("", (byte) 37, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    protected void loadDriverClass(ConnectionSettings settings) {
        try {
            Class.forName(getDriverClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(decodeString16(intKey16a & intKey16b, longKey16) + getDialect().getDisplayName() + decodeString17(intKey17, longKey17a ^ longKey17b), e);
        }
    }

    protected abstract String getDriverClassName();

    @Override
    public DriverType getDialect() {
        return pool.getDialect();
    }

    @Override
    public Connection getConnection() throws SQLException {
        return pool.getConnection();
    }

    protected abstract void configurePool(HikariConfig config, ConnectionSettings settings);

    // Links each string call site to the decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(AbstractPoolConfig.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.resolve("", (byte) 10, 70),
                            AbstractPoolConfig.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderF.unmask("", (byte) 10, 67) + name
                    + LinkageStrings.unpack("", (byte) 10, 66)
                    + type.toString(), e);
        }
    }

    protected abstract String buildJdbcUrl(ConnectionSettings settings);

    // Fills the table of encrypted strings.
    private static void initCipherTable() {
        try {
            cipherSeed = 1024500056064125355L;
            long key = cipherSeed ^ 0x2a70d014d789c8dL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = DescriptorStrings.resolve("", (byte) 53, 70);
                        encodedStrings[1] = StringDecoderB2.unscramble("", (byte) 53, 68);
                        encodedStrings[2] = StringDecoderD.resolve("", (byte) 53, 70);
                        encodedStrings[3] = ChannelStrings.unscramble("", (byte) 53, 68);
                        encodedStrings[4] = StringDecoderD4.resolve("", (byte) 53, 70);
                        encodedStrings[5] = StringDecoderE3.resolve("", (byte) 53, 70);
                        encodedStrings[6] = StringDecoderE3.unmask("", (byte) 53, 67);
                        encodedStrings[7] = StringDecoderC.unmask("", (byte) 53, 67);
                        encodedStrings[8] = StringDecoderC2.decode("", (byte) 53, 65);
                        encodedStrings[9] = BlockSource.unscramble("", (byte) 53, 68);
                        encodedStrings[10] = FormatStringDecoderA.expand("", (byte) 53, 69);
                        encodedStrings[11] = StringDecoderC.unpack("", (byte) 53, 66);
                        encodedStrings[12] = BlockSource.unscramble("", (byte) 53, 68);
                        encodedStrings[13] = StringDecoder02.unscramble("", (byte) 53, 68);
                        encodedStrings[14] = StringDecoder02.expand("", (byte) 53, 69);
                        encodedStrings[15] = StringDecoderE3.unpack("", (byte) 53, 66);
                        encodedStrings[16] = StringDecoderD4.resolve("", (byte) 53, 70);
                        encodedStrings[17] = DescriptorStrings.resolve("", (byte) 53, 70);
                        encodedStrings[18] = StringDecoderC2.resolve("", (byte) 53, 70);
                        break;
                    case 1:
                        encodedStrings[0] = DescriptorStrings.resolve("", (byte) 53, 70);
                        encodedStrings[1] = StringDecoder14.resolve("", (byte) 53, 70);
                        encodedStrings[2] = BackupLabelStrings.unmask("", (byte) 53, 67);
                        encodedStrings[3] = StringDecoderE2.unmask("", (byte) 53, 67);
                        encodedStrings[4] = StringDecoderD.unmask("", (byte) 53, 67);
                        encodedStrings[5] = StringDecoderE2.decode("", (byte) 53, 65);
                        encodedStrings[6] = StringDecoderF.unpack("", (byte) 53, 66);
                        encodedStrings[7] = BackupLabelStrings.unmask("", (byte) 53, 67);
                        encodedStrings[8] = StringDecoderG.unscramble("", (byte) 53, 68);
                        encodedStrings[9] = StringDecoderD2.resolve("", (byte) 53, 70);
                        encodedStrings[10] = StringDecoderD4.unpack("", (byte) 53, 66);
                        encodedStrings[11] = BackupLabelStrings.unmask("", (byte) 53, 67);
                        encodedStrings[12] = StringDecoderG3.unmask("", (byte) 53, 67);
                        encodedStrings[13] = FormatStringDecoderA.unmask("", (byte) 53, 67);
                        encodedStrings[14] = StringDecoderH.unscramble("", (byte) 53, 68);
                        encodedStrings[15] = StringDecoderD2.decode("", (byte) 53, 65);
                        encodedStrings[16] = StringDecoderC4.unscramble("", (byte) 53, 68);
                        encodedStrings[17] = StringDecoderG2.resolve("", (byte) 53, 70);
                        encodedStrings[18] = StringDecoderC.expand("", (byte) 53, 69);
                        break;
                    case 2:
                        encodedStrings[0] = FormatStringDecoderA.resolve("", (byte) 53, 70);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderG3.unpack("", (byte) 53, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void disconnect() throws SQLException {
        pool.disconnect();
    }

    protected void applyLifetimeProperty(Properties properties, boolean hikariMode) {
        if (hikariMode) {
            properties.putIfAbsent(decodeString18(intKey18, longKey18a ^ longKey18b), String.valueOf(TimeUnit.SECONDS.toMillis(30)));
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeString0(int id, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(AbstractPoolConfig.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeString1(int id, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString2(int id, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString3(int id, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString4(int id, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString5(int id, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString6(int id, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString7(int id, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString8(int id, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString9(int id, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString10(int id, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString11(int id, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString12(int id, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString13(int id, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString14(int id, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString15(int id, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString16(int id, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString17(int id, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString18(int id, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and method handles, one cell each.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
