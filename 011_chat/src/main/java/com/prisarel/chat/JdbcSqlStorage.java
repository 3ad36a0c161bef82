/*
 * Opens JDBC connections to an embedded database kept in a single file, choosing at construction
 * between a driver reached through DriverManager and a driver class loaded by a dedicated class
 * loader whose constructor is called reflectively. The constructor also makes sure the file's
 * parent directory exists, and openConnection builds each connection URL from a decrypted prefix
 * plus the absolute file path. Driver names, URL prefixes and error texts are fetched at run time
 * from an encrypted table: the static initializer fills numeric keys and the table, and each text
 * accessor links a call site once, through a bootstrap method, to the caching decryptor, keeping
 * the outcome in one of eight shared slots. Static initialization therefore has to finish before
 * any constructor or accessor runs.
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
 * Connection provider that can only be built through create, because the constructor is private;
 * whether connectionConstructor is null is decided once there and fixes which path openConnection
 * takes for the object's whole life.
 */
public class JdbcSqlStorage extends AbstractConnectionProvider {

    /**
     * Absolute path of the database file; it is appended to the URL prefix and, on the isolated
     * path, also passed as its own constructor argument.
     */
    private final String filePath;
    /**
     * Passed unchanged to every connection the driver opens.
     */
    private final Properties properties;
    /**
     * Null selects the DriverManager path in openConnection; non-null is the public (String,
     * String, Properties) constructor of the driver class loaded by the isolated class loader.
     */
    private final Constructor<?> connectionConstructor;

    private JdbcSqlStorage(PluginFacade<?> plugin, File file, Properties properties) {
        // The classpath path is taken only when the command provider reports the STANDARD platform
        // type and is enabled; every other combination falls through to the isolated class loader
        // branch.
        if (plugin.getCommands().getType() == PlatformType.STANDARD && plugin.getCommands().isEnabled()) {
            // the driver is expected on the regular classpath
            try {
                // Class.forName initializes the driver class, which is how a JDBC driver registers
                // itself with DriverManager; the name comes from driverIndex and the XOR of a key
                // pair.
                Class.forName(driverClassName(driverIndex, driverKeyA ^ driverKeyB));
            } catch (ClassNotFoundException e) {
                // A missing driver aborts construction with an unchecked exception whose message
                // is decrypted the same way and whose cause is the original
                // ClassNotFoundException.
                throw new RuntimeException(missingDriverMessage(messageIndex, messageKeyA ^ messageKeyB), e);
            }
            // Null here is the marker openConnection tests to choose DriverManager.
            this.connectionConstructor = null;
        } else {
            // load the driver through a separate class loader and use its connection constructor directly
            ClassLoaderFactory classLoaderFactory = plugin.getTasks();
            // The array length and the three slot indices all come from static fields, so the
            // descriptors land in whatever order those fields set.
            HookedPluginInfo[] libraries = new HookedPluginInfo[paramArrayLength];
            libraries[primitiveIndexA] = PrimitiveTypes.DRIVER_CORE;
            libraries[primitiveIndexB] = PrimitiveTypes.DRIVER_RUNTIME;
            libraries[primitiveIndexC] = PrimitiveTypes.DRIVER_EXTRA;
            DriverClassLoader classLoader = classLoaderFactory.createLoader(libraries);
            try {
                Class<?> driverClass = classLoader.loadClass(
                        isolatedDriverClassName(loaderNameIndex, loaderKeyA ^ loaderKeyB));
                // Parameter types are placed by index fields; getConstructor matches only a public
                // constructor with exactly these types in this order.
                Class<?>[] parameterTypes = new Class[classArgCount];
                parameterTypes[stringClassIndexA] = String.class;
                parameterTypes[stringClassIndexB] = String.class;
                parameterTypes[propertiesClassIndex] = Properties.class;
                // Any reflective failure here, including a missing class or constructor, is
                // rethrown unchecked, so a half-built object is never returned.
                this.connectionConstructor = driverClass.getConstructor(parameterTypes);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        // getAbsoluteFile comes first because getParentFile on a bare relative name such as "db"
        // returns null, while the absolute form always has a parent.
        File parentFile = file.getAbsoluteFile().getParentFile();
        // mkdirs runs only when the directory is missing; if it returns false the constructor
        // fails with a message made of a decrypted prefix, the directory, and a decrypted suffix.
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            throw new RuntimeException(
                    directoryErrorPrefix(dirMessageIndex, dirKeyA ^ dirKeyB) + parentFile + directoryErrorSuffix(pathMessageIndex, pathKeyA ^ pathKeyB));
        }

        // Storing the absolute path keeps later URLs independent of any later change in the
        // working directory.
        this.filePath = file.getAbsolutePath();
        this.properties = properties;
    }

    @Override
    protected Connection openConnection() throws SQLException {
        if (this.connectionConstructor != null) {
            try {
                Constructor<?> constructor = this.connectionConstructor;
                // Argument slots mirror the parameter slots chosen in the constructor: a decrypted
                // URL prefix plus the path, the bare path, then the properties.
                Object[] arguments = new Object[constructorArgCount];
                arguments[urlArgIndex] = isolatedUrlPrefix(prefixIndex, prefixKey) + filePath;
                arguments[filePathArgIndex] = filePath;
                arguments[propertiesArgIndex] = properties;
                // Each call builds a new connection object; nothing is pooled or reused here.
                Connection connection = (Connection) constructor.newInstance(arguments);
                return connection;
            } catch (ReflectiveOperationException e) {
                // Constructor failures arrive wrapped in InvocationTargetException, whose cause is
                // the driver's exception; an SQLException is unwrapped so callers see the same
                // error type as on the DriverManager path.
                if (e.getCause() instanceof SQLException) {
                    throw (SQLException) e.getCause();
                }
                // Any other reflective failure, such as access or instantiation problems, surfaces
                // as an unchecked exception.
                throw new RuntimeException(e);
            }
        } else {
            // DriverManager picks whichever registered driver accepts the URL formed from the
            // decrypted prefix and the absolute path.
            return DriverManager.getConnection(driverUrlPrefix(urlIndex, urlKeyA ^ urlKeyB) + filePath, properties);
        }
    }

    @Override
    public ConnectionSettings getDataSource() {
        // Reported regardless of which driver path was chosen.
        return ConnectionSettings.EMBEDDED;
    }

    private static long messageKeyB;
    private static long messageKeyA;
    private static int messageIndex;
    /**
     * Per-index cache of decrypted strings, filled lazily by a.
     */
    private static String[] decryptCache;
    private static int decryptCount;
    /**
     * Per-index Base64 ciphertext that a decrypts; filled by initStrings.
     */
    private static String[] encryptedStrings;
    private static int encryptedCount;
    static {
        // Keys come in pairs and every accessor passes only their XOR, so only the combined value
        // reaches the decryptor.
        driverKeyA = Long.reverse(-1382360183469145583L);
        driverKeyB = Long.reverse(-3458764513820540928L);
        // Java takes int shift distances modulo 32, so these shift expressions act as rotations of
        // the constant.
        messageIndex = (33554432 >>> 25 | 33554432 << ~25 + 1) & ~0;
        messageKeyA = Long.reverse(-1382360183469145583L);
        messageKeyB = Long.reverse(-3458764513820540928L);
        paramArrayLength = Integer.reverse(-1073741824);
        primitiveIndexA = (0 >>> 133 | 0 << ~133 + 1) & ~0;
        primitiveIndexB = Integer.reverse(Integer.MIN_VALUE);
        primitiveIndexC = 268435456 >>> 123 | 268435456 << -123;
        loaderNameIndex = 1048576 >>> 243 | 1048576 << -243;
        loaderKeyA = Long.reverse(-1382360183469145583L);
        loaderKeyB = Long.reverse(-3458764513820540928L);
        classArgCount = Integer.reverse(-1073741824);
        stringClassIndexA = Integer.reverse(0);
        stringClassIndexB = Integer.reverse(Integer.MIN_VALUE);
        propertiesClassIndex = Integer.reverse(1073741824);
        dirMessageIndex = 192 >>> 70 | 192 << ~70 + 1;
        dirKeyA = Long.reverse(-1382360183469145583L);
        dirKeyB = Long.reverse(-3458764513820540928L);
        pathMessageIndex = Integer.reverse(536870912);
        pathKeyA = Long.reverse(-1382360183469145583L);
        pathKeyB = Long.reverse(-3458764513820540928L);
        constructorArgCount = Integer.reverse(-1073741824);
        urlArgIndex = (0 >>> 114 | 0 << -114) & ~0;
        prefixIndex = (-1610612736 >>> 189 | -1610612736 << ~189 + 1) & ~0;
        prefixKey = Long.reverse(4382247339565089297L);
        filePathArgIndex = Integer.reverse(Integer.MIN_VALUE);
        propertiesArgIndex = Integer.reverse(1073741824);
        urlIndex = 3 >>> 191 | 3 << -191;
        urlKeyA = Long.reverse(-1382360183469145583L);
        urlKeyB = Long.reverse(-3458764513820540928L);
        decryptCount = Integer.reverse(-536870912);
        encryptedCount = Integer.reverse(-536870912);
        // Both arrays use the same count, so every ciphertext slot has a matching cache slot.
        decryptCache = new String[decryptCount];
        encryptedStrings = new String[encryptedCount];
        // initStrings runs last because it writes into encryptedStrings, which must already exist.
        initStrings();
    }

    /**
     * Sole public way to construct an instance; every check and failure described in the
     * constructor applies here.
     */
    public static JdbcSqlStorage create(PluginFacade<?> plugin, File file, Properties properties) {
        return new JdbcSqlStorage(plugin, file, properties);
    }

    /**
     * The cast to a type parameter is erased, so any Throwable, checked or not, leaves unchanged;
     * the method never returns, and its return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static void initStrings() {
        try {
            // stringKey is set here rather than at its declaration, and the working key is its XOR
            // with a fixed constant.
            stringKey = -8628416273875006665L;
            long key = stringKey ^ 0x71375aa73bd31811L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));

            // Expands the long into an 8-byte key, most significant byte first: shifting left by
            // i*8 and then right by 56 isolates byte i, so 0x0102030405060708 becomes bytes 01,
            // 02, through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                case 0:
                    // Each slot is filled by a helper call that receives an empty string, a byte
                    // and an int.
                    encryptedStrings[0] = StringDecoderHelper.unscramble("", (byte) 14, 67);
                    encryptedStrings[1] = ItemStrings.unscramble("", (byte) 14, 67);
                    encryptedStrings[2] = ChannelStrings.decrypt("", (byte) 14, 66);
                    encryptedStrings[3] = HelpStrings.restore("", (byte) 14, 70);
                    encryptedStrings[4] = TextDecoderHelper.decode("", (byte) 14, 65);
                    encryptedStrings[5] = ItemStrings.decode("", (byte) 14, 65);
                    encryptedStrings[6] = SoundStrings.decrypt("", (byte) 14, 66);
                    break;
                case 1:
                    encryptedStrings[0] = ChatStringsHelper.restore("", (byte) 14, 70);
                    encryptedStrings[1] = MessageDecoderHelper.decrypt("", (byte) 14, 66);
                    encryptedStrings[2] = ErrorStrings.unmask("", (byte) 14, 68);
                    encryptedStrings[3] = PermissionStrings.restore("", (byte) 14, 70);
                    encryptedStrings[4] = MessageDecoderHelper.unmask("", (byte) 14, 68);
                    encryptedStrings[5] = FriendStrings.restore("", (byte) 14, 70);
                    encryptedStrings[6] = StringTableHelper.reveal("", (byte) 14, 69);
                    break;
                case 2:
                    encryptedStrings[0] = PermissionStrings.reveal("", (byte) 14, 69);
                    break;
                case 4:
                    encryptedStrings[0] = DescriptorDecoder.unmask("", (byte) 14, 68);
                    break;
                default:
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Because this runs inside the static initializer, the JVM reports any non-Error as
            // ExceptionInInitializerError and the class is left unusable.
            throw rethrow(thrown);
        }
    }

    /**
     * This initializer runs after the static block above, in textual order, but before any
     * constructor can read the field.
     */
    private static int driverIndex = (0 >>> 200 | 0 << ~200 + 1) & ~0;
    private static long driverKeyA;
    private static long driverKeyB;
    private static long stringKey;
    private static int paramArrayLength;
    private static int primitiveIndexA;
    private static int primitiveIndexB;
    private static int primitiveIndexC;
    private static int constructorArgCount;
    private static long pathKeyA;
    private static long urlKeyA;
    private static long urlKeyB;

    // Decrypts the string stored at the given index once and caches the result.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        // The caller's long is XORed with two constants to form the key; since callers pass the
        // XOR of a key pair, four values combine into the key actually used.
        long key = l ^ 0xbL ^ 0x71375aa73bd31811L;
        // Decryption happens only on the first request for an index; concurrent first calls may
        // both decrypt, but they compute and store the same string.
        if (decryptCache[i] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory becomes an unchecked exception
                // carrying a helper-produced message.
                throw new RuntimeException(PermissionStrings.unscramble("", (byte) 91, 67));
            }

            // Same most-significant-first byte expansion as in initStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (int) (key << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted, and the plaintext bytes are read as
            // UTF-8 before caching.
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedStrings[i]);
            String decryptedString = new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);
            decryptCache[i] = decryptedString;
        }
        return decryptCache[i];
    }

    private static long loaderKeyA;
    private static long loaderKeyB;
    private static int classArgCount;
    private static int stringClassIndexA;
    private static int stringClassIndexB;
    private static int propertiesClassIndex;
    private static long dirKeyA;
    private static long dirKeyB;
    private static int urlArgIndex;
    private static int prefixIndex;
    private static long prefixKey;
    private static int propertiesArgIndex;
    private static int filePathArgIndex;
    private static int urlIndex;
    /**
     * Uses slot 0: the first call links a call site through the bootstrap handle and later calls
     * reuse it; invokeExact needs the exact (int, long) to String shape that decryptType
     * describes, which is why the result is cast to String.
     */
    private static String isolatedUrlPrefix(int argIndex1, long arg2) {
      CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
      if (callSiteCache == null) {
         try {
            callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
               "", decryptType()), null);
         } catch (LinkageError error) {
            // A linkage failure is stored as well, so every later call rethrows the same error
            // from get instead of retrying.
            callSiteCache = CallSiteCache.keep(0, null, error);
         }
      }
      try {
         return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(argIndex1, arg2);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw without wrapping it.
         throw CallSiteCache.pass(thrown);
      }
    }

    private static long pathKeyB;
    private static int pathMessageIndex;
    /**
     * Slot 1 caches a MethodHandle to bootstrap rather than a call site; every accessor that links
     * a site goes through here first.
     */
    private static MethodHandle bootstrapHandle() {
      CallSiteCache callsiteCache = CallSiteCache.cells.get(1);
      if (callsiteCache == null) {
         try {
            callsiteCache = CallSiteCache.keep(1, MethodHandles.lookup()
                  .findStatic(JdbcSqlStorage.class, "",
            bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are turned into the matching LinkageError so they can be stored
            // and rethrown like any other linkage error.
            callsiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            callsiteCache = CallSiteCache.keep(1, null, error);
         }
      }
      return (MethodHandle) callsiteCache.get();
   }

    private static int dirMessageIndex;
    private static int loaderNameIndex;
    /**
     * Mirrors bootstrap's parameters (Lookup, String, MethodType) with an Object result, as
     * findStatic requires an exact match.
     */
    private static MethodType bootstrapType() {
      Class[] classArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, classArray);
    }

    // Links a call site to the string decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class from a byte-array name and a helper-built
        // descriptor, adapts it with asType to the requested type, and wraps it in a
        // MutableCallSite.
        try {
            return new MutableCallSite(lookup.findStatic(JdbcSqlStorage.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.unmask("",
                    (byte) 121, 68), JdbcSqlStorage.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any failure, including a WrongMethodTypeException from asType, is rethrown with the
            // requested name and type in the message.
            throw new RuntimeException(LinkErrorStrings.restore("",
                    (byte) 121, 70) + name + ChatStringsHelper.decode("", (byte) 121, 65)
                    + type.toString(), e);
        }
    }

    /**
     * site checks the linked target against exactly this type, so the decryptor must be adaptable
     * to (int, long) returning String.
     */
    private static MethodType decryptType() {
      Class[] classArray = {Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, classArray);
    }

    /**
     * Same link-once pattern as isolatedUrlPrefix, using slot 2.
     */
    private static String driverUrlPrefix(int argIndex1, long argIndex2) {
      CallSiteCache callsiteCache = CallSiteCache.cells.get(2);
      if (callsiteCache == null) {
         try {
            callsiteCache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
               "", decryptType()), null);
         } catch (LinkageError error) {
            callsiteCache = CallSiteCache.keep(2, null, error);
         }
      }
      try {
         return (String)((CallSite)callsiteCache.get()).getTarget().invokeExact(argIndex1, argIndex2);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
    }

    /**
     * Slot 3; supplies the driver class name for the classpath path.
     */
    private static String driverClassName(int argIndex1, long argIndex2) {
      CallSiteCache callsiteCache = CallSiteCache.cells.get(3);
      if (callsiteCache == null) {
         try {
            callsiteCache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
               "", decryptType()), null);
         } catch (LinkageError error) {
            callsiteCache = CallSiteCache.keep(3, null, error);
         }
      }
      try {
         return (String)((CallSite)callsiteCache.get()).getTarget().invokeExact(argIndex1, argIndex2);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
    }

    /**
     * Slot 4; supplies the message used when the driver class is missing.
     */
    private static String missingDriverMessage(int argIndex1, long argIndex2) {
      CallSiteCache callsiteCache = CallSiteCache.cells.get(4);
      if (callsiteCache == null) {
         try {
            callsiteCache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
               "", decryptType()), null);
         } catch (LinkageError error) {
            callsiteCache = CallSiteCache.keep(4, null, error);
         }
      }
      try {
         return (String)((CallSite)callsiteCache.get()).getTarget().invokeExact(argIndex1, argIndex2);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
    }

    /**
     * Slot 5; supplies the driver class name loaded through the isolated class loader.
     */
    private static String isolatedDriverClassName(int argIndex1, long argIndex2) {
      CallSiteCache callsiteCache = CallSiteCache.cells.get(5);
      if (callsiteCache == null) {
         try {
            callsiteCache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
               "", decryptType()), null);
         } catch (LinkageError error) {
            callsiteCache = CallSiteCache.keep(5, null, error);
         }
      }
      try {
         return (String)((CallSite)callsiteCache.get()).getTarget().invokeExact(argIndex1, argIndex2);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
    }

    /**
     * Slot 6; supplies the text placed before the directory in the creation error.
     */
    private static String directoryErrorPrefix(int argIndex1, long argIndex2) {
      CallSiteCache callsiteCache = CallSiteCache.cells.get(6);
      if (callsiteCache == null) {
         try {
            callsiteCache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
               "", decryptType()), null);
         } catch (LinkageError error) {
            callsiteCache = CallSiteCache.keep(6, null, error);
         }
      }
      try {
         return (String)((CallSite)callsiteCache.get()).getTarget().invokeExact(argIndex1, argIndex2);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
    }

    /**
     * Slot 7; supplies the text placed after the directory in the creation error.
     */
    private static String directoryErrorSuffix(int argIndex1, long argIndex2) {
      CallSiteCache callsiteCache = CallSiteCache.cells.get(7);
      if (callsiteCache == null) {
         try {
            callsiteCache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
               "", decryptType()), null);
         } catch (LinkageError error) {
            callsiteCache = CallSiteCache.keep(7, null, error);
         }
      }
      try {
         return (String)((CallSite)callsiteCache.get()).getTarget().invokeExact(argIndex1, argIndex2);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
    }

   // Holds each linked call site, or the linkage error it failed with.
   private static final class CallSiteCache {
      /**
       * Eight slots: slot 1 holds the bootstrap handle and the other seven each hold one
       * accessor's call site.
       */
      static final AtomicReferenceArray<com.prisarel.chat.JdbcSqlStorage.CallSiteCache> cells = new AtomicReferenceArray<>
         (8);
      /**
       * Exactly one of callSite and throwable is non-null in each entry that keep stores.
       */
      final Object callSite;
      final LinkageError throwable;

      CallSiteCache(Object callSite, LinkageError throwable) {
         this.callSite = callSite;
         this.throwable = throwable;
      }

      static com.prisarel.chat.JdbcSqlStorage.CallSiteCache keep(int index, Object callSite, LinkageError throwable) {
         // compareAndSet installs an entry only into an empty slot, so when threads race the first
         // stored entry wins and all of them read it back.
         cells.compareAndSet(index, null, new com.prisarel.chat.JdbcSqlStorage.CallSiteCache(callSite, throwable));
         return cells.get(index);
      }

      Object get() {
         // A stored failure is thrown again on every access.
         if (this.throwable != null) {
            throw this.throwable;
         } else {
            return this.callSite;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type); the result has to be a CallSite whose
       * target type equals args[2], the requested type, and anything other than an Error is
       * wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle handle, Object... args) {
         try {
            Object result = handle.invokeWithArguments(args);
            if (!(result instanceof CallSite)) throw new ClassCastException();
            else if (!((CallSite) result).getTarget().type().equals(args[2]))
               throw new WrongMethodTypeException();
            return result;
         } catch (Error error) { throw error; }
         catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
      }

      /**
       * Demands a handle whose first of at least two parameters is a Lookup, invokes it, and
       * passes the result through an identity handle of class args[2], which casts it to that
       * class.
       */
      static Object constant(MethodHandle handle, Object... args) {
         try {
            if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class) args[2]).invoke(handle.invokeWithArguments(args));
         } catch (Error error) { throw error; }
         catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
      }

      /**
       * Maps a reflective exception to the LinkageError of the same kind; for example,
       * NoSuchMethodException becomes NoSuchMethodError with the same message, and anything
       * unrecognized becomes IncompatibleClassChangeError.
       */
      static  LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The cause is the wrapped cause when there is one, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same erased-cast rethrow as rethrow, letting checked exceptions from invokeExact leave the
       * accessors unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T)t;
      }
   }
}
