/*
 * Handles private messages between two players on a Bukkit server. onPrivateMessage makes the pair
 * the recipients, runs the plugin's handler and fires the event. Unless the event is cancelled, it
 * then sends components to the sender and the target, updates both reply targets, may play a
 * mention sound and passes a copy to spies. canDeliver runs the pre-send checks in a fixed order
 * and tells the sender why a message was refused. The strings used as timing labels, metadata
 * keys, permission names and a delay key prefix come from helper methods. Each helper passes an
 * index and a key to a call site that is linked on first use and then cached in CallSiteCache.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PrivateMessageEvent$Type;
import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.channel.PrivateChannel;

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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AllArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Lombok generates a constructor that takes every non-static field. plugin is the only one, so
 * instances are created from just the nChat reference.
 */
@AllArgsConstructor
public class PrivateMessageListener2 {

    private static int targetFlag;
    private static int decodedCount;
    private static int vanishMetaKey;
    private static int disabledFlag;
    private static int targetPieceKey;
    private static int spyPieceKey;
    private static long senderMetaKeySalt;
    private static long senderPieceKey;
    private static int targetIndex;
    private static int mentionFlag;
    private static long senderPieceSalt;
    private static long spyPieceSalt;
    /**
     * Filled by initStrings with twelve entries, indexed 0 to 11. a() Base64-decodes and decrypts
     * the entry at the index it is given.
     */
    private static String[] encodedStrings;
    private static int mask;
    /**
     * Evaluates to 2. An int shift uses only the low five bits of its distance, so >>> 201 acts as
     * >>> 9 (1024 becomes 2). << -201 acts as << 23, which moves the single set bit past bit 31
     * and gives 0.
     */
    private static int playerSlots = ((1 << 10) >>> 201 | (1 << 10) << ~201 + 1) & ~0;
    private static int noDenyFlag;
    private static int encodedCount;
    /**
     * Evaluates to 0. The static block sets targetIndex to 1, so the sender and the target fill
     * the two slots of the recipient array.
     */
    private static int senderIndex = ((0) >>> 79 | (0) << ~79 + 1) & ~0;
    private static long targetPieceSalt;
    private static int senderKeyA;
    private static int senderKeyB;
    private static long vanishMetaSalt;
    private static int blockedFlag;
    private static int deliveredFlag;
    private static int spyKeyA;
    private static int vanishMetaName;
    private static long recipientKeyA;
    private static long recipientKeyB;
    private static int senderFlag;
    private static long mentionSalt;
    private static int muteMetaKey;
    private static int allMask;
    private static int spyMask;
    private static int permissionFlag;
    private static long recipientKeyC;
    private static int sendAllowedFlag;
    private static int messageIndexA;
    private static long spyKeyB;
    private static long recipientKeyD;
    /**
     * Starts at 0 and is overwritten by initStrings during class initialization.
     */
    private static long encodedKeySeed = 0L;
    private static int recipientLimit;
    private static long senderKeyC;
    private static int permissionMask;
    private static int senderNoneIndex;
    private static long spyKeyC;
    private static long senderKeyD;
    private static float mentionVolume;
    private static long senderKeyE;
    private static int replyFlag;
    private static int targetNoneIndex;
    private static int recipientSlots;
    private static int failFlag;
    private static long spyKeyD;
    private static int spyIndex;
    private static int spyFlagIndex;
    private static int senderNoneSlot;
    private static int allowedFlag;
    /**
     * Source of the message handler, player manager, server, integrations and economy used by both
     * public methods.
     */
    private final nChat plugin;
    private static long senderKeyF;
    private static int blockedSlots;
    /**
     * Plaintext cache parallel to encodedStrings. A null slot means the entry has not been decoded
     * yet.
     */
    private static String[] decodedStrings;

    // Obfuscated constants used as flags, array indices and string decryption keys.
    static {
        // Integer.reverse mirrors the bit order, so reversing Integer.MIN_VALUE (only bit 31 set)
        // gives 1. spyKeyA, recipientLimit, recipientSlots and sendAllowedFlag also become 1 in
        // this way.
        targetIndex = Integer.reverse(Integer.MIN_VALUE);
        senderKeyA = Integer.reverse(0);
        // The long keys come from Long.reverse of fixed constants. They are only paired by XOR in
        // the calls below and are never used as numbers anywhere else.
        senderPieceKey = Long.reverse(5772029507909957256L);
        senderKeyC = Long.reverse(5332261958806667264L);
        spyKeyA = Integer.reverse(Integer.MIN_VALUE);
        // reverse(-1) is still -1, so ANDing an index with mask or allMask leaves the index
        // unchanged.
        mask = Integer.reverse(-1);
        spyKeyD = Long.reverse(1880919429861848712L);
        // 2^30 mirrored is 2^1, so senderKeyB is 2. It is the index passed for the
        // sender-component timing label.
        senderKeyB = Integer.reverse(1073741824);
        senderPieceSalt = Long.reverse(1880919429861848712L);
        recipientLimit = Integer.reverse(Integer.MIN_VALUE);
        // 198 mod 32 is 6, so 192 >>> 6 is 3. -198 mod 32 is 26, so 192 << 26 overflows to 0. The
        // result is 3.
        targetPieceKey = 192 >>> 198 | 192 << -198;
        recipientKeyA = Long.reverse(5772029507909957256L);
        targetPieceSalt = Long.reverse(5332261958806667264L);
        // 35 mod 32 is 3, so 32 >>> 3 gives 4. 32 << 29 overflows to 0. spyIndex is therefore 4.
        spyIndex = 32 >>> 35 | 32 << -35;
        recipientKeyD = Long.reverse(5772029507909957256L);
        recipientKeyC = Long.reverse(5332261958806667264L);
        // -1610612736 is 0xA0000000; mirrored it is 5. In the same way, vanishMetaName
        // (0x60000000) becomes 6 and muteMetaKey (0xE0000000) becomes 7.
        spyPieceKey = Integer.reverse(-1610612736);
        spyKeyC = Long.reverse(1880919429861848712L);
        vanishMetaName = Integer.reverse(1610612736);
        senderKeyE = Long.reverse(5772029507909957256L);
        senderMetaKeySalt = Long.reverse(5332261958806667264L);
        muteMetaKey = Integer.reverse(-536870912);
        recipientKeyB = Long.reverse(5772029507909957256L);
        spyKeyB = Long.reverse(5332261958806667264L);
        // 2^24 >>> 21 is 8, and 2^24 << 11 overflows to 0, so vanishMetaKey is 8.
        vanishMetaKey = (16777216 >>> 149 | 16777216 << ~149 + 1) & ~0;
        vanishMetaSalt = Long.reverse(1880919429861848712L);
        // 32768 >>> 15 is 1 and the left part overflows, so allowedFlag is 1. That makes the
        // metadata branch of canDeliver return true.
        allowedFlag = 32768 >>> 111 | 32768 << -111;
        // 0x90000000 >>> 28 is 9. Shifting left by 4 drops every set bit, so the value is 9. ANDed
        // with allMask it stays 9.
        permissionMask = -1879048192 >>> 220 | -1879048192 << ~220 + 1;
        allMask = Integer.reverse(-1);
        spyPieceSalt = Long.reverse(1880919429861848712L);
        // 0x50000000 mirrored is 0xA, so permissionFlag is 10.
        permissionFlag = Integer.reverse(1342177280);
        senderKeyF = Long.reverse(5772029507909957256L);
        senderKeyD = Long.reverse(5332261958806667264L);
        recipientSlots = Integer.reverse(Integer.MIN_VALUE);
        senderNoneSlot = (0 >>> 139 | 0 << -139) & ~0;
        // Zero-valued fields such as deliveredFlag, noDenyFlag, blockedFlag, replyFlag, failFlag
        // and disabledFlag become false when canDeliver compares them with 0.
        deliveredFlag = Integer.reverse(0);
        // 128 >>> 7 is 1 and the left shift overflows, so blockedSlots is 1. Every
        // message-argument array built in canDeliver has length 1.
        blockedSlots = 128 >>> 167 | 128 << ~167 + 1;
        senderNoneIndex = (0 >>> 218 | 0 << ~218 + 1) & ~0;
        noDenyFlag = (0 >>> 45 | 0 << -45) & ~0;
        sendAllowedFlag = Integer.reverse(Integer.MIN_VALUE);
        blockedFlag = 0 >>> 82 | 0 << ~82 + 1;
        replyFlag = Integer.reverse(0);
        // 2048 >>> 11 is 1. targetNoneIndex is 0, so the auth message gets the target name in its
        // only slot.
        messageIndexA = 2048 >>> 139 | 2048 << -139;
        targetNoneIndex = Integer.reverse(0);
        failFlag = 0 >>> 54 | 0 << ~54 + 1;
        // 352 >>> 5 is 11 and 352 << 27 overflows, so spyFlagIndex is 11. spyMask is (-1 >>> 31) |
        // (-1 << 1), which is 1 | -2 = -1, so the index stays 11.
        spyFlagIndex = 352 >>> 101 | 352 << -101;
        spyMask = -1 >>> 223 | -1 << -223;
        mentionSalt = Long.reverse(1880919429861848712L);
        // 2^27 >>> 27 is 1, so (mentionFlag & 1) != 0 is true on canDeliver's success branch.
        mentionFlag = 134217728 >>> 219 | 134217728 << ~219 + 1;
        disabledFlag = 0 >>> 166 | 0 << ~166 + 1;
        senderFlag = Integer.reverse(0);
        targetFlag = 0 >>> 236 | 0 << ~236 + 1;
        // 3714 has bits 1, 7, 9, 10 and 11 set. Mirrored, that gives 0x41700000, which as a float
        // has exponent 3 and mantissa 1.875. mentionVolume is therefore 15.0.
        mentionVolume = Float.intBitsToFloat(Integer.reverse(3714));
        // 6144 >>> 9 is 12. encodedCount, the reverse of 0x30000000, is also 12, so both arrays
        // cover the indices 0 to 11 that the helpers use.
        decodedCount = 6144 >>> 201 | 6144 << ~201 + 1;
        encodedCount = Integer.reverse(805306368);
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Has to run after both arrays are allocated, because it writes into encodedStrings.
        initStrings();
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Holds the eight key bytes that DESKeySpec reads from the start of the array.
        byte[] temp = new byte[8];
        // The caller's key is XORed with 82 (the char 0x52) and with the same long constant that
        // initStrings applies to its seed.
        key = ((long) (char) 0x52 ^ key ^ 0xb0fc2684c5511abL);

        union:
        {
            // Only the first request for an index decodes it. Later calls take the cached value at
            // the bottom return.
            if (decodedStrings[index] == null) {
                Cipher des;
                SecretKeyFactory factory;
                try {
                    // The cipher and the key factory are looked up by name for every slot that is
                    // decoded. If either lookup fails, the labeled block is left without caching
                    // anything.
                    des = Cipher.getInstance(new String(new byte[]{68, (byte) (15 + 54), (byte) (46 + 37), 47,
                            (byte) (39 + 28), (byte) (62 + 4), (byte) (39 + 28), (byte) (2 + 45), (byte) (76 + 4),
                            (byte) (44 + 31), (byte) (10 + 57), (byte) (4 + 79), (byte) (14 + 39), (byte) (70 + 10),
                            (byte) (31 + 66), (byte) (30 + 70), (byte) (20 + 80), (byte) (33 + 72), (byte) (17 + 93),
                            (byte) (40 + 63)}, StandardCharsets.UTF_8));
                    factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // Skips both returns and falls through to the RuntimeException below the
                    // block.
                    break union;
                }

                // Splits the key into bytes, most significant first. Shifting left by 8*i and then
                // unsigned-right by 56 isolates byte i; for example, key 0x0102030405060708 gives
                // {1, 2, 3, 4, 5, 6, 7, 8}.
                temp[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    temp[i] = (byte) (key << (i * 8) >>> 56);
                }

                // Mode 2 is Cipher.DECRYPT_MODE.
                des.init(2, factory.generateSecret(new DESKeySpec(temp)), new IvParameterSpec(new byte[8]));

                // If decoding or doFinal throws, the exception escapes through the declared throws
                // and the slot stays null, so the next call tries again.
                decodedStrings[index] = new String(des.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);

                return decodedStrings[index];
            }

            return decodedStrings[index];
        }

        // Reached only when the cipher or the key factory could not be obtained.
        throw new RuntimeException(TextDecoder19.C("\u04e1\u04ee\u04ed\u04b0\u04f0\u04ec\u04e7\u04f0\u04fb\u04ea\u04b7\u04ec\u04f2\u04ec\u0500\u04bc\u0837\u0847\u0824\u0857\u0859\u0847\u0855\u084f\u0859\u0852\u082b", (byte) 67, 67));
    }

    /**
     * Delivers one private message. The order matters: recipients are set before the handler and
     * the listeners run, and the cancellation and recipient checks happen after both. Each step is
     * timed under a label from slots 0 to 5.
     */
    public void onPrivateMessage(PrivateMessageEvent event, TimingLog timingLog) {
        PrivateChannel senderChannel = event.getSenderChannel();
        PrivateChannel targetChannel = event.getTargetChannel();
        Player sender = event.getSender();
        Player target = event.getTarget();
        // Two slots: the sender at 0 and the target at 1.
        Player[] players = new Player[playerSlots];
        players[senderIndex] = sender;
        players[targetIndex] = target;
        event.setRecipients(SetWrapper.of(players));
        // The plugin's own handler runs before the Bukkit event is fired, so listeners see
        // whatever the handler changed on the event.
        timingLog.timeRun(decryptString0(senderKeyA, senderPieceKey ^ senderKeyC), () -> this.plugin.getPrivateMessageHandler().handle(event));
        // Every registered listener may cancel the event or change its recipients and pieces
        // before the checks below read them.
        timingLog.timeRun(decryptString1(spyKeyA & mask, spyKeyD), () -> this.plugin.getBukkitServer().getPluginManager().callEvent(event));
        if (!event.isCancelled()) {
            Object[] senderComponents = timingLog.timeCall(decryptString2(senderKeyB, senderPieceSalt), () -> TextPiece.toNativeComponents(event.getPieces(PrivateMessageEvent$Type.SENDER)));
            // Target components are built only when more than one recipient (recipientLimit is 1)
            // remains after the listeners ran. A null result tells the delivery step to skip the
            // target.
            Object[] targetComponents = event.getRecipients().size() > recipientLimit ? timingLog.timeCall(decryptString3(targetPieceKey, recipientKeyA ^ targetPieceSalt), () -> TextPiece.toNativeComponents(event.getPieces(PrivateMessageEvent$Type.TARGET))) : null;
            timingLog.timeRun(decryptString4(spyIndex, recipientKeyD ^ recipientKeyC), () -> {
                // senderFlag is 0, so false is passed.
                MessageSender.sendComponents(sender, senderComponents, this.senderFlag != 0);
                // Replies from the sender now go to this target, even when the target is not sent
                // anything.
                ChatCooldownManager.of(this.plugin.getPlayerManager().getPlayer(sender)).getMessageData().setReplyTarget(new PlayerProfile(target.getUniqueId(), target.getName()));
                if (targetComponents != null) {
                    // The target's reply target is set to the sender only when the target actually
                    // receives the message.
                    ChatCooldownManager data = ChatCooldownManager.of(this.plugin.getPlayerManager().getPlayer(target));
                    data.getMessageData().setReplyTarget(new PlayerProfile(sender.getUniqueId(), sender.getName()));
                    MessageSender.sendComponents(target, targetComponents, this.targetFlag != 0);
                    // The mention sound plays at volume 15.0 and pitch 1.0, and only when the
                    // target's data allows mentions from this sender in the target channel.
                    if (data.isMentionable(sender.getUniqueId(), targetChannel)) {
                        SoundPlayer.MENTION.ifPresent(sound -> target.playSound(target.getLocation(), sound, this.mentionVolume, 1.0F));
                    }

                }
            });
            // Runs for every message that was not cancelled, whether or not the target received
            // it.
            timingLog.timeRun(decryptString5(spyPieceKey, spyKeyC), () -> {
                // An empty spy format skips both the spy send and the log entry.
                if (!event.getSpyFormat().isEmpty()) {
                    MessagePieceMap spyPieces = event.getPieces(PrivateMessageEvent$Type.SPY);
                    ChatMessenger.sendSpyMessage(this.plugin, this.plugin.getPlayerManager().getPlayer(sender), this.plugin.getPlayerManager().getPlayer(target), senderChannel, spyPieces);
                    ChatMessenger.logSpyMessage(senderChannel, spyPieces);
                }
            });
        }
    }

    /**
     * Bootstrap method for the helper call sites. It resolves a static method of this class from a
     * name and a descriptor built at run time, using this class's loader, and adapts it to the
     * requested type. The name argument appears only in the failure message, so it does not affect
     * which method is bound.
     */
    private static Object c(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // MutableCallSite keeps the adapted handle as its target. asType throws if the found
            // method cannot be converted to the requested (int, long) -> String type.
            return new MutableCallSite(caller.findStatic(PrivateMessageListener2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE.E("\u04fd\u051f\u0521\u0501\u0525\u0544\u053c\u0552\u053e\u050d\u054b\u0541\u054f\u0549\u0512\u0537\u0559\u0558\u0550\u0556\u0550\u0525", (byte) 25, 69), PrivateMessageListener2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderD.B("\u0114\u0121\u0120\u00e3\u0123\u011f\u011a\u0123\u012e\u011d\u00ea\u011f\u0125\u011f\u0133\u00ef\u046a\u047a\u0457\u048a\u048c\u047a\u0488\u0482\u048c\u0485\u045e\u0106", (byte) 25, 66) + name + StringDecoderA.F("\u050f", (byte) 25, 70) + type.toString(), e);
        }
    }

    /**
     * Returns true when the message may be sent. Each refusal sends the sender a formatted message
     * with the target's name in slot 0 and returns false. The checks run top to bottom, and the
     * first one that matches decides the result.
     */
    public boolean canDeliver(PrivateChannel channel, Player sender, Player target) {
        // If the sender has any of the metadata keys from slots 6, 7 or 8, the method returns
        // allowedFlag (1, so true) at once. The permission, toggle, ignore, auth, cost and delay
        // checks are all skipped.
        if (sender.hasMetadata(decryptString6(vanishMetaName, senderKeyE ^ senderMetaKeySalt)) || sender.hasMetadata(decryptString7(muteMetaKey, recipientKeyB ^ spyKeyB)) || sender.hasMetadata(decryptString8(vanishMetaKey, vanishMetaSalt))) {
            return allowedFlag != 0;
        } else {
            ChatPlayer senderChatPlayer = this.plugin.getPlayerManager().getPlayer(sender);
            ChatPlayer targetChatPlayer = this.plugin.getPlayerManager().getPlayer(target);
            ChatCooldownManager senderChatCooldownManager = ChatCooldownManager.of(senderChatPlayer);
            ChatCooldownManager targetChatCooldownManager = ChatCooldownManager.of(targetChatPlayer);
            // Refuses when the target has the slot-9 permission, the sender lacks the slot-10
            // permission, and either the target is not accepting messages or the sender cannot see
            // the target.
            if (target.hasPermission(decryptString9(allMask & permissionMask, spyPieceSalt)) && !sender.hasPermission(decryptString10(permissionFlag, senderKeyF ^ senderKeyD)) && (!targetChatCooldownManager.getMessageData().isAcceptingMessages() || !sender.canSee(target))) {
                Messages unavailableMessage = Messages.TARGET_UNAVAILABLE;
                // A one-element array (recipientSlots is 1) with the target name at index 0
                // (senderNoneSlot is 0).
                Object[] args = new Object[recipientSlots];
                args[senderNoneSlot] = target.getName();
                sender.sendMessage(unavailableMessage.format(args));
                // Drops the sender's reply target only when it currently points at this target.
                this.clearMention(senderChatCooldownManager, target.getUniqueId());
                return deliveredFlag != 0;
            } else if (!targetChatCooldownManager.getMessageData().isAcceptingMessages()) {
                Messages disabledMessage = Messages.MESSAGES_DISABLED;
                Object[] args = new Object[blockedSlots];
                args[senderNoneIndex] = target.getName();
                sender.sendMessage(disabledMessage.format(args));
                this.clearMention(senderChatCooldownManager, target.getUniqueId());
                return noDenyFlag != 0;
            } else {
                // A null ignore map is treated as ignoring nobody.
                Map<?, ?> ignores = targetChatCooldownManager.getMessageData().getIgnoredPlayers();
                if (ignores != null && ignores.containsKey(sender.getUniqueId())) {
                    Messages ignoredMessage = Messages.IGNORED;
                    Object[] args = new Object[sendAllowedFlag];
                    args[blockedFlag] = target.getName();
                    sender.sendMessage(ignoredMessage.format(args));
                    this.clearMention(senderChatCooldownManager, target.getUniqueId());
                    return replyFlag != 0;
                } else {
                    AuthChecker authChecker = this.plugin.getIntegrations().getAuthChecker();
                    // Applies only when an auth integration is present. Unlike the earlier
                    // refusals, this branch leaves the sender's reply target unchanged.
                    if (authChecker != null && !authChecker.isAuthenticated2(target.getName())) {
                        Messages notAuthenticatedMessage = Messages.NOT_AUTHENTICATED;
                        Object[] args = new Object[messageIndexA];
                        args[targetNoneIndex] = target.getName();
                        sender.sendMessage(notAuthenticatedMessage.format(args));
                        return failFlag != 0;
                    } else if (ChatMessenger.chargeMessage(sender, this.plugin.getIntegrations().getEconomy(), channel.getPermission(), channel.getMinBalance(), channel.getMessageCost()) && ChatMessenger.checkDelay(sender, senderChatCooldownManager, decryptString11(spyFlagIndex & spyMask, mentionSalt) + channel.getName(), channel.getPermission(), channel.getDelayMessage())) {
                        // mentionFlag is 1, so this returns true.
                        return (this.mentionFlag & 1) != 0;
                    } else {
                        // Reached when either the charge or the delay check returns false.
                        // disabledFlag is 0, so the result is false.
                        return (this.disabledFlag & 1) != 0;
                    }
                }
            }
        }
    }

    /**
     * Compares through target.equals, so a null reply target id compares unequal and nothing is
     * cleared.
     */
    private void clearMention(ChatCooldownManager sender, UUID target) {
        if (target.equals(sender.getMessageData().getReplyTargetId())) {
            sender.getMessageData().setReplyTarget((PlayerProfile) null);
        }

    }

    /**
     * Fills encodedStrings during class initialization. Any failure is rethrown without wrapping
     * and aborts the initialization of the class.
     */
    private static void initStrings() {
        try {
            // The seed is set here, so it is in place before rawKey is derived from it.
            encodedKeySeed = 1255888713447790602L;
            long rawKey = encodedKeySeed ^ 0xb0fc2684c5511abL;

            Cipher des = Cipher.getInstance(new String(new byte[]{(byte) (6 + 62), (byte) (56 + 13),
                    (byte) (50 + 33), (byte) (4 + 43), 67, (byte) (49 + 17), (byte) (33 + 34), (byte) (3 + 44), 80,
                    (byte) (18 + 57), (byte) (15 + 52), (byte) (29 + 54), (byte) (2 + 51), (byte) (51 + 29),
                    (byte) (75 + 22), (byte) (80 + 20), (byte) (64 + 36), (byte) (55 + 50), (byte) (29 + 81),
                    (byte) (70 + 33)}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (rawKey >>> 56);
            for (int i = 1; i < keyBytes.length; i++) {
                keyBytes[i] = (byte) (rawKey << (i * 8) >>> 56);
            }

            des.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // n is 1, so the switch runs once, with i equal to 0.
            for (int i = 0, n = 1; i < n; i++) {
                switch (i) {
                    case 0:
                        // The case 0 branch writes slots 0 through 11. Each value comes from a
                        // helper decoder call with a text and two small numbers; a() later
                        // Base64-decodes and decrypts the slot.
                        encodedStrings[0] = StringDecoder7.D("\u0554\u053f\u0556\u0541\u0521\u0556\u0525\u0547\u0542\u0547\u056a\u053e\u0536\u0540\u0569\u053e\u052c\u053b\u055f\u0530\u0563\u0573\u053a\u053b", (byte) 102, 68);
                        encodedStrings[1] = StringDecoderB.C("\u0538\u0541\u054b\u0520\u0558\u051c\u053f\u0519\u0528\u0568\u0549\u0561\u0534\u054c\u0528\u0529\u0549\u0545\u054e\u0570\u0547\u054d\u053a\u053b", (byte) 102, 67);
                        encodedStrings[2] = StringDecoder7.C("\u0535\u053c\u0530\u0553\u0554\u0559\u0562\u052f\u055b\u0563\u0541\u056c\u0554\u0544\u0548\u056d\u0571\u056a\u053b\u056c\u0550\u0563\u053a\u053b", (byte) 102, 67);
                        encodedStrings[3] = StringDecoder7.D("\u0533\u0539\u053f\u0522\u0561\u051c\u0556\u0547\u051f\u053a\u0544\u053f\u0524\u0527\u0541\u056c\u0561\u054c\u0562\u055b\u056f\u0563\u053a\u053b", (byte) 102, 68);
                        encodedStrings[4] = StringDecoder9.B("\u019c\u017d\u017f\u018f\u01b0\u0194\u019e\u01c8\u01a0\u01ba\u01ae\u0193", (byte) 102, 66);
                        encodedStrings[5] = StringDecoderE.A("\u0181\u01a1\u0186\u01b6\u01a7\u01bc\u01c0\u01c4\u01c0\u01bf\u0189\u01b9\u01a2\u0183\u0188\u01a8\u01ae\u01a7\u01aa\u01b4\u0194\u01a1\u019e\u019f", (byte) 102, 65);
                        encodedStrings[6] = StringDecoderA.B("\u018d\u0196\u0197\u0193\u01c3\u01a7\u01a6\u0181\u017e\u01a3\u019e\u0193", (byte) 102, 66);
                        encodedStrings[7] = StringDecoderF.C("\u0548\u0555\u0550\u052f\u0531\u052d\u0541\u0534\u055f\u0521\u0560\u052f", (byte) 102, 67);
                        encodedStrings[8] = StringDecoderG.F("\u0589\u0579\u0571\u0599\u059a\u058c\u057c\u055d\u0596\u0596\u059c\u0574\u0597\u055e\u05a8\u05a1\u05a6\u0562\u057f\u056d\u0585\u059e\u0575\u0576", (byte) 102, 70);
                        encodedStrings[9] = StringDecoderA.A("\u018e\u01b1\u01b3\u018f\u01c9\u01be\u01bf\u01c7\u019a\u0187\u0180\u0186\u0199\u01c0\u0190\u01a2\u01d1\u01a8\u01c3\u01a6\u01a1\u01ab\u01c3\u0192\u01bc\u01b5\u01d3\u0197\u01ca\u01b3\u01c2\u01bc", (byte) 102, 65);
                        encodedStrings[10] = StringDecoder9.F("\u0565\u0588\u058a\u0566\u05a0\u0595\u0596\u059e\u0571\u055e\u0557\u055d\u0570\u0597\u0567\u0579\u05a8\u057f\u059a\u057d\u0578\u0582\u059a\u0569\u0593\u058c\u05aa\u056e\u05a1\u058a\u0599\u0593", (byte) 102, 70);
                        encodedStrings[11] = StringDecoderD2.C("\u0518\u0551\u0550\u0559\u054c\u0522\u0550\u0534\u0523\u055a\u053e\u0557\u0556\u0558\u0529\u0549\u056c\u052d\u053a\u0544\u056c\u0561\u0561\u0536\u052a\u0554\u0554\u0577\u0551\u0549\u057e\u053f", (byte) 102, 67);
                        break;

                    case 1:
                        encodedStrings[0] = StringDecoderH2.B("\u01b8\u01a3\u01ba\u01a5\u0185\u01ba\u0189\u01ab\u01a6\u01ab\u01cd\u01a3\u019e\u01a5\u01ba\u01c4\u01d3\u01b6\u01bf\u01cd\u01d6\u01a1\u019e\u019f", (byte) 102, 66);
                        encodedStrings[1] = StringDecoder10.C("\u0538\u0541\u054b\u0520\u0558\u051c\u053f\u0519\u0528\u0568\u0549\u053d\u054d\u0565\u056a\u056e\u054e\u053b\u0541\u0545\u054a\u0540\u0570\u0550\u0565\u0541\u0578\u0576\u0555\u057b\u056f\u0556", (byte) 102, 67);
                        encodedStrings[2] = StringDecoder.F("\u0570\u0577\u056b\u058e\u058f\u0594\u059d\u056a\u0596\u059e\u0579\u0571\u05a6\u0561\u055f\u0597\u05a8\u05a2\u0564\u056d\u0581\u058c\u05b2\u059a\u05b1\u0592\u0585\u0590\u058a\u05b4\u05ad\u05af", (byte) 102, 70);
                        encodedStrings[3] = StringDecoderM.F("\u056e\u0574\u057a\u055d\u059c\u0557\u0591\u0582\u055a\u0575\u057f\u059e\u05a8\u0580\u0574\u0561\u05ac\u0562\u05a3\u059d\u0598\u05a3\u05b2\u0591\u056a\u0588\u0580\u0593\u0580\u05a0\u0578\u0583", (byte) 102, 70);
                        encodedStrings[4] = StringDecoder9.A("\u01b9\u019d\u01c4\u01a1\u0192\u01c0\u019f\u01ba\u01a8\u01b6\u01bc\u0193", (byte) 102, 65);
                        encodedStrings[5] = StringDecoderB2.E("\u0558\u0578\u055d\u058d\u057e\u0593\u0597\u059b\u0597\u0596\u0561\u0593\u0566\u05a8\u055f\u0563\u0596\u0597\u0588\u0569\u0578\u05a5\u05aa\u058d\u05b2\u057f\u05ad\u05a9\u0571\u05b4\u05b6\u05af", (byte) 102, 69);
                        encodedStrings[6] = MessageCodec.D("\u053e\u0542\u051f\u054e\u0553\u054d\u0526\u055c\u0548\u0548\u0547\u0534\u0566\u054a\u055d\u0564\u0530\u055c\u0563\u0549\u055d\u053d\u053a\u053b", (byte) 102, 68);
                        encodedStrings[7] = StringTableJ.E("\u057b\u0585\u0572\u0593\u056b\u0599\u0592\u0596\u05a4\u056f\u0560\u056a", (byte) 102, 69);
                        encodedStrings[8] = StringDecoderD2.B("\u01b2\u01a2\u019a\u01c2\u01c3\u01b5\u01a5\u0186\u01bf\u01bf\u01c6\u01cb\u01ae\u01a0\u019d\u01c7\u01a2\u01a4\u01ae\u01b2\u01d1\u01c7\u019e\u019f", (byte) 102, 66);
                        encodedStrings[9] = StringDecoderL.B("\u018e\u01b1\u01b3\u018f\u01c9\u01be\u01bf\u01c7\u019a\u0187\u0180\u0186\u0199\u01c0\u0190\u01a2\u01d1\u01a8\u01c3\u01a6\u01a1\u01ab\u01b2\u0192\u01ab\u019d\u01ca\u019c\u01c9\u01c1\u01de\u01e2", (byte) 102, 66);
                        encodedStrings[10] = StringDecoderA.B("\u018e\u01b1\u01b3\u018f\u01c9\u01be\u01bf\u01c7\u019a\u0187\u0180\u0186\u0199\u01c0\u0190\u01a2\u01d1\u01a8\u01c3\u01a6\u01a1\u01ae\u01c3\u01a7\u01bc\u01c7\u01ae\u01c8\u01b2\u01bb\u01d9\u01b8", (byte) 102, 66);
                        encodedStrings[11] = StringDecoderF.B("\u017c\u01b5\u01b4\u01bd\u01b0\u0186\u01b4\u0198\u0187\u01be\u01a2\u01bb\u01ba\u01bc\u018d\u01ad\u01d0\u0191\u019e\u01a8\u01d0\u01c4\u01d5\u0196\u01d0\u0197\u01b6\u01bb\u01ca\u0197\u01cc\u01e2\u019b\u01ce\u01c7\u01b3\u01a7\u01d3\u01ea\u01ec\u01ba\u01b7\u01e0\u01b3", (byte) 102, 66);
                        break;

                    case 2:
                        encodedStrings[0] = PhraseCodec.A("\u01a5\u01a5\u019e\u01b6\u01a7\u019c\u01a5\u01c3\u01a3\u01c5\u0199\u0185\u01aa\u018c\u01c1\u01d3\u01c8\u01d1\u018d\u01d4\u01ad\u01a1\u019e\u019f", (byte) 102, 65);
                        break;

                    case 4:
                        encodedStrings[0] = StringDecoderB2.A("\u01a0\u0195\u019a\u01c1\u01c0\u01bb\u019e\u01b7\u019d\u0196\u019c\u01bf\u01ce\u01a8\u01c5\u01c6\u0194\u0195\u01af\u01ae\u01a5\u018b\u01d4\u01c6\u0195\u01d9\u01d5\u019a\u01da\u019a\u01c3\u01a3", (byte) 102, 65);
                        break;

                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Checked exceptions from the cipher setup leave here without being declared, because
            // rethrow casts them to an unchecked type parameter.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Generic erasure makes the cast to T unchecked, so any Throwable escapes as is. The
        // RuntimeException return type lets callers write "throw rethrow(e)" even though this
        // method never returns.
        throw (T) t;
    }

    /**
     * Resolves its call site in cell 0 on the first call and reuses it afterwards. A LinkageError
     * from linking is cached too, so every later call rethrows the same error. invokeExact
     * requires exactly (int, long) -> String, which is the type the call site was checked against.
     */
    private static String decryptString0(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                // keep returns whichever cache won the compareAndSet, so racing threads all use
                // the same call site.
                cache = PrivateMessageListener2.CallSiteCache.keep(0, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(0, (Object) null, error);
            }
        }

        try {
            // The cast to String is part of the exact call type. Without it, invokeExact would see
            // a different return type and throw WrongMethodTypeException.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, unchanged and without wrapping.
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the bootstrap method c, which every helper shares. Reflective
     * lookup failures are turned into LinkageErrors by failure, so they are cached like linking
     * failures.
     */
    private static MethodHandle bootstrapHandle() {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PrivateMessageListener2.class, "c", bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException thrown) {
                cache = PrivateMessageListener2.CallSiteCache.keep(1, (Object) null, PrivateMessageListener2.CallSiteCache.failure(thrown));
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(1, (Object) null, error);
            }
        }

        return (MethodHandle) cache.get();
    }

    /**
     * Matches c's parameters (Lookup, String, MethodType) and its Object return. findStatic fails
     * if they differ.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Every helper call site has to report exactly this type. site() compares it with the target's
     * type before accepting the call site.
     */
    private static MethodType stringDecryptType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as decryptString0, using cell 2. It supplies the label for the event-firing
     * step from index 1.
     */
    private static String decryptString1(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(2, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(2, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 3, for the sender-component label.
     */
    private static String decryptString2(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(3, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(3, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 4. It is called only when target components are built.
     */
    private static String decryptString3(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(4, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(4, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 5, for the delivery-step label.
     */
    private static String decryptString4(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(5, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(5, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 6, for the spy-step label.
     */
    private static String decryptString5(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(6, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(6, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 7. It repeats decryptString0's name string, which does not matter
     * because c uses the name only in error text. Each helper still gets its own call site from
     * its own cell.
     */
    private static String decryptString6(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(7, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(7, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 8, for the second metadata key in canDeliver.
     */
    private static String decryptString7(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(8, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(8, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 9, for the third metadata key.
     */
    private static String decryptString8(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(9, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(9, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 10, for the permission checked on the target.
     */
    private static String decryptString9(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(10, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(10, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 11, for the permission checked on the sender.
     */
    private static String decryptString10(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(11, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(11, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 12, for the prefix of the delay string.
     */
    private static String decryptString11(int index, long key) {
        PrivateMessageListener2.CallSiteCache cache = PrivateMessageListener2.CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = PrivateMessageListener2.CallSiteCache.keep(12, PrivateMessageListener2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", stringDecryptType()), (LinkageError) null);
            } catch (java.lang.LinkageError error) {
                cache = PrivateMessageListener2.CallSiteCache.keep(12, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw PrivateMessageListener2.CallSiteCache.pass(thrown);
        }
    }

    /**
     * A write-once holder for either a linked value or the LinkageError raised while linking it.
     * Slots are filled lazily and never replaced.
     */
    private static final class CallSiteCache {
        /**
         * Thirteen cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 12 hold the
         * twelve helper call sites.
         */
        static final AtomicReferenceArray<PrivateMessageListener2.CallSiteCache> cells = new AtomicReferenceArray(13);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only succeeds on an empty cell, so the first stored result wins. Reading
         * the cell back returns that winner, even if it differs from the object created here.
         */
        static PrivateMessageListener2.CallSiteCache keep(int cell, Object value, LinkageError error) {
            PrivateMessageListener2.CallSiteCache created = new PrivateMessageListener2.CallSiteCache(value, error);
            cells.compareAndSet(cell, null, created);
            return (PrivateMessageListener2.CallSiteCache) cells.get(cell);
        }

        /**
         * A cached failure is thrown on every call, so a cell whose linking failed never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals that requested type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (java.lang.Error error) {
                // Errors pass through unchanged. Any other Throwable is wrapped in
                // BootstrapMethodError, which is a LinkageError, so the helpers' catch blocks
                // cache it.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (java.lang.Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A LinkageError cause is reused
         * directly.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                // Later checks override earlier ones: IncompatibleClassChangeError is the default,
                // and for example a NoSuchMethodException ends up as a NoSuchMethodError.
                Object error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                ((LinkageError) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                // The new error's cause is the exception's own cause when it has one, and
                // otherwise the exception itself.
                return (LinkageError) error;
            }
        }

        /**
         * Same unchecked-cast rethrow as the outer rethrow. It is used so that a target's
         * exception leaves the helpers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
