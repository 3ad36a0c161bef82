/*
 * Wraps a task body so that it can be scheduled once on a Velocity proxy's scheduler and then
 * cancelled or inspected through the TaskHandle methods. The constructor turns a
 * Consumer<TaskHandle> into a Runnable that records the executing thread in the shared
 * runningThreads set for as long as the body runs. The static initializer must finish before any
 * of this works, because it sizes and fills the string tables and creates runningThreads. Error
 * messages for double scheduling come from method handles that are linked on first use and cached
 * in CallSiteLinkage cells, so a failed link is remembered rather than retried.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.scheduler.ScheduledTask;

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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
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

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class LoaderTask implements TaskHandle {

    private static int maskIntF;
    private static long driverIndex;
    private static long seedLongP;
    private static String[] encodedStrings;
    private static int driverMaskHigh;
    static Set<Thread> runningThreads;
    private static long baseTime;
    private static String[] decodedStrings;
    private static long driverKey;
    private static int decryptMask;
    /**
     * Null until one of the schedule methods runs. Each schedule method refuses to run when it is
     * already set, so an instance is scheduled at most once.
     */
    private ScheduledTask task;
    private static int zeroValue;
    private static int allBits;
    private boolean cancelled;
    private static int markerChar;
    /**
     * Built only by the Consumer constructor. getTask and the scheduler share this one instance,
     * so the thread tracking applies however the task is started.
     */
    private final Runnable runnable;
    private static int errorKeyLow;
    private static int indexStep;
    private static long cipherKey;

    @Override
    public void cancel() {
        // After static init, markerChar is 134217728 rotated right by 27 (123 mod 32), which is 1.
        // Before any schedule call only the flag changes, because there is no scheduler task to
        // cancel.
        this.cancelled = markerChar != 0;
        if (this.task != null) {
            this.task.cancel();
        }
    }

    // Resolved by name from bootstrap, so the name must stay "a".
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The cipher work runs only on the first request for a slot. Later calls return the cached
        // text, so each slot is decrypted at most once, provided the static initializer has filled
        // encodedStrings.
        long localKey = seed ^ 0x79L ^ 0x41951f8b33815417L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(ChatLiterals.decode("", (byte) 60, 65));
            }
            byte[] keyBytes = new byte[8];
            // keyBytes holds localKey split most significant byte first. For example,
            // 0x0102030405060708 becomes {01, 02, …, 08}, because each step shifts the wanted byte
            // to the top and then takes the top 8 bits.
            keyBytes[0] = (byte) (localKey >>> 56);
            for (int bitIndex = 1; bitIndex < 8; bitIndex++) {
                keyBytes[bitIndex] = (byte) (localKey << bitIndex * 8 >>> 56);
            }
            // The IV is eight zero bytes, so the key alone determines the output for a given
            // input.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Override
    public Runnable getTask() {
        return this.runnable;
    }

    @Override
    public boolean isRunning() {
        return indexStep != 0;
    }

    public LoaderTask scheduleDelayed(VelocityLoader loader, long delay, TimeUnit unit) {
        if (this.task != null) {
            // A second schedule call on the same instance ends here, and the message text is
            // fetched through the lazily linked handle in cell 0.
            throw new IllegalStateException(linkText(errorKeyLow, driverKey ^ baseTime));
        } else {
            this.task = loader.getServer().getScheduler().buildTask(loader, this.runnable).delay(delay, unit).schedule();
            return this;
        }
    }

    public LoaderTask scheduleRepeating(VelocityLoader loader, long delay, long period, TimeUnit unit) {
        if (this.task != null) {
            throw new IllegalStateException(linkRepeatingText(driverMaskHigh, seedLongP));
        } else {
            // The delay and the period are both read in the single given unit.
            this.task = loader.getServer().getScheduler().buildTask(loader, this.runnable).delay(delay, unit).repeat(period, unit).schedule();
            return this;
        }
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) {
        try {
            // The handle found is adapted to the call site's requested type with asType. If the
            // found method's type can't be converted to it, the failure lands in the catch below.
            return new MutableCallSite(lookup.findStatic(LoaderTask.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(BootstrapTextC.decode("", (byte) 110, 66), LoaderTask.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            // The wrapped message appends the requested method name and type, and the original
            // exception is kept as the cause.
            throw new RuntimeException(StringDecoderA.decode("", (byte) 110, 69) + methodName + ChatLiterals.decode("", (byte) 110, 65) + type.toString(), ex);
        }
    }

    private static void initStrings() {
        try {
            // The same 0x41951f8b33815417 mask that a() uses is applied here, so the two methods
            // derive their keys in the same way.
            cipherKey = -2076637570889728204L;
            long localKey = cipherKey ^ 0x41951f8b33815417L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (localKey >>> 56);
            for (int bitIndex = 1; bitIndex < 8; bitIndex++) {
                keyBytes[bitIndex] = (byte) (localKey << bitIndex * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Because count is 1, the loop runs only caseIndex 0, and that case fills all three
            // slots of encodedStrings.
            int count = 1;
            for (int caseIndex = 0; caseIndex < count; caseIndex++) {
                switch (caseIndex) {
                    case 0:
                        encodedStrings[0] = StringDecoderZ.decode("", (byte) 24, 70);
                        encodedStrings[1] = StringCipherK.decode("", (byte) 24, 67);
                        encodedStrings[2] = StringCipherZ.decode("", (byte) 24, 70);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderU.decode("", (byte) 24, 68);
                        encodedStrings[1] = StringCipherZ.unscramble("", (byte) 24, 69);
                        encodedStrings[2] = StringDecryptorB.decode("", (byte) 24, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StringCipherB.decode("", (byte) 24, 68);
                        break;
                    case 4:
                        encodedStrings[0] = StringEncryptorM.decode("", (byte) 24, 70);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // The original throwable leaves the static initializer unwrapped, because rethrow only
            // casts it.
            throw rethrow(thrown);
        }
    }

    @Override
    public <T> T provide() {
        // This is an unchecked cast of the scheduler task. Before scheduling it returns null, and
        // a mismatched T fails only where the caller uses the result.
        return (T) this.task;
    }

    public LoaderTask schedule(VelocityLoader loader) {
        if (this.task != null) {
            throw new IllegalStateException(linkImmediateText(zeroValue & allBits, driverIndex));
        } else {
            // This schedules the task with no delay or repeat. Like the other two schedule
            // methods, it stores the result so that cancel and provide can reach it.
            this.task = loader.getServer().getScheduler().buildTask(loader, this.runnable).schedule();
            return this;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked throwables pass through undeclared and
        // unwrapped. The RuntimeException return type only lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }

    private static String linkText(int code, long key) {
        // Cell 0 caches either the linked CallSite or the LinkageError from the first attempt.
        // Later calls reuse that entry, so a failure rethrows the same error.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String, and site() checks
            // this before the entry is cached.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>pass(thrown);
        }
    }

    private static MethodHandle linkHandle() {
        // Cell 1 holds the bootstrap handle that is shared by the three text methods. The lookup
        // expects a static method taking Lookup, String and MethodType and returning Object.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(LoaderTask.class, "", linkLookupType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError so that they can
                // be cached and rethrown like JVM link errors.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType linkLookupType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType linkStringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String linkRepeatingText(int code, long key) {
        // This uses the same pattern as linkText, but with cell 2, so the handle used by
        // scheduleRepeating is cached on its own.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>pass(thrown);
        }
    }

    private static String linkImmediateText(int code, long key) {
        // This uses the same pattern as linkText, but with cell 3, which serves schedule.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>pass(thrown);
        }
    }

    LoaderTask(Consumer<TaskHandle> consumer) {
        // The finally block removes the thread even when the consumer throws, so runningThreads
        // holds only threads that are running a body right now. The consumer receives this handle,
        // so the body can cancel its own task.
        this.runnable = () -> {
            try {
                runningThreads.add(Thread.currentThread());
                consumer.accept(this);
            } finally {
                runningThreads.remove(Thread.currentThread());
            }
        };
    }

    static {
        // Order matters here. The arrays must exist before initStrings writes encodedStrings, and
        // runningThreads must exist before any task runs.
        zeroValue = Integer.reverse(0);
        allBits = Integer.reverse(-1);
        driverIndex = Long.reverse(-5549340886599306041L);
        errorKeyLow = (16384 >>> 110 | 16384 << -110) & ~0;
        driverKey = Long.reverse(3241685586027902151L);
        baseTime = Long.reverse(-7061644215716937728L);
        driverMaskHigh = Integer.reverse(1073741824);
        seedLongP = Long.reverse(-5549340886599306041L);
        indexStep = Integer.reverse(Integer.MIN_VALUE);
        markerChar = 134217728 >>> 123 | 134217728 << -123;
        decryptMask = Integer.reverse(-1073741824);
        // Java masks int shift counts to five bits, so this is 24 rotated right by 3, which is 3.
        // decryptMask is also 3 (the bit reverse of 0xC0000000), so both string tables have three
        // slots.
        maskIntF = 24 >>> 35 | 24 << -35;
        decodedStrings = new String[decryptMask];
        encodedStrings = new String[maskIntF];
        initStrings();
        runningThreads = ConcurrentHashMap.newKeySet();
    }

    private static final class CallSiteLinkage {
        /**
         * There are four slots: 0 for linkText, 1 for the shared bootstrap handle, 2 for
         * linkRepeatingText and 3 for linkImmediateText.
         */
        static final AtomicReferenceArray<LoaderTask.CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LoaderTask.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored in a cell. A thread that loses a race
            // gets back the winner's entry, not its own.
            cells.compareAndSet(cell, null, new LoaderTask.CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A cached failure is thrown again on every access, not retried.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    // arguments[2] is the requested MethodType. A call site whose target type
                    // differs is rejected here, so invokeExact never sees a mismatched handle.
                    if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return made;
                }
            } catch (Error error) {
                // Errors such as the WrongMethodTypeException above pass through unchanged. Any
                // other throwable is wrapped in BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap handle must take at least two parameters, and its first must be
                // Lookup. Otherwise the call fails before invoking it.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    // The identity handle for the class in arguments[2] converts the bootstrap's
                    // result to that type, so a value of the wrong type fails here.
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // An underlying LinkageError is returned as is. For example, a NoSuchMethodException
            // without a cause becomes a NoSuchMethodError whose cause is that exception.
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
}
