/*
 * Converts chat message pieces to and from org.json structures. serializePieces turns each
 * MessagePiece into an object holding its key and its serialized component, and parseComponents
 * turns an array of such objects back into MessageTag values, building each component tree
 * recursively through deserializePiece. Every JSON field name and error text comes at run time
 * from a stringSite method, which links a MutableCallSite once through bootstrap and then invokes
 * its target. a() decrypts entries of encodedStrings on demand and caches them in decodedStrings.
 * CallSiteCache keeps one linked value or linkage error per slot in a shared atomic array.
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

/**
 * Implements PieceSerializer by forwarding the Object-typed interface methods to the typed
 * serializePieces and parseComponents. The class has no instance state, so one instance can be
 * shared across callers.
 */
public class TagSerializer implements PieceSerializer {

    /**
     * Int keys passed as the first argument to the stringSite methods. Some call sites AND two
     * masks, for example maskA & maskG; because maskG is -1, that AND leaves maskA unchanged.
     */
    private static final int maskA;
    private static final int maskB;
    private static final int maskC;
    private static final int maskD;
    private static final int maskE;
    private static final int maskF;
    private static final int maskG;
    private static final int maskH;
    private static final int maskI;
    private static final int maskK;
    private static final int maskL;
    private static final int maskM;
    private static final int maskN;
    private static final int maskO;
    private static final int maskP;
    private static final int maskQ;
    private static final int maskR;
    private static final int maskS;
    private static final int maskT;
    private static final int maskU;
    private static final int maskV;
    private static final int maskW;
    private static final int maskX;
    private static final int prefixMask;
    private static final int tagStartIndex;
    /**
     * Long values passed as the second argument to the stringSite methods, often XORed in pairs at
     * the call site. Each field is Long.reverse of one of three literals, so many fields are equal
     * to one another.
     */
    private static final long seedB;
    private static final long seedC;
    private static final long seedD;
    private static final long seedE;
    private static final long seedF;
    private static final long seedG;
    private static final long seedH;
    private static final long seedI;
    private static final long seedJ;
    private static final long seedK;
    private static final long seedL;
    private static final long seedM;
    private static final long seedN;
    private static final long seedO;
    private static final long seedP;
    private static final long seedQ;
    private static final long seedR;
    private static final long seedS;
    private static final long seedT;
    private static final long seedU;
    private static final long seedV;
    private static final long seedW;
    private static final long seedX;
    private static final long seedY;
    private static final long seedZ;
    private static final long seedAa;
    private static final long seedAb;
    private static final long seedAc;
    private static final long seedAd;
    private static final long seedAe;
    /**
     * Base64 ciphertexts indexed by string slot, filled once by initEncodedStrings and read by a()
     * on first use of each slot.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled plaintext cache, one slot per encodedStrings entry; a null slot means that
     * entry has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Set only inside initEncodedStrings, which derives that method's key bytes from it.
     */
    private static long cipherKeySeed;

    static {
        // Integer.reverse mirrors the bit order. For example, -536870912 is 0xE0000000, with bits
        // 31, 30 and 29 set, so the result has bits 0, 1 and 2 set, which is 7.
        maskA = Integer.reverse(-536870912);
        maskB = Integer.reverse(0);
        // The pattern x >>> n | x << ~n + 1 rotates right by n, because ~n + 1 equals -n and Java
        // uses only the low five bits of an int shift count. Here 200 & 31 = 8, so 3328 (0xD00)
        // rotated right by 8 gives 13. The & ~0 is an AND with -1 and changes nothing.
        maskC = (3328 >>> 200 | 3328 << ~200 + 1) & ~0;
        maskD = Integer.reverse(536870912);
        maskE = Integer.reverse(Integer.MIN_VALUE);
        maskF = (393216 >>> 175 | 393216 << -175) & ~0;
        maskG = Integer.reverse(-1);
        maskH = (134217728 >>> 183 | 134217728 << -183) & ~0;
        maskI = Integer.reverse(1342177280);
        maskK = (-2147483643 >>> 191 | -2147483643 << -191) & ~0;
        maskL = Integer.reverse(-1879048192);
        maskM = Integer.reverse(-1);
        maskN = Integer.reverse(-2013265920);
        // Rotating -1 by any amount gives -1, so maskO is -1 and maskF & maskO equals maskF.
        maskO = -1 >>> 51 | -1 << -51;
        maskP = Integer.reverse(268435456);
        maskQ = 56 >>> 130 | 56 << ~130 + 1;
        maskR = -1 >>> -13 | -1 << ~-13 + 1;
        maskS = 125829120 >>> 119 | 125829120 << ~119 + 1;
        maskT = (4194304 >>> 85 | 4194304 << -85) & ~0;
        maskU = Integer.reverse(1610612736);
        // Rotating zero gives 0, so the child loop in deserializePiece starts at index 0.
        maskV = 0 >>> 8 | 0 << ~8 + 1;
        maskW = Integer.reverse(-1);
        maskX = Integer.reverse(-1073741824);
        prefixMask = Integer.reverse(-1610612736);
        // Also evaluates to 0, so parseComponents reads the array from its first element.
        tagStartIndex = (0 >>> 85 | 0 << ~85 + 1) & ~0;

        seedB = Long.reverse(-8666478076589142881L);
        seedC = Long.reverse(-6937095819678872417L);
        seedD = Long.reverse(-6937095819678872417L);
        seedE = Long.reverse(-6937095819678872417L);
        seedF = Long.reverse(-6937095819678872417L);
        seedG = Long.reverse(1729382256910270464L);
        seedH = Long.reverse(1729382256910270464L);
        seedI = Long.reverse(-6937095819678872417L);
        seedJ = Long.reverse(1729382256910270464L);
        seedK = Long.reverse(-6937095819678872417L);
        seedL = Long.reverse(-8666478076589142881L);
        seedM = Long.reverse(1729382256910270464L);
        seedN = Long.reverse(-8666478076589142881L);
        seedO = Long.reverse(-6937095819678872417L);
        seedP = Long.reverse(1729382256910270464L);
        seedQ = Long.reverse(-6937095819678872417L);
        seedR = Long.reverse(-8666478076589142881L);
        seedS = Long.reverse(-6937095819678872417L);
        seedT = Long.reverse(1729382256910270464L);
        seedU = Long.reverse(1729382256910270464L);
        seedV = Long.reverse(1729382256910270464L);
        seedW = Long.reverse(-6937095819678872417L);
        seedX = Long.reverse(1729382256910270464L);
        seedY = Long.reverse(-6937095819678872417L);
        seedZ = Long.reverse(1729382256910270464L);
        seedAa = Long.reverse(1729382256910270464L);
        seedAb = Long.reverse(1729382256910270464L);
        seedAc = Long.reverse(-8666478076589142881L);
        seedAd = Long.reverse(-8666478076589142881L);
        seedAe = Long.reverse(-6937095819678872417L);

        // Integer.reverse(1207959552) is 18, because 0x48000000 has bits 30 and 27 set and they
        // map to bits 1 and 4 (2 + 16). That gives slots 0 to 17, matching the indices
        // initEncodedStrings writes.
        decodedStrings = new String[Integer.reverse(1207959552)];
        encodedStrings = new String[Integer.reverse(1207959552)];
        // Runs after both arrays are allocated; calling it earlier would fail on the null
        // encodedStrings reference.
        initEncodedStrings();
    }

    @Override
    public Object encodePieces(Object pieces) {
        // A caller passing anything other than a MessagePiece[] gets a ClassCastException here.
        return serializePieces((MessagePiece[]) pieces);
    }

    /**
     * Builds one component from a JSON object and recurses into its child array. Nesting depth is
     * bounded only by the call stack, so a deeply nested input can overflow it.
     */
    private static ComponentEditor deserializePiece(JSONObject jsonObject) {
        // A required field must be present. If it is missing, the whole offending object is placed
        // in the exception message between two run-time strings.
        if (!jsonObject.has(stringSite0(maskD, seedAe ^ seedX))) {
            throw new IllegalArgumentException(stringSite1(prefixMask, seedD ^ seedV) + jsonObject + stringSite2(maskU & maskW, seedAc));
        }
        // The factory receives the value of the field just checked, so getString cannot fail on a
        // missing key here, though it can still fail on a non-string value.
        ComponentEditor componentEditor = VersionSupport.newComponent(jsonObject.getString(stringSite3(maskA & maskG, seedL)));
        // At most one of the three click-style edits is applied: the first field found in this
        // order wins, and the rest are ignored.
        if (jsonObject.has(stringSite4(maskP, seedS ^ seedH))) {
            componentEditor.editUrl(jsonObject.getString(stringSite5(maskL, seedW ^ seedU)));
        } else if (jsonObject.has(stringSite6(maskI, seedY ^ seedJ))) {
            componentEditor.editCommand(jsonObject.getString(stringSite7(maskK, seedAd)));
        } else if (jsonObject.has(stringSite8(maskF & maskO, seedB))) {
            componentEditor.editSuggest(jsonObject.getString(stringSite9(maskC, seedO ^ seedZ)));
        }
        // An explicit hover string takes priority. Without it, the hover is delegated to a helper
        // chosen by the component's runtime type, with ChatMessage2 checked before ChatMessage.
        // Any other type gets no hover.
        if (jsonObject.has(stringSite10(maskQ, seedI ^ seedM))) {
            componentEditor.editHover(jsonObject.getString(stringSite11(maskS, seedF ^ seedAa)));
        } else if (componentEditor instanceof ChatMessage2) {
            ItemHoverHelper.applyItemHover(jsonObject, (ChatMessage2) componentEditor);
        } else if (componentEditor instanceof ChatMessage) {
            HoverEventHelper.applyHoverEvent(jsonObject, (ChatMessage) componentEditor);
        }
        // Children are deserialized in array order, each through a full recursive call, so a
        // malformed child aborts the whole parse with its exception.
        if (jsonObject.has(stringSite12(maskH & maskM, seedR))) {
            List<ComponentEditor> list = new ArrayList<>();
            JSONArray jsonArray1 = jsonObject.getJSONArray(stringSite13(maskN, seedC ^ seedP));
            for (int i = maskV; i < jsonArray1.length(); i++) {
                list.add(deserializePiece(jsonArray1.getJSONObject(i)));
            }
            // Called only when the children field exists; an empty array still results in an
            // editChildren call with an empty list.
            componentEditor.editChildren(list);
        }
        return componentEditor;
    }

    /**
     * Produces one JSON object per piece, in input order. Each object holds the piece key and a
     * nested object that the component fills through its own serialize method. An empty input
     * array yields an empty JSONArray.
     */
    public JSONArray serializePieces(MessagePiece[] pieces) {
        JSONArray jsonArray = new JSONArray();
        for (MessagePiece piece : pieces) {
            JSONObject jsonObject1 = new JSONObject();
            Component component = piece.component();
            // Components that are not ComponentEditor instances are not written. Their entry still
            // appears, carrying an empty nested object.
            if (component instanceof ComponentEditor) {
                ((ComponentEditor) component).serialize(jsonObject1);
            }
            // The outer object is built after the component is serialized, so jsonObject1 is
            // complete when it is attached.
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put(stringSite14(maskB, seedQ ^ seedT), piece.key());
            jsonObject2.put(stringSite15(maskE, seedE ^ seedAb), jsonObject1);
            // JSONArray.put appends, keeping the output index equal to the piece's position in the
            // input.
            jsonArray.put(jsonObject2);
        }
        return jsonArray;
    }

    // Looked up by name ("a") from bootstrap, so this name has to stay.
    private static String a(int index, long days) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming seed is XORed with these two constants before being split into key bytes,
        // so the caller's value is never used as the key directly.
        long ipad = 24L;
        long opad = 0xef99a474a6d6a983L;
        days ^= ipad ^ opad;
        // Each slot is decrypted only on its first request. Later calls return the cached String
        // without creating a cipher.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderP.decode("", (byte) 116, 67));
            }
            // The 64-bit seed is split big-endian into eight bytes: the first takes the top byte,
            // and each loop step shifts byte i to the top and keeps it with >>> 56.
            byte[] key1 = new byte[8];
            key1[0] = (byte)(int)(days >>> 56);

            int i;
            for(i = 1; i < 8; ++i) {
               key1[i] = (byte)(int)(days << (i * 8) >>> 56);
            }

            // The key bytes go through DESKeySpec and the key factory, and the IV is eight zero
            // bytes. A wrong seed typically surfaces as BadPaddingException from doFinal.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key1)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded first, then decrypted and read as UTF-8. A null
            // entry would fail in the decoder.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Returns an array sized to the input. Each element is a MessageTag built from the entry's key
     * string and its nested component object, in input order.
     */
    public MessageTag[] parseComponents(JSONArray jsonArray) {
        MessageTag[] tags = new MessageTag[jsonArray.length()];
        // The loop runs from 0 to the array length. Any element that is not a JSON object, or
        // lacks either field, throws and discards the partial result.
        for (int i = tagStartIndex; i < tags.length; i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            // deserializePiece receives only the nested object, so its required-field check
            // applies to that inner object, not to the outer entry.
            tags[i] = MessageTag.create(json.getString(stringSite16(maskT & maskR, seedN)), deserializePiece(json.getJSONObject(stringSite17(maskX, seedK ^ seedG))));
        }
        return tags;
    }

    @Override
    public Object parseComponentsJson(Object jsonArray) {
        // A caller passing anything other than a JSONArray gets a ClassCastException here.
        return parseComponents((JSONArray) jsonArray);
    }

    /**
     * Fills encodedStrings from the decoder helpers. Any exception, checked or not, passes through
     * rethrow unchanged and so fails class initialization.
     */
    private static void initEncodedStrings() {
        try {
            // The stored seed is XORed with a constant that also appears in a(), and the eight key
            // bytes are taken big-endian, as in a().
            cipherKeySeed = -490455935538536967L;
            long keySeed = cipherKeySeed ^ 0xEF99A474A6D6A983L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte)((int)(keySeed >>> 56));

            for(int i = 1; i < 8; ++i) {
               key[i] = (byte)((int)(keySeed << i * 8 >>> 56));
            }

            // Initializes a decrypting cipher that stays local to this method.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // The step count is fixed at 1, so only the first table is loaded.
            int count = 1;
            // Only the step value 0 is reached, so the assignments under case 0 are the ones that
            // run. Each fills one of indices 0 to 17.
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encodedStrings[0] = StringCipherM.decipher("", (byte) 91, 68);
                        encodedStrings[1] = StringCipherN.unscramble("", (byte) 91, 69);
                        encodedStrings[2] = StringDecoderM.unscramble("", (byte) 91, 69);
                        encodedStrings[3] = BootstrapErrorText.unpack("", (byte) 91, 66);
                        encodedStrings[4] = StringDecoderSix.decode("", (byte) 91, 67);
                        encodedStrings[5] = ErrorMessageDecoderTwo.decipher("", (byte) 91, 68);
                        encodedStrings[6] = StringCipherE.decipher("", (byte) 91, 68);
                        encodedStrings[7] = StringDecoderSeven.decipher("", (byte) 91, 68);
                        encodedStrings[8] = StringDecoderM.unmask("", (byte) 91, 70);
                        encodedStrings[9] = StringDecoderM.decode("", (byte) 91, 67);
                        encodedStrings[10] = PackedStringDecoder.decode("", (byte) 91, 67);
                        encodedStrings[11] = PackedStringDecoder.unmask("", (byte) 91, 70);
                        encodedStrings[12] = StringCipherC.unpack("", (byte) 91, 66);
                        encodedStrings[13] = StringCipherC.unmask("", (byte) 91, 70);
                        encodedStrings[14] = StringCipherB.restore("", (byte) 91, 65);
                        encodedStrings[15] = StringDecoderG.decipher("", (byte) 91, 68);
                        encodedStrings[16] = StringDecoderP.unpack("", (byte) 91, 66);
                        encodedStrings[17] = BootstrapErrorText.unmask("", (byte) 91, 70);
                        break;
                    // These branches are reached only if count is raised; each rewrites slots
                    // already filled by earlier steps.
                    case 1:
                        encodedStrings[0] = StringCipherM.decipher("", (byte) 91, 68);
                        encodedStrings[1] = StringTableDecoder.unscramble("", (byte) 91, 69);
                        encodedStrings[2] = LiteralDecoder.unpack("", (byte) 91, 66);
                        encodedStrings[3] = StringDecoderM.unpack("", (byte) 91, 66);
                        encodedStrings[4] = ConstantDecoder.unpack("", (byte) 91, 66);
                        encodedStrings[5] = StringCipherB.unmask("", (byte) 91, 70);
                        encodedStrings[6] = StringCipherB.unmask("", (byte) 91, 70);
                        encodedStrings[7] = TextCipherHelper6.restore("", (byte) 91, 65);
                        encodedStrings[8] = MessageTextDecoder.decode("", (byte) 91, 67);
                        encodedStrings[9] = StringCipherC.unscramble("", (byte) 91, 69);
                        encodedStrings[10] = StringCipherC.decipher("", (byte) 91, 68);
                        encodedStrings[11] = LiteralDecoder.unmask("", (byte) 91, 70);
                        encodedStrings[12] = BootstrapErrorText.unmask("", (byte) 91, 70);
                        encodedStrings[13] = StringTableDecoder.restore("", (byte) 91, 65);
                        encodedStrings[14] = StringDecoderG.unscramble("", (byte) 91, 69);
                        encodedStrings[15] = ResourceStringDecoderHelper6.decode("", (byte) 91, 67);
                        encodedStrings[16] = StringDecoderG.decode("", (byte) 91, 67);
                        encodedStrings[17] = EncodedTextSource.unmask("", (byte) 91, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringCipherM.unscramble("", (byte) 91, 69);
                        break;
                    case 4:
                        encodedStrings[0] = StringCipherM.decipher("", (byte) 91, 68);
                        break;
                    default:
                        break;
                }
            }
         } catch (Throwable thrown) {
            // rethrow declares a RuntimeException return type but always throws, so the throw
            // keyword here only satisfies the compiler's flow check.
            throw rethrow(thrown);
         }
    }

    /**
     * Has the shape bootstrapType describes: a lookup, a name and a requested type. It returns a
     * CallSite whose target has exactly that type, which CallSiteCache.site checks.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The target's descriptor is decoded at run time and parsed against this class's
            // loader. A descriptor that does not parse, or a missing method, lands in the catch
            // below.
            MethodHandle handle = lookup.findStatic(TagSerializer.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherM.unpack("", (byte) 109, 66), TagSerializer.class.getClassLoader()));
            // asType adapts the found handle to the requested type, so the later invokeExact calls
            // with (int, long) String must match that type exactly.
            return new MutableCallSite(handle.asType(type));
        } catch (Exception e) {
            // Reports the failing name and type and keeps the original exception as the cause.
            throw new RuntimeException(StringCipherN.decipher("", (byte) 109, 68) + name + SuffixDecoder.decipher("", (byte) 109, 68) + type.toString(), e);
        }
    }

    /**
     * Throws any Throwable, including checked exceptions, without wrapping, by casting to an
     * inferred unchecked type parameter. It never returns normally.
     */
    private static <X extends Throwable> RuntimeException rethrow(Throwable thrown) throws X {
        throw (X) thrown;
    }

    /**
     * Each stringSite method links its call site once and caches it in its own CallSiteCache slot.
     * This one uses slot 0; slot 1 holds the bootstrap handle, and stringSite1 to stringSite17 use
     * slots 2 to 18.
     */
    private static String stringSite0(int key, long seed) {
        // A non-null slot means linking already succeeded or failed. Either outcome is reused, so
        // the bootstrap is not retried after a failure.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // site() invokes the bootstrap handle with lookup, name and stringSiteType. If two
                // threads race, keep lets only the first stored result stand.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // The linkage error is cached, so this and every later call rethrow the same error
                // from get().
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long) String; the cast
            // and argument types here match stringSiteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            // Rethrows the target's exception unchanged, including checked ones, without wrapping.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves and caches, in slot 1, the handle that the stringSite methods pass to
     * CallSiteCache.site.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                // The lookup uses bootstrapType, so the handle's type is (Lookup, String,
                // MethodType) Object.
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(TagSerializer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted into the matching LinkageError before caching,
                // so get() can throw them unchecked.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameters of bootstrap and the three arguments stringSite methods pass to
     * site().
     */
    private static MethodType bootstrapType() { return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class }); }
    /**
     * The single call shape shared by all stringSite methods: an int key and a long seed,
     * returning String.
     */
    private static MethodType stringSiteType() { return MethodType.methodType(String.class, new Class[] { int.class, long.class }); }

    /**
     * Same scheme as stringSite0, using slot 2.
     */
    private static String stringSite1(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 3.
     */
    private static String stringSite2(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 4.
     */
    private static String stringSite3(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 5.
     */
    private static String stringSite4(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 6.
     */
    private static String stringSite5(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 7.
     */
    private static String stringSite6(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 8.
     */
    private static String stringSite7(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 9.
     */
    private static String stringSite8(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 10.
     */
    private static String stringSite9(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 11.
     */
    private static String stringSite10(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 12.
     */
    private static String stringSite11(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 13.
     */
    private static String stringSite12(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 14.
     */
    private static String stringSite13(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 15.
     */
    private static String stringSite14(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 16.
     */
    private static String stringSite15(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 17.
     */
    private static String stringSite16(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using slot 18, the last of the 19 cells.
     */
    private static String stringSite17(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * An immutable holder for either a linked value or the LinkageError from linking it. Exactly
     * one of the two is normally non-null.
     */
    private static final class CallSiteCache {
        /**
         * Nineteen cells: slot 0 and slots 2 to 18 serve the eighteen stringSite methods, and slot
         * 1 serves bootstrapHandle. Adding a site requires enlarging this array.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(19);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins through compareAndSet. Reading back from the array, rather than
         * returning the new holder, ensures racing threads all use the stored one.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * Returns the cached value, or rethrows the cached error on every call so that a failed
         * link stays failed.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and validates its result. Errors pass
         * through as they are, and other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; a call site with any other target type is
                // rejected before it is cached.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first. It runs the
         * bootstrap, then passes the result through an identity handle for the class in args[2],
         * which casts or converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke on the identity handle performs the cast, so a result not assignable to
                // the class in args[2] fails and is wrapped below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError a resolution failure would produce. A
         * cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // The default is IncompatibleClassChangeError, replaced by a more specific error when
            // the exception type matches. For example, NoSuchMethodException becomes
            // NoSuchMethodError.
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the original exception's own cause when present, otherwise the
            // exception itself, so the reflective detail stays reachable from the returned error.
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        /**
         * Same unchecked-throw approach as rethrow. The declared RuntimeException return lets
         * callers write throw pass(...), and no value is ever returned.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
