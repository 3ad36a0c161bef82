/*
 * Wraps a callback as a Runnable and hands it to the BungeeCord proxy scheduler once per instance,
 * to run now, after a delay or repeatedly; cancel sets a flag and cancels the scheduled task. The
 * message for a second start comes from a static table of encrypted strings, decrypted on first
 * request and cached per index. Each lookup method links a call site to the decrypting method
 * through bootstrap and keeps it, or its linkage error, in a Linkage cell, so later calls reuse
 * it. The static initializer must size both arrays before initEncryptedStrings fills them.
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

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@SuppressWarnings({
        "java:S1181"
})
public class PluginTask implements TaskHandle {
    // Built once per instance and handed to the scheduler by every start variant, so each
    // scheduled run calls the same callback.
    private final Runnable action;
    // Null until a start method succeeds; the start methods use it as a guard, so an instance can
    // be scheduled at most once.
    private ScheduledTask task;
    private boolean cancelled;

    private static long repeatingMessageKey;
    private static long repeatingMessageMask;
    private static int startMessageIndex = Integer.reverse(0);
    private static long startMessageKey = Long.reverse(-4035161150978737506L);
    private static int repeatingMessageIndex;
    private static int decodedCacheSize;
    private static long keySeed;
    private static long delayedMessageKey;
    private static int delayedMessageIndex;
    // Base64 ciphertexts, filled once by initEncryptedStrings and read by index in a.
    private static String[] encryptedStrings;
    private static int encryptedCount;
    private static long startMessageMask = Long.reverse(4035225266123964416L);
    // Cache of decrypted text with the same indexes as encryptedStrings; a null slot means that
    // string has not been decrypted yet.
    private static String[] decodedStrings;

    static {
        delayedMessageIndex = 65536 >>> 176 | 65536 << ~176 + 1;
        delayedMessageKey = Long.reverse(-1152857389461620066L);
        repeatingMessageIndex = 268435456 >>> 251 | 268435456 << -251;
        repeatingMessageKey = Long.reverse(-4035161150978737506L);
        repeatingMessageMask = Long.reverse(4035225266123964416L);
        decodedCacheSize = Integer.reverse(-1073741824);
        encryptedCount = (6 >>> 97 | 6 << ~97 + 1) & ~0;
        // Both arrays must exist before initEncryptedStrings runs, because it writes straight into
        // encryptedStrings.
        decodedStrings = new String[decodedCacheSize];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
    }

    PluginTask(Consumer<TaskHandle> callback) {
        // The lambda captures this, so the callback receives this handle and can, for example,
        // cancel itself from inside a repeating run.
        this.action = () -> callback.accept(this);
    }

    public PluginTask start(Plugin plugin) {
        if (task != null) {
            // A second start on the same instance is refused; the message is decrypted lazily,
            // with the key passed as startMessageKey XOR startMessageMask.
            throw new IllegalStateException(lookupStartMessage(startMessageIndex, startMessageKey ^ startMessageMask));
        }
        // runAsync runs the action once on the scheduler's thread pool, with no delay.
        task = plugin.getProxy().getScheduler().runAsync(plugin, action);
        return this;
    }

    public PluginTask startDelayed(Plugin plugin, long delay, TimeUnit unit) {
        if (task != null) {
            throw new IllegalStateException(lookupDelayedMessage(delayedMessageIndex, delayedMessageKey));
        }
        // Runs the action once after delay, measured in unit.
        task = plugin.getProxy().getScheduler().schedule(plugin, action, delay, unit);
        return this;
    }

    public PluginTask startRepeating(Plugin plugin, long delay, long period, TimeUnit unit) {
        if (task != null) {
            throw new IllegalStateException(lookupRepeatingMessage(repeatingMessageIndex,
                    repeatingMessageKey ^ repeatingMessageMask));
        }
        // First run after delay, then again every period, with both values in unit, until the task
        // is cancelled.
        task = plugin.getProxy().getScheduler().schedule(plugin, action, delay, period, unit);
        return this;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        // The flag is set even when nothing has been scheduled yet; in that case it is the only
        // effect.
        cancelled = true;
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public Runnable getTask() {
        return action;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T provide() {
        // Returns the BungeeCord ScheduledTask, or null before any start method has succeeded.
        return (T) task;
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void initEncryptedStrings() {
        try {
            keySeed = 8745196766168350739L;
            // The key bytes are taken from this value most significant byte first.
            long key = keySeed ^ 0xb1916ef98ed0e364L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Example: for key 0x1122334455667788, byte 0 is 0x11, and at index 1 the shift left
            // by 8 followed by >>> 56 leaves 0x22.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int slot = 0; slot < count; slot++) {
                switch (slot) {
                    case 0:
                        // Slot 0 writes indexes 0 to 2, so encryptedCount must be at least three
                        // or this throws ArrayIndexOutOfBoundsException.
                        encryptedStrings[0] = StartMessageData.decode("",
                                (byte) 111, 66);
                        encryptedStrings[1] = DelayedMessageData.decode("",
                                (byte) 111, 65);
                        encryptedStrings[2] = RepeatingMessageData.decode("",
                                (byte) 111, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = AlternateStartData.decode("",
                                (byte) 111, 69);
                        encryptedStrings[1] = AlternateDelayedData.decode("",
                                (byte) 111, 70);
                        encryptedStrings[2] = SharedStringData.decode("",
                                (byte) 111, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = SpareStartData.decode("",
                                (byte) 111, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = ExtraStartData.decode("",
                                (byte) 111, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable without wrapping it; from the static initializer,
            // anything that is not an Error reaches callers as ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    // Links the string call sites to the decoder method named "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String s, MethodType type) {
        try {
            // The handle is adapted with asType to the requested type, so the target type check in
            // Linkage.site passes when that type matches.
            return new MutableCallSite(lookup.findStatic(PluginTask.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorData.decode("",
                    (byte) 23, 69), PluginTask.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            // Any lookup failure becomes a RuntimeException whose message names the requested site
            // and its type.
            throw new RuntimeException(BootstrapErrorData.decode("",
                    (byte) 23, 65) + s + SharedStringData.decodeFragment("", (byte) 23, 67)
                    + type.toString(), ex);
        }
    }

    // Decrypts and caches the string at the given index; looked up by name from bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants before use, so only the matching key passed
        // at the call site yields the right DES key.
        long derivedKey = key ^ 0x1cL ^ 0xb1916ef98ed0e364L;
        // Decrypts only on the first request for an index; every later call returns the cached
        // text. An index outside either array throws ArrayIndexOutOfBoundsException.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(CipherErrorData.decode("",
                        (byte) 18, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (derivedKey << position * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, then decrypted, and the plaintext bytes are read
            // as UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String lookupStartMessage(int index, long key) {
        // Cell 0 holds this method's call site; the first call creates it and every later call
        // reuses it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                // The linkage error is cached as well, so every later call rethrows the same error
                // without trying again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape, which the argument types
            // and the String cast supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Throws whatever the target threw, unwrapped; writing throw here tells the compiler
            // the method cannot fall through.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle, which all three lookup methods share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(PluginTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError, so get rethrows
                // it on each later call.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String lookupDelayedMessage(int index, long key) {
        // Same scheme as lookupStartMessage, using cell 2.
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

    private static String lookupRepeatingMessage(int index, long key) {
        // Same scheme as lookupStartMessage, using cell 3.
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

    // Lazily resolved call sites and method handles, one cell each.
    private static final class Linkage {
        /**
         * Cell 0 holds the start call site, cell 1 the bootstrap handle, cell 2 the delayed call
         * site and cell 3 the repeating call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs a value only into an empty cell, so when threads race, all of
            // them return whichever result was stored first.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Expects the arguments to be lookup, name and type; index 2 is the expected target type.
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
                // The bootstrap result goes through the identity handle of the class at
                // arguments[2], so a value of the wrong type fails with ClassCastException, which
                // the catch below wraps.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is; otherwise the exception
            // type picks the error, with IncompatibleClassChangeError as the fallback.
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
            // Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast lets a checked throwable escape without a throws clause at the
            // call site.
            throw (T) thrown;
        }
    }
}
