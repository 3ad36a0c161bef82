package com.prisarel.chat;

import com.google.common.collect.Multimap;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Handler;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class PluginUnloader {
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;

    static {
        PluginUnloader.decryptedStrings = new String[Integer.reverse(-1879048192)];
        PluginUnloader.encryptedStrings = new String[301989888 >>> 153 | 301989888 << -153];
        initStrings();

    }

    // Looked up by name from the bootstrap method, so the name must stay "a"
    private static String a(int stringIndex, long secretKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {

        // Derive the key from the given value
        final long hash1 = 0xCAACEF041CAC2220L;
        final long initKey = 0x13L;
        long key = (secretKey ^ initKey ^ hash1);

        if (PluginUnloader.decryptedStrings[stringIndex] == null) {
            // Initialize the cipher for decryption with the derived key
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder15.beta("", (byte) 114, 66));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKeyInstance = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyInstance, iv);

            // Decrypt the string using the cipher
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(PluginUnloader.encryptedStrings[stringIndex]));
            PluginUnloader.decryptedStrings[stringIndex] = new String(decryptedBytes, StandardCharsets.UTF_8);
        }

        return PluginUnloader.decryptedStrings[stringIndex];
    }

    private static void initStrings() {

        // Derive the key from the fixed seed
        final long hash1 = 0xCAACEF041CAC2220L;
        long desKey = 2257406926536799412L;

        long key = (desKey ^ hash1);

        try {
            // Initialize the cipher for decryption with the derived key
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKeyInstance = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyInstance, iv);

            int count = 1;
            int step = 0;
            while (step < count) {
                switch (step) {
                    case 0:
                        PluginUnloader.encryptedStrings[0] = StringDecoder12Helper3.zeta("", (byte) 78, 70);
                        PluginUnloader.encryptedStrings[1] = StringDecoder06.beta("", (byte) 78, 66);
                        PluginUnloader.encryptedStrings[2] = StringDecoder15.zeta("", (byte) 78, 70);
                        PluginUnloader.encryptedStrings[3] = ConfigStringDecoder.gamma("", (byte) 78, 67);
                        PluginUnloader.encryptedStrings[4] = ErrorMessageDecoder.epsilon("", (byte) 78, 69);
                        PluginUnloader.encryptedStrings[5] = StringDecoder15.epsilon("", (byte) 78, 69);
                        PluginUnloader.encryptedStrings[6] = StringDecoder14.alpha("", (byte) 78, 65);
                        PluginUnloader.encryptedStrings[7] = MuteStringDecoder.delta("", (byte) 78, 68);
                        PluginUnloader.encryptedStrings[8] = StringDecoder09.gamma("", (byte) 78, 67);
                        break;
                    case 1:
                        PluginUnloader.encryptedStrings[0] = StringDecoder27.beta("", (byte) 78, 66);
                        PluginUnloader.encryptedStrings[1] = StringDecoder22.zeta("", (byte) 78, 70);
                        PluginUnloader.encryptedStrings[2] = MessageDecoderHelper3.delta("", (byte) 78, 68);
                        PluginUnloader.encryptedStrings[3] = ConfigStringDecoder.beta("", (byte) 78, 66);
                        PluginUnloader.encryptedStrings[4] = StringDecoder15.beta("", (byte) 78, 66);
                        PluginUnloader.encryptedStrings[5] = StringDecoder13Helper.beta("", (byte) 78, 66);
                        PluginUnloader.encryptedStrings[6] = StringDecoder09.epsilon("", (byte) 78, 69);
                        PluginUnloader.encryptedStrings[7] = StringDecoder11.gamma("", (byte) 78, 67);
                        PluginUnloader.encryptedStrings[8] = StringDecoder25.zeta("", (byte) 78, 70);
                        break;
                    case 2:
                        PluginUnloader.encryptedStrings[0] = ErrorMessageDecoder.epsilon("", (byte) 78, 69);
                        break;
                    case 4:
                        PluginUnloader.encryptedStrings[0] = StringDecoder05.delta("", (byte) 78, 68);
                        break;
                }
                step++;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    private static int startIndex = (0 >>> 189 | 0 << -189) & ~0;
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        Class<?> classObject = PluginUnloader.class;
        try {
            MethodType targetType = MethodType.fromMethodDescriptorString(StringDecoder06.beta("", (byte) 124, 66), classObject.getClassLoader());

            MethodHandle operation = lookup.findStatic(classObject, new String(new byte[]{
                    97
            }, StandardCharsets.UTF_8), targetType);

            CallSite site = new MutableCallSite(operation.asType(type));
            return site;
        } catch (Exception ex) {
            throw new RuntimeException(StringDecoderK.delta("", (byte) 124, 68) + name + StringDecoder22.zeta("", (byte) 124, 70) + type.toString(), ex);
        }
    }


    public static void unload(Plugin plugin) {
        PluginManager pluginManager = ProxyServer.getInstance().getPluginManager();
        ClassLoader classLoader = plugin.getClass().getClassLoader();
        try {
            plugin.onDisable();
            Handler[] handlers = plugin.getLogger().getHandlers();
            int length = handlers.length;
            for(int startVal = PluginUnloader.startIndex; startVal < length; ++startVal) {
                Handler handler = handlers[startVal];
                handler.close();
            }
        } catch (Throwable e) {
            DebugLog.log(disableErrorPrefix(disableErrorIndex & disableErrorMask, disableErrorKey) + plugin.getDescription().getName(), e);
        }

        pluginManager.unregisterListeners(plugin);
        pluginManager.unregisterCommands(plugin);
        ProxyServer.getInstance().getScheduler().cancel(plugin);
        plugin.getExecutorService().shutdownNow();
        Iterator threadIterator = Thread.getAllStackTraces().keySet().iterator();

        while(threadIterator.hasNext()) {
            Thread thread = (Thread)threadIterator.next();
            if (thread.getClass().getClassLoader() == classLoader) {

                try {
                    thread.interrupt();
                    thread.join(joinTimeoutMs);
                    if (thread.isAlive()) {
                        thread.interrupt();
                    }
                } catch (java.lang.Throwable e) {
                    DebugLog.log(threadErrorPrefix(threadErrorIndex, threadErrorKey ^ threadErrorKeyMask) + plugin.getDescription().getName(), e);
                }
            }


        }

        try {
            Field commandMapField = PluginManager.class.getDeclaredField(commandMapFieldName(commandMapNameIndex & commandMapNameMask, commandMapNameKey));
            commandMapField.setAccessible(commandMapAccessible != 0);
            Map<String, Command> commandMap = (Map)commandMapField.get(pluginManager);
            Iterator iterator = commandMap.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, Command> entry = (Map.Entry)iterator.next();
                Command cmd = (Command)entry.getValue();
                if (cmd.getClass().getClassLoader() == classLoader) {
                    iterator.remove();
                }
            }
        } catch (java.lang.Throwable e) {
            DebugLog.log(commandMapErrorPrefix(commandMapErrorIndex, commandMapErrorKey) + plugin.getDescription().getName(), e);
        }

        try {
            Field pluginMapField = PluginManager.class.getDeclaredField(pluginMapFieldName(pluginMapNameIndex, pluginMapNameKey ^ pluginMapNameKeyMask));
            pluginMapField.setAccessible(pluginMapAccessible != 0);
            Map<?, Plugin> pluginMap = (Map)pluginMapField.get(pluginManager);
            pluginMap.values().remove(plugin);
            Field firstMultimapField = PluginManager.class.getDeclaredField(firstMultimapFieldName(firstMultimapNameIndex, firstMultimapNameKey ^ firstMultimapNameKeyMask));
            firstMultimapField.setAccessible(firstMultimapAccessible != 0);
            Multimap<Plugin, ?> firstMultimap = (Multimap)firstMultimapField.get(pluginManager);
            firstMultimap.removeAll(plugin);
            Field secondMultimapField = PluginManager.class.getDeclaredField(secondMultimapFieldName(secondMultimapNameIndex & secondMultimapNameMask, secondMultimapNameKey));
            secondMultimapField.setAccessible(secondMultimapAccessible != 0);
            Multimap<Plugin, ?> secondMultimap = (Multimap)secondMultimapField.get(pluginManager);
            secondMultimap.removeAll(plugin);
        } catch (java.lang.Throwable e) {
            DebugLog.log(registryErrorPrefix(registryErrorIndex, registryErrorKey) + plugin.getDescription().getName(), e);
        }

        if (classLoader instanceof URLClassLoader) {
            try {
                ((URLClassLoader)classLoader).close();
            } catch (java.lang.Throwable e) {
                DebugLog.log(classLoaderErrorPrefix(classLoaderErrorIndex, classLoaderErrorKey ^ classLoaderErrorKeyMask) + plugin.getDescription().getName(), e);
            }
        }

    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        //noinspection unchecked
        throw (T) t;
    }

    private static final int disableErrorMask = Integer.reverse(-1);

    private static final long disableErrorKey = Long.reverse(-1932363589115983112L);

    private static final int disableErrorIndex = 0 >>> 78 | 0 << -78;

    // Each of these methods resolves a string through a lazily bootstrapped, cached call site
    private static String disableErrorPrefix(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(PluginUnloader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringCallType() {
        final Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(10);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(java.lang.invoke.MethodHandle target, Object... args) {
            try {
                Object callSite = target.invokeWithArguments(args);
                if (!(callSite instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new java.lang.BootstrapMethodError(error);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle target, Object... args) {
            try {
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                java.lang.invoke.MethodHandle idList = java.lang.invoke.MethodHandles.identity((Class<?>) args[2]);
                return idList.invoke(target.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new java.lang.BootstrapMethodError(error);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError linkage = new java.lang.IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(error.getMessage());
            }
            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
        }

        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            //noinspection unchecked
            throw (T) error;
        }
    }

    private static final long threadErrorKey = Long.reverse(3255783181614828280L);

    private static final long threadErrorKeyMask = Long.reverse(-4035225266123964416L);

    private static final int threadErrorIndex = Integer.reverse(Integer.MIN_VALUE);

    private static String threadErrorPrefix(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final int commandMapNameMask = -1 >>> 220 | -1 << -220;

    private static final long commandMapNameKey = Long.reverse(-1932363589115983112L);

    private static final int commandMapNameIndex = (4194304 >>> 117 | 4194304 << ~117 + 1) & ~0;

    private static String commandMapFieldName(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final int commandMapAccessible = 67108864 >>> 250 | 67108864 << ~250 + 1;

    private static final int commandMapErrorIndex = Integer.reverse(-1073741824);

    private static final long commandMapErrorKey = Long.reverse(-1932363589115983112L);

    private static String commandMapErrorPrefix(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final int pluginMapNameIndex = Integer.reverse(536870912);

    private static final long pluginMapNameKey = Long.reverse(3255783181614828280L);

    private static final long pluginMapNameKeyMask = Long.reverse(-4035225266123964416L);

    private static final int pluginMapAccessible = Integer.reverse(Integer.MIN_VALUE);

    private static String pluginMapFieldName(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final int firstMultimapNameIndex = (163840 >>> 47 | 163840 << -47) & ~0;

    private static final long firstMultimapNameKey = Long.reverse(3255783181614828280L);

    private static final long firstMultimapNameKeyMask = Long.reverse(-4035225266123964416L);

    private static final int firstMultimapAccessible = 65536 >>> 80 | 65536 << ~80 + 1;

    private static String firstMultimapFieldName(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final int secondMultimapNameIndex = Integer.reverse(1610612736);

    private static final int secondMultimapNameMask = (-1 >>> 61 | -1 << -61) & ~0;

    private static final long secondMultimapNameKey = Long.reverse(-1932363589115983112L);

    private static final int secondMultimapAccessible = Integer.reverse(Integer.MIN_VALUE);

    private static String secondMultimapFieldName(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final int registryErrorIndex = Integer.reverse(-536870912);

    private static final long registryErrorKey = Long.reverse(-1932363589115983112L);

    private static String registryErrorPrefix(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final int classLoaderErrorIndex = Integer.reverse(268435456);

    private static final long classLoaderErrorKey = Long.reverse(3255783181614828280L);

    private static final long classLoaderErrorKeyMask = Long.reverse(-4035225266123964416L);

    private static String classLoaderErrorPrefix(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final long joinTimeoutMs = Long.reverse(855683929200394240L);
}
