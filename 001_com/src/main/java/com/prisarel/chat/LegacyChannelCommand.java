package com.prisarel.chat;

import com.prisarel.chat.channel.LegacyChannel;
import com.prisarel.chat.channel.editor.ChannelInventory;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class LegacyChannelCommand extends LegacyChatCommand2<LegacyChat> {

    static final List<String> tabCompletions;
    public static final Set<String> toggledPlayers;
    static String[] decodedStrings;
    static String[] encodedParts;
    static int[] intConstants;

    static {
        LegacyChannelCommand.initIntConstants();
        LegacyChannelCommand.loadEncodedParts();
        LegacyChannelCommand.initDecodedStrings();
        String[] completions = new String[LegacyChannelCommand.intConstants[5]];
        completions[LegacyChannelCommand.intConstants[0]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[84]];
        completions[LegacyChannelCommand.intConstants[1]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[85]];
        completions[LegacyChannelCommand.intConstants[2]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[86]];
        completions[LegacyChannelCommand.intConstants[3]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[87]];
        completions[LegacyChannelCommand.intConstants[4]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[88]];
        tabCompletions = Arrays.asList(completions);
        toggledPlayers = new HashSet<String>();
    }

    // Decodes one string: XORs the characters with the seed and the caller's class name, then deciphers the result.
    public static String decryptXored(final String encryptedData, final String secretKey, final long someNumber) {
        try {
            final StackTraceElement element = Thread.currentThread().getStackTrace()[LegacyChannelCommand.intConstants[2]];
            element.getLineNumber();
            final String className = element.getClassName();
            final long originalNumber = someNumber;
            final long numberCopy = someNumber;
            final int lengthRemainder = encryptedData.length() % LegacyChannelCommand.intConstants[5];
            String callerName;
            if (className != null) {
                callerName = className;
                if (-(2 + 113 - -2 + 42 ^ 100 + 76 - 153 + 132) > 0) {
                    return null;
                }
            }
            else {
                callerName = "";
            }
            final long mixedNumber = numberCopy ^ lengthRemainder + callerName.hashCode();
            final char[] array = new char[encryptedData.length()];
            int index = LegacyChannelCommand.intConstants[13];
            final char[] charArray = encryptedData.toCharArray();
            final int charCount = charArray.length;
            int position = LegacyChannelCommand.intConstants[0];
            while (position < charCount) {
                final char current = charArray[position];
                index++;
                array[index] = (char) (current ^ index ^ mixedNumber);
                position++;
                if (-(44 + 125 - 116 + 112 ^ 112 + 2 - -27 + 20) > 0) {
                    return null;
                }
            }
            final Charset charset = StandardCharsets.UTF_8;
            final byte[] digestNameBytes = new byte[LegacyChannelCommand.intConstants[3]];
            digestNameBytes[LegacyChannelCommand.intConstants[1]] = (byte) LegacyChannelCommand.intConstants[69];
            digestNameBytes[LegacyChannelCommand.intConstants[2]] = (byte) LegacyChannelCommand.intConstants[54];
            new String(digestNameBytes, charset);
            final String base64 = new String(array);
            digestNameBytes[LegacyChannelCommand.intConstants[0]] = (byte) LegacyChannelCommand.intConstants[78];
            final String digestName = new String(digestNameBytes, charset);
            final byte[] cipherNameBytes = new byte[LegacyChannelCommand.intConstants[3]];
            cipherNameBytes[LegacyChannelCommand.intConstants[2]] = (byte) LegacyChannelCommand.intConstants[84];
            cipherNameBytes[LegacyChannelCommand.intConstants[0]] = (byte) LegacyChannelCommand.intConstants[69];
            cipherNameBytes[LegacyChannelCommand.intConstants[1]] = (byte) LegacyChannelCommand.intConstants[70];
            final String cipherName = new String(cipherNameBytes, charset);
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName).digest(String.valueOf(new StringBuilder().append(originalNumber).append(secretKey)).getBytes(charset)), LegacyChannelCommand.intConstants[8]), cipherName);
            final Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(LegacyChannelCommand.intConstants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(charset))), charset);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public LegacyChannelCommand() {
        super(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[0]]);
        this.setAsyncMode().addAlias(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[1]]).addAlias(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[2]]).setUsage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[3]]);
    }

    @Override
    public void perform(final MessageSender6 sender, final String alias, final String[] args) {
        if (args.length == 0) {
            sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[4]]);
            sender.sendMessage(String.valueOf(new StringBuilder().append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[5]]).append(this.owner.getName()).append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[6]]).append(this.owner.getVersion()).append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[7]]).append(this.owner.getNplugin().getBuild()).append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[8]])));
            sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[9]]);
            sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[10]]);
            final StringBuilder builder = new StringBuilder().append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[11]]);
            final Object[] helpArguments = new Object[LegacyChannelCommand.intConstants[1]];
            helpArguments[LegacyChannelCommand.intConstants[0]] = alias.toLowerCase();
            sender.sendMessage(String.valueOf(builder.append(LegacyMessage.helpLine.format(helpArguments))));
            sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[12]]);
            return;
        }
        final String subCommand = args[LegacyChannelCommand.intConstants[0]].toLowerCase();
        if (args.length == LegacyChannelCommand.intConstants[1]) {
            int subCommandIndex = LegacyChannelCommand.intConstants[13];
            switch (subCommand.hashCode()) {
                case -1293777512:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[24]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[10];
                        if ((0x8b ^ 0x8f) < ((0x52 ^ 0x70) & ~(6 ^ 0x24))) {
                            return;
                        }
                    }
                    break;
                case -1130475272:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[19]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[5];
                        if (null != null) {
                            return;
                        }
                    }
                    break;
                case -934641255:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[27]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[14];
                    }
                    break;
                case -308193456:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[17]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[3];
                        if (StringDecoder12.decodeByOffset1212Alt("", (byte) 95, 70).length() != StringDecoder13.decodeShiftMid("", (byte) 95, 69).length()) {
                            return;
                        }
                    }
                    break;
                case 63:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[22]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[8];
                        if (LegacyStringDecoder6.decodeShift127("", (byte) 95, 67).length() <= 0) {
                            return;
                        }
                    }
                    break;
                case 114:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[26]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[12];
                        if (LegacyChatStringDecoder.decodeShift1212("", (byte) 95, 71).length() < 0) {
                            return;
                        }
                    }
                    break;
                case 3642:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[25]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[11];
                        if (((0x3c ^ 0x2d) & ~(0xb5 ^ 0xa4)) != 0) {
                            return;
                        }
                    }
                    break;
                case 106079:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[14]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[0];
                        if (((46 + 41 - 22 + 81 ^ 34 + 162 - 141 + 141) & (0x66 ^ 0x76 ^ (0x46 ^ 0) ^ -TextDecoder.shiftBackSmall("", (byte) 95, 65).length())) == StringDecoder15.decodeAsciiAlt("", (byte) 95, 65).length()) {
                            return;
                        }
                    }
                    break;
                case 114108:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[23]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[9];
                        if (((0x56 ^ 2) & ~(0x3d ^ 0x69)) == StringDecoder16.decodeShift949Alt("", (byte) 95, 68).length()) {
                            return;
                        }
                    }
                    break;
                case 3198785:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[21]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[7];
                        if (-StringDecoder82.decodeMid("", (byte) 95, 69).length() > 0) {
                            return;
                        }
                    }
                    break;
                case 397809717:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[20]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[6];
                        if (StringShiftDecoder2.decodeOffset949("", (byte) 95, 69).length() < ((12 + 31 - -168 + 39 ^ 39 + 12 - -39 + 93) & (66 + 58 - 40 + 52 ^ 19 + 82 - -26 + 70 ^ -StringDecoder82.decodeHighAlt("", (byte) 95, 71).length()))) {
                            return;
                        }
                    }
                    break;
                case 738950403:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[16]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[2];
                        if (AltStringDecoder.decodeAscii("", (byte) 95, 67).length() <= -StringDecoder13.decodeShiftHigh("", (byte) 95, 71).length()) {
                            return;
                        }
                    }
                    break;
                case 1320814727:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[18]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[4];
                        if (((0xba ^ 0x9e) & ~(0x73 ^ 0x57)) > 0) {
                            return;
                        }
                    }
                    break;
                case 94427131:
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[15]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[1];
                        if (((0x40 ^ 0) & ~(0xeb ^ 0xab)) > StringCipher9.decodeOffset127Alt("", (byte) 95, 65).length()) {
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
            switch (subCommandIndex) {
                case 0: {
                    if (!sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[28]])) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[1]];
                        arguments[LegacyChannelCommand.intConstants[0]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[29]];
                        sender.sendMessage(LegacyMessage.noPermission.format(arguments));
                        if (-ByteStringDecoder.decodeHigh("", (byte) 95, 70).length() >= 0) {
                            return;
                        }
                        break;
                    }
                    sender.sendMessage(String.valueOf(new StringBuilder().append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[30]]).append(alias.toLowerCase()).append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[31]])));
                    if (-(0x31 ^ 0x34) >= 0) {
                        return;
                    }
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6: {
                    if (!sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[32]]) && !sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[33]]) && !sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[34]])) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[1]];
                        arguments[LegacyChannelCommand.intConstants[0]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[35]];
                        sender.sendMessage(LegacyMessage.noPermission.format(arguments));
                        if (AltStringDecoder.decodeHighAlt("", (byte) 95, 71).length() != StringDecoder16.decodeShift127("", (byte) 95, 67).length()) {
                            return;
                        }
                        break;
                    }
                    final Object[] arguments = new Object[LegacyChannelCommand.intConstants[2]];
                    arguments[LegacyChannelCommand.intConstants[0]] = alias.toLowerCase();
                    arguments[LegacyChannelCommand.intConstants[1]] = subCommand.toLowerCase();
                    sender.sendMessage(LegacyMessage.channelUsage.format(arguments));
                    if ((0x4f ^ 0x23 ^ (0x53 ^ 0x3a)) <= 0) {
                        return;
                    }
                    break;
                }
                case 7:
                case 8: {
                    sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[36]]);
                    sender.sendMessage(String.valueOf(new StringBuilder().append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[37]]).append(alias.toLowerCase()).append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[38]])));
                    sender.sendMessage(String.valueOf(new StringBuilder().append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[39]]).append(alias.toLowerCase()).append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[40]])));
                    sender.sendMessage(String.valueOf(new StringBuilder().append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[41]]).append(alias.toLowerCase()).append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[42]])));
                    sender.sendMessage(String.valueOf(new StringBuilder().append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[43]]).append(alias.toLowerCase()).append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[44]])));
                    sender.sendMessage(String.valueOf(new StringBuilder().append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[45]]).append(alias.toLowerCase()).append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[46]])));
                    sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[47]]);
                    if (-(9 + 109 - 25 + 51 ^ 49 + 32 - -60 + 7) >= 0) {
                        return;
                    }
                    break;
                }
                case 9:
                case 10: {
                    if (!sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[48]])) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[1]];
                        arguments[LegacyChannelCommand.intConstants[0]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[49]];
                        sender.sendMessage(LegacyMessage.noPermission.format(arguments));
                        if ((72 + 99 - 59 + 74 ^ 108 + 179 - 201 + 104) <= 0) {
                            return;
                        }
                        break;
                    }
                    if (!(sender instanceof LegacyChatPlayer)) {
                        sender.sendMessage(LegacyMessage.playerOnly.format(new Object[LegacyChannelCommand.intConstants[0]]));
                        if (-(0x55 ^ 0x50) >= 0) {
                            return;
                        }
                        break;
                    }
                    if (LegacyChannelCommand.toggledPlayers.contains(sender.getName())) {
                        LegacyChannelCommand.toggledPlayers.remove(sender.getName());
                        sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[50]]);
                        if (-StringDecoder18.decodeUnshiftCharsAlt1212("", (byte) 95, 71).length() >= ((0x12 ^ 4) & ~(0x23 ^ 0x35))) {
                            return;
                        }
                        break;
                    }
                    LegacyChannelCommand.toggledPlayers.add(sender.getName());
                    sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[51]]);
                    if (((0xe3 ^ 0xbf) & ~(0x9b ^ 0xc7)) > PackedStringDecoder.decodeHighAlt("", (byte) 95, 71).length()) {
                        return;
                    }
                    break;
                }
                case 11:
                case 12:
                case 13: {
                    if (!sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[52]])) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[1]];
                        arguments[LegacyChannelCommand.intConstants[0]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[53]];
                        sender.sendMessage(LegacyMessage.noPermission.format(arguments));
                        if (TextDecoder.shiftBack("", (byte) 95, 67).length() == -ByteCountProbe.decodeHigh("", (byte) 95, 70).length()) {
                            return;
                        }
                        break;
                    }
                    this.owner.reloadConfig();
                    sender.sendMessage(LegacyMessage.configReloaded.format(new Object[LegacyChannelCommand.intConstants[0]]));
                    if ((0xec ^ 0xc7 ^ (0xb6 ^ 0x99)) <= -StringShiftDecoder.decodeShiftMinus127("", (byte) 95, 67).length()) {
                        return;
                    }
                    break;
                }
                default: {
                    final Object[] arguments = new Object[LegacyChannelCommand.intConstants[2]];
                    arguments[LegacyChannelCommand.intConstants[0]] = alias.toLowerCase();
                    arguments[LegacyChannelCommand.intConstants[1]] = subCommand;
                    sender.sendMessage(LegacyMessage.unknownSubcommand.format(arguments));
                    break;
                }
            }
        }
        else {
            final String channelName = args[LegacyChannelCommand.intConstants[1]].toLowerCase();
            if (args.length != LegacyChannelCommand.intConstants[2]) {
                return;
            }
            int subCommandIndex = LegacyChannelCommand.intConstants[13];
            switch (subCommand.hashCode()) {
                case -1130475272: {
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[59]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[5];
                        if (null != null) {
                            return;
                        }
                    }
                    break;
                }
                case -308193456: {
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[55]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[1];
                        if ((0xa5 ^ 0x9c ^ (0x4f ^ 0x73)) == 0) {
                            return;
                        }
                    }
                    break;
                }
                case 106079: {
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[54]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[0];
                        if (-StringDecoder16.decodeShift949Alt("", (byte) 95, 68).length() >= StringDecoder15.decodeMidAlt("", (byte) 95, 68).length()) {
                            return;
                        }
                    }
                    break;
                }
                case 94427131: {
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[57]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[3];
                        if ((0x42 ^ 0x7f ^ (0x87 ^ 0xbe)) <= 0) {
                            return;
                        }
                    }
                    break;
                }
                case 397809717: {
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[60]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[6];
                    }
                    break;
                }
                case 738950403: {
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[58]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[4];
                        if (LegacyChatStringDecoder.decodeShift949("", (byte) 95, 68).length() > (0xc2 ^ 0xc6)) {
                            return;
                        }
                    }
                    break;
                }
                case 1320814727: {
                    if (subCommand.equals(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[56]])) {
                        subCommandIndex = LegacyChannelCommand.intConstants[2];
                        if ((0xb4 ^ 0xb1) == 0) {
                            return;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            switch (subCommandIndex) {
                case 0: {
                    if (!sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[61]])) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[1]];
                        arguments[LegacyChannelCommand.intConstants[0]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[62]];
                        sender.sendMessage(LegacyMessage.noPermission.format(arguments));
                        if (StringDecoderA.decodeAsciiAlt("", (byte) 95, 65).length() < 0) {
                            return;
                        }
                        break;
                    }
                    try {
                        this.owner.getNplugin().setMode(args[LegacyChannelCommand.intConstants[1]].toUpperCase());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (null != null) {
                        return;
                    }
                    this.owner.getNplugin().refresh();
                    final int modeId = this.owner.getNplugin().getSettings().getModeId();
                    if (modeId != LegacyChannelCommand.intConstants[1]) {
                        switch (modeId) {
                            case 0: {
                                sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[65]]);
                                if (((0x9a ^ 0x96) & ~(0x8f ^ 0x83)) > 0) {
                                    return;
                                }
                                break;
                            }
                            case 2: {
                                sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[63]]);
                                sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[64]]);
                                if (StringDecoder7.decodeWideAlt("", (byte) 95, 70).length() <= 0) {
                                    return;
                                }
                                break;
                            }
                            case 3: {
                                sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[68]]);
                                break;
                            }
                            case 4: {
                                sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[66]]);
                                if (null != null) {
                                    return;
                                }
                                break;
                            }
                            case 5: {
                                sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[67]]);
                                if (-StringDecoder14.decodeUnshiftMid("", (byte) 95, 69).length() >= StringDecoder16.decodeShift1212("", (byte) 95, 71).length()) {
                                    return;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        if (CharStringDecoder.decodeMidAlt("", (byte) 95, 68).length() <= 0) {
                            return;
                        }
                        break;
                    }
                    this.owner.getManagement().getConfigEditor().set(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[69]], args[LegacyChannelCommand.intConstants[1]].toUpperCase()).set(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[70]], LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[71]]).save();
                    sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[72]]);
                    sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[73]]);
                    if (null != null) {
                        return;
                    }
                    break;
                }
                case 1:
                case 2: {
                    if (!sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[74]])) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[1]];
                        arguments[LegacyChannelCommand.intConstants[0]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[75]];
                        sender.sendMessage(LegacyMessage.noPermission.format(arguments));
                        if (StringDecoder17.decodeShift1212Alt("", (byte) 95, 71).length() <= -LegacyStringDecoder6.decodeShiftCjk949("", (byte) 95, 69).length()) {
                            return;
                        }
                        break;
                    }
                    if (this.owner.getChannelManagement().getChannelByNameAndCommand(channelName).isPresent()) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[2]];
                        arguments[LegacyChannelCommand.intConstants[0]] = alias.toLowerCase();
                        arguments[LegacyChannelCommand.intConstants[1]] = channelName;
                        sender.sendMessage(LegacyMessage.channelExists.format(arguments));
                        if (-StringDecoder20.decodeOffset1212Alt("", (byte) 95, 70).length() >= (0x5c ^ 0x38 ^ (0x3e ^ 0x5e))) {
                            return;
                        }
                        break;
                    }
                    LegacyChannel.builder()
                        .name(channelName).command(channelName.substring(LegacyChannelCommand.intConstants[0], LegacyChannelCommand.intConstants[1])).format(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[76]])
                        .permission(String.valueOf(new StringBuilder().append(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[77]]).append(channelName))).cooldown(1000.0).range(50.0).radius(5.0).enabled(LegacyChannelCommand.intConstants[1] != 0)
                        .build().save();
                    this.owner.getChannelManagement().reloadChannels();
                    final Object[] arguments = new Object[LegacyChannelCommand.intConstants[2]];
                    arguments[LegacyChannelCommand.intConstants[0]] = channelName;
                    arguments[LegacyChannelCommand.intConstants[1]] = alias.toLowerCase();
                    sender.sendMessage(LegacyMessage.channelCreated.format(arguments));
                    if (StringDecoder17.decodeShift949("", (byte) 95, 68).length() == 0) {
                        return;
                    }
                    break;
                }
                case 3:
                case 4: {
                    if (!(sender instanceof LegacyChatPlayer)) {
                        sender.sendMessage(LegacyMessage.playerOnly.format(new Object[LegacyChannelCommand.intConstants[0]]));
                        if (ByteStringDecoder.decodeHigh("", (byte) 95, 70).length() == -StringDecoderA.decodeMidAlt("", (byte) 95, 68).length()) {
                            return;
                        }
                        break;
                    }
                    if (!sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[78]])) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[1]];
                        arguments[LegacyChannelCommand.intConstants[0]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[79]];
                        sender.sendMessage(LegacyMessage.noPermission.format(arguments));
                        if (StringDecoder18.decodeUnshiftChars949("", (byte) 95, 68).length() < 0) {
                            return;
                        }
                        break;
                    }
                    if (this.owner.getNplugin().getSettings().getModeId() != LegacyChannelCommand.intConstants[1]) {
                        LegacyMessage.sendInfo((Player) sender.original());
                        if (null != null) {
                            return;
                        }
                        break;
                    }
                    final Optional<LegacyChannel> channelOp = this.owner.getChannelManagement().getChannelByNameAndCommand(channelName);
                    if (!channelOp.isPresent()) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[2]];
                        arguments[LegacyChannelCommand.intConstants[0]] = alias.toLowerCase();
                        arguments[LegacyChannelCommand.intConstants[1]] = channelName;
                        sender.sendMessage(LegacyMessage.unknownChannel.format(arguments));
                        if (StringDecoder20.decodeOffset949("", (byte) 95, 68).length() < 0) {
                            return;
                        }
                        break;
                    }
                    final LegacyChannel channel = channelOp.get();
                    final ChannelInventory inventory = this.owner.getChannelInventory();
                    if (inventory == null) {
                        sender.sendMessage(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[80]]);
                        if (LegacyStringDecoder.decodeMidAlt("", (byte) 95, 68).length() == StringDecoder16.decodeShift1212Alt("", (byte) 95, 70).length()) {
                            return;
                        }
                        break;
                    }
                    if (this.owner.getNplugin().getSettings().getModeId() == LegacyChannelCommand.intConstants[1]) {
                        ((LegacyChatPlayer) sender).getProfile().set(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[81]], channel);
                        this.owner.runTask(LegacyChannelCommand.intConstants[0] != 0, () -> openChannelInventory(inventory, sender));
                        if (((0xa0 ^ 0xb9) & ~(0x2b ^ 0x32)) != 0) {
                            return;
                        }
                    }
                    break;
                }
                case 5:
                case 6: {
                    if (!sender.accepts(LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[82]])) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[1]];
                        arguments[LegacyChannelCommand.intConstants[0]] = LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[83]];
                        sender.sendMessage(LegacyMessage.noPermission.format(arguments));
                        if (OldStringDecoder.decodeOffset127A("", (byte) 95, 65).length() < 0) {
                            return;
                        }
                        break;
                    }
                    final Optional<LegacyChannel> channelOp = this.owner.getChannelManagement().getChannelByNameAndCommand(channelName);
                    if (!channelOp.isPresent()) {
                        final Object[] arguments = new Object[LegacyChannelCommand.intConstants[2]];
                        arguments[LegacyChannelCommand.intConstants[0]] = alias.toLowerCase();
                        arguments[LegacyChannelCommand.intConstants[1]] = channelName;
                        sender.sendMessage(LegacyMessage.unknownChannel.format(arguments));
                        if (PackedStringDecoder.decodeAscii("", (byte) 95, 67).length() < 0) {
                            return;
                        }
                        break;
                    }
                    channelOp.get().delete();
                    this.owner.getChannelManagement().reloadChannels();
                    final Object[] arguments = new Object[LegacyChannelCommand.intConstants[1]];
                    arguments[LegacyChannelCommand.intConstants[0]] = channelName;
                    sender.sendMessage(LegacyMessage.channelDeleted.format(arguments));
                    if (((0x3c ^ 0x59 ^ (0x3f ^ 0x76)) & (171 + 137 - 207 + 80 ^ 91 + 48 - 63 + 77 ^ -StringDecoder16.decodeShift127("", (byte) 95, 67).length())) > ByteCountProbe.decodeHighAlt("", (byte) 95, 71).length()) {
                        return;
                    }
                    break;
                }
                default: {
                    final Object[] arguments = new Object[LegacyChannelCommand.intConstants[2]];
                    arguments[LegacyChannelCommand.intConstants[0]] = alias.toLowerCase();
                    arguments[LegacyChannelCommand.intConstants[1]] = subCommand;
                    sender.sendMessage(LegacyMessage.unknownSubcommand.format(arguments));
                    break;
                }
            }
        }
    }

    static void initIntConstants() {
        LegacyChannelCommand.intConstants = new int[97];
        LegacyChannelCommand.intConstants[0] = (StringShiftDecoder.decodeShiftMinus949Alt("", (byte) 123, 69).length() ^ (0x70 ^ 0x3e)) & (0x7e ^ 0x65 ^ (0x51 ^ 6) ^ -StringDecoderB.decodeHighAlt("", (byte) 123, 71).length());
        LegacyChannelCommand.intConstants[1] = StringDecoder14.decodeUnshiftAlt949("", (byte) 123, 68).length();
        LegacyChannelCommand.intConstants[2] = ByteStringDecoder.decodeMidAlt("", (byte) 123, 68).length();
        LegacyChannelCommand.intConstants[3] = StringDecoder7.decodeWideAlt("", (byte) 123, 70).length();
        LegacyChannelCommand.intConstants[4] = 0x91 ^ 0x81 ^ (0x91 ^ 0x85);
        LegacyChannelCommand.intConstants[5] = 0x49 ^ 0x4c;
        LegacyChannelCommand.intConstants[6] = 0x80 ^ 0xbb ^ (0x17 ^ 0x2a);
        LegacyChannelCommand.intConstants[7] = 0xd0 ^ 0xad ^ (0x10 ^ 0x6a);
        LegacyChannelCommand.intConstants[8] = 18 + 135 - 85 + 83 ^ 127 + 43 - 27 + 16;
        LegacyChannelCommand.intConstants[9] = 152 + 44 - 121 + 81 ^ 70 + 106 - 166 + 139;
        LegacyChannelCommand.intConstants[10] = 0x72 ^ 0x78;
        LegacyChannelCommand.intConstants[11] = 0x7b ^ 0x70;
        LegacyChannelCommand.intConstants[12] = 0x53 ^ 0x5f;
        LegacyChannelCommand.intConstants[13] = -StringDecoder5.decodeShift1212Alt("", (byte) 123, 70).length();
        LegacyChannelCommand.intConstants[14] = 0x94 ^ 0x99;
        LegacyChannelCommand.intConstants[15] = 0x1c ^ 0x3f ^ (0x75 ^ 0x58);
        LegacyChannelCommand.intConstants[16] = 0x64 ^ 0x6b;
        LegacyChannelCommand.intConstants[17] = 0x76 ^ 0x1b ^ (0x26 ^ 0x5b);
        LegacyChannelCommand.intConstants[18] = 0x64 ^ 0x2e ^ (0x9c ^ 0xc7);
        LegacyChannelCommand.intConstants[19] = 0xd5 ^ 0xc7;
        LegacyChannelCommand.intConstants[20] = 0x45 ^ 0x51 ^ (0x8c ^ 0x8b);
        LegacyChannelCommand.intConstants[21] = 0x1a ^ 0xe;
        LegacyChannelCommand.intConstants[22] = 0x34 ^ 0x21;
        LegacyChannelCommand.intConstants[23] = 0x72 ^ 0x66 ^ ByteStringDecoder.decodeHighAlt("", (byte) 123, 71).length();
        LegacyChannelCommand.intConstants[24] = 0x61 ^ 0xe ^ (0x4c ^ 0x34);
        LegacyChannelCommand.intConstants[25] = 0x83 ^ 0x9b;
        LegacyChannelCommand.intConstants[26] = 0x2f ^ 0x36;
        LegacyChannelCommand.intConstants[27] = 14 + 6 - -73 + 36 ^ 87 + 129 - 82 + 21;
        LegacyChannelCommand.intConstants[28] = 0x97 ^ 0x8c;
        LegacyChannelCommand.intConstants[29] = 112 + 140 - 168 + 97 ^ 42 + 62 - -13 + 52;
        LegacyChannelCommand.intConstants[30] = 5 ^ 0x18;
        LegacyChannelCommand.intConstants[31] = 0x65 ^ 0x2a ^ (8 ^ 0x59);
        LegacyChannelCommand.intConstants[32] = 116 + 83 - 71 + 59 ^ 33 + 24 - -65 + 42;
        LegacyChannelCommand.intConstants[33] = 0x27 ^ 7;
        LegacyChannelCommand.intConstants[34] = 103 + 86 - 166 + 208 ^ 1 + 190 - -5 + 2;
        LegacyChannelCommand.intConstants[35] = 0x53 ^ 0x71;
        LegacyChannelCommand.intConstants[36] = 0x62 ^ 0x79 ^ (0x84 ^ 0xbc);
        LegacyChannelCommand.intConstants[37] = 0x54 ^ 0x70;
        LegacyChannelCommand.intConstants[38] = 0xaa ^ 0x8f;
        LegacyChannelCommand.intConstants[39] = 0x11 ^ 0x73 ^ (0xd1 ^ 0x95);
        LegacyChannelCommand.intConstants[40] = 0x51 ^ 0x76;
        LegacyChannelCommand.intConstants[41] = 0x12 ^ 0x7e ^ (1 ^ 0x45);
        LegacyChannelCommand.intConstants[42] = 76 + 0 - -11 + 76 ^ 25 + 50 - -31 + 32;
        LegacyChannelCommand.intConstants[43] = 0x1d ^ 0x37;
        LegacyChannelCommand.intConstants[44] = 0x12 ^ 0x39;
        LegacyChannelCommand.intConstants[45] = 0x8c ^ 0xa0;
        LegacyChannelCommand.intConstants[46] = 0xb8 ^ 0x95;
        LegacyChannelCommand.intConstants[47] = 0x72 ^ 1 ^ (0xcc ^ 0x91);
        LegacyChannelCommand.intConstants[48] = 19 + 47 - 40 + 102 ^ 138 + 143 - 120 + 14;
        LegacyChannelCommand.intConstants[49] = 90 + 125 - 128 + 70 ^ 122 + 166 - 269 + 154;
        LegacyChannelCommand.intConstants[50] = 0x87 ^ 0xb6;
        LegacyChannelCommand.intConstants[51] = 11 + 117 - -47 + 1 ^ 115 + 90 - 120 + 45;
        LegacyChannelCommand.intConstants[52] = 0x8b ^ 0xb8;
        LegacyChannelCommand.intConstants[53] = 0xf9 ^ 0x85 ^ (0xff ^ 0xb7);
        LegacyChannelCommand.intConstants[54] = 122 + 5 - -6 + 1 ^ 88 + 7 - -7 + 77;
        LegacyChannelCommand.intConstants[55] = 0x77 ^ 0x2a ^ (0x70 ^ 0x1b);
        LegacyChannelCommand.intConstants[56] = 0x78 ^ 0x4f;
        LegacyChannelCommand.intConstants[57] = 0xf0 ^ 0x88 ^ (0x47 ^ 7);
        LegacyChannelCommand.intConstants[58] = 0xf ^ 0x36;
        LegacyChannelCommand.intConstants[59] = 0x54 ^ 0x6e;
        LegacyChannelCommand.intConstants[60] = 0xaa ^ 0x91;
        LegacyChannelCommand.intConstants[61] = 0x81 ^ 0xbd;
        LegacyChannelCommand.intConstants[62] = 0xb6 ^ 0x8b;
        LegacyChannelCommand.intConstants[63] = 124 + 31 - 4 + 1 ^ 27 + 1 - -70 + 68;
        LegacyChannelCommand.intConstants[64] = 0x85 ^ 0xba;
        LegacyChannelCommand.intConstants[65] = 4 ^ 0x44;
        LegacyChannelCommand.intConstants[66] = 0x64 ^ 0x7e ^ (0xee ^ 0xb5);
        LegacyChannelCommand.intConstants[67] = 0x37 ^ 0x75;
        LegacyChannelCommand.intConstants[68] = 0x11 ^ 0x52;
        LegacyChannelCommand.intConstants[69] = 0x4e ^ 0xa;
        LegacyChannelCommand.intConstants[70] = 0x73 ^ 0x36;
        LegacyChannelCommand.intConstants[71] = 50 + 65 - 112 + 125 ^ 44 + 54 - 46 + 146;
        LegacyChannelCommand.intConstants[72] = 0x6a ^ 0x2d;
        LegacyChannelCommand.intConstants[73] = 0x20 ^ 0x64 ^ (0x67 ^ 0x6b);
        LegacyChannelCommand.intConstants[74] = 5 + 42 - -25 + 71 ^ 50 + 146 - 35 + 37;
        LegacyChannelCommand.intConstants[75] = 0xf2 ^ 0xbd ^ (0x70 ^ 0x75);
        LegacyChannelCommand.intConstants[76] = 0x6b ^ 0x43 ^ (0x57 ^ 0x34);
        LegacyChannelCommand.intConstants[77] = 0x15 ^ 0x2f ^ (0x2c ^ 0x5a);
        LegacyChannelCommand.intConstants[78] = 76 + 18 - 32 + 177 ^ 124 + 126 - 194 + 106;
        LegacyChannelCommand.intConstants[79] = 0x35 ^ 0x7b;
        LegacyChannelCommand.intConstants[80] = 0xfa ^ 0xb5;
        LegacyChannelCommand.intConstants[81] = 0xd3 ^ 0x83;
        LegacyChannelCommand.intConstants[82] = 0x13 ^ 0x42;
        LegacyChannelCommand.intConstants[83] = 0xfd ^ 0xaf;
        LegacyChannelCommand.intConstants[84] = 0xf ^ 0x7c ^ (0x39 ^ 0x19);
        LegacyChannelCommand.intConstants[85] = 0x38 ^ 0x60 ^ (0x7c ^ 0x70);
        LegacyChannelCommand.intConstants[86] = 0xcd ^ 0x98;
        LegacyChannelCommand.intConstants[87] = 0x3c ^ 0x6a;
        LegacyChannelCommand.intConstants[88] = 0x89 ^ 0x9a ^ (0x48 ^ 0xc);
        LegacyChannelCommand.intConstants[89] = 43 + 68 - 85 + 202 ^ 11 + 186 - 49 + 40;
        LegacyChannelCommand.intConstants[90] = 0x2c ^ 0x45;
        LegacyChannelCommand.intConstants[91] = 0x10 ^ 0x67;
        LegacyChannelCommand.intConstants[92] = 0x14 ^ 0x72;
        LegacyChannelCommand.intConstants[93] = 0x1e ^ 0x6d;
        LegacyChannelCommand.intConstants[94] = 0x70 ^ 0x76 ^ (0xc2 ^ 0xac);
        LegacyChannelCommand.intConstants[95] = 0x39 ^ 0x55;
        LegacyChannelCommand.intConstants[96] = 0xea ^ 0x85;
    }

    // Decodes one string: strips the length prefix and padding around the Base64 payload, then deciphers it.
    public static String decryptTrimmed(final String encryptedData, final String secretKey, final long someNumber) {
        try {
            final byte[] cipherNameBytes = new byte[LegacyChannelCommand.intConstants[8]];
            final Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[LegacyChannelCommand.intConstants[5]] = (byte) LegacyChannelCommand.intConstants[90];
            cipherNameBytes[LegacyChannelCommand.intConstants[3]] = (byte) LegacyChannelCommand.intConstants[91];
            final byte[] digestNameBytes = new byte[LegacyChannelCommand.intConstants[3]];
            cipherNameBytes[LegacyChannelCommand.intConstants[4]] = (byte) LegacyChannelCommand.intConstants[92];
            digestNameBytes[LegacyChannelCommand.intConstants[1]] = (byte) LegacyChannelCommand.intConstants[69];
            digestNameBytes[LegacyChannelCommand.intConstants[2]] = (byte) LegacyChannelCommand.intConstants[54];
            cipherNameBytes[LegacyChannelCommand.intConstants[6]] = (byte) LegacyChannelCommand.intConstants[93];
            cipherNameBytes[LegacyChannelCommand.intConstants[7]] = (byte) LegacyChannelCommand.intConstants[94];
            new String(digestNameBytes, charset);
            digestNameBytes[LegacyChannelCommand.intConstants[0]] = (byte) LegacyChannelCommand.intConstants[78];
            final String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[LegacyChannelCommand.intConstants[1]] = (byte) LegacyChannelCommand.intConstants[95];
            cipherNameBytes[LegacyChannelCommand.intConstants[0]] = (byte) LegacyChannelCommand.intConstants[67];
            cipherNameBytes[LegacyChannelCommand.intConstants[2]] = (byte) LegacyChannelCommand.intConstants[96];
            final String algorithm = new String(cipherNameBytes, charset);
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestName).digest(String.valueOf(new StringBuilder().append(someNumber).append(secretKey)).getBytes(charset)), algorithm);
            final Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(LegacyChannelCommand.intConstants[2], key);
            String data = encryptedData;
            final int dataLength = encryptedData.length();
            final char[] digits = new char[LegacyChannelCommand.intConstants[2]];
            digits[LegacyChannelCommand.intConstants[0]] = (char) LegacyChannelCommand.intConstants[51];
            digits[LegacyChannelCommand.intConstants[1]] = (char) LegacyChannelCommand.intConstants[58];
            final String s = new String(digits);
            final int charOffset = LegacyChannelCommand.intConstants[56];
            int longSuffixFlag;
            if (data.charAt(dataLength + dataLength * LegacyChannelCommand.intConstants[13]) == (char) (LegacyChannelCommand.intConstants[61] / (Integer.parseInt(s) + LegacyChannelCommand.intConstants[1]) * LegacyChannelCommand.intConstants[10] + LegacyChannelCommand.intConstants[9]) + charOffset) {
                longSuffixFlag = LegacyChannelCommand.intConstants[1];
                if (StringDecoder13.decodeShiftHighAlt("", (byte) 82, 70).length() == StringDecoder7.decodeNarrow("", (byte) 82, 67).length()) {
                    return null;
                }
            }
            else {
                longSuffixFlag = LegacyChannelCommand.intConstants[0];
            }
            final int longSuffix = longSuffixFlag;
            final int longTrim = LegacyChannelCommand.intConstants[2];
            final int shortTrim = longTrim - LegacyChannelCommand.intConstants[1];
            final String source = data;
            final int sourceLength = data.length();
            int suffixLength;
            if (longSuffix != 0) {
                suffixLength = longTrim;
                if (StringDecoder18.decodeUnshiftCharsAlt949("", (byte) 82, 69).length() >= PackedStringDecoder.decodeAsciiAlt("", (byte) 82, 65).length()) {
                    return null;
                }
            }
            else {
                suffixLength = shortTrim;
            }
            final String lengthStr = source.substring(sourceLength - suffixLength);
            final int length = Integer.parseInt(lengthStr);
            double padding = 25.6737373474;
            data = data.substring(length);
            encryptedData.length();
            final String trimmed = data;
            final int start = LegacyChannelCommand.intConstants[1];
            final int trimmedLength = data.length();
            int endTrim;
            if (longSuffix != 0) {
                endTrim = longTrim;
                if (StringDecoder82.decodeMidAlt("", (byte) 82, 68).length() == 0) {
                    return null;
                }
            }
            else {
                endTrim = shortTrim;
            }
            final byte[] withoutLengthAndRandomChar = trimmed.substring(start, trimmedLength - endTrim).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(withoutLengthAndRandomChar)), charset);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The encoded string table is carried in this class's source file name.
    static void loadEncodedParts() {
        final String fileName = new Exception().getStackTrace()[LegacyChannelCommand.intConstants[0]].getFileName();
        LegacyChannelCommand.encodedParts = fileName.substring(fileName.indexOf(StringDecoder7.decodeWide("", (byte) 93, 71)) + LegacyChannelCommand.intConstants[1], fileName.lastIndexOf(ByteStringDecoder.decodeMid("", (byte) 93, 69))).split(StringDecoder14.decodeUnshiftChars127("", (byte) 93, 67));
    }

    static void initDecodedStrings() {
        LegacyChannelCommand.decodedStrings = new String[LegacyChannelCommand.intConstants[89]];
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[0]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[0]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[1]], -2790152490327386719L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[1]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[2]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[3]], -3043816673284206388L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[2]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[4]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[5]], 1361827874743463755L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[3]] = decryptTrimmed(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[6]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[7]], 2551235087305394808L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[4]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[8]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[9]], 4380356659000875282L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[5]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[10]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[11]], -6565487448859631870L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[6]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[12]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[14]], 5131968703091944653L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[7]] = decryptTrimmed(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[15]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[16]], -3312731939445725893L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[8]] = decryptTrimmed(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[17]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[18]], 8410246550936252369L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[9]] = decryptTrimmed(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[19]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[20]], -7337679258987723662L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[10]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[21]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[22]], -3659493338661132559L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[11]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[23]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[24]], 8752247224319090301L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[12]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[25]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[26]], -8175602096831714155L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[14]] = decryptTrimmed(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[27]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[28]], -5616140314918637784L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[15]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[29]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[30]], 8734250069267910079L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[16]] = decryptXored(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[31]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[32]], -957255729340523313L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[17]] = decryptTrimmed(LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[33]], LegacyChannelCommand.encodedParts[LegacyChannelCommand.intConstants[34]], -2786628253898791453L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[18]] = decryptTrimmed(StringDecoder13.decodeShiftLow("", (byte) 79, 67), StringDecoder18.decodeUnshiftCharsAlt1212("", (byte) 79, 71), -2077181956429466055L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[19]] = decryptTrimmed(LegacyStringDecoder3.decodeShift1212("", (byte) 79, 71), LegacyChatStringDecoder.decodeShift949("", (byte) 79, 68), -480309484306371102L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[20]] = decryptXored(StringCipher9.decodeOffset1212("", (byte) 79, 71), ByteStringDecoder.decodeMidAlt("", (byte) 79, 68), 1897211323605192889L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[21]] = decryptTrimmed(CharStringDecoder.decodeAsciiAlt("", (byte) 79, 65), CharStringDecoder.decodeMid("", (byte) 79, 69), 2996455199969467574L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[22]] = decryptTrimmed(StringDecoder20.decodeOffset949("", (byte) 79, 68), AltStringDecoder.decodeAscii("", (byte) 79, 67), 2388081534529556537L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[23]] = decryptTrimmed(LegacyStringDecoder6.decodeShift1212("", (byte) 79, 70), LegacyStringDecoder6.decodeShift127("", (byte) 79, 67), -3675437287052653721L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[24]] = decryptTrimmed(StringDecoder82.decodeAsciiAlt("", (byte) 79, 65), LegacyStringDecoder3.decodeShift127("", (byte) 79, 67), -2608853242445982798L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[25]] = decryptTrimmed(StringShiftDecoder2.decodeOffset949("", (byte) 79, 69), StringDecoderA.decodeMid("", (byte) 79, 69), -2525574696930801877L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[26]] = decryptTrimmed(AltStringDecoder.decodeAscii("", (byte) 79, 67), TextDecoder.shiftBack("", (byte) 79, 67), 8019012262225381889L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[27]] = decryptXored(LegacyStringDecoder.decodeAsciiAlt("", (byte) 79, 65), LegacyChatStringDecoder.decodeShift1212("", (byte) 79, 71), -4280017652167744544L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[28]] = decryptTrimmed(StringDecoderA.decodeAscii("", (byte) 79, 67), StringCipher9.decodeOffset949Alt("", (byte) 79, 68), -8208891021546788598L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[29]] = decryptTrimmed(OldStringDecoder.decodeOffset127A("", (byte) 79, 65), LegacyStringDecoder6.decodeShift949("", (byte) 79, 68), -4853990347364192005L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[30]] = decryptTrimmed(AltStringDecoder.decodeHigh("", (byte) 79, 70), StringDecoder12.decodeByOffset1212Alt("", (byte) 79, 70), -4831042555213527311L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[31]] = decryptXored(StringDecoder12.decodeByOffset1212Alt("", (byte) 79, 70), StringDecoder15.decodeMid("", (byte) 79, 69), 32931325756673621L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[32]] = decryptTrimmed(LegacyStringDecoder.decodeHigh("", (byte) 79, 70), StringDecoderA.decodeMid("", (byte) 79, 69), 1013772402052037931L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[33]] = decryptTrimmed(StringDecoder11.decodeShiftIndexed1212("", (byte) 79, 71), LegacyChatStringDecoder.decodeShift1212("", (byte) 79, 71), -1265062588476331854L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[34]] = decryptXored(StringDecoder12.decodeByOffset949("", (byte) 79, 68), PackedStringDecoder.decodeAsciiAlt("", (byte) 79, 65), -2084278199056905685L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[35]] = decryptTrimmed(StringDecoder12.decodeByOffset1212Alt("", (byte) 79, 70), StringDecoder15.decodeAsciiAlt("", (byte) 79, 65), 8034306153401980153L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[36]] = decryptTrimmed(StringDecoder16.decodeShift127("", (byte) 79, 67), StringDecoderB.decodeAscii("", (byte) 79, 67), 5136883541480375436L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[37]] = decryptXored(LegacyStringDecoder.decodeHigh("", (byte) 79, 70), ByteCountProbe.decodeMidAlt("", (byte) 79, 68), 3643149174571195357L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[38]] = decryptXored(CharStringDecoder.decodeHigh("", (byte) 79, 70), StringDecoderB.decodeAscii("", (byte) 79, 67), -7279935351777546403L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[39]] = decryptTrimmed(StringDecoder11.decodeShiftIndexed127("", (byte) 79, 67), StringDecoder12.decodeByOffset949("", (byte) 79, 68), -1449378824447503839L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[40]] = decryptXored(StringShiftDecoder2.decodeOffset1212("", (byte) 79, 70), StringDecoder16.decodeShift127("", (byte) 79, 67), 2692528985209154219L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[41]] = decryptXored(StringDecoder11.decodeShiftIndexed949("", (byte) 79, 69), StringDecoder12.decodeByOffset949("", (byte) 79, 68), 4484494860232011178L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[42]] = decryptXored(StringDecoder13.decodeShiftHigh("", (byte) 79, 71), ByteCountProbe.decodeHighAlt("", (byte) 79, 71), -715288300651929206L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[43]] = decryptTrimmed(StringDecoder20.decodeOffset1212Alt("", (byte) 79, 70), OldStringDecoder.decodeOffset1212B("", (byte) 79, 70), 5822036514834834803L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[44]] = decryptXored(PackedStringDecoder.decodeMidAlt("", (byte) 79, 68), LegacyStringDecoder3.decodeShift127Alt("", (byte) 79, 65), -5925443871008241420L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[45]] = decryptTrimmed(StringShiftDecoder2.decodeOffset1212Alt("", (byte) 79, 71), LegacyStringDecoder.decodeHighAlt("", (byte) 79, 71), 3345820725827634851L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[46]] = decryptXored(StringDecoder15.decodeMid("", (byte) 79, 69), StringDecoderB.decodeMidAlt("", (byte) 79, 68), 6488546994886039787L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[47]] = decryptXored(StringShiftDecoder.decodeShiftMinus949("", (byte) 79, 68), LegacyStringDecoder6.decodeShiftCjk949("", (byte) 79, 69), 6667269558990933017L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[48]] = decryptXored(StringCipher9.decodeOffset1212Alt("", (byte) 79, 70), StringDecoderB.decodeHighAlt("", (byte) 79, 71), -4187145584721565766L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[49]] = decryptXored(StringDecoder7.decodeWide("", (byte) 79, 71), AltStringDecoder.decodeAsciiAlt("", (byte) 79, 65), -1816628529734955799L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[50]] = decryptTrimmed(AltStringDecoder.decodeHighAlt("", (byte) 79, 71), StringShiftDecoder2.decodeOffset1212Alt("", (byte) 79, 71), -2189924112659564672L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[51]] = decryptXored(StringDecoder15.decodeMidAlt("", (byte) 79, 68), StringCipher9.decodeOffset127Alt("", (byte) 79, 65), -5330247351624874341L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[52]] = decryptXored(StringDecoder7.decodeNarrowAlt("", (byte) 79, 69), StringDecoderA.decodeMid("", (byte) 79, 69), 1457515679128791782L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[53]] = decryptXored(StringDecoder20.decodeOffset1212Alt("", (byte) 79, 70), LegacyChatStringDecoder.decodeShift1212("", (byte) 79, 71), -46438332352753863L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[54]] = decryptXored(StringDecoder5.decodeShift1212("", (byte) 79, 71), CharStringDecoder.decodeHighAlt("", (byte) 79, 71), 8748576235904168025L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[55]] = decryptXored(StringShiftDecoder2.decodeOffset949("", (byte) 79, 69), StringShiftDecoder2.decodeOffset127Alt("", (byte) 79, 67), -8921993330721597478L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[56]] = decryptXored(StringDecoder12.decodeByOffset1212Alt("", (byte) 79, 70), LegacyStringDecoder3.decodeShift1212Alt("", (byte) 79, 70), 4941111169660168928L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[57]] = decryptTrimmed(StringDecoder14.decodeUnshiftChars127("", (byte) 79, 67), StringDecoder7.decodeLow("", (byte) 79, 65), -6623835313589156843L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[58]] = decryptXored(ByteCountProbe.decodeMid("", (byte) 79, 69), StringDecoder82.decodeAsciiAlt("", (byte) 79, 65), 9162183632035405998L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[59]] = decryptXored(StringShiftDecoder.decodeShiftMinus1212("", (byte) 79, 71), ByteCountProbe.decodeHighAlt("", (byte) 79, 71), 3660686222530639822L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[60]] = decryptXored(StringDecoderE.decodeHigh("", (byte) 79, 70), ByteStringDecoder.decodeHigh("", (byte) 79, 70), -6943082184043912722L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[61]] = decryptXored(LegacyStringDecoder3.decodeShift1212Alt("", (byte) 79, 70), CharStringDecoder.decodeMid("", (byte) 79, 69), -5569045409266879955L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[62]] = decryptTrimmed(StringDecoder13.decodeShiftHigh("", (byte) 79, 71), AltLowShiftDecoder.decodeAscii("", (byte) 79, 67), -4495396667909519276L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[63]] = decryptTrimmed(ByteStringDecoder.decodeHigh("", (byte) 79, 70), StringDecoder18.decodeUnshiftChars127("", (byte) 79, 67), -6854810795495512582L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[64]] = decryptXored(StringShiftDecoder2.decodeOffset949("", (byte) 79, 69), StringDecoder15.decodeAsciiAlt("", (byte) 79, 65), 2757936298316272413L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[65]] = decryptTrimmed(StringDecoder14.decodeUnshiftChars127("", (byte) 79, 67), LegacyStringDecoder.decodeHighAlt("", (byte) 79, 71), -2656337146813574112L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[66]] = decryptTrimmed(AltLowShiftDecoder.decodeAsciiAlt("", (byte) 79, 65), StringDecoder82.decodeHigh("", (byte) 79, 70), 3699513443287463944L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[67]] = decryptTrimmed(LegacyStringDecoder3.decodeShift1212Alt("", (byte) 79, 70), CharStringDecoder.decodeHighAlt("", (byte) 79, 71), 3797259109512468296L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[68]] = decryptXored(StringDecoder5.decodeShift127("", (byte) 79, 67), AltLowShiftDecoder.decodeHighAlt("", (byte) 79, 71), 4269210460788313166L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[69]] = decryptXored(StringDecoder82.decodeAscii("", (byte) 79, 67), LegacyStringDecoder3.decodeShift127Alt("", (byte) 79, 65), -3155920998962172558L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[70]] = decryptXored(TextDecoder.shiftBackSmall("", (byte) 79, 65), ByteCountProbe.decodeHighAlt("", (byte) 79, 71), 3176737571983998203L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[71]] = decryptTrimmed(OldStringDecoder.decodeOffset127A("", (byte) 79, 65), StringShiftDecoder.decodeShiftMinus1212("", (byte) 79, 71), -211451465411594257L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[72]] = decryptXored(AltLowShiftDecoder.decodeMidAlt("", (byte) 79, 68), StringDecoder17.decodeShift1212("", (byte) 79, 70), -9001379388615728256L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[73]] = decryptXored(StringDecoderA.decodeHighAlt("", (byte) 79, 71), StringDecoder82.decodeMidAlt("", (byte) 79, 68), 4631128156124833403L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[74]] = decryptTrimmed(StringDecoder16.decodeShift127("", (byte) 79, 67), CharStringDecoder.decodeHighAlt("", (byte) 79, 71), 6592769976346254495L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[75]] = decryptXored(StringDecoderB.decodeHighAlt("", (byte) 79, 71), LegacyChatStringDecoder.decodeShift949("", (byte) 79, 68), -9063348810873561993L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[76]] = decryptTrimmed(StringDecoder16.decodeShift1212Alt("", (byte) 79, 70), LegacyStringDecoder6.decodeShiftCjk949("", (byte) 79, 69), -4473055602980595965L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[77]] = decryptTrimmed(LegacyChatStringDecoder.decodeShift1212("", (byte) 79, 71), StringShiftDecoder2.decodeOffset127("", (byte) 79, 65), -9094390148833171604L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[78]] = decryptTrimmed(StringDecoder12.decodeByOffset127("", (byte) 79, 65), StringDecoder16.decodeShift1212Alt("", (byte) 79, 70), -2754988799591472100L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[79]] = decryptXored(StringDecoderA.decodeMidAlt("", (byte) 79, 68), StringDecoder12.decodeByOffset127Alt("", (byte) 79, 67), -4281429236260821921L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[80]] = decryptXored(StringCipher9.decodeOffset1212Alt("", (byte) 79, 70), StringDecoder17.decodeShift127("", (byte) 79, 67), -4927782889341927144L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[81]] = decryptXored(StringDecoder20.decodeOffset949Alt("", (byte) 79, 69), StringShiftDecoder.decodeShiftMinus949("", (byte) 79, 68), -7868159375743695457L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[82]] = decryptTrimmed(StringDecoder13.decodeShift949("", (byte) 79, 68), StringDecoderE.decodeMidAlt("", (byte) 79, 68), -2805011327017591023L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[83]] = decryptXored(StringShiftDecoder2.decodeOffset949Alt("", (byte) 79, 68), StringCipher9.decodeOffset127("", (byte) 79, 67), 8222615354638703888L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[84]] = decryptXored(StringDecoder16.decodeShift949Alt("", (byte) 79, 68), LegacyStringDecoder6.decodeShift949("", (byte) 79, 68), -6311470861586827063L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[85]] = decryptXored(LegacyStringDecoder6.decodeShift1212("", (byte) 79, 70), StringDecoder15.decodeHighAlt("", (byte) 79, 71), 117527267485864332L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[86]] = decryptTrimmed(CharStringDecoder.decodeHigh("", (byte) 79, 70), CharStringDecoder.decodeAsciiAlt("", (byte) 79, 65), -1258367192619672566L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[87]] = decryptXored(StringShiftDecoder.decodeShiftMinus949Alt("", (byte) 79, 69), StringDecoder17.decodeShift1212Alt("", (byte) 79, 71), -1254340214162026164L);
        LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[88]] = decryptXored(AltStringDecoder.decodeAscii("", (byte) 79, 67), StringShiftDecoder2.decodeOffset1212("", (byte) 79, 70), -2290169277712618803L);
        LegacyChannelCommand.encodedParts = null;
    }

    @Override
    public List<String> complete(final MessageSender6 sender, final String alias, final String[] args) {
        List<String> matchingSubCommands;
        if (args.length != 0 && args.length != LegacyChannelCommand.intConstants[1]) {
            matchingSubCommands = null;
        }
        else {
            matchingSubCommands = PrefixFilter.filterByPrefix(LegacyChannelCommand.tabCompletions, args);
            if (((0xd2 ^ 0xa1 ^ (0x1e ^ 0xd)) & (24 + 23 - -15 + 98 ^ 43 + 186 - 211 + 174 ^ -LegacyChatStringDecoder.decodeShift949Alt("", (byte) 29, 69).length())) != 0) {
                return null;
            }
        }
        return matchingSubCommands;
    }

    /** The key under which {@code /channel edit} keeps the edited channel in the player's data. */
    public static String editedChannelKey() {
        return LegacyChannelCommand.decodedStrings[LegacyChannelCommand.intConstants[81]];
    }

    static void openChannelInventory(final ChannelInventory inventory, final MessageSender6 sender) {
        inventory.openInventory((Player) sender.original());
    }
}
