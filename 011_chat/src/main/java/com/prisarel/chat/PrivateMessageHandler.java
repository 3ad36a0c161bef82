/*
 * Handles one proxied private message at whatever stage the event reports, and provides the
 * balance and cooldown check for sending on a private channel. handlePrivateMessage first points
 * the event's recipients at whichever party is online here, then picks the work by stage:
 * permission hand-off, checks and delivery on the target's side, or confirmation on the sender's
 * side. Stage 1 runs the full target path: rejection checks, forwarding through the dispatcher,
 * the reply target, the mention sound and the spy copy. Every step goes through the ChatTimeline
 * under a label string that a static method builds, links once per slot into a shared cache and
 * then reuses. The static initializer must fill the numeric fields and the string tables before
 * any label is produced.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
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

import lombok.AllArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Lombok generates a constructor that takes only the two final instance fields, chat and
 * messenger, in declaration order; static fields are not constructor parameters.
 */
@AllArgsConstructor
public class PrivateMessageHandler {

    /**
     * Passed as the last argument to proxyPrivateMessageById whenever stage 1 forwards a message.
     */
    private static int forwardMode;
    private static int ignoredError;
    private final nChat chat;
    /**
     * Key fields with an A/B suffix are always XORed together where they are used, so only the XOR
     * of each pair reaches a label method. Single key fields are passed on unchanged.
     */
    private static long targetDeliveryKeyA;
    private static long processEventKey;
    private static long forwardKeyA;
    private static long targetComponentsKeyB;
    private static int decryptedCount;
    private static int disabledError;
    private static int senderComponentsFlag;
    /**
     * Slot i of this table pairs with slot i of decryptedStrings; initDecryptionTable fills it,
     * and the string lookup reads it.
     */
    private static String[] encryptedStrings;
    private static long targetComponentsKeyA;
    private static int encryptedCount;
    private static int unauthenticatedError;
    private static int deniedResult;
    private static long keyBits;
    private static int targetArraySize;
    private static int targetComponentsId;
    private static int callEventId;
    private static long targetDeliveryKeyB;
    private static int serverStageMask;
    private static int createChannelFlag;
    private static long targetSpyKeyA;
    private static long senderDeliveryKey;
    private static int notCancelledResult;
    private static int senderDeliveryId;
    private final MessageDispatcher messenger;
    /**
     * Null entries mean the string has not been produced yet; the lookup method a fills each slot
     * on first use and returns the cached value after that.
     */
    private static String[] decryptedStrings;
    private static int forwardId;
    private static int processEventId;
    private static int targetSpyId;
    /**
     * Field initializers run in textual order before the static block, so this value and
     * senderArrayIndex are set before any static-block line runs.
     */
    private static int senderArraySize = Integer.reverse(Integer.MIN_VALUE);
    private static long senderComponentsKey;
    private static int processEventMask;
    private static long forwardKeyB;
    private static int senderSpyId;
    private static int targetArrayIndex;
    private static int senderArrayIndex = Integer.reverse(0);
    private static int delayPrefixId;
    private static int serverStageId;
    private static long proxyStageKey;
    private static int targetDeliveryId;
    private static long serverStageKey;
    private static long callEventKey;
    private static int proxyStageId;
    private static long delayPrefixKey;
    /**
     * Built from a raw int bit pattern with Float.intBitsToFloat in the static block; used as the
     * volume of the mention sound.
     */
    private static float mentionVolume;
    private static long targetSpyKeyB;
    private static int senderComponentsId;
    private static int allowedResult;
    private static int targetComponentsFlag;
    private static long senderSpyKey;
    private static int noTargetError;
    /**
     * The fields ending in Result are read only through (x & 1) != 0, so only their lowest bit
     * decides the boolean a method returns.
     */
    private static int cancelledResult;
    private static int senderDeliveryMask;
    /**
     * Fields ending in Mask are ANDed with the matching id before the id reaches a label method.
     */
    private static int callEventMask;

    /**
     * Lazily links and caches the call sites used for the string lookups.
     */
    private static final class CallSiteLinker {

        /**
         * Holds 13 slots. Slot 1 caches the bootstrap method handle, and slots 0 and 2 to 12 each
         * cache the call site of one label method. A slot stays null until it is first linked.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(13);

        /**
         * Exactly one of value and error is meant to be used: get throws the error when one was
         * stored and otherwise returns the value.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs the new entry if the slot is still empty. Reading the slot
         * back means that when threads race, all of them get the first stored entry, and the
         * losers' results are dropped.
         */
        static CallSiteLinker keep(int n, Object value, LinkageError error) {
            cells.compareAndSet(n, null, new CallSiteLinker(value, error));
            return cells.get(n);
        }

        /**
         * Because a failed link is cached as an error entry, every later use of that slot throws
         * the same LinkageError again rather than retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the lookup, name and type it was given. The result must be a
         * CallSite whose target type equals the requested type, otherwise linking fails.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // args[2] is the MethodType the caller asked for. An exact match is needed because
                // the label methods use invokeExact on the target.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Like site, but for bootstraps that produce a plain value. It checks that the bootstrap
         * takes at least two parameters and that a Lookup comes first.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }

                // Passing the result through an identity handle of the class in args[2] converts
                // it to that type, so a result of the wrong type fails here.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, or IncompatibleClassChangeError for any other
         * kind. If the cause already is a LinkageError, that cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }

            // The cause is preserved: the underlying cause when there is one, otherwise the
            // reflective exception itself.
            linkageError.initCause(e.getCause() == null ? e : e.getCause());
            return linkageError;
        }

        /**
         * The unchecked cast to T lets a checked Throwable escape without a throws clause. The
         * method never returns normally; its RuntimeException return type only lets callers write
         * throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Stage 0 hands the message to permissions from the sender, 1 runs checks and delivery at the
     * target, 2 hands off to the target, and 3 confirms to the sender. Any other stage only
     * updates the recipients.
     */
    public void handlePrivateMessage(ProxyPrivateMessageEvent event, ChatTimeline time) {
        PrivateChannel privateChannel = event.getChannel();
        int stage = event.getStage();

        String sender = event.getSender();
        String target = event.getTarget();

        Subscriber senderPlayerContext = chat.getPlayerRegistry().find(sender);
        Subscriber targetPlayerContext = chat.getPlayerRegistry().find(target);

        // The sender takes precedence. If both players are online here, only the sender becomes
        // the recipient, and if neither is, the event's recipients are left as they were.
        if (senderPlayerContext != null) {
            Player[] players = new Player[senderArraySize];
            players[senderArrayIndex] = (Player) senderPlayerContext.supply();
            event.setRecipients(WrappedSet.of(players));
        } else if (targetPlayerContext != null) {
            Player[] players = new Player[targetArraySize];
            players[targetArrayIndex] = (Player) targetPlayerContext.supply();
            event.setRecipients(WrappedSet.of(players));
        }

        switch (stage) {
            case 0: {
                if (dispatchEvent(event, time)) {
                    // The stage number is appended to the label, so different stages running this
                    // step are recorded under different names.
                    time.timeRun(proxyStageLabel(proxyStageId, proxyStageKey) + stage, () -> {
                        chat.getPermissions().sendFromSender(senderPlayerContext, event);
                    });
                }
                break;
            }

            case 1: {
                // Without a local target context there is nobody to check or deliver to, so the
                // message is rejected with no context and the handler returns before firing any
                // event.
                if (targetPlayerContext == null) {
                    chat.getPermissions().reject(null, event, noTargetError);
                    return;
                }

                ChannelManager manager = ChannelManager.get(targetPlayerContext);
                // The checks run in a fixed order: private messages disabled, then sender ignored,
                // then not authenticated. The first one that fails decides the error code, and the
                // event is never dispatched.
                if (!manager.getSettings().acceptsPrivateMessages()) {
                    chat.getPermissions().reject(targetPlayerContext, event, disabledError);
                    return;
                }

                // The ignore list is keyed by UUID, so the sender's id is looked up rather than
                // the sender's name.
                if (manager.getSettings().getIgnored().containsKey(event.getSenderId())) {
                    chat.getPermissions().reject(targetPlayerContext, event, ignoredError);
                    return;
                }

                AuthChecker authChecker = chat.getExecutor().getAuthChecker();
                // A null auth checker means no authentication is required, so the target passes
                // this check.
                if ((authChecker != null) && (!authChecker.isAuthenticated2(target))) {
                    chat.getPermissions().reject(targetPlayerContext, event, unauthenticatedError);
                    return;
                }

                // A cancelled event skips everything below: no forwarding, no reply target, no
                // delivery and no spy copy.
                if (dispatchEvent(event, time)) {
                    // createChannelFlag is turned into a boolean by testing it against zero, and
                    // that boolean goes to getChannel along with the target context.
                    PrivateChannel outChannel = chat.getChannelManager().getChannel(targetPlayerContext, createChannelFlag != 0);
                    // Copied into a local so the lambdas below can capture it; a lambda may only
                    // use locals that are effectively final.
                    UUID senderId = event.getSenderId();

                    time.timeRun(forwardLabel(forwardId, forwardKeyA ^ forwardKeyB) + target, () -> {
                        messenger.proxyPrivateMessageById(outChannel, senderId, event.getTargetId(), sender, target, event.getMessage(), event.getServerName(), forwardMode);
                    });

                    // The reply target and local delivery happen only when the event still has
                    // recipients after listeners ran. Forwarding above does not depend on this.
                    if (!event.getRecipients().isEmpty()) {
                        manager.getSettings().setReplyTarget(new StoredChatter(senderId, sender));

                        // timeCall returns the callable's result, so the target's components are
                        // built once here and reused inside the delivery step.
                        Object[] components = time.timeCall(targetComponentsLabel(targetComponentsId, targetComponentsKeyA ^ targetComponentsKeyB), () -> {
                            return TagEntry.toNativeComponents(event.getPieces(ProxyPrivateMessageEvent.Type.TARGET));
                        });

                        time.timeRun(targetDeliveryLabel(targetDeliveryId, targetDeliveryKeyA ^ targetDeliveryKeyB), () -> {
                            Player player = (Player) targetPlayerContext.supply();

                            ComponentType.sendComponents(player, components, targetComponentsFlag != 0);
                            // The mention sound plays only when the manager reports the sender as
                            // mentionable on this channel and the sound is present. Its pitch is
                            // fixed at 1.0 and its volume comes from mentionVolume.
                            if (manager.isMentionable(senderId, privateChannel)) {
                                SoundEffects.MENTION.ifPresent(sound -> {
                                    player.playSound(player.getLocation(), sound, mentionVolume, 1.0f);
                                });
                            }
                        });
                    }

                    // This step runs whether or not there were recipients. It only sends and logs
                    // when the event's spy format is non-empty.
                    time.timeRun(targetSpyLabel(targetSpyId, targetSpyKeyA ^ targetSpyKeyB), () -> {
                        if (!event.getSpyFormat().isEmpty()) {
                            MessagePieceMap spyInput = event.getPieces(ProxyPrivateMessageEvent.Type.SPY);

                            ChatMessages.sendPrivateMessage(chat, senderPlayerContext, targetPlayerContext, privateChannel, spyInput);
                            ChatMessages.logPrivateChannelMessage(privateChannel, spyInput);
                        }
                    });
                }
                break;
            }

            case 2: {
                // The && short-circuits, so the event is only dispatched when the target is online
                // here.
                if (targetPlayerContext != null && dispatchEvent(event, time)) {
                    time.timeRun(serverStageLabel(serverStageId & serverStageMask, serverStageKey) + stage, () -> {
                        chat.getPermissions().sendToTarget(targetPlayerContext, event);
                    });
                }
                break;
            }

            case 3: {
                // The sender's confirmation needs a local sender context. Without one the event is
                // not dispatched at all.
                if (senderPlayerContext != null && dispatchEvent(event, time)) {
                    Object[] components = time.timeCall(senderComponentsLabel(senderComponentsId, senderComponentsKey), () -> {
                        return TagEntry.toNativeComponents(event.getPieces(ProxyPrivateMessageEvent.Type.SENDER));
                    });

                    // The reply target is updated before the components are sent, both inside the
                    // same timed step, so the sender's reply goes to this target.
                    time.timeRun(senderDeliveryLabel(senderDeliveryId & senderDeliveryMask, senderDeliveryKey), () -> {
                        ChannelManager.get(senderPlayerContext)
                                .getSettings()
                                .setReplyTarget(new StoredChatter(event.getTargetId(), target));

                        ComponentType.sendComponents((Player) senderPlayerContext.supply(), components, senderComponentsFlag != 0);
                    });

                    // Mirrors the spy step of stage 1. With an empty spy format nothing is sent or
                    // logged.
                    time.timeRun(senderSpyLabel(senderSpyId, senderSpyKey), () -> {
                        if (!event.getSpyFormat().isEmpty()) {
                            MessagePieceMap spyInput = event.getPieces(ProxyPrivateMessageEvent.Type.SPY);

                            ChatMessages.sendPrivateMessage(chat, senderPlayerContext, targetPlayerContext, privateChannel, spyInput);
                            ChatMessages.logPrivateChannelMessage(privateChannel, spyInput);
                        }
                    });
                }
                break;
            }

            // Unknown stages do nothing beyond the recipient update above.
            default:
                break;
        }
    }

    /**
     * The balance check runs first, and because of && the permission and charge step is only
     * attempted after it passes. The cooldown key is the label prefix followed by the channel
     * name. The result is the low bit of allowedResult or deniedResult.
     */
    public boolean canSendMessage(PrivateChannel privateChannel, Player player, ChannelManager manager, CachedPlayer target) {
        return ChatMessages.checkBalanceRange(player, chat.getExecutor().getEconomy(), privateChannel.getPermission(), privateChannel.getMinBalance(), privateChannel.getMessageCost())
                && ChatMessages.checkPermissionAndCharge(player, manager, delayPrefix(delayPrefixId, delayPrefixKey) + privateChannel.getName(), privateChannel.getPermission(), privateChannel.getDelayMessage())
                ? (allowedResult & 1) != 0 : (deniedResult & 1) != 0;
    }

    /**
     * Lets the scheduler process the event before the Bukkit plugin manager calls it on listeners.
     * The cancelled flag is read only after both have run.
     */
    private boolean dispatchEvent(ProxyPrivateMessageEvent event, ChatTimeline time) {
        time.timeRun(processEventLabel(processEventId & processEventMask, processEventKey), () -> {
            chat.getScheduler().process(event);
        });
        time.timeRun(callEventLabel(callEventId & callEventMask, callEventKey), () -> {
            ((ChatPluginHost) chat).getBukkitServer().getPluginManager().callEvent(event);
        });
        // Returns the low bit of notCancelledResult if the event was not cancelled, and the low
        // bit of cancelledResult if it was.
        return !event.isCancelled() ? (notCancelledResult & 1) != 0 : (cancelledResult & 1) != 0;
    }

    // Bootstrap for the string lookups; it binds to the static method "a" below.
    private static Object c(final MethodHandles.Lookup lookup, final String name,
            final MethodType methodType) {
        try {
            // asType adapts the found static method to the type the caller requested. A mismatch
            // throws there and ends up in the RuntimeException below.
            return new MutableCallSite(
                    lookup.findStatic(PrivateMessageHandler.class, new String(new byte[]{97},
                                    StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(SignatureStrings.decode("", (byte) 31, 65),
                                    PrivateMessageHandler.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // The message includes the requested name and method type so a failed link can be
            // traced to its call.
            throw new RuntimeException(HelpStrings.unmask("", (byte) 31, 67)
                    + name + MessageDecoderHelper.unscramble("", (byte) 31, 68) + methodType.toString(), e);
        }
    }

    static {
        // Each int expression of the form x >>> n | x << -n rotates x right by n modulo 32, and ~n
        // + 1 equals -n. Integer.reverse and Long.reverse reverse the bit order. The & 0xFFFFFFFF
        // on an int result changes no bits.
        targetArraySize = (2 >>> 33 | 2 << ~33 + 1) & 0xFFFFFFFF;
        targetArrayIndex = Integer.reverse(0);
        proxyStageId = (0 >>> 133 | 0 << -133) & 0xFFFFFFFF;
        proxyStageKey = Long.reverse(-2772718767021566350L);
        noTargetError = Integer.reverse(0);
        disabledError = (16777216 >>> 248 | 16777216 << ~248 + 1) & 0xFFFFFFFF;
        ignoredError = Integer.reverse(1073741824);
        unauthenticatedError = (1572864 >>> 83 | 1572864 << -83) & 0xFFFFFFFF;
        createChannelFlag = 32 >>> 165 | 32 << -165;
        forwardId = Integer.reverse(Integer.MIN_VALUE);
        forwardKeyA = Long.reverse(4000695072543659634L);
        forwardKeyB = Long.reverse(-1297036692682702848L);
        targetComponentsId = 4096 >>> 171 | 4096 << -171;
        targetComponentsKeyA = Long.reverse(4000695072543659634L);
        targetComponentsKeyB = Long.reverse(-1297036692682702848L);
        targetDeliveryId = Integer.reverse(-1073741824);
        targetDeliveryKeyA = Long.reverse(4000695072543659634L);
        targetDeliveryKeyB = Long.reverse(-1297036692682702848L);
        targetSpyId = (131072 >>> 207 | 131072 << -207) & 0xFFFFFFFF;
        targetSpyKeyA = Long.reverse(4000695072543659634L);
        targetSpyKeyB = Long.reverse(-1297036692682702848L);
        serverStageId = (-1610612736 >>> 125 | -1610612736 << ~125 + 1) & 0xFFFFFFFF;
        serverStageMask = Integer.reverse(-1);
        serverStageKey = Long.reverse(-2772718767021566350L);
        senderComponentsId = 3 >>> 63 | 3 << -63;
        senderComponentsKey = Long.reverse(-2772718767021566350L);
        senderDeliveryId = (29360128 >>> 150 | 29360128 << -150) & 0xFFFFFFFF;
        senderDeliveryMask = (-1 >>> 236 | -1 << ~236 + 1) & 0xFFFFFFFF;
        senderDeliveryKey = Long.reverse(-2772718767021566350L);
        senderSpyId = (1048576 >>> 81 | 1048576 << ~81 + 1) & 0xFFFFFFFF;
        senderSpyKey = Long.reverse(-2772718767021566350L);
        processEventId = Integer.reverse(-1879048192);
        processEventMask = (-1 >>> 114 | -1 << ~114 + 1) & 0xFFFFFFFF;
        processEventKey = Long.reverse(-2772718767021566350L);
        callEventId = (327680 >>> 111 | 327680 << -111) & 0xFFFFFFFF;
        callEventMask = Integer.reverse(-1);
        callEventKey = Long.reverse(-2772718767021566350L);
        notCancelledResult = Integer.reverse(Integer.MIN_VALUE);
        cancelledResult = 0 >>> 231 | 0 << -231;
        delayPrefixId = Integer.reverse(-805306368);
        delayPrefixKey = Long.reverse(-2772718767021566350L);
        allowedResult = (16777216 >>> 248 | 16777216 << -248) & 0xFFFFFFFF;
        deniedResult = Integer.reverse(0);
        senderComponentsFlag = Integer.reverse(0);
        targetComponentsFlag = 0 >>> 122 | 0 << -122;
        // The rotated bit pattern is reinterpreted as a float rather than converted numerically.
        mentionVolume = Float.intBitsToFloat(1543503888 >>> 230 | 1543503888 << -230);
        forwardMode = (2048 >>> 42 | 2048 << ~42 + 1) & 0xFFFFFFFF;
        decryptedCount = 3072 >>> 136 | 3072 << -136;
        encryptedCount = Integer.reverse(805306368);
        // Both tables must be allocated before initDecryptionTable runs, because it writes into
        // encryptedStrings by index.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initDecryptionTable();
    }

    /**
     * Derives an eight-byte DES key from keyBits, prepares a cipher in decrypt mode with an
     * all-zero IV, then fills encryptedStrings from the helper calls in the pass loop.
     */
    private static void initDecryptionTable() {
        try {
            keyBits = 5650743967697510892L;

            // The key is XORed with the same constant that a XORs in, so both methods derive their
            // keys the same way.
            long key = keyBits ^ 0xa2e334ccdd367687L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(new String(new byte[]{},
                            StandardCharsets.UTF_8));
            byte[] keyBuffer = new byte[8];

            // The eight key bytes are the long split big-endian, most significant byte first.
            keyBuffer[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBuffer[i] = (byte) ((key << i * 8) >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBuffer)),
                    new IvParameterSpec(new byte[8]));

            int passes = 1;

            for (int pass = 0; pass < passes; ++pass) {
                switch (pass) {
                    case 0: {
                        encryptedStrings[0] = ChannelStrings.unscramble("", (byte) 52, 68);

                        encryptedStrings[1] = TextDecoderHelper.unmask("", (byte) 52, 67);

                        encryptedStrings[2] = FriendStrings.decode("", (byte) 52, 65);

                        encryptedStrings[3] = StringCipherHelper.restore("", (byte) 52, 70);

                        encryptedStrings[4] = ChannelStrings.unmask("", (byte) 52, 67);

                        encryptedStrings[5] = ChatStringsHelper.unscramble("", (byte) 52, 68);

                        encryptedStrings[6] = MessageStrings.unmask("", (byte) 52, 67);

                        encryptedStrings[7] = Base64Util.unscramble("", (byte) 52, 68);

                        encryptedStrings[8] = ServerStrings.unmask("", (byte) 52, 67);

                        encryptedStrings[9] = MaskedStrings.unscramble("", (byte) 52, 68);

                        encryptedStrings[10] = MaskedStrings.restore("", (byte) 52, 70);

                        encryptedStrings[11] = PlayerStrings.reveal("", (byte) 52, 69);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = PermissionStrings.unmask("", (byte) 52, 67);

                        encryptedStrings[1] = PlayerStrings.restore("", (byte) 52, 70);

                        encryptedStrings[2] = MessageDecoderHelper.decode("", (byte) 52, 65);

                        encryptedStrings[3] = ItemStrings.unscramble("", (byte) 52, 68);

                        encryptedStrings[4] = ExceptionMessages.decrypt("", (byte) 52, 66);

                        encryptedStrings[5] = DescriptorDecoder.reveal("", (byte) 52, 69);

                        encryptedStrings[6] = Base64Util.unscramble("", (byte) 52, 68);

                        encryptedStrings[7] = TextDecoderHelper.reveal("", (byte) 52, 69);

                        encryptedStrings[8] = MaskedStrings.decrypt("", (byte) 52, 66);

                        encryptedStrings[9] = MessageFormatterHelper.decrypt("", (byte) 52, 66);

                        encryptedStrings[10] = PermissionStrings.decode("", (byte) 52, 65);

                        encryptedStrings[11] = HelpStrings.decrypt("", (byte) 52, 66);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = CipherStringsHelper.decrypt("", (byte) 52, 66);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = ChannelStrings.decode("", (byte) 52, 65);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable cipher) {
            throw rethrow(cipher);
        }
    }

    // Decrypts and caches the string with the given index; looked up by name from the bootstrap method.
    private static String a(int id, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key argument is XORed first with 0x77 and then with the shared constant, and the
        // result is the DES key for this lookup.
        long initialKey = key ^ 0x77L;
        initialKey ^= 0xa2e334ccdd367687L;

        // Only the first call for an id decrypts; later calls return the cached string. The id
        // must be within the table's length, or the array access throws.
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory
                        .getInstance(new String(new byte[]{},
                                StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(
                        KeyStrings.decrypt("", (byte) 27, 66));
            }

            byte[] keyBytes = new byte[8];
            // The long is split big-endian: for example 0x0102030405060708 gives bytes 01, 02, 03,
            // 04, 05, 06, 07, 08 in that order, since byte i is (key << 8i) >>> 56.
            keyBytes[0] = (byte) (initialKey >>> 56);

            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte) ((initialKey << (index * 8)) >>> 56);
                ++index;
            }
            // The same setup as in initDecryptionTable: decrypt mode with an all-zero eight-byte
            // IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // The table entry is Base64-decoded, decrypted, and read as UTF-8 before it is cached.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])),
                    StandardCharsets.UTF_8);
        }

        return decryptedStrings[id];
    }

    /**
     * Same unchecked-cast rethrow as CallSiteLinker.pass. It never returns normally, so throw
     * rethrow(t) lets the original Throwable propagate.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * On first use this links cell 0 through the bootstrap with the (int, long) to String type,
     * then calls the target with the given id and key. A link failure is cached and thrown again
     * on every later call.
     */
    private static String proxyStageLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type, (int, long) returning String, to equal the
            // target's type exactly. site has already checked that, so changing the parameter
            // types here would throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the static bootstrap method. A reflective failure is turned into
     * a LinkageError by failure and cached the same way as a successful lookup.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1,
                        MethodHandles.lookup()
                                .findStatic(PrivateMessageHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object is the same shape as the bootstrap c declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) returning String matches the signature of a, which the linked call sites invoke.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same link-then-invoke pattern on cell 2. Its caller passes the XOR of forwardKeyA and
     * forwardKeyB as the key.
     */
    private static String forwardLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 11, which produces the label for the scheduler step in dispatchEvent.
     */
    private static String processEventLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 12, which produces the label for the Bukkit event call in
     * dispatchEvent.
     */
    private static String callEventLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 3, which labels the step that builds the target's components.
     */
    private static String targetComponentsLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 4, which labels delivery to the target and the mention sound.
     */
    private static String targetDeliveryLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 5, which labels the spy copy sent in stage 1.
     */
    private static String targetSpyLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 6. The caller appends the stage number to the result.
     */
    private static String serverStageLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 7, which labels the step that builds the sender's components in stage
     * 3.
     */
    private static String senderComponentsLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 8, which labels the reply target update and delivery to the sender.
     */
    private static String senderDeliveryLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 9, which labels the spy copy sent in stage 3.
     */
    private static String senderSpyLabel(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 10. Its result is a prefix that canSendMessage joins with the channel
     * name to form the cooldown key.
     */
    private static String delayPrefix(int id, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

}
