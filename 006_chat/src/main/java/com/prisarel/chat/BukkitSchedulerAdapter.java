/*
 * Implements the scheduler interface by sending each schedule call to one of two task classes,
 * PluginTaskRunner or BukkitSchedulerTask, chosen once per instance by useReflectiveScheduler, and
 * shutdown uses that same choice. The flag depends on whether Bukkit has a no-argument method
 * whose name comes from siteCall. siteCall links a CallSite on first use through handleLookup and
 * CallSiteLinkage and caches it in a two-slot array. The site's target is the static method a,
 * which decrypts a stored string with DES and caches the result. The static initializer must
 * finish first, because it sizes the string arrays and fills them through initStrings before any
 * instance field calls siteCall.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.BukkitLoader;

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

import lombok.RequiredArgsConstructor;

import org.bukkit.Bukkit;

/**
 * Adaptador do core para a API de agendamento do Bukkit.
 *
 * A implementação usada é escolhida na criação, conforme um método existir em {@link Bukkit}.
 */
@RequiredArgsConstructor
public class BukkitSchedulerAdapter implements TaskScheduler {

    /**
     * Integer.reverse(0) is 0, so siteCall reads slot 0, the only slot in both string arrays.
     */
    private static int siteIndex = Integer.reverse(0);

    private static int fallbackFlags;

    private static int encryptedCacheSize;

    private static int emptyArgCount;

    private static long stringKeySeed;

    private static String[] encryptedStrings;

    private static String[] decryptedStrings;

    private static long siteKeyMask;

    private static int decryptedCacheSize;

    private static int primaryFlags;

    private static long siteKeySeed = Long.reverse(-5057968244134461247L);

    static {
        siteKeyMask = Long.reverse(-8791026472627208192L);
        // Java masks an int shift distance to its low 5 bits, and 0 shifted either way stays 0.
        // This gives emptyArgCount 0, so the lookup below uses an empty parameter array and
        // matches only a no-argument method.
        emptyArgCount = 0 >>> 195 | 0 << -195;
        // 167 & 31 is 7, so 128 >>> 7 is 1. -167 & 31 is 25, and 128 << 25 is 2^32, which wraps to
        // 0. primaryFlags is therefore 1, with its low bit set.
        primaryFlags = 128 >>> 167 | 128 << ~167 + 1;
        // Every term is 0, so fallbackFlags has its low bit clear, and useReflectiveScheduler is
        // true exactly when the method lookup succeeds.
        fallbackFlags = (0 >>> 253 | 0 << -253) & ~0;
        // Reversing the bits of Integer.MIN_VALUE, which is only the top bit, gives 1, so
        // decryptedStrings gets one slot.
        decryptedCacheSize = Integer.reverse(Integer.MIN_VALUE);
        // 173 & 31 is 13, so 8192 >>> 13 is 1. -173 & 31 is 19, and 8192 << 19 is 2^32, which
        // wraps to 0. The result is 1.
        encryptedCacheSize = 8192 >>> 173 | 8192 << ~173 + 1;
        decryptedStrings = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedCacheSize];
        // initStrings runs last because it writes into encryptedStrings, and the arrays must
        // already exist.
        initStrings();
    }

    private final BukkitLoader loader;
    /**
     * This runs at every construction. After the first call, siteCall returns the cached decrypted
     * string, so later instances repeat only the reflective lookup on Bukkit.
     */
    private final boolean useReflectiveScheduler = ReflectionHelper.findMethodOrNull(Bukkit.class,
            siteCall(siteIndex, siteKeySeed ^ siteKeyMask), new Class[emptyArgCount]) != null
            ? (primaryFlags & 1) != 0 : (fallbackFlags & 1) != 0;

    @Override
    public TaskHandle schedule(boolean async, Consumer<TaskHandle> fn) {
        // Each call builds a fresh task object. No task state is shared between calls in this
        // class.
        return useReflectiveScheduler
                ? new PluginTaskRunner(async, fn).start(loader)
                : new BukkitSchedulerTask(async, fn).schedule(loader);
    }

    @Override
    public TaskHandle schedule(boolean async, Runnable fn) {
        return useReflectiveScheduler
                ? new PluginTaskRunner(async, fn).start(loader)
                : new BukkitSchedulerTask(async, fn).schedule(loader);
    }

    @Override
    public TaskHandle schedule(boolean async, Consumer<TaskHandle> fn, long interval, TimeUnit unit) {
        // The single time value is passed as the delay to scheduleDelayed, or as the sole timing
        // argument to start.
        return useReflectiveScheduler
                ? new PluginTaskRunner(async, fn).start(loader, interval, unit)
                : new BukkitSchedulerTask(async, fn).scheduleDelayed(loader, interval, unit);
    }

    @Override
    public TaskHandle schedule(boolean async, Runnable fn, long interval, TimeUnit unit) {
        return useReflectiveScheduler
                ? new PluginTaskRunner(async, fn).start(loader, interval, unit)
                : new BukkitSchedulerTask(async, fn).scheduleDelayed(loader, interval, unit);
    }

    @Override
    public TaskHandle schedule(boolean async, Consumer<TaskHandle> fn, long delay, long repeat, TimeUnit unit) {
        return useReflectiveScheduler
                ? new PluginTaskRunner(async, fn).start(loader, delay, repeat, unit)
                : new BukkitSchedulerTask(async, fn).scheduleRepeating(loader, delay, repeat, unit);
    }

    @Override
    public TaskHandle schedule(boolean async, Runnable fn, long delay, long repeat, TimeUnit unit) {
        return useReflectiveScheduler
                ? new PluginTaskRunner(async, fn).start(loader, delay, repeat, unit)
                : new BukkitSchedulerTask(async, fn).scheduleRepeating(loader, delay, repeat, unit);
    }

    @Override
    public void shutdown() {
        // The flag never changes after construction, so this cancels through the same class that
        // scheduled the tasks.
        if (useReflectiveScheduler) {
            PluginTaskRunner.cancelTasks(loader);
        } else {
            BukkitSchedulerTask.cancelTasks2(loader);
        }
    }

    /**
     * The key is built big-endian from k: byte 0 is the top 8 bits, and for byte i, shifting left
     * 8*i and then right by 56 keeps the i-th byte.
     */
    private static void initStrings() {
        try {
            stringKeySeed = -9006331995797687395L;
            long k = stringKeySeed ^ 0x63bd8032b045e3edL;
            Cipher c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory s = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (k << (8 * i) >>> 56);
            }
            c.init(2, s.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // count is 1, so only case 0 runs and fills encryptedStrings[0].
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = CaseZeroCipherText.decode("", (byte) 90, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = CaseOneCipherText.decode("", (byte) 90, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = CaseTwoCipherText.decode("", (byte) 90, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = CaseFourCipherText.decode("", (byte) 90, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // rethrow passes the throwable on unchanged without declaring it. Leaving the static
            // initializer this way fails class initialization.
            throw rethrow(t);
        }
    }

    // Localizado por nome ("a") em bindMethod.
    private static String a(int stringIndex, long keyCheck) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is derived from keyCheck the same way initStrings derives its key, so a wrong
        // keyCheck gives a different DES key.
        long k = keyCheck ^ 0x61L ^ 0x63bd8032b045e3edL;
        // Each index is decrypted once and then served from decryptedStrings. There is no lock, so
        // threads calling for the first time at once may each decrypt and store the same text.
        if (decryptedStrings[stringIndex] == null) {
            Cipher c;
            SecretKeyFactory s;
            try {
                c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                s = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failed cipher or key-factory lookup becomes an unchecked exception, so callers
                // never see the checked lookup exceptions.
                throw new RuntimeException(CipherErrorText.decode("", (byte) 13, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (k << (8 * i) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            c.init(2, s.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The ciphertext is Base64-decoded, decrypted and read as UTF-8 before it is cached.
            decryptedStrings[stringIndex] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[stringIndex];
    }

    /**
     * Takes the bootstrap shape (Lookup, String, MethodType) and returns a MutableCallSite whose
     * target is a, adapted by asType to the requested type. The name is used only in the error
     * message, and asType throws if the requested type cannot be adapted.
     */
    private static Object bindMethod(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(BukkitSchedulerAdapter.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DecryptDescriptorText.decode("", (byte) 0, 70),
                            BukkitSchedulerAdapter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BindErrorPrefixText.decode("", (byte) 0, 68) + name
                    + BindErrorSeparatorText.decode("", (byte) 0, 66) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to the type variable lets checked throwables escape without a throws
     * clause. The RuntimeException return type lets callers write throw rethrow(t), so the
     * compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Slot 0 of cells holds either the linked CallSite or the LinkageError from linking it. After
     * the first call, linking is never tried again.
     */
    private static String siteCall(int stringIndex, long keyCheck) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(handleLookup(), MethodHandles.lookup(), "", intLongType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly (int, long)String, and site() has already checked that the
            // target has this type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIndex, keyCheck);
        } catch (Throwable t) {
            // Any throwable from decryption is rethrown as it is, not wrapped.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 1 caches the bootstrap MethodHandle, a static method of this class with bindMethod's
     * type, or the error from finding it.
     */
    private static MethodHandle handleLookup() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(BukkitSchedulerAdapter.class, "", lookupType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into LinkageErrors so that CallSiteLinkage.get
                // can rethrow them unchecked.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType lookupType() {
        Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, ptypes);
    }

    /**
     * This is the (int, long)String type of a, and site() checks the linked target against it.
     */
    private static MethodType intLongType() {
        Class<?>[] p = {int.class, long.class};
        return MethodType.methodType(String.class, p);
    }

    /**
     * Holds either a linked value or the error that replaced it.
     */
    private static final class CallSiteLinkage {
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int number, Object value, LinkageError link) {
            // compareAndSet stores only the first result for each slot. The winner is returned, so
            // threads that race here all share one outcome.
            cells.compareAndSet(number, null, new CallSiteLinkage(value, link));
            return cells.get(number);
        }

        Object get() {
            // A stored error is thrown again on every access.
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type), then requires the result to be a
         * CallSite whose target type equals elements[2]. Errors pass through unchanged, and any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(
            MethodHandle conduit,
            Object... elements
        ) {
            try {
                Object res = conduit.invokeWithArguments(elements);
                if (!(res instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) res).getTarget().type()
                    .equals(elements[2])) {
                    throw new WrongMethodTypeException();
                }
                return res;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(
            MethodHandle conduit,
            Object... elements
        ) {
            try {
                if (conduit.type().parameterCount() < 2
                    || conduit.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
                }
                return MethodHandles.identity(
                    (Class<?>) elements[2])
                      .invoke(conduit.invokeWithArguments(elements)
                );
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * If the cause is already a LinkageError, it is returned as it is. Otherwise the later
         * checks override the default IncompatibleClassChangeError. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

    /**
     * There are two slots: 0 holds the decrypting call site and 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteLinkage>
        cells = new AtomicReferenceArray<CallSiteLinkage>(2);

    final Object value;
    final LinkageError error;
    }

}
