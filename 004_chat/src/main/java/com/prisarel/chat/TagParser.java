/*
 * Converts chat message pieces to and from JSON. serializePieces wraps each piece's key and
 * serialized component in a JSON object, and parseElements with the recursive parseComponent
 * rebuilds TextPiece values and ChatComponent trees, applying click, hover and child settings.
 * None of the JSON keys are literals in the code. Each comes from a 39-slot string table that the
 * static initializer fills, and a() turns each slot into text on first use, using a key built with
 * DESKeySpec from a fixed seed. Each key lookup goes through a linkedStringN helper. On first use,
 * that helper links a call site through bootstrapHandle and bootstrapStatic, and CallSiteCache's
 * 40-cell array stores either the result or the linkage error.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TagParser implements BidirectionalConverter {

    // Each linkedStringN call receives a table index and a key seed built from these fields.
    private static int pieceLoopStart = (0 >>> 90 | 0 << ~90 + 1) & ~0;
    /**
     * Evaluates to 0, the slot read for the key under which serializePieces stores piece.key().
     */
    private static int stringIndex0 = 0 >>> 191 | 0 << -191;
    /**
     * Used as stringKey0a ^ stringKey0b at the call. Long.reverse commutes with XOR, and
     * -4759842568502206954L ^ -576460752303423488L equals 5039990220655992342L: the top byte 0xBD
     * ^ 0xF8 gives 0x45 and the low 56 bits are unchanged. So every a/b pair yields the same seed
     * as each single stringKeyN field.
     */
    private static long stringKey0a = Long.reverse(-4759842568502206954L);
    private static long stringKey0b = Long.reverse(-576460752303423488L);
    /**
     * Integer.MIN_VALUE has only bit 31 set, so reversing moves it to bit 0 and the index is 1.
     */
    private static int stringIndex1 = Integer.reverse(Integer.MIN_VALUE);
    private static long stringKey1 = Long.reverse(5039990220655992342L);
    /**
     * Integer.reverse(0) is 0, so parseElements starts at element 0.
     */
    private static int elementLoopStart = Integer.reverse(0);
    /**
     * Rotating 128 right by 230 mod 32 = 6 gives 2. The left part shifts bit 7 by 26 places past
     * bit 31 and contributes 0. parseElements therefore reads table slots 2 and 3, not 37 and 38.
     */
    private static int stringIndex37 = 128 >>> 230 | 128 << ~230 + 1;
    private static long stringKey37a = Long.reverse(-4759842568502206954L);
    private static long stringKey37b = Long.reverse(-576460752303423488L);
    /**
     * -1073741824 is 0xC0000000, with bits 31 and 30 set; reversing moves them to bits 0 and 1,
     * giving 3.
     */
    private static int stringIndex38 = Integer.reverse(-1073741824);
    private static long stringKey38a = Long.reverse(-4759842568502206954L);
    private static long stringKey38b = Long.reverse(-576460752303423488L);
    /**
     * 2^28 rotated right by 90 mod 32 = 26 gives 4. From here on each stringIndexN field holds N +
     * 2, so parseComponent reads slots 4 through 38.
     */
    private static int stringIndex2 = (268435456 >>> 90 | 268435456 << -90) & ~0;
    private static long stringKey2a = Long.reverse(-4759842568502206954L);
    private static long stringKey2b = Long.reverse(-576460752303423488L);
    /**
     * 1280 is 0x500; rotating right by 168 mod 32 = 8 gives 5, and the left part falls off the
     * top.
     */
    private static int stringIndex3 = 1280 >>> 168 | 1280 << ~168 + 1;
    private static long stringKey3 = Long.reverse(5039990220655992342L);
    /**
     * 1610612736 is 0x60000000, with bits 30 and 29 set; reversed they land on bits 1 and 2,
     * giving 6.
     */
    private static int stringIndex4 = Integer.reverse(1610612736);
    private static long stringKey4 = Long.reverse(5039990220655992342L);
    /**
     * 114688 is 7 · 2^14; rotating right by 78 mod 32 = 14 gives 7.
     */
    private static int stringIndex5 = 114688 >>> 78 | 114688 << ~78 + 1;
    private static long stringKey5a = Long.reverse(-4759842568502206954L);
    private static long stringKey5b = Long.reverse(-576460752303423488L);
    /**
     * Gives 8, and it is ANDed with stringIndex6b at the call.
     */
    private static int stringIndex6a = (33554432 >>> 246 | 33554432 << -246) & ~0;
    /**
     * Integer.reverse(-1) is -1, so ANDing with it leaves stringIndex6a unchanged; the other a/b
     * index pairs work the same way.
     */
    private static int stringIndex6b = Integer.reverse(-1);
    private static long stringKey6 = Long.reverse(5039990220655992342L);
    /**
     * 0x90000000 has bits 31 and 28 set; reversed they become bits 0 and 3, giving 9.
     */
    private static int stringIndex7a = Integer.reverse(-1879048192);
    private static int stringIndex7b = Integer.reverse(-1);
    private static long stringKey7 = Long.reverse(5039990220655992342L);
    /**
     * 0xA0000000 rotated right by 188 mod 32 = 28 gives 0xA, which is 10.
     */
    private static int stringIndex8 = -1610612736 >>> 188 | -1610612736 << -188;
    private static long stringKey8a = Long.reverse(-4759842568502206954L);
    private static long stringKey8b = Long.reverse(-576460752303423488L);
    private static int stringIndex9 = Integer.reverse(-805306368);
    private static long stringKey9a = Long.reverse(-4759842568502206954L);
    private static long stringKey9b = Long.reverse(-576460752303423488L);
    /**
     * 0x30000000 rotated right by 186 mod 32 = 26 gives 12.
     */
    private static int stringIndex10 = 805306368 >>> 186 | 805306368 << ~186 + 1;
    private static long stringKey10a = Long.reverse(-4759842568502206954L);
    private static long stringKey10b = Long.reverse(-576460752303423488L);
    private static int stringIndex11a = Integer.reverse(-1342177280);
    private static int stringIndex11b = -1 >>> 166 | -1 << -166;
    private static long stringKey11 = Long.reverse(5039990220655992342L);
    private static int stringIndex12 = Integer.reverse(1879048192);
    private static long stringKey12a = Long.reverse(-4759842568502206954L);
    private static long stringKey12b = Long.reverse(-576460752303423488L);
    private static int stringIndex13a = 30 >>> 161 | 30 << -161;
    private static int stringIndex13b = Integer.reverse(-1);
    private static long stringKey13 = Long.reverse(5039990220655992342L);
    private static int stringIndex14a = (268435456 >>> 184 | 268435456 << ~184 + 1) & ~0;
    private static int stringIndex14b = -1 >>> 148 | -1 << -148;
    private static long stringKey14 = Long.reverse(5039990220655992342L);
    /**
     * 34816 is 17 · 2^11; rotating right by 75 mod 32 = 11 gives 17.
     */
    private static int stringIndex15 = (34816 >>> 75 | 34816 << -75) & ~0;
    private static long stringKey15a = Long.reverse(-4759842568502206954L);
    private static long stringKey15b = Long.reverse(-576460752303423488L);
    private static int stringIndex16 = Integer.reverse(1207959552);
    private static long stringKey16a = Long.reverse(-4759842568502206954L);
    private static long stringKey16b = Long.reverse(-576460752303423488L);
    private static int stringIndex17 = Integer.reverse(-939524096);
    private static long stringKey17a = Long.reverse(-4759842568502206954L);
    private static long stringKey17b = Long.reverse(-576460752303423488L);
    /**
     * 160 rotated right by 3 gives 20; the low three bits of 160 are zero, so nothing wraps
     * around.
     */
    private static int stringIndex18 = (160 >>> 3 | 160 << ~3 + 1) & ~0;
    private static long stringKey18a = Long.reverse(-4759842568502206954L);
    private static long stringKey18b = Long.reverse(-576460752303423488L);
    private static int stringIndex19 = (1344 >>> 198 | 1344 << ~198 + 1) & ~0;
    private static long stringKey19a = Long.reverse(-4759842568502206954L);
    private static long stringKey19b = Long.reverse(-576460752303423488L);
    private static int stringIndex20 = (88 >>> 226 | 88 << -226) & ~0;
    private static long stringKey20a = Long.reverse(-4759842568502206954L);
    private static long stringKey20b = Long.reverse(-576460752303423488L);
    private static int stringIndex21 = Integer.reverse(-402653184);
    private static long stringKey21 = Long.reverse(5039990220655992342L);
    private static int stringIndex22 = 6144 >>> 8 | 6144 << -8;
    private static long stringKey22a = Long.reverse(-4759842568502206954L);
    private static long stringKey22b = Long.reverse(-576460752303423488L);
    private static int stringIndex23 = Integer.reverse(-1744830464);
    private static long stringKey23a = Long.reverse(-4759842568502206954L);
    private static long stringKey23b = Long.reverse(-576460752303423488L);
    private static int stringIndex24 = 851968 >>> 111 | 851968 << -111;
    private static long stringKey24a = Long.reverse(-4759842568502206954L);
    private static long stringKey24b = Long.reverse(-576460752303423488L);
    private static int stringIndex25 = 1769472 >>> 112 | 1769472 << ~112 + 1;
    private static long stringKey25a = Long.reverse(-4759842568502206954L);
    private static long stringKey25b = Long.reverse(-576460752303423488L);
    private static int stringIndex26 = (117440512 >>> 118 | 117440512 << -118) & ~0;
    private static long stringKey26a = Long.reverse(-4759842568502206954L);
    private static long stringKey26b = Long.reverse(-576460752303423488L);
    /**
     * Evaluates to 0, so the show-item entry loop starts at the first array element.
     */
    private static int itemLoopStart = (0 >>> 77 | 0 << -77) & ~0;
    private static int stringIndex27 = Integer.reverse(-1207959552);
    private static long stringKey27a = Long.reverse(-4759842568502206954L);
    private static long stringKey27b = Long.reverse(-576460752303423488L);
    private static int stringIndex28 = -268435456 >>> 59 | -268435456 << -59;
    private static long stringKey28a = Long.reverse(-4759842568502206954L);
    private static long stringKey28b = Long.reverse(-576460752303423488L);
    private static int stringIndex29 = Integer.reverse(-134217728);
    private static long stringKey29a = Long.reverse(-4759842568502206954L);
    private static long stringKey29b = Long.reverse(-576460752303423488L);
    private static int stringIndex30 = Integer.reverse(67108864);
    private static long stringKey30a = Long.reverse(-4759842568502206954L);
    private static long stringKey30b = Long.reverse(-576460752303423488L);
    private static int stringIndex31 = Integer.reverse(-2080374784);
    private static long stringKey31a = Long.reverse(-4759842568502206954L);
    private static long stringKey31b = Long.reverse(-576460752303423488L);
    private static int stringIndex32 = (8912896 >>> 146 | 8912896 << ~146 + 1) & ~0;
    private static long stringKey32 = Long.reverse(5039990220655992342L);
    private static int stringIndex33 = (587202560 >>> 152 | 587202560 << -152) & ~0;
    private static long stringKey33a = Long.reverse(-4759842568502206954L);
    private static long stringKey33b = Long.reverse(-576460752303423488L);
    private static int stringIndex34 = 18432 >>> 137 | 18432 << ~137 + 1;
    private static long stringKey34 = Long.reverse(5039990220655992342L);
    /**
     * -2147483630 is 0x80000012. Since ~31 + 1 is -31, which is 1 mod 32, this rotates right by 1:
     * bit 31 wraps to bit 0 and 0x12 becomes 0x24, so the result is 1 | 36 = 37.
     */
    private static int stringIndex35 = -2147483630 >>> 31 | -2147483630 << ~31 + 1;
    private static long stringKey35 = Long.reverse(5039990220655992342L);
    /**
     * 1216 is 38 · 32; rotating right by 69 mod 32 = 5 gives 38, the last table slot.
     */
    private static int stringIndex36 = (1216 >>> 69 | 1216 << -69) & ~0;
    private static long stringKey36 = Long.reverse(5039990220655992342L);
    /**
     * Evaluates to 0, so children are parsed from the first array element.
     */
    private static int childLoopStart = (0 >>> 29 | 0 << ~29 + 1) & ~0;
    /**
     * -469762048 is 0xE4000000, with bits 31, 30, 29 and 26 set. Reversed, these become bits 0, 1,
     * 2 and 5, giving 1 + 2 + 4 + 32 = 39 slots, which covers indices 0 through 38.
     */
    private static int decryptedCount = Integer.reverse(-469762048);
    private static int encryptedCount = Integer.reverse(-469762048);
    /**
     * Assigned inside initStringTables rather than here.
     */
    private static long keySeed;
    /**
     * Each slot stays null until a() first produces it; the null check in a() depends on this.
     */
    private static String[] decryptedStrings = new String[decryptedCount];
    /**
     * Filled by initStringTables with Base64 text that a() decodes and deciphers.
     */
    private static String[] encryptedStrings = new String[encryptedCount];

    static {
        // Static initializers run in textual order, so this must stay below the array fields.
        // Moving it above them would index null arrays, and the class would fail to initialize
        // with ExceptionInInitializerError.
        initStringTables();
    }

    // Looked up by name from the call-site bootstrap; decrypts and caches one table entry.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Every caller passes the same seed, as traced at stringKey0a, so every slot is read with
        // the same key. This XOR chain differs from the one in initStringTables by the extra 0x1f
        // term.
        long key = seed ^ 0x1fL ^ 0x9aca39338b54a051L;
        // Caches per slot: the first call for an index does the work, and later calls return the
        // stored string without touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Only failures to obtain the cipher or key factory are converted here. Key,
                // padding and block errors from the steps below leave the method as the checked
                // exceptions it declares.
                throw new RuntimeException(TextDecoder23.F("", (byte) 19, 70));
            }

            // Splits the 64-bit key into eight bytes, most significant first, which is the
            // eight-byte length DESKeySpec reads.
            byte[] secret = new byte[8];
            secret[0] = (byte) (key >>> 56);

            for (int s = 1; s < 8; s++) {
                // For s = 1, key << 8 drops the top byte and >>> 56 keeps bits 55..48. For s = 7,
                // only the lowest byte is left.
                secret[s] = (byte) (key << (s * 8) >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(secret)), new IvParameterSpec(new byte[8]));
            // Text in the slot that is not valid Base64 makes the decoder throw
            // IllegalArgumentException before any deciphering happens, and nothing is cached.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    /**
     * Builds one wrapper object per piece, in input order. An empty input gives an empty array,
     * and a null element fails with NullPointerException at piece.component().
     */
    public JSONArray serializePieces(MessagePiece[] messagePieces) {
        JSONArray array = new JSONArray();

        for (int index = pieceLoopStart; index < messagePieces.length; index++) {
            MessagePiece piece = messagePieces[index];
            JSONObject object = new JSONObject();
            Component component = piece.component();
            // Only ChatComponent instances can write themselves into the object. Any other
            // Component is emitted as an empty JSON object.
            if (component instanceof ChatComponent) {
                ((ChatComponent) component).serialize(object);
            }

            JSONObject wrapper = new JSONObject();
            // The key name comes from table slot 0 and the component's key name from slot 1, both
            // through separate call-site cells.
            wrapper.put(linkedString0(stringIndex0, stringKey0a ^ stringKey0b), piece.key());
            wrapper.put(linkedString1(stringIndex1, stringKey1), object);
            array.put(wrapper);
        }

        return array;
    }

    /**
     * Casts without checking, so an argument that is not a MessagePiece[] throws
     * ClassCastException.
     */
    @Override
    public Object convertForward(Object object) {
        return serializePieces((MessagePiece[]) object);
    }

    /**
     * Receives the lookup, name and requested type from CallSiteCache.site and must return a
     * CallSite whose target type equals that requested type; site() checks this.
     */
    private static Object bootstrapStatic(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds a static method of TagParser through the passed lookup, which can see private
            // members. The method name comes from a byte array and the descriptor from
            // StringDecoder.E. asType adapts the found handle to the (int, long) String type the
            // callers invoke exactly.
            return new MutableCallSite(lookup.findStatic(TagParser.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder.E("", (byte) 0, 69), TagParser.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException. Its message joins
            // decoder text with the requested name and type, and it keeps the original exception
            // as its cause.
            throw new RuntimeException(StringDecoderB.F("", (byte) 0, 70) + name + TextDecoder23.A("", (byte) 0, 65) + type.toString(), e);
        }
    }

    /**
     * Builds one component from a JSON object and recurses into its children. A missing required
     * key throws IllegalArgumentException, while missing or mistyped values inside a present
     * section fail in the org.json getters with JSONException.
     */
    private static ChatComponent parseComponent(JSONObject parent) {
        // Tests presence with slot 4; the value passed to ComponentFactory is then read with slot
        // 7.
        if (!parent.has(linkedString2(stringIndex2, stringKey2a ^ stringKey2b))) {
            // The message embeds the whole offending object between decoder text from slots 5 and
            // 6.
            throw new IllegalArgumentException(linkedString3(stringIndex3, stringKey3) + parent + linkedString4(stringIndex4, stringKey4));
        } else {
            ChatComponent root = ComponentFactory.createComponent(parent.getString(linkedString5(stringIndex5, stringKey5a ^ stringKey5b)));
            // The else-if chain applies at most one click action, taking the first match in the
            // order slots 8, 10, 12, 14, 16 and 18. If an object carries two of these keys, the
            // later one is silently ignored.
            if (parent.has(linkedString6(stringIndex6a & stringIndex6b, stringKey6))) {
                root.editOpenUrl(parent.getString(linkedString7(stringIndex7a & stringIndex7b, stringKey7)));
            } else if (parent.has(linkedString8(stringIndex8, stringKey8a ^ stringKey8b))) {
                root.editOpenFile(parent.getString(linkedString9(stringIndex9, stringKey9a ^ stringKey9b)));
            } else if (parent.has(linkedString10(stringIndex10, stringKey10a ^ stringKey10b))) {
                root.editRunCommand(parent.getString(linkedString11(stringIndex11a & stringIndex11b, stringKey11)));
            } else if (parent.has(linkedString12(stringIndex12, stringKey12a ^ stringKey12b))) {
                root.editSuggestCommand(parent.getString(linkedString13(stringIndex13a & stringIndex13b, stringKey13)));
            } else if (parent.has(linkedString14(stringIndex14a & stringIndex14b, stringKey14))) {
                // Unlike the other click values, this one is read with getInt, so a non-numeric
                // value throws JSONException.
                root.editChangePage(parent.getInt(linkedString15(stringIndex15, stringKey15a ^ stringKey15b)));
            } else if (parent.has(linkedString16(stringIndex16, stringKey16a ^ stringKey16b))) {
                root.editCopyToClipboard(parent.getString(linkedString17(stringIndex17, stringKey17a ^ stringKey17b)));
            }

            // Hover is also exclusive. The text branch at slot 20 wins over the item branch at
            // slot 22, which wins over the entity branch at slot 31.
            if (parent.has(linkedString18(stringIndex18, stringKey18a ^ stringKey18b))) {
                root.editShowText(parent.getString(linkedString19(stringIndex19, stringKey19a ^ stringKey19b)));
            } else if (parent.has(linkedString20(stringIndex20, stringKey20a ^ stringKey20b))) {
                JSONObject literalArray = parent.getJSONObject(linkedString21(stringIndex21, stringKey21));
                String literalList = literalArray.getString(linkedString22(stringIndex22, stringKey22a ^ stringKey22b));
                int itemNumber = literalArray.getInt(linkedString23(stringIndex23, stringKey23a ^ stringKey23b));
                // The optional type is tested with slot 26 and read with slot 27; when it is
                // absent, editShowItem receives null.
                String type = literalArray.has(linkedString24(stringIndex24, stringKey24a ^ stringKey24b)) ? literalArray.getString(linkedString25(stringIndex25, stringKey25a ^ stringKey25b)) : null;
                // LinkedHashMap keeps the entries in array order. A repeated key keeps its first
                // position but takes the value from its last occurrence.
                Map<String, String> data = new LinkedHashMap<>();
                JSONArray entries = literalArray.getJSONArray(linkedString26(stringIndex26, stringKey26a ^ stringKey26b));

                // An empty entries array leaves the map empty, but it is still passed to
                // editShowItem.
                for (int hoverItem = itemLoopStart; hoverItem < entries.length(); hoverItem++) {
                    JSONObject data2 = entries.getJSONObject(hoverItem);
                    data.put(data2.getString(linkedString27(stringIndex27, stringKey27a ^ stringKey27b)), data2.getString(linkedString28(stringIndex28, stringKey28a ^ stringKey28b)));
                }

                root.editShowItem(literalList, itemNumber, type, data);
            } else if (parent.has(linkedString29(stringIndex29, stringKey29a ^ stringKey29b))) {
                JSONObject entityObject = parent.getJSONObject(linkedString30(stringIndex30, stringKey30a ^ stringKey30b));
                // UUID.fromString throws IllegalArgumentException for malformed text. The third
                // argument is null unless slot 35 is present, and then it is read with slot 36.
                root.editShowEntity(entityObject.getString(linkedString31(stringIndex31, stringKey31a ^ stringKey31b)), UUID.fromString(entityObject.getString(linkedString32(stringIndex32, stringKey32))), entityObject.has(linkedString33(stringIndex33, stringKey33a ^ stringKey33b)) ? entityObject.getString(linkedString34(stringIndex34, stringKey34)) : null);
            }

            // editChildren is called only when the children key exists. An empty array gives an
            // empty list, which is different from leaving children unset.
            if (parent.has(linkedString35(stringIndex35, stringKey35))) {
                List<Component> children = new ArrayList<>();
                JSONArray childArray = parent.getJSONArray(linkedString36(stringIndex36, stringKey36));

                for (int index = childLoopStart; index < childArray.length(); index++) {
                    // Depth-first recursion with no depth limit, so very deeply nested input can
                    // end in StackOverflowError. Children keep their array order.
                    children.add(parseComponent(childArray.getJSONObject(index)));
                }

                root.editChildren(children);
            }

            return root;
        }
    }

    /**
     * Casts without checking, so anything other than a JSONArray throws ClassCastException.
     */
    @Override
    public Object convertBackward(Object object) {
        return parseElements((JSONArray) object);
    }

    /**
     * Reads each element's key string from slot 2 and its component object from slot 3, then
     * builds a TextPiece from them. The output length always equals the array length, and an empty
     * array gives an empty result.
     */
    public TextPiece[] parseElements(JSONArray array) {
        TextPiece[] result = new TextPiece[array.length()];

        for (int i = elementLoopStart; i < result.length; i++) {
            JSONObject object = array.getJSONObject(i);
            // getJSONObject throws JSONException when an element is not an object. The piece key
            // is read before parseComponent runs.
            result[i] = TextPiece.create(object.getString(linkedString37(stringIndex37, stringKey37a ^ stringKey37b)), parseComponent(object.getJSONObject(linkedString38(stringIndex38, stringKey38a ^ stringKey38b))));
        }

        return result;
    }

    /**
     * Runs once from the static initializer and must finish before any a() call. Any failure
     * escapes the class initializer.
     */
    private static void initStringTables() {
        try {
            keySeed = 7528089659472449469L;
            // Uses keySeed with only the second constant, not the 0x1f term a() adds.
            long key = keySeed ^ 0x9aca39338b54a051L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] secret = new byte[8];
            secret[0] = (byte) (key >>> 56);

            for (int s = 1; s < 8; s++) {
                secret[s] = (byte) (key << (s * 8) >>> 56);
            }

            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(secret)), new IvParameterSpec(new byte[8]));
            // With passes fixed at 1, the loop runs only pass 0, and case 0 writes every slot from
            // 0 through 38.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Each slot takes the string returned by a decoder class. a() later treats
                        // that text as Base64 input.
                        encryptedStrings[0] = ShiftDecoder.F("", (byte) 23, 70);
                        encryptedStrings[1] = MaskDecoder.D("", (byte) 23, 68);
                        encryptedStrings[2] = ScrambleDecoder.E("", (byte) 23, 69);
                        encryptedStrings[3] = RotateDecoder.F("", (byte) 23, 70);
                        encryptedStrings[4] = PackDecoder.C("", (byte) 23, 67);
                        encryptedStrings[5] = SealDecoder.A("", (byte) 23, 65);
                        encryptedStrings[6] = VeilDecoder.A("", (byte) 23, 65);
                        encryptedStrings[7] = PackDecoder.B("", (byte) 23, 66);
                        encryptedStrings[8] = FoldDecoder.D("", (byte) 23, 68);
                        encryptedStrings[9] = MaskDecoder.D("", (byte) 23, 68);
                        encryptedStrings[10] = TwistDecoder.B("", (byte) 23, 66);
                        encryptedStrings[11] = BlendDecoder.A("", (byte) 23, 65);
                        encryptedStrings[12] = TwistDecoder.B("", (byte) 23, 66);
                        encryptedStrings[13] = StringDecoderB.E("", (byte) 23, 69);
                        encryptedStrings[14] = KnotDecoder.F("", (byte) 23, 70);
                        encryptedStrings[15] = WeaveDecoder.A("", (byte) 23, 65);
                        encryptedStrings[16] = CloakDecoder.C("", (byte) 23, 67);
                        encryptedStrings[17] = MixDecoder.D("", (byte) 23, 68);
                        encryptedStrings[18] = LockDecoder.B("", (byte) 23, 66);
                        encryptedStrings[19] = WrapDecoder.F("", (byte) 23, 70);
                        encryptedStrings[20] = SaltDecoder.C("", (byte) 23, 67);
                        encryptedStrings[21] = StringDecoderB.F("", (byte) 23, 70);
                        encryptedStrings[22] = KnotDecoder.A("", (byte) 23, 65);
                        encryptedStrings[23] = MixDecoder.C("", (byte) 23, 67);
                        encryptedStrings[24] = KeyedDecoder.F("", (byte) 23, 70);
                        encryptedStrings[25] = RotateDecoder.D("", (byte) 23, 68);
                        encryptedStrings[26] = SealDecoder.F("", (byte) 23, 70);
                        encryptedStrings[27] = SaltDecoder.C("", (byte) 23, 67);
                        encryptedStrings[28] = SaltDecoder.D("", (byte) 23, 68);
                        encryptedStrings[29] = StringDecoderB.D("", (byte) 23, 68);
                        encryptedStrings[30] = MaskDecoder.F("", (byte) 23, 70);
                        encryptedStrings[31] = SpliceDecoder.D("", (byte) 23, 68);
                        encryptedStrings[32] = TangleDecoder.B("", (byte) 23, 66);
                        encryptedStrings[33] = KeyedDecoder.B("", (byte) 23, 66);
                        encryptedStrings[34] = LockDecoder.F("", (byte) 23, 70);
                        encryptedStrings[35] = WeaveDecoder.A("", (byte) 23, 65);
                        encryptedStrings[36] = LockDecoder.F("", (byte) 23, 70);
                        encryptedStrings[37] = ShiftDecoder.E("", (byte) 23, 69);
                        encryptedStrings[38] = SpliceDecoder.E("", (byte) 23, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = ShiftDecoder.D("", (byte) 23, 68);
                        encryptedStrings[1] = TangleDecoder.C("", (byte) 23, 67);
                        encryptedStrings[2] = RotateDecoder.C("", (byte) 23, 67);
                        encryptedStrings[3] = TextDecoder23.C("", (byte) 23, 67);
                        encryptedStrings[4] = MixDecoder.D("", (byte) 23, 68);
                        encryptedStrings[5] = ShuffleDecoder.B("", (byte) 23, 66);
                        encryptedStrings[6] = VeilDecoder.D("", (byte) 23, 68);
                        encryptedStrings[7] = SaltDecoder.D("", (byte) 23, 68);
                        encryptedStrings[8] = KeyedDecoder.E("", (byte) 23, 69);
                        encryptedStrings[9] = TwistDecoder.C("", (byte) 23, 67);
                        encryptedStrings[10] = SaltDecoder.F("", (byte) 23, 70);
                        encryptedStrings[11] = ScrambleDecoder.F("", (byte) 23, 70);
                        encryptedStrings[12] = WeaveDecoder.B("", (byte) 23, 66);
                        encryptedStrings[13] = WeaveDecoder.D("", (byte) 23, 68);
                        encryptedStrings[14] = MirrorDecoder.D("", (byte) 23, 68);
                        encryptedStrings[15] = KnotDecoder.D("", (byte) 23, 68);
                        encryptedStrings[16] = PackDecoder.D("", (byte) 23, 68);
                        encryptedStrings[17] = TwistDecoder.E("", (byte) 23, 69);
                        encryptedStrings[18] = TangleDecoder.E("", (byte) 23, 69);
                        encryptedStrings[19] = PadDecoder.E("", (byte) 23, 69);
                        encryptedStrings[20] = LockDecoder.A("", (byte) 23, 65);
                        encryptedStrings[21] = ShuffleDecoder.F("", (byte) 23, 70);
                        encryptedStrings[22] = MaskDecoder.A("", (byte) 23, 65);
                        encryptedStrings[23] = ChainDecoder.E("", (byte) 23, 69);
                        encryptedStrings[24] = PadDecoder.F("", (byte) 23, 70);
                        encryptedStrings[25] = StringDecoder.C("", (byte) 23, 67);
                        encryptedStrings[26] = ShuffleDecoder.F("", (byte) 23, 70);
                        encryptedStrings[27] = MirrorDecoder.A("", (byte) 23, 65);
                        encryptedStrings[28] = CloakDecoder.C("", (byte) 23, 67);
                        encryptedStrings[29] = ShiftDecoder.B("", (byte) 23, 66);
                        encryptedStrings[30] = SealDecoder.F("", (byte) 23, 70);
                        encryptedStrings[31] = StreamDecoder.D("", (byte) 23, 68);
                        encryptedStrings[32] = ChainDecoder.C("", (byte) 23, 67);
                        encryptedStrings[33] = SaltDecoder.F("", (byte) 23, 70);
                        encryptedStrings[34] = ScrambleDecoder.C("", (byte) 23, 67);
                        encryptedStrings[35] = TextDecoder23.B("", (byte) 23, 66);
                        encryptedStrings[36] = SealDecoder.C("", (byte) 23, 67);
                        encryptedStrings[37] = KnotDecoder.D("", (byte) 23, 68);
                        encryptedStrings[38] = RotateDecoder.C("", (byte) 23, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = BlockDecoder.D("", (byte) 23, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = WeaveDecoder.F("", (byte) 23, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged instead of wrapping it, so a checked
            // crypto exception surfaces as itself. The JVM then wraps it in
            // ExceptionInInitializerError because this runs during class initialization.
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast to T lets the compiler accept throwing any Throwable without declaring
     * it. The method never actually returns, and callers write "throw rethrow(t)" only to satisfy
     * flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Called only by serializePieces with slot 0 and uses cell 0. On first use it links a call
     * site through bootstrapHandle and site(). A LinkageError from linking is stored in the cell
     * too, so every later call rethrows the same error instead of retrying.
     */
    private static String linkedString0(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(0);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(0, null, linkageError);
            }

        }

        try {
            // invokeExact requires the call's type to be exactly (int, long) String. The String
            // cast and the int and long arguments produce that type, and site() has already
            // checked the target has it. Changing either side throws WrongMethodTypeException.
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target threw, checked or not, without wrapping, so
            // callers such as serializePieces can see checked exceptions they do not declare.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Shared by every linkedString helper through cell 1, so the static method is looked up once.
     * Its type, from bootstrapType, is the (Lookup, String, MethodType) Object shape that
     * bootstrapStatic has.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                // The lookup is TagParser's own, so a private static target can be found.
                callSiteCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(TagParser.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Lookup failures are turned into LinkageErrors by failure() and cached, so every
                // later get() throws the same error.
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(1, null, linkageError);
            }
        }

        // get() returns the handle, or throws the cached error.
        return (MethodHandle) callSiteCache.get();
    }

    /**
     * Must match the parameters that site() passes to invokeWithArguments: a lookup, a name and a
     * MethodType.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Used as the requested call-site type and checked against the target by site(). It must match
     * both the target's signature and the exact call in each helper.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Called only by serializePieces with slot 1, the name under which each component object is
     * stored; uses cell 2.
     */
    private static String linkedString1(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(2);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(2, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Called by parseComponent with slot 4 for the required-key presence test; uses cell 3.
     */
    private static String linkedString2(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(3);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(3, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Supplies the text from slot 5 that starts the IllegalArgumentException message; uses cell 4.
     */
    private static String linkedString3(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(4);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(4, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Supplies the text from slot 6 that ends the same error message; uses cell 5.
     */
    private static String linkedString4(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(5);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(5, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Supplies the key, from slot 7, whose string value ComponentFactory.createComponent receives;
     * uses cell 6.
     */
    private static String linkedString5(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(6);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(6, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * First click test, with slot 8 gating editOpenUrl; uses cell 7.
     */
    private static String linkedString6(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(7);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(7, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Reads the editOpenUrl value with slot 9; uses cell 8.
     */
    private static String linkedString7(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(8);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(8, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Click test with slot 10, gating editOpenFile; uses cell 9.
     */
    private static String linkedString8(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(9);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(9, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Reads the editOpenFile value with slot 11; uses cell 10.
     */
    private static String linkedString9(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(10);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(10, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Click test with slot 12, gating editRunCommand; uses cell 11.
     */
    private static String linkedString10(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(11);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(11, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Reads the editRunCommand value with slot 13; uses cell 12.
     */
    private static String linkedString11(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(12);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(12, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Click test with slot 14, gating editSuggestCommand; uses cell 13.
     */
    private static String linkedString12(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(13);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(13, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Reads the editSuggestCommand value with slot 15; uses cell 14.
     */
    private static String linkedString13(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(14);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(14, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Click test with slot 16, gating editChangePage; uses cell 15.
     */
    private static String linkedString14(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(15);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(15, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names the integer value from slot 17 that editChangePage receives; uses cell 16.
     */
    private static String linkedString15(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(16);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(16, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Last click test, with slot 18 gating editCopyToClipboard; uses cell 17.
     */
    private static String linkedString16(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(17);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(17, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Reads the editCopyToClipboard value with slot 19; uses cell 18.
     */
    private static String linkedString17(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(18);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(18, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * First hover test, with slot 20 gating editShowText; uses cell 19.
     */
    private static String linkedString18(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(19);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(19, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Reads the editShowText value with slot 21; uses cell 20.
     */
    private static String linkedString19(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(20);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(20, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Hover test with slot 22, gating the show-item branch; uses cell 21.
     */
    private static String linkedString20(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(21);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(21, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names the nested show-item object from slot 23; uses cell 22.
     */
    private static String linkedString21(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(22);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(22, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names the first string for editShowItem from slot 24; uses cell 23.
     */
    private static String linkedString22(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(23);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(23, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names the integer for editShowItem from slot 25; uses cell 24.
     */
    private static String linkedString23(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(24);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(24, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Tests for the optional show-item type with slot 26; uses cell 25.
     */
    private static String linkedString24(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(25);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(25, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Reads that optional type with slot 27; uses cell 26.
     */
    private static String linkedString25(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(26);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(26, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names the show-item entries array from slot 28; uses cell 27.
     */
    private static String linkedString26(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(27);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(27, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names each entry's map key from slot 29; it runs once per entry after the first call links
     * it. Uses cell 28.
     */
    private static String linkedString27(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(28);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(28, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names each entry's map value from slot 30; uses cell 29.
     */
    private static String linkedString28(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(29);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(29, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Last hover test, with slot 31 gating editShowEntity; uses cell 30.
     */
    private static String linkedString29(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(30);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(30, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names the nested entity object from slot 32; uses cell 31.
     */
    private static String linkedString30(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(31);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(31, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names the first string passed to editShowEntity from slot 33; uses cell 32.
     */
    private static String linkedString31(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(32);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(32, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names the value parsed by UUID.fromString from slot 34; uses cell 33.
     */
    private static String linkedString32(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(33);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(33, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Tests for the optional third entity argument with slot 35; uses cell 34.
     */
    private static String linkedString33(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(34);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(34, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Reads that optional argument with slot 36; uses cell 35.
     */
    private static String linkedString34(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(35);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(35, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Tests for a children array with slot 37; uses cell 36.
     */
    private static String linkedString35(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(36);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(36, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Names the children array from slot 38; runs at every nesting level that has children. Uses
     * cell 37.
     */
    private static String linkedString36(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(37);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(37, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Called by parseElements with slot 2, each element's piece key; uses cell 38.
     */
    private static String linkedString37(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(38);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(38, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Called by parseElements with slot 3, each element's component object; uses cell 39, the last
     * of the 40 cells.
     */
    private static String linkedString38(int index, long seed) {
        CallSiteCache dynamicCallSite = CallSiteCache.cells.get(39);
        if (dynamicCallSite == null) {
            try {
                dynamicCallSite = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                dynamicCallSite = CallSiteCache.keep(39, null, linkageError);
            }

        }

        try {
            return (String) ((CallSite) dynamicCallSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Each instance holds a resolved object or the LinkageError from resolving it, never replaced
     * once stored, so a failed link is never retried.
     */
    private static final class CallSiteCache {
        /**
         * Cell 1 holds the bootstrap handle. Cell 0 and cells 2 through 39 hold one call site per
         * linkedString helper, so adding a helper requires a larger array.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(40);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first store win. Reading the cell back means a thread that
         * lost a race uses the winner's entry, and racing threads all end up with one call site.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same stored error instance on every call, so repeated failures share one
         * stack trace.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with (lookup, name, type). The result must be a CallSite whose target
         * type equals arguments[2]; a wrong class or type is reported as a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    // Requires equality, not mere convertibility, because the callers use
                    // invokeExact.
                    if (((CallSite) made).getTarget().type().equals(arguments[2])) {
                        return made;
                    } else {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                // Errors, including LinkageErrors, pass through unwrapped so the callers'
                // LinkageError handlers can cache them.
                throw error;
            } catch (Throwable thrown) {
                // BootstrapMethodError is a LinkageError, so the helpers' catch blocks cache it
                // like any other linkage failure.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to the matching LinkageError so it can be cached. For
         * example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
         * is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                // IncompatibleClassChangeError is the fallback when no more specific type below
                // applies.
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

                // Chains the underlying cause when there is one, otherwise the reflective
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked-cast rethrow as TagParser.rethrow. The callers write "throw pass(...)"
         * only for flow analysis, because this method always throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
