/*
 * Adapts a Velocity ProxyServer to PlayerManager. Player lookups wrap proxy players through
 * ProxyPlayer.forObject, getChannels turns loaded plugins into ModuleInfo records, and wrap binds
 * a command to the proxy. Some text is kept as Base64 ciphertext: the static initializer sizes the
 * arrays and fills encryptedStrings through initStrings. decodeString reaches method a through a
 * lazily linked call site: bootstrapHandle finds a bootstrap-shaped handle, bootstrap wraps a in a
 * MutableCallSite, and CallSiteCache holds each linked result. Method a decrypts an entry on first
 * use and caches the plain text in decryptedCache.
 */
package com.prisarel.chat;

import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;
import com.velocitypowered.api.proxy.ProxyServer;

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
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VelocityPlatform implements PlayerManager {

    private static int encryptedCount;
    private static long xorKeyLow;
    private static int versionIndex;
    private final ProxyServer proxy;
    private static long cipherSeed;
    private static int cacheSize;
    /**
     * Plain text per index; a null slot means it has not been decrypted yet.
     */
    private static String[] decryptedCache;
    /**
     * Base64 ciphertext per index, filled by initStrings.
     */
    private static String[] encryptedStrings;
    /**
     * Integer.reverse(0) is 0, so getChannels fills its array from the first slot.
     */
    private static int pluginCursor = Integer.reverse(0);
    private static long xorKeyHigh;
    private final MessageConsumer context;

    static {
        // Integer.reverse(0) is 0, so getChannels asks for the first entry.
        versionIndex = Integer.reverse(0);
        xorKeyHigh = Long.reverse(-5131634700771268692L);
        xorKeyLow = Long.reverse(5188146770730811392L);
        // Java masks int shift distances to five bits: 143 & 31 is 15, so 32768 >>> 15 is 1, and
        // -143 & 31 is 17, so 32768 << 17 is 2^32, which wraps to 0; 1 | 0 & ~0 leaves a cache
        // size of 1.
        cacheSize = (32768 >>> 143 | 32768 << -143) & ~0;
        // Reversing the bits of 0x80000000 gives 1, so one ciphertext slot is allocated.
        encryptedCount = Integer.reverse(-2147483648);
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        // Must run after both arrays exist, since it writes into encryptedStrings.
        initStrings();
    }

    @Override
    public PluginLifecycle wrap(ChatCommand3<?> command) {
        // The returned command is bound to this proxy.
        return new ChatCommand(proxy, command);
    }

    @Override
    public MessageConsumer getSettings() {
        return this.context;
    }

    // Found by its name "a" in bootstrap, so the name must stay.
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants, so the same mix must produce the key that
        // initStrings' data was made for.
        key = key ^ 0x12L ^ 0x89ef953a0ee3cf8cL;
        // Only the first call for an index decrypts; later calls return the cached text and ignore
        // the key passed in.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to obtain the cipher or key factory becomes an unchecked exception.
                throw new RuntimeException(StringDecoder27.decode("", (byte) 44, 69));
            }

            byte[] keyBytes = new byte[8];
            // The key is split big-endian into 8 bytes; 0x0102030405060708 gives bytes 01 through
            // 08.
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int i = 1; i < 8; ++i) {
                // Shifting left by i*8 and then right by 56 keeps byte i, counted from the most
                // significant end.
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted, read as UTF-8, and stored so that later
            // calls skip the cipher.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedCache[index];
    }

    @Override
    public ChatConnection findPlayer(Object player) {
        // Lookups by object, by name and by UUID all go through the same ProxyPlayer factory.
        return ProxyPlayer.forObject(this.proxy, player);
    }

    @Override
    public ChatConnection getPlayerByName(String username) {
        return ProxyPlayer.forObject(this.proxy, username);
    }

    @Override
    public void reload() {
        this.proxy.shutdown();
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts a's handle to the requested call type, so invokeExact in decodeString
            // matches it exactly.
            Object callSite = new MutableCallSite(lookup.findStatic(VelocityPlatform.class, new String(new byte[] { (byte) 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder15.decode("", (byte) 103, 70), VelocityPlatform.class.getClassLoader())).asType(type));
            return callSite;
        } catch (Exception e) {
            // The failure message carries the requested name and type, with the original exception
            // as its cause.
            throw new RuntimeException(StringDecoder07.decode("", (byte) 103, 65) + name + ObfuscatedStringsHelper.decode("", (byte) 103, 70) + type.toString(), e);
        }
    }

    @Override
    public ChatConnection getPlayerByUuid(UUID uuid) {
        // An unknown UUID yields null rather than an empty Optional.
        return this.proxy.getPlayer(uuid).map(this::findPlayer).orElse(null);
    }

    @Override
    public boolean hasPlayer(String username) {
        return this.proxy.getPluginManager().isLoaded(username);
    }

    @Override
    public <T> T unwrap() {
        // The cast is unchecked, so a caller asking for a type the proxy does not implement gets a
        // ClassCastException at its own assignment.
        return (T) this.proxy;
    }

    @Override
    public ModuleInfo[] getChannels() {
        Collection<PluginContainer> plugins = this.proxy.getPluginManager().getPlugins();
        // The array is sized to the plugin count, and the cursor walks it once per plugin.
        ModuleInfo[] modules = new ModuleInfo[plugins.size()];
        int cursor = pluginCursor;

        for (PluginContainer container : plugins) {
            PluginDescription description = container.getDescription();
            // A plugin with no version gets the decoded fallback text, and one with no source gets
            // null.
            modules[cursor++] = new ModuleInfo(description.getId(), description.getVersion().orElse(decodeString(versionIndex, xorKeyHigh ^ xorKeyLow)), description.getAuthors(), description.getSource().orElse(null));
        }

        return modules;
    }

    @Override
    public Collection<ChatConnection> getPlayers() {
        // Each connected proxy player is wrapped into a new list; later joins or quits do not
        // change it.
        return this.proxy.getAllPlayers().stream().map(this::findPlayer).collect(Collectors.toList());
    }

    private static void initStrings() {
        try {
            cipherSeed = 3884265591164572445L;
            long key = cipherSeed ^ 0x89ef953a0ee3cf8cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count 1 only index 0 is filled, matching the single slot allocated by the
            // static initializer.
            int count = 1;

            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringDecoderE3.decode("", (byte) 118, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = BaseComponentDecoder.decode("", (byte) 118, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = MethodTypeCodec.decode("", (byte) 118, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder20.decode("", (byte) 118, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped; because this runs during class
            // initialization, a non-Error surfaces as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    public VelocityPlatform(ProxyServer proxy, MessageConsumer context) {
        this.proxy = proxy;
        this.context = context;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing and a checked exception escapes without being
        // declared.
        throw (T) thrown;
    }

    private static String decodeString(int n, long l) {
        // Cell 0 holds the linked call site; the first caller links it, and a LinkageError is
        // stored so every later call throws it again through get.
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.createSite(VelocityPlatform.bootstrapHandle(), MethodHandles.lookup(), "", VelocityPlatform.decodeStringType()), null);
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact type (int, long) returning String, which bootstrap's
            // asType and createSite's type check ensure.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            // Exceptions from the call propagate unwrapped.
            throw CallSiteCache.rethrowUnchecked(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        MethodHandle methodHandle;
        // Cell 1 holds the bootstrap handle; reflective failures are stored as LinkageErrors so
        // later calls fail the same way.
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                methodHandle = MethodHandles.lookup().findStatic(VelocityPlatform.class, "", VelocityPlatform.bootstrapType());
                cached = CallSiteCache.keep(1, methodHandle, null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.toLinkageError(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's parameters (Lookup, String, MethodType) and its Object return, or
        // findStatic fails.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeStringType() {
        // Must match a's (int, long) parameters and its String return.
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    // Holds the lazily linked handles; a linkage failure is kept and rethrown on each use.
    private static final class CallSiteCache {
        /**
         * Two cells: index 0 for the call site, index 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored result when threads race, and reading the
            // cell back gives every caller that same winner.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A stored linkage failure is thrown on every use instead of retrying the link.
                throw this.error;
            }
            return this.value;
        }

        static Object createSite(MethodHandle bootstrap, Object ... arguments) {
            try {
                // The bootstrap runs with (lookup, name, type); the result must be a CallSite
                // whose target type equals arguments[2], otherwise WrongMethodTypeException or
                // ClassCastException follows, wrapped in BootstrapMethodError, while Errors pass
                // through as they are.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                        return made;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error bootstrapMethodError) {
                throw bootstrapMethodError;
            } catch (Throwable bootstrapMethodError) {
                throw new BootstrapMethodError(bootstrapMethodError);
            }
        }

        static Object createConstant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error bootstrapMethodError) {
                throw bootstrapMethodError;
            } catch (Throwable bootstrapMethodError) {
                throw new BootstrapMethodError(bootstrapMethodError);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned directly. Otherwise IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError, and anything else to IncompatibleClassChangeError.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            // Same erased-cast rethrow as the outer class, so any throwable leaves without
            // wrapping.
            throw (T) throwable;
        }
    }
}
