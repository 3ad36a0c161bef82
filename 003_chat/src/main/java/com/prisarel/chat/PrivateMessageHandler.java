/*
 * Decides whether one player may privately message another and, once a message is allowed,
 * delivers it to the sender, the target and spies. canPrivateMessage runs fixed checks in order:
 * sender metadata, permissions and visibility, the target's accepting flag and ignore map, a
 * channel filter, then price and cooldown helpers; most refusals message the sender.
 * onPrivateMessage builds a two-player recipient set and passes the event to the player manager
 * and the Bukkit plugin manager, then, unless cancelled, sends converted components and spy
 * copies. Permission names, the metadata key, timing labels and the cooldown prefix come from the
 * stringSite methods, which link a call site once per CallSiteCache cell and invoke it with an
 * index and seed. The static initializer sets the numeric fields and fills the string tables
 * before any of this runs.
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

import org.bukkit.entity.Player;

/**
 * Instances hold only the plugin reference; every other field is static, so all instances share
 * the same constants, string caches and linked call sites.
 */
public class PrivateMessageHandler {

    /**
     * Gives access to the connection, bungee and player managers, which supply sessions, the
     * channel filter, the economy and the first event dispatch.
     */
    private final nChat plugin;

    public PrivateMessageHandler(nChat plugin) {
        this.plugin = plugin;
    }

    public boolean canPrivateMessage(PrivateChannel privateChannel, Player sender, Player target) {
        // A sender carrying this metadata key skips every later check: no message is sent, no
        // session is touched, and the result comes straight from a constant.
        if (sender.hasMetadata(stringSite6(metadataMaskSeed & ignoreFlagMask, metadataSiteSeedLo))) {
            // metadataFlagIndex is set once in the static initializer, so this branch gives the
            // same answer on every call.
            return metadataFlagIndex != 0;
        }

        // Both sessions are fetched before any check runs, because the refusal branches read the
        // target's session and clear state in the sender's.
        ChatConnection senderConnection = plugin.getConnectionManager().getConnection(sender);
        ChatConnection targetConnection = plugin.getConnectionManager().getConnection(target);
        ChannelHolder senderChannelHolder = ChannelHolder.forConnection(senderConnection);
        ChannelHolder targetChannelHolder = ChannelHolder.forConnection(targetConnection);

        // The three parts are: the target holds one permission, the sender lacks a second one, and
        // either the target is not accepting or the sender cannot see the target. This test runs
        // before the plain accepting test, so a non-accepting target holding the first permission
        // gets PER_SENDER instead of NOT_ACCEPTING unless the sender holds the second.
        if (target.hasPermission(stringSite7(permissionSiteIndex, permissionSiteSeedMid ^ mentionSiteSeedLo)) &&
                !sender.hasPermission(stringSite8(mentionSiteIndex, permissionSiteSeedHi2 ^ ignoreSiteSeedLo)) &&
                (!targetChannelHolder.getSession().isAccepting() || !sender.canSee(target))) {

            // The argument array's size and the slot for the target name both come from static
            // fields, so the layout has to match what Message.PER_SENDER.format reads.
            Object[] args = new Object[permissionSlot];
            args[senderFlagSlot] = target.getName();
            sender.sendMessage(Message.PER_SENDER.format(args));
            // Forgets this target as the sender's last target, so the session does not keep
            // pointing at a player who refused the message.
            clearTargetIgnore(senderChannelHolder, target.getUniqueId());
            return cancelFlagIndex != 0;
        }

        // Reached only when the first test failed. If the target is not accepting here, the third
        // part of that test was true, so the target lacks the first permission or the sender holds
        // the second.
        if (!targetChannelHolder.getSession().isAccepting()) {
            Object[] args = new Object[spySlot];
            args[denyReasonIndex] = target.getName();
            sender.sendMessage(Message.NOT_ACCEPTING.format(args));
            clearTargetIgnore(senderChannelHolder, target.getUniqueId());
            return deniedFlagIndex != 0;
        }

        // The raw Map may be null, which counts as an empty ignore list; only the sender's UUID
        // key is checked and the values are never read.
        Map blocked = targetChannelHolder.getSession().getIgnored();
        if (blocked != null && blocked.containsKey(sender.getUniqueId())) {
            Object[] args = new Object[allowSlot];
            args[targetSlot] = target.getName();
            sender.sendMessage(Message.IGNORED_SENDER.format(args));
            clearTargetIgnore(senderChannelHolder, target.getUniqueId());
            return allowFlagIndex != 0;
        }

        // A null filter skips the check. Unlike the three refusals above, this branch leaves the
        // sender's last target in place.
        ChannelFilter channelFilter = plugin.getBungeeManager().getChannelFilter();
        if (channelFilter != null && !channelFilter.isAllowed(target.getName())) {
            Object[] args = new Object[blockedSlotCount];
            args[blockedSlot] = target.getName();
            sender.sendMessage(Message.CHANNEL_BLOCKED.format(args));
            return blockFlagIndex != 0;
        }

        // The && short-circuits, so checkCooldown runs, and can record a cooldown, only after
        // checkPriceLimit passes. The cooldown key is a decrypted prefix joined to the channel
        // name, so channels with different names get separate keys.
        if (ChatMessageHelper.checkPriceLimit(sender, plugin.getBungeeManager().getEconomy(),
                privateChannel.getPermission(), privateChannel.getMinBalance(), privateChannel.getMessageCost()) &&
                ChatMessageHelper.checkCooldown(sender, senderChannelHolder,
                        stringSite9(denySiteSeedIndex, permissionSiteSeedHi ^ permissionSiteSeedLo) + privateChannel.getName(),
                        privateChannel.getPermission(), privateChannel.getDelayMessage())) {
            // Both outcomes test bit 0 of a static field, so which field applies depends only on
            // whether both helpers returned true.
            return (spyEnabledFlag & 1) != 0;
        }
        return (spyAllowFlagIndex & 1) != 0;
    }

    /**
     * targetUniqueId.equals is called on the non-null argument, so a session with no last target
     * id simply fails the comparison. A last target belonging to a different player is left alone.
     */
    private void clearTargetIgnore(ChannelHolder senderChannelHolder, UUID targetUniqueId) {
        if (targetUniqueId.equals(senderChannelHolder.getSession().getLastTargetId())) {
            senderChannelHolder.getSession().setLastTarget((ChatProfile) null);
        }
    }

    /**
     * Each stage runs inside timingSession.measure under its own decrypted label. Listener
     * dispatch comes before the cancellation check, so listeners can cancel the event or change
     * its recipients and pieces before anything is sent.
     */
    public void onPrivateMessage(PrivateMessageEvent event, TimingSession timingSession) {
        PrivateChannel senderChannel = event.getSenderChannel();
        PrivateChannel targetChannel = event.getTargetChannel();
        Player sender = event.getSender();
        Player target = event.getTarget();

        // The array size and both slots come from static fields; sender and target must land in
        // different slots or one would overwrite the other.
        Player[] recipients = new Player[recipientCount];
        recipients[senderSlot] = sender;
        recipients[recipientSlot] = target;
        event.setRecipients(DelegatingSet.of(recipients));

        // The player manager sees the event first; the Bukkit plugin manager receives it next.
        timingSession.measure(stringSite0(senderSiteIndex, senderSiteSeedHi ^ senderSiteSeedLo), () -> plugin.getPlayerManager().dispatchEvent(event));
        // The plugin is cast to BukkitChatBootstrap here, so a plugin of any other type fails with
        // ClassCastException at this point.
        timingSession.measure(stringSite1(componentsSiteIndexB, sendSiteSeedHi ^ spySiteSeedHi), () -> ((BukkitChatBootstrap) plugin).enableAsync().getPluginManager().callEvent(event));
        if (!event.isCancelled()) {
            // Sender components are built whenever the event is not cancelled, whatever the
            // recipient count.
            Object[] nativesSender = timingSession.measure(stringSite2(recipientsSiteIndex, ignoreSiteSeedHi ^ targetSiteSeedLo), () -> ChatMessagePiece.toNativeComponents(event.getPieces(PrivateMessageEvent.Type.SENDER)));
            // Target components are built only when the recipient set, possibly shrunk by
            // listeners, is larger than recipientsThreshold; otherwise nativesTarget stays null
            // and the whole target side is skipped below.
            Object[] nativesTarget = event.getRecipients().size() > recipientsThreshold ? timingSession.measure(stringSite3(componentsSiteIndex, componentsSiteSeedHi), () -> ChatMessagePiece.toNativeComponents(event.getPieces(PrivateMessageEvent.Type.TARGET))) : null;

            // Both players' last targets are updated inside this stage, after the sender's
            // components are sent.
            timingSession.measure(stringSite4(sendSiteSeedA, componentsSiteSeedLo), () -> {
                ComponentSender.sendComponents(sender, nativesSender, mentionFlagIndex != 0);
                ChatConnection connection = plugin.getConnectionManager().getConnection(sender);
                ChannelHolder channelHolder = ChannelHolder.forConnection(connection);
                // The sender's last target becomes the target even when the target side is
                // skipped.
                channelHolder.getSession().setLastTarget(new ChatProfile(target.getUniqueId(), target.getName()));

                // Only here does the target's session get the sender as its last target, so a
                // skipped delivery leaves the target's last target unchanged.
                if (nativesTarget != null) {
                    ChatConnection targetConnection = plugin.getConnectionManager().getConnection(target);
                    ChannelHolder targetChannelHolder = ChannelHolder.forConnection(targetConnection);
                    targetChannelHolder.getSession().setLastTarget(new ChatProfile(sender.getUniqueId(), sender.getName()));
                    ComponentSender.sendComponents(target, nativesTarget, spyFlagIndex != 0);

                    // The sound plays only if the target's holder reports the sender as
                    // mentionable in the target channel and a mention sound is present; volume
                    // comes from mentionVolume and pitch is fixed at 1.
                    if (targetChannelHolder.isMentionable(sender.getUniqueId(), targetChannel)) {
                        SoundHolder.MENTION_SOUND.ifPresent(value -> target.playSound(target.getLocation(), value, mentionVolume, 1));
                    }
                }
            });

            // Spy copies and the channel log are produced only when the event has a non-empty spy
            // format; both use the sender's channel.
            timingSession.measure(stringSite5(spySiteIndex, targetSiteSeedHi ^ spySiteSeedLo), () -> {
                if (!event.getSpyFormat().isEmpty()) {
                    MessagePiece[] spies = event.getPieces(PrivateMessageEvent.Type.SPY).toArray();
                    ChatMessageHelper.sendPrivateMessage(plugin, plugin.getConnectionManager().getConnection(sender), plugin.getConnectionManager().getConnection(target), senderChannel, spies);
                    ChatMessageHelper.logPrivateChannel(senderChannel, spies);
                }
            });
        }
    }

    private static int sendSiteSeedA;

    private static int metadataMaskSeed;

    private static long permissionSiteSeedHi;

    private static long ignoreSiteSeedLo;

    private static long senderSiteSeedLo;

    private static int senderSiteIndex;

    private static long spySiteSeedLo;

    private static long senderSiteSeedHi;

    private static int denyReasonIndex;

    private static long targetSiteSeedLo;

    private static int spyEnabledFlag;

    private static long targetSiteSeedHi;

    private static int recipientsSiteIndex;

    /**
     * Cache of plain strings, filled lazily by a(int, long); a null entry means that index has not
     * been decrypted yet.
     */
    private static String[] decryptedStrings;

    private static int mentionSiteIndex;

    private static long mentionSiteSeedLo;

    private static int recipientSlot;

    private static long sendSiteSeedHi;

    private static int deniedFlagIndex;

    private static int componentsSiteIndex;

    private static long ignoreSiteSeedHi;

    private static int cancelFlagIndex;

    private static int spyFlagIndex;

    private static int permissionSiteIndex;

    private static int metadataFlagIndex;

    private static long spySiteSeedHi;

    private static long componentsSiteSeedLo;

    private static int ignoreFlagMask;

    private static int permissionSlot;

    private static long permissionSiteSeedLo;

    private static int allowFlagIndex;

    /**
     * Base64 ciphertext per index, read by a(int, long); allocated in the static initializer with
     * the same count as decryptedStrings.
     */
    private static String[] encryptedStrings;

    private static int blockFlagIndex;

    private static int mentionFlagIndex;

    private static int allowSlot;

    /**
     * Built from raw int bits through Float.intBitsToFloat in the static initializer and used as
     * the mention sound volume.
     */
    private static float mentionVolume;

    private static int recipientsThreshold;

    private static int senderSlot;

    private static int spyAllowFlagIndex;

    private static int targetSlot;

    private static int blockedSlotCount;

    /**
     * Assigned in initEncryptedStrings and XORed with a constant there to form the 64-bit key
     * material.
     */
    private static long seedCipherKey;

    private static long metadataSiteSeedLo;

    private static long permissionSiteSeedMid;

    private static int spySlot;

    private static int denySiteSeedIndex;

    private static long componentsSiteSeedHi;

    private static int blockedSlot;

    /**
     * Initialized at its declaration, which runs before the static block below because static
     * initializers run in textual order.
     */
    private static int recipientCount = (8388608 >>> 182 | 8388608 << ~182 + 1) & ~0;

    private static int componentsSiteIndexB;

    private static int decryptedCount;

    private static int encryptedCount;

    private static int senderFlagSlot;

    private static long permissionSiteSeedHi2;

    private static int spySiteIndex;

    static {
        // Values here come from Integer.reverse, Long.reverse, or the pattern (x >>> n | x << -n),
        // which is a right rotation because Java takes int shift distances modulo 32 and long ones
        // modulo 64; the trailing & ~0 leaves the value unchanged.
        senderSlot = Integer.reverse(blockedSlot);
        recipientSlot = Integer.reverse(
                0x80000000
        );
        senderSiteIndex = (0 >>> 2 | 0 << ~2 + 1) & ~0;
        senderSiteSeedHi = Long.reverse(
                -4595847584554987257L
        );
        senderSiteSeedLo = Long.reverse(
                0x6400000000000000L
        );
        componentsSiteIndexB = Integer.reverse(
                0x80000000
        ) ;
        sendSiteSeedHi = Long.reverse(
                -4595847584554987257L
        );
        spySiteSeedHi = Long.reverse(
                0x6400000000000000L
        );
        recipientsSiteIndex = (16384 >>> 237 | 16384 << -237) & ~0;
        ignoreSiteSeedHi = Long.reverse(
                -4595847584554987257L
        );
        targetSiteSeedLo = Long.reverse(
                0x6400000000000000L
        );
        recipientsThreshold = (64 >>> 230 | 64 << -230) & ~0;
        componentsSiteIndex = (196608 >>> 80 | 196608 << ~80 + 1) & ~0;
        componentsSiteSeedHi = Long.reverse(
                -6613460217616969465L
        );
        sendSiteSeedA = (16777216 >>> 150 | 16777216 << -150) & ~0;
        componentsSiteSeedLo = Long.reverse(
                -6613460217616969465L
        );
        spySiteIndex = Integer.reverse(
                -1610612736
        ) ;
        targetSiteSeedHi = Long.reverse(
                -4595847584554987257L
        );
        spySiteSeedLo = Long.reverse(
                0x6400000000000000L
        );
        metadataMaskSeed = Integer.reverse(
                1610612736
        ) ;
        ignoreFlagMask = (-1 >>> 62 | -1 << -62) & ~0;
        metadataSiteSeedLo = Long.reverse(
                -6613460217616969465L
        );
        metadataFlagIndex = (134217728 >>> 27 | 134217728 << -27) & ~0;
        permissionSiteIndex = 28 >>> 66 | 28 << -66;
        permissionSiteSeedMid = Long.reverse(
                -4595847584554987257L
        );
        mentionSiteSeedLo = Long.reverse(
                0x6400000000000000L
        );
        mentionSiteIndex = (1073741824 >>> 91 | 1073741824 << -91) & ~0;
        permissionSiteSeedHi2 = Long.reverse(
                -4595847584554987257L
        );
        ignoreSiteSeedLo = Long.reverse(
                0x6400000000000000L
        );
        permissionSlot = Integer.reverse(
                0x80000000
        ) ;
        senderFlagSlot = Integer.reverse(
                blockedSlot
        ) ;
        cancelFlagIndex = Integer.reverse(
                blockedSlot
        ) ;
        spySlot = (2 >>> 193 | 2 << ~193 + 1) & ~0;
        denyReasonIndex = Integer.reverse(
                blockedSlot
        ) ;
        deniedFlagIndex = (blockedSlot >>> 75 | blockedSlot << ~75 + 1) & ~0;
        allowSlot = Integer.reverse(
                0x80000000
        ) ;
        targetSlot = blockedSlot >>> 199 | blockedSlot << ~199 + 1;
        allowFlagIndex = (blockedSlot >>> 71 | blockedSlot << -71) & ~0;
        blockedSlotCount = Integer.reverse(
                0x80000000
        ) ;
        // blockedSlot is reassigned from its own earlier value. Fields derived from it above this
        // line use the earlier value, so reordering these statements changes their results.
        blockedSlot = (blockedSlot >>> 40 | blockedSlot << ~40 + 1) & ~0;
        blockFlagIndex = Integer.reverse(
                blockedSlot
        ) ;
        denySiteSeedIndex = Integer.reverse(
                0x90000000
        ) ;
        permissionSiteSeedHi = Long.reverse(
                -4595847584554987257L
        );
        permissionSiteSeedLo = Long.reverse(
                0x6400000000000000L
        );
        spyEnabledFlag = (67108864 >>> 58 | 67108864 << -58);
        spyAllowFlagIndex = (blockedSlot >>> 117 | blockedSlot << -117) & ~0;
        mentionFlagIndex = blockedSlot >>> 218 | blockedSlot << ~218 + 1;
        spyFlagIndex = Integer.reverse(
                blockedSlot
        ) ;
        mentionVolume = Float.intBitsToFloat((4288512 >>> 88 | 4288512 << ~88 + 1) & ~0) ;
        decryptedCount = Integer.reverse(
                0x50000000
        ) ;
        encryptedCount = Integer.reverse(
                0x50000000
        ) ;
        // Both arrays must exist before initEncryptedStrings writes into encryptedStrings, or that
        // call would throw NullPointerException.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
    }

    // Fills the table of encoded strings that a(int, long) decrypts on demand.
    private static void initEncryptedStrings() {
        try {
            seedCipherKey = -2266785044252976125L;

            // Mixes the stored seed with a fixed constant to get the 64-bit value that becomes the
            // key bytes.
            long seedKey = (seedCipherKey ^ 0xFE7F43B5BBD5A747L);
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            // Big-endian split of the long: byte 0 is the top byte, and byte i is the top byte
            // after shifting left by i*8 bits, so eight bytes cover all 64 bits.
            byte[] keyData = new byte[8];
            keyData[0] = (byte) ((seedKey >>> 56) & 0xFF);

            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte) (((seedKey << (i * 8)) >>> 56) & 0xFF);
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the key bytes pass through DESKeySpec and the key
            // factory before use.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            int iterations = 1;

            for (int i = 0; i < iterations; ++i) {
                switch (i) {

                    case 0:
                        encryptedStrings[0] = Base64Decoder.decode("", (byte) 97, 70);
                        encryptedStrings[1] = XorStringDecoder.decode("", (byte) 97, 67);
                        encryptedStrings[2] = StringDecoder22.decode("", (byte) 97, 65);
                        encryptedStrings[3] = AliasStringDecoder.decode("", (byte) 97, 68);
                        encryptedStrings[4] = ByteStringDecoderE.decode("", (byte) 97, 68);
                        encryptedStrings[5] = StringDecoderThirteen.decode("", (byte) 97, 70);
                        encryptedStrings[6] = StringDecoder10Helper3.decode("", (byte) 97, 68);
                        encryptedStrings[7] = StringDecoder09.decode("", (byte) 97, 66);
                        encryptedStrings[8] = ByteStringDecoderA.decode("", (byte) 97, 68);
                        encryptedStrings[9] = ChatStringDecoderB.decode("", (byte) 97, 70);
                        break;

                    case 1:
                        encryptedStrings[0] = ByteStringDecoderE.decodeAlternate("", (byte) 97, 66);
                        encryptedStrings[1] = DecoderSeven.decode("", (byte) 97, 70);
                        encryptedStrings[2] = StringDecoder10Helper3.decodeAlternate("", (byte) 97, 67);
                        encryptedStrings[3] = ChatStringDecoderH.decode("", (byte) 97, 65);
                        encryptedStrings[4] = StringDecoderE2.decode("", (byte) 97, 70);
                        encryptedStrings[5] = StringDecoderThirteen.decode("", (byte) 97, 70);
                        encryptedStrings[6] = AliasStringDecoder.decode("", (byte) 97, 68);
                        encryptedStrings[7] = ByteStringDecoderA.decodeAlternate("", (byte) 97, 66);
                        encryptedStrings[8] = ByteStringDecoderB.decode("", (byte) 97, 70);
                        encryptedStrings[9] = StringDecoderE3.decode("", (byte) 97, 70);
                        break;

                    case 2:
                        encryptedStrings[0] = LookupMessages.decode("", (byte) 97, 68);
                        break;

                    case 4:
                        encryptedStrings[0] = ByteStringDecoderF.decode("", (byte) 97, 65);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged; since this runs from the static
            // initializer, a checked or runtime exception reaches the first user of the class
            // wrapped in ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Matches the shape given by bootstrapType: lookup, name and type in, call site out. It finds
     * a static method on this class, adapts it with asType to the requested type and wraps it in a
     * MutableCallSite; any failure becomes a RuntimeException whose message includes the requested
     * name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String methodName, MethodType type) {
        try {
            MethodHandle handle = lookup.findStatic(PrivateMessageHandler.class, new String(new byte[]{97}, java.nio.charset.StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderH.decode("", (byte) 16, 70), PrivateMessageHandler.class.getClassLoader()));
            return new MutableCallSite(handle.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ByteStringDecoderF.decodeAlternate("", (byte) 16, 69) + methodName + LookupMessages.decode("", (byte) 16, 68) + type.toString(), e);
        }
    }

    // Looked up by name from bootstrapCallSite; decrypts and caches the string at the given index.
    private static String a(int index, long i) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key depends on the caller's seed as well as fixed constants, so each call site's
        // seed must match the one its ciphertext was made with.
        long keyVal = i ^ 38L ^ 0xFE7F43B5BBD5A747L;

        // The cache is keyed by index alone: after the first decryption, later calls with the same
        // index get the cached string whatever seed they pass. Two threads racing on an empty slot
        // may both decrypt it.
        if (decryptedStrings[index] == null) {
            Cipher cipher = null;
            SecretKeyFactory keyFactory = null;
            byte[] keyBytes = null;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory is replaced by a RuntimeException
                // that carries no cause.
                throw new RuntimeException(AliasStringDecoder.decodeAlternate("", (byte) 64, 70));
            }

            // Same big-endian layout as initEncryptedStrings: byte i holds bits 63-8i down to
            // 56-8i of keyVal.
            keyBytes = new byte[8];
            keyBytes[0] = (byte) ((keyVal >>> 56) & 0xFF);

            for (int cipherIdx = 1; cipherIdx < 8; ++cipherIdx) {
                keyBytes[cipherIdx] = (byte) (((keyVal << (cipherIdx * 8)) >>> 56) & 0xFF);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, then read as UTF-8. Wrong key material
            // or corrupt data throws the declared BadPaddingException or
            // IllegalBlockSizeException, and the slot stays null.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), java.nio.charset.StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    /**
     * The cast to T is erased at runtime, so any throwable, checked or not, leaves unchanged; the
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler treats that
     * line as ending the path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links the call site in cell 0 on first use, then invokes it.
    private static String stringSite0(int index, long seed) {
        // Cell 0 is this method's slot. On first use it links a call site through bootstrapHandle
        // and stores it; if linking raises a LinkageError, that error is stored instead and
        // rethrown on this and every later call, with no retry.
        AtomicReferenceArray<CallSiteCache> bridges = CallSiteCache.cells;
        CallSiteCache bridge = (CallSiteCache) bridges.get(0);
        if (bridge == null) {
            Object cell;
            try {
                cell = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                // keep may return an entry another thread stored first, so the returned value, not
                // the local cell, is what is used.
                bridge = CallSiteCache.keep(0, cell, null);
            } catch (LinkageError error) {
                bridge = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the target type to be exactly (int, long) returning String;
            // CallSiteCache.site has already checked this against stringSiteType.
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle for all string sites. A
     * ReflectiveOperationException is converted to the matching LinkageError, so failures are
     * stored and rethrown like linkage errors.
     */
    private static MethodHandle bootstrapHandle() {
        AtomicReferenceArray<CallSiteCache> chained = CallSiteCache.cells;
        CallSiteCache link = (CallSiteCache)chained.get(1);
        if (link == null) {
            Object handle;
            try {
                handle = MethodHandles.lookup().findStatic(PrivateMessageHandler.class, "", bootstrapType());
                link = CallSiteCache.keep(1, handle, null);
            } catch (ReflectiveOperationException error) {
                link = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                link = CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle)link.get();
    }

    /**
     * Lookup, String and MethodType returning Object: the parameter shape of bootstrapCallSite.
     */
    private static MethodType bootstrapType() {
        Class[] sig = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, sig);
    }

    /**
     * (int, long) returning String, the signature every stringSite method invokes with and the one
     * a(int, long) has.
     */
    private static MethodType stringSiteType() {
        Class[] sig = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, sig);
    }

    /**
     * Same linking and invoking pattern as stringSite0, using cell 2; onPrivateMessage uses it for
     * the plugin-manager timing label.
     */
    private static String stringSite1(int index, long seed) {
        AtomicReferenceArray<CallSiteCache> relay = CallSiteCache.cells;
        CallSiteCache linked = (CallSiteCache)relay.get(2);
        if (linked == null) {
            Object cell2;
            try {
                cell2 = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linked = CallSiteCache.keep(2, cell2, null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 3; supplies the label for converting the sender's pieces.
     */
    private static String stringSite2(int index, long seed) {
        AtomicReferenceArray<CallSiteCache> caches = CallSiteCache.cells;
        CallSiteCache bridge2 = (CallSiteCache)caches.get(3);
        if (bridge2 == null) {
            Object site2;
            try {
                site2 = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                bridge2 = CallSiteCache.keep(3, site2, null);
            } catch (LinkageError error) {
                bridge2 = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)bridge2.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 4; supplies the label for converting the target's pieces.
     */
    private static String stringSite3(int index, long seed) {
        AtomicReferenceArray<CallSiteCache> branches = CallSiteCache.cells;
        CallSiteCache linked2 = (CallSiteCache)branches.get(4);
        if (linked2 == null) {
            Object cell3;
            try {
                cell3 = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linked2 = CallSiteCache.keep(4, cell3, null);
            } catch (LinkageError error) {
                linked2 = CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked2.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 5; supplies the label for the delivery stage.
     */
    private static String stringSite4(int index, long seed) {
        AtomicReferenceArray<CallSiteCache> refs = CallSiteCache.cells;
        CallSiteCache proxy4 = (CallSiteCache)refs.get(5);
        if (proxy4 == null) {
            Object site4;
            try {
                site4 = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                proxy4 = CallSiteCache.keep(5, site4, null);
            } catch (LinkageError error) {
                proxy4 = CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)proxy4.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 6; supplies the label for the spy stage.
     */
    private static String stringSite5(int index, long seed) {
        AtomicReferenceArray<CallSiteCache> pool = CallSiteCache.cells;
        CallSiteCache proxy5 = (CallSiteCache)pool.get(6);
        if (proxy5 == null) {
            Object cell5;
            try {
                cell5 = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                proxy5 = CallSiteCache.keep(6, cell5, null);
            } catch (LinkageError error) {
                proxy5 = CallSiteCache.keep(6, null, error);
            }
        }

        try {
            return (String)((CallSite)proxy5.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 7; supplies the sender metadata key that canPrivateMessage checks
     * first.
     */
    private static String stringSite6(int index, long seed) {
        AtomicReferenceArray<CallSiteCache> proxies = CallSiteCache.cells;
        CallSiteCache gateway = (CallSiteCache)proxies.get(7);
        if (gateway == null) {
            Object gatewaySite;
            try {
                gatewaySite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                gateway = CallSiteCache.keep(7, gatewaySite, null);
            } catch (LinkageError error) {
                gateway = CallSiteCache.keep(7, null, error);
            }
        }

        try {
            return (String)((CallSite)gateway.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 8; supplies the permission checked on the target.
     */
    private static String stringSite7(int index, long seed) {
        AtomicReferenceArray<CallSiteCache> relays = CallSiteCache.cells;
        CallSiteCache callSiteBridge = (CallSiteCache)relays.get(8);
        if (callSiteBridge == null) {
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                callSiteBridge = CallSiteCache.keep(8, site, null);
            } catch (LinkageError error) {
                callSiteBridge = CallSiteCache.keep(8, null, error);
            }
        }

        try {
            return (String)((CallSite)callSiteBridge.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 9; supplies the permission checked on the sender.
     */
    private static String stringSite8(int index, long seed) {
        AtomicReferenceArray<CallSiteCache> links = CallSiteCache.cells;
        CallSiteCache branch8 = (CallSiteCache)links.get(9);
        if (branch8 == null) {
            Object site8;
            try {
                site8 = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                branch8 = CallSiteCache.keep(9, site8, null);
            } catch (LinkageError error) {
                branch8 = CallSiteCache.keep(9, null, error);
            }
        }

        try {
            return (String)((CallSite)branch8.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 10, the last of the eleven cells; supplies the cooldown key prefix.
     */
    private static String stringSite9(int index, long seed) {
        AtomicReferenceArray<CallSiteCache> chain = CallSiteCache.cells;
        CallSiteCache chained9 = (CallSiteCache)chain.get(10);
        if (chained9 == null) {
            Object cell9;
            try {
                cell9 = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                chained9 = CallSiteCache.keep(10, cell9, null);
            } catch (LinkageError error) {
                chained9 = CallSiteCache.keep(10, null, error);
            }
        }

        try {
            return (String)((CallSite)chained9.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Holds each linked call site, or the linkage error that linking it raised.
    private static final class CallSiteCache {
        /**
         * Eleven slots: cell 0 and cells 2 to 10 belong to stringSite0 through stringSite9, and
         * cell 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(11);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell; a losing thread drops its own
         * entry and gets the winner's, so every caller of a cell sees the same site or error.
         */
        static CallSiteCache keep(int cellId, Object callSite, LinkageError error) {
            CallSiteCache cache = new CallSiteCache(callSite, error);
            cells.compareAndSet(cellId, null, cache);
            return (CallSiteCache) cells.get(cellId);
        }

        /**
         * A stored error is thrown again on each call, so a failed link keeps failing the same way
         * instead of retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap handle with lookup, name and type, and accepts the result only if it
         * is a CallSite whose target type equals args[2]. Errors pass through unchanged; any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    Object result = handle.invokeWithArguments(args);
                    return MethodHandles.identity((Class)args[2]).invoke(result);
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error, for example NoSuchMethodException becomes NoSuchMethodError with the
         * same message, and other types become IncompatibleClassChangeError; the cause is the
         * original cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
         * Same unchecked rethrow as rethrow above, letting stringSite methods propagate any
         * throwable from invokeExact unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
