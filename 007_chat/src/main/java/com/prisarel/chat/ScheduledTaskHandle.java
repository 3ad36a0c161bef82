/*
 * Wraps a Runnable, or a Consumer that receives this handle, and submits it once to the BungeeCord
 * proxy scheduler, keeping the returned ScheduledTask so reset can cancel it. Each scheduling
 * method throws IllegalStateException if a task is already held. That exception's message comes
 * from a lazily linked method handle that decrypts one entry of a static string table. The static
 * initializer sizes both string tables and fills eString before any message lookup, and decrypted
 * text is cached per index in dString. Linkage caches linked handles and link failures in four
 * atomic cells.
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
import java.security.spec.AlgorithmParameterSpec;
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

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class ScheduledTaskHandle implements SqlOptions {

    /**
     * These index and key fields feed the message lookups in runAsync, scheduleDelayed and
     * scheduleRepeating; each long key is XORed again inside a before it becomes cipher key
     * material.
     */
    private static long runAsyncKey = Long.reverse(7517179593598387048L);
    private static int runAsyncIndex = Integer.reverse(0);
    private static long runAsyncKeyMask = Long.reverse(7205759403792793600L);
    private static int delayedIndex = 67108864 >>> 26 | 67108864 << -26;
    private static long delayedKey = Long.reverse(887880942109016936L);
    private static int repeatingIndex = 256 >>> 71 | 256 << -71;
    private static int repeatingIndexMask = (-1 >>> 224 | -1 << ~224 + 1) & ~0;
    private static long repeatingKey = Long.reverse(887880942109016936L);
    /**
     * isDone and reset compare doneFlag and cancelledFlag against zero instead of storing
     * booleans.
     */
    private static int doneFlag = (0 >>> 172 | 0 << ~172 + 1) & ~0;
    private static int cancelledFlag = Integer.reverse(Integer.MIN_VALUE);
    /**
     * These sizes set the lengths of dString and eString, so any lookup index must stay below them
     * or array access throws.
     */
    private static int decryptedSize = Integer.reverse(-1073741824);
    private static int encryptedSize = Integer.reverse(-1073741824);
    private static String[] dString;
    private static String[] eString;

    /**
     * Assigned in initStrings and XORed with a fixed constant to give the 64-bit key material for
     * the initializer's cipher.
     */
    private static long seed;

    static {
        // Field initializers above run before this block, so the sizes are already set; both
        // arrays must exist before initStrings writes into eString.
        dString = new String[decryptedSize];
        eString = new String[encryptedSize];
        initStrings();
    }

    private static void initStrings() {
        try {
            seed = 1640151101934553622L;
            long unique = seed ^ 0x372e3b94dd299021L;

            Cipher dc = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory sc = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            // The IV is eight zero bytes, the same as the one used in a.
            byte[] DEFAULT_IV = new byte[8];
            byte[] sKey = new byte[8];
            // Byte i is (unique << 8*i) >>> 56, taking bytes from most to least significant; for
            // 0x0102030405060708 the key bytes would be 01, 02, … 08.
            sKey[0] = (byte) (unique >>> 56);
            for (int i = 1; i < 8; i++) sKey[i] = (byte) (unique << i * 8 >>> 56);

            SecretKey si = sc.generateSecret(new DESKeySpec(sKey));
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(DEFAULT_IV);

            dc.init(Cipher.DECRYPT_MODE, si, paramSpec);

            // Only the first batch of encrypted strings is loaded
            int count = 1;
            // With count at 1 only case 0 executes, filling slots 0 to 2; the other cases would
            // overwrite those same slots.
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 2:
                        eString[0] = DescriptorDecoder.D("", (byte) 33, 68);
                        break;
                    case 1:
                        eString[0] = StringDecoder29.F("", (byte) 33, 70);
                        eString[1] = ClickStringDecryptor.D("", (byte) 33, 68);
                        eString[2] = StringDecoderD.C("", (byte) 33, 67);
                        break;
                    case 4:
                        eString[0] = DefaultKeys.C("", (byte) 33, 67);
                        break;
                    case 0:
                        eString[0] = StringDecoderQ.B("", (byte) 33, 66);
                        eString[1] = MethodTypeDecoder.F("", (byte) 33, 70);
                        eString[2] = CipherInitErrors.E("", (byte) 33, 69);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any checked exception from cipher setup escapes the static initializer unwrapped, so
            // class initialization fails and the class cannot be used.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast makes the compiler treat the throw as unchecked, while at run time the
     * original throwable propagates unchanged; the return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Null until one of the three scheduling methods succeeds, and no method here clears it, so
     * each handle schedules at most once.
     */
    private ScheduledTask task;
    private final Runnable runnable;
    /**
     * Written only by reset.
     */
    private boolean cancelled;

    @Override
    public <T> T getValue() {
        return (T) task;
    }

    @Override
    public Runnable getRefreshTask() {
        return runnable;
    }

    ScheduledTaskHandle(Consumer<SqlOptions> consumer) {
        // The lambda captures this, so every time the scheduled runnable fires the consumer
        // receives this handle and can reset it.
        this.runnable = () -> consumer.accept(this);
    }

    ScheduledTaskHandle(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean isEnabled() {
        // Reports the value reset last stored; false before reset is ever called.
        return cancelled;
    }

    @Override
    public boolean isDone() {
        // Depends only on the static doneFlag, so every instance gives the same answer.
        return doneFlag != 0;
    }

    public ScheduledTaskHandle runAsync(Plugin plugin) {
        // The guard keeps a second call from replacing and losing the earlier ScheduledTask;
        // runAsyncSite builds the message text from an index and a key.
        if (task != null) throw new IllegalStateException(runAsyncSite(runAsyncIndex, runAsyncKey ^ runAsyncKeyMask));

        task = plugin.getProxy().getScheduler().runAsync(plugin, runnable);
        return this;
    }

    @Override
    public void reset() {
        // The flag is stored even when nothing was scheduled; cancel is skipped for a null task,
        // so reset on an unscheduled handle only changes the flag.
        cancelled = cancelledFlag != 0;

        if (task != null) task.cancel();
    }

    public ScheduledTaskHandle scheduleDelayed(Plugin plugin, long delay, TimeUnit unit) {
        if (task != null) throw new IllegalStateException(scheduleDelayedSite(delayedIndex, delayedKey));

        // The runnable runs once after delay, measured in unit.
        task = plugin.getProxy().getScheduler().schedule(plugin, runnable, delay, unit);
        return this;
    }

    public ScheduledTaskHandle scheduleRepeating(Plugin plugin, long delay, long period, TimeUnit unit) {
        if (task != null) throw new IllegalStateException(scheduleRepeatingSite(repeatingIndex & repeatingIndexMask, repeatingKey));

        // The first run comes after delay, then one every period, both measured in unit.
        task = plugin.getProxy().getScheduler().schedule(plugin, runnable, delay, period, unit);
        return this;
    }

    // Looked up by name from the bootstrap method
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Two XORs turn the caller's key into the 64-bit key material, which is then split into
        // eight key bytes in the same way as in initStrings.
        key = key ^ 0x26L ^ 0x372e3b94dd299021L;
        // Decryption runs only on the first request for an index; later calls return the cached
        // dString entry.
        if (dString[index] == null) {
            Cipher dc;
            SecretKeyFactory sc;
            try {
                dc = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                sc = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory becomes a RuntimeException whose
                // message is produced by HoverStringDecryptor.
                throw new RuntimeException(HoverStringDecryptor.E("", (byte) 65, 69));
            }

            byte[] sKey = new byte[8];
            sKey[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) sKey[i] = (byte) (key << i * 8 >>> 56);

            SecretKey si = sc.generateSecret(new DESKeySpec(sKey));
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[8]);
            dc.init(Cipher.DECRYPT_MODE, si, paramSpec);

            // The eString entry is Base64-decoded, decrypted with a zero IV and read as UTF-8; a
            // null entry makes the Base64 decoder throw NullPointerException.
            dString[index] = new String(dc.doFinal(Base64.getDecoder().decode(eString[index])), StandardCharsets.UTF_8);
        }
        return dString[index];
    }

    // Links a call site to the string decryptor
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found static method is adapted with asType to the call site's requested type and
            // wrapped in a MutableCallSite, so its target matches what invokeExact expects.
            return new MutableCallSite(lookup.findStatic(ScheduledTaskHandle.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.E("", (byte) 52, 69), ScheduledTaskHandle.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup failure is rethrown with the requested name and type in the message,
            // keeping the original exception as cause.
            throw new RuntimeException(KeyDecoder.F("", (byte) 52, 70) + name + StringDecoderM.F("", (byte) 52, 70) + type.toString(), e);
        }
    }

    private static String runAsyncSite(int index, long key) {
        // Cell 0 caches this site; the first call links it through the bootstrap handle in cell 1,
        // and a LinkageError is stored so later calls rethrow it instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long) returning String, which
            // Linkage.site checks against decryptType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            // Any throwable from the call, checked or not, is rethrown unchanged.
            throw Linkage.pass(t);
        }
    }

    private static String scheduleDelayedSite(int index, long key) {
        // Same linking pattern as runAsyncSite, cached in cell 2.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String scheduleRepeatingSite(int index, long key) {
        // Same linking pattern as runAsyncSite, cached in cell 3.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle; reflective failures are turned into LinkageErrors by
        // failure so they are cached and rethrown like linkage errors.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ScheduledTaskHandle.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters in order: Lookup, String, MethodType, returning Object.
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        // The same (int, long) to String shape as a and the three site methods.
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static final class Linkage {

        /**
         * Cell 0 holds the runAsync site, 1 the bootstrap handle, 2 the delayed site and 3 the
         * repeating site.
         */
        private static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(4);
        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty cell, so when threads race the first stored
            // Linkage wins and every caller gets that one back.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        private Object get() {
            // A stored failure is thrown on every get, so a failed link fails the same way each
            // time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        private static CallSite site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                // args[2] is the MethodType the site methods pass, so the returned target must
                // have exactly that type.
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return (CallSite) callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; its result
                // is passed through an identity handle for the class in args[2].
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned directly; otherwise IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError, and anything else to IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError link = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                link = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                link = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                link = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the underlying cause if there is one, else the exception
            // itself.
            link.initCause(e.getCause() == null ? e : e.getCause());
            return link;
        }

        /**
         * The same unchecked-cast rethrow as the outer rethrow method, which lets the site methods
         * throw any throwable without declaring it.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            @SuppressWarnings("unchecked")
            T error = (T) cause;
            throw error;
        }
    }
}
