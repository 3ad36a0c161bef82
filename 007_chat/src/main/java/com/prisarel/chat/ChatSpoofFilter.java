/*
 * Scans chat messages for a configured nick or a domain-like name and alerts players who hold an
 * alert permission. The public, private and proxied private listeners pass messages from players
 * without a certain permission into handleMessage. On a hit it logs the message, marks the event
 * with setSpoofSend, and either broadcasts at once or, when shouldThrottle reports a burst,
 * schedules one grouped alert five seconds later. Throttle state and the queue of offending player
 * names are shared by shouldThrottle, broadcastSpoof and flushPendingMessages. Text constants are
 * Base64 ciphertext decrypted lazily with a DES key through method-handle call sites cached in
 * Linkage, so the static initialiser must fill the ciphertext table before any string is
 * requested.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.internal.SpoofableEvent;
import com.prisarel.chat.channel.Channel;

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

import org.bukkit.entity.Player;

/**
 * The constructor is private and the one instance is exposed as INSTANCE, so the throttle state
 * and the queue below are held in a single object.
 */
public class ChatSpoofFilter implements ChatEventListener {

    // Keys handed to the string decryptor by the call sites.
    private static final long STRING_KEY = Long.reverse(-7893110611180561440L);
    private static final long PAIRED_STRING_KEY = Long.reverse(5509601879874034656L) ^ Long.reverse(-2449958197289549824L);

    /**
     * Length of a burst window: a hit this many milliseconds or more after lastThrottleTime starts
     * a fresh count in shouldThrottle.
     */
    private static final int SPOOF_WINDOW_MILLIS = 5000;
    /**
     * Upper bound on the length of the last part accepted by extractSpoofName; the lower bound of
     * 2 is written inline there.
     */
    private static final int MAX_TLD_LENGTH = 5;
    /**
     * How long alerts stay grouped once a burst trips: shouldThrottle sets lastThrottleTime this
     * far ahead and waits for the clock to pass it.
     */
    private static final int BLOCK_MILLIS = 20000;
    /**
     * Number of counted hits inside one window after which the next hit can switch the state to
     * FLUSH.
     */
    private static final int THRESHOLD = 3;
    private static final char DOMAIN_SEPARATOR = '.';

    // Throttle states: while FLUSH, detected names are queued instead of broadcast.
    private static final int FLUSH = -1;
    /**
     * State zero means no window is open; 1 marks the first hit of a window and each further
     * counted hit adds one, up to THRESHOLD.
     */
    private static final int NO_OP_FLAG = 0;
    private static final int YES_OP_FLAG = 1;
    /**
     * Passed to CooldownCache.tryAcquire for both throttle checks; its meaning lies in that
     * method.
     */
    private static final double REPEAT_THRESHOLD = 3.0;

    /**
     * Set in initEncryptedStrings and XORed there into the key for the table cipher.
     */
    private static long keySeed;
    /**
     * Plain strings cached slot by slot on first request in a(int, long); a null slot means not
     * yet decrypted.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertexts indexed like decryptedStrings; both arrays have 43 slots and must be
     * filled before the first callSiteString call.
     */
    private static String[] encryptedStrings;

    private static final String PRELOADED_TEXT;
    private static final String PRELOADED_LABEL;
    public static final String SHARED_TEXT;
    private static final String PRELOADED_FORMAT;
    private static final String PRELOADED_PATTERN;

    public static final ChatSpoofFilter INSTANCE;

    /**
     * Applied to each word in handleMessage so that only its matching characters are kept before
     * the domain check.
     */
    private static final Pattern SPOOF_PATTERN;

    static {
        // The arrays are allocated and filled first because each callSiteString call below ends in
        // a(int, long), which reads them.
        decryptedStrings = new String[43];
        encryptedStrings = new String[43];
        initEncryptedStrings();
        PRELOADED_TEXT = callSiteString(0, 37, STRING_KEY);
        PRELOADED_LABEL = callSiteString(2, 38, PAIRED_STRING_KEY);
        SHARED_TEXT = callSiteString(3, 39, PAIRED_STRING_KEY);
        PRELOADED_FORMAT = callSiteString(4, 40, PAIRED_STRING_KEY);
        PRELOADED_PATTERN = callSiteString(5, 41, STRING_KEY);
        INSTANCE = new ChatSpoofFilter();
        SPOOF_PATTERN = Pattern.compile(callSiteString(6, 42, STRING_KEY));
    }

    /**
     * Fills the ciphertext table read by a(int, long); any failure, checked or not, is rethrown
     * unchanged through rethrow and so aborts class initialisation.
     */
    private static void initEncryptedStrings() {
        try {
            keySeed = 566026317927050802L;
            // The same constant is XORed in a(int, long), so both places derive their key material
            // the same way.
            long key = keySeed ^ 0x8BC14026005D6929L;
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(new String(new byte[] {}, java.nio.charset.StandardCharsets.UTF_8));
            javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[] {}, java.nio.charset.StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The key is spread big-endian into eight bytes: for example 0x0102030405060708 gives
            // bytes 01, 02 up to 08, each taken by shifting the wanted byte to the top and then
            // down to the bottom.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            javax.crypto.spec.DESKeySpec desKeySpec = new javax.crypto.spec.DESKeySpec(keyBytes);
            javax.crypto.SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(new byte[8]);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, iv);
            for (int i = 0, cases = 1; i < cases; i++) {
                switch (i) {
                case 0: {
                    encryptedStrings[0] = StringPool.decrypt("", (byte) 75, 66);
                    encryptedStrings[1] = StringStore.decode("", (byte) 75, 65);
                    encryptedStrings[2] = TextTable.decode("", (byte) 75, 65);
                    encryptedStrings[3] = TextCodec.unmask("", (byte) 75, 67);
                    encryptedStrings[4] = CipherText.unscramble("", (byte) 75, 68);
                    encryptedStrings[5] = MaskedText.reveal("", (byte) 75, 69);
                    encryptedStrings[6] = SecretText.reveal("", (byte) 75, 69);
                    encryptedStrings[7] = HiddenText.unscramble("", (byte) 75, 68);
                    encryptedStrings[8] = SealedText.reveal("", (byte) 75, 69);
                    encryptedStrings[9] = TextCodec.decode("", (byte) 75, 65);
                    encryptedStrings[10] = TextTable.restore("", (byte) 75, 70);
                    encryptedStrings[11] = StringPool.decrypt("", (byte) 75, 66);
                    encryptedStrings[12] = ChatStringDecoder7.decode("", (byte) 75, 65);
                    encryptedStrings[13] = PackedText.decrypt("", (byte) 75, 66);
                    encryptedStrings[14] = ScrambledText.reveal("", (byte) 75, 69);
                    encryptedStrings[15] = EncodedText.unscramble("", (byte) 75, 68);
                    encryptedStrings[16] = ObscuredText.decrypt("", (byte) 75, 66);
                    encryptedStrings[17] = ShiftedText.reveal("", (byte) 75, 69);
                    encryptedStrings[18] = GarbledText.decode("", (byte) 75, 65);
                    encryptedStrings[19] = BlurredText.reveal("", (byte) 75, 69);
                    encryptedStrings[20] = CipherText.decode("", (byte) 75, 65);
                    encryptedStrings[21] = CipherText.restore("", (byte) 75, 70);
                    encryptedStrings[22] = ScrambledText.unscramble("", (byte) 75, 68);
                    encryptedStrings[23] = KeyedText.decode("", (byte) 75, 65);
                    encryptedStrings[24] = GarbledText.decode("", (byte) 75, 65);
                    encryptedStrings[25] = LockedText.decrypt("", (byte) 75, 66);
                    encryptedStrings[26] = AliasStrings.decode("", (byte) 75, 65);
                    encryptedStrings[27] = SecretText.restore("", (byte) 75, 70);
                    encryptedStrings[28] = ScrambledText.unscramble("", (byte) 75, 68);
                    encryptedStrings[29] = CipherText.reveal("", (byte) 75, 69);
                    encryptedStrings[30] = HiddenText.unmask("", (byte) 75, 67);
                    encryptedStrings[31] = TextTable.unmask("", (byte) 75, 67);
                    encryptedStrings[32] = HiddenText.unscramble("", (byte) 75, 68);
                    encryptedStrings[33] = WrappedText.decode("", (byte) 75, 65);
                    encryptedStrings[34] = ObscuredText.restore("", (byte) 75, 70);
                    encryptedStrings[35] = SecretText.decrypt("", (byte) 75, 66);
                    encryptedStrings[36] = VeiledText.decrypt("", (byte) 75, 66);
                    encryptedStrings[37] = TextCodec.reveal("", (byte) 75, 69);
                    encryptedStrings[38] = GarbledText.unmask("", (byte) 75, 67);
                    encryptedStrings[39] = CodedText.reveal("", (byte) 75, 69);
                    encryptedStrings[40] = CloakedText.reveal("", (byte) 75, 69);
                    encryptedStrings[41] = StringStore.restore("", (byte) 75, 70);
                    encryptedStrings[42] = TextTable.decode("", (byte) 75, 65);
                    break;
                }
                case 1: {
                    encryptedStrings[0] = TextTable.restore("", (byte) 75, 70);
                    encryptedStrings[1] = TextCodec.reveal("", (byte) 75, 69);
                    encryptedStrings[2] = MixedText.restore("", (byte) 75, 70);
                    encryptedStrings[3] = BlurredText.decode("", (byte) 75, 65);
                    encryptedStrings[4] = BlurredText.unmask("", (byte) 75, 67);
                    encryptedStrings[5] = ObscuredText.unscramble("", (byte) 75, 68);
                    encryptedStrings[6] = HiddenText.unscramble("", (byte) 75, 68);
                    encryptedStrings[7] = TextCodec.decode("", (byte) 75, 65);
                    encryptedStrings[8] = StringPool.unscramble("", (byte) 75, 68);
                    encryptedStrings[9] = MixedText.unscramble("", (byte) 75, 68);
                    encryptedStrings[10] = RotatedText.unmask("", (byte) 75, 67);
                    encryptedStrings[11] = SealedText.restore("", (byte) 75, 70);
                    encryptedStrings[12] = SealedText.reveal("", (byte) 75, 69);
                    encryptedStrings[13] = SealedText.decrypt("", (byte) 75, 66);
                    encryptedStrings[14] = SealedText.decrypt("", (byte) 75, 66);
                    encryptedStrings[15] = StringDecoderC.restore("", (byte) 75, 70);
                    encryptedStrings[16] = StringPool.restore("", (byte) 75, 70);
                    encryptedStrings[17] = CipherText.unscramble("", (byte) 75, 68);
                    encryptedStrings[18] = SecretText.unscramble("", (byte) 75, 68);
                    encryptedStrings[19] = ObscuredText.restore("", (byte) 75, 70);
                    encryptedStrings[20] = WrappedText.restore("", (byte) 75, 70);
                    encryptedStrings[21] = HiddenText.restore("", (byte) 75, 70);
                    encryptedStrings[22] = ShiftedText.restore("", (byte) 75, 70);
                    encryptedStrings[23] = MixedText.reveal("", (byte) 75, 69);
                    encryptedStrings[24] = TextTable.restore("", (byte) 75, 70);
                    encryptedStrings[25] = BlurredText.reveal("", (byte) 75, 69);
                    encryptedStrings[26] = CipherText.unscramble("", (byte) 75, 68);
                    encryptedStrings[27] = CodedText.unscramble("", (byte) 75, 68);
                    encryptedStrings[28] = TextCodec.reveal("", (byte) 75, 69);
                    encryptedStrings[29] = StringDecoderC.decrypt("", (byte) 75, 66);
                    encryptedStrings[30] = TwistedText.unmask("", (byte) 75, 67);
                    encryptedStrings[31] = AliasStrings.unscramble("", (byte) 75, 68);
                    encryptedStrings[32] = StringStore.decode("", (byte) 75, 65);
                    encryptedStrings[33] = CipherText.decode("", (byte) 75, 65);
                    encryptedStrings[34] = HiddenText.unscramble("", (byte) 75, 68);
                    encryptedStrings[35] = BlurredText.decrypt("", (byte) 75, 66);
                    encryptedStrings[36] = MaskedText.unmask("", (byte) 75, 67);
                    encryptedStrings[37] = HiddenText.decrypt("", (byte) 75, 66);
                    encryptedStrings[38] = PackedText.unscramble("", (byte) 75, 68);
                    encryptedStrings[39] = CloakedText.restore("", (byte) 75, 70);
                    encryptedStrings[40] = CloakedText.decode("", (byte) 75, 65);
                    encryptedStrings[41] = BlendedText.decrypt("", (byte) 75, 66);
                    encryptedStrings[42] = ObscuredText.decrypt("", (byte) 75, 66);
                    break;
                }
                case 2: {
                    encryptedStrings[0] = StringPool.restore("", (byte) 75, 70);
                    break;
                }
                case 4: {
                    encryptedStrings[0] = SealedText.decode("", (byte) 75, 65);
                    break;
                }
                default:
                    break;
                }
            }
        } catch (Throwable t) {
            // rethrow lets checked exceptions from the cipher setup leave a method that declares
            // none.
            throw rethrow(t);
        }
    }

    // Bootstrap for the string call sites; links them to the decryptor a(int, long).
    private static Object flush(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatSpoofFilter.class, new String(new byte[] {97}, java.nio.charset.StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(AliasStrings.restore("", (byte) 118, 70), ChatSpoofFilter.class.getClassLoader())).asType(invokedType));
        } catch (Exception ex) {
            throw new RuntimeException(ChatStringDecoder7.unscramble("", (byte) 118, 68) + invokedName + StringDecoderC.decrypt("", (byte) 118, 66) + invokedType.toString(), ex);
        }
    }

    // Looked up by name from the bootstrap method.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x7b and the same constant used in initEncryptedStrings
        // to give the 64-bit key material.
        long desKey = key ^ 0x7bL ^ 0x8BC14026005D6929L;
        // Decryption runs once per index and later calls return the cached String; two threads
        // arriving first at the same time may both decrypt and store equal results.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(GarbledText.restore("", (byte) 83, 70));
            }
            // Same big-endian byte split as in initEncryptedStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (desKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, as for the table cipher.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // A malformed entry throws from the Base64 decoder or from doFinal before the
            // assignment, leaving the slot null, so the next call tries again.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    @Override
    public String getName() {
        // Resolved on each call through the cached call site; the text itself is decrypted only
        // once.
        return callSiteString(7, 24, PAIRED_STRING_KEY);
    }

    /**
     * Names of players whose hits arrived while alerts were grouped; each access locks the set
     * itself because the grouped broadcast runs from a scheduled task.
     */
    private final Set<String> pendingMessages = new HashSet<>();
    /**
     * True while a grouped broadcast is scheduled and not yet finished, so a burst yields one
     * delayed alert.
     */
    private final AtomicBoolean sendingFlag = new AtomicBoolean();
    /**
     * Read and written only inside the synchronized shouldThrottle; holds FLUSH, zero, or a hit
     * count from 1 to THRESHOLD.
     */
    private int throttleState = NO_OP_FLAG;
    /**
     * Start of the current window, or while FLUSH the moment the block ends.
     */
    private long lastThrottleTime;

    private ChatSpoofFilter() {
    }

    /**
     * Makes the given player chat the spoof command once per queued name, then empties the queue;
     * the command format is built once, outside the lock.
     */
    public void flushPendingMessages(Player bukkitPlayer) {
        String outgoingMessageFormat = ChannelManager.spoofCommand.format(new Object[0]);
        synchronized (pendingMessages) {
            for (String name : pendingMessages) {
                // chat runs while the queue lock is held, so threads adding names wait until all
                // commands have been issued.
                bukkitPlayer.chat(outgoingMessageFormat.replace(callSiteString(8, 2, STRING_KEY), name));
            }
            pendingMessages.clear();
        }
    }

    /**
     * Returns true when the player lacks the permission, so the listeners below only inspect
     * messages from players without it.
     */
    private boolean canBypassSpoof(Player player) {
        return !player.hasPermission(callSiteString(9, 3, STRING_KEY));
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
        Player player = event.getSender();
        if (canBypassSpoof(player)) {
            handleMessage(plugin, event, player, event.getChannel(), event.getMessage());
        }
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
        Player player = event.getSender();
        if (canBypassSpoof(player)) {
            handleMessage(plugin, event, player, event.getSenderChannel(), event.getMessage());
        }
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
        // Only stage 0 is examined, and only when the sender is online here under that exact name;
        // otherwise getPlayerExact gives null and the message is skipped.
        if (event.getStage() == 0) {
            Player sender = ((BukkitChat) plugin).server().getPlayerExact(event.getSender());
            if (sender != null && canBypassSpoof(sender)) {
                handleMessage(plugin, event, sender, event.getChannel(), event.getMessage());
            }
        }
    }

    private void broadcastSpoof(String playerName, Channel channel, String message, String spoofedName, boolean throttled) {
        // Recipients are fixed once, before formatting, as the online players passing the alert
        // permission check.
        Set<Player> recipients = OnlinePlayers.matching(player -> player.hasPermission(callSiteString(10, 36, STRING_KEY)));
        (throttled ? Messages.SPOOF_ALERT_GROUPED : Messages.SPOOF_ALERT).formatList(new Object[0]).forEach(content -> {
            // Empty lines skip replacement and component handling and reach the plain send loop
            // below as they are.
            if (!content.isEmpty()) {
                String replaced = content.replace(callSiteString(13, 25, STRING_KEY), channel.getName())
                        .replace(callSiteString(12, 26, PAIRED_STRING_KEY), spoofedName)
                        .replace(callSiteString(11, 27, PAIRED_STRING_KEY), message);
                // Grouped alerts show how many names are queued in place of the player name; the
                // size is read under the queue lock.
                if (throttled) {
                    synchronized (pendingMessages) {
                        content = replaced.replace(callSiteString(14, 28, STRING_KEY), Integer.toString(pendingMessages.size()));
                    }
                } else {
                    content = replaced.replace(callSiteString(15, 29, PAIRED_STRING_KEY), playerName);
                }
                // Trimming serves only the bracket check; the untrimmed content is what gets
                // parsed or sent.
                String trimmed = content.trim();
                // JSON lines are sent as clickable components
                if (!trimmed.isEmpty() && trimmed.charAt(0) == '[' && trimmed.charAt(trimmed.length() - 1) == ']') {
                    // The click command is a fixed string for grouped alerts and the spoof command
                    // format otherwise; in both, the player name fills a placeholder.
                    String click = throttled ? callSiteString(16, 30, PAIRED_STRING_KEY) : ChannelManager.spoofCommand.format(new Object[0]);
                    click = click.replace(callSiteString(17, 31, PAIRED_STRING_KEY), playerName);
                    // Two placeholder pairs are swapped before parsing, and editCommand attaches
                    // the click command to the parsed component.
                    Object component = ComponentUtil.unwrap(
                            ComponentUtil.fromString(
                                    content.replace(callSiteString(20, 32, PAIRED_STRING_KEY), callSiteString(21, 33, STRING_KEY))
                                            .replace(callSiteString(18, 34, STRING_KEY), callSiteString(19, 35, STRING_KEY)))
                                    .editCommand(click));
                    for (Player p : recipients) {
                        ComponentUtil.sendComponent(p, component);
                    }
                    // The component takes the place of plain text for this line, so the send loop
                    // below is skipped.
                    return;
                }
            }
            for (Player p : recipients) {
                p.sendMessage(content);
            }
        });
    }

    /**
     * Runs two detectors in order and stops at the first hit: configured nick patterns, then
     * optional word-based domain detection. A hit is logged, alerted now or through a grouped
     * delayed alert, and marked on the event; with no hit the event is left untouched.
     */
    private void handleMessage(nChat plugin, SpoofableEvent event, Player player, Channel channel, String message) {
        String spoofed = null;
        StringBuilder messageCleaner = new StringBuilder();

        // Each entry pairs a Pattern with a nick; all matches are lowercased and concatenated, and
        // the nick counts if it appears anywhere in that text, for example matches "ab" and "cd"
        // give "abcd", which contains "bc".
        for (Object[] entry : ChannelManager.namePatterns()) {
            Pattern pattern = (Pattern) entry[0];
            Matcher matcher = pattern.matcher(message);

            while (matcher.find()) {
                messageCleaner.append(matcher.group(0).toLowerCase(Locale.ROOT));
            }

            if (messageCleaner.length() > 0) {
                String nick = (String) entry[1];
                if (messageCleaner.toString().contains(nick)) {
                    spoofed = nick;
                    break;
                }
                // The buffer is cleared only after a miss that had matches; with no matches it is
                // already empty, so each pattern starts fresh.
                messageCleaner.setLength(0);
            }
        }

        // Word detection runs only when no nick was found and the feature is enabled.
        if (spoofed == null && ChannelManager.wordDetection.isEnabled()) {
            String[] words = message.split(callSiteString(22, 4, PAIRED_STRING_KEY));
            // One builder serves as per-word scratch and then holds the joined result;
            // setLength(0) after each word leaves it empty when joining starts.
            StringBuilder stringBuilder = new StringBuilder(message.length());

            for (int w = 0; w < words.length; ++w) {
                String word = words[w];
                Matcher matcher = SPOOF_PATTERN.matcher(word);

                while (matcher.find()) {
                    stringBuilder.append(matcher.group(0).toLowerCase(Locale.ROOT));
                }

                // Each word is replaced by its SPOOF_PATTERN matches in lower case, possibly an
                // empty string, which both joins below skip.
                words[w] = stringBuilder.toString();
                stringBuilder.setLength(0);
            }

            if (ChannelManager.smartJoin.isEnabled()) {
                for (int w = 0; w < words.length; ++w) {
                    String word = words[w];

                    if (word.isEmpty()) {
                        continue;
                    }

                    // A joiner goes between words, except when the previous word ends or this one
                    // starts with the given markers. A non-empty builder means an earlier word was
                    // appended, so w is at least 1 and words[w - 1] is in range, though that word
                    // may be an empty one that was skipped.
                    if (stringBuilder.length() > 0 && !words[w - 1].endsWith(callSiteString(23, 5, PAIRED_STRING_KEY))
                            && !word.startsWith(callSiteString(24, 6, STRING_KEY))) {
                        stringBuilder.append(callSiteString(25, 7, PAIRED_STRING_KEY));
                    }

                    stringBuilder.append(word);
                }
            } else {
                for (String word : words) {
                    if (word.isEmpty()) {
                        continue;
                    }

                    // Each pair of neighbouring non-empty cleaned words gets a joiner between
                    // them.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(callSiteString(26, 8, PAIRED_STRING_KEY));
                    }

                    stringBuilder.append(word);
                }
            }

            // The joined text is split again and each part is tried as a domain; the first part
            // giving a name outside the ignored list wins.
            String[] parts = stringBuilder.toString().split(callSiteString(27, 9, STRING_KEY));
            for (String part : parts) {
                String nickname = extractSpoofName(part);
                // The ignored list is formatted anew for each check and compared against the
                // lowercased name.tld form.
                if (nickname != null && !ChannelManager.ignoredNames.formatList(new Object[0]).contains(nickname)) {
                    spoofed = nickname;
                    break;
                }
            }
        }

        if (spoofed != null) {
            String playerName = player.getName();
            // The log line records the player, the event type, the channel, the detected name and
            // the message after convertSymbols.
            ChatLogger.log(callSiteString(28, 10, STRING_KEY) + playerName + callSiteString(29, 11, PAIRED_STRING_KEY)
                    + event.getClass().getSimpleName() + callSiteString(30, 12, STRING_KEY) + channel.getName()
                    + callSiteString(31, 13, PAIRED_STRING_KEY) + spoofed + callSiteString(32, 14, PAIRED_STRING_KEY)
                    + ChatTextFilter.convertSymbols(message) + callSiteString(33, 15, STRING_KEY));

            // A throttled hit produces no immediate alert; it is left to a grouped alert.
            if (shouldThrottle(playerName)) {
                // getAndSet lets only the caller that flips the flag from false schedule the
                // grouped alert; other throttled hits in that time only add to the queue through
                // shouldThrottle.
                if (!sendingFlag.getAndSet(true)) {
                    // A copy is needed because spoofed is reassigned above and a lambda can
                    // capture only effectively final locals.
                    String finalSpoofed = spoofed;
                    // The task runs five seconds later, and the finally block clears the flag even
                    // if broadcasting throws, so a later burst can schedule again.
                    plugin.scheduler().runLater(true, () -> {
                        try {
                            broadcastSpoof(playerName, channel, message, finalSpoofed, true);
                        } finally {
                            sendingFlag.set(false);
                        }
                    }, 5L, TimeUnit.SECONDS);
                }
            } else {
                broadcastSpoof(playerName, channel, message, spoofed, false);
            }
            // The event is marked in both branches, whether the alert went out now or was left to
            // the grouped alert.
            event.setSpoofSend();
        }
    }

    /**
     * Example with counted hits at 0, 1 and 2 seconds: the state goes 1, 2, 3; a hit at 3 seconds
     * finds the state at THRESHOLD and, if tryAcquire succeeds, sets FLUSH with lastThrottleTime
     * at 23000 ms, grouping hits until then.
     */
    private synchronized boolean shouldThrottle(String playerName) {
        long now = System.currentTimeMillis();

        if (throttleState == FLUSH) {
            long diff = now - lastThrottleTime;
            // During FLUSH lastThrottleTime lies in the future, so a negative diff means the block
            // is still active: the name is queued and the hit is grouped.
            if (diff < 0L) {
                synchronized (pendingMessages) {
                    pendingMessages.add(playerName);
                }
                return true;
            }
            // Once the block has passed, the state returns to zero and the queue is dropped; the
            // code below then opens a new window for this hit.
            throttleState = NO_OP_FLAG;
            synchronized (pendingMessages) {
                pendingMessages.clear();
            }
        }

        // A new window starts on the first hit or once SPOOF_WINDOW_MILLIS have passed, and that
        // hit is alerted at once.
        if (throttleState == NO_OP_FLAG || now - lastThrottleTime >= SPOOF_WINDOW_MILLIS) {
            lastThrottleTime = now;
            throttleState = YES_OP_FLAG;
        } else {
            if (throttleState >= THRESHOLD) {
                // FLUSH starts only if tryAcquire succeeds; either way the hit is grouped because
                // the count has reached THRESHOLD.
                if (CooldownCache.tryAcquire(playerName, callSiteString(34, 0, PAIRED_STRING_KEY), REPEAT_THRESHOLD)) {
                    lastThrottleTime = now + BLOCK_MILLIS;
                    throttleState = FLUSH;
                    synchronized (pendingMessages) {
                        pendingMessages.add(playerName);
                    }
                }
                return true;
            }
            // A hit counts toward THRESHOLD, and extends the window from now, only when tryAcquire
            // succeeds.
            if (CooldownCache.tryAcquire(playerName, callSiteString(35, 1, STRING_KEY), REPEAT_THRESHOLD)) {
                lastThrottleTime = now;
                throttleState++;
            }
        }
        return false;
    }

    // Returns "name.tld" in lower case when the text ends in a domain, else null.
    @Nullable
    private String extractSpoofName(String text) {
        // At most one of two prefixes is stripped, and only when the text is longer than it, so a
        // text equal to a prefix is kept whole.
        int textLength = text.length();
        if (textLength > callSiteString(36, 16, STRING_KEY).length() && text.startsWith(callSiteString(37, 17, STRING_KEY))) {
            text = text.substring(callSiteString(38, 18, STRING_KEY).length());
        } else if (textLength > callSiteString(39, 19, STRING_KEY).length() && text.startsWith(callSiteString(40, 20, STRING_KEY))) {
            text = text.substring(callSiteString(41, 21, STRING_KEY).length());
        }

        String[] words = text.split(callSiteString(42, 22, STRING_KEY));
        // split drops trailing empty strings and returns an empty array when the text holds only
        // separators; the whole text is used then.
        String firstWord = words.length > 0 ? words[0] : text;
        String[] parts = firstWord.split(callSiteString(43, 23, PAIRED_STRING_KEY));
        // For parts "a", "shop", "xyz" the last part has length 3, and if it matches tldPattern
        // the result is "shop.xyz".
        if (parts.length >= 2) {
            String x = parts[parts.length - 1];
            if (x.length() <= MAX_TLD_LENGTH && x.length() >= 2 && ChannelManager.tldPattern.matcher(x).matches()) {
                String nickname = parts[parts.length - 2];
                // Lowercased with Locale.ENGLISH, whereas handleMessage lowercases with
                // Locale.ROOT.
                return (nickname + '.' + x).toLowerCase(Locale.ENGLISH);
            }
        }
        return null;
    }

    /**
     * Throws any Throwable without declaring it: the cast to T is unchecked and erased, so checked
     * exceptions get past the compiler. The RuntimeException return type only lets callers write
     * throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Links the call site stored in the given cell on first use and decrypts the string at the index.
    private static String callSiteString(int cell, int index, long key) {
        // Cell 1 holds the bootstrap handle, so string sites use cell 0 and cells from 2 up; a
        // cell caches either the linked CallSite or the LinkageError, and a stored error is thrown
        // again on each later use.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // The bootstrap gets this class's lookup, an empty name and the (int, long) to
                // String type, which Linkage.site checks against the target.
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact needs the call to match the target type exactly, hence the int and long
            // arguments and the cast to String; any throwable is passed on unchanged.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method once and caches it in cell 1; a reflective failure becomes the
     * matching LinkageError, so it is cached and rethrown like any other link failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatSpoofFilter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape of a bootstrap method: lookup, name and type in, call site out as Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shape of the string lookup; the call site's target must have exactly this type or
     * Linkage.site rejects it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Write-once record of a link result, held in a shared array of 44 cells indexed by call site.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(44);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first result stored; a thread that loses the race returns
            // the winner's entry, so all callers see one outcome per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link rethrows the same stored error instance each time instead of trying to
         * link again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType passed in by callSiteString; a target of any
                // other type is refused before it can be cached.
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
         * Requires a bootstrap whose first of at least two parameters is a Lookup, invokes it, and
         * passes the result through an identity handle for the class in arguments[2], which
         * rejects a value of another type.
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
         * If the exception already wraps a LinkageError, that error is returned as is; otherwise,
         * for example, a NoSuchMethodException becomes a NoSuchMethodError with the same message.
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
            // The cause is the wrapped cause when there is one, else the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as rethrow, used for throwables from string call sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
