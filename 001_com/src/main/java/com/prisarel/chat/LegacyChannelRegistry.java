package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPublicMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class LegacyChannelRegistry extends LegacyChatCommand2<LegacyChat> {

    static {
        initConstants();
        loadFileNameParts();
        decodeStrings();
    }

    static int[] constants;
    static String[] fileNameParts;
    static String[] decodedStrings;
    static final HashMap<String, LegacyChatCommandHandler> commandHandlers = new HashMap<>();
    final LegacyChannel channel;

    static void initConstants() {
        constants = new int[31];
        constants[0] = (0x9c ^ 0xb3 ^ (8 ^ 0x34)) & (5 + 14 - 5 + 143 ^ 13 + 91 - 16 + 54
                ^ -TextCodec.rotate("", (byte) 65, 65).length());
        constants[1] = ByteCountProbe.decodeProbe("", (byte) 65, 71).length();
        constants[2] = CharSwapDecoder.swap("", (byte) 65, 67).length();
        constants[3] = 0x26 ^ 9;
        constants[4] = HeavyPrefixKeyDecoder.decodeProbe("", (byte) 65, 70).length();
        constants[5] = OffsetDecoder.swap("", (byte) 65, 67).length() ^ (0x20 ^ 0x27);
        constants[6] = 87 + 57 - 130 + 134 ^ 111 + 93 - 144 + 85;
        constants[7] = 0xb5 ^ 0x83 ^ (0x30 ^ 0);
        constants[8] = 0x30 ^ 0x37;
        constants[9] = 0x3d ^ 0x3a ^ (0x4e ^ 0x41);
        constants[10] = 0xce ^ 0xc7;
        constants[11] = 0xca ^ 0xc0 ^ (0x36 ^ 0x3b) & ~(0xaa ^ 0xa7);
        constants[12] = 10 + 58 - 41 + 126 ^ 76 + 131 - 74 + 13;
        constants[13] = 0x28 ^ 0x73 ^ (0xbf ^ 0x8d);
        constants[14] = 0x14 ^ 0x63;
        constants[15] = 3 ^ 0x75 ^ (0x61 ^ 0x71);
        constants[16] = 0x4f ^ 0xb;
        constants[17] = 0x66 ^ 0x79 ^ (0xaf ^ 0x85);
        constants[18] = 108 + 70 - 101 + 50 ^ (0x77 ^ 0x7b);
        constants[19] = 0x57 ^ 0x3f;
        constants[20] = 184 + 155 - 319 + 210 ^ 37 + 166 - 113 + 81;
        constants[21] = MaskDecoder.swap("", (byte) 65, 67).length() ^ (0xcb ^ 0xa4);
        constants[22] = 0x37 ^ 5 ^ (0xb7 ^ 0xc7);
        constants[23] = 0x87 ^ 0xbb ^ (0x44 ^ 0x17);
        constants[24] = 121 + 173 - 211 + 92 ^ 80 + 99 - 149 + 127;
        constants[25] = 0x7c ^ 0x45;
        constants[26] = 56 + 24 - 16 + 90 ^ 158 + 13 - 120 + 122;
        constants[27] = -TextCodec.unmask("", (byte) 65, 68).length();
        constants[28] = 0x2c ^ 0x72 ^ (0x10 ^ 0x72);
        constants[29] = 180 + 19 - 162 + 170 ^ 22 + 136 - 106 + 104;
        constants[30] = 0xd5 ^ 0x90;
    }

    // The encrypted string table is carried in this class's source file name.
    static void loadFileNameParts() {

        Throwable t = new Exception();
        StackTraceElement[] elements = t.getStackTrace();

        String callingClassFullName = elements[constants[0]].getFileName();

        int fromIndex = callingClassFullName.indexOf(TextDecoder.shiftBack("", (byte) 20, 68)) + constants[1];
        int toIndex = callingClassFullName.lastIndexOf(SeparatorDecoder.reverse("", (byte) 20, 69));

        String callingClassName = callingClassFullName.substring(fromIndex, toIndex);

        fileNameParts = callingClassName.split(SeparatorDecoder.unshift("", (byte) 20, 71));
    }

    LegacyChannelRegistry(LegacyChannel channel) {
        super(channel.getCommand());
        this.channel = channel;

        setAsyncMode().setUsage(decodedStrings[constants[0]] + channel.getName() + decodedStrings[constants[1]]);
    }

    static void decodeStrings() {
        decodedStrings = new String[constants[7]];
        decodedStrings[constants[0]] = decrypt(
                fileNameParts[constants[0]],
                fileNameParts[constants[1]],
                -4384850028731384629L
        );
        decodedStrings[constants[1]] = decrypt(
                fileNameParts[constants[2]],
                fileNameParts[constants[4]],
                6607661215874193348L
        );
        decodedStrings[constants[2]] = decrypt(
                fileNameParts[constants[5]],
                fileNameParts[constants[6]],
                3888086967788073467L
        );
        decodedStrings[constants[4]] = decrypt(
                fileNameParts[constants[7]],
                fileNameParts[constants[8]],
                -2459457736186568034L
        );
        decodedStrings[constants[5]] = decryptWithCaller(
                fileNameParts[constants[9]],
                fileNameParts[constants[10]],
                -353060245051370163L
        );
        decodedStrings[constants[6]] = decryptWithCaller(
                fileNameParts[constants[11]],
                fileNameParts[constants[12]],
                -7357995553072992265L
        );
        fileNameParts = null;
    }

    @Override
    protected void perform(MessageSender6 sender, String label, String[] args) {
        if (!(sender instanceof LegacyChatPlayer)) {
            sender.sendMessage(LegacyMessage.playerOnly.format(new Object[constants[0]]));
            return;
        }

        LegacyChatPlayer message = (LegacyChatPlayer) sender;
        if (!message.hasPermission(channel.getPermission() + decodedStrings[constants[2]])) {
            String channelName = channel.getName();
            if (ChatChannelCommand.isMemberOfChannel(message.getName(), channelName)) {
                message.sendMessage(LegacyMessage.alreadyMember.format(new Object[constants[0]]));
                return;
            } else if (ChatChannelCommand.isChannelMuted(channelName)) {
                message.sendMessage(LegacyMessage.channelDisabled.format(new Object[constants[0]]));
                return;
            }
        }

        if (args.length == 0) {
            Object[] params = new Object[constants[1]];
            params[constants[0]] = (char) constants[3] + channel.getCommand().toLowerCase();
            message.sendMessage(LegacyMessage.usage.format(params));
            return;
        }

        final String messageString = String.join(decodedStrings[constants[4]], args);
        owner.runTask(constants[1] != 0, () -> sendPublic(message, messageString));
    }

    private void sendPublic(LegacyChatPlayer message, String chat) {
        Player player = (Player) message.original();
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(constants[1] !=
                0, player, decodedStrings[constants[5]] + chat, new HashSet<>(ChannelUtil
                .getOnlinePlayers()));
        owner.getServer().getPluginManager().callEvent(event);
        String chatMessage = event.getMessage();
        if (!chatMessage.isEmpty() && !chatMessage.startsWith(decodedStrings[constants[6]])
                && LegacyPublicMessageEvent.allowed(owner, player, channel))
            PublicMessageTagDecoder.applyTags(new LegacyPublicMessageEvent(player,
                    chatMessage, channel), event.getFormat()).notify(owner);
    }

    public static String decrypt(String str, String argh, long amountTime) {
        try {
            byte[] bytes = new byte[constants[9]];
            Charset charset = StandardCharsets.UTF_8;
            bytes[constants[6]] = (byte) constants[13];
            bytes[constants[4]] = (byte) constants[14];
            byte[] digestBytes = new byte[constants[4]];
            bytes[constants[5]] = (byte) constants[15];
            digestBytes[constants[1]] = (byte) constants[16];
            digestBytes[constants[2]] = (byte) constants[17];
            bytes[constants[7]] = (byte) constants[18];
            bytes[constants[8]] = (byte) constants[19];
            digestBytes[constants[0]] = (byte) constants[20];
            String digestAlgorithm = new String(digestBytes, charset);
            bytes[constants[1]] = (byte) constants[21];
            bytes[constants[0]] = (byte) constants[22];
            bytes[constants[2]] = (byte) constants[23];
            String algorithm = new String(bytes, charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm)
                    .digest((amountTime + argh).getBytes(charset)), algorithm);
            Cipher myCipher = Cipher.getInstance(algorithm);
            myCipher.init(constants[2], secretKeySpec);
            String keyStr = str;
            int strLength = str.length();
            char[] digits = new char[constants[2]];
            digits[constants[0]] = (char) constants[24];
            digits[constants[1]] = (char) constants[25];
            String keyStr1 = new String(digits);
            int markerOffset = constants[26];
            // The last character selects how many trailing digits hold the payload offset
            int longSuffix;
            if (keyStr.charAt(strLength + strLength * constants[27])
                    == (char) (constants[28] / (Integer.parseInt(keyStr1) + constants[1]) * constants[11]
                    + constants[10]) + markerOffset) {
                longSuffix = constants[1];
                if (null != null) {
                    return null;
                }
            } else {
                longSuffix = constants[0];
            }
            int longLength = constants[2];
            int shortLength = longLength - constants[1];
            int suffixLength;
            if (longSuffix != 0) {
                suffixLength = longLength;
                if ((7 + 85 - 38 + 95 ^ 114 + 42 - 149 + 137) <= 0) {
                    return null;
                }
            } else {
                suffixLength = shortLength;
            }
            int offset = Integer.parseInt(keyStr.substring(keyStr.length() - suffixLength));
            double filler = 25.6737373474;
            keyStr = keyStr.substring(offset);
            int start = constants[1];
            int keyLength = keyStr.length();
            int endLength;
            if (longSuffix != 0) {
                endLength = longLength;
                if (-ShiftDecoder.reverse("", (byte) 42, 69).length() > 0) {
                    return null;
                }
            } else {
                endLength = shortLength;
            }
            byte[] toDecrypt = keyStr.substring(start, keyLength - endLength).getBytes(charset);
            return new String(myCipher.doFinal(Base64.getDecoder().decode(toDecrypt)), charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptWithCaller(String arg, String argh, long delta) {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StackTraceElement stackTraceElement = stackTrace[constants[2]];
            int lineNumber = stackTraceElement.getLineNumber();
            String clazzName = stackTraceElement.getClassName();
            long originalDelta = delta;
            int remainder = arg.length() % constants[6];
            String className;
            if (clazzName != null) {
                className = clazzName;
                if ((0x46 ^ 0x42) <= OffsetDecoder.unshift("", (byte) 19, 71).length()) {
                    return null;
                }
            } else {
                className = "";
            }
            long xyz = delta ^ remainder + className.hashCode();
            char[] retVal = new char[arg.length()];
            int counter = constants[27];
            char[] charArray = arg.toCharArray();
            int j = charArray.length;
            int index = constants[0];
            while (index < j) {
                char b = charArray[index];
                retVal[++counter] = ((char) (b ^ counter ^ xyz));
                ++index;
                if (((0x81 ^ 0xa3 ^ (0xa1 ^ 0xc5)) & (0x49 ^ 6 ^ (0x34 ^ 0x3d)
                        ^ -TextCodec.unshift("", (byte) 19, 71).length())) != 0) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] bytes = new byte[constants[4]];
            bytes[constants[1]] = (byte) constants[16];
            bytes[constants[2]] = (byte) constants[17];
            String keyStr = new String(retVal);
            bytes[constants[0]] = (byte) constants[20];
            String algorithm = new String(bytes, charset);
            byte[] indexes = new byte[constants[4]];
            indexes[constants[2]] = (byte) constants[29];
            indexes[constants[0]] = (byte) constants[16];
            indexes[constants[1]] = (byte) constants[30];
            String algos = new String(indexes, charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(algorithm)
                    .digest((originalDelta + argh).getBytes(charset)), constants[9]), algos);
            Cipher cipher = Cipher.getInstance(algos);
            cipher.init(constants[2], secretKeySpec);
            byte[] bytes2 = keyStr.getBytes(charset);
            byte[] bytes3 = Base64.getDecoder().decode(bytes2);
            return new String(cipher.doFinal(bytes3), charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void register(LegacyChat plugin, LegacyChannel channel) {
        String command = channel.getCommand();

        if (command == null) return;

        command = command.toLowerCase();
        if (!commandHandlers.containsKey(command)) {
            LegacyChannelRegistry cmd = new LegacyChannelRegistry(channel);
            cmd.owner = plugin;

            LegacyChatCommandHandler handler = (LegacyChatCommandHandler) plugin.getSharedServer().register(cmd);
            handler.register();
            cmd.onLoad();
            commandHandlers.put(command, handler);
        }
    }

    public static void closeAll() {
        for (LegacyChatCommandHandler h : commandHandlers.values()) {
            h.unregister();
            if ((0x2c ^ 0x28) <= ShiftDecoder.unmask("", (byte) 91, 68).length()) {
                return;
            }
        }
        commandHandlers.clear();
    }
}
