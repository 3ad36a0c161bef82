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

import lombok.Generated;

import org.bukkit.Bukkit;

public class ChatPluginInstance implements ChatScheduler {

    private static String[] encryptedStrings;

    private static int fullMask;

    private static int falseFlag;

    private static String[] decryptedStrings;

    private final BukkitLoader loader;
    private final ResponseWaiter executor = new ResponseWaiter();

    private static int trueFlag;

    private static int decryptedCount;

    // Picks the task implementation depending on whether Bukkit exposes the looked-up method
    private final boolean useScheduledTask = ReflectionHelper.findMethod(Bukkit.class,
            decryptSite(ChatPluginInstance.zeroMask & ChatPluginInstance.fullMask,
            ChatPluginInstance.methodNameKey), new Class[ChatPluginInstance.emptyParamCount]) != null
            ? (ChatPluginInstance.trueFlag & 1) != 0 : (ChatPluginInstance.falseFlag & 1) != 0;

    private static int encryptedCount;

    private static long keySeed;

    private static int emptyParamCount;

    private static long methodNameKey;

    private static int zeroMask = Integer.reverse(0);

    static {
        fullMask = Integer.reverse(-1);
        methodNameKey = Long.reverse(-3079770122131664748L);
        emptyParamCount = 0 >>> 193 | 0 << -193;
        trueFlag = 64 >>> 230 | 64 << ~230 + 1;
        falseFlag = (0 >>> 164 | 0 << -164) & ~0;
        decryptedCount = (262144 >>> 18 | 262144 << ~18 + 1) & ~0;
        encryptedCount = 524288 >>> 51 | 524288 << -51;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    // Bootstrap for the string decryption call site; resolves the static method "a"
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatPluginInstance.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LiteralDecoder.decode("\u0547\u0569\u056b\u054b\u056f\u058e\u0586\u059c\u0588\u0557\u0595\u058b\u0599\u0593\u055c\u0581\u05a3\u05a2\u059a\u05a0\u059a\u056f",
                    (byte) 99, 69), ChatPluginInstance.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(StringDecoder02.decode("\u01a8\u01b5\u01b4\u0177\u01b7\u01b3\u01ae\u01b7\u01c2\u01b1\u017e\u01b3\u01b9\u01b3\u01c7\u0183\u0508\u051b\u050f\u050e\u051b\u051a\u04ef\u04fc\u0505\u0198",
                    (byte) 99, 66) + name + StringDecoderD4.decode("\u017f", (byte) 99, 65)
                    + type.toString(), ex);
        }
    }

    @Override
    public ChatHandler schedule(boolean dummy, Consumer<ChatHandler> consumer, long delay, long period, TimeUnit unit) {
        return useScheduledTask
                ? new ScheduledTask2(executor, dummy, consumer).runTimer(loader, delay, period, unit)
                : new TaskRunner(executor, dummy, consumer).runTimer(loader, delay, period, unit);
    }

    @Generated
    public ChatPluginInstance(final BukkitLoader loader) {
        this.loader = loader;
    }

    @Override
    public ChatHandler schedule(boolean dummy, Consumer<ChatHandler> consumer, long delay, TimeUnit unit) {
        return useScheduledTask
                ? new ScheduledTask2(executor, dummy, consumer).runLater(loader, delay, unit)
                : new TaskRunner(executor, dummy, consumer).runLater(loader, delay, unit);
    }

    // Decrypts the string at the given index once and caches it
    private static String a(final int index, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0x59L ^ 0xadc4f75f591faa78L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (64 + 4), (byte) (58 + 11), (byte) (61 + 22),
                        (byte) (28 + 19), (byte) (32 + 35), (byte) (55 + 11), (byte) (52 + 15), 47, (byte) (2 + 78),
                        (byte) (50 + 25), (byte) (27 + 40), 83, (byte) (20 + 33), (byte) (19 + 61), (byte) (74 + 23),
                        (byte) (8 + 92), (byte) (38 + 62), (byte) (39 + 66), (byte) (86 + 24), (byte) (2 + 101)},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (49 + 19), 69, (byte) (18 + 65)},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder02.decode("\u013e\u014b\u014a\u010d\u014d\u0149\u0144\u014d\u0158\u0147\u0114\u0149\u014f\u0149\u015d\u0119\u049e\u04b1\u04a5\u04a4\u04b1\u04b0\u0485\u0492\u049b",
                        (byte) 46, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    @Override
    public ChatHandler schedule(boolean dummy, Consumer<ChatHandler> consumer) {
        return useScheduledTask
                ? new ScheduledTask2(executor, dummy, consumer).run(loader)
                : new TaskRunner(executor, dummy, consumer).run(loader);
    }

    @Override
    public ChatHandler schedule(boolean dummy, Runnable r) {
        return useScheduledTask
                ? new ScheduledTask2(executor, dummy, r).run(loader)
                : new TaskRunner(executor, dummy, r).run(loader);
    }

    @Override
    public ChatHandler schedule(boolean dummy, Runnable r, long delay, TimeUnit unit) {
        return useScheduledTask
                ? new ScheduledTask2(executor, dummy, r).runLater(loader, delay, unit)
                : new TaskRunner(executor, dummy, r).runLater(loader, delay, unit);
    }

    @Override
    public void shutdown() {
        if (useScheduledTask) {
            ScheduledTask2.cancelAll(loader);
        } else {
            TaskRunner.cancelAll(loader);
        }
    }

    private static void initStrings() {
        try {
            keySeed = 2956857333498397426L;
            long key = keySeed ^ 0xadc4f75f591faa78L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (60 + 8), (byte) (61 + 8),
                    (byte) (32 + 51), (byte) (23 + 24), (byte) (57 + 10), (byte) (40 + 26), (byte) (40 + 27),
                    (byte) (19 + 28), (byte) (5 + 75), (byte) (32 + 43), 67, (byte) (54 + 29), (byte) (38 + 15),
                    (byte) (77 + 3), (byte) (35 + 62), (byte) (26 + 74), (byte) (64 + 36), (byte) (42 + 63),
                    (byte) (80 + 30), (byte) (73 + 30)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (56 + 27)},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoderD4.unmask("\u0495\u0498\u04d0\u049c\u04c8\u04d8\u04d2\u04cb\u04a0\u049c\u04b6\u04c7\u049f\u04b9\u04b7\u04ec\u04d7\u04a4\u04c3\u04e5\u04ee\u04cf\u04e3\u04bc\u04d0\u04ad\u04bf\u04e2\u04f9\u04f7\u04e9\u04fc\u04b8\u04ce\u04e7\u04d9\u04b9\u04c1\u04ba\u04c3\u04f7\u0506\u04f0\u04cb",
                                (byte) 58, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = ConstantDecoder.decode("\u0125\u0128\u0160\u012c\u0158\u0168\u0162\u015b\u0130\u012c\u0146\u0157\u012f\u0149\u0147\u017c\u0167\u0134\u0153\u0175\u017e\u015f\u0173\u014c\u0160\u013d\u014f\u0172\u0189\u0187\u0179\u018c\u0161\u0181\u0186\u014d\u0186\u0162\u0169\u017e\u016f\u014e\u0151\u015b",
                                (byte) 58, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = AltEncodedFirstEntry.decode("\u04d8\u04c9\u04bb\u04e0\u04bb\u04b2\u04d6\u04e2\u04d5\u04c5\u04c1\u04a6\u04b2\u04d3\u04ca\u04b3\u04d8\u04c3\u04c7\u04c5\u04d1\u04b9\u04b6\u04b7",
                                (byte) 58, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = SymbolDecoder.decode("\u0142\u016a\u0136\u0144\u015e\u013a\u012d\u0174\u016e\u016d\u0146\u016d\u0136\u0132\u0133\u0156\u0164\u0175\u0155\u017e\u015e\u0159\u0146\u0147",
                                (byte) 58, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public ChatHandler schedule(boolean dummy, Runnable r, long delay, long period, TimeUnit unit) {
        return useScheduledTask
                ? new ScheduledTask2(executor, dummy, r).runTimer(loader, delay, period, unit)
                : new TaskRunner(executor, dummy, r).runTimer(loader, delay, period, unit);
    }

    @Override
    public ResponseWaiter getExecutor() {
        return executor;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Resolves the string decryption call site through the bootstrap method on first use
    private static String decryptSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatPluginInstance.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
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

    private static MethodType decryptSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Caches a linked value or the linkage error that occurred while linking it
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
