/*
 * Pairs a string key with a ChatComponent and a fixed literal flag, and turns a MessagePieceMap
 * plus its format string into an array of unwrapped native components, one for each non-empty run
 * of text and one for each placeholder piece. toNativeComponents scans the format for {key}
 * placeholders and emits the text before each one as a generated piece, followed by the matched
 * piece. appendPiece collects the emitted objects and builds a debug description. Every text
 * constant comes from a 43-entry table of Base64 strings that a() turns into text with DES and
 * caches. The decodeSiteN helpers reach that text through call sites that are linked once and
 * cached in CallSiteCache. The static initializer must fill the table before textOpen and
 * textClose are decoded.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;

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
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Both constructors are private, so instances come only from create and createEmpty. The literal
 * flag is fixed when a piece is built, and once it is true, editText and editComponent throw
 * instead of changing the component.
 */
public class TextPiece implements MessagePiece {

    // keys passed to the string decryption call sites
    private static final long SITE_KEY = Long.reverse(2669752838035393301L) ^ Long.reverse(-6196953087261802496L);
    /**
     * Computed once at class load. Every decodeSite call passes either this value or SITE_KEY as
     * the long argument of its call site target, so each table index must stay paired with the
     * same key it is read with now.
     */
    private static final long SITE_KEY_ALT = Long.reverse(-8138886267653797099L);

    /**
     * Holds 43 Base64 strings, one per table index 0 to 42, filled by initStringTable. It must be
     * the same length as decryptCache because a() uses one index for both arrays.
     */
    private static final String[] encryptedStrings = new String[43];
    /**
     * Filled lazily by a(). A null slot means that index has not been decoded yet, and a non-null
     * slot is returned as is on every later call.
     */
    private static String[] decryptCache = new String[43];

    // seed of the DES key for the string table
    private static long cipherKey = -6281663079688490844L;

    /**
     * Derives an eight-byte DES key from cipherKey, initializes a cipher in decrypt mode, and then
     * fills each slot of encryptedStrings from static helper calls. Any throwable is rethrown
     * unchanged, so class initialization fails instead of leaving the table half filled.
     */
    private static void initStringTable() {
        try {
            // Mixes the stored seed with a fixed constant. a() folds the same constant into its
            // own key, so the two derivations must be changed together.
            long k = cipherKey ^ 0xC0E0FEA2F2C83243L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // DESKeySpec reads the first eight bytes of this array, so exactly eight bytes of k
            // are packed here.
            byte[] keyBytes = new byte[8];
            // Byte 0 takes the top eight bits of k.
            keyBytes[0] = (byte)(k >>> 56);
            // Shifting left by j*8 moves byte j to the top, and the unsigned shift by 56 isolates
            // it. For k = 0x0102030405060708 this gives the bytes 01 02 03 04 05 06 07 08, most
            // significant first.
            for (int j = 1; j < 8; j++) keyBytes[j] = (byte)(k << (j * 8) >>> 56);
            // The IV is eight zero bytes, matching the eight-byte DES block size.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With the bound of 1 the body runs once with i = 0, so the case 0 assignments are the
            // ones that fill the table.
            for (int i = 0; i < 1; i++) switch (i) {
                case 0:
                    // Slot n here is the entry that a() later Base64-decodes for table index n.
                    // Some slots reuse the same helper call (slots 1 and 20, for example), so they
                    // receive whatever that helper returns each time.
                    encryptedStrings[0] = TextDecoder23.F("", (byte)56, 70);
                    encryptedStrings[1] = StringDecoderD2.C("", (byte)56, 67);
                    encryptedStrings[2] = TextDecoder17.B("", (byte)56, 66);
                    encryptedStrings[3] = StringDecoder9.E("", (byte)56, 69);
                    encryptedStrings[4] = StringDecoderC.E("", (byte)56, 69);
                    encryptedStrings[5] = StringDecoderNine.C("", (byte)56, 67);
                    encryptedStrings[6] = ByteStringDecoder.B("", (byte)56, 66);
                    encryptedStrings[7] = StringDecoder9.B("", (byte)56, 66);
                    encryptedStrings[8] = StringDecoderD2.F("", (byte)56, 70);
                    encryptedStrings[9] = StringDecoderE.A("", (byte)56, 65);
                    encryptedStrings[10] = TextDecoder7.D("", (byte)56, 68);
                    encryptedStrings[11] = StringDecoderG.F("", (byte)56, 70);
                    encryptedStrings[12] = TextDecoder23.D("", (byte)56, 68);
                    encryptedStrings[13] = StringDecoderB.E("", (byte)56, 69);
                    encryptedStrings[14] = StringDecoderD2.B("", (byte)56, 66);
                    encryptedStrings[15] = MessageFormatter.D("", (byte)56, 68);
                    encryptedStrings[16] = StringDecoderD.F("", (byte)56, 70);
                    encryptedStrings[17] = StringDecoderG.E("", (byte)56, 69);
                    encryptedStrings[18] = StringDecoderB.D("", (byte)56, 68);
                    encryptedStrings[19] = StringDecoderD.A("", (byte)56, 65);
                    encryptedStrings[20] = StringDecoderD2.C("", (byte)56, 67);
                    encryptedStrings[21] = StringDecoderD.F("", (byte)56, 70);
                    encryptedStrings[22] = StringDecoderE.C("", (byte)56, 67);
                    encryptedStrings[23] = StringDecoderO.B("", (byte)56, 66);
                    encryptedStrings[24] = StringDecoderB2.C("", (byte)56, 67);
                    encryptedStrings[25] = StringDecoderA2.C("", (byte)56, 67);
                    encryptedStrings[26] = StringDecoderO.D("", (byte)56, 68);
                    encryptedStrings[27] = DescriptorDecoder.E("", (byte)56, 69);
                    encryptedStrings[28] = StringDecoderEight.B("", (byte)56, 66);
                    encryptedStrings[29] = StringDecoderNine.F("", (byte)56, 70);
                    encryptedStrings[30] = MessageCodec.C("", (byte)56, 67);
                    encryptedStrings[31] = MessageCodec.E("", (byte)56, 69);
                    encryptedStrings[32] = StringDecoderF.E("", (byte)56, 69);
                    encryptedStrings[33] = DescriptorDecoder.D("", (byte)56, 68);
                    encryptedStrings[34] = StringDecoderA.F("", (byte)56, 70);
                    encryptedStrings[35] = TextDecoder7.D("", (byte)56, 68);
                    encryptedStrings[36] = TextDecoder7.B("", (byte)56, 66);
                    encryptedStrings[37] = TextDecoder7.D("", (byte)56, 68);
                    encryptedStrings[38] = StringDecoderD2.F("", (byte)56, 70);
                    encryptedStrings[39] = StringDecoderG.F("", (byte)56, 70);
                    encryptedStrings[40] = StringDecoderH2.E("", (byte)56, 69);
                    encryptedStrings[41] = StringDecoderF.B("", (byte)56, 66);
                    encryptedStrings[42] = DescriptorDecoder.F("", (byte)56, 70);
                    break;
                case 1:
                    encryptedStrings[0] = StringDecoderA2.A("", (byte)56, 65);
                    encryptedStrings[1] = StringDecoderB2.A("", (byte)56, 65);
                    encryptedStrings[2] = StringDecoderEight.D("", (byte)56, 68);
                    encryptedStrings[3] = StringDecoderC.E("", (byte)56, 69);
                    encryptedStrings[4] = StringDecoderE.B("", (byte)56, 66);
                    encryptedStrings[5] = StringDecoderEight.A("", (byte)56, 65);
                    encryptedStrings[6] = DescriptorDecoder.C("", (byte)56, 67);
                    encryptedStrings[7] = TextDecoder16.B("", (byte)56, 66);
                    encryptedStrings[8] = ErrorCodec.F("", (byte)56, 70);
                    encryptedStrings[9] = StringDecoderH.E("", (byte)56, 69);
                    encryptedStrings[10] = PhraseCodec.F("", (byte)56, 70);
                    encryptedStrings[11] = PhraseCodec.D("", (byte)56, 68);
                    encryptedStrings[12] = TextDecoder17.F("", (byte)56, 70);
                    encryptedStrings[13] = LabelCodec.D("", (byte)56, 68);
                    encryptedStrings[14] = StringDecoderK.D("", (byte)56, 68);
                    encryptedStrings[15] = StringDecoderC.F("", (byte)56, 70);
                    encryptedStrings[16] = LabelCodec.C("", (byte)56, 67);
                    encryptedStrings[17] = StringDecoderEight.C("", (byte)56, 67);
                    encryptedStrings[18] = StringDecoder9.A("", (byte)56, 65);
                    encryptedStrings[19] = StringDecoder9.B("", (byte)56, 66);
                    encryptedStrings[20] = PhraseCodec.E("", (byte)56, 69);
                    encryptedStrings[21] = TextDecoder23.A("", (byte)56, 65);
                    encryptedStrings[22] = StringDecoderA.B("", (byte)56, 66);
                    encryptedStrings[23] = StringDecoderE.B("", (byte)56, 66);
                    encryptedStrings[24] = StringDecoderF.B("", (byte)56, 66);
                    encryptedStrings[25] = ErrorCodec.B("", (byte)56, 66);
                    encryptedStrings[26] = TextDecoder16.B("", (byte)56, 66);
                    encryptedStrings[27] = MessageFormatter.F("", (byte)56, 70);
                    encryptedStrings[28] = StringDecoderK.B("", (byte)56, 66);
                    encryptedStrings[29] = StringDecoderG.D("", (byte)56, 68);
                    encryptedStrings[30] = ByteStringDecoder.E("", (byte)56, 69);
                    encryptedStrings[31] = StringDecoderE.B("", (byte)56, 66);
                    encryptedStrings[32] = StringDecoderH2.F("", (byte)56, 70);
                    encryptedStrings[33] = MessageCodec.A("", (byte)56, 65);
                    encryptedStrings[34] = MessageFormatter.D("", (byte)56, 68);
                    encryptedStrings[35] = LabelCodec.D("", (byte)56, 68);
                    encryptedStrings[36] = StringTableJ.D("", (byte)56, 68);
                    encryptedStrings[37] = TextDecoder17.F("", (byte)56, 70);
                    encryptedStrings[38] = TextDecoder7.D("", (byte)56, 68);
                    encryptedStrings[39] = PhraseCodec.F("", (byte)56, 70);
                    encryptedStrings[40] = StringDecoderF.A("", (byte)56, 65);
                    encryptedStrings[41] = StringTableJ.B("", (byte)56, 66);
                    encryptedStrings[42] = MessageFormatter.D("", (byte)56, 68);
                    break;
                case 2: encryptedStrings[0] = StringDecoderH.B("", (byte)56, 66); break;
                case 4: encryptedStrings[0] = StringDecoderEight.A("", (byte)56, 65); break;
                default: break;
            }
        } catch (Throwable t) {
            // stringDecryptFailed never returns; it rethrows t unchanged. Unless t is an Error,
            // the class then fails to initialize with ExceptionInInitializerError.
            throw stringDecryptFailed(t);
        }
    }

    /**
     * Decoded from table index 41 in the static block, so it is only available after the table has
     * been filled.
     */
    public static final String textOpen;
    /**
     * Decoded from table index 42, with the other site key.
     */
    public static final String textClose;

    static {
        // This must run first, because the decodeSite calls on the next two lines read table
        // entries that are only present once this method has filled them.
        initStringTable();
        // Table index 41 is paired with SITE_KEY.
        textOpen = decodeSite0(41, SITE_KEY);
        // Table index 42 is paired with SITE_KEY_ALT. Swapping the two keys would change the key
        // each entry is read with.
        textClose = decodeSite1(42, SITE_KEY_ALT);
    }

    /**
     * The lookup key. toNativeComponents matches it against lowercased placeholder names, and
     * appendPiece writes it into the debug format.
     */
    private final String key;
    /**
     * Not final, because editComponent replaces it and clone gives the copy its own instance.
     */
    private ChatComponent component;
    /**
     * Set only by the three-argument constructor. When true, it blocks editText and editComponent.
     */
    private final boolean literal;

    /**
     * The piece is literal when its key ends with the suffix decoded from table index 0. Because
     * key.endsWith is called on it, a null key throws NullPointerException here.
     */
    private TextPiece(String key, ChatComponent component) {
        this(key, key.endsWith(decodeSite2(0, SITE_KEY)), component);
    }

    /**
     * Returns the live component, so callers that change it change this piece as well.
     */
    @Override
    public ChatComponent component() {
        return component;
    }

    /**
     * Object.clone copies the key, the literal flag and the component reference. The component is
     * then cloned separately so that edits to the copy do not reach the original.
     */
    @Override
    public MessagePiece clone() {
        try {
            TextPiece copy = (TextPiece) super.clone();
            // Without this line both pieces would share one component, and editText on either
            // would change both.
            copy.component = (ChatComponent) component.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException is wrapped in an unchecked RuntimeException, so clone()
            // declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String key() {
        return key;
    }

    /**
     * Splits the map's format at {key} placeholders that match pieces in the map. For each
     * placeholder it emits the text before it as a generated piece, then the matched piece. Any
     * remaining text becomes a final piece. All pieces must wrap native components of one exact
     * class. The result holds only pieces with non-empty text, and the builder the method makes
     * along the way is used only for the debug log.
     */
    public static Object[] toNativeComponents(MessagePieceMap pieceMap) {
        // The format comes straight from the map. Lookups below use lowercased keys, so the map is
        // expected to store its keys in lowercase.
        String format = pieceMap.getFormat();
        // The format is translated by ChatText first, and then two decoded substrings are replaced
        // in order, 9 with 10 and then 11 with 12. The second replace sees the output of the
        // first.
        format = ChatText.decodeAndTranslate(format)
                .replace(decodeSite5(9, SITE_KEY), decodeSite6(10, SITE_KEY))
                .replace(decodeSite3(11, SITE_KEY_ALT), decodeSite4(12, SITE_KEY));

        // used to check if all the pieces have the same type
        Class<?> clazz = null;
        // Remembers the previous piece's key, so the mismatch message can name both the offending
        // piece and one that had the expected class.
        String lastKey = null;

        // The raw double cast lets the map's values be read as MessagePiece without a checked
        // conversion.
        for (MessagePiece piece : (Collection<MessagePiece>) (Collection) pieceMap.values()) {
            // Compares the wrapped native object, two levels down, not the ChatComponent, and
            // compares classes by identity, so a subclass counts as a different class.
            Class<?> pieceClass = piece.component().component().getClass();
            // The first piece sets the expected class, and every later piece is compared with it.
            if (clazz == null) {
                clazz = pieceClass;
            }
            // Example: pieces a and b wrap class X and piece c wraps class Y. The loop throws at
            // c, naming Y, c, X and the last key b.
            if (pieceClass != clazz) {
                // The message is assembled from five decoded fragments around the two classes and
                // the two keys.
                throw new IllegalArgumentException(decodeSite7(13, SITE_KEY_ALT) + pieceClass + decodeSite8(14, SITE_KEY_ALT) + piece.key() + decodeSite9(15, SITE_KEY) + clazz + decodeSite10(16, SITE_KEY) + lastKey + decodeSite11(17, SITE_KEY));
            }

            // Updated only after a piece passes the check, so lastKey always names a piece whose
            // class matched.
            lastKey = piece.key();
        }

        // Starts the debug description with the text decoded from index 18. appendPiece and the
        // closing appends below add to it, and it is only logged.
        StringBuilder formatBuilder = new StringBuilder(decodeSite12(18, SITE_KEY_ALT));

        // Sized for two objects per placeholder plus one trailing piece. For a map of 3 pieces
        // this gives 2*3+1 = 7 slots.
        PieceList<Object> objects = new PieceList<>(new Object[pieceMap.size() * 2 + 1]);
        // Collects the literal text between placeholders, prefixed with the color active where the
        // run started.
        StringBuilder pBuilder = new StringBuilder();
        // The starting color, decoded from index 19. Later, colorOrDefault may replace it with a
        // color found in preceding text or in a piece's text.
        String lastColor = decodeSite13(19, SITE_KEY);

        // i is advanced past each placeholder inside the loop body as well as by the loop
        // increment.
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);

            // Any character other than '{' is plain text.
            if (c != '{') {
                // The color is added only when a new run starts, so a run carries the color that
                // was active at its first character.
                if (pBuilder.length() == 0) {
                    pBuilder.append(lastColor);
                }
                pBuilder.append(c);
                continue;
            }

            // The closing brace is searched for in the rest of the format, so end is measured from
            // i + 1.
            String sub = format.substring(i + 1);
            // Example: in "Hi {name}!" with i = 3, sub is "name}!" and end is 4.
            int end = sub.indexOf('}');

            // if the piece is invalid, just append it
            if (end <= 0) {
                // end is -1 when there is no closing brace and 0 for "{}". In either case the
                // brace is kept as literal text and scanning goes on.
                if (pBuilder.length() == 0) {
                    pBuilder.append(lastColor);
                }
                pBuilder.append(c);
                continue;
            }

            // Lowercasing with Locale.ROOT makes placeholder names case-insensitive, so "{Name}"
            // and "{name}" look up the same key.
            String key = sub.substring(0, end).toLowerCase(Locale.ROOT);
            // Any placeholder whose name ends with the suffix decoded from index 20 is rejected
            // before the map lookup.
            if (key.endsWith(decodeSite14(20, SITE_KEY))) {
                throw new IllegalArgumentException(decodeSite15(21, SITE_KEY_ALT) + key + decodeSite16(22, SITE_KEY_ALT));
            }
            // Snapshot of the run before this placeholder. It becomes the text of the generated
            // piece emitted ahead of the matched piece.
            String text = pBuilder.toString();

            // The cast means every value in the map must be a TextPiece, or a ClassCastException
            // is thrown here.
            TextPiece piece = (TextPiece) pieceMap.get(key);
            // An unknown key keeps only the '{'. The name and '}' then pass through as ordinary
            // characters on the next iterations, so the placeholder appears verbatim in the text.
            if (piece == null) {
                if (pBuilder.length() == 0) {
                    pBuilder.append(lastColor);
                }
                pBuilder.append(c);
                continue;
            }
            // The color in effect after the preceding text becomes the current color.
            lastColor = ChatText.colorOrDefault(text, lastColor);

            // A piece counts as removable when it has no children and its text is blank once
            // unescaped and trimmed.
            boolean shouldRemove = piece.component.children().isEmpty() && ChatText.unescapeLegacy(piece.component.text()).trim().isEmpty();

            // blank checks the raw run, while strippedEmpty checks the run after legacy
            // unescaping. The two can differ when the run holds only formatting codes.
            boolean blank = text.trim().isEmpty();
            boolean strippedEmpty = ChatText.unescapeLegacy(text).isEmpty();

            String strippedText;
            // Removable pieces do not take on the chain color, and lastColor is left as it is.
            if (shouldRemove) {
                // Special patterns and then color codes are stripped from the preceding text. If
                // the text unescapes to nothing, the decoded text at index 23 is used instead.
                strippedText = !strippedEmpty ? ChatText.stripColorCodes(ChatText.stripSpecial(text, ChatPatterns.SPECIAL), false) : decodeSite17(23, SITE_KEY);
                // The removable piece's own text is overwritten with the decoded text at index 24,
                // changing the piece held in the map.
                piece.component.editText(decodeSite18(24, SITE_KEY));
            } else {
                // A run that has visible characters but unescapes to nothing is replaced by the
                // decoded text at index 25. Otherwise the run keeps its text with color codes
                // stripped.
                strippedText = !blank && strippedEmpty ? decodeSite19(25, SITE_KEY_ALT) : ChatText.stripColorCodes(text, false);
                // The piece takes the color in effect before it, so its text carries on the
                // surrounding style.
                piece.component.applyChainColor(lastColor);
                // Any color inside the piece's text carries over into the text that follows it.
                lastColor = ChatText.colorOrDefault(piece.component.text(), lastColor);
            }

            // The generated text piece is keyed by the placeholder name plus the suffix decoded
            // from index 26, and its literal flag follows that combined key.
            TextPiece keyPiece = create(key + decodeSite20(26, SITE_KEY_ALT), strippedText);

            // The order matters: the text before a placeholder must come before the piece itself
            // in both the debug format and the object list.
            appendPiece(formatBuilder, keyPiece, objects);
            appendPiece(formatBuilder, piece, objects);

            // Clears the run so that the next text starts fresh and gets the color prefix again.
            pBuilder.delete(0x0, pBuilder.length());
            // Skips the name and the closing brace. In the "Hi {name}!" example, i goes 3 → 8, and
            // the loop increment moves it to 9, the '!'.
            i += key.length() + 1;
        }
        // The trailing run becomes a last piece keyed by the decoded text at index 27. If its
        // component text is empty, appendPiece adds no object for it.
        appendPiece(formatBuilder, create(decodeSite21(27, SITE_KEY_ALT), pBuilder.toString()), objects);

        // The closing part of the debug format is two decoded fragments, index 28 then index 29.
        formatBuilder.append(decodeSite23(28, SITE_KEY))
                .append(decodeSite22(29, SITE_KEY));

        // count() sets the length of the returned array, while size() is only logged.
        int aSize = objects.count();
        // Built only for the log line below, around the name MessageSender reports.
        String fmd = decodeSite24(30, SITE_KEY_ALT) + MessageSender.getName() + decodeSite25(31, SITE_KEY_ALT);

        // Logs the list size, the count, the name text and the whole debug format at debug level.
        Logger2.debug(decodeSite26(32, SITE_KEY) + objects.size() + decodeSite27(33, SITE_KEY_ALT) + aSize + decodeSite28(34, SITE_KEY_ALT) + fmd + decodeSite29(35, SITE_KEY_ALT) + formatBuilder, new Object[0]);

        // The array length is the count taken above, not the list's capacity.
        return objects.toArray(new Object[aSize]);
    }

    /**
     * Matches the (Lookup, String, MethodType) → Object shape of bootstrapType. It finds a static
     * method of TextPiece by name, with a type parsed from a descriptor string resolved through
     * this class's loader, adapts it to the requested type, and wraps it in a MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the handle to the requested type, or throws WrongMethodTypeException
            // when no such conversion exists.
            return new MutableCallSite(
                    lookup.findStatic(TextPiece.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(ByteStringDecoder.C("", (byte)17, 67), TextPiece.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure is wrapped with the requested name and type in its
            // message, keeping the original as the cause.
            throw new RuntimeException(StringDecoderE.A("", (byte)17, 65) + name + StringDecoderH.E("", (byte)17, 69) + type.toString(), e);
        }
    }

    /**
     * The component comes from MessageSender, and the literal flag follows the key's suffix.
     */
    public static TextPiece create(String key, String text) {
        return new TextPiece(key, MessageSender.createComponent(text));
    }

    /**
     * Changes the text of the current component in place, so anyone else holding that component
     * sees the change. Returns this, so calls can be chained.
     */
    @Override
    public TextPiece editText(String text) {
        // A null text is rejected before the literal check.
        if (text == null) throw new IllegalArgumentException(decodeSite30(5, SITE_KEY));
        // Literal pieces refuse edits, with the key in the message.
        if (literal) throw new IllegalArgumentException(decodeSite31(6, SITE_KEY) + key + decodeSite32(7, SITE_KEY));
        component.editText(text);
        return this;
    }

    /**
     * Keeps the given component reference as it is; the piece does not clone it.
     */
    public static TextPiece create(String key, ChatComponent component) {
        return new TextPiece(key, component);
    }

    /**
     * Writes one key="text" entry for the debug format and adds the piece's unwrapped component to
     * the object list only when the piece's text is non-empty. This makes the list length equal to
     * the number of pieces with visible text.
     */
    private static void appendPiece(StringBuilder formatBuilder, TextPiece piece, PieceList<Object> objects) {
        // Read once, because the same text decides both what is written and whether an object is
        // added.
        String tlText = piece.component.text();
        // The key sits between two decoded fragments, index 36 before and index 37 after.
        formatBuilder
                .append(decodeSite34(36, SITE_KEY)).append(piece.key)
                .append(decodeSite33(37, SITE_KEY));
        // An empty text writes the decoded placeholder from index 38 and adds nothing to the list.
        if (tlText.isEmpty()) {
            formatBuilder.append(decodeSite35(38, SITE_KEY));
        } else {
            // Each U+00A7 is replaced by '&' in the debug text only. The component keeps its
            // original characters.
            formatBuilder.append('"').append(tlText.replace('\u00a7', '&')).append('"');
            // The object list holds MessageSender's unwrapped form of the component, not the
            // ChatComponent wrapper.
            objects.append(MessageSender.unwrap(piece.component));
        }
    }

    /**
     * Builds a piece whose initial text is the decoded text at index 8, and whose literal flag
     * follows the key.
     */
    public static TextPiece createEmpty(String key) {
        return new TextPiece(key, MessageSender.createComponent(decodeSite36(8, SITE_KEY_ALT)));
    }

    /**
     * Shows the quoted key and the component's current text, between decoded fragments from
     * indexes 39 and 40.
     */
    @Override
    public String toString() {
        return decodeSite37(39, SITE_KEY) + key + '\'' + decodeSite38(40, SITE_KEY_ALT) + component.text() + '}';
    }

    // looked up by name ("a") from the call site bootstrap
    private static String a(int index, long keySalt) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Folds the per-call key into the same constant that initStringTable uses, so the two site
        // keys yield two different DES keys.
        long k = keySalt ^ 0x55L ^ 0xC0E0FEA2F2C83243L;
        // Each index is decoded at most once in the normal case, and later calls return the cached
        // String. An index outside 0 to 42 throws ArrayIndexOutOfBoundsException.
        if (decryptCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // The cipher and key factory are created anew on each uncached call.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The failure is reported as a RuntimeException with a message built by a helper,
                // and the caught exception is not attached as its cause.
                throw new RuntimeException(StringDecoderNine.C("", (byte)118, 67));
            }
            // Same big-endian packing as in initStringTable: byte i holds bits 63-8i down to 56-8i
            // of k.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(k >>> 56);
            for (int i = 1; i < 8; i++) keyBytes[i] = (byte)(k << (i * 8) >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, run through the cipher, and read as UTF-8. A
            // wrong key or bad padding surfaces as BadPaddingException or
            // IllegalBlockSizeException to the caller.
            decryptCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptCache[index];
    }

    /**
     * True when the key ended with the literal suffix at construction.
     */
    public boolean literal() {
        return literal;
    }

    /**
     * Always the opposite of literal().
     */
    public boolean mutable() {
        return !literal;
    }

    /**
     * Never returns normally. The generic T lets t, even a checked exception, be rethrown
     * unchanged without being declared, and the RuntimeException return type lets callers write
     * throw stringDecryptFailed(t).
     */
    private static <T extends Throwable> RuntimeException stringDecryptFailed(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Replaces this piece's component with what ChatComponentConverter.convert returns for the
     * argument. The checks run in order: null, then the wrong Component type, then the literal
     * flag.
     */
    @Override
    public TextPiece editComponent(Component component) {
        if (component == null) throw new IllegalArgumentException(decodeSite39(1, SITE_KEY_ALT));
        // Only ChatComponent implementations are accepted. The message names the actual class.
        if (!(component instanceof ChatComponent)) throw new IllegalArgumentException(decodeSite40(2, SITE_KEY) + component.getClass().getCanonicalName());
        // Literal pieces refuse a new component, just as editText refuses new text.
        if (literal) throw new IllegalArgumentException(decodeSite41(3, SITE_KEY_ALT) + key + decodeSite42(4, SITE_KEY));
        // The cast is guaranteed by the instanceof check above.
        this.component = ChatComponentConverter.convert((ChatComponent) component);
        return this;
    }

    /**
     * Uses cell 0 and backs textOpen. On first use it links a call site through bootstrapHandle
     * and stores it with keep. If linking throws a LinkageError, the error is stored instead and
     * rethrown on every later call without another attempt. The target is then invoked with the
     * caller's index and key.
     */
    private static String decodeSite0(int index, long key) {
        // A non-null cell means a previous call, on any thread, has already linked or failed.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // keep only stores if the cell is still empty, so when two threads race, both
                // continue with whichever result was stored first.
                linked = CallSiteCache.keep(0, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                // A LinkageError from bootstrapHandle or from site() is cached for this cell.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact call type (int, long) → String. site() has already
            // checked that the target has the type decodeType() returns, so a mismatch shows up at
            // link time.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Rethrows any failure of the target unchanged, including checked exceptions.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 1 and is shared by every decodeSite method. The handle is looked up once, and
     * later calls reuse the cached handle or rethrow the cached error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        1,
                        MethodHandles.lookup().findStatic(
                                TextPiece.class,
                                "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted into the matching LinkageError, so that
                // they can be cached and thrown in the same way as link errors.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                // A LinkageError from the lookup itself is cached as is.
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed. That error then reaches the caller's
        // LinkageError handler and is cached in the caller's own cell as well.
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) → Object, the parameter shape that bootstrap() declares and
     * that site() passes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[] {
                MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) → String. site() checks the target against this type, and every invokeExact call
     * matches it.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = new Class<?>[] {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2 and backs textClose. Same linking and caching steps as decodeSite0.
     */
    private static String decodeSite1(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 3 and is called by the two-argument constructor for the literal suffix, so every
     * new piece goes through it.
     */
    private static String decodeSite2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 4 and supplies the second search string replaced in the translated format.
     */
    private static String decodeSite3(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 5 and supplies the replacement for the decodeSite3 text in the format.
     */
    private static String decodeSite4(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 6 and supplies the first search string replaced in the translated format.
     */
    private static String decodeSite5(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 7 and supplies the replacement for the decodeSite5 text.
     */
    private static String decodeSite6(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 8 and gives the opening fragment of the message thrown when piece classes differ.
     */
    private static String decodeSite7(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 9 and gives the mismatch-message fragment that follows the offending class.
     */
    private static String decodeSite8(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 10 and gives the mismatch-message fragment that follows the offending key.
     */
    private static String decodeSite9(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 11 and gives the mismatch-message fragment that follows the expected class.
     */
    private static String decodeSite10(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 12 and gives the closing fragment of the mismatch message.
     */
    private static String decodeSite11(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 13 and gives the opening text of the debug format.
     */
    private static String decodeSite12(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 14 and gives the starting color for the placeholder scan.
     */
    private static String decodeSite13(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 15 and gives the suffix that placeholder names must not end with.
     */
    private static String decodeSite14(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 16 and gives the opening of the message for a rejected placeholder name.
     */
    private static String decodeSite15(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 17 and gives the closing of the message for a rejected placeholder name.
     */
    private static String decodeSite16(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 18 and gives the text used before a removable piece when its preceding run
     * unescapes to nothing.
     */
    private static String decodeSite17(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 19 and gives the text written into a removable piece.
     */
    private static String decodeSite18(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 20 and gives the text used for a run that is not blank but unescapes to nothing.
     */
    private static String decodeSite19(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 21 and gives the suffix appended to placeholder names for the generated text
     * pieces.
     */
    private static String decodeSite20(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 22 and gives the key of the final piece that holds the trailing run.
     */
    private static String decodeSite21(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 23 and gives the second closing fragment of the debug format.
     */
    private static String decodeSite22(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 24 and gives the first closing fragment of the debug format.
     */
    private static String decodeSite23(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 25 and gives the text logged before MessageSender's name.
     */
    private static String decodeSite24(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(25, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Uses cell 26 and gives the text logged after MessageSender's name.
     */
    private static String decodeSite25(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(26, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 27 and gives the opening of the debug log line, before the list size.
     */
    private static String decodeSite26(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(27, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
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
     * Uses cell 28 and gives the log fragment between the list size and the count.
     */
    private static String decodeSite27(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(28, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 29 and gives the log fragment between the count and the name text.
     */
    private static String decodeSite28(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(29, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 30 and gives the log fragment before the debug format.
     */
    private static String decodeSite29(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(30, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 31 and gives the message thrown when editText receives null.
     */
    private static String decodeSite30(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(31, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 32 and gives the opening of the message editText throws for a literal piece.
     */
    private static String decodeSite31(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(32, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 33 and gives the closing of the message editText throws for a literal piece.
     */
    private static String decodeSite32(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(33, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 34 and gives the fragment appendPiece writes after each key.
     */
    private static String decodeSite33(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(34, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 35 and gives the fragment appendPiece writes before each key.
     */
    private static String decodeSite34(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(35, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 36 and gives the placeholder appendPiece writes for a piece with empty text.
     */
    private static String decodeSite35(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(36, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 37 and gives the initial text of pieces made by createEmpty.
     */
    private static String decodeSite36(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(37, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 38 and gives the opening of toString's output.
     */
    private static String decodeSite37(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(38, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 39 and gives the toString fragment between the key and the component text.
     */
    private static String decodeSite38(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(39, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 40 and gives the message thrown when editComponent receives null.
     */
    private static String decodeSite39(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(40, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 41 and gives the opening of the message for a component of the wrong type.
     */
    private static String decodeSite40(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(41, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 42 and gives the opening of the message editComponent throws for a literal piece.
     */
    private static String decodeSite41(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(42, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 43, the last of the 44 cells, and gives the closing of editComponent's
     * literal-piece message.
     */
    private static String decodeSite42(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(43, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Stores all three fields directly. The two-argument constructor delegates here after
     * computing the literal flag.
     */
    private TextPiece(String key, boolean literal, ChatComponent component) {
        this.key = key;
        this.literal = literal;
        this.component = component;
    }

    /**
     * Holds the outcome of one link attempt: either a linked value or the LinkageError it failed
     * with. Once a cell is set it is never replaced, so each link is attempted until one result is
     * stored and then reused.
     */
    private static final class CallSiteCache {
        /**
         * 44 cells: cell 0 for decodeSite0, cell 1 for the bootstrap handle, and cell n + 1 for
         * each later decodeSite n.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(44);
        /**
         * The linked CallSite or MethodHandle, or null when linking failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed. get() then throws it instead of returning value.
         */
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first result stored for a cell. The method returns whatever the
         * cell then holds, which may be another thread's result.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same cached error object on every call, so callers see a consistent
         * failure.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type), requires a CallSite whose target type
         * equals that type, and returns it. An Error passes through unchanged, while any other
         * failure is wrapped in BootstrapMethodError, so callers only need to catch LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap that returns something other than a CallSite fails here, and the
                // catch below turns the failure into a BootstrapMethodError.
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // arguments[2] is the requested MethodType. A target of any other type is rejected
                // before it can be invoked.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                // Errors, including LinkageErrors, are not wrapped, so their type is kept for
                // caching.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. It invokes the bootstrap and passes the result through an identity handle of
         * the class in arguments[2], which converts the value to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // arguments[2] must be a Class here, not a MethodType as in site().
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure onto the matching LinkageError. For example,
         * NoSuchMethodException becomes NoSuchMethodError. Any other reflective exception becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as is, with no new wrapper.
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            // This is the default, and the three checks below override it when the exception's
            // type matches.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The original exception's cause is attached when it has one, and otherwise the
            // exception itself is attached.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows thrown unchanged, whether checked or not, and never returns. The return type
         * only lets callers write throw pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
