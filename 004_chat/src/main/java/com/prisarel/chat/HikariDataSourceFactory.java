/*
 * Builds HikariCP settings for a chat database in data-source mode, using connection settings for
 * host, port, database name and credentials. The JDBC URL, driver class, data source class and
 * property names come from the linked* methods. Each linked* method binds a call site once, which
 * hands an index and seed to the static decrypting method `a`. `a` reads a string from a table
 * filled when the class is first initialized and keeps the result. Class initialization must
 * finish before any override runs, because every string lookup reads the static tables and key
 * fields set up there.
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
import java.security.Key;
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
 * Supplies the database-specific parts that AbstractDatabaseConnector asks for, through overrides;
 * construction goes only through the static factories because the constructor is private.
 */
public class HikariDataSourceFactory extends AbstractDatabaseConnector {
  /**
   * Private so that callers must pick CUSTOMIZABLE or FIXED mode through one of the named
   * factories.
   */
  private HikariDataSourceFactory(
      PluginBridge<?> ignoredpluginBridge,
      ConnectionSettings ignoredconnectionSettings,
      Consumer<HikariConfig> ignoredpoolCustomizer,
      ConfigMode mode) {
    // Every instance uses ChannelMode.DATA_SOURCE, so the pool is set up from a data source class
    // plus properties rather than only from a URL.
    super(
        ChannelMode.DATA_SOURCE, ignoredpluginBridge, ignoredconnectionSettings, ignoredpoolCustomizer, mode);
  }

  public static HikariDataSourceFactory create(
      PluginBridge<?> ignoredpluginBridge, ConnectionSettings ignoredconnectionSettings) {
    // Passes a null customizer, so this overload is the three-argument create with no pool tweaks,
    // still in CUSTOMIZABLE mode.
    return create(ignoredpluginBridge, ignoredconnectionSettings, null);
  }

  public static HikariDataSourceFactory create(
      PluginBridge<?> ignoredpluginBridge,
      ConnectionSettings ignoredconnectionSettings,
      Consumer<HikariConfig> ignoredpoolCustomizer) {
    // The customizer may be null; what the superclass does with it in CUSTOMIZABLE mode is up to
    // AbstractDatabaseConnector.
    return new HikariDataSourceFactory(
        ignoredpluginBridge, ignoredconnectionSettings, ignoredpoolCustomizer, ConfigMode.CUSTOMIZABLE);
  }

  @Override
  protected String driverClassName() {
    // The XOR of key and mask forms the seed handed to the call site; the two must change together
    // or the decryption key, and so the class name, comes out wrong.
    return linkedDriverClassName(descriptorSeed, driverClassKey ^ driverClassKeyMask);
  }

  @Override
  protected String resolveJdbcUrl(ConnectionSettings ignoredsettings) {
    // Joins six parts in a fixed order: prefix, host, a suffix after the host, port, a suffix
    // after the port, then database; getPort is an int, so string concatenation turns it into
    // decimal text.
    return linkedUrlPrefix(urlPrefixIndex, urlPrefixKey ^ urlPrefixKeyMask)
        + ignoredsettings.getHost()
        + linkedUrlHostSuffix(urlHostSuffixIndex, urlHostSuffixKey)
        + ignoredsettings.getPort()
        + linkedUrlPortSuffix(urlPortSuffixIndex & urlPortSuffixMask, urlPortSuffixKey)
        + ignoredsettings.getDatabase();
  }

  @Override
  protected void applyDataSourceProperties(
      HikariConfig ignoredconfig, ConnectionSettings ignoredsettings) {
    // The data source class name is set before the properties, which are then passed as named
    // properties to that class.
    ignoredconfig.setDataSourceClassName(
        linkedDataSourceClassName(dataSourceClassIndex & dataSourceClassMask, dataSourceClassKey));
    // ANDing with hostPropertyMask changes nothing, because Integer.reverse(-1) is -1, so the
    // index reaches the call site as it is.
    ignoredconfig.addDataSourceProperty(
        linkedHostPropertyName(hostPropertyIndex & hostPropertyMask, hostPropertyKey), ignoredsettings.getHost());
    // The port goes in as its decimal text from Integer.toString, not as an int.
    ignoredconfig.addDataSourceProperty(
        linkedPortPropertyName(portPropertyIndex, portPropertyKey ^ portPropertyKeyMask),
        Integer.toString(ignoredsettings.getPort()));
    ignoredconfig.addDataSourceProperty(
        linkedDatabasePropertyName(databasePropertyIndex, databasePropertyKey), ignoredsettings.getDatabase());
    ignoredconfig.addDataSourceProperty(
        linkedUserPropertyName(userPropertyIndex, userPropertyKey), ignoredsettings.getUsername());
    // The password is passed as given; a null from getPassword is handed straight to
    // addDataSourceProperty.
    ignoredconfig.addDataSourceProperty(
        linkedPasswordPropertyName(passwordPropertyIndex, passwordPropertyKey ^ passwordPropertyKeyMask),
        ignoredsettings.getPassword());
  }

  /**
   * FIXED mode with a null customizer, so no HikariConfig hook is supplied for this variant.
   */
  public static HikariDataSourceFactory createFixed(
      PluginBridge<?> ignoredpluginBridge, ConnectionSettings ignoredconnectionSettings) {
    return new HikariDataSourceFactory(
        ignoredpluginBridge, ignoredconnectionSettings, null, ConfigMode.FIXED);
  }

  @Override
  protected void putOptionalProperty(Properties ignoredproperties, boolean ignoredvalue) {
    // The superclass adds its entries first; the two removals below then strip keys from the
    // result, so this order must stay.
    super.putOptionalProperty(ignoredproperties, ignoredvalue);
    // Properties.remove of an absent key does nothing, so this holds whatever the superclass put
    // in.
    ignoredproperties.remove(
        linkedFirstRemovedProperty(firstRemovedPropertyIndex, firstRemovedPropertyKey ^ firstRemovedPropertyKeyMask));
    ignoredproperties.remove(
        linkedSecondRemovedProperty(secondRemovedPropertyIndex, secondRemovedPropertyKey ^ secondRemovedPropertyKeyMask));
  }

  // === String decryption support ===

  private static String[] decryptedStrings4;
  /**
   * Holds the encoded table that `a` turns into plain strings; its length is encryptedCount.
   */
  private static String[] encryptedStrings5;
  /**
   * Set inside initEncryptedStrings and XORed with a fixed constant there to form that method's
   * key.
   */
  private static long cipherSeed;

  /**
   * Integer.reverse(0) is 0; driverClassName passes this field as the string index.
   */
  private static int descriptorSeed = Integer.reverse(0);

  /**
   * Each key/mask pair is recombined by XOR at the call, and the resulting seed sets the DES key
   * used in `a`.
   */
  private static long driverClassKey = Long.reverse(-5265361418901654139L);
  private static long driverClassKeyMask = Long.reverse(-2449958197289549824L);

  /**
   * The form x >>> n | x << -n rotates x right by n; Java uses only the low five bits of an int
   * shift distance, so 254 acts as 30.
   */
  private static int urlPrefixIndex = (1073741824 >>> 254 | 1073741824 << -254) & ~0;
  private static long urlPrefixKey = Long.reverse(-5265361418901654139L);
  private static long urlPrefixKeyMask = Long.reverse(-2449958197289549824L);

  private static int urlHostSuffixIndex = Integer.reverse(1073741824);
  private static long urlHostSuffixKey = Long.reverse(7560890319849518469L);

  private static int urlPortSuffixIndex = 49152 >>> 14 | 49152 << ~14 + 1;
  /**
   * -1 >>> 18 is 0x3FFF and -1 << -18 shifts left by 14, giving 0xFFFFC000; their OR is -1, so the
   * AND in resolveJdbcUrl keeps the index unchanged.
   */
  private static int urlPortSuffixMask = -1 >>> 18 | -1 << -18;
  private static long urlPortSuffixKey = Long.reverse(7560890319849518469L);

  private static int dataSourceClassIndex = Integer.reverse(536870912);
  /**
   * Integer.reverse(-1) is -1, so ANDing with this mask leaves dataSourceClassIndex unchanged.
   */
  private static int dataSourceClassMask = Integer.reverse(-1);
  private static long dataSourceClassKey = Long.reverse(7560890319849518469L);

  private static int hostPropertyIndex = Integer.reverse(-1610612736);
  private static int hostPropertyMask = Integer.reverse(-1);
  private static long hostPropertyKey = Long.reverse(7560890319849518469L);

  private static int portPropertyIndex = Integer.reverse(1610612736);
  private static long portPropertyKey = Long.reverse(-5265361418901654139L);
  private static long portPropertyKeyMask = Long.reverse(-2449958197289549824L);

  private static int databasePropertyIndex = -2147483645 >>> 191 | -2147483645 << -191;
  private static long databasePropertyKey = Long.reverse(7560890319849518469L);

  private static int userPropertyIndex = 2097152 >>> 146 | 2097152 << -146;
  private static long userPropertyKey = Long.reverse(7560890319849518469L);

  private static int passwordPropertyIndex = Integer.reverse(-1879048192);
  private static long passwordPropertyKey = Long.reverse(-5265361418901654139L);
  private static long passwordPropertyKeyMask = Long.reverse(-2449958197289549824L);

  private static int firstRemovedPropertyIndex = 1310720 >>> 49 | 1310720 << -49;
  private static long firstRemovedPropertyKey = Long.reverse(-5265361418901654139L);
  private static long firstRemovedPropertyKeyMask = Long.reverse(-2449958197289549824L);

  private static int secondRemovedPropertyIndex = 369098752 >>> 89 | 369098752 << ~89 + 1;
  private static long secondRemovedPropertyKey = Long.reverse(-5265361418901654139L);
  private static long secondRemovedPropertyKeyMask = Long.reverse(-2449958197289549824L);

  /**
   * These counts are declared above the static block, so they already hold their values when the
   * arrays are sized; moved below it, they would still be 0 there and both arrays would be empty.
   */
  private static int decryptedCount = 1536 >>> 103 | 1536 << -103;
  private static int encryptedCount = Integer.reverse(805306368);

  static {
    // Slots start null, and `a` treats null as not yet decrypted.
    decryptedStrings4 = new String[decryptedCount];
    encryptedStrings5 = new String[encryptedCount];
    // Runs during class initialization, so a throw here fails class init and every later use of
    // the class fails too.
    initEncryptedStrings();
  }

  // Decrypts and caches the string at the given index; the call site bootstrap looks this method up by its name
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The key comes from the seed even when the cached string is returned; the index alone picks
    // the cache slot, so a second call with another seed gets the first result.
    long key = seed ^ 0x7bL ^ 0x302e3134c0e65966L;

    // Caches per index; two threads may both decrypt the same slot, and both store the same text.
    if (decryptedStrings4[index] != null) {
      return decryptedStrings4[index];
    }

    Cipher cipher;
    SecretKeyFactory skf;
    try {
      // A failure to get either instance is reported as a RuntimeException that does not carry the
      // original exception.
      cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new RuntimeException(StringDecoderH.D("", (byte) 112, 68));
    }

    byte[] keyBytes = new byte[8];
    // Splits the long into big-endian bytes; for key 0x0102030405060708 the loop yields 01, 02, …
    // 08.
    keyBytes[0] = (byte) (key >>> 56);
    for (int i = 1; i < 8; i++) {
      // Shifting left by i*8 and then unsigned right by 56 isolates byte i counted from the top;
      // for i = 3 on the example above this gives 04.
      keyBytes[i] = (byte) (key << (i * 8) >>> 56);
    }
    // DESKeySpec reads the first eight bytes, which is exactly this array.
    Key keySpec = skf.generateSecret(new DESKeySpec(keyBytes));
    // An all-zero eight-byte IV, one DES block long, is fixed here, so the same seed and text
    // always decrypt the same way.
    cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[8]));

    // The stored entry is Base64 text; it is decoded to bytes, decrypted, and read as UTF-8, and
    // an empty or null slot makes this throw.
    decryptedStrings4[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings5[index])), StandardCharsets.UTF_8);
    return decryptedStrings4[index];
  }

  /**
   * Fills encryptedStrings5 from helper decoders; it depends on the array already being sized by
   * the static block.
   */
  private static void initEncryptedStrings() {
    try {
      cipherSeed = -6796061425627973779L;
      long key = cipherSeed ^ 0x302e3134c0e65966L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << (i * 8) >>> 56);
      }
      Key keySpec = skf.generateSecret(new DESKeySpec(keyBytes));
      cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[8]));

      // Each pass runs the case for its index, and each case writes its slots in order 0, 1, 2 and
      // so on.
      for (int i = 0, passes = 1; i < passes; i++) {
        switch (i) {
          case 0:
            encryptedStrings5[0] = TextDecoder5.B("", (byte) 84, 66);
            encryptedStrings5[1] = TextDecoder4.D("", (byte) 84, 68);
            encryptedStrings5[2] = StringDecoderD2.E("", (byte) 84, 69);
            encryptedStrings5[3] = StringDecoderB2.A("", (byte) 84, 65);
            encryptedStrings5[4] = TextDecoder25.A("", (byte) 84, 65);
            encryptedStrings5[5] = TextDecoder27.A("", (byte) 84, 65);
            encryptedStrings5[6] = StringDecoderC.B("", (byte) 84, 66);
            encryptedStrings5[7] = StringDecoderA.D("", (byte) 84, 68);
            encryptedStrings5[8] = TextDecoder19.B("", (byte) 84, 66);
            encryptedStrings5[9] = TextDecoder16.D("", (byte) 84, 68);
            encryptedStrings5[10] = StringTableJ.D("", (byte) 84, 68);
            encryptedStrings5[11] = StringDecoderD.D("", (byte) 84, 68);
            break;
          case 1:
            encryptedStrings5[0] = TextDecoder5.B("", (byte) 84, 66);
            encryptedStrings5[1] = StringDecoder7.E("", (byte) 84, 69);
            encryptedStrings5[2] = StringDecoderC.A("", (byte) 84, 65);
            encryptedStrings5[3] = DescriptorDecoder.C("", (byte) 84, 67);
            encryptedStrings5[4] = StringDecoder7.F("", (byte) 84, 70);
            encryptedStrings5[5] = StringDecoder.C("", (byte) 84, 67);
            encryptedStrings5[6] = TextDecoder23.B("", (byte) 84, 66);
            encryptedStrings5[7] = TextDecoder16.D("", (byte) 84, 68);
            encryptedStrings5[8] = TextDecoder17.B("", (byte) 84, 66);
            encryptedStrings5[9] = TextDecoder25.F("", (byte) 84, 70);
            encryptedStrings5[10] = StringDecoder7.D("", (byte) 84, 68);
            encryptedStrings5[11] = StringDecoderM.C("", (byte) 84, 67);
            break;
          case 2:
            encryptedStrings5[0] = TextDecoder16.B("", (byte) 84, 66);
            break;
          case 4:
            encryptedStrings5[0] = StringDecoderG.C("", (byte) 84, 67);
            break;
        }
      }
    } catch (Throwable thrown) {
      // Rethrows the original throwable without wrapping it; since this runs in a static
      // initializer, the JVM wraps any non-Error in ExceptionInInitializerError.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Type erasure turns the cast into a no-op, so a checked throwable leaves without being
   * declared; the RuntimeException return type lets callers write throw sneakyThrow(t) and keep
   * the compiler's flow checks.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Call site linkage support: each linked* method resolves its call site once and caches it in its own cell

  private static Object bootstrapStringSite(MethodHandles.Lookup caller, String dynamicMethodName, MethodType dynamicMethodType) {
    try {
      // Finds a static method by name and descriptor, adapts it with asType to the requested call
      // type, and wraps it in a MutableCallSite whose target could later be swapped.
      return new MutableCallSite(caller.findStatic(HikariDataSourceFactory.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE.A("", (byte) 10, 65), HikariDataSourceFactory.class.getClassLoader())).asType(dynamicMethodType));
    } catch (Exception e) {
      // The message carries the requested name and type so a failed binding can be traced.
      throw new RuntimeException(TextDecoder27.D("", (byte) 10, 68) + dynamicMethodName + TextDecoder19.F("", (byte) 10, 70) + dynamicMethodType.toString(), e);
    }
  }

  /**
   * Cell 1 holds the bootstrap handle rather than a call site, so every linked* method shares one
   * lookup of it.
   */
  private static MethodHandle bootstrapHandle() {
    LinkedValue linked = LinkedValue.cells.get(1);
    if (linked == null) {
      try {
        // The handle's type must match bootstrapType, that is (Lookup, String, MethodType)
        // returning Object.
        linked = LinkedValue.keep(1,
            MethodHandles.lookup().findStatic(HikariDataSourceFactory.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures become LinkageErrors and are stored, so later calls rethrow the same
        // error instead of looking up again.
        linked = LinkedValue.keep(1, null, LinkedValue.failure(error));
      } catch (LinkageError error) {
        linked = LinkedValue.keep(1, null, error);
      }
    }
    // Throws the stored error if the lookup failed.
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Each bound call site must have exactly this type, (int, long) returning String;
   * LinkedValue.site checks it before storing.
   */
  private static MethodType siteType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String linkedDataSourceClassName(int index, long seed) {
    // Cell 0 belongs to this method only; each linked* method owns one distinct cell between 0 and
    // 12, leaving out 1.
    LinkedValue linked = LinkedValue.cells.get(0);
    if (linked == null) {
      try {
        // Arguments go to the bootstrap in order: a lookup, a name and siteType, the last being
        // the type that site checks against.
        linked = LinkedValue.keep(0, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(0, null, error);
      }
    }
    try {
      // invokeExact demands the exact type (int, long) returning String; the String cast and the
      // primitive argument types are part of that match, and changing them raises
      // WrongMethodTypeException.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      // Rethrows whatever the target throws, checked exceptions from decryption included, without
      // wrapping.
      throw LinkedValue.pass(thrown);
    }
  }

  /**
   * Same binding pattern as linkedDataSourceClassName, bound once into cell 2.
   */
  private static String linkedHostPropertyName(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(2);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(2, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  private static String linkedPortPropertyName(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(3);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(3, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  private static String linkedDatabasePropertyName(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(4);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(4, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  private static String linkedUserPropertyName(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(5);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(5, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  private static String linkedPasswordPropertyName(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(6);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(6, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  private static String linkedFirstRemovedProperty(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(7);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(7, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  private static String linkedSecondRemovedProperty(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(8);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(8, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  /**
   * Binds into cell 9; resolveJdbcUrl calls it first to start the URL.
   */
  private static String linkedUrlPrefix(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(9);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(9, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  private static String linkedUrlHostSuffix(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(10);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(10, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  private static String linkedUrlPortSuffix(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(11);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(11, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  /**
   * Binds into cell 12, the last of the thirteen cells.
   */
  private static String linkedDriverClassName(int index, long seed) {
    LinkedValue linked = LinkedValue.cells.get(12);
    if (linked == null) {
      try {
        linked = LinkedValue.keep(12, LinkedValue.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = LinkedValue.keep(12, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw LinkedValue.pass(thrown);
    }
  }

  /**
   * Stores either a linked value or the LinkageError met while linking it, so a result, good or
   * bad, is settled once per cell.
   */
  private static final class LinkedValue {
    /**
     * Thirteen cells, indexed 0 to 12; an index outside that range throws
     * IndexOutOfBoundsException.
     */
    static final AtomicReferenceArray<LinkedValue> cells = new AtomicReferenceArray<>(13);
    final Object value;
    final LinkageError error;

    LinkedValue(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static LinkedValue keep(int cell, Object value, LinkageError error) {
      // compareAndSet lets only the first writer win a race; a thread that loses returns the
      // winner's entry, so all threads see one result per cell.
      cells.compareAndSet(cell, null, new LinkedValue(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows the stored error on every call, so a failed link stays failed.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // The arguments are passed in the order the bootstrap handle expects: lookup, name, type.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // arguments[2] is the requested MethodType; a target of any other type is rejected before
        // it is stored.
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        // Errors pass through unchanged so that linkage errors keep their own type for the
        // callers' catch blocks.
        throw error;
      } catch (Throwable thrown) {
        // Any other throwable is wrapped in BootstrapMethodError, which is a LinkageError, so the
        // callers' LinkageError handlers store it.
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Rejects bootstrap handles with fewer than two parameters or without Lookup first.
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // arguments[2] must be a Class here; identity on that class casts the bootstrap result to
        // it, and a mismatch throws.
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError already inside the reflective exception is returned as it is.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      // IncompatibleClassChangeError is the default; the checks below replace it with the error
      // that matches the exception kind.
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
      // Keeps the deeper cause when there is one; otherwise the reflective exception itself
      // becomes the cause.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Same erased-cast rethrow as sneakyThrow, used by the linked* methods to pass on call-site
     * exceptions as they are.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
