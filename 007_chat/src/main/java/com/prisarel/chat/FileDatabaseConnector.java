/*
 * Opens JDBC connections to a file-backed database by reflectively building a connection object
 * from a driver class loaded through a class loader made for the driver type's dependency. The
 * constructor resolves the driver class and one of two constructor signatures by DriverType, makes
 * sure the file's parent directory exists, and keeps the absolute path; openConnection later
 * prefixes a looked-up text to that path and invokes the stored constructor. Literal texts come
 * from a table of Base64 ciphertexts that a decrypts on demand and caches per index. The linkSite
 * methods reach a through call sites bound on first use and kept in ExplicitCallSite cells. The
 * static initializer must finish first, since it sets every size, index and seed and fills the
 * ciphertext table.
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
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Supplies openConnection and getErrorHandler to ConnectionHolder; every connection reuses the
 * driver constructor found once here.
 */
public class FileDatabaseConnector extends ConnectionHolder {

    /**
     * Holds only the absolute file path; the URL prefix is added again on each openConnection
     * call.
     */
    private final String jdbcUrl;
    private final Constructor<?> connectorConstructor;
    private final Properties connectionProperties;
    /**
     * Chooses both the constructor signature and the shape of the argument array, so the
     * constructor and openConnection branches must stay in step.
     */
    private final DriverType driverType;

    public static FileDatabaseConnector create(CacheValue<?> cacheValue, DriverType driverType, File file, Properties props) {
        return new FileDatabaseConnector(cacheValue, driverType, props, file);
    }

    private FileDatabaseConnector(CacheValue<?> cacheValue, DriverType driverType, Properties connectionProperties, File file) {
        DependencyLoader dependencyLoader = cacheValue.getLoader();
        // Sized by dependencyCount, with only slot zeroIndex filled by the driver's dependency.
        Dependency[] dependencies = new Dependency[dependencyCount];
        dependencies[zeroIndex] = driverType.dependency;
        LibraryClassLoader classLoader = dependencyLoader.createClassLoader(dependencies);
        try {
            // The class name is looked up through linkSite1, so its first use here also links
            // call-site cell 2.
            Class<?> driverClass = classLoader.loadClass(linkSite1(classNameKey & allBitsMask, seedC));
            Constructor<?> connConstructor;
            // SIMPLE takes a (String, Properties) constructor; any other type takes (String,
            // Properties, String, Object, boolean). The index fields place each type, and
            // openConnection fills its arguments at matching indexes.
            if (driverType == DriverType.SIMPLE) {
                Class<?>[] parameterTypes = new Class[driverArgCount];
                parameterTypes[driverStringIndex] = String.class;
                parameterTypes[driverPropsIndex] = Properties.class;
                connConstructor = driverClass.getConstructor(parameterTypes);
            } else {
                Class<?>[] parameterTypes = new Class[urlArgCount];
                parameterTypes[urlStringIndex] = String.class;
                parameterTypes[urlPropsIndex] = Properties.class;
                parameterTypes[urlLabelIndex] = String.class;
                parameterTypes[urlObjectIndex] = Object.class;
                parameterTypes[urlBoolIndex] = boolean.class;
                connConstructor = driverClass.getConstructor(parameterTypes);
            }
            // Assigned inside the try so the final field is set on success, while the catch always
            // throws, which keeps it definitely assigned.
            this.connectorConstructor = connConstructor;
        } catch (ReflectiveOperationException x) {
            // A missing class or constructor becomes an unchecked exception, so no connector is
            // created.
            throw new RuntimeException(x);
        }

        // Resolving the absolute file first gives a parent even for a bare name: new
        // File("db").getParentFile() is null, but its absolute form has the working directory as
        // parent.
        final File parentFile = file.getAbsoluteFile().getParentFile();
        if (!parentFile.exists()) {
            // mkdirs returning false stops construction, with a message built from two looked-up
            // texts around the directory path.
            if (!parentFile.mkdirs()) {
                throw new RuntimeException(linkSite2(messageKey, seedD) + parentFile + linkSite3(shiftMaskA & maskOnes, seedA));
            }
        }

        this.driverType = driverType;
        this.jdbcUrl = file.getAbsolutePath();
        this.connectionProperties = connectionProperties;
    }

    @Override
    public DatabaseConfig getErrorHandler() {
        return DatabaseConfig.FILE;
    }

    @Override
    protected Connection openConnection() throws SQLException {
        try {
            // The prefix is fetched on every call; after the first, a returns it from its cache.
            String urlPrefix = linkSite0(maskNeg, seedE ^ seedB);
            String finalUrl = urlPrefix + this.jdbcUrl;

            Object connObj;
            if (driverType == DriverType.SIMPLE) {
                Object[] arguments = new Object[connArgCount];
                arguments[driverPathIndex] = finalUrl;
                arguments[propsIndex] = connectionProperties;
                // The array length must equal the constructor's parameter count, or newInstance
                // throws IllegalArgumentException.
                connObj = this.connectorConstructor.newInstance(arguments);
            } else {
                Object[] arguments = new Object[fallbackArgCount];
                arguments[fallbackUrlIndex] = finalUrl;
                arguments[fallbackPropsIndex] = connectionProperties;
                // The label and object parameters both get null.
                arguments[fallbackNullIndexA] = null;
                arguments[fallbackNullIndexB] = null;
                // The static autoCommitFlag is read through the instance; any nonzero value passes
                // true.
                arguments[fallbackBoolIndex] = this.autoCommitFlag != 0;
                connObj = this.connectorConstructor.newInstance(arguments);
            }

            return (Connection) connObj;
        } catch (ReflectiveOperationException x) {
            // newInstance wraps anything the driver constructor throws in
            // InvocationTargetException; an SQLException cause is rethrown as is, so callers see
            // the driver's own error, and any other failure becomes a RuntimeException.
            if (x.getCause() instanceof SQLException) {
                throw (SQLException) x.getCause();
            }
            throw new RuntimeException(x);
        }
    }

    private static int driverPathIndex;

    private static int allBitsMask;

    /**
     * a reads this cache and encryptedStrings with the same index, so an index must lie within
     * both arrays.
     */
    private static String[] decryptedStrings;

    private static long seedC;

    private static int driverArgCount;

    private static int driverStringIndex;

    private static String[] encryptedStrings;

    private static int stringCacheSize;

    private static int driverPropsIndex;

    private static int urlArgCount;

    private static long seedE;

    private static int urlStringIndex;

    private static int urlPropsIndex;

    private static int urlLabelIndex;

    private static int urlObjectIndex;

    private static long seedD;

    private static int urlBoolIndex;

    private static int maskOnes;

    private static int shiftMaskA;

    private static long seedKey;

    private static long seedA;

    private static int messageKey;

    private static int maskNeg;

    private static int propsIndex;

    private static int connArgCount;

    /**
     * Field initializers run in textual order before the static block, so this value is ready when
     * the block starts.
     */
    private static int zeroIndex = Integer.reverse(0);

    private static int dependencyCount = Integer.reverse(Integer.MIN_VALUE);

    private static int fallbackUrlIndex;

    private static int encodedCacheSize;

    private static int fallbackPropsIndex;

    private static int fallbackArgCount;

    private static int fallbackNullIndexA;

    private static int fallbackNullIndexB;

    private static int fallbackBoolIndex;

    private static int autoCommitFlag;

    private static long seedB;

    private static int classNameKey;

    // Sizes, indexes and keys used by the reflective calls and the string table
    static {
        // The pattern x >>> n | x << ~n + 1 rotates x right by n, since ~n + 1 equals -n and Java
        // keeps only five bits of an int shift count; for example 8 rotated right by 35 acts as
        // rotating by 3 and gives 1.
        classNameKey = 0 >>> 89 | 0 << ~89 + 1;
        // Integer.reverse and Long.reverse flip bit order end to end; for example
        // Integer.reverse(1) gives Integer.MIN_VALUE.
        allBitsMask = Integer.reverse(-1);
        seedC = Long.reverse(-5616643823633180579L);
        driverArgCount = 64 >>> 101 | 64 << ~101 + 1;
        driverStringIndex = (0 >>> 26 | 0 << ~26 + 1) & ~0;
        driverPropsIndex = 2097152 >>> 53 | 2097152 << ~53 + 1;
        urlArgCount = 40960 >>> 77 | 40960 << -77;
        urlStringIndex = (0 >>> 165 | 0 << ~165 + 1) & ~0;
        urlPropsIndex = (268435456 >>> 124 | 268435456 << -124) & ~0;
        urlLabelIndex = 8 >>> 162 | 8 << -162;
        urlObjectIndex = Integer.reverse(-1073741824);
        urlBoolIndex = (32 >>> 99 | 32 << ~99 + 1) & ~0;
        messageKey = (64 >>> 70 | 64 << ~70 + 1) & ~0;
        seedD = Long.reverse(-5616643823633180579L);
        shiftMaskA = Integer.reverse(0x40000000);
        maskOnes = Integer.reverse(-1);
        seedA = Long.reverse(-5616643823633180579L);
        maskNeg = (-1073741824 >>> 222 | -1073741824 << ~222 + 1) & ~0;
        seedE = Long.reverse(-3310800814419486627L);
        seedB = Long.reverse(6917529027641081856L);
        connArgCount = Integer.reverse(0x40000000);
        driverPathIndex = 0 >>> 173 | 0 << -173;
        propsIndex = Integer.reverse(-2147483648);
        fallbackArgCount = Integer.reverse(-1610612736);
        fallbackUrlIndex = Integer.reverse(0);
        fallbackPropsIndex = 4096 >>> 236 | 4096 << ~236 + 1;
        fallbackNullIndexA = 32768 >>> 78 | 32768 << ~78 + 1;
        fallbackNullIndexB = Integer.reverse(-1073741824);
        fallbackBoolIndex = Integer.reverse(0x20000000);
        autoCommitFlag = Integer.reverse(0);
        stringCacheSize = (262144 >>> 48 | 262144 << ~48 + 1) & ~0;
        encodedCacheSize = (64 >>> 132 | 64 << -132) & ~0;
        // Both arrays must exist before initStrings, which writes into encryptedStrings.
        decryptedStrings = new String[stringCacheSize];
        encryptedStrings = new String[encodedCacheSize];

        initStrings();
    }

    // Looked up by name from bootstrapCallSite
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key comes from the caller's seed XORed with two constants, so each call site's
        // seed decides the key used for that index.
        long key = seed ^ 6L ^ 0x560a5f76d6b67a50L;

        // Decrypts only on the first request for an index; later calls return the cached text.
        if (decryptedStrings[index] == null) {
            SecretKeyFactory secretKeyFac;
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFac = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory becomes an unchecked exception, so
                // callers see no checked algorithm error.
                throw new RuntimeException(CipherTexts.decode("", (byte) 13, 70));
            }

            // Splits the long key into eight big-endian bytes: a key of 0x0102030405060708 gives
            // bytes 01 through 08, which DESKeySpec takes as the key material.
            byte[] word = new byte[8];
            word[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                word[i] = (byte) ((key << (i * 8)) >>> 56);
            }

            SecretKey key2 = secretKeyFac.generateSecret(new DESKeySpec(word));
            // An all-zero eight-byte IV matches the cipher's block size; the same IV is used for
            // every index.
            cipher.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(new byte[8]));

            // Bad Base64 throws IllegalArgumentException, while a wrong key usually shows up as
            // BadPaddingException from doFinal.
            byte[] array1 = Base64.getDecoder().decode(encryptedStrings[index]);
            byte[] array2 = cipher.doFinal(array1);

            decryptedStrings[index] = new String(array2, StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    /**
     * Finds a static method of this class by a name and a descriptor string, then adapts it with
     * asType to the call site's type; a type that cannot be converted fails here and is reported
     * with the site's name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String callSiteMethodName, MethodType callSiteType) {
        try {
            return new MutableCallSite(lookup.findStatic(FileDatabaseConnector.class,
                            new String(new byte[] {97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(BootstrapTexts.decode("", (byte) 119, 70),
                                    FileDatabaseConnector.class.getClassLoader()))
                    .asType(callSiteType));
        } catch (Exception e) {
            throw new RuntimeException(LinkTexts.read("", (byte) 119, 65) + callSiteMethodName
                    + BootstrapTexts.fetch("", (byte) 119, 66) + callSiteType.toString(), e);
        }
    }

    /**
     * Builds a cipher from the key derived from seedKey, then fills the first four slots of the
     * ciphertext table.
     */
    private static void initStrings() {
        try {
            seedKey = -5036204731476365237L;
            long key = seedKey ^ 0x560a5f76d6b67a50L;
            String alg = new String(new byte[] {}, StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(alg);
            SecretKeyFactory secretKeyFac = SecretKeyFactory.getInstance(alg);

            byte[] word = new byte[8];
            word[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                word[i] = (byte) ((key << (i * 8)) >>> 56);
            }

            Key key2 = secretKeyFac.generateSecret(new DESKeySpec(word));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, key2, iv);

            // With taskCount set to one, the loop runs once, with taskId 0.
            int taskCount = 1;
            for (int taskId = 0; taskId < taskCount; taskId++) {
                switch (taskId) {
                    case 0:
                        encryptedStrings[0] = SealedStrings.obtain("", (byte) 35, 69);
                        encryptedStrings[1] = PackedStrings.read("", (byte) 35, 65);
                        encryptedStrings[2] = ScrambledStrings.resolve("", (byte) 35, 67);
                        encryptedStrings[3] = PackedStrings.load("", (byte) 35, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = EncodedStrings.resolve("", (byte) 35, 67);
                        encryptedStrings[1] = HiddenStrings.decode("", (byte) 35, 70);
                        encryptedStrings[2] = MaskedStrings.obtain("", (byte) 35, 69);
                        encryptedStrings[3] = CodedStrings.resolve("", (byte) 35, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = VeiledStrings.fetch("", (byte) 35, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = ObscuredStrings.decode("", (byte) 35, 70);
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the original throwable without wrapping; since this runs during class
            // initialization, the JVM reports a non-Error as ExceptionInInitializerError.
            throw sneakyThrow(throwable);
        }

    }

    /**
     * T erases to Throwable, so the cast is unchecked and checked exceptions leave without being
     * declared; the RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Call site in cell 0, linked through the bootstrap handle in cell 1.
     */
    private static String linkSite0(int index, long seed) {
        ExplicitCallSite linked = ExplicitCallSite.cells.get(0);
        if (linked == null) {
            try {
                linked = ExplicitCallSite.keep(0, ExplicitCallSite.site(linkHandle(), MethodHandles.lookup(), "", linkSiteType()), null);
            } catch (LinkageError error) {
                // A linking error is stored in the cell, so later calls rethrow the same error
                // instead of linking again.
                linked = ExplicitCallSite.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs an exact (int, long) to String target; site checked that type when
            // linking.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ExplicitCallSite.pass(thrown);
        }
    }

    /**
     * One bootstrap handle in cell 1 is shared by all four call sites, so it is looked up once.
     */
    private static MethodHandle linkHandle() {
        ExplicitCallSite linked = ExplicitCallSite.cells.get(1);
        if (linked == null) {
            try {
                linked = ExplicitCallSite.keep(1, MethodHandles.lookup().findStatic(FileDatabaseConnector.class, "", linkHandleType()), null);
            } catch (ReflectiveOperationException failure) {
                // Reflective failures become a matching LinkageError so they fit the cell's error
                // slot.
                linked = ExplicitCallSite.keep(1, null, ExplicitCallSite.failure(failure));
            } catch (LinkageError error) {
                linked = ExplicitCallSite.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrapCallSite's (Lookup, String, MethodType) parameters and its Object return
     * type.
     */
    private static MethodType linkHandleType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This type is passed as the third bootstrap argument, and site compares the linked target's
     * type against it.
     */
    private static MethodType linkSiteType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as linkSite0 but uses cell 2.
     */
    private static String linkSite1(int index, long seed) {
        ExplicitCallSite linked = ExplicitCallSite.cells.get(2);
        if (linked == null) {
            try {
                linked = ExplicitCallSite.keep(2, ExplicitCallSite.site(linkHandle(), MethodHandles.lookup(), "", linkSiteType()), null);
            } catch (LinkageError error) {
                linked = ExplicitCallSite.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ExplicitCallSite.pass(thrown);
        }
    }

    /**
     * Same as linkSite0 but uses cell 3.
     */
    private static String linkSite2(int index, long seed) {
        ExplicitCallSite linked = ExplicitCallSite.cells.get(3);
        if (linked == null) {
            try {
                linked = ExplicitCallSite.keep(3, ExplicitCallSite.site(linkHandle(), MethodHandles.lookup(), "", linkSiteType()), null);
            } catch (LinkageError error) {
                linked = ExplicitCallSite.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ExplicitCallSite.pass(thrown);
        }
    }

    /**
     * Same as linkSite0 but uses cell 4.
     */
    private static String linkSite3(int index, long seed) {
        ExplicitCallSite linked = ExplicitCallSite.cells.get(4);
        if (linked == null) {
            try {
                linked = ExplicitCallSite.keep(4, ExplicitCallSite.site(linkHandle(), MethodHandles.lookup(), "", linkSiteType()), null);
            } catch (LinkageError error) {
                linked = ExplicitCallSite.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ExplicitCallSite.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site, holding either the linked value or the linkage error
    private static final class ExplicitCallSite {
        /**
         * Five cells: 0, 2, 3 and 4 hold call sites, 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<ExplicitCallSite> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        ExplicitCallSite(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ExplicitCallSite keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets the first writer win; a thread that loses the race reads back the
            // winner's entry, so all threads share one link or one error.
            cells.compareAndSet(cell, null, new ExplicitCallSite(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A stored linking error is thrown again on every use.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, because arguments arrive as lookup,
                // name, type.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two bootstrap parameters, the first a Lookup; the bootstrap's
                // result then passes through an identity handle of the class in arguments[2],
                // which casts it to that class.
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
         * A LinkageError cause is returned as is; otherwise a LinkageError is chosen to match the
         * exception's kind.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for access,
            // method and field failures.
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
            // The new error's cause is the original cause when there is one, else the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any throwable without a checked declaration, in the same way as sneakyThrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
