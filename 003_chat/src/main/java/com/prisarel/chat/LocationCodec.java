/*
 * Converts a Bukkit Location to a Base64 string and back, passing the binary layout to
 * LocationSerializer through Data streams over in-memory byte arrays. When either direction hits
 * an IOException, the message for the wrapping RuntimeException comes from a small table of
 * encrypted strings that the static initializer fills. Those strings are decrypted lazily by
 * method a, which is reached through a method handle rather than called directly. CallSiteCache
 * keeps three shared cells: the decryption site used by encode, the bootstrap handle, and the
 * decryption site used by decode.
 */
package com.prisarel.chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Location;

public class LocationCodec {

  private static long decodeKeyB;
  private static int byteStreamIndexA;
  /**
   * Cache of plaintext results from a, indexed like encryptedStrings; a slot stays null until its
   * first decryption.
   */
  private static String[] decryptedStrings;
  private static long decodeKeyA;
  private static long decodeKeyC;
  private static int mask;
  private static int encryptedSize;
  private static int decodeSiteKey;
  private static int siteKey;
  private static int byteStreamIndexB;
  /**
   * This and the other stream index fields all evaluate to 0, so each singletonList(x).get(index)
   * returns x itself; any other value would throw IndexOutOfBoundsException instead of closing the
   * stream.
   */
  private static int dataStreamIndexA = (0 >>> 38 | 0 << ~38 + 1) & ~0;
  private static long cipherKey;
  private static final LocationSerializer serializer;
  /**
   * Base64 ciphertexts that a decrypts; initialize writes slots 0 and 1.
   */
  private static String[] encryptedStrings;
  private static int cacheSize;
  private static int dataStreamIndexD;
  private static int byteStreamIndexC;
  private static int dataStreamIndexB;
  private static int dataStreamIndexC;
  private static int byteStreamIndexD;

  static {
    byteStreamIndexA = (0 >>> 57 | 0 << -57) & ~0;
    dataStreamIndexB = Integer.reverse(0);
    byteStreamIndexB = (0 >>> 63 | 0 << -63) & ~0;
    siteKey = Integer.reverse(0);
    // Reversing all one bits gives -1, so siteKey & mask keeps siteKey unchanged as 0.
    mask = Integer.reverse(-1);
    decodeKeyC = Long.reverse(-847573160166002201L);
    dataStreamIndexC = 0 >>> 146 | 0 << ~146 + 1;
    byteStreamIndexC = Integer.reverse(0);
    dataStreamIndexD = Integer.reverse(0);
    byteStreamIndexD = Integer.reverse(0);
    // Reversing Integer.MIN_VALUE moves bit 31 to bit 0, giving 1, the slot decode reads.
    decodeSiteKey = Integer.reverse(Integer.MIN_VALUE);
    decodeKeyA = Long.reverse(-5603374366669245977L);
    decodeKeyB = Long.reverse(5044031582654955520L);
    // 134217728 is 2^27; shifting right by 26 gives 2, and shifting left by -26 (6 after masking)
    // overflows to 0, so cacheSize is 2.
    cacheSize = (134217728 >>> 26 | 134217728 << ~26 + 1) & ~0;
    // 2097152 is 2^21; the right shift of 84 uses 20 bits and gives 2, and the left shift of -84
    // uses 12 bits and overflows to 0, so encryptedSize is 2.
    encryptedSize = (2097152 >>> 84 | 2097152 << ~84 + 1) & ~0;
    decryptedStrings = new String[cacheSize];
    encryptedStrings = new String[encryptedSize];
    // Both arrays must exist before this call, because initialize writes into encryptedStrings.
    initialize();
    serializer = new LocationSerializer();
  }

  /**
   * Encode a Location to a Base64 string
   */

  public static String encode(Location location) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      String encoded;
      try {
        DataOutputStream out = new DataOutputStream(bytes);
        try {
          // The serializer writes into out, which buffers into bytes; toByteArray is read only
          // after the write finishes, so the Base64 text covers the whole record.
          serializer.writeLocation(location, out);
          encoded = new String(Base64.getEncoder().encode(bytes.toByteArray()), StandardCharsets.UTF_8);
        } catch (Throwable ex) {
          // On failure out is closed first, then the outer handler closes bytes, before the
          // original throwable is rethrown.
          if (Collections.singletonList(out).get(dataStreamIndexB) != null) {
            out.close();
          }
          throw ex;
        }
        if (Collections.singletonList(out).get(dataStreamIndexA) != null) {
          out.close();
        }
      } catch (Throwable ex) {
        if (Collections.singletonList(bytes).get(byteStreamIndexB) != null) {
          bytes.close();
        }
        throw ex;
      }
      if (Collections.singletonList(bytes).get(byteStreamIndexA) != null) {
        bytes.close();
      }
      return encoded;
    } catch (IOException ex) {
      // Index 0 with decodeKeyC selects the first encrypted message; the IOException is kept as
      // the cause.
      throw new RuntimeException(decryptSiteA(siteKey & mask, decodeKeyC), ex);
    }
  }

  /**
   * Returns the same instance that encode and decode use.
   */
  public static LocationSerializer getSerializer() {
    return serializer;
  }

  private static void initialize() {
    try {
      cipherKey = -1761359586364015539L;
      long key = cipherKey ^ 0x68c438e2527ba97aL;
      Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
      // Splits the 64-bit key into 8 big-endian bytes; for example 0x0102030405060708 gives bytes
      // 01 through 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (key >>> 56);
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // count is 1, so the loop runs only step 0, which fills both slots of encryptedStrings.
      int count = 1;
      for (int step = 0; step < count; ++step) {
        switch (step) {
          case 0: {
            encryptedStrings[0] = StringDecoder06.decode("", (byte) 73, 65);
            encryptedStrings[1] = StringDecoder02.decode("", (byte) 73, 67);
            break;
          }
          case 1: {
            encryptedStrings[0] = ErrorMessageDecoder.decode("", (byte) 73, 69);
            encryptedStrings[1] = ObfuscatedStringsHelper.decode("", (byte) 73, 69);
            break;
          }
          case 2: {
            encryptedStrings[0] = StringDecoder02.decode("", (byte) 73, 67);
            break;
          }
          case 4: {
            encryptedStrings[0] = StringDecoder15.decode("", (byte) 73, 67);
            break;
          }
        }
      }
    } catch (Throwable exception) {
      // sneakyThrow never returns; its return type only lets this line be written as a throw.
      throw sneakyThrow(exception);
    }
  }

  /**
   * Decode a Base64 string and convert it to a Location
   */

  public static Location decode(String encoded) {
    try {
      // A null input yields null instead of an exception.
      if (encoded == null) {
        return null;
      }
      // Malformed Base64 makes the decoder throw IllegalArgumentException, which is not an
      // IOException and so passes out unwrapped.
      byte[] data = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
      ByteArrayInputStream bytes = new ByteArrayInputStream(data);
      Location location;
      try {
        DataInputStream in = new DataInputStream(bytes);
        try {
          location = serializer.readLocation(in);
        } catch (Throwable ex) {
          if (Collections.singletonList(in).get(dataStreamIndexD) != null) {
            in.close();
          }
          throw ex;
        }
        if (Collections.singletonList(in).get(dataStreamIndexC) != null) {
          in.close();
        }
      } catch (Throwable ex) {
        if (Collections.singletonList(bytes).get(byteStreamIndexD) != null) {
          bytes.close();
        }
        throw ex;
      }
      if (Collections.singletonList(bytes).get(byteStreamIndexC) != null) {
        bytes.close();
      }
      return location;
    } catch (IOException ex) {
      // decodeSiteKey is 1, so this selects the second encrypted slot, with a key formed by XOR of
      // two fields.
      throw new RuntimeException(decryptSiteB(decodeSiteKey, decodeKeyA ^ decodeKeyB), ex);
    }
  }

  // Decrypts and caches the string at the given index; looked up by name from bootstrap
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // Reaches the same key as initialize only when key ^ 0x62 equals cipherKey.
    long derivedKey = key ^ 0x62L ^ 0x68c438e2527ba97aL;
    // Each slot is decrypted at most once per successful call; later calls return the cached
    // string.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
      } catch (Exception exception) {
        throw new RuntimeException(CipherErrorDecoder.decode("", (byte) 95, 70));
      }
      byte[] keyBytes = new byte[8];
      // Uses the same big-endian byte split as initialize, with an all-zero 8-byte IV.
      keyBytes[0] = (byte) (int) (derivedKey >>> 56);
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // index must be 0 or 1, the only slots in both arrays.
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  // Links call sites to the string decryption method
  private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
    try {
      // The found handle is adapted with asType to the requested methodType and wrapped in a
      // MutableCallSite; the error message includes the requested name and type.
      return new MutableCallSite(lookup.findStatic(LocationCodec.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(StringDecoder17Helper3.decode("", (byte) 97, 67), LocationCodec.class.getClassLoader())).asType(methodType));
    } catch (Exception exception) {
      throw new RuntimeException(StringDecoder22.decode("", (byte) 97, 66) + string + StringDecoderK.decode("", (byte) 97, 70) + methodType.toString(), exception);
    }
  }

  /**
   * The unchecked cast to T lets a checked throwable leave a method that does not declare it; at
   * runtime the original object is thrown unchanged.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  private static String decryptSiteA(int index, long key) {
    // Cell 0 is created on first use; a LinkageError while linking is stored, so every later call
    // rethrows the same error.
    CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
    if (callSiteCache == null) {
      try {
        callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError throwable) {
        callSiteCache = CallSiteCache.keep(0, null, throwable);
      }
    }
    try {
      // invokeExact needs the exact (int, long)String type, which site has already checked against
      // decryptType.
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 caches the bootstrap handle or the failure from looking it up, so the lookup runs at
    // most once per successful store.
    CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
    if (callSiteCache == null) {
      try {
        callSiteCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(LocationCodec.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException reflectiveOperationException) {
        // Reflective exceptions are turned into the matching LinkageError so that the cell can
        // store them.
        callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
      } catch (LinkageError throwable) {
        callSiteCache = CallSiteCache.keep(1, null, throwable);
      }
    }
    return (MethodHandle) callSiteCache.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Matches the (int, long) to String signature of a.
   */
  private static MethodType decryptType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Works like decryptSiteA but uses cell 2; decode calls it with index 1.
   */
  private static String decryptSiteB(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
    if (callSiteCache == null) {
      try {
        callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError throwable) {
        callSiteCache = CallSiteCache.keep(2, null, throwable);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static final class CallSiteCache {
    /**
     * Three slots: 0 and 2 hold call sites, 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet installs only into an empty cell, so when threads race the first stored entry
     * wins and every caller gets that one back.
     */
    static CallSiteCache keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new CallSiteCache(value, error));
      return cells.get(cell);
    }

    /**
     * Returns the stored value, or rethrows the stored LinkageError.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        CallSite callSite = (CallSite) made;
        // arguments[2] is the MethodType passed in; a target of any other type is rejected before
        // invokeExact can use it.
        if (!callSite.getTarget().type().equals(arguments[2])) {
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
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * A LinkageError cause is returned directly; otherwise the exception type picks
     * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError
     * as the fallback.
     */
    static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
      if (reflectiveOperationException.getCause() instanceof LinkageError) {
        return (LinkageError) reflectiveOperationException.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
      if (reflectiveOperationException instanceof IllegalAccessException) {
        error = new IllegalAccessError(reflectiveOperationException.getMessage());
      }
      if (reflectiveOperationException instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(reflectiveOperationException.getMessage());
      }
      if (reflectiveOperationException instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(reflectiveOperationException.getMessage());
      }
      // The cause is the underlying cause when there is one, else the reflective exception itself.
      error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
      return error;
    }

    /**
     * Same unchecked rethrow as sneakyThrow, used to pass invocation failures out of the
     * decryption sites.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
