/*
 * Formats Bukkit chat text that uses '§' codes. It expands six-character color groups matched by a
 * pattern into '§'-separated sequences, moves pending color codes past spaces, collects the codes
 * still active at the end of a string, and drops spaces around codes at either end. The literal
 * strings these routines need are kept Base64-encoded in encodedTable, which the static
 * initializer fills from the table classes. a(int, long) decrypts each entry on demand and caches
 * it per slot. Each decode* accessor reaches a(int, long) through a method handle. On first use it
 * runs the bootstrap c to build a MutableCallSite, stores the outcome in its own CallSiteCache
 * cell, and then invokes the site's target with its slot index and key.
 */
package com.prisarel.chat;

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
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.ChatColor;

// Color code helpers for chat messages.
public class ColorStrings {

    /**
     * Keys handed to the decode accessors: STRING_KEY for slots 7, 0, 5 and 6, and MASK_HIGH ^
     * MASK_LOW for slots 1 to 4. a(int, long) mixes each with further constants before building
     * its 8-byte key.
     */
    private static final long STRING_KEY = Long.reverse(5599755474004632023L);
    private static final long MASK_HIGH = Long.reverse(4158603593246073303L);
    private static final long MASK_LOW = Long.reverse(8358680908399640576L);
    /**
     * Compiled from decrypted slot 7 in the static block. expandColors expects its group 1 to hold
     * at least six characters.
     */
    private static final Pattern COLOR_PATTERN;
    /**
     * Assigned only in initTables, where its XOR with a fixed constant forms the key that method
     * prepares.
     */
    private static long tableSeed;
    /**
     * Parallel to encodedTable: slot i caches the plain text of encodedTable[i] after its first
     * decryption, so valid slot indexes are 0 to 7.
     */
    private static String[] decodedCache = new String[8];
    private static String[] encodedTable = new String[8];

    static {
        // Must come first, because compiling COLOR_PATTERN calls a(int, long), which reads
        // encodedTable.
        initTables();
        COLOR_PATTERN = Pattern.compile(decodeForPattern(7, STRING_KEY));
    }

    private static void initTables() {
        try {
            tableSeed = -1475464842775466596L;
            long key = tableSeed ^ 0x39098dc1cdb4275bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the key into bytes, most significant first: byte i is (key << 8i) >>> 56, so
            // a key of 0x0102030405060708L gives bytes 01, 02, … 08.
            keyBytes[0] = (byte) (key >>> 56);
            int keyIndex = 1;

            while (keyIndex < 8) {
                keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
                keyIndex++;
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With rounds at 1 the loop body runs once and takes case 0, which fills all eight
            // slots of encodedTable.
            int rounds = 1;
            int round = 0;

            while (round < rounds) {
                switch (round) {
                    case 0:
                        encodedTable[0] = PhraseTable.decode("", (byte) 65, 67);
                        encodedTable[1] = TextTable.unmask("", (byte) 65, 65);
                        encodedTable[2] = WordTable.restore("", (byte) 65, 69);
                        encodedTable[3] = LabelTable.reveal("", (byte) 65, 68);
                        encodedTable[4] = MessageTable.restore("", (byte) 65, 69);
                        encodedTable[5] = PhraseTable.unscramble("", (byte) 65, 66);
                        encodedTable[6] = TokenTable.restore("", (byte) 65, 69);
                        encodedTable[7] = SymbolTable.decode("", (byte) 65, 67);
                        break;
                    case 1:
                        encodedTable[0] = GlyphTable.reveal("", (byte) 65, 68);
                        encodedTable[1] = LetterTable.unscramble("", (byte) 65, 66);
                        encodedTable[2] = LetterTable.unscramble("", (byte) 65, 66);
                        encodedTable[3] = FragmentTable.expand("", (byte) 65, 70);
                        encodedTable[4] = MessageTable.decode("", (byte) 65, 67);
                        encodedTable[5] = LabelTable.decode("", (byte) 65, 67);
                        encodedTable[6] = SnippetTable.restore("", (byte) 65, 69);
                        encodedTable[7] = TextTable.reveal("", (byte) 65, 68);
                        break;
                    case 2:
                        encodedTable[0] = PieceTable.decode("", (byte) 65, 67);
                        break;
                    case 4:
                        encodedTable[0] = ChunkTable.reveal("", (byte) 65, 68);
                        break;
                    default:
                        break;
                }

                round++;
            }
        } catch (Throwable thrown) {
            // rethrow passes the throwable on unwrapped, checked or not. Escaping the static
            // initializer, anything that is not an Error surfaces as ExceptionInInitializerError
            // and leaves the class unusable.
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches one entry of the string table; bound to the call sites below by name.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The cache is keyed by index alone. The first key used for a slot decides its cached
        // text, and later calls with a different key get that same text back.
        long mixedKey = key ^ 0x2eL ^ 0x39098dc1cdb4275bL;
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the Cipher or key factory becomes an unchecked
                // RuntimeException whose message comes from MessageTable.
                throw new RuntimeException(MessageTable.restore("", (byte) 25, 69));
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian byte split as in initTables, applied to the mixed key.
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            int keyIndex = 1;

            while (keyIndex < 8) {
                keyBytes[keyIndex] = (byte) (int) (mixedKey << keyIndex * 8 >>> 56);
                ++keyIndex;
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded, decrypted in one doFinal call and read as UTF-8. If
            // decryption throws, the slot stays null, so the next call tries again.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
        }

        return decodedCache[index];
    }

    // Bootstrap that binds each call site to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The method type is built from a descriptor decoded by TextTable and resolved with
            // this class's loader. asType then adapts the found handle to the type the caller
            // requested, which CallSiteCache.link later compares against.
            return new MutableCallSite(lookup.findStatic(ColorStrings.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextTable.decode("", (byte) 102, 67),
                            ColorStrings.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // The message joins two decoded fragments with the requested name and type. The
            // original exception is kept as the cause.
            throw new RuntimeException(NoticeTable.unmask("", (byte) 102, 65) + name
                    + CaptionTable.unscramble("", (byte) 102, 66) + type.toString(), e);
        }
    }

    /**
     * ChatFormatter.unmaskEmphasis runs first, and color groups are expanded in its output.
     */
    public static String decodeEmphasis(String text) {
        return expandColors(ChatFormatter.unmaskEmphasis(text));
    }

    /**
     * ChatFormatter.replaceMarkup runs first, then every COLOR_PATTERN match is rewritten with the
     * slot-6 replacement.
     */
    public static String decodeMarkup(String text) {
        return replaceColorPattern(ChatFormatter.replaceMarkup(text));
    }

    public static String expandColors(String text) {
        // Null and empty text come back unchanged.
        if (text != null && !text.isEmpty()) {
            Matcher matcher = COLOR_PATTERN.matcher(text);
            // The 32 extra characters of capacity leave room for the text growing as each group is
            // expanded.
            StringBuffer buffer = new StringBuffer(text.length() + 32);

            while (matcher.find()) {
                // Locale.ROOT keeps locale-specific case rules from changing the letters.
                String hex = matcher.group(1).toLowerCase(Locale.ROOT);
                // The replacement is the slot-5 prefix followed by the six characters joined by
                // '§': a group of "A1B2C3" yields prefix + "a§1§b§2§c§3". appendReplacement treats
                // '$' and '\' in it specially, and a group shorter than six characters throws
                // StringIndexOutOfBoundsException.
                matcher.appendReplacement(buffer,
                        decodeExpandPrefix(5, STRING_KEY) + hex.charAt(0) + '§' + hex.charAt(1) + '§' + hex.charAt(2)
                        + '§' + hex.charAt(3) + '§' + hex.charAt(4) + '§' + hex.charAt(5));
            }

            // appendTail copies whatever follows the last match.
            return matcher.appendTail(buffer).toString();
        } else {
            return text;
        }
    }

    // Holds back color codes while spaces follow them, so they are written before the next visible character.
    public static String stripColorCodes(String text) {
        // pending holds codes that have been read but not yet written. A null text throws
        // NullPointerException at length().
        StringBuilder result = new StringBuilder();
        StringBuilder pending = new StringBuilder();
        int length = text.length();

        for (int index = 0; index < length; index++) {
            char current = text.charAt(index);
            // A '§' in the last position has no code after it and is copied as plain text.
            if (current == '§' && index + 1 < length) {
                char code = text.charAt(index + 1);
                // '§x' or '§X' followed by at least 13 more characters is taken as a 14-character
                // hex color ('§x' plus six '§'-digit pairs) without checking the digits. It is
                // added to pending and the index jumps to its last character.
                if ((code == 'x' || code == 'X') && length - (index + 1) >= 13) {
                    pending.append(text, index, index + 14);
                    index += 13;
                    continue;
                }

                ChatColor color = ChatColor.getByChar(code);
                if (color != null) {
                    // A color or reset replaces whatever is pending, since it cancels earlier
                    // formats, while a format code is added on top. A '§' before an unknown
                    // character falls through and is copied like any other character.
                    if (color.isColor() || color.equals(ChatColor.RESET)) {
                        pending = new StringBuilder(color.toString());
                    } else {
                        pending.append(color);
                    }

                    ++index;
                    continue;
                }
            }

            // Spaces are written immediately while pending waits, so codes move past them: "§a
            // §lhi" becomes " §a§lhi".
            if (pending.length() != 0 && current != ' ') {
                result.append(pending);
                pending.setLength(0);
            }

            result.append(current);
        }

        // Codes with no visible character after them are kept at the end rather than lost.
        if (pending.length() != 0) {
            result.append(pending);
        }

        return result.toString();
    }

    // Collects the color and format codes that are still active at the end of the text.
    public static String lastColorCodes(String text) {
        StringBuilder result = new StringBuilder();
        int length = text.length();

        for (int index = length - 1; index >= 0; index--) {
            // A '§' in the last position has no code character and is skipped.
            if (text.charAt(index) == '§' && index < length - 1) {
                // Checks whether this '§' is the last one of a 14-character hex color that begins
                // 12 places back with '§x' or '§X'.
                if (index >= 12
                        && text.charAt(index - 12) == '§'
                        && (text.charAt(index - 11) == 'x' || text.charAt(index - 11) == 'X')) {
                    // hexIndex advances by two per pass, once in the body and once in the header.
                    // It lands on the digit after each '§' from index-10 to index-2 and tests it
                    // against the set decrypted from slot 4. A missing '§' or a digit outside the
                    // set ends the check, and the position is then treated as a legacy code.
                    for (int hexIndex = index - 10; hexIndex < index && text.charAt(hexIndex) == '§'; hexIndex++) {
                        hexIndex++;
                        if (decodeLastColorChars(4, MASK_HIGH ^ MASK_LOW).indexOf(text.charAt(hexIndex)) == -1) {
                            break;
                        }

                        // Reaching the digit just before this '§' means the sequence passed. A hex
                        // color ends the search like a plain color: it is put in front of any
                        // format codes already found and returned at once.
                        if (hexIndex == index - 1) {
                            String hexColor = text.substring(index - 12, index + 2);
                            result.insert(0, hexColor);
                            return result.toString();
                        }
                    }
                }

                // Inserting at the front keeps the codes in text order. Format codes keep the scan
                // going, while a color or reset stops it, since earlier codes no longer apply. For
                // "§ahi§lbye" the result is "§a§l", and it is empty when no code is found.
                ChatColor color = ChatColor.getByChar(text.charAt(index + 1));
                if (color != null) {
                    result.insert(0, color);
                    if (color.isColor() || color.equals(ChatColor.RESET)) {
                        break;
                    }
                }
            }
        }

        return result.toString();
    }

    private static String replaceColorPattern(String text) {
        // replaceAll reads '$' group references in the slot-6 replacement. Null and empty text are
        // returned unchanged.
        return text == null || text.isEmpty() ? text : COLOR_PATTERN.matcher(text).replaceAll(decodePatternReplacement(6, STRING_KEY));
    }

    // Drops the spaces between the color codes at the start and/or end of the text.
    public static String strip(String text, StripMode mode) {
        // trim() drops characters up to ' ' from both ends, and a null text throws
        // NullPointerException.
        String trimmed = text.trim();
        // Text containing neither token decrypted from slots 0 and 1 is returned just trimmed.
        if (!trimmed.contains(decodeFirstStripToken(0, STRING_KEY))
                && !trimmed.contains(decodeSecondStripToken(1, MASK_HIGH ^ MASK_LOW))) {
            return trimmed;
        }

        char[] chars = trimmed.toCharArray();
        StringBuilder builder = new StringBuilder(chars.length);
        if (mode == StripMode.BOTH || mode == StripMode.LEADING) {
            leading:
            for (int index = 0; index < chars.length; index++) {
                char current = chars[index];
                switch (current) {
                    // Spaces among the leading codes are dropped.
                    case ' ':
                        break;
                    case '&':
                    // A marker and the character after it are copied as one pair and that
                    // character is skipped; a marker at the very end is copied alone.
                    case '§':
                        builder.append(current);
                        if (index != chars.length - 1) {
                            builder.append(chars[index + 1]);
                        }

                        ++index;
                        break;
                    default:
                        // The first other character ends the pass, and everything from it on,
                        // inner spaces included, is copied unchanged.
                        for (int rest = index; rest < chars.length; rest++) {
                            builder.append(chars[rest]);
                        }

                        break leading;
                }
            }

            // The leading result feeds the trailing pass, and the builder is emptied for reuse.
            chars = builder.toString().toCharArray();
            builder.delete(0, builder.length());
        }

        // Walks backward and appends in reverse, which is why the builder is reversed on return.
        if (mode == StripMode.BOTH || mode == StripMode.TRAILING) {
            trailing:
            for (int index = chars.length - 1; index >= 0; index--) {
                char current = chars[index];
                switch (current) {
                    case ' ':
                        break;
                    case '&':
                    // A marker met here is copied together with the character before it, and that
                    // character is skipped.
                    case '§':
                        builder.append(current);
                        if (index != 0) {
                            builder.append(chars[index - 1]);
                        }

                        --index;
                        break;
                    default:
                        // A character from the set decrypted from slot 2 that follows '&' or '§'
                        // is kept as a code pair, appended reversed so the final reverse restores
                        // it. If 'a' is in that set and the token check passes, "hi §a" comes out
                        // as "hi§a".
                        if (index != 0 && decodeTrailingCodes(2, MASK_HIGH ^ MASK_LOW).indexOf(current) != -1) {
                            char previous = chars[index - 1];
                            if (previous == '&' || previous == '§') {
                                builder.append(current).append(previous);
                                index--;
                                break;
                            }
                        }

                        // The first other character ends the pass, and the rest is copied
                        // reversed.
                        for (int rest = index; rest >= 0; rest--) {
                            builder.append(chars[rest]);
                        }

                        break trailing;
                }
            }
        }

        // LEADING returns the leading pass's array, and the other modes return the reversed
        // trailing builder. A mode equal to none of the three constants, null included, runs
        // neither pass and yields an empty string.
        return mode == StripMode.LEADING ? new String(chars) : builder.reverse().toString();
    }

    public static String stripAll(String text) {
        return strip(text, StripMode.BOTH);
    }

    // Removes leading "§f" pairs.
    public static String trimLeadingCodes(String text) {
        // Shorter than one pair, so there is nothing to remove.
        if (text.length() < 2) {
            return text;
        } else {
            char[] chars = text.toCharArray();

            // Steps two characters at a time while each pair is '§f'.
            for (int index = 0; index < chars.length; index += 2) {
                char current = text.charAt(index);
                // At the first pair that is not '§f', or at a lone '§' at the end, the text comes
                // back unchanged if this is the first pair, or else from that point on: "§f§fhi"
                // gives "hi", and "§f§" gives "§".
                if (current != '§' || index >= chars.length - 1 || chars[index + 1] != 'f') {
                    if (index <= 0) {
                        return text;
                    }

                    return new String(Arrays.copyOfRange(chars, index, chars.length));
                }
            }

            // Reached only when the whole text is '§f' pairs; the result is then the text
            // decrypted from slot 3.
            return decodeTrimmedFallback(3, MASK_HIGH ^ MASK_LOW);
        }
    }

    /**
     * Throws its argument as-is, checked or not, through an unchecked cast to T. The
     * RuntimeException return type lets callers write "throw rethrow(x)" so the compiler sees the
     * path end, though the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeForPattern(int index, long key) {
        // Cell 0 holds this accessor's call site. The first call links it through the bootstrap
        // from cell 1, and a LinkageError is stored in place of a site, so a failed link is
        // rethrown on later calls instead of being retried.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int, long) returning String, which link has
            // checked against decodeType(). Anything a(int, long) throws is passed on unwrapped.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by every accessor. failure turns reflective
        // lookup errors into LinkageErrors, which are cached like the rest.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(ColorStrings.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Mirrors the parameters of c (lookup, name and requested type), returning Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        // The exact type every call site must carry, matching a(int, long).
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking steps as decodeForPattern, using cell 2, and returns slot 0.
     */
    private static String decodeFirstStripToken(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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
     * Same linking steps, using cell 3, and returns slot 1.
     */
    private static String decodeSecondStripToken(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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
     * Same linking steps, using cell 4; strip uses this slot-2 text as its set of code characters.
     */
    private static String decodeTrailingCodes(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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
     * Same linking steps, using cell 5; lastColorCodes uses this slot-4 text as its set of allowed
     * digits.
     */
    private static String decodeLastColorChars(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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
     * Same linking steps, using cell 6, and returns slot 3.
     */
    private static String decodeTrimmedFallback(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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
     * Same linking steps, using cell 7, and returns slot 6.
     */
    private static String decodePatternReplacement(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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
     * Same linking steps, using cell 8, and returns slot 5.
     */
    private static String decodeExpandPrefix(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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

    private static final class CallSiteCache {
        /**
         * Nine cells: cell 1 for the bootstrap handle and one each for the eight accessors (cells
         * 0 and 2 to 8).
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(9);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first result for a cell stick. A thread that loses the
            // race returns the winner's entry, so all threads share one call site or one error.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // The same stored error instance is thrown again on every access.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // The result must be a CallSite whose target type equals the requested type in
                // arguments[2]. Otherwise ClassCastException or WrongMethodTypeException is raised
                // and wrapped as BootstrapMethodError.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors pass through untouched; BootstrapMethodError is itself a LinkageError, so
                // accessors cache it too.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                MethodType bootstrapType = bootstrap.type();
                // Requires at least two bootstrap parameters with a Lookup first. The bootstrap's
                // result then goes through an identity handle for the class in arguments[2], which
                // converts or rejects it.
                if (bootstrapType.parameterCount() < 2 || bootstrapType.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
                    Object made = bootstrap.invokeWithArguments(arguments);
                    return identity.invoke(made);
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned directly.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                // Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to
                // their matching errors, and any other exception to IncompatibleClassChangeError.
                IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The new error's cause is the exception's own cause if it has one, or else the
                // exception itself.
                Throwable cause = thrown;
                if (thrown.getCause() != null) {
                    cause = thrown.getCause();
                }

                error.initCause(cause);
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked rethrow as rethrow, used by the accessors.
            throw (T) thrown;
        }
    }
}
