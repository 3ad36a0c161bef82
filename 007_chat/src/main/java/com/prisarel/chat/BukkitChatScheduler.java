/*
 * Implements TaskScheduler by sending every scheduling and cancel call to one of two task types,
 * PluginTaskRunner or BukkitSchedulerTask, picked by the bukkitPresent flag that is fixed when the
 * instance is built. That flag depends on whether Bukkit has a method whose name is produced at
 * runtime: callSiteLinkage links a MutableCallSite through bootstrapHandle and createCallSite,
 * then invokes method a, which decrypts and caches an entry of encryptedStrings. Static
 * initialization must finish first, because initEncryptedStrings fills the string table and the
 * arrays are sized from static counters. CallSiteCache keeps the two lazily linked values, each
 * stored at most once.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;

public class BukkitChatScheduler implements TaskScheduler {

    /**
     * Loader handed to every task start and to cancelTasks; assigned only by the constructor.
     */
    private final BukkitLoader plugin;
    // Picks the task implementation depending on whether Bukkit exposes the looked-up method
    private final boolean bukkitPresent = MethodLookup.findMethod(Bukkit.class,
            callSiteLinkage(zeroKey & allBits, keySeed), new Class[noArgs]) != null ? (bukkitBit & 1) != 0
                    : (falseFlag & 1) != 0;

    /**
     * Repeating schedule for a Consumer task; both branches get the same delay, period and unit.
     */
    @Override
    public SqlOptions schedule(boolean async, Consumer<SqlOptions> task, long delay, long period, TimeUnit unit) {
        // bukkitPresent is true only if the Bukkit lookup found a method taking no arguments (the
        // parameter array is empty) and bukkitBit has its low bit set; a failed lookup takes the
        // low bit of falseFlag, which is zero.
        if (bukkitPresent) {
            return new PluginTaskRunner(async, task).startTimer(plugin, delay, period, unit);
        } else {
            return new BukkitSchedulerTask(async, task).scheduleTimer(plugin, delay, period, unit);
        }
    }

    /**
     * Uses the same flag as schedule, so cancellation goes through the same task type that started
     * this instance's tasks.
     */
    @Override
    public void cancelTasks() {
        if (bukkitPresent) {
            PluginTaskRunner.cancelTasks(plugin);
        } else {
            BukkitSchedulerTask.cancelTasks(plugin);
        }
    }

    /**
     * Starts a Runnable at once with no delay, through start or schedule depending on the flag.
     */
    @Override
    public SqlOptions schedule(boolean async, Runnable task) {
        return bukkitPresent ? new PluginTaskRunner(async, task).start(plugin)
                : new BukkitSchedulerTask(async, task).schedule(plugin);
    }

    @Override
    public SqlOptions schedule(boolean async, Consumer<SqlOptions> task, long delay, TimeUnit unit) {
        if (bukkitPresent) {
            return new PluginTaskRunner(async, task).startLater(plugin, delay, unit);
        } else {
            return new BukkitSchedulerTask(async, task).scheduleLater(plugin, delay, unit);
        }
    }

    /**
     * Same immediate start as the Runnable overload, for a task that receives its SqlOptions
     * handle.
     */
    @Override
    public SqlOptions schedule(boolean async, Consumer<SqlOptions> task) {
        return bukkitPresent ? new PluginTaskRunner(async, task).start(plugin)
                : new BukkitSchedulerTask(async, task).schedule(plugin);
    }

    public BukkitChatScheduler(BukkitLoader plugin) {
        this.plugin = plugin;
    }

    /**
     * Delayed one-shot Runnable; the delay is read in the given unit.
     */
    @Override
    public SqlOptions schedule(boolean async, Runnable task, long delay, TimeUnit unit) {
        if (bukkitPresent) {
            return new PluginTaskRunner(async, task).startLater(plugin, delay, unit);
        } else {
            return new BukkitSchedulerTask(async, task).scheduleLater(plugin, delay, unit);
        }
    }

    /**
     * Repeating Runnable; mirrors the Consumer overload with delay before the first run and period
     * between runs.
     */
    @Override
    public SqlOptions scheduleRunnableRepeating(boolean async, Runnable task, long delay, long period, TimeUnit unit) {
        if (bukkitPresent) {
            return new PluginTaskRunner(async, task).startTimer(plugin, delay, period, unit);
        } else {
            return new BukkitSchedulerTask(async, task).scheduleTimer(plugin, delay, period, unit);
        }
    }

    /**
     * Mask applied to zeroKey before it reaches callSiteLinkage; since zeroKey is
     * Integer.reverse(0), which is zero, the index passed is zero.
     */
    private static int allBits = (-1 >>> 225 | -1 << -225) & ~0;

    private static int zeroKey = Integer.reverse(0);
    /**
     * Seed passed with the index to callSiteLinkage and on to a, where it is mixed into the
     * per-string key.
     */
    private static long keySeed = Long.reverse(809144577223368080L);
    private static int noArgs = Integer.reverse(0);
    private static int bukkitBit = 4194304 >>> 182 | 4194304 << ~182 + 1;
    private static int falseFlag = (0 >>> 0 | 0 << -0) & ~0;

    /**
     * Sizes decryptedStrings; any index given to a must be below both this and encryptedCount.
     */
    private static int decryptedCount = 4096 >>> 44 | 4096 << -44;

    /**
     * Assigned in initEncryptedStrings before that method derives its own key from it.
     */
    private static long cipherKey;
    private static int encryptedCount = (1 >>> 32 | 1 << ~32 + 1) & ~0;

    private static String[] decryptedStrings = new String[decryptedCount];
    private static String[] encryptedStrings = new String[encryptedCount];

    static {
        // Runs during class initialization, before any constructor, so the string table exists
        // when bukkitPresent is computed.
        initEncryptedStrings();
    }

    // Decrypts and caches the string at the given index; looked up by name in createCallSite
    private static String a(int idx, long stringSpecificKey)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        // Mixes the per-call key with two constants; initEncryptedStrings applies the same final
        // constant to cipherKey.
        long combinedKey = stringSpecificKey ^ 0x5dL ^ 0xCCE013555FCBB5ECL;

        // Decrypts only on the first request for an index; later calls return the cached string.
        if (decryptedStrings[idx] == null) {
            Cipher mentionCipher;
            SecretKeyFactory keyFactory;
            try {
                mentionCipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception cipherInitError) {
                // Any failure to get the cipher or key factory becomes an unchecked exception.
                throw new RuntimeException(HoverStringDecryptor.restoreString("", (byte) 92, 69));
            }
            byte[] keyBytes = new byte[8];
            // Splits combinedKey into 8 bytes, most significant first: byte i comes from shifting
            // left 8*i bits then right 56, so byte 1 holds bits 55 to 48.
            keyBytes[0] = (byte) (combinedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((combinedKey << (i * 8)) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            mentionCipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // The table entry is Base64 text; its decoded bytes are decrypted and read back as
            // UTF-8.
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedStrings[idx]);
            byte[] decryptedBytes = mentionCipher.doFinal(encryptedBytes);
            decryptedStrings[idx] = new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        return decryptedStrings[idx];
    }

    private static void initEncryptedStrings() {
        cipherKey = 700497334099074189L;
        try {
            byte[] keyBytes;
            DESKeySpec desKeySpec;
            Cipher decryptCipher;
            SecretKeyFactory keyFactory;
            long combinedKey = cipherKey ^ 0xCCE013555FCBB5ECL;
            decryptCipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            keyBytes = new byte[8];
            keyBytes[0] = (byte) (combinedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((combinedKey << (i * 8)) >>> 56);
            }
            desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // The loop only runs with i equal to 0, so only case 0 assigns slot 0.
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = ChatStringDecoder.unmaskString("", (byte) 104, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder12.revealString("", (byte) 104, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder18.restoreString("", (byte) 104, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = ChatStringDecoder.restoreString("", (byte) 104, 69);
                        break;
                }
            }
            return;
        } catch (Throwable throwable) {
            // Rethrows any failure unchanged, checked ones included, which makes class
            // initialization fail.
            throw rethrow(throwable);
        }
    }

    /**
     * Unchecked generic cast lets any Throwable, checked or not, leave without being declared; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Bootstrap with the Lookup, String, MethodType shape that bootstrapType describes; it finds a
     * static method of this class by name and descriptor and wraps it in a call site.
     */
    private static Object createCallSite(MethodHandles.Lookup lookup, String targetMethod, MethodType callSiteType) {
        try {
            MethodHandle targetHandle = lookup.findStatic(BukkitChatScheduler.class,
                    new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder29.unscrambleString("", (byte) 14, 67),
                            BukkitChatScheduler.class.getClassLoader()));
            // asType adapts the target to the type the caller asked for, so the check in
            // CallSiteCache.site passes.
            MutableCallSite callSite = new MutableCallSite(targetHandle.asType(callSiteType));
            return callSite;
        } catch (Exception e) {
            // The error message carries the requested name and type, with the original exception
            // as cause.
            throw new RuntimeException(StringDecoder12.decodeString("", (byte) 14, 65) + targetMethod
                    + ConfigCipher.unscrambleString("", (byte) 14, 67) + callSiteType.toString(), e);
        }
    }

    // Links the call site once and invokes the string decryption through it
    private static String callSiteLinkage(int methodIndex, long methodSeed) {
        // Slot 0 holds the linked call site; it is built on first use and reused afterwards.
        CallSiteCache method = CallSiteCache.cells.get(0);
        if (method == null) {
            try {
                method = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()),
                        null);
            } catch (LinkageError linkageProbe) {
                // Stores the linkage error instead of a site, so every later call rethrows that
                // same error rather than retrying.
                method = CallSiteCache.keep(0, null, linkageProbe);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which the int and long
            // arguments and the String cast supply.
            return (String) ((CallSite) method.get()).getTarget().invokeExact(methodIndex, methodSeed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle to the bootstrap method; lookup failures are kept as a
     * LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache method = CallSiteCache.cells.get(1);
        if (method == null) {
            try {
                method = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(BukkitChatScheduler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException linkageProbe) {
                // Reflective failures are turned into the matching LinkageError before being
                // stored.
                method = CallSiteCache.keep(1, null, CallSiteCache.failure(linkageProbe));
            } catch (LinkageError linkageProbe) {
                method = CallSiteCache.keep(1, null, linkageProbe);
            }
        }
        return (MethodHandle) method.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        MethodType methodType = MethodType.methodType(Object.class, parameterTypes);
        return methodType;
    }

    /**
     * Type of the decrypting target: an int index and a long key, returning the string.
     */
    private static MethodType callSiteType() {
        Class<?>[] parameterTypes = new Class[] { Integer.TYPE, Long.TYPE };
        MethodType methodType = MethodType.methodType(String.class, parameterTypes);
        return methodType;
    }

    // Holds a linked value or the linkage error per slot, set at most once
    private static final class CallSiteCache {
        /**
         * Two slots: 0 for the call site, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(2);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first value stored for a slot; a thread that loses the race
         * gets the winner's cell from the read that follows.
         */
        static CallSiteCache keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return (CallSiteCache) cells.get(slot);
        }

        /**
         * Throws the stored error if linking failed, otherwise returns the linked value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; the site's target must match it exactly.
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, then
         * returns its result passed through an identity handle of the class in args[2], which
         * casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: an existing LinkageError cause is returned
         * as is; for example a NoSuchMethodException with no cause becomes a NoSuchMethodError
         * whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException linkageProbe) {
            if (linkageProbe.getCause() instanceof LinkageError) {
                return (LinkageError) linkageProbe.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(linkageProbe.getMessage());
            if (linkageProbe instanceof IllegalAccessException) {
                result = new IllegalAccessError(linkageProbe.getMessage());
            }
            if (linkageProbe instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(linkageProbe.getMessage());
            }
            if (linkageProbe instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(linkageProbe.getMessage());
            }
            // Uses the exception's own cause when present, otherwise the exception itself.
            result.initCause(linkageProbe.getCause() == null ? (Throwable) linkageProbe : linkageProbe.getCause());
            return result;
        }

        /**
         * Same unchecked rethrow as rethrow, used after invoking the call site.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
