/*
 * Opens JDBC connections to a file-backed database through a driver class loaded at runtime from a
 * plugin class loader. Construction resolves the driver class and one of two constructors by
 * DriverKind, makes sure the database file's parent directory exists, and builds the URL from a
 * decoded prefix plus the absolute path; openConnection then calls that constructor reflectively
 * for each connection. String constants such as the class name, URL prefix and error texts are
 * stored encoded in encodedStrings and decoded on first use through decodeSite0 to decodeSite5,
 * which link lazily to a via bootstrapDecoder and share the CallSiteCache cells. The static
 * initializer must run first, since it sizes the string arrays and fills encodedStrings.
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DatabaseConnector extends AbstractDatabase {

    private static int extensionIndex;
    private static int extendedFlagValue;
    /**
     * Base64 text per index that a decrypts; filled by initEncodedStrings during class
     * initialization.
     */
    private static String[] encodedStrings;
    private static int directorySuffixIndex;
    private static long directoryErrorKey;
    private static int extendedParamCount;
    private static long extensionKey;
    private static long directoryErrorMask;
    private static int legacyParamCount;
    private static long trimKey;
    /**
     * Handed to the driver constructor on every openConnection call; the constructor stores the
     * caller's object itself.
     */
    private final Properties properties;
    private static int legacyArgCount;
    private static int legacyUrlArg;
    private static int driverClassIndex;
    private static int trimIndex;
    private static int extendedPropertiesParam;
    private static int legacyPropertiesParam;
    private static int legacyUrlParam;
    private static long trimMask;
    private static int extendedSettingParam;
    /**
     * Either the (String, Properties) or the five-parameter constructor of the loaded driver
     * class; openConnection must pass an argument list of the matching shape.
     */
    private final Constructor<?> driverConstructor;
    private static int urlPrefixIndex;
    private static int directorySuffixMask;
    /**
     * The constructor tests equality with LEGACY while openConnection tests ordering against
     * EXTENDED, so the two choices line up only if every non-LEGACY kind sorts at or after
     * EXTENDED.
     */
    private final DriverKind driverKind;
    private static long driverClassKey;
    private static int extendedUrlArg;
    /**
     * Integer.reverse moves the sign bit to bit 0, giving 1, so the dependency array built in the
     * constructor has a single slot.
     */
    private static int dependencyCount = Integer.reverse(Integer.MIN_VALUE);
    private static int extendedPropertiesArg;
    private static long urlPrefixKey;
    private static int extendedFlagParam;
    private static int pathStart;
    private static int extendedArgCount;
    private static long encodedSeed;
    private static int directoryErrorIndex;
    private static long directorySuffixKey;
    private static int extendedExtraParam;
    @Nullable
    private final Object extraArgument;
    /**
     * Cache filled by a on first request per index; a null entry means that index is not decoded
     * yet.
     */
    private static String[] decodedStrings;
    private static int legacyPropertiesArg;
    private static int encodedCount;
    private static int extendedFlagArg;
    private static int extendedExtraArg;
    private final String jdbcUrl;
    private static int extendedUrlParam;
    @Nullable
    private final String optionalSetting;
    private static int decodedCount;
    private static int extendedSettingArg;
    /**
     * Reverse of 0 is 0, so the single dependency goes in slot 0.
     */
    private static int dependencySlot = Integer.reverse(0);

    static {
        // Each index below is a bit reverse or rotation of a literal; traced, the driver class,
        // directory error, directory suffix, extension, trim and URL prefix indices come to 0, 1,
        // 2, 3, 4 and 5. For example 65536 is 2^16, and rotating right by 144 mod 32 = 16 leaves
        // 1.
        driverClassIndex = Integer.reverse(0);
        driverClassKey = Long.reverse(-201554157056290041L);
        legacyParamCount = 65536 >>> 47 | 65536 << -47;
        legacyUrlParam = (0 >>> 149 | 0 << -149) & ~0;
        legacyPropertiesParam = Integer.reverse(Integer.MIN_VALUE);
        extendedParamCount = (0x5 >>> 128 | 0x5 << -128) & ~0;
        extendedUrlParam = Integer.reverse(0);
        extendedPropertiesParam = Integer.reverse(Integer.MIN_VALUE);
        extendedSettingParam = Integer.reverse(0x40000000);
        extendedExtraParam = Integer.reverse(-1073741824);
        extendedFlagParam = Integer.reverse(0x20000000);
        directoryErrorIndex = 65536 >>> 144 | 65536 << -144;
        directoryErrorKey = Long.reverse(1816058476005692167L);
        directoryErrorMask = Long.reverse(-2017612633061982208L);
        directorySuffixIndex = (32 >>> 164 | 32 << -164) & ~0;
        directorySuffixMask = -1 >>> 87 | -1 << -87;
        directorySuffixKey = Long.reverse(-201554157056290041L);
        extensionIndex = (49152 >>> 110 | 49152 << -110) & ~0;
        extensionKey = Long.reverse(-201554157056290041L);
        pathStart = Integer.reverse(0);
        trimIndex = (0x2 >>> 159 | 0x2 << -159) & ~0;
        trimKey = Long.reverse(1816058476005692167L);
        trimMask = Long.reverse(-2017612633061982208L);
        urlPrefixIndex = Integer.reverse(-1610612736);
        urlPrefixKey = Long.reverse(-201554157056290041L);
        extendedArgCount = Integer.reverse(-1610612736);
        extendedUrlArg = Integer.reverse(0);
        extendedPropertiesArg = 1 >>> 0 | 1 << -0;
        extendedSettingArg = Integer.reverse(0x40000000);
        extendedExtraArg = Integer.reverse(-1073741824);
        extendedFlagArg = Integer.reverse(0x20000000);
        // Reverse of 0 is 0, so openConnection passes false as the last constructor argument.
        extendedFlagValue = Integer.reverse(0);
        legacyArgCount = Integer.reverse(0x40000000);
        legacyUrlArg = Integer.reverse(0);
        legacyPropertiesArg = Integer.reverse(Integer.MIN_VALUE);
        // 100663296 has bits 25 and 26 set, so rotating right by 248 mod 32 = 24 leaves 6; 384
        // rotated right by 6 is also 6, so both arrays hold indices 0 to 5.
        decodedCount = 100663296 >>> 248 | 100663296 << -248;
        encodedCount = 384 >>> 70 | 384 << -70;
        DatabaseConnector.decodedStrings = new String[DatabaseConnector.decodedCount];
        DatabaseConnector.encodedStrings = new String[DatabaseConnector.encodedCount];
        // Must follow the array allocation, because it writes into encodedStrings.
        initEncodedStrings();
    }

    // Bootstrap that links the call sites below to the string decoder
    private static Object bootstrapDecoder(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds the static decoder by a name and descriptor given as constants, then adapts it
            // with asType to the requested type, which decoderType fixes as (int, long) to String;
            // CallSiteCache.site checks the returned MutableCallSite against that type.
            return new MutableCallSite(lookup.findStatic(DatabaseConnector.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.translate("",
                    (byte) 106, 70), DatabaseConnector.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure is wrapped with the requested name and type in the
            // message, so the site that failed to link can be identified.
            throw new RuntimeException(DescriptorDecoder.unpack("",
                    (byte) 106, 66) + name
                    + MessageDecoder.unpack("", (byte) 106, 66) + type.toString(),
                    e);
        }
    }

    /**
     * Creates a new driver connection on each call; a ClassCastException follows if the driver
     * instance does not implement java.sql.Connection.
     */
    @Override
    protected Connection openConnection() throws SQLException {
        try {
            final Object connection = this.driverKind.compareTo(DriverKind.EXTENDED) >= 0 ? this.driverConstructor.newInstance(this.jdbcUrl, this.properties, this.optionalSetting, this.extraArgument, (DatabaseConnector.extendedFlagValue != 0)) : this.driverConstructor.newInstance(this.jdbcUrl, (Object)this.properties);
            final Connection driver = (Connection) connection;
            return driver;
        }
        catch (ReflectiveOperationException e) {
            // Exceptions thrown inside the driver constructor arrive wrapped in
            // InvocationTargetException, so an SQLException cause is unwrapped to keep the
            // declared contract; any other reflective failure becomes unchecked.
            if (e.getCause() instanceof SQLException) {
                throw (SQLException)e.getCause();
            }
            throw new RuntimeException(e);
        }
    }

    @Override
    public ChannelMode getPlugin() {
        // Reports a file-based mode, matching the on-disk path the constructor builds the URL
        // from.
        return ChannelMode.FILE_BASED;
    }

    /**
     * Shorthand for the full factory with no optional setting and no extra argument; those nulls
     * reach the driver only in the five-argument form.
     */
    public static DatabaseConnector create(PluginBridge<?> api, DriverKind driverKind, File dbFile, Properties connectionProperties) {
        final DatabaseConnector connector = create(api, driverKind, dbFile, connectionProperties, null, null);
        return connector;
    }

    public static DatabaseConnector create(PluginBridge<?> api, DriverKind driverKind, File dbFile, Properties connectionProperties,  @Nullable String optionalSetting,  @Nullable Object extraArgument) {
        final DatabaseConnector connector = new DatabaseConnector(api, driverKind, dbFile, connectionProperties, optionalSetting, extraArgument);
        return connector;
    }

    /**
     * Every path either assigns all final fields or throws, so a returned connector always has a
     * resolved constructor and URL.
     */
    private DatabaseConnector(PluginBridge<?> api, DriverKind driverKind, File dbFile, Properties connectionProperties,  @Nullable String optionalSetting,  @Nullable Object extraArgument) {
        super();
        final BootstrapFactory context = api.getRepository();
        final Dependency[] dependencies = new Dependency[DatabaseConnector.dependencyCount];
        dependencies[DatabaseConnector.dependencySlot] = driverKind.dependency;
        // The class loader is built from this kind's dependency alone, and the driver class is
        // resolved through it.
        final PluginClassLoader2 classLoader = context.createClassLoader(dependencies);
        try {
            // The driver class name is the string decoded at index 0.
            final Class<?> driverClass = classLoader.loadClass(decodeSite0(DatabaseConnector.driverClassIndex, DatabaseConnector.driverClassKey));
            // A driver without the required constructor makes getConstructor throw
            // NoSuchMethodException, which is rethrown unchecked.
            if (driverKind == DriverKind.LEGACY) {
                this.driverConstructor = driverClass.getConstructor(String.class, Properties.class);
            }
            else {
                this.driverConstructor = driverClass.getConstructor(String.class, Properties.class, String.class, Object.class, boolean.class);
            }
        }
        catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // The absolute file is used so that a relative name still has a parent directory to check.
        final File parentFile = dbFile.getAbsoluteFile().getParentFile();
        // Fails only when mkdirs returns false and the directory still does not exist; the message
        // wraps the path with the strings decoded at indices 1 and 2.
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            throw new RuntimeException(decodeSite1(DatabaseConnector.directoryErrorIndex, DatabaseConnector.directoryErrorKey ^ DatabaseConnector.directoryErrorMask) + parentFile + decodeSite2(DatabaseConnector.directorySuffixIndex & DatabaseConnector.directorySuffixMask, DatabaseConnector.directorySuffixKey));
        }
        String absolutePath = dbFile.getAbsolutePath();
        // When the path ends with the string decoded at index 3, it is cut by the length of the
        // string decoded at index 4, starting from pathStart, which is 0; a 20-character path with
        // a 6-character suffix keeps characters 0 to 13.
        if (absolutePath.endsWith(decodeSite3(DatabaseConnector.extensionIndex, DatabaseConnector.extensionKey))) {
            absolutePath = absolutePath.substring(DatabaseConnector.pathStart, absolutePath.length() - decodeSite4(DatabaseConnector.trimIndex, DatabaseConnector.trimKey ^ DatabaseConnector.trimMask).length());
        }
        this.driverKind = driverKind;
        // The prefix decoded at index 5 is joined directly to the possibly trimmed path.
        this.jdbcUrl = decodeSite5(DatabaseConnector.urlPrefixIndex, DatabaseConnector.urlPrefixKey) + absolutePath;
        this.properties = connectionProperties;
        this.optionalSetting = optionalSetting;
        this.extraArgument = extraArgument;
    }

    /**
     * Throws any Throwable without declaring it: the cast to T is erased, and the RuntimeException
     * return type lets callers write throw rethrow(...) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Runs during class initialization; with n fixed at 1 the loop runs only j = 0, so case 0
     * supplies all six entries.
     */
    private static void initEncodedStrings() {
        try {
            DatabaseConnector.encodedSeed = -2249524340247245672L;
            final long seed = DatabaseConnector.encodedSeed ^ 0x2C884B9B41E210E4L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final byte[] array = new byte[8];
            // Splits the 64-bit seed big-endian into eight key bytes, byte i being (seed << 8i)
            // >>> 56; for example 0x0102030405060708 gives 01, 02 and so on up to 08.
            array[0] = (byte)(seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(seed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            int n = 1;
            for (int j = 0; j < n; ++j) {
                switch (j) {
                    case 0: {
                        DatabaseConnector.encodedStrings[0] = StringDecoderC.unpack("", (byte)32, 66);
                        DatabaseConnector.encodedStrings[1] = StringDecoderO.decode("", (byte)32, 65);
                        DatabaseConnector.encodedStrings[2] = StringDecoderF.restore("", (byte)32, 68);
                        DatabaseConnector.encodedStrings[3] = DescriptorDecoder.decode("", (byte)32, 65);
                        DatabaseConnector.encodedStrings[4] = ErrorCodec.unpack("", (byte)32, 66);
                        DatabaseConnector.encodedStrings[5] = StringDecoderE.translate("", (byte)32, 70);
                        break;
                    }
                    case 1: {
                        DatabaseConnector.encodedStrings[0] = StringDecoderC.unpack("", (byte)32, 66);
                        DatabaseConnector.encodedStrings[1] = LabelCodec.expand("", (byte)32, 67);
                        DatabaseConnector.encodedStrings[2] = StringDecoder17.restore("", (byte)32, 68);
                        DatabaseConnector.encodedStrings[3] = StringDecoder5.resolve("", (byte)32, 69);
                        DatabaseConnector.encodedStrings[4] = StringDecoderO.translate("", (byte)32, 70);
                        DatabaseConnector.encodedStrings[5] = StringDecoder5.translate("", (byte)32, 70);
                        break;
                    }
                    case 2: {
                        DatabaseConnector.encodedStrings[0] = StringDecoder1.expand("", (byte)32, 67);
                        break;
                    }
                    case 4: {
                        DatabaseConnector.encodedStrings[0] = StringDecoder15.expand("", (byte)32, 67);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable undeclared) {
            // Any failure escapes unchanged; thrown out of the static initializer, a non-Error
            // failure surfaces as ExceptionInInitializerError and the class cannot be used.
            throw rethrow(undeclared);
        }
    }

    // Looked up by name from the bootstrap method
    private static String a(final int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants, so the long passed at each site is not the
        // cipher key itself; index must lie in 0 to 5, the length of both arrays.
        key = (key ^ 0x27L ^ 0x2C884B9B41E210E4L);
        // Decodes each index at most once per successful call; later calls return the cached
        // string and ignore the key.
        if (DatabaseConnector.decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            }
            catch (Exception ex) {
                // A missing cipher or key factory provider becomes an unchecked error whose
                // message is itself decoded.
                throw new RuntimeException(CipherErrorDecoder.translate("", (byte)117, 70));
            }
            final byte[] array = new byte[8];
            // Same big-endian split of the mixed key into the eight bytes DESKeySpec needs.
            array[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(key << i * 8 >>> 56);
            }
            final DESKeySpec keySpec = new DESKeySpec(array);
            final SecretKey secretKey = skf.generateSecret(keySpec);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded to bytes, decrypted with an IV of eight zero bytes and
            // read as UTF-8 before being cached.
            final String decoded = new String(cipher.doFinal(Base64.getDecoder().decode(DatabaseConnector.encodedStrings[index])), StandardCharsets.UTF_8);
            DatabaseConnector.decodedStrings[index] = decoded;
        }
        return DatabaseConnector.decodedStrings[index];
    }

    /**
     * The first call links a call site through bootstrapHandle and stores it in cell 0, later
     * calls reuse it, and invokeExact needs the target type to be exactly (int, long) to String.
     * Sites 1 to 5 use cells 2 to 6, since cell 1 holds the bootstrap handle.
     */
    private static String decodeSite0(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError linkageError) {
                // A link failure is stored as well, so every later call rethrows the same
                // LinkageError instead of linking again.
                linked = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            // Whatever the target throws, including checked cryptography exceptions from a, passes
            // through unwrapped.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Looks up the bootstrap method once and caches the handle in cell 1; bootstrapType matches
     * bootstrapDecoder's (Lookup, String, MethodType) to Object signature.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(DatabaseConnector.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective lookup errors are converted to the matching LinkageError, so get can
                // rethrow the cached failure without wrapping.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Must match a's (int, long) parameters and String result, since site compares the linked
     * target against this exact type.
     */
    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as decodeSite0, using cell 2; it yields the directory error text.
     */
    private static String decodeSite1(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same scheme, cell 3; yields the text placed after the directory path.
     */
    private static String decodeSite2(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same scheme, cell 4; yields the file suffix tested in the constructor.
     */
    private static String decodeSite3(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same scheme, cell 5; yields the string whose length is trimmed from the path.
     */
    private static String decodeSite4(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same scheme, cell 6; yields the URL prefix.
     */
    private static String decodeSite5(int p0, long p1) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    // Lazily linked call sites and handles, one cell per site
    private static final class CallSiteCache {

        /**
         * Seven cells: 0 and 2 to 6 for the decode sites, 1 for the bootstrap handle; an empty
         * cell means not linked yet.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        /**
         * In every keep call shown, exactly one of value and error is set.
         */
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer fill a cell; a thread that lost the race
            // reads back the winner's entry, so all callers share one call site or one failure.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is rethrown on every access.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments[2] is the expected type, so the bootstrap result must be a CallSite whose
         * target has exactly that type. Errors pass through and anything else is wrapped in
         * BootstrapMethodError, as the JVM does for failed invokedynamic linkage.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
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
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception class picks the error
         * type, with IncompatibleClassChangeError when none of the three checks match.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(error.getMessage());
            }
            // The cause skips the reflective wrapper when that wrapper has a cause of its own.
            linkageError.initCause((error.getCause() == null) ? error : error.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the decode sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }

        static {
            // Sized for the six decode sites plus the bootstrap handle.
            cells = new AtomicReferenceArray<CallSiteCache>(7);
        }
    }
}
