/*
 * Parses decimal text into boxed Short, Integer, Long and Double values, returning a caller-given
 * default, or null, when the text is null or not a valid number; it also offers a scaled division
 * and a character membership test. The membership test and the cached label read strings that the
 * static initializer prepares: it fills a table of Base64 entries, and each lookup decrypts one
 * entry with a key built from a long and caches it by index. Those lookups go through method
 * handles that are linked on first use and stored in a shared three-slot array, so a linkage
 * failure is kept and rethrown on every later call.
 */
package com.prisarel.chat;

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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NumberParser {

  @Nullable
  public static Short parseShort(String value) {
    return parseShort(value, null);
  }

  /**
   * Null text and text that Short.valueOf rejects both yield def; for example "40000" is outside
   * the short range and "12x" has a stray character, so each returns def.
   */
  public static Short parseShort(String value, Short def) {
    if (value == null) {
      return def;
    }
    try {
      return Short.valueOf(value);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  @Nullable
  public static Integer parseInteger(String value) {
    return parseInteger(value, null);
  }

  /**
   * Same pattern as parseShort with the int range, so "2147483648" falls back to def.
   */
  public static Integer parseInteger(String value, Integer def) {
    if (value == null) {
      return def;
    }
    try {
      return Integer.valueOf(value);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  @Nullable
  public static Long parseLong(String value) {
    return parseLong(value, null);
  }

  public static Long parseLong(String value, Long def) {
    if (value == null) {
      return def;
    }
    try {
      return Long.valueOf(value);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  @Nullable
  public static Double parseDouble(String value) {
    return parseDouble(value, null);
  }

  /**
   * Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity", so those parse instead
   * of falling back to def.
   */
  public static Double parseDouble(String value, Double def) {
    if (value == null) {
      return def;
    }
    try {
      return Double.valueOf(value);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static double divide(long num, long den) {
    // num is widened to double when it is multiplied by percentScale, so the division is floating
    // point and a den of 0 gives infinity or NaN instead of throwing ArithmeticException.
    return num * percentScale / den;
  }

  public static boolean containsChar(char c) {
    // Looks c up in a decrypted string; a hit (index above notFoundIndex) returns bit 0 of
    // matchFlags and a miss returns bit 0 of missFlags.
    return decryptCharacters(siteIndex, siteSeed).indexOf(c) > notFoundIndex
        ? (matchFlags & 1) != 0 : (missFlags & 1) != 0;
  }

  private static int missFlags;
  private static long cipherKeyB;
  private static long cipherKeyA;
  private static int tableSize;
  /**
   * Final, so it is assigned exactly once, as the last step of the static initializer.
   */
  private static final String cachedLabel;
  private static int notFoundIndex;
  private static double percentScale;
  private static int matchFlags;
  private static int siteIndex = Integer.reverse(0);
  /**
   * One slot per table index, null until that entry is first decrypted by a.
   */
  private static String[] decryptCache;
  private static long tableSeed;
  private static long siteSeed = Long.reverse(2871728873616063489L);
  private static int seedIndex;
  /**
   * Holds the Base64 text of each entry; a reads from it, so it must be filled before any
   * decryption.
   */
  private static String[] encryptedTable;
  private static int cacheSize;

  static {
    // Plain field initializers above have already run, so siteIndex and siteSeed are set before
    // this block.
    notFoundIndex = Integer.reverse(-1);
    matchFlags = (8 >>> 227 | 8 << ~227 + 1) & ~0;
    missFlags = 0 >>> 137 | 0 << ~137 + 1;
    percentScale = Double.longBitsToDouble(Long.reverse(39426L));
    cacheSize = Integer.reverse(1073741824);
    tableSize = 2 >>> 128 | 2 << -128;
    seedIndex = Integer.reverse(Integer.MIN_VALUE);
    cipherKeyA = Long.reverse(-6063412787087000575L);
    cipherKeyB = Long.reverse(-8358680908399640576L);
    // Both arrays are sized from fields assigned just above, so these lines must follow them and
    // precede initTables, which writes into encryptedTable.
    decryptCache = new String[cacheSize];
    encryptedTable = new String[tableSize];
    initTables();
    // Runs only after initTables, because decryptLabel ends up reading encryptedTable.
    cachedLabel = decryptLabel(seedIndex, cipherKeyA ^ cipherKeyB);
  }

  private static void initTables() {
    try {
      tableSeed = -9206350702220780587L;
      long seed = tableSeed ^ 0xbe61f852a6ffac2eL;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
          StandardCharsets.UTF_8));
      // Splits seed into eight bytes, most significant first: byte i comes from shifting left i*8
      // bits to drop the higher bytes, then right 56 to keep the next one, so 0x0102030405060708
      // would give 1, 2, through 8.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (seed >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int count = 1;
      // With count at 1 only step 0 runs, filling table entries 0 and 1.
      for (int step = 0; step < count; step++) {
        switch (step) {
          case 0:
            encryptedTable[0] = PrimaryEntryDecoder.decode("", (byte) 11, 69);
            encryptedTable[1] = DescriptorDecoder.decodeEntry("", (byte) 11, 66);
            break;
          case 1:
            encryptedTable[0] = SecondaryEntryDecoder.decode("", (byte) 11, 70);
            encryptedTable[1] = AlternateEntryDecoder.decode("", (byte) 11, 65);
            break;
          case 2:
            encryptedTable[0] = FallbackEntryDecoder.decode("", (byte) 11, 70);
            break;
          case 4:
            encryptedTable[0] = CipherErrorDecoder.decodeEntry("", (byte) 11, 65);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // Rethrows the original throwable unchanged and unwrapped, so a failure here aborts class
      // initialization.
      throw sneakyThrow(thrown);
    }
  }

  /** Decrypts table entry {@code index} with a DES key derived from {@code key}, caching the result. */
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // key is mixed with two fixed constants before key bytes are taken, so callers pass a value
    // that only becomes the cipher key after this XOR.
    long seed = key ^ 0x31L ^ 0xbe61f852a6ffac2eL;
    // Decrypts only on a cache miss; later calls with the same index return the stored String
    // regardless of key.
    if (decryptCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
            StandardCharsets.UTF_8));
      } catch (Exception e) {
        // Cipher setup failure becomes an unchecked exception whose message is produced by a
        // decoder.
        throw new RuntimeException(CipherErrorDecoder.decodeMessage("",
            (byte) 61, 69));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (seed >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
      }
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The entry is Base64-decoded, decrypted, then read as UTF-8; a bad entry or key surfaces as
      // one of the declared checked exceptions.
      decryptCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedTable[index])),
          StandardCharsets.UTF_8);
    }
    return decryptCache[index];
  }

  /** Bootstrap that links the decryption call sites to the decryption method. */
  private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // Looks up a static method of this class by a name and a decoded descriptor, adapts it to
      // the requested type with asType, and wraps it in a MutableCallSite.
      return new MutableCallSite(lookup.findStatic(NumberParser.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(DescriptorDecoder.decodeDescriptor("",
              (byte) 46, 67), NumberParser.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      // The message combines decoded text with the requested name and type so a failed link shows
      // what was asked for.
      throw new RuntimeException(ErrorPrefixDecoder.decode("",
          (byte) 46, 65) + name
          + ErrorSeparatorDecoder.decode("", (byte) 46, 65)
          + type.toString(), e);
    }
  }

  /**
   * The cast to T is erased, so checked exceptions escape without being declared; the
   * RuntimeException return type lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String decryptLabel(int index, long key) {
    // Slot 0 caches this site's link so bootstrapping happens at most once per slot.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        // A LinkageError is stored in the slot, so every later call rethrows that error from get
        // instead of retrying.
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the call type to match exactly, so the int and long arguments and the
      // String cast must match decryptType.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Slot 1 holds the bootstrap handle that both decryption sites share.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(NumberParser.class, "", bootstrapType()),
            null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures are turned into the matching LinkageError so they can be stored like
        // other linkage errors.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType decryptType() {
    // Describes (int, long) returning String, the shape that both invokeExact calls use.
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String decryptCharacters(int index, long key) {
    // Same linking as decryptLabel but in slot 2, so this site links independently.
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static final class Linkage {
    /**
     * Three slots, indexed 0 to 2, used by decryptLabel, bootstrapHandle and decryptCharacters.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet lets only the first writer fill a slot; returning the slot's content means
      // threads that race share the winner's result.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // arguments[2] is the requested MethodType, so the site's target must have exactly that
        // type.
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

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Requires a bootstrap that takes at least two parameters with a Lookup first.
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // identity on the class in arguments[2] casts the bootstrap result to that type.
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // An existing LinkageError cause is reused; otherwise, for example, NoSuchMethodException
      // maps to NoSuchMethodError and other cases map to IncompatibleClassChangeError.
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
      // Chains the original cause, or the exception itself when it has none.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // Same unchecked rethrow as sneakyThrow.
      throw (T) thrown;
    }
  }
}
