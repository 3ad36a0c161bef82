/*
 * Routes chat events to built-in and registered handlers and substitutes placeholders in chat text
 * for a player. register sorts each target by its types into a channel map, an expansion set, a
 * replacer set and a handler set. The four on-message methods then funnel into dispatchToAll,
 * which calls built-in and registered handlers in a fixed order through dispatch and times each
 * call. replacePlaceholders resolves pattern matches against the channel map, then the expansion
 * set, and finally hands the whole text to each replacer. Log texts and the placeholder pattern
 * come from an encrypted string table that the static initializer must fill before anything reads
 * it; entries are decrypted on demand through lazily linked method-handle call sites.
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
 * Static state (the built-in handler arrays, the string tables and the call-site cells) is shared
 * by all router instances, while the four registries below belong to one instance and start empty.
 */
public final class ChatMessageRouter {

    /**
     * Compiled once in the static initializer from the string decryptSite0 returns, so it is ready
     * before any router exists; replacePlaceholders treats each match as a token with one
     * delimiter character at each end.
     */
    public static final Pattern PLACEHOLDER_PATTERN;
    /**
     * Limit for a single expansion or replacer call; only a strictly greater elapsed time logs a
     * warning, so a call of exactly 50.0 ms stays silent.
     */
    public static final double SLOW_THRESHOLD_MS = 50.0;

    // Built-in handlers that run before the registered ones
    private static final MessageHandler[] handlers;

    // Built-in handlers that run after the registered ones
    private static final MessageHandler[] publicHandlers;

    /**
     * Per-index plaintext cache, all null until the first request for an index fills that slot;
     * sized 55 to match encrypted.
     */
    private static String[] decrypted;
    /**
     * Base64 ciphertext per index, filled by initEncryptedStrings during class initialization and
     * read by a on each cache miss.
     */
    private static String[] encrypted;
    /**
     * Set once by initEncryptedStrings, which derives that method's key from it.
     */
    private static long keySeed;

    /**
     * Every registered target that is a MessageHandler, replacers included, in registration order;
     * the set ignores a second add of an equal object, so registering one target twice still calls
     * it once per event.
     */
    private final Set<MessageHandler> privateTargets;
    /**
     * Registered replacers in registration order; each rewrites the whole text at the end of
     * replacePlaceholders and is also dispatched events, ahead of the plain registered handlers.
     */
    private final Set<PlaceholderReplacer> chatHandlers;
    /**
     * Maps a lower-cased identifier to the provider that answers it; register and addChannel both
     * write here, and a later write for the same key replaces the earlier provider.
     */
    private final HashMap<String, PlaceholderProvider> channels;
    /**
     * Handed to every handler call made by dispatch.
     */
    private final nChat plugin;
    /**
     * Registered expansions that are not providers, asked in turn for any placeholder no channel
     * claims.
     */
    private final Set<PlaceholderExpansion> placeholderProviders;

    /**
     * Only the per-instance registries are created here; the built-in handlers live in static
     * arrays, so each new router starts with them already in place.
     */
    public ChatMessageRouter(nChat plugin) {
        this.privateTargets = new LinkedHashSet<>();
        this.chatHandlers = new LinkedHashSet<>();
        this.channels = new LinkedHashMap<>();
        this.placeholderProviders = new LinkedHashSet<>();
        this.plugin = plugin;
    }

    /**
     * Dispatches with type 2, the code dispatch casts back to PrivateMessageEvent; the summary
     * name joins the sender and target channel names around a string from the table.
     */
    public void onPrivateMessage(PrivateMessageEvent event) {
        dispatchToAll(event, event.getSenderChannel().getName()
                + decryptSite1((8448 >>> 40 | 8448 << -40) & ~0, Long.reverse(-5995201087703700249L))
                + event.getTargetChannel().getName(), (byte) 2,
                decryptSite2(Integer.reverse(1140850688), Long.reverse(-5995201087703700249L)));
    }

    /**
     * Files the target into every registry whose type it matches, so one object can land in
     * several. Null checks on the target and its name throw to the caller, while any exception
     * raised once the try starts, including the rejection of a target that matches nothing, is
     * only logged and register returns normally.
     */
    public void register(MessageTarget target) {
        // Thrown before the try, so a null target reaches the caller as an
        // IllegalArgumentException rather than as a log line.
        if (target == null) throw new IllegalArgumentException(decryptSite3(Integer.reverse(0),
                Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
        String name = target.getName();
        // Also outside the try; the message appends the target's canonical class name, which
        // getCanonicalName gives as null for anonymous and local classes.
        if (name == null)
            throw new IllegalArgumentException(decryptSite4((16 >>> 196 | 16 << -196) & ~0,
                    Long.reverse(-5995201087703700249L)) + target.getClass().getCanonicalName());
        // GlobalTagTranslator instances register without this info line; every other target logs
        // its name.
        if (!(target instanceof GlobalTagTranslator))
            DebugLog.info(decryptSite5(Integer.reverse(1073741824),
                    Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)) + name
                    + decryptSite6(384 >>> 231 | 384 << ~231 + 1,
                    Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
        try {
            // Counts how many registries took the target; zero at the end means it matched no
            // supported type.
            int targets = 0;
            // A provider is bound under each of its identifiers; the else below keeps it out of
            // the expansion set, so its answers come only through a channel lookup.
            if (target instanceof PlaceholderProvider) {
                targets++;
                PlaceholderProvider provider = (PlaceholderProvider) target;
                for (String channel : provider.getIdentifiers()) {
                    // Keys are lower-cased here as in addChannel, getChannel and removeChannel, so
                    // "Foo" and "FOO" share one key; a duplicate identifier, from this or another
                    // provider, overwrites the earlier binding.
                    channels.put(channel.toLowerCase(), provider);
                }
            } else if (target instanceof PlaceholderExpansion) {
                targets++;
                PlaceholderExpansion expansion = (PlaceholderExpansion) target;
                placeholderProviders.add(expansion);
            }
            // Checked independently of the branch above, so a provider or an expansion can also be
            // a replacer.
            if (target instanceof PlaceholderReplacer) {
                targets++;
                chatHandlers.add((PlaceholderReplacer) target);
            }
            // A replacer is always a MessageHandler too, since dispatchToAll passes replacers to
            // dispatch, so this branch also runs for every replacer and targets reaches at least 2
            // for one; dispatchToAll skips replacers in its handler loop to avoid a second call.
            if (target instanceof MessageHandler) {
                targets++;
                privateTargets.add((MessageHandler) target);
            }
            // Thrown inside the try, so the catch below logs it instead of letting it reach the
            // caller.
            if (targets == 0)
                throw new IllegalArgumentException(decryptSite7(Integer.reverse(536870912),
                        Long.reverse(-5995201087703700249L)) + target.getClass().getCanonicalName());
        } catch (Exception exception) {
            // Registries filled before the failure keep their entries; nothing added earlier in
            // this call is removed.
            DebugLog.error(decryptSite8(Integer.reverse(-1610612736),
                    Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)) + name
                    + decryptSite9(12582912 >>> 53 | 12582912 << ~53 + 1,
                    Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)), exception);
        }
    }

    /**
     * Maps the type code to the event class and handler method: 0 public, 1 proxy public, 2
     * private, 3 proxy private. The cast assumes the code matches the event's class; a mismatch
     * throws ClassCastException, which dispatchToAll catches and logs like any handler failure.
     */
    private void dispatch(MessageEvent<?> event, MessageHandler handler, byte type) {
        switch (type) {
            case 0:
                handler.handlePublicMessage((PublicMessageEvent) event, plugin);
                break;
            case 1:
                handler.handleProxyPublicMessage((ProxyPublicMessageEvent) event, plugin);
                break;
            case 2:
                handler.handlePrivateMessage((PrivateMessageEvent) event, plugin);
                break;
            case 3:
                handler.handleProxyPrivateMessage((ProxyPrivateMessageEvent) event, plugin);
                break;
            default:
                // Any other code throws, naming the code and the event class; dispatchToAll
                // catches this as well.
                throw new UnsupportedOperationException(decryptSite10(((3328 >>> 166 | 3328 << -166) & ~0)
                        & Integer.reverse(-1), Long.reverse(-5995201087703700249L)) + type
                        + decryptSite11((54272 >>> 170 | 54272 << -170) & ~0,
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                        + event.getClass().getCanonicalName());
        }
    }

    /**
     * Type 0, with the channel name as summary name.
     */
    public void onPublicMessage(PublicMessageEvent event) {
        dispatchToAll(event, event.getChannel().getName(), (byte) 0,
                decryptSite12(Integer.reverse(-134217728), Long.reverse(-5995201087703700249L)));
    }

    /**
     * Binds a provider to a name without going through register; both arguments must be non-null.
     */
    public void addChannel(String name, PlaceholderProvider provider) {
        if (name == null) throw new IllegalArgumentException(decryptSite29(Integer.reverse(-536870912),
                Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
        if (provider == null) throw new IllegalArgumentException(decryptSite30(Integer.reverse(268435456),
                Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
        // An existing binding for the lower-cased name is replaced.
        channels.put(name.toLowerCase(), provider);
    }

    /**
     * Removing a name that is not bound changes nothing.
     */
    public void removeChannel(String name) {
        if (name == null) throw new IllegalArgumentException(decryptSite31(Integer.reverse(-1879048192),
                Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
        channels.remove(name.toLowerCase());
    }

    /**
     * Type 3; only a single channel name labels the summary.
     */
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event) {
        dispatchToAll(event, event.getChannel().getName(), (byte) 3,
                decryptSite32(Integer.reverse(-1006632960),
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
    }

    /**
     * Returns the provider bound to the lower-cased name, or null when none is bound; a null name
     * throws instead.
     */
    @Nullable
    public PlaceholderProvider getChannel(String name) {
        if (name == null) throw new IllegalArgumentException(decryptSite33(Integer.reverse(1342177280),
                Long.reverse(-5995201087703700249L)));
        return channels.get(name.toLowerCase());
    }

    /**
     * Type 1, the proxy public code.
     */
    public void onProxyPublicMessage(ProxyPublicMessageEvent event) {
        dispatchToAll(event, event.getChannel().getName(), (byte) 1,
                decryptSite34((32768 >>> 10 | 32768 << ~10 + 1) & ((-1 >>> 118 | -1 << -118) & ~0),
                        Long.reverse(-5995201087703700249L)));
    }

    /**
     * The unchecked cast lets T be inferred as RuntimeException at the call site, so a checked
     * throwable escapes without a throws clause; the return type exists only so callers can write
     * throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Bootstrap for the string sites: finds a static method of this class by name, with a
     * descriptor from a decoder, adapts it to the requested type t and wraps it in a
     * MutableCallSite. The name n appears only in the failure message.
     */
    private static Object bootstrap(MethodHandles.Lookup l, String n, MethodType t) {
        try {
            // asType(t) converts the found handle to the exact type the site requests;
            // CallSiteCache.site rejects a site whose target type differs.
            return new MutableCallSite(l.findStatic(ChatMessageRouter.class, new String(new byte[]{'a'}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder13Helper.decodeSixth("", (byte) 99, 70), ChatMessageRouter.class.getClassLoader())).asType(t));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException carrying the site name
            // and type, which CallSiteCache.site then wraps in BootstrapMethodError.
            throw new RuntimeException(StringDecoderEHelper.decodeThird("", (byte) 99, 67) + n + StringDecoderA.decodeSixth("", (byte) 99, 70) + t.toString(), e);
        }
    }

    // Decrypts the string at the given index once and caches it; resolved by name from the bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is folded with two constants into the 64-bit material the DES key is
        // cut from.
        long mixedKey = key ^ 0x2bL ^ 0x686ecc41a7c7fbd0L;
        // On a hit the key argument is ignored entirely, so only the first caller's key for an
        // index decides its plaintext.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // Failures creating the cipher or key factory are replaced by a RuntimeException
                // with a decoder-supplied message; the original exception is not attached as
                // cause.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(ObfuscatedStringsHelper.decodeFourth("", (byte) 26, 68));
            }
            // Splits the 64-bit value big-endian into eight bytes for DESKeySpec, which reads the
            // first eight bytes of its array.
            byte[] keyBytes = new byte[8];
            // Byte 0 is the top eight bits, mixedKey >>> 56.
            keyBytes[0] = (byte) ((int) (mixedKey >>> 56));
            for (int position = 1; position < 8; ++position) {
                // Shifting left by position * 8 brings byte position to the top before >>> 56
                // extracts it; position 1 yields bits 48 to 55 and position 7 the low eight bits.
                keyBytes[position] = (byte) ((int) (mixedKey << position * 8 >>> 56));
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // The cipher and key are rebuilt on every miss; only the resulting plaintext is kept.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted and read as UTF-8; a wrong key or damaged
            // entry surfaces as BadPaddingException or IllegalBlockSizeException, which a declares
            // to its caller.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    /**
     * Calls the three leading built-ins, then the replacers, then the other registered handlers,
     * then the two trailing built-ins, timing each call in one TimingSession. A failure in a
     * built-in cancels the event, while a failure in registered code is only logged. Every loop
     * carries on after a failure or cancellation, so later handlers still see the event. name
     * labels the debug summary, debugName the error lines.
     */
    private void dispatchToAll(MessageEvent<?> event, String name, byte type, String debugName) {
        // Capacity counts every replacer and every registered handler, including those the third
        // loop skips; with nothing registered it is 3 + 0 + 0 + 2 = 5.
        TimingSession session = new TimingSession(handlers.length + chatHandlers.size() + privateTargets.size() + publicHandlers.length);
        // Leading built-ins run before any registered code sees the event.
        for (MessageHandler handler : handlers) {
            // start and stop bracket each call; stop sits in finally so a throwing handler is
            // still recorded under its name.
            session.start();
            try {
                dispatch(event, handler, type);
            } catch (Throwable throwable) {
                // Built-in failures cancel the event before the error is logged.
                event.setCancelled(true);
                DebugLog.error(decryptSite13(9 >>> 190 | 9 << ~190 + 1, Long.reverse(-5995201087703700249L))
                        + debugName
                        + decryptSite14(74 >>> 161 | 74 << ~161 + 1,
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                        + handler.getName()
                        + decryptSite15(79691776 >>> 245 | 79691776 << ~245 + 1,
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)), throwable);
            } finally {
                session.stop(handler.getName());
            }
        }
        // Replacers are dispatched here even though register also placed them in privateTargets.
        for (PlaceholderReplacer replacer : chatHandlers) {
            session.start();
            try {
                dispatch(event, replacer, type);
            } catch (Throwable throwable) {
                // Replacer failures leave the event's cancelled state as it was.
                DebugLog.error(decryptSite16(163577856 >>> 182 | 163577856 << ~182 + 1,
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                        + debugName
                        + decryptSite17(163840 >>> 76 | 163840 << ~76 + 1, Long.reverse(-5995201087703700249L))
                        + replacer.getName()
                        + decryptSite18((343932928 >>> 215 | 343932928 << -215) & ~0,
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)), throwable);
            } finally {
                session.stop(replacer.getName());
            }
        }
        // Remaining registered handlers, in registration order.
        for (MessageHandler handler : privateTargets) {
            // Skips replacers, which the loop above already called; without this they would handle
            // each event twice.
            if (handler instanceof PlaceholderReplacer) continue;
            session.start();

            try {
                dispatch(event, handler, type);
            } catch (Throwable throwable) {
                // This error line also includes the handler's class name, which the other loops
                // leave out.
                DebugLog.error(decryptSite19(Integer.reverse(1409286144),
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                        + debugName
                        + decryptSite20(2752 >>> 134 | 2752 << ~134 + 1, Long.reverse(-5995201087703700249L))
                        + handler.getName()
                        + decryptSite21(Integer.reverse(872415232),
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                        + handler.getClass().getCanonicalName()
                        + decryptSite22((11796480 >>> 178 | 11796480 << ~178 + 1) & ~0,
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)), throwable);
            } finally {
                session.stop(handler.getName());
            }
        }
        // Trailing built-ins see the event after all registered code, including any cancellation
        // made earlier.
        for (MessageHandler handler : publicHandlers) {
            session.start();
            try {
                dispatch(event, handler, type);
            } catch (Throwable throwable) {
                // Trailing built-ins cancel on failure just as the leading ones do.
                event.setCancelled(true);
                DebugLog.error(decryptSite23(((46 >>> 32 | 46 << -32) & ~0) & Integer.reverse(-1),
                        Long.reverse(-5995201087703700249L))
                        + debugName
                        + decryptSite24(376 >>> 195 | 376 << -195, Long.reverse(-5995201087703700249L))
                        + handler.getName()
                        + decryptSite25((192 >>> 226 | 192 << ~226 + 1) & ~0,
                        Long.reverse(-5995201087703700249L)), throwable);
            } finally {
                session.stop(handler.getName());
            }
        }
        // The summary, including the session's text, is built only when debug logging is on.
        if (DebugLog.isDebugEnabled()) {
            DebugLog.info(decryptSite26(Integer.reverse(-1946157056), Long.reverse(-5995201087703700249L)) + name
                    + decryptSite27(Integer.reverse(1275068416),
                    Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                    + event.getClass().getSimpleName()
                    + decryptSite28(Integer.reverse(-872415232) & (-1 >>> 93 | -1 << ~93 + 1),
                    Long.reverse(-5995201087703700249L))
                    + session);
        }
    }

    /**
     * Asks one expansion for a placeholder value and times the call. Returns the expansion's
     * answer, which may itself be null, or null when the call throws; both mean no replacement to
     * replacePlaceholders. A warning is logged when the call takes longer than SLOW_THRESHOLD_MS.
     */
    @Nullable
    public String runListener(PlaceholderExpansion listener, Player player, String name) {
        try {
            // Started right before the request so the measured time covers only the expansion's
            // own work.
            Stopwatch stopwatch = new Stopwatch();
            String replacement = listener.onPlaceholderRequest(player, name);
            // Elapsed time as a fractional millisecond value; a 73.5 ms call warns, a 49.9 ms call
            // does not.
            double elapsedTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);
            if (elapsedTime > SLOW_THRESHOLD_MS) {
                // Formatting applies to the warning text only; the comparison above uses the raw
                // value.
                String time = TextFormatter.formatDecimals(elapsedTime, 2);
                DebugLog.warn(decryptSite46(Integer.reverse(1744830464) & Integer.reverse(-1),
                        Long.reverse(-5995201087703700249L))
                        + listener.getName()
                        + decryptSite47((5888 >>> 168 | 5888 << -168) & ~0,
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                        + name
                        + decryptSite48(Integer.reverse(402653184),
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                        + player.getName()
                        + decryptSite49((409600 >>> 78 | 409600 << -78) & ~0, Long.reverse(-5995201087703700249L))
                        + time
                        + decryptSite50(Integer.reverse(1476395008),
                        Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
            }
            // A null answer passes through unchanged.
            return replacement;
        } catch (Throwable exception) {
            // Any Throwable, Errors included, is logged with the placeholder, player and expansion
            // names and not rethrown.
            DebugLog.error(decryptSite51(Integer.reverse(-671088640) & Integer.reverse(-1),
                    Long.reverse(-5995201087703700249L))
                    + name
                    + decryptSite52((7340032 >>> 146 | 7340032 << ~146 + 1) & ~0,
                    Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                    + player.getName()
                    + decryptSite53((59392 >>> 203 | 59392 << -203) & ~0, Long.reverse(-5995201087703700249L))
                    + listener.getName()
                    + decryptSite54(((983040 >>> 79 | 983040 << ~79 + 1) & ~0) & (-1 >>> 104 | -1 << ~104 + 1),
                    Long.reverse(-5995201087703700249L)), exception);
            // Null tells the caller to leave the token as it is.
            return null;
        }
    }

    /**
     * Substitutes placeholders in three passes: a token bound in the channel map goes to its
     * provider only, an unbound token is offered to every expansion, and then each replacer
     * rewrites the whole text in registration order, each seeing the previous one's output. Player
     * and message must be non-null; an empty message returns at once.
     */
    public String replacePlaceholders(Player player, String message) {
        if (player == null) throw new IllegalArgumentException(decryptSite35(738197504 >>> 58 | 738197504 << -58,
                Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
        if (message == null) throw new IllegalArgumentException(decryptSite36(Integer.reverse(805306368),
                Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
        // Returned before any matching, so an empty message never reaches providers, expansions or
        // replacers.
        if (message.isEmpty()) return message;

        // Read once before the loop; when false, unbound tokens are skipped without iterating the
        // set.
        boolean hasExpansions = !placeholderProviders.isEmpty();
        // The matcher scans the original text; reassigning message below does not change what it
        // finds, so every token of the input is visited even after earlier replacements.
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(message);
        while (matcher.find()) {
            // Lower-cased only for lookup; the replacements below search for the match's original
            // spelling, matcher.group().
            String placeholder = matcher.group().toLowerCase();
            // A match of two characters or fewer has nothing between its delimiters and is left
            // untouched.
            if (placeholder.length() <= 2) {
                continue;
            }
            // Strip the opening and closing delimiter
            String replacement = placeholder.substring(1, placeholder.length() - 1);
            // Lookup uses the inner text, so a six-character match is looked up by its four middle
            // characters.
            PlaceholderProvider provider = channels.get(replacement);
            if (provider != null) {
                // The provider goes through runListener, so it is timed and guarded the same way;
                // this compiles because a PlaceholderProvider is also a PlaceholderExpansion.
                String replacementRun = runListener(provider, player, replacement);
                if (replacementRun != null) {
                    // String.replace swaps every copy of the exact matched text at once; a later
                    // match of the same token calls the provider again, but its replace finds no
                    // copies left unless a replacement reintroduced the token.
                    message = message.replace(matcher.group(), replacementRun);
                }
                // A bound token never falls through to the expansions, even when its provider
                // returned null.
                continue;
            }
            // Without expansions an unbound token stays as written.
            if (!hasExpansions) continue;
            // Every expansion is asked in registration order; the first non-null answer replaces
            // the token, and later answers find it already gone unless an earlier answer contained
            // the same text.
            for (PlaceholderExpansion listener : placeholderProviders) {
                String replacementRun = runListener(listener, player, replacement);
                if (replacementRun == null) continue;
                message = message.replace(matcher.group(), replacementRun);
            }
        }
        // Runs only when at least one replacer is registered; the XOR with false leaves the
        // isEmpty result unchanged.
        if (!(chatHandlers.isEmpty() ^ false)) {
            // Text after the placeholder passes and before any replacer, quoted in slow warnings.
            String originalMessage = message;
            for (PlaceholderReplacer replacer : chatHandlers) {
                // Started before the try and read after the catch, so a replacer that throws is
                // still timed and can trigger a slow warning.
                Stopwatch stopwatch = new Stopwatch();

                try {
                    // Each replacer receives the output of the last one that returned non-null.
                    String replacement = replacer.replacePlaceholders(player, message);
                    // A null result keeps the current text and logs at debug level; it is not
                    // treated as an error.
                    if (replacement != null) {
                        message = replacement;
                    } else {
                        DebugLog.debug(decryptSite37(Integer.reverse(-1342177280) & Integer.reverse(-1),
                                Long.reverse(-5995201087703700249L))
                                + replacer.getName()
                                + decryptSite38(939524096 >>> 218 | 939524096 << ~218 + 1,
                                Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
                    }
                } catch (Throwable exception) {
                    // A throwing replacer is logged and skipped; message keeps the value it had
                    // before that replacer.
                    DebugLog.error(decryptSite39(Integer.reverse(-268435456), Long.reverse(-5995201087703700249L))
                            + replacer.getName()
                            + decryptSite40((64 >>> 226 | 64 << ~226 + 1) & ~0,
                            Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)), exception);
                }
                double elapsedTimeReplacer = stopwatch.elapsed(TimeUnit.MILLISECONDS);
                // Same strict 50 ms limit as runListener; the warning quotes originalMessage,
                // which can differ from this replacer's input once earlier replacers changed the
                // text.
                if (elapsedTimeReplacer > SLOW_THRESHOLD_MS) {
                    // too slow
                    String time = TextFormatter.formatDecimals(elapsedTimeReplacer, 2);
                    DebugLog.warn(decryptSite41(Integer.reverse(-2013265920) & ((-1 >>> 166 | -1 << ~166 + 1) & ~0),
                            Long.reverse(-5995201087703700249L))
                            + replacer.getName()
                            + decryptSite42(Integer.reverse(1207959552), Long.reverse(-5995201087703700249L))
                            + originalMessage
                            + decryptSite43(Integer.reverse(-939524096),
                            Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                            + player.getName()
                            + decryptSite44((-2147483646 >>> 189 | -2147483646 << -189) & ~0,
                            Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L))
                            + time
                            + decryptSite45(1376256 >>> 176 | 1376256 << -176,
                            Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
                }
            }
        }
        // Output of the last replacer that returned non-null, or the placeholder-pass text when
        // none did.
        return message;
    }

    /**
     * Returns the live set itself; changes made through it affect later placeholder passes of this
     * router.
     */
    public Set<PlaceholderExpansion> getPlaceholderProviders() {
        return placeholderProviders;
    }

    /**
     * Lazy call site for string-table lookups, owning cell 0. The first call links a site through
     * the bootstrap handle and caches it, or caches the LinkageError so every later call rethrows
     * it; later calls go straight to the cached site's target.
     */
    private static String decryptSite0(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // keep lets only the first writer fill the cell, so threads racing on the first
                // call end up sharing one site.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // Caching the failure means linking is attempted once; afterwards get rethrows the
                // same error.
                linked = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // The (String) cast and the int and long arguments fix the call's type as
            // (int,long)String, which invokeExact requires the target to match exactly;
            // CallSiteCache.site has already checked that type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Handle to the bootstrap, cached in cell 1 and shared by all string sites, so it is looked up
     * only on the first call apart from threads racing on it; a failed lookup is cached and
     * rethrown.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                // findStatic failures arrive as ReflectiveOperationException and are turned into
                // the matching LinkageError before caching.
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatMessageRouter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                // LinkageErrors from the lookup are cached as they are.
                linked = CallSiteCache.keep(1, null, error);
            }
        }

        // Throws the cached error, if any, on every call.
        return (MethodHandle) linked.get();
    }

    /**
     * The (Lookup, String, MethodType)Object shape that bootstrap declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int,long)String shape of a, which each site's target must have.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; same linking scheme as decryptSite0, supplying the text onPrivateMessage puts
     * between the sender and target channel names.
     */
    private static String decryptSite1(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies the debug name onPrivateMessage passes to dispatchToAll.
     */
    private static String decryptSite2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 4; message for a null target in register.
     */
    private static String decryptSite3(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 5; prefix of register's null-name message, followed by the class name.
     */
    private static String decryptSite4(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 6; text logged before the target name when register announces a target.
     */
    private static String decryptSite5(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 7; text after the name in that announcement.
     */
    private static String decryptSite6(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 8; prefix of the rejection for a target matching no registry, followed by the class
     * name.
     */
    private static String decryptSite7(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 9; text before the target name in register's error log.
     */
    private static String decryptSite8(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 10; text after the name in that error log.
     */
    private static String decryptSite9(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 11; text before the unknown type code in dispatch's exception.
     */
    private static String decryptSite10(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 12; text between the type code and the event class name.
     */
    private static String decryptSite11(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 13; debug name for public message dispatch.
     */
    private static String decryptSite12(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 14; opening of the error line for a leading built-in, before debugName.
     */
    private static String decryptSite13(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 15; text between debugName and the handler name in that line.
     */
    private static String decryptSite14(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 16; text closing that line.
     */
    private static String decryptSite15(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 17; opening of the replacer dispatch error line.
     */
    private static String decryptSite16(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 18; text between debugName and the replacer name.
     */
    private static String decryptSite17(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 19; closing text of the replacer dispatch error.
     */
    private static String decryptSite18(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 20; opening of the registered handler error line.
     */
    private static String decryptSite19(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 21; text between debugName and the handler name.
     */
    private static String decryptSite20(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 22; text between the handler name and its class name.
     */
    private static String decryptSite21(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(22, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 23; closing text after the class name.
     */
    private static String decryptSite22(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(23, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 24; opening of the trailing built-in error line.
     */
    private static String decryptSite23(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(24, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 25; text between debugName and the handler name there.
     */
    private static String decryptSite24(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(25, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 26; closing text of that line.
     */
    private static String decryptSite25(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(26, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 27; opening of the debug timing summary, before the summary name.
     */
    private static String decryptSite26(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(27, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 28; text between the summary name and the event's simple class name.
     */
    private static String decryptSite27(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(28, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 29; text between the event class name and the session's text.
     */
    private static String decryptSite28(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(29, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 30; addChannel's null-name message.
     */
    private static String decryptSite29(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(30, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 31; addChannel's null-provider message.
     */
    private static String decryptSite30(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(31, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 32; removeChannel's null-name message.
     */
    private static String decryptSite31(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(32, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 33; debug name for proxy private dispatch.
     */
    private static String decryptSite32(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(33, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 34; getChannel's null-name message.
     */
    private static String decryptSite33(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(34, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 35; debug name for proxy public dispatch.
     */
    private static String decryptSite34(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(35, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 36; replacePlaceholders' message for a null player.
     */
    private static String decryptSite35(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(36, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 37; replacePlaceholders' message for a null message.
     */
    private static String decryptSite36(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(37, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 38; opening of the debug line for a replacer that returned null.
     */
    private static String decryptSite37(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(38, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 39; closing text of that debug line.
     */
    private static String decryptSite38(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(39, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 40; opening of the error line for a throwing replacer.
     */
    private static String decryptSite39(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(40, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 41; closing text of that error line.
     */
    private static String decryptSite40(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(41, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 42; opening of the slow-replacer warning, before the replacer name.
     */
    private static String decryptSite41(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(42, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(42, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 43; text between the replacer name and the original message.
     */
    private static String decryptSite42(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(43, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(43, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 44; text before the player name.
     */
    private static String decryptSite43(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(44, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(44, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 45; text before the formatted time.
     */
    private static String decryptSite44(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(45, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(45, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 46; text closing the slow-replacer warning.
     */
    private static String decryptSite45(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(46, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(46, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 47; opening of runListener's slow warning, before the expansion name.
     */
    private static String decryptSite46(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(47, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(47, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 48; text before the placeholder name.
     */
    private static String decryptSite47(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(48, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(48, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 49; text before the player name.
     */
    private static String decryptSite48(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(49, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(49, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 50; text before the formatted time.
     */
    private static String decryptSite49(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(50, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(50, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 51; closing text of that slow warning.
     */
    private static String decryptSite50(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(51, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(51, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 52; opening of runListener's error line, before the placeholder name.
     */
    private static String decryptSite51(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(52, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 53; text before the player name.
     */
    private static String decryptSite52(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(53, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(53, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 54; text before the expansion name.
     */
    private static String decryptSite53(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(54, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(54, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 55, the last of the 56 cells; closing text of runListener's error line.
     */
    private static String decryptSite54(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(55, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(55, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    static {
        // Order matters here: both arrays must exist before initEncryptedStrings fills encrypted,
        // and encrypted must be filled before decryptSite0 reads from it for the pattern; an
        // exception anywhere in this block fails class initialization.
        decrypted = new String[55];
        encrypted = new String[55];
        initEncryptedStrings();
        // The first decryption happens here, so cells 0 and 1 are linked during class
        // initialization.
        PLACEHOLDER_PATTERN = Pattern.compile(decryptSite0(27 >>> 63 | 27 << -63,
                Long.reverse(8704548096033598695L) ^ Long.reverse(-3170534137668829184L)));
        // Fixed size of three; dispatchToAll calls them in index order, so DefaultMessageListener
        // sees each event first.
        handlers = new MessageHandler[3];
        handlers[0] = DefaultMessageListener.INSTANCE;
        handlers[1] = new CapsLockFilter();
        handlers[2] = new MessageFilter2();
        // Two entries, called in index order at the very end of dispatchToAll.
        publicHandlers = new MessageHandler[2];
        publicHandlers[0] = new PrivateMessageListener();
        publicHandlers[1] = new ChatMessageFilter();
    }

    /**
     * Fills encrypted for all 55 indices and sets keySeed; any throwable is rethrown unchecked,
     * which aborts class initialization.
     */
    private static void initEncryptedStrings() {
        try {
            // Stored in the static field; the key below is derived from it.
            keySeed = -1786444333509823714L;
            long key = keySeed ^ 0x686ecc41a7c7fbd0L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));
            for (int position = 1; position < 8; ++position) {
                keyBytes[position] = (byte) ((int) (key << position * 8 >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            // With stages at 1 the loop runs once, with stage 0, so case 0 alone assigns the
            // table, covering indices 0 through 54.
            int stages = 1;

            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        // Each entry comes from a decoder call with fixed arguments; a later reads
                        // it back by index.
                        encrypted[0] = StringDecoder10Helper3.decodeFifth("", (byte) 96, 69);
                        encrypted[1] = ByteStringDecoderB.decodeSecond("", (byte) 96, 66);
                        encrypted[2] = StringDecoderG.decodeFifth("", (byte) 96, 69);
                        encrypted[3] = StringDecoderA.decodeSixth("", (byte) 96, 70);
                        encrypted[4] = StringDecoderH.decodeFirst("", (byte) 96, 65);
                        encrypted[5] = ByteStringDecoderA.decodeSixth("", (byte) 96, 70);
                        encrypted[6] = DecoderSeven.decodeSixth("", (byte) 96, 70);
                        encrypted[7] = ByteStringDecoderE.decodeThird("", (byte) 96, 67);
                        encrypted[8] = StringDecoderH.decodeThird("", (byte) 96, 67);
                        encrypted[9] = StringDecoderThirteen.decodeFifth("", (byte) 96, 69);
                        encrypted[10] = StringDecoderE2.decodeThird("", (byte) 96, 67);
                        encrypted[11] = ChatStringDecoderB.decodeSecond("", (byte) 96, 66);
                        encrypted[12] = StringDecoder13Helper.decodeFirst("", (byte) 96, 65);
                        encrypted[13] = XorStringDecoder.decodeThird("", (byte) 96, 67);
                        encrypted[14] = DecoderSeven.decodeThird("", (byte) 96, 67);
                        encrypted[15] = ErrorMessages.decodeFourth("", (byte) 96, 68);
                        encrypted[16] = ByteStringDecoderE.decodeFourth("", (byte) 96, 68);
                        encrypted[17] = StringDecoder10Helper3.decodeSecond("", (byte) 96, 66);
                        encrypted[18] = DecoderSeven.decodeThird("", (byte) 96, 67);
                        encrypted[19] = ByteStringDecoder.decodeFirst("", (byte) 96, 65);
                        encrypted[20] = StringDecoderE3.decodeFifth("", (byte) 96, 69);
                        encrypted[21] = StringDecoderEHelper.decodeSecond("", (byte) 96, 66);
                        encrypted[22] = StringDecoderA.decodeSecond("", (byte) 96, 66);
                        encrypted[23] = StringDecoder22.decodeSixth("", (byte) 96, 70);
                        encrypted[24] = ChatCommands.decodeSixth("", (byte) 96, 70);
                        encrypted[25] = StringDecoderC.decodeFirst("", (byte) 96, 65);
                        encrypted[26] = StringDecoderThirteen.decodeFifth("", (byte) 96, 69);
                        encrypted[27] = StringDecoderG.decodeFourth("", (byte) 96, 68);
                        encrypted[28] = LookupMessages.decodeSixth("", (byte) 96, 70);
                        encrypted[29] = ByteStringDecoderF.decodeThird("", (byte) 96, 67);
                        encrypted[30] = StringDecoderThirteen.decodeSecond("", (byte) 96, 66);
                        encrypted[31] = StringDecoderC.decodeFifth("", (byte) 96, 69);
                        encrypted[32] = ObfuscatedStringsHelper.decodeFourth("", (byte) 96, 68);
                        encrypted[33] = StringDecoderE2.decodeSecond("", (byte) 96, 66);
                        encrypted[34] = StringDecoder22.decodeFourth("", (byte) 96, 68);
                        encrypted[35] = ChatCommands.decodeThird("", (byte) 96, 67);
                        encrypted[36] = MaskStringDecoder.decodeSixth("", (byte) 96, 70);
                        encrypted[37] = ByteStringDecoderF.decodeSecond("", (byte) 96, 66);
                        encrypted[38] = Base64Decoder.decodeThird("", (byte) 96, 67);
                        encrypted[39] = StringDecoderThirteen.decodeSixth("", (byte) 96, 70);
                        encrypted[40] = StringDecoderH.decodeThird("", (byte) 96, 67);
                        encrypted[41] = DecoderSeven.decodeSixth("", (byte) 96, 70);
                        encrypted[42] = StringDecoder13Helper.decodeSixth("", (byte) 96, 70);
                        encrypted[43] = ObfuscatedStringsHelper.decodeThird("", (byte) 96, 67);
                        encrypted[44] = StringDecoderThirteen.decodeFirst("", (byte) 96, 65);
                        encrypted[45] = ChatMotd.decodeSecond("", (byte) 96, 66);
                        encrypted[46] = ObfuscatedStringsHelper.decodeFifth("", (byte) 96, 69);
                        encrypted[47] = StringDecoderH.decodeFirst("", (byte) 96, 65);
                        encrypted[48] = Base64Decoder.decodeSecond("", (byte) 96, 66);
                        encrypted[49] = StringDecoder22.decodeFifth("", (byte) 96, 69);
                        encrypted[50] = LookupMessages.decodeFourth("", (byte) 96, 68);
                        encrypted[51] = ChatCommands.decodeSixth("", (byte) 96, 70);
                        encrypted[52] = StringDecoderC.decodeThird("", (byte) 96, 67);
                        encrypted[53] = BaseComponentDecoder.decodeSecond("", (byte) 96, 66);
                        encrypted[54] = StringDecoderG.decodeThird("", (byte) 96, 67);
                        break;
                    case 1:
                        encrypted[0] = ChatStringsC.decodeSecond("", (byte) 96, 66);
                        encrypted[1] = BaseComponentDecoder.decodeFirst("", (byte) 96, 65);
                        encrypted[2] = StringDecoderH.decodeThird("", (byte) 96, 67);
                        encrypted[3] = ByteStringDecoderF.decodeThird("", (byte) 96, 67);
                        encrypted[4] = StringDecoder10Helper3.decodeThird("", (byte) 96, 67);
                        encrypted[5] = StringDecoderH.decodeSixth("", (byte) 96, 70);
                        encrypted[6] = ObfuscatedStringsHelper.decodeFifth("", (byte) 96, 69);
                        encrypted[7] = ByteStringDecoderA.decodeSixth("", (byte) 96, 70);
                        encrypted[8] = ChatStringDecoderH.decodeFirst("", (byte) 96, 65);
                        encrypted[9] = ChatStringDecoderB.decodeFourth("", (byte) 96, 68);
                        encrypted[10] = StringDecoderA.decodeThird("", (byte) 96, 67);
                        encrypted[11] = ChatStringsC.decodeSixth("", (byte) 96, 70);
                        encrypted[12] = ByteStringDecoderE.decodeSecond("", (byte) 96, 66);
                        encrypted[13] = StringDecoderH.decodeSecond("", (byte) 96, 66);
                        encrypted[14] = StringDecoderH.decodeFirst("", (byte) 96, 65);
                        encrypted[15] = ByteStringDecoderA.decodeFifth("", (byte) 96, 69);
                        encrypted[16] = StringDecoder13Helper.decodeFifth("", (byte) 96, 69);
                        encrypted[17] = StringDecoderC.decodeFirst("", (byte) 96, 65);
                        encrypted[18] = ByteStringDecoderE.decodeThird("", (byte) 96, 67);
                        encrypted[19] = StringDecoder13Helper.decodeFifth("", (byte) 96, 69);
                        encrypted[20] = StringDecoderG.decodeSecond("", (byte) 96, 66);
                        encrypted[21] = ByteStringDecoderF.decodeThird("", (byte) 96, 67);
                        encrypted[22] = LookupMessages.decodeSecond("", (byte) 96, 66);
                        encrypted[23] = ChatMotd.decodeFifth("", (byte) 96, 69);
                        encrypted[24] = StringDecoderE3.decodeFourth("", (byte) 96, 68);
                        encrypted[25] = Base64Decoder.decodeSecond("", (byte) 96, 66);
                        encrypted[26] = StringDecoderH.decodeThird("", (byte) 96, 67);
                        encrypted[27] = ByteStringDecoderF.decodeFifth("", (byte) 96, 69);
                        encrypted[28] = ChatStringDecoderB.decodeFourth("", (byte) 96, 68);
                        encrypted[29] = StringDecoderH.decodeFifth("", (byte) 96, 69);
                        encrypted[30] = StringDecoder10Helper3.decodeFifth("", (byte) 96, 69);
                        encrypted[31] = ByteStringDecoderF.decodeSecond("", (byte) 96, 66);
                        encrypted[32] = Base64Decoder.decodeSecond("", (byte) 96, 66);
                        encrypted[33] = ByteStringDecoderB.decodeSixth("", (byte) 96, 70);
                        encrypted[34] = ChatStringsC.decodeFifth("", (byte) 96, 69);
                        encrypted[35] = LookupMessages.decodeFourth("", (byte) 96, 68);
                        encrypted[36] = StringDecoder10Helper3.decodeFirst("", (byte) 96, 65);
                        encrypted[37] = StringDecoderH.decodeSecond("", (byte) 96, 66);
                        encrypted[38] = ChatStringDecoderB.decodeSecond("", (byte) 96, 66);
                        encrypted[39] = StringDecoderE2.decodeSecond("", (byte) 96, 66);
                        encrypted[40] = ObfuscatedStringsHelper.decodeSecond("", (byte) 96, 66);
                        encrypted[41] = ByteStringDecoderE.decodeSixth("", (byte) 96, 70);
                        encrypted[42] = ChatCommands.decodeSixth("", (byte) 96, 70);
                        encrypted[43] = StringDecoderE3.decodeFirst("", (byte) 96, 65);
                        encrypted[44] = ChatMotd.decodeFirst("", (byte) 96, 65);
                        encrypted[45] = StringDecoderE3.decodeThird("", (byte) 96, 67);
                        encrypted[46] = LookupMessages.decodeThird("", (byte) 96, 67);
                        encrypted[47] = StringDecoderA.decodeSecond("", (byte) 96, 66);
                        encrypted[48] = StringDecoderE2.decodeFirst("", (byte) 96, 65);
                        encrypted[49] = ErrorMessages.decodeSixth("", (byte) 96, 70);
                        encrypted[50] = ChatMotd.decodeFirst("", (byte) 96, 65);
                        encrypted[51] = ChatStringDecoderH.decodeSixth("", (byte) 96, 70);
                        encrypted[52] = ChatStringDecoderB.decodeFifth("", (byte) 96, 69);
                        encrypted[53] = StringDecoderEHelper.decodeThird("", (byte) 96, 67);
                        encrypted[54] = DecoderSeven.decodeFourth("", (byte) 96, 68);
                        break;
                    case 2:
                        encrypted[0] = XorStringDecoder.decodeThird("", (byte) 96, 67);
                        break;
                    case 4:
                        encrypted[0] = ErrorMessages.decodeFifth("", (byte) 96, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // throw rethrow(...) reports the original throwable without wrapping it.
            throw rethrow(thrown);
        }
    }

    // Caches each resolved call site or the linkage error it failed with
    private static final class CallSiteCache {
        /**
         * One cell per lazily linked value: cell 0 for decryptSite0, cell 1 for the bootstrap
         * handle, and cell k + 1 for decryptSite k with k from 1 to 54, hence 56 cells. Atomic
         * reads and compare-and-set make the first published result visible to every thread.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(56);
        /**
         * The linked object, a CallSite or a MethodHandle, or null when linking failed.
         */
        final Object value;
        /**
         * Non-null when linking failed; get rethrows it.
         */
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result only if the cell is still empty, then returns what the cell holds, so
         * a thread that loses a race gets the winner's result and its own is dropped.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, (CallSiteCache) null, new CallSiteCache(value, error));
            return (CallSiteCache) cells.get(cell);
        }

        /**
         * Either returns the value or throws the stored error; callers cast the value to the type
         * they stored.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with args (lookup, name, type) and accepts only a CallSite whose
         * target type equals the requested type args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // A non-CallSite result is rejected with ClassCastException, which the catch below
                // wraps in BootstrapMethodError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    // Checking the type here makes a mismatch fail at link time and be cached,
                    // instead of failing inside invokeExact on every call.
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error error) {
                // Errors, LinkageErrors among them, pass through unchanged so the caller can cache
                // them.
                throw error;
            } catch (Throwable thrown) {
                // Everything else becomes a BootstrapMethodError, itself a LinkageError, so the
                // decryptSite catch caches it too.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the LinkageError a JVM link would raise: the
         * cause itself if it already is one, else IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError by exception type, else IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            } else {
                LinkageError out = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException) {
                    out = new IllegalAccessError(cause.getMessage());
                }

                if (cause instanceof NoSuchMethodException) {
                    out = new NoSuchMethodError(cause.getMessage());
                }

                if (cause instanceof NoSuchFieldException) {
                    out = new NoSuchFieldError(cause.getMessage());
                }

                // The reflective exception's own cause is preferred as the new error's cause,
                // falling back to the reflective exception itself.
                out.initCause(cause.getCause() == null ? cause : cause.getCause());
                return out;
            }
        }

        /**
         * Same unchecked rethrow as the outer rethrow; the decryptSite methods write throw pass(x)
         * so the compiler sees the method end there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
            throw (T) value;
        }
    }
}
