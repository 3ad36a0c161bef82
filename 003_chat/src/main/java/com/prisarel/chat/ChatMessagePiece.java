/*
 * Turns chat message pieces, each a key plus an editable component, into native component objects.
 * The static toNativeComponents walks the pieces two at a time, using the second piece of each
 * pair to pick a channel type. It carries a format prefix forward from earlier texts into later
 * ones, and rewrites texts in place. Every non-empty piece then goes through
 * ComponentSender.toNative, and a debug line is logged. All literal text comes from the linkString
 * methods, which lazily link call sites that decrypt entries of encodedStrings and cache them. The
 * static initializer must fill the numeric fields and tables before any of that text is requested.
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

/**
 * A piece owns a fixed key and a replaceable EditableComponent. Text edits go to that component
 * rather than to a stored string, so toNativeComponents changes the caller's pieces in place.
 */
public class ChatMessagePiece implements MessagePiece {

    /**
     * Builds a piece around an existing component. The constructor is private, so callers use
     * these factories.
     */
    public static ChatMessagePiece create(String key, EditableComponent component) {
        return new ChatMessagePiece(key, component);
    }

    /**
     * Builds a piece whose component text is a looked-up string. The index is masked and the key
     * is passed unsalted, and linkString19 links call-site slot 20 on its first use.
     */
    public static ChatMessagePiece createEmpty(String key) {
        return create(key, ComponentSender.createComponent(linkString19(emptyTextIndex & emptyTextMask, emptyTextKey)));
    }

    /**
     * Convenience overload: ComponentSender builds the component from the raw text before it is
     * wrapped.
     */
    public static ChatMessagePiece create(String key, String component) {
        return create(key, ComponentSender.createComponent(component));
    }

    /**
     * Both public constants are assigned at the very end of the static block. They are only
     * readable after initStringTable has filled encodedStrings.
     */
    public static final String PRIMARY_TEXT;
    public static final String SECONDARY_TEXT;

    /**
     * Fixed at construction. toNativeComponents copies it into the debug output, and toString
     * prints it.
     */
    private final String key;
    /**
     * Not final, so editComponent can swap it. The cast in editComponent guarantees it is always
     * an EditableComponent.
     */
    private EditableComponent component;

    /**
     * The pieces are consumed in pairs (piece, patchPiece), and a trailing unpaired piece is
     * handled alone. For five pieces that gives pairs (0,1) and (2,3), then piece 4 on its own.
     * Each piece must be a ChatMessagePiece, because of the casts below. Pieces with empty text
     * are left out of the result, so the returned array can be shorter than the input.
     */
    public static Object[] toNativeComponents(MessagePiece[] pieces) {
        // Rejects inputs whose length does not leave the expected remainder, and appends the
        // actual length to the message. Both operands come from static fields set in the static
        // block.
        if (pieces.length % pieceCountDivisor != pieceCountRemainder) {
            throw new IllegalArgumentException(linkString2(pieceCountErrorIndex, pieceCountErrorKey ^ pieceCountErrorSalt) + pieces.length);
        }

        // buf only collects a readable trace for the debug log. It plays no part in the returned
        // array.
        StringBuilder buf = new StringBuilder(linkString3(builderStartIndex, builderStartKey ^ builderStartSalt));

        // The output buffer gets one slot per input piece, which is the most it can ever hold. The
        // second buffer is used only as an iterator over the input array.
        PieceBuffer<Object> buffer = new PieceBuffer<>(new Object[pieces.length]);
        PieceBuffer<MessagePiece> piecesList = new PieceBuffer<>(pieces);

        // prefix is the format prefix carried from earlier texts into later ones. It starts null,
        // so nothing is prepended until some text yields one.
        String prefix = null;

        // Each pass normally consumes two pieces. The check just below catches the case where only
        // one is left.
        while (piecesList.hasNext()) {
            // Casting here means any other MessagePiece implementation fails with
            // ClassCastException.
            ChatMessagePiece piece = (ChatMessagePiece) piecesList.next();

            // This is the unpaired last piece: it only gets the carried prefix, and only when its
            // text is not blank. A text of spaces keeps its original value.
            if (!piecesList.hasNext()) {
                if (prefix != null) {
                    String pieceText = piece.component.text();
                    if (!pieceText.isEmpty() && !pieceText.trim().isEmpty()) {
                        piece.editText(prefix + pieceText);
                    }
                }

                appendPiece(buf, piece, buffer);
                continue;
            }

            // The second piece of the pair decides the channel type, and its text may be replaced
            // below.
            ChatMessagePiece patchPiece = (ChatMessagePiece) piecesList.next();

            // patchPieceText keeps this normalized original text. The LOCAL branch reads it after
            // patchPiece has been overwritten, so the prefix there comes from the old text, not
            // the replacement.
            String patchPieceText = TextFormat.normalize(patchPiece.component.text());
            ChannelType channelType = ChannelType.fromText(patchPieceText);
            // NO_CHANNEL and LOCAL share one block, and LOCAL adds a prefix update at the end.
            // GROUP keeps the text unformatted. Any other value throws.
            switch (channelType) {
                case NO_CHANNEL:
                case LOCAL: {
                    // The channel piece is overwritten with a looked-up text before the first
                    // piece is processed.
                    patchPiece.editText(linkString4(patchTextIndex, patchTextKey));
                    // A blank first piece skips prefix handling entirely and gets a fixed
                    // looked-up text in the else branch.
                    String pieceText = piece.component.text();
                    if (!pieceText.isEmpty() && !pieceText.trim().isEmpty()) {
                        if (prefix != null) {
                            pieceText = prefix + pieceText;
                        }

                        // Only a non-empty extracted prefix replaces the carried one, so a text
                        // without a prefix keeps the previous prefix alive.
                        String pref = TextFormat.extractPrefix(pieceText);
                        if (!pref.isEmpty()) {
                            prefix = pref;
                        }

                        // When nothing visible is left (for example a text that is only a prefix),
                        // a placeholder text is used before formatting.
                        String stripped = TextFormat.visibleText(pieceText);
                        if (stripped.isEmpty()) {
                            pieceText = linkString5(blankFormattedIndex, blankFormattedKey ^ blankFormattedSalt);
                        }

                        // Formatting uses the global ChatSettings.textFormat, applied to the
                        // prefixed text or to its placeholder.
                        piece.editText(TextFormat.format(pieceText, ChatSettings.textFormat));
                    } else {
                        // Blank or empty first pieces are given this looked-up text instead of
                        // being formatted.
                        piece.editText(linkString6(emptyPieceIndex, emptyPieceKey ^ emptyPieceSalt));
                    }

                    // For LOCAL only, the carried prefix is also updated from the original channel
                    // text, with the current prefix prepended first. NO_CHANNEL leaves the prefix
                    // as the first piece set it.
                    if (channelType == ChannelType.LOCAL) {
                        if (prefix != null) {
                            patchPieceText = prefix + patchPieceText;
                        }

                        String pref = TextFormat.extractPrefix(patchPieceText);
                        if (!pref.isEmpty()) {
                            prefix = pref;
                        }
                    }

                    break;
                }

                // GROUP handles the first piece like LOCAL does, but without TextFormat.format. A
                // blank first piece is left unchanged here, instead of being replaced.
                case GROUP: {
                    String pieceText = piece.component.text();
                    if (!pieceText.isEmpty() && !pieceText.trim().isEmpty()) {
                        if (prefix != null) {
                            pieceText = prefix + pieceText;
                        }

                        String pref = TextFormat.extractPrefix(pieceText);
                        if (!pref.isEmpty()) {
                            prefix = pref;
                        }

                        String stripped = TextFormat.visibleText(pieceText);
                        if (stripped.isEmpty()) {
                            // Placeholder for a first piece that has no visible text in the GROUP
                            // case. It uses a different lookup from the formatted branch.
                            pieceText = linkString7(blankGroupIndex, blankGroupKey ^ blankGroupSalt);
                        }

                        piece.editText(pieceText);
                    }

                    // Plain components get the prefix as literal text. Complex components are
                    // recolored through editColor instead, so their structure is kept.
                    if (!patchPiece.component.complexComponent()) {
                        patchPiece.editText(prefix != null
                                ? prefix + patchPieceText
                                : patchPieceText);
                    } else {
                        if (prefix != null) {
                            // The boolean is derived from a static flag set in the static block,
                            // and is passed through to the component unchanged.
                            patchPiece.component.editColor(prefix, editColorFlag != 0);
                        }
                    }

                    // Unlike the other branches, this always replaces the prefix, even with an
                    // empty result. After that, prefix is non-null, so later pieces get an empty
                    // string prepended.
                    prefix = TextFormat.extractPrefix(patchPiece.component.text());
                    break;
                }

                // Any channel type not handled above stops the whole conversion. The value is
                // appended to the looked-up message.
                default: {
                    throw new IllegalArgumentException(linkString8(unknownTypeIndex & unknownTypeMask, unknownTypeKey) + channelType);
                }
            }

            // The order matters: the first piece goes in before its channel piece, and appendPiece
            // trims leading characters only while the output buffer is still empty.
            appendPiece(buf, piece, buffer);
            appendPiece(buf, patchPiece, buffer);
        }

        // Closes the debug trace with two looked-up fragments.
        buf.append(linkString10(builderEndIndex, builderEndKey)).append(linkString9(builderCloseIndex, builderCloseKey));

        // Counts only pieces that appendPiece actually converted, that is, those with non-empty
        // text.
        int size = buffer.size();

        // The sender description is ComponentSender's class name placed between two looked-up
        // fragments.
        String extra = linkString11(senderInfoIndex, senderInfoKey ^ senderInfoSalt) + ComponentSender.class.getName()
                + linkString12(senderInfoEndIndex & senderInfoEndMask, senderInfoEndKey);
        // The log line combines the input count, the converted count, the sender description and
        // the trace, each preceded by a looked-up label.
        String message = linkString13(logStartIndex, logStartKey) + pieces.length + linkString14(logSizeIndex, logSizeKey ^ logSizeSalt)
                + size + linkString15(logSenderIndex, logSenderKey ^ logSenderSalt) + extra + linkString16(logBuilderIndex, logBuilderKey) + buf;
        DebugLogger.debug(message);

        // The result is sized to the converted count, so it never has trailing null slots.
        return buffer.toArray(new Object[size]);
    }

    /**
     * Writes the piece's key and text into the trace, and adds the native form of its component to
     * buffer when the text is not empty. Empty pieces only leave a marker in the trace.
     */
    private static void appendPiece(StringBuilder buf, ChatMessagePiece piece, PieceBuffer<Object> buffer) {
        String pieceText = piece.component.text();
        buf.append(linkString22(entryStartIndex, entryStartKey ^ entryStartSalt))
                .append(piece.key).append(linkString21(entryKeyEndIndex, entryKeyEndKey ^ entryKeyEndSalt));

        // An empty text gets a marker in the trace and no native object, which is why the result
        // can be shorter than the input.
        if (pieceText.isEmpty()) {
            buf.append(linkString23(emptyEntryIndex, emptyEntryKey));
        } else {
            if (buffer.size() == 0) { // trims leading characters from the first piece
                // Both the starting count and the scan start come from static fields, and both
                // evaluate to zero in the static block.
                int leadingCount = leadingCountStart;
                char[] chars = pieceText.toCharArray();
                int length = chars.length;
                // Counts the run of leadingChar at the start. With three such characters followed
                // by "hi", leadingCount ends at 3.
                for (int index = leadingScanStart; index < length && chars[index] == leadingChar; index++) {
                    leadingCount++;
                }

                if (leadingCount > 0) {
                    // In the example the text becomes "hi". A text made only of leadingChar has
                    // length equal to the count and gets a looked-up text instead. pieceText is
                    // not reassigned, so the trace below still shows the untrimmed text.
                    piece.editText(pieceText.length() > leadingCount ? pieceText.substring(leadingCount) : linkString24(trimmedEmptyIndex, trimmedEmptyKey));
                }
            }

            // The trace wraps the text in open and close characters, after swapping one character
            // for another so the trace keeps its own delimiters.
            buf.append((char) textOpenChar).append(pieceText.replace((char) replacedChar, (char) replacementChar)).append((char) textCloseChar);
            // The native object is built from the component after any trimming, so it holds the
            // trimmed text.
            buffer.add(ComponentSender.toNative(piece.component));
        }
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public EditableComponent component() {
        return component;
    }

    @Override
    public ChatMessagePiece editText(String newText) {
        // A null text is rejected here, before it reaches the component. Every other string,
        // including an empty one, is passed on.
        if (newText == null) {
            throw new IllegalArgumentException(linkString20(nullTextIndex, nullTextKey));
        }

        component.editText(newText);
        // Returning this lets edits be chained.
        return this;
    }

    @Override
    public ChatMessagePiece editComponent(Component component) {
        if (component == null) {
            throw new IllegalArgumentException(linkString25(nullComponentIndex & nullComponentMask, nullComponentKey));
        }
        // Only EditableComponent instances are accepted, because the rest of the class relies on
        // editText and editColor. Any other Component type throws, with its canonical name in the
        // message.
        if (component instanceof EditableComponent) {
            this.component = (EditableComponent) component;
            return this;
        }
        throw new UnsupportedOperationException(linkString26(unsupportedComponentIndex, unsupportedComponentKey) + component.getClass().getCanonicalName());
    }

    @Override
    public String toString() {
        // Builds a readable form from the key and the current component text, framed by looked-up
        // fragments and single characters taken from static fields.
        return linkString17(toStringStartIndex & toStringStartMask, toStringStartKey) + key + (char) toStringKeyEndChar
                + linkString18(toStringTextIndex, toStringTextKey) + component.text() + (char) toStringEndChar;
    }

    @Override
    public MessagePiece clone() {
        try {
            // super.clone copies the key reference and the component reference. The next line then
            // gives the copy its own component from component.clone().
            ChatMessagePiece copy = (ChatMessagePiece) super.clone();
            // Without this, editing the copy's text would also change the original, since both
            // would hold the same component.
            copy.component = (EditableComponent) component.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException is wrapped unchecked, so clone declares no checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Private so that instances come only from the create factories. Neither argument is checked
     * for null here.
     */
    private ChatMessagePiece(String key, EditableComponent component) {
        this.key = key;
        this.component = component;
    }

    /**
     * Flattens the map to an array and applies the same pairing rules. The map's toArray order
     * decides which pieces form pairs.
     */
    public static Object[] toNativeComponents(MessagePieceMap map) {
        return toNativeComponents(map.toArray());
    }

    /**
     * Holds decrypted strings by index. A slot is filled the first time a() is asked for that
     * index and is reused after that, whatever key later calls pass.
     */
    private static String[] decodedCache;
    /**
     * Base64 ciphertexts, filled by initStringTable. a() reads an entry only when the matching
     * decodedCache slot is still empty.
     */
    private static String[] encodedStrings;
    /**
     * Set by initStringTable before it derives its local key value.
     */
    private static long keySeed;
    /**
     * The only field given a value at its declaration, so it is set before the static block runs.
     */
    private static int nullComponentIndex = 0 >>> 10 | 0 << -10;
    /**
     * Most of the fields below come in groups of index, mask, key and salt. Each call site
     * combines them as index & mask and key ^ salt before passing them to a linkString method.
     */
    private static int nullComponentMask;
    private static long nullComponentKey;
    private static int unsupportedComponentIndex;
    private static long unsupportedComponentKey;
    private static int nullTextIndex;
    private static long nullTextKey;
    private static int emptyTextIndex;
    private static int emptyTextMask;
    private static long emptyTextKey;
    /**
     * These two form the divisor and expected remainder for the length check in
     * toNativeComponents.
     */
    private static int pieceCountDivisor;
    private static int pieceCountRemainder;
    private static int pieceCountErrorIndex;
    private static long pieceCountErrorKey;
    private static long pieceCountErrorSalt;
    private static int builderStartIndex;
    private static long builderStartKey;
    private static long builderStartSalt;
    private static int patchTextIndex;
    private static long patchTextKey;
    private static int emptyPieceIndex;
    private static long emptyPieceKey;
    private static long emptyPieceSalt;
    private static int blankFormattedIndex;
    private static long blankFormattedKey;
    private static long blankFormattedSalt;
    private static int blankGroupIndex;
    private static long blankGroupKey;
    private static long blankGroupSalt;
    /**
     * Converted to a boolean by comparison with zero when it is passed to editColor.
     */
    private static int editColorFlag;
    private static int unknownTypeIndex;
    private static int unknownTypeMask;
    private static long unknownTypeKey;
    private static int builderEndIndex;
    private static long builderEndKey;
    private static int builderCloseIndex;
    private static long builderCloseKey;
    private static int senderInfoIndex;
    private static long senderInfoKey;
    private static long senderInfoSalt;
    private static int senderInfoEndIndex;
    private static int senderInfoEndMask;
    private static long senderInfoEndKey;
    private static int logStartIndex;
    private static long logStartKey;
    private static int logSizeIndex;
    private static long logSizeKey;
    private static long logSizeSalt;
    private static int logSenderIndex;
    private static long logSenderKey;
    private static long logSenderSalt;
    private static int logBuilderIndex;
    private static long logBuilderKey;
    private static int entryStartIndex;
    private static long entryStartKey;
    private static long entryStartSalt;
    private static int entryKeyEndIndex;
    private static long entryKeyEndKey;
    private static long entryKeyEndSalt;
    private static int emptyEntryIndex;
    private static long emptyEntryKey;
    /**
     * These fields steer the leading-character trim in appendPiece: the starting count, the scan
     * start, and the character being counted.
     */
    private static int leadingCountStart;
    private static int leadingScanStart;
    private static int leadingChar;
    private static int trimmedEmptyIndex;
    private static long trimmedEmptyKey;
    /**
     * Character codes for the trace in appendPiece: an opening mark, a character to replace and
     * its replacement, and a closing mark.
     */
    private static int textOpenChar;
    private static int replacedChar;
    private static int replacementChar;
    private static int textCloseChar;
    private static int toStringStartIndex;
    private static int toStringStartMask;
    private static long toStringStartKey;
    private static int toStringKeyEndChar;
    private static int toStringTextIndex;
    private static long toStringTextKey;
    private static int toStringEndChar;
    /**
     * Sizes of the two string tables. They are allocated in the static block right before
     * initStringTable writes into encodedStrings.
     */
    private static int decodedCacheSize;
    private static int encodedStringsSize;
    /**
     * Arguments for the two public constants, masked and keyed the same way as the other groups.
     */
    private static int primaryTextIndex;
    private static int primaryTextMask;
    private static long primaryTextKey;
    private static int secondaryTextIndex;
    private static int secondaryTextMask;
    private static long secondaryTextKey;

    static {
        // Every numeric field is set first, then the tables are allocated, then filled, and only
        // then are PRIMARY_TEXT and SECONDARY_TEXT looked up. Moving the lookups earlier would
        // make a() read arrays that are still unallocated or empty.
        nullComponentMask = Integer.reverse(-1);
        nullComponentKey = Long.reverse(-6476300794416336331L);
        unsupportedComponentIndex = Integer.reverse(Integer.MIN_VALUE);
        unsupportedComponentKey = Long.reverse(-6476300794416336331L);
        nullTextIndex = (524288 >>> 210 | 524288 << -210) & ~0;
        nullTextKey = Long.reverse(-6476300794416336331L);
        emptyTextIndex = 196608 >>> 144 | 196608 << ~144 + 1;
        emptyTextMask = (-1 >>> 19 | -1 << -19) & ~0;
        emptyTextKey = Long.reverse(-6476300794416336331L);
        pieceCountDivisor = (1048576 >>> 51 | 1048576 << ~51 + 1) & ~0;
        pieceCountRemainder = 268435456 >>> 124 | 268435456 << ~124 + 1;
        pieceCountErrorIndex = (268435456 >>> 154 | 268435456 << -154) & ~0;
        pieceCountErrorKey = Long.reverse(-7340991922871471563L);
        pieceCountErrorSalt = Long.reverse(4323455642275676160L);
        builderStartIndex = (160 >>> 229 | 160 << ~229 + 1) & ~0;
        builderStartKey = Long.reverse(-7340991922871471563L);
        builderStartSalt = Long.reverse(4323455642275676160L);
        patchTextIndex = (786432 >>> 17 | 786432 << -17) & ~0;
        patchTextKey = Long.reverse(-6476300794416336331L);
        emptyPieceIndex = Integer.reverse(-536870912);
        emptyPieceKey = Long.reverse(-7340991922871471563L);
        emptyPieceSalt = Long.reverse(4323455642275676160L);
        blankFormattedIndex = Integer.reverse(268435456);
        blankFormattedKey = Long.reverse(-7340991922871471563L);
        blankFormattedSalt = Long.reverse(4323455642275676160L);
        blankGroupIndex = (144 >>> 164 | 144 << -164) & ~0;
        blankGroupKey = Long.reverse(-7340991922871471563L);
        blankGroupSalt = Long.reverse(4323455642275676160L);
        editColorFlag = Integer.reverse(0);
        unknownTypeIndex = Integer.reverse(1342177280);
        unknownTypeMask = Integer.reverse(-1);
        unknownTypeKey = Long.reverse(-6476300794416336331L);
        builderEndIndex = 360448 >>> 15 | 360448 << ~15 + 1;
        builderEndKey = Long.reverse(-6476300794416336331L);
        builderCloseIndex = Integer.reverse(805306368);
        builderCloseKey = Long.reverse(-6476300794416336331L);
        senderInfoIndex = Integer.reverse(-1342177280);
        senderInfoKey = Long.reverse(-7340991922871471563L);
        senderInfoSalt = Long.reverse(4323455642275676160L);
        senderInfoEndIndex = Integer.reverse(1879048192);
        senderInfoEndMask = (-1 >>> 217 | -1 << -217) & ~0;
        senderInfoEndKey = Long.reverse(-6476300794416336331L);
        logStartIndex = 983040 >>> 80 | 983040 << -80;
        logStartKey = Long.reverse(-6476300794416336331L);
        logSizeIndex = Integer.reverse(134217728);
        logSizeKey = Long.reverse(-7340991922871471563L);
        logSizeSalt = Long.reverse(4323455642275676160L);
        logSenderIndex = (268435457 >>> 220 | 268435457 << -220) & ~0;
        logSenderKey = Long.reverse(-7340991922871471563L);
        logSenderSalt = Long.reverse(4323455642275676160L);
        logBuilderIndex = Integer.reverse(1207959552);
        logBuilderKey = Long.reverse(-6476300794416336331L);
        entryStartIndex = (637534208 >>> 89 | 637534208 << ~89 + 1) & ~0;
        entryStartKey = Long.reverse(-7340991922871471563L);
        entryStartSalt = Long.reverse(4323455642275676160L);
        entryKeyEndIndex = Integer.reverse(671088640);
        entryKeyEndKey = Long.reverse(-7340991922871471563L);
        entryKeyEndSalt = Long.reverse(4323455642275676160L);
        emptyEntryIndex = Integer.reverse(-1476395008);
        emptyEntryKey = Long.reverse(-6476300794416336331L);
        leadingCountStart = (0 >>> 21 | 0 << ~21 + 1) & ~0;
        leadingScanStart = (0 >>> 204 | 0 << -204) & ~0;
        leadingChar = Integer.reverse(67108864);
        trimmedEmptyIndex = Integer.reverse(1744830464);
        trimmedEmptyKey = Long.reverse(-6476300794416336331L);
        textOpenChar = Integer.reverse(1140850688);
        replacedChar = 171008 >>> 234 | 171008 << ~234 + 1;
        replacementChar = 79691776 >>> 117 | 79691776 << -117;
        textCloseChar = (17408 >>> 137 | 17408 << -137) & ~0;
        toStringStartIndex = (12058624 >>> 115 | 12058624 << ~115 + 1) & ~0;
        toStringStartMask = Integer.reverse(-1);
        toStringStartKey = Long.reverse(-6476300794416336331L);
        toStringKeyEndChar = 624 >>> 196 | 624 << ~196 + 1;
        toStringTextIndex = Integer.reverse(402653184);
        toStringTextKey = Long.reverse(-6476300794416336331L);
        toStringEndChar = Integer.reverse(-1107296256);
        decodedCacheSize = 6912 >>> 200 | 6912 << -200;
        encodedStringsSize = Integer.reverse(-671088640);
        primaryTextIndex = Integer.reverse(-1744830464);
        primaryTextMask = Integer.reverse(-1);
        primaryTextKey = Long.reverse(-6476300794416336331L);
        secondaryTextIndex = Integer.reverse(1476395008);
        secondaryTextMask = -1 >>> 246 | -1 << ~246 + 1;
        secondaryTextKey = Long.reverse(-6476300794416336331L);
        // Both arrays must exist before initStringTable and any linkString call, because a()
        // indexes them directly.
        decodedCache = new String[decodedCacheSize];
        encodedStrings = new String[encodedStringsSize];
        // Fills encodedStrings. This has to finish before the lookups below.
        initStringTable();
        // These lookups run during class initialization on the same thread, which the JVM allows,
        // so a() can be reached while the class is still initializing.
        PRIMARY_TEXT = linkString0(primaryTextIndex & primaryTextMask, primaryTextKey);
        SECONDARY_TEXT = linkString1(secondaryTextIndex & secondaryTextMask, secondaryTextKey);
    }

    /**
     * Bootstrap method shaped as (Lookup, String, MethodType) -> Object. It looks up a static
     * method of this class and returns it as a MutableCallSite, adapted to the requested type. The
     * name argument is used only in the error message.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String pluginName, MethodType type) {
        try {
            // The target's descriptor is decoded at run time and resolved against this class's
            // loader.
            MethodType callSiteType = MethodType.fromMethodDescriptorString(StringDecoder27.resolve("",
                    (byte) 92,
                    68
            ), ChatMessagePiece.class.getClassLoader());
            // The lookup goes through the caller's Lookup, so the private target is reachable from
            // inside this class.
            MethodHandle target = caller.findStatic(ChatMessagePiece.class,
                    new String(new byte[]{ 97 },
                            StandardCharsets.UTF_8), callSiteType
            );
            // asType adapts the target to the caller's type, which site() later checks for an
            // exact match.
            return new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            // Every failure is rethrown unchecked, with the requested name and type added to the
            // message. site() then wraps it in a BootstrapMethodError.
            throw new RuntimeException(ErrorMessageDecoder.unpack("",
                    (byte) 92,
                    66
            ) + pluginName + ErrorMessageDecoder.restore("",
                    (byte) 92,
                    70
            ) + type.toString(), e);
        }
    }

    /**
     * Sets keySeed, prepares a cipher from a key derived from it, and fills encodedStrings slot by
     * slot from the decoder classes. Any throwable is rethrown unchanged through rethrow.
     */
    private static void initStringTable() {
        try {
            keySeed = -6030359132396980135L;
            // The local key value is keySeed XORed with a fixed constant. a() XORs the same
            // constant into its own argument.
            long initVector = keySeed ^ 0x41c7c43c6da5d2eaL;
            Cipher c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the 64-bit value into eight big-endian bytes. For 0x0102030405060708L the
            // bytes are 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (initVector >>> 56);
            // Shifting left by i*8 and then logically right by 56 isolates byte i, counting from
            // the most significant byte.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = ((byte) (initVector << i * 8 >>> 56));
            }
            c.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count at 1, the loop runs once, with v equal to 0.
            int count = 1;
            for (int v = 0; v < count; v++) {
                switch (v) {
                    // This case fills slots 0 through 26, one decoder call per slot.
                    case 0:
                        encodedStrings[0] = ErrorMessageDecoder.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[1] = StringDecoderEHelper.unpack("",
                                (byte) 85,
                                66
                        );
                        encodedStrings[2] = StringDecoder20.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[3] = ByteStringDecoder.decode("",
                                (byte) 85,
                                65
                        );
                        encodedStrings[4] = StringDecoder02.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[5] = StringDecoder11.decode("",
                                (byte) 85,
                                65
                        );
                        encodedStrings[6] = StringDecoder02.decode("",
                                (byte) 85,
                                65
                        );
                        encodedStrings[7] = StringDecoder27.reveal("",
                                (byte) 85,
                                69
                        );
                        encodedStrings[8] = StringDecoder13Helper.resolve("",
                                (byte) 85,
                                68
                        );
                        encodedStrings[9] = StringDecoder12Helper3.reveal("",
                                (byte) 85,
                                69
                        );
                        encodedStrings[10] = StringDecoder20.decode("",
                                (byte) 85,
                                65
                        );
                        encodedStrings[11] = StringDecoder26.reveal("",
                                (byte) 85,
                                69
                        );
                        encodedStrings[12] = StringDecoder16Helper.restore("",
                                (byte) 85,
                                70
                        );
                        encodedStrings[13] = StringDecoder20.restore("",
                                (byte) 85,
                                70
                        );
                        encodedStrings[14] = StringDecoderH.unpack("",
                                (byte) 85,
                                66
                        );
                        encodedStrings[15] = StringDecoderG.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[16] = StringDecoder06.reveal("",
                                (byte) 85,
                                69
                        );
                        encodedStrings[17] = StringDecoder11.restore("",
                                (byte) 85,
                                70
                        );
                        encodedStrings[18] = CommandStringDecoder.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[19] = StringDecoder02.unpack("",
                                (byte) 85,
                                66
                        );
                        encodedStrings[20] = AlternateStringDecoder.restore("",
                                (byte) 85,
                                70
                        );
                        encodedStrings[21] = StringDecoder02.unpack("",
                                (byte) 85,
                                66
                        );
                        encodedStrings[22] = StringDecoder02.resolve("",
                                (byte) 85,
                                68
                        );
                        encodedStrings[23] = StringDecoder11.unpack("",
                                (byte) 85,
                                66
                        );
                        encodedStrings[24] = StringDecoder14.resolve("",
                                (byte) 85,
                                68
                        );
                        encodedStrings[25] = AlternateStringDecoder.decode("",
                                (byte) 85,
                                65
                        );
                        encodedStrings[26] = StringDecoder22.resolve("",
                                (byte) 85,
                                68
                        );
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder16Helper.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[1] = StringDecoder06.reveal("",
                                (byte) 85,
                                69
                        );
                        encodedStrings[2] = StringDecoder25.resolve("",
                                (byte) 85,
                                68
                        );
                        encodedStrings[3] = StringDecoder15.reveal("",
                                (byte) 85,
                                69
                        );
                        encodedStrings[4] = StringDecoder16Helper.restore("",
                                (byte) 85,
                                70
                        );
                        encodedStrings[5] = StringDecoder15.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[6] = StringDecoder4Helper.unpack("",
                                (byte) 85,
                                66
                        );
                        encodedStrings[7] = ByteStringDecoder.resolve("",
                                (byte) 85,
                                68
                        );
                        encodedStrings[8] = ByteStringDecoderB.unpack("",
                                (byte) 85,
                                66
                        );
                        encodedStrings[9] = StringDecoder16Helper.reveal("",
                                (byte) 85,
                                69
                        );
                        encodedStrings[10] = StringDecoder14.unpack("",
                                (byte) 85,
                                66
                        );
                        encodedStrings[11] = StringDecoder27.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[12] = StringDecoder14.resolve("",
                                (byte) 85,
                                68
                        );
                        encodedStrings[13] = ErrorMessageDecoder.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[14] = AlternateStringDecoder.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[15] = StringDecoder4Helper.decode("",
                                (byte) 85,
                                65
                        );
                        encodedStrings[16] = StringDecoder10Helper3.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[17] = StringDecoderG.resolve("",
                                (byte) 85,
                                68
                        );
                        encodedStrings[18] = StringDecoderG.resolve("",
                                (byte) 85,
                                68
                        );
                        encodedStrings[19] = StringDecoder02.restore("",
                                (byte) 85,
                                70
                        );
                        encodedStrings[20] = ErrorMessageDecoder.unpack("",
                                (byte) 85,
                                66
                        );
                        encodedStrings[21] = StringDecoder20.reveal("",
                                (byte) 85,
                                69
                        );
                        encodedStrings[22] = StringDecoder22.decode("",
                                (byte) 85,
                                65
                        );
                        encodedStrings[23] = StringDecoder4Helper.unscramble("",
                                (byte) 85,
                                67
                        );
                        encodedStrings[24] = StringDecoder16Helper.reveal("",
                                (byte) 85,
                                69
                        );
                        encodedStrings[25] = SecondaryStringDecoder.resolve("",
                                (byte) 85,
                                68
                        );
                        encodedStrings[26] = MessageDecoderHelper3.unpack("",
                                (byte) 85,
                                66
                        );
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder12Helper3.restore("",
                                (byte) 85,
                                70
                        );
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder25.decode("",
                                (byte) 85,
                                65
                        );
                        break;
                    default:
                        break;
                }
            }

        } catch (Throwable thrown) {
            // rethrow throws for real, so this throw statement only satisfies the compiler's flow
            // analysis.
            throw rethrow(thrown);
        }
    }

    // resolved by name ("a") in bootstrapCallSite
    private static String a(int index, long initVector) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming long becomes the key material after two fixed XORs. index selects only the
        // table slot, so the cache is keyed by index alone.
        initVector ^= 0x3cL ^ 0x41c7c43c6da5d2eaL;
        // Decryption happens only for a slot that is still empty. Two threads arriving at the same
        // time may each decrypt and store the result.
        if (decodedCache[index] == null) {
            Cipher c = null;
            SecretKeyFactory factory = null;
            try {
                // Setup failures become a RuntimeException with a decoded message. The catch never
                // completes normally, so c and factory are non-null below.
                c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                throw new RuntimeException(StringDecoder10Helper3.reveal("", (byte) 43, 69));
            }
            // The same big-endian split as in initStringTable, applied to the adjusted argument.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (initVector >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = ((byte) (initVector << i * 8 >>> 56));
            }
            // Key or parameter errors leave this method as the declared checked exceptions. The
            // linkString wrapper lets them through unchanged.
            c.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it, and reads the bytes as UTF-8. A wrong
            // key usually surfaces as BadPaddingException.
            decodedCache[index] = new String(c.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    /**
     * Unchecked cast trick: the throwable is thrown without being wrapped, whatever its checked
     * type. The RuntimeException return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Each linkString method links its own call site once, in a fixed slot of CallSiteCache.cells,
     * and then calls the site's target with (index, key). This one uses slot 0. linkStringN for N
     * of 1 and above uses slot N+1, because slot 1 holds the bootstrap handle.
     */
    private static String linkString0(int index, long key) {
        // A filled slot is reused without linking again. A slot holding a failure rethrows it from
        // get() below.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap is called with a Lookup, a name and the (int, long) -> String
                // type. keep stores whichever result reached the slot first.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A linkage failure, including one from bootstrapHandle, is stored. Every later
                // call then rethrows the same error.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) -> String signature. site() has already
            // checked the target type against it.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Anything the target throws, including a()'s checked crypto exceptions, is rethrown
            // unchanged.
            throw CallSiteCache.pass(thrown);
        }
    }
    /**
     * Resolves the bootstrap method handle once and shares it through slot 1 for all linkString
     * methods. A failure is cached in that slot as a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache slot = CallSiteCache.cells.get(1);
        if (slot == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                // The search is for a static method with the (Lookup, String, MethodType) ->
                // Object shape from bootstrapType.
                slot = CallSiteCache.keep(1, lookup.findStatic(ChatMessagePiece.class,
                        "",
                        bootstrapType()
                ), null);
            } catch (ReflectiveOperationException failure) {
                // Reflective failures are converted to the matching LinkageError, so that get()
                // can store and rethrow them.
                slot = CallSiteCache.keep(1, null, CallSiteCache.failure(failure));
            } catch (LinkageError failure) {
                slot = CallSiteCache.keep(1, null, failure);
            }
        }
        // Throws the cached error when resolution failed. Otherwise it returns the shared handle.
        return (MethodHandle) slot.get();
    }
    /**
     * A new but equal MethodType is returned on each call, which is enough for equality checks.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    /**
     * The call-site type that site() compares against, and that invokeExact depends on.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
    }
    /**
     * Same pattern as linkString0, using slot 2. Its only call produces SECONDARY_TEXT.
     */
    private static String linkString1(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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
     * Slot 3. Its only call provides the length error message in toNativeComponents.
     */
    private static String linkString2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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
     * Slot 4. Its only call provides the opening text of the debug trace.
     */
    private static String linkString3(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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
     * Slot 5. Its only call provides the replacement text for the channel piece in the NO_CHANNEL
     * and LOCAL branch.
     */
    private static String linkString4(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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
    private static String linkString5(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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
    private static String linkString6(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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
    private static String linkString7(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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
    private static String linkString8(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    /**
     * Slot 10. It provides the final closing fragment of the trace.
     */
    private static String linkString9(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString10(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString11(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString12(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString13(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString14(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString15(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString16(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString17(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString18(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    /**
     * Slot 20. Its only call gives the text used by createEmpty.
     */
    private static String linkString19(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    /**
     * Slot 21. Its only call provides the message for a null text in editText.
     */
    private static String linkString20(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString21(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString22(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString23(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString24(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkString25(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    /**
     * Slot 27, the last of the 28 cells.
     */
    private static String linkString26(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Holds one linkage outcome per slot, either a value or a LinkageError. It also has helpers
     * that check a bootstrap result and convert failures.
     */
    private static final class CallSiteCache {

        /**
         * 28 slots: one for the bootstrap handle and 27 for the linkString call sites. The atomic
         * array lets threads racing on the same slot agree on one outcome.
         */
        private static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(28);

        /**
         * Exactly one of value and error is meaningful. In practice, the error is set only when
         * value is null.
         */
        private final Object value;
        private final LinkageError error;

        private CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, and the stored entry is then read back. A
         * thread that lost the race therefore gets the winner's outcome, even if its own attempt
         * succeeded or failed differently.
         */
        private static CallSiteCache keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return cells.get(slot);
        }

        /**
         * Stored failures are thrown again on every call, so a slot that failed to link never
         * tries again.
         */
        private Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        private static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object result = bootstrap.invokeWithArguments(args);
                    return MethodHandles.identity((Class<?>) args[2]).invoke(result);
                }

                throw new BootstrapMethodError();
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Calls the bootstrap with the given arguments and accepts only a CallSite whose target
         * type equals args[2] exactly. A mismatch or a wrong result type fails here, instead of at
         * invokeExact.
         */
        private static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments spreads the varargs array into the bootstrap's parameters.
                Object result = bootstrap.invokeWithArguments(args);
                // A non-CallSite result becomes a ClassCastException, and the catch below wraps
                // it.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // equals compares return and parameter types. Adding a parameter to stringSiteType
                // without changing the target would fail here.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error failure) {
                // Errors pass through unchanged, so LinkageErrors reach the caller's catch as they
                // are.
                throw failure;
            } catch (Throwable failure) {
                // Other throwables are wrapped in BootstrapMethodError, a LinkageError, so the
                // caller's catch records them in the slot.
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Maps a reflective failure to the closest LinkageError. An existing LinkageError cause is
         * returned as it is.
         */
        private static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }

            // IncompatibleClassChangeError is the fallback. The checks below replace it for
            // access, method and field failures, and the last match wins.
            LinkageError converted = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException)
                converted = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException)
                converted = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException)
                converted = new NoSuchFieldError(failure.getMessage());
            // The cause chain keeps the original failure, or its own cause when it has one.
            converted.initCause(failure.getCause() == null ? failure : failure.getCause());
            return converted;
        }

        /**
         * The same unchecked rethrow as rethrow. It lets the linkString methods pass any throwable
         * up without declaring it.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
            throw (T) value;
        }
    }
}
