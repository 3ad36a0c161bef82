/*
 * Opens JDBC connections to a single database file by loading a driver class through a loader
 * built from the plugin's data directory and calling one of two public constructors reflectively.
 * The constructor picks the constructor signature from the dialect, creates the file's parent
 * directory if needed, and stores the absolute path and properties. openConnection later prefixes
 * that path with a decoded string and invokes the stored constructor with arguments laid out to
 * match. The URL prefix, the driver class name and the error texts come from the private method a,
 * reached through callSite0 to callSite3, which link once and cache the result in CallSiteLinkage.
 * The static initializer must run first, because it sets the array sizes, argument positions and
 * keys these paths read, and it fills encodedStrings.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances come only from create because the constructor is private; every field except the four
 * final ones is static and shared by all instances.
 */
public class DriverConnection extends AbstractDatabaseConnection {
    private static int unusedFlag = Integer.reverse(0);
    private static int siteMask;
    private static long siteKey;
    private static int decodeMask;
    private static long bootstrapKey;
    private static int zeroIndex = (0 >>> 17 | 0 << -17) & ~0;
    private static int pluginCount = (128 >>> 167 | 128 << ~167 + 1) & ~0;
    private static long keyLow;
    private static long keyHigh;
    private static int siteIndex1;
    /**
     * Holds Base64 text; decodedStrings caches the decrypted text at the same index, and a null
     * slot there means that slot has not been decoded yet.
     */
    private static String[] encodedStrings;
    private static String[] decodedStrings;
    /**
     * Resolved once in the constructor as either the LEGACY or the modern signature;
     * openConnection must fill its argument array in the same positions.
     */
    private final Constructor<?> driverConstructor;
    private final String absolutePath;
    private final Dialect mode;
    private final Properties driverProperties;
    /**
     * The LEGACY type slots must put String and Properties where legacyUrlIndex and
     * legacyPropsIndex place the URL and properties, or newInstance throws
     * IllegalArgumentException.
     */
    private static int legacyParamCount;
    private static int legacyStringIndex;
    private static int legacyPropsParamIndex;
    /**
     * The modern signature is String, Properties, String, Object, boolean in the slots given here,
     * and these must agree with the modern argument indices used in openConnection.
     */
    private static int modernParamCount;
    private static int modernStringIndex;
    private static int modernPropsParamIndex;
    private static int modernStringIndex2;
    private static int modernObjectIndex;
    private static int modernBoolIndex;
    private static int siteIndex2;
    private static long siteKeyTwo;
    private static long siteKeyThree;

    private static int siteIndex3;
    private static int legacyArgCount;
    private static int legacyUrlIndex;
    private static int legacyPropsIndex;
    private static int modernArgCount;
    private static int modernUrlIndex;
    private static int modernPropsIndex;
    private static int modernNullIndex;
    private static int modernNullIndex2;
    private static int modernFlagIndex;

    /**
     * Becomes the boolean constructor argument as flagValue != 0.
     */
    private static int flagValue = Integer.reverse(0);

    private static int decodedCount;
    private static int encodedCount;

    private static long cipherKey;

    /**
     * The private constructor takes properties before the database file, so the arguments are
     * reordered here.
     */
    public static DriverConnection create(PluginBridge2<?> plugin, Dialect dialect, File database, Properties properties) {
        return new DriverConnection(plugin, dialect, properties, database);
    }

    @Override
    protected Connection openConnection() throws SQLException {
        try {
            // The decoded prefix depends only on the index and key passed, so every connection
            // shares the same prefix and differs only in absolutePath.
            String url = callSite0(siteIndex1 & siteMask, siteKey) + absolutePath;
            Object connection;
            // This branch must match the branch the constructor took, because driverConstructor
            // was resolved with that mode's parameter list.
            if (mode == Dialect.LEGACY) {
                Object[] args = new Object[legacyArgCount];
                args[legacyUrlIndex] = url;
                args[legacyPropsIndex] = driverProperties;
                connection = driverConstructor.newInstance(args);
            } else {
                Object[] args = new Object[modernArgCount];
                args[modernUrlIndex] = url;
                args[modernPropsIndex] = driverProperties;
                // The String and Object parameters of the modern constructor are both passed as
                // null.
                args[modernNullIndex] = null;
                args[modernNullIndex2] = null;
                args[modernFlagIndex] = flagValue != 0;
                connection = driverConstructor.newInstance(args);
            }
            return (Connection) connection;
        } catch (ReflectiveOperationException e) {
            // Constructor.newInstance wraps anything the driver constructor throws in
            // InvocationTargetException, so an SQLException cause is unwrapped and reaches callers
            // as an SQLException, while every other reflective failure becomes unchecked.
            if (e.getCause() instanceof SQLException) {
                throw (SQLException) e.getCause();
            }
            throw new RuntimeException(e);
        }
    }

    // Bootstrap method that links each call site to the string decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Wraps a static method of this class in a MutableCallSite, using a descriptor from
            // DescriptorDecoder, and adapts it with asType to the requested type;
            // CallSiteLinkage.site later rejects the result unless the target type equals that
            // type exactly.
            return new MutableCallSite(lookup.findStatic(DriverConnection.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 122, 70),
                            DriverConnection.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure is rethrown unchecked, with the call site name and
            // type put into the message.
            throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 122, 69) + name
                    + StringDecoderF2.decodeAlternate("", (byte) 122, 69) + type.toString(), e);
        }
    }

    @Override
    public DriverType getDialect() {
        // Reports LOCAL_FILE whatever the mode.
        return DriverType.LOCAL_FILE;
    }

    /**
     * Decrypts encodedStrings[index] lazily and caches the result, so the cipher work happens only
     * on the first call per index. The key is derived from key XORed with two constants. For
     * example, a derived longKey of 0x0102030405060708 gives keyBytes {1,2,3,4,5,6,7,8}.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long longKey = key ^ 0x31L ^ 0xa712065f8bdb44a4L;

        // Once a slot is filled, later calls return it directly, so the key argument no longer
        // affects the result for that index.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder15.decode("", (byte) 88, 67));
            }
            byte[] keyBytes = new byte[8];
            // Takes the top byte of longKey; the loop then shifts each following byte to the top
            // before taking it, which stores the long in big-endian order.
            keyBytes[0] = (byte) (longKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (longKey << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}));
            // Base64-decodes the stored text, decrypts it and reads the bytes as UTF-8 before
            // caching them.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    static {
        // Each int here is formed by a bit rotation (x >>> n | x << -n, where Java uses only the
        // low five bits of the shift count) or by Integer.reverse. The results serve as array
        // sizes, positions and keys, so a change to one needs the matching change to its partner
        // field.
        bootstrapKey = Long.reverse(-7724718711609076623L);
        decodeMask = -1 >>> 141 | -1 << -141;
        legacyParamCount = (Integer.MIN_VALUE >>> 190 | Integer.MIN_VALUE << -190) & ~0;
        legacyStringIndex = Integer.reverse(0);
        legacyPropsParamIndex = (16384 >>> 142 | 16384 << -142) & ~0;
        modernParamCount = Integer.reverse(-1610612736);
        modernStringIndex = (0 >>> 178 | 0 << ~178 + 1) & ~0;
        modernPropsParamIndex = Integer.reverse(Integer.MIN_VALUE);
        modernStringIndex2 = (4194304 >>> 181 | 4194304 << ~181 + 1) & ~0;
        modernObjectIndex = Integer.reverse(-1073741824);
        modernBoolIndex = 524288 >>> 209 | 524288 << ~209 + 1;
        siteIndex2 = 8192 >>> 173 | 8192 << ~173 + 1;
        siteKeyTwo = Long.reverse(1786883701397410929L);
        siteKeyThree = Long.reverse(-8358680908399640576L);
        siteIndex3 = Integer.reverse(1073741824);
        keyLow = Long.reverse(1786883701397410929L);
        keyHigh = Long.reverse(-8358680908399640576L);
        siteIndex1 = Integer.reverse(-1073741824);
        siteMask = Integer.reverse(-1);
        siteKey = Long.reverse(-7724718711609076623L);
        legacyArgCount = 1048576 >>> 19 | 1048576 << -19;
        legacyUrlIndex = Integer.reverse(0);
        legacyPropsIndex = (2 >>> 193 | 2 << -193) & ~0;
        modernArgCount = Integer.reverse(-1610612736);
        modernUrlIndex = Integer.reverse(0);
        modernPropsIndex = (128 >>> 135 | 128 << -135) & ~0;
        modernNullIndex = Integer.reverse(1073741824);
        modernNullIndex2 = (-2147483647 >>> 31 | -2147483647 << -31) & ~0;
        modernFlagIndex = Integer.reverse(536870912);
        decodedCount = (64 >>> 68 | 64 << -68) & ~0;
        encodedCount = (262144 >>> 176 | 262144 << -176) & ~0;
        // Both arrays must exist before initCipher writes into encodedStrings, and encodedCount
        // must be at least 4 because case 0 writes slots 0 to 3.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];

        // Runs last, so that it sees the arrays allocated above.
        initCipher();
    }

    /**
     * Builds a decrypting cipher in the same way as a, using cipherKey XORed with one constant,
     * and then fills encodedStrings with the Base64 text that a later decrypts.
     */
    private static void initCipher() {
        try {
            cipherKey = -8202641335215049960L;

            long longKey = cipherKey ^ 0xa712065f8bdb44a4L;

            Cipher cipher;
            SecretKeyFactory keyFactory;

            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (longKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (longKey << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = keyFactory.generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
            cipher.init(2, key, ivSpec);

            int index = 1;
            // Runs the switch cases in order from 0 up to, but not including, index; each case
            // overwrites encodedStrings starting at slot 0.
            for (int i = 0; i < index; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringDecoderA.decode("", (byte) 111, 68);
                        encodedStrings[1] = StringDecoderC2.decode("", (byte) 111, 70);
                        encodedStrings[2] = StringDecoderB3.decode("", (byte) 111, 67);
                        encodedStrings[3] = StringDecoderA2.decode("", (byte) 111, 70);
                        continue;
                    case 1:
                        encodedStrings[0] = StringDecoderA.decodeAlternate("", (byte) 111, 67);
                        encodedStrings[1] = StringDecoderD4.decodeFirst("", (byte) 111, 67);
                        encodedStrings[2] = StringDecoderF2.decode("", (byte) 111, 66);
                        encodedStrings[3] = AltEncodedFirstEntry.decode("", (byte) 111, 68);
                        continue;
                    case 2:
                        encodedStrings[0] = StringDecoderD2.decode("", (byte) 111, 69);
                        continue;
                    case 4:
                        encodedStrings[0] = StringDecoder15.decode("", (byte) 111, 67);
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from the cipher setup escape the static initializer
            // unwrapped, and the JVM then reports them as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    private DriverConnection(PluginBridge2<?> plugin, Dialect mode, Properties driverProperties, File database) {
        DataDirectory location = plugin.getPluginDescription();
        // pluginCount and zeroIndex give the array size and the slot for the dialect's dependency,
        // and both are set by their static initializers before any instance exists.
        PluginInfo3[] plugins = new PluginInfo3[pluginCount];
        plugins[zeroIndex] = mode.dependency;
        PluginLoader classLoader = location.createLoader(plugins);
        try {
            // The driver class name comes from callSite1, and the class is loaded through the
            // plugin loader rather than this class's own loader.
            Class<?> driverClass = classLoader.loadClass(callSite1(unusedFlag & decodeMask, bootstrapKey));
            Constructor<?> driverConstructor;
            if (mode == Dialect.LEGACY) {
                Class<?>[] parameterTypes = new Class<?>[legacyParamCount];
                parameterTypes[legacyStringIndex] = String.class;
                parameterTypes[legacyPropsParamIndex] = Properties.class;
                // getConstructor finds only public constructors; a missing one raises
                // NoSuchMethodException, which is wrapped below.
                driverConstructor = driverClass.getConstructor(parameterTypes);
            } else {
                Class<?>[] parameterTypes = new Class<?>[modernParamCount];
                parameterTypes[modernStringIndex] = String.class;
                parameterTypes[modernPropsParamIndex] = Properties.class;
                parameterTypes[modernStringIndex2] = String.class;
                parameterTypes[modernObjectIndex] = Object.class;
                parameterTypes[modernBoolIndex] = boolean.class;
                driverConstructor = driverClass.getConstructor(parameterTypes);
            }
            this.driverConstructor = driverConstructor;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // getAbsoluteFile comes first so that a bare name such as chat.db still has a parent;
        // getParentFile on the relative File would return null.
        File databaseDir = database.getAbsoluteFile().getParentFile();
        // The exists check is needed because mkdirs also returns false when the directory is
        // already there.
        if (!databaseDir.exists()) {
            // The message joins two decoded strings around the directory path.
            if (!databaseDir.mkdirs()) throw new RuntimeException(callSite2(siteIndex2, siteKeyTwo ^ siteKeyThree) + databaseDir + callSite3(siteIndex3, keyLow ^ keyHigh));
        }
        // These fields are assigned only after the directory check, so a failed mkdirs leaves no
        // instance behind.
        this.mode = mode;
        this.absolutePath = database.getAbsolutePath();
        this.driverProperties = driverProperties;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, propagates unchanged; callers
     * write throw rethrow(x) so the compiler sees a throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use. keep uses compareAndSet, so threads racing here all end up with
     * the same binding, and a LinkageError stays cached and is rethrown by get on every later
     * call. invokeExact needs the target type to be exactly (int, long) returning String, which
     * site checks.
     */
    private static String callSite0(int arg0, long arg1) {
        CallSiteLinkage binding = CallSiteLinkage.cells.get(0);
        if (binding == null) {
            try {
                binding = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                binding = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 1 caches a handle to this class's bootstrap method with the bootstrapType signature;
     * lookup failures are turned into LinkageErrors and cached as well.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage binding = CallSiteLinkage.cells.get(1);
        if (binding == null) {
            try {
                binding = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DriverConnection.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                binding = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                binding = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) binding.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Must equal the type the linked target exposes, because site compares them with equals and
     * the callSite methods use invokeExact.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Same as callSite0 but uses cell 2, so each call site links its own MutableCallSite.
     */
    private static String callSite1(int arg0, long arg1) {
        CallSiteLinkage binding = CallSiteLinkage.cells.get(2);
        if (binding == null) {
            try {
                binding = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                binding = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 3; it is reached only when creating the database directory fails.
     */
    private static String callSite2(int arg0, long arg1) {
        CallSiteLinkage binding = CallSiteLinkage.cells.get(3);
        if (binding == null) {
            try {
                binding = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                binding = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 4, and it produces the text after the directory path in the same message.
     */
    private static String callSite3(int arg0, long arg1) {
        CallSiteLinkage binding = CallSiteLinkage.cells.get(4);
        if (binding == null) {
            try {
                binding = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                binding = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    /**
     * cells has five slots: 0, 2, 3 and 4 hold call sites and 1 holds the bootstrap handle. Each
     * slot is written at most once and then keeps either a value or an error.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(5);
        }

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins, and the method returns whatever the cell holds, so a losing
         * thread drops its own result and uses the winner's.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link keeps failing, because the stored error is thrown again on every access
         * instead of retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] is the requested MethodType; the result must be a CallSite whose target
         * type equals it. Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; identity on
                // the class in arguments[2] then checks the returned value against that type.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching linkage error: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError otherwise. A
         * cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }

                if (e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }

                if (e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }

                // The new error's cause is the original cause when one exists, and otherwise the
                // reflective exception itself.
                error.initCause(e.getCause() == null ? e : e.getCause());
                return error;
            }
        }

        /**
         * Rethrows t unchanged through the same erased-cast trick as rethrow, so callSite failures
         * reach callers without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
