/*
 * Unloads a plugin from a running BungeeCord proxy: unloadPlugin disables it, detaches its
 * listeners, commands, scheduled tasks, executor and threads, then edits PluginManager's private
 * maps by reflection and finally closes the plugin's class loader. The field names and log
 * prefixes it uses come from the stringSiteN methods, each of which links a call site through a
 * bootstrap handle on first use and caches the outcome in a LinkageCell slot. Separately, a
 * decrypts entries of encodedStrings with a key derived from its long argument and caches the text
 * in decryptedStrings. The static initializer must complete first, because it sizes both arrays
 * and fills encodedStrings.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class PluginUnloader {

    /**
     * Start index for the logger-handler loop in unloadPlugin, computed by bit reversal rather
     * than written as a literal.
     */
    private static int loopStart = Integer.reverse(0);

    /**
     * Each group of fields below feeds one stringSiteN call in unloadPlugin. An int seed and one
     * or two longs (XORed together when there are two) form the arguments, and an access flag,
     * where present, is tested against zero before setAccessible.
     */
    private static int site0Seed = Integer.reverse(0);
    private static long disableKeyA;
    private static long disableKeyB;
    private static int emptyArgCount;

    /**
     * Milliseconds passed to Thread.join for each plugin thread; a value of zero would make join
     * wait with no limit.
     */
    private static long threadJoinTimeout;
    private static int threadLogSeed;
    private static long threadKeyA;
    private static long threadKeyB;
    private static int threadLogArgCount;

    private static int commandsFieldSeed;
    private static long commandsKeyA;
    private static long commandsKeyB;
    private static int commandsAccessFlag;

    private static int iteratorLogSeed;
    private static long iteratorLogKey;
    private static int commandsLogArgCount;

    private static int mapFieldSeed;
    private static int mapSeedB;
    private static long mapFieldKey;
    private static int mapAccessFlag;

    private static int firstMultimapFieldSeed;
    private static long firstMultimapFieldKey;
    private static int firstMultimapAccessFlag;

    private static int secondMultimapFieldSeed;
    private static long secondMultimapFieldKey;
    private static int secondMultimapAccessFlag;

    private static int multimapLogSeed;
    private static long multimapLogKey;
    private static int multimapLogArgCount;

    private static int classLoaderLogSeed;
    private static long classLoaderKeyA;
    private static long classLoaderKeyB;
    private static int classLoaderLogArgCount;

    /**
     * Set inside initStrings and XORed there with the same constant that a applies to its key.
     */
    private static long encodedKey;

    /**
     * encodedStringCount sizes encodedStrings and encodedStringsSize sizes decryptedStrings; a
     * indexes both arrays with the same i.
     */
    private static int encodedStringCount;
    private static int encodedStringsSize;

    /**
     * A null slot means not yet decrypted; a fills each slot on first request and then returns the
     * cached value.
     */
    private static String[] decryptedStrings;
    private static String[] encodedStrings;

    static {
        // Every value here is produced by Long.reverse, Integer.reverse or a rotate expression at
        // class load. Order matters only at the end, where the arrays must exist before
        // initStrings writes into them.
        disableKeyA = Long.reverse(-2597997035899720408L);
        disableKeyB = Long.reverse(-7493989779944505344L);
        emptyArgCount = Integer.reverse(0);

        threadJoinTimeout = Long.reverse(855683929200394240L);
        // The form (x >>> n | x << -n) rotates x right by n. Java uses only the low five bits of
        // an int shift distance, so 108 acts as 12; the trailing & ~0 masks with all ones and
        // changes nothing.
        threadLogSeed = (4096 >>> 108 | 4096 << -108) & ~0;
        threadKeyA = Long.reverse(-2597997035899720408L);
        threadKeyB = Long.reverse(-7493989779944505344L);
        threadLogArgCount = 0 >>> 43 | 0 << -43;

        commandsFieldSeed = Integer.reverse(1073741824);
        commandsKeyA = Long.reverse(-2597997035899720408L);
        commandsKeyB = Long.reverse(-7493989779944505344L);
        commandsAccessFlag = (33554432 >>> 153 | 33554432 << -153) & ~0;
        iteratorLogSeed = Integer.reverse(-1073741824);
        iteratorLogKey = Long.reverse(4895992744044784936L);
        commandsLogArgCount = Integer.reverse(0);

        mapFieldSeed = Integer.reverse(536870912);
        mapSeedB = (-1 >>> 26 | -1 << -26) & ~0;
        mapFieldKey = Long.reverse(4895992744044784936L);
        mapAccessFlag = Integer.reverse(Integer.MIN_VALUE);

        // Here ~200 + 1 is two's-complement negation, equal to -200, so this is the same rotate
        // expression.
        firstMultimapFieldSeed = (1280 >>> 200 | 1280 << ~200 + 1) & ~0;
        firstMultimapFieldKey = Long.reverse(4895992744044784936L);
        firstMultimapAccessFlag = 134217728 >>> 27 | 134217728 << -27;

        secondMultimapFieldSeed = Integer.reverse(1610612736);
        secondMultimapFieldKey = Long.reverse(4895992744044784936L);
        secondMultimapAccessFlag = Integer.reverse(Integer.MIN_VALUE);

        multimapLogSeed = Integer.reverse(-536870912);
        multimapLogKey = Long.reverse(4895992744044784936L);
        multimapLogArgCount = (0 >>> 199 | 0 << -199) & ~0;

        classLoaderLogSeed = 1073741824 >>> 123 | 1073741824 << ~123 + 1;
        classLoaderKeyA = Long.reverse(-2597997035899720408L);
        classLoaderKeyB = Long.reverse(-7493989779944505344L);
        classLoaderLogArgCount = Integer.reverse(0);

        // Both sizes come from the same expression, so the two arrays have equal length and one
        // index is valid in both.
        encodedStringsSize = Integer.reverse(-1879048192);
        encodedStringCount = Integer.reverse(-1879048192);
        decryptedStrings = new String[encodedStringsSize];
        encodedStrings = new String[encodedStringCount];
        // Must follow the allocations above; a failure inside escapes class initialization, so the
        // class becomes unusable.
        initStrings();
    }

    /**
     * Links a string call site to the lookup method {@code a(int, long)}.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The found static handle is adapted with asType to the exact type the caller requested,
        // so invokeExact at the site matches. Any failure, such as a missing method or a type that
        // cannot be adapted, is rethrown as a RuntimeException whose message includes the site
        // name and type.
        try {
            return new MutableCallSite(lookup.findStatic(PluginUnloader.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderM.decipher("", (byte) 95, 67),
                            PluginUnloader.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            throw new RuntimeException(BootstrapMessages.decode("", (byte) 95, 69) + name
                    + SiteMessages.decode("", (byte) 95, 68) + type.toString(), exception);
        }
    }

    /**
     * Runs once from the static initializer. It derives an eight-byte key, initializes a cipher in
     * decrypt mode and then fills encodedStrings from the helper decode calls; decrypting a given
     * entry happens later, in a.
     */
    private static void initStrings() {
        try {
            encodedKey = 1492861739454189531L;
            long keyPart = encodedKey ^ 0x12ca2e4551a6c01fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory generator = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The long is split big-endian: byte 0 is the top eight bits, and each later byte
            // shifts the next eight bits to the top before taking them, so 0x0102030405060708L
            // gives the bytes 01 through 08.
            keyBytes[0] = (byte) (keyPart >>> 56);
            for (int i = 1; i < keyBytes.length; i++) {
                keyBytes[i] = (byte) ((keyPart << (i * 8)) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, matching the DES block
            // size.
            cipher.init(2, generator.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int sectionIndex = 0;
            // The body runs with sectionIndex 0, which fills slots 0 through 8 of encodedStrings.
            while (sectionIndex < 1) {
                switch (sectionIndex) {
                    case 0:
                        encodedStrings[0] = PlayerStrings.decode("", (byte) 30, 69);
                        encodedStrings[1] = HelpStrings.decode("", (byte) 30, 65);
                        encodedStrings[2] = DescriptorDecoder2.decode("", (byte) 30, 68);
                        encodedStrings[3] = PermissionStrings.decode("", (byte) 30, 66);
                        encodedStrings[4] = PlayerStrings.decipher("", (byte) 30, 68);
                        encodedStrings[5] = ActionStrings.decode("", (byte) 30, 67);
                        encodedStrings[6] = ConfigStrings.decode("", (byte) 30, 68);
                        encodedStrings[7] = NoticeStrings.decode("", (byte) 30, 67);
                        encodedStrings[8] = MessageFormatter.decode("", (byte) 30, 67);
                        break;
                    case 1:
                        encodedStrings[0] = OptionStrings.decode("", (byte) 30, 65);
                        encodedStrings[1] = ErrorStrings.decode("", (byte) 30, 65);
                        encodedStrings[2] = MessageDecoder.decode("", (byte) 30, 65);
                        encodedStrings[3] = ChatStrings.decode("", (byte) 30, 66);
                        encodedStrings[4] = StringDecoderM.decode("", (byte) 30, 66);
                        encodedStrings[5] = PermissionStrings.decipher("", (byte) 30, 68);
                        encodedStrings[6] = StringDecoder3.decode("", (byte) 30, 66);
                        encodedStrings[7] = CommandStrings.decode("", (byte) 30, 69);
                        encodedStrings[8] = StringDecoderE.decode("", (byte) 30, 68);
                        break;
                    case 2:
                        encodedStrings[0] = FriendStrings.decode("", (byte) 30, 66);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder.decode("", (byte) 30, 65);
                        break;
                    default:
                        break;
                }
                ++sectionIndex;
            }
        } catch (Throwable throwable) {
            // rethrow lets any throwable, checked ones included, leave unwrapped; the JVM then
            // reports it as ExceptionInInitializerError unless it is already an Error.
            throw rethrow(throwable);
        }
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int i, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        SecretKeyFactory generator;
        Cipher cipher;
        // The key that is actually used is the caller's long XORed with 25 and then with the fixed
        // constant.
        key ^= 25L;
        key ^= 0x12ca2e4551a6c01fL;
        // Only the first call for an index builds a cipher and decrypts; later calls return the
        // cached string directly.
        if (decryptedStrings[i] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                generator = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failing to obtain the cipher or the key factory becomes an unchecked
                // RuntimeException.
                throw new RuntimeException(ActionStrings.decode("", (byte) 118, 67));
            }
            byte[] keyBytes = new byte[8];
            // Same big-endian split as in initStrings: byte j holds bits 63-8j down to 56-8j of
            // the key.
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < keyBytes.length; ++j) {
                keyBytes[j] = (byte) ((key << (j * 8)) >>> 56);
            }
            cipher.init(2, generator.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted and read as UTF-8. A wrong key or bad
            // padding surfaces as one of the declared checked exceptions, and an index outside the
            // arrays fails earlier, at the null check, with ArrayIndexOutOfBoundsException.
            decryptedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[i];
    }

    /**
     * Unloads and tries to clear all the references for a plugin.
     *
     * @param plugin The plugin that will be unloaded.
     */
    @SuppressWarnings("unchecked")
    public static void unloadPlugin(Plugin plugin) {
        // The class loader is captured first because the later sweeps over threads and commands,
        // and the final close, all identify the plugin's objects by comparing against it.
        PluginManager pm = ProxyServer.getInstance().getPluginManager();
        ClassLoader classLoader = plugin.getClass().getClassLoader();
        try {
            // onDisable runs while the plugin is still registered, so its shutdown code can still
            // reach its listeners, commands and scheduler. If it throws, the handler loop is
            // skipped, the failure is only logged, and unloading continues.
            plugin.onDisable();
            Handler[] handlers = plugin.getLogger().getHandlers();
            for (int index = loopStart; index < handlers.length; index++) {
                handlers[index].close();
            }
        } catch (Throwable t) {
            ErrorLogger.log(stringSite0(site0Seed, disableKeyA ^ disableKeyB) + plugin.getDescription().getName(), t, new Object[emptyArgCount]);
        }
        // These run after disabling, in order: listeners and commands are unregistered, scheduled
        // tasks are cancelled, and the executor is stopped with shutdownNow, which interrupts
        // running tasks and drops queued ones.
        pm.unregisterListeners(plugin);
        pm.unregisterCommands(plugin);
        ProxyServer.getInstance().getScheduler().cancel(plugin);
        plugin.getExecutorService().shutdownNow();
        // Thread.getAllStackTraces gives a snapshot of live threads. The test compares the loader
        // of the thread object's own class, so it matches only threads whose Thread subclass was
        // loaded by the plugin; a plain java.lang.Thread belongs to the bootstrap loader and is
        // not matched.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getClassLoader() == classLoader) {
                try {
                    thread.interrupt();
                    // Each matched thread is interrupted, waited on for up to threadJoinTimeout
                    // milliseconds, and interrupted once more if it is still alive; it is never
                    // forcibly stopped. A failure is logged and the sweep moves on to the next
                    // thread.
                    thread.join(threadJoinTimeout);
                    if (thread.isAlive()) {
                        thread.interrupt();
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(stringSite1(threadLogSeed, threadKeyA ^ threadKeyB) + plugin.getDescription().getName(), t, new Object[threadLogArgCount]);
                }
            }
        }
        try {
            // PluginManager's private command map is read by reflection, using a field name from
            // stringSite2. Entries are removed through the iterator, which avoids
            // ConcurrentModificationException during the loop. Every entry whose Command class
            // came from the plugin's loader is removed, whatever key it is stored under.
            Field commandMapField = PluginManager.class.getDeclaredField(stringSite2(commandsFieldSeed, commandsKeyA ^ commandsKeyB));
            commandMapField.setAccessible(commandsAccessFlag != 0);
            Iterator<Map.Entry<String, Command>> iterator = ((Map<String, Command>) commandMapField.get(pm)).entrySet().iterator();
            while (iterator.hasNext()) {
                Command cmd = iterator.next().getValue();
                if (cmd.getClass().getClassLoader() == classLoader) {
                    iterator.remove();
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(stringSite3(iteratorLogSeed, iteratorLogKey) + plugin.getDescription().getName(), t, new Object[commandsLogArgCount]);
        }
        try {
            // The plugin map and both multimaps are cleaned in one try block, so an exception at
            // any step, such as a missing field, skips the steps after it. values().remove drops
            // only the first entry whose value equals the plugin.
            Field pluginMapField = PluginManager.class.getDeclaredField(stringSite4(mapFieldSeed & mapSeedB, mapFieldKey));
            pluginMapField.setAccessible(mapAccessFlag != 0);
            ((Map<?, ?>) pluginMapField.get(pm)).values().remove(plugin);
            // Multimap.removeAll clears every value stored under the plugin as a key and does
            // nothing when that key is absent.
            Field firstMultimapField = PluginManager.class.getDeclaredField(stringSite5(firstMultimapFieldSeed, firstMultimapFieldKey));
            firstMultimapField.setAccessible(firstMultimapAccessFlag != 0);
            ((Multimap<?, ?>) firstMultimapField.get(pm)).removeAll(plugin);
            Field secondMultimapField = PluginManager.class.getDeclaredField(stringSite6(secondMultimapFieldSeed, secondMultimapFieldKey));
            secondMultimapField.setAccessible(secondMultimapAccessFlag != 0);
            ((Multimap<?, ?>) secondMultimapField.get(pm)).removeAll(plugin);
        } catch (Throwable t) {
            ErrorLogger.log(stringSite7(multimapLogSeed, multimapLogKey) + plugin.getDescription().getName(), t, new Object[multimapLogArgCount]);
        }
        // The loader is closed last, after every sweep that compares against it. A closed
        // URLClassLoader cannot load new classes or resources from its URLs, while classes it has
        // already loaded stay usable. Loaders of any other type are left open.
        if (classLoader instanceof URLClassLoader) {
            try {
                ((URLClassLoader) classLoader).close();
            } catch (Throwable t) {
                ErrorLogger.log(stringSite8(classLoaderLogSeed, classLoaderKeyA ^ classLoaderKeyB) + plugin.getDescription().getName(), t, new Object[classLoaderLogArgCount]);
            }
        }
    }

    /**
     * The cast to T is erased, and at the call site T is inferred as RuntimeException, so any
     * throwable, checked ones included, leaves unwrapped. The declared return type lets callers
     * write throw rethrow(t), so the compiler sees that branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Returns the string for a seed and key through the call site in slot 0 of LinkageCell.cells,
     * linking it on first use through bootstrapHandle and LinkageCell.site. A LinkageError during
     * linking is stored in the slot, so later calls rethrow the same error instead of retrying.
     * invokeExact needs the exact (int, long) String signature, which the String cast and the
     * argument types supply.
     */
    private static String stringSite0(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Caches in slot 1 a handle to a static method of this class with bootstrapType's signature;
     * every stringSite method shares it. Reflective failures become the matching LinkageError
     * through failure and are cached the same way, so a missing method fails identically on every
     * call.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(PluginUnloader.class, new String(new byte[]{}, StandardCharsets.UTF_8), bootstrapType()), null);
            } catch (ReflectiveOperationException roe) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(roe));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches bootstrap's parameter list (Lookup, String, MethodType) with an Object result;
     * findStatic needs this exact type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) returning String is the type every string call site must have; site checks it
     * and invokeExact relies on it.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same steps as stringSite0, using slot 2. Slot 1 belongs to bootstrapHandle, so the site
     * slots are 0 and 2 through 9. unloadPlugin uses the result as the log prefix for thread
     * failures.
     */
    private static String stringSite1(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 3; unloadPlugin uses the result as the name of the command-map field.
     */
    private static String stringSite2(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 4; the result prefixes the log message when the command-map sweep fails.
     */
    private static String stringSite3(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 5; the result names the plugin-map field, and the seed passed in is mapFieldSeed masked
     * with mapSeedB.
     */
    private static String stringSite4(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 6; the result names the first multimap field.
     */
    private static String stringSite5(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 7; the result names the second multimap field.
     */
    private static String stringSite6(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 8; the result prefixes the log message when the map and multimap cleanup fails.
     */
    private static String stringSite7(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 9; the result prefixes the log message when closing the class loader fails.
     */
    private static String stringSite8(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Holds the outcome of one linkage attempt, a value or a LinkageError, in a ten-slot array
     * indexed 0 to 9; once a slot is set, it is never replaced.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int expectedKey, Object value, LinkageError error) {
            // compareAndSet installs the new cell only while the slot is still null. If another
            // thread won the race, its cell is returned instead, so all callers see one outcome
            // per slot.
            cells.compareAndSet(expectedKey, null, new LinkageCell(value, error));
            return cells.get(expectedKey);
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals params[2], the requested type. Errors pass through unchanged; any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object ... params) {
            try {
                Object result = handle.invokeWithArguments(params);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(params[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a handle with at least two parameters, the first of type Lookup. It invokes the
         * handle and passes the result through MethodHandles.identity for the class in params[2],
         * which converts it to that class. A mismatch, like any other non-Error throwable, ends as
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle handle, Object ... params) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = handle.invokeWithArguments(params);
                return MethodHandles.identity((Class<?>) params[2]).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as it
         * is; otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException
         * gives NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
         * gives IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause
         * becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException promised) {
            if (promised.getCause() instanceof LinkageError) {
                return (LinkageError) promised.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(promised.getMessage());
            if (promised instanceof IllegalAccessException) {
                error = new IllegalAccessError(promised.getMessage());
            }
            if (promised instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(promised.getMessage());
            }
            if (promised instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(promised.getMessage());
            }
            error.initCause(promised.getCause() == null ? promised : promised.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow; the stringSite methods use it so checked
         * throwables from invokeExact leave unwrapped.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
