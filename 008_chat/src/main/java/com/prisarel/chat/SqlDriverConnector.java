/*
 * Opens JDBC connections to a database file using one of two drivers: a driver class that
 * registers with DriverManager, or a driver class loaded through a separate class loader whose
 * connection constructor is called by reflection. The constructor picks the path, makes sure the
 * file's parent directory exists and keeps the absolute path and properties. openConnection then
 * uses whichever path was prepared. Class names, URL prefixes and error texts are fetched at run
 * time through the stringSite methods, which link a MutableCallSite to the caching decryptor a.
 * The ciphertext table that a reads is filled by the static initializer, which must finish before
 * any string is requested.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Supplies the dialect and raw connection factory for AbstractDatabaseConnection; instances come
 * only from create because the constructor is private.
 */
public class SqlDriverConnector extends AbstractDatabaseConnection {
    /**
     * The static int and long fields from here down are assigned once in the static block. The
     * ints become array sizes, array slots or index arguments to the string sites, and the longs
     * are passed alone or XORed in pairs as seeds.
     */
    private static long keyOffsetW;
    private static int sizeAi;
    private static int indexE;
    private static int indexK;
    private static long keyOffsetG;
    private static long keyOffsetU;
    private static int keyOffsetL;
    private static int paramCountO;
    private static long keyOffsetM;
    private static long keyOffsetD;
    private static int indexI;
    private static long keyOffsetX;
    private static int indexZero;
    private static int indexAd;
    private static long keyOffsetC;
    private static long keyOffsetN;
    private static int maskAf;
    private static int paramCountY;
    private static long keyOffsetAc;
    private static long keyOffsetB;
    /**
     * Base64 ciphertexts by string index, written by initEncryptedStrings and read by a.
     */
    private static String[] encryptedCache;
    private static int indexAe;
    private static int indexJ;
    private static int sizeAj;
    private static int maskS2;
    private static int maskAg;
    private static int indexV;
    private static int maskAa;
    private static int reverseZero;
    private static int sizeH;
    private static int indexQ;
    private static int indexAb;
    private static int maskF;
    private static int indexT;
    private static int indexP;
    private static long keyOffsetAh;
    /**
     * Starts with every entry null; a fills an entry on the first request for that index and
     * returns it from then on.
     */
    private static String[] decryptedCache;
    private static int keyOffsetR;
    /**
     * Absolute path of the database file, appended to a URL prefix in openConnection and also
     * passed on its own to the reflected constructor.
     */
    private final String filePath;
    /**
     * Null when the DriverManager path was chosen; otherwise the public (String, String,
     * Properties) constructor of the separately loaded class. openConnection branches on this.
     */
    private final Constructor<?> driverConstructor;
    /**
     * The caller's Properties object is kept as given, not copied, and is handed to the driver on
     * every connection.
     */
    private final Properties connectionProperties;


    /**
     * Throws RuntimeException if the driver class cannot be found or reflected, or if the parent
     * directory is missing and cannot be created; nothing is stored until both checks pass.
     */
    private SqlDriverConnector(PluginBridge2<?> plugin, File databaseFile, Properties properties) {
        // The DriverManager path is taken only when the kind is PROVIDED and the manager is
        // enabled; PROVIDED but disabled, or any other kind, goes to the separate loader.
        if (plugin.getMessageManager().getKind() == DatabaseKind.PROVIDED && plugin.getMessageManager().isEnabled()) {
            try {
                // Class.forName initializes the named class so its static setup runs before
                // DriverManager is asked for a connection in openConnection; a missing class
                // becomes a RuntimeException with a decrypted message and the original cause.
                Class.forName(stringSite0(SqlDriverConnector.reverseZero, SqlDriverConnector.keyOffsetB ^ SqlDriverConnector.keyOffsetD));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(stringSite1(SqlDriverConnector.indexE & SqlDriverConnector.maskF, SqlDriverConnector.keyOffsetG), e);
            }

            // Null here is what tells openConnection to use DriverManager.
            this.driverConstructor = null;
        } else {
            DataDirectoryAlt pluginDescription = plugin.getPluginDescription();
            // The array length comes from sizeH and each slot from its own static field, so these
            // values must stay in range of each other or an ArrayIndexOutOfBoundsException escapes
            // the constructor.
            PluginInfo3[] proxies = new PluginInfo3[SqlDriverConnector.sizeH];
            proxies[SqlDriverConnector.indexI] = ChatMode2.DRIVER_LIBRARY;
            proxies[SqlDriverConnector.indexJ] = ChatMode2.DRIVER_DEPENDENCY;
            proxies[SqlDriverConnector.indexK] = ChatMode2.DRIVER_RUNTIME;
            // The driver class is then loaded through the returned loader instead of with
            // Class.forName.
            DriverClassLoader driverClassLoader = pluginDescription.createLoader(proxies);
            try {
                Class<?> driverClass = driverClassLoader.loadClass(stringSite2(SqlDriverConnector.keyOffsetL, SqlDriverConnector.keyOffsetM ^ SqlDriverConnector.keyOffsetN));
                // Parameter slots again come from static fields; getConstructor finds only public
                // constructors, and any reflective failure is wrapped in a RuntimeException.
                Class<?>[] parameterTypes = new Class<?>[SqlDriverConnector.paramCountO];
                parameterTypes[SqlDriverConnector.indexP] = String.class;
                parameterTypes[SqlDriverConnector.indexQ] = String.class;
                parameterTypes[SqlDriverConnector.keyOffsetR] = Properties.class;
                this.driverConstructor = driverClass.getConstructor(parameterTypes);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        // getAbsoluteFile comes first so a bare relative name such as "chat.db" still has a
        // parent; getParentFile on the raw File would return null for it.
        File databaseFileParent = databaseFile.getAbsoluteFile().getParentFile();
        // Creates the directory only when it is missing; a false result from mkdirs aborts
        // construction with a message made of two decrypted fragments around the directory path.
        if (!databaseFileParent.exists()) if (!databaseFileParent.mkdirs())
            throw new RuntimeException(stringSite3(SqlDriverConnector.maskS2 & SqlDriverConnector.indexT, SqlDriverConnector.keyOffsetU) + databaseFileParent + stringSite4(SqlDriverConnector.indexV, SqlDriverConnector.keyOffsetW ^ SqlDriverConnector.keyOffsetX));

        // Stored absolute so the connection URL does not depend on the working directory at
        // connect time.
        this.filePath = databaseFile.getAbsolutePath();
        this.connectionProperties = properties;
    }

    /**
     * All driver loading and directory checks run eagerly here, so failures surface at creation
     * rather than at the first connection.
     */
    public static SqlDriverConnector create(PluginBridge2<?> plugin, File databaseFile, Properties properties) {
        return new SqlDriverConnector(plugin, databaseFile, properties);
    }

    /**
     * Reports LOCAL whichever driver path the constructor chose.
     */
    @Override
    public DatabaseConfig getDialect() {
        return DatabaseConfig.LOCAL;
    }

    @Override
    protected Connection openConnection() throws SQLException {
        // A non-null constructor means the separately loaded driver. Its connection class is
        // instantiated directly on each call, bypassing DriverManager.
        if (this.driverConstructor != null)
            try {
                Constructor<?> constructor = this.driverConstructor;
                Object[] arguments = new Object[SqlDriverConnector.paramCountY];
                // Arguments follow the (String, String, Properties) order fixed in the
                // constructor: a decrypted URL prefix plus the path, the bare path, then the
                // properties.
                arguments[SqlDriverConnector.indexZero] = stringSite5(SqlDriverConnector.maskAa & SqlDriverConnector.indexAb, SqlDriverConnector.keyOffsetAc) + filePath;
                arguments[SqlDriverConnector.indexAd] = filePath;
                arguments[SqlDriverConnector.indexAe] = connectionProperties;
                // An exception thrown inside the driver's constructor arrives wrapped in
                // InvocationTargetException, which is a ReflectiveOperationException, so it
                // reaches the catch below.
                return (Connection) constructor.newInstance(arguments);
            } catch (ReflectiveOperationException e) {
                // An SQLException from the driver is unwrapped so callers see the declared type;
                // every other cause, and pure reflective failures, become RuntimeException.
                if (e.getCause() instanceof SQLException) throw (SQLException) e.getCause();
                throw new RuntimeException(e);
            }

        // DriverManager chooses among registered drivers by the URL prefix, so this relies on the
        // class initialized in the constructor having registered itself.
        return DriverManager.getConnection(stringSite6(SqlDriverConnector.maskAf & SqlDriverConnector.maskAg, SqlDriverConnector.keyOffsetAh) + filePath, connectionProperties);
    }

    static {
        // Computes each index, size and seed. The only ordering this block needs is that sizeAi
        // and sizeAj are set before the arrays are allocated, and that initEncryptedStrings runs
        // last.
        SqlDriverConnector.reverseZero = Integer.reverse(0);
        SqlDriverConnector.keyOffsetB = Long.reverse(7251730479918031356L);
        SqlDriverConnector.keyOffsetD = Long.reverse(-1441151880758558720L);
        // x >>> n | x << -n rotates x right by n; Java masks int shift counts to five bits, so
        // counts such as 252 act as 252 mod 32.
        SqlDriverConnector.indexE = 268435456 >>> 252 | 268435456 << -252;
        SqlDriverConnector.maskF = Integer.reverse(-1);
        SqlDriverConnector.keyOffsetG = Long.reverse(-8600940208426114564L);
        SqlDriverConnector.sizeH = Integer.reverse(-1073741824);
        // ~2 + 1 is -2, so this is the same rotate pattern; & ~0 changes nothing because ~0 has
        // every bit set.
        SqlDriverConnector.indexI = (0 >>> 2 | 0 << ~2 + 1) & ~0;
        SqlDriverConnector.indexJ = (256 >>> 232 | 256 << -232) & ~0;
        SqlDriverConnector.indexK = 16384 >>> 237 | 16384 << -237;
        SqlDriverConnector.keyOffsetL = Integer.reverse(1073741824);
        SqlDriverConnector.keyOffsetM = Long.reverse(7251730479918031356L);
        SqlDriverConnector.keyOffsetN = Long.reverse(-1441151880758558720L);
        SqlDriverConnector.paramCountO = (-2147483647 >>> 191 | -2147483647 << ~191 + 1) & ~0;
        SqlDriverConnector.indexP = (0 >>> 122 | 0 << ~122 + 1) & ~0;
        SqlDriverConnector.indexQ = 4096 >>> 172 | 4096 << -172;
        SqlDriverConnector.keyOffsetR = (16384 >>> 237 | 16384 << -237) & ~0;
        SqlDriverConnector.maskS2 = Integer.reverse(-1073741824);
        SqlDriverConnector.indexT = Integer.reverse(-1);
        SqlDriverConnector.keyOffsetU = Long.reverse(-8600940208426114564L);
        SqlDriverConnector.indexV = Integer.reverse(536870912);
        SqlDriverConnector.keyOffsetW = Long.reverse(7251730479918031356L);
        SqlDriverConnector.keyOffsetX = Long.reverse(-1441151880758558720L);
        SqlDriverConnector.paramCountY = Integer.reverse(-1073741824);
        SqlDriverConnector.indexZero = 0 >>> 187 | 0 << -187;
        SqlDriverConnector.maskAa = Integer.reverse(-1610612736);
        SqlDriverConnector.indexAb = (-1 >>> 166 | -1 << -166) & ~0;
        SqlDriverConnector.keyOffsetAc = Long.reverse(-8600940208426114564L);
        SqlDriverConnector.indexAd = Integer.reverse(Integer.MIN_VALUE);
        SqlDriverConnector.indexAe = Integer.reverse(1073741824);
        SqlDriverConnector.maskAf = Integer.reverse(1610612736);
        SqlDriverConnector.maskAg = Integer.reverse(-1);
        SqlDriverConnector.keyOffsetAh = Long.reverse(-8600940208426114564L);
        SqlDriverConnector.sizeAi = -1073741823 >>> 94 | -1073741823 << -94;
        SqlDriverConnector.sizeAj = (14680064 >>> 181 | 14680064 << -181) & ~0;
        // Any index later passed to a must be below sizeAi, and every slot written in
        // initEncryptedStrings must be below sizeAj; an out-of-range slot during class setup ends
        // in ExceptionInInitializerError.
        SqlDriverConnector.decryptedCache = new String[SqlDriverConnector.sizeAi];
        SqlDriverConnector.encryptedCache = new String[SqlDriverConnector.sizeAj];
        // Must follow the array allocation above because it writes into encryptedCache.
        initEncryptedStrings();
    }

    // Invokedynamic bootstrap: links the call site to the string decryption method a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The method type is parsed from a descriptor string with this class's loader, and
            // asType adapts the found handle to the requested type. The MutableCallSite wraps the
            // result, and callers invoke its target.
            return new MutableCallSite(lookup.findStatic(SqlDriverConnector.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextRegistry.expand("",
                    (byte) 97, 68), SqlDriverConnector.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup, parsing or adaptation failure becomes a RuntimeException whose message
            // carries the requested name and type.
            throw new RuntimeException(TextCatalog.resolve("",
                    (byte) 97, 67) + name + TextArchive.reveal("", (byte) 97, 69)
                    + type.toString(), e);
        }
    }

    // Fills the table of encrypted strings; only the first pass runs.
    private static void initEncryptedStrings() {
        try {
            // keyOffsetC is assigned here rather than in the static block; the key is then derived
            // from it with the same byte split that a uses.
            SqlDriverConnector.keyOffsetC = 4577001360654517542L;
            long keyValue = SqlDriverConnector.keyOffsetC ^ 0x1fc6ff23d4de969bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            // Splits the 64-bit value into eight key bytes, most significant first. For
            // 0x0102030405060708 the key is 01 02 03 04 05 06 07 08, since byte i is the top byte
            // after shifting left by 8i.
            key[0] = (byte) (int) (keyValue >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (int) (keyValue << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight bytes long.
            cipher.init(2, skf.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Each slot receives the ciphertext for one string index; these slots must
                        // match the index arguments that the string sites pass to a.
                        SqlDriverConnector.encryptedCache[0] = TextLedger.expand("",
                                (byte) 72, 68);
                        SqlDriverConnector.encryptedCache[1] = TextVault.unpack("",
                                (byte) 72, 66);
                        SqlDriverConnector.encryptedCache[2] = TextIndex.decode("",
                                (byte) 72, 65);
                        SqlDriverConnector.encryptedCache[3] = TextDirectory.resolve("",
                                (byte) 72, 67);
                        SqlDriverConnector.encryptedCache[4] = TextRepository.resolve("",
                                (byte) 72, 67);
                        SqlDriverConnector.encryptedCache[5] = TextCollection.expand("",
                                (byte) 72, 68);
                        SqlDriverConnector.encryptedCache[6] = TextCollection.decode("",
                                (byte) 72, 65);
                        break;
                    case 1:
                        SqlDriverConnector.encryptedCache[0] = TextBundle.decode("",
                                (byte) 72, 65);
                        SqlDriverConnector.encryptedCache[1] = TextLibrary.reveal("",
                                (byte) 72, 69);
                        SqlDriverConnector.encryptedCache[2] = TextRepository.restore("",
                                (byte) 72, 70);
                        SqlDriverConnector.encryptedCache[3] = TextStore.decode("",
                                (byte) 72, 65);
                        SqlDriverConnector.encryptedCache[4] = TextPool.reveal("",
                                (byte) 72, 69);
                        SqlDriverConnector.encryptedCache[5] = TextTable.resolve("",
                                (byte) 72, 67);
                        SqlDriverConnector.encryptedCache[6] = TextReserve.reveal("",
                                (byte) 72, 69);
                        break;
                    case 2:
                        SqlDriverConnector.encryptedCache[0] = TextPool.reveal("",
                                (byte) 72, 69);
                        break;
                    case 4:
                        SqlDriverConnector.encryptedCache[0] = TextArchive.decode("",
                                (byte) 72, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, checked or not, leaves unchanged through rethrow; thrown from class
            // setup, a non-Error surfaces as ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's seed is mixed with two constants, so the derived key depends on that seed.
        long keyValue = seed ^ 0x37L ^ 0x1fc6ff23d4de969bL;
        // Only the first request for an index decrypts; later calls return the cached string and
        // ignore the seed.
        if (SqlDriverConnector.decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Provider lookup failures are replaced by a RuntimeException that does not carry
                // the original exception.
                throw new RuntimeException(TextDepot.resolve("",
                        (byte) 32, 67));
            }
            byte[] key = new byte[8];
            key[0] = (byte) (int) (keyValue >>> 56);
            for (int i = 1; i < 8; ++i) {
                key[i] = (byte) (int) (keyValue << i * 8 >>> 56);
            }
            cipher.init(2, skf.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded, decrypted and read as UTF-8; a wrong key or bad padding
            // throws one of the declared checked exceptions, which reach the string site's caller
            // unwrapped.
            SqlDriverConnector.decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(SqlDriverConnector.encryptedCache[index])), StandardCharsets.UTF_8);
        }
        return SqlDriverConnector.decryptedCache[index];
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without declaring it. The
     * RuntimeException return type only lets callers write throw rethrow(t); no value is ever
     * returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Links cell 0 on first use and then invokes its target. stringSite1 to stringSite6 repeat
     * this with cells 2 to 7, while cell 1 holds the shared bootstrap handle.
     */
    private static String stringSite0(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        // A linkage failure is cached just like a success, so later calls rethrow the same
        // LinkageError instead of retrying the link.
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(0, null, linkageError);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String type, which the argument types and
            // String cast here supply; exceptions from a pass through unwrapped via pass.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Shared by every string site and cached in cell 1, so the lookup runs once; a reflective
     * failure is turned into a LinkageError by failure and cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1,
                        MethodHandles.lookup()
                        .findStatic(SqlDriverConnector.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(1, null, linkageError);
            }
        }

        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: (Lookup, String, MethodType) returning Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // Every string site requests this type, and CallSiteCache.site checks the linked target
        // against it.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as stringSite0 on cell 2; it yields the message used when the driver class is
     * missing.
     */
    private static String stringSite1(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(2, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking on cell 3; it yields the driver class name loaded through the separate loader.
     */
    private static String stringSite2(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(3, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking on cell 4; it yields the text placed before the directory path in the mkdirs
     * failure message.
     */
    private static String stringSite3(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(4, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking on cell 5; it yields the text placed after the directory path in that message.
     */
    private static String stringSite4(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(5, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking on cell 6; it yields the URL prefix passed to the reflected constructor.
     */
    private static String stringSite5(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(6, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking on cell 7; it yields the URL prefix given to DriverManager.
     */
    private static String stringSite6(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(7, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    // Lazily linked call sites and method handles, one per cell; a linkage failure is kept and rethrown.
    private static final class CallSiteCache {
        /**
         * Eight slots, all starting null: 0 and 2 to 7 for the string sites, and 1 for the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first entry stored for an id, so when two threads link at
         * once, both read back the same winner and the other result is dropped.
         */
        static CallSiteCache keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new CallSiteCache(value, error));
            return cells.get(id);
        }

        /**
         * Rethrows a cached linkage failure on every call; otherwise returns the stored handle or
         * call site.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals args[2]. Errors pass through, and anything else becomes BootstrapMethodError, a
         * LinkageError, so the string sites cache it.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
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

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError, and anything else to IncompatibleClassChangeError.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's own cause when one exists, otherwise the
            // exception itself, so the underlying stack trace is kept.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Uses the same unchecked-cast approach as rethrow, so checked exceptions from invokeExact
         * reach callers of the string sites unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
