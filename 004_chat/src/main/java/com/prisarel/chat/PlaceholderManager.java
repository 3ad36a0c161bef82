/*
 * Keeps the plugin's registry of placeholder entries, placeholder providers, channels and message
 * listeners. It expands placeholders in player text and sends chat events to every listener.
 * registerSource sorts each source into the matching collections by runtime type.
 * replacePlaceholders resolves pattern matches through entries or providers, then lets each
 * channel rewrite the result. The four event handlers tag an event with a type code, and
 * dispatchToAll walks built-in, channel, module and fallback listeners in that order, timing each
 * one. Error, log and pattern text in these methods is read through cached call sites that decrypt
 * entries of a static table on first use, so the static initializer must fill that table before
 * any instance method runs.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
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

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Lombok generates a constructor with one parameter, plugin, because it is the only final instance
 * field without an initializer. Adding another uninitialized final field would change that
 * constructor's signature for every caller.
 */
@RequiredArgsConstructor
public final class PlaceholderManager {

    /**
     * Built-in listeners, created once when the class loads and shared by every manager instance.
     * They run before any registered channel or module, and a throw from one of them cancels the
     * event in dispatchToAll.
     */
    private static final MessageListener[] listenerArray;

    /**
     * Values expire five minutes after they are written, however often they are read, so a stale
     * value is never kept longer than that. The cache is only exposed through the generated getter
     * here.
     */
    @Getter
    private final Cache<String, PlaceholderValue> cache = Caffeine.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();
    /**
     * Insertion order is kept, and it is the order in which replacePlaceholders asks providers to
     * resolve a placeholder that has no direct entry. Adding a provider a second time keeps its
     * first position.
     */
    @Getter
    private final Set<PlaceholderProvider> placeholderProviders = new LinkedHashSet<>();
    /**
     * Channels run in registration order, both when rewriting text in replacePlaceholders and when
     * events are dispatched. A channel that is also a MessageListener sits in this set and in
     * listeners.
     */
    private final Set<Channel2> channels = new LinkedHashSet<>();
    /**
     * Module listeners in registration order. Members that are also Channel2 are skipped during
     * dispatch, because they already ran in the channel loop.
     */
    private final Set<MessageListener> listeners = new LinkedHashSet<>();
    /**
     * Keys are lower-cased aliases, so lookups ignore case. The LinkedHashMap keeps the order in
     * which keys were first added. A repeated alias keeps its slot, but its value is replaced by
     * the later entry.
     */
    private final HashMap<String, PlaceholderEntry> placeholders = new LinkedHashMap<>();

    /**
     * Handed to every listener callback in dispatchToListener.
     */
    private final nChat plugin;

    /**
     * Listeners that run after all registered modules. Like the built-in ones, a throw from them
     * cancels the event.
     */
    private static final MessageListener[] fallbackListenerArray;
    /**
     * Threshold in milliseconds. A provider or channel call that takes longer than this is logged
     * as slow, but its result is still used.
     */
    public static final double MAX_MILLIS = 50.0D;
    /**
     * Compiled once from table entry 54. replacePlaceholders treats each match as a placeholder
     * whose first and last characters are delimiters.
     */
    public static final Pattern PLACEHOLDER_PATTERN;

    // every linked string site decrypts with this key
    private static final long STRING_KEY = Long.reverse(3248352433703218430L);

    /**
     * Base64 cipher texts indexed by string number, filled once by initEncryptedStrings. a() reads
     * entries from here.
     */
    private static String[] encryptedStrings;
    /**
     * Lazily filled plain texts. A slot stays null until a() first decrypts that index, and later
     * calls return the stored string.
     */
    private static String[] decryptedStrings;

    static {
        // Both tables must exist and be filled before the pattern is compiled: linkedString0
        // decrypts through a(), which reads encryptedStrings and writes decryptedStrings. Moving
        // the pattern line above these three statements would fail class initialization with a
        // NullPointerException.
        decryptedStrings = new String[55];
        encryptedStrings = new String[55];
        initEncryptedStrings();
        // This is the first decryption, and it links call-site slot 0 as a side effect.
        PLACEHOLDER_PATTERN = Pattern.compile(linkedString0(54, STRING_KEY));
        // These arrays are built after the pattern, so any constructor here that refers back to
        // this class sees the pattern already set.
        listenerArray = new MessageListener[] {ChatSpoofFilter.INSTANCE, new CapsLockFilter(), new MessageFilter3()};
        fallbackListenerArray = new MessageListener[] {new StringTable2(), new MessageFilter2()};
    }

    /**
     * Accepts any Nameable and files it by runtime type: an entry under each of its aliases, or
     * else a provider, plus a channel and/or a listener. One source can therefore be stored in up
     * to three collections. The two null checks throw to the caller. Once inside the try block,
     * failures are caught and logged, including the unsupported-type exception, so the caller only
     * sees a warning.
     */
    public void registerSource(Nameable source) {
        if (source == null)
            throw new IllegalArgumentException(linkedString44(0, STRING_KEY));

        String name = source.getName();
        if (name == null) {
            throw new IllegalArgumentException(linkedString45(1, STRING_KEY) + source.getClass().getCanonicalName());
        }

        // Only sources that are not a Module get a debug line, so module registrations stay quiet.
        if (!(source instanceof Module)) {
            Logger2.debug(linkedString46(2, STRING_KEY) + name + linkedString47(3, STRING_KEY), new Object[0]);
        }

        try {
            boolean supported = false;
            // Entries are checked before providers. Entries are passed to applyPlaceholder as
            // providers, so an entry is also a PlaceholderProvider, and this else-if keeps it out
            // of placeholderProviders. It is then found only by its aliases, not by the provider
            // scan.
            if (source instanceof PlaceholderEntry) {
                supported = true;
                PlaceholderEntry entry = (PlaceholderEntry) source;
                // Each alias is lower-cased before it is stored, so the map never holds mixed-case
                // keys. An alias already used by another entry is taken over by this one.
                for (String alias : entry.getAliases()) {
                    placeholders.put(alias.toLowerCase(), entry);
                }
            } else if (source instanceof PlaceholderProvider) {
                supported = true;
                PlaceholderProvider provider = (PlaceholderProvider) source;
                placeholderProviders.add(provider);
            }
            // These two checks are plain ifs rather than else-ifs, so a source that is both a
            // channel and a listener is added to both sets. dispatchToAll relies on its instanceof
            // skip to avoid calling such a source twice.
            if (source instanceof Channel2) {
                supported = true;
                channels.add((Channel2) source);
            }
            if (source instanceof MessageListener) {
                supported = true;
                listeners.add((MessageListener) source);
            }
            // supported stays false only when none of the four type checks matched.
            if (!supported)
                throw new IllegalArgumentException(linkedString48(4, STRING_KEY) + source.getClass().getCanonicalName());

        } catch (Exception e) {
            // Also catches exceptions from getAliases or from the collection calls. Anything added
            // before the failure stays registered, so a registration can be partly applied.
            Logger2.warn(linkedString49(5, STRING_KEY) + name + linkedString50(6, STRING_KEY), e, new Object[0]);
        }
    }

    /**
     * Adds or replaces a single lower-cased key for the entry, unlike registerSource, which uses
     * the entry's own aliases. Null name or entry throws before the map is touched.
     */
    public void registerPlaceholder(String name, PlaceholderEntry entry) {
        if (name == null)
            throw new IllegalArgumentException(linkedString51(7, STRING_KEY));
        if (entry == null)
            throw new IllegalArgumentException(linkedString52(8, STRING_KEY));
        placeholders.put(name.toLowerCase(), entry);
    }

    /**
     * Removes only this lower-cased key. Other aliases of the same entry stay mapped, and an
     * unknown key does nothing.
     */
    public void unregisterPlaceholder(String placeholder) {
        if (placeholder == null)
            throw new IllegalArgumentException(linkedString43(9, STRING_KEY));
        placeholders.remove(placeholder.toLowerCase());
    }

    /**
     * Type code 0 makes dispatchToListener call onPublicMessage, and the channel name is used only
     * in the debug timing line.
     */
    public void onPublicMessage(PublicMessageEvent event) {
        dispatchToAll(event, event.getChannel().getName(), (byte) 0, linkedString14(31, STRING_KEY));
    }

    /**
     * Type code 2. The debug label joins the sender channel name, the text of table entry 33, and
     * the target channel name.
     */
    public void onPrivateMessage(PrivateMessageEvent event) {
        dispatchToAll(event, event.getSenderChannel().getName() + linkedString53(33, STRING_KEY) + event.getTargetChannel().getName(), (byte) 2, linkedString54(34, STRING_KEY));
    }

    /**
     * Type code 1 routes to onProxyPublicMessage.
     */
    public void onProxyPublicMessage(ProxyPublicMessageEvent event) {
        dispatchToAll(event, event.getChannel().getName(), (byte) 1, linkedString13(32, STRING_KEY));
    }

    /**
     * Type code 3 routes to onProxyPrivateMessage, and a single channel name labels the timing
     * line.
     */
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event) {
        dispatchToAll(event, event.getChannel().getName(), (byte) 3, linkedString26(35, STRING_KEY));
    }

    /**
     * Looks up the lower-cased name, so "Foo" and "foo" find the same entry. Returns null when
     * nothing is registered under it, and throws for a null name.
     */
    @Nullable
    public PlaceholderEntry getPlaceholder(String name) {
        if (name == null)
            throw new IllegalArgumentException(linkedString12(10, STRING_KEY));
        return placeholders.get(name.toLowerCase());
    }

    /**
     * Runs one provider on one placeholder value and returns its text. The result is null both
     * when the provider returns null and when it throws. A run longer than MAX_MILLIS is logged
     * but still returned. Because Throwable is caught, even Errors from a provider never reach
     * replacePlaceholders.
     */
    @Nullable
    public String applyPlaceholder(PlaceholderProvider provider, Player player, String value) {
        try {
            // The stopwatch starts just before formatMessage, so only the provider's own work is
            // measured.
            Stopwatch stopwatch = new Stopwatch();
            String formatted = provider.formatMessage(player, value);
            double ms = stopwatch.elapsed(TimeUnit.MILLISECONDS);
            // Example: 73.5 ms is above 50.0, so the warning is logged with the time given to
            // formatFixed at two decimal places. A call of exactly 50.0 ms is not logged.
            if (ms > MAX_MILLIS) {
                String time = TimeFormatter.formatFixed(ms, 2);
                Logger2.warn(linkedString15(22, STRING_KEY) + provider.getName() + linkedString16(23, STRING_KEY) + value + linkedString17(24, STRING_KEY) + player.getName() + linkedString18(25, STRING_KEY) + time + linkedString19(26, STRING_KEY), new Object[0]);
            }
            return formatted;
        } catch (Throwable throwable) {
            // The warning names the value, player and provider and carries the throwable. The
            // method then returns null, so the caller leaves that placeholder text unchanged.
            Logger2.warn(linkedString20(27, STRING_KEY) + value + linkedString21(28, STRING_KEY) + player.getName() + linkedString22(29, STRING_KEY) + provider.getName() + linkedString23(30, STRING_KEY), throwable, new Object[0]);
            return null;
        }
    }

    /**
     * Expands placeholders in two passes. First, each pattern match is resolved by its entry, or
     * failing that by every provider. Then each channel rewrites the whole result. Null player or
     * message throws, and an empty message is returned as it is without running any channel.
     */
    public String replacePlaceholders(Player player, String message) {
        if (player == null)
            throw new IllegalArgumentException(linkedString1(11, STRING_KEY));
        if (message == null)
            throw new IllegalArgumentException(linkedString2(12, STRING_KEY));
        if (message.isEmpty())
            return message;

        // Computed once so the provider loop is skipped outright when no provider is registered.
        boolean withServerPlaceholder = !placeholderProviders.isEmpty();
        // The matcher is bound to the original message. Reassigning message below does not move
        // the scan, so every match in the input is visited even after text is replaced.
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(message);
        while (matcher.find()) {
            String raw = matcher.group();
            String key = raw.toLowerCase();
            // A match of two characters or fewer has nothing between its delimiters, so it is
            // skipped. This also keeps substring below from getting an end index before its start.
            if (key.length() <= 2) {
                continue;
            }

            // Drops the first and last characters of the lower-cased match. A seven-character
            // match keeps indexes 1 to 5, five characters in all, and that is the key looked up in
            // placeholders.
            String match = key.substring(1, key.length() - 1);
            // A direct entry wins. Providers are asked only when no entry has this key.
            PlaceholderEntry entry = placeholders.get(match);
            if (entry != null) {
                // replace swaps every occurrence of the raw match, so a placeholder written twice
                // is resolved with one call. The later match for the same text then finds nothing
                // left to replace.
                String formatted = applyPlaceholder(entry, player, match);
                if (formatted != null) {
                    message = message.replace(raw, formatted);
                }
            } else if (withServerPlaceholder) {
                // Every provider is called in registration order, even after one has succeeded.
                // After the first non-null result the raw text is normally gone, so later results
                // only change the message if the raw text is still present.
                for (PlaceholderProvider provider : placeholderProviders) {
                    String formatted = applyPlaceholder(provider, player, match);
                    if (formatted != null) {
                        message = message.replace(raw, formatted);
                    }
                }
            }
        }

        // The channel pass runs even when no placeholder matched.
        if (!channels.isEmpty()) {
            // Kept only for the slow-channel warning, which therefore shows the text as it was
            // before any channel ran, not the text that the slow channel received.
            String copy = message;
            for (Channel2 channel : channels) {
                Stopwatch timer = new Stopwatch();
                try {
                    // Channels are chained: each receives the output of the one before it.
                    String result = channel.replacePlaceholders(player, message);
                    if (result != null) {
                        message = result;
                    } else {
                        // A null result keeps the previous text and logs at info level, so the
                        // next channel still gets a usable string.
                        Logger2.info(linkedString3(13, STRING_KEY) + channel.getName() + linkedString4(14, STRING_KEY), new Object[0]);
                    }
                } catch (Throwable throwable) {
                    // A throwing channel is logged and skipped, and the message keeps whatever
                    // earlier channels produced.
                    Logger2.warn(linkedString5(15, STRING_KEY) + channel.getName() + linkedString6(16, STRING_KEY), throwable, new Object[0]);
                }
                // The timer started before the try block, so a channel that fails slowly is
                // reported as slow too.
                double time = timer.elapsed(TimeUnit.MILLISECONDS);
                if (time > MAX_MILLIS) {
                    String formattedTime = TimeFormatter.formatFixed(time, 2);
                    // Same 50 ms rule and two-decimal time as in applyPlaceholder, with the
                    // channel name, the text before the channel pass, and the player.
                    Logger2.warn(linkedString7(17, STRING_KEY) + channel.getName() + linkedString8(18, STRING_KEY) + copy + linkedString9(19, STRING_KEY) + player.getName() + linkedString10(20, STRING_KEY) + formattedTime + linkedString11(21, STRING_KEY), new Object[0]);
                }
            }
        }
        return message;
    }

    /**
     * Sends one event to every listener group in a fixed order: built-in, channels, modules that
     * are not channels, then fallback. A failure in the built-in or fallback group cancels the
     * event. A failure in a channel or module is only logged. Every call is timed, and the timings
     * are printed only in debug mode.
     */
    private void dispatchToAll(MessageEvent<?> event, String channel, byte type, String eventName) {
        // The capacity adds up every group. Example: 3 built-in, 2 channels, 4 listeners and 2
        // fallback give 11. Skipped channel-listeners are still counted, so the figure is an upper
        // bound on the entries recorded.
        ListenerTimings timings = new ListenerTimings(listenerArray.length + channels.size() + listeners.size() + fallbackListenerArray.length);
        // begin is called before every call and end in finally, so each listener gets exactly one
        // timing entry, whether it returns or throws.
        for (MessageListener listener : listenerArray) {
            timings.begin();
            try {
                dispatchToListener(event, listener, type);
            } catch (Throwable throwable) {
                // Cancelling here means later listeners still run but see a cancelled event.
                event.setCancelled(true);
                Logger2.warn(linkedString27(36, STRING_KEY) + eventName + linkedString28(37, STRING_KEY) + listener.getName() + linkedString29(38, STRING_KEY), throwable, new Object[0]);
            } finally {
                timings.end(listener.getName());
            }
        }
        // Channels are dispatched before module listeners, so a module sees any changes a channel
        // made to the event.
        for (Channel2 channelModule : channels) {
            timings.begin();
            try {
                dispatchToListener(event, channelModule, type);
            } catch (Throwable throwable) {
                // Unlike the built-in group, a failing channel leaves the cancel flag untouched.
                Logger2.warn(linkedString30(39, STRING_KEY) + eventName + linkedString31(40, STRING_KEY) + channelModule.getName() + linkedString32(41, STRING_KEY), throwable, new Object[0]);
            } finally {
                timings.end(channelModule.getName());
            }
        }
        // Every non-channel module runs even when an earlier one cancelled the event. Checking the
        // cancel flag is left to each listener.
        for (MessageListener listenerModule : listeners) {
            if (listenerModule instanceof Channel2) continue; // ignore channels
            timings.begin();
            try {
                dispatchToListener(event, listenerModule, type);
            } catch (Throwable throwable) {
                // The warning adds the listener's canonical class name, so two modules with the
                // same display name can be told apart.
                Logger2.warn(linkedString33(42, STRING_KEY) + eventName + linkedString34(43, STRING_KEY) + listenerModule.getName() + linkedString35(44, STRING_KEY) + listenerModule.getClass().getCanonicalName() + linkedString36(45, STRING_KEY), throwable, new Object[0]);
            } finally {
                timings.end(listenerModule.getName());
            }
        }
        // Fallback listeners run last, after every module has had its turn.
        for (MessageListener listener : fallbackListenerArray) {
            timings.begin();
            try {
                dispatchToListener(event, listener, type);
            } catch (Throwable throwable) {
                // As with the built-in group, a failure here cancels the event.
                event.setCancelled(true);
                Logger2.warn(linkedString37(46, STRING_KEY) + eventName + linkedString38(47, STRING_KEY) + listener.getName() + linkedString39(48, STRING_KEY), throwable, new Object[0]);
            } finally {
                timings.end(listener.getName());
            }
        }
        // The check avoids building the log text when debug output is off. The timings object is
        // still filled either way.
        if (Logger2.isDebug()) {
            Logger2.debug(linkedString40(49, STRING_KEY) + channel + linkedString41(50, STRING_KEY) + event.getClass().getSimpleName() + linkedString42(51, STRING_KEY) + timings, new Object[0]);
        }
    }

    /**
     * Maps the type code to the matching callback and casts the event to that callback's class. A
     * code that does not match the event class throws ClassCastException, which the caller's catch
     * block logs. Codes outside 0 to 3 throw the error below, which is handled the same way.
     */
    private void dispatchToListener(MessageEvent<?> event, MessageListener listener, byte type) {
        switch (type) {
            case 0:
                listener.onPublicMessage((PublicMessageEvent) event, plugin);
                break;
            case 1:
                listener.onProxyPublicMessage((ProxyPublicMessageEvent) event, plugin);
                break;
            case 2:
                listener.onPrivateMessage((PrivateMessageEvent) event, plugin);
                break;
            case 3:
                listener.onProxyPrivateMessage((ProxyPrivateMessageEvent) event, plugin);
                break;
            default:
                // The message names the bad code and the event's canonical class name.
                throw new UnsupportedOperationException(linkedString24(52, STRING_KEY) + type + linkedString25(53, STRING_KEY) + event.getClass().getCanonicalName());
        }
    }

    //////////////////////////////////
    /*                              */
    /*                              */
    /* INVOKEDYNAMIC BOOTSTRAPPING  */
    /*                              */
    /*                              */
    //////////////////////////////////

    private static Object bootstrap(MethodHandles.Lookup l, String name, MethodType type) {
        // findStatic must match the target's exact type, given by a descriptor string that is
        // resolved with this class's loader. asType then adapts that handle to the type the site
        // asked for, which is (int, long) returning String for every linkedString site.
        try {
            // links the call site to the string decryptor, which is looked up by name
            return new MutableCallSite(l.findStatic(PlaceholderManager.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ZephyrText.segment("", (byte) 17, 69), PlaceholderManager.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or type failure becomes an unchecked exception that carries the site name
            // and the requested type. CallSiteCache.site then wraps it in a BootstrapMethodError.
            throw new RuntimeException(BirchText.slice("", (byte) 17, 70) + name + ThistleText.slice("", (byte) 17, 70) + type.toString(), e);
        }
    }

    /**
     * Runs once from the static initializer and stores the 55 Base64 cipher texts at their
     * indexes. Any failure is rethrown unchanged. It escapes the static initializer, where the JVM
     * reports it as an ExceptionInInitializerError, and the class cannot be used.
     */
    private static void initEncryptedStrings() {
        try {
            // k2 is k1 XORed with the same mask that a() applies.
            long k1 = 9167046460455135390L;
            long k2 = k1 ^ 0xb23930dc53a3c49bL;
            // decrypter
            Cipher decrypter = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            // Same big-endian spread of k2 into eight bytes as in a(): bb[0] is the top byte and
            // bb[7] the lowest.
            byte[] bb = new byte[8];
            bb[0] = (byte) (k2 >>> 56);
            for (int i = 1; i < 8; i++) {
                bb[i] = (byte) (k2 << (i * 8) >>> 56);
            }
            // init throws when the key spec or IV is rejected, and the catch below sends that out
            // of class initialization.
            decrypter.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bb)), new IvParameterSpec(new byte[8]));
            // With diff at 1 the loop runs once, with i equal to 0, so the case 0 block is the one
            // that fills slots 0 through 54.
            int diff = 1;
            for (int i = 0; i < diff; i++) {
                switch (i) {
                    case 0:
                        // Each slot's index is the number that the linkedString helpers pass as
                        // their first argument. Changing an index here changes which text every
                        // caller of that number receives.
                        encryptedStrings[0] = AmberText.segment("",                                                          (byte)  123, 69);
                        encryptedStrings[1] = BirchText.chunk("",                                                         (byte) 123, 68);
                        encryptedStrings[2] = CedarText.chunk("",                                                        (byte) 123, 68);
                        encryptedStrings[3] = DuneText.slice("",                                                        (byte) 123, 70);
                        encryptedStrings[4] = EmberText.slice("",                                                        (byte) 123, 70);
                        encryptedStrings[5] = FernText.fragment("",                                                         (byte) 123, 65);
                        encryptedStrings[6] = GroveText.piece("",                                                        (byte) 123, 66);
                        encryptedStrings[7] = HarborText.segment("",                                                         (byte) 123, 69);
                        encryptedStrings[8] = IvoryText.chunk("",                                                         (byte) 123, 68);
                        encryptedStrings[9] = JuniperText.piece("",                                                       (byte) 123, 66);
                        encryptedStrings[10] = KelpText.fragment("",                                                        (byte) 123, 65);
                        encryptedStrings[11] = EmberText.slice("",                                                       (byte) 123, 70);
                        encryptedStrings[12] = LarchText.chunk("",                                                       (byte) 123, 68);
                        encryptedStrings[13] = MapleText.part("",                                                       (byte) 123, 67);
                        encryptedStrings[14] = IvoryText.fragment("",                                                        (byte) 123, 65);
                        encryptedStrings[15] = NettleText.fragment("",                                                       (byte) 123, 65);
                        encryptedStrings[16] = OakText.piece("",                                                       (byte) 123, 66);
                        encryptedStrings[17] = MapleText.piece("",                                                       (byte) 123, 66);
                        encryptedStrings[18] = PebbleText.chunk("",                                                       (byte) 123, 68);
                        encryptedStrings[19] = JuniperText.slice("",                                                      (byte) 123, 70);
                        encryptedStrings[20] = DuneText.fragment("",                                                        (byte) 123, 65);
                        encryptedStrings[21] = IvoryText.segment("",                                                        (byte) 123, 69);
                        encryptedStrings[22] = QuartzText.fragment("",                                                        (byte) 123, 65);
                        encryptedStrings[23] = PebbleText.slice("",                                                       (byte) 123, 70);
                        encryptedStrings[24] = DuneText.slice("",                                                        (byte) 123, 70);
                        encryptedStrings[25] = RavenText.segment("",                                                       (byte) 123, 69);
                        encryptedStrings[26] = JuniperText.segment("",                                                      (byte) 123, 69);
                        encryptedStrings[27] = QuartzText.fragment("",                                                        (byte) 123, 65);
                        encryptedStrings[28] = KelpText.part("",                                                       (byte) 123, 67);
                        encryptedStrings[29] = JuniperText.fragment("",                                                       (byte) 123, 65);
                        encryptedStrings[30] = SageText.fragment("",                                                       (byte) 123, 65);
                        encryptedStrings[31] = LarchText.piece("",                                                       (byte) 123, 66);
                        encryptedStrings[32] = OakText.part("",                                                       (byte) 123, 67);
                        encryptedStrings[33] = DuneText.chunk("",                                                        (byte) 123, 68);
                        encryptedStrings[34] = BirchText.slice("",                                                       (byte) 123, 70);
                        encryptedStrings[35] = ThistleText.part("",                                                       (byte) 123, 67);
                        encryptedStrings[36] = UmberText.part("",                                                        (byte) 123, 67);
                        encryptedStrings[37] = FernText.part("",                                                       (byte) 123, 67);
                        encryptedStrings[38] = WillowText.fragment("",                                                        (byte) 123, 65);
                        encryptedStrings[39] = KelpText.chunk("",                                                       (byte) 123, 68);
                        encryptedStrings[40] = NettleText.segment("",                                                       (byte) 123, 69);
                        encryptedStrings[41] = YarrowText.piece("",                                                       (byte) 123, 66);
                        encryptedStrings[42] = IvoryText.fragment("",                                                        (byte) 123, 65);
                        encryptedStrings[43] = GroveText.slice("",                                                       (byte) 123, 70);
                        encryptedStrings[44] = UmberText.part("",                                                        (byte) 123, 67);
                        encryptedStrings[45] = OakText.piece("",                                                       (byte) 123, 66);
                        encryptedStrings[46] = ZephyrText.piece("",                                                       (byte) 123, 66);
                        encryptedStrings[47] = WillowText.chunk("",                                                        (byte) 123, 68);
                        encryptedStrings[48] = ThistleText.fragment("",                                                       (byte) 123, 65);
                        encryptedStrings[49] = UmberText.segment("",                                                        (byte) 123, 69);
                        encryptedStrings[50] = SageText.fragment("",                                                       (byte) 123, 65);
                        encryptedStrings[51] = JuniperText.slice("",                                                       (byte) 123, 70);
                        encryptedStrings[52] = CedarText.part("",                                                        (byte) 123, 67);
                        encryptedStrings[53] = CedarText.piece("",                                                        (byte) 123, 66);
                        encryptedStrings[54] = ThistleText.piece("",                                                       (byte) 123, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = KelpText.segment("",                                                          (byte)  123, 69);
                        encryptedStrings[1] = CedarText.part("",                                                          (byte)  123, 67);
                        encryptedStrings[2] = EmberText.slice("",                                                         (byte) 123, 70);
                        encryptedStrings[3] = RavenText.fragment("",                                                          (byte)  123, 65);
                        encryptedStrings[4] = YarrowText.piece("",                                                        (byte) 123, 66);
                        encryptedStrings[5] = NettleText.slice("",                                                          (byte)  123, 70);
                        encryptedStrings[6] = AspenText.chunk("",                                                          (byte)  123, 68);
                        encryptedStrings[7] = FernText.piece("",                                                         (byte) 123, 66);
                        encryptedStrings[8] = NettleText.piece("",                                                        (byte) 123, 66);
                        encryptedStrings[9] = KelpText.chunk("",                                                          (byte)  123, 68);
                        encryptedStrings[10] = WillowText.part("",                                                        (byte)  123, 67);
                        encryptedStrings[11] = BirchText.slice("",                                                       (byte) 123, 70);
                        encryptedStrings[12] = IvoryText.part("",                                                        (byte)  123, 67);
                        encryptedStrings[13] = AmberText.piece("",                                                        (byte)  123, 66);
                        encryptedStrings[14] = RavenText.piece("",                                                        (byte)  123, 66);
                        encryptedStrings[15] = ZephyrText.chunk("",                                                        (byte)  123, 68);
                        encryptedStrings[16] = UmberText.segment("",                                                        (byte)  123, 69);
                        encryptedStrings[17] = BirchText.slice("",                                                       (byte) 123, 70);
                        encryptedStrings[18] = BrambleText.segment("",                                                       (byte) 123, 69);
                        encryptedStrings[19] = WillowText.segment("",                                                       (byte) 123, 69);
                        encryptedStrings[20] = HarborText.part("",                                                        (byte)  123, 67);
                        encryptedStrings[21] = FernText.segment("",                                                        (byte)  123, 69);
                        encryptedStrings[22] = EmberText.slice("",                                                          (byte)  123, 70);
                        encryptedStrings[23] = BirchText.segment("",                                                        (byte)  123, 69);
                        encryptedStrings[24] = NettleText.segment("",                                                       (byte) 123, 69);
                        encryptedStrings[25] = ZephyrText.slice("",                                                        (byte)   123, 70);
                        encryptedStrings[26] = CloverText.piece("",                                                          (byte)  123, 66);
                        encryptedStrings[27] = AspenText.fragment("",                                                        (byte)  123, 65);
                        encryptedStrings[28] = AmberText.chunk("",                                                        (byte)  123, 68);
                        encryptedStrings[29] = PebbleText.segment("",                                                       (byte) 123, 69);
                        encryptedStrings[30] = AmberText.piece("",                                                        (byte)  123, 66);
                        encryptedStrings[31] = WillowText.chunk("",                                                         (byte)   123, 68);
                        encryptedStrings[32] = LarchText.part("",                                                        (byte)  123, 67);
                        encryptedStrings[33] = DriftText.fragment("",                                                        (byte)  123, 65);
                        encryptedStrings[34] = HarborText.part("",                                                        (byte) 123, 67);
                        encryptedStrings[35] = EmberText.fragment("",                                                        (byte)  123, 65);
                        encryptedStrings[36] = AmberText.part("",                                                       (byte)  123, 67);
                        encryptedStrings[37] = GroveText.fragment("",                                                        (byte)  123, 65);
                        encryptedStrings[38] = IvoryText.slice("",                                                       (byte) 123, 70);
                        encryptedStrings[39] = AmberText.fragment("",                                                        (byte)  123, 65);
                        encryptedStrings[40] = EstuaryText.slice("",                                                         (byte)   123, 70);
                        encryptedStrings[41] = EmberText.part("",                                                         (byte)  123, 67);
                        encryptedStrings[42] = DuneText.piece("",                                                        (byte)  123, 66);
                        encryptedStrings[43] = EmberText.segment("",                                                       (byte) 123, 69);
                        encryptedStrings[44] = DriftText.slice("",                                                        (byte)  123, 70);
                        encryptedStrings[45] = WillowText.segment("",                                                       (byte) 123, 69);
                        encryptedStrings[46] = BirchText.slice("",                                                          (byte)  123, 70);
                        encryptedStrings[47] = GroveText.fragment("",                                                        (byte)   123, 65);
                        encryptedStrings[48] = CedarText.chunk("",                                                       (byte) 123, 68);
                        encryptedStrings[49] = MapleText.chunk("",                                                       (byte) 123, 68);
                        encryptedStrings[50] = ZephyrText.piece("",                                                        (byte)   123, 66);
                        encryptedStrings[51] = RavenText.fragment("",                                                       (byte) 123, 65);
                        encryptedStrings[52] = OakText.slice("",                                                       (byte) 123, 70);
                        encryptedStrings[53] = EmberText.segment("",                                                      (byte) 123, 69);
                        encryptedStrings[54] = SageText.part("",                                                        (byte)  123, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = JuniperText.slice("",                                                        (byte) 123, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = BrambleText.piece("",                                                        (byte)  123, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow never returns. Writing throw here only tells the compiler that the method
            // ends on this path.
            throw rethrow(throwable);
        }
    }

    /**
     * Throws its argument without wrapping. The unchecked cast to T lets a checked exception pass
     * a method that does not declare it. The RuntimeException return type exists only so callers
     * can write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The decryptor that each linked call site finally reaches. It takes a table index and the
     * shared long key, then decrypts and caches that entry on the first request. The result is
     * returned from cache afterwards without touching the cipher. Checked crypto exceptions
     * propagate to the call site, which passes them on unchanged through CallSiteCache.pass.
     */
    private static String a(int i, long k) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // key
        long k2 = k ^ 42L ^ 0xb23930dc53a3c49bL;
        // Only a null slot triggers decryption. A decryption failure throws before the slot is
        // written, so the next call retries.
        if (decryptedStrings[i] == null) {
            Cipher decrypter;
            SecretKeyFactory factory;
            try {
                decrypter = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The cipher setup is only needed for a first-time decryption, so a cached entry
                // never reaches this line.
                throw new RuntimeException(BirchText.chunk("",                                                        (byte) 1, 68));
            }
            // derive the DES key bytes from the long key
            byte[] bb = new byte[8];
            bb[0] = (byte) (k2 >>> 56);
            // Each step shifts the wanted byte to the top and then moves it down to the low eight
            // bits. Example: for 0x0102030405060708L at i1 = 3, the left shift by 24 gives
            // 0x0405060708000000 and >>> 56 leaves 0x04, so bb becomes {1, 2, 3, 4, 5, 6, 7, 8}.
            for (int i1 = 1; i1 < 8; i1++) {
                bb[i1] = (byte) (k2 << (i1 * 8) >>> 56);
            }
            // DESKeySpec reads the eight bytes of bb, and the eight-byte IV matches the DES block
            // size.
            decrypter.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bb)), new IvParameterSpec(new byte[8]));
            // The stored text is decoded from Base64, decrypted in a single doFinal call, and read
            // as UTF-8. A malformed Base64 entry throws IllegalArgumentException before the cipher
            // runs.
            decryptedStrings[i] = new String(decrypter.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
        // Later calls for the same index return this cached string, so each entry is decrypted at
        // most once, unless two threads pass the null check together.
        return decryptedStrings[i];
    }

    /**
     * Returns decrypted entry i through call-site slot 0. On the first call it obtains the
     * bootstrap handle, runs it through CallSiteCache.site with this class's lookup and the (int,
     * long) String type, and stores the site. A LinkageError is stored in its place instead of
     * being thrown. Every call then runs the site's target with invokeExact, so the argument types
     * and the String cast must match the type exactly. Any throwable, checked or not, passes out
     * unchanged.
     */
    private static String linkedString0(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(0);
        if (callSite == null) {
            try {
                // keep stores the site only if the slot is still empty and returns whatever the
                // slot then holds, so threads racing here all end up using the first stored site.
                callSite = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                // Storing the error makes every later call fail the same way through get(), and
                // linking is never retried.
                callSite = CallSiteCache.keep(0, null, err
                );
            }
        }
        try {
            // get() throws the stored LinkageError when linking failed. Otherwise the target is
            // the decryptor adapted to (int, long) String.
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Shared by every linked site and cached in slot 1. It returns the handle to the static
     * bootstrap method of type bootstrapType. A ReflectiveOperationException is turned into a
     * LinkageError by failure() and stored, so every later request throws it again from get().
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSite = CallSiteCache.cells.get(1);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PlaceholderManager.class, "", bootstrapType()
                ), null
                );
            } catch (ReflectiveOperationException ex) {
                callSite = CallSiteCache.keep(1, null, CallSiteCache.failure(ex
                )
                );
            } catch (LinkageError err) {
                // A LinkageError raised during the lookup itself, such as a class loading error,
                // is stored as it is.
                callSite = CallSiteCache.keep(1, null, err
                );
            }
        }
        return (MethodHandle) callSite.get();
    }

    /**
     * Type (Lookup, String, MethodType) returning Object, which matches bootstrap's declared
     * parameters. findStatic only accepts a method of exactly this shape.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType methodType = MethodType.methodType(Object.class, parameterTypes
        );
        return methodType;
    }

    /**
     * Type (int, long) returning String, the shape of a() and of every linkedString helper.
     * CallSiteCache.site checks the linked target against it.
     */
    private static MethodType stringType() {
        Class<?>[] parameterTypes = new Class<?>[]{int.class, long.class};
        MethodType methodType = MethodType.methodType(String.class, parameterTypes
        );
        return methodType;
    }

    /**
     * Same linking scheme as linkedString0, using slot 2. Each helper's slot is its own number
     * plus one, and its table index comes from the caller. This one gets index 11, the message for
     * a null player in replacePlaceholders.
     */
    private static String linkedString1(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(2);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(2, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 3. Called with index 12 for the message thrown when replacePlaceholders receives a null
     * message.
     */
    private static String linkedString2(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(3);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(3, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 4. Index 13 starts the info line logged when a channel returns null text.
     */
    private static String linkedString3(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(4);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(4, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 5. Index 14 ends that null-result info line, after the channel name.
     */
    private static String linkedString4(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(5);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(5, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 6. Index 15 starts the warning for a channel that threw while replacing placeholders.
     */
    private static String linkedString5(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(6);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(6, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 7. Index 16 follows the channel name in that warning.
     */
    private static String linkedString6(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(7);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(7, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 8. Index 17 starts the slow-channel warning, which is shown only above MAX_MILLIS.
     */
    private static String linkedString7(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(8);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(8, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 9. Index 18 sits between the channel name and the pre-channel text in the slow-channel
     * warning.
     */
    private static String linkedString8(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(9);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(9, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 10. Index 19 comes before the player name in the slow-channel warning.
     */
    private static String linkedString9(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(10);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(10, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 11. Index 20 comes before the formatted time in the slow-channel warning.
     */
    private static String linkedString10(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(11);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(11, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 12. Index 21 closes the slow-channel warning.
     */
    private static String linkedString11(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(12);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(12, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 13. Index 10 is the message thrown by getPlaceholder for a null name. As this shows,
     * slot and index numbers are unrelated.
     */
    private static String linkedString12(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(13);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(13, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 14. Index 32 names proxy public events in dispatch failure logs.
     */
    private static String linkedString13(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(14);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(14, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 15. Index 31 names public events in dispatch failure logs.
     */
    private static String linkedString14(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(15);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(15, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 16. Index 22 starts the slow-provider warning in applyPlaceholder.
     */
    private static String linkedString15(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(16);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(16, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 17. Index 23 follows the provider name in the slow-provider warning.
     */
    private static String linkedString16(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(17);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(17, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 18. Index 24 follows the placeholder value in the slow-provider warning.
     */
    private static String linkedString17(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(18);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(18, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 19. Index 25 follows the player name in the slow-provider warning.
     */
    private static String linkedString18(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(19);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(19, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 20. Index 26 closes the slow-provider warning, after the formatted time.
     */
    private static String linkedString19(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(20);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(20, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 21. Index 27 starts the warning for a provider that threw.
     */
    private static String linkedString20(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(21);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(21, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 22. Index 28 follows the placeholder value in the provider failure warning.
     */
    private static String linkedString21(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(22);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(22, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 23. Index 29 follows the player name in the provider failure warning.
     */
    private static String linkedString22(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(23);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(23, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 24. Index 30 closes the provider failure warning, after the provider name.
     */
    private static String linkedString23(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(24);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(24, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 25. Index 52 starts the message for a type code outside 0 to 3 in dispatchToListener.
     */
    private static String linkedString24(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(25);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(25, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 26. Index 53 follows the bad type code and comes before the event class name.
     */
    private static String linkedString25(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(26);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(26, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 27. Index 35 names proxy private events in dispatch failure logs.
     */
    private static String linkedString26(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(27);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(27, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 28. Index 36 starts the failure warning for a built-in listener, the case that also
     * cancels the event.
     */
    private static String linkedString27(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(28);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(28, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 29. Index 37 follows the event name in the built-in listener warning.
     */
    private static String linkedString28(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(29);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(29, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 30. Index 38 closes the built-in listener warning, after the listener name.
     */
    private static String linkedString29(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(30);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(30, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 31. Index 39 starts the failure warning for a channel during dispatch.
     */
    private static String linkedString30(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(31);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(31, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 32. Index 40 follows the event name in the channel dispatch warning.
     */
    private static String linkedString31(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(32);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(32, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 33. Index 41 closes the channel dispatch warning.
     */
    private static String linkedString32(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(33);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(33, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 34. Index 42 starts the failure warning for a module listener.
     */
    private static String linkedString33(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(34);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(34, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 35. Index 43 follows the event name in the module listener warning.
     */
    private static String linkedString34(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(35);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(35, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 36. Index 44 follows the listener name and comes before its class name.
     */
    private static String linkedString35(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(36);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(36, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 37. Index 45 closes the module listener warning.
     */
    private static String linkedString36(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(37);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(37, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 38. Index 46 starts the failure warning for a fallback listener, which also cancels the
     * event.
     */
    private static String linkedString37(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(38);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(38, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 39. Index 47 follows the event name in the fallback warning.
     */
    private static String linkedString38(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(39);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(39, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 40. Index 48 closes the fallback warning, after the listener name.
     */
    private static String linkedString39(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(40);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(40, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 41. Index 49 starts the debug timing summary, before the channel label.
     */
    private static String linkedString40(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(41);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(41, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 42. Index 50 sits between the channel label and the event's simple class name.
     */
    private static String linkedString41(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(42);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(42, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(42, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 43. Index 51 comes before the timings text in the debug summary.
     */
    private static String linkedString42(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(43);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(43, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(43, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 44. Index 9 is the message thrown by unregisterPlaceholder for a null name.
     */
    private static String linkedString43(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(44);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(44, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(44, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 45. Index 0 is the message thrown by registerSource for a null source.
     */
    private static String linkedString44(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(45);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(45, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(45, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 46. Index 1 comes before the class name when a source reports a null name.
     */
    private static String linkedString45(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(46);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(46, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(46, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 47. Index 2 starts the debug line for registering a source that is not a Module.
     */
    private static String linkedString46(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(47);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(47, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(47, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 48. Index 3 closes that registration debug line, after the source name.
     */
    private static String linkedString47(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(48);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(48, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(48, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 49. Index 4 comes before the class name of a source that matched no supported type.
     */
    private static String linkedString48(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(49);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(49, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(49, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 50. Index 5 starts the warning logged when registration fails.
     */
    private static String linkedString49(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(50);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(50, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(50, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 51. Index 6 closes the registration failure warning, after the source name.
     */
    private static String linkedString50(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(51);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(51, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(51, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 52. Index 7 is the message thrown by registerPlaceholder for a null name.
     */
    private static String linkedString51(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(52);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(52, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 53. Index 8 is the message thrown by registerPlaceholder for a null entry.
     */
    private static String linkedString52(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(53);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(53, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(53, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 54. Index 33 joins the sender and target channel names in the private message label.
     */
    private static String linkedString53(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(54);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(54, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(54, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Slot 55, the last of the 56 cells. Index 34 names private message events in dispatch failure
     * logs.
     */
    private static String linkedString54(int i, long l) {
        CallSiteCache callSite = CallSiteCache.cells.get(55);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(55, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
                );
            } catch (LinkageError err) {
                callSite = CallSiteCache.keep(55, null, err
                );
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, l
            );
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable
            );
        }
    }

    /**
     * Holds the outcome of linking one slot: either a value or the LinkageError raised while
     * producing it. The shared array means each slot is linked at most once per class load, and a
     * stored failure repeats on every later access instead of being retried.
     */
    private static final class CallSiteCache {
        /**
         * A CallSite for the string slots, or a MethodHandle for slot 1. It is null when error is
         * set.
         */
        final Object value;
        /**
         * Non-null only when linking failed. get() throws it in place of returning the value.
         */
        final LinkageError error;
        /**
         * 56 cells cover slot 0 for linkedString0, slot 1 for the bootstrap handle, and slots 2 to
         * 55 for linkedString1 through linkedString54. A new helper needs a larger array.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(56);

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only succeeds on an empty cell, so the first result stored wins, whether
         * it is a value or an error. The re-read makes a thread that lost the race return the
         * winner's entry rather than its own.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            CallSiteCache.cells.compareAndSet(index, null, new CallSiteCache(value, error)
            );
            return CallSiteCache.cells.get(index);
        }

        /**
         * Throws the stored error each time it is called, so one failed link gives the same error
         * to every caller.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks the result. It must be a
         * CallSite whose target type equals args[2], the requested type, because the caller later
         * uses invokeExact. Errors pass through as they are. Any other throwable, including the
         * two checks thrown here, is wrapped in BootstrapMethodError, which the callers catch and
         * store as a LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args
                );
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the caller passed. An adapted target with even a
                // different return type would make every invokeExact call throw, so the mismatch
                // is caught once at link time.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable t) {
                // BootstrapMethodError is a LinkageError, so the linkedString catch block stores
                // it and the site stays failed.
                throw new BootstrapMethodError(t
                );
            }
        }

        /**
         * Links a constant in place of a call site. The bootstrap must take a Lookup as its first
         * of at least two parameters. Its result is passed through the identity handle for the
         * class in args[2], which casts it to that class or throws. Error handling matches site.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                // A bootstrap with fewer than two parameters, or one whose first parameter is not
                // a Lookup, is rejected before it is invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0
                ) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]
                ).invoke(bootstrap.invokeWithArguments(args
                ));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t
                );
            }
        }

        /**
         * Turns a reflective lookup failure into the matching linkage error. A cause that is
         * already a LinkageError is returned as it is. Otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and any other kind becomes
         * IncompatibleClassChangeError, each with the original message.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(ex.getMessage()
            );
            if (ex instanceof IllegalAccessException) {
                le = new IllegalAccessError(ex.getMessage()
                );
            }
            if (ex instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(ex.getMessage()
                );
            }
            if (ex instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(ex.getMessage()
                );
            }
            // The original cause is chained when there is one, and the reflective exception itself
            // otherwise, so the stack trace keeps the root failure.
            le.initCause(ex.getCause() != null ? ex.getCause() : ex);
            return le;
        }

        /**
         * Rethrows without wrapping, through the same unchecked-cast trick as rethrow, so checked
         * exceptions from the decryptor reach callers of the linkedString helpers unchanged. The
         * return type lets those callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable
        ) throws T {
            throw (T) throwable;
        }
    }
}
