package com.prisarel.chat;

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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class ProxyStatusBridge implements ChatConsole {
    private static long serverListDelimiterKey;
    private static long keySeed;
    private static int allowedFlag;
    private static int indexMask;
    final VelocityBootstrap host;
    private static String[] handles;
    private static int vendorSuffixIndex;
    private static int handleCount;
    private static int serverListDelimiterIndex;
    private static long serverListDelimiterMask;
    private static int serverListNameIndex;
    private static long vendorSuffixMask;
    private static long vendorPrefixKey;
    private static int vendorPrefixIndex = 0 >>> 55 | 0 << -55;
    private static String[] strings;
    private static int versionFlag;
    private static int addressSeparatorIndex;
    private static int stringCount;
    private static long vendorSuffixKey;
    private static long serverListNameKey;
    private static long addressSeparatorKey;

    static {
        indexMask = -1 >>> 45 | -1 << -45;
        vendorPrefixKey = Long.reverse(249075115452059373L);
        vendorSuffixIndex = 64 >>> 230 | 64 << ~230 + 1;
        vendorSuffixKey = Long.reverse(3131378876969176813L);
        vendorSuffixMask = Long.reverse(2882303761517117440L);
        versionFlag = (0 >>> 98 | 0 << ~98 + 1) & ~0;
        serverListNameIndex = Integer.reverse(1073741824);
        serverListNameKey = Long.reverse(249075115452059373L);
        serverListDelimiterIndex = (402653184 >>> 187 | 402653184 << ~187 + 1) & ~0;
        serverListDelimiterKey = Long.reverse(3131378876969176813L);
        serverListDelimiterMask = Long.reverse(2882303761517117440L);
        allowedFlag = Integer.reverse(0);
        addressSeparatorIndex = 2048 >>> 201 | 2048 << ~201 + 1;
        addressSeparatorKey = Long.reverse(249075115452059373L);
        handleCount = Integer.reverse(-1610612736);
        stringCount = (10485760 >>> 181 | 10485760 << -181) & ~0;
        handles = new String[handleCount];
        strings = new String[stringCount];
        // loads the encrypted string table
        try {
            keySeed = -5227809114408145196L;
            long cid = keySeed ^ 0xb2e9cb48844a6L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(cid >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(cid << i * 8 >>> 56); 
                ++i; 
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; ++round) {
                switch (round) {
                    case 0: {
                        strings[0] = StringUnpacker.decode("", (byte)47, 65);
                        strings[1] = AlderStrings.reveal("", (byte)47, 70);
                        strings[2] = CharScrambler.decrypt("", (byte)47, 66);
                        strings[3] = CharScrambler.decrypt("", (byte)47, 66);
                        strings[4] = CharlieStrings.unpack("", (byte)47, 67);
                        break;
                    }
                    case 1: {
                        strings[0] = CharlieStrings.unpack("", (byte)47, 67);
                        strings[1] = TextCodec.unmask("", (byte)47, 68);
                        strings[2] = TextUnpacker.unpack("", (byte)47, 67);
                        strings[3] = StringScrambler.reveal("", (byte)47, 70);
                        strings[4] = TextScrambler.unpack("", (byte)47, 67);
                        break;
                    }
                    case 2: {
                        strings[0] = StringMask.unpack("", (byte)47, 67);
                        break;
                    }
                    case 4: {
                        strings[0] = TextMask.unmask("", (byte)47, 68);
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            throw ProxyStatusBridge.rethrow(throwable);
        }
    }
    @Generated
    public ProxyStatusBridge(final VelocityBootstrap host) {
        this.host = host;
    }
    @Override
    public boolean isAllowed(final String msg) {
        return allowedFlag != 0;
    }
    @Override
    public CommandDispatcher getStatus() {
        final var server = this.host.getPluginDescription();
        return new VelocityPlatform(server, ConsoleSender.create(server, server.getConsoleCommandSource()));
    }
    @Override
    public PluginDataStore getMessage() {
        return new PluginBridge(this);
    }
    @Override
    public Argument getChannelArgument() {
        return new SessionListener(this.host.getPluginDescription());
    }
    @Override
    public PluginInfo3[] getPlayers() {
        return this.host.createListeners();
    }
    @Override
    public MessageCodec getSession() {
        return new ProxyChannelManager(this.host);
    }
    @Override
    public ChatScheduler getChannel() {
        return new ServerRegistry(this.host.getPlugin());
    }
    @Override
    public Argument getSettings() {
        return new CommandFilter(this.host);
    }
    @Override
    public ChatMessage3 getHistory() {
        final var version = this.host.getPluginDescription().getVersion();
        return new ChatMessage3(version.getName(), version.getVersion(), version.getVersion() + vendorPrefix(vendorPrefixIndex & indexMask, vendorPrefixKey) + version.getVendor() + vendorSuffix(vendorSuffixIndex, vendorSuffixKey ^ vendorSuffixMask), ChatStyle.PROXY, versionFlag != 0);
    }
    @Override
    public void clearChat() {
        this.host.onClose();
    }
    @Override
    public void reload() {
        try {
            final var servers = this.host.getPluginDescription().getAllServers();
            if (servers != null && !servers.isEmpty()) {
                final var list = servers.stream().map(server -> {
                    final var serverInfo = server.getServerInfo();
                    return serverInfo.getName() + addressSeparator(addressSeparatorIndex, addressSeparatorKey) + serverInfo.getAddress();
                }).collect(Collectors.toList());
                this.host.core.getConfig().getPlaceholders().put(serverListName(serverListNameIndex, serverListNameKey), String.join(serverListDelimiter(serverListDelimiterIndex, serverListDelimiterKey ^ serverListDelimiterMask), list));
            }
        } catch (NoSuchMethodError noSuchMethodError) {}
    }
    @Override
    public void save() {
        this.host.onInit();
    }
    @Override
    public void refresh() {
        this.host.onStop();
    }
    @Override
    public void shutdown() {
        this.host.onDisable();
    }
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw (T)throwable;
    }
    private static String vendorPrefix(int index, long key) {
        CallSiteLinkage callSite;
        if ((callSite = CallSiteLinkage.cells.get(0)) == null) {
            try {
                callSite = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ProxyStatusBridge.decryptType()), null);
            } catch (LinkageError failure) {
                callSite = CallSiteLinkage.keep(0, null, failure);
            }
        }
        try {
            return (String)((CallSite)callSite.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSite;
        if ((callSite = CallSiteLinkage.cells.get(1)) == null) {
            try {
                callSite =
                        CallSiteLinkage.keep(
                                1,
                                MethodHandles.lookup()
                                        .findStatic(
                                                ProxyStatusBridge.class,
                                                "",
                                                ProxyStatusBridge.bootstrapType()),
                                null);
            } catch (ReflectiveOperationException thrown) {
                callSite = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(thrown));
            } catch (LinkageError failure) {
                callSite = CallSiteLinkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) callSite.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    // decrypts and caches the string at the given index; looked up by name from the bootstrap method
    private static String a(int index, long cipherKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long cipherId = cipherKey ^ 20L ^ 0xb2e9cb48844a6L;
        if (handles[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder20.unpack("", (byte) 40, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(cipherId >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(cipherId << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            handles[index] = new String(cipher.doFinal(Base64.getDecoder().decode(strings[index])), StandardCharsets.UTF_8);
        }
        return handles[index];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String cipherKey, MethodType type) {
        try {
            return new MutableCallSite(lookup
                    .findStatic(
                            ProxyStatusBridge.class,
                            new String(new byte[] {97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    BlockSource.unscramble(
                                            "", (byte) 7, 69),
                                    ProxyStatusBridge.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(AlderStrings.reveal("", (byte) 7, 70) + cipherKey
                    + AlderStrings.reveal("", (byte) 7, 70)
                    + type.toString(), e);
        }
    }

    private static MethodType decryptType() {
        Class<?>[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static String vendorSuffix(int index, long key) {
        CallSiteLinkage callSite;
        if ((callSite = CallSiteLinkage.cells.get(2)) == null)
            try {
                callSite = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ProxyStatusBridge.decryptType()), null);
            } catch (LinkageError error) {
                callSite = CallSiteLinkage.keep(2, null, error);
            }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String addressSeparator(int index, long key) {
        CallSiteLinkage callSite;
        if ((callSite = CallSiteLinkage.cells.get(3)) == null) {
            try {
                callSite =
                        CallSiteLinkage.keep(
                                3,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        ProxyStatusBridge.decryptType()),
                                null);
            } catch (LinkageError failure) {
                callSite = CallSiteLinkage.keep(3, null, failure);
            }
        }
        try {
            return (String)((CallSite)callSite.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String serverListName(int index, long key) {
        CallSiteLinkage callSite;
        if ((callSite = CallSiteLinkage.cells.get(4)) == null) {
            try {
                callSite =
                        CallSiteLinkage.keep(
                                4,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        ProxyStatusBridge.decryptType()),
                                null);
            } catch (LinkageError failure) {
                callSite = CallSiteLinkage.keep(4, null, failure);
            }
        }
        try {
            return (String)((CallSite)callSite.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String serverListDelimiter(int index, long key) {
        CallSiteLinkage callSite;
        if ((callSite = CallSiteLinkage.cells.get(5)) == null) {
            try {
                callSite =
                        CallSiteLinkage.keep(
                                5,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        ProxyStatusBridge.decryptType()),
                                null);
            } catch (LinkageError failure) {
                callSite = CallSiteLinkage.keep(5, null, failure);
            }
        }
        try {
            return (String)((CallSite)callSite.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage
    {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(
                Object value,

                LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(
                int cell,

                Object value,
                LinkageError error) {
            cells.compareAndSet(
                    cell,

                    null,
                    new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(
                MethodHandle bootstrap,

                Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(
                MethodHandle bootstrap,

                Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
