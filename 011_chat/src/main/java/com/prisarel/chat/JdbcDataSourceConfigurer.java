/*
 * Supplies the driver class name and JDBC URL for a HikariCP pool, and copies them with the user
 * name and password into a HikariConfig. The fixed text parts of the URL and the driver name are
 * kept as Base64 ciphertext in a static table. That table is filled once during class
 * initialization and decrypted on demand into a parallel cache. Each part is fetched through one
 * of four linkString methods, which lazily bind a MutableCallSite through a private bootstrap
 * method and then invoke its target with an (index, key) pair. Binding results, failures included,
 * are stored once per slot in an atomic array so later calls reuse them.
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
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JdbcDataSourceConfigurer extends AbstractDatabaseConnector {

    /**
     * Slot in the encoded and decrypted tables: the driver name uses slot 0, while urlIndex,
     * segmentIndex and hostIndex (1 to 3) select the three fixed URL parts.
     */
    private static int driverIndex = 0;
    private static long urlKey;
    private static int hostIndex;
    private static String[] encodedStrings;
    private static long driverKey = Long.reverse(-3029906178516644586L);
    private static int decryptCacheSize;
    private static int urlIndex = 1;
    private static String[] decryptedStrings;
    private static long segmentKeyA;
    private static int encodedCacheSize;
    private static long seed;
    private static long segmentKeyB;
    /**
     * hostKeyA and hostKeyB get the same values as segmentKeyA and segmentKeyB, so linkString1 and
     * linkString2 receive the same combined key and differ only by index.
     */
    private static long hostKeyB;
    private static long hostKeyA;
    private static int segmentIndex;

    static {
        urlKey = Long.reverse(-3029906178516644586L);
        segmentIndex = 2;
        segmentKeyA = Long.reverse(-7353361820792320746L);
        segmentKeyB = Long.reverse(5476377146882523136L);
        hostIndex = 3;
        hostKeyA = Long.reverse(-7353361820792320746L);
        hostKeyB = Long.reverse(5476377146882523136L);
        decryptCacheSize = 4;
        encodedCacheSize = 4;
        // Static field initializers and this block run in textual order, so both four-slot arrays
        // exist before initStringTable writes into encodedStrings; calling it earlier would hit a
        // null array.
        decryptedStrings = new String[decryptCacheSize];
        encodedStrings = new String[encodedCacheSize];
        initStringTable();
    }

    /**
     * Builds an instance in LAZY mode with no HikariConfig consumer; what the mode changes is up
     * to the superclass.
     */
    public static JdbcDataSourceConfigurer create(PluginFacade<?> plugin, ConnectionOptions options) {

        return new JdbcDataSourceConfigurer(plugin, options, null, ConnectionMode.LAZY);
    }

    /**
     * Shorthand for the three-argument open with a null consumer.
     */
    public static JdbcDataSourceConfigurer open(PluginFacade<?> plugin, ConnectionOptions options) {
        return JdbcDataSourceConfigurer.open(plugin, options, null);
    }

    public static JdbcDataSourceConfigurer open(PluginFacade<?> plugin, ConnectionOptions options, Consumer<HikariConfig> consumer) {
        // Uses EAGER mode and hands the consumer, which may be null, to the superclass.
        return new JdbcDataSourceConfigurer(plugin, options, consumer, ConnectionMode.EAGER);
    }

    @Override
    protected String buildJdbcUrl(ConnectionOptions options) {
        // Joins the parts in the order part 1, host, part 2, port, part 3, database; each key pair
        // is XORed on every call and passed as the decrypt key.
        return JdbcDataSourceConfigurer.linkString0(urlIndex, urlKey) + options.getHost() + JdbcDataSourceConfigurer.linkString1(segmentIndex, segmentKeyA ^ segmentKeyB) + options.getPort() + JdbcDataSourceConfigurer.linkString2(hostIndex, hostKeyA ^ hostKeyB) + options.getDatabase();
    }

    @Override
    protected String getDriverClassName() {
        return JdbcDataSourceConfigurer.linkString3(driverIndex, driverKey);
    }

    @Override
    protected void configurePool(HikariConfig config, ConnectionOptions options) {
        // Fills the pool config from this class's own driver name and URL plus the credentials
        // taken straight from the options.
        config.setDriverClassName(this.getDriverClassName());
        config.setJdbcUrl(this.buildJdbcUrl(options));
        config.setUsername(options.getUsername());
        config.setPassword(options.getPassword());
    }

    private JdbcDataSourceConfigurer(PluginFacade<?> plugin, ConnectionOptions options, Consumer<HikariConfig> consumer, ConnectionMode mode) {
        // The constructor is private, so instances come only from the factories, each passing
        // ConnectionSettings.DEFAULT.
        super(ConnectionSettings.DEFAULT, plugin, options, consumer, mode);
    }

    // Decrypts and caches the encoded string at the given index; the bootstrap method looks it up by name.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants on every call, but the result is used only
        // when the slot has not been decrypted yet.
        long desKey = key ^ 0x32L ^ 0x45dc3688cfa014d1L;
        // A null slot means the value has not been decrypted yet; once it has, the cached string
        // is returned without touching the cipher again.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // Provider lookup failures become an unchecked RuntimeException, so callers see no
                // checked exception from this step.
                throw new RuntimeException(ErrorStrings.resolve("", (byte)97, 70));
            }
            byte[] keyBytes = new byte[8];
            // Splits desKey big-endian into eight bytes: byte i is the key shifted left by 8*i,
            // then right by 56, so 0x0102030405060708L gives 01, 02 and so on up to 08.
            keyBytes[0] = (byte)(desKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(desKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is a fixed eight-byte array of zeros, so the
            // same key and ciphertext always give the same text.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8; a wrong
            // key shows up as one of the declared cipher exceptions.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static void initStringTable() {
        try {
            seed = 7543673945622957977L;
            long desKey = seed ^ 0x45dc3688cfa014d1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(desKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(desKey << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            // passes is 1, so the loop runs case 0 once, filling slots 0 to 3 that the decrypt
            // cache reads.
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0: {
                        encodedStrings[0] = PlayerStrings.decode("", (byte)87, 65);
                        encodedStrings[1] = MessageStrings.resolve("", (byte)87, 70);
                        encodedStrings[2] = ConfigStrings.resolve("", (byte)87, 70);
                        encodedStrings[3] = FormatStrings.reveal("", (byte)87, 68);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = MessageStrings.resolve("", (byte)87, 70);
                        encodedStrings[1] = CommandStrings.translate("", (byte)87, 69);
                        encodedStrings[2] = TextStrings.unmask("", (byte)87, 66);
                        encodedStrings[3] = CommandStrings.resolve("", (byte)87, 70);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = ConfigStrings.unscramble("", (byte)87, 67);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = LabelStrings.reveal("", (byte)87, 68);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable thrown) {
            // Passes any Throwable on without wrapping it here; since this runs from the static
            // block, a failure stops class initialization.
            throw rethrow(thrown);
        }
    }

    /**
     * Receives a lookup, a name and the requested type, finds a static method of this class whose
     * descriptor comes from LinkStrings, and adapts it with asType to the requested type. Because
     * of that adaptation, the target type check in Linkage.site matches.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(JdbcDataSourceConfigurer.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LinkStrings.reveal("", (byte)41, 68),
                            JdbcDataSourceConfigurer.class.getClassLoader())).asType(type));
        }
        catch (Exception exception) {
            // The message carries the requested name and type, with the lookup failure attached as
            // the cause.
            throw new RuntimeException(ConfigStrings.decode("", (byte)41, 65) + name
                    + FormatStrings.reveal("", (byte)41, 68) + type.toString(), exception);
        }
    }

    /**
     * The cast to T is erased, so the original Throwable, checked or not, is thrown unchanged. The
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler treats that
     * path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String linkString0(int index, long key) {
        // Cell 0 holds either the bound call site or the LinkageError from binding; if two threads
        // race, the first stored result wins and both use it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exact static types: int and long in, with the result cast to
            // String, matching siteType; any mismatch throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            // Errors from the target or a stored LinkageError propagate without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by all four linkString methods, so the
        // reflective lookup happens at most once per successful store.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(JdbcDataSourceConfigurer.class, "", bootstrapType()),
                        null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective failures are converted to a LinkageError so they fit the cell's error
                // field and rethrow the same way.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored error if lookup failed, on this call and every later one.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // Call-site type is (int, long) returning String, the shape every linkString method
        // invokes with.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String linkString1(int index, long key) {
        // Same scheme as linkString0, using cell 2; it yields the part placed between host and
        // port.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkString2(int index, long key) {
        // Same scheme again with cell 3; it yields the part placed between port and database.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkString3(int index, long key) {
        // Same scheme with cell 4; it yields the driver class name.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {
        /**
         * Five slots: 0, 2, 3 and 4 for the four call sites, and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object obj, LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        static Linkage keep(int cell, Object object, LinkageError linkageError) {
            // Stores only into an empty slot and then rereads it, so a losing thread gets the
            // winner's entry, not its own.
            cells.compareAndSet(cell, null, new Linkage(object, linkageError));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A failed binding is cached as its error and rethrown on each access, not
                // retried.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Calls the bootstrap with lookup, name and type, in that order.
                Object obj = methodHandle.invokeWithArguments(objectArray);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // objectArray[2] is the requested type, so the produced target must match it
                // exactly.
                if (!((CallSite)obj).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return obj;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned directly; otherwise the exception type picks the
            // error: IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
            // IncompatibleClassChangeError for anything else.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the original exception's cause if present, otherwise the original
            // itself, so the trace is not lost.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Same erased-cast rethrow as the outer rethrow, used on the call paths.
            throw (T) t;
        }
    }
}
