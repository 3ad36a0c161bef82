package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.BungeeLoader;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

public abstract class PluginHost implements LoaderBootstrap, PluginFacade, ChatEventDelegate {

    private static int enableFlag                  = Integer.reverse((int)0x80000000L);
    private static int disableFlag                 = Integer.reverse(0);
    private static int unloadFlag                  = Integer.reverse(0);
    private static int stringIntE                  = Integer.reverse(0);
    private static long seedLongF                  = Long.reverse(8865637805522039812L);
    private static long seedLongG                  = Long.reverse(-4467570830351532032L);
    private static int seedIntH                    = Integer.reverse((int)0x80000000L);
    private static long seedLongI                  = Long.reverse(8865637805522039812L);
    private static long seedLongJ                  = Long.reverse(-4467570830351532032L);
    private static int flagIntK                    = Integer.reverse((int)0x40000000L);
    private static long seedLongL                  = Long.reverse(8865637805522039812L);
    private static long seedLongMid                = Long.reverse(-4467570830351532032L);
    private static int maskIntN                    = Integer.reverse((int)0xC0000000L);
    private static long seedLongO                  = Long.reverse(8865637805522039812L);
    private static long seedLongP                  = Long.reverse(-4467570830351532032L);
    private static int maskIntQ                    = Integer.reverse(0x20000000);
    private static int maskIntR                    = Integer.reverse(-1);
    private static long seedLongS                  = Long.reverse(-5113535437835979772L);
    private static int zeroIntT                    = Integer.reverse(0);
    private static int limitIntU                   = Integer.rotateLeft(0x2000, -173);
    private static int maskIntV                    = Integer.reverse((int)0x80000000L);
    private static int zeroIntW                    = Integer.rotateLeft(0, 19);
    private static int portIntX                    = Integer.reverse(0);
    private static int errorIntY                   = Integer.reverse((int)0xA0000000L);
    private static long seedLongZ                  = Long.reverse(8865637805522039812L);
    private static long seedLongAa                 = Long.reverse(-4467570830351532032L);
    private static int maskIntAb                   = Integer.rotateLeft(0x10, -68);
    private static int flagIntAc                   = Integer.reverse(0);
    private static int zeroIntAd                   = Integer.reverse(0);
    private static int errorIntAe                  = Integer.reverse((int)0x80000000L);
    private static int errorIntAf                  = Integer.reverse((int)0x80000000L);
    private static int separatorIntAg              = Integer.reverse(0x60000000);
    private static long seedLongAh                 = Long.reverse(-5113535437835979772L);
    private static int sizeIntA                    = Integer.rotateLeft(0x38000000, -123);
    private static long seedLongAj                 = Long.reverse(8865637805522039812L);
    private static long seedLongAk                 = Long.reverse(-4467570830351532032L);
    private static int maskIntAl                   = Integer.reverse(0x10000000);
    private static long seedLongAm                 = Long.reverse(8865637805522039812L);
    private static long seedLongAn                 = Long.reverse(-4467570830351532032L);
    private static int maskIntAo                   = Integer.reverse((int)0x90000000L);
    private static long lengthSeedA                = Long.reverse(-5113535437835979772L);
    private static int sizeIntC                    = Integer.reverse((int)0x50000000L);
    private static long lengthSeedC                = Long.reverse(8865637805522039812L);
    private static long seedLongAs                 = Long.reverse(-4467570830351532032L);
    private static int emptyIntAt                  = Integer.rotateLeft(0, -111);
    private static int maskIntAu                   = Integer.rotateLeft(0xB0000000, -188);
    private static long lengthSeedB                = Long.reverse(-5113535437835979772L);
    private static int emptyIntAw                  = Integer.rotateLeft(0, -72) & 0xFFFFFFFB;
    private static int sizeIntD                    = Integer.rotateLeft(12, 64);
    private static long seedLongAy                 = Long.reverse(8865637805522039812L);
    private static long seedLongAz                 = Long.reverse(-4467570830351532032L);
    private static int limitIntBa                  = Integer.reverse((int)0x80000000L);
    private static int indexIntBb                  = Integer.rotateLeft(64, -166) & 0xFFFFFFFD;
    private static int zeroIntBc                   = Integer.reverse(0);
    private static int zeroIntBd                   = Integer.rotateLeft(0, 39);
    private static int errorIntBe                  = Integer.rotateLeft(0, 101) & 0xFFFFFFFA;
    private static int emptyCountInt               = Integer.rotateLeft(0, 235);
    private static int sizeIntBg                   = Integer.reverse(0x8000000);
    private static int sizeIntE                    = Integer.reverse(0x8000000);
    private static int sizeIntBi                   = Integer.rotateLeft(832, -134);
    private static int maskIntJ                    = Integer.reverse(-1);
    private static long seedLongBk                 = Long.reverse(-5113535437835979772L);
    private static int zeroIntBl                   = Integer.reverse(0);
    private static int sizeIntBm                   = Integer.rotateLeft(224, -36);
    private static long seedLongBn                 = Long.reverse(8865637805522039812L);
    private static long seedLongBo                 = Long.reverse(-4467570830351532032L);
    private static int zeroIntBp                   = Integer.rotateLeft(0, -54) & 0xFFFFFFFF;
    private static int sizeIntBq                   = Integer.rotateLeft(31457280, -53);
    private static long seedLongBr                 = Long.reverse(-5113535437835979772L);
    private static String[] decryptedStrings;
    private static String[] encodedStrings;
    private static int enabledSeed = Integer.reverse((int)0x80000000L);
    private static Method serversMethod;
    private final ChatPlugin chatPlugin;
    final ChannelHandler channelHandler;
    private final PluginLogHandler chatLogger;
    private final BungeeLoader loader;
    private boolean enabled = (PluginHost.enabledSeed) != 0;

    static {
        decryptedStrings = new String[sizeIntBg];
        encodedStrings = new String[sizeIntE];
        PluginHost.initStrings();
        serversMethod = ReflectionHelper.findMethodOrNull(ProxyServer.class, PluginHost.decryptString0((sizeIntBi & maskIntJ), PluginHost.seedLongBk), new Class[zeroIntBl]);
        if (serversMethod == null) {
            serversMethod = ReflectionHelper.findMethodOrNull(ProxyServer.class, PluginHost.decryptString1(sizeIntBm, PluginHost.seedLongBn ^ PluginHost.seedLongBo), new Class[zeroIntBp]);
        }

        if (serversMethod == null) {
            throw new IllegalArgumentException(PluginHost.decryptString2(sizeIntBq, PluginHost.seedLongBr));
        }
    }

    private static long cipherSeed;

    private static void initStrings() {
        try {
            PluginHost.cipherSeed = 2318323107100135646L;
            long derivedKey = PluginHost.cipherSeed ^ 0xf951436bd31c6566L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> (7 * 8));
            for(int keyIndex = 1; keyIndex < keyBytes.length; keyIndex++)
                keyBytes[keyIndex] = (byte) (derivedKey << (keyIndex * 8) >>> (7 * 8));
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int passes = 1;
            for(int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encodedStrings[0] = HiddenText.unpack("", (byte) 14, 69);
                        encodedStrings[1] = SecretText.restore("", (byte) 14, 70);
                        encodedStrings[2] = CipherText.unpack("", (byte) 14, 69);
                        encodedStrings[3] = HiddenText.reveal("", (byte) 14, 68);
                        encodedStrings[4] = MaskedText.decipher("", (byte) 14, 66);
                        encodedStrings[5] = EncodedText.reveal("", (byte) 14, 68);
                        encodedStrings[6] = ScrambledText.decode("", (byte) 14, 65);
                        encodedStrings[7] = KeyedText.unpack("", (byte) 14, 69);
                        encodedStrings[8] = PackedText.unscramble("", (byte) 14, 67);
                        encodedStrings[9] = SecretText.restore("", (byte) 14, 70);
                        encodedStrings[10] = SealedText.decode("", (byte) 14, 65);
                        encodedStrings[11] = WrappedText.restore("", (byte) 14, 70);
                        encodedStrings[12] = ShiftedText.unscramble("", (byte) 14, 67);
                        encodedStrings[13] = LockedText.restore("", (byte) 14, 70);
                        encodedStrings[14] = WrappedText.reveal("", (byte) 14, 68);
                        encodedStrings[15] = MessageFormatter.unscramble("", (byte) 14, 67);
                        break;
                    case 1:
                        encodedStrings[0] = XorText.decode("", (byte) 14, 65);
                        encodedStrings[1] = GuardedText.reveal("", (byte) 14, 68);
                        encodedStrings[2] = CodedText.restore("", (byte) 14, 70);
                        encodedStrings[3] = VeiledText.decode("", (byte) 14, 65);
                        encodedStrings[4] = FoldedText.decipher("", (byte) 14, 66);
                        encodedStrings[5] = ObscuredText.decode("", (byte) 14, 65);
                        encodedStrings[6] = SecretText.restore("", (byte) 14, 70);
                        encodedStrings[7] = ShuffledText.decode("", (byte) 14, 65);
                        encodedStrings[8] = MixedText.decode("", (byte) 14, 65);
                        encodedStrings[9] = ShiftedText.restore("", (byte) 14, 70);
                        encodedStrings[10] = ShuffledText.decode("", (byte) 14, 65);
                        encodedStrings[11] = MaskedText.reveal("", (byte) 14, 68);
                        encodedStrings[12] = FriendStrings.unpack("", (byte) 14, 69);
                        encodedStrings[13] = TwistedText.unpack("", (byte) 14, 69);
                        encodedStrings[14] = LockedText.unscramble("", (byte) 14, 67);
                        encodedStrings[15] = LockedText.reveal("", (byte) 14, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StoredText.restore("", (byte) 14, 70);
                        break;
                    case 4:
                        encodedStrings[0] = Base64Util.restore("", (byte) 14, 70);
                        break;
                    default:
                        break;
                }

            }

        } catch(Throwable thrown) {
            throw PluginHost.rethrow(thrown);
        }
    }

    public BungeeLoader getBungeeLoader() {
        return loader;
    }

    @Override
    public ListenerRegistry getHelper() {
        return chatPlugin;
    }

    /**
     * Returns the loader's data folder.
     *
     * @return data folder
     */
    @Override
    public File getDataFolder() {
        return loader.getDataFolder();
    }

    /**
     * Handler for some features on reload.
     */
    protected void onReload() {
        if (channelHandler.isLoaded()) {
            channelHandler.getLifecycle().onReload();
        }
    }

    /**
     * Gets if the plugin is enabled or not.
     *
     * @return true if the plugin is enabled, false otherwise
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public Object getPlugin() {
        return getBungeeLoader();
    }

    public BungeeTaskScheduler getCoreOrCreate(boolean enableDebug) {
        return (BungeeTaskScheduler) channelHandler.getScheduler(enableDebug);
    }

    public ProxyServer getPermissions() {
        return loader.getProxy();
    }

    /**
     * Initialises the plugin.
     */
    public void enable() {
        channelHandler.enable();
    }

    @Override
    public String getVersion() {
        return channelHandler.version;
    }

    /**
     * Calls a ProxyServer method found by reflection to get the servers.
     *
     * @return the servers
     */
    @Nullable
    public Map<String, ServerInfo> getServers() {
        return (Map<String, ServerInfo>) ReflectionHelper.invokeMethod(serversMethod, getPermissions(), new Object[emptyCountInt]);
    }

    /**
     * Returns the underlying platform specific configuration manager.
     *
     * @return the configuration manager
     */
    @Override
    public ChannelRegistry getSettings() {
        return getConfigManager();
    }

    /**
     * Gets diagnostic values read from a file two levels above the data folder.
     *
     * <p>0 gives the configured server addresses, with non-public hosts masked;
     * 1 gives a number parsed from the first entry of a list.</p>
     *
     * @param id The id of the information
     * @return A value
     */
    @Override
    public Object getPropertyValue(int id) {
        switch (id) {

            case 0: {
                Map<String, InetSocketAddress> addressMap = new HashMap<>();
                try {
                    ChannelFile conf = new ChannelFile(new File(getDataFolder().getParentFile().getParentFile(),
                            PluginHost.decryptString3(PluginHost.stringIntE, PluginHost.seedLongF ^ PluginHost.seedLongG)));
                    for (String k : conf.getKeys(PluginHost.decryptString4(PluginHost.seedIntH, PluginHost.seedLongI ^ PluginHost.seedLongJ))) {
                        String v = conf.getString(PluginHost.decryptString5(PluginHost.flagIntK, PluginHost.seedLongL ^ PluginHost.seedLongMid) + k + PluginHost.decryptString6(PluginHost.maskIntN, PluginHost.seedLongO ^ PluginHost.seedLongP));
                        if (v == null || v.isEmpty()) {
                            continue;
                        }

                        String[] split = v.split(PluginHost.decryptString7(PluginHost.maskIntQ & PluginHost.maskIntR, PluginHost.seedLongS));
                        String hostname = split[PluginHost.zeroIntT];
                        int port = split.length > PluginHost.limitIntU ? ChatNumbers.parseOrDefault(split[PluginHost.maskIntV], PluginHost.zeroIntW) : PluginHost.portIntX;
                        InetSocketAddress address = new InetSocketAddress(hostname, port);
                        addressMap.put(k, address);
                    }
                } catch (Throwable e) {
                    return PluginHost.decryptString8(PluginHost.errorIntY, PluginHost.seedLongZ ^ PluginHost.seedLongAa);
                }
                StringBuilder builder = new StringBuilder();
                for (InetSocketAddress address : addressMap.values()) {
                    String ip;
                    int type;
                    if (!address.isUnresolved()) {
                        InetAddress inetAddr = address.getAddress();
                        // Non-public addresses are replaced by a placeholder below.
                        if (inetAddr.isLoopbackAddress() || inetAddr.isAnyLocalAddress()
                                || IpAddressMatcher.classAPrivate.matches(inetAddr)
                                || IpAddressMatcher.classBPrivate.matches(inetAddr)
                                || IpAddressMatcher.classCPrivate.matches(inetAddr)) {
                            type = PluginHost.maskIntAb;
                        } else {
                            type = PluginHost.flagIntAc;
                        }
                        ip = inetAddr.getHostAddress();
                    } else {
                        type = PluginHost.zeroIntAd;
                        ip = address.getHostName();
                        if (ip == null) {
                            type = PluginHost.errorIntAe;
                        } else {
                            try {
                                ip = InetAddress.getByName(ip).getHostAddress();
                            } catch (UnknownHostException ignored) {
                                type = PluginHost.errorIntAf;
                            }
                        }
                    }
                    if (builder.length() > 0) {
                        builder.append(PluginHost.decryptString9(PluginHost.separatorIntAg, PluginHost.seedLongAh));
                    }

                    if (type != 0) {
                        builder.append(PluginHost.decryptString10(PluginHost.sizeIntA, PluginHost.seedLongAj ^ PluginHost.seedLongAk));
                    } else {
                        builder.append(ip);
                    }

                    builder.append(PluginHost.decryptString11(PluginHost.maskIntAl, PluginHost.seedLongAm ^ PluginHost.seedLongAn));
                    builder.append(address.getPort());
                }
                return builder.toString();
            }

            case 1: {
                try {
                    ChannelFile conf = new ChannelFile(new File(getDataFolder().getParentFile().getParentFile(),
                            PluginHost.decryptString13(PluginHost.maskIntAo, PluginHost.lengthSeedA)));
                    Collection<?> coll = (Collection<?>) conf.getList(PluginHost.decryptString12(PluginHost.sizeIntC, PluginHost.lengthSeedC ^ PluginHost.seedLongAs));

                    if (coll == null || coll.isEmpty()) {
                        return PluginHost.emptyIntAt;
                    }

                    Map<?, ?> subMap = (Map<?, ?>) coll.iterator().next();
                    String strVersion = (String) subMap.get(PluginHost.decryptString14(PluginHost.maskIntAu, PluginHost.lengthSeedB));

                    if (strVersion != null && !strVersion.isEmpty()) {
                        String[] split = strVersion.split(PluginHost.decryptString15(PluginHost.sizeIntD, PluginHost.seedLongAy ^ PluginHost.seedLongAz));
                        int version = split.length > PluginHost.limitIntBa ? ChatNumbers.parseOrDefault(split[PluginHost.indexIntBb], PluginHost.zeroIntBc) : PluginHost.zeroIntBd;
                        return version;
                    }

                    return PluginHost.emptyIntAw;
                } catch (Throwable ignored) {
                    return PluginHost.errorIntBe;
                }
            }

            default:
                return null;
        }
    }

    /**
     * Delegates to the channel handler.
     *
     * @return the channel handler's text
     */
    @Override
    public String toString() {
        return channelHandler.toString();
    }

    /**
     * Gets the name of the plugin.
     *
     * @return The name for the plugin
     */
    @Override
    public String getName() {
        return channelHandler.name;
    }

    public PluginHost(BungeeLoader plugin, String implVer, PluginDescriptor pluginInfo) {
        this.loader = plugin;
        chatPlugin = new ChatPlugin(this);
        channelHandler = new ChannelHandler(implVer, plugin.getVersion(), pluginInfo, this);
        chatLogger = new JulLoggerAdapter(plugin.getLogger());
    }

    public void load() {
        enabled = (PluginHost.enableFlag) != 0;
        channelHandler.load();
    }

    public BungeeChannelRegistry getConfigManager() {
        return (BungeeChannelRegistry) channelHandler.getChannelRegistry();
    }

    public void disable() {
        channelHandler.disable();
        enabled = (PluginHost.disableFlag) != 0;
    }

    @Override
    public void disablePlugin2() {
        enabled = (PluginHost.unloadFlag) != 0;
        PluginUnloader.unloadPlugin(loader);
    }

    protected abstract HookedPluginInfo[] getCommands2();

    protected void onStart() {
        if (channelHandler.isLoaded()) {
            channelHandler.getLifecycle().onStart();
        }
    }

    protected void onShutdown() {
        if (channelHandler.isLoaded()) {
            channelHandler.getLifecycle().onShutdown();
        }
    }

    /**
     * Handler for some features on stop.
     */
    protected void onStop() {
        if (channelHandler.isLoaded()) {
            channelHandler.getLifecycle().onStop();
        }
    }

    /**
     * Gets the channel handler.
     *
     * @return the channel handler
     */
    @Override
    public ChannelHandler getCore() {
        return channelHandler;
    }

    /**
     * Gets the logger attached to the core.
     *
     * @return the logger
     */
    @Override
    public PluginLogHandler getLogHandler() {
        return chatLogger;
    }

    /**
     * Gets the task scheduler from the channel handler.
     *
     * @return the scheduler
     */
    @Override
    public PlatformScheduler setDebugMode(boolean debugMode) {
        return getCoreOrCreate(debugMode);
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(PluginHost.class, new String(new byte[] {(byte) (0x61), }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MessageFormatter.decode("", (byte) 66, 65), PluginHost.class.getClassLoader()))
                    .asType(type)
            );
        } catch (Exception rethrown) {
            throw new RuntimeException(Base64Util.reveal("", (byte) 66, 68) + name + FriendStrings.unscramble("", (byte) 66, 67) + type.toString(), rethrown);
        }
    }

    // Looked up by name from bootstrapCallSite; decrypts the encoded string at the index once and caches it.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = seed ^ 0x43L ^ 0xf951436bd31c6566L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ObscuredText.restore("", (byte) 7, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> (7 * 8));
            for(int keyIndex = 1; keyIndex < keyBytes.length; keyIndex++)
                keyBytes[keyIndex] = (byte) (derivedKey << (keyIndex * 8) >>> (7 * 8));
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError linkFailure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptString0(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PluginHost.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.linkFailure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, ptypes);
    }

    private static MethodType decryptType() {
        Class<?>[] ptypes = { int.class, long.class };
        return MethodType.methodType(String.class, ptypes);
    }

    private static String decryptString1(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString2(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString3(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString4(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString5(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString6(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString7(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString8(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString9(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString10(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString11(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString12(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString13(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString14(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString15(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

}
