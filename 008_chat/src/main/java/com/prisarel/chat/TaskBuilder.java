/*
 * Wraps a callback as a ChatHandler scheduled on the BungeeCord proxy scheduler. Each constructor
 * records a frame of the creating stack trace as the origin and builds a task that registers the
 * handler with a ResponseWaiter, runs the callback, and unregisters it in a finally block. A start
 * overload schedules that task exactly once per instance, and cancel sets the cancel flag and
 * stops the scheduled task. Error messages come from Base64 ciphertexts in encodedStrings,
 * decrypted and cached by `a`, which is reached through call sites linked lazily and stored in the
 * nested Linkage cells.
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

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class TaskBuilder implements ChatHandler {

    private static int encodedLength;
    /**
     * Decrypted text per index, filled on first request by `a`; null means not yet decrypted.
     */
    private static String[] decryptedCache;
    private static int keyF;
    private static long keyH;
    private static int zeroL;
    private static int stackIndex;
    private static int flagC;
    private static int flagD;
    private static long keyE;
    private static int keyI;
    private static long cipherKey;
    private static long keyJ;
    private static int zeroIndex = Integer.reverse(0x40000000);
    private static int disabledFlag;
    private static int decryptedLength;
    private static long keyG;
    /**
     * Text of the captured stack frame, returned unchanged by getOrigin.
     */
    private final String channelName;
    /**
     * Written only by cancel and read by isCancelled; false until cancel runs.
     */
    private boolean enabled;
    private final Runnable task;
    /**
     * Null until a start call succeeds; once set, every further start call throws.
     */
    private ScheduledTask scheduledTask;
    private static long keyRotatedH;
    /**
     * Base64 ciphertexts indexed the same way as decryptedCache.
     */
    private static String[] encodedStrings;

    /**
     * The consumer receives this handler, so the callback can query or cancel its own task.
     */
    TaskBuilder(ResponseWaiter responseWaiter, Consumer<ChatHandler> onFinish) {
        // A fresh Exception captures the current call stack; an index past the stack depth throws
        // ArrayIndexOutOfBoundsException.
        StackTraceElement trace = new Exception().getStackTrace()[stackIndex];
        channelName = trace.toString();

        // The handler is registered only while the callback runs, and the finally block removes it
        // even when the callback throws, so a failed run leaves nothing attached.
        task  = () -> {
            try {
                responseWaiter.addListener(this);
                onFinish.accept(this);
            } finally {
                responseWaiter.removeListener(this);
            }
        };
    }

    /**
     * Same flow as the consumer variant, but the frame index comes from zeroIndex rather than
     * stackIndex.
     */
    TaskBuilder(ResponseWaiter responseWaiter, Runnable onFinish) {
        StackTraceElement trace = new Exception().getStackTrace()[zeroIndex];
        channelName = trace.toString();

        task = () -> {
            try {
                responseWaiter.addListener(this);
                onFinish.run();
            } finally {
                responseWaiter.removeListener(this);
            }
        };
    }

    static {
        // Order matters here: the two array sizes are computed before the arrays at the end are
        // created, and initEncodedStrings runs last because it writes into encodedStrings.
        stackIndex = (0x10000000 >>> 59 | 0x10000000 << ~59 + 1) & ~0;
        flagC = Integer.reverse(0);
        flagD = Integer.reverse(-1);
        keyE = Long.reverse(-4019952412079278370L);
        keyF = (0x10 >>> 132 | 0x10 << -132) & ~0;
        // keyG and keyJ reverse the same literal, as do keyH and keyRotatedH, so decode0 and
        // decode1 receive the same key argument.
        keyG = Long.reverse(-4164067600155134242L);
        keyH = Long.reverse(1008806316530991104L);
        keyI = Integer.reverse(0x40000000);
        keyJ = Long.reverse(-4164067600155134242L);
        keyRotatedH = Long.reverse(1008806316530991104L);
        zeroL = Integer.reverse(0);
        disabledFlag = (0x80 >>> 199 | 0x80 << -199) & ~0;
        decryptedLength = (0x60 >>> 197 | 0x60 << ~197 + 1) & ~0;
        encodedLength = (0x300 >>> 200 | 0x300 << ~200 + 1) & ~0;
        // `a` indexes both arrays with one index, so a valid index must be below both lengths.
        decryptedCache = new String[decryptedLength];
        encodedStrings = new String[encodedLength];
        initEncodedStrings();
    }

    // Links the string call sites to the decryptor method, which is resolved by name
    private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            // asType adapts the resolved handle to the call site's requested type; an incompatible
            // type throws here and is wrapped below.
            MethodHandle handle = lookup.findStatic(TaskBuilder.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherU1.restore("", (byte) 9, 69), TaskBuilder.class.getClassLoader()));
            return new MutableCallSite(handle.asType(methodType));
        } catch (Exception exception) {
            // The failure message carries the requested name and type along with the original
            // exception.
            throw new RuntimeException(StringCipherN.decode("", (byte) 9, 69) + string + StringDecoderS.decode("", (byte) 9, 69) + methodType.toString(), exception);
        }
    }

    private static void initEncodedStrings() {
        try {
            cipherKey = 8893571385901870179L;
            long l;
            // The stored key is mixed with a constant before being split into key bytes.
            l = cipherKey ^ 0x2fbaf133cfdebf2aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian: for n = 1, (l << 8) >>> 56 isolates the
            // second-highest byte, and n = 7 isolates the lowest.
            keyBytes[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                keyBytes[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, ivParameterSpec);
            n = 1;
            // With n reset to 1, the loop runs step 0 only, which fills entries 0 to 2.
            for (int step = 0; step < n; step++) {
                switch (step) {
                    case 0:
                        TaskBuilder.encodedStrings[0] = StringDecoderL.decode("", (byte)110, 70);
                        TaskBuilder.encodedStrings[1] = StringCipherF.decode("", (byte)110, 70);
                        TaskBuilder.encodedStrings[2] = StringCipherE.decode("", (byte)110, 65);
                        break;
                    case 1:
                        TaskBuilder.encodedStrings[0] = StringScrambler.decode("", (byte)110, 65);
                        TaskBuilder.encodedStrings[1] = StringCipherU1.decode("", (byte)110, 67);
                        TaskBuilder.encodedStrings[2] = StringDecoderH.decode("", (byte)110, 69);
                        break;
                    case 2:
                        TaskBuilder.encodedStrings[0] = StringCipherU1.unmask("", (byte)110, 66);
                        break;
                    case 4:
                        TaskBuilder.encodedStrings[0] = StringUnmasker.decode("", (byte)110, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, checked or not, is rethrown unchanged and escapes the static
            // initializer, so the class fails to initialize.
            throw outerStaticMethod(throwable);
        }
    }

    @Override
    public <T> T getHandle() {
        // Returns null before any start call.
        return (T)this.scheduledTask;
    }

    @Override
    public boolean isCancelled() {
        return this.enabled;
    }

    /**
     * T is erased, so the cast does nothing at runtime and a checked throwable leaves without
     * being declared; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException outerStaticMethod(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    public boolean isSync() {
        // Depends only on a static constant, so every instance gives the same answer.
        return zeroL != 0;
    }

    @Override
    public void cancel() {
        // The flag is set before the null check, so isCancelled changes even when the task was
        // never started.
        this.enabled = disabledFlag != 0;
        if (this.scheduledTask != null) {
            this.scheduledTask.cancel();
        }
    }

    @Override
    public String getOrigin() {
        return this.channelName;
    }

    // Decrypts and caches the string at the given index; looked up by name from bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Caching is per index; two threads missing together both decrypt and store the same text.
        long l = key ^ 0x70L ^ 0x2fbaf133cfdebf2aL;
        if (decryptedCache[index] == null) {
            SecretKeyFactory secretKeyFactory;
            Cipher cipher;
            try {
                // A fresh cipher is obtained on each cache miss, and a lookup failure surfaces as
                // RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte)8, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                keyBytes[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, ivParameterSpec);
            // The entry is Base64-decoded, decrypted, then read as UTF-8; a null entry makes the
            // decoder throw NullPointerException.
            TaskBuilder.decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(TaskBuilder.encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return TaskBuilder.decryptedCache[index];
    }

    /**
     * Repeats every timer interval after the first delay and returns this for chaining.
     */
    public TaskBuilder start(Plugin plugin, long delay, long timer, TimeUnit unit) {
        if (this.scheduledTask != null) {
            throw new IllegalStateException(TaskBuilder.decode1(keyI, keyJ ^ keyRotatedH));
        }

        // The shared task is handed over, so listener registration happens on each run.
        this.scheduledTask = plugin.getProxy().getScheduler().schedule(plugin, task, delay, timer, unit);
        return this;
    }

    /**
     * Runs the task once after the delay.
     */
    public TaskBuilder start(Plugin plugin, long delay, TimeUnit unit) {
        if (this.scheduledTask != null) {
            throw new IllegalStateException(decode0(keyF, keyG ^ keyH));
        }

        this.scheduledTask = plugin.getProxy().getScheduler().schedule(plugin, task, delay, unit);
        return this;
    }

    /**
     * Runs the task once, straight away, on the scheduler's async pool.
     */
    public TaskBuilder start(Plugin plugin) {
        if (this.scheduledTask != null) {
            throw new IllegalStateException(decode2(TaskBuilder.flagC & TaskBuilder.flagD, TaskBuilder.keyE));
        }

        this.scheduledTask = plugin.getProxy().getScheduler().runAsync(plugin, task);
        return this;
    }

    /**
     * Cell 0 caches the linked call site, so bootstrapping happens once; a LinkageError is cached
     * too and rethrown by each later call.
     */
    private static String decode0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape that decoderType gives the
            // call site.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by all three decode methods; a reflective failure
     * becomes a LinkageError through failure before it is stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(TaskBuilder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameter list of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches the signature of `a`.
     */
    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decode0, but with its own cell 2.
     */
    private static String decode1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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
     * Same as decode0, but with cell 3.
     */
    private static String decode2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

    // Lazily linked call sites, each cell holding either the linked value or its linkage error
    private static final class Linkage {
        /**
         * Slots 0 to 3 belong to decode0, bootstrapHandle, decode1 and decode2.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first value stored wins; racing threads all read back the winner, so each cell
         * is fixed after its first store.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored failure is thrown again on every read instead of retrying linkage.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Arguments are (lookup, name, type); the result must be a CallSite whose target type
         * equals the requested type.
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

        /**
         * The bootstrap must take a Lookup first, and its result is passed through an identity
         * handle of the class in arguments[2], which casts it to that type.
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
         * An existing LinkageError cause is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            // Later checks override earlier ones; a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError whose cause is that exception.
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
         * Same unchecked rethrow as outerStaticMethod.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
