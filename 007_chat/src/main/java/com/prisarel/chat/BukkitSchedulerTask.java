/*
 * Wraps a Runnable so it can be handed once to the Bukkit scheduler, on the main thread or
 * asynchronously, and then cancelled or queried through TaskHandle. The three schedule methods
 * share one flow: they do nothing when the plugin is disabled, throw IllegalStateException when a
 * BukkitTask is already stored, and otherwise store the task the scheduler returns. Delays and
 * periods are converted with TimeUnit.toMillis and divided by static divisors before they reach
 * the scheduler. The exception messages come from Base64 table entries that are decrypted through
 * method-handle call sites, which are linked lazily and cached in SimpleCache. The static
 * initializer fills that table before any instance exists.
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
import javax.crypto.IllegalBlockSizeException;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class BukkitSchedulerTask implements TaskHandle {

    /**
     * The static keys, flags and divisors are stored bit-reversed or rotated and are restored when
     * the class loads. The exception paths pass pairs of them to the message lookups.
     */
    private static long keyF = Long.reverse(-7382848338286958232L);
    private static long keyFMask = Long.reverse(3602879701896396800L);
    private static int laterTaskKeyA = 1073741824 >>> 222 | 1073741824 << -222;
    private static long keyB = Long.reverse(-6085811645604255384L);
    private static long asyncLaterDivisor = Long.reverse(5476377146882523136L);
    private static long syncLaterDivisor = Long.reverse(5476377146882523136L);
    private static int repeatKeyA = 8192 >>> 236 | 8192 << ~236 + 1;
    private static long repeatKeyB = Long.reverse(-7382848338286958232L);
    private static long repeatKeyC = Long.reverse(3602879701896396800L);
    private static long asyncRepeatDivisorA = Long.reverse(5476377146882523136L);
    private static long asyncRepeatDivisorB = Long.reverse(5476377146882523136L);
    private static long syncRepeatDivisorA = Long.reverse(5476377146882523136L);
    private static long syncRepeatDivisorB = Long.reverse(5476377146882523136L);
    private static int syncFlags = Integer.reverse(Integer.MIN_VALUE);
    private static int asyncFlags = Integer.reverse(0);
    private static int initialFlags = (8 >>> 131 | 8 << ~131 + 1) & ~0;
    /**
     * Both string tables have this length, so any index passed to a() must be below it or the
     * array access throws.
     */
    private static int decryptedCacheSize = Integer.reverse(-1073741824);
    private static int encryptedCacheSize = Integer.reverse(-1073741824);
    private static String[] decryptedStrings = new String[decryptedCacheSize];
    private static String[] encryptedStrings = new String[encryptedCacheSize];
    private static int keyI = Integer.reverse(0);
    /**
     * Assigned in initTables, where the decryption key is keyH XORed with a constant.
     */
    private static long keyH;

    static {
        initTables();
    }

    /**
     * Builds a DES cipher in decrypt mode with a zero IV, keyed from keyH. It then fills the first
     * three slots of encryptedStrings from the slot decoders. Since count is 1, the loop runs once
     * and only case 0 is reached.
     */
    private static void initTables() {
        try {
            keyH = 1627290019676508569L;
            long k = keyH ^ 0x1A9560374C49B6CBL;
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            javax.crypto.SecretKeyFactory skf = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // The 64-bit key is split big-endian into eight bytes: byte i comes from shifting left
            // 8i bits and keeping the top byte. For example, k = 0x0102030405060708 gives the
            // bytes 01, 02, up to 08.
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (k << (i * 8) >>> 56);
            }
            c.init(javax.crypto.Cipher.DECRYPT_MODE, skf.generateSecret(new javax.crypto.spec.DESKeySpec(keyData)),
                    new javax.crypto.spec.IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = FirstSlotDecoder.decode("", (byte) 110, 67);
                        encryptedStrings[1] = SecondSlotDecoder.decode("", (byte) 110, 65);
                        encryptedStrings[2] = ThirdSlotDecoder.decode("", (byte) 110, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = AltFirstSlotDecoder.decode("", (byte) 110, 66);
                        encryptedStrings[1] = AltSecondSlotDecoder.decode("", (byte) 110, 67);
                        encryptedStrings[2] = AltThirdSlotDecoder.decode("", (byte) 110, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = BootstrapErrorDecoder.decode("", (byte) 110, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = SpareSlotDecoder.decode("", (byte) 110, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure is thrown unchanged through rethrow. Out of a static initializer, a
            // non-Error failure reaches the first user of the class as
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Keeps its short name: the bootstrap method looks it up by name.
    private static String a(int index, long keyA) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key argument is XORed with two constants before use, so callers pass a masked value,
        // and the unmasked result becomes the DES key for this index.
        keyA = keyA ^ 0x4CL;
        keyA = keyA ^ 0x1A9560374C49B6CBL;
        // Each index is decrypted at most once per stored result and cached in decryptedStrings,
        // and later calls return the cached string. There is no locking, so two threads may both
        // decrypt one slot and store the same text.
        if (decryptedStrings[index] == null) {
            javax.crypto.Cipher c;
            javax.crypto.SecretKeyFactory skf;
            try {
                c = javax.crypto.Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(DescriptorDecoder.decode("", (byte) 0, 67));
            }

            // The same big-endian byte split as in initTables.
            byte[] keyAData = new byte[8];
            keyAData[0] = (byte) (keyA >>> 56);
            for (int i = 1; i < 8; i++) {
                keyAData[i] = (byte)(keyA << (i * 8) >>> 56);
            }

            c.init(javax.crypto.Cipher.DECRYPT_MODE, skf.generateSecret(new javax.crypto.spec.DESKeySpec(keyAData)),
                    new javax.crypto.spec.IvParameterSpec(new byte[8]));
            // The table entry is Base64 text: it is decoded, decrypted, and then read as UTF-8.
            decryptedStrings[index] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private final boolean async;
    private final Runnable runnable;
    /**
     * Null until a schedule method succeeds. A non-null value makes every later schedule call on
     * this instance throw.
     */
    private BukkitTask task;
    /**
     * Written only by cancel.
     */
    private boolean cancelled;

    BukkitSchedulerTask(boolean async, Runnable runnable) {
        this.async = async;
        this.runnable = runnable;
    }

    /**
     * The consumer receives this handle, so the task body can cancel itself or read its own state.
     */
    BukkitSchedulerTask(boolean async, Consumer<TaskHandle> task) {
        this.async = async;
        this.runnable = () -> task.accept(this);
    }

    /**
     * When the plugin is disabled, this returns this without scheduling, and task stays null. The
     * async flag picks runTaskAsynchronously over runTask.
     */
    public BukkitSchedulerTask schedule(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            if (task != null) {
                // The message is fetched through alreadyScheduled with keyI and keyF XOR keyFMask.
                throw new IllegalStateException(BukkitSchedulerTask.alreadyScheduled(keyI, keyF ^ keyFMask));
            } else {
                task = !async ? plugin.getServer().getScheduler().runTask(plugin, runnable) : plugin.getServer().getScheduler().runTaskAsynchronously(plugin, runnable);
            }
        }
        return this;
    }

    public BukkitSchedulerTask scheduleDelayed(JavaPlugin plugin, long delay, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (task != null) {
                throw new IllegalStateException(BukkitSchedulerTask.alreadyScheduledDelayed(laterTaskKeyA, keyB));
            } else {
                // The milliseconds from toMillis are divided with long division, so any remainder
                // is dropped. The sync and async paths read separate divisor fields, both restored
                // from the same reversed constant.
                task = !async ? plugin.getServer().getScheduler().runTaskLater(plugin, runnable, unit.toMillis(delay) / syncLaterDivisor) : plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, runnable, unit.toMillis(delay) / asyncLaterDivisor);
            }
        }
        return this;
    }

    public BukkitSchedulerTask scheduleRepeating(JavaPlugin plugin, long delay, long period, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (task != null) {
                throw new IllegalStateException(BukkitSchedulerTask.alreadyScheduledRepeat(repeatKeyA, repeatKeyB ^ repeatKeyC));
            } else {
                // Delay and period are converted separately, each with its own integer division,
                // so each drops its own remainder.
                task = !async ? plugin.getServer().getScheduler().runTaskTimer(plugin, runnable, unit.toMillis(delay) / syncRepeatDivisorA, unit.toMillis(period) / syncRepeatDivisorB) : plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, runnable, unit.toMillis(delay) / asyncRepeatDivisorA, unit.toMillis(period) / asyncRepeatDivisorB);
            }
        }
        return this;
    }

    @Override
    public void cancel() {
        if (task != null) task.cancel();
        // The cancelled state is taken from initialFlags, not from the scheduler. The BukkitTask
        // is cancelled only when one was stored.
        cancelled = initialFlags != 0;
    }

    @Override
    public <T> T provide() {
        // This is an unchecked cast: the caller picks T, and a wrong choice fails with
        // ClassCastException where the caller uses the value. Before scheduling it returns null.
        return (T) task;
    }

    @Override
    public boolean isRunning() {
        // Only static flags are read, so the result depends on the async choice alone and not on
        // this task's scheduling or cancellation.
        return !async ? (syncFlags & 0x1) != 0 : (asyncFlags & 0x1) != 0;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public Runnable getTask() {
        return runnable;
    }

    static void cancelTasks2(JavaPlugin plugin) {
        // Cancels every task the scheduler holds for the plugin, including tasks not created
        // through this class.
        plugin.getServer().getScheduler().cancelTasks(plugin);
    }

    /**
     * Bootstrap for the message call sites. It finds the static method a with a descriptor from
     * StringDecoder20, adapts it to the requested type and wraps it in a MutableCallSite. A lookup
     * failure becomes a RuntimeException that carries the name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(BukkitSchedulerTask.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder20.decode("", (byte) 94, 66),
                            BukkitSchedulerTask.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapErrorDecoder.decode("", (byte) 94, 69) + name
                    + BootstrapErrorDetailDecoder.decode("", (byte) 94, 70)
                    + type.toString(), e);
        }
    }

    /**
     * Cell 0 caches the linked call site. The first call runs the bootstrap through targetLoc with
     * siteType. A LinkageError is cached too, so every later call rethrows it. invokeExact needs
     * the exact (int, long) to String shape.
     */
    private static String alreadyScheduledRepeat(int keyA, long keyB) {
        SimpleCache site = SimpleCache.INDY_LINK_CACHE.get(0);
        if (site == null) {
            try {
                site = SimpleCache.createFolded(0,
                        SimpleCache.targetLoc(targetHandles(),
                                MethodHandles.lookup(),
                                "",
                                siteType()),
                        null);
            } catch (LinkageError error) {
                site = SimpleCache.createFolded(0, null, error);
            }
        }
        try {
            return (String)
                        ((CallSite) site.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable t) {
            throw SimpleCache.failOrElse(t);}
    }

    /**
     * Cell 1 caches the handle to the bootstrap method itself, which the three message methods
     * share. Reflective failures are turned into LinkageErrors by failure before they are cached.
     */
    private static MethodHandle targetHandles() {
        SimpleCache site = SimpleCache.INDY_LINK_CACHE.get(1);
        if (site == null) {
            try {
                site = SimpleCache.createFolded(1,
                        MethodHandles.lookup().findStatic(BukkitSchedulerTask.class,
                                "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                site = SimpleCache.createFolded(1, null,
                        SimpleCache.failure(e));
            } catch (LinkageError error) {
                site = SimpleCache.createFolded(1, null, error);
            }
        }
        return (MethodHandle) site.get();
    }

    /**
     * Matches the bootstrap signature: Lookup, String and MethodType in, Object out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Every message call site must have this shape, (int, long) to String, and targetLoc checks
     * the linked target against it.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking scheme as alreadyScheduledRepeat, using cell 2.
     */
    private static String alreadyScheduledDelayed(int keyA, long keyB) {
        SimpleCache site = SimpleCache.INDY_LINK_CACHE.get(2);
        if (site == null) {
            try {
                site = SimpleCache.createFolded(2,
                        SimpleCache.targetLoc(targetHandles(),
                                MethodHandles.lookup(),
                                "",
                                siteType()),
                        null);
            } catch (LinkageError error) {
                site = SimpleCache.createFolded(2, null, error);
            }
        }
        try {
            return (String)
                        ((CallSite) site.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable t) {
            throw SimpleCache.failOrElse(t);
        }
    }

    /**
     * Same linking scheme as alreadyScheduledRepeat, using cell 3.
     */
    private static String alreadyScheduled(int keyA, long keyB) {
        SimpleCache site = SimpleCache.INDY_LINK_CACHE.get(3);
        if (site == null) {
            try {
                site = SimpleCache.createFolded(3,
                        SimpleCache.targetLoc(targetHandles(),
                                MethodHandles.lookup(),
                                "",
                                siteType()),
                        null);
            } catch (LinkageError error) {
                site = SimpleCache.createFolded(3, null, error);
            }
        }
        try {
            return (String)
                        ((CallSite) site.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable t) {
            throw SimpleCache.failOrElse(t);
        }
    }

    /**
     * Throws any Throwable without wrapping it, by casting to an inferred unchecked type. The
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on each use.
    private static final class SimpleCache {
        /**
         * Four cells: 0, 2 and 3 hold the message sites, and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<SimpleCache> INDY_LINK_CACHE = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        SimpleCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static SimpleCache createFolded(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored in a cell, so a racing caller gets that
            // first entry back and not its own new object.
            INDY_LINK_CACHE.compareAndSet(cell, null, new SimpleCache(value, error));
            return INDY_LINK_CACHE.get(cell);
        }

        /**
         * The stored error is rethrown on each call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap, then checks that the result is a CallSite whose target type
         * equals arguments[2]. Errors pass through unchanged, and other throwables become
         * BootstrapMethodError.
         */
        static Object targetLoc(MethodHandle bootstrap, Object... arguments) {
            try {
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

        /**
         * Requires at least two bootstrap parameters with a Lookup first, then passes the
         * bootstrap result through an identity handle for the class in arguments[2].
         */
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
         * Returns the cause as is when it is already a LinkageError. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to the matching
         * Error, uses IncompatibleClassChangeError for anything else, and attaches a cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as the outer rethrow method.
         */
        static <T extends Throwable> RuntimeException failOrElse(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
