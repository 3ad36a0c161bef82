/*
 * Routes chat message events through a fixed chain of listeners, and expands placeholders in chat
 * text for a player using per-instance registries that register() and addPlaceholder() fill. Each
 * of the four on...Message entry points tags its event with a type number from 0 to 3 and a label.
 * notifyListeners then runs the static built-in handlers, the registered ChatHooks, the other
 * registered listeners and the static trailing handlers in that order, and dispatch casts the
 * event by that number. replacePlaceholders rewrites each pattern match through a registered
 * StringSource or the formatter set, then passes the whole text through every ChatHook, logging
 * slow or failing steps. The log and exception texts in these methods come from string accessors
 * that link a call site once per CallSiteLinkage slot and invoke it with an int index and a long
 * key. Separately, `a` produces text by decrypting Base64 entries of encryptedStrings, which the
 * static initializer fills after sizing both string arrays.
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * This class is responsible for properly dispatching event messages
 * to all events and sub-events.
 */
public final class MessageDispatcher {

    /**
     * Base64 cipher texts, one per index, filled once by initEncryptedStrings; `a` reads an entry
     * only when its cached plain text is still missing.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache parallel to encryptedStrings: slot i stays null until `a` first decrypts
     * index i, and later calls return the stored text without decrypting again.
     */
    private static final String[] decryptedStrings;
    /**
     * Set inside initEncryptedStrings and XORed with a fixed constant there to form the 64-bit
     * value whose eight bytes build the key spec.
     */
    private static long keySeed;

    /**
     * Each message fragment is addressed by an ...Index int and a ...Key long handed to a string
     * accessor. A ...KeyMask partner is XORed into its key at the call, and an ...IndexMask
     * partner is ANDed into its index; every IndexMask evaluates to -1, so that AND leaves the
     * index unchanged.
     */
    private static long listenerErrorNameKey;
    private static long formatterErrorPlayerKey;
    private static int registerErrorEndIndex;
    private static int publicLabelIndex;
    private static long privateSeparatorKeyMask;
    private static long registerErrorStartKeyMask;
    private static long timingsEventKey;
    private static int privateSeparatorIndex;
    /**
     * Digits after the decimal point in the slow-formatter warning; the static block sets it to 2.
     */
    private static int slowFormatterDecimals;
    private static long privateLabelKey;
    private static long unsupportedEventTypeClassKey;
    private static int formatterErrorStartIndex;
    private static int proxyPrivateLabelIndex;
    private static long listenerErrorEndKeyMask;
    private static long nullPlaceholderNameMessageKey;
    /**
     * Evaluates to Integer.reverse(-1) = -1, so ANDing it into slowHookMessageIndex changes
     * nothing.
     */
    private static int slowHookMessageIndexMask;
    private static long listenerErrorStartKeyMask;
    private static long trailingErrorStartKey;
    private static int slowFormatterEndIndex;
    private static long builtInErrorMiddleKeyMask;
    private static int trailingErrorStartIndex;
    private static int hookErrorStartIndex;
    private static int nullRemoveNameMessageIndex;
    private static long slowHookTimeKeyMask;
    /**
     * Type number passed to dispatch for private messages; it evaluates to 2, which selects
     * onPrivateMessage.
     */
    private static int privateType;
    /**
     * Length of encryptedStrings, computed as 54 in the static block; initEncryptedStrings writes
     * slots 0 through 53.
     */
    private static int encryptedCount;
    private static long slowFormatterPlaceholderKey;
    private static long formatterErrorNameKey;
    private static long registeringStartKey;
    private static long proxyPrivateLabelKeyMask;
    private static int formatterErrorEndIndex;
    private static long slowFormatterEndKey;
    private static long unsupportedTypeMessageKey;
    /**
     * Type number for proxy private messages; Integer.reverse(0xC0000000) is 3, the dispatch case
     * that calls onProxyPrivateMessage.
     */
    private static int proxyPrivateType;
    private static long proxyPrivateLabelKey;
    /**
     * Nonzero means an exception in a built-in handler marks the event cancelled; the static block
     * sets it to 1.
     */
    private static int cancelOnBuiltInError;
    private static long hookErrorEndKeyMask;
    private static long listenerErrorClassKeyMask;
    private static int registeringEndIndex;
    private static int hookReplaceErrorEndIndex;
    private static long listenerErrorClassKey;
    private static int nullIdMessageIndex;
    private static int listenerErrorEndIndex;
    /**
     * Integer.reverse(0) is 0, so the null-object message for register() uses index 0.
     */
    private static int nullObjectMessageIndex = Integer.reverse(0);
    private static long hookErrorStartKey;
    private static long hookErrorMiddleKeyMask;
    private static long registeringEndKeyMask;
    /**
     * Characters dropped from the start of each match before lookup;
     * Integer.reverse(Integer.MIN_VALUE) makes it 1.
     */
    private static int placeholderPrefixLength;
    /**
     * Key for the null-object message in register(); it is passed unmasked.
     */
    private static long nullObjectMessageKey = Long.reverse(-7260696144562875314L);
    private static long hookErrorMiddleKey;
    private static int slowFormatterTimeIndex;
    /**
     * Type number for proxy public messages; the static block sets it to 1, matching the dispatch
     * case for onProxyPublicMessage.
     */
    private static int proxyPublicType;
    private static long nullPlayerMessageKey;
    /**
     * Rotates 2^29 right by 29, because shift distances use only their low five bits (253 & 31 =
     * 29, and -253 & 31 = 3 sends the left term past bit 31 to 0), giving index 1.
     */
    private static int missingNameMessageIndex = 536870912 >>> 253 | 536870912 << -253;
    private static int unsupportedTypeMessageIndex;
    private static int nullSourceMessageIndex;
    private static long trailingErrorEndKeyMask;
    private static long builtInErrorStartKeyMask;
    private static int slowHookStartIndex;
    private static int listenerErrorStartIndex;
    private static long unsupportedEventTypeStartKey;
    private static int trailingErrorMiddleIndex;
    private static int formatterErrorNameIndex;
    private static int slowFormatterPlayerIndex;
    private static long slowFormatterTimeKeyMask;
    /**
     * Milliseconds a ChatHook may take in replacePlaceholders before a slow warning is logged; its
     * bit pattern decodes to 50.0.
     */
    private static double slowHookThreshold;
    private static long hookErrorEndKey;
    /**
     * A rotation of all ones is still all ones, so this mask is -1 and leaves
     * nullPlayerMessageIndex unchanged.
     */
    private static int nullPlayerMessageIndexMask;
    private static int timingsStartIndex;
    private static int registeringStartIndex;
    private static long listenerErrorStartKey;
    private static long timingsEndKeyMask;
    private static long timingsStartKey;
    private static int timingsEndIndex;
    private static long trailingErrorEndKey;
    private static int unsupportedEventTypeClassIndexMask;
    private static int slowHookStartIndexMask;
    private static long nullIdMessageKey;
    private static int formatterErrorNameIndexMask;
    private static int slowHookTimeIndex;
    private static int trailingErrorEndIndex;
    private static long slowHookPlayerKey;
    /**
     * Digits after the decimal point when the slow-hook time is formatted; the static block sets
     * it to 2.
     */
    private static int slowHookDecimals;
    private static int formatterErrorPlayerIndex;
    private static long slowFormatterEndKeyMask;
    private static int unsupportedEventTypeStartIndex;
    private static long slowHookStartKey;
    private static int builtInErrorStartIndex;
    private static long builtInErrorStartKey;
    private static long listenerErrorEndKey;
    private static long slowFormatterStartKey;
    private static long nullRemoveNameMessageKey;
    private static int unsupportedEventTypeClassIndex;
    /**
     * Type number for public messages; Integer.reverse(0) is 0, the dispatch case that calls
     * onPublicMessage.
     */
    private static int publicType;
    private static int missingResultEndIndex;
    private static long privateSeparatorKey;
    /**
     * Characters dropped from the end of each match before the placeholder lookup; it evaluates to
     * 1.
     */
    private static int placeholderSuffixLength;
    private static int nullPlayerMessageIndex;
    private static int trailingErrorStartIndexMask;
    private static int proxyPublicLabelIndex;
    private static int nullIdMessageIndexMask;
    private static long builtInErrorMiddleKey;
    private static long trailingErrorMiddleKey;
    private static int builtInErrorMiddleIndex;
    private static long registerErrorStartKey;
    private static long hookErrorStartKeyMask;
    private static long unsupportedEventTypeStartKeyMask;
    private static long publicLabelKeyMask;
    private static long proxyPublicLabelKey;
    private static long slowHookEndKey;
    private static long hookReplaceErrorStartKey;
    private static long slowFormatterTimeKey;
    private static int builtInErrorEndIndex;
    private static long nullSourceMessageKey;
    private static long hookReplaceErrorEndKey;
    private static long registerErrorEndKey;
    private static int hookErrorMiddleIndex;
    private static long nullTextMessageKey;
    private static long slowFormatterPlayerKey;
    private static long missingNameMessageKey = Long.reverse(3115597396898747470L);
    private static long slowHookMessageKey;
    private static int timingsEventIndex;
    private static long slowFormatterPlaceholderKeyMask;
    private static int slowHookPlayerIndex;
    private static long formatterErrorStartKey;
    private static int registerErrorStartIndex;
    private static long slowHookPlayerKeyMask;
    private static long nullPlaceholderNameMessageKeyMask;
    private static long nullTextMessageKeyMask;
    private static int slowFormatterPlaceholderIndex;
    private static long slowFormatterPlayerKeyMask;
    private static int privateLabelIndexMask;
    private static long builtInErrorEndKey;
    private static long formatterErrorEndKey;
    /**
     * Shared key mask; the static block assigns this same reversed constant to every ...KeyMask
     * field.
     */
    private static long missingNameMessageKeyMask = Long.reverse(-5764607523034234880L);
    private static int listenerErrorClassIndex;
    /**
     * Length of decryptedStrings, computed as 54 so it lines up index for index with
     * encryptedStrings.
     */
    private static int decryptedCount;
    /**
     * Millisecond limit above which expand() logs a slow formatter; it evaluates to 50.0, like
     * slowHookThreshold.
     */
    private static double slowFormatterThreshold;
    private static long timingsEndKey;
    private static long registeringEndKey;
    private static long missingResultStartKeyMask;
    private static int privateLabelIndex;
    /**
     * Nonzero means an exception in a trailing handler marks the event cancelled; it is set to 1.
     */
    private static int cancelOnTrailingError;
    /**
     * A match must be longer than this, 2 characters, or stripping one prefix and one suffix
     * character would leave nothing to look up.
     */
    private static int minPlaceholderLength;
    private static long builtInErrorEndKeyMask;
    private static long publicLabelKey;
    private static int slowHookMessageIndex;
    private static int timingsEventIndexMask;
    private static int slowHookEndIndex;
    private static long missingResultEndKey;
    private static int hookErrorEndIndex;
    private static long missingResultStartKey;
    private static int listenerErrorNameIndex;
    private static int hookReplaceErrorStartIndex;
    private static int slowFormatterStartIndex;
    private static long slowHookTimeKey;
    private static int nullPlaceholderNameMessageIndex;
    private static int nullTextMessageIndex;
    private static int missingResultStartIndex;

    /**
     * Both slow thresholds computed in the static block come out to this same 50.0.
     */
    public static final double DEFAULT_THRESHOLD = 50.0;

    // init handlers
    private static final ChatEventListener[] eventHandlers;
    /**
     * Handlers run after every other listener for each event. Like eventHandlers, this array is
     * static, so every dispatcher instance shares these objects.
     */
    private static final ChatEventListener[] privateHandlers;

    /**
     * Passed as the second argument to every handler callback in dispatch.
     */
    private final nChat plugin;
    /**
     * Placeholder registry keyed by lowercased name. The LinkedHashMap keeps insertion order, and
     * a later put under the same lowercased key replaces the earlier source.
     */
    private final HashMap<String, StringSource> placeholders = new LinkedHashMap<>();
    /**
     * Formatters tried, in registration order, for matches that have no StringSource entry; the
     * LinkedHashSet drops equal duplicates.
     */
    private final Set<PlayerMessageFormatter> expanders = new LinkedHashSet<>();
    /**
     * Registered ChatEventListeners. notifyListeners skips any that are also ChatHooks, because
     * those already ran in the hook loop.
     */
    private final Set<ChatEventListener> handlers = new LinkedHashSet<>();
    /**
     * Registered ChatHooks. In replacePlaceholders they rewrite the whole message in sequence, and
     * in notifyListeners they receive each event before the ordinary listeners.
     */
    private final Set<ChatHook> subExpanders = new LinkedHashSet<>();

    static {
        // Index fields use two equivalent idioms, Integer.reverse(x) and the rotate-right form x
        // >>> n | x << -n (where ~n + 1 equals -n). A trailing & ~0 ANDs with all ones and changes
        // nothing. For example, Integer.reverse(2^30) is 2, so registeringStartIndex is 2.
        registeringStartIndex = Integer.reverse(1073741824);
        registeringStartKey = Long.reverse(-7260696144562875314L);
        registeringEndIndex = Integer.reverse(-1073741824);
        registeringEndKey = Long.reverse(3115597396898747470L);
        registeringEndKeyMask = Long.reverse(-5764607523034234880L);
        // 4096 >>> (42 & 31 = 10) gives 4, and 4096 << (-42 & 31 = 22) overflows to 0, so the
        // unsupported-type message uses index 4.
        unsupportedTypeMessageIndex = (4096 >>> 42 | 4096 << ~42 + 1) & ~0;
        unsupportedTypeMessageKey = Long.reverse(-7260696144562875314L);
        registerErrorStartIndex = Integer.reverse(-1610612736);
        registerErrorStartKey = Long.reverse(3115597396898747470L);
        registerErrorStartKeyMask = Long.reverse(-5764607523034234880L);
        registerErrorEndIndex = Integer.reverse(1610612736);
        registerErrorEndKey = Long.reverse(-7260696144562875314L);
        nullIdMessageIndex = Integer.reverse(-536870912);
        // Integer.reverse(-1) is -1, so ANDing nullIdMessageIndex with this mask at the call
        // leaves it as is.
        nullIdMessageIndexMask = Integer.reverse(-1);
        nullIdMessageKey = Long.reverse(-7260696144562875314L);
        nullSourceMessageIndex = Integer.reverse(268435456);
        nullSourceMessageKey = Long.reverse(-7260696144562875314L);
        nullRemoveNameMessageIndex = (18 >>> 193 | 18 << -193) & ~0;
        nullRemoveNameMessageKey = Long.reverse(-7260696144562875314L);
        nullPlaceholderNameMessageIndex = Integer.reverse(1342177280);
        nullPlaceholderNameMessageKey = Long.reverse(3115597396898747470L);
        nullPlaceholderNameMessageKeyMask = Long.reverse(-5764607523034234880L);
        nullPlayerMessageIndex = (369098752 >>> 217 | 369098752 << -217) & ~0;
        nullPlayerMessageIndexMask = (-1 >>> 157 | -1 << ~157 + 1) & ~0;
        nullPlayerMessageKey = Long.reverse(-7260696144562875314L);
        nullTextMessageIndex = (3145728 >>> 82 | 3145728 << ~82 + 1) & ~0;
        nullTextMessageKey = Long.reverse(3115597396898747470L);
        nullTextMessageKeyMask = Long.reverse(-5764607523034234880L);
        // 2^27 >>> (58 & 31 = 26) is 2, and 2^27 << (-58 & 31 = 6) overflows to 0, so the minimum
        // is 2.
        minPlaceholderLength = 134217728 >>> 58 | 134217728 << ~58 + 1;
        // Prefix and suffix lengths both reverse Integer.MIN_VALUE (bit 31) to 1. A 6-character
        // match therefore keeps its middle 4 characters.
        placeholderPrefixLength = Integer.reverse(Integer.MIN_VALUE);
        placeholderSuffixLength = Integer.reverse(Integer.MIN_VALUE);
        missingResultStartIndex = (1744830464 >>> 123 | 1744830464 << -123) & ~0;
        missingResultStartKey = Long.reverse(3115597396898747470L);
        missingResultStartKeyMask = Long.reverse(-5764607523034234880L);
        missingResultEndIndex = 7 >>> 31 | 7 << ~31 + 1;
        missingResultEndKey = Long.reverse(-7260696144562875314L);
        hookReplaceErrorStartIndex = Integer.reverse(-268435456);
        hookReplaceErrorStartKey = Long.reverse(-7260696144562875314L);
        hookReplaceErrorEndIndex = (Integer.MIN_VALUE >>> 187 | Integer.MIN_VALUE << -187) & ~0;
        hookReplaceErrorEndKey = Long.reverse(-7260696144562875314L);
        // Long.reverse(37378) gives bits 0x4049000000000000, which as a double is 32 × 1.5625 =
        // 50.0 milliseconds.
        slowHookThreshold = Double.longBitsToDouble(Long.reverse(37378L));
        // Integer.reverse(2^30) is 2 decimal places.
        slowHookDecimals = Integer.reverse(1073741824);
        slowHookStartIndex = Integer.reverse(-2013265920);
        slowHookStartIndexMask = -1 >>> 157 | -1 << -157;
        slowHookStartKey = Long.reverse(-7260696144562875314L);
        slowHookMessageIndex = 536870913 >>> 220 | 536870913 << -220;
        slowHookMessageIndexMask = Integer.reverse(-1);
        slowHookMessageKey = Long.reverse(-7260696144562875314L);
        slowHookPlayerIndex = (152 >>> 35 | 152 << -35) & ~0;
        slowHookPlayerKey = Long.reverse(3115597396898747470L);
        slowHookPlayerKeyMask = Long.reverse(-5764607523034234880L);
        slowHookTimeIndex = Integer.reverse(671088640);
        slowHookTimeKey = Long.reverse(3115597396898747470L);
        slowHookTimeKeyMask = Long.reverse(-5764607523034234880L);
        slowHookEndIndex = Integer.reverse(-1476395008);
        slowHookEndKey = Long.reverse(-7260696144562875314L);
        slowFormatterThreshold = Double.longBitsToDouble(Long.reverse(37378L));
        // 8 >>> 2 is 2, and 8 << 30 overflows to 0, so formatter times also show 2 decimals.
        slowFormatterDecimals = (8 >>> 2 | 8 << -2) & ~0;
        slowFormatterStartIndex = (-1342177280 >>> 27 | -1342177280 << -27) & ~0;
        slowFormatterStartKey = Long.reverse(-7260696144562875314L);
        slowFormatterPlaceholderIndex = (12058624 >>> 179 | 12058624 << ~179 + 1) & ~0;
        slowFormatterPlaceholderKey = Long.reverse(3115597396898747470L);
        slowFormatterPlaceholderKeyMask = Long.reverse(-5764607523034234880L);
        slowFormatterPlayerIndex = Integer.reverse(402653184);
        slowFormatterPlayerKey = Long.reverse(3115597396898747470L);
        slowFormatterPlayerKeyMask = Long.reverse(-5764607523034234880L);
        slowFormatterTimeIndex = Integer.reverse(-1744830464);
        slowFormatterTimeKey = Long.reverse(3115597396898747470L);
        slowFormatterTimeKeyMask = Long.reverse(-5764607523034234880L);
        slowFormatterEndIndex = 54525952 >>> 149 | 54525952 << -149;
        slowFormatterEndKey = Long.reverse(3115597396898747470L);
        slowFormatterEndKeyMask = Long.reverse(-5764607523034234880L);
        formatterErrorStartIndex = 27 >>> 0 | 27 << -0;
        formatterErrorStartKey = Long.reverse(-7260696144562875314L);
        formatterErrorPlayerIndex = Integer.reverse(939524096);
        formatterErrorPlayerKey = Long.reverse(-7260696144562875314L);
        formatterErrorNameIndex = Integer.reverse(-1207959552);
        formatterErrorNameIndexMask = Integer.reverse(-1);
        formatterErrorNameKey = Long.reverse(-7260696144562875314L);
        formatterErrorEndIndex = -268435456 >>> 123 | -268435456 << ~123 + 1;
        formatterErrorEndKey = Long.reverse(-7260696144562875314L);
        // The four type numbers assigned here and below must stay 0, 1, 2 and 3 to match the cases
        // in dispatch; any other value makes dispatch throw UnsupportedOperationException for that
        // event kind.
        publicType = Integer.reverse(0);
        publicLabelIndex = Integer.reverse(-134217728);
        publicLabelKey = Long.reverse(3115597396898747470L);
        publicLabelKeyMask = Long.reverse(-5764607523034234880L);
        // Bit 31 reversed is bit 0, giving 1 for proxy public events.
        proxyPublicType = Integer.reverse(Integer.MIN_VALUE);
        proxyPublicLabelIndex = Integer.reverse(67108864);
        proxyPublicLabelKey = Long.reverse(-7260696144562875314L);
        privateSeparatorIndex = 1081344 >>> 79 | 1081344 << ~79 + 1;
        privateSeparatorKey = Long.reverse(3115597396898747470L);
        privateSeparatorKeyMask = Long.reverse(-5764607523034234880L);
        // 256 >>> 7 is 2, and 256 << 25 overflows to 0, so private events use type 2.
        privateType = (256 >>> 7 | 256 << -7) & ~0;
        privateLabelIndex = Integer.reverse(1140850688);
        privateLabelIndexMask = Integer.reverse(-1);
        privateLabelKey = Long.reverse(-7260696144562875314L);
        // 0xC0000000 reversed is 0b11, giving 3 for proxy private events.
        proxyPrivateType = Integer.reverse(-1073741824);
        proxyPrivateLabelIndex = Integer.reverse(-1006632960);
        proxyPrivateLabelKey = Long.reverse(3115597396898747470L);
        proxyPrivateLabelKeyMask = Long.reverse(-5764607523034234880L);
        // Evaluates to 1, so the built-in loop's catch calls setCancelled(true).
        cancelOnBuiltInError = Integer.reverse(Integer.MIN_VALUE);
        builtInErrorStartIndex = Integer.reverse(603979776);
        builtInErrorStartKey = Long.reverse(3115597396898747470L);
        builtInErrorStartKeyMask = Long.reverse(-5764607523034234880L);
        builtInErrorMiddleIndex = (19398656 >>> 243 | 19398656 << ~243 + 1) & ~0;
        builtInErrorMiddleKey = Long.reverse(3115597396898747470L);
        builtInErrorMiddleKeyMask = Long.reverse(-5764607523034234880L);
        builtInErrorEndIndex = 4864 >>> 135 | 4864 << ~135 + 1;
        builtInErrorEndKey = Long.reverse(3115597396898747470L);
        builtInErrorEndKeyMask = Long.reverse(-5764607523034234880L);
        hookErrorStartIndex = Integer.reverse(-469762048);
        hookErrorStartKey = Long.reverse(3115597396898747470L);
        hookErrorStartKeyMask = Long.reverse(-5764607523034234880L);
        hookErrorMiddleIndex = 160 >>> 226 | 160 << -226;
        hookErrorMiddleKey = Long.reverse(3115597396898747470L);
        hookErrorMiddleKeyMask = Long.reverse(-5764607523034234880L);
        hookErrorEndIndex = Integer.reverse(-1811939328);
        hookErrorEndKey = Long.reverse(3115597396898747470L);
        hookErrorEndKeyMask = Long.reverse(-5764607523034234880L);
        listenerErrorStartIndex = (176160768 >>> 118 | 176160768 << ~118 + 1) & ~0;
        listenerErrorStartKey = Long.reverse(3115597396898747470L);
        listenerErrorStartKeyMask = Long.reverse(-5764607523034234880L);
        listenerErrorNameIndex = Integer.reverse(-738197504);
        listenerErrorNameKey = Long.reverse(-7260696144562875314L);
        listenerErrorClassIndex = Integer.reverse(872415232);
        listenerErrorClassKey = Long.reverse(3115597396898747470L);
        listenerErrorClassKeyMask = Long.reverse(-5764607523034234880L);
        listenerErrorEndIndex = Integer.reverse(-1275068416);
        listenerErrorEndKey = Long.reverse(3115597396898747470L);
        listenerErrorEndKeyMask = Long.reverse(-5764607523034234880L);
        // Also evaluates to 1, so a failing trailing handler cancels the event too.
        cancelOnTrailingError = Integer.reverse(Integer.MIN_VALUE);
        trailingErrorStartIndex = Integer.reverse(1946157056);
        trailingErrorStartIndexMask = -1 >>> 71 | -1 << ~71 + 1;
        trailingErrorStartKey = Long.reverse(-7260696144562875314L);
        trailingErrorMiddleIndex = Integer.reverse(-201326592);
        trailingErrorMiddleKey = Long.reverse(-7260696144562875314L);
        trailingErrorEndIndex = Integer.reverse(201326592);
        trailingErrorEndKey = Long.reverse(3115597396898747470L);
        trailingErrorEndKeyMask = Long.reverse(-5764607523034234880L);
        timingsStartIndex = 98 >>> 1 | 98 << ~1 + 1;
        timingsStartKey = Long.reverse(-7260696144562875314L);
        timingsEventIndex = Integer.reverse(1275068416);
        timingsEventIndexMask = -1 >>> 187 | -1 << ~187 + 1;
        timingsEventKey = Long.reverse(-7260696144562875314L);
        timingsEndIndex = (208896 >>> 204 | 208896 << -204) & ~0;
        timingsEndKey = Long.reverse(3115597396898747470L);
        timingsEndKeyMask = Long.reverse(-5764607523034234880L);
        unsupportedEventTypeStartIndex = Integer.reverse(738197504);
        unsupportedEventTypeStartKey = Long.reverse(3115597396898747470L);
        unsupportedEventTypeStartKeyMask = Long.reverse(-5764607523034234880L);
        unsupportedEventTypeClassIndex = 868352 >>> 174 | 868352 << ~174 + 1;
        unsupportedEventTypeClassIndexMask = Integer.reverse(-1);
        unsupportedEventTypeClassKey = Long.reverse(-7260696144562875314L);
        // 0x360000 >>> 16 is 0x36 = 54, and the left-shift term overflows to 0.
        decryptedCount = 3538944 >>> 144 | 3538944 << ~144 + 1;
        // 0x1B000000 >>> 23 is also 0x36 = 54, so both arrays hold 54 strings.
        encryptedCount = (452984832 >>> 183 | 452984832 << ~183 + 1) & ~0;
        // Both arrays must exist before initEncryptedStrings writes into them; calling it any
        // earlier would fail on a null array.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Runs inside class initialization, so a failure here propagates out of the static
        // initializer and the class cannot be used.
        initEncryptedStrings();

        // init handlers
        eventHandlers = new ChatEventListener[3];
        // Built-in handlers, run first for every event in this array order. A throw from any of
        // them cancels the event but does not stop the handlers after it.
        eventHandlers[0] = ChatSpoofFilter.INSTANCE;
        eventHandlers[1] = new CapsLockFilter();
        eventHandlers[2] = new ChatMessageFilter();
        // These two run last, after every registered hook and listener has seen the event.
        privateHandlers = new ChatEventListener[2];
        privateHandlers[0] = new ChatMessageFormatter();
        privateHandlers[1] = new ChatMessageHandler();
    }

    // Resolved by name ("a") from the bootstrap method, so it keeps its short name.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's key with two fixed constants, so the same index decrypts correctly
        // only with the key its call site supplies.
        long derivedKey = key ^ 0xdL ^ 0x9af1c817eda417f4L;
        // The check-then-fill is not synchronized; two threads may both decrypt the same index,
        // and the later write replaces the earlier one.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // A new Cipher and SecretKeyFactory are obtained per uncached index; a lookup
                // failure becomes an unchecked RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MethodTypeDecoder.decodeSecond("", (byte) 3, 66));
            }
            // Splits derivedKey into 8 bytes, most significant first. Byte i is (derivedKey << 8i)
            // >>> 56; for 0x0102030405060708 this gives 01, 02, … 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(derivedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key comes from a DESKeySpec over the 8 bytes,
            // with an 8-byte IvParameterSpec.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8. An index
            // outside 0..53 throws ArrayIndexOutOfBoundsException before any of this.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        // Returned from the cache on every call, including the first.
        return decryptedStrings[index];
    }

    // Bootstrap for the string call sites; links them to the decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up the static method `a` with a method type parsed from a descriptor string.
            // It adapts that handle to the requested call-site type with asType and wraps it in a
            // MutableCallSite.
            return new MutableCallSite(lookup.findStatic(MessageDispatcher.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderF2.decodeFirst("", (byte) 28, 65), MessageDispatcher.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure is rethrown with the requested site name and type
            // in the message and the original exception as cause.
            throw new RuntimeException(BootstrapMessages.decodeFifth("", (byte) 28, 69) + name + StringDecoderF2.decodeFifth("", (byte) 28, 69) + type.toString(), e);
        }
    }

    /**
     * Only stores the plugin; the registries start empty and are filled through register() and
     * addPlaceholder().
     */
    public MessageDispatcher(nChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Private events are named "sender channel + separator + target channel" for the timings log,
     * and use type 2 so dispatch calls onPrivateMessage.
     */
    public void onPrivateMessage(PrivateMessageEvent event) {
        this.notifyListeners(event, event.getSenderChannel().getName() + privateSeparator(privateSeparatorIndex, privateSeparatorKey ^ privateSeparatorKeyMask) + event.getTargetChannel().getName(), (byte) privateType, privateLabel(privateLabelIndex & privateLabelIndexMask, privateLabelKey));
    }

    /**
     * Proxy private events are named by their single channel and use type 3.
     */
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event) {
        this.notifyListeners(event, event.getChannel().getName(), (byte) proxyPrivateType, proxyPrivateLabel(proxyPrivateLabelIndex, proxyPrivateLabelKey ^ proxyPrivateLabelKeyMask));
    }

    /**
     * Public events use type 0 with their channel name and the public label.
     */
    public void onPublicMessage(PublicMessageEvent event) {
        this.notifyListeners(event, event.getChannel().getName(), (byte) publicType, publicLabel(publicLabelIndex, publicLabelKey ^ publicLabelKeyMask));
    }

    /**
     * Proxy public events use type 1. Here the label key is passed without a mask, unlike the
     * public and private labels.
     */
    public void onProxyPublicMessage(ProxyPublicMessageEvent event) {
        this.notifyListeners(event, event.getChannel().getName(), (byte) proxyPublicType, proxyPublicLabel(proxyPublicLabelIndex, proxyPublicLabelKey));
    }

    /**
     * Returns the set of registered message formatters.
     * @return a hash set with message formatters
     */
    public Set<PlayerMessageFormatter> getExpanders() {
        // Returns the field itself, not a copy, so callers that add to or remove from it change
        // which formatters replacePlaceholders tries.
        return expanders;
    }


    /**
     * Replaces all formatting placeholders inside message using formatters from this dispatcher.
     *
     * @param player the message creator, which may use formatters
     * @param message the message to expand
     * @return the formatted message
     * @throws IllegalArgumentException if player or message is null
     */
    public String replacePlaceholders(Player player, String message) {
        // Both null checks come before the empty-text shortcut, so null arguments throw even when
        // there would be nothing to expand.
        if (player == null) {
            throw new IllegalArgumentException(nullPlayerMessage((nullPlayerMessageIndex & nullPlayerMessageIndexMask),nullPlayerMessageKey));
        }
        if (message == null) {
            throw new IllegalArgumentException(nullTextMessage(nullTextMessageIndex,nullTextMessageKey ^ nullTextMessageKeyMask));
        }

        // An empty message is returned unchanged; it never reaches the ChatHooks or their timing.
        if (message.isEmpty()) {
            return message;
        }

        // Read once before the loop. Formatters added or removed while matching do not change
        // whether the fallback branch is taken.
        boolean hasExpanders = !expanders.isEmpty();

        // expand formatted text to the message
        Matcher matcher = StringDecoder2.pattern.matcher(message);

        // The matcher walks the text as it was before any replacement, while message is rewritten.
        // Each replacement targets the matched text wherever it still occurs in the current
        // message.
        while (matcher.find()) {
            // Lowercased so lookups match the lowercased keys that register() and addPlaceholder()
            // store.
            String key = matcher.group().toLowerCase();
            // Matches of 2 characters or fewer are skipped. At length 2, stripping one character
            // from each end would leave an empty key.
            if (key.length() <= minPlaceholderLength) {
                continue;
            }

            // Drops placeholderPrefixLength (1) leading and placeholderSuffixLength (1) trailing
            // characters: a 6-character match such as "(name)" becomes "name".
            key = key.substring(placeholderPrefixLength, key.length() - placeholderSuffixLength);

            // A registered StringSource takes priority. When it exists but yields null, the
            // formatter set is not tried and the match stays in the text.
            StringSource placeholder = placeholders.get(key);
            if (placeholder != null) {
                String formattedMessage = expand(placeholder, player, key);
                // A null result means expand() caught an exception or the source returned nothing;
                // the text is left as it was.
                if (formattedMessage != null) {
                    // String.replace swaps every occurrence of the matched text, so repeated
                    // identical placeholders are filled by one call.
                    message = message.replace(matcher.group(), formattedMessage);
                }
            } else if (hasExpanders) {
                for (PlayerMessageFormatter expander : expanders) {
                    String formattedMessage = expand(expander, player, key);
                    if (formattedMessage != null) {
                        message = message.replace(matcher.group(), formattedMessage);
                    }
                }
            }
        }

        // Hooks run after placeholder matching, on the already-expanded text, and each receives
        // the output of the hook before it.
        if (!subExpanders.isEmpty()) {
            // Kept so the slow-hook warning quotes the text as it was before any hook changed it.
            String originalMessage = message;
            for (ChatHook subExpander : subExpanders) {
                // A new stopwatch per hook, so each warning reports only that hook's own time.
                Stopwatch stopwatch = new Stopwatch();
                try {
                    String formattedMessage = subExpander.replacePlaceholders(player, message);
                    // A null result is logged at info level and the previous text is kept for the
                    // next hook.
                    if (formattedMessage != null) {
                        message = formattedMessage;
                    } else ChatLogger.info(missingResultStart(missingResultStartIndex,missingResultStartKey ^ missingResultStartKeyMask) + subExpander.getName() + missingResultEnd(missingResultEndIndex,missingResultEndKey));
                } catch (Throwable e) {
                    // Any Throwable from a hook is logged with the hook's name and swallowed; the
                    // message continues unchanged to the remaining hooks.
                    ChatLogger.error(hookReplaceErrorStart(hookReplaceErrorStartIndex,hookReplaceErrorStartKey) + subExpander.getName() + hookReplaceErrorEnd(hookReplaceErrorEndIndex,hookReplaceErrorEndKey), e);
                }
                // Measured even when the hook threw, so a slow failing hook is both logged as an
                // error and warned about.
                double elapsedTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);
                // Strictly greater than the 50 ms threshold: a hook taking exactly 50.0 ms is not
                // reported.
                if (elapsedTime > slowHookThreshold) {
                    // Formats the elapsed time with slowHookDecimals (2) digits after the point
                    // for the warning.
                    String elapsedTimeString = StringCipher.formatDecimal(elapsedTime, slowHookDecimals);
                    ChatLogger.warn(slowHookStart(slowHookStartIndex&slowHookStartIndexMask,slowHookStartKey)
                            + subExpander.getName()
                            + slowHookMessage(slowHookMessageIndex&slowHookMessageIndexMask,slowHookMessageKey)
                            + originalMessage + slowHookPlayer(slowHookPlayerIndex,slowHookPlayerKey ^ slowHookPlayerKeyMask)
                            + player.getName() + slowHookTime(slowHookTimeIndex,slowHookTimeKey ^ slowHookTimeKeyMask) + elapsedTimeString + slowHookEnd(slowHookEndIndex,slowHookEndKey));
                }
            }
        }
        return message;
    }

    /**
     * Registers the provided object into this dispatcher if needed.
     * <p>
     * Possible types:
     * <ul>
     *  <li>{@link StringSource}</li>
     *  <li>{@link PlayerMessageFormatter}</li>
     *  <li>{@link ChatHook}</li>
     *  <li>{@link ChatEventListener}</li>
     * </ul>
     * Objects of any other type are logged as errors instead of being registered.
     *
     * @param object the object to register
     * @throws IllegalArgumentException if object is null or has no name
     */
    public void register(Named object) {
        // Null objects and nameless objects throw to the caller; later failures are caught and
        // only logged.
        if (object == null) {
            throw new IllegalArgumentException(nullObjectMessage(nullObjectMessageIndex,nullObjectMessageKey));
        }

        // The name is read once and reused for the debug and error logs below.
        String name = object.getName();
        if (name == null) {
            // The message ends with the canonical class name, which identifies the object when it
            // has no name.
            throw new IllegalArgumentException(missingNameMessage(missingNameMessageIndex,missingNameMessageKey ^ missingNameMessageKeyMask)
                    + object.getClass().getCanonicalName());
        }

        // Registration of GlobalTagManager objects is not announced in the debug log.
        if (!(object instanceof GlobalTagManager)) {
            ChatLogger.debug(registeringStart(registeringStartIndex,registeringStartKey) + name + registeringEnd(registeringEndIndex,registeringEndKey ^ registeringEndKeyMask));
        }

        // Everything from here on runs inside a catch-all, so an unsupported type or a failing
        // getStrings() is logged instead of thrown.
        try {
            boolean registered = false;

            // The else-if keeps a StringSource out of the formatter set, so it answers only for
            // its own listed keys.
            if (object instanceof StringSource) {
                registered = true;
                StringSource stringSource = (StringSource) object;
                // Each key is lowercased and mapped to this source, replacing any earlier source
                // under the same key. If getStrings() throws partway, the keys already put stay
                // registered.
                for (String string : stringSource.getStrings()) {
                    placeholders.put(string.toLowerCase(), stringSource);
                }
            } else if (object instanceof PlayerMessageFormatter) {
                registered = true;
                PlayerMessageFormatter playerMessageFormatter = (PlayerMessageFormatter) object;
                expanders.add(playerMessageFormatter);
            }

            // Independent ifs: one object can be a formatter, a hook and a listener at the same
            // time and land in each matching collection.
            if (object instanceof ChatHook) {
                registered = true;
                subExpanders.add((ChatHook) object);
            }

            // An object that is both a ChatHook and a ChatEventListener is stored in both sets,
            // but notifyListeners calls it only from the hook loop.
            if (object instanceof ChatEventListener) {
                registered = true;
                handlers.add((ChatEventListener) object);
            }

            // Thrown only when none of the four type checks matched. The catch below turns it into
            // a logged error, so register() does not throw for an unsupported type.
            if (!registered) throw new IllegalArgumentException(unsupportedTypeMessage(unsupportedTypeMessageIndex,unsupportedTypeMessageKey)
                    + object.getClass().getCanonicalName());
        } catch (Exception e) {
            // Logs with the object's name and the caught exception as cause; the dispatcher stays
            // in whatever state it reached before the failure.
            ChatLogger.error(registerErrorStart(registerErrorStartIndex,registerErrorStartKey ^ registerErrorStartKeyMask) + name + registerErrorEnd(registerErrorEndIndex,registerErrorEndKey), e);
        }
    }

    /**
     * Removes the placeholder registered under the provided name.
     *
     * @param name the name of the placeholder to remove
     * @throws IllegalArgumentException if name is null
     */
    public void unregister(String name) {
        // Null names throw; a name with no entry is ignored silently.
        if (name == null) {
            throw new IllegalArgumentException(nullRemoveNameMessage(nullRemoveNameMessageIndex,nullRemoveNameMessageKey));
        }

        // Removes only the placeholder entry under the lowercased name. The same object remains in
        // the formatter, hook or listener sets if it was added there.
        placeholders.remove(name.toLowerCase());
    }


    /**
     * Returns the {@link StringSource} that uses the provided name.
     *
     * @param name the name of the placeholder to get
     * @return a string source with the provided name, null if not found
     * @throws IllegalArgumentException if name is null
     */
    @Nullable
    public StringSource getPlaceholder(String name) {
        // Rejects null because toLowerCase() below needs a string.
        if (name == null) {
            throw new IllegalArgumentException(nullPlaceholderNameMessage(nullPlaceholderNameMessageIndex,nullPlaceholderNameMessageKey ^ nullPlaceholderNameMessageKeyMask));
        }

        // Case-insensitive lookup; returns null when nothing is registered under the lowercased
        // name.
        return placeholders.get(name.toLowerCase());
    }

    /**
     * Adds a placeholder to this instance.
     *
     * @param id an unique entry identifier
     * @param replacement the replacement used to replace placeholders
     * @throws IllegalArgumentException if id is null or replacement is null
     */
    public void addPlaceholder(String id, StringSource replacement) {
        // Both arguments are checked before the put, so a failed call leaves the map untouched.
        if (id == null) {
            throw new IllegalArgumentException(nullIdMessage(nullIdMessageIndex & nullIdMessageIndexMask,nullIdMessageKey));
        }
        if (replacement == null) {
            throw new IllegalArgumentException(nullSourceMessage(nullSourceMessageIndex,nullSourceMessageKey));
        }
        // Stored under the lowercased id, replacing any source already registered there.
        placeholders.put(id.toLowerCase(), replacement);
    }


    /**
     * Expands message using the given {@link PlayerMessageFormatter}.
     * Slow formatters are logged.
     *
     * @param formatter the formatter to use
     * @param player the player who will deliver the message
     * @param message the message to expand
     * @return the formatter output, null in case of unexpected errors
     */
    @Nullable
    public String expand(PlayerMessageFormatter formatter, Player player, String message) {
        // The catch covers the formatter call and the timing log, so any Throwable from either
        // yields null to the caller.
        try {
            // Started just before format() so the measured time covers only the formatter call.
            Stopwatch stopWatch = new Stopwatch();
            String processedString = formatter.format(player, message);
            double elapsedTime = stopWatch.elapsed(TimeUnit.MILLISECONDS);
            // Strictly greater than 50.0 ms triggers the warning, which names the formatter, the
            // key, the player and the time.
            if (elapsedTime > slowFormatterThreshold) {
                // The time is shown with slowFormatterDecimals (2) digits after the decimal point.
                String elapsedTimeString = StringCipher.formatDecimal(elapsedTime, slowFormatterDecimals);
                ChatLogger.warn(slowFormatterStart(slowFormatterStartIndex,slowFormatterStartKey)
                        + formatter.getName()
                        + slowFormatterPlaceholder(slowFormatterPlaceholderIndex,slowFormatterPlaceholderKey ^ slowFormatterPlaceholderKeyMask)
                        + message + slowFormatterPlayer(slowFormatterPlayerIndex,slowFormatterPlayerKey ^ slowFormatterPlayerKeyMask) + player.getName() + slowFormatterTime(slowFormatterTimeIndex,slowFormatterTimeKey ^ slowFormatterTimeKeyMask) + elapsedTimeString + slowFormatterEnd(slowFormatterEndIndex,slowFormatterEndKey ^ slowFormatterEndKeyMask));
            }
            return processedString;
        } catch (Throwable e) {
            // The error log reads player.getName(), so a null player makes this logging itself
            // throw.
            ChatLogger.error(formatterErrorStart(formatterErrorStartIndex,formatterErrorStartKey) + message + formatterErrorPlayer(formatterErrorPlayerIndex,formatterErrorPlayerKey) + player.getName() + formatterErrorName(formatterErrorNameIndex&formatterErrorNameIndexMask,formatterErrorNameKey) + formatter.getName() + formatterErrorEnd(formatterErrorEndIndex,formatterErrorEndKey), e);
            // Null tells replacePlaceholders to leave the matched text in place.
            return null;
        }
    }

    /**
     * Notify handlers about the event and, in debug mode, let {@link ChatLogger}
     * log the handlers' timing data.
     *
     * @param event the event to deliver
     * @param eventName the name of the channel (used only for log message)
     */
    private void notifyListeners(MessageEvent<?> event, String eventName, byte eventValue, String eventLog) {
        // Capacity is the sum of all four collections. Listeners that are also hooks are counted
        // twice here but timed only once.
        Timings eventTimings = new Timings(eventHandlers.length + subExpanders.size() + handlers.size() + privateHandlers.length);

        // Stage one: static built-in handlers. A throw from one cancels the event and is logged,
        // but the loop continues with the next handler.
        for (ChatEventListener handler : eventHandlers) {
            eventTimings.start();
            try {
                this.dispatch(event, handler, eventValue);
            } catch (Throwable e) {
                // cancelOnBuiltInError is 1, so this sets cancelled to true. Cancelling does not
                // stop the remaining stages from running.
                event.setCancelled(cancelOnBuiltInError != 0);
                ChatLogger.error(builtInErrorStart(builtInErrorStartIndex,builtInErrorStartKey ^ builtInErrorStartKeyMask) + eventLog + builtInErrorMiddle(builtInErrorMiddleIndex,builtInErrorMiddleKey ^ builtInErrorMiddleKeyMask) + handler.getName() + builtInErrorEnd(builtInErrorEndIndex,builtInErrorEndKey ^ builtInErrorEndKeyMask), e);
            } finally {
                // In finally, so the handler is timed whether it returned or threw.
                eventTimings.stop(handler.getName());
            }
        }

        // Stage two: registered ChatHooks, each dispatched as a ChatEventListener. Their failures
        // are logged without cancelling the event.
        for (ChatHook subExpander : subExpanders) {
            eventTimings.start();
            try {
                this.dispatch(event, subExpander, eventValue);
            } catch (Throwable e) {
                ChatLogger.error(hookErrorStart(hookErrorStartIndex,hookErrorStartKey ^ hookErrorStartKeyMask) + eventLog + hookErrorMiddle(hookErrorMiddleIndex,hookErrorMiddleKey ^ hookErrorMiddleKeyMask) + subExpander.getName() + hookErrorEnd(hookErrorEndIndex,hookErrorEndKey ^ hookErrorEndKeyMask), e);
            } finally {
                eventTimings.stop(subExpander.getName());
            }
        }

        // Stage three: ordinary registered listeners. Their failures are logged with the handler's
        // class name as well, and do not cancel the event.
        for (ChatEventListener handler : handlers) {
            // Skipped here because the hook loop above already delivered the event to this object.
            if (handler instanceof ChatHook) continue;

            eventTimings.start();
            try {
                this.dispatch(event, handler, eventValue);
            } catch (Throwable e) {
                ChatLogger.error(listenerErrorStart(listenerErrorStartIndex,listenerErrorStartKey ^ listenerErrorStartKeyMask)
                        + eventLog
                        + listenerErrorName(listenerErrorNameIndex,listenerErrorNameKey)
                        + handler.getName()
                        + listenerErrorClass(listenerErrorClassIndex,listenerErrorClassKey ^ listenerErrorClassKeyMask)
                        + handler.getClass().getCanonicalName()
                        + listenerErrorEnd(listenerErrorEndIndex,listenerErrorEndKey ^ listenerErrorEndKeyMask), e);
            } finally {
                eventTimings.stop(handler.getName());
            }
        }

        // Stage four: the static trailing handlers, which see the event after every registered
        // hook and listener.
        for (ChatEventListener handler : privateHandlers) {
            eventTimings.start();
            try {
                this.dispatch(event, handler, eventValue);
            } catch (Throwable e) {
                // cancelOnTrailingError is 1, so a failing trailing handler also marks the event
                // cancelled.
                event.setCancelled(cancelOnTrailingError != 0);
                ChatLogger.error(trailingErrorStart(trailingErrorStartIndex & trailingErrorStartIndexMask,trailingErrorStartKey) + eventLog + trailingErrorMiddle(trailingErrorMiddleIndex,trailingErrorMiddleKey) + handler.getName() + trailingErrorEnd(trailingErrorEndIndex,trailingErrorEndKey ^ trailingErrorEndKeyMask), e);
            } finally {
                eventTimings.stop(handler.getName());
            }
        }

        // Timings are collected for every event, but they are written out only in debug mode,
        // using eventName and the event's simple class name.
        boolean debug = ChatLogger.isDebug();
        if (debug) {
            ChatLogger.debug(timingsStart(timingsStartIndex,timingsStartKey) + eventName + timingsEvent(timingsEventIndex & timingsEventIndexMask,timingsEventKey) + event.getClass().getSimpleName() + timingsEnd(timingsEndIndex,timingsEndKey ^ timingsEndKeyMask)+ eventTimings);
        }
    }

    // event types: 0 public, 1 proxy public, 2 private, 3 proxy private
    private void dispatch(MessageEvent<?> event, ChatEventListener handler, byte eventType) {
        // The event type decides the cast and the callback. If the type and the actual event class
        // disagree, the cast throws ClassCastException, which notifyListeners catches and logs.
        switch (eventType) {
            case 0:
                handler.onPublicMessage((PublicMessageEvent) event, plugin);
                break;
            case 1:
                handler.onProxyPublicMessage((ProxyPublicMessageEvent) event, plugin);
                break;
            case 2:
                handler.onPrivateMessage((PrivateMessageEvent) event, plugin);
                break;
            case 3:
                handler.onProxyPrivateMessage((ProxyPrivateMessageEvent) event, plugin);
                break;
            // Any type number other than 0 to 3 throws, naming the number and the event's class.
            default:
                throw new UnsupportedOperationException(unsupportedEventTypeStart(unsupportedEventTypeStartIndex,unsupportedEventTypeStartKey ^ unsupportedEventTypeStartKeyMask) + eventType + unsupportedEventTypeClass(unsupportedEventTypeClassIndex&unsupportedEventTypeClassIndexMask,unsupportedEventTypeClassKey) + event.getClass().getCanonicalName());
        }
    }

    /**
     * Runs once from the static initializer; any Throwable is rethrown unchanged through rethrow.
     */
    private static void initEncryptedStrings() {
        try {
            keySeed = 8225845141069053140L;
            // The seed is XORed with the same constant that `a` uses as its second mixing step.
            long key = keySeed ^ 0x9af1c817eda417f4L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // The same most-significant-first byte split as in `a`, applied to this seed-derived
            // key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the initialized cipher is built here, and the
            // decryption of individual strings happens in `a`.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes at 1 the loop body runs once, with pass 0.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Case 0 fills every slot from 0 to 53, one for each of the 54 entries
                        // allocated in the static block.
                        encryptedStrings[0] = ChatStringDecoder7.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[1] = BootstrapMessages.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[2] = ChatStringDecoder19.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[3] = StringDecoderD.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[4] = ChatStringDecoder16.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[5] = AnsiDecoder.decodeThird("", (byte) 65, 67);
                        encryptedStrings[6] = StringDecoderC2.decodeThird("", (byte) 65, 67);
                        encryptedStrings[7] = StringDecoder.decodeThird("", (byte) 65, 67);
                        encryptedStrings[8] = MessageDecryptor.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[9] = StringDecoderQ.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[10] = ChatStringDecoder2.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[11] = ChatStringDecoder7.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[12] = StringDecoderD2.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[13] = AnsiDecoder.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[14] = StringDecoderC.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[15] = StringDecoderE.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[16] = AnsiDecoder.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[17] = ConfigStrings.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[18] = StringDecoderF.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[19] = ErrorMessages.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[20] = StringDecoder14.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[21] = BootstrapErrorStrings.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[22] = MessageDecryptor.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[23] = ChatStringDecoder4.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[24] = AnsiDecoder.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[25] = StringDecoderQ.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[26] = StringDecoderE.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[27] = MessageDecryptor.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[28] = StringDecoderD2.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[29] = ErrorMessages.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[30] = BootstrapMessages.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[31] = ChatStringDecoder16.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[32] = AnsiDecoder.decodeThird("", (byte) 65, 67);
                        encryptedStrings[33] = AnsiDecoder.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[34] = AliasStrings.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[35] = ChatStrings.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[36] = StringDecoderM.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[37] = ChatStringDecoder2.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[38] = ChatStrings.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[39] = StringDecoderM.decodeThird("", (byte) 65, 67);
                        encryptedStrings[40] = ErrorMessages.decodeThird("", (byte) 65, 67);
                        encryptedStrings[41] = StringDecoderA.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[42] = ChatStringDecoder4.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[43] = MessageDecryptor.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[44] = StringDecoderF2.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[45] = AnsiDecoder.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[46] = AliasStrings.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[47] = ChatStringDecoder2.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[48] = MessageDecryptor.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[49] = StringDecoderE.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[50] = MethodTypeDecoder.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[51] = StringDecoder14.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[52] = StringDecoderM.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[53] = StringDecoder14.decodeFourth("", (byte) 65, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderA.decodeThird("", (byte) 65, 67);
                        encryptedStrings[1] = ConfigStrings.decodeThird("", (byte) 65, 67);
                        encryptedStrings[2] = AsciiStrings.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[3] = MessageDecryptor.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[4] = StringDecoderF2.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[5] = AsciiStrings.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[6] = StringDecoderA2.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[7] = ChatStringDecoder16.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[8] = BootstrapMessages.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[9] = ChatStringDecoder4.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[10] = AsciiStrings.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[11] = StringDecoderA2.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[12] = AnsiDecoder.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[13] = StringDecoderD.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[14] = ChatStringDecoder19.decodeThird("", (byte) 65, 67);
                        encryptedStrings[15] = StringDecoderD.decodeThird("", (byte) 65, 67);
                        encryptedStrings[16] = ChannelTextsJ.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[17] = StringDecoder.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[18] = ChatStringDecoder2.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[19] = StringDecoderC2.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[20] = ChannelTextsJ.decodeThird("", (byte) 65, 67);
                        encryptedStrings[21] = AnsiDecoder.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[22] = StringDecoderA2.decodeThird("", (byte) 65, 67);
                        encryptedStrings[23] = StringDecoder.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[24] = ChatStringDecoder7.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[25] = StringDecoder14.decodeThird("", (byte) 65, 67);
                        encryptedStrings[26] = AsciiStrings.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[27] = StringDecoderD2.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[28] = BootstrapErrorStrings.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[29] = StringDecoder14.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[30] = StringDecoder.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[31] = ChannelTextsJ.decodeThird("", (byte) 65, 67);
                        encryptedStrings[32] = AsciiStrings.decodeThird("", (byte) 65, 67);
                        encryptedStrings[33] = MethodTypeDecoder.decodeThird("", (byte) 65, 67);
                        encryptedStrings[34] = AsciiStrings.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[35] = StringDecoderM.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[36] = StringDecoderF.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[37] = ChatStringDecoder7.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[38] = StringDecoderC.decodeThird("", (byte) 65, 67);
                        encryptedStrings[39] = BootstrapErrorStrings.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[40] = StringDecoderF2.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[41] = ChannelTextsJ.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[42] = ChannelTextsJ.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[43] = AnsiDecoder.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[44] = ChatStringDecoder21.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[45] = BootstrapErrorStrings.decodeThird("", (byte) 65, 67);
                        encryptedStrings[46] = StringDecoderA2.decodeFourth("", (byte) 65, 68);
                        encryptedStrings[47] = ChatStrings.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[48] = ChatStringDecoder16.decodeFirst("", (byte) 65, 65);
                        encryptedStrings[49] = ConfigStrings.decodeSecond("", (byte) 65, 66);
                        encryptedStrings[50] = ChatStringDecoder16.decodeFifth("", (byte) 65, 69);
                        encryptedStrings[51] = ChatStringDecoder2.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[52] = AliasStrings.decodeSixth("", (byte) 65, 70);
                        encryptedStrings[53] = StringDecoderD2.decodeFifth("", (byte) 65, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder.decodeFifth("", (byte) 65, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = ChatStrings.decodeFifth("", (byte) 65, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable th) {
            // Passes the original Throwable up from class initialization without wrapping it.
            throw rethrow(th);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
     * clause at the caller. The declared RuntimeException return type lets callers write "throw
     * rethrow(th)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Supplies the proxy private label for onProxyPrivateMessage. It links its call site into slot
     * 0 on first use and reuses the cached link on later calls.
     */
    private static String proxyPrivateLabel(int index, long key) {
        // A null cell means no link attempt has been stored yet. keep() makes only the first
        // stored attempt stick when several threads race.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError during linking, including BootstrapMethodError from site() or the
                // cached error rethrown by bootstrapHandle(), is stored. Every later call rethrows
                // that same error.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // get() rethrows a stored LinkageError. Otherwise the target is invoked with an exact
            // (int, long) to String signature, which site() has already checked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Anything the target throws is passed on unchanged, checked or not.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves a static method of this class with the signature (Lookup, String, MethodType)
     * returning Object, caching it in slot 1 so the lookup happens once for all accessors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(MessageDispatcher.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError subclass
                // and cached, so later calls fail the same way.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Rethrows the cached LinkageError when the lookup failed, otherwise returns the handle.
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap signature: a Lookup, a name and a MethodType, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The signature every string call site must have: (int index, long key) returning String.
     * site() rejects a linked target of any other type.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Opening text of the built-in handler error log; linked into slot 2.
     */
    private static String builtInErrorStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Middle text of the built-in error log, placed between the event label and the handler name;
     * slot 3.
     */
    private static String builtInErrorMiddle(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the built-in error log; slot 4.
     */
    private static String builtInErrorEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text logged when a ChatHook throws during event dispatch; slot 5.
     */
    private static String hookErrorStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text between the event label and the hook name in that log; slot 6.
     */
    private static String hookErrorMiddle(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the hook dispatch error log; slot 7.
     */
    private static String hookErrorEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text for a failing registered listener in notifyListeners; slot 8.
     */
    private static String listenerErrorStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the failing listener's name; slot 9.
     */
    private static String listenerErrorName(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the failing listener's canonical class name; slot 10.
     */
    private static String listenerErrorClass(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the listener error log; slot 11.
     */
    private static String listenerErrorEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text for a failing trailing handler, whose error also cancels the event; slot 12.
     */
    private static String trailingErrorStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text between the event label and the trailing handler's name; slot 13.
     */
    private static String trailingErrorMiddle(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the trailing handler error log; slot 14.
     */
    private static String trailingErrorEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text of the debug timings line, followed by eventName; slot 15.
     */
    private static String timingsStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text before the event's simple class name in the timings line; slot 16.
     */
    private static String timingsEvent(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed just before the Timings object in the debug line; slot 17.
     */
    private static String timingsEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Label passed as eventLog for public events by onPublicMessage; slot 18.
     */
    private static String publicLabel(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Message of the exception replacePlaceholders throws for a null player; slot 19.
     */
    private static String nullPlayerMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Message of the exception for null message text in replacePlaceholders; slot 20.
     */
    private static String nullTextMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text of the info log when a ChatHook returns null; slot 21.
     */
    private static String missingResultStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of that null-result log, after the hook name; slot 22.
     */
    private static String missingResultEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text when a ChatHook throws inside replacePlaceholders; slot 23.
     */
    private static String hookReplaceErrorStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the hook replacement error log; slot 24.
     */
    private static String hookReplaceErrorEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text of the slow-hook warning, placed before the hook name; slot 25.
     */
    private static String slowHookStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the original message in the slow-hook warning; slot 26.
     */
    private static String slowHookMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the player name in the slow-hook warning; slot 27.
     */
    private static String slowHookPlayer(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the formatted elapsed time in the slow-hook warning; slot 28.
     */
    private static String slowHookTime(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the slow-hook warning; slot 29.
     */
    private static String slowHookEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Message for register(null); slot 30.
     */
    private static String nullObjectMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Message prefix for an object whose getName() is null, followed by its class name; slot 31.
     */
    private static String missingNameMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text of the registration debug line; slot 32.
     */
    private static String registeringStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the registration debug line; slot 33.
     */
    private static String registeringEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Prefix of the exception for an object of none of the four supported types; slot 34.
     */
    private static String unsupportedTypeMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text of the logged registration failure; slot 35.
     */
    private static String registerErrorStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the registration failure log; slot 36.
     */
    private static String registerErrorEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text of the slow-formatter warning in expand(); slot 37.
     */
    private static String slowFormatterStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the placeholder key in the slow-formatter warning; slot 38.
     */
    private static String slowFormatterPlaceholder(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the player name in the slow-formatter warning; slot 39.
     */
    private static String slowFormatterPlayer(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the elapsed time in the slow-formatter warning; slot 40.
     */
    private static String slowFormatterTime(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the slow-formatter warning; slot 41.
     */
    private static String slowFormatterEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text when a formatter throws in expand(), followed by the key; slot 42.
     */
    private static String formatterErrorStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the player name in the formatter error log; slot 43.
     */
    private static String formatterErrorPlayer(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the formatter name in that log; slot 44.
     */
    private static String formatterErrorName(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Closing text of the formatter error log; slot 45.
     */
    private static String formatterErrorEnd(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Opening text of the UnsupportedOperationException dispatch throws for an unknown type
     * number; slot 46.
     */
    private static String unsupportedEventTypeStart(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text placed before the event class name in that exception; slot 47.
     */
    private static String unsupportedEventTypeClass(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Label passed as eventLog for proxy public events; slot 48.
     */
    private static String proxyPublicLabel(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Message for getPlaceholder(null); slot 49.
     */
    private static String nullPlaceholderNameMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Message for unregister(null); slot 50.
     */
    private static String nullRemoveNameMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Message for addPlaceholder with a null id; slot 51.
     */
    private static String nullIdMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Message for addPlaceholder with a null replacement; slot 52.
     */
    private static String nullSourceMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Text joining the sender and target channel names in a private event's name; slot 53.
     */
    private static String privateSeparator(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Label passed as eventLog for private events; slot 54, the last of the 55 cells.
     */
    private static String privateLabel(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One cached outcome of a link attempt, either a linked value or the LinkageError it raised.
     * Instances are stored per accessor slot and never replaced once set.
     */
    private static final class CallSiteLinkage
    {
        /**
         * Slot 1 holds the bootstrap handle; slots 0 and 2 through 54 hold one call site per
         * string accessor.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        /**
         * The linked CallSite or MethodHandle; null when error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed; get() rethrows it on every call, so one failure stays
         * permanent for that slot.
         */
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet writes only into an empty cell. The following get returns whichever entry
         * won, so racing threads all use the same result even if theirs was discarded.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return CallSiteLinkage.cells.get(n);
        }
        
        /**
         * Throws the cached LinkageError itself rather than a new one, so every caller sees the
         * original stack and cause.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with (lookup, name, type) and checks the result before any
         * accessor relies on it.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // The array elements become the bootstrap arguments in order: the Lookup, the site
                // name and the MethodType.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                // A bootstrap that returns something other than a CallSite fails here, and the
                // outer catch wraps that failure in BootstrapMethodError.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested type in array[2]; otherwise the
                // accessors' invokeExact would fail on every call.
                if (!((CallSite)(Object)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors, including LinkageErrors, pass through as they are, so accessors can
                // catch and cache them.
                throw error;
            }
            catch (Throwable t) {
                // Any other Throwable is wrapped in BootstrapMethodError, a LinkageError, so the
                // accessors cache it as well.
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Variant of site() for bootstraps that produce a value rather than a call site. It
         * requires at least two parameters with a Lookup first, and checks the result against the
         * class in array[2] through an identity handle.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // A handle with fewer than two parameters, or without a Lookup first, is rejected
                // before it is invoked.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective lookup failure to the LinkageError the JVM would raise for the same
         * problem.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError already sitting in the cause is returned as it is, without a new
            // wrapper.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it with the
            // access, method or field error that matches the exception's type.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause chain points at the underlying cause when there is one, otherwise at the
            // reflective exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Same unchecked rethrow as MessageDispatcher.rethrow, so accessors can propagate any
         * Throwable from invokeExact without declaring it.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // 55 cells cover slots 0 through 54, one per accessor plus slot 1 for the bootstrap
            // handle; a larger slot number would throw IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<CallSiteLinkage>(55);
        }
    }
}
