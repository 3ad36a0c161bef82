/*
 * Routes Bukkit asynchronous chat messages either to a private conversation or to a public
 * channel, cancelling the original event whenever the plugin takes over delivery. The LOW-priority
 * preFilterChat marks events claimed by the Bungee manager's filter, and the MONITOR-priority
 * onChat later consumes that mark in processChat, which also consumes marks left by markIgnored.
 * processChat checks the format, player activity, emptiness and length, then dispatches through
 * the chat manager, either inline or through the plugin scheduler. Fixed texts come from
 * stringSiteN methods that lazily link, through CallSiteCache slots, to a method that DES-decrypts
 * Base64 entries filled by the static initializer.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PreMessageEvent;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements ListenerBase {

    /**
     * Decoded texts indexed by string index; a null entry means that index has not been decoded
     * yet.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts filled by initStrings; the 13 slots match string indexes 0 to 12 passed
     * to the string sites.
     */
    private static String[] encodedStrings;
    /**
     * Set in initStrings and XORed with a constant there to form the key seed.
     */
    private static long decryptionKey;
    /**
     * Upper bound on the raw message length, checked before the tag-stripped bound.
     */
    private static int messageLength = 8192;
    /**
     * Upper bound on the message length after TagLabelStripper removes tags.
     */
    private static int maxLength = 4096;
    private static final String commandPrefix;
    /**
     * Events recorded by markIgnored; processChat cancels such an event and removes its entry.
     */
    private static final Cache<AsyncPlayerChatEvent, Integer> ignoredEvents;
    /**
     * Events claimed by the filter in preFilterChat; processChat removes the entry and leaves the
     * event un-cancelled.
     */
    private static final Cache<AsyncPlayerChatEvent, Integer> handledEvents;

    static {
        // Both arrays must exist before initStrings writes encodedStrings, and initStrings must
        // run before stringSite0, whose decoding reads encodedStrings.
        decodedStrings = new String[13];
        encodedStrings = new String[13];
        initStrings();
        commandPrefix = stringSite0(12, Long.reverse(-3519716378289704792L));
        // Entries expire one minute after being written, so a mark that processChat never consumes
        // is dropped on its own.
        ignoredEvents = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
        handledEvents = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
    }

    /**
     * MONITOR with ignoreCancelled runs after lower priorities and skips events that are already
     * cancelled, including those cancelled by preFilterChat's peers.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // A true result cancels the event, so Bukkit does not broadcast the message itself after
        // the plugin has handled or rejected it.
        if (processChat(event)) {
            event.setCancelled(true);
        }
    }

    /**
     * Returns true when the plugin has dealt with the message, whether by delivering it or by
     * telling the sender why not; returns false to leave the event to Bukkit and other listeners.
     */
    private boolean processChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // When the setting is enabled, the event is processed only if its format equals one fixed
        // text or the pattern filled with the player name and message; any other format returns
        // false untouched.
        if (ChatConfig.settings.isEnabled()) {
            String format = event.getFormat();

            if (!stringSite1(0, Long.reverse(-3519716378289704792L)).equals(format)) {
                String usual = stringSite2(1, Long.reverse(-3519716378289704792L));
                Object[] args = new Object[2];
                args[0] = player.getName();
                args[1] = event.getMessage();
                if (!String.format(usual, args).equals(format)) {
                    return false;
                }
            }
        }

        // A player not active in the chat cache has the event cancelled with nothing sent.
        if (!chat.getChatCache().isActive(player.getName())) {
            return true;
        }

        ChatTarget target = chat.getTargets().getTarget(player);
        String message = event.getMessage();
        if (message.isEmpty()) {
            target.sendMessage(ChatMessages.EMPTY_MESSAGE.format(new Object[0]));
            return true;
        }

        // Two limits apply: a 5000-character message without tags passes the 8192 raw bound but
        // its stripped length 5000 exceeds 4096, so it is rejected; the second line echoes the
        // message between two fixed texts.
        if (message.length() > messageLength || TagLabelStripper.strip(message).length() > ChatListener.maxLength) {
            target.sendMessage(stringSite10(2, Long.reverse(-8851978337096372056L) ^ Long.reverse(5332261958806667264L)));
            target.sendMessage(stringSite11(3, Long.reverse(-3519716378289704792L)) + message
                    + stringSite12(4, Long.reverse(-8851978337096372056L) ^ Long.reverse(5332261958806667264L)));
            return true;
        }

        // The mark is consumed on first sight, so only one processChat pass per marked event
        // cancels it.
        if (ignoredEvents.getIfPresent(event) != null) {
            ignoredEvents.invalidate(event);
            return true;
        }

        // Consuming the mark and returning false lets the filtered event continue without this
        // plugin delivering it.
        if (handledEvents.getIfPresent(event) != null) {
            handledEvents.invalidate(event);
            return false;
        }

        // Without a resolvable default channel the message is cancelled and nothing is sent.
        PublicChannel defChannel = ChatConfig.resolveChannel(chat, player);
        if (defChannel == null) {
            return true;
        }

        ChatSession session = ChatSession.sessionOf(target);
        CachedPage cachedPage = session.getState().getPage();
        // A non-null cached page puts the sender in private conversation with the player stored in
        // that page.
        if (cachedPage != null) { // private messages
            PrivateChannel senderChannel = chat.getChannelManager().getPrivateChannel(target, false);
            // Listeners can veto through PreMessageEvent; a veto returns false, leaving the
            // original chat event un-cancelled.
            PreMessageEvent preEvent = new PreMessageEvent(event, senderChannel);
            ((PluginHost) chat).enableAsync().getPluginManager().callEvent(preEvent);
            if (preEvent.isCancelled()) {
                return false;
            }

            if (!session.getState().hasChannel()) {
                target.sendMessage(ChatMessages.CHANNEL_UNAVAILABLE.format(new Object[0]));
                return true;
            }

            ChatTarget receiver = chat.getTargets().getTarget(cachedPage.getUuid());
            // Talking to oneself clears the session's channel before telling the sender.
            if (target == receiver) {
                session.getState().setChannel(null);
                target.sendMessage(ChatMessages.ALREADY_IN_CHANNEL.format(new Object[0]));
                return true;
            }

            // The conversation partner is looked up by UUID; if absent, the channel is cleared and
            // the stored name is reported.
            if (receiver == null) {
                session.getState().setChannel(null);
                Object[] args = new Object[1];
                args[0] = cachedPage.getName();
                target.sendMessage(ChatMessages.PLAYER_NOT_FOUND.format(args));
                return true;
            }

            PrivateChannel receiverChannel = chat.getChannelManager().getPrivateChannel(receiver, false);
            // The lambda needs a final copy because message is reassigned later in the public
            // branch.
            final String msg = message;
            Runnable sendMessage = () -> chat.getChatManager().dispatch(senderChannel, receiverChannel, player, (Player) receiver.unwrap(), msg);

            // Async events are dispatched inline on the current thread; otherwise the dispatch is
            // handed to the plugin scheduler.
            if (event.isAsynchronous()) {
                sendMessage.run();
            } else {
                chat.getScheduler().run(true, sendMessage);
            }
            return true;
        }

        // The session picks its current public channel, with defChannel supplied as the fallback.
        PublicChannel channel = session.getState().findChannel(defChannel);

        // With the prefix, the first space-split token selects a channel: for tokens [first, a,
        // b], alias is first minus the prefix, message becomes a and b joined by the separator
        // text, and an unknown alias keeps the current channel.
        if (message.startsWith(stringSite3(5, Long.reverse(-8851978337096372056L) ^ Long.reverse(5332261958806667264L)))) {
            // String.split treats its argument as a regular expression.
            String[] split = message.split(stringSite4(6, Long.reverse(-8851978337096372056L) ^ Long.reverse(5332261958806667264L)));
            // Requiring at least two tokens and a first token longer than the prefix ensures both
            // a non-empty alias and remaining text.
            if (split.length >= 2 && split[0].length() > stringSite5(7, Long.reverse(-8851978337096372056L) ^ Long.reverse(5332261958806667264L)).length()) {
                String alias = split[0].substring(stringSite6(8, Long.reverse(-3519716378289704792L)).length());
                message = String.join(stringSite7(9, Long.reverse(-3519716378289704792L)), Arrays.copyOfRange(split, 1, split.length));
                String mappedAlias = stringSite8(10, Long.reverse(-3519716378289704792L)) + alias;
                channel = (PublicChannel) chat.getChannelManager().getChannelByCommand(mappedAlias).orElse(channel);
            }
        }

        // Fired for the channel finally chosen, after any alias override.
        PreMessageEvent preEvent = new PreMessageEvent(event, channel);
        ((PluginHost) chat).enableAsync().getPluginManager().callEvent(preEvent);
        if (preEvent.isCancelled()) {
            return false;
        }

        // Players holding the channel permission plus a fixed suffix skip both the lock and hidden
        // checks.
        if (!target.hasPermission(channel.getPermission() + stringSite9(11, Long.reverse(-3519716378289704792L)))) {
            boolean blockChat = session.isLocked(channel);
            if (blockChat) {
                target.sendMessage(ChatMessages.CHANNEL_RESTRICTED.format(new Object[0]));
                return true;
            }

            boolean hidden = ChannelSender.instance.isChannelHidden(channel);
            if (hidden) {
                target.sendMessage(ChatMessages.CHANNEL_HIDDEN.format(new Object[0]));
                return true;
            }
        }

        final PublicChannel msgChannel = channel;
        final String msg = message;
        // event.getFormat() is read when the runnable executes, so it reflects the format at
        // dispatch time.
        Runnable sendMessage = () -> chat.getChatManager().dispatch(msgChannel, player, session, msg, event.getFormat());
        if (event.isAsynchronous()) {
            sendMessage.run();
        } else {
            chat.getScheduler().run(true, sendMessage);
        }
        return true;
    }

    // Links the string call sites to the decryption method "a"
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        // The found method is adapted with asType to the call site's type so invokeExact with
        // (int, long) returning String matches; any failure is rethrown with the site name and
        // type in the message.
        try {
            MutableCallSite msc = new MutableCallSite(caller.findStatic(ChatListener.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder05.restore("", (byte) 24, 67), ChatListener.class.getClassLoader())).asType(type));
            return msc;
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderK.decode("", (byte) 24, 68) + name + MessageDecoderHelper3.reveal("", (byte) 24, 69) + type.toString(), e);
        }
    }

    /**
     * The stored value is irrelevant; only the entry's presence is checked by processChat and
     * isNotIgnored.
     */
    public static void markIgnored(AsyncPlayerChatEvent event) {
        ignoredEvents.put(event, ((Object) event).hashCode());
    }

    /**
     * Unlike processChat, this check leaves the mark in place.
     */
    public static boolean isNotIgnored(AsyncPlayerChatEvent event) {
        return ignoredEvents.getIfPresent(event) == null;
    }

    // Decrypts the string at the given index once and caches it
    private static String a(int stringIndex, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is XORed with two constants before being split into key bytes.
        long seed2 = seed ^ 0x52L ^ 0x2ea34669e0b1f379L;
        // Only the first call for an index decrypts; later calls return the cached text whatever
        // seed they pass.
        if (decodedStrings[stringIndex] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder22.unmask("", (byte) 111, 65));
            }
            // Key bytes are the seed in big-endian order: a seed of 0x0102030405060708 gives bytes
            // 01, 02, ... 08, since byte i keeps bits 63-8i down to 56-8i after the shifts.
            byte[] targetKeyData = new byte[8];
            targetKeyData[0] = (byte) (seed2 >>> 56);
            for (int i = 1; i < targetKeyData.length; i++) {
                targetKeyData[i] = (byte) (seed2 << (8 * i) >>> 56);
            }
            // The IV is eight zero bytes, so decryption depends on the key and ciphertext alone.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(targetKeyData)), new IvParameterSpec(new byte[8]));
            decodedStrings[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decodedStrings[stringIndex];
    }

    /**
     * Plugin instance supplying caches, targets, channels, the chat manager, the scheduler and the
     * Bungee manager.
     */
    private final nChat chat;

    public ChatListener(nChat chat) {
        this.chat = chat;
    }

    /**
     * Runs at LOW priority, before onChat at MONITOR, so the mark it writes is present when
     * processChat checks handledEvents.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void preFilterChat(AsyncPlayerChatEvent event) {
        // A null filter means no event is marked.
        BungeeFilter filter = chat.getBungeeManager().getFilter();
        if (filter != null) {
            if (filter.handles(event.getPlayer(), event.getMessage())) {
                handledEvents.put(event, 0);
            }
        }
    }

    /**
     * Fills encodedStrings; the loop runs with count 1, so the case 0 branch is the one that
     * assigns all thirteen slots.
     */
    private static void initStrings() {
        try {
            // The key seed is this value XORed with the same constant that a applies, built into
            // key bytes the same way.
            decryptionKey = 1517527894110168225L;
            long targetSeed = decryptionKey ^ 0x2ea34669e0b1f379L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] targetKeyData = new byte[8];
            targetKeyData[0] = (byte) (targetSeed >>> 56);
            for (int i = 1; i < targetKeyData.length; i++) {
                targetKeyData[i] = (byte) (targetSeed << (8 * i) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(targetKeyData)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int j = 0; j < count; j++) {
                switch (j) {
                    case 0:
                        encodedStrings[0] = StringDecoder11.recover("", (byte) 82, 70);
                        encodedStrings[1] = StringDecoder27.decode("", (byte) 82, 68);
                        encodedStrings[2] = MessageDecoderHelper3.recover("", (byte) 82, 70);
                        encodedStrings[3] = StringDecoder13Helper.decode("", (byte) 82, 68);
                        encodedStrings[4] = StringDecoder17Helper3.unmask("", (byte) 82, 65);
                        encodedStrings[5] = CommandStringDecoder.restore("", (byte) 82, 67);
                        encodedStrings[6] = StringDecoder10Helper3.recover("", (byte) 82, 70);
                        encodedStrings[7] = ConfigStringDecoder.unmask("", (byte) 82, 65);
                        encodedStrings[8] = StringDecoder06.unmask("", (byte) 82, 65);
                        encodedStrings[9] = StringDecoder20.unmask("", (byte) 82, 65);
                        encodedStrings[10] = StringDecoder11.decode("", (byte) 82, 68);
                        encodedStrings[11] = StringDecoder13Helper.recover("", (byte) 82, 70);
                        encodedStrings[12] = CommandStringDecoder.recover("", (byte) 82, 70);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder07.decode("", (byte) 82, 68);
                        encodedStrings[1] = StringDecoder20.decode("", (byte) 82, 68);
                        encodedStrings[2] = StringDecoder11.recover("", (byte) 82, 70);
                        encodedStrings[3] = StringDecoder10Helper3.unmask("", (byte) 82, 65);
                        encodedStrings[4] = StringDecoder17Helper3.decode("", (byte) 82, 68);
                        encodedStrings[5] = StringDecoder11.unmask("", (byte) 82, 65);
                        encodedStrings[6] = StringDecoderK.unscramble("", (byte) 82, 66);
                        encodedStrings[7] = CommandStringDecoder.decode("", (byte) 82, 68);
                        encodedStrings[8] = ObfuscatedStringsHelper.restore("", (byte) 82, 67);
                        encodedStrings[9] = StringDecoder16Helper.unmask("", (byte) 82, 65);
                        encodedStrings[10] = StringDecoder09.reveal("", (byte) 82, 69);
                        encodedStrings[11] = StringDecoder11.reveal("", (byte) 82, 69);
                        encodedStrings[12] = StringDecoder20.recover("", (byte) 82, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder22.recover("", (byte) 82, 70);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder12Helper3.unmask("", (byte) 82, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates unchanged out of the static initializer
            // through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased, so a checked Throwable escapes without a throws clause;
     * the RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The first call links slot 0 and later calls reuse it; a LinkageError is stored in the slot,
     * so every later call rethrows the same error through get().
     */
    private static String stringSite0(int index, long key) {
        CallSiteCache siteCache001 = CallSiteCache.siteCaches.get(0);
        if (siteCache001 == null) {
            try {
                siteCache001 = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache001 = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the target's type to be exactly (int, long)String, which
            // decodeType and the asType adaptation provide.
            return (String) ((CallSite) siteCache001.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 1 holds the bootstrap method handle shared by every string site; reflective failures
     * are converted to a LinkageError by failure and stored like a linking error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache siteCache = CallSiteCache.siteCaches.get(1);
        if (siteCache == null) {
            try {
                siteCache = CallSiteCache.keep(1, MethodHandles.lookup()
                    .findStatic(ChatListener.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                siteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                siteCache = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) siteCache.get();
    }

    /**
     * Matches the bootstrap signature: lookup, site name and requested type, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * The (int, long)String type shared by a and every string site.
     */
    private static MethodType decodeType() {
        Class<?>[] types = {int.class, long.class};
        return MethodType.methodType(String.class, types);
    }


    /**
     * Same linking pattern as stringSite0 using slot 2; supplies the fixed format compared in
     * processChat.
     */
    private static String stringSite1(int index, long key) {
        CallSiteCache siteCache002 = CallSiteCache.siteCaches.get(2);
        if (siteCache002 == null) {
            try {
                siteCache002 = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache002 = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache002.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 3; supplies the pattern filled with player name and message.
     */
    private static String stringSite2(int index, long key) {
        CallSiteCache siteCache004 = CallSiteCache.siteCaches.get(3);
        if (siteCache004 == null) {
            try {
                siteCache004 = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache004 = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache004.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 4; supplies the alias prefix tested with startsWith.
     */
    private static String stringSite3(int index, long key) {
        CallSiteCache siteCache005 = CallSiteCache.siteCaches.get(4);
        if (siteCache005 == null) {
            try {
                siteCache005 = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache005 = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache005.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 5; supplies the regular expression that splits the message into tokens.
     */
    private static String stringSite4(int index, long key) {
        CallSiteCache siteCache006 = CallSiteCache.siteCaches.get(5);
        if (siteCache006 == null) {
            try {
                siteCache006 = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache006 = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache006.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 6; its length is the minimum the first token must exceed.
     */
    private static String stringSite5(int index, long key) {
        CallSiteCache siteCache007 = CallSiteCache.siteCaches.get(6);
        if (siteCache007 == null) {
            try {
                siteCache007 = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache007 = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache007.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 7; its length is the number of characters cut from the first token to form the alias.
     */
    private static String stringSite6(int index, long key) {
        CallSiteCache siteCache008 = CallSiteCache.siteCaches.get(7);
        if (siteCache008 == null) {
            try {
                siteCache008 = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache008 = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache008.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 8; supplies the separator that rejoins the remaining tokens.
     */
    private static String stringSite7(int index, long key) {
        CallSiteCache siteCache009 = CallSiteCache.siteCaches.get(8);
        if (siteCache009 == null) {
            try {
                siteCache009 = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache009 = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache009.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 9; supplies the text prepended to the alias before the channel command lookup.
     */
    private static String stringSite8(int index, long key) {
        CallSiteCache siteCache010 = CallSiteCache.siteCaches.get(9);
        if (siteCache010 == null) {
            try {
                siteCache010 = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache010 = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache010.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 10; supplies the suffix appended to the channel permission for the bypass check.
     */
    private static String stringSite9(int index, long key) {
        CallSiteCache siteCache011 = CallSiteCache.siteCaches.get(10);
        if (siteCache011 == null) {
            try {
                siteCache011 = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache011 = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache011.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 11; supplies the first line sent for an over-long message.
     */
    private static String stringSite10(int index, long key) {
        CallSiteCache siteCache012 = CallSiteCache.siteCaches.get(11);
        if (siteCache012 == null) {
            try {
                siteCache012 = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache012 = CallSiteCache.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache012.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 12; supplies the text placed before the echoed message.
     */
    private static String stringSite11(int index, long key) {
        CallSiteCache siteCache013 = CallSiteCache.siteCaches.get(12);
        if (siteCache013 == null) {
            try {
                siteCache013 = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache013 = CallSiteCache.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache013.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }


    /**
     * Slot 13, the last of the 14 slots; supplies the text placed after the echoed message.
     */
    private static String stringSite12(int index, long key) {
        CallSiteCache siteCache014 = CallSiteCache.siteCaches.get(13);
        if (siteCache014 == null) {
            try {
                siteCache014 = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                siteCache014 = CallSiteCache.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) siteCache014.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * One immutable record per slot holding either the linked object or the LinkageError raised
     * while linking it.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> siteCaches = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object siteTarget, LinkageError linkageError) {
            this.value = siteTarget;
            this.error = linkageError;
        }

        static CallSiteCache keep(int index, Object siteTarget, LinkageError linkageError) {
            // compareAndSet makes the first record win; a thread that loses the race returns the
            // winner's record instead of its own.
            siteCaches.compareAndSet(index, null, new CallSiteCache(siteTarget, linkageError));
            return siteCaches.get(index);
        }

        /**
         * Rethrowing the stored error makes a failed link fail the same way on every later call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type), then requires a CallSite whose target
         * type equals arguments[2], the requested type; Errors pass through and other throwables
         * become BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters whose first is a Lookup, then passes
         * its result through an identity handle for the class in arguments[2], which checks the
         * result's type.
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
         * Maps a reflective exception to the matching LinkageError: a LinkageError cause is
         * returned as is; IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * get their counterparts, and anything else IncompatibleClassChangeError.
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
            // The cause is the exception's own cause when present, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as rethrow, used by the string sites for failures from
         * invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
