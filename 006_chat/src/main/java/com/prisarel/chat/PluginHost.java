package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.BungeeLoader;

import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

public class PluginHost implements LoaderBootstrap, MessageTarget, PluginFacade<BungeeLoader> {

    final CallSiteStrings2 engine;

    private final BungeeLoader loader;
    private final BungeePluginBridge bridge;
    private final ChatLogger logger;

    private static Method reflectMethod;

    private static int loadFlag;
    private static int disableFlag;
    private static int descriptorCount;
    private static int unloadFlag;
    private static int configFileIndex;
    private static int configFileMask;
    private static long configFileKey;
    private static int serversSectionIndex;
    private static long serversSectionKey;
    private static int addressPrefixIndex;
    private static int addressPrefixMask;
    private static long addressPrefixKey;
    private static int addressSuffixIndex;
    private static long addressSuffixKey;
    private static int hostPortSeparatorIndex;
    private static long hostPortSeparatorKey;
    private static int hostPartIndex;
    private static int hostOnlyLength;
    private static int portPartIndex;
    private static int portFallback;
    private static int missingPort;
    private static int readErrorIndex;
    private static int readErrorMask;
    private static long readErrorKey;
    private static int maskedFlag;
    private static int visibleFlag;
    private static int unresolvedFlag;
    private static int noHostFlag;
    private static int unknownHostFlag;
    private static int entrySeparatorIndex;
    private static long entrySeparatorKeyA;
    private static long entrySeparatorKeyB;
    private static int maskedHostIndex;
    private static int maskedHostMask;
    private static long maskedHostKey;
    private static int portSeparatorIndex;
    private static long portSeparatorKey;
    private static int listenerFileIndex;
    private static long listenerFileKeyA;
    private static long listenerFileKeyB;
    private static int listenersIndex;
    private static long listenersKeyA;
    private static long listenersKeyB;
    private static int noListenersPort;
    private static int listenerHostIndex;
    private static long listenerHostKeyA;
    private static long listenerHostKeyB;
    private static int noListenerHostPort;
    private static int listenerSeparatorIndex;
    private static long listenerSeparatorKey;
    private static int listenerHostOnlyLength;
    private static int listenerPortIndex;
    private static int listenerPortFallback;
    private static int listenerMissingPort;
    private static int listenerErrorPort;
    private static int noArgumentCount;
    private static int decryptedCacheSize;
    private static int encodedCacheSize;
    private static int serversMethodIndex;
    private static long serversMethodKeyA;
    private static long serversMethodKeyB;
    private static int serversMethodParamCount;
    private static int fallbackMethodIndex;
    private static int fallbackMethodMask;
    private static long fallbackMethodKey;
    private static int fallbackMethodParamCount;
    private static int missingMethodIndex;
    private static long missingMethodKey;
    private static long stringKeySeed;
    private static int initialEnabledFlag = (2048 >>> 203 | 2048 << ~203 + 1) & ~0;

    private static String[] decryptedStrings;
    private static String[] encodedStrings;

    public PluginHost(BungeeLoader loader, String token, ConfigStore resourceChecker) {
        this.loader = loader;
        this.bridge = new BungeePluginBridge(this);
        this.engine = new CallSiteStrings2(token, loader.getVersion(), resourceChecker, this);
        this.logger = new LoggerAdapter2(loader.getLogger());
    }

    public void enable() {
        engine.initialize();
    }

    public void disable() {
        engine.shutdown();
        started = disableFlag != 0;
    }

    public void load() {
        started = loadFlag != 0;
        engine.startPlugin();
    }

    @Override
    public void reloadConfig() {
        started = unloadFlag != 0;
        PluginUnloader.unloadPlugin(loader);
    }

    protected void runStartup() {
        if (engine.isLoaded()) {
            engine.getResource().onStart();
        }
    }

    protected void runReload() {
        if (engine.isLoaded()) {
            engine.getResource().onPause();
        }
    }

    protected void runShutdown() {
        if (engine.isLoaded()) {
            engine.getResource().getFilters();
        }
    }

    protected void runCleanup() {
        if (engine.isLoaded()) {
            engine.getResource().onUnload();
        }
    }

    public BungeeTaskScheduler getScheduler() {
        return (BungeeTaskScheduler) engine.getHandler();
    }

    public ProxyServer getProxy() {
        return loader.getProxy();
    }

    @Override
    public String getName2() {
        return engine.label;
    }

    @Override
    public boolean isEnabled() {
        return started;
    }

    public ChannelRegistrar2 getStats() {
        return (ChannelRegistrar2) engine.requireActive();
    }

    @Override
    public String toString() {
        return engine.toString();
    }

    @Nullable
    public Map<String, ServerInfo> getServers() {
        return (Map<String, ServerInfo>) ReflectionHelper.invokeSafe(reflectMethod, getProxy(), new Object[noArgumentCount]);
    }

    @Override
    public String getVersion() {
        return engine.token;
    }

    protected PluginDescriptor[] getDescriptors() {
        return new LibraryDescriptor[descriptorCount];
    }

    @Override
    public ChatLogger getResources() {
        return logger;
    }

    @Override
    public TaskScheduler getSettings() {
        return getScheduler();
    }

    @Override
    public PacketCodec getStore() {
        return getStats();
    }

    @Override
    public BungeeLoader getOwner() {
        return loader;
    }

    @Override
    public File getPluginFile() {
        return loader.getDataFolder();
    }

    @Override
    public CallSiteStrings2 getDelegate() {
        return engine;
    }

    @Override
    public ChatModule getLogger() {
        return bridge;
    }

    static {
        loadFlag = (262144 >>> 18 | 262144 << -18) & ~0;
        disableFlag = Integer.reverse(0);
        descriptorCount = 0 >>> 37 | 0 << ~37 + 1;
        unloadFlag = (0 >>> 135 | 0 << -135) & ~0;
        configFileIndex = (0 >>> 105 | 0 << -105) & ~0;
        configFileMask = (-1 >>> 243 | -1 << -243) & ~0;
        configFileKey = Long.reverse(-7765130756924217533L);
        serversSectionIndex = Integer.reverse(Integer.MIN_VALUE);
        serversSectionKey = Long.reverse(-7765130756924217533L);
        addressPrefixIndex = Integer.reverse(1073741824);
        addressPrefixMask = -1 >>> 0 | -1 << ~0 + 1;
        addressPrefixKey = Long.reverse(-7765130756924217533L);
        addressSuffixIndex = Integer.reverse(-1073741824);
        addressSuffixKey = Long.reverse(-7765130756924217533L);
        hostPortSeparatorIndex = Integer.reverse(536870912);
        hostPortSeparatorKey = Long.reverse(-7765130756924217533L);
        hostPartIndex = (0 >>> 204 | 0 << -204) & ~0;
        hostOnlyLength = 2048 >>> 171 | 2048 << -171;
        portPartIndex = Integer.reverse(Integer.MIN_VALUE);
        portFallback = Integer.reverse(0);
        missingPort = 0 >>> 144 | 0 << ~144 + 1;
        readErrorIndex = 1280 >>> 8 | 1280 << -8;
        readErrorMask = Integer.reverse(-1);
        readErrorKey = Long.reverse(-7765130756924217533L);
        maskedFlag = (524288 >>> 115 | 524288 << -115) & ~0;
        visibleFlag = Integer.reverse(0);
        unresolvedFlag = (0 >>> 152 | 0 << -152) & ~0;
        noHostFlag = Integer.reverse(Integer.MIN_VALUE);
        unknownHostFlag = (262144 >>> 210 | 262144 << -210) & ~0;
        entrySeparatorIndex = Integer.reverse(1610612736);
        entrySeparatorKeyA = Long.reverse(6790503238737225539L);
        entrySeparatorKeyB = Long.reverse(-3891110078048108544L);
        maskedHostIndex = Integer.reverse(-536870912);
        maskedHostMask = Integer.reverse(-1);
        maskedHostKey = Long.reverse(-7765130756924217533L);
        portSeparatorIndex = 131072 >>> 238 | 131072 << ~238 + 1;
        portSeparatorKey = Long.reverse(-7765130756924217533L);
        listenerFileIndex = (37748736 >>> 246 | 37748736 << ~246 + 1) & ~0;
        listenerFileKeyA = Long.reverse(6790503238737225539L);
        listenerFileKeyB = Long.reverse(-3891110078048108544L);
        listenersIndex = Integer.reverse(1342177280);
        listenersKeyA = Long.reverse(6790503238737225539L);
        listenersKeyB = Long.reverse(-3891110078048108544L);
        noListenersPort = Integer.reverse(0);
        listenerHostIndex = Integer.reverse(-805306368);
        listenerHostKeyA = Long.reverse(6790503238737225539L);
        listenerHostKeyB = Long.reverse(-3891110078048108544L);
        noListenerHostPort = Integer.reverse(0);
        listenerSeparatorIndex = 49152 >>> 76 | 49152 << -76;
        listenerSeparatorKey = Long.reverse(-7765130756924217533L);
        listenerHostOnlyLength = 32768 >>> 79 | 32768 << -79;
        listenerPortIndex = Integer.reverse(Integer.MIN_VALUE);
        listenerPortFallback = 0 >>> 181 | 0 << ~181 + 1;
        listenerMissingPort = (0 >>> 214 | 0 << -214) & ~0;
        listenerErrorPort = Integer.reverse(0);
        noArgumentCount = (0 >>> 193 | 0 << ~193 + 1) & ~0;
        decryptedCacheSize = (Integer.MIN_VALUE >>> 27 | Integer.MIN_VALUE << ~27 + 1) & ~0;
        encodedCacheSize = 64 >>> 66 | 64 << -66;
        serversMethodIndex = Integer.reverse(-1342177280);
        serversMethodKeyA = Long.reverse(6790503238737225539L);
        serversMethodKeyB = Long.reverse(-3891110078048108544L);
        serversMethodParamCount = Integer.reverse(0);
        fallbackMethodIndex = Integer.reverse(1879048192);
        fallbackMethodMask = Integer.reverse(-1);
        fallbackMethodKey = Long.reverse(-7765130756924217533L);
        fallbackMethodParamCount = 0 >>> 88 | 0 << ~88 + 1;
        missingMethodIndex = Integer.reverse(-268435456);
        missingMethodKey = Long.reverse(-7765130756924217533L);
        decryptedStrings = new String[decryptedCacheSize];
        encodedStrings = new String[encodedCacheSize];
        initStrings();
        reflectMethod = ReflectionHelper.findMethodOrNull(ProxyServer.class,
                decodeText0(serversMethodIndex, serversMethodKeyA ^ serversMethodKeyB), new Class[serversMethodParamCount]);
        if (reflectMethod == null) {
            reflectMethod = ReflectionHelper.findMethodOrNull(ProxyServer.class,
                    decodeText1(fallbackMethodIndex & fallbackMethodMask, fallbackMethodKey), new Class[fallbackMethodParamCount]);
        }
        if (reflectMethod == null) {
            throw new IllegalArgumentException(decodeText2(missingMethodIndex, missingMethodKey));
        }
    }

    private boolean started = initialEnabledFlag != 0;

    @Override
    public Object getService(int id) {
        switch(id) {
            case 0:
                return getServerAddresses();
            case 1:
                return getListenerPort();
            default:
                return null;
        }
    }

    private String getServerAddresses() {
        Map<String, InetSocketAddress> serverMap = new HashMap<>();
        try {
            LineReader2 configYml = new LineReader2(new File(getPluginFile().getParentFile().getParentFile(),
                    decodeText3(configFileIndex & configFileMask, configFileKey)));
            for (String key : configYml.getKeys(decodeText4(serversSectionIndex, serversSectionKey))) {
                String serverString = configYml.getString(decodeText5(addressPrefixIndex & addressPrefixMask, addressPrefixKey)
                        + key + decodeText6(addressSuffixIndex, addressSuffixKey));
                if (serverString == null || serverString.isEmpty()) {
                    continue;
                }

                String[] serverInfo = serverString.split(decodeText7(hostPortSeparatorIndex, hostPortSeparatorKey));
                String host = serverInfo[hostPartIndex];
                int port = serverInfo.length > hostOnlyLength
                        ? EncryptedStrings2.parseInteger(serverInfo[portPartIndex], Integer.valueOf(portFallback)).intValue() : missingPort;
                serverMap.put(key, new InetSocketAddress(host, port));
            }
        } catch (Throwable ex) {
            return decodeText8(readErrorIndex & readErrorMask, readErrorKey);
        }
        StringBuilder builder = new StringBuilder();
        for (InetSocketAddress address : serverMap.values()) {
            // non-zero when the address must not be shown
            int maskAddress;
            String origin;
            if (!address.isUnresolved()) {
                InetAddress inetAddress = address.getAddress();
                maskAddress = !inetAddress.isLoopbackAddress() && !inetAddress.isAnyLocalAddress()
                        && !IpRange.IPV4_ANY.contains(inetAddress) && !IpRange.IPV4_LOOPBACK.contains(inetAddress)
                        && !IpRange.IPV6_ANY.contains(inetAddress) ? visibleFlag : maskedFlag;
                origin = inetAddress.getHostAddress();
            } else {
                maskAddress = unresolvedFlag;
                origin = address.getHostName();
                if (origin == null) {
                    maskAddress = noHostFlag;
                } else {
                    try {
                        origin = InetAddress.getByName(origin).getHostAddress();
                    } catch (UnknownHostException ex) {
                        maskAddress = unknownHostFlag;
                    }
                }
            }
            if (builder.length() > 0) {
                builder.append(decodeText9(entrySeparatorIndex, entrySeparatorKeyA ^ entrySeparatorKeyB));
            }

            if (maskAddress != 0) {
                builder.append(decodeText10(maskedHostIndex & maskedHostMask, maskedHostKey));
            } else {
                builder.append(origin);
            }
            builder.append(decodeText11(portSeparatorIndex, portSeparatorKey));
            builder.append(address.getPort());
        }
        return builder.toString();
    }


    private int getListenerPort() {
        try {
            Collection<Map<String, String>> collection = (Collection<Map<String, String>>) new LineReader2(
                    new File(getPluginFile().getParentFile().getParentFile(),
                            decodeText13(listenerFileIndex, listenerFileKeyA ^ listenerFileKeyB)))
                    .getListOrEmpty(decodeText12(listenersIndex, listenersKeyA ^ listenersKeyB));
            if (collection == null || collection.isEmpty()) {
                return noListenersPort;
            }
            Map<String, String> first = collection.iterator().next();
            String serverString = first.get(decodeText14(listenerHostIndex, listenerHostKeyA ^ listenerHostKeyB));
            if (serverString == null || serverString.isEmpty()) {
                return noListenerHostPort;
            }
            String[] serverInfo = serverString.split(decodeText15(listenerSeparatorIndex, listenerSeparatorKey));
            return serverInfo.length > listenerHostOnlyLength
                    ? EncryptedStrings2.parseInteger(serverInfo[listenerPortIndex], Integer.valueOf(listenerPortFallback)).intValue()
                    : listenerMissingPort;
        } catch (Throwable ex) {
            return listenerErrorPort;
        }
    }

    // looked up by name from bootstrapCallSite
    private static String a(int index, long key) throws java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException {
        key = (key ^ 0x0000000000000053L) ^ 0x4661386c1a55c3faL;
        if (decryptedStrings[index] == null) {
            javax.crypto.Cipher cipher;
            javax.crypto.SecretKeyFactory secretKeyFactory;
            try {
                cipher = javax.crypto.Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
                secretKeyFactory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoderM.delta("", (byte) 44, 68));
            }
            byte[] array = new byte[8];
            array[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                array[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new javax.crypto.spec.DESKeySpec(array)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new java.lang.String(cipher.doFinal(java.util.Base64.getDecoder().decode(encodedStrings[index])), java.nio.charset.StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static void initStrings() {
        try {
            stringKeySeed = -4402751373210469254L;
            long key = stringKeySeed ^ 0x4661386c1a55c3faL;
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            javax.crypto.SecretKeyFactory secretKeyFactory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            byte[] array = new byte[8];
            array[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                array[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new javax.crypto.spec.DESKeySpec(array)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = BroadcastLiterals.delta("", (byte) 100, 68);
                        encodedStrings[1] = BroadcastLiterals.gamma("", (byte) 100, 67);
                        encodedStrings[2] = StringDecoderC.alpha("", (byte) 100, 65);
                        encodedStrings[3] = StringDecoderFive.gamma("", (byte) 100, 67);
                        encodedStrings[4] = StringDecoder10Helper6.alpha("", (byte) 100, 65);
                        encodedStrings[5] = StringDecoderK.zeta("", (byte) 100, 70);
                        encodedStrings[6] = StringDecoder5.epsilon("", (byte) 100, 69);
                        encodedStrings[7] = StringDecoderH3.alpha("", (byte) 100, 65);
                        encodedStrings[8] = ModeStrings.alpha("", (byte) 100, 65);
                        encodedStrings[9] = StringDecoderA.gamma("", (byte) 100, 67);
                        encodedStrings[10] = StringDecoderC.beta("", (byte) 100, 66);
                        encodedStrings[11] = StringDecoderK.zeta("", (byte) 100, 70);
                        encodedStrings[12] = StringDecoderH2.zeta("", (byte) 100, 70);
                        encodedStrings[13] = BroadcastLiterals.delta("", (byte) 100, 68);
                        encodedStrings[14] = StringDecoderI.zeta("", (byte) 100, 70);
                        encodedStrings[15] = StringDecoderF.zeta("", (byte) 100, 70);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder10Helper6.beta("", (byte) 100, 66);
                        encodedStrings[1] = StringDecoderH2.beta("", (byte) 100, 66);
                        encodedStrings[2] = StringDecryptorE.delta("", (byte) 100, 68);
                        encodedStrings[3] = StringDecoderH.beta("", (byte) 100, 66);
                        encodedStrings[4] = ModeStrings.zeta("", (byte) 100, 70);
                        encodedStrings[5] = StringDecoderA.epsilon("", (byte) 100, 69);
                        encodedStrings[6] = StringDecoderSix.beta("", (byte) 100, 66);
                        encodedStrings[7] = StringDecoderA.zeta("", (byte) 100, 70);
                        encodedStrings[8] = StringDecoderB.delta("", (byte) 100, 68);
                        encodedStrings[9] = ModeStrings.delta("", (byte) 100, 68);
                        encodedStrings[10] = ModeStrings.epsilon("", (byte) 100, 69);
                        encodedStrings[11] = StringDecoderM.gamma("", (byte) 100, 67);
                        encodedStrings[12] = StringDecoderK.alpha("", (byte) 100, 65);
                        encodedStrings[13] = StringDecoderFive.epsilon("", (byte) 100, 69);
                        encodedStrings[14] = StringDecoderFive.epsilon("", (byte) 100, 69);
                        encodedStrings[15] = StringDecoderSix.zeta("", (byte) 100, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderI.beta("", (byte) 100, 66);
                        break;
                    case 4:
                        encodedStrings[0] = ChatTextDecoderEight.epsilon("", (byte) 100, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class CallSiteLinkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(17);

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

        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static Object bootstrapCallSite(java.lang.invoke.MethodHandles.Lookup caller, String name, java.lang.invoke.MethodType type) {
        try {
            return new java.lang.invoke.MutableCallSite(caller.findStatic(PluginHost.class, new String(new byte[]{97}, java.nio.charset.StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ChatTextDecoderTen.alpha("", (byte) 9, 65), PluginHost.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(
                    CipherErrorTextCodec.gamma("", (byte) 9, 67) + name + StringDecoder17Helper6.zeta("", (byte) 9, 70) + type.toString(),
                    e
            );
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        final CallSiteLinkage cached = CallSiteLinkage.cells.get(1);
        if (cached != null) {
            return (java.lang.invoke.MethodHandle) cached.get();
        }
        try {
            return (java.lang.invoke.MethodHandle) CallSiteLinkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(PluginHost.class, "", bootstrapType()), null).get();
        } catch (ReflectiveOperationException ex) {
            return (java.lang.invoke.MethodHandle) CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex)).get();
        } catch (LinkageError ex) {
            return (java.lang.invoke.MethodHandle) CallSiteLinkage.keep(1, null, ex).get();
        }
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        return java.lang.invoke.MethodType.methodType(Object.class, new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class});
    }

    private static java.lang.invoke.MethodType stringSiteType() {
        return java.lang.invoke.MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static java.lang.String decodeText0(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText1(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText2(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText3(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText4(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText5(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText6(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText7(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText8(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText9(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText10(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText11(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText12(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText13(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText14(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static java.lang.String decodeText15(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

}
