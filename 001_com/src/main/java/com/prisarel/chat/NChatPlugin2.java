/*
 * Boots the chat plugin and wires its parts together: enablePlugin migrates the data folder,
 * prints a startup banner, builds channel management, reloads config, loads a dependency, then
 * creates the translator, integration, commands and listeners, and finally hands itself to the
 * public API. Shared state lives in LegacyChat fields (channelManagement, channelInventory,
 * integrationManagement, bukkitMessenger), which the getters return. All string and index lookups
 * go through the static tables LegacyChat.strings and LegacyChat.constants5. The static
 * initializer fills those tables before any instance exists. decryptString turns an encoded,
 * salted text back into plain text with a key derived from a secret.
 */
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

public class NChatPlugin2 extends LegacyChatPlugin {

    private static String[] stringPool;
    private LegacyChatEventListener pluginStatus;
    private IntegrationManagement integrationManager;
    private static String[] stringCache;
    private ChatEventConstants bungeeListener;
    private ChannelManager2 channelManager;
    private ChannelInventory channelInventory;
    private static int[] intPool;

    @Override
    public ChannelInventory getChannelInventory() {
        // Assigned in enablePlugin only when the dependency loads, so callers may see it unset if
        // that load fails.
        return ((LegacyChat) this).channelInventory;
    }

    /*
     * Unmasks the characters with a salt bound to the calling class, then decrypts the Base64 payload.
     */
    public static String decryptString(String encoded, String secret, long salt) {
        try {
            // The class name from this stack frame feeds the character mask below, so the result
            // depends on which class calls in, not only on the arguments.
            StackTraceElement element = Thread.currentThread().getStackTrace()[LegacyChat.constants5[2]];
            element.getLineNumber();
            String className = element.getClassName();
            long keySalt = salt;
            int lengthMod = encoded.length() % LegacyChat.constants5[5];
            // The mask mixes the caller's salt with the input length (modulo a table value) and
            // the caller class name's hash, with a null class name counting as an empty string.
            salt = salt ^ (lengthMod + (className != null ? className : "").hashCode());
            char[] chars = new char[encoded.length()];
            int index = LegacyChat.constants5[38];
            // Each character is XORed with its position and the mixed salt; the pre-increment
            // means the counter advances before it is used for each character.
            for (char ch : encoded.toCharArray()) {
                chars[++index] = (char) (ch ^ index ^ salt);
                if (((133 + 18 - 71 + 68 ^ 74 + 77 - 117 + 165) & (177 + 84 - 73 + 54 ^ 129 + 36 - 16 + 12
                        ^ -StringMask.unmask("", (byte) 96, 65).length())) >= (0x30 ^ 1 ^ (0x6e ^ 0x5b))) {
                    return null;
                }
            }
            encoded = new String(chars);
            // The digest and cipher names are built byte by byte from constants5 entries, not
            // written as text.
            byte[] hashMethodBytes = new byte[LegacyChat.constants5[3]];
            hashMethodBytes[LegacyChat.constants5[1]] = (byte) LegacyChat.constants5[27];
            hashMethodBytes[LegacyChat.constants5[2]] = (byte) LegacyChat.constants5[28];
            hashMethodBytes[LegacyChat.constants5[0]] = (byte) LegacyChat.constants5[31];
            String hashMethod = new String(hashMethodBytes, StandardCharsets.UTF_8);
            byte[] algorithmBytes = new byte[LegacyChat.constants5[3]];
            algorithmBytes[LegacyChat.constants5[2]] = (byte) LegacyChat.constants5[40];
            algorithmBytes[LegacyChat.constants5[0]] = (byte) LegacyChat.constants5[27];
            algorithmBytes[LegacyChat.constants5[1]] = (byte) LegacyChat.constants5[41];
            String algorithm = new String(algorithmBytes, StandardCharsets.UTF_8);
            // The key is the digest of the original, unmixed salt followed by the secret, cut or
            // padded by Arrays.copyOf to a table-defined length.
            SecretKeySpec key = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(hashMethod).digest((keySalt + secret).getBytes(StandardCharsets.UTF_8)), LegacyChat.constants5[8]),
                    algorithm
            );
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(LegacyChat.constants5[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, such as bad Base64, an unknown algorithm or a wrong key, is printed and
            // turned into a null result, so callers must handle null.
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    protected void loadPlugin() {
        // Runs before enablePlugin and only passes this instance to PluginHost.
        PluginHost.initialize(this);
    }

    @Override
    public void reloadConfig() {
        // Settings are reloaded first because the metrics chart below reads
        // BungeeSupport.settings. channelManagement must already exist, which enablePlugin ensures
        // before it calls this.
        BungeeSupport.reload(((LegacyChat) this).getNConfig());
        ((LegacyChat) this).channelManagement.reloadChannels();

        ((LegacyChat) this).getMetrics().addChart(
                LegacyChat.strings[LegacyChat.constants5[19]],
                BungeeSupport.settings.getMetricsValue()
        );
    }

    @Override
    public IntegrationManagement getIntegrationManagement() {
        return ((LegacyChat) this).integrationManagement;
    }

    @Override
    public ChannelManager2 getChannelManagement() {
        return ((LegacyChat) this).channelManagement;
    }

    @Override
    protected void enablePlugin() {
        ((LegacyChat) this).migrate();

        LegacyChatConfig pluginUpdate = ((LegacyChat) this).getNplugin().getSettings().getChatConfig();

        // Every banner line begins with this same prefix string.
        String success = LegacyChat.strings[LegacyChat.constants5[1]];
        LegacyChatMessenger.debug(success + LegacyChat.strings[LegacyChat.constants5[2]]);
        LegacyChatMessenger.debug(success + LegacyChat.strings[LegacyChat.constants5[3]]);
        LegacyChatMessenger.debug(success + LegacyChat.strings[LegacyChat.constants5[4]]);
        LegacyChatMessenger.debug(success + LegacyChat.strings[LegacyChat.constants5[5]]);
        LegacyChatMessenger.debug(success + LegacyChat.strings[LegacyChat.constants5[6]]);
        LegacyChatMessenger.debug(success + LegacyChat.strings[LegacyChat.constants5[7]]);

        String header = success + LegacyChat.strings[LegacyChat.constants5[8]] + ((LegacyChat) this).getVersion();
        String beta;
        // A non-default chat config puts its value between two fixed strings in the banner; the
        // default config uses one fixed string instead.
        if (pluginUpdate != LegacyChatConfig.DEFAULT) {
            beta = LegacyChat.strings[LegacyChat.constants5[9]] + pluginUpdate + LegacyChat.strings[LegacyChat.constants5[10]];
            if (-TextScrambler.decode("", (byte) 13, 69).length() >= ((0x79 ^ 0x3d
                    ^ (0xc7 ^ 0xad)) & (57 + 86 - 27 + 50 ^ 49 + 69 - 57 + 75
                    ^ -CharShifter.decode("", (byte) 13, 70).length()))) {
                return;
            }
        } else {
            beta = LegacyChat.strings[LegacyChat.constants5[11]];
        }

        LegacyChatMessenger.debug(header + beta);
        LegacyChatMessenger.debug(LegacyChat.strings[LegacyChat.constants5[12]]);
        LegacyChatMessenger.debug(success + LegacyChat.strings[LegacyChat.constants5[13]]);

        SupportReporter nplugin = ((LegacyChat) this).getNplugin();
        // Gets the banner prefix and a flag derived from a table entry being non-zero.
        nplugin.checkAndReport(success, LegacyChat.constants5[1] != 0);
        nplugin.notifyStatus();

        ((LegacyChat) this).channelManagement = new ChannelManager2(this);
        ((LegacyChat) this).reloadConfig();

        // The channel inventory and its ChannelEventListener are set up only when this dependency
        // loads; on failure an error is logged and they are skipped.
        if (!((LegacyChat) this).getDependencyManager().loadDependency(
                LegacyChat.strings[LegacyChat.constants5[14]],
                LegacyChat.strings[LegacyChat.constants5[15]],
                LegacyChat.strings[LegacyChat.constants5[16]]
        )) {
            LegacyChatMessenger.error(LegacyChat.strings[LegacyChat.constants5[17]]);
            if (((103 + 118 - 179 + 113 ^ 108 + 77 - 153 + 134) & (57 + 206 - 257 + 244 ^ 70 + 21 - -94 + 14
                    ^ -KeyedText.decode("", (byte) 13, 71).length())) != 0) {
                return;
            }
        } else {
            ((LegacyChat) this).channelInventory = new ChannelInventory(this);
            ((LegacyChat) this).registerListeners(new ChannelEventListener(), new ChatEventSupport[LegacyChat.constants5[0]]);
        }

        /*
         * Register plugin translator support
         */
        ((LegacyChat) this).translatorManager = new LegacyChatEventListener(this);

        /*
         * Register plugin integration
         */
        ((LegacyChat) this).integrationManagement = new IntegrationManagement(this);

        /*
         * Register commands and listeners
         */
        LegacyChannelCommand channelCommand = new LegacyChannelCommand();
        // The array length and slot indices come from constants5; the four commands fill slots in
        // the order shown and are registered under channelCommand.
        LegacyChatCommand2[] subCommands = new LegacyChatCommand2[LegacyChat.constants5[4]];
        subCommands[LegacyChat.constants5[0]] = new ChatChannelCommand();
        subCommands[LegacyChat.constants5[1]] = new ChannelTabCommand();
        subCommands[LegacyChat.constants5[2]] = new SubCommandHandler();
        subCommands[LegacyChat.constants5[3]] = new LegacyPrivateMessageCommand();
        ((LegacyChat) this).registerCommands(channelCommand, subCommands);
        ((LegacyChat) this).registerListeners(new PlayerQuitListener(), new ChatEventSupport[LegacyChat.constants5[0]]);
        ((LegacyChat) this).runTask(LegacyChat.constants5[0] != 0, () ->
        ((LegacyChat) this).registerListeners(new ChatListener8(), new ChatEventSupport[LegacyChat.constants5[0]]));

        // Only in BungeeCord mode is a plugin messaging channel registered; its handler is also
        // stored as bukkitMessenger for later use.
        if (BungeeSupport.isBungeecord()) {
            LegacyChannelManager pluginChannelManager = new LegacyChannelManager(this);
            pluginChannelManager.registerChannel(
                    LegacyChat.strings[LegacyChat.constants5[18]],
                    ((LegacyChat) this).bukkitMessenger = new ChatEventConstants(this, pluginChannelManager)
            );
        }

        // Called last, so the API gets an instance whose managers and listeners are already
        // created.
        nChatAPI.getApi().setup$internal(this);
    }

    public NChatPlugin2() {
        // The plugin name comes from the string table, which the static initializer fills before
        // any constructor runs.
        super(LegacyChat.strings[LegacyChat.constants5[0]]);
    }

    private void migrate() {
        // The legacy and new folders are both looked up next to this plugin's data folder, in the
        // shared plugins directory.
        File pluginsFolder = ((LegacyChat) this).getDataFolder().getParentFile();
        File legacyDir = new File(pluginsFolder, LegacyChat.strings[LegacyChat.constants5[20]]);
        if (!legacyDir.exists()) {
            return;
        }

        File newDir = new File(pluginsFolder, LegacyChat.strings[LegacyChat.constants5[21]]);
        // If the new folder already exists nothing is moved and no error is shown; only a failed
        // rename is reported.
        if (!newDir.exists()) {
            if (!legacyDir.renameTo(newDir)) {
                LegacyChatMessenger.error(LegacyChat.strings[LegacyChat.constants5[22]]);
            }
        }
    }

    public static nChatAPI getApi() {
        // Static shortcut to the same singleton that enablePlugin sets up.
        return nChatAPI.getApi();
    }

    static {
        // constants5 is filled first because lookups into the string table and other arrays index
        // through it.
        LegacyChat.initConstants4();
        LegacyChat.initEncodedParts();
        LegacyChat.initStrings3();
    }

    private static void initConstants4() {
        // Holds 42 index and byte values; entries are read across this class for array sizes,
        // string indices, cipher modes and key lengths, so reordering or changing any entry shifts
        // those lookups.
        LegacyChat.constants5 = new int[42];
        LegacyChat.constants5[0] = (0x6d ^ 0x1b ^ (0xdc ^ 0x9e)) & (54 + 129 - 153 + 114 ^ 157 + 131 - 150 + 26
                ^ -StringMask.decode("", (byte) 101, 70).length());
        LegacyChat.constants5[1] = XorText.decode("", (byte) 101, 69).length();
        LegacyChat.constants5[2] = SymbolCodec.decode("", (byte) 101, 71).length();
        LegacyChat.constants5[3] = LegacyEncodedText.decode("", (byte) 101, 69).length();
        LegacyChat.constants5[4] = 0x72 ^ 0x76;
        LegacyChat.constants5[5] = 0x29 ^ 0x2c;
        LegacyChat.constants5[6] = 0x5f ^ 0x59;
        LegacyChat.constants5[7] = 0x6f ^ 0x68;
        LegacyChat.constants5[8] = 0xee ^ 0xc5 ^ (0x35 ^ 0x16);
        LegacyChat.constants5[9] = 87 + 51 - 93 + 157 ^ 62 + 123 - -8 + 2;
        LegacyChat.constants5[10] = 0x42 ^ 0x48;
        LegacyChat.constants5[11] = 0x24 ^ 0x5d ^ (0xc2 ^ 0xb0);
        LegacyChat.constants5[12] = 0x2e ^ 0x22;
        LegacyChat.constants5[13] = 0x31 ^ 0x3c;
        LegacyChat.constants5[14] = 0x65 ^ 0x6b;
        LegacyChat.constants5[15] = 0x52 ^ 0x5d;
        LegacyChat.constants5[16] = 0xfe ^ 0xa4 ^ (0xeb ^ 0xa1);
        LegacyChat.constants5[17] = 0x84 ^ 0x95;
        LegacyChat.constants5[18] = 0xe ^ 0x1c;
        LegacyChat.constants5[19] = 1 ^ 0x12;
        LegacyChat.constants5[20] = 0x25 ^ 0x31;
        LegacyChat.constants5[21] = 0x64 ^ 0x71;
        LegacyChat.constants5[22] = 94 + 103 - 161 + 95 ^ 100 + 31 - 30 + 48;
        LegacyChat.constants5[23] = 0x7e ^ 0x59 ^ (0x3d ^ 0xd);
        LegacyChat.constants5[24] = 8 ^ 0xd ^ (0xc3 ^ 0xaf);
        LegacyChat.constants5[25] = 0x17 ^ 3 ^ (0xd6 ^ 0xb5);
        LegacyChat.constants5[26] = 0x58 ^ 0x3e;
        LegacyChat.constants5[27] = 0x68 ^ 0x75 ^ (0x71 ^ 0x28);
        LegacyChat.constants5[28] = 0x95 ^ 0xa0;
        LegacyChat.constants5[29] = 106 + 200 - 164 + 100 ^ 92 + 91 - 56 + 2;
        LegacyChat.constants5[30] = 0x77 ^ 0x1f;
        LegacyChat.constants5[31] = 0xfe ^ 0xb2
                ^ TextUnmasker.decode("", (byte) 101, 70).length();
        LegacyChat.constants5[32] = 0x4d ^ 0x21;
        LegacyChat.constants5[33] = 0xa0 ^ 0x81 ^ (0x54 ^ 0x37);
        LegacyChat.constants5[34] = 75 + 154 - 40 + 29 ^ 138 + 64 - 198 + 177;
        LegacyChat.constants5[35] = 0x77 ^ 0x45;
        LegacyChat.constants5[36] = 0x75 ^ 0x4c;
        LegacyChat.constants5[37] = 102 + 45 - 131 + 129 ^ 72 + 57 - -25 + 12;
        LegacyChat.constants5[38] = -ByteTextCodec.decode("", (byte) 101, 70).length();
        LegacyChat.constants5[39] = 7 ^ 0x3b;
        LegacyChat.constants5[40] = 140 + 36 - 123 + 172 ^ 5 + 177 - 176 + 172;
        LegacyChat.constants5[41] = 17 + 95 - -46 + 52 ^ 116 + 30 - 121 + 126;
    }

}
