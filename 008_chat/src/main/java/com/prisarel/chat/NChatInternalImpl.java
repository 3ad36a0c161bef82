/*
 * Implements the internal chat hooks: it splits a message format into named pieces, converts
 * components to platform text types, and prepares a per-file channel entry. The literal tokens and
 * messages used by processFormat, copyChannel and convertComponent come from a static string
 * table. The static initializer fills encodedStrings. Each decryptStringN call then lazily links a
 * call site whose target is a(), which decrypts one Base64 entry with DES and caches the text in
 * decodedStrings. Linkage cells keep each call site, or the error met while building it, so later
 * calls reuse the first stored result; the static initializer must therefore finish before any of
 * these methods run.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;

import java.io.File;
import java.io.IOException;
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

import net.md_5.bungee.api.chat.TextComponent;

/**
 * Holds no instance state; every field is static and shared by all instances, so the
 * decrypted-string cache and the linked call sites are built once per class load.
 */
public class NChatInternalImpl implements nChatAPI.nChatInternal {
    // String table index/key pairs, resolved through the invokedynamic sites below
    private static long rawPieceCheckMask;
    /**
     * Length of decodedStrings, computed in the static initializer from a rotated literal.
     */
    private static int decodedCount;
    private static int scanStart;
    private static long duplicateTagInfixMask;
    private static int rawPieceLookupIndex;
    private static long nullFileKey;
    private static long rawPieceLookupKey;
    /**
     * Plain-text cache written by a(); a null slot means that entry has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static long tagEndKey;
    private static long unsupportedTypeMask;
    private static int unsupportedTypeIndex;
    private static int rawPieceLookupIndexMask;
    /**
     * Base64 ciphertexts written by initStringTables and read by a() on first use of each index.
     */
    private static String[] encodedStrings;
    private static long rawPieceCreateKey;
    private static long firstReplacementKey;
    private static long firstReplacementMask;
    private static int duplicateTagSuffixIndex;
    /**
     * Character code that opens a tag in processFormat; each char of the formatted string is
     * compared against it as an int.
     */
    private static int tagMarker;
    private static long rawPieceStoreKey;
    /**
     * Offset from the marker to where the tag text starts; the static initializer sets it to 1.
     */
    private static int markerLength;
    private static int encodedCount;
    private static long duplicateTagInfixKey;
    private static int nullFileIndex;
    private static long channelPathKey;
    private static long invalidTagSuffixKey;
    private static int duplicateTagInfixIndex;
    private static int channelPathIndexMask;
    private static int forbiddenSuffixIndex;
    private static long nullFileMask;
    private static long duplicateTagPrefixMask;
    private static int secondTargetIndex;
    /**
     * Integer.reverse(0) is 0; this field and firstTargetKey are initialized in their
     * declarations, which run before the static block.
     */
    private static int firstTargetIndex = Integer.reverse(0);
    private static long secondReplacementMask;
    private static int clearStart;
    /**
     * Set by initStringTables, which derives its DES key from this value.
     */
    private static long tableKey;
    private static int invalidTagSuffixIndex;
    private static int firstReplacementIndex;
    private static int secondReplacementIndex;
    private static long secondTargetKey;
    private static long firstTargetKey = Long.reverse(4380326277732743380L);
    private static int tagEndIndex;
    private static long secondReplacementKey;
    private static int channelPathIndex;
    private static long rawPieceCheckKey;
    private static long rawPieceCreateMask;
    private static long tagEndMask;
    private static long invalidTagPrefixKey;
    private static long duplicateTagSuffixKey;
    private static int pieceIdSuffixIndex;
    private static int invalidTagPrefixIndex;
    private static long secondTargetMask;
    private static long pieceIdSuffixKey;
    private static int rawPieceStoreIndex;
    private static int duplicateTagPrefixIndex;
    private static long forbiddenSuffixMask;
    private static long duplicateTagPrefixKey;
    private static long pieceIdSuffixMask;
    private static int tagStart;
    private static int rawPieceCreateIndex;
    private static long unsupportedTypeKey;
    private static int rawPieceCheckIndex;
    private static long rawPieceStoreMask;
    /**
     * Extra characters skipped after a tag name; together with the loop's own i++ it decides where
     * scanning resumes in processFormat.
     */
    private static int tagSkipExtra;
    private static long invalidTagPrefixMask;
    private static long forbiddenSuffixKey;

    /**
     * Decrypts entry index of encodedStrings once and caches it, so later calls with the same
     * index return the cached text whatever key they pass; the key only matters on the first call.
     * The incoming key is XORed with 0x59 and a fixed constant, and the resulting 64 bits become
     * the eight DES key bytes.
     */
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long cipherKey = key ^ 0x59L;
        cipherKey ^= 0x3bd37a036e11c1e4L;
        // Two threads racing on an empty slot may both decrypt; the later assignment is what stays
        // in the cache.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{56 + 12, 67 + 2, 30 + 53, 47, 22 + 45, 28 + 38, 50 + 17, 47, 9 + 71, 2 + 73, 34 + 33, 32 + 51, 2 + 51, 5 + 75, 93 + 4, 34 + 66, 31 + 69, 97 + 8, 12 + 98, 75 + 28}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 11 + 58, 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory makes the whole string table
                // unusable, so it surfaces as an unchecked exception.
                throw new RuntimeException(StringDecoderG3.decode("\u043c\u0449\u0448\u040b\u044b\u0447\u0442\u044b\u0456\u0445\u0412\u0447\u044d\u0447\u045b\u0417\u079a\u0792\u07a7\u07b3\u0788\u0797\u078f\u07b9\u07aa\u07af", (byte) 12, 68));
            }
            byte[] cipherBytes = new byte[8];
            // Byte 0 is the top eight bits of cipherKey.
            cipherBytes[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 drops the i higher bytes and >>>56 keeps the next one, so
                // the array is cipherKey in big-endian order; for 0x0102030405060708 it holds 01,
                // 02 … 08.
                cipherBytes[i] = (byte) (cipherKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(cipherBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8; padding or
            // block-size errors propagate as the declared checked exceptions.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Rebuilds the map in messagePieceMapArray[index] in place from messageFormat. The text before
     * each tag becomes a piece keyed by the tag plus a fixed suffix, and each tag also gets a
     * piece under its bare name. Text after the last tag becomes a raw piece under a fixed key.
     * Previous pieces are reused through editText whenever their keys recur, so existing piece
     * objects survive reformatting.
     */
    public void processFormat(MessagePieceMap[] messagePieceMapArray, int index, String messageFormat) {
        // finalPieces is the same map object as the array slot, so clearing the slot below also
        // empties finalPieces before it is refilled.
        MessagePieceMap finalPieces = messagePieceMapArray[index];
        MessagePieceMap oldPieces = null;
        // The old contents are cloned before clearing so their pieces can still be looked up
        // during the rebuild; an empty map leaves oldPieces null and every piece is created fresh.
        if (!messagePieceMapArray[index].isEmpty()) {
            oldPieces = messagePieceMapArray[index].clone();
            messagePieceMapArray[index].clear();
        }
        // After TextFormatter.format, two literal replacements from the string table run in order,
        // so the second replacement also sees any text the first one produced.
        String format = TextFormatter.format(messageFormat).replace(decryptString2(firstTargetIndex, firstTargetKey), decryptString3(firstReplacementIndex, firstReplacementKey ^ firstReplacementMask)).replace(decryptString0(secondTargetIndex, secondTargetKey ^ secondTargetMask), decryptString1(secondReplacementIndex, secondReplacementKey ^ secondReplacementMask));
        StringBuilder text = new StringBuilder();
        // scanStart is 0, so the whole formatted string is scanned; text gathers the plain
        // characters seen since the previous tag.
        for (int i = scanStart; i < format.length(); i++) {
            char currentChar = format.charAt(i);
            // A character equal to tagMarker opens a candidate tag; any other character, or a
            // marker with no usable end, is kept as plain text at the bottom of the loop.
            if (currentChar == tagMarker) {
                String sub = format.substring(i + markerLength);
                // The end token is searched only in the text after the marker; indexOf gives -1
                // when it is absent.
                int endFound = sub.indexOf(decryptString4(tagEndIndex, tagEndKey ^ tagEndMask));
                // endFound must be positive. A result of -1 (no end token) or 0 (end token right
                // after the marker, an empty tag) falls through and keeps the marker as literal
                // text.
                if (endFound > 0) {
                    // With tagStart 0, the tag is everything between the marker and the end token,
                    // lowercased so tags match regardless of case.
                    String tag = sub.substring(tagStart, endFound).toLowerCase();
                    // A tag ending in the reserved suffix aborts with an exception that quotes the
                    // tag; the map has already been cleared and is left only partly refilled.
                    if (tag.endsWith(decryptString5(forbiddenSuffixIndex, forbiddenSuffixKey ^ forbiddenSuffixMask))) {
                        throw new IllegalArgumentException(decryptString6(invalidTagPrefixIndex, invalidTagPrefixKey ^ invalidTagPrefixMask) + tag + decryptString7(invalidTagSuffixIndex, invalidTagSuffixKey));
                    }
                    // Appending a fixed suffix keeps the text piece apart from the tag's own
                    // piece, which is stored under the bare tag name.
                    String myPieceId = tag + decryptString8(pieceIdSuffixIndex, pieceIdSuffixKey ^ pieceIdSuffixMask);
                    MessagePiece piece;
                    // An old piece with the same id is edited to hold the text gathered before
                    // this tag; otherwise a new piece is created from that text.
                    if (oldPieces != null && oldPieces.containsKey(myPieceId)) {
                        piece = oldPieces.get(myPieceId).editText(text.toString());
                    } else {
                        piece = ChatMessagePiece.create(myPieceId, text.toString());
                    }

                    // clearStart is 0, so the buffer is emptied before collecting the next run of
                    // text.
                    text.delete(clearStart, text.length());
                    // tagSkipExtra is 1 and the loop adds one more, so for a marker at 10 and tag
                    // "name" the next character read is at 10 + 4 + 1 + 1 = 16.
                    i += tag.length() + tagSkipExtra;
                    // putIfAbsent keeps the first piece for a repeated tag. A second occurrence is
                    // only logged with a description of the format, and the text before it is not
                    // stored. The bare tag key is filled only on a first occurrence, reusing the
                    // old piece for that tag or an empty one.
                    if (finalPieces.putIfAbsent(myPieceId, piece) != null) {
                        ChatLog.log(decryptString9(duplicateTagPrefixIndex, duplicateTagPrefixKey ^ duplicateTagPrefixMask) + tag + decryptString10(duplicateTagInfixIndex, duplicateTagInfixKey ^ duplicateTagInfixMask) + ChatComponents.describe(format) + decryptString11(duplicateTagSuffixIndex, duplicateTagSuffixKey));
                    } else {
                        finalPieces.put(tag, oldPieces != null && oldPieces.containsKey(tag) ? oldPieces.get(tag) : ChatMessagePiece.createEmpty(tag));
                    }
                    // continue skips the append, so neither the marker nor the tag text reaches
                    // the buffer.
                    continue;
                }
            }
            text.append(currentChar);
        }
        // Whatever follows the last tag, or the whole string when no tag matched, becomes the raw
        // piece; an old piece under that key is reused if one exists.
        MessagePiece rawMessagePiece;
        if (oldPieces != null && oldPieces.containsKey(decryptString12(rawPieceCheckIndex, rawPieceCheckKey ^ rawPieceCheckMask))) {
            MessagePiece oldPiece = oldPieces.get(decryptString13(rawPieceLookupIndex & rawPieceLookupIndexMask, rawPieceLookupKey));
            rawMessagePiece = oldPiece.editText(text.toString());
        } else {
            rawMessagePiece = ChatMessagePiece.create(decryptString14(rawPieceCreateIndex, rawPieceCreateKey ^ rawPieceCreateMask), text.toString());
        }
        // put overwrites any earlier entry under the raw key, so after this call that key holds
        // the trailing text.
        finalPieces.put(decryptString15(rawPieceStoreIndex, rawPieceStoreKey ^ rawPieceStoreMask), rawMessagePiece);
    }

    static {
        // Each value is a bit rotation, or an Integer/Long.reverse, of a literal, evaluated once
        // at class load. At the call sites, each key is XORed with its mask before it reaches the
        // decrypt method.
        firstReplacementIndex = (8192 >>> 173 | 8192 << -173) & ~0;
        firstReplacementKey = Long.reverse(-6428312827956447020L);
        firstReplacementMask = Long.reverse(-7349874591868649472L);
        secondTargetIndex = (524288 >>> 146 | 524288 << -146) & ~0;
        secondTargetKey = Long.reverse(-6428312827956447020L);
        secondTargetMask = Long.reverse(-7349874591868649472L);
        secondReplacementIndex = Integer.reverse(-1073741824);
        secondReplacementKey = Long.reverse(-6428312827956447020L);
        secondReplacementMask = Long.reverse(-7349874591868649472L);
        // Rotating zero by any amount gives zero, so scanStart, tagStart and clearStart are all 0.
        scanStart = (0 >>> 75 | 0 << -75) & ~0;
        tagMarker = Integer.reverse(-570425344);
        // Integer.reverse moves the sign bit of MIN_VALUE to bit 0, giving markerLength 1.
        markerLength = Integer.reverse(Integer.MIN_VALUE);
        tagEndIndex = (2048 >>> 105 | 2048 << ~105 + 1) & ~0;
        tagEndKey = Long.reverse(-6428312827956447020L);
        tagEndMask = Long.reverse(-7349874591868649472L);
        tagStart = 0 >>> 154 | 0 << -154;
        forbiddenSuffixIndex = (2560 >>> 41 | 2560 << ~41 + 1) & ~0;
        forbiddenSuffixKey = Long.reverse(-6428312827956447020L);
        forbiddenSuffixMask = Long.reverse(-7349874591868649472L);
        invalidTagPrefixIndex = (49152 >>> 109 | 49152 << -109) & ~0;
        invalidTagPrefixKey = Long.reverse(-6428312827956447020L);
        invalidTagPrefixMask = Long.reverse(-7349874591868649472L);
        invalidTagSuffixIndex = (112 >>> 36 | 112 << -36) & ~0;
        invalidTagSuffixKey = Long.reverse(4380326277732743380L);
        pieceIdSuffixIndex = Integer.reverse(268435456);
        pieceIdSuffixKey = Long.reverse(-6428312827956447020L);
        pieceIdSuffixMask = Long.reverse(-7349874591868649472L);
        clearStart = 0 >>> 247 | 0 << ~247 + 1;
        // 33554432 is 2^25; the shift distance 217 is taken mod 32 as 25, so the right rotation
        // yields 1.
        tagSkipExtra = (33554432 >>> 217 | 33554432 << -217) & ~0;
        duplicateTagPrefixIndex = (603979776 >>> 58 | 603979776 << ~58 + 1) & ~0;
        duplicateTagPrefixKey = Long.reverse(-6428312827956447020L);
        duplicateTagPrefixMask = Long.reverse(-7349874591868649472L);
        duplicateTagInfixIndex = (1342177280 >>> 27 | 1342177280 << ~27 + 1) & ~0;
        duplicateTagInfixKey = Long.reverse(-6428312827956447020L);
        duplicateTagInfixMask = Long.reverse(-7349874591868649472L);
        duplicateTagSuffixIndex = Integer.reverse(-805306368);
        duplicateTagSuffixKey = Long.reverse(4380326277732743380L);
        rawPieceCheckIndex = Integer.reverse(805306368);
        rawPieceCheckKey = Long.reverse(-6428312827956447020L);
        rawPieceCheckMask = Long.reverse(-7349874591868649472L);
        rawPieceLookupIndex = Integer.reverse(-1342177280);
        // Rotating -1 keeps every bit set, so this mask leaves rawPieceLookupIndex unchanged.
        rawPieceLookupIndexMask = (-1 >>> 209 | -1 << ~209 + 1) & ~0;
        rawPieceLookupKey = Long.reverse(4380326277732743380L);
        rawPieceCreateIndex = (7340032 >>> 243 | 7340032 << -243) & ~0;
        rawPieceCreateKey = Long.reverse(-6428312827956447020L);
        rawPieceCreateMask = Long.reverse(-7349874591868649472L);
        rawPieceStoreIndex = 2013265920 >>> 27 | 2013265920 << ~27 + 1;
        rawPieceStoreKey = Long.reverse(-6428312827956447020L);
        rawPieceStoreMask = Long.reverse(-7349874591868649472L);
        unsupportedTypeIndex = Integer.reverse(134217728);
        unsupportedTypeKey = Long.reverse(-6428312827956447020L);
        unsupportedTypeMask = Long.reverse(-7349874591868649472L);
        nullFileIndex = (1140850688 >>> 58 | 1140850688 << -58) & ~0;
        nullFileKey = Long.reverse(-6428312827956447020L);
        nullFileMask = Long.reverse(-7349874591868649472L);
        channelPathIndex = Integer.reverse(1207959552);
        // Also all ones, so channelPathIndex passes through the AND unchanged.
        channelPathIndexMask = -1 >>> 134 | -1 << -134;
        channelPathKey = Long.reverse(4380326277732743380L);
        // These counts size the two string arrays; encodedCount must be at least 19 because
        // initStringTables writes indices 0 through 18.
        decodedCount = (-1073741820 >>> 30 | -1073741820 << ~30 + 1) & ~0;
        encodedCount = Integer.reverse(-939524096);
        // Both arrays must exist before initStringTables runs, since it writes into
        // encodedStrings.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // This call must stay last, because it needs the arrays above and every decryptString call
        // needs its entries.
        initStringTables();
    }

    /**
     * Fills encodedStrings with the Base64 ciphertexts that a() decrypts on demand. With passes
     * set to 1, the loop body runs once with i = 0, so case 0 stores entries 0 through 18. The key
     * bytes are derived from tableKey the same way a() derives its key. Any Throwable, checked or
     * not, escapes unchanged through rethrow.
     */
    private static void initStringTables() {
        String cipherAlgorithm;
        long cipherKey;
        Cipher decryptionCipher;
        SecretKeyFactory keyFactory;
        byte[] keyBytes;

        try {
            tableKey = 3106790042615436133L;
            cipherKey = tableKey ^ 0x3bd37a036e11c1e4L;

            cipherAlgorithm = new String(new byte[]{35 + 33, 59 + 10, 33 + 50, 45 + 2, 4 + 63, 11 + 55, 2 + 65, 3 + 44, 49 + 31, 3 + 72, 67, 32 + 51, 7 + 46, 13 + 67, 68 + 29, 83 + 17, 49 + 51, 26 + 79, 110, 41 + 62}, StandardCharsets.UTF_8);
            decryptionCipher = Cipher.getInstance(cipherAlgorithm);
            cipherAlgorithm = new String(new byte[]{46 + 22, 69, 75 + 8}, StandardCharsets.UTF_8);
            keyFactory = SecretKeyFactory.getInstance(cipherAlgorithm);

            keyBytes = new byte[8];
            // Same big-endian extraction as in a(): byte 0 is the top eight bits, and byte i
            // follows from shifting out the i higher bytes.
            keyBytes[0] = (byte) (cipherKey >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (cipherKey << i * 8 >>> 56);
            }

            decryptionCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int passes = 1;
            for (int i = 0; i < passes; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringDecoder20.decode("\u0454\u0445\u0442\u0448\u0414\u042a\u042d\u0457\u043e\u041a\u0450\u0427", (byte) 14, 68);
                        encodedStrings[1] = AltEncodedFirstEntry.decode("\u00f3\u00e0\u010f\u00e3\u0108\u00d7\u00d2\u00e8\u00ef\u00d6\u0108\u00e3", (byte) 14, 66);
                        encodedStrings[2] = CipherStringDecoder.decode("\u04fa\u04fa\u050f\u0538\u0538\u053a\u053b\u0528\u0537\u0548\u0537\u0512", (byte) 14, 69);
                        encodedStrings[3] = StringCipherF.decode("\u00f1\u00df\u0112\u00e2\u00ee\u00e8\u0110\u00f4\u0118\u0110\u0118\u00e3", (byte) 14, 65);
                        encodedStrings[4] = FormatStringDecoderF.decode("\u051e\u053a\u0542\u0518\u0502\u0521\u0504\u0549\u051f\u051d\u0529\u0512", (byte) 14, 70);
                        encodedStrings[5] = FormatStringDecoderA.decode("\u0412\u0432\u0423\u0417\u0458\u041a\u042a\u0440\u0430\u045b\u0462\u0462\u0423\u044d\u045e\u0433\u0447\u041b\u0469\u0438\u0439\u0435\u0432\u0433", (byte) 14, 68);
                        encodedStrings[6] = AltEncodedFirstEntry.decode("\u0524\u052d\u0522\u0544\u0544\u0549\u0533\u0502\u0542\u051b\u051b\u050a\u050f\u052d\u0527\u050c\u0550\u054d\u0550\u0526\u0550\u0531\u0546\u0519\u0546\u0512\u0519\u0547\u052c\u0549\u0540\u054f\u0539\u0557\u053d\u051e\u0550\u055c\u0559\u053b\u0540\u0549\u056a\u056e\u054c\u0565\u0566\u052a\u056f\u0545\u0527\u0576\u0557\u0544\u0562\u0558\u0576\u056b\u054e\u0554\u0531\u0560\u057d\u0576", (byte) 14, 70);
                        encodedStrings[7] = StringDecryptorI.decode("\u0536\u04f6\u0504\u0524\u04fe\u051d\u0545\u051a\u052a\u054a\u054b\u0512", (byte) 14, 70);
                        encodedStrings[8] = AltEncodedFirstEntry.decode("\u04fd\u051d\u050e\u0502\u0543\u0505\u0515\u052b\u051b\u0546\u054d\u054d\u050e\u0538\u0549\u051e\u0532\u0506\u0554\u0523\u0524\u0520\u051d\u051e", (byte) 14, 69);
                        encodedStrings[9] = FormatStringDecoderE.decode("\u0108\u0109\u0104\u00c9\u00ea\u0107\u0110\u00d9\u00fb\u00da\u00d8\u0116\u00f1\u00f6\u00d9\u0110\u0113\u00de\u00de\u00f6\u0106\u00fd\u00e3\u012b\u0102\u00eb\u00f7\u010e\u011e\u00eb\u00ec\u0101", (byte) 14, 66);
                        encodedStrings[10] = StringCipherG.decode("\u0415\u0417\u043a\u0451\u0447\u045b\u0415\u045f\u042c\u0455\u0418\u0432\u045d\u0442\u0443\u045a\u0431\u043a\u0460\u0440\u041e\u0437\u045b\u043e\u0441\u0469\u045d\u0431\u0449\u0476\u0433\u046b\u0459\u0436\u0459\u0457\u044b\u0466\u044f\u0449\u0432\u043e\u0462\u0447", (byte) 14, 68);
                        encodedStrings[11] = StringDecryptorB.decode("\u0536\u04f6\u0504\u0524\u04fe\u051d\u0545\u051a\u052a\u054a\u054b\u0512", (byte) 14, 69);
                        encodedStrings[12] = FormatStringDecoderB.decode("\u0413\u0426\u0453\u0458\u0453\u0457\u0428\u041c\u0439\u041f\u041f\u0423\u043e\u042d\u043b\u0447\u043e\u0429\u0422\u0428\u0444\u046b\u0432\u0433", (byte) 14, 68);
                        encodedStrings[13] = StringCipherC.decode("\u0413\u0426\u0453\u0458\u0453\u0457\u0428\u041c\u0439\u041f\u041f\u0423\u043e\u042d\u043b\u0447\u043e\u0429\u0422\u0428\u0444\u046b\u0432\u0433", (byte) 14, 67);
                        encodedStrings[14] = FormatStringDecoderH.decode("\u00cf\u00e2\u010f\u0114\u010f\u0113\u00e4\u00d8\u00f5\u00db\u00db\u00df\u00fa\u00e9\u00f7\u0103\u00fa\u00e5\u00de\u00e4\u0100\u0127\u00ee\u00ef", (byte) 14, 66);
                        encodedStrings[15] = BlockSource.unscramble("\u0413\u0426\u0453\u0458\u0453\u0457\u0428\u041c\u0439\u041f\u041f\u0423\u043e\u042d\u043b\u0447\u043e\u0429\u0422\u0428\u0444\u046b\u0432\u0433", (byte) 14, 68);
                        encodedStrings[16] = AltEncodedFirstEntry.decode("\u0114\u0103\u00e4\u00e9\u00d2\u00e4\u0106\u00da\u010c\u011d\u00f3\u011c\u00df\u00da\u011a\u00f2\u00e3\u0122\u0115\u0112\u00e1\u011e\u00fa\u012c\u010b\u0104\u0103\u0124\u010d\u0106\u00e4\u012b\u0126\u0125\u012b\u010f\u0113\u0122\u0115\u00f7\u011a\u0139\u0134\u011d\u0109\u010e\u0111\u013c\u011b\u0126\u00fd\u0124\u0141\u0121\u010e\u010f", (byte) 14, 65);
                        encodedStrings[17] = StringPoolH.decode("\u0443\u0447\u0458\u041a\u042c\u0418\u042c\u045b\u041f\u0437\u043c\u0439\u041f\u045e\u0462\u0463\u0459\u0438\u0449\u0459\u0465\u0427\u0446\u0446\u0440\u0439\u046a\u0450\u044a\u0476\u0448\u0471\u046e\u0438\u0456\u0436\u044a\u046d\u0470\u047e\u0437\u044b\u047c\u0447", (byte) 14, 67);
                        encodedStrings[18] = FormatStringDecoderE.unscramble("\u0444\u0426\u0414\u0425\u044f\u0426\u0433\u043f\u0436\u041a\u0451\u041c\u0434\u0466\u041d\u045d\u043f\u0467\u0457\u0463\u045d\u045d\u0457\u044d\u0430\u0441\u045d\u0464\u0450\u0450\u042d\u0457", (byte) 14, 67);
                        break;

                    case 1:
                        encodedStrings[0] = StringDecryptorI.unscramble("\u044b\u0432\u0428\u0452\u0445\u0434\u0438\u044e\u0419\u0451\u043a\u0427", (byte) 14, 67);
                        encodedStrings[1] = StringDecoder15.decode("\u0452\u044a\u044e\u044e\u0454\u042f\u045d\u045b\u0412\u042a\u043e\u0427", (byte) 14, 68);
                        encodedStrings[2] = DescriptorStrings.decode("\u0106\u0110\u0115\u00ee\u00e3\u0110\u00d5\u00ee\u010a\u00fb\u0110\u00e3", (byte) 14, 65);
                        encodedStrings[3] = StringPoolH.unscramble("\u0455\u0415\u040c\u0426\u0431\u042e\u0451\u0452\u0428\u0455\u0436\u0427", (byte) 14, 68);
                        encodedStrings[4] = BlockSource.unscramble("\u010a\u0101\u00f4\u00ed\u00d4\u00d0\u00d3\u00d1\u00ea\u00f2\u00fa\u00e3", (byte) 14, 65);
                        encodedStrings[5] = StringDecryptorM.decode("\u0412\u0432\u0423\u0417\u0458\u041a\u042a\u0440\u0430\u045b\u0461\u042f\u043b\u045e\u0459\u043a\u0440\u0434\u0420\u0458\u0456\u046b\u0432\u0433", (byte) 14, 68);
                        encodedStrings[6] = FormatStringDecoderG.decode("\u0524\u052d\u0522\u0544\u0544\u0549\u0533\u0502\u0542\u051b\u051b\u050a\u050f\u052d\u0527\u050c\u0550\u054d\u0550\u0526\u0550\u0531\u0546\u0519\u0546\u0512\u0519\u0547\u052c\u0549\u0540\u054f\u0539\u0557\u053d\u051e\u0550\u055c\u0559\u053b\u0540\u0549\u056a\u056e\u054c\u0565\u0566\u052a\u056f\u0545\u0527\u0576\u0557\u0548\u0530\u054b\u0567\u0534\u0578\u0573\u053a\u0557\u0582\u0572", (byte) 14, 69);
                        encodedStrings[7] = AltEncodedFirstEntry.decode("\u053d\u0531\u0502\u0536\u053b\u0533\u0526\u0528\u0514\u054c\u0508\u0512", (byte) 14, 70);
                        encodedStrings[8] = FormatStringDecoderE.reveal("\u0412\u0432\u0423\u0417\u0458\u041a\u042a\u0440\u0430\u045b\u0462\u043d\u0454\u0432\u0452\u0458\u0465\u0439\u045f\u0441\u0437\u046b\u0432\u0433", (byte) 14, 68);
                        encodedStrings[9] = FormatStringDecoderA.unscramble("\u0537\u0538\u0533\u04f8\u0519\u0536\u053f\u0508\u052a\u0509\u0507\u0545\u0520\u0525\u0508\u053f\u0542\u050d\u050d\u0525\u0535\u0521\u0528\u0547\u052f\u0546\u055d\u0554\u0552\u051f\u055c\u0554", (byte) 14, 70);
                        encodedStrings[10] = StringUnscrambler.decode("\u00d1\u00d3\u00f6\u010d\u0103\u0117\u00d1\u011b\u00e8\u0111\u00d4\u00ee\u0119\u00fe\u00ff\u0116\u00ed\u00f6\u011c\u00fc\u00da\u00f3\u0117\u00fa\u00fd\u0125\u0119\u00ed\u0105\u0132\u00ef\u0127\u011c\u0125\u010c\u0104\u0118\u0103\u0104\u012d\u013b\u0130\u010e\u0103", (byte) 14, 66);
                        encodedStrings[11] = FormatStringDecoderB.unscramble("\u0537\u0545\u0531\u0515\u0542\u051b\u0522\u0525\u0522\u0534\u0529\u0512", (byte) 14, 69);
                        encodedStrings[12] = FormatStringDecoderB.reveal("\u00cf\u00e2\u010f\u0114\u010f\u0113\u00e4\u00d8\u00f5\u00db\u00d9\u00ed\u011b\u00ed\u00d9\u010c\u0114\u0123\u00de\u00de\u0118\u0100\u00e9\u0127\u011b\u00e9\u012f\u00e5\u00ea\u0106\u011a\u011f", (byte) 14, 65);
                        encodedStrings[13] = CipherStringDecoder.decodeFirst("\u0413\u0426\u0453\u0458\u0453\u0457\u0428\u041c\u0439\u041f\u0420\u0421\u0451\u0461\u0438\u045d\u0433\u041b\u0421\u0436\u0426\u0429\u0427\u045f\u045d\u042e\u0451\u0431\u042b\u0445\u044b\u0469", (byte) 14, 67);
                        encodedStrings[14] = StringCipherC.unscramble("\u0413\u0426\u0453\u0458\u0453\u0457\u0428\u041c\u0439\u041f\u041d\u043f\u0421\u0435\u041e\u0463\u0465\u0422\u0426\u0456\u044b\u0441\u0468\u043e\u0426\u0446\u044d\u0429\u046e\u0440\u045e\u0431", (byte) 14, 68);
                        encodedStrings[15] = StringDecoder20.unscramble("\u04fe\u0511\u053e\u0543\u053e\u0542\u0513\u0507\u0524\u050a\u0509\u053b\u053b\u0531\u054c\u053b\u052c\u0545\u054d\u050e\u0534\u0535\u052e\u0513\u0551\u0535\u055e\u0557\u0527\u0560\u0519\u0522", (byte) 14, 69);
                        encodedStrings[16] = CipherStringDecoder.unscramble("\u0114\u0103\u00e4\u00e9\u00d2\u00e4\u0106\u00da\u010c\u011d\u00f3\u011c\u00df\u00da\u011a\u00f2\u00e3\u0122\u0115\u0112\u00e1\u011e\u00fa\u012c\u010b\u0104\u0103\u0124\u010d\u0106\u00e4\u012b\u0126\u0125\u012b\u010f\u0113\u0122\u0115\u00f7\u011a\u0139\u0136\u0107\u00fc\u010c\u012e\u0141\u012c\u0123\u0122\u011d\u0144\u0137\u010e\u010f", (byte) 14, 65);
                        encodedStrings[17] = FormatStringDecoderH.unscramble("\u052e\u0532\u0543\u0505\u0517\u0503\u0517\u0546\u050a\u0522\u0527\u0524\u050a\u0549\u054d\u054e\u0544\u0523\u0534\u0544\u0550\u0512\u0531\u0531\u052b\u0524\u0555\u053b\u0535\u0561\u0533\u055c\u053c\u0531\u0542\u053b\u0526\u053a\u0566\u0556\u0567\u0555\u0528\u0532", (byte) 14, 69);
                        encodedStrings[18] = StringDecryptorI.reveal("\u0100\u00e2\u00d0\u00e1\u010b\u00e2\u00ef\u00fb\u00f2\u00d6\u010d\u00d8\u00f0\u0122\u00d9\u0119\u00fb\u0123\u0113\u011f\u0119\u011c\u0128\u00e8\u0107\u0107\u00ff\u0127\u00e6\u00f1\u0121\u0104", (byte) 14, 66);
                        break;

                    case 2:
                        encodedStrings[0] = StringDecoder20.decode("\u0431\u044c\u0452\u0444\u045d\u041a\u0451\u0427\u042c\u042a\u0456\u044f\u0423\u0433\u0464\u041e\u041e\u0442\u043f\u0448\u046b\u0425\u0445\u045f\u0448\u0466\u0448\u043b\u0472\u0443\u0453\u0447", (byte) 14, 68);
                        break;

                    case 4:
                        encodedStrings[0] = AltEncodedFirstEntry.decode("\u050c\u0524\u0536\u051f\u0501\u0529\u0535\u051d\u052c\u0539\u0504\u0512", (byte) 14, 70);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns; its RuntimeException return type only lets this line be
            // written as a throw.
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable without wrapping it. The cast to the type variable T is erased, so a
     * checked exception passes through methods that do not declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void copyChannel(File file) {
        // A null file is rejected with a message from the string table before any path is built.
        if (file == null) {
            throw new IllegalArgumentException(decryptString16(nullFileIndex, nullFileKey ^ nullFileMask));
        }
        Accessor accessor = new Accessor(decryptString17(channelPathIndex & channelPathIndexMask, channelPathKey) + file.getName());
        if (!accessor.exists()) {
            try {
                FileDigests.computeDigest(file, accessor.digest());
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Bootstrap method for invokedynamic handles
     */
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Finds the static method a through a method descriptor decoded at runtime, adapts it to
        // the caller's requested type and wraps it in a MutableCallSite. name appears only in the
        // error message. Any failure becomes a RuntimeException naming the site and its type,
        // which Linkage.site then wraps in BootstrapMethodError.
        try {
            MethodHandle mh = lookup.findStatic(NChatInternalImpl.class, "a", MethodType.fromMethodDescriptorString(StringDecryptorM.unscramble("\u0494\u04b6\u04b8\u0498\u04bc\u04db\u04d3\u04e9\u04d5\u04a4\u04e2\u04d8\u04e6\u04e0\u04a9\u04ce\u04f0\u04ef\u04e7\u04ed\u04e7\u04bc", (byte) 61, 67), NChatInternalImpl.class.getClassLoader()));
            // asType makes the handle match the site type that Linkage.site checks; an
            // incompatible type throws here and takes the error path below.
            mh = mh.asType(type);
            return new MutableCallSite(mh);
        } catch (Exception e) {
            throw new RuntimeException(StringDecryptorM.reveal("\u015c\u0169\u0168\u012b\u016b\u0167\u0162\u016b\u0176\u0165\u0132\u0167\u016d\u0167\u017b\u0137\u04ba\u04b2\u04c7\u04d3\u04a8\u04b7\u04af\u04d9\u04ca\u04cf\u014d", (byte) 61, 66) + name + StringRestorer.decode("\u0533", (byte) 61, 70) + type.toString(), e);
        }
    }

    public Component emptyReadOnlyComponent() {
        // Delegates entirely to ComponentFactory; nothing is cached here.
        return ComponentFactory.emptyComponent();
    }

    /**
     * Picks the target wrapper by exact class match (==), so a subclass of a supported type is
     * rejected. For example, TextComponent.class with Bungee available wraps component.text() in a
     * BungeeComponentWrapper. A null component or type returns null instead of throwing. A
     * supported type whose library is reported unavailable falls through to the exception.
     */
    public <T> T convertComponent(Component component, Class<T> type) {
        if (component == null || type == null) {
            return null;
        } else if (ComponentFactory.isAdventureAvailable() && type == net.kyori.adventure.text.Component.class) {
            return (T) ComponentConverter.wrap(component, new AdventureComponentWrapper(component.text()));
        } else if (ComponentFactory.isBungeeAvailable() && type == TextComponent.class) {
            return (T) ComponentConverter.wrap(component, new BungeeComponentWrapper(component.text()));
        } else {
            // The message ends with the canonical name of the rejected type.
            throw new IllegalArgumentException(decryptString18(unsupportedTypeIndex, unsupportedTypeKey ^ unsupportedTypeMask) + type.getCanonicalName());
        }
    }

    public Component createComponent(Object obj) {
        // Null in, null out; any other object goes to ComponentConverter, which decides what it
        // accepts.
        if (obj == null) {
            return null;
        } else {
            return ComponentConverter.convertComponent(obj);
        }
    }

    /**
     * Each decryptStringN owns one Linkage cell. Cell 0 belongs to this method, cell 1 holds the
     * bootstrap handle, and decryptStringN for N of 1 or more uses cell N + 1, up to cell 19. The
     * first call runs bootstrap method c to build the call site and later calls reuse it. This
     * method resolves the second target text that processFormat replaces.
     */
    private static String decryptString0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The call site is built for the (int, long) -> String type from siteType.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            } catch (LinkageError error) {
                // A LinkageError is cached as well, so every later call rethrows that same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long) String; the
            // String cast and the int/long arguments supply it. Exceptions from decryption escape
            // unwrapped through Linkage.pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves and caches in cell 1 the handle for bootstrap method c, which every decryptStringN
     * shares. A reflective failure is turned into the matching LinkageError and cached, so all
     * sites then fail with it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(NChatInternalImpl.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) -> Object, the signature of c.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // (int, long) -> String, the signature of a and of every call site linked here.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking scheme in cell 2; resolves the second replacement text in processFormat.
     */
    private static String decryptString1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", siteType()), null);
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
     * Cell 3; resolves the first target text that processFormat replaces.
     */
    private static String decryptString2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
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
     * Cell 4; resolves the first replacement text in processFormat.
     */
    private static String decryptString3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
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
     * Cell 5; resolves the end token that processFormat searches for after a marker.
     */
    private static String decryptString4(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", siteType()), null);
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
     * Cell 6; resolves the suffix that makes processFormat reject a tag.
     */
    private static String decryptString5(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", siteType()), null);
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
     * Cell 7; resolves the text placed before the tag in the rejection message.
     */
    private static String decryptString6(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", siteType()), null);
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
     * Cell 8; resolves the text placed after the tag in the rejection message.
     */
    private static String decryptString7(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; resolves the suffix appended to a tag to form its text-piece id.
     */
    private static String decryptString8(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; resolves the start of the duplicate-tag log line.
     */
    private static String decryptString9(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; resolves the text between the tag and the format description in that log line.
     */
    private static String decryptString10(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; resolves the end of the duplicate-tag log line.
     */
    private static String decryptString11(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; resolves the key used to test for an old raw piece.
     */
    private static String decryptString12(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; resolves the key used to fetch the old raw piece.
     */
    private static String decryptString13(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; resolves the id given to a newly created raw piece.
     */
    private static String decryptString14(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; resolves the key under which the raw piece is stored.
     */
    private static String decryptString15(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; resolves the message copyChannel throws for a null file.
     */
    private static String decryptString16(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; resolves the path prefix that copyChannel puts before the file name.
     */
    private static String decryptString17(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; resolves the message convertComponent throws for an unsupported type.
     */
    private static String decryptString18(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Records the outcome of one linking step: a value (a CallSite or the bootstrap MethodHandle)
     * or the LinkageError that stopped it. cells has 20 slots, one per decryptStringN plus the
     * bootstrap handle.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty slot, so when two threads link at once the
            // first stored result wins and both get it back.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // The stored error is rethrown on every call, so a failed link never yields a null
            // value.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals the requested type in arguments[2]. Errors escape unchanged. Any other Throwable,
         * including the ClassCastException or WrongMethodTypeException raised here for a bad
         * result, is wrapped in BootstrapMethodError, which callers cache as a LinkageError.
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
         * Requires a bootstrap taking at least two parameters with a Lookup first. Its result
         * passes through an identity handle for the class in arguments[2], which checks the value
         * against that type. Failures split into Error versus BootstrapMethodError as in site.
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
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError. The message is kept, and the cause is the
         * original exception's cause, or the exception itself when it has none.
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
         * Works like the outer rethrow: the erased cast to T lets checked exceptions from a
         * call-site target escape decryptStringN unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
