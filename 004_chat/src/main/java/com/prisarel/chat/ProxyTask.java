/*
 * Wraps a Runnable or Consumer in a callback that registers this task with a ZTool, runs the work
 * and then unregisters it, and hands that callback to the BungeeCord proxy scheduler exactly once
 * as a delayed, repeating or async task. Each instance keeps the returned ScheduledTask and a
 * cancelled flag, and records the stack frame that built it as its origin. The messages for
 * scheduling twice are built on demand: each message method links a call site through the Linkage
 * cache, and that site's target DES-decrypts a stored string and caches the plain text.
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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class ProxyTask
  implements MessageTarget
{
  /**
   * Plain-text cache filled by a(), with one slot per entry of encryptedStrings and sized by
   * cacheSize.
   */
  private static String[] decryptedStrings;
  private static long repeatingKey;
  private static int repeatingIndex;
  // stack frame that created the task, for tasks built from a Runnable
  private static int runnableFrameIndex = Integer.reverse(1073741824);
  /**
   * Base64 cipher texts written by loadStrings and read by a().
   */
  private static String[] encryptedStrings;
  private static long delayedKey;
  private static int asyncIndex;
  private static int delayedIndex;
  /**
   * Set only by cancel() and false until then.
   */
  private boolean cancelled;
  private static long asyncKey;
  private static long asyncMask;
  // stack frame that created the task, for tasks built from a Consumer
  private static int consumerFrameIndex = (268435456 >>> 59 | 268435456 << -59) & ~0;
  private static long keySeed;
  private final String origin;
  /**
   * Null until one of the schedule methods runs; once it is non-null, every later scheduling
   * attempt throws.
   */
  private ScheduledTask task;
  /**
   * Built once in the constructor and passed unchanged to whichever scheduler method is used.
   */
  private final Runnable callback;
  private static int cacheSize;
  private static int cancelledFlag;
  private static int encryptedCount;
  private static long delayedMask;
  
  static
  {
    // Index of the runAsync message; reverse(0) is 0, and delayedIndex and repeatingIndex below
    // reverse to 1 and 2.
    asyncIndex = Integer.reverse(0);
    asyncKey = Long.reverse(1808968977912667205L);
    asyncMask = Long.reverse(5476377146882523136L);
    delayedIndex = Integer.reverse(Integer.MIN_VALUE);
    delayedKey = Long.reverse(1808968977912667205L);
    delayedMask = Long.reverse(5476377146882523136L);
    repeatingIndex = Integer.reverse(1073741824);
    repeatingKey = Long.reverse(6132424620188343365L);
    // Reversing MIN_VALUE moves bit 31 to bit 0, so cancelledFlag is 1 and cancel() stores true.
    cancelledFlag = Integer.reverse(Integer.MIN_VALUE);
    // Shift counts are taken mod 32: 24 >>> 3 is 3 and 24 << 29 overflows to 0, so cacheSize is 3;
    // encryptedCount below works out to 3 in the same way.
    cacheSize = (24 >>> 35 | 24 << -35) & ~0;
    encryptedCount = 201326592 >>> 122 | 201326592 << -122;
    decryptedStrings = new String[cacheSize];
    encryptedStrings = new String[encryptedCount];
    // Has to run after both arrays exist, because it writes into encryptedStrings.
    loadStrings();
  }
  
  // Links the message call sites to the static string lookup method "a".
  private static Object bootstrap(MethodHandles.Lookup lookup, String s, MethodType type)
  {
    try {
      // asType adapts the found handle to the requested type, so the call site's target type
      // matches the type that Linkage.site checks.
      return new MutableCallSite(lookup.findStatic(ProxyTask.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(DescriptorCodec.unscramble("",
          (byte) 40, 70), ProxyTask.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      // Any lookup or adaptation failure is wrapped with the requested name and type in its
      // message, keeping the original exception as the cause.
      throw new RuntimeException(MessageCodec.decrypt("",
          (byte) 40, 68) + s + LabelCodec.decrypt("", (byte) 40, 68)
          + type.toString(), e);
    }
  }
  
  private static void loadStrings()
  {
    // Runs once from the static initializer; any throwable passes out unchanged through rethrow
    // and aborts class initialization.
    try {
      keySeed = -6757101077872682856L;
      long key = keySeed ^ 0x74be98e78566a6cdL;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      // The bytes are taken most significant first: shifting left by 8*i and then right by 56
      // isolates byte i, so keyBytes is the big-endian form of the long.
      keyBytes[0] = (byte) (int) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // With count at 1, only case 0 runs, and it fills all three slots.
      int count = 1;
      for (int step = 0; step < count; step++) {
        switch (step) {
          case 0:
            encryptedStrings[0] = TextCodec.decode("",
                (byte) 114, 67);
            encryptedStrings[1] = KeyCodec.reveal("",
                (byte) 114, 65);
            encryptedStrings[2] = ValueCodec.reveal("",
                (byte) 114, 65);
            break;
          case 1:
            encryptedStrings[0] = TokenCodec.unscramble("",
                (byte) 114, 70);
            encryptedStrings[1] = TokenCodec.unmask("",
                (byte) 114, 69);
            encryptedStrings[2] = TextCodec.decrypt("",
                (byte) 114, 68);
            break;
          case 2:
            encryptedStrings[0] = TextCodec.decrypt("",
                (byte) 114, 68);
            break;
          case 4:
            encryptedStrings[0] = EntryCodec.decode("",
                (byte) 114, 67);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  // Decrypts the string at the given index once and caches it.
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException
  {
    // The caller's key is XORed with two constants before being turned into the DES key bytes.
    long key = seed ^ 0x32L ^ 0x74be98e78566a6cdL;
    // Only the first call for an index decrypts; later calls return the cached text, so the key
    // passed on those calls is not used.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
            StandardCharsets.UTF_8));
      } catch (Exception e) {
        // Failing to obtain the cipher or key factory becomes an unchecked exception, while
        // decryption failures propagate as the declared checked exceptions.
        throw new RuntimeException(ErrorCodec.unmask("",
            (byte) 46, 69));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
      }
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The order is Base64 text to bytes, then decryption, then reading the result as UTF-8.
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }
  
  @Override
  public void cancel()
  {
    // A task that was never scheduled has nothing to cancel but is still marked cancelled.
    if (this.task != null) {
      this.task.cancel();
    }
    this.cancelled = cancelledFlag != 0;
  }
  
  @Override
  public boolean isCancelled()
  {
    return this.cancelled;
  }
  
  @Override
  public <T> T getTask()
  {
    // Unchecked cast: the caller picks T, so a mismatch shows up as a ClassCastException where the
    // result is used; the result is null before scheduling.
    return (T) this.task;
  }
  
  @Override
  public String getOrigin()
  {
    return this.origin;
  }
  
  ProxyTask(ZTool tool, Runnable runnable)
  {
    // Captured at construction rather than at scheduling, so the origin names the code that built
    // the task.
    this.origin = new Exception().getStackTrace()[runnableFrameIndex].toString();
    // The lambda captures this, so register and unregister receive the same instance that runs;
    // finally unregisters even when the work throws, and on a repeating schedule this pair runs
    // every period.
    this.callback = (() -> {
      try {
        tool.register(this);
        runnable.run();
      }
      finally
      {
        tool.unregister(this);
      }
    });
  }
  
  ProxyTask(ZTool tool, Consumer<MessageTarget> consumer)
  {
    this.origin = new Exception().getStackTrace()[consumerFrameIndex].toString();
    this.callback = (() -> {
      try {
        tool.register(this);
        // The consumer receives this task, so it can cancel itself from inside its own run.
        consumer.accept(this);
      }
      finally
      {
        tool.unregister(this);
      }
    });
  }
  
  public ProxyTask schedule(Plugin plugin, long delay, long period, TimeUnit unit)
  {
    // Each instance can be scheduled only once across all three methods; cancel does not clear
    // task, so a cancelled task cannot be scheduled again.
    if (this.task != null) {
      throw new IllegalStateException(repeatingMessage(repeatingIndex, repeatingKey));
    }
    // Returns this so that construction and scheduling can be chained.
    this.task = plugin.getProxy().getScheduler().schedule(plugin, this.callback, delay, period, unit);
    return this;
  }
  
  public ProxyTask schedule(Plugin plugin, long delay, TimeUnit unit)
  {
    if (this.task != null) {
      throw new IllegalStateException(delayedMessage(delayedIndex, delayedKey ^ delayedMask));
    }
    this.task = plugin.getProxy().getScheduler().schedule(plugin, this.callback, delay, unit);
    return this;
  }
  
  public ProxyTask runAsync(Plugin plugin)
  {
    if (this.task != null) {
      throw new IllegalStateException(runAsyncMessage(asyncIndex, asyncKey ^ asyncMask));
    }
    this.task = plugin.getProxy().getScheduler().runAsync(plugin, this.callback);
    return this;
  }
  
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at the call site, so a checked exception leaves without
    // being declared or wrapped; the return type only lets callers write throw.
    throw (T) thrown;
  }
  
  private static String runAsyncMessage(int index, long key)
  {
    // Cell 0 caches this message's call site: the first caller links it, and a LinkageError is
    // stored so every later call fails the same way instead of linking again.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the static types to match the site's (int, long)String type exactly,
      // which is why the result is cast to String.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodHandle bootstrapHandle()
  {
    // Cell 1 holds the bootstrap handle shared by all three message methods; reflective failures
    // are first converted to a LinkageError by failure and then stored.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup()
            .findStatic(ProxyTask.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  private static MethodType bootstrapType()
  {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }
  
  private static MethodType messageType()
  {
    // Matches a()'s (int, long) signature, which bootstrap adapts to this type.
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }
  
  private static String delayedMessage(int index, long key)
  {
    // Same linking pattern as runAsyncMessage, using cell 2.
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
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
  
  private static String repeatingMessage(int index, long key)
  {
    // Same linking pattern again, using cell 3.
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  // Holds each linked call site or the error raised while linking it.
  private static final class Linkage
  {
    /**
     * Slot 0 is the async message site, 1 the bootstrap handle, 2 the delayed message site and 3
     * the repeating message site.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
    final Object value;
    final LinkageError error;
    
    Linkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }
    
    static Linkage keep(int cell, Object value, LinkageError error)
    {
      // compareAndSet keeps the first entry stored when threads race, and each caller reads back
      // that winner, so all of them see the same site or the same error.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    Object get()
    {
      // A stored error is rethrown on every access.
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    static Object site(MethodHandle bootstrap, Object... arguments)
    {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // arguments[2] is the requested MethodType, and the bootstrap result must already have
        // exactly that type.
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
    
    static Object constant(MethodHandle bootstrap, Object... arguments)
    {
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
    
    static LinkageError failure(ReflectiveOperationException thrown)
    {
      // An existing LinkageError cause is returned as it is; otherwise the exception type picks
      // the subclass, defaulting to IncompatibleClassChangeError, so for example a
      // NoSuchMethodException becomes a NoSuchMethodError with the same message.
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
      // The cause is the original exception's cause when there is one, and otherwise the exception
      // itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }
    
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
    {
      throw (T) thrown;
    }
  }
}
