/*
 * Runs a Redis pub/sub subscription for one channel on its own thread and hands each message for
 * that channel to a Consumer. `run` subscribes through the UnifiedJedis held by the RedisPubSub
 * client and blocks there. After a failure it logs, unsubscribes, sleeps and tries again, until
 * `close` sets `closed`, the thread is interrupted or `isConnected` reports false. The log texts
 * come from static helpers that link call sites to `a` on first use through the `Linkage` cells.
 * `a` decrypts a Base64 entry of `encryptedStrings` with DES and caches the result, so the static
 * initializer must fill that table before any helper runs.
 */
package com.prisarel.chat;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.UnifiedJedis;

import java.io.Closeable;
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
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class Subscription extends JedisPubSub implements Closeable, Runnable {

  /**
   * The static int indexes and long keys below are passed in pairs to the text helpers. At several
   * call sites the key is first XORed with its matching mask field.
   */
  private static long closeFailureSuffixKey;
  private static long keySeed;
  private static long retryPrefixKey;
  private static int failureSuffixIndex;
  private static int closeFailurePrefixIndex;
  private static int decryptedSize;
  private static int retrySuffixIndex;
  /**
   * Source of the UnifiedJedis connection; its `decryptedStrings` field is read again on every
   * loop pass and connection check.
   */
  private final RedisPubSub client;
  private static long failurePrefixKey;
  /**
   * Volatile because `close` writes it from another thread, while `run` reads it in the loop
   * condition and in its catch block.
   */
  private volatile boolean closed;
  private static int closeFailureSuffixIndex;
  private static int laterAttempt;
  private static long retryDelay;
  private static long retrySuffixMask;
  /**
   * Base64 cipher text per index, written by `loadEncryptedStrings`.
   */
  private static String[] encryptedStrings;
  private static int clusterConnectedFlag;
  private static int encryptedSize;
  private static long failurePrefixMask;
  private static long unsupportedMask;
  private static long closeFailureSuffixMask;
  private static int channelCount;
  private static int closeFlag;
  /**
   * Starting value of the local flag in `run`. Nonzero means the first pass skips the retry log
   * line.
   */
  private static int firstAttempt = Integer.reverse(Integer.MIN_VALUE);
  private static int channelSlot;
  private static long closeFailurePrefixKey;
  private final String channel;
  private static int pooledConnectedFlag;
  private static long retrySuffixKey;
  private static int clusterEmptyFlag;
  /**
   * Plain-text cache per index; an entry stays null until `a` first decrypts it.
   */
  private static String[] decryptedStrings;
  private final Consumer<String> messageHandler;
  private static int unsupportedIndex;
  private static int retryPrefixIndex;
  private static int failurePrefixIndex;
  private static int pooledClosedFlag;
  private static long failureSuffixKey;
  private static long closeFailurePrefixMask;
  private static long unsupportedKey;

  static {
    // The values are built with Integer.reverse or Long.reverse, or with `x >>> n | x << -n`,
    // which equals Integer.rotateRight(x, n) because shift distances are taken mod 32. The `& ~0`
    // leaves a value unchanged, and `~n + 1` equals `-n`.
    laterAttempt = Integer.reverse(0);
    retryPrefixIndex = Integer.reverse(0);
    retryPrefixKey = Long.reverse(68820160408858571L);
    retrySuffixIndex = Integer.reverse(Integer.MIN_VALUE);
    retrySuffixKey = Long.reverse(212935348484714443L);
    retrySuffixMask = Long.reverse(144115188075855872L);
    channelCount = 4096 >>> 204 | 4096 << -204;
    channelSlot = 0 >>> 68 | 0 << -68;
    failurePrefixIndex = Integer.reverse(1073741824);
    failurePrefixKey = Long.reverse(212935348484714443L);
    failurePrefixMask = Long.reverse(144115188075855872L);
    failureSuffixIndex = (192 >>> 6 | 192 << -6) & ~0;
    failureSuffixKey = Long.reverse(68820160408858571L);
    retryDelay = Long.reverse(1281274093986906112L);
    pooledConnectedFlag = (524288 >>> 83 | 524288 << -83) & ~0;
    pooledClosedFlag = Integer.reverse(0);
    clusterConnectedFlag = (1 >>> 0 | 1 << -0) & ~0;
    clusterEmptyFlag = Integer.reverse(0);
    unsupportedIndex = (2097152 >>> 115 | 2097152 << ~115 + 1) & ~0;
    unsupportedKey = Long.reverse(212935348484714443L);
    unsupportedMask = Long.reverse(144115188075855872L);
    closeFlag = (8192 >>> 141 | 8192 << ~141 + 1) & ~0;
    closeFailurePrefixIndex = 327680 >>> 16 | 327680 << -16;
    closeFailurePrefixKey = Long.reverse(212935348484714443L);
    closeFailurePrefixMask = Long.reverse(144115188075855872L);
    closeFailureSuffixIndex = Integer.reverse(1610612736);
    closeFailureSuffixKey = Long.reverse(212935348484714443L);
    closeFailureSuffixMask = Long.reverse(144115188075855872L);
    decryptedSize = Integer.reverse(-536870912);
    encryptedSize = (469762048 >>> 154 | 469762048 << ~154 + 1) & ~0;
    // Both arrays must exist before `loadEncryptedStrings` writes into them, which is why that
    // call comes last.
    decryptedStrings = new String[decryptedSize];
    encryptedStrings = new String[encryptedSize];
    loadEncryptedStrings();
  }

  @Override
  public void run() {
    int first = firstAttempt;

    // Thread.interrupted also clears the flag. `isConnected` sits outside the try, so its
    // exception for an unsupported client type ends `run`.
    while (!closed && !Thread.interrupted() && isConnected()) {
      try {
        if (first != 0) {
          // Switching to `laterAttempt` means every later pass takes the logging branch.
          first = laterAttempt;
        } else {
          // only attempts after the first one are logged
          Logger.info(retryPrefix(retryPrefixIndex, retryPrefixKey) + this.channel
              + retrySuffix(retrySuffixIndex, retrySuffixKey ^ retrySuffixMask));
        }

        UnifiedJedis jedis = client.decryptedStrings;
        // Only the `channelSlot` entry is set to this subscription's channel.
        String[] channels = new String[channelCount];
        channels[channelSlot] = this.channel;
        // Jedis subscribe blocks and delivers messages to `onMessage` until the subscription ends
        // or the connection fails. A normal return goes back to the loop condition.
        jedis.subscribe(this, channels);
      } catch (Exception e) {
        // `close` sets `closed` before unsubscribing, so an exception caused by closing ends the
        // thread quietly.
        if (closed) {
          return;
        }
        Logger.error(
            failurePrefix(failurePrefixIndex, failurePrefixKey ^ failurePrefixMask) + this.channel
                + failureSuffix(failureSuffixIndex, failureSuffixKey),
            e);

        try {
          // Resets this JedisPubSub before the next subscribe. Errors are dropped because the
          // connection may already be gone.
          unsubscribe();
        } catch (Exception ex) {
          // ignore
        }

        try {
          // Restoring the interrupt flag makes the loop condition's Thread.interrupted check stop
          // the loop on the next pass.
          Thread.sleep(retryDelay);
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  /**
   * Starts nothing; the caller must run `run` on a thread for messages to arrive.
   */
  Subscription(RedisPubSub client, String channel, Consumer<String> messageHandler) {
    this.client = client;
    this.channel = channel;
    this.messageHandler = messageHandler;
  }

  @Override
  public void onMessage(String channel, String metaData) {
    // Messages for any other channel are dropped. The handler runs on the subscribing thread, so a
    // slow handler delays later messages.
    if (!channel.equals(this.channel)) {
      return;
    }
    messageHandler.accept(metaData);
  }

  // Links each string call site to the static method named "a"
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // Looks up the static `a` with a descriptor from TextTable and adapts it with asType to the
      // call site's type. Any failure is rethrown with the site name and type.
      return new MutableCallSite(lookup.findStatic(
          Subscription.class, new String(new byte[]{ 97 }, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(TextTable.segment("", (byte) 124, 68), Subscription.class.getClassLoader())
      ).asType(type));
    } catch (final Exception e) {
      throw new RuntimeException(TextStore.part("", (byte) 124, 66) + name + TextVault.piece("", (byte) 124, 65) + type.toString(), e);
    }
  }

  // Decrypts and caches the string at the given index
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // Every caller's key goes through the same two XOR constants before use.
    final long key0 = key ^ 0x40L ^ 0xfe4c4b142a1cdfe1L;
    if (decryptedStrings[index] == null) {
      String transformation, keyAlgorithm;
      Cipher c;
      SecretKeyFactory keyFactory;
      try {
        transformation = new String(new byte[] {}, StandardCharsets.UTF_8);
        keyAlgorithm = new String(new byte[] {}, StandardCharsets.UTF_8);
        c = Cipher.getInstance(transformation);
        keyFactory = SecretKeyFactory.getInstance(keyAlgorithm);
      } catch (final Exception e) {
        throw new RuntimeException(TextBank.slice("", (byte) 63, 69));
      }

      // The key is split big-endian: byte n takes bits 63-8n down to 56-8n, so 0x0102030405060708
      // gives bytes 01 through 08.
      final byte[] keysBytes = new byte[8];
      keysBytes[0] = (byte) (key0 >>> 56);
      for (int n = 1; n < 8; n++) {
        keysBytes[n] = (byte) (key0 << (8 * n) >>> 56);
      }
      final KeySpec keySpecSource = new DESKeySpec(keysBytes);
      // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, the DES block size.
      c.init(2, keyFactory.generateSecret(keySpecSource), new IvParameterSpec(new byte[8]));
      // Base64-decodes the stored entry, decrypts it, reads the bytes as UTF-8 and caches the text
      // under the same index.
      decryptedStrings[index] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  /**
   * Only the low bit of the selected flag field decides the result. For a pool, the choice depends
   * on whether the pool is closed. For a cluster, it depends on whether any nodes are known.
   */
  private boolean isConnected() {
    final UnifiedJedis unifiedJedis = this.client.decryptedStrings;
    if (unifiedJedis instanceof JedisPooled) {
      final JedisPooled pooled = (JedisPooled) unifiedJedis;

      if (!pooled.getPool().isClosed()) {
        return (pooledConnectedFlag & 1) != 0;
      } else {
        return (pooledClosedFlag & 1) != 0;
      }

    } else if (unifiedJedis instanceof JedisCluster) {
      final JedisCluster cluster = (JedisCluster) unifiedJedis;
      if (!cluster.getClusterNodes().isEmpty()) {
        return (clusterConnectedFlag & 1) != 0;
      } else {
        return (clusterEmptyFlag & 1) != 0;
      }
    }
    // Any other UnifiedJedis subclass is rejected with its class name appended to the message.
    throw new RuntimeException(unsupportedPrefix(unsupportedIndex, unsupportedKey ^ unsupportedMask) + unifiedJedis.getClass().getName());
  }

  @Override
  public void close() {
    // Set before unsubscribing so the catch in `run` sees it when the blocking subscribe throws.
    this.closed = closeFlag != 0;

    try {
      // Ends the blocking subscribe in `run`. A failure here is only logged, and `closed` stays
      // set.
      unsubscribe();
    } catch (final Exception e) {
      Logger.error(closeFailurePrefix(closeFailurePrefixIndex, closeFailurePrefixKey ^ closeFailurePrefixMask) + this.channel
          + closeFailureSuffix(closeFailureSuffixIndex, closeFailureSuffixKey ^ closeFailureSuffixMask), e);
    }
  }

  /**
   * Casts both arguments to String, so any other type throws ClassCastException.
   */
  public void handleMessage(Object channel, Object metaData) {
    onMessage((String) channel, (String) metaData);
  }

  private static void loadEncryptedStrings() {
    try {
      // Builds a cipher the same way as `a`, but from the fixed seed XORed with one constant.
      keySeed = -3173787058758078656L;
      final long newKey0 = keySeed ^ 0xfe4c4b142a1cdfe1L;
      final Cipher c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      final SecretKeyFactory keyFactory0 = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keysBytes = new byte[8];
      keysBytes[0] = (byte) (newKey0 >>> 56);
      for (int n = 1; n < 8; n++) {
        keysBytes[n] = (byte) (newKey0 << (8 * n) >>> 56);
      }
      c.init(2, keyFactory0.generateSecret(new DESKeySpec(keysBytes)),
          new IvParameterSpec(new byte[8]));

      // `parts` is 1, so the switch runs case 0 and fills indexes 0 to 6.
      int parts = 1;
      for (int i = 0; i < parts; i++) {
        switch (i) {
          case 0: {
            encryptedStrings[0] = TextSource.fragment("", (byte) 70, 70);
            encryptedStrings[1] = TextTable.segment("", (byte) 70, 68);
            encryptedStrings[2] = TextSupply.piece("", (byte) 70, 65);
            encryptedStrings[3] = TextRegistry.segment("", (byte) 70, 68);
            encryptedStrings[4] = TextVault.part("", (byte) 70, 66);
            encryptedStrings[5] = TextArchive.piece("", (byte) 70, 65);
            encryptedStrings[6] = TextCatalog.slice("", (byte) 70, 69);
          } break;
          case 1: {
            encryptedStrings[0] = TextLedger.chunk("", (byte) 70, 67);
            encryptedStrings[1] = TextBank.part("", (byte) 70, 66);
            encryptedStrings[2] = TextArchive.chunk("", (byte) 70, 67);
            encryptedStrings[3] = TextDepot.slice("", (byte) 70, 69);
            encryptedStrings[4] = TextStore.fragment("", (byte) 70, 70);
            encryptedStrings[5] = TextDepot.fragment("", (byte) 70, 70);
            encryptedStrings[6] = TextBank.chunk("", (byte) 70, 67);
          } break;
          case 2: {
            encryptedStrings[0] = TextVault.piece("", (byte) 70, 65);
          } break;
          case 4: {
            encryptedStrings[0] = TextCache.slice("", (byte) 70, 69);
          } break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // Rethrows checked exceptions unwrapped. Because this runs from the static initializer, the
      // JVM reports any failure as ExceptionInInitializerError.
      throw rethrow(thrown);
    }
  }

  /**
   * The cast to T is erased, so any Throwable leaves here without a checked-exception declaration.
   * The `throw` at the call site only satisfies the compiler.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Uses cell 0. The first call builds the call site through the bootstrap handle and stores it. A
   * LinkageError is stored too and rethrown by `get` on every later call. invokeExact requires
   * exactly (int, long) returning String, matching `siteType`.
   */
  private static String retryPrefix(int p0, long p1) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Uses cell 1 for the handle of the bootstrap method, looked up with `bootstrapType`. Reflective
   * failures are converted to LinkageError subtypes by `failure`.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(Subscription.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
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

  private static MethodType siteType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Same pattern as `retryPrefix`, using cell 2.
   */
  private static String retrySuffix(int p0, long p1) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same pattern as `retryPrefix`, using cell 3.
   */
  private static String failurePrefix(int p0, long p1) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same pattern as `retryPrefix`, using cell 4.
   */
  private static String failureSuffix(int p0, long p1) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same pattern as `retryPrefix`, using cell 5.
   */
  private static String unsupportedPrefix(int p0, long p1) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same pattern as `retryPrefix`, using cell 6.
   */
  private static String closeFailurePrefix(int p0, long p1) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same pattern as `retryPrefix`, using cell 7.
   */
  private static String closeFailureSuffix(int p0, long p1) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  // Lazily linked call sites, one cell per site
  private static final class Linkage {
    /**
     * Eight cells: 0 and 2 to 7 hold the helpers' call sites, and 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // The first writer wins. A thread that loses the race gets the stored winner, so all threads
      // share one site or one error per cell.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A stored linkage failure is thrown again on every use, not retried.
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // Invokes the bootstrap with lookup, name and type. The result must be a CallSite whose
        // target type equals the requested type in arguments[2]. Errors pass through, and other
        // throwables become BootstrapMethodError.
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

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Requires at least two parameters with a Lookup first. The bootstrap result is then
        // converted through an identity handle for the class given in arguments[2].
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

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned as is. Otherwise the exception type selects the error:
      // IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError
      // by default.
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
      // The cause is the original cause if there is one, else the reflective exception itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Works like `rethrow`: it throws any Throwable unchecked, so callers can write `throw
     * Linkage.pass(t)`.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
