/*
 * Pairs a string key with a ChatElement and turns an odd-length run of such pieces into native
 * chat components. toNativeComponents reads the pieces two at a time, lets the second piece's
 * UnitKind decide how both texts are edited, carries the last color codes forward from piece to
 * piece, and hands each piece to appendPiece, which converts non-empty ones and builds a debug log
 * line. Every fixed message or literal comes from a linkSite method, which links and caches a call
 * site taking an (int, long) pair shaped like a(int, long); a decrypts an entry of encodedValues
 * and caches it in formats. The static block runs initEncoded before openTag and closeTag are
 * fetched, because a reads encodedValues.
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

public class ChatMessagePiece implements MessagePiece {

    /**
     * Assigned once in the static block from linkSite0, so reading it forces the first call-site
     * link during class initialization.
     */
    public static final String openTag;

    /**
     * Assigned in the static block from linkSite1, right after openTag; both need encodedValues to
     * be filled first.
     */
    public static final String closeTag;

    /**
     * Both shifts act on zero, so 0 >>> 2 is 0 and 0 << -2 is 0, and their OR is 0; editComponent
     * passes this as the index for its null-argument message.
     */
    private static int defaultFormat = 0 >>> 2 | 0 << -2;
    /**
     * XORed with nullMsgKey to form the long key passed with the null-component message index; the
     * two halves are only ever used together.
     */
    private static long nullComponentKey = Long.reverse(-2929005084088296016L);
    private static long nullMsgKey = Long.reverse(-8070450532247928832L);

    /**
     * Final and set only by the constructor; a clone shares the same key string with its source.
     */
    private final String pieceKey;
    /**
     * Replaced wholesale by editComponent and mutated in place by editText, so every reader of
     * component() sees later edits.
     */
    private ChatElement element;

    /**
     * Stores the element as given, without copying, so a caller holding the same ChatElement sees
     * every edit made through this piece.
     */
    private ChatMessagePiece(String pieceKey, ChatElement element) {
        this.pieceKey = pieceKey;
        this.element = element;
    }

    @Override
    public String key() {
        return pieceKey;
    }

    @Override
    public ChatMessagePiece editText(String text) {
        // Rejects null before touching the element, so a failed call leaves the text unchanged.
        if (text == null) throw new IllegalArgumentException(linkSite4(nullEditCode, nullEditKeyA ^ nullEditKeyB));
        // Edits the shared element in place rather than swapping it, so other holders of the same
        // element see the new text.
        element.editText(text);
        return this;
    }

    @Override
    public ChatMessagePiece editComponent(Component component) {
        // linkSite25 receives defaultFormat, which is 0, as its index argument, and the XOR of the
        // two null keys as its long argument.
        if (component == null) throw new IllegalArgumentException(linkSite25(defaultFormat, nullComponentKey ^ nullMsgKey));
        // Only ChatElement values are accepted because toNativeComponents and appendPiece read
        // ChatElement methods such as text() and complexComponent() through the element field.
        if (component instanceof ChatElement) {
            element = (ChatElement) component;
        } else {
            // getCanonicalName returns null for anonymous and local classes, in which case string
            // concatenation appends the text "null" after the message prefix.
            throw new UnsupportedOperationException(linkSite26(classCode & classMask, classKey) + component.getClass().getCanonicalName());
        }
        return this;
    }

    @Override
    public MessagePiece clone() {
        try {
            // super.clone makes a shallow copy that shares pieceKey and element with this piece;
            // the next line breaks the element link.
            ChatMessagePiece copy = (ChatMessagePiece) super.clone();
            // Cloning the element keeps edits on the copy from reaching the original piece's
            // element, and the reverse.
            copy.element = (ChatElement) element.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException becomes an unchecked exception here, so callers of
            // clone never have to catch it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ChatElement component() {
        return element;
    }

    @Override
    public String toString() {
        // Builds prefix, key, a separator char, a second fixed string and the element text, then
        // an end char; the text is read at call time, so it reflects the latest edit.
        return linkSite2(toStringPrefixCode, toStringPrefixKeyA ^ toStringPrefixKeyB) + pieceKey + (char) toStringSeparator + linkSite3(toStringSuffixCode, toStringKeyA ^ toStringKeyB) + element.text() + (char) toStringEnd;
    }

    /**
     * The first argument becomes the piece key despite its parameter name, and the element is
     * stored without copying.
     */
    public static ChatMessagePiece create(String text, ChatElement component) {
        return new ChatMessagePiece(text, component);
    }

    public static ChatMessagePiece create(String key, String plainText) {
        // Wraps the plain text through ComponentFactory.fromText, so the piece owns a fresh
        // element that no caller shares.
        return new ChatMessagePiece(key, ComponentFactory.fromText(plainText));
    }

    public static ChatMessagePiece createEmpty(String key) {
        // emptyCode & emptyMask is 3 & -1, which is 3, so the element text comes from index 3 of
        // the decoded tables.
        return new ChatMessagePiece(key, ComponentFactory.fromText(linkSite24(emptyCode & emptyMask, emptyKeyM)));
    }

    public static Object[] toNativeComponents(MessagePieceMap pieces) {
        // Delegates to the array overload, so the odd-length rule and every edit described there
        // apply to the map's contents as well.
        return toNativeComponents(pieces.toArray());
    }

    public static Object[] toNativeComponents(MessagePiece[] pieces) {
        // Requires an odd count: 3 pieces give 3 % 2 = 1 and pass, forming the pair 0 and 1 and
        // leaving piece 2 alone; 4 pieces or an empty array give a remainder of 0 and throw, with
        // the count appended.
        if (pieces.length % lengthDivisor != lengthRemainder) throw new IllegalArgumentException(linkSite5(lengthErrCode, lengthErrKey) + pieces.length);

        // builderInitCode & builderMask is 5 & -1, which is 5, so the log starts with the string
        // at index 5.
        StringBuilder logComponents = new StringBuilder(linkSite6(builderInitCode & builderMask, builderInitKey));

        // Sized for the worst case of one component per piece; pieces with empty text add nothing,
        // so the final size can be smaller.
        PieceList<Object> components = new PieceList<>(new Object[pieces.length]);

        PieceList<MessagePiece> piecesReader = new PieceList<>(pieces);
        // Color codes carried forward between pieces; null until some piece yields a non-empty
        // lastColors result, and then prefixed to later texts.
        String lastColor = null;
        while (piecesReader.hasNext()) {
            // Each element is cast to ChatMessagePiece, so a MessagePiece of any other class makes
            // this throw ClassCastException.
            ChatMessagePiece current = (ChatMessagePiece) piecesReader.next();
            if (piecesReader.hasNext()) {
                // The second read consumes the piece, so each loop pass handles one pair and the
                // next pass starts on the following piece.
                ChatMessagePiece peek = (ChatMessagePiece) piecesReader.next();
                String peekPlainText = peek.element.text();
                // normalizedPlainText is captured before any edit to peek, so the
                // REPLACE_KEEP_COLOR branch below reads the original text even after peek's text
                // is replaced.
                String normalizedPlainText = TextFormatter.normalize(peekPlainText);
                UnitKind unitKind = UnitKind.of(normalizedPlainText);
                switch (unitKind) {
                    case REPLACE_KEEP_COLOR:
                    case REPLACE:
                        // In both replace kinds the second piece's text is overwritten with the
                        // fixed string at index 6; the color handling below uses only the first
                        // piece's text.
                        peek.editText(linkSite7(caseOneCode, caseOneKey));
                        String text = current.element.text();
                        // A text that is empty or only whitespace skips coloring and is replaced
                        // by the fixed string at index 7 in the else branch instead.
                        if (!text.isEmpty() && !text.trim().isEmpty()) {
                            String colored = lastColor != null ? lastColor + text : text;
                            // The color is taken from the prefixed text, so when the current text
                            // adds no codes of its own the carried color is found again and kept.
                            String newColor = TextFormatter.lastColors(colored);
                            // An empty result leaves lastColor untouched, so a piece without codes
                            // never clears a color set earlier.
                            if (!newColor.isEmpty()) {
                                lastColor = newColor;
                            }

                            // If only color codes remain after stripping, the text becomes the
                            // fixed string at index 8 (8 & -1 is 8) rather than a bare run of
                            // codes.
                            String newText = TextFormatter.stripColors(colored).isEmpty() ? linkSite8(emptyCodeA & emptyCodeB, emptyKey) : colored;
                            // Only the replace branch passes the text through TextFormatter.format
                            // with DEFAULT_EDIT; the KEEP branch stores its colored text as is.
                            current.editText(TextFormatter.format(newText, FormatOptions.DEFAULT_EDIT));
                        } else {
                            current.editText(linkSite9(blankCode, blankKeyA ^ blankKeyB));
                        }

                        if (unitKind == UnitKind.REPLACE_KEEP_COLOR) {
                            // Folds the original second-piece text into the running color, so
                            // codes it held still reach later pieces even though its own text was
                            // replaced.
                            String coloredPeek = lastColor != null ? lastColor + normalizedPlainText : normalizedPlainText;
                            String newColor = TextFormatter.lastColors(coloredPeek);
                            if (!newColor.isEmpty()) {
                                lastColor = newColor;
                            }
                        }
                        break;
                    case KEEP:
                        // Same coloring steps as the replace branch, except the result is stored
                        // without formatting and a blank text is left unchanged instead of
                        // replaced.
                        String text2 = current.element.text();
                        if (!text2.isEmpty() && !text2.trim().isEmpty()) {
                            String colored = lastColor != null ? lastColor + text2 : text2;
                            String newColor = TextFormatter.lastColors(colored);
                            if (!newColor.isEmpty()) {
                                lastColor = newColor;
                            }

                            String newText = TextFormatter.stripColors(colored).isEmpty() ? linkSite10(emptyCode3, emptyKey3) : colored;
                            current.editText(newText);
                        }

                        // A simple element gets its text rebuilt as lastColor plus the normalized
                        // text; a complex one keeps its text and only has its color changed.
                        if (!peek.element.complexComponent()) {
                            String newText = lastColor != null ? lastColor + normalizedPlainText : normalizedPlainText;
                            peek.editText(newText);
                        } else if (lastColor != null) {
                            // colorFlag is 0, so the second argument passed to editColor is false.
                            peek.element.editColor(lastColor, colorFlag != 0);
                        }

                        // Unlike the branches above, this assigns the result even when it is
                        // empty, so lastColor becomes an empty string rather than keeping the old
                        // value.
                        String newColor = TextFormatter.lastColors(peek.element.text());
                        // An empty lastColor is still non-null, so later prefixing appends nothing
                        // and leaves those texts as they were.
                        lastColor = newColor;
                        break;
                    default:
                        // unknownCode & unknownMask is 10 & -1, which is 10; the unexpected
                        // UnitKind is appended after that message.
                        throw new IllegalArgumentException(linkSite11(unknownCode & unknownMask, unknownKey) + unitKind);
                }
                // Both pieces go through appendPiece in order, after their texts are final, so the
                // component list keeps the original piece order.
                appendPiece(logComponents, current, components);
                appendPiece(logComponents, peek, components);
            } else {
                // The lone final piece, left when the odd count runs out, only gets the carried
                // color prefixed, with no UnitKind check.
                if (lastColor != null) {
                    String text4 = current.element.text();
                    // Blank texts are left alone, so trailing whitespace-only pieces are not given
                    // a color prefix.
                    if (!text4.isEmpty() && !text4.trim().isEmpty()) {
                        String newText = lastColor + text4;
                        current.editText(newText);
                    }
                }
                appendPiece(logComponents, current, components);
            }
        }

        // linkSite13 is appended before linkSite12, so the string at index 11 comes before the one
        // at index 12.
        logComponents.append(linkSite13(bracketCode, bracketKey)).append(linkSite12(endCode, endKeyA ^ endKeyB));
        // Counts only pieces that appendPiece converted, so it can be smaller than pieces.length.
        int componentsLength = components.size();

        String name = linkSite14(nameCodeA & nameCodeMask, nameKey) + ComponentFactory.getName() + linkSite15(ctxCode, ctxKeyA ^ ctxKeyB);
        // Logs the input count, the converted count, the factory name and the built log text in
        // one debug line.
        ChatLog.debug(linkSite16(sizeCode, sizeKeyA ^ sizeKeyB) + pieces.length + linkSite17(sepCodeA & sepMask, sepKey) + componentsLength + linkSite18(countSepCode, countSepKeyA ^ countSepKeyB) + name + linkSite19(endBuildCode, endBuildKey) + logComponents);
        // Copies only the filled slots, so the returned array has exactly componentsLength entries
        // and no trailing nulls.
        return components.toArray(new Object[componentsLength]);
    }

    /**
     * Receives the lookup, call name and requested MethodType, finds the static method named in
     * the comment below with a descriptor taken from a decoded string, and returns a
     * MutableCallSite for it; any failure is rethrown as an unchecked exception carrying the name
     * and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // links to the string decryption method a(int, long)
            MethodHandle handle = lookup.findStatic(ChatMessagePiece.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderD4.decrypt("", (byte) 70, 67), ChatMessagePiece.class.getClassLoader()));
            // asType adapts the found handle to the requested type, so invokers can call
            // invokeExact with that exact signature.
            return new MutableCallSite(handle.asType(type));
        } catch (Exception e) {
            // Wraps every lookup or adaptation failure, keeping the original exception as the
            // cause and naming the call and type in the message.
            throw new RuntimeException(StringDecoderC4.decrypt("", (byte) 70, 67) + name + StringDecoderH.unscramble("", (byte) 70, 66) + type.toString(), e);
        }
    }

    // Rethrows any throwable unchanged, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Set by initEncoded and then combined with a fixed constant to form the 8-byte key there.
     */
    private static long cipherSeed;
    /**
     * Size of encodedValues; valid indexes run from 0 to 26, matching the highest code passed,
     * closeTagCode at 26.
     */
    private static int encodedCount = 27;
    /**
     * Size of formats, kept equal to encodedCount so each decoded index has a cache slot.
     */
    private static int formatCount = 27;
    /**
     * Used with lengthRemainder to require an odd piece count in toNativeComponents.
     */
    private static int lengthDivisor = 2;
    private static int lengthRemainder = 1;
    private static int lengthErrCode = 4;
    private static int builderInitCode = 5;
    /**
     * Mask values of -1 leave the code they are ANDed with unchanged, for example 5 & -1 is 5.
     */
    private static int builderMask = -1;
    /**
     * Used with replaceTo only in the log copy of each text; the component itself keeps the
     * original characters.
     */
    private static int replaceFrom = 167;
    private static int replaceTo = 38;
    /**
     * appendPiece counts leading characters equal to this value in the first converted piece.
     */
    private static int spaceChar = 32;
    private static int appendCode = 19;
    private static int appendNameCode = 20;
    /**
     * Starting count for that leading-character scan; at 0 only characters actually found are
     * trimmed.
     */
    private static int skipCount = 0;
    /**
     * Index where the leading-character scan begins; at 0 the scan starts at the first character.
     */
    private static int skipStart = 0;
    private static int classCode = 1;
    private static int classMask = -1;
    private static int emptyTagCode = 21;
    private static int trimCode = 22;
    private static int openTagCode = 25;
    private static int openChar = 34;
    private static int closeTagCode = 26;
    private static int closeChar = 34;
    private static int nullEditCode = 2;
    private static int toStringPrefixCode = 23;
    private static int toStringSeparator = 39;
    private static int toStringSuffixCode = 24;
    private static int toStringEnd = 125;
    private static int emptyCode = 3;
    private static int emptyMask = -1;
    private static int caseOneCode = 6;
    private static int blankCode = 7;
    private static int emptyCodeA = 8;
    private static int emptyCodeB = -1;
    private static int emptyCode3 = 9;
    /**
     * Compared with 0 to give the boolean passed to editColor; at 0 that boolean is false.
     */
    private static int colorFlag = 0;
    private static int unknownCode = 10;
    private static int unknownMask = -1;
    private static int bracketCode = 11;
    private static int endCode = 12;
    private static int nameCodeA = 13;
    private static int nameCodeMask = -1;
    private static int ctxCode = 14;
    private static int sizeCode = 15;
    private static int sepCodeA = 16;
    private static int sepMask = -1;
    private static int countSepCode = 17;
    private static int endBuildCode = 18;

    /**
     * Each A and B pair is only used XORed together as the long argument to a linkSite method; the
     * pairs share the same two values.
     */
    private static long openTagKeyA = Long.reverse(-2929005084088296016L);
    private static long openTagKeyB = Long.reverse(-8070450532247928832L);
    private static long nullEditKeyA = Long.reverse(-2929005084088296016L);
    private static long nullEditKeyB = Long.reverse(-8070450532247928832L);
    private static long toStringKeyA = Long.reverse(-2929005084088296016L);
    private static long toStringKeyB = Long.reverse(-8070450532247928832L);
    private static long closeTagKeyA = Long.reverse(-2929005084088296016L);
    private static long closeTagKeyB = Long.reverse(-8070450532247928832L);
    private static long toStringPrefixKeyA = Long.reverse(-2929005084088296016L);
    private static long toStringPrefixKeyB = Long.reverse(-8070450532247928832L);
    private static long endKeyA = Long.reverse(-2929005084088296016L);
    private static long endKeyB = Long.reverse(-8070450532247928832L);
    private static long blankKeyA = Long.reverse(-2929005084088296016L);
    private static long blankKeyB = Long.reverse(-8070450532247928832L);
    private static long ctxKeyA = Long.reverse(-2929005084088296016L);
    private static long ctxKeyB = Long.reverse(-8070450532247928832L);
    private static long sizeKeyA = Long.reverse(-2929005084088296016L);
    private static long sizeKeyB = Long.reverse(-8070450532247928832L);
    private static long countSepKeyA = Long.reverse(-2929005084088296016L);
    private static long countSepKeyB = Long.reverse(-8070450532247928832L);
    private static long trimKeyA = Long.reverse(-2929005084088296016L);
    private static long trimKeyB = Long.reverse(-8070450532247928832L);

    /**
     * Single keys passed unchanged as the long argument, alongside codes that are usually ANDed
     * with a -1 mask.
     */
    private static long lengthErrKey = Long.reverse(5141445448159632816L);
    private static long builderInitKey = Long.reverse(5141445448159632816L);
    private static long appendKey = Long.reverse(5141445448159632816L);
    private static long appendNameKey = Long.reverse(5141445448159632816L);
    private static long emptyTagKey = Long.reverse(5141445448159632816L);
    private static long classKey = Long.reverse(5141445448159632816L);
    private static long emptyKey = Long.reverse(5141445448159632816L);
    private static long emptyKeyM = Long.reverse(5141445448159632816L);
    private static long emptyKey3 = Long.reverse(5141445448159632816L);
    private static long caseOneKey = Long.reverse(5141445448159632816L);
    private static long unknownKey = Long.reverse(5141445448159632816L);
    private static long bracketKey = Long.reverse(5141445448159632816L);
    private static long nameKey = Long.reverse(5141445448159632816L);
    private static long sepKey = Long.reverse(5141445448159632816L);
    private static long endBuildKey = Long.reverse(5141445448159632816L);

    /**
     * Runs once from the static block and fills every slot of encodedValues, which a later reads
     * by index; a failure here fails class initialization.
     */
    private static void initEncoded() {
        try {
            cipherSeed = 988920002271271659L;
            // Mixes the seed with a fixed constant before splitting it into key bytes.
            long seedKey = cipherSeed ^ 0xdc149eef02d166c3L;

            Cipher decrypt = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the long big-endian: byte 0 is the top 8 bits, and each later byte is shifted
            // to the top and then down by 56.
            keyBytes[0] = (byte) (seedKey >>> 56);
            for (int i=1; i < 8; i++) {
                keyBytes[i] = (byte) (seedKey << i*8 >>> 56);
            }
            decrypt.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int rounds = 1;
            for (int i = 0; i < rounds; i++) {
            switch(i) {
                case 0:
                    // Each call fills one slot, 0 to 26, of encodedValues with the text a later
                    // Base64-decodes and decrypts.
                    encodedValues[0] = StringDecoderE3.reveal("", (byte)42, 70);
                    encodedValues[1] = StringDecoderD3.decrypt("", (byte)42, 67);
                    encodedValues[2] = StringDecoderG3.reveal("", (byte)42, 70);
                    encodedValues[3] = CharScrambler.decrypt("", (byte)42, 67);
                    encodedValues[4] = StringDecoderF.decrypt("", (byte)42, 67);
                    encodedValues[5] = StringDecoderH.decrypt("", (byte)42, 67);
                    encodedValues[6] = ChannelStrings.unscramble("", (byte)42, 66);
                    encodedValues[7] = StringDecoderH.unmask("", (byte)42, 65);
                    encodedValues[8] = StringDecoderF.unpack("", (byte)42, 69);
                    encodedValues[9] = StringDecoderB.decrypt("", (byte)42, 67);
                    encodedValues[10] = StringDecoderB2.decrypt("", (byte)42, 67);
                    encodedValues[11] = StringDecoderD.reveal("", (byte)42, 70);
                    encodedValues[12] = StringDecoderB2.decrypt("", (byte)42, 67);
                    encodedValues[13] = StringDecoderE3.decode("", (byte)42, 68);
                    encodedValues[14] = StringDecoderD2.decode("", (byte)42, 68);
                    encodedValues[15] = StringDecoderB2.decrypt("", (byte)42, 67);
                    encodedValues[16] = StringDecoderB3.unpack("", (byte)42, 69);
                    encodedValues[17] = AltEncodedFirstEntry.decode("", (byte)42, 68);
                    encodedValues[18] = StringDecoderD4.unscramble("", (byte)42, 66);
                    encodedValues[19] = FormatStringDecoderA.decode("", (byte)42, 68);
                    encodedValues[20] = StringDecoderD4.decode("", (byte)42, 68);
                    encodedValues[21] = DescriptorStrings.reveal("", (byte)42, 70);
                    encodedValues[22] = StringDecoderD.reveal("", (byte)42, 70);
                    encodedValues[23] = CharScrambler.decrypt("", (byte)42, 67);
                    encodedValues[24] = AlderStrings.reveal("", (byte)42, 70);
                    encodedValues[25] = CharlieStrings.unpack("", (byte)42, 69);
                    encodedValues[26] = AltEncodedFirstEntry.decode("", (byte)42, 68);
      break;
                case 1:
                    encodedValues[0] = CharlieStrings.unpack("", (byte)42, 69);
                    encodedValues[1] = StringDecoder14.unmask("", (byte)42, 65);
                    encodedValues[2] = StringDecoderD4.decrypt("", (byte)42, 67);
                    encodedValues[3] = DescriptorStrings.reveal("", (byte)42, 70);
                    encodedValues[4] = StringDecoderG3.reveal("", (byte)42, 70);
                    encodedValues[5] = StringDecoderD4.unpack("", (byte)42, 69);
                    encodedValues[6] = AlderStrings.reveal("", (byte)42, 70);
                    encodedValues[7] = FormatStringDecoderA.unscramble("", (byte)42, 66);
                    encodedValues[8] = StringDecoderB.decrypt("", (byte)42, 67);
                    encodedValues[9] = StringDecoderE3.decrypt("", (byte)42, 67);
                    encodedValues[10] = StringDecoderF.unscramble("", (byte)42, 66);
                    encodedValues[11] = StringDecoderC4.unscramble("", (byte)42, 66);
                    encodedValues[12] = StringDecoderG3.decode("", (byte)42, 68);
                    encodedValues[13] = FormatStringDecoderA.unscramble("", (byte)42, 66);
                    encodedValues[14] = StringDecoderC4.decrypt("", (byte)42, 67);
                    encodedValues[15] = StringDecoderA2.unpack("", (byte)42, 69);
                    encodedValues[16] = FormatStringDecoderA.decode("", (byte)42, 68);
                    encodedValues[17] = StringDecoderD4.decode("", (byte)42, 68);
                    encodedValues[18] = StringDecoderF2.decrypt("", (byte)42, 67);
                    encodedValues[19] = CharlieStrings.unpack("", (byte)42, 69);
                    encodedValues[20] = StringDecoderC4.unpack("", (byte)42, 69);
                    encodedValues[21] = StringDecoderA2.unmask("", (byte)42, 65);
                    encodedValues[22] = StringDecoderD3.unpack("", (byte)42, 69);
                    encodedValues[23] = StringDecoderE3.unmask("", (byte)42, 65);
                    encodedValues[24] = StringDecoderA.unscramble("", (byte)42, 66);
                    encodedValues[25] = StringDecoderE3.unpack("", (byte)42, 69);
                    encodedValues[26] = StringDecoderD2.unscramble("", (byte)42, 66);
      break;
                case 2:
                    encodedValues[0] = FormatStringDecoderA.unscramble("", (byte)42, 66);
      break;
                case 4:
                    encodedValues[0] = FormatStringDecoderA.decrypt("", (byte)42, 67);
      break;
            }
            }
        } catch (Throwable t) {
            // Declared as a return so the compiler treats the catch as ending the method, while
            // rethrow still throws the original Throwable unchanged.
            throw rethrow(t);
        }
    }

    /**
     * Appends one piece's key and text to the log, and for a non-empty text adds the converted
     * native component; an empty text is logged with a fixed tag and adds no component.
     */
    private static void appendPiece(StringBuilder log, ChatMessagePiece piece, PieceList<Object> components) {
        // Read before any trimming, so the log shows the text as it was even if the element is
        // edited below.
        String text = piece.element.text();
        log.append(linkSite21(appendCode, appendKey)).append(piece.pieceKey).append(linkSite20(appendNameCode, appendNameKey));
        if (text.isEmpty()) {
            log.append(linkSite22(emptyTagCode, emptyTagKey));
        } else {
            // Only the first converted piece is trimmed, since the size is 0 only before any
            // component is added.
            if (components.size() == 0) {
                int spaces = skipCount;
                final char[] chars = text.toCharArray();
                // Stops at the first character that differs, so with two leading spaceChar
                // characters on a five-character text spaces ends at 2.
                for (int i = skipStart, length = chars.length, ch; i < length; i++) {
                    if ((ch = chars[i]) == spaceChar) {
                        spaces++;
                    } else {
                        break;
                    }
                }
                if (spaces > 0) {
                    // Continuing that example, 5 > 2 so the element becomes substring(2), three
                    // characters long; a text made only of those characters gets the fixed string
                    // at index 22 instead.
                    piece.editText(text.length() > spaces ? text.substring(spaces) : linkSite23(trimCode, trimKeyA ^ trimKeyB));
                }
            }
            // Appends the pre-trim text between openChar and closeChar, swapping replaceFrom chars
            // for replaceTo chars in this log copy only.
            log.append((char) openChar).append(text.replace((char) replaceFrom, (char) replaceTo)).append((char) closeChar);
            // Converts the element after any trim, so the native component matches the edited text
            // rather than the logged one.
            components.add(ComponentFactory.toNative(piece.element));
        }
    }

    /**
     * Cache of decrypted strings by index; a slot stays null until a is first called for that
     * index.
     */
    private static final String[] formats = new String[formatCount];
    /**
     * Declared above the static block so the array exists when initEncoded writes to it.
     */
    private static final String[] encodedValues = new String[encodedCount];

    static {
      // Must run before the two lines below, because fetching each tag reads encodedValues through
      // a.
      initEncoded();
      openTag = linkSite0(openTagCode, openTagKeyA ^ openTagKeyB);
      closeTag = linkSite1(closeTagCode, closeTagKeyA ^ closeTagKeyB);
    }

    // Decrypts and caches the string at the given index; linked by name from the bootstrap method.
    private static String a(int idx, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming key is XORed with 9 and then the fixed constant, so callers pass a masked
        // key rather than the raw one.
        key ^= 9L;
        key ^= 0xdc149eef02d166c3L;

        // Once a slot is filled, later calls return it without using the key, so only the first
        // key seen for an index matters.
        if (formats[idx] == null) {
            Cipher decrypt;
            SecretKeyFactory skf;
            try {
                decrypt = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Lookup failures for the cipher or key factory become an unchecked exception with
                // a fixed decoded message; the cause is not kept.
                throw new RuntimeException(StringDecoder02.decrypt("", (byte) 0, 67));
            }
            byte[] keyBytes = new byte[8];
            // Splits the long big-endian into eight bytes, the same way initEncoded does, for the
            // DESKeySpec.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i=1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i*8 >>> 56);
            }
            // Uses an all-zero 8-byte IV, so the result depends only on the key and the encoded
            // text.
            decrypt.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it, reads the bytes as UTF-8 and caches the
            // result before it is returned.
            formats[idx] = new String(decrypt.doFinal(Base64.getDecoder().decode(encodedValues[idx])), StandardCharsets.UTF_8);
        }
        return formats[idx];
    }

    /**
     * Supplies openTag. On first use it links a call site through the handle from linkHandle and
     * stores it, or the LinkageError, in cell 0; every later call reuses that cell and invokes the
     * target with the (int, long) pair.
     */
    private static String linkSite0(int _k, long _s) {
      // A cell that already holds an error makes get() throw that same error on every call, so a
      // failed link is never retried.
      CallSiteCache current = CallSiteCache.cells.get(0);
      if (current == null) {
        try {
          current = CallSiteCache.keep(0, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(0, null, error);
        }
      }
      try {
        // invokeExact needs the exact (int, long) to String shape, which linkStringType gives the
        // call site.
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        // pass rethrows any Throwable unchanged, checked or not, without wrapping it.
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Looks up a static method of this class shaped (Lookup, String, MethodType) to Object and
     * caches the handle, or the mapped error, in cell 1, shared by every linkSite method.
     */
    private static MethodHandle linkHandle() {
      CallSiteCache current = CallSiteCache.cells.get(1);
      if (current == null) {
        try {
          current = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatMessagePiece.class, "", ChatMessagePiece.linkHandleType()), null);
        }
        catch (ReflectiveOperationException error) {
          // Reflective lookup failures are turned into LinkageError subtypes by failure so they
          // fit the cell's error field.
          current = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(1, null, error);
        }
      }
      return (MethodHandle)current.get();
    }

    private static MethodType linkHandleType() {
      // Matches bootstrap's parameter and return types.
      MethodType mt = MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
      return mt;
    }

    private static MethodType linkStringType() {
      // The shape every linkSite call site must have; site rejects a site whose target type
      // differs.
      MethodType mt = MethodType.methodType(String.class, new Class[]{int.class, long.class});
      return mt;
    }

    /**
     * Supplies closeTag; same pattern as linkSite0, caching in cell 2.
     */
    private static String linkSite1(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(2);
      if (current == null) {
        try {
          current = CallSiteCache.keep(2, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(2, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the toString prefix; same pattern, cell 3.
     */
    private static String linkSite2(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(3);
      if (current == null) {
        try {
          current = CallSiteCache.keep(3, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(3, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the string between the separator and the element text in toString; cell 3 plus one,
     * so cell 4.
     */
    private static String linkSite3(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(4);
      if (current == null) {
        try {
          current = CallSiteCache.keep(4, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(4, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the message for a null argument to editText; cell 5.
     */
    private static String linkSite4(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(5);
      if (current == null) {
        try {
          current = CallSiteCache.keep(5, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(5, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the odd-count error prefix in toNativeComponents; cell 6.
     */
    private static String linkSite5(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(6);
      if (current == null) {
        try {
          current = CallSiteCache.keep(6, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(6, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the opening text of the debug log builder; cell 7.
     */
    private static String linkSite6(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(7);
      if (current == null) {
        try {
          current = CallSiteCache.keep(7, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(7, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text that replaces the second piece in both replace kinds; cell 8.
     */
    private static String linkSite7(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(8);
      if (current == null) {
        try {
          current = CallSiteCache.keep(8, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(8, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text used when only color codes remain in the replace branch; cell 9.
     */
    private static String linkSite8(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(9);
      if (current == null) {
        try {
          current = CallSiteCache.keep(9, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(9, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text for a blank first piece in the replace branch; cell 10.
     */
    private static String linkSite9(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(10);
      if (current == null) {
        try {
          current = CallSiteCache.keep(10, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(10, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text used when only color codes remain in the KEEP branch; cell 11.
     */
    private static String linkSite10(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(11);
      if (current == null) {
        try {
          current = CallSiteCache.keep(11, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(11, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the unknown UnitKind message prefix; cell 12.
     */
    private static String linkSite11(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(12);
      if (current == null) {
        try {
          current = CallSiteCache.keep(12, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(12, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the final text appended to the debug log; cell 13.
     */
    private static String linkSite12(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(13);
      if (current == null) {
        try {
          current = CallSiteCache.keep(13, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(13, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text appended to the log just before linkSite12's; cell 14.
     */
    private static String linkSite13(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(14);
      if (current == null) {
        try {
          current = CallSiteCache.keep(14, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(14, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text before the factory name in the log; cell 15.
     */
    private static String linkSite14(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(15);
      if (current == null) {
        try {
          current = CallSiteCache.keep(15, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(15, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text after the factory name; cell 16.
     */
    private static String linkSite15(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(16);
      if (current == null) {
        try {
          current = CallSiteCache.keep(16, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(16, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the opening of the debug message, before the input count; cell 17.
     */
    private static String linkSite16(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(17);
      if (current == null) {
        try {
          current = CallSiteCache.keep(17, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(17, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text between the input count and the converted count; cell 18.
     */
    private static String linkSite17(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(18);
      if (current == null) {
        try {
          current = CallSiteCache.keep(18, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(18, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text after the converted count; cell 19.
     */
    private static String linkSite18(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(19);
      if (current == null) {
        try {
          current = CallSiteCache.keep(19, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(19, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text just before the built log text; cell 20.
     */
    private static String linkSite19(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(20);
      if (current == null) {
        try {
          current = CallSiteCache.keep(20, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(20, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text appended after each piece key in appendPiece; cell 21.
     */
    private static String linkSite20(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(21);
      if (current == null) {
        try {
          current = CallSiteCache.keep(21, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(21, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text appended before each piece key in appendPiece; cell 22.
     */
    private static String linkSite21(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(22);
      if (current == null) {
        try {
          current = CallSiteCache.keep(22, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(22, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the tag logged for a piece whose text is empty; cell 23.
     */
    private static String linkSite22(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(23);
      if (current == null) {
        try {
          current = CallSiteCache.keep(23, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(23, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text for a first piece made only of leading spaceChar characters; cell 24.
     */
    private static String linkSite23(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(24);
      if (current == null) {
        try {
          current = CallSiteCache.keep(24, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(24, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the text of the element built by createEmpty; cell 25.
     */
    private static String linkSite24(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(25);
      if (current == null) {
        try {
          current = CallSiteCache.keep(25, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(25, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the null-component message in editComponent; cell 26.
     */
    private static String linkSite25(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(26);
      if (current == null) {
        try {
          current = CallSiteCache.keep(26, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(26, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Supplies the prefix of the unsupported-class message in editComponent; cell 27, the last
     * slot of the 28-cell array.
     */
    private static String linkSite26(int _k, long _s) {
      CallSiteCache current = CallSiteCache.cells.get(27);
      if (current == null) {
        try {
          current = CallSiteCache.keep(27, CallSiteCache.site(ChatMessagePiece.linkHandle(), MethodHandles.lookup(), "", linkStringType()), null);
        }
        catch (LinkageError error) {
          current = CallSiteCache.keep(27, null, error);
        }
      }
      try {
        return (String)((CallSite)current.get()).getTarget().invokeExact(_k, _s);
      }
      catch (Throwable throwable) {
        throw CallSiteCache.pass(throwable);
      }
    }

    /**
     * Holds the first outcome of each link attempt, either a value or a LinkageError, in a fixed
     * slot, so each link is tried at most once per slot.
     */
    private static final class CallSiteCache {
      /**
       * 28 slots cover cell 0 for linkSite0, cell 1 for linkHandle and cells 2 to 27 for linkSite1
       * to linkSite26.
       */
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(28);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
      }

      static CallSiteCache keep(int key, Object value, LinkageError error) {
        // compareAndSet only stores into an empty slot, so when threads race the first stored
        // entry wins and every caller gets that one back.
        cells.compareAndSet(key, null, new CallSiteCache(value, error));
        return (CallSiteCache)cells.get(key);
      }

      Object get() {
        if (this.error != null) {
          // Rethrows the cached error as is, so every caller after a failed link sees the same
          // error instance.
          throw this.error;
        }
        return this.value;
      }

      /**
       * Invokes the handle with (lookup, name, type), then insists on a CallSite whose target type
       * equals args[2]; Errors pass through and any other failure is wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle method, Object ... args) {
        try {
          Object result = method.invokeWithArguments(args);
          if (!(result instanceof CallSite)) {
            throw new ClassCastException();
          }
          if (!((CallSite)result).getTarget().type().equals(args[2])) {
            throw new WrongMethodTypeException();
          }
          return result;
        }
        catch (Error error) {
          throw error;
        }
        catch (Throwable throwable) {
          throw new BootstrapMethodError(throwable);
        }
      }

      static Object constant(MethodHandle method, Object ... args) {
        try {
          if (method.type().parameterCount() < 2 || method.type().parameterType(0) != MethodHandles.Lookup.class) {
            throw new BootstrapMethodError();
          }
          Class<?> type = (Class)args[2];
          return MethodHandles.identity(type).invoke(method.invokeWithArguments(args));
        }
        catch (Error error) {
          throw error;
        }
        catch (Throwable throwable) {
          throw new BootstrapMethodError(throwable);
        }
      }

      static LinkageError failure(ReflectiveOperationException error) {
        // A cause that is already a LinkageError is returned directly and replaces the reflective
        // exception.
        if (error.getCause() instanceof LinkageError) {
          return (LinkageError)error.getCause();
        }
        // Defaults to IncompatibleClassChangeError; the checks below narrow it, for example
        // NoSuchMethodException becomes NoSuchMethodError with the same message.
        IncompatibleClassChangeError replacement = new IncompatibleClassChangeError(error.getMessage());
        if (error instanceof IllegalAccessException) {
          replacement = new IllegalAccessError(error.getMessage());
        }
        if (error instanceof NoSuchMethodException) {
          replacement = new NoSuchMethodError(error.getMessage());
        }
        if (error instanceof NoSuchFieldException) {
          replacement = new NoSuchFieldError(error.getMessage());
        }
        // Keeps the original exception, or its cause when one exists, as the cause of the
        // replacement.
        replacement.initCause(error.getCause() == null ? error : error.getCause());
        return replacement;
      }

      /**
       * The unchecked cast lets any Throwable, checked ones included, escape methods that do not
       * declare it.
       */
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
        throw (T) throwable;
      }
    }
}
