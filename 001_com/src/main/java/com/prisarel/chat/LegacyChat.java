package com.prisarel.chat;

import com.prisarel.chat.api.v2.nChatAPI;
import com.prisarel.chat.channel.editor.ChannelInventory;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LegacyChat extends LegacyChatPlugin {

    static String[] strings;

    static int[] constants5;

    static void initConstants4() {
        constants5 = new int[42];
        constants5[0] = (0x6d ^ 0x1b ^ (0xdc ^ 0x9e)) & (54 + 129 - 153 + 114 ^ 157 + 131 - 150 + 26 ^ -StringDecoder82.decodeShift127Alt("", (byte) 0, 65).length());
        constants5[1] = LegacyChatStringDecoder.decodeShift127("", (byte) 0, 67).length();
        constants5[2] = StringDecoder82.decodeShift1212("", (byte) 0, 71).length();
        constants5[3] = AltLowShiftDecoder.decodeShift1212("", (byte) 0, 71).length();
        constants5[4] = 0x72 ^ 0x76;
        constants5[5] = 0x29 ^ 0x2c;
        constants5[6] = 0x5f ^ 0x59;
        constants5[7] = 0x6f ^ 0x68;
        constants5[8] = 0xee ^ 0xc5 ^ (0x35 ^ 0x16);
        constants5[9] = 87 + 51 - 93 + 157 ^ 62 + 123 - -8 + 2;
        constants5[10] = 0x42 ^ 0x48;
        constants5[11] = 0x24 ^ 0x5d ^ (0xc2 ^ 0xb0);
        constants5[12] = 0x2e ^ 0x22;
        constants5[13] = 0x31 ^ 0x3c;
        constants5[14] = 0x65 ^ 0x6b;
        constants5[15] = 0x52 ^ 0x5d;
        constants5[16] = 0xfe ^ 0xa4 ^ (0xeb ^ 0xa1);
        constants5[17] = 0x84 ^ 0x95;
        constants5[18] = 0xe ^ 0x1c;
        constants5[19] = 1 ^ 0x12;
        constants5[20] = 0x25 ^ 0x31;
        constants5[21] = 0x64 ^ 0x71;
        constants5[22] = 94 + 103 - 161 + 95 ^ 100 + 31 - 30 + 48;
        constants5[23] = 0x7e ^ 0x59 ^ (0x3d ^ 0xd);
        constants5[24] = 8 ^ 0xd ^ (0xc3 ^ 0xaf);
        constants5[25] = 0x17 ^ 3 ^ (0xd6 ^ 0xb5);
        constants5[26] = 0x58 ^ 0x3e;
        constants5[27] = 0x68 ^ 0x75 ^ (0x71 ^ 0x28);
        constants5[28] = 0x95 ^ 0xa0;
        constants5[29] = 106 + 200 - 164 + 100 ^ 92 + 91 - 56 + 2;
        constants5[30] = 0x77 ^ 0x1f;
        constants5[31] = 0xfe ^ 0xb2 ^ StringDecoder17.decodeShift127Alt("", (byte) 0, 65).length();
        constants5[32] = 0x4d ^ 0x21;
        constants5[33] = 0xa0 ^ 0x81 ^ (0x54 ^ 0x37);
        constants5[34] = 75 + 154 - 40 + 29 ^ 138 + 64 - 198 + 177;
        constants5[35] = 0x77 ^ 0x45;
        constants5[36] = 0x75 ^ 0x4c;
        constants5[37] = 102 + 45 - 131 + 129 ^ 72 + 57 - -25 + 12;
        constants5[38] = -StringDecoder5.decodeShift1212("", (byte) 0, 71).length();
        constants5[39] = 7 ^ 0x3b;
        constants5[40] = 140 + 36 - 123 + 172 ^ 5 + 177 - 176 + 172;
        constants5[41] = 17 + 95 - -46 + 52 ^ 116 + 30 - 121 + 126;
    }

    static String[] encodedParts;

    ChannelManager2 channelManagement;
    ChatEventConstants bukkitMessenger;
    ChannelInventory channelInventory;
    LegacyChatEventListener translatorManager;
    IntegrationManagement integrationManagement;

    public LegacyChat() {
        super(strings[constants5[0]]);
    }

    static void initEncodedParts() {
        String u = new Exception().getStackTrace()[constants5[0]].getFileName();
        encodedParts = u.substring(u.indexOf(StringDecoder82.decodeShift1212Alt("", (byte) 76, 70)) + constants5[1], u.lastIndexOf(LegacyStringDecoder3.decodeShift949("", (byte) 76, 68))).split(StringDecoder5.decodeShift949Alt("", (byte) 76, 69));
    }

    final void migrate() {
        File parent = getDataFolder().getParentFile();
        File oldNchatApi = new File(parent, strings[constants5[20]]);
        if (oldNchatApi.exists()) {
            File currentApiPath = new File(parent, strings[constants5[21]]);
            if (!currentApiPath.exists()) {
                if (!oldNchatApi.renameTo(currentApiPath)) {
                    LegacyChatMessenger.error(strings[constants5[22]]);
                }
            }
        }
    }

    @Override
    public void reloadConfig() {
        BungeeSupport.load(getNConfig());
        channelManagement.reloadChannels();
        getMetrics().addChart(strings[constants5[19]], BungeeSupport.settings.getMetricsValue());
    }

    @Override
    protected void enablePlugin() {
        migrate();
        LegacyChatConfig diagnostic = getNplugin().getSettings().getChatConfig();
        String prefix = strings[constants5[1]];
        LegacyChatMessenger.debug(prefix + strings[constants5[2]]);
        LegacyChatMessenger.debug(prefix + strings[constants5[3]]);
        LegacyChatMessenger.debug(prefix + strings[constants5[4]]);
        LegacyChatMessenger.debug(prefix + strings[constants5[5]]);
        LegacyChatMessenger.debug(prefix + strings[constants5[6]]);
        LegacyChatMessenger.debug(prefix + strings[constants5[7]]);
        LegacyChatMessenger.debug(prefix + strings[constants5[8]] + getVersion() + (diagnostic != LegacyChatConfig.DEFAULT ? (strings[constants5[9]] + diagnostic + strings[constants5[10]]) : strings[constants5[11]]));
        LegacyChatMessenger.debug(strings[constants5[12]]);
        LegacyChatMessenger.debug(prefix + strings[constants5[13]]);

        SupportReporter nplugin = getNplugin();
        nplugin.checkAndReport(prefix, constants5[1] != 0);
        nplugin.notifyStatus();
        channelManagement = new ChannelManager2(this);
        reloadConfig();

        if (!getDependencyManager().loadDependency(strings[constants5[14]], strings[constants5[15]], strings[constants5[16]])) {
            LegacyChatMessenger.error(strings[constants5[17]]);
        } else {
            channelInventory = new ChannelInventory(this);
            registerListeners(new ChatJoinListener());
        }

        translatorManager = new LegacyChatEventListener(this);
        integrationManagement = new IntegrationManagement(this);
        registerCommands(new LegacyChannelCommand(), new ChatChannelCommand(), new PrivateMessageCommand2(), new LegacyIgnoreCommand(), new LegacyPrivateMessageCommand());
        registerListeners(new PlayerQuitListener());

        runTask(constants5[0] != 0, () -> registerListeners(new ChatListener8()));

        if (BungeeSupport.isBungeecord()) {
            LegacyChannelManager pluginChannelManager = new LegacyChannelManager(this);
            pluginChannelManager.registerChannel(strings[constants5[18]], bukkitMessenger = new ChatEventConstants(this, pluginChannelManager));
        }

        getApi().setup$internal(this);
    }

    @Override
    protected void disablePlugin() {
        LegacyPluginHost.stop(this);
    }

    @Override
    protected void loadPlugin() {
        LegacyPluginHost.start(this);
    }

    public ChannelManager2 getChannelManagement() {
        return channelManagement;
    }

    public ChatEventConstants getBukkitMessenger() {
        return bukkitMessenger;
    }

    public ChannelInventory getChannelInventory() {
        return channelInventory;
    }

    public LegacyChatEventListener getTranslatorManager() {
        return translatorManager;
    }

    public IntegrationManagement getIntegrationManagement() {
        return integrationManagement;
    }

    static void initStrings3() {
        strings = new String[constants5[23]];
        strings[constants5[0]] = decryptWithFixedKey(encodedParts[constants5[0]], encodedParts[constants5[1]], 2271652578106048755L);
        strings[constants5[1]] = decryptWithCallerKey(encodedParts[constants5[2]], encodedParts[constants5[3]], 6559169767816612521L);
        strings[constants5[2]] = decryptWithFixedKey(encodedParts[constants5[4]], encodedParts[constants5[5]], -3829255174647643876L);
        strings[constants5[3]] = decryptWithFixedKey(encodedParts[constants5[6]], encodedParts[constants5[7]], 1627330919530736389L);
        strings[constants5[4]] = decryptWithFixedKey(encodedParts[constants5[8]], encodedParts[constants5[9]], -6325654145269584761L);
        strings[constants5[5]] = decryptWithCallerKey(encodedParts[constants5[10]], encodedParts[constants5[11]], 7884570561598956841L);
        strings[constants5[6]] = decryptWithCallerKey(encodedParts[constants5[12]], encodedParts[constants5[13]], -6086460397223975221L);
        strings[constants5[7]] = decryptWithCallerKey(encodedParts[constants5[14]], encodedParts[constants5[15]], -2888120351494988909L);
        strings[constants5[8]] = decryptWithFixedKey(encodedParts[constants5[16]], encodedParts[constants5[17]], 2067315876925992312L);
        strings[constants5[9]] = decryptWithFixedKey(encodedParts[constants5[18]], encodedParts[constants5[19]], 7607746970471727769L);
        strings[constants5[10]] = decryptWithFixedKey(LegacyChatStringDecoder.decodeShift949("", (byte) 11, 68), StringDecoderB.decodeShift127Alt("", (byte) 11, 65), 8404084283402602400L);
        strings[constants5[11]] = decryptWithCallerKey(StringShiftDecoder2.decodeOffset1212("", (byte) 11, 71), StringShiftDecoder.decodeShiftMinus127Alt("", (byte) 11, 65), 6771496379763766575L);
        strings[constants5[12]] = decryptWithCallerKey(StringDecoderB.decodeShift127("", (byte) 11, 67), StringDecoder12.decodeByOffset1212("", (byte) 11, 68), 2101743299270446718L);
        strings[constants5[13]] = decryptWithCallerKey(AltStringDecoder.decodeAscii("", (byte) 11, 67), StringShiftDecoder.decodeShiftMinus1212("", (byte) 11, 70), -7184648903578430139L);
        strings[constants5[14]] = decryptWithFixedKey(StringDecoder5.decodeShift1212("", (byte) 11, 71), StringDecoder18.decodeShiftAlt1212("", (byte) 11, 71), -4014265108844842028L);
        strings[constants5[15]] = decryptWithFixedKey(OldStringDecoder.decodeShift949("", (byte) 11, 68), StringDecoder12.decodeByOffset127Alt("", (byte) 11, 67), 6568147717512860784L);
        strings[constants5[16]] = decryptWithFixedKey(StringCipher9.decodeOffset127Alt("", (byte) 11, 65), StringDecoderA.decodeMid("", (byte) 11, 69), -6207844945817983626L);
        strings[constants5[17]] = decryptWithFixedKey(StringDecoder13.decodeShift127("", (byte) 11, 65), LegacyChatStringDecoder.decodeShift127Alt("", (byte) 11, 65), -3055869712818457926L);
        strings[constants5[18]] = decryptWithFixedKey(AltStringDecoder.decodeMid("", (byte) 11, 68), StringCipher9.decodeOffset127("", (byte) 11, 67), -3927736973275846025L);
        strings[constants5[19]] = decryptWithFixedKey(StringDecoderE.decodeOffset127("", (byte) 11, 67), StringCipher9.decodeOffset127Alt("", (byte) 11, 65), 4574499246410348966L);
        strings[constants5[20]] = decryptWithFixedKey(StringCipher9.decodeOffset127Alt("", (byte) 11, 65), StringDecoderB.decodeMid("", (byte) 11, 68), 3579492343353471853L);
        strings[constants5[21]] = decryptWithFixedKey(ByteStringDecoder.decodeShift949("", (byte) 11, 68), AltStringDecoder.decodeHighAlt("", (byte) 11, 71), 3652464131168826852L);
        strings[constants5[22]] = decryptWithFixedKey(StringDecoder13.decodeShift1212Alt("", (byte) 11, 70), PackedStringDecoder.decodeHighAlt("", (byte) 11, 71), -3096456555327164112L);
        encodedParts = null;
    }

    public static nChatAPI getApi() {
        return nChatAPI.getApi();
    }

    // Unmasks the input with a seed mixed with the caller's class name, then decrypts it with a key derived from the original seed.
    public static String decryptWithCallerKey(String input, String key, long seed) {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StackTraceElement caller = stackTrace[constants5[2]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long originalSeed = seed;
            seed = seed ^ (input.length() % constants5[5] + (className != null ? className : "").hashCode());
            char[] decoded = new char[input.length()];

            int index = constants5[38];
            for (char c : input.toCharArray()) {
                index++;
                decoded[index] = (char) (int) (c ^ index ^ seed);
            }
            Charset utf8 = StandardCharsets.UTF_8;
            byte[] digestName = new byte[constants5[3]];
            digestName[constants5[1]] = (byte) constants5[27];
            digestName[constants5[2]] = (byte) constants5[28];
            new String(digestName, utf8);
            String inputString = new String(decoded);
            digestName[constants5[0]] = (byte) constants5[31];
            String digest = new String(digestName, utf8);
            byte[] cipherName = new byte[constants5[3]];
            cipherName[constants5[2]] = (byte) constants5[40];
            cipherName[constants5[0]] = (byte) constants5[27];
            cipherName[constants5[1]] = (byte) constants5[41];
            String cipher = new String(cipherName, utf8);

            SecretKeySpec originalKey = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance(digest).digest((originalSeed + key).getBytes(utf8)),
                    constants5[8]), cipher);
            Cipher c2 = Cipher.getInstance(cipher);
            c2.init(constants5[2], originalKey);

            return new String(c2.doFinal(Base64.getDecoder().decode(inputString.getBytes(utf8))), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Strips the padding encoded in the input's digits, then decrypts the rest with a key derived from the seed.
    public static String decryptWithFixedKey(String input, String key, long seed) {
        try {
            byte[] chunk1 = new byte[constants5[8]];
            Charset utf8 = StandardCharsets.UTF_8;
            chunk1[constants5[5]] = (byte) constants5[24];
            chunk1[constants5[3]] = (byte) constants5[25];
            byte[] ciphersub = new byte[constants5[3]];
            chunk1[constants5[4]] = (byte) constants5[26];
            ciphersub[constants5[1]] = (byte) constants5[27];
            ciphersub[constants5[2]] = (byte) constants5[28];
            chunk1[constants5[6]] = (byte) constants5[29];
            chunk1[constants5[7]] = (byte) constants5[30];
            new String(ciphersub, utf8);
            ciphersub[constants5[0]] = (byte) constants5[31];
            String digest = new String(ciphersub, utf8);
            chunk1[constants5[1]] = (byte) constants5[32];
            chunk1[constants5[0]] = (byte) constants5[33];
            chunk1[constants5[2]] = (byte) constants5[34];
            String cipher = new String(chunk1, utf8);
            SecretKeySpec originalKey = new SecretKeySpec(MessageDigest.getInstance(digest).digest((seed + key).getBytes(utf8)), cipher);
            Cipher c2 = Cipher.getInstance(cipher);
            c2.init(constants5[2], originalKey);
            String inputString = input;
            int inputStringLength = input.length();
            char[] generateKey = new char[constants5[2]];
            generateKey[constants5[0]] = (char) constants5[35];
            generateKey[constants5[1]] = (char) constants5[36];
            String rand = new String(generateKey);
            int t = constants5[37];
            boolean b = inputString.charAt(inputStringLength + inputStringLength * constants5[38]) == (char) (constants5[39] / (Integer.parseInt(rand) + constants5[1]) * constants5[10] + constants5[9]) + t;
            int longSuffix = constants5[2];
            int shortSuffix = longSuffix - constants5[1];
            int suffixLength = b ? longSuffix : shortSuffix;
            int start = Integer.parseInt(inputString.substring(inputString.length() - suffixLength));
            double unusedValue = 25.6737373474;
            String substring = inputString.substring(start);
            input.length();
            return new String(c2.doFinal(Base64.getDecoder().decode(substring.substring(constants5[1], substring.length() - suffixLength).getBytes(utf8))), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        initConstants4();
        initEncodedParts();
        initStrings3();
    }

}
