package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VelocityBootstrap implements LoaderBootstrap,
        ChatSource<VelocityLoader>, ChatSink {

    private static int disableFlag;
    private static long localLabelKeyA;
    private static long localLabelKeyB;
    private static long portSeparatorKeyB;
    private static int portSeparatorIndex;
    private boolean enabled;
    private static int enableFlag;
    private static int separatorIndex;
    private static String[] decodedStrings;
    private static long portSeparatorKeyA;
    private final ChatLogger logger;
    private static long cipherSeed;
    private static String[] encodedStrings;
    private static int localAddressCode;
    final ChatLoader chatLoader;
    private static int publicAddressCode;
    private static int serverCount;
    private static int loadFlag = Integer.reverse(Integer.MIN_VALUE);
    private final ChatProxyBridge proxyBridge;
    private static int nullHostCode;
    private static int unresolvedCode;
    private static long separatorKeyB;
    private static int localLabelIndex;
    private static long separatorKeyA;
    private static int encodedStringCount;
    private static int unknownHostCode;
    private final VelocityLoader velocityLoader;
    private static int decodedStringCount;

    static {
        disableFlag = 0 >>> 126 | 0 << ~126 + 1;
        serverCount = (0 >>> 53 | 0 << ~53 + 1) & ~0;
        enableFlag = 0 >>> 182 | 0 << -182;
        localAddressCode = Integer.reverse(Integer.MIN_VALUE);
        publicAddressCode = (0 >>> 233 | 0 << -233) & ~0;
        unresolvedCode = 0 >>> 62 | 0 << ~62 + 1;
        nullHostCode = Integer.reverse(Integer.MIN_VALUE);
        unknownHostCode = (2048 >>> 203 | 2048 << -203) & ~0;
        separatorIndex = 0 >>> 190 | 0 << -190;
        separatorKeyA = Long.reverse(8031433032222124410L);
        separatorKeyB = Long.reverse(5620492334958379008L);
        localLabelIndex = (2048 >>> 139 | 2048 << -139) & ~0;
        localLabelKeyA = Long.reverse(8031433032222124410L);
        localLabelKeyB = Long.reverse(5620492334958379008L);
        portSeparatorIndex = Integer.reverse(1073741824);
        portSeparatorKeyA = Long.reverse(8031433032222124410L);
        portSeparatorKeyB = Long.reverse(5620492334958379008L);
        decodedStringCount = (1572864 >>> 211 | 1572864 << -211) & ~0;
        encodedStringCount = Integer.reverse(-1073741824);
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        VelocityBootstrap.initEncodedStrings();
    }

    @Override
    public VelocityLoader getLoader() {
        return this.velocityLoader;
    }

    public ProxyPlugin getProxyPlugin() {
        return (ProxyPlugin) this.chatLoader.getPlugin();
    }

    @Override
    public TaskScheduler getScheduler() {
        return this.getProxyPlugin();
    }

    public VelocityBootstrap(VelocityLoader velocityLoader, String baseUrl) {
        this.velocityLoader = velocityLoader;
        this.proxyBridge = new ChatProxyBridge(this);
        this.chatLoader = new ChatLoader(baseUrl, velocityLoader.getVersion(), this);
        this.logger = new Slf4jLoggerAdapter(velocityLoader.getLogger());
    }

    @Override
    public String getVersion() {
        return this.velocityLoader.getVersion();
    }

    protected void save() {
        if (!this.chatLoader.isReady()) {
            return;
        }
        this.chatLoader.getPayload().save();
    }

    protected void start() {
        if (!this.chatLoader.isReady()) {
            return;
        }
        this.chatLoader.getPayload().start();
    }

    protected void stop() {
        if (!this.chatLoader.isReady()) {
            return;
        }
        this.chatLoader.getPayload().stop();
    }

    @Override
    public ChatLoader getChatLoader() {
        return this.chatLoader;
    }

    public void load() {
        this.enabled = loadFlag != 0;
        this.chatLoader.initialize();
    }

    public void enable() {
        this.chatLoader.load();
    }

    public void disable() {
        this.chatLoader.unload();
        this.enabled = disableFlag != 0;
    }

    @Override
    public File getDataFolder() {
        return this.velocityLoader.getDataDirectory();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public ChatApi getApi() {
        return this.proxyBridge;
    }

    public ProxyServer getServer() {
        return this.velocityLoader.getServer();
    }

    public ChannelCore getChannelCore() {
        return (ChannelCore) this.chatLoader.getSettings();
    }

    @Override
    public ChannelBridge getChannelBridge() {
        return this.getChannelCore();
    }

    @Override
    public ChatLogger getLogger() {
        return this.logger;
    }

    protected PluginDescriptor[] getDescriptors() {
        return new ChatConfig[serverCount];
    }

    @Override
    public String getBaseUrl() {
        return this.chatLoader.baseUrl;
    }

    /**
     * Query 0 lists the backend server addresses with local ones masked; query 1 returns the proxy's bound port.
     */
    @Override
    public Object queryInfo(int query) {
        switch (query) {
            case 0: {
                int local;
                String address;
                Collection<RegisteredServer> allServers = this.getServer().getAllServers();
                if (allServers != null && !allServers.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (RegisteredServer server : allServers) {
                        InetSocketAddress inetSocket = server.getServerInfo().getAddress();
                        if (!inetSocket.isUnresolved()) {
                            InetAddress inetAddress = inetSocket.getAddress();
                            local = inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress() ||
                                    CidrMatcher.PRESET_ONE.matches(inetAddress) ||
                                    CidrMatcher.PRESET_TWO.matches(inetAddress) ||
                                    CidrMatcher.PRESET_THREE.matches(inetAddress) ?
                                    localAddressCode :
                                    publicAddressCode;
                            address = inetAddress.getHostAddress();
                        } else {
                            local = unresolvedCode;
                            address = inetSocket.getHostName();
                            if (address != null) {
                                try {
                                    address = InetAddress.getByName(address).getHostAddress();
                                } catch (UnknownHostException ex) {
                                    local = unknownHostCode;
                                }
                            } else {
                                local = nullHostCode;
                            }
                        }
                        if (builder.length() > 0) {
                            builder.append(VelocityBootstrap.decryptSeparator(separatorIndex, separatorKeyA ^ separatorKeyB));
                        }
                        if (local != 0) {
                            builder.append(VelocityBootstrap.decryptLocalLabel(localLabelIndex, localLabelKeyA ^ localLabelKeyB));
                        } else {
                            builder.append(address);
                        }
                        builder.append(VelocityBootstrap.decryptPortSeparator(portSeparatorIndex, portSeparatorKeyA ^ portSeparatorKeyB));
                        builder.append(inetSocket.getPort());
                    }
                    return builder.toString();
                }
                break;
            }
            case 1: {
                return this.getServer().getBoundAddress().getPort();
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Decrypts the encoded string at the given index once and caches the result.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long mixedKey = key ^ 0x72L ^ 0xb6933c1b4aeda2dL;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorText.decode("", (byte) 75, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    protected void reload() {
        if (!this.chatLoader.isReady()) {
            return;
        }
        this.chatLoader.getPayload().reload();
    }

    @Override
    public void initEnabled() {
        this.enabled = enableFlag != 0;
    }

    @Override
    public String toString() {
        return this.chatLoader.toString();
    }

    private static String decryptSeparator(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                Object site = CallSiteLinkage.createSite(VelocityBootstrap.handle(), MethodHandles.lookup(), "", VelocityBootstrap.decryptType());
                linked = CallSiteLinkage.store(0, site, null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrowAs(thrown);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(4);
        }

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage store(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object resolve() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object createSite(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object createConstant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError toError(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException rethrowAs(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static void initEncodedStrings() {
        try {
            cipherSeed = 6815089016741211894L;
            long key = cipherSeed ^ 0xb6933c1b4aeda2dL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encodedStrings[0] = SeparatorText.decode("", (byte) 79, 68);
                        encodedStrings[1] = LocalLabelText.decode("", (byte) 79, 69);
                        encodedStrings[2] = PortSeparatorText.decode("", (byte) 79, 66);
                        break;
                    case 1:
                        encodedStrings[0] = AltSeparatorText.decode("", (byte) 79, 67);
                        encodedStrings[1] = AltLocalLabelText.decode("", (byte) 79, 65);
                        encodedStrings[2] = AltPortSeparatorText.decode("", (byte) 79, 69);
                        break;
                    case 2:
                        encodedStrings[0] = SpareSeparatorText.decode("", (byte) 79, 69);
                        break;
                    case 4:
                        encodedStrings[0] = ReserveSeparatorText.decode("", (byte) 79, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String callSiteName, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(VelocityBootstrap.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MethodTypeDecoder.decode("", (byte) 28, 65), VelocityBootstrap.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapErrorPrefix.decode("", (byte) 28, 69) + callSiteName + BootstrapErrorMiddle.decode("", (byte) 28, 68) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = new Class<?>[3];
        paramTypes[0] = MethodHandles.Lookup.class;
        paramTypes[1] = String.class;
        paramTypes[2] = MethodType.class;
        return MethodType.methodType(Object.class, paramTypes);
    }

    private static MethodHandle handle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                Object value = MethodHandles.lookup().findStatic(VelocityBootstrap.class, "", VelocityBootstrap.bootstrapType());
                linked = CallSiteLinkage.store(1, value, null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.store(1, null, CallSiteLinkage.toError(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(1, null, error);
            }
        }
        return (MethodHandle) linked.resolve();
    }

    private static MethodType decryptType() {
        Class<?>[] paramTypes = new Class<?>[2];
        paramTypes[0] = Integer.TYPE;
        paramTypes[1] = Long.TYPE;
        return MethodType.methodType(String.class, paramTypes);
    }

    private static String decryptLocalLabel(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                Object site = CallSiteLinkage.createSite(VelocityBootstrap.handle(), MethodHandles.lookup(), "", VelocityBootstrap.decryptType());
                linked = CallSiteLinkage.store(2, site, null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrowAs(thrown);
        }
    }

    private static String decryptPortSeparator(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                Object site = CallSiteLinkage.createSite(VelocityBootstrap.handle(), MethodHandles.lookup(), "", VelocityBootstrap.decryptType());
                linked = CallSiteLinkage.store(3, site, null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrowAs(thrown);
        }
    }
}
