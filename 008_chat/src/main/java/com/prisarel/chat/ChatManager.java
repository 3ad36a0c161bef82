/*
 * Routes chat text and message events through registered handlers. registerObject sorts each
 * Registrable by the interfaces it implements into the alias map, the plain ChatChannel set, the
 * PlaceholderReplacer set and the MessageListener set. replacePlaceholders resolves each pattern
 * match through an alias-mapped channel, or else through every plain ChatChannel, and then passes
 * the text through every PlaceholderReplacer. The four on* entry points all go to dispatchEvent,
 * which runs a fixed leading group, the replacers, the remaining listeners and a fixed trailing
 * group in that order, timing each one. All message and log text comes by index from a 55-entry
 * table that the decoder `a` decrypts on first use and caches, reached through call sites that are
 * linked once and cached per wrapper.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Holds the registered chat channels, placeholder providers, placeholder replacers
 * and message listeners, and dispatches message events to them.
 */
public final class ChatManager {

    /**
     * Maps each lowercased alias or name to its provider. Values taken from here are passed to
     * resolvePlaceholder as a ChatChannel, so CommandAliasProvider has to be a ChatChannel subtype
     * for this to compile. It is built as a LinkedHashMap, so iteration follows first insertion,
     * and putting an existing alias again replaces its provider.
     */
    private final HashMap<String, CommandAliasProvider> channels;
    /**
     * ChatChannels registered without aliases. replacePlaceholders asks each of them, in
     * registration order, about any match that has no alias entry. A CommandAliasProvider never
     * lands here because registerObject tests that interface first and uses else-if.
     */
    private final Set<ChatChannel> proxyProviders = new LinkedHashSet<>();
    /**
     * MessageListeners in registration order, with duplicates (by equals) dropped by the set.
     * dispatchEvent skips any of these that also implement PlaceholderReplacer, because the
     * placeholderHooks loop already calls those.
     */
    private final Set<MessageListener> listeners = new LinkedHashSet<>();
    /**
     * PlaceholderReplacers in registration order. They serve as the last text-rewriting pass in
     * replacePlaceholders and also as event handlers in dispatchEvent, which passes them where a
     * MessageListener is expected, so PlaceholderReplacer must extend it.
     */
    private final Set<PlaceholderReplacer> placeholderHooks = new LinkedHashSet<>();
    /**
     * Handed as the second argument to every listener callback in invokeListener.
     */
    private final nChat plugin;

    /**
     * Compiled in the static initializer from decoded slot 54. replacePlaceholders treats each
     * match as a token and strips its first and last characters to get the id.
     */
    public static final Pattern placeholderPattern;

    /**
     * Built-in handlers that run before any registered one on every event. A throw from any of
     * them cancels the event.
     */
    private static final MessageListener[] listenerGroups;
    /**
     * Built-in handlers that run after every registered one. As with listenerGroups, a throw from
     * any of them cancels the event.
     */
    private static final MessageListener[] eventHandlerGroups;

    // key handed to the string decoder by every linked call site
    private static final long STRING_KEY = -9049429838362661084L;

    /**
     * Plaintext cache with one slot per table index. A slot stays null until `a` decrypts it, and
     * later calls get the cached string back.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts for indices 0 to 54, filled once by loadEncodedStrings before any decode
     * can run.
     */
    private static String[] encodedStrings;
    /**
     * Set by loadEncodedStrings, which XORs it with a constant to form its 64-bit key.
     */
    private static long keySeed;

    /**
     * Instances the manager using the {@code plugin}.
     * @param plugin nChat plugin instance.
     */
    public ChatManager(nChat plugin) {
        // The alias map starts empty, so getChannel and alias lookups return null until something
        // is registered.
        this.channels = new LinkedHashMap<>();
        this.plugin = plugin;
    }

    /**
     * Returns the registered chat channels that may resolve placeholders.
     * @return the registered chat channels.
     */
    public Set<ChatChannel> getPlaceholderProviders() { return proxyProviders; }

    /**
     * replaces the placeholders contained in the
     * {@code message} using the {@code player} as reference for the formatters.
     * @param player used reference for the formatters.
     * @param message original message sent by the player.
     * @return message with formatted placeholders.
     */
    public String replacePlaceholders(Player player, String message) {
        // Both null checks throw before any work is done. Their message text comes from slots 11
        // and 12 of the string table.
        if (player == null) throw new IllegalArgumentException(linkedText13(11, STRING_KEY));
        if (message == null) throw new IllegalArgumentException(linkedText14(12, STRING_KEY));

        // An empty message can hold no match, so it is returned as is without calling any channel
        // or replacer.
        if (message.isEmpty()) return message;

        // Computed once so the provider fallback costs nothing when no plain ChatChannel is
        // registered.
        boolean hasPlaceholderProvider = !proxyProviders.isEmpty();

        // The matcher stays bound to the message as it was on entry. Reassigning message later
        // does not change which tokens are found, so text that a replacement inserts is never
        // scanned again by this loop.
        Matcher m = placeholderPattern.matcher(message);
        while (m.find()) {
            // Lowercasing makes the lookup case-insensitive. This matches registerChannel and
            // registerObject, which also store lowercased keys.
            final String placeholder = m.group().toLowerCase();
            // A one-character token would make substring(1, 0) throw, and a two-character token
            // would give an empty id, so both are skipped. For a five-character token,
            // substring(1, 4) keeps the three characters in between.
            if (placeholder.length() <= 2) continue;
            final String id = placeholder.substring(1, placeholder.length() - 1);
            // An alias hit takes precedence. The provider set is consulted only when no alias
            // matches the id.
            CommandAliasProvider channel = channels.get(id);
            if (channel != null) {
                // format for registered channels
                String formattedMessage = resolvePlaceholder(channel, player, id);

                // A null result leaves the token in the text. This includes the null that
                // resolvePlaceholder returns when a channel fails.
                if (formattedMessage != null) {
                    // String.replace swaps every literal occurrence of the token, not just this
                    // match. A repeated token is therefore fully resolved on its first hit, and
                    // later matches of the same text still call the channel but find nothing left
                    // to replace.
                    message = message.replace(m.group(), formattedMessage);
                }
            } else if (hasPlaceholderProvider) {
                // let the registered chat channels resolve the remaining placeholders
                for (ChatChannel provider : proxyProviders) {
                    // Every provider is asked, even after one has succeeded. Once the token text
                    // is gone, later results replace nothing unless the inserted text contains the
                    // token again. In practice the first non-null answer wins, but every provider
                    // call still costs time and can trigger its own lag warning.
                    String formattedMessage = resolvePlaceholder(provider, player, id);
                    if (formattedMessage != null) {
                        message = message.replace(m.group(), formattedMessage);
                    }
                }
            }
        }

        if (!placeholderHooks.isEmpty()) {
            // Snapshot taken after channel resolution and before the first replacer. It is used
            // only in the lag warning, so that warning shows the text as it stood before the
            // replacer chain ran.
            final String originalMessage = message;
            for (PlaceholderReplacer iface : placeholderHooks) {
                StopWatch stopwatch = new StopWatch();
                try {
                    // Each replacer receives the previous one's output, so registration order is
                    // the order in which they apply.
                    String replacerMessage = iface.replacePlaceholders(player, message);
                    if (replacerMessage != null) {
                        message = replacerMessage;
                    } else {
                        // A null return is logged and ignored, and the chain continues with the
                        // unchanged text.
                        Logger2.info(linkedText15(13, STRING_KEY) + iface.getName() + linkedText16(14, STRING_KEY));
                    }
                } catch (Throwable e) {
                    // Throwable is caught so one broken replacer cannot stop later replacers or
                    // lose the text built so far.
                    Logger2.error(linkedText17(15, STRING_KEY) + iface.getName() + linkedText18(16, STRING_KEY), e);
                }
                // The time is read after the catch, so a replacer that fails slowly is still
                // reported as lagging. With LAG_THRESHOLD_MS at 50, an elapsed time of exactly
                // 50.0 is not reported but 50.01 is.
                double elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
                if (elapsed > LAG_THRESHOLD_MS) {
                    String formatedTime = MessageFormatter.formatDecimal(elapsed, 2);
                    Logger2.warn(linkedText19(17, STRING_KEY) + iface.getName() + linkedText20(18, STRING_KEY) + originalMessage +
                            linkedText21(19, STRING_KEY) + player.getName() + linkedText22(20, STRING_KEY) + formatedTime + linkedText23(21, STRING_KEY));
                }
            }
        }

        return message;
    }

    /**
     * Helper method used to replace a placeholder channel.
     * @param channel to use the formatter
     * @param player to use the nickname/displayname
     * @param id to find the placeholder
     * @return the replaced channel placeholder message.
     */
    @Nullable
    public String resolvePlaceholder(ChatChannel channel, Player player, String id) {
        // The whole call sits inside a Throwable catch, so any failure in a channel, including an
        // Error, becomes a logged null instead of propagating into replacePlaceholders.
        try {
            StopWatch stopwatch = new StopWatch();
            String formattedMessage = channel.formatMessage(player, id);
            // Only a call that returns normally is timed against the threshold. A call that throws
            // is logged as an error with no timing.
            double elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
            if (elapsed > LAG_THRESHOLD_MS) {
                String formatedTime = MessageFormatter.formatDecimal(elapsed, 2);
                Logger2.warn(linkedText2(22, STRING_KEY) + channel.getName() + linkedText3(23, STRING_KEY) + id +
                        linkedText4(24, STRING_KEY) + player.getName() + linkedText5(25, STRING_KEY) + formatedTime + linkedText6(26, STRING_KEY));
            }
            // This can be null when the channel has no value for the id. Callers treat that the
            // same as a failure and leave the token unchanged.
            return formattedMessage;
        } catch (Throwable throwable) {
            Logger2.error(linkedText7(27, STRING_KEY) + id + linkedText8(28, STRING_KEY) + player.getName() + linkedText9(29, STRING_KEY) + channel.getName() + linkedText10(30, STRING_KEY), throwable);
            return null;
        }
    }

    /**
     * Associates the {@code channel} to the {@code name}/alias.
     * @param name to find the channel.
     * @param channel instance.
     */
    public void registerChannel(String name, CommandAliasProvider channel) {
        // A null name or channel is rejected by throwing to the caller, unlike the later failures
        // in registerObject, which are only logged.
        if (name == null) throw new IllegalArgumentException(linkedText40(7, STRING_KEY));
        if (channel == null) throw new IllegalArgumentException(linkedText41(8, STRING_KEY));
        // The key is lowercased so getChannel and replacePlaceholders match it regardless of case.
        // An existing entry under the same key is silently replaced.
        channels.put(name.toLowerCase(), channel);
    }

    /**
     * Disassociates the channel corresponding to the alias {@code name}.
     * @param name to find the channel.
     */
    public void unregisterChannel(String name) {
        if (name == null) throw new IllegalArgumentException(linkedText42(9, STRING_KEY));
        // Removing a name that is absent does nothing. Other aliases of the same provider stay
        // mapped.
        channels.remove(name.toLowerCase());
    }

    /**
     * Returns the channel by its {@code name}.
     * @param name to find the channel.
     * @return the channel object.
     */
    @Nullable
    public CommandAliasProvider getChannel(String name) {
        if (name == null) throw new IllegalArgumentException(linkedText11(10, STRING_KEY));
        // Returns null when nothing is mapped under the lowercased name.
        return channels.get(name.toLowerCase());
    }

    /**
     * Registers an object implementing some interfaces to react, listen and/or
     * modify some informations from nChat.
     * <p>
     * Registrable objects from addon: {@link ChatChannel}, {@link CommandAliasProvider}, {@link MessageListener}, {@link PlaceholderReplacer}
     * @param registrable object with some capabilities.
     */
    public void registerObject(Registrable registrable) {
        // This check and the name check below throw to the caller. Everything after them runs
        // inside the try and is only logged on failure.
        if (registrable == null) throw new IllegalArgumentException(linkedText48(0, STRING_KEY));

        String name = registrable.getName();
        if (name == null) throw new IllegalArgumentException(linkedText49(1, STRING_KEY) + registrable.getClass().getCanonicalName());
        // TagRegistry instances are registered without writing the debug line.
        if (!(registrable instanceof TagRegistry)) {
            Logger2.debug(linkedText50(2, STRING_KEY) + name + linkedText51(3, STRING_KEY));
        }

        try {
            // Bit flags record which roles matched: 1 for alias provider, 2 for plain channel, 4
            // for replacer and 8 for listener. An object that implements both PlaceholderReplacer
            // and MessageListener ends with 12.
            int registered = 0b000000;
            if (registrable instanceof CommandAliasProvider) {
                registered |= 0b000001;
                CommandAliasProvider commandProvider = (CommandAliasProvider) registrable;
                // Every alias is lowercased and mapped to the same provider. If getAliases throws
                // or yields a null alias, the aliases stored so far stay in the map and the catch
                // below logs the error.
                for (String id : commandProvider.getAliases()) {
                    channels.put(id.toLowerCase(), commandProvider);
                }
            } else if (registrable instanceof ChatChannel) {
                registered |= 0b000010;
                ChatChannel chatChannel = (ChatChannel) registrable;
                proxyProviders.add(chatChannel);
            }
            if (registrable instanceof PlaceholderReplacer) {
                registered |= 0b000100;
                placeholderHooks.add((PlaceholderReplacer) registrable);
            }
            if (registrable instanceof MessageListener) {
                registered |= 0b001000;
                listeners.add((MessageListener) registrable);
            }
            // An object that matches none of the four roles raises an exception. The surrounding
            // catch turns it into a logged error, so the caller never sees it.
            if (registered == 0b000000) {
                throw new IllegalArgumentException(linkedText52(4, STRING_KEY) + registrable.getClass().getCanonicalName());
            }
        } catch (Exception e) {
            // Any failure after the null checks, including a partial registration, ends here as a
            // log entry naming the object.
            Logger2.error(linkedText53(5, STRING_KEY) + name + linkedText54(6, STRING_KEY), e);
        }
    }

    /**
     * Invoked when a message is sent in public chat.
     * @param event contains the sender and channel.
     */
    public void onPublicMessage(PublicMessageEvent event) {
        // Id 0 selects onPublicMessage in invokeListener. The channel name appears only in the
        // debug summary, and slot 31 supplies the label used in error logs.
        dispatchEvent(event, event.getChannel().getName(), (byte) 0, linkedText1(31, STRING_KEY));
    }

    /**
     * Invoked when a message is sent in private chat.
     * @param event contains the sender and channel.
     */
    public void onPrivateMessage(PrivateMessageEvent event) {
        // The channel label joins the sender and target channel names with the text from slot 33.
        // Id 2 must stay paired with PrivateMessageEvent, because invokeListener casts the event
        // according to the id.
        dispatchEvent(event,
                event.getSenderChannel().getName() + linkedText46(33, STRING_KEY) + event.getTargetChannel().getName(),
                (byte) 2, linkedText47(34, STRING_KEY));
    }

    /**
     * Invoked when a public message is sent via proxy.
     * @param event contains the channel.
     */
    public void onProxyPublicMessage(ProxyPublicMessageEvent event) {
        // Id 1 pairs with the proxy public callback in invokeListener, and slot 32 is its error
        // label.
        dispatchEvent(event, event.getChannel().getName(), (byte) 1, linkedText12(32, STRING_KEY));
    }

    /**
     * Invoked when a private message is sent via proxy.
     * @param event contains the channel.
     */
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event) {
        // Id 3 pairs with the proxy private callback. Only one channel name is available here for
        // the debug summary, and slot 35 is the error label.
        dispatchEvent(event, event.getChannel().getName(), (byte) 3, linkedText45(35, STRING_KEY));
    }

    /**
     * Maps the dispatcher id to one of the four listener callbacks. Each branch casts the event to
     * the type that id stands for, so a mismatched pair throws ClassCastException, which the catch
     * blocks in dispatchEvent log. Any id outside 0 to 3 throws UnsupportedOperationException
     * naming the id and the event class.
     */
    private void invokeListener(MessageEvent<?> e, MessageListener l, byte dispatcherid) {
        switch (dispatcherid) {
            case 0:
                l.onPublicMessage((PublicMessageEvent) e, plugin);
                break;
            case 1:
                l.onProxyPublicMessage((ProxyPublicMessageEvent) e, plugin);
                break;
            case 2:
                l.onPrivateMessage((PrivateMessageEvent) e, plugin);
                break;
            case 3:
                l.onProxyPrivateMessage((ProxyPrivateMessageEvent) e, plugin);
                break;
            default:
                throw new UnsupportedOperationException(linkedText43(52, STRING_KEY) + dispatcherid +
                        linkedText44(53, STRING_KEY) + e.getClass().getCanonicalName());
        }
    }

    private void dispatchEvent(MessageEvent<?> e, String channelName, byte dispatcherid, String errorCode) {

        // One tracker covers the whole dispatch. Each handler is bracketed by start and endSegment
        // with its name, and the tracker's string form is written into the debug summary.
        final HandlerTracker h = new HandlerTracker(listenerGroups.length + placeholderHooks.size() + listeners.size() + eventHandlerGroups.length);

        // The leading fixed group runs first, so it sees the event before any registered handler
        // does.
        for (MessageListener handler : listenerGroups) {
            h.start();
            try {
                invokeListener(e, handler, dispatcherid);
            } catch (Throwable throwable) {
                // A failure in a built-in handler cancels the event. Failures in registered
                // handlers below are only logged and leave the event as it is.
                e.setCancelled(true);
                Logger2.error(linkedText24(36, STRING_KEY) + errorCode + linkedText25(37, STRING_KEY) + handler.getName() + linkedText26(38, STRING_KEY), throwable);
            } finally {
                // endSegment sits in finally, so a handler that throws still closes its timing
                // segment.
                h.endSegment(handler.getName());
            }
        }

        // Replacers are dispatched as listeners and run before the plain listeners.
        for (PlaceholderReplacer handler : placeholderHooks) {
            h.start();
            try {
                invokeListener(e, handler, dispatcherid);
            } catch (Throwable throwable) {
                Logger2.error(linkedText27(39, STRING_KEY) + errorCode + linkedText28(40, STRING_KEY) + handler.getName() + linkedText29(41, STRING_KEY), throwable);
            } finally {
                h.endSegment(handler.getName());
            }
        }

        for (MessageListener handler : listeners) {
            // Skipped because the placeholderHooks loop already called this object, so an object
            // registered in both roles receives each event only once.
            if (handler instanceof PlaceholderReplacer) continue;
            h.start();
            try {
                invokeListener(e, handler, dispatcherid);
            } catch (Throwable throwable) {
                // This log includes the listener's class name as well as its registered name.
                Logger2.error(linkedText30(42, STRING_KEY) + errorCode + linkedText31(43, STRING_KEY) + handler.getName() + linkedText32(44, STRING_KEY) + handler.getClass().getCanonicalName() + linkedText33(45, STRING_KEY), throwable);
            } finally {
                h.endSegment(handler.getName());
            }
        }

        // The trailing fixed group runs last, after every registered handler, including any that
        // set cancellation.
        for (MessageListener handler : eventHandlerGroups) {
            h.start();
            try {
                invokeListener(e, handler, dispatcherid);
            } catch (Throwable throwable) {
                // As with the leading group, a failure here cancels the event.
                e.setCancelled(true);
                Logger2.error(linkedText34(46, STRING_KEY) + errorCode + linkedText35(47, STRING_KEY) + handler.getName() + linkedText36(48, STRING_KEY), throwable);
            } finally {
                h.endSegment(handler.getName());
            }
        }

        // The summary is built only when debug logging is on, which avoids the string
        // concatenation and tracker formatting otherwise.
        if (Logger2.isDebug()) {
            Logger2.debug(linkedText37(49, STRING_KEY) + channelName + linkedText38(50, STRING_KEY) + e.getClass().getSimpleName() + linkedText39(51, STRING_KEY) + h);
        }
    }

    static {
        // Both tables have 55 entries, covering indices 0 to 54 that the callers pass to the
        // linkedText wrappers.
        decodedStrings = new String[55];
        encodedStrings = new String[55];
        // This must run before the first linkedText call, because the decoder reads
        // encodedStrings. The next line already decodes slot 54 for the pattern.
        loadEncodedStrings();
        placeholderPattern = Pattern.compile(linkedText0(54, STRING_KEY));

        // The built-in handler instances are created during class initialization, so a constructor
        // that throws here makes ChatManager itself fail to initialize.
        listenerGroups = new MessageListener[3];
        listenerGroups[0] = ChatHook.instance;
        listenerGroups[1] = new TextTableHeath();
        listenerGroups[2] = new MessageFilter2();

        eventHandlerGroups = new MessageListener[2];
        eventHandlerGroups[0] = new ChatItemPlaceholder();
        eventHandlerGroups[1] = new TextTableKestrel();
    }

    /**
     * A compile-time constant, so methods can use it even though it is declared after the static
     * block.
     */
    public static final double LAG_THRESHOLD_MS = 50.0d;

    // fills the encrypted string table read by the decoder
    private static void loadEncodedStrings() {
        try {
            // Stored in the static field and combined with a constant to form the 64-bit key.
            keySeed = -9049429838362661089L;
            long key = keySeed ^ 0x6148baa9c1aaafdcL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // Splits the 64-bit key into eight bytes, most significant first. Shifting left by j*8
            // and then unsigned right by 56 isolates byte j. For example, key 0x0102030405060708
            // gives the bytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (int) (key << j * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec uses the eight bytes built above as
            // the key material.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int sectionCount = 1;
            for (int section = 0; section < sectionCount; section++) {
                switch (section) {
                    case 0:
                        // Fills every slot from 0 to 54. Each value must be Base64 text, because
                        // `a` Base64-decodes it before decrypting.
                        encodedStrings[0] = AmberStrings.gamma("", (byte) 52, 67);
                        encodedStrings[1] = AzureStrings.beta("", (byte) 52, 66);
                        encodedStrings[2] = BeigeStrings.gamma("", (byte) 52, 67);
                        encodedStrings[3] = BronzeStrings.zeta("", (byte) 52, 70);
                        encodedStrings[4] = CobaltStrings.zeta("", (byte) 52, 70);
                        encodedStrings[5] = CobaltStrings.zeta("", (byte) 52, 70);
                        encodedStrings[6] = CoralStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[7] = CrimsonStrings.beta("", (byte) 52, 66);
                        encodedStrings[8] = CyanStrings.zeta("", (byte) 52, 70);
                        encodedStrings[9] = EbonyStrings.beta("", (byte) 52, 66);
                        encodedStrings[10] = GoldStrings.gamma("", (byte) 52, 67);
                        encodedStrings[11] = GoldStrings.gamma("", (byte) 52, 67);
                        encodedStrings[12] = GrayStrings.delta("", (byte) 52, 68);
                        encodedStrings[13] = GreenStrings.gamma("", (byte) 52, 67);
                        encodedStrings[14] = CobaltStrings.alpha("", (byte) 52, 65);
                        encodedStrings[15] = EbonyStrings.gamma("", (byte) 52, 67);
                        encodedStrings[16] = CobaltStrings.beta("", (byte) 52, 66);
                        encodedStrings[17] = BronzeStrings.delta("", (byte) 52, 68);
                        encodedStrings[18] = IndigoStrings.beta("", (byte) 52, 66);
                        encodedStrings[19] = BronzeStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[20] = IvoryStrings.beta("", (byte) 52, 66);
                        encodedStrings[21] = JadeStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[22] = AmberStrings.beta("", (byte) 52, 66);
                        encodedStrings[23] = KhakiStrings.delta("", (byte) 52, 68);
                        encodedStrings[24] = LemonStrings.alpha("", (byte) 52, 65);
                        encodedStrings[25] = CrimsonStrings.alpha("", (byte) 52, 65);
                        encodedStrings[26] = LemonStrings.beta("", (byte) 52, 66);
                        encodedStrings[27] = LilacStrings.zeta("", (byte) 52, 70);
                        encodedStrings[28] = GoldStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[29] = LimeStrings.delta("", (byte) 52, 68);
                        encodedStrings[30] = CoralStrings.beta("", (byte) 52, 66);
                        encodedStrings[31] = BronzeStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[32] = MaroonStrings.zeta("", (byte) 52, 70);
                        encodedStrings[33] = AzureStrings.gamma("", (byte) 52, 67);
                        encodedStrings[34] = CoralStrings.zeta("", (byte) 52, 70);
                        encodedStrings[35] = KhakiStrings.alpha("", (byte) 52, 65);
                        encodedStrings[36] = GrayStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[37] = CobaltStrings.beta("", (byte) 52, 66);
                        encodedStrings[38] = EbonyStrings.delta("", (byte) 52, 68);
                        encodedStrings[39] = LilacStrings.gamma("", (byte) 52, 67);
                        encodedStrings[40] = LimeStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[41] = NavyStrings.gamma("", (byte) 52, 67);
                        encodedStrings[42] = AzureStrings.alpha("", (byte) 52, 65);
                        encodedStrings[43] = CyanStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[44] = IndigoStrings.delta("", (byte) 52, 68);
                        encodedStrings[45] = LemonStrings.beta("", (byte) 52, 66);
                        encodedStrings[46] = OliveStrings.gamma("", (byte) 52, 67);
                        encodedStrings[47] = CoralStrings.beta("", (byte) 52, 66);
                        encodedStrings[48] = BronzeStrings.zeta("", (byte) 52, 70);
                        encodedStrings[49] = OrangeStrings.delta("", (byte) 52, 68);
                        encodedStrings[50] = OrangeStrings.zeta("", (byte) 52, 70);
                        encodedStrings[51] = PearlStrings.alpha("", (byte) 52, 65);
                        encodedStrings[52] = CobaltStrings.zeta("", (byte) 52, 70);
                        encodedStrings[53] = BronzeStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[54] = CyanStrings.delta("", (byte) 52, 68);
                        break;
                    case 1:
                        encodedStrings[0] = PinkStrings.beta("", (byte) 52, 66);
                        encodedStrings[1] = NavyStrings.alpha("", (byte) 52, 65);
                        encodedStrings[2] = IvoryStrings.alpha("", (byte) 52, 65);
                        encodedStrings[3] = JadeStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[4] = CyanStrings.gamma("", (byte) 52, 67);
                        encodedStrings[5] = OrangeStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[6] = PlumStrings.zeta("", (byte) 52, 70);
                        encodedStrings[7] = RubyStrings.gamma("", (byte) 52, 67);
                        encodedStrings[8] = GoldStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[9] = RubyStrings.zeta("", (byte) 52, 70);
                        encodedStrings[10] = OrangeStrings.alpha("", (byte) 52, 65);
                        encodedStrings[11] = OrangeStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[12] = LemonStrings.beta("", (byte) 52, 66);
                        encodedStrings[13] = OrangeStrings.gamma("", (byte) 52, 67);
                        encodedStrings[14] = PinkStrings.beta("", (byte) 52, 66);
                        encodedStrings[15] = PinkStrings.beta("", (byte) 52, 66);
                        encodedStrings[16] = IvoryStrings.gamma("", (byte) 52, 67);
                        encodedStrings[17] = SandStrings.gamma("", (byte) 52, 67);
                        encodedStrings[18] = IvoryStrings.delta("", (byte) 52, 68);
                        encodedStrings[19] = IvoryStrings.zeta("", (byte) 52, 70);
                        encodedStrings[20] = LemonStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[21] = BronzeStrings.delta("", (byte) 52, 68);
                        encodedStrings[22] = BronzeStrings.beta("", (byte) 52, 66);
                        encodedStrings[23] = GoldStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[24] = IvoryStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[25] = SandStrings.alpha("", (byte) 52, 65);
                        encodedStrings[26] = CobaltStrings.alpha("", (byte) 52, 65);
                        encodedStrings[27] = LemonStrings.zeta("", (byte) 52, 70);
                        encodedStrings[28] = BronzeStrings.zeta("", (byte) 52, 70);
                        encodedStrings[29] = NavyStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[30] = PearlStrings.alpha("", (byte) 52, 65);
                        encodedStrings[31] = PearlStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[32] = CyanStrings.gamma("", (byte) 52, 67);
                        encodedStrings[33] = GrayStrings.zeta("", (byte) 52, 70);
                        encodedStrings[34] = CobaltStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[35] = CobaltStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[36] = SilverStrings.gamma("", (byte) 52, 67);
                        encodedStrings[37] = BronzeStrings.zeta("", (byte) 52, 70);
                        encodedStrings[38] = CrimsonStrings.delta("", (byte) 52, 68);
                        encodedStrings[39] = PinkStrings.alpha("", (byte) 52, 65);
                        encodedStrings[40] = BeigeStrings.delta("", (byte) 52, 68);
                        encodedStrings[41] = BeigeStrings.alpha("", (byte) 52, 65);
                        encodedStrings[42] = GoldStrings.alpha("", (byte) 52, 65);
                        encodedStrings[43] = LemonStrings.alpha("", (byte) 52, 65);
                        encodedStrings[44] = CobaltStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[45] = LimeStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[46] = BeigeStrings.beta("", (byte) 52, 66);
                        encodedStrings[47] = BronzeStrings.zeta("", (byte) 52, 70);
                        encodedStrings[48] = GreenStrings.gamma("", (byte) 52, 67);
                        encodedStrings[49] = TealStrings.epsilon("", (byte) 52, 69);
                        encodedStrings[50] = JadeStrings.alpha("", (byte) 52, 65);
                        encodedStrings[51] = GoldStrings.beta("", (byte) 52, 66);
                        encodedStrings[52] = RubyStrings.alpha("", (byte) 52, 65);
                        encodedStrings[53] = PinkStrings.alpha("", (byte) 52, 65);
                        encodedStrings[54] = LimeStrings.alpha("", (byte) 52, 65);
                        break;
                    case 2:
                        encodedStrings[0] = NavyStrings.alpha("", (byte) 52, 65);
                        break;
                    case 4:
                        encodedStrings[0] = GoldStrings.alpha("", (byte) 52, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Exceptions from the crypto setup, checked ones included, leave the initializer
            // unwrapped through rethrow. Writing it as throw rethrow(...) tells the compiler that
            // the method ends here.
            throw rethrow(thrown);
        }
    }

    // bootstrap of the linked string call sites; binds them to the decoder "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Builds a MutableCallSite whose target is the static decoder, adapted with asType to the
        // requested site type, which for the wrappers is (int, long) String. The decoder's
        // descriptor is read from a string helper rather than written as a literal.
        try {
            return new MutableCallSite(lookup.findStatic(ChatManager.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LimeStrings.delta("", (byte) 120, 68),
                            ChatManager.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure is wrapped in a RuntimeException that names the
            // requested site name and type.
            throw new RuntimeException(CrimsonStrings.alpha("", (byte) 120, 65) + name
                    + MaroonStrings.zeta("", (byte) 120, 70) + type.toString(), e);
        }
    }

    // string decoder; named "a" because the call site bootstrap looks it up by that name
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the DES key from the caller's key by XOR with two constants. Every wrapper
        // caller passes STRING_KEY, so all entries share one derived key.
        long decodeKey = key ^ 0x3bL ^ 0x6148baa9c1aaafdcL;
        // An entry is decrypted only while its slot is still null, and later calls return the
        // cached plaintext. An index outside 0 to 54 throws ArrayIndexOutOfBoundsException.
        if (decodedStrings[index] == null) {
            Cipher decipher;
            SecretKeyFactory keyFactory;
            try {
                decipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory is reported as a RuntimeException
                // without the original cause.
                throw new RuntimeException(GoldStrings.beta("", (byte) 63, 66));
            }
            // Uses the same most-significant-first byte split as loadEncodedStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (decodeKey >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (int) (decodeKey << j * 8 >>> 56);
            }
            decipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it and reads the bytes as UTF-8. A wrong
            // key or bad padding surfaces as the checked BadPaddingException or
            // IllegalBlockSizeException declared above.
            decodedStrings[index] = new String(decipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * At the call site T is inferred as RuntimeException and the cast is erased, so any Throwable,
     * checked or not, is rethrown unchanged without a throws clause. The declared RuntimeException
     * return value is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Wrapper linked through cell 0. The static initializer calls it with slot 54 to get the
     * placeholder pattern text.
     */
    private static String linkedText0(int index, long key) {
        // A null cell means no link attempt has been stored yet.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                // On first use this builds the call site from the shared bootstrap handle, a fresh
                // lookup, an empty name and siteType, and stores it in cell 0. If two threads
                // race, keep returns whichever result was stored first.
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // instead of retrying the link.
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact symbolic type (int, long) String, which the argument
            // types and the cast produce. site has already checked that the target has that type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows the decoder's checked crypto exceptions without wrapping them.
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once and keeps it in cell 1, shared by every wrapper. A
     * reflective failure is converted to the matching LinkageError by failure and cached, so get
     * rethrows it on every call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatManager.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap shape (Lookup, String, MethodType) Object, which matches the signature of
     * bootstrap above.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The site shape (int, long) String. It must equal the type each wrapper uses with
     * invokeExact, or site rejects the call site with WrongMethodTypeException.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Linked through cell 2. The cell number is fixed per wrapper and is unrelated to the slot the
     * caller passes. onPublicMessage passes slot 31, its error label.
     */
    private static String linkedText1(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 3. resolvePlaceholder's lag warning starts with slot 22, followed by the
     * channel name.
     */
    private static String linkedText2(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 4. In the channel lag warning, slot 23 sits between the channel name and
     * the placeholder id.
     */
    private static String linkedText3(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 5. In the channel lag warning, slot 24 sits between the id and the
     * player name.
     */
    private static String linkedText4(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 6. In the channel lag warning, slot 25 precedes the formatted time.
     */
    private static String linkedText5(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 7. Slot 26 ends the channel lag warning.
     */
    private static String linkedText6(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 8. Slot 27 opens resolvePlaceholder's error log, before the id.
     */
    private static String linkedText7(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 9. In the channel error log, slot 28 sits between the id and the player
     * name.
     */
    private static String linkedText8(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 10. In the channel error log, slot 29 precedes the channel name.
     */
    private static String linkedText9(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 11. Slot 30 ends the channel error log.
     */
    private static String linkedText10(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 12. getChannel uses slot 10 for its null-name exception.
     */
    private static String linkedText11(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 13. onProxyPublicMessage passes slot 32 as its error label.
     */
    private static String linkedText12(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 14. replacePlaceholders uses slot 11 when the player is null.
     */
    private static String linkedText13(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 15. replacePlaceholders uses slot 12 when the message is null.
     */
    private static String linkedText14(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 16. Slot 13 opens the info line for a replacer that returned null,
     * before the replacer name.
     */
    private static String linkedText15(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 17. Slot 14 ends the null-result info line.
     */
    private static String linkedText16(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 18. Slot 15 opens the log for a replacer that threw, before its name.
     */
    private static String linkedText17(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 19. Slot 16 ends the replacer failure log.
     */
    private static String linkedText18(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 20. Slot 17 opens the replacer lag warning.
     */
    private static String linkedText19(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 21. In the replacer lag warning, slot 18 sits between the replacer name
     * and the snapshot text.
     */
    private static String linkedText20(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 22. In the replacer lag warning, slot 19 precedes the player name.
     */
    private static String linkedText21(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 23. In the replacer lag warning, slot 20 precedes the formatted time.
     */
    private static String linkedText22(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 24. Slot 21 ends the replacer lag warning.
     */
    private static String linkedText23(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 25. Slot 36 opens the failure log for the leading fixed group, before
     * the error label.
     */
    private static String linkedText24(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 26. In the leading-group failure log, slot 37 sits between the error
     * label and the handler name.
     */
    private static String linkedText25(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 27. Slot 38 ends the leading-group failure log.
     */
    private static String linkedText26(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 28. Slot 39 opens the failure log for a replacer called as an event
     * handler.
     */
    private static String linkedText27(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 29. In the replacer-dispatch failure log, slot 40 sits between the error
     * label and the handler name.
     */
    private static String linkedText28(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 30. Slot 41 ends the replacer-dispatch failure log.
     */
    private static String linkedText29(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 31. Slot 42 opens the failure log for a registered listener.
     */
    private static String linkedText30(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 32. In the listener failure log, slot 43 sits between the error label
     * and the listener name.
     */
    private static String linkedText31(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 33. In the listener failure log, slot 44 sits between the listener name
     * and its class name.
     */
    private static String linkedText32(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 34. Slot 45 ends the listener failure log.
     */
    private static String linkedText33(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(34, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 35. Slot 46 opens the failure log for the trailing fixed group.
     */
    private static String linkedText34(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(35, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 36. In the trailing-group failure log, slot 47 sits between the error
     * label and the handler name.
     */
    private static String linkedText35(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(36, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 37. Slot 48 ends the trailing-group failure log.
     */
    private static String linkedText36(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(37, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 38. Slot 49 opens the debug summary, before the channel name.
     */
    private static String linkedText37(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(38, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 39. In the debug summary, slot 50 precedes the event's simple class
     * name.
     */
    private static String linkedText38(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(39, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 40. In the debug summary, slot 51 precedes the tracker's string form.
     */
    private static String linkedText39(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(40, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 41. registerChannel uses slot 7 for a null name.
     */
    private static String linkedText40(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(41, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 42. registerChannel uses slot 8 for a null channel.
     */
    private static String linkedText41(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(42, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 43. unregisterChannel uses slot 9 for a null name.
     */
    private static String linkedText42(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(43, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 44. invokeListener's unsupported-id message starts with slot 52, before
     * the id.
     */
    private static String linkedText43(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(44, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 45. In the unsupported-id message, slot 53 sits between the id and the
     * event class name.
     */
    private static String linkedText44(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(45, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 46. onProxyPrivateMessage passes slot 35 as its error label.
     */
    private static String linkedText45(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(46, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 47. Slot 33 is the separator that onPrivateMessage places between the
     * sender and target channel names.
     */
    private static String linkedText46(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(47, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 48. onPrivateMessage passes slot 34 as its error label.
     */
    private static String linkedText47(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(48, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 49. registerObject uses slot 0 when the registrable itself is null.
     */
    private static String linkedText48(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(49, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 50. registerObject uses slot 1 for a null name, followed by the object's
     * canonical class name.
     */
    private static String linkedText49(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(50, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 51. Slot 2 opens registerObject's debug line, before the name.
     */
    private static String linkedText50(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(51, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 52. Slot 3 ends registerObject's debug line.
     */
    private static String linkedText51(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(52, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 53. Slot 4 begins the exception raised when an object matches none of
     * the four roles.
     */
    private static String linkedText52(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(53, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 54. Slot 5 opens the registration failure log, before the name.
     */
    private static String linkedText53(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(54, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Linked through cell 55, the last of the 56 cells. Slot 6 ends the registration failure log.
     */
    private static String linkedText54(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(55, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    // caches the linked call sites, or the linkage error of a failed link
    private static final class CallSiteLinker {
        /**
         * One cell per linked value. Cell 0 and cells 2 to 55 hold the call sites of linkedText0
         * to linkedText54, and cell 1 holds the bootstrap handle. Cells are written once and never
         * cleared.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(56);
        /**
         * keep is always called with one of value and error null, and get checks error first.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only if the cell is still empty, then reads the cell
         * back. Concurrent first callers therefore all use the first stored entry and discard
         * their own.
         */
        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached linkage error on every access, which makes a failed link permanent
         * for the lifetime of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals arguments[2], the requested type. Errors propagate unchanged, and any other
         * throwable becomes a BootstrapMethodError.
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
                // BootstrapMethodError is a LinkageError, so the wrappers' LinkageError catch
                // caches this failure as well.
                throw new BootstrapMethodError(thrown);
            }
        }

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
         * Converts a reflective lookup failure into a LinkageError. If the cause is already a
         * LinkageError, that cause is returned directly.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it for the
            // three specific reflective exceptions, so NoSuchMethodException becomes
            // NoSuchMethodError with the same message.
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
            // The cause is set to the reflective exception's own cause when there is one, and
            // otherwise to the exception itself, so the original stack trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as rethrow above. The wrappers use it to let the decoder's
         * checked exceptions escape methods that declare none.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
