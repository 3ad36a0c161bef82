/*
 * Adapts a Velocity ProxyServer to the ChatHandler interface: player lookups go through
 * ProxyPlayerSender, server info is built from the plugin list, and other calls forward to the
 * proxy or return the stored PendingConnection. One fallback text is kept as a Base64 DES
 * ciphertext that the static initializer loads into encodedStrings. decryptStringCall links a
 * MutableCallSite once through the bootstrap method d, which binds it to a. Later calls invoke
 * that site, and a decrypts and caches the text per index. Linkage keeps the linked handles, or
 * the error from linking, so that each is made only once.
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

public class VelocityPlatform implements ChatHandler {
    private final ProxyServer proxy;
    private final PendingConnection logger;

    private static String[] encodedStrings;
    private static String[] decodedStrings;
    private static long seed;
    private static int keyMask;
    private static long keyLong;
    private static int keySalt;
    private static int arrayOffset;
    private static int decodedCacheSize;
    private static int encodedSize;

    @Override
    public ChatPlayer getPlayerByUniqueId(UUID id) {
        // Returns null when the proxy has no player with this id.
        return proxy.getPlayer(id).map(this::getPlayerByObject).orElse(null);
    }

    @Override
    public boolean hasPlayer(String name) {
        // Answers whether a plugin with this id is loaded, not whether a player is online.
        return proxy.getPluginManager().isLoaded(name);
    }

    @Override
    public ChatInfo[] getServers() {
        // The array is sized from the collection before iterating, so each plugin gets exactly one
        // slot.
        Collection<PluginContainer> plugins = this.proxy.getPluginManager().getPlugins();
        ChatInfo[] servers = new ChatInfo[plugins.size()];
        // arrayOffset is 0 after static init, so filling starts at the first slot.
        int i = arrayOffset;
        for (PluginContainer plugin : plugins) {
            PluginDescription description = plugin.getDescription();
            // A plugin with no version gets the decrypted text at index keySalt & keyMask, which
            // is 0 & -1 = 0, the only slot in the string arrays. A missing source becomes null.
            servers[i++] = new ChatInfo(description.getId(), description.getVersion().orElse(decryptStringCall(keySalt & keyMask, keyLong)), description.getAuthors(), description.getSource().orElse(null));
        }
        return servers;
    }

    @Override
    public ChatPlayer getPlayerByName(String name) {
        return ProxyPlayerSender.lookup(proxy, name);
    }

    @Override
    public PendingConnection getPlugin2() {
        return this.logger;
    }

    public VelocityPlatform(ProxyServer proxy, PendingConnection logger) {
        this.proxy = proxy;
        this.logger = logger;
    }

    // Bootstrap method: links a call site to the string decryption method "a".
    private static Object d(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The method name is built from the single byte 97. asType adapts the found handle to
            // the type the caller requested, so Linkage.site's type check compares against that
            // type.
            return new MutableCallSite(lookup.findStatic(VelocityPlatform.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u0135\u0157\u0159\u0139\u015d\u017c\u0174\u018a\u0176\u0145\u0183\u0179\u0187\u0181\u014a\u016f\u0191\u0190\u0188\u018e\u0188\u015d", (byte) 71, 66),
                            VelocityPlatform.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure surfaces as a RuntimeException naming the requested
            // call-site name and type.
            throw new RuntimeException(StringDecoder.decode("\u04ed\u04fa\u04f9\u04bc\u04fc\u04f8\u04f3\u04fc\u0507\u04f6\u04c3\u04f8\u04fe\u04f8\u050c\u04c8\u085a\u0851\u0855\u0855\u0839\u0833\u0861\u0868\u084a\u0868\u0838\u04df", (byte) 71, 67) + name
                    + MessageDecoder.decode("\u0147", (byte) 71, 65) + type.toString(), e);
        }
    }

    @Override
    public Collection<ChatPlayer> getPlayers() {
        return this.proxy.getAllPlayers().stream().map(this::getPlayerByObject).collect(Collectors.toList());
    }

    @Override
    public ChatPlayer getPlayerByObject(Object object) {
        return ProxyPlayerSender.lookup(proxy, object);
    }

    // Looked up by name from the bootstrap method d; decrypts and caches the string at the given index.
    private static String a(int index, long keySeed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed passed in is mixed with two constants, so each caller's long yields the DES key
        // bits.
        long keyBits = keySeed ^ 0x57L ^ 0x98c58b595edadcbL;
        // Decryption runs only on the first request for an index. Later calls return the cached
        // string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // Cipher and key-factory lookup failures are rethrown unchecked. Key and padding
                // errors from init and doFinal propagate as the declared checked exceptions.
                cipher = Cipher.getInstance(new String(new byte[]{'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g'}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{'D', 'E', 'S'}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder06.decode("\u00f2\u00ff\u00fe\u00c1\u0101\u00fd\u00f8\u0101\u010c\u00fb\u00c8\u00fd\u0103\u00fd\u0111\u00cd\u045f\u0456\u045a\u045a\u043e\u0438\u0466\u046d\u044f\u046d\u043d", (byte) 8, 65));
            }
            byte[] key = new byte[8];

            // The loop takes byte i from the top of keyBits, so the key is keyBits in big-endian
            // order; for example 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
            key[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; i++)
                key[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text. Its decrypted bytes are read as UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Override
    public void refresh() {
        // Shuts down the whole proxy instead of reloading anything.
        this.proxy.shutdown();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        // Unchecked cast: a caller that asks for a type other than ProxyServer gets a
        // ClassCastException at its own assignment.
        return (T) this.proxy;
    }

    @Override
    public ChatLifecycle getPlayerByKey(AbstractChatCommand<?> cmd) {
        return new ProxyCommand(this.proxy, cmd);
    }

    private static void initStrings() {
        try {
            // Runs from the static initializer, after both string arrays are allocated; writing
            // encodedStrings[0] before that would throw.
            seed = 2458696150888300912L;
            long keyBits = seed ^ 0x98c58b595edadcbL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g'}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{'D', 'E', 'S'}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];

            key[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; i++)
                key[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // count is 1, so only case 0 runs, filling the single encodedStrings slot read later
            // by a(0, ...).
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = KeyDecoder.decode("\u0179\u0140\u0140\u013a\u013a\u016e\u0160\u0158\u017a\u0164\u0156\u014f", (byte) 68, 66);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder23.decode("\u0173\u014a\u0154\u016d\u017b\u014d\u016f\u0158\u0151\u0180\u0142\u015c\u0187\u0160\u017c\u0168\u0162\u0165\u017d\u018e\u0170\u016d\u015a\u015b", (byte) 68, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder.decode("\u04b1\u04ca\u04f5\u04ec\u04e8\u04be\u04d5\u04e0\u04f3\u04bc\u04bb\u04c9", (byte) 68, 67);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderA.decode("\u0565\u056b\u057b\u0537\u0547\u054e\u056f\u0559\u0549\u0562\u0561\u055c\u0576\u0561\u055e\u0550\u0566\u0540\u055c\u055a\u056b\u0566\u0553\u0554", (byte) 68, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Any failure, checked or not, leaves the static initializer unchanged, which makes
            // class initialization fail.
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    static {
        int i;
        keyLong = Long.reverse(-1980868900202416060L);
        // Each of these rotates a constant by a shift distance taken modulo 32. Rotating 0 gives
        // 0, and rotating -1 gives -1.
        arrayOffset = (0 >>> 249 | 0 << -249) & ~0;
        keySalt = (0 >>> 56 | 0 << -56) & ~0;
        keyMask = (-1 >>> 38 | -1 << -38) & ~0;
        // 222 & 31 = 30 and (-222) & 31 = 2, so 2^30 >>> 30 = 1 and 2^30 << 2 overflows to 0,
        // giving 1.
        i = 1073741824 >>> 222 | 1073741824 << ~222 + 1;
        decodedCacheSize = i;
        // 186 & 31 = 26 and (-186) & 31 = 6, so 2^26 >>> 26 = 1 and 2^26 << 6 overflows to 0,
        // giving 1.
        i = (67108864 >>> 186 | 67108864 << -186) & ~0;
        encodedSize = i;
        decodedStrings = new String[decodedCacheSize];
        encodedStrings = new String[encodedSize];
        // Must come after both allocations above, since it writes into encodedStrings.
        initStrings();
    }

    private static String decryptStringCall(int id, long key) {
        // Cell 0 holds the linked call site. The first caller links it, and every later call
        // reuses it or rethrows the cached linkage error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives a lookup, a name and the (int,long)String type, matching
                // what d and Linkage.site expect.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static argument types int and long and the String cast to
            // match the site's type exactly.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            // Rethrows whatever the target threw, including the checked cipher exceptions from a,
            // without wrapping.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to d, or the LinkageError from finding it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VelocityPlatform.class, "d", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError so they can
                // be cached and rethrown like real linkage errors.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameter list of d: Lookup, String, MethodType, returning Object.
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    // Caches the bootstrap handle (cell 1) and the linked call site (cell 0), or the error raised while linking them.
    private static final class Linkage {
        /**
         * Index 0 is the call site and index 1 is the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first value stored in a cell is kept. Returning the cell's content means
            // racing threads all use that one winner.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The bootstrap's result must be a CallSite whose target type equals the requested
                // type, arguments[2]. Otherwise linking fails.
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
                // Requires a bootstrap whose first parameter is Lookup. Its result is passed
                // through identity of the class in arguments[2], which casts it to that class.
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
            // A LinkageError already carried as the cause is returned as is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Later checks override earlier ones. Unmatched exceptions stay
            // IncompatibleClassChangeError, and NoSuchMethodException becomes NoSuchMethodError.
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
            // The cause points to the underlying cause when there is one, and to the reflective
            // exception itself otherwise.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
