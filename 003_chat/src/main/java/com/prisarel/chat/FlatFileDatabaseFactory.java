/*
 * Opens JDBC connections to a database kept in one local file, using one of two drivers. When the
 * environment reports a built-in registry with a bundled driver, the constructor loads a driver
 * class by name and `openConnection` goes through `DriverManager`. Otherwise it loads a driver
 * class through an isolated class loader and calls its `(String, String, Properties)` constructor
 * reflectively. Class names, URL prefixes and error texts come from the `decode*` methods. Each of
 * these links a call site once through `d`, caches it in a `CallSiteLinker` cell, then calls it
 * with an index and a seed. The static initializer must finish first, because it sizes and fills
 * the string tables that `a` decrypts lazily.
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
 * Supplies the file-backed connection to `ConnectionHolder` by overriding `getSchema` and
 * `openConnection`. Instances are built only through `create`.
 */
public class FlatFileDatabaseFactory extends ConnectionHolder {

  /**
   * Always reports the `FILE` kind, whichever driver path the constructor chose.
   */
  @Override
  public DatabaseType getSchema() {
    return DatabaseType.FILE;
  }

  /**
   * Absolute path of the database file. It is appended to the URL prefix and is also passed alone
   * as the reflective constructor's second argument.
   */
  private final String filePath;
  private final Properties properties;
  /**
   * Null selects the `DriverManager` path in `openConnection`. Non-null means the isolated-loader
   * driver is constructed directly for each connection.
   */
  private final Constructor<?> driverConstructor;

  /**
   * Picks the driver path, then makes sure the parent folder exists. Any failure here is thrown as
   * a `RuntimeException`, so no half-built factory escapes.
   */
  private FlatFileDatabaseFactory(PluginWrapper<?> poolEnvironment, File file,
          Properties properties) {
    if (poolEnvironment.initStrings().getRegistry2() == RegistryType.BUILT_IN
            && poolEnvironment.initStrings().hasBundledDriver()) {
      try {
        // Loading the class by name runs its static initializer, which is how the `DriverManager`
        // path gets a driver to find later.
        Class.forName(decodeClassName(decryptIndexClassName, seedClassName));
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(decodeClassNotFoundMessage(messageIndex, seedMessage), e);
      }
      // The final field must be assigned on both branches, and null here is what steers
      // `openConnection` to `DriverManager`.
      driverConstructor = null;
    } else {
      ChatChannel channel = poolEnvironment.getChannel();
      // The loader is built from the three driver dependencies, so the driver class is resolved
      // there rather than from this class's own loader.
      IsolatedClassLoader loader =
              channel.createLoader(new Dependency[] {ChatMode2.DRIVER, ChatMode2.DRIVER_CORE, ChatMode2.DRIVER_RUNTIME});
      try {
        Class<?> driverClass = loader
                .loadClass(decodeLoaderClassName(bootstrapIndexDb, seedConstructor));
        // The constructor found must take exactly `String`, `String`, `Properties`, matching the
        // three arguments `openConnection` passes.
        driverConstructor = driverClass
                .getConstructor(String.class, String.class, Properties.class);
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    }

    // The absolute form is used because getParentFile returns null for a bare file name with no
    // parent.
    File parentFolder = file.getAbsoluteFile().getParentFile();
    // Creation is only tried when the folder is absent. If `mkdirs` returns false, the message
    // wraps the folder path between a decoded prefix and a decoded suffix.
    if (!parentFolder.exists()) {
      if (!parentFolder.mkdirs()) {
        throw new RuntimeException(decodeDirectoryError(urlMask & urlShift, seedSetupA)
                + parentFolder + decodeDirectorySuffix(pathMask & pathShift, seedSetupB));
      }
    }
    // Stored in absolute form so the URL does not depend on the working directory at connection
    // time.
    this.filePath = file.getAbsolutePath();
    this.properties = properties;
  }

  /**
   * Static index and seed arguments for the `decode*` calls. Several are combined with `&` at the
   * call, as in `urlMask & urlShift`.
   */
  private static int urlMask;
  private static int urlShift;
  private static int pathMask;
  private static int pathShift;
  private static int argIndexDriver;
  private static int bootstrapIndexDb;

  private static int urlIndex;

  private static int cacheSize;
  private static int encryptedCount;
  /**
   * Reversing the bits of 0 gives 0, so the class-name decode receives index 0.
   */
  private static int decryptIndexClassName = Integer.reverse(0);
  private static int messageIndex;
  private static long seedSetupC;
  private static long seedCipherA;
  private static long seedCipherB;
  private static long seedClassName;
  private static long seedMessage;
  private static long seedConstructor;
  /**
   * Lazily filled cache parallel to `encryptedStrings`. Slot i holds the decrypted form of
   * `encryptedStrings[i]` once `a` has run for i.
   */
  private static String[] decryptedStrings;
  private static String[] encryptedStrings;
  private static long seedSetupA;
  private static long seedSetupB;
  private static long desKeyBits;

  static {
    // Assignment order matters only at the end: both arrays must be sized before
    // `initEncryptedStrings` writes into them.
    seedClassName = Long.reverse(1124303143900926161L);
    messageIndex = 1073741824 >>> 222 | 1073741824 << ~222 + 1;
    seedMessage = Long.reverse(1124303143900926161L);
    bootstrapIndexDb = 8192 >>> 44 | 8192 << -44;
    seedConstructor = Long.reverse(1124303143900926161L);
    urlMask = Integer.reverse(-1073741824);
    urlShift = (-1 >>> 21 | -1 << -21) & ~0;
    seedSetupA = Long.reverse(1124303143900926161L);
    pathMask = Integer.reverse(536870912);
    pathShift = Integer.reverse(-1);
    seedSetupB = Long.reverse(1124303143900926161L);
    argIndexDriver = Integer.reverse(-1610612736);
    seedSetupC = Long.reverse(1124303143900926161L);
    urlIndex = (393216 >>> 112 | 393216 << -112) & ~0;
    seedCipherA = Long.reverse(-3631498062602317615L);
    seedCipherB = Long.reverse(-4467570830351532032L);
    // The pattern `x >>> n | x << -n` rotates x right by n mod 32. Here 129 mod 32 is 1, so 14
    // rotated right by 1 gives `cacheSize` 7.
    cacheSize = 14 >>> 129 | 14 << -129;
    // 100 mod 32 is 4, and 112 rotated right by 4 is 7, so both tables get seven slots, indices 0
    // to 6.
    encryptedCount = (112 >>> 100 | 112 << ~100 + 1) & ~0;
    decryptedStrings = new String[cacheSize];
    encryptedStrings = new String[encryptedCount];
    // Runs last so that every seed and index above is set and both arrays exist before any decrypt
    // can read them.
    initEncryptedStrings();
  }

  // bootstrap for the string call sites; looked up by name
  private static Object d(MethodHandles.Lookup lookup, String callSiteName, MethodType type) {
    // The call-site name is not used to pick the target and only appears in the failure message.
    // Every call site built here therefore points at the same static method, adapted to the
    // caller's type.
    try {
      // The method name comes from a byte array and the descriptor from `XorStringDecoder`,
      // resolved against this class's loader.
      MethodHandle handle = lookup.findStatic(FlatFileDatabaseFactory.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(XorStringDecoder.decode("\u0143\u0165\u0167\u0147\u016b\u018a\u0182\u0198\u0184\u0153\u0191\u0187\u0195\u018f\u0158\u017d\u019f\u019e\u0196\u019c\u0196\u016b", (byte) 78, 65), FlatFileDatabaseFactory.class.getClassLoader()));
      // `asType` adapts the handle to the requested type. A mismatch throws here and is reported
      // below with the name and type.
      return new MutableCallSite(handle.asType(type));
    } catch (Exception e) {
      throw new RuntimeException(ByteStringDecoderF.decode("\u056d\u057a\u0579\u053c\u057c\u0578\u0573\u057c\u0587\u0576\u0543\u0578\u057e\u0578\u058c\u0548\u08dc\u08d5\u08c2\u08d2\u08dc\u08d3\u08bb\u08e4\u08e2\u08e6\u08d5\u08e9\u08d8\u08ee\u0562", (byte) 78, 69) +
              callSiteName + Base64Decoder.decode("\u0544", (byte) 78, 70) + type.toString(), e);
    }
  }

  /**
   * Sole entry point, because the constructor is private. Each call builds a new factory and
   * repeats the driver lookup and folder check.
   */
  public static FlatFileDatabaseFactory create(PluginWrapper<?> poolEnvironment, File file, Properties properties) {
    return new FlatFileDatabaseFactory(poolEnvironment, file, properties);
  }

  /**
   * Builds a cipher from a key derived from `desKeyBits`, then fills `encryptedStrings` with
   * decoded text. Any throwable, checked or not, is rethrown unchanged.
   */
  private static void initEncryptedStrings() {
    try {
      desKeyBits = -8427492653854467661L;
      // The key material is the XOR of two constants. The same second constant appears in `a`'s
      // key derivation.
      long keyLong = desKeyBits ^ 0x13d966212a3ee0e2L;

      Cipher cipher = Cipher.getInstance(new String(new byte[] {68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {68, 69, 83}, StandardCharsets.UTF_8));

      // Packs the long into eight big-endian bytes. For example, 0x0102030405060708 gives {1, 2,
      // 3, 4, 5, 6, 7, 8}, since each step shifts byte i to the top and then down to the low 8
      // bits.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (keyLong >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) ((keyLong << (i * 8)) >>> 56);
      }

      // `DESKeySpec` reads the first eight bytes, which is why exactly eight are built.
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

      // fill the encoded string table; only the first round runs
      int count = 1;
      for (int index = 0; index < count; index++) {
        switch (index) {
          case 0:
            // The first round writes all seven slots, 0 to 6, matching the array size computed in
            // the static block.
            encryptedStrings[0] = ChatStringDecoderB.decode("\u01a0\u0197\u019f\u01be\u0198\u0180\u01a9\u01b5\u01c3\u01bb\u01c2\u01ba\u01b9\u0197\u01ac\u01bc\u019e\u01ce\u01a2\u01ce\u01a8\u01c5\u019c\u019d", (byte) 101, 65);
            encryptedStrings[1] = StringDecoderH.decode("\u0559\u0596\u0588\u0573\u0587\u058f\u057a\u0581\u0554\u0576\u0596\u056e\u0565\u05a8\u0568\u055f\u058b\u0582\u059b\u0576\u0566\u0567\u05a8\u05ac\u057a\u056c\u05a4\u058f\u0591\u0582\u056f\u0578\u05a7\u0594\u057a\u05b7\u05ac\u05a8\u0594\u059d\u05b0\u05c2\u05c2\u0589", (byte) 101, 70);
            encryptedStrings[2] = StringDecoder4Helper.decode("\u01a0\u0197\u019f\u01be\u0198\u0180\u01a9\u01b5\u01c3\u01bb\u01c3\u01a3\u01cc\u01b0\u01af\u0190\u01c7\u01d1\u01d4\u018f\u01cd\u01a0\u0194\u01a8\u01d5\u01b0\u01d9\u01bb\u01ce\u01d4\u01d2\u01da\u01b5\u01d3\u01b2\u01c4\u019e\u01e5\u01e3\u01dd\u01e8\u01ab\u01c3\u01bc\u01db\u01c8\u01a9\u01e7\u01de\u01dd\u01cc\u01ec\u01be\u01e5\u01bc\u01bd", (byte) 101, 66);
            encryptedStrings[3] = DecoderSeven.decode("\u0589\u059a\u0553\u056e\u0579\u058b\u0558\u0579\u057b\u057b\u0578\u055b\u0558\u059c\u0565\u0587\u05a9\u0585\u059f\u059e\u056a\u05ad\u059c\u0589\u05b1\u05b3\u058e\u058d\u0596\u0595\u0594\u058b\u05a5\u0587\u058a\u05bb\u0570\u05b3\u05af\u05c1\u057b\u05a4\u059c\u0589", (byte) 101, 69);
            encryptedStrings[4] = StringDecoder10Helper3.decode("\u0576\u0571\u059a\u0559\u0588\u058f\u0598\u057d\u055b\u059f\u0592\u0569", (byte) 101, 70);
            encryptedStrings[5] = BaseComponentDecoder.decode("\u018b\u018b\u0194\u01bc\u019a\u0181\u019d\u01a8\u01b3\u01ca\u01b8\u018d\u0184\u01c7\u01bc\u018e\u018f\u018e\u01a7\u0194\u01ce\u01af\u019c\u019d", (byte) 101, 66);
            encryptedStrings[6] = ByteStringDecoder.decode("\u018b\u018b\u0194\u01bc\u019a\u0181\u019d\u01a8\u01b3\u01ca\u01b8\u018d\u0184\u01c7\u01bc\u018e\u018f\u018e\u01a7\u0194\u01ce\u01af\u019c\u019d", (byte) 101, 65);
            break;
          case 1:
            encryptedStrings[0] = Base64Decoder.unscramble("\u053b\u0532\u053a\u0559\u0533\u051b\u0544\u0550\u055e\u0556\u055d\u0556\u0555\u055e\u0540\u056c\u0546\u0562\u0538\u053c\u0565\u055b\u055f\u056f\u0546\u0560\u0537\u0576\u052f\u0539\u0539\u0579", (byte) 101, 68);
            encryptedStrings[1] = ByteStringDecoderE.decode("\u051c\u0559\u054b\u0536\u054a\u0552\u053d\u0544\u0517\u0539\u0559\u0531\u0528\u056b\u052b\u0522\u054e\u0545\u055e\u0539\u0529\u052a\u056b\u056f\u053d\u052f\u0567\u0552\u0554\u0545\u0532\u053b\u054b\u0576\u054b\u0538\u057e\u054b\u0550\u056f\u0558\u0551\u0567\u054c", (byte) 101, 68);
            encryptedStrings[2] = ByteStringDecoderB.decode("\u01a0\u0197\u019f\u01be\u0198\u0180\u01a9\u01b5\u01c3\u01bb\u01c3\u01a3\u01cc\u01b0\u01af\u0190\u01c7\u01d1\u01d4\u018f\u01cd\u01a0\u0194\u01a8\u01d5\u01b0\u01d9\u01bb\u01ce\u01d4\u01d2\u01da\u01b5\u01d3\u01b2\u01c4\u019e\u01e5\u01e3\u01dd\u01e8\u01ab\u01c2\u01dd\u01de\u01cc\u01df\u01eb\u01e8\u01a9\u01b1\u01f6\u01bf\u01bf\u01bc\u01bd", (byte) 101, 65);
            encryptedStrings[3] = StringDecoderE3.decode("\u054c\u055d\u0516\u0531\u053c\u054e\u051b\u053c\u053e\u053e\u053b\u051e\u051b\u055f\u0528\u054a\u056c\u0548\u0562\u0561\u052d\u0570\u055f\u054c\u0574\u0576\u0551\u0550\u0559\u0558\u0557\u054e\u056c\u0572\u0569\u0556\u0559\u053d\u0560\u055f\u0540\u057b\u055b\u054c", (byte) 101, 68);
            encryptedStrings[4] = StringDecoderE3.unscramble("\u01bb\u017d\u01b2\u01b2\u019b\u0191\u01ba\u01a0\u019c\u01a6\u0198\u0191", (byte) 101, 65);
            encryptedStrings[5] = StringDecoderE3.decode("\u0526\u0526\u052f\u0557\u0535\u051c\u0538\u0543\u054e\u0565\u0553\u055e\u055f\u053e\u0555\u0555\u055d\u0568\u052c\u0569\u0528\u054e\u054b\u0566\u0568\u054e\u0557\u054d\u0556\u054b\u056c\u054c", (byte) 101, 68);
            encryptedStrings[6] = StringTableJ.decode("\u0526\u0526\u052f\u0557\u0535\u051c\u0538\u0543\u054e\u0565\u0554\u0561\u0535\u0526\u0533\u0545\u0549\u0540\u055e\u0530\u0531\u054a\u0537\u0538", (byte) 101, 68);
            break;
          case 2:
            encryptedStrings[0] = StringDecoderThirteen.decode("\u0182\u0179\u0193\u01b7\u018f\u01a3\u01b4\u01c4\u01c3\u0187\u0189\u01a2\u01c4\u0197\u0189\u01a4\u01a8\u0191\u01cb\u0190\u01b7\u01d5\u019c\u019d", (byte) 101, 65);
            break;
          case 4:
            encryptedStrings[0] = TableStringDecoder.decode("\u053b\u055d\u052c\u055d\u0555\u054c\u051c\u0542\u0564\u0525\u0519\u0562\u0540\u051c\u0526\u0554\u052c\u053c\u0544\u0527\u054a\u054a\u0537\u0538", (byte) 101, 67);
            break;
        }
      }
    } catch (Throwable thrown) {
      // `rethrow` never returns, so writing `throw` lets the compiler accept this path without a
      // return.
      throw rethrow(thrown);
    }
  }

  // decrypts and caches the string at the given index; looked up by name
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException,
          InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // Each caller's seed is XORed with two constants, so different seeds give different DES keys
    // for the same table slot.
    long combinedSeed = seed ^ 0x43L ^ 0x13d966212a3ee0e2L;
    // Decryption happens at most once per index while the slot stays non-null. Later calls for
    // that index skip straight to the cached string.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {68, 69, 83}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        // Failure to obtain the cipher or key factory becomes a `RuntimeException` with a decoded
        // message, and the original exception is not attached.
        throw new RuntimeException(StringDecoderA.decode("\u01ae\u01bb\u01ba\u017d\u01bd\u01b9\u01b4\u01bd\u01c8\u01b7\u0184\u01b9\u01bf\u01b9\u01cd\u0189\u051d\u0516\u0503\u0513\u051d\u0514\u04fc\u0525\u0523\u0527\u0516\u052a\u0519\u052f", (byte) 102, 66));
      }
      // Same big-endian packing as in `initEncryptedStrings`, applied to the combined seed.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (combinedSeed >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) ((combinedSeed << (i * 8)) >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The slot text is Base64-decoded, decrypted, then read as UTF-8. A wrong key surfaces as
      // the declared `BadPaddingException`.
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  @Override
  protected Connection openConnection() throws SQLException {
    // The path is fixed at construction. A fresh connection is made on every call, with no pooling
    // here.
    if (driverConstructor != null) {
      try {
        return (Connection) driverConstructor.newInstance(
                decodeUrlPrefix(argIndexDriver, seedSetupC) + filePath,
                filePath, properties);
      } catch (ReflectiveOperationException e) {
        // Reflective construction wraps the driver's own errors, so a wrapped `SQLException` is
        // unwrapped to reach callers as a plain SQL failure. Other causes become
        // `RuntimeException`.
        if (e.getCause() instanceof SQLException) {
          throw (SQLException) e.getCause();
        }
        throw new RuntimeException(e);
      }
    } else {
      // The combined seed is `seedCipherA ^ seedCipherB`, and the decoded prefix plus the absolute
      // path form the URL.
      return DriverManager.getConnection(decodeJdbcPrefix(urlIndex, seedCipherA ^ seedCipherB) + filePath, properties);
    }
  }

  /**
   * The unchecked cast to T is erased, so any throwable, including checked ones, leaves without
   * being declared.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * One write-once holder per linked call site or handle, keeping either the linked value or the
   * `LinkageError` from the first attempt.
   */
  private static final class CallSiteLinker {
    /**
     * Eight cells: 0 and 2 to 7 belong to the `decode*` methods, and 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(8);
    final Object value; final LinkageError error;
    CallSiteLinker(Object value, LinkageError error) {
      this.value = value; this.error = error;
    }
    /**
     * `compareAndSet` from null means the first stored result wins. A racing caller that loses
     * gets back the winner's holder, not its own.
     */
    static CallSiteLinker keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
      return cells.get(cell);
    }
    /**
     * A stored error is thrown again on every call, so a failed link fails the same way each time
     * instead of retrying.
     */
    Object get() {
      if (error != null) throw error;
      return value;
    }
    /**
     * Runs the bootstrap with (lookup, name, type) and accepts only a `CallSite` whose target type
     * equals the requested type.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) throw new ClassCastException();
        // `arguments[2]` is the `MethodType`. Checking it here is what lets the callers use
        // `invokeExact` safely.
        if (!((CallSite) made).getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException();
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }
    /**
     * Requires a bootstrap whose first parameter is a `Lookup` and that takes at least two
     * parameters. Its result is passed through an identity handle of the class in `arguments[2]`,
     * which casts it to that type.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                .parameterType(0) != MethodHandles.Lookup.class) {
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
     * A cause that is already a `LinkageError` is returned directly. Otherwise the later checks
     * override the default `IncompatibleClassChangeError`, so a `NoSuchMethodException` yields
     * `NoSuchMethodError`.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
      if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
      if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
      // The cause points at the innermost available exception, using the reflective exception
      // itself when it has no cause.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }
    /**
     * Same unchecked throw as the outer `rethrow`, used after a call-site invocation.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  /**
   * Produces the driver class name for the `DriverManager` path. The call site is linked on first
   * use and reused from cell 0 afterwards.
   */
  private static String decodeClassName(int xs, long xr) {
    CallSiteLinker linked = CallSiteLinker.cells.get(0);
    if (linked == null) try {
      // `site` checks that the target type is `(int, long)String`, which the exact call below
      // depends on.
      linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
    } catch (LinkageError error) {
      linked = CallSiteLinker.keep(0, null, error);
    }
    try {
      // `invokeExact` needs the static argument types `int` and `long` and the cast to `String` to
      // match the target exactly.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xs, xr);
    } catch (Throwable thrown) {
      // Any throwable from the target is passed on unchanged, without wrapping.
      throw CallSiteLinker.pass(thrown);
    }
  }

  /**
   * Resolves `d` once and keeps it in cell 1. A lookup failure is converted by `failure` and
   * stored, so every later call rethrows it.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinker linked = CallSiteLinker.cells.get(1);
    if (linked == null) try {
      linked = CallSiteLinker.keep(1, MethodHandles.lookup()
                      .findStatic(FlatFileDatabaseFactory.class, "d", bootstrapType()),
              null);
    } catch (ReflectiveOperationException error) {
      linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
    } catch (LinkageError error) {
      linked = CallSiteLinker.keep(1, null, error);
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Matches `d`'s signature `(Lookup, String, MethodType)Object`, which `findStatic` requires
   * exactly.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = new Class<?>[] {MethodHandles.Lookup.class,
            String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Every decode call site takes an int and a long and returns a String.
   */
  private static MethodType decodeType() {
    Class<?>[] parameters = new Class<?>[] {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Supplies the message for a missing bundled driver class, using cell 2.
   */
  private static String decodeClassNotFoundMessage(int xs, long xr) {
    CallSiteLinker linked = CallSiteLinker.cells.get(2);
    if (linked == null) try {
      linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
    } catch (LinkageError error) {
      linked = CallSiteLinker.keep(2, null, error);
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xs, xr);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }

  /**
   * Supplies the class name loaded through the isolated loader, using cell 3.
   */
  private static String decodeLoaderClassName(int xs, long xr) {
    CallSiteLinker linked = CallSiteLinker.cells.get(3);
    if (linked == null) try {
      linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null);
    } catch (LinkageError error) {
      linked = CallSiteLinker.keep(3, null, error);
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xs, xr);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }

  /**
   * Supplies the text placed before the folder path in the folder-creation error, using cell 4.
   */
  private static String decodeDirectoryError(int xs, long xr) {
    CallSiteLinker linked = CallSiteLinker.cells.get(4);
    if (linked == null) try {
      linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeType()), null);
    } catch (LinkageError error) {
      linked = CallSiteLinker.keep(4, null, error);
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xs, xr);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }

  /**
   * Supplies the text placed after the folder path in the same error, using cell 5.
   */
  private static String decodeDirectorySuffix(int xs, long xr) {
    CallSiteLinker linked = CallSiteLinker.cells.get(5);
    if (linked == null) try {
      linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decodeType()), null);
    } catch (LinkageError error) {
      linked = CallSiteLinker.keep(5, null, error);
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xs, xr);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }

  /**
   * Supplies the URL prefix for the reflective driver path, using cell 6. Its name matches cell
   * 0's, but it still gets its own call site.
   */
  private static String decodeUrlPrefix(int xs, long xr) {
    CallSiteLinker linked = CallSiteLinker.cells.get(6);
    if (linked == null) try {
      linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
    } catch (LinkageError error) {
      linked = CallSiteLinker.keep(6, null, error);
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xs, xr);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }

  /**
   * Supplies the URL prefix for the `DriverManager` path, using cell 7.
   */
  private static String decodeJdbcPrefix(int xs, long xr) {
    CallSiteLinker linked = CallSiteLinker.cells.get(7);
    if (linked == null) try {
      linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
    } catch (LinkageError error) {
      linked = CallSiteLinker.keep(7, null, error);
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xs, xr);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }

}
