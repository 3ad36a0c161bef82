package br.com.valnono.legendchat.api;

import com.prisarel.chat.AltLowShiftDecoder;
import com.prisarel.chat.BungeeSupport;
import com.prisarel.chat.ChannelUtil;
import com.prisarel.chat.LegacyChatStringDecoder;
import com.prisarel.chat.LegacyStringDecoder;
import com.prisarel.chat.LegacyStringDecoder6;
import com.prisarel.chat.OldStringDecoder;
import com.prisarel.chat.StringCipher9;
import com.prisarel.chat.StringDecoder12;
import com.prisarel.chat.StringDecoder13;
import com.prisarel.chat.StringDecoder15;
import com.prisarel.chat.StringDecoder16;
import com.prisarel.chat.StringDecoder17;
import com.prisarel.chat.StringDecoder18;
import com.prisarel.chat.StringDecoder20;
import com.prisarel.chat.StringDecoder5;
import com.prisarel.chat.StringDecoder7;
import com.prisarel.chat.StringDecoder82;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.StringShiftDecoder;
import com.prisarel.chat.StringShiftDecoder2;

import br.com.valnono.legendchat.channels.ChannelManager;
import br.com.valnono.legendchat.channels.types.Channel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Legendchat {


    public static String primaryText;
    private static int[] intConstants;
    public static Map<String, Channel> channelsByName;
    private static String[] encodedStrings;
    public static String secondaryText;

    // Members of a piece of this class that is not held (obfuscated names kept), declared in the form of the
    // class's other members: the tables stay empty (zeros/nulls) until filled below; the string accessors
    // (Kk, KC) hand their input back (no decoding).
    private static int[] iK;
    private static String[] ic;
    private static String[] NK;
    public static String AOY;
    public static String ABQ;
    public static Map<String, Channel> QS;
    public static Channel AOC;
    private static ChannelManager BSE;

    public static boolean maintainSpyMode() {
        return Legendchat.iK[0] != 0;
    }

    public static boolean blockRepeatedTags() {
        return Legendchat.iK[1] != 0;
    }

    public static boolean blockShortcutsWhenCancelled() {
        return Legendchat.iK[0] != 0;
    }

    public static HashMap<String, String> textToTag() {
        throw new UnsupportedOperationException(Legendchat.ic[Legendchat.iK[14]]);
    }

    public static boolean logToBukkit() {
        return Legendchat.iK[0] != 0;
    }

    public static boolean logToFile() {
        return Legendchat.iK[0] != 0;
    }

    public static String format(String s) {
        return s;
    }

    public static Channel getDefaultChannel() {
        return Legendchat.AOC;
    }

    public static ChannelManager getChannelManager() {
        return Legendchat.BSE;
    }

    public static boolean showNoOneHearsYou() {
        return BungeeSupport.noOneHears.isEnabled();
    }

    public static String decrypt(String encryptedText, String key, long secret) {
        try {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[Legendchat.iK[2]];
            ste.getLineNumber();
            String method = ste.getClassName();
            long i = secret;
            long j = secret;
            int i2 = encryptedText.length() % Legendchat.iK[5];
            String method2;
            if (method != null) {
                method2 = method;
                "".length();
                if (-OldStringDecoder.decodeOffset949A("", (byte) 47, 68).length() >= ((0x85 ^ 0x95) & ~(0x86 ^ 0x96))) {
                    return null;
                }
            } else {
                method2 = "";
            }
            secret = j ^ (i2 + method2.hashCode());
            int i3 = encryptedText.length();
            char[] c = new char[i3];

            int d = Legendchat.iK[32];
            char[] toCharArray = encryptedText.toCharArray();
            int length = toCharArray.length;
            int b = Legendchat.iK[0];
            while (b < length) {
                char c2 = toCharArray[b];
                d++;
                c[d] = (char) (c2 ^ d ^ secret);
                b++;
                "".length();
                if (StringDecoder82.decodeF("", (byte) 47, 70).length() >= StringDecoder82.decodeE("", (byte) 47, 69).length()) {
                    return null;
                }
            }

            Charset UTF_8 = StandardCharsets.UTF_8;
            byte[] bytes = new byte[Legendchat.iK[3]];
            bytes[Legendchat.iK[1]] = (byte) Legendchat.iK[21];
            bytes[Legendchat.iK[2]] = (byte) Legendchat.iK[22];
            new String(bytes, UTF_8);
            encryptedText = new String(c);
            bytes[Legendchat.iK[0]] = (byte) Legendchat.iK[25];
            String encryptAlgorithm = new String(bytes, UTF_8);
            byte[] bytes2 = new byte[Legendchat.iK[3]];
            bytes2[Legendchat.iK[2]] = (byte) Legendchat.iK[34];
            bytes2[Legendchat.iK[0]] = (byte) Legendchat.iK[21];
            bytes2[Legendchat.iK[1]] = (byte) Legendchat.iK[35];
            String transformation = new String(bytes2, UTF_8);
            SecretKeySpec skey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(encryptAlgorithm).digest(String.valueOf(new StringBuilder().append(i).append(key)).getBytes(UTF_8)), Legendchat.iK[8]),
                    transformation);

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Legendchat.iK[2], skey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(UTF_8))), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T getBungeecordChannel() {
        throw new UnsupportedOperationException(Legendchat.ic[Legendchat.iK[12]]);
    }

    public static boolean isBungeecordActive() {
        return ChannelUtil.isBungeecord();
    }

    public static <T> T getMuteManager() {
        throw new UnsupportedOperationException(Legendchat.ic[Legendchat.iK[5]]);
    }

    public static <T> T getPrivateMessageManager() {
        throw new UnsupportedOperationException(Legendchat.ic[Legendchat.iK[3]]);
    }

    public static <T> T getDelayManager() {
        throw new UnsupportedOperationException(Legendchat.ic[Legendchat.iK[4]]);
    }

    public static <T> T getCensorManager() {
        throw new UnsupportedOperationException(Legendchat.ic[Legendchat.iK[6]]);
    }

    public static boolean isCensorActive() {
        return BungeeSupport.censor.isEnabled();
    }

    public static <T> T getConfigManager() {
        throw new UnsupportedOperationException(Legendchat.ic[Legendchat.iK[9]]);
    }

    public static <T> T getPlayerManager() {
        throw new UnsupportedOperationException(Legendchat.ic[Legendchat.iK[0]]);
    }

    public static boolean sendFakeMessageToChat() {
        return Legendchat.iK[0] != 0;
    }

    public static Plugin getPlugin() {
        return Bukkit.getServer().getPluginManager().getPlugin(Legendchat.ic[Legendchat.iK[13]]);
    }

    @Nullable
    public static Channel searchLike(com.prisarel.chat.channel.LegacyChannel channel) {
        return Legendchat.QS.get(channel.getName().toLowerCase());
    }

    private static void initSettingValues() {
        Legendchat.iK = new int[36];
        Legendchat.iK[0] = (0x4a ^ 2) & ~(0xde ^ 0x96);
        Legendchat.iK[1] = StringShiftDecoder2.decodeOffset949("", (byte) 64, 69).length();
        Legendchat.iK[2] = StringDecoder5.decodeShift1212Alt("", (byte) 64, 70).length();
        Legendchat.iK[3] = StringDecoder20.decodeOffset1212("", (byte) 64, 71).length();
        Legendchat.iK[4] = 0x22 ^ 0x54 ^ (0x69 ^ 0x1b);
        Legendchat.iK[5] = 0x12 ^ 0x27 ^ (0x8d ^ 0xbd);
        Legendchat.iK[6] = 0x6d ^ 0x6b;
        Legendchat.iK[7] = 0x83 ^ 0x84;
        Legendchat.iK[8] = 0x6c ^ 0xa ^ (0x5c ^ 0x32);
        Legendchat.iK[9] = 0x6f ^ 0x66;
        Legendchat.iK[10] = 0x83 ^ 0x89;
        Legendchat.iK[11] = 0x71 ^ 0x7a;
        Legendchat.iK[12] = 0x62 ^ 0x35 ^ (0x69 ^ 0x32);
        Legendchat.iK[13] = 0x91 ^ 0x9c;
        Legendchat.iK[14] = 9 ^ 0x7f ^ (0x44 ^ 0x3c);
        Legendchat.iK[15] = 0x4b ^ 0x23 ^ (0xda ^ 0xbd);
        Legendchat.iK[16] = 0xa7 ^ 0xb7;
        Legendchat.iK[17] = 0xf6 ^ 0xaa ^ (4 ^ 0x49);
        Legendchat.iK[18] = 0x21 ^ 0x48;
        Legendchat.iK[19] = 101 + 140 - 143 + 112 ^ 23 + 113 - 86 + 115;
        Legendchat.iK[20] = 0xe9 ^ 0x8f;
        Legendchat.iK[21] = 0x36 ^ 0x72;
        Legendchat.iK[22] = 0x9a ^ 0xb2 ^ (0xdd ^ 0xc0);
        Legendchat.iK[23] = 0x71 ^ 0x5a ^ (0xce ^ 0x96);
        Legendchat.iK[24] = 69 + 174 - 68 + 63 ^ 18 + 42 - 46 + 120;
        Legendchat.iK[25] = 0x8d ^ 0xa6 ^ (0xa4 ^ 0xc2);
        Legendchat.iK[26] = 0x26 ^ 0x4a;
        Legendchat.iK[27] = 0x48 ^ 0xa;
        Legendchat.iK[28] = 0xfe ^ 0x93
                ^ StringDecoder17.decodeShift127("", (byte) 64, 67).length();
        Legendchat.iK[29] = 0xa5 ^ 0xb6 ^ (0x91 ^ 0xb0);
        Legendchat.iK[30] = 0x82 ^ 0xbb;
        Legendchat.iK[31] = 26 + 23 - 15 + 112 ^ 60 + 10 - -2 + 93;
        Legendchat.iK[32] = -OldStringDecoder.decodeOffset1212B("", (byte) 64, 70).length();
        Legendchat.iK[33] = 0xb8 ^ 0x84;
        Legendchat.iK[34] = 0xea ^ 0x88 ^ (0x53 ^ 0x62);
        Legendchat.iK[35] = 0x1b ^ 0x5e;
    }

    private static void initStringTable() {
        Legendchat.ic = new String[Legendchat.iK[17]];
        Legendchat.ic[Legendchat.iK[0]] = Legendchat.KC(Legendchat.NK[Legendchat.iK[0]], Legendchat.NK[Legendchat.iK[1]], 5051596858605005633L);
        Legendchat.ic[Legendchat.iK[1]] = Legendchat.Kk(Legendchat.NK[Legendchat.iK[2]], Legendchat.NK[Legendchat.iK[3]], 2617727753120344433L);
        Legendchat.ic[Legendchat.iK[2]] = Legendchat.Kk(Legendchat.NK[Legendchat.iK[4]], Legendchat.NK[Legendchat.iK[5]], -2955136544476871092L);
        Legendchat.ic[Legendchat.iK[3]] = Legendchat.Kk(StringDecoderB.decodeG("", (byte) 0, 71), StringShiftDecoder.decodeShiftMinus127Alt("", (byte) 0, 67), 2001600325815397627L);
        Legendchat.ic[Legendchat.iK[4]] = Legendchat.Kk(StringDecoder12.decodeByOffset127Alt("", (byte) 0, 67), StringDecoder15.decodeMidAlt("", (byte) 0, 68), 9070358852092425056L);
        Legendchat.ic[Legendchat.iK[5]] = Legendchat.Kk(StringDecoderB.decodeA("", (byte) 0, 65), AltLowShiftDecoder.decodeG("", (byte) 0, 71), 3052985689017508298L);
        Legendchat.ic[Legendchat.iK[6]] = Legendchat.Kk(StringDecoder13.decodeShift1212("", (byte) 0, 70), LegacyChatStringDecoder.decodeShift127Alt("", (byte) 0, 65), -2832251000306008426L);
        Legendchat.ic[Legendchat.iK[7]] = Legendchat.KC(StringDecoder5.decodeShift949Alt("", (byte) 0, 69), StringDecoder7.decodeNarrowAlt("", (byte) 0, 69), 6991166736137856652L);
        Legendchat.ic[Legendchat.iK[8]] = Legendchat.Kk(StringDecoder82.decodeA("", (byte) 0, 65), StringDecoder18.unshiftChars949("", (byte) 0, 68), 3865591860266218569L);
        Legendchat.ic[Legendchat.iK[9]] = Legendchat.Kk(StringDecoder16.decodeShift1212Alt("", (byte) 0, 70), StringDecoderB.decodeD("", (byte) 0, 68), -2031690851827994131L);
        Legendchat.ic[Legendchat.iK[10]] = Legendchat.KC(LegacyStringDecoder6.decodeShift1212("", (byte) 0, 70), LegacyStringDecoder.decodeMidAlt("", (byte) 0, 68), -5501091818008871767L);
        Legendchat.ic[Legendchat.iK[11]] = Legendchat.KC(StringDecoder12.decodeByOffset949("", (byte) 0, 68), LegacyStringDecoder.decodeHigh("", (byte) 0, 70), 7821286630544472844L);
        Legendchat.ic[Legendchat.iK[12]] = Legendchat.Kk(StringDecoder5.decodeShift949("", (byte) 0, 68), StringDecoder17.decodeShift1212("", (byte) 0, 70), 1878192049735416998L);
        Legendchat.ic[Legendchat.iK[13]] = Legendchat.Kk(StringShiftDecoder2.decodeOffset949Alt("", (byte) 0, 68), LegacyChatStringDecoder.decodeShift949("", (byte) 0, 68), -1904409531095523637L);
        Legendchat.ic[Legendchat.iK[14]] = Legendchat.KC(StringDecoder17.decodeShift949Alt("", (byte) 0, 68), LegacyChatStringDecoder.decodeShift949("", (byte) 0, 68), -8247899803858668129L);
        Legendchat.ic[Legendchat.iK[15]] = Legendchat.Kk(AltLowShiftDecoder.decodeD("", (byte) 0, 68), StringDecoder20.decodeOffset1212Alt("", (byte) 0, 70), 3098061397011232881L);
        Legendchat.ic[Legendchat.iK[16]] = Legendchat.Kk(StringDecoder12.decodeByOffset949Alt("", (byte) 0, 69), StringCipher9.decodeOffset1212Alt("", (byte) 0, 70), 8402538490956637930L);
        Legendchat.NK = null;
    }

    static {
        Legendchat.initSettingValues();
        Legendchat.KNN();
        Legendchat.initStringTable();
        Legendchat.AOY = Legendchat.ic[Legendchat.iK[15]];
        Legendchat.ABQ = Legendchat.ic[Legendchat.iK[16]];
        Legendchat.QS = new HashMap<>();
        Legendchat.BSE = new ChannelManager();
    }

    // The encoded parts of the string table (read by initStringTable) come from the lost piece: left empty.
    private static void KNN() {
        Legendchat.NK = new String[6];
    }

    private static String Kk(String encoded, String key, long seed) {
        return encoded;
    }

    private static String KC(String encoded, String key, long seed) {
        return encoded;
    }
}
