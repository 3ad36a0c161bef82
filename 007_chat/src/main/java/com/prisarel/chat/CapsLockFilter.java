/*
 * Filters chat messages that contain too many capital letters, for public, private and proxied
 * private messages. Each handler first checks whether the sender may bypass the filter and whether
 * the channel prevents caps, then hands the text to filterCaps. filterCaps counts upper-case
 * letters in words that are not player names or configured ignored words, and lowercases those
 * words when their share reaches the configured percentage. Strings such as the permission node,
 * split pattern, separator and listener name come from static helpers that link a MutableCallSite
 * once per slot and keep it in LinkCell. The static initializer must finish first, since it sets
 * every constant, the string arrays and the set of characters that are not counted as letters.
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
 * Holds no per-instance state: every field is static and filled once by the static initializer,
 * and the three event handlers share one private filterCaps.
 */
public class CapsLockFilter implements ChatEventListener {

    private static int digitThreeIndex;
    private static int digitFiveChar;
    private static int prefixLength;
    private static int digitZeroChar;
    private static int digitSixIndex;
    private static int builderTrim;
    private static int plusChar;
    private static int digitOneChar;
    private static int commaIndex;
    private static int digitSevenIndex;
    private static int hashChar;
    private static int punctuationMask;
    private static int dollarIndex;
    private static int sharpSIndex;
    private static int prefixIndexC;
    private static int adminRank;
    private static int stringCountA;
    /**
     * Cache indexed by the index passed to a; a slot stays null until its first request and then
     * holds the decoded text for all later calls.
     */
    private static String[] decryptedStrings;
    private static long nameKey;
    private static int openParenChar;
    private static int nonAdminPrefixValue;
    private static int prefixCharB;
    private static int prefixIndexB;
    private static int startIndexC;
    private static int hyphenIndex;
    private static int digitFourChar;
    private static int nameMaskA;
    private static int hyphenChar;
    private static int exclamationChar;
    private static int digitThreeChar;
    private static int prefixCharD;
    private static int ampersandChar;
    private static long permissionSeedB;
    private static int spaceIndex;
    private static int prefixIndexD;
    private static long permissionSeedA;
    private static long delayTicksB;
    private static final String ownerKey;
    private static int minTokenLength;
    private static int adminPrefixValue;
    private static int openBracketIndex;
    private static int sharpSChar;
    private static int symbolTableSize;
    /**
     * Base64 inputs written by initStrings; a reads the slot whose index it is given.
     */
    private static String[] encryptedStrings;
    private static int apostropheIndex;
    private static int localChannelFlag;
    private static int startIndexB;
    private static int digitZeroIndex;
    private static int percentIndex;
    private static int closeParenChar;
    private static int caretChar;
    private static int charTableSize;
    private static int separatorCode;
    private static int zeroFlag;
    private static long stringKey;
    private static int equalsIndex;
    private static int startIndex;
    private static int exclamationIndex;
    private static int spaceChar;
    /**
     * Characters skipped when counting letters, so they never add to the letter or capital totals.
     */
    private static final Set<Character> ignoredChars;
    private static int digitNineChar;
    private static int digitNineIndex;
    private static int prefixCharC;
    private static int globalChannelFlag;
    private static int hashIndex;
    private static int caretIndex;
    private static int commaChar;
    private static int openBracketChar;
    private static int builderStart;
    private static int plusIndex;
    private static int greaterThanChar;
    private static int greaterThanIndex;
    private static int decryptedCount;
    private static int digitEightChar;
    private static int closeBracketChar;
    private static int digitSevenChar;
    private static int minWordLength;
    private static int percentChar;
    /**
     * Java masks int shift distances to five bits, so x >>> 74 | x << -74 is a right rotation by
     * 74 mod 32 = 10 places; ~n + 1 equals -n and & ~0 keeps every bit, so all such forms below
     * are plain rotations. A non-zero value makes canBypassCapsFilter return true while the global
     * caps filter setting is off.
     */
    private static int bypassDefault = (1024 >>> 74 | 1024 << -74) & ~0;
    private static int hiddenArgCount;
    private static int digitTwoChar;
    private static int apostropheChar;
    private static int prefixChar;
    private static int punctuationMaskB;
    private static int encryptedCount;
    private static int digitEightIndex;
    /**
     * Multiplier that turns the share of capitals (0.0 to 1.0) into the number compared with
     * capsMinPercentage.
     */
    private static double capsRatioScale;
    private static int periodIndex;
    private static int digitOneIndex;
    private static int digitFourIndex;
    private static long decodeKeyA;
    private static long decodeKeyB;
    private static int questionChar;
    private static int nameMaskB;
    private static int digitTwoIndex;
    private static int asteriskIndex;
    private static long delayTicksA;
    private static int closeParenIndex;
    private static int periodChar;
    private static int lessThanIndex;
    private static int asteriskChar;
    private static int closeBracketIndex;
    private static int lessThanChar;
    private static final String ownerLabel;
    private static int questionIndex;
    private static int digitSixChar;
    private static int ampersandIndex;
    private static long separatorKey;
    private static int zeroIndex;
    private static long seedB;
    private static int equalsChar;
    private static int dollarChar;
    private static int digitFiveIndex;
    private static int openParenIndex;

    static {
        // Every numeric constant is set here by bit reversal or rotation, and all of them must be
        // set before the arrays below are sized and before the ignored-character table reads its
        // index and character pairs.
        zeroFlag = Integer.reverse(0);
        permissionSeedA = Long.reverse(8676207411584433588L);
        permissionSeedB = Long.reverse(-7061644215716937728L);
        adminRank = Integer.reverse(-1879048192);
        hiddenArgCount = Integer.reverse(0);
        minWordLength = (1342177280 >>> 28 | 1342177280 << -28) & ~0;
        zeroIndex = (0 >>> 174 | 0 << ~174 + 1) & ~0;
        prefixChar = 2981888 >>> 175 | 2981888 << ~175 + 1;
        prefixIndexB = Integer.reverse(Integer.MIN_VALUE);
        prefixCharB = (70254592 >>> 20 | 70254592 << ~20 + 1) & ~0;
        prefixIndexC = Integer.reverse(-1073741824);
        prefixCharC = Integer.reverse(-1174405120);
        prefixIndexD = Integer.reverse(1073741824);
        prefixCharD = Integer.reverse(-905969664);
        adminPrefixValue = Integer.reverse(Integer.MIN_VALUE);
        nonAdminPrefixValue = Integer.reverse(0);
        prefixLength = (2048 >>> 201 | 2048 << -201) & ~0;
        localChannelFlag = (32 >>> 165 | 32 << -165) & ~0;
        globalChannelFlag = 0 >>> 242 | 0 << ~242 + 1;
        punctuationMask = 16777216 >>> 216 | 16777216 << -216;
        punctuationMaskB = Integer.reverse(-1);
        seedB = Long.reverse(-1844201317953045068L);
        startIndex = (0 >>> 229 | 0 << -229) & ~0;
        startIndexB = (0 >>> 79 | 0 << ~79 + 1) & ~0;
        capsRatioScale = Double.longBitsToDouble(Long.reverse(39426L));
        startIndexC = Integer.reverse(0);
        minTokenLength = Integer.reverse(Integer.MIN_VALUE);
        separatorCode = Integer.reverse(1073741824);
        separatorKey = Long.reverse(-1844201317953045068L);
        builderStart = (0 >>> 175 | 0 << ~175 + 1) & ~0;
        builderTrim = Integer.reverse(Integer.MIN_VALUE);
        nameMaskA = 12 >>> 2 | 12 << -2;
        nameMaskB = (-1 >>> 161 | -1 << -161) & ~0;
        nameKey = Long.reverse(-1844201317953045068L);
        decryptedCount = Integer.reverse(1610612736);
        encryptedCount = (25165824 >>> 86 | 25165824 << ~86 + 1) & ~0;
        stringCountA = Integer.reverse(536870912);
        decodeKeyA = Long.reverse(8676207411584433588L);
        decodeKeyB = Long.reverse(-7061644215716937728L);
        symbolTableSize = 81920 >>> 14 | 81920 << ~14 + 1;
        delayTicksA = Long.reverse(8676207411584433588L);
        delayTicksB = Long.reverse(-7061644215716937728L);
        charTableSize = 1024 >>> 37 | 1024 << ~37 + 1;
        spaceIndex = 0 >>> 205 | 0 << ~205 + 1;
        spaceChar = (1073741824 >>> 89 | 1073741824 << ~89 + 1) & ~0;
        exclamationIndex = 2048 >>> 43 | 2048 << -43;
        exclamationChar = (34603008 >>> 212 | 34603008 << -212) & ~0;
        questionIndex = 262144 >>> 81 | 262144 << ~81 + 1;
        questionChar = (-268435453 >>> 220 | -268435453 << ~220 + 1) & ~0;
        ampersandIndex = Integer.reverse(-1073741824);
        ampersandChar = Integer.reverse(1677721600);
        asteriskIndex = 4096 >>> 138 | 4096 << -138;
        asteriskChar = (11010048 >>> 18 | 11010048 << -18) & ~0;
        periodIndex = Integer.reverse(-1610612736);
        periodChar = (11776 >>> 136 | 11776 << -136) & ~0;
        commaIndex = 12 >>> 193 | 12 << ~193 + 1;
        commaChar = (1476395008 >>> 89 | 1476395008 << -89) & ~0;
        hyphenIndex = Integer.reverse(-536870912);
        hyphenChar = Integer.reverse(-1275068416);
        openParenIndex = 2 >>> 158 | 2 << -158;
        openParenChar = (163840 >>> 204 | 163840 << ~204 + 1) & ~0;
        closeParenIndex = Integer.reverse(-1879048192);
        closeParenChar = Integer.reverse(-1811939328);
        openBracketIndex = 20971520 >>> 53 | 20971520 << -53;
        openBracketChar = 23855104 >>> 146 | 23855104 << ~146 + 1;
        closeBracketIndex = (5767168 >>> 243 | 5767168 << ~243 + 1) & ~0;
        closeBracketChar = 95232 >>> 234 | 95232 << ~234 + 1;
        percentIndex = (96 >>> 99 | 96 << -99) & ~0;
        percentChar = 37888 >>> 202 | 37888 << -202;
        digitOneIndex = 416 >>> 133 | 416 << -133;
        digitOneChar = Integer.reverse(-1946157056);
        digitTwoIndex = 896 >>> 134 | 896 << ~134 + 1;
        digitTwoChar = 25600 >>> 41 | 25600 << -41;
        digitThreeIndex = (240 >>> 164 | 240 << ~164 + 1) & ~0;
        digitThreeChar = (53477376 >>> 244 | 53477376 << -244) & ~0;
        digitFourIndex = Integer.reverse(134217728);
        digitFourChar = 26624 >>> 201 | 26624 << ~201 + 1;
        digitFiveIndex = Integer.reverse(-2013265920);
        digitFiveChar = Integer.reverse(-1409286144);
        digitSixIndex = Integer.reverse(1207959552);
        digitSixChar = 3456 >>> 102 | 3456 << ~102 + 1;
        digitSevenIndex = (-1073741820 >>> 94 | -1073741820 << ~94 + 1) & ~0;
        digitSevenChar = Integer.reverse(-335544320);
        digitEightIndex = Integer.reverse(671088640);
        digitEightChar = Integer.reverse(469762048);
        digitNineIndex = Integer.reverse(-1476395008);
        digitNineChar = 1912602624 >>> 25 | 1912602624 << ~25 + 1;
        digitZeroIndex = 180224 >>> 173 | 180224 << -173;
        digitZeroChar = 49152 >>> 106 | 49152 << -106;
        sharpSIndex = Integer.reverse(-402653184);
        sharpSChar = Integer.reverse(-83886080);
        equalsIndex = Integer.reverse(402653184);
        equalsChar = 499712 >>> 109 | 499712 << -109;
        dollarIndex = Integer.reverse(-1744830464);
        dollarChar = 2359296 >>> 48 | 2359296 << ~48 + 1;
        apostropheIndex = Integer.reverse(1476395008);
        apostropheChar = Integer.reverse(-469762048);
        hashIndex = Integer.reverse(-671088640);
        hashChar = Integer.reverse(-1006632960);
        plusIndex = (-1073741823 >>> 252 | -1073741823 << ~252 + 1) & ~0;
        plusChar = Integer.reverse(-738197504);
        caretIndex = Integer.reverse(-1207959552);
        caretChar = (24641536 >>> 146 | 24641536 << ~146 + 1) & ~0;
        lessThanIndex = 15360 >>> 105 | 15360 << ~105 + 1;
        lessThanChar = 122880 >>> 139 | 122880 << -139;
        greaterThanIndex = (253952 >>> 173 | 253952 << -173) & ~0;
        greaterThanChar = Integer.reverse(2080374784);
        // Both arrays must exist before initStrings writes into encryptedStrings and before any
        // lookup reads or caches a slot.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Must run before the two final strings below, because the helpers that produce them may
        // reach slots that only initStrings fills.
        initStrings();

        // Each of the two final fields is assigned exactly once here; the key argument is the XOR
        // of two seeds, and the helper links its call site on this first use.
        ownerKey = decodeOwnerKey(stringCountA, decodeKeyA ^ decodeKeyB);
        ownerLabel = decodeOwnerLabel(symbolTableSize, delayTicksA ^ delayTicksB);

        // spaces, punctuation, digits and other symbols that are not counted as letters
        Character[] ignored = new Character[charTableSize];

        // Each slot is written from a matching index and character pair; a slot that no pair
        // writes stays null and becomes a null element of the set, which contains(char) never
        // matches because the char is boxed to a non-null Character.
        ignored[spaceIndex] = (char) spaceChar;
        ignored[exclamationIndex] = (char) exclamationChar;
        ignored[questionIndex] = (char) questionChar;
        ignored[ampersandIndex] = (char) ampersandChar;
        ignored[asteriskIndex] = (char) asteriskChar;
        ignored[periodIndex] = (char) periodChar;
        ignored[commaIndex] = (char) commaChar;
        ignored[hyphenIndex] = (char) hyphenChar;
        ignored[openParenIndex] = (char) openParenChar;
        ignored[closeParenIndex] = (char) closeParenChar;
        ignored[openBracketIndex] = (char) openBracketChar;
        ignored[closeBracketIndex] = (char) closeBracketChar;
        ignored[percentIndex] = (char) percentChar;
        ignored[digitOneIndex] = (char) digitOneChar;
        ignored[digitTwoIndex] = (char) digitTwoChar;
        ignored[digitThreeIndex] = (char) digitThreeChar;
        ignored[digitFourIndex] = (char) digitFourChar;
        ignored[digitFiveIndex] = (char) digitFiveChar;
        ignored[digitSixIndex] = (char) digitSixChar;
        ignored[digitSevenIndex] = (char) digitSevenChar;
        ignored[digitEightIndex] = (char) digitEightChar;
        ignored[digitNineIndex] = (char) digitNineChar;
        ignored[digitZeroIndex] = (char) digitZeroChar;
        ignored[sharpSIndex] = (char) sharpSChar;
        ignored[equalsIndex] = (char) equalsChar;
        ignored[dollarIndex] = (char) dollarChar;
        ignored[apostropheIndex] = (char) apostropheChar;
        ignored[hashIndex] = (char) hashChar;
        ignored[plusIndex] = (char) plusChar;
        ignored[caretIndex] = (char) caretChar;
        ignored[lessThanIndex] = (char) lessThanChar;
        ignored[greaterThanIndex] = (char) greaterThanChar;
        // Equal characters collapse into one entry, and lookups at filtering time compare boxed
        // Character values.
        ignoredChars = new HashSet<>(Arrays.asList(ignored));
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        // The bypass check comes first, so a permitted sender skips both the channel lookup and
        // the filtering.
        if (canBypassCapsFilter(event.getSender())) {
            return;
        }

        // A channel that does not prevent caps leaves the message untouched.
        if (!event.getChannel().isPreventCapslock()) {
            return;
        }

        // filterCaps returns the original string when the message is too short or under the
        // threshold, so setting it back then changes nothing.
        event.setMessage(filterCaps(chat, event.getMessage()));
    }

    /**
     * Builds a MutableCallSite whose target is a static method of this class found by name and
     * descriptor, adapted with asType to the requested type; any lookup failure is rethrown as a
     * RuntimeException whose message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(CapsLockFilter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE.B("", (byte) 89, 66), CapsLockFilter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderE.D("", (byte) 89, 68) + name + StringDecoderA.C("", (byte) 89, 67) + type.toString(), e);
        }
    }

    /**
     * Returns the bypass decision: while the global caps filter setting is off the answer is
     * bypassDefault != 0, otherwise it is whether the player holds the node produced by
     * decodePermission.
     */
    private boolean canBypassCapsFilter(Player player) {
        if (!ChannelManager.capsFilterEnabled.asBoolean()) {
            return bypassDefault != 0;
        }

        return player.hasPermission(decodePermission(zeroFlag, permissionSeedA ^ permissionSeedB));
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        // Private messages are judged by the sender's channel, not by a receiver's channel.
        if (canBypassCapsFilter(event.getSender())) {
            return;
        }

        if (!event.getSenderChannel().isPreventCapslock()) {
            return;
        }

        event.setMessage(filterCaps(chat, event.getMessage()));
    }

    /**
     * Decides whether a message is mostly capitals and, if it is, lowercases the counted words;
     * ignored names and words keep their case and count toward neither total.
     */
    private String filterCaps(nChat chat, String message) {
        // check if the message is too short
        if (message.length() < ChannelManager.capsMinLength.asInt()) {
            // For example, with a minimum length of 5 the message "HI!" (length 3) is returned
            // unchanged.
            return message;
        }

        // player names are never treated as caps
        Set<String> ignoredPlayers = ChatEventFactory.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toSet());

        // When the proxy is enabled and the platform id equals adminRank, names of every profile
        // in the chat's player cache are ignored as well as the names of online players.
        if (ChannelManager.isProxyEnabled() && chat.getPlatform().getId() == adminRank) {
            ignoredPlayers.addAll(chat.getPlayerCache().getPlayers().values().stream().map(PlayerProfile::getName).collect(Collectors.toSet()));
        }

        // ignored words that are compared in lower case
        Set<String> localIgnoredChannelWords = new HashSet<>();

        // read the configured ignored words, each one starts with a four character tag
        for (String ignoredWord : ChannelManager.capsIgnoredWords.asStringList(new Object[hiddenArgCount])) {
            // Entries no longer than minWordLength are dropped before charAt reads the tag
            // positions.
            if (ignoredWord.length() <= minWordLength) {
                continue;
            }

            char prefix = ignoredWord.charAt(zeroIndex);
            // Entries whose tag characters do not match the expected ones at zeroIndex,
            // prefixIndexB and prefixIndexC are ignored entirely.
            if (prefix != prefixChar) {
                continue;
            }

            if (ignoredWord.charAt(prefixIndexB) != prefixCharB || ignoredWord.charAt(prefixIndexC) != prefixCharC) {
                continue;
            }

            // The character at prefixIndexD picks the kind: a match gives adminPrefixValue,
            // anything else gives nonAdminPrefixValue, and a non-zero result files the word with
            // the player names (exact, case-sensitive match), while zero files it as a lowercased
            // word.
            int admin = ignoredWord.charAt(prefixIndexD) == prefixCharD ? adminPrefixValue : nonAdminPrefixValue;
            // substring(prefixLength) drops the tag and keeps the rest of the entry as written.
            String wordWithoutPrefix = ignoredWord.substring(prefixLength);
            if (admin != 0) {
                ignoredPlayers.add(wordWithoutPrefix);
            } else {
                localIgnoredChannelWords.add(wordWithoutPrefix.toLowerCase());
            }
        }

        // check if there are lower case ignored words to compare with
        int ignoreChannelWords = !localIgnoredChannelWords.isEmpty() ? localChannelFlag : globalChannelFlag;

        // caps objects
        Set<String> capsWords = new HashSet<>();
        // Doubles, so the later division is floating point rather than integer.
        double characters = 0;
        double filledUpperCases = 0;

        // The pattern comes from decodeSplitRegex; String.split removes whatever matched and drops
        // trailing empty strings, so the rebuilt message uses the separator in place of the
        // original delimiters.
        String[] words = message.split(decodeSplitRegex(punctuationMask & punctuationMaskB, seedB));

        // count the letters and capitals of the words that are not ignored
        for (String word : words) {
            // check if it is an ignored word
            if (ignoredPlayers.contains(word)) {
                continue;
            }

            // check if the ignored words contains the current word
            if (ignoreChannelWords != 0 && localIgnoredChannelWords.contains(word.toLowerCase())) {
                continue;
            }

            for (char c : word.toCharArray()) {
                // Ignored characters add to neither total; every other character counts as a
                // letter, and only those for which Character.isUpperCase is true count as
                // capitals.
                if (ignoredChars.contains(c)) {
                    continue;
                }
                characters++;
                if (Character.isUpperCase(c)) {
                    filledUpperCases++;
                }
            }

            // add the word to the caps objects
            capsWords.add(word);
        }

        // check if it is an caps message
        int ratio = (int) Math.round((filledUpperCases / characters) * capsRatioScale);
        // A ratio below capsMinPercentage leaves the message as the sender wrote it.
        if (ratio < ChannelManager.capsMinPercentage.asInt()) {
            return message;
        }

        // lower the counted words
        StringBuilder messageBuilder = new StringBuilder();
        // Every token is rejoined, but only recorded words longer than minTokenLength are
        // lowercased; shorter ones and ignored names keep their case.
        for (String word : words) {
            if (word.length() > minTokenLength && capsWords.contains(word)) {
                messageBuilder.append(word.toLowerCase());
            } else {
                messageBuilder.append(word);
            }
            // The separator is appended after every word, the last one included, so the trailing
            // copy is cut off below.
            messageBuilder.append(decodeSeparator(separatorCode, separatorKey));
        }
        // Keeps the text from builderStart up to builderTrim characters before the end, which
        // removes the separator added after the final word.
        return messageBuilder.substring(builderStart, messageBuilder.length() - builderTrim);
    }

    // looked up by name from the bootstrap method
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is mixed with a fixed constant before use, the same constant initStrings uses.
        key ^= 0x79 ^ 0xc60573bcec7b7c8dL;
        // Only the first request for an index builds a cipher and decodes; later requests return
        // the cached string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If the cipher or key factory cannot be obtained, the failure surfaces as a
                // RuntimeException.
                throw new RuntimeException(HoverStringDecryptor.E("", (byte) 93, 69));
            }
            byte[] keyBytes = new byte[8];
            // Byte 0 takes the top eight bits (shift 56) and byte i takes shift 8 * (7 - i), so
            // the long is laid out big-endian: 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> (0x3f & 8 * 7));
            for (int i = 1; i < keyBytes.length; ++i) {
                keyBytes[i] = (byte) (key >>> (0x3f & 8 * (7 - i)));
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The slot's text is Base64-decoded, run through the cipher, and the resulting bytes
            // are read as UTF-8 before being cached.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    @Override
    public String getName() {
        // The name is produced through the linked call site; the call site itself is linked only
        // on the first call.
        return decodeName(nameMaskA & nameMaskB, nameKey);
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
        // Only stage 0 is filtered; events at any other stage pass through unchanged.
        if (event.getStage() == 0) {
            // The sender arrives as a name and is resolved with getPlayerExact; the cast requires
            // chat to be a BukkitChat.
            Player player = ((BukkitChat) chat).getBukkitServer().getPlayerExact(event.getSender());
            // A sender who is not online on this server cannot be permission-checked, so the
            // message is left alone.
            if (player == null) {
                return;
            }

            if (canBypassCapsFilter(player)) {
                return;
            }

            if (!event.getChannel().isPreventCapslock()) {
                return;
            }

            event.setMessage(filterCaps(chat, event.getMessage()));
        }
    }

    /**
     * Prepares the cipher from stringKey in the same way as a, then fills encryptedStrings from
     * helper calls; any Throwable is rethrown unchecked, so a failure here makes class
     * initialization fail.
     */
    private static void initStrings() {
        try {
            stringKey = 3296521369191716382L;
            // The same constant that a mixes into its key is used here.
            long key = stringKey ^ 0xc60573bcec7b7c8dL;
            final Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> (0x3f & 8 * 7));
            for (int i = 1; i < keyBytes.length; ++i) {
                keyBytes[i] = (byte) (key >>> (0x3f & 8 * (7 - i)));
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The slots written in this loop are the inputs that a later reads by index.
            for (int i = 0, l = 1 ^ 0; i < l; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoderF.D("", (byte) 54, 68);
                        encryptedStrings[1] = StringDecoderM.D("", (byte) 54, 68);
                        encryptedStrings[2] = ChannelTextsC.A("", (byte) 54, 65);
                        encryptedStrings[3] = StringDecoderD.E("", (byte) 54, 69);
                        encryptedStrings[4] = StringDecoder23.E("", (byte) 54, 69);
                        encryptedStrings[5] = StringDecoderF.E("", (byte) 54, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder.F("", (byte) 54, 70);
                        encryptedStrings[1] = AsciiStrings.D("", (byte) 54, 68);
                        encryptedStrings[2] = StringDecoderA2.F("", (byte) 54, 70);
                        encryptedStrings[3] = ChatStrings.D("", (byte) 54, 68);
                        encryptedStrings[4] = ChatStringDecoder16.C("", (byte) 54, 67);
                        encryptedStrings[5] = ChatStrings.D("", (byte) 54, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder.D("", (byte) 54, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderA.A("", (byte) 54, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // The generic call lets a checked Throwable leave without a throws clause, and writing
            // throw lets the compiler see the catch block as ending.
            throw CapsLockFilter.<RuntimeException>sneakyRethrow(thrown);
        }
    }

    /**
     * Because of erasure the cast to T is unchecked, so the original Throwable is rethrown as is;
     * the RuntimeException return type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Uses LinkCell slot 0: the first call links a call site through bootstrapHandle and caches
     * it, and a LinkageError raised while linking is cached too, so later calls rethrow it instead
     * of retrying.
     */
    private static String decodeOwnerKey(int index, long key) {
        LinkCell cell = LinkCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkCell.keep(0, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type; the site check in LinkCell
            // guarantees the target has the type from decodeType.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Any Throwable from the target is rethrown unchanged through pass, checked ones
            // included.
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Uses slot 1 to find, once, the static bootstrap method of this class whose type is
     * bootstrapType; a ReflectiveOperationException becomes a cached LinkageError through failure.
     */
    private static MethodHandle bootstrapHandle() {
        LinkCell cell = LinkCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkCell.keep(1, MethodHandles.lookup().findStatic(CapsLockFilter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkCell.keep(1, null, LinkCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches the parameter list of bootstrap: lookup, name and requested type, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every decode helper requests and invokes, (int, long) returning String.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Works like decodeOwnerKey but caches its call site in slot 2.
     */
    private static String decodeOwnerLabel(int index, long key) {
        LinkCell cell = LinkCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkCell.keep(2, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Same pattern in slot 3; canBypassCapsFilter uses its result as a permission node.
     */
    private static String decodePermission(int index, long key) {
        LinkCell cell = LinkCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkCell.keep(3, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Same pattern in slot 4; filterCaps passes its result to String.split.
     */
    private static String decodeSplitRegex(int index, long key) {
        LinkCell cell = LinkCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkCell.keep(4, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Same pattern in slot 5; it runs once per word while filterCaps rebuilds a message.
     */
    private static String decodeSeparator(int index, long key) {
        LinkCell cell = LinkCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkCell.keep(5, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Same pattern in slot 6; getName returns its result.
     */
    private static String decodeName(int index, long key) {
        LinkCell cell = LinkCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkCell.keep(6, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Each cell holds either a linked value or the LinkageError raised while linking it, so a slot
     * resolves once and then always gives the same result.
     */
    private static final class LinkCell {
        /**
         * Seven slots, 0 to 6, one for each decode helper plus slot 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        LinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only succeeds on an empty slot, so when two threads link at once the first
         * stored cell wins and both callers get that cell back.
         */
        static LinkCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new LinkCell(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, and accepts the result only if it is a
         * CallSite whose target type equals the requested type in arguments[2]; Errors pass
         * through and anything else is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object converted = bootstrap.invokeWithArguments(arguments);
                if (!(converted instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) converted).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return converted;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, then passes its
         * result through an identity handle for the class in arguments[2], which converts the
         * result to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective exception into the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, or IncompatibleClassChangeError for any other
         * kind, unless its cause is already a LinkageError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's own cause when there is one, otherwise the
            // exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyRethrow, used by the decode helpers to pass target
         * failures on unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
