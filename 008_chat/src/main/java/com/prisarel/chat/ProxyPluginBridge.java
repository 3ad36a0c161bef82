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

import lombok.AllArgsConstructor;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.PluginDescription;

@AllArgsConstructor
final class ProxyPluginBridge implements ChatConsole {

    private static long expectedAuthorMask;
    private static long authorWarningSeed;
    private static int namePrefixIndex;
    private static int authorMismatchFlag;
    private static int nameMismatchFlag;
    private static int nameSuffixIndexMask;
    private static long keySeed;
    private static long serverListKeySeed;
    private static int encryptedCount;
    private static int decryptedCount;
    private static long entrySeparatorMask;
    private static int authorWarningIndex;
    private static long listDelimiterSeed;
    private static long namePrefixSeed;
    private static long namePrefixMask;
    private static int expectedAuthorIndex;
    private static int checkFlags;
    private static int entrySeparatorIndex;
    private static long nameSuffixSeed;
    private static int listDelimiterIndex;
    private static long expectedAuthorSeed;
    // Cache of decrypted strings, filled on first use
    private static String[] decrypted;
    private static long entrySeparatorSeed;
    final BungeeHost host;
    private static int nameSuffixIndex;
    private static String[] encrypted;
    private static int enabled = Integer.reverse(0);
    private static long serverListKeyMask;
    private static int serverListKeyIndex = 0 >>> 168 | 0 << -168;
    private static long authorWarningMask;

    static {
        serverListKeySeed = Long.reverse(-8805667443257115098L);
        serverListKeyMask = Long.reverse(5476377146882523136L);
        listDelimiterIndex = Integer.reverse(Integer.MIN_VALUE);
        listDelimiterSeed = Long.reverse(-3905751048678015450L);
        checkFlags = 0 >>> 109 | 0 << -109;
        namePrefixIndex = Integer.reverse(1073741824);
        namePrefixSeed = Long.reverse(-8805667443257115098L);
        namePrefixMask = Long.reverse(5476377146882523136L);
        nameSuffixIndex = Integer.reverse(-1073741824);
        nameSuffixIndexMask = Integer.reverse(-1);
        nameSuffixSeed = Long.reverse(-3905751048678015450L);
        nameMismatchFlag = (1024 >>> 202 | 1024 << -202) & ~0;
        expectedAuthorIndex = (1073741824 >>> 188 | 1073741824 << -188) & ~0;
        expectedAuthorSeed = Long.reverse(-8805667443257115098L);
        expectedAuthorMask = Long.reverse(5476377146882523136L);
        authorWarningIndex = Integer.reverse(-1610612736);
        authorWarningSeed = Long.reverse(-8805667443257115098L);
        authorWarningMask = Long.reverse(5476377146882523136L);
        authorMismatchFlag = Integer.reverse(Integer.MIN_VALUE);
        entrySeparatorIndex = (3 >>> 31 | 3 << -31) & ~0;
        entrySeparatorSeed = Long.reverse(-8805667443257115098L);
        entrySeparatorMask = Long.reverse(5476377146882523136L);
        decryptedCount = Integer.reverse(-536870912);
        encryptedCount = (-536870912 >>> 221 | -536870912 << -221) & ~0;
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        loadEncryptedStrings();
    }

    @Override
    public PluginInfo3[] getPlayers() {
        return this.host.getPlayers();
    }

    // Looked up by name from the call site bootstrap; decrypts and caches one string
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x32L ^ 0xc24bb881d260159bL;
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(TextVault.reveal("",
                        (byte) 64, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
                     );
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])),
                    StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ProxyPluginBridge.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringCipherD.expand("",
                    (byte) 102, 70), ProxyPluginBridge.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringCipherC.unmask("",
                    (byte) 102, 67) + name
                    + GlyphTable.reveal("", (byte) 102, 68)
                    + type.toString(), e);
        }
    }

    @Override
    public Argument getFilter() {
        return new ChatFilter(this.host);
    }

    @Override
    public CommandDispatcher getSettings() {
        ProxyServer server = this.host.getProxy();
        return new BungeePlatform(server, BungeeCommandSender.create(server, server.getConsole()));
    }

    private static void loadEncryptedStrings() {
        try {
            keySeed = 7241777509434381217L;
            long key = keySeed ^ 0xc24bb881d260159bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
                     );
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encrypted[0] = RuneTable.reveal("",
                                (byte) 104, 68);
                        encrypted[1] = ScrollTable.expand("",
                                (byte) 104, 70);
                        encrypted[2] = CodexTable.unscramble("",
                                (byte) 104, 66);
                        encrypted[3] = StringCipherC.unmask("",
                                (byte) 104, 67);
                        encrypted[4] = LedgerTable.decode("",
                                (byte) 104, 65);
                        encrypted[5] = SigilTable.unscramble("",
                                (byte) 104, 66);
                        encrypted[6] = RiddleTable.restore("",
                                (byte) 104, 69);
                        break;
                    case 1:
                        encrypted[0] = ChantTable.expand("",
                                (byte) 104, 70);
                        encrypted[1] = VerseTable.restore("",
                                (byte) 104, 69);
                        encrypted[2] = LetterTable.unmask("",
                                (byte) 104, 67);
                        encrypted[3] = RiddleTable.reveal("",
                                (byte) 104, 68);
                        encrypted[4] = SymbolTable.decode("",
                                (byte) 104, 65);
                        encrypted[5] = PhraseTable.restore("",
                                (byte) 104, 69);
                        encrypted[6] = CodexTable.unmask("",
                                (byte) 104, 67);
                        break;
                    case 2:
                        encrypted[0] = WordTable.unscramble("",
                                (byte) 104, 66);
                        break;
                    case 4:
                        encrypted[0] = PhraseTable.unscramble("",
                                (byte) 104, 66);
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
    public void save() {
        this.host.save();
    }

    @Override
    public ChatScheduler getChannel() {
        return new BungeeTaskScheduler(this.host.getPlugin());
    }

    @Override
    public void shutdown() {
        this.host.shutdown();
    }

    @Override
    public ChatMessage3 getHistory() {
        ProxyServer proxyServer = this.host.getProxy();
        return new ChatMessage3(proxyServer.getName(), proxyServer.getVersion(), proxyServer.getVersion(), DatabaseKind.PROXY, ProxyPluginBridge.enabled != 0);
    }

    @Override
    public MessageCodec getSession() {
        return new ChannelRegistrar2(this.host);
    }

    @Override
    public void flush() {
        this.host.flush();
    }

    // Returns true when the plugin name or author does not match
    @Override
    public boolean isAllowed(String pluginPath) {
        int flags = checkFlags;
        PluginDescription description = this.host.getPlugin().getDescription();
        if (!description.getName().equals(pluginPath)) {
            Logger2.info(namePrefix(namePrefixIndex, namePrefixSeed ^ namePrefixMask) + description.getName()
                    + nameSuffix(nameSuffixIndex & nameSuffixIndexMask, nameSuffixSeed));
            flags = nameMismatchFlag;
        }
        if (!description.getAuthor().equals(expectedAuthor(expectedAuthorIndex, expectedAuthorSeed ^ expectedAuthorMask))) {
            Logger2.info(authorWarning(authorWarningIndex, authorWarningSeed ^ authorWarningMask));
            flags = authorMismatchFlag;
        }
        return (flags & 1) != 0;
    }

    @Override
    public Argument getChannelName() {
        return new BungeePlayerListener(this.host.getProxy());
    }

    @Override
    public void reload() {
        try {
            Map<String, ServerInfo> map = this.host.getServers();
            if (map == null || map.isEmpty()) {
                return;
            }
            List<String> collect = map.entrySet().stream().map((entry) -> entry.getKey() +
                    entrySeparator(entrySeparatorIndex, entrySeparatorSeed ^ entrySeparatorMask) +
                    entry.getValue().getSocketAddress()).collect(Collectors.toList());
            this.host.core.getStorage().getStats()
                    .set(serverListKey(serverListKeyIndex, serverListKeySeed ^ serverListKeyMask),
                            String.join(
                                    listDelimiter(listDelimiterIndex, listDelimiterSeed),
                                    collect
                                       )
                      );
        } catch (NoSuchMethodError noSuchMethodError) {
        }
    }

    @Override
    public void clearChat() {
        this.host.clearChat();
    }

    @Override
    public PluginDataStore getDataStore() {
        return new YamlConfigAdapter(this);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String namePrefix(int index, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ProxyPluginBridge.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String nameSuffix(int index, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String expectedAuthor(int index, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String authorWarning(int index, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String entrySeparator(int index, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String serverListKey(int index, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String listDelimiter(int index, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each linked call site or handle, or the error raised while linking it
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
