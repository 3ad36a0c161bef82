/*
 * Wraps one Runnable so it can be handed to the BungeeCord proxy scheduler once, either as a
 * delayed, repeating or asynchronous run, and then stopped through the ConnectionHandle methods.
 * Build it with a Runnable, or with a Consumer that receives this handle. Then call exactly one
 * scheduling method, which stores the returned ScheduledTask; a second call throws
 * IllegalStateException. That exception's message comes from a lazily linked call site whose
 * target decrypts one entry of a static string table and caches the result. The static initializer
 * must fill the encoded table before any message is requested.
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

public class PluginTaskBuilder implements ConnectionHandle {

    /**
     * Set only inside initStrings. It is XORed with a constant there to form the 64-bit decryption
     * key.
     */
    private static long cipherKey;
    /**
     * The body given to the scheduler. With the Consumer constructor it is a lambda that passes
     * this handle to the consumer.
     */
    private final Runnable action;
    /**
     * False until shutdown runs. isActive returns this value.
     */
    private boolean cancelled;
    /**
     * Null until a scheduling call succeeds. A non-null value is what makes a second scheduling
     * call throw.
     */
    private ScheduledTask task;
    /**
     * These small constants form the message arguments. schedule passes index 1, runAsync passes
     * 0, and scheduleRepeating passes 2 & -1, which is 2.
     */
    private static int errorCode = 1;
    private static int allOnes = -1;
    private static int activeFlag = 0;
    private static int oneValue = 1;
    private static int bitMask = 2;
    /**
     * Pairs of these reversed literals are XORed to make the key argument. firstKey repeats
     * secretKey's literal and thirdKey repeats errorKey's literal, so schedule and runAsync pass
     * the same key value.
     */
    private static long errorKey = Long.reverse(-6485183463413514240L);
    private static long secretKey = Long.reverse(6784260689806801024L);
    private static long maskKey = Long.reverse(-565613902061848448L);
    private static long firstKey = Long.reverse(6784260689806801024L);
    private static long thirdKey = Long.reverse(-6485183463413514240L);
    private static int errorIndex = 0;
    /**
     * Decrypted strings, filled lazily by a(). Slot i caches the plaintext of encodedStrings[i].
     */
    private static String[] decryptedStrings;
    private static String[] encodedStrings;
    /**
     * Three slots each, one for every message index from 0 to 2.
     */
    private static int decryptedSize = 3;
    private static int encodedSize = 3;

    /**
     * Runs the action once after the given delay. It returns this so the call can be chained onto
     * the constructor.
     */
    public PluginTaskBuilder schedule(Plugin plugin, long delay, TimeUnit timeUnit) {
        if (task != null) {
            throw new IllegalStateException(scheduleMessage(errorCode, secretKey ^ errorKey));
        }
        task = plugin.getProxy().getScheduler().schedule(plugin, action, delay, timeUnit);
        return this;
    }

    /**
     * The lambda captures this, so the consumer can call shutdown from inside its own run, for
     * example to stop a repeating task.
     */
    PluginTaskBuilder(Consumer<ConnectionHandle> actionSupplier) {
        this.action = (() -> {
            actionSupplier.accept(this);
        });
    }

    PluginTaskBuilder(Runnable action) {
        this.action = action;
    }

    @Override
    public void shutdown() {
        // oneValue is 1, so this always sets cancelled to true. Before any scheduling call, only
        // this flag changes.
        cancelled = oneValue != 0;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Runs the action once on the scheduler's async pool. The same single-use guard as schedule
     * applies.
     */
    public PluginTaskBuilder runAsync(Plugin plugin) {
        if (task != null) {
            throw new IllegalStateException(runAsyncMessage(errorIndex, firstKey ^ thirdKey));
        }
        task = plugin.getProxy().getScheduler().runAsync(plugin, action);
        return this;
    }

    /**
     * Runs the action after delay and then every period, both in timeUnit, until shutdown cancels
     * the task.
     */
    public PluginTaskBuilder scheduleRepeating(Plugin plugin, long delay, long period, TimeUnit timeUnit) {
        if (task != null) {
            throw new IllegalStateException(scheduleRepeatingMessage(bitMask & allOnes, maskKey));
        }
        task = plugin.getProxy().getScheduler().schedule(plugin, action, delay, period, timeUnit);
        return this;
    }

    @Override
    public Runnable createTask() {
        // Returns the stored action, which is the wrapping lambda when the Consumer constructor
        // was used.
        return action;
    }

    @Override
    public boolean isActive() {
        return cancelled;
    }

    @Override
    public boolean isClosed() {
        // activeFlag is 0 and nothing reassigns it, so this returns false.
        return activeFlag != 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T unwrap() {
        // Returns null before scheduling. The cast is unchecked, so choosing a T other than
        // ScheduledTask fails only where the caller uses the result.
        return (T) task;
    }

    // Fills the table of encoded strings that a(int, long) decrypts on demand
    private static void initStrings() {
        try {
            cipherKey = 80266517325898874L;
            // Only this derived value is used as key material. cipherKey itself never reaches the
            // cipher.
            long key = cipherKey ^ 0xe2afe2d7aff3b806L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyData = new byte[8];
            // Splits the key big-endian into 8 bytes. For i = 1, shifting left by 8 and then
            // unsigned right by 56 keeps bits 55 to 48, the second-highest byte.
            keyData[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyData[i] = (byte) (key << i * 8 >>> 56);
                ++i;
            }
            // DESKeySpec takes the first 8 bytes of keyData as the key.
            DESKeySpec keySpec = new DESKeySpec(keyData);
            SecretKey secret = factory.generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secret, ivSpec);
            int i2 = 0;
            // length is 1, so the loop runs once with i2 = 0 and only case 0 writes the table.
            int length = 1;
            while (i2 < length) {
                switch (i2) {
                    case 0: {
                        // Fills slots 0 to 2. a() later Base64-decodes and decrypts each slot,
                        // using the same index it caches under.
                        encodedStrings[0] = TextDecoderHelper3.decode("", (byte) 35, 67);
                        encodedStrings[1] = StringCodecHelper.decipher("", (byte) 35, 69);
                        encodedStrings[2] = TextCodec.unmask("", (byte) 35, 65);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoderHelper3.decode("", (byte) 35, 67);
                        encodedStrings[1] = TextCipherHelper.decode("", (byte) 35, 67);
                        encodedStrings[2] = StringCipherHelper.decipher("", (byte) 35, 69);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = StringScrambler.unscramble("", (byte) 35, 70);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringDecoderHelper3.unscramble("", (byte) 35, 70);
                        break;
                    }
                }
                ++i2;
            }
        } catch (Throwable $ex) {
            // Any Throwable, checked or not, leaves unchanged through $rethrow. The class
            // initializer then fails, with the JVM wrapping it in ExceptionInInitializerError when
            // it is not an Error.
            throw $rethrow($ex);
        }
    }

    /**
     * The cast to the erased type T lets a checked exception escape without a throws clause. It
     * never returns; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException $rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Caches one linking outcome per cell: index 1 holds the bootstrap handle, and 0, 2 and 3 hold
     * the three message call sites. A failed link keeps its error, so every later use fails with
     * the same error.
     */
    private static final class CallSiteLinkage {

        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(4);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet lets only the first stored result win. A thread that loses the race
            // gets the winner's entry back, not its own.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments[2] must be the requested MethodType. The returned CallSite must have a target
         * of exactly that type. Errors pass through as they are, and any other Throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters, and its first must be a Lookup.
                // The result is then converted to the Class in arguments[2] through an identity
                // handle.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static LinkageError failure(ReflectiveOperationException failure) {
            // A LinkageError cause is reused directly. Otherwise the error type follows the
            // exception: IllegalAccessException becomes IllegalAccessError, and a
            // ClassNotFoundException falls through to IncompatibleClassChangeError.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            // Records the original cause when there is one, and the reflective exception itself
            // otherwise.
            error.initCause((failure.getCause() == null) ? failure : failure.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    private static String scheduleMessage(int index, long key) {
        // Cell 0 is linked on the first call. Later calls reuse the stored site, or rethrow the
        // stored link error.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            MethodHandle bootstrap;
            try {
                bootstrap = bootstrapHandle();
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrap, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to be exactly (int, long)String. Both the
            // argument types and the String cast are part of that match.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // Looks up a static method of this class with the bootstrapType signature.
                // Reflective failures are stored as the LinkageError built by failure().
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PluginTaskBuilder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException value2) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(value2));
            } catch (LinkageError value3) {
                linkage = CallSiteLinkage.keep(1, null, value3);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // This is the signature of bootstrap below: (Lookup, String, MethodType) returning Object.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringSiteType() {
        // This matches a(int, long), which returns String, so the linked target can be invoked
        // with exactly this type.
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    static {
        // The arrays must exist before initStrings writes into encodedStrings. This block follows
        // the field initializers, so both sizes are already 3.
        decryptedStrings = new String[decryptedSize];
        encodedStrings = new String[encodedSize];
        initStrings();
    }

    // Decrypts the encoded string at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Uses the same constant as initStrings, XORed with the caller's key and 0x65, to rebuild
        // the key bytes.
        long decKey = key ^ 0x65L ^ 0xe2afe2d7aff3b806L;
        // Only an empty slot triggers decryption. Later calls return the cached string without
        // touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Failure to obtain the cipher or key factory is rethrown unchecked.
                throw new RuntimeException(TextScrambler.reveal("", (byte) 5, 68));
            }
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (decKey >>> 56);
            int i = 1;
            while (i < 8) {
                keyData[i] = (byte) (decKey << i * 8 >>> 56);
                ++i;
            }
            DESKeySpec keySpec = new DESKeySpec(keyData);
            SecretKey secret = factory.generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, secret, ivSpec);
            // The slot is Base64-decoded, decrypted, and read as UTF-8 before caching.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static String runAsyncMessage(int index, long key) {
        // Same steps as scheduleMessage, but using cell 2.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            MethodHandle bootstrap;
            try {
                bootstrap = bootstrapHandle();
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrap, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static String scheduleRepeatingMessage(int index, long key) {
        // Same steps as scheduleMessage, but using cell 3.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            MethodHandle bootstrap;
            try {
                bootstrap = bootstrapHandle();
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrap, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    // Links string call sites to the decrypting method a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds a static method of this class with the parsed descriptor, adapts it with
            // asType to the requested type, and wraps it in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(PluginTaskBuilder.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringMask.unscramble("", (byte) 26, 70), PluginTaskBuilder.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            // A lookup failure is wrapped with the requested name and type in the message, keeping
            // the cause.
            throw new RuntimeException(TextCipherHelper.decipher("", (byte) 26, 69) + name + TextMask.decode("", (byte) 26, 67) + type.toString(), ex);
        }
    }

}
