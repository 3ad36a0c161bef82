/*
 * Wraps a Runnable, or a Consumer of this handle, into a body that brackets every run with
 * TaskScope begin and end, and keeps a stack frame string from construction as its name. One of
 * three methods hands that body to the BungeeCord proxy scheduler; a second call while a task is
 * held throws IllegalStateException. Each error message comes from a call site linked lazily
 * through Linkage, whose target is the static decoder a. The static initializer fills
 * encryptedStrings, and a decrypts one entry per index and caches it. reload cancels any held task
 * and sets the flag that isEnabled returns.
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

public class PluginTask implements PluginTaskHandle {

    /**
     * Stack frame text taken when the object is built, returned by getName.
     */
    private final String origin;
    /**
     * The wrapped work; the same lambda is passed to whichever scheduler method runs.
     */
    private final Runnable body;
    private static int frameIndex = 67108864 >>> 89 | 67108864 << -89;
    private static int originIndex = Integer.reverse(1073741824);
    /**
     * Written only by reload and read by isEnabled.
     */
    private boolean cancelled;
    private static int cancelledFlag = (8192 >>> 237 | 8192 << ~237 + 1) & ~0;
    /**
     * Null until a scheduling method runs; each scheduling method checks it first, so one instance
     * is scheduled at most once.
     */
    private ScheduledTask task;

    @Override
    public <T> T supply() {
        // Unchecked cast to whatever T the caller infers, so a wrong type fails with
        // ClassCastException at the caller's assignment; before scheduling it returns null.
        return (T) task;
    }

    @Override
    public boolean isEnabled() {
        return cancelled;
    }

    PluginTask(TaskScope taskScope, Runnable runnable) {
        // Records where this task was created
        origin = new Exception().getStackTrace()[frameIndex].toString();
        // Reports the run to the scope around the actual work
        body = () -> {
            // The finally block makes end run even when the work throws, so every begin is matched
            // by an end.
            try {
                taskScope.begin(PluginTask.this);
                runnable.run();
            } finally {
                taskScope.end(PluginTask.this);
            }
        };
    }

    private static int offsetA = 0 >>> 168 | 0 << ~168 + 1;
    private static int keyMask = (-1 >>> 5 | -1 << ~5 + 1) & ~0;
    private static int encryptedCount = Integer.reverse(-1073741824);
    private static int decodedCount = (24 >>> 163 | 24 << -163) & ~0;
    private static long keySeed = Long.reverse(3739502873481174343L);
    /**
     * One slot per index used by a, filled on first use and read afterwards.
     */
    private static String[] decodedCache = new String[decodedCount];

    /**
     * Runs once from the static initializer; any failure leaves through rethrow, so the class
     * fails to initialize.
     */
    private static void decryptStrings() {
        try {
            seedA = -2108909072730904591L;
            // seedA is assigned just above, so this key depends only on the two literals.
            long s = seedA ^ 0x7c548d89b0a98d10L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance((new String(new byte[]{}, StandardCharsets.UTF_8)));
            byte[] tb = new byte[8];
            // Splits s into eight bytes, most significant first: shifting left by 8k drops the
            // higher bytes and >>> 56 keeps the next one, so s = 0x0102030405060708 gives tb = {1,
            // 2, 3, 4, 5, 6, 7, 8}.
            tb[0] = (byte) (s >>> 56);
            tb[1] = (byte) ( (s << 8) >>> 56 );
            tb[2] = (byte) ( (s << 16) >>> 56 );
            tb[3] = (byte) ( (s << 24) >>> 56 );
            tb[4] = (byte) ( (s << 32) >>> 56 );
            tb[5] = (byte) ( (s << 40) >>> 56 );
            tb[6] = (byte) ( (s << 48) >>> 56 );
            tb[7] = (byte) ( (s << 56) >>> 56 );
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(tb)), new IvParameterSpec(new byte[8]));
            // switchCount is 1, so only i = 0 runs and only case 0 stores its three entries.
            for (int switchCount = 1, i = 0; i < switchCount; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoderC.decipher("",(byte) 108, 67);
                        encryptedStrings[1] = StringDecoderB2.decode("",(byte) 108, 66);
                        encryptedStrings[2] = StringDecoderB2.unmask("",(byte) 108, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderE.unscramble("",(byte) 108, 68);
                        encryptedStrings[1] = StringDecoderB2.reveal("",(byte) 108, 70);
                        encryptedStrings[2] = StringDecoderE2.reveal("",(byte) 108, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderG.decode("",(byte) 108, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = SoundStrings.decode("",(byte) 108, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions pass through without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Runs the body once after the delay and returns this for chaining.
     */
    public PluginTask scheduleDelayed(Plugin plugin, long delay, TimeUnit unit) {
        if (task != null) {
            // The message comes from delayedErrorMessage, with key seedD ^ seedC.
            throw new IllegalStateException(delayedErrorMessage(errorOffset, seedD ^ seedC));
        }
        task = plugin.getProxy().getScheduler().schedule(plugin, body, delay, unit);
        return this;
    }

    private static int errorOffset = 16777216 >>> 24 | 16777216 << -24;
    private static int errorIndex = 512 >>> 72 | 512 << -72;
    private static long seedA;
    private static long seedB = Long.reverse(3739502873481174343L);
    private static long seedC = Long.reverse(-4899916394579099648L);
    private static long seedD = Long.reverse(-8077942548739007161L);
    /**
     * Static fields initialize in textual order, so this array and decodedCache must stay above
     * the static block below, or decryptStrings would find them null.
     */
    private static String[] encryptedStrings = new String[encryptedCount];

    static {
        // Runs after every static field above has its value.
        decryptStrings();
    }

    // Links call sites to the string decoder a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PluginTask.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE.decode("",(byte) 39, 66), PluginTask.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder16.unscramble("",(byte) 39, 68) + name + StringDecoderH.decode("",(byte) 39, 66) + type.toString(), e);
        }
    }

    /**
     * Runs the body once on the scheduler's async pool.
     */
    public PluginTask startAsync(Plugin plugin) {
        if (task != null) {
            // Index offsetA & keyMask and key keySeed are passed unchanged to the linked decoder.
            throw new IllegalStateException(startErrorMessage(offsetA & keyMask, keySeed));
        }
        task = plugin.getProxy().getScheduler().runAsync(plugin, body);
        return this;
    }

    /**
     * The consumer gets this handle, so the work can call reload or supply on its own task while
     * it runs.
     */
    PluginTask(TaskScope taskScope, Consumer<PluginTaskHandle> consumer) {
        // Records where this task was created
        origin = new Exception().getStackTrace()[originIndex].toString();
        // Reports the run to the scope around the actual work
        body = () -> {
            try {
                taskScope.begin(PluginTask.this);
                consumer.accept(PluginTask.this);
            } finally {
                taskScope.end(PluginTask.this);
            }
        };
    }

    @Override
    public void reload() {
        // Before scheduling there is nothing to cancel, and only the flag is set.
        if (task != null) {
            task.cancel();
        }
        cancelled = cancelledFlag != 0;
    }

    @Override
    public String getName() {
        return origin;
    }

    // Found by its name "a" from the bootstrap method, so the name must stay
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The same two literal XORs are applied to every key, so callers pass a value that yields
        // the intended key only after them.
        long s = key ^ 0x3dL ^ 0x7c548d89b0a98d10L;
        String decoded = decodedCache[index];
        if (decoded == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderI.unscramble("",(byte) 43, 68));
            }
            byte[] tb = new byte[8];
            tb[0] = (byte) (s >>> 56);
            tb[1] = (byte) ( (s << 8) >>> 56 );
            tb[2] = (byte) ( (s << 16) >>> 56 );
            tb[3] = (byte) ( (s << 24) >>> 56 );
            tb[4] = (byte) ( (s << 32) >>> 56 );
            tb[5] = (byte) ( (s << 40) >>> 56 );
            tb[6] = (byte) ( (s << 48) >>> 56 );
            tb[7] = (byte) ( (s << 56) >>> 56 );

            // Same key layout and zero IV as in decryptStrings.
            cipher.init(2, factory.generateSecret(new DESKeySpec(tb)), new IvParameterSpec(new byte[8]));
            // Base64 decoding comes before decryption, and the plain bytes are read as UTF-8.
            decodedCache[index] = (new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8));
        }
        return decodedCache[index];
    }

    /**
     * First run after delay, then one run every period in the same unit.
     */
    public PluginTask scheduleRepeating(Plugin plugin, long delay, long period, TimeUnit unit) {
        if (task != null) {
            throw new IllegalStateException(repeatingErrorMessage(errorIndex, seedB));
        }
        task = plugin.getProxy().getScheduler().schedule(plugin, body, delay, period, unit);
        return this;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler needs no throws clause
     * while the original throwable is thrown unchanged; callers write throw rethrow(x) so flow
     * analysis sees the method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this message's call site; after the first call, the link and any LinkageError
     * are reused rather than retried.
     */
    private static String startErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int,long)String, which the String cast and the int
            // and long arguments give and which site checked against the target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // The decoder's exceptions propagate unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to the bootstrap method, shared by the three message methods.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(PluginTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError, so get can throw
                // them later without a checked exception.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)Object, the signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long)String, the signature of a and of every linked target.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as startErrorMessage, using cell 2.
     */
    private static String delayedErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Same scheme as startErrorMessage, using cell 3.
     */
    private static String repeatingErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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

    // Lazily linked call sites and handles, kept once per cell
    private static final class Linkage {
        /**
         * Cells 0, 2 and 3 hold call sites and cell 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first entry stored; a thread that loses the race gets the
         * winner's entry back, so all callers share one call site or one error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, not only the first.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name and type, so arguments[2] is the type the result's target
         * must equal exactly; Errors pass through, and other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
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
         * A LinkageError cause is returned as is; otherwise the later checks override
         * IncompatibleClassChangeError, so NoSuchMethodException becomes NoSuchMethodError with
         * the same message and the original cause chained.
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
         * Same rethrow trick as PluginTask.rethrow, used by the message methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
