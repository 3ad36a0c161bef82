/*
 * Holds a chat participant's UUID and name and converts them to and from org.json objects, where
 * the JSON keys are fetched at run time rather than written as literals. Each key comes from one
 * of eight dynamicSite methods, which lazily link a MutableCallSite through the bootstrap method c
 * and cache it in a slot of CallSiteLinkage.cells. The site's target is the method a, which
 * decrypts the ENCODED_STRINGS entry for an index with a key derived from a long and caches the
 * result. The static initializer must run first, because it sizes DECODED_STRINGS and
 * ENCODED_STRINGS and fills the encoded entries that a later reads.
 */
package com.prisarel.chat;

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
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances hold only the two final fields uuid and name. All other state is static and shared:
 * the class initializer sets it once, and toJson and fromJson then read it.
 */
public class ChatProfile {
    private static int uuidFallbackIndexMask;
    private static long nameKeyLow;
    private static long nameKeyHigh;
    private static long uuidCheckKeyHigh;
    private static int uuidPrimaryIndexMask;
    private static long nameFallbackKey;
    private static int uuidPrimaryIndexBits;
    private static long namePrimaryKey;
    private static int decodedStringCount;
    private static long nameCheckKeyLow;
    private static long uuidPrimaryKey;
    private static long uuidCheckKeyLow;
    private static int encodedStringCount;
    /**
     * The static index and key fields feed the dynamicSite calls. In x >>> n | x << ~n + 1, ~n + 1
     * equals -n, so the expression rotates x right by n mod 32, and Long.reverse and
     * Integer.reverse flip bit order. The stored values therefore differ from the literals written
     * here.
     */
    private static int uuidKeyIndex = 0 >>> 188 | 0 << ~188 + 1;
    private static int uuidFallbackIndexBits;
    /**
     * Set inside initEncryptedStrings and XORed with a constant there to form that method's key.
     */
    private static long keySeed;
    /**
     * Base64 text, one entry per index. Method a decodes and decrypts entry i the first time index
     * i is requested.
     */
    private static String[] ENCODED_STRINGS;
    private static int nameFallbackIndex;
    private static int namePrimaryIndex;
    /**
     * Cache of decrypted strings, parallel to ENCODED_STRINGS. An entry stays null until a first
     * decrypts it.
     */
    private static String[] DECODED_STRINGS;
    private static int uuidCheckIndex;
    private static long uuidKey = Long.reverse(-6497247892634097157L);
    /**
     * Not checked for null by the constructor. A null name reaches toJson unchanged.
     */
    final String name;
    private static long nameCheckKeyHigh;
    private static int nameCheckIndex;
    /**
     * Initializers on the declarations run before the static block below, because Java runs static
     * initializers in textual order.
     */
    private static int nameKeyIndex = Integer.reverse(Integer.MIN_VALUE);
    final UUID uuid;
    private static long uuidFallbackKey;

    static {
        // Each High/Low pair is XORed together where it is used, so neither field alone is the key
        // handed to a.
        nameKeyHigh = Long.reverse(-5776671952254817797L);
        nameKeyLow = Long.reverse(720575940379279360L);
        uuidCheckIndex = 16 >>> 131 | 16 << ~131 + 1;
        uuidCheckKeyHigh = Long.reverse(-5776671952254817797L);
        uuidCheckKeyLow = Long.reverse(720575940379279360L);
        // The Bits and Mask fields are ANDed together in fromJson to form the index argument.
        uuidPrimaryIndexBits = -2147483647 >>> 255 | -2147483647 << ~255 + 1;
        uuidPrimaryIndexMask = Integer.reverse(-1);
        uuidPrimaryKey = Long.reverse(-6497247892634097157L);
        uuidFallbackIndexBits = Integer.reverse(536870912);
        uuidFallbackIndexMask = -1 >>> 16 | -1 << ~16 + 1;
        uuidFallbackKey = Long.reverse(-6497247892634097157L);
        nameCheckIndex = Integer.reverse(-1610612736);
        nameCheckKeyHigh = Long.reverse(-5776671952254817797L);
        nameCheckKeyLow = Long.reverse(720575940379279360L);
        namePrimaryIndex = Integer.reverse(1610612736);
        namePrimaryKey = Long.reverse(-6497247892634097157L);
        nameFallbackIndex = 3670016 >>> 243 | 3670016 << -243;
        nameFallbackKey = Long.reverse(-6497247892634097157L);
        // These two counts become the array lengths, so they bound every index that a and
        // initEncryptedStrings can use without an ArrayIndexOutOfBoundsException.
        decodedStringCount = Integer.reverse(268435456);
        encodedStringCount = 16384 >>> 139 | 16384 << -139;
        // Both arrays must exist before initEncryptedStrings writes into ENCODED_STRINGS, so this
        // order is required.
        DECODED_STRINGS = new String[decodedStringCount];
        ENCODED_STRINGS = new String[encodedStringCount];
        // Any failure here escapes the class initializer. The first use of the class then fails,
        // and a decrypt never runs.
        initEncryptedStrings();
    }

    private static void initEncryptedStrings() {
        try {
            keySeed = -2335741251807826955L;
            // The XOR with the constant gives the 64-bit value whose bytes become the cipher key
            // below.
            long key = keySeed ^ 0x5ae01ff9174e5018L;
            // The transformation and factory names are assembled from byte arrays at run time and
            // read as UTF-8.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (61 + 8), (byte) (44 + 39),
                    (byte) (44 + 3), (byte) (32 + 35), (byte) (49 + 17), (byte) (8 + 59), (byte) (40 + 7),
                    (byte) (67 + 13), (byte) (16 + 59), (byte) (57 + 10), (byte) (54 + 29), (byte) (41 + 12),
                    (byte) (40 + 40), (byte) (64 + 33), (byte) (37 + 63), (byte) (14 + 86), (byte) (104 + 1), 110,
                    (byte) (28 + 75)}, StandardCharsets.UTF_8));
            SecretKeyFactory skFac = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (19 + 50),
                    (byte) (37 + 46)}, StandardCharsets.UTF_8));
            byte[] indexStr1 = new byte[8];
            // The loop splits key big-endian into eight bytes. For key 0x0102030405060708, index 0
            // gets 0x01, and i = 3 shifts left by 24 and then right by 56, giving 0x04.
            indexStr1[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                indexStr1[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is an 8-byte array of zeros, and the key bytes
            // go through DESKeySpec into the factory.
            cipher.init(2, skFac.generateSecret(new DESKeySpec(indexStr1)), new IvParameterSpec(new byte[8]));
            int sites = 1;
            // Each pass runs the switch case whose label matches site. A case fills
            // ENCODED_STRINGS slots with the results of static calls that take a string, a byte
            // and an int.
            for (int site = 0; site < sites; site++) {
                switch (site) {
                    case 0:
                        ENCODED_STRINGS[0] = TextDecoderHelper3.deobfuscate("\u052b\u052e\u0512\u0522\u051f\u0505\u0537\u0537\u0527\u0513\u04f5\u04ff",
                                (byte) 86, 68);
                        ENCODED_STRINGS[1] = LiteralDecoder.decrypt("\u04fb\u0511\u052b\u04ec\u0501\u050d\u04ef\u04f5\u0524\u0514\u0516\u04ff",
                                (byte) 86, 67);
                        ENCODED_STRINGS[2] = SymbolDecoder.decode("\u015a\u018f\u017c\u01a2\u019e\u0196\u0168\u0186\u0184\u0178\u016e\u019c\u01b0\u0199\u018c\u01ad\u016c\u0173\u0174\u016e\u01aa\u01a7\u017e\u017f",
                                (byte) 86, 65);
                        ENCODED_STRINGS[3] = CharDecoder.deobfuscate("\u04e6\u051b\u0508\u052e\u052a\u0522\u04f4\u0512\u0510\u0504\u04fa\u0528\u053c\u0525\u0518\u0539\u04f8\u04ff\u0500\u04fa\u0536\u0533\u050a\u050b",
                                (byte) 86, 68);
                        ENCODED_STRINGS[4] = TokenDecoder.restore("\u0586\u0589\u056d\u057d\u057a\u0560\u0592\u0592\u0582\u056e\u0550\u055a",
                                (byte) 86, 69);
                        ENCODED_STRINGS[5] = PhraseDecoder.restore("\u0566\u0562\u0556\u0578\u0578\u0584\u057d\u0590\u0586\u056c\u0563\u055e\u0589\u0562\u0577\u0587\u058a\u055a\u055b\u0588\u056c\u059e\u0565\u0566",
                                (byte) 86, 69);
                        ENCODED_STRINGS[6] = PhraseDecoder.reveal("\u0566\u0562\u0556\u0578\u0578\u0584\u057d\u0590\u0586\u056c\u0563\u055e\u0589\u0562\u0577\u0587\u058a\u055a\u055b\u0588\u056c\u059e\u0565\u0566",
                                (byte) 86, 70);
                        ENCODED_STRINGS[7] = WordDecoder.decode("\u016f\u0185\u019f\u0160\u0175\u0181\u0163\u0169\u0198\u0188\u018a\u0173",
                                (byte) 86, 65);
                        break;
                    case 1:
                        ENCODED_STRINGS[0] = GlyphDecoder.restore("\u057e\u0560\u055d\u0585\u0580\u0565\u0588\u056f\u0550\u054c\u0565\u055a",
                                (byte) 86, 69);
                        ENCODED_STRINGS[1] = RuneDecoder.reveal("\u0549\u0558\u0589\u0587\u0583\u0589\u054c\u0569\u057b\u0585\u0593\u055a",
                                (byte) 86, 70);
                        ENCODED_STRINGS[2] = SignDecoder.decode("\u015a\u018f\u017c\u01a2\u019e\u0196\u0168\u0186\u0184\u0178\u016d\u01a5\u01af\u018e\u01af\u01b0\u016a\u018e\u01a4\u01a5\u01ac\u0181\u017e\u017f",
                                (byte) 86, 65);
                        ENCODED_STRINGS[3] = MarkDecoder.decode("\u015a\u018f\u017c\u01a2\u019e\u0196\u0168\u0186\u0184\u0178\u0160\u01a0\u01a5\u01a5\u01b2\u016b\u0188\u0193\u01a6\u0193\u0199\u0191\u017e\u017f",
                                (byte) 86, 65);
                        ENCODED_STRINGS[4] = CodeDecoder.decipher("\u0193\u019f\u0160\u0166\u0180\u019d\u01a3\u0166\u0168\u018a\u01a0\u0173",
                                (byte) 86, 66);
                        ENCODED_STRINGS[5] = LabelDecoder.deobfuscate("\u050b\u0507\u04fb\u051d\u051d\u0529\u0522\u0535\u052b\u0511\u0508\u0532\u051d\u0515\u050e\u0511\u0534\u053a\u050a\u050b\u051f\u051d\u050a\u050b",
                                (byte) 86, 68);
                        ENCODED_STRINGS[6] = SignDecoder.restore("\u0566\u0562\u0556\u0578\u0578\u0584\u057d\u0590\u0586\u056c\u0561\u0548\u0581\u0557\u0594\u056d\u0589\u059a\u0559\u0592\u055e\u0568\u0565\u0566",
                                (byte) 86, 69);
                        ENCODED_STRINGS[7] = TextDecoderHelper3.decrypt("\u04fd\u0501\u052e\u0510\u0503\u0505\u0523\u0514\u052d\u04f6\u0503\u050f\u0532\u04f7\u051c\u0529\u0518\u04fc\u0539\u053f\u04fd\u0533\u050a\u050b",
                                (byte) 86, 67);
                        break;
                    case 2:
                        ENCODED_STRINGS[0] = TokenDecoder.decrypt("\u0531\u052e\u0510\u0529\u04f0\u052f\u0510\u04ff\u052f\u0531\u053b\u0516\u052c\u0514\u053d\u0527\u051d\u04fa\u052d\u050c\u0503\u050d\u050a\u050b",
                                (byte) 86, 67);
                        break;
                    case 4:
                        ENCODED_STRINGS[0] = CodeDecoder.reveal("\u0564\u057b\u0549\u0580\u0549\u0550\u054a\u0572\u054d\u0565\u0569\u055a",
                                (byte) 86, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // sneakyThrow rethrows the original throwable unchanged, including checked crypto
            // exceptions that this method does not declare.
            throw sneakyThrow(e);
        }
    }

    /**
     * Stores both arguments as given, with no copying or validation.
     */
    public ChatProfile(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    // Bootstrap method: links every string call site to the decryptor a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class by a name and descriptor built at run time, then
        // adapts it with asType to the requested type. The name argument is used only in the error
        // message.
        try {
            return new MutableCallSite(lookup.findStatic(ChatProfile.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(GlyphDecoder.decode("\u010f\u0131\u0133\u0113\u0137\u0156\u014e\u0164\u0150\u011f\u015d\u0153\u0161\u015b\u0124\u0149\u016b\u016a\u0162\u0168\u0162\u0137",
                    (byte) 52, 65), ChatProfile.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Wraps any lookup failure, appending the requested name and type so the failing site
            // can be identified.
            throw new RuntimeException(TermDecoder.decipher("\u014a\u0157\u0156\u0119\u0159\u0155\u0150\u0159\u0164\u0153\u0120\u0155\u015b\u0155\u0169\u0125\u04bb\u04b8\u04c0\u04c3\u04bc\u04b8\u04c0\u04b8\u04bb\u0493\u04b2\u04c5\u013d",
                    (byte) 52, 66) + name + NoteDecoder.decrypt("\u048b", (byte) 52, 67)
                    + type.toString(), e);
        }
    }

    public String getName() {
        return name;
    }

    // Decrypts and caches the string at index i; looked up by name from the bootstrap method.
    private static String a(int i, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Callers pass a pre-XOR value. The key actually used is key ^ 0x50 ^ the same constant
        // used in initEncryptedStrings, so both key derivations share that step.
        key = key ^ 0x50L ^ 0x5ae01ff9174e5018L;
        // Decryption happens once per index. Later calls return the cached string without touching
        // the cipher.
        if (DECODED_STRINGS[i] == null) {
            Cipher cipher;
            SecretKeyFactory skFac;
            try {
                // A new Cipher and SecretKeyFactory are created for each cache miss and are not
                // kept afterwards.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (19 + 49), 69, (byte) (71 + 12),
                        (byte) (29 + 18), (byte) (11 + 56), (byte) (6 + 60), (byte) (43 + 24), (byte) (28 + 19),
                        (byte) (70 + 10), (byte) (51 + 24), (byte) (9 + 58), (byte) (36 + 47), (byte) (11 + 42),
                        (byte) (45 + 35), 97, (byte) (49 + 51), (byte) (86 + 14), (byte) (67 + 38), (byte) (15 + 95),
                        (byte) (75 + 28)}, StandardCharsets.UTF_8));
                skFac = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (54 + 14), 69, 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing algorithm surfaces as an unchecked RuntimeException, and its original
                // cause is not attached.
                throw new RuntimeException(StringDecoderHelper3.deobfuscate("\u044e\u045b\u045a\u041d\u045d\u0459\u0454\u045d\u0468\u0457\u0424\u0459\u045f\u0459\u046d\u0429\u07bf\u07bc\u07c4\u07c7\u07c0\u07bc\u07c4\u07bc\u07bf\u0797\u07b6\u07c9",
                        (byte) 18, 68));
            }
            // Same big-endian split as in initEncryptedStrings. For key 0x0A0B0C0D0E0F1011, the
            // bytes are 0A through 11 in order.
            byte[] indexStr1 = new byte[8];
            indexStr1[0] = (byte) (int) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                indexStr1[j] = (byte) (int) (key << j * 8 >>> 56);
            }
            cipher.init(2, skFac.generateSecret(new DESKeySpec(indexStr1)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded to bytes, decrypted, and read as UTF-8. A padding or
            // block-size error propagates through the declared checked exceptions.
            DECODED_STRINGS[i] = new String(cipher.doFinal(Base64.getDecoder().decode(ENCODED_STRINGS[i])), StandardCharsets.UTF_8);
        }
        return DECODED_STRINGS[i];
    }

    /**
     * Builds a fresh object with two entries. org.json's put removes a key when its value is null,
     * so a null uuid or name leaves that key out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The UUID is stored in its string form, which fromJson reads back with getString.
        json.put(dynamicSite0(uuidKeyIndex, uuidKey), uuid != null ? uuid.toString() : null);
        // The name key's index comes from nameKeyIndex, and its key is the XOR of nameKeyHigh and
        // nameKeyLow.
        json.put(dynamicSite1(nameKeyIndex, nameKeyHigh ^ nameKeyLow), name);
        return json;
    }

    public static ChatProfile fromJson(JSONObject json) {
        // Reads the UUID from the key of site 3 when the key of site 2 is present, and otherwise
        // from the key of site 4. getString throws JSONException when the chosen key is absent,
        // and UUID.fromString throws IllegalArgumentException on malformed text.
        UUID uuid = UUID.fromString(json.has(dynamicSite2(uuidCheckIndex, uuidCheckKeyHigh ^ uuidCheckKeyLow))
                ? json.getString(dynamicSite3(uuidPrimaryIndexBits & uuidPrimaryIndexMask, uuidPrimaryKey))
                : json.getString(dynamicSite4(uuidFallbackIndexBits & uuidFallbackIndexMask, uuidFallbackKey)));
        // The name uses the same present-or-fallback choice, with sites 5, 6 and 7.
        String name = json.has(dynamicSite5(nameCheckIndex, nameCheckKeyHigh ^ nameCheckKeyLow))
                ? json.getString(dynamicSite6(namePrimaryIndex, namePrimaryKey))
                : json.getString(dynamicSite7(nameFallbackIndex, nameFallbackKey));
        // The resulting profile holds a non-null UUID, because UUID.fromString either returns a
        // value or throws.
        return new ChatProfile(uuid, name);
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * Because of erasure, the cast to T is unchecked, so any throwable leaves this method
     * unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lazily links the call site kept in cells slot 0 and invokes it. Later calls reuse the cached
     * site, or rethrow its cached LinkageError.
     */
    private static String dynamicSite0(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // Invokes the bootstrap with a lookup, a one-character name and the (int, long)
                // String type. site() checks that the returned target has exactly that type.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(dynamicHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // instead of retrying.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call shape to match the target type exactly. The int and
            // long arguments and the String cast match decryptType, and any other shape throws
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows anything the target throws, checked or not, without wrapping it.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method c once and caches the handle in slot 1, which every
     * dynamicSite method shares.
     */
    private static MethodHandle dynamicHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatProfile.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted to the matching LinkageError, so it can be
                // cached and rethrown the same way as linkage errors.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the signature of c: Lookup, String and MethodType in, Object out. findStatic fails
     * if c's signature changes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every string site must have: an int index and a long key returning a String. It has
     * to agree with the invokeExact calls.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy link-then-invoke pattern as dynamicSite0, using cells slot 2.
     */
    private static String dynamicSite1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(dynamicHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 3.
     */
    private static String dynamicSite2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(dynamicHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 4.
     */
    private static String dynamicSite3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(dynamicHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 5.
     */
    private static String dynamicSite4(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(dynamicHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 6.
     */
    private static String dynamicSite5(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(dynamicHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 7.
     */
    private static String dynamicSite6(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(dynamicHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 8. The nine slots are 0 and 2 through 8 for the sites and 1 for the
     * bootstrap handle.
     */
    private static String dynamicSite7(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(dynamicHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Holds each lazily linked call site, or the linkage error it failed with.
    private static final class CallSiteLinkage {
        /**
         * Shared by every dynamicSite method and dynamicHandle. Each slot is written at most once
         * through keep.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored result when threads race. Every caller then
         * reads back that winner, so all threads see the same site or the same error.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Either returns the stored value, or throws the stored LinkageError.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with the given arguments. It accepts the result only if it is a
         * CallSite whose target type equals the requested type in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A type mismatch is rejected here, so a later invokeExact on the target cannot
                // fail for that reason.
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
         * Checks that the bootstrap takes a Lookup first and at least two parameters, then invokes
         * it.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke, unlike invokeExact, adapts the bootstrap's result to the class in
                // arguments[2] through the identity handle. A mismatched reference type throws
                // ClassCastException, which is then wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception maps to
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by type, with
         * IncompatibleClassChangeError as the default.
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
            // Keeps the underlying cause when there is one, and otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow. Checked exceptions from the call site's target
         * reach the dynamicSite callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
