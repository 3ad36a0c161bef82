/*
 * Tracks per-user cooldowns in a Caffeine cache that maps a composite key (identifier, a computed
 * middle part, cooldown id) to the millisecond timestamp of the last successful acquire.
 * tryAcquire atomically checks and refreshes that timestamp, and remainingTime turns the stored
 * stamp back into time left. The middle key parts come from keyPartA and keyPartB, which link a
 * call site once through bootstrap, cache it in BootstrapLink cells, and invoke the target with an
 * (int, long) pair. The static initializer must finish first: it sizes the string tables, fills
 * them through initStrings and only then builds the cache.
 */
package com.prisarel.chat;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CooldownCache {
  /**
   * Only the low bit of acquiredFlags and deniedFlags is read; it decides the boolean that
   * tryAcquire returns on success and on refusal.
   */
  private static int acquiredFlags = Integer.reverse(Integer.MIN_VALUE);
  private static int deniedFlags = Integer.reverse(0);
  /**
   * prefixIndex, keySeedInt and the long masks are passed as the (int, long) arguments to the
   * key-part call sites; tryAcquire passes the XOR of keyMaskA and keyMaskB as its long.
   */
  private static int prefixIndex = Integer.reverse(Integer.MIN_VALUE);
  private static int keySeedInt = 0 & ~0;
  private static long keyMaskA = Long.reverse(7125364172419267992L);
  private static long keyMaskB = Long.reverse(2305843009213693952L);
  private static long keySeedLong = Long.reverse(4819521163205574040L);
  /**
   * Built from the same bit pattern as unitDivisor, so the elapsed-time conversion here matches
   * the expiry test in tryAcquire.
   */
  private static double timeScale = Double.longBitsToDouble(Long.reverse(192770L));

  public static double remainingTime(String idfier, String cooldownID, double cooldownTime) {
    // A missing entry means no acquire was recorded or Caffeine has already expired it, and both
    // count as no time left.
    Long last = cooldowns.getIfPresent(idfier + keyPartA(keySeedInt, keySeedLong) + cooldownID);
    if (last == null) return 0;
    long elapsed = System.currentTimeMillis() - last;
    if (elapsed == 0) return 0;
    // The result is not clamped, so once the cooldown has passed it comes back negative.
    return cooldownTime - elapsed / timeScale;
  }

  public static boolean tryAcquire(String idfier, String cooldownID, double cooldownTime) {
    long now = System.currentTimeMillis();
    // compute runs the check and the update as one atomic step per key, so two concurrent callers
    // cannot both see the slot as free.
    long last = cooldowns.asMap().compute(
        idfier + keyPartB(prefixIndex, keyMaskA ^ keyMaskB)
            + cooldownID,
        (k, v) -> {
          // if it's expired
          if (v == null || !(now - v - cooldownTime * unitDivisor < 0)) {
            // The stored value becomes this call's own now, which the comparison after compute
            // uses to tell success from refusal.
            return now; // success
          } else {
            // if it's not, dont update the write timeout
            return v; // fail
          }
        });

    // The comparison relies on the lambda handing back either this call's now or the older stored
    // stamp.
    return last == now ? (acquiredFlags & 1) != 0 : (deniedFlags & 1) != 0; // fail returns the old timestamp
  }

  /**
   * Assigned once in the static block, after the string tables are filled.
   */
  private static final Cache<String, Long> cooldowns;

  private static double unitDivisor =
      Double.longBitsToDouble(Long.reverse(192770L));
  /**
   * Looks up a static method of this class by name, with a descriptor resolved through this
   * class's loader, adapts it to the requested type with asType, and wraps it in a
   * MutableCallSite.
   */
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      return new MutableCallSite(
          lookup
              .findStatic(CooldownCache.class,
                  new String(new byte[] {(byte) 97}, UTF_8),
                  MethodType.fromMethodDescriptorString(StringDecoderD2.decodeDescriptor("", (byte) 125, 68),
                      CooldownCache.class.getClassLoader()))
              .asType(type));
    } catch (Exception ex) {
      // Any lookup or adaptation failure is wrapped, with the requested name and type added to the
      // message.
      throw new RuntimeException(
          KeyDecoder.decodeMessage("", (byte) 125, 69) + name
              + DescriptorDecoder.decodeMessage("", (byte) 125, 70)
              + type.toString(),
          ex);
    }
  }
  private static int decodedCount;
  private static int encodedCount;
  private static long accessTimeoutMinutes;
  private static long writeTimeoutMinutes;
  private static String[] decodedStrings;
  private static String[] encodedStrings;
  static {
    // Both tables get the same size, so every index valid for encodedStrings is also valid for
    // decodedStrings.
    decodedCount = Integer.reverse(1073741824);
    encodedCount = Integer.reverse(1073741824);
    writeTimeoutMinutes = Long.reverse(8646911284551352320L);
    accessTimeoutMinutes = Long.reverse(8646911284551352320L);
    decodedStrings = new String[decodedCount];
    encodedStrings = new String[encodedCount];
    // Runs before the cache is built; a failure here surfaces during class initialization and the
    // class never becomes usable.
    initStrings();
    cooldowns =
        Caffeine.newBuilder()
            .expireAfterWrite(writeTimeoutMinutes, TimeUnit.MINUTES)
            .expireAfterAccess(accessTimeoutMinutes, TimeUnit.MINUTES)
            .build();
  }

  // resolved by name through the call-site bootstrap
  private static String a(int index, long key)
      throws InvalidAlgorithmParameterException,
      InvalidKeyException,
      InvalidKeySpecException,
      BadPaddingException,
      IllegalBlockSizeException {
    // The key is XORed with two constants before the eight key bytes are cut from it.
    key = 4 ^ key;
    key = 0x375adcbd61a2b64fL ^ key;

    // Each slot is decoded at most once when calls do not overlap, and later calls return the
    // stored string.
    if (decodedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, UTF_8));
      } catch (Exception ex) {
        throw new RuntimeException(StringDecoderA.decodeMessage("", (byte) 39, 67));
      }

      byte[] secretBytes = new byte[8];
      // Splits the long big-endian: byte i takes bits 63-8i down to 56-8i, so 0x0102030405060708
      // becomes 01 02 03 04 05 06 07 08.
      secretBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        secretBytes[i] = (byte) ((key << (8 * i)) >>> 56);
      }

      SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(secretBytes));
      // Uses an all-zero eight-byte IV.
      AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(new byte[8]);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, algorithmParameterSpec);

      // Base64-decodes the stored entry, runs it through the cipher and keeps the UTF-8 result in
      // the matching decoded slot.
      decodedStrings[index] =
          new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), UTF_8);
    }

    return decodedStrings[index];
  }
  private static long desKeySeed;
  private static void initStrings() {
    try {
      desKeySeed = 1854948758702671686L;
      long key = desKeySeed;
      key = 0x375adcbd61a2b64fL ^ key;

      Cipher cipher =
          Cipher.getInstance(new String(new byte[] {}, UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, UTF_8));

      byte[] secretBytes = new byte[8];
      secretBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        secretBytes[i] = (byte) ((key << (8 * i)) >>> 56);
      }

      SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(secretBytes));
      AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(new byte[8]);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, algorithmParameterSpec);

      // The loop runs once with i equal to 0, so only the first case runs and fills slots 0 and 1,
      // which needs tables of at least two entries.
      for (int i = 0; i < 1; i++) {
        switch (i) {
          case 0:
            encodedStrings[0] = StringDecoderA.decodeEntry("", (byte) 91, 70);
            encodedStrings[1] = StringDecoderA2.decodeEntry("", (byte) 91, 65);
            break;
          case 1:
            encodedStrings[0] = StringDecoderD.decodeEntry("", (byte) 91, 66);
            encodedStrings[1] = ChatStringDecoder4.decodeEntry("", (byte) 91, 65);
            break;
          case 2:
            encodedStrings[0] = ChatStringDecoder4.decodeEntry("", (byte) 91, 65);
            break;
          case 4:
            encodedStrings[0] = StringDecoder20.decodeEntry("", (byte) 91, 66);
            break;
        }
      }
    } catch (Throwable thrown) {
      // Passes the original throwable on unchanged instead of wrapping it.
      throw rethrow(thrown);
    }
  }

  /**
   * The unchecked cast to the type parameter lets a checked throwable escape without a throws
   * clause; the RuntimeException return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String keyPartA(int i, long k) {
    // Cell 0 caches the linked call site or the linkage error, so the bootstrap runs at most once
    // per successful link.
    BootstrapLink b = BootstrapLink.cells.get(0);
    if (b == null) {
      try {
        b = BootstrapLink.keep(
            0,
            BootstrapLink.site(
                CooldownCache.bootstrapHandle(),
                MethodHandles.lookup(),
                "",
                CooldownCache.keyPartType()),
            null);
      } catch (LinkageError e) {
        // The error is stored, and every later call rethrows it from get instead of trying to link
        // again.
        b = BootstrapLink.keep(0, null, e);
      }
    }
    try {
      // invokeExact needs the call site type to be exactly (int, long) String, which site has
      // already checked against keyPartType.
      return (String) ((CallSite) b.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw BootstrapLink.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    BootstrapLink b = BootstrapLink.cells.get(1);
    if (b == null) {
      try {
        b =
            BootstrapLink.keep(
                1,
                MethodHandles.lookup()
                    .findStatic(
                        CooldownCache.class, "", CooldownCache.bootstrapType()),
                null);
      } catch (ReflectiveOperationException e) {
        // Reflective failures are turned into the matching LinkageError so they can be cached and
        // rethrown like linkage errors.
        b = BootstrapLink.keep(1, null, BootstrapLink.failure(e));
      } catch (LinkageError e) {
        b = BootstrapLink.keep(1, null, e);
      }
    }
    return (MethodHandle) b.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType keyPartType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String keyPartB(int i, long k) {
    // Works like keyPartA but keeps its own call site in cell 2.
    BootstrapLink b = BootstrapLink.cells.get(2);
    if (b == null) {
      try {
        b = BootstrapLink.keep(
            2,
            BootstrapLink.site(
                CooldownCache.bootstrapHandle(),
                MethodHandles.lookup(),
                "",
                CooldownCache.keyPartType()),
            null);
      } catch (LinkageError e) {
        b = BootstrapLink.keep(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) b.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw BootstrapLink.pass(t);
    }
  }

  private static final class BootstrapLink {
    /**
     * Three slots: 0 and 2 hold the two key-part call sites, and 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<BootstrapLink> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    BootstrapLink(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static BootstrapLink keep(int index, Object value, LinkageError error) {
      // compareAndSet keeps whichever link was stored first, so racing threads all go on with the
      // same value or error.
      cells.compareAndSet(index, null, new BootstrapLink(value, error));
      return cells.get(index);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle boot, Object... args) {
      try {
        // The bootstrap gets the lookup, the name and the type; a result that is not a CallSite,
        // or whose target type differs from args[2], is rejected.
        Object site = boot.invokeWithArguments(args);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) site).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return site;
      } catch (Error e) {
        // Errors go through as they are, and other throwables are wrapped in BootstrapMethodError.
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle boot, Object... args) {
      try {
        // Requires a bootstrap with at least two parameters whose first is a Lookup; passing the
        // result through identity on args[2] casts it to the requested class.
        if (boot.type().parameterCount() < 2
            || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(ReflectiveOperationException e) {
      // A LinkageError cause is reused directly; otherwise the exception type picks the error
      // subclass, and the checks never overlap.
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError out = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        out = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        out = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        out = new NoSuchFieldError(e.getMessage());
      }
      // The cause is chained to the original's cause when it has one, otherwise to the exception
      // itself.
      out.initCause(e.getCause() == null ? e : e.getCause());
      return out;
    }

    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
