/*
 * Decides, for each asynchronous chat event, whether the original event is cancelled and where its
 * message goes. A LOW-priority handler marks directed chat in a one-minute cache, and the
 * MONITOR-priority handler runs a chain of checks before handing the text to a private or public
 * send, inline on asynchronous events and through the plugin runtime otherwise. Texts that the
 * checks compare against come from call sites built lazily by a bootstrap method and cached in a
 * shared atomic array, which in turn read two static string tables. The static initialiser must
 * create and fill those tables before the first text is fetched. Other code can mark an event with
 * rememberEvent and query it with shouldCancel.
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

public class ChatListener implements PluginRegistrar {
    /**
     * Value 1 makes shouldCancel report true for an event that rememberEvent never stored or whose
     * entry has expired.
     */
    private static int cancelIfUncached = 1;
    private static long prefixKeyHigh;
    private static int textTableSize;
    private static int lengthKeyBits;
    private static int joinKeyBits;
    private static int commandKeyBits;
    private static long messagePrefixKey;
    private static long messageKeyA;
    private static int permissionDeniedFlag;
    /**
     * Lazily filled twin of encryptedTexts: slot i holds the plain result for slot i once a has
     * run for index i, and stays null until then.
     */
    private static String[] decryptedTexts;
    private static int splitStartIndex;
    /**
     * Value 0 makes shouldCancel report false for an event still present in messageCache.
     */
    private static int cachedCancelFlag = 0;
    private static int eventFlagBits;
    private static int permissionCheckBits;
    private static int prefixKeyBits;
    private static int noTargetFlag;
    private static int mutedCountBits;
    private static int pendingCancelFlag;
    private static int formatPrefixBits;
    /**
     * Holds events that preprocessChat marked as directed chat. handleChat removes such an entry
     * and leaves that event uncancelled. Entries expire one minute after being written.
     */
    private static final Cache<AsyncPlayerChatEvent, Integer> asyncChannelCache;
    private static int emptyArgCount;
    private static long formatKeyA;
    private static int emptyArrayIndex;
    private static long prefixKeyLow;
    private static int privateFlagBits;
    private static long formatCheckKey;
    private static int formatArgCount;
    private static int minArgCount;
    private static int handledFlag;
    private static long substringKey;
    private static int privateChannelFlag;
    private static long commandKey;
    private static long lengthKey;
    private static int formatCheckBits;
    private static int eventCancelledFlag;
    private static int textSiteBits;
    private static long joinKeyA;
    private static int cacheHitFlag;
    private static int messageBits;
    private static int formatFailFlag;
    private static int substringBits;
    private static int zeroIndex;
    private static int messageIndex;
    private static long splitKeyB;
    /**
     * handleChat only tests whether an entry exists, not what this stored value is.
     */
    private static int cachedValue = 0;
    private static int channelNotFoundFlag;
    private static int noChannelFlag;
    private static int noPlayerFlag;
    private static int splitBits;
    private static int textSiteMask;
    private static int mutedFlag;
    private static int emptyFlag;
    private static int maxEncodedLength;
    private static int asyncFlag;
    private static int cancelValue = 1;
    private static long permissionKeyB;
    private static int channelFlagIndex;
    private static int lastFlag;
    private static int noArgsCount;
    private static int suffixMask;
    private static int eventCancelledReturn;
    private static long splitKeyA;
    private static long suffixKey;
    private static long permissionKeyA;
    private static int playerIndex;
    private static int suffixBits;
    private static long decryptKey;
    private static int decryptTableSize;
    private static int messageMask;
    /**
     * Thirteen Base64 strings filled by initTables; a decodes slot i from Base64 before running
     * the cipher on it.
     */
    private static String[] encryptedTexts;
    /**
     * Result of the static initialiser's fetch with int argument 12, which forces the slot-0 call
     * site and both tables to be set up when the class loads.
     */
    private static final String baseText;
    private static long messageKeyB;
    private static int errorKeyBits;
    /**
     * Holds events passed to rememberEvent, each stored with its hash code as the value.
     * handleChat treats a hit as a request to cancel and removes the entry, so each remembered
     * event is acted on once. Entries that are never read expire one minute after being written.
     */
    private static final Cache<AsyncPlayerChatEvent, Integer> messageCache;
    private static int asyncFlagB;
    private static int emptyMessageFlag;
    private static long textSiteKey;
    private static int unknownPlayerFlag;
    private static long joinKeyB;
    private static int maxMessageLength;
    /**
     * Supplies the managers, registries, runtime and scheduler used by both handlers.
     */
    private final nChat plugin;
    private static int noticeArgCount;
    private static int noticeIndex;

    static {
        // The int fields set here are array sizes, indexes, int arguments for the text call sites,
        // or 0/1 flags turned into booleans with != 0. The long fields are keys passed to those
        // sites; at several call points two reversed constants are XORed together to form the key.
        formatCheckBits = 0;
        formatCheckKey = Long.reverse(-5159373355452721274L);
        formatPrefixBits = 1;
        formatKeyA = Long.reverse(-5159373355452721274L);
        formatArgCount = 2;
        playerIndex = 0;
        messageIndex = 1;
        formatFailFlag = 0;
        unknownPlayerFlag = 1;
        emptyArgCount = 0;
        emptyMessageFlag = 1;
        // handleChat rejects a message longer than this many raw characters, or one whose
        // decodeAndStrip form is longer than maxEncodedLength (4096).
        maxMessageLength = 8192;
        maxEncodedLength = 4096;
        errorKeyBits = 2;
        messageKeyA = Long.reverse(-7753446740818126970L);
        messageKeyB = Long.reverse(3170534137668829184L);
        messageBits = 3;
        // A mask of -1 keeps every bit, so messageBits & messageMask is 3 & -1 = 3.
        messageMask = -1;
        messagePrefixKey = Long.reverse(-5159373355452721274L);
        suffixBits = 4;
        suffixMask = -1;
        suffixKey = Long.reverse(-5159373355452721274L);
        lastFlag = 1;
        pendingCancelFlag = 1;
        cacheHitFlag = 0;
        noChannelFlag = 1;
        privateChannelFlag = 0;
        eventCancelledReturn = 0;
        noArgsCount = 0;
        permissionDeniedFlag = 1;
        noPlayerFlag = 0;
        noTargetFlag = 1;
        noticeIndex = 1;
        emptyArrayIndex = 0;
        emptyFlag = 1;
        privateFlagBits = 0;
        asyncFlag = 1;
        prefixKeyBits = 5;
        prefixKeyHigh = Long.reverse(-7753446740818126970L);
        prefixKeyLow = Long.reverse(3170534137668829184L);
        splitBits = 6;
        splitKeyA = Long.reverse(-7753446740818126970L);
        splitKeyB = Long.reverse(3170534137668829184L);
        minArgCount = 2;
        zeroIndex = 0;
        lengthKeyBits = 7;
        lengthKey = Long.reverse(-5159373355452721274L);
        channelFlagIndex = 0;
        substringBits = 8;
        eventFlagBits = -1;
        substringKey = Long.reverse(-5159373355452721274L);
        joinKeyBits = 9;
        joinKeyA = Long.reverse(-7753446740818126970L);
        joinKeyB = Long.reverse(3170534137668829184L);
        splitStartIndex = 1;
        commandKeyBits = 10;
        commandKey = Long.reverse(-5159373355452721274L);
        eventCancelledFlag = 0;
        permissionCheckBits = 11;
        permissionKeyA = Long.reverse(-7753446740818126970L);
        permissionKeyB = Long.reverse(3170534137668829184L);
        noticeArgCount = 0;
        mutedFlag = 1;
        mutedCountBits = 0;
        channelNotFoundFlag = 1;
        asyncFlagB = 1;
        handledFlag = 1;
        decryptTableSize = 13;
        textTableSize = 13;
        textSiteBits = 12;
        textSiteMask = -1;
        textSiteKey = Long.reverse(-5159373355452721274L);
        // Both tables have 13 slots, so the int argument reaching a must lie in 0..12; the shown
        // callers use exactly 0 through 12.
        decryptedTexts = new String[decryptTableSize];
        encryptedTexts = new String[textTableSize];
        // Must run after both arrays exist and before the next line, which is the first fetch of a
        // text.
        initTables();
        baseText = ChatListener.decryptSite0(ChatListener.textSiteBits & ChatListener.textSiteMask, ChatListener.textSiteKey);
        // Both caches are keyed by the event object itself and are written from chat threads;
        // Caffeine caches accept concurrent access.
        messageCache = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
        asyncChannelCache = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
    }

    /**
     * Runs after handlers of every other priority and skips events that are already cancelled. A
     * true result from handleChat cancels the event, because cancelValue is 1.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(final AsyncPlayerChatEvent event) {
        if (handleChat(event)) {
            event.setCancelled(ChatListener.cancelValue != 0);
        }
    }

    public ChatListener(nChat plugin) {
        this.plugin = plugin;
    }

    // Found by name by the bootstrap method c; decrypts and caches the text at the given index.
    private static String a(final int index, final long key64) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's key with two constants; the result, not key64, becomes the cipher
        // key.
        final long key128 = key64 ^ 0x34L ^ 0x39473370d6232caaL;
        // A stored result is returned directly, so the cipher work happens only on a first request
        // for an index.
        if (ChatListener.decryptedTexts[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // Algorithm names are assembled from byte arrays decoded as UTF-8. If either
                // lookup fails, the method aborts with an unchecked exception.
                cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                throw new RuntimeException(CipherMessageDecoder.decode("\u0108\u0115\u0114\u00d7\u0117\u0113\u010e\u0117\u0122\u0111\u00de\u0113\u0119\u0113\u0127\u00e3\u045e\u046a\u047f\u0480\u0474\u0479\u047f\u0485\u0465\u0461\u047f\u047c\u0477\u046b\u0463", (byte)19, 65));
            }
            // Splits the 64-bit key into 8 bytes, most significant first: byte i is (key << 8i)
            // >>> 56. For a key of 0x0102030405060708, byte 0 is 0x01 and byte 3 is (key << 24)
            // >>> 56 = 0x04.
            final byte[] array = new byte[8];
            array[0] = (byte)(key128 >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(key128 << i * 8 >>> 56);
            }
            // Mode value 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // Malformed Base64 or a padding mismatch throws here and leaves the slot null, so a
            // later call tries again.
            ChatListener.decryptedTexts[index] = new String(cipher.doFinal(Base64.getDecoder().decode(ChatListener.encryptedTexts[index])), StandardCharsets.UTF_8);
        }
        return ChatListener.decryptedTexts[index];
    }

    /**
     * LOW handlers run before the MONITOR handler onChat, so the mark is in place when handleChat
     * looks for it. A null filter means no event is marked.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void preprocessChat(final AsyncPlayerChatEvent event) {
        final MessageFilter3 filter = this.plugin.getMessageManager().getMessageFilter();
        if (filter != null && filter.isDirectedChat(event.getPlayer(), event.getMessage())) {
            ChatListener.asyncChannelCache.put(event, ChatListener.cachedValue);
        }
    }

    /**
     * Answers from messageCache only. With the current flags, an event absent from the cache
     * yields true and a remembered one yields false. Only bit 0 of each flag is tested.
     */
    public static boolean shouldCancel(final AsyncPlayerChatEvent event) {
        final Integer handled = ChatListener.messageCache.getIfPresent(event);
        if (handled == null) {
            return (ChatListener.cancelIfUncached & 0x1) != 0x0;
        }
        return (ChatListener.cachedCancelFlag & 0x1) != 0x0;
    }

    // Fills the encrypted text table; only the first case runs.
    private static void initTables() {
        try {
            ChatListener.decryptKey = 7054894533458028073L;
            // Derives the 64-bit key from decryptKey and the same constant that a uses; the key
            // bytes are then laid out most significant first, as in a.
            final long key64 = ChatListener.decryptKey ^ 0x39473370d6232caaL;
            final Cipher cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            final byte[] array = new byte[8];
            array[0] = (byte)(key64 >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(key64 << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            final int loop = 1;
            for (int step = 0; step < loop; ++step) {
                switch (step) {
                    case 0:
                        // Each slot gets a Base64 string produced by a helper decoder from its own
                        // literal and two numeric arguments; a later reads these strings by the
                        // same index.
                        ChatListener.encryptedTexts[0] = LiteralDecoder.restore("\u051d\u0533\u051d\u0538\u0522\u0541\u0526\u04fe\u053b\u0516\u053c\u0546\u0518\u051b\u052f\u0550\u0549\u0529\u0522\u0511\u0506\u0543\u051a\u051b", (byte)11, 69);
                        ChatListener.encryptedTexts[1] = TextDecoderHelper6.reveal("\u051d\u0533\u051d\u0538\u0522\u0541\u0526\u04fe\u053b\u0516\u053c\u0546\u0518\u051b\u052f\u0550\u0549\u0529\u0522\u0511\u0506\u0543\u051a\u051b", (byte)11, 70);
                        ChatListener.encryptedTexts[2] = CipherMessageDecoder.unscramble("\u0406\u0410\u043b\u041c\u0452\u0434\u044e\u044b\u0423\u0447\u042b\u0457\u0434\u0433\u0436\u0435\u0419\u0461\u044c\u0433\u0443\u041e\u0452\u0424\u0422\u0422\u0467\u0461\u0421\u044a\u042d\u045c\u046e\u0471\u0448\u044e\u0430\u042a\u0467\u0446\u0462\u0473\u0476\u0477\u045b\u0456\u0454\u045c\u0439\u0474\u0459\u0472\u044f\u0470\u0463\u0453\u0473\u0461\u0472\u0453\u046a\u0444\u0445\u0466\u0465\u0463\u047a\u047e\u045d\u0484\u0495\u044d\u0453\u044f\u0496\u0451\u046c\u0492\u0458\u046f\u0499\u0477\u04a0\u0490\u0497\u0497\u0479\u047f\u047b\u045a\u047f\u047d\u04a6\u0477\u0488\u048a\u0486\u04a1\u0492\u04a2\u0469\u04a6\u04ad\u0484\u0488\u04b1\u04a6\u04ad\u0471\u0496\u04aa\u049a\u04b4\u048c\u047b\u0490\u0498\u049d\u047f\u0495\u04c3\u04a3\u04c6\u04a6\u04aa\u04a7\u04a7\u0489", (byte)11, 68);
                        ChatListener.encryptedTexts[3] = StringUnscrambler.restore("\u051a\u0514\u053c\u051c\u052f\u0526\u0543\u0544\u0527\u0508\u0538\u0526\u053d\u050d\u053f\u0525\u0502\u051a\u0532\u0521\u0554\u052c\u0533\u0532\u0547\u055a\u054a\u0546\u0558\u0537\u0550\u0519", (byte)11, 69);
                        ChatListener.encryptedTexts[4] = CharShiftDecoder.unmask("\u00c7\u00ee\u00df\u0110\u0103\u00ea\u0114\u00e5\u00f7\u00d0\u00d3\u00dd", (byte)11, 66);
                        ChatListener.encryptedTexts[5] = LiteralDecoder.reveal("\u052a\u051c\u0520\u050d\u053d\u052d\u0535\u0527\u0513\u0503\u0522\u050f", (byte)11, 70);
                        ChatListener.encryptedTexts[6] = DescriptorDecoder.decode("\u00c5\u010f\u00c9\u010f\u00f3\u00d0\u00fe\u00e9\u00de\u00d2\u010e\u00dd", (byte)11, 65);
                        ChatListener.encryptedTexts[7] = TextDecoderHelper6.unscramble("\u0439\u042b\u042f\u041c\u044c\u043c\u0444\u0436\u0422\u0412\u0431\u041e", (byte)11, 68);
                        ChatListener.encryptedTexts[8] = EncodedTextReader.reveal("\u052a\u051c\u0520\u050d\u053d\u052d\u0535\u0527\u0513\u0503\u0522\u050f", (byte)11, 70);
                        ChatListener.encryptedTexts[9] = ScrambledTextDecoder.unmask("\u00c5\u010f\u00c9\u010f\u00f3\u00d0\u00fe\u00e9\u00de\u00d2\u010e\u00dd", (byte)11, 66);
                        ChatListener.encryptedTexts[10] = ObscuredStringDecoder.unmask("\u010c\u00c7\u00df\u00fb\u00f2\u00e1\u00f0\u00ec\u00f5\u00f2\u0106\u00dd", (byte)11, 66);
                        ChatListener.encryptedTexts[11] = HiddenTextDecoder.unmask("\u00ce\u0101\u00e4\u00ed\u00e4\u00df\u00f0\u00d4\u0113\u00eb\u0105\u0103\u0109\u010a\u00ef\u011c\u00dd\u010d\u011c\u0117\u00ef\u00eb\u00e8\u00e9", (byte)11, 66);
                        ChatListener.encryptedTexts[12] = LiteralDecoder.unshift("\u042c\u0442\u042c\u0447\u0431\u0450\u0435\u040d\u044a\u0425\u044b\u0455\u0427\u042a\u043e\u045f\u0458\u0438\u0431\u0420\u0415\u0452\u0429\u042a", (byte)11, 67);
                        break;
                    case 1:
                        ChatListener.encryptedTexts[0] = ScrambledTextDecoder.unscramble("\u042c\u0442\u042c\u0447\u0431\u0450\u0435\u040d\u044a\u0425\u044b\u0410\u043b\u041b\u045d\u0436\u0428\u0431\u041e\u041f\u043d\u0452\u0429\u042a", (byte)11, 68);
                        ChatListener.encryptedTexts[1] = ObscuredStringDecoder.unscramble("\u042c\u0442\u042c\u0447\u0431\u0450\u0435\u040d\u044a\u0425\u044d\u0451\u0449\u0445\u041d\u043d\u043e\u0438\u0457\u0422\u0464\u0462\u0429\u042a", (byte)11, 68);
                        ChatListener.encryptedTexts[2] = MaskedStringDecoder.unshift("\u0406\u0410\u043b\u041c\u0452\u0434\u044e\u044b\u0423\u0447\u042b\u0457\u0434\u0433\u0436\u0435\u0419\u0461\u044c\u0433\u0443\u041e\u0452\u0424\u0422\u0422\u0467\u0461\u0421\u044a\u042d\u045c\u046e\u0471\u0448\u044e\u0430\u042a\u0467\u0446\u0462\u0473\u0476\u0477\u045b\u0456\u0454\u045c\u0439\u0474\u0459\u0472\u044f\u0470\u0463\u0453\u0473\u0461\u0472\u0453\u046a\u0444\u0445\u0466\u0465\u0463\u047a\u047e\u045d\u0484\u0495\u044d\u0453\u044f\u0496\u0451\u046c\u0492\u0458\u046f\u0499\u0477\u04a0\u0490\u0497\u0497\u0479\u047f\u047b\u045a\u047f\u047d\u04a6\u0477\u0488\u048a\u0486\u04a1\u0492\u04a2\u0469\u04a6\u04ad\u0484\u0488\u04b1\u04a6\u04ad\u0471\u0496\u04aa\u049a\u04b4\u048c\u047b\u0490\u0498\u04ae\u047d\u0478\u0481\u0490\u0495\u04c1\u0487\u0495\u04c3\u04cc\u04a7\u04c3\u048a\u04c6\u04bf\u04a0\u0492\u04d4\u04cd\u0491\u04b5\u049e", (byte)11, 67);
                        ChatListener.encryptedTexts[3] = HiddenTextDecoder.unscramble("\u0429\u0423\u044b\u042b\u043e\u0435\u0452\u0453\u0436\u0417\u0447\u0435\u044c\u041c\u044e\u0434\u0411\u0429\u0441\u0430\u0463\u042e\u0440\u0462\u043f\u0448\u0460\u0442\u0442\u0443\u043e\u0460", (byte)11, 68);
                        ChatListener.encryptedTexts[4] = TextDecoderHelper6.unscramble("\u0405\u0430\u0442\u042d\u044a\u044e\u0414\u0414\u0447\u0425\u0431\u041e", (byte)11, 68);
                        ChatListener.encryptedTexts[5] = ScrambledTextDecoder.unshift("\u0408\u043d\u0420\u042b\u041e\u0449\u042f\u0414\u0417\u0415\u043a\u0416\u0429\u0425\u043b\u041b\u042b\u0435\u0436\u041a\u042d\u0462\u0429\u042a", (byte)11, 67);
                        ChatListener.encryptedTexts[6] = CodedLiteralReader.restore("\u0513\u0532\u0500\u0542\u051d\u04fd\u0543\u0530\u0502\u0525\u053c\u050f", (byte)11, 69);
                        ChatListener.encryptedTexts[7] = ShiftedTextDecoder.restore("\u051b\u050d\u0534\u0521\u052e\u0534\u0539\u0517\u0530\u0515\u0506\u053b\u051f\u051c\u052b\u0526\u053c\u050d\u052c\u053d\u0548\u0553\u051a\u051b", (byte)11, 69);
                        ChatListener.encryptedTexts[8] = EncodedTextReader.unscramble("\u0441\u0427\u040c\u042c\u040d\u0448\u042d\u0408\u043f\u044b\u042d\u042c\u0443\u041c\u0426\u0418\u0431\u045b\u042e\u043a\u0463\u042c\u0429\u042a", (byte)11, 68);
                        ChatListener.encryptedTexts[9] = ObscuredStringDecoder.unscramble("\u040a\u0431\u0446\u0450\u0440\u0421\u0428\u0452\u0424\u0427\u0429\u041e", (byte)11, 68);
                        ChatListener.encryptedTexts[10] = TextDecoderHelper6.decode("\u00e4\u0105\u00d8\u00e5\u0101\u010d\u00de\u0105\u010e\u00d7\u00f4\u00dd", (byte)11, 65);
                        ChatListener.encryptedTexts[11] = EncodedLiteralDecoder.restore("\u0500\u0533\u0516\u051f\u0516\u0511\u0522\u0506\u0545\u051d\u0535\u0548\u052d\u0539\u051e\u050d\u0502\u0529\u053f\u051f\u0525\u0532\u052a\u0509\u0517\u052b\u0551\u0550\u054f\u051c\u0555\u0539", (byte)11, 69);
                        ChatListener.encryptedTexts[12] = EncodedLiteralDecoder.decode("\u00eb\u0101\u00eb\u0106\u00f0\u010f\u00f4\u00cc\u0109\u00e4\u010d\u00e2\u010a\u0116\u00f1\u00fc\u00ea\u00ec\u0120\u00dc\u00ea\u00eb\u00e8\u00e9", (byte)11, 65);
                        break;
                    case 2:
                        ChatListener.encryptedTexts[0] = StringUnscrambler.reveal("\u0537\u0509\u052d\u0530\u0533\u0540\u04fd\u0523\u0515\u053d\u0537\u0521\u053a\u050c\u051a\u050d\u0510\u050d\u0508\u054d\u0547\u0550\u052a\u0517\u0528\u0552\u0558\u053a\u0552\u0516\u0546\u0529", (byte)11, 70);
                        break;
                    case 4:
                        ChatListener.encryptedTexts[0] = CharShiftDecoder.reveal("\u0516\u04f7\u04fd\u053a\u0514\u0515\u0542\u0543\u053e\u051f\u051c\u051a\u050a\u052a\u050e\u053b\u0545\u0530\u0552\u0540\u050d\u053f\u0534\u0525\u0535\u0533\u0536\u0551\u0549\u055e\u0515\u0519", (byte)11, 70);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (final Throwable ex9) {
            // Rethrows any failure unchanged, checked or not. Because this runs inside the static
            // initialiser, such a failure stops the class from loading.
            throw rethrow(ex9);
        }
    }

    /**
     * Registers the event so that the next handleChat call for it cancels it without routing, and
     * so that shouldCancel reports false for it while the entry lasts.
     */
    public static void rememberEvent(final AsyncPlayerChatEvent event) {
        ChatListener.messageCache.put(event, event.hashCode());
    }

    // Returns true when the original chat event should be cancelled.
    private boolean handleChat(final AsyncPlayerChatEvent event) {
        final Player player = event.getPlayer();
        // When this check is on, the event format must equal either a fixed fetched text or a
        // template filled with the player name and the message.
        if (ChannelRegistry.FORMAT_CHECK.isEnabled()) {
            final String format = event.getFormat();
            if (!ChatListener.decryptSite1(ChatListener.formatCheckBits, ChatListener.formatCheckKey).equals(format)) {
                final String template = ChatListener.decryptSite2(ChatListener.formatPrefixBits, ChatListener.formatKeyA);
                // Two arguments: slot 0 holds the player name and slot 1 the message, as set by
                // playerIndex and messageIndex.
                final Object[] args = new Object[ChatListener.formatArgCount];
                args[ChatListener.playerIndex] = player.getName();
                args[ChatListener.messageIndex] = event.getMessage();
                if (!String.format(template, args).equals(format)) {
                    // formatFailFlag is 0, so an unrecognised format leaves the event uncancelled
                    // and unrouted.
                    return ChatListener.formatFailFlag != 0;
                }
            }
        }
        // A player already in the cache holder (seen within its expiry) is cancelled without any notice.
        if (!this.plugin.getCacheHolder().isFresh(player.getName())) {
            // unknownPlayerFlag is 1, so when isFresh returns false the event is cancelled and no
            // message is sent to the player.
            return ChatListener.unknownPlayerFlag != 0;
        }
        final ChatUser user = this.plugin.getEventBus().getPlayerByObject(player);
        String message = event.getMessage();
        // An empty message is answered with the EMPTY_MESSAGE text, formatted with a zero-length
        // argument array, and the event is cancelled.
        if (message.isEmpty()) {
            user.sendMessage(Messages.EMPTY_MESSAGE.format(new Object[ChatListener.emptyArgCount]));
            return ChatListener.emptyMessageFlag != 0;
        }
        // The raw length test comes first and short-circuits. A 9000-character message fails on
        // 9000 > 8192 without decodeAndStrip being called. A 5000-character message is decoded and
        // fails only if its stripped form exceeds 4096.
        if (message.length() > ChatListener.maxMessageLength || ChatFormatter2.decodeAndStrip(message).length() > ChatListener.maxEncodedLength) {
            // Two lines go back to the sender: a fixed text, then the original message wrapped
            // between two further texts.
            user.sendMessage(ChatListener.decryptSite10(ChatListener.errorKeyBits, ChatListener.messageKeyA ^ ChatListener.messageKeyB));
            user.sendMessage(ChatListener.decryptSite11(ChatListener.messageBits & ChatListener.messageMask, ChatListener.messagePrefixKey) + message + ChatListener.decryptSite12(ChatListener.suffixBits & ChatListener.suffixMask, ChatListener.suffixKey));
            return ChatListener.lastFlag != 0;
        }
        // A remembered event is consumed here: its entry is removed before returning true, so that
        // event is cancelled once and not routed.
        if (ChatListener.messageCache.getIfPresent(event) != null) {
            ChatListener.messageCache.invalidate(event);
            return ChatListener.pendingCancelFlag != 0;
        }
        // An event marked by preprocessChat is consumed here and returns false, because
        // cacheHitFlag is 0. The chat event stays uncancelled and is not routed here.
        if (ChatListener.asyncChannelCache.getIfPresent(event) != null) {
            ChatListener.asyncChannelCache.invalidate(event);
            return ChatListener.cacheHitFlag != 0;
        }
        // When the player has no default channel, the event is cancelled with no notice.
        PublicChannel name = ChannelRegistry.getDefaultChannel(this.plugin, player);
        if (name == null) {
            return ChatListener.noChannelFlag != 0;
        }
        // The session supplies both the private target and the channel settings used below.
        final MoneyCharge session = MoneyCharge.requireInstance(user);
        final PlayerIdentity partner = session.getSettings().getPrivateTarget();
        // While a private target is set, every message goes down the private branch; the public
        // branch runs only when no target is set.
        if (partner != null) {
            // Sender-side private channel; privateChannelFlag is 0, so false is passed.
            final PrivateChannel privateChannel = this.plugin.getChannelRegistry().getChannel(user, ChatListener.privateChannelFlag != 0);
            PreMessageEvent preMessageEvent = new PreMessageEvent(event, privateChannel);
            ((BukkitChatBootstrap) this.plugin).getScheduler().getPluginManager().callEvent(preMessageEvent);
            // A listener that cancels the PreMessageEvent stops routing, and eventCancelledReturn
            // 0 leaves the chat event itself uncancelled.
            if (preMessageEvent.isCancelled()) {
                return ChatListener.eventCancelledReturn != 0;
            }
            // A sender with private messages disabled is told so, and the event is cancelled.
            if (!session.getSettings().isPrivateMessagesEnabled()) {
                user.sendMessage(Messages.PRIVATE_MESSAGES_DISABLED.format(new Object[ChatListener.noArgsCount]));
                return ChatListener.permissionDeniedFlag != 0;
            }
            final ChatUser target = this.plugin.getEventBus().getPlayerByUuid(partner.getUuid());
            // The self-message check comes before the offline check. Both clear the stored target,
            // so the sender's next message takes the public branch.
            if (user == target) {
                session.getSettings().setPrivateTarget(null);
                user.sendMessage(Messages.CANNOT_MESSAGE_SELF.format(new Object[ChatListener.noPlayerFlag]));
                return ChatListener.noTargetFlag != 0;
            }
            if (target == null) {
                session.getSettings().setPrivateTarget(null);
                // noticeIndex 1 sizes the array to one slot, and emptyArrayIndex 0 puts the
                // partner's name in it.
                final Object[] offlineArgs = new Object[ChatListener.noticeIndex];
                offlineArgs[ChatListener.emptyArrayIndex] = partner.getName();
                user.sendMessage(Messages.PLAYER_OFFLINE.format(offlineArgs));
                return ChatListener.emptyFlag != 0;
            }
            // Receiver-side private channel, looked up with false because privateFlagBits is 0.
            final PrivateChannel privateChannel2 = this.plugin.getChannelRegistry().getChannel(target, ChatListener.privateFlagBits != 0);
            final String finalMessage = message;
            // finalMessage is copied so the lambda captures an effectively final value.
            // target.provide() is cast to Player only when the task runs.
            final Runnable task = () -> plugin.getChatListener().sendPrivateChat(privateChannel, privateChannel2, player, (Player) target.provide(), finalMessage);
            // For an asynchronous event the send runs on the current chat thread. Otherwise it is
            // handed to the plugin runtime with true, since asyncFlag is 1.
            if (event.isAsynchronous()) {
                task.run();
            }
            else {
                this.plugin.getRuntime().schedule(ChatListener.asyncFlag != 0, task);
            }
        }
        else {
            // The session settings may swap the default channel for another before any command
            // prefix is applied.
            name = session.getSettings().resolveChannel(name);
            // Only a message that starts with the fetched prefix is examined for a channel
            // command.
            if (message.startsWith(ChatListener.decryptSite3(ChatListener.prefixKeyBits, ChatListener.prefixKeyHigh ^ ChatListener.prefixKeyLow))) {
                // String.split treats the fetched text as a regular expression and drops trailing
                // empty parts.
                final String[] split = message.split(ChatListener.decryptSite4(ChatListener.splitBits, ChatListener.splitKeyA ^ ChatListener.splitKeyB));
                // Requires at least two parts and a first part longer than a fetched text.
                // zeroIndex and channelFlagIndex are both 0, so the same first part is checked and
                // then cut.
                if (split.length >= ChatListener.minArgCount && split[ChatListener.zeroIndex].length() > ChatListener.decryptSite5(ChatListener.lengthKeyBits, ChatListener.lengthKey).length()) {
                    String command = split[ChatListener.channelFlagIndex].substring(ChatListener.decryptSite6(ChatListener.substringBits & ChatListener.eventFlagBits, ChatListener.substringKey).length());
                    // For parts [p0, p1, p2], the command comes from p0 with the prefix length
                    // removed, and the message becomes p1 and p2 joined by a fetched separator, so
                    // p0 drops out of the text.
                    message = String.join(ChatListener.decryptSite7(ChatListener.joinKeyBits, ChatListener.joinKeyA ^ ChatListener.joinKeyB), Arrays.copyOfRange(split, ChatListener.splitStartIndex, split.length));
                    // A command that names no channel keeps the already resolved channel rather
                    // than failing.
                    name = (PublicChannel)this.plugin.getChannelRegistry().getChannelByCommand(ChatListener.decryptSite8(ChatListener.commandKeyBits, ChatListener.commandKey) + command).orElse(name);
                }
            }
            PreMessageEvent publicMessageEvent = new PreMessageEvent(event, name);
            ((BukkitChatBootstrap) this.plugin).getScheduler().getPluginManager().callEvent(publicMessageEvent);
            // eventCancelledFlag is 0, so a cancelled PreMessageEvent leaves the chat event
            // uncancelled.
            if (publicMessageEvent.isCancelled()) {
                return ChatListener.eventCancelledFlag != 0;
            }
            // Lacking the permission does not by itself stop the send. Only the muted and blocked
            // cases below return early, and each cancels the event after telling the sender.
            if (!user.hasPermission(name.getPermission() + ChatListener.decryptSite9(ChatListener.permissionCheckBits, ChatListener.permissionKeyA ^ ChatListener.permissionKeyB))) {
                if (session.hasChannel(name)) {
                    user.sendMessage(Messages.CHANNEL_MUTED.format(new Object[ChatListener.noticeArgCount]));
                    return ChatListener.mutedFlag != 0;
                }
                // Reached only when session.hasChannel(name) is false.
                if (ChannelMessageSender.INSTANCE.isChannelBlocked(name)) {
                    user.sendMessage(Messages.CHANNEL_BLOCKED.format(new Object[ChatListener.mutedCountBits]));
                    return ChatListener.channelNotFoundFlag != 0;
                }
            }
            final PublicChannel channel = name;
            final String m = message;
            // channel and m are final copies for the lambda; the event's format is read only when
            // the task runs.
            final Runnable task = () -> plugin.getChatListener().sendPublicChatDefault(channel, player, session, m, event.getFormat());
            if (event.isAsynchronous()) {
                task.run();
            }
            else {
                this.plugin.getRuntime().schedule(ChatListener.asyncFlagB != 0, task);
            }
        }
        // handledFlag is 1, so every message routed by either branch also cancels the original
        // chat event.
        return ChatListener.handledFlag != 0;
    }

    // Bootstrap method for the decryptSite call sites.
    private static Object c(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            // Looks up a static method of this class whose name and descriptor are built at run
            // time, adapts it with asType to the requested type, and wraps it in a
            // MutableCallSite. The name argument plays no part in the lookup and appears only in
            // the error message.
            return new MutableCallSite(lookup.findStatic(ChatListener.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u012f\u0151\u0153\u0133\u0157\u0176\u016e\u0184\u0170\u013f\u017d\u0173\u0181\u017b\u0144\u0169\u018b\u018a\u0182\u0188\u0182\u0157", (byte)68, 65), ChatListener.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes an unchecked exception that carries the
            // requested name and type.
            throw new RuntimeException(BootstrapMessageDecoder.unmask("\u016a\u0177\u0176\u0139\u0179\u0175\u0170\u0179\u0184\u0173\u0140\u0175\u017b\u0175\u0189\u0145\u04c0\u04cc\u04e1\u04e2\u04d6\u04db\u04e1\u04e7\u04c7\u04c3\u04e1\u04de\u04d9\u04cd\u04c5\u0160", (byte)68, 66) + name + SeparatorDecoder.unshift("\u04bb", (byte)68, 67) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to T is erased, so any Throwable leaves unchanged and callers need no
     * throws clause. The RuntimeException return type lets a caller write throw rethrow(x), so the
     * compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Cell slot 0; called from the static initialiser with int argument 12.
     */
    private static String decryptSite0(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(0);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                // Builds the site through the bootstrap handle, passing this class's lookup, a
                // one-character name and the (int, long) String type that the site's target is
                // then checked against.
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                // A link failure is stored in the slot, so every later call rethrows the same
                // error instead of retrying.
                cache = CallSiteCache.keep(0, null, t);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String signature, which holds because c
            // adapts its target with asType to the type from stringSiteType.
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 1 holds the handle to c that every decryptSite method shares. It is resolved on first
     * use, and a failure stays cached.
     */
    private static MethodHandle bootstrapHandle() {
        final CallSiteCache cached = CallSiteCache.cells.get(1);
        CallSiteCache result;
        if (cached != null) {
            result = cached;
        }
        else {
            try {
                result = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatListener.class, "c", bootstrapType()), null);
            }
            catch (final ReflectiveOperationException ex) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // stored the same way as link errors.
                result = CallSiteCache.keep(1, null, CallSiteCache.failure(ex));
            }
            catch (final LinkageError t) {
                result = CallSiteCache.keep(1, null, t);
            }
        }
        // get() rethrows a stored error, so a failed lookup surfaces as that error rather than as
        // a null handle.
        return (MethodHandle)result.get();
    }

    /**
     * Matches c's signature: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, (Class<?>[])new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * The type that every decryptSite call site must have: (int, long) returning String.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, (Class<?>[])new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Slot 2; handleChat passes int argument 0 and formatCheckKey to get the text compared with
     * the event format.
     */
    private static String decryptSite1(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(2);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(2, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 3; int argument 1 fetches the format template filled with the player name and message.
     */
    private static String decryptSite2(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(3);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(3, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 4; int argument 5 with prefixKeyHigh ^ prefixKeyLow fetches the prefix that marks a
     * channel command.
     */
    private static String decryptSite3(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(4);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(4, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 5; int argument 6 fetches the split pattern.
     */
    private static String decryptSite4(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(5);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(5, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 6; int argument 7 fetches the text whose length the first part must exceed.
     */
    private static String decryptSite5(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(6);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(6, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 7; int argument 8 (substringBits & -1) fetches the text whose length is cut from the
     * first part.
     */
    private static String decryptSite6(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(7);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(7, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 8; int argument 9 fetches the separator used to rejoin the message.
     */
    private static String decryptSite7(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(8);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(8, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 9; int argument 10 fetches the prefix put before the command for the channel lookup.
     */
    private static String decryptSite8(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(9);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(9, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 10; int argument 11 fetches the suffix appended to the channel permission.
     */
    private static String decryptSite9(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(10);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(10, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 11; int argument 2 fetches the first over-length notice.
     */
    private static String decryptSite10(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(11);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(11, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 12; int argument 3 fetches the text sent before the rejected message.
     */
    private static String decryptSite11(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(12);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(12, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Slot 13, the last of the fourteen; int argument 4 fetches the text sent after the rejected
     * message.
     */
    private static String decryptSite12(final int site, final long key) {
        final CallSiteCache cached = CallSiteCache.cells.get(13);
        CallSiteCache cache;
        if (cached != null) {
            cache = cached;
        }
        else {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringSiteType()), null);
            }
            catch (final LinkageError t) {
                cache = CallSiteCache.keep(13, null, t);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(site, key);
        }
        catch (final Throwable t2) {
            throw CallSiteCache.pass(t2);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it, one entry per slot
     * of a shared array, so each slot is settled by the first result stored there.
     */
    private static final class CallSiteCache {
        /**
         * Fourteen slots: 0 and 2 to 13 serve the thirteen decryptSite methods, and slot 1 holds
         * the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot. When threads race, the first stored entry
         * wins, and every caller returns that entry, even one whose own result differed.
         */
        static CallSiteCache keep(final int slot, final Object value, final LinkageError error) {
            CallSiteCache.cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return CallSiteCache.cells.get(slot);
        }

        /**
         * A stored error is thrown again on every call; otherwise the stored value is returned.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments must be lookup, name and type, in that order; index 2 is the expected type
         * that the site's target is checked against.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            }
            catch (final Error e) {
                throw e;
            }
            catch (final Throwable ex) {
                // Errors pass through untouched. Any other throwable, including c's
                // RuntimeException, becomes a BootstrapMethodError, which the decryptSite methods
                // catch as a LinkageError and cache.
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires the bootstrap to take at least two parameters with a Lookup first. It then
         * calls the bootstrap and passes the result through an identity handle for the class in
         * arguments[2], which casts the result to that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (final Error e) {
                throw e;
            }
            catch (final Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
         * their Error counterparts, and anything else becomes IncompatibleClassChangeError; for
         * example, a NoSuchMethodException becomes a NoSuchMethodError with the same message.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the original exception's cause if it has one, else the
            // exception itself.
            error.initCause((cause.getCause() != null) ? cause.getCause() : cause);
            return error;
        }

        /**
         * Same erased-cast rethrow as the outer rethrow, so a Throwable from invokeExact leaves
         * the decryptSite methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable error) throws T {
            throw (T)error;
        }

        static {
            // Created when the nested class first loads, before any slot is read.
            cells = new AtomicReferenceArray<CallSiteCache>(14);
        }
    }
}
