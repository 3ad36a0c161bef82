/*
 * Resolves chat format tags to values read from the Vault economy, permission and chat services,
 * which it finds through Bukkit's services manager. format tries the economy tags first, then the
 * permission group tags, then the player prefix and suffix tags, and returns null when no hooked
 * service claims the tag. The service fields stay null until logHookedProviders has run, so format
 * can only produce values after that call. Balance and withdraw calls use the OfflinePlayer API
 * until a NoSuchMethodError occurs, then switch for good to name-based calls. Each text literal is
 * decrypted on first use through a call site that is linked lazily and cached in CallSiteLinkage.
 */
package com.prisarel.chat;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Each instance keeps its own three service handles and the legacy-API switch. The string table,
 * its cache and the linkage cells are static, so all instances share them.
 */
public class CostProvider implements ChatFormatPlugin {

    /**
     * Set once by the constructor. format uses it only to expand placeholders, and getHost hands
     * it out.
     */
    private final ChannelManager host;

    // Opaque constants: string table indices, decryption keys, tag match results and flags
    private static int economyNoMatch = Integer.reverse(-1);
    /**
     * The fields from here to nameKeyMask follow one pattern: a table index, a key, and sometimes
     * a mask that is ANDed into the index or XORed into the key before the pair goes to a
     * decryptLinkedN helper. The static block assigns every one of them.
     */
    private static int economyTagIndex;
    private static long economyTagKey;
    private static long economyTagKeyMask;
    private static int economyFirstMatch;
    private static int economyAltTagIndex;
    private static int economyAltTagIndexMask;
    private static long economyAltTagKey;
    private static int economySecondMatch;
    private static int permissionNoMatch;
    private static int groupTagIndex;
    private static long groupTagKey;
    private static long groupTagKeyMask;
    private static int permissionGroupMatch;
    private static int groupPrefixTagIndex;
    private static long groupPrefixTagKey;
    private static long groupPrefixTagKeyMask;
    private static int permissionPrefixMatch;
    private static int groupSuffixTagIndex;
    private static long groupSuffixTagKey;
    private static int permissionSuffixMatch;
    private static int chatNoMatch;
    private static int playerPrefixTagIndex;
    private static long playerPrefixTagKey;
    private static long playerPrefixTagKeyMask;
    private static int chatPrefixMatch;
    private static int playerSuffixTagIndex;
    private static long playerSuffixTagKey;
    private static long playerSuffixTagKeyMask;
    private static int chatSuffixMatch;
    private static int legacyBalanceFlag;
    private static int legacyBalanceWarningIndex;
    private static int legacyBalanceWarningIndexMask;
    private static long legacyBalanceWarningKey;
    private static int legacyWithdrawFlag;
    private static int legacyWithdrawWarningIndex;
    private static long legacyWithdrawWarningKey;
    private static int chatHookedIndex;
    private static int chatHookedIndexMask;
    private static long chatHookedKey;
    private static int economyHookedIndex;
    private static long economyHookedKey;
    private static long economyHookedKeyMask;
    private static int permissionHookedIndex;
    private static long permissionHookedKey;
    private static long permissionHookedKeyMask;
    private static int chatFoundFlag;
    private static int chatMissingFlag;
    private static int economyFoundFlag;
    private static int economyMissingFlag;
    private static int permissionFoundFlag;
    private static int permissionMissingFlag;
    private static int entryCount;
    private static int firstEntrySlot;
    private static int firstEntryIndex;
    private static int firstEntryIndexMask;
    private static long firstEntryKey;
    private static int secondEntrySlot;
    private static int secondEntryIndex;
    private static long secondEntryKey;
    private static long secondEntryKeyMask;
    private static int thirdEntrySlot;
    private static int thirdEntryIndex;
    private static long thirdEntryKey;
    private static int fourthEntrySlot;
    private static int fourthEntryIndex;
    private static int fourthEntryIndexMask;
    private static long fourthEntryKey;
    private static int fifthEntrySlot;
    private static int fifthEntryIndex;
    private static long fifthEntryKey;
    private static long fifthEntryKeyMask;
    private static int sixthEntrySlot;
    private static int sixthEntryIndex;
    private static long sixthEntryKey;
    private static long sixthEntryKeyMask;
    private static int seventhEntrySlot;
    private static int seventhEntryIndex;
    private static int seventhEntryIndexMask;
    private static long seventhEntryKey;
    private static int nameIndex;
    private static long nameKey;
    private static long nameKeyMask;
    /**
     * Sizes the decryptedStrings cache. The static block computes 21, the same as
     * encryptedStringCount, so every ciphertext slot has a matching cache slot.
     */
    private static int decryptedStringCount;
    /**
     * Sizes encryptedStrings. 84 rotated right by 66, which counts as 2 because rotation distance
     * is taken mod 32, gives 21, one slot for each of the indices 0 to 20 filled during class
     * initialization.
     */
    private static int encryptedStringCount;
    private static int preloadedIndex;
    private static long preloadedKey;
    private static long preloadedKeyMask;
    /**
     * Assigned at the start of initEncryptedStrings. It is then XORed with a fixed constant to
     * form the key whose bytes that method expands.
     */
    private static long keySeed;
    /**
     * Lazy cache of plaintexts, indexed like encryptedStrings. A null entry means the string has
     * not been decrypted yet, and a() fills each entry on its first request.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertexts, one per table index. They are filled during class initialization, before
     * any decryption runs.
     */
    private static String[] encryptedStrings;
    /**
     * The only string decrypted eagerly. It is produced at the end of the static initializer
     * through the first linked call site.
     */
    private static final String PRELOADED_STRING;

    static {
        // The constants are built with rotations and bit reversals. The form x >>> n | x << -n is
        // a rotate right by n mod 32, and & ~0 leaves a value unchanged. For example,
        // economySecondMatch is 2^30 rotated right by 94, that is by 30, which gives 1;
        // economyFirstMatch is Integer.reverse(0), which is 0. These are exactly the two cases
        // that return the balance in format.
        economyTagIndex = (0 >>> 22 | 0 << -22) & ~0;
        economyTagKey = Long.reverse(-7813525435184585506L);
        economyTagKeyMask = Long.reverse(432345564227567616L);
        economyFirstMatch = Integer.reverse(0);
        economyAltTagIndex = Integer.reverse(Integer.MIN_VALUE);
        economyAltTagIndexMask = Integer.reverse(-1);
        economyAltTagKey = Long.reverse(-7669410247108729634L);
        economySecondMatch = 1073741824 >>> 94 | 1073741824 << ~94 + 1;
        permissionNoMatch = -1 >>> 204 | -1 << -204;
        groupTagIndex = (131072 >>> 208 | 131072 << ~208 + 1) & ~0;
        groupTagKey = Long.reverse(-7813525435184585506L);
        groupTagKeyMask = Long.reverse(432345564227567616L);
        permissionGroupMatch = Integer.reverse(0);
        groupPrefixTagIndex = 196608 >>> 208 | 196608 << ~208 + 1;
        groupPrefixTagKey = Long.reverse(-7813525435184585506L);
        groupPrefixTagKeyMask = Long.reverse(432345564227567616L);
        // 2^22 rotated right by 118, which counts as 22, gives 1. This is case 1 of the permission
        // switch, the group prefix branch.
        permissionPrefixMatch = (4194304 >>> 118 | 4194304 << ~118 + 1) & ~0;
        groupSuffixTagIndex = Integer.reverse(536870912);
        groupSuffixTagKey = Long.reverse(-7669410247108729634L);
        // Integer.MIN_VALUE rotated right by 30 gives 2, the group suffix case.
        // permissionGroupMatch is Integer.reverse(0), which is 0, so the three permission tags map
        // to cases 0, 1 and 2.
        permissionSuffixMatch = Integer.MIN_VALUE >>> 30 | Integer.MIN_VALUE << ~30 + 1;
        chatNoMatch = Integer.reverse(-1);
        playerPrefixTagIndex = 320 >>> 70 | 320 << -70;
        playerPrefixTagKey = Long.reverse(-7813525435184585506L);
        playerPrefixTagKeyMask = Long.reverse(432345564227567616L);
        chatPrefixMatch = Integer.reverse(0);
        playerSuffixTagIndex = 6 >>> 160 | 6 << -160;
        playerSuffixTagKey = Long.reverse(-7813525435184585506L);
        playerSuffixTagKeyMask = Long.reverse(432345564227567616L);
        // 512 is 2^9, and rotated right by 41, which counts as 9, it gives 1. That is the player
        // suffix case; chatPrefixMatch is 0, the player prefix case.
        chatSuffixMatch = (512 >>> 41 | 512 << -41) & ~0;
        // Integer.reverse(Integer.MIN_VALUE) moves bit 31 to bit 0 and gives 1. Setting legacyApi
        // from this flag's != 0 test therefore always sets it to true.
        legacyBalanceFlag = Integer.reverse(Integer.MIN_VALUE);
        legacyBalanceWarningIndex = Integer.reverse(-536870912);
        legacyBalanceWarningIndexMask = -1 >>> 168 | -1 << ~168 + 1;
        legacyBalanceWarningKey = Long.reverse(-7669410247108729634L);
        legacyWithdrawFlag = Integer.reverse(Integer.MIN_VALUE);
        legacyWithdrawWarningIndex = (16777216 >>> 21 | 16777216 << ~21 + 1) & ~0;
        legacyWithdrawWarningKey = Long.reverse(-7669410247108729634L);
        chatHookedIndex = 36 >>> 162 | 36 << ~162 + 1;
        chatHookedIndexMask = (-1 >>> 184 | -1 << -184) & ~0;
        chatHookedKey = Long.reverse(-7669410247108729634L);
        economyHookedIndex = Integer.reverse(1342177280);
        economyHookedKey = Long.reverse(-7813525435184585506L);
        economyHookedKeyMask = Long.reverse(432345564227567616L);
        permissionHookedIndex = Integer.reverse(-805306368);
        permissionHookedKey = Long.reverse(-7813525435184585506L);
        permissionHookedKeyMask = Long.reverse(432345564227567616L);
        // Each found flag is 1 and each missing flag is 0, so every hook method returns true
        // exactly when its service field is non-null.
        chatFoundFlag = Integer.reverse(Integer.MIN_VALUE);
        chatMissingFlag = (0 >>> 94 | 0 << ~94 + 1) & ~0;
        economyFoundFlag = Integer.reverse(Integer.MIN_VALUE);
        economyMissingFlag = Integer.reverse(0);
        permissionFoundFlag = Integer.reverse(Integer.MIN_VALUE);
        permissionMissingFlag = Integer.reverse(0);
        // 229376 is 7 * 2^15. Rotated right by 207, which counts as 15, it gives 7, the length of
        // the array that getAuthors returns.
        entryCount = 229376 >>> 207 | 229376 << ~207 + 1;
        // The seven slot constants work out to 0 through 6, each once. Reversing MIN_VALUE gives
        // 1, reversing 2^30 gives 2, reversing 0xC0000000 gives 3 and reversing 2^29 gives 4.
        // Rotating 40 right by 3 gives 5 and rotating 96 right by 4 gives 6. So getAuthors fills
        // every array element exactly once.
        firstEntrySlot = (0 >>> 182 | 0 << -182) & ~0;
        firstEntryIndex = Integer.reverse(805306368);
        firstEntryIndexMask = -1 >>> 164 | -1 << -164;
        firstEntryKey = Long.reverse(-7669410247108729634L);
        secondEntrySlot = Integer.reverse(Integer.MIN_VALUE);
        secondEntryIndex = 436207616 >>> 249 | 436207616 << -249;
        secondEntryKey = Long.reverse(-7813525435184585506L);
        secondEntryKeyMask = Long.reverse(432345564227567616L);
        thirdEntrySlot = Integer.reverse(1073741824);
        thirdEntryIndex = Integer.reverse(1879048192);
        thirdEntryKey = Long.reverse(-7669410247108729634L);
        fourthEntrySlot = Integer.reverse(-1073741824);
        fourthEntryIndex = Integer.reverse(-268435456);
        fourthEntryIndexMask = (-1 >>> 238 | -1 << -238) & ~0;
        fourthEntryKey = Long.reverse(-7669410247108729634L);
        fifthEntrySlot = Integer.reverse(536870912);
        fifthEntryIndex = 536870912 >>> 57 | 536870912 << ~57 + 1;
        fifthEntryKey = Long.reverse(-7813525435184585506L);
        fifthEntryKeyMask = Long.reverse(432345564227567616L);
        sixthEntrySlot = 40 >>> 163 | 40 << ~163 + 1;
        sixthEntryIndex = Integer.reverse(-2013265920);
        sixthEntryKey = Long.reverse(-7813525435184585506L);
        sixthEntryKeyMask = Long.reverse(432345564227567616L);
        seventhEntrySlot = 96 >>> 36 | 96 << -36;
        seventhEntryIndex = (4608 >>> 200 | 4608 << -200) & ~0;
        seventhEntryIndexMask = -1 >>> 112 | -1 << -112;
        seventhEntryKey = Long.reverse(-7669410247108729634L);
        nameIndex = (805306369 >>> 28 | 805306369 << -28) & ~0;
        nameKey = Long.reverse(-7813525435184585506L);
        nameKeyMask = Long.reverse(432345564227567616L);
        decryptedStringCount = Integer.reverse(-1476395008);
        encryptedStringCount = 84 >>> 66 | 84 << -66;
        preloadedIndex = Integer.reverse(671088640);
        preloadedKey = Long.reverse(-7813525435184585506L);
        preloadedKeyMask = Long.reverse(432345564227567616L);
        // The order matters. Both arrays must exist before initEncryptedStrings writes into them,
        // and the ciphertexts must be in place before decryptLinked0 reads them to produce
        // PRELOADED_STRING.
        decryptedStrings = new String[decryptedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        initEncryptedStrings();
        PRELOADED_STRING = decryptLinked0(preloadedIndex, preloadedKey ^ preloadedKeyMask);
    }

    /**
     * These three fields are null until the matching hook method finds a registered provider. A
     * later hook call that finds no registration keeps the provider already stored.
     */
    private Permission permission;
    private Economy economy;
    private Chat chat;
    /**
     * Starts false. Only a NoSuchMethodError in withdraw or getBalance sets it, and both set it to
     * true. Once true, both methods call the String-name overloads directly.
     */
    private boolean legacyApi;

    @Override
    public String format(Player p, String tag) {
        // Each block does two steps. The first switch compares the tag's hashCode against a known
        // hash and then checks equals against the decrypted tag text, so a different string with
        // the same hash is not taken. The second switch maps the match number to a result.
        if (economy != null) {
            int match = economyNoMatch;
            // Tags are matched by hash first, then by their decrypted text
            switch (tag.hashCode()) {
                case -339185956:
                    if (tag.equals(decryptLinked1(economyTagIndex, economyTagKey ^ economyTagKeyMask))) {
                        match = economyFirstMatch;
                    }
                    break;
                case 104079552:
                    if (tag.equals(decryptLinked2(economyAltTagIndex & economyAltTagIndexMask, economyAltTagKey))) {
                        match = economySecondMatch;
                    }
                    break;
                default:
                    break;
            }
            switch (match) {
                // Cases 0 and 1 share one body, so both economy tags return the player's balance
                // in the provider's own format. A balance lookup failure with no legacy overloads
                // available propagates from getBalance.
                case 0:
                case 1:
                    return economy.format(getBalance(p));
                default:
                    break;
            }
        }
        // Group tags are checked only after the economy block has declined the tag. A tag that
        // both blocks recognized would always resolve to the balance.
        if (permission != null) {
            int match = permissionNoMatch;
            switch (tag.hashCode()) {
                case 98629247:
                    if (tag.equals(decryptLinked3(groupTagIndex, groupTagKey ^ groupTagKeyMask))) {
                        match = permissionGroupMatch;
                    }
                    break;
                case 1587318225:
                    // The prefix and suffix tags are accepted here only when chat is hooked,
                    // because their results call chat.getGroupPrefix or chat.getGroupSuffix.
                    // Without chat the tag falls through, and since the chat block is also
                    // skipped, format returns null.
                    if (chat != null && tag.equals(decryptLinked4(groupPrefixTagIndex, groupPrefixTagKey ^ groupPrefixTagKeyMask))) {
                        match = permissionPrefixMatch;
                    }
                    break;
                case 1676006032:
                    if (chat != null && tag.equals(decryptLinked5(groupSuffixTagIndex, groupSuffixTagKey))) {
                        match = permissionSuffixMatch;
                    }
                    break;
                default:
                    break;
            }
            switch (match) {
                case 0:
                    // The primary group name from the permission provider still goes through the
                    // host's placeholder expansion before it is returned.
                    return replacePlaceholders(p, permission.getPrimaryGroup(p));
                case 1:
                    // The group prefix is looked up for the player's current world and primary
                    // group. It is then expanded by the host, passed through
                    // ChatFormatter2.decodeAndTranslate and finally through
                    // ChatFormatter2.stripFormatting, in that order.
                    return ChatFormatter2.stripFormatting(ChatFormatter2.decodeAndTranslate(replacePlaceholders(p, chat.getGroupPrefix(p.getWorld().getName(), permission.getPrimaryGroup(p)))));
                case 2:
                    return ChatFormatter2.stripFormatting(ChatFormatter2.decodeAndTranslate(replacePlaceholders(p, chat.getGroupSuffix(p.getWorld().getName(), permission.getPrimaryGroup(p)))));
                default:
                    break;
            }
        }
        // The player-specific prefix and suffix are reached only if the earlier blocks did not
        // return. The chat service must be hooked; permission does not need to be.
        if (chat != null) {
            int match = chatNoMatch;
            switch (tag.hashCode()) {
                case -980110702:
                    if (tag.equals(decryptLinked6(playerPrefixTagIndex, playerPrefixTagKey ^ playerPrefixTagKeyMask))) {
                        match = chatPrefixMatch;
                    }
                    break;
                case -891422895:
                    if (tag.equals(decryptLinked7(playerSuffixTagIndex, playerSuffixTagKey ^ playerSuffixTagKeyMask))) {
                        match = chatSuffixMatch;
                    }
                    break;
                default:
                    break;
            }
            switch (match) {
                case 0:
                    return ChatFormatter2.stripFormatting(ChatFormatter2.decodeAndTranslate(replacePlaceholders(p, chat.getPlayerPrefix(p))));
                case 1:
                    return ChatFormatter2.stripFormatting(ChatFormatter2.decodeAndTranslate(replacePlaceholders(p, chat.getPlayerSuffix(p))));
                default:
                    break;
            }
        }
        // Reached when no hooked service recognized the tag, or when a tag needs a service that is
        // not hooked. Callers must treat null as "not handled here".
        return null;
    }

    /**
     * All placeholder expansion goes through the host ChannelManager, so format's output depends
     * on the host's current placeholder rules.
     */
    private String replacePlaceholders(Player p, String value) {
        return host.replacePlaceholders(p, value);
    }

    /**
     * Each hook call first refreshes its field from the services manager, then logs a decrypted
     * label followed by the provider's name. Order is chat, then economy, then permission. Calling
     * this again re-reads the registrations, so a provider registered later gets picked up.
     */
    public void logHookedProviders() {
        if (hookChat()) {
            DebugLog.info(decryptLinked8(chatHookedIndex & chatHookedIndexMask, chatHookedKey) + chat.getName());
        }
        if (hookEconomy()) {
            DebugLog.info(decryptLinked9(economyHookedIndex, economyHookedKey ^ economyHookedKeyMask) + economy.getName());
        }
        if (hookPermission()) {
            DebugLog.info(decryptLinked10(permissionHookedIndex, permissionHookedKey ^ permissionHookedKeyMask) + permission.getName());
        }
    }

    @Override
    public String getName() {
        // Decrypts the name entry on every call. After the first call, a() returns the cached
        // plaintext for that index, so only the first call does any cipher work.
        return decryptLinked11(nameIndex, nameKey ^ nameKeyMask);
    }

    public ChannelManager getHost() {
        return host;
    }

    public Chat getChat() {
        return chat;
    }

    /**
     * A null registration leaves economy at its old value rather than clearing it. The result is
     * true exactly when economy is non-null, because the found flag is 1 and the missing flag is
     * 0.
     */
    private boolean hookEconomy() {
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            economy = rsp.getProvider();
        }
        return economy != null ? (economyFoundFlag & 1) != 0 : (economyMissingFlag & 1) != 0;
    }

    /**
     * Precondition: economy must be hooked, or the first call on it throws NullPointerException.
     * When the provider lacks the OfflinePlayer overload, the catch sets legacyApi, logs a warning
     * and calls itself. The second call takes the name-based branch, so the recursion goes only
     * one level deep.
     */
    public EconomyResponse withdraw(OfflinePlayer player, double cost) {
        if (legacyApi) {
            return economy.withdrawPlayer(player.getName(), cost);
        }
        try {
            return economy.withdrawPlayer(player, cost);
        } catch (NoSuchMethodError ignore) {
            // Older economy API without OfflinePlayer overloads: switch to name-based calls
            legacyApi = legacyWithdrawFlag != 0;
            // The warning is logged only when the fallback is first taken. After that, legacyApi
            // sends every call to the name branch, which never reaches this catch.
            DebugLog.warn(decryptLinked12(legacyWithdrawWarningIndex, legacyWithdrawWarningKey));
            return withdraw(player, cost);
        }
    }

    public boolean isLegacyApi() {
        return legacyApi;
    }

    /**
     * Same pattern as hookEconomy, applied to the Chat service registration.
     */
    private boolean hookChat() {
        RegisteredServiceProvider<Chat> rsp = Bukkit.getServer().getServicesManager().getRegistration(Chat.class);
        if (rsp != null) {
            chat = rsp.getProvider();
        }
        return chat != null ? (chatFoundFlag & 1) != 0 : (chatMissingFlag & 1) != 0;
    }

    /**
     * Same pattern as hookEconomy, applied to the Permission service registration.
     */
    private boolean hookPermission() {
        RegisteredServiceProvider<Permission> rsp = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp != null) {
            permission = rsp.getProvider();
        }
        return permission != null ? (permissionFoundFlag & 1) != 0 : (permissionMissingFlag & 1) != 0;
    }

    /**
     * Only stores the host. No service is hooked until logHookedProviders runs, so format returns
     * null until then.
     */
    public CostProvider(ChannelManager host) {
        this.host = host;
    }

    private static void initEncryptedStrings() {
        try {
            // The seed is XORed with a fixed constant to form a 64-bit key. That key is split into
            // eight bytes, most significant first.
            keySeed = 8874319004254276041L;
            long key = keySeed ^ 0xb60d706703568e0bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // Byte i is taken by shifting the wanted byte to the top and then down to the bottom.
            // For example, key 0x0102030405060708 yields the bytes 01, 02, ... 08.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The key is built as a DES key spec, and the IV is
            // eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop runs for each pass value below passes. With passes at 1 it runs the case 0
            // branch only, which fills all 21 slots, indices 0 to 20, from helper classes.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encryptedStrings[0] = CipherTextPool.unmask("", (byte) 43, 66);
                        encryptedStrings[1] = EncodedLiterals.restore("", (byte) 43, 68);
                        encryptedStrings[2] = StringShards.decode("", (byte) 43, 67);
                        encryptedStrings[3] = MaskedText.reveal("", (byte) 43, 70);
                        encryptedStrings[4] = PackedStrings.decode("", (byte) 43, 67);
                        encryptedStrings[5] = TextFragments.decode("", (byte) 43, 67);
                        encryptedStrings[6] = ScrambledText.restore("", (byte) 43, 68);
                        encryptedStrings[7] = CodedLabels.decode("", (byte) 43, 67);
                        encryptedStrings[8] = HiddenStrings.decode("", (byte) 43, 67);
                        encryptedStrings[9] = PackedStrings.reveal("", (byte) 43, 70);
                        encryptedStrings[10] = StringShards.reveal("", (byte) 43, 70);
                        encryptedStrings[11] = StringShards.unpack("", (byte) 43, 65);
                        encryptedStrings[12] = ObscuredText.expand("", (byte) 43, 69);
                        encryptedStrings[13] = SealedStrings.expand("", (byte) 43, 69);
                        encryptedStrings[14] = TextFragments.restore("", (byte) 43, 68);
                        encryptedStrings[15] = StringCipherTable.reveal("", (byte) 43, 70);
                        encryptedStrings[16] = TextFragments.unmask("", (byte) 43, 66);
                        encryptedStrings[17] = SealedStrings.unmask("", (byte) 43, 66);
                        encryptedStrings[18] = KeyedText.restore("", (byte) 43, 68);
                        encryptedStrings[19] = GuardedText.expand("", (byte) 43, 69);
                        encryptedStrings[20] = ShiftedText.restore("", (byte) 43, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = ObscuredText.unmask("", (byte) 43, 66);
                        encryptedStrings[1] = HiddenStrings.unpack("", (byte) 43, 65);
                        encryptedStrings[2] = ObscuredText.unmask("", (byte) 43, 66);
                        encryptedStrings[3] = HiddenStrings.restore("", (byte) 43, 68);
                        encryptedStrings[4] = HiddenStrings.restore("", (byte) 43, 68);
                        encryptedStrings[5] = StringCipherTable.reveal("", (byte) 43, 70);
                        encryptedStrings[6] = StringCipherTable.restore("", (byte) 43, 68);
                        encryptedStrings[7] = WrappedText.unmask("", (byte) 43, 66);
                        encryptedStrings[8] = ByteTextSource.reveal("", (byte) 43, 70);
                        encryptedStrings[9] = WrappedText.restore("", (byte) 43, 68);
                        encryptedStrings[10] = PackedStrings.decode("", (byte) 43, 67);
                        encryptedStrings[11] = LockedStrings.restore("", (byte) 43, 68);
                        encryptedStrings[12] = StringCipherTable.decode("", (byte) 43, 67);
                        encryptedStrings[13] = ShiftedText.expand("", (byte) 43, 69);
                        encryptedStrings[14] = GuardedText.reveal("", (byte) 43, 70);
                        encryptedStrings[15] = StringShards.unmask("", (byte) 43, 66);
                        encryptedStrings[16] = StoredText.reveal("", (byte) 43, 70);
                        encryptedStrings[17] = StringCipherTable.unmask("", (byte) 43, 66);
                        encryptedStrings[18] = KeyedText.restore("", (byte) 43, 68);
                        encryptedStrings[19] = ScrambledText.unpack("", (byte) 43, 65);
                        encryptedStrings[20] = ByteTextSource.decode("", (byte) 43, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = KeyedText.decode("", (byte) 43, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = StringCipherTable.restore("", (byte) 43, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked crypto exceptions leave the static initializer without being
            // wrapped or declared. The JVM then reports them as a class initialization failure.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a MutableCallSite whose target is a static method of this class, found by name and by
     * a descriptor string. The target is adapted with asType to the type the caller asked for. A
     * lookup failure becomes a RuntimeException whose message includes the requested name and
     * type.
     */
    private static Object bootstrapDecrypt(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(CostProvider.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ScrambledText.decode("", (byte) 100, 67), CostProvider.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorText.reveal("", (byte) 100, 70) + name + LinkTypeText.expand("", (byte) 100, 69) + type.toString(), e);
        }
    }

    /**
     * Returns null until hookPermission has found a provider.
     */
    public Permission getPermission() {
        return permission;
    }

    @Override
    public String[] getAuthors() {
        // The seven slot constants are 0 through 6 and entryCount is 7. Each element therefore
        // receives exactly one decrypted entry, and none is left null.
        String[] entries = new String[entryCount];
        entries[firstEntrySlot] = decryptLinked13(firstEntryIndex & firstEntryIndexMask, firstEntryKey);
        entries[secondEntrySlot] = decryptLinked14(secondEntryIndex, secondEntryKey ^ secondEntryKeyMask);
        entries[thirdEntrySlot] = decryptLinked15(thirdEntryIndex, thirdEntryKey);
        entries[fourthEntrySlot] = decryptLinked16(fourthEntryIndex & fourthEntryIndexMask, fourthEntryKey);
        entries[fifthEntrySlot] = decryptLinked17(fifthEntryIndex, fifthEntryKey ^ fifthEntryKeyMask);
        entries[sixthEntrySlot] = decryptLinked18(sixthEntryIndex, sixthEntryKey ^ sixthEntryKeyMask);
        entries[seventhEntrySlot] = decryptLinked19(seventhEntryIndex & seventhEntryIndexMask, seventhEntryKey);
        return entries;
    }

    /**
     * Returns null until hookEconomy has found a provider.
     */
    public Economy getEconomy() {
        return economy;
    }

    /**
     * Mirrors withdraw. It tries the OfflinePlayer overload, and on NoSuchMethodError it sets
     * legacyApi, logs once and calls itself, which then uses the player's name. Requires economy
     * to be non-null.
     */
    public double getBalance(OfflinePlayer p) {
        if (legacyApi) {
            return economy.getBalance(p.getName());
        }
        try {
            return economy.getBalance(p);
        } catch (NoSuchMethodError ignore) {
            legacyApi = legacyBalanceFlag != 0;
            DebugLog.warn(decryptLinked20(legacyBalanceWarningIndex & legacyBalanceWarningIndexMask, legacyBalanceWarningKey));
            return getBalance(p);
        }
    }

    // Looked up by name ("a") from bootstrapDecrypt
    private static String a(int record, long slot) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The call-site key is combined with two fixed constants to give the DES key for this
        // record. Records are cached by index only, so once an index is decrypted, later calls
        // return the cached text whatever key they pass.
        long key = slot ^ 0x60L ^ 0xb60d706703568e0bL;
        // Decryption happens only on a cache miss. The Cipher and key factory are created for each
        // miss, not shared between calls.
        if (decryptedStrings[record] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(GuardedText.reveal("", (byte) 101, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it with doFinal and reads the bytes
            // as UTF-8. The result is stored so the next request for this record skips all cipher
            // work.
            decryptedStrings[record] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[record])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[record];
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown as-is, checked or
     * not, without being declared. The RuntimeException return type only lets callers write "throw
     * rethrow(x)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches this helper's call site. On first use the site is built through the shared
     * bootstrap handle in cell 1. A LinkageError during linking is cached instead, so every later
     * call rethrows that same error. The target is then invoked with exact type (int, long)
     * String.
     */
    private static String decryptLinked0(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(0);
        if (CALL_SITE == null) {
            try {
                // keep uses compareAndSet, so if two threads link at once only the first stored
                // result is kept. Both threads then go on with that stored value.
                CALL_SITE = CallSiteLinkage.keep(0, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(0, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            // invokeExact needs the static types to match the handle exactly. The cast to String
            // and the int and long arguments give (int, long) String, which site() has already
            // checked against the target's type.
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            // pass rethrows whatever the target threw, including a cached LinkageError from get(),
            // without wrapping it.
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    /**
     * The bootstrap handle is resolved once and cached in cell 1, which every decryptLinkedN
     * helper shares. A ReflectiveOperationException is turned into the matching LinkageError by
     * failure() and cached, so later calls fail the same way.
     */
    private static MethodHandle decryptLinkedBootstrap() {
        CallSiteLinkage BOOTSTRAP;
        BOOTSTRAP = CallSiteLinkage.cells.get(1);
        if (BOOTSTRAP == null) {
            try {
                BOOTSTRAP = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CostProvider.class, "", decryptLinkedBootstrapType()), null);
            } catch (ReflectiveOperationException REFLECTIVE) {
                BOOTSTRAP = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(REFLECTIVE));
            } catch (LinkageError ERROR) {
                BOOTSTRAP = CallSiteLinkage.keep(1, null, ERROR);
            }
        }
        return (MethodHandle) BOOTSTRAP.get();
    }

    /**
     * The bootstrap shape is (Lookup, String, MethodType) returning Object, matching
     * bootstrapDecrypt's signature.
     */
    private static MethodType decryptLinkedBootstrapType() {
        Class<?>[] PARAMETERS = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, PARAMETERS);
    }

    /**
     * The shape every linked call site must have: an int index and a long key returning String.
     */
    private static MethodType decryptLinkedType() {
        Class<?>[] PARAMETERS = {int.class, long.class};
        return MethodType.methodType(String.class, PARAMETERS);
    }

    /**
     * Identical to decryptLinked0 except that it uses cell 2. Each helper from decryptLinked0 to
     * decryptLinked20 owns one distinct cell, 0 or 2 through 21.
     */
    private static String decryptLinked1(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(2);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(2, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(2, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked2(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(3);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(3, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(3, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked3(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(4);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(4, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(4, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked4(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(5);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(5, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(5, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked5(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(6);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(6, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(6, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked6(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(7);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(7, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(7, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked7(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(8);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(8, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(8, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked8(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(9);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(9, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(9, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked9(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(10);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(10, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(10, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked10(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(11);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(11, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(11, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked11(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(12);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(12, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(12, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked12(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(13);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(13, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(13, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked13(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(14);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(14, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(14, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked14(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(15);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(15, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(15, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked15(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(16);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(16, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(16, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked16(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(17);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(17, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(17, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked17(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(18);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(18, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(18, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked18(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(19);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(19, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(19, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked19(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(20);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(20, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(20, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    private static String decryptLinked20(int UNIQUE_ID, long KEY) {
        CallSiteLinkage CALL_SITE;
        CALL_SITE = CallSiteLinkage.cells.get(21);
        if (CALL_SITE == null) {
            try {
                CALL_SITE = CallSiteLinkage.keep(21, CallSiteLinkage.site(decryptLinkedBootstrap(), MethodHandles.lookup(), "", decryptLinkedType()), null);
            } catch (LinkageError ERROR) {
                CALL_SITE = CallSiteLinkage.keep(21, null, ERROR);
            }
        }
        MethodHandle DIRECT_HANDLE;
        try {
            DIRECT_HANDLE = ((CallSite) CALL_SITE.get()).getTarget();
            return (String) DIRECT_HANDLE.invokeExact(UNIQUE_ID, KEY);
        } catch (Throwable ERROR) {
            throw CallSiteLinkage.pass(ERROR);
        }
    }

    /**
     * Holds one result per linkage cell, either a linked value or the LinkageError that linking
     * produced, and never changes it after storing. Cells 0 and 2 to 21 hold the 21 call sites,
     * and cell 1 holds the bootstrap handle; that is why there are 22 cells.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only if the cell is still empty, then returns whatever the cell holds. The caller
         * therefore always gets the first result stored, even if it lost a race.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every access, so a failed link keeps failing the same way
         * instead of being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), so args[2] is the requested MethodType.
         * The result must be a CallSite whose target type equals that type, or a
         * ClassCastException or WrongMethodTypeException is thrown. Errors pass through as they
         * are, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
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
         * Requires a bootstrap taking at least two parameters with a Lookup first, otherwise it
         * throws BootstrapMethodError. It then invokes the bootstrap and passes the result through
         * MethodHandles.identity for the class in args[2], which checks the value against that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned directly. Otherwise the default is
         * IncompatibleClassChangeError, and the later checks replace it with IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError to match the exception type. The new error's cause
         * is the original cause if there is one, else the reflective exception itself.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflective.getMessage());
            }
            error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return error;
        }

        /**
         * Works like rethrow: erasure lets any Throwable escape unwrapped and undeclared, and the
         * return type only lets call sites write "throw pass(e)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
