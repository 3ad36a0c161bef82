/*
 * Formats and inspects chat text that carries Bukkit color and style codes: it expands hex color
 * tags, strips codes, finds the codes still active at the end of a string, moves pending codes
 * past spaces and trims spaces around leading and trailing code pairs. The literals the methods
 * compare against are static fields set once in the static initializer. The regex and marker
 * strings come from small lookup methods that each build a call site on first use and cache it in
 * a slot of Linkage.cells. The static initializer must finish before any public method runs, since
 * colorPattern and every numeric field are set there.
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

public class ColorUtils {
    private static int thirdDigit;
    private static int trailingSection;
    private static int lowerX;
    private static int clearLength;
    private static int hexMarkerOffset;
    private static int hexTailLength;
    /**
     * Base64 ciphertexts filled by initCodes; a() reads one entry by index.
     */
    private static String[] encrypted;
    private static int leadingStart;
    private static int colorInsertIndex;
    private static long replacementMask;
    private static int upperXOffset;
    /**
     * Per-index cache of deciphered text; a null slot means a() has not yet deciphered that index.
     */
    private static String[] decrypted;
    /**
     * Compiled once in the static initializer and shared by expandTags and clearMatches, each of
     * which makes its own Matcher from it.
     */
    private static final Pattern colorPattern;
    private static long hexCharsMask;
    private static int codeOffset;
    private static int replacementIndex;
    private static int lastDigitOffset;
    private static int fifthSeparator;
    private static long patternMask;
    private static long patternKey;
    private static int indexMask;
    private static int hexStartOffset;
    private static int hexMinRemaining;
    private static int secondMarkerIndex;
    private static int lowerXOffset;
    private static int thirdSeparator;
    private static int hexMinIndex;
    /**
     * Base value that initCodes XORs with a fixed mask to get the 64-bit value whose eight bytes
     * form the cipher key.
     */
    private static long masterKey;
    private static long trailingCharsKey;
    private static long hexPrefixKey;
    private static int plainStart;
    private static int trailingCharsIndex;
    private static long hexCharsKey;
    private static long hexPrefixMask;
    private static int hexPrefixIndex;
    private static int lastIndexOffset;
    private static int colorCharOffset;
    private static int upperHexMarker;
    private static long secondMarkerKey;
    private static int hexSequenceLength;
    private static int hexCharsIndex;
    private static int hexNotFound;
    private static int sectionSign;
    private static int patternIndex;
    private static int hexDigitsStartOffset;
    private static long firstMarkerMask;
    private static long firstMarkerKey;
    private static int previousCharOffset;
    private static int secondDigit;
    private static int lowerHexMarker;
    private static int keepTrailingFlag;
    private static long replacementKey;
    private static int encryptedCount;
    private static int previousOffset;
    private static int firstDigit;
    private static int trailingAmpersand;
    private static int decryptedCount;
    private static int upperX;
    private static int firstMarkerIndex = Integer.reverse(0);
    private static int hexCheckOffset;
    private static int codeLengthOffset;
    private static int fourthSeparator;
    private static int hexMarkerSection;
    private static long secondMarkerMask;
    private static int lastCharOffset;
    private static int secondSeparator;
    private static int sixthDigit;
    private static int clearStart;
    private static int trailingNotFound;
    private static int fifthDigit;
    private static int trailingStartOffset;
    private static int codeGroup;
    private static int firstSeparator;
    private static int space;
    private static int nextCharOffset;
    private static int lastCharLimit;
    private static int fourthDigit;
    private static int plainSection;
    private static int bufferExtra;
    private static int hexInsertIndex;
    private static int digitSection;

    // Constants are kept in scrambled form and unscrambled when the class loads
    static {
        firstMarkerKey = Long.reverse(455970410063279063L);
        firstMarkerMask = Long.reverse(8214565720323784704L);
        secondMarkerIndex = Integer.reverse(Integer.MIN_VALUE);
        secondMarkerKey = Long.reverse(455970410063279063L);
        secondMarkerMask = Long.reverse(8214565720323784704L);
        leadingStart = 0 >>> 238 | 0 << -238;
        lastCharOffset = Integer.reverse(Integer.MIN_VALUE);
        nextCharOffset = Integer.reverse(Integer.MIN_VALUE);
        clearStart = Integer.reverse(0);
        trailingStartOffset = 33554432 >>> 153 | 33554432 << ~153 + 1;
        previousOffset = 2097152 >>> 53 | 2097152 << ~53 + 1;
        trailingCharsIndex = (1024 >>> 233 | 1024 << ~233 + 1) & ~0;
        indexMask = Integer.reverse(-1);
        trailingCharsKey = Long.reverse(8382305754235352023L);
        trailingNotFound = Integer.reverse(-1);
        previousCharOffset = Integer.reverse(Integer.MIN_VALUE);
        trailingAmpersand = Integer.reverse(1677721600);
        trailingSection = 1879048202 >>> 252 | 1879048202 << ~252 + 1;
        keepTrailingFlag = Integer.reverse(Integer.MIN_VALUE);
        plainStart = (0 >>> 232 | 0 << -232) & ~0;
        plainSection = Integer.reverse(-452984832);
        codeLengthOffset = 131072 >>> 145 | 131072 << -145;
        codeOffset = Integer.reverse(Integer.MIN_VALUE);
        lowerHexMarker = Integer.reverse(503316480);
        upperHexMarker = Integer.reverse(436207616);
        hexCheckOffset = 8192 >>> 109 | 8192 << -109;
        hexMinRemaining = Integer.reverse(-1342177280);
        hexSequenceLength = 1835008 >>> 241 | 1835008 << -241;
        space = 512 >>> 36 | 512 << -36;
        clearLength = 0 >>> 96 | 0 << -96;
        lastIndexOffset = 16384 >>> 110 | 16384 << ~110 + 1;
        sectionSign = 939524101 >>> 155 | 939524101 << ~155 + 1;
        lastCharLimit = (1 >>> 0 | 1 << -0) & ~0;
        hexMinIndex = Integer.reverse(805306368);
        hexMarkerOffset = Integer.reverse(805306368);
        hexMarkerSection = Integer.reverse(-452984832);
        lowerXOffset = Integer.reverse(-805306368);
        lowerX = 491520 >>> 204 | 491520 << -204;
        upperXOffset = (1476395008 >>> 251 | 1476395008 << ~251 + 1) & ~0;
        upperX = Integer.reverse(436207616);
        hexDigitsStartOffset = (5242880 >>> 19 | 5242880 << -19) & ~0;
        digitSection = Integer.reverse(-452984832);
        hexCharsIndex = (12288 >>> 172 | 12288 << -172) & ~0;
        hexCharsKey = Long.reverse(455970410063279063L);
        hexCharsMask = Long.reverse(8214565720323784704L);
        hexNotFound = Integer.reverse(-1);
        lastDigitOffset = Integer.reverse(Integer.MIN_VALUE);
        hexStartOffset = (12582912 >>> 116 | 12582912 << -116) & ~0;
        hexTailLength = 4096 >>> 43 | 4096 << -43;
        hexInsertIndex = 0 >>> 142 | 0 << ~142 + 1;
        colorCharOffset = 32768 >>> 79 | 32768 << -79;
        colorInsertIndex = Integer.reverse(0);
        bufferExtra = Integer.reverse(67108864);
        codeGroup = 8192 >>> 141 | 8192 << -141;
        hexPrefixIndex = Integer.reverse(536870912);
        hexPrefixKey = Long.reverse(455970410063279063L);
        hexPrefixMask = Long.reverse(8214565720323784704L);
        firstDigit = Integer.reverse(0);
        firstSeparator = Integer.reverse(-452984832);
        secondDigit = 524288 >>> 243 | 524288 << -243;
        secondSeparator = 350224384 >>> 181 | 350224384 << ~181 + 1;
        thirdDigit = 32768 >>> 46 | 32768 << -46;
        thirdSeparator = Integer.reverse(-452984832);
        fourthDigit = (3145728 >>> 180 | 3145728 << ~180 + 1) & ~0;
        fourthSeparator = Integer.reverse(-452984832);
        fifthDigit = 536870912 >>> 59 | 536870912 << -59;
        fifthSeparator = 1400897536 >>> 119 | 1400897536 << ~119 + 1;
        sixthDigit = Integer.reverse(-1610612736);
        replacementIndex = Integer.reverse(-1610612736);
        replacementKey = Long.reverse(455970410063279063L);
        replacementMask = Long.reverse(8214565720323784704L);
        decryptedCount = (112 >>> 68 | 112 << -68) & ~0;
        encryptedCount = Integer.reverse(-536870912);
        patternIndex = Integer.reverse(1610612736);
        patternKey = Long.reverse(455970410063279063L);
        patternMask = Long.reverse(8214565720323784704L);
        // Both arrays are sized from the counts just set and must exist before initCodes, which
        // writes into encrypted; decrypted starts all null, so a() deciphers each index on its
        // first request.
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        // Runs before the pattern is compiled, so encrypted is filled before any string lookup
        // happens.
        initCodes();
        // The pattern text comes from patternString with the paired key and mask XORed together;
        // this first call also links cell 0 of Linkage.cells, and a failure here aborts class
        // loading.
        colorPattern = Pattern.compile(patternString(patternIndex, patternKey ^ patternMask));
    }

    /**
     * Bootstrap for the lookup call sites: finds a static method of this class whose descriptor is
     * read through DescriptorDecoder, adapts it with asType to the requested type and returns it
     * inside a MutableCallSite. Any lookup or adaptation failure is wrapped in a RuntimeException
     * whose message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ColorUtils.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.unscramble("",
                    (byte) 84, 70), ColorUtils.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderG.decipher("",
                    (byte) 84, 67) + name + MessageTextDecoder.decipher("", (byte) 84, 67)
                    + type.toString(), e);
        }
    }

    /**
     * Derives an eight-byte key from masterKey, initialises a cipher in decrypt mode with that key
     * and an eight-byte IV, then fills slots of encrypted from helper decoders. Any throwable,
     * checked or not, leaves through rethrow unchanged, which aborts the static initializer.
     */
    private static void initCodes() {
        try {
            masterKey = -1455621521602524576L;
            long xk = masterKey ^ 0x4104c796d6f2a38eL;
            Cipher desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            // Packs xk big-endian: bytes[0] is the top eight bits, and bytes[i] shifts xk left by
            // i*8 before taking the top byte, so for i = 3 it keeps bits 39 to 32.
            bytes[0] = (byte) (xk >>> 56);
            for (int i = 1; i < bytes.length; i++) {
                bytes[i] = (byte) (xk << (i << 3) >>> 56);
            }
            desCipher.init(Cipher.DECRYPT_MODE,
                    factory.generateSecret(new DESKeySpec(bytes)),
                    new IvParameterSpec(new byte[8]));
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        // Case 0 stores entries at indexes 0 to 6, so encrypted must hold at least
                        // seven slots or this throws ArrayIndexOutOfBoundsException.
                        encrypted[0] = StringDecoderC.decode("", (byte) 90, 65);
                        encrypted[1] = StringDecoderG.decode("", (byte) 90, 65);
                        encrypted[2] = StringDecoder07.unscramble("", (byte) 90, 70);
                        encrypted[3] = StringDecoder14.decipher("", (byte) 90, 67);
                        encrypted[4] = AddressText.decipher("", (byte) 90, 67);
                        encrypted[5] = StringDecoder18Helper.unscramble("", (byte) 90, 70);
                        encrypted[6] = StringDecoder7Helper.unmask("", (byte) 90, 69);
                        break;
                    case 1:
                        encrypted[0] = StringDecoderM.decode("", (byte) 90, 65);
                        encrypted[1] = StringDecoderEHelper.decode("", (byte) 90, 65);
                        encrypted[2] = MessageTextDecoder.decrypt("", (byte) 90, 66);
                        encrypted[3] = AddressText.unscramble("", (byte) 90, 70);
                        encrypted[4] = StringDecoder20.decipher("", (byte) 90, 67);
                        encrypted[5] = StringDecoder15.decipher("", (byte) 90, 67);
                        encrypted[6] = StringDecoderS.decipher("", (byte) 90, 67);
                        break;
                    case 2:
                        encrypted[0] = StringDecoderEHelper.decipher("", (byte) 90, 67);
                        break;
                    case 4:
                        encrypted[0] = StringDecoderA.decrypt("", (byte) 90, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Lets checked exceptions from the cipher setup escape a method that declares none.
            throw rethrow(t);
        }
    }

    /**
     * Throws the given throwable with its type erased to the type parameter, so the compiler
     * treats it as unchecked; it never returns, and the RuntimeException return type lets callers
     * write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Deciphers and caches the string at index: xk is XORed with two fixed constants to form the
     * key, and a cached result in decrypted is returned without touching the cipher. On first use
     * the key bytes are packed as in initCodes, the Base64 entry from encrypted is decoded and
     * deciphered, and the UTF-8 text is stored; concurrent first calls may each decipher, and the
     * later store overwrites the earlier.
     */
    private static String a(int index, long xk) throws
            InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        // Set key
        xk ^= 0x4eL;
        xk ^= 0x4104c796d6f2a38eL;

        // index must lie within both decrypted and encrypted, or the array access throws
        // ArrayIndexOutOfBoundsException.
        if (ColorUtils.decrypted[index] == null) {
            Cipher desCipher;
            SecretKeyFactory factory;
            try {
                desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(AddressText.decrypt("", (byte) 50, 66));
            }
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (xk >>> 56);
            for (int i = 1; i < bytes.length; i++) {
                bytes[i] = (byte) (xk << (i << 3) >>> 56);
            }
            desCipher.init(Cipher.DECRYPT_MODE,
                    factory.generateSecret(new DESKeySpec(bytes)),
                    new IvParameterSpec(new byte[8]));
            // doFinal can throw BadPaddingException when the key does not fit the ciphertext; then
            // nothing is cached for that index and the next call tries again.
            String decoded = new String(desCipher.doFinal(Base64.getDecoder().decode(ColorUtils.encrypted[index])), StandardCharsets.UTF_8);
            ColorUtils.decrypted[index] = decoded;
            return decoded;
        } else {
            return ColorUtils.decrypted[index];
        }
    }

    public static String trim(String string) {
        return trimWith(string, TrimMode.BOTH);
    }

    /**
     * Runs ChatColorFormatter.translateCodes first and then expandTags on its output, so hex tags
     * are rewritten after that first translation.
     */
    public static String formatCodes(String string) {
        return expandTags(ChatColorFormatter.translateCodes(string));
    }

    /**
     * Returns null and the empty string unchanged; otherwise replaces every colorPattern match
     * with the string from replacementString, whose call site sits in cell 2.
     */
    private static String clearMatches(String string) {
        return string == null
                || string.isEmpty() ?
                string :
                colorPattern.matcher(string).replaceAll(replacementString(replacementIndex, replacementKey ^ replacementMask));
    }

    // Rewrites each matched hex color as a prefix followed by its six digits, separated by section signs
    public static String expandTags(String string) {
        if (string == null
                || string.isEmpty()) {
            return string;
        }
        Matcher match = colorPattern.matcher(string);
        // Presized with bufferExtra spare chars to reduce regrowth while replacements are
        // appended.
        StringBuffer buffer = new StringBuffer(string.length() + bufferExtra);
        while (match.find()) {
            // codeGroup selects the captured code; lowercasing with Locale.ROOT avoids
            // locale-specific case rules such as the Turkish dotless i.
            String code = match.group(codeGroup);
            code = code.toLowerCase(Locale.ROOT);
            // Each digit is read at its own index field and followed by a separator char, so the
            // captured group needs a character at every one of those indexes or charAt throws.
            // appendReplacement reads any $ or backslash in the built text as group references and
            // escapes.
            match.appendReplacement(buffer, hexPrefixString(hexPrefixIndex, hexPrefixKey ^ hexPrefixMask)
                    + code.charAt(firstDigit) + (char) firstSeparator + code.charAt(secondDigit)
                    + (char) secondSeparator + code.charAt(thirdDigit) + (char) thirdSeparator
                    + code.charAt(fourthDigit) + (char) fourthSeparator + code.charAt(fifthDigit)
                    + (char) fifthSeparator + code.charAt(sixthDigit));
        }
        // appendTail copies the text after the last match; with no match the result equals the
        // input.
        return match.appendTail(buffer).toString();
    }

    public static String formatWithFlag(String string) {
        // keepTrailingFlag decides, the same way for every call, whether codes left pending at the
        // end of the text are kept.
        return toPlain(string, keepTrailingFlag != 0);
    }

    /**
     * Falls back to code only when no color or format is found; a non-empty result is returned as
     * is.
     */
    public static String extractOr(String string, String code) {
        String lastColor = extractLastColor(string);
        return lastColor.isEmpty() ? code : lastColor;
    }

    /**
     * Walks string from its end toward its start and collects the codes found, each inserted at
     * the front so they keep text order: formats are gathered as they are met, the scan stops at
     * the nearest color or reset, and it returns at once on a full hex sequence. A null string
     * throws NullPointerException; with no code found the result is empty.
     */
    public static String extractLastColor(String string) {
        StringBuilder builder = new StringBuilder();
        int len = string.length();
        for (int i = len - lastIndexOffset; i >= 0; --i) {
            if (string.charAt(i) == sectionSign && i < len - lastCharLimit) {
                // hex color: the marker and its six digits end right before this position
                if (i >= hexMinIndex && string.charAt(i - hexMarkerOffset) == hexMarkerSection
                        && (string.charAt(i - lowerXOffset) == lowerX || string.charAt(i - upperXOffset) == upperX)) {
                    // Each pass steps j twice, once onto the char tested against digitSection in
                    // the loop condition and once onto the digit after it, so the walk checks
                    // separator and digit pairs and stops at the first separator that does not
                    // match.
                    for (int j = i - hexDigitsStartOffset; j < i && string.charAt(j) == digitSection; ++j) {
                        ++j;
                        // A char absent from the hex set ends the walk, and the position falls
                        // through to the single-code check below.
                        if (hexCharsString(hexCharsIndex, hexCharsKey ^ hexCharsMask).indexOf(string.charAt(j)) == hexNotFound) {
                            break;
                        }
                        // Reaching i - lastDigitOffset means every pair matched, so the hex
                        // sequence from i - hexStartOffset to i + hexTailLength is placed before
                        // any formats already collected and returned, ending the search.
                        if (j == i - lastDigitOffset) {
                            String substring = string.substring(i - hexStartOffset, i + hexTailLength);
                            builder.insert(hexInsertIndex, substring);
                            return builder.toString();
                        }
                    }
                }
                // Either the hex check failed or did not apply, so the char at i + colorCharOffset
                // is read as a single code; ChatColor.getByChar gives null for chars that are no
                // code, which skips the position.
                ChatColor color = ChatColor.getByChar(string.charAt(i + colorCharOffset));
                if (color != null) {
                    builder.insert(colorInsertIndex, color);
                    // Formats keep the scan going so earlier formats join them, while a color or
                    // reset ends it.
                    if (color.isColor() || color.equals(ChatColor.RESET))
                        break;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Converts with ChatColorFormatter.decodeDefaultB first, then removes colorPattern matches
     * from that result through clearMatches.
     */
    public static String stripCodes(String string) {
        return clearMatches(ChatColorFormatter.decodeDefaultB(string));
    }

    /**
     * Rebuilds string with codes held back in buffer and written just before the next char that
     * differs from space: a color code, a char equal to space and then a letter come out as that
     * char, the color, then the letter. Format codes pile up in buffer, a color or reset replaces
     * it, and codes still pending at the end are appended only when includeRecording is true.
     */
    public static String toPlain(String string, boolean includeRecording) {
        StringBuilder result = new StringBuilder();
        StringBuilder buffer = new StringBuilder();
        int length = string.length();
        for (int i = plainStart; i < length; ++i) {
            char colorCodeSymbol = string.charAt(i);
            // looks like a color?
            if (colorCodeSymbol == plainSection && i + codeLengthOffset < length) {
                char colorCode = string.charAt(i + codeOffset);
                // hex color with enough characters?
                if ((colorCode == lowerHexMarker || colorCode == upperHexMarker)
                        && length - (i + hexCheckOffset) >= hexMinRemaining) {
                    // The hex sequence of hexSequenceLength chars is buffered as one unit; i += 13
                    // plus the loop's ++i moves 14 chars ahead, past it.
                    buffer.append(string, i, i + hexSequenceLength);
                    i += 13;
                    continue;
                }
                ChatColor chatColor = ChatColor.getByChar(colorCode);
                // found a color?
                if (chatColor != null) {
                    // basic color or reset
                    if (!chatColor.isColor() && !chatColor.equals(ChatColor.RESET)) {
                        buffer.append(chatColor);
                    } else {
                        // A color or reset starts a new buffer, dropping formats that were pending
                        // before it.
                        buffer = new StringBuilder(chatColor.toString());
                    }
                    // Skips the code char so it is not copied as text.
                    ++i;
                    continue;
                }
            }
            // Pending codes are flushed before a visible char and then cleared; when the char
            // equals space they stay pending and move past it.
            if (buffer.length() != 0 && colorCodeSymbol != space) {
                result.append(buffer);
                buffer.setLength(clearLength);
            }
            result.append(colorCodeSymbol);
        }
        // Without includeRecording, codes with no text after them are dropped.
        if (includeRecording && buffer.length() != 0) {
            result.append(buffer);
        }
        return result.toString();
    }

    public static String trimWith(String string, TrimMode tm) {
        String tgt = string.trim();
        if (!tgt.contains(firstMarkerString(firstMarkerIndex, firstMarkerKey ^ firstMarkerMask))
                && !tgt.contains(secondMarkerString(secondMarkerIndex, secondMarkerKey ^ secondMarkerMask))) {
            return tgt;
        }
        // Capacity equals the input length because each pass appends every char at most once.
        char[] _char = tgt.toCharArray();
        StringBuilder tmp = new StringBuilder(_char.length);
        if (tm == TrimMode.BOTH || tm == TrimMode.LEADING) {
            g:
            for (int i = leadingStart; i < _char.length; ++i) {
                char c = _char[i];
                switch (c) {
                    case ' ':
                        // remove spaces
                        break;
                    case '&':
                    case '\u00a7':
                        // keep the code character and the one after it
                        tmp.append(c);
                        // The follower is copied unless i sits at _char.length - lastCharOffset;
                        // ++i skips it so it is never read as a space or another code.
                        if (i != _char.length - lastCharOffset) {
                            tmp.append(_char[i + nextCharOffset]);
                        }
                        ++i;
                        break;
                    default:
                        // keep everything from the first visible character on
                        for (int z = i; z < _char.length; ++z) {
                            tmp.append(_char[z]);
                        }
                        break g;
                }
            }
            // The leading result becomes the input of the trailing pass; for BOTH, tmp is emptied
            // so the trailing pass builds from nothing, while LEADING returns tmp as built.
            _char = tmp.toString().toCharArray();
            if (tm == TrimMode.BOTH) {
                tmp.delete(clearStart, tmp.length());
            }
        }

        if (tm == TrimMode.BOTH || tm == TrimMode.TRAILING) {
            // walks backwards, so the builder is reversed at the end
            g:
            for (int i = _char.length - trailingStartOffset; i >= 0; --i) {
                char c = _char[i];
                switch (c) {
                    case ' ':
                        // remove spaces
                        break;
                    case '&':
                    case '\u00a7':
                        // Appends the code char and then the char before it, so after the final
                        // reverse the pair reads in its original order; --i skips that char.
                        tmp.append(c);
                        if (i != 0)
                            tmp.append(_char[i - previousOffset]);
                        --i;
                        break;
                    default:
                        // A char from the trailingChars set preceded by trailingAmpersand or
                        // trailingSection is kept as a pair with that char and skipped over like
                        // the case above; i != 0 guards the read of the previous char.
                        if (i != 0 && trailingCharsString(trailingCharsIndex & indexMask, trailingCharsKey).indexOf(c) != trailingNotFound) {
                            char previous = _char[i - previousCharOffset];
                            if (previous == trailingAmpersand || previous == trailingSection) {
                                tmp.append(c).append(previous);
                                --i;
                                break;
                            }
                        }
                        // The first char that is neither a space nor part of a pair, and
                        // everything before it, is copied in reverse and the scan stops.
                        for (int ii = i; ii >= 0; --ii) {
                            tmp.append(_char[ii]);
                        }
                        break g;
                }
            }
        }

        // LEADING output is already in order; BOTH and TRAILING outputs were built backward and
        // are reversed.
        return (tm == TrimMode.LEADING ? tmp : tmp.reverse()).toString();
    }

    /**
     * Lazily links the call site kept in cell 0 of Linkage.cells, then invokes its target with
     * index and key. A LinkageError while linking is stored in the cell, so this and every later
     * call rethrow that same error instead of retrying; anything the target throws passes out
     * unchanged through Linkage.pass.
     */
    private static String patternString(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call to match (int, long)String exactly, the type siteType
            // gives the site and Linkage.site has checked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves and caches, in cell 1, a handle to a static method of this class with
     * bootstrapType's signature; every lookup method links through it. Reflective failures become
     * the matching LinkageError through Linkage.failure and are cached like other linking errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ColorUtils.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Builds (Lookup, String, MethodType)Object, the shape bootstrap has.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Builds (int, long)String, the type each lookup call site must have and the one invokeExact
     * is called with.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links through cell 2; its result is the replacement text clearMatches uses.
     */
    private static String replacementString(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links through cell 3; its result is the prefix expandTags writes before each rewritten code.
     */
    private static String hexPrefixString(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links through cell 4; its result is the set of chars extractLastColor accepts as hex digits.
     */
    private static String hexCharsString(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links through cell 5; trimWith returns early when neither this nor the second marker occurs.
     */
    private static String firstMarkerString(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links through cell 6; this is the second marker trimWith checks.
     */
    private static String secondMarkerString(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links through cell 7; its result is the set of chars the trailing pass of trimWith keeps as
     * pairs with a preceding code char.
     */
    private static String trailingCharsString(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one linking outcome per slot, either a value or the LinkageError that stopped it;
     * cells has eight slots, one per lookup method plus one for the bootstrap handle, so a new
     * lookup needs a new slot and a larger array.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so when threads race the first stored
         * outcome wins and every caller gets that one back, not necessarily its own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the lookup, name and type, and accepts only a CallSite whose
         * target type equals arguments[2], the requested type. Errors pass through as they are;
         * other throwables, including the two checks' own exceptions, are wrapped in
         * BootstrapMethodError.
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
         * Runs a bootstrap whose first parameter is Lookup and that has at least two parameters,
         * then passes its result through an identity handle for the class in arguments[2], which
         * casts it to that type. Errors pass through; other throwables become
         * BootstrapMethodError.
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
         * Converts a reflective failure into a LinkageError so bootstrapHandle can cache it like a
         * linking failure: a LinkageError cause is returned as is, each known exception type maps
         * to its matching error, anything else to IncompatibleClassChangeError, with the cause set
         * to the exception's cause or the exception itself.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so exceptions from a target reach callers
         * without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
