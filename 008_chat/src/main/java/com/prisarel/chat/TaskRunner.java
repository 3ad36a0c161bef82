/*
 * Wraps a Runnable or a Consumer in an action that calls a ResponseWaiter before and after the
 * work, then schedules that action once on the Bukkit scheduler, either on the server thread or
 * asynchronously, and either now, after a delay or repeatedly. Durations are turned into
 * milliseconds and divided by static scale fields to get scheduler ticks. The error texts for
 * scheduling a runner twice come from a DES decryption routine. That routine is reached through
 * method handles that are linked lazily and cached per slot in an atomic array. Static
 * initialization must finish first, because it allocates and fills the ciphertext table the
 * routine reads.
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

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class TaskRunner implements ChatHandler {

    private static int cacheSize, stringCount;
    /**
     * decodedStrings holds Base64 ciphertexts and decodedCache holds their plaintexts by the same
     * index; a null cache entry means the string has not been decrypted yet.
     */
    private static String[] decodedCache, decodedStrings;
    private static long encryptedKey;

    // the name "a" is resolved reflectively by bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with fixed constants here, so callers must pass a key prepared
        // to match this step rather than the raw DES key.
        key = (key ^ 0x7bf253a4b631f0acL ^ 0x16L);
        // There is no locking, so two threads asking for a new index at the same moment may both
        // decrypt it, and the last write wins.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // Failing to obtain either the cipher or the key factory is turned into an
                // unchecked RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA2.decode("", (byte)3, 70));
            }
            // The key bytes are taken big-endian: k[i] is the i-th byte from the top, isolated by
            // shifting left i*8 bits and then right 56. For example, 0x0102030405060708 gives k =
            // {1,2,3,4,5,6,7,8}.
            byte[] k = new byte[8];
            k[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                k[i] = (byte) (key << i*8 >>> 56);
            }
            // The IV is all zero bytes, so each string is decrypted on its own with no chaining
            // state kept between calls.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, and read as UTF-8 before it is cached.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(decodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    static {
        // Both arrays are sized here, before the table below is filled and before any lookup can
        // index into them.
        cacheSize = (805306368 >>> 28 | 805306368 << -28) & -1;
        stringCount = (24576 >>> 141 | 24576 << -141) & -1;

        decodedCache = new String[cacheSize];
        decodedStrings = new String[stringCount];

        try {
            encryptedKey = (long) 4287238319459468564L;
            long key = (encryptedKey ^ 0x7bf253a4b631f0acL);
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] k = new byte[8];
            k[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) k[i] = (byte) (key << i*8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
            int offset;
            // offset only takes the value 0, so just the first case runs and fills entries 0 to 2
            // of the table.
            for (offset = 0; offset < 1; offset++) {
                switch (offset) {
                    case 0:
                        decodedStrings[0] = StringDecoderE.decode("", (byte)117, (int) 70);
                        decodedStrings[1] = StringDecoderH.unmask("", (byte)117, (int) 67);
                        decodedStrings[2] = StringDecoderA2.decrypt("", (byte)117, (int) 69);
                        break;
                    case 1:
                        decodedStrings[0] = StringDecoderB3.decrypt("", (byte)117, (int) 69);
                        decodedStrings[1] = StringDecoderG.decode("", (byte)117, (int) 70);
                        decodedStrings[2] = StringDecoderF2.decode("", (byte)117, (int) 70);
                        break;
                    case 2:
                        decodedStrings[0] = StringDecoderG3.unscramble("", (byte)117, (int) 68);
                        break;
                    case 4:
                        decodedStrings[0] = StringDecoderC3.decrypt("", (byte)117, (int) 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Any checked exception from this setup is rethrown as it is, so class initialization
            // fails with the original throwable rather than a wrapper created here.
            throw sneaky(t);
        }
    }

    /**
     * Finds a static method of this class from a name built from bytes and a descriptor string,
     * adapts it to the requested type t, and returns it in a MutableCallSite. A lookup failure is
     * rethrown with n and t in the message.
     */
    private static Object bootstrap(MethodHandles.Lookup l, String n, MethodType t) {
        try {
            return new MutableCallSite(l.findStatic(TaskRunner.class, new String(new byte[] { (byte)97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderC2.decode("", (byte)88, (int) 70), TaskRunner.class.getClassLoader())).asType(t));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder15.decipher("", (byte)88, (int) 66) + n + StringDecoderB3.unmask("", (byte)88, (int) 67) + t.toString(), e);
        }
    }

    /**
     * The cast to T is erased at run time, so a checked throwable escapes without being declared.
     * The method never returns; its return type only allows callers to write throw sneaky(t).
     */
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Records the first outcome for a slot, either a value or a LinkageError, and replays that
     * outcome on every later access.
     */
    private static final class CallSiteCache {
        /**
         * Slot 1 holds the bootstrap handle, and slots 0, 2 and 3 hold the call sites of the three
         * linkedDecrypt methods.
         */
        private static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);
        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs an entry only into an empty slot, and the slot is read back
         * afterwards. A thread that loses the race therefore gets the winner's entry, and every
         * thread sees the same outcome.
         */
        static CallSiteCache store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown again as the same instance on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2]. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constantOf(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap handle with at least two parameters, the first being a
                // Lookup. The result goes through identity of the class args[2], which forces a
                // conversion to that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
            throw (T)t;
        }

        /**
         * Maps a reflective failure to the matching linkage error: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError toError(ReflectiveOperationException r) {
            if (r.getCause() instanceof LinkageError) return (LinkageError) r.getCause();
            else {
                LinkageError error = new IncompatibleClassChangeError(r.getMessage());

                if (r instanceof IllegalAccessException) {
                    error = new IllegalAccessError(r.getMessage());
                }

                if (r instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(r.getMessage());
                }

                if (r instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(r.getMessage());
                }

                error.initCause(r.getCause() == null ? r : r.getCause());
                return error;
            }
        }

        private final Object value;
        private final LinkageError error;
    }

    /**
     * The bootstrap handle is resolved once and kept in slot 1. A resolution failure is stored as
     * well, so every later call throws the same LinkageError instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(1, MethodHandles.lookup().findStatic(TaskRunner.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.store(1, null, CallSiteCache.toError(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.store(1, null, e);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * This must match bootstrap's parameter list (Lookup, String, MethodType) and its Object
     * return, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * This must match a's signature. link rejects a call site whose target type differs from it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameterTypes = new Class[] { int.class, long.class } ;
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * The first call links a call site and stores it in slot 0, and later calls reuse it.
     * invokeExact needs the exact (int,long)String shape, which is why the result is cast to
     * String. Exceptions from decryption are rethrown unchanged.
     */
    private static String linkedDecryptA(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(0, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneaky(t);
        }
    }

    /**
     * Same as linkedDecryptA but uses slot 2, so this call site is linked and cached on its own.
     */
    private static String linkedDecryptB(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(2, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneaky(t);
        }
    }

    /**
     * Same again with slot 3.
     */
    private static String linkedDecryptC(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(3, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneaky(t);
        }
    }

    /**
     * This cancels every task the plugin has scheduled, not only the ones started through this
     * class.
     */
    static void cancelAll(JavaPlugin plugin) {
        plugin.getServer().getScheduler().cancelTasks(plugin);
    }

    /**
     * stackIndex picks which stack frame the Consumer-based constructor records as the runner's
     * origin.
     */
    private static int stackIndex = Integer.reverse(1073741824);
    private static int stackIndexB = 8388608 >>> 182 | 8388608 << ~182 + 1;
    private static int maskD = -1 >>> 177 | -1 << -177;
    private static long maskC = Long.reverse(4656945587364232924L);
    private static int offsetC = Integer.reverse(0);

    private final String origin;
    private final boolean async;
    private final Runnable action;
    /**
     * The field is null until a scheduling method succeeds. While it is non-null, further
     * scheduling throws.
     */
    private BukkitTask bukkitTask;
    private boolean finished;
    private static long seedA, maskA, delayScaleAsync, delayScale, seedB, maskB, periodScaleAsync, intervalScaleAsync, periodScale, intervalScale;
    private static int maskF = 8 >>> 35 | 8 << ~35 + 1;
    private static int maskE = (262144 >>> 177 | 262144 << -177) & ~0;
    private static int asyncFlagBits = Integer.reverse(Integer.MIN_VALUE);
    private static int syncFlagBits = (0 >>> 223 | 0 << ~223 + 1) & ~0;
    private static int cancelledFlag = (32 >>> 197 | 32 << -197) & ~0;

    @Override
    public boolean isActive() {
        // The result depends only on the async setting and fixed static bits, not on whether the
        // task is running.
        return !async ? (asyncFlagBits & 1) != 0 : (syncFlagBits & 1) != 0;
    }

    TaskRunner(ResponseWaiter waiter, boolean async, Consumer<ChatHandler> consumer) {
        // A fresh exception captures the construction stack. A stack shorter than stackIndex would
        // cause ArrayIndexOutOfBoundsException.
        this.origin = new Exception().getStackTrace()[stackIndex].toString();
        this.async = async;
        // The finally block makes onFinish run even when onStart or the consumer throws.
        this.action = () -> {
            try {
                waiter.onStart(this);
                consumer.accept(this);
            } finally {
                waiter.onFinish(this);
            }
        };
    }

    @Override
    public <T> T getTask() {
        // The cast is unchecked, so a wrong T fails at the caller. The result is null before
        // scheduling or when the plugin was disabled.
        return (T) bukkitTask;
    }

    @Override
    public void close() {
        // The finished flag is set from a static bit whether or not a task existed to cancel.
        if (this.bukkitTask != null) this.bukkitTask.cancel();

        finished = cancelledFlag != 0;
    }

    /**
     * A disabled plugin makes this a silent no-op that still returns this. Integer division
     * truncates: with a divisor of 50, a 1 second delay is 1000/50 = 20 ticks, and 30 ms becomes 0
     * ticks.
     */
    public TaskRunner runLater(JavaPlugin plugin, long delay, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (bukkitTask != null) {
                // The message is decrypted only on this failure path, with the key seedA ^ maskA.
                throw new IllegalStateException(linkedDecryptA(maskF, (seedA ^ maskA)));
            }
            this.bukkitTask = async ? plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, action, unit.toMillis(delay) / delayScaleAsync) : plugin.getServer().getScheduler().runTaskLater(plugin, action, unit.toMillis(delay) / delayScale);
        }
        return this;
    }

    /**
     * This schedules the action for the next tick on the server thread, or asynchronously when
     * async is set.
     */
    public TaskRunner run(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            if (this.bukkitTask != null) {
                throw new IllegalStateException(linkedDecryptB(offsetC & maskD, maskC));
            }
            this.bukkitTask = async ? plugin.getServer().getScheduler().runTaskAsynchronously(plugin, action) : plugin.getServer().getScheduler().runTask(plugin, action);
        }
        return this;
    }

    @Override
    public boolean isEnabled() {
        // Reports the flag set by close, which stays false until close is called.
        return finished;
    }

    @Override
    public String getChannelName() {
        return origin;
    }

    /**
     * Wraps a Runnable the same way as the Consumer constructor, but records the frame selected by
     * stackIndexB.
     */
    TaskRunner(ResponseWaiter waiter, boolean async, Runnable task) {
        this.origin = new Exception().getStackTrace()[stackIndexB].toString();
        this.async = async;
        this.action = () -> {
            try {
                waiter.onStart(this);
                task.run();
            } finally {
                waiter.onFinish(this);
            }
        };
    }

    /**
     * The delay and the period are each truncated to ticks separately. With divisors of 50, a 2 s
     * delay and a 500 ms period give 40 and 10 ticks.
     */
    public TaskRunner runTimer(JavaPlugin plugin, long delay, long period, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (bukkitTask != null) {
                throw new IllegalStateException(linkedDecryptC(maskE, seedB ^ maskB));
            }
            this.bukkitTask = async ? plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, action, unit.toMillis(delay) / periodScaleAsync, unit.toMillis(period) / intervalScaleAsync) : plugin.getServer().getScheduler().runTaskTimer(plugin, action, unit.toMillis(delay) / periodScale, unit.toMillis(period) / intervalScale);
        }
        return this;
    }

    static {
        // This block runs after the field initializers above, during class initialization, so
        // every divisor is set before any scheduling call. seedB and maskB repeat seedA and maskA,
        // so runTimer passes the same key as runLater.
        seedA = Long.reverse(2927563330453962460L);
        maskA = Long.reverse(7493989779944505344L);

        // each divisor is 50, the milliseconds in one server tick
        delayScaleAsync = Long.reverse(5476377146882523136L);
        delayScale = Long.reverse(5476377146882523136L);

        seedB = Long.reverse(2927563330453962460L);
        maskB = Long.reverse(7493989779944505344L);
        periodScaleAsync = Long.reverse(5476377146882523136L);
        intervalScaleAsync = Long.reverse(5476377146882523136L);

        periodScale = Long.reverse(5476377146882523136L);
        intervalScale = Long.reverse(5476377146882523136L);
    }

}
