/*
 * Decrypts Base64-encoded, DES-encrypted strings on demand and caches each result, and adds
 * null-tolerant number parsing and a scaled ratio helper. Class initialization sets the numeric
 * fields, allocates both string arrays, fills the encrypted table, then resolves tag. Decryption
 * is reached through a MutableCallSite that a bootstrap method builds. The Linkage cells memoize
 * that call site and the bootstrap handle, so linking happens at most once per cell. isDelimiter
 * and linkTag both go through this path.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedStrings2 {
  private static long cipherKeyA;
  private static int matchThreshold;
  private static int encryptedSize;
  private static long keyPartL;
  private static long cipherSeed;
  /**
   * Cache of decrypted strings, indexed like encryptedStrings; a null slot means that index has
   * not been decrypted yet.
   */
  private static String[] stuff;
  private static int falseFlag;
  private static final String tag;
  private static double ratioScale;
  private static int trueFlag;
  private static int lookupIndex;
  private static int cacheSize;
  /**
   * Both shifts are by zero bits mod 32, so delim is 0, the table index isDelimiter looks up.
   */
  private static int delim = 0x0 >>> 42 | 0x0 << -42;
  private static long cipherKeyB;
  private static String[] encryptedStrings;
  private static long keyPartM;

  static {
    cipherKeyA = Long.reverse(4741184614782337376L);
    cipherKeyB = Long.reverse(-8791026472627208192L);
    // Each pair "x >>> n | x << -n" rotates x right by n mod 32, the same as Integer.rotateRight;
    // rotating -1 leaves -1, so matchThreshold is -1.
    matchThreshold = -1 >>> 210 | -1 << ~210 + 1;
    trueFlag = (268435456 >>> 124 | 268435456 << ~124 + 1) & ~0;
    falseFlag = 0 >>> 148 | 0 << -148;
    ratioScale = Double.longBitsToDouble(Long.reverse(39426L));
    cacheSize = 512 >>> 200 | 512 << ~200 + 1;
    encryptedSize = Integer.reverse(1073741824);
    lookupIndex = 268435456 >>> 92 | 268435456 << -92;
    keyPartL = Long.reverse(4741184614782337376L);
    keyPartM = Long.reverse(-8791026472627208192L);
    // Both arrays must exist before initEncryptedStrings and linkTag run, because decryption reads
    // encryptedStrings and writes into stuff.
    stuff = new String[cacheSize];
    encryptedStrings = new String[encryptedSize];
    initEncryptedStrings();
    // Runs last so the call site, the key fields and the filled table are all ready; a failure
    // here fails class initialization.
    tag = linkTag(lookupIndex, keyPartL ^ keyPartM);
  }

  private static Object bootstrap(MethodHandles.Lookup contextLookup, String methodName, MethodType methodType) {
    Object callSite;
    try {
      // Bootstrap method to look-up and dynamically create a call-site

      MethodHandle mh = contextLookup.findStatic(
          EncryptedStrings2.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(DescriptorStrings.decode("", (byte) 8, 65),
              EncryptedStrings2.class.getClassLoader()));
      // asType adapts the found handle to the exact (int, long) to String type, which site() later
      // checks with equals and invokeExact requires.
      callSite = new MutableCallSite(mh.asType(methodType));
    } catch (Exception e) {
      throw new RuntimeException(
          SharedStrings.decipher("", (byte) 8, 69) + methodName
              + MessageStrings.unmask("", (byte) 8, 66) + methodType.toString(),
          e);
    }
    return callSite;
  }

  private static String linkDelimiters(int index, long key) {
    // Cell 2 memoizes this call site. A LinkageError is stored instead of a site, so later calls
    // rethrow that same error and do not link again.
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      // invokeExact needs the cast to String and the (int, long) argument types to match
      // siteType() exactly, or it throws WrongMethodTypeException.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      // pass rethrows any Throwable, including checked ones, without wrapping.
      throw Linkage.pass(thrown);
    }
  }

  private static String linkTag(int index, long key) {
    // Cell 0 plays the same role for the tag lookup, which is why this method mirrors
    // linkDelimiters.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static String a(int index, long key)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
      BadPaddingException, IllegalBlockSizeException {
    long seed = key;
    // The per-call DES key comes from the caller's key by two XOR steps, so different key
    // arguments give different DES keys.
    long desKey = seed ^ 0x61L;
    desKey ^= 0xbcaf832a626c2de6L;

    // Only the first request for an index decrypts. Later requests return the cached string, and
    // index must lie inside both arrays.
    if (stuff[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(ErrorStrings.unscramble("", (byte) 54, 68));
      }

      byte[] keyBytes = new byte[8];
      // The key bytes are big-endian. Byte 0 is the top 8 bits and byte i is (desKey << 8i) >>>
      // 56, so 0x0102030405060708 yields bytes 01 through 08.
      keyBytes[0] = (byte) (int) (desKey >>> 56);
      for (int i = 1; i < 8; i++)
        keyBytes[i] = (byte) (int) (desKey << i * 8 >>> 56);

      DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
      SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
      // An all-zero 8-byte IV, matching the DES block size.
      IvParameterSpec iv = new IvParameterSpec(new byte[8]);
      // Mode 2 is Cipher.DECRYPT_MODE.
      cipher.init(2, secretKey, iv);

      stuff[index] = new String(cipher.doFinal(
          Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return stuff[index];
  }

  public static boolean isDelimiter(char c) {
    // indexOf returns -1 when c is absent, so the comparison with matchThreshold is true only when
    // c occurs in the looked-up string.
    return (linkDelimiters(delim, cipherKeyA ^ cipherKeyB).indexOf(c) > matchThreshold)
        ? ((trueFlag & 0x1) != 0)
        : ((falseFlag & 0x1) != 0);
  }

  public static double ratio(long numerator, long denominator) {
    // The long operands are promoted to double, so a zero denominator gives an infinite or NaN
    // result rather than an ArithmeticException.
    return numerator * ratioScale / denominator;
  }

  private static void initEncryptedStrings() {
    try {
      cipherSeed = 468485762267493250L;
      // This derives the DES key from cipherSeed by XOR only.
      long desKey = cipherSeed ^ 0xbcaf832a626c2de6L;

      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (desKey >>> 56);
      for (int i = 1; i < 8; i++)
        keyBytes[i] = (byte) (int) (desKey << i * 8 >>> 56);
      DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
      SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
      IvParameterSpec iv = new IvParameterSpec(new byte[8]);
      cipher.init(2, secretKey, iv);

      // This loop fills the encrypted table once, when the class is initialized, before any
      // decryption call reads it.
      for (int i = 0; i < 1; i++) {
        switch (i) {
          case 0:
            encryptedStrings[0] = PrimaryStrings.restore("", (byte) 51, 70);
            encryptedStrings[1] = SharedStrings.reveal("", (byte) 51, 67);
            break;
          case 1:
            encryptedStrings[0] = AlternateStrings.unmask("", (byte) 51, 66);
            encryptedStrings[1] = SharedStrings.reveal("", (byte) 51, 67);
            break;
          case 2:
            encryptedStrings[0] = FallbackStrings.unmask("", (byte) 51, 66);
            break;
          case 4:
            encryptedStrings[0] = ReserveStrings.restore("", (byte) 51, 70);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // Checked cryptographic exceptions leave class initialization unchanged and undeclared.
      throw rethrow(thrown);
    }
  }

  @Nullable
  public static Long parseLong(String string) {
    // Returns null for null or unparsable input.
    return parseLong(string, null);
  }

  public static Long parseLong(String string, Long defaultValue) {
    if (string == null)
      return defaultValue;
    try {
      // Leading or trailing spaces, a decimal point or an out-of-range value all make Long.valueOf
      // fail, so "12x" or " 5" yields defaultValue.
      return Long.valueOf(string);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  @Nullable
  public static Integer parseInteger(String string) {
    return parseInteger(string, null);
  }

  public static Integer parseInteger(String string, Integer defaultValue) {
    if (string == null)
      return defaultValue;
    try {
      // Input such as "2147483648", which exceeds Integer.MAX_VALUE, makes valueOf fail and
      // returns defaultValue.
      return Integer.valueOf(string);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  @Nullable
  public static Short parseShort(String string) {
    return parseShort(string, null);
  }

  public static Short parseShort(String string, Short defaultValue) {
    if (string == null)
      return defaultValue;
    try {
      // Short.valueOf rejects values outside -32768..32767, so "40000" yields defaultValue.
      return Short.valueOf(string);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  @Nullable
  public static Double parseDouble(String string) {
    return parseDouble(string, null);
  }

  public static Double parseDouble(String string, Double defaultValue) {
    if (string == null)
      return defaultValue;
    try {
      // Double.valueOf trims surrounding whitespace and accepts forms like "1e3" or "NaN", so it
      // is more lenient than the integer parsers.
      return Double.valueOf(string);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Erasure makes this unchecked cast a no-op, so the original Throwable propagates unchanged.
    // The RuntimeException return type lets callers write "throw rethrow(t)" to end a block.
    throw (T) thrown;
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 memoizes the bootstrap handle. A ReflectiveOperationException is converted to a
    // LinkageError, so every cell stores only that error type.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup()
                .findStatic(EncryptedStrings2.class, "", bootstrapType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    // Mirrors the bootstrap signature: (Lookup, String, MethodType) returning Object.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType siteType() {
    // The type each call site must have: (int, long) returning String.
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  // Lazily linked cells: 0 and 2 hold call sites, 1 holds the bootstrap handle
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // Only the first writer wins. Returning the stored cell gives concurrent linkers the same
      // value or error.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A stored failure is rethrown on every access instead of retrying the link.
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
        // arguments[2] is the requested MethodType, and the built site must match it exactly.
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
        // A bootstrap must take at least a Lookup followed by one more parameter.
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // The identity handle of the class in arguments[2] casts the bootstrap result to that
        // class and fails if it does not fit.
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned directly. Otherwise the exception type picks the matching
      // error, defaulting to IncompatibleClassChangeError.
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
      // The cause is the underlying cause when present, or else the reflective exception itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // Same erasure rethrow as in the outer class.
      throw (T) thrown;
    }
  }
}
