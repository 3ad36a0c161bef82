/*
 * Lowers the case of chat messages whose share of capital letters reaches a configured percentage,
 * while leaving player names and whitelisted words as they are. The public, private and proxy
 * private callbacks each check the bypass rule and the channel's caps setting, then pass the text
 * to fixCapsLock. Texts such as the bypass permission, the split and join separators and the
 * listener name are stored encrypted. Site methods link a MutableCallSite through bootstrap to the
 * decrypting method a, and Linkage.cells keeps each link or its failure. The static initializer
 * must fill the string tables before any site is called.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/**
 * Listener registered with the chat system; it keeps no instance state, so all shared data lives
 * in the static fields below.
 */
public class CapsLockFilter implements ChatEventListener {

    private static long joinSeparatorKeyLow;
    private static int safeCharSlot15;
    private static int safeChar26;
    private static int safeChar29;
    private static int safeChar22;
    private static int joinSeparatorId;
    private static int safeChar19;
    private static int safeCharSlot0;
    private static int safeChar31;
    private static long preloadedTextKeyHigh;
    private static int safeChar0;
    private static int safeCharSlot3;
    private static int exactEntryValue;
    private static int firstMarkerChar;
    private static int wordLoopStart;
    private static int safeChar25;
    private static int nameId;
    private static int safeChar17;
    private static int firstMarkerIndex;
    /**
     * Decrypted once in the static initializer through secondPreloadedTextSite and fixed for the
     * life of the class.
     */
    private static final String secondPreloadedText;
    private static int requiredStatus;
    private static int bypassPermissionId;
    private static int safeCharSlot10;
    private static double percentScale;
    private static int safeCharSlot5;
    private static int safeCharSlot17;
    private static int safeChar7;
    private static int safeCharSlot4;
    private static int safeCharSlot14;
    private static int rebuildLoopStart;
    private static int safeCharSlot2;
    private static int safeCharSlot25;
    // Characters that are not counted when measuring the share of capitals
    private static final Set<Character> safeCharacters;
    private static int safeChar12;
    private static int safeChar3;
    private static int thirdMarkerIndex;
    private static int safeCharSlot9;
    private static int safeChar2;
    private static int safeChar13;
    private static long secondPreloadedTextKeyLow;
    private static long preloadedTextKeyLow;
    private static int modeMarkerChar;
    private static int safeCharSlot26;
    private static long secondPreloadedTextKeyHigh;
    private static int safeCharSlot11;
    private static int safeChar10;
    private static int safeChar9;
    private static int secondMarkerIndex;
    private static int safeCharSlot7;
    private static int safeChar6;
    private static int secondMarkerChar;
    private static int preloadedTextId;
    private static long bypassPermissionKeyLow;
    private static int safeCharSlot28;
    /**
     * Decrypted texts indexed like encryptedStrings; a null slot means that index has not been
     * decrypted yet, and a() fills it on first use.
     */
    private static String[] decryptedCache;
    private static int safeCharSlot18;
    private static int secondPreloadedTextId;
    private static int safeChar15;
    /**
     * Base64 ciphertexts filled by initStrings; the index passed to a() selects one of these
     * slots.
     */
    private static String[] encryptedStrings;
    private static int safeChar4;
    private static long nameKey;
    private static int trimEnd;
    private static int safeCharSlot29;
    /**
     * Fixed result of isBypassed while the caps filter setting is off; any non-zero value means
     * every sender is treated as bypassed.
     */
    private static int bypassFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int safeChar27;
    private static int entryStart;
    private static int safeChar11;
    private static int safeChar21;
    private static int safeCharSlot30;
    private static int safeCharSlot31;
    private static int safeCharSlot20;
    private static int emptyArgsLength;
    private static int thirdMarkerChar;
    /**
     * Decrypted once in the static initializer through preloadedTextSite.
     */
    private static final String preloadedText;
    private static int safeChar20;
    private static int safeCharSlot27;
    private static long bypassPermissionKeyHigh;
    private static int safeCharSlot12;
    private static int safeCharSlot16;
    private static int safeChar18;
    private static long splitSeparatorKeyHigh;
    private static int trimStart;
    private static int safeChar30;
    private static int safeCharSlot21;
    private static int minEntryLength;
    private static int splitSeparatorId;
    /**
     * Flag values for whether the loose whitelist set has entries; fixCapsLock only compares the
     * chosen value against zero.
     */
    private static int ignoreListUsed;
    private static int safeCharSlot23;
    private static int safeCharSlot24;
    private static int safeChar24;
    private static int modeMarkerIndex;
    private static int encryptedStringsSize;
    private static int safeCharSlot8;
    private static int safeCharSlot1;
    private static int safeChar5;
    /**
     * Length of the array that collects the safe characters, so it must be larger than every
     * safeCharSlot index.
     */
    private static int safeCharacterCount;
    private static int looseEntryValue;
    private static int safeChar8;
    private static int decryptedCacheSize;
    private static int safeCharSlot22;
    private static int nameIdMask;
    private static int safeChar23;
    /**
     * Base key for initStrings; it is XORed with the same constant that a() also applies.
     */
    private static long decryptKey;
    private static int safeChar28;
    private static int safeCharSlot13;
    private static int safeChar1;
    private static int charLoopStart;
    private static long splitSeparatorKeyLow;
    private static long joinSeparatorKeyHigh;
    private static int safeChar14;
    private static int safeCharSlot19;
    private static int safeCharSlot6;
    private static int safeChar16;
    private static int ignoreListUnused;

    static {
        // Every pair of key fields below is combined by XOR at the call site, so only the result
        // of high ^ low reaches the decrypting method.
        bypassPermissionId = 0 >>> 240 | 0 << ~240 + 1;
        bypassPermissionKeyHigh = Long.reverse(6438286785676867089L);
        bypassPermissionKeyLow = Long.reverse(1729382256910270464L);
        requiredStatus = (294912 >>> 47 | 294912 << -47) & ~0;
        emptyArgsLength = Integer.reverse(0);
        minEntryLength = 167772160 >>> 121 | 167772160 << -121;
        firstMarkerIndex = Integer.reverse(0);
        firstMarkerChar = 364 >>> 2 | 364 << -2;
        secondMarkerIndex = Integer.reverse(Integer.MIN_VALUE);
        secondMarkerChar = (70254592 >>> 148 | 70254592 << -148) & ~0;
        thirdMarkerIndex = 196608 >>> 176 | 196608 << ~176 + 1;
        thirdMarkerChar = Integer.reverse(-1174405120);
        modeMarkerIndex = Integer.reverse(1073741824);
        modeMarkerChar = Integer.reverse(-905969664);
        exactEntryValue = (256 >>> 232 | 256 << ~232 + 1) & ~0;
        looseEntryValue = Integer.reverse(0);
        entryStart = (16 >>> 162 | 16 << -162) & ~0;
        ignoreListUsed = 16384 >>> 110 | 16384 << ~110 + 1;
        ignoreListUnused = Integer.reverse(0);
        splitSeparatorId = Integer.reverse(Integer.MIN_VALUE);
        splitSeparatorKeyHigh = Long.reverse(6438286785676867089L);
        splitSeparatorKeyLow = Long.reverse(1729382256910270464L);
        wordLoopStart = 0 >>> 180 | 0 << -180;
        charLoopStart = 0 >>> 66 | 0 << ~66 + 1;
        // Multiplier applied to the upper-case ratio before it is rounded and compared with the
        // configured percentage.
        percentScale = Double.longBitsToDouble(Long.reverse(39426L));
        rebuildLoopStart = Integer.reverse(0);
        joinSeparatorId = (16384 >>> 237 | 16384 << ~237 + 1) & ~0;
        joinSeparatorKeyHigh = Long.reverse(6438286785676867089L);
        joinSeparatorKeyLow = Long.reverse(1729382256910270464L);
        trimStart = (0 >>> 216 | 0 << ~216 + 1) & ~0;
        trimEnd = Integer.reverse(Integer.MIN_VALUE);
        nameId = Integer.reverse(-1073741824);
        nameIdMask = Integer.reverse(-1);
        nameKey = Long.reverse(4708904528766596625L);
        decryptedCacheSize = Integer.reverse(1610612736);
        encryptedStringsSize = Integer.reverse(1610612736);
        preloadedTextId = 8192 >>> 171 | 8192 << ~171 + 1;
        preloadedTextKeyHigh = Long.reverse(6438286785676867089L);
        preloadedTextKeyLow = Long.reverse(1729382256910270464L);
        secondPreloadedTextId = Integer.reverse(-1610612736);
        secondPreloadedTextKeyHigh = Long.reverse(6438286785676867089L);
        secondPreloadedTextKeyLow = Long.reverse(1729382256910270464L);
        safeCharacterCount = 4 >>> 125 | 4 << ~125 + 1;
        safeCharSlot0 = Integer.reverse(0);
        safeChar0 = Integer.reverse(67108864);
        safeCharSlot1 = 65536 >>> 176 | 65536 << -176;
        safeChar1 = 134217729 >>> 219 | 134217729 << ~219 + 1;
        safeCharSlot2 = (131072 >>> 80 | 131072 << -80) & ~0;
        safeChar2 = Integer.reverse(-67108864);
        safeCharSlot3 = (49152 >>> 142 | 49152 << ~142 + 1) & ~0;
        safeChar3 = Integer.reverse(1677721600);
        safeCharSlot4 = Integer.reverse(536870912);
        safeChar4 = Integer.reverse(1409286144);
        safeCharSlot5 = 1280 >>> 136 | 1280 << ~136 + 1;
        safeChar5 = 1507328 >>> 79 | 1507328 << -79;
        safeCharSlot6 = (50331648 >>> 215 | 50331648 << ~215 + 1) & ~0;
        safeChar6 = 1476395008 >>> 57 | 1476395008 << ~57 + 1;
        safeCharSlot7 = 224 >>> 101 | 224 << -101;
        safeChar7 = Integer.reverse(-1275068416);
        safeCharSlot8 = 2 >>> 158 | 2 << -158;
        safeChar8 = Integer.reverse(335544320);
        safeCharSlot9 = 18 >>> 65 | 18 << ~65 + 1;
        safeChar9 = (1207959553 >>> 219 | 1207959553 << -219) & ~0;
        safeCharSlot10 = (640 >>> 230 | 640 << -230) & ~0;
        safeChar10 = Integer.reverse(-637534208);
        safeCharSlot11 = Integer.reverse(-805306368);
        safeChar11 = 3047424 >>> 207 | 3047424 << ~207 + 1;
        safeCharSlot12 = (48 >>> 226 | 48 << -226) & ~0;
        safeChar12 = (296 >>> 3 | 296 << -3) & ~0;
        safeCharSlot13 = Integer.reverse(-1342177280);
        safeChar13 = 25690112 >>> 147 | 25690112 << ~147 + 1;
        safeCharSlot14 = (1835008 >>> 17 | 1835008 << -17) & ~0;
        safeChar14 = 6553600 >>> 17 | 6553600 << -17;
        safeCharSlot15 = (491520 >>> 47 | 491520 << ~47 + 1) & ~0;
        safeChar15 = (1610612742 >>> 93 | 1610612742 << ~93 + 1) & ~0;
        safeCharSlot16 = (8388608 >>> 211 | 8388608 << -211) & ~0;
        safeChar16 = Integer.reverse(738197504);
        safeCharSlot17 = Integer.reverse(-2013265920);
        safeChar17 = Integer.reverse(-1409286144);
        safeCharSlot18 = Integer.reverse(1207959552);
        safeChar18 = Integer.reverse(1811939328);
        safeCharSlot19 = -1073741820 >>> 94 | -1073741820 << -94;
        safeChar19 = 112640 >>> 75 | 112640 << ~75 + 1;
        safeCharSlot20 = (327680 >>> 110 | 327680 << -110) & ~0;
        safeChar20 = Integer.reverse(469762048);
        safeCharSlot21 = Integer.reverse(-1476395008);
        safeChar21 = -2147483620 >>> 127 | -2147483620 << ~127 + 1;
        safeCharSlot22 = Integer.reverse(1744830464);
        safeChar22 = Integer.reverse(201326592);
        safeCharSlot23 = Integer.reverse(-402653184);
        safeChar23 = (-268435443 >>> 60 | -268435443 << -60) & ~0;
        safeCharSlot24 = (96 >>> 130 | 96 << ~130 + 1) & ~0;
        safeChar24 = (124928 >>> 235 | 124928 << ~235 + 1) & ~0;
        safeCharSlot25 = (204800 >>> 109 | 204800 << -109) & ~0;
        safeChar25 = Integer.reverse(603979776);
        safeCharSlot26 = (13 >>> 191 | 13 << ~191 + 1) & ~0;
        safeChar26 = Integer.reverse(-469762048);
        safeCharSlot27 = (56623104 >>> 149 | 56623104 << -149) & ~0;
        safeChar27 = 286720 >>> 141 | 286720 << -141;
        safeCharSlot28 = 469762048 >>> 88 | 469762048 << -88;
        safeChar28 = Integer.reverse(-738197504);
        safeCharSlot29 = 232 >>> 131 | 232 << ~131 + 1;
        safeChar29 = Integer.reverse(2046820352);
        safeCharSlot30 = Integer.reverse(2013265920);
        safeChar30 = Integer.reverse(1006632960);
        safeCharSlot31 = 65011712 >>> 117 | 65011712 << ~117 + 1;
        safeChar31 = (1984 >>> 101 | 1984 << ~101 + 1) & ~0;
        // Both tables must exist before initStrings writes encryptedStrings and before any site
        // call reaches a(), which reads and writes decryptedCache.
        decryptedCache = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedStringsSize];
        // Must run before the two preloaded texts below, since their sites decrypt entries that
        // initStrings stores.
        initStrings();
        preloadedText = preloadedTextSite(preloadedTextId, preloadedTextKeyHigh ^ preloadedTextKeyLow);
        secondPreloadedText = secondPreloadedTextSite(secondPreloadedTextId,
                secondPreloadedTextKeyHigh ^ secondPreloadedTextKeyLow);
        // Builds the safe-character set from the 32 slot and character pairs; each char is boxed
        // into a Character, and a repeated character collapses into one set entry.
        Character[] characters = new Character[safeCharacterCount];
        characters[safeCharSlot0] = (char) safeChar0;
        characters[safeCharSlot1] = (char) safeChar1;
        characters[safeCharSlot2] = (char) safeChar2;
        characters[safeCharSlot3] = (char) safeChar3;
        characters[safeCharSlot4] = (char) safeChar4;
        characters[safeCharSlot5] = (char) safeChar5;
        characters[safeCharSlot6] = (char) safeChar6;
        characters[safeCharSlot7] = (char) safeChar7;
        characters[safeCharSlot8] = (char) safeChar8;
        characters[safeCharSlot9] = (char) safeChar9;
        characters[safeCharSlot10] = (char) safeChar10;
        characters[safeCharSlot11] = (char) safeChar11;
        characters[safeCharSlot12] = (char) safeChar12;
        characters[safeCharSlot13] = (char) safeChar13;
        characters[safeCharSlot14] = (char) safeChar14;
        characters[safeCharSlot15] = (char) safeChar15;
        characters[safeCharSlot16] = (char) safeChar16;
        characters[safeCharSlot17] = (char) safeChar17;
        characters[safeCharSlot18] = (char) safeChar18;
        characters[safeCharSlot19] = (char) safeChar19;
        characters[safeCharSlot20] = (char) safeChar20;
        characters[safeCharSlot21] = (char) safeChar21;
        characters[safeCharSlot22] = (char) safeChar22;
        characters[safeCharSlot23] = (char) safeChar23;
        characters[safeCharSlot24] = (char) safeChar24;
        characters[safeCharSlot25] = (char) safeChar25;
        characters[safeCharSlot26] = (char) safeChar26;
        characters[safeCharSlot27] = (char) safeChar27;
        characters[safeCharSlot28] = (char) safeChar28;
        characters[safeCharSlot29] = (char) safeChar29;
        characters[safeCharSlot30] = (char) safeChar30;
        characters[safeCharSlot31] = (char) safeChar31;
        // HashSet lookups keep the per-character check in fixCapsLock to constant time.
        safeCharacters = new HashSet<>(Arrays.asList(characters));
    }

    // Decrypts the stored string at the given index once and caches the result
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants; whatever key is passed, a() only ever uses
        // this mixed value.
        long mixedKey = key ^ 0x18L ^ 0x26e93f0202f7bc39L;
        // Decryption runs only on a cache miss, so each index costs one cipher setup, and later
        // calls return the stored String.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to obtain the cipher or key factory is turned into an unchecked
                // RuntimeException, so callers only see the checked exceptions from key setup and
                // decryption.
                throw new RuntimeException(ErrorStrings.restore("",
                        (byte) 82, 70));
            }
            // Splits the 64-bit key into 8 big-endian bytes; for example 0x0102030405060708 gives
            // {1,2,3,4,5,6,7,8}, because byte i is (mixedKey << 8i) >>> 56.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the DES key comes from the 8 bytes above, and the IV
            // is 8 zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted and read as UTF-8. A bad padding or
            // block size error propagates and leaves the slot null, so a later call retries.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
        if (event.getStage() == 0) {
            Player player = ((BukkitChat) chat).getBukkitServer().getPlayerExact(event.getSender());
            // Senders on other servers of the network cannot be checked for permissions here, so
            // their message is left unchanged.
            if (player == null) {
                return;
            }
            if (isBypassed(player)) {
                return;
            }
            if (!event.getChannel().isPreventCapslock()) {
                return;
            }
            event.setMessage(fixCapsLock(chat, event.getMessage()));
        }
    }

    // Bootstrap that links a call site to the string decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(CapsLockFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(HelpStrings.decrypt("",
                    (byte) 123, 66), CapsLockFilter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // The message joins two fixed parts with the requested name and type, and the original
            // exception stays as the cause.
            throw new RuntimeException(PlayerStrings.unscramble("",
                    (byte) 123, 68) + name + ChannelStrings.unscramble("", (byte) 123, 68) + type.toString(),
                    e);
        }
    }

    /**
     * Derives the DES key from decryptKey in the same way as a() and fills encryptedStrings. Any
     * failure is rethrown unchanged through rethrow, which makes class initialization fail.
     */
    private static void initStrings() {
        try {
            decryptKey = -8615884809672680806L;
            long key = decryptKey ^ 0x26e93f0202f7bc39L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count set to 1, the loop runs only part 0, which fills slots 0 through 5.
            int count = 1;
            for (int part = 0; part < count; part++) {
                switch (part) {
                    case 0:
                        encryptedStrings[0] = CommandStrings.decode("",
                                (byte) 67, 65);
                        encryptedStrings[1] = ExceptionMessages2.reveal("",
                                (byte) 67, 69);
                        encryptedStrings[2] = Base64Util.unscramble("",
                                (byte) 67, 68);
                        encryptedStrings[3] = StringDecoder.reveal("",
                                (byte) 67, 69);
                        encryptedStrings[4] = PlayerStrings.decode("",
                                (byte) 67, 65);
                        encryptedStrings[5] = Base64Util.restore("",
                                (byte) 67, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = ItemStrings.unmask("",
                                (byte) 67, 67);
                        encryptedStrings[1] = DescriptorDecoder.reveal("",
                                (byte) 67, 69);
                        encryptedStrings[2] = NoticeStrings.reveal("",
                                (byte) 67, 69);
                        encryptedStrings[3] = ActionStrings.decode("",
                                (byte) 67, 65);
                        encryptedStrings[4] = MessageDecoder.decode("",
                                (byte) 67, 65);
                        encryptedStrings[5] = StringDecoderE.restore("",
                                (byte) 67, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = HelpStrings.unmask("",
                                (byte) 67, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = MessageStrings.decode("",
                                (byte) 67, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        if (isBypassed(event.getSender())) {
            return;
        }
        if (!event.getChannel().isPreventCapslock()) {
            return;
        }
        event.setMessage(fixCapsLock(chat, event.getMessage()));
    }

    /**
     * While the caps filter setting is off, the fixed bypassFlag decides. Otherwise the sender is
     * exempt only if they hold the permission whose name is decrypted through
     * bypassPermissionSite.
     */
    private boolean isBypassed(Player player) {
        if (!ChatSettings.capsFilterEnabled.asBoolean()) {
            return bypassFlag != 0;
        }
        return player.hasPermission(bypassPermissionSite(bypassPermissionId,
                bypassPermissionKeyHigh ^ bypassPermissionKeyLow));
    }

    @Override
    public String getName() {
        // The listener name is decrypted on each call; a() caches it after the first call, so the
        // cost is paid once.
        return nameSite(nameId & nameIdMask, nameKey);
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        if (isBypassed(event.getSender())) {
            return;
        }
        if (!event.getSenderChannel().isPreventCapslock()) {
            return;
        }
        event.setMessage(fixCapsLock(chat, event.getMessage()));
    }

    /**
     * Returns the message unchanged if it is shorter than the minimum length, if no counted
     * letters exist, or if the rounded upper-case share is below capsPercent. Otherwise it
     * rebuilds the text with every counted word in lower case.
     */
    private String fixCapsLock(nChat chat, String message) {
        if (message.length() < ChatSettings.capsMinLength.asInt()) {
            return message;
        }
        // Names are matched case-sensitively and as whole words; the proxy branch also adds
        // players known across the network, but only when the bridge status equals requiredStatus.
        Set names = ChatRecipients.getAll().stream().map(HumanEntity::getName).collect(Collectors.toSet());
        if (ChatSettings.isProxyMode()
                && ((NetworkChat) chat).getBridge().getStatus() == requiredStatus) {
            names.addAll(chat.getPermissions().getPlayers().values().stream().map(ProxyPlayer::getName)
                    .collect(Collectors.toSet()));
        }
        Set ignoredWords = new HashSet<>();
        // A whitelist entry counts only if it is longer than minEntryLength and has the three
        // marker characters at their fixed positions; others are skipped. The mode marker chooses
        // exact handling (joins names, case-sensitive) or loose handling (stored in lower case,
        // matched case-insensitively).
        for (String entry : ChatSettings.capsWhitelist.asStringList(new Object[emptyArgsLength])) {
            if (entry.length() > minEntryLength && entry.charAt(firstMarkerIndex) == firstMarkerChar
                    && entry.charAt(secondMarkerIndex) == secondMarkerChar
                    && entry.charAt(thirdMarkerIndex) == thirdMarkerChar) {
                int exact = entry.charAt(modeMarkerIndex) == modeMarkerChar ? exactEntryValue : looseEntryValue;
                // The word itself starts at entryStart, after the marker characters.
                String word = entry.substring(entryStart);
                if (exact != 0) {
                    names.add(word);
                    continue;
                }
                ignoredWords.add(word.toLowerCase());
            }
        }
        // When the loose set is empty, this flag lets the loop skip lowering each word for the
        // lookup.
        int ignoreListActive = !ignoredWords.isEmpty() ? ignoreListUsed : ignoreListUnused;
        Set wordsToLower = new HashSet<>();
        // Word boundaries come from the decrypted separator, which String.split treats as a
        // regular expression; trailing empty pieces are dropped.
        String[] words = message.split(splitSeparatorSite(splitSeparatorId, splitSeparatorKeyHigh ^ splitSeparatorKeyLow));
        double letters = 0.0;
        double upperCaseLetters = 0.0;
        String[] checkedWords = words;
        int length = checkedWords.length;
        for (int wordIndex = wordLoopStart; wordIndex < length; wordIndex++) {
            String word = checkedWords[wordIndex];
            // Names and whitelisted words add nothing to either counter and never enter
            // wordsToLower, so their case is kept.
            if (!names.contains(word) && (ignoreListActive == 0 || !ignoredWords.contains(word.toLowerCase()))) {
                char[] chars = word.toCharArray();
                int charCount = chars.length;
                for (int charIndex = charLoopStart; charIndex < charCount; charIndex++) {
                    char character = chars[charIndex];
                    // Safe characters are left out of both counts. Any other character, digits
                    // included, raises the total, but only Character.isUpperCase raises the
                    // capital count.
                    if (!safeCharacters.contains(character)) {
                        letters += 1.0;
                        if (Character.isUpperCase(character)) {
                            upperCaseLetters += 1.0;
                        }
                    }
                }
                // Stored by exact text, so every identical occurrence of this word is lowered
                // later.
                wordsToLower.add(word);
            }
        }
        // Example: 6 capitals out of 8 counted characters gives 0.75 times percentScale, rounded,
        // then compared with capsPercent. With no counted characters, 0.0/0.0 is NaN and
        // Math.round(NaN) is 0, so the message passes whenever capsPercent is positive.
        if ((int) Math.round(upperCaseLetters / letters * percentScale) < ChatSettings.capsPercent.asInt()) {
            return message;
        }
        StringBuilder builder = new StringBuilder();
        String[] rebuiltWords = words;
        int rebuiltLength = rebuiltWords.length;
        // Rejoins the pieces from the same split, lowering those in wordsToLower and appending the
        // join separator after every piece, the last one included.
        for (int wordIndex = rebuildLoopStart; wordIndex < rebuiltLength; wordIndex++) {
            String word = rebuiltWords[wordIndex];
            builder.append(wordsToLower.contains(word) ? word.toLowerCase() : word)
                    .append(joinSeparatorSite(joinSeparatorId, joinSeparatorKeyHigh ^ joinSeparatorKeyLow));
        }
        // Keeps the text from trimStart up to trimEnd characters before the end, which trims the
        // ends of the joined string.
        return builder.substring(trimStart, builder.length() - trimEnd);
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it, because the cast to T is
     * erased. The return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this site. The first call links it through bootstrapHandle, and a LinkageError
     * is stored instead, so every later call rethrows the same error without relinking.
     */
    private static String preloadedTextSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call-site type to be exactly (int, long) String, which
            // Linkage.site checks when linking.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to bootstrap. A reflective failure is converted to a LinkageError
     * and cached, so every site method sees the same failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(CapsLockFilter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's signature exactly, or findStatic fails with NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) String type shared by every site; Linkage.site rejects a target of any other
     * type.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as preloadedTextSite, using cell 2.
     */
    private static String secondPreloadedTextSite(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 3; isBypassed calls it for each message.
     */
    private static String bypassPermissionSite(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 4, for getName.
     */
    private static String nameSite(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 5; fixCapsLock calls it for every filtered message.
     */
    private static String splitSeparatorSite(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 6; the rebuild loop in fixCapsLock calls it once per word.
     */
    private static String joinSeparatorSite(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Holds one link result, either a value or a LinkageError, for each of the seven cells used by
     * the methods above.
     */
    private static final class Linkage {

        /**
         * Seven slots: 0 and 2 through 6 hold call sites, and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first result stored in a cell; a thread that loses the race
         * returns the winner's result, so all threads share one call site or one error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows a stored link failure on each access instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals arguments[2]. Errors pass through as they are, and any other throwable becomes a
         * BootstrapMethodError.
         */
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

        /**
         * Checks that the bootstrap takes a Lookup first and at least two parameters, then passes
         * its result through an identity handle of the class in arguments[2], which casts it to
         * that class.
         */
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

        /**
         * Reuses a LinkageError cause if there is one. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to the matching error, and any other
         * exception to IncompatibleClassChangeError.
         */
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
            // The cause points at the deepest known reason: the exception's own cause if it has
            // one, else the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used by the site methods so that failures
         * from invokeExact reach callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
