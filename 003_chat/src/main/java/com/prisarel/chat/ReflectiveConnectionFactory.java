/*
 * Opens JDBC connections to a file-based embedded database by loading a driver class through an
 * isolated class loader for the chosen DriverMode and calling one of its constructors
 * reflectively. The constructor resolves that driver constructor and makes sure the database
 * file's directory exists. openConnection then builds a URL for each new connection from a decoded
 * prefix plus the absolute file path. The driver class name, URL prefix and error texts are stored
 * as encrypted strings that a() decrypts on first use and caches. The decode helpers reach a()
 * through a lazily linked call site whose target, or linkage error, is kept in the nested
 * CallSiteCache.
 */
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

public class ReflectiveConnectionFactory extends ConnectionHolder {

    /**
     * Set during class initialization and XORed with a fixed constant to form the 64 key bits used
     * there.
     */
    private static long stringSeed;
    /**
     * Cache that runs parallel to encodedStrings by index; a null slot means that string has not
     * been decrypted yet.
     */
    private static String[] decodedStrings = new String[4];
    /**
     * Base64 ciphertexts filled at class initialization; a() reads slot n, so valid indices are 0
     * to 3.
     */
    private static String[] encodedStrings = new String[4];

    private final String absolutePath;
    private final Constructor<?> driverConstructor;
    private final Properties connectionProperties;
    private final DriverMode driverMode;

    static {
        loadEncodedStrings();
    }

    /**
     * The driver lookup happens before the directory check, so a driver that cannot be loaded
     * fails creation even when the directory is fine.
     */
    private ReflectiveConnectionFactory(PluginWrapper<?> PoolEnvironment, DriverMode driverMode, Properties connectionProperties, File file) {
        ChatChannel chatChannel = PoolEnvironment.getChannel();
        PluginInfo[] dependencies = new PluginInfo[1];
        dependencies[0] = driverMode.dependency;
        // The driver class comes from a loader built for this mode's single dependency, not from
        // this class's own loader.
        IsolatedClassLoader loader = chatChannel.getDependencies(dependencies);
        try {
            // String index 0 decrypts to the driver class name.
            Class driverClass = loader.loadClass(decodeDriverClassName(0, Long.reverse(3980215781545333618L)));
            Constructor constructor;
            // The signature chosen here must match the argument arrays that openConnection builds
            // for the same mode: two arguments for BASIC, five for every other mode.
            if (driverMode == DriverMode.BASIC) {
                Class[] cs = new Class[2];
                cs[0] = String.class;
                cs[1] = Properties.class;
                constructor = driverClass.getConstructor(cs);
            } else {
                Class[] cs = new Class[5];
                cs[0] = String.class;
                cs[1] = Properties.class;
                cs[2] = String.class;
                cs[3] = Object.class;
                cs[4] = boolean.class;
                constructor = driverClass.getConstructor(cs);
            }
            driverConstructor = constructor;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }

        // getAbsoluteFile comes first so that a bare relative name still has a parent; a plain
        // relative name such as "x.db" would otherwise return a null parent.
        File parentFile = file.getAbsoluteFile().getParentFile();
        // mkdirs is reached only when the directory is missing; if it returns false, construction
        // fails.
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            // The message is decoded string 1, then the directory path, then decoded string 2.
            throw new RuntimeException(decodeDirectoryErrorPrefix(1,
                    Long.reverse(-7981344828750703758L) ^ Long.reverse(-6485183463413514240L)) + parentFile
                    + decodeDirectoryErrorSuffix(2, Long.reverse(3980215781545333618L)));
        }

        this.driverMode = driverMode;
        absolutePath = file.getAbsolutePath();
        this.connectionProperties = connectionProperties;
    }

    private static void loadEncodedStrings() {
        try {
            stringSeed = 5677796898141453449L;
            // The key bits come from the seed XOR a constant; a() derives its key in the same way
            // from its long argument.
            long keyBits = stringSeed ^ 0xffdccd81b365173eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(
                    new byte[]{}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            // The long is split into 8 bytes, most significant first; for example,
            // 0x0102030405060708 gives bytes 01, 02, 03 and so on up to 08.
            bytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (keyBits << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the 8 bytes feed a DESKeySpec.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));

            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // Fills the four ciphertext slots that a() later decrypts by index.
                        encodedStrings[0] = MessageBundle.decode("", (byte) 114, 69);
                        encodedStrings[1] = TextResource.decode("", (byte) 114, 66);
                        encodedStrings[2] = StringStore.decode("", (byte) 114, 65);
                        encodedStrings[3] = LiteralTable.decode("", (byte) 114, 68);
                        break;
                    case 1:
                        encodedStrings[0] = PhraseTable.decode("", (byte) 114, 67);
                        encodedStrings[1] = TextCatalog.decode("", (byte) 114, 67);
                        encodedStrings[2] = StringArchive.decode("", (byte) 114, 66);
                        encodedStrings[3] = ConstantStore.decode("", (byte) 114, 65);
                        break;
                    case 2:
                        encodedStrings[0] = WordListHelper.decode("", (byte) 114, 67);
                        break;
                    case 4:
                        encodedStrings[0] = TextBlock.decode("", (byte) 114, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the original throwable without wrapping, even when it is a checked
            // exception.
            throw rethrow(throwable);
        }
    }

    /**
     * The only way to build an instance; note that the properties and file arguments reach the
     * constructor in swapped order.
     */
    public static ReflectiveConnectionFactory create(PluginWrapper<?> PoolEnvironment, DriverMode driverMode, File file, Properties properties) {
        return new ReflectiveConnectionFactory(PoolEnvironment, driverMode, properties, file);
    }

    @Override
    protected Connection openConnection() throws SQLException {
        try {
            // String index 3 decrypts to the URL prefix, and the absolute path is appended to it,
            // so every connection targets the same file.
            String url = decodeUrlPrefix(3, Long.reverse(3980215781545333618L)) + absolutePath;
            Object connection;
            if (driverMode == DriverMode.BASIC) {
                Constructor ctor = driverConstructor;
                Object[] args = new Object[2];
                args[0] = url;
                args[1] = connectionProperties;
                connection = ctor.newInstance(args);
            } else {
                Constructor ctor = driverConstructor;
                Object[] args = new Object[5];
                args[0] = url;
                args[1] = connectionProperties;
                // Two nulls and false fill the String, Object and boolean slots of the
                // five-argument signature chosen in the constructor.
                args[2] = null;
                args[3] = null;
                args[4] = false;
                connection = ctor.newInstance(args);
            }
            return (Connection) connection;
        } catch (ReflectiveOperationException reflectiveOperationException) {
            // A driver constructor that throws is reported as an InvocationTargetException; its
            // cause is unwrapped so callers see the driver's own SQLException.
            if (reflectiveOperationException.getCause() instanceof SQLException) {
                throw (SQLException) reflectiveOperationException.getCause();
            } else {
                throw new RuntimeException(reflectiveOperationException);
            }
        }
    }

    // Bootstrap that binds a call site to the string decryption method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ReflectiveConnectionFactory.class,
                    new String(new byte[] { 0x61 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorSource.decode("", (byte) 60, 69),
                            ReflectiveConnectionFactory.class.getClassLoader())).asType(methodType));
        } catch (Exception exception) {
            throw new RuntimeException(ErrorMessages.linkFailure("", (byte) 60, 69) + string
                    + StringArchive.decode("", (byte) 60, 66) + methodType.toString(), exception);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // XORing with 0x65 and the constant turns the caller's long into the key bits, so each
        // call site must pass the matching long for its index.
        long keyBits = l ^ 0x65L ^ 0xffdccd81b365173eL;
        // Decryption happens once per index; later calls return the cached string. An index
        // outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        if (decodedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(ErrorMessages.cipherFailure("", (byte) 60, 68));
            }

            byte[] bytes = new byte[8];
            bytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (keyBits << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // The slot is Base64-decoded first, then decrypted, then read as UTF-8.
            decodedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[n])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[n];
    }

    @Override
    public DatabaseType getSchema() {
        // Marks connections from this factory as the embedded database type.
        return DatabaseType.EMBEDDED;
    }

    /**
     * The unchecked cast lets any throwable, checked or not, escape without a throws clause. The
     * RuntimeException return type lets callers write "throw rethrow(t)" so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Uses CallSiteCache slot 0 and links the call site on first use; the int and long are passed
     * on unchanged to the decryption target.
     */
    private static String decodeDriverClassName(int p0, long p1) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                // linkSite calls the bootstrap handle with a lookup, a name and the
                // (int,long)String type, and it accepts only a call site of exactly that type.
                cached = CallSiteCache.keep(0, CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(),
                        "", decoderType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached, so every later call rethrows the same error instead
                // of trying to link again.
                cached = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which linkSite has already
            // checked against the target.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 1 holds the bootstrap handle itself, which is shared by all four decode helpers.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1,
                        MethodHandles.lookup()
                                .findStatic(ReflectiveConnectionFactory.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError, so get() can
                // rethrow them.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        // The bootstrap signature is (Lookup, String, MethodType) returning Object.
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static MethodType decoderType() {
        // The decryption signature is (int, long) returning String.
        Class<?>[] parameterTypes = {int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same pattern as decodeDriverClassName, but using slot 2.
     */
    private static String decodeDirectoryErrorPrefix(int p0, long p1) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(),
                        "", decoderType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same pattern, using slot 3.
     */
    private static String decodeDirectoryErrorSuffix(int p0, long p1) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(),
                        "", decoderType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same pattern, using slot 4.
     */
    private static String decodeUrlPrefix(int p0, long p1) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(),
                        "", decoderType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Holds one lazily computed value, or the LinkageError raised while computing it, for each
     * slot.
     */
    private static final class CallSiteCache {

        /**
         * There are five slots: 0 for the driver class name helper, 1 for the bootstrap handle, 2
         * and 3 for the directory error helpers, and 4 for the URL prefix helper.
         */
        static final AtomicReferenceArray<CallSiteCache> cells =
                new AtomicReferenceArray<CallSiteCache>(5);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError linkageError) {
            this.value = value;
            error = linkageError;
        }

        /**
         * compareAndSet lets only the first writer fill a slot. Racing threads all get back the
         * stored cell, even if their own result was discarded.
         */
        static CallSiteCache keep(int n, Object object, LinkageError linkageError) {
            CallSiteCache.cells.compareAndSet(n, null, new CallSiteCache(object, linkageError));
            return cells.get(n);
        }

        /**
         * A cached error is rethrown on every call, so a failed slot never yields a value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * objectArray is the lookup, the name and the type; the result must be a CallSite whose
         * target type equals that type.
         */
        static Object linkSite(MethodHandle methodHandle, Object... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite) object).getTarget().type().equals(objectArray[2])) {
                    return object;
                }
                throw new WrongMethodTypeException();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Accepts only handles whose first parameter is a Lookup and that take at least two
         * parameters. It invokes the handle and passes the result through an identity of the class
         * given as objectArray[2].
         */
        static Object constant(MethodHandle methodHandle, Object... objectArray) {
            try {
                if (methodHandle.type().parameterCount() >= 2
                        && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) objectArray[2])
                            .invoke(methodHandle.invokeWithArguments(objectArray));
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise the exception is
         * mapped: IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(
                    reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the exception's own cause, or the exception itself when it
            // has no cause.
            linkageError.initCause(
                    reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Works like rethrow: it throws any throwable unchecked, and the return type exists only
         * so callers can write "throw".
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
