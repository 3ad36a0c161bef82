package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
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

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("unchecked")
public class PluginTaskRunner implements TaskHandle {

    private static final Object server;
    private static final Object pluginManager;
    private static final Method startMethod;
    private static final Method stopMethod;
    private static final Method scheduleMethod;
    private static final Method getInstanceMethod;
    private static final Method repeatingMethod;
    private static final Method delayedMethod;
    private static final Method repeatingUnitMethod;
    private static final Method delayedUnitMethod;

    private static String[] decryptedStrings;
    private static String[] encryptedStrings;
    private static long keySeed;

    static {
        decryptedStrings = new String[16];
        encryptedStrings = new String[16];
        loadEncryptedStrings();
        try {
            server = ReflectionHelper.invokeStatic(ReflectionHelper.getDeclaredMethodAccessible(Bukkit.class,
                    serverGetterName(5, Long.reverse(2627069163045613577L)), new Class[0]), new Object[0]);

            pluginManager = ReflectionHelper.invokeStatic(ReflectionHelper.getDeclaredMethodAccessible(Bukkit.class,
                    pluginManagerGetterName(6, Long.reverse(2627069163045613577L)), new Class[0]), new Object[0]);

            startMethod = ReflectionHelper.getDeclaredMethodAccessible(getInstanceMethodOwner().getClass(),
                    startMethodName(7, Long.reverse(2627069163045613577L)),
                    new Class[] {Plugin.class});
            stopMethod = ReflectionHelper.getDeclaredMethodAccessible(getServerInstance().getClass(),
                    stopMethodName(8, Long.reverse(2627069163045613577L)),
                    new Class[] {Plugin.class});

            scheduleMethod = ReflectionHelper.getDeclaredMethodAccessible(getInstanceMethodOwner().getClass(),
                    scheduleMethodName(9, Long.reverse(2627069163045613577L)),
                    new Class[] {Plugin.class, Consumer.class});
            getInstanceMethod = ReflectionHelper.getDeclaredMethodAccessible(getServerInstance().getClass(),
                    getInstanceMethodName(10, Long.reverse(-1408156103078350839L) ^ Long.reverse(-4035225266123964416L)),
                    new Class[] {Plugin.class, Consumer.class});
            repeatingMethod = ReflectionHelper.getDeclaredMethodAccessible(getInstanceMethodOwner().getClass(),
                    repeatingMethodName(11, Long.reverse(-1408156103078350839L) ^ Long.reverse(-4035225266123964416L)),
                    new Class[] {Plugin.class, Consumer.class, long.class, TimeUnit.class});
            delayedMethod = ReflectionHelper.getDeclaredMethodAccessible(getServerInstance().getClass(),
                    delayedMethodName(12, Long.reverse(-1408156103078350839L) ^ Long.reverse(-4035225266123964416L)),
                    new Class[] {Plugin.class, Consumer.class, long.class});
            repeatingUnitMethod = ReflectionHelper.getDeclaredMethodAccessible(getInstanceMethodOwner().getClass(),
                    repeatingUnitMethodName(13, Long.reverse(2627069163045613577L)),
                    new Class[] {Plugin.class, Consumer.class, long.class, long.class, TimeUnit.class});
            delayedUnitMethod = ReflectionHelper.getDeclaredMethodAccessible(getServerInstance().getClass(),
                    delayedUnitMethodName(14, Long.reverse(2627069163045613577L)),
                    new Class[] {Plugin.class, Consumer.class, long.class, long.class});
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(lookupFailureMessage(15, Long.reverse(2627069163045613577L)), e);
        }
    }

    private static Object getInstanceMethodOwner() {
        return pluginManager;
    }

    private static Object getServerInstance() {
        return server;
    }

    static void cancelTasks(JavaPlugin plugin) {
        ReflectionHelper.invokeSafe(startMethod, getInstanceMethodOwner(), new Object[] {plugin});
        ReflectionHelper.invokeSafe(stopMethod, getServerInstance(), new Object[] {plugin});
    }

    private final Runnable task;
    private final boolean async;

    private Object taskHandle;
    private boolean finished;

    PluginTaskRunner(boolean async, Runnable task) {
        this.async = async;
        this.task = task;
    }

    PluginTaskRunner(boolean async, Consumer<TaskHandle> consumer) {
        this.async = async;
        this.task = () -> consumer.accept(this);
    }

    public PluginTaskRunner start(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            if (taskHandle != null) {
                throw new IllegalStateException(startedMessage(0, Long.reverse(2627069163045613577L)));
            }
            if (async) {
                taskHandle = ReflectionHelper.invokeSafe(scheduleMethod, getInstanceMethodOwner(), new Object[] {
                        plugin,
                        (Consumer<Object>) scheduled -> task.run()
                });
            } else {
                taskHandle = ReflectionHelper.invokeSafe(getInstanceMethod, getServerInstance(), new Object[] {
                        plugin,
                        (Consumer<Object>) scheduled -> task.run()
                });
            }
        }
        return this;
    }

    public PluginTaskRunner start(JavaPlugin plugin, long period, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (taskHandle != null) {
                throw new IllegalStateException(delayStartedMessage(1,
                        Long.reverse(-1408156103078350839L) ^ Long.reverse(-4035225266123964416L)));
            }
            if (async) {
                taskHandle = ReflectionHelper.invokeSafe(repeatingMethod, getInstanceMethodOwner(), new Object[] {
                        plugin,
                        (Consumer<Object>) scheduled -> task.run(),
                        period,
                        unit
                });
            } else {
                // the tick based scheduler expects ticks of 50 ms
                taskHandle = ReflectionHelper.invokeSafe(delayedMethod, getServerInstance(), new Object[] {
                        plugin,
                        (Consumer<Object>) scheduled -> task.run(),
                        Math.max(1L, unit.toMillis(period) / 50L)
                });
            }
        }
        return this;
    }

    public PluginTaskRunner start(JavaPlugin plugin, long period, long delay, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (taskHandle != null) {
                throw new IllegalStateException(repeatStartedMessage(2, Long.reverse(2627069163045613577L)));
            }
            if (async) {
                taskHandle = ReflectionHelper.invokeSafe(repeatingUnitMethod, getInstanceMethodOwner(), new Object[] {
                        plugin,
                        (Consumer<Object>) scheduled -> task.run(),
                        period,
                        delay,
                        unit
                });
            } else {
                // the tick based scheduler expects ticks of 50 ms
                taskHandle = ReflectionHelper.invokeSafe(delayedUnitMethod, getServerInstance(), new Object[] {
                        plugin,
                        (Consumer<Object>) scheduled -> task.run(),
                        Math.max(1L, unit.toMillis(period) / 50L),
                        Math.max(1L, unit.toMillis(delay) / 50L)
                });
            }
        }
        return this;
    }

    @Override
    public boolean isCancelled() {
        return finished;
    }

    @Override
    public boolean isRunning() {
        return !async;
    }

    @Override
    public void cancel() {
        if (taskHandle != null) {
            try {
                ReflectionHelper.invokeMethod(ReflectionHelper.getDeclaredMethodAccessible(taskHandle.getClass(),
                        resetMethodName(3, Long.reverse(-1408156103078350839L) ^ Long.reverse(-4035225266123964416L)),
                        new Class[0]), taskHandle, new Object[0]);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(resetFailureMessage(4,
                        Long.reverse(-1408156103078350839L) ^ Long.reverse(-4035225266123964416L)), e);
            }
        }
        finished = true;
    }

    @Override
    public Runnable getTask() {
        return task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T provide() {
        return (T) taskHandle;
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void loadEncryptedStrings() {
        try {
            keySeed = -8066248318015197641L;
            long key = keySeed ^ 0x78909429c2aecc9cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {},
                    StandardCharsets.UTF_8));
            byte[] keyBuffer = new byte[8];
            keyBuffer[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBuffer[index] = (byte) (key << index * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBuffer)),
                    new IvParameterSpec(new byte[8]));
            int end = 1;
            for (int i = 0; i < end; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = TokenTable.piece("", (byte) 33, 66);
                        encryptedStrings[1] = SymbolTable.section("", (byte) 33, 70);
                        encryptedStrings[2] = GlyphTable.chunk("", (byte) 33, 65);
                        encryptedStrings[3] = PhraseTable.segment("", (byte) 33, 68);
                        encryptedStrings[4] = LetterTable.piece("", (byte) 33, 66);
                        encryptedStrings[5] = NoteTable.fragment("", (byte) 33, 67);
                        encryptedStrings[6] = PhraseTable.portion("", (byte) 33, 69);
                        encryptedStrings[7] = EntryTable.chunk("", (byte) 33, 65);
                        encryptedStrings[8] = RecordTable.segment("", (byte) 33, 68);
                        encryptedStrings[9] = ItemTable.piece("", (byte) 33, 66);
                        encryptedStrings[10] = TextTable.chunk("", (byte) 33, 65);
                        encryptedStrings[11] = LetterTable.fragment("", (byte) 33, 67);
                        encryptedStrings[12] = SymbolTable.fragment("", (byte) 33, 67);
                        encryptedStrings[13] = LineTable.fragment("", (byte) 33, 67);
                        encryptedStrings[14] = ItemTable.segment("", (byte) 33, 68);
                        encryptedStrings[15] = CodeTable.piece("", (byte) 33, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = PhraseTable.piece("", (byte) 33, 66);
                        encryptedStrings[1] = LetterTable.section("", (byte) 33, 70);
                        encryptedStrings[2] = ValueTable.piece("", (byte) 33, 66);
                        encryptedStrings[3] = TagTable.section("", (byte) 33, 70);
                        encryptedStrings[4] = SymbolTable.chunk("", (byte) 33, 65);
                        encryptedStrings[5] = MarkTable.portion("", (byte) 33, 69);
                        encryptedStrings[6] = RecordTable.section("", (byte) 33, 70);
                        encryptedStrings[7] = TagTable.portion("", (byte) 33, 69);
                        encryptedStrings[8] = MarkTable.section("", (byte) 33, 70);
                        encryptedStrings[9] = CharTable.section("", (byte) 33, 70);
                        encryptedStrings[10] = TermTable.segment("", (byte) 33, 68);
                        encryptedStrings[11] = NoteTable.portion("", (byte) 33, 69);
                        encryptedStrings[12] = TagTable.portion("", (byte) 33, 69);
                        encryptedStrings[13] = LabelTable.section("", (byte) 33, 70);
                        encryptedStrings[14] = BlockTable.portion("", (byte) 33, 69);
                        encryptedStrings[15] = FieldTable.chunk("", (byte) 33, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = TermTable.section("", (byte) 33, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = RecordTable.fragment("", (byte) 33, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Bootstrap for the string call sites; links them to a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup
                    .findStatic(PluginTaskRunner.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextTable.chunk("", (byte) 105, 65),
                    PluginTaskRunner.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(PhraseTable.piece("", (byte) 105, 66) + name
                    + WordTable.piece("", (byte) 105, 66) + type.toString(), e);
        }
    }

    // Decrypts and caches the string at the given index; found by name from bootstrap.
    private static String a(int idx, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x13L ^ 0x78909429c2aecc9cL;
        if (decryptedStrings[idx] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(NoteTable.segment("", (byte) 126, 68));
            }
            byte[] keyBuffer = new byte[8];
            keyBuffer[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBuffer[index] = (byte) (key << index * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBuffer)),
                    new IvParameterSpec(new byte[8]));
            decryptedStrings[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[idx])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[idx];
    }

    private static String delayStartedMessage(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(16, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle linkHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PluginTaskRunner.class,
                        "", linkHandleType()), null);
            } catch (ReflectiveOperationException reflective) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflective));
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(1, null, linkage);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static String lookupFailureMessage(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(11, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType linkHandleType() {
        Class<?>[] linkParameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, linkParameters);
    }

    private static MethodType linkStringType() {
        Class<?>[] linkParameters = {int.class, long.class};
        return MethodType.methodType(String.class, linkParameters);
    }

    private static String repeatingMethodName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(7, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String scheduleMethodName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(5, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells;

        static {
            cells = new AtomicReferenceArray<CallSiteLinkage>(17);
        }

        final LinkageError error;
        final Object value;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            CallSiteLinkage created = new CallSiteLinkage(value, error);
            cells.compareAndSet(slot, null, created);
            return cells.get(slot);
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) result;
                if (!site.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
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
                Object value = bootstrap.invokeWithArguments(arguments);
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflective.getMessage());
            }
            error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return error;
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static String startedMessage(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(12, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String repeatStartedMessage(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(15, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stopMethodName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(4, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String delayedMethodName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(8, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String repeatingUnitMethodName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(9, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String resetFailureMessage(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(14, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String startMethodName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(3, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String resetMethodName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(13, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String getInstanceMethodName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(6, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String pluginManagerGetterName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(2, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String serverGetterName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(0, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String delayedUnitMethodName(int linkToken, long linkSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "",
                        linkStringType()), null);
            } catch (LinkageError linkage) {
                linked = CallSiteLinkage.keep(10, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(linkToken, linkSeed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

}
