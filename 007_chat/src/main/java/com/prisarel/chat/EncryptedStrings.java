/*
 * Unloads a BungeeCord plugin at runtime and supplies the log-message prefixes and field names it
 * needs from an encrypted string table. unloadPlugin runs in a fixed order: it disables the
 * plugin, unregisters its listeners and commands, and cancels its tasks, executor and threads. It
 * then removes its leftovers from the private maps of PluginManager and finally closes the
 * plugin's class loader. Each text value it needs comes from a decryptLinkedN helper. That helper
 * resolves a cached call site once through CallSiteLinkage and a bootstrap handle, then invokes
 * its target with an int index and a long key. The target, a, decrypts the Base64 entries that the
 * static initializer stored in encryptedStrings and caches the results.
 */
package com.prisarel.chat;

import com.google.common.collect.Multimap;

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

public class EncryptedStrings {

    /**
     * Assigned inside initEncryptedStrings, where it is XORed with a fixed mask to produce the
     * long used as the DES key source.
     */
    private static long keySeed;
    /**
     * The int and long constants below are stored bit-reversed or rotated and restored during
     * class initialization. Each is used unchanged as an index, a key argument or a flag.
     */
    private static int siteSeedInt = Integer.reverse(0);
    /**
     * Long fields in pairs such as keyI and keyF are XORed together at the call site to form the
     * long key passed to a decryptLinked helper. Single fields such as keyP are passed as they
     * are.
     */
    private static long keyI = Long.reverse(4747884514100015562L);
    private static long keyF = Long.reverse(5332261958806667264L);
    /**
     * Used as the join timeout in milliseconds when waiting for each plugin thread to stop.
     */
    private static long timeoutMillis = Long.reverse(855683929200394240L);
    private static int maskD = Integer.reverse(Integer.MIN_VALUE);
    private static long keyK = Long.reverse(4747884514100015562L);
    private static long keyJ = Long.reverse(5332261958806667264L);
    private static int maskN = Integer.reverse(1073741824);
    private static long keyU = Long.reverse(4747884514100015562L);
    private static long keyR = Long.reverse(5332261958806667264L);
    /**
     * Shift-or expressions like this one rotate the literal: a shift count is taken modulo 32, so
     * the right and left shifts together form a rotation. The results serve as index arguments,
     * or, compared against zero, as the boolean passed to setAccessible.
     */
    private static int maskG = 4096 >>> 76 | 4096 << ~76 + 1;
    private static int maskB = 12288 >>> 204 | 12288 << ~204 + 1;
    private static int maskQ = -1 >>> 31 | -1 << ~31 + 1;
    private static long keyP = Long.reverse(856774436051907018L);
    private static int maskH = (16384 >>> 12 | 16384 << ~12 + 1) & ~0;
    private static long keyM = Long.reverse(4747884514100015562L);
    private static long keyL = Long.reverse(5332261958806667264L);
    private static int maskA = Integer.reverse(Integer.MIN_VALUE);
    private static int maskE = 2621440 >>> 115 | 2621440 << -115;
    private static int maskC = Integer.reverse(-1);
    private static long keyY = Long.reverse(856774436051907018L);
    private static int maskS = (32 >>> 165 | 32 << ~165 + 1) & ~0;
    private static int maskO = (3145728 >>> 51 | 3145728 << -51) & ~0;
    private static long keyV = Long.reverse(856774436051907018L);
    private static int maskT = 2048 >>> 43 | 2048 << ~43 + 1;
    private static int maskR = Integer.reverse(-536870912);
    private static long keyB = Long.reverse(4747884514100015562L);
    private static long keyT = Long.reverse(5332261958806667264L);
    private static int maskZ = (4 >>> 31 | 4 << ~31 + 1) & ~0;
    private static long keyS = Long.reverse(856774436051907018L);
    private static int maskV = -2147483644 >>> 95 | -2147483644 << ~95 + 1;
    private static int maskW = (18 >>> 225 | 18 << -225) & ~0;
    /**
     * Cache of plaintext results, indexed by the same int that a receives as key1. A null slot
     * means that string has not been decrypted yet.
     */
    private static String[] decryptedStrings = new String[maskV];
    /**
     * Filled by initEncryptedStrings. These arrays are declared after the mask fields that size
     * them, and static initializers run in textual order, so maskV and maskW already hold their
     * values here.
     */
    private static String[] encryptedStrings = new String[maskW];

    static {
        // Runs after every field initializer above, so encryptedStrings already exists when it is
        // populated.
        initEncryptedStrings();
    }

    // Looked up by name from findBootstrap
    private static String a(int key1, long key2) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the DES key source from key2 by XOR with two constants. Callers must therefore
        // pass the exact long that the encrypting side used, or decryption fails with a padding or
        // key error.
        long keyY = key2 ^ 82L ^ 0x7eb899c5a6d09eadL;
        // Decrypts lazily: only the first request for an index does cipher work, and later calls
        // return the cached string.
        if (decryptedStrings[key1] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // A new Cipher and SecretKeyFactory are created on every cache miss and are not
                // shared between calls.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Provider lookup failures of any kind surface as an unchecked RuntimeException,
                // so callers never see the checked exceptions from getInstance.
                throw new RuntimeException(StringDecoderG.decode("", (byte) 123, 67));
            }
            // Splits the 64-bit key into eight bytes, most significant first. For example,
            // 0x0102030405060708 gives bytes 01, 02, 03, 04, 05, 06, 07, 08.
            byte[] byteKey = new byte[8];
            byteKey[0] = (byte) (keyY >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then right by 56 isolates byte i, counting from the
                // top. With i=3 on the example above, the result is 0x04.
                byteKey[i] = (byte) (keyY << i * 8 >>> 56);
            }

            // Uses an all-zero 8-byte IV. Decryption therefore only works if encryption used that
            // same IV and key.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(byteKey)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text. It is decoded to bytes, decrypted, and read as
            // UTF-8 before it is cached at the same index.
            decryptedStrings[key1] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[key1])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[key1];
    }

    /**
     * Steps must stay in this order: onDisable still needs the plugin's classes, so the class
     * loader is closed only at the end. Each stage has its own try block, so a failure is logged
     * and the later stages still run.
     */
    public static void unloadPlugin(Plugin plugin) {
        // Reads the proxy's singleton plugin manager. Every unregister call and reflective field
        // read below goes through this one instance.
        PluginManager manager = ProxyServer.getInstance().getPluginManager();
        // This loader is the identity test used below to pick out the threads and commands that
        // belong to this plugin.
        ClassLoader loader = plugin.getClass().getClassLoader();
        //Shut down the plugin
        try {
            // Calls the plugin's own shutdown hook and then closes its logger handlers. If either
            // throws, the failure is logged and unloading carries on.
            plugin.onDisable();
            for (Handler h : plugin.getLogger().getHandlers())
                h.close();
        } catch (Throwable x) {
            // The log text is a decrypted prefix followed by the plugin's name. The same pattern
            // is used by each catch block below, each with its own index and key.
            Logger2.log(decryptLinked0(siteSeedInt, keyI ^ keyF) + plugin.getDescription().getName(), x);
        }
        //Unregister all listeners and commands
        manager.unregisterListeners(plugin);
        // Removes the commands through the public API first. Command entries that survive in the
        // internal map are swept again by the reflective pass below.
        manager.unregisterCommands(plugin);
        //Remove all scheduled tasks.
        ProxyServer.getInstance().getScheduler().cancel(plugin);
        //Remove executor services
        plugin.getExecutorService().shutdownNow();
        //Remove relevant threads
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches threads whose Thread subclass was loaded by the plugin's loader. Plain
            // java.lang.Thread instances come from the bootstrap loader and are not matched.
            if (thread.getClass().getClassLoader() == loader) {
                try {
                    // Interrupts the thread, waits up to timeoutMillis for it to end, and
                    // interrupts again if it is still alive. A thread that ignores interrupts is
                    // left running.
                    thread.interrupt();
                    thread.join(timeoutMillis);
                    if (thread.isAlive())
                        thread.interrupt();
                } catch (Throwable x) {
                    // Logs a failed interrupt or join, for example an InterruptedException in the
                    // unloading thread. The loop then moves on to the remaining threads.
                    Logger2.log(decryptLinked1(maskD, keyK ^ keyJ) + plugin.getDescription().getName(), x);
                }
            }
        }
        //Reflection to remove registered commands
        try {
            // Reads a private field of PluginManager whose name comes from a decrypted string. If
            // the name does not match a declared field, NoSuchFieldException lands in the catch
            // below.
            Field cmdMap = PluginManager.class.getDeclaredField(decryptLinked2(maskN, keyU ^ keyR));
            // Passes true only when the mask is non-zero, which disables the access check on the
            // private field.
            cmdMap.setAccessible(maskG != 0);
            // Unchecked cast: the field's value is assumed to be a map from command name to
            // Command.
            Map<String, Command> map = (Map<String, Command>) cmdMap.get(manager);
            // Iterator.remove is used so that entries can be dropped during the pass without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, Command>> itr = map.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Command> cmd = itr.next();
                // Removes every command whose class was loaded by this plugin's loader, including
                // aliases that map to the same Command object.
                if (cmd.getValue().getClass().getClassLoader() == loader)
                    itr.remove();
            }
        } catch (Throwable x) {
            // The index here is two masks ANDed together, and the key is a single long rather than
            // an XOR pair.
            Logger2.log(decryptLinked3(maskB & maskQ, keyP) + plugin.getDescription().getName(), x);
        }
        //Reflection to remove the plugin from the plugins map and the per-plugin multimaps
        try {
            // The three lookups share one try block. If the first field is missing, the two
            // multimap removals are skipped and a single failure is logged.
            Field pluginMap = PluginManager.class.getDeclaredField(decryptLinked4(maskH, keyM ^ keyL));
            pluginMap.setAccessible(maskA != 0);
            Map<String, Plugin> map = (Map<String, Plugin>) pluginMap.get(manager);
            // Collection.remove on values() removes one entry that maps to this plugin object. The
            // map's key, the plugin name, is not needed for this.
            map.values().remove(plugin);
            // The field name is decrypted as before. The value is treated as a Guava Multimap
            // keyed by plugin.
            Field listenerMap = PluginManager.class.getDeclaredField(decryptLinked5(maskE & maskC, keyY));
            listenerMap.setAccessible(maskS != 0);
            Multimap<?, ?> map1 = (Multimap<?, ?>) listenerMap.get(manager);
            // removeAll drops every value stored under the plugin key. It returns an empty
            // collection if nothing was registered, so a plugin with no entries is handled without
            // error.
            map1.removeAll(plugin);
            // A second multimap keyed by plugin is cleared the same way.
            Field commandMap = PluginManager.class.getDeclaredField(decryptLinked6(maskO, keyV));
            commandMap.setAccessible(maskT != 0);
            Multimap<?, ?> map2 = (Multimap<?, ?>) commandMap.get(manager);
            map2.removeAll(plugin);
        } catch (Throwable x) {
            // Catches any failure from the three reflective removals above, including
            // ClassCastException if a field does not hold the expected type.
            Logger2.log(decryptLinked7(maskR, keyB ^ keyT) + plugin.getDescription().getName(), x);
        }
        //Close the URLClassLoader to release the plugin's JAR
        if (loader instanceof URLClassLoader) {
            try {
                ((URLClassLoader) loader).close();
            } catch (Throwable x) {
                // Closing can fail with an IOException while releasing the JAR. This is logged
                // rather than thrown, since unloading is already complete at this point.
                Logger2.log(decryptLinked8(maskZ, keyS) + plugin.getDescription().getName(), x);
            }
        }
    }

    /**
     * Fills encryptedStrings once during class initialization. Any failure is rethrown unchecked
     * and so aborts initialization of the class.
     */
    private static void initEncryptedStrings() {
        try {
            // Sets the seed here rather than in its field declaration. It is then XORed with the
            // same constant that a applies to its key2.
            keySeed = 6020821868435195778L;
            long keyY = keySeed ^ 0x7eb899c5a6d09eadL;
            // The algorithm names are built from byte arrays at runtime instead of appearing as
            // literals.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] byteKey = new byte[8];
            byteKey[0] = (byte) (keyY >>> 56);
            for (int i = 1; i < 8; i++) {
                byteKey[i] = (byte) (keyY << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(byteKey)), new IvParameterSpec(new byte[8]));
            // With count fixed at 1, the loop makes one pass with index 0, so the switch takes
            // case 0 and fills slots 0 through 8.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        // Each slot receives the value returned by a decode call on another class.
                        // That value is the Base64 ciphertext which a later decrypts on demand.
                        encryptedStrings[0] = KeyDecoder.decode("", (byte) 6, 65);
                        encryptedStrings[1] = StringDecoderA.decode("", (byte) 6, 65);
                        encryptedStrings[2] = LabelStringDecryptor.decode("", (byte) 6, 69);
                        encryptedStrings[3] = ConfigCipher.decode("", (byte) 6, 66);
                        encryptedStrings[4] = HoverStringDecryptor.decode("", (byte) 6, 68);
                        encryptedStrings[5] = StringDecodeException.decode("", (byte) 6, 67);
                        encryptedStrings[6] = StringDecoderM.decode("", (byte) 6, 66);
                        encryptedStrings[7] = StringDecoder26.decode("", (byte) 6, 65);
                        encryptedStrings[8] = StringDecoder07.decode("", (byte) 6, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = MessageDecryptor.decode("", (byte) 6, 66);
                        encryptedStrings[1] = StringDecoder19.decode("", (byte) 6, 70);
                        encryptedStrings[2] = DefaultKeys.decode("", (byte) 6, 67);
                        encryptedStrings[3] = KeyDecoder.decode("", (byte) 6, 65);
                        encryptedStrings[4] = StringDecoderG.decode("", (byte) 6, 67);
                        encryptedStrings[5] = DescriptorDecoder.decode("", (byte) 6, 65);
                        encryptedStrings[6] = ClickStringDecryptor.decode("", (byte) 6, 65);
                        encryptedStrings[7] = StringDecoder19.decrypt("", (byte) 6, 65);
                        encryptedStrings[8] = MessageDecryptor.decrypt("", (byte) 6, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = CommandStringDecryptor.decode("", (byte) 6, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder.decode("", (byte) 6, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Lets any Throwable, checked or not, escape the initializer without wrapping. A
            // failure here shows up to callers as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Bootstrap with the standard (Lookup, String, MethodType) shape. It links a call site to a
     * static method of this class found by name and descriptor, adapted to the requested type.
     */
    private static Object findBootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // A MutableCallSite is returned, so its target can be replaced later. asType(type)
            // lets the caller's exact invokeExact signature match the target.
            return new MutableCallSite(lookup.findStatic(EncryptedStrings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderC2.decode("", (byte) 69, 68), EncryptedStrings.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Wraps any lookup failure with the requested name and type in the message, which
            // identifies the call site that failed to link.
            throw new RuntimeException(StringDecoder26.decrypt("", (byte) 69, 67) + name + DefaultKeys.decrypt("", (byte) 69, 65) + type.toString(), e);
        }
    }

    /**
     * Generic sneaky throw: after erasure the cast to T is unchecked, so checked exceptions pass
     * without being declared. The return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptLinked0(int key1, long key2) {
        // Cell 0 caches this helper's call site. Cell 1 is reserved for the bootstrap handle, and
        // the other helpers use cells 2 through 9.
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper0 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(0);
        if (wrapper0 == null) {
            try {
                // Builds the call site only on first use. The bootstrap receives a lookup, a name
                // argument and decryptType(), and that type is also what site checks the target
                // against.
                wrapper0 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(0, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.site(com.prisarel.chat.EncryptedStrings.bootstrapHandle(), MethodHandles.lookup(), "", com.prisarel.chat.EncryptedStrings.decryptType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so later calls rethrow the same error
                // without trying to link again.
                wrapper0 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types (int, long) returning String to match the target
            // exactly. decryptType() guarantees this, and site has already checked it.
            return (java.lang.String) ((java.lang.invoke.CallSite) wrapper0.get()).getTarget().invokeExact(key1, key2);
        } catch (java.lang.Throwable thrown) {
            // Forwards whatever the target throws unchanged, including checked exceptions from the
            // decryption.
            throw com.prisarel.chat.EncryptedStrings.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap MethodHandle once and caches it in cell 1, shared by all
     * decryptLinked helpers.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper1 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(1);
        if (wrapper1 == null) {
            try {
                // Finds a static method of this class with the bootstrapType() signature.
                wrapper1 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(com.prisarel.chat.EncryptedStrings.class, "", com.prisarel.chat.EncryptedStrings.bootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException error) {
                // Converts reflective lookup exceptions into the matching LinkageError, so the
                // cached error has the same kind a JVM linkage failure would have.
                wrapper1 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(1, null, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                wrapper1 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(1, null, error);
            }
        }
        // Throws the cached error if resolution failed, on this call and on every later one.
        return (java.lang.invoke.MethodHandle) wrapper1.get();
    }

    /**
     * The (Lookup, String, MethodType) to Object shape, which matches findBootstrap's parameter
     * list.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, new java.lang.Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class});
    }

    private static java.lang.invoke.MethodType decryptType() {
        // The (int, long) to String shape shared by a and every decryptLinked helper.
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, new java.lang.Class<?>[]{int.class, long.class});
    }

    /**
     * Same pattern as decryptLinked0, using cell 2.
     */
    private static String decryptLinked1(int key1, long key2) {
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper2 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(2);
        if (wrapper2 == null) {
            try {
                wrapper2 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(2, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.site(com.prisarel.chat.EncryptedStrings.bootstrapHandle(), MethodHandles.lookup(), "", com.prisarel.chat.EncryptedStrings.decryptType()), null);
            } catch (LinkageError error) {
                wrapper2 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) wrapper2.get()).getTarget().invokeExact(key1, key2);
        } catch (java.lang.Throwable thrown) {
            throw com.prisarel.chat.EncryptedStrings.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 3.
     */
    private static String decryptLinked2(int key1, long key2) {
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper3 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(3);
        if (wrapper3 == null) {
            try {
                wrapper3 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(3, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.site(com.prisarel.chat.EncryptedStrings.bootstrapHandle(), MethodHandles.lookup(), "", com.prisarel.chat.EncryptedStrings.decryptType()), null);
            } catch (LinkageError error) {
                wrapper3 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) wrapper3.get()).getTarget().invokeExact(key1, key2);
        } catch (java.lang.Throwable thrown) {
            throw com.prisarel.chat.EncryptedStrings.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 4.
     */
    private static String decryptLinked3(int key1, long key2) {
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper4 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(4);
        if (wrapper4 == null) {
            try {
                wrapper4 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(4, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.site(com.prisarel.chat.EncryptedStrings.bootstrapHandle(), MethodHandles.lookup(), "", com.prisarel.chat.EncryptedStrings.decryptType()), null);
            } catch (LinkageError error) {
                wrapper4 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) wrapper4.get()).getTarget().invokeExact(key1, key2);
        } catch (java.lang.Throwable thrown) {
            throw com.prisarel.chat.EncryptedStrings.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 5.
     */
    private static String decryptLinked4(int key1, long key2) {
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper5 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(5);
        if (wrapper5 == null) {
            try {
                wrapper5 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(5, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.site(com.prisarel.chat.EncryptedStrings.bootstrapHandle(), MethodHandles.lookup(), "", com.prisarel.chat.EncryptedStrings.decryptType()), null);
            } catch (LinkageError error) {
                wrapper5 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) wrapper5.get()).getTarget().invokeExact(key1, key2);
        } catch (java.lang.Throwable thrown) {
            throw com.prisarel.chat.EncryptedStrings.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 6.
     */
    private static String decryptLinked5(int key1, long key2) {
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper6 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(6);
        if (wrapper6 == null) {
            try {
                wrapper6 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(6, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.site(com.prisarel.chat.EncryptedStrings.bootstrapHandle(), MethodHandles.lookup(), "", com.prisarel.chat.EncryptedStrings.decryptType()), null);
            } catch (LinkageError error) {
                wrapper6 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) wrapper6.get()).getTarget().invokeExact(key1, key2);
        } catch (java.lang.Throwable thrown) {
            throw com.prisarel.chat.EncryptedStrings.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 7.
     */
    private static String decryptLinked6(int key1, long key2) {
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper7 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(7);
        if (wrapper7 == null) {
            try {
                wrapper7 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(7, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.site(com.prisarel.chat.EncryptedStrings.bootstrapHandle(), MethodHandles.lookup(), "", com.prisarel.chat.EncryptedStrings.decryptType()), null);
            } catch (LinkageError error) {
                wrapper7 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) wrapper7.get()).getTarget().invokeExact(key1, key2);
        } catch (java.lang.Throwable thrown) {
            throw com.prisarel.chat.EncryptedStrings.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 8.
     */
    private static String decryptLinked7(int key1, long key2) {
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper8 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(8);
        if (wrapper8 == null) {
            try {
                wrapper8 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(8, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.site(com.prisarel.chat.EncryptedStrings.bootstrapHandle(), MethodHandles.lookup(), "", com.prisarel.chat.EncryptedStrings.decryptType()), null);
            } catch (LinkageError error) {
                wrapper8 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) wrapper8.get()).getTarget().invokeExact(key1, key2);
        } catch (java.lang.Throwable thrown) {
            throw com.prisarel.chat.EncryptedStrings.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 9, the last of the ten cells.
     */
    private static String decryptLinked8(int key1, long key2) {
        com.prisarel.chat.EncryptedStrings.CallSiteLinkage wrapper9 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(9);
        if (wrapper9 == null) {
            try {
                wrapper9 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(9, com.prisarel.chat.EncryptedStrings.CallSiteLinkage.site(com.prisarel.chat.EncryptedStrings.bootstrapHandle(), MethodHandles.lookup(), "", com.prisarel.chat.EncryptedStrings.decryptType()), null);
            } catch (LinkageError error) {
                wrapper9 = com.prisarel.chat.EncryptedStrings.CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) wrapper9.get()).getTarget().invokeExact(key1, key2);
        } catch (java.lang.Throwable thrown) {
            throw com.prisarel.chat.EncryptedStrings.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from trying to link it, never replaced once
     * stored in cells.
     */
    private static final class CallSiteLinkage {
        /**
         * Ten slots: index 1 holds the bootstrap handle and indices 0 and 2 to 9 hold one call
         * site each.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<com.prisarel.chat.EncryptedStrings.CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(10);
        final java.lang.Object value;
        final java.lang.LinkageError error;

        CallSiteLinkage(java.lang.Object value, java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static com.prisarel.chat.EncryptedStrings.CallSiteLinkage keep(int index, java.lang.Object value, java.lang.LinkageError error) {
            // compareAndSet from null means the first thread to finish linking wins a race. Losers
            // discard their result and use the stored one, so all threads see one outcome.
            com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.compareAndSet(index, null, new com.prisarel.chat.EncryptedStrings.CallSiteLinkage(value, error));
            return com.prisarel.chat.EncryptedStrings.CallSiteLinkage.cells.get(index);
        }

        /**
         * Rethrows a stored error on every access instead of returning a value.
         */
        java.lang.Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with the given arguments and enforces the same checks as
         * invokedynamic linkage: the result must be a CallSite whose target type equals the
         * MethodType in arguments[2].
         */
        static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... arguments) {
            try {
                java.lang.Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable thrown) {
                throw new java.lang.BootstrapMethodError(thrown);
            }
        }

        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... arguments) {
            try {
                // Rejects bootstraps that do not take a Lookup as their first of at least two
                // parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                // Passes the bootstrap's result through an identity handle of the Class in
                // arguments[2]. This enforces that type, with a ClassCastException on mismatch
                // that is then wrapped.
                return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable thrown) {
                throw new java.lang.BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the corresponding LinkageError. A LinkageError cause is
         * reused directly; otherwise IncompatibleClassChangeError is the default, replaced by the
         * more specific type when one matches.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) thrown.getCause();
            }
            java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof java.lang.IllegalAccessException) {
                error = new java.lang.IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof java.lang.NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof java.lang.NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the original cause if there is one, otherwise the
            // reflective exception itself.
            error.initCause((thrown.getCause() != null) ? thrown.getCause() : thrown);
            return error;
        }

        /**
         * Same sneaky-throw idiom as rethrow, used to forward throwables from invokeExact
         * unchanged.
         */
        static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
