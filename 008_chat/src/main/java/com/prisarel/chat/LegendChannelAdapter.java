/*
 * Adapts a PublicChannel to the LegendChat Channel interface: most getters and setters forward to
 * the wrapped channel, sendMessage routes text through nChatAPI, and the two player lists come
 * from filtering online players or plugin users. Color codes are parsed lazily from the channel
 * format and cached in two instance fields, which getColor and getStringColor both write. Every
 * literal these methods need comes from a decrypt helper. Each helper binds a per-slot
 * MutableCallSite through bootstrap method c to static method a, which decrypts a Base64 entry of
 * encryptedStrings and caches the plain text. The static initializer must fill encryptedStrings
 * before any such lookup runs.
 */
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
import java.security.GeneralSecurityException;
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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Instance state is only the wrapped channel and two lazily filled color caches; the static
 * constants, arrays and call-site slots are shared by every instance.
 */
public class LegendChannelAdapter implements Channel {

    /**
     * The one PublicChannel that all forwarding methods read and write; being final, an adapter
     * never switches channels.
     */
    private final PublicChannel channel;
    /**
     * Lazy caches filled by getColor and getStringColor; null means not yet computed. Neither is
     * cleared when setFormat changes the format, and neither is synchronized between threads.
     */
    private String colorCode, stringColor;

    /**
     * Package-private, so only code in com.prisarel.chat can build an adapter.
     */
    LegendChannelAdapter(PublicChannel channel) {
        this.channel = channel;
    }

    @Override
    public String getFormat() {
        return channel.getFormat();
    }

    @Override
    public void setFormat(String format) {
        channel.setFormat(format);
    }

    @Override
    public double getMessageCost() {
        return channel.getMessageCost();
    }

    @Override
    public void setMessageCost(double messageCost) {
        channel.setMessageCost(messageCost);
    }

    @Override
    public List<Player> getPlayersWhoCanSeeChannel() {
        // Keeps online players by permission; the channel's permission node is read again for each
        // player, and two suffixed variants of it are checked.
        return Bukkit.getOnlinePlayers().stream().filter(player -> {
            String permission = channel.getPermission();
            // A player holding either the base permission plus the first decrypted suffix, or the
            // base plus the second, goes to the else branch. a caches the suffix text after the
            // first call, but each call still goes through its helper's call-site slot.
            if (!player.hasPermission(permission + decryptPermissionA(permissionKeyLow, permissionKeyHigh ^ permissionKeyTop))
                    && !player.hasPermission(permission + decryptPermissionB(permissionKeyMid, permissionKeyLow2))) {
                // Each branch's verdict is the low bit of a static int constant, so the outcome
                // per branch is fixed for the life of the class.
                return (noColorSeedB & 1) != 0;
            } else {
                return (visibleValue & 1) != 0;
            }
        }).collect(Collectors.toList());
    }

    @Override
    public void setCostPerMessage(double costPerMessage) {
        // Alias for setMessageCost, so both names write the same wrapped value.
        setMessageCost(costPerMessage);
    }

    @Override
    public String getColor() {
        // Computed once; later calls return the cached code without reading the format again.
        if (colorCode == null) {
            char[] characters = getFormat().toCharArray();
            // Scans from scanStart and stops colorScanLimit characters before the end, which
            // bounds how far the look-ahead read at i + colorIndexOffset reaches.
            for (int i = scanStart; i < characters.length - colorScanLimit; i++) {
                char c1 = characters[i];
                char c2 = characters[i + colorIndexOffset];
                // Only the first character equal to either marker constant is examined: the break
                // below exits whether or not the following character is accepted.
                if (c1 == sectionSignChar || c1 == ampersandChar) {
                    // The character after the marker must appear in a decrypted set of allowed
                    // characters; indexOf returning noMatchIndex means it doesn't.
                    if (decryptColorChars(hexMaskA & hexAndMask, colorMaskLow).indexOf(c2) != noMatchIndex) {
                        // Stores the marker and the accepted character together as a two-character
                        // code.
                        colorCode = Character.toString(c1) + c2;
                    }
                    break;
                }
            }
            // Reached when there was no marker, or the character after the first marker was
            // rejected. A decrypted default is cached instead, so colorCode is non-null on return.
            if (colorCode == null) {
                colorCode = decryptNoColor(noColorIndex, colorKeyMid ^ formatKeyLow);
            }
        }
        return colorCode;
    }

    @Override
    public void setColor(ChatColor color) {
    }

    @Override
    public String getStringColor() {
        // Like getColor, this is computed once. If the backward scan finds nothing, though,
        // stringColor stays null and the whole search repeats on the next call.
        if (stringColor == null) {
            String format = getFormat();
            // The decrypted marker substring locates the point in the format from which the
            // backward search begins.
            String sub = decryptFormatMarker(formatIndexMask & formatMask, formatKeyMid);
            int subIndex;
            // The scan runs only when the marker sits at or beyond minIndexThreshold and the
            // format is at least minFormatLength long; otherwise the decrypted default is used.
            if ((subIndex = format.indexOf(sub)) >= minIndexThreshold && format.length() >= minFormatLength) {
                // Scans toward the start of the format down to index 0, so the first character is
                // checked too.
                for (int i = subIndex - charIndexOffset; i >= 0; i--) {
                    // Walking backward, the first character equal to either constant whose
                    // follower is in the decrypted set wins, so the pair nearest before the marker
                    // is picked.
                    char c1 = format.charAt(i);
                    if (c1 == colonChar || c1 == lowerColonChar) {
                        char c2 = format.charAt(i + colorIndexOffset);
                        // Unlike getColor, a marker whose following character is rejected doesn't
                        // stop the loop; the scan moves on to earlier characters.
                        if (decryptColorSet(colorIndexMask, stringColorKeyMid2 ^ stringColorKeyHigh).indexOf(c2) != noColorIndexB) {
                            stringColor = Character.toString(c1) + c2;
                            break;
                        }
                    }
                }
            } else {
                // Default used when the marker is missing, too early, or the format is too short.
                stringColor = decryptDefaultColor(noColorSeedA, stringColorKeyLow ^ stringColorKeyMid);
            }
            // Shares colorCode with getColor. If getStringColor runs first, colorCode gets a
            // decrypted fallback here, and getColor then returns that value without scanning the
            // format.
            if (colorCode == null) {
                colorCode = decryptFallbackColor(fallbackColorIndex, colorKeyLow ^ colorKeyHigh);
            }
        }
        return stringColor;
    }

    @Override
    public List<Player> getPlayersFocusedInChannel() {
        // Keeps plugin users whose current chat state points at a channel named like this one,
        // then maps each to its Player handle. Matching is by name, so distinct PublicChannel
        // objects with equal names count as the same channel.
        return PluginHolder.getInstance().getUsers().stream().filter(user -> {
            UserChatState chatState = UserChatState.start(user);
            PublicChannel channel1 = chatState.getData().getState();
            // A user with no current channel (null state) goes to the else branch.
            if (channel1 != null && channel1.getName().equals(channel.getName())) {
                // As in getPlayersWhoCanSeeChannel, each branch returns the low bit of a static
                // constant.
                return (visibleFlagB & 1) != 0;
            } else {
                return (hiddenFlag & 1) != 0;
            }
        }).map(ChatUser::getHandle).collect(Collectors.toList());
    }

    @Override
    public String getName() {
        return channel.getName();
    }

    @Override
    public void setShowCostMessage(boolean showCostMessage) {
        channel.setShowMessageCost(showCostMessage);
    }

    @Override
    public void setFocusNeeded(boolean focusNeeded) {
    }

    @Override
    public boolean isFocusNeeded() {
        // The answer comes from a static constant, not from any value passed to setFocusNeeded.
        return focusNeededFlag != 0;
    }

    @Override
    public void setCrossworlds(boolean crossworlds) {
    }

    @Override
    public boolean isCrossworlds() {
        // Likewise fixed by a static constant, regardless of setCrossworlds.
        return crossworldsFlag != 0;
    }

    @Override
    public void setShortcutAllowed(boolean shortcutAllowed) {
    }

    @Override
    public boolean isShortcutAllowed() {
        // Likewise fixed by a static constant, regardless of setShortcutAllowed.
        return shortcutAllowedFlag != 0;
    }

    @Override
    public String toString() {
        // Concatenates a decrypted prefix, the wrapped channel's own toString, and one trailing
        // character taken from a constant.
        return decryptToStringPrefix(toStringKeyHigh, toStringKeyLow ^ formatKeyHigh) + channel + (char) toStringChar;
    }

    @Override
    public void sendMessage(Player player, String s, String format, boolean b) {
        // The format and boolean arguments are ignored; this behaves exactly like the two-argument
        // overload.
        sendMessage(player, s);
    }

    @Override
    public void sendMessage(Player player, String s) {
        // Hands the text to the chat API as a public message from player in the wrapped channel,
        // with the last argument passed as null.
        nChatAPI.getApi().handlePublicMessage(player, s, channel, null);
    }

    @Override
    public void sendMessage(String s) {
        // Sends with no player, using the API's virtual-message path for the wrapped channel.
        nChatAPI.getApi().handleVirtualMessage(s, channel, null);
    }

    @Override
    public void setDelayPerMessage(int i) {
        channel.setDelayMessage(i);
    }

    @Override
    public int getDelayPerMessage() {
        // The cast narrows the stored delay to int.
        return (int) channel.getDelayMessage();
    }

    @Override
    public double getCostPerMessage() {
        // Alias of getMessageCost, so both read the same wrapped value.
        return getMessageCost();
    }

    @Override
    public void setMaxDistance(double distance) {
        channel.setDistance(distance);
    }

    @Override
    public double getMaxDistance() {
        return channel.getDistance();
    }

    @Override
    public String getNickname() {
        String nickname;
        // Uses the channel command when it is non-null. Otherwise it returns one character of the
        // channel name at nicknameIndex, which throws StringIndexOutOfBoundsException if the name
        // is too short for that index.
        return (nickname = channel.getCommand()) != null ? nickname : Character.toString(channel.getName().charAt(nicknameIndex));
    }

    @Override
    public void setNickname(String s) {
        channel.setCommand(s);
    }

    @Override
    public boolean showCostMessage() {
        return channel.isShowMessageCost();
    }

    /**
     * Set by initEncryptedStrings and combined by XOR into the key that method derives.
     */
    private static long decryptSeed;

    /**
     * Runs once from the static initializer, and any exception it throws aborts loading of the
     * class. It prepares a cipher keyed from decryptSeed and fills encryptedStrings with the
     * Base64 text that a later decrypts.
     */
    private static void initEncryptedStrings() throws GeneralSecurityException {
        decryptSeed = 470196760317712095L;
        // The same XOR constant appears in a, where it is mixed into each per-call key.
        long decryptKey = (decryptSeed ^ 0xd98ddd5b46d3541bL);
        Cipher cipher = Cipher.getInstance(new String(
            new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 },
            StandardCharsets.UTF_8
        ));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(
            new byte[] { 68, 69, 83 },
            StandardCharsets.UTF_8
        ));
        // Splits the 64-bit key into 8 bytes, most significant first: byte i holds bits 63-8i down
        // to 56-8i, so a key of 0x0102030405060708 yields the bytes 1, 2, ..., 8.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (decryptKey >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (decryptKey << i * 8 >>> 56);
        }
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        // With steps set to 1 the loop body runs once, with step 0, so the case 0 branch supplies
        // entries 0 through 8 of encryptedStrings.
        final int steps = 1;
        for (int step = 0; step < steps; step++) {
            switch (step) {
                case 4:
                    encryptedStrings[0] = DescriptorStrings.decode("\u04fc\u051d\u0535\u0544\u053c\u0540\u051b\u0525\u051d\u0541\u053b\u0523\u050d\u051f\u054c\u052b\u0552\u0535\u0549\u0547\u0519\u0522\u051f\u0520", (byte) '\u0010', 'F');
                    break;
                case 0:
                    encryptedStrings[0] = StringDecoderC4.decode("\u0516\u04fd\u04fd\u0537\u0542\u0512\u0507\u054c\u0524\u052f\u0549\u052f\u053e\u052c\u050f\u0526\u050d\u050f\u0513\u0550\u0530\u0514\u0558\u051b\u052e\u053e\u0555\u054b\u054d\u052f\u0535\u052f\u0541\u053e\u0567\u0558\u0540\u054a\u0558\u0556\u053b\u0549\u0564\u0551\u0531\u053e\u052a\u0554\u0535\u0556\u0566\u054c\u054a\u0542\u053f\u0540", (byte) '\u0010', 'F');
                    encryptedStrings[1] = StringDecoderD3.decode("\u00d0\u010e\u00f2\u010e\u00f1\u00d6\u00d0\u00ef\u00f8\u00f5\u0118\u00e7", (byte) '\u0010', 'A');
                    encryptedStrings[2] = FormatStringDecoderA.decode("\u00e3\u00d1\u00f6\u00f6\u0114\u00d6\u00ff\u011e\u010d\u010e\u011d\u00d5\u00ee\u00fd\u00f8\u00f0\u00f3\u00e8\u00fa\u0122\u00fc\u011b\u00f2\u00f3", (byte) '\u0010', 'A');
                    encryptedStrings[3] = StringDecoderC2.decode("\u04fd\u053b\u051f\u053b\u051e\u0503\u04fd\u051c\u0525\u0522\u0545\u0514", (byte) '\u0010', 'E');
                    encryptedStrings[4] = StringDecoderA.decode("\u00e9\u00d0\u00d0\u010a\u0115\u00e5\u00da\u011f\u00f7\u0102\u011c\u0102\u0111\u00ff\u00e2\u00f9\u00e0\u00e2\u00e6\u0123\u0103\u00e7\u012b\u00ee\u0101\u0111\u0128\u011e\u0120\u0102\u0108\u0102\u0114\u0111\u013a\u012b\u0113\u011d\u012b\u0129\u010e\u011c\u0137\u0124\u0104\u0111\u00fd\u0127\u0108\u0129\u0139\u011f\u011d\u0115\u0112\u0113", (byte) '\u0010', 'A');
                    encryptedStrings[5] = DescriptorStrings.decodeAlt("\u04fd\u053b\u051f\u053b\u051e\u0503\u04fd\u051c\u0525\u0522\u0545\u0514", (byte) '\u0010', 'E');
                    encryptedStrings[6] = FormatStringDecoderA.decodeAlt("\u050d\u0547\u0535\u0549\u0544\u0517\u0506\u050a\u04ff\u0544\u0519\u052e\u054e\u051d\u052a\u051c\u0548\u0512\u0541\u0523\u0549\u0558\u0546\u0529\u0553\u052b\u052f\u054c\u0552\u0521\u055f\u055f", (byte) '\u0010', 'F');
                    encryptedStrings[7] = StringDecoderC3.decodeAlt("\u00d7\u0101\u00d6\u00e7\u010f\u00db\u00fe\u010a\u00d2\u0117\u00dd\u00e7", (byte) '\u0010', 'A');
                    encryptedStrings[8] = StringDecoderF.decode("\u042e\u0457\u043e\u0420\u044f\u0451\u041c\u0422\u0461\u0465\u0456\u042d", (byte) '\u0010', 'C');
                    break;
                case 2:
                    encryptedStrings[0] = StringDecoderG.decode("\u04fd\u0539\u0540\u0539\u0540\u053b\u053e\u0518\u0529\u0545\u0526\u051d\u0543\u051e\u0513\u054d\u0526\u0541\u0542\u052c\u0557\u0556\u0549\u051b\u0528\u0528\u052b\u0557\u054d\u0521\u053d\u0524", (byte) '\u0010', 'E');
                    break;
                case 1:
                    encryptedStrings[0] = StringDecoderD2.decode("\u00e9\u00d0\u00d0\u010a\u0115\u00e5\u00da\u011f\u00f7\u0102\u011c\u0102\u0111\u00ff\u00e2\u00f9\u00e0\u00e2\u00e6\u0123\u0103\u00e7\u012b\u00ee\u0101\u0111\u0128\u011e\u0120\u0102\u0108\u0102\u0114\u0111\u013a\u012b\u0113\u011d\u012b\u0129\u010e\u011c\u0135\u00ff\u0102\u0125\u011a\u00f9\u0126\u0143\u0149\u011f\u0147\u0125\u0112\u0113", (byte) '\u0010', 'B');
                    encryptedStrings[1] = StringDecoderF.decodeAlt("\u0504\u0542\u0519\u0507\u0548\u052b\u0523\u0535\u053a\u053c\u0527\u0514", (byte) '\u0010', 'E');
                    encryptedStrings[2] = StringDecoder02.decode("\u00e3\u00d1\u00f6\u00f6\u0114\u00d6\u00ff\u011e\u010d\u010e\u011d\u011f\u0101\u00e4\u00ef\u00e2\u00e2\u0129\u0102\u0129\u012b\u012b\u00f2\u00f3", (byte) '\u0010', 'B');
                    encryptedStrings[3] = StringDecoderA2.decode("\u0501\u0515\u0504\u051f\u0520\u0501\u0514\u0502\u0520\u050e\u052b\u0514", (byte) '\u0010', 'F');
                    encryptedStrings[4] = StringDecoderG2.decode("\u0516\u04fd\u04fd\u0537\u0542\u0512\u0507\u054c\u0524\u052f\u0549\u052f\u053e\u052c\u050f\u0526\u050d\u050f\u0513\u0550\u0530\u0514\u0558\u051b\u052e\u053e\u0555\u054b\u054d\u052f\u0535\u052f\u0541\u053e\u0567\u0558\u0540\u054a\u0558\u0556\u053b\u0549\u0561\u0569\u0543\u053e\u0562\u0532\u0563\u056a\u0561\u0569\u0537\u0552\u053f\u0540", (byte) '\u0010', 'F');
                    encryptedStrings[5] = StringDecoderC2.decodeAlt("\u00ec\u00eb\u00cc\u011c\u0104\u00fb\u00fc\u00f2\u011b\u0112\u0102\u00e7", (byte) '\u0010', 'A');
                    encryptedStrings[6] = StringDecoderE.decode("\u00e0\u011a\u0108\u011c\u0117\u00ea\u00d9\u00dd\u00d2\u0117\u00ec\u0101\u0121\u00f0\u00fd\u00ef\u011b\u00e5\u0114\u00f6\u011c\u00df\u00ed\u0124\u011c\u00fd\u0130\u00f2\u00e6\u00fe\u0131\u0104\u0103\u0129\u0139\u010c\u0137\u012b\u00fa\u0111\u013e\u013f\u0101\u0107", (byte) '\u0010', 'A');
                    encryptedStrings[7] = StringDecoderA.decodeAlt("\u0534\u0512\u0520\u0533\u0532\u0503\u0518\u0509\u050b\u054a\u050e\u0514", (byte) '\u0010', 'E');
                    encryptedStrings[8] = StringDecoder12.decode("\u010e\u0105\u00d5\u00d8\u00da\u0113\u011e\u0107\u00f0\u00da\u00ec\u00fb\u0123\u0121\u00dd\u00f4\u00f9\u012a\u0121\u0108\u00e9\u00f5\u00f2\u00f3", (byte) '\u0010', 'B');
                    break;
            }
        }
    }


    /**
     * Position in the channel name that getNickname uses when no command is set.
     */
    private static int nicknameIndex = 0 >>> 216 | 0 << ~216+1;

    /**
     * Constants for getColor: start index, end margin, look-ahead offset, the two marker
     * characters, and the index/key arguments for the decrypted character set and the default
     * code.
     */
    private static int scanStart = Integer.reverse(0);
    private static int colorScanLimit = (1073741824 >>> 126 | 1073741824 << ~126+1) & ~0;
    private static int colorIndexOffset = (2048 >>> 75 | 2048 << -75) & ~0;
    private static int sectionSignChar = (19456 >>> 9 | 19456 << ~9+1) & ~0;
    private static int ampersandChar = 5344 >>> 101 | 5344 << ~101+1;
    private static int hexMaskA = 0 >>> 54 | 0 << ~54+1;
    private static int hexAndMask = Integer.reverse(-1);
    private static long colorMaskLow = Long.reverse(5434545790772994400L);
    private static int noMatchIndex = (-1 >>> 0 | -1 << -0) & ~0;
    private static int noColorIndex = Integer.reverse(Integer.MIN_VALUE);
    private static long colorKeyMid = Long.reverse(-330061732261240480L);
    private static long formatKeyLow = Long.reverse(-5764607523034234880L);

    /**
     * Constants for getStringColor: marker lookup arguments, the index and length thresholds, and
     * the default-color index.
     */
    private static int formatIndexMask = Integer.reverse(1073741824);
    private static int formatMask = (-1 >>> 243 | -1 << ~243+1) & ~0;
    private static long formatKeyMid = Long.reverse(5434545790772994400L);
    private static int minIndexThreshold = Integer.reverse(1073741824);
    private static int minFormatLength = Integer.reverse(-805306368);
    private static int noColorSeedA = Integer.reverse(-1073741824);

    /**
     * XORed pair forming the key argument for the default string color.
     */
    private static long stringColorKeyLow = Long.reverse(-330061732261240480L);
    private static long stringColorKeyMid = Long.reverse(-5764607523034234880L);

    /**
     * Backward-scan start offset and the two marker characters for getStringColor.
     */
    private static int charIndexOffset = Integer.reverse(Integer.MIN_VALUE);
    private static int colonChar = Integer.reverse(1677721600);
    private static int lowerColonChar = 2672 >>> 36 | 2672 << ~36+1;

    /**
     * Arguments for getStringColor's allowed-character set and for the colorCode fallback it
     * writes.
     */
    private static int colorIndexMask = (16384 >>> 44 | 16384 << -44) & ~0;
    private static long stringColorKeyMid2 = Long.reverse(-330061732261240480L);
    private static long stringColorKeyHigh = Long.reverse(-5764607523034234880L);
    private static int noColorIndexB = (-1 >>> 67 | -1 << -67) & ~0;
    private static int fallbackColorIndex = Integer.reverse(-1610612736);
    private static long colorKeyLow = Long.reverse(-330061732261240480L);
    private static long colorKeyHigh = Long.reverse(-5764607523034234880L);

    /**
     * Flags read by the three boolean getters, then toString's prefix arguments and its trailing
     * character.
     */
    private static int shortcutAllowedFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int focusNeededFlag = (0 >>> 208 | 0 << ~208+1) & ~0;
    private static int crossworldsFlag = (0 >>> 51 | 0 << ~51+1) & ~0;
    private static int toStringKeyHigh = (3072 >>> 41 | 3072 << ~41+1) & ~0;
    private static long toStringKeyLow = Long.reverse(-330061732261240480L);
    private static long formatKeyHigh = Long.reverse(-5764607523034234880L);
    private static int toStringChar = 1073741855 >>> 222 | 1073741855 << ~222+1;

    /**
     * Index/key arguments for the two permission suffixes checked in getPlayersWhoCanSeeChannel.
     */
    private static int permissionKeyLow = (1835008 >>> 242 | 1835008 << ~242+1) & ~0;
    private static long permissionKeyHigh = Long.reverse(-330061732261240480L);
    private static long permissionKeyTop = Long.reverse(-5764607523034234880L);
    private static int permissionKeyMid = Integer.reverse(268435456);
    private static long permissionKeyLow2 = Long.reverse(5434545790772994400L);

    /**
     * Their low bits decide the results of the two filter lambdas.
     */
    private static int visibleValue = 2 >>> 33 | 2 << ~33+1;
    private static int noColorSeedB = 0 >>> 227 | 0 << -227;
    private static int visibleFlagB = (256 >>> 40 | 256 << -40) & ~0;
    private static int hiddenFlag = (0 >>> 166 | 0 << -166) & ~0;

    /**
     * Sizes of decryptCache and encryptedStrings; both arrays are indexed by the same index
     * argument that a receives.
     */
    private static int decryptCacheSize = (288 >>> 197 | 288 << -197) & ~0;
    private static int decryptCacheSizeB = Integer.reverse(-1879048192);
    /**
     * These arrays are created before the static block below because static initializers run in
     * textual order; moving the block above them would make initEncryptedStrings write into a null
     * array.
     */
    private static String[] decryptCache = new String[decryptCacheSize];
    private static String[] encryptedStrings = new String[decryptCacheSizeB];

    static {
        try {
        initEncryptedStrings();
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave the static block without wrapping by this
            // code; the JVM still reports a non-Error thrown here as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Looked up by name ("a") from the bootstrap method c.
    private static String a(int index, long decryptionKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key is the caller's argument XORed with 13 and with the same constant as in
        // initEncryptedStrings, so each helper's key pair has to match its entry.
        long key = (decryptionKey ^ 13L ^ 0xd98ddd5b46d3541bL);
        // Each index is decrypted once and then served from the cache. The cache isn't locked, so
        // two threads racing on a fresh index may both decrypt, and the last write stays.
        if (decryptCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(
                    new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 },
                    StandardCharsets.UTF_8
                ));
                keyFactory = SecretKeyFactory.getInstance(new String(
                    new byte[] { 68, 69, 83 },
                    StandardCharsets.UTF_8
                ));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory becomes an unchecked exception,
                // since their lookup exceptions aren't in this method's throws list.
                throw new RuntimeException(ChannelStrings.decode("\u0487\u0494\u0493\u0456\u0496\u0492\u048d\u0496\u04a1\u0490\u045d\u0492\u0498\u0492\u04a6\u0462\u07eb\u07fe\u07f0\u07fe\u07f2\u07fd\u07d5\u07ed\u07e2\u07fa\u0805\u07fc\u0802\u0801\u0808", (byte) 37, 'D'));
            }
            // Same most-significant-first byte split as in initEncryptedStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8; an index
            // outside either array throws ArrayIndexOutOfBoundsException.
            decryptCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptCache[index];
    }


    /**
     * Bootstrap method: finds a static method of this class whose name and descriptor are built
     * from encoded data, adapts it to type t with asType, and wraps it in a MutableCallSite. The
     * name n is used only in the error message, where lookup failures are rethrown as
     * RuntimeException with n and t.
     */
    private static Object c(MethodHandles.Lookup l, String n, MethodType t) {
        try {
            return new MutableCallSite(l.findStatic(LegendChannelAdapter.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE2.decode("\u00e3\u0105\u0107\u00e7\u010b\u012a\u0122\u0138\u0124\u00f3\u0131\u0127\u0135\u012f\u00f8\u011d\u013f\u013e\u0136\u013c\u0136\u010b", (byte) 30, 'B'), LegendChannelAdapter.class.getClassLoader())).asType(t));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderC4.decodeAlt("\u0472\u047f\u047e\u0441\u0481\u047d\u0478\u0481\u048c\u047b\u0448\u047d\u0483\u047d\u0491\u044d\u07d6\u07e9\u07db\u07e9\u07dd\u07e8\u07c0\u07d8\u07cd\u07e5\u07f0\u07e7\u07ed\u07ec\u07f3\u0468", (byte) 30, 'C') + n + StringDecoderD2.decodeAlt("\u0514", (byte) 30, 'E') + t.toString(), e);
        }
    }

    /**
     * Throws any Throwable unchanged by casting to an inferred unchecked type. The
     * RuntimeException return type lets callers write throw rethrow(x), so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Each decrypt helper below follows one pattern with its own slot in CallSiteCache.cells:
     * slots 0 and 2 to 9, with slot 1 holding the bootstrap handle. On first use a helper links a
     * call site through c, or records the LinkageError, and then invokes the site's target with
     * index and key.
     */
    private static String decryptPermissionA(int index, long key) {
        CallSiteCache cs = CallSiteCache.cells.get(0);
        // A null cell means not yet linked; store keeps the first value written, so racing threads
        // all end up using one call site.
        if (cs == null) {
            try {
                cs = CallSiteCache.store(0, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError e) {
                cs = CallSiteCache.store(0, null, e);
            }
        }
        try {
            // invokeExact needs the call shape to be exactly (int,long)String, which the cast and
            // the primitive arguments supply; passing boxed values would throw
            // WrongMethodTypeException.
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            // Any failure, including a cached LinkageError rethrown by get, propagates unchanged.
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    private static String decryptNoColor(int index, long key) {
        // Slot 4; same link-then-invoke pattern as decryptPermissionA.
        CallSiteCache cs = CallSiteCache.cells.get(4);
        if (cs == null) {
            try {
                cs = CallSiteCache.store(4, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError e) {
                cs = CallSiteCache.store(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    private static String decryptFormatMarker(int index, long key) {
        // Slot 5; same pattern.
        CallSiteCache cs = CallSiteCache.cells.get(5);
        if (cs == null) {
            try {
                cs = CallSiteCache.store(5, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError e) {
                cs = CallSiteCache.store(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    private static String decryptColorSet(int index, long key) {
        // Slot 6; same pattern.
        CallSiteCache cs = CallSiteCache.cells.get(6);
        if (cs == null) {
            try {
                cs = CallSiteCache.store(6, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError e) {
                cs = CallSiteCache.store(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    private static String decryptDefaultColor(int index, long key) {
        // Slot 7; same pattern.
        CallSiteCache cs = CallSiteCache.cells.get(7);
        if (cs == null) {
            try {
                cs = CallSiteCache.store(7, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError e) {
                cs = CallSiteCache.store(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    private static String decryptFallbackColor(int index, long key) {
        // Slot 8; same pattern.
        CallSiteCache cs = CallSiteCache.cells.get(8);
        if (cs == null) {
            try {
                cs = CallSiteCache.store(8, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError e) {
                cs = CallSiteCache.store(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    private static String decryptToStringPrefix(int index, long key) {
        // Slot 9; same pattern.
        CallSiteCache cs = CallSiteCache.cells.get(9);
        if (cs == null) {
            try {
                cs = CallSiteCache.store(9, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError e) {
                cs = CallSiteCache.store(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    private static String decryptPermissionB(int index, long key) {
        // Slot 2; same pattern.
        CallSiteCache cs = CallSiteCache.cells.get(2);
        if (cs == null) {
            try {
                cs = CallSiteCache.store(2, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError e) {
                cs = CallSiteCache.store(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    private static String decryptColorChars(int index, long key) {
        // Slot 3; same pattern.
        CallSiteCache cs = CallSiteCache.cells.get(3);
        if (cs == null) {
            try {
                cs = CallSiteCache.store(3, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError e) {
                cs = CallSiteCache.store(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    /**
     * Lazily resolves method c as a MethodHandle in slot 1. A reflective failure is converted by
     * toLinkageError and cached, so every later call rethrows the same error from get.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cs = CallSiteCache.cells.get(1);
        if (cs == null) {
            try {
                cs = CallSiteCache.store(1, MethodHandles.lookup().findStatic(LegendChannelAdapter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cs = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(e));
            } catch (LinkageError e) {
                cs = CallSiteCache.store(1, null, e);
            }
        }
        return (MethodHandle) cs.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, name and type in, Object out: the shape under which c is looked up.
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decryptType() {
        // The (int,long)String shape shared by a, the call sites and every decrypt helper.
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }

    /**
     * One immutable cell per slot, holding either a linked value or the LinkageError raised while
     * linking it.
     */
    private static final class CallSiteCache {
        /**
         * Ten slots, covering indexes 0 to 9 used above.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(int index, Object value, LinkageError error) {
            // compareAndSet writes only into an empty slot; the returned cell is whichever won,
            // which may not be the one just built.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached failure is rethrown on every access rather than retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals the requested type in arguments[2]. Errors pass through
         * unchanged; other throwables become BootstrapMethodError.
         */
        static Object create(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first. It invokes the
         * bootstrap and passes the result through an identity handle for the class in
         * arguments[2], which casts it to that class.
         */
        static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a matching LinkageError, preferring an existing
         * LinkageError cause. For example, NoSuchMethodException becomes NoSuchMethodError, and
         * anything unlisted becomes IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause when present, otherwise the exception
            // itself.
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, kept inside the nested class for the
         * helpers' use.
         */
        static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T) t;
        }
    }

}
