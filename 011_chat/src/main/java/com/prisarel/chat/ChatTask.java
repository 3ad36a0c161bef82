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

public class ChatTask implements PluginTaskHandle {

    private static final long
            keyPartA = Long.reverse(8995395383785178730L),
            keyPartB = Long.reverse(8070450532247928832L),
            seedA = 6224587132565482302L,
            seedB = Long.reverse(924944851537249898L),
            delayDivisorA = Long.reverse(5476377146882523136L),
            delayDivisorB = Long.reverse(5476377146882523136L),
            periodDivisorB = Long.reverse(5476377146882523136L),
            delayPeriodC = Long.reverse(5476377146882523136L),
            delayDivisorC = Long.reverse(924944851537249898L),
            periodDivisorC = Long.reverse(5476377146882523136L),
            periodDivisorD = Long.reverse(5476377146882523136L);


    private static final int
            stackIndexB = Integer.reverse(1073741824),
            stackIndex = ((2 << -128) | (2 >>> 128)),
            exceptionIndexNone = Integer.reverse(0),
            minIntValue = Integer.reverse(Integer.MIN_VALUE),
            allBitsMask = Integer.reverse(-1),
            allBitsMaskB = 3 & stackIndex,
            cancelFlagValue = Integer.reverse(Integer.MIN_VALUE),
            stringCount = Integer.reverse(-1073741824),
            stringTableSize = Integer.reverse(-1073741824);

    // decrypted literal cache; populated lazily by a()
    private static String[] decryptedStrings = new String[stringCount];
    // DES-encrypted ciphertext blobs (Base64)
    private static String[] encryptedStrings = new String[stringTableSize];

    // source location captured at construction time
    private final String origin;

    private static void initEncryptedStrings() {
        try {
            // transformation / key algorithm names are stored as empty strings
            Cipher decipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            long seed = seedA ^ 0x9994011cbb0ea92bL;

            // expand seed into 8-byte DES key
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++)
                desKey[i] = (byte) (seed << (i * 8) >>> 56);

            decipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(desKey)),
                    new IvParameterSpec(new byte[desKey.length]));

            // number of passes; only the first case runs
            int count = 1;
            for (int codeIndex = 0; codeIndex < count; codeIndex++) {
                switch (codeIndex) {
                    case 0:
                        encryptedStrings[0] = DescriptorDecoder.decode("",
                                (byte) 0x1a, 65);
                        encryptedStrings[1] = StringDecoderEHelper.unscramble("",
                                (byte) 0x1a, 69);
                        encryptedStrings[2] = ConfigStrings.unmask("",
                                (byte) 0x1a, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = DescriptorDecoder.decrypt("",
                                (byte) 0x1a, 67);
                        encryptedStrings[1] = StringDecoder3Helper.decrypt("",
                                (byte) 0x1a, 67);
                        encryptedStrings[2] = HelpStrings.decode("",
                                (byte) 0x1a, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = DescriptorDecoder.reveal("",
                                (byte) 0x1a, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = DescriptorDecoder.unscramble("",
                                (byte) 0x1a, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // scheduler task handle; null until scheduled
    private BukkitTask task;
    // set once the task has been cancelled
    private boolean cancelled;
    private final boolean async;
    // the runnable scheduled with the Bukkit scheduler (wraps waiter registration logic)
    private final Runnable runnable;


// -----------------------------------------------------------------------
// SCHEDULING
// -----------------------------------------------------------------------

    public ChatTask scheduleNow(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            if (task != null) {
                throw new IllegalStateException(linkedStringA(exceptionIndexNone, keyPartA ^ keyPartB));
            }
            task = async ? plugin.getServer().getScheduler().runTaskAsynchronously(plugin, runnable)
                    : plugin.getServer().getScheduler().runTask(plugin, runnable);
        }
        return this;
    }

    public ChatTask scheduleLater(JavaPlugin plugin, long delay, TimeUnit timeUnit) {
        if (plugin.isEnabled()) {
            if (task != null) {
                throw new IllegalStateException(linkedStringB(minIntValue, delayDivisorC));
            }
            task = async ? plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, runnable, timeUnit.toMillis(delay) / delayDivisorA)
                    : plugin.getServer().getScheduler().runTaskLater(plugin, runnable, timeUnit.toMillis(delay) / delayDivisorB);
        }
        return this;
    }

    public ChatTask scheduleTimer(JavaPlugin plugin, long delay, long period, TimeUnit timeUnit) {
        if (plugin.isEnabled()) {
            if (task != null) {
                throw new IllegalStateException(linkedStringC(allBitsMaskB & allBitsMask, seedB));
            }
            task = async ? plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, runnable, timeUnit.toMillis(delay) / periodDivisorB, timeUnit.toMillis(period) / delayPeriodC)
                    : plugin.getServer().getScheduler().runTaskTimer(plugin, runnable, timeUnit.toMillis(delay) / periodDivisorC, timeUnit.toMillis(period) / periodDivisorD);
        }
        return this;
    }

    static void cancelAll(JavaPlugin plugin) {
        plugin.getServer().getScheduler().cancelTasks(plugin);
    }

    @Override
    public void reload() {
        // cancel the running task if one exists, then mark as cancelled
        if (task != null) {
            task.cancel();
        }
        cancelled = cancelFlagValue != 0;
    }

    @Override
    public String getName() {
        return origin;
    }

    @Override
    public boolean isEnabled() {
        return cancelled;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T supply() {
        return (T) task;
    }

    ChatTask(boolean async, PendingWaiter waiter, Consumer<PluginTaskHandle> consumer) {
        String frame = new Exception().getStackTrace()[stackIndex].toString();
        this.origin = frame;
        this.async = async;
        this.runnable = () -> {
            try {
                waiter.register(this);
                consumer.accept(this);
            } finally {
                waiter.unregister(this); // always unregister regardless of success/failure
            }
        };
    }

    ChatTask(boolean async, PendingWaiter waiter, Runnable runnable) {
        String frameB = new Exception().getStackTrace()[stackIndexB].toString();
        this.origin = frameB;
        this.async = async;
        this.runnable = () -> {
            try {
                waiter.register(this);
                runnable.run();
            } finally {
                waiter.unregister(this);
            }
        };
    }

    private static String a(int index, long seed)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 14L ^ 0x9994011cbb0ea92bL;
        if (decryptedStrings[index] == null) {
            Cipher decipher;
            SecretKeyFactory secretKeyFactory;

            // algorithm/transformation names are empty strings
            try {
                decipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));  // transformation
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));  // key algorithm
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder3Helper.reveal("", (byte) 3, 70));
            }

            // expand seed into 8-byte DES key
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                desKey[i] = (byte) (key << (i * 8) >>> 56);
            }

            decipher.init(Cipher.DECRYPT_MODE,
                    secretKeyFactory.generateSecret(new DESKeySpec(desKey)),
                    new IvParameterSpec(new byte[desKey.length]));
            byte[] plaintext = decipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index]));
            decryptedStrings[index] = new String(plaintext, StandardCharsets.UTF_8);
        }

        // return the (now cached) decrypted string
        return decryptedStrings[index];
    }

    static {
        initEncryptedStrings();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle factory, Object... args) {
            try {
                Object result = factory.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle factory, Object... args) {
            try {
                if (factory.type().parameterCount() < 2 || factory.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(factory.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatTask.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(HelpStrings.decode("", (byte) 0x65, 65), ChatTask.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderM.decrypt("", (byte) 0x65, 67) + name + MessageDecoderHelper.reveal("", (byte) 0x65, 70) + type.toString(), e);
        }
    }

    private static String linkedStringA(int index, long seed) {
        Linkage slot = Linkage.cells.get(0);
        if (slot == null) {
            try {
                slot = Linkage.keep(0, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError e) {
                slot = Linkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) slot.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodHandle linkedHandle() {
        Linkage slot = Linkage.cells.get(1);
        if (slot == null) {
            try {
                slot = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatTask.class, "", linkedHandleType()), null);
            } catch (ReflectiveOperationException e) {
                slot = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                slot = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) slot.get();
    }

    private static MethodType linkedHandleType() {
        Class<?>[] fields = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, fields);
    }

    private static MethodType linkedStringType() {
        Class<?>[] constants = {int.class, long.class};
        return MethodType.methodType(String.class, constants);
    }

    private static String linkedStringB(int index, long seed) {
        Linkage slot = Linkage.cells.get(2);
        if (slot == null) {
            try {
                slot = Linkage.keep(2, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError e) {
                slot = Linkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) slot.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String linkedStringC(int index, long seed) {
        Linkage slot = Linkage.cells.get(3);
        if (slot == null) {
            try {
                slot = Linkage.keep(3, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError e) {
                slot = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) slot.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

}
