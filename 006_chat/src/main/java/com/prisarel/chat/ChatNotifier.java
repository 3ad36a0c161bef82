/*
 * Delivers chat messages to channel recipients, gates sending on an economy balance and a
 * per-nickname cooldown, and writes channel and debug log lines. The permission suffixes and log
 * fragments it uses are held as encrypted Base64 in encodedStrings. The static initializer fills
 * that array once, and a(int, long) turns an entry into plain text on first use, caching it in
 * decodedStrings. Callers reach that decryption only through method-handle call sites linked by
 * the bootstrap c, each cached with its result or failure in a slot of CallSiteLinkage.cells. The
 * two string arrays and the slot array are static state shared by every caller, and class
 * initialization finishes filling encodedStrings before any helper can run.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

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
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * All members are static; the class keeps no per-instance state.
 */
public class ChatNotifier {

    // Key material handed to the string decryption call sites.
    private static final long KEY_PART = Long.reverse(-2396610437374122224L);
    /**
     * XORed with KEY_PART at the private-log and debug call sites; the value reaching a is
     * combined with further constants into the cipher key, so changing any of these fields stops
     * the stored texts from decrypting.
     */
    private static final long KEY_MASK = Long.reverse(-1873497444986126336L);
    /**
     * Passed on its own at some call sites instead of KEY_PART ^ KEY_MASK; the value a receives
     * decides the key, so each call's key expression has to stay as written.
     */
    private static final long KEY = Long.reverse(4088573026039392016L);

    /**
     * Written at the start of initDecodedStrings and XORed there with a fixed mask to form that
     * method's key.
     */
    private static long initKeySeed;
    /**
     * Plain-text cache indexed like encodedStrings; a null entry means that index has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;
    /**
     * Base64 cipher text per index, filled by the static initializer and read by a.
     */
    private static String[] encodedStrings;

    static {
        // Both arrays hold 17 entries, indices 0 to 16; the highest index any caller passes is 16
        // (publicLogSuffix), and a larger one would throw ArrayIndexOutOfBoundsException inside a.
        decodedStrings = new String[17];
        encodedStrings = new String[17];
        // Runs during class initialization, so a failure here surfaces as an error when the class
        // is first used (an ExceptionInInitializerError for anything not already an Error), and
        // later uses fail with NoClassDefFoundError.
        initDecodedStrings();
    }

    public static void broadcastChannelMessage(nChat plugin, PublicChannel channel, Set<Player> recipients,
            MessagePieceMap map) {
        // Each Bukkit player is mapped to the object the plugin's event bus returns for it and
        // collected into a set, so players mapping to equal objects appear once; the map is
        // flattened by toMessagePiece before the channel's name and permission go to broadcast.
        ChannelMessageSender.broadcast(plugin, channel.getName(), channel.getPermission(),
                recipients.stream().map(player -> plugin.getEventBus().getPlayerByObject(player)).collect(Collectors.toSet()),
                map.toMessagePiece());
    }

    /**
     * Returns false and messages the player when a positive send or bypass amount exceeds their
     * balance; returns true without touching the balance when both amounts are zero or less, no
     * economy is available, or the player holds the permission built from the given prefix plus
     * decrypted string 4.
     */
    public static boolean checkCostLimit(Player player, CostProvider vaultAPI, String permission,
            double send, double bypass) {
        // The conditions are ordered so the permission lookup and its decryption happen only when
        // a cost applies and an economy exists; a null vaultAPI short-circuits before getEconomy
        // is called.
        if ((bypass > 0.0 || send > 0.0) && vaultAPI != null && vaultAPI.getEconomy() != null
                && !player.hasPermission(permission + decryptSite0(4, KEY))) {
            double balance = vaultAPI.getBalance(player);
            // send is checked before bypass, so a player short on both sees only this message.
            // Example: balance 5 and send 10 gives NOT_ENOUGH_MONEY formatted with 10; balance 15,
            // send 10, bypass 20 passes here and fails below with BALANCE_TOO_LOW formatted with
            // 20.
            if (balance < send) {
                // format receives an Object array, so the amount is boxed into a one-element array
                // as its only argument.
                Object[] args = new Object[1];
                args[0] = send;
                player.sendMessage(Messages.NOT_ENOUGH_MONEY.format(args));
                return false;
            }
            if (balance < bypass) {
                Object[] args = new Object[1];
                args[0] = bypass;
                player.sendMessage(Messages.BALANCE_TOO_LOW.format(args));
                return false;
            }
        }

        // Reached both when no cost check applies and when the balance covers send and bypass.
        return true;
    }

    /**
     * Called only from the static initializer; any Throwable is rethrown unchanged through
     * rethrowUnchecked, so the checked exceptions of the crypto APIs need no declaration.
     */
    private static void initDecodedStrings() {
        try {
            initKeySeed = 641282333648993659L;
            // Same mask that a applies, used here on initKeySeed instead of a caller's key value.
            long key = initKeySeed ^ 0x86f08cb8b8b889b6L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {(byte) 68, (byte) 69, (byte) 83, (byte) 47,
                    (byte) 67, (byte) 66, (byte) 67, (byte) 47, (byte) 80, (byte) 75, (byte) 67, (byte) 83,
                    (byte) 53, (byte) 80, (byte) 97, (byte) 100, (byte) 100, (byte) 105, (byte) 110,
                    (byte) 103}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(new String(new byte[] {(byte) 68, (byte) 69, (byte) 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // Splits the 64-bit key big-endian into 8 bytes: shifting left by i*8 drops the higher
            // bytes, then >>> 56 takes the next one. For 0x0102030405060708, i = 3 gives << 24 =
            // 0x0405060708000000 and >>> 56 = 0x04.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; DESKeySpec reads the first 8 bytes of keyBytes, and
            // generateSecret throws InvalidKeySpecException for a spec the factory cannot use.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Only the first pass fills the table.
            int passes = 1;
            for (int pass = 0; pass < passes; ++pass) {
                switch (pass) {
                // Writes all 17 slots, 0 to 16; each position must equal the index a caller later
                // passes to a, so moving a value to another slot hands that caller a different
                // text.
                case 0:
                    // Each decoder helper turns its literal and two numeric arguments into the
                    // Base64 text that a later decrypts; a slot's helper, literal and arguments
                    // belong together and are changed only as a unit.
                    encodedStrings[0] = LabelDecoder.unscramble("\u0451\u0450\u047e\u043f\u043f\u044a\u0456\u0482\u0458\u0488\u0466\u046b\u0487\u0449\u046c\u046f\u0472\u0481\u044f\u0487\u0468\u045a\u046d\u0474\u0455\u0496\u0490\u049d\u0470\u049f\u046b\u0497",
                            (byte) 29, 68);

                    encodedStrings[1] = PhraseDecoder.decipher("\u0450\u0440\u0476\u0457\u0480\u0466\u045d\u047e\u047a\u0476\u046d\u0464\u048e\u0448\u048e\u0467\u0494\u0487\u0481\u0476\u048a\u0488\u045f\u0460",
                            (byte) 29, 67);

                    encodedStrings[2] = SymbolDecoder.restore("\u0543\u050b\u053e\u0545\u0523\u0553\u0521\u0557\u0526\u0530\u0535\u051d\u0557\u0529\u053c\u0551\u0538\u0542\u051f\u0539\u0546\u0565\u052c\u052d",
                            (byte) 29, 69);

                    encodedStrings[3] = GlyphDecoder.decode("\u00fa\u0121\u00fc\u0126\u0116\u0114\u0128\u013a\u0111\u0134\u00f7\u0101",
                            (byte) 29, 66);

                    encodedStrings[4] = PhraseDecoder.unmask("\u012a\u0121\u010b\u0101\u0134\u0117\u010d\u0109\u0130\u0124\u0110\u011a\u012d\u011e\u012c\u0113\u011c\u0132\u0142\u0118\u0100\u0138\u0136\u00fb\u012a\u0139\u0123\u010d\u014d\u013b\u0119\u0131",
                            (byte) 29, 65);

                    encodedStrings[5] = PatternDecoder.unmask("\u011c\u0129\u0133\u0101\u0121\u0131\u0102\u00f3\u0104\u012c\u0132\u00f9\u0137\u011e\u0111\u0117\u010f\u00fa\u00fd\u0137\u00fd\u0140\u0107\u0136\u0122\u0119\u0114\u0140\u0147\u0123\u014f\u0122",
                            (byte) 29, 65);

                    encodedStrings[6] = SnippetDecoder.decode("\u012a\u0121\u010b\u0101\u0134\u0117\u010d\u0109\u0130\u0124\u0111\u00fd\u013b\u011e\u010d\u00f9\u012d\u0120\u00fd\u0118\u0146\u010f\u010c\u010d",
                            (byte) 29, 66);

                    encodedStrings[7] = WordDecoder.decode("\u00e4\u010d\u0128\u00f2\u0110\u00f7\u0132\u0135\u00f0\u00fb\u012a\u0101",
                            (byte) 29, 66);

                    encodedStrings[8] = TokenDecoder.decode("\u011b\u0120\u0114\u0124\u00f3\u010f\u0122\u0105\u00f1\u0128\u011c\u0101",
                            (byte) 29, 66);

                    encodedStrings[9] = LiteralDecoder.unscramble("\u0459\u0450\u0462\u0474\u0474\u045a\u0441\u046a\u048d\u0467\u0446\u0454",
                            (byte) 29, 68);

                    encodedStrings[10] = ClauseDecoder.decode("\u010d\u0108\u0110\u00e7\u0112\u00ee\u0111\u010d\u0113\u0113\u00fb\u0101",
                            (byte) 29, 66);

                    encodedStrings[11] = LineDecoder.restore("\u0504\u0505\u051e\u0525\u0526\u0528\u0538\u0510\u051a\u052c\u0524\u0521",
                            (byte) 29, 69);

                    encodedStrings[12] = NameDecoder.decipher("\u0437\u0460\u047b\u0445\u0463\u044a\u0485\u0488\u0443\u044e\u047d\u0454",
                            (byte) 29, 67);

                    encodedStrings[13] = EntryDecoder.decipher("\u046e\u0473\u0467\u0477\u0446\u0462\u0475\u0458\u0444\u047b\u046f\u0454",
                            (byte) 29, 67);

                    encodedStrings[14] = FieldDecoder.decipher("\u0459\u0450\u0462\u0474\u0474\u045a\u0441\u046a\u048d\u0467\u0446\u0454",
                            (byte) 29, 67);

                    encodedStrings[15] = ValueDecoderHelper6.decipher("\u0460\u045b\u0463\u043a\u0465\u0441\u0464\u0460\u0466\u0466\u044e\u0454",
                            (byte) 29, 67);

                    encodedStrings[16] = LiteralDecoder.unmask("\u00e4\u00e5\u00fe\u0105\u0106\u0108\u0118\u00f0\u00fa\u010c\u0104\u0101",
                            (byte) 29, 65);
                    break;

                case 1:
                    encodedStrings[0] = GlyphDecoder.decipher("\u0451\u0450\u047e\u043f\u043f\u044a\u0456\u0482\u0458\u0488\u0466\u046b\u0487\u0449\u046c\u046f\u0472\u0481\u044f\u0487\u0468\u0450\u044d\u0487\u047b\u047a\u049e\u04a1\u0475\u0459\u04a1\u0482\u0484\u04a3\u0488\u0475\u0476\u0487\u0495\u0478\u0481\u049a\u0499\u0474",
                            (byte) 29, 67);

                    encodedStrings[1] = RecordDecoder.unmask("\u00fd\u00ed\u0123\u0104\u012d\u0113\u010a\u012b\u0127\u0123\u011a\u011d\u013c\u011d\u0130\u0117\u0117\u0120\u0124\u0136\u00fd\u0132\u0114\u013a\u0100\u010a\u0118\u011d\u014e\u0146\u011c\u0111",
                            (byte) 29, 65);

                    encodedStrings[2] = LineDecoder.decipher("\u0476\u043e\u0471\u0478\u0456\u0486\u0454\u048a\u0459\u0463\u0467\u0483\u046e\u047e\u048a\u0446\u047d\u0476\u044d\u046b\u046f\u0498\u045f\u0460",
                            (byte) 29, 67);

                    encodedStrings[3] = NoticeDecoder.unscramble("\u047b\u045e\u0479\u047b\u043b\u046b\u0488\u0455\u0475\u044c\u045b\u0454",
                            (byte) 29, 68);

                    encodedStrings[4] = FieldDecoder.restore("\u054a\u0541\u052b\u0521\u0554\u0537\u052d\u0529\u0550\u0544\u0530\u053a\u054d\u053e\u054c\u0533\u053c\u0552\u0562\u0538\u0520\u055e\u0557\u0544\u055e\u053a\u0546\u0546\u052d\u0557\u055c\u054d",
                            (byte) 29, 69);

                    encodedStrings[5] = NoteDecoder.unscramble("\u046f\u047c\u0486\u0454\u0474\u0484\u0455\u0446\u0457\u047f\u0485\u044c\u048a\u0471\u0464\u046a\u0462\u044d\u0450\u048a\u0450\u048f\u0486\u048f\u048f\u046d\u0468\u0499\u0469\u0477\u049f\u045a",
                            (byte) 29, 68);

                    encodedStrings[6] = TagDecoder.unscramble("\u047d\u0474\u045e\u0454\u0487\u046a\u0460\u045c\u0483\u0477\u0465\u044d\u044f\u0452\u046f\u0468\u0463\u0469\u0461\u0458\u0456\u0498\u045f\u0460",
                            (byte) 29, 68);

                    encodedStrings[7] = LabelDecoder.unmask("\u0125\u0133\u0134\u011d\u0105\u0113\u0116\u0111\u012a\u0106\u012e\u0101",
                            (byte) 29, 65);

                    encodedStrings[8] = LabelDecoder.decipher("\u0478\u044e\u0472\u0484\u045e\u0461\u048b\u047c\u0469\u048e\u047e\u0458\u0479\u0489\u047d\u0488\u0467\u0487\u0496\u0473\u0495\u0488\u045f\u0460",
                            (byte) 29, 67);

                    encodedStrings[9] = TokenDecoder.restore("\u0544\u050d\u0534\u0527\u0546\u0524\u0541\u054a\u0558\u0539\u053c\u0521",
                            (byte) 29, 69);

                    encodedStrings[10] = EntryDecoder.restore("\u0508\u0532\u051d\u0544\u0547\u0528\u0530\u0541\u055b\u054d\u0546\u0521",
                            (byte) 29, 69);

                    encodedStrings[11] = FragmentDecoder.reveal("\u0527\u050c\u050b\u054c\u053e\u054c\u054e\u052e\u055a\u0558\u0524\u0521",
                            (byte) 29, 70);

                    encodedStrings[12] = LineDecoder.decipher("\u047b\u0472\u047c\u045a\u0489\u0476\u048a\u0467\u0469\u0449\u044e\u0454",
                            (byte) 29, 67);

                    encodedStrings[13] = TokenDecoder.reveal("\u053d\u051f\u0532\u0521\u0549\u0513\u050a\u054c\u053a\u055c\u0513\u0521",
                            (byte) 29, 70);

                    encodedStrings[14] = NameDecoder.decode("\u0131\u0104\u0124\u010a\u010c\u00ff\u00f4\u0122\u00f8\u00fb\u010c\u0101",
                            (byte) 29, 66);

                    encodedStrings[15] = PhraseDecoder.reveal("\u051a\u052f\u053d\u0512\u053e\u0514\u0551\u0543\u0539\u0531\u051b\u0521",
                            (byte) 29, 70);

                    encodedStrings[16] = SymbolDecoder.decode("\u010e\u0123\u00fc\u012f\u0127\u00f5\u0107\u0104\u013a\u0116\u0136\u0101",
                            (byte) 29, 66);
                    break;

                case 2:
                    encodedStrings[0] = RecordDecoder.reveal("\u050d\u0513\u0529\u0533\u0541\u050d\u0528\u050f\u0515\u0516\u055a\u0521",
                            (byte) 29, 70);
                    break;

                case 4:
                    encodedStrings[0] = FragmentDecoder.decipher("\u043b\u0479\u0472\u0463\u0481\u0457\u044b\u0463\u046c\u0464\u045f\u047f\u0483\u0484\u044c\u0494\u046b\u046a\u0493\u0499\u0462\u0472\u045f\u0460",
                            (byte) 29, 67);
                    break;

                default:
                    break;
                }
            }
        } catch (Throwable throwable) {
            // rethrowUnchecked never returns; the throw keyword lets the compiler treat the catch
            // block as ending the method.
            throw ChatNotifier.rethrowUnchecked(throwable);
        }
    }

    /**
     * Takes a fresh snapshot of online players on each call and keeps those the predicate accepts,
     * collecting them into a newly built set.
     */
    public static Set<Player> filterOnlinePlayers(Predicate<Player> predicate) {
        return Bukkit.getOnlinePlayers().stream()
                .filter(predicate)
                .collect(Collectors.toSet());
    }

    /**
     * Builds one log line only for loggable channels: decrypted prefix, channel name passed
     * through TextFormatter.capitalize, a decrypted separator, then the text of every piece.
     */
    public static void logPrivateMessage(PrivateChannel privateChannel, MessagePiece[] messagePieces) {
        if (privateChannel.isLoggable()) {
            // Strings 7 to 11 are all decrypted with KEY_PART ^ KEY_MASK; a caches each result, so
            // only the first log line pays for decryption.
            String message = privateLogPrefix(7, KEY_PART ^ KEY_MASK);
            message += TextFormatter.capitalize(privateChannel.getName());
            message += privateLogChannelSuffix(8, KEY_PART ^ KEY_MASK);

            for (MessagePiece messagePiece : messagePieces) {
                // Every piece is cast to MessageTag, so a MessagePiece of any other type ends
                // logging with a ClassCastException; an empty array leaves only the fixed parts.
                message += ((MessageTag) messagePiece).component().text();
            }

            // String.replace swaps every literal occurrence across the whole line built so far,
            // prefix and channel name included; the suffix is appended afterwards, so it is never
            // altered.
            message = message.replace(privateLogReplaceTarget(9, KEY_PART ^ KEY_MASK),
                    privateLogReplacement(10, KEY_PART ^ KEY_MASK));
            message += privateLogSuffix(11, KEY_PART ^ KEY_MASK);

            DebugLog.log(message);
        }
    }

    /**
     * Hands the event a newly filtered set of online players on each call.
     */
    public static void setEventRecipients(MessageEvent<?> event, Predicate<Player> predicate) {
        event.setRecipients(filterOnlinePlayers(predicate));
    }

    // Looked up by name from the bootstrap method c; the name must stay.
    private static String a(int decodedStringArrayIndex, long l) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Key = caller value XOR 0x67 XOR the same mask initDecodedStrings uses; the leading 0L
        // changes nothing, so callers passing different key values get different cipher keys.
        long key = 0L ^ l ^ 0x67L ^ 0x86f08cb8b8b889b6L;
        // Only the first call per index decrypts; later calls return the cached String whatever
        // key value they pass.
        if (decodedStrings[decodedStringArrayIndex] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {(byte) 68, (byte) 69, (byte) 83, (byte) 47,
                        (byte) 67, (byte) 66, (byte) 67, (byte) 47, (byte) 80, (byte) 75, (byte) 67, (byte) 83,
                        (byte) 53, (byte) 80, (byte) 97, (byte) 100, (byte) 100, (byte) 105, (byte) 110,
                        (byte) 103}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory
                        .getInstance(new String(new byte[] {(byte) 68, (byte) 69, (byte) 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or the key factory becomes an unchecked
                // RuntimeException with a fixed message.
                throw new RuntimeException(
                        ClauseDecoder.decipher("\u04de\u04eb\u04ea\u04ad\u04ed\u04e9\u04e4\u04ed\u04f8\u04e7\u04b4\u04e9\u04ef\u04e9\u04fd\u04b9\u081e\u082c\u0842\u0856\u0851\u084c\u0845\u0854\u0839\u0859\u0854\u0857\u082a\u0859\u0859",
                                (byte) 66, 67));
            }

            byte[] keyBytes = new byte[8];
            // Subtraction binds before >>>, so this is key >>> 56, the top byte.
            keyBytes[0] = (byte) (key >>> 64 - 8);
            for (int i = 1; i < keyBytes.length; ++i) {
                // i * 8 is already an int, so the cast only restates it. Example: key
                // 0x0102030405060708, i = 2: << 16 gives 0x0304050607080000, and >>> 56 gives
                // 0x03.
                keyBytes[i] = (byte) (key << (int) (i * 8) >>> 64 - 8);
            }

            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), iv);

            // Base64-decodes the stored text, decrypts it and reads the bytes as UTF-8; a text or
            // key that does not match can raise BadPaddingException or IllegalBlockSizeException,
            // which reach callers unwrapped through CallSiteLinkage.pass.
            decodedStrings[decodedStringArrayIndex] = new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encodedStrings[decodedStringArrayIndex])), StandardCharsets.UTF_8);
        }
        return decodedStrings[decodedStringArrayIndex];
    }

    public static void logPublicMessage(PublicChannel publicChannel, MessagePiece[] messagePieces) {
        if (publicChannel.isLoggable()) {
            // Same shape as logPrivateMessage with strings 12 to 16: 12 and 15 are decrypted with
            // KEY_PART ^ KEY_MASK, and 13, 14 and 16 with KEY alone.
            String message = publicLogPrefix(12, KEY_PART ^ KEY_MASK);
            message += TextFormatter.capitalize(publicChannel.getName());
            message += publicLogChannelSuffix(13, KEY);

            for (MessagePiece messagePiece : messagePieces) {
                // The same MessageTag cast applies here: a piece of another type throws
                // ClassCastException.
                message += ((MessageTag) messagePiece).component().text();
            }

            message = message.replace(publicLogReplaceTarget(14, KEY),
                    publicLogReplacement(15, KEY_PART ^ KEY_MASK));
            message += publicLogSuffix(16, KEY);

            DebugLog.log(message);
        }
    }

    public static void logEventDispatch(String tag, String clue, MessageEvent<?> event, SectionTimer timer) {
        // Skips all string building and decryption unless debug logging is on.
        if (DebugLog.isDebugEnabled()) {
            // Interleaves strings 0 to 3 with the tag, clue, event class simple name and timer;
            // concatenation goes through String.valueOf, so a null tag, clue or timer prints as
            // null, while a null event throws NullPointerException at getClass.
            String message = debugEventPrefix(0, KEY_PART ^ KEY_MASK);
            message += tag;
            message += debugEventClueLabel(1, KEY);
            message += clue;
            message += debugEventTypeLabel(2, KEY_PART ^ KEY_MASK);
            message += event.getClass().getSimpleName();
            message += debugEventTimerLabel(3, KEY_PART ^ KEY_MASK);
            message += timer;
            DebugLog.debug(message);
        }
    }

    /**
     * Sends to whichever of p and r are non-null; with both null it still calls broadcast, with an
     * empty recipient set.
     */
    public static void sendPrivateMessage(nChat plugin, @Nullable ChatUser p, @Nullable ChatUser r,
            PrivateChannel sendChannel, MessagePiece[] messagePieces) {
        Set<ChatUser> recipients;

        // Both present gives the two-element view from SetView.of; only one present gives
        // Collections.singleton of that user, which cannot be modified.
        if (p != null && r != null) {
            ChatUser[] users = new ChatUser[2];
            users[0] = p;
            users[1] = r;
            recipients = SetView.of(users);
        } else if (p != null) {
            recipients = Collections.singleton(p);
        } else if (r != null) {
            recipients = Collections.singleton(r);
        } else {
            recipients = Collections.emptySet();
        }

        // Unlike broadcastChannelMessage, the pieces are passed as given rather than flattened
        // from a MessagePieceMap.
        ChannelMessageSender.broadcast(plugin, sendChannel.getName(), sendChannel.getPermission(), recipients,
                messagePieces);
    }

    /**
     * Returns true at once for a non-positive rejoinCooldown, then for holders of either decrypted
     * permission, then when session.tryMute accepts nickname for that cooldown; otherwise it sends
     * COOLDOWN_ACTIVE and returns false.
     */
    public static boolean checkChargeLimit(Player player, MoneyCharge session, String nickname, String permission,
            double rejoinCooldown) {
        if (rejoinCooldown <= 0) {
            return true;
        }

        // The first permission is decrypted string 5 on its own; the second appends decrypted
        // string 6 to the caller's prefix, as checkCostLimit does with string 4.
        if (player.hasPermission(ChatNotifier.decryptSite15(5, KEY))
                || player.hasPermission(permission + decryptSite16(6, KEY_PART ^ KEY_MASK))) {
            return true;
        }

        // tryMute is consulted only after the permission checks, so exempt players never touch the
        // session.
        if (session.tryMute(nickname, rejoinCooldown)) {
            return true;
        }

        // The remaining time comes from the session for the same nickname and goes through
        // formatWithDigits with 1 as its second argument before filling the message's single
        // argument.
        String remaining = TextFormatter.formatWithDigits(session.getMuteRemaining(nickname), 1);
        Object[] args = new Object[1];
        args[0] = remaining;
        player.sendMessage(Messages.COOLDOWN_ACTIVE.format(args));
        return false;
    }

    /**
     * Throws the given Throwable unchanged: the cast to T is erased, so checked exceptions pass
     * without being wrapped or declared. The RuntimeException return type exists only so callers
     * can write throw rethrowUnchecked(...).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        throw (T) exception;
    }

    // Each call site below is linked lazily through the bootstrap method c to the decryptor a(int, long).
    private static String decryptSite0(int n, long l) {
        // Slot 0; checkCostLimit calls it with index 4 and KEY. The slot is filled on first use,
        // and if two threads link at once, keep makes both use whichever result was stored first.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                // site calls the bootstrap handle with this lookup, a name string and the (int,
                // long)String type; c uses the name string only in its failure message.
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e80",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(0, object, null);
            } catch (LinkageError linkageError) {
                // A failed link is cached too, so every later call rethrows the same LinkageError
                // instead of retrying.
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's type to be exactly (int, long)String; the String cast
            // and the int and long arguments supply it, and c adapts the target to decryptType, so
            // changing either side raises WrongMethodTypeException.
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            // pass rethrows without wrapping, so the checked exceptions declared by a reach the
            // caller as themselves.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 1 is the only slot holding a MethodHandle instead of a CallSite; every call-site helper
     * fetches it, but it is resolved once.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                // findStatic needs the exact type from bootstrapType; if c's signature changes,
                // this lookup fails with NoSuchMethodException.
                Object object = MethodHandles.lookup().findStatic(ChatNotifier.class, "c", bootstrapType());
                callSiteLinkage = CallSiteLinkage.keep(1, object, null);
            } catch (ReflectiveOperationException e) {
                // failure converts the reflective exception into a LinkageError, so it is cached
                // in the same form as the other slots and rethrown by get.
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * Matches c's signature exactly, with Object rather than CallSite as the return type, as
     * findStatic requires.
     */
    private static MethodType bootstrapType() {
        Class[] classArray = new Class[3];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Type every call-site target is adapted to, and the type CallSiteLinkage.site compares the
     * returned site against.
     */
    private static MethodType decryptType() {
        Class[] classArray = new Class[2];
        classArray[0] = Integer.TYPE;
        classArray[1] = Long.TYPE;
        return MethodType.methodType(String.class, classArray);
    }

    private static String privateLogPrefix(int n, long l) {
        // Slot 2; logPrivateMessage passes index 7. Every slot is linked by the same bootstrap
        // with the same type, so the index argument, not the helper, selects the string.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e80",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(2, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String privateLogChannelSuffix(int n, long l) {
        // Slot 3; index 8 from logPrivateMessage.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e83",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(3, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String privateLogReplaceTarget(int n, long l) {
        // Slot 4; index 9, the text logPrivateMessage replaces.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e86",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(4, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String privateLogReplacement(int n, long l) {
        // Slot 5; index 10, the replacement text.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e89",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(5, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String privateLogSuffix(int n, long l) {
        // Slot 6; index 11, appended last to the private log line.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e8c",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(6, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String publicLogPrefix(int n, long l) {
        // Slot 7; logPublicMessage passes index 12.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e80",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(7, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String publicLogChannelSuffix(int n, long l) {
        // Slot 8; index 13 with KEY.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e83",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(8, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String publicLogReplaceTarget(int n, long l) {
        // Slot 9; index 14 with KEY, the text logPublicMessage replaces.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e86",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(9, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String publicLogReplacement(int n, long l) {
        // Slot 10; index 15 with KEY_PART ^ KEY_MASK.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(10);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e89",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(10, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String publicLogSuffix(int n, long l) {
        // Slot 11; index 16 with KEY, the highest index in the string tables.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(11);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e8c",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(11, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String debugEventPrefix(int n, long l) {
        // Slot 12; logEventDispatch passes index 0.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(12);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e80",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(12, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String debugEventClueLabel(int n, long l) {
        // Slot 13; index 1 with KEY.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(13);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e83",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(13, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String debugEventTypeLabel(int n, long l) {
        // Slot 14; index 2.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(14);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e86",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(14, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String debugEventTimerLabel(int n, long l) {
        // Slot 15; index 3.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(15);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e89",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(15, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite15(int n, long l) {
        // Slot 16; checkChargeLimit passes index 5 with KEY.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(16);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e80",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(16, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(16, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite16(int n, long l) {
        // Slot 17, the last of the 18 cells; index 6 with KEY_PART ^ KEY_MASK.
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage) CallSiteLinkage.cells.get(17);
        if (callSiteLinkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), (String) "\u3e83",
                        decryptType());
                callSiteLinkage = CallSiteLinkage.keep(17, object, null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);

        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Bootstrap shared by every call site: resolves a static method of this class from a name and
     * descriptor built at run time, then wraps it in a MutableCallSite.
     */
    private static Object c(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            // The descriptor is parsed with this class's loader, and asType adapts the found
            // handle to the requested methodType, which is what lets site's type check pass;
            // asType throws WrongMethodTypeException if no conversion exists.
            Object object = ((MutableCallSite) new MutableCallSite(lookup.findStatic(ChatNotifier.class,
                    new String(new byte[] {(byte) 97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(
                            PatternDecoder.reveal("\u04e6\u0508\u050a\u04ea\u050e\u052d\u0525\u053b\u0527\u04f6\u0534\u052a\u0538\u0532\u04fb\u0520\u0542\u0541\u0539\u053f\u0539\u050e",
                                    (byte) 2, 70),
                            ChatNotifier.class.getClassLoader()))
                    .asType(methodType)));
            return object;
        } catch (Exception exception) {
            throw new RuntimeException(
                    NoticeDecoder.decode("\u00e6\u00f3\u00f2\u00b5\u00f5\u00f1\u00ec\u00f5\u0100\u00ef\u00bc\u00f1\u00f7\u00f1\u0105\u00c1\u0426\u0434\u044a\u045e\u0459\u0454\u044d\u045c\u0441\u0461\u045c\u045f\u0432\u0461\u0461\u00dc",
                            (byte) 2, 66)
                            + string
                            + SnippetDecoder.reveal("\u04f8", (byte) 2, 70)
                            + methodType.toString(),
                    exception);
        }
    }

    /**
     * Write-once holder for a link result: the value (a CallSite, or the bootstrap MethodHandle in
     * slot 1) or the LinkageError that prevented it.
     */
    private static final class CallSiteLinkage {

        /**
         * 18 slots: 0 and 2 to 17 for the 17 call-site helpers, 1 for the bootstrap handle; an
         * index outside 0 to 17 throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(18);

        /**
         * In every instance the code here creates, exactly one of value and error is non-null.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet installs only into an empty slot, and the slot is then read back, so
            // threads racing on one slot all get the first stored result, success or failure.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage) cells.get(index);
        }

        /**
         * Rethrows the cached error on every call, so a failed link is never retried while the
         * class is loaded.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2].
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object object = handle.invokeWithArguments(args);
                // The ClassCastException and WrongMethodTypeException thrown here are not Errors,
                // so the catch below wraps them in BootstrapMethodError, a LinkageError the
                // helpers cache.
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) object).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return object;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(handle.invokeWithArguments(args));

            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: a LinkageError cause is returned as it is;
         * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
         * their Error counterparts, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(e.getMessage());
                }

                // The new error is built with only a message, so initCause can still be called
                // once; it records the original cause, or the exception itself when there was
                // none.
                linkageError.initCause(e.getCause() == null ? e : e.getCause());
                return linkageError;
            }
        }

        /**
         * Same erased-cast rethrow as rethrowUnchecked, reachable from this nested class; it never
         * returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}
