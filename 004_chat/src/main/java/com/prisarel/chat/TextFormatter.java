/*
 * Static helpers format text for display: numbered placeholder templates, joins, replacements
 * ignoring case, capitalisation, hex codes, decimal formats and plain or coloured progress bars.
 * Fixed parts such as separators, patterns and bar pieces are not literals; each comes from a
 * linkedStringN helper that, on first use, links a CallSite through the bootstrap method and calls
 * it with an int and a long taken from the static fields. CallSiteLinker keeps each linked site,
 * or its LinkageError, in one of seventeen atomic cells, so linking happens once and later calls
 * reuse or rethrow it. Method a Base64-decodes and decrypts one entry of cipherTexts with a key
 * derived from its long argument and caches the result in plainCache. The static initializer must
 * run in order: constants first, then the two arrays, then initCipherTexts, then the DecimalFormat
 * cache and the default format.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Utility class for formatting text, numbers, and handling general-purpose
 * string operations.
 */
public class TextFormatter {

    /**
     * The static block fills these fields once and nothing else in the class changes them. The int
     * fields are indices, thresholds, offsets or character codes, and many long fields come in
     * pairs that callers XOR together before passing them as the key of a linkedStringN call.
     */
    private static long delimiterMask;
    private static long barPrefixMask;
    private static int joinStart;
    private static int placeholderOffset;
    private static int errorPrefixCode;
    private static int joinMaskCode;
    /**
     * Shared by format2 and formatLong. Its pattern comes from linkedString0, and the one-argument
     * DecimalFormat constructor uses the default formatting locale's symbols.
     */
    private static final DecimalFormat decimalFormat;
    private static int joinZeroMask;
    private static long barSuffixKey;
    private static long errorPrefixKey;
    private static int barSeparatorCode;
    private static long placeholderSuffixKey;
    private static int formatLoopStart;
    /**
     * Slot k holds the format that createFormat built for k + formatDigitsBase repeats;
     * formatFixed maps a request to slot decimals - formatStartIndex.
     */
    private static final DecimalFormat[] formatCache;
    private static int cipherTextCount;
    /**
     * Base64 input for method a, filled by initCipherTexts during class setup and indexed by the
     * same idx as plainCache.
     */
    private static String[] cipherTexts;
    private static int largeChar;
    private static int decimalPatternCode;
    private static int hexPrefixCode;
    private static long delimiterKey;
    private static long joinKey;
    private static int partThreshold;
    private static int splitStart;
    private static int partialBlockCode;
    private static int halfChar;
    private static long patternSuffixKey;
    private static int formatCacheSize;
    private static int plainCacheSize;
    private static int patternMask = Integer.reverse(0);
    private static int joinMaskSuffix;
    private static int firstCharIndex;
    private static double partScale;
    private static int firstCharSource;
    private static int barWidthPrefix;
    private static int fullChar;
    private static int patternSuffix;
    private static int emptyBarLength;
    private static long hexSuffixKey;
    private static int barWidth;
    private static long splitKey;
    private static int maskBarScale;
    private static int placeholderMaskCode;
    private static int closeBraceChar;
    private static long barWidthKey;
    private static int joinPrefixKey;
    private static long patternPrefixKey2;
    private static long decimalPatternKey;
    private static int openBraceChar;
    /**
     * Written in initCipherTexts before the key is derived from it, so it holds its value only
     * once the class has been initialized.
     */
    private static long keySeed;
    private static int placeholderScanStart;
    private static long barFillKey;
    private static int replaceStart;
    /**
     * Lazily filled results of method a. A null slot means its entry has not been decrypted yet.
     */
    private static String[] plainCache;
    private static int wordSplitMask;
    private static int barSuffixCode;
    private static long placeholderMaskKey;
    private static int formatStartIndex;
    private static int delimiterCode;
    private static long patternKey = Long.reverse(4384692461381976226L);
    private static int smallChar;
    private static int maskCue;
    private static int formatDigitsBase;
    private static int placeholderPrefixKey;
    private static int minPlaceholderLen;
    private static int spChar;
    private static long barFillMask;
    private static long hexPrefixKey;
    private static long barPrefixKey;
    private static int repeatStartIndex;
    private static int closeSearchOffset;
    private static long emptyBarKey;
    private static int notfound;
    private static int mask10;
    private static int joinPrefixCode;
    private static long barSeparatorKey;
    private static long patternPrefixKey = Long.reverse(432345564227567616L);
    private static int barPrefixCode;

    // Values are stored rotated or bit-reversed
    static {
        // In the form x >>> n | x << ~n + 1, the term ~n + 1 equals -n in two's complement, and
        // Java masks int shift distances to their low five bits, so each such line rotates x right
        // by n mod 32. The trailing & ~0 leaves the value unchanged.
        patternSuffix = 16 >>> 4 | 16 << ~4 + 1;
        patternPrefixKey2 = Long.reverse(4384692461381976226L);
        patternSuffixKey = Long.reverse(432345564227567616L);
        formatLoopStart = Integer.reverse(0);
        formatDigitsBase = 524288 >>> 115 | 524288 << ~115 + 1;
        firstCharIndex = Integer.reverse(0);
        firstCharSource = (0 >>> 66 | 0 << -66) & ~0;
        delimiterCode = (512 >>> 136 | 512 << -136) & ~0;
        delimiterKey = Long.reverse(4384692461381976226L);
        delimiterMask = Long.reverse(432345564227567616L);
        splitStart = (0 >>> 22 | 0 << ~22 + 1) & ~0;
        joinPrefixCode = Integer.reverse(-1073741824);
        joinPrefixKey = Integer.reverse(-1);
        splitKey = Long.reverse(4240577273306120354L);
        placeholderScanStart = 0 >>> 82 | 0 << ~82 + 1;
        openBraceChar = (4030464 >>> 207 | 4030464 << ~207 + 1) & ~0;
        closeSearchOffset = 256 >>> 232 | 256 << -232;
        closeBraceChar = (256000 >>> 203 | 256000 << -203) & ~0;
        minPlaceholderLen = 67108864 >>> 185 | 67108864 << ~185 + 1;
        placeholderOffset = Integer.reverse(Integer.MIN_VALUE);
        errorPrefixCode = Integer.reverse(536870912);
        errorPrefixKey = Long.reverse(4240577273306120354L);
        placeholderPrefixKey = 1310720 >>> 178 | 1310720 << -178;
        placeholderSuffixKey = Long.reverse(4240577273306120354L);
        placeholderMaskCode = Integer.reverse(1610612736);
        wordSplitMask = (-1 >>> 77 | -1 << -77) & ~0;
        placeholderMaskKey = Long.reverse(4240577273306120354L);
        hexPrefixCode = (7168 >>> 138 | 7168 << -138) & ~0;
        hexPrefixKey = Long.reverse(4384692461381976226L);
        hexSuffixKey = Long.reverse(432345564227567616L);
        emptyBarLength = (32768 >>> 236 | 32768 << ~236 + 1) & ~0;
        emptyBarKey = Long.reverse(4240577273306120354L);
        repeatStartIndex = 0 >>> 29 | 0 << ~29 + 1;
        replaceStart = Integer.reverse(0);
        notfound = (-1 >>> 86 | -1 << ~86 + 1) & ~0;
        joinStart = Integer.reverse(0);
        joinZeroMask = Integer.reverse(Integer.MIN_VALUE);
        joinMaskCode = Integer.reverse(-1879048192);
        joinMaskSuffix = (-1 >>> 37 | -1 << ~37 + 1) & ~0;
        joinKey = Long.reverse(4240577273306120354L);
        formatStartIndex = Integer.MIN_VALUE >>> 95 | Integer.MIN_VALUE << ~95 + 1;
        barWidth = (160 >>> 67 | 160 << ~67 + 1) & ~0;
        barWidthPrefix = 655360 >>> 144 | 655360 << -144;
        barWidthKey = Long.reverse(4240577273306120354L);
        barPrefixCode = Integer.reverse(-805306368);
        barPrefixKey = Long.reverse(4384692461381976226L);
        barPrefixMask = Long.reverse(432345564227567616L);
        barSuffixCode = Integer.reverse(805306368);
        barSuffixKey = Long.reverse(4240577273306120354L);
        partScale = Double.longBitsToDouble(Long.reverse(39426L));
        partThreshold = 167772160 >>> 87 | 167772160 << ~87 + 1;
        largeChar = Integer.reverse(-2046820352);
        mask10 = (2621440 >>> 112 | 2621440 << -112) & ~0;
        smallChar = Integer.reverse(1275068416);
        maskCue = 960 >>> 100 | 960 << ~100 + 1;
        spChar = 108 >>> 33 | 108 << ~33 + 1;
        maskBarScale = 20480 >>> 40 | 20480 << -40;
        halfChar = Integer.reverse(-973078528);
        fullChar = Integer.reverse(738197504);
        partialBlockCode = 26624 >>> 171 | 26624 << -171;
        barFillKey = Long.reverse(4384692461381976226L);
        barFillMask = Long.reverse(432345564227567616L);
        barSeparatorCode = (7340032 >>> 179 | 7340032 << ~179 + 1) & ~0;
        barSeparatorKey = Long.reverse(4240577273306120354L);
        plainCacheSize = Integer.reverse(134217728);
        cipherTextCount = Integer.reverse(134217728);
        formatCacheSize = 5120 >>> 234 | 5120 << -234;
        decimalPatternCode = Integer.reverse(-268435456);
        decimalPatternKey = Long.reverse(4240577273306120354L);
        // Both arrays must exist before initCipherTexts writes into cipherTexts and before any
        // call to method a reads from plainCache.
        plainCache = new String[plainCacheSize];
        cipherTexts = new String[cipherTextCount];
        // An exception here is rethrown unchanged by rethrow, so class initialization fails and
        // every later use of TextFormatter fails with it.
        initCipherTexts();
        // This must follow the assignments above, because createFormat reads patternSuffix,
        // patternPrefixKey2 and patternSuffixKey, which this block sets.
        formatCache = createFormats(formatCacheSize);
        // Assigned last, so format2 and formatLong can only run after every other field here is in
        // place.
        decimalFormat = new DecimalFormat(linkedString0(decimalPatternCode, decimalPatternKey));
    }

    /**
     * Formats a value using the default pattern.
     *
     * @param value The value to format.
     * @return The formatted string.
     */
    public static String format2(double value) {
        // The double is formatted with the shared default pattern, so rounding follows that
        // DecimalFormat's rounding mode.
        return decimalFormat.format(value);
    }

    // Builds a format whose pattern repeats its second part the given number of times
    private static DecimalFormat createFormat(int decimals) {
        // Locale.ENGLISH fixes the decimal and grouping symbols, so the output does not change
        // with the JVM default locale. If decimals is zero or negative, repeat returns its
        // fallback string and the pattern ends with that fallback.
        return new DecimalFormat(
                linkedString1(patternMask, patternKey ^ patternPrefixKey) + repeat(linkedString2(patternSuffix, patternPrefixKey2 ^ patternSuffixKey), decimals),
                DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    /**
     * Formats a template string with positional placeholders.
     *
     * <p>Placeholders use the syntax <pre>{index}</pre> and are replaced with the
     * corresponding argument value. If the arguments are null/empty, the original
     * template is returned; an index that cannot be parsed is rejected.</p>
     *
     * @param template The template string containing placeholders.
     * @param args The arguments to replace the placeholders.
     * @return The formatted string.
     */
    public static String formatTemplate(String template, Object... args) {
        // Returns before template is touched, so a null template comes back unchanged when there
        // are no arguments but throws on length() otherwise.
        if (args == null || args.length <= 0) {
            return template;
        }

        // Presizing to the template length avoids regrowth when substitutions are about as long as
        // the placeholders they replace.
        int length = template.length();
        StringBuilder result = new StringBuilder(length);

        // The label lets a successful substitution skip past the closing character with continue
        // outer. Breaking out of the literal block instead copies the current character and
        // scanning resumes at the next one.
        outer:
        for (int i = placeholderScanStart; i < length; i++) {
            char c = template.charAt(i);
            literal:
            {
                // Only an opening character starts a placeholder scan. Every other character falls
                // through to the append below.
                if (c == openBraceChar) {
                    // Look for closing brace
                    for (int j = i + closeSearchOffset; j < length; j++) {
                        // The inner scan ends at the first closing character. Before that, every
                        // character must pass NumberFormats.isSymbolChar or the opening character
                        // is treated as plain text.
                        char next = template.charAt(j);
                        if (next == closeBraceChar) {
                            // A closing character found too soon after the opening one is not a
                            // placeholder. The break below then copies the opening character as
                            // text.
                            if (j - i >= minPlaceholderLen) {
                                // The index text lies between i + placeholderOffset and j, both
                                // inside the delimiters. For example, with the opening character
                                // at 3 and the closing one at 7, the characters from 3 +
                                // placeholderOffset up to 6 are parsed.
                                String indexStr = template.substring(i + placeholderOffset, j);
                                // A null result means the index could not be parsed. The exception
                                // message then joins three fixed pieces with the bad index text,
                                // the whole template and the position i.
                                Integer index = NumberFormats.parseInteger(indexStr);
                                if (index == null) {
                                    throw new IllegalArgumentException(
                                            linkedString3(errorPrefixCode, errorPrefixKey)
                                                    + indexStr + linkedString4(placeholderPrefixKey, placeholderSuffixKey)
                                                    + template + linkedString5(placeholderMaskCode & wordSplitMask, placeholderMaskKey)
                                                    + i);
                                }
                                // An index at or past args.length is not substituted. The break
                                // below copies the placeholder text one character at a time.
                                if (index < args.length) {
                                    result.append(args[index]);
                                    // Setting i to the closing position makes the loop's i++
                                    // resume just after it, so the delimiters are not copied.
                                    i = j;
                                    continue outer;
                                }
                            }
                            // The closing character was found but no substitution was made, so the
                            // opening character is emitted as text and the scan restarts at i + 1.
                            break literal;
                        }
                        // A character outside the symbol set means this opening character does not
                        // start a placeholder, even if a closing one appears later.
                        if (!NumberFormats.isSymbolChar(next)) {
                            break literal;
                        }
                    }
                    // Unclosed placeholder: the rest is kept as it is
                    result.append(template.substring(i));
                    // Everything from i onward was already appended, so the outer loop must stop
                    // here or the tail would be copied twice.
                    break;
                }
            }
            // Reached for ordinary characters and for opening characters whose placeholder was
            // rejected.
            result.append(c);
        }

        return result.toString();
    }

    /**
     * Generates a hexadecimal string for a given code point.
     *
     * @param codePoint The code point to convert.
     * @return The hexadecimal string representation.
     */
    public static String hexCode(int codePoint) {
        // The prefix comes from linkedString6. Integer.toHexString treats negative values as
        // unsigned, so -1 gives eight F digits after the prefix.
        return linkedString6(hexPrefixCode, hexPrefixKey ^ hexSuffixKey) + Integer.toHexString(codePoint).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Runs once from the static block. It derives an eight-byte DES key spec from keySeed and
     * fills cipherTexts through helper decoders, so the Base64 entries are in place before method
     * a reads them.
     */
    private static void initCipherTexts() {
        try {
            keySeed = 4972396476118440764L;
            // The working key is keySeed XOR a fixed constant. Only its 64 bits are used, split
            // into eight bytes below.
            long key = keySeed ^ 0xf62f1721c5840ef3L;
            int cipherCount = 1;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{} , StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{} , StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The bytes are big-endian: byte 0 is the top byte and the loop moves each later byte
            // to the top before shifting down by 56. For 0x0102030405060708 this gives 01, 02 and
            // so on up to 08.
            keyBytes[0] = (byte)(int)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(int)(key << (i*8) >>> 56);
            }
            // The IV is eight zero bytes, the same IV that method a uses.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The switch selects which group of helper calls fills the slots. cipherCount sets how
            // many loop passes run.
            for (int i = 0; i < cipherCount; i++) {
                switch (i) {
                    case 0: {
                        // Each slot gets the return value of an external helper called with an
                        // empty string, a byte and an int. Method a later treats each filled slot
                        // as Base64 text.
                        cipherTexts[0] = StringDecoderC.unmask("" , (byte)28, 67);
                        cipherTexts[1] = MessageCodec.unscramble("" , (byte)28, 68);
                        cipherTexts[2] = StringDecoder13.restore("" , (byte)28, 70);
                        cipherTexts[3] = DescriptorCodec.unpack("" , (byte)28, 69);
                        cipherTexts[4] = StringDecoderC.unscramble("" , (byte)28, 68);
                        cipherTexts[5] = MessageFormatter.restore("" , (byte)28, 70);
                        cipherTexts[6] = StringDecoderC.decode("" , (byte)28, 65);
                        cipherTexts[7] = LabelCodec.unscramble("" , (byte)28, 68);
                        cipherTexts[8] = DescriptorCodec.decode("" , (byte)28, 65);
                        cipherTexts[9] = StringDecoderD.restore("" , (byte)28, 70);
                        cipherTexts[10] = ByteStringDecoder.unscramble("" , (byte)28, 68);
                        cipherTexts[11] = StringDecoder8.decrypt("" , (byte)28, 66);
                        cipherTexts[12] = StringDecoder2.decrypt("" , (byte)28, 66);
                        cipherTexts[13] = StringDecoderM.restore("" , (byte)28, 70);
                        cipherTexts[14] = StringDecoder5.decrypt("" , (byte)28, 66);
                        cipherTexts[15] = StringDecoder5.decode("" , (byte)28, 65);
                        break;
                    }
                    case 1: {
                        cipherTexts[0] = ErrorCodec.unpack("" , (byte)28, 69);
                        cipherTexts[1] = StringDecoderM.decode("" , (byte)28, 65);
                        cipherTexts[2] = StringDecoderB.decrypt("" , (byte)28, 66);
                        cipherTexts[3] = StringDecoder15.restore("" , (byte)28, 70);
                        cipherTexts[4] = StringDecoderF.restore("" , (byte)28, 70);
                        cipherTexts[5] = DescriptorDecoder.decrypt("" , (byte)28, 66);
                        cipherTexts[6] = LabelCodec.decode("" , (byte)28, 65);
                        cipherTexts[7] = StringDecoder15.restore("" , (byte)28, 70);
                        cipherTexts[8] = StringDecoderD.unpack("" , (byte)28, 69);
                        cipherTexts[9] = ErrorCodec.restore("" , (byte)28, 70);
                        cipherTexts[10] = ByteStringDecoder.unmask("" , (byte)28, 67);
                        cipherTexts[11] = StringDecoder15.unmask("" , (byte)28, 67);
                        cipherTexts[12] = DescriptorCodec.restore("" , (byte)28, 70);
                        cipherTexts[13] = StringDecoder4.decode("" , (byte)28, 65);
                        cipherTexts[14] = DescriptorDecoder.restore("" , (byte)28, 70);
                        cipherTexts[15] = StringDecoder.unmask("" , (byte)28, 67);
                        break;
                    }
                    case 2: {
                        cipherTexts[0] = StringDecoder1.unmask("" , (byte)28, 67);
                        break;
                    }
                    case 4: {
                        cipherTexts[0] = DescriptorCodec.unscramble("" , (byte)28, 68);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            // rethrow passes the original Throwable on unchanged, checked or not, instead of
            // wrapping it.
            throw rethrow(e);
        }
    }

    /**
     * Joins multiple strings with a separator.
     *
     * @param args The strings to join.
     * @return The joined string.
     */
    public static String joinWithSeparator(String... args) {
        // An empty args array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = joinStart; i < args.length; i++) {
            sb.append(args[i]);
            // The separator from linkedString7 goes after every element except the one at index
            // args.length - joinZeroMask. A null element is appended as the text null.
            if (i != args.length - joinZeroMask) {
                sb.append(linkedString7(joinMaskCode & joinMaskSuffix, joinKey));
            }
        }
        return sb.toString();
    }

    /**
     * Creates a simple progress bar with custom fill string.
     *
     * @param val   Current value
     * @param max   Maximum value
     * @param len   Length of the progress bar
     * @param fill  The string repeated for both portions of the bar
     * @return Formatted progress bar string
     */
    public static String progressBar(double val, double max, int len, String fill) {
        // The product is truncated toward zero. With val 3, max 10 and len 20 it gives 6, so six
        // fills come before the separator and fourteen after it. A max of 0 turns the quotient
        // into infinity or NaN, which the int cast maps to Integer.MAX_VALUE or 0.
        int processedLen = (int) ((val * len) / max);
        // If val exceeds max, processedLen passes len and the second repeat gets a negative count,
        // so it returns repeat's fallback string instead.
        return linkedString8(barPrefixCode, barPrefixKey ^ barPrefixMask) + 
               repeat(fill, processedLen) + 
               linkedString9(barSuffixCode, barSuffixKey) + 
               repeat(fill, len - processedLen);
    }

    /**
     * Formats a double value with the format built for the given size.
     * <p>
     * Common <pre>DecimalFormat</pre> instances are cached; other sizes
     * get a new instance each call.
     *
     * @param value Value to format
     * @param decimals Size of the format
     * @return Formatted string
     */
    public static String formatFixed(double value, int decimals) {
        // The cache is used only when decimals is at least formatStartIndex and below
        // formatCache.length. Any other request builds a fresh DecimalFormat that is not stored.
        DecimalFormat format = formatCache.length <= decimals || decimals < formatStartIndex ?
                createFormat(decimals) :
                formatCache[decimals - formatStartIndex];
        return format.format(value);
    }

    /**
     * Capitalizes the first letter of a string.
     *
     * @param string The input string.
     * @return The capitalized string.
     */
    public static String capitalize(String string) {
        // An empty string is returned as is. A null string throws here.
        if (string.isEmpty()) {
            return string;
        }
        char[] chars = string.toCharArray();
        // The char array is a copy, so the argument string is left unchanged.
        // Character.toUpperCase works on one UTF-16 unit, so a leading surrogate pair is not
        // changed.
        chars[firstCharIndex] = Character.toUpperCase(chars[firstCharSource]);
        return new String(chars);
    }

    private static DecimalFormat[] createFormats(int maxDecimals) {
        // Slot i gets a format with i + formatDigitsBase repeats of the pattern suffix, which
        // formatFixed relies on when it maps a request to a slot.
        DecimalFormat[] formats = new DecimalFormat[maxDecimals];

        for (int i = formatLoopStart; i < maxDecimals; i++) {
            int digits = i + formatDigitsBase;
            formats[i] = createFormat(digits);
        }

        return formats;
    }


    /**
     * Capitalizes the first letter of each part of a string.
     * <p>
     * The rest of the characters in each part are left unchanged.
     *
     * @param string String to capitalize
     * @return String with the first letter of each part capitalized
     */
    public static String capitalizeWords(String string) {
        if (string.isEmpty()) {
            return string;
        }
        // String.split treats the linkedString12 result as a regular expression and drops trailing
        // empty strings.
        String[] parts = string.split(linkedString12(delimiterCode, delimiterKey ^ delimiterMask));
        // Possible when the input contains only delimiters, because split then drops every empty
        // piece.
        if (parts.length == 0) {
            return string;
        }
        for (int i = splitStart; i < parts.length; i++) {
            parts[i] = capitalize(parts[i]);
        }
        // Pieces are joined with linkedString13, which may differ from the split expression, so
        // the delimiters in the output need not match the input.
        return String.join(linkedString13(joinPrefixCode & joinPrefixKey, splitKey), parts);
    }

    /**
     * Case-insensitive string replacement using StringBuilder.
     * Preserves the case of non-matched parts of the string while replacing matched parts.
     *
     * @param string    Source string to search in
     * @param target    String to find (case-insensitive)
     * @param replacement String to replace with (case-sensitive)
     * @return String with replacements made, preserving original case except where replaced
     */
    public static String replaceIgnoreCase(String string, String target, String replacement) {
        // Both strings are lowercased with the default locale, and matching is done on these
        // copies. The builder keeps the original text, so unmatched parts keep their case.
        String sLower = string.toLowerCase();
        String tLower = target.toLowerCase();
        // Checked after lowercasing. An empty target would match at every position, so the source
        // is returned unchanged instead.
        if (tLower.isEmpty()) return string;
        int start = replaceStart;
        StringBuilder result = new StringBuilder(string);

        int idx;
        // shift is the total change in length from earlier replacements. For "Foo foo", target FOO
        // and replacement x, the first match at 0 makes shift -2, so the second match at 4 is
        // replaced at 2 and the result is "x x".
        int shift = 0;
        // Each search starts at the end of the previous match, so matches never overlap.
        while ((idx = sLower.indexOf(tLower, start)) != notfound) {
            // Positions in the result move by the length difference of earlier replacements
            result.replace(idx + shift, idx + shift + tLower.length(), replacement);
            shift += replacement.length() - tLower.length();
            // tLower is never empty here, so Math.max only guarantees the search moves forward.
            start = idx + Math.max(tLower.length(), 1);
        }

        return result.toString();
    }

    /**
     * Decrypts a text at the given index.
     *
     * @param idx   Index of the text to decrypt.
     * @param key   Key to use for decryption.
     * @return      Decrypted text.
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    private static String a(int idx, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The cipher key is the argument XOR two fixed constants. Callers must pass the key that
        // matches the one used to encrypt entry idx.
        long lk = key ^ 0x60L ^ 0xf62f1721c5840ef3L;
        // Only the first call for an index decrypts. Later calls return the cached string.
        if ((plainCache[idx]) == null) {
            Cipher c;
            SecretKeyFactory skf;
            try {
                // A failure to create the cipher or key factory becomes a RuntimeException whose
                // message comes from an external helper. Failures in the steps after this
                // propagate as the declared checked exceptions.
                c = Cipher.getInstance(new String(new byte[]{} , StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{} , StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(DescriptorCodec.unscramble("" , (byte)75, 68));
            }
            // The key bytes are unpacked big-endian, the same way initCipherTexts unpacks its key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(int)(lk >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(int)(lk << (i*8) >>> 56);
            }
            // Like initCipherTexts, this uses an all-zero eight-byte IV.
            c.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted and read as UTF-8. Bad Base64 throws
            // IllegalArgumentException, and a wrong key usually fails with BadPaddingException.
            plainCache[idx] = new String(c.doFinal(Base64.getDecoder().decode(cipherTexts[idx])), StandardCharsets.UTF_8);
        }
        return plainCache[idx];
    }

    /**
     * Creates a colored progress bar with threshold-based coloring.
     *
     * @param val       Current value
     * @param max       Maximum value
     * @param len       Length of the progress bar
     * @param fill      The string repeated for both portions of the bar
     * @return Formatted colored progress bar string
     */
    public static String coloredProgressBar(double val, double max, int len, String fill) {
        // The percentage is truncated toward zero before the thresholds are compared.
        int percent = (int) ((val * partScale) / max);
        int color;

        // The thresholds are tested in this order, and the first one at or above percent picks the
        // colour. A percent above every threshold uses fullChar.
        if (percent <= partThreshold) {
            color = largeChar;
        } else if (percent <= mask10) {
            color = smallChar;
        } else if (percent <= maskCue) {
            color = spChar;
        } else if (percent <= maskBarScale) {
            color = halfChar;
        } else {
            color = fullChar;
        }

        // Computed the same way as in progressBar, with the same truncation and overflow
        // behaviour.
        int processedLen = (int) ((val * len) / max);
        // The colour code is cast to char, which keeps its low sixteen bits, and placed right
        // after the prefix from linkedString14.
        return linkedString14(partialBlockCode, barFillKey ^ barFillMask) +
                (char) color +
                repeat(fill, processedLen) +
                linkedString15(barSeparatorCode, barSeparatorKey) +
                repeat(fill, len - processedLen);
    }

    /**
     * Repeats a string a specified number of times.
     *
     * <p>If the number of times is less than or equal to zero, this method
     * returns a fixed fallback string.</p>
     *
     * @param string the string to repeat
     * @param times the number of times to repeat the string
     * @return the resulting string
     */
    public static String repeat(String string, int times) {
        // Any count of zero or less, negative results from callers included, gives the
        // linkedString10 string instead of an empty one.
        if (times <= 0) return linkedString10(emptyBarLength, emptyBarKey);
        int length = string.length();
        char[] result = new char[length * times];
        char[] chars = string.toCharArray();
        // Each output position copies the input character at i modulo the input length, so "ab"
        // with 3 gives "ababab". An empty input makes the result array empty, so the loop never
        // runs and no modulo by zero happens.
        for (int i = repeatStartIndex; i < result.length; i++) {
            result[i] = chars[i % length];
        }
        return new String(result);
    }

    /**
     * Bootstrap for every linkedStringN call site. It finds a static method of this class by a
     * name built from bytes and a descriptor from an external helper, adapts it to the requested
     * type, and wraps it in a MutableCallSite.
     */
    private static Object bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        try {
            // The descriptor string is resolved with this class's loader, so any types it names
            // must be visible to that loader.
            MethodHandle target = caller.findStatic(TextFormatter.class, new String(new byte[]{97} , StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder15.restore("" , (byte)12, 70), TextFormatter.class.getClassLoader()));
            // asType adapts the target to the (int, long) to String type each caller passes, so
            // the type check in CallSiteLinker.site succeeds.
            return new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            // The exception message joins fixed pieces with the call-site name and type, and the
            // original exception is kept as the cause.
            throw new RuntimeException(StringDecoder16.decode("" , (byte)12, 65) + name + DescriptorDecoder.unpack("" , (byte)12, 69) + type.toString(), e);
        }
    }

    /**
     * Creates a simple progress bar with the default width and fill.
     *
     * @param value    Current value
     * @param max      Maximum value
     * @return The formatted progress bar.
     */
    public static String defaultProgressBar(double value, double max) {
        // The default bar width is barWidth and the fill is the string from linkedString11.
        return progressBar(value, max, barWidth, linkedString11(barWidthPrefix, barWidthKey));
    }

    /**
     * Formats a long value using the default pattern.
     *
     * @param value The value to format.
     * @return The formatted string.
     */
    public static String formatLong(long value) {
        // The long overload of DecimalFormat.format is used, so large values keep every digit
        // instead of going through double.
        return decimalFormat.format(value);
    }

    /**
     * Cell 0 holds this method's call site. All linkedStringN methods follow this pattern, and
     * each uses its own cell.
     */
    private static String linkedString0(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        // Only the first call, or calls racing with it, link the site. keep ensures that only one
        // result is stored.
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                // The three arguments match bootstrapType: a lookup for this class, a name and the
                // call type (int, long) to String.
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                // A linkage failure is stored too, so every later call rethrows the same error
                // instead of retrying.
                linked = CallSiteLinker.keep(0, null, error);
            }
        }

        try {
            // invokeExact requires the call type to match exactly. The (String) cast and the int
            // and long arguments make that type (int, long) to String.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle for the bootstrap method. It is shared by all linkedStringN methods
     * and resolved at most once.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                // The lookup asks for a static method of this class with bootstrapType's
                // signature.
                MethodHandle handle = MethodHandles.lookup().findStatic(TextFormatter.class, "", bootstrapType());
                linked = CallSiteLinker.keep(1, handle, null);
            } catch (ReflectiveOperationException error) {
                // CallSiteLinker.failure turns a reflection exception into the matching
                // LinkageError, so the stored error looks like a failed link.
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * The signature (Lookup, String, MethodType) returning Object, which bootstrap has and
     * bootstrapHandle looks up.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every linked call site must have. CallSiteLinker.site checks each new site's target
     * against it.
     */
    private static MethodType stringCallType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as linkedString0, using cell 2.
     */
    private static String linkedString1(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 3.
     */
    private static String linkedString2(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 4. formatTemplate uses its result to start its error
     * message.
     */
    private static String linkedString3(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 5.
     */
    private static String linkedString4(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 6.
     */
    private static String linkedString5(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 7. hexCode uses it for its prefix.
     */
    private static String linkedString6(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 8. joinWithSeparator uses it for the separator.
     */
    private static String linkedString7(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 9. progressBar uses it for the bar prefix.
     */
    private static String linkedString8(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 10. progressBar uses it between the two filled parts.
     */
    private static String linkedString9(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 11. repeat uses it for its fallback.
     */
    private static String linkedString10(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 12. defaultProgressBar uses it for its fill.
     */
    private static String linkedString11(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 13. capitalizeWords uses it for its split expression.
     */
    private static String linkedString12(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 14. capitalizeWords uses it for its join separator.
     */
    private static String linkedString13(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 15. coloredProgressBar uses it for its prefix.
     */
    private static String linkedString14(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 16, the last of the seventeen cells.
     */
    private static String linkedString15(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] arguments = new Object[]{MethodHandles.lookup(), "", stringCallType()};
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrap, arguments), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(16, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable leave without a throws clause. The
     * RuntimeException return type exists only so callers can write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the result of one linking step, either a value or the LinkageError that linking
     * produced.
     */
    private static final class CallSiteLinker {
        /**
         * Index 1 holds the bootstrap handle. Index 0 and indices 2 to 16 hold the call sites of
         * linkedString0 to linkedString15.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new holder only if the cell is still empty. The cell is read
         * back afterwards, so every racing caller gets the same holder.
         */
        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Applies the invokedynamic linking checks by hand. The bootstrap result must be a
         * CallSite, and its target type must equal the requested MethodType in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    // A mismatched type is rejected here, so invokeExact in the callers never sees
                    // a target of the wrong type.
                    if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return made;
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Errors pass through as they are, and any other Throwable is wrapped, as the JVM
                // does for a failing bootstrap method.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * For a bootstrap that returns a constant. It needs at least two parameters with a Lookup
         * first, and passes the result through an identity handle for the class in arguments[2],
         * so a value of the wrong type fails there.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object made = bootstrap.invokeWithArguments(arguments);
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(made);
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
         * Keeps an existing LinkageError cause. Otherwise it maps the exception to the closest
         * error type, and later checks override earlier ones, with IncompatibleClassChangeError as
         * the default.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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

                // The cause is the original cause when there is one, otherwise the reflection
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * The same unchecked-cast rethrow as the outer rethrow, used by the linkedStringN methods
         * so the invoked target's exceptions reach callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
