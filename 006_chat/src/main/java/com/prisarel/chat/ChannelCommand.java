/*
 * Registers one chat command per public channel and carries out what users type with it. With no
 * words the command either points the user to the channel through a clickable message or focuses
 * it. With words it sends them to the channel through a simulated chat event, and tab completion
 * offers the names of players the user may see. dispatch builds each command once and keeps its
 * executor in commandCache under the lower-cased command name, and clearCache stops and drops them
 * all; both hold a lock on that map. Text pieces such as permission suffixes, the prefix and the
 * word separator come from the decryptSite methods, each of which links a call site once through c
 * and keeps it in a CallSiteLink slot, while the static initializer must first set the numeric
 * fields those calls read and fill encodedStrings, which a decrypts into strings one index at a
 * time.
 */
package com.prisarel.chat;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Instances exist only through dispatch, since the constructor is private; create, addAliases,
 * setPrefix and silent are inherited from ChatBaseHelper or its ancestors.
 */
public class ChannelCommand extends ChatBaseHelper<nChat> {

    private static long seedA;

    /**
     * Set to Integer.reverse(0), which is 0, in the static block, so the proxy filter that returns
     * (flagA & 1) != 0 rejects.
     */
    private static int flagA;

    private static int indexA;

    private static long seedB;

    private static int keyIntC;

    private static long seedC;

    /**
     * Cache of decrypted text; a null slot means a has not yet decrypted that index.
     */
    private static String[] strings;

    private static int indexI;

    private static int indexB;

    private static int lengthA;

    private static long seedD;

    private static int maskA;

    private static int flagB;

    private static int indexC;

    private static long seedE;

    private static int flagC;

    private static int indexD;

    private static long seedF;

    private static int maskB;

    private static int flagD;

    private static long seedG;

    /**
     * Integer.reverse(0) is 0; passed with seedI ^ seedZ to decryptSite0 to build the start of the
     * command prefix.
     */
    private static int keyIntA = Integer.reverse(0);

    private static int flagE;

    private static long seedH;

    /**
     * XOR-combined with seedZ in the constructor to form the key for the first prefix piece.
     */
    private static long seedI = Long.reverse(1348856892818532532L);

    /**
     * Base64 ciphertexts written by getMessages during class initialization; slot i is decrypted
     * into strings[i] by a.
     */
    private static String[] encodedStrings;

    /**
     * The channel this command speaks for; read by execute for permissions, focus and sending, and
     * by resolveTargets for proxy settings.
     */
    private final PublicChannel channel;

    private static int flagF;

    private static long seedJ;

    private static long seedK;

    private static long seedL;

    /**
     * Evaluates to 1 in the static block, so the proxy server filter in resolveTargets keeps
     * players whose server is allowed.
     */
    private static int flagG;

    private static long seedM;

    private static int maskC;

    private static int sizeA;

    private static int indexE;

    private static int flagH;

    private static int flagI;

    private static long seedN;

    private static int sizeB;

    private static int flagJ;

    private static long seedO;

    /**
     * Executors keyed by lower-cased command name; both dispatch and clearCache synchronize on
     * this map before touching it.
     */
    private static final HashMap<String, ChatCommand> commandCache;

    private static int indexF;

    /**
     * Evaluates to 1, so dispatch only builds aliases when a channel lists two or more commands.
     */
    private static int countA;

    private static int indexG;

    private static int sizeC;

    private static int sizeD;

    /**
     * Paired with seedI by XOR; the two reversed constants recur in several other seed pairs
     * below.
     */
    private static long seedZ = Long.reverse(5620492334958379008L);

    private static int countB;

    private static long seedQ;

    private static long seedP;

    private static int maskD;

    private static long seedR;

    private static int maskE;

    private static int countC;

    private static int countD;

    private static long seedS;

    private static long seedT;

    private static int countH;

    private static int maskJ;

    private static int maskK;

    private static int sizeF;

    private static long seedU;

    private static int maskH;

    private static int countF;

    private static int sizeE;

    private static int countG;

    private static long seedW;

    private static int countE;

    private static int maskI;

    private static int indexH;

    private static long seedV;

    private static int maskF;

    private static int maskG;

    private static long seedX;

    private static long seedY;

    static {
        // Each x >>> n | x << -n (or ~n + 1, which equals -n) rotates x right by n mod 32, because
        // an int shift uses only the low five bits of its count, and & ~0 keeps every bit. Here
        // 222 mod 32 is 30, so 1073741824 (2^30) becomes 1 and the left shift by 2 overflows to 0.
        keyIntC = 1073741824 >>> 222 | 1073741824 << -222;
        // Long.reverse flips the bit order of a long; seedL and seedP are later XORed together as
        // the key for decryptSite1.
        seedL = Long.reverse(1348856892818532532L);
        seedP = Long.reverse(5620492334958379008L);
        // Integer.reverse(0) stays 0, so execute formats PLAYER_ONLY with an empty argument array.
        countH = Integer.reverse(0);
        maskI = Integer.reverse(1073741824);
        seedW = Long.reverse(1348856892818532532L);
        seedC = Long.reverse(5620492334958379008L);
        countG = (0 >>> 153 | 0 << -153) & ~0;
        flagC = Integer.reverse(0);
        // 197 mod 32 is 5, so 32 becomes 1 and flagE sizes a one-slot hover argument array; indexA
        // just below is 0, its only index.
        flagE = (32 >>> 197 | 32 << ~197 + 1) & ~0;
        indexA = (0 >>> 39 | 0 << ~39 + 1) & ~0;
        flagI = (98304 >>> 47 | 98304 << ~47 + 1) & ~0;
        seedH = Long.reverse(6681118851625199796L);
        indexE = Integer.reverse(536870912);
        seedM = Long.reverse(1348856892818532532L);
        seedD = Long.reverse(5620492334958379008L);
        countB = (167772160 >>> 121 | 167772160 << ~121 + 1) & ~0;
        seedA = Long.reverse(1348856892818532532L);
        seedG = Long.reverse(5620492334958379008L);
        indexB = Integer.reverse(1610612736);
        seedT = Long.reverse(1348856892818532532L);
        seedB = Long.reverse(5620492334958379008L);
        maskE = (469762048 >>> 186 | 469762048 << -186) & ~0;
        maskB = Integer.reverse(-1);
        seedS = Long.reverse(6681118851625199796L);
        // 193 mod 32 is 1, so 2 becomes 1: the first NO_PERMISSION reply gets a one-slot array,
        // filled at indexG, which is 0.
        countE = 2 >>> 193 | 2 << -193;
        indexG = Integer.reverse(0);
        indexH = (Integer.MIN_VALUE >>> 92 | Integer.MIN_VALUE << ~92 + 1) & ~0;
        indexC = (-1 >>> 73 | -1 << -73) & ~0;
        seedE = Long.reverse(6681118851625199796L);
        maskG = Integer.reverse(-1879048192);
        maskJ = Integer.reverse(-1);
        seedV = Long.reverse(6681118851625199796L);
        lengthA = 268435456 >>> 252 | 268435456 << ~252 + 1;
        indexF = (0 >>> 51 | 0 << -51) & ~0;
        sizeE = (2621440 >>> 146 | 2621440 << ~146 + 1) & ~0;
        seedO = Long.reverse(1348856892818532532L);
        seedU = Long.reverse(5620492334958379008L);
        // Integer.reverse moves bit 31 to bit 0, so countF is 1, the size of the CHANNEL_FOCUSED
        // argument array filled at indexD (0).
        countF = Integer.reverse(Integer.MIN_VALUE);
        indexD = Integer.reverse(0);
        sizeD = 704 >>> 230 | 704 << ~230 + 1;
        seedN = Long.reverse(1348856892818532532L);
        seedR = Long.reverse(5620492334958379008L);
        flagH = Integer.reverse(0);
        // 96 mod 32 is 0, so both shifts leave 9 and countD is 9, the mode resolveTargets compares
        // against.
        countD = (9 >>> 96 | 9 << ~96 + 1) & ~0;
        countA = Integer.reverse(Integer.MIN_VALUE);
        // 252 mod 32 is 28, so 2^28 becomes 1; dispatch copies aliases from index maskD on.
        maskD = (268435456 >>> 252 | 268435456 << -252) & ~0;
        indexI = 256 >>> 136 | 256 << ~136 + 1;
        countC = Integer.reverse(0);
        maskH = (24 >>> 225 | 24 << -225) & ~0;
        maskC = (-1 >>> 164 | -1 << ~164 + 1) & ~0;
        seedY = Long.reverse(6681118851625199796L);
        maskK = Integer.reverse(-1342177280);
        seedQ = Long.reverse(6681118851625199796L);
        // 256 rotated right by 8 is 1 (the left shift by 24 overflows to 0), so resolveTargets
        // keeps local players who pass the vanish check.
        sizeA = 256 >>> 8 | 256 << ~8 + 1;
        flagF = Integer.reverse(0);
        maskF = Integer.reverse(1879048192);
        maskA = (-1 >>> 181 | -1 << ~181 + 1) & ~0;
        seedJ = Long.reverse(6681118851625199796L);
        sizeF = 30720 >>> 107 | 30720 << ~107 + 1;
        seedF = Long.reverse(1348856892818532532L);
        seedK = Long.reverse(5620492334958379008L);
        flagB = (0 >>> 83 | 0 << -83) & ~0;
        flagD = Integer.reverse(Integer.MIN_VALUE);
        flagJ = 0 >>> 192 | 0 << ~192 + 1;
        // 142 mod 32 is 14, so 16384 (2^14) becomes 1 while 16384 << 18 overflows to 0.
        flagG = (16384 >>> 142 | 16384 << -142) & ~0;
        flagA = Integer.reverse(0);
        // 49 mod 32 is 17, so 2^21 becomes 16; sizeB below also comes to 16, since Integer.reverse
        // moves bit 27 to bit 4.
        sizeC = 2097152 >>> 49 | 2097152 << -49;
        sizeB = Integer.reverse(134217728);
        // Both arrays must exist before getMessages writes encodedStrings[0] to [15] into them;
        // their 16 slots match those writes.
        strings = new String[sizeC];
        encodedStrings = new String[sizeB];
        // Any failure here escapes class initialization, which leaves ChannelCommand unusable for
        // the rest of the run.
        getMessages();
        // Created after getMessages, so it is not built when that call fails.
        commandCache = new HashMap<>();
    }

    /**
     * Builds and registers the channel's command at most once per lower-cased name; a later call
     * with the same name, even from another channel, keeps the first executor. A channel whose
     * getCommand() returns null gets no command.
     */
    public static void dispatch(nChat scheduler, PublicChannel channel) {
        String location = channel.getCommand();
        if (location == null) {
            return;
        }

        synchronized (commandCache) {
            // Lower-casing makes "Global" and "global" share one cache entry.
            String key = location.toLowerCase();
            if (!commandCache.containsKey(key)) {
                String[] aliases;
                String[] commands = channel.getCommands();
                // Initialize aliases
                if (commands.length > countA) {
                    // countA and maskD are both 1, so a channel listing {"g", "chat", "c"} gets
                    // aliases {"chat", "c"}; a single-entry array leaves aliases null and
                    // addAliases is not called.
                    aliases = Arrays.copyOfRange(commands, maskD, commands.length);
                } else {
                    aliases = null;
                }

                // Build command
                ChannelCommand command = new ChannelCommand(channel, location);

                // Apply aliases to command
                if (aliases != null) {
                    command.addAliases(aliases);
                }

                // Register command
                ChatCommand executor = (ChatCommand) command.create(scheduler);
                // Keeping the executor lets clearCache stop it later; the entry is only written
                // under the lock, after the executor is built.
                commandCache.put(key, executor);
            }
        }
    }

    // Decrypts the string at the given index once and caches it
    private static String a(int paramInt, long paramLong) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key long is the caller's value XOR two constants; the second constant is also used
        // by getMessages.
        long l1 = paramLong ^ 0x72L ^ 0x9ac606826be69dffL;
        if (strings[paramInt] == null) {
            Cipher localCipher;
            SecretKeyFactory localSecretKeyFactory;
            try {
                byte[] decode1 = {(byte) (27 + 41), (byte) (29 + 40), (byte) (77 + 6), (byte) (31 + 16), (byte) (29 + 38),
                        (byte) (37 + 29), (byte) (61 + 6), (byte) (31 + 16), (byte) (30 + 50), (byte) (19 + 56), 67,
                        (byte) (49 + 34), (byte) (49 + 4), (byte) (9 + 71), 97, (byte) (33 + 67), (byte) (28 + 72),
                        (byte) (42 + 63), (byte) (60 + 50), (byte) (58 + 45)};
                // Cipher and key-factory names are built from byte arrays at run time. A failed
                // lookup becomes a RuntimeException before anything is cached, so the slot stays
                // null and the next call tries again.
                localCipher = Cipher.getInstance(new String(decode1, StandardCharsets.UTF_8));
                byte[] decode0 = {(byte) (64 + 4), 69, 83};
                localSecretKeyFactory = SecretKeyFactory.getInstance(new String(decode0, StandardCharsets.UTF_8));
            } catch (Exception localException) {
                throw new RuntimeException(ChannelTextDecoder.decode("\u00fa\u0107\u0106\u00c9\u0109\u0105\u0100\u0109\u0114\u0103\u00d0\u0105\u010b\u0105\u0119\u00d5\u0470\u0471\u0472\u0452\u045c\u043f\u045f\u0462\u046b\u0467\u045a\u0445\u0453\u0475", (byte) 12, 65));
            }
            // Splits l1 into eight big-endian bytes: byte k is l1 shifted left by 8k and then
            // right by 56, so 0x0102030405060708 gives 01, 02, through 08.
            byte[] arrayOfByte = new byte[8];
            arrayOfByte[0] = (byte) (int) (l1 >>> 56);
            for (int k = 1; k < 8; k++) {
                arrayOfByte[k] = (byte) (int) (l1 << k * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key comes from a DESKeySpec over those eight
            // bytes, and the IV is a fresh eight-byte array.
            localCipher.init(2, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted and read as UTF-8; a padding or
            // block-size failure reaches the caller as a checked exception and nothing is cached.
            strings[paramInt] = (new String(localCipher.doFinal(Base64.getDecoder().decode(encodedStrings[paramInt])), StandardCharsets.UTF_8));
        }
        return (strings[paramInt]);
    }

    /**
     * Holding the same lock as dispatch means no entry can be added between the stop loop and
     * clear, so every executor that is removed has been stopped.
     */
    public static void clearCache() {
        synchronized (commandCache) {
            for (ChatCommand command : commandCache.values()) {
                // Stop command
                command.stop();
            }
            // After this, the next dispatch for any channel builds a fresh command.
            commandCache.clear();
        }
    }

    /**
     * Private, so dispatch is the only way a command is built and cached.
     */
    private ChannelCommand(PublicChannel channel, String location) {
        super(location);
        // Stored for execute and resolveTargets. The prefix set below wraps channel.getName()
        // between two decrypted pieces, keyed by keyIntA with seedI ^ seedZ and by keyIntC (1)
        // with seedL ^ seedP.
        this.channel = channel;

        // Set target
        silent();

        // Set command prefix
        setPrefix(decryptSite0(keyIntA, seedI ^ seedZ) + channel.getName() + decryptSite1(keyIntC, seedL ^ seedP));
    }

    /**
     * Tab completion: candidate names collect in a HashSet, so a player found both through the
     * proxy and locally appears once. The names are then narrowed to those matching the typed args
     * through PrefixFilter. A sender that is not a ChatUser gets null.
     */
    @Override
    protected List<String> resolveTargets(CommandSender2 sender, String alias, String[] args) {
        if (!(sender instanceof ChatUser)) {
            return null;
        }

        Set<String> names = new HashSet<>();
        ChatUser chatUser = (ChatUser) sender;
        // The sender's provided object is cast to Player; its canSee and permission checks drive
        // both vanish filters below.
        Player executor = (Player) sender.provide();

        // Add proxy players to the list if the channel is a proxy channel and proxy mode is enabled
        if (channel.isProxyChannel() && ChannelRegistry.isProxyEnabled()) {
            // Proxy players are gathered only when the proxy link code equals countD.
            if (scheduler.getChatRefresher().getMode() == countD) {
                // An empty server list means no server restriction; otherwise a player must report
                // one of these tokens.
                HashSet<String> serversSet = new HashSet<>(Arrays.asList(channel.getProxyServers()));
                // Find proxy players and filter them if the channel has shown-servers
                Stream<ChatChannel> users = scheduler.getMessageListener().getPlayersByUuid()
                        .values().stream()
                        .filter(serverInfo -> {
                            // flagG is 1 and flagA is 0, so a proxy player is kept exactly when
                            // the list is empty or holds that player's token.
                            if (serversSet.isEmpty() || serversSet.contains(serverInfo.getToken())) {
                                return (flagG & 1) != 0;
                            }
                            return (flagA & 1) != 0;
                        });
                // Filter unavailable players and add remaining players to the list
                names.addAll(users.map(ChatChannel::getName).filter(name -> {
                    // Only names that also match a player on this server exactly get the vanish
                    // check; a name with no local player goes straight to the self check.
                    Player player = ((BukkitChatBootstrap) scheduler).getScheduler().getPlayerExact(name);
                    if (player != null) {
                        // flagB is 0, so a player the executor cannot see who holds the first
                        // decrypted permission is dropped, unless the executor holds the second.
                        if (!executor.canSee(player)
                                && player.hasPermission(decryptSite2(maskF & maskA, seedJ))
                                && !executor.hasPermission(decryptSite3(sizeF, seedF ^ seedK))) {
                            return flagB != 0;
                        }
                    }
                    // flagD is 1 and flagJ is 0, so every name except the sender's own passes.
                    if (!chatUser.getName().equals(name)) {
                        return (flagD & 1) != 0;
                    }
                    return (flagJ & 1) != 0;
                }).collect(Collectors.toSet()));
            }
        }

        // Find local players and filter them if the player is vanished or is self
        names.addAll(((Set<Player>) SynchronizedPlayerSet.create()).stream()
                .filter(player -> {
                    // flagF is 0 and sizeA is 1: a local player hidden from the executor and
                    // holding the first permission is dropped unless the executor holds the
                    // second, and everyone else is kept.
                    if (!executor.canSee(player) && player.hasPermission(decryptSite4(maskH & maskC, seedY)) && !executor.hasPermission(decryptSite5(maskK, seedQ))) {
                        return (flagF & 1) != 0;
                    }
                    return (sizeA & 1) != 0;
                })
                .map(OfflinePlayer::getName)
                .filter(name -> {
                    // indexI comes to 1 (256 rotated right by 136 mod 32, which is 8) and countC
                    // to 0, so the sender's own name is left out.
                    if (!chatUser.getName().equals(name)) {
                        return (indexI & 1) != 0;
                    }
                    return (countC & 1) != 0;
                }).collect(Collectors.toSet()));

        // The merged names are copied into a new ArrayList in HashSet order, so the completions
        // come in no fixed order.
        return PrefixFilter.filterByPrefix(new ArrayList<>(names), args);
    }

    /**
     * Runs once from the static initializer, before a can read encodedStrings. It derives a key
     * the same way a does, from seedX XOR the shared constant split into eight big-endian bytes.
     * Each slot is then filled from a decoding helper applied to a packed literal.
     */
    private static void getMessages() {
        try {
            {
                seedX = 3248382521428680008L;
                // Same second constant as in a, so both derive their keys from one scheme.
                long l1 = seedX ^ 0x9ac606826be69dffL;
                byte[] decode1 = {(byte) (45 + 23), (byte) (32 + 37), (byte) (41 + 42), (byte) (15 + 32), (byte) (39 + 28),
                        (byte) (31 + 35), (byte) (62 + 5), (byte) (11 + 36), (byte) (34 + 46), 75, 67, (byte) (18 + 65),
                        (byte) (15 + 38), (byte) (71 + 9), (byte) (62 + 35), (byte) (81 + 19), (byte) (2 + 98),
                        (byte) (19 + 86), (byte) (28 + 82), (byte) (66 + 37)};
                Cipher localCipher = Cipher.getInstance(new String(decode1, StandardCharsets.UTF_8));
                byte[] decode0 = {(byte) (45 + 23), (byte) (47 + 22), 83};
                SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance(new String(decode0, StandardCharsets.UTF_8));
                byte[] decode = new byte[8];
                decode[0] = (byte) (int) (l1 >>> 56);
                for (int i = 1; i < 8; i++) {
                    decode[i] = (byte) (int) (l1 << i * 8 >>> 56);
                }
                localCipher.init(Cipher.DECRYPT_MODE, localSecretKeyFactory.generateSecret(new DESKeySpec(decode)), new IvParameterSpec(new byte[8]));
                for (int i2 = 0; i2 < 1; i2++) {
                    switch (i2) {
                        case 0: {
                            // Slots 0 to 15 are each written once here, filling the 16-slot array.
                            encodedStrings[0] = (DesStringDecoder.unmask("\u0179\u0159\u0199\u0178\u015a\u016b\u017f\u019c\u018e\u019c\u0164\u0160\u0184\u017a\u0162\u01a3\u0172\u017e\u0163\u0183\u018e\u017c\u0189\u016a\u018c\u0190\u01b0\u01b5\u01ae\u01b6\u01ab\u018f\u0184\u0175\u01b6\u01b8\u0178\u01ad\u017e\u01b6\u01c2\u01a3\u018c\u0189", (byte) 81, 66));
                            encodedStrings[1] = (SuffixDecoder.unmask("\u0194\u017a\u0194\u016c\u0189\u017f\u017e\u017b\u019b\u0170\u01a2\u0169", (byte) 81, 66));
                            encodedStrings[2] = (StringDecoderSeven.decode("\u0191\u015a\u018b\u0198\u019c\u016f\u0196\u019a\u01a0\u01a1\u0161\u019d\u0165\u01a3\u017f\u017b\u0194\u0199\u0194\u016b\u0180\u0187\u0174\u0175", (byte) 81, 65));
                            encodedStrings[3] = (BootstrapErrorText.unmask("\u0179\u0191\u017d\u0199\u018f\u0172\u0169\u0173\u0158\u0179\u0178\u0169", (byte) 81, 66));
                            encodedStrings[4] = (StringCipherB.restore("\u056e\u0567\u0540\u0566\u0584\u0587\u0542\u0545\u057e\u054c\u054e\u058b\u0564\u058b\u0591\u056d\u0566\u0562\u054f\u0569\u059b\u056f\u0579\u0593\u0596\u057e\u0597\u0589\u056c\u058c\u0576\u05a5\u0576\u0591\u0580\u0585\u0589\u0576\u05ac\u0582\u057a\u05ac\u05aa\u058c\u058a\u05aa\u056a\u0583\u05a7\u0590\u05a2\u0576\u058f\u0593\u0580\u0581", (byte) 81, 70));
                            encodedStrings[5] = (MethodDescriptorDecoder.decode("\u016e\u0196\u017a\u0174\u0194\u0156\u019a\u01a2\u017e\u018d\u015f\u0169", (byte) 81, 65));
                            encodedStrings[6] = (StringCipherN.unwrap("\u0582\u0576\u0548\u058a\u055e\u057d\u0585\u0577\u057e\u0578\u054b\u0555", (byte) 81, 69));
                            encodedStrings[7] = (ChunkStringDecoder.decode("\u0198\u0164\u019d\u015b\u0174\u019b\u015f\u0193\u016a\u01a2\u019a\u0169", (byte) 81, 65));
                            encodedStrings[8] = (StringDecoderM.unwrap("\u0582\u0576\u0548\u058a\u055e\u057d\u0585\u0577\u057e\u0578\u054b\u0555", (byte) 81, 69));
                            encodedStrings[9] = (ChannelTextDecoder.unwrap("\u0541\u0550\u057a\u0580\u0559\u055c\u0556\u0546\u0544\u0582\u057e\u0555", (byte) 81, 69));
                            encodedStrings[10] = (StringDecoderN.unpack("\u04dc\u04eb\u0515\u051b\u04f4\u04f7\u04f1\u04e1\u04df\u051d\u0519\u04f0", (byte) 81, 68));
                            encodedStrings[11] = (HexStringDecoder.unwrap("\u055a\u0561\u0557\u0578\u0544\u0560\u0574\u0563\u055e\u0557\u055c\u0555", (byte) 81, 69));
                            encodedStrings[12] = (StringDecoderP.restore("\u053c\u0580\u0547\u0589\u0566\u0584\u0574\u0575\u0582\u0566\u0550\u0560\u057d\u057c\u058e\u055f\u0560\u058b\u0576\u0567\u0587\u0589\u0588\u0574\u056e\u0559\u058a\u0595\u0561\u0574\u0593\u055d", (byte) 81, 70));
                            encodedStrings[13] = (StringCipherB.unwrap("\u053c\u0580\u0547\u0589\u0566\u0584\u0574\u0575\u0582\u0566\u0550\u0560\u057d\u057c\u058e\u055f\u0560\u058b\u0576\u0567\u0587\u0589\u0588\u0574\u056e\u0559\u058a\u0595\u0561\u0574\u0593\u055d", (byte) 81, 69));
                            encodedStrings[14] = (PackedStringDecoder.unmask("\u0150\u0194\u015b\u019d\u017a\u0198\u0188\u0189\u0196\u017a\u0164\u0174\u0191\u0190\u01a2\u0173\u0174\u019f\u018a\u017b\u019b\u019d\u019c\u0188\u0182\u016d\u019e\u01a9\u0175\u0188\u01a7\u0171", (byte) 81, 66));
                            encodedStrings[15] = (ChunkStringDecoder.restore("\u053c\u0580\u0547\u0589\u0566\u0584\u0574\u0575\u0582\u0566\u0550\u0560\u057d\u057c\u058e\u055f\u0560\u058b\u0576\u0567\u0587\u0589\u0588\u0574\u056e\u0559\u058a\u0595\u0561\u0574\u0593\u055d", (byte) 81, 70));
                            continue;
                        }
                        case 1: {
                            encodedStrings[0] = (ErrorMessageDecoderTwo.decode("\u0179\u0159\u0199\u0178\u015a\u016b\u017f\u019c\u018e\u019c\u0164\u0160\u0184\u017a\u0162\u01a3\u0172\u017e\u0163\u0183\u018e\u017c\u0189\u016a\u018c\u0190\u01b0\u01b5\u01ae\u01b6\u01ab\u018f\u0192\u0194\u019c\u01bc\u01bc\u01bb\u01af\u018e\u01c1\u01b3\u01be\u0189", (byte) 81, 65));
                            encodedStrings[1] = (StringDecoderFive.restore("\u0552\u055c\u057a\u0576\u0552\u0559\u0559\u058c\u0545\u055d\u058a\u0555", (byte) 81, 70));
                            encodedStrings[2] = (StringDecryptorZ.decode("\u0191\u015a\u018b\u0198\u019c\u016f\u0196\u019a\u01a0\u01a1\u0160\u017c\u0171\u0181\u0167\u019c\u016a\u01a8\u01a5\u0183\u0188\u017d\u018f\u0192\u017d\u0169\u016e\u01a2\u0170\u0170\u01ae\u01af", (byte) 81, 65));
                            encodedStrings[3] = (ErrorMessageDecoderTwo.unpack("\u04f9\u0512\u0513\u0520\u04e1\u051e\u04e5\u04f0\u04e5\u04f8\u04f7\u04f0", (byte) 81, 68));
                            encodedStrings[4] = (ChannelTextDecoder.unscramble("\u0509\u0502\u04db\u0501\u051f\u0522\u04dd\u04e0\u0519\u04e7\u04e9\u0526\u04ff\u0526\u052c\u0508\u0501\u04fd\u04ea\u0504\u0536\u050a\u0514\u052e\u0531\u0519\u0532\u0524\u0507\u0527\u0511\u0540\u0511\u052c\u051b\u0520\u0524\u0511\u0547\u051d\u0515\u0547\u0545\u0524\u053d\u0521\u051d\u0540\u053b\u051c\u0533\u050f\u0526\u0544\u051b\u051c", (byte) 81, 67));
                            encodedStrings[5] = (StringCipherN.restore("\u0546\u057a\u0571\u053b\u0553\u056b\u057a\u058a\u0568\u0580\u0578\u058a\u0592\u055c\u0595\u054c\u0593\u0592\u0579\u0554\u0599\u0599\u0560\u0561", (byte) 81, 70));
                            encodedStrings[6] = (StringDecoderF.unscramble("\u04dc\u04f1\u04ee\u04db\u0502\u04e6\u0514\u04f4\u051f\u04e3\u0529\u04f0", (byte) 81, 67));
                            encodedStrings[7] = (StringDecoderF.restore("\u053c\u056f\u0575\u0577\u0583\u0579\u0549\u0562\u0576\u0580\u054f\u058a\u0561\u0586\u0563\u0564\u0565\u0587\u0565\u0597\u0557\u0563\u0560\u0561", (byte) 81, 70));
                            encodedStrings[8] = (SuffixDecoder.unwrap("\u0579\u057c\u057e\u0564\u0574\u057e\u0588\u055c\u058d\u0561\u058e\u0555", (byte) 81, 69));
                            encodedStrings[9] = (CipherErrorTextCodec.unpack("\u04ff\u050c\u0500\u0505\u0512\u0510\u0504\u04e6\u051b\u0500\u0525\u0520\u0524\u04f8\u050f\u04fe\u04fc\u052c\u04e5\u0504\u04ee\u04fe\u04fb\u04fc", (byte) 81, 68));
                            encodedStrings[10] = (MethodDescriptorDecoder.unscramble("\u050e\u0510\u04fd\u04fa\u050f\u04f4\u0505\u0505\u0511\u0515\u04fe\u04e3\u04e8\u052d\u04f9\u0528\u0502\u0523\u052a\u0529\u0503\u0534\u04fb\u04fc", (byte) 81, 67));
                            encodedStrings[11] = (StringDecryptorZ.unmask("\u0154\u017b\u0192\u0175\u0194\u0194\u016e\u015d\u016b\u019e\u0178\u0169", (byte) 81, 66));
                            encodedStrings[12] = (HexStringDecoder.unscramble("\u04d7\u051b\u04e2\u0524\u0501\u051f\u050f\u0510\u051d\u0501\u04eb\u04fb\u0518\u0517\u0529\u04fa\u04fb\u0526\u0511\u0502\u0522\u0531\u050d\u0511\u0507\u050f\u0531\u0529\u0514\u050a\u053e\u0521", (byte) 81, 67));
                            encodedStrings[13] = (CipherErrorTextCodec.decode("\u0150\u0194\u015b\u019d\u017a\u0198\u0188\u0189\u0196\u017a\u0164\u0174\u0191\u0190\u01a2\u0173\u0174\u019f\u018a\u017b\u019b\u019f\u01a4\u01af\u01ad\u01a6\u018e\u0180\u0189\u0174\u01ad\u0196", (byte) 81, 65));
                            encodedStrings[14] = (DesStringDecoder.restore("\u053c\u0580\u0547\u0589\u0566\u0584\u0574\u0575\u0582\u0566\u0550\u0560\u057d\u057c\u058e\u055f\u0560\u058b\u0576\u0567\u0587\u0596\u058b\u057a\u0557\u0568\u059d\u055b\u0582\u0562\u058d\u055c", (byte) 81, 70));
                            encodedStrings[15] = (StringDecoderF.unwrap("\u053c\u0580\u0547\u0589\u0566\u0584\u0574\u0575\u0582\u0566\u0550\u0560\u057d\u057c\u058e\u055f\u0560\u058b\u0576\u0567\u0587\u058e\u0599\u059c\u0598\u0571\u057c\u0573\u0561\u0561\u05a4\u059a", (byte) 81, 69));
                            continue;
                        }
                        case 2: {
                            encodedStrings[0] = (StringDecoderSeven.decode("\u0197\u016b\u0197\u0190\u019e\u0174\u0191\u0160\u016c\u0163\u0184\u0169", (byte) 81, 65));
                            continue;
                        }
                        case 4: {
                            encodedStrings[0] = (ChatTextDecoderOne.unscramble("\u0522\u0501\u050b\u04dc\u0513\u051e\u04fb\u0525\u0518\u04e0\u052b\u052b\u0524\u0519\u0520\u04fb\u04fc\u04fc\u0507\u0503\u04f4\u0534\u04fb\u04fc", (byte) 81, 67));
                            continue;
                        }
                    }
                }
            }
        } catch (Throwable undeclared$) {
            // Any failure, checked or not, leaves unchanged through rethrow; because this runs
            // during class initialization, it stops ChannelCommand from loading.
            throw rethrow(undeclared$);
        }
    }

    /**
     * Runs the command for one sender: with no words it advertises or focuses the channel, and
     * otherwise it sends the joined words as a chat message in that channel.
     */
    @Override
    protected void execute(CommandSender2 sender, String alias, String[] args) {
        if (!(sender instanceof ChatUser)) {
            // Only ChatUser senders go further; countH is 0, so the reply is formatted with no
            // arguments.
            sender.sendMessage(Messages.PLAYER_ONLY.format(new Object[countH]));
            return;
        }
        ChatUser chatUser = (ChatUser) sender;

        // Get session
        MoneyCharge session = MoneyCharge.requireInstance(chatUser);

        // Is connected to channel or channel is disabled
        if (!chatUser.hasPermission(channel.getPermission() + decryptSite6(maskI, seedW ^ seedC))) {
            // Reached only when the user lacks the channel permission plus the decryptSite6
            // suffix; holders of it skip both the membership and the blocked checks. countG and
            // flagC are 0, so both replies take no arguments.
            if (session.hasChannel(channel)) {
                chatUser.sendMessage(Messages.ALREADY_IN_CHANNEL.format(new Object[countG]));
                return;
            } else if (ChannelMessageSender.INSTANCE.isChannelBlocked(channel)) {
                chatUser.sendMessage(Messages.CHANNEL_DISABLED.format(new Object[flagC]));
                return;
            }
        }

        // Focus channel when no message was informed
        if (args.length == 0) {
            // With strictMode off nothing is focused: the user gets a component whose hover text
            // and click command come from decrypted pieces, and the click command ends with the
            // channel name.
            if (!ChannelRegistry.strictMode.isEnabled()) {
                Object[] hoverArgs = new Object[flagE];
                // The one slot at index 0 holds a decrypted piece followed by the alias the user
                // typed, lower-cased, so "G" shows as "g".
                hoverArgs[indexA] = decryptSite7(flagI, seedH) + alias.toLowerCase();
                chatUser.sendMessage(
                        VersionSupport.newComponent(Messages.HOVER_CHANNEL.format(hoverArgs))
                                .editHover(decryptSite9(indexE, seedM ^ seedD))
                                .editCommand(decryptSite8(countB, seedA ^ seedG) + channel.getName())
                                .component());
            } else {
                // Strict mode: the user needs at least one of two derived permissions and then a
                // third. The first check that fails reports a permission string built from a
                // further suffix and ends the command.
                String channelPermission = channel.getPermission();
                if (!chatUser.hasPermission(channelPermission + decryptSite10(indexB, seedT ^ seedB))
                        && !chatUser.hasPermission(channelPermission + decryptSite11(maskE & maskB, seedS))) {
                    Object[] permissionArgs = new Object[countE];
                    // indexH & indexC selects the key for decryptSite12: indexH rotates
                    // Integer.MIN_VALUE right by 28 to 8, and indexC stays -1, so the result is 8.
                    permissionArgs[indexG] = channelPermission + decryptSite12(indexH & indexC, seedE);
                    chatUser.sendMessage(Messages.NO_PERMISSION.format(permissionArgs));
                    return;
                } else if (!chatUser.hasPermission(channelPermission + decryptSite13(maskG & maskJ, seedV))) {
                    // lengthA is 1 and indexF is 0, so this reply also carries exactly one
                    // argument.
                    Object[] permissionArgs = new Object[lengthA];
                    permissionArgs[indexF] = channelPermission + decryptSite14(sizeE, seedO ^ seedU);
                    chatUser.sendMessage(Messages.NO_PERMISSION.format(permissionArgs));
                    return;
                }

                // The focus is stored in the session settings only after every permission check
                // has passed.
                session.getSettings().setFocusedChannel(channel);
                Object[] focusArgs = new Object[countF];
                focusArgs[indexD] = channel.getName();
                chatUser.sendMessage(Messages.CHANNEL_FOCUSED.format(focusArgs));
            }
            return;
        }

        // The words are rejoined with a decrypted separator, so args {"hi", "all"} become "hi",
        // the separator, then "all".
        String message = String.join(decryptSite15(sizeD, seedN ^ seedR), args);
        // quietMode decides both whether the body runs at once and what async flag the event
        // carries.
        boolean async = ChannelRegistry.quietMode.isEnabled();
        // When not async, this body runs later on the runtime scheduler. The player may have left
        // by then, hence the connection check inside it.
        Runnable consumer = () -> {
            // The Player is read before the connection check but is only used once that check
            // passes.
            Player player = (Player) chatUser.provide();

            // Don't send if disconnected
            if (!chatUser.isConnected()) {
                return;
            }

            // Mock chat event with message
            Set<Player> recipients = SynchronizedPlayerSet.create();
            // The async flag is the event's async argument, and each send gets its own
            // fresh recipient set.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player, message, recipients);
            // ChatListener.rememberEvent gets the event before the plugin manager hands it to any
            // listener.
            ChatListener.rememberEvent(event);
            ((BukkitChatBootstrap) scheduler).getScheduler().getPluginManager().callEvent(event);

            // Dispatch event to chat listener
            String newMessage = event.getMessage();
            // The message is read after callEvent, so changes made by listeners are what gets
            // sent. The channel send runs only when ChatListener.shouldCancel approves and the
            // text is not empty, and it uses the event's format as it stands after the listeners.
            if (ChatListener.shouldCancel(event) && !newMessage.isEmpty()) {
                ((nChat)scheduler).getChatListener().sendPublicChatDefault(channel, player, session, newMessage, event.getFormat());
            }
        };

        if (async) {
            consumer.run();
        } else {
            // flagH is 0, so schedule receives false along with the body.
            scheduler.getRuntime().schedule(flagH != 0, consumer);
        }
    }

    /**
     * Bootstrap behind the decryptSite links: looks up a static method of this class by a name
     * built from a one-byte array and a descriptor decoded from a literal, adapts it to the
     * requested type with asType, and wraps it in a MutableCallSite. paramString is only used in
     * the error text.
     */
    private static Object c(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType) {

        try {
            MutableCallSite callSite;
            {
                callSite = new MutableCallSite(paramLookup.findStatic(ChannelCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(BootstrapErrorText.unpack("\u04d0\u04f2\u04f4\u04d4\u04f8\u0517\u050f\u0525\u0511\u04e0\u051e\u0514\u0522\u051c\u04e5\u050a\u052c\u052b\u0523\u0529\u0523\u04f8", (byte) 81, 68), ChannelCommand.class.getClassLoader())).asType(paramMethodType));
            }
            Object x = callSite;
            return x;
        } catch (Exception e) {
            // A lookup or adaptation failure becomes a RuntimeException naming the requested name
            // and type; createSite then wraps it in a BootstrapMethodError, which the calling
            // decryptSite keeps as its link error.
            throw new RuntimeException(BucketErrorText.unpack("\u050b\u0518\u0517\u04da\u051a\u0516\u0511\u051a\u0525\u0514\u04e1\u0516\u051c\u0516\u052a\u04e6\u0881\u0882\u0883\u0863\u086d\u0850\u0870\u0873\u087c\u0878\u086b\u0856\u0864\u0886\u0500", (byte) 81, 68) + paramString + (StringDecoderM.decode("\u015b", (byte) 81, 65)) + paramMethodType.toString(), e);
        }
    }

    /**
     * Throws its argument under an unchecked type parameter, so checked exceptions pass without a
     * throws clause; it never returns, and the RuntimeException return type lets callers write
     * throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Links slot 0 on first use and caches the outcome, a call site or a LinkageError, in
     * CallSiteLink.cells. Every later call reuses it, so a failed link fails every call the same
     * way instead of retrying.
     */
    private static String decryptSite0(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(0, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the target's exact (int, long)String type, which createSite
            // checked against decryptType; anything the target throws is passed on unchanged.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Slot 1 holds the handle to c that every decryptSite method links through; a lookup failure
     * is turned into a LinkageError by failure and stored like a result.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink linked = CallSiteLink.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(ChannelCommand.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)Object, the shape of c; createSite supplies those three
     * arguments in this order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long)String, the type every decryptSite target must have; createSite rejects a site
     * whose target type differs.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as decryptSite0, using slot 2 and its own name; that name reaches c only for
     * error text.
     */
    private static String decryptSite1(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(2, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 3; called by the proxy vanish filter in
     * resolveTargets.
     */
    private static String decryptSite2(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(3, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 4; gives the executor permission checked in the
     * proxy vanish filter.
     */
    private static String decryptSite3(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(4, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 5; used by the local-player vanish filter.
     */
    private static String decryptSite4(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(5, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 6; paired with decryptSite4 in the local vanish
     * filter.
     */
    private static String decryptSite5(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(6, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 7; its result completes the permission that lets
     * execute skip the membership and blocked checks.
     */
    private static String decryptSite6(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(7, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 8; gives the text placed before the alias in the
     * hover message.
     */
    private static String decryptSite7(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(8, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 9; gives the start of the click command, which is
     * followed by the channel name.
     */
    private static String decryptSite8(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(9, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 10; gives the hover text.
     */
    private static String decryptSite9(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(10, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 11; gives the first of the two alternative
     * permission suffixes in strict mode.
     */
    private static String decryptSite10(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(11, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 12; gives the second alternative suffix.
     */
    private static String decryptSite11(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(12, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 13; gives the suffix shown when both alternatives
     * are missing.
     */
    private static String decryptSite12(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(13, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 14; gives the third suffix that strict mode
     * requires.
     */
    private static String decryptSite13(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(14, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 15; gives the suffix reported when that third
     * permission is missing.
     */
    private static String decryptSite14(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(15, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using slot 16, the last of the 17; gives the separator execute
     * joins words with.
     */
    private static String decryptSite15(int value, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(16, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(16, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Holds one link outcome per slot, a value or an error but never both; slots start null and
     * are set once.
     */
    private static final class CallSiteLink {
        /**
         * 17 slots: slot 0 and slots 2 to 16 belong to the sixteen decryptSite methods, and slot 1
         * holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallSiteLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot and the slot's content is returned, so when
         * two threads link at once both use the first stored result and the other is discarded.
         */
        static CallSiteLink keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLink(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a link that failed once keeps failing.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] is the requested MethodType. A bootstrap result that is not a CallSite, or
         * whose target type differs from that type, is rejected; Errors pass unchanged and any
         * other throwable becomes a BootstrapMethodError.
         */
        static Object createSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup; its result goes
         * through an identity handle for the class in arguments[2], whose invoke converts the
         * value to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Prefers a LinkageError cause when there is one. Otherwise it picks the error matching
         * the exception type, defaulting to IncompatibleClassChangeError, and sets its cause to
         * the original cause or, if there is none, the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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
        }

        /**
         * Same unchecked rethrow as the outer class's rethrow; it lets the decryptSite methods
         * pass on whatever a call-site target throws.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
