package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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

import lombok.Generated;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ScheduledLoaderTask implements PluginTaskHandle {
    private static long cipherKeyMain;
    private static long cipherKeyHighA;
    private static long cipherKeyHighB;
    private static long cipherKeyHighC;
    private static long cipherKeyLowA;
    private static long cipherKeyLowB;
    private static int cipherSizeA;
    private static int cipherSizeB;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private static int stackIndex = 16777216 >>> 23 | 16777216 << -23;
    private static int stackIndexB;
    private static int messageIndex;
    private static int delayedMessageIndex;
    private static int repeatingMessageIndex;
    private static int cancelledFlagMask;

    private ScheduledTask task;
    private final Runnable action;
    private final String origin;
    private boolean cancelled;

    static {
        stackIndexB = (4096 >>> 203 | 4096 << -203) & ~0;
        messageIndex = 0 >>> 68 | 0 << -68;
        cipherKeyHighA = Long.reverse(-1348813394630729601L);
        delayedMessageIndex = Integer.reverse(Integer.MIN_VALUE);
        cipherKeyHighB = Long.reverse(-4807577908451270529L);
        cipherKeyLowA = Long.reverse(5764607523034234880L);
        repeatingMessageIndex = (524288 >>> 18 | 524288 << ~18 + 1) & ~0;
        cipherKeyHighC = Long.reverse(-4807577908451270529L);
        cipherKeyLowB = Long.reverse(5764607523034234880L);
        cancelledFlagMask = 4096 >>> 236 | 4096 << ~236 + 1;
        cipherSizeA = Integer.reverse(-1073741824);
        cipherSizeB = Integer.reverse(-1073741824);
        decodedStrings = new String[cipherSizeA];
        encodedStrings = new String[cipherSizeB];
        initEncodedStrings();
    }

    ScheduledLoaderTask(PendingWaiter waiter, Consumer<PluginTaskHandle> consumer) {
        origin = new Exception().getStackTrace()[stackIndexB].toString();
        action = () -> {
            try {
                waiter.register(this);
                consumer.accept(this);
            } finally {
                waiter.unregister(this);
            }
        };
    }

    ScheduledLoaderTask(PendingWaiter waiter, Runnable runnable) {
        origin = new Exception().getStackTrace()[stackIndex].toString();
        action = () -> {
            try {
                waiter.register(this);
                runnable.run();
            } finally {
                waiter.unregister(this);
            }
        };
    }

    public ScheduledLoaderTask schedule2(VelocityLoader loader) {
        if (task != null) {
            throw new IllegalStateException(lookupString(messageIndex, cipherKeyHighA));
        }
        task = loader.getServer().getScheduler().buildTask(loader, action).schedule();
        return this;
    }

    public ScheduledLoaderTask scheduleDelayed(VelocityLoader loader, long delay, TimeUnit unit) {
        if (task != null) {
            throw new IllegalStateException(lookupStringB(delayedMessageIndex, cipherKeyHighB ^ cipherKeyLowA));
        }
        task = loader.getServer().getScheduler().buildTask(loader, action).delay(delay, unit).schedule();
        return this;
    }

    public ScheduledLoaderTask scheduleRepeating(VelocityLoader loader, long delay, long period, TimeUnit unit) {
        if (task != null) {
            throw new IllegalStateException(lookupStringC(repeatingMessageIndex, cipherKeyHighC ^ cipherKeyLowB));
        }
        task = loader.getServer().getScheduler().buildTask(loader, action).delay(delay, unit).repeat(period, unit).schedule();
        return this;
    }

    @Override
    public boolean isEnabled() {
        return cancelled;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T supply() {
        return (T) task;
    }

    @Override
    public void reload() {
        if (task != null) {
            task.cancel();
        }
        cancelled = cancelledFlagMask != 0;
    }

    @Override
    public String getName() {
        return origin;
    }

    // Decrypts and caches the string at the given index; found by name from the bootstrap method.
    private static String a(int i, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key ^= 0xaL ^ 0x22b1c9e36df77eb0L;
        if (decodedStrings[i] == null) {
            Cipher decryptCipher;
            SecretKeyFactory factory;

            try {
                decryptCipher = Cipher.getInstance(new String(new byte[]{}, UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorStrings.resolve("", (byte) 12, 69));
            }

            byte[] enc = new byte[8];
            enc[0] = (byte) (key >>> 56);

            for (int x = 1; x < 8; x++)
                enc[x] = (byte) (key << x * 8 >>> 56);

            SecretKey key2 = factory.generateSecret(new DESKeySpec(enc));
            decryptCipher.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(new byte[8]));
            decodedStrings[i] = new String(decryptCipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), UTF_8);
        }
        return decodedStrings[i];
    }

    private static Object bootstrap(final MethodHandles.Lookup callerClass, String dynMethodName, MethodType dynMethodType) {
        try {
            return new MutableCallSite(
                    callerClass.findStatic(
                            ScheduledLoaderTask.class,
                            new String(new byte[]{97}, UTF_8),
                            MethodType.fromMethodDescriptorString(ItemStrings.resolve("", (byte) 121, 69), ScheduledLoaderTask.class.getClassLoader())
                    ).asType(dynMethodType)
            );
        } catch (Exception e) {
            throw new RuntimeException(LinkFailureStrings.resolve("", (byte) 121, 69) + dynMethodName + LinkDetailStrings.resolve("", (byte) 121, 69) + dynMethodType.toString(), e);
        }
    }

    private static void initEncodedStrings() {
        try {
            cipherKeyMain = -142711022695738691L;
            long key = cipherKeyMain ^ 0x22b1c9e36df77eb0L;

            Cipher decryptCipher = Cipher.getInstance(new String(new byte[]{}, UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, UTF_8));
            byte[] enc = new byte[8];
            enc[0] = (byte) (key >>> 56);
            for (int x = 1; x < 8; x++)
                enc[x] = (byte) (key << x * 8 >>> 56);
            SecretKey key2 = factory.generateSecret(new DESKeySpec(enc));
            decryptCipher.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(new byte[8]));

            for (int i = 0, k = 1; i < k; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = DescriptorDecoder.decode("", (byte) 34, 67);
                        encodedStrings[1] = CommandStrings.expand("", (byte) 34, 70);
                        encodedStrings[2] = ItemStrings.expand("", (byte) 34, 70);
                        break;
                    case 1:
                        encodedStrings[0] = MessageDecoderHelper.decode("", (byte) 34, 67);
                        encodedStrings[1] = MessageDecoderHelper.unscramble("", (byte) 34, 66);
                        encodedStrings[2] = HelpStrings.unmask("", (byte) 34, 65);
                        break;
                    case 2:
                        encodedStrings[0] = DescriptorDecoder2.decode("", (byte) 34, 67);
                        break;
                    case 4:
                        encodedStrings[0] = ChatChannelStrings.decipher("", (byte) 34, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Generated
    ScheduledLoaderTask(Runnable action, String origin) {
        this.action = action;
        this.origin = origin;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String lookupString(int i, long key) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                Object site = LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                cell = LinkageCell.keep(0, site, null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static String lookupStringB(int i, long key) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                Object site = LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                cell = LinkageCell.keep(2, site, null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static String lookupStringC(int i, long key) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                Object site = LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                cell = LinkageCell.keep(3, site, null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                Object bootstrap = MethodHandles.lookup().findStatic(ScheduledLoaderTask.class, "", bootstrapType());
                cell = LinkageCell.keep(1, bootstrap, null);
            } catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
    }

    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new LinkageCell(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError mapped = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(exception.getMessage());
            }
            mapped.initCause(exception.getCause() == null ? exception : exception.getCause());
            return mapped;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
