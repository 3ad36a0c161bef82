/*
 * Implements TaskScheduler by handing every schedule and cancel call to one of two runner classes,
 * picked per instance by the useModern flag. That flag depends on whether FieldAccessor.find
 * locates a member of Bukkit under a name read from an encrypted string pool. The static
 * initializer sizes the pool arrays and fills the pool. decodeLinked links a MutableCallSite
 * through bootstrap method c to the static decoder a, which decrypts and caches each entry on
 * first use. CallSiteLinkage cells keep each linkage outcome, success or error, so later calls
 * reuse the first stored one.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.BukkitLoader;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;

public class BukkitTaskExecutor implements TaskScheduler {
  /**
   * Passed unchanged to every runner call; the runners use it to reach the scheduler.
   */
  private final BukkitLoader loader;
  /**
   * Evaluated at construction, after class initialization, so the pool and flags are ready.
   * modernFlag is 1 and legacyFlag is 0 (see the static block), so this is true exactly when find
   * returns non-null for a zero-length parameter list (noArgCount is 0).
   */
  private final boolean useModern = FieldAccessor.find(
          Bukkit.class,
          decodeLinked(siteIndex, linkSalt),
          new Class<?>[noArgCount]
  ) != null
          ? (modernFlag & 1) != 0
          : (legacyFlag & 1) != 0;
  /**
   * Every shift of 0 gives 0, so this is pool index 0, the only slot the arrays hold.
   */
  private static int siteIndex = (0 >>> 107 | 0 << -107) & ~0;
  /**
   * Key argument passed with siteIndex to decodeLinked; a XORs it into the DES key.
   */
  private static long linkSalt;

  public BukkitTaskExecutor(BukkitLoader loader) {
        this.loader = loader;
    }

  @Override
  public ConnectionHandle schedule(boolean async, Consumer<ConnectionHandle> consumer) {
    // Each call builds a fresh runner, so no runner state is shared between scheduled tasks.
    return useModern
            ? new ModernTaskRunner(async, consumer).schedule(loader)
            : new LegacyTaskRunner(async, consumer).schedule(loader);
  }

  @Override
  public ConnectionHandle schedule(boolean async, Runnable runnable) {
    return useModern
            ? new ModernTaskRunner(async, runnable).schedule(loader)
            : new LegacyTaskRunner(async, runnable).schedule(loader);
  }

  @Override
  public ConnectionHandle schedule(
          boolean async, Consumer<ConnectionHandle> consumer, long interval, TimeUnit unit) {
    // Same dispatch as above, but the runner is asked for a single run after interval in unit.
    return useModern
            ? new ModernTaskRunner(async, consumer).scheduleDelayed(loader, interval, unit)
            : new LegacyTaskRunner(async, consumer).scheduleDelayed(loader, interval, unit);
  }

  @Override
  public ConnectionHandle schedule(boolean async, Runnable runnable, long interval, TimeUnit unit) {
    return useModern
            ? new ModernTaskRunner(async, runnable).scheduleDelayed(loader, interval, unit)
            : new LegacyTaskRunner(async, runnable).scheduleDelayed(loader, interval, unit);
  }

  @Override
  public ConnectionHandle schedule(
          boolean async, Consumer<ConnectionHandle> consumer, long interval, long time, TimeUnit unit) {
    // Repeating form: both interval and time are passed through in the same unit.
    return useModern
            ? new ModernTaskRunner(async, consumer).scheduleRepeating(loader, interval, time, unit)
            : new LegacyTaskRunner(async, consumer).scheduleRepeating(loader, interval, time, unit);
  }

  @Override
  public ConnectionHandle schedule(boolean async, Runnable runnable, long interval, long time, TimeUnit unit) {
    return useModern
            ? new ModernTaskRunner(async, runnable).scheduleRepeating(loader, interval, time, unit)
            : new LegacyTaskRunner(async, runnable).scheduleRepeating(loader, interval, time, unit);
  }

  @Override
  public void cancelAll() {
    // Delegates to the static cancelAll of whichever runner family this instance schedules with.
    if (useModern) {
      ModernTaskRunner.cancelAll(loader);
    } else {
      LegacyTaskRunner.cancelAll(loader);
    }
  }

  // Bootstrap for the string call site; looked up by name.
  private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // Bootstrap for the decode call site: finds static a by a descriptor string and adapts it to
      // the caller's type with asType, so decodeLinked can call invokeExact with (int, long)
      // returning String.
      return new MutableCallSite(
          lookup.findStatic(
              BukkitTaskExecutor.class,
              "a",
              MethodType.fromMethodDescriptorString(LiteralDecoder.decode(
                  "\u0525\u0547\u0549\u0529\u054d\u056c\u0564\u057a\u0566\u0535\u0573\u0569\u0577\u0571\u053a\u055f\u0581\u0580\u0578\u057e\u0578\u054d",
                  (byte)0x41, 0x46), BukkitTaskExecutor.class.getClassLoader()))
              .asType(type));
    } catch (Exception e) {
      // Any lookup or type failure is rethrown as RuntimeException carrying the requested name and
      // type.
      throw new RuntimeException(
          MessageDecoderHelper3.decode("\u04db\u04e8\u04e7\u04aa\u04ea\u04e6\u04e1\u04ea\u04f5\u04e4\u04b1\u04e6\u04ec\u04e6\u04fa\u04b6\u083b\u084e\u0842\u0841\u084e\u084d\u0822\u082f\u0838\u04cb", (byte)0x41, 0x44)
              + name
              + TextDecoderHelper3.decode("\u04b2", (byte)0x41, 0x44)
              + type.toString(),
          e);
    }
  }

  /**
   * Runs once from the static block; it derives a DES key from desKeySeed and loads entry 0 of
   * encodedStrings, which must already be allocated.
   */
  private static void initEncodedStrings() {
    try {
      final int siteId = 0;
      desKeySeed = 8800661007298214175L;
      // The seed XOR the same constant that a also applies, so a produces this key when its key
      // argument XOR 0x2f equals desKeySeed.
      final long poolKey = desKeySeed ^ 0xbd9c15ac5d3773ccL;

      Cipher cipher =
          Cipher.getInstance(
          new String(
              new byte[] {
                  (byte) (24 + 44), (byte) (5 + 64), (byte) (67 + 16), (byte) (5 + 42), (byte) (37 + 30),
                  (byte) (38 + 28), (byte) (34 + 33), (byte) (23 + 24), (byte) (74 + 6), 75, (byte) (45 + 22),
                  (byte) (36 + 47), (byte) (30 + 23), (byte) (65 + 15), (byte) (39 + 58), (byte) (64 + 36),
                  (byte) (8 + 92), 105, (byte) (86 + 24), (byte) (8 + 95)
              },
              StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory =
          SecretKeyFactory.getInstance(
          new String(
              new byte[] {68, 69, (byte) (22 + 61)},
              StandardCharsets.UTF_8));

      // Splits the 64-bit key into 8 big-endian bytes: shifting left by i*8 then right by 56
      // isolates byte i counting from the top.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (poolKey >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) ((poolKey << (i * 8)) >>> 56);
      }
      DESKeySpec keySpec = new DESKeySpec(keyBytes);
      SecretKey secretKey = keyFactory.generateSecret(keySpec);
      // A zero IV, matching the one a uses, so both derive identical cipher state for a given key.
      IvParameterSpec iv = new IvParameterSpec(new byte[8]);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

      // Starts at siteId 0 and stops before 1, so only case 0 runs and writes the pool entry.
      int i = siteId;
      int limit = siteId + 1;
      while (i < limit) {
        switch (i) {
          case 0:
            encodedStrings[0] = SymbolDecoder.decode("\u0581\u0588\u055a\u058d\u0546\u056f\u055a\u056b\u057e\u0593\u058c\u0562\u0569\u0550\u0586\u056e\u058f\u059a\u0593\u0569\u0571\u0593\u059b\u0590\u055b\u0581\u0585\u0592\u057e\u056f\u0577\u05a2\u0598\u058c\u05a0\u0576\u058c\u0585\u057d\u05a9\u057b\u05b0\u05b2\u0579", (byte)0x55, 0x45);
            break;
          case 1:
            encodedStrings[0] = TextDecoderHelper3.unscramble("\u0199\u01a0\u0172\u01a5\u015e\u0187\u0172\u0183\u0196\u01ab\u01a4\u017a\u0181\u0168\u019e\u0186\u01a7\u01b2\u01ab\u0181\u0189\u01ab\u01b3\u01a8\u0173\u0199\u019d\u01aa\u0196\u0187\u018f\u01ba\u017f\u0190\u01bd\u019f\u017f\u01b9\u019b\u01b9\u0197\u0181\u018b\u0191", (byte)0x55, 0x41);
            break;
          case 2:
            encodedStrings[0] = TokenDecoder.decode("\u04fe\u04fa\u0521\u04f8\u0504\u0526\u04ee\u04ff\u050c\u04f0\u04f4\u052e\u0528\u0502\u0508\u0511\u04f4\u0511\u053c\u0541\u04ff\u050a\u0507\u0508", (byte)0x55, 0x43);
            break;
          case 4:
            encodedStrings[0] = PhraseDecoder.decode("\u04e3\u0525\u051d\u0509\u052f\u04f0\u04e5\u0521\u0528\u0533\u0528\u0513\u0504\u0533\u04fa\u04ee\u052a\u0538\u0513\u0521\u0541\u051a\u0507\u0508", (byte)0x55, 0x44);
            break;
        }
        i++;
      }
    } catch (Throwable t) {
      // Rethrows any failure unchecked so the static initializer can propagate it without a
      // declared exception.
      throw sneakyThrow(t);
    }
  }

  /**
   * One cached plaintext per pool index; null means not yet decrypted.
   */
  private static String[] decodedCache;
  private static long desKeySeed;
  private static String[] encodedStrings;
  private static int decodedCount;
  /**
   * Length of the parameter array passed to FieldAccessor.find.
   */
  private static int noArgCount;
  private static int legacyFlag;
  private static int encodedCount;
  private static int modernFlag;

  static {
    // Runs after the field initializers above it, so siteIndex is already 0.
    linkSalt = Long.reverse(908642007438345310L);
    noArgCount = 0 >>> 1 | 0 << ~1 + 1;
    // 8>>>3 is 1; ~3+1 is -3, and an int shift uses the low 5 bits, so 8<<29 overflows to 0. The
    // OR gives 1.
    modernFlag = (8 >>> 3 | 8 << ~3 + 1) & ~0;
    legacyFlag = (0 >>> 123 | 0 << -123) & ~0;
    // Reversing the bit pattern of MIN_VALUE moves its single top bit to bit 0, giving 1.
    decodedCount = Integer.reverse(Integer.MIN_VALUE);
    // 185 and -185 shift by 25 and 7: 2^25>>>25 is 1, and 2^25<<7 overflows to 0, so the pool
    // holds 1 entry.
    encodedCount = (33554432 >>> 185 | 33554432 << ~185 + 1) & ~0;
    decodedCache = new String[decodedCount];
    encodedStrings = new String[encodedCount];
    // Must come after both arrays are allocated, since it writes into encodedStrings.
    initEncodedStrings();
  }

  // Decrypts the pooled string at the given index once and caches it; looked up by name.
  private static String a(int index, long key)
      throws InvalidAlgorithmParameterException,
          InvalidKeyException,
          InvalidKeySpecException,
          BadPaddingException,
          IllegalBlockSizeException {
    Cipher cipher;
    SecretKeyFactory keyFactory;
    // Rebuilds the key: since a XOR applied twice cancels, this equals the pool key from
    // initEncodedStrings only for the matching key argument.
    long poolKeyObf = key ^ 0x2fL ^ 0xbd9c15ac5d3773ccL;
    // Decrypts just once per index; later calls return the cached string without touching the
    // cipher. A wrong key or index throws and leaves the cache empty.
    if (decodedCache[index] == null) {
      try {
        cipher =
            Cipher.getInstance(
                new String(
                    new byte[] {
                        68, (byte) (15 + 54), (byte) (47 + 36), (byte) (14 + 33), (byte) (7 + 60),
                        (byte) (47 + 19), (byte) (32 + 35), (byte) (25 + 22), (byte) (64 + 16), (byte) (29 + 46),
                        67, (byte) (37 + 46), (byte) (23 + 30), (byte) (56 + 24), (byte) (90 + 7),
                        (byte) (8 + 92), (byte) (9 + 91), (byte) (58 + 47), (byte) (59 + 51), (byte) (92 + 11)
                    },
                    StandardCharsets.UTF_8));
        keyFactory =
            SecretKeyFactory.getInstance(
                new String(
                    new byte[] {(byte) (47 + 21), 69, (byte) (72 + 11)},
                    StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(
            ChatStringDecoderH.decode("\u0184\u0191\u0190\u0153\u0193\u018f\u018a\u0193\u019e\u018d\u015a\u018f\u0195\u018f\u01a3\u015f\u04e4\u04f7\u04eb\u04ea\u04f7\u04f6\u04cb\u04d8\u04e1", (byte)0x51, 0x41));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (poolKeyObf >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) ((poolKeyObf << (i * 8)) >>> 56);
      }
      DESKeySpec keySpec = new DESKeySpec(keyBytes);
      SecretKey secretKey = keyFactory.generateSecret(keySpec);
      IvParameterSpec iv = new IvParameterSpec(new byte[8]);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
      // Pool entries are Base64 text; the decoded bytes are decrypted and read as UTF-8.
      byte[] decrypted = Base64.getDecoder().decode(encodedStrings[index]);
      decodedCache[index] =
          new String(cipher.doFinal(decrypted), StandardCharsets.UTF_8);
    }
    return decodedCache[index];
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

  // Resolves a pooled string through a lazily linked call site.
  private static String decodeLinked(int index, long key) {
    // Cell 0 holds the linked call site, or the LinkageError from linking it.
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
    if (linkage == null) {
      try {
        // Calls bootstrap c with (lookup, name, type) exactly as the JVM would for an
        // invokedynamic site of type (int, long)String.
        Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType());
        linkage = CallSiteLinkage.keep(0, site, null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(0, null, error);
      }
    }
    try {
      // A cached linkage error is rethrown here by get on every call, not only the first.
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 caches the handle to c, found by name with the three-argument bootstrap signature.
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BukkitTaskExecutor.class, "c", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, args);
  }

  private static MethodType decodeType() {
    Class<?>[] args = {int.class, long.class};
    return MethodType.methodType(String.class, args);
  }

  private static final class CallSiteLinkage {
    /**
     * Two slots: 0 for the decode call site, 1 for the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells =
        new AtomicReferenceArray<>(2);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int index, Object value, LinkageError error) {
      // compareAndSet only writes into an empty slot, so when threads race the first stored
      // linkage wins and every caller returns that one.
      cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
      return cells.get(index);
    }

    Object get() {
      if (error != null) throw error;
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        // Checks the result is a CallSite whose target type equals args[2], the requested
        // MethodType; any other result becomes a linkage error.
        Object linked = bootstrap.invokeWithArguments(args);
        if (!(linked instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
        if (!((java.lang.invoke.CallSite) linked).getTarget().type().equals(args[2])) {
          throw new java.lang.invoke.WrongMethodTypeException();
        }
        return linked;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        // Accepts only a bootstrap whose first parameter is a Lookup and which takes at least two
        // arguments; the result is adapted by identity to the class in args[2].
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0)
                != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2])
            .invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(ReflectiveOperationException error) {
      // A LinkageError cause is returned as is; otherwise the exception type picks the error:
      // IllegalAccessException to IllegalAccessError, NoSuchMethodException to NoSuchMethodError,
      // NoSuchFieldException to NoSuchFieldError, anything else to IncompatibleClassChangeError.
      if (error.getCause() instanceof LinkageError) {
        return (LinkageError) error.getCause();
      }
      LinkageError link = new IncompatibleClassChangeError(error.getMessage());
      if (error instanceof IllegalAccessException) {
        link = new IllegalAccessError(error.getMessage());
      }
      if (error instanceof NoSuchMethodException) {
        link = new NoSuchMethodError(error.getMessage());
      }
      if (error instanceof NoSuchFieldException) {
        link = new NoSuchFieldError(error.getMessage());
      }
      // Keeps the original cause when present, else chains the reflective exception itself.
      link.initCause(error.getCause() == null ? error : error.getCause());
      return link;
    }

    /**
     * Same erased-cast rethrow as sneakyThrow, so failures from invokeExact leave decodeLinked
     * unwrapped.
     */
    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
      throw (T) error;
    }
  }
}
