/*
 * Adapts the plugin core to a Velocity proxy: each ListenerRegistry hook either forwards a
 * lifecycle call to the shared ChatPluginBase context or builds a Velocity-specific helper from
 * that context and the ProxyServer it returns. Several runtime strings, such as separators and a
 * messaging channel name, are not literals. They come from lazily linked call sites that are
 * looked up once, cached in CallSiteLinkage slots and called with an int and a long from the
 * static fields. The static initializer must fill encodedStrings before any lookup. The method a
 * turns an entry of that array from Base64 text into UTF-8 text with a DES cipher and caches it in
 * decodedStrings.
 */
package com.prisarel.chat;

import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.util.ProxyVersion;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor that takes and assigns the single final field, context.
 */
@RequiredArgsConstructor
public class ServerListener implements ListenerRegistry {

    /**
     * The shared plugin core; every hook below reads from it or forwards to it.
     */
    private final ChatPluginBase context;

    @Override
    public PlatformListener createCommandHandler() {
        return new CommandFilter2(context);
    }

    @Override
    public void load() {
        context.onPostLoad();
    }

    @Override
    public ChatFormatter3 getVersionInfo() {
        // In this code getPermissions is typed to return the ProxyServer, and that server supplies
        // the version data.
        ProxyServer proxy = context.getPermissions();
        ProxyVersion proxyVersion = proxy.getVersion();
        // The third argument joins the version, a looked-up separator, the vendor and a second
        // looked-up suffix. vendorMaskInt & vendorMaskInt2 folds two masks into one int argument.
        // The last argument is true for any non-zero forwardingEnabled.
        return new ChatFormatter3(
                proxyVersion.getName(), proxyVersion.getVersion(),
                proxyVersion.getVersion() + versionSeparator(versionSeedInt, versionSeedLong) + proxyVersion.getVendor() + vendorSeparator(vendorMaskInt & vendorMaskInt2, broadcastEnabled),
                CommandType.PROXY, forwardingEnabled != 0
        );
    }

    @Override
    public PlatformListener createServerBridge() {
        // A new listener is built on each call, so two calls give two independent instances.
        return new VelocitySessionListener(context, context.getPermissions());
    }

    @Override
    public ChannelRegistry2 createConsoleHandler() {
        ProxyServer proxy = context.getPermissions();
        // The proxy's console command source is wrapped first, so VelocityPlatform receives the
        // context, the proxy and that sender together.
        return new VelocityPlatform(context, proxy, VelocityConsoleSender.create(proxy, proxy.getConsoleCommandSource()));
    }

    @Override
    public ChannelManager getConfig() {
        return new ProxyChannelManager(context);
    }

    @Override
    public HookedPluginInfo[] getPlugins() {
        // Returns the array that createCommands builds, with no copy made here.
        return context.createCommands();
    }

    @Override
    public void reload() {
        // reload delegates to onStop, not to onReload; change this call and you change what a
        // registry reload runs.
        context.onStop();
    }

    @Override
    public void registerCommands() {
        // Both int flags become booleans by comparison with zero, so any non-zero value means
        // true.
        boolean jsonBroadcast = cancelEnabled != 0, debugLogging = debugEnabled != 0;
        ErrorLogger.install(context, jsonBroadcast, debugLogging);
    }

    @Override
    public void unload() {
        // unload delegates to onReload.
        context.onReload();
    }

    @Override
    public void shutdown() {
        context.onShutdown();
    }

    @Override
    public boolean isCancelled(String serverName) {
        // The result depends only on cancelFlag, so every server name gets the same answer.
        return cancelFlag != 0;
    }

    @Override
    public PlatformScheduler createLogger(boolean ansiEnabled) {
        // Only the plugin instance from the context is passed to the scheduler.
        return new VelocityScheduler(context.getPlugin());
    }

    @Override
    public void broadcastServerList() {
        // A null or empty server collection returns without sending. Otherwise each server becomes
        // name + separator + address, and the entries are joined by a second separator. For
        // servers A and B the payload is A s1 addrA s2 B s1 addrB. A NoSuchMethodError from the
        // proxy API is swallowed, so the broadcast becomes a no-op and the caller does not fail.
        try {
            Collection<RegisteredServer> servers = context.getPermissions().getAllServers();
            if (servers == null || servers.isEmpty()) {
                return;
            }
            List<String> serverNames = servers.stream()
                    .map(registeredServer -> {
                        ServerInfo serverInfo = registeredServer.getServerInfo();
                        return serverInfo.getName() + nameAddressSeparator(separatorSeedInt, separatorSeedLong ^ joinMaskLong2) + serverInfo.getAddress();
                    })
                    .collect(Collectors.toList());
            // The channel name and list separator are resolved here on each call, so the first
            // broadcast also links their call sites.
            context.core.getNetwork().getMessenger().send(channelName(joinSeedInt, joinSeedLong2 ^ joinMaskLong), String.join(listSeparator(separatorMaskInt, joinSeedLong), serverNames));
        } catch (NoSuchMethodError ignored) {

        }
    }

    /**
     * The shape (Lookup, String, MethodType) -> Object that the bootstrap handle in
     * bootstrapHandle is looked up with.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classes);
    }

    /**
     * The (int, long) -> String type that every string helper's call site must have exactly;
     * site() rejects any other target type.
     */
    private static MethodType callSiteType() {
        Class<?>[] classes = {int.class, long.class};
        return MethodType.methodType(String.class, classes);
    }

    // Bootstrap method that links the protected string call sites.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Adapts the found static method with asType to the requested type and wraps it in a
        // MutableCallSite. Any failure becomes a RuntimeException whose message includes the
        // requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(ServerListener.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MethodDescriptorStrings.decrypt("", (byte) 0x038, 0x42),
                            ServerListener.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoder.decipher("", (byte) 0x038, 0x45) + name
                    + BootstrapDetailStrings.unscramble("", (byte) 0x038, 0x44) + type.toString(), e);
        }
    }

    /**
     * The bootstrap handle is cached in slot 1. A lookup failure is cached too, converted by
     * failure() when reflective, so later calls rethrow the same LinkageError instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        ServerListener.CallSiteLinkage cell = ServerListener.CallSiteLinkage.cells.get(1);
        if (cell == null) {
            try {
                cell = ServerListener.CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ServerListener.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = ServerListener.CallSiteLinkage.keep(1, null, ServerListener.CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                cell = ServerListener.CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Each string helper follows this pattern with its own slot, here slot 0. It links the call
     * site once, storing any LinkageError so get() rethrows it on every later call, and then calls
     * the target.
     */
    private static String versionSeparator(int versionRadix, long nameHash) {
        ServerListener.CallSiteLinkage cell = ServerListener.CallSiteLinkage.cells.get(0);
        if (cell == null) {
            try {
                cell = ServerListener.CallSiteLinkage.keep(0, ServerListener.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cell = ServerListener.CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs an exact type match: int and long arguments and a String result,
            // including the cast. Boxed or widened arguments throw WrongMethodTypeException. Any
            // Throwable is rethrown unchanged through pass.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(versionRadix, nameHash);
        } catch (Throwable thrown) {
            throw ServerListener.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as versionSeparator, using slot 3.
     */
    private static String nameAddressSeparator(int versionSeed, long nameSeed) {
        ServerListener.CallSiteLinkage cell = ServerListener.CallSiteLinkage.cells.get(3);
        if (cell == null) {
            try {
                cell = ServerListener.CallSiteLinkage.keep(3, ServerListener.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cell = ServerListener.CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(versionSeed, nameSeed);
        } catch (Throwable thrown) {
            throw ServerListener.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 5.
     */
    private static String listSeparator(int versionSeed, long nameSeed) {
        ServerListener.CallSiteLinkage cell = ServerListener.CallSiteLinkage.cells.get(5);
        if (cell == null) {
            try {
                cell = ServerListener.CallSiteLinkage.keep(5, ServerListener.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cell = ServerListener.CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(versionSeed, nameSeed);
        } catch (Throwable thrown) {
            throw ServerListener.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 2.
     */
    private static String vendorSeparator(int versionSeed, long nameSeed) {
        ServerListener.CallSiteLinkage cell = ServerListener.CallSiteLinkage.cells.get(2);
        if (cell == null) {
            try {
                cell = ServerListener.CallSiteLinkage.keep(2, ServerListener.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cell = ServerListener.CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(versionSeed, nameSeed);
        } catch (Throwable thrown) {
            throw ServerListener.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 4.
     */
    private static String channelName(int versionSeed, long nameSeed) {
        ServerListener.CallSiteLinkage cell = ServerListener.CallSiteLinkage.cells.get(4);
        if (cell == null) {
            try {
                cell = ServerListener.CallSiteLinkage.keep(4, ServerListener.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cell = ServerListener.CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(versionSeed, nameSeed);
        } catch (Throwable thrown) {
            throw ServerListener.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * An immutable holder for one slot that keeps either the produced value or the LinkageError
     * raised while producing it. Slot 1 holds the bootstrap handle; slots 0, 2, 3, 4 and 5 hold
     * call sites.
     */
    private static final class CallSiteLinkage {
        /**
         * The length 6 must cover every slot index used above.
         */
        static final AtomicReferenceArray<ServerListener.CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object o, LinkageError e) {
            value = o;
            error = e;
        }

        /**
         * A stored error is thrown instead of returning the value, so a failed link fails the same
         * way on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static ServerListener.CallSiteLinkage keep(int i, Object o, LinkageError e) {
            // compareAndSet from null lets only the first store win. A racing thread's holder is
            // discarded and that thread returns the winner's, so all callers share one result per
            // slot.
            ServerListener.CallSiteLinkage.cells.compareAndSet(i, null, new ServerListener.CallSiteLinkage(o, e));
            return ServerListener.CallSiteLinkage.cells.get(i);
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and rejects a result that is not a
         * CallSite or whose target type differs from arguments[2]. Errors pass through unchanged;
         * other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first. It passes the
         * bootstrap's result through an identity handle for the class in arguments[2], which
         * converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A cause that is already a LinkageError is
         * returned as is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their matching Error and all others to
         * IncompatibleClassChangeError. The new error's cause is the original cause, or the
         * exception itself.
         */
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

        /**
         * Throws t unchanged, even when it is a checked exception. The declared return type lets
         * callers write throw pass(t) so the compiler sees the path end; the return null is never
         * reached.
         */
        static RuntimeException pass(Throwable t) {
            throwing(t);
            return null;
        }

        /**
         * The cast to T is erased, so javac does not require callers to declare the checked types
         * that may escape.
         */
        static <T extends Throwable> void throwing(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * These fields hold the seed and mask arguments for the string helpers, int flags tested
     * against zero, and the two array lengths. encodedLength and decodedLength use the same
     * expression, so both arrays have one size and a can index them with one index.
     */
    private static long broadcastEnabled = Long.reverse(-1740831515732370806L);
    private static int debugEnabled = 0 >>> 3 | 0 << -3;
    private static long encodedSeedLong;
    private static long joinSeedLong = Long.reverse(-1740831515732370806L);
    private static String[] encodedStrings;
    private static long joinMaskLong = Long.reverse(-1008806316530991104L);
    private static int forwardingEnabled = Integer.reverse(0);
    private static int vendorMaskInt = Integer.reverse(Integer.MIN_VALUE);
    private static int decodedLength = Integer.reverse(-1610612736);
    private static int versionSeedInt = 0 >>> 137 | 0 << -137;
    private static long versionSeedLong = Long.reverse(-1740831515732370806L);
    private static int vendorMaskInt2 = Integer.reverse(-1);
    private static long joinMaskLong2 = Long.reverse(-1008806316530991104L);
    private static int encodedLength = Integer.reverse(-1610612736);
    private static int cancelFlag = 0 >>> 171 | 0 << ~171 + 1;
    private static int joinSeedInt = Integer.reverse(1073741824);
    private static long joinSeedLong2 = Long.reverse(1573817810012314250L);
    private static long separatorSeedLong = Long.reverse(1573817810012314250L);
    private static int separatorSeedInt = Integer.reverse(536870912);
    private static int separatorMaskInt = (96 >>> 165 | 96 << ~165 + 1) & ~0;
    /**
     * Field initializers run in textual order, so decodedLength already holds its value when this
     * array is sized.
     */
    private static String[] decodedStrings = new String[decodedLength];

    private static int cancelEnabled = 0 >>> 110 | 0 << -110;

    static {
        // The static block runs after all field initializers above, so encodedLength is set before
        // the array is created.
        encodedStrings = new String[encodedLength];
        initEncodedStrings();
    }

    /**
     * Builds a DES cipher with a key derived from a long and a zero IV, then fills encodedStrings
     * through a switch loop. With rounds set to 1, only case 0 runs, filling slots 0 to 4.
     */
    private static void initEncodedStrings() {
        try {
            encodedSeedLong = 5861979506931854248L;
            long encodedKey = encodedSeedLong ^ 0xb3dc05be58fe0b2fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory instance = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Byte 0 is the top 8 bits. For each later i, shifting left by 8*i moves byte i to the
            // top, and >>> 56 brings it down. The long 0x0102030405060708 gives bytes 01 through
            // 08.
            keyBytes[0] = (byte) (encodedKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (encodedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, instance.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; ++round) {
                switch (round) {
                    case 0x00000000:
                        encodedStrings[0x00000000] = FriendStrings.reveal("", (byte) 0x039, 0x46);
                        encodedStrings[0x00000001] = ChatChannelStrings.unscramble("", (byte) 0x039, 0x44);
                        encodedStrings[0x00000002] = NoticeStrings.decrypt("", (byte) 0x039, 0x42);
                        encodedStrings[0x00000003] = CommandStrings.decode("", (byte) 0x039, 0x41);
                        encodedStrings[0x00000004] = ChatStringsHelper.decrypt("", (byte) 0x039, 0x42);
                        break;
                    case 0x00000001:
                        encodedStrings[0x00000000] = ChatStringsHelper.unmask("", (byte) 0x039, 0x43);
                        encodedStrings[0x00000001] = ExceptionMessages2.decode("", (byte) 0x039, 0x41);
                        encodedStrings[0x00000002] = ItemStrings.decipher("", (byte) 0x039, 0x45);
                        encodedStrings[0x00000003] = ConfigStrings.decode("", (byte) 0x039, 0x41);
                        encodedStrings[0x00000004] = DescriptorDecoder.decrypt("", (byte) 0x039, 0x42);
                        break;
                    case 0x00000002:
                        encodedStrings[0x00000000] = SoundStrings.reveal("", (byte) 0x039, 0x46);
                        break;
                    case 0x00000004:
                        encodedStrings[0x00000000] = MessageDecoderHelper.decipher("", (byte) 0x039, 0x45);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Any failure leaves static initialization unchanged. A non-Error surfaces as
            // ExceptionInInitializerError, and later uses of the class then fail.
            throw rethrow(t);
        }
    }

    /**
     * Same erased-cast rethrow as CallSiteLinkage.throwing.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Decrypts and caches the protected string at the given index; the bootstrap method resolves it by this name.
    private static String a(int _base, long encodedKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is derived by XOR, but it matters only on the first call for an index; after
        // that the cached String is returned whatever key is passed. _base must be below the
        // length of both arrays.
        encodedKey ^= 0x4fL ^ 0xb3dc05be58fe0b2fL;
        if (decodedStrings[_base] == null) {
            Cipher cipher;
            SecretKeyFactory instance;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                instance = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // Any exception from getInstance becomes an unchecked RuntimeException, so callers
                // see no NoSuchAlgorithmException.
                throw new RuntimeException(ErrorStrings.decrypt("", (byte) 0x031, 0x42));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (encodedKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (encodedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, instance.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, run through the cipher and read as UTF-8, and the
            // result is cached for later calls.
            decodedStrings[_base] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[_base])), StandardCharsets.UTF_8);
        }
        return decodedStrings[_base];
    }
}
