package com.prisarel.chat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class LegacyChatCommandHandler implements TabCompleter, ChatPlayerWrapper, CommandExecutor {

    // keys of senders whose command is currently being handled
    static final Set<String> runningSenders;
    static String[] messages;
    static String[] encryptedKeys;
    static int[] constants;
    PluginCommand command;
    @NonNull
    final LegacyChatCommand2<?> config;

    static {
        initConstants();
        loadKeySource();
        initMessages();
        runningSenders = new HashSet<>();
    }

    // the encrypted key material is stored in the class file's source file name
    static void loadKeySource() {
        Exception ex = new Exception();
        String trace = ex.getStackTrace()[constants[1]].getFileName();
        int start = trace.indexOf(LengthProbeA2.decodeOffset1212("", (byte)68, 70)) + constants[0];
        int end = trace.lastIndexOf(StringDecoder18.unshiftChars949("", (byte)68, 68));
        String encoded = trace.substring(start, end);
        encryptedKeys = encoded.split(OldStringDecoder.decodeOffset127A("", (byte)68, 65));
    }

    public LegacyChatCommandHandler(@NonNull LegacyChatCommand2<?> config) {
        if (config == null) {
            throw new NullPointerException(messages[constants[12]]);
        }

        this.config = config;
    }

    static void initMessages() {
        messages = new String[constants[13]];
        messages[constants[1]] = decryptMessage(encryptedKeys[constants[1]], encryptedKeys[constants[0]], -1023448118936548703L);
        messages[constants[0]] = decryptMessageV2(encryptedKeys[constants[2]], encryptedKeys[constants[3]], -3678837337344401549L);
        messages[constants[2]] = decryptMessage(encryptedKeys[constants[4]], encryptedKeys[constants[5]], -6310383463409609778L);
        messages[constants[3]] = decryptMessage(encryptedKeys[constants[6]], encryptedKeys[constants[7]], 1777893175491989450L);
        messages[constants[4]] = decryptMessage(encryptedKeys[constants[8]], encryptedKeys[constants[9]], -8288035449810281116L);
        messages[constants[5]] = decryptMessage(encryptedKeys[constants[10]], encryptedKeys[constants[11]], -2363406560248019307L);
        messages[constants[6]] = decryptMessageV2(encryptedKeys[constants[12]], encryptedKeys[constants[13]], 1508281146669580585L);
        messages[constants[7]] = decryptMessage(encryptedKeys[constants[14]], encryptedKeys[constants[15]], -7546228408746538934L);
        messages[constants[8]] = decryptMessage(encryptedKeys[constants[16]], encryptedKeys[constants[17]], 3128109311814518310L);
        messages[constants[9]] = decryptMessageV2(encryptedKeys[constants[18]], encryptedKeys[constants[19]], -7453618962027566836L);
        messages[constants[10]] = decryptMessage(encryptedKeys[constants[20]], encryptedKeys[constants[21]], 3397918083249011491L);
        messages[constants[11]] = decryptMessage(encryptedKeys[constants[22]], encryptedKeys[constants[23]], -5391515813715487653L);
        messages[constants[12]] = decryptMessage(StringDecoder12.decodeByOffset949("", (byte)14, 68), ByteCountProbe.decodeFirst("", (byte)14, 65), 2359177588226512979L);
        encryptedKeys = null;
    }

    public static String decryptMessageV2(String encrypted, String salt, long key) {
        try {
            Charset charset = StandardCharsets.UTF_8;
            byte[] cipherNameBytes = new byte[constants[8]];
            cipherNameBytes[constants[5]] = (byte) constants[24];
            cipherNameBytes[constants[3]] = (byte) constants[25];
            cipherNameBytes[constants[4]] = (byte) constants[26];
            cipherNameBytes[constants[6]] = (byte) constants[29];
            cipherNameBytes[constants[7]] = (byte) constants[30];
            cipherNameBytes[constants[0]] = (byte) constants[32];
            cipherNameBytes[constants[1]] = (byte) constants[33];
            cipherNameBytes[constants[2]] = (byte) constants[34];
            String cipherAlgorithm = new String(cipherNameBytes, charset);
            byte[] hashNameBytes = new byte[constants[3]];
            hashNameBytes[constants[0]] = (byte) constants[27];
            hashNameBytes[constants[2]] = (byte) constants[28];
            hashNameBytes[constants[1]] = (byte) constants[31];
            String hashingAlgorithm = new String(hashNameBytes, charset);
            byte[] digest = MessageDigest.getInstance(hashingAlgorithm)
                    .digest((key + salt).getBytes(charset));
            SecretKeySpec keySpec = new SecretKeySpec(digest, cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], keySpec);
            int tagLength = encrypted.length();
            char[] hintChars = new char[constants[2]];
            hintChars[constants[1]] = (char) constants[35];
            hintChars[constants[0]] = (char) constants[36];
            String hintStr = new String(hintChars);
            int pivot = constants[37];
            // the leading character selects the width of the numeric suffix
            boolean wideSuffix = encrypted.charAt(tagLength + tagLength * constants[38])
                    == (char) (constants[39] / (Integer.parseInt(hintStr) + constants[0]) * constants[10] + constants[9]) + pivot;
            int wide = constants[2];
            int narrow = wide - constants[0];
            int trim = wideSuffix ? wide : narrow;
            int len = encrypted.length();
            String numberWithSep = encrypted.substring(len - trim);
            int index = Integer.parseInt(numberWithSep);
            encrypted = encrypted.substring(index);
            int b64Start = constants[0];
            int b64End = encrypted.length() - trim;
            String base64Str = encrypted.substring(b64Start, b64End);
            byte[] decoded = Base64.getDecoder()
                    .decode(base64Str.getBytes(charset));
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    final PluginCommand createCommand() {
        try {
            Constructor<?> constructor = ReflectionUtil.findConstructor(PluginCommand.class, new Class[]{String.class, Plugin.class});
            PluginCommand cmd = (PluginCommand) constructor.newInstance(config.getCommand(), config.getPlugin().original());
            cmd.setAliases(config.getCompletions());
            String usage = config.getUsage();
            cmd.setDescription(usage == null ? messages[constants[10]] : usage);
            cmd.setExecutor(this);
            cmd.setTabCompleter(this);
            return cmd;
        } catch (Exception e) {
            LegacyChatMessenger.logException(messages[constants[11]] + e.getLocalizedMessage(), e);
        }
        return null;
    }



    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (config == null) {
            return constants[0] != 0;
        } else {
            String senderName = sender.getName();
            if (sender instanceof Player && !CooldownManager.checkCooldown(senderName, messages[constants[1]], this.config.getTimeout())) {
                return constants[0] != 0;
            } else {
                String usage = messages[constants[0]] + senderName.toLowerCase();
                boolean isAsync = this.config.isAsync();
                if (isAsync && runningSenders.contains(usage)) {
                    return constants[0] != 0;
                } else {
                    try {
                        if (isAsync) {
                            runningSenders.add(usage);
                        }

                        MessageSender6 user;
                        if (sender instanceof Player) {
                            user = SharedServerAccess.getSender(sender);
                        } else {
                            user = SharedServerAccess.getUser(sender);
                        }

                        this.config.execute(user, label, args);
                    } finally {
                        runningSenders.remove(usage);
                    }

                    return constants[0] != 0;
                }
            }
        }
    }

    static void initConstants() {
        constants = new int[42];
        constants[0] = LegacyStringDecoder.decodeHigh("", (byte)87, 70).length();
        constants[1] = (0xeb ^ 0xb0) & ~(0xc6 ^ 0x9d);
        constants[2] = StringDecoder16.decodeShift1212("", (byte)87, 71).length();
        constants[3] = ByteCountProbe.decodeFourth("", (byte)87, 69).length();
        constants[4] = 0x72 ^ 5 ^ (0xde ^ 0xad);
        constants[5] = 0x9a ^ 0x9f;
        constants[6] = 85 + 130 - 179 + 105 ^ 103 + 65 - 93 + 64;
        constants[7] = 0x3b ^ 0x2f ^ (0xa0 ^ 0xb3);
        constants[8] = 24 + 170 - 60 + 46 ^ 47 + 9 - -56 + 76;
        constants[9] = 0x64 ^ 0x6d;
        constants[10] = 0x4a ^ 0x40;
        constants[11] = 48 + 76 - 93 + 125 ^ 46 + 128 - 30 + 7;
        constants[12] = 0x11 ^ 0x55 ^ (0x32 ^ 0x7a);
        constants[13] = 99 + 78 - 60 + 38 ^ 95 + 64 - 26 + 17;
        constants[14] = 0x90 ^ 0x9e;
        constants[15] = 0x7b ^ 0x74;
        constants[16] = 0x92 ^ 0x82;
        constants[17] = 0xf2 ^ 0x85 ^ (0xdd ^ 0xbb);
        constants[18] = 0x5d ^ 0x4f;
        constants[19] = 127 + 144 - 132 + 21 ^ 177 + 16 - 99 + 85;
        constants[20] = StringDecoder20.decodeOffset127("", (byte)87, 67).length() ^ (0x4c ^ 0x5b);
        constants[21] = 0xca ^ 0x95 ^ (0x16 ^ 0x5c);
        constants[22] = 0x8d ^ 0x9b;
        constants[23] = 73 + 91 - 127 + 138 ^ 134 + 16 - 139 + 173;
        constants[24] = 0x40 ^ 0x29;
        constants[25] = 0xdc ^ 0xab;
        constants[26] = 0xc8 ^ 0x8d ^ (0x77 ^ 0x54);
        constants[27] = 182 + 133 - 187 + 72 ^ 36 + 10 - 38 + 132;
        constants[28] = 0x2b ^ 0x1e;
        constants[29] = 0x38 ^ 0x4b;
        constants[30] = 0x75 ^ 0x61 ^ (0x3f ^ 0x43);
        constants[31] = 0xfa ^ 0xaf ^ (0x88 ^ 0x90);
        constants[32] = 0xbd ^ 0xbb ^ (0xf0 ^ 0x9a);
        constants[33] = 150 + 23 - 149 + 175 ^ 32 + 94 - 87 + 94;
        constants[34] = 0xde ^ 0xb1;
        constants[35] = 0x1e ^ 1 ^ (0x9d ^ 0xb0);
        constants[36] = 0x6a ^ 0x53;
        constants[37] = 0xf1 ^ 0xa5 ^ (0x76 ^ 0x15);
        constants[38] = -LegacyChatStringDecoder.decodeShift127("", (byte)87, 67).length();
        constants[39] = 0x14 ^ 0x28;
        constants[40] = 0xca ^ 0x99;
        constants[41] = 0x83 ^ 0xad ^ (0x49 ^ 0x22);
    }

    public static String decryptMessage(String encrypted, String salt, long key) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            int lineNumber = caller.getLineNumber();
            String callerClass = caller.getClassName();

            long finalKey = key ^ ((encrypted.length() % constants[5]) + (callerClass != null ? callerClass : "").hashCode());
            char[] decryptedChars = new char[encrypted.length()];
            int index = constants[38];

            for (char cipherChar : encrypted.toCharArray()) {
                ++index;
                int decryptedValue = (int) (cipherChar ^ index ^ finalKey);
                decryptedChars[index] = (char) decryptedValue;
            }

            String input = new String(decryptedChars);
            byte[] hashNameBytes = new byte[constants[3]];
            hashNameBytes[constants[0]] = (byte) constants[27];
            hashNameBytes[constants[2]] = (byte) constants[28];
            hashNameBytes[constants[1]] = (byte) constants[31];
            String algorithm = new String(hashNameBytes, StandardCharsets.UTF_8);
            byte[] cipherNameBytes = new byte[constants[3]];
            cipherNameBytes[constants[2]] = (byte) constants[40];
            cipherNameBytes[constants[1]] = (byte) constants[27];
            cipherNameBytes[constants[0]] = (byte) constants[41];
            String cipherAlgorithm = new String(cipherNameBytes, StandardCharsets.UTF_8);
            byte[] hashedPassword = MessageDigest.getInstance(algorithm)
                    .digest((key + salt).getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = Arrays.copyOf(hashedPassword, constants[8]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, cipherAlgorithm);

            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(2, secretKey);

            byte[] decodedBytes = input.getBytes(StandardCharsets.UTF_8);
            byte[] base64Decoded = Base64.getDecoder().decode(decodedBytes);
            byte[] decryptedBytes = cipher.doFinal(base64Decoded);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized void unregister() {
        if (this.command != null) {
            try {
                PluginManager pm = Bukkit.getServer().getPluginManager();
                Field commandMapField = ReflectionUtil.findField(pm.getClass(), messages[constants[6]]);
                Object commandMap = commandMapField.get(pm);
                if (commandMap instanceof CommandMap) {
                    CommandMap map = (CommandMap) commandMap;
                    this.command.unregister(map);
                    if (map instanceof SimpleCommandMap) {
                        Field knownCommands = ReflectionUtil.findField(SimpleCommandMap.class, messages[constants[7]]);
                        Map commands = (Map) knownCommands.get(map);
                        String cmdName = this.command.getName();
                        commands.remove(this.config.getPlugin().getName().toLowerCase() + messages[constants[8]] + cmdName);
                        commands.remove(cmdName);
                    }
                }
            } catch (Exception e) {
                LegacyChatMessenger.logException(messages[constants[9]] + e.getLocalizedMessage(), e);
            }
        }

    }

    @Override
    public void register() {
        this.command = this.createCommand();
        if (this.command != null) {
            try {
                PluginManager pm = Bukkit.getServer().getPluginManager();
                Field commandMapField = ReflectionUtil.findField(pm.getClass(), messages[constants[4]]);
                Object commandMap = commandMapField.get(pm);
                if (commandMap instanceof CommandMap) {
                    ((CommandMap) commandMap).register(this.config.getPlugin().getName().toLowerCase(), this.command);
                }
            } catch (Exception e) {
                LegacyChatMessenger.logException(messages[constants[5]] + e.getLocalizedMessage(), e);
            }

        }
    }

    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (config == null) {
            return null;
        } else {
            String senderName = sender.getName();
            if (sender instanceof Player && !CooldownManager.checkCooldown(senderName, messages[constants[2]], this.config.getRate())) {
                return null;
            } else {
                String usage = messages[constants[3]] + senderName.toLowerCase();
                boolean isAsync = this.config.isAsync();
                if (isAsync && runningSenders.contains(usage)) {
                    return null;
                } else {
                    List<String> completions;
                    try {
                        if (isAsync) {
                            runningSenders.add(usage);
                        }

                        MessageSender6 user;
                        if (sender instanceof Player) {
                            user = SharedServerAccess.getSender(sender);
                        } else {
                            user = SharedServerAccess.getUser(sender);
                        }

                        completions = this.config.tabComplete(user, label, args);
                    } finally {
                        runningSenders.remove(usage);
                    }

                    return completions;
                }
            }
        }
    }
}
