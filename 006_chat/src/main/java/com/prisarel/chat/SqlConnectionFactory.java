package com.prisarel.chat;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SqlConnectionFactory extends AbstractConnectionProvider {

    private final Constructor<?> driverConstructor;
    private final Properties connectionProperties;
    private final String path;

    @Override
    public BaseConfigKind getPool() {
        return BaseConfigKind.SQLite;
    }

    @Override
    protected Connection openConnection() throws SQLException {
        if (driverConstructor != null) {
            try {
                return (Connection) driverConstructor.newInstance(resolveString0(ctorUrlIndex, ctorUrlSeed ^ ctorUrlKey) + path, path, connectionProperties);
            } catch (ReflectiveOperationException e) {
                if (e.getCause() instanceof SQLException) {
                    throw (SQLException) e.getCause();
                }
                throw new RuntimeException(e);
            }
        }
        return DriverManager.getConnection(resolveString1(urlIndex & urlMask, urlSeed) + path, connectionProperties);
    }

    private SqlConnectionFactory(PluginFacade<?> plugin, File databaseFile, Properties connectionProperties) {
        Constructor<?> tmpDriverConstructor = null;
        if (plugin.getChatRefresher().getName2().getMode() != ConfigMode.DEFAULT || !plugin.getChatRefresher().getName2().isReady()) {
            DriverLoaderFactory driverLoaderFactory = plugin.getCache();
            IsolatedClassLoader classLoader = driverLoaderFactory.create(new PluginDescriptor[]{DriverResourceKind.DRIVER_CORE, DriverResourceKind.DRIVER_SUPPORT, DriverResourceKind.DRIVER_EXTRA});
            try {
                tmpDriverConstructor = classLoader.loadClass(resolveString4(loaderIndex, loaderSeed)).getConstructor(String.class, String.class, Properties.class);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }

        } else {
            try {
                Class.forName(resolveString2(forNameIndex, forNameSeed ^ forNameKey));
            } catch (ClassNotFoundException ex) {
                throw new RuntimeException(resolveString3(notFoundIndex, notFoundSeed), ex);
            }
        }

        this.driverConstructor = tmpDriverConstructor;

        File parentDir = databaseFile.getAbsoluteFile().getParentFile();
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            throw new RuntimeException(resolveString5(mkdirIndex, mkdirSeed) + parentDir + resolveString6(errorIndex, errorSeed));
        }
        this.path = databaseFile.getAbsolutePath();
        this.connectionProperties = connectionProperties;
    }

    @SuppressWarnings("unused")
    private static final int forNameIndex = (0 >>> 176 | 0 << ~176 + 1) & ~0;
    @SuppressWarnings("unused")
    private static final long forNameSeed = Long.reverse(60144551501186276L);
    @SuppressWarnings("unused")
    private static final long forNameKey = Long.reverse(1441151880758558720L);
    @SuppressWarnings("unused")
    private static final long ctorUrlKey = Long.reverse(1441151880758558720L);
    @SuppressWarnings("unused")
    private static final int notFoundIndex = Integer.reverse(0x80000000);
    @SuppressWarnings("unused")
    private static final long notFoundSeed = Long.reverse(1501296432259744996L);
    @SuppressWarnings("unused")
    private static final int loaderIndex = Integer.reverse(0x40000000);
    @SuppressWarnings("unused")
    private static final long loaderSeed = Long.reverse(1501296432259744996L);
    @SuppressWarnings("unused")
    private static final int mkdirIndex = Integer.rotateRight(0x00018000, 111);
    @SuppressWarnings("unused")
    private static final long mkdirSeed = Long.reverse(1501296432259744996L);
    @SuppressWarnings("unused")
    private static final int errorIndex = Integer.reverse(0x20000000);
    @SuppressWarnings("unused")
    private static final long errorSeed = Long.reverse(1501296432259744996L);
    @SuppressWarnings("unused")
    private static final int ctorUrlIndex = Integer.rotateRight(0x28000000, 155);
    @SuppressWarnings("unused")
    private static final long ctorUrlSeed = Long.reverse(60144551501186276L);
    @SuppressWarnings("unused")
    private static final int urlIndex = Integer.reverse(0x60000000);
    @SuppressWarnings("unused")
    private static final int urlMask = Integer.reverse(0xFFFFFFFF);
    @SuppressWarnings("unused")
    private static final long urlSeed = Long.reverse(1501296432259744996L);

    public static SqlConnectionFactory create(PluginFacade<?> plugin, File databaseFile, Properties connectionProperties) {
        return new SqlConnectionFactory(plugin, databaseFile, connectionProperties);
    }

    private static final int decodedCount = Integer.reverse(0xe0000000);
    private static final int encodedCount = Integer.rotateRight(0x00001c00, 42);
    private static String[] decodedStrings = new String[decodedCount];
    private static String[] encodedStrings = new String[encodedCount];
    private static long cipherKeySeed;

    static {
        initEncodedStrings();
    }

    private static String resolveString0(int stringIndex, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(resolveHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIndex, seed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static MethodHandle resolveHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SqlConnectionFactory.class, "", lookupType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static String resolveString1(int stringIndex, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(resolveHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIndex, seed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static String resolveString2(int stringIndex, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(resolveHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIndex, seed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static String resolveString3(int stringIndex, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(resolveHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIndex, seed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static String resolveString4(int stringIndex, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(resolveHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIndex, seed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static String resolveString5(int stringIndex, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(resolveHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIndex, seed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static String resolveString6(int stringIndex, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(resolveHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIndex, seed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) {
        try {
            MethodHandle handle = lookup.findStatic(
                SqlConnectionFactory.class,
                new String(new byte[]{97}, StandardCharsets.UTF_8),
                MethodType.fromMethodDescriptorString(StringDecoder19Helper6.decrypt("", (byte) 11, 66), SqlConnectionFactory.class.getClassLoader()
            ));
            return new MutableCallSite(handle.asType(invokedType));
        } catch (Exception e) {
            throw new RuntimeException(StringCipherC.decode("", (byte) 11, 65) + invokedName + StringDecoder14.unscramble("", (byte) 11, 68) + invokedType.toString(), e);
        }
    }

    // Looked up by name from the bootstrap method, so the name must stay "a".
    private static String a(int index, long cipherOffset) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long stringKey = cipherOffset ^ 0x28L ^ 0xe7bedf0e10d4086bL;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA.unmask("", (byte) 109, 67));
            }
            byte[] key = new byte[8];
            key[0] = (byte) (stringKey >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (stringKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static void initEncodedStrings() {
        try {
            cipherKeySeed = 2820070052159924992L;
            long stringKey = cipherKeySeed ^ 0xe7bedf0e10d4086bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte) (stringKey >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (stringKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            for (int block = 0; block < 1; block++) {
                switch (block) {
                    case 0:
                        encodedStrings[0] = ByteStringCodecTwelve.decode("", (byte) 126, 65);
                        encodedStrings[1] = ChannelTextDecoder.unscramble("", (byte) 126, 68);
                        encodedStrings[2] = StringDecoderA2.reveal("", (byte) 126, 69);
                        encodedStrings[3] = StringDecoderH3.unscramble("", (byte) 126, 68);
                        encodedStrings[4] = StringDecoderH.decode("", (byte) 126, 65);
                        encodedStrings[5] = ModeStrings.unmask("", (byte) 126, 67);
                        encodedStrings[6] = ChatTextDecoderTen.decrypt("", (byte) 126, 66);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder14.decrypt("", (byte) 126, 66);
                        encodedStrings[1] = BroadcastLiterals.unmask("", (byte) 126, 67);
                        encodedStrings[2] = StringDecoderH2.reveal("", (byte) 126, 69);
                        encodedStrings[3] = CipherErrorTextCodec.unmask("", (byte) 126, 67);
                        encodedStrings[4] = StringDecoder14.unscramble("", (byte) 126, 68);
                        encodedStrings[5] = ByteStringCodecTwelve.decode("", (byte) 126, 65);
                        encodedStrings[6] = BroadcastLiterals.decode("", (byte) 126, 65);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderG.decrypt("", (byte) 126, 66);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder14.unmask("", (byte) 126, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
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
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();
            LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) linkage = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) linkage = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) linkage = new NoSuchFieldError(error.getMessage());
            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }

    private static MethodType lookupType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, types);
    }

    private static MethodType stringType() {
        Class<?>[] types = {int.class, long.class};
        return MethodType.methodType(String.class, types);
    }
}
