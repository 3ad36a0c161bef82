package com.prisarel.chat;

import br.com.valnono.legendchat.channels.types.Channel;

import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.channel.PublicChannel;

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
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class CachedChannel implements Channel {

    private String color;
    private static int stringSectionChar;
    private static long stringColorCodesKey;
    private static int shortcutAllowedFlag;
    private static int toStringSuffixChar;
    private static long fallbackStringColorKey;
    private static int toStringPrefixIndex;
    private static int firstCharIndex = Integer.reverse(0);
    private static int permittedResult;
    private static int altPermissionIndex;
    private static String[] encodedStrings;
    private static int stringAmpersandChar;
    private static int permissionIndexMask;
    private static long toStringPrefixMask;
    private String stringColor;
    private final PublicChannel channel;
    private static int focusNeededFlag;
    private static int deniedResult;
    private static int colorCodesIndex;
    private static long colorCodesMask;
    private static int crossworldsFlag;
    private static int stringColorBacktrack;
    private static int ampersandChar;
    private static int messageTokenIndex;
    private static long defaultColorKey;
    private static long altPermissionKey;
    private static int stringColorNotFound;
    private static int defaultStringColorIndex;
    private static int minTokenIndex;
    private static int permissionIndex;
    private static long permissionKey;
    private static int colorCodeOffset;
    private static String[] decodedStrings;
    private static int defaultColorIndex;
    private static long stringColorCodesMask;
    private static long keySeed;
    private static int decodedStringsSize;
    private static int colorScanTail;
    private static int colorNotFound;
    private static long messageTokenKey;
    private static int focusedResult;
    private static int fallbackStringColorIndexMask;
    private static int colorScanStart = Integer.reverse(0);
    private static int fallbackStringColorIndex;
    private static int unfocusedResult;
    private static long altPermissionMask;
    private static int encodedStringsSize;
    private static int stringColorCodesIndex;
    private static long defaultStringColorKey;
    private static long defaultColorMask;
    private static long toStringPrefixKey;
    private static int minFormatLength;
    private static int sectionChar;
    private static long colorCodesKey;

    // Constants are kept in scrambled form and unscrambled when the class loads
    static {
        colorScanTail = Integer.reverse(Integer.MIN_VALUE);
        colorCodeOffset = Integer.reverse(Integer.MIN_VALUE);
        ampersandChar = (19922944 >>> 179 | 19922944 << ~179 + 1) & ~0;
        sectionChar = 42752 >>> 232 | 42752 << ~232 + 1;
        colorCodesIndex = Integer.reverse(0);
        colorCodesKey = Long.reverse(-4188365611229351197L);
        colorCodesMask = Long.reverse(-3170534137668829184L);
        colorNotFound = Integer.reverse(-1);
        defaultColorIndex = Integer.reverse(Integer.MIN_VALUE);
        defaultColorKey = Long.reverse(-4188365611229351197L);
        defaultColorMask = Long.reverse(-3170534137668829184L);
        messageTokenIndex = Integer.reverse(1073741824);
        messageTokenKey = Long.reverse(1288011535653171939L);
        minTokenIndex = 65536 >>> 47 | 65536 << ~47 + 1;
        minFormatLength = (180224 >>> 238 | 180224 << ~238 + 1) & ~0;
        fallbackStringColorIndex = Integer.reverse(-1073741824);
        fallbackStringColorIndexMask = -1 >>> 17 | -1 << ~17 + 1;
        fallbackStringColorKey = Long.reverse(1288011535653171939L);
        stringColorBacktrack = Integer.reverse(Integer.MIN_VALUE);
        stringAmpersandChar = Integer.reverse(1677721600);
        stringSectionChar = Integer.reverse(-452984832);
        stringColorCodesIndex = Integer.reverse(536870912);
        stringColorCodesKey = Long.reverse(-4188365611229351197L);
        stringColorCodesMask = Long.reverse(-3170534137668829184L);
        stringColorNotFound = (-1 >>> 20 | -1 << ~20 + 1) & ~0;
        defaultStringColorIndex = 5242880 >>> 212 | 5242880 << ~212 + 1;
        defaultStringColorKey = Long.reverse(1288011535653171939L);
        shortcutAllowedFlag = 1024 >>> 10 | 1024 << -10;
        focusNeededFlag = (0 >>> 229 | 0 << ~229 + 1) & ~0;
        crossworldsFlag = Integer.reverse(0);
        toStringPrefixIndex = 768 >>> 103 | 768 << ~103 + 1;
        toStringPrefixKey = Long.reverse(-4188365611229351197L);
        toStringPrefixMask = Long.reverse(-3170534137668829184L);
        toStringSuffixChar = (4096000 >>> 239 | 4096000 << ~239 + 1) & ~0;
        permissionIndex = (229376 >>> 79 | 229376 << -79) & ~0;
        permissionIndexMask = (-1 >>> 119 | -1 << -119) & ~0;
        permissionKey = Long.reverse(1288011535653171939L);
        altPermissionIndex = (8 >>> 64 | 8 << ~64 + 1) & ~0;
        altPermissionKey = Long.reverse(-4188365611229351197L);
        altPermissionMask = Long.reverse(-3170534137668829184L);
        permittedResult = (64 >>> 70 | 64 << ~70 + 1) & ~0;
        deniedResult = Integer.reverse(0);
        focusedResult = (2 >>> 65 | 2 << ~65 + 1) & ~0;
        unfocusedResult = 0 >>> 235 | 0 << ~235 + 1;
        decodedStringsSize = Integer.reverse(-1879048192);
        encodedStringsSize = Integer.reverse(-1879048192);
        decodedStrings = new String[decodedStringsSize];
        encodedStrings = new String[encodedStringsSize];
        loadEncodedStrings();
    }

    @Generated
    CachedChannel(PublicChannel channel) {
        this.channel = channel;
    }

    public void setColor(ChatColor color) {
    }

    public boolean isShortcutAllowed() {
        return shortcutAllowedFlag != 0;
    }

    public double getMessageCost() {
        return this.channel.getMessageCost();
    }

    public void setMessageCost(double cost) {
        this.channel.setMessageCost(cost);
    }

    public void setMaxDistance(double distance) {
        this.channel.setDistance(distance);
    }

    public void setNickname(String nickname) {
        this.channel.setCommand(nickname);
    }

    public List<Player> getPlayersWhoCanSeeChannel() {
        return (List) Bukkit.getOnlinePlayers().stream().filter((player) -> {
            String permission = this.channel.getPermission();
            if (!player.hasPermission(permission + permissionSuffix(permissionIndex & permissionIndexMask, permissionKey))
                    && !player.hasPermission(permission + altPermissionSuffix(altPermissionIndex, altPermissionKey ^ altPermissionMask))) {
                return (deniedResult & 1) != 0;
            }
            return (permittedResult & 1) != 0;
        }).collect(Collectors.toList());
    }

    public void setCostPerMessage(double cost) {
        setMessageCost(cost);
    }

    @Override
    public double getCostPerMessage() {
        return this.getMessageCost();
    }

    public void setCrossworlds(boolean crossworlds) {
    }

    @Override
    public double getMaxDistance() {
        return this.channel.getDistance();
    }

    public String getStringColor() {
        if (this.stringColor == null) {
            String format = getFormat();
            int indexOfFormatter = format.indexOf(messageToken(messageTokenIndex, messageTokenKey));
            if (indexOfFormatter >= minTokenIndex && format.length() >= minFormatLength) {
                // walk back from the message token looking for a color code pair
                for (int pos = indexOfFormatter - stringColorBacktrack; pos >= 0; pos--) {
                    char before = format.charAt(pos);
                    if (before == stringAmpersandChar || before == stringSectionChar) {
                        char character = format.charAt(pos + 1);
                        if (stringColorCodes(stringColorCodesIndex, stringColorCodesKey ^ stringColorCodesMask)
                                .indexOf(character) != stringColorNotFound) {
                            this.stringColor = Character.toString(before) + character;
                            break;
                        }
                    }
                }
            } else {
                this.stringColor = fallbackStringColor(fallbackStringColorIndex & fallbackStringColorIndexMask,
                        fallbackStringColorKey);
            }
            if (this.stringColor == null)
                this.stringColor = defaultStringColor(defaultStringColorIndex, defaultStringColorKey);
        }
        return this.stringColor;
    }

    public boolean isCrossworlds() {
        return crossworldsFlag != 0;
    }

    public void setShowCostMessage(boolean showCostMessage) {
        this.channel.setShowMessageCost(showCostMessage);
    }

    public String getColor() {
        if (this.color == null) {
            char[] format = getFormat().toCharArray();
            // only the first color prefix in the format is considered
            for (int pos = colorScanStart; pos < format.length - colorScanTail; pos++) {
                char before = format[pos];
                char after = format[pos + colorCodeOffset];
                if (before == ampersandChar || before == sectionChar) {
                    if (colorCodes(colorCodesIndex, colorCodesKey ^ colorCodesMask).indexOf(after) != colorNotFound)
                        this.color = Character.toString(before) + after;
                    break;
                }
            }
            if (this.color == null) this.color = defaultColor(defaultColorIndex, defaultColorKey ^ defaultColorMask);
        }
        return this.color;
    }

    public void setDelayPerMessage(int delayMsg) {
        this.channel.setDelayMessage(delayMsg);
    }

    @Override
    public String getFormat() {
        return this.channel.getFormat();
    }

    public void setShortcutAllowed(boolean shortcutAllowed) {
    }

    public void sendMessage(String message) {
        nChatAPI.getApi().handleVirtualMessage(message, this.channel, null);
    }

    public void sendMessage(Player player, String message) {
        nChatAPI.getApi().handlePublicMessage(player, message, this.channel, null);
    }

    @Override
    public String toString() {
        return toStringPrefix(toStringPrefixIndex, toStringPrefixKey ^ toStringPrefixMask) + this.channel
                + (char) toStringSuffixChar;
    }

    @Override
    public boolean showCostMessage() {
        return this.channel.isShowMessageCost();
    }

    public void sendMessage(Player player, String message, String title, boolean closed) {
        sendMessage(player, message);
    }

    public void setFocusNeeded(boolean focusNeeded) {
    }

    @Override
    public String getName() {
        return this.channel.getName();
    }

    public String getNickname() {
        String nickname = this.channel.getCommand();
        return (nickname != null) ? nickname : Character.toString(this.channel.getName().charAt(firstCharIndex));
    }

    public boolean isFocusNeeded() {
        return focusNeededFlag != 0;
    }

    public void setFormat(String format) {
        this.channel.setFormat(format);
    }

    public List<Player> getPlayersFocusedInChannel() {
        return InstanceRegistry.getInstance().getUsers().stream()
                .filter((chatUser) -> {
                    PublicChannel current = ChannelManager.getData(chatUser).getChannelState().getFocusedChannel();
                    if (current != null && current.getName().equals(this.channel.getName()))
                        return (focusedResult & 1) != 0;
                    return (unfocusedResult & 1) != 0;
                }).map(ChatUser::getPlayer).collect(Collectors.toList());
    }

    @Override
    public int getDelayPerMessage() {
        return (int) this.channel.getDelayMessage();
    }

    private static void loadEncodedStrings() {
        try {
            keySeed = -4085208483459761245L;
            long key = keySeed ^ 0x7a8cdc4403b4806cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (32 + 36), (byte) (20 + 49),
                    (byte) (13 + 70), (byte) (38 + 9), (byte) (6 + 61), (byte) (36 + 30), (byte) (56 + 11),
                    (byte) (24 + 23), (byte) (47 + 33), (byte) (2 + 73), (byte) (53 + 14), (byte) (75 + 8),
                    (byte) (29 + 24), (byte) (26 + 54), 97, (byte) (82 + 18), (byte) (84 + 16), 105, (byte) (103 + 7),
                    (byte) (62 + 41)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (58 + 10), 69, 83},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encodedStrings[0] = StringCodec.decodeMasked("\u0107\u0108\u010b\u0122\u00ef\u0121\u010a\u0103\u00ef\u0122\u0105\u0108\u00f4\u0103\u0107\u013c\u013d\u011c\u00f6\u0117\u011e\u0110\u00fe\u0140\u00f8\u0114\u0112\u0116\u0117\u013b\u0105\u0146\u014c\u0139\u0150\u0150\u0126\u0134\u010d\u0141\u0156\u012b\u0128\u012c\u0130\u0115\u0137\u014c\u0110\u013d\u0148\u0135\u012f\u012b\u0128\u0129",
                                (byte) 27, 66);
                        encodedStrings[1] = TextCodec.decodeMasked("\u012d\u0130\u00e8\u00e7\u0107\u0108\u0109\u0110\u0126\u0107\u00ef\u00fd",
                                (byte) 27, 66);
                        encodedStrings[2] = CharCodec.decode("\u00e9\u0128\u00ee\u0122\u012d\u010f\u0127\u012f\u012e\u0115\u0107\u0117\u0122\u013a\u010a\u0110\u013b\u0112\u011f\u0134\u013b\u0141\u0108\u0109",
                                (byte) 27, 65);
                        encodedStrings[3] = KeyCodec.decodeRotated("\u054f\u0552\u050a\u0509\u0529\u052a\u052b\u0532\u0548\u0529\u0511\u051f",
                                (byte) 27, 70);
                        encodedStrings[4] = TextCodec.decodeMasked("\u0107\u0108\u010b\u0122\u00ef\u0121\u010a\u0103\u00ef\u0122\u0105\u0108\u00f4\u0103\u0107\u013c\u013d\u011c\u00f6\u0117\u011e\u0110\u00fe\u0140\u00f8\u0114\u0112\u0116\u0117\u013b\u0105\u0146\u014c\u0139\u0150\u0150\u0126\u0134\u010d\u0141\u0156\u012b\u0128\u012c\u0130\u0115\u0137\u014c\u0110\u013d\u0148\u0135\u012f\u012b\u0128\u0129",
                                (byte) 27, 66);
                        encodedStrings[5] = LabelCodec.decodeMasked("\u012d\u0130\u00e8\u00e7\u0107\u0108\u0109\u0110\u0126\u0107\u00ef\u00fd",
                                (byte) 27, 66);
                        encodedStrings[6] = KeyCodec.decodeMixed("\u0448\u045f\u047f\u046d\u043b\u0454\u043c\u043e\u0460\u043a\u0443\u048b\u045e\u0487\u0460\u044e\u0447\u047f\u047d\u047f\u0481\u047c\u044c\u048f\u048f\u044e\u0481\u046f\u046e\u046a\u0476\u0490",
                                (byte) 27, 68);
                        encodedStrings[7] = TokenCodec.decodeWrapped("\u050e\u0539\u0547\u050d\u0526\u0541\u0508\u050f\u0512\u052c\u0526\u051f",
                                (byte) 27, 69);
                        encodedStrings[8] = SymbolCodec.decode("\u00eb\u0104\u00ff\u00ee\u00ec\u0127\u0128\u00e7\u012b\u00f7\u0132\u00fd",
                                (byte) 27, 65);
                        break;
                    case 1:
                        encodedStrings[0] = GlyphCodec.decodeMixed("\u0458\u0459\u045c\u0473\u0440\u0472\u045b\u0454\u0440\u0473\u0456\u0459\u0445\u0454\u0458\u048d\u048e\u046d\u0447\u0468\u046f\u0461\u044f\u0491\u0449\u0465\u0463\u0467\u0468\u048c\u0456\u0497\u049d\u048a\u04a1\u04a1\u0477\u0485\u045e\u0492\u04a7\u047c\u047b\u04a9\u049b\u0496\u046a\u0478\u049d\u049d\u04a0\u0491\u04a0\u04a2\u0479\u047a",
                                (byte) 27, 68);
                        encodedStrings[1] = TextCodec.decodeShifted("\u044a\u043a\u0440\u043f\u045a\u0457\u0472\u0457\u045c\u0488\u0440\u044e",
                                (byte) 27, 67);
                        encodedStrings[2] = SymbolCodec.decode("\u00e9\u0128\u00ee\u0122\u012d\u010f\u0127\u012f\u012e\u0115\u0106\u0108\u0112\u0112\u011a\u00f3\u0118\u0112\u012e\u011a\u0111\u011b\u0108\u0109",
                                (byte) 27, 65);
                        encodedStrings[3] = PhraseCodec.decodeShifted("\u044f\u0450\u0475\u044b\u0452\u0472\u047a\u043e\u0453\u0461\u0469\u044e",
                                (byte) 27, 67);
                        encodedStrings[4] = WordCodec.decodeWrapped("\u0529\u052a\u052d\u0544\u0511\u0543\u052c\u0525\u0511\u0544\u0527\u052a\u0516\u0525\u0529\u055e\u055f\u053e\u0518\u0539\u0540\u0532\u0520\u0562\u051a\u0536\u0534\u0538\u0539\u055d\u0527\u0568\u056e\u055b\u0572\u0572\u0548\u0556\u052f\u0563\u0578\u054d\u054b\u057a\u056b\u056a\u055c\u055f\u0538\u0552\u0556\u055e\u0582\u0583\u054a\u054b",
                                (byte) 27, 69);
                        encodedStrings[5] = LetterCodec.decode("\u0126\u0108\u0120\u0110\u0126\u00f3\u012b\u010b\u011e\u0137\u0114\u00fd",
                                (byte) 27, 65);
                        encodedStrings[6] = MessageCodec.decodeRotated("\u0519\u0530\u0550\u053e\u050c\u0525\u050d\u050f\u0531\u050b\u0514\u055c\u052f\u0558\u0531\u051f\u0518\u0550\u054e\u0550\u0552\u054f\u0562\u0550\u0543\u0565\u0540\u0558\u0537\u053e\u0529\u0529\u055d\u053f\u0573\u0545\u055d\u052c\u0557\u0561\u0537\u0539\u0578\u053f",
                                (byte) 27, 70);
                        encodedStrings[7] = LetterCodec.decodeWrapped("\u0540\u0544\u051b\u0513\u0553\u0549\u0554\u053f\u0538\u0516\u055b\u0555\u0539\u054f\u0537\u0557\u0530\u0559\u0557\u055c\u051c\u0563\u052a\u052b",
                                (byte) 27, 69);
                        encodedStrings[8] = PhraseCodec.decode("\u0129\u0106\u00e9\u0127\u0100\u010d\u0120\u0134\u0117\u0123\u00f7\u0117\u00f4\u0111\u00f6\u010e\u0135\u0137\u00fa\u013d\u0111\u0131\u0108\u0109",
                                (byte) 27, 65);
                        break;
                    case 2:
                        encodedStrings[0] = TokenCodec.decodeWrapped("\u053d\u0526\u0552\u0543\u0542\u054b\u054c\u0551\u0526\u0523\u0527\u0536\u052e\u054c\u0556\u0553\u054c\u0530\u0563\u0539\u0562\u0553\u052a\u052b",
                                (byte) 27, 69);
                        break;
                    case 4:
                        encodedStrings[0] = ScriptCodec.decodeMasked("\u0108\u011c\u0106\u00eb\u0130\u0128\u0131\u00f0\u00f3\u0124\u00f6\u0112\u0106\u0134\u0111\u011e\u0138\u012c\u0109\u0114\u012a\u013c\u0115\u0118\u0105\u011c\u0142\u0131\u0112\u0106\u0119\u0136",
                                (byte) 27, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes and caches the string at the given index; linked by name from the call-site bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long l = key ^ 0x2bL ^ 0x7a8cdc4403b4806cL;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (64 + 4), (byte) (13 + 56), (byte) (60 + 23),
                        (byte) (14 + 33), 67, (byte) (21 + 45), (byte) (6 + 61), 47, (byte) (61 + 19), (byte) (46 + 29),
                        (byte) (57 + 10), (byte) (19 + 64), (byte) (23 + 30), (byte) (28 + 52), (byte) (39 + 58),
                        (byte) (63 + 37), (byte) (98 + 2), (byte) (23 + 82), (byte) (60 + 50), (byte) (14 + 89)},
                        StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (66 + 2), (byte) (4 + 65), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(GlyphCodec.decode("\u00e2\u00ef\u00ee\u00b1\u00f1\u00ed\u00e8\u00f1\u00fc\u00eb\u00b8\u00ed\u00f3\u00ed\u0101\u00bd\u0452\u0447\u0448\u044c\u0457\u044f\u0456\u045d\u0460\u044a\u042c\u0453\u0459",
                        (byte) 0, 65));
            }
            byte[] arrayOfByte = new byte[8];
            arrayOfByte[0] = (byte) (int) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                arrayOfByte[i] = (byte) (int) (l << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    // Bootstrap for the string call sites; linked by name from bootstrapHandle
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(CachedChannel.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LiteralCodec.decodeMasked("\u0131\u0153\u0155\u0135\u0159\u0178\u0170\u0186\u0172\u0141\u017f\u0175\u0183\u017d\u0146\u016b\u018d\u018c\u0184\u018a\u0184\u0159",
                    (byte) 69, 66), CachedChannel.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(PhraseCodec.decodeWrapped("\u0564\u0571\u0570\u0533\u0573\u056f\u056a\u0573\u057e\u056d\u053a\u056f\u0575\u056f\u0583\u053f\u08d4\u08c9\u08ca\u08ce\u08d9\u08d1\u08d8\u08df\u08e2\u08cc\u08ae\u08d5\u08db\u0558",
                    (byte) 69, 69) + name + CipherCodec.decodeShifted("\u04be", (byte) 69, 67)
                    + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String permissionSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(CachedChannel.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String altPermissionSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toStringPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String colorCodes(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String defaultColor(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String messageToken(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringColorCodes(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String fallbackStringColor(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String defaultStringColor(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell each
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
