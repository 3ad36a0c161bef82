/*
 * Filters chat text for public, private and proxied private messages: each handler picks a
 * permission prefix, runs applyRules to rewrite the text, cancels the event when that returns
 * null, and otherwise runs filterMessage to turn '&' codes into formatting codes the sender is
 * allowed to use. Every literal text these steps need (permission suffixes, split patterns, the
 * handler name) is fetched by index through a decryptSiteN method. Each of those links a
 * MutableCallSite once through CallSiteLinkage and calls its target, a static method that decrypts
 * Base64 text from encryptedStrings with a DESKeySpec key and caches the plain text per index in
 * decryptString. The keys, arrays and initStrings must all be set up during class initialization
 * before preloadedText is computed.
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

public class MessageFilter2 implements MessageHandler {

    /**
     * Not a compile-time constant, because it comes from Long.reverse calls, so it is assigned in
     * textual order during class initialization, before any lookup below reads it.
     */
    private static final long STRING_KEY = Long.reverse(3287418747809120422L) ^ Long.reverse(-3026418949592973312L);
    /**
     * Second key passed to some lookups, including the one for preloadedText. Keep each call
     * site's key paired with its index: the cached text for an index comes from whichever key
     * reached that index first.
     */
    private static final long ALT_STRING_KEY = Long.reverse(-315460954087276378L);

    /**
     * Per-index cache of plain text, filled lazily by the decrypting method. It has 28 slots, one
     * per entry of encryptedStrings, so only indices 0 to 27 are valid.
     */
    private static String[] decryptString = new String[28];
    private static long cipherKey;
    /**
     * Base64 cipher text per index, filled once by initStrings. It must be populated before the
     * first lookup, because decoding a slot that is still null fails with NullPointerException.
     */
    private static String[] encryptedStrings = new String[28];

    static {
        // Runs before preloadedText below because static initializers run in textual order. If
        // this block were moved under that field, its lookup would read an unfilled
        // encryptedStrings slot.
        initStrings();
    }

    /**
     * Introduces a formatting code in filterMessage; the character after it decides the code type.
     */
    private final static char separatorCode = '&';
    private final static char periodChar = '.';
    // decrypted eagerly while the class is initialized
    private final static String preloadedText = decryptSite0(27, ALT_STRING_KEY);
    /**
     * If a message already ends with one of these, auto-formatting adds no period, so "hi?" keeps
     * its ending. The set holds boxed Characters, and contains works on the char from charAt
     * through autoboxing.
     */
    private final static Set<Character> endingPonctuations = new HashSet<>(Arrays.asList('!', '?', '.', ';', ',', ':', '-'));

    @Override
    public String getName() {
        // Reads index 26 with STRING_KEY. After the first call the text is cached, so repeated
        // calls do no decryption.
        return decryptSite1(26, STRING_KEY);
    }

    /**
     * A null from applyRules cancels the event and skips formatting; otherwise the filtered text
     * replaces the event message. ignoreChecks is false here, so global formatting permissions
     * count as well as channel-scoped ones.
     */
    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat nChat) {
        Player sender = event.getSender();
        // The channel's permission string becomes the prefix for every permission check below, so
        // grants can differ per channel.
        String basePermission = event.getChannel().getPermission();

        String message = event.getMessage();
        message = applyRules(sender, message, basePermission);
        if (message == null) {
            event.setCancelled(true);
            return;
        }
        message = filterMessage(sender, message, basePermission, false);

        event.setMessage(message);
    }

    /**
     * Follows the same pipeline as public messages, but ignoreChecks is true, so only formatting
     * permissions under the prefix are honoured.
     */
    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat nChat) {
        Player sender = event.getSender();
        // The prefix comes from index 0, so private-message permissions do not depend on any
        // channel.
        String basePermission = decryptSite21(0, STRING_KEY);

        String message = event.getMessage();
        message = applyRules(sender, message, basePermission);
        if (message == null) {
            event.setCancelled(true);
            return;
        }
        message = filterMessage(sender, message, basePermission, true);

        event.setMessage(message);
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat nChat) {
        // Only stage 0 is handled; at any other stage the event passes through unchanged.
        if (event.getStage() == 0x0) {
            // The cast requires nChat to be a BukkitChatBootstrap; any other implementation throws
            // ClassCastException here. The sender is resolved by exact name.
            Player player = ((BukkitChatBootstrap) nChat).getScheduler().getPlayerExact(event.getSender());
            // When no player is found, the event is left as it is, neither cancelled nor
            // rewritten.
            if (player == null) return;

            // The prefix comes from index 1, which is separate from the private-message prefix at
            // index 0.
            String basePermission = decryptSite22(1, STRING_KEY);
            String message = event.getMessage();

            message = applyRules(player, message, basePermission);
            if (message == null) {
                event.setCancelled(true);
                return;
            }
            message = filterMessage(player, message, basePermission, true);

            event.setMessage(message);
        }
    }

    /**
     * Returns the rewritten text, or null only when the replacement stage leaves the message
     * empty; callers treat null as a cancel. Two stages run in order, replacement and then
     * auto-formatting. Each is gated by its global switch plus either an everyone switch or a
     * permission made of basePermission and a looked-up suffix.
     */
    @Nullable
    private String applyRules(Player sender, String message, String basePermission) {
        // The permission is basePermission plus the index 2 suffix. When the everyone switch is
        // on, the || short-circuits and no permission check is made.
        if (ChannelRegistry.replaceEnabled.isEnabled() && (ChannelRegistry.replaceForEveryone.isEnabled() || sender.hasPermission(basePermission + decryptSite23(2, STRING_KEY)))) {
            // Split pattern from index 3. words is kept in step with message so that alias
            // matching in later entries sees earlier rewrites.
            String[] words = message.split(decryptSite24(3, STRING_KEY));
            // Each entry is an Object[] with at least three slots: [0] the name matched against
            // the whole message, [1] a String[] of aliases, [2] the replacement text. Entries are
            // applied in the order getReplacements returns them.
            for (Object[] data : ChannelRegistry.getReplacements()) {
                String channelName = (String) data[0];
                String realChannelName = (String) data[2];
                // A whole-message match wins outright and stops the loop, so no later entry
                // touches the result. For example, a message equal to an entry's slot 0 name,
                // ignoring case, becomes exactly that entry's slot 2 text.
                if (message.equalsIgnoreCase(channelName)) {
                    message = realChannelName;
                    break;
                }

                String[] aliases = (String[]) data[1];
                // With exactly one alias, only whole words equal to it (ignoring case) are
                // swapped, so the alias inside a longer word is left alone.
                if (aliases.length == 1) {
                    String withoutPrefix = aliases[0];
                    boolean repl = false;
                    // Changes words in place, and every matching word is replaced, not just the
                    // first.
                    for(int i = 0; i < words.length; i++) {
                        if (words[i].equalsIgnoreCase(withoutPrefix)) {
                            words[i] = realChannelName;
                            repl = true;
                        }
                    }
                    // The message is rebuilt, joined with the index 4 text, only when a word
                    // changed. Otherwise message stays as it was, so the split and join round trip
                    // cannot alter untouched text.
                    if(repl) {
                        message = String.join(decryptSite25(4, ALT_STRING_KEY), words);
                    }
                } else {
                    // With zero or several aliases, every occurrence of the entry name anywhere in
                    // the text is replaced, ignoring case. words is then split again so the next
                    // entry's alias check works on the new text.
                    message = TextFormatter.replaceIgnoreCase(message, channelName, realChannelName);
                    words = message.split(decryptSite24(3, STRING_KEY));
                }
            }
            // This is the only path that yields null: an empty result after replacement leaves
            // nothing to send, so the caller cancels.
            if (message.isEmpty()) {
                return null;
            }
        }

        // The permission here uses the index 5 suffix. This stage reads the last character of
        // message, so it expects a non-empty message.
        if (ChannelRegistry.autoFormatEnabled.isEnabled() && (ChannelRegistry.autoFormatForEveryone.isEnabled() || sender.hasPermission(basePermission + decryptSite26(5, STRING_KEY)))) {
            boolean capitalizeFirstLetter = true;
            boolean addPeriod = true;

            //verify first if it already ends with a punctuation mark
            char endingChar = message.charAt(message.length() - 1);
            // Example: "ok!" ends with '!', so no period is added, but capitalizeFirstLetter stays
            // true and the first letter is still capitalized.
            if (endingPonctuations.contains(endingChar)) {
                addPeriod = false;
            }
            // The last word is examined only when a period would be added. If hasUppercaseWord
            // returns true for it, both capitalization and the period are skipped.
            if (addPeriod) {
                // Split pattern from index 6, separate from the replacement stage's pattern at
                // index 3.
                String[] words = message.split(decryptSite27(6, STRING_KEY));
                if (hasUppercaseWord(words[words.length - 1])) {
                    capitalizeFirstLetter = false;
                    addPeriod = false;
                }
            }

            // capital letter
            if (capitalizeFirstLetter) {
                message = ChatTextFormatter.capitalize(message);
            }

            // dot
            if (addPeriod) {
                message += '.';
            }
        }


        // When both stages are switched off, the text comes back exactly as it was passed in.
        return message;
    }

    /**
     * Rewrites '&' codes into formatting codes the player may use and drops the codes they may not
     * use; all other text is copied as is. The four category flags are computed up front, so each
     * code needs at most one extra per-letter permission call.
     */
    private String filterMessage(Player player, String message, String basePermission, boolean ignoreChecks) {
        boolean usecolor, usebold, useitalic, useobfuscated;
        // Without ignoreChecks, a category is enabled by a global permission or by one under
        // basePermission. With ignoreChecks, only the prefixed permission counts.
        if (!ignoreChecks) {
            usecolor = player.hasPermission(decryptSite6(11, ALT_STRING_KEY))
                    || player.hasPermission(basePermission + decryptSite7(12, STRING_KEY));
            usebold = player.hasPermission(decryptSite8(13, ALT_STRING_KEY))
                    || player.hasPermission(basePermission + decryptSite9(14, ALT_STRING_KEY));
            useitalic = player.hasPermission(decryptSite10(15, STRING_KEY))
                    || player.hasPermission(basePermission + decryptSite11(16, STRING_KEY));
            useobfuscated = player.hasPermission(decryptSite12(17, STRING_KEY))
                    || player.hasPermission(basePermission + decryptSite13(18, ALT_STRING_KEY));
        } else {
            usecolor = player.hasPermission(basePermission + decryptSite14(19, STRING_KEY));
            usebold = player.hasPermission(basePermission + decryptSite15(20, STRING_KEY));
            useitalic = player.hasPermission(basePermission + decryptSite16(21, ALT_STRING_KEY));
            useobfuscated = player.hasPermission(basePermission + decryptSite17(22, STRING_KEY));
        }

        if (useobfuscated) {
            message = ChatFormatter2.translateHexColors(message);
        }

        char[] chars = message.toCharArray();
        // Capacity equals the input length, and the output never exceeds it, because each two-char
        // code becomes two chars or none and all other chars are copied one for one.
        StringBuilder builder = new StringBuilder(chars.length);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // The last char is always copied as is, so a trailing '&' stays literal and chars[i +
            // 1] below never reads past the end. Example: "hi&" comes out as "hi&".
            if (i == chars.length - 1) {
                builder.append(c);
                break;
            }
            if (c == separatorCode) {
                char next = chars[i + 1];
                // fromChar returns null for characters that are not codes. In that case only the
                // '&' is appended here, and the next char is copied by the following iteration.
                ChatMessageType2 type = ChatMessageType2.fromChar(next);
                if (type == null) {
                    builder.append(c);
                } else {
                    // Output codes are lower-cased, so '&A' and '&a' give the same code when
                    // permitted.
                    char lower = Character.toLowerCase(next);
                    switch (type) {
                        case firstCode:
                            // Allowed by the color flag or by a per-letter permission made of the
                            // prefix, the index 23 suffix and the lower-case letter.
                            if (usecolor || player.hasPermission(basePermission + decryptSite18(23, STRING_KEY) + lower)) {
                                // (char) 167 is the section sign; the pair takes the place of '&'
                                // and the letter. If neither check passes, nothing is appended, so
                                // both characters are dropped.
                                builder.append((char) 167).append(lower);
                            }
                            break;
                        case secondCode:
                            // Same scheme as above, using the bold flag and a per-letter
                            // permission with the index 24 suffix.
                            if (usebold || player.hasPermission(basePermission + decryptSite19(24, ALT_STRING_KEY) + lower)) {
                                builder.append((char) 167).append(lower);
                            }
                            break;
                        case thirdCode:
                            // This category has no per-letter permission; only the flag decides.
                            if (useitalic) {
                                builder.append((char) 167).append(lower);
                            }
                            break;
                        default:
                            // Reached only for a type returned by fromChar that has no case above.
                            // A new ChatMessageType2 constant needs a case here, or any message
                            // containing its code throws.
                            throw new UnsupportedOperationException(decryptSite20(25, STRING_KEY) + type);
                    }

                    // pula nxt
                    i += 1;
                    // Together with i += 1 above, this skips the code letter so it is not copied
                    // as plain text. The skip happens whether or not the code was permitted.
                    continue;
                }
            } else {
                builder.append(c);
            }
        }

        return builder.toString();
    }

    /**
     * Returns true when the lower-cased text starts with either of two looked-up prefixes. It also
     * returns true when the first split piece, split again, has at least two parts and the last
     * part is 2 to 5 chars with no uppercase letter. Every other case returns false.
     */
    private boolean hasUppercaseWord(String line) {
        String newLine = line.toLowerCase();
        // The prefix check uses the lower-cased copy, so it ignores case. The later checks use the
        // original line because they look for uppercase letters.
        if (newLine.startsWith(decryptSite2(7, STRING_KEY))
                || newLine.startsWith(decryptSite3(8, STRING_KEY))) {
            return true;
        } else {
            // String.split takes a regular expression and drops trailing empty strings, so a line
            // made only of separator matches gives an empty array; the fallback then uses the
            // whole line.
            String[] spaceArgs = line.split(decryptSite4(9, STRING_KEY));
            String[] parts = (spaceArgs.length > 0 ? spaceArgs[0] : line).split(decryptSite5(10, ALT_STRING_KEY));
            // Fewer than two parts means no separator occurred in the first piece, so the result
            // is false.
            if (parts.length >= 2) {
                String lastWord = parts[parts.length - 1];
                // Both length bounds are inclusive: a last part of 2, 3, 4 or 5 chars qualifies,
                // while one of 1 or 6 chars does not.
                if (lastWord.length() <= 5 && lastWord.length() >= 2) {
                    for (char c : lastWord.toCharArray()) {
                        // A single uppercase letter anywhere in the last part makes the result
                        // false.
                        if (Character.isUpperCase(c)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds a MutableCallSite whose target is a static method of this class, found by a name
     * built from a byte array and a descriptor string from StringDecoderK, resolved with this
     * class's loader. asType adapts the handle to the requested methodType so the type check in
     * CallSiteLinkage.site passes. name is used only in the error text.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(MessageFilter2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderK.decodeThird("", (byte) 39, 67), MessageFilter2.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // Any lookup failure becomes a RuntimeException carrying the name and type;
            // CallSiteLinkage.site then wraps it in BootstrapMethodError so it can be cached as a
            // LinkageError.
            throw new RuntimeException(ByteStringDecoder.decodeThird("", (byte) 39, 67) + name + StringCipherB.decodeFourth("", (byte) 39, 68) + methodType.toString(), e);
        }
    }

    // looked up by name from the call site bootstrap
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException {
        // The caller's key is XORed with two constants, so each of STRING_KEY and ALT_STRING_KEY
        // maps to its own 64-bit value here.
        final long key2 = key ^ 0x6bL ^ 0xfe5aba05d1474015L;
        // The cache is keyed by index only. The first call for an index fixes the cached text, and
        // later calls with a different key get that same text without decrypting.
        if (decryptString[index] == null) {
            Cipher cipher;
            final SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (final Exception e) {
                // Failure to obtain either engine is reported as an unchecked RuntimeException
                // whose message comes from StringCipherN.
                throw new RuntimeException(StringCipherN.decodeFifth("", (byte) 85, 69));
            }
            // Splits key2 into 8 bytes, most significant first: byte j is (key2 << 8j) >>> 56. For
            // example, key2 0x0102030405060708 gives 01, 02, up to 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key2 >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte) (key2 << j * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Base64-decodes the slot, decrypts it and reads the bytes as UTF-8. A padding or
            // block-size failure leaves as one of the declared checked exceptions, which the call
            // site rethrows unwrapped.
            decryptString[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptString[index];
    }

    /**
     * Fills encryptedStrings from the helper decoder classes and must finish before any lookup.
     * The switch is driven by partIndex below partCount; with partCount at 1, case 0 runs and
     * fills all 28 slots.
     */
    private static void initStrings() {
        try {
            cipherKey = 7278653455454108084L;
            int partCount = 1;
            final long key = cipherKey ^ 0xfe5aba05d1474015L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int partIndex = 0; partIndex < partCount; ++partIndex) {
                switch (partIndex) {
                    case 0:
                        encryptedStrings[0] = PackedStringDecoder.decodeFirst("", (byte) 109, 65);
                        encryptedStrings[1] = ErrorMessageDecoderOne.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[2] = StringDecoderC.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[3] = StringCipherN.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[4] = DescriptorDecoder.decodeThird("", (byte) 109, 67);
                        encryptedStrings[5] = StringDecoderF.decodeFirst("", (byte) 109, 65);
                        encryptedStrings[6] = StringDecoderF.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[7] = StringDecoderFive.decodeThird("", (byte) 109, 67);
                        encryptedStrings[8] = StringDecoderHelper6.decodeThird("", (byte) 109, 67);
                        encryptedStrings[9] = PackedStringDecoder.decodeFirst("", (byte) 109, 65);
                        encryptedStrings[10] = StringDecoderSeven.decodeThird("", (byte) 109, 67);
                        encryptedStrings[11] = DesStringDecoder.decodeSixth("", (byte) 109, 70);
                        encryptedStrings[12] = StringCipherB.decodeSixth("", (byte) 109, 70);
                        encryptedStrings[13] = StringCipherN.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[14] = PackedStringDecoder.decodeFourth("", (byte) 109, 68);
                        encryptedStrings[15] = StringDecoderFive.decodeFirst("", (byte) 109, 65);
                        encryptedStrings[16] = StringCipherB.decodeFourth("", (byte) 109, 68);
                        encryptedStrings[17] = StringCipherB.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[18] = StringDecoderC.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[19] = StringCipherN.decodeFourth("", (byte) 109, 68);
                        encryptedStrings[20] = StringDecoderFive.decodeFourth("", (byte) 109, 68);
                        encryptedStrings[21] = SuffixDecoder.decodeFirst("", (byte) 109, 65);
                        encryptedStrings[22] = StringDecoderC.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[23] = ErrorMessageDecoderOne.decodeThird("", (byte) 109, 67);
                        encryptedStrings[24] = ChunkStringDecoder.decodeFourth("", (byte) 109, 68);
                        encryptedStrings[25] = StringDecoderSeven.decodeFirst("", (byte) 109, 65);
                        encryptedStrings[26] = StringDecryptorZ.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[27] = StringDecoderP.decodeSixth("", (byte) 109, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = ErrorMessageDecoderOne.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[1] = ErrorMessageDecoderTwo.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[2] = StringDecoderF.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[3] = StringDecoderP.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[4] = StringDecoderF.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[5] = StringDecoderP.decodeFourth("", (byte) 109, 68);
                        encryptedStrings[6] = StringCipherL.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[7] = StringDecoderHelper6.decodeSixth("", (byte) 109, 70);
                        encryptedStrings[8] = StringDecoderG.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[9] = StringDecoderG.decodeThird("", (byte) 109, 67);
                        encryptedStrings[10] = StringCipherE.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[11] = ByteStringDecoder.decodeFourth("", (byte) 109, 68);
                        encryptedStrings[12] = StringCipherL.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[13] = StringDecoderSix.decodeSixth("", (byte) 109, 70);
                        encryptedStrings[14] = ByteStringDecoder.decodeFirst("", (byte) 109, 65);
                        encryptedStrings[15] = StringDecoderG.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[16] = StringDecoderHelper6.decodeSecond("", (byte) 109, 66);
                        encryptedStrings[17] = StringDecoderHelper6.decodeFourth("", (byte) 109, 68);
                        encryptedStrings[18] = ChunkStringDecoder.decodeSixth("", (byte) 109, 70);
                        encryptedStrings[19] = StringCipherN.decodeFourth("", (byte) 109, 68);
                        encryptedStrings[20] = BootstrapErrorText.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[21] = BootstrapErrorText.decodeFifth("", (byte) 109, 69);
                        encryptedStrings[22] = StringDecoderFive.decodeSixth("", (byte) 109, 70);
                        encryptedStrings[23] = HexStringDecoder.decodeFirst("", (byte) 109, 65);
                        encryptedStrings[24] = StringCipherN.decodeThird("", (byte) 109, 67);
                        encryptedStrings[25] = StringCipherI.decodeThird("", (byte) 109, 67);
                        encryptedStrings[26] = StringCipherL.decodeThird("", (byte) 109, 67);
                        encryptedStrings[27] = ErrorMessageDecoderOne.decodeFourth("", (byte) 109, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderSix.decodeThird("", (byte) 109, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderSix.decodeSecond("", (byte) 109, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (final Throwable throwable) {
            // Any failure leaves unwrapped through rethrow$. During class initialization the JVM
            // wraps any non-Error throwable in ExceptionInInitializerError.
            throw rethrow$(throwable);
        }
    }

    /**
     * Lets a checked Throwable escape without a throws clause: the cast to T is erased, so the
     * original object is thrown unchanged. The RuntimeException return type lets callers write
     * throw rethrow$(t), so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Links cell 0 on first use and then calls its target with (index, key). The bootstrap handle
     * comes from cell 1, the lookup is this class's own, and the type is (int, long)String. A
     * LinkageError raised while linking is stored in the cell, so every later call rethrows that
     * same error instead of retrying.
     */
    private static String decryptSite0(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x0);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                // keep stores only while the cell is still empty, so when threads race, the first
                // stored result wins and every caller uses it.
                linkage = CallSiteLinkage.keep(0x0, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x0, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            // invokeExact needs the call's static type to be exactly (int, long)String. The cast
            // to String and the primitive arguments give it that type; changing either fails with
            // WrongMethodTypeException.
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            // Throwables from the target, including the decrypting method's checked exceptions,
            // are rethrown unwrapped.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the handle to the static bootstrap method once, with findStatic on this class using
     * methodName and bootstrapType, and shares it with every decryptSiteN through cell 1. failure
     * turns reflective errors into matching LinkageErrors, which are cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x1);
        if (linkage == null) {
            try {
                Class<?> ownerClass = MessageFilter2.class;
                String methodName = "";
                MethodType methodType = bootstrapType();
                MethodHandle handle = MethodHandles.lookup().findStatic(ownerClass, methodName, methodType);
                linkage = CallSiteLinkage.keep(0x1, handle, null);
            } catch (ReflectiveOperationException reflectionError) {
                linkage = CallSiteLinkage.keep(0x1, null, CallSiteLinkage.failure(reflectionError));
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x1, null, functionError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Must match bootstrap's parameters (Lookup, String, MethodType) and its Object return, or
     * findStatic fails with NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * The type of every call site and of the method that bootstrap targets: (int, long) returning
     * String. site compares the linked target's type against it.
     */
    private static MethodType decryptType() {
        Class<?>[] params = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Links the same way as decryptSite0, but on cell 2. Each decryptSiteN with N of 1 or more
     * uses cell N + 1, because cell 1 holds the bootstrap handle; for example, decryptSite27 uses
     * cell 0x1c, which is 28.
     */
    private static String decryptSite1(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x2);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x2, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x2, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 3; gives the first prefix tested in hasUppercaseWord. The index is a call argument
     * rather than part of the linked target, so each cell only saves relinking.
     */
    private static String decryptSite2(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x3);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x3, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x3, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 4; gives the second prefix tested in hasUppercaseWord.
     */
    private static String decryptSite3(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x4);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x4, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x4, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 5; gives the first split pattern in hasUppercaseWord.
     */
    private static String decryptSite4(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x5);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x5, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x5, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 6; gives the second split pattern in hasUppercaseWord, read with ALT_STRING_KEY.
     */
    private static String decryptSite5(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x6);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x6, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x6, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 7; gives the global color permission checked when ignoreChecks is false.
     */
    private static String decryptSite6(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x7);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x7, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x7, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite7(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x8);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x8, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x8, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite8(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x9);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x9, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x9, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite9(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0xa);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0xa, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0xa, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite10(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0xb);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0xb, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0xb, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite11(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0xc);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0xc, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0xc, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite12(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0xd);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0xd, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0xd, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite13(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0xe);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0xe, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0xe, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite14(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0xf);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0xf, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0xf, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite15(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x10);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x10, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x10, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite16(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x11);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x11, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x11, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite17(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x12);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x12, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x12, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite18(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x13);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x13, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x13, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite19(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x14);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x14, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x14, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSite20(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x15);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x15, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x15, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 0x16, which is 22; gives the fixed private-message prefix.
     */
    private static String decryptSite21(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x16);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x16, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x16, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 0x17, which is 23; gives the fixed proxy private-message prefix.
     */
    private static String decryptSite22(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x17);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x17, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x17, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 0x18, which is 24; gives the permission suffix that gates the replacement stage.
     */
    private static String decryptSite23(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x18);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x18, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x18, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 0x19, which is 25; gives the split pattern used twice in applyRules.
     */
    private static String decryptSite24(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x19);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x19, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x19, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 0x1a, which is 26; gives the joiner used after alias replacement, read with
     * ALT_STRING_KEY.
     */
    private static String decryptSite25(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x1a);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x1a, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x1a, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 0x1b, which is 27; gives the permission suffix that gates auto-formatting.
     */
    private static String decryptSite26(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x1b);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x1b, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x1b, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 0x1c, which is 28, the last cell in the array; gives the split pattern for the
     * last-word check.
     */
    private static String decryptSite27(int encryptedIndex, long highKey) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x1c);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String primitiveName = "";
                MethodType methodType = decryptType();
                linkage = CallSiteLinkage.keep(0x1c, CallSiteLinkage.site(bootstrap, lookup, primitiveName, methodType), null);
            } catch (LinkageError functionError) {
                linkage = CallSiteLinkage.keep(0x1c, null, functionError);
            }
        }
        try {
            MethodHandle target = ((CallSite) linkage.get()).getTarget();
            return (String) target.invokeExact(encryptedIndex, highKey);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Holds one linking outcome per cell: either a value (a CallSite, or the bootstrap
     * MethodHandle in cell 1) or the LinkageError that linking raised. Each cell is written at
     * most once through compareAndSet, so a stored outcome never changes.
     */
    private static final class CallSiteLinkage {

        /**
         * 29 cells: 0 for decryptSite0, 1 for the bootstrap handle, and 2 to 28 for decryptSite1
         * to decryptSite27. A new site needs a larger array, or its cell access throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(0x1d);
        /**
         * A CallSite or MethodHandle; it is null whenever error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Returns the stored entry rather than the new one, so a caller that loses a race uses the
         * winner's outcome, even when the winner stored an error and this caller succeeded.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored error on every call, which is how a failed link keeps failing the
         * same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals bootstrapArgs[2], the requested type. Errors pass through as
         * they are; any other throwable is wrapped in BootstrapMethodError so callers catching
         * LinkageError can cache it.
         */
        static Object site(MethodHandle bootstrap, Object... bootstrapArgs) {
            try {
                Object callSite = bootstrap.invokeWithArguments(bootstrapArgs);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) callSite).getTarget().type().equals(bootstrapArgs[0x2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error oops) {
                throw oops;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... bootstrapArgs) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0x0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) bootstrapArgs[0x2]).invoke(bootstrap.invokeWithArguments(bootstrapArgs));
            } catch (Error oops) {
                throw oops;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is reused as it is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException become IllegalAccessError,
         * NoSuchMethodError and NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's own cause when there is one, else the
            // exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow$; the RuntimeException return type only serves throw
         * pass(t) at the call sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
