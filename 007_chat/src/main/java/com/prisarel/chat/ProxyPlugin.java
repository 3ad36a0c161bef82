/*
 * Schedules tasks through the loader and, at shutdown, waits for tracked threads before logging
 * and interrupting any that remain. Each schedule overload wraps a Runnable or a Consumer of
 * SqlOptions in a ScheduledLoaderTask and starts it at once, after a delay, or repeatedly. The
 * shutdown log text is built at run time: the two decrypt-site methods link a MutableCallSite
 * through bootstrap, whose target decrypts entries of the string table filled in the static
 * initializer and caches each result. Linked handles, sites and linkage errors are stored once per
 * slot in CallSiteLinkage.cells, so later calls reuse the first result.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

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

public class ProxyPlugin implements TaskScheduler {

    private final VelocityLoader loader;
    /**
     * Integer.reverse moves bit 30 to bit 1, so both tables hold 2 entries and indexes 0 and 1 are
     * the only valid ones.
     */
    private static final int decryptedCount = Integer.reverse(0x40000000);
    private static final int encryptedCount = Integer.reverse(0x40000000);
    /**
     * Parallel tables: encryptedStrings holds Base64 ciphertext, decryptedStrings caches the plain
     * text at the same index and stays null until that entry is first decrypted.
     */
    private static String[] encryptedStrings = new String[encryptedCount], decryptedStrings = new String[decryptedCount];
    private static long seed;

    // Fills the encrypted string table once the arrays exist.
    static {
        initStrings();
    }

    public ProxyPlugin(VelocityLoader loader) {
        this.loader = loader;
    }

    @Override
    public ScheduledLoaderTask schedule(boolean asyncPreferred, Runnable function) {
        // Starts the function through the loader with no delay and returns the task that start
        // produces.
        return new ScheduledLoaderTask(function).start(loader);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean asyncPreferred, Consumer<SqlOptions> consumer) {
        return new ScheduledLoaderTask(consumer).start(loader);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean asyncPreferred, Runnable function, long delay, TimeUnit timeUnit) {
        // Delay and its unit are forwarded unchanged to startDelayed.
        return new ScheduledLoaderTask(function).startDelayed(loader, delay, timeUnit);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean asyncPreferred, Consumer<SqlOptions> consumer, long delay, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(consumer).startDelayed(loader, delay, timeUnit);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean asyncPreferred, Runnable function, long delay, long perodic, TimeUnit timeUnit) {
        // Both delay and perodic are forwarded in timeUnit to startRepeating.
        return new ScheduledLoaderTask(function).startRepeating(loader, delay, perodic, timeUnit);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean asyncPreferred, Consumer<SqlOptions> consumer, long delay, long perodic, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(consumer).startRepeating(loader, delay, perodic, timeUnit);
    }

    private static void initStrings() {
        try {
            seed = -6180312882584395632L;
            // The 64-bit key material is the seed XORed with a fixed mask; only its eight bytes
            // feed the DES key below.
            long keyBits = seed ^ 0xE19473E83CE13661L;
            Cipher cipher = Cipher
                    .getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] b8vs = new byte[8];
            b8vs[0] = (byte) (keyBits >>> 56);
            // Splits keyBits into 8 bytes, most significant first: for i = 1 the left shift by 8
            // drops the top byte and >>> 56 keeps the next one.
            for (int i = 1; i < 8; i++) b8vs[i] = (byte) (keyBits << (i * 8) >>> 56);

            // The IV is eight zero bytes.
            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(b8vs)),
                    new IvParameterSpec(new byte[8]));
            // The loop runs once with i = 0, so the first branch fills slots 0 and 1 of the
            // two-entry table.
            for (int i = 0; i < 1; i++)
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringCodec.decode("", (byte) 32, 68);
                        encryptedStrings[1] = TextCodec.decode("", (byte) 32, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = StringMask.decode("", (byte) 32, 69);
                        encryptedStrings[1] = TextMask.decode("", (byte) 32, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringCodec.unpack("", (byte) 32, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringScrambler.decode("", (byte) 32, 70);
                        break;
                    default:
                        break;
                }
        } catch (Throwable t) {
            // Rethrows the failure without wrapping or declaring it, so initialization of this
            // class fails.
            throw Utils.sneakyThrow(t);
        }
    }

    // Decrypts and caches one entry of the string table; linked by name from the call site bootstrap.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's seed is XORed with two fixed masks to give the key bits, so the same seed
        // yields the same key each time.
        seed ^= 0x68L ^ 0xE19473E83CE13661L;
        // Decrypts only on the first request for an index; later calls return the cached text.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher
                        .getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory
                        .getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A missing algorithm becomes an unchecked exception.
                throw new RuntimeException(TextScrambler.decode("", (byte) 16, 68));
            }
            byte[] b8vs = new byte[8];
            b8vs[0] = (byte) (seed >>> 56);
            // Same most-significant-first byte split as in initStrings.
            for (int i = 1; i < 8; i++) b8vs[i] = (byte) (seed << (i * 8) >>> 56);
            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(b8vs)),
                    new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it, reads the bytes as UTF-8 and caches
            // the text before returning it.
            return decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Evaluates to 0, since shifting zero either way stays zero.
     */
    private static final int startIndex = 0x0 >>> 0x14 | 0x0 << -0x14;
    /**
     * Integer.reverse of the sign bit gives 1.
     */
    private static final int minTimeout = Integer.reverse(-0x80000000);
    /**
     * Reversing bits 61, 58 and 57 gives bits 2, 5 and 6, so the wait between checks is 4 + 32 +
     * 64 = 100 ms.
     */
    private static final long pollDelay = Long.reverse(0x2600000000000000L);
    /**
     * Bits 29 and 27 reverse to bits 2 and 4, giving 4 + 16 = 20 passes.
     */
    private static final int maxIterations = Integer.reverse(0x28000000);
    /**
     * The two shifts of -1 together rebuild all ones, so the mask is -1 and leaves any value
     * unchanged.
     */
    private static final int sentinelMask = (-0x1 >>> 0xb4 | -0x1 << -0xb4) & ~0x0;
    /**
     * Evaluates to 0.
     */
    private static final int prefixKey = (0x0 >>> 0x6f | 0x0 << -0x6f) & ~0x0;
    private static final long message = Long.reverse(2235635934927838293L);
    private static final long linkSeed = Long.reverse(2235635934927838293L);

    @Override
    public void cancel2() {
        // Bounded wait: up to 20 passes of 100 ms, about 2 seconds in all, while tracked threads
        // remain; once the set empties, the remaining passes end without sleeping.
        for (int i = startIndex; i < maxIterations; i++) {
            if (!ScheduledLoaderTask.runningThreads.isEmpty()) {
                try {
                    Thread.sleep(pollDelay);
                } catch (InterruptedException e) {
                    // An interrupt during the wait ends shutdown with an unchecked exception
                    // before the leftover threads are interrupted.
                    throw new RuntimeException(e);
                }
            }
        }

        // Threads still tracked after the wait are counted, reported and then interrupted.
        int leftOver = ScheduledLoaderTask.runningThreads.size();
        if (leftOver > 0) {
            // The message is prefix + count + suffix; site A is called with 0 and site B with
            // minTimeout & sentinelMask, which is 1 & -1 = 1.
            Logger2.log(decryptSiteA(prefixKey, message) + StringCipher.formatLong(leftOver) + decryptSiteB(minTimeout & sentinelMask, linkSeed));
            // Interrupting only signals the threads; this method does not wait for them to finish.
            ScheduledLoaderTask.runningThreads.forEach(Thread::interrupt);
        }
    }

    private static final class Utils {
        /**
         * Lets a checked Throwable escape a method that does not declare it: the cast to T is
         * erased, so no check happens at run time.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Links cell 0 on first use by running the bootstrap with this class's lookup and the (int,
     * long) to String type, then invokes the site's current target with both arguments.
     */
    private static String decryptSiteA(int placeholder, long constantValue) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrap, MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored in the cell too, so each later call rethrows the
                // same error without retrying.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the argument types and the String cast to match the site type
            // exactly, otherwise it throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(placeholder, constantValue);
        } catch (Throwable throwable) {
            // Any throwable from the target, or the cached error, is rethrown as is.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves and caches in cell 1 the static bootstrap handle shared by both sites.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandle resolved = MethodHandles.lookup().findStatic(ProxyPlugin.class, "", bootstrapType());
                linked = CallSiteLinkage.keep(1, resolved, null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError before being
                // cached.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Type of a standard bootstrap method: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] bootstrapTypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, bootstrapTypes);
    }

    /**
     * (int, long) returning String, the type both call sites are linked and invoked with.
     */
    private static MethodType decryptType() {
        Class<?>[] decryptTypes = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, decryptTypes);
    }

    /**
     * Same as decryptSiteA but with its own cell 2, so each site is linked and cached separately.
     */
    private static String decryptSiteB(int placeholder, long constantValue) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrap, MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(placeholder, constantValue);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the static method whose name is built from the byte array, with a type parsed from
     * a descriptor string, adapts it with asType to the requested type and wraps it in a
     * MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            MethodHandle resolved = caller.findStatic(ProxyPlugin.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringShuffler.decode("", (byte) 70, 69), ProxyPlugin.class.getClassLoader()));
            return new MutableCallSite(resolved.asType(type));
        } catch (Exception error) {
            // Failures become an unchecked exception whose message includes the requested name and
            // type, with the original as cause.
            throw new RuntimeException(TextShuffler.decode("", (byte) 70, 68) + name + StringTransform.decode("", (byte) 70, 70) + type.toString(), error);
        }
    }

    // Lazily links and caches the dynamic call sites used by this class.
    private static final class CallSiteLinkage {
        /**
         * Slots: 0 for site A, 1 for the bootstrap handle, 2 for site B.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);

        /**
         * Callers store either a value or an error, with the other null.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, so when two threads link at once the
            // first result wins and both return it through the re-read.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every call.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals the requested type in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object linked = bootstrap.invokeWithArguments(arguments);
                if (!(linked instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) linked).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return linked;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, invokes it,
         * and passes the result through identity of the class in arguments[2], which casts it to
         * that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: its cause if that already is one, else
         * the error matching IllegalAccess, NoSuchMethod or NoSuchField, with
         * IncompatibleClassChangeError for anything else.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError rethrow = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                rethrow = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                rethrow = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                rethrow = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original's cause when present, otherwise the exception
            // itself.
            rethrow.initCause(error.getCause() == null ? error : error.getCause());
            return rethrow;
        }

        /**
         * Same erased-cast rethrow as Utils.sneakyThrow; the return type only lets callers write
         * throw pass(t), since the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
