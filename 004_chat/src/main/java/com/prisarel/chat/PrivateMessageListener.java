/*
 * Routes a proxied private message through numbered stages: stage 0 notifies the sender, stage 1
 * checks and delivers to the target, stage 2 notifies the target, and stage 3 confirms to the
 * sender. Every stage first sets the recipients from whichever of the two players is known
 * locally, then goes through dispatchEvent, which runs the plugin's own handlers and then the
 * server event before reading the cancel flag. Work is handed to the TaskRunner under string keys
 * built by a family of key helpers. Each helper links once to the cached lookup method a through
 * CallSiteCache and then reuses that link, so static initialisation must finish before any stage
 * runs.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent.Type;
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Handles proxied private messages through their stages.
 */
@RequiredArgsConstructor
public class PrivateMessageListener {

    /**
     * Shared plugin handle used for user lookup, message handling, hooks, event handlers and
     * private channels.
     */
    private final nChat chat;
    /**
     * Receives the log record written in stage 1.
     */
    private final PluginSettings settings;

    /**
     * Runs one stage of the event, chosen by event.getStage(). Stage numbers outside 0 to 3 only
     * get the recipient setup and then fall through the default branch. Several branches hand
     * lambdas to the scheduler that capture the two ChatPlayer references, so those lambdas see
     * the users as they were looked up at entry.
     */
    public void onPrivateMessage(ProxyPrivateMessageEvent event, TaskRunner scheduler) {
        PrivateChannel channel = event.getChannel();
        int stage = event.getStage();
        String sender = event.getSender();
        String target = event.getTarget();

        // Either lookup may give null when that player is not known to this server, and every
        // stage below tests the player it needs.
        ChatPlayer playerSender = chat.getUserManager().getUser(sender);
        ChatPlayer playerTarget = chat.getUserManager().getUser(target);

        // The sender wins when both players are known, so the target is used for recipients only
        // when the sender is missing. When neither is known, recipients are left as the event
        // already had them.
        if (playerSender != null) {
            Player[] players = new Player[senderRecipientCount];
            players[senderRecipientIndex] = (Player) playerSender.getPlayer();
            event.setRecipients(ChatMessenger.asRecipients(players));
        } else if (playerTarget != null) {
            Player[] players = new Player[targetRecipientCount];
            players[targetRecipientIndex] = (Player) playerTarget.getPlayer();
            event.setRecipients(ChatMessenger.asRecipients(players));
        }

        // Stages 0 and 2 only notify one side through the message handler. Stage 1 does the real
        // delivery, and stage 3 repeats the sender-side delivery and spy steps.
        switch (stage) {
            case 0: {
                /* notify the sender */
                if (dispatchEvent(event, scheduler)) {
                    // The scheduled key joins the helper's string with the stage number. Stages 0
                    // and 2 use different helpers, so their keys differ even at the same stage.
                    scheduler.run(senderStageKey(senderStageId, senderStageSeed ^ senderStageMask) + stage, () -> chat.getMessageHandler().handleSender(playerSender, event));
                }
                break;
            }

            case 1: {
                /* send and spy */
                if (playerTarget == null) {
                    chat.getMessageHandler().handleFailure(null, event, noTargetCode);
                    return;
                }

                // The checks below run in a fixed order and each returns on failure. Only the
                // first failing reason is reported, so a target who has both turned messages off
                // and ignored the sender gets only the disabledCode failure.
                ChatCooldown playerTargetCooldown = ChatCooldown.get(playerTarget);
                if (!playerTargetCooldown.getSettings().acceptsPrivateMessages()) {
                    chat.getMessageHandler().handleFailure(playerTarget, event, disabledCode);
                    return;
                }
                // The ignore list is keyed by the sender's UUID, not by name, so a renamed sender
                // stays ignored.
                if (playerTargetCooldown.getSettings().getIgnored().containsKey(event.getSenderId())) {
                    chat.getMessageHandler().handleFailure(playerTarget, event, ignoredCode);
                    return;
                }

                // The authentication check is skipped entirely when no auth hook is present.
                AuthChecker authChecker = chat.getHooks().getAuthHook();
                if (authChecker != null && !authChecker.isAuthenticated(target)) {
                    chat.getMessageHandler().handleFailure(playerTarget, event, unauthenticatedCode);
                    return;
                }

                // Delivery happens only if dispatchEvent lets it through. A cancelled event still
                // passed every check above, so no failure message is sent for it.
                if (dispatchEvent(event, scheduler)) {
                    // Resolves the target's channel rule once, before scheduling, so the log task
                    // records the rule in effect at this moment.
                    PrivateChannel targetRule = chat.getPrivateChannels().getChannel(playerTarget, channelFlag != 0);
                    UUID senderId = event.getSenderId();

                    /* save in logs */
                    scheduler.run(logKey(logId, logSeed ^ logMask) + target, () -> {
                        // Logs both ids and names with the message and server name. The task is
                        // scheduled under a key that ends in the target name.
                        settings.log(
                                targetRule,
                                senderId,
                                event.getTargetId(),
                                sender,
                                target,
                                event.getMessage(),
                                event.getServerName(),
                                logType
                        );
                    });

                    // An empty recipient list, as listeners may leave it, skips last-contact
                    // tracking and delivery to the target. Logging and spying above and below
                    // still happen.
                    if (!event.getRecipients().isEmpty()) {
                        // Records the sender as the target's last contact before the message is
                        // sent, so a reply can already find it.
                        playerTargetCooldown.getSettings().setLastContact(new PlayerProfile(senderId, sender));

                        /* prepare the target message */
                        Object[] targetComponents = scheduler.call(targetComponentsKey(targetComponentsId, targetComponentsSeed ^ targetComponentsMask), () -> TextPiece.toNativeComponents(event.getPieces(Type.TARGET)));

                        /* send to receiver */
                        scheduler.run(targetDeliveryKey(targetDeliveryId, targetDeliverySeed ^ targetDeliveryMask), () -> {
                            // Resolved inside the task rather than before it, so the current
                            // Player object is used at send time. The components were built
                            // earlier through scheduler.call and are captured here.
                            Player targetPlayer = (Player) playerTarget.getPlayer();
                            MessageSender.sendComponents(targetPlayer, targetComponents, targetSendFlag != 0);

                            /* play sound if the target can be mentioned */
                            if (playerTargetCooldown.isMentionable(senderId, channel)) {
                                // Sound plays only when the target's cooldown allows a mention
                                // from this sender in this channel. Volume comes from soundVolume,
                                // pitch is fixed at 1.0.
                                SoundPlayer.INSTANCE.play(sound -> targetPlayer.playSound(targetPlayer.getLocation(), sound, soundVolume, 1.0F));
                            }
                        });
                    }

                    /* spying to admins */
                    scheduler.run(targetSpyKey(targetSpyId, targetSpySeed ^ targetSpyMask), () -> {
                        // An empty spy format turns spying off for this message. Both the spy
                        // broadcast and the spy log are then skipped.
                        if (event.getSpyFormat().isEmpty()) {
                            return;
                        }

                        // Spy pieces are fetched inside the task, so they reflect any changes
                        // listeners made to the event.
                        MessagePieceMap spyPieces = event.getPieces(Type.SPY);
                        ChannelUtil.sendPrivateChannelMessage(chat, playerSender, playerTarget, channel, spyPieces);
                        ChannelUtil.logPrivateMessage(channel, spyPieces);
                    });
                }
                break;
            }

            case 2: {
                /* notify the target */
                if (playerTarget == null) {
                    // Unlike stage 1, an unknown target here ends quietly, with no failure
                    // message.
                    break;
                }

                if (dispatchEvent(event, scheduler)) {
                    // The target notification key is the helper's string joined with the stage
                    // number.
                    scheduler.run(targetStageKey(targetStageId, targetStageSeed ^ targetStageMask) + stage, () -> chat.getMessageHandler().handleTarget(playerTarget, event));
                }
                break;
            }

            case 3: {
                /* notify the sender */
                if (playerSender == null) {
                    // Nothing is sent when the sender is not on this server.
                    break;
                }

                if (dispatchEvent(event, scheduler)) {
                    /* prepare the sender message */
                    Object[] senderComponents = scheduler.call(senderComponentsKey(senderComponentsId, senderComponentsSeed), () -> TextPiece.toNativeComponents(event.getPieces(Type.SENDER)));
                    // The cooldown is looked up inside the task, so the target becomes the
                    // sender's last contact only when delivery actually runs.
                    scheduler.run(senderDeliveryKey(senderDeliveryId, senderDeliverySeed ^ senderDeliveryMask), () -> {
                        ChatCooldown playerSenderCooldown = ChatCooldown.get(playerSender);
                        playerSenderCooldown.getSettings().setLastContact(new PlayerProfile(event.getTargetId(), target));

                        // Sends the components built just above by scheduler.call. The helper is
                        // passed senderSendFlag != 0 as a boolean.
                        MessageSender.sendComponents((Player) playerSender.getPlayer(), senderComponents, senderSendFlag != 0);
                    });

                    /* spying to admins */
                    scheduler.run(senderSpyKey(senderSpyId, senderSpySeed), () -> {
                        // Same spy step as in stage 1, so spies see a message both when it is
                        // delivered and when it is confirmed to the sender.
                        if (event.getSpyFormat().isEmpty()) {
                            return;
                        }

                        MessagePieceMap spyPieces = event.getPieces(Type.SPY);
                        ChannelUtil.sendPrivateChannelMessage(chat, playerSender, playerTarget, channel, spyPieces);
                        ChannelUtil.logPrivateMessage(channel, spyPieces);
                    });
                }
                break;
            }

            // Unknown stages do nothing beyond the recipient setup done above.
            default:
                break;
        }
    }

    /**
     * Runs the plugin's own event handlers first and then the server's event, so internal handlers
     * can change or cancel the event before other plugins see it. The cancel flag is read only
     * after both run calls return. The result is the low bit of allowedBit when the event is not
     * cancelled and the low bit of cancelledBit when it is, so callers must not assume which one
     * means go.
     */
    private boolean dispatchEvent(ProxyPrivateMessageEvent event, TaskRunner scheduler) {
        // Key helpers are evaluated before scheduling, so a linkage failure in a helper throws
        // here and neither handler runs.
        scheduler.run(handlersKey(handlersId, handlersSeed ^ handlersMask), () -> {
            chat.getEventHandlers().handle(event);
        });

        scheduler.run(callEventKey(callEventId, callEventSeed ^ callEventMask), () -> {
            chat.server().getPluginManager().callEvent(event);
        });
        return !event.isCancelled() ? (allowedBit & 1) != 0 : (cancelledBit & 1) != 0;
    }

    /**
     * Checks whether the player may send a message in this private channel.
     *
     * @param channel channel to check against
     * @param player player to inspect
     * @param cooldown cooldown data of the player
     * @param session session of the player
     * @return {@code true} when both the balance and the delay checks pass; otherwise {@code false}
     */
    public boolean canDeliver(PrivateChannel channel, Player player, ChatCooldown cooldown, ChatSession session) {
        // The && binds tighter than ?:, so deliverableBit's low bit is returned only when both
        // checks pass and blockedBit's low bit otherwise. The delay check is skipped when the
        // balance check fails, so a player who cannot pay does not use up a delay. The delay key
        // ends with the channel name, so each channel has its own delay entry.
        return ChannelUtil.checkBalanceLimit(player, chat.getHooks().getEconomyHook(), channel.getPermission(), channel.getMinBalance(), channel.getMessageCost())
                && ChannelUtil.checkCostPermission(player, cooldown, delayKey(delayId, delaySeed) + channel.getName(), channel.getPermission(), channel.getDelayMessage()) ? (deliverableBit & 1) != 0 : (blockedBit & 1) != 0;
    }

	// Encoded constants used as arguments of the key lookups and as flags above
	private static long senderDeliverySeed;

	/**
	 * Length of encryptedStrings, set in the static block before the array is allocated.
	 */
	private static int encryptedCount;

	/**
	 * Base64 input for method a, indexed by the same number n that a caches under.
	 */
	private static String[] encryptedStrings;

	private static int cancelledBit;

	private static long senderComponentsSeed;

	private static int targetStageId;

	private static int senderStageId;

	private static int ignoredCode;

	private static int unauthenticatedCode;

	private static long targetStageSeed;

	private static long callEventSeed;

	private static long targetDeliverySeed;

	private static long targetSpySeed;

	private static long senderStageSeed;

	private static int targetSpyId;

	private static int logType;

	private static long senderStageMask;

	/**
	 * Stored by initStrings before it derives its key from it.
	 */
	private static long keySeed;

	private static long targetComponentsSeed;

	private static long targetSpyMask;

	private static int targetDeliveryId;

	private static long callEventMask;

	private static int targetRecipientCount;

	private static int targetRecipientIndex;

	private static long logSeed;

	private static long handlersSeed;

	private static int callEventId;

	private static long senderSpySeed;

	private static long targetStageMask;

	private static long targetComponentsMask;

	private static int disabledCode;

	private static int deliverableBit;

	private static long senderDeliveryMask;

	private static int targetSendFlag;

	/**
	 * Cache for method a, sized by cacheSize. A null slot means that index has not been computed
	 * yet.
	 */
	private static String[] decryptedStrings;

	private static int handlersId;

	private static int logId;

	private static float soundVolume;

	private static int delayId;

	private static int senderSendFlag;

	private static int senderSpyId;

	/**
	 * Must be larger than every index passed to a, or a throws ArrayIndexOutOfBoundsException.
	 */
	private static int cacheSize;

	private static long logMask;

	private static int noTargetCode;

	private static long delaySeed;

	/**
	 * A field initialiser declared above the static block, so it runs before the block, following
	 * Java's textual order of static initialisation.
	 */
	private static int senderRecipientCount = Integer.reverse(Integer.MIN_VALUE);

	private static int channelFlag;

	private static int allowedBit;

	private static int senderComponentsId;

	private static long handlersMask;

	private static int senderRecipientIndex = (0 >>> 114 | 0 << ~114 + 1) & ~0;

	private static long targetDeliveryMask;

	private static int blockedBit;

	private static int targetComponentsId;

	private static int senderDeliveryId;

	static {
		// All constants are assigned before the arrays are allocated and initStrings is called.
		// The arrays need their sizes set first, and initStrings writes into encryptedStrings.
		targetRecipientCount = Integer.reverse(Integer.MIN_VALUE);
		targetRecipientIndex = (0 >>> 4 | 0 << -4) & ~0;
		senderStageId = Integer.reverse(0);
		senderStageSeed = Long.reverse(841001568644171329L);
		senderStageMask = Long.reverse(-720575940379279360L);
		noTargetCode = Integer.reverse(0);
		disabledCode = Integer.reverse(Integer.MIN_VALUE);
		ignoredCode = 2 >>> 192 | 2 << ~192 + 1;
		unauthenticatedCode = Integer.reverse(-1073741824);
		channelFlag = Integer.reverse(Integer.MIN_VALUE);
		logId = Integer.reverse(Integer.MIN_VALUE);
		logSeed = Long.reverse(841001568644171329L);
		logMask = Long.reverse(-720575940379279360L);
		targetComponentsId = (64 >>> 197 | 64 << -197) & ~0;
		targetComponentsSeed = Long.reverse(841001568644171329L);
		targetComponentsMask = Long.reverse(-720575940379279360L);
		targetDeliveryId = (1610612736 >>> 157 | 1610612736 << ~157 + 1) & ~0;
		targetDeliverySeed = Long.reverse(841001568644171329L);
		targetDeliveryMask = Long.reverse(-720575940379279360L);
		targetSpyId = Integer.reverse(536870912);
		targetSpySeed = Long.reverse(841001568644171329L);
		targetSpyMask = Long.reverse(-720575940379279360L);
		targetStageId = -1610612736 >>> 157 | -1610612736 << ~157 + 1;
		targetStageSeed = Long.reverse(841001568644171329L);
		targetStageMask = Long.reverse(-720575940379279360L);
		senderComponentsId = (1572864 >>> 178 | 1572864 << -178) & ~0;
		senderComponentsSeed = Long.reverse(-167804747886819775L);
		senderDeliveryId = Integer.reverse(-536870912);
		senderDeliverySeed = Long.reverse(841001568644171329L);
		senderDeliveryMask = Long.reverse(-720575940379279360L);
		senderSpyId = 64 >>> 99 | 64 << ~99 + 1;
		senderSpySeed = Long.reverse(-167804747886819775L);
		handlersId = Integer.reverse(-1879048192);
		handlersSeed = Long.reverse(841001568644171329L);
		handlersMask = Long.reverse(-720575940379279360L);
		callEventId = Integer.reverse(1342177280);
		callEventSeed = Long.reverse(841001568644171329L);
		callEventMask = Long.reverse(-720575940379279360L);
		allowedBit = Integer.reverse(Integer.MIN_VALUE);
		cancelledBit = Integer.reverse(0);
		delayId = Integer.reverse(-805306368);
		delaySeed = Long.reverse(-167804747886819775L);
		deliverableBit = Integer.reverse(Integer.MIN_VALUE);
		blockedBit = Integer.reverse(0);
		senderSendFlag = Integer.reverse(0);
		targetSendFlag = (0 >>> 248 | 0 << -248) & ~0;
		soundVolume = Float.intBitsToFloat(Integer.reverse(3714));
		logType = Integer.reverse(1073741824);
		cacheSize = (96 >>> 99 | 96 << -99) & ~0;
		encryptedCount = Integer.reverse(805306368);
		// The arrays are created here rather than at declaration because their lengths are
		// computed just above.
		decryptedStrings = new String[cacheSize];
		encryptedStrings = new String[encryptedCount];
		// Any failure in initStrings is rethrown from class initialisation, which leaves this
		// class unusable for the rest of the JVM's run.
		initStrings();
	}

	/**
	 * Bootstrap for every key helper. It finds a static method of this class whose name comes from
	 * a byte array and whose type is parsed from a descriptor string. It adapts that method to the
	 * requested type and wraps it in a MutableCallSite. The name argument is only used in the
	 * error text, and any failure is wrapped in a RuntimeException that keeps the cause.
	 */
	private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType type) {
		try {
			// asType makes the handle's type match exactly what the call site asked for. Without
			// it, CallSiteCache.site would reject the result with WrongMethodTypeException.
			return new MutableCallSite(lookup.findStatic(PrivateMessageListener.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder.decode("", (byte) 74, 65), PrivateMessageListener.class.getClassLoader())).asType(type));
		} catch (Exception exception) {
			throw new RuntimeException(TextDecoder.reveal("", (byte) 74, 69) + string + MessageDecoder.unmask("", (byte) 74, 68) + type.toString(), exception);
		}
	}

	// Looked up by name from bootstrap, so it keeps the name "a"
	private static String a(int n, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		// Derives the 64-bit key material from the caller's seed by XOR with two fixed values. The
		// cache slot depends only on n, so whichever seed fills a slot first decides the string
		// every later caller gets.
		long l = seed ^ 0x6fL ^ 0xc1f5c7cd29f9636fL;
		// Work happens only on the first call for each n. Later calls return the cached string
		// without touching the cipher.
		if (decryptedStrings[n] == null) {
			Cipher cipher;
			SecretKeyFactory secretKeyFactory;
			try {
				cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
				secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			} catch (Exception exception) {
				throw new RuntimeException(CipherText.unscramble("", (byte) 122, 67));
			}
			// Splits l into eight big-endian bytes. For example, l = 0x1122334455667788 gives
			// bytes 11 22 33 44 55 66 77 88.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (l >>> 56);
			// Shifting left by i*8 and then right by 56 leaves byte i, counted from the top. For i
			// = 2 and the example above, that is 0x33.
			for (int i = 1; i < keyBytes.length; i++) {
				keyBytes[i] = (byte) (l << i * 8 >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, matching DES's 8-byte
			// block.
			cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Base64-decodes the stored entry, deciphers it, and keeps the UTF-8 result in the
			// cache slot.
			decryptedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[n])), StandardCharsets.UTF_8);
		}
		return decryptedStrings[n];
	}

	/**
	 * Fills encryptedStrings from the table helpers and records keySeed. Any throwable is passed
	 * on unchanged through rethrow.
	 */
	private static void initStrings() {
		try {
			keySeed = -9052049085146868272L;
			long l = keySeed ^ 0xc1f5c7cd29f9636fL;
			Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (l >>> 56);
			for (int i = 1; i < keyBytes.length; i++) {
				keyBytes[i] = (byte) (l << i * 8 >>> 56);
			}
			cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int length = 1;
			for (int j = 0; j < length; j++) {
				switch (j) {
					case 0:
						encryptedStrings[0] = StringTable.decipher("", (byte) 52, 66);
						encryptedStrings[1] = TextTable.restore("", (byte) 52, 70);
						encryptedStrings[2] = StringDecoder.decode("", (byte) 52, 65);
						encryptedStrings[3] = StringTable.decipher("", (byte) 52, 66);
						encryptedStrings[4] = StringVault.unscramble("", (byte) 52, 67);
						encryptedStrings[5] = StringVault.decode("", (byte) 52, 65);
						encryptedStrings[6] = TextVault.unscramble("", (byte) 52, 67);
						encryptedStrings[7] = StringMask.unmask("", (byte) 52, 68);
						encryptedStrings[8] = TextMask.unmask("", (byte) 52, 68);
						encryptedStrings[9] = StringCodec.decode("", (byte) 52, 65);
						encryptedStrings[10] = StringVault.unmask("", (byte) 52, 68);
						encryptedStrings[11] = TextVault.decode("", (byte) 52, 65);
						break;
					case 1:
						encryptedStrings[0] = StringVault.decode("", (byte) 52, 65);
						encryptedStrings[1] = TextCodec.reveal("", (byte) 52, 69);
						encryptedStrings[2] = StringScrambler.unscramble("", (byte) 52, 67);
						encryptedStrings[3] = TextScrambler.decode("", (byte) 52, 65);
						encryptedStrings[4] = StringCipher.unscramble("", (byte) 52, 67);
						encryptedStrings[5] = StringCipher.decode("", (byte) 52, 65);
						encryptedStrings[6] = TextCipher.reveal("", (byte) 52, 69);
						encryptedStrings[7] = StringShuffler.restore("", (byte) 52, 70);
						encryptedStrings[8] = TextShuffler.decode("", (byte) 52, 65);
						encryptedStrings[9] = StringScrambler.decode("", (byte) 52, 65);
						encryptedStrings[10] = TextMask.decode("", (byte) 52, 65);
						encryptedStrings[11] = TextCipher.restore("", (byte) 52, 70);
						break;
					case 2:
						encryptedStrings[0] = StringCodec.unscramble("", (byte) 52, 67);
						break;
					case 4:
						encryptedStrings[0] = StringPool.restore("", (byte) 52, 70);
						break;
					default:
						break;
				}
			}
		} catch (Throwable throwable) {
			// Rethrows without wrapping. A checked exception still escapes the static block and
			// surfaces as ExceptionInInitializerError.
			throw rethrow(throwable);
		}
	}

	/**
	 * Generic erasure turns the cast to T into a no-op, so any throwable, checked ones included,
	 * is thrown as-is. The RuntimeException return type lets callers write "throw rethrow(t)", but
	 * the method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * Key helper using slot 0 of CallSiteCache.cells. The first call creates the call site and
	 * stores it, or stores the LinkageError if that fails. Every call then invokes the site's
	 * target with (n, l) and returns its String. The helpers below follow the same pattern, each
	 * with its own slot from 2 to 12, because slot 1 holds the bootstrap handle.
	 */
	private static String senderStageKey(int n, long l) {
		// A null slot means nothing has been linked yet. Concurrent first calls may each link, but
		// keep returns whichever entry was stored first.
		CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				// Passes the lookup, an empty name and the (int, long) to String type. site checks
				// that the returned target has exactly that type, which invokeExact below needs.
				callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				// The failure is cached, so every later call throws the same LinkageError without
				// trying to link again.
				callSiteCache = CallSiteCache.keep(0, null, linkageError);
			}
		}
		try {
			// get throws the stored error when linking failed. getTarget is read on every call,
			// because a MutableCallSite's target can change.
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Caches a handle to bootstrap in slot 1, shared by all key helpers, so the reflective lookup
	 * happens once. Reflective failures become LinkageErrors through CallSiteCache.failure and are
	 * rethrown on every later use.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
		if (callSiteCache == null) {
			try {
				// The lookup uses bootstrapType, so it only matches a static method taking
				// (Lookup, String, MethodType) and returning Object.
				MethodHandle selfHandle = MethodHandles.lookup().findStatic(PrivateMessageListener.class, "", bootstrapType());
				callSiteCache = CallSiteCache.keep(1, selfHandle, null);
			} catch (ReflectiveOperationException reflectiveOperationException) {
				callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(1, null, linkageError);
			}
		}
		return (MethodHandle) callSiteCache.get();
	}

	/**
	 * Signature of bootstrap, used to find its handle.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] clazzArray = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(Object.class, clazzArray);
	}

	/**
	 * Signature every key call site must have: (int, long) returning String. The key helpers
	 * depend on it for invokeExact.
	 */
	private static MethodType decryptType() {
		Class<?>[] clazzArray = new Class[] { Integer.TYPE, Long.TYPE };
		return MethodType.methodType(String.class, clazzArray);
	}

	private static String logKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(2, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String targetComponentsKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(3, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(3, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String targetDeliveryKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(4, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(4, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String targetSpyKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(5, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(5, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String targetStageKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(6, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(6, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String senderComponentsKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(7, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(7, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String senderDeliveryKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(8, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(8, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String senderSpyKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(9, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(9, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String handlersKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(10, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(10, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String callEventKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(11);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(11, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(11, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String delayKey(int n, long l) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(12);
		if (callSiteCache == null) {
			try {
				MethodHandle methodHandle = bootstrapHandle();
				callSiteCache = CallSiteCache.keep(12, CallSiteCache.site(methodHandle, MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(12, null, linkageError);
			}
		}
		try {
			MethodHandle methodHandle = ((CallSite) callSiteCache.get()).getTarget();
			return (String) methodHandle.invokeExact(n, l);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * One slot per linked item: the value, or the LinkageError that replaced it. Slots are filled
	 * once and never cleared.
	 */
	private static final class CallSiteCache {

		/**
		 * Thirteen slots: 0 and 2 to 12 for the key helpers, 1 for the bootstrap handle.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(13);

		/**
		 * A CallSite or a MethodHandle, depending on the slot. It is null when error is set.
		 */
		final Object value;

		/**
		 * When not null, get throws this error instead of returning value.
		 */
		final LinkageError error;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet only writes into an empty slot, so the first entry stored wins. Callers
		 * always get back what the slot holds, which may be another thread's entry.
		 */
		static CallSiteCache keep(int n, Object object, LinkageError linkageError) {
			cells.compareAndSet(n, null, new CallSiteCache(object, linkageError));
			return cells.get(n);
		}

		/**
		 * Throws the stored LinkageError unchecked, since it is an Error. Callers cast the result
		 * to the type their slot holds.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs a bootstrap handle with the given arguments and checks the result. It must be a
		 * CallSite whose target type equals objectArray[2], the requested MethodType.
		 */
		static Object site(MethodHandle methodHandle, Object... objectArray) {
			try {
				Object result = methodHandle.invokeWithArguments(objectArray);
				if (!(result instanceof CallSite)) {
				 throw new ClassCastException(); 
				}
				// Index 2 is the MethodType in the (lookup, name, type) argument list built by the
				// key helpers.
				if (!((CallSite) result).getTarget().type().equals(objectArray[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(MethodHandle methodHandle, Object... objectArray) {
			try {
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Turns a reflective failure into the matching LinkageError. A cause that is already a
		 * LinkageError is returned as-is. Otherwise IllegalAccessException, NoSuchMethodException
		 * and NoSuchFieldException map to their Error counterparts, and anything else becomes
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
			if (reflectiveOperationException.getCause() instanceof LinkageError) {
				return (LinkageError) reflectiveOperationException.getCause();
			}
			LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
			}
			// The cause chain keeps the underlying reason. For example, a NoSuchMethodException
			// with no cause yields a NoSuchMethodError whose cause is that exception.
			linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
			return linkageError;
		}

		/**
		 * Same erased-generic rethrow as the outer class's rethrow. The key helpers use it to pass
		 * on failures from invokeExact, checked ones included, without wrapping.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

}
