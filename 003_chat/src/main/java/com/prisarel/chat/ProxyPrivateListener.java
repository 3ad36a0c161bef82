/*
 * Handles private-message events relayed from the proxy, in numbered stages. Each call first
 * points the event's recipients at whichever side (sender first, then target) has a connection
 * here. It then runs safetyCheck, which does the plugin's own processing and fires the event to
 * other listeners. If that check passes, the stage forwards the event, validates and delivers it
 * to the target, responds, or delivers it to the sender, and sends spy output where a spy format
 * is set. Every step is timed by session.measure under a label string: a() decrypts the label from
 * encodedTable and caches it, and each label method reaches a() through a call site that bootstrap
 * builds and CallSiteCache keeps. The static initializer must set every constant and both arrays
 * before initStringTables fills encodedTable.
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
 * Instances hold only the plugin and the dispatcher; every other field is static, set once during
 * class initialization, and shared by all instances.
 */
public class ProxyPrivateListener {
    /**
     * Set in initStringTables and XORed there with a fixed mask to form that method's key; a()
     * builds its keys from its own seed argument instead.
     */
    private static long cipherSeed;
    private final ChatDispatcher dispatcher;
    /**
     * safetyCheck casts this to PluginHost to reach the server's plugin manager, so the object
     * passed to the constructor must implement that type.
     */
    private final nChat chat;
    /**
     * Filled lazily by a(): slot i holds the decrypted text of encodedTable[i] and stays null
     * until first requested; any index passed to a() must be below decodedSize.
     */
    private static String[] decodedCache;
    /**
     * Base64 ciphertext written by initStringTables; a() decodes entries on demand, so an index
     * whose slot was never written fails when it is first decoded.
     */
    private static String[] encodedTable;
    private static int componentFlagA;
    private static int decodedSize;
    private static int componentFlagB;
    private static int encodedSize;
    private static float soundVolume;
    /**
     * Length of the recipient array built when the sender is connected here; senderIndex must be
     * below it or the store in onProxyPrivateMessage throws. This initializer runs before the
     * static block, because static initializers run in textual order.
     */
    private static int senderSize = (Integer.MIN_VALUE >>> 223 | Integer.MIN_VALUE << ~223 + 1) & ~0;
    private static int messageFlags;
    private static int targetSize;
    /**
     * Only tested against zero, giving the boolean passed to getPrivateChannel in stage 1.
     */
    private static int key;
    private static int senderIndex;
    private static int targetIndex;
    /**
     * The four reason fields are passed to reject in stage 1, one for each failed check, in the
     * order: no target connection, private messages disabled, sender ignored, filter refusal.
     */
    private static int reasonNoChannel;
    private static int reasonDisabled;
    private static int reasonIgnored;
    private static int reasonBlocked;
    /**
     * Only bit 0 of each of these four flags is read; safetyCheck and isEnterSafetyCheck return
     * (flag & 1) != 0.
     */
    private static int acceptFlag;
    private static int rejectFlag;
    private static int allowedFlag;
    private static int deniedFlag;
    /**
     * Each label call takes an index and a seed from these fields, both handed on to a(). Most
     * seeds are the XOR of an a/b pair, and two indexes are the AND of a mask pair.
     */
    private static int index0;
    private static long seed0a;
    private static long seed0b;
    private static int index1;
    private static long seed1;
    private static int index2;
    private static long seed2;
    private static int index3;
    private static long seed3a;
    private static long seed3b;
    private static int index4;
    private static long seed4a;
    private static long seed4b;
    private static int index5;
    private static long seed5a;
    private static long seed5b;
    private static int mask6;
    private static int mask6b;
    private static long seed6;
    private static int index7;
    private static long seed7a;
    private static long seed7b;
    private static int index8;
    private static long seed8;
    private static int index9;
    private static long seed9a;
    private static long seed9b;
    private static int mask10;
    private static int mask10b;
    private static long seed10;
    private static int index11;
    private static long seed11;

    /**
     * Both helper checks must pass. Because && short-circuits, the cooldown is not checked or
     * touched when the price check fails. The cooldown key is a decoded prefix joined with the
     * channel name, so each private channel keeps its own cooldown.
     */
    public boolean isEnterSafetyCheck(PrivateChannel privateChannel, Player player, ChannelHolder playerData, ChannelWrapper channel) {
        if (ChatMessageHelper.checkPriceLimit(player, this.chat.getBungeeManager().getEconomy(), privateChannel.getPermission(), privateChannel.getMinBalance(), privateChannel.getMessageCost())
                && ChatMessageHelper.checkCooldown(player, playerData, cooldownPrefix(index0, seed0a ^ seed0b) + privateChannel.getName(), privateChannel.getPermission(), privateChannel.getDelayMessage())) {
            // The result comes from bit 0 of allowedFlag or deniedFlag, so the returned boolean is
            // set by those static fields.
            return (allowedFlag & 1) != 0;
        }
        return (deniedFlag & 1) != 0;
    }

    /**
     * Builds the call site behind every label method. It looks up a static method of this class by
     * a one-byte name and a descriptor string from DescriptorSource, adapts it to the requested
     * type and wraps it in a MutableCallSite. CallSiteCache.site then checks that the target's
     * type equals the type that was asked for.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ProxyPrivateListener.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorSource.fetch("", (byte) 46, 67), ProxyPrivateListener.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the requested name and type; site() passes it on wrapped in a BootstrapMethodError.
            throw new RuntimeException(BootstrapErrorSource.decode("", (byte) 46, 69) + name + CallSiteErrorSource.resolve("", (byte) 46, 68) + type.toString(), e);
        }
    }

    // Resolved by name through the bootstrap call site.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key mixes the caller's seed with two fixed constants. The cache is keyed by
        // index alone, so a later call with the same index returns the stored text whatever seed
        // it passes.
        long keySeed = seed ^ 0x30L ^ 0x9aa1dc11959b2a93L;
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorSource.fetch("", (byte) 82, 67));
            }
            // Splits keySeed into 8 big-endian bytes: byte 0 is the top 8 bits, and shifting left
            // by i*8 and then right by 56 isolates byte i. For example, 0x0102030405060708 gives
            // bytes 01, 02, … 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (keySeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (keySeed << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec reads the first 8 bytes of keyBytes as
            // the key.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded to bytes, decrypted and read as UTF-8. A key that does
            // not match the ciphertext usually surfaces from doFinal as BadPaddingException, which
            // is in the throws clause. If doFinal throws, nothing is cached and the next call
            // retries.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
        }

        return decodedCache[index];
    }

    /**
     * The plugin's own player-manager processing runs first, then the event is fired to other
     * listeners, so they see its changes and may cancel. Both runs are timed under decoded labels.
     * A cancelled event yields bit 0 of rejectFlag, otherwise bit 0 of acceptFlag.
     */
    private boolean safetyCheck(ProxyPrivateMessageEvent event, TimingSession session) {
        session.measure(internalHandlerLabel(index1, seed1), () -> {
            this.chat.getPlayerManager().process(event);
        });
        session.measure(callEventLabel(index2, seed2), () -> {
            ((PluginHost) this.chat).getServer().getPluginManager().callEvent(event);
        });
        if (!event.isCancelled()) {
            return (acceptFlag & 1) != 0;
        }

        return (rejectFlag & 1) != 0;
    }

    /**
     * Called once per relayed event. Stage-dependent checks decide whether anything is forwarded,
     * dispatched or displayed, and every delivery path passes through safetyCheck first.
     */
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, TimingSession session) {
        PrivateChannel channel = event.getChannel();
        int stage = event.getStage();
        String sender = event.getSender();
        String target = event.getTarget();
        // Either lookup may come back null when that player has no connection here; stages 1 to 3
        // test these references before using them for delivery.
        ChatConnection senderConnection = this.chat.getConnectionManager().findByName(sender);
        ChatConnection targetConnection = this.chat.getConnectionManager().findByName(target);
        // The sender takes priority: when both players are connected here, only the sender's
        // player becomes the recipient. When neither is, the event's recipients stay as they were.
        if (senderConnection != null) {
            Player[] players = new Player[senderSize];
            players[senderIndex] = (Player) senderConnection.unwrap();
            event.setRecipients(DelegatingSet.of(players));
        } else if (targetConnection != null) {
            Player[] players = new Player[targetSize];
            players[targetIndex] = (Player) targetConnection.unwrap();
            event.setRecipients(DelegatingSet.of(players));
        }

        // Stage 0 forwards, stage 1 validates and delivers to the target, stage 2 responds, stage
        // 3 delivers the sender's pieces, and any other value does nothing.
        switch (stage) {
            case 0:
                if (this.safetyCheck(event, session)) {
                    // The stage number is appended to the decoded label, so the timing entry names
                    // the stage.
                    session.measure(requestStageLabel(index3, seed3a ^ seed3b) + stage, () -> {
                        this.chat.enableAsync().forward(event);
                    });
                }
                break;
            case 1: {
                // Stage 1 runs its checks in a fixed order and returns at the first failure, each
                // with its own reason code. safetyCheck, and so the event firing, runs only after
                // all four checks pass.
                if (targetConnection == null) {
                    this.chat.enableAsync().reject(event, reasonNoChannel);
                    return;
                }

                ChannelHolder targetHolder = ChannelHolder.adapter(targetConnection);
                if (!targetHolder.getSettings().isPrivateEnabled()) {
                    this.chat.enableAsync().reject(event, reasonDisabled);
                    return;
                }

                if (targetHolder.getSettings().getIgnored().containsKey(event.getSenderId())) {
                    this.chat.enableAsync().reject(event, reasonIgnored);
                    return;
                }

                ChannelFilter filter = this.chat.getBungeeManager().getFilter();
                // A null filter means no filter check is made.
                if (filter != null && !filter.allows(target)) {
                    this.chat.enableAsync().reject(event, reasonBlocked);
                    return;
                }

                if (this.safetyCheck(event, session)) {
                    PrivateChannel targetChannel = this.chat.getChannelManager().getPrivateChannel(targetConnection, key != 0);
                    UUID senderId = event.getSenderId();
                    // Dispatch runs before the recipient test below, so it happens even when
                    // listeners emptied the recipient set.
                    session.measure(dispatchLabel(index4, seed4a ^ seed4b) + target, () -> {
                        this.dispatcher.dispatchProxyPrivate(targetChannel, senderId, event.getTargetId(), sender, target, event.getMessage(), event.getServerName(), messageFlags);
                    });
                    // Display to the target player needs a non-empty recipient set; a listener
                    // that clears it suppresses the chat and sound output, but not the dispatch or
                    // the spy output.
                    if (!event.getRecipients().isEmpty()) {
                        // Records the sender's id and name as the target's reply target before the
                        // message is shown.
                        targetHolder.getSettings().setReplyTarget(new ChatProfile(senderId, sender));
                        // Conversion to native components is timed on its own; the resulting array
                        // is captured by the delivery lambda that follows.
                        Object[] components = session.measure(targetComponentsLabel(index5, seed5a ^ seed5b),
                                () -> ChatMessagePiece.toNativeComponents(event.getPieces(ProxyPrivateMessageEvent.Type.TARGET)));
                        session.measure(targetDeliveryLabel(mask6 & mask6b, seed6), () -> {
                            Player player = (Player) targetConnection.unwrap();
                            ComponentSender.sendComponents(player, components, componentFlagA != 0);
                            // The mention sound plays only if the holder reports the sender as
                            // mentionable in this channel and a MENTION sound is present. Volume
                            // comes from soundVolume and pitch is fixed at 1.0.
                            if (targetHolder.isMentionable(senderId, channel)) {
                                SoundHolder.MENTION.ifPresent(sound -> player.playSound(player.getLocation(), sound, soundVolume, 1.0F));
                            }

                        });
                    }

                    session.measure(targetSpyLabel(index7, seed7a ^ seed7b), () -> {
                        // An empty spy format skips spy output. Otherwise the same SPY pieces go
                        // to sendPrivateMessage and to the channel log.
                        if (!event.getSpyFormat().isEmpty()) {
                            MessagePiece[] pieces = event.getPieces(ProxyPrivateMessageEvent.Type.SPY).toArray();
                            ChatMessageHelper.sendPrivateMessage(this.chat, senderConnection, targetConnection, channel, pieces);
                            ChatMessageHelper.logPrivateChannel(channel, pieces);
                        }

                    });
                }
                break;
            }
            case 2:
                // Stage 2 needs a local target. Short-circuit && skips safetyCheck, and with it
                // the event firing, when the target is missing.
                if (targetConnection != null && this.safetyCheck(event, session)) {
                    session.measure(replyStageLabel(index8, seed8) + stage, () -> {
                        this.chat.enableAsync().respond(event);
                    });
                }
                break;
            case 3:
                // Stage 3 needs a local sender, with the same short-circuit on safetyCheck.
                if (senderConnection != null && this.safetyCheck(event, session)) {
                    Object[] components = session.measure(senderComponentsLabel(index9, seed9a ^ seed9b),
                            () -> ChatMessagePiece.toNativeComponents(event.getPieces(ProxyPrivateMessageEvent.Type.SENDER)));
                    session.measure(senderDeliveryLabel(mask10 & mask10b, seed10), () -> {
                        // The sender's reply target becomes the message target, set before the
                        // SENDER pieces are shown.
                        ChannelHolder.adapter(senderConnection).getSettings().setReplyTarget(new ChatProfile(event.getTargetId(), target));
                        ComponentSender.sendComponents((Player) senderConnection.unwrap(), components, componentFlagB != 0);
                    });
                    session.measure(senderSpyLabel(index11, seed11), () -> {
                        // Same spy handling as stage 1, run after delivery to the sender.
                        if (!event.getSpyFormat().isEmpty()) {
                            MessagePiece[] pieces = event.getPieces(ProxyPrivateMessageEvent.Type.SPY).toArray();
                            ChatMessageHelper.sendPrivateMessage(this.chat, senderConnection, targetConnection, channel, pieces);
                            ChatMessageHelper.logPrivateChannel(channel, pieces);
                        }

                    });
                }
                break;
            default:
                break;
        }

    }

    /**
     * All static state is already set by class initialization; the constructor only stores the two
     * references.
     */
    public ProxyPrivateListener(nChat chat, ChatDispatcher dispatcher) {
        this.chat = chat;
        this.dispatcher = dispatcher;
    }

    /**
     * Builds a key from cipherSeed with the same byte split as a() and sets up a decrypting
     * cipher, then fills encodedTable. With passes set to 1, the loop runs once with pass 0, and
     * case 0 writes slots 0 through 11, so encodedSize must be at least 12.
     */
    private static void initStringTables() {
        try {
            cipherSeed = -7931403137711804771L;
            // Unlike a(), the seed here is XORed with only the large mask, not the extra small
            // constant.
            long keySeed = cipherSeed ^ 0x9aa1dc11959b2a93L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (keySeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (keySeed << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;

            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Each source call returns one ciphertext string for the slot it is stored
                        // in; a() decodes it later, on demand.
                        encodedTable[0] = HeadEntrySource.restore("", (byte) 29, 70);
                        encodedTable[1] = CallSiteErrorSource.load("", (byte) 29, 65);
                        encodedTable[2] = DescriptorSource.restore("", (byte) 29, 70);
                        encodedTable[3] = CommonEntrySource.decode("", (byte) 29, 69);
                        encodedTable[4] = SecondaryEntrySource.decode("", (byte) 29, 69);
                        encodedTable[5] = PairedEntrySource.resolve("", (byte) 29, 68);
                        encodedTable[6] = SingleEntrySource.decode("", (byte) 29, 69);
                        encodedTable[7] = LateEntrySource.resolve("", (byte) 29, 68);
                        encodedTable[8] = CommonEntrySource.decode("", (byte) 29, 69);
                        encodedTable[9] = TailEntrySource.load("", (byte) 29, 65);
                        encodedTable[10] = PairedEntrySource.load("", (byte) 29, 65);
                        encodedTable[11] = TailEntrySource.resolve("", (byte) 29, 68);
                        break;
                    case 1:
                        encodedTable[0] = AltHeadSource.load("", (byte) 29, 65);
                        encodedTable[1] = AltNameSource.restore("", (byte) 29, 70);
                        encodedTable[2] = AltEntrySource.load("", (byte) 29, 65);
                        encodedTable[3] = SecondaryEntrySource.read("", (byte) 29, 66);
                        encodedTable[4] = CallSiteErrorSource.load("", (byte) 29, 65);
                        encodedTable[5] = AltMiddleSource.fetch("", (byte) 29, 67);
                        encodedTable[6] = CipherErrorSource.load("", (byte) 29, 65);
                        encodedTable[7] = CommonEntrySource.resolve("", (byte) 29, 68);
                        encodedTable[8] = AltLateSource.load("", (byte) 29, 65);
                        encodedTable[9] = AltTailSource.decode("", (byte) 29, 69);
                        encodedTable[10] = CipherErrorSource.read("", (byte) 29, 66);
                        encodedTable[11] = AltEndSource.read("", (byte) 29, 66);
                        break;
                    case 2:
                        encodedTable[0] = ExtraEntrySource.resolve("", (byte) 29, 68);
                        break;
                    case 4:
                        encodedTable[0] = CommonEntrySource.decode("", (byte) 29, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked generic cast lets a checked throwable be thrown without declaring it; at
     * runtime the original object propagates unchanged. The return type lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Order matters: every constant and both arrays must exist before initStringTables runs at
        // the end. In forms like x >>> n | x << -n, int shifts use only the low five bits of n, so
        // the expression rotates x right by n mod 32. ~n + 1 equals -n, and & ~0 leaves the value
        // unchanged.
        senderIndex = Integer.reverse(0);
        targetSize = (16384 >>> 78 | 16384 << ~78 + 1) & ~0;
        targetIndex = Integer.reverse(0);
        index3 = Integer.reverse(0);
        // Long.reverse and Integer.reverse flip bit order; seeds used together as an XOR pair are
        // set next to each other.
        seed3a = Long.reverse(-5082555745010993271L);
        seed3b = Long.reverse(864691128455135232L);
        reasonNoChannel = Integer.reverse(0);
        reasonDisabled = Integer.reverse(Integer.MIN_VALUE);
        reasonIgnored = Integer.reverse(1073741824);
        reasonBlocked = (12 >>> 226 | 12 << ~226 + 1) & ~0;
        key = (2048 >>> 235 | 2048 << -235) & ~0;
        index4 = Integer.reverse(Integer.MIN_VALUE);
        seed4a = Long.reverse(-5082555745010993271L);
        seed4b = Long.reverse(864691128455135232L);
        index5 = 65536 >>> 79 | 65536 << -79;
        seed5a = Long.reverse(-5082555745010993271L);
        seed5b = Long.reverse(864691128455135232L);
        mask6 = 12 >>> 34 | 12 << ~34 + 1;
        mask6b = Integer.reverse(-1);
        seed6 = Long.reverse(-5370786121162705015L);
        index7 = (524288 >>> 209 | 524288 << -209) & ~0;
        seed7a = Long.reverse(-5082555745010993271L);
        seed7b = Long.reverse(864691128455135232L);
        index8 = -2147483646 >>> 159 | -2147483646 << -159;
        seed8 = Long.reverse(-5370786121162705015L);
        index9 = (1572864 >>> 18 | 1572864 << ~18 + 1) & ~0;
        seed9a = Long.reverse(-5082555745010993271L);
        seed9b = Long.reverse(864691128455135232L);
        mask10 = (448 >>> 166 | 448 << -166) & ~0;
        mask10b = Integer.reverse(-1);
        seed10 = Long.reverse(-5370786121162705015L);
        index11 = Integer.reverse(268435456);
        seed11 = Long.reverse(-5370786121162705015L);
        index1 = 18 >>> 225 | 18 << -225;
        seed1 = Long.reverse(-5370786121162705015L);
        index2 = (640 >>> 6 | 640 << ~6 + 1) & ~0;
        seed2 = Long.reverse(-5370786121162705015L);
        acceptFlag = Integer.reverse(Integer.MIN_VALUE);
        rejectFlag = Integer.reverse(0);
        index0 = 11534336 >>> 20 | 11534336 << ~20 + 1;
        seed0a = Long.reverse(-5082555745010993271L);
        seed0b = Long.reverse(864691128455135232L);
        allowedFlag = (4096 >>> 172 | 4096 << -172) & ~0;
        deniedFlag = Integer.reverse(0);
        componentFlagB = Integer.reverse(0);
        componentFlagA = (0 >>> 108 | 0 << -108) & ~0;
        // The volume is built from raw IEEE 754 float bits after a rotation.
        soundVolume = Float.intBitsToFloat((548929536 >>> 191 | 548929536 << -191) & ~0);
        messageFlags = 8192 >>> 12 | 8192 << ~12 + 1;
        decodedSize = Integer.reverse(805306368);
        encodedSize = (12 >>> 128 | 12 << -128) & ~0;
        // Both arrays start as all nulls; a null decodedCache slot is what makes a() decrypt.
        decodedCache = new String[decodedSize];
        encodedTable = new String[encodedSize];
        initStringTables();
    }

    /**
     * Keeps one result for each call site in a 13-cell array: cell 0 for cooldownPrefix, cell 1
     * for the handle from boot() and cells 2 to 12 for the other label methods. A cell holds
     * either a value or the LinkageError raised while building it, so a failure is thrown again on
     * every later use instead of being retried.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only into an empty cell, so when threads race, the
         * first stored entry wins and every racer returns that same entry.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), where arguments[2] is the expected
         * MethodType. A result that is not a CallSite, or whose target type differs, is rejected.
         * Errors pass through unchanged and any other throwable becomes BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters, the first a Lookup. arguments[2] is
         * the expected class, and invoking identity on it casts the bootstrap's result to that
         * class.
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
         * Turns a reflective failure into the matching LinkageError: access failures become
         * IllegalAccessError, a missing method NoSuchMethodError, a missing field
         * NoSuchFieldError, and anything else IncompatibleClassChangeError. A LinkageError cause
         * is returned as is.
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
            // The cause is the exception's own cause when there is one, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked-rethrow form as rethrow, so a throwable from the call-site target,
         * checked or not, reaches the caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * The first call builds the call site through boot() and stores it in cell 0; later calls
     * reuse it. invokeExact needs the target to be exactly (int, long)String, which site() checked
     * against decodeType().
     */
    private static String cooldownPrefix(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(0);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(0, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Lookup failures are converted by failure and cached, so once cell 1 holds an error, every
     * label method that needs a new call site fails with that same error.
     */
    private static MethodHandle boot() {
        CallSiteCache entry = CallSiteCache.cells.get(1);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ProxyPrivateListener.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                entry = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) entry.get();
    }

    /**
     * (Lookup, String, MethodType)Object, matching bootstrap's parameters and return type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, params);
    }

    /**
     * (int, long)String, matching a()'s signature; every label method's invokeExact call depends
     * on this exact type.
     */
    private static MethodType decodeType() {
        Class<?>[] params = new Class<?>[] { int.class, long.class };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same pattern as cooldownPrefix, using cell 2; each label method owns its own call site even
     * though they all lead to the same decoder.
     */
    private static String internalHandlerLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(2);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(2, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 3.
     */
    private static String callEventLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(3);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(3, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 4; the caller appends the stage number to the result.
     */
    private static String requestStageLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(4);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(4, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 5; the caller appends the target name.
     */
    private static String dispatchLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(5);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(5, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 6.
     */
    private static String targetComponentsLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(6);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(6, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 7; its index argument is the AND of mask6 and mask6b.
     */
    private static String targetDeliveryLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(7);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(7, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 8.
     */
    private static String targetSpyLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(8);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(8, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 9; the caller appends the stage number.
     */
    private static String replyStageLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(9);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(9, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 10.
     */
    private static String senderComponentsLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(10);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(10, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 11; its index argument is the AND of mask10 and mask10b.
     */
    private static String senderDeliveryLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(11);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(11, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 12, the last of the 13 cells.
     */
    private static String senderSpyLabel(int index, long seed) {
        CallSiteCache entry = CallSiteCache.cells.get(12);
        if (entry == null) {
            try {
                entry = CallSiteCache.keep(12, CallSiteCache.site(boot(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
}
