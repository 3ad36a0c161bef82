/*
 * Converts an ordered list of chat message pieces into an array of native component objects,
 * rewriting piece texts along the way, and wraps one key plus one editable component per instance.
 * toNativeComponents walks the pieces in pairs and lets the second piece's normalized text pick a
 * mode. It carries the formatting-stripped text of earlier pieces forward in previousText and
 * hands each piece to appendPiece, which logs it and collects its unwrapped component unless its
 * text is empty. Messages and log fragments come from a string table filled during class
 * initialization. They are read through lazily linked call sites cached in CallSiteLinkage that
 * end in the caching decryption method a, so the static block must run initStrings before any
 * table lookup.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds a fixed key and a replaceable EditableChatComponent; the editing methods return this so
 * calls can be chained, and the static methods do the batch conversion of whole piece lists.
 */
public class EditableMessagePiece implements MessagePiece {

    /**
     * Resolved once in the static block from table entries, after initStrings has filled the
     * table; being final, they cannot be reassigned later.
     */
    public static final String prefixText;
    public static final String suffixText;
    /**
     * Lazily filled cache of plain strings, indexed the same way as encryptedStrings; a slot stays
     * null until a decrypts it, after which that slot is returned as stored.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 text of the encrypted entries, written by initStrings; a reads a slot only while the
     * matching decrypted slot is still null.
     */
    private static String[] encryptedStrings;

    // Index and key values passed to the encrypted string table lookups
    private static int nullComponentIndex = (0 >>> 58 | 0 << -58) & ~0;
    /**
     * Combined with nullComponentMask by XOR in editComponent before the lookup, so the value
     * passed on is neither field on its own.
     */
    private static long nullComponentSeed = Long.reverse(2279626693132752674L);
    /**
     * Assigned in initStrings and XORed there with a fixed constant to form the eight key bytes
     * used to set up its cipher.
     */
    private static long keySeed;
    private static long nullComponentMask = Long.reverse(-4611686018427387904L);
    /**
     * Initialized here rather than in the static block; static field initializers run in textual
     * order before the static block, so these values are ready when it starts.
     */
    private static int unsupportedComponentIndex = (Integer.MIN_VALUE >>> 255 | Integer.MIN_VALUE << ~255 + 1) & ~0;
    private static long unsupportedComponentSeed;
    private static int nullTextIndex;
    private static long nullTextSeed;
    private static long nullTextMask;
    private static int emptyComponentIndex;
    private static int emptyComponentIndexMask;
    private static long emptyComponentSeed;
    /**
     * Together with pieceGroupRemainder this sets the length rule in toNativeComponents: the piece
     * count modulo pieceGroupSize must equal pieceGroupRemainder, or an IllegalArgumentException
     * carrying the count is thrown.
     */
    private static int pieceGroupSize;
    private static int pieceGroupRemainder;
    private static int invalidLengthIndex;
    private static long invalidLengthSeed;
    private static long invalidLengthMask;
    private static int logHeaderIndex;
    private static long logHeaderSeed;
    private static long logHeaderMask;
    private static int markerTextIndex;
    private static long markerTextSeed;
    private static long markerTextMask;
    private static int emptyMarkedTextIndex;
    private static int emptyMarkedTextIndexMask;
    private static long emptyMarkedTextSeed;
    private static int fallbackMarkedTextIndex;
    private static int fallbackMarkedTextIndexMask;
    private static long fallbackMarkedTextSeed;
    private static int fallbackStyledTextIndex;
    private static long fallbackStyledTextSeed;
    private static long fallbackStyledTextMask;
    /**
     * Turned into the boolean second argument of editColor by the test editColorFlag != 0 in the
     * STYLE branch.
     */
    private static int editColorFlag;
    private static int unknownModeIndex;
    private static long unknownModeSeed;
    private static long unknownModeMask;
    private static int logFooterIndex;
    private static long logFooterSeed;
    private static int logFooterEndIndex;
    private static long logFooterEndSeed;
    private static int componentInfoPrefixIndex;
    private static long componentInfoPrefixSeed;
    private static long componentInfoPrefixMask;
    private static int componentInfoSuffixIndex;
    private static long componentInfoSuffixSeed;
    private static long componentInfoSuffixMask;
    private static int logCountIndex;
    private static int logCountIndexMask;
    private static long logCountSeed;
    private static int logSizeIndex;
    private static long logSizeSeed;
    private static int logInfoIndex;
    private static long logInfoSeed;
    private static long logInfoMask;
    private static int logBodyIndex;
    private static long logBodySeed;
    private static long logBodyMask;
    private static int pieceLogPrefixIndex;
    private static long pieceLogPrefixSeed;
    private static int pieceLogSeparatorIndex;
    private static int pieceLogSeparatorIndexMask;
    private static long pieceLogSeparatorSeed;
    private static int emptyPieceLogIndex;
    private static int emptyPieceLogIndexMask;
    private static long emptyPieceLogSeed;
    /**
     * The three reset fields drive the leading-character trim in appendPiece: the count starts at
     * resetCountStart, the scan starts at index resetScanStart, and resetChar is the character
     * being counted.
     */
    private static int resetCountStart;
    private static int resetScanStart;
    private static int resetChar;
    private static int strippedFallbackTextIndex;
    private static long strippedFallbackTextSeed;
    private static long strippedFallbackTextMask;
    /**
     * Character codes cast to char in appendPiece: the logged text sits between textOpenChar and
     * textCloseChar, and textReplacedChar is swapped for textReplacementChar in the logged copy
     * only, not in the component.
     */
    private static int textOpenChar;
    private static int textReplacedChar;
    private static int textReplacementChar;
    private static int textCloseChar;
    private static int toStringPrefixIndex;
    private static long toStringPrefixSeed;
    /**
     * Cast to char and placed right after the key in toString, as toStringEndChar is placed after
     * the component text.
     */
    private static int toStringKeyEndChar;
    private static int toStringTextIndex;
    private static int toStringTextIndexMask;
    private static long toStringTextSeed;
    private static int toStringEndChar;
    /**
     * Array lengths for the two string tables, used when the static block allocates them; any
     * index a receives must stay below these lengths.
     */
    private static int decryptedCacheSize;
    private static int encryptedCacheSize;
    private static int prefixTextIndex;
    private static long prefixTextSeed;
    private static long prefixTextMask;
    private static int suffixTextIndex;
    private static long suffixTextSeed;

    static {
        // The static block first assigns the remaining table coordinates, then allocates both
        // tables, fills the encrypted one, and only then resolves prefixText and suffixText,
        // because those two lookups read entries that initStrings writes.
        unsupportedComponentSeed = Long.reverse(-2332059325294635230L);
        nullTextIndex = Integer.reverse(1073741824);
        nullTextSeed = Long.reverse(2279626693132752674L);
        nullTextMask = Long.reverse(-4611686018427387904L);
        emptyComponentIndex = 6291456 >>> 181 | 6291456 << -181;
        emptyComponentIndexMask = (-1 >>> 230 | -1 << ~230 + 1) & ~0;
        emptyComponentSeed = Long.reverse(-2332059325294635230L);
        pieceGroupSize = Integer.reverse(1073741824);
        pieceGroupRemainder = 33554432 >>> 249 | 33554432 << -249;
        invalidLengthIndex = Integer.reverse(536870912);
        invalidLengthSeed = Long.reverse(2279626693132752674L);
        invalidLengthMask = Long.reverse(-4611686018427387904L);
        logHeaderIndex = Integer.reverse(-1610612736);
        logHeaderSeed = Long.reverse(2279626693132752674L);
        logHeaderMask = Long.reverse(-4611686018427387904L);
        markerTextIndex = Integer.reverse(1610612736);
        markerTextSeed = Long.reverse(2279626693132752674L);
        markerTextMask = Long.reverse(-4611686018427387904L);
        emptyMarkedTextIndex = (-1073741823 >>> 126 | -1073741823 << ~126 + 1) & ~0;
        emptyMarkedTextIndexMask = Integer.reverse(-1);
        emptyMarkedTextSeed = Long.reverse(-2332059325294635230L);
        fallbackMarkedTextIndex = Integer.reverse(268435456);
        fallbackMarkedTextIndexMask = -1 >>> 146 | -1 << ~146 + 1;
        fallbackMarkedTextSeed = Long.reverse(-2332059325294635230L);
        fallbackStyledTextIndex = 9437184 >>> 84 | 9437184 << -84;
        fallbackStyledTextSeed = Long.reverse(2279626693132752674L);
        fallbackStyledTextMask = Long.reverse(-4611686018427387904L);
        editColorFlag = (0 >>> 81 | 0 << -81) & ~0;
        unknownModeIndex = Integer.reverse(1342177280);
        unknownModeSeed = Long.reverse(2279626693132752674L);
        unknownModeMask = Long.reverse(-4611686018427387904L);
        logFooterIndex = Integer.reverse(-805306368);
        logFooterSeed = Long.reverse(-2332059325294635230L);
        logFooterEndIndex = Integer.reverse(805306368);
        logFooterEndSeed = Long.reverse(-2332059325294635230L);
        componentInfoPrefixIndex = 1744830464 >>> 187 | 1744830464 << -187;
        componentInfoPrefixSeed = Long.reverse(2279626693132752674L);
        componentInfoPrefixMask = Long.reverse(-4611686018427387904L);
        componentInfoSuffixIndex = (458752 >>> 47 | 458752 << -47) & ~0;
        componentInfoSuffixSeed = Long.reverse(2279626693132752674L);
        componentInfoSuffixMask = Long.reverse(-4611686018427387904L);
        logCountIndex = Integer.reverse(-268435456);
        logCountIndexMask = Integer.reverse(-1);
        logCountSeed = Long.reverse(-2332059325294635230L);
        logSizeIndex = Integer.reverse(134217728);
        logSizeSeed = Long.reverse(-2332059325294635230L);
        logInfoIndex = (1114112 >>> 80 | 1114112 << ~80 + 1) & ~0;
        logInfoSeed = Long.reverse(2279626693132752674L);
        logInfoMask = Long.reverse(-4611686018427387904L);
        logBodyIndex = Integer.reverse(1207959552);
        logBodySeed = Long.reverse(2279626693132752674L);
        logBodyMask = Long.reverse(-4611686018427387904L);
        pieceLogPrefixIndex = Integer.reverse(-939524096);
        pieceLogPrefixSeed = Long.reverse(-2332059325294635230L);
        pieceLogSeparatorIndex = Integer.reverse(671088640);
        pieceLogSeparatorIndexMask = (-1 >>> 220 | -1 << -220) & ~0;
        pieceLogSeparatorSeed = Long.reverse(-2332059325294635230L);
        emptyPieceLogIndex = Integer.reverse(-1476395008);
        emptyPieceLogIndexMask = Integer.reverse(-1);
        emptyPieceLogSeed = Long.reverse(-2332059325294635230L);
        resetCountStart = Integer.reverse(0);
        resetScanStart = Integer.reverse(0);
        resetChar = Integer.reverse(67108864);
        strippedFallbackTextIndex = (184549376 >>> 87 | 184549376 << ~87 + 1) & ~0;
        strippedFallbackTextSeed = Long.reverse(2279626693132752674L);
        strippedFallbackTextMask = Long.reverse(-4611686018427387904L);
        textOpenChar = Integer.reverse(1140850688);
        textReplacedChar = Integer.reverse(-452984832);
        textReplacementChar = Integer.reverse(1677721600);
        textCloseChar = Integer.reverse(1140850688);
        toStringPrefixIndex = Integer.reverse(-402653184);
        toStringPrefixSeed = Long.reverse(-2332059325294635230L);
        toStringKeyEndChar = Integer.reverse(-469762048);
        toStringTextIndex = 201326592 >>> 119 | 201326592 << -119;
        toStringTextIndexMask = -1 >>> 198 | -1 << -198;
        toStringTextSeed = Long.reverse(-2332059325294635230L);
        toStringEndChar = Integer.reverse(-1107296256);
        decryptedCacheSize = (-1073741818 >>> 126 | -1073741818 << -126) & ~0;
        encryptedCacheSize = -1342177279 >>> 60 | -1342177279 << -60;
        prefixTextIndex = Integer.reverse(-1744830464);
        prefixTextSeed = Long.reverse(2279626693132752674L);
        prefixTextMask = Long.reverse(-4611686018427387904L);
        suffixTextIndex = 1073741827 >>> 61 | 1073741827 << ~61 + 1;
        suffixTextSeed = Long.reverse(-2332059325294635230L);
        // Both tables must exist before initStrings writes encrypted entries and before any lookup
        // caches a decrypted one.
        decryptedStrings = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedCacheSize];
        // A failure here is rethrown unchanged by sneakyThrow; because it escapes a static
        // initializer, the JVM wraps a non-Error exception in ExceptionInInitializerError and the
        // class cannot be used afterwards.
        initStrings();
        // prefixText is looked up with seed XOR mask, while suffixText passes its seed as is; the
        // same two call styles, and index AND mask for some indices, recur at every lookup below.
        prefixText = linkedString0(prefixTextIndex, prefixTextSeed ^ prefixTextMask);
        suffixText = linkedString1(suffixTextIndex, suffixTextSeed);
    }

    /**
     * Fixed at construction; clone keeps the same key in the copy.
     */
    private final String pieceKey;
    /**
     * Replaced by editComponent and replaced again in a clone; editText, component() and toString
     * all work on whichever instance is current.
     */
    private EditableChatComponent component;

    // Decrypts an entry of the string table once and caches it; looked up by the name "a" in bootstrapDecryption
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the key long from the seed; the index alone picks the table slot, so the seed
        // only matters on the first call for a slot, while its decrypted entry is still null.
        long key = seed ^ 3L ^ 0x3eabcd5f45f0cfc6L;
        // Cache check: once a slot is decrypted, later calls for that index return the stored
        // string without building a cipher, whatever seed they pass.
        if (decryptedStrings[index] == null) {
            javax.crypto.Cipher cipher;
            javax.crypto.SecretKeyFactory keyFactory;
            // A cipher and key factory are created anew on each cache miss; any failure to obtain
            // them becomes a RuntimeException with a decoded message and no cause attached.
            try {
                String transform = new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8);
                cipher = javax.crypto.Cipher.getInstance(transform);
                String factoryAlg = new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8);
                keyFactory = javax.crypto.SecretKeyFactory.getInstance(factoryAlg);
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder12.decode("", (byte) 75, 68));
            }
            // Splits the key long into eight bytes, most significant first: byte 0 holds bits 63
            // to 56, and for i from 1 the left shift by i*8 followed by an unsigned right shift by
            // 56 keeps bits 63-8i down to 56-8i, so i = 2 takes bits 47 to 40.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << (i * 8) >>> 56);
            }
            // DESKeySpec takes the first eight bytes of the array as key material; the factory
            // turns it into the secret and the cipher is set to decrypt with an eight-byte
            // IvParameterSpec.
            javax.crypto.spec.DESKeySpec keySpec = new javax.crypto.spec.DESKeySpec(keyBytes);
            java.security.Key key2 = keyFactory.generateSecret(keySpec);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key2, new javax.crypto.spec.IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it in one doFinal call and keeps the UTF-8
            // result; a decryption failure surfaces as one of the checked exceptions in the
            // signature and nothing is cached for that slot.
            decryptedStrings[index] = new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encryptedStrings[index])), java.nio.charset.StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    public static Object[] toNativeComponents(MessagePieceMap map) {
        // The array version pairs pieces in the order toArray returns, so the map's ordering
        // decides which pieces become pairs.
        return toNativeComponents(map.toArray());
    }

    public static Object[] toNativeComponents(MessagePiece[] messagePieces) {
        // The count is checked before any piece is edited, so a rejected call leaves every piece
        // as it was.
        if (messagePieces.length % pieceGroupSize != pieceGroupRemainder) {
            throw new IllegalArgumentException(linkedString4(invalidLengthIndex, invalidLengthSeed ^ invalidLengthMask) + messagePieces.length);
        }

        // The log text is built up during the walk and written in one call at the end; appendPiece
        // adds one entry per piece it is given.
        StringBuilder logBuilder = new StringBuilder(linkedString5(logHeaderIndex, logHeaderSeed ^ logHeaderMask));
        // The output list gets an array as long as the input, yet it may end up holding fewer
        // components, since appendPiece skips pieces whose text is empty.
        PieceList<Object> nativeComponents = new PieceList<>(new Object[messagePieces.length]);
        PieceList<MessagePiece> messagePiecesList = new PieceList<>(messagePieces);
        // Formatting-stripped text from earlier pieces, prefixed onto later ones; it stays null
        // until a branch sets it, and null means nothing is prefixed.
        String previousText = null;
        while (messagePiecesList.hasNext()) {
            // The cast means any other MessagePiece implementation in the input fails with
            // ClassCastException partway through, after earlier pairs were already edited.
            EditableMessagePiece messagePiece1 = (EditableMessagePiece) messagePiecesList.next();
            // A piece with no partner: with five pieces the loop handles pairs (0,1) and (2,3),
            // then piece 4 alone here.
            if (!messagePiecesList.hasNext()) {
                if (previousText != null) {
                    String text = messagePiece1.component().text();
                    // Blank means empty or only whitespace; such a trailing piece keeps its text
                    // and does not receive the carried prefix.
                    if (!text.isEmpty() && !text.trim().isEmpty()) {
                        messagePiece1.editText(previousText + text);
                    }
                }
                appendPiece(logBuilder, messagePiece1, nativeComponents);
                // continue ends the walk, because no pieces remain after this one.
                continue;
            }

            EditableMessagePiece messagePiece2 = (EditableMessagePiece) messagePiecesList.next();
            // Only the partner's normalized text is used from here on; it is written back to the
            // partner only in the STYLE branch for plain components.
            String text2 = messagePiece2.component().text();
            text2 = TextNormalizer.normalizeInput(text2);
            PieceMode mode = PieceMode.of(text2);
            switch (mode) {
                case START:
                case END: {
                    // In START and END the partner's visible text becomes the table marker, while
                    // text2 still holds the normalized text for the END handling below.
                    messagePiece2.editText(linkedString6(markerTextIndex, markerTextSeed ^ markerTextMask));

                    String textComp1 = messagePiece1.component().text();
                    if (!textComp1.isEmpty() && !textComp1.trim().isEmpty()) {
                        // The carried prefix is joined before stripping, so previousText
                        // accumulates: with previousText "a" and piece text "b", the stripped form
                        // of "ab" becomes the new carry if it is not empty.
                        if (previousText != null) {
                            textComp1 = previousText + textComp1;
                        }

                        String noStyledText = TextNormalizer.stripFormatting(textComp1);
                        // An empty stripped result leaves previousText as it was, so text made
                        // only of formatting does not clear the carry.
                        if (!noStyledText.isEmpty()) {
                            previousText = noStyledText;
                        }

                        // Only the emptiness of the decoded form matters; the decoded string
                        // itself is dropped, and an empty result swaps in the fallback text before
                        // the marker strip.
                        String decrypted = ChatTextCodec.decodeAndNormalize(textComp1);
                        if (decrypted.isEmpty()) {
                            textComp1 = linkedString7(fallbackMarkedTextIndex & fallbackMarkedTextIndexMask, fallbackMarkedTextSeed);
                        }

                        // The stored text is stripped at the BEFORE_MARKER position, whereas
                        // previousText was already taken from the unstripped join above.
                        messagePiece1.editText(TextNormalizer.strip(textComp1, StripPosition.BEFORE_MARKER));
                    } else {
                        // A blank first piece gets the fixed empty-marked text and leaves
                        // previousText untouched.
                        messagePiece1.editText(linkedString8(emptyMarkedTextIndex & emptyMarkedTextIndexMask, emptyMarkedTextSeed));
                    }

                    // Runs after previousText was updated from messagePiece1, so END chains both:
                    // carry "a", piece text "b" and partner text "c" give "ab" and then "abc", if
                    // stripping leaves plain letters unchanged; the partner itself still shows the
                    // marker.
                    if (mode == PieceMode.END) {
                        if (previousText != null) {
                            text2 = previousText + text2;
                        }

                        String noStyledText2 = TextNormalizer.stripFormatting(text2);
                        if (!noStyledText2.isEmpty()) {
                            previousText = noStyledText2;
                        }
                    }
                    break;
                }
                case STYLE: {
                    // Same carry handling as the marker branch, except the joined text is stored
                    // without a marker strip and a blank first piece keeps its own text.
                    String styleText = messagePiece1.component().text();

                    if (!styleText.isEmpty() && !styleText.trim().isEmpty()) {
                        if (previousText != null) {
                            styleText = previousText + styleText;
                        }

                        String noStyledText = TextNormalizer.stripFormatting(styleText);
                        if (!noStyledText.isEmpty()) {
                            previousText = noStyledText;
                        }

                        String decrypted = ChatTextCodec.decodeAndNormalize(styleText);
                        if (decrypted.isEmpty()) {
                            styleText = linkedString9(fallbackStyledTextIndex, fallbackStyledTextSeed ^ fallbackStyledTextMask);
                        }

                        messagePiece1.editText(styleText);
                    }

                    // Plain partners get the carry prefixed to their normalized text; complex ones
                    // keep their text and only take color from previousText through editColor, and
                    // nothing changes when there is no carry.
                    if (!messagePiece2.component().complexComponent()) {
                        messagePiece2.editText(previousText != null ? (previousText + text2) : text2);
                    } else if (previousText != null) {
                        messagePiece2.component().editColor(previousText, editColorFlag != 0);
                    }

                    // Unlike the other branches, this can set previousText to an empty string,
                    // which later pairs treat as non-null and prefix as nothing.
                    previousText = TextNormalizer.stripFormatting(messagePiece2.component().text());
                    break;
                }
                default:
                    // Any mode other than START, END or STYLE aborts the whole conversion, and
                    // pieces edited in earlier pairs keep their edits.
                    throw new IllegalArgumentException(linkedString10(unknownModeIndex, unknownModeSeed ^ unknownModeMask) + mode);
            }
            // Both pieces are appended after their texts are final, so the output keeps input
            // order with empty pieces left out.
            appendPiece(logBuilder, messagePiece1, nativeComponents);
            appendPiece(logBuilder, messagePiece2, nativeComponents);
        }

        // The footer fragments close the per-piece log after the last entry.
        logBuilder.append(linkedString11(logFooterIndex, logFooterSeed)).append(linkedString12(logFooterEndIndex, logFooterEndSeed));
        // Counts only the components appendPiece actually added; it also sizes the returned array.
        int translatedSize = nativeComponents.size();
        String message = linkedString13(componentInfoPrefixIndex, componentInfoPrefixSeed ^ componentInfoPrefixMask) + ComponentUtil.getName() + linkedString14(componentInfoSuffixIndex, componentInfoSuffixSeed ^ componentInfoSuffixMask);
        // A single log entry reports the input count, the output count, the component name and the
        // per-piece log built above.
        ChatLogger.log(linkedString15(logCountIndex & logCountIndexMask, logCountSeed) + messagePieces.length + linkedString16(logSizeIndex, logSizeSeed) + translatedSize +
            linkedString17(logInfoIndex, logInfoSeed ^ logInfoMask) + message + linkedString18(logBodyIndex, logBodySeed ^ logBodyMask) + logBuilder);
        return nativeComponents.toArray(new Object[translatedSize]);
    }

    @Override
    public EditableMessagePiece editComponent(Component component) {
        // Null is rejected before the type check, so it gets its own message.
        if (component == null) {
            throw new IllegalArgumentException(linkedString19(nullComponentIndex, nullComponentSeed ^ nullComponentMask));
        }
        // Only EditableChatComponent is accepted because the rest of the class calls its editText,
        // editColor, complexComponent and clone; other types fail with their runtime class name in
        // the message.
        if (component instanceof EditableChatComponent) {
            this.component = (EditableChatComponent) component;
        } else {
            throw new UnsupportedOperationException(linkedString20(unsupportedComponentIndex, unsupportedComponentSeed) + component.getClass().getCanonicalName());
        }
        return this;
    }

    @Override
    public EditableMessagePiece editText(String text) {
        if (text == null) {
            throw new IllegalArgumentException(linkedString21(nullTextIndex, nullTextSeed ^ nullTextMask));
        }
        // Edits the current component in place and keeps it as the same object.
        component.editText(text);
        return this;
    }

    @Override
    public EditableChatComponent component() {
        return component;
    }

    @Override
    public String key() {
        return pieceKey;
    }

    public static EditableMessagePiece create(String key, String component) {
        // Parses the string form through ComponentUtil.fromString and keeps the key as given.
        return new EditableMessagePiece(key, ComponentUtil.fromString(component));
    }

    public static EditableMessagePiece createEmpty(String key) {
        // The source string is a table entry, so the new component's text depends on what
        // initStrings stored in that slot.
        return new EditableMessagePiece(key, ComponentUtil.fromString(linkedString22(emptyComponentIndex & emptyComponentIndexMask, emptyComponentSeed)));
    }

    // Bootstrap that links the string call sites to the decryption method
    private static Object bootstrapDecryption(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Resolves a static method of this class by name and by a decoded descriptor, adapts it
        // with asType to the requested type and wraps it in a MutableCallSite; any failure becomes
        // a RuntimeException naming the call site's name and type, with the cause attached.
        try {
            return new MutableCallSite(lookup.findStatic(EditableMessagePiece.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder1.decodeValue("",
                    (byte) 113, 66), EditableMessagePiece.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder2.decodeConstant("",
                    (byte) 113, 70) + name + StringDecoder3.decodeValue("", (byte) 113, 66)
                    + type.toString(), e);
        }
    }

    private static void initStrings() {
        try {
            keySeed = 4965417611085694456L;
            // Derives an eight-byte key from keySeed the same way a does, but without the extra
            // XOR with 3.
            long key = keySeed ^ 0x3eabcd5f45f0cfc6L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes set to one, the loop runs only case 0, which writes slots 0 to 26 of
            // encryptedStrings.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // These slot numbers are the indices that a later reads, so every index
                        // reaching a through the linked call sites has to land on a slot filled
                        // here.
                        encryptedStrings[0] = StringDecoder4.decode("", (byte) 55, 68);
                        encryptedStrings[1] = StringDecoder5.decodeValue("", (byte) 55, 66);
                        encryptedStrings[2] = StringDecoder6.decodeLiteral("", (byte) 55, 69);
                        encryptedStrings[3] = StringDecoder4.decodeText("", (byte) 55, 65);
                        encryptedStrings[4] = StringDecoder7.decodeText("", (byte) 55, 65);
                        encryptedStrings[5] = StringDecoder4.decodeValue("", (byte) 55, 66);
                        encryptedStrings[6] = StringDecoder5.decodeConstant("", (byte) 55, 70);
                        encryptedStrings[7] = StringDecoder1.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[8] = StringDecoder7.decodeText("", (byte) 55, 65);
                        encryptedStrings[9] = StringDecoder8.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[10] = StringDecoder9.decode("", (byte) 55, 68);
                        encryptedStrings[11] = StringDecoder9.decodeText("", (byte) 55, 65);
                        encryptedStrings[12] = StringDecoder10.decodeText("", (byte) 55, 65);
                        encryptedStrings[13] = StringDecoder11.decode("", (byte) 55, 68);
                        encryptedStrings[14] = StringDecoder13.decodeLiteral("", (byte) 55, 69);
                        encryptedStrings[15] = StringDecoder2.decodeConstant("", (byte) 55, 70);
                        encryptedStrings[16] = StringDecoder4.decodeText("", (byte) 55, 65);
                        encryptedStrings[17] = StringDecoder14.decodeConstant("", (byte) 55, 70);
                        encryptedStrings[18] = StringDecoder15.decodeConstant("", (byte) 55, 70);
                        encryptedStrings[19] = StringDecoder16.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[20] = StringDecoder17.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[21] = StringDecoder13.decodeConstant("", (byte) 55, 70);
                        encryptedStrings[22] = StringDecoder18.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[23] = StringDecoder6.decode("", (byte) 55, 68);
                        encryptedStrings[24] = StringDecoder19.decodeConstant("", (byte) 55, 70);
                        encryptedStrings[25] = StringDecoder5.decode("", (byte) 55, 68);
                        encryptedStrings[26] = StringDecoder18.decodeValue("", (byte) 55, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder20.decodeConstant("", (byte) 55, 70);
                        encryptedStrings[1] = StringDecoder21.decode("", (byte) 55, 68);
                        encryptedStrings[2] = StringDecoder20.decodeValue("", (byte) 55, 66);
                        encryptedStrings[3] = StringDecoder22.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[4] = StringDecoder2.decodeValue("", (byte) 55, 66);
                        encryptedStrings[5] = StringDecoder15.decodeConstant("", (byte) 55, 70);
                        encryptedStrings[6] = StringDecoder19.decodeText("", (byte) 55, 65);
                        encryptedStrings[7] = StringDecoder18.decodeConstant("", (byte) 55, 70);
                        encryptedStrings[8] = StringDecoder9.decodeText("", (byte) 55, 65);
                        encryptedStrings[9] = StringDecoder17.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[10] = StringDecoder6.decodeValue("", (byte) 55, 66);
                        encryptedStrings[11] = StringDecoder5.decodeLiteral("", (byte) 55, 69);
                        encryptedStrings[12] = StringDecoder14.decodeText("", (byte) 55, 65);
                        encryptedStrings[13] = StringDecoder14.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[14] = StringDecoder9.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[15] = StringDecoder23.decode("", (byte) 55, 68);
                        encryptedStrings[16] = StringDecoder8.decodeLiteral("", (byte) 55, 69);
                        encryptedStrings[17] = StringDecoder14.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[18] = StringDecoder6.decodeEntry("", (byte) 55, 67);
                        encryptedStrings[19] = StringDecoder24.decodeLiteral("", (byte) 55, 69);
                        encryptedStrings[20] = StringDecoder19.decodeLiteral("", (byte) 55, 69);
                        encryptedStrings[21] = StringDecoder25.decodeText("", (byte) 55, 65);
                        encryptedStrings[22] = StringDecoder24.decodeText("", (byte) 55, 65);
                        encryptedStrings[23] = StringDecoder12.decodeValue("", (byte) 55, 66);
                        encryptedStrings[24] = StringDecoder11.decode("", (byte) 55, 68);
                        encryptedStrings[25] = StringDecoder1.decodeValue("", (byte) 55, 66);
                        encryptedStrings[26] = StringDecoder3.decodeText("", (byte) 55, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder23.decodeEntry("", (byte) 55, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder24.decodeValue("", (byte) 55, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the caught Throwable itself, so checked crypto exceptions leave
            // the static initializer without being wrapped in a RuntimeException.
            throw sneakyThrow(thrown);
        }
    }

    public static EditableMessagePiece create(String key, EditableChatComponent component) {
        // Takes the given component as is, with no parsing and no check of the key.
        return new EditableMessagePiece(key, component);
    }

    @Override
    public MessagePiece clone() {
        try {
            // super.clone copies the fields shallowly; the component reference is then replaced by
            // whatever component.clone returns.
            EditableMessagePiece copy = (EditableMessagePiece) super.clone();
            copy.component = (EditableChatComponent) component.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // CloneNotSupportedException is rethrown unchecked, so callers of clone need no try
            // block.
            throw new RuntimeException(e);
        }
    }

    /**
     * Private, so instances come only from the create methods, createEmpty and clone.
     */
    private EditableMessagePiece(String key, EditableChatComponent component) {
        this.pieceKey = key;
        this.component = component;
    }

    /**
     * Generic rethrow: the cast to T is unchecked and erased, so the Throwable is thrown as is
     * while the compiler sees no checked exception, and the RuntimeException return type lets
     * callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static void appendPiece(StringBuilder logBuilder, EditableMessagePiece piece, PieceList<Object> nativeComponents) {
        // The text is read once before any trim, so the log shows the untrimmed text even when the
        // component is edited below.
        String pieceText = piece.component().text();
        logBuilder
            .append(linkedString23(pieceLogPrefixIndex, pieceLogPrefixSeed))
            .append(piece.pieceKey).append(linkedString24(pieceLogSeparatorIndex & pieceLogSeparatorIndexMask, pieceLogSeparatorSeed));

        // Empty pieces are logged with a placeholder and not added to the output, which is why the
        // returned array can be shorter than the input.
        if (pieceText.isEmpty()) {
            logBuilder.append(linkedString25(emptyPieceLogIndex & emptyPieceLogIndexMask, emptyPieceLogSeed));
        } else {
            // The trim applies only while the output is still empty, that is to the first piece
            // actually emitted, which is not input piece 0 when that piece was skipped.
            if (nativeComponents.size() == 0) {
                int resetCharIndex = resetCountStart;
                char[] textChars = pieceText.toCharArray();
                int textCharsSize = textChars.length;
                // Counts the run of resetChar at the start of the text; writing R for that
                // character, "RRhi" gives a count of 2, and the loop stops at the first other
                // character or the end.
                for (int i = resetScanStart; i < textCharsSize && textChars[i] == resetChar; ++i)
                    ++resetCharIndex;

                if (resetCharIndex > 0) {
                    // For "RRhi" the length 4 exceeds the count 2, so the text becomes "hi"; for
                    // "RR" the length equals the count, so the table fallback text is stored in
                    // place of an empty string.
                    piece.editText(pieceText.length() > resetCharIndex ? pieceText.substring(resetCharIndex) : linkedString26(strippedFallbackTextIndex, strippedFallbackTextSeed ^ strippedFallbackTextMask));
                }
            }

            logBuilder
                .append((char) textOpenChar)
                .append(pieceText.replace((char) textReplacedChar, (char) textReplacementChar))
                .append((char) textCloseChar);

            // The component is added after any trim, so the output carries the edited text even
            // though the log shows the text as it was read.
            nativeComponents.add(ComponentUtil.unwrap(piece.component()));
        }
    }

    @Override
    public String toString() {
        // Built from the key and the current component text, with table fragments and char
        // separators between them.
        return
            linkedString27(toStringPrefixIndex, toStringPrefixSeed) +
            pieceKey +
            (char) toStringKeyEndChar +
            linkedString28(toStringTextIndex & toStringTextIndexMask, toStringTextSeed) +
            component.text() +
            (char) toStringEndChar;
    }

    private static String linkedString0(int b, long id) {
        // Cell 0 holds this call site's linkage: the first call builds it through site and later
        // calls reuse it, and a linkage error is stored too, so it is rethrown on later calls
        // without a new attempt.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long) returning String; site
            // compared it with stringType when linking.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            // pass rethrows any Throwable from the target unchecked and unwrapped, including the
            // checked crypto exceptions of a.
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle shared by the linkedString methods, found by
        // findStatic with bootstrapType's signature; a ReflectiveOperationException is turned into
        // a LinkageError by failure and cached like any other linkage error.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EditableMessagePiece.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        MethodType mt;
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        // Matches the (Lookup, String, MethodType) shape of bootstrapDecryption, returning Object.
        mt = MethodType.methodType(Object.class, parameters);
        return mt;
    }

    private static MethodType stringType() {
        MethodType mt;
        Class<?>[] parameters = new Class[]{int.class, long.class};
        // Signature of the string lookups: an int index and a long seed, returning String.
        mt = MethodType.methodType(String.class, parameters);
        return mt;
    }

    private static String linkedString1(int b, long id) {
        // Same pattern as linkedString0, in cell 2; each linkedString method owns a distinct cell,
        // so each call site links and fails on its own.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString4(int b, long id) {
        // Cell 5; serves the invalid-length message in toNativeComponents.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString5(int b, long id) {
        // Cell 6; serves the log header that starts the per-piece log.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString6(int b, long id) {
        // Cell 7; serves the marker text given to partners in START and END.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString7(int b, long id) {
        // Cell 8; serves the fallback for marker-branch text whose decoded form is empty.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString8(int b, long id) {
        // Cell 9; serves the text given to blank first pieces in the marker branch.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(9, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString9(int b, long id) {
        // Cell 10; serves the STYLE-branch fallback for an empty decoded form.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(10, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString10(int b, long id) {
        // Cell 11; serves the unknown-mode message.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(11, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString11(int b, long id) {
        // Uses cell 13 while linkedString12 uses cell 12; cell numbers need only be distinct, not
        // in method order.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(13, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString12(int b, long id) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(12, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString13(int b, long id) {
        // Cell 14; serves the start of the component-name message in the summary log.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(14, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString14(int b, long id) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(15, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString15(int b, long id) {
        // Cell 16; serves the text before the input count in the summary log.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(16, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString16(int b, long id) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(17, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString17(int b, long id) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(18, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString18(int b, long id) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(19, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString19(int b, long id) {
        // Cell 3; serves the null-component message in editComponent.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString20(int b, long id) {
        // Cell 4; serves the unsupported-component message, followed by the class name.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString21(int b, long id) {
        // Cell 20; serves the null-text message in editText.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(20, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString22(int b, long id) {
        // Cell 21; serves the source string for createEmpty.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(21, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString23(int b, long id) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(23, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString24(int b, long id) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(22, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString25(int b, long id) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(24, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString26(int b, long id) {
        // Cell 25; serves the text used when the reset trim would leave nothing.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(25, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString27(int b, long id) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(26, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString28(int b, long id) {
        // Cell 27 is the highest index in use, so the cells array needs a length of at least 28.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(27, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(b, id);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Result of one linking attempt, either a value or the error it failed with, stored once per
     * cell and never changed.
     */
    private static final class CallSiteLinkage {
        /**
         * Length 28 covers cell 1 for the bootstrap handle and one cell for each of the 27
         * linkedString methods.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(28);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored in a cell; a thread that loses the
            // race gets the winner's entry back, so concurrent callers share one call site or one
            // error.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown on each get, so a failed link stays failed for the life of
            // the class.
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and MethodType in that order, so arguments[2] is
                // the expected target type checked below.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a call site whose target type differs, which would otherwise make the
                // later invokeExact throw on every call.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap with at least two parameters and a Lookup first; its result
                // goes through an identity handle of the class in arguments[2], which converts it
                // to that class or throws.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // error: IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
            // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, anything else
            // IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            } else {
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

                // The new error's cause is the exception's own cause when present, else the
                // exception itself.
                error.initCause(e.getCause() == null ? e : e.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Same unchecked rethrow as sneakyThrow, used by the linkedString methods for
            // throwables raised through invokeExact.
            throw (T) t;
        }
    }
}
