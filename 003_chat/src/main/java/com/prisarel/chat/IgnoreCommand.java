/*
 * Toggles whether the sending player ignores another player, and offers player names as tab
 * completions. At class load the static block sets index, count, flag and key fields, then
 * initStrings fills a table of encoded text. Every literal the command uses is fetched by index
 * through a decryptSiteN method: the base constructor argument, the alias, the usage text and the
 * permission nodes. Each such method lazily links a MutableCallSite through bootstrap method c
 * onto a(int, long), which decrypts and caches the text. CallSiteLinkage cells hold each link
 * result, so each site is linked at most once. execute looks the target up online, then in the
 * network listener's cache, then in the sender's stored ignore list, and adds or removes the entry
 * in the sender's ignore map.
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * execute casts the inherited plugin field to BukkitChatBootstrap and tabComplete casts it to
 * PluginWrapper, so the plugin instance handed to this command must be both.
 */
public class IgnoreCommand extends ChatCommandBase<nChat> {
    /**
     * The static block assigns each int and long field below once; cipherSeed is set in
     * initStrings and nameIndex where it is declared, and the shown code never writes any of them
     * again. The long fields are key material passed to a(int, long), usually as the XOR of an A/B
     * pair, and the int fields are array indices, array lengths or flags tested on bit 0.
     */
    private static int viewHiddenIndexMaskB;
    private static int cacheSize;
    private static int unignoredNameIndex;
    private static long cachedViewHiddenKeyB;
    private static int notPlayerArgCount;
    private static long usagePrefixKey;
    private static long nameKeyA;
    private static int encodedCount;
    private static int hiddenPermissionIndex;
    private static long cachedHiddenKeyB;
    private static int targetArgIndex;
    private static long usageSuffixKeyB;
    private static int aliasKeyIndex;
    /**
     * Holds one slot per string index for a(int, long); a null slot means that index has not been
     * decrypted yet.
     */
    private static String[] decodedCache;
    private static int onlineBypassArgCount;
    private static int visibleFlag;
    private static long nameKeyB;
    private static int usageIndexMaskA;
    private static int ignoredNameIndex;
    private static int ownCachedNameFlag;
    private static int notFoundArgCount;
    private static int aliasIndex;
    private static int hiddenCachedNameFlag;
    private static long hiddenPermissionKey;
    private static int expectedArgCount;
    /**
     * Base64 ciphertext per index, filled by initStrings and read by a(int, long) at the same
     * index as decodedCache, so a valid index must be below both array lengths.
     */
    private static String[] encodedStrings;
    private static int nameIndex = Integer.reverse(0);
    private static int requiredServerMode;
    private static long viewHiddenKey;
    private static int otherNameFlag;
    /**
     * Written only by initStrings, which XORs it with a constant to form the DES key bytes.
     */
    private static long cipherSeed;
    private static int unignoredArgCount;
    private static long cachedHiddenKeyA;
    private static int selfIgnoreArgCount;
    private static int cachedHiddenPermissionIndex;
    private static int cachedViewHiddenIndex;
    private static int hiddenFlag;
    private static int ignoredArgCount;
    private static int usageSuffixIndex;
    private static long usageKey;
    private static int otherCachedNameFlag;
    private static long aliasKeyB;
    private static long bypassPermissionKeyB;
    private static int notFoundNameIndex;
    private static int usagePrefixIndexMaskA;
    private static int usagePrefixIndexMaskB;
    private static long cachedViewHiddenKeyA;
    private static int bypassPermissionIndex;
    private static long bypassPermissionKeyA;
    private static long usageSuffixKeyA;
    private static int usageIndexMaskB;
    private static int cachedBypassArgCount;
    private static int ownNameFlag;
    private static int aliasCount;
    private static long aliasKeyA;
    private static int viewHiddenIndexMaskA;

    static {
        // Each Long.reverse or Integer.reverse call mirrors the bit order of its literal, so the
        // stored value differs from the literal as written.
        nameKeyA = Long.reverse(2801531051768959456L);
        nameKeyB = Long.reverse(-3746994889972252672L);
        // For an int, x >>> n | x << -n rotates x right by n; Java uses only the low five bits of
        // a shift distance, and ~n + 1 equals -n. For example 8 >>> 35 | 8 << -35 rotates 8 right
        // by 3, giving 1. The trailing & ~0 leaves the value unchanged.
        aliasCount = (8388608 >>> 215 | 8388608 << ~215 + 1) & ~0;
        aliasIndex = Integer.reverse(0);
        aliasKeyIndex = (8388608 >>> 55 | 8388608 << -55) & ~0;
        aliasKeyA = Long.reverse(2801531051768959456L);
        aliasKeyB = Long.reverse(-3746994889972252672L);
        usageIndexMaskA = (4096 >>> 203 | 4096 << ~203 + 1) & ~0;
        usageIndexMaskB = (-1 >>> 207 | -1 << ~207 + 1) & ~0;
        usageKey = Long.reverse(-1521924590506716704L);
        notPlayerArgCount = (0 >>> 21 | 0 << -21) & ~0;
        expectedArgCount = (4194304 >>> 54 | 4194304 << ~54 + 1) & ~0;
        usagePrefixIndexMaskA = Integer.reverse(-1073741824);
        usagePrefixIndexMaskB = (-1 >>> 77 | -1 << -77) & ~0;
        usagePrefixKey = Long.reverse(-1521924590506716704L);
        usageSuffixIndex = (Integer.MIN_VALUE >>> 29 | Integer.MIN_VALUE << ~29 + 1) & ~0;
        usageSuffixKeyA = Long.reverse(2801531051768959456L);
        usageSuffixKeyB = Long.reverse(-3746994889972252672L);
        targetArgIndex = 0 >>> 191 | 0 << -191;
        selfIgnoreArgCount = Integer.reverse(0);
        bypassPermissionIndex = 40960 >>> 173 | 40960 << ~173 + 1;
        bypassPermissionKeyA = Long.reverse(2801531051768959456L);
        bypassPermissionKeyB = Long.reverse(-3746994889972252672L);
        onlineBypassArgCount = 0 >>> 57 | 0 << ~57 + 1;
        cachedBypassArgCount = 0 >>> 97 | 0 << -97;
        notFoundArgCount = Integer.reverse(Integer.MIN_VALUE);
        notFoundNameIndex = 0 >>> 55 | 0 << -55;
        unignoredArgCount = Integer.MIN_VALUE >>> 191 | Integer.MIN_VALUE << ~191 + 1;
        unignoredNameIndex = Integer.reverse(0);
        ignoredArgCount = Integer.reverse(Integer.MIN_VALUE);
        ignoredNameIndex = Integer.reverse(0);
        requiredServerMode = Integer.reverse(-1879048192);
        otherNameFlag = 1073741824 >>> 94 | 1073741824 << -94;
        ownNameFlag = 0 >>> 44 | 0 << ~44 + 1;
        hiddenPermissionIndex = Integer.reverse(1610612736);
        hiddenPermissionKey = Long.reverse(-1521924590506716704L);
        viewHiddenIndexMaskA = Integer.reverse(-536870912);
        viewHiddenIndexMaskB = Integer.reverse(-1);
        viewHiddenKey = Long.reverse(-1521924590506716704L);
        visibleFlag = Integer.reverse(Integer.MIN_VALUE);
        hiddenFlag = Integer.reverse(0);
        cachedHiddenPermissionIndex = 262144 >>> 47 | 262144 << -47;
        cachedHiddenKeyA = Long.reverse(2801531051768959456L);
        cachedHiddenKeyB = Long.reverse(-3746994889972252672L);
        cachedViewHiddenIndex = 72 >>> 195 | 72 << ~195 + 1;
        cachedViewHiddenKeyA = Long.reverse(2801531051768959456L);
        cachedViewHiddenKeyB = Long.reverse(-3746994889972252672L);
        hiddenCachedNameFlag = (0 >>> 20 | 0 << -20) & ~0;
        otherCachedNameFlag = 134217728 >>> 251 | 134217728 << -251;
        ownCachedNameFlag = 0 >>> 144 | 0 << ~144 + 1;
        // The next four steps must stay in this order: both array lengths are set, then both
        // arrays are allocated, then initStrings writes into encodedStrings. initStrings writes
        // slots 0 to 9, so encodedCount must be at least 10 or class loading fails.
        cacheSize = 167772160 >>> 248 | 167772160 << ~248 + 1;
        encodedCount = Integer.reverse(1342177280);
        decodedCache = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        initStrings();
    }

    public IgnoreCommand() {
        // This call site is linked the first time any IgnoreCommand is built. The static block has
        // already run by then, so the key fields and tables it reads are filled.
        super(decryptSite7(nameIndex, nameKeyA ^ nameKeyB));
        enableAsync();
        // Only the slot at aliasIndex is assigned; any other slot of the array stays null when it
        // reaches addAliases.
        String[] aliases = new String[aliasCount];
        aliases[aliasIndex] = decryptSite8(aliasKeyIndex, aliasKeyA ^ aliasKeyB);
        addAliases(aliases);
        // The string index is the bitwise AND of two mask fields, not a stored index.
        setUsage(decryptSite9(usageIndexMaskA & usageIndexMaskB, usageKey));
    }

    /**
     * Handles one invocation with a single target name: it rejects non-players, wrong arity and
     * self-targets, resolves a UUID, then flips that UUID's presence in the sender's ignore map.
     * listener is declared up front because it is assigned inside the condition of the second
     * lookup step.
     */
    @Override
    protected void execute(ChatSender sender, String label, String[] args) {
        ChatMessageListener listener;
        // Only a ChatConnection has an ignore list and can be cast below, so any other sender gets
        // the not-a-player message and nothing changes.
        if (!(sender instanceof ChatConnection)) {
            sender.sendMessage(ChatMessages.NOT_A_PLAYER.format(new Object[notPlayerArgCount]));
            return;
        }
        // Any other number of arguments prints usage and stops, so args[targetArgIndex] below is
        // always within bounds.
        if (args.length != expectedArgCount) {
            // The usage line wraps the lowercased label between two decrypted pieces, so a command
            // typed as IGNORE is echoed as ignore.
            String string = decryptSite0(usagePrefixIndexMaskA & usagePrefixIndexMaskB, usagePrefixKey) + label.toLowerCase() + decryptSite1(usageSuffixIndex, usageSuffixKeyA ^ usageSuffixKeyB);
            sender.sendMessage(string);
            return;
        }
        String targetName = args[targetArgIndex];
        // The self-check ignores case, so a sender named Alex typing alex is refused before any
        // lookup.
        if (targetName.equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(ChatMessages.CANNOT_IGNORE_SELF.format(new Object[selfIgnoreArgCount]));
            return;
        }
        ChatConnection connection = (ChatConnection) sender;
        // Fetched before the UUID is resolved; the toggle at the end adds to or removes from this
        // same map object, so there is no separate save step here.
        Map<UUID, CachedPage> ignoredPlayers = CooldownRule.of(connection).getData().getIgnoredPlayers();
        UUID uuid = null;
        // First source is a player online on this server. A hit fixes the UUID, and the bypass
        // permission is checked only in this case.
        Player onlinePlayer = ((BukkitChatBootstrap) plugin).getServer().getPlayerExact(targetName);
        if (onlinePlayer != null) {
            uuid = onlinePlayer.getUniqueId();
            // A target holding the permission named by this decrypted string can never be ignored,
            // and the sender's map is left untouched.
            if (onlinePlayer.hasPermission(decryptSite2(bypassPermissionIndex, bypassPermissionKeyA ^ bypassPermissionKeyB))) {
                sender.sendMessage(ChatMessages.CANNOT_IGNORE_PLAYER.format(new Object[onlineBypassArgCount]));
                return;
            }
        }
        // Second source, used only when the player is not online locally and a message listener
        // exists. The listener's name map is keyed by lowercased names, hence the toLowerCase in
        // the lookup.
        if (uuid == null && (listener = plugin.getMessageListener()) != null) {
            ChannelWrapper cachedPlayer = (ChannelWrapper) listener.getPlayersByName().get(targetName.toLowerCase());
            if (cachedPlayer != null) {
                uuid = cachedPlayer.getUniqueId();
                // Cached players carry a bypass flag instead of a live permission check, and it
                // blocks the toggle in the same way.
                if (cachedPlayer.hasIgnoreBypass()) {
                    sender.sendMessage(ChatMessages.CANNOT_IGNORE_PLAYER.format(new Object[cachedBypassArgCount]));
                    return;
                }
            }
        }
        if (uuid == null) {
            // Last source is the sender's own stored user record, found by the connection's UUID.
            // This lets a sender unignore someone who is offline everywhere but still on the
            // stored list; if getUser returns null this step is skipped.
            ChatUserId user = plugin.getDatabase().getUser(connection.getUniqueId(), () -> null);
            if (user != null) {
                // The first stored entry whose name equals the typed name, ignoring case, supplies
                // the UUID. No bypass check applies to a target found this way.
                Optional<CachedPage> ignoredEntry = user.getIgnoredPlayers().values().stream().filter(entry -> targetName.equalsIgnoreCase(entry.getName())).findFirst();
                if (ignoredEntry.isPresent()) {
                    uuid = ignoredEntry.get().getUniqueId();
                }
            }
        }
        // All three sources failed, so the typed name goes into the placeholder slot at
        // notFoundNameIndex of the not-found message.
        if (uuid == null) {
            Object[] placeholders = new Object[notFoundArgCount];
            placeholders[notFoundNameIndex] = targetName;
            sender.sendMessage(ChatMessages.PLAYER_NOT_FOUND.format(placeholders));
            return;
        }
        // The command toggles: an existing key is removed and reported as unignored, otherwise a
        // new entry is added and reported as ignored.
        if (ignoredPlayers.containsKey(uuid)) {
            ignoredPlayers.remove(uuid);
            Object[] placeholders = new Object[unignoredArgCount];
            placeholders[unignoredNameIndex] = targetName;
            sender.sendMessage(ChatMessages.PLAYER_UNIGNORED.format(placeholders));
        } else {
            // The stored entry keeps the name as typed, so its case may differ from the player's
            // real name.
            ignoredPlayers.put(uuid, new CachedPage(uuid, targetName));
            Object[] placeholders = new Object[ignoredArgCount];
            placeholders[ignoredNameIndex] = targetName;
            sender.sendMessage(ChatMessages.PLAYER_IGNORED.format(placeholders));
        }
    }

    /**
     * Builds completion candidates for a player sender, and returns null for anyone else. Names
     * from the network cache and from local online players are merged into one set, then narrowed
     * by CompletionFilter against the typed arguments.
     */
    @Override
    protected List<String> tabComplete(ChatSender sender, String label, String[] args) {
        if (!(sender instanceof ChatConnection)) {
            return null;
        }
        // The instanceof check above guarantees a ChatConnection, and this cast assumes its
        // unwrapped handle is a Bukkit Player.
        Player player = (Player) sender.unwrap();
        String name = sender.getName();
        // A HashSet merges the two sources, so a name present in both appears once.
        Set<String> results = new HashSet<>();
        // Network names are added only when networking is on and the environment's mode equals
        // requiredServerMode.
        if (ChatConfig.isNetworkEnabled() && ((PluginWrapper) plugin).getEnvironment().getMode() == requiredServerMode) {
            results.addAll(plugin.getMessageListener().getPlayersByUuid().values().stream().map(ChannelWrapper::getName).filter(cachedName -> {
                Player target = ((BukkitChatBootstrap) plugin).getServer().getPlayerExact(cachedName);
                // A cached name that is online here is handled as hidden when the viewer cannot
                // see that player, the player holds the first permission and the viewer lacks the
                // second; hiddenCachedNameFlag then decides whether it is kept.
                if (target != null && !player.canSee(target) && target.hasPermission(decryptSite3(cachedHiddenPermissionIndex, cachedHiddenKeyA ^ cachedHiddenKeyB))
                        && !player.hasPermission(decryptSite4(cachedViewHiddenIndex, cachedViewHiddenKeyA ^ cachedViewHiddenKeyB))) {
                    return hiddenCachedNameFlag != 0;
                }
                // Every other cached name is kept or dropped by bit 0 of a flag, with one flag for
                // the sender's own name and another for all other names.
                return !name.equals(cachedName) ? (otherCachedNameFlag & 1) != 0 : (ownCachedNameFlag & 1) != 0;
            }).collect(Collectors.toSet()));
        }
        // Local online players pass the same hidden test, with hiddenFlag or visibleFlag deciding
        // the result. A second filter then applies ownNameFlag or otherNameFlag depending on
        // whether the name is the sender's own.
        results.addAll(PlayerSet.getOnlinePlayers().stream()
                .filter(online -> !player.canSee(online) && online.hasPermission(decryptSite5(hiddenPermissionIndex, hiddenPermissionKey))
                        && !player.hasPermission(decryptSite6(viewHiddenIndexMaskA & viewHiddenIndexMaskB, viewHiddenKey)) ? (hiddenFlag & 1) != 0 : (visibleFlag & 1) != 0)
                .map(OfflinePlayer::getName).filter(playerName -> !name.equals(playerName) ? (otherNameFlag & 1) != 0 : (ownNameFlag & 1) != 0)
                .collect(Collectors.toSet()));
        List<String> list = new ArrayList<>(results);
        // The merged set has no order, so the list handed to CompletionFilter is in hash order,
        // not sorted.
        list = CompletionFilter.filter(list, args);
        return list;
    }

    // Fills the table of encrypted strings read by a(int, long).
    private static void initStrings() {
        // Any failure here, checked or not, is rethrown unwrapped through rethrow, so it surfaces
        // as an error during class initialization.
        try {
            cipherSeed = 543343460557555556L;
            // The long key is the seed XORed with a fixed constant, and its eight bytes become the
            // DES key below.
            long key = cipherSeed ^ 0x26a517765a1c844bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (11 + 57), (byte) (34 + 35),
                    (byte) (64 + 19), (byte) (7 + 40), 67, (byte) (18 + 48), (byte) (56 + 11), (byte) (21 + 26),
                    (byte) (30 + 50), (byte) (54 + 21), (byte) (63 + 4), (byte) (9 + 74), (byte) (9 + 44),
                    (byte) (35 + 45), (byte) (73 + 24), (byte) (9 + 91), (byte) (75 + 25), (byte) (3 + 102),
                    (byte) (86 + 24), (byte) (39 + 64)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (25 + 43), 69,
                    (byte) (81 + 2)}, StandardCharsets.UTF_8));
            // Bytes are taken most significant first: byte i is the key shifted left by 8·i bits,
            // then right by 56. A key of 0x0102030405060708 yields {1,2,3,4,5,6,7,8}.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count at 1 the loop runs once, at step 0, so only the first case assigns the
            // table.
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        // Each slot comes from a helper applied to an encoded string, a byte and
                        // an int. The result is the Base64 text that a(int, long) later decodes
                        // and decrypts at the same index.
                        encodedStrings[0] = TextCodec.decipher("\u0526\u0569\u0559\u0558\u0548\u0543\u056f\u054e\u0549\u054e\u052a\u0538",
                                (byte) 105, 68);
                        encodedStrings[1] = LabelCodec.unmask("\u01ab\u0187\u01cc\u01a1\u01cb\u01a2\u019f\u01bd\u01c9\u0193\u01ca\u0199",
                                (byte) 105, 66);
                        encodedStrings[2] = SymbolCodec.decipher("\u053a\u0540\u0546\u0549\u0549\u0529\u0560\u0560\u052d\u052a\u056d\u0545\u0563\u054b\u0568\u0576\u056a\u0539\u0545\u053b\u053b\u0578\u056e\u057e\u0582\u0575\u0557\u0543\u0572\u0562\u0579\u0570\u055d\u057f\u0564\u0579\u0563\u0557\u0558\u0570\u0584\u0552\u055f\u0558",
                                (byte) 105, 68);
                        encodedStrings[3] = GlyphCodec.decode("\u0542\u0548\u0523\u0555\u0547\u055b\u0528\u0522\u055b\u0571\u0574\u0561\u052c\u0551\u0568\u054a\u0533\u056a\u054f\u0573\u054c\u056c\u0543\u0544",
                                (byte) 105, 67);
                        encodedStrings[4] = TokenCodec.decode("\u0535\u0564\u0567\u055c\u052b\u053b\u0540\u0540\u053d\u0562\u0543\u0548\u0567\u0571\u0575\u056f\u0578\u056b\u053a\u0570\u056f\u0556\u0543\u0544",
                                (byte) 105, 67);
                        encodedStrings[5] = PhraseCodec.unshift("\u058d\u059e\u05a1\u0569\u058d\u057a\u057c\u058d\u057c\u0597\u0595\u0578\u05a9\u0574\u055e\u059a\u058f\u057f\u056e\u057e\u05a6\u05a6\u057e\u05b5\u058b\u0597\u05ae\u05b3\u0585\u058f\u0598\u057a",
                                (byte) 105, 69);
                        encodedStrings[6] = SymbolCodec.unshift("\u058d\u059e\u05a1\u0569\u058d\u057a\u057c\u058d\u057c\u0597\u0592\u05a4\u0589\u05a5\u0562\u058d\u056d\u05a3\u0587\u057b\u057e\u05a2\u058e\u0573\u0574\u05a5\u0584\u0599\u05b2\u05b1\u05a5\u059d",
                                (byte) 105, 69);
                        encodedStrings[7] = WordCodec.decipher("\u0558\u0569\u056c\u0534\u0558\u0545\u0547\u0558\u0547\u0562\u055d\u056f\u0554\u0570\u052d\u0558\u0538\u056e\u0552\u0546\u0549\u056d\u0559\u053e\u053f\u0570\u054f\u0564\u057d\u057c\u0570\u0568",
                                (byte) 105, 68);
                        encodedStrings[8] = LetterCodec.restore("\u058d\u059e\u05a1\u0569\u058d\u057a\u057c\u058d\u057c\u0597\u0592\u05a4\u0589\u05a5\u0562\u058d\u056d\u05a3\u0587\u057b\u057e\u05a2\u058e\u0573\u0574\u05a5\u0584\u0599\u05b2\u05b1\u05a5\u059d",
                                (byte) 105, 70);
                        encodedStrings[9] = SignCodec.decipher("\u0558\u0569\u056c\u0534\u0558\u0545\u0547\u0558\u0547\u0562\u055d\u056f\u0554\u0570\u052d\u0558\u0538\u056e\u0552\u0546\u0549\u056d\u0559\u053e\u053f\u0570\u054f\u0564\u057d\u057c\u0570\u0568",
                                (byte) 105, 68);
                        break;
                    case 1:
                        encodedStrings[0] = CharCodec.decipher("\u0553\u0532\u055c\u0536\u052a\u053f\u055d\u053d\u0523\u054e\u0541\u0547\u052c\u0532\u0542\u052a\u0539\u0532\u056e\u054b\u0575\u056c\u0543\u0544",
                                (byte) 105, 68);
                        encodedStrings[1] = ScriptCodec.unscramble("\u01bc\u01c8\u01c9\u01a1\u019a\u018b\u01d1\u01c7\u01bd\u01b3\u019f\u018c\u01d0\u01b8\u0197\u01ce\u01c3\u01d6\u01d8\u01db\u01b0\u01b7\u01a4\u01a5",
                                (byte) 105, 65);
                        encodedStrings[2] = MarkCodec.decode("\u053a\u0540\u0546\u0549\u0549\u0529\u0560\u0560\u052d\u052a\u056d\u0545\u0563\u054b\u0568\u0576\u056a\u0539\u0545\u053b\u053b\u0578\u056e\u057e\u0582\u0575\u0557\u0543\u0572\u0562\u0579\u0570\u057c\u055c\u056a\u055e\u0586\u055a\u058d\u0562\u054d\u0569\u0563\u0558",
                                (byte) 105, 67);
                        encodedStrings[3] = MarkCodec.decode("\u0542\u0548\u0523\u0555\u0547\u055b\u0528\u0522\u055b\u0571\u0571\u0564\u0535\u052d\u054e\u0568\u0556\u054b\u0553\u0535\u0556\u056c\u0543\u0544",
                                (byte) 105, 67);
                        encodedStrings[4] = RuneCodec.decipher("\u0535\u0564\u0567\u055c\u052b\u053b\u0540\u0540\u053d\u0562\u0546\u055d\u052d\u0544\u0534\u0559\u0557\u0555\u0532\u0569\u0555\u0556\u0543\u0544",
                                (byte) 105, 68);
                        encodedStrings[5] = SymbolCodec.decode("\u0558\u0569\u056c\u0534\u0558\u0545\u0547\u0558\u0547\u0562\u0560\u0543\u0574\u053f\u0529\u0565\u055a\u054a\u0539\u0549\u0571\u056d\u0575\u0574\u053e\u0575\u055a\u053a\u055b\u054e\u0583\u053e",
                                (byte) 105, 67);
                        encodedStrings[6] = PhraseCodec.unscramble("\u01b9\u01ca\u01cd\u0195\u01b9\u01a6\u01a8\u01b9\u01a8\u01c3\u01be\u01d0\u01b5\u01d1\u018e\u01b9\u0199\u01cf\u01b3\u01a7\u01aa\u01d2\u01ad\u01e0\u01bf\u01d6\u01b9\u01b2\u01a6\u01af\u01c5\u01b4",
                                (byte) 105, 65);
                        encodedStrings[7] = MarkCodec.unshift("\u058d\u059e\u05a1\u0569\u058d\u057a\u057c\u058d\u057c\u0597\u0592\u05a4\u0589\u05a5\u0562\u058d\u056d\u05a3\u0587\u057b\u057e\u05ac\u05a5\u0572\u0573\u0575\u05aa\u05ae\u05a2\u058c\u05b4\u0573",
                                (byte) 105, 69);
                        encodedStrings[8] = SyllableCodec.unmask("\u01b9\u01ca\u01cd\u0195\u01b9\u01a6\u01a8\u01b9\u01a8\u01c3\u01be\u01d0\u01b5\u01d1\u018e\u01b9\u0199\u01cf\u01b3\u01a7\u01aa\u01cd\u01bf\u01da\u01cd\u01d6\u01bb\u01de\u01c3\u01c7\u01d9\u01ba",
                                (byte) 105, 66);
                        encodedStrings[9] = RuneCodec.unscramble("\u01b9\u01ca\u01cd\u0195\u01b9\u01a6\u01a8\u01b9\u01a8\u01c3\u01be\u01d0\u01b5\u01d1\u018e\u01b9\u0199\u01cf\u01b3\u01a7\u01aa\u01db\u01cc\u01d3\u01ad\u01c0\u01b3\u01d4\u01da\u01a1\u01b6\u01a6",
                                (byte) 105, 65);
                        break;
                    case 2:
                        encodedStrings[0] = LetterCodec.unshift("\u0566\u058f\u0591\u057e\u0554\u057c\u056d\u0594\u057e\u0585\u059a\u0593\u05a2\u0595\u059f\u059d\u0581\u0586\u059d\u056c\u05b3\u05a0\u059e\u057d\u0568\u0595\u0580\u05ab\u058d\u059c\u057c\u0596",
                                (byte) 105, 69);
                        break;
                    case 4:
                        encodedStrings[0] = TokenCodec.unscramble("\u01c9\u01c3\u01a6\u01ab\u0186\u01a6\u01c5\u01c9\u01a9\u01cf\u01a0\u0199",
                                (byte) 105, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets a checked exception escape this method without being declared or
            // wrapped.
            throw rethrow(throwable);
        }
    }

    // Bootstrap method of the decryptSite call sites; binds them to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Serves as the bootstrap for every decryptSite call site. It finds a static method of
        // this class whose type is parsed from a decoded descriptor, using this class's loader,
        // and adapts it with asType to the requested type. The name argument is used only in the
        // error text.
        try {
            // A MutableCallSite lets the target be swapped later. CallSiteLinkage.site then
            // requires the target's type to equal the requested type exactly.
            return new MutableCallSite(lookup.findStatic(IgnoreCommand.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MarkCodec.unshift("\u0518\u053a\u053c\u051c\u0540\u055f\u0557\u056d\u0559\u0528\u0566\u055c\u056a\u0564\u052d\u0552\u0574\u0573\u056b\u0571\u056b\u0540",
                    (byte) 52, 69), IgnoreCommand.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // Lookup or type-parsing failures become a RuntimeException whose message includes the
            // requested name and type.
            throw new RuntimeException(MessageCodecHelper.decode("\u04b4\u04c1\u04c0\u0483\u04c3\u04bf\u04ba\u04c3\u04ce\u04bd\u048a\u04bf\u04c5\u04bf\u04d3\u048f\u0823\u0826\u080c\u080a\u0825\u0827\u081e\u0811\u07fc\u04a4",
                    (byte) 52, 67) + name + PunctuationCodec.unscramble("\u0121", (byte) 52, 65)
                    + type.toString(), exception);
        }
    }

    // Decrypts the string at the given index with a DES key derived from the given value and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key passed in is XORed with 0x33 and the same constant initStrings uses before the
        // DES key bytes are formed. The key is computed on every call but used only on a cache
        // miss.
        long derivedKey = key ^ 0x33L ^ 0x26a517765a1c844bL;
        // After the first successful decrypt the cached text is returned for that index whatever
        // key later calls pass. Two threads reaching an empty slot together may each decrypt and
        // store a result.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // The cipher and key factory are created fresh on each miss and are never shared,
                // so no cipher state crosses calls.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (48 + 20), (byte) (51 + 18), 83,
                        (byte) (15 + 32), (byte) (62 + 5), (byte) (30 + 36), 67, (byte) (26 + 21), (byte) (64 + 16),
                        (byte) (17 + 58), (byte) (7 + 60), (byte) (29 + 54), (byte) (34 + 19), (byte) (26 + 54),
                        (byte) (15 + 82), (byte) (17 + 83), (byte) (44 + 56), (byte) (94 + 11), (byte) (105 + 5),
                        (byte) (71 + 32)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (28 + 55)},
                        StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failure to obtain the cipher or key factory becomes a RuntimeException. The
                // other declared exceptions come from key setup and doFinal below.
                throw new RuntimeException(ErrorTextCodec.unscramble("\u01aa\u01b7\u01b6\u0179\u01b9\u01b5\u01b0\u01b9\u01c4\u01b3\u0180\u01b5\u01bb\u01b5\u01c9\u0185\u0519\u051c\u0502\u0500\u051b\u051d\u0514\u0507\u04f2",
                        (byte) 100, 65));
            }
            // Same most-significant-first byte split as initStrings, applied to the derived key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 decoded, decrypted, read as UTF-8 and cached. An index at
            // or beyond either array's length throws ArrayIndexOutOfBoundsException.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    /**
     * Because T is inferred as an unchecked type at the call site, the compiler accepts throwing
     * any Throwable. The RuntimeException return type only lets callers write throw rethrow(t) so
     * flow analysis sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Uses cell 0. The first call builds the call site through bootstrapHandle and stores it; a
     * LinkageError is stored instead, so every later call rethrows that same error rather than
     * retrying.
     */
    private static String decryptSite0(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call-site type (int, long)String exactly; the String cast and
            // the int and long arguments produce that type, and changing either breaks the call.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Any throwable from the target, including a checked exception from a, propagates
            // unchanged through pass.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the MethodHandle for bootstrap method c and is shared by every decryptSite
     * method, so c is looked up once.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(IgnoreCommand.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is turned into the matching LinkageError by failure
                // and cached like a direct LinkageError.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the parameter and return types of c exactly, or findStatic fails with
     * NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long)String type of every decryptSite method and of a. site checks the linked
     * target against it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as decryptSite0, using cell 2. Cell 1 belongs to bootstrapHandle, so
     * decryptSite1 to decryptSite9 use cells 2 to 10.
     */
    private static String decryptSite1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, using cell 3.
     */
    private static String decryptSite2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, using cell 4.
     */
    private static String decryptSite3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, using cell 5.
     */
    private static String decryptSite4(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, using cell 6.
     */
    private static String decryptSite5(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, using cell 7.
     */
    private static String decryptSite6(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, using cell 8.
     */
    private static String decryptSite7(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, using cell 9.
     */
    private static String decryptSite8(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, using cell 10, the last of the eleven cells.
     */
    private static String decryptSite9(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds one link outcome: either a value (a CallSite or MethodHandle) or the LinkageError that
     * stopped linking. The static array maps each site number to its outcome.
     */
    private static final class CallSiteLinkage {
        /**
         * Sized 11 for cells 0 to 10: ten decryptSite methods plus the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first outcome stored. A thread that loses the race gets the
         * winner's entry back, so all callers of a cell share one link.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a site that once failed to link keeps
         * failing.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments are lookup, name and type in that order, which is why arguments[2] is the
         * expected MethodType. A non-CallSite result raises ClassCastException and a type mismatch
         * raises WrongMethodTypeException.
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
         * Requires a bootstrap with at least two parameters whose first is a Lookup. It returns
         * the bootstrap's result passed through an identity handle for the class in arguments[2],
         * so a result of another type fails and is wrapped.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * A cause that is already a LinkageError is returned directly. Otherwise the exception
         * type picks the error: IllegalAccessException maps to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError.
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
            // The cause is the original's cause when it has one, else the exception itself. A bare
            // NoSuchMethodException becomes a NoSuchMethodError caused by that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Works like rethrow: the throwable leaves unchanged and unwrapped, and the return type
         * exists only for throw expressions.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
