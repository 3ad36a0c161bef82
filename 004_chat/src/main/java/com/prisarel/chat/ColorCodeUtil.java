/*
 * Provides static helpers for Bukkit chat text built on ChatColor codes. stripColorCodes drops
 * redundant codes, translateHexColors rewrites pattern matches into expanded sequences,
 * extractLastColors finds the formatting in force at the end of a string, and stripSpecial removes
 * spaces wedged between codes at either edge. The static initializer must run first: it fills
 * every numeric field, allocates both string tables, fills the encoded table and compiles
 * colorCodePattern. Text comparison strings come from the callSite methods, which link once per
 * cell in CallSiteCache through a bootstrap handle, then call a target taking (int, long) and
 * returning String. Method a decrypts and caches the table entries.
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

public class ColorCodeUtil {
    /**
     * Each int and long field below is assigned exactly once in the static initializer and then
     * read as an index, offset, character code, length or key. The long fields are mostly used in
     * pairs whose XOR is passed as the seed argument of a callSite method.
     */
    private static int colorCharOffset;
    private static String[] encodedStrings;
    private static int hexPrefixIndex;
    /**
     * Compiled once in the static initializer from a string returned by callSite0. It is shared by
     * translateHexColors and replaceMatches.
     */
    private static final Pattern colorCodePattern;
    private static int lastIndexLimit;
    private static long keyLongB;
    private static int encodedCount;
    private static long keyLongA;
    private static int backScanStart;
    private static int allBits;
    private static int zeroValue;
    private static int patternIndexA;
    private static int ampersandCode;
    private static int sectionIndexB;
    private static int spaceCodeA;
    private static int resetCodeB;
    private static int trailingMask;
    private static int indexShiftC;
    private static int hexEndOffset;
    private static int reverseMarker;
    private static int tailLength;
    private static int nextCharOffset;
    private static int emptyLength;
    private static int trimCount;
    private static int groupIndexA;
    private static int hyphenFlag;
    private static int charOffsetD;
    private static int signBit;
    private static int lengthLimit;
    private static int zeroIndex;
    private static long keyLongC;
    private static int insertIndex;
    private static int hexMaskA;
    private static int sectionChar;
    private static int escapeOffset;
    private static int hexMaskB;
    private static long keyLongD;
    private static int escapeChar;
    private static int resetCodeA;
    private static int groupIndexB;
    private static int zeroCount;
    private static long keyLongE;
    private static int spaceCodeB;
    private static int nullIndex;
    private static long keyLongF;
    private static int hexStartOffset;
    private static int startIndex;
    private static int hexMaskC;
    private static int stripFlag;
    private static String[] decodedStrings;
    private static int spaceIndex;
    private static int newlineCode;
    private static int sectionIndexC;
    private static int lowerBoundA;
    private static int colorPrefixChar;
    private static int allOnesMask;
    private static int hashMaskA;
    private static int nextOffset;
    private static int escapeLength;
    private static int wrapMask;
    private static int minIntBit = Integer.reverse("".length());
    private static int stripLength;
    private static int lowerBoundB;
    private static long keyLongG;
    private static int hexLength;
    private static long keyLongH;
    private static int prefixLength;
    private static long keyLongI;
    private static int minStartIndex;
    private static int hexMinLength;
    private static int indexShiftA;
    private static int indexShiftB;
    private static int hexMaskD;
    private static long keyLongJ;
    private static int gapLength;
    private static int hexSpanLength;
    private static long keyLongK;
    private static int hashMaskB;
    private static int zeroFlag;
    private static long keyLongL;
    private static long keyLongM;

    static {
        // Every int assignment here is either Integer.reverse or a rotation of the form x >>> n |
        // x << -n. In the rotations, ~n + 1 equals -n in two's complement, and Java masks int
        // shift distances to their low five bits. For example, rotating 0x10 right by 36 is the
        // same as rotating it by 4, which gives 1. A trailing & ~0 masks with all ones and leaves
        // the value unchanged.
        keyLongC = Long.reverse(8389795057024355401L);
        keyLongD = Long.reverse(-3746994889972252672L);
        hexMaskC = 8388608 >>> 247 | 8388608 << -247;
        allBits = Integer.reverse(-1);
        keyLongJ = Long.reverse(-5157032622106096567L);
        startIndex = 0 >>> 149 | 0 << ~149 + 1;
        zeroIndex = (4 >>> 162 | 4 << ~162 + 1) & ~0;
        nextOffset = 1024 >>> 170 | 1024 << ~170 + 1;
        zeroCount = Integer.reverse(0);
        trimCount = 1048576 >>> 52 | 1048576 << -52;
        indexShiftA = 8192 >>> 45 | 8192 << ~45 + 1;
        hyphenFlag = Integer.reverse(1073741824);
        keyLongG = Long.reverse(8389795057024355401L);
        keyLongE = Long.reverse(-3746994889972252672L);
        zeroValue = (-1 >>> 217 | -1 << ~217 + 1) & ~0;
        indexShiftB = Integer.reverse(Integer.MIN_VALUE);
        sectionChar = Integer.reverse(1677721600);
        resetCodeA = (10688 >>> 198 | 10688 << -198) & ~0;
        stripFlag = (8 >>> 227 | 8 << -227) & ~0;
        zeroFlag = Integer.reverse(0);
        colorPrefixChar = (334 >>> 129 | 334 << -129) & ~0;
        lengthLimit = (2048 >>> 107 | 2048 << -107) & ~0;
        escapeLength = 8388608 >>> 151 | 8388608 << -151;
        escapeChar = (-268435456 >>> 57 | -268435456 << ~57 + 1) & ~0;
        hexLength = (44 >>> 191 | 44 << ~191 + 1) & ~0;
        hexEndOffset = Integer.reverse(Integer.MIN_VALUE);
        hexMinLength = Integer.reverse(-1342177280);
        hexSpanLength = Integer.reverse(1879048192);
        newlineCode = Integer.reverse(67108864);
        emptyLength = Integer.reverse(0);
        backScanStart = Integer.reverse(Integer.MIN_VALUE);
        hashMaskA = Integer.reverse(-452984832);
        lastIndexLimit = Integer.reverse(Integer.MIN_VALUE);
        minStartIndex = (3072 >>> 72 | 3072 << -72) & ~0;
        hexPrefixIndex = Integer.reverse(805306368);
        spaceCodeB = 2736128 >>> 174 | 2736128 << ~174 + 1;
        escapeOffset = (5767168 >>> 243 | 5767168 << ~243 + 1) & ~0;
        ampersandCode = Integer.reverse(503316480);
        lowerBoundA = Integer.reverse(-805306368);
        lowerBoundB = Integer.reverse(436207616);
        hexStartOffset = Integer.reverse(1342177280);
        reverseMarker = Integer.reverse(-452984832);
        sectionIndexC = (1572864 >>> 179 | 1572864 << ~179 + 1) & ~0;
        keyLongK = Long.reverse(8389795057024355401L);
        keyLongM = Long.reverse(-3746994889972252672L);
        wrapMask = (-1 >>> 82 | -1 << -82) & ~0;
        signBit = Integer.reverse(Integer.MIN_VALUE);
        prefixLength = Integer.reverse(805306368);
        tailLength = 2097152 >>> 244 | 2097152 << ~244 + 1;
        spaceIndex = Integer.reverse(0);
        colorCharOffset = 1048576 >>> 180 | 1048576 << -180;
        insertIndex = Integer.reverse(0);
        gapLength = 524288 >>> 238 | 524288 << ~238 + 1;
        groupIndexA = 16 >>> 196 | 16 << -196;
        hexMaskA = Integer.reverse(536870912);
        allOnesMask = Integer.reverse(-1);
        keyLongF = Long.reverse(-5157032622106096567L);
        nullIndex = Integer.reverse(0);
        hashMaskB = Integer.reverse(-452984832);
        nextCharOffset = 8 >>> 3 | 8 << -3;
        groupIndexB = Integer.reverse(-452984832);
        spaceCodeA = Integer.reverse(1073741824);
        indexShiftC = (2672 >>> 100 | 2672 << ~100 + 1) & ~0;
        sectionIndexB = Integer.reverse(-1073741824);
        hexMaskB = Integer.reverse(-452984832);
        hexMaskD = Integer.reverse(536870912);
        resetCodeB = Integer.reverse(-452984832);
        charOffsetD = 1073741825 >>> 30 | 1073741825 << -30;
        trailingMask = 40960 >>> 45 | 40960 << ~45 + 1;
        keyLongA = Long.reverse(8389795057024355401L);
        keyLongB = Long.reverse(-3746994889972252672L);
        encodedCount = Integer.reverse(-536870912);
        stripLength = (1792 >>> 168 | 1792 << ~168 + 1) & ~0;
        patternIndexA = 768 >>> 71 | 768 << -71;
        keyLongI = Long.reverse(8389795057024355401L);
        keyLongH = Long.reverse(-3746994889972252672L);
        // Both tables are sized from fields set above. They must exist before initStrings writes
        // into encodedStrings and before anything reads decodedStrings.
        decodedStrings = new String[encodedCount];
        encodedStrings = new String[stripLength];
        // This call must come before the pattern is compiled, because a reads encodedStrings when
        // it fills decodedStrings on first use.
        initStrings();
        colorCodePattern = Pattern.compile(callSite0(patternIndexA, keyLongI ^ keyLongH));
    }

    /**
     * The signature (Lookup, String, MethodType) returning Object matches bootstrapType. It finds
     * a static method of this class by a name built from bytes and a descriptor returned by a
     * helper call. The handle is adapted to the requested type with asType and wrapped in a
     * MutableCallSite. Any failure is rethrown as a RuntimeException whose message includes the
     * requested name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ColorCodeUtil.class, new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderA2.decipher("", (byte)72, 69), ColorCodeUtil.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderA2.decode("", (byte)72, 68) + name + StringDecoderA.decipher("", (byte)72, 69) + type.toString(), e);
        }
    }

    /**
     * Delegates with keepTrailing taken from whether stripFlag is non-zero.
     */
    public static String stripColors(String text) {
        return stripColorCodes(text, stripFlag != 0);
    }

    /**
     * Walks the text once and holds codes in pending until a real character arrives, so codes with
     * no text after them are dropped. For example, red, bold, green, then "hi" leaves only green
     * before "hi". A red code sets pending to red, bold appends to it, green replaces it, and 'h'
     * flushes it. Throws NullPointerException on null text.
     */
    public static String stripColorCodes(String text, boolean keepTrailing) {
        StringBuilder result = new StringBuilder();
        StringBuilder pending = new StringBuilder();
        int length = text.length();

        for (int index = zeroFlag; index < length; ++index) {
            char current = text.charAt(index);
            // This bounds check runs before the code character at index + escapeLength is read, so
            // a prefix at the very end is copied as plain text.
            if (current == colorPrefixChar && index + lengthLimit < length) {
                char code = text.charAt(index + escapeLength);
                // For a multi-character sequence the whole span is copied into pending. The added
                // 13 plus the loop increment moves index past 14 characters.
                if ((code == escapeChar || code == hexLength) && length - (index + hexEndOffset) >= hexMinLength) {
                    pending.append(text, index, index + hexSpanLength);
                    index += 13;
                    continue;
                }

                // getByChar returns null for characters that are not color codes. In that case the
                // prefix falls through and is copied as ordinary text.
                ChatColor color = ChatColor.getByChar(code);
                if (color != null) {
                    // A color or reset cancels earlier formatting, so it replaces pending. Format
                    // codes such as bold accumulate on top of the current color.
                    if (color.isColor() || color.equals(ChatColor.RESET)) {
                        pending = new StringBuilder(color.toString());
                    } else {
                        pending.append(color);
                    }

                    // Skips the code character so it is not copied as text on the next iteration.
                    ++index;
                    continue;
                }
            }

            // Pending codes are not flushed before the character in newlineCode, so they carry
            // across it to the first character after it.
            if (pending.length() != 0 && current != newlineCode) {
                result.append(pending);
                pending.setLength(emptyLength);
            }

            result.append(current);
        }

        // When keepTrailing is set, codes left at the end are kept rather than lost.
        if (keepTrailing && pending.length() != 0) {
            result.append(pending);
        }

        return result.toString();
    }

    /**
     * Null or empty input is returned unchanged. Each match's group is lowercased, and the
     * replacement is a prefix from callSite4 followed by six characters of that group, with a
     * separator character from a field between each pair. appendReplacement treats $ and backslash
     * in the replacement as special, so the built text must not contain them unescaped.
     */
    public static String translateHexColors(String text) {
        if (text != null && !text.isEmpty()) {
            Matcher matcher = colorCodePattern.matcher(text);
            // The buffer is presized to the input length plus gapLength, leaving room for the
            // longer replacements.
            StringBuffer buffer = new StringBuffer(text.length() + gapLength);

            while (matcher.find()) {
                String hex = matcher.group(groupIndexA).toLowerCase(Locale.ROOT);
                matcher.appendReplacement(buffer, callSite4(hexMaskA & allOnesMask, keyLongF) + hex.charAt(nullIndex) + (char) hashMaskB + hex.charAt(nextCharOffset) + (char) groupIndexB + hex.charAt(spaceCodeA) + (char) indexShiftC + hex.charAt(sectionIndexB) + (char) hexMaskB + hex.charAt(hexMaskD) + (char) resetCodeB + hex.charAt(charOffsetD));
            }

            return matcher.appendTail(buffer).toString();
        } else {
            return text;
        }
    }

    /**
     * Scans backward and inserts each recognized code at the front of result, so the codes come
     * out in their original order. A color or reset ends the scan because nothing before it is
     * still in force. Format codes before it keep being collected. Throws NullPointerException on
     * null text.
     */
    public static String extractLastColors(String text) {
        StringBuilder result = new StringBuilder();
        int length = text.length();

        for (int index = length - backScanStart; index >= 0; --index) {
            // A candidate position must match hashMaskA and lie below length - lastIndexLimit, so
            // that index + colorCharOffset can be read.
            if (text.charAt(index) == hashMaskA && index < length - lastIndexLimit) {
                // Before treating the position as a single code, this checks whether a
                // multi-character sequence ends here. It requires minStartIndex characters of room
                // and marker characters at fixed distances behind index.
                if (index >= minStartIndex && text.charAt(index - hexPrefixIndex) == spaceCodeB && (text.charAt(index - escapeOffset) == ampersandCode || text.charAt(index - lowerBoundA) == lowerBoundB)) {
                    // Each iteration moves hexIndex by two, once in the body and once in the loop
                    // update. A marker is checked at every even step and the character after it is
                    // validated.
                    for (int hexIndex = index - hexStartOffset; hexIndex < index && text.charAt(hexIndex) == reverseMarker; ++hexIndex) {
                        ++hexIndex;
                        // A character whose indexOf in the callSite6 string equals wrapMask is not
                        // accepted. It abandons the sequence and falls through to the single-code
                        // check.
                        if (callSite6(sectionIndexC, keyLongK ^ keyLongM).indexOf(text.charAt(hexIndex)) == wrapMask) {
                            break;
                        }

                        // When the walk reaches index - signBit, the whole sequence is taken. It
                        // is put at the front of the result and returned at once, so no earlier
                        // codes are added.
                        if (hexIndex == index - signBit) {
                            String hexColor = text.substring(index - prefixLength, index + tailLength);
                            result.insert(spaceIndex, hexColor);
                            return result.toString();
                        }
                    }
                }

                ChatColor color = ChatColor.getByChar(text.charAt(index + colorCharOffset));
                if (color != null) {
                    result.insert(insertIndex, color);
                    if (color.isColor() || color.equals(ChatColor.RESET)) {
                        break;
                    }
                }
            }
        }

        return result.toString();
    }

    /**
     * Applies ChatFormatter2.process first and then replaceMatches. The order decides which text
     * the pattern sees.
     */
    public static String unescapeLegacy(String text) {
        return replaceMatches(ChatFormatter2.process(text));
    }

    /**
     * Applies ChatFormatter2.format first and then translateHexColors on its output.
     */
    public static String decodeAndTranslate(String text) {
        return translateHexColors(ChatFormatter2.format(text));
    }

    /**
     * Returns the fallback only when extractLastColors found no codes at all.
     */
    public static String colorOrDefault(String text, String fallback) {
        String colors = extractLastColors(text);
        return colors.isEmpty() ? fallback : colors;
    }

    /**
     * Strips in both directions through stripSpecial.
     */
    public static String stripAllSpaces(String text) {
        return stripSpecial(text, StripMode.BOTH);
    }

    /**
     * Trims the text, then removes spaces that sit among codes at the start and/or end. Text
     * containing neither callSite1 nor callSite2 string is only trimmed. For BOTH, the leading
     * pass output becomes the input of the trailing pass. The trailing pass builds its output
     * backward, and it is reversed at the end.
     */
    public static String stripSpecial(String text, StripMode mode) {
        String trimmed = text.trim();
        if (trimmed.contains(callSite1(minIntBit, keyLongC ^ keyLongD)) || trimmed.contains(callSite2(hexMaskC & allBits, keyLongJ))) {
            char[] chars = trimmed.toCharArray();
            StringBuilder builder = new StringBuilder(chars.length);
            char current;
            int index;
            int rest;
            if (mode == StripMode.BOTH || mode == StripMode.LEADING) {
                label76:
                for (index = startIndex; index < chars.length; ++index) {
                    current = chars[index];
                    switch (current) {
                        case ' ':
                            break;
                        case '&':
                        case '\u00a7':
                            builder.append(current);
                            // This guard keeps a prefix that sits at the position tested here from
                            // reading past the array end.
                            if (index != chars.length - zeroIndex) {
                                builder.append(chars[index + nextOffset]);
                            }

                            ++index;
                            break;
                        default:
                            for (rest = index; rest < chars.length; ++rest) {
                                builder.append(chars[rest]);
                            }
                            break label76;
                    }
                }

                // The leading result replaces chars so the trailing pass works on it. The builder
                // is then emptied for reuse.
                chars = builder.toString().toCharArray();
                builder.delete(zeroCount, builder.length());
            }

            // Trailing pass. It works like the leading pass mirrored, appending characters in
            // reverse order. A prefix is paired with the character before it.
            if (mode == StripMode.BOTH || mode == StripMode.TRAILING) {
                label51:
                for (index = chars.length - trimCount; index >= 0; --index) {
                    current = chars[index];
                    switch (current) {
                        case ' ':
                            break;
                        case '&':
                        case '\u00a7':
                            builder.append(current);
                            if (index != 0) {
                                builder.append(chars[index - indexShiftA]);
                            }

                            --index;
                            break;
                        default:
                            // A character found in the callSite3 string is kept as a pair with the
                            // prefix before it, when that prefix is sectionChar or resetCodeA. The
                            // scan then continues past both.
                            if (index != 0 && callSite3(hyphenFlag, keyLongG ^ keyLongE).indexOf(current) != zeroValue) {
                                char previous = chars[index - indexShiftB];
                                if (previous == sectionChar || previous == resetCodeA) {
                                    builder.append(current).append(previous);
                                    --index;
                                    break;
                                }
                            }

                            for (rest = index; rest >= 0; --rest) {
                                builder.append(chars[rest]);
                            }
                            break label51;
                    }
                }
            }

            // LEADING mode returns the leading result directly, since the builder was cleared
            // after that pass. The other modes reverse the trailing pass output back into reading
            // order.
            return mode == StripMode.LEADING ? new String(chars) : builder.reverse().toString();
        } else {
            return trimmed;
        }
    }

    private static String replaceMatches(String text) {
        // Replaces every pattern match with the callSite5 string. Null and empty input is returned
        // as is. replaceAll gives $ and backslash in the replacement their group-reference
        // meaning.
        return text != null && !text.isEmpty() ? colorCodePattern.matcher(text).replaceAll(callSite5(trailingMask, keyLongA ^ keyLongB)) : text;
    }

    // Looked up by name from the call site bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Both XORs undo the key mixing before the key bytes are built.
        key ^= 51L;
        key ^= 0xa41946b98d2fdf9aL;
        // Each entry is decrypted at most once on the success path, and later calls return the
        // cached string. Entry order follows the index, so indexes must stay below the size of
        // both tables.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderD.unmask("", (byte)62, 67));
            }

            // The key is packed big-endian. Byte 0 is the top eight bits, and byte i is taken by
            // shifting left 8*i and then right 56. For example, key 0x0102030405060708 yields
            // bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (key << 8 * i >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero eight-byte IV. The Base64 text of
            // the entry is decoded, decrypted and read as UTF-8.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    /**
     * Fills encodedStrings from helper calls. Any Throwable, checked or not, leaves through
     * rethrow without being wrapped, so the static initializer fails with the original exception.
     */
    private static void initStrings() {
        try {
            keyLongL = -7911766802683562450L;
            long key = keyLongL;
            key ^= 0xa41946b98d2fdf9aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            int index;
            for (index = 1; index < 8; ++index) {
                keyBytes[index] = (byte) ((int) (key << 8 * index >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            for (index = 0; index < "\\".length(); ++index) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = StringTableJ.unscramble("", (byte)57, 70);
                        encodedStrings[1] = StringDecoderE.decode("", (byte)57, 68);
                        encodedStrings[2] = StringDecoder9.decipher("", (byte)57, 69);
                        encodedStrings[3] = MessageStringDecrypter.decode("", (byte)57, 68);
                        encodedStrings[4] = StringDecoderH2.decode("", (byte)57, 68);
                        encodedStrings[5] = StringDecoderEight.reveal("", (byte)57, 66);
                        encodedStrings[6] = TextDecoder17.decode("", (byte)57, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder.unmask("", (byte)57, 67);
                        encodedStrings[1] = StringDecoder12.unscramble("", (byte)57, 70);
                        encodedStrings[2] = StringDecoderE.unmask("", (byte)57, 67);
                        encodedStrings[3] = StringDecoder7.reveal("", (byte)57, 66);
                        encodedStrings[4] = CipherTextDecoder.decipher("", (byte)57, 69);
                        encodedStrings[5] = StringTableJ.decipher("", (byte)57, 69);
                        encodedStrings[6] = StringDecoderB.reveal("", (byte)57, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderD.decode("", (byte)57, 68);
                        break;
                    case 3:
                    case 5:
                    default:
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder7.decode("", (byte)57, 68);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so checked exceptions pass without a
     * throws clause. The return type lets callers write throw rethrow(x) to end control flow for
     * the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0. The first call bootstraps a call site of type (int, long) returning String and
     * stores it, or stores the LinkageError. Later calls reuse the stored entry, so a link failure
     * is thrown again on every call. invokeExact needs exactly int and long arguments and a String
     * cast, or it throws WrongMethodTypeException.
     */
    private static String callSite0(int key, long seed) {
        CallSiteCache linked = ColorCodeUtil.CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = ColorCodeUtil.CallSiteCache.keep(0, ColorCodeUtil.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = ColorCodeUtil.CallSiteCache.keep(0, null, error);
            }
        }

        Object site = linked.get();

        try {
            return (String) ((CallSite) site).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw ColorCodeUtil.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 1, shared by all callSite methods. It finds a static method of this class with the
     * bootstrapType signature. A ReflectiveOperationException is converted by failure and stored,
     * so the same error is thrown on later calls.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = ColorCodeUtil.CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = ColorCodeUtil.CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ColorCodeUtil.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = ColorCodeUtil.CallSiteCache.keep(1, null, ColorCodeUtil.CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = ColorCodeUtil.CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * The (Lookup, String, MethodType) returning Object shape that site passes as arguments.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The target type every call site must report. site compares it with the bootstrapped target's
     * type.
     */
    private static MethodType siteType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking and invocation as callSite0, but it uses cell 2.
     */
    private static String callSite1(int key, long seed) {
        CallSiteCache linked = ColorCodeUtil.CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = ColorCodeUtil.CallSiteCache.keep(2, ColorCodeUtil.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = ColorCodeUtil.CallSiteCache.keep(2, null, error);
            }
        }

        Object site = linked.get();

        try {
            return (String) ((CallSite) site).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw ColorCodeUtil.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking and invocation as callSite0, but it uses cell 3.
     */
    private static String callSite2(int key, long seed) {
        CallSiteCache linked = ColorCodeUtil.CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = ColorCodeUtil.CallSiteCache.keep(3, ColorCodeUtil.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = ColorCodeUtil.CallSiteCache.keep(3, null, error);
            }
        }

        Object site = linked.get();

        try {
            return (String) ((CallSite) site).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw ColorCodeUtil.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking and invocation as callSite0, but it uses cell 4.
     */
    private static String callSite3(int key, long seed) {
        CallSiteCache linked = ColorCodeUtil.CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = ColorCodeUtil.CallSiteCache.keep(4, ColorCodeUtil.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = ColorCodeUtil.CallSiteCache.keep(4, null, error);
            }
        }

        Object site = linked.get();

        try {
            return (String) ((CallSite) site).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw ColorCodeUtil.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking and invocation as callSite0, but it uses cell 5.
     */
    private static String callSite4(int key, long seed) {
        CallSiteCache linked = ColorCodeUtil.CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = ColorCodeUtil.CallSiteCache.keep(5, ColorCodeUtil.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = ColorCodeUtil.CallSiteCache.keep(5, null, error);
            }
        }

        Object site = linked.get();

        try {
            return (String) ((CallSite) site).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw ColorCodeUtil.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking and invocation as callSite0, but it uses cell 6.
     */
    private static String callSite5(int key, long seed) {
        CallSiteCache linked = ColorCodeUtil.CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = ColorCodeUtil.CallSiteCache.keep(6, ColorCodeUtil.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = ColorCodeUtil.CallSiteCache.keep(6, null, error);
            }
        }

        Object site = linked.get();

        try {
            return (String) ((CallSite) site).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw ColorCodeUtil.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking and invocation as callSite0, but it uses cell 7.
     */
    private static String callSite6(int key, long seed) {
        CallSiteCache linked = ColorCodeUtil.CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = ColorCodeUtil.CallSiteCache.keep(7, ColorCodeUtil.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = ColorCodeUtil.CallSiteCache.keep(7, null, error);
            }
        }

        Object site = linked.get();

        try {
            return (String) ((CallSite) site).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw ColorCodeUtil.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Holds one link result per cell: either a value or the LinkageError that linking produced.
     * Cell 1 holds the bootstrap handle, and the other cells hold call sites.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(8);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first store into an empty cell win. Threads that lose
            // the race get the winner's entry from the following get.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown every time, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals the MethodType in
         * arguments[2]. Errors propagate unchanged, and any other Throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return made;
                    }
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters, the first a Lookup. Its result goes
         * through MethodHandles.identity for the class in arguments[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps reflective failures to the matching linkage errors and keeps the cause. An existing
         * LinkageError cause is returned directly. The checks run in order and later matches
         * overwrite earlier ones, so NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                Object error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                ((LinkageError) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return (LinkageError) error;
            }
        }

        /**
         * The same unchecked rethrow as rethrow, used to pass target exceptions out of the
         * callSite methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
