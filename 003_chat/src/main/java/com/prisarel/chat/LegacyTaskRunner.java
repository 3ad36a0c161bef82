/*
 * Wraps a Runnable as a ConnectionHandle that can be handed once to the Bukkit scheduler as an
 * immediate, delayed or repeating task, either sync or async. Delay and period are converted to
 * milliseconds and divided by static divisors before they are passed on as ticks. Error messages
 * for a repeated schedule call come from lazily linked method handles: each linkMessage method
 * builds a CallSite once, keeps it in CallSiteCache, and its target decrypts a stored Base64
 * string and caches the text. The static initializer must run first, because it sizes both string
 * arrays and fills the encoded one.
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

public class LegacyTaskRunner implements ConnectionHandle {

    /**
     * These static values are all assigned in the static block below and never changed afterwards;
     * they feed the tick divisors, the state masks and the index/key pairs passed to the
     * linkMessage methods.
     */
    private static int decodedArraySize;
    private static long errorKeyA;
    private static long asyncTimerPeriodDivisor;
    private static int syncMask;
    private static long asyncTimerDelayDivisor;
    private static long encodedKeyOne;
    private static long errorKeyB;
    private static int encodedArraySize;
    private static int errorIndexB;
    private static int errorIndexA;
    private static long syncTimerPeriodDivisor;
    private static long syncLaterDivisor;
    private static long asyncLaterDivisor;
    private static long cipherKey;
    private static int errorIndexC;
    private static int asyncMask;
    private static long encodedKeyTwo;
    private static long syncTimerDelayDivisor;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private static int cancelFlagValue;
    static {
        // The pattern x >>> n | x << -n is a bit rotation, and Java takes int shift counts modulo
        // 32, so large counts such as 67 still give a small effective shift.
        decodedArraySize = (24 >>> 67 | 24 << ~67 + 1) & ~0;
        errorKeyA = Long.reverse(3184134529561505439L);
        asyncTimerPeriodDivisor = Long.reverse(5476377146882523136L);
        syncMask = Integer.reverse(Integer.MIN_VALUE);
        asyncTimerDelayDivisor = Long.reverse(5476377146882523136L);
        encodedKeyOne = Long.reverse(-5044031582654955520L);
        errorKeyB = Long.reverse(3184134529561505439L);
        encodedArraySize = Integer.reverse(-1073741824);
        errorIndexB = Integer.reverse(Integer.MIN_VALUE);
        errorIndexA = 0 >>> 247 | 0 << -247;
        syncTimerPeriodDivisor = Long.reverse(5476377146882523136L);
        syncLaterDivisor = Long.reverse(5476377146882523136L);
        asyncLaterDivisor = Long.reverse(5476377146882523136L);
        errorIndexC = 8388608 >>> 182 | 8388608 << ~182 + 1;
        asyncMask = Integer.reverse(0);
        encodedKeyTwo = Long.reverse(-7624504576127684961L);
        syncTimerDelayDivisor = Long.reverse(5476377146882523136L);
        cancelFlagValue = 67108864 >>> 26 | 67108864 << -26;
        // Both arrays are allocated only after their sizes are set above, and initEncodedStrings
        // runs last because it writes into encodedStrings.
        decodedStrings = new String[decodedArraySize];
        encodedStrings = new String[encodedArraySize];
        initEncodedStrings();
    }
    private final boolean async;
    private final Runnable runnable;
    private BukkitTask task;
    private boolean cancelled;
        /**
         * Holds the result of each lazy link step, either a value or the LinkageError it failed
         * with, so a failure is reported again on every later call instead of being retried.
         */
        private static final class CallSiteCache {
        private static final AtomicReferenceArray<CallSiteCache> cells;
        /**
         * compareAndSet lets only the first writer fill a cell; the cell is read back so every
         * racing thread gets the same winning entry, not its own.
         */
        private static CallSiteCache keep(final int index, final Object value, final LinkageError error) {
            CallSiteCache.cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return CallSiteCache.cells.get(index);
        }
        /**
         * Runs a bootstrap handle and accepts the result only if it is a CallSite whose target
         * type equals arguments[2], the MethodType that was asked for. Errors pass through
         * unchanged, and any other Throwable is wrapped in BootstrapMethodError.
         */
        private static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)value).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, invokes it, and
         * passes the result through an identity handle of the class in arguments[2], which casts
         * it to that class.
         */
        private static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Turns a reflective failure into the matching LinkageError subtype, for example
         * NoSuchMethodException becomes NoSuchMethodError. A cause that is already a LinkageError
         * is returned as it is.
         */
        private static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError)cause.getCause();
            LinkageError le = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) le = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) le = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) le = new NoSuchFieldError(cause.getMessage());
            le.initCause(cause.getCause() == null ? cause : cause.getCause());
            return le;
        }
        /**
         * The unchecked cast to the type parameter is erased, so checked throwables are rethrown
         * without being wrapped or declared.
         */
        private static <T extends Throwable> RuntimeException pass(final Throwable exc) throws T {
            throw (T)exc;
        }
        private final Object value;
        private final LinkageError error;
        private CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        private Object get() {
            // A stored error takes precedence, so a cell that failed to link throws on every
            // access.
            if (this.error != null) throw this.error;
            return this.value;
        }
        static {
            // Four cells: 0, 2 and 3 hold the call sites of linkMessageA, B and C, and 1 holds the
            // bootstrap handle.
            cells = new AtomicReferenceArray<CallSiteCache>(4);
        }
    }

    /**
     * Decryption setup comes first; any failure here, including a missing algorithm, is rethrown
     * from the static initializer, so the class fails to load.
     */
    private static void initEncodedStrings() {
        try {
            LegacyTaskRunner.cipherKey = -471318853947093911L;
            // The key is spread big-endian across eight bytes: rawKey[0] is the top byte, and
            // rawKey[i] is byte i counted from the top. For example, 0x0102030405060708 gives the
            // bytes 01 through 08.
            final long decryptKey = LegacyTaskRunner.cipherKey ^ 0x6ec1706a3cf8f350L;
            final Cipher decryptCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final byte[] rawKey = new byte[8];
            rawKey[0] = (byte)(decryptKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                rawKey[i] = (byte)(decryptKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            decryptCipher.init(2, factory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            final int size = 1;
            int i = 0;
        entries:
            while (i < size) {
                switch (i) {
                    case 0: {
                        // Fills encodedStrings slots 0 to 2 from the decode helpers, then advances
                        // i and goes back to the loop test.
                        LegacyTaskRunner.encodedStrings[0] = StringBank.decode("", (byte) 2, 70);
                        LegacyTaskRunner.encodedStrings[1] = StringVault.decode("", (byte) 2, 67);
                        LegacyTaskRunner.encodedStrings[2] = StringPool.decode("", (byte) 2, 68);
                        while (true) {
                            ++i;
                            continue entries;
                        }
                    }
                    case 1: {
                        LegacyTaskRunner.encodedStrings[0] = StringTable.decode("", (byte) 2, 65);
                        LegacyTaskRunner.encodedStrings[1] = StringStore.decode("", (byte) 2, 68);
                        LegacyTaskRunner.encodedStrings[2] = StringCache.decode("", (byte) 2, 68);
                        ++i;
                        continue entries;
                    }
                    case 2: {
                        LegacyTaskRunner.encodedStrings[0] = StringSource.decode("", (byte) 2, 70);
                        ++i;
                        continue entries;
                    }
                    default: {
                        ++i;
                        continue entries;
                    }
                    case 4: {
                        LegacyTaskRunner.encodedStrings[0] = StringPool.decodeFallback("", (byte) 2, 67);
                        ++i;
                        continue entries;
                    }
                }
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Links cell 0 on first use and afterwards calls the cached call site's target with (index,
     * key), giving the decrypted message at that index.
     */
    private static String linkMessageA(final int index, final long key) {
        CallSiteCache c = CallSiteCache.cells.get(0);
        if (c == null) {
            try {
                // site checks that the linked target has exactly decodeType, (int, long) to
                // String, which invokeExact below depends on.
                c = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                c = CallSiteCache.keep(0, null, err);
            }
        }
        try {
            return (String)((CallSite)c.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            // Exceptions from the target, such as checked cipher exceptions, propagate unwrapped
            // through pass.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Looks up a static method of this class with bootstrapType once and caches it in cell 1.
     * Reflective failures are stored as the matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache c = CallSiteCache.cells.get(1);
        if (c == null) {
            try {
                c = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(LegacyTaskRunner.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException err) {
                c = CallSiteCache.keep(1, null, CallSiteCache.failure(err));
            }
            catch (LinkageError err2) {
                c = CallSiteCache.keep(1, null, err2);
            }
        }
        return (MethodHandle)c.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decodeType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Same as linkMessageA but uses cell 2, so its call site is linked separately.
     */
    private static String linkMessageB(final int index, final long key) {
        CallSiteCache c = CallSiteCache.cells.get(2);
        if (c == null) {
            try {
                c = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                c = CallSiteCache.keep(2, null, err);
            }
        }
        try {
            return (String)((CallSite)c.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as linkMessageA but uses cell 3.
     */
    private static String linkMessageC(final int index, final long key) {
        CallSiteCache c = CallSiteCache.cells.get(3);
        if (c == null) {
            try {
                c = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                c = CallSiteCache.keep(3, null, err);
            }
        }
        try {
            return (String)((CallSite)c.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    LegacyTaskRunner(final boolean async, final Runnable runnable) {
        this.async = async;
        this.runnable = runnable;
    }

    /**
     * The lambda captures this, so the consumer receives this runner as its handle and can, for
     * example, call shutdown from inside the task.
     */
    LegacyTaskRunner(final boolean async, final Consumer<ConnectionHandle> task) {
        this.async = async;
        this.runnable = (() -> task.accept(this));
    }

    /**
     * Does nothing and still returns this when the plugin is disabled. The millisecond value is
     * divided with integer division, so delays shorter than the divisor become zero ticks.
     */
    public LegacyTaskRunner scheduleDelayed(final JavaPlugin plugin, final long delay, final TimeUnit unit) {
        if (plugin.isEnabled()) {
            // A non-null task means this runner was already scheduled; shutdown does not clear it,
            // so a runner can never be scheduled twice, even after it is cancelled.
            if (this.task != null) {
                throw new IllegalStateException(linkMessageB(LegacyTaskRunner.errorIndexB, LegacyTaskRunner.errorKeyA));
            }
            this.task = (this.async ? plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, this.runnable, unit.toMillis(delay) / LegacyTaskRunner.asyncLaterDivisor) : plugin.getServer().getScheduler().runTaskLater(plugin, this.runnable, unit.toMillis(delay) / LegacyTaskRunner.syncLaterDivisor));
        }
        return this;
    }

    /**
     * Delay and period are converted separately, each by its own divisor chosen by sync or async
     * mode; both are truncated by integer division.
     */
    public LegacyTaskRunner scheduleRepeating(final JavaPlugin plugin, final long delay, final long period, final TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (this.task != null) {
                throw new IllegalStateException(linkMessageA(LegacyTaskRunner.errorIndexC, LegacyTaskRunner.errorKeyB));
            }
            this.task = (this.async ? plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, this.runnable, unit.toMillis(delay) / LegacyTaskRunner.asyncTimerDelayDivisor, unit.toMillis(period) / LegacyTaskRunner.asyncTimerPeriodDivisor) : plugin.getServer().getScheduler().runTaskTimer(plugin, this.runnable, unit.toMillis(delay) / LegacyTaskRunner.syncTimerDelayDivisor, unit.toMillis(period) / LegacyTaskRunner.syncTimerPeriodDivisor));
        }
        return this;
    }

    /**
     * Runs the task on the next scheduler pass, on the main thread or async depending on the mode,
     * with the same enabled check and single-schedule rule as the other schedule methods.
     */
    public LegacyTaskRunner schedule(final JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            if (this.task != null) {
                throw new IllegalStateException(linkMessageC(LegacyTaskRunner.errorIndexA, LegacyTaskRunner.encodedKeyTwo ^ LegacyTaskRunner.encodedKeyOne));
            }
            this.task = (this.async ? plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this.runnable) : plugin.getServer().getScheduler().runTask(plugin, this.runnable));
        }
        return this;
    }

    /**
     * Cancels every task the plugin owns with the scheduler, not only those created through this
     * class.
     */
    static void cancelAll(final JavaPlugin plugin) {
        plugin.getServer().getScheduler().cancelTasks(plugin);
    }

    @Override
    public Runnable createTask() {
        // Returns the same Runnable that is handed to the scheduler, so running it directly runs
        // the task body.
        return this.runnable;
    }

    @Override
    public boolean isActive() {
        // Reports the cancelled flag that shutdown sets.
        return this.cancelled;
    }

    @Override
    public void shutdown() {
        if (this.task != null) {
            this.task.cancel();
        }
        // The flag is taken from a static value rather than a literal, and it is set even when no
        // task was ever scheduled.
        this.cancelled = (LegacyTaskRunner.cancelFlagValue != 0);
    }

    @Override
    public boolean isClosed() {
        // The result depends only on the mode and the low bit of that mode's static mask, not on
        // this instance's task.
        return this.async ? ((LegacyTaskRunner.asyncMask & 0x1) != 0x0) : ((LegacyTaskRunner.syncMask & 0x1) != 0x0);
    }

    @Override
    public <T> T unwrap() {
        // Returns the BukkitTask, or null before scheduling or when the plugin was disabled. The
        // cast is unchecked, so a wrong T fails only where the caller uses the value.
        return (T)this.task;
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    // Call site bootstrap binding to the string decoder below.
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            // Resolves a static method of this class whose descriptor is decoded from StringVault,
            // adapts it to the requested type with asType, and wraps it in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(LegacyTaskRunner.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringVault.decode("", (byte) 97, 67), LegacyTaskRunner.class.getClassLoader())).asType(type));
        }
        catch (Exception e) {
            // Any lookup failure is reported as a RuntimeException whose message includes the
            // requested name and type.
            throw new RuntimeException(StringStore.decode("", (byte) 97, 68) + name + StringDepot.decode("", (byte) 97, 66) + type.toString(), e);
        }
    }

    // Looked up by name from the call site bootstrap; decrypts and caches the string at the given index.
    private static String a(final int id, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key passed by the caller is XORed with two constants before use, so the same string
        // needs the matching caller key to decrypt correctly.
        final long actualKey = key ^ 0x5DL ^ 0x6ec1706a3cf8f350L;
        // Each index is decrypted at most once per successful call; later calls return the cached
        // text. id must be valid for both decodedStrings and encodedStrings.
        if (LegacyTaskRunner.decodedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                throw new RuntimeException(StringDepot.decodeFailure("", (byte) 18, 69));
            }
            final byte[] rawKey = new byte[8];
            rawKey[0] = (byte)(actualKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                rawKey[i] = (byte)(actualKey << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored string, decrypts it with the key derived above and reads
            // the bytes as UTF-8.
            LegacyTaskRunner.decodedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(LegacyTaskRunner.encodedStrings[id])), StandardCharsets.UTF_8);
        }
        return LegacyTaskRunner.decodedStrings[id];
    }
}
