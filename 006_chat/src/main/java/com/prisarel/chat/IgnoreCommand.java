/*
 * Implements a chat command that toggles whether the sending player ignores another player, and
 * offers player names for tab completion. execute turns the typed name into a UUID by checking, in
 * order, the online server, the proxy listener's name map and the sender's stored settings, then
 * adds or removes that UUID in the sender's ignore map. Each literal text comes from a stringSiteN
 * helper, which links a call site once, caches it, and gets back a string decrypted from a Base64
 * table that class initialization fills. CallSiteLinkage keeps the eleven links in an atomic
 * array, so the first outcome stored in a cell, success or failure, is reused by every later call.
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

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * The constructor takes the command name, its one alias and its prefix from the string table, so
 * all three depend on static initialization having filled that table.
 */
public class IgnoreCommand extends ChatBaseHelper<nChat> {

    /**
     * Each static field is set once in the static initializer by bit reversal or rotation. The int
     * and long pairs are passed to the string call sites as the index and key that pick and unlock
     * one table entry.
     */
    private static int allBitsMask;
    private static long keySeedMask;
    /**
     * Sizes the alias array. 262144 is 2^18, and rotating it right by 178 (178 mod 32 = 18) gives
     * 1, so the command gets exactly one alias.
     */
    private static int stringCount;
    private static int zeroIndex;
    private static int maxSignBit;
    private static int minBitMask;
    private static long ignoreSeedI;
    private static int maxBitMask;
    private static long ignoreSeedH;
    private static int emptyArgCount;
    /**
     * Rotating 512 (2^9) right by 201 (201 mod 32 = 9) gives 1, so execute accepts exactly one
     * argument. argIndexTwo evaluates to 0 and reads that argument.
     */
    private static int expectedArgCount;
    private static int maxArgsMask;
    private static int allBitsMaskB;
    private static long ignoreSeedG;
    private static int argMaskA;
    private static long ignoreSeedK;
    private static long ignoreSeedC;
    private static int argIndexTwo;
    private static int emptyArgIndex;
    private static int sizeMaskA;
    private static long ignoreSeedM;
    private static int alreadyIgnoredCode;
    private static int ignoredFlagCode;
    private static int selfMaskA;
    private static int wildcardFlagB;
    private static int wildcardFlagA;
    private static int permissionMaskC;
    private static long ignoreSeedD;
    private static long ignoreSeedB;
    private static int ignoreMaskA;
    private static long ignoreSeedA;
    private static long ignoreSeedL;
    private static int visibleFlagA;
    private static int permissionFlagA;
    private static int permissionMaskA;
    private static int allBitsMaskC;
    private static long ignoreSeedF;
    private static int permissionMaskB;
    private static long ignoreSeedE;
    private static long ignoreSeedJ;
    private static int selfFlagB;
    private static int selfMaskB;
    private static int selfFlagA;
    private static int encryptedTotal;
    private static int encryptedCount;
    private static long stringKeySeed;
    /**
     * Per-index cache of decrypted texts, filled lazily by a(). A null slot means the entry has
     * not been decrypted yet.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertexts written by getMessages during class initialization. a() decodes and
     * decrypts them on demand.
     */
    private static String[] encryptedStrings;

    /** Whether the player holds the permission that no one may ignore (the proxy link tells the other servers). */
    static boolean isUnignorable(Player player) {
        // Uses the same index and seed as the check in execute, so both places test one and the
        // same permission.
        return player.hasPermission(stringSite9(sizeMaskA, ignoreSeedM));
    }

    public IgnoreCommand() {
        // Fetches the command name through call-site cell 0. The mask is ANDed with 0, so index 0
        // is always requested.
        super(stringSite0(0 & allBitsMask, keySeedMask));
        silent();
        // stringCount is 1, so this single-slot array holds the alias written at zeroIndex 0.
        String[] commandAliases = new String[stringCount];
        commandAliases[zeroIndex] = stringSite1(maxSignBit & minBitMask, ignoreSeedI);
        addAliases(commandAliases);
        setPrefix(stringSite2(maxBitMask, ignoreSeedH));
    }

    /**
     * Builds tab-completion candidates from proxy players and local online players. Collecting
     * them into a HashSet drops a name that appears in both sources.
     */
    @Override
    protected List<String> resolveTargets(CommandSender2 sender, String s, String[] args) {
        // Only ChatUser senders get suggestions. Any other sender gets null instead of a list.
        if (!(sender instanceof ChatUser)) return null;
        Player player = (Player) sender.provide();
        String ownName = sender.getName();
        Set<String> names = new HashSet<>();
        // Proxy names are added only while the proxy is enabled and the refresher's mode equals
        // selfMaskA. Otherwise suggestions come from this server alone.
        if (ChannelRegistry.isProxyEnabled() && scheduler.getChatRefresher().getMode() == selfMaskA) {
            names.addAll(scheduler.getMessageListener().getPlayersByUuid().values().stream()
                    .map(ChatChannel::getName)
                    .filter(name -> {
                        // A proxy name that matches a local player is checked against visibility.
                        // If the sender cannot see that player, the player holds the first
                        // permission and the sender lacks the second, the name is hidden:
                        // selfFlagB is 0, so the filter returns false.
                        Player p = scheduler.getScheduler().getPlayerExact(name);
                        if (p != null && !player.canSee(p) && p.hasPermission(stringSite3(permissionMaskA & allBitsMaskC, ignoreSeedF)) && !player.hasPermission(stringSite4(permissionMaskB, ignoreSeedE ^ ignoreSeedJ))) {
                            return selfFlagB != 0;
                        }
                        // selfMaskB is 1 and selfFlagA is 0, so every other proxy name is kept and
                        // the sender's own name is dropped.
                        return !ownName.equals(name) ? (selfMaskB & 1) != 0 : (selfFlagA & 1) != 0;
                    })
                    .collect(Collectors.toSet()));
        }
        // visibleFlagA is 1 and permissionFlagA is 0. A local player is listed when the sender can
        // see them, when they lack the hiding permission, or when the sender holds the bypass
        // permission. wildcardFlagB is 1 and wildcardFlagA is 0, so the sender's own name is
        // dropped here too.
        names.addAll(Bukkit.getOnlinePlayers().stream()
                .filter(p -> (player.canSee(p) || !p.hasPermission(stringSite5(permissionMaskC, ignoreSeedD ^ ignoreSeedB)) || player.hasPermission(stringSite6(ignoreMaskA, ignoreSeedA ^ ignoreSeedL))) ? (visibleFlagA & 1) != 0 : (permissionFlagA & 1) != 0)
                .map(OfflinePlayer::getName)
                .filter(name -> !ownName.equals(name) ? (wildcardFlagB & 1) != 0 : (wildcardFlagA & 1) != 0)
                .collect(Collectors.toSet()));
        // Copies the merged set into a list and hands it, with the typed args, to
        // PrefixFilter.filterByPrefix.
        return PrefixFilter.filterByPrefix(new ArrayList<>(names), args);
    }

    // Decrypts and caches the string at the given index; the call-site bootstrap looks this method up by name.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants, and the result becomes the eight DES
        // key bytes.
        long keyBits = key ^ 0x3aL ^ 0x65235f20b612dd36L;
        // Decrypts at most once per index in the normal case. Two threads that both see null each
        // decrypt the same ciphertext and store an equal string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // A failure to create the cipher or key factory is wrapped in an unchecked
                // exception, so callers never see a checked exception from setup.
                throw new RuntimeException(CipherErrorText.unmask("", (byte) 3, 67));
            }
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; ++i)
                bytes[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            // The IV is eight zero bytes, so decryption depends only on the key derived from the
            // seed.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    // Fills the table of encrypted strings.
    private static void getMessages() {
        try {
            // getMessages derives a key the same way as a(), but the loop below only stores Base64
            // text. The cipher set up here is not used to fill the table.
            stringKeySeed = 7569680242187927071L;
            long keyBits = stringKeySeed ^ 0x65235f20b612dd36L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; ++i) {
                bytes[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // With groupCount at 1 the loop makes one pass, and the group-0 branch writes all ten
            // slots of encryptedStrings.
            int groupCount = 1;

            for (int group = 0; group < groupCount; ++group) {
                switch (group) {
                    case 0:
                        encryptedStrings[0] = StringCipherE.restore("", (byte) 86, 70);
                        encryptedStrings[1] = BootstrapErrorText.decode("", (byte) 86, 65);
                        encryptedStrings[2] = StringDecoderP.unmask("", (byte) 86, 67);
                        encryptedStrings[3] = StringDecoderP.restore("", (byte) 86, 70);
                        encryptedStrings[4] = StringCipherB.decode("", (byte) 86, 65);
                        encryptedStrings[5] = HexStringDecoder.decode("", (byte) 86, 65);
                        encryptedStrings[6] = StringCipherC.decipher("", (byte) 86, 66);
                        encryptedStrings[7] = ErrorMessageDecoderTwo.restore("", (byte) 86, 70);
                        encryptedStrings[8] = DesStringDecoder.unmask("", (byte) 86, 67);
                        encryptedStrings[9] = ErrorMessageDecoderOne.decode("", (byte) 86, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringCipherM.unscramble("", (byte) 86, 68);
                        encryptedStrings[1] = HexStringDecoder.decipher("", (byte) 86, 66);
                        encryptedStrings[2] = StringDecoderP.unmask("", (byte) 86, 67);
                        encryptedStrings[3] = SuffixDecoder.unscramble("", (byte) 86, 68);
                        encryptedStrings[4] = StringCipherM.decipher("", (byte) 86, 66);
                        encryptedStrings[5] = StringCipherM.unmask("", (byte) 86, 67);
                        encryptedStrings[6] = StringDecoderC.decipher("", (byte) 86, 66);
                        encryptedStrings[7] = PackedStringDecoder.unpack("", (byte) 86, 69);
                        encryptedStrings[8] = DescriptorDecoder.unpack("", (byte) 86, 69);
                        encryptedStrings[9] = PackedStringDecoder.unpack("", (byte) 86, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderSeven.decode("", (byte) 86, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = HexStringDecoder.unscramble("", (byte) 86, 68);
                }
            }

        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped, so a failure here aborts class
            // initialization with its real type.
            throw rethrow(thrown);
        }
    }

    /**
     * Toggles the target in the sender's ignore map. Each early return sends exactly one message
     * and changes nothing.
     */
    @Override
    protected void execute(CommandSender2 sender, String s, String[] args) {
        if (!(sender instanceof ChatUser)) {
            // emptyArgCount is 0, so the message is formatted with an empty argument array.
            sender.sendMessage(Messages.NOT_PLAYER.format(new Object[emptyArgCount]));
            return;
        }
        // expectedArgCount is 1. Any other count sends a usage line made of two table strings
        // around the lowercased command label.
        if (args.length != expectedArgCount) {
            sender.sendMessage(stringSite7(maxArgsMask & allBitsMaskB, ignoreSeedG) + s.toLowerCase() + stringSite8(argMaskA, ignoreSeedK ^ ignoreSeedC));
            return;
        }
        String playerName = args[argIndexTwo];
        // The self check ignores case, so "/ignore alex" sent by "Alex" is refused.
        if (playerName.equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(Messages.SELF.format(new Object[emptyArgIndex]));
            return;
        }
        ChatUser chatUser = (ChatUser) sender;
        MoneyCharge chatSession = MoneyCharge.requireInstance(chatUser);
        // The map is changed in place below, so the toggle acts on whatever map the settings
        // object returns.
        Map<UUID, PlayerIdentity> ignoreList = chatSession.getSettings().getIgnoredPlayers();
        UUID uuid = null;
        // An exact-name online player is the first source for the UUID.
        Player player = scheduler.getScheduler().getPlayerExact(playerName);
        if (player != null) {
            uuid = player.getUniqueId();
            // A target with the unignorable permission is refused before any lookup or change.
            // alreadyIgnoredCode is 0, so the message has no arguments.
            if (player.hasPermission(stringSite9(sizeMaskA, ignoreSeedM))) {
                sender.sendMessage(Messages.ALREADY_IGNORED.format(new Object[alreadyIgnoredCode]));
                return;
            }
        }
        // The second source is the proxy listener's map keyed by lowercased name. The listener may
        // be null when no proxy link exists.
        if (uuid == null) {
            ChatMessageListener listener = scheduler.getMessageListener();
            if (listener != null) {
                ChatChannel user = listener.getPlayersByName().get(playerName.toLowerCase());
                if (user != null) {
                    uuid = user.getUuid();
                    // An active proxy entry is refused with the same message as the permission
                    // check above.
                    if (user.isActive()) {
                        sender.sendMessage(Messages.ALREADY_IGNORED.format(new Object[ignoredFlagCode]));
                        return;
                    }
                }
            }
        }
        // The last source is the sender's own stored settings page. A name the sender ignored
        // earlier can then be resolved, and so un-ignored, while that player is offline and off
        // the proxy.
        if (uuid == null) {
            // The supplier returns null, so a missing page leaves the UUID unresolved instead of
            // creating a page.
            ChatSettings3 chatSettingsHolder = scheduler.getDatabase().loadPage(chatUser.getUniqueId(), () -> null);
            if (chatSettingsHolder != null) {
                Optional<PlayerIdentity> playerIdentity = chatSettingsHolder.getIgnoredPlayers().values().stream().filter(id -> playerName.equalsIgnoreCase(id.getName())).findFirst();
                if (playerIdentity.isPresent()) {
                    uuid = playerIdentity.get().getUuid();
                }
            }
        }
        // No source matched, so the sender is told the name was not found.
        if (uuid == null) {
            sender.sendMessage(Messages.NOT_FOUND.format(new Object[]{playerName}));
            return;
        }
        // Keyed by UUID, so a renamed player is still matched. For example, if Alex already has
        // Steve's UUID in the map, "/ignore Steve" removes it and sends UNIGNORED. A second run
        // adds it again with the name as typed.
        if (ignoreList.containsKey(uuid)) {
            ignoreList.remove(uuid);
            sender.sendMessage(Messages.UNIGNORED.format(new Object[]{playerName}));
        } else {
            ignoreList.put(uuid, new PlayerIdentity(uuid, playerName));
            sender.sendMessage(Messages.IGNORED.format(new Object[]{playerName}));
        }
    }

    // Bootstrap that binds each string call site to the decrypting method.
    private static Object bootstrap2(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(IgnoreCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChunkStringDecoder.decipher("", (byte) 15, 66), IgnoreCommand.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // Wraps any lookup failure with the requested name and type in the message, so a
            // broken link reports which site failed.
            throw new RuntimeException(DesStringDecoder.unscramble("", (byte) 15, 68) + name + ErrorMessageDecoderOne.unmask("", (byte) 15, 67) + type.toString(), exception);
        }
    }

    static {
        // The fields are assigned before the arrays are created, and getMessages runs last because
        // it writes into encryptedStrings. Moving that call earlier would index a null array.
        allBitsMask = Integer.reverse(-1);
        keySeedMask = Long.reverse(-6593578470283464554L);
        stringCount = 262144 >>> 178 | 262144 << -178;
        zeroIndex = (0 >>> 214 | 0 << -214) & ~0;
        maxSignBit = Integer.reverse(Integer.MIN_VALUE);
        minBitMask = (-1 >>> 154 | -1 << ~154 + 1) & ~0;
        ignoreSeedI = Long.reverse(-6593578470283464554L);
        maxBitMask = Integer.reverse(1073741824);
        ignoreSeedH = Long.reverse(-6593578470283464554L);
        emptyArgCount = Integer.reverse(0);
        expectedArgCount = (512 >>> 201 | 512 << ~201 + 1) & ~0;
        maxArgsMask = 48 >>> 100 | 48 << ~100 + 1;
        allBitsMaskB = Integer.reverse(-1);
        ignoreSeedG = Long.reverse(-6593578470283464554L);
        argMaskA = Integer.reverse(536870912);
        ignoreSeedK = Long.reverse(-540740571097517930L);
        ignoreSeedC = Long.reverse(6629298651489370112L);
        argIndexTwo = 0 >>> 66 | 0 << -66;
        emptyArgIndex = (0 >>> 28 | 0 << -28) & ~0;
        sizeMaskA = 1310720 >>> 82 | 1310720 << ~82 + 1;
        ignoreSeedM = Long.reverse(-6593578470283464554L);
        alreadyIgnoredCode = 0 >>> 83 | 0 << ~83 + 1;
        ignoredFlagCode = Integer.reverse(0);
        selfMaskA = Integer.reverse(-1879048192);
        wildcardFlagB = Integer.reverse(Integer.MIN_VALUE);
        wildcardFlagA = Integer.reverse(0);
        permissionMaskC = Integer.reverse(1610612736);
        ignoreSeedD = Long.reverse(-540740571097517930L);
        ignoreSeedB = Long.reverse(6629298651489370112L);
        ignoreMaskA = Integer.reverse(-536870912);
        ignoreSeedA = Long.reverse(-540740571097517930L);
        ignoreSeedL = Long.reverse(6629298651489370112L);
        visibleFlagA = (262144 >>> 50 | 262144 << ~50 + 1) & ~0;
        permissionFlagA = Integer.reverse(0);
        permissionMaskA = (524288 >>> 176 | 524288 << -176) & ~0;
        allBitsMaskC = -1 >>> 223 | -1 << -223;
        ignoreSeedF = Long.reverse(-6593578470283464554L);
        permissionMaskB = Integer.reverse(-1879048192);
        ignoreSeedE = Long.reverse(-540740571097517930L);
        ignoreSeedJ = Long.reverse(6629298651489370112L);
        selfFlagB = Integer.reverse(0);
        selfMaskB = (8 >>> 99 | 8 << ~99 + 1) & ~0;
        selfFlagA = (0 >>> 177 | 0 << -177) & ~0;
        // 1342177280 is 0x50000000. Reversing its bits gives 10, and rotating 320 right by 229
        // (mod 32 = 5) also gives 10, so both tables hold the ten entries that getMessages writes.
        encryptedTotal = Integer.reverse(1342177280);
        encryptedCount = 320 >>> 229 | 320 << ~229 + 1;
        decryptedStrings = new String[encryptedTotal];
        encryptedStrings = new String[encryptedCount];
        getMessages();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use through the shared bootstrap handle and stringType. A LinkageError
     * is stored too, so every later call rethrows the same error instead of retrying.
     */
    private static String stringSite0(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(0, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(0, (Object)null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String shape, which site() has already
            // checked against stringType().
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle that every stringSiteN passes to site(). A
     * reflective failure is turned into a LinkageError before it is stored.
     */
    private static MethodHandle bootstrapHandle() {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(IgnoreCommand.class, "", bootstrapType()), (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(1, (Object)null, IgnoreCommand.CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(1, (Object)null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Identical to stringSite0 except that it uses cell 2. Cell 1 is reserved for the bootstrap
     * handle.
     */
    private static String stringSite1(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(2, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(2, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Matches the standard bootstrap shape: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The call-site type (int, long)String, which matches the mask and seed pairs the helpers
     * receive.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 3 carries the command prefix string.
     */
    private static String stringSite2(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(3, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(3, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4 carries the permission a hidden proxy player must hold to be left out of suggestions.
     */
    private static String stringSite3(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(4, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(4, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5 carries the permission that lets the sender still see those hidden proxy players.
     */
    private static String stringSite4(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(5, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(5, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6 carries the hiding permission checked for local online players.
     */
    private static String stringSite5(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(6, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(6, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7 carries the bypass permission checked on the sender for local players.
     */
    private static String stringSite6(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(7, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(7, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8 supplies the text placed before the command label in the usage message.
     */
    private static String stringSite7(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(8, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(8, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9 supplies the text placed after the command label in the usage message.
     */
    private static String stringSite8(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(9, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(9, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10 is the unignorable permission shared by isUnignorable and execute.
     */
    private static String stringSite9(int mask, long seed) {
        IgnoreCommand.CallSiteLinkage linked = (IgnoreCommand.CallSiteLinkage)IgnoreCommand.CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = IgnoreCommand.CallSiteLinkage.keep(10, IgnoreCommand.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = IgnoreCommand.CallSiteLinkage.keep(10, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw IgnoreCommand.CallSiteLinkage.pass(thrown);
        }
    }

    // Lazily links and caches the call sites and the bootstrap handle used above.
    private static final class CallSiteLinkage {
        /**
         * Eleven cells: 0 and 2 to 10 hold the string call sites, and 1 holds the bootstrap
         * handle. Entries are written once and never cleared.
         */
        static final AtomicReferenceArray<IgnoreCommand.CallSiteLinkage> cells = new AtomicReferenceArray(11);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first value stored. A thread that loses a race returns the
         * winner's entry, so every caller sees the same link.
         */
        static IgnoreCommand.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new IgnoreCommand.CallSiteLinkage(value, error));
            return (IgnoreCommand.CallSiteLinkage)cells.get(cell);
        }

        /**
         * A stored error is thrown on every access, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap and accepts only a CallSite whose target type equals arguments[2],
         * the requested type. Errors pass through as they are, and any other throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
         * Accepts only a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. It passes the result through an identity handle of the class in
         * arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns a cause that is already a LinkageError as it is. Otherwise it maps the
         * reflective exception to the matching error, with IncompatibleClassChangeError as the
         * default, and sets the cause, or the exception itself when there is no cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
