/*
 * Decides whether one player may privately message another, and delivers a message that is
 * allowed. canSend checks, in order, a hidden receiver, disabled private messages, the receiver's
 * ignore set, an external ignore list and then the channel's permission and economy limits; each
 * refusal tells the sender why. onPrivateMessage sets the event's recipients, formats and fires
 * the event in timed steps, and stops if it was cancelled; otherwise it builds components,
 * delivers them, updates both reply targets and hands the message to spy handling. Labels and
 * permission names come from helpers that each link a call site once, cache it in Linkage.cells
 * and call it with a slot and key. The static initializer must set the counts, allocate both
 * arrays and run loadStrings before any helper runs.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class PrivateMessageHandler {
    /**
     * Gives access to the player manager, integrations and formatter; onPrivateMessage also casts
     * it to BukkitPluginHost to fire the event, so that cast must succeed.
     */
    private final nChat plugin;

    /**
     * Length of the per-message recipients array; senderSlot and targetSlot index into it, so both
     * must be below it.
     */
    private static int recipientCount = Integer.MIN_VALUE >>> 158 | Integer.MIN_VALUE << -158;
    private static int senderSlot = 0 >>> 198 | 0 << -198;
    private static int targetSlot;
    private static int formatLabelSlot;
    /**
     * Each Key and KeyMask pair is XORed at the call site to form the key passed to its helper; a
     * Key with no Mask is passed as it is.
     */
    private static long formatLabelKey;
    private static long formatLabelKeyMask;
    private static int callEventLabelSlot;
    private static long callEventLabelKey;
    private static long callEventLabelKeyMask;
    private static int senderComponentsLabelSlot;
    private static long senderComponentsLabelKey;
    /**
     * Threshold on the event's recipient count: target components are built only when the count is
     * greater than this.
     */
    private static int senderOnlyCount;
    private static int targetComponentsLabelSlot;
    private static long targetComponentsLabelKey;
    private static long targetComponentsLabelKeyMask;
    private static int deliveryLabelSlot;
    private static long deliveryLabelKey;
    private static int spyLabelSlot;
    private static long spyLabelKey;
    private static long spyLabelKeyMask;
    private static int receiverPermissionSlot;
    /**
     * ANDed with receiverPermissionSlot before the slot is used; delayPrefixMask does the same for
     * delayPrefixSlot.
     */
    private static int receiverPermissionMask;
    private static long receiverPermissionKey;
    private static int senderPermissionSlot;
    private static long senderPermissionKey;
    private static long senderPermissionKeyMask;
    /**
     * For each refusal in canSend, ArgCount sizes the message-argument array, ArgIndex is where
     * the receiver name goes, and Result becomes the returned boolean through a != 0 test.
     */
    private static int hiddenArgCount;
    private static int hiddenArgIndex;
    private static int hiddenResult;
    private static int disabledArgCount;
    private static int disabledArgIndex;
    private static int disabledResult;
    private static int ignoredArgCount;
    private static int ignoredArgIndex;
    private static int ignoredResult;
    private static int blockedArgCount;
    private static int blockedArgIndex;
    private static int blockedResult;
    private static int delayPrefixSlot;
    private static int delayPrefixMask;
    private static long delayPrefixKey;
    /**
     * Only the lowest bit of allowedResult and deniedResult matters, since canSend tests each with
     * & 1.
     */
    private static int allowedResult;
    private static int deniedResult;
    /**
     * Passed to ComponentFactory.sendComponents as booleans through a != 0 test, for the sender's
     * and the target's copy.
     */
    private static int senderComponentsFlag;
    private static int targetComponentsFlag;
    private static float mentionVolume;
    /**
     * Length of strings; each slot passed to a helper must be below it.
     */
    private static int stringCacheSize;
    /**
     * Length of encodedStrings; loadStrings writes slots 0 to 8, so this must be at least nine or
     * the initializer throws.
     */
    private static int encodedStringCount;
    private static long keySeed;
    /**
     * Cache of decrypted text by slot; a null entry means that slot has not been decrypted yet.
     */
    private static String[] strings;
    /**
     * Base64 ciphertext per slot, filled by loadStrings and read by a.
     */
    private static String[] encodedStrings;

    static {
        // Each value comes from Integer.reverse or Long.reverse, or from x >>> n | x << -n, which
        // Java reduces to a right rotation by n mod 32 because int shift distances use only the
        // low five bits; ~n + 1 is just -n.
        targetSlot = Integer.reverse(Integer.MIN_VALUE);
        formatLabelSlot = Integer.reverse(0);
        formatLabelKey = Long.reverse(-5528855304468548276L);
        formatLabelKeyMask = Long.reverse(-6773413839565225984L);
        callEventLabelSlot = 524288 >>> 19 | 524288 << ~19 + 1;
        callEventLabelKey = Long.reverse(-5528855304468548276L);
        callEventLabelKeyMask = Long.reverse(-6773413839565225984L);
        senderComponentsLabelSlot = Integer.reverse(1073741824);
        senderComponentsLabelKey = Long.reverse(1244558535096677708L);
        senderOnlyCount = Integer.reverse(Integer.MIN_VALUE);
        targetComponentsLabelSlot = -1073741824 >>> 94 | -1073741824 << -94;
        targetComponentsLabelKey = Long.reverse(-5528855304468548276L);
        targetComponentsLabelKeyMask = Long.reverse(-6773413839565225984L);
        deliveryLabelSlot = Integer.reverse(536870912);
        deliveryLabelKey = Long.reverse(1244558535096677708L);
        spyLabelSlot = 20 >>> 162 | 20 << -162;
        spyLabelKey = Long.reverse(-5528855304468548276L);
        spyLabelKeyMask = Long.reverse(-6773413839565225984L);
        receiverPermissionSlot = (1572864 >>> 146 | 1572864 << -146) & ~0;
        receiverPermissionMask = Integer.reverse(-1);
        receiverPermissionKey = Long.reverse(1244558535096677708L);
        senderPermissionSlot = Integer.reverse(-536870912);
        senderPermissionKey = Long.reverse(-5528855304468548276L);
        senderPermissionKeyMask = Long.reverse(-6773413839565225984L);
        hiddenArgCount = 128 >>> 135 | 128 << -135;
        hiddenArgIndex = (0 >>> 240 | 0 << ~240 + 1) & ~0;
        hiddenResult = (0 >>> 56 | 0 << -56) & ~0;
        disabledArgCount = (33554432 >>> 249 | 33554432 << -249) & ~0;
        disabledArgIndex = (0 >>> 156 | 0 << ~156 + 1) & ~0;
        disabledResult = 0 >>> 121 | 0 << -121;
        ignoredArgCount = (33554432 >>> 89 | 33554432 << -89) & ~0;
        ignoredArgIndex = Integer.reverse(0);
        ignoredResult = (0 >>> 198 | 0 << ~198 + 1) & ~0;
        blockedArgCount = Integer.reverse(Integer.MIN_VALUE);
        blockedArgIndex = 0 >>> 133 | 0 << ~133 + 1;
        blockedResult = Integer.reverse(0);
        delayPrefixSlot = Integer.reverse(268435456);
        delayPrefixMask = Integer.reverse(-1);
        delayPrefixKey = Long.reverse(1244558535096677708L);
        allowedResult = Integer.reverse(Integer.MIN_VALUE);
        deniedResult = Integer.reverse(0);
        senderComponentsFlag = Integer.reverse(0);
        targetComponentsFlag = 0 >>> 115 | 0 << -115;
        // The int is bit-reversed and then read as the bits of a float, not converted numerically.
        mentionVolume = Float.intBitsToFloat(Integer.reverse(3714));
        stringCacheSize = Integer.reverse(-1879048192);
        encodedStringCount = 150994944 >>> 248 | 150994944 << ~248 + 1;
        // Both arrays need their sizes set above, and loadStrings must run after them because it
        // writes into encodedStrings.
        strings = new String[stringCacheSize];
        encodedStrings = new String[encodedStringCount];
        loadStrings();
    }

    public PrivateMessageHandler(nChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Sets keySeed, derives a DES key and cipher from it, and fills encodedStrings; any failure
     * escapes through rethrow and aborts class initialization.
     */
    private static void loadStrings() {
        try {
            keySeed = 3651426795933246157L;
            long key = keySeed ^ 0x4bc8e5f7a2dc5aabL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // Splits the 64-bit key into eight bytes, most significant first: shifting left by i*8
            // and then right by 56 keeps byte i, so 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // With count at 1 the loop body runs once, for idx 0, so slots 0 to 8 are filled by
            // the first case.
            int count = 1;
            for (int idx = 0; idx < count; idx++) {
                switch (idx) {
                    case 0:
                        encodedStrings[0] = FormatLabelSource.decode("", (byte) 104, 68);
                        encodedStrings[1] = EventLabelSource.decode("", (byte) 104, 70);
                        encodedStrings[2] = SenderLabelSource.decode("", (byte) 104, 66);
                        encodedStrings[3] = TargetLabelSource.decode("", (byte) 104, 70);
                        encodedStrings[4] = DeliveryLabelSource.decode("", (byte) 104, 65);
                        encodedStrings[5] = SpyLabelSource.decode("", (byte) 104, 70);
                        encodedStrings[6] = ReceiverPermissionSource.decode("", (byte) 104, 69);
                        encodedStrings[7] = SenderPermissionSource.decode("", (byte) 104, 70);
                        encodedStrings[8] = DelayPrefixSource.decode("", (byte) 104, 66);
                        break;
                    case 1:
                        encodedStrings[0] = SpareFormatSource.decode("", (byte) 104, 65);
                        encodedStrings[1] = SpareLabelSource.decode("", (byte) 104, 65);
                        encodedStrings[2] = SpareLabelSource.decodeAlternate("", (byte) 104, 68);
                        encodedStrings[3] = FormatLabelSource.decodeAlternate("", (byte) 104, 67);
                        encodedStrings[4] = SpareDeliverySource.decode("", (byte) 104, 70);
                        encodedStrings[5] = SenderLabelSource.decodeAlternate("", (byte) 104, 65);
                        encodedStrings[6] = SparePermissionSource.decode("", (byte) 104, 67);
                        encodedStrings[7] = SpareSenderPermissionSource.decode("", (byte) 104, 65);
                        encodedStrings[8] = SparePermissionSource.decode("", (byte) 104, 67);
                        break;
                    case 2:
                        encodedStrings[0] = SecondFormatSource.decode("", (byte) 104, 69);
                        break;
                    case 4:
                        encodedStrings[0] = LastFormatSource.decode("", (byte) 104, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable without wrapping it; writing it as throw lets the
            // compiler treat this path as ending.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a MutableCallSite whose target is a static method of this class found by a one-byte
     * name and a descriptor from ReceiverPermissionSource, adapted by asType to the requested
     * type; any lookup failure becomes a RuntimeException whose message includes the name and
     * type.
     */
    private static Object bootstrap(
            MethodHandles.Lookup lookup,
            String nameString,
            MethodType type
    ) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            PrivateMessageHandler.class,
                            new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    ReceiverPermissionSource.decode("", (byte) 1, 69),
                                    PrivateMessageHandler.class.getClassLoader()
                            )
                    ).asType(type)
            );
        } catch (Exception e) {
            throw new RuntimeException(BootstrapErrorSource.decode("", (byte) 1, 67) + nameString
                    + BootstrapDetailSource.decode("", (byte) 1, 65) + type.toString(), e);
        }
    }

    /**
     * Checks run in a fixed order and the first refusal wins, so a receiver who has the first
     * permission and has private messages disabled is reported as hidden, not disabled, to a
     * sender without the second permission.
     */
    public boolean canSend(PrivateChannel channel, Player sender, Player receiver) {
        ChatPlayer senderPlayer = plugin.getPlayerManager().getPlayer(sender);
        ChatPlayer receiverPlayer = plugin.getPlayerManager().getPlayer(receiver);

        ChannelMembers senderMembers = ChannelMembers.of(senderPlayer);
        ChannelMembers receiverMembers = ChannelMembers.of(receiverPlayer);
        // The hidden case needs all three: the receiver has the permission, the sender lacks the
        // other one, and the receiver has private messages off or the sender cannot see the
        // receiver.
        if (receiver.hasPermission(receiverPermissionName(receiverPermissionSlot & receiverPermissionMask,
                receiverPermissionKey))
                && !sender.hasPermission(senderPermissionName(senderPermissionSlot,
                senderPermissionKey ^ senderPermissionKeyMask))
                && (receiverMembers.isPrivateDisabled() || !sender.canSee(receiver))) {
            Object[] args = new Object[hiddenArgCount];
            args[hiddenArgIndex] = receiver.getName();
            sender.sendMessage(ChatMessage.RECEIVER_HIDDEN.format(args));
            // Drops the sender's reply target if it points at this receiver, so a later reply does
            // not go to someone who refused.
            clearReplyTarget(senderMembers, receiver.getUniqueId());
            return hiddenResult != 0;
        }
        if (receiverMembers.isPrivateDisabled()) {
            Object[] args = new Object[disabledArgCount];
            args[disabledArgIndex] = receiver.getName();
            sender.sendMessage(ChatMessage.RECEIVER_DISABLED.format(args));
            clearReplyTarget(senderMembers, receiver.getUniqueId());
            return disabledResult != 0;
        }
        // A null ignore set counts as ignoring nobody.
        Set ignoreSet = receiverMembers.getIgnoredPlayers();
        if (ignoreSet != null && ignoreSet.contains(sender.getUniqueId())) {
            Object[] args = new Object[ignoredArgCount];
            args[ignoredArgIndex] = receiver.getName();
            sender.sendMessage(ChatMessage.RECEIVER_IGNORING.format(args));
            clearReplyTarget(senderMembers, receiver.getUniqueId());
            return ignoredResult != 0;
        }
        // The ignore-list integration is optional; when it is null this check is skipped, and
        // unlike the refusals above this one leaves the sender's reply target unchanged.
        IgnoreList ignoreList = plugin.getIntegrations().getIgnoreList();
        if (ignoreList != null) {
            if (!ignoreList.allows(receiver.getName())) {
                Object[] args = new Object[blockedArgCount];
                args[blockedArgIndex] = receiver.getName();
                sender.sendMessage(ChatMessage.RECEIVER_BLOCKED.format(args));
                return blockedResult != 0;
            }
        }
        // Sending is allowed only when applyRangeLimit and then checkBalance both return true;
        // checkBalance is not called when the first returns false.
        boolean canSpy = SpyNotifier.applyRangeLimit(
                sender,
                plugin.getIntegrations().getEconomy(),
                channel.getPermission(),
                channel.getMinBalance(),
                channel.getMessageCost()
        );
        if (canSpy) {
            if (SpyNotifier.checkBalance(
                    sender,
                    delayPrefix(delayPrefixSlot & delayPrefixMask, delayPrefixKey) + channel.getName(),
                    channel.getPermission(),
                    channel.getDelayMessage()
            )) {
                // Returns the low bit only: with allowedResult 3 the test is 3 & 1 = 1, giving
                // true, while 2 would give false.
                return (allowedResult & 1) != 0;
            }
        }
        return (deniedResult & 1) != 0;
    }

    /**
     * Steps run in this order: set recipients, format, fire the event, stop if cancelled, build
     * components, deliver, then spy handling. Formatting comes before firing, so listeners see the
     * formatted event and can cancel it before anything is sent.
     */
    public void onPrivateMessage(
            PrivateMessageEvent e,
            EventScheduler s
    ) {
        PrivateChannel senderChannel = e.getSenderChannel();
        PrivateChannel targetChannel = e.getTargetChannel();

        Player sender = e.getSender();
        Player target = e.getTarget();

        // Only the sender and target slots are filled; any other slots stay null.
        Player[] currentRecipients = new Player[recipientCount];

        currentRecipients[senderSlot] = sender;
        currentRecipients[targetSlot] = target;

        e.setRecipients(RecipientList.of(currentRecipients));
        // Each timed step is named by a label decrypted through its own helper and call site.
        s.timeRun(
                formatLabel(formatLabelSlot, formatLabelKey ^ formatLabelKeyMask),
                () -> {
                    plugin.getFormatter().format(e);
                }
        );
        s.timeRun(
                callEventLabel(callEventLabelSlot, callEventLabelKey ^ callEventLabelKeyMask),
                () -> {
                    ((BukkitPluginHost) plugin).getPluginServer().getPluginManager().callEvent(e);
                }
        );

        if (e.isCancelled()) {
            return;
        }

        // Sender components are always built once the event is not cancelled.
        Object[] sent = s.timeCall(
                senderComponentsLabel(senderComponentsLabelSlot, senderComponentsLabelKey),
                () -> ChatPiece.toNativeComponents(e.getPieces(PrivateMessageEvent.Type.SENDER))
        );
        // When a listener leaves the recipient count at or below senderOnlyCount, rcv stays null
        // and the target gets nothing in the delivery step.
        Object[] rcv = e.getRecipients().size() > senderOnlyCount
                ? s.timeCall(
                targetComponentsLabel(targetComponentsLabelSlot,
                        targetComponentsLabelKey ^ targetComponentsLabelKeyMask),
                () -> ChatPiece.toNativeComponents(e.getPieces(PrivateMessageEvent.Type.TARGET))
        )
                : null;
        s.timeRun(
                deliveryLabel(deliveryLabelSlot, deliveryLabelKey),
                () -> {
                    // The sender gets their own copy, and their reply target is set to the target
                    // so that a reply goes back there.
                    ComponentFactory.sendComponents(sender, sent, senderComponentsFlag != 0);
                    ChannelMembers senderMembers = ChannelMembers.of(plugin.getPlayerManager().getPlayer(sender));
                    senderMembers.setReplyTarget(target.getUniqueId());
                    senderMembers.setReplyName(target.getName());
                    // Only when target components exist does the target get the message, a reply
                    // target pointing at the sender, and possibly a mention sound.
                    if (rcv != null) {
                        ChannelMembers targetMembers = ChannelMembers.of(plugin.getPlayerManager().getPlayer(target));
                        targetMembers.setReplyTarget(sender.getUniqueId());
                        targetMembers.setReplyName(sender.getName());
                        ComponentFactory.sendComponents(target, rcv, targetComponentsFlag != 0);
                        if (targetMembers.isMentionable(sender.getUniqueId(), targetChannel)) {
                            // The sound plays only when one is present, at the target's location
                            // with volume mentionVolume and pitch 1.0.
                            MentionSounds.MENTION.ifPresent(sound -> target.playSound(
                                    target.getLocation(),
                                    sound,
                                    mentionVolume,
                                    1.0F));
                        }
                    }
                }
        );
        s.timeRun(
                spyLabel(spyLabelSlot, spyLabelKey ^ spyLabelKeyMask),
                () -> {
                    // Spy handling is skipped when the spy format is empty; the SPY pieces are
                    // converted once and the same array goes to both the notifier and the log.
                    if (!e.getSpyFormat().isEmpty()) {
                        MessagePiece[] spyPieces = e.getPieces(PrivateMessageEvent.Type.SPY).toArray();
                        SpyNotifier.sendPrivateMessage(
                                plugin,
                                plugin.getPlayerManager().getPlayer(sender),
                                plugin.getPlayerManager().getPlayer(target),
                                senderChannel,
                                spyPieces
                        );
                        SpyNotifier.logPrivateMessage(senderChannel, spyPieces);
                    }
                }
        );
    }

    /**
     * Clears the reply target and name only when the stored target equals targetId; a null stored
     * target compares unequal, but targetId itself must not be null.
     */
    private void clearReplyTarget(ChannelMembers members, UUID targetId) {
        if (targetId.equals(members.getReplyTarget())) {
            members.setReplyTarget((UUID) null);
            members.setReplyName(null);
        }
    }

    // Looked up by name from the bootstrap method; decrypts and caches the string at the given slot.
    private static String a(int idx, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is the caller's already-XORed key, then XORed with two more constants, and split
        // into eight bytes the same way loadStrings does.
        long derivedKey = key ^ 0x45L ^ 0x4bc8e5f7a2dc5aabL;
        // Each slot is decrypted at most once per successful call; later calls return the cached
        // text.
        if (strings[idx] == null) {
            Cipher decryptCipher;
            SecretKeyFactory keyFactory;
            try {
                decryptCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception ee) {
                // A cipher setup failure becomes a RuntimeException with a decoded message instead
                // of the checked exception.
                throw new RuntimeException(CipherErrorSource.decode("", (byte) 36, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            decryptCipher.init(
                    Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
            );
            // The slot's Base64 text is decoded to bytes, decrypted, and read as UTF-8.
            strings[idx] = new String(
                    decryptCipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])),
                    StandardCharsets.UTF_8
            );
        }
        return strings[idx];
    }

    /**
     * Throws t unchecked by casting to a type parameter; the RuntimeException return type never
     * arrives and only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Uses cell 0. The first call links a call site through bootstrapHandle and Linkage.site; a
     * LinkageError is stored too, so later calls rethrow it instead of trying again. invokeExact
     * needs the target to be exactly (int, long) returning String, which Linkage.site checks
     * against siteType.
     */
    private static String receiverPermissionName(int idx, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable thrown) {
            // Throwables from the target are rethrown as they are, not wrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 1, shared by all helpers: it finds a static method of this class with
     * bootstrapType and caches it; reflective failures are turned into a LinkageError by failure
     * and cached like a linkage error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                                .findStatic(PrivateMessageHandler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's signature: a Lookup, a String and a MethodType, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) to String type each helper's invokeExact needs and Linkage.site checks.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as receiverPermissionName, with cell 2.
     */
    private static String senderPermissionName(int idx, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking with cell 3; canSend passes the masked slot.
     */
    private static String delayPrefix(int idx, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking with cell 4; each helper has its own cell, so linking one never fills another.
     */
    private static String formatLabel(int idx, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking with cell 5.
     */
    private static String callEventLabel(int idx, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking with cell 6; the key is passed without a mask.
     */
    private static String senderComponentsLabel(int idx, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking with cell 7.
     */
    private static String targetComponentsLabel(int idx, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking with cell 8.
     */
    private static String deliveryLabel(int idx, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking with cell 9, the last of the ten cells.
     */
    private static String spyLabel(int idx, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site.
    private static final class Linkage {
        /**
         * Cells 0 and 2 to 9 hold call sites for the helpers, and cell 1 holds the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        /**
         * Holds the linked object; as keep is called here, exactly one of value and error is
         * non-null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first result stored in a cell, and reading the cell back
         * means a caller that loses a race uses the winner's entry, so every caller sees the same
         * linkage.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call rather than only the first.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name and type, and accepts only a CallSite whose target
         * type equals the requested type in arguments[2]; Errors pass through and any other
         * throwable is wrapped in BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters and a Lookup first, then passes its
         * result through an identity handle for the class in arguments[2], which casts it to that
         * class; failures are wrapped the same way as in site.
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
         * Reuses a LinkageError cause when there is one. Otherwise it maps the exception to the
         * matching error, so NoSuchMethodException gives NoSuchMethodError and any unmatched type
         * gives IncompatibleClassChangeError, and sets the cause to the exception's cause or to
         * the exception itself.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the helpers so target failures keep their own
         * type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
