/*
 * Rewrites chat message formats and resolves single placeholders for a chat plugin, with the
 * actual substitution done by PlaceholderAPI. The public, private and proxy private message
 * callbacks each pass their format strings through translateFormat. translateFormat finds matches
 * of placeholderPattern and swaps one delimited form of each captured name for another.
 * resolvePlaceholder strips a required prefix, wraps the rest in delimiters and hands it to
 * replacePlaceholders, returning null when nothing was resolved. Every literal the class uses
 * comes from a per-slot helper that links a call site on first use and caches the link or its
 * failure in CallSiteLink.
 */
package com.prisarel.chat.translator.hook.placeholder;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.nChat;
import com.prisarel.chat.StringDecoder9;
import com.prisarel.chat.StringDecoder;
import com.prisarel.chat.ColorCodeUtil;
import com.prisarel.chat.TextDecoder25;
import com.prisarel.chat.TextDecoder17;
import com.prisarel.chat.StringDecoderE;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.StringTableI;
import com.prisarel.chat.TextDecoder7;
import com.prisarel.chat.StringDecoderH2;
import com.prisarel.chat.StringDecoderA;
import com.prisarel.chat.TextDecoder23;
import com.prisarel.chat.PlaceholderReplacer;
import com.prisarel.chat.ChatFormatter;
import com.prisarel.chat.StringDecoder7;
import com.prisarel.chat.TextDecoder27;
import com.prisarel.chat.StringDecoderA2;
import com.prisarel.chat.StringDecoderG;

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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class PlaceholderFormatHook implements PlaceholderReplacer, ChatFormatter {

    /**
     * Base64 ciphertexts written by initEncryptedStrings; each index pairs with the same index in
     * decryptedStrings.
     */
    private static String[] encryptedStrings;
    /**
     * Per-index cache filled lazily by a; an entry stays null until that index is first requested.
     */
    private static String[] decryptedStrings;
    private static int encryptedStringCount;
    /**
     * Count of characters resolvePlaceholder cuts from the front of a message; it must match the
     * length of the prefix that was checked.
     */
    private static int prefixLength;
    private static int prefixKeyInt;
    private static int decryptedStringCount;
    /**
     * prefixLongA and prefixLongB are only ever used XORed together. The bracket and replace-open
     * pairs work the same way.
     */
    private static long prefixLongA;
    private static int replaceCloseKey;
    /**
     * resolvePlaceholder rejects any message whose length is at most this value.
     */
    private static int minLength;
    private static long closeTagLongA;
    /**
     * Set once in the static block, after the string table has been filled.
     */
    private static final String separator;
    private static long openBracketLongB;
    private static int openBracketKey;
    private static long nameLong;
    private static long openTagLongA;
    private static int patternKey;
    private static long patternLong;
    private static long replaceCloseLong;
    private static long openBracketLongA;
    private static long closeBracketLongB;
    private static long replaceOpenLongA;
    private static long replaceOpenLongB;
    private static int closeTagKey;
    private static int patternMask;
    private static long tagLong;
    private static int replaceOpenKey;
    private static int openTagKey;
    private static int closeBracketKey;
    /**
     * Compiled once and shared by all translateFormat calls; capture group groupIndex holds the
     * placeholder name.
     */
    public static final Pattern placeholderPattern;
    /**
     * Computed by a rotate idiom below; traced, it evaluates to 1, the first capture group.
     */
    private static int groupIndex;
    /**
     * Stored by initEncryptedStrings and XORed with the fixed constant that a also uses.
     */
    private static long decryptKeySeed;
    private static long prefixLongB;
    private static long closeBracketLongA;
    private static int nameKey;
    private static int tagKey;

    static {
        // Each key field is produced by reversing or rotating a literal, and is used only as an
        // argument to the string helpers. Order matters here: the arrays, then the table fill,
        // then separator and pattern.
        PlaceholderFormatHook.prefixKeyInt = Integer.reverse(0);
        PlaceholderFormatHook.prefixLongA = Long.reverse(-7323088815668850138L);
        PlaceholderFormatHook.prefixLongB = Long.reverse(3746994889972252672L);
        PlaceholderFormatHook.prefixLength = Integer.reverse(-1610612736);
        PlaceholderFormatHook.openBracketKey = Integer.reverse(Integer.MIN_VALUE);
        PlaceholderFormatHook.openBracketLongA = Long.reverse(-7323088815668850138L);
        PlaceholderFormatHook.openBracketLongB = Long.reverse(3746994889972252672L);
        PlaceholderFormatHook.closeBracketKey = Integer.reverse(1073741824);
        PlaceholderFormatHook.closeBracketLongA = Long.reverse(-7323088815668850138L);
        PlaceholderFormatHook.closeBracketLongB = Long.reverse(3746994889972252672L);
        // x >>> n | x << -n rotates right by n mod 32, and & ~0 changes nothing. Here 64 mod 32
        // and -64 mod 32 are both 0, so the result is 1 >>> 0 | 1 << 0 = 1.
        PlaceholderFormatHook.groupIndex = (1 >>> 64 | 1 << ~64 + 1) & ~0;
        PlaceholderFormatHook.openTagKey = (402653184 >>> 219 | 402653184 << -219) & ~0;
        PlaceholderFormatHook.openTagLongA = Long.reverse(-5881936934910291418L);
        PlaceholderFormatHook.closeTagKey = 256 >>> 134 | 256 << -134;
        PlaceholderFormatHook.closeTagLongA = Long.reverse(-5881936934910291418L);
        PlaceholderFormatHook.replaceOpenKey = Integer.reverse(-1610612736);
        PlaceholderFormatHook.replaceOpenLongA = Long.reverse(-7323088815668850138L);
        PlaceholderFormatHook.replaceOpenLongB = Long.reverse(3746994889972252672L);
        PlaceholderFormatHook.replaceCloseKey = 384 >>> 166 | 384 << ~166 + 1;
        PlaceholderFormatHook.replaceCloseLong = Long.reverse(-5881936934910291418L);
        PlaceholderFormatHook.nameKey = (7 >>> 96 | 7 << -96) & ~0;
        PlaceholderFormatHook.nameLong = Long.reverse(-5881936934910291418L);
        PlaceholderFormatHook.decryptedStringCount = Integer.reverse(1342177280);
        PlaceholderFormatHook.encryptedStringCount = Integer.reverse(1342177280);
        PlaceholderFormatHook.tagKey = Integer.reverse(268435456);
        PlaceholderFormatHook.tagLong = Long.reverse(-5881936934910291418L);
        PlaceholderFormatHook.patternKey = 576 >>> 6 | 576 << -6;
        PlaceholderFormatHook.patternMask = Integer.reverse(-1);
        PlaceholderFormatHook.patternLong = Long.reverse(-5881936934910291418L);
        PlaceholderFormatHook.minLength = 40 >>> 163 | 40 << -163;
        // Both arrays must exist before initEncryptedStrings runs, because it writes indexes 0
        // through 9 directly.
        PlaceholderFormatHook.decryptedStrings = new String[PlaceholderFormatHook.decryptedStringCount];
        PlaceholderFormatHook.encryptedStrings = new String[PlaceholderFormatHook.encryptedStringCount];
        // Must run before separator and placeholderPattern are computed, because their lookups
        // read table entries.
        initEncryptedStrings();
        separator = decryptSeparator(PlaceholderFormatHook.tagKey, PlaceholderFormatHook.tagLong);
        // The pattern key is patternKey masked by patternMask. Compiling here means a bad pattern
        // fails class initialization instead of the first chat message.
        placeholderPattern = Pattern.compile(decryptPattern(PlaceholderFormatHook.patternKey & PlaceholderFormatHook.patternMask, PlaceholderFormatHook.patternLong));
    }

    @Override
    public void onPublicMessage(final PublicMessageEvent event, final nChat chat) {
        event.setFormat(this.translateFormat(event.getFormat()));
        event.setSpyFormat(this.translateFormat(event.getSpyFormat()));
    }

    // Links the string call sites to the static decrypt method "a"
    private static Object bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            // The class loader is passed so the descriptor's class names resolve. asType then
            // adapts the handle to the requested type and throws WrongMethodTypeException when
            // that cannot be done.
            final MethodHandle target = lookup
                    .findStatic(PlaceholderFormatHook.class,
                            new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType
                    .fromMethodDescriptorString(
                            (
                                    TextDecoder7.reveal("",
                                            (byte) 27, 69))
                            , PlaceholderFormatHook.class
                            .getClassLoader()))
                    .asType(type);
            // A MutableCallSite lets its target be replaced later without relinking callers.
            return new MutableCallSite(target);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, with the requested name and type added to the
            // message for diagnosis.
            throw new RuntimeException((
                    TextDecoder27.unscramble("",
                            (byte) 27, 66))
                    + name + (
                    StringDecoderG.restore("",
                            (byte) 27, 70))
                    + type.toString(), e);
        }
    }

    // Decrypts the table entry at the given index once and caches it
    private static String a(final int index, final long decryptKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants. The same 0xE6271F752490D1D5L constant
        // appears in initEncryptedStrings.
        final long key = decryptKey ^ 0x2CL ^ 0xE6271F752490D1D5L;
        // Only the first request for an index does any work; later calls return the cached string.
        if (PlaceholderFormatHook.decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory becomes an unchecked exception with
                // a fixed message.
                throw new RuntimeException((
                        StringDecoderE.decipher("",
                                (byte) 5, 67)));
            }
            // Splits the long into bytes, most significant first. For key 0x0102030405060708, i =
            // 3 shifts left 24 bits so 0x04 reaches the top byte, and >>> 56 leaves 0x04; the
            // whole array becomes {1,2,3,4,5,6,7,8}.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, matching the DES block
            // size.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted and read as UTF-8. A wrong key shows up as
            // BadPaddingException, which propagates to the caller.
            PlaceholderFormatHook.decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(PlaceholderFormatHook.encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return PlaceholderFormatHook.decryptedStrings[index];
    }

    @Override
    public void onProxyPrivateMessage(final ProxyPrivateMessageEvent event, final nChat chat) {
        // Only stages 0 and 2 change anything: stage 0 rewrites the target's format and stage 2
        // the sender's. Every other stage leaves the event untouched.
        switch (event.getStage()) {
            case 0:
                event.setFormat(this.translateFormat(event.getTargetFormat()), ProxyPrivateMessageEvent.Type.TARGET);
                break;
            case 2:
                event.setFormat(this.translateFormat(event.getSenderFormat()), ProxyPrivateMessageEvent.Type.SENDER);
                break;
        }
    }

    // Fills the encrypted string table
    private static void initEncryptedStrings() {
        try {
            // Stored in a static field as well as being used for the local key derived just below.
            PlaceholderFormatHook.decryptKeySeed = 7226085807383444057L;
            final long key = PlaceholderFormatHook.decryptKeySeed ^ 0xE6271F752490D1D5L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int i = 0, length = 1; i < length; i++) {
                switch (i) {
                    case 0:
                        // Slots 0 through 9 are each filled by a separate helper call, all given
                        // the same byte argument.
                        PlaceholderFormatHook.encryptedStrings[0] = (
                                StringDecoderH2.unmask("",
                                (byte) 87, 68));
                        PlaceholderFormatHook.encryptedStrings[1] = (
                                TextDecoder23.unscramble("",
                                (byte) 87, 66));
                        PlaceholderFormatHook.encryptedStrings[2] = (
                                StringDecoderH2.restore("",
                                (byte) 87, 70));
                        PlaceholderFormatHook.encryptedStrings[3] = (
                                TextDecoder25.unmask("",
                                (byte) 87, 68));
                        PlaceholderFormatHook.encryptedStrings[4] = (
                                StringDecoderA.unscramble("",
                                (byte) 87, 66));
                        PlaceholderFormatHook.encryptedStrings[5] = (
                                StringDecoderA2.unscramble("",
                                (byte) 87, 66));
                        PlaceholderFormatHook.encryptedStrings[6] = (
                                TextDecoder23.unmask("",
                                (byte) 87, 68));
                        PlaceholderFormatHook.encryptedStrings[7] = (
                                StringTableI.decode("",
                                (byte) 87, 65));
                        PlaceholderFormatHook.encryptedStrings[8] = (
                                StringDecoder9.decipher("",
                                (byte) 87, 67));
                        PlaceholderFormatHook.encryptedStrings[9] = (
                                TextDecoder17.restore("",
                                (byte) 87, 70));
                        break;
                    case 1:
                        PlaceholderFormatHook.encryptedStrings[0] = (
                                TextDecoder7.restore("",
                                (byte) 87, 70));
                        PlaceholderFormatHook.encryptedStrings[1] = (
                                StringDecoder7.decipher("",
                                (byte) 87, 67));
                        PlaceholderFormatHook.encryptedStrings[2] = (
                                StringDecoderG.decipher("",
                                (byte) 87, 67));
                        PlaceholderFormatHook.encryptedStrings[3] = (
                                StringDecoder.decode("",
                                (byte) 87, 65));
                        PlaceholderFormatHook.encryptedStrings[4] = (
                                TextDecoder27.unscramble("",
                                (byte) 87, 66));
                        PlaceholderFormatHook.encryptedStrings[5] = (
                                StringDecoderB.unmask("",
                                (byte) 87, 68));
                        PlaceholderFormatHook.encryptedStrings[6] = (
                                TextDecoder7.decode("",
                                (byte) 87, 65));
                        PlaceholderFormatHook.encryptedStrings[7] = (
                                StringDecoder7.unscramble("",
                                (byte) 87, 66));
                        PlaceholderFormatHook.encryptedStrings[8] = (
                                StringDecoder.reveal("",
                                (byte) 87, 69));
                        PlaceholderFormatHook.encryptedStrings[9] = (
                                TextDecoder27.unmask("",
                                (byte) 87, 68));
                        break;
                    case 2:
                        PlaceholderFormatHook.encryptedStrings[0] = (
                                StringDecoderE.restore("",
                                (byte) 87, 70));
                        break;
                    case 4:
                        PlaceholderFormatHook.encryptedStrings[0] = (
                                StringDecoderA.decipher("",
                                (byte) 87, 67));
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable without wrapping. During class initialization, an
            // Exception surfaces as ExceptionInInitializerError and an Error propagates unchanged.
            throw rethrow(thrown);
        }
    }

    @Override
    public String replacePlaceholders(final Player player, final String message) {
        // PlaceholderAPI substitutes the player's values into every placeholder it recognises.
        final String replaced = PlaceholderAPI.setPlaceholders(player, message);
        // When nothing was substituted, the original instance is returned and colour translation
        // is skipped. For example, "hello" with no placeholders comes back unchanged, while any
        // substituted text goes through ColorCodeUtil.decodeAndTranslate.
        return (message.equals(replaced)) ? message : ColorCodeUtil.decodeAndTranslate(replaced);
    }

    @Override
    public String resolvePlaceholder(final Player player, String message) {
        // Returns null for short messages or messages without the prefix, so callers can treat
        // null as "not a placeholder request".
        if (message.length() <= PlaceholderFormatHook.minLength || !message.startsWith(decryptPrefix(PlaceholderFormatHook.prefixKeyInt, PlaceholderFormatHook.prefixLongA ^ PlaceholderFormatHook.prefixLongB))) {
            return null;
        }
        // Cuts by the fixed prefixLength, not by the length of the string just compared. The two
        // must agree, or key characters are lost or prefix characters kept.
        message = message.substring(PlaceholderFormatHook.prefixLength);
        // Wraps the bare key in opening and closing delimiters so PlaceholderAPI sees a complete
        // placeholder token.
        final String placeholder = decryptOpenBracket(PlaceholderFormatHook.openBracketKey, PlaceholderFormatHook.openBracketLongA ^ PlaceholderFormatHook.openBracketLongB) + message + decryptCloseBracket(PlaceholderFormatHook.closeBracketKey, PlaceholderFormatHook.closeBracketLongA ^ PlaceholderFormatHook.closeBracketLongB);
        final String placeholders = this.replacePlaceholders(player, placeholder);
        // Null when the result equals either the bare key or the wrapped token, because both mean
        // PlaceholderAPI resolved nothing. Otherwise the substituted text is returned.
        return message.equals(placeholders) || placeholder.equals(placeholders) ? null : placeholders;
    }

    public String translateFormat(String format) {
        // The matcher keeps scanning the original string even after format is reassigned below, so
        // replacements never shift match positions. A null format fails here.
        final Matcher matcher = PlaceholderFormatHook.placeholderPattern.matcher(format);
        while (matcher.find()) {
            // Empty captures are skipped, so a delimiter pair with nothing between them is left as
            // is.
            final String placeholder = matcher.group(PlaceholderFormatHook.groupIndex);
            if (!placeholder.isEmpty()) {
                final String search = decryptOpenTag(PlaceholderFormatHook.openTagKey, PlaceholderFormatHook.openTagLongA) + placeholder + decryptCloseTag(PlaceholderFormatHook.closeTagKey, PlaceholderFormatHook.closeTagLongA);
                final String replacement = decryptReplaceOpen(PlaceholderFormatHook.replaceOpenKey, PlaceholderFormatHook.replaceOpenLongA ^ PlaceholderFormatHook.replaceOpenLongB) + placeholder + decryptReplaceClose(PlaceholderFormatHook.replaceCloseKey, PlaceholderFormatHook.replaceCloseLong);
                // String.replace swaps every occurrence at once. A later match of the same name
                // then finds nothing left to replace, because the replacement uses different
                // delimiters.
                format = format.replace(search, replacement);
            }
        }
        return format;
    }

    @Override
    public void onPrivateMessage(final PrivateMessageEvent event, final nChat chat) {
        // Sender and target formats are each rewritten and stored separately, so either can differ
        // from the other.
        event.setFormat(this.translateFormat(event.getSenderFormat()), PrivateMessageEvent.Type.SENDER);
        event.setFormat(this.translateFormat(event.getTargetFormat()), PrivateMessageEvent.Type.TARGET);
    }

    @Override
    public String getName() {
        // Fetched through slot 10 on each call; only the linking is cached, after the first call.
        return decryptName(PlaceholderFormatHook.nameKey, PlaceholderFormatHook.nameLong);
    }

    /**
     * Throws any Throwable without declaring it: the cast to T is erased, so no checked exception
     * is enforced. It never returns, and the RuntimeException return type only lets callers write
     * throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptSeparator(final int key0, final long key1) {
        // All string helpers share one shape. Each has a fixed slot in CallSiteLink.cache, links
        // on first call, and caches either the call site or the LinkageError so later calls reuse
        // it or rethrow the same error.
        CallSiteLink site = CallSiteLink.cache.get(0);
        if (site == null) {
            try {
                // Links by passing the lookup, an empty name and the (int, long) String type to
                // the bootstrap handle. If two threads race, keep stores one result and both use
                // it.
                site = CallSiteLink.keep(0, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type, which the link step has already
            // checked. Any exception from the target is rethrown unchanged.
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle shared by every string helper, so it is resolved at
        // most once.
        CallSiteLink site = CallSiteLink.cache.get(1);
        if (site == null) {
            try {
                site = CallSiteLink.keep(1, MethodHandles.lookup()
                        .findStatic(PlaceholderFormatHook.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into LinkageErrors, so they are cached and
                // rethrown the same way as other link failures.
                site = CallSiteLink.keep(1, null, CallSiteLink.failure(e));
            } catch (LinkageError e2) {
                site = CallSiteLink.keep(1, null, e2);
            }
        }
        return (MethodHandle) site.get();
    }

    private static MethodType bootstrapType() {
        {
            final Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
            // The type (Lookup, String, MethodType) returning Object, which is the same signature
            // as bootstrapCallSite.
            return MethodType.methodType(Object.class, ptypes);
        }
    }

    private static MethodType decryptMethodType() {
        {
            final Class<?>[] ptypes = {Integer.TYPE, Long.TYPE};
            // The (int, long) String type. link compares each call site's target type against it,
            // and each invokeExact depends on it.
            return MethodType.methodType(String.class, ptypes);
        }
    }

    private static String decryptPattern(final int key0, final long key1) {
        // Same lazy linking as decryptSeparator, using slot 2; this one yields the regex source
        // for placeholderPattern.
        CallSiteLink site = CallSiteLink.cache.get(2);
        if (site == null) {
            try {
                site = CallSiteLink.keep(2, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static String decryptPrefix(final int key0, final long key1) {
        // Slot 3; supplies the prefix that resolvePlaceholder requires.
        CallSiteLink site = CallSiteLink.cache.get(3);
        if (site == null) {
            try {
                site = CallSiteLink.keep(3, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static String decryptOpenBracket(final int key0, final long key1) {
        // Slot 4; supplies the text placed before the key in resolvePlaceholder.
        CallSiteLink site = CallSiteLink.cache.get(4);
        if (site == null) {
            try {
                site = CallSiteLink.keep(4, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static String decryptCloseBracket(final int key0, final long key1) {
        // Slot 5; supplies the text placed after the key in resolvePlaceholder.
        CallSiteLink site = CallSiteLink.cache.get(5);
        if (site == null) {
            try {
                site = CallSiteLink.keep(5, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static String decryptOpenTag(final int key0, final long key1) {
        // Slot 6; supplies the leading half of the search text in translateFormat.
        CallSiteLink site = CallSiteLink.cache.get(6);
        if (site == null) {
            try {
                site = CallSiteLink.keep(6, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static String decryptCloseTag(final int key0, final long key1) {
        // Slot 7; supplies the trailing half of the search text in translateFormat.
        CallSiteLink site = CallSiteLink.cache.get(7);
        if (site == null) {
            try {
                site = CallSiteLink.keep(7, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static String decryptReplaceOpen(final int key0, final long key1) {
        // Slot 8; supplies the leading half of the replacement text in translateFormat.
        CallSiteLink site = CallSiteLink.cache.get(8);
        if (site == null) {
            try {
                site = CallSiteLink.keep(8, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static String decryptReplaceClose(final int key0, final long key1) {
        // Slot 9; supplies the trailing half of the replacement text in translateFormat.
        CallSiteLink site = CallSiteLink.cache.get(9);
        if (site == null) {
            try {
                site = CallSiteLink.keep(9, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static String decryptName(final int key0, final long key1) {
        CallSiteLink site = CallSiteLink.cache.get(10);
        if (site == null) {
            try {
                site = CallSiteLink.keep(10, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), (
                        ""), decryptMethodType()), null);
            } catch (LinkageError e) {
                site = CallSiteLink.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget()
                    .invokeExact(key0, key1);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    /**
     * One entry per cache slot, holding either a linked value or the LinkageError raised while
     * linking it, never both in practice.
     */
    private static final class CallSiteLink {

        /**
         * Eleven slots, 0 through 10: slot 1 is the bootstrap handle and the others are the string
         * helpers.
         */
        static final AtomicReferenceArray<CallSiteLink> cache = new AtomicReferenceArray<>(11);

        final Object value;
        final LinkageError error;

        CallSiteLink(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLink keep(final int index, final Object value, final LinkageError error) {
            // First writer wins. The return value is whatever the slot holds, which may be another
            // thread's entry instead of the one just built.
            cache.compareAndSet(index, null, new CallSiteLink(value, error));
            return cache.get(index);
        }

        Object get() {
            // A cached failure is rethrown on every access, so a slot that failed to link keeps
            // failing with the same error.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object link(final MethodHandle bootstrap, final Object... args) {
            try {
                // args are the lookup, name and type, in that order. The result must be a CallSite
                // whose target type equals args[2], or linking fails.
                final Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            // An existing LinkageError cause is returned directly. Otherwise the result defaults
            // to IncompatibleClassChangeError, narrowed by the checks below; for example, a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * The same undeclared rethrow as the outer rethrow method, used for failures from the
         * linked call sites.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
