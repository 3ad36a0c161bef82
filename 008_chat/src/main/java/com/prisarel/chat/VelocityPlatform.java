/*
 * Implements PlayerRegistry on a Velocity ProxyServer. Player lookups go through the server and
 * VelocityPlayer.find, and plugin metadata is copied into PluginInfo objects. One fallback string,
 * used when a plugin has no version, is stored encrypted and is decrypted on first use.
 * decryptLinked gets a call site through bootstrapHandle and bootstrapDecrypt, and that site's
 * target is a(int, long), which decrypts with a DES key and caches the result. CallSiteCache keeps
 * the linked objects, or the link failure, in a two-slot atomic array, so linking is attempted
 * once.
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
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class VelocityPlatform implements PlayerRegistry {

    private final ProxyServer server;
    @Getter
    private final TextSetter textSetter;

    @Override
    public Lifecycle getLifecycle(ChatBaseHelper<?> command) {
        // Each call returns a new binding for the given command.
        return new ProxyCommandBinding(server, command);
    }

    @Override
    public <T> T provide() {
        // The cast is unchecked and the caller picks T; a wrong T fails with ClassCastException
        // where the result is assigned.
        return (T) server;
    }

    @Override
    public void clear() {
        server.shutdown();
    }

    /**
     * The array is sized to the plugin count and filled in the collection's iteration order.
     */
    public PluginInfo[] getGroups() {
        Collection<PluginContainer> groups = server.getPluginManager().getPlugins();
        PluginInfo[] infos = new PluginInfo[groups.size()];
        int index = 0;
        Iterator<PluginContainer> iterator = groups.iterator();
        while (iterator.hasNext()) {
            PluginContainer container = iterator.next();
            PluginDescription description = container.getDescription();
            PluginInfo info = new PluginInfo(
                    description.getId(),
                    description.getVersion().orElse(decryptLinked(0, STRING_KEY)),
                    description.getAuthors(),
                    description.getSource().orElse(null));
            infos[index++] = info;
        }
        return infos;
    }

    @Override
    public ChatUser getPlayerByUuid(UUID uuid) {
        // An offline uuid yields null rather than an empty Optional.
        return server.getPlayer(uuid).map(this::getPlayerByObject).orElse(null);
    }

    @Override
    public ChatUser getPlayerByName(String name) {
        return VelocityPlayer.find(server, name);
    }

    @Override
    public Collection<ChatUser> getPlayers() {
        return server.getAllPlayers().stream().map(this::getPlayerByObject).collect(Collectors.toList());
    }

    @Override
    public boolean hasPlayer(String name) {
        // Answers by asking the plugin manager whether something with this id is loaded.
        return server.getPluginManager().isLoaded(name);
    }

    @Override
    public ChatUser getPlayerByObject(Object nativePlayer) {
        return VelocityPlayer.find(server, nativePlayer);
    }

    /**
     * The registry's array form of the online players.
     */
    @Override
    public ChatUser[] getPlayerArray() {
        // Builds a new array on every call, a snapshot of the players online at that moment.
        return getPlayers().toArray(new ChatUser[0]);
    }

    /**
     * Value handed to a(int, long) through decryptLinked; its bits are reversed once at class
     * initialization.
     */
    private static final long STRING_KEY = Long.reverse(-3370615869880832136L);
    /**
     * One Base64 ciphertext per index; decryptedCache has the same length, and each slot stays
     * null until that index is first decrypted.
     */
    private static final String[] encryptedStrings = new String[1];
    private static final String[] decryptedCache = new String[encryptedStrings.length];

    static {
        // Runs during class initialization, so encryptedStrings is filled before any static method
        // can decrypt from it.
        initStrings();
    }

    private static void initStrings() {
        long realKey = 2231162537122241727L;
        long xored = realKey ^ 0xff63f8ade1261d80L;

        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the long into eight bytes, most significant first: byte 0 is the top 8 bits,
            // and byte i is the value shifted left by i*8 with its top 8 bits taken, so i = 1
            // gives the second-highest byte.
            keyBytes[0] = (byte)(xored >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (xored << (i * 8) >>> 56);
            }
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            // Uses an all-zero eight-byte IV.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

            // With a single slot, i only takes the value 0, so the case 0 entry fills slot 0.
            for (int i = 0; i < encryptedStrings.length; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = BackupStringCodec.decodeEntry("", (byte) 114, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = BackupStringCodec.decodeEntry("", (byte) 114, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = SpareStringCodec.decodeEntry("", (byte) 114, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = ReserveStringCodec.decodeEntry("", (byte) 114, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable ex) {
            // Throws the original throwable unchanged, so checked exceptions leave without being
            // wrapped.
            throw rethrow(ex);
        }
    }

    // bootstrap of the string call site, links it to the static a(int, long)
    private static Object bootstrapDecrypt(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Finds the static target, adapts it to the requested call type with asType, and wraps it
        // in a MutableCallSite.
        try {
            return new MutableCallSite(lookup.findStatic(VelocityPlatform.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decodeDescriptor("", (byte) 111, 68),
                            VelocityPlatform.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            // The failure message includes the requested name and type, and the original exception
            // is kept as the cause.
            throw new RuntimeException(LinkErrorCodec.decodePrefix("", (byte) 111, 65) + name
                    + LinkErrorSeparatorCodec.decodeSeparator("", (byte) 111, 65) + type.toString(), ex);
        }
    }

    // looked up by name from bootstrapDecrypt
    private static String a(int index, long xored) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the key from the passed value through two XORs; the same input always yields the
        // same key.
        long originalKey = xored ^ 0x34L ^ 0xff63f8ade1261d80L;
        // Each index is decrypted at most once per stored value; later calls return the cached
        // string.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A missing algorithm is reported as a RuntimeException with no cause attached.
                throw new RuntimeException(CipherErrorCodec.decodeMessage("", (byte) 38, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(originalKey >>> 56);
            for (int i = 1; i < keyBytes.length; i++) {
                keyBytes[i] = (byte) (originalKey << (i * 8) >>> 56);
            }
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it, and reads the plaintext bytes as UTF-8.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    private static String decryptLinked(int index, long xored) {
        // Slot 0 holds the linked call site, or the error from the first failed link.
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                // keep only stores into a slot that is still empty, so a thread that loses the
                // race gets the winner's entry.
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError ex) {
                // A link failure is cached too, so every later call rethrows the same error
                // instead of trying again.
                cached = CallSiteCache.keep(0, null, ex);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String type; site has already checked that
            // the target's type equals decryptType, so this call matches.
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, xored);
        } catch (Throwable ex) {
            throw CallSiteCache.pass(ex);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap method handle, or its lookup failure.
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(VelocityPlatform.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures are turned into the matching LinkageError before being
                // cached.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(ex));
            } catch (LinkageError ex) {
                cached = CallSiteCache.keep(1, null, ex);
            }
        }

        // get rethrows a cached error instead of returning a handle.
        return (MethodHandle)cached.get();
    }

    private static MethodType bootstrapType() {
        // The signature of an indy bootstrap method: Lookup, name and MethodType in, Object out.
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * The generic cast is erased, so t is thrown as it is while the compiler treats it as
     * unchecked.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

    private static final class CallSiteCache {

        /**
         * Index 0 stores the call site for decryptLinked and index 1 the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(2);
        }

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null lets only the first writer win; the entry returned is whatever
         * the slot holds afterwards.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            CallSiteCache.cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return CallSiteCache.cells.get(index);
        }

        /**
         * An entry holds either a value or an error; a stored error takes precedence and is
         * thrown.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args are the lookup, the name and the expected type; the result must be a
                // CallSite whose target type equals args[2].
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                Object expectedType = args[2];
                if (!(((CallSite)result).getTarget().type()).equals(expectedType)) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires at least two parameters with Lookup first, then passes the bootstrap
                // result through an identity handle for the class in args[2].
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> expected = (Class<?>)args[2];
                return MethodHandles.identity(expected).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it is. Otherwise the exception
            // type picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError for any other type.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                result = new IllegalAccessError(ex.getMessage());
            }

            if (ex instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(ex.getMessage());
            }

            if (ex instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(ex.getMessage());
            }

            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            result.initCause(ex.getCause() == null ? ex : ex.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Same unchecked rethrow as rethrow, used for failures during invocation.
            throw (T)t;
        }
    }
}
