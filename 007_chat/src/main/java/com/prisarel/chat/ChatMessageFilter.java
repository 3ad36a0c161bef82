/*
 * Filters and reformats chat text for private, public and proxied private messages. Each handler
 * picks a permission prefix and runs filterMessage, which applies the configured replacement rules
 * and may add a trailing period. If filterMessage returns null the handler cancels the event;
 * otherwise it runs transformText to turn permitted &-codes into §-codes. Every fixed text the
 * class needs, such as permission suffixes and separators, comes from a static table of encrypted
 * Base64 entries that method a decrypts on first use and caches. The static initializer must fill
 * that table before any lookup, and each text helper reaches the decoder through a lazily linked
 * call site kept in CallSiteLinkage.cells.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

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
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Holds no instance fields, so all state the handlers share lives in the static table and link
 * cells below.
 */
public class ChatMessageFilter implements ChatEventListener {

    /**
     * Uses table text 0 as the permission prefix instead of a channel permission, and passes true
     * to transformText so that only prefix-scoped permissions are checked.
     */
    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
        Player sender = event.getSender();

        String permission = privatePermissionText(0, LOOKUP_KEY);
        // run the filter actions
        String message = filterMessage(sender, event.getMessage(), permission);
        // A null result means the filter left nothing to send; cancelling and returning keeps that
        // null away from transformText.
        if (message == null) {
            event.setCancelled(true);
            return;
        }

        // parse the minecolors
        message = transformText(sender, message, permission, true);

        // add to message
        event.setMessage(message);
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
        Player sender = event.getSender();

        // Public messages take their permission prefix from the channel, so filter and color
        // permissions can differ per channel; transformText gets false, which also admits the
        // unscoped permissions.
        String permission = event.getChannel().getPermission();
        // run the filter actions
        String message = filterMessage(sender, event.getMessage(), permission);
        if (message == null) {
            event.setCancelled(true);
            return;
        }

        // parse the minecolors
        message = transformText(sender, message, permission, false);

        // add to message
        event.setMessage(message);
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
        // Only stage 0 is processed; at any other stage the event passes through untouched.
        if (event.getStage() == 0) {
            // if the player does not exists on this server, ignore.
            Player sender = ((NChatPlugin) plugin).getServer().getPlayerExact(event.getSender());
            // A sender who is not online here leaves the message unfiltered and the event
            // uncancelled.
            if (sender == null) {
                return;
            }

            // Same flow as a private message, but the prefix comes from table text 1 instead of 0.
            String filtrable = proxyPermissionText(1, LOOKUP_KEY);
            // run the filter actions
            String message = filterMessage(sender, event.getMessage(), filtrable);
            if (message == null) {
                event.setCancelled(true);
                return;
            }

            // parse the minecolors
            message = transformText(sender, message, filtrable, true);

            // add to message
            event.setMessage(message);
        }
    }

    /**
     * Processes a message with filtering and text completion rules.
     *
     * @param sender the player sending the message
     * @param message the original message
     * @param group the permission prefix
     * @return the filtered message or null if not allowed
     */
    @Nullable
    private String filterMessage(Player sender, String message, String group) {
        // apply the filter rules
        if (ChannelManager.filterEnabled.isEnabled()
                && (ChannelManager.filterBypass.isEnabled() || sender.hasPermission(group + filterPermissionText(2, LOOKUP_KEY)))) {
            // The message is split before the rules run and split again from the current value of
            // message before each single-fragment rule. That rule writes into the array and
            // rejoins it, so the text it builds keeps the edits of earlier rules.
            String[] msgFragments = message.split(fragmentSeparatorText(3, LOOKUP_KEY));
            // Each rule is an Object[] of {whole-message text, String[] separators, replacement};
            // rules run in the order getRules returns them, and each one sees the message as the
            // previous rules left it.
            for (Object[] rule : ChannelManager.getRules()) {
                String old = (String) rule[0];
                String replacement = (String) rule[2];

                // The exact check compares the whole current message, ignoring case. On a hit the
                // message becomes the replacement and break skips every later rule, so nothing
                // rewrites that replacement. Example: a rule whose old text is "hi" turns the
                // message "HI" straight into its replacement.
                boolean exact = message.equalsIgnoreCase(old);
                if (exact) {
                    // exact full message (fast match)
                    message = replacement;
                    break;
                }

                // The length of separators picks the strategy. Exactly one entry means a
                // whole-fragment match on separators[0]; any other length falls through to the
                // substring replace of old below.
                String[] separators = (String[]) rule[1];

                // single fragment filter
                if (separators.length == 1) {
                    msgFragments = message.split(fragmentSeparatorText(3, LOOKUP_KEY));
                    boolean appliedFilter = false;
                    // The fragment test uses separators[0], not rule[0], so for such a rule old
                    // matters only in the exact check above.
                    String rawHaystack = separators[0];

                    for (int i = 0; i < msgFragments.length; i++) {
                        String fragment = msgFragments[i];
                        // A fragment must equal the rule text entirely, ignoring case; a fragment
                        // that only contains it is left alone. Every matching fragment is
                        // replaced, not just the first.
                        if (fragment.equalsIgnoreCase(rawHaystack)) {
                            // replace message fragment with raw replacement
                            msgFragments[i] = replacement;
                            appliedFilter = true;
                        }
                    }

                    // Rejoining happens only after a match. String.split takes a regular
                    // expression and drops trailing empty strings, so a rejoined message can
                    // differ from the original in its separators.
                    if (appliedFilter) {
                        message = String.join(fragmentJoinerText(4, MASKED_LOOKUP_KEY), msgFragments);
                    }
                    // continue keeps a fragment rule from also reaching the substring replace
                    // below.
                    continue;
                }

                // Rules with zero or several separators hand the whole message, old and the
                // replacement to StringCipher.replaceIgnoreCase.
                message = StringCipher.replaceIgnoreCase(message, old, replacement);
            }

            // empty message
            if (message.isEmpty()) {
                // Returning null makes each handler cancel its event; this check sits inside the
                // filter block, so it applies only when filtering ran.
                return null;
            }
        }

        // check if the message must be completed
        if (ChannelManager.suffixEnabled.isEnabled() && (ChannelManager.suffixBypass.isEnabled() || sender.hasPermission(group + suffixPermissionText(5, MASKED_LOOKUP_KEY)))) {
            // The suffix step is gated the same way as the filter: an enabled flag, plus either
            // the bypass flag or the group-prefixed permission. It capitalizes first and then
            // decides whether to append markerChar.
            message = ChatTextFilter.capitalizeFirst(message);
            boolean add = true;
            // The last character is checked first: a message ending in any of the seven
            // separatorChars, such as "ok?" ending in '?', gets nothing appended.
            char lastChar = message.charAt(message.length() - 1);

            if (separatorChars.contains(lastChar)) {
                add = false;
            }

            if (add) {
                // Otherwise the last word, split off by table text 6, goes to isValidName, and a
                // true result also suppresses the period.
                String[] splittedMessage = message.split(suffixSeparatorText(6, LOOKUP_KEY));
                String lastWord = splittedMessage[splittedMessage.length - 1];
                if (isValidName(lastWord)) {
                    add = false;
                }
            }

            if (add) {
                // Example: if capitalizeFirst yields "Hello there", '!' is absent at the end and
                // the last word fails isValidName, the result is "Hello there.".
                message += markerChar;
            }
        }
        return message;
    }

    /**
     * Checks if a string is considered a valid name based on specific criteria.
     *
     * @param name the name to check
     * @return True if the name is valid, false otherwise
     */
    private boolean isValidName(String name) {
        // The prefix checks use the lowercased copy so they ignore case, while the uppercase test
        // below reads the original name. A name starting with either table prefix returns true at
        // once.
        String lowerCase = name.toLowerCase();
        if (!lowerCase.startsWith(firstNamePrefixText(7, MASKED_LOOKUP_KEY)) && !lowerCase.startsWith(secondNamePrefixText(8, LOOKUP_KEY))) {
            // split treats the table separator as a regular expression. When name consists only of
            // separator matches, split returns an empty array and firstPart falls back to the
            // whole name.
            String[] nameParts = name.split(nameSeparatorText(9, MASKED_LOOKUP_KEY));

            String firstPart = nameParts.length > 0 ? nameParts[0] : name;
            String[] subParts = firstPart.split(namePartSeparatorText(10, MASKED_LOOKUP_KEY));

            // At least two sub-parts are needed, and the last must be 2 to 5 characters with no
            // uppercase letter. Example: lowercase sub-parts of lengths 4 and 3 give true; a last
            // part of 1 or 6 characters, or one holding any uppercase letter, gives false.
            if (subParts.length >= 2) {
                String lastPart = subParts[subParts.length - 1];
                if (lastPart.length() <= 5 && lastPart.length() >= 2) {
                    char[] lastPartChars = lastPart.toCharArray();
                    for (char c : lastPartChars) {
                        if (Character.isUpperCase(c)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Transforms text with specific formatting and rules.
     *
     * @param sender the player sending the message
     * @param msg the original message
     * @param group the permission prefix
     * @param lowercase whether only the permissions under the prefix are checked
     * @return the transformed message
     */
    private String transformText(Player sender, String msg, String group, boolean lowercase) {
        boolean fixMsgPrefix;
        boolean fixMsgSuffix;
        boolean fixNickPrefix;
        boolean fixNickSuffix;

        // With lowercase false, each of the four flags is granted by either a standalone
        // permission or a group-prefixed one. With lowercase true, only the group-prefixed private
        // permissions count.
        if (!lowercase) {
            fixMsgPrefix = sender.hasPermission(msgPrefixPermissionText(11, MASKED_LOOKUP_KEY)) || sender.hasPermission(group + msgPrefixGroupPermissionText(12, MASKED_LOOKUP_KEY));
            fixMsgSuffix = sender.hasPermission(msgSuffixPermissionText(13, MASKED_LOOKUP_KEY)) || sender.hasPermission(group + msgSuffixGroupPermissionText(14, LOOKUP_KEY));
            fixNickPrefix = sender.hasPermission(nickPrefixPermissionText(15, LOOKUP_KEY)) || sender.hasPermission(group + nickPrefixGroupPermissionText(16, LOOKUP_KEY));
            fixNickSuffix = sender.hasPermission(nickSuffixPermissionText(17, MASKED_LOOKUP_KEY)) || sender.hasPermission(group + nickSuffixGroupPermissionText(18, MASKED_LOOKUP_KEY));
        } else {
            fixMsgPrefix = sender.hasPermission(group + msgPrefixPrivatePermissionText(19, LOOKUP_KEY));
            fixMsgSuffix = sender.hasPermission(group + msgSuffixPrivatePermissionText(20, MASKED_LOOKUP_KEY));
            fixNickPrefix = sender.hasPermission(group + nickPrefixPrivatePermissionText(21, LOOKUP_KEY));
            fixNickSuffix = sender.hasPermission(group + nickSuffixPrivatePermissionText(22, LOOKUP_KEY));
        }

        // When the nick-suffix flag is granted, ChatTextCodec.lowerCaseGroups rewrites the message
        // before code conversion, so the loop below sees its output.
        if (fixNickSuffix) {
            msg = ChatTextCodec.lowerCaseGroups(msg);
        }

        // An empty msg skips the loop and returns an empty string.
        char[] msgSeq = msg.toCharArray();
        StringBuilder sb = new StringBuilder(msgSeq.length);
        for (int i = 0; i < msgSeq.length; i++) {
            char c = msgSeq[i];
            // The last character is appended as is and ends the loop. This keeps a trailing '&'
            // literal and keeps msgSeq[i + 1] below inside the array.
            if (i == msgSeq.length - 1) {
                sb.append(c);
                break;
            }

            // char is & then filter
            if (c == '&') {
                char nextChar = msgSeq[i + 1];
                // ChatRule.fromChar maps the character after '&'. A null result means it is no
                // code, so only the '&' is written and the next iteration treats that character as
                // ordinary text.
                ChatRule rule = ChatRule.fromChar(nextChar);
                if (rule == null) {
                    sb.append(c);
                } else {
                    // Lowercasing the code letter makes "&X" and "&x" produce the same output and
                    // the same per-code permission name.
                    char lowerCaseChar = Character.toLowerCase(nextChar);
                    switch (rule) {
                        case PREFIX: // fix prefix
                            // A PREFIX code passes if the flag is set or the sender holds group
                            // plus table text 23 plus the code letter, so single letters can be
                            // allowed one by one. Example: "&Xhi" with fromChar giving PREFIX
                            // yields "§xhi" when allowed and "hi" when not, because the skipped
                            // pair is dropped.
                            if (fixMsgPrefix || sender.hasPermission(group + prefixCodePermissionText(23, LOOKUP_KEY) + lowerCaseChar)) {
                                sb.append((char) (167 /* § */)).append(lowerCaseChar);
                            }
                            break;

                        case SUFFIX: // fix suffix
                            // SUFFIX codes follow the same pattern, with table text 24 forming the
                            // per-code permission.
                            if (fixMsgSuffix || sender.hasPermission(group + suffixCodePermissionText(24, MASKED_LOOKUP_KEY) + lowerCaseChar)) {
                                sb.append((char) (167 /* § */)).append(lowerCaseChar);
                            }
                            break;

                        case MARK: // fix mark
                            // A MARK code depends only on the flag; it has no per-code permission
                            // fallback.
                            if (fixNickPrefix) {
                                sb.append((char) (167 /* § */)).append(lowerCaseChar);
                            }
                            break;

                        // Reaching default throws UnsupportedOperationException whose message is
                        // table text 25 followed by the rule.
                        default:
                            // should never happen
                            throw new UnsupportedOperationException(unsupportedRuleText(25, LOOKUP_KEY) + rule);
                    }

                    // skip next char
                    i++;
                }
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Each table lookup passes one of these keys together with an index. Method a folds the key
     * into the cipher key bytes, so changing which key goes with an index changes the key used to
     * decrypt that entry.
     */
    private static final long LOOKUP_KEY = Long.reverse(-7345429776366928209L);
    /**
     * The XOR of two bit-reversed constants, computed once during class initialization like
     * LOOKUP_KEY.
     */
    private static final long MASKED_LOOKUP_KEY = Long.reverse(3751439705473973935L) ^ Long.reverse(-5908722711110090752L);

    /**
     * Cache of decrypted texts, one slot per index 0 to 27; a slot stays null until a decodes it.
     */
    private static final String[] decodedStrings;
    /**
     * Base64 ciphertext for each index, set by initEncodedStrings before any decode.
     */
    private static final String[] encodedStrings;
    /**
     * Written in initEncodedStrings and combined there with a constant to form that method's key.
     */
    private static long stringSeed;

    /**
     * Table text 27, decoded eagerly during class initialization.
     */
    private static final String label;

    /**
     * Punctuation that counts as already ending a message in the suffix step.
     */
    private static final Set<Character> separatorChars;
    /**
     * Appended by the suffix step when a message has neither ending punctuation nor a last word
     * accepted by isValidName.
     */
    private static final char markerChar = '.';

    static {
        // The arrays must exist before initEncodedStrings fills them, and the table must be filled
        // before labelText decodes entry 27, hence this order. Size 28 covers indices 0 to 27.
        decodedStrings = new String[28];
        encodedStrings = new String[28];
        initEncodedStrings();
        label = labelText(27, LOOKUP_KEY);
        separatorChars = new HashSet<>(Arrays.asList('!', '?', '.', ';', ',', ':', '-'));
    }

    @Override
    public String getName() {
        // Returns table text 26; after the first call it is served from decodedStrings.
        return nameText(26, LOOKUP_KEY);
    }

    // decrypts an entry of the string table once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is XORed with 0x75 and with the constant that initEncodedStrings also uses, so
        // the same index under a different key gives different key bytes.
        long mixedKey = key ^ 0x75L ^ 0xc2fa4f83d4cc6eebL;
        // A slot counts as decoded once it is non-null, so an entry is never decrypted a second
        // time after it succeeds.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (54 + 14), (byte) (53 + 16),
                        (byte) (52 + 31), (byte) (11 + 36), (byte) (65 + 2), (byte) (39 + 27), (byte) (9 + 58),
                        (byte) (45 + 2), (byte) (50 + 30), (byte) (2 + 73), (byte) (66 + 1), (byte) (81 + 2),
                        (byte) (3 + 50), (byte) (24 + 56), (byte) (66 + 31), (byte) (96 + 4), 100, 105,
                        (byte) (36 + 74), (byte) (56 + 47)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (40 + 43)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If the cipher or key factory cannot be obtained, a RuntimeException with a
                // decoded message is thrown and the slot stays null.
                throw new RuntimeException(StringDecoder.decode("\u0132\u013f\u013e\u0101\u0141\u013d\u0138\u0141\u014c\u013b\u0108\u013d\u0143\u013d\u0151\u010d\u0496\u0499\u04a8\u04a9\u048c\u04ad\u04a3\u0499\u04af\u04a1\u049d\u04a0\u049c",
                        (byte) 40, 65));
            }
            // The eight key bytes are mixedKey in big-endian order: byte i is (mixedKey << 8i) >>>
            // 56. Example: 0x0102030405060708 gives keyBytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key comes from a DESKeySpec over the eight
            // derived bytes, and the IV is a new eight-byte array.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted and read as UTF-8. A wrong key or damaged
            // entry surfaces as BadPaddingException or IllegalBlockSizeException, both declared by
            // this method.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    // bootstrap that links a lookup site to the static method found by name
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds a static method of this class whose name comes from a byte array and whose
            // descriptor is decoded at run time through this class's loader. It adapts that method
            // with asType to the type the caller asked for and wraps it in a MutableCallSite. The
            // name argument is used only in the error message.
            return new MutableCallSite(lookup.findStatic(ChatMessageFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextDecoder.unmask("\u0512\u0534\u0536\u0516\u053a\u0559\u0551\u0567\u0553\u0522\u0560\u0556\u0564\u055e\u0527\u054c\u056e\u056d\u0565\u056b\u0565\u053a",
                    (byte) 103, 67), ChatMessageFilter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message joins
            // decoded text, the requested name and the type, with the original exception as cause.
            throw new RuntimeException(CharDecoder.decrypt("\u01b0\u01bd\u01bc\u017f\u01bf\u01bb\u01b6\u01bf\u01ca\u01b9\u0186\u01bb\u01c1\u01bb\u01cf\u018b\u0514\u0517\u0526\u0527\u050a\u052b\u0521\u0517\u052d\u051f\u051b\u051e\u051a\u01a4",
                    (byte) 103, 66) + name
                    + TextDecoder.reveal("\u055d", (byte) 103, 69)
                    + type.toString(), e);
        }
    }

    /**
     * Fills encodedStrings from masked literals. Each entry comes from a static helper called with
     * the literal, the byte 73 and a small number. The method also sets stringSeed and prepares a
     * decrypting cipher from it.
     */
    private static void initEncodedStrings() {
        try {
            // stringSeed is combined with the constant shared with a, and the key bytes are laid
            // out big-endian exactly as in a.
            stringSeed = -757087961730518996L;
            long key = stringSeed ^ 0xc2fa4f83d4cc6eebL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (64 + 4), (byte) (62 + 7),
                    (byte) (48 + 35), (byte) (40 + 7), (byte) (7 + 60), (byte) (56 + 10), 67, (byte) (17 + 30), 80,
                    (byte) (45 + 30), (byte) (21 + 46), (byte) (5 + 78), (byte) (48 + 5), (byte) (65 + 15),
                    (byte) (22 + 75), (byte) (98 + 2), (byte) (89 + 11), (byte) (6 + 99), (byte) (76 + 34),
                    (byte) (68 + 35)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (64 + 5),
                    (byte) (30 + 53)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes set to 1 only pass 0 runs, and it assigns entries 0 through 27, covering
            // every index the lookups use.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encodedStrings[0] = SymbolDecoder.restore("\u0559\u0557\u0580\u0562\u0577\u0553\u0583\u0562\u057f\u0579\u057f\u055d\u0562\u0555\u0548\u0545\u054d\u0579\u057f\u0551\u058d\u0581\u0558\u0559",
                                (byte) 73, 70);
                        encodedStrings[1] = LiteralDecoder.unmask("\u04e4\u04e2\u050b\u04ed\u0502\u04de\u050e\u04ed\u050a\u0504\u050a\u04e8\u04ed\u04e0\u04d3\u04d0\u04d8\u0504\u050a\u04dc\u0518\u050c\u04e3\u04e4",
                                (byte) 73, 67);
                        encodedStrings[2] = CharDecoder.reveal("\u054e\u0568\u0575\u0576\u0534\u0558\u0562\u0566\u0555\u057d\u0542\u0542\u057d\u056b\u0565\u058d\u056f\u0587\u054f\u054f\u058b\u0567\u0591\u0574\u0567\u056e\u0569\u056d\u0595\u056b\u058d\u0571",
                                (byte) 73, 69);
                        encodedStrings[3] = StringUnmasker.decode("\u015e\u017b\u016b\u0165\u015b\u0189\u0163\u0166\u018a\u0168\u0182\u0159",
                                (byte) 73, 65);
                        encodedStrings[4] = TextUnmasker.unmask("\u04dd\u04fa\u04ea\u04e4\u04da\u0508\u04e2\u04e5\u0509\u04e7\u0501\u04d8",
                                (byte) 73, 67);
                        encodedStrings[5] = LiteralDecoder.unmask("\u04d6\u04eb\u050b\u04e2\u04fc\u04c9\u04d8\u050b\u04e8\u050d\u0510\u04ed\u0510\u050c\u04df\u0515\u04e4\u04d1\u04fa\u04ed\u050b\u050c\u04e3\u04e4",
                                (byte) 73, 67);
                        encodedStrings[6] = CharUnmasker.restore("\u0552\u056f\u055f\u0559\u054f\u057d\u0557\u055a\u057e\u055c\u0576\u054d",
                                (byte) 73, 70);
                        encodedStrings[7] = CharUnmasker.decrypt("\u0153\u017d\u017f\u016b\u015f\u017a\u016d\u018a\u017c\u0174\u0186\u0159",
                                (byte) 73, 66);
                        encodedStrings[8] = SymbolUnmasker.decrypt("\u0186\u0149\u0149\u017f\u0182\u0187\u017c\u017c\u017c\u0163\u0168\u0159",
                                (byte) 73, 66);
                        encodedStrings[9] = LiteralUnmasker.decode("\u0146\u013d\u0144\u016d\u0179\u0184\u016b\u0164\u0181\u015e\u015c\u0159",
                                (byte) 73, 65);
                        encodedStrings[10] = TextDecoder.unmask("\u0500\u04e7\u04c9\u0501\u04ea\u04fe\u04c9\u04eb\u0508\u04fe\u04f3\u04d8",
                                (byte) 73, 67);
                        encodedStrings[11] = StringRestorer.restore("\u0546\u053a\u0573\u0582\u0555\u0580\u055e\u053d\u0575\u0553\u0563\u0572\u0575\u057e\u0554\u055e\u0585\u056c\u0542\u056a\u0583\u055b\u0558\u0559",
                                (byte) 73, 70);
                        encodedStrings[12] = TextRestorer.restore("\u0550\u0574\u0575\u0571\u054b\u0557\u0580\u057a\u055c\u0540\u0558\u054d",
                                (byte) 73, 70);
                        encodedStrings[13] = CharRestorer.reveal("\u0546\u053a\u0573\u0582\u0555\u0580\u055e\u053d\u0575\u0553\u0562\u0572\u056b\u056c\u0542\u056b\u0584\u0565\u0571\u0587\u0570\u0581\u0558\u0559",
                                (byte) 73, 69);
                        encodedStrings[14] = CharDecoder.unmask("\u04e8\u04fa\u050c\u04d8\u04ed\u0502\u050f\u04e9\u0505\u050c\u04eb\u04d8",
                                (byte) 73, 67);
                        encodedStrings[15] = StringDecoder.decode("\u0182\u013d\u017e\u015c\u0156\u016f\u018f\u0159\u0152\u018b\u014a\u016a\u0188\u014e\u0174\u0171\u0165\u019c\u0176\u0199\u015c\u0167\u0164\u0165",
                                (byte) 73, 65);
                        encodedStrings[16] = TextRestorer.restore("\u0559\u0573\u0553\u054d\u053e\u0574\u053d\u0558\u0540\u0546\u057a\u054d",
                                (byte) 73, 70);
                        encodedStrings[17] = LiteralDecoder.reveal("\u053d\u0557\u057c\u053b\u057a\u053d\u0551\u0576\u0580\u055e\u055f\u0569\u0553\u0541\u055a\u0575\u058b\u0564\u054b\u0568\u0587\u056b\u0558\u0559",
                                (byte) 73, 69);
                        encodedStrings[18] = StringRestorer.unmask("\u0503\u04d2\u0501\u04d7\u04ea\u04ee\u0505\u0500\u04cf\u04e2\u04d2\u04d8",
                                (byte) 73, 67);
                        encodedStrings[19] = TextRestorer.decode("\u015c\u0180\u0181\u017d\u0157\u0163\u018c\u0186\u0168\u014c\u0164\u0159",
                                (byte) 73, 65);
                        encodedStrings[20] = StringUnmasker.decrypt("\u0169\u017b\u018d\u0159\u016e\u0183\u0190\u016a\u0186\u018d\u016c\u0159",
                                (byte) 73, 66);
                        encodedStrings[21] = StringUnmasker.decrypt("\u0165\u017f\u015f\u0159\u014a\u0180\u0149\u0164\u014c\u0152\u0186\u0159",
                                (byte) 73, 66);
                        encodedStrings[22] = LiteralRestorer.reveal("\u0578\u0547\u0576\u054c\u055f\u0563\u057a\u0575\u0544\u0557\u0547\u054d",
                                (byte) 73, 69);
                        encodedStrings[23] = StringRevealer.restore("\u054a\u0570\u055c\u054b\u053c\u055e\u0575\u056d\u057b\u0567\u0576\u054d",
                                (byte) 73, 70);
                        encodedStrings[24] = CharDecoder.unmask("\u04c5\u04fd\u04c3\u04ca\u050c\u04fa\u050b\u04f1\u04e0\u04e5\u050b\u04f3\u04d4\u04ee\u04ed\u04ce\u04d6\u050f\u0513\u0509\u050b\u051c\u04e3\u04e4",
                                (byte) 73, 67);
                        encodedStrings[25] = TextRevealer.decrypt("\u015d\u0166\u0176\u0167\u0146\u0182\u0189\u0170\u014b\u0145\u017c\u0168\u0197\u0193\u0169\u018d\u0157\u017a\u0174\u016e\u016d\u0191\u0192\u0160\u0173\u0176\u0190\u0163\u017f\u0174\u0165\u019a",
                                (byte) 73, 66);
                        encodedStrings[26] = SymbolRestorer.unscramble("\u04e0\u04ca\u04de\u04d7\u04cb\u04dd\u050f\u04dd\u050e\u0506\u04e7\u04fd\u0501\u0517\u0511\u050a\u04ec\u0519\u050a\u04d5\u050f\u051c\u04e3\u04e4",
                                (byte) 73, 68);
                        encodedStrings[27] = LiteralRestorer.unmask("\u04e0\u04ca\u04de\u04d7\u04cb\u04dd\u050f\u04dd\u050e\u0506\u04e7\u04fd\u0501\u0517\u0511\u050a\u04ec\u0519\u050a\u04d5\u050f\u051c\u04e3\u04e4",
                                (byte) 73, 67);
                        break;
                    case 1:
                        encodedStrings[0] = CharRevealer.unmask("\u04e4\u04e2\u050b\u04ed\u0502\u04de\u050e\u04ed\u050a\u0504\u0509\u04f1\u04e7\u04e6\u050e\u04d8\u0516\u04e7\u04d7\u04da\u04fa\u050c\u04e3\u04e4",
                                (byte) 73, 67);
                        encodedStrings[1] = SymbolRevealer.decode("\u0165\u0163\u018c\u016e\u0183\u015f\u018f\u016e\u018b\u0185\u018d\u0170\u0183\u0177\u0177\u0151\u0191\u0183\u0198\u0195\u0169\u0167\u0164\u0165",
                                (byte) 73, 65);
                        encodedStrings[2] = TextRevealer.restore("\u054e\u0568\u0575\u0576\u0534\u0558\u0562\u0566\u0555\u057d\u0542\u0542\u057d\u056b\u0565\u058d\u056f\u0587\u054f\u054f\u058b\u055d\u054a\u0551\u0593\u0596\u0592\u0594\u0564\u058d\u0555\u0572",
                                (byte) 73, 70);
                        encodedStrings[3] = StringUnmasker.decode("\u0188\u0165\u017b\u016a\u0188\u0184\u0150\u0148\u0187\u0167\u0192\u0159",
                                (byte) 73, 65);
                        encodedStrings[4] = TextDecoder.reveal("\u0574\u056f\u057e\u055f\u0583\u0539\u0564\u0543\u0582\u0542\u057e\u054d",
                                (byte) 73, 69);
                        encodedStrings[5] = SymbolRestorer.unscramble("\u04d6\u04eb\u050b\u04e2\u04fc\u04c9\u04d8\u050b\u04e8\u050d\u0510\u0502\u04df\u04ea\u0511\u050e\u04d4\u04f3\u04f5\u050d\u051e\u051c\u04e3\u04e4",
                                (byte) 73, 68);
                        encodedStrings[6] = SymbolRevealer.restore("\u0538\u057b\u053c\u053c\u056d\u055a\u0543\u0561\u0583\u0581\u053f\u054d",
                                (byte) 73, 70);
                        encodedStrings[7] = CharUnmasker.unscramble("\u04fb\u04f2\u04e8\u0501\u0505\u04dc\u04ea\u04df\u0500\u04d1\u04e9\u04df\u0502\u04f4\u04e9\u04e6\u04e2\u0507\u04d6\u051d\u051d\u04e6\u04e3\u04e4",
                                (byte) 73, 68);
                        encodedStrings[8] = LiteralDecoder.restore("\u0572\u053c\u0557\u057e\u054d\u055b\u057a\u0570\u0550\u057e\u0568\u054d",
                                (byte) 73, 70);
                        encodedStrings[9] = StringRevealer.decrypt("\u015e\u015d\u0176\u0166\u017f\u0169\u018b\u017b\u0151\u0190\u0153\u0159",
                                (byte) 73, 66);
                        encodedStrings[10] = LiteralDecoder.restore("\u0578\u055e\u056e\u0571\u0575\u053a\u0578\u056f\u057f\u0560\u0568\u054d",
                                (byte) 73, 70);
                        encodedStrings[11] = TextDecoder.reveal("\u0546\u053a\u0573\u0582\u0555\u0580\u055e\u053d\u0575\u0553\u0562\u0584\u0568\u057f\u0588\u0562\u054e\u0557\u0562\u0568\u0544\u058d\u0563\u055e\u0597\u0585\u0555\u0581\u0578\u059c\u057c\u055c",
                                (byte) 73, 69);
                        encodedStrings[12] = CharRevealer.decode("\u018b\u0186\u0184\u018b\u014a\u0149\u018e\u018c\u0144\u0173\u0186\u014f\u0177\u0188\u0187\u0179\u0176\u018b\u0155\u0170\u018a\u019d\u0164\u0165",
                                (byte) 73, 65);
                        encodedStrings[13] = CharRevealer.restore("\u0546\u053a\u0573\u0582\u0555\u0580\u055e\u053d\u0575\u0553\u0563\u0583\u055f\u055f\u057c\u054c\u0588\u0590\u0550\u0543\u0593\u0593\u0586\u054b\u055f\u0571\u056c\u0583\u0587\u0575\u058e\u0553",
                                (byte) 73, 70);
                        encodedStrings[14] = CharRevealer.decode("\u0147\u0173\u016a\u013f\u014c\u0141\u0158\u018b\u016b\u0167\u018b\u015d\u016c\u0194\u014f\u018d\u0190\u019a\u0178\u0197\u0155\u0167\u0164\u0165",
                                (byte) 73, 65);
                        encodedStrings[15] = LiteralRevealer.decrypt("\u0182\u013d\u017e\u015c\u0156\u016f\u018f\u0159\u0152\u018b\u014a\u0168\u016f\u0194\u0161\u016c\u019a\u0151\u0199\u017b\u0172\u0167\u0164\u0165",
                                (byte) 73, 66);
                        encodedStrings[16] = LiteralUnmasker.unscramble("\u04d6\u0508\u04e3\u04be\u04c8\u050b\u0502\u0507\u04de\u0512\u04f2\u0512\u04f4\u0508\u04ed\u050f\u0504\u04e3\u04d5\u0510\u051c\u04e6\u04e3\u04e4",
                                (byte) 73, 68);
                        encodedStrings[17] = CharUnmasker.decrypt("\u0149\u0163\u0188\u0147\u0186\u0149\u015d\u0182\u018c\u016a\u0169\u014b\u016e\u016a\u016f\u016a\u0166\u0192\u016b\u0197\u018d\u0177\u0164\u0165",
                                (byte) 73, 66);
                        encodedStrings[18] = StringDescrambler.decode("\u0157\u017a\u0178\u016e\u014a\u0186\u014c\u0191\u0183\u016c\u0170\u0159",
                                (byte) 73, 65);
                        encodedStrings[19] = TextRevealer.decrypt("\u016a\u0148\u013e\u0166\u017c\u0184\u0147\u0149\u0144\u017c\u0185\u017d\u018d\u0171\u0174\u0182\u0199\u015a\u0195\u018d\u016a\u019d\u0164\u0165",
                                (byte) 73, 66);
                        encodedStrings[20] = CharRevealer.reveal("\u0574\u0573\u0574\u0569\u057e\u057c\u0560\u0584\u0576\u0575\u0556\u057a\u0582\u0559\u057d\u054b\u057d\u0563\u0588\u056c\u057b\u0581\u0558\u0559",
                                (byte) 73, 69);
                        encodedStrings[21] = TextDescrambler.unscramble("\u0500\u04d6\u04d4\u04c9\u04c5\u0505\u04c8\u04ef\u04de\u04f3\u04d0\u0515\u04de\u0500\u0500\u04e9\u0508\u04d7\u051a\u051c\u04f8\u051c\u04e3\u04e4",
                                (byte) 73, 68);
                        encodedStrings[22] = SymbolRevealer.unmask("\u04fa\u04c1\u050b\u04be\u04de\u04f6\u04d9\u0503\u04ec\u04e4\u04e3\u04d8",
                                (byte) 73, 67);
                        encodedStrings[23] = SymbolUnmasker.unscramble("\u050a\u04e5\u04ca\u04df\u04ea\u04c4\u04ee\u04e5\u0507\u04f1\u04cc\u04c6\u04ee\u050f\u0510\u04f9\u0515\u04f6\u050e\u04f7\u04dc\u04e6\u04e3\u04e4",
                                (byte) 73, 68);
                        encodedStrings[24] = CharDescrambler.reveal("\u053a\u0572\u0538\u053f\u0581\u056f\u0580\u0566\u0555\u055a\u0581\u0568\u058a\u055f\u0585\u0558\u0589\u058c\u0571\u055a\u0587\u0591\u0558\u0559",
                                (byte) 73, 69);
                        encodedStrings[25] = SymbolDescrambler.decrypt("\u015d\u0166\u0176\u0167\u0146\u0182\u0189\u0170\u014b\u0145\u017c\u0168\u0197\u0193\u0169\u018d\u0157\u017a\u0174\u016e\u016d\u019a\u01a0\u0195\u0181\u0182\u015e\u0161\u0184\u016f\u0176\u015b\u0180\u0187\u01ad\u016c\u0197\u01a7\u0167\u0187\u01a9\u01a9\u0184\u0179",
                                (byte) 73, 66);
                        encodedStrings[26] = SymbolDescrambler.reveal("\u0555\u053f\u0553\u054c\u0540\u0552\u0584\u0552\u0583\u057b\u055f\u0579\u056b\u058c\u0580\u0561\u0569\u058b\u0571\u0585\u0584\u0550\u054b\u058d\u0586\u058c\u0569\u056e\u0568\u0551\u0578\u0576",
                                (byte) 73, 69);
                        encodedStrings[27] = CharDescrambler.reveal("\u0555\u053f\u0553\u054c\u0540\u0552\u0584\u0552\u0583\u057b\u055e\u0540\u0574\u0589\u0556\u0567\u056d\u0562\u0548\u057c\u0590\u0583\u0589\u0584\u0582\u054e\u0562\u0595\u0568\u0559\u0553\u0592",
                                (byte) 73, 69);
                        break;
                    case 2:
                        encodedStrings[0] = LiteralDescrambler.unscramble("\u04fa\u04e7\u04fc\u04dc\u04f5\u04d7\u050a\u04d9\u04eb\u04ea\u0509\u04d8",
                                (byte) 73, 68);
                        break;
                    case 4:
                        encodedStrings[0] = CharDecoder.restore("\u056d\u053b\u0569\u053c\u055f\u0564\u0582\u0558\u0580\u053e\u0573\u053b\u055c\u0543\u058c\u0545\u0544\u0569\u054a\u0560\u0564\u058d\u055f\u0555\u054e\u0557\u056f\u0583\u056e\u058e\u059a\u0599",
                                (byte) 73, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unchanged through rethrow, so it escapes the
            // static initializer and class initialization fails.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked throwable leave without being declared. The method
     * never returns; the RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each text helper follows this pattern with its own cell. It reads the cached link and, on
     * first use, links a site through the bootstrap from bootstrapStatic, keeping a LinkageError
     * instead if linking fails. It then invokes the site's target exactly with (int, long); a kept
     * error is rethrown on every later call.
     */
    private static String labelText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e80", textType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String, which
            // CallSiteLinkage.site checked against textType when linking.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw unchanged, including the checked exceptions
            // of the decrypting method.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 1 a handle to c typed by bootstrapType. Reflective failures are turned into
     * the matching LinkageError by failure and kept, so a failed lookup is not retried.
     */
    private static MethodHandle bootstrapStatic() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatMessageFilter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // get throws a kept error, and each text helper then catches it as a LinkageError and
        // stores it in its own cell.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the signature of c: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The shape every text lookup target must have, (int, long) returning String, the same as the
     * helpers themselves.
     */
    private static MethodType textType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; its result is the permission prefix for proxied private messages.
     */
    private static String proxyPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e80", textType()), null);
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
     * Cell 3; filterMessage appends this text to the group prefix to form the filter permission.
     */
    private static String filterPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e80", textType()), null);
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
     * Cell 4; the site name differs from other helpers, but c uses the name only for error
     * messages, so linking is unaffected.
     */
    private static String fragmentSeparatorText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e83", textType()), null);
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
     * Cell 5; the text that joins fragments again after a single-fragment rule matched.
     */
    private static String fragmentJoinerText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e86", textType()), null);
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
     * Cell 6; suffix of the permission that enables the trailing-period step.
     */
    private static String suffixPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e89", textType()), null);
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
     * Cell 7; the regular expression splitting off the last word for isValidName.
     */
    private static String suffixSeparatorText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e8c", textType()), null);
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
     * Cell 8; the first prefix that makes isValidName return true immediately.
     */
    private static String firstNamePrefixText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e80", textType()), null);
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
     * Cell 9; the second prefix with the same effect as cell 8.
     */
    private static String secondNamePrefixText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e83", textType()), null);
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
     * Cell 10; the regular expression isValidName splits the whole name by.
     */
    private static String nameSeparatorText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e86", textType()), null);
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
     * Cell 11; the regular expression splitting the first part into sub-parts.
     */
    private static String namePartSeparatorText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e89", textType()), null);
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
     * Cell 12; the permission prefix used for ordinary private messages.
     */
    private static String privatePermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e80", textType()), null);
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
     * Cell 13; backs getName.
     */
    private static String nameText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e80", textType()), null);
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
     * Cell 14; standalone permission for message prefix codes, checked only when lowercase is
     * false.
     */
    private static String msgPrefixPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e80", textType()), null);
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
     * Cell 15; the group-prefixed form of the message prefix permission.
     */
    private static String msgPrefixGroupPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e83", textType()), null);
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

    private static String msgSuffixPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e86", textType()), null);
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

    private static String msgSuffixGroupPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e89", textType()), null);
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

    private static String nickPrefixPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e8c", textType()), null);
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

    private static String nickPrefixGroupPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e8f", textType()), null);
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

    private static String nickSuffixPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e92", textType()), null);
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

    private static String nickSuffixGroupPermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e95", textType()), null);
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
     * Cell 22; the only message prefix permission checked when lowercase is true.
     */
    private static String msgPrefixPrivatePermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e98", textType()), null);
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

    private static String msgSuffixPrivatePermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e9b", textType()), null);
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

    private static String nickPrefixPrivatePermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3e9e", textType()), null);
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

    private static String nickSuffixPrivatePermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3ea1", textType()), null);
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
     * Cell 26; the per-code permission text placed between the group prefix and the code letter
     * for PREFIX codes.
     */
    private static String prefixCodePermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3ea4", textType()), null);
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

    private static String suffixCodePermissionText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3ea7", textType()), null);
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
     * Cell 28, the last one; supplies the message text for an unknown ChatRule.
     */
    private static String unsupportedRuleText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapStatic(), MethodHandles.lookup(), "\u3eaa", textType()), null);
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

    // lazily links and caches the lookup sites, remembering linkage failures
    private static final class CallSiteLinkage {
        /**
         * One slot per link, 29 in all: cell 1 holds the bootstrap handle and every other cell
         * holds a call site for a text lookup.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(29);
        /**
         * Each stored entry holds either a linked value or the LinkageError that linking raised.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell and the cell is read back afterwards, so when
         * threads race, the first stored result wins and every caller uses it.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A kept error is thrown on every call instead of relinking.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals arguments[2], the
         * requested MethodType. Errors pass through unchanged; any other throwable is wrapped in
         * BootstrapMethodError, a LinkageError the callers' catch then keeps.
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
         * Requires the bootstrap to take at least two parameters with a Lookup first. It invokes
         * the bootstrap with the arguments and passes the result through an identity handle for
         * the class at arguments[2], which casts the value to that class.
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
         * Turns a reflective failure into a LinkageError. An existing LinkageError cause is
         * returned as is; otherwise the later checks override the IncompatibleClassChangeError
         * default for IllegalAccessException, NoSuchMethodException and NoSuchFieldException.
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
            // The cause is the original cause when there is one, otherwise the exception itself,
            // so the trace leads back to the failed lookup.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as rethrow; the text helpers use it so checked decryption
         * exceptions leave unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
