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

public class ChatComponents {
    /**
     * Set once in the static initializer through decodeLabel; like every static final here it
     * becomes visible only after class initialization finishes.
     */
    public static final String ENCODED_LABEL;
    public static final String ENCODED_CACHE_KEY;
    /**
     * Any rotation of 0 is 0, and nothing in this class reassigns the field, so replaceDefault
     * passes false and uses patternA.
     */
    private static int defaultFormat = (0 >>> 166 | 0 << -166) & ~0;

    private static int groupIndex;
    private static int lowerFlag;
    private static long windowKeyB;
    private static int specialCharI;
    private static long patternBKey;
    private static final Pattern patternB;
    private static int windowOffset;
    private static int altReplaceOffset;
    private static int ampMask;
    private static int notFoundValue;
    private static int patternBOffset;
    private static int specialCharM;
    private static int patternBMask;
    private static int patternCOffset;
    private static int sep4;
    private static long seedKey;
    private static int idx1;
    private static long windowKeyA;
    private static long lowerKeyB;
    private static int hashOffset;
    private static int flagO;
    public static final char charC;
    private static int specialCharU;
    private static int cacheOffset;
    private static int ampNextOffset;
    private static int charCValue;
    private static int flagN;
    private static int afOffset;
    private static final Pattern patternD;
    private static long patternAKey;
    private static int nextDelta;
    /**
     * Compiled once at class load. replaceWithPattern chooses between patternA and patternB, while
     * replaceWithAltPattern and lowercaseMatches choose between patternC and patternD.
     */
    private static final Pattern patternA;
    private static long afKeyA;
    private static int decryptedCount;
    private static long altReplaceKey;
    private static int idx2;
    private static int idx5;
    private static int flagV;
    private static int hashNotFound;
    private static long patternCKey;
    private static int stripFlag;
    private static int sep5;
    private static int idx0;
    private static int flagJ;
    private static int patternAOffset;
    private static int specialCharL;
    private static int patternDOffset;
    private static int matchChar;
    private static int notFoundBound;
    private static int hashMinLen;
    private static int specialCharT;
    private static long cacheKeyA;
    private static long hashKeyB;
    private static int flagW;
    private static int replaceStart;
    private static int replaceMask;
    /**
     * Base64 text per index, written by initStringTable and read by a the first time that index is
     * requested; its length is encryptedCount.
     */
    private static String[] encryptedStrings;
    public static final char charA;
    private static int ampNotFoundBound;
    private static int encryptedCount;
    private static int charAValue;
    private static int replaceTail;
    private static long dReplKeyB;
    private static long afKeyB;
    private static int specialCharH;
    private static final Pattern patternC;
    private static int altFlag;
    private static long cacheKeyB;
    private static int replaceOffset;
    private static int ampSkipChar;
    private static int sep1;
    private static long ampKey;
    public static final char charD;
    private static int capStart;
    private static int flagK;
    /**
     * Cache of decoded entries, indexed in step with encryptedStrings; a null slot means not yet
     * decoded, so any index passed to a must fit both arrays.
     */
    private static String[] decryptedStrings;
    private static int sep3;
    private static long dReplKeyA;
    private static long lowerKeyA;
    private static int windowEndOff;
    private static int windowStartOff;
    private static int ampOffset;
    private static int specialCharQ;
    private static long patternDKeyB;
    private static int idx4;
    private static int ampMinLen;
    private static int idx3;
    private static int bufferExtra;
    private static int dReplOffset;
    private static int charDValue;
    private static long hashKeyA;
    private static int specialCharP;
    private static int ampReplaceOffset;
    private static int lowerOffset;
    private static int patternCMask;
    private static int sep2;
    private static int minLenOffset;
    private static long patternDKeyA;
    private static long replaceKey;
    private static int hashWinStart;
    private static int hashSearchOffset;

    static {
        // Numbers below are built by rotating or bit-reversing constants. Java keeps only the low
        // 5 bits of an int shift distance, so x >>> 166 | x << -166 rotates right by 166 & 31 = 6,
        // and -166 & 31 = 26 makes up the rest of 32. The form ~150 + 1 is simply -150, and & ~0
        // changes nothing.
        replaceOffset = Integer.reverse(0);
        replaceMask = -1 >>> 47 | -1 << -47;
        // Long.reverse mirrors all 64 bits. Where a field pair is used, the key actually passed is
        // keyA ^ keyB, so changing either half changes the key.
        replaceKey = Long.reverse(620068590918517788L);
        stripFlag = Integer.reverse(0);
        altReplaceOffset = (8388608 >>> 183 | 8388608 << -183) & ~0;
        altReplaceKey = Long.reverse(620068590918517788L);
        specialCharH = (700448768 >>> 150 | 700448768 << ~150 + 1) & ~0;
        specialCharI = (155648 >>> 140 | 155648 << ~140 + 1) & ~0;
        flagJ = (128 >>> 231 | 128 << ~231 + 1) & ~0;
        flagK = 268435456 >>> 220 | 268435456 << -220;
        specialCharL = Integer.reverse(1677721600);
        specialCharM = -1493172224 >>> 88 | -1493172224 << -88;
        flagN = 4194304 >>> 182 | 4194304 << ~182 + 1;
        flagO = (4096 >>> 172 | 4096 << ~172 + 1) & ~0;
        specialCharP = Integer.reverse(1677721600);
        specialCharQ = (167 >>> 160 | 167 << -160) & ~0;
        lowerFlag = Integer.reverse(Integer.MIN_VALUE);
        altFlag = Integer.reverse(0);
        specialCharT = Integer.reverse(1677721600);
        specialCharU = 1368064 >>> 45 | 1368064 << -45;
        flagV = Integer.reverse(0);
        flagW = (1 >>> 192 | 1 << -192) & ~0;
        bufferExtra = Integer.reverse(67108864);
        groupIndex = Integer.reverse(Integer.MIN_VALUE);
        dReplOffset = Integer.reverse(1073741824);
        dReplKeyA = Long.reverse(-7450381941329411044L);
        dReplKeyB = Long.reverse(-8070450532247928832L);
        idx0 = 0 >>> 163 | 0 << -163;
        sep1 = 175112192 >>> 20 | 175112192 << ~20 + 1;
        idx1 = 1073741824 >>> 254 | 1073741824 << -254;
        sep2 = Integer.reverse(-452984832);
        idx2 = 134217728 >>> 250 | 134217728 << -250;
        sep3 = 21376 >>> 71 | 21376 << -71;
        idx3 = 24 >>> 227 | 24 << ~227 + 1;
        sep4 = Integer.reverse(-452984832);
        idx4 = Integer.reverse(536870912);
        sep5 = Integer.reverse(-452984832);
        idx5 = 40 >>> 227 | 40 << -227;
        replaceStart = Integer.reverse(0);
        replaceTail = Integer.reverse(Integer.MIN_VALUE);
        nextDelta = Integer.reverse(Integer.MIN_VALUE);
        matchChar = Integer.reverse(-1006632960);
        minLenOffset = 14 >>> 193 | 14 << ~193 + 1;
        windowStartOff = Integer.reverse(1073741824);
        windowEndOff = Integer.reverse(-536870912);
        windowOffset = Integer.reverse(-1073741824);
        windowKeyA = Long.reverse(-7450381941329411044L);
        windowKeyB = Long.reverse(-8070450532247928832L);
        notFoundValue = (-1 >>> 164 | -1 << ~164 + 1) & ~0;
        lowerOffset = Integer.reverse(536870912);
        lowerKeyA = Long.reverse(-7450381941329411044L);
        lowerKeyB = Long.reverse(-8070450532247928832L);
        notFoundBound = Integer.reverse(-1);
        capStart = (0 >>> 19 | 0 << -19) & ~0;
        ampMinLen = (536870912 >>> 92 | 536870912 << ~92 + 1) & ~0;
        ampNextOffset = 2 >>> 129 | 2 << ~129 + 1;
        ampSkipChar = 18350080 >>> 243 | 18350080 << ~243 + 1;
        ampOffset = Integer.reverse(-1610612736);
        ampMask = (-1 >>> 12 | -1 << -12) & ~0;
        ampKey = Long.reverse(620068590918517788L);
        ampNotFoundBound = Integer.reverse(-1);
        ampReplaceOffset = (8192 >>> 173 | 8192 << -173) & ~0;
        hashSearchOffset = (1879048192 >>> 60 | 1879048192 << ~60 + 1) & ~0;
        hashMinLen = (32768 >>> 239 | 32768 << -239) & ~0;
        hashWinStart = Integer.reverse(Integer.MIN_VALUE);
        hashOffset = 24 >>> 226 | 24 << ~226 + 1;
        hashKeyA = Long.reverse(-7450381941329411044L);
        hashKeyB = Long.reverse(-8070450532247928832L);
        hashNotFound = -1 >>> 123 | -1 << -123;
        decryptedCount = Integer.reverse(-1342177280);
        encryptedCount = (-1610612735 >>> 189 | -1610612735 << ~189 + 1) & ~0;
        charCValue = Integer.reverse(-452984832);
        charDValue = Integer.reverse(1677721600);
        charAValue = (280 >>> 131 | 280 << ~131 + 1) & ~0;
        afOffset = (-1073741823 >>> 126 | -1073741823 << -126) & ~0;
        afKeyA = Long.reverse(-7450381941329411044L);
        afKeyB = Long.reverse(-8070450532247928832L);
        cacheOffset = (524288 >>> 112 | 524288 << -112) & ~0;
        cacheKeyA = Long.reverse(-7450381941329411044L);
        cacheKeyB = Long.reverse(-8070450532247928832L);
        patternAOffset = (37748736 >>> 86 | 37748736 << -86) & ~0;
        patternAKey = Long.reverse(620068590918517788L);
        patternBOffset = Integer.reverse(1342177280);
        patternBMask = Integer.reverse(-1);
        patternBKey = Long.reverse(620068590918517788L);
        patternCOffset = 720896 >>> 208 | 720896 << ~208 + 1;
        patternCMask = -1 >>> 146 | -1 << ~146 + 1;
        patternCKey = Long.reverse(620068590918517788L);
        patternDOffset = (24576 >>> 107 | 24576 << -107) & ~0;
        patternDKeyA = Long.reverse(-7450381941329411044L);
        patternDKeyB = Long.reverse(-8070450532247928832L);
        // The tables must exist before initStringTable writes encryptedStrings and before any
        // decode call writes decryptedStrings.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Must run before the decode calls below, because each of them reads an encryptedStrings
        // slot the first time.
        initStringTable();
        // The int-to-char cast keeps only the low 16 bits of each value.
        charC = (char) charCValue;
        charD = (char) charDValue;
        charA = (char) charAValue;
        ENCODED_LABEL = decodeLabel(afOffset, afKeyA ^ afKeyB);
        ENCODED_CACHE_KEY = decodeCacheKey(cacheOffset, cacheKeyA ^ cacheKeyB);
        // A decoded string that is not valid regex throws PatternSyntaxException here, which makes
        // class initialization fail.
        patternA = Pattern.compile(decodePatternA(patternAOffset, patternAKey));
        patternB = Pattern.compile(decodePatternB(patternBOffset & patternBMask, patternBKey));
        patternC = Pattern.compile(decodePatternC(patternCOffset & patternCMask, patternCKey));
        patternD = Pattern.compile(decodePatternD(patternDOffset, patternDKeyA ^ patternDKeyB));
    }

    /**
     * Returns null or empty input as is. Otherwise every match of patternB (flag true) or patternA
     * (flag false) is replaced. Because replaceAll is used, '$' and '\' in the decoded replacement
     * act as group references and escapes rather than literals.
     */
    public static String replaceWithPattern(String message, boolean aBoolean) {
        return message != null && !message.isEmpty() ? ((aBoolean ? patternB : patternA).matcher(message).replaceAll(decodeReplacement(replaceOffset & replaceMask, replaceKey))) : (message);
    }

    /**
     * Same as replaceWithPattern with the flag taken from defaultFormat.
     */
    public static String replaceDefault(String message) {
        return replaceWithPattern(message, defaultFormat != 0);
    }

    /**
     * Scans for ch and replaces it with newChar in one of two cases. The first needs specialCharA,
     * a following matchChar and a window of characters all drawn from the decoded window set. The
     * second needs lowercase and a next character in the decoded lower set, and then also
     * lowercases that next character. The input String is untouched; a new String is built from
     * the edited copy.
     */
    private static String replaceCharWithCase(String message, char ch, char newChar, boolean lowercase, boolean specialCharA) {
        if (message != null && !message.isEmpty()) {
            char[] chars = message.toCharArray();

            loop:
            for (int i = replaceStart; i < chars.length - replaceTail; i++) {
                if (chars[i] == ch) {
                    char next = chars[i + nextDelta];
                    // The length check guards the window reads below, which go up to i +
                    // windowEndOff.
                    if (specialCharA && next == matchChar && chars.length > i + minLenOffset) {
                        for (int j = i + windowStartOff; j <= i + windowEndOff; j++) {
                            char currentChar = chars[j];
                            // If any window character is missing from the set, continue loop
                            // abandons this occurrence and moves on to the next index without
                            // replacing anything. The decode call repeats on every iteration but
                            // returns the cached string after the first call.
                            if (decodeWindowChars(windowOffset, windowKeyA ^ windowKeyB).indexOf(currentChar) == notFoundValue) {
                                continue loop;
                            }
                        }
                        chars[i] = newChar;
                        // Together with the loop's own i++, this resumes the scan 8 positions
                        // later. A hit at index 3 next checks index 11, so the window just
                        // validated is never rescanned.
                        i = i + 7;
                    } else if (lowercase && decodeLowerChars(lowerOffset, lowerKeyA ^ lowerKeyB).indexOf(next) > notFoundBound) {
                        chars[i] = newChar;
                        // Java evaluates the left-hand index (++i) before the right side, so both
                        // sides refer to the new i and the character after the marker is
                        // lowercased in place. The loop's i++ then steps past it.
                        chars[++i] = Character.toLowerCase(chars[i]);
                    }
                }
            }

            return new String(chars);
        }
        return message;
    }

    /**
     * Fills encryptedStrings before any decoding happens. rounds is 1, so only case 0 runs and it
     * writes slots 0 through 12, which means encryptedCount must be at least 13.
     */
    private static void initStringTable() {
        try {
            seedKey = 4045015612277610777L;
            // The 64-bit seed is the XOR of seedKey with a fixed constant.
            long seed = seedKey ^ 0xb588442958ae58ebL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            // Byte i is the i-th most significant byte of seed: shifting left by 8*i and then
            // unsigned-right by 56 isolates it.
            for (int i = 1; i < 8; i++) keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0: {
                        encryptedStrings[0] = StringCipherF.decrypt("", (byte) 42, 66);
                        encryptedStrings[1] = FormatStringDecoderB.decode("", (byte) 42, 65);
                        encryptedStrings[2] = StringCipherD.decrypt("", (byte) 42, 66);
                        encryptedStrings[3] = FormatStringDecoderH.unpack("", (byte) 42, 68);
                        encryptedStrings[4] = CharScrambler.decrypt("", (byte) 42, 66);
                        encryptedStrings[5] = CharlieStrings.unpack("", (byte) 42, 68);
                        encryptedStrings[6] = StringCipherD.decode("", (byte) 42, 65);
                        encryptedStrings[7] = FormatStringDecoderD.resolve("", (byte) 42, 69);
                        encryptedStrings[8] = BirchStrings.restore("", (byte) 42, 70);
                        encryptedStrings[9] = FormatStringDecoderC.unpack("", (byte) 42, 68);
                        encryptedStrings[10] = FormatStringDecoderH.decode("", (byte) 42, 65);
                        encryptedStrings[11] = FormatStringDecoderC.decrypt("", (byte) 42, 66);
                        encryptedStrings[12] = MethodDescriptorDecoder.decode("", (byte) 42, 65);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = BirchStrings.restore("", (byte) 42, 70);
                        encryptedStrings[1] = BlockSource.unscramble("", (byte) 42, 67);
                        encryptedStrings[2] = StringDecoder15.decode("", (byte) 42, 65);
                        encryptedStrings[3] = StringDecoder15.unscramble("", (byte) 42, 67);
                        encryptedStrings[4] = FormatStringDecoderD.unscramble("", (byte) 42, 67);
                        encryptedStrings[5] = CharScrambler.decrypt("", (byte) 42, 66);
                        encryptedStrings[6] = StringDecoder14.resolve("", (byte) 42, 69);
                        encryptedStrings[7] = StringDecoder14.decrypt("", (byte) 42, 66);
                        encryptedStrings[8] = FormatStringDecoderB.resolve("", (byte) 42, 69);
                        encryptedStrings[9] = StringDecoder20.decode("", (byte) 42, 65);
                        encryptedStrings[10] = CharScrambler.decrypt("", (byte) 42, 66);
                        encryptedStrings[11] = MethodDescriptorDecoder.unpack("", (byte) 42, 68);
                        encryptedStrings[12] = StringDecoder15.decrypt("", (byte) 42, 66);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = CipherStringDecoder.decrypt("", (byte) 42, 66);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoder15.unpack("", (byte) 42, 68);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets checked exceptions leave without being declared. A non-Error thrown
            // here during class init surfaces as ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    /**
     * Applies replaceWithAltPattern with the flag from stripFlag, which is Integer.reverse(0) = 0,
     * so patternC is used.
     */
    public static String stripDefault(String message) {
        return replaceWithAltPattern(message, stripFlag != 0);
    }

    public static String capitalizeSentence(String message) {
        if (message != null && !message.isEmpty()) {
            char[] chars = message.toCharArray();

            loop:
            for (int i = capStart; i < chars.length; i++) {
                switch (chars[i]) {
                    case ' ':
                        continue loop;
                    case '&':
                        // intentional fall-through
                    case '\u00a7': {
                        // A marker too close to the end is skipped on its own. This keeps i +
                        // ampNextOffset in range only when ampNextOffset is below ampMinLen.
                        if (chars.length < i + ampMinLen) continue loop;
                        char next = chars[i + ampNextOffset];
                        // When the next character equals ampSkipChar, only the marker is skipped,
                        // and the next character is examined on the following iteration.
                        if (next == ampSkipChar) continue loop;
                        // A next character in the decoded set marks a code pair: i++ plus the
                        // loop's i++ skips both, so a marker at 2 resumes at 4.
                        if (decodeAmpChars(ampOffset & ampMask, ampKey).indexOf(next) > ampNotFoundBound) {
                            i++;
                            continue loop;
                        }
                        // Reads from i + ampNextOffset but writes to i + ampReplaceOffset; these
                        // are separate fields, so the written slot is the one ampReplaceOffset
                        // selects.
                        chars[i + ampReplaceOffset] = Character.toUpperCase(next);
                        break loop;
                    }
                    case '#': {
                        // Runs only when the array reaches i + hashSearchOffset, so every j read
                        // below is in range.
                        if (chars.length >= i + hashSearchOffset) {
                            for (int j = i + hashWinStart; j < i + hashSearchOffset; j++) {
                                char ch = chars[j];
                                // The first character in the window that is not in the decoded set
                                // is uppercased, and that ends the whole scan.
                                if (decodeHashChars(hashOffset, hashKeyA ^ hashKeyB).indexOf(ch) == hashNotFound) {
                                    chars[j] = Character.toUpperCase(chars[j]);
                                    break loop;
                                }
                            }
                            // If every window character is in the set, the sequence is skipped: i
                            // += 6 plus the loop's i++ resumes 7 past the '#', so '#' at 0 resumes
                            // at 7.
                            i = (i + 0 + 6);
                        }
                        continue loop;
                    }
                    // Any other character, digits and punctuation included, is passed through
                    // toUpperCase and ends the scan even if it has no uppercase form.
                    default: {
                        chars[i] = Character.toUpperCase(chars[i]);
                        break loop;
                    }
                }
            }

            return new String(chars);
        }
        return message;
    }

    /**
     * Builds a MutableCallSite targeting a static method of this class, found through caller with
     * a decoded descriptor and adapted to the requested type with asType. Apart from the error
     * message, name is ignored, so every decode method links to the same target.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(
                    ChatComponents.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecryptorB.restore("", (byte) 106, 70), ChatComponents.class.getClassLoader())
            ).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the requested name and type, with the original exception as its cause.
            throw new RuntimeException(StringDecryptorM.resolve("", (byte) 106, 69) + name + FormatStringDecoderF.unscramble("", (byte) 106, 67) + type.toString(), e);
        }
    }

    /**
     * Marker, replacement and both flags come from the specialChar P and Q fields, lowerFlag and
     * altFlag; the other replaceSpecial methods differ only in which fields they pass.
     */
    public static String replaceSpecialA(String message) {
        return replaceCharWithCase(message, (char) specialCharP, (char) specialCharQ, lowerFlag != 0, altFlag != 0);
    }

    /**
     * Same contract as replaceWithPattern, but with patternD (flag true) or patternC and the
     * decoded alternate replacement, again subject to '$' and '\' handling.
     */
    public static String replaceWithAltPattern(String message, boolean flag) {
        return message != null && !message.isEmpty() ? ((flag ? patternD : patternC).matcher(message).replaceAll(decodeAltReplacement(altReplaceOffset, altReplaceKey))) : message;
    }

    /**
     * The output of the A/B pass feeds the C/D pass, with the same flag choosing the pattern in
     * both.
     */
    public static String replaceBoth(String message, boolean flag) {
        return replaceWithAltPattern(replaceWithPattern(message, flag), flag);
    }

    /**
     * For each C/D match, the replacement is the decoded prefix followed by the characters at
     * idx0..idx5 of the lowercased group, with the five sep characters between them. The group
     * must be longer than the largest idx, or charAt throws StringIndexOutOfBoundsException.
     */
    public static String lowercaseMatches(String text, boolean flag) {
        if (text != null && !text.isEmpty()) {
            Matcher matcher = (flag ? patternD : patternC).matcher(text);
            // bufferExtra only presizes the buffer; the result is the same for any non-negative
            // value.
            StringBuffer buffer = new StringBuffer(text.length() + bufferExtra);

            while (matcher.find()) {
                // Locale.ROOT keeps lowercasing independent of the default locale, so dotted and
                // dotless i behave the same on every machine.
                String matchedText = matcher.group(groupIndex).toLowerCase(Locale.ROOT);
                // appendReplacement also treats '$' and '\' in the built string as group
                // references and escapes.
                matcher.appendReplacement(buffer,
                        decodeLowerReplacement(dReplOffset, dReplKeyA ^ dReplKeyB) +
                                matchedText.charAt(idx0) + (char) sep1 +
                                matchedText.charAt(idx1) + (char) sep2 +
                                matchedText.charAt(idx2) + (char) sep3 +
                                matchedText.charAt(idx3) + (char) sep4 +
                                matchedText.charAt(idx4) + (char) sep5 +
                                matchedText.charAt(idx5));
            }
            // Copies the text after the last match; with no match the result equals text.
            return matcher.appendTail(buffer).toString();
        }
        return text;
    }

    /**
     * Runs replaceDefault then stripDefault, so patternA and then patternC are applied.
     */
    public static String normalizeText(String text) {
        return stripDefault(replaceDefault(text));
    }

    // Resolved by name ("a") from the bootstrap method; decrypts and caches a table entry.
    private static String a(int index, long keySeed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key mixes keySeed with 9 and a fixed constant. The cache below is keyed by index
        // alone, so once a slot is filled, later calls return it whatever keySeed they pass.
        long key = keySeed ^ 9L ^ 0xb588442958ae58ebL;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // A new cipher and key factory are created for each uncached index. Failure to
                // obtain them becomes a RuntimeException without the original cause.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MethodDescriptorDecoder.resolve("", (byte) 99, 69));
            }
            byte[] keyBytes = new byte[8];
            // Big-endian split: for key 0x0102030405060708L the bytes are 01 through 08. For i =
            // 3, key << 24 is 0x0405060708000000 and >>> 56 leaves 0x04.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted, read as UTF-8 and stored so later calls skip
            // all of this work.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Same as replaceSpecialA, using the T and U characters with flagV and flagW.
     */
    public static String replaceSpecialB(String message) {
        return replaceCharWithCase(message, (char) specialCharT, (char) specialCharU, flagV != 0, flagW != 0);
    }

    public static String replaceSpecialC(String message) {
        return replaceCharWithCase(message, (char) specialCharH, (char) specialCharI, flagJ != 0, flagK != 0);
    }

    /**
     * Same as replaceSpecialA, using the L and M characters with flagN and flagO.
     */
    public static String replaceSpecialD(String message) {
        return replaceCharWithCase(message, (char) specialCharL, (char) specialCharM, flagN != 0, flagO != 0);
    }

    /**
     * Throws t unchanged. T is erased, so the compiler does no checked-exception check, and the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cell 0 caches either the linked call site or the LinkageError from linking, so a failed link
     * fails the same way on every later call without retrying.
     */
    private static String decodeLabel(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(0);
        // Two threads can both see null and both link; keep stores only the first result and
        // returns it to both.
        if (link == null) {
            try {
                link = CallSiteLink.keep(0, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact symbolic type (int, long)String, which the String cast
            // and primitive arguments supply. Passing boxed values or dropping the cast would
            // throw WrongMethodTypeException.
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 1 holds the handle for the static bootstrap method, looked up with bootstrapType.
     * Reflective lookup failures are stored as LinkageErrors through toLinkageError, so every
     * decode method sees the same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink link = CallSiteLink.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(ChatComponents.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                link = CallSiteLink.keep(1, null, CallSiteLink.toLinkageError(error));
            } catch (LinkageError error) {
                link = CallSiteLink.keep(1, null, error);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, the shape expected of the bootstrap handle.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * The (int, long)String type each call site must have; createSite compares the linked target
     * against it.
     */
    private static MethodType stringIntLongType() {
        Class<?>[] types = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Same lazy linking as decodeLabel, stored in cell 2; its result becomes ENCODED_CACHE_KEY.
     */
    private static String decodeCacheKey(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLink.keep(2, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 3; its result is compiled into patternA.
     */
    private static String decodePatternA(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLink.keep(3, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 4; its result is compiled into patternB.
     */
    private static String decodePatternB(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLink.keep(4, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 5; its result is compiled into patternC.
     */
    private static String decodePatternC(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLink.keep(5, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 6; its result is compiled into patternD.
     */
    private static String decodePatternD(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(6);
        if (link == null) {
            try {
                link = CallSiteLink.keep(6, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 7; called on every replaceWithPattern call, and only the first call per process does
     * the linking and decoding.
     */
    private static String decodeReplacement(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(7);
        if (link == null) {
            try {
                link = CallSiteLink.keep(7, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 8; supplies the allowed characters for the window check in replaceCharWithCase.
     */
    private static String decodeWindowChars(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(8);
        if (link == null) {
            try {
                link = CallSiteLink.keep(8, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 9; supplies the characters that trigger the lowercase branch in replaceCharWithCase.
     */
    private static String decodeLowerChars(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(9);
        if (link == null) {
            try {
                link = CallSiteLink.keep(9, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 10; supplies the characters a '#' sequence may contain in capitalizeSentence.
     */
    private static String decodeHashChars(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(10);
        if (link == null) {
            try {
                link = CallSiteLink.keep(10, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    private static String decodeAmpChars(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(11);
        if (link == null) {
            try {
                link = CallSiteLink.keep(11, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 12; the replacement used by replaceWithAltPattern.
     */
    private static String decodeAltReplacement(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(12);
        if (link == null) {
            try {
                link = CallSiteLink.keep(12, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Cell 13; the prefix of each replacement built by lowercaseMatches.
     */
    private static String decodeLowerReplacement(int offset, long key) {
        CallSiteLink link = CallSiteLink.cells.get(13);
        if (link == null) {
            try {
                link = CallSiteLink.keep(13, CallSiteLink.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(offset, key);
        } catch (Throwable throwable) {
            throw CallSiteLink.passThrough(throwable);
        }
    }

    /**
     * Holds either a successful result (call site or method handle) or the LinkageError raised
     * while producing it, never replaced once stored.
     */
    private static final class CallSiteLink {
        /**
         * Fourteen slots: cell 1 holds the bootstrap handle, and cells 0 and 2 through 13 hold one
         * call site for each decode method.
         */
        static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        CallSiteLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored link wins; the value read back, not the
         * caller's argument, is what gets returned.
         */
        static CallSiteLink keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLink(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the same stored error instance on every call instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with args, then requires a CallSite whose target type equals
         * args[2], the requested MethodType. Errors pass through unchanged, and anything else is
         * wrapped in BootstrapMethodError.
         */
        static Object createSite(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is Lookup, then runs the
         * result through an identity handle of the class in args[2]. invoke on that handle casts
         * the result, and unboxes it if the class is primitive.
         */
        static Object createConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception maps
         * to IllegalAccessError, NoSuchMethodError or NoSuchFieldError by type, and any other type
         * becomes IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original cause when present, else the reflective
            // exception itself.
            linkageError.initCause(error.getCause() == null ? error : error.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used after invokeExact, which is declared
         * to throw Throwable.
         */
        static <T extends Throwable> RuntimeException passThrough(Throwable error) throws T {
            throw (T) error;
        }
    }
}
