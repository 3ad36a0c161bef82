/*
 * Routes a private message that arrives from the proxy through the stage that event.getStage()
 * selects. Stages 0 and 2 call the message listener before and after, stage 1 checks the target
 * and delivers to it, and stage 3 echoes the message back to the sender. Each stage first calls
 * fireEvent, which hands the event to the player listener and then to the server's plugin manager,
 * and the stage goes on only if neither cancelled it. Every step is passed to a SectionTimer with
 * a text label. The labels come from static accessors that share a 13-slot cache of linked handles
 * and a lookup that fills $decrypted on demand, so the static initializer must fill $encrypted
 * first.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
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
 * The instance fields are final and hold no per-message data, so one instance can take events for
 * any stage in turn.
 */
public class PrivateMessageHandler {

    /**
     * Used only in stage 1, to forward the message through sendProxyTell.
     */
    private final ChatDispatcher dispatcher;

    /**
     * Both arguments are stored as given. fireEvent later casts plugin to BukkitChatBootstrap, so
     * an nChat that is not also that type fails with ClassCastException as soon as an event is
     * fired.
     */
    public PrivateMessageHandler(nChat plugin, ChatDispatcher dispatcher) {
        this.plugin = plugin;
        this.dispatcher = dispatcher;
    }

    /**
     * Gives every stage its event bus, listeners, message manager and channel registry.
     */
    private final nChat plugin;

    /**
     * Handles one stage of a proxied private message. A stage outside 0 to 3 only sets recipients
     * and returns. The record parameter receives each step along with a label; where a result is
     * needed, the value that record.create returns is used.
     */
    public void dispatch(ProxyPrivateMessageEvent event, SectionTimer record) {
        final PrivateChannel channel = event.getChannel();
        final int stage = event.getStage();

        // Sender and target are resolved by name on this server, and either is null when that
        // player is not here. Each branch checks only the one it needs.
        String sender = event.getSender();
        String target = event.getTarget();
        ChatUser senderU = plugin.getEventBus().getPlayerByName(sender);
        ChatUser targetU = plugin.getEventBus().getPlayerByName(target);
        // Recipients become the single online player, with the sender preferred. For example, a
        // sender here and a target elsewhere give a set holding only the sender; if neither is
        // found, the event keeps the recipients it had.
        if (senderU != null) {
            event.setRecipients(SetView.of(new Player[]{(Player) senderU.provide()}));
        } else if (targetU != null) {
            event.setRecipients(SetView.of(new Player[]{(Player) targetU.provide()}));
        }

        switch (stage) {
            case 0:
                // Stage 0: onBefore runs only when no handler cancelled the event, under a label
                // that ends with the stage number.
                if (fireEvent(event, record)) {
                    record.create(PrivateMessageHandler.beforeStageText(0, Long.reverse(-2666036916243989594L)) + stage, () -> plugin.getMessageListener().onBefore(event));
                }
                break;
            case 1:
                // Stage 1 runs its checks in this order, each with a reject code: 0 for a target
                // not on this server, 1 if the target disabled private messages, 2 if the target
                // ignores the sender's id, 3 if a login checker exists and the target is not
                // authenticated. The first failure rejects the message and returns before any
                // event fires.
                if (targetU == null) {
                    plugin.getMessageListener().reject(event, 0); // target is null
                    return;
                }

                // Reached only after the null check above, so requireInstance is given a known
                // target.
                MoneyCharge state = MoneyCharge.requireInstance(targetU);
                if (!state.getSettings().isPrivateMessagesEnabled()) {
                    plugin.getMessageListener().reject(event, 1);
                    return;
                }

                if (state.getSettings().getIgnoredPlayers().containsKey(event.getSenderId())) {
                    plugin.getMessageListener().reject(event, 2);
                    return;
                }

                // A null checker means no login requirement, and the check is skipped.
                LoginStatusChecker authChecker = plugin.getMessageManager().getLoginStatusChecker();
                if (authChecker != null && !authChecker.isNameAuthenticated(target)) {
                    plugin.getMessageListener().reject(event, 3); // auth required
                    return;
                }

                // Once the checks pass and nothing cancelled the event, the message is forwarded
                // through the target's private channel, obtained with getChannel(targetU, true),
                // with 2 as the last argument.
                if (fireEvent(event, record)) {
                    PrivateChannel privateChannel = plugin.getChannelRegistry().getChannel(targetU, true);
                    UUID senderId = event.getSenderId();
                    record.create(PrivateMessageHandler.dispatchText(1, Long.reverse(1945649102183398310L) ^ Long.reverse(-4611686018427387904L)) + target, () ->  dispatcher.sendProxyTell(privateChannel, senderId, event.getTargetId(), sender, target, event.getMessage(), event.getServerName(), 2));

                    // Local delivery happens only while recipients remain. It records the sender
                    // as the target's last private chatter before building and sending the TARGET
                    // components.
                    if (!event.getRecipients().isEmpty()) {
                        state.getSettings().setLastPrivateChatter(new PlayerIdentity(senderId, sender));
                        // The components are built in their own labelled step, and the delivery
                        // step below reuses the returned array.
                        Object[] components = record.create(PrivateMessageHandler.targetComponentsText(2, Long.reverse(1945649102183398310L) ^ Long.reverse(-4611686018427387904L)), () -> MessageTag.toNativeComponents(event.getPieces(ProxyPrivateMessageEvent.Type.TARGET)));
                        record.create(PrivateMessageHandler.targetDeliveryText(3, Long.reverse(1945649102183398310L) ^ Long.reverse(-4611686018427387904L)), () -> {
                            Player targetPlayer = (Player) targetU.provide();
                            VersionSupport.sendComponents(targetPlayer, components, false);
                            // A sound plays only when the target's state allows the sender to
                            // mention them in this channel and SoundHelper.PRIVATE_MESSAGE holds a
                            // sound, at volume 15 and pitch 1.
                            if (state.isMentionable(senderId, channel)) {
                                SoundHelper.PRIVATE_MESSAGE.ifPresent(s -> targetPlayer.playSound(targetPlayer.getLocation(), s, 15.0F, 1.0F));
                            }
                        });
                    }

                    // The spy step runs whether or not the target got the message, and only when a
                    // spy format is set. Its SPY pieces are both sent through ChatNotifier and
                    // logged.
                    record.create(PrivateMessageHandler.targetSpyText(4, Long.reverse(1945649102183398310L) ^ Long.reverse(-4611686018427387904L)), () -> {
                        if (!event.getSpyFormat().isEmpty()) {
                            MessagePiece[] pieces = event.getPieces(ProxyPrivateMessageEvent.Type.SPY).toMessagePiece();
                            ChatNotifier.sendPrivateMessage(plugin, senderU, targetU, channel, pieces);
                            ChatNotifier.logPrivateMessage(channel, pieces);
                        }
                    });
                }
                break;
            case 2:
                // Stage 2 needs the target on this server; because of the &&, fireEvent is not
                // called at all when the target is absent.
                if (targetU != null && fireEvent(event, record)) {
                    record.create(PrivateMessageHandler.afterStageText(5, Long.reverse(1945649102183398310L) ^ Long.reverse(-4611686018427387904L)) + stage, () -> plugin.getMessageListener().onAfter(event));
                }
                break;
            case 3:
                // Stage 3 returns at once for a sender who is not here, so no event fires.
                if (senderU == null) {
                    return;
                }
                if (fireEvent(event, record)) {
                    // The sender's copy uses the SENDER pieces. The delivery step sets the
                    // sender's last private chatter to the target before sending the components.
                    Object[] components = record.create(PrivateMessageHandler.senderComponentsText(6, Long.reverse(1945649102183398310L) ^ Long.reverse(-4611686018427387904L)), () -> MessageTag.toNativeComponents(event.getPieces(ProxyPrivateMessageEvent.Type.SENDER)));
                    record.create(PrivateMessageHandler.senderDeliveryText(7, Long.reverse(-2666036916243989594L)), () -> {
                        MoneyCharge.requireInstance(senderU).getSettings().setLastPrivateChatter(new PlayerIdentity(event.getTargetId(), target));
                        VersionSupport.sendComponents((Player) senderU.provide(), components, false);
                    });

                    // The same spy step as in stage 1. Here targetU may be null and is passed on
                    // as it is.
                    record.create(PrivateMessageHandler.senderSpyText(8, Long.reverse(-2666036916243989594L)), () -> {
                        if (!event.getSpyFormat().isEmpty()) {
                            MessagePiece[] pieces = event.getPieces(ProxyPrivateMessageEvent.Type.SPY).toMessagePiece();
                            ChatNotifier.sendPrivateMessage(plugin, senderU, targetU, channel, pieces);
                            ChatNotifier.logPrivateMessage(channel, pieces);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Calls the plugin's own listener first and then the server-wide event, each under its own
     * label, so the listener sees the event before other plugins do. Both calls run even if the
     * first one cancels. The result is true when the event ends up not cancelled.
     */
    private boolean fireEvent(ProxyPrivateMessageEvent event, SectionTimer record) {
        record.create(PrivateMessageHandler.serviceEventText(9, Long.reverse(-2666036916243989594L)), () -> plugin.getPlayerListener().onProxyPrivateMessage(event));

        record.create(PrivateMessageHandler.pluginEventText(10, Long.reverse(-2666036916243989594L)), () -> ((BukkitChatBootstrap) plugin).getScheduler().getPluginManager().callEvent(event));

        return !event.isCancelled();
    }

    /**
     * The cost check runs first, using the channel's permission, minimum balance and message cost.
     * Because of &&, the charge check runs only if the cost check passes; it is labelled with
     * permissionText plus the channel name and is given the channel's delay message. The result is
     * true only when both checks pass.
     */
    public boolean canSendInChannel(PrivateChannel privateChannel, Player player, MoneyCharge state, ChatChannel profile) {
        return ChatNotifier.checkCostLimit(player, plugin.getMessageManager().getUpdateTask(), privateChannel.getPermission(), privateChannel.getMinBalance(), privateChannel.getMessageCost())
                && ChatNotifier.checkChargeLimit(
                player,
                state,
                PrivateMessageHandler.permissionText(11, Long.reverse(-2666036916243989594L)) + privateChannel.getName(),
                privateChannel.getPermission(),
                privateChannel.getDelayMessage()
        );
    }

    static {
        // Both arrays have 12 entries, indexed by the $k argument of a(). They must exist before
        // $initializeStrings writes into $encrypted.
        $decrypted = new String[12];
        $encrypted = new String[12];
        $initializeStrings();
    }

    /**
     * Set inside $initializeStrings and used there as the key seed.
     */
    private static long $cipherSeed;
    /**
     * Size of $CallSite.CACHE: slot 1 belongs to bootstrapHandle, and slots 0 and 2 to 12 belong
     * to the twelve text accessors.
     */
    private final static int $cacheSize = 13;
    /**
     * Holds Base64 text for each index, and a() decodes it from here.
     */
    private static String[] $encrypted;
    /**
     * Holds the plain string for each index; an entry stays null until a() first decodes it.
     */
    private static String[] $decrypted;

    /**
     * Derives an 8-byte key from the seed and initialises a cipher in mode 2, which is
     * Cipher.DECRYPT_MODE, with an all-zero 8-byte IV. It then fills $encrypted. Any failure
     * leaves the static initializer unwrapped through rethrow.
     */
    private static void $initializeStrings() {
        try {
            $cipherSeed = 7340670112714326232L;
            long $cs = $cipherSeed;
            $cs ^= 0x222fb937f7f90c5cL;
            Cipher $cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory $keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] $key = new byte[8];
            // The key is the long split big-endian: byte i is ($cs << 8i) >>> 56, the i-th byte
            // from the top. For example, 0x0102030405060708 gives the key {1,2,3,4,5,6,7,8}.
            $key[0] = (byte) (int) ($cs >>> 56);
            for (int $i = 1; $i < 8; ++$i) {
                $key[$i] = (byte) (int) (($cs << $i * 8) >>> 56);
            }
            $cipher.init(2, $keyFactory.generateSecret(new DESKeySpec($key)), new IvParameterSpec(new byte[8]));
            // With $ks equal to 1, the loop runs once with $k at 0, so the first case assigns all
            // twelve slots.
            int $ks = 1;
            for (int $k = 0; $k < $ks; ++$k) {
                switch ($k) {
                    case 0:
                        $encrypted[0] = StringDecoderG.decodeB("", (byte) 36, 66);
                        $encrypted[1] = StringDecoderC.decodeE("", (byte) 36, 69);
                        $encrypted[2] = StringDecoderH.decodeE("", (byte) 36, 69);
                        $encrypted[3] = StringDecoderE3.decodeC("", (byte) 36, 67);
                        $encrypted[4] = StringDecoder14.decodeF("", (byte) 36, 70);
                        $encrypted[5] = StringDecoderC.decodeA("", (byte) 36, 65);
                        $encrypted[6] = StringDecoder14.decodeF("", (byte) 36, 70);
                        $encrypted[7] = StringDecoderB2.decodeA("", (byte) 36, 65);
                        $encrypted[8] = StringDecoderD.decodeA("", (byte) 36, 65);
                        $encrypted[9] = StringDecoderC.decodeD("", (byte) 36, 68);
                        $encrypted[10] = StringDecoderD4.decodeB("", (byte) 36, 66);
                        $encrypted[11] = StringDecoderD4.decodeE("", (byte) 36, 69);
                        break;
                    case 1:
                        $encrypted[0] = FormatStringDecoderA.decodeD("", (byte) 36, 68);
                        $encrypted[1] = StringDecoderA.decodeB("", (byte) 36, 66);
                        $encrypted[2] = ChannelStrings.decodeF("", (byte) 36, 70);
                        $encrypted[3] = StringDecoderB2.decodeC("", (byte) 36, 67);
                        $encrypted[4] = StringDecoderA2.decodeC("", (byte) 36, 67);
                        $encrypted[5] = StringDecoderF.decodeC("", (byte) 36, 67);
                        $encrypted[6] = StringDecoderC2.decodeF("", (byte) 36, 70);
                        $encrypted[7] = StringDecoderG3.decodeD("", (byte) 36, 68);
                        $encrypted[8] = StringDecoderB.decodeF("", (byte) 36, 70);
                        $encrypted[9] = StringDecoderD3.decodeD("", (byte) 36, 68);
                        $encrypted[10] = StringDecoderC4.decodeD("", (byte) 36, 68);
                        $encrypted[11] = StringDecoderG3.decodeA("", (byte) 36, 65);
                        break;
                    case 2:
                        $encrypted[0] = StringDecoderE2.decodeF("", (byte) 36, 70);
                        break;
                    case 4:
                        $encrypted[0] = StringDecoderH.decodeC("", (byte) 36, 67);
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets any Throwable, checked exceptions included, leave the initializer
            // without being wrapped.
            throw rethrow(throwable);
        }
    }

    // Bootstrap that links a call site to the string decryptor a(int, long), looked up by name
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The method found here is adapted with asType to the type the call site asks for and
        // wrapped in a MutableCallSite. On any lookup failure, the message joins the requested
        // name and type.
        try {
            return new MutableCallSite(lookup.findStatic(PrivateMessageHandler.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStringDecoder.decodeA("", (byte) 43, 65),
                            PrivateMessageHandler.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderD.decodeE("", (byte) 43, 69) + name
                    + MessageStringDecoder.decodeB("", (byte) 43, 66)
                    + type.toString(), e);
        }
    }

    /**
     * Builds its key seed from $s XORed with 3 and then with the same constant used in
     * $initializeStrings. It decrypts slot $k once, Base64-decoding before the cipher runs, and
     * stores the UTF-8 result in $decrypted. Every later call returns the stored string.
     */
    private static String a(int $k, long $s) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long $cs = $s;
        $cs ^= 3L;
        $cs ^= 0x222fb937f7f90c5cL;
        // Only the first request for an index derives the key and decrypts; later requests skip
        // straight to the return.
        if ($decrypted[$k] == null) {
            Cipher $cipher;
            SecretKeyFactory $keyFactory;
            try {
                $cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                $keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception $e) {
                throw new RuntimeException(StringDecoderF.decodeC("", (byte) 6, 67));
            }
            byte[] $key = new byte[8];
            $key[0] = (byte) (int) ($cs >>> 56);
            for (int $i = 1; $i < 8; ++$i) {
                $key[$i] = (byte) (int) (($cs << $i * 8) >>> 56);
            }
            // Uses the same parameters as in $initializeStrings: decrypt mode and a zero IV.
            $cipher.init(2, $keyFactory.generateSecret(new DESKeySpec($key)), new IvParameterSpec(new byte[8]));
            $decrypted[$k] = new String($cipher.doFinal(Base64.getDecoder().decode($encrypted[$k])), StandardCharsets.UTF_8);
        }
        return $decrypted[$k];
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown unchanged. The RuntimeException
     * return type only lets a caller write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Immutable holder for one resolved link result: either a value or the LinkageError raised
     * while resolving it.
     */
    private final static class $CallSite {

        /**
         * Shared by all the accessors. A slot goes from null to a holder once and is never
         * replaced.
         */
        final static AtomicReferenceArray<$CallSite> CACHE = new AtomicReferenceArray<>($cacheSize);

        final Object value;
        final LinkageError error;

        $CallSite(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Because of compareAndSet, the first holder stored wins. A racing thread's holder is
         * dropped and the stored one returned, so every caller sees one result per slot.
         */
        static $CallSite keep(int index, Object value, LinkageError error) {
            CACHE.compareAndSet(index, null, new $CallSite(value, error));
            return CACHE.get(index);
        }

        /**
         * A stored failure is thrown again on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the lookup, name and type. The result must be a CallSite whose
         * target type equals arguments[2]. Otherwise ClassCastException or
         * WrongMethodTypeException is raised, and the catch wraps it in BootstrapMethodError.
         * Errors pass through unwrapped.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first of them a Lookup. The
         * bootstrap's result goes through an identity handle for the class in arguments[2], which
         * casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        ((bootstrap.type().parameterType(0)) != (MethodHandles.Lookup.class))) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * If the cause is already a LinkageError, that cause is returned as it is. Otherwise the
         * default IncompatibleClassChangeError is replaced by the matching error for access,
         * method or field failures. Its cause is set to the original cause, or to the exception
         * itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Works like rethrow, so exceptions from invokeExact reach the accessor's caller
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

    }

    /**
     * Links slot 0 once through bootstrapHandle, then invokes the linked target with $k and $s.
     * invokeExact needs the (int,long)String shape of decryptType to match exactly, which is why
     * the result is cast to String. A linkage failure is stored and thrown again on later calls.
     */
    private static String serviceEventText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(0);
        if ($site == null) {
            try {
                $site = $CallSite.keep(0, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Looks up a static method of this class with the Lookup, String, MethodType signature. The
     * handle, or the error converted by failure, is kept in slot 1 and shared by every accessor.
     */
    private static MethodHandle bootstrapHandle() {
        $CallSite $site = $CallSite.CACHE.get(1);
        if ($site == null) {
            try {
                $site = $CallSite.keep(
                        1,
                        MethodHandles
                                .lookup()
                                .findStatic(PrivateMessageHandler.class,
                                        "",
                                        bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                $site = $CallSite.keep(1, null, $CallSite.failure(e));
            } catch (LinkageError e) {
                $site = $CallSite.keep(1, null, e);
            }
        }
        return (MethodHandle) $site.get();
    }

    /**
     * Matches the parameter list of bootstrap, so the lookup in bootstrapHandle can resolve a
     * method of that shape.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Matches a(int, long) and every accessor's parameters; site compares this type against the
     * linked target.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Same as serviceEventText but uses slot 2; labels the plugin-manager step in fireEvent.
     */
    private static String pluginEventText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(2);
        if ($site == null) {
            try {
                $site = $CallSite.keep(2, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 3; labels the stage 0 step, with the stage number appended.
     */
    private static String beforeStageText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(3);
        if ($site == null) {
            try {
                $site = $CallSite.keep(3, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 4; labels the stage 1 forwarding step, with the target name appended.
     */
    private static String dispatchText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(4);
        if ($site == null) {
            try {
                $site = $CallSite.keep(4, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 5; labels the building of the target's components.
     */
    private static String targetComponentsText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(5);
        if ($site == null) {
            try {
                $site = $CallSite.keep(5, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 6; labels the delivery to the target and the sound.
     */
    private static String targetDeliveryText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(6);
        if ($site == null) {
            try {
                $site = $CallSite.keep(6, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 7; labels the stage 1 spy step.
     */
    private static String targetSpyText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(7);
        if ($site == null) {
            try {
                $site = $CallSite.keep(7, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 8; labels the stage 2 after step, with the stage number appended.
     */
    private static String afterStageText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(8);
        if ($site == null) {
            try {
                $site = $CallSite.keep(8, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 9; labels the building of the sender's components in stage 3.
     */
    private static String senderComponentsText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(9);
        if ($site == null) {
            try {
                $site = $CallSite.keep(9, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 10; labels the delivery to the sender in stage 3.
     */
    private static String senderDeliveryText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(10);
        if ($site == null) {
            try {
                $site = $CallSite.keep(10, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 11; labels the stage 3 spy step.
     */
    private static String senderSpyText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(11);
        if ($site == null) {
            try {
                $site = $CallSite.keep(11, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }

    /**
     * Slot 12; gives the prefix that canSendInChannel joins with the channel name for the charge
     * check.
     */
    private static String permissionText(int $k, long $s) {
        $CallSite $site = $CallSite.CACHE.get(12);
        if ($site == null) {
            try {
                $site = $CallSite.keep(12, $CallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $site = $CallSite.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) $site.get()).getTarget().invokeExact($k, $s);
        } catch (Throwable t) {
            throw $CallSite.pass(t);
        }
    }


}
