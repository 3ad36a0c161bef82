package com.prisarel.chat;

import com.prisarel.chat.api.nChatAPIHolder;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.prisarel.chat.loader.platform.BukkitLoader;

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
import java.sql.SQLException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class nChat extends AsyncScheduler {

    private PluginHooks playerManager;
    private PlaceholderManager commandHandler;
    private ChannelRegistry channelManager;
    private MessageDispatcher messageHandler;
    private ProxyMessageListener listener;
    private ChatDatabaseStorage database;
    private RecentMessageCheck pageCache;

    public nChat(BukkitLoader loader) {
        super(loader, decryptString0(encodedStrings, cooldownFactor ^ pluginNameMask), new ChatManager(decryptString1(metaFirstIndex & metaFirstMask, metaFirstKey), decryptString2(metaSecondIndex, metaSecondKey), decryptString3(metaThirdIndex, metaThirdKey ^ encodedCount),
                decryptString4(metaFourthIndex, cooldownBase ^ metaFourthMask), decryptString5(metaFifthIndex, cacheKeyBase ^ cacheTimeoutNanos), decryptString6(metaSixthIndex, fullStateMask), decryptString7(
                keyBase & metaSeventhMask, expiryBase)));
    }

    @Override
    protected ChatPlugin[] getModules() {
        return new ChatPlugin[moduleCount];
    }

    @Override
    protected void onStart() {
        ChatPluginInjector.inject(this);
    }

    @Override
    protected void onStop() {
        nChatAPIHolder.init(new ChatApiImpl(this));
        CacheMode hookType = this.getRuntime().getServices().getCacheMode();
        String par = decryptString9(prefixIndex, cleanupEnabledFlag);
        CacheLogger.info(par + decryptString10(cleanupPeriod, initialState), new Object[firstLineArgCount]);
        CacheLogger.info(par + decryptString11(secondLineIndex, secondLineKey ^ secondLineMask), new Object[secondLineArgCount]);
        CacheLogger.info(par + decryptString12(thirdLineIndex, defaultMarker), new Object[thirdLineArgCount]);
        CacheLogger.info(par + decryptString13(idleMarker, ownerExpiryBase ^ fourthLineMask), new Object[emptyMarker]);
        CacheLogger.info(par + decryptString14(fifthLineIndex & fifthLineMask, fifthLineKey), new Object[fifthLineArgCount]);
        CacheLogger.info(par + decryptString15(finishedFlag, sixthLineKey), new Object[cacheSize]);
        CacheLogger.info(
                par + decryptString16(modeLineIndex, maxStateValue) + this.getName() + (hookType != CacheMode.TIMED ? decryptString17(minStateMarker, minStateValue ^ sentinelState) + hookType : decryptString18(defaultModeIndex & defaultModeMask, defaultModeKey)),
                new Object[modeLineArgCount]);
        CacheLogger.info(decryptString19(closingLineIndex, closingLineKey), new Object[closingLineArgCount]);
        this.pageCache = new RecentMessageCheck(Caffeine.newBuilder().expireAfterWrite(pageCacheExpiryMillis, TimeUnit.MILLISECONDS).build());
        this.channelManager = new ChannelRegistry(this);
        this.reload(initialReloadFlag != 0);
        this.commandHandler = new PlaceholderManager(this);
        this.playerManager = new PluginHooks(this);
        try {
            this.database = new ChatDatabaseStorage(this);
        } catch (SQLException e) {
            throw new RuntimeException(decryptString20(databaseErrorIndex, databaseErrorKey), e);
        }
        ChannelCommand channelCommand = new ChannelCommand();
        SubCommand[] channelSubCommands = new SubCommand[channelSubCommandCount];
        channelSubCommands[chatSubCommandSlot] = new ChatCommand();
        channelSubCommands[reloadSubCommandSlot] = new ReloadCommand();
        this.registerCommand(channelCommand, channelSubCommands);
        if (ChatConfig.extraCommand.asBoolean()) {
            ExtraCommand cmd = new ExtraCommand();
            SubCommand[] subCommands = new SubCommand[extraSubCommandCount];
            subCommands[extraSubCommandSlot] = new ChatListCommand();
            this.registerCommand(cmd, subCommands);
        }
        if (ChatConfig.historyCommand.asBoolean()) {
            ChatHistoryCommand cmd = new ChatHistoryCommand();
            SubCommand[] subCommands = new SubCommand[historySubCommandCount];
            subCommands[historySubCommandSlot] = new HistorySubCommand();
            this.registerCommand(cmd, subCommands);
        }
        PlayerListener playerListener = new PlayerListener(this);
        ListenerModule[] playerModules = new ListenerModule[playerModuleCount];
        playerModules[inventoryModuleSlot] = new InventoryGuardListener();
        this.registerListener(playerListener, playerModules);
        ChatEventFilter chatListeners = new ChatEventFilter(this);
        this.configure(asyncFlag != 0)
                .run(() -> this.registerListener(chatListeners, new ListenerModule[chatModuleCount]));
        if (ChatConfig.isProxyEnabled()) {
            PluginChannelManager channel = this.getCorePlugin();
            this.listener = new ProxyMessageListener(this);
            channel.bind(decryptString21(proxyChannelIndex, version), this.listener);
            channel.bind(decryptString22(proxyAltChannelIndex, proxyAltChannelKey ^ proxyAltChannelMask), this.listener);
        }
        this.messageHandler = new MessageDispatcher(this);
        ChannelManager.init(this);
        CacheLogger.debug(
                decryptString23(enabledPrefixIndex, enabledPrefixKey) + MessageSender.getName() + decryptString24(enabledSuffixIndex, enabledSuffixKey),
                new Object[enabledArgCount]);
    }

    @Override
    protected void onShutdown() {
        if (ServerBridge.isDebugFlagSet() || ServerBridge.isEnabledInConfig()) {
            this.initialize(expiryOffset);
        }
    }

    @Override
    protected void onReload() {
        if (this.database != null) {
            try {
                this.database.close();
            } catch (SQLException e) {
                CacheLogger.warn(decryptString25(closeErrorIndex, closeErrorKey ^ closeErrorMask), e, new Object[closeErrorArgCount]);
            }
        }
        ChatPluginInjector.uninject(this);
    }

    private boolean reload(boolean del) {
        if (ChatConfig.load(this.getSettings(), del)) {
            this.channelManager.reloadChannels();
            this.getRuntime().getCore().send(decryptString8(reloadedMessageIndex & reloadedMessageMask, reloadedMessageKey),
                    ChatConfig.messages.format(new Object[reloadedArgCount]));
            return reloadSuccess != 0;
        }
        return reloadFailure != 0;
    }

    public boolean tryReload() {
        return this.reload(manualReloadFlag != 0);
    }

    @Generated
    public PluginHooks getPlayerManager() {
        return this.playerManager;
    }

    @Generated
    public PlaceholderManager getCommandHandler() {
        return this.commandHandler;
    }

    @Generated
    public ChannelRegistry getChannelManager() {
        return this.channelManager;
    }

    @Generated
    public ProxyMessageListener getListener() {
        return this.listener;
    }

    @Generated
    public ChatDatabaseStorage getDatabase() {
        return this.database;
    }

    @Generated
    public MessageDispatcher getMessageHandler() {
        return this.messageHandler;
    }

    @Generated
    public RecentMessageCheck getPageCache() {
        return this.pageCache;
    }

    private static int encodedStrings = Integer.reverse(0);
    private static long cooldownFactor = Long.reverse(5957765497689451588L);
    private static long pluginNameMask = Long.reverse(5332261958806667264L);
    private static int metaFirstIndex = Integer.reverse(Integer.MIN_VALUE);
    private static int metaFirstMask = Integer.reverse(-1);
    private static long metaFirstKey = Long.reverse(1778425043489631300L);
    private static int metaSecondIndex = Integer.reverse(1073741824);
    private static long metaSecondKey = Long.reverse(1778425043489631300L);
    private static int metaThirdIndex = (196608 >>> 80 | 196608 << -80) & ~0;
    private static long metaThirdKey = Long.reverse(5957765497689451588L);
    private static long encodedCount = Long.reverse(5332261958806667264L);
    private static int metaFourthIndex = 2048 >>> 9 | 2048 << -9;
    private static long cooldownBase = Long.reverse(5957765497689451588L);
    private static long metaFourthMask = Long.reverse(5332261958806667264L);
    private static int metaFifthIndex = 5242880 >>> 20 | 5242880 << -20;
    private static long cacheKeyBase = Long.reverse(5957765497689451588L);
    private static long cacheTimeoutNanos = Long.reverse(5332261958806667264L);
    private static int metaSixthIndex = Integer.reverse(1610612736);
    private static long fullStateMask = Long.reverse(1778425043489631300L);
    private static int keyBase = (29360128 >>> 118 | 29360128 << ~118 + 1) & ~0;
    private static int metaSeventhMask = Integer.reverse(-1);
    private static long expiryBase = Long.reverse(1778425043489631300L);
    private static int expiryOffset = Integer.reverse(1073741824);
    private static int prefixIndex = Integer.reverse(268435456);
    private static long cleanupEnabledFlag = Long.reverse(1778425043489631300L);
    private static int cleanupPeriod = Integer.reverse(-1879048192);
    private static long initialState = Long.reverse(1778425043489631300L);
    private static int firstLineArgCount = 0 >>> 195 | 0 << ~195 + 1;
    private static int secondLineIndex = Integer.reverse(1342177280);
    private static long secondLineKey = Long.reverse(5957765497689451588L);
    private static long secondLineMask = Long.reverse(5332261958806667264L);
    private static int secondLineArgCount = Integer.reverse(0);
    private static int thirdLineIndex = (184549376 >>> 56 | 184549376 << -56) & ~0;
    private static long defaultMarker = Long.reverse(1778425043489631300L);
    private static int thirdLineArgCount = 0 >>> 44 | 0 << ~44 + 1;
    private static int idleMarker = 402653184 >>> 25 | 402653184 << -25;
    private static long ownerExpiryBase = Long.reverse(5957765497689451588L);
    private static long fourthLineMask = Long.reverse(5332261958806667264L);
    private static int emptyMarker = 0 >>> 178 | 0 << -178;
    private static int fifthLineIndex = Integer.reverse(-1342177280);
    private static int fifthLineMask = (-1 >>> 21 | -1 << -21) & ~0;
    private static long fifthLineKey = Long.reverse(1778425043489631300L);
    private static int fifthLineArgCount = 0 >>> 12 | 0 << -12;
    private static int finishedFlag = Integer.reverse(1879048192);
    private static long sixthLineKey = Long.reverse(1778425043489631300L);
    private static int cacheSize = Integer.reverse(0);
    private static int modeLineIndex = Integer.reverse(-268435456);
    private static long maxStateValue = Long.reverse(1778425043489631300L);
    private static int minStateMarker = (64 >>> 98 | 64 << -98) & ~0;
    private static long minStateValue = Long.reverse(5957765497689451588L);
    private static long sentinelState = Long.reverse(5332261958806667264L);
    private static int defaultModeIndex = (139264 >>> 45 | 139264 << -45) & ~0;
    private static int defaultModeMask = Integer.reverse(-1);
    private static long defaultModeKey = Long.reverse(1778425043489631300L);
    private static int modeLineArgCount = Integer.reverse(0);
    private static int closingLineIndex = (18 >>> 96 | 18 << ~96 + 1) & ~0;
    private static long closingLineKey = Long.reverse(1778425043489631300L);
    private static int closingLineArgCount = 0 >>> 240 | 0 << -240;
    private static long pageCacheExpiryMillis = Long.reverse(6845471433603153920L);
    private static int initialReloadFlag = (64 >>> 230 | 64 << ~230 + 1) & ~0;
    private static int databaseErrorIndex = Integer.reverse(-939524096);
    private static long databaseErrorKey = Long.reverse(1778425043489631300L);
    private static int channelSubCommandCount = Integer.reverse(1073741824);
    private static int chatSubCommandSlot = Integer.reverse(0);
    private static int reloadSubCommandSlot = Integer.reverse(Integer.MIN_VALUE);
    private static int extraSubCommandCount = Integer.reverse(Integer.MIN_VALUE);
    private static int extraSubCommandSlot = Integer.reverse(0);
    private static int historySubCommandCount = (8388608 >>> 151 | 8388608 << ~151 + 1) & ~0;
    private static int historySubCommandSlot = Integer.reverse(0);
    private static int playerModuleCount = Integer.reverse(Integer.MIN_VALUE);
    private static int inventoryModuleSlot = (0 >>> 218 | 0 << ~218 + 1) & ~0;
    private static int asyncFlag = (0 >>> 157 | 0 << -157) & ~0;
    private static int proxyChannelIndex = Integer.reverse(671088640);
    private static long version = Long.reverse(1778425043489631300L);
    private static int proxyAltChannelIndex = (44040192 >>> 181 | 44040192 << -181) & ~0;
    private static long proxyAltChannelKey = Long.reverse(5957765497689451588L);
    private static long proxyAltChannelMask = Long.reverse(5332261958806667264L);
    private static int enabledPrefixIndex = Integer.reverse(1744830464);
    private static long enabledPrefixKey = Long.reverse(1778425043489631300L);
    private static int enabledSuffixIndex = 96468992 >>> 150 | 96468992 << ~150 + 1;
    private static long enabledSuffixKey = Long.reverse(1778425043489631300L);
    private static int enabledArgCount = 0 >>> 43 | 0 << ~43 + 1;
    private static int closeErrorIndex = Integer.reverse(402653184);
    private static long closeErrorKey = Long.reverse(5957765497689451588L);
    private static long closeErrorMask = Long.reverse(5332261958806667264L);
    private static int closeErrorArgCount = Integer.reverse(0);
    private static int moduleCount = Integer.reverse(0);
    private static int manualReloadFlag = 0 >>> 217 | 0 << -217;
    private static int reloadedMessageIndex = Integer.reverse(-1744830464);
    private static int reloadedMessageMask = -1 >>> 120 | -1 << -120;
    private static long reloadedMessageKey = Long.reverse(1778425043489631300L);
    private static int reloadedArgCount = Integer.reverse(0);
    private static int reloadSuccess = (512 >>> 73 | 512 << ~73 + 1) & ~0;
    private static int reloadFailure = Integer.reverse(0);
    private static int chatModuleCount = Integer.reverse(0);
    private static int decryptedLength = Integer.reverse(1476395008);
    private static int encryptedLength = Integer.reverse(1476395008);
    private static long cipherKey;
    private static String[] decryptedStrings = new String[decryptedLength];
    private static String[] encryptedStrings = new String[encryptedLength];

    static {
        nChat.initEncryptedStrings();
    }

    // Resolved by name from the call site bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long expandedKey = key ^ 0x52L ^ 0xF50518FFBA0E3695L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(BlockDecoder.unpack("", (byte) 36, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (expandedKey >>> 56);
            for (int k = 1; k < 8; ++k) {
                keyBytes[k] = (byte) (expandedKey << k * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(nChat.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(SignatureDecoder.unpack("", (byte) 99, 66), nChat.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ByteStringDecoder.unfold("", (byte) 99, 68) + name + ItemDecoder.unmask("", (byte) 99, 65) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static void initEncryptedStrings() {
        try {
            cipherKey = 2465117206585570634L;
            long expandedKey = cipherKey ^ 0xF50518FFBA0E3695L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (expandedKey >>> 56);
            for (int k = 1; k < 8; ++k) {
                keyBytes[k] = (byte) (expandedKey << k * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int s = 0; s < count; ++s) {
                switch (s) {
                    case 0: {
                        encryptedStrings[0] = EntryDecoder.unfold("", (byte) 109, 68);
                        encryptedStrings[1] = CipherTextDecoder.unscramble("", (byte) 109, 69);
                        encryptedStrings[2] = ValueDecoder.unpack("", (byte) 109, 66);
                        encryptedStrings[3] = LineDecoder.unshift("", (byte) 109, 70);
                        encryptedStrings[4] = StringTable.unwrap("", (byte) 109, 67);
                        encryptedStrings[5] = EntryDecoder.unpack("", (byte) 109, 66);
                        encryptedStrings[6] = UnitDecoder.unfold("", (byte) 109, 68);
                        encryptedStrings[7] = DescriptorCodec.unscramble("", (byte) 109, 69);
                        encryptedStrings[8] = DescriptorDecoder.unscramble("", (byte) 109, 69);
                        encryptedStrings[9] = BlockDecoder.unfold("", (byte) 109, 68);
                        encryptedStrings[10] = ByteStringDecoder.unshift("", (byte) 109, 70);
                        encryptedStrings[11] = RecordDecoder.unwrap("", (byte) 109, 67);
                        encryptedStrings[12] = FieldDecoder.unshift("", (byte) 109, 70);
                        encryptedStrings[13] = WordDecoder.unshift("", (byte) 109, 70);
                        encryptedStrings[14] = ChunkDecoder.unmask("", (byte) 109, 65);
                        encryptedStrings[15] = RecordDecoder.unpack("", (byte) 109, 66);
                        encryptedStrings[16] = EntryDecoder.unwrap("", (byte) 109, 67);
                        encryptedStrings[17] = StringTable.unshift("", (byte) 109, 70);
                        encryptedStrings[18] = SegmentDecoder.unfold("", (byte) 109, 68);
                        encryptedStrings[19] = LabelCodec.unscramble("", (byte) 109, 69);
                        encryptedStrings[20] = FragmentDecoder.unwrap("", (byte) 109, 67);
                        encryptedStrings[21] = SequenceDecoder.unmask("", (byte) 109, 65);
                        encryptedStrings[22] = ByteStringDecoder.unshift("", (byte) 109, 70);
                        encryptedStrings[23] = ElementDecoder.unshift("", (byte) 109, 70);
                        encryptedStrings[24] = EntryDecoder.unpack("", (byte) 109, 66);
                        encryptedStrings[25] = DescriptorCodec.unpack("", (byte) 109, 66);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = ChunkDecoder.unfold("", (byte) 109, 68);
                        encryptedStrings[1] = LabelCodec.unpack("", (byte) 109, 66);
                        encryptedStrings[2] = LineDecoder.unfold("", (byte) 109, 68);
                        encryptedStrings[3] = StringTable.unscramble("", (byte) 109, 69);
                        encryptedStrings[4] = FieldDecoder.unpack("", (byte) 109, 66);
                        encryptedStrings[5] = MessageCodec.unscramble("", (byte) 109, 69);
                        encryptedStrings[6] = BlockDecoder.unwrap("", (byte) 109, 67);
                        encryptedStrings[7] = SectionDecoder.unwrap("", (byte) 109, 67);
                        encryptedStrings[8] = SequenceDecoder.unfold("", (byte) 109, 68);
                        encryptedStrings[9] = PhraseCodec.unwrap("", (byte) 109, 67);
                        encryptedStrings[10] = PieceDecoder.unshift("", (byte) 109, 70);
                        encryptedStrings[11] = ChunkDecoder.unscramble("", (byte) 109, 69);
                        encryptedStrings[12] = CipherTextDecoder.unfold("", (byte) 109, 68);
                        encryptedStrings[13] = SequenceDecoder.unscramble("", (byte) 109, 69);
                        encryptedStrings[14] = MessageCodec.unmask("", (byte) 109, 65);
                        encryptedStrings[15] = SequenceDecoder.unfold("", (byte) 109, 68);
                        encryptedStrings[16] = LineDecoder.unwrap("", (byte) 109, 67);
                        encryptedStrings[17] = TokenCodec.unshift("", (byte) 109, 70);
                        encryptedStrings[18] = CipherTextDecoder.unwrap("", (byte) 109, 67);
                        encryptedStrings[19] = DescriptorCodec.unwrap("", (byte) 109, 67);
                        encryptedStrings[20] = ByteStringDecoder.unscramble("", (byte) 109, 69);
                        encryptedStrings[21] = SliceDecoder.unwrap("", (byte) 109, 67);
                        encryptedStrings[22] = TextBlockDecoder.unwrap("", (byte) 109, 67);
                        encryptedStrings[23] = CipherTextDecoder.unshift("", (byte) 109, 70);
                        encryptedStrings[24] = PartDecoder.unpack("", (byte) 109, 66);
                        encryptedStrings[25] = TextBlockDecoder.unscramble("", (byte) 109, 69);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = CipherTextDecoder.unscramble("", (byte) 109, 69);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = ItemDecoder.unshift("", (byte) 109, 70);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String decryptString0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(nChat.class, "", bootstrapType()), null);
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

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptString1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString4(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString5(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString6(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString7(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString8(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString9(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString10(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString11(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString12(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString13(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString14(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString15(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString16(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString17(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString18(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString19(int index, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString20(int index, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString21(int index, long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString22(int index, long key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString23(int index, long key) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString24(int index, long key) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptString25(int index, long key) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily links the string call sites once and remembers the result or the linkage failure.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(27);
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
