package com.prisarel.chat.api.events;

import com.prisarel.chat.AltLowShiftDecoder;
import com.prisarel.chat.AltStringDecoder;
import com.prisarel.chat.ByteCountProbe;
import com.prisarel.chat.CharStringDecoder;
import com.prisarel.chat.LegacyChatMessenger;
import com.prisarel.chat.FragmentValue;
import com.prisarel.chat.LegacyStringDecoder;
import com.prisarel.chat.LengthStringDecoder;
import com.prisarel.chat.MessageFragment;
import com.prisarel.chat.PackedStringDecoder;
import com.prisarel.chat.PaddedStringDecoder;
import com.prisarel.chat.Preconditions;
import com.prisarel.chat.LegacyStopwatch;
import com.prisarel.chat.BungeeSupport;
import com.prisarel.chat.LegacyChannelCommand;
import com.prisarel.chat.OldStringDecoder;
import com.prisarel.chat.StringDecoder12;
import com.prisarel.chat.StringDecoder14;
import com.prisarel.chat.StringDecoder15;
import com.prisarel.chat.StringDecoder16;
import com.prisarel.chat.StringDecoder17;
import com.prisarel.chat.StringDecoder18;
import com.prisarel.chat.StringDecoder20;
import com.prisarel.chat.LegacyStringDecoder3;
import com.prisarel.chat.StringDecoder5;
import com.prisarel.chat.StringDecoder82;
import com.prisarel.chat.StringDecoderA;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.StringDecoderE;
import com.prisarel.chat.StringShiftDecoder2;
import com.prisarel.chat.TextDecoder;
import com.prisarel.chat.api.events.internal.LegacyMultiFragmentableMessageEvent;
import com.prisarel.chat.channel.Nameable;
import com.prisarel.chat.LegacyChat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LegacyPrivateMessageEvent extends LegacyMultiFragmentableMessageEvent<LegacyPrivateMessageEvent> {

    public static String[] segments;
    public static int[] ints;
    public static String[] strings;

    public static final String PLACEHOLDER;

    public static final Nameable NAMEABLE;

    static {
        initInts();
        initFileParts();
        initStrings();
        PLACEHOLDER = strings[ints[27]];
        NAMEABLE = () -> strings[ints[26]];
    }

    /**
     * Which of the three messages of a private message a format, fragment or tag belongs to; ALL
     * stands for the three at once where a setter takes it. The id is the message's index in the
     * event's formats and fragment maps.
     */
    public enum Type {
        SENDER(0), TARGET(1), SPY(2), ALL(-1);

        public final int id;

        Type(int id) {
            this.id = id;
        }
    }

    public final Player sender;
    public final Player target;

    public LegacyPrivateMessageEvent(@Nonnull Player sender, @Nonnull Player target, @Nonnull String message) {
        super(NAMEABLE, message, ints[0], buildNames());
        this.sender = sender;
        this.target = target;
    }

    private static String[] buildNames() {
        String[] names = new String[ints[0]];
        names[ints[1]] = BungeeSupport.SENDER_FORMAT.asString();
        names[ints[2]] = BungeeSupport.TARGET_FORMAT.asString();
        names[ints[3]] = BungeeSupport.SPY_FORMAT.asString();
        return names;
    }

    @Override
    public void notify(LegacyChat plugin) {
        plugin.getTranslatorManager().onPrivateMessage(this);

        String timestamp = state.formatElapsed(TimeUnit.MILLISECONDS, ints[3]);
        LegacyChatMessenger.sendFormatted(strings[ints[18]] + timestamp + strings[ints[19]]);

        LegacyStopwatch formatter = new LegacyStopwatch();

        if (callEvt()) {
            sendMessage(plugin);
        }

        timestamp = formatter.formatElapsed(TimeUnit.MILLISECONDS, ints[3]);
        LegacyChatMessenger.sendFormatted(strings[ints[20]] + timestamp + strings[ints[21]]);
    }

    @Override
    public void sendMessage(LegacyChat plugin) {
        sender.spigot().sendMessage(MessageFragment.toComponents(getFragments(LegacyPrivateMessageEvent.Type.SENDER).values().toArray(new MessageFragment[ints[1]])));
        target.spigot().sendMessage(MessageFragment.toComponents(getFragments(LegacyPrivateMessageEvent.Type.TARGET).values().toArray(new MessageFragment[ints[1]])));
        if (!LegacyChannelCommand.toggledPlayers.isEmpty()) {
            BaseComponent[] msg = null;
            for (String spy : LegacyChannelCommand.toggledPlayers) {
                Player spyPlayer = Bukkit.getServer().getPlayer(spy);
                // Don't send if the player is in the conversation
                if (sender.getName().equals(spy) || target.getName().equals(spy)) {
                    continue;
                } else if (spyPlayer == null || !spyPlayer.isOnline()) {
                    // Drop spies that are no longer online
                    LegacyChannelCommand.toggledPlayers.remove(spy);
                } else {
                    if (msg == null) {
                        msg = MessageFragment.toComponents(getFragments(LegacyPrivateMessageEvent.Type.SPY).values().toArray(new MessageFragment[ints[1]]));
                    }
                    spyPlayer.spigot().sendMessage(msg);
                }
            }
        }
    }

    // Decodes a protected string; the key mixes the seed with the calling class name
    public static String decryptClassKeyed(String encoded, String key, long seed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[ints[3]];
            caller.getLineNumber();
            String className = caller.getClassName();
            long clean = seed;
            seed ^= (encoded.length() % ints[5]) + (className != null ? className : "").hashCode();
            char[] chars = new char[encoded.length()];
            int idx = ints[29];
            for (char c : encoded.toCharArray()) chars[++idx] = (char) (c ^ idx ^ seed);

            Charset charset = StandardCharsets.UTF_8;
            byte[] maskBytes = new byte[ints[0]];
            maskBytes[ints[2]] = ((byte) ints[30]);
            maskBytes[ints[3]] = ((byte) ints[31]);
            String ciphertextB64 = new String(chars);
            maskBytes[ints[1]] = ((byte) ints[32]);
            String hashAlg = new String(maskBytes, charset);
            byte[] cipherBytes = new byte[ints[0]];
            cipherBytes[ints[3]] = ((byte) ints[33]);
            cipherBytes[ints[1]] = ((byte) ints[30]);
            cipherBytes[ints[2]] = ((byte) ints[34]);
            String transform = new String(cipherBytes, charset);

            MessageDigest digest = MessageDigest.getInstance(hashAlg);
            byte[] hashed = digest.digest((clean + key).getBytes(charset));
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(hashed, ints[8]), transform);
            Cipher cipher = Cipher.getInstance(transform);
            cipher.init(ints[3], spec);
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(ciphertextB64.getBytes(charset)));
            return new String(plain, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a protected string whose payload is framed by a length field at its end
    public static String decryptLengthKeyed(String cipherText, String key, long nonce) {
        try {
            byte[] spec = new byte[ints[8]];
            Charset charset = StandardCharsets.UTF_8;
            spec[ints[5]] = ((byte) ints[35]);
            spec[ints[0]] = ((byte) ints[36]);
            byte[] typeField = new byte[ints[0]];
            spec[ints[4]] = ((byte) ints[37]);
            typeField[ints[2]] = ((byte) ints[30]);
            typeField[ints[3]] = ((byte) ints[31]);
            spec[ints[6]] = ((byte) ints[38]);
            spec[ints[7]] = ((byte) ints[39]);
            typeField[ints[1]] = ((byte) ints[32]);
            String hashAlg = new String(typeField, charset);
            spec[ints[2]] = ((byte) ints[40]);
            spec[ints[1]] = ((byte) ints[41]);
            spec[ints[3]] = ((byte) ints[42]);
            String cipherMode = new String(spec, charset);

            MessageDigest digest = MessageDigest.getInstance(hashAlg);
            byte[] hashed = digest.digest((nonce + key).getBytes(charset));
            SecretKeySpec secretKey = new SecretKeySpec(hashed, cipherMode);
            Cipher cipher = Cipher.getInstance(cipherMode);
            cipher.init(ints[3], secretKey);

            String payload = cipherText;
            int totalLen = payload.length();
            char[] lenPrefixChars = new char[ints[3]];
            lenPrefixChars[ints[1]] = ((char) ints[43]);
            lenPrefixChars[ints[2]] = ((char) ints[44]);

            String lenPrefix = new String(lenPrefixChars);
            int expectedChar = ints[45];
            int reverseByLenPrefix = payload.charAt(totalLen + (totalLen * ints[29]))
                    == ((char) (((ints[46] / (Integer.parseInt(lenPrefix) + ints[2])) * ints[10]) + ints[9]) + expectedChar)
                    ? ints[2] : ints[1];

            int metaOffset = reverseByLenPrefix != 0 ? ints[3] : (ints[3] - ints[2]);
            String lengthField = payload.substring(payload.length() - metaOffset);
            int realLen = Integer.parseInt(lengthField);
            payload = payload.substring(realLen);
            int prefixTrim = reverseByLenPrefix != 0 ? ints[3] : (ints[3] - ints[2]);
            payload = payload.substring(ints[2], payload.length() - prefixTrim);

            byte[] payloadBytes = payload.getBytes(charset);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(payloadBytes));
            return new String(decrypted, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void initStrings() {
        strings = new String[ints[28]];
        strings[ints[1]] = decryptClassKeyed(segments[ints[1]], segments[ints[2]], -5374020271550994080L);
        strings[ints[2]] = decryptClassKeyed(segments[ints[3]], segments[ints[0]], -923108768684049834L);
        strings[ints[3]] = decryptClassKeyed(segments[ints[4]], segments[ints[5]], -6309103819153922821L);
        strings[ints[0]] = decryptLengthKeyed(segments[ints[6]], segments[ints[7]], 3106444440225281925L);
        strings[ints[4]] = decryptClassKeyed(segments[ints[8]], segments[ints[9]], 6192876498581391605L);
        strings[ints[5]] = decryptClassKeyed(segments[ints[10]], segments[ints[11]], -9013745702759602837L);
        strings[ints[6]] = decryptClassKeyed(segments[ints[12]], segments[ints[13]], -4737605415295197169L);
        strings[ints[7]] = decryptClassKeyed(segments[ints[14]], segments[ints[15]], 1352157704255875674L);
        strings[ints[8]] = decryptClassKeyed(segments[ints[16]], segments[ints[17]], 2772026904420349255L);
        strings[ints[9]] = decryptClassKeyed(segments[ints[18]], segments[ints[19]], 3905456356525714890L);
        strings[ints[10]] = decryptLengthKeyed(segments[ints[20]], segments[ints[21]], 3550067822471430052L);
        strings[ints[11]] = decryptClassKeyed(StringDecoder17.decodeShift1212("", (byte) 120, 70), StringDecoder12.decodeByOffset949Alt("", (byte) 120, 69), -447492725631348393L);
        strings[ints[12]] = decryptLengthKeyed(StringDecoder12.decodeByOffset949Alt("", (byte) 120, 69), StringDecoder20.decodeOffset949("", (byte) 120, 68), 7922701194194043503L);
        strings[ints[13]] = decryptLengthKeyed(StringDecoder18.decodeUnshiftChars127("", (byte) 120, 67), StringDecoderB.decodeShift1212("", (byte) 120, 71), 6130068571370131636L);
        strings[ints[14]] = decryptLengthKeyed(StringDecoder5.decodeShift127Alt("", (byte) 120, 65), PackedStringDecoder.decodeAsciiAlt("", (byte) 120, 65), -1411492247960164633L);
        strings[ints[15]] = decryptLengthKeyed(StringDecoder20.decodeOffset949Alt("", (byte) 120, 69), StringDecoderA.decodeShift1212("", (byte) 120, 71), 8940932145334802717L);
        strings[ints[16]] = decryptClassKeyed(StringDecoder14.decodeUnshiftCharsAlt949("", (byte) 120, 68), PackedStringDecoder.decodeMidAlt("", (byte) 120, 68), 8607698374198569745L);
        strings[ints[17]] = decryptLengthKeyed(AltStringDecoder.decodeAscii("", (byte) 120, 67), StringShiftDecoder2.decodeOffset127Alt("", (byte) 120, 67), -5826975932893207512L);
        strings[ints[18]] = decryptLengthKeyed(AltStringDecoder.decodeMid("", (byte) 120, 69), StringShiftDecoder2.decodeOffset949Alt("", (byte) 120, 68), -1639203372365945539L);
        strings[ints[19]] = decryptClassKeyed(AltStringDecoder.decodeHighAlt("", (byte) 120, 71), StringDecoderB.decodeShift1212("", (byte) 120, 71), -8579564977150311665L);
        strings[ints[20]] = decryptLengthKeyed(StringDecoder15.decodeAscii("", (byte) 120, 67), LegacyStringDecoder3.decodeShift949Alt("", (byte) 120, 69), 4858341513897418312L);
        strings[ints[21]] = decryptLengthKeyed(CharStringDecoder.decodeShift949("", (byte) 120, 68), ByteCountProbe.decodeShift127("", (byte) 120, 67), -4266826244874297664L);
        strings[ints[22]] = decryptClassKeyed(LegacyStringDecoder.decodeHighAlt("", (byte) 120, 71), StringDecoder14.decodeUnshiftCharsAlt127("", (byte) 120, 65), 5166800544737892558L);
        strings[ints[23]] = decryptLengthKeyed(StringDecoderE.decodeShift127Alt("", (byte) 120, 65), StringDecoder82.decodeShift949Alt("", (byte) 120, 69), -40261383539437548L);
        strings[ints[24]] = decryptClassKeyed(StringDecoder16.decodeShift949Alt("", (byte) 120, 68), StringDecoder82.decodeShift127Alt("", (byte) 120, 65), -7736195103534497097L);
        strings[ints[25]] = decryptLengthKeyed(AltLowShiftDecoder.decodeShift1212Alt("", (byte) 120, 70), OldStringDecoder.decodeOffset1212B("", (byte) 120, 70), 7651280080702559975L);
        strings[ints[26]] = decryptClassKeyed(OldStringDecoder.decodeOffset1212B("", (byte) 120, 70), PackedStringDecoder.decodeAsciiAlt("", (byte) 120, 65), 2365223303482831505L);
        strings[ints[27]] = decryptLengthKeyed(StringDecoder20.decodeOffset127("", (byte) 120, 67), TextDecoder.decodeShiftBackLargeAlt("", (byte) 120, 71), -6789734877728574046L);
        segments = null;
    }

    // Splits the encoded parts out of this class's source file name
    public static void initFileParts() {
        Exception e = new Exception();
        String fileName = e.getStackTrace()[ints[1]].getFileName();
        segments = fileName.substring(fileName.indexOf(StringDecoder14.decodeUnshiftCharsAlt949("", (byte) 122, 68)) + ints[2], fileName.lastIndexOf(OldStringDecoder.decodeOffset127A("", (byte) 122, 65))).split(TextDecoder.decodeShiftBackLargeAlt("", (byte) 122, 71));
    }

    public static void initInts() {
        ints = new int[47];
        ints[0] = LengthStringDecoder.decodeOffset949("", (byte) 89, 68).length();
        ints[1] = (0x4c ^ 0x46 ^ (1 ^ 0xe)) & (40 + 79 - 59 + 108 ^ 37 + 19 - 2 + 119
                ^ -PaddedStringDecoder.decodeOffset127("", (byte) 89, 65).length());
        ints[2] = AltStringDecoder.decodeHighAlt("", (byte) 89, 71).length();
        ints[3] = StringDecoderB.decodeShift949("", (byte) 89, 69).length();
        ints[4] = 0x11 ^ 0x15;
        ints[5] = 0xc1 ^ 0xc4;
        ints[6] = 0x7a ^ 0x7c;
        ints[7] = 0xa6 ^ 0xa1;
        ints[8] = 0x29 ^ 0x21;
        ints[9] = 0x21 ^ 0x28;
        ints[10] = 0x3e ^ 0x34;
        ints[11] = 97 + 25 - 64 + 75 ^ 109 + 103 - 95 + 25;
        ints[12] = 0x3a ^ 0x7c ^ (0x3a ^ 0x70);
        ints[13] = 0x25 ^ 0x28;
        ints[14] = 0xad ^ 0xa3;
        ints[15] = 0xb8 ^ 0xb7;
        ints[16] = 3 ^ 0x13;
        ints[17] = 0xe3 ^ 0xa2 ^ (0x52 ^ 2);
        ints[18] = 30 + 98 - 39 + 63 ^ 114 + 11 - 110 + 123;
        ints[19] = 71 + 106 - 174 + 136 ^ 49 + 7 - -87 + 9;
        ints[20] = 156 + 137 - 246 + 118 ^ 119 + 71 - 25 + 12;
        ints[21] = 0x24 ^ 1 ^ (0xf4 ^ 0xc4);
        ints[22] = 1 ^ 0x22 ^ (0x6f ^ 0x5a);
        ints[23] = 0xb6 ^ 0xa1;
        ints[24] = 0xc1 ^ 0xb1 ^ (0x46 ^ 0x2e);
        ints[25] = 0x36 ^ 0x2f;
        ints[26] = 0x93 ^ 0x89;
        ints[27] = 0x40 ^ 0x5b;
        ints[28] = 0xb9 ^ 0xa5;
        ints[29] = -LegacyStringDecoder3.decodeShift1212("", (byte) 89, 70).length();
        ints[30] = 0x16 ^ 0x61 ^ (0x29 ^ 0x1a);
        ints[31] = 0x22 ^ 0x17;
        ints[32] = 1 + 76 - 67 + 209 ^ 145 + 92 - 211 + 124;
        ints[33] = 0xc1 ^ 0xb2 ^ (0x84 ^ 0xa4);
        ints[34] = 0x6e ^ 0x7c ^ (0 ^ 0x57);
        ints[35] = 0xe4 ^ 0x8d;
        ints[36] = 0x4e ^ 0x39;
        ints[37] = 0xd5 ^ 0xab ^ (0x86 ^ 0x9e);
        ints[38] = 0x23 ^ 0x50;
        ints[39] = 0x5c ^ 0x36 ^ StringDecoder5.decodeShift127("", (byte) 89, 67).length();
        ints[40] = 0xda ^ 0xb6;
        ints[41] = 0xe8 ^ 0xaa;
        ints[42] = 0x39 ^ 0x29 ^ 15 + 18 - 28 + 122;
        ints[43] = 0x4f ^ 0x7d;
        ints[44] = 0xfc ^ 0xc5;
        ints[45] = 49 + 94 - 10 + 16 ^ 49 + 152 - 132 + 93;
        ints[46] = 0x6d ^ 0xb ^ (0x5a ^ 0);
    }

    @Nonnull
    public Player getSender() {
        return sender;
    }

    @Nonnull
    public String getSenderFormat() {
        return getFormat(LegacyPrivateMessageEvent.Type.SENDER);
    }

    @Nonnull
    public LinkedHashMap<String, MessageFragment> getSenderFragments() {
        return getFragments(LegacyPrivateMessageEvent.Type.SENDER);
    }

    @Nonnull
    public Player getTarget() {
        return target;
    }

    @Nonnull
    public String getTargetFormat() {
        return getFormat(LegacyPrivateMessageEvent.Type.TARGET);
    }

    @Nonnull
    public LinkedHashMap<String, MessageFragment> getTargetFragments() {
        return getFragments(LegacyPrivateMessageEvent.Type.TARGET);
    }

    @Nonnull
    public String getSpyFormat() {
        return getFormat(LegacyPrivateMessageEvent.Type.SPY);
    }

    @Nonnull
    public LinkedHashMap<String, MessageFragment> getSpyFragments() {
        return getFragments(LegacyPrivateMessageEvent.Type.SPY);
    }

    @Nonnull
    public String getFormat(LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(strings[ints[22]], type);
        if (type == LegacyPrivateMessageEvent.Type.ALL) throw new IllegalArgumentException(strings[ints[23]] + type);
        return getFormat(type.id);
    }

    public LegacyPrivateMessageEvent setFormat(String message, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(strings[ints[24]], message);
        Preconditions.checkNotNull(strings[ints[25]], type);
        if (type == LegacyPrivateMessageEvent.Type.ALL) {
            setFormat(ints[1], message);
            setFormat(ints[2], message);
            setFormat(ints[3], message);
        } else {
            setFormat(type.id, message);
        }
        return this;
    }

    @Nonnull
    public LinkedHashMap<String, MessageFragment> getFragments(LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(strings[ints[3]], type);
        if (type == LegacyPrivateMessageEvent.Type.ALL) throw new IllegalArgumentException(strings[ints[0]] + type);
        return fragmentsByType[type.id];
    }

    public Optional<MessageFragment> getFragment(String tagName, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(strings[ints[1]], tagName);
        Preconditions.checkNotNull(strings[ints[2]], type);
        return Optional.ofNullable(getFragments(type).get(tagName.toLowerCase()));
    }

    public Optional<TextComponent> getTag(String tagName, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(strings[ints[4]], tagName);
        return getFragment(tagName, type).map(fragment -> Optional.of(fragment.getContent().toComponent())).orElseGet(() -> Optional.of(MessageFragment.EMPTY));
    }

    @Nonnull
    public TextComponent getTagValue(String tagName, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(strings[ints[5]], tagName);
        return getTag(tagName, type).orElse(MessageFragment.EMPTY);
    }

    public LegacyPrivateMessageEvent setTag(String tagName, String value, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(strings[ints[14]], tagName);
        Preconditions.checkNotNull(strings[ints[15]], type);
        Preconditions.checkNotNull(strings[ints[16]] + tagName + strings[ints[17]], value);
        if (type == LegacyPrivateMessageEvent.Type.ALL) {
            getFragment(tagName, LegacyPrivateMessageEvent.Type.SENDER).ifPresent(fragment -> fragment.add(value));
            getFragment(tagName, LegacyPrivateMessageEvent.Type.TARGET).ifPresent(fragment -> fragment.add(value));
            getFragment(tagName, LegacyPrivateMessageEvent.Type.SPY).ifPresent(fragment -> fragment.add(value));
        } else {
            getFragment(tagName, type).ifPresent(fragment -> fragment.add(value));
        }
        return this;
    }

    public LegacyPrivateMessageEvent setTag(String tagName, TextComponent value, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(strings[ints[10]], tagName);
        Preconditions.checkNotNull(strings[ints[11]] + tagName + strings[ints[12]], value);
        Preconditions.checkNotNull(strings[ints[13]], type);
        if (type == LegacyPrivateMessageEvent.Type.ALL) {
            getFragment(tagName, LegacyPrivateMessageEvent.Type.SENDER).ifPresent(fragment -> fragment.add(value));
            getFragment(tagName, LegacyPrivateMessageEvent.Type.TARGET).ifPresent(fragment -> fragment.add(value));
            getFragment(tagName, LegacyPrivateMessageEvent.Type.SPY).ifPresent(fragment -> fragment.add(value));
        } else {
            getFragment(tagName, type).ifPresent(fragment -> fragment.add(value));
        }
        return this;
    }

    public LegacyPrivateMessageEvent setTag(String tagName, FragmentValue value, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(strings[ints[6]], tagName);
        Preconditions.checkNotNull(strings[ints[7]] + tagName + strings[ints[8]], value);
        Preconditions.checkNotNull(strings[ints[9]], type);
        if (type == LegacyPrivateMessageEvent.Type.ALL) {
            Consumer<MessageFragment> consumer = fragment -> fragment.add(value);
            getFragment(tagName, LegacyPrivateMessageEvent.Type.SENDER).ifPresent(consumer);
            getFragment(tagName, LegacyPrivateMessageEvent.Type.TARGET).ifPresent(consumer);
            getFragment(tagName, LegacyPrivateMessageEvent.Type.SPY).ifPresent(consumer);
        } else {
            getFragment(tagName, type).ifPresent(fragment -> fragment.add(value));
        }
        return this;
    }
}
