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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.ChatColor;

/**
 * Provides static helpers that trim, carry forward, convert and strip chat formatting codes in
 * strings, using Bukkit's ChatColor to recognise code characters. The marker strings, code
 * character sets, regular expression and replacement texts these helpers need come from a table of
 * encrypted strings. Each is decrypted on first use and cached, and reached through one of eight
 * linkSite methods that each lazily build and cache a call site in a shared nine-slot array. The
 * static initializer must fill the encrypted table before COLOR_CODE_PATTERN is compiled, because
 * compiling it already reads a table entry through linkSite0. Apart from these caches and the
 * compiled pattern, the formatting methods share no state.
 */
public class ChatFormatter2 {
    /**
     * Each int id field below picks an entry of the string tables and is passed with a long key;
     * where a matching mask field exists, callers pass key XOR mask rather than the key alone.
     */
    private static int stripMarkerId = 0 >>> 127 | 0 << ~127 + 1;
    private static long stripMarkerKey = Long.reverse(-5896737511186928530L);
    private static long stripMarkerMask = Long.reverse(2017612633061982208L);
    private static int altStripMarkerId = Integer.reverse(Integer.MIN_VALUE);
    private static long altStripMarkerKey = Long.reverse(-5608507135035216786L);
    /**
     * The int fields from here on act as start indexes, offsets, bounds and character codes in the
     * formatting methods, each named for the spot where it is read.
     */
    private static int leadingStart = (0 >>> 133 | 0 << ~133 + 1) & ~0;
    private static int leadingLastOffset = (524288 >>> 147 | 524288 << -147) & ~0;
    private static int leadingNextOffset = (65536 >>> 112 | 65536 << -112) & ~0;
    private static int builderResetStart = Integer.reverse(0);
    private static int trailingLastOffset = Integer.reverse(Integer.MIN_VALUE);
    private static int trailingPrevOffset = Integer.reverse(Integer.MIN_VALUE);
    private static int codeCharsId = Integer.reverse(1073741824);
    private static int codeCharsMask = Integer.reverse(-1);
    private static long codeCharsKey = Long.reverse(-5608507135035216786L);
    private static int notFound = Integer.reverse(-1);
    private static int codePrefixOffset = Integer.reverse(Integer.MIN_VALUE);
    private static int ampersandChar = (311296 >>> 13 | 311296 << -13) & ~0;
    private static int sectionChar = 700448768 >>> 214 | 700448768 << -214;
    private static int colorizeStart = Integer.reverse(0);
    private static int colorizeSectionChar = Integer.reverse(-452984832);
    private static int colorizeCodeReserve = Integer.reverse(Integer.MIN_VALUE);
    private static int colorizeCodeOffset = (1024 >>> 234 | 1024 << -234) & ~0;
    private static int colorizeHexLower = Integer.reverse(503316480);
    private static int colorizeHexUpper = (90112 >>> 10 | 90112 << ~10 + 1) & ~0;
    private static int colorizeHexStart = Integer.reverse(Integer.MIN_VALUE);
    private static int colorizeHexRemaining = 218103808 >>> 152 | 218103808 << ~152 + 1;
    private static int colorizeHexLength = Integer.reverse(1879048192);
    private static int spaceChar = Integer.reverse(67108864);
    private static int pendingResetLength = Integer.reverse(0);
    private static int minLeadingLength = Integer.reverse(1073741824);
    private static int leadingScanStart = (0 >>> 192 | 0 << -192) & ~0;
    private static int leadingSectionChar = 2736128 >>> 174 | 2736128 << ~174 + 1;
    private static int leadingPairEnd = 128 >>> 71 | 128 << ~71 + 1;
    private static int leadingPairOffset = (524288 >>> 147 | 524288 << -147) & ~0;
    private static int whiteCodeChar = (102 >>> 96 | 102 << -96) & ~0;
    private static int emptyResultId = Integer.reverse(-1073741824);
    private static long emptyResultKey = Long.reverse(-5608507135035216786L);
    private static int lastCharOffset = (536870912 >>> 189 | 536870912 << ~189 + 1) & ~0;
    private static int colorSectionChar = Integer.reverse(-452984832);
    private static int colorCodeReserve = Integer.reverse(Integer.MIN_VALUE);
    private static int hexMinIndex = 6 >>> 63 | 6 << ~63 + 1;
    private static int hexStartOffset = 24 >>> 161 | 24 << ~161 + 1;
    private static int hexSectionChar = Integer.reverse(-452984832);
    private static int hexMarkerOffset = (369098752 >>> 89 | 369098752 << ~89 + 1) & ~0;
    private static int hexMarkerLower = 251658240 >>> 85 | 251658240 << -85;
    private static int hexMarkerUpperOffset = (44 >>> 226 | 44 << ~226 + 1) & ~0;
    private static int hexMarkerUpper = Integer.reverse(436207616);
    private static int hexDigitsOffset = 20 >>> 97 | 20 << -97;
    private static int hexDigitSectionChar = Integer.reverse(-452984832);
    private static int hexDigitsId = (262144 >>> 208 | 262144 << ~208 + 1) & ~0;
    private static long hexDigitsKey = Long.reverse(-5896737511186928530L);
    private static long hexDigitsMask = Long.reverse(2017612633061982208L);
    private static int hexDigitMissing = (-1 >>> 111 | -1 << ~111 + 1) & ~0;
    private static int hexLastDigitOffset = Integer.reverse(Integer.MIN_VALUE);
    private static int hexCodeStart = 402653184 >>> 185 | 402653184 << ~185 + 1;
    private static int hexCodeEnd = 32768 >>> 46 | 32768 << ~46 + 1;
    private static int hexInsertIndex = 0 >>> 139 | 0 << -139;
    private static int colorCharOffset = (8192 >>> 237 | 8192 << -237) & ~0;
    private static int colorInsertIndex = Integer.reverse(0);
    private static int bufferExtra = Integer.reverse(67108864);
    private static int hexGroup = Integer.reverse(Integer.MIN_VALUE);
    private static int hexPrefixId = Integer.reverse(-1610612736);
    private static long hexPrefixKey = Long.reverse(-5608507135035216786L);
    private static int redHigh = Integer.reverse(0);
    private static int redSeparator = (21889024 >>> 81 | 21889024 << -81) & ~0;
    private static int redLow = Integer.reverse(Integer.MIN_VALUE);
    private static int redGreenSeparator = 43778048 >>> 146 | 43778048 << -146;
    private static int greenHigh = Integer.reverse(1073741824);
    private static int greenSeparator = Integer.reverse(-452984832);
    private static int greenLow = Integer.reverse(-1073741824);
    private static int greenBlueSeparator = Integer.reverse(-452984832);
    private static int blueHigh = Integer.reverse(536870912);
    private static int blueSeparator = 42752 >>> 200 | 42752 << -200;
    private static int blueLow = 671088640 >>> 123 | 671088640 << ~123 + 1;
    private static int replacementId = Integer.reverse(1610612736);
    private static long replacementKey = Long.reverse(-5896737511186928530L);
    private static long replacementMask = Long.reverse(2017612633061982208L);
    private static int decryptedCount = Integer.reverse(268435456);
    private static int encryptedCount = (1024 >>> 199 | 1024 << ~199 + 1) & ~0;
    private static int patternId = Integer.reverse(-536870912);
    private static long patternKey = Long.reverse(-5896737511186928530L);
    private static long patternMask = Long.reverse(2017612633061982208L);
    /**
     * Plaintext cache with the same indexes as encryptedStrings; a null entry means that entry has
     * not been decrypted yet.
     */
    private static String[] decryptedStrings = new String[decryptedCount];
    private static String[] encryptedStrings = new String[encryptedCount];
    /**
     * Assigned inside initStringTables, which also derives the table key from it.
     */
    private static long keySeed;
    /**
     * Compiled once in the static block; translateHexColors reads capture group hexGroup from it,
     * and replaceColorCodes replaces every match.
     */
    private static final Pattern COLOR_CODE_PATTERN;

    static {
        // Must run first: the pattern on the next line is read from the table, so an unfilled
        // table would fail class initialisation.
        initStringTables();
        COLOR_CODE_PATTERN = Pattern.compile(linkSite0(patternId, patternKey ^ patternMask));
    }

    // Links each call site to the string decryption method a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Resolves a static method of this class by a one-byte name and a decoded descriptor,
            // adapts it with asType to the type the caller asked for, and wraps it in a
            // MutableCallSite; any lookup failure becomes the RuntimeException below.
            return new MutableCallSite(lookup.findStatic(ChatFormatter2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderHelper6.decodeText("", (byte) 40, 67), ChatFormatter2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The message joins decoded text with the requested name and type, and keeps the
            // original exception as the cause.
            throw new RuntimeException(HexStringDecoder.decodeText("", (byte) 40, 67) + name + StringCipherL.decodeValue("", (byte) 40, 69) + type.toString(), e);
        }
    }

    /**
     * Slot 8 of CallSiteLinkage.cells; used only by replaceColorCodes. On first call it builds a
     * call site via bootstrapHandle and site, storing either the site or the LinkageError that
     * linking threw. Later calls reuse whatever was stored, so a failed link fails the same way
     * every time.
     */
    private static String linkSite7(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            // invokeExact needs the static (int, long) to String shape to match linkType exactly;
            // a cast to any other type would throw WrongMethodTypeException.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, so checked decryption exceptions escape
            // without being declared.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    public static String stripFormatting(String string) {
        return stripWithMode(string, StripMode.BOTH);
    }

    public static String stripWithMode(String string, StripMode stripMode) {
        // Trimming happens before any check, so even an unchanged result loses outer whitespace; a
        // null input throws NullPointerException here.
        string = string.trim();
        // Fast path: if neither decrypted marker string occurs, no pass runs and the trimmed
        // string is returned.
        if (!string.contains(linkSite1(stripMarkerId, stripMarkerKey ^ stripMarkerMask)) && !string.contains(linkSite2(altStripMarkerId, altStripMarkerKey))) {
            return string;
        } else {
            char[] chars = string.toCharArray();
            StringBuilder builder = new StringBuilder(chars.length);
            int index;
            // The leading pass drops spaces before the first visible character and keeps each '&'
            // or section-sign pair it meets. When it reaches any other character it copies the
            // rest unchanged.
            if (stripMode == StripMode.BOTH || stripMode == StripMode.LEADING) {
                leading:
                for(index = leadingStart; index < chars.length; ++index) {
                    char current;
                    switch(current = chars[index]) {
                        case ' ':
                            break;
                        case '&':
                        case '\u00a7':
                            builder.append(current);
                            // The comparison with chars.length - leadingLastOffset guards the read
                            // of the following character at the array end.
                            if (index != chars.length - leadingLastOffset) {
                                builder.append(chars[index + leadingNextOffset]);
                            }

                            // Together with the loop's own increment, this skips the character
                            // just copied after the marker.
                            ++index;
                            break;
                        default:
                            for(int rest = index; rest < chars.length; ++rest) {
                                builder.append(chars[rest]);
                            }
                            break leading;
                    }
                }

                // The leading result becomes the input of the trailing pass, and the builder is
                // cleared so that pass starts empty.
                chars = builder.toString().toCharArray();
                builder.delete(builderResetStart, builder.length());
            }

            // The trailing pass collects characters backwards; the result is reversed below.
            if (stripMode == StripMode.BOTH || stripMode == StripMode.TRAILING) {
                trailing:
                for(index = chars.length - trailingLastOffset; index >= 0; --index) {
                    char current;
                    switch(current = chars[index]) {
                        case ' ':
                            break;
                        case '&':
                        case '\u00a7':
                            builder.append(current);
                            if (index != 0) {
                                // Characters are appended in reverse order here; the final reverse
                                // puts this neighbour back in front of the marker.
                                builder.append(chars[index - trailingPrevOffset]);
                            }

                            --index;
                            break;
                        default:
                            // A character from the decrypted code set that is preceded by '&' or a
                            // section sign is a code pair. It is kept and skipped past instead of
                            // ending the pass.
                            if (index != 0 && linkSite3(codeCharsId & codeCharsMask, codeCharsKey).indexOf(current) != notFound) {
                                char prefix = chars[index - codePrefixOffset];
                                if (prefix == ampersandChar || prefix == sectionChar) {
                                    builder.append(current).append(prefix);
                                    --index;
                                    break;
                                }
                            }

                            // Everything from the first visible character back to index 0 is
                            // copied unchanged, which ends the pass.
                            for(int rest = index; rest >= 0; --rest) {
                                builder.append(chars[rest]);
                            }
                            break trailing;
                    }
                }
            }

            // In LEADING mode the builder was cleared after the leading pass, so chars holds the
            // result; the other modes built their result backwards and reverse it.
            return stripMode == StripMode.LEADING ? new String(chars) : builder.reverse().toString();
        }
    }

    public static String stripLeadingFormatting(String string) {
        // Strings shorter than minLeadingLength are returned unchanged without scanning.
        if (string.length() < minLeadingLength) {
            return string;
        } else {
            char[] chars = string.toCharArray();

            // Steps two characters at a time, treating the text as marker and code pairs from
            // leadingScanStart on.
            for(int index = leadingScanStart; index < chars.length; index++, index++) {
                // The scan goes on only while each pair is leadingSectionChar followed by
                // whiteCodeChar with room left; the first pair that breaks this ends it.
                if (string.charAt(index) != leadingSectionChar || index >= chars.length - leadingPairEnd || chars[index + leadingPairOffset] != whiteCodeChar) {
                    if (index > 0) {
                        // Returns the text from the first non-matching pair on, which drops every
                        // matching pair before it.
                        return new String(Arrays.copyOfRange(chars, index, chars.length));
                    }

                    return string;
                }
            }

            // Reached only when every pair matched, so the whole string was these codes; a fixed
            // decrypted entry is returned in its place.
            return linkSite4(emptyResultId, emptyResultKey);
        }
    }

    public static String lastColorsOf(String string) {
        StringBuilder colors = new StringBuilder();
        int length = string.length();

        // Scans backwards so the codes nearest the end, which are the ones in effect, are found
        // first.
        for(int index = length - lastCharOffset; index >= 0; --index) {
            // A marker counts only when colorCodeReserve leaves room for a code character after
            // it.
            if (string.charAt(index) == colorSectionChar && index < length - colorCodeReserve) {
                // Looks back from this marker for the start of a hex colour sequence. It checks a
                // marker at a fixed distance back, followed by either case of the hex introducer
                // character.
                if (index >= hexMinIndex && string.charAt(index - hexStartOffset) == hexSectionChar && (string.charAt(index - hexMarkerOffset) == hexMarkerLower || string.charAt(index - hexMarkerUpperOffset) == hexMarkerUpper)) {
                    // Each round checks a marker at digit, moves one step to test the character
                    // after it against the decrypted hex digit set, and the loop's increment then
                    // moves on to the next pair.
                    for(int digit = index - hexDigitsOffset; digit < index && string.charAt(digit) == hexDigitSectionChar; ++digit) {
                        ++digit;
                        if (linkSite5(hexDigitsId, hexDigitsKey ^ hexDigitsMask).indexOf(string.charAt(digit)) == hexDigitMissing) {
                            break;
                        }

                        // Reaching the last digit pair means the whole sequence is valid. It is
                        // put in front of any codes found so far and returned at once, since a
                        // colour overrides everything earlier.
                        if (digit == index - hexLastDigitOffset) {
                            String hexCode = string.substring(index - hexCodeStart, index + hexCodeEnd);
                            colors.insert(hexInsertIndex, hexCode);
                            return colors.toString();
                        }
                    }
                }

                // Not a hex sequence, so the character after the marker is read as an ordinary
                // code; unknown characters give null and are ignored.
                ChatColor color = ChatColor.getByChar(string.charAt(index + colorCharOffset));
                if (color != null) {
                    // Inserting at the front keeps the codes in their order in the text, even
                    // though the scan runs backwards.
                    colors.insert(colorInsertIndex, color);
                    // A colour or reset cancels all earlier formatting, so the scan stops; format
                    // codes such as bold keep it looking for the colour they follow.
                    if (color.isColor() || color.equals(ChatColor.RESET)) {
                        break;
                    }
                }
            }
        }

        return colors.toString();
    }

    public static String translateHexColors(String string) {
        // Null and empty input are returned as is, without running the matcher.
        if (string != null && !string.isEmpty()) {
            Matcher matcher = COLOR_CODE_PATTERN.matcher(string);

            String hex;
            StringBuffer buffer;
            // For each match, the loop body lowercases the captured group, then appendReplacement
            // writes a decrypted prefix and six of its characters, each after one of five
            // separator characters. appendReplacement treats '$' and '\' in that text as group
            // references and escapes.
            for(buffer = new StringBuffer(string.length() + bufferExtra); matcher.find(); matcher.appendReplacement(buffer, linkSite6(hexPrefixId, hexPrefixKey) + hex.charAt(redHigh) + (char)redSeparator + hex.charAt(redLow) + (char)redGreenSeparator + hex.charAt(greenHigh) + (char)greenSeparator + hex.charAt(greenLow) + (char)greenBlueSeparator + hex.charAt(blueHigh) + (char)blueSeparator + hex.charAt(blueLow))) {
                hex = matcher.group(hexGroup).toLowerCase(Locale.ROOT);
            }

            // appendTail copies the text after the last match; with no matches the buffer ends up
            // holding the whole input.
            return matcher.appendTail(buffer).toString();
        } else {
            return string;
        }
    }

    // Formatting codes are held back across spaces and written before the next visible character.
    public static String colorize(String string) {
        // result holds output text; pending holds codes not yet written because no visible
        // character has followed them.
        StringBuilder result = new StringBuilder();
        StringBuilder pending = new StringBuilder();
        int length = string.length();

        for(int index = colorizeStart; index < length; ++index) {
            char current = string.charAt(index);
            // A marker counts only when there is room after it for a code character.
            if (current == colorizeSectionChar && index + colorizeCodeReserve < length) {
                char code = string.charAt(index + colorizeCodeOffset);
                // A hex introducer with at least colorizeHexRemaining characters left is buffered
                // whole; index += 13 plus the loop's increment moves 14 characters past the
                // marker.
                if ((code == colorizeHexLower || code == colorizeHexUpper) && length - (index + colorizeHexStart) >= colorizeHexRemaining) {
                    pending.append(string, index, index + colorizeHexLength);
                    index += 13;
                    continue;
                }

                ChatColor color = ChatColor.getByChar(code);
                if (color != null) {
                    if (color.isColor() || color.equals(ChatColor.RESET)) {
                        // A colour or reset cancels any format codes buffered before it, so
                        // pending is replaced rather than appended to.
                        pending = new StringBuilder(color.toString());
                    } else {
                        pending.append(color);
                    }

                    // Skips the code character so it is not written again as text.
                    ++index;
                    continue;
                }
            }

            // Spaces pass through while codes stay buffered; the first visible character flushes
            // them just before itself.
            if (pending.length() != 0 && current != spaceChar) {
                result.append(pending);
                pending.setLength(pendingResetLength);
            }

            result.append(current);
        }

        // Codes at the very end, with no character after them, are still appended so none are
        // lost.
        if (pending.length() != 0) {
            result.append(pending);
        }

        return result.toString();
    }

    /**
     * Slot 1 of CallSiteLinkage.cells: the cached handle to this class's bootstrap method with
     * bootstrapType. Reflective failures are turned into a matching LinkageError by failure(), and
     * that error is cached and thrown by get() on each later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatFormatter2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static String linkSite2(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The (int, long) to String type that each linked call site must have; site() rejects a target
     * of any other type.
     */
    private static MethodType linkType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Matches the bootstrap method's signature: lookup, name and requested type in, call site out
     * as Object.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    public static String decodeAndStrip(String string) {
        // Turns '&' codes into section codes first, so replaceColorCodes sees the translated form
        // its pattern matches.
        return replaceColorCodes(ChatTextFormatter.translateAmpersandCodes(string));
    }

    public static String decodeAndTranslate(String string) {
        // Same ampersand translation, followed by hex conversion instead of replacement.
        return translateHexColors(ChatTextFormatter.translateAmpersandCodes(string));
    }

    // Decrypts the string table entry at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The table key is the caller's key mixed with two fixed constants; a wrong key gives a
        // different DES key and the decryption throws or yields other text.
        long derivedKey = key ^ 0x38L ^ 0xa0721ecdb8a71c39L;
        // Decrypts only on the first request for an index; later calls return the cached
        // plaintext.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderSix.decode("", (byte) 104, 65));
            }

            byte[] keyBytes = new byte[8];
            // The key bytes are the long in big-endian order. For i = 1, shifting left 8 then
            // right 56 leaves bits 55 to 48 as the second byte.
            keyBytes[0] = (byte)(int)(derivedKey >>> 56);

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(int)(derivedKey << i * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, iv);
            // Table entries are Base64 text; the decrypted bytes are read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    private static String replaceColorCodes(String string) {
        // replaceAll treats '$' and '\' in the decrypted replacement as group references and
        // escapes; null and empty input are returned unchanged.
        return string != null && !string.isEmpty() ? COLOR_CODE_PATTERN.matcher(string).replaceAll(linkSite7(replacementId, replacementKey ^ replacementMask)) : string;
    }

    // Fills the encrypted string table.
    private static void initStringTables() {
        try {
            // Also stored in keySeed; the table key is then this seed XOR a fixed constant.
            keySeed = 8518241982641427573L;
            long key = keySeed ^ 0xa0721ecdb8a71c39L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Same big-endian byte split as in a(int, long).
            keyBytes[0] = (byte)(int)(key >>> 56);

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);
            // With count at 1 the loop runs step 0, which fills entries 0 through 7 of
            // encryptedStrings.
            int count = 1;

            for(int step = 0; step < count; ++step) {
                switch(step) {
                    case 0:
                        encryptedStrings[0] = StringCipherF.decodeData("", (byte) 108, 68);
                        encryptedStrings[1] = StringCipherF.decode("", (byte) 108, 65);
                        encryptedStrings[2] = MethodDescriptorDecoder.decodePart("", (byte) 108, 70);
                        encryptedStrings[3] = StringDecoderN.decodeText("", (byte) 108, 67);
                        encryptedStrings[4] = BootstrapErrorText.decode("", (byte) 108, 65);
                        encryptedStrings[5] = ErrorMessageDecoderTwo.decodePart("", (byte) 108, 70);
                        encryptedStrings[6] = DescriptorDecoder.decodeEntry("", (byte) 108, 66);
                        encryptedStrings[7] = ByteStringDecoder.decodeEntry("", (byte) 108, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = ChunkStringDecoder.decodeEntry("", (byte) 108, 66);
                        encryptedStrings[1] = ChunkStringDecoder.decodeData("", (byte) 108, 68);
                        encryptedStrings[2] = StringDecoderM.decodeData("", (byte) 108, 68);
                        encryptedStrings[3] = StringCipherN.decodeText("", (byte) 108, 67);
                        encryptedStrings[4] = StringDecoderSeven.decodeData("", (byte) 108, 68);
                        encryptedStrings[5] = ByteStringDecoder.decodeData("", (byte) 108, 68);
                        encryptedStrings[6] = StringDecoderN.decodeData("", (byte) 108, 68);
                        encryptedStrings[7] = StringCipherM.decodeEntry("", (byte) 108, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = StringCipherE.decodeEntry("", (byte) 108, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringCipherN.decode("", (byte) 108, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the static initializer as is; a non-Error
            // reaches callers wrapped in ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast lets a checked throwable be thrown without being declared. The
     * RuntimeException return type only lets callers write throw rethrow(...) so the compiler sees
     * the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0; used only by the static initializer to get the pattern text, which makes it the
     * first path to link a call site.
     */
    private static String linkSite0(int id, long key) {
        ChatFormatter2.CallSiteLinkage linked = ChatFormatter2.CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = ChatFormatter2.CallSiteLinkage.keep(0, ChatFormatter2.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType()), null);
            } catch (LinkageError error) {
                linked = ChatFormatter2.CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw ChatFormatter2.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 2; supplies the first marker string tested by stripWithMode.
     */
    private static String linkSite1(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 4; supplies the code character set used by the trailing strip pass.
     */
    private static String linkSite3(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5; supplies the string stripLeadingFormatting returns when the input is made entirely
     * of matching pairs.
     */
    private static String linkSite4(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6; supplies the set of valid hex digits for lastColorsOf.
     */
    private static String linkSite5(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7; supplies the prefix written before each converted hex colour.
     */
    private static String linkSite6(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One cached outcome of linking: either a value, a call site or method handle, or the
     * LinkageError that linking threw. Objects are immutable once built.
     */
    private static final class CallSiteLinkage {
        /**
         * Nine slots shared by bootstrapHandle and the eight linkSite methods, one slot each.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ChatFormatter2.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first outcome stored, so threads racing on a first call
            // all get the same stored object back from the next line.
            cells.compareAndSet(cell, null, new ChatFormatter2.CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A cached linking error is thrown again on every use, not retried.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and requested type, in the order bootstrapType
                // expects.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors such as LinkageError pass through unwrapped; any other throwable becomes
                // a BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a Lookup as first parameter and at least two parameters. The result is
                // passed through an identity handle for the class in arguments[2], which converts
                // it to that type or throws.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is, not wrapped again.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                // IncompatibleClassChangeError is the default; the checks below replace it for
                // access, missing method and missing field failures.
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

                // The cause is the underlying cause when there is one, otherwise the reflective
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked-cast rethrow as ChatFormatter2.rethrow, used by the linkSite methods to
         * pass on whatever the call site throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
