/*
 * Unloads a BungeeCord plugin at runtime. unloadPlugin disables the plugin and closes its logger
 * handlers, unregisters its listeners, commands and scheduled tasks, stops its executor and
 * threads, reflectively purges its entries from PluginManager's internal maps, and finally closes
 * its class loader. The text of each log message and each reflected field name comes from a
 * decodeSite method. Each of these lazily links a call site through a bootstrap handle and caches
 * the link in CallSiteLinker.cells. The string tables that method a reads are filled by the static
 * initializer, so they are ready before any decodeSite call.
 */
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

/**
 * Has only static members; unloadPlugin is the single public entry point.
 */
public class PluginUnloader {
    /**
     * Index for decodeSite0, paired with disableErrorKeyA ^ disableErrorKeyB, giving the message
     * logged when onDisable or closing a handler fails.
     */
    private static int disableErrorIndex = Integer.reverse(0);
    private static long disableErrorKeyA;
    private static long disableErrorKeyB;
    /**
     * Passed to Thread.join as the wait in milliseconds for each plugin-owned thread.
     */
    private static long joinTimeout;
    private static int threadErrorIndex;
    private static long threadErrorKey;
    private static int commandsFieldIndex;
    private static long commandsFieldKeyA;
    private static long commandsFieldKeyB;
    private static int commandsFieldAccessible;
    private static int commandsErrorIndex;
    private static long commandsErrorKeyA;
    private static long commandsErrorKeyB;
    private static int pluginsFieldIndex;
    private static long pluginsFieldKeyA;
    private static long pluginsFieldKeyB;
    private static int pluginsFieldAccessible;
    /**
     * Index for decodeSite5. It is ANDed with firstMultimapMask before use, and firstMultimapKey
     * is passed unchanged as the nonce.
     */
    private static int firstMultimapIndex;
    private static int firstMultimapMask;
    private static long firstMultimapKey;
    private static int firstMultimapAccessible;
    private static int secondMultimapIndex;
    private static long secondMultimapKeyA;
    private static long secondMultimapKeyB;
    private static int secondMultimapAccessible;
    private static int referencesErrorIndex;
    private static int referencesErrorMask;
    private static long referencesErrorKey;
    private static int closeErrorIndex;
    private static int closeErrorMask;
    private static long closeErrorKey;
    /**
     * Sizes decryptedStrings, whose slots hold plaintext cached by a.
     */
    private static int decryptedCount;
    /**
     * Sizes encryptedStrings. It must be at least 9, because initEncryptedStrings writes slots 0
     * to 8.
     */
    private static int encryptedCount;

    private static String[] decryptedStrings;
    private static String[] encryptedStrings;

    /**
     * Assigned in initEncryptedStrings and XORed there with a fixed mask to derive the key bytes.
     */
    private static long seedKey;

    static {
        // Constants are kept in encoded form
        disableErrorKeyA = Long.reverse(-5926338863768067500L);
        disableErrorKeyB = Long.reverse(144115188075855872L);
        joinTimeout = Long.reverse(855683929200394240L);
        threadErrorIndex = (65536 >>> 208 | 65536 << -208) & ~0;
        threadErrorKey = Long.reverse(-5782223675692211628L);
        commandsFieldIndex = (2048 >>> 106 | 2048 << ~106 + 1) & ~0;
        commandsFieldKeyA = Long.reverse(-5926338863768067500L);
        commandsFieldKeyB = Long.reverse(144115188075855872L);
        commandsFieldAccessible = Integer.reverse(Integer.MIN_VALUE);
        commandsErrorIndex = Integer.reverse(-1073741824);
        commandsErrorKeyA = Long.reverse(-5926338863768067500L);
        commandsErrorKeyB = Long.reverse(144115188075855872L);
        pluginsFieldIndex = (2048 >>> 233 | 2048 << -233) & ~0;
        pluginsFieldKeyA = Long.reverse(-5926338863768067500L);
        pluginsFieldKeyB = Long.reverse(144115188075855872L);
        pluginsFieldAccessible = 64 >>> 6 | 64 << -6;
        firstMultimapIndex = Integer.reverse(-1610612736);
        firstMultimapMask = -1 >>> 70 | -1 << ~70 + 1;
        firstMultimapKey = Long.reverse(-5782223675692211628L);
        firstMultimapAccessible = 1073741824 >>> 158 | 1073741824 << ~158 + 1;
        secondMultimapIndex = -1073741824 >>> 93 | -1073741824 << -93;
        secondMultimapKeyA = Long.reverse(-5926338863768067500L);
        secondMultimapKeyB = Long.reverse(144115188075855872L);
        secondMultimapAccessible = Integer.reverse(Integer.MIN_VALUE);
        referencesErrorIndex = (1879048192 >>> 124 | 1879048192 << -124) & ~0;
        referencesErrorMask = Integer.reverse(-1);
        referencesErrorKey = Long.reverse(-5782223675692211628L);
        closeErrorIndex = (2097152 >>> 50 | 2097152 << ~50 + 1) & ~0;
        closeErrorMask = Integer.reverse(-1);
        closeErrorKey = Long.reverse(-5782223675692211628L);
        decryptedCount = 150994944 >>> 248 | 150994944 << -248;
        encryptedCount = Integer.reverse(-1879048192);
        // Both arrays must exist before initEncryptedStrings runs, because it writes into
        // encryptedStrings directly.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
    }

    /**
     * Builds a cipher from seedKey and then fills encryptedStrings. Any failure is rethrown
     * unchecked, so it surfaces as a class initialization error.
     */
    private static void initEncryptedStrings() {
        try {
            seedKey = 3045771916743181237L;
            // For example, if textKey were 0x0102030405060708L, the loop below would produce the
            // key bytes 01 02 03 04 05 06 07 08, most significant byte first.
            long textKey = seedKey ^ 0xa62f81d002c8182aL;
            String cipherName = new String(new byte[] { }, StandardCharsets.UTF_8);
            String keyFactoryName = new String(new byte[] { }, StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(cipherName);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keyFactoryName);
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(int)(textKey >>> 56);

            for(int i = 1; i < 8; ++i) {
                // Shifting left by 8*i moves byte i to the top, and then >>> 56 isolates it. For i
                // = 1 and the example value, that yields 0x02.
                keyBytes[i] = (byte)((int)(textKey << 8 * i >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = keyFactory.generateSecret(keySpec);
            // A zero IV of 8 bytes matches the DES block size that DESKeySpec implies.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key, iv);

            int k = 1;

            // With k equal to 1, the loop body runs once with splitter 0, filling slots 0 to 8.
            for (int splitter = 0; splitter < k; splitter++) {
                switch (splitter) {
                    case 0:
                        encryptedStrings[0] = StringCipherC.decode("", (byte)80, 68);
                        encryptedStrings[1] = StringCipherF.decode("", (byte)80, 66);
                        encryptedStrings[2] = ByteStringDecoder.decode("", (byte)80, 69);
                        encryptedStrings[3] = ChunkStringDecoder.decode("", (byte)80, 66);
                        encryptedStrings[4] = StringCipherL.decode("", (byte)80, 70);
                        encryptedStrings[5] = StringDecoderFive.decode("", (byte)80, 65);
                        encryptedStrings[6] = StringDecoderSix.decode("", (byte)80, 68);
                        encryptedStrings[7] = ByteStringDecoder.decrypt("", (byte)80, 66);
                        encryptedStrings[8] = StringDecoderSeven.decode("", (byte)80, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = StringCipherC.decrypt("", (byte)80, 70);
                        encryptedStrings[1] = BootstrapErrorText.decode("", (byte)80, 68);
                        encryptedStrings[2] = StringCipherE.decode("", (byte)80, 68);
                        encryptedStrings[3] = StringCipherF.decrypt("", (byte)80, 70);
                        encryptedStrings[4] = StringCipherN.decode("", (byte)80, 68);
                        encryptedStrings[5] = StringCipherB.decode("", (byte)80, 68);
                        encryptedStrings[6] = StringDecoderSeven.decrypt("", (byte)80, 68);
                        encryptedStrings[7] = StringCipherC.decode("", (byte)80, 68);
                        encryptedStrings[8] = StringDecoderF.decode("", (byte)80, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = HexStringDecoder.decode("", (byte)80, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = DescriptorDecoder.decode("", (byte)80, 66);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns. Writing throw here satisfies the compiler's flow
            // analysis.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resolves static method a with the descriptor from MethodDescriptorDecoder and adapts it with
     * asType to the type the caller requested. Any lookup failure becomes a RuntimeException whose
     * message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MutableCallSite callSite = new MutableCallSite(lookup.findStatic(PluginUnloader.class, new String(new byte[] { 'a' }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.decode("", (byte)125, 68), PluginUnloader.class.getClassLoader())).asType(type));
            return callSite;
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoderOne.decode("", (byte)125, 65) + name + ErrorMessageDecoderTwo.decode("", (byte)125, 70) + type.toString(), e);
        }
    }

    // Looked up by name from bootstrap, so the name must stay "a"
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key ^= 0x00000040L;
        key ^= 0xa62f81d002c8182aL;
        String cipherName = new String(new byte[] { }, StandardCharsets.UTF_8);
        String keyFactoryName = new String(new byte[] { }, StandardCharsets.UTF_8);
        // The cipher is set up only on a cache miss, so repeated lookups skip all cryptographic
        // work.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(cipherName);
                keyFactory = SecretKeyFactory.getInstance(keyFactoryName);
            } catch (Exception e) {
                throw new RuntimeException(SuffixDecoder.decode("", (byte)123, 67));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(key << 8 * i >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);
            // The stored entry is Base64 text. It is decoded to bytes first and then decrypted as
            // a whole with doFinal.
            byte[] encrypted = Base64.getDecoder().decode(encryptedStrings[index]);
            decryptedStrings[index] = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    /**
     * Each cleanup stage catches and logs its own failure with the plugin name, so one failing
     * stage does not stop the later ones. The class loader is closed last because classes still
     * needed by the earlier stages could not be loaded after it is closed.
     */
    public static void unloadPlugin(Plugin plugin) {
        PluginManager pluginManager = ProxyServer.getInstance().getPluginManager();
        // Ownership of threads and commands is judged by comparing class loaders against this one.
        ClassLoader classLoader = plugin.getClass().getClassLoader();

        // Disable plugin
        try {
            // onDisable runs before the handlers are closed, so log output written during shutdown
            // still reaches them.
            plugin.onDisable();
            Handler[] handlers = plugin.getLogger().getHandlers();
            int index = 0;
            for(int length = handlers.length; index < length; ++index) {
                Handler handler = handlers[index];
                handler.close();
            }
        } catch (Throwable e) {
            DebugLog.logError(decodeSite0(disableErrorIndex, disableErrorKeyA ^ disableErrorKeyB) + plugin.getDescription().getName(), e);
        }

        // Unregister events & commands
        pluginManager.unregisterListeners(plugin);
        // Commands that escape this call are caught again by the reflective command-map sweep
        // below.
        pluginManager.unregisterCommands(plugin);

        // Remove scheduler tasks
        ProxyServer.getInstance().getScheduler().cancel(plugin);

        // Interrupt and join threads
        plugin.getExecutorService().shutdownNow();

        // getAllStackTraces returns a snapshot of live threads. A thread matches only if its own
        // class was loaded by the plugin's loader. A plain Thread running a plugin Runnable has a
        // Thread class from the platform, so it does not match.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getClassLoader() == classLoader) {
                try {
                    thread.interrupt();
                    // The join is bounded by joinTimeout, so a thread that ignores interrupts
                    // delays unloading for at most that long.
                    thread.join(joinTimeout);
                    // A thread still alive gets one more interrupt, but there is no further wait
                    // and it is left running.
                    if (thread.isAlive()) {
                        thread.interrupt();    // try second
                    }
                } catch (Throwable e) {
                    // InterruptedException from join, which happens if the unloading thread itself
                    // is interrupted, is logged here and the loop moves on to the next thread.
                    DebugLog.logError(decodeSite1(threadErrorIndex, threadErrorKey) + plugin.getDescription().getName(), e);
                }
            }
        }

        // Clean up plugin commands
        try {
            // The field name comes from decodeSite2. If it does not match a declared field of
            // PluginManager, NoSuchFieldException sends control to the log below.
            Field commandMapField = PluginManager.class.getDeclaredField(decodeSite2(commandsFieldIndex, commandsFieldKeyA ^ commandsFieldKeyB));
            commandMapField.setAccessible(commandsFieldAccessible != 0);
            // The unchecked cast assumes the field holds a Map of command names to Command
            // objects. A different type fails with ClassCastException inside this try.
            Map<String, Command> commandMap = (Map<String, Command>) commandMapField.get(pluginManager);
            // Entries are removed through the iterator, because removing from the map while
            // looping over it would throw ConcurrentModificationException.
            Iterator<Map.Entry<String, Command>> iterator = commandMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Command> entry = iterator.next();
                // Matches any command whose class the plugin loaded, including aliases registered
                // under other names.
                if (entry.getValue().getClass().getClassLoader() == classLoader) {
                    iterator.remove();
                }
            }
        } catch (Throwable e) {
            DebugLog.logError(decodeSite3(commandsErrorIndex, commandsErrorKeyA ^ commandsErrorKeyB) + plugin.getDescription().getName(), e);
        }

        // Remove plugin references from PluginManager
        try {
            // The plugins map and both multimaps share one try, so a failure on any field skips
            // the removals after it.
            Field pluginsField = PluginManager.class.getDeclaredField(decodeSite4(pluginsFieldIndex, pluginsFieldKeyA ^ pluginsFieldKeyB));
            pluginsField.setAccessible(pluginsFieldAccessible != 0);
            Map<String, Plugin> plugins = (Map<String, Plugin>) pluginsField.get(pluginManager);
            // Removing through values() deletes the first entry whose value equals the plugin,
            // leaving its name key out of the map.
            plugins.values().remove(plugin);

            Field firstMultimapField = PluginManager.class.getDeclaredField(decodeSite5(firstMultimapIndex & firstMultimapMask, firstMultimapKey));
            firstMultimapField.setAccessible(firstMultimapAccessible != 0);
            Multimap firstMultimap = (Multimap) firstMultimapField.get(pluginManager);
            // removeAll drops every value stored under the plugin as key. It is a no-op if the
            // plugin has no entries.
            firstMultimap.removeAll(plugin);

            Field secondMultimapField = PluginManager.class.getDeclaredField(decodeSite6(secondMultimapIndex, secondMultimapKeyA ^ secondMultimapKeyB));
            secondMultimapField.setAccessible(secondMultimapAccessible != 0);
            Multimap secondMultimap = (Multimap) secondMultimapField.get(pluginManager);
            secondMultimap.removeAll(plugin);
        } catch (Throwable e) {
            DebugLog.logError(decodeSite7(referencesErrorIndex & referencesErrorMask, referencesErrorKey) + plugin.getDescription().getName(), e);
        }

        // Close the ClassLoader
        if (classLoader instanceof URLClassLoader) {
            // Closing releases the loader's open jar files. Classes it has not loaded yet can no
            // longer be loaded through it.
            try {
                ((URLClassLoader) classLoader).close();
            } catch (Throwable e) {
                DebugLog.logError(decodeSite8(closeErrorIndex & closeErrorMask, closeErrorKey) + plugin.getDescription().getName(), e);
            }
        }
    }

    /**
     * Uses erased generics to throw a checked Throwable without declaring it. The RuntimeException
     * return type exists only so callers can write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lazily links cell 0 to a CallSite built by the bootstrap handle with type (int, long)
     * returning String, and then invokes it. A LinkageError from linking is stored, so every later
     * call rethrows that same error instead of retrying.
     */
    private static String decodeSite0(int index, long nonce) {
        String result;
        CallSiteLinker cell0 = CallSiteLinker.cells.get(0);
        // keep uses compareAndSet, so if two threads link at once, both end up using whichever
        // CallSiteLinker was stored first.
        if (cell0 == null) {
            try {
                cell0 = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError thrown) {
                cell0 = CallSiteLinker.keep(0, null, thrown);
            }
        }
        try {
            // invokeExact requires the static types at this call to be exactly (int, long)
            // returning String. CallSiteLinker.site has already checked the target against that
            // type.
            result = (String) ((CallSite) cell0.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
        return result;
    }

    /**
     * Caches in cell 1 a static handle with the bootstrap signature. Every decodeSite method
     * shares it, so the lookup runs once.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1,
                        MethodHandles.lookup().findStatic(PluginUnloader.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException thrown) {
                // Reflective exceptions are converted into the matching LinkageError subclass, so
                // they can be stored and rethrown like linking errors.
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(thrown));
            } catch (LinkageError thrown) {
                linked = CallSiteLinker.keep(1, null, thrown);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameter list of bootstrap: a Lookup, a name and a MethodType, returning
     * Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The call-site type shared by every decodeSite method, matching the signature of a.
     */
    private static MethodType stringIntLongType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as decodeSite0, using cell 2. Cells 2 to 9 belong one each to decodeSite1
     * through decodeSite8.
     */
    private static String decodeSite1(int index, long nonce) {
        String result;
        CallSiteLinker cell0 = CallSiteLinker.cells.get(2);
        if (cell0 == null) {
            try {
                cell0 = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError thrown) {
                cell0 = CallSiteLinker.keep(2, null, thrown);
            }
        }
        try {
            result = (String) ((CallSite) cell0.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
        return result;
    }

    /**
     * Uses cell 3 and yields the name of the command-map field.
     */
    private static String decodeSite2(int index, long nonce) {
        String result;
        CallSiteLinker cell0 = CallSiteLinker.cells.get(3);
        if (cell0 == null) {
            try {
                cell0 = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError thrown) {
                cell0 = CallSiteLinker.keep(3, null, thrown);
            }
        }
        try {
            result = (String) ((CallSite) cell0.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
        return result;
    }

    private static String decodeSite3(int index, long nonce) {
        String result;
        CallSiteLinker cell0 = CallSiteLinker.cells.get(4);
        if (cell0 == null) {
            try {
                cell0 = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError thrown) {
                cell0 = CallSiteLinker.keep(4, null, thrown);
            }
        }
        try {
            result = (String) ((CallSite) cell0.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
        return result;
    }

    /**
     * Uses cell 5 and yields the name of the plugins-map field.
     */
    private static String decodeSite4(int index, long nonce) {
        String result;
        CallSiteLinker cell0 = CallSiteLinker.cells.get(5);
        if (cell0 == null) {
            try {
                cell0 = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError thrown) {
                cell0 = CallSiteLinker.keep(5, null, thrown);
            }
        }
        try {
            result = (String) ((CallSite) cell0.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
        return result;
    }

    private static String decodeSite5(int index, long nonce) {
        String result;
        CallSiteLinker cell0 = CallSiteLinker.cells.get(6);
        if (cell0 == null) {
            try {
                cell0 = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError thrown) {
                cell0 = CallSiteLinker.keep(6, null, thrown);
            }
        }
        try {
            result = (String) ((CallSite) cell0.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
        return result;
    }

    private static String decodeSite6(int index, long nonce) {
        String result;
        CallSiteLinker cell0 = CallSiteLinker.cells.get(7);
        if (cell0 == null) {
            try {
                cell0 = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError thrown) {
                cell0 = CallSiteLinker.keep(7, null, thrown);
            }
        }
        try {
            result = (String) ((CallSite) cell0.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
        return result;
    }

    private static String decodeSite7(int index, long nonce) {
        String result;
        CallSiteLinker cell0 = CallSiteLinker.cells.get(8);
        if (cell0 == null) {
            try {
                cell0 = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError thrown) {
                cell0 = CallSiteLinker.keep(8, null, thrown);
            }
        }
        try {
            result = (String) ((CallSite) cell0.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
        return result;
    }

    private static String decodeSite8(int index, long nonce) {
        String result;
        CallSiteLinker cell0 = CallSiteLinker.cells.get(9);
        if (cell0 == null) {
            try {
                cell0 = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError thrown) {
                cell0 = CallSiteLinker.keep(9, null, thrown);
            }
        }
        try {
            result = (String) ((CallSite) cell0.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
        return result;
    }


    /**
     * Holds either a linked value or the LinkageError raised while linking it. cells has 10 slots:
     * cell 1 holds the bootstrap handle, and cells 0 and 2 to 9 hold the call sites.
     */
    private static final class CallSiteLinker {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(10);

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result only if the cell is still empty and returns whatever the cell holds
         * afterwards. Because of this, a losing thread discards its own result and uses the one
         * already stored.
         */
        static CallSiteLinker keep(int cell, Object value, LinkageError thrown) {
            CallSiteLinker linker = new CallSiteLinker(value, thrown);

            cells.compareAndSet(cell, null, linker);

            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed link keeps failing in the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * values are the lookup, the name and the expected type, in that order. The result must be
         * a CallSite whose target type equals values[2], or linking fails.
         */
        static Object site(MethodHandle handle, Object... values) {
            try {
                Object value = handle.invokeWithArguments(values);

                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite)value).getTarget().type().equals(values[2])) {
                    throw new WrongMethodTypeException();
                }

                return value;
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the handle takes a Lookup first and at least two parameters. The handle's
         * result is then passed through an identity of class values[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle handle, Object... values) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>)values[2]).invoke(handle.invokeWithArguments(values));
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError already stored as the cause is returned as it is. Otherwise the exception
         * type picks the subclass, with IncompatibleClassChangeError as the default when no more
         * specific check matches.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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

            // The original exception's cause is kept as the new error's cause. If there is none,
            // the exception itself is kept, so the stack trace still leads back to the reflective
            // failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());

            return error;
        }

        /**
         * Same erased-generic rethrow as sneakyThrow, used to rethrow whatever invokeExact raises
         * without wrapping it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
