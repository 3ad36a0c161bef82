/*
 * Implements a player command that adds or removes another player's entry in the sender's stored
 * entry map, and tab-completes candidate names. Its command name, alias, description, usage text
 * and permission nodes are not literals. Each comes from a decodeX method that links a
 * MutableCallSite through bootstrap method c to static method a, which DES-decrypts a Base64
 * string from properties and caches the plaintext in cipherKey. The static initializer must run
 * first, because it sets every index and seed field, sizes both arrays to ten and fills
 * properties. CallSiteCache keeps each linked call site, or its linkage failure, per cell, and
 * only the first stored result is used.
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

public class MessageCommand extends ChatService<nChat> {

    /**
     * Integer.reverse(0) is 0, so the command name is read from properties slot 0. Being set in
     * its declaration, the value is ready before the static block runs.
     */
    private static int baseIndex = Integer.reverse(0);

    /**
     * XORed together to form the seed the constructor passes for the command name; the values are
     * assigned in the static block.
     */
    private static long encodedStrings;
    private static long cooldownFactor;

    /**
     * The int fields below are set in the static block and serve as properties indexes, array
     * sizes, array slots and 0/1 flags tested with & 1. The long fields are decoder seeds. One
     * field can feed several uses, so trace every read before changing a value.
     */
    private static int intMaskS;
    private static int intMaskG;
    private static int minStateMarker;
    private static long cacheTimeoutNanos;
    private static int intMaskK;
    private static int minStateValue;
    private static int cipherCount;
    private static int maxStateValue;
    private static int intMaskQ;
    private static int bitMaskP;
    private static int bitMaskAg;
    private static int bitMaskL;
    private static long longKeyP;
    private static long keyMaskAr;
    private static long longKeyM;
    private static int sentinelState;
    private static int fullStateMask;
    private static int intMaskC;
    private static int intMaskN;
    private static long longKeyE;
    private static int intMaskR;
    private static int intMaskL;
    private static int idleMarker;
    private static int sizeAw;
    private static long expiryOffset;
    private static int intMaskB;
    private static int bitMaskAs;
    private static int intMaskH;
    private static long keyBase;
    private static int sizeAd;
    private static int keyMaskAu;
    private static long keyMaskAq;
    private static int propertiesSize;
    /**
     * Plaintext cache indexed like properties; a null slot means that index has not been decrypted
     * yet.
     */
    private static String[] cipherKey;
    private static long cacheKeyBase;
    private static int intMaskD;
    private static int intMaskJ;
    private static int finishedFlag;
    private static long bitMaskE;
    private static long longKeyO;
    private static int bitMaskAi;
    private static long defaultMarker;
    /**
     * Base64 ciphertext read by a; initProperties fills slots 0 through 9.
     */
    private static String[] properties;
    private static long longKeyF;
    private static long longKeyI;
    private static int bitMaskAp;
    private static int keyMaskJ;
    private static int bitMaskAf;
    private static long keyMaskAh;
    private static int keyMaskAk;
    private static int cacheSize;

    public MessageCommand() {
        // Decrypts slot 0 for the command name. The JVM runs the static initializer before any
        // constructor, so the seeds and arrays are already set.
        super(decodeCommandName(baseIndex, encodedStrings ^ cooldownFactor));
        enableAsync();
        // keyMaskJ is 1 and bitMaskL is 0, so aliases holds exactly one entry, decrypted from slot
        // 1 (bitMaskP).
        String[] aliases = new String[keyMaskJ];
        aliases[bitMaskL] = decodeAlias(bitMaskP, cacheKeyBase ^ cacheTimeoutNanos);
        addAliases(aliases);
        // fullStateMask is 2, so the description comes from slot 2.
        setDescription(decodeDescription(fullStateMask, keyBase ^ expiryOffset));
    }

    @Override
    protected List<String> complete(ChatTarget msgTarget, String cmd, String[] args) {
        // Only ChatUser senders get completions; any other sender gets null rather than an empty
        // list.
        if (!(msgTarget instanceof ChatUser)) {
            return null;
        }

        Player player = (Player) msgTarget.getHandle();
        String name = msgTarget.getName();
        // A set merges names that appear both in the registry and among online players.
        Set<String> completion = new HashSet<>();

        // names from the player registry
        if (ChannelManager2.isEnabled() && plugin.getSettings().getMode() == sentinelState) {
            // Registry names are added only when ChannelManager2 is enabled and the settings mode
            // equals sentinelState (9). A name is dropped when its online player is hidden from
            // the sender and holds the slot 8 permission while the sender lacks slot 9's (intMaskQ
            // is 0, giving false). Otherwise every name but the sender's own is kept (intMaskR & 1
            // is 1, intMaskS & 1 is 0). A name with no exact online player skips the visibility
            // test.
            completion.addAll(plugin.getPlayerRegistry().getPlayers().values().stream().map(ProxyChatEntry::getName).filter(playerName -> {
                Player playerExact = plugin.getBukkitServer().getPlayerExact(playerName);
                if (playerExact != null && !player.canSee(playerExact) && playerExact.hasPermission(decodeBlockedPermission(intMaskL, longKeyM)) && !player.hasPermission(decodeSeePermission(intMaskN, longKeyO ^ longKeyP))) {
                    return intMaskQ != 0;
                }
                return !name.equals(playerName) ? (intMaskR & 1) != 0 : (intMaskS & 1) != 0;
            }).collect(Collectors.toSet()));
        }

        // Online players pass the same kind of test with slots 6 and 7 (intMaskG & intMaskH is 7 &
        // -1 = 7). A hidden player holding slot 6's permission is dropped unless the sender holds
        // slot 7's (intMaskK & 1 is 0, intMaskJ & 1 is 1).
        completion.addAll(ChatPlayer3.getOnlinePlayers().stream().filter(players -> {
            return !player.canSee(players) && players.hasPermission(decodeSeenPermission(intMaskD, longKeyE ^ longKeyF)) && !player.hasPermission(decodeSpyPermission(intMaskG & intMaskH, longKeyI)) ? (intMaskK & 1) != 0 : (intMaskJ & 1) != 0;
        }).map(OfflinePlayer::getName).filter(playerName -> {
            // The sender's own name is removed here as well, since intMaskB & 1 is 1 and intMaskC
            // & 1 is 0.
            return !name.equals(playerName) ? (intMaskB & 1) != 0 : (intMaskC & 1) != 0;
        }).collect(Collectors.toSet()));

        // The merged set is copied to a list so CompletionFilter can narrow it by prefix against
        // the typed arguments.
        return CompletionFilter.filterByPrefix(new ArrayList<>(completion), args);
    }

    @Override
    protected void perform(ChatTarget msgTarget, String cmd, String[] args) {
        // sizeAd is 0, so the players-only message is formatted with an empty argument array.
        if (!(msgTarget instanceof ChatUser)) {
            msgTarget.sendMessage(Messages.PLAYERS_ONLY.format(new Object[sizeAd]));
            return;
        }

        // bitMaskAf is 1, so exactly one argument is accepted. The usage line joins slot 3 text
        // (bitMaskAg), the lowercased command label and slot 4 text (bitMaskAi).
        if (args.length != bitMaskAf) {
            msgTarget.sendMessage(decodeUsagePrefix(bitMaskAg, keyMaskAh) + cmd.toLowerCase() + decodeUsageSuffix(bitMaskAi, defaultMarker));
            return;
        }

        // keyMaskAk is 0, so the single argument is the target name. The case-insensitive check
        // rejects self-targeting before any lookup runs.
        String targetName = args[keyMaskAk];
        if (targetName.equalsIgnoreCase(msgTarget.getName())) {
            msgTarget.sendMessage(Messages.SELF_TARGET.format(new Object[idleMarker]));
            return;
        }

        ChatUser user = (ChatUser) msgTarget;
        // The toggle at the end mutates this map directly.
        Map<UUID, ChatLogEntry> messages = ChannelManager.getProfile(user).getData().getEntries();

        // The target UUID is resolved in three stages, each tried only while it is still null: the
        // exact online name, then the registry by lowercased name, then names stored in the user's
        // cached data record.
        UUID targetUniqueId = null;
        Player targetPlayer = plugin.getBukkitServer().getPlayerExact(targetName);
        if (targetPlayer != null) {
            targetUniqueId = targetPlayer.getUniqueId();
            // An online target holding the slot 5 permission (bitMaskAp) is refused. Once the UUID
            // is set here the registry stage is skipped, so the registry's exempt flag is never
            // consulted for an online target.
            if (targetPlayer.hasPermission(decodeAdminPermission(bitMaskAp, keyMaskAq ^ keyMaskAr))) {
                msgTarget.sendMessage(Messages.TARGET_EXEMPT.format(new Object[bitMaskAs]));
                return;
            }
        }

        if (targetUniqueId == null) {
            PlayerRegistry playerRegistry = plugin.getPlayerRegistry();
            // The registry may be null, in which case this stage is skipped. Its name map is
            // looked up with the lowercased target name.
            if (playerRegistry != null) {
                ProxyChatEntry proxyChatEntry = playerRegistry.getPlayersByName().get(targetName.toLowerCase());
                if (proxyChatEntry != null) {
                    targetUniqueId = proxyChatEntry.getUniqueId();
                    if (proxyChatEntry.isExempt()) {
                        msgTarget.sendMessage(Messages.TARGET_EXEMPT.format(new Object[finishedFlag]));
                        return;
                    }
                }
            }
        }

        if (targetUniqueId == null) {
            // The lookup passes a loader that returns null, and a null record skips this stage.
            // Otherwise the first stored entry whose name matches case-insensitively supplies the
            // UUID, so a name that is neither online nor in the registry can still be resolved.
            UserDataRecord chatLog = plugin.getUserDataCache().get(user.getId(), () -> null);
            if (chatLog != null) {
                Optional<ChatLogEntry> optional = chatLog.getEntries().values().stream().filter(entry -> targetName.equalsIgnoreCase(entry.getName())).findFirst();
                if (optional.isPresent()) {
                    targetUniqueId = optional.get().getUniqueId();
                }
            }
        }

        if (targetUniqueId == null) {
            // keyMaskAu is 1 and cacheSize is 0, so the not-found message gets the typed name as
            // its only argument.
            Object[] formatArgs = new Object[keyMaskAu];
            formatArgs[cacheSize] = targetName;
            msgTarget.sendMessage(Messages.PLAYER_NOT_FOUND.format(formatArgs));
            return;
        }

        // An existing entry for the UUID is removed; otherwise a new ChatLogEntry is stored with
        // the UUID and the name as typed. Both replies receive the name in slot 0 of a one-element
        // array (sizeAw and minStateMarker are 1; maxStateValue and minStateValue are 0).
        if (messages.containsKey(targetUniqueId)) {
            messages.remove(targetUniqueId);
            Object[] formatArgs = new Object[sizeAw];
            formatArgs[maxStateValue] = targetName;
            msgTarget.sendMessage(Messages.ENTRY_REMOVED.format(formatArgs));
        } else {
            messages.put(targetUniqueId, new ChatLogEntry(targetUniqueId, targetName));
            Object[] formatArgs = new Object[minStateMarker];
            formatArgs[minStateValue] = targetName;
            msgTarget.sendMessage(Messages.ENTRY_ADDED.format(formatArgs));
        }
    }

    /**
     * Decrypts properties[index] on first use and stores the plaintext in cipherKey[index], so
     * later calls return the stored string without touching a cipher. The key is (param ^ 1) XOR a
     * fixed mask. A caller passing a value already XORed with 1, such as encodedStrings ^
     * cooldownFactor, therefore gets its reversed constant back before the mask applies. Key-spec,
     * init and decryption exceptions propagate as declared.
     */
    private static String a(int index, long param) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = (param ^ 0x1) ^ 0xfba6828ab1052e07L;
        if (cipherKey[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // The transformation is DES in CBC mode with PKCS5 padding. Failure to obtain the
                // cipher or the key factory is wrapped in a RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g'}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{'D', 'E', 'S'}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder15.A("\u00e8\u00f5\u00f4\u00b7\u00f7\u00f3\u00ee\u00f7\u0102\u00f1\u00be\u00f3\u00f9\u00f3\u0107\u00c3\u045c\u0439\u045c\u045b\u045f\u0455\u0450\u0457\u0440\u045a\u0454\u0468\u045f", (byte) 3, 65));
            }
            // Splits the long into eight bytes, most significant first: byte i is (key << 8*i) >>>
            // 56. For example, 0x0102030405060708L yields 1, 2, 3, 4, 5, 6, 7, 8.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << i * 8) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded, decrypted and read as UTF-8, so the matching properties
            // slot must already have been filled by initProperties.
            cipherKey[index] = new String(cipher.doFinal(Base64.getDecoder().decode(properties[index])), StandardCharsets.UTF_8);
        }
        return cipherKey[index];
    }

    /**
     * Fills properties with Base64 ciphertext during class initialization. Any Throwable is
     * rethrown unchanged through rethrow, so a failure here aborts initialization of the class.
     */
    private static void initProperties() {
        try {
            bitMaskE = (-1645262477888982407L);
            long key = bitMaskE ^ 0xfba6828ab1052e07L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g'}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{'D', 'E', 'S'}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << i * 8) >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // count is 1, so the loop runs once with i2 = 0 and case 0 assigns all ten slots,
            // matching propertiesSize.
            int count = 1;
            for (int i2 = 0; i2 < count; i2++) {
                switch (i2) {
                    case 0:
                        properties[0] = StringDecoder5.C("\u0447\u0458\u0468\u0449\u0456\u044a\u0461\u0464\u0443\u0481\u044e\u044b", (byte) 26, 67);
                        properties[1] = StringDecoderA.B("\u010d\u0122\u011b\u0105\u0105\u0127\u0129\u00e5\u0125\u0103\u0124\u00fb", (byte) 26, 66);
                        properties[2] = StringDecoder5.B("\u0100\u00fd\u010c\u00ee\u0108\u012c\u0110\u012e\u012f\u0132\u00f6\u00f7\u012e\u0103\u0139\u0134\u010e\u010b\u0133\u00fe\u013e\u0110\u0102\u0118\u0101\u013a\u0144\u0124\u013a\u0122\u0120\u014c\u010c\u0103\u013e\u0107\u0120\u012c\u0108\u0131\u0124\u0114\u0150\u011b", (byte) 26, 66);
                        properties[3] = StringDecoderA.B("\u00e6\u0105\u010a\u011f\u0104\u0128\u010f\u0108\u012e\u00f4\u0124\u0105\u00ee\u0128\u010f\u0104\u012a\u011e\u00f9\u00f7\u010c\u013f\u0106\u0107", (byte) 26, 66);
                        properties[4] = StringDecoderThree.C("\u0452\u046b\u0459\u0435\u043f\u043b\u0434\u047e\u0456\u0440\u045e\u045b\u0440\u0461\u0458\u045a\u0484\u0461\u0487\u0470\u045d\u047f\u0456\u0457", (byte) 26, 67);
                        properties[5] = TextDecoder.C("\u044b\u044f\u046e\u043f\u0479\u0476\u0459\u0452\u0459\u0472\u0457\u0444\u0464\u0453\u0444\u0445\u0449\u0475\u045f\u044d\u048b\u047a\u0481\u0486\u0471\u0493\u0474\u046b\u048c\u0471\u0454\u0498", (byte) 26, 67);
                        properties[6] = StringDecoderF.D("\u044b\u044f\u046e\u043f\u0479\u0476\u0459\u0452\u0459\u0472\u0456\u043f\u0480\u0483\u0446\u0483\u047a\u0468\u0465\u0467\u0482\u0448\u0462\u0471\u0464\u047d\u048b\u0471\u0496\u0471\u0450\u046c", (byte) 26, 68);
                        properties[7] = StringDecoder1.C("\u044b\u044f\u046e\u043f\u0479\u0476\u0459\u0452\u0459\u0472\u0456\u043f\u0480\u0483\u0446\u0483\u047a\u0468\u0465\u0467\u0482\u0448\u0462\u0471\u0464\u047d\u048b\u0471\u0496\u0471\u0450\u046c", (byte) 26, 67);
                        properties[8] = DescriptorCodec.E("\u051e\u0522\u0541\u0512\u054c\u0549\u052c\u0525\u052c\u0545\u0529\u0512\u0553\u0556\u0519\u0556\u054d\u053b\u0538\u053a\u0555\u051b\u0535\u0544\u0537\u0550\u055e\u0544\u0569\u0544\u0523\u053f", (byte) 26, 69);
                        properties[9] = SymbolDecoder.C("\u044b\u044f\u046e\u043f\u0479\u0476\u0459\u0452\u0459\u0472\u0456\u043f\u0480\u0483\u0446\u0483\u047a\u0468\u0465\u0467\u0482\u0448\u0462\u0471\u0464\u047d\u048b\u0471\u0496\u0471\u0450\u046c", (byte) 26, 67);
                        break;
                    case 1:
                        properties[0] = ByteStringDecoder.F("\u0550\u050b\u0520\u050d\u054e\u0542\u0534\u0548\u0542\u054b\u050f\u054f\u055c\u0528\u0554\u051a\u051a\u0535\u0559\u055f\u051b\u053c\u0529\u052a", (byte) 26, 70);
                        properties[1] = ByteStringDecoder.C("\u046f\u0438\u046d\u043e\u046e\u0458\u0441\u0439\u043f\u0474\u044e\u0451\u0465\u047b\u047e\u0442\u047f\u045b\u0448\u046d\u0468\u0469\u0456\u0457", (byte) 26, 67);
                        properties[2] = StringDecoder1.E("\u0523\u0520\u052f\u0511\u052b\u054f\u0533\u0551\u0552\u0555\u0519\u051a\u0551\u0526\u055c\u0557\u0531\u052e\u0556\u0521\u0561\u0533\u0525\u053b\u0524\u055d\u0567\u0547\u055d\u0545\u0543\u056f\u053a\u0542\u0528\u0549\u0572\u0530\u0545\u0531\u0557\u0578\u0577\u053e", (byte) 26, 69);
                        properties[3] = StringDecoder18.C("\u0436\u0455\u045a\u046f\u0454\u0478\u045f\u0458\u047e\u0444\u0476\u043d\u045b\u0474\u045a\u0483\u044c\u0479\u0477\u048e\u0486\u048f\u0456\u0457", (byte) 26, 67);
                        properties[4] = StringDecoder13.E("\u0525\u053e\u052c\u0508\u0512\u050e\u0507\u0551\u0529\u0513\u0533\u0546\u052d\u0555\u0526\u055b\u0550\u0528\u051d\u053e\u054c\u052c\u0529\u052a", (byte) 26, 69);
                        properties[5] = StringDecoderO.C("\u044b\u044f\u046e\u043f\u0479\u0476\u0459\u0452\u0459\u0472\u0457\u0444\u0464\u0453\u0444\u0445\u0449\u0475\u045f\u044d\u048b\u0472\u0492\u048a\u0463\u0471\u0470\u0490\u0467\u049a\u0468\u048e", (byte) 26, 67);
                        properties[6] = ByteStringDecoder.E("\u051e\u0522\u0541\u0512\u054c\u0549\u052c\u0525\u052c\u0545\u0529\u0512\u0553\u0556\u0519\u0556\u054d\u053b\u0538\u053a\u0555\u0516\u0537\u0552\u0564\u0520\u054a\u0555\u053a\u0563\u0529\u0557", (byte) 26, 69);
                        properties[7] = StringDecoder1.C("\u044b\u044f\u046e\u043f\u0479\u0476\u0459\u0452\u0459\u0472\u0456\u043f\u0480\u0483\u0446\u0483\u047a\u0468\u0465\u0467\u0482\u0443\u0482\u0465\u0464\u0447\u0481\u0451\u0475\u0472\u0474\u046c", (byte) 26, 67);
                        properties[8] = LiteralDecoder.B("\u00fb\u00ff\u011e\u00ef\u0129\u0126\u0109\u0102\u0109\u0122\u0106\u00ef\u0130\u0133\u00f6\u0133\u012a\u0118\u0115\u0117\u0132\u00fc\u011e\u011d\u0143\u010f\u00ff\u0106\u0131\u0102\u011e\u0117", (byte) 26, 66);
                        properties[9] = StringDecoderB.F("\u051e\u0522\u0541\u0512\u054c\u0549\u052c\u0525\u052c\u0545\u0529\u0512\u0553\u0556\u0519\u0556\u054d\u053b\u0538\u053a\u0555\u0523\u053e\u0564\u0559\u0566\u0545\u056b\u0560\u0568\u0546\u052e", (byte) 26, 70);
                        break;
                    case 2:
                        properties[0] = StringDecoderB.B("\u010d\u00e7\u012a\u00ed\u00eb\u012a\u0107\u0126\u00ec\u00ed\u0104\u0126\u0105\u0122\u0115\u0112\u011c\u00ef\u0119\u0129\u0117\u013f\u0106\u0107", (byte) 26, 66);
                        break;
                    case 4:
                        properties[0] = StringDecoder12.D("\u0434\u0439\u0477\u043b\u046e\u045c\u047c\u047a\u043d\u0458\u0486\u045a\u0440\u0455\u0445\u0462\u0467\u0482\u0461\u048a\u0486\u0459\u0456\u0457", (byte) 26, 68);
                        break;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Bootstrap for the decoder call sites. It finds static method a on this class, adapts it with
     * asType to the requested type ((int, long) -> String from decoderType) and wraps it in a
     * MutableCallSite. The name argument is used only in the error text; any failure becomes a
     * RuntimeException carrying the name and type.
     */
    private static Object c(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(MessageCommand.class, new String(new byte[]{'a'}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder5.D("\u04a9\u04cb\u04cd\u04ad\u04d1\u04f0\u04e8\u04fe\u04ea\u04b9\u04f7\u04ed\u04fb\u04f5\u04be\u04e3\u0505\u0504\u04fc\u0502\u04fc\u04d1", (byte) 68, 68), MessageCommand.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderE.A("\u016a\u0177\u0176\u0139\u0179\u0175\u0170\u0179\u0184\u0173\u0140\u0175\u017b\u0175\u0189\u0145\u04de\u04bb\u04de\u04dd\u04e1\u04d7\u04d2\u04d9\u04c2\u04dc\u04d6\u04ea\u04e1\u015e", (byte) 68, 65) + name + StringDecoderA.C("\u04bb", (byte) 68, 67) + type.toString(), e);
        }
    }

    static {
        // Sets every index, size and seed that the constructor, complete and perform read. The
        // values only take effect through the decoders, so each one pairs with a properties slot
        // or an array position named in those methods.
        encodedStrings = Long.reverse(-7039226468586793833L);
        cooldownFactor = 1L;
        keyMaskJ = 1;
        bitMaskL = 0;
        bitMaskP = 1;
        cacheKeyBase = Long.reverse(-7039226468586793833L);
        cacheTimeoutNanos = 1L;
        fullStateMask = 2;
        keyBase = Long.reverse(-7039226468586793833L);
        expiryOffset = 1L;
        sizeAd = 0;
        bitMaskAf = 1;
        bitMaskAg = 3;
        keyMaskAh = Long.reverse(2184145568267981975L);
        bitMaskAi = 4;
        defaultMarker = Long.reverse(2184145568267981975L);
        keyMaskAk = 0;
        idleMarker = 0;
        bitMaskAp = 5;
        keyMaskAq = Long.reverse(-7039226468586793833L);
        keyMaskAr = 1L;
        bitMaskAs = 0;
        finishedFlag = 0;
        keyMaskAu = 1;
        cacheSize = 0;
        sizeAw = 1;
        maxStateValue = 0;
        minStateMarker = 1;
        minStateValue = 0;
        sentinelState = 9;
        intMaskB = 1;
        intMaskC = 0;
        intMaskD = 6;
        longKeyE = Long.reverse(-7039226468586793833L);
        longKeyF = 1L;
        intMaskG = 7;
        intMaskH = -1;
        longKeyI = Long.reverse(2184145568267981975L);
        intMaskJ = 1;
        intMaskK = 0;
        intMaskL = 8;
        longKeyM = Long.reverse(2184145568267981975L);
        intMaskN = 9;
        longKeyO = Long.reverse(-7039226468586793833L);
        longKeyP = 1L;
        intMaskQ = 0;
        intMaskR = 1;
        intMaskS = 0;
        // Both arrays get ten slots, one per properties index 0 through 9 that the callers pass.
        // They must exist before initProperties writes into properties and before a reads either
        // array.
        cipherCount = 10;
        propertiesSize = 10;
        cipherKey = new String[cipherCount];
        properties = new String[propertiesSize];
        // Runs last, after every field it and a depend on has been assigned.
        initProperties();
    }

    /**
     * Throws th unchanged. The unchecked cast to T lets a checked Throwable escape without a
     * throws clause, and the RuntimeException return type lets callers write throw rethrow(th) so
     * the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Per-cell holder for either a linked value or the LinkageError raised while linking it. Cell
     * 1 holds the bootstrap MethodHandle, and cells 0 and 2 to 10 each hold one decoder's call
     * site, hence eleven cells.
     */
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object o, LinkageError linkageError) {
            this.value = o;
            this.error = linkageError;
        }

        static CallSiteCache keep(int i, Object o, LinkageError linkageError) {
            // compareAndSet writes only into an empty cell, and the cell is then read back.
            // Threads racing to link the same cell therefore all use whichever result was stored
            // first.
            cells.compareAndSet(i, null, new CallSiteCache(o, linkageError));
            return cells.get(i);
        }

        Object get() {
            // A stored failure is thrown on every use, so a cell that failed to link keeps failing
            // the same way instead of retrying.
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals objArr[2]. Errors pass through unchanged; any other
         * Throwable becomes a BootstrapMethodError, which the decoders catch as a LinkageError and
         * cache.
         */
        static Object site(MethodHandle methodHandle, Object... objArr) {
            Object obj;

            try {
                obj = methodHandle.invokeWithArguments(objArr);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) obj).getTarget().type().equals(objArr[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable bootstrapMethodError) {
                throw new BootstrapMethodError(bootstrapMethodError);
            }

            return (Object) obj;
        }

        /**
         * Requires the handle to take at least two parameters with a Lookup first, then invokes
         * it. The result passes through an identity handle of the class in objArr[2], so a result
         * of the wrong type fails on conversion. Non-Error failures are wrapped in
         * BootstrapMethodError, as in site.
         */
        static Object constant(MethodHandle methodHandle, Object... objArr) {

            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) objArr[2]).invoke(methodHandle.invokeWithArguments(objArr));
            } catch (Error error) {
                throw error;
            } catch (Throwable bootstrapMethodError) {
                throw new BootstrapMethodError(bootstrapMethodError);
            }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError. A LinkageError cause is
         * returned as is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to IllegalAccessError, NoSuchMethodError and NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError. The inner cause, or the exception
         * itself when it has none, is attached.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }

            LinkageError linkageError = new IncompatibleClassChangeError(cause.getMessage());

            if (cause instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(cause.getMessage());
            }
            linkageError.initCause(cause.getCause() != null ? cause.getCause() : cause);

            return linkageError;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            throw (T) th;
        }
    }

    /**
     * Links cell 0 on first use through bootstrapHandle and c, then calls the target with
     * invokeExact. The call's (int, long) -> String shape must match decoderType exactly, or
     * WrongMethodTypeException is thrown. A linking failure is cached in the cell and rethrown by
     * get on every later call.
     */
    private static String decodeCommandName(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(0);
        if (result == null) {
            try {
                result = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e80", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Resolves static method c with bootstrapType once and caches the handle in cell 1. A
     * ReflectiveOperationException is converted by failure, so every later call throws the same
     * LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache result;
        result = CallSiteCache.cells.get(1);
        if (result == null) {
            try {
                result = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(MessageCommand.class,
                        new String(new byte[]{'c'}, StandardCharsets.UTF_8), bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                result = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                result = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle)result.get();
    }

    /**
     * (Lookup, String, MethodType) -> Object, the exact shape of c that findStatic must match.
     */
    private static MethodType bootstrapType() {
        Class<?> tmp[] = new Class<?>[3];
        tmp[0] = MethodHandles.Lookup.class;
        tmp[1] = String.class;
        tmp[2] = MethodType.class;
        return MethodType.methodType(Object.class, tmp);
    }

    /**
     * (int, long) -> String, the type every decoder call site is adapted to in c and invoked with.
     */
    private static MethodType decoderType() {
        Class<?> tmp[] = new Class<?>[2];
        tmp[0] = int.class;
        tmp[1] = long.class;
        return MethodType.methodType(String.class, tmp);
    }

    /**
     * Same link-once pattern on cell 2; the constructor passes bitMaskP, so a decrypts slot 1.
     */
    private static String decodeAlias(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(2);
        if (result == null) {
            try {
                result = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e83", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 3; the constructor passes fullStateMask, which is 2, so the cell number and the
     * decrypted slot differ by one.
     */
    private static String decodeDescription(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(3);
        if (result == null) {
            try {
                result = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e86", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 4 caches the call site, but the index reaching a is the caller's: complete passes
     * intMaskL, which is 8.
     */
    private static String decodeBlockedPermission(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(4);
        if (result == null) {
            try {
                result = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e80", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 5; complete passes intMaskN (9) with seed longKeyO ^ longKeyP.
     */
    private static String decodeSeePermission(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(5);
        if (result == null) {
            try {
                result = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e83", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 6; complete passes intMaskD, which is 6, with seed longKeyE ^ longKeyF.
     */
    private static String decodeSeenPermission(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(6);
        if (result == null) {
            try {
                result = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e80", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 7; complete passes intMaskG & intMaskH, i.e. 7 & -1 = 7, with seed longKeyI.
     */
    private static String decodeSpyPermission(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(7);
        if (result == null) {
            try {
                result = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e83", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 8; perform passes bitMaskAg (3) for the text before the command label.
     */
    private static String decodeUsagePrefix(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(8);
        if (result == null) {
            try {
                result = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e80", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 9; perform passes bitMaskAi (4) for the text after the command label.
     */
    private static String decodeUsageSuffix(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(9);
        if (result == null) {
            try {
                result = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e83", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 10, the last of the eleven; perform passes bitMaskAp (5) with seed keyMaskAq ^
     * keyMaskAr for the exemption check.
     */
    private static String decodeAdminPermission(int index, long seed) {
        CallSiteCache result;
        result = CallSiteCache.cells.get(10);
        if (result == null) {
            try {
                result = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e86", decoderType()), null);
            } catch (LinkageError e) {
                result = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            return (String)((CallSite) result.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
}
