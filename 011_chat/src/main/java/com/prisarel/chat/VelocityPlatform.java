/*
 * Adapts a Velocity ProxyServer to the ServerPlatform contract: player lookups go through the
 * proxy and are wrapped by PlayerFactory, plugin queries read the proxy's plugin manager, and
 * commands are wrapped in VelocityCommand. A one-slot string table is filled when the class loads.
 * listEntries reaches that slot through decryptSite, which links a call site by way of the
 * bootstrap d; the site's target is a, which decrypts the slot and caches the result. Linkage
 * cells hold each linked object or its linking error, so later calls reuse the first stored
 * result.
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class VelocityPlatform implements ServerPlatform {

    /**
     * Sizes encryptedStrings; the static block sets it to 1.
     */
    private static int stringCount;
    private static int seed;
    private static String[] decryptedStrings;
    private final ChatPluginBase factory;
    private final ProxyServer server;
    private final MessageConsumer platform;
    private static long keyBase;
    private static int cacheSize;
    private static String[] encryptedStrings;
    private static long keyPartA;
    /**
     * Both shifts of 0 give 0, so listEntries starts filling its array at index 0.
     */
    private static int pluginIndexOffset = 0 >>> 34 | 0 << -34;
    private static long keyPartB;

    static {
        // Reversing the bits of 0 leaves 0, so decryptSite asks for slot 0.
        seed = Integer.reverse(0);
        keyPartA = Long.reverse(-5700712100729480150L);
        keyPartB = Long.reverse(6341068275337658368L);
        // Reversing MIN_VALUE moves its single top bit to bit 0, giving a cache size of 1.
        cacheSize = Integer.reverse(Integer.MIN_VALUE);
        // MIN_VALUE >>> 31 is 1, and a shift of -31 acts as a shift of 1 that pushes the top bit
        // out, giving 0; 1 | 0 masked with all ones stays 1.
        stringCount = (Integer.MIN_VALUE >>> 31 | Integer.MIN_VALUE << -31) & ~0;
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[stringCount];
        // Must come after both arrays are allocated, because initStrings writes
        // encryptedStrings[0].
        initStrings();
    }

    @Override
    public void reset() {
        // Shuts down the entire proxy through ProxyServer.shutdown, not only this plugin.
        server.shutdown();
    }

    @Override
    public RemoteChatPeer findByName(String name) {
        return PlayerFactory.create(factory, server, name);
    }

    @Override
    public boolean contains(String name) {
        // Checks whether a plugin with this id is loaded; it does not look at players.
        return server.getPluginManager().isLoaded(name);
    }

    @Override
    public RemoteChatPeer findById(UUID id) {
        // Returns null when no online player has this id; otherwise the player is wrapped the same
        // way as in findByObject.
        return server.getPlayer(id).map(this::findByObject).orElse(null);
    }

    @Override
    public RemoteChatPeer findByObject(Object object) {
        return PlayerFactory.create(factory, server, object);
    }

    @Override
    public Collection<RemoteChatPeer> all() {
        // Every call wraps each online player again and collects the wrappers into a new list.
        return server.getAllPlayers().stream().map(this::findByObject).collect(Collectors.toList());
    }

    @Override
    public ChatInfo[] listEntries() {
        Collection<PluginContainer> plugins = server.getPluginManager().getPlugins();
        ChatInfo[] result = new ChatInfo[plugins.size()];
        int index = pluginIndexOffset;
        for (PluginContainer plugin : plugins) {
            PluginDescription description = plugin.getDescription();
            // The argument to orElse is evaluated before the call, so decryptSite runs for every
            // plugin even when a version is present. Only the first call links and decrypts; later
            // calls get the cached string from a.
            result[index++] = new ChatInfo(
                    description.getId(),
                    description.getVersion().orElse(decryptSite(seed, keyPartA ^ keyPartB)),
                    description.getAuthors(),
                    description.getSource().orElse(null)
            );
        }
        return result;
    }

    @Override
    public MessageConsumer getPlatform() {
        return platform;
    }

    @Nullable
    @Override
    public ChatLine lookupOrNull(String name) {
        return server.getPluginManager().getPlugin(name)
                .map(plugin -> {
                    PluginDescription description = plugin.getDescription();
                    // Uses the plugin's instance when one exists and falls back to the container
                    // itself.
                    Object processedInstance = plugin.getInstance().map((instance) -> (Object) instance).orElse(plugin);
                    return new ChatLine(
                            description.getName().orElse(null), description.getVersion().orElse(null), processedInstance
                    );
                })
                .orElse(null);
    }

    @Override
    public Lifecycle find(AbstractChatCommand<?> command) {
        return new VelocityCommand(server, command);
    }

    @Override
    public <T> T supply() {
        // The cast is unchecked: the caller chooses T, and a wrong T fails with ClassCastException
        // where the caller uses the result.
        return (T) server;
    }

    // Bootstrap method for the call site used by decryptSite; looked up by name
    private static Object d(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            String methodName = new String(new byte[]{97}, StandardCharsets.UTF_8);
            String descriptor = ExceptionMessages.decode("\u04ca\u04ec\u04ee\u04ce\u04f2\u0511\u0509\u051f\u050b\u04da\u0518\u050e\u051c\u0516\u04df\u0504\u0526\u0525\u051d\u0523\u051d\u04f2", (byte) 79, 68);
            // asType adapts the resolved static method to the type requested in decryptSite, so
            // its invokeExact with (int, long) returning String matches.
            return new MutableCallSite(
                    lookup.findStatic(VelocityPlatform.class, methodName, MethodType.fromMethodDescriptorString(descriptor, VelocityPlatform.class.getClassLoader())).asType(type)
            );
        } catch (Exception e) {
            // Any lookup failure is rethrown unchecked, with the requested name and type appended
            // to the message.
            throw new RuntimeException(StringCipher.decode("\u0180\u018d\u018c\u014f\u018f\u018b\u0186\u018f\u019a\u0189\u0156\u018b\u0191\u018b\u019f\u015b\u04ed\u04c2\u04e9\u04ed\u04d1\u04e7\u04c6\u04f8\u04fd\u04f1\u04f1\u04eb\u04e1\u0174", (byte) 79, 65) + "" + name + SymbolDecoder.decode("\u0157", (byte) 79, 66) + type.toString(), e);
        }
    }

    // Fills the table of encrypted strings that are decrypted lazily by a(int, long)
    private static void initStrings() {
        try {
            keyBase = 6069159815114966797L;
            // The key is the XOR of two constants; a derives its key the same way from its
            // argument.
            long keyHash = keyBase ^ 0x1fe6ef8aaa558a65L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (22 + 46), (byte) (6 + 63), (byte) (42 + 41), (byte) (42 + 5), (byte) (50 + 17), (byte) (14 + 52), (byte) (42 + 25), (byte) (18 + 29), (byte) (19 + 61), (byte) (56 + 19), (byte) (18 + 49), (byte) (80 + 3), (byte) (15 + 38), (byte) (15 + 65), (byte) (3 + 94), (byte) (78 + 22), (byte) (68 + 32), 105, 110, (byte) (18 + 85)}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (36 + 33), 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The key bytes are filled most significant first. For each later byte, shifting left
            // by i*8 and then right by 56 keeps only the i-th byte from the top. For
            // 0x0102030405060708, i = 2 gives 3.
            keyBytes[0] = (byte) (keyHash >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyHash << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int target = 1;
            // target is 1, so only case 0 runs. Every case writes slot 0, which is the only slot.
            for (int i = 0; i < target; i++) {
                switch (i) {
                    case 0:
                        String firstEncoded = "\u015a\u012b\u0159\u011f\u0137\u012c\u0138\u0150\u011a\u0157\u012e\u012b";
                        encryptedStrings[0] = MessageStrings.decode(firstEncoded, (byte) 50, 66);
                        break;
                    case 1:
                        String secondEncoded = "\u0497\u049f\u049c\u04a1\u0498\u04bb\u0486\u0482\u0497\u04ca\u0480\u04be\u048a\u04ab\u04bf\u04c2\u04c6\u04d3\u04a8\u04c9\u04b3\u04c7\u049e\u049f";
                        encryptedStrings[0] = Base64Util.decode(secondEncoded, (byte) 50, 67);
                        break;
                    case 2:
                        String thirdEncoded = "\u0114\u014f\u014b\u0132\u0161\u013e\u0136\u0143\u015d\u015f\u0152\u0160\u0150\u0141\u0152\u0164\u0161\u015a\u0161\u0129\u0165\u016b\u0141\u014a\u013c\u016d\u0157\u014c\u0138\u0142\u0146\u016a";
                        encryptedStrings[0] = LiteralDecoder.decode(thirdEncoded, (byte) 50, 66);
                        break;
                    case 4:
                        String fourthEncoded = "\u0547\u0553\u0563\u053e\u0526\u052a\u056a\u053c\u0564\u055d\u055c\u055f\u0525\u056f\u054a\u0549\u0575\u0562\u0544\u053a\u0559\u0554\u0541\u0542";
                        encryptedStrings[0] = ConstantDecoder.decode(fourthEncoded, (byte) 50, 69);
                        break;
                }
            }
        } catch (Throwable t) {
            // Passes the original throwable on unchanged; inside the static initializer this stops
            // the class from initializing.
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Erasure turns the cast into a no-op, so a checked throwable escapes without being
        // declared. The RuntimeException return type lets callers write throw rethrow(t).
        throw (T) t;
    }

    private static String decryptSite(int arg1, long arg2) {
        // Cell 0 holds the linked call site or the error from linking it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, keep stores only the first result and both threads
                // use it.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError failure) {
                // The linking error is stored, so every later call rethrows it through get instead
                // of trying to link again.
                linked = Linkage.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs exactly (int, long) returning String; the arguments reach a as the
            // index and the key.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable free) {
            throw Linkage.pass(free);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to d, used as the bootstrap for cell 0.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VelocityPlatform.class, "d", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                // Reflective failures are turned into LinkageError so they can be stored in the
                // cell.
                linked = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] args = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        // Matches d's signature: Lookup, String, MethodType returning Object.
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType decryptType() {
        Class<?>[] args = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, args);
    }

    // Decrypts and caches the string at the given index; looked up by name from d
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x1a and a fixed constant before it is used as key
        // material.
        long realKey = key ^ 0x1aL ^ 0x1FE6EF8AAA558A65L;
        // On a cache hit the key is ignored, so once a slot is filled, later calls return the same
        // string whatever key they pass.
        if (decryptedStrings[index] == null) {
            Cipher c;
            SecretKeyFactory kf;
            try {
                String transformation = new String(new byte[]{(byte) (38 + 30), (byte) (59 + 10), 83, (byte) (41 + 6), (byte) (8 + 59), (byte) (46 + 20), (byte) (36 + 31), (byte) (23 + 24), (byte) (55 + 25), (byte) (42 + 33), 67, (byte) (33 + 50), (byte) (12 + 41), (byte) (78 + 2), (byte) (60 + 37), (byte) (55 + 45), (byte) (67 + 33), (byte) (79 + 26), (byte) (7 + 103), (byte) (7 + 96)}, StandardCharsets.UTF_8);
                c = Cipher.getInstance(transformation);
                String algorithm = new String(new byte[]{68, 69, (byte) (17 + 66)}, StandardCharsets.UTF_8);
                kf = SecretKeyFactory.getInstance(algorithm);
            } catch (Exception e) {
                throw new RuntimeException(ChatStrings.decode("\u046c\u0479\u0478\u043b\u047b\u0477\u0472\u047b\u0486\u0475\u0442\u0477\u047d\u0477\u048b\u0447\u07d9\u07ae\u07d5\u07d9\u07bd\u07d3\u07b2\u07e4\u07e9\u07dd\u07dd\u07d7\u07cd", (byte) 28, 67));
            }
            byte[] k = new byte[8];
            k[0] = (byte) (realKey >>> 56);
            for (int i = 1; i < 8; i++) {
                k[i] = (byte) (realKey << i * 8 >>> 56);
            }
            // Uses the same big-endian byte layout, decrypt mode and zero IV as initStrings.
            c.init(2, kf.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
            // The slot holds Base64 text: it is decoded, decrypted, read as UTF-8 and cached. Any
            // index other than 0 is out of range here.
            decryptedStrings[index] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    // Lazily linked call sites and method handles, each stored once per cell
    private static final class Linkage {
        /**
         * Holds two cells: 0 for the call site and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int idx, Object value, LinkageError error) {
            // The compare-and-set only fills an empty cell. Reading the cell back means a caller
            // that lost a race gets the winner's entry.
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        Object get() {
            // A stored linking error is thrown again on every access.
            if (this.error != null) throw this.error;
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... info) {
            try {
                Object site = bootstrap.invokeWithArguments(info);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // Rejects a call site whose target type differs from the type requested in
                // info[2].
                if (!((CallSite) site).getTarget().type().equals(info[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                // Errors pass through as they are; any other throwable is wrapped in
                // BootstrapMethodError below.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... info) {
            try {
                MethodHandle target = bootstrap;
                // Requires a bootstrap with at least two parameters and a Lookup first. Its result
                // is passed through identity on the class in info[2], which converts it to that
                // type.
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) info[2]).invoke(target.invokeWithArguments(info));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // A LinkageError that is already the cause is returned directly. Otherwise the checks
            // that follow override one another, so a NoSuchMethodException becomes
            // NoSuchMethodError and an unknown kind stays IncompatibleClassChangeError.
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError link = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) link = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) link = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) link = new NoSuchFieldError(cause.getMessage());
            // The new error's cause is the underlying cause when there is one, otherwise the
            // reflective exception itself.
            link.initCause(cause.getCause() == null ? cause : cause.getCause());
            return link;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Works the same way as rethrow: erasure lets any throwable leave without being
            // declared.
            throw (T) t;
        }
    }

}
