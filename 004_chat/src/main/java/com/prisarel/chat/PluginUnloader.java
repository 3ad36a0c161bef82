package com.prisarel.chat;

import com.google.common.collect.Multimap;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class PluginUnloader {
    private static int firstMultimapFieldIndex;
    private static long threadErrorKey;
    private static int disableErrorIndex;
    private static long secondMultimapFieldKey;
    private static int pluginsAccessibleFlag;
    private static int threadErrorIndexBits;
    private static long pluginsFieldKey;
    private static long disableErrorKey;
    private static long closeErrorKey;
    private static int disableErrorArgCount;
    private static int firstMultimapAccessibleFlag;
    private static int commandsFieldIndex;
    private static int commandsErrorIndex;
    private static long pluginsFieldMask;
    private static int firstHandlerIndex;
    private static long registryErrorKey;
    private static int secondMultimapAccessibleFlag;
    private static String decryptedStrings[];
    private static long disableErrorMask;
    private static int secondMultimapFieldIndex;
    private static long commandsFieldKey;
    private static int pluginsFieldIndex;
    private static int closeErrorIndex;
    private static long commandsErrorKey;
    private static int threadErrorIndexMask;
    private static int commandsErrorArgCount;
    private static long threadJoinMillis;
    private static long firstMultimapFieldKey;
    private static int closeErrorArgCount;
    private static long commandsErrorMask;
    private static int registryErrorArgCount;
    private static int threadErrorArgCount;
    private static int decryptedCount;
    private static int commandsAccessibleFlag;
    private static int registryErrorIndex;
    private static long registryErrorMask;
    private static long cipherKey;
    private static String encryptedStrings[];
    private static long commandsFieldMask;
    private static int decryptedStringsCount;

    static {
        firstHandlerIndex = Integer.reverse(0);
        disableErrorIndex = Integer.reverse(0);
        disableErrorKey = Long.reverse(-4976536051912388086L);
        disableErrorMask = Long.reverse(7493989779944505344L);
        disableErrorArgCount = 0 >>> 190 | 0 << -190;
        threadJoinMillis = Long.reverse(855683929200394240L);
        threadErrorIndexBits = (128 >>> 103 | 128 << -103) & ~0;
        threadErrorIndexMask = (-1 >>> 4 | -1 << ~4 + 1) & ~0;
        threadErrorKey = Long.reverse(-3247153795002117622L);
        threadErrorArgCount = Integer.reverse(0);
        commandsFieldIndex = Integer.reverse(1073741824);
        commandsFieldKey = Long.reverse(-4976536051912388086L);
        commandsFieldMask = Long.reverse(7493989779944505344L);
        commandsAccessibleFlag = Integer.reverse(Integer.MIN_VALUE);
        commandsErrorIndex = Integer.reverse(-1073741824);
        commandsErrorKey = Long.reverse(-4976536051912388086L);
        commandsErrorMask = Long.reverse(7493989779944505344L);
        commandsErrorArgCount = 0 >>> 249 | 0 << -249;
        pluginsFieldIndex = Integer.reverse(536870912);
        pluginsFieldKey = Long.reverse(-4976536051912388086L);
        pluginsFieldMask = Long.reverse(7493989779944505344L);
        pluginsAccessibleFlag = 524288 >>> 51 | 524288 << ~51 + 1;
        firstMultimapFieldIndex = Integer.reverse(-1610612736);
        firstMultimapFieldKey = Long.reverse(-3247153795002117622L);
        firstMultimapAccessibleFlag = 1 >>> 160 | 1 << -160;
        secondMultimapFieldIndex = Integer.reverse(1610612736);
        secondMultimapFieldKey = Long.reverse(-3247153795002117622L);
        secondMultimapAccessibleFlag = (256 >>> 136 | 256 << ~136 + 1) & ~0;
        registryErrorIndex = 14336 >>> 11 | 14336 << -11;
        registryErrorKey = Long.reverse(-4976536051912388086L);
        registryErrorMask = Long.reverse(7493989779944505344L);
        registryErrorArgCount = Integer.reverse(0);
        closeErrorIndex = Integer.reverse(268435456);
        closeErrorKey = Long.reverse(-3247153795002117622L);
        closeErrorArgCount = 0 >>> 173 | 0 << -173;
        decryptedCount = 18432 >>> 203 | 18432 << ~203 + 1;
        decryptedStringsCount = 9437184 >>> 212 | 9437184 << ~212 + 1;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[decryptedStringsCount];
        initEncryptedStrings();
    }

    public static void unloadPlugin(Plugin plugin) {
        PluginManager pluginManager = ProxyServer.getInstance().getPluginManager();
        ClassLoader classLoader = plugin.getClass().getClassLoader();

        try {
            plugin.onDisable();
            Handler[] handlers = plugin.getLogger().getHandlers();

            for (int length = handlers.length, index = firstHandlerIndex; index < length; index++) {
                Handler handler = handlers[index];
                handler.close();
            }
        } catch (Throwable throwable) {
            Logger2.logError(siteString0(disableErrorIndex, disableErrorKey ^ disableErrorMask) + plugin.getDescription().getName(), throwable, new Object[disableErrorArgCount]);
        }

        pluginManager.unregisterListeners(plugin);
        pluginManager.unregisterCommands(plugin);
        ProxyServer.getInstance().getScheduler().cancel(plugin);
        plugin.getExecutorService().shutdownNow();

        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getClassLoader() == classLoader)
                try {
                    thread.interrupt();
                    thread.join(threadJoinMillis);
                    if (thread.isAlive())
                        thread.interrupt();
                } catch (Throwable throwable) {
                    Logger2.logError(siteString1(threadErrorIndexBits & threadErrorIndexMask, threadErrorKey) + plugin.getDescription().getName(), throwable, new Object[threadErrorArgCount]);
                }

        try {
            Field commandMapField = PluginManager.class.getDeclaredField(siteString2(commandsFieldIndex, commandsFieldKey ^ commandsFieldMask));
            commandMapField.setAccessible(commandsAccessibleFlag != 0);
            Map<String, Command> commandMap = (Map<String, Command>) commandMapField.get(pluginManager);
            Iterator<Map.Entry<String, Command>> iterator = commandMap.entrySet().iterator();

            while (iterator.hasNext())
                if (iterator.next().getValue().getClass().getClassLoader() == classLoader)
                    iterator.remove();
        } catch (Throwable throwable) {
            Logger2.logError(siteString3(commandsErrorIndex, commandsErrorKey ^ commandsErrorMask) + plugin.getDescription().getName(), throwable, new Object[commandsErrorArgCount]);
        }

        try {
            Field pluginMapField = PluginManager.class.getDeclaredField(siteString4(pluginsFieldIndex, pluginsFieldKey ^ pluginsFieldMask));
            pluginMapField.setAccessible(pluginsAccessibleFlag != 0);
            Map<String, Plugin> pluginMap = (Map<String, Plugin>) pluginMapField.get(pluginManager);
            pluginMap.values().remove(plugin);

            Field firstMultimapField = PluginManager.class.getDeclaredField(siteString5(firstMultimapFieldIndex, firstMultimapFieldKey));
            firstMultimapField.setAccessible(firstMultimapAccessibleFlag != 0);
            ((Multimap) firstMultimapField.get(pluginManager)).removeAll(plugin);

            Field secondMultimapField = PluginManager.class.getDeclaredField(siteString6(secondMultimapFieldIndex, secondMultimapFieldKey));
            secondMultimapField.setAccessible(secondMultimapAccessibleFlag != 0);
            ((Multimap) secondMultimapField.get(pluginManager)).removeAll(plugin);
        } catch (Throwable throwable) {
            Logger2.logError(siteString7(registryErrorIndex, registryErrorKey ^ registryErrorMask) + plugin.getDescription().getName(), throwable, new Object[registryErrorArgCount]);
        }

        if (classLoader instanceof URLClassLoader)
            try {
                ((URLClassLoader) classLoader).close();
            } catch (Throwable throwable) {
                Logger2.logError(siteString8(closeErrorIndex, closeErrorKey) + plugin.getDescription().getName(), throwable, new Object[closeErrorArgCount]);
            }
    }

    private static void initEncryptedStrings() {
        try {
            cipherKey = 5785555125625157469L;
            long keyVal = cipherKey ^ 0xb7c37101b64125aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (int) (keyVal >>> 56);
            for (int i = 1; i < 8; ++i)
                rawKey[i] = (byte) (int) ((keyVal << i * 8) >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            for (int i = 0, count = 1; i < count; ++i) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = StringDecoderH.decodeBeta("", (byte) 16, 66);
                        encryptedStrings[1] = StringDecoderG.decodeEpsilon("", (byte) 16, 69);
                        encryptedStrings[2] = StringDecoderNine.decodeDelta("", (byte) 16, 68);
                        encryptedStrings[3] = StringDecoderH2.decodeEpsilon("", (byte) 16, 69);
                        encryptedStrings[4] = StringDecoderEight.decodeBeta("", (byte) 16, 66);
                        encryptedStrings[5] = TextDecoder19.decodeGamma("", (byte) 16, 67);
                        encryptedStrings[6] = StringDecoderD2.decodeZeta("", (byte) 16, 70);
                        encryptedStrings[7] = StringDecoderB.decodeZeta("", (byte) 16, 70);
                        encryptedStrings[8] = StringDecoderB2.decodeEpsilon("", (byte) 16, 69);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoderB.decodeZeta("", (byte) 16, 70);
                        encryptedStrings[1] = StringDecoder.decodeAlpha("", (byte) 16, 65);
                        encryptedStrings[2] = TextDecoder5.decodeGamma("", (byte) 16, 67);
                        encryptedStrings[3] = StringDecoderH2.decodeGamma("", (byte) 16, 67);
                        encryptedStrings[4] = StringDecoderD2.decodeBeta("", (byte) 16, 66);
                        encryptedStrings[5] = StringDecoderG.decodeEpsilon("", (byte) 16, 69);
                        encryptedStrings[6] = StringDecoderH2.decodeAlpha("", (byte) 16, 65);
                        encryptedStrings[7] = TextDecoder25.decodeEpsilon("", (byte) 16, 69);
                        encryptedStrings[8] = StringDecoder9.decodeDelta("", (byte) 16, 68);
                        break;
                    }
                    case 2:
                        encryptedStrings[0] = TextDecoder19.decodeBeta("", (byte) 16, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderD.decodeGamma("", (byte) 16, 67);
                        break;
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    // Links a call site to the static string decryption method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PluginUnloader.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderA.decodeBeta("", (byte) 6, 66), PluginUnloader.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(TextDecoder19.decodeBeta("", (byte) 6, 66) + name + DescriptorDecoder.decodeZeta("", (byte) 6, 70) + type.toString(), e);
        }
    }

    // Looked up by name from bootstrap; decrypts and caches the string at the given index.
    private static String a(int index, long randomLong) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long keyVal = randomLong ^ 0x16L ^ 0xb7c37101b64125aL;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderEight.decodeAlpha("", (byte) 69, 65));
            }
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (keyVal >>> 56);
            for (int i = 1; i < 8; ++i)
                rawKey[i] = (byte) ((keyVal << i * 8) >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable undeclared$) throws T {
        throw (T) undeclared$;
    }

    private static String siteString0(int index, long key) {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(0);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(0, PluginUnloader.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(0, null, e);
            }
        try {
            return (String) ((CallSite) local.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PluginUnloader.CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(1);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PluginUnloader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                local = PluginUnloader.CallSiteCache.keep(1, null, PluginUnloader.CallSiteCache.failure(e));
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(1, null, e);
            }
        return (MethodHandle) local.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType siteType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static String siteString1(int index, long key) {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(2);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(2, PluginUnloader.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(2, null, e);
            }
        try {
            return (String) ((CallSite) local.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PluginUnloader.CallSiteCache.pass(thrown);
        }
    }

    private static String siteString2(int index, long key) {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(3);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(3, PluginUnloader.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(3, null, e);
            }
        try {
            return (String) ((CallSite) local.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PluginUnloader.CallSiteCache.pass(thrown);
        }
    }

    private static String siteString3(int index, long key) {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(4);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(4, PluginUnloader.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(4, null, e);
            }
        try {
            return (String) ((CallSite) local.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PluginUnloader.CallSiteCache.pass(thrown);
        }
    }

    private static String siteString4(int index, long key) {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(5);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(5, PluginUnloader.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(5, null, e);
            }
        try {
            return (String) ((CallSite) local.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PluginUnloader.CallSiteCache.pass(thrown);
        }
    }

    private static String siteString5(int index, long key) {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(6);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(6, PluginUnloader.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(6, null, e);
            }
        try {
            return (String) ((CallSite) local.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PluginUnloader.CallSiteCache.pass(thrown);
        }
    }

    private static String siteString6(int index, long key) {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(7);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(7, PluginUnloader.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(7, null, e);
            }
        try {
            return (String) ((CallSite) local.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PluginUnloader.CallSiteCache.pass(thrown);
        }
    }

    private static String siteString7(int index, long key) {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(8);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(8, PluginUnloader.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(8, null, e);
            }
        try {
            return (String) ((CallSite) local.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PluginUnloader.CallSiteCache.pass(thrown);
        }
    }

    private static String siteString8(int index, long key) {
        PluginUnloader.CallSiteCache local = PluginUnloader.CallSiteCache.cells.get(9);
        if (local == null)
            try {
                local = PluginUnloader.CallSiteCache.keep(9, PluginUnloader.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                local = PluginUnloader.CallSiteCache.keep(9, null, e);
            }
        try {
            return (String) ((CallSite) local.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PluginUnloader.CallSiteCache.pass(thrown);
        }
    }

    // Caches each resolved call site or bootstrap handle, or the linkage error it failed with.
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            PluginUnloader.CallSiteCache.cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return PluginUnloader.CallSiteCache.cells.get(cell);
        }

        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
