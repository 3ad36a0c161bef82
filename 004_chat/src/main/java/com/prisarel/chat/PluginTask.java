/*
 * Wraps a Runnable, or a Consumer that receives the task itself, as a handle on the Bukkit
 * scheduler, run at once, after a delay or on a repeating timer, on the main thread or async. Each
 * constructor records a stack frame as the label and wraps the body so the TaskExecutor's enter
 * and exit bracket every run, even when the body throws. A start method can schedule only once per
 * instance; refresh cancels the scheduled task and sets the flag isActive reports. The error
 * messages come from an encrypted string table filled by the static block and decrypted lazily
 * through call sites cached in LinkageCache.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class PluginTask implements ServerTask {
    /**
     * Mask, index and key combine in start(plugin) to select and unlock the already-started
     * message.
     */
    private static int messageMask;
    private static int messageIndex;
    private static long messageKey;
    private static int laterMessageIndex;
    private static long laterMessageKey;
    /**
     * Divisors applied to a delay or period in milliseconds before it is handed to the scheduler,
     * which counts in ticks.
     */
    private static long laterAsyncDivisor;
    private static long laterSyncDivisor;
    private static int timerMessageIndex;
    private static long timerMessageKey;
    private static long decodeSeed;
    private static long asyncDelayDivisor;
    private static long asyncPeriodDivisor;
    private static long syncDelayDivisor;
    private static long syncPeriodDivisor;
    /**
     * Used only as the length of the decrypted-string cache strings.
     */
    private static int concurrencyLimit;
    private static int encryptedStringCount;
    /**
     * Index into the constructor's own stack trace picking the frame kept as the label; each
     * constructor has its own.
     */
    private static int runnableFrameIndex;
    private static int consumerFrameIndex;
    /**
     * When nonzero, refresh sets cancelled to true.
     */
    private static int stopMarker;
    private static long stringKey;
    /**
     * Decrypted values cached per index; encryptedStrings holds the Base64 ciphertexts they come
     * from.
     */
    private static String[] strings;
    private static String[] encryptedStrings;
    private final String origin;
    private final boolean async;
    private final Runnable task;
    /**
     * Set only by refresh; isActive returns it directly.
     */
    private boolean cancelled;
    /**
     * Null until a start method schedules on an enabled plugin; it is never cleared, so it also
     * blocks a second start.
     */
    private BukkitTask bukkitTask;

    /**
     * Runs the task once, sync or async by the constructor's flag. If the plugin is disabled
     * nothing is scheduled and bukkitTask stays null, so getTask then yields null.
     */
    public PluginTask start(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            // A second start on the same instance throws, even after refresh, because bukkitTask
            // is never reset.
            if (this.bukkitTask != null) {
                throw new IllegalStateException(linkedDecodeA(PluginTask.messageIndex & PluginTask.messageMask, PluginTask.messageKey));
            }

            bukkitTask = this.async ? plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this.task) : plugin.getServer().getScheduler().runTask(plugin, this.task);
        }
        return this;
    }

    /**
     * The unchecked cast lets callers receive the BukkitTask as any type; a wrong target type
     * fails only where the result is used, with ClassCastException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getTask() {
        return (T) this.bukkitTask;
    }

    // Links call sites to the string decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Adapting the handle with asType to the requested type is what lets LinkageCache.site
        // accept the site, since it demands an exact type match; any lookup failure becomes a
        // RuntimeException whose message includes the requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(PluginTask.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 125, 66),
                            PluginTask.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorTextDecoder.decode("", (byte) 125, 70) + name
                    + StringDecoder16.unwrap("", (byte) 125, 65) + type.toString(), e);
        }
    }

    /**
     * Cancels the scheduled task if one exists, then sets cancelled from stopMarker; bukkitTask
     * itself is kept.
     */
    @Override
    public void refresh() {
        if (this.bukkitTask != null) {
            this.bukkitTask.cancel();
        }
        this.cancelled = PluginTask.stopMarker != 0;
    }

    /**
     * Reports the cancelled flag, which only refresh changes.
     */
    @Override
    public boolean isActive() {
        return this.cancelled;
    }

    /**
     * Repeating variant: delay and period each go through timeUnit.toMillis and are divided by a
     * per-mode divisor, the quotient reaching the scheduler as ticks. Integer division truncates,
     * so any span shorter than the divisor in milliseconds becomes zero.
     */
    public PluginTask start(JavaPlugin plugin, long delay, long period, TimeUnit timeUnit) {
        if (plugin.isEnabled()) {
            if (this.bukkitTask != null) {
                // The key is XORed with decodeSeed first, unlike in the other two start methods.
                throw new IllegalStateException(linkedDecodeB(PluginTask.timerMessageIndex, PluginTask.timerMessageKey ^ PluginTask.decodeSeed));
            }

            this.bukkitTask = this.async ? plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, this.task, timeUnit.toMillis(delay) / PluginTask.asyncDelayDivisor, timeUnit.toMillis(period) / PluginTask.asyncPeriodDivisor) : plugin.getServer().getScheduler().runTaskTimer(plugin, this.task, timeUnit.toMillis(delay) / PluginTask.syncDelayDivisor, timeUnit.toMillis(period) / PluginTask.syncPeriodDivisor);
        }
        return this;
    }

    /**
     * Single delayed run; the delay is converted as in the timer variant, with its own async and
     * sync divisors.
     */
    public PluginTask start(JavaPlugin plugin, long delay, TimeUnit timeUnit) {
        if (plugin.isEnabled()) {
            if (this.bukkitTask != null) {
                throw new IllegalStateException(linkedDecodeC(PluginTask.laterMessageIndex, PluginTask.laterMessageKey));
            }

            this.bukkitTask = this.async ? plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, this.task, timeUnit.toMillis(delay) / PluginTask.laterAsyncDivisor) : plugin.getServer().getScheduler().runTaskLater(plugin, this.task, timeUnit.toMillis(delay) / PluginTask.laterSyncDivisor);
        }
        return this;
    }

    @Override
    public String getLabel() {
        return this.origin;
    }

    /**
     * Cancels every task this plugin has on the scheduler, including tasks not created through
     * this class; no PluginTask flags are updated.
     */
    static void cancelAll(JavaPlugin plugin) {
        plugin.getServer().getScheduler().cancelTasks(plugin);
    }

    PluginTask(boolean async, TaskExecutor taskEnterListener, Runnable runnable) {
        this.origin = new Exception().getStackTrace()[PluginTask.runnableFrameIndex].toString();
        this.async = async;
        this.task = () -> {
            // enter sits inside the try, so exit runs even if enter itself or the body throws.
            try {
                taskEnterListener.enter(this);
                runnable.run();
            } finally {
                taskEnterListener.exit(this);
            }
        };
    }

    /**
     * Same wrapping as the Runnable constructor, but the body receives this task and can call
     * refresh or getLabel on itself.
     */
    PluginTask(boolean async, TaskExecutor taskEnterListener, Consumer<ServerTask> consumer) {
        this.origin = new Exception().getStackTrace()[PluginTask.consumerFrameIndex].toString();
        this.async = async;
        this.task = () -> {
            try {
                taskEnterListener.enter(this);
                consumer.accept(this);
            } finally {
                taskEnterListener.exit(this);
            }
        };
    }

    // Decrypts the string at the given index and caches it; looked up by name from bootstrap.
    private static String a(int index, long protectedKey) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants; initStrings derives its key by XORing
        // stringKey with the same second constant.
        long key = protectedKey ^ 0x62L ^ 0xaee7db709ce61e0dL;
        // A non-null slot is returned without touching the cipher.
        if (PluginTask.strings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            // Failure to create the cipher or key factory becomes a RuntimeException with a
            // decoded message, dropping the original exception.
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                throw new RuntimeException(StringDecoder1.decode("", (byte) 88, 67));
            }
            // Spreads the 64-bit key into 8 bytes, most significant first: byte i is (key << 8*i)
            // >>> 56, so 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (int) (key << 8 * i >>> 56);
            }
            // DESKeySpec takes the first 8 bytes of the array as key material.
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // The stored text is the Base64-decoded ciphertext, decrypted and read as UTF-8.
            PluginTask.strings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(PluginTask.encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return PluginTask.strings[index];
    }

    static {
        // Each value is a bit rotation or bit reversal of a constant, evaluated once when the
        // class initializes.
        PluginTask.messageMask = -1 >>> 253 | -1 << ~253 + 1;
        PluginTask.messageKey = Long.reverse(-599441987795893905L);
        PluginTask.messageIndex = (0 >>> 191 | 0 << ~191 + 1) & ~0;
        PluginTask.runnableFrameIndex = 4 >>> 193 | 4 << ~193 + 1;
        PluginTask.consumerFrameIndex = Integer.reverse(1073741824);
        PluginTask.laterMessageIndex = Integer.reverse(Integer.MIN_VALUE);
        PluginTask.laterMessageKey = Long.reverse(-599441987795893905L);
        PluginTask.laterAsyncDivisor = Long.reverse(5476377146882523136L);
        PluginTask.laterSyncDivisor = Long.reverse(5476377146882523136L);
        PluginTask.timerMessageIndex = (33554432 >>> 216 | 33554432 << ~216 + 1) & ~0;
        PluginTask.timerMessageKey = Long.reverse(-5643473570450849425L);
        PluginTask.decodeSeed = Long.reverse(5044031582654955520L);
        PluginTask.asyncDelayDivisor = Long.reverse(5476377146882523136L);
        PluginTask.asyncPeriodDivisor = Long.reverse(5476377146882523136L);
        PluginTask.syncDelayDivisor = Long.reverse(5476377146882523136L);
        PluginTask.syncPeriodDivisor = Long.reverse(5476377146882523136L);
        PluginTask.stopMarker = Integer.reverse(Integer.MIN_VALUE);
        PluginTask.concurrencyLimit = 24 >>> 195 | 24 << ~195 + 1;
        PluginTask.encryptedStringCount = 3 >>> 192 | 3 << -192;
        // Both arrays must exist before initStrings writes into encryptedStrings, so that call
        // stays last.
        PluginTask.strings = new String[PluginTask.concurrencyLimit];
        PluginTask.encryptedStrings = new String[PluginTask.encryptedStringCount];
        initStrings();
    }

    // Fills the table of encrypted strings.
    private static void initStrings() {
        try {
            PluginTask.stringKey = -683667928971053683L;
            long key = PluginTask.stringKey ^ 0xaee7db709ce61e0dL;
            Cipher cipher2 = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory2 = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (int) (key << 8 * i >>> 56);
            }
            SecretKey secretKey = factory2.generateSecret(new DESKeySpec(keyBytes));
            cipher2.init(2, secretKey, new IvParameterSpec(new byte[8]));
            // length is 1, so the loop runs once, for j = 0, and that case fills all three slots
            // of encryptedStrings.
            int length = 1;
            for (int j = 0; j < length; ++j) {
                switch (j) {
                    case 0:
                        PluginTask.encryptedStrings[0] = StringDecoderThree.decode("", (byte) 54, 67);
                        PluginTask.encryptedStrings[1] = StringDecoder16.decode("", (byte) 54, 66);
                        PluginTask.encryptedStrings[2] = StringDecoder18.decode("", (byte) 54, 65);
                        continue;
                    case 1:
                        PluginTask.encryptedStrings[0] = StringDecoder15.decode("", (byte) 54, 66);
                        PluginTask.encryptedStrings[1] = DescriptorCodec.decode("", (byte) 54, 69);
                        PluginTask.encryptedStrings[2] = StringDecoder5.decode("", (byte) 54, 66);
                        continue;
                    case 2:
                        PluginTask.encryptedStrings[0] = StringDecoderThree.unscramble("", (byte) 54, 70);
                        continue;
                    case 4:
                        PluginTask.encryptedStrings[0] = StringDecoderThree.unmask("", (byte) 54, 68);
                        continue;
                    default:
                        continue;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Casting to the erased type parameter does no check, so the original throwable, checked or
     * not, is thrown as is; the RuntimeException return type lets call sites write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Lazily links cell 0 to a call site from bootstrap, then invokes its target with exactly
     * (int, long) returning String, the shape decodeType gives. linkedDecodeB and linkedDecodeC
     * repeat this with cells 2 and 3; cell 1 holds the bootstrap handle.
     */
    private static String linkedDecodeA(int index, long key) {
        LinkageCache linkageCache = LinkageCache.cells.get(0);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(0, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError thrown) {
                linkageCache = LinkageCache.keep(0, null, thrown);
            }
        }
        try {
            return (String) ((CallSite) linkageCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown2) {
            throw LinkageCache.pass(thrown2);
        }
    }

    /**
     * Finds the static bootstrap method by name and bootstrapType, caching the handle or the
     * converted failure in cell 1 so the lookup happens once.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCache linkageCache = LinkageCache.cells.get(1);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(1, MethodHandles.lookup().findStatic(PluginTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException thrown) {
                linkageCache = LinkageCache.keep(1, null, LinkageCache.failure(thrown));
            } catch (LinkageError thrown2) {
                linkageCache = LinkageCache.keep(1, null, thrown2);
            }
        }
        return (MethodHandle) linkageCache.get();
    }

    /**
     * Matches bootstrap's signature: Lookup, name and requested MethodType in, call site out as
     * Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Shape of the decrypting method, (int index, long key) returning String; invokeExact in the
     * linkedDecode methods depends on it.
     */
    private static MethodType decodeType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    /**
     * Uses cell 2; called only from the timer start method.
     */
    private static String linkedDecodeB(int index, long key) {
        LinkageCache linkageCache = LinkageCache.cells.get(2);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(2, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError thrown) {
                linkageCache = LinkageCache.keep(2, null, thrown);
            }
        }
        try {
            return (String) ((CallSite) linkageCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown2) {
            throw LinkageCache.pass(thrown2);
        }
    }

    /**
     * Uses cell 3; called only from the delayed start method.
     */
    private static String linkedDecodeC(int index, long key) {
        LinkageCache linkageCache = LinkageCache.cells.get(3);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(3, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError thrown) {
                linkageCache = LinkageCache.keep(3, null, thrown);
            }
        }
        try {
            return (String) ((CallSite) linkageCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown2) {
            throw LinkageCache.pass(thrown2);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it, one entry per cell
     * index.
     */
    private static final class LinkageCache {
        static final AtomicReferenceArray<LinkageCache> cells;
        final Object value;
        final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first entry stored for a cell; a thread that loses the race
         * gets the winner's entry back, so all threads share one result.
         */
        static LinkageCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCache(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error instead of returning, so a failed resolution fails the same way
         * each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments are (lookup, name, type), and arguments[2], the requested MethodType, must
         * exactly equal the returned site's target type. Errors pass through; any other throwable
         * becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown2) {
                throw new BootstrapMethodError(thrown2);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown2) {
                throw new BootstrapMethodError(thrown2);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError: a LinkageError cause is returned
         * as is, NoSuchMethodException becomes NoSuchMethodError, IllegalAccessException
         * IllegalAccessError, NoSuchFieldException NoSuchFieldError, anything else
         * IncompatibleClassChangeError, each with the original message.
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
            // The new error's cause is the exception's own cause when it has one, otherwise the
            // exception itself.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as PluginTask.rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            // Four cells: 0, 2 and 3 for the decode call sites, 1 for the bootstrap handle.
            cells = new AtomicReferenceArray<>(4);
        }
    }
}
