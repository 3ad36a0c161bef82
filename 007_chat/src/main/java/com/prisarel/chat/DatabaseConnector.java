/*
 * Opens JDBC connections to a database kept in a single file, and picks one of two driver paths
 * when the connector is built. When the source's settings are in DEFAULT mode and enabled, a class
 * is loaded by name and connections later come from DriverManager. Otherwise a driver class is
 * loaded through a plugin class loader, and its (String, String, Properties) constructor is kept
 * and called for each connection. Every class name, URL prefix and error text is held as Base64
 * ciphertext, decrypted on first use and cached. The decrypt helpers reach the decryption through
 * call sites that are linked once and stored in CallSiteLinkage slots.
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
import java.sql.DriverManager;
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
 * Gives ConnectionHolder its connections through openConnection; instances come only from create,
 * which forwards to the private constructor.
 */
public class DatabaseConnector extends ConnectionHolder {

    /**
     * Absolute path of the database file; it is appended to the decrypted URL prefix and also
     * passed as the driver constructor's second argument.
     */
    private final String filePath;
    /**
     * Properties handed unchanged to the driver on every connection, on either path.
     */
    private final Properties config;

    /**
     * Driver constructor taking (String, String, Properties); it is null on the DriverManager
     * path, and openConnection uses that null to choose its path.
     */
    private final Constructor<?> constructor;

    /**
     * Settles the driver path first and then makes sure the parent directory exists, so a failed
     * class load or mkdirs aborts construction with a RuntimeException before any field is set.
     */
    private DatabaseConnector(CacheValue<?> source, File file, Properties config) {
        // Class.forName loads and initialises the named class but keeps nothing; openConnection
        // then asks DriverManager instead.
        if (source.getSettings().getMode() == ChatMode.DEFAULT && source.getSettings().isEnabled()) {
            try {
                Class.forName(decryptClassName(classNameIndex, classNameKey));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(decryptErrorMessage(errorIndex, errorKeyA ^ errorKeyB), e);
            }
            constructor = null;
        } else {
            ClassVerifier verifier = source.getConfig();
            PluginClassLoader loader = verifier.createLoader(
                    CipherMode.FIRST, CipherMode.SECOND, CipherMode.THIRD
            );

            try {
                // A missing class, or one without a public (String, String, Properties)
                // constructor, is wrapped in an unchecked exception and stops construction.
                Class<?> driver = loader.loadClass(decryptDriverClass(driverIndex, driverKeyA ^ driverKeyB));
                constructor = driver.getConstructor(String.class, String.class, Properties.class);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        // getAbsoluteFile comes first because a bare relative name such as chat.db has a null
        // parent as a plain File, but an absolute one does not.
        File parent = file.getAbsoluteFile().getParentFile();
        // mkdirs is tried only when the directory is missing, and a false result means it could
        // not be made. The message is the decrypted prefix, then the parent path, then the
        // decrypted suffix.
        if (!parent.exists() && !parent.mkdirs()) {
            throw new RuntimeException(
                    decryptParentError(parentErrIndex, parentKeyA ^ parentKeyB) + parent + decryptPathSuffix(suffixIndex, suffixKeyA ^ suffixKeyB)
            );
        }
        this.filePath = file.getAbsolutePath();
        this.config = config;
    }

    /**
     * Plain factory; the settings of source decide the driver path inside the constructor, and
     * dbFile may be relative.
     */
    public static DatabaseConnector create(CacheValue<?> source, File dbFile, Properties config) {
        return new DatabaseConnector(source, dbFile, config);
    }

    @Override
    protected DatabaseConfig getErrorHandler() {
        return DatabaseConfig.DEFAULT;
    }

    /**
     * Each call builds a fresh Connection: through the kept driver constructor when there is one
     * (URL, file path, properties), otherwise through DriverManager.
     */
    @Override
    protected Connection openConnection() throws SQLException {
        if (constructor != null) {
            try {
                // The prefix index is urlMaskA & urlMaskB, which is 5 & -1 = 5, so slot 5 of the
                // string tables is used.
                return (Connection) constructor.newInstance(decryptPrefix(urlMaskA & urlMaskB, urlKey) + filePath, filePath, config);
            } catch (ReflectiveOperationException e) {
                // newInstance wraps whatever the driver throws in InvocationTargetException, so an
                // SQLException cause is rethrown as is to keep this method's throws contract; any
                // other reflective failure becomes unchecked.
                if (e.getCause() instanceof SQLException) {
                    throw (SQLException) e.getCause();
                } else {
                    throw new RuntimeException(e);
                }
            }
        }
        // urlIndex works out to 6, and the key pair is XORed the same way as at the other call
        // sites.
        return DriverManager.getConnection(decryptUrl(urlIndex, urlKeyA ^ urlKeyB) + filePath, config);
    }

    // Bootstrap for the string call sites; binds them to the static method a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found handle is adapted with asType to the type the call site asks for. A lookup
            // failure is reported with the requested name and type appended to the message.
            return new MutableCallSite(lookup.findStatic(DatabaseConnector.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder29.decodeD("", (byte) 17, 68), DatabaseConnector.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ConfigCipher.decodeD("", (byte) 17, 68) + name + StringDecoder07.decodeB("", (byte) 17, 66) + type.toString(), e);
        }
    }

    /**
     * Fills encodedStrings2 slots 0 through 6, one per index the decrypt helpers use. It needs
     * both arrays to exist already, which the static block ensures.
     */
    private static void initStrings() {
        try {
            long tmpKey = 4980996863718871724L;
            initKey = tmpKey;
            long seedKey = tmpKey ^ 0x82855e8caabecdf4L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((seedKey << (8 * i)) >>> 56);
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            for (int index = 0; index < 1; index++) {
                switch (index) {
                    case 0:
                        encodedStrings2[0] = StringDecodeException.decodeA("", (byte) 31, 65);
                        encodedStrings2[1] = StringDecoderQ.decodeF("", (byte) 31, 70);
                        encodedStrings2[2] = StringDecoderM.decodeE("", (byte) 31, 69);
                        encodedStrings2[3] = LabelStringDecryptor.decodeB("", (byte) 31, 66);
                        encodedStrings2[4] = StringDecodeException.decodeB("", (byte) 31, 66);
                        encodedStrings2[5] = StringDecoderQ.decodeD("", (byte) 31, 68);
                        encodedStrings2[6] = StringDecoder29.decodeC("", (byte) 31, 67);
                        break;
                    case 1:
                        encodedStrings2[0] = LabelStringDecryptor.decodeE("", (byte) 31, 69);
                        encodedStrings2[1] = StringDecoder23.decodeB("", (byte) 31, 66);
                        encodedStrings2[2] = DescriptorDecoder.decodeF("", (byte) 31, 70);
                        encodedStrings2[3] = StringDecoder12.decodeE("", (byte) 31, 69);
                        encodedStrings2[4] = ErrorTextDecoder.decodeF("", (byte) 31, 70);
                        encodedStrings2[5] = StringDecoderG.decodeE("", (byte) 31, 69);
                        encodedStrings2[6] = StringDecoder06.decodeD("", (byte) 31, 68);
                        break;
                    case 2:
                        encodedStrings2[0] = StringDecoder18.decodeD("", (byte) 31, 68);
                        break;
                    case 4:
                        encodedStrings2[0] = StringDecoderQ.decodeA("", (byte) 31, 65);
                        break;
                    default:
                        continue;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow. Because this
            // runs during class initialisation, it surfaces wrapped in ExceptionInInitializerError
            // and leaves the class unusable.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The generic cast lets a checked Throwable leave a method that declares none; the cast is
     * erased, so the original object is thrown, and the RuntimeException return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decrypts and caches the string at the given index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants before use, so the value a caller
        // passes is not the key bytes themselves.
        key ^= 0x2b;
        key ^= 0x82855e8caabecdf4L;
        // Once a slot is filled, later calls return it straight away without looking at key.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MessageDecryptor.decodeF("", (byte) 14, 70));
            }
            byte[] keyBytes = new byte[8];
            // Splits the long into eight big-endian bytes, byte i being bits 63-8i down to 56-8i;
            // for example, 0x0102030405060708 gives 01, 02 and so on up to 08, the eight bytes
            // DESKeySpec reads.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (8 * i)) >>> 56);
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // A wrong key or a corrupt entry fails in doFinal with BadPaddingException or
            // IllegalBlockSizeException, which are declared here and not caught.
            byte[] decoded = Base64.getDecoder().decode(encodedStrings2[index]);
            byte[] decrypted = cipher.doFinal(decoded);
            decodedStrings[index] = new String(decrypted, StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * The (int, long) to String shape of the decrypt helpers; site checks the linked target
     * against exactly this type.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Shape of a bootstrap method: a lookup, a name and a requested type go in, and the call site
     * comes out as Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Records one linkage attempt as either the linked value or the LinkageError it failed with,
     * so a failed link fails the same way on every later call instead of being retried.
     */
    private static final class CallSiteLinkage {
        /**
         * Eight slots: slot 1 holds the bootstrap handle, and slots 0 and 2 to 7 each hold the
         * call site of one decrypt helper.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first record stored for a slot. A thread that loses the
         * race gets the winner's record back, so all callers of one slot share one result.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and repeats the JVM's linkage checks: the
         * result must be a CallSite whose target type equals args[2]. Errors pass through
         * unchanged, and anything else is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrapHandle, Object... args) {
            try {
                Object value = bootstrapHandle.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrapHandle, Object... args) {
            try {
                if (bootstrapHandle.type().parameterCount() < 2 || bootstrapHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapHandle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to the matching Error, and any other
         * type becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException throwable) {
            if (throwable.getCause() instanceof LinkageError) {
                return (LinkageError) throwable.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(throwable.getMessage());
            if (throwable instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(throwable.getMessage());
            }
            if (throwable instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(throwable.getMessage());
            }
            if (throwable instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(throwable.getMessage());
            }
            // The underlying cause is attached when present, else the reflective exception itself,
            // so the trace still shows the first failure.
            linkage.initCause(throwable.getCause() == null ? throwable : throwable.getCause());
            return linkage;
        }

        /**
         * Same unchecked rethrow as sneakyThrow; it lets a Throwable from invokeExact leave the
         * decrypt helpers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Looks the bootstrap method up once and keeps the result in slot 1. A lookup failure is kept
     * as a LinkageError and thrown by get on this call and every later one.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(
                                DatabaseConnector.class, "", bootstrapType()
                        ),
                        null
                );
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Links slot 0 on first use by running the bootstrap through site, then calls the call site's
     * current target with index and key.
     */
    private static String decryptPrefix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        0, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", stringType()
                ), null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, (int, long)
            // returning String, and the String cast is part of that type.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            // Checked exceptions from decryption, such as BadPaddingException, leave unwrapped
            // through pass.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same linking and call as decryptPrefix, on slot 2; it gives the DriverManager URL prefix.
     */
    private static String decryptUrl(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        2, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", stringType()
                ), null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 3; gives the class name loaded with Class.forName on the DEFAULT path.
     */
    private static String decryptClassName(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        3, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", stringType()
                ), null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 4; gives the message used when that class is missing.
     */
    private static String decryptErrorMessage(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        4, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", stringType()
                ), null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 5; gives the driver class name loaded through the plugin class loader.
     */
    private static String decryptDriverClass(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        5, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", stringType()
                ), null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 6; gives the text placed before the parent path when mkdirs fails.
     */
    private static String decryptParentError(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        6, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", stringType()
                ), null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 7; gives the text placed after that parent path.
     */
    private static String decryptPathSuffix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        7, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", stringType()
                ), null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Plaintext cache by index, filled lazily; a null entry means that index has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts by index, written by initStrings.
     */
    private static String[] encodedStrings2;
    private static long initKey;
    /**
     * Integer.reverse of 0xE0000000 is 7, so both arrays get seven slots, indices 0 to 6.
     */
    private static int decodedCount = Integer.reverse(-536870912);
    private static int encodedCount = Integer.reverse(-536870912);
    /**
     * classNameKey and urlKey hold the same value, and every A/B key pair below holds the same two
     * values, so each call site passes a key built the same way.
     */
    private static long classNameKey = Long.reverse(-2212900692128955230L);
    private static int classNameIndex = 0;
    /**
     * 16 rotated right by 4 gives 1. Further down, driverIndex is 2 and suffixIndex is 4, each
     * from reversing a single set bit.
     */
    private static int errorIndex = (16 >>> 4) | (16 << -4);
    private static long errorKeyA = Long.reverse(3839937207056991394L);
    private static long errorKeyB = Long.reverse(-3170534137668829184L);
    private static int driverIndex = Integer.reverse(1073741824);
    private static long driverKeyA = Long.reverse(3839937207056991394L);
    private static long driverKeyB = Long.reverse(-3170534137668829184L);
    /**
     * 1572864 is 3 << 19, and shifts by 243 and -243 act as 19 and 13, a right rotation by 19 that
     * gives 3.
     */
    private static int parentErrIndex = (1572864 >>> 243) | (1572864 << ~243 + 1);
    private static long parentKeyA = Long.reverse(3839937207056991394L);
    private static long parentKeyB = Long.reverse(-3170534137668829184L);
    private static int suffixIndex = Integer.reverse(536870912);
    private static long suffixKeyA = Long.reverse(3839937207056991394L);
    private static long suffixKeyB = Long.reverse(-3170534137668829184L);
    /**
     * urlMaskA is 20 rotated right by 2, which is 5, and urlMaskB is all ones, so their AND in
     * openConnection stays 5.
     */
    private static int urlMaskA = (20 >>> 34) | (20 << -34);
    private static int urlMaskB = Integer.reverse(-1);
    private static long urlKey = Long.reverse(-2212900692128955230L);
    /**
     * 48 rotated right by 3 gives 6, the last slot.
     */
    private static int urlIndex = (48 >>> 195) | (48 << ~195 + 1);
    private static long urlKeyA = Long.reverse(3839937207056991394L);
    private static long urlKeyB = Long.reverse(-3170534137668829184L);

    static {
        // Java runs static initializers in textual order, so the field initializers above have
        // already set both counts to 7; moving this block above them would size both arrays at
        // zero.
        decodedStrings = new String[decodedCount];
        encodedStrings2 = new String[encodedCount];
        initStrings();
    }
}
