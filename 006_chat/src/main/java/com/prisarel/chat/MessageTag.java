/*
 * Wraps a chat message piece as a key plus an editable ComponentEditor, and turns an array of such
 * pieces into native component objects while carrying color codes from one piece to the next.
 * toNativeComponents walks the pieces two at a time and lets ParseMode pick how the left and right
 * texts are rewritten. It hands each piece to appendNativeComponent, which collects the piece's
 * component and appends a text form to a shared StringBuilder that is later logged. Every fixed
 * text comes from an accessor that links a cached call site in Linkage on first use and calls
 * through it into a table that the static block fills first; the pieces passed in are edited in
 * place.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;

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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MessageTag implements MessagePiece {
    /**
     * The static fields from here to the end of the list are set once, mostly in the static block.
     * The int fields are indexes into the string table and the long fields act as seeds. At each
     * call site the mask fields are combined with them (XOR for seeds, AND for indexes) before an
     * accessor runs. None of these fields are final, so the order of assignments in the static
     * block matters.
     */
    private static long keyOpenKey;
    private static int toStringPrefixIndex;
    private static int toStringKeyEndChar;
    private static long logComponentsMask;
    private static int logPlatformIndexMask;
    private static int builderEndSuffixIndex;
    private static int pieceGroupRemainder;
    private static long logPlatformKey;
    private static int replacementChar;
    private static long logPiecesKey;
    private static int blankLeftIndex;
    private static long colorOnlyLeftKey;
    private static long keyCloseKey;
    private static int platformSuffixIndexMask;
    private static int builderEndIndex;
    private static int clearedRightIndex;
    private static int unknownModeIndex;
    private static long invalidLengthKey;
    private static int logPiecesIndex;
    private static long nullTextMask;
    private static int prefixIndex;
    private static long logMessageKey;
    /**
     * Assigned only at the end of the static block, after initStrings, because its value comes
     * through the string table.
     */
    public static final String DEFAULT_SUFFIX;
    private static int emptyMessageIndexMask;
    private static long clearedRightKey;
    private static long trimmedEmptyMask;
    private static long emptyTextMask;
    private static int decryptedCount;
    private static int platformSuffixIndex;
    private static long platformSuffixKey;
    private static long trimmedEmptyKey;
    private static long colorOnlyLeftMask;
    private static int suffixIndex;
    private static long blankLeftKey;
    private static long prefixKey;
    /**
     * Base64 inputs for a, one per table slot. The array is allocated with encryptedCount entries
     * before initStrings writes slots 0 through 26, so that count must be at least 27.
     */
    private static String[] encryptedStrings;
    private static int editColorFlag;
    private static int firstCharIndex;
    private static int textLabelIndex;
    private static long logComponentsKey;
    private static int unsupportedIndex;
    private static long builderEndKey;
    private static long toStringPrefixKey;
    private static int platformPrefixIndex;
    private static int nullTextIndex;
    private static long colorOnlyRichKey;
    private static long emptyMessageKey;
    private static int builderStartIndex;
    private static int replacedChar;
    private static int emptyTextIndex;
    private static long builderStartKey;
    private static int unsupportedIndexMask;
    private static int initialSpaceCount;
    private static int keyCloseIndex;
    /**
     * Like DEFAULT_SUFFIX, filled from the string table at the end of the static block.
     */
    public static final String DEFAULT_PREFIX;
    private static int logComponentsIndex;
    private static int colorOnlyRichIndex;
    /**
     * Set by its own field initializer, which runs before the static block below because static
     * initializers execute in textual order. It and nullComponentKey supply the null-argument
     * message used by editComponent.
     */
    private static int nullComponentIndex = Integer.reverse(0);
    private static int colorOnlyLeftIndex;
    private static long builderEndSuffixKey;
    private static long nullTextKey;
    private static int toStringEndChar;
    private static long unknownModeKey;
    private static int emptyMessageIndex;
    private static int spaceChar;
    private static int logMessageIndexMask;
    private static int logPlatformIndex;
    private static long platformPrefixKey;
    private static int logMessageIndex;
    private static int encryptedCount;
    private static int invalidLengthIndex;
    private static int keyOpenIndex;
    private static long emptyTextKey;
    private static int builderStartIndexMask;
    private static int quoteOpenChar;
    private static int quoteCloseChar;
    private static long unknownModeMask;
    private static long suffixKey;
    private static long nullComponentKey = Long.reverse(5958901892374763855L);
    private static long textLabelKey;
    private static int pieceGroupSize;
    private static long keySeed;
    private static int trimmedEmptyIndex;
    private static long invalidLengthMask;
    private static long unsupportedKey;
    private static long clearedRightMask;
    /**
     * Cache of decoded texts, indexed the same way as encryptedStrings. A slot stays null until a
     * decodes it for the first time, and a non-null slot is returned without touching the cipher
     * again.
     */
    private static String[] decryptedStrings;

    static {
        // Every value here is fixed at class load. Each index and the seed beside it must stay
        // together, since a builds its key from the seed and caches its result by the index.
        unsupportedIndex = 1 >>> 160 | 1 << ~160 + 1;
        unsupportedIndexMask = Integer.reverse(-1);
        unsupportedKey = Long.reverse(5958901892374763855L);
        nullTextIndex = (16 >>> 67 | 16 << ~67 + 1) & ~0;
        nullTextKey = Long.reverse(2356022190478367055L);
        nullTextMask = Long.reverse(8214565720323784704L);
        emptyTextIndex = (-2147483647 >>> 127 | -2147483647 << ~127 + 1) & ~0;
        emptyTextKey = Long.reverse(2356022190478367055L);
        emptyTextMask = Long.reverse(8214565720323784704L);
        // pieceGroupSize and pieceGroupRemainder define the length rule checked at the top of
        // toNativeComponents.
        pieceGroupSize = (32768 >>> 142 | 32768 << -142) & ~0;
        pieceGroupRemainder = 8192 >>> 45 | 8192 << -45;
        invalidLengthIndex = Integer.reverse(536870912);
        invalidLengthKey = Long.reverse(2356022190478367055L);
        invalidLengthMask = Long.reverse(8214565720323784704L);
        builderStartIndex = Integer.reverse(-1610612736);
        builderStartIndexMask = Integer.reverse(-1);
        builderStartKey = Long.reverse(5958901892374763855L);
        clearedRightIndex = 6 >>> 96 | 6 << -96;
        clearedRightKey = Long.reverse(2356022190478367055L);
        clearedRightMask = Long.reverse(8214565720323784704L);
        blankLeftIndex = (1792 >>> 8 | 1792 << -8) & ~0;
        blankLeftKey = Long.reverse(5958901892374763855L);
        colorOnlyLeftIndex = 8 >>> 96 | 8 << ~96 + 1;
        colorOnlyLeftKey = Long.reverse(2356022190478367055L);
        colorOnlyLeftMask = Long.reverse(8214565720323784704L);
        colorOnlyRichIndex = Integer.reverse(-1879048192);
        colorOnlyRichKey = Long.reverse(5958901892374763855L);
        // editColorFlag becomes a boolean (nonzero means true) when it is passed to editColor in
        // the TEXT branch.
        editColorFlag = 0 >>> 63 | 0 << -63;
        unknownModeIndex = Integer.reverse(1342177280);
        unknownModeKey = Long.reverse(2356022190478367055L);
        unknownModeMask = Long.reverse(8214565720323784704L);
        builderEndIndex = Integer.reverse(-805306368);
        builderEndKey = Long.reverse(5958901892374763855L);
        builderEndSuffixIndex = (393216 >>> 79 | 393216 << ~79 + 1) & ~0;
        builderEndSuffixKey = Long.reverse(5958901892374763855L);
        platformPrefixIndex = Integer.reverse(-1342177280);
        platformPrefixKey = Long.reverse(5958901892374763855L);
        platformSuffixIndex = Integer.reverse(1879048192);
        platformSuffixIndexMask = (-1 >>> 134 | -1 << -134) & ~0;
        platformSuffixKey = Long.reverse(5958901892374763855L);
        logPiecesIndex = Integer.reverse(-268435456);
        logPiecesKey = Long.reverse(5958901892374763855L);
        logComponentsIndex = 4096 >>> 72 | 4096 << -72;
        logComponentsKey = Long.reverse(2356022190478367055L);
        logComponentsMask = Long.reverse(8214565720323784704L);
        logPlatformIndex = Integer.reverse(-2013265920);
        logPlatformIndexMask = (-1 >>> 54 | -1 << -54) & ~0;
        logPlatformKey = Long.reverse(5958901892374763855L);
        logMessageIndex = (1207959552 >>> 58 | 1207959552 << ~58 + 1) & ~0;
        logMessageIndexMask = -1 >>> 167 | -1 << -167;
        logMessageKey = Long.reverse(5958901892374763855L);
        keyOpenIndex = (304 >>> 68 | 304 << -68) & ~0;
        keyOpenKey = Long.reverse(5958901892374763855L);
        keyCloseIndex = 163840 >>> 13 | 163840 << ~13 + 1;
        keyCloseKey = Long.reverse(5958901892374763855L);
        emptyMessageIndex = 336 >>> 68 | 336 << -68;
        emptyMessageIndexMask = Integer.reverse(-1);
        emptyMessageKey = Long.reverse(5958901892374763855L);
        // initialSpaceCount and firstCharIndex are the start values of the counter and loop that
        // find leading spaces in appendNativeComponent. spaceChar and the quote and replacement
        // fields are char codes, cast with (char) where they are used.
        initialSpaceCount = (0 >>> 89 | 0 << -89) & ~0;
        firstCharIndex = Integer.reverse(0);
        spaceChar = 8192 >>> 72 | 8192 << ~72 + 1;
        trimmedEmptyIndex = 180224 >>> 237 | 180224 << -237;
        trimmedEmptyKey = Long.reverse(2356022190478367055L);
        trimmedEmptyMask = Long.reverse(8214565720323784704L);
        quoteOpenChar = (34 >>> 128 | 34 << -128) & ~0;
        replacedChar = (2736128 >>> 78 | 2736128 << ~78 + 1) & ~0;
        replacementChar = 4864 >>> 103 | 4864 << -103;
        quoteCloseChar = Integer.reverse(1140850688);
        toStringPrefixIndex = Integer.reverse(-402653184);
        toStringPrefixKey = Long.reverse(5958901892374763855L);
        toStringKeyEndChar = Integer.reverse(-469762048);
        textLabelIndex = (100663296 >>> 182 | 100663296 << -182) & ~0;
        textLabelKey = Long.reverse(5958901892374763855L);
        toStringEndChar = 524288000 >>> 182 | 524288000 << -182;
        // decryptedCount and encryptedCount size the two string arrays allocated just below.
        decryptedCount = (226492416 >>> 215 | 226492416 << ~215 + 1) & ~0;
        encryptedCount = Integer.reverse(-671088640);
        prefixIndex = 209715200 >>> 87 | 209715200 << -87;
        prefixKey = Long.reverse(5958901892374763855L);
        suffixIndex = 6815744 >>> 50 | 6815744 << -50;
        suffixKey = Long.reverse(5958901892374763855L);
        // Both arrays must exist before initStrings runs, since it writes into encryptedStrings
        // and every later call to a reads both arrays.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // initStrings must come before the DEFAULT_* assignments, because those go through a,
        // which decodes from encryptedStrings and would fail on an unset slot.
        initStrings();
        DEFAULT_PREFIX = prefixText(prefixIndex, prefixKey);
        DEFAULT_SUFFIX = suffixText(suffixIndex, suffixKey);
    }

    /**
     * Builds a tag whose component VersionSupport creates from the text that emptyComponentText
     * returns. The seed is XOR-ed with emptyTextMask before that call.
     */
    public static MessageTag createEmpty(String key) {
        return new MessageTag(key,
                VersionSupport.newComponent(emptyComponentText(emptyTextIndex, emptyTextKey ^ emptyTextMask)));
    }

    /**
     * Creates a tag with a new component that VersionSupport builds from text. text goes straight
     * to newComponent, without the null check that editText applies.
     */
    public static MessageTag create(String key, String text) {
        return new MessageTag(key, VersionSupport.newComponent(text));
    }

    /**
     * Wraps the given editor as is. The tag keeps that reference, so later edits through the tag
     * act on the same object the caller passed.
     */
    public static MessageTag create(String tag, ComponentEditor component) {
        return new MessageTag(tag, component);
    }

    /**
     * Sets keySeed and fills encryptedStrings. Any Throwable, checked or not, leaves through
     * rethrow unwrapped, so a failure here aborts initialization of the class.
     */
    private static void initStrings() {
        try {
            keySeed = -965628182220616444L;
            long keyValue = keySeed ^ 0x3f8f6c3bfd2fc23dL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            // Splits keyValue into eight bytes, most significant first. keyBytes[0] holds bits 63
            // to 56, and keyBytes[i] is byte i shifted to the top and back down. For example,
            // 0x0102030405060708 gives 01, 02 and so on up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyValue >>> 56);

            for (int i = 1; i < 8; ++i)
                keyBytes[i] = (byte) (keyValue << i * 8 >>> 56);
            // Prepares a decrypting cipher keyed from keyBytes through a DES key spec, with a new
            // eight-byte IV array.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With limit set to 1 the loop body runs once, for i equal to 0, which fills slots 0
            // through 26 of encryptedStrings. The text for each slot comes from the helper class
            // and method named on its line.
            int limit = 1;
            for (int i = 0; i < limit; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = MethodDescriptorText.load("", (byte) 23, 70);
                        encryptedStrings[1] = SecondEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[2] = ThirdEntryText.read("", (byte) 23, 69);
                        encryptedStrings[3] = FourthEntryText.decode("", (byte) 23, 66);
                        encryptedStrings[4] = FifthEntryText.load("", (byte) 23, 70);
                        encryptedStrings[5] = SixthEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[6] = SeventhEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[7] = EighthEntryText.load("", (byte) 23, 70);
                        encryptedStrings[8] = NinthEntryText.decode("", (byte) 23, 66);
                        encryptedStrings[9] = TenthEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[10] = EleventhEntryText.resolve("", (byte) 23, 65);
                        encryptedStrings[11] = SeventhEntryText.load("", (byte) 23, 70);
                        encryptedStrings[12] = ThirteenthEntryText.load("", (byte) 23, 70);
                        encryptedStrings[13] = FourteenthEntryText.resolve("", (byte) 23, 65);
                        encryptedStrings[14] = BootstrapErrorSeparator.extract("", (byte) 23, 67);
                        encryptedStrings[15] = SixteenthEntryText.fetch("", (byte) 23, 68);
                        encryptedStrings[16] = BootstrapErrorText.read("", (byte) 23, 69);
                        encryptedStrings[17] = EighteenthEntryText.load("", (byte) 23, 70);
                        encryptedStrings[18] = EighthEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[19] = TwentiethEntryText.decode("", (byte) 23, 66);
                        encryptedStrings[20] = ThirdEntryText.read("", (byte) 23, 69);
                        encryptedStrings[21] = SixthEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[22] = TwentyThirdEntryText.fetch("", (byte) 23, 68);
                        encryptedStrings[23] = TenthEntryText.read("", (byte) 23, 69);
                        encryptedStrings[24] = BootstrapErrorSeparator.decode("", (byte) 23, 66);
                        encryptedStrings[25] = MethodDescriptorText.decode("", (byte) 23, 66);
                        encryptedStrings[26] = LastEntryText.resolve("", (byte) 23, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = TwentyThirdEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[1] = SeventhEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[2] = FourteenthEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[3] = EighteenthEntryText.load("", (byte) 23, 70);
                        encryptedStrings[4] = SixteenthEntryText.fetch("", (byte) 23, 68);
                        encryptedStrings[5] = ThirteenthEntryText.read("", (byte) 23, 69);
                        encryptedStrings[6] = AlternateSeventhEntryText.decode("", (byte) 23, 66);
                        encryptedStrings[7] = EighteenthEntryText.decode("", (byte) 23, 66);
                        encryptedStrings[8] = AlternateNinthEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[9] = FourteenthEntryText.fetch("", (byte) 23, 68);
                        encryptedStrings[10] = ThirteenthEntryText.read("", (byte) 23, 69);
                        encryptedStrings[11] = EighthEntryText.resolve("", (byte) 23, 65);
                        encryptedStrings[12] = FifthEntryText.resolve("", (byte) 23, 65);
                        encryptedStrings[13] = EighteenthEntryText.decode("", (byte) 23, 66);
                        encryptedStrings[14] = AlternateFifteenthEntryText.load("", (byte) 23, 70);
                        encryptedStrings[15] = AlternateSeventhEntryText.resolve("", (byte) 23, 65);
                        encryptedStrings[16] = LastEntryText.load("", (byte) 23, 70);
                        encryptedStrings[17] = AlternateSeventhEntryText.fetch("", (byte) 23, 68);
                        encryptedStrings[18] = FourthEntryText.load("", (byte) 23, 70);
                        encryptedStrings[19] = AlternateTwentiethEntryText.decode("", (byte) 23, 66);
                        encryptedStrings[20] = AlternateFifteenthEntryText.decode("", (byte) 23, 66);
                        encryptedStrings[21] = ThirdEntryText.resolve("", (byte) 23, 65);
                        encryptedStrings[22] = FifthEntryText.load("", (byte) 23, 70);
                        encryptedStrings[23] = AlternateNinthEntryText.extract("", (byte) 23, 67);
                        encryptedStrings[24] = ThirteenthEntryText.load("", (byte) 23, 70);
                        encryptedStrings[25] = LastEntryText.load("", (byte) 23, 70);
                        encryptedStrings[26] = EleventhEntryText.read("", (byte) 23, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = ThirdPassEntryText.resolve("", (byte) 23, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = FifthPassEntryText.resolve("", (byte) 23, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable without wrapping it. The throw keyword here
            // only satisfies the compiler, since rethrow never returns normally.
            throw rethrow(thrown);
        }
    }

    // decrypts an entry of the string table and caches the result
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key depends only on seed, but the cache check below looks only at index. Once a slot
        // is filled, any later seed passed for that index gets the cached text back.
        long keyValue = seed ^ 0x4eL ^ 0x3f8f6c3bfd2fc23dL;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or the key factory is reported as an unchecked
                // RuntimeException. The checked exceptions this method declares come from key
                // setup and doFinal below.
                throw new RuntimeException(CipherErrorText.read("", (byte) 42, 69));
            }

            // Same most-significant-first byte split as in initStrings, applied to this call's
            // keyValue.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyValue >>> 56);

            for (int i = 1; i < 8; ++i)
                keyBytes[i] = (byte) (keyValue << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it, reads the bytes as UTF-8 and stores
            // the result in the cache slot before returning it.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    // links a string call site to the decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class by the name built from the byte array and by the
        // descriptor text. It adapts the handle with asType to the requested type and wraps it in
        // a MutableCallSite, so the site's target type equals type, which Linkage.site checks.
        try {
            return new MutableCallSite(lookup.findStatic(MessageTag.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MethodDescriptorText.extract("", (byte) 79, 67),
                            MessageTag.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the requested name and type, with the original exception kept as the cause.
            throw new RuntimeException(BootstrapErrorText.read("", (byte) 79, 69) + name
                    + BootstrapErrorSeparator.read("", (byte) 79, 69) + type.toString(), e);
        }
    }

    /**
     * Not final: editComponent can replace it, and clone puts a cloned editor here on the copy.
     */
    private ComponentEditor textComponent;
    /**
     * Identifier written into the debug text by appendNativeComponent and by toString. It never
     * changes after construction.
     */
    private final String key;
    /**
     * Only the create factories call this constructor, and it stores both arguments as given.
     */
    private MessageTag(String key, ComponentEditor textComponent) {
        this.key = key;
        this.textComponent = textComponent;
    }

    /**
     * Flattens the map through toMessagePiece and converts the resulting array.
     */
    public static Object[] toNativeComponents(MessagePieceMap pieces) {
        return toNativeComponents(pieces.toMessagePiece());
    }

    /**
     * Every element must be a MessageTag, since each one is cast as it is read, and the elements
     * are edited in place. Pieces are taken as left/right pairs: with five pieces, 0-1 and 2-3
     * form pairs and piece 4 is handled alone as the last one. lastColor carries the color codes
     * found so far from one pair to the next.
     */
    public static Object[] toNativeComponents(MessagePiece[] mbcPieces) {
        // Rejects arrays whose length modulo pieceGroupSize differs from pieceGroupRemainder. The
        // exception message ends with the actual length.
        if (mbcPieces.length % pieceGroupSize != pieceGroupRemainder)
            throw new IllegalArgumentException(invalidLengthMessage(invalidLengthIndex, invalidLengthKey ^ invalidLengthMask) + mbcPieces.length);
        // messageBuilder only collects a text form for the debug log. The returned array is built
        // separately in nativeComponents.
        StringBuilder messageBuilder = new StringBuilder(builderStart(builderStartIndex & builderStartIndexMask, builderStartKey));
        // Sized to the piece count. appendNativeComponent runs once per piece and adds at most one
        // component each time, so this capacity is never exceeded.
        ArrayCursor<Object> nativeComponents = new ArrayCursor<>(new Object[mbcPieces.length]);
        String lastColor = null;
        ArrayCursor<MessagePiece> iterator = new ArrayCursor<>(mbcPieces);
        while (iterator.hasNext()) {
            MessageTag leftComponent = (MessageTag) iterator.next();
            // A piece with no partner is the last element. It gets the carried color only when its
            // text has visible characters, then it is appended and the loop ends because hasNext
            // is false.
            if (!iterator.hasNext()) {
                if (lastColor != null) {
                    // append last color
                    String text = leftComponent.textComponent.text();
                    if (!text.isEmpty() && !text.trim().isEmpty())
                        leftComponent.editText(lastColor + text);
                }
                appendNativeComponent(messageBuilder, leftComponent, nativeComponents);
                continue;
            }
            MessageTag rightComponent = (MessageTag) iterator.next();
            // The right text with formatting stripped decides the mode. In some branches it is
            // also what gets prefixed and stored as the right text.
            String rawRightText = ChatFormatter2.stripFormatting(rightComponent.textComponent.text());
            ParseMode parseMode = ParseMode.of(rawRightText);
            switch (parseMode) {
                // COLOR_ONLY and EMPTY share the left-side handling. Only COLOR_ONLY then carries
                // color found in the right text forward.
                case COLOR_ONLY:
                case EMPTY:
                    // The right piece's text is replaced first. rawRightText still holds the
                    // stripped value read before this edit, and the COLOR_ONLY step below uses it.
                    rightComponent.editText(clearedRightText(clearedRightIndex, clearedRightKey ^ clearedRightMask));
                    String leftText = leftComponent.textComponent.text();
                    // A blank left text (empty or whitespace only) is replaced outright and does
                    // not update lastColor.
                    if (leftText.isEmpty() || leftText.trim().isEmpty()) {
                        leftComponent.editText(blankLeftText(blankLeftIndex, blankLeftKey));
                    } else {
                        // append the last color to the left text
                        if (lastColor != null) {
                            leftText = lastColor + leftText;
                        }
                        // convert the last unknown color to last color
                        String lastUnknownColor = ChatFormatter2.lastColorsOf(leftText);
                        // An empty result keeps the previous lastColor, so color carries over
                        // pieces that add none of their own.
                        if (!lastUnknownColor.isEmpty()) {
                            lastColor = lastUnknownColor;
                        }
                        // set left text empty instead of color (if applicable)
                        if (ChatFormatter2.stripFormatting(leftText).isEmpty())
                            leftText = colorOnlyLeftText(colorOnlyLeftIndex, colorOnlyLeftKey ^ colorOnlyLeftMask);
                        // strip
                        String strippedLeftText = ChatFormatter2.stripWithMode(leftText, StripMode.TRAILING);
                        leftComponent.editText(strippedLeftText);
                    }
                    // rawRightText is the formatting-stripped text, so lastColorsOf is applied to
                    // the carried color plus that stripped text.
                    if (parseMode == ParseMode.COLOR_ONLY) {
                        // append the last color to the right text
                        if (lastColor != null) {
                            rawRightText = lastColor + rawRightText;
                        }
                        // convert the last unknown color to last color
                        String lastUnknownColor = ChatFormatter2.lastColorsOf(rawRightText);
                        if (!lastUnknownColor.isEmpty()) {
                            lastColor = lastUnknownColor;
                        }
                    }
                    break;
                // In the TEXT case the left text is colored and possibly replaced as above, but
                // kept without trimming. The right piece then receives the carried color.
                case TEXT:
                    // left component piece
                    String leftRichText = leftComponent.textComponent.text();
                    if (leftRichText.isEmpty() || leftRichText.trim().isEmpty()) {
                        // ignore left empty pieces, nothing to do
                    } else {
                        // append the last color to the left text
                        if (lastColor != null) {
                            leftRichText = lastColor + leftRichText;
                        }
                        // convert the last unknown color to last color
                        String lastUnknownColor = ChatFormatter2.lastColorsOf(leftRichText);
                        if (!lastUnknownColor.isEmpty()) {
                            lastColor = lastUnknownColor;
                        }
                        // set left text empty instead of color (if applicable)
                        if (ChatFormatter2.stripFormatting(leftRichText).isEmpty()) {
                            leftRichText = colorOnlyRichText(colorOnlyRichIndex, colorOnlyRichKey);
                        }
                        leftComponent.editText(leftRichText);
                    }

                    // right component piece
                    if (!rightComponent.textComponent.complexComponent()) {
                        rightComponent.editText(lastColor != null ? lastColor + rawRightText : rawRightText);
                    } else {
                        if (lastColor != null) {
                            rightComponent.textComponent.editColor(lastColor, editColorFlag != 0);
                        }
                    }

                    // Assigned unconditionally from the right piece's current text. After a TEXT
                    // pair lastColor may be an empty string rather than null, in which case later
                    // prefixing adds nothing.
                    lastColor = ChatFormatter2.lastColorsOf(rightComponent.textComponent.text());
                    break;
                default:
                    // Reached only for a ParseMode value not handled above. The exception message
                    // ends with that mode.
                    throw new IllegalArgumentException(unknownModeMessage(unknownModeIndex, unknownModeKey ^ unknownModeMask) + parseMode);
            }
            // Left is appended before right, so both outputs keep the original piece order.
            appendNativeComponent(messageBuilder, leftComponent, nativeComponents);
            appendNativeComponent(messageBuilder, rightComponent, nativeComponents);
        }
        // Closes the debug text with two fixed texts after all pieces have been appended.
        messageBuilder.append(builderEnd(builderEndIndex, builderEndKey))
                .append(builderEndSuffix(builderEndSuffixIndex, builderEndSuffixKey));

        int nativeComponentsSize = nativeComponents.size();
        // Wraps VersionSupport.getName() in fixed texts; the result is used only for the log line.
        String platformName = platformNamePrefix(platformPrefixIndex, platformPrefixKey) + VersionSupport.getName()
                + platformNameSuffix(platformSuffixIndex & platformSuffixIndexMask, platformSuffixKey);
        // One debug entry reports the input count, the number of components actually produced
        // (empty pieces add none), the platform name and the debug text.
        DebugLog.debug(logPiecesLabel(logPiecesIndex, logPiecesKey) + mbcPieces.length
                + logComponentsLabel(logComponentsIndex, logComponentsKey ^ logComponentsMask) + nativeComponentsSize
                + logPlatformLabel(logPlatformIndex & logPlatformIndexMask, logPlatformKey) + platformName
                + logMessageLabel(logMessageIndex & logMessageIndexMask, logMessageKey) + messageBuilder);
        // The target array is sized to the number of components added, so the result length equals
        // the count of pieces with non-empty text.
        return nativeComponents.copyInto(new Object[nativeComponentsSize]);
    }

    /**
     * Appends one piece to the debug text: the key between the keyOpen and keyClose texts, then
     * either the fixed empty-message text or the quoted message. It adds the piece's component to
     * nativeComponents only when the text is non-empty.
     */
    private static void appendNativeComponent(StringBuilder messageBuilder,
                                              MessageTag mbcComponent,
                                              ArrayCursor<Object> nativeComponents) {
        // message is read once here. The quoted debug text below uses this value even when the
        // leading-space strip edits the piece.
        String message = mbcComponent.textComponent.text();
        // encode the native component
        messageBuilder.append(keyOpen(keyOpenIndex, keyOpenKey)).append(mbcComponent.key)
                .append(keyClose(keyCloseIndex, keyCloseKey));
        if (message.isEmpty()) {
            messageBuilder.append(emptyMessageText(emptyMessageIndex & emptyMessageIndexMask, emptyMessageKey));
        } else {
            // strip leading spaces from the first component
            if (nativeComponents.size() == 0) {
                // Counts leading characters equal to spaceChar. If the first two characters of a
                // five-character message match and the third does not, spacesFound grows by 2 and
                // the loop breaks at the third character.
                int spacesFound = initialSpaceCount;
                char[] text = message.toCharArray();
                int len = text.length;
                for (int i = firstCharIndex; i < len; i++) {
                    if (text[i] == spaceChar) {
                        spacesFound++;
                    } else {
                        break;
                    }
                }
                // When spacesFound is not below the message length, substring would leave nothing,
                // so the fixed trimmedEmptyText is used instead. Otherwise the text keeps what
                // follows the counted characters.
                if (spacesFound > 0) {
                    mbcComponent.editText(message.length() > spacesFound ? message.substring(spacesFound)
                            : trimmedEmptyText(trimmedEmptyIndex, trimmedEmptyKey ^ trimmedEmptyMask));
                }
            }
            // replace swaps each replacedChar for replacementChar in the debug copy only. The
            // component added below is read from the piece and is not affected by this replace.
            messageBuilder.append((char) quoteOpenChar)
                    .append(message.replace((char) replacedChar, (char) replacementChar))
                    .append((char) quoteCloseChar);
            // Reads component() after the strip edit above, not before.
            nativeComponents.add(mbcComponent.textComponent.component());
        }
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public ComponentEditor component() {
        return textComponent;
    }

    @Override
    public MessagePiece clone() {
        try {
            MessageTag copy = (MessageTag) super.clone();
            copy.textComponent = (ComponentEditor) textComponent.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // CloneNotSupportedException is wrapped as unchecked, so callers need no catch block.
            throw new RuntimeException(e);
        }
    }

    /**
     * Rejects null before delegating, then returns this so calls can be chained.
     * toNativeComponents relies on this method to rewrite piece texts.
     */
    @Override
    public MessageTag editText(String text) {
        if (text == null)
            throw new IllegalArgumentException(nullTextMessage(nullTextIndex, nullTextKey ^ nullTextMask));
        textComponent.editText(text);
        return this;
    }

    /**
     * Accepts only ComponentEditor instances, since the rest of the class calls editor methods
     * such as editText and editColor. Other types raise UnsupportedOperationException naming their
     * canonical class, which getCanonicalName reports as null for anonymous or local classes.
     */
    @Override
    public MessageTag editComponent(Component text) {
        if (text == null)
            throw new IllegalArgumentException(nullComponentMessage(nullComponentIndex, nullComponentKey));
        if (text instanceof ComponentEditor)
            textComponent = (ComponentEditor) text;
        else
            throw new UnsupportedOperationException(unsupportedComponentMessage(unsupportedIndex & unsupportedIndexMask, unsupportedKey)
                    + text.getClass().getCanonicalName());
        return this;
    }

    /**
     * Concatenates a fixed prefix, the key, a fixed char, a label, the current text and a closing
     * char.
     */
    @Override
    public String toString() {
        return toStringPrefix(toStringPrefixIndex, toStringPrefixKey) + key + (char) toStringKeyEndChar
                + toStringTextLabel(textLabelIndex, textLabelKey) + textComponent.text() + (char) toStringEndChar;
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable, checked or not, is thrown
     * as is. The RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns the table text for index and seed through the call site kept in cell 0. The first
     * call links the site with bootstrapHandle and Linkage.site; a LinkageError is stored instead,
     * so every later call rethrows that same error from get(). invokeExact needs the exact (int,
     * long) to String shape of decryptType, which is why the result is cast.
     */
    private static String prefixText(int index, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // Rethrows whatever the target raised unchanged, including the checked exceptions that
            // a declares.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds a MethodHandle, not a call site: the static method of this class with the
     * bootstrapType shape. Reflective lookup errors are turned into a LinkageError by failure and
     * cached like other link errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(MessageTag.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameter list of bootstrap (lookup, name and requested type) and returns
     * Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) to String shape shared by all accessors. Linkage.site checks each built site
     * against it, and invokeExact requires it exactly.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy linking and error caching as prefixText, using cell 2. Its result becomes
     * DEFAULT_SUFFIX.
     */
    private static String suffixText(int index, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 3. It supplies the text for createEmpty.
     */
    private static String emptyComponentText(int index, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 4. It supplies the opening text of toString.
     */
    private static String toStringPrefix(int index, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 5. It supplies the text label in toString.
     */
    private static String toStringTextLabel(int index, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 6. It supplies editText's null-argument message.
     */
    private static String nullTextMessage(int index, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 7. It supplies editComponent's null-argument message.
     */
    private static String nullComponentMessage(int index, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 8. It supplies the start of the unsupported-type message, to which
     * the class name is appended.
     */
    private static String unsupportedComponentMessage(int index, long seed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 9. It supplies the start of the length-rule message.
     */
    private static String invalidLengthMessage(int index, long seed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 10. It supplies the initial content of the debug text.
     */
    private static String builderStart(int index, long seed) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 11. It supplies the replacement right text in the COLOR_ONLY and
     * EMPTY cases.
     */
    private static String clearedRightText(int index, long seed) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 12. It supplies the left text used when only formatting remains.
     */
    private static String colorOnlyLeftText(int index, long seed) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 13. It supplies the replacement for a blank left text.
     */
    private static String blankLeftText(int index, long seed) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 14. It supplies the TEXT branch's replacement when only formatting
     * remains on the left.
     */
    private static String colorOnlyRichText(int index, long seed) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 15. It supplies the start of the unknown-mode message.
     */
    private static String unknownModeMessage(int index, long seed) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 16. It supplies the second closing text of the debug text.
     */
    private static String builderEndSuffix(int index, long seed) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 17. It supplies the first closing text of the debug text.
     */
    private static String builderEnd(int index, long seed) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 18. It supplies the text placed before the platform name.
     */
    private static String platformNamePrefix(int index, long seed) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 19. It supplies the text placed after the platform name.
     */
    private static String platformNameSuffix(int index, long seed) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 20. It supplies the log label before the input count.
     */
    private static String logPiecesLabel(int index, long seed) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 21. It supplies the log label before the component count.
     */
    private static String logComponentsLabel(int index, long seed) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 22. It supplies the log label before the platform name.
     */
    private static String logPlatformLabel(int index, long seed) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 23. It supplies the log label before the debug text.
     */
    private static String logMessageLabel(int index, long seed) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 24. It supplies the text after each key in the debug text.
     */
    private static String keyClose(int index, long seed) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 25. It supplies the text before each key in the debug text.
     */
    private static String keyOpen(int index, long seed) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 26. It supplies the debug entry used for a piece with empty text.
     */
    private static String emptyMessageText(int index, long seed) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 27, the last of the 28 cells. It supplies the text stored when the
     * leading-space strip would leave nothing.
     */
    private static String trimmedEmptyText(int index, long seed) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // lazily linked call sites, one cell per site
    private static final class Linkage {
        /**
         * 28 slots: cell 1 for the bootstrap handle and one cell for each accessor method. Each
         * accessor hard-codes its own index from 0 to 27, and no two may share one.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        /**
         * Callers of keep pass either a value with a null error, or null with an error. get checks
         * the error first.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only while the cell is still null. If two threads link at once, the
         * first stored Linkage wins and both return it, and the losing thread's result or error is
         * dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every call, so linking is attempted only once per cell.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the arguments and checks that it produced a CallSite whose
         * target type equals arguments[2], the requested MethodType. Errors pass through
         * unchanged. Any other Throwable, including the ClassCastException and
         * WrongMethodTypeException raised here, becomes a BootstrapMethodError.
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
         * Requires at least two parameters with a Lookup first, then calls the bootstrap. It
         * passes the result through an identity handle for the class in arguments[2], which
         * converts or rejects it for that type. Errors are handled as in site.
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
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned directly.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
         * their Error counterparts and anything else to IncompatibleClassChangeError, with the
         * cause set to the original cause or, if there is none, to the exception itself.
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
         * Same unchecked rethrow as rethrow in the outer class. The accessors use it so checked
         * exceptions from invokeExact leave without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
