/*
 * Wraps a callback as a Paper scheduler task and picks one of three schedulers: the owning
 * player's entity scheduler when a player is given, the async scheduler when async is set, and
 * otherwise the global region scheduler. Each run registers the wrapper with a PendingWaiter for
 * the length of the callback and unregisters it in a finally block. A wrapper holds at most one
 * scheduled task, and scheduling it again throws IllegalStateException. That exception's message
 * comes from a lazily linked method-handle call site backed by a static string table that the
 * static initializer fills.
 */
package com.prisarel.chat;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The PluginTaskHandle methods map onto wrapper state: the name is the recorded creation site,
 * isEnabled reports the finished flag, and supply hands back the held ScheduledTask.
 */
public class PluginTaskWrapper implements PluginTaskHandle {

    private final boolean async;
    /**
     * Text of one stack frame captured at construction, returned as the handle's name.
     */
    private final String creationSite;

    /**
     * When null, scheduling falls back to the async or global region scheduler according to the
     * async flag.
     */
    @Nullable
    private final Player owner;

    /**
     * Stays null until a scheduling call succeeds while the plugin is enabled; once set, any
     * further scheduling call throws.
     */
    private ScheduledTask task;
    /**
     * Takes the ScheduledTask passed by the scheduler but ignores it, so the entity scheduler's
     * retired callback can safely pass null.
     */
    private final Consumer<ScheduledTask> taskAction;

    /**
     * Set only by reload and never cleared.
     */
    private boolean finished;

    PluginTaskWrapper(@Nullable Player owner, boolean async, PendingWaiter pendingWaiter, Consumer<PluginTaskHandle> taskAction) {
        // Frame 0 is this constructor and frame 1 the code that called new, so index 2 records the
        // caller one level above that, typically whoever invoked a factory method.
        this.creationSite = new Exception().getStackTrace()[2].toString();

        this.async = async;
        this.owner = owner;
        // Registration happens inside the task body, so the waiter sees this wrapper only while
        // the callback runs; the finally block unregisters it even when the callback throws. The
        // callback gets the wrapper itself, for example to call reload and stop a repeating task.
        this.taskAction = task -> {
            try {
                pendingWaiter.register(this);
                taskAction.accept(this);
            } finally {
                pendingWaiter.unregister(this);
            }
        };
    }

    /**
     * Same wrapping as the Consumer form, for callbacks that have no use for the handle.
     */
    PluginTaskWrapper(@Nullable Player owner, boolean async, PendingWaiter pendingWaiter, Runnable runnable) {
        this.creationSite = new Exception().getStackTrace()[2].toString();

        this.async = async;
        this.owner = owner;
        this.taskAction = task -> {
            try {
                pendingWaiter.register(this);
                runnable.run();
            } finally {
                pendingWaiter.unregister(this);
            }
        };
    }

    /**
     * If the plugin is disabled, nothing is scheduled, task stays null and the wrapper is still
     * returned. For a player owner, the second callback runs the body with null and is the retired
     * callback Paper's entity scheduler uses when the entity goes away before the task runs.
     */
    public PluginTaskWrapper runNow(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            if (task != null) {
                // Message text is produced through the call-site helper with table index 0.
                throw new IllegalStateException(messageSite2(0, Long.reverse(-1107736947966261880L) ^ Long.reverse(-5908722711110090752L)));
            }
            task = owner != null ? owner.getScheduler().run(plugin, taskAction, () -> taskAction.accept(null))
                    : async ? Bukkit.getAsyncScheduler().runNow(plugin, taskAction)
                    : Bukkit.getGlobalRegionScheduler().run(plugin, taskAction);
        }
        return this;
    }

    /**
     * Only the async scheduler takes the delay and unit as given; the other two schedulers take
     * ticks.
     */
    public PluginTaskWrapper scheduleDelayed(JavaPlugin plugin, long delay, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (task != null) {
                throw new IllegalStateException(messageSite1(1, Long.reverse(6818598396205811080L)));
            }
            // Ticks are milliseconds divided by 50 with a floor of one. For example, 120 ms
            // becomes 2 ticks because integer division drops the last 20 ms, and 30 ms gives 0,
            // which is raised to 1.
            task = owner != null ? owner.getScheduler().runDelayed(plugin, taskAction, () -> taskAction.accept(null), Math.max(1L, unit.toMillis(delay) / 50L))
                    : async ? Bukkit.getAsyncScheduler().runDelayed(plugin, taskAction, delay, unit)
                    : Bukkit.getGlobalRegionScheduler().runDelayed(plugin, taskAction, Math.max(1L, unit.toMillis(delay) / 50L));
        }
        return this;
    }

    public PluginTaskWrapper scheduleAtFixedRate(JavaPlugin plugin, long delay, long period, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (task != null) {
                throw new IllegalStateException(messageSite0(2, Long.reverse(6818598396205811080L)));
            }
            // Delay and period are converted separately with the same rule, so a one-second period
            // becomes 1000 / 50 = 20 ticks, and a 10 ms period still runs every tick.
            task = owner != null ? owner.getScheduler().runAtFixedRate(plugin, taskAction, () -> taskAction.accept(null), Math.max(1L, unit.toMillis(delay) / 50L), Math.max(1L, unit.toMillis(period) / 50L))
                    : async ? Bukkit.getAsyncScheduler().runAtFixedRate(plugin, taskAction, delay, period, unit)
                    : Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, taskAction, Math.max(1L, unit.toMillis(delay) / 50L), Math.max(1L, unit.toMillis(period) / 50L));
        }
        return this;
    }

    @Override
    public String getName() {
        return creationSite;
    }

    @Override
    public boolean isEnabled() {
        // Returns true only after reload has run.
        return finished;
    }

    @Override
    public <T> T supply() {
        // Unchecked cast. It returns null before scheduling or when the plugin was disabled, and a
        // wrong T fails with ClassCastException at the caller's assignment.
        return (T) task;
    }

    @Override
    public void reload() {
        // A wrapper that was never scheduled has no task to cancel but is still marked finished.
        if (task != null) {
            task.cancel();
        }
        finished = true;
    }

    /**
     * Clears the plugin's tasks on the async and global region schedulers only; tasks placed on
     * players' entity schedulers are not cancelled by these two calls.
     */
    static void cancelAll(JavaPlugin plugin) {
        Bukkit.getAsyncScheduler().cancelTasks(plugin);
        Bukkit.getGlobalRegionScheduler().cancelTasks(plugin);
    }

    /**
     * Uses cell 0, while messageSite1 uses cell 2, messageSite2 uses cell 3 and the bootstrap
     * handle lives in cell 1. The first call links the call site and later calls reuse it, and a
     * LinkageError from linking is cached and rethrown on every later call. invokeExact needs the
     * exact (int, long)String shape that messageType declares.
     */
    private static String messageSite0(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(messageHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String messageSite1(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(messageHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String messageSite2(int p0, long p1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(messageHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Looks up a static method of this class, adapts it to the requested type and wraps it in a
     * MutableCallSite. Any failure becomes a RuntimeException whose message includes the requested
     * name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // the string decoder is looked up by its name "a"
            String bootstrapName = new String(new byte[]{97}, StandardCharsets.UTF_8);
            return new MutableCallSite(lookup.findStatic(PluginTaskWrapper.class, bootstrapName, MethodType.fromMethodDescriptorString(StringDecoderEHelper.decode("", (byte) 5, 69), PluginTaskWrapper.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorStrings.decode("", (byte) 5, 65) + name + MessageStrings.decode("", (byte) 5, 69) + type.toString(), e);
        }
    }

    /**
     * Decrypts table entry index on first use and caches the plain text in decodedStrings, so
     * later calls for the same index skip the cipher.
     */
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long token = seed ^ 0x75L ^ 0x728b07dbde7b18aaL;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                String cipherName = new String(new byte[]{}, StandardCharsets.UTF_8);
                String keyFactoryName = new String(new byte[]{}, StandardCharsets.UTF_8);
                cipher = Cipher.getInstance(cipherName);
                keyFactory = SecretKeyFactory.getInstance(keyFactoryName);
            } catch (Exception e) {
                throw new RuntimeException(ActionStrings.decode("", (byte) 7, 68));
            }
            // Splits the 64-bit token into eight big-endian bytes: shifting left x bytes and then
            // right seven bytes isolates byte x, so a token of 0x0102030405060708 gives bytes 01
            // through 08.
            byte[] tokenBytes = new byte[8];
            tokenBytes[0] = (byte) (token >>> 8 * 7);
            for (int x = 1; x < 8; x++) {
                tokenBytes[x] = (byte) (token << x * 8 >>> 8 * 7);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the stored entry is Base64 text that is decoded
            // before decryption.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(tokenBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Sets the key seed and fills encryptedStrings; runs once from the static initializer, and any
     * failure is rethrown unwrapped.
     */
    private static void initStrings() {
        try {
            keySeed = 1270762654257972495L;
            long token = keySeed ^ 0x728b07dbde7b18aaL;
            String cipherName = new String(new byte[]{}, StandardCharsets.UTF_8);
            String keyFactoryName = new String(new byte[]{}, StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(cipherName);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keyFactoryName);
            byte[] tokenBytes = new byte[8];
            tokenBytes[0] = (byte) (token >>> 8 * 7);
            for (int x = 1; x < 8; x++) {
                tokenBytes[x] = (byte) (token << x * 8 >>> 8 * 7);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(tokenBytes)), new IvParameterSpec(new byte[8]));
            // With a count of one, the loop runs only n = 0, so case 0 supplies all three table
            // entries.
            int stringCount = 1;
            for (int n = 0; n < stringCount; n++) {
                switch (n) {
                    case 0:
                        encryptedStrings[0] = ChannelStrings.decode("", (byte) 118, 70);
                        encryptedStrings[1] = DescriptorDecoder2.decode("", (byte) 118, 70);
                        encryptedStrings[2] = ChatChannelStrings.decode("", (byte) 118, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = DescriptorDecoder2.decode("", (byte) 118, 70);
                        encryptedStrings[1] = NoticeStrings.decode("", (byte) 118, 67);
                        encryptedStrings[2] = ExceptionMessages2.decodeAlternate("", (byte) 118, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = ExceptionMessages2.decode("", (byte) 118, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = FriendStrings.decode("", (byte) 118, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Generic erasure turns the cast into a no-op, so a checked Throwable propagates unchanged
     * without being wrapped; the RuntimeException return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches the bootstrap MethodHandle in cell 1. A ReflectiveOperationException is turned into
     * the matching LinkageError, cached and rethrown on every later lookup.
     */
    private static MethodHandle messageHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(PluginTaskWrapper.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape (Lookup, String, MethodType)Object, which matches the bootstrap method's parameters.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classes);
    }

    /**
     * Shape (int, long)String, which matches the three messageSite methods and the table decoder.
     */
    private static MethodType messageType() {
        Class<?>[] classes = {int.class, long.class};
        return MethodType.methodType(String.class, classes);
    }

    /**
     * One-time cells, each holding either a linked value or the LinkageError that linking
     * produced; the array has four slots, indices 0 to 3.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            // If two threads link the same cell at once, only the first stored result survives and
            // both return it.
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        /**
         * Throws the same cached error instance on each call instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Checks that the bootstrap result is a CallSite whose target type equals arguments[2],
         * the requested MethodType. Errors pass through, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is Lookup. It then
         * converts the produced value through an identity handle for the Class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    Object value = bootstrap.invokeWithArguments(arguments);
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(value);
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause if it is already a LinkageError. Otherwise it picks the error subtype
         * that matches the exception, defaulting to IncompatibleClassChangeError, and attaches the
         * original cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Plain-text cache, filled lazily by index.
     */
    private static String[] decodedStrings;
    /**
     * Encoded entries, set by initStrings.
     */
    private static String[] encryptedStrings;
    /**
     * Seed from which the decryption key token is derived.
     */
    private static long keySeed;

    static {
        // Both arrays must exist before initStrings runs, since it writes entries 0 to 2 directly.
        decodedStrings = new String[3];
        encryptedStrings = new String[3];
        initStrings();
    }
}
