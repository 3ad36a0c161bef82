/*
 * Implements the internal chat API: it creates components, converts them into one of two rich-text
 * platform types, parses a formatted line into named message pieces, and copies a channel file
 * into a config location once. The fixed strings the public methods need are not literals. They
 * come from small helpers that call a lazily linked call site, with arguments taken from static
 * key fields. Class initialization must finish first, because the static block sets those keys and
 * fills the ciphertext table that decryption reads. The nested Linkage class keeps each linked
 * call site, or its linkage failure, in a shared atomic array, so every later call reuses the
 * first result.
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

public class ChatApiImpl implements nChatAPI.nChatInternal {

    @Override
    public Component emptyReadOnlyComponent() {
        return ComponentSender.createComponent();
    }

    @Override
    public Component createComponent(Object object) {
        // A null input yields null here rather than reaching the converter, so callers must handle
        // a null component.
        if (object == null) return null;
        return ComponentConverter.convertObject(object);
    }

    @Override
    public <T> T convertComponent(Component from, Class<T> type) {
        // Either argument being null returns null instead of throwing; only an unsupported
        // non-null type reaches the exception below.
        if (from == null || type == null) return null;
        // Each target type is accepted only while its platform flag is on. The Adventure check
        // comes first, so if both flags are true, each type still matches only its own branch.
        if (ComponentSender.useAdventure() && type == net.kyori.adventure.text.Component.class) {
            // The cast is unchecked; it holds because this branch is taken only when type is the
            // Adventure Component class.
            return (T) ComponentConverter.convertComponent(from, new ChatComponent(from.text()));
        } else if (ComponentSender.useBungee() && type == TextComponent.class) {
            return (T) ComponentConverter.convertComponent(from, new ChatMessage(from.text()));
        }
        // Reached for any other class, or when the flag for the requested class is off; the
        // canonical class name is appended to the fetched error text.
        throw new IllegalArgumentException(convertErrorText(convertKeyA, convertKeyB ^ convertKeyC) + type.getCanonicalName());
    }

    /**
     * Rebuilds parts[linePos] from source. Each marked tag closes the text collected before it
     * into a piece keyed by the tag plus a fixed suffix, and also adds an entry keyed by the bare
     * tag. Text after the last tag becomes the main piece. Pieces that existed in the previous map
     * for the same key are reused through editText instead of being created anew.
     */
    @Override
    public void processFormat(MessagePieceMap[] parts, int linePos, String source) {
        // current is the same map object as parts[linePos], so the clear below also empties
        // current before it is refilled.
        MessagePieceMap current = parts[linePos];
        MessagePieceMap last = null;
        // The old entries are cloned before clearing so they can be looked up and reused; when the
        // map was already empty, last stays null and every piece is created new.
        if (!parts[linePos].isEmpty()) {
            last = parts[linePos].clone();
            parts[linePos].clear();
        }
        // Tag labels are stripped first, and then the open and close colour labels are swapped for
        // markers. The reverse order would let the stripper act on text the replacement had just
        // produced.
        String tempLine = TagLabelStripper.strip(source).replace(colorLabelOpen(openTagCode, openTagText), colorMarkerOpen(charKeyA & charKeyB, keyE)).replace(colorLabelClose(replaceKeyA, replaceKeyB ^ replaceKeyC), colorMarkerClose(replaceKeyD, replaceKeyE));
        StringBuilder part = new StringBuilder();
        for (int i = startK; i < tempLine.length(); i++) {
            char charAt = tempLine.charAt(i);
            // A tag is recognised only at the marker character. If no end marker follows at a
            // position above 0, the marker character falls through and is appended as plain text.
            if (charAt == markerChar) {
                // borda is the rest of the line after skipping tagLength characters from the
                // marker, and k is measured from that point.
                String borda = tempLine.substring(i + tagLength);
                int k = borda.indexOf(tagEndMarker(indexKeyA & indexKeyB, indexKeyC));
                if (k > 0) {
                    // Tag names are lowercased, so tags that differ only in case map to the same
                    // keys and are reported as duplicates.
                    String tag = borda.substring(startIndex, k).toLowerCase();
                    // A tag with the forbidden ending is rejected with an exception. By then
                    // parts[linePos] may hold only the pieces added earlier in this call, because
                    // the old contents exist only in the local clone.
                    if (tag.endsWith(forbiddenTagEnding(suffixKeyA, suffixKeyB))) {
                        throw new IllegalArgumentException(invalidFormatPrefix(warnKeyA, warnKeyB ^ warnKeyC) + tag + invalidFormatSuffix(warnKeyD, warnKeyE ^ warnKeyF));
                    }
                    // The piece key is the tag plus a fixed suffix, which keeps it apart from the
                    // bare-tag key stored below.
                    String nameEnd = tag + tagSuffix(suffixKeyC, suffixKeyD);
                    MessagePiece messagePiece;
                    // A piece from the previous map keeps its identity and only gets new text;
                    // otherwise a fresh piece is made from the text collected so far.
                    if (last != null && last.containsKey(nameEnd)) {
                        messagePiece = last.get(nameEnd).editText(part.toString());
                    } else {
                        messagePiece = ChatMessagePiece.create(nameEnd, part.toString());
                    }
                    // The buffer is emptied so the next piece collects only the text after this
                    // tag.
                    part.delete(zeroIndex, part.length());
                    // Moves i past the tag name and its closing marker; the loop's own increment
                    // then steps once more.
                    i += (tag.length() + offsetAdjust);
                    // putIfAbsent keeps the first piece for a repeated tag. The duplicate is only
                    // logged, with the line shown after its markers are unmasked, and the bare-tag
                    // entry is not rewritten.
                    if (current.putIfAbsent(nameEnd, messagePiece) != null) {
                        Logger.warn(duplicateTagPrefix(duplicateKeyA, duplicateKeyB ^ duplicateKeyC) + tag + duplicateTagInfix(duplicateKeyD, duplicateKeyE ^ duplicateKeyF) + ColorCodec.unmaskMarkers(tempLine) + duplicateTagSuffix(duplicateKeyG, duplicateKeyH ^ duplicateKeyI));
                    } else {
                        // The bare tag maps to its previous piece if one existed, or to an empty
                        // piece, so each tag key is always present once its suffixed key has been
                        // added.
                        current.put(tag, (last != null && last.containsKey(tag) ? last.get(tag) : ChatMessagePiece.createEmpty(tag)));
                    }
                    continue;
                }
            }
            // Reached for ordinary characters and for a marker with no valid end, which builds up
            // the text of the next piece.
            part.append(charAt);
        }
        // Whatever follows the last tag, possibly an empty string, becomes the main piece, reusing
        // the previous main piece when the old map had one.
        MessagePiece first = last != null && last.containsKey(mainTagLookupKey(pieceKeyA, pieceKeyB ^ pieceKeyC)) ? last.get(mainTagGetKey(pieceKeyD, pieceKeyE ^ pieceKeyF)).editText(part.toString()) : ChatMessagePiece.create(mainTagCreateKey(pieceKeyG, pieceKeyH), part.toString());
        current.put(mainTagPutKey(mapKeyA, mapKeyB), first);
    }

    @Override
    public void copyChannel(File file) {
        // A null file is rejected before any config path is built.
        if (file == null) throw new IllegalArgumentException(nullFileMessage(copyKeyA, copyKeyB ^ copyKeyC));
        // The destination is named by a fixed prefix plus the source file's name, so two sources
        // with the same name share one destination.
        ConfigValues dataSource = new ConfigValues((channelFilePrefix(copyKeyD, copyKeyE ^ copyKeyF) + file.getName()));
        // The copy happens only when the destination is missing; an existing channel file is never
        // overwritten.
        if (!dataSource.exists()) {
            try {
                FileUtils.copyFile(file, dataSource.getFile());
            } catch (IOException e) {
                // IOException is rethrown unchecked, so callers see a RuntimeException with the
                // original as its cause.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * These static fields are the index and key arguments handed to the string helpers. Each
     * helper takes an int and a long, and several long keys are XORed together at the call site
     * before being passed.
     */
    private static int copyKeyD;
    private static int startIndex;
    private static long duplicateKeyC;
    private static int replaceKeyA;
    private static int copyKeyA;
    private static long pieceKeyB;
    private static long warnKeyE;
    private static long duplicateKeyF;
    private static int zeroIndex;
    private static int charKeyB;
    private static int charKeyA;
    private static long pieceKeyE;
    private static int markerChar;
    private static long suffixKeyB;
    /**
     * Base64 ciphertexts read by a through the same index that keys decryptCache.
     */
    private static String[] cipherTexts;
    private static long pieceKeyH;
    private static int offsetAdjust;
    private static long warnKeyB;
    private static long convertKeyB;
    private static long copyKeyE;
    private static int warnKeyD;
    private static int replaceKeyD;
    private static int warnKeyA;
    private static long replaceKeyE;
    private static long pieceKeyF;
    private static int duplicateKeyA;
    private static int pieceKeyA;
    private static int duplicateKeyD;
    private static long warnKeyC;
    private static int mapKeyA;
    private static long indexKeyC;
    private static int tagLength;
    private static int indexKeyB;
    private static long mapKeyB;
    private static long replaceKeyC;
    private static long copyKeyC;
    private static int suffixKeyA;
    private static long replaceKeyB;
    private static long duplicateKeyH;
    private static long duplicateKeyE;
    private static long duplicateKeyI;
    private static int pieceKeyG;
    private static long openTagText;
    private static int cacheSize;
    private static long warnKeyF;
    private static long duplicateKeyB;
    private static int bundleCount;
    private static int indexKeyA;
    private static long suffixKeyD;
    private static long convertKeyC;
    private static int suffixKeyC;
    private static int startK;
    private static long copyKeyB;
    private static int duplicateKeyG;
    private static int convertKeyA;
    private static long copyKeyF;
    private static int pieceKeyD;
    private static int openTagCode = Integer.reverse(0);
    private static long keyE;
    private static long desKeyMaterial;
    private static long pieceKeyC;
    static {
        // The static block runs before any method can fetch a string. Every key is set here, and
        // the two arrays are allocated before initStrings fills the ciphertext table.
        openTagText = Long.reverse(-4665031195802824612L);
        // The form x >>> n | x << -n is a right rotation by n; Java masks an int shift count to
        // its low five bits, so n = 95 behaves as a rotation by 31.
        charKeyA = Integer.MIN_VALUE >>> 95 | Integer.MIN_VALUE << -95;
        charKeyB = (-1 >>> 73 | -1 << -73) & ~0;
        keyE = Long.reverse(-4665031195802824612L);
        // Integer.reverse and Long.reverse reverse the bit order of the constant; the value stored
        // is the reversed one.
        replaceKeyA = Integer.reverse(1073741824);
        replaceKeyB = Long.reverse(5567147157582942300L);
        replaceKeyC = Long.reverse(-1008806316530991104L);
        replaceKeyD = 6291456 >>> 85 | 6291456 << -85;
        replaceKeyE = Long.reverse(-4665031195802824612L);
        // The expression ~n + 1 equals -n in two's complement, so this is the same rotation form
        // written differently.
        startK = 0 >>> 200 | 0 << ~200 + 1;
        // Applying & ~0 ANDs with all ones and leaves the rotated value unchanged.
        markerChar = (64487424 >>> 179 | 64487424 << ~179 + 1) & ~0;
        tagLength = 4096 >>> 44 | 4096 << ~44 + 1;
        indexKeyA = 524288 >>> 241 | 524288 << -241;
        indexKeyB = Integer.reverse(-1);
        indexKeyC = Long.reverse(-4665031195802824612L);
        startIndex = (0 >>> 199 | 0 << ~199 + 1) & ~0;
        suffixKeyA = Integer.reverse(-1610612736);
        suffixKeyB = Long.reverse(-4665031195802824612L);
        warnKeyA = (12 >>> 65 | 12 << ~65 + 1) & ~0;
        warnKeyB = Long.reverse(5567147157582942300L);
        warnKeyC = Long.reverse(-1008806316530991104L);
        warnKeyD = 58720256 >>> 55 | 58720256 << -55;
        warnKeyE = Long.reverse(5567147157582942300L);
        warnKeyF = Long.reverse(-1008806316530991104L);
        suffixKeyC = Integer.reverse(268435456);
        suffixKeyD = Long.reverse(-4665031195802824612L);
        zeroIndex = 0 >>> 186 | 0 << ~186 + 1;
        offsetAdjust = Integer.MIN_VALUE >>> 31 | Integer.MIN_VALUE << -31;
        duplicateKeyA = 4608 >>> 233 | 4608 << ~233 + 1;
        duplicateKeyB = Long.reverse(5567147157582942300L);
        duplicateKeyC = Long.reverse(-1008806316530991104L);
        duplicateKeyD = Integer.reverse(1342177280);
        duplicateKeyE = Long.reverse(5567147157582942300L);
        duplicateKeyF = Long.reverse(-1008806316530991104L);
        duplicateKeyG = 1441792 >>> 113 | 1441792 << ~113 + 1;
        duplicateKeyH = Long.reverse(5567147157582942300L);
        duplicateKeyI = Long.reverse(-1008806316530991104L);
        pieceKeyA = 1610612736 >>> 59 | 1610612736 << ~59 + 1;
        pieceKeyB = Long.reverse(5567147157582942300L);
        pieceKeyC = Long.reverse(-1008806316530991104L);
        pieceKeyD = 52 >>> 2 | 52 << ~2 + 1;
        pieceKeyE = Long.reverse(5567147157582942300L);
        pieceKeyF = Long.reverse(-1008806316530991104L);
        pieceKeyG = Integer.reverse(1879048192);
        pieceKeyH = Long.reverse(-4665031195802824612L);
        mapKeyA = 3932160 >>> 210 | 3932160 << -210;
        mapKeyB = Long.reverse(-4665031195802824612L);
        convertKeyA = Integer.reverse(134217728);
        convertKeyB = Long.reverse(5567147157582942300L);
        convertKeyC = Long.reverse(-1008806316530991104L);
        copyKeyA = Integer.reverse(-2013265920);
        copyKeyB = Long.reverse(5567147157582942300L);
        copyKeyC = Long.reverse(-1008806316530991104L);
        copyKeyD = Integer.reverse(1207959552);
        copyKeyE = Long.reverse(5567147157582942300L);
        copyKeyF = Long.reverse(-1008806316530991104L);
        cacheSize = 1610612738 >>> 157 | 1610612738 << ~157 + 1;
        bundleCount = 152 >>> 35 | 152 << ~35 + 1;
        // decryptCache and cipherTexts are indexed by the same idx in a, so each ciphertext slot
        // has its own cache slot.
        decryptCache = new String[cacheSize];
        cipherTexts = new String[bundleCount];
        // This must come after both arrays exist, since it writes into cipherTexts.
        initStrings();
    }
    /**
     * Holds decrypted strings by index. A null slot means not yet decrypted, so each slot is
     * decrypted at most once per successful call.
     */
    private static String[] decryptCache;
    /**
     * Turns K into a 64-bit key by XORing it with two fixed constants, then decrypts the Base64
     * text at cipherTexts[idx] and caches the UTF-8 result. Later calls with the same idx return
     * the cached string and ignore K.
     */
    private static String a(int idx, long K) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        int xorA = 0x4F;
        long maskB = 0xEA148B6F3E7495E2L;
        long key = (K ^ (long) xorA) ^ maskB;
        // The check and store are not synchronized, so two threads may both decrypt one slot; each
        // writes the same string as long as K is the same.
        if (decryptCache[idx] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (2 + 66), (byte) (42 + 27), (byte) (32 + 51),
                        (byte) (4 + 43), (byte) (43 + 24), (byte) (63 + 3), 67, (byte) (4 + 43), (byte) (47 + 33),
                        (byte) (42 + 33), (byte) (39 + 28), 83, (byte) (22 + 31), (byte) (44 + 36), (byte) (33 + 64),
                        (byte) (88 + 12), (byte) (17 + 83), (byte) (39 + 66), (byte) (64 + 46), (byte) (69 + 34)}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (11 + 72)}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A failure to obtain the cipher or the key factory becomes a RuntimeException
                // with a fetched message; the original exception is not attached.
                throw new RuntimeException(CipherStringDecoder.decryptD("\u0565\u0572\u0571\u0534\u0574\u0570\u056b\u0574\u057f\u056e\u053b\u0570\u0576\u0570\u0584\u0540\u08c3\u08bb\u08d0\u08dc\u08b1\u08c0\u08b8\u08e2\u08d3\u08d8", (byte) 111, 68));
            }

            byte[] keyBytes = new byte[8];
            // The key is split big-endian into eight bytes. For key 0x0102030405060708, byte 0 is
            // 0x01, and for i = 3 the shift left by 24 followed by >>> 56 leaves 0x04.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }

            // A DESKeySpec is built from the eight bytes, and the IV is eight zero bytes, so the
            // same key and ciphertext always decrypt to the same text.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // cipherTexts[idx] must be non-null and valid Base64, otherwise decoding or doFinal
            // throws out of this method.
            decryptCache[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(cipherTexts[idx])), StandardCharsets.UTF_8);
        }
        return decryptCache[idx];
    }
    /**
     * Bootstrap for the string call sites. It finds a static method of this class by a name and a
     * method descriptor, adapts it with asType to the requested (int, long) to String type, and
     * wraps it in a MutableCallSite.
     */
    private static Object c(MethodHandles.Lookup callerLookup, String site, MethodType requestedType) {
        try {
            // The descriptor is resolved against this class's loader, so the parameter and return
            // classes named in it must be visible from that loader.
            return new MutableCallSite(callerLookup.findStatic(ChatApiImpl.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(XorStringDecoder.decryptE("\u0531\u0553\u0555\u0535\u0559\u0578\u0570\u0586\u0572\u0541\u057f\u0575\u0583\u057d\u0546\u056b\u058d\u058c\u0584\u058a\u0584\u0559", (byte) 77, 69), ChatApiImpl.class.getClassLoader())).asType(requestedType));
        } catch (Exception ex) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the site name and requested type, with the original failure as its cause.
            throw new RuntimeException(BaseComponentDecoder.decryptE("\u056c\u0579\u0578\u053b\u057b\u0577\u0572\u057b\u0586\u0575\u0542\u0577\u057d\u0577\u058b\u0547\u08ca\u08c2\u08d7\u08e3\u08b8\u08c7\u08bf\u08e9\u08da\u08df\u055d", (byte) 77, 69) + site + StringDecoderE2.decryptA("\u0153", (byte) 77, 65) + requestedType.toString(), ex);
        }
    }
    /**
     * Fills cipherTexts by building a cipher from a fixed key and then assigning each slot through
     * the decoder helpers. Any failure is rethrown unwrapped through sneakyThrow, so it escapes
     * static initialization as-is.
     */
    private static void initStrings() {
        try {
            desKeyMaterial = 4181997012190642866L;
            // The key is the fixed material XORed with the same mask constant that a uses.
            long key = desKeyMaterial ^ 0xEA148B6F3E7495E2L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (16 + 52), (byte) (18 + 51),
                    (byte) (64 + 19), (byte) (29 + 18), (byte) (15 + 52), (byte) (45 + 21), (byte) (49 + 18),
                    (byte) (15 + 32), (byte) (78 + 2), 75, (byte) (46 + 21), (byte) (41 + 42), (byte) (49 + 4), 80,
                    (byte) (45 + 52), (byte) (16 + 84), (byte) (87 + 13), (byte) (30 + 75), (byte) (52 + 58),
                    (byte) (99 + 4)}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (15 + 54), (byte) (6 + 77)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int limit = 1;
            for (int idx = 0; idx < limit; idx++) {
                switch (idx) {
                    case 0: {
                        // Slots 0 to 18 are assigned here, so the array must have at least 19
                        // slots for this branch to finish.
                        cipherTexts[0] = ChatStringsC.decryptB("\u0195\u01b4\u018b\u0198\u01b3\u0185\u016c\u0171\u017b\u01ab\u0196\u0183", (byte) 94, 66);
                        cipherTexts[1] = ChatCommands.decryptD("\u0519\u0513\u054b\u0504\u053c\u0517\u050e\u0547\u052a\u0551\u0540\u0517", (byte) 94, 68);
                        cipherTexts[2] = MaskStringDecoder.decryptA("\u01a8\u018f\u01b4\u0188\u01a9\u0186\u018f\u01a4\u01a6\u017c\u017d\u0183", (byte) 94, 65);
                        cipherTexts[3] = StringDecoder10Helper3.decryptB("\u0187\u01ac\u0174\u01af\u01a0\u0183\u01b1\u0175\u0177\u0189\u0192\u0183", (byte) 94, 66);
                        cipherTexts[4] = ByteStringDecoderA.decryptE("\u0592\u0561\u0568\u0552\u0594\u0555\u0559\u056c\u0596\u0586\u0569\u0562", (byte) 94, 69);
                        cipherTexts[5] = ChatStringDecoderB.decryptB("\u01ac\u0180\u0194\u0183\u0178\u0186\u016c\u018d\u01af\u01ba\u0190\u019c\u0191\u019c\u01c0\u01a4\u0197\u0180\u0198\u017f\u01c0\u01b7\u018e\u018f", (byte) 94, 66);
                        cipherTexts[6] = ByteStringDecoder.decryptE("\u0588\u0590\u0582\u056f\u0583\u0578\u0597\u0562\u0578\u0593\u0557\u057a\u0577\u0597\u056d\u0580\u0595\u0578\u057d\u0598\u05a0\u0583\u058a\u0589\u059d\u0564\u0566\u059b\u05a6\u0599\u057e\u056b\u05a6\u0588\u059d\u05a4\u05a1\u0597\u0590\u0590\u05b2\u0590\u058a\u057e\u05ad\u0579\u05a0\u0591\u0591\u05b9\u05a1\u059c\u05c5\u05a9\u05b9\u05a7\u0584\u05c5\u0583\u05ce\u05be\u05d0\u0583\u05a6", (byte) 94, 69);
                        cipherTexts[7] = ErrorMessages.decryptC("\u0526\u0508\u0542\u0526\u0549\u052e\u0543\u0505\u053f\u0519\u0532\u0517", (byte) 94, 67);
                        cipherTexts[8] = LookupMessages.decryptB("\u01ac\u0180\u0194\u0183\u0178\u0186\u016c\u018d\u01af\u01ba\u0190\u019c\u0191\u019c\u01c0\u01a4\u0197\u0180\u0198\u017f\u01c0\u01b7\u018e\u018f", (byte) 94, 66);
                        cipherTexts[9] = ChatStringDecoderH.decryptA("\u018e\u0192\u0170\u018c\u01b2\u0184\u0185\u018d\u01a6\u01bb\u0193\u01ad\u0188\u019f\u01b7\u01ac\u01af\u01bd\u0183\u0197\u01a4\u017f\u01cb\u0189\u01b7\u01cc\u019f\u01c2\u018f\u01bf\u01a4\u01a5", (byte) 94, 65);
                        cipherTexts[10] = StringDecoderE2.decryptE("\u0566\u0593\u057f\u0588\u0577\u054f\u054f\u0590\u0588\u0584\u056a\u0574\u05a0\u058b\u0574\u0583\u0582\u059e\u0597\u0563\u0573\u0598\u059e\u0589\u059f\u0579\u0577\u0567\u0567\u059b\u05a9\u0568\u0565\u0580\u0570\u05b4\u058e\u0572\u05ad\u0579\u057a\u05b0\u057c\u0582", (byte) 94, 69);
                        cipherTexts[11] = StringDecoder13Helper.decryptF("\u0571\u0553\u058d\u0571\u0594\u0579\u058e\u0550\u058a\u0564\u057d\u0562", (byte) 94, 70);
                        cipherTexts[12] = MaskStringDecoder.decryptF("\u0569\u058b\u058d\u0595\u0587\u0599\u058a\u0557\u0598\u057c\u0558\u0588\u0551\u0580\u0558\u05a0\u0559\u0562\u057d\u0593\u0563\u0596\u056d\u056e", (byte) 94, 70);
                        cipherTexts[13] = XorStringDecoder.decryptC("\u051e\u0540\u0542\u054a\u053c\u054e\u053f\u050c\u054d\u0531\u050d\u053d\u0506\u0535\u050d\u0555\u050e\u0517\u0532\u0548\u0518\u054b\u0522\u0523", (byte) 94, 67);
                        cipherTexts[14] = ErrorMessages.decryptA("\u018a\u01ac\u01ae\u01b6\u01a8\u01ba\u01ab\u0178\u01b9\u019d\u0179\u01a9\u0172\u01a1\u0179\u01c1\u017a\u0183\u019e\u01b4\u0184\u01b7\u018e\u018f", (byte) 94, 65);
                        cipherTexts[15] = ByteStringDecoderA.decryptC("\u051e\u0540\u0542\u054a\u053c\u054e\u053f\u050c\u054d\u0531\u050d\u053d\u0506\u0535\u050d\u0555\u050e\u0517\u0532\u0548\u0518\u054b\u0522\u0523", (byte) 94, 67);
                        cipherTexts[16] = ConfigStringDecoder.decryptD("\u0502\u0544\u0523\u0527\u0548\u0523\u0506\u0530\u0538\u052f\u0546\u050e\u0548\u0547\u054b\u0550\u052d\u0516\u0524\u0545\u0529\u0559\u054d\u053d\u051a\u0552\u0521\u055d\u051f\u053c\u055b\u0545\u0547\u053b\u055b\u051d\u053c\u0529\u0559\u0561\u053c\u054f\u055a\u053e\u0533\u054b\u0532\u0568\u0537\u0542\u0562\u0570\u0551\u0555\u0542\u0543", (byte) 94, 68);
                        cipherTexts[17] = ConfigStringDecoder.decryptF("\u055d\u0561\u0560\u057f\u0586\u0556\u056d\u0570\u0576\u0566\u0590\u058b\u0596\u0574\u059d\u057f\u056d\u055e\u0575\u0590\u0591\u057e\u0561\u0589\u0586\u0566\u056b\u05aa\u05a8\u05a0\u05a6\u0569\u0593\u05a1\u0590\u0574\u058f\u05af\u0575\u05b3\u058a\u05b9\u05a7\u0582", (byte) 94, 70);
                        cipherTexts[18] = BaseComponentDecoder.decryptB("\u019c\u0192\u01b7\u0169\u01a2\u01b9\u0197\u01bb\u0185\u0196\u01bc\u01b6\u017b\u019d\u0194\u01b1\u01bf\u01a4\u017c\u019c\u0183\u0180\u0197\u019d\u01a7\u01c9\u0188\u0199\u018f\u01b2\u01b0\u01a9", (byte) 94, 66);
                        break;
                    }
                    case 1: {
                        cipherTexts[0] = StringDecoderE2.decryptE("\u0580\u0565\u0575\u054d\u0577\u0594\u0559\u058c\u057b\u0557\u0569\u0562", (byte) 94, 69);
                        cipherTexts[1] = ChatStringsC.decryptF("\u055f\u0552\u055f\u0556\u0555\u0598\u0573\u0557\u0595\u0569\u0597\u0562", (byte) 94, 70);
                        cipherTexts[2] = ObfuscatedStringsHelper.decryptD("\u04fa\u0501\u0525\u051b\u0520\u050b\u0549\u052f\u0526\u0522\u0526\u0517", (byte) 94, 68);
                        cipherTexts[3] = ByteStringDecoder.decryptC("\u0545\u0524\u0547\u0528\u053e\u0515\u050d\u0542\u052b\u051f\u0544\u0517", (byte) 94, 67);
                        cipherTexts[4] = ChatStringsC.decryptA("\u017e\u018d\u0181\u0191\u01b8\u0174\u01ae\u0188\u01a5\u01a9\u0186\u0183", (byte) 94, 65);
                        cipherTexts[5] = ConfigStringDecoder.decryptB("\u01ac\u0180\u0194\u0183\u0178\u0186\u016c\u018d\u01af\u01ba\u0191\u01a0\u01ac\u017f\u01c0\u0193\u0197\u0195\u01b8\u01b2\u0198\u01b7\u018e\u018f", (byte) 94, 66);
                        cipherTexts[6] = ByteStringDecoder.decryptB("\u01a9\u01b1\u01a3\u0190\u01a4\u0199\u01b8\u0183\u0199\u01b4\u0178\u019b\u0198\u01b8\u018e\u01a1\u01b6\u0199\u019e\u01b9\u01c1\u01a4\u01ab\u01aa\u01be\u0185\u0187\u01bc\u01c7\u01ba\u019f\u018c\u01c7\u01a9\u01be\u01c5\u01c2\u01b8\u01b1\u01b1\u01d3\u01b1\u01ab\u019f\u01ce\u019a\u01c1\u01b2\u01b2\u01da\u01c2\u01bd\u01e6\u01c3\u019c\u01d3\u01e9\u01bd\u01df\u01e4\u01dc\u01ed\u01a4\u01bf", (byte) 94, 66);
                        cipherTexts[7] = Base64Decoder.decryptE("\u0581\u0575\u054d\u0577\u0582\u0550\u0562\u0574\u0590\u0579\u0571\u0562", (byte) 94, 69);
                        cipherTexts[8] = ByteStringDecoderA.decryptE("\u058b\u055f\u0573\u0562\u0557\u0565\u054b\u056c\u058e\u0599\u056f\u058e\u0578\u059d\u0560\u0582\u0579\u0594\u0592\u0583\u0576\u0596\u056d\u056e", (byte) 94, 69);
                        cipherTexts[9] = MaskStringDecoder.decryptD("\u0522\u0526\u0504\u0520\u0546\u0518\u0519\u0521\u053a\u054f\u0527\u0541\u051c\u0533\u054b\u0540\u0543\u0551\u0517\u052b\u0538\u0514\u055d\u055b\u055f\u0519\u0552\u053e\u054f\u053f\u0551\u055a\u055f\u0521\u0562\u0541\u0558\u056a\u055a\u0540\u053a\u0563\u056c\u0537", (byte) 94, 68);
                        cipherTexts[10] = ByteStringDecoderE.decryptC("\u051b\u0548\u0534\u053d\u052c\u0504\u0504\u0545\u053d\u0539\u051f\u0529\u0555\u0540\u0529\u0538\u0537\u0553\u054c\u0518\u0528\u054d\u0553\u053e\u0554\u052e\u052c\u051c\u051c\u0550\u055e\u051d\u0520\u0563\u053e\u0527\u055d\u0535\u0560\u052e\u0549\u0531\u0546\u0537", (byte) 94, 67);
                        cipherTexts[11] = ErrorMessages.decryptC("\u0528\u0535\u0535\u0517\u0507\u053b\u053a\u054b\u053a\u054b\u0522\u0517", (byte) 94, 67);
                        cipherTexts[12] = ObfuscatedStringsHelper.decryptD("\u051e\u0540\u0542\u054a\u053c\u054e\u053f\u050c\u054d\u0531\u050d\u0553\u0506\u050c\u0542\u0547\u0530\u050f\u0554\u0526\u0515\u054a\u0532\u0555\u0519\u0560\u053c\u053f\u0563\u0532\u053e\u0567", (byte) 94, 68);
                        cipherTexts[13] = XorStringDecoder.decryptF("\u0569\u058b\u058d\u0595\u0587\u0599\u058a\u0557\u0598\u057c\u0559\u0568\u0567\u0594\u056d\u0580\u05a3\u059c\u057c\u0597\u057d\u0570\u056d\u056e", (byte) 94, 70);
                        cipherTexts[14] = ByteStringDecoder.decryptA("\u018a\u01ac\u01ae\u01b6\u01a8\u01ba\u01ab\u0178\u01b9\u019d\u017a\u01b8\u019b\u018b\u018b\u017f\u0192\u01a5\u019a\u01c8\u01c6\u01b2\u0181\u01c2\u0188\u019a\u01a4\u0199\u01a9\u01b0\u01c5\u01ab", (byte) 94, 65);
                        cipherTexts[15] = LookupMessages.decryptA("\u018a\u01ac\u01ae\u01b6\u01a8\u01ba\u01ab\u0178\u01b9\u019d\u0179\u01a0\u01c0\u018e\u01c0\u0196\u019b\u019d\u0192\u01b0\u01ba\u0182\u0182\u019d\u01c1\u0199\u01c4\u01bd\u01a2\u01aa\u01a7\u01a5", (byte) 94, 65);
                        cipherTexts[16] = StringDecoderE2.decryptD("\u0502\u0544\u0523\u0527\u0548\u0523\u0506\u0530\u0538\u052f\u0546\u050e\u0548\u0547\u054b\u0550\u052d\u0516\u0524\u0545\u0529\u0559\u054d\u053d\u051a\u0552\u0521\u055d\u051f\u053c\u055b\u0545\u0547\u053b\u055b\u051d\u053c\u0529\u0559\u0561\u053c\u054f\u0553\u0543\u052d\u0572\u0560\u052e\u0546\u0550\u0579\u056f\u054d\u056b\u0542\u0543", (byte) 94, 68);
                        cipherTexts[17] = StringDecoder13Helper.decryptB("\u017e\u0182\u0181\u01a0\u01a7\u0177\u018e\u0191\u0197\u0187\u01b1\u01ac\u01b7\u0195\u01be\u01a0\u018e\u017f\u0196\u01b1\u01b2\u019f\u0182\u01aa\u01a7\u0187\u018c\u01cb\u01c9\u01c1\u01c7\u018a\u01cf\u0194\u01b2\u01d3\u0196\u01c8\u018c\u01a6\u01d7\u01d5\u01b2\u01a3", (byte) 94, 66);
                        cipherTexts[18] = ChatStringDecoderH.decryptC("\u0530\u0526\u054b\u04fd\u0536\u054d\u052b\u054f\u0519\u052a\u0550\u054a\u050f\u0531\u0528\u0545\u0553\u0538\u0510\u0530\u0517\u055c\u0531\u053b\u0537\u0539\u0540\u055b\u0565\u0558\u0536\u0530", (byte) 94, 67);
                        break;
                    }
                    case 2: {
                        cipherTexts[0] = BaseComponentDecoder.decryptA("\u0170\u01b0\u0191\u0184\u018b\u01ab\u0198\u0183\u0192\u0190\u019a\u0183", (byte) 94, 65);
                        break;
                    }
                    case 4: {
                        cipherTexts[0] = StringDecoderA.decryptB("\u01b0\u0172\u0188\u01ad\u0173\u0197\u0189\u018c\u01b8\u01ac\u01b1\u018b\u01af\u017f\u01bf\u0190\u01b1\u01b9\u01b9\u0193\u01c5\u01c7\u018e\u018f", (byte) 94, 66);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Throwable undeclared) {
            // The generic rethrow lets a checked Throwable leave this method, which declares none,
            // without being wrapped.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, and the erased cast does nothing at
     * runtime, so any Throwable propagates unchanged. The declared return type only lets callers
     * write throw in front of the call; the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each helper like this one uses its own Linkage cell and a site name. It passes its index and
     * key through to the linked target and returns the resulting string.
     */
    private static String convertErrorText(int index, long key) {
        return invokeSite(0, "\u3e80", index, key);
    }

    /**
     * Cell 1 is skipped by the string helpers because bootstrapHandle keeps the bootstrap method
     * handle there.
     */
    private static String colorLabelClose(int index, long key) {
        return invokeSite(2, "\u3e86", index, key);
    }

    private static String colorMarkerClose(int index, long key) {
        return invokeSite(3, "\u3e89", index, key);
    }

    private static String colorLabelOpen(int index, long key) {
        return invokeSite(4, "\u3e80", index, key);
    }

    private static String colorMarkerOpen(int index, long key) {
        return invokeSite(5, "\u3e83", index, key);
    }

    private static String tagEndMarker(int index, long key) {
        return invokeSite(6, "\u3e8c", index, key);
    }

    private static String forbiddenTagEnding(int index, long key) {
        return invokeSite(7, "\u3e8f", index, key);
    }

    private static String invalidFormatPrefix(int index, long key) {
        return invokeSite(8, "\u3e92", index, key);
    }

    private static String invalidFormatSuffix(int index, long key) {
        return invokeSite(9, "\u3e95", index, key);
    }

    private static String tagSuffix(int index, long key) {
        return invokeSite(10, "\u3e98", index, key);
    }

    private static String duplicateTagPrefix(int index, long key) {
        return invokeSite(11, "\u3e9b", index, key);
    }

    private static String duplicateTagInfix(int index, long key) {
        return invokeSite(12, "\u3e9e", index, key);
    }

    private static String duplicateTagSuffix(int index, long key) {
        return invokeSite(13, "\u3ea1", index, key);
    }

    private static String mainTagLookupKey(int index, long key) {
        return invokeSite(14, "\u3ea4", index, key);
    }

    private static String mainTagGetKey(int index, long key) {
        return invokeSite(15, "\u3ea7", index, key);
    }

    private static String mainTagCreateKey(int index, long key) {
        return invokeSite(16, "\u3eaa", index, key);
    }

    private static String mainTagPutKey(int index, long key) {
        return invokeSite(17, "\u3ead", index, key);
    }

    private static String nullFileMessage(int index, long key) {
        return invokeSite(18, "\u3e80", index, key);
    }

    private static String channelFilePrefix(int index, long key) {
        return invokeSite(19, "\u3e83", index, key);
    }

    // Links the call site of the given cell on first use through c, then invokes its target.
    private static String invokeSite(int cell, String siteName, int index, long key) {
        // A null cell means this site has not been linked yet; after the first attempt the cell
        // holds either the call site or the stored error.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // The call site is linked through the bootstrap handle, this class's lookup, the
                // site name and the (int, long) to String type.
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), siteName, siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored as well, so every later call to this helper rethrows
                // the same error instead of linking again.
                linked = Linkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int, long) to String shape; the String cast and
            // primitive arguments here match siteType, which the site check already enforced.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Any Throwable from the target, including a stored LinkageError re-raised by get,
            // propagates unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns a cached handle to c, looked up once. A failed lookup is cached as a LinkageError
     * and rethrown on every call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatApiImpl.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError by failure
                // before being stored.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap shape is (Lookup, String, MethodType) returning Object, which must match c's
     * declared signature for findStatic to succeed.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The shape every string site must have; Linkage.site checks the bootstrapped target against
     * this type.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, one per cell of a shared
     * array.
     */
    private static final class Linkage {
        /**
         * Sized 20 to cover cell 1 for the bootstrap handle and cells 0 and 2 to 19 for the string
         * helpers.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only installs into an empty cell, so when threads race the first
            // stored result wins. Returning cells.get gives every thread that same winner, not its
            // own attempt.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on each access, so a failed link never yields a null
         * value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the lookup, name and type, and accepts the result only if it
         * is a CallSite whose target type equals the requested type in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A type mismatch is rejected here rather than when invokeExact is called.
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
         * Requires a bootstrap with at least two parameters whose first is a Lookup, calls it, and
         * passes the result through an identity handle for the class in arguments[2], which casts
         * it to that class.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already present as the cause is returned as-is, not wrapped again.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for access,
            // missing-method and missing-field failures.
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
            // The cause is set to the exception's own cause when there is one, and otherwise to
            // the exception itself, so the reflective detail is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same rethrow technique as sneakyThrow: erasure lets a checked Throwable escape without
         * wrapping, and the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
