/*
 * Supplies the MySQL-specific parts of a pooled connection setup on top of AbstractConnectionPool:
 * a JDBC URL built from the connection settings, HikariConfig data-source properties, a driver
 * class name and trimmed prepared-statement options. Each literal those parts need comes from a
 * private helper that takes an int and a long. The helper links a method-handle call site once,
 * caches it in a shared slot array and invokes it. a() turns an index and key into a string by
 * DES-decrypting Base64 text, caching the result per index. Static initialization must fill the
 * encoded table before any overridden method runs.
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
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances come only from the static factories, since the constructor is private.
 */
public class MysqlConnectionPool extends AbstractConnectionPool {

    /**
     * Builds a pool with no HikariConfig customizer and the DEFAULT channel type.
     */
    public static MysqlConnectionPool create(ChatSource<?> source, ConnectionSettings settings) {
        return new MysqlConnectionPool(source, settings, null, ChatChannelType.DEFAULT);
    }

    /**
     * Delegates to the three-argument open with a null customizer, so the pool is still marked
     * CUSTOMIZABLE, unlike create.
     */
    public static MysqlConnectionPool open(ChatSource<?> source, ConnectionSettings settings) {
        return open(source, settings, null);
    }

    public static MysqlConnectionPool open(
            ChatSource<?> source,
            ConnectionSettings settings,
            Consumer<HikariConfig> configCustomizer) {
        // The customizer may be null; it and the CUSTOMIZABLE type go to the superclass unchanged.
        return new MysqlConnectionPool(source, settings, configCustomizer, ChatChannelType.CUSTOMIZABLE);
    }

    /**
     * Argument constants for the string helpers: each int goes in as a helper's first argument and
     * each long as its second. Many are stored as two halves that callers join with AND (ints) or
     * XOR (longs), so editing one half changes the result. Integer.reverse and Long.reverse flip
     * bit order, and Java masks int shift distances to five bits, so the literals differ from the
     * values used.
     */
    private static int driverKeyMask = (0 >>> 46 | 0 << -46) & ~0;
    private static long driverKeyBase = Long.reverse(-2553055421264440499L);
    private static long driverKeyExtra = Long.reverse(-288230376151711744L);
    private static int driverNameMask = Integer.reverse(536870912);
    private static long driverNameKey = Long.reverse(2346860973314659149L);
    private static int hostIndexA = 80 >>> 68 | 80 << ~68 + 1;
    private static int hostIndexB = Integer.reverse(-1);
    private static long hostKey = Long.reverse(2346860973314659149L);
    private static int portIndex = 98304 >>> 142 | 98304 << -142;
    private static long portKey = Long.reverse(2346860973314659149L);
    private static int databaseIndex = Integer.reverse(-536870912);
    private static long databaseKeyA = Long.reverse(-2553055421264440499L);
    private static long databaseKeyB = Long.reverse(-288230376151711744L);
    private static int userIndex = (131072 >>> 14 | 131072 << -14) & ~0;
    private static long userKeyA = Long.reverse(-2553055421264440499L);
    private static long userKeyB = Long.reverse(-288230376151711744L);
    private static int passwordIndex = Integer.reverse(-1879048192);
    private static long passwordKeyA = Long.reverse(-2553055421264440499L);
    private static long passwordKeyB = Long.reverse(-288230376151711744L);
    private static int propIndexA = 320 >>> 197 | 320 << ~197 + 1;
    private static long propKeyA = Long.reverse(-2553055421264440499L);
    private static long propKeyB = Long.reverse(-288230376151711744L);
    private static int propIndexB = Integer.reverse(-805306368);
    private static long propKeyC = Long.reverse(2346860973314659149L);
    private static int jdbcHostIndexA = Integer.reverse(Integer.MIN_VALUE);
    private static int jdbcHostIndexB = -1 >>> 150 | -1 << ~150 + 1;
    private static long jdbcHostKey = Long.reverse(2346860973314659149L);
    private static int jdbcPortIndex = Integer.reverse(1073741824);
    private static long jdbcPortKeyA = Long.reverse(-2553055421264440499L);
    private static long jdbcPortKeyB = Long.reverse(-288230376151711744L);
    private static int jdbcDatabaseIndex = (12 >>> 130 | 12 << ~130 + 1) & ~0;
    private static long jdbcDatabaseKeyA = Long.reverse(-2553055421264440499L);
    private static long jdbcDatabaseKeyB = Long.reverse(-288230376151711744L);

    @Override
    protected String getJdbcUrl(ConnectionSettings settings) {
        StringBuilder jdbcUrl = new StringBuilder();

        // The URL is assembled as prefix, host, separator, port, separator, database; settings
        // values are appended verbatim with no escaping.
        jdbcUrl.append(urlPrefix(jdbcHostIndexA & jdbcHostIndexB, jdbcHostKey));
        jdbcUrl.append(settings.getHost());
        jdbcUrl.append(urlBeforePort(jdbcPortIndex, jdbcPortKeyA ^ jdbcPortKeyB));
        jdbcUrl.append(settings.getPort());
        jdbcUrl.append(urlBeforeDatabase(jdbcDatabaseIndex, jdbcDatabaseKeyA ^ jdbcDatabaseKeyB));
        jdbcUrl.append(settings.getDatabase());

        return jdbcUrl.toString();
    }

    @Override
    protected void configure(HikariConfig hikari, ConnectionSettings settings) {
        // The class name and each property key come from the helpers, while the values come
        // straight from settings, with the port turned into its decimal text.
        hikari.setDataSourceClassName(dataSourceClassName(driverNameMask, driverNameKey));
        hikari.addDataSourceProperty(hostPropertyKey(hostIndexA & hostIndexB, hostKey), settings.getHost());
        hikari.addDataSourceProperty(portPropertyKey(portIndex, portKey), Integer.toString(settings.getPort()));
        hikari.addDataSourceProperty(databasePropertyKey(databaseIndex, databaseKeyA ^ databaseKeyB), settings.getDatabase());
        hikari.addDataSourceProperty(userPropertyKey(userIndex, userKeyA ^ userKeyB), settings.getUser());
        hikari.addDataSourceProperty(passwordPropertyKey(passwordIndex, passwordKeyA ^ passwordKeyB), settings.getPassword());
    }

    @Override
    protected String getDriverClassName() {
        // The long argument is the XOR of the two stored halves, computed on every call.
        return driverName(driverKeyMask, driverKeyBase ^ driverKeyExtra);
    }

    @Override
    protected void putPrepStmtOptions(Properties properties, boolean logOnSuccess) {
        // The superclass fills the options first. Removing afterwards keeps the two keys out;
        // swapping the order would let super add them back.
        super.putPrepStmtOptions(properties, logOnSuccess);

        properties.remove(firstRemovedProperty(propIndexA, propKeyA ^ propKeyB));
        properties.remove(secondRemovedProperty(propIndexB, propKeyC));
    }

    private MysqlConnectionPool(
            ChatSource<?> source,
            ConnectionSettings settings,
            Consumer<HikariConfig> configCustomizer,
            ChatChannelType type) {
        // Fixes the chat type to MYSQL for every instance.
        super(ChatType.MYSQL, source, settings, configCustomizer, type);
    }

    /**
     * XORed with a fixed constant in initCipherTables to form that method's DES key.
     */
    private static long cipherSeed = -5563170535449458373L;
    /**
     * Both tables are sized from these shift expressions; any index passed to a() must stay below
     * that size or it throws ArrayIndexOutOfBoundsException.
     */
    private static int decodedCount = (12 >>> 0 | 12 << -0) & ~0;
    private static int encodedCount = (3072 >>> 232 | 3072 << -232) & ~0;
    /**
     * decodedStrings memoizes plaintext per index, with null meaning not yet decoded;
     * encodedStrings holds the Base64 ciphertext. Static initializers run in textual order, so
     * these declarations must stay above the static block that writes into encodedStrings.
     */
    private static String[] decodedStrings = new String[decodedCount];
    private static String[] encodedStrings = new String[encodedCount];

    static {
        // Runs once at class initialization. A non-Error failure becomes
        // ExceptionInInitializerError, and the class is then unusable.
        initCipherTables();
    }

    private static void initCipherTables() {
        long key = (cipherSeed ^ 0x2a5f29c6f52fbd6aL);
        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];

            // Splits the 64-bit key big-endian into eight bytes, with keyBytes[i] holding bits
            // 63-8i down to 56-8i. For a key of 0x0102030405060708, the array becomes 01, 02, and
            // so on up to 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i)
                keyBytes[i] = (byte) (key << i * 8 >>> 56);

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int tableCount = 0x1;
            // Each table index picks a switch arm that writes encoded text into encodedStrings.
            // Arms share slot numbers, so a later index overwrites what an earlier one stored.
            for (int table = 0; table < tableCount; ++table) {
                switch (table) {
                    case 1:
                        encodedStrings[0] = ValueStringDecoder.unwrap("", (byte) 37, 69);
                        encodedStrings[1] = SegmentStringDecoder.decrypt("", (byte) 37, 66);
                        encodedStrings[2] = FragmentStringDecoder.unwrap("", (byte) 37, 69);
                        encodedStrings[3] = MessageDecryptor.reveal("", (byte) 37, 70);
                        encodedStrings[4] = StringDecoder.unmask("", (byte) 37, 67);
                        encodedStrings[5] = PartStringDecoder.reveal("", (byte) 37, 70);
                        encodedStrings[6] = PieceStringDecoder.reveal("", (byte) 37, 70);
                        encodedStrings[7] = ChunkStringDecoder.decode("", (byte) 37, 65);
                        encodedStrings[8] = CommandStringDecryptor.reveal("", (byte) 37, 70);
                        encodedStrings[9] = HoverStringDecryptor.unmask("", (byte) 37, 67);
                        encodedStrings[10] = ClickStringDecryptor.unmask("", (byte) 37, 67);
                        encodedStrings[11] = MethodTypeDecoder.decrypt("", (byte) 37, 66);
                        break;
                    case 0:
                        encodedStrings[0] = FormatStringDecryptor.decrypt("", (byte) 37, 66);
                        encodedStrings[1] = MessageDecryptor.unscramble("", (byte) 37, 68);
                        encodedStrings[2] = ClickStringDecryptor.unmask("", (byte) 37, 67);
                        encodedStrings[3] = TableStringDecoder.unscramble("", (byte) 37, 68);
                        encodedStrings[4] = EntryStringDecoder.unwrap("", (byte) 37, 69);
                        encodedStrings[5] = ConfigCipher.decrypt("", (byte) 37, 66);
                        encodedStrings[6] = KeyDecoder.decode("", (byte) 37, 65);
                        encodedStrings[7] = KeyDecoder.decrypt("", (byte) 37, 66);
                        encodedStrings[8] = TableStringDecoder.decode("", (byte) 37, 65);
                        encodedStrings[9] = StringDecoder.decrypt("", (byte) 37, 66);
                        encodedStrings[10] = StringDecodeException.unmask("", (byte) 37, 67);
                        encodedStrings[11] = EntryStringDecoder.unwrap("", (byte) 37, 69);
                        break;
                    case 4:
                        encodedStrings[0] = BlockStringDecoder.decrypt("", (byte) 37, 66);
                        break;
                    case 2:
                        encodedStrings[0] = DescriptorDecoder.unscramble("", (byte) 37, 68);
                        break;
                    default:
                        break;
                }
            }

        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unchanged, including checked ones, without
            // wrapping it.
            throw rethrow(thrown);
        }
    }

    // Named "a" because the call-site bootstrap looks it up by that name.
    private static String a(int number, long obf) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes obf with two constants to form the DES key. The key matters only on the first call
        // for a given number, because later calls return the cached plaintext whatever obf is.
        long key = (obf ^ 0x3fL ^ 0x2a5f29c6f52fbd6aL);
        // The cache is read and written without locking, so two threads may both decrypt the same
        // index, and each stores its own result.
        if (decodedStrings[number] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A cipher or key-factory lookup failure is reported as an unchecked
                // RuntimeException rather than the checked lookup exception.
                throw new RuntimeException(CipherErrorDecoder.unscramble("", (byte) 74, 68));
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian byte split as initCipherTables, using long shift distances.
            keyBytes[0] = (byte) (key >>> 56L);
            for (int i = 1; i < 8; ++i)
                keyBytes[i] = (byte) (key << i * 8L >>> 56L);

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Decodes the Base64 text, decrypts it and reads it as UTF-8. A wrong key or damaged
            // text reaches the caller as the declared BadPaddingException or
            // IllegalBlockSizeException.
            decodedStrings[number] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[number])), StandardCharsets.UTF_8);
        }
        return decodedStrings[number];
    }

    /**
     * Finds a static method of this class by name and descriptor, adapts it with asType to the
     * requested type and wraps it in a MutableCallSite. Any lookup or adaptation failure is
     * rethrown as a RuntimeException whose message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(MysqlConnectionPool.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(BootstrapDescriptorDecoder.unscramble("", (byte) 10, 68),
                            MysqlConnectionPool.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BlockStringDecoder.unmask("", (byte) 10, 67) + name
                    + BootstrapErrorDecoder.reveal("", (byte) 10, 70) + type.toString(), e);
        }
    }


    /**
     * Caches linked call sites and method handles, one slot each.
     */
    private static final class CallSiteLinker {

        /**
         * A cell holds either a linked value or the LinkageError raised while linking. get()
         * rethrows that error, so a failed link fails the same way on every later call.
         */
        final Object value;

        final LinkageError error;

        /**
         * Thirteen slots: slot 1 holds the bootstrap handle, and slots 0 and 2 through 12 hold one
         * call site per string helper.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(13);

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int idx, Object value, LinkageError error) {
            // compareAndSet fills only an empty slot. When threads race, the first stored cell
            // wins, and every caller gets that one back from cells.get even if its own result
            // differed.
            cells.compareAndSet(idx, null, new CallSiteLinker(value, error));
            return cells.get(idx);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args are the lookup, a name and the requested MethodType. The result must be a
                // CallSite whose target type equals args[2] exactly; otherwise ClassCastException
                // or WrongMethodTypeException is raised and wrapped.
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects a bootstrap with fewer than two parameters or without Lookup first. It
                // then runs the bootstrap and passes the result through an identity handle of type
                // args[2], which fails the cast if the result has the wrong class.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as is. Otherwise the exception
            // kind picks the error: IllegalAccessException gives IllegalAccessError,
            // NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
            // NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError link = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                link = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                link = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                link = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's cause when it has one, else the original
            // exception itself.
            link.initCause(ex.getCause() == null ? ex : ex.getCause());
            return link;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // The unchecked cast lets any Throwable leave without wrapping. The RuntimeException
            // return type only lets callers write throw pass(e), so the compiler sees the branch
            // end.
            throw (T) e;
        }

    }

    /**
     * Same unchecked rethrow as CallSiteLinker.pass, used by the static initializer.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String urlPrefix(int x, long y) {
        CallSiteLinker linked;
        // The first call links the call site through bootstrapHandle and caches it in slot 0. A
        // linking failure is cached too, so later calls throw the same LinkageError instead of
        // retrying.
        if ((linked = CallSiteLinker.cells.get(0)) == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type that decoderType supplies and
            // site checks at link time. Changing the argument types here without changing
            // decoderType gives WrongMethodTypeException.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked;
        // Resolved once and cached in slot 1. A ReflectiveOperationException is turned into the
        // matching LinkageError by failure, so get() can cache and rethrow it.
        if ((linked = CallSiteLinker.cells.get(1)) == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(MysqlConnectionPool.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get(); }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) returning Object is the signature the bootstrap method must
        // have to be found.
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decoderType() {
        // (int, long) returning String is the shape that every string helper invokes with
        // invokeExact.
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static String urlBeforePort(int x, long y) {
        CallSiteLinker linked;
        // Same link-once pattern as urlPrefix, cached in slot 2.
        if ((linked = CallSiteLinker.cells.get(2)) == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String urlBeforeDatabase(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 3; its result separates the port from the database in the
        // URL.
        if ((linked = CallSiteLinker.cells.get(3)) == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String firstRemovedProperty(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 4; the returned key is removed from the prepared-statement
        // options.
        if ((linked = CallSiteLinker.cells.get(4)) == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String secondRemovedProperty(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 5; the second removed option key.
        if ((linked = CallSiteLinker.cells.get(5)) == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String driverName(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 6; its result is returned as the driver class name.
        if ((linked = CallSiteLinker.cells.get(6)) == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String dataSourceClassName(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 7; its result is set as Hikari's data-source class name.
        if ((linked = CallSiteLinker.cells.get(7)) == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String hostPropertyKey(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 8; the property key paired with the host.
        if ((linked = CallSiteLinker.cells.get(8)) == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String portPropertyKey(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 9; the property key paired with the port text.
        if ((linked = CallSiteLinker.cells.get(9)) == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String databasePropertyKey(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 10; the property key paired with the database name.
        if ((linked = CallSiteLinker.cells.get(10)) == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String userPropertyKey(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 11; the property key paired with the user.
        if ((linked = CallSiteLinker.cells.get(11)) == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }

    private static String passwordPropertyKey(int x, long y) {
        CallSiteLinker linked;
        // Same pattern, cached in slot 12, the last slot of the array; the property key paired
        // with the password.
        if ((linked = CallSiteLinker.cells.get(12)) == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown); }
    }
}
