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
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.PluginDescription;

final class ProxyPluginBridge implements ChatApi2 {

    final ChannelMessenger plugin;

    public ProxyPluginBridge(ChannelMessenger plugin) {
        this.plugin = plugin;
    }

    private static int enabledFlag = (0 >>> 187 | 0 << -187) & ~0;
    private static int authorMismatchFlag;
    private static long keySeed;
    private static int authorWarningIndex;
    private static int nameWarningIndex;
    private static int joinSeparatorIndex;
    private static int authorIndexMask;
    private static String[] enc;
    private static int nameSuffixIndex;
    private static long nameWarningKeyA;
    private static long nameSuffixKey;
    private static long nameWarningKeyB;
    private static long authorWarningKey;
    private static long serverSeparatorKey;
    private static long joinSeparatorKey;
    private static long listLabelKey;
    private static long authorKey;
    private static int listLabelMask;
    private static int nameMismatchFlag;
    private static int decryptedCount;
    private static int authorIndexBase;
    private static String[] dec;
    private static int defaultFlag;
    private static int serverSeparatorIndex;
    private static int listLabelBase = Integer.reverse(0);
    private static int encryptedCount;

    static {
        listLabelMask = (-1 >>> 25 | -1 << ~25 + 1) & ~0;
        listLabelKey = Long.reverse(2182263349299260866L);
        joinSeparatorIndex = (536870912 >>> 157 | 536870912 << ~157 + 1) & ~0;
        joinSeparatorKey = Long.reverse(2182263349299260866L);
        defaultFlag = 0 >>> 78 | 0 << -78;
        nameWarningIndex = Integer.reverse(1073741824);
        nameWarningKeyA = Long.reverse(6649834179650792898L);
        nameWarningKeyB = Long.reverse(4755801206503243776L);
        nameSuffixIndex = Integer.reverse(-1073741824);
        nameSuffixKey = Long.reverse(2182263349299260866L);
        nameMismatchFlag = Integer.reverse(Integer.MIN_VALUE);
        authorIndexBase = Integer.reverse(536870912);
        authorIndexMask = (-1 >>> 49 | -1 << ~49 + 1) & ~0;
        authorKey = Long.reverse(2182263349299260866L);
        authorWarningIndex = Integer.reverse(-1610612736);
        authorWarningKey = Long.reverse(2182263349299260866L);
        authorMismatchFlag = 32 >>> 5 | 32 << -5;
        serverSeparatorIndex = Integer.reverse(1610612736);
        serverSeparatorKey = Long.reverse(2182263349299260866L);
        decryptedCount = Integer.reverse(-536870912);
        encryptedCount = 7 >>> 64 | 7 << ~64 + 1;
        dec = new String[decryptedCount];
        enc = new String[encryptedCount];
        init();
    }

    @Override
    public ServiceProvider createServerProvider() {
        return new ServerServiceProvider(plugin.getProxy());
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ProxyPluginBridge.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder06.decode("", (byte) 18, 70), ProxyPluginBridge.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ChatStringDecoderHelper.decode("", (byte) 18, 70) + name + StringDecoder26.decipher("", (byte) 18, 68) + type.toString(), e);
        }
    }

    @Override
    public void enable() {
        plugin.enable();
    }

    // Decrypts the string at the given index once and caches it
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x42L ^ 0x42e382022f877f9dL;
        if (dec[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(TextCodec.decode("", (byte) 1, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            dec[index] = new String(cipher.doFinal(Base64.getDecoder().decode(enc[index])), StandardCharsets.UTF_8);
        }
        return dec[index];
    }

    @Override
    public ServiceProvider createPluginProvider() {
        return new PluginServiceProvider(plugin);
    }

    @Override
    public void load() {
        plugin.load();
    }

    @Override
    public void reload() {
        plugin.reload();
    }

    @Override
    public ChatChannel[] getChannels() {
        return plugin.getChannels();
    }

    // Returns true when the plugin name or author differs from the expected values
    @Override
    public boolean isDescriptionModified(String str) {
        int result = defaultFlag;
        PluginDescription description = plugin.getBungeePlugin().getDescription();
        if (!description.getName().equals(str)) {
            DebugLog.info(decryptSite0(nameWarningIndex, nameWarningKeyA ^ nameWarningKeyB) + description.getName() + decryptSite1(nameSuffixIndex, nameSuffixKey));
            result = nameMismatchFlag;
        }
        if (!description.getAuthor().equals(decryptSite2(authorIndexBase & authorIndexMask, authorKey))) {
            DebugLog.info(decryptSite3(authorWarningIndex, authorWarningKey));
            result = authorMismatchFlag;
        }
        return (result & 1) != 0;
    }

    @Override
    public void disable() {
        plugin.disable();
    }

    @Override
    public TaskScheduler createScheduler() {
        return new BungeeTaskScheduler(plugin.getBungeePlugin());
    }

    @Override
    public ChatComponent2 getPlatformInfo() {
        ProxyServer server = plugin.getProxy();
        return new ChatComponent2(
                server.getName(),
                server.getVersion(),
                server.getVersion(),
                BuildConstants.VERSION,
                enabledFlag != 0
        );
    }

    @Override
    public void logServers() {
        try {
            Map<String, ServerInfo> servers = plugin.getServers();
            if (servers != null && !servers.isEmpty()) {
                List<String> entries = servers.entrySet().stream()
                        .map(entry -> entry.getKey() + decryptSite4(serverSeparatorIndex, serverSeparatorKey)
                        + entry.getValue().getSocketAddress()).collect(Collectors.toList());
                plugin.core.getServices().getDebugger()
                        .debug(decryptSite5(listLabelBase & listLabelMask, listLabelKey),
                        String.join(decryptSite6(joinSeparatorIndex, joinSeparatorKey), entries));
            }
        } catch (NoSuchMethodError e) {
            // ignored
        }
    }

    @Override
    public ChatSender getConsoleSender() {
        ProxyServer server = plugin.getProxy();
        return new ConsoleChatSender(server, SenderAdapter.wrap(server, server.getConsole()));
    }

    @Override
    public PacketCodec createCodec() {
        return new ChannelRegistrar3(plugin);
    }

    private static void init() {
        try {
            keySeed = 4878641652827099706L;
            long key = keySeed ^ 0x42e382022f877f9dL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        enc[0] = MessageCodecHelper.decipher("", (byte) 19, 68);
                        enc[1] = PhraseCodec.unmask("", (byte) 19, 66);
                        enc[2] = LabelCodec.decode("", (byte) 19, 70);
                        enc[3] = ChatStringDecoderHelper.unscramble("", (byte) 19, 67);
                        enc[4] = KeyCodec.unscramble("", (byte) 19, 67);
                        enc[5] = NameCodec.unscramble("", (byte) 19, 67);
                        enc[6] = TokenCodec.unmask("", (byte) 19, 66);
                        break;
                    case 1:
                        enc[0] = SymbolCodec.unpack("", (byte) 19, 69);
                        enc[1] = WordCodec.unpack("", (byte) 19, 69);
                        enc[2] = KeyCodec.unpack("", (byte) 19, 69);
                        enc[3] = WordCodec.unpack("", (byte) 19, 69);
                        enc[4] = StringDecoder06.unpack("", (byte) 19, 69);
                        enc[5] = TokenCodec.unscramble("", (byte) 19, 67);
                        enc[6] = StringDecoder26.unscramble("", (byte) 19, 67);
                        break;
                    case 2:
                        enc[0] = PhraseCodec.decode("", (byte) 19, 70);
                        break;
                    case 4:
                        enc[0] = EntryCodec.unscramble("", (byte) 19, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public DataStorage createStorage() {
        return new YamlConfigAdapter(this);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptSite0(int keyIndex, long seedMix) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(0, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(keyIndex, seedMix);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(ProxyPluginBridge.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(1, null, e);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[3];
        params[0] = MethodHandles.Lookup.class;
        params[1] = String.class;
        params[2] = MethodType.class;

        return MethodType.methodType(Object.class, params);
    }

    private static MethodType stringType() {
        Class<?>[] params = new Class<?>[2];
        params[0] = int.class;
        params[1] = long.class;

        return MethodType.methodType(String.class, params);
    }

    private static String decryptSite1(int keyIndex, long seedMix) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(keyIndex, seedMix);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite2(int keyIndex, long seedMix) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(3, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(keyIndex, seedMix);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite3(int keyIndex, long seedMix) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(4, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(keyIndex, seedMix);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite4(int keyIndex, long seedMix) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(5, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(keyIndex, seedMix);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite5(int keyIndex, long seedMix) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(6, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(keyIndex, seedMix);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite6(int keyIndex, long seedMix) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(7, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(keyIndex, seedMix);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(8);
        final LinkageError error;
        final Object value;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        static CallSite site(MethodHandle bootstrap, Object... args) {
            CallSite site;
            try {
                Object invoked = bootstrap.invokeWithArguments(args);

                if (invoked instanceof CallSite) {
                    site = (CallSite) invoked;
                } else {
                    throw new ClassCastException();
                }

                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }

            return site;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                Class<?> type = (Class<?>) args[2];
                MethodHandle identity = MethodHandles.identity(type);
                Object constant = bootstrap.invokeWithArguments(args);
                return identity.invoke(constant);
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError bootstrapError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                bootstrapError = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                bootstrapError = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                bootstrapError = new NoSuchFieldError(e.getMessage());
            }

            bootstrapError.initCause(e.getCause() == null ? e : e.getCause());
            return bootstrapError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

}
