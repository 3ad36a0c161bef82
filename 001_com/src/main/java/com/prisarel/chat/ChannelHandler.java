package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class ChannelHandler implements LegacyMessageListener {

    static String[] tags;
    static String[] parts;
    static int[] constants;
    static final String fallbackTag;

    static {
        initIndices();
        initParts();
        initTags();
        fallbackTag = tags[constants[42]];
    }

    static void initParts() {
        // The encrypted parts are taken from a segment of this class's source file name
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        StackTraceElement caller = stackTrace[constants[0]];
        String callerFile = caller.getFileName();
        String substring = callerFile.substring(callerFile.indexOf(OldStringDecoder.decodeOffset949A("", (byte) 86, 68)) + constants[1], callerFile.lastIndexOf(StringDecoder5.decodeShift949Alt("", (byte) 86, 69)));
        parts = substring.split(StringDecoder16.decodeShift127("", (byte) 86, 67));
    }

    static void initTags() {
        tags = new String[constants[43]];
        tags[constants[0]] = decryptCipher(parts[constants[0]], parts[constants[1]], 5653582166637498254L);
        tags[constants[1]] = decryptCipher(parts[constants[2]], parts[constants[3]], 8616373758861443558L);
        tags[constants[2]] = decryptXorCipher(parts[constants[4]], parts[constants[5]], -2598048396923092032L);
        tags[constants[3]] = decryptCipher(parts[constants[6]], parts[constants[7]], 4087616215044134253L);
        tags[constants[4]] = decryptXorCipher(parts[constants[8]], parts[constants[9]], 6965914655847180438L);
        tags[constants[5]] = decryptXorCipher(parts[constants[10]], parts[constants[11]], 4471986212400469036L);
        tags[constants[6]] = decryptXorCipher(parts[constants[12]], parts[constants[13]], 2190072775167146282L);
        tags[constants[7]] = decryptCipher(parts[constants[14]], parts[constants[15]], -5582910800471025221L);
        tags[constants[8]] = decryptXorCipher(parts[constants[16]], parts[constants[17]], -2346840375701646651L);
        tags[constants[9]] = decryptXorCipher(parts[constants[18]], parts[constants[19]], 4526578800581227434L);
        tags[constants[10]] = decryptXorCipher(parts[constants[20]], parts[constants[21]], 7000234107897230361L);
        tags[constants[11]] = decryptCipher(parts[constants[22]], parts[constants[23]], -8348890500674169321L);
        tags[constants[12]] = decryptCipher(parts[constants[24]], parts[constants[25]], -483705385004787867L);
        tags[constants[13]] = decryptXorCipher(parts[constants[26]], parts[constants[27]], -5749339733720727302L);
        tags[constants[14]] = decryptXorCipher(parts[constants[28]], parts[constants[29]], -9189090172164748356L);
        tags[constants[15]] = decryptXorCipher(parts[constants[30]], parts[constants[31]], 4422516064481921826L);
        tags[constants[16]] = decryptCipher(StringDecoder17.decodeShift127("", (byte) 31, 67), LegacyStringDecoder3.decodeShift949("", (byte) 31, 68), -8671076299225000751L);
        tags[constants[17]] = decryptXorCipher(LegacyStringDecoder6.decodeShift127("", (byte) 31, 71), LegacyStringDecoder3.decodeShift1212Alt("", (byte) 31, 70), -3117774770802199299L);
        tags[constants[18]] = decryptXorCipher(StringCipher9.decodeShift1212Alt("", (byte) 31, 70), StringShiftDecoder2.decodeShift949("", (byte) 31, 68), -2035252122598278008L);
        tags[constants[19]] = decryptCipher(TextDecoder.decodeShift949("", (byte) 31, 68), LegacyStringDecoder.decodeShift949Alt("", (byte) 31, 69), -8466040735185241395L);
        tags[constants[20]] = decryptCipher(StringShiftDecoder2.decodeShift127("", (byte) 31, 67), LegacyStringDecoder3.decodeShift949Alt("", (byte) 31, 69), -9067720021811010805L);
        tags[constants[21]] = decryptCipher(StringDecoder16.decodeShift949Alt("", (byte) 31, 69), CharStringDecoder.decodeShift1212Alt("", (byte) 31, 70), -3480952847941886951L);
        tags[constants[22]] = decryptXorCipher(StringDecoder18.decodeShift127("", (byte) 31, 67), StringDecoder17.decodeShift949("", (byte) 31, 68), 6443110442981425484L);
        tags[constants[23]] = decryptCipher(StringDecoder13.decodeShift949Alt("", (byte) 31, 69), AltLowShiftDecoder.decodeShift127("", (byte) 31, 67), 4140619331781686953L);
        tags[constants[24]] = decryptCipher(CharStringDecoder.decodeShift1212("", (byte) 31, 71), StringDecoderE.decodeShift127Alt("", (byte) 31, 65), 5364073866980110921L);
        tags[constants[25]] = decryptCipher(TextDecoder.decodeShift949("", (byte) 31, 68), ByteStringDecoder.decodeShift949Alt("", (byte) 31, 69), 5467749838805606566L);
        tags[constants[26]] = decryptXorCipher(StringDecoder13.decodeShift1212("", (byte) 31, 71), OffsetStringDecoder.decodeOffset1212Alt("", (byte) 31, 70), 8034609439433192809L);
        tags[constants[27]] = decryptCipher(StringDecoder13.decodeShift1212Alt("", (byte) 31, 70), StringDecoder82.decodeShift1212("", (byte) 31, 71), 663725055732519091L);
        tags[constants[28]] = decryptXorCipher(OffsetStringDecoder.decodeOffset1212Alt("", (byte) 31, 70), CharStringDecoder.decodeShift949Alt("", (byte) 31, 69), 6196367211593690152L);
        tags[constants[29]] = decryptCipher(StringDecoderB.decodeOffset1212Alt("", (byte) 31, 70), StringShiftDecoder.decodeShiftMinus1212Alt("", (byte) 31, 70), -6285582855193472343L);
        tags[constants[30]] = decryptCipher(LegacyChatStringDecoder.decodeShift1212Alt("", (byte) 31, 70), StringDecoderE.decodeShift949("", (byte) 31, 68), -2387527909144378418L);
        tags[constants[31]] = decryptCipher(StringDecoder5.decodeShift127("", (byte) 31, 67), StringDecoder7.decodeOffset1212Alt("", (byte) 31, 70), -1262094920859792177L);
        tags[constants[32]] = decryptXorCipher(StringDecoder15.decodeShift1212("", (byte) 31, 71), StringDecoderB.decodeOffset1212Alt("", (byte) 31, 70), 4852642203749717455L);
        tags[constants[33]] = decryptXorCipher(OffsetStringDecoder.decodeShift127Alt("", (byte) 31, 65), OffsetStringDecoder.decodeShift949("", (byte) 31, 68), -8383336466568446715L);
        tags[constants[34]] = decryptXorCipher(StringDecoder5.decodeShift949Alt("", (byte) 31, 69), ByteStringDecoder.decodeShift1212("", (byte) 31, 71), 4207610462957510708L);
        tags[constants[35]] = decryptXorCipher(StringDecoderB.decodeOffset949Alt("", (byte) 31, 69), ByteTextHelper.decodeOffset127("", (byte) 31, 68), -3228007380595610227L);
        tags[constants[36]] = decryptXorCipher(ByteTextHelper.decodeShift127Alt("", (byte) 31, 65), DelimiterProbeB.decodeShift1212("", (byte) 31, 70), 736112017800702707L);
        tags[constants[37]] = decryptCipher(ByteCountProbe.decodeShift949Alt("", (byte) 31, 69), StringDecoder5.decodeShift127Alt("", (byte) 31, 65), -8585175995820660870L);
        tags[constants[38]] = decryptXorCipher(StringDecoderB.decodeOffset949("", (byte) 31, 68), LegacyChatStringDecoder.decodeShift127("", (byte) 31, 67), 7519414788416012631L);
        tags[constants[39]] = decryptXorCipher(StringDecoderA.decodeOffset949Alt("", (byte) 31, 68), LegacyStringDecoder6.decodeShift949Alt("", (byte) 31, 69), -5170094268183605728L);
        tags[constants[40]] = decryptCipher(StringDecoder20.decodeShift1212("", (byte) 31, 71), StringDecoder13.decodeShift1212Alt("", (byte) 31, 70), 8565863157444220840L);
        tags[constants[41]] = decryptXorCipher(OldStringDecoder.decodeOffset949A("", (byte) 31, 68), StringShiftDecoder2.decodeShift127Alt("", (byte) 31, 65), 222738827305001076L);
        tags[constants[42]] = decryptXorCipher(StringDecoder18.decodeOffset949A("", (byte) 31, 68), StringDecoderB.decodeShift127("", (byte) 31, 67), 8379274421027859808L);

        parts = null;
    }

    static void initIndices() {
        constants = new int[62];
        constants[0] = (0xb5 ^ 0xa0 ^ (0x7d ^ 0x77)) & (0x1c ^ 0x23 ^ (0x96 ^ 0xb6)
                ^ -StringDecoder16.decodeShift127("", (byte) 33, 67).length());
        constants[1] = StringCipher9.decodeOffset127("", (byte) 33, 67).length();
        constants[2] = StringDecoder5.decodeShift1212Alt("", (byte) 33, 70).length();
        constants[3] = StringDecoder20.decodeOffset949Alt("", (byte) 33, 69).length();
        constants[4] = 0x83 ^ 0x87;
        constants[5] = 0x71 ^ 0x74;
        constants[6] = 3 ^ 0x57 ^ (0xce ^ 0x9c);
        constants[7] = 0xc2 ^ 0xc5;
        constants[8] = ByteCountProbe.decodeShift127Alt("", (byte) 33, 65).length() ^ (0x7e ^ 0x75);
        constants[9] = 0x64 ^ 0x6d;
        constants[10] = 0x7a ^ 0x70;
        constants[11] = 0x76 ^ 0x7d;
        constants[12] = 0x90 ^ 0x9c;
        constants[13] = 0x30 ^ 0x3d;
        constants[14] = 0x6e ^ 0x60;
        constants[15] = 0x16 ^ 0x19;
        constants[16] = 72 + 106 - 125 + 123 ^ 10 + 75 - 65 + 140;
        constants[17] = 0x2d ^ 0x7b ^ (8 ^ 0x4f);
        constants[18] = 1 ^ 0x13;
        constants[19] = 58 + 120 - 133 + 134 ^ 52 + 91 - 106 + 123;
        constants[20] = 140 + 42 - 34 + 24 ^ 112 + 39 - 89 + 122;
        constants[21] = 0xb4 ^ 0xb3 ^ (0x5d ^ 0x4f);
        constants[22] = 123 + 28 - 69 + 86 ^ 93 + 55 - -2 + 40;
        constants[23] = 0x95 ^ 0x82;
        constants[24] = 0x44 ^ 0x5c;
        constants[25] = 0x80 ^ 0x99;
        constants[26] = 106 + 163 - 127 + 42 ^ 99 + 111 - 195 + 147;
        constants[27] = 0x88 ^ 0xae ^ (0xb5 ^ 0x88);
        constants[28] = 0x7a ^ 0x6b ^ (0x9a ^ 0x97);
        constants[29] = 0x2f ^ 0x32;
        constants[30] = 0x43 ^ 0x5d;
        constants[31] = 0x1d ^ 2;
        constants[32] = 0x55 ^ 0x13 ^ (0x57 ^ 0x31);
        constants[33] = 125 + 29 - 89 + 99 ^ 76 + 79 - 23 + 1;
        constants[34] = 0x3c ^ 0x1e;
        constants[35] = 0x66 ^ 0x45;
        constants[36] = 0x74 ^ 0x50;
        constants[37] = 0x53 ^ 0x1e ^ (0x2a ^ 0x42);
        constants[38] = 0x3d ^ 0x1b;
        constants[39] = 84 + 16 - -40 + 6 ^ 146 + 118 - 260 + 177;
        constants[40] = 161 + 85 - 82 + 8 ^ 39 + 89 - 57 + 61;
        constants[41] = 0x80 ^ 0xa9;
        constants[42] = 0xb2 ^ 0x98;
        constants[43] = 0x59 ^ 0x72;
        constants[44] = -LegacyChatStringDecoder.decodeShift949("", (byte) 33, 68).length();
        constants[45] = 0x41 ^ 5;
        constants[46] = 69 + 10 - -82 + 5 ^ 37 + 52 - 52 + 110;
        constants[47] = 0x7b ^ 0x7c ^ (0x6d ^ 0x27);
        constants[48] = 0x5a ^ 9;
        constants[49] = 0x7d ^ 4 ^ (0x6e ^ 0x52);
        constants[50] = 0xac ^ 0xc5;
        constants[51] = 0x7d ^ 0x66 ^ (0xc2 ^ 0xae);
        constants[52] = 0xb ^ 0x37 ^ (0x22 ^ 0x78);
        constants[53] = 0 ^ 0x7a ^ (0x4c ^ 0x45);
        constants[54] = AltLowShiftDecoder.decodeShift1212Alt("", (byte) 33, 70).length()
                ^ (0xc7 ^ 0xac);
        constants[55] = 0x7c ^ 0x2a ^ (0x69 ^ 0x53);
        constants[56] = 0x6d ^ 0x2f;
        constants[57] = 178 + 204 - 279 + 115 ^ 139 + 180 - 264 + 126;
        constants[58] = 0x55 ^ 0x1d ^ (0x43 ^ 0x39);
        constants[59] = 0x34 ^ 0xd;
        constants[60] = 0x97 ^ 0xa0;
        constants[61] = 60 + 41 - 98 + 135 ^ 157 + 124 - 101 + 2;
    }

    public static String decryptCipher(String encrypted, String salt, long key) {
        try {
            // Digest and cipher names are assembled byte by byte
            byte[] transformationBytes = new byte[constants[8]];
            Charset utf8 = StandardCharsets.UTF_8;
            transformationBytes[constants[5]] = (byte) constants[50];
            transformationBytes[constants[3]] = (byte) constants[51];
            byte[] digestBytes = new byte[constants[3]];
            transformationBytes[constants[4]] = (byte) constants[52];
            digestBytes[constants[1]] = (byte) constants[45];
            digestBytes[constants[2]] = (byte) constants[46];
            transformationBytes[constants[6]] = (byte) constants[53];
            transformationBytes[constants[7]] = (byte) constants[54];
            new String(digestBytes, utf8);
            digestBytes[constants[0]] = (byte) constants[47];
            String digestAlgorithm = new String(digestBytes, utf8);
            transformationBytes[constants[1]] = (byte) constants[55];
            transformationBytes[constants[0]] = (byte) constants[56];
            transformationBytes[constants[2]] = (byte) constants[57];
            String transformation = new String(transformationBytes, utf8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf(new StringBuilder().append(key).append(salt)).getBytes(utf8)), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(constants[2], secretKeySpec);
            String payload = encrypted;
            int length = encrypted.length();
            char[] digits = new char[constants[2]];
            digits[constants[0]] = (char) constants[58];
            digits[constants[1]] = (char) constants[59];
            String number = new String(digits);
            int charOffset = constants[60];
            // The first character selects whether the trailing offset has one or two digits
            boolean marked = payload.charAt(length + length * constants[44])
                    == (char) (constants[61] / (Integer.parseInt(number) + constants[1]) * constants[10] + constants[9]) + charOffset;
            int longSuffix = constants[2];
            int shortSuffix = longSuffix - constants[1];
            int suffixLength = marked ? longSuffix : shortSuffix;
            String offsetText = payload.substring(payload.length() - suffixLength);
            int offset = Integer.parseInt(offsetText);
            payload = payload.substring(offset);
            suffixLength = marked ? longSuffix : shortSuffix;
            byte[] data = payload.substring(constants[1], payload.length() - suffixLength).getBytes(utf8);
            byte[] decoded = Base64.getDecoder().decode(data);
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, utf8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static String decryptXorCipher(String encrypted, String salt, long key) {
        try {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[constants[2]];
            stackTraceElement.getLineNumber();
            String callerClass = stackTraceElement.getClassName();
            long originalKey = key;
            // The key is mixed with the input length and the calling class name
            key = key ^ (encrypted.length() % constants[5] + (callerClass != null ? callerClass : "").hashCode());
            char[] base64Chars = new char[encrypted.length()];
            int idx = constants[44];
            char[] encryptedChars = encrypted.toCharArray();
            int count = encryptedChars.length;
            for (int i = constants[0]; i < count; ++i) {
                char c = encryptedChars[i];
                base64Chars[++idx] = (char) (int) (c ^ idx ^ key);
            }
            Charset utf8 = StandardCharsets.UTF_8;
            byte[] digestBytes = new byte[constants[3]];
            digestBytes[constants[1]] = (byte) constants[45];
            digestBytes[constants[2]] = (byte) constants[46];
            new String(digestBytes, utf8);
            String string = new String(base64Chars);
            digestBytes[constants[0]] = (byte) constants[47];
            String hashAlgorithm = new String(digestBytes, utf8);
            byte[] transformationBytes = new byte[constants[3]];
            transformationBytes[constants[2]] = (byte) constants[48];
            transformationBytes[constants[0]] = (byte) constants[45];
            transformationBytes[constants[1]] = (byte) constants[49];
            String transformation = new String(transformationBytes, utf8);
            MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(md.digest(String.valueOf(new StringBuilder().append(originalKey).append(salt)).getBytes(utf8)), constants[8]), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(constants[2], secretKeySpec);
            byte[] encoded = string.getBytes(utf8);
            byte[] decoded = Base64.getDecoder().decode(encoded);
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, utf8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat plugin) {
        Player player = event.getSender();
        Player target = event.getTarget();
        event.setTag(tags[constants[19]], tags[constants[20]], LegacyPrivateMessageEvent.Type.ALL);
        event.setTag(tags[constants[21]], player.getName(), LegacyPrivateMessageEvent.Type.ALL);
        event.setTag(tags[constants[22]], target.getName(), LegacyPrivateMessageEvent.Type.ALL);
        String message = event.getMessage();
        event.setTag(tags[constants[23]], event.getMessage(), LegacyPrivateMessageEvent.Type.ALL);
        LegacyStopwatch appKeysSource = new LegacyStopwatch();
        String wrappedTag = String.valueOf(new StringBuilder().append(appKeysSource.dateString()).append(tags[constants[24]]).append(appKeysSource.timeString()));
        for (Map.Entry<String, String[]> entry : BungeeSupport.getPrivateEntries()) {
            String key = entry.getKey();
            Optional<MessageFragment> senderFragment = event.getFragment(key, LegacyPrivateMessageEvent.Type.SENDER);
            Optional<MessageFragment> targetFragment = event.getFragment(key, LegacyPrivateMessageEvent.Type.TARGET);
            if (!senderFragment.isPresent() && !targetFragment.isPresent()) {
                continue;
            }
            String[] formats = entry.getValue();
            String format = formats[constants[0]];
            String hoverFormat = formats[constants[1]];
            String clickFormat = formats[constants[2]];
            LegacyChatEventListener chatEventListener = plugin.getTranslatorManager();
            if (hoverFormat.isEmpty() && clickFormat.isEmpty()) {
                if (!format.isEmpty()) {
                    if (senderFragment.isPresent()) {
                        senderFragment.get().getContent().setText(chatEventListener.replacePlaceholders(target, format));
                    }
                    if (targetFragment.isPresent()) {
                        targetFragment.get().getContent().setText(chatEventListener.replacePlaceholders(player, format));
                    }
                }
                continue;
            }
            if (!hoverFormat.isEmpty()) {
                hoverFormat = hoverFormat.replace(tags[constants[25]], tags[constants[26]]).replace(tags[constants[27]], target.getName()).replace(tags[constants[28]], player.getName()).replace(tags[constants[29]], wrappedTag);
            }
            if (!clickFormat.isEmpty()) {
                clickFormat = clickFormat.replace(tags[constants[31]], tags[constants[32]]).replace(tags[constants[33]], target.getName()).replace(tags[constants[34]], player.getName()).replace(tags[constants[35]], wrappedTag);
            }
            if (senderFragment.isPresent()) {
                MessageFragment messageFragment = senderFragment.get();
                String text = format.isEmpty() ? messageFragment.getContent().getDefaultText() : chatEventListener.replacePlaceholders(target, format);
                event.setTag(key, new FragmentValue(text).setHoverText(chatEventListener.replacePlaceholders(target, hoverFormat).replace(tags[constants[30]], message)).setSuggestCommand(chatEventListener.replacePlaceholders(target, clickFormat).replace(tags[constants[36]], message).replace(tags[constants[37]], tags[constants[38]])).applyComponents(), LegacyPrivateMessageEvent.Type.SENDER);
            }
            if (targetFragment.isPresent()) {
                MessageFragment messageFragment = targetFragment.get();
                String text = format.isEmpty() ? messageFragment.getContent().getDefaultText() : chatEventListener.replacePlaceholders(player, format);
                event.setTag(key, new FragmentValue(text).setHoverText(chatEventListener.replacePlaceholders(player, hoverFormat).replace(tags[constants[30]], message)).setSuggestCommand(chatEventListener.replacePlaceholders(player, clickFormat).replace(tags[constants[36]], message).replace(tags[constants[39]], tags[constants[40]])).applyComponents(), LegacyPrivateMessageEvent.Type.TARGET);
            }
        }
    }

    @Override
    public void handlePublicMessage(LegacyPublicMessageEvent event, LegacyChat plugin) {
        Player player = event.getSender();
        LegacyChannel channel = event.getChannel();
        String channelName = channel.getName();
        String channelCommand = channel.getCommand();
        if (channelCommand == null) {
            channelCommand = channelName.substring(constants[0], constants[1]);
        }
        event.setTag(tags[constants[0]], channelCommand.toLowerCase());
        event.setTag(tags[constants[1]], channelCommand);
        event.setTag(tags[constants[2]], player.getName());
        String message = event.getMessage();
        event.setTag(tags[constants[3]], message);
        LegacyStopwatch appKeysSource = new LegacyStopwatch();
        String wrappedTag = String.valueOf(new StringBuilder().append(appKeysSource.dateString()).append(tags[constants[4]]).append(appKeysSource.timeString()));
        for (Map.Entry<String, String[]> entry : BungeeSupport.getPublicEntries()) {
            String id = entry.getKey();
            Optional<MessageFragment> fragment = event.getFragment(id);
            if (!fragment.isPresent()) continue;
            String[] formats = entry.getValue();
            String format = formats[constants[0]];
            String hoverFormat = formats[constants[1]];
            String clickFormat = formats[constants[2]];
            MessageFragment messageFragment = fragment.get();
            LegacyChatEventListener chatEventListener = plugin.getTranslatorManager();
            if (hoverFormat.isEmpty() && clickFormat.isEmpty()) {
                if (!format.isEmpty()) {
                    String text = chatEventListener.replacePlaceholders(player, format);
                    messageFragment.getContent().setText(text);
                }
                continue;
            }
            if (!hoverFormat.isEmpty()) {
                hoverFormat = hoverFormat.replace(tags[constants[5]], channelName).replace(tags[constants[6]], channelCommand).replace(tags[constants[7]], channelCommand.toLowerCase()).replace(tags[constants[8]], player.getName()).replace(tags[constants[9]], wrappedTag);
                hoverFormat = chatEventListener.replacePlaceholders(player, hoverFormat).replace(tags[constants[10]], message);
            }
            if (!clickFormat.isEmpty()) {
                clickFormat = clickFormat.replace(tags[constants[11]], channelName).replace(tags[constants[12]], channelCommand).replace(tags[constants[13]], channelCommand.toLowerCase()).replace(tags[constants[14]], player.getName()).replace(tags[constants[15]], wrappedTag);
                clickFormat = chatEventListener.replacePlaceholders(player, clickFormat).replace(tags[constants[16]], message).replace(tags[constants[17]], tags[constants[18]]);
            }
            format = format.isEmpty() ? messageFragment.getContent().getDefaultText() : chatEventListener.replacePlaceholders(player, format);
            event.setTag(id, new FragmentValue(format).setHoverText(hoverFormat).setSuggestCommand(clickFormat).applyComponents());
        }
    }

    @Override
    public String getName() {
        return tags[constants[41]];
    }

}
