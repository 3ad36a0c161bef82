/*
 * Subscribes a Redis client to one channel on a background thread and hands each message published
 * there to a consumer. run repeats a blocking subscribe while the subscriber is open, the thread
 * is not interrupted and the client still looks connected. After a failure it logs, tries to
 * unsubscribe, pauses and then retries. close writes the volatile closed flag and then
 * unsubscribes. Log and error texts come from a static table that is decrypted by index on first
 * use and reached through method handles cached in CallSiteCache.
 */
package com.prisarel.chat;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.UnifiedJedis;

import java.io.Closeable;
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
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a package-private constructor that takes the three final fields in declaration
 * order: jedisHolder, channelName, messageConsumer. closed is not final, so it is left out and
 * starts false.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
class ChannelSubscriber extends JedisPubSub implements Closeable, Runnable {

  /**
   * Sets key and derives eight key bytes from it, most significant byte first, for a DES key spec
   * with an all-zero IV. It then fills encryptedStrings with Base64 texts from helper classes. Any
   * failure is rethrown unchecked, so class initialization fails.
   */
  private static void decryptStrings() {
    try {
      key = -3794249784096710165L;
      long keyOffset = key ^ 0x3a8abc23c099139aL;
      Cipher cipha = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory fac = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] indices = new byte[8];
      indices[0] = (byte) ((keyOffset >>> 56));
      // Shifting left by i*8 drops the top i bytes, and the unsigned shift by 56 keeps the next
      // one. For i = 1, this picks bits 55..48 of keyOffset.
      for (int i = 1; i < 8; i++) indices[i] = (byte) (((keyOffset << (i * 8)) >>> 56));
      cipha.init(Cipher.DECRYPT_MODE,
          fac.generateSecret(new DESKeySpec(indices)),
          new IvParameterSpec(new byte[8]));
      // c is 1, so the body runs once with i at 0, and the case 0 branch fills slots 0 through 6.
      for (int i = 0, c = 1; i < c; i++) {
        switch (i) {
          case 0:
            encryptedStrings[0] = StringDecoderC.decrypt("", (byte) 93, 68);
            encryptedStrings[1] = StringDecoderC2.decode("", (byte) 93, 65);
            encryptedStrings[2] = StringDecoderD3.decode("", (byte) 93, 65);
            encryptedStrings[3] = StringDecoderD3.reveal("", (byte) 93, 70);
            encryptedStrings[4] = StringDecoderE3.unpack("", (byte) 93, 66);
            encryptedStrings[5] = StringDecoderF2.reveal("", (byte) 93, 70);
            encryptedStrings[6] = StringDecoderD.reveal("", (byte) 93, 70);
            break;
          case 1:
            encryptedStrings[0] = StringDecoderE2.decode("", (byte) 93, 65);
            encryptedStrings[1] = StringDecoder14.decrypt("", (byte) 93, 68);
            encryptedStrings[2] = ChannelStrings.unpack("", (byte) 93, 66);
            encryptedStrings[3] = StringDecoderG2.unscramble("", (byte) 93, 67);
            encryptedStrings[4] = StringDecoderF.decrypt("", (byte) 93, 68);
            encryptedStrings[5] = StringDecoderG2.decrypt("", (byte) 93, 68);
            encryptedStrings[6] = AlderStrings.reveal("", (byte) 93, 70);
            break;
          case 2:
            encryptedStrings[0] = StringDecoder14.decode("", (byte) 93, 65);
            break;
          case 4:
            encryptedStrings[0] = StringDecoderF.decrypt("", (byte) 93, 68);
            break;
        }
      }
    } catch (Throwable thrown) {
      // rethrow throws the original Throwable without wrapping it. From a static initializer, a
      // non-Error surfaces as ExceptionInInitializerError.
      throw rethrow(thrown);
    }
  }

  /**
   * Starting value of firstExecute in run, which picks whether the first pass logs.
   */
  private static int keyOffset = Integer.reverse(Integer.MIN_VALUE);
  /**
   * Plain-text cache filled by a on the first request for each index. It is indexed like
   * encryptedStrings.
   */
  private static String[] decryptedStrings;
  /**
   * Base64 cipher texts read by a. decryptStrings fills them during class initialization.
   */
  private static String[] encryptedStrings;
  private static long key;
  /**
   * Sets the length of decryptedStrings, so every index passed to a must be below it.
   */
  private static int stringCount = (-2147483645 >>> 191 | -2147483645 << -191) & ~0;
  private static int encryptedCount = Integer.reverse(-536870912);
  /**
   * Value that firstExecute takes after a pass that did not log.
   */
  private static int retryFlag = Integer.reverse(0);
  private static int keyIndexA = (0 >>> 101 | 0 << ~101 + 1) & ~0;
  private static long keyA = Long.reverse(-2917193837217047853L);
  private static long keyB = Long.reverse(6341068275337658368L);
  private static int keyIndexB = Integer.reverse(Integer.MIN_VALUE);
  private static long keyC = Long.reverse(-8105340607947859245L);
  /**
   * Length of the channel array handed to subscribe. It is assigned in a later static block, which
   * still runs before any instance exists.
   */
  private static int sizeA;

  private static int indexA = Integer.reverse(0);
  private static int levelIndex;

  static {
    levelIndex = Integer.reverse(1073741824);
  }

  private static long keyD = Long.reverse(-2917193837217047853L);
  private static long keyE = Long.reverse(6341068275337658368L);
  private static int indexB = 1572864 >>> 115 | 1572864 << ~115 + 1;

  static {
    sizeA = Integer.reverse(Integer.MIN_VALUE);
  }

  private static long keyF = Long.reverse(-8105340607947859245L);
  /**
   * Pause in milliseconds between a failed subscribe and the next attempt.
   */
  private static long reconnectDelay = Long.reverse(1281274093986906112L);
  private static int flagP = 1048576 >>> 212 | 1048576 << ~212 + 1;
  private static int flagQ = 0 >>> 232 | 0 << -232;
  private static int flagR = Integer.reverse(Integer.MIN_VALUE);
  private static int flagS = Integer.reverse(0);
  private static int indexT = Integer.reverse(536870912);
  private static long keyG = Long.reverse(-8105340607947859245L);
  private static int flagV = Integer.reverse(Integer.MIN_VALUE);

  private static int indexW = Integer.reverse(-1610612736);
  private static long keyH = Long.reverse(-2917193837217047853L);
  private static long keyI = Long.reverse(6341068275337658368L);
  private static int indexZ = Integer.reverse(1610612736);

  private static long keyJ = Long.reverse(-8105340607947859245L);

  static {
    // Static initializers run in textual order, so these arrays are sized after stringCount and
    // encryptedCount are set. They are allocated before decryptStrings below writes into
    // encryptedStrings.
    decryptedStrings = new String[stringCount];
    encryptedStrings = new String[encryptedCount];
  }

  static {
    decryptStrings();
  }

  /**
   * Its client field is read anew on each connection check and each subscribe attempt, so no
   * client reference is held between passes.
   */
  private final RedisMessenger jedisHolder;
  private final String channelName;
  private final Consumer<String> messageConsumer;
  /**
   * volatile, so a write from close on another thread is seen by the run loop and its catch block.
   */
  private volatile boolean closed;

  /**
   * For a pooled client, an open pool selects flagP and a closed one selects flagQ. For a cluster
   * client, a non-empty node map selects flagR and an empty one selects flagS. Only the low bit of
   * the chosen int counts. Any other client type throws, with its class name appended to the
   * message.
   */
  private boolean isConnected() {
    UnifiedJedis jedis = this.jedisHolder.client;
    if (jedis instanceof JedisPooled) {
      return !((JedisPooled) jedis).getPool().isClosed() ?
          (flagP & 1) != 0 :
          (flagQ & 1) != 0;
    } else if (jedis instanceof JedisCluster) {
      return !((JedisCluster) jedis).getClusterNodes().isEmpty() ?
          (flagR & 1) != 0 :
          (flagS & 1) != 0;
    } else {
      throw new RuntimeException(linkedString0(indexT, keyG) + jedis.getClass().getName());
    }
  }

  @Override
  public void onMessage(String channel, String message) {
    // Drops messages whose channel name is not exactly equal to channelName before they reach the
    // consumer.
    if (!channel.equals(this.channelName)) return;
    this.messageConsumer.accept(message);
  }

  @Override
  public void run() {
    // The first subscription is silent; every later attempt is logged as a resubscription.
    for (int firstExecute = keyOffset; !this.closed && !Thread.interrupted() && this.isConnected(); ) {
      try {
        // A nonzero firstExecute is swapped for retryFlag and skips logging. A zero value logs the
        // channel name between two decrypted texts.
        if (firstExecute != 0) {
          firstExecute = retryFlag;
        } else {
          ChatLog.info(linkedString1(keyIndexA, keyA ^ keyB) + this.channelName
              + linkedString2(keyIndexB, keyC));
        }
        UnifiedJedis ok = this.jedisHolder.client;
        // Builds a sizeA-long array with the channel at indexA. subscribe then blocks this thread
        // until the subscription ends or fails, and a normal return loops back to the checks.
        String[] channels = new String[sizeA];
        channels[indexA] = channelName;
        ok.subscribe(this, channels);
      } catch (Exception e) {
        // Once close has run, a failure ends run quietly instead of logging and retrying.
        if (this.closed) return;
        ChatLog.error(linkedString3(levelIndex, keyD ^ keyE) + this.channelName
            + linkedString4(indexB, keyF), e);
        try {
          // Its own failure is swallowed, so the pause and the next attempt still happen.
          this.unsubscribe();
        } catch (Exception ignored) {
        }

        try {
          Thread.sleep(reconnectDelay);
        } catch (InterruptedException interrupted) {
          // Restores the interrupt so the loop's Thread.interrupted check sees it and exits.
          // Without this, the sleep would swallow the interrupt.
          Thread.currentThread().interrupt();
        }
      }
    }

  }

  /**
   * The flag is written before unsubscribing, so the exception this may cause in run is seen as a
   * shutdown. Unsubscribe failures are logged with the channel name, not thrown.
   */
  @Override
  public void close() {
    this.closed = flagV != 0;
    try {
      this.unsubscribe();
    } catch (Exception e) {
      ChatLog.error(linkedString5(indexW, keyH ^ keyI) + this.channelName
          + linkedString6(indexZ, keyJ), e);
    }
  }

  // Resolved by name through bootstrap, so the name must stay "a".
  private static String a(int index, long keyOffset) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // Mixes the caller's keyOffset with two constants to get the 64-bit value from which the eight
    // key bytes are taken.
    long offset = keyOffset ^ 0x1aL ^ 0x3a8abc23c099139aL;
    // Decrypts only on the first request for an index and returns the cached string afterwards.
    // There is no lock, so two threads may both decrypt the same slot.
    if (decryptedStrings[index] == null) {
      Cipher cipha;
      SecretKeyFactory fac;
      try {
        cipha = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        fac = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception ex) {
        // A failed cipher or key-factory lookup becomes an unchecked exception with a decrypted
        // message.
        throw new RuntimeException(FormatStringDecoderD.unpack("", (byte) 47, 66));
      }

      byte[] indices = new byte[8];
      indices[0] = (byte) ((offset >>> 56));
      for (int k = 1; k < 8; k++) {
        indices[k] = (byte) (((offset << (k * 8)) >>> 56));
      }
      cipha.init(Cipher.DECRYPT_MODE,
          fac.generateSecret(new DESKeySpec(indices)),
          new IvParameterSpec(new byte[8]));
      // The Base64 text is decoded to bytes, decrypted and read as UTF-8 before it is cached.
      decryptedStrings[index] = new String(cipha.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }

    return decryptedStrings[index];
  }

  /**
   * Looks up a static method of this class from a name and descriptor built here and adapts it to
   * the requested type with asType. It returns that handle wrapped in a MutableCallSite. Lookup
   * failures add the requested name and type to the message.
   */
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      return new MutableCallSite(
          lookup.findStatic(ChannelSubscriber.class,
                  new String(new byte[]{ 97 }, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(DescriptorStrings.decipher("", (byte) 69, 69),
                      ChannelSubscriber.class.getClassLoader()))
              .asType(type));
    } catch (Exception e) {
      throw new RuntimeException(LinkErrorStrings.unscramble("", (byte) 69, 67) + name
          + StringDecoderE2.unscramble("", (byte) 69, 67) + type.toString(), e);
    }
  }

  /**
   * The unchecked cast lets a checked Throwable escape undeclared. The RuntimeException return
   * type lets callers write throw rethrow(t).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  /**
   * Cell 0 stores either the built call site or the LinkageError from building it. After the first
   * call, each call reuses that site or rethrows the same error. The cells used by linkedString1
   * through linkedString6 follow the same pattern with cells 2 through 7.
   */
  private static String linkedString0(int index, long keyOffset) {
    CallSiteCache s = CallSiteCache.cells.get(0);

    if (s == null) {
      try {
        s = CallSiteCache.keep(0, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "",
            decryptType()), null);
      } catch (LinkageError threw) {
        s = CallSiteCache.keep(0, null, threw);
      }
    }

    try {
      // invokeExact needs the exact (int, long) to String type, which site has already checked
      // against decryptType.
      return (String) ((java.lang.invoke.CallSite) s.get()).getTarget().
          invokeExact(index, keyOffset);
    } catch (Throwable th) {
      throw CallSiteCache.pass(th);
    }
  }

  /**
   * Cell 1 holds the handle found with bootstrapType. A ReflectiveOperationException is turned
   * into the matching LinkageError by failure and cached, so later calls fail the same way.
   */
  private static MethodHandle linkedHandle() {

    CallSiteCache cached = CallSiteCache.cells.get(1);

    if (cached == null) {
      try {
        cached = CallSiteCache.keep(1,
            MethodHandles.lookup().findStatic(ChannelSubscriber.class, "",
                bootstrapType()), null);
      } catch (ReflectiveOperationException threw) {
        cached = CallSiteCache.keep(1, null, CallSiteCache.failure(threw));
      } catch (LinkageError threw) {
        cached = CallSiteCache.keep(1, null, threw);
      }
    }
    return (MethodHandle) cached.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] params =
        { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(Object.class, params);
  }

  private static MethodType decryptType() {
    Class<?>[] params = { int.class, long.class };
    return MethodType.methodType(String.class, params);
  }

  private static String linkedString1(int index, long keyOffset) {
    CallSiteCache s = CallSiteCache.cells.get(2);

    if (s == null) {
      try {
        s = CallSiteCache.keep(2, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "",
            decryptType()), null);
      } catch (LinkageError threw) {
        s = CallSiteCache.keep(2, null, threw);
      }
    }

    try {
      return (String) ((java.lang.invoke.CallSite) s.get()).getTarget().
          invokeExact(index, keyOffset);
    } catch (Throwable th) {
      throw CallSiteCache.pass(th);
    }
  }

  private static String linkedString2(int index, long keyOffset) {
    CallSiteCache s = CallSiteCache.cells.get(3);

    if (s == null) {
      try {
        s = CallSiteCache.keep(3, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "",
            decryptType()), null);
      } catch (LinkageError threw) {
        s = CallSiteCache.keep(3, null, threw);
      }
    }

    try {
      return (String) ((java.lang.invoke.CallSite) s.get()).getTarget().
          invokeExact(index, keyOffset);
    } catch (Throwable th) {
      throw CallSiteCache.pass(th);
    }
  }

  private static String linkedString3(int index, long keyOffset) {
    CallSiteCache s = CallSiteCache.cells.get(4);

    if (s == null) {
      try {
        s = CallSiteCache.keep(4, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "",
            decryptType()), null);
      } catch (LinkageError threw) {
        s = CallSiteCache.keep(4, null, threw);
      }
    }

    try {
      return (String) ((java.lang.invoke.CallSite) s.get()).getTarget().
          invokeExact(index, keyOffset);
    } catch (Throwable th) {
      throw CallSiteCache.pass(th);
    }
  }

  private static String linkedString4(int index, long keyOffset) {
    CallSiteCache s = CallSiteCache.cells.get(5);

    if (s == null) {
      try {
        s = CallSiteCache.keep(5, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "",
            decryptType()), null);
      } catch (LinkageError threw) {
        s = CallSiteCache.keep(5, null, threw);
      }
    }

    try {
      return (String) ((java.lang.invoke.CallSite) s.get()).getTarget().
          invokeExact(index, keyOffset);
    } catch (Throwable th) {
      throw CallSiteCache.pass(th);
    }
  }

  private static String linkedString5(int index, long keyOffset) {
    CallSiteCache s = CallSiteCache.cells.get(6);

    if (s == null) {
      try {
        s = CallSiteCache.keep(6, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "",
            decryptType()), null);
      } catch (LinkageError threw) {
        s = CallSiteCache.keep(6, null, threw);
      }
    }

    try {
      return (String) ((java.lang.invoke.CallSite) s.get()).getTarget().
          invokeExact(index, keyOffset);
    } catch (Throwable th) {
      throw CallSiteCache.pass(th);
    }
  }

  private static String linkedString6(int index, long keyOffset) {
    CallSiteCache s = CallSiteCache.cells.get(7);

    if (s == null) {
      try {
        s = CallSiteCache.keep(7, CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "",
            decryptType()), null);
      } catch (LinkageError threw) {
        s = CallSiteCache.keep(7, null, threw);
      }
    }

    try {
      return (String) ((java.lang.invoke.CallSite) s.get()).getTarget().
          invokeExact(index, keyOffset);
    } catch (Throwable th) {
      throw CallSiteCache.pass(th);
    }
  }

  /**
   * Holds either a value or a LinkageError for one cell. The cells array is shared by all the
   * linkedString methods and linkedHandle.
   */
  private static final class CallSiteCache {

    static final AtomicReferenceArray<CallSiteCache> cells =
        new AtomicReferenceArray<>(8);
    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCache keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps the first entry stored. A thread that loses the race reads back and
      // returns the winner's entry, so each cell settles on one site or one error.
      cells.compareAndSet(cell, null, new CallSiteCache(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A cached error is thrown again on every get.
      if (error != null)
        throw error;
      return value;
    }

    /**
     * args[0] is the lookup, args[1] the name and args[2] the expected type. The result must be a
     * CallSite whose target type equals args[2]. Errors pass through unchanged, and any other
     * Throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object made = bootstrap.invokeWithArguments(args);
        if (!(made instanceof java.lang.invoke.CallSite))
          throw new ClassCastException();
        if (!((java.lang.invoke.CallSite) made).getTarget().type().equals(args[2]))
          throw new WrongMethodTypeException();
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Requires the bootstrap handle to take at least two parameters with a Lookup first. The
     * result is passed through an identity handle of class args[2], so a result of another type
     * fails and is wrapped.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Later checks override the IncompatibleClassChangeError default. For example,
     * NoSuchMethodException("m") without a cause becomes NoSuchMethodError("m") with that
     * exception as its cause.
     */
    static LinkageError failure(ReflectiveOperationException source) {
      if (source.getCause() instanceof LinkageError) {
        return (LinkageError) source.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(source.getMessage());
      if (source instanceof IllegalAccessException)
        error = new IllegalAccessError(source.getMessage());
      if (source instanceof NoSuchMethodException)
        error = new NoSuchMethodError(source.getMessage());
      if (source instanceof NoSuchFieldException)
        error = new NoSuchFieldError(source.getMessage());
      error.initCause(source.getCause() == null ? source : source.getCause());
      return error;
    }

    /**
     * Same unchecked-throw form as rethrow, used to pass on whatever invokeExact threw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
