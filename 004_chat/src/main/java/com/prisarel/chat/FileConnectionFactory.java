/*
 * Opens file-backed SQL connections for the path it is given, choosing between two driver sources
 * once, in the constructor. When the bridge's formatter is STANDARD and enabled, it checks that a
 * driver class is on the classpath and later goes through DriverManager. Otherwise it loads a
 * connection class from an isolated class loader and calls that class's constructor directly.
 * Every string literal it needs (class names, URL prefixes, error text) is stored encrypted and
 * decrypted on first use by the static method a. Each accessor reaches a through its own lazily
 * linked call site, cached in a shared cell array.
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

/**
 * Requires a PluginBridge whose formatter, repository and dependency list are set up before create
 * is called, since the constructor reads all of them.
 */
public class FileConnectionFactory extends AbstractDatabase {

    /**
     * Each index/key pair feeds one string accessor, and the index selects a slot in the
     * seven-entry string arrays. Int shifts use only the low five bits of the count, so 0 >>> 210
     * | 0 << -210 is simply 0.
     */
    private static int driverClassIndex = 0 >>> 210 | 0 << -210;
    private static long driverClassKey = Long.reverse(-2662285865761835611L);
    private static long driverClassMask = Long.reverse(-4899916394579099648L);
    /**
     * Works out to 1: 105 & 31 = 9, so 512 >>> 9 = 1, while -105 & 31 = 23 gives 512 << 23 = 2^32,
     * which overflows an int to 0.
     */
    private static int missingDriverIndex = 512 >>> 105 | 512 << ~105 + 1;
    private static long missingDriverKey = Long.reverse(7425777299548075429L);
    /**
     * Works out to 2: 32 >>> (36 & 31 = 4) = 2, and 32 << 28 overflows to 0.
     */
    private static int connectionClassIndex = (32 >>> 36 | 32 << ~36 + 1) & ~0;
    private static long connectionClassKey = Long.reverse(7425777299548075429L);
    /**
     * Works out to 3: 196608 is 3 × 2^16, so shifting right by 16 gives 3, and shifting left by 16
     * overflows to 0.
     */
    private static int directoryErrorIndex = (196608 >>> 112 | 196608 << -112) & ~0;
    private static long directoryErrorKey = Long.reverse(-2662285865761835611L);
    private static long directoryErrorMask = Long.reverse(-4899916394579099648L);
    /**
     * Bit 29 reversed becomes bit 2, so this index is 4.
     */
    private static int directorySuffixIndex = Integer.reverse(536870912);
    private static long directorySuffixKey = Long.reverse(7425777299548075429L);
    /**
     * Works out to 5: 20480 is 5 × 2^12, so 20480 >>> 12 = 5, and the left shift by 20 overflows
     * to 0.
     */
    private static int connectionUrlIndex = 20480 >>> 108 | 20480 << -108;
    private static long connectionUrlKey = Long.reverse(7425777299548075429L);
    /**
     * Bits 29 and 30 reversed become bits 2 and 1, so this index is 6.
     */
    private static int driverUrlIndex = Integer.reverse(1610612736);
    private static long driverUrlKey = Long.reverse(-2662285865761835611L);
    private static long driverUrlMask = Long.reverse(-4899916394579099648L);
    /**
     * Set only by loadEncodedStrings and used there to derive the key for the startup cipher.
     */
    private static long stringSeed;
    /**
     * Parallel arrays indexed by callId. encodedStrings holds Base64 ciphertext, and
     * decodedStrings caches each decrypted plaintext after its first use.
     */
    private static String[] decodedStrings, encodedStrings;
    static {
        // Integer.reverse of -536870912 (bits 29 to 31 set) gives 7, matching the indices 0 to 6
        // used by the accessors.
        decodedStrings = new String[Integer.reverse(-536870912)];
        encodedStrings = new String[Integer.reverse(-536870912)];
        // Must run after both arrays are allocated, because it writes into encodedStrings.
        loadEncodedStrings();
    }
    /**
     * Absolute path of the database file, appended to the URL prefix on every connection.
     */
    private final String path;
    private final Properties properties;
    /**
     * Null selects the DriverManager path in openConnection. Non-null means connections are built
     * by reflection from the isolated loader.
     */
    private final Constructor<?> connectionConstructor;

    public static FileConnectionFactory create(final PluginBridge<?> bridge, final File sqliteFile, final Properties properties) {
        return new FileConnectionFactory(bridge, sqliteFile, properties);
    }

    /**
     * Resolves the driver source first and the parent directory second, so a missing driver fails
     * before any directory is created.
     */
    private FileConnectionFactory(final PluginBridge<?> bridge, final File sqliteFile, final Properties properties) {
        Constructor<?> constructor;
        if (bridge.getFormatter().getType() == ChatChannelType.STANDARD && bridge.getFormatter().isEnabled()) {
            try {
                // Only checks that the class can be loaded. A ClassNotFoundException becomes a
                // RuntimeException carrying the decrypted message.
                Class.forName(driverClassName(driverClassIndex, driverClassKey ^ driverClassMask));
            } catch (ClassNotFoundException ex) {
                throw new RuntimeException(missingDriverMessage(missingDriverIndex, missingDriverKey), ex);
            }
            constructor = null;
        } else {
            final BootstrapFactory repository = bridge.getRepository();
            // These three dependencies make up the isolated class loader's classpath, and the
            // connection class is looked up only inside it.
            Dependency[] dependencies = {Dependencies.DRIVER_CORE, Dependencies.DRIVER_NATIVE, Dependencies.DRIVER_API};
            IsolatedClassLoader classLoader = repository.createClassLoader(dependencies);

            Class<?> c = null;
            try {
                c = classLoader.loadClass(connectionClassName(connectionClassIndex, connectionClassKey));
                // The (String, String, Properties) signature must match the three arguments
                // openConnection passes to newInstance. A lookup failure aborts construction.
                constructor = c.getConstructor(String.class, String.class, Properties.class);
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException(ex);
            }
        }
        this.connectionConstructor = constructor;
        final File parentFile = sqliteFile.getAbsoluteFile().getParentFile();
        // Succeeds when the directory already exists or mkdirs creates it. A failed mkdirs throws
        // with the parent path placed between two decrypted text fragments.
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            throw new RuntimeException(directoryErrorMessage(directoryErrorIndex, directoryErrorKey ^ directoryErrorMask) + parentFile
                    + directoryErrorSuffix(directorySuffixIndex, directorySuffixKey));
        }
        path = sqliteFile.getAbsolutePath();
        this.properties = properties;
    }

    @Override
    public ChannelMode getPlugin() {
        return ChannelMode.FILE;
    }

    /**
     * The connection URL is the decrypted prefix for the chosen mode followed by the absolute
     * path.
     */
    @Override
    protected Connection openConnection() throws SQLException {
        if (connectionConstructor != null) {
            try {
                // Passes the URL, the bare path and the caller's properties, in that order, to the
                // reflected constructor.
                return (Connection) connectionConstructor.newInstance(connectionUrlPrefix(connectionUrlIndex, connectionUrlKey) + path, path, properties);
            } catch (ReflectiveOperationException ex) {
                // An exception thrown inside the reflected constructor arrives wrapped, so an
                // SQLException cause is unwrapped to give callers the same exception type as the
                // DriverManager path.
                if (ex.getCause() instanceof SQLException) {
                    throw (SQLException) ex.getCause();
                } else {
                    throw new RuntimeException(ex);
                }
            }
        }
        return DriverManager.getConnection(driverUrlPrefix(driverUrlIndex, driverUrlKey ^ driverUrlMask) + path, properties);
    }

    /**
     * Builds a MutableCallSite whose target is a static method of this class, found by name and
     * descriptor and adapted with asType to the requested type. Any failure becomes a
     * RuntimeException that names the site and its type.
     */
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            return new MutableCallSite(lookup
                    .findStatic(FileConnectionFactory.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(SignatureCodec.decrypt("", (byte) 13, 66), FileConnectionFactory.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(MessageFormatter.unmask("", (byte) 13, 67) + name + MessageCodec.reveal("", (byte) 13, 70) + type.toString(), ex);
        }
    }

    // Decrypts the string stored at the given index once and caches the result.
    private static String a(int callId, long dynamicKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The accessor's dynamicKey is XORed with two constants, so the same stored ciphertext
        // decrypts only with the key pair recorded in the static fields.
        final long key = dynamicKey ^ 0x3dL ^ 0x89608120042dfc31L;
        // Decryption runs once per callId. Later calls return the cached string, though two
        // threads racing here may both decrypt and write the same value.
        if (decodedStrings[callId] == null) {
            final Cipher cipher;
            final SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MessageCodec.unscramble("", (byte) 124, 68));
            }
            // Spreads the 64-bit key into eight bytes, most significant first. keyBytes[i] takes
            // bits 63-8i down to 56-8i, so for i = 1, key << 8 >>> 56 yields the second-highest
            // byte.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
            }
            // Uses an all-zero eight-byte IV, the block size a DES key implies.
            final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            final Key secret = factory.generateSecret(new DESKeySpec(keyBytes));

            cipher.init(Cipher.DECRYPT_MODE, secret, iv);
            // The stored text is Base64 that decodes to ciphertext, and the decrypted bytes are
            // read as UTF-8.
            decodedStrings[callId] =
                    new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[callId])), StandardCharsets.UTF_8);
        }
        return decodedStrings[callId];
    }

    /**
     * Fills encodedStrings during class initialization, so any failure here stops the class from
     * initializing at all.
     */
    private static void loadEncodedStrings() {
        try {
            int i, j;
            stringSeed = -6507950972431126309L;
            // Derives the key the same way as a, but starting from stringSeed instead of an
            // accessor's key.
            long key = stringSeed ^ 0x89608120042DFC31L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            Key secret = factory.generateSecret(new DESKeySpec(keyBytes));

            cipher.init(Cipher.DECRYPT_MODE, secret, iv);
            i = 1;
            // With i set to 1 the loop body runs once, for j = 0, so only case 0 writes the array,
            // filling slots 0 to 6.
            for (j = 0; j < i; j++) {
                switch (j) {
                    case 0:
                        encodedStrings[0] = LabelCodec.unscramble("", (byte) 15, 68);
                        encodedStrings[1] = StringDecoder16.restore("", (byte) 15, 69);
                        encodedStrings[2] = StringDecoderO.restore("", (byte) 15, 69);
                        encodedStrings[3] = ErrorCodec.decode("", (byte) 15, 65);
                        encodedStrings[4] = StringDecoder10.decode("", (byte) 15, 65);
                        encodedStrings[5] = MessageFormatter.decode("", (byte) 15, 65);
                        encodedStrings[6] = StringDecoder15.reveal("", (byte) 15, 70);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder18.unscramble("", (byte) 15, 68);
                        encodedStrings[1] = DescriptorCodec.decrypt("", (byte) 15, 66);
                        encodedStrings[2] = StringDecoderF.unmask("", (byte) 15, 67);
                        encodedStrings[3] = MessageCodec.restore("", (byte) 15, 69);
                        encodedStrings[4] = ValueCodec.unscramble("", (byte) 15, 68);
                        encodedStrings[5] = StringDecoder13.reveal("", (byte) 15, 70);
                        encodedStrings[6] = TextCodec.restore("", (byte) 15, 69);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder15.decode("", (byte) 15, 65);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder16.unmask("", (byte) 15, 67);
                        break;
                }
            }
        } catch (Throwable ex) {
            // rethrow lets checked exceptions from the cipher setup leave the static initializer
            // without being wrapped here.
            throw rethrow(ex);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable propagates
        // unchanged. The RuntimeException return type exists only so callers can write throw
        // rethrow(...).
        throw (T) throwable;
    }

    /**
     * Each accessor owns one cell: 0 here, then 2 to 7 for the others, while cell 1 holds the
     * shared bootstrap handle. Reusing a cell number would return another accessor's call site.
     */
    private static String driverClassName(int callId, long dynamicKey) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(0);
        if (site == null) {
            try {
                // A link failure is recorded in the cell, so later calls rethrow the same error
                // instead of linking again.
                site = CallSiteLinkage.keep(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", FileConnectionFactory.siteType()), null);
            } catch (LinkageError linkageError) {
                site = CallSiteLinkage.keep(0, null, linkageError);
            }
        }

        try {
            // invokeExact needs the call site's type to be exactly (int, long)String, which link
            // has already checked against siteType.
            return (String) ((CallSite) site.get()).getTarget().invokeExact(callId, dynamicKey);
        } catch (Throwable error) {
            // Lets anything thrown by the target, checked or not, propagate without wrapping.
            throw CallSiteLinkage.passThrough(error);
        }
    }

    /**
     * Resolves the bootstrap method once and shares it across all accessors through cell 1. A
     * lookup failure is converted to a LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(1);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(FileConnectionFactory.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException roe) {
                // toLinkageError turns the checked reflective exception into the matching
                // unchecked error so it can be cached and thrown from get.
                cs = CallSiteLinkage.keep(1, null, CallSiteLinkage.toLinkageError(roe));
            } catch (LinkageError notCheckedExc) {
                cs = CallSiteLinkage.keep(1, null, notCheckedExc);
            }
        }
        // get throws the cached error if linking failed, so this cast runs only for a successful
        // handle.
        return (MethodHandle) cs.get();
    }

    /**
     * Has the standard bootstrap shape (Lookup, String, MethodType)Object, which bootstrap
     * implements.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Must stay identical to a's parameter and return types, since link compares the site's target
     * type against it.
     */
    private static MethodType siteType() {
        return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
    }

    /**
     * Same pattern as driverClassName, using cell 2.
     */
    private static String missingDriverMessage(int callId, long dynamicKey) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(2);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", FileConnectionFactory.siteType()), null);
            } catch (LinkageError linkageError) {
                site = CallSiteLinkage.keep(2, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(callId, dynamicKey);
        } catch (Throwable error) {
            throw CallSiteLinkage.passThrough(error);
        }
    }

    /**
     * Same pattern, using cell 3.
     */
    private static String connectionClassName(int callId, long dynamicKey) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(3);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", FileConnectionFactory.siteType()), null);
            } catch (LinkageError linkageError) {
                site = CallSiteLinkage.keep(3, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(callId, dynamicKey);
        } catch (Throwable error) {
            throw CallSiteLinkage.passThrough(error);
        }
    }

    /**
     * Same pattern, using cell 4.
     */
    private static String directoryErrorMessage(int callId, long dynamicKey) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(4);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", FileConnectionFactory.siteType()), null);
            } catch (LinkageError linkageError) {
                site = CallSiteLinkage.keep(4, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(callId, dynamicKey);
        } catch (Throwable error) {
            throw CallSiteLinkage.passThrough(error);
        }
    }

    /**
     * Same pattern, using cell 5.
     */
    private static String directoryErrorSuffix(int callId, long dynamicKey) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(5);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", FileConnectionFactory.siteType()), null);
            } catch (LinkageError linkageError) {
                site = CallSiteLinkage.keep(5, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(callId, dynamicKey);
        } catch (Throwable error) {
            throw CallSiteLinkage.passThrough(error);
        }
    }

    /**
     * Same pattern, using cell 6.
     */
    private static String connectionUrlPrefix(int callId, long dynamicKey) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(6);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", FileConnectionFactory.siteType()), null);
            } catch (LinkageError linkageError) {
                site = CallSiteLinkage.keep(6, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(callId, dynamicKey);
        } catch (Throwable error) {
            throw CallSiteLinkage.passThrough(error);
        }
    }

    /**
     * Same pattern, using cell 7, the last slot of the eight-cell array.
     */
    private static String driverUrlPrefix(int callId, long dynamicKey) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(7);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(7, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", FileConnectionFactory.siteType()), null);
            } catch (LinkageError linkageError) {
                site = CallSiteLinkage.keep(7, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(callId, dynamicKey);
        } catch (Throwable error) {
            throw CallSiteLinkage.passThrough(error);
        }
    }

    // Holds a linked value, or the error raised while linking it, per cell.
    private static final class CallSiteLinkage {
        /**
         * Eight slots: one for the bootstrap handle and seven for the string accessors. Each slot
         * is written at most once.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored in a cell. Reading the cell back
            // makes racing threads all use that winner, even if their own attempt failed or
            // differed.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A failed link is replayed on every use by throwing the stored error.
                throw error;
            }
            return value;
        }

        /**
         * args is expected to be (lookup, name, type), so args[2] is the requested MethodType.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object observed = bootstrap.invokeWithArguments(args);
                // Accepts only a CallSite whose target type exactly matches the request. Anything
                // else fails with ClassCastException or WrongMethodTypeException, which are then
                // wrapped.
                if (!(observed instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) observed;
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return observed;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constantLink(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects a bootstrap handle with fewer than two parameters or without a Lookup
                // first parameter.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Calls the bootstrap and casts its result to the class given in args[2] through
                // an identity handle, so a result of the wrong type fails there.
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as is. Otherwise the exception
            // type picks the error: IllegalAccessError, NoSuchMethodError or NoSuchFieldError,
            // with IncompatibleClassChangeError as the fallback.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError notCheckedExc = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                notCheckedExc = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                notCheckedExc = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                notCheckedExc = new NoSuchFieldError(ex.getMessage());
            }
            // Chains the underlying cause when there is one, and the reflective exception itself
            // otherwise.
            notCheckedExc.initCause(ex.getCause() == null ? ex : ex.getCause());
            return notCheckedExc;
        }

        /**
         * Uses the same erased-cast rethrow as the outer class, kept here so the nested class
         * needs nothing from it.
         */
        static <T extends Throwable> RuntimeException passThrough(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
