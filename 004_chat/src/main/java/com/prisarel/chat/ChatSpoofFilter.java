/*
 * Scans chat messages for a name joined by a dot to a short suffix, or for configured name
 * patterns, and alerts players who hold an alert permission. onPublicMessage, onPrivateMessage and
 * onProxyPrivateMessage hand non-exempt senders to handleSpoof, which tries the name filters, then
 * optional split detection through extractSpoofName, logs any hit and asks shouldThrottle whether
 * to alert at once or as one delayed batch through broadcastSpoof. shouldThrottle, broadcastSpoof
 * and flushPending share pendingSpoofs, while shouldThrottle alone keeps windowStart and
 * throttleState. Every text constant comes from a linkedStringN helper, which links and caches a
 * call site per slot in CallSiteLinker and through the bootstrap reaches a(), which decrypts and
 * caches the Base64 entry of encodedTable at the given index. The static block must therefore fill
 * encodedTable through initEncodedTable before the first lookup.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.internal.SpoofableEvent;
import com.prisarel.chat.channel.Channel;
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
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

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Lombok makes the no-argument constructor private, so INSTANCE, built in the static block, is the
 * only instance the shown code creates; its throttle fields therefore hold state shared by every
 * listener call routed to it.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ChatSpoofFilter implements ChatMessageListener {

    // Key passed to every encrypted string lookup.
    private static final long STRING_KEY = 0x3EEF04BF50C6C55EL;

    /**
     * Decoded texts by table index, filled lazily by a(); a null slot means that index has not
     * been decoded yet, and once filled the text is returned without decrypting again.
     */
    private static String[] decodedCache;
    /**
     * Base64 cipher texts by table index, filled once by initEncodedTable before any lookup; a()
     * decodes the entry at the index it is given.
     */
    private static String[] encodedTable;

    /**
     * Number of counted hits inside one window at which a further confirmed hit switches
     * shouldThrottle into its locked state.
     */
    private static final int SPOOF_THRESHOLD;
    /**
     * Length of the locked state in milliseconds: shouldThrottle stores the lock end as the
     * current time plus this value in windowStart.
     */
    private static final int LOCK_MILLIS;
    public static final String PREFIX;
    private static final String BROADCAST_SEPARATOR;
    private static final String SUFFIX;
    /**
     * Delay in seconds before the single batched alert scheduled by handleSpoof runs.
     */
    private static final int BROADCAST_DELAY_SECONDS;
    private static final String BYPASS_PERMISSION;
    /**
     * Hits less than this many milliseconds after windowStart keep counting toward
     * SPOOF_THRESHOLD; a longer gap restarts the count at 1.
     */
    private static final int WINDOW_MILLIS;
    private static final String SPOOF_CHANNEL;
    /**
     * Joins the last two header pieces in extractSpoofName, so pieces "abc" and "xyz" yield
     * "abc.xyz".
     */
    private static final char separator;
    public static final ChatSpoofFilter INSTANCE;
    /**
     * Used in split detection to keep only the matching characters of each word; compiled once
     * from table entry 40.
     */
    private static final Pattern filterPattern;
    /**
     * Passed to RecentMessageCheck.isThrottled; each entry expires three seconds after it was last
     * written, so only recent activity is held.
     */
    private static final Cache<String, Long> recentSpoofs;

    static {
        // Both arrays have 41 slots, matching table indices 0 through 40 used by the lookups
        // below.
        decodedCache = new String[41];
        encodedTable = new String[41];
        // Must run before the first linkedStringN call below, because a() reads the entry for its
        // index from encodedTable.
        initEncodedTable();
        SPOOF_THRESHOLD = 3;
        LOCK_MILLIS = 20000;
        // Each text constant is decoded at class load; a lookup failure throws out of the static
        // block and the class fails to initialize.
        PREFIX = linkedString0(35, STRING_KEY);
        BROADCAST_SEPARATOR = linkedString1(36, STRING_KEY);
        SUFFIX = linkedString2(37, STRING_KEY);
        BROADCAST_DELAY_SECONDS = 5;
        BYPASS_PERMISSION = linkedString3(38, STRING_KEY);
        WINDOW_MILLIS = 5000;
        SPOOF_CHANNEL = linkedString4(39, STRING_KEY);
        separator = '.';
        INSTANCE = new ChatSpoofFilter();
        // A pattern syntax error in the decoded source would also abort class initialization.
        filterPattern = Pattern.compile(linkedString5(40, STRING_KEY));
        recentSpoofs = Caffeine.newBuilder()
                .expireAfterWrite(3, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Set while a delayed batched alert is scheduled; handleSpoof uses getAndSet so at most one
     * such alert is queued at a time, and the task clears it in a finally block.
     */
    private final AtomicBoolean sending = new AtomicBoolean();
    /**
     * Names collected while shouldThrottle is locked; the HashSet drops duplicates and has no
     * locking of its own, so every access in this class synchronizes on the set itself.
     */
    private final Set<String> pendingSpoofs = new HashSet<>();
    /**
     * Start of the current counting window, or, while throttleState is -1, the future time at
     * which the lock ends.
     */
    private long windowStart;
    /**
     * -1 means locked, 0 means idle, and a positive value counts hits inside the current window;
     * only shouldThrottle changes it, under the instance lock.
     */
    private int throttleState;

    /**
     * Returns the lowercased pair of the last two pieces of a text's header, joined by the
     * separator, or null. The header is the part before the first match of entry 20, cut into
     * pieces by entry 21. Example: if the header splits into "one", "two", "xyz" and "xyz" is 2 to
     * 5 characters long and matches ChatConfig.suffixPattern, the result is "two.xyz". A single
     * piece, a last piece of 1 or 6+ characters, or a non-matching one gives null.
     */
    @Nullable
    private String extractSpoofName(String message) {
        int msgLength = message.length();
        // Each branch strips a leading part only if the message is strictly longer than the
        // compared text; the second is tried only when the first does not apply, so at most one
        // part is removed.
        if (msgLength > linkedString6(14, STRING_KEY).length()
                && message.startsWith(linkedString7(15, STRING_KEY))) {
            message = message.substring(linkedString8(16, STRING_KEY).length());
        } else if (msgLength > linkedString9(17, STRING_KEY).length()
                && message.startsWith(linkedString10(18, STRING_KEY))) {
            message = message.substring(linkedString11(19, STRING_KEY).length());
        }

        // split returns an empty array only when the whole text consists of separator matches; the
        // fallback then keeps the unsplit message as the header.
        String[] messageSplit = message.split(linkedString12(20, STRING_KEY));
        String headerContent = messageSplit.length > 0 ? messageSplit[0] : message;
        String[] headerSplit = headerContent.split(linkedString13(21, STRING_KEY));

        // Fewer than two pieces means there is nothing before the suffix, so null is returned.
        if (headerSplit.length >= 2) {
            String lastPart = headerSplit[headerSplit.length - 1];
            if (lastPart.length() <= 5 && lastPart.length() >= 2
                    && ChatConfig.suffixPattern.matcher(lastPart).matches()) {
                String secondLastPart = headerSplit[headerSplit.length - 2];
                // The ENGLISH locale keeps the lowercasing independent of the server's default
                // locale.
                return (secondLastPart + separator + lastPart).toLowerCase(Locale.ENGLISH);
            }
        }

        return null;
    }

    /**
     * Passes the configured spoof command to recipient.chat once per pending name, with the
     * placeholder replaced by that name, then empties the set. The lock on pendingSpoofs is held
     * for the whole loop, so shouldThrottle cannot add a name between sending and clearing, and
     * each name queued before the call is issued once.
     */
    public void flushPending(Player recipient) {
        // Formatted once outside the lock, since the template does not depend on the name.
        String format = ChatConfig.spoofCommand.format(new Object[0]);
        synchronized (pendingSpoofs) {
            for (String name : pendingSpoofs) {
                recipient.chat(format.replace(linkedString14(0, STRING_KEY), name));
            }
            pendingSpoofs.clear();
        }
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
        // Only stage 0 of a proxied private message is checked; other stages pass through
        // untouched.
        if (event.getStage() == 0) {
            // The sender is resolved by exact name on this server; if that player is not online
            // here the lookup yields null and no check is made.
            Player target = plugin.getServer().getPlayerExact(event.getSender());
            if (target != null && shouldCheckSpoof(target)) {
                handleSpoof(plugin, event, target, event.getChannel(), event.getMessage());
            }
        }
    }

    @Override
    public String getName() {
        // Listener name taken from table entry 22.
        return linkedString15(22, STRING_KEY);
    }

    /**
     * Bootstrap with the (Lookup, String, MethodType) shape that bootstrapType describes. It finds
     * a static method of this class by name, using a descriptor resolved with this class's loader,
     * adapts the handle to the requested type with asType and wraps it in a MutableCallSite, whose
     * target type then equals type as CallSiteLinker.site requires. Any failure becomes a
     * RuntimeException whose message carries the requested name and type; site then wraps it in a
     * BootstrapMethodError.
     */
    private static Object callsiteOrSetter(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodType depMethType = MethodType.fromMethodDescriptorString(
                    StringDecoder.fragment("", (byte) 83, 69),
                    ChatSpoofFilter.class.getClassLoader());
            return new MutableCallSite(lookup.findStatic(
                    ChatSpoofFilter.class,
                    new String(new byte[] {97},
                            StandardCharsets.UTF_8),
                    depMethType)
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(
                    EntryTable.piece("", (byte) 83, 66) + name + PartTable.slice("", (byte) 83, 70)
                            + type.toString(),
                    e);
        }
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
        // Public chat is checked against the channel the message was sent to.
        Player player = event.getSender();
        if (shouldCheckSpoof(player)) {
            handleSpoof(plugin, event, player, event.getChannel(), event.getMessage());
        }
    }

    /**
     * True when the player lacks the exempt permission from table entry 1; holders of that
     * permission are never checked by the three listener methods.
     */
    private boolean shouldCheckSpoof(Player player) {
        return !player.hasPermission(linkedString16(1, STRING_KEY));
    }

    /**
     * Runs the detection steps on one message and reacts to a hit. First each configured name
     * filter is tried; only if none hits and split detection is on are the words reduced, rejoined
     * and scanned with extractSpoofName. A hit is logged, counted by shouldThrottle to choose an
     * immediate or a batched delayed alert, and then either marks the event through setSpoofSend
     * or warns the sender, depending on ChatConfig.spoofSend. Without a hit the method does
     * nothing.
     */
    private void handleSpoof(nChat plugin, SpoofableEvent event, Player sender, Channel targetChannel, String message) {
        // Legacy colour escapes are undone first so the filters see the text as displayed; the
        // same check text is later logged and broadcast.
        String check = ColorCodeUtil.unescapeLegacy(message);
        String spoofName = null;

        StringBuilder nameBuilder = new StringBuilder();
        // Each entry is expected to be an Object[] holding a Pattern at index 0 and the name to
        // look for at index 1; the casts throw ClassCastException otherwise. The first filter that
        // hits wins and ends the loop.
        for (Object entry : ChatConfig.nameFilters()) {
            Object[] nameFilter = (Object[]) entry;
            Matcher matcher = ((Pattern) nameFilter[0]).matcher(check);
            // All matches of one filter are joined lowercased. Example: if the pattern matches
            // single letters and the text is "A-b.C", the builder holds "abc", which hits a filter
            // whose name is "abc" even though the letters were separated.
            while (matcher.find()) {
                String group = matcher.group(0);
                nameBuilder.append(group.toLowerCase(Locale.ROOT));
            }

            // The builder is emptied after every miss so the next filter's test sees only its own
            // matches.
            if (nameBuilder.length() <= 0) {
                nameBuilder.setLength(0);
            } else {
                String nameValue = (String) nameFilter[1];
                if (!nameBuilder.toString().contains(nameValue)) {
                    nameBuilder.setLength(0);
                } else {
                    spoofName = nameValue;
                    break;
                }
            }
        }

        // Runs only when no name filter hit.
        if (spoofName == null && ChatConfig.splitDetection.isEnabled()) {
            String[] split = check.split(linkedString17(2, STRING_KEY));
            // One builder is reused for each word and for the rejoined text; it is emptied after
            // each word, so it is empty again when joining starts.
            StringBuilder builder = new StringBuilder(check.length());

            // Keep only the characters matched by the filter pattern in each word.
            for (int i = 0; i < split.length; i++) {
                String part = split[i];
                Matcher matcher = filterPattern.matcher(part);
                while (matcher.find()) {
                    builder.append(matcher.group(0).toLowerCase(Locale.ROOT));
                }
                split[i] = builder.toString();
                builder.setLength(0);
            }

            // Both branches drop words left empty by the reduction, so a word with no
            // filterPattern match leaves no gap in the joined text.
            if (ChatConfig.smartSpacing.isEnabled()) {
                // The separator is skipped where the previous word ends or this word starts with a marker.
                for (int i = 0; i < split.length; i++) {
                    String part = split[i];
                    if (!part.isEmpty()) {
                        if (builder.length() > 0) {
                            // The check looks at the array element just before, which may be an
                            // empty word that was skipped, not necessarily the last appended word;
                            // i - 1 is in range because a non-empty builder means an earlier
                            // element was appended.
                            if (!split[i - 1].endsWith(linkedString18(3, STRING_KEY))
                                    && !part.startsWith(linkedString19(4, STRING_KEY))) {
                                builder.append(linkedString20(5, STRING_KEY));
                            }
                        }
                        builder.append(part);
                    }
                }
            } else {
                for (String part : split) {
                    if (!part.isEmpty()) {
                        if (builder.length() > 0) {
                            // Plain joining puts the entry-6 separator between every pair of kept
                            // words.
                            builder.append(linkedString21(6, STRING_KEY));
                        }
                        builder.append(part);
                    }
                }
            }

            // The joined text is cut again with a separate pattern, and each resulting piece is
            // scanned on its own.
            split = builder.toString().split(linkedString22(7, STRING_KEY));

            for (String part : split) {
                String found = extractSpoofName(part);
                // The ignore list is formatted again for each candidate; a candidate on it is
                // passed over and the next piece is tried.
                if (found != null && !ChatConfig.ignoredNames.formatList(new Object[0]).contains(found)) {
                    spoofName = found;
                    break;
                }
            }
        }

        if (spoofName != null) {
            String senderName = sender.getName();
            // The log line names the sender, the event type, the channel, the detected name and
            // the check text after MessageCleaner.strip.
            PluginLogger.log(linkedString23(8, STRING_KEY) + senderName +
                    linkedString24(9, STRING_KEY)
                    + event.getClass().getSimpleName()
                    + linkedString25(10, STRING_KEY)
                    + targetChannel.getName()
                    + linkedString26(11, STRING_KEY)
                    + spoofName + linkedString27(12, STRING_KEY) + MessageCleaner.strip(check)
                    + linkedString28(13, STRING_KEY), new Object[0]);

            // shouldThrottle decides whether this hit joins a batch (true) or gets its own alert
            // right away (false).
            if (shouldThrottle(senderName)) {
                // Only the caller that flips sending from false to true schedules the delayed
                // alert; later throttled hits during the delay schedule nothing.
                if (!sending.getAndSet(true)) {
                    // A separate effectively final copy is needed because spoofName is reassigned
                    // above and a lambda may capture only effectively final locals.
                    final String detectedName = spoofName;
                    plugin.getScheduler(true).runLater(
                            () -> {
                                try {
                                    // The delayed alert uses the throttled format, which reports
                                    // the size of pendingSpoofs at the moment it runs, not at
                                    // scheduling time.
                                    broadcastSpoof(senderName, targetChannel, check, detectedName, true);
                                } finally {
                                    // Clearing in finally lets a later throttled hit schedule a
                                    // new alert even if broadcasting threw.
                                    sending.set(false);
                                }
                            },
                            BROADCAST_DELAY_SECONDS,
                            TimeUnit.SECONDS
                    );
                }
            } else {
                // Outside a batch each hit is broadcast at once with the sender's name in the
                // alert.
                broadcastSpoof(senderName, targetChannel, check, spoofName, false);
            }

            // With spoofSend on, the event is marked through setSpoofSend and the sender gets no
            // warning; otherwise the sender receives SPOOF_WARNING.
            if (ChatConfig.spoofSend.isEnabled()) {
                event.setSpoofSend();
            } else {
                sender.sendMessage(MessageFormats.SPOOF_WARNING.format(new Object[0]));
            }
        }
    }

    // Looked up by the name "a" through the call site bootstrap.
    private static String a(int index, long encoded) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed mixes the caller's key with two fixed values; it matters only on the first call
        // for an index, because a cached text is returned whatever encoded is later.
        long secret = encoded ^ 0x14L ^ 0xc1fd7a4ddc04a2c0L;
        // Decoding happens once per index; indices 0 to 40 are valid, anything else throws
        // ArrayIndexOutOfBoundsException.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            // Failure to obtain either engine becomes a RuntimeException.
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder.slice("", (byte) 103, 70));
            }
            // The seed is split into eight key bytes, most significant first: step i shifts byte i
            // to the top and >>> 56 brings it down, so seed 0x1122334455667788 gives 11 22 33 44
            // 55 66 77 88.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (secret >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (secret << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key goes through DESKeySpec and SecretKeyFactory,
            // with an eight-byte IV.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text; its decoded bytes are decrypted and read as UTF-8.
            decodedCache[index] =
                    new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
        // Private messages are checked against the sender's own channel from getSenderChannel.
        Player player = event.getSender();
        if (shouldCheckSpoof(player)) {
            handleSpoof(plugin, event, player, event.getSenderChannel(), event.getMessage());
        }
    }

    /**
     * Decides whether a hit is batched; synchronized on the instance so the window fields change
     * together across concurrent events. Trace with isThrottled true each time: hits at 0, 1000
     * and 2000 ms give states 1, 2, 3 and return false; a hit at 3000 sees state 3 at the
     * threshold, sets windowStart to 23000 and state -1, queues the name and returns true; a hit
     * at 10000 is queued and returns true; a hit at 24000 unlocks, clears the queue, restarts at
     * state 1 and returns false.
     */
    private synchronized boolean shouldThrottle(String nick) {
        long currentTime = System.currentTimeMillis();
        if (throttleState == -1) {
            // Still locked: queue the name until the lock expires.
            if (currentTime - windowStart < 0L) {
                synchronized (pendingSpoofs) {
                    pendingSpoofs.add(nick);
                }
                return true;
            }
            // Once the lock has run out, the state drops to idle and the queued names are
            // discarded before the hit is counted afresh.
            throttleState = 0;
            synchronized (pendingSpoofs) {
                pendingSpoofs.clear();
            }
        }
        if (throttleState != 0 && currentTime - windowStart < WINDOW_MILLIS) {
            // At or above the threshold every hit in the window returns true; only one that
            // RecentMessageCheck.isThrottled confirms starts the lock and queues its name.
            if (throttleState >= SPOOF_THRESHOLD) {
                if (RecentMessageCheck.isThrottled(nick, recentSpoofs)) {
                    windowStart = currentTime + LOCK_MILLIS;
                    throttleState = -1;
                    synchronized (pendingSpoofs) {
                        pendingSpoofs.add(nick);
                    }
                }
                return true;
            }
            // Below the threshold a hit counts and moves the window start only when isThrottled
            // confirms it; otherwise the state stays as it was and false is returned.
            if (RecentMessageCheck.isThrottled(nick, recentSpoofs)) {
                windowStart = currentTime;
                throttleState += 1;
            }
        } else {
            // An idle state or a gap of WINDOW_MILLIS or more starts a new window with this hit as
            // the first count.
            windowStart = currentTime;
            throttleState = 1;
        }
        return false;
    }

    /**
     * Sends each line of the alert format to online players holding the alert permission from
     * table entry 34. With ratelimit the throttled format is used and the pending-name count fills
     * its placeholder; otherwise the sender's name does. Recipients are chosen once per alert,
     * before any line is sent.
     */
    private void broadcastSpoof(String sender, Channel channel, String message, String spoofName, boolean ratelimit) {
        Set<Player> finalRecipients = ChatMessenger.filterOnlinePlayers(p -> p.hasPermission(linkedString29(34, STRING_KEY)));
        (ratelimit ? MessageFormats.SPOOF_ALERT_THROTTLED : MessageFormats.SPOOF_ALERT).formatList(new Object[0]).forEach(msg -> {
            // An empty line skips substitution and falls through to the plain send below.
            if (!msg.isEmpty()) {
                // Channel name, detected name and message text are substituted first, for both
                // formats.
                String colorizedFormat = msg.replace(linkedString32(23, STRING_KEY), channel.getName())
                        .replace(linkedString31(24, STRING_KEY), spoofName)
                        .replace(linkedString30(25, STRING_KEY), message);
                if (ratelimit) {
                    synchronized (pendingSpoofs) {
                        // The count is read under the set's lock, so it reflects the names queued
                        // at the moment this line is built.
                        msg = colorizedFormat.replace(linkedString33(26, STRING_KEY), Integer.toString(pendingSpoofs.size()));
                    }
                } else {
                    msg = colorizedFormat.replace(linkedString34(27, STRING_KEY), sender);
                }
                // Lines wrapped in brackets are sent as clickable components.
                String msgStyle = msg.trim();
                // A line counts as bracketed only when the trimmed text starts with [ and ends
                // with ], which takes at least two characters.
                if (!msgStyle.isEmpty() && msgStyle.charAt(0) == '['
                        && msgStyle.charAt(msgStyle.length() - 1) == ']') {
                    String msgSharedHover;
                    if (ratelimit) {
                        // A throttled alert runs the command text from table entry 28, an
                        // immediate one the configured spoof command; either gets the sender's
                        // name substituted.
                        msgSharedHover = linkedString35(28, STRING_KEY);
                    } else {
                        msgSharedHover = ChatConfig.spoofCommand.format(new Object[0]);
                    }
                    msgSharedHover = msgSharedHover.replace(linkedString36(29, STRING_KEY), sender);
                    // The component is built once per line with its run-command action and reused
                    // for every recipient.
                    Object action = MessageSender.build(MessageSender.createComponent(msg.replace(linkedString39(30, STRING_KEY), linkedString40(31, STRING_KEY))
                                    .replace(linkedString37(32, STRING_KEY), linkedString38(33, STRING_KEY)))
                            .editRunCommand(msgSharedHover));
                    for (Player player : finalRecipients) {
                        MessageSender.sendComponent(player, action);
                    }
                    // return ends only this line's lambda call; the remaining lines are still
                    // processed.
                    return;
                }
            }
            // Lines that are not bracketed, including empty ones, go out as plain text.
            for (Player player : finalRecipients) {
                player.sendMessage(msg);
            }
        });
    }

    /**
     * Fills encodedTable with the Base64 texts that a() later decodes, deriving key bytes from a
     * fixed seed the same way a() does. blocksize is 1, so the loop body runs once with i = 0 and
     * only the first case assigns; it sets all 41 slots, 0 to 40. Any Throwable, checked or not,
     * leaves through rethrow and aborts class initialization.
     */
    private static void initEncodedTable() {
        try {
            long secret = 4534848569525847370L;
            long fromDecode = secret ^ 0xc1fd7a4ddc04a2c0L;
            Cipher cipher =
                    Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(
                    new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (fromDecode >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (fromDecode << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int blocksize = 1;
            for (int i = 0; i < blocksize; i++) {
                switch (i) {
                    case 0:
                        encodedTable[0] = LabelTable.slice("", (byte) 70, 70);
                        encodedTable[1] = StringDecoder.fragment("", (byte) 70, 69);
                        encodedTable[2] = PhraseTable.segment("", (byte) 70, 68);
                        encodedTable[3] = TokenTable.segment("", (byte) 70, 68);
                        encodedTable[4] = WordTable.part("", (byte) 70, 67);
                        encodedTable[5] = PhraseTable.segment("", (byte) 70, 68);
                        encodedTable[6] = TermTable.part("", (byte) 70, 67);
                        encodedTable[7] = TextTable.part("", (byte) 70, 67);
                        encodedTable[8] = NoteTable.chunk("", (byte) 70, 65);
                        encodedTable[9] = TermTable.segment("", (byte) 70, 68);
                        encodedTable[10] = DescriptorDecoder.part("", (byte) 70, 67);
                        encodedTable[11] = NoteTable.segment("", (byte) 70, 68);
                        encodedTable[12] = LineTable.part("", (byte) 70, 67);
                        encodedTable[13] = SignTable.part("", (byte) 70, 67);
                        encodedTable[14] = MarkTable.fragment("", (byte) 70, 69);
                        encodedTable[15] = GlyphTable.part("", (byte) 70, 67);
                        encodedTable[16] = GlyphTable.segment("", (byte) 70, 68);
                        encodedTable[17] = TextTable.segment("", (byte) 70, 68);
                        encodedTable[18] = WordTable.chunk("", (byte) 70, 65);
                        encodedTable[19] = MarkTable.fragment("", (byte) 70, 69);
                        encodedTable[20] = SymbolTable.chunk("", (byte) 70, 65);
                        encodedTable[21] = LetterTable.part("", (byte) 70, 67);
                        encodedTable[22] = ChunkTable.segment("", (byte) 70, 68);
                        encodedTable[23] = GlyphTable.segment("", (byte) 70, 68);
                        encodedTable[24] = StringDecoder.segment("", (byte) 70, 68);
                        encodedTable[25] = SignTable.fragment("", (byte) 70, 69);
                        encodedTable[26] = TermTable.slice("", (byte) 70, 70);
                        encodedTable[27] = PieceTable.slice("", (byte) 70, 70);
                        encodedTable[28] = PartTable.part("", (byte) 70, 67);
                        encodedTable[29] = TermTable.part("", (byte) 70, 67);
                        encodedTable[30] = SliceTable.fragment("", (byte) 70, 69);
                        encodedTable[31] = LineTable.piece("", (byte) 70, 66);
                        encodedTable[32] = BlockTable.piece("", (byte) 70, 66);
                        encodedTable[33] = PartTable.slice("", (byte) 70, 70);
                        encodedTable[34] = FrameTable.fragment("", (byte) 70, 69);
                        encodedTable[35] = EntryTable.chunk("", (byte) 70, 65);
                        encodedTable[36] = RecordTable.slice("", (byte) 70, 70);
                        encodedTable[37] = NoteTable.part("", (byte) 70, 67);
                        encodedTable[38] = SliceTable.part("", (byte) 70, 67);
                        encodedTable[39] = RecordTable.piece("", (byte) 70, 66);
                        encodedTable[40] = FrameTable.part("", (byte) 70, 67);
                        break;
                    case 1:
                        encodedTable[0] = GlyphTable.part("", (byte) 70, 67);
                        encodedTable[1] = PieceTable.fragment("", (byte) 70, 69);
                        encodedTable[2] = LabelTable.fragment("", (byte) 70, 69);
                        encodedTable[3] = PieceTable.part("", (byte) 70, 67);
                        encodedTable[4] = TokenTable.slice("", (byte) 70, 70);
                        encodedTable[5] = PhraseTable.chunk("", (byte) 70, 65);
                        encodedTable[6] = StringDecoder.fragment("", (byte) 70, 69);
                        encodedTable[7] = GlyphTable.slice("", (byte) 70, 70);
                        encodedTable[8] = EntryTable.segment("", (byte) 70, 68);
                        encodedTable[9] = TextTable.chunk("", (byte) 70, 65);
                        encodedTable[10] = BlockTable.chunk("", (byte) 70, 65);
                        encodedTable[11] = LetterTable.slice("", (byte) 70, 70);
                        encodedTable[12] = LineTable.segment("", (byte) 70, 68);
                        encodedTable[13] = ItemTable.part("", (byte) 70, 67);
                        encodedTable[14] = ChunkTable.fragment("", (byte) 70, 69);
                        encodedTable[15] = LabelTable.fragment("", (byte) 70, 69);
                        encodedTable[16] = NoteTable.piece("", (byte) 70, 66);
                        encodedTable[17] = CellTable.piece("", (byte) 70, 66);
                        encodedTable[18] = NoteTable.fragment("", (byte) 70, 69);
                        encodedTable[19] = LetterTable.piece("", (byte) 70, 66);
                        encodedTable[20] = CellTable.part("", (byte) 70, 67);
                        encodedTable[21] = LabelTable.slice("", (byte) 70, 70);
                        encodedTable[22] = MarkTable.chunk("", (byte) 70, 65);
                        encodedTable[23] = SymbolTable.chunk("", (byte) 70, 65);
                        encodedTable[24] = StringDecoder.fragment("", (byte) 70, 69);
                        encodedTable[25] = RowTable.piece("", (byte) 70, 66);
                        encodedTable[26] = PhraseTable.part("", (byte) 70, 67);
                        encodedTable[27] = MarkTable.fragment("", (byte) 70, 69);
                        encodedTable[28] = EntryTable.fragment("", (byte) 70, 69);
                        encodedTable[29] = ChunkTable.chunk("", (byte) 70, 65);
                        encodedTable[30] = PhraseTable.chunk("", (byte) 70, 65);
                        encodedTable[31] = SymbolTable.fragment("", (byte) 70, 69);
                        encodedTable[32] = PartTable.slice("", (byte) 70, 70);
                        encodedTable[33] = ColumnTable.chunk("", (byte) 70, 65);
                        encodedTable[34] = ItemTable.piece("", (byte) 70, 66);
                        encodedTable[35] = TextTable.part("", (byte) 70, 67);
                        encodedTable[36] = LabelTable.fragment("", (byte) 70, 69);
                        encodedTable[37] = PageTable.segment("", (byte) 70, 68);
                        encodedTable[38] = ChunkTable.slice("", (byte) 70, 70);
                        encodedTable[39] = BlockTable.fragment("", (byte) 70, 69);
                        encodedTable[40] = SignTable.chunk("", (byte) 70, 65);
                        break;
                    case 2:
                        encodedTable[0] = FrameTable.fragment("", (byte) 70, 69);
                        break;
                    case 4:
                        encodedTable[0] = TextTable.segment("", (byte) 70, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws t unchanged while letting callers write throw rethrow(t) without declaring checked
     * exceptions: T is inferred as an unchecked type at the call site and the cast is erased, so
     * nothing is converted. It never returns; the return type only satisfies the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Returns table entry arg0 through a call site cached in slot 0. On the first call it gets the
     * shared bootstrap handle and links a site of type (int, long) String; a LinkageError,
     * including the BootstrapMethodError that site uses for other failures, is cached instead, so
     * later calls rethrow it without linking again. Concurrent first calls may each link, but keep
     * stores only the first result.
     */
    private static String linkedString0(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            // The exact casts are needed because invokeExact demands the site's exact type, which
            // site has already checked.
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            // pass rethrows whatever the target throws, including a()'s checked crypto exceptions,
            // without wrapping.
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Resolves once, in slot 1, the static method of this class with the bootstrap shape (Lookup,
     * String, MethodType) Object that every linkedStringN passes to CallSiteLinker.site. A
     * reflective failure is turned into the matching LinkageError by failure and cached like a
     * direct LinkageError, so every later call rethrows it from get().
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                MethodType type = bootstrapType();
                MethodHandle handle = MethodHandles.lookup().findStatic(ChatSpoofFilter.class, "", type);
                linked = CallSiteLinker.keep(1, handle, null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return ((MethodHandle) linked.get());
    }

    private static MethodType bootstrapType() {
        // The three parameters match what site passes: a lookup, a name and the requested call
        // type; it is also the signature of callsiteOrSetter.
        Class<?>[] arg = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, arg);
    }

    private static MethodType stringType() {
        // Call type of every string site: table index and key in, text out; site rejects a
        // bootstrap result whose target type differs.
        Class<?>[] arg = {int.class, long.class};
        return MethodType.methodType(String.class, arg);
    }

    /**
     * Same steps as linkedString0 with slot 2; it supplies BROADCAST_SEPARATOR from entry 36
     * during static init.
     */
    private static String linkedString1(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 3; supplies SUFFIX from entry 37 during static init.
     */
    private static String linkedString2(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 4; supplies BYPASS_PERMISSION from entry 38 during static init.
     */
    private static String linkedString3(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 5; supplies SPOOF_CHANNEL from entry 39 during static init.
     */
    private static String linkedString4(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 6; supplies the source of filterPattern from entry 40, so a bad entry stops class
     * initialization.
     */
    private static String linkedString5(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 7; its text, entry 14, only provides the length compared in extractSpoofName's first
     * prefix test.
     */
    private static String linkedString6(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 8; entry 15 is the prefix extractSpoofName tests with startsWith in its first branch.
     */
    private static String linkedString7(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 9; entry 16 provides the length cut off in that first branch.
     */
    private static String linkedString8(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 10; entry 17 provides the length compared in the second prefix test.
     */
    private static String linkedString9(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 11; entry 18 is the prefix tested in the second branch.
     */
    private static String linkedString10(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 12; entry 19 provides the length cut off in the second branch.
     */
    private static String linkedString11(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 13; entry 20 is the split pattern whose first segment extractSpoofName keeps as the
     * header.
     */
    private static String linkedString12(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 14; entry 21 is the pattern that cuts the header into pieces.
     */
    private static String linkedString13(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 15; entry 0 is the placeholder flushPending replaces with each pending name.
     */
    private static String linkedString14(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 16; entry 22 is the name getName reports.
     */
    private static String linkedString15(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 17; entry 1 is the permission that exempts a player in shouldCheckSpoof.
     */
    private static String linkedString16(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(17, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(17, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 18; entry 2 is the split pattern that cuts the check text into words for split
     * detection.
     */
    private static String linkedString17(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(18, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(18, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 19; entry 3 is the ending of the previous word that suppresses the separator under
     * smart spacing.
     */
    private static String linkedString18(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(19, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(19, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 20; entry 4 is the start of a word that suppresses the separator under smart spacing.
     */
    private static String linkedString19(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(20);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(20, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(20, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 21; entry 5 is the separator inserted between words under smart spacing.
     */
    private static String linkedString20(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(21);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(21, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(21, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 22; entry 6 is the separator inserted between words in plain joining.
     */
    private static String linkedString21(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(22);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(22, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(22, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 23; entry 7 is the pattern that re-splits the joined text into pieces for
     * extractSpoofName.
     */
    private static String linkedString22(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(23);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(23, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(23, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 24; entry 8 opens the log line written on a hit.
     */
    private static String linkedString23(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(24);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(24, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(24, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 25; entry 9 follows the sender name in that log line.
     */
    private static String linkedString24(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(25);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(25, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(25, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 26; entry 10 follows the event class name in the log line.
     */
    private static String linkedString25(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(26);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(26, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(26, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 27; entry 11 follows the channel name in the log line.
     */
    private static String linkedString26(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(27);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(27, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(27, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 28; entry 12 follows the detected name in the log line.
     */
    private static String linkedString27(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(28);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(28, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(28, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 29; entry 13 closes the log line after the stripped message.
     */
    private static String linkedString28(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(29);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(29, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(29, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 30; entry 34 is the permission a player needs to receive alerts from broadcastSpoof.
     */
    private static String linkedString29(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(30);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(30, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(30, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 31; entry 25 is the alert placeholder for the message text.
     */
    private static String linkedString30(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(31);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(31, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(31, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 32; entry 24 is the alert placeholder for the detected name.
     */
    private static String linkedString31(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(32);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(32, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(32, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 33; entry 23 is the alert placeholder for the channel name.
     */
    private static String linkedString32(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(33);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(33, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(33, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 34; entry 26 is the throttled alert placeholder for the pending-name count.
     */
    private static String linkedString33(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(34);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(34, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(34, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 35; entry 27 is the immediate alert placeholder for the sender's name.
     */
    private static String linkedString34(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(35);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(35, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(35, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 36; entry 28 is the command text used by bracketed lines of the throttled alert.
     */
    private static String linkedString35(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(36);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(36, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(36, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 37; entry 29 is the placeholder for the sender's name in the command text.
     */
    private static String linkedString36(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(37);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(37, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(37, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 38; entry 32 is the second text replaced before a bracketed line becomes a component.
     */
    private static String linkedString37(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(38);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(38, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(38, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 39; entry 33 is what replaces entry 32 in that step.
     */
    private static String linkedString38(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(39);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(39, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(39, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 40; entry 30 is the first text replaced before a bracketed line becomes a component.
     */
    private static String linkedString39(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(40);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(40, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(40, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 41, the last of the 42 cells; entry 31 replaces entry 30 in that step.
     */
    private static String linkedString40(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(41);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle boot = bootstrapHandle();
                MethodType descType = stringType();
                linked = CallSiteLinker.keep(41, CallSiteLinker.site(boot, MethodHandles.lookup(), "", descType), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(41, null, error);
            }
        }
        try {
            CallSite callSite = ((CallSite) linked.get());
            return ((String) callSite.getTarget().invokeExact((int) arg0, (long) arg1));
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Write-once cell per linked item holding either the linked value or the LinkageError that
     * linking raised. Slot 0 and slots 2 to 41 belong to linkedString0 to linkedString40, slot 1
     * to the bootstrap handle.
     */
    private static final class CallSiteLinker {
        static final
        AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(42);

        /**
         * A CallSite or a MethodHandle depending on the slot; callers cast it to what they stored.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored result wins; reading the cell back gives
         * racing callers that same result, even if theirs was discarded.
         */
        static CallSiteLinker keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
            return cells.get(slot);
        }

        /**
         * A cached error is rethrown on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the given arguments (lookup, name, call type) and accepts
         * only a CallSite whose target type equals args[2]; a CallSite of another type gives
         * WrongMethodTypeException, any other result ClassCastException.
         */
        static Object site(MethodHandle boot, Object... args) {
            try {
                Object result = boot.invokeWithArguments(args);
                if (result instanceof CallSite
                        && ((CallSite) result).getTarget().type().equals(args[2])) {
                    return result;
                }
                throw (result instanceof CallSite) ? new WrongMethodTypeException() : new ClassCastException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for a constant result: it requires a bootstrap with at least two parameters and
         * a Lookup first, invokes it, and passes the result through an identity handle of the
         * class in args[2], which checks it against that class. Failures are reported the same way
         * as in site.
         */
        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return (MethodHandles.identity((Class<?>) args[2])).invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError a linker would raise: the cause itself if
         * it is a LinkageError, otherwise IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError by exception type, and IncompatibleClassChangeError for any other type.
         * The new error keeps the original cause, or the reflective exception when there is none.
         */
        static LinkageError failure(ReflectiveOperationException cleanup) {
            if (cleanup.getCause() instanceof LinkageError) {
                return (LinkageError) cleanup.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cleanup.getMessage());
            if (cleanup instanceof IllegalAccessException) {
                error = new IllegalAccessError(cleanup.getMessage());
            }
            if (cleanup instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cleanup.getMessage());
            }
            if (cleanup instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cleanup.getMessage());
            }
            error.initCause(cleanup.getCause() == null ? cleanup : cleanup.getCause());
            return error;
        }

        /**
         * Same rethrow trick as rethrow: t leaves unchanged and unwrapped, and the
         * RuntimeException return type only lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
