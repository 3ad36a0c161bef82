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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class nChat extends BukkitPluginBootstrap {

    private RecentMessageFilter cache;
    private ChatService channelManager;
    private ChatLinkedStrings eventListener;
    private MessageDispatcher config;
    private ReplacementManager scheduler;
    private ChatHookInstaller executor;
    private ChatDatabase database;

    public nChat(BukkitLoader loader) {
        super(
                loader,
                decryptString18(publicFormatEnabled, decode18LongA ^ decode18LongB),
                new PluginDescriptor(
                        decryptString19(privateCancelFlag, privateFormatFlag ^ decode19LongB),
                        decryptString20(
                                decode20Int,
                                decode20LongA ^ proxyCancelFlag),
                        decryptString21(proxyFormatFlag, decode21Long),
                        decryptString22(decode22Int, decode22Long),
                        decryptString23(decode23Int, decode23Long),
                        decryptString24(
                                decode24Int,
                                decode24LongA ^ decode24LongB),
                        decryptString25(decode25Int, decode25Long)));
    }

    @Override
    protected void callEnable() {
        ApiProvider apiProvider = new ApiProvider(this);
        nChatAPIHolder.init(apiProvider);
        CacheEntryMode playerDatabaseMode =
                ((ChatPluginBase) this).getPlatform().getDatabaseSettings().getMode();

        String pluginName =
                decryptString0(decode0IntA & decode0IntB, decode0Long);
        ErrorLogger.info(
                pluginName
                        + decryptString1(decode1Int, decode1Long),
                new Object[argCount1]);
        ErrorLogger.info(
                pluginName
                        + decryptString2(
                                decode2Int,
                                decode2LongA ^ decode2LongB),
                new Object[argCount2]);
        String versionMessage =
                pluginName
                        + decryptString3(decode3IntA & decode3IntB, decode3Long);
        ErrorLogger.info(versionMessage, new Object[argCount3]);
        ErrorLogger.info(
                pluginName
                        + decryptString4(
                                decode4Int,
                                decode4LongA ^ decode4LongB),
                new Object[argCount4]);
        ErrorLogger.info(
                pluginName
                        + decryptString5(
                                decode5Int,
                                decode5LongA ^ decode5LongB),
                new Object[argCount5]);
        ErrorLogger.info(
                pluginName
                        + decryptString6(
                                decode6Int,
                                decode6LongA ^ decode6LongB),
                new Object[argCount6]);

        String storageMessage =
                pluginName
                        + decryptString7(decode7Int, decode7Long)
                        + getName()
                        + (playerDatabaseMode != CacheEntryMode.DEFAULT
                        ? decryptString8(
                                decode8Int, decode8LongA ^ decode8LongB)
                        + playerDatabaseMode
                        : decryptString9(decode9IntA & decode9IntB, decode9Long));
        ErrorLogger.info(storageMessage, new Object[argCount7]);
        ErrorLogger.info(
                decryptString10(
                        decode10Int, decode10LongA ^ decode10LongB),
                new Object[argCount10]);
        cache =
                new RecentMessageFilter(
                        Caffeine.newBuilder()
                                .expireAfterWrite(cacheExpireMillis, TimeUnit.MILLISECONDS)
                                .build());
        channelManager = new ChatService(this);
        setEnabledState(initialEnabled != 0);
        scheduler = new ReplacementManager(this);
        executor = new ChatHookInstaller(this);

        try {
            database = new ChatDatabase(this);
        } catch (SQLException e) {
            throw new RuntimeException(
                    decryptString11(
                            decode11Int,
                            decode11LongA ^ decode11LongB),
                    e);
        }

        ChatCommand2 mainCommand = new ChatCommand2();
        AbstractChatCommand[] commandOptions = new AbstractChatCommand[commandCount];
        commandOptions[commandIndexA] = new ChatCommand1();
        commandOptions[commandIndexB] = new ChatCommand3();
        registerCommand(mainCommand, commandOptions);

        if (ChatSettings.CHAT_COMMAND.asBoolean()) {
            ChatCommandSet chatCommandSet = new ChatCommandSet();
            commandOptions = new AbstractChatCommand[commandCountB];
            commandOptions[commandIndexC] = new ChatCommand();
            registerCommand(chatCommandSet, commandOptions);
        }

        if (ChatSettings.GROUP_LIST_COMMAND.asBoolean()) {
            CommandRegistrar commandRegistrar = new CommandRegistrar();
            commandOptions = new AbstractChatCommand[commandCountC];
            commandOptions[commandIndexD] = new GroupListCommand();
            registerCommand(commandRegistrar, commandOptions);
        }

        PlayerListener playerListener = new PlayerListener(this);
        ChannelTargetArray[] eventRegistrations =
                new ChannelTargetArray[channelTargetCount];
        eventRegistrations[channelIndexA] = new InventoryClickGuard();
        registerListener(playerListener, eventRegistrations);

        ChatListener2 chatListener = new ChatListener2(this);
        setDebugMode(deferredFlag != 0)
                .execute(
                        () ->
                                registerListener(
                                        chatListener,
                                        new ChannelTargetArray[channelIndexB]));

        if (ChatSettings.usesMessagingChannels()) {
            ChannelRegistrar2 settingsImpl = getSettingsImpl();
            eventListener = new ChatLinkedStrings(this);
            settingsImpl.registerChannel(
                    decryptString12(
                            decode12IntA & decode12IntB, decode12Long),
                    eventListener);
            settingsImpl.registerChannel(
                    decryptString13(
                            decode13IntA & decode13IntB, decode13Long),
                    eventListener);
        }

        config = new MessageDispatcher(this);
        ChannelManager.register(this);
        ErrorLogger.warning(
                decryptString14(
                        decode14IntA & decode14IntB, decode14Long)
                        + ChatCompat.getName()
                        + decryptString15(
                                decode15Int,
                                decode15LongA ^ decode15LongB),
                new Object[argCount14]);
    }

    @Override
    protected HookedPluginInfo[] getCommandList() {
        return new HookedPluginInfo[pluginInfoCount];
    }

    @Generated
    public RecentMessageFilter getCache() {
        return this.cache;
    }

    public boolean reload() {
        return setEnabledState(reloadFlag != 0);
    }

    private boolean setEnabledState(boolean enabled) {
        if (ChatSettings.load(getConfigSource(), enabled)) {
            channelManager.reloadChannels();
            ((ChatPluginBase) this)
                    .getPlatform()
                    .getVariables()
                    .put(
                            decryptString16(
                                    decode16Int,
                                    decode16LongA ^ decode16LongB),
                            ChatSettings.STATUS_MESSAGE.format(new Object[argCount16]));
            return enabledResult != 0;
        }

        return disabledResult != 0;
    }

    @Generated
    public ChatDatabase getDatabase() {
        return this.database;
    }

    @Override
    protected void callLoad() {
        if (ChatUtils.isPrimaryPlatform() || ChatUtils.isSecondaryPlatform()) {
            setLoadMode(loadFlag);
        }
    }

    @Generated
    public ChatLinkedStrings getPermissions() {
        return this.eventListener;
    }

    @Generated
    public ChatService getChannelManager() {
        return this.channelManager;
    }

    @Override
    protected void callDisable() {
        if (database != null) {
            try {
                database.close();
            } catch (SQLException e) {
                ErrorLogger.error(
                        decryptString17(
                                decode17IntA & decode17IntB, decode17Long),
                        e,
                        new Object[argCount17]);
            }
        }

        ChatInjector.uninject(this);
    }

    @Generated
    public MessageDispatcher getConfig() {
        return this.config;
    }

    @Override
    protected void callReload() {
        ChatInjector.inject(this);
    }

    @Generated
    public ChatHookInstaller getExecutor() {
        return this.executor;
    }

    @Generated
    public ReplacementManager getScheduler() {
        return this.scheduler;
    }

    private static int publicFormatEnabled = (0 >>> 45 | 0 << ~45 + 1) & ~0;
    private static long keySeed;
    private static long decode18LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode18LongB =
            Long.reverse(-3602879701896396800L);
    private static int privateCancelFlag = 268435456 >>> 220 | 268435456 << -220;
    private static long privateFormatFlag =
            Long.reverse(-2320447155094289663L);
    private static long decode19LongB =
            Long.reverse(-3602879701896396800L);
    private static int decode20Int = 16777216 >>> 55 | 16777216 << ~55 + 1;
    private static long decode20LongA =
            Long.reverse(-2320447155094289663L);
    private static long proxyCancelFlag =
            Long.reverse(-3602879701896396800L);
    private static int proxyFormatFlag = (201326592 >>> 26 | 201326592 << -26) & ~0;
    private static long decode21Long =
            Long.reverse(1282432546802107137L);
    private static int decode22Int = (64 >>> 4 | 64 << -4) & ~0;
    private static long decode22Long =
            Long.reverse(1282432546802107137L);
    private static int decode23Int = (83886080 >>> 152 | 83886080 << -152) & ~0;
    private static long decode23Long =
            Long.reverse(1282432546802107137L);
    private static int decode24Int = 805306368 >>> 91 | 805306368 << ~91 + 1;
    private static long decode24LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode24LongB =
            Long.reverse(-3602879701896396800L);
    private static int decode25Int = Integer.reverse(-536870912);
    private static long decode25Long =
            Long.reverse(1282432546802107137L);
    private static int loadFlag = Integer.reverse(1073741824);
    private static int decode0IntA = Integer.reverse(268435456);
    private static int decode0IntB = (-1 >>> 88 | -1 << ~88 + 1) & ~0;
    private static long decode0Long =
            Long.reverse(1282432546802107137L);
    private static int decode1Int = 1073741826 >>> 158 | 1073741826 << -158;
    private static long decode1Long =
            Long.reverse(1282432546802107137L);
    private static int argCount1 = (0 >>> 14 | 0 << ~14 + 1) & ~0;
    private static int decode2Int = 2560 >>> 104 | 2560 << -104;
    private static long decode2LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode2LongB =
            Long.reverse(-3602879701896396800L);
    private static int argCount2 = (0 >>> 81 | 0 << ~81 + 1) & ~0;
    private static int decode3IntA = -1073741822 >>> 222 | -1073741822 << ~222 + 1;
    private static int decode3IntB = -1 >>> 42 | -1 << ~42 + 1;
    private static long decode3Long =
            Long.reverse(1282432546802107137L);
    private static int argCount3 = Integer.reverse(0);
    private static int decode4Int = Integer.reverse(805306368);
    private static long decode4LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode4LongB =
            Long.reverse(-3602879701896396800L);
    private static int argCount4 = 0 >>> 146 | 0 << ~146 + 1;
    private static int decode5Int = 832 >>> 38 | 832 << -38;
    private static long decode5LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode5LongB =
            Long.reverse(-3602879701896396800L);
    private static int argCount5 = Integer.reverse(0);
    private static int decode6Int = Integer.reverse(1879048192);
    private static long decode6LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode6LongB =
            Long.reverse(-3602879701896396800L);
    private static int argCount6 = (0 >>> 71 | 0 << -71) & ~0;
    private static int decode7Int = (1006632960 >>> 122 | 1006632960 << -122) & ~0;
    private static long decode7Long =
            Long.reverse(1282432546802107137L);
    private static int decode8Int = Integer.reverse(134217728);
    private static long decode8LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode8LongB =
            Long.reverse(-3602879701896396800L);
    private static int decode9IntA = Integer.reverse(-2013265920);
    private static int decode9IntB = (-1 >>> 233 | -1 << ~233 + 1) & ~0;
    private static long decode9Long =
            Long.reverse(1282432546802107137L);
    private static int argCount7 = Integer.reverse(0);
    private static int decode10Int = (2304 >>> 103 | 2304 << ~103 + 1) & ~0;
    private static long decode10LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode10LongB =
            Long.reverse(-3602879701896396800L);
    private static int argCount10 = (0 >>> 249 | 0 << -249) & ~0;
    private static long cacheExpireMillis =
            Long.reverse(6845471433603153920L);
    private static int initialEnabled = Integer.reverse(Integer.MIN_VALUE);
    private static int decode11Int = Integer.reverse(-939524096);
    private static long decode11LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode11LongB =
            Long.reverse(-3602879701896396800L);
    private static int commandCount = Integer.reverse(1073741824);
    private static int commandIndexA = (0 >>> 169 | 0 << -169) & ~0;
    private static int commandIndexB = Integer.reverse(Integer.MIN_VALUE);
    private static int commandCountB = Integer.reverse(Integer.MIN_VALUE);
    private static int commandIndexC = Integer.reverse(0);
    private static int commandCountC = 16384 >>> 78 | 16384 << -78;
    private static int commandIndexD = 0 >>> 225 | 0 << ~225 + 1;
    private static int channelTargetCount = (131072 >>> 81 | 131072 << ~81 + 1) & ~0;
    private static int channelIndexA = Integer.reverse(0);
    private static int deferredFlag = Integer.reverse(0);
    private static int decode12IntA = 1073741825 >>> 188 | 1073741825 << ~188 + 1;
    private static int decode12IntB = (-1 >>> 177 | -1 << -177) & ~0;
    private static long decode12Long =
            Long.reverse(1282432546802107137L);
    private static int decode13IntA = Integer.reverse(-1476395008);
    private static int decode13IntB = (-1 >>> 157 | -1 << ~157 + 1) & ~0;
    private static long decode13Long =
            Long.reverse(1282432546802107137L);
    private static int decode14IntA = Integer.reverse(1744830464);
    private static int decode14IntB = (-1 >>> 50 | -1 << ~50 + 1) & ~0;
    private static long decode14Long =
            Long.reverse(1282432546802107137L);
    private static int decode15Int = (6029312 >>> 146 | 6029312 << ~146 + 1) & ~0;
    private static long decode15LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode15LongB =
            Long.reverse(-3602879701896396800L);
    private static int argCount14 = 0 >>> 155 | 0 << -155;
    private static int decode17IntA = Integer.reverse(402653184);
    private static int decode17IntB = -1 >>> 94 | -1 << -94;
    private static long decode17Long =
            Long.reverse(1282432546802107137L);
    private static int argCount17 = (0 >>> 103 | 0 << ~103 + 1) & ~0;
    private static int pluginInfoCount = Integer.reverse(0);
    private static int reloadFlag = Integer.reverse(0);
    private static int decode16Int = Integer.reverse(-1744830464);
    private static long decode16LongA =
            Long.reverse(-2320447155094289663L);
    private static long decode16LongB =
            Long.reverse(-3602879701896396800L);
    private static int argCount16 = 0 >>> 121 | 0 << -121;
    private static int enabledResult = 1 >>> 192 | 1 << -192;
    private static int disabledResult = (0 >>> 9 | 0 << -9) & ~0;
    private static int channelIndexB = (0 >>> 127 | 0 << ~127 + 1) & ~0;
    private static int decryptedStringCount = Integer.reverse(1476395008);
    private static int cipherTextCount = 3407872 >>> 177 | 3407872 << ~177 + 1;
    private static String[] decryptedStrings = new String[decryptedStringCount];
    private static String[] cipherTexts = new String[cipherTextCount];

    private static void initCipherTexts() {
        try {
            keySeed = -9169239734282079237L;
            long key = keySeed ^ 0x6f4fb5ab2607cba8L;
            Cipher cipher =
                    Cipher.getInstance(
                            new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory =
                    SecretKeyFactory.getInstance(
                            new String(new byte[] {}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);

            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);

            int partCount = 1;
            for (int part = 0; part < partCount; part++) {
                switch (part) {
                    case 0:
                        cipherTexts[0] = LiteralDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[1] = TextDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[2] = SymbolDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[3] = TokenDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[4] = PhraseDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[5] = WordDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[6] = LabelDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[7] = LabelDecoder.unmask("", (byte) 42, 67);
                        cipherTexts[8] = CaptionDecoder.unwrap("", (byte) 42, 68);
                        cipherTexts[9] = NoteDecoder.decode("", (byte) 42, 65);
                        cipherTexts[10] = MessageDecoder.restore("", (byte) 42, 69);
                        cipherTexts[11] = NameDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[12] = WordDecoder.restore("", (byte) 42, 69);
                        cipherTexts[13] = SymbolDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[14] = KeyDecoder.restore("", (byte) 42, 69);
                        cipherTexts[15] = ValueDecoder.unmask("", (byte) 42, 67);
                        cipherTexts[16] = LineDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[17] = TitleDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[18] = TokenDecoder.unwrap("", (byte) 42, 68);
                        cipherTexts[19] = DescriptorDecoder.decode("", (byte) 42, 65);
                        cipherTexts[20] = KeyDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[21] = EntryDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[22] = PhraseDecoder.restore("", (byte) 42, 69);
                        cipherTexts[23] = SymbolDecoder.restore("", (byte) 42, 69);
                        cipherTexts[24] = FieldDecoder.unwrap("", (byte) 42, 68);
                        cipherTexts[25] = EntryDecoder.unmask("", (byte) 42, 67);
                        break;
                    case 1:
                        cipherTexts[0] = PhraseDecoder.restore("", (byte) 42, 69);
                        cipherTexts[1] = GlyphDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[2] = TermDecoder.restore("", (byte) 42, 69);
                        cipherTexts[3] = TitleDecoder.decode("", (byte) 42, 65);
                        cipherTexts[4] = TermDecoder.restore("", (byte) 42, 69);
                        cipherTexts[5] = TermDecoder.unwrap("", (byte) 42, 68);
                        cipherTexts[6] = ValueDecoder.restore("", (byte) 42, 69);
                        cipherTexts[7] = TextDecoder.unwrap("", (byte) 42, 68);
                        cipherTexts[8] = LineDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[9] = SegmentDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[10] = LiteralDecoder.decode("", (byte) 42, 65);
                        cipherTexts[11] = FragmentDecoder.unmask("", (byte) 42, 67);
                        cipherTexts[12] = ChunkDecoder.unwrap("", (byte) 42, 68);
                        cipherTexts[13] = DescriptorDecoder.decode("", (byte) 42, 65);
                        cipherTexts[14] = TitleDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[15] = TitleDecoder.decode("", (byte) 42, 65);
                        cipherTexts[16] = FieldDecoder.unmask("", (byte) 42, 67);
                        cipherTexts[17] = ValueDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[18] = PhraseDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[19] = GlyphDecoder.decode("", (byte) 42, 65);
                        cipherTexts[20] = EntryDecoder.unwrap("", (byte) 42, 68);
                        cipherTexts[21] = LiteralDecoder.reveal("", (byte) 42, 70);
                        cipherTexts[22] = NoteDecoder.restore("", (byte) 42, 69);
                        cipherTexts[23] = TermDecoder.decrypt("", (byte) 42, 66);
                        cipherTexts[24] = ValueDecoder.unwrap("", (byte) 42, 68);
                        cipherTexts[25] = ChunkDecoder.reveal("", (byte) 42, 70);
                        break;
                    case 2:
                        cipherTexts[0] = FieldDecoder.restore("", (byte) 42, 69);
                        break;
                    case 4:
                        cipherTexts[0] = LiteralDecoder.unmask("", (byte) 42, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Decrypts and caches the string at the given index; looked up by name from bootstrap().
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException,
                    InvalidKeyException,
                    InvalidKeySpecException,
                    BadPaddingException,
                    IllegalBlockSizeException {
        long derivedKey = key ^ 0x73L ^ 0x6f4fb5ab2607cba8L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher =
                        Cipher.getInstance(
                                new String(new byte[] {}, StandardCharsets.UTF_8));
                factory =
                        SecretKeyFactory.getInstance(
                                new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(GlyphDecoder.reveal("", (byte) 28, 70));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);

            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (int) (derivedKey << j * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);
            byte[] decoded = Base64.getDecoder().decode(cipherTexts[index]);
            byte[] decrypted = cipher.doFinal(decoded);
            decryptedStrings[index] = new String(decrypted, StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle target =
                    lookup.findStatic(
                                    nChat.class,
                                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                                    MethodType.fromMethodDescriptorString(
                                            DescriptorDecoder.decode("", (byte) 35, 65),
                                            nChat.class.getClassLoader()))
                            .asType(type);
            return new MutableCallSite(target);
        } catch (Exception exception) {
            throw new RuntimeException(
                    WordDecoder.reveal("", (byte) 35, 70)
                            + name
                            + CaptionDecoder.unmask("", (byte) 35, 67)
                            + type.toString(),
                    exception);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String decryptString0(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(0);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage site = CallSiteLinkage.cells.get(1);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                1,
                                MethodHandles.lookup()
                                        .findStatic(nChat.class, "", bootstrapType()),
                                null);
            } catch (ReflectiveOperationException exception) {
                site = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) site.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, paramTypes);
    }

    private static MethodType decryptType() {
        Class<?>[] paramTypes = {int.class, long.class};
        return MethodType.methodType(String.class, paramTypes);
    }

    private static String decryptString1(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(2);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                2,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString2(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(3);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                3,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString3(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(4);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                4,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString4(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(5);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                5,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString5(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(6);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                6,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString6(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(7);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                7,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString7(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(8);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                8,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString8(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(9);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                9,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(9, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString9(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(10);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                10,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(10, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString10(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(11);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                11,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(11, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString11(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(12);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                12,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(12, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString12(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(13);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                13,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(13, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString13(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(14);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                14,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(14, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString14(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(15);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                15,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(15, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString15(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(16);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                16,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(16, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString16(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(17);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                17,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(17, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString17(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(18);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                18,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(18, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString18(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(19);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                19,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(19, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString19(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(20);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                20,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(20, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString20(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(21);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                21,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(21, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString21(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(22);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                22,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(22, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString22(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(23);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                23,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(23, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString23(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(24);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                24,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(24, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString24(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(25);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                25,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(25, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString25(int methodNameId, long encryptedMethodName) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(26);
        if (site == null) {
            try {
                site =
                        CallSiteLinkage.keep(
                                26,
                                CallSiteLinkage.site(
                                        bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                                null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(26, null, error);
            }
        }

        try {
            return (String)
                    ((CallSite) site.get()).getTarget().invokeExact(methodNameId, encryptedMethodName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    static {
        initCipherTexts();
    }

    // Lazily linked call sites and method handles, one cell per use site.
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<>(27);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                MethodType type = handle.type();
                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) args[2])
                            .invoke(handle.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            } else {
                LinkageError error =
                        new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }

                error.initCause(
                        exception.getCause() == null ? exception : exception.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
