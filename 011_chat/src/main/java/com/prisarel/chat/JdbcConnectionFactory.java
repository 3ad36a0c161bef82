/*
 * Builds JDBC connections by loading a driver class through an isolated class loader and calling
 * one of its constructors reflectively. The constructor resolves the driver class, picks a two- or
 * five-argument constructor by DriverMode, makes sure the database file's parent directory exists,
 * and builds the connection URL from a prefix plus the file path; openConnection then invokes the
 * stored constructor for each connection. String constants come from linkedString0 to
 * linkedString5, which lazily link a MutableCallSite through bootstrap, cache it in Linkage cells
 * and call its target with a slot and a key. Method a turns a slot into text by decrypting a
 * Base64 entry of encryptedTable, filled once by the static initializer, and memoises it in
 * decryptedCache.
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

/**
 * Instances come only from the create factories, since the constructor is private.
 */
public class JdbcConnectionFactory extends AbstractConnectionProvider {
  /**
   * Slot and key fields are passed in pairs to the linkedString methods; some call sites XOR two
   * key fields to form the key actually used.
   */
  private static long classNameKey = Long.reverse(-4660235402843827340L);
  private static long urlKeyB = Long.reverse(-288230376151711744L);
  private static long messageKeyA = Long.reverse(4851367010162660212L);
  private static long pathSuffixKey = Long.reverse(-4660235402843827340L);
  /**
   * Sizes decryptedCache, so every slot handed to a must stay below it.
   */
  private static int decryptCacheSize = 201326592 >>> 57 | 201326592 << -57;
  private static long urlKeyA = Long.reverse(4851367010162660212L);
  private static long messageKeyB = Long.reverse(-288230376151711744L);
  private static int zeroIndex = Integer.reverse(0);
  private static int messageSlot = 16384 >>> 46 | 16384 << ~46 + 1;
  /**
   * Assigned in initDecryption and combined there with a fixed constant to form the cipher key.
   */
  private static long keySeed;
  private static int suffixLengthSlot = (16 >>> 194 | 16 << ~194 + 1) & ~0;
  private static int classNameSlot = Integer.reverse(0);
  private static long suffixKeyA = Long.reverse(-4660235402843827340L);
  private static long pathSuffixKeyB = Long.reverse(-4660235402843827340L);
  /**
   * Integer.reverse(-1) is still all ones, so nameSlot & maskValue leaves nameSlot unchanged.
   */
  private static int maskValue = Integer.reverse(-1);
  private static int messageTailSlot = (128 >>> 6 | 128 << ~6 + 1) & ~0;
  private static int singleArgCount = Integer.reverse(-2147483648);
  private static int zeroOffset = (0 >>> 72 | 0 << ~72 + 1) & ~0;
  /**
   * Turned into the boolean argument of the five-argument constructor as flagValue != 0.
   */
  private static int flagValue = 0 >>> 152 | 0 << ~152 + 1;
  /**
   * Filled lazily by a, one entry per slot, and never cleared.
   */
  private static String[] decryptedCache;
  private static int urlOffsetSlot = 20 >>> 2 | 20 << -2;
  private static String[] encryptedTable;
  private static int nameSlot = Integer.reverse(-1073741824);
  /**
   * Sizes encryptedTable, which initDecryption writes at indexes 0 to 5, so it must cover at least
   * six entries.
   */
  private static int encryptedTableSize = 6 >>> 160 | 6 << -160;

  static {
    // Both arrays must exist before initDecryption writes into encryptedTable; reordering these
    // lines would throw a NullPointerException during class initialisation.
    decryptedCache = new String[decryptCacheSize];
    encryptedTable = new String[encryptedTableSize];
    initDecryption();
  }

  /**
   * Passed to the driver only by the five-argument call in openConnection.
   */
  @Nullable
  private final String urlSuffix;
  private final String connectionUrl;
  private final Properties connectionProps;
  /**
   * Its parameter list depends on driverMode: two parameters for LEGACY, five otherwise.
   */
  private final Constructor<?> driverConstructor;
  private final DriverMode driverMode;
  @Nullable
  private final Object extraArgument;

  /**
   * Shorthand for the full factory with no URL suffix and no extra argument.
   */
  public static JdbcConnectionFactory create(PluginFacade<?> plugin, DriverMode mode, File base, Properties props) {
    return create(plugin, mode, base, props, null, null);
  }

  public static JdbcConnectionFactory create(PluginFacade<?> plugin, DriverMode mode, File base, Properties props, @Nullable String urlSuffix, @Nullable Object extraArgument) {
    return new JdbcConnectionFactory(plugin, mode, base, props, urlSuffix, extraArgument);
  }

  /**
   * Does all reflective lookup and directory work up front, so a missing driver class or
   * constructor fails here rather than at the first connection.
   */
  private JdbcConnectionFactory(PluginFacade<?> plugin, DriverMode mode, File base, Properties props, @Nullable String urlSuffix, @Nullable Object extraArgument) {
    ClassLoaderFactory classLoaderFactory = plugin.getTasks();

    // Integer.reverse of the sign bit is 1 and zeroIndex is 0, so this is a one-element array
    // holding the mode's plugin info.
    HookedPluginInfo[] pluginInfos = new HookedPluginInfo[singleArgCount];
    pluginInfos[zeroIndex] = mode.info;
    IsolatedClassLoader classLoader = classLoaderFactory.createLoader(pluginInfos);
    try {
      Class<?> driverClass = classLoader.loadClass(linkedString0(classNameSlot, classNameKey));
      if (mode == DriverMode.LEGACY) {
        this.driverConstructor = driverClass.getConstructor(new Class<?>[] { String.class, Properties.class });
      } else {
        this.driverConstructor = driverClass.getConstructor(new Class<?>[] { String.class, Properties.class, String.class, Object.class, boolean.class });
      }
    } catch (ReflectiveOperationException e) {
      // Reflective failures are wrapped unchecked, so create callers need no checked exception
      // handling.
      throw new RuntimeException(e);
    }

    // getAbsoluteFile comes first because a bare relative name has no parent, and getParentFile
    // would then return null.
    File parentDir = base.getAbsoluteFile().getParentFile();
    // exists is tested first because mkdirs also returns false when the directory is already
    // present.
    if (!parentDir.exists() && !parentDir.mkdirs()) {
      throw new RuntimeException(linkedString1(messageSlot, messageKeyA ^ messageKeyB) + parentDir + linkedString2(messageTailSlot, suffixKeyA));
    }

    String path = base.getAbsolutePath();
    // When the absolute path ends with a given suffix, the substring removes as many trailing
    // characters as the string from linkedString4 has, keeping the path before it.
    if (path.endsWith(linkedString3(nameSlot & maskValue, pathSuffixKey))) {
      path = path.substring(zeroOffset, path.length() - linkedString4(suffixLengthSlot, pathSuffixKeyB).length());
    }

    this.driverMode = mode;
    // The URL is a fixed prefix followed by the possibly shortened path.
    this.connectionUrl = linkedString5(urlOffsetSlot, urlKeyA ^ urlKeyB) + path;
    this.connectionProps = props;
    this.urlSuffix = urlSuffix;
    this.extraArgument = extraArgument;
  }

  @Override
  public ConnectionSettings getDataSource() {
    // Always reports embedded settings, whatever the mode or file.
    return ConnectionSettings.EMBEDDED;
  }

  @Override
  protected Connection openConnection() throws SQLException {
    try {
      // compareTo follows the declaration order of DriverMode constants, so EXTENDED and any
      // constant declared after it take the five-argument call.
      if (driverMode.compareTo(DriverMode.EXTENDED) >= 0) {
        return (Connection) driverConstructor.newInstance(new Object[]{connectionUrl, connectionProps, urlSuffix, extraArgument, flagValue != 0});
      } else {
        return (Connection) driverConstructor.newInstance(new Object[]{connectionUrl, connectionProps});
      }
    } catch (ReflectiveOperationException ex) {
      // newInstance wraps constructor failures in InvocationTargetException; an SQLException cause
      // is rethrown as is so callers see the driver's own error.
      if (ex.getCause() instanceof SQLException) {
        throw (SQLException) ex.getCause();
      } else {
        throw new RuntimeException(ex);
      }
    }
  }

  /**
   * Holds either a linked value or the LinkageError from linking it, so each link is attempted
   * once and its outcome replayed.
   */
  private static final class Linkage {
    /**
     * Seven cells: cell 1 caches the bootstrap handle from linkHandle, cells 0 and 2 to 6 cache
     * one call site per linkedString method.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet against null makes the first stored linkage win; re-reading the cell hands
      // racing callers that same winner.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A cached failure throws the same error object on every later use.
      if (error != null) {
        throw error;
      }

      return value;
    }

    /**
     * Invokes the bootstrap handle and accepts its result only if it is a CallSite whose target
     * type equals the MethodType passed as arguments[2].
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }

        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }

        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Requires a bootstrap taking a Lookup first and at least two parameters; its result is passed
     * through an identity handle of the class in arguments[2], which casts it to that type.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2) {
          throw new BootstrapMethodError();
        }

        if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }

        return MethodHandles.identity((Class<?>) arguments[2])
                .invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Maps reflective failures to the matching LinkageError, e.g. a NoSuchMethodException with
     * message m becomes a NoSuchMethodError with message m; any other kind becomes
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }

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

      // The cause is the wrapped exception's cause when present, otherwise the reflective
      // exception itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, leaves without being declared or
     * wrapped.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown)
            throws T {
      throw (T) thrown;
    }
  }

  /**
   * Looks up a static method of this class by a name built from bytes and a descriptor decoded
   * elsewhere, adapts it to the requested type, and wraps it in a MutableCallSite; any lookup
   * failure becomes a RuntimeException naming the requested name and type.
   */
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      return new MutableCallSite(lookup.findStatic(JdbcConnectionFactory.class, new String(new byte[]{ 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChatChannelStrings.decodeD("", (byte) 30, 68), JdbcConnectionFactory.class.getClassLoader())).asType(type));
    } catch (Exception ex) {
      throw new RuntimeException(PlayerStrings.decodeE("", (byte) 30, 69) + name + MessageFormatterHelper.decodeC("", (byte) 30, 67) + type.toString(), ex);
    }
  }

  /**
   * Runs once from the static initializer; it sets keySeed, prepares a cipher and fills
   * encryptedTable.
   */
  private static void initDecryption() {
    try {
      keySeed = 3371740135193430722L;
      // XOR with the same constant used in a yields the key long.
      long key = keySeed ^ 0x496780bcf9c7de60L;
      Cipher decryptCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      // key bytes are taken from the long, most significant byte first
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(key >>> 56);
      // For key 0x0102030405060708, i = 1 shifts out the top byte and keeps 0x02, so keyBytes
      // reads 01 through 08.
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte)(key << i * 8 >>> 56);
      }
      SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
      // The IV is eight zero bytes.
      decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

      // With rounds at 1, only round 0 runs, writing six table entries.
      int rounds = 1;
      for (int round = 0; round < rounds; round++) {
        switch (round) {
          case 0: {
            encryptedTable[0] = ErrorStrings.decodeD("", (byte) 20, 68);
            encryptedTable[1] = ErrorMessageDecoder.decodeE("", (byte) 20, 69);
            encryptedTable[2] = ExceptionMessages2.decodeA("", (byte) 20, 65);
            encryptedTable[3] = ErrorMessageDecoder.decodeA("", (byte) 20, 65);
            encryptedTable[4] = ItemStrings.decodeA("", (byte) 20, 65);
            encryptedTable[5] = ChatChannelStrings.decodeB("", (byte) 20, 66);
            break;
          }
          case 1: {
            encryptedTable[0] = StringCipherHelper.decodeA("", (byte) 20, 65);
            encryptedTable[1] = PlayerStrings.decodeA("", (byte) 20, 65);
            encryptedTable[2] = StringCipherHelper.decodeF("", (byte) 20, 70);
            encryptedTable[3] = HelpStrings.decodeE("", (byte) 20, 69);
            encryptedTable[4] = HelpStrings.decodeF("", (byte) 20, 70);
            encryptedTable[5] = ItemStrings.decodeA("", (byte) 20, 65);
            break;
          }
          case 2: {
            encryptedTable[0] = ExceptionMessages2.decodeA("", (byte) 20, 65);
            break;
          }
          case 4: {
            encryptedTable[0] = ItemStrings.decodeC("", (byte) 20, 67);
            break;
          }
          default:
            break;
        }
      }
    } catch (Throwable ex) {
      // Rethrows unchanged through the erased cast, so a failure surfaces from class
      // initialisation in its original type.
      throw rethrow(ex);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Resolves once and caches in cell 1 a handle to a static method with the bootstrap signature; a
   * lookup failure is cached too, converted by Linkage.failure.
   */
  private static MethodHandle linkHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(JdbcConnectionFactory.class, "", linkHandleType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType linkHandleType() {
    // Matches the parameters of bootstrap: a Lookup, a name and a MethodType, returning Object.
    return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  /**
   * XORs the key with 63, then with the constant also used in initDecryption, to get the DES key
   * long; e.g. a key whose low six bits are all set has them cleared by the first XOR.
   */
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    long original = key;
    key = original ^ 63L;
    long derivedKey = key ^ 0x496780bcf9c7de60L;
    // Only the first request for a slot decrypts; later requests return the cached text.
    if (decryptedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception ex) {
        // Cipher setup failures lose their cause here and surface as a RuntimeException with a
        // fixed message.
        throw new RuntimeException(ChannelStrings.decodeD("", (byte) 66, 68));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(derivedKey >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte)(derivedKey << i * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The table entry is Base64-decoded, decrypted in one doFinal call, and read as UTF-8.
      decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedTable[index])), StandardCharsets.UTF_8);
    }
    return decryptedCache[index];
  }

  private static MethodType linkStringType() {
    // The (int, long) to String type every linked call site must have, checked by Linkage.site.
    return MethodType.methodType(String.class, int.class, long.class);
  }

  /**
   * Links its call site on first use and caches it, or the linking error, in cell 0; invokeExact
   * then needs the exact (int, long) String signature.
   */
  private static String linkedString0(int slot, long key) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
    } catch (Throwable thrown) {
      // Checked exceptions from the target leave unwrapped through Linkage.pass.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking scheme as linkedString0, cached in cell 2.
   */
  private static String linkedString1(int slot, long key) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking scheme, cached in cell 3.
   */
  private static String linkedString2(int slot, long key) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking scheme, cached in cell 4.
   */
  private static String linkedString3(int slot, long key) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking scheme, cached in cell 5; the constructor uses only the length of its result.
   */
  private static String linkedString4(int slot, long key) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking scheme, cached in cell 6, the last of the seven cells.
   */
  private static String linkedString5(int slot, long key) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
}
