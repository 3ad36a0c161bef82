/*
 * Adapts a wrapped PublicChannel to the LegendChat Channel interface. Most getters and setters
 * forward to the wrapped channel, and sending goes through nChatAPI. Some setters do nothing, and
 * some flags are fixed by static constants. getColor and getStringColor scan the channel format
 * for a prefix-and-code pair and cache the result per adapter. Literal strings such as accepted
 * color codes and permission suffixes come from an encrypted nine-entry table. The table is filled
 * by the static initializer and read lazily through per-slot call sites, which the nested Linkage
 * class links on first use.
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

public class ChannelAdapter implements Channel {
    private static int colorScanTail;
    private static int encodedStringCount;
    private static int minFormatLength;
    /**
     * Every delegating method reads this, so it is fixed at construction and never replaced.
     */
    private final PublicChannel channel;
    private static int focusNeededFlag;
    /**
     * Caches getStringColor's result; null means not computed yet, and only getStringColor writes
     * it.
     */
    private String stringColorCache;
    private static int visibleFlag;
    private static int permissionSuffixIndex;
    private static long defaultStringColorKey;
    private static long stringColorCharsKeyMask;
    private static long defaultColorKeyMask;
    private static int minMarkerIndex;
    /**
     * Base64 ciphertexts filled by initStrings; index i pairs with decodedStrings[i].
     */
    private static String[] encodedStrings;
    private static long permissionSuffixKey;
    private static int toStringPrefixIndexMask;
    private static int unfocusedFlag;
    private static int colorScanStart;
    private static int altColorPrefixChar;
    private static int focusedFlag;
    private static int stringColorCharsIndex;
    private static int defaultStringColorIndex;
    private static long toStringPrefixKey;
    private static int formatMarkerIndexMask;
    private static int altPermissionSuffixIndex;
    private static long altPermissionSuffixKey;
    /**
     * Integer.reverse(0) is 0, so getNickname falls back to the first character of the channel
     * name.
     */
    private static int nicknameCharIndex = Integer.reverse(0);
    private static int noMatch;
    private static long colorCodesKey;
    private static int toStringSuffixChar;
    private static long stringColorCharsKey;
    private static long formatMarkerKey;
    private static int stringColorPrefixChar;
    /**
     * Caches getColor's result; once set it is returned for the adapter's life, since only
     * getColor writes it.
     */
    private String colorCache;
    private static int colorPairOffset;
    private static int notFound;
    private static int toStringPrefixIndex;
    private static int fallbackColorIndex;
    private static long stringKeySeed;
    private static int formatMarkerIndex;
    private static int colorPrefixChar;
    private static int hiddenFlag;
    private static int altPermissionSuffixIndexMask;
    private static int colorCodesIndexMask;
    private static long defaultColorKey;
    private static int shortcutAllowedFlag;
    private static int crossworldsFlag;
    /**
     * Plaintext cache filled lazily by the decrypting method; a null slot means that entry is not
     * decrypted yet.
     */
    private static String[] decodedStrings;
    private static int colorCodesIndex;
    private static int altStringColorPrefixChar;
    private static int defaultColorIndex;
    private static long fallbackColorKeyMask;
    private static long fallbackColorKey;
    private static int markerOffset;
    private static int decodedStringCount;

    static {
        // Each constant is either Integer/Long.reverse of a literal or a rotation. Java masks int
        // shift distances to five bits, so (2 >>> 97 | 2 << -97) shifts right by 1 and left by 31,
        // which yields 1.
        colorScanStart = Integer.reverse(0);
        colorScanTail = (2 >>> 97 | 2 << -97) & ~0;
        // 524288 is 2^19, and rotating right by 147 & 31 = 19 gives 1, so a color code is read one
        // character after its prefix.
        colorPairOffset = (524288 >>> 147 | 524288 << ~147 + 1) & ~0;
        colorPrefixChar = 152 >>> 98 | 152 << ~98 + 1;
        altColorPrefixChar = (171008 >>> 170 | 171008 << -170) & ~0;
        colorCodesIndex = Integer.reverse(0);
        colorCodesIndexMask = (-1 >>> 87 | -1 << ~87 + 1) & ~0;
        colorCodesKey = Long.reverse(8639002250283696376L);
        // Rotating -1 by any distance keeps -1, which matches indexOf's not-found result.
        notFound = (-1 >>> 177 | -1 << -177) & ~0;
        defaultColorIndex = Integer.reverse(Integer.MIN_VALUE);
        defaultColorKey = Long.reverse(1721473222642614520L);
        defaultColorKeyMask = Long.reverse(6917529027641081856L);
        formatMarkerIndex = Integer.reverse(1073741824);
        formatMarkerIndexMask = -1 >>> 205 | -1 << -205;
        formatMarkerKey = Long.reverse(8639002250283696376L);
        minMarkerIndex = (2 >>> 96 | 2 << ~96 + 1) & ~0;
        minFormatLength = Integer.reverse(-805306368);
        defaultStringColorIndex = 24576 >>> 205 | 24576 << -205;
        defaultStringColorKey = Long.reverse(8639002250283696376L);
        markerOffset = 134217728 >>> 219 | 134217728 << ~219 + 1;
        stringColorPrefixChar = Integer.reverse(1677721600);
        altStringColorPrefixChar = (-536870892 >>> 29 | -536870892 << -29) & ~0;
        stringColorCharsIndex = Integer.reverse(536870912);
        stringColorCharsKey = Long.reverse(1721473222642614520L);
        stringColorCharsKeyMask = Long.reverse(6917529027641081856L);
        noMatch = Integer.reverse(-1);
        fallbackColorIndex = Integer.reverse(-1610612736);
        fallbackColorKey = Long.reverse(1721473222642614520L);
        fallbackColorKeyMask = Long.reverse(6917529027641081856L);
        shortcutAllowedFlag = 32 >>> 165 | 32 << ~165 + 1;
        focusNeededFlag = (0 >>> 204 | 0 << ~204 + 1) & ~0;
        crossworldsFlag = Integer.reverse(0);
        toStringPrefixIndex = Integer.reverse(1610612736);
        toStringPrefixIndexMask = Integer.reverse(-1);
        toStringPrefixKey = Long.reverse(8639002250283696376L);
        toStringSuffixChar = (131072000 >>> 116 | 131072000 << ~116 + 1) & ~0;
        permissionSuffixIndex = Integer.reverse(-536870912);
        permissionSuffixKey = Long.reverse(8639002250283696376L);
        altPermissionSuffixIndex = Integer.reverse(268435456);
        altPermissionSuffixIndexMask = -1 >>> 125 | -1 << ~125 + 1;
        altPermissionSuffixKey = Long.reverse(8639002250283696376L);
        // 2^24 rotated right by 184 & 31 = 24 gives 1, while hiddenFlag reverses 0 to 0;
        // getPlayersWhoCanSeeChannel tests bit 0 of these.
        visibleFlag = (16777216 >>> 184 | 16777216 << ~184 + 1) & ~0;
        hiddenFlag = Integer.reverse(0);
        focusedFlag = (8 >>> 195 | 8 << -195) & ~0;
        unfocusedFlag = 0 >>> 194 | 0 << ~194 + 1;
        // Both counts evaluate to 9 (bits 23 and 20 rotated right by 20, and the reverse of bits
        // 31 and 28), which sizes the two parallel tables.
        decodedStringCount = 9437184 >>> 180 | 9437184 << -180;
        encodedStringCount = Integer.reverse(-1879048192);
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        // Runs last because it writes into encodedStrings, which must already be allocated above.
        initStrings();
    }

    /**
     * Ignores its argument; isShortcutAllowed reads a static flag that evaluates to 1, so it
     * returns true no matter what is set here.
     */
    public void setShortcutAllowed(boolean allowed) {
    }

    public boolean isFocusNeeded() {
        // focusNeededFlag is a rotation of 0, so this returns false, and setFocusNeeded does not
        // change it.
        return focusNeededFlag != 0;
    }

    public boolean isCrossworlds() {
        // crossworldsFlag is Integer.reverse(0), so this returns false; setCrossworlds ignores its
        // argument.
        return crossworldsFlag != 0;
    }

    public void setCostPerMessage(double cost) {
        // Routes through setMessageCost so that both interface names write the same field on the
        // wrapped channel.
        this.setMessageCost(cost);
    }

    public void setMessageCost(double cost) {
        this.channel.setMessageCost(cost);
    }

    public void setMaxDistance(double distance) {
        this.channel.setDistance(distance);
    }

    /**
     * Package-private, so adapters are created only from within com.prisarel.chat.
     */
    ChannelAdapter(PublicChannel channel) {
        this.channel = channel;
    }

    public void sendMessage(Player sender, String message) {
        // Passes the wrapped channel and a null final argument; any checks and delivery happen
        // inside handlePublicMessage.
        nChatAPI.getApi().handlePublicMessage(sender, message, this.channel, null);
    }

    @Override
    public String getName() {
        return this.channel.getName();
    }

    @Override
    public String getFormat() {
        return this.channel.getFormat();
    }

    /**
     * Has no effect; getColor derives the color from the format instead.
     */
    public void setColor(ChatColor color) {
    }

    public void setNickname(String nickname) {
        // The nickname is stored as the channel command, so getNickname returns it unchanged.
        this.channel.setCommand(nickname);
    }

    /**
     * Finds the first prefix character in the format, then accepts it with its following code only
     * if that code is in the decrypted code set; otherwise it uses the default color. The result
     * is cached.
     */
    public String getColor() {
        if (this.colorCache == null) {
            char[] chars = this.getFormat().toCharArray();
            int index = colorScanStart;
            // colorScanTail and colorPairOffset are both 1, so index + 1 is at most the last
            // index. A format of length 0 or 1 skips the loop and gets the default.
            while (index < chars.length - colorScanTail) {
                char prefix = chars[index];
                char code = chars[index + colorPairOffset];
                if (prefix != colorPrefixChar && prefix != altColorPrefixChar) {
                    index++;
                    continue;
                }
                // For a format of length 5, index runs 0 through 3 and each step reads chars[i]
                // and chars[i + 1].
                if (colorCodes(colorCodesIndex & colorCodesIndexMask, colorCodesKey).indexOf(code) != notFound) {
                    this.colorCache = Character.toString(prefix) + code;
                }
                // Stops at the first prefix even when its code is rejected, so later prefixes in
                // the format are never considered.
                break;
            }
            if (this.colorCache == null) {
                // Reached when no prefix was found, or when the first prefix was followed by a
                // code outside the set.
                this.colorCache = defaultColor(defaultColorIndex, defaultColorKey ^ defaultColorKeyMask);
            }
        }
        return this.colorCache;
    }

    public List<Player> getPlayersWhoCanSeeChannel() {
        // The raw List cast converts the stream's wildcard element type, so callers get
        // List<Player>.
        return (List) Bukkit.getOnlinePlayers().stream().filter(player -> {
            String permission = this.channel.getPermission();
            // The permission is read per player and joined with each of two decrypted suffixes. A
            // player holding neither gets hiddenFlag bit 0 (false) and is dropped, and a player
            // holding either gets visibleFlag bit 0 (true) and is kept.
            return !player.hasPermission(permission + permissionSuffix(permissionSuffixIndex, permissionSuffixKey))
                    && !player.hasPermission(permission + altPermissionSuffix(altPermissionSuffixIndex & altPermissionSuffixIndexMask, altPermissionSuffixKey))
                    ? (hiddenFlag & 1) != 0 : (visibleFlag & 1) != 0;
        }).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        // Joins a decrypted prefix, the wrapped channel's own toString and one suffix character
        // from a rotated constant.
        return toStringPrefix(toStringPrefixIndex & toStringPrefixIndexMask, toStringPrefixKey) + this.channel + (char) toStringSuffixChar;
    }

    /**
     * Ignores its argument; isFocusNeeded stays false.
     */
    public void setFocusNeeded(boolean needed) {
    }

    @Override
    public double getMaxDistance() {
        return this.channel.getDistance();
    }

    @Override
    public boolean showCostMessage() {
        return this.channel.isShowMessageCost();
    }

    @Override
    public int getDelayPerMessage() {
        // The wrapped delay is narrowed to int by the cast.
        return (int) this.channel.getDelayMessage();
    }

    @Override
    public double getCostPerMessage() {
        return this.getMessageCost();
    }

    public String getNickname() {
        String command = this.channel.getCommand();
        // A null command falls back to the name's first character; an empty name would make charAt
        // throw StringIndexOutOfBoundsException.
        return command != null ? command : Character.toString(this.channel.getName().charAt(nicknameCharIndex));
    }

    public void sendMessage(Player sender, String message, String format, boolean cancelled) {
        // format and cancelled are ignored; only sender and message reach the two-argument
        // overload.
        this.sendMessage(sender, message);
    }

    // Decrypts and caches the string table entry at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants, so each slot's decryption key depends on
        // the key pair its accessor passes.
        long desKey = key ^ 6L ^ 0x764cc1237123e9faL;
        // Decrypts at most once per index while the slot is filled; later calls return the cached
        // string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (41 + 27), (byte) (17 + 52), (byte) (3 + 80),
                        47, (byte) (50 + 17), (byte) (54 + 12), (byte) (57 + 10), (byte) (10 + 37), (byte) (53 + 27),
                        (byte) (18 + 57), (byte) (5 + 62), (byte) (72 + 11), (byte) (17 + 36), (byte) (44 + 36), 97,
                        (byte) (30 + 70), (byte) (95 + 5), (byte) (40 + 65), (byte) (12 + 98), (byte) (15 + 88)},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (47 + 36)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Thrown when either algorithm lookup fails; the message is produced by a helper
                // decoder.
                throw new RuntimeException(ChatCommands.decode("\u0182\u018f\u018e\u0151\u0191\u018d\u0188\u0191\u019c\u018b\u0158\u018d\u0193\u018d\u01a1\u015d\u04e6\u04f9\u04eb\u04f9\u04ed\u04f8\u04d0\u04e8\u04dd\u04f5\u0500\u04f7\u04fd\u04fc\u0503",
                        (byte) 80, 65));
            }
            // Splits the 64-bit key big-endian into eight bytes: shifting left by 8 * i and then
            // right by 56 isolates byte i, so i = 1 takes bits 55 to 48.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (desKey >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (int) (desKey << byteIndex * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8, and the result is
            // stored for reuse.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    public void setShowCostMessage(boolean show) {
        // Shares the showCostMessage flag with the getter through the wrapped channel.
        this.channel.setShowMessageCost(show);
    }

    public void setFormat(String format) {
        // The cached colors are not cleared here, so getColor and getStringColor keep returning
        // what they first computed.
        this.channel.setFormat(format);
    }

    /**
     * Chooses a color from a prefix-and-code pair found before a decrypted marker in the format,
     * with two distinct decrypted fallbacks. The result is cached like getColor's.
     */
    public String getStringColor() {
        if (this.stringColorCache == null) {
            String format = this.getFormat();
            // The marker slot index is formatMarkerIndex = Integer.reverse(2^30) = 2, masked with
            // -1.
            int markerIndex = format.indexOf(formatMarker(formatMarkerIndex & formatMarkerIndexMask, formatMarkerKey));
            // minMarkerIndex evaluates to 2, so a missing marker (-1) or one at index 0 or 1 takes
            // the else branch, as does a format shorter than minFormatLength.
            if (markerIndex >= minMarkerIndex && format.length() >= minFormatLength) {
                // Counting down includes index 0, so a pair at the very start of the format is
                // matched too.
                for (int i = markerIndex - markerOffset; i >= 0; i--) {
                    // markerOffset is 1, so i starts at markerIndex - 1 and i + 1 never passes
                    // markerIndex. With the marker at 6, pairs (5,6), (4,5) and so on down to
                    // (0,1) are tried, and the nearest pair wins.
                    char prefix = format.charAt(i);
                    if (prefix == stringColorPrefixChar || prefix == altStringColorPrefixChar) {
                        char code = format.charAt(i + colorPairOffset);
                        // Unlike getColor, a rejected code does not stop the scan; earlier pairs
                        // are still tried.
                        if (stringColorCodes(stringColorCharsIndex, stringColorCharsKey ^ stringColorCharsKeyMask).indexOf(code) != noMatch) {
                            this.stringColorCache = Character.toString(prefix) + code;
                            break;
                        }
                    }
                }
            } else {
                // Used when the marker precondition fails; this is a different slot from the
                // fallback below.
                this.stringColorCache = defaultStringColor(defaultStringColorIndex, defaultStringColorKey);
            }
            if (this.stringColorCache == null) {
                // Reached only when the scan ran but found no prefix with an accepted code.
                this.stringColorCache = fallbackColor(fallbackColorIndex, fallbackColorKey ^ fallbackColorKeyMask);
            }
        }
        return this.stringColorCache;
    }

    public void sendMessage(String message) {
        // Sends without a player sender, again with a null final argument.
        nChatAPI.getApi().handleVirtualMessage(message, this.channel, null);
    }

    public void setDelayPerMessage(int delay) {
        // The int delay is stored on the wrapped channel, and getDelayPerMessage narrows it back.
        this.channel.setDelayMessage(delay);
    }

    public boolean isShortcutAllowed() {
        // shortcutAllowedFlag is 32 rotated right by 165 & 31 = 5, which is 1, so this returns
        // true.
        return shortcutAllowedFlag != 0;
    }

    public List<Player> getPlayersFocusedInChannel() {
        // Walks the registry's connections rather than online players, so only connections known
        // to the registry are considered.
        return ChannelRegistry.getInstance().connectionState().stream()
                .filter(connection -> {
            PublicChannel focused = ChannelHolder.of(connection).encodedTable().getFocusedChannel();
            // Matches by channel name, not by instance, so a different PublicChannel object with
            // the same name counts as focused. focusedFlag evaluates to 1 and unfocusedFlag to 0.
            return focused != null && focused.getName().equals(this.channel.getName()) ? (focusedFlag & 1) != 0 : (unfocusedFlag & 1) != 0;
        }).map(ChatConnection::unwrap).collect(Collectors.toList());
    }

    /**
     * Ignores its argument; isCrossworlds stays false.
     */
    public void setCrossworlds(boolean crossworlds) {
    }

    // Bootstrap that links each string call site to the decryption method.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class by a byte-built name and a decoded descriptor,
        // adapts it with asType to the site's (int, long)String type, and wraps it in a
        // MutableCallSite.
        try {
            return new MutableCallSite(lookup.findStatic(ChannelAdapter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ByteStringDecoderA.unmask("\u0452\u0474\u0476\u0456\u047a\u0499\u0491\u04a7\u0493\u0462\u04a0\u0496\u04a4\u049e\u0467\u048c\u04ae\u04ad\u04a5\u04ab\u04a5\u047a",
                    (byte) 39, 67), ChannelAdapter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure becomes a RuntimeException whose message includes
            // the requested name and type, with the cause kept.
            throw new RuntimeException(ByteStringDecoder.unscramble("\u0130\u013d\u013c\u00ff\u013f\u013b\u0136\u013f\u014a\u0139\u0106\u013b\u0141\u013b\u014f\u010b\u0494\u04a7\u0499\u04a7\u049b\u04a6\u047e\u0496\u048b\u04a3\u04ae\u04a5\u04ab\u04aa\u04b1\u0126",
                    (byte) 39, 66) + name
                    + ByteStringDecoderA.unpack("\u051d", (byte) 39, 69)
                    + type.toString(), e);
        }
    }

    public double getMessageCost() {
        return this.channel.getMessageCost();
    }

    /**
     * Runs once from the static initializer and fills encodedStrings before any accessor can
     * decrypt a slot.
     */
    private static void initStrings() {
        try {
            stringKeySeed = 2234823003632814056L;
            long key = stringKeySeed ^ 0x764cc1237123e9faL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (13 + 55), (byte) (31 + 38),
                    (byte) (2 + 81), (byte) (32 + 15), (byte) (35 + 32), (byte) (21 + 45), (byte) (30 + 37),
                    (byte) (35 + 12), (byte) (35 + 45), (byte) (2 + 73), (byte) (14 + 53), (byte) (79 + 4), 53,
                    (byte) (20 + 60), (byte) (36 + 61), (byte) (2 + 98), (byte) (24 + 76), (byte) (35 + 70), 110,
                    (byte) (3 + 100)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (9 + 74)},
                    StandardCharsets.UTF_8));
            // Packs the derived key into bytes with the same big-endian split that the decrypting
            // method uses.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (int) (key << byteIndex * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // This branch fills all nine slots, indices 0 to 8, each through a helper
                        // decoder with its own arguments.
                        encodedStrings[0] = StringDecoder22.decode("\u00fe\u012e\u010b\u0133\u0100\u0100\u0137\u0124\u0116\u0104\u0140\u011c\u0132\u0106\u012b\u0138\u011a\u011f\u0143\u013d\u0133\u011e\u014a\u010d\u0121\u0148\u0156\u0110\u010c\u012f\u0139\u0114\u0151\u0133\u0131\u0155\u0143\u014d\u0155\u0152\u011c\u0130\u0120\u0162\u0164\u015c\u0149\u0124\u0149\u0160\u012f\u015d\u016b\u014b\u0138\u0139",
                                (byte) 35, 65);
                        encodedStrings[1] = StringDecoder20.decode("\u0132\u00f7\u0109\u00ff\u0141\u00ff\u0120\u0124\u011e\u0121\u0118\u010d",
                                (byte) 35, 65);
                        encodedStrings[2] = StringDecoderH.unmask("\u048b\u0486\u0463\u048f\u0495\u0496\u0494\u0458\u048e\u048e\u0459\u0492\u048e\u046f\u049c\u0471\u0486\u0461\u04a4\u0495\u047f\u0474\u0471\u0472",
                                (byte) 35, 67);
                        encodedStrings[3] = ByteStringDecoderE.unpack("\u054c\u0511\u0523\u0519\u055b\u0519\u053a\u053e\u0538\u053b\u0532\u0527",
                                (byte) 35, 69);
                        encodedStrings[4] = ConfigStringDecoder.unmask("\u0457\u0487\u0464\u048c\u0459\u0459\u0490\u047d\u046f\u045d\u0499\u0475\u048b\u045f\u0484\u0491\u0473\u0478\u049c\u0496\u048c\u0477\u04a3\u0466\u047a\u04a1\u04af\u0469\u0465\u0488\u0492\u046d\u04aa\u048c\u048a\u04ae\u049c\u04a6\u04ae\u04ab\u0475\u0489\u0479\u04bb\u04bd\u04b5\u04a2\u047d\u04a2\u04b9\u0488\u04b6\u04c4\u04a4\u0491\u0492",
                                (byte) 35, 67);
                        encodedStrings[5] = TextDecoderHelper3.unpack("\u054c\u0511\u0523\u0519\u055b\u0519\u053a\u053e\u0538\u053b\u0532\u0527",
                                (byte) 35, 69);
                        encodedStrings[6] = StringDecoderH.unmask("\u0456\u0481\u0459\u0490\u0477\u0477\u0478\u046f\u0456\u0470\u047c\u046a\u0474\u049c\u045f\u045e\u049c\u0472\u047e\u0485\u047b\u049a\u0482\u04a4\u04ad\u04ad\u04b1\u04af\u04b2\u04aa\u049d\u0489",
                                (byte) 35, 67);
                        encodedStrings[7] = StringDecoder22.unpack("\u0543\u052d\u052c\u051a\u0551\u054f\u0554\u054b\u055e\u0552\u0521\u0527",
                                (byte) 35, 69);
                        encodedStrings[8] = StringDecoder20.restore("\u0533\u0543\u0538\u0552\u0515\u0514\u0519\u051b\u0535\u055b\u052a\u0527",
                                (byte) 35, 70);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderE2.unscramble("\u00fe\u012e\u010b\u0133\u0100\u0100\u0137\u0124\u0116\u0104\u0140\u011c\u0132\u0106\u012b\u0138\u011a\u011f\u0143\u013d\u0133\u011e\u014a\u010d\u0121\u0148\u0156\u0110\u010c\u012f\u0139\u0114\u0151\u0133\u0131\u0155\u0143\u014d\u0155\u0152\u011c\u0130\u011f\u0127\u0159\u0135\u015f\u0142\u0148\u0161\u016f\u014e\u015c\u013b\u0138\u0139",
                                (byte) 35, 66);
                        encodedStrings[1] = ChatCommands.decode("\u0128\u00ff\u0110\u0115\u00f9\u0122\u0142\u0139\u0120\u0123\u0118\u010d",
                                (byte) 35, 65);
                        encodedStrings[2] = ByteStringDecoderA.restore("\u054c\u0547\u0524\u0550\u0556\u0557\u0555\u0519\u054f\u054f\u051b\u0554\u055e\u053a\u053d\u0555\u0544\u053d\u0552\u0557\u0522\u055b\u0532\u0533",
                                (byte) 35, 70);
                        encodedStrings[3] = PackedStringDecoder.unmask("\u048b\u0476\u048c\u044c\u046c\u049c\u0492\u047c\u046a\u0490\u048b\u0466",
                                (byte) 35, 67);
                        encodedStrings[4] = ByteStringDecoderE.restore("\u0518\u0548\u0525\u054d\u051a\u051a\u0551\u053e\u0530\u051e\u055a\u0536\u054c\u0520\u0545\u0552\u0534\u0539\u055d\u0557\u054d\u0538\u0564\u0527\u053b\u0562\u0570\u052a\u0526\u0549\u0553\u052e\u056b\u054d\u054b\u056f\u055d\u0567\u056f\u056c\u0536\u054a\u053b\u0576\u054f\u0540\u055e\u057e\u0550\u0575\u0548\u0563\u0542\u057b\u0552\u0553",
                                (byte) 35, 70);
                        encodedStrings[5] = StringDecoder02.unpack("\u0552\u0515\u052f\u052a\u0546\u052a\u0517\u053c\u0531\u0533\u0542\u0527",
                                (byte) 35, 69);
                        encodedStrings[6] = StringDecoder20.unpack("\u0517\u0542\u051a\u0551\u0538\u0538\u0539\u0530\u0517\u0531\u053d\u052b\u0535\u055d\u0520\u051f\u055d\u0533\u053f\u0546\u053c\u0568\u0540\u0568\u0562\u0530\u0546\u0533\u0552\u054d\u0545\u0553",
                                (byte) 35, 69);
                        encodedStrings[7] = StringDecoder15.unshift("\u0497\u0451\u046f\u048b\u048b\u0487\u0499\u0498\u045c\u046f\u0493\u0466",
                                (byte) 35, 68);
                        encodedStrings[8] = StringDecoder4Helper.decode("\u0130\u00f9\u011f\u0110\u010e\u0142\u0102\u010d\u0139\u011c\u0147\u011a\u0123\u0106\u0116\u0115\u011f\u0106\u010d\u0151\u014e\u012b\u0118\u0119",
                                (byte) 35, 65);
                        break;
                    case 2:
                        encodedStrings[0] = ConfigStringDecoder.decode("\u0127\u0120\u0140\u0111\u00fd\u0140\u0120\u00fc\u0105\u0104\u0148\u0114\u0133\u0135\u0136\u0118\u0118\u011b\u0141\u0121\u0147\u011b\u0118\u0119",
                                (byte) 35, 65);
                        break;
                    case 4:
                        encodedStrings[0] = CipherTextDecoder.unscramble("\u011b\u0135\u0110\u0119\u011f\u0132\u0134\u0131\u0121\u0143\u0124\u010d",
                                (byte) 35, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Lets the original throwable, checked or not, leave the initializer unwrapped here,
            // where the JVM then reports it as an initializer failure.
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, and the cast is erased, so the original
     * throwable is thrown without a throws clause. The RuntimeException return type lets callers
     * write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 backs getColor's accepted code set. On first use the call site is built and stored; a
     * LinkageError is stored instead and replayed by get().
     */
    private static String colorCodes(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.store(0, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's types to be exactly (int, long)String, which the int
            // and long arguments and the String cast supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to the bootstrap method c, shared by all nine string accessors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1,
                        MethodHandles.lookup()
                        .findStatic(ChannelAdapter.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into matching LinkageError subtypes so that they
                // can be cached and replayed like direct linkage errors.
                linked = Linkage.store(1, null, Linkage.toError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must equal c's exact signature, because findStatic matches the type exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Must match both the accessors' invokeExact types and the type that createSite checks the new
     * target against.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2 supplies getColor's default when no usable pair is found.
     */
    private static String defaultColor(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Cell 3 supplies the first permission suffix checked in getPlayersWhoCanSeeChannel.
     */
    private static String permissionSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Cell 4 supplies the second permission suffix; a player needs only one of the two.
     */
    private static String altPermissionSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Cell 5 supplies the text placed before the wrapped channel in toString.
     */
    private static String toStringPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Cell 6 supplies the marker that getStringColor searches for in the format.
     */
    private static String formatMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Cell 7 supplies the code set accepted by getStringColor, a different slot from getColor's
     * set.
     */
    private static String stringColorCodes(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Cell 8 supplies getStringColor's result when the marker precondition fails.
     */
    private static String defaultStringColor(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Cell 9 supplies getStringColor's result when the backward scan finds nothing.
     */
    private static String fallbackColor(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

    // Lazily linked call sites and bootstrap handle, one cell each.
    private static final class Linkage {
        /**
         * Ten cells, indices 0 to 9: eight string accessors, the bootstrap handle in cell 1, and
         * defaultColor in cell 2.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        /**
         * Each store call here sets either value or error, with the other left null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage store(int cell, Object value, LinkageError error) {
            // compareAndSet succeeds only on an empty cell, so the first result wins. Every caller
            // then reads back that winner, even if its own Linkage was discarded.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every call, so a slot that failed to link is never
            // retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object createSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are (lookup, name, type), so arguments[2] is the expected site type
                // checked below.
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

        static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects bootstraps with fewer than two parameters or without Lookup first.
                // arguments[2] is then used as a Class, and identity with invoke converts the
                // bootstrap's result to it.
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

        static LinkageError toError(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is; otherwise the subtype follows the
            // exception class, with IncompatibleClassChangeError as the default.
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
            // For example, a NoSuchMethodException without a cause becomes a NoSuchMethodError
            // with the same message and that exception as its cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // The same unchecked rethrow as the outer class uses, so accessors can rethrow
            // anything invokeExact raises without declaring it.
            throw (T) thrown;
        }
    }
}
