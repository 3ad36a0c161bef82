package com.prisarel.chat;

import com.prisarel.chat.api.v2.nChatAPI;
import com.prisarel.chat.channel.editor.ChannelInventory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NChatPlugin2 extends ChatPlugin {

    private static String[] stringPool;
    private TranslatorManager pluginStatus;
    private IntegrationManagement integrationManager;
    private static String[] stringCache;
    private ChatEventConstants bungeeListener;
    private ChannelManager2 channelManager;
    private ChannelInventory channelInventory;
    private static int[] intPool;

    @Override
    public ChannelInventory getChannelInventory() {
        return ((nChat) this).channelInventory;
    }

    /*
     * Unmasks the characters with a salt bound to the calling class, then decrypts the Base64 payload.
     */
    public static String decryptString(String encoded, String secret, long salt) {
        try {
            StackTraceElement element = Thread.currentThread().getStackTrace()[nChat.constants5[2]];
            element.getLineNumber();
            String className = element.getClassName();
            long keySalt = salt;
            int lengthMod = encoded.length() % nChat.constants5[5];
            salt = salt ^ (lengthMod + (className != null ? className : "").hashCode());
            char[] chars = new char[encoded.length()];
            int index = nChat.constants5[38];
            for (char ch : encoded.toCharArray()) {
                chars[++index] = (char) (ch ^ index ^ salt);
                if (((133 + 18 - 71 + 68 ^ 74 + 77 - 117 + 165) & (177 + 84 - 73 + 54 ^ 129 + 36 - 16 + 12
                        ^ -StringMask.unmask("", (byte) 96, 65).length())) >= (0x30 ^ 1 ^ (0x6e ^ 0x5b))) {
                    return null;
                }
            }
            encoded = new String(chars);
            byte[] hashMethodBytes = new byte[nChat.constants5[3]];
            hashMethodBytes[nChat.constants5[1]] = (byte) nChat.constants5[27];
            hashMethodBytes[nChat.constants5[2]] = (byte) nChat.constants5[28];
            hashMethodBytes[nChat.constants5[0]] = (byte) nChat.constants5[31];
            String hashMethod = new String(hashMethodBytes, StandardCharsets.UTF_8);
            byte[] algorithmBytes = new byte[nChat.constants5[3]];
            algorithmBytes[nChat.constants5[2]] = (byte) nChat.constants5[40];
            algorithmBytes[nChat.constants5[0]] = (byte) nChat.constants5[27];
            algorithmBytes[nChat.constants5[1]] = (byte) nChat.constants5[41];
            String algorithm = new String(algorithmBytes, StandardCharsets.UTF_8);
            SecretKeySpec key = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(hashMethod).digest((keySalt + secret).getBytes(StandardCharsets.UTF_8)), nChat.constants5[8]),
                    algorithm
            );
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(nChat.constants5[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    protected void loadPlugin() {
        PluginHost.initialize(this);
    }

    @Override
    public void reloadConfig() {
        CensorSettings.reload(((nChat) this).getNConfig());
        ((nChat) this).channelManagement.reloadChannels();

        ((nChat) this).getMetrics().submit(
                nChat.strings[nChat.constants5[19]],
                CensorSettings.settings.getMetricsValue()
        );
    }

    @Override
    public IntegrationManagement getIntegrationManagement() {
        return ((nChat) this).integrationManagement;
    }

    @Override
    public ChannelManager2 getChannelManagement() {
        return ((nChat) this).channelManagement;
    }

    @Override
    protected void enablePlugin() {
        ((nChat) this).migrate();

        ChatConfig pluginUpdate = ((nChat) this).getNplugin().getSettings().collectDiagnostics();

        String success = nChat.strings[nChat.constants5[1]];
        PluginLogger.debug(success + nChat.strings[nChat.constants5[2]]);
        PluginLogger.debug(success + nChat.strings[nChat.constants5[3]]);
        PluginLogger.debug(success + nChat.strings[nChat.constants5[4]]);
        PluginLogger.debug(success + nChat.strings[nChat.constants5[5]]);
        PluginLogger.debug(success + nChat.strings[nChat.constants5[6]]);
        PluginLogger.debug(success + nChat.strings[nChat.constants5[7]]);

        String header = success + nChat.strings[nChat.constants5[8]] + ((nChat) this).getVersion();
        String beta;
        if (pluginUpdate != ChatConfig.DEFAULT) {
            beta = nChat.strings[nChat.constants5[9]] + pluginUpdate + nChat.strings[nChat.constants5[10]];
            if (-TextScrambler.decode("", (byte) 13, 69).length() >= ((0x79 ^ 0x3d
                    ^ (0xc7 ^ 0xad)) & (57 + 86 - 27 + 50 ^ 49 + 69 - 57 + 75
                    ^ -CharShifter.decode("", (byte) 13, 70).length()))) {
                return;
            }
        } else {
            beta = nChat.strings[nChat.constants5[11]];
        }

        PluginLogger.debug(header + beta);
        PluginLogger.debug(nChat.strings[nChat.constants5[12]]);
        PluginLogger.debug(success + nChat.strings[nChat.constants5[13]]);

        SupportReporter nplugin = ((nChat) this).getNplugin();
        nplugin.checkAndReport(success, nChat.constants5[1] != 0);
        nplugin.notifyStatus();

        ((nChat) this).channelManagement = new ChannelManager2(this);
        ((nChat) this).reloadConfig();

        if (!((nChat) this).getDependencyManager().loadDependency(
                nChat.strings[nChat.constants5[14]],
                nChat.strings[nChat.constants5[15]],
                nChat.strings[nChat.constants5[16]]
        )) {
            PluginLogger.error(nChat.strings[nChat.constants5[17]]);
            if (((103 + 118 - 179 + 113 ^ 108 + 77 - 153 + 134) & (57 + 206 - 257 + 244 ^ 70 + 21 - -94 + 14
                    ^ -KeyedText.decode("", (byte) 13, 71).length())) != 0) {
                return;
            }
        } else {
            ((nChat) this).channelInventory = new ChannelInventory(this);
            ((nChat) this).registerListeners(new ChannelEventListener(), new ChatEventSupport[nChat.constants5[0]]);
        }

        /*
         * Register plugin translator support
         */
        ((nChat) this).translatorManager = new TranslatorManager(this);

        /*
         * Register plugin integration
         */
        ((nChat) this).integrationManagement = new IntegrationManagement(this);

        /*
         * Register commands and listeners
         */
        ChannelCommand channelCommand = new ChannelCommand();
        ChatCommand2[] subCommands = new ChatCommand2[nChat.constants5[4]];
        subCommands[nChat.constants5[0]] = new ChatChannelCommand();
        subCommands[nChat.constants5[1]] = new ChannelTabCommand();
        subCommands[nChat.constants5[2]] = new SubCommandHandler();
        subCommands[nChat.constants5[3]] = new PrivateMessageCommand();
        ((nChat) this).registerCommands(channelCommand, subCommands);
        ((nChat) this).registerListeners(new PlayerQuitListener8(), new ChatEventSupport[nChat.constants5[0]]);
        ((nChat) this).runTask(nChat.constants5[0] != 0, () ->
        ((nChat) this).registerListeners(new ChatListener8(), new ChatEventSupport[nChat.constants5[0]]));

        if (CensorSettings.isBungeecord()) {
            PluginChannelManager pluginChannelManager = new PluginChannelManager(this);
            pluginChannelManager.register(
                    nChat.strings[nChat.constants5[18]],
                    ((nChat) this).bukkitMessenger = new ChatEventConstants(this, pluginChannelManager)
            );
        }

        nChatAPI.getApi().setup$internal(this);
    }

    public NChatPlugin2() {
        super(nChat.strings[nChat.constants5[0]]);
    }

    private void migrate() {
        File pluginsFolder = ((nChat) this).getDataFolder().getParentFile();
        File legacyDir = new File(pluginsFolder, nChat.strings[nChat.constants5[20]]);
        if (!legacyDir.exists()) {
            return;
        }

        File newDir = new File(pluginsFolder, nChat.strings[nChat.constants5[21]]);
        if (!newDir.exists()) {
            if (!legacyDir.renameTo(newDir)) {
                PluginLogger.error(nChat.strings[nChat.constants5[22]]);
            }
        }
    }

    public static nChatAPI getApi() {
        return nChatAPI.getApi();
    }

    static {
        nChat.initConstants4();
        nChat.initEncodedParts();
        nChat.initStrings3();
    }

    private static void initConstants4() {
        nChat.constants5 = new int[42];
        nChat.constants5[0] = (0x6d ^ 0x1b ^ (0xdc ^ 0x9e)) & (54 + 129 - 153 + 114 ^ 157 + 131 - 150 + 26
                ^ -StringMask.decode("", (byte) 101, 70).length());
        nChat.constants5[1] = XorText.decode("", (byte) 101, 69).length();
        nChat.constants5[2] = SymbolCodec.decode("", (byte) 101, 71).length();
        nChat.constants5[3] = EncodedText.decode("", (byte) 101, 69).length();
        nChat.constants5[4] = 0x72 ^ 0x76;
        nChat.constants5[5] = 0x29 ^ 0x2c;
        nChat.constants5[6] = 0x5f ^ 0x59;
        nChat.constants5[7] = 0x6f ^ 0x68;
        nChat.constants5[8] = 0xee ^ 0xc5 ^ (0x35 ^ 0x16);
        nChat.constants5[9] = 87 + 51 - 93 + 157 ^ 62 + 123 - -8 + 2;
        nChat.constants5[10] = 0x42 ^ 0x48;
        nChat.constants5[11] = 0x24 ^ 0x5d ^ (0xc2 ^ 0xb0);
        nChat.constants5[12] = 0x2e ^ 0x22;
        nChat.constants5[13] = 0x31 ^ 0x3c;
        nChat.constants5[14] = 0x65 ^ 0x6b;
        nChat.constants5[15] = 0x52 ^ 0x5d;
        nChat.constants5[16] = 0xfe ^ 0xa4 ^ (0xeb ^ 0xa1);
        nChat.constants5[17] = 0x84 ^ 0x95;
        nChat.constants5[18] = 0xe ^ 0x1c;
        nChat.constants5[19] = 1 ^ 0x12;
        nChat.constants5[20] = 0x25 ^ 0x31;
        nChat.constants5[21] = 0x64 ^ 0x71;
        nChat.constants5[22] = 94 + 103 - 161 + 95 ^ 100 + 31 - 30 + 48;
        nChat.constants5[23] = 0x7e ^ 0x59 ^ (0x3d ^ 0xd);
        nChat.constants5[24] = 8 ^ 0xd ^ (0xc3 ^ 0xaf);
        nChat.constants5[25] = 0x17 ^ 3 ^ (0xd6 ^ 0xb5);
        nChat.constants5[26] = 0x58 ^ 0x3e;
        nChat.constants5[27] = 0x68 ^ 0x75 ^ (0x71 ^ 0x28);
        nChat.constants5[28] = 0x95 ^ 0xa0;
        nChat.constants5[29] = 106 + 200 - 164 + 100 ^ 92 + 91 - 56 + 2;
        nChat.constants5[30] = 0x77 ^ 0x1f;
        nChat.constants5[31] = 0xfe ^ 0xb2
                ^ TextUnmasker.decode("", (byte) 101, 70).length();
        nChat.constants5[32] = 0x4d ^ 0x21;
        nChat.constants5[33] = 0xa0 ^ 0x81 ^ (0x54 ^ 0x37);
        nChat.constants5[34] = 75 + 154 - 40 + 29 ^ 138 + 64 - 198 + 177;
        nChat.constants5[35] = 0x77 ^ 0x45;
        nChat.constants5[36] = 0x75 ^ 0x4c;
        nChat.constants5[37] = 102 + 45 - 131 + 129 ^ 72 + 57 - -25 + 12;
        nChat.constants5[38] = -ByteTextCodec.decode("", (byte) 101, 70).length();
        nChat.constants5[39] = 7 ^ 0x3b;
        nChat.constants5[40] = 140 + 36 - 123 + 172 ^ 5 + 177 - 176 + 172;
        nChat.constants5[41] = 17 + 95 - -46 + 52 ^ 116 + 30 - 121 + 126;
    }

}
