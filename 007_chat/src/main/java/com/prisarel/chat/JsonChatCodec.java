/*
 * Converts arrays of message pieces to JSON and back. serializePieces writes each piece as an
 * object holding its key and the component's own serialized form. parsePieces reads that shape
 * back and builds each component with the recursive parseComponent. Every JSON key, and the text
 * of parseComponent's error, is fetched at run time through a linkedStringN helper: it links a
 * MutableCallSite once, in a slot of CallSiteLinkage.cells, and its target decrypts one Base64
 * entry of encodedStrings and caches it in config. The static initializer must finish first, since
 * it sets every index and key field and fills both arrays.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import org.json.JSONArray;
import org.json.JSONObject;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;
import net.kyori.adventure.text.event.HoverEvent;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public class JsonChatCodec implements BidirectionalMapper {

    /**
     * The stringNKey fields form the long key that each use site passes to linkedStringN. Some are
     * XORed with their matching stringNKeyMask first and some are passed alone. All of them are
     * assigned once in the static initializer.
     */
    private static long string15Key;
    private static long string6Key;
    private static long string16Key;
    private static long string2KeyMask;
    private static long string21KeyMask;
    private static long string7Key;
    /**
     * Each stringNIndex selects the slot that `a` reads in encodedStrings and writes in config.
     * Some are ANDed with a stringNIndexMask first.
     */
    private static int string17Index;
    private static int string0Index;
    private static long string21Key;
    private static int string12Index;
    private static long string17Key;
    private static long string24KeyMask;
    private static int string13Index;
    private static int string21Index;
    /**
     * Length of config, the cache of decrypted strings. Any index passed to `a` must be below this
     * value as well as below encodedStringCount.
     */
    private static int decryptedCacheSize;
    /**
     * Length of the BaseComponent array that parseComponent builds for the ChatMessage item hover.
     * hoverComponentSlot must be smaller than this, or the store into the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int hoverComponentCount;
    private static long string7KeyMask;
    private static int string18Index;
    private static int string10Index;
    private static long string0KeyMask;
    private static int string23IndexMask;
    private static int string4Index;
    private static int string4IndexMask;
    private static int string20IndexMask;
    private static long string18Key;
    private static int string2Index;
    private static int string16IndexMask;
    private static int string7Index;
    private static int string9Index;
    private static long string9KeyMask;
    private static long string4Key;
    private static int string1Index;
    private static int string23Index;
    private static long string10KeyMask;
    private static long string12KeyMask;
    private static long string24Key;
    private static int childLoopStart;
    /**
     * Base64 ciphertexts written by initEncodedStrings. `a` reads an entry only while the matching
     * config slot is still null.
     */
    private static String[] encodedStrings;
    private static long string12Key;
    private static int string5Index;
    private static long string0Key;
    private static long string19KeyMask;
    private static int string6Index;
    private static long string10Key;
    private static int hoverComponentSlot;
    private static int encodedStringCount;
    private static int string15Index;
    private static long string22KeyMask;
    /**
     * Decrypted strings indexed like encodedStrings, where null means the slot has not been
     * decrypted yet. Slots are written without locking, so concurrent first calls for one index
     * may each decrypt and store it.
     */
    private static String[] config;
    private static int string16Index;
    private static long string20Key;
    private static int string25Index;
    private static int string19Index;
    private static long string25Key;
    private static int string11Index;
    private static long string9Key;
    private static long string2Key;
    private static long string19Key;
    private static int string8Index;
    private static long string23Key;
    private static int serializeLoopStart = Integer.reverse(0);
    private static int string20Index;
    private static long string11Key;
    /**
     * Seed assigned in initEncodedStrings and XORed there with a fixed mask to build the eight key
     * bytes.
     */
    private static long constLong01;
    private static long string1Key;
    private static long string8Key;
    private static long string3Key;
    private static long string13Key;
    private static int string24Index = Integer.reverse(0);
    private static int string14Index;
    private static long string3KeyMask;
    private static int string3Index;
    private static int pieceLoopStart;
    private static int string18IndexMask;
    private static long string22Key;
    private static long string14KeyMask;
    private static int string22Index;
    private static long string14Key;
    private static long string15KeyMask;
    private static long string13KeyMask;
    private static long string5Key;

    /**
     * Builds one EditableChatComponent from JSON. It reads the required text entry first, then at
     * most one click action, then at most one hover form, and then any children, which it parses
     * by calling itself. Recursion goes one level deeper for each nested child array in the input.
     */
    private static EditableChatComponent parseComponent(JSONObject serializedComponent) {
        // When the required key is missing, the method throws IllegalArgumentException, with the
        // offending object inserted between two fetched texts, and reads nothing else from it.
        if (!serializedComponent.has(linkedString0(string0Index, string0Key ^ string0KeyMask))) {
            throw new IllegalArgumentException(linkedString1(string1Index, string1Key) + serializedComponent + linkedString2(string2Index, string2Key ^ string2KeyMask));
        }

        // ComponentUtil.fromString decides the concrete component type. The instanceof checks in
        // the hover branches depend on that type.
        EditableChatComponent component = ComponentUtil.fromString(serializedComponent.getString(linkedString3(string3Index, string3Key ^ string3KeyMask)));
        // Click actions exclude each other, and the first key found in this chain wins. For
        // example, an object carrying both the URL key and the command key gets only editUrl; the
        // command value is never read.
        if (serializedComponent.has(linkedString4(string4Index & string4IndexMask, string4Key))) {
            component.editUrl(serializedComponent.getString(linkedString5(string5Index, string5Key)));
        } else if (serializedComponent.has(linkedString6(string6Index, string6Key))) {
            component.editCommand(serializedComponent.getString(linkedString7(string7Index, string7Key ^ string7KeyMask)));
        } else if (serializedComponent.has(linkedString8(string8Index, string8Key))) {
            component.editSuggest(serializedComponent.getString(linkedString9(string9Index, string9Key ^ string9KeyMask)));
        }
        // Hover is also one-of: a plain text hover beats both item-hover forms.
        if (serializedComponent.has(linkedString10(string10Index, string10Key ^ string10KeyMask))) {
            component.editHover(serializedComponent.getString(linkedString11(string11Index, string11Key)));
        } else if (serializedComponent.has(linkedString12(string12Index, string12Key ^ string12KeyMask))) {
            if (component instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) component;
                // hoverComponentSlot is zero, because rotating 0 always gives 0, so
                // hoverComponentCount must be at least 1. Any slots other than hoverComponentSlot
                // stay null.
                BaseComponent[] components = new BaseComponent[hoverComponentCount];
                components[hoverComponentSlot] = new TextComponent(
                        serializedComponent.getString(linkedString13(string13Index, string13Key ^ string13KeyMask))
                );
                chatMessage.editHoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_ITEM, components);
            }
        } else if (serializedComponent.has(linkedString14(string14Index, string14Key ^ string14KeyMask)) && serializedComponent.has(linkedString15(string15Index, string15Key ^ string15KeyMask))) {
            if (component instanceof AdventureChatComponent) {
                // ShowItem.of takes an item Key parsed by Key.key, an int count and optional NBT.
                // null is passed for the NBT when its key is absent. org.json's getInt throws
                // JSONException when the value is not numeric.
                HoverEvent.ShowItem showItem = HoverEvent.ShowItem.of(
                        Key.key(serializedComponent.getString(linkedString16(string16Index & string16IndexMask, string16Key))),
                        serializedComponent.getInt(linkedString17(string17Index, string17Key)),
                        serializedComponent.has(linkedString18(string18Index & string18IndexMask, string18Key)) ?
                                BinaryTagHolder.of(serializedComponent.getString(linkedString19(string19Index, string19Key ^ string19KeyMask))) : null
                );
                ((AdventureChatComponent) component).withHoverAction(HoverEvent.Action.SHOW_ITEM, showItem);
            }
        }

        // Children are optional. Each array element must be an object, or getJSONObject throws.
        // Array order is kept in the list handed to editChildren, and an empty array still results
        // in a call with an empty list.
        if (serializedComponent.has(linkedString20(string20Index & string20IndexMask, string20Key))) {
            List subComponents = new ArrayList<>();
            JSONArray jsonArray = serializedComponent.getJSONArray(linkedString21(string21Index, string21Key ^ string21KeyMask));
            for (int i = 0; i < jsonArray.length(); i++) {
                subComponents.add(parseComponent(jsonArray.getJSONObject(i)));
            }
            component.editChildren(subComponents);
        }

        return component;
    }

    /**
     * Inverse of serializePieces. It expects an array of objects, each with a string key and a
     * nested component object, and returns the pieces in the same order. An empty array gives an
     * empty result. A missing or mistyped entry makes org.json throw JSONException, which aborts
     * the whole parse.
     */
    public EditableMessagePiece[] parsePieces(JSONArray serializedPieces) {
        EditableMessagePiece[] messagePieces = new EditableMessagePiece[serializedPieces.length()];
        for (int i = 0; i < messagePieces.length; i++) {
            JSONObject pieceJSON = serializedPieces.getJSONObject(i);
            messagePieces[i] = EditableMessagePiece.create(
                    pieceJSON.getString(linkedString22(string22Index, string22Key ^ string22KeyMask)),
                    parseComponent(pieceJSON.getJSONObject(linkedString23(string23Index & string23IndexMask, string23Key)))
            );
        }
        return messagePieces;
    }

    /**
     * Writes one object per piece, in input order, holding the piece key and a nested component
     * object. An empty input array gives an empty JSONArray.
     */
    public JSONArray serializePieces(MessagePiece[] messagePieces) {
        JSONArray serializedPieces = new JSONArray();
        for (MessagePiece piece : messagePieces) {
            JSONObject send = new JSONObject();
            Component component = piece.component();
            // Only an EditableChatComponent writes itself into send. For any other Component the
            // nested object stays empty, and parseComponent would reject it with
            // IllegalArgumentException if it were fed back.
            if (component instanceof EditableChatComponent) {
                ((EditableChatComponent) component).serialize(send);
            }
            JSONObject serializedPiece = new JSONObject();
            // org.json's put with a null value removes the key, so a piece with a null key is
            // written without that entry. parsePieces would then fail on getString.
            serializedPiece.put(linkedString24(string24Index, string24Key ^ string24KeyMask), piece.key());
            serializedPiece.put(linkedString25(string25Index, string25Key), send);
            serializedPieces.put(serializedPiece);
        }
        return serializedPieces;
    }

    @Override
    public Object forward(Object obj) {
        // The cast is unchecked here, so any argument other than a MessagePiece[] throws
        // ClassCastException.
        return this.serializePieces((MessagePiece[]) obj);
    }

    @Override
    public Object reverse(Object obj) {
        // Likewise, anything that is not a JSONArray throws ClassCastException before parsing
        // starts.
        return this.parsePieces((JSONArray) obj);
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(final int index, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The derived secret depends only on the key argument, so two calls passing the same key
        // decrypt with the same key bytes.
        final long dexSecret = key ^ 0x1AL ^ 0x72833DFB2AB8CAB9L;
        // Decryption runs only on the first request for an index. Later calls return the cached
        // string and ignore the key argument completely, so a different key cannot change a slot
        // that is already filled.
        if (JsonChatCodec.config[index] == null) {
            Cipher dexCipher;
            SecretKeyFactory dexFactory;
            try {
                // The cipher and key factory are looked up again on every cache miss. Any failure
                // during lookup is replaced by a RuntimeException, and the original cause is
                // discarded.
                dexCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                dexFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception ex) {
                throw new RuntimeException(ChannelTextsJ.decode("", (byte) 50, 66));
            }
            // Splits the 64-bit secret into eight big-endian bytes. Byte 0 is the top byte, and
            // for each i from 1 the left shift by 8*i followed by an unsigned right shift by 56
            // isolates byte i. For example, 0x0102030405060708 becomes the bytes 01, 02 and so on
            // up to 08.
            final byte[] array = new byte[8];
            array[0] = (byte)(dexSecret >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(dexSecret << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The key comes from DESKeySpec over the eight packed
            // bytes, and the IV is eight bytes of zeros.
            dexCipher.init(2, dexFactory.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // Decodes the Base64 entry, decrypts it and reads the bytes as UTF-8 before caching
            // the result. A padding or block-size failure propagates as one of the declared
            // checked exceptions, and the slot stays null.
            JsonChatCodec.config[index] = new String(dexCipher.doFinal(Base64.getDecoder().decode(JsonChatCodec.encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return JsonChatCodec.config[index];
    }

    // Bootstrap for the string call sites: binds them to the decryption method.
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            // The static handle is adapted with asType to the call site's type, which
            // stringSiteType gives as (int,long)String, and wrapped in a MutableCallSite.
            // CallSiteLinkage.link later checks that this target type matches.
            return new MutableCallSite(lookup.findStatic(JsonChatCodec.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(TextArchive.restore("", (byte) 18, 65), JsonChatCodec.class.getClassLoader())).asType(type));
        }
        catch (Exception cause) {
            // Any failure to look up or adapt the handle becomes a RuntimeException naming the
            // site's name and type, with the original exception kept as its cause.
            throw new RuntimeException(ChannelTextsJ.reveal("", (byte) 18, 70) + name + TextLedger.decrypt("", (byte) 18, 68) + type.toString(), cause);
        }
    }

    static {
        // Every index, key and mask is derived here from constants through Integer.reverse,
        // Long.reverse or paired shifts. The values are fixed at class load, and parseComponent
        // and the other string readers need them set first.
        string24Key = Long.reverse(2821428757180886207L);
        string24KeyMask = Long.reverse(6341068275337658368L);
        // For an int, a shift uses only the low five bits of its distance, and ~n + 1 equals -n.
        // So x >>> n | x << (~n + 1) rotates x right by n mod 32. For example, with x = 8 and n =
        // 34, 34 mod 32 is 2 and the result is 2. The trailing & ~0 keeps every bit.
        string25Index = (134217728 >>> 123 | 134217728 << ~123 + 1) & ~0;
        string25Key = Long.reverse(9162497032518544575L);
        pieceLoopStart = 0 >>> 90 | 0 << -90;
        string22Index = (16 >>> 227 | 16 << -227) & ~0;
        string22Key = Long.reverse(2821428757180886207L);
        string22KeyMask = Long.reverse(6341068275337658368L);
        string23Index = Integer.reverse(-1073741824);
        // -1 has every bit set, and rotating it gives -1 again. An index ANDed with this mask
        // therefore keeps its value.
        string23IndexMask = (-1 >>> 16 | -1 << ~16 + 1) & ~0;
        string23Key = Long.reverse(9162497032518544575L);
        string0Index = Integer.reverse(536870912);
        string0Key = Long.reverse(2821428757180886207L);
        string0KeyMask = Long.reverse(6341068275337658368L);
        string1Index = Integer.reverse(-1610612736);
        string1Key = Long.reverse(9162497032518544575L);
        string2Index = (12288 >>> 107 | 12288 << ~107 + 1) & ~0;
        string2Key = Long.reverse(2821428757180886207L);
        string2KeyMask = Long.reverse(6341068275337658368L);
        string3Index = (14680064 >>> 181 | 14680064 << ~181 + 1) & ~0;
        string3Key = Long.reverse(2821428757180886207L);
        string3KeyMask = Long.reverse(6341068275337658368L);
        string4Index = (8388608 >>> 116 | 8388608 << -116) & ~0;
        // Integer.reverse(-1) is also -1, so string4Index passes through its mask unchanged.
        string4IndexMask = Integer.reverse(-1);
        string4Key = Long.reverse(9162497032518544575L);
        string5Index = (-1879048192 >>> 220 | -1879048192 << ~220 + 1) & ~0;
        string5Key = Long.reverse(9162497032518544575L);
        string6Index = Integer.reverse(1342177280);
        string6Key = Long.reverse(9162497032518544575L);
        string7Index = Integer.reverse(-805306368);
        string7Key = Long.reverse(2821428757180886207L);
        string7KeyMask = Long.reverse(6341068275337658368L);
        string8Index = Integer.reverse(805306368);
        string8Key = Long.reverse(9162497032518544575L);
        string9Index = Integer.reverse(-1342177280);
        string9Key = Long.reverse(2821428757180886207L);
        string9KeyMask = Long.reverse(6341068275337658368L);
        string10Index = (7340032 >>> 83 | 7340032 << -83) & ~0;
        string10Key = Long.reverse(2821428757180886207L);
        string10KeyMask = Long.reverse(6341068275337658368L);
        string11Index = Integer.reverse(-268435456);
        string11Key = Long.reverse(9162497032518544575L);
        string12Index = 262144 >>> 142 | 262144 << -142;
        string12Key = Long.reverse(2821428757180886207L);
        string12KeyMask = Long.reverse(6341068275337658368L);
        hoverComponentCount = Integer.reverse(Integer.MIN_VALUE);
        hoverComponentSlot = 0 >>> 158 | 0 << -158;
        string13Index = Integer.reverse(-2013265920);
        string13Key = Long.reverse(2821428757180886207L);
        string13KeyMask = Long.reverse(6341068275337658368L);
        string14Index = Integer.reverse(1207959552);
        string14Key = Long.reverse(2821428757180886207L);
        string14KeyMask = Long.reverse(6341068275337658368L);
        string15Index = Integer.reverse(-939524096);
        string15Key = Long.reverse(2821428757180886207L);
        string15KeyMask = Long.reverse(6341068275337658368L);
        string16Index = (1073741825 >>> 156 | 1073741825 << ~156 + 1) & ~0;
        string16IndexMask = -1 >>> 238 | -1 << ~238 + 1;
        string16Key = Long.reverse(9162497032518544575L);
        string17Index = (2688 >>> 231 | 2688 << ~231 + 1) & ~0;
        string17Key = Long.reverse(9162497032518544575L);
        string18Index = Integer.reverse(1744830464);
        string18IndexMask = -1 >>> 87 | -1 << ~87 + 1;
        string18Key = Long.reverse(9162497032518544575L);
        string19Index = Integer.reverse(-402653184);
        string19Key = Long.reverse(2821428757180886207L);
        string19KeyMask = Long.reverse(6341068275337658368L);
        string20Index = Integer.reverse(402653184);
        string20IndexMask = -1 >>> 145 | -1 << -145;
        string20Key = Long.reverse(9162497032518544575L);
        string21Index = Integer.reverse(-1744830464);
        string21Key = Long.reverse(2821428757180886207L);
        string21KeyMask = Long.reverse(6341068275337658368L);
        childLoopStart = 0 >>> 169 | 0 << ~169 + 1;
        decryptedCacheSize = Integer.reverse(1476395008);
        encodedStringCount = (13 >>> 191 | 13 << ~191 + 1) & ~0;
        // Both arrays are allocated before initEncodedStrings writes into encodedStrings. Calling
        // it earlier would hit a null array. Their two lengths come from separate fields, and `a`
        // indexes both arrays with the same index.
        JsonChatCodec.config = new String[decryptedCacheSize];
        JsonChatCodec.encodedStrings = new String[encodedStringCount];
        initEncodedStrings();
    }

    /**
     * Fills encodedStrings at class load. Any Throwable, checked or not, leaves through rethrow
     * unwrapped. The JVM reports a non-Error thrown from a static initializer as
     * ExceptionInInitializerError, and the class then stays unusable.
     */
    private static void initEncodedStrings() {
        try {
            JsonChatCodec.constLong01 = -201136473102228252L;
            // Packs the key into eight big-endian bytes the same way `a` does, here starting from
            // constLong01.
            final long dexSecret = JsonChatCodec.constLong01 ^ 0x72833DFB2AB8CAB9L;
            final Cipher dexCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final SecretKeyFactory dexFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final byte[] array = new byte[8];
            array[0] = (byte)(dexSecret >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(dexSecret << i * 8 >>> 56);
            }
            dexCipher.init(2, dexFactory.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // With rounds set to 1, the loop runs once, with i equal to 0.
            int rounds = 1;
            for (int i = 0; i < rounds; ++i) {
                switch (i) {
                    case 0: {
                        // Each slot is set from a helper in another class that takes a string, a
                        // byte and an int. `a` later decrypts each entry by the same position.
                        JsonChatCodec.encodedStrings[0] = TextStore.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[1] = TextBundle.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[2] = TextCatalog.unscramble("", (byte) 79, 69);
                        JsonChatCodec.encodedStrings[3] = TextBundle.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[4] = TextDepot.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[5] = TextBundle.unmask("", (byte) 79, 67);
                        JsonChatCodec.encodedStrings[6] = TextPool.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[7] = TextRegistry.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[8] = TextPool.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[9] = TextReservoir.unscramble("", (byte) 79, 69);
                        JsonChatCodec.encodedStrings[10] = TextSupply.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[11] = TextTable.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[12] = TextReservoir.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[13] = TextVault.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[14] = TextStore.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[15] = TextRegistry.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[16] = TextCache.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[17] = TextRecords.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[18] = TextVault.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[19] = TextIndex.unmask("", (byte) 79, 67);
                        JsonChatCodec.encodedStrings[20] = TextBundle.restore("", (byte) 79, 65);
                        JsonChatCodec.encodedStrings[21] = TextDepot.unmask("", (byte) 79, 67);
                        JsonChatCodec.encodedStrings[22] = TextShelf.unmask("", (byte) 79, 67);
                        JsonChatCodec.encodedStrings[23] = TextCatalog.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[24] = TextBank.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[25] = TextCatalog.unmask("", (byte) 79, 67);
                        break;
                    }
                    case 1: {
                        JsonChatCodec.encodedStrings[0] = TextBank.unscramble("", (byte) 79, 69);
                        JsonChatCodec.encodedStrings[1] = TextTable.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[2] = TextCrate.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[3] = TextCache.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[4] = TextStock.unmask("", (byte) 79, 67);
                        JsonChatCodec.encodedStrings[5] = TextRegistry.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[6] = TextSupply.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[7] = TextHoard.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[8] = TextPool.unscramble("", (byte) 79, 69);
                        JsonChatCodec.encodedStrings[9] = TextSupply.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[10] = TextRegistry.restore("", (byte) 79, 65);
                        JsonChatCodec.encodedStrings[11] = TextSupply.restore("", (byte) 79, 65);
                        JsonChatCodec.encodedStrings[12] = TextCatalog.restore("", (byte) 79, 65);
                        JsonChatCodec.encodedStrings[13] = TextBank.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[14] = TextArchive.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[15] = TextVault.unmask("", (byte) 79, 67);
                        JsonChatCodec.encodedStrings[16] = TextShelf.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[17] = TextTable.restore("", (byte) 79, 65);
                        JsonChatCodec.encodedStrings[18] = TextFolio.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[19] = TextArchive.decrypt("", (byte) 79, 68);
                        JsonChatCodec.encodedStrings[20] = TextBank.decode("", (byte) 79, 66);
                        JsonChatCodec.encodedStrings[21] = TextSource.unscramble("", (byte) 79, 69);
                        JsonChatCodec.encodedStrings[22] = TextChest.unscramble("", (byte) 79, 69);
                        JsonChatCodec.encodedStrings[23] = TextStore.reveal("", (byte) 79, 70);
                        JsonChatCodec.encodedStrings[24] = TextReservoir.restore("", (byte) 79, 65);
                        JsonChatCodec.encodedStrings[25] = TextTable.unscramble("", (byte) 79, 69);
                        break;
                    }
                    case 2: {
                        JsonChatCodec.encodedStrings[0] = TextCatalog.unmask("", (byte) 79, 67);
                        break;
                    }
                    case 4: {
                        JsonChatCodec.encodedStrings[0] = TextCatalog.decode("", (byte) 79, 66);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The generic T is erased, so the cast does nothing at run time, and the original Throwable,
     * checked or not, propagates without wrapping. The RuntimeException return type exists only so
     * callers can write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * On first use, resolves cell 0 by invoking the bootstrap handle with a lookup, a name and the
     * (int,long)String type, then calls the call site's current target with index and key. Each
     * helper owns a fixed cell: linkedString0 uses cell 0, linkedStringN uses cell N+1 for N of 1
     * or more, and cell 1 holds the bootstrap handle.
     */
    private static String linkedString0(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                // cache keeps whichever entry reached the cell first, so concurrent first calls
                // end up using one CallSite.
                linkage = CallSiteLinkage.cache(0, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                // A LinkageError is cached as well, so every later call rethrows that same error
                // and no new link is attempted.
                linkage = CallSiteLinkage.cache(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static type (int,long)String at this call. The String
            // cast and the primitive arguments supply it; any mismatch throws
            // WrongMethodTypeException.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            // Whatever the target throws, including the checked exceptions `a` declares, passes
            // through without being declared here.
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Looks up the static bootstrap method once and caches the handle in cell 1, which every
     * linkedString helper shares. A reflective failure is converted by failure into the matching
     * LinkageError and cached, so every later call fails the same way.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.cache(1, MethodHandles.lookup().findStatic(JsonChatCodec.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.cache(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(1, null, error);
            }
        }
        // get throws the cached error if the lookup failed, so callers never receive a null
        // handle.
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] bootstrapParameterTypes = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        // (Lookup, String, MethodType)Object, the signature findStatic matches against the
        // bootstrap method.
        return MethodType.methodType(Object.class, bootstrapParameterTypes);
    }

    private static MethodType stringSiteType() {
        final Class<?>[] stringSiteParameterTypes = new Class<?>[] { Integer.TYPE, Long.TYPE };
        // (int,long)String is both the type asType adapts the handle to and the type that link
        // compares with the call site target.
        return MethodType.methodType(String.class, stringSiteParameterTypes);
    }

    /**
     * Same pattern as linkedString0, on cell 2. It supplies the text placed before the offending
     * object in parseComponent's IllegalArgumentException.
     */
    private static String linkedString1(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(2, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 3. Supplies the text placed after the offending object in that exception message.
     */
    private static String linkedString2(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(3, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 4. Gives the key whose string value ComponentUtil.fromString turns into the component.
     */
    private static String linkedString3(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(4, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 5. Gives the key whose presence selects editUrl; its index is ANDed with
     * string4IndexMask.
     */
    private static String linkedString4(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(5, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 6. Gives the key whose value is passed to editUrl.
     */
    private static String linkedString5(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(6, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 7. Gives the key whose presence selects editCommand when the editUrl key is absent.
     */
    private static String linkedString6(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(7, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 8. Gives the key whose value is passed to editCommand.
     */
    private static String linkedString7(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(8, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 9. Gives the key that, last in the click chain, selects editSuggest.
     */
    private static String linkedString8(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(9, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 10. Gives the key whose value is passed to editSuggest.
     */
    private static String linkedString9(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(10, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(10, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 11. Gives the key whose presence selects the plain text hover, which takes priority
     * over both item forms.
     */
    private static String linkedString10(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(11, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 12. Gives the key whose value editHover receives.
     */
    private static String linkedString11(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(12, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(12, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 13. Gives the key that selects the ChatMessage item hover.
     */
    private static String linkedString12(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(13, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(13, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 14. Gives the key whose value becomes the single TextComponent in the hover array.
     */
    private static String linkedString13(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(14, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(14, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 15. Gives the first of the two keys that must both be present for the Adventure item
     * hover.
     */
    private static String linkedString14(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(15, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(15, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 16. Gives the second of those two keys.
     */
    private static String linkedString15(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(16, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(16, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 17. Gives the key whose value Key.key parses into the item key.
     */
    private static String linkedString16(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(17, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(17, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 18. Gives the key whose int value is the item count.
     */
    private static String linkedString17(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(18, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(18, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 19. Gives the key whose presence decides whether NBT data is passed or null.
     */
    private static String linkedString18(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(19, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(19, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 20. Gives the key whose value BinaryTagHolder.of wraps.
     */
    private static String linkedString19(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(20, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(20, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 21. Gives the key whose presence means child components follow.
     */
    private static String linkedString20(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(21, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(21, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 22. Gives the key naming the JSONArray of child objects.
     */
    private static String linkedString21(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(22, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(22, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 23. Gives the key parsePieces reads as each piece's string key.
     */
    private static String linkedString22(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(23, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(23, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 24. Gives the key of the nested component object that parsePieces passes to
     * parseComponent.
     */
    private static String linkedString23(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(24, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(24, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 25. Gives the key under which serializePieces writes piece.key().
     */
    private static String linkedString24(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(25, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(25, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 26, the last of the 27. Gives the key under which serializePieces writes the component
     * object.
     */
    private static String linkedString25(final int index, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                final MethodHandle bootstrap = bootstrapHandle();
                final Object[] bootstrapArgs = new Object[]{MethodHandles.lookup(), "", stringSiteType() };
                linkage = CallSiteLinkage.cache(26, CallSiteLinkage.link(bootstrap, bootstrapArgs), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.cache(26, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    // Lazily linked call site state: either a linked value or the linkage error to rethrow.
    private static final class CallSiteLinkage
    {
        /**
         * One cell for each helper plus one for the bootstrap handle. Cells start null and are set
         * at most once, through cache.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(27);

        /**
         * Holds the linked CallSite or the bootstrap MethodHandle, whichever the owning cell
         * caches, or null when linking failed.
         */
        final Object value;

        /**
         * When this is non-null it takes precedence in get, so a failed link never yields a usable
         * value.
         */
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage cache(final int index, final Object value, final LinkageError error) {
            // compareAndSet from null means the first stored entry wins. Re-reading the cell
            // afterwards hands a thread that lost the race the winner's entry instead of its own.
            CallSiteLinkage.cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(index);
        }

        /**
         * Throws the stored error on every call, or returns the value, so callers handle success
         * and cached failure in one place.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with args and checks what it returns: it must be a CallSite, and its
         * target type must equal args[2], the expected type. Errors pass through unchanged, and
         * any other throwable is wrapped in BootstrapMethodError, which is a LinkageError, so the
         * callers' catch blocks cache it.
         */
        static Object link(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup. Its result is
         * passed through an identity handle for the class in args[2], so a result of the wrong
         * type fails, wrapped as BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Turns a reflective lookup exception into the matching LinkageError. A LinkageError cause
         * is returned as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError, each keeping
         * the original message.
         */
        static LinkageError failure(final ReflectiveOperationException source) {
            if (source.getCause() instanceof LinkageError) {
                return (LinkageError)source.getCause();
            }
            LinkageError failure;
            if (source instanceof IllegalAccessException) {
                failure = new IllegalAccessError(source.getMessage());
            }
            else if (source instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(source.getMessage());
            }
            else if (source instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(source.getMessage());
            }
            else {
                failure = new IncompatibleClassChangeError(source.getMessage());
            }
            // Uses the source's own cause when it has one, or the source itself when not, so the
            // chain still leads back to the failed lookup.
            failure.initCause((source.getCause() == null) ? source : source.getCause());
            return failure;
        }

        /**
         * Same erased-cast rethrow as the outer class. It lets the Throwable from invokeExact
         * leave the helpers even though they declare no checked exceptions.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
            throw (T)throwable;
        }
    }

}
